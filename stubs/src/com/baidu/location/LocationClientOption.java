// Stand-in for the Baidu location SDK's options: the update interval is honoured, the rest only accepted. Lets the app's location code run.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	/** Every enabled platform provider is used. */
	public void setOpenGps(boolean openGps) {
	}

	/** Coordinates are reported as the platform gives them; no conversion is made. */
	public void setCoorType(String coorType) {
	}

	/**
	 * Ignored here, whereas Baidu's option makes fixes carry an address.
	 */
	public void setAddrType(String addrType) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
