/*
 * Binds cursor rows to channel views and caches a ChannelWrapper in each view's tag, so the name
 * text is rewritten only when the row's channel id or name has changed. newView only inflates, and
 * bindView does all the data work.
 */
package com.welrozo.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.activity.BaseActivity;
import com.welrozo.provider.DataProvider;

public class ChannelAdapter extends CursorAdapter {
	private final LayoutInflater mInflater;
	private final BaseActivity baseActivity;

	public ChannelAdapter(Context context, Cursor c) {
		super(context, c);
		this.mInflater = LayoutInflater.from(context);
		this.baseActivity = (BaseActivity) context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		boolean updateView = false;
		int channelId = cursor.getInt(DataProvider.CHANNELID_COLUMN);
		ChannelWrapper wrap = (ChannelWrapper) view.getTag();
		
		// A recycled view that showed channel 7 and now receives channel 9 gets a fresh wrapper
		// and a forced text update.
		if (wrap == null || wrap.getChannelId() != channelId) {
			wrap = new ChannelWrapper(view, baseActivity);
			wrap.setChannelId(channelId);
			view.setTag(wrap);
			updateView = true;
		}

		String channelName = cursor.getString(DataProvider.CHANNEL_NAME_COLUMN);
		if (updateView || !channelName.equals(wrap.getChannelName())) {
			wrap.setChannelName(channelName);
			TextView channeNameView = (TextView) view
					.findViewById(R.id.channelname);
			channeNameView.setText(channelName);
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing parent with attachToRoot false applies its layout params, and CursorAdapter
		// attaches the view itself.
		return mInflater.inflate(R.layout.channelview, parent, false);
	}

}
