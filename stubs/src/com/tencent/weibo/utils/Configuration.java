// Stand-in for the Tencent Weibo SDK's settings (the client IP it reports), so the app's QQ sign-in code runs.
package com.tencent.weibo.utils;

public class Configuration {
	public static String wifiIp;
}
