/*
 * Shows a login form for one of two account kinds, picked by the int extra read in onCreate, and
 * signs in through getBuloAPI on a background task. Saved accounts are loaded from a JSON string
 * in settings at startup. Tapping the dropdown opens a context menu of the saved accounts whose
 * type matches, and choosing one fills the user and password fields. On success the task stores
 * the credentials, the type and the logged-in flag in settings, moves the used account to the end
 * of the saved list, and rewrites that list as JSON. It then opens IndexActivity, starts the event
 * service and closes this screen; the back button or key returns to LogonActivity.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrozo.R;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.AccountUser;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.AccountCookie;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

import java.util.List;

public class LogonSina extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LogonSina";
	
    private ImageView logonThirdImage;
    private TextView logonThirdName;
    private EditText userName;
    private EditText password;
    private Button logonButton;
    private View moreAccountDropdown;

    /**
     * Saved accounts parsed in onCreate; list indexes double as context menu item ids, so the
     * order must not change between building the menu and handling a selection.
     */
    private List<AccountCookie> accounts;
    /**
     * Account kind from the launching intent; initView sets images and hints only for 1 and 2, and
     * any other value leaves the layout's defaults.
     */
    private int logonThirdType;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logon_sina);
        
        setBackLeftHandler(this);
        logonThirdImage = (ImageView)findViewById(R.id.login_third_image);
        logonThirdName = (TextView)findViewById(R.id.login_third_name);
        userName = (EditText)findViewById(R.id.username_edit);
        password = (EditText) findViewById(R.id.password_edit);
        moreAccountDropdown = findViewById(R.id.username_dropdown);
        moreAccountDropdown.setOnClickListener(this);
        
        logonThirdType = getIntent().getIntExtra(Util.OPT_LOGON_THIRD, Util.LOGIN_SINA);
        initView(logonThirdType);
        
        // Registering the dropdown lets openContextMenu in onClick show the account menu for that
        // view.
        registerForContextMenu(moreAccountDropdown);
        logonButton = (Button) findViewById(R.id.logon_button);
        logonButton.setOnClickListener(this);

        // A missing setting falls back to "[]" and so an empty list, which keeps the dropdown from
        // opening a menu.
        this.accounts = AccountCookie.parseAccounts(getSettings().getString(Util.OPT_AccountCookie,"[]"));
    }
    
    private void initView(int type) {
    	switch (type) {
		case 1:
			logonThirdImage.setImageResource(R.drawable.login_sina);
			logonThirdName.setText(R.string.logonweibo);
			userName.setHint(R.string.input_login_mail);
			
			break;

		case 2:
			logonThirdImage.setImageResource(R.drawable.login_tencent);
			logonThirdName.setText(R.string.logontencent);
			userName.setHint(R.string.input_login_qq);
			
			break;
		}
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// Only accounts of the current type are added, but each item keeps its index in the full
    	// list as its id; for example, saved types 1, 2, 1 with type 1 give items with ids 0 and
    	// 2.
    	for (int i = 0; i < accounts.size(); i ++) {
    		AccountCookie acc = accounts.get(i);
    		if (acc.getType() == logonThirdType) {
    			menu.add(Menu.NONE, i, Menu.NONE, acc.getAccount());
    		}
    	}
    }
    
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        
        if (item != null) {
            // The item id is the list index set in onCreateContextMenu; the password field is only
            // overwritten when the saved entry has a password.
            AccountCookie sel = accounts.get(item.getItemId());
            if (sel != null) {
            	userName.setText(sel.getAccount());
            	if (sel.getPassword() != null)
            		password.setText(sel.getPassword());
            	
                handled = true;
            }
        }
        
        return handled;
    }
    
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.customleft || v.getId() == R.id.backleftbutton) {
			Intent intent = new Intent(LogonSina.this, LogonActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.logon_button){
			// Both fields must be non-empty; the type is passed as a third string so
			// doInBackground takes the typed logon path.
			if (!TextUtils.isEmpty(userName.getText().toString())
					&& !TextUtils.isEmpty(password.getText().toString())) {
				new LogonTask().execute(userName.getText().toString(), password.getText().toString(),
						logonThirdType + "");
			} else {
				Toast.makeText(LogonSina.this, R.string.error_nullusername, Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.username_dropdown) {
			if (accounts.size() > 0)
				openContextMenu(v);
		}
	}
	
	/**
	 * start the bulo event service, soon after login
	 */
	private void startEventService()
	{
		Intent serviceintent = new Intent("com.welrozo.service.BuloEventService").setPackage(getPackageName());
		startService(serviceintent);
	}
	

	/**
	 * Runs the network logon off the UI thread; error is set in doInBackground and read in
	 * onPostExecute, where a null error means success.
	 */
	private class LogonTask extends AsyncTask<String, Void, AccountUser> {
		Dialog dialog;
		BuloError error;
		String user;
		String pass;
		String type = null;
		
		@Override
	    public void onPreExecute() {
	    	dialog=DialogUtils.showProgressDialog(LogonSina.this, R.string.waiting, null);
	    }

		@Override
		protected AccountUser doInBackground(String... params) {
			try {
				user = params[0];
				pass = params[1];
				// With three parameters the typed logon's result is returned; the two-parameter
				// call discards its result, so onPostExecute then receives null.
				if (params.length > 2) {
					type = params[2];
					if (DEBUG)
						Log.d(TAG, "logon type = " + type);
					
					return getBuloAPI().logon(user, pass, type);
				} else {
					getBuloAPI().logon(user, pass);
				}
			} catch (BuloException e) {
				error = e.getError();
			}
			return null;
		}
		
		@Override
		public void onPostExecute(AccountUser account) {
		   DialogUtils.dismissProgressDialog(dialog);
			
			if(error==null) {
				// The name and password as typed are kept for the saved-account entry before user
				// and pass are replaced by the values the server returned.
				String cookName = user;
				String cookPass = pass;
				if (account != null) {
					user = account.getUsername();
					pass = account.getPassword();
					getBuloAPI().setCredential(user, pass);
					
					if (DEBUG)
					Log.d(TAG, "user = " + user);
				}
				getSettings().edit().putString(Util.OPT_Username, user).commit();
				getSettings().edit().putString(Util.OPT_Password, pass).commit();
				getSettings().edit().putInt(Util.OPT_LOGON_THIRD, Integer.parseInt(type)).commit();
				
				// as the api call succeeded, the user must logon
				getSettings().edit().putBoolean(Util.OPT_IsLogon, true).commit();
                BuloApplication.loginThridType = Integer.parseInt(type);
				
				// Removing an entry with the same account name and then appending a new one keeps
				// names unique and puts the latest login last; for example, [a, b, c] after
				// logging in as a becomes [b, c, a].
				int existent = -1;
				int i;
				for(i=0;i<accounts.size();i++) {
					AccountCookie acc=accounts.get(i);			
					if(cookName.equals(acc.getAccount())) {
						existent=i;
						break;
					}
				}
				if(existent!=-1) {
					accounts.remove(existent);
				}
				AccountCookie thisOne = new AccountCookie();
				thisOne.setAccount(cookName);
				thisOne.setPassword(cookPass);
				if (type != null) {
					thisOne.setType(Integer.parseInt(type));
				}
				accounts.add(thisOne);
				
				// Builds the JSON array by joining each entry's JSON object with commas, and
				// stores it under the same key that onCreate parses.
				StringBuffer buf=new StringBuffer("[");
				if(accounts.size()>0) {
					buf.append(accounts.get(0).toJSONObject().toString());
				}
				for(i=1;i<accounts.size();i++) {
					buf.append(",");
					buf.append(accounts.get(i).toJSONObject().toString());
				}
				buf.append("]");
				getSettings().edit().putString(Util.OPT_AccountCookie,buf.toString()).commit();
				
                // The new screen is started before this one finishes, so the user lands on
                // IndexActivity instead of the previous screen.
                Intent intent = new Intent(LogonSina.this, IndexActivity.class);
                intent.putExtra("showfollowus", true);
                intent.putExtra(Util.OPT_LOGON_THIRD, Util.LOGIN_SINA);
                startActivity(intent);
                
                // start the bulo event service, soon after login
                startEventService();
				
                LogonSina.this.finish();
                Util.isJustLookUser = false;
			}
			else {
				// Two error codes get their own messages; any other error is shown through
				// toastBuloError.
				if(error.errno==BuloError.USERID_NOT_EXIST) {
					DialogUtils.toastMessage(getApplication(), R.string.error_usernamenotexist);
				} else if(error.errno==BuloError.USERID_PASSWORD_NOT_MATCH) {
					DialogUtils.toastMessage(getApplication(), R.string.error_username_password);
				} else {
					DialogUtils.toastBuloError(getApplication(), error);
				}
			}
	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back leads to LogonActivity instead of just closing, matching the back button in
		// onClick; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(LogonSina.this, LogonActivity.class);
			startActivity(intent);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
}
