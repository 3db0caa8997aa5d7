/*
 * Finishes a third-party OAuth login. It takes token data from intent extras or from the callback
 * URI's query, and exchanges the request token for an access token through the oauth and auth
 * objects held statically by LogonActivity, which must be set up before this screen runs. A
 * background task then logs on to the app's server with the token pair. On success it saves
 * credentials, the login type and the remembered-accounts list to settings, opens IndexActivity,
 * starts the event service and saves the token with TokenStore.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Configuration;
import com.tencent.weibo.utils.OAuthClient;
import com.welrozo.R;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.AccountUser;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.AccountCookie;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.TokenStore;
import com.welrozo.util.Util;

import java.util.List;

public class OAuthActivity extends BaseActivity{

	private TextView authResultView;
	private String clientIp;
	private OAuthClient auth;
	private OAuth oauth;
	private Dialog dialog;
	public String picPath = "/mnt/sdcard/mydesert.jpg";
	private List<AccountCookie> accounts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		for(int i=0;i<Util.listofActivity.size();i++){
    		if("OAuthViewActivity".equals(Util.listofActivity.get(i))){
    			Util.listofActivity.get(i).finish();
    		}
    	}
		
		Intent intent = getIntent(); 
		// Token and secret extras are written into the shared LogonActivity.oauth, not into a
		// local copy.
		if(intent.hasExtra("oauth_token")){
	    	String oauth_token = intent.getStringExtra("oauth_token");
	    	String oauth_token_secret = intent.getStringExtra("oauth_token_secret");
	    	setToken(oauth_token, oauth_token_secret);
	    }
		
		// Remembered accounts are stored as a JSON array, with "[]" used when none exist yet;
		// LogonTask rewrites this list after a successful login.
		accounts = AccountCookie.parseAccounts(getSettings()
				.getString(Util.OPT_AccountCookie, "[]"));
        Uri uri = getIntent().getData();
        if(uri != null){
        	String oauth_verifier = uri.getQueryParameter("oauth_verifier");
        	String oauth_token = uri.getQueryParameter("oauth_token");
        	// The exchange runs only when both query values are present and non-empty.
        	if(oauth_verifier != null && !"".equals(oauth_verifier)  
        			&& oauth_token != null && !"".equals(oauth_token)){
        		getToken(oauth_verifier,oauth_token);
        		
        	}
        }
       
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	public void getToken(String oauth_verifier,String oauth_token){

		//initdatas
		oauth = LogonActivity.oauth;
		auth = LogonActivity.auth;
		// The verifier is replaced only when non-empty, but the token is always overwritten.
		if(oauth_verifier != null && !"".equals(oauth_verifier))
			oauth.setOauth_verifier(oauth_verifier);
		
		oauth.setOauth_token(oauth_token);
		clientIp = Configuration.wifiIp;

		// If the exchange throws, the stack trace is printed and the method returns without
		// starting a logon.
		try {
			oauth = auth.accessToken(oauth);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Status 2 is treated as failure and only printed. A returned token that differs from the
		// request token means the exchange succeeded. Otherwise the callback URI is read again,
		// and the method recurses only when that URI's token differs from the one just used, so it
		// never repeats with the same token.
		if (oauth.getStatus() == 2) {
			System.out.println("Get Access Token failed!");
		} else {
			Log.d("QWeibo4Android", "OAuthActivity Oauth_token : " + oauth.getOauth_token());
			if (!oauth_token.equals(oauth.getOauth_token())) {
				// Sends "qqwb" as the type, with the access token and its secret in the user and
				// pass positions of logontype.
				new LogonTask().execute("qqwb",oauth.getOauth_token(),oauth.getOauth_token_secret());
			}else{
				Uri uri = getIntent().getData();
		        if(uri != null){
		        	String oauth_verifier01 = uri.getQueryParameter("oauth_verifier");
		        	String oauth_token01 = uri.getQueryParameter("oauth_token");
		        	if (!oauth_token.equals(oauth_token01))
		        		getToken(oauth_verifier01,oauth_token01);
		        }
			}
		}
	}
	public void setToken(String oauth_token,String oauth_token_secret){
		//initdatas
		oauth = LogonActivity.oauth;
		oauth.setOauth_token(oauth_token);
		oauth.setOauth_token_secret(oauth_token_secret);
		
	}
	private void startEventService() {
		Intent serviceintent = new Intent(
				"com.welrozo.service.BuloEventService").setPackage(getPackageName());
		startService(serviceintent);
	}

	private class LogonTask extends AsyncTask<String, Void, AccountUser> {

		String user;
		String pass;
		String type=null;

		BuloError error;

		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(OAuthActivity.this,
					R.string.waiting, null);
		}

		@Override
		protected AccountUser doInBackground(String ...params) {
			try {
				// With three parameters, logontype returns the account. Any other call goes
				// through logon, whose result is discarded, so onPostExecute receives null.
				if(params.length>2){
					type = params[0];
					user = params[1];
					pass = params[2];
					return getBuloAPI().logontype(type,user, pass);
				}
				getBuloAPI().logon(user, pass);
			} catch (BuloException e) {
				error = e.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(final AccountUser account) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error == null) {
				// cookName and cookPass keep the token pair passed in, before user and pass are
				// replaced with the server account's credentials. The settings keep the latter;
				// the remembered-accounts entry keeps the former.
				String cookName = user;
				String cookPass = pass;
				/* 登录成功后的简单设置 */
				if (account != null) {
					user = account.getUsername();
					pass = account.getPassword();
					
					getBuloAPI().setCredential(user, pass);
				}
				
				/* 登录成功后的简单设置 */
				getSettings().edit().putString(Util.OPT_Username, user)
						.commit(); 
				getSettings().edit().putString(Util.OPT_Password, pass)
						.commit(); 
				
				getSettings().edit().putInt(Util.OPT_LOGON_THIRD,Util.LOGIN_QQ).commit();
				getSettings().edit().putBoolean(Util.OPT_IsLogon, true).commit();
				BuloApplication.loginThridType = Util.LOGIN_QQ;
				int i = 0;
				int existent = -1;
				// An existing entry for the same account is removed and re-added at the end, so
				// the latest login is last. Example: [a, b, c] after logging in as b becomes [a,
				// c, b].
				for (i = 0; i < accounts.size(); i++) {
					AccountCookie acc = accounts.get(i);
					if (cookName.equals(acc.getAccount())) {
						existent = i;
						break;
					}
				}
				
				/* 常登用户 */
				if (existent != -1) {
					accounts.remove(existent);
				}
				AccountCookie thisOne = new AccountCookie();
				thisOne.setAccount(cookName);
				thisOne.setPassword(cookPass);
				if (type != null){
					thisOne.setType(Util.LOGIN_QQ);
				}
				accounts.add(thisOne);
				
				/* 将常用用户存储为JSON数组 */
				StringBuffer buf = new StringBuffer("[");
				// The array text is built by hand: the first element has no comma and every later
				// one is prefixed by a comma. The list is never empty here, because thisOne was
				// just added.
				if (accounts.size() > 0) {
					buf.append(accounts.get(0).toJSONObject().toString());
				}
				for (i = 1; i < accounts.size(); i++) {
					buf.append(",");
					buf.append(accounts.get(i).toJSONObject().toString());
				}
				buf.append("]");
				getSettings().edit()
						.putString(Util.OPT_AccountCookie, buf.toString())
						.commit(); // 常登用户保存

				/* 登陆成功直接跳转到IndexActivity */
				/* 跳转类IndexActivity 状态为显示关注用户的微博 */
				Intent intent = new Intent(OAuthActivity.this, IndexActivity.class);
				intent.putExtra("showfollowus", true);
				intent.putExtra(Util.OPT_LOGON_THIRD, Util.LOGIN_QQ);
				/* 点击进去不是游客 */
				Util.isJustLookUser = false;
				startActivity(intent);
				

				startEventService();
				OAuthActivity.this.finish();
				// This mutates the shared LogonActivity.oauth, so TokenStore and any later reader
				// see the suffixed token, not the one sent to the server.
				oauth.setOauth_token(oauth.getOauth_token()+"_qq@app.example");
				/* 保存授权信息 */
				TokenStore.store(OAuthActivity.this,oauth);
			} else {
				// Two error codes get specific messages; every other error uses the generic
				// BuloError toast.
				if(error.errno == BuloError.USERID_NOT_EXIST){
					DialogUtils.toastMessage(OAuthActivity.this.getApplication(),
							R.string.error_usernamenotexist);
				} else if (error.errno == BuloError.USERID_PASSWORD_NOT_MATCH) {
					DialogUtils.toastMessage(OAuthActivity.this.getApplication(),
							R.string.error_username_password);
				} else {
					DialogUtils.toastBuloError(OAuthActivity.this.getApplication(), error);
				}
			}
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Dismisses a progress dialog that is still showing, so it is not left attached to the
		 // destroyed window.
		 if(dialog != null && dialog.isShowing()){
			 dialog.dismiss();
		 }
	 }
	 
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
	     super.onSaveInstanceState(outState);
	 }

}
