/*
 * Login screen. Name and password logins run LogonTask, which on success saves the credentials and
 * a JSON list of remembered accounts in settings, then opens the index screen and starts the event
 * service. The guest button runs the same task with fixed account values and the just-look flag
 * set, which skips saving credentials and opens a reduced index. The Tencent button reuses a
 * stored token pair through LogonTask, or else requests a temporary OAuth token and opens a web
 * page for the user to approve it. The name dropdown lists remembered inline accounts in a context
 * menu and fills both fields from the chosen one.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.tencent.weibo.beans.OAuth;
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

public class LogonActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = "LogonActivity";

    private EditText userName;

    private EditText password;

    private Button logonButton;

    private View moreAccountDropdown;

    /**
     * Remembered accounts parsed from settings in onCreate; LogonTask changes this list and writes
     * it back, and context-menu item ids are indexes into it.
     */
    private List<AccountCookie> accounts;

    /**
     * Only the Tencent branch's progress dialog uses this field; LogonTask keeps its own dialog,
     * so onPause and onDestroy close only this one.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.logon);
        setBackLeftHandler(this);

        // Written on every visit to this screen, before any login succeeds.
        getSettings().edit().putBoolean("isShowGuide",true).commit();

        findViewById(R.id.login_use_sina).setOnClickListener(this);
        findViewById(R.id.login_use_tencent).setOnClickListener(this);
        findViewById(R.id.login_use_renren).setOnClickListener(this);
        findViewById(R.id.fast_register).setOnClickListener(this);
        findViewById(R.id.justlook).setOnClickListener(this);

        userName = (EditText) findViewById(R.id.username_edit);
        password = (EditText) findViewById(R.id.password_edit);
        // An OnKeyListener is called for both key-down and key-up, so one Enter press arrives at
        // least twice; actionDoneFlag lets only the first call start a LogonTask.
        password.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    // A single message is shown here whichever field is empty, unlike the logon
                    // button, which names the empty field.
                    if (TextUtils.isEmpty(userName.getText().toString())
                            || TextUtils.isEmpty(password.getText().toString()))
                    {
                        Toast.makeText(LogonActivity.this, R.string.error_nullusername, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Util.isJustLookUser = false;
                        // The counter is never reset in this class, so only the first Enter since
                        // onCreate starts a login; later ones only increment it.
                        if (actionDoneFlag == 0)
                        {
                            new LogonTask().execute(new String[]{userName.getText().toString(),
                                    password.getText().toString()});
                        }
                        actionDoneFlag++;
                    }
                }

                // Returning false leaves the key unconsumed, so the field still gets its normal
                // Enter handling.
                return false;
            }
        });

        moreAccountDropdown = findViewById(R.id.username_dropdown);
        moreAccountDropdown.setOnClickListener(this);
        registerForContextMenu(moreAccountDropdown);

        logonButton = (Button) findViewById(R.id.logon_button);
        logonButton.setOnClickListener(this);

        // A missing setting falls back to an empty JSON array, which gives an empty list.
        accounts = AccountCookie.parseAccounts(getSettings().getString(Util.OPT_AccountCookie, "[]"));

    }

    @Override
    public void onClick(View v)
    {

        if (v.getId() == R.id.logon_button)
        {
            if (TextUtils.isEmpty(userName.getText().toString()) || TextUtils.isEmpty(password.getText().toString()))
            {
                if (TextUtils.isEmpty(userName.getText().toString()))
                {
                    Toast.makeText(LogonActivity.this, R.string.error_nullusername, Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(password.getText().toString()))
                {
                    Toast.makeText(LogonActivity.this, R.string.error_nullpassword, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Util.isJustLookUser = false;
                new LogonTask().execute(new String[]{userName.getText().toString(), password.getText().toString()});
            }

        }
        else if (v.getId() == R.id.username_dropdown)
        {
            // With no remembered accounts the menu is not opened at all.
            if (accounts.size() > 0)
            {
                openContextMenu(v);
            }
        }
        else if (v.getId() == R.id.login_use_sina)
        {
            MobclickAgent.onEvent(this, "Weibo_Click");
            Intent intent = new Intent(this, LogonSina.class);
            intent.putExtra(Util.OPT_LOGON_THIRD, Util.LOGIN_SINA);
            startActivity(intent);
            finish();
        }
        else if (v.getId() == R.id.login_use_tencent)
        {

            // The dialog stays up while the token request below runs on the UI thread; it is
            // dismissed on an exception or in onPause when the approval page covers this screen.
            dialog = DialogUtils.showProgressDialog(this, R.string.waiting, null);
            dialog.show();
            oauth = new OAuth("qweibo4androidfortvezu://OAuthActivity");
            Log.d(TAG, "oauth");
            // Element 0 is the token and element 1 its secret; if either is missing the user must
            // approve again.
            String[] oauth_token_array = TokenStore.fetch(LogonActivity.this);
            String oauth_token = oauth_token_array[0];
            String oauth_token_secret = oauth_token_array[1];
            if ((oauth_token == null || oauth_token_secret == null))
            {
                try
                {
                    // 申请临时token
                    auth = new OAuthClient();
                    oauth = auth.requestToken(oauth);
                    if (oauth.getStatus() == 1)
                    {
                        System.out.println("Get Request Token failed!");
                    }
                    else
                    {
                        String requestToken = oauth.getOauth_token();

                        // 获取验证码地址
                        String url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + requestToken;

                        Log.d("QWeibo4Android", "AndroidExample url = " + url);

                        // 获取页面验证，要求用户的确认
                        Intent i = new Intent(this, OAuthViewActivity.class);
                        Bundle b = new Bundle();
                        b.putString("url", url);
                        i.putExtras(b);
                        startActivity(i);

                        // Puts this activity in a static list kept in Util.
                        Util.listofActivity.add(this);
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(this, "请求失败，请重试..", Toast.LENGTH_LONG).show();
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
            else
            {
                // Passes the token and secret in place of name and password, with no third
                // element, so LogonTask calls the two-argument logon and type stays null.
                new LogonTask().execute(new String[]{oauth_token, oauth_token_secret});
            }
        }
        else if (v.getId() == R.id.login_use_renren)
        {
        }
        else if (v.getId() == R.id.fast_register)
        {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            finish();
        }
        else if (v.getId() == R.id.justlook)
        {
            // Guest login with a shared demo account
            Util.isJustLookUser = true;
            // isJustLookUser makes LogonTask skip saving the name and password and open
            // JustLookIndexActivity instead of IndexActivity.
            new LogonTask().execute("guest@demo.example", "GUEST_PASSWORD");
        }
        else if (v.getId()==R.id.backleftbutton)
        {
            this.finish();
        }
    }

    private void loginUserSina()
    {

    }

    private int actionDoneFlag = 0;

    /**
     * Only inline accounts become items, but each item id is the index in the full list, so
     * onContextItemSelected can map straight back; for example, with accounts [Tencent, inline]
     * the one item gets id 1.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        for (int i = 0; i < accounts.size(); i++)
        {
            AccountCookie acc = accounts.get(i);
            if (acc.getType() == Util.LOGIN_INLINE)
            {
                menu.add(Menu.NONE, i, Menu.NONE, acc.getAccount());
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        if (item != null)
        {
            // The item id is an index from onCreateContextMenu, and accounts has not changed since
            // the menu was built.
            AccountCookie sel = accounts.get(item.getItemId());
            if (sel != null)
            {
                userName.setText(sel.getAccount());
                // A remembered account without a password only fills the name, and whatever the
                // password field holds is left in place.
                if (sel.getPassword() != null)
                {
                    password.setText(sel.getPassword());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Toggles between masked and plain display by comparing against the shared
        // PasswordTransformationMethod instance.
        if (PasswordTransformationMethod.getInstance().equals(password.getTransformationMethod()))
        {
            password.setTransformationMethod(null);
        }
        else
        {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the screen and consumes the key, so the default handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs in through getBuloAPI().logontype with a type string in params[0] and a token in
     * params[1]. On success it sets the credential from the returned user, marks the login type as
     * Renren and opens IndexActivity.
     */
    private class ExchangeUser extends AsyncTask<String, Void, AccountUser>
    {
        private BuloError error;
        private String pass;
        private String user;
        private String type;
        private String token;

        @Override
        protected AccountUser doInBackground(String... params)
        {
            AccountUser user = null;
            try
            {
                this.type = params[0];
                this.token = params[1];
                user = getBuloAPI().logontype(type, token);
            }
            catch (BuloException e)
            {
                this.error = e.getError();
            }
            return user;
        }

        @Override
        public void onPostExecute(AccountUser result)
        {
            if (error != null)
            {
                if (error.errno == BuloError.USERID_NOT_EXIST)
                {
                    DialogUtils.toastMessage(getApplication(), R.string.error_usernamenotexist);
                }
                else if (error.errno == BuloError.USERID_PASSWORD_NOT_MATCH)
                {
                    DialogUtils.toastMessage(getApplication(), R.string.error_username_password);
                }
                else
                {
                    DialogUtils.toastBuloError(getApplication(), error);
                }
            }
            else
            {
                String cookName = user;
                String cookPass = pass;
                if (result != null)
                {
                    user = result.getUsername();
                    pass = result.getPassword();
                    getBuloAPI().setCredential(user, pass);

                    Log.d(TAG, String.valueOf(user));
                }

                BuloApplication.loginThridType = Util.LOGIN_RENREN;

                startActivity(new Intent(LogonActivity.this, IndexActivity.class));
                startEventService();
                finish();
            }
        }
    }

    /**
     * Logs in with params[0] as the name and params[1] as the password, plus an optional params[2]
     * login type. It shows its own progress dialog, and on success updates settings and the
     * remembered accounts, then opens the index screen for a full or guest user.
     */
    private class LogonTask extends AsyncTask<String, Void, AccountUser>
    {
        private BuloError error;
        private String pass;
        private String user;
        private String type = null;
        Dialog          dialog;

        @Override
        public void onPreExecute()
        {
            dialog = DialogUtils.showProgressDialog(LogonActivity.this, R.string.waiting, null);
        }

        @Override
        protected AccountUser doInBackground(String... params)
        {
            try
            {
                this.user = params[0];
                this.pass = params[1];
                // Only the three-argument call returns the server's AccountUser; the two-argument
                // logon falls through to return null, so onPostExecute keeps the name and password
                // that were entered.
                if (params.length > 2)
                {
                    type = params[2];
                    if (DEBUG)
                        Log.d(TAG, "logon type = " + type);
                    return getBuloAPI().logon(user, pass, type);
                }
                getBuloAPI().logon(user, pass);
            }
            catch (BuloException e)
            {
                // On failure null is returned and error is set; onPostExecute shows a message
                // chosen by errno and stays on this screen.
                this.error = e.getError();
            }
            return null;
        }

        @Override
        public void onPostExecute(AccountUser result)
        {

            DialogUtils.dismissProgressDialog(dialog);
            if (error != null)
            {
                if (error.errno == BuloError.USERID_NOT_EXIST)
                {
                    DialogUtils.toastMessage(getApplication(), R.string.error_usernamenotexist);
                }
                else if (error.errno == BuloError.USERID_PASSWORD_NOT_MATCH)
                {
                    DialogUtils.toastMessage(getApplication(), R.string.error_username_password);
                }
                else
                {
                    DialogUtils.toastBuloError(getApplication(), error);
                }
            }
            else
            {
                // Taken before user and pass may be replaced by the server's values, so the
                // remembered account uses the entered name.
                String cookName = user;
                String cookPass = pass;
                if (result != null)
                {
                    user = result.getUsername();
                    pass = result.getPassword();
                    getBuloAPI().setCredential(user, pass);

                    if (DEBUG)
                    {
                        Log.d(TAG, "user = " + user);
                    }
                }

                // Guests never overwrite the stored name, password or logged-on flag; the inline
                // login type is recorded for both kinds of login.
                if (!Util.isJustLookUser)
                {
                    getSettings().edit().putString(Util.OPT_Username, user).commit();
                    getSettings().edit().putString(Util.OPT_Password, pass).commit();
                    getSettings().edit().putBoolean(Util.OPT_IsLogon, true).commit();
                }
                getSettings().edit().putInt(Util.OPT_LOGON_THIRD, Util.LOGIN_INLINE).commit();
                BuloApplication.loginThridType = Util.LOGIN_INLINE;
                int existent = -1;

                // Removes any earlier entry with the same name before appending the new one, so
                // each name is stored once and the latest login comes last; for example, [x, y]
                // after logging in as x becomes [y, x]. The guest login is remembered this way
                // too.
                for (int i = 0; i < accounts.size(); i++)
                {
                    AccountCookie acc = accounts.get(i);
                    if (cookName.equals(acc.getAccount()))
                    {
                        existent = i;
                        break;
                    }
                }

                if (existent != -1)
                    accounts.remove(existent);

                AccountCookie thisOne = new AccountCookie();
                thisOne.setAccount(cookName);
                thisOne.setPassword(cookPass);
                if (type != null)
                {
                    // A non-null type must be a numeric string, or parseInt throws
                    // NumberFormatException on the UI thread.
                    thisOne.setType(Integer.parseInt(type));
                }
                accounts.add(thisOne);

                // Builds a JSON array by hand: the first object, then a comma before each later
                // one, giving "[a,b]" for two accounts and "[]" for none.
                StringBuffer buf = new StringBuffer("[");
                if (accounts.size() > 0)
                    buf.append(accounts.get(0).toJSONObject().toString());
                for (int i = 1; i < accounts.size(); i++)
                {
                    buf.append(",");
                    buf.append(accounts.get(i).toJSONObject().toString());
                }
                buf.append("]");

                getSettings().edit().putString(Util.OPT_AccountCookie, buf.toString()).commit();

                if (Util.isJustLookUser)
                {
                    // Cleared even if an earlier full login set it, so a guest session never
                    // counts as logged on.
                    getSettings().edit().putBoolean(Util.OPT_IsLogon, false).commit();

                    startActivity(new Intent(LogonActivity.this, JustLookIndexActivity.class));
                    finish();
                }
                else
                {
                    Util.isJustLookUser = false;
                    Intent intent = new Intent(LogonActivity.this, IndexActivity.class);
                    // Puts the raw type string, null for name, password and token logins, under
                    // the same key that settings hold as an int.
                    intent.putExtra(Util.OPT_LOGON_THIRD, type);
                    startActivity(intent);
                    finish();

                    startEventService();
                }
            }
        }
    }

    private void startEventService()
    {
        // setPackage restricts the action to this app's own package, giving the explicit-enough
        // intent that newer Android versions require for startService.
        Intent serviceintent = new Intent("com.welrozo.service.BuloEventService").setPackage(getPackageName());
        startService(serviceintent);
    }

    public static final String appName = "QWeibo4Android";

    /**
     * Static, so it is shared by every instance of this activity and by any class that reads it.
     */
    public static OAuth oauth;

    public static OAuthClient auth;

    @Override
    protected void onDestroy()
    {
        if(dialog!=null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        if(dialog!=null && dialog.isShowing())
            dialog.dismiss();
        super.onPause();
    }
}
