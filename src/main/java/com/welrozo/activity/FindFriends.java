/*
 * Activity that adds nothing to the behavior inherited from BaseActivity.
 */
package com.welrozo.activity;

public class FindFriends extends BaseActivity {
}
