/*
 * Saves, reads and removes the two Weibo OAuth values under Util.OPT_WEIBOTOKEN and
 * Util.OPT_WEIBOTOKENSECRET in the default shared preferences. store and clear use commit, which
 * writes synchronously, so a fetch right after either one sees the change.
 */
package com.welrozo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tencent.weibo.beans.OAuth;

/**
 * Keeps the Tencent Weibo token pair in the application preferences.
 */
public class TokenStore {

	public static void store(Context context, OAuth oauth) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(Util.OPT_WEIBOTOKEN, oauth.getOauth_token())
				.putString(Util.OPT_WEIBOTOKENSECRET, oauth.getOauth_token_secret())
				.commit();
	}

	/**
	 * Always a two-element array {token, secret}; an entry is null when nothing is stored.
	 */
	public static String[] fetch(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return new String[] { prefs.getString(Util.OPT_WEIBOTOKEN, null),
				prefs.getString(Util.OPT_WEIBOTOKENSECRET, null) };
	}

	/**
	 * Both keys are removed together, so fetch then returns {null, null}.
	 */
	public static void clear(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove(Util.OPT_WEIBOTOKEN).remove(Util.OPT_WEIBOTOKENSECRET).commit();
	}
}
