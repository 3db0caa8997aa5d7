/*
 * Channel bean passed between screens as a Parcelable. CREATOR rebuilds it through the
 * three-argument constructor and then the setters.
 */
package com.welrozo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TV channel. channelLogoId is a bundled drawable that wins over the logo URLs when above 0;
 * nothing sets it, so it stays 0.
 */
public class Channel implements Parcelable {
	private int channelId;
	private String channelName;
	private String channelLogo;
	private String channelBigLogo;
	/**
	 * Not written to the parcel, so a rebuilt Channel also holds 0 here.
	 */
	private int channelLogoId;
	private boolean screensHot;

	public Channel() {
	}

	public Channel(int channelId, String channelName, String channelLogo) {
		this.channelId = channelId;
		this.channelName = channelName;
		this.channelLogo = channelLogo;
	}

	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getChannelLogo() {
		return channelLogo;
	}
	public void setChannelLogo(String channelLogo) {
		this.channelLogo = channelLogo;
	}
	public String getChannelBigLogo() {
		return channelBigLogo;
	}
	public void setChannelBigLogo(String channelBigLogo) {
		this.channelBigLogo = channelBigLogo;
	}
	public int getChannelLogoId() {
		return channelLogoId;
	}
	public boolean isScreensHot() {
		return screensHot;
	}
	public void setScreensHot(boolean screensHot) {
		this.screensHot = screensHot;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Wire order is id, name, logo, big logo, then screensHot as 1 or 0; CREATOR reads in the
		// same order.
		dest.writeInt(channelId);
		dest.writeString(channelName);
		dest.writeString(channelLogo);
		dest.writeString(channelBigLogo);
		dest.writeInt(screensHot ? 1 : 0);
	}

	public static final Parcelable.Creator<Channel> CREATOR =
		new Parcelable.Creator<Channel>(){
		@Override
		public Channel createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the three reads map to id, name and logo
			// exactly as they were written.
			Channel val = new Channel(source.readInt(), source.readString(), source.readString());
			val.setChannelBigLogo(source.readString());
			// Only 1 reads back as true.
			val.setScreensHot(source.readInt() == 1);
			return val;
		}

		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};
}
