// Stand-in for the WeChat SDK's image content, so the app's share code runs.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
	public void setImagePath(String path) {
	}
}
