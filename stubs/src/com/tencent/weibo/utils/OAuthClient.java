// Stand-in for the Tencent Weibo SDK's OAuth client: issues request and access tokens locally (no sign-in service), so the app's QQ sign-in code runs.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

import java.security.SecureRandom;

public class OAuthClient {
	private static final SecureRandom RANDOM = new SecureRandom();

	private String requestToken;

	/** Gives the OAuth a fresh request token and secret with status 0. */
	public OAuth requestToken(OAuth oauth) throws Exception {
		requestToken = randomHex();
		oauth.setOauth_token(requestToken);
		oauth.setOauth_token_secret(randomHex());
		oauth.setStatus(0);
		return oauth;
	}

	/**
	 * Swaps the request token this client issued, with a verifier, for a new access token pair.
	 * Status 2 when the token is not that one or no verifier came back.
	 */
	public OAuth accessToken(OAuth oauth) throws Exception {
		String verifier = oauth.getOauth_verifier();
		if (requestToken == null || !requestToken.equals(oauth.getOauth_token())
				|| verifier == null || verifier.length() == 0) {
			oauth.setStatus(2);
			return oauth;
		}
		requestToken = null;
		oauth.setOauth_token(randomHex());
		oauth.setOauth_token_secret(randomHex());
		oauth.setStatus(0);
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
