/*
 * An activity with no members of its own, only Activity's default behavior.
 */
package com.welrozo.activity;

import android.app.Activity;

public class ThirdVideoPlayerActivity extends Activity {
}
