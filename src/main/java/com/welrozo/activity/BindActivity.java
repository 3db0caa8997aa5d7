/*
 * Screen that inherits all title bar, navigation and lifecycle behaviour unchanged.
 */
package com.welrozo.activity;

public class BindActivity extends BaseActivity {

}
