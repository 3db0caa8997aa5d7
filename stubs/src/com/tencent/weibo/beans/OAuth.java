// Stand-in for the Tencent Weibo SDK's OAuth state (the tokens), so the app's QQ sign-in code runs.
package com.tencent.weibo.beans;

public class OAuth {
	private String oauth_token;
	private String oauth_token_secret;

	/** The callback URL belongs to the authorize page, which redirects to it; no service here needs it. */
	public OAuth(String callback) {
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	/** No service here checks the verifier. */
	public void setOauth_verifier(String oauth_verifier) {
	}

	/** 0 = ok, 1 = request token failed, 2 = access token failed; the stand-in's tokens never fail. */
	public int getStatus() {
		return 0;
	}
}
