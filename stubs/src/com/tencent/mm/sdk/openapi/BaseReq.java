// Stand-in for the WeChat SDK's request base type, so the app's share code runs.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
