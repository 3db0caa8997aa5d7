/*
 * Holds the channel id and name that ChannelAdapter stores in a view's tag, so bindView can
 * compare them with the current cursor row; channelId starts at 0 until setChannelId is called.
 */
package com.welrozo.adapter;

import android.view.View;

import com.welrozo.activity.BaseActivity;

public class ChannelWrapper {

	private View itemView;
	private BaseActivity baseActivity;
	private int channelId = 0;
	private String channelName;
	private String channleLogo;

	public ChannelWrapper(View itemView, BaseActivity baseActivity) {
		super();
		this.itemView = itemView;
		this.baseActivity = baseActivity;
	}

	public int getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannleLogo() {
		return channleLogo;
	}

	public void setChannleLogo(String channleLogo) {
		this.channleLogo = channleLogo;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

}
