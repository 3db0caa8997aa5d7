/*
 * Shows a web page from the launching intent's url extra in a WebView, with buttons to move
 * through its history or close it. When nottencentlogin is false, the back, forward and return
 * buttons are hidden and no WebViewClient is installed. A progress dialog stays up until the page
 * reports full progress. Each instance registers in Util.listofActivity, so onRestart can finish
 * all registered instances of this class.
 */
package com.welrozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.welrozo.R;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

public class OAuthViewActivity extends Activity implements OnClickListener{

	private WebView webview;
	private String translateurl;
	private Button webback;
	private Button webforward;
	private Button returnbuluo;
	private Button closewebview;
	private Dialog loading;
	/**
	 * Read from the intent extras; false hides three navigation buttons and skips the
	 * link-capturing WebViewClient.
	 */
	private boolean nottencentlogin;
	/**
	 * Set only when the back key finishes the page with no history left; onRestart reads it.
	 */
	private boolean isBack = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauthwebview);

		webback = (Button)findViewById(R.id.webback);
		webforward = (Button) findViewById(R.id.webforward);
		returnbuluo = (Button) findViewById(R.id.returnbuluo);
		closewebview = (Button) findViewById(R.id.closewebview);
		webback.setOnClickListener(this);
		webforward.setOnClickListener(this);
		returnbuluo.setOnClickListener(this);
		closewebview.setOnClickListener(this);
		
		Util.listofActivity.add(this);
		
		loading = DialogUtils.showProgressDialog(this, "加载中...");

		// getExtras() must be non-null, so the launcher has to supply the extras, at least the
		// url.
		Bundle bundle = getIntent().getExtras();
		translateurl = bundle.getString("url");
		nottencentlogin = bundle.getBoolean("nottencentlogin");
		
		if(!nottencentlogin){
			webback.setVisibility(View.GONE);
			webforward.setVisibility(View.GONE);
			returnbuluo.setVisibility(View.GONE);
		}
		
		webview = (WebView) findViewById(R.id.oauthwebview);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.loadUrl(translateurl);
		if(nottencentlogin){
			// Loading each requested URL into the same view and returning true keeps followed
			// links inside this WebView.
			webview.setWebViewClient(new WebViewClient(){
				@Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        	webview = view;
		        	webview.loadUrl(url);
		            return true;
		        }

			});
		}
		
		webview.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only a report of exactly 100 closes the loading dialog; intermediate progress
				// leaves it shown.
				if(newProgress == 100){
					loading.dismiss();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back first walks the WebView history; only with none left does it mark isBack and
		// finish. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				isBack = true;
				this.finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Unless left via back, close every OAuth page still registered
		if(!isBack){
			for (int i = 0; i < Util.listofActivity.size(); i++) {
				// Matching by class name finishes every registered instance of this class,
				// including this one.
				if (OAuthViewActivity.class.getName().equals(Util.listofActivity.get(i).getClass().getName())) {
					Util.listofActivity.get(i).finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.webback:
				webview.goBack();
				break;
			case R.id.webforward:
				webview.goForward();
				break;
			case R.id.returnbuluo:
				this.finish();
				break;
			case R.id.closewebview:
				this.finish();
			default:
				break;
		}
	}
}
