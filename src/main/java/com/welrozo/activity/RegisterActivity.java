/*
 * Registration screen that collects a nickname, a password typed twice and an email, and signs the
 * user up through the app's API. One shared text watcher and the terms checkbox together decide
 * whether the submit button is enabled. A click on submit runs stricter checks in order and then
 * hands the values to RegisterTask. That task registers on a background thread and shows a
 * progress dialog meanwhile. On success it stores the login in settings, sets the API credential
 * and opens IndexActivity. Both the back key and the left title button return to LogonActivity
 * instead of simply closing.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.app.BuloApplication;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.StringUtils;
import com.welrozo.util.Util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener
{
	private static final String TAG = "RegisterActivity";
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText passwordAgain;
	private EditText emailEdit;

	private Button registerButton;
	private CheckBox agreeCheck;
	InputMethodManager softkeyManager;
	/**
	 * Result of the last emptiness check on the four fields. Text edits and checkbox changes each
	 * use it together with the other condition, so the button is enabled only when both hold,
	 * whichever one changed last.
	 */
	private boolean allFieldsReady;

	private TextView termsLink;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		setBackLeftHandler(this);// 返回事件监听
		softkeyManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		registerButton = (Button) findViewById(R.id.register_submit);
		registerButton.setOnClickListener(this);
		agreeCheck = (CheckBox) findViewById(R.id.terms_agree);
		agreeCheck.setOnCheckedChangeListener(this);

		usernameEdit = (EditText) findViewById(R.id.rusername_edit);
		passwordEdit = (EditText) findViewById(R.id.rpassword_edit);
		passwordAgain = (EditText) findViewById(R.id.rpasswordagain_edit);
		emailEdit = (EditText) findViewById(R.id.remail_edit);

		// One watcher instance is attached to all four fields, so an edit in any of them
		// recomputes readiness across all of them.
		final TextWatcher fieldValidatorTextWatcher = new TextWatcher()
		{

			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{
			}

			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{
				// Only non-emptiness is tested here, which keeps the check cheap on every
				// keystroke. For example an email of "ab" still enables the button; format,
				// nickname pattern and password equality are checked only on click.
				allFieldsReady = nicknameEditTextFieldIsValid() && passwordEditTextFieldIsValid()
						&& emailEditTextFieldIsValid();
				registerButton.setEnabled(allFieldsReady && agreeCheck.isChecked());
			}

			public void afterTextChanged(final Editable s)
			{
			}

			private boolean passwordEditTextFieldIsValid()
			{
				final String pass1 = passwordEdit.getText().toString();
				final String pass2 = passwordAgain.getText().toString();
				// Both password fields must hold text; whether they match is left to onClick.
				return !TextUtils.isEmpty(pass1) && !TextUtils.isEmpty(pass2);
			}

			private boolean emailEditTextFieldIsValid()
			{
				return !TextUtils.isEmpty(emailEdit.getText());
			}

			private boolean nicknameEditTextFieldIsValid()
			{
				return !TextUtils.isEmpty(usernameEdit.getText());
			}
		};

		usernameEdit.addTextChangedListener(fieldValidatorTextWatcher);
		emailEdit.addTextChangedListener(fieldValidatorTextWatcher);
		passwordEdit.addTextChangedListener(fieldValidatorTextWatcher);
		passwordAgain.addTextChangedListener(fieldValidatorTextWatcher);
		// The span covers the whole terms string from 0 to its length. The LinkMovementMethod set
		// below is what lets a tap on the TextView follow the span.
		final SpannableString ss = new SpannableString(getString(R.string.terms));
		ss.setSpan(new URLSpan("http://www.app.example/contract.html"), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		termsLink = (TextView) findViewById(R.id.terms);
		termsLink.setText(ss);
		termsLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
	{
		// The text fields did not change here, so the cached allFieldsReady stands in for
		// re-running the field checks.
		registerButton.setEnabled(isChecked && allFieldsReady);
	}

	public void onClick(final View v)
	{
		// Back navigation starts LogonActivity and then finishes, matching onKeyDown so both
		// routes land on the same screen.
		if (v.getId() == R.id.customleft || v.getId() == R.id.backleftbutton)
		{// 返回监听
			final Intent i = new Intent(RegisterActivity.this, LogonActivity.class);
			startActivity(i);
			finish();
		}
		else if (v.getId() == R.id.register_submit)
		{
			// Checks run in order: email format, empty nickname, nickname pattern, password match.
			// The first failure shows a toast and returns, so no request is sent.
			String email = emailEdit.getText().toString();
			if (!StringUtils.validateEmailAddr(email))
			{
				DialogUtils.toastMessage(this, R.string.error_bademailaddress);
				return;
			}
			String nickname = usernameEdit.getText().toString();
			if (TextUtils.isEmpty(nickname))
			{
				DialogUtils.toastMessageCenter(this, R.string.error_nacknameempty);
				return;
			}
			if (isValidNickname(nickname) == false)
			{
				DialogUtils.toastMessageCenter(this, "请检查您的昵称是否合法，昵称支持使用中文,数字,下划线");
				return;
			}
			String pass1 = passwordEdit.getText().toString();
			String pass2 = passwordAgain.getText().toString();
			if (!pass1.equals(pass2))
			{
				DialogUtils.toastMessage(this, R.string.error_passwordnotmatch);
				return;
			}
			// Argument order must match RegisterTask: nickname, password, email, phone. pass2
			// equals pass1 at this point, and the phone slot is always null.
			new RegisterTask().execute(new String[] { nickname, pass2, email, null });
		}
	}

	public boolean onTouchEvent(final MotionEvent event)
	{

		// A touch that reaches the activity hides the soft keyboard, but only while the second
		// password field has focus.
		if (passwordAgain.hasFocus())
		{
			softkeyManager.hideSoftInputFromWindow(passwordAgain.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (DEBUG)
		{
			Log.d(TAG, keyCode + "");
		}
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent i = new Intent(this, LogonActivity.class);
			startActivity(i);
			finish();
			// Returning true consumes the back key, so the default handling does not also run
			// after the explicit switch to LogonActivity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onResume()
	{
		super.onResume();
	}

	public void onPause()
	{
		super.onPause();
	}

	private void initLocationManager()
	{
		LocationManager locationManager;
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();

		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = locationManager.getBestProvider(criteria, true);
		List<String> privaters = locationManager.getAllProviders();
		for (int j = 0; j < privaters.size(); j++)
		{
			if (DEBUG)
			{
				Log.d(TAG, privaters.get(j));
			}
		}

		if (provider == null)
		{
			provider = LocationManager.NETWORK_PROVIDER;
		}
		locationManager.getLastKnownLocation(provider);

		locationManager.requestLocationUpdates(provider, 20000, 100, locationListener);

	}

	private void updateWithNewLocation(Location location)
	{
		String latLongString = "";
		if (location != null)
		{
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			latLongString = "纬度:" + lat + "\n经度:" + lng;
		}
		else
		{
			latLongString = "无法获取地理信息";
		}
		if (DEBUG)
		{
			Log.d(TAG, "您当前的位置是:\n" + latLongString);
		}
	}

	private final LocationListener locationListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			updateWithNewLocation(location);
		}

		public void onProviderDisabled(String provider)
		{
			updateWithNewLocation(null);
		}

		public void onProviderEnabled(String provider)
		{
			if (DEBUG)
			{
				Log.d(TAG, "onProviderEnabled");
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			if (DEBUG)
			{
				Log.d(TAG, "onStatusChanged");
			}
		}
	};

	// 判断昵称是否合法：1到10个中文、字母、数字或下划线
	public boolean isValidNickname(String text)
	{
		// The pattern accepts 1 to 10 characters, each a CJK ideograph in the range u4e00 to
		// u9fa5, an ASCII letter, a digit or an underscore. For example "abc_12" passes, "a b"
		// fails on the space and an 11-letter name fails on length. The pattern is compiled again
		// on each call.
		String regEx = "^[\u4e00-\u9fa5a-zA-Z0-9_]{1,10}$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(text);
		return m.matches();
	}

	/**
	 * Runs the API register call off the UI thread, bracketed by a progress dialog.
	 */
	private class RegisterTask extends AsyncTask<String, Void, Void>
	{
		Dialog dialog;
		/**
		 * Set only in doInBackground when a BuloException is caught and read in onPostExecute;
		 * null there means registration succeeded.
		 */
		BuloError error;
		String user, pass, email, phonenum;

		@Override
		public void onPreExecute()
		{
			dialog = DialogUtils.showProgressDialog(RegisterActivity.this, R.string.waiting, null);
		}

		protected Void doInBackground(final String... params)
		{
			try
			{
				// params are read by position, so callers must keep the nickname, password, email,
				// phone order.
				user = params[0];
				pass = params[1];
				email = params[2];
				phonenum = params[3];
				getBuloAPI().register(user, pass, email, phonenum);
			}
			catch (BuloException e)
			{
				error = e.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(final Void v)
		{
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null)
			{
				// USERID_TAKEN and NICKNAME_TAKEN show the same nickname-taken message. Any other
				// error code falls through to the generic toastBuloError.
				if (error.errno == BuloError.USERID_TAKEN)
				{
					DialogUtils.toastMessage(getApplication(), R.string.error_nacknametaken);
				}
				else if (error.errno == BuloError.EMAIL_TAKEN)
				{
					DialogUtils.toastMessage(getApplication(), R.string.error_emailtaken);
				}
				else if (error.errno == BuloError.NICKNAME_TAKEN)
				{
					DialogUtils.toastMessage(getApplication(), R.string.error_nacknametaken);
				}
				else
					DialogUtils.toastBuloError(RegisterActivity.this, error);
			}
			else
			{
				MobclickAgent.onEvent(RegisterActivity.this, "Register_OK");
				// On success the email, not the nickname, is saved as the username, together with
				// the password, the inline login type and the logged-on flag. Each value is
				// committed in its own edit.
				getSettings().edit().putString(Util.OPT_Username, email).commit();
				getSettings().edit().putString(Util.OPT_Password, pass).commit();
				getSettings().edit().putInt(Util.OPT_LOGON_THIRD, Util.LOGIN_INLINE).commit();
				getSettings().edit().putBoolean(Util.OPT_IsLogon, true).commit();
				BuloApplication.loginThridType = Util.LOGIN_INLINE;
				// Setting the credential on the shared API object before IndexActivity starts lets
				// that screen's calls run as the new user.
				getBuloAPI().setCredential(email, pass);
				final Intent i = new Intent(RegisterActivity.this, IndexActivity.class);
				Util.isJustLookUser = false;
				startActivity(i);
				Util.isJustLookUser = false;
				finish();
			}
		}

	}
}
