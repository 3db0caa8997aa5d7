// Stand-in for the WeChat SDK's API handle, so the app's share code runs.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
