// Stand-in for the WeChat SDK's message holder, so the app's share code runs.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXImageObject mediaObject;
}
