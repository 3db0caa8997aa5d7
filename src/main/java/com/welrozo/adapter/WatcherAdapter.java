/*
 * A plain ArrayAdapter over the watcher list it is given, with no view logic of its own.
 */
package com.welrozo.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.welrozo.bean.UserInfo;

import java.util.List;

/**
 * Holds a tribe's watchers for ShowBuluoActivity, which fills the list and notifies it but shows
 * it in no view.
 */
public class WatcherAdapter extends ArrayAdapter<UserInfo> {

	public WatcherAdapter(Activity activity, List<UserInfo> watchers) {
		// ArrayAdapter keeps the list passed in, so items the activity adds to it appear after a
		// notify.
		super(activity, 0, watchers);
	}
}
