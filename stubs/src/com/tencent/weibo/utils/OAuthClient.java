// Stand-in for the Tencent Weibo SDK's OAuth client: issues request and access tokens locally (no sign-in service), so the app's QQ sign-in code runs.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

import java.security.SecureRandom;

public class OAuthClient {
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Gives the OAuth a fresh request token and secret. */
	public OAuth requestToken(OAuth oauth) throws Exception {
		return fresh(oauth);
	}

	/** Swaps the request token for a fresh access token and secret. */
	public OAuth accessToken(OAuth oauth) throws Exception {
		return fresh(oauth);
	}

	private static OAuth fresh(OAuth oauth) {
		oauth.setOauth_token(randomHex());
		oauth.setOauth_token_secret(randomHex());
		return oauth;
	}

	private static String randomHex() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
