/*
 * Shows the signed-in user's profile page: counts, level and credit, with buttons that open
 * follower, fan, topic, check-in, group, notice, vote and guess lists, plus settings, feedback,
 * about and quit. On start it reuses a UserInfo retained across a configuration change; otherwise
 * it reads one from the intent and refetches it from the server on a background task. The optional
 * update check asks the server for the latest version. When the user confirms, it downloads the
 * package to a fixed external-storage path, compares its signing certificates with the installed
 * app's, and hands the file to the system installer.
 */
package com.welrozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.bean.UserInfo;
import com.welrozo.bean.VersionInfo;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MoreActivity";
    /**
     * 编辑控件
     */
    Button edituserButton;

    /**
     * 个人信息
     */
    private UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        Util.listofActivity.add(this);
        initNavigateBar();

        /* 设置我的选中状态 */
        ((ImageView) (findViewById(R.id.morebottombtn)))
                .setImageResource(R.drawable.bottom_more_selected);
        ((TextView) (findViewById(R.id.more_text))).setTextColor(Color.RED);
        ((LinearLayout) (findViewById(R.id.more_state)))
                .setBackgroundResource(R.drawable.bottom_selected_bg);

        // onClick handles R.id.refreshbutton, so this activity is passed as the refresh handler.
        setRefreshHandler(this);
        
        findViewById(R.id.more_settings).setOnClickListener(this);
        findViewById(R.id.more_feedback).setOnClickListener(this);
        findViewById(R.id.more_about).setOnClickListener(this);
        findViewById(R.id.more_update).setOnClickListener(this);
        findViewById(R.id.level_description).setOnClickListener(this);
        // 自动更新
        boolean msg = false;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            // The update row stays visible only when the manifest meta-data flag auto_update is
            // true. A missing key reads as false, and a lookup failure leaves msg false, so the
            // row is hidden in both cases.
            msg = appInfo.metaData.getBoolean("auto_update");
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (msg == false) {
            findViewById(R.id.more_update).setVisibility(View.GONE);
        }
        findViewById(R.id.more_quit).setOnClickListener(this);

        // After a rotation, the UserInfo returned by onRetainNonConfigurationInstance is drawn
        // directly and no server request is made. On a fresh start the intent path runs instead.
        UserInfo holder = (UserInfo) getLastNonConfigurationInstance();
        if (holder != null) {
            updateUserInfo(holder);
        } else {

            onNewIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (DEBUG)
            Log.d(TAG, "onNewIntent: " + intent);
        /*
         * 获得数据
         * */
        userInfo = intent.getParcelableExtra(Util.User);
        refresh();
    }

    /**
     * 捕获Back事件
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not leave the screen. It shows the same exit dialog as the quit button and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	getExitDialog().show();
			return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the editor with RESULT_OK reloads the profile from the server. Returning
        // from settings finishes this screen only when settings reports SETTING_RESULT as its
        // result code, not RESULT_OK.
        if (requestCode == EditUserActivity.EDITUSER_RESULT && resultCode == RESULT_OK)
            refresh();
        if (requestCode == SettingActivity.SETTING_RESULT && resultCode == SettingActivity.SETTING_RESULT) {
            finish();
        }
    }

    /**
     * 捕获点击事件
     */
    @Override
    public void onClick(View v) {
        // The stat buttons pass only the user id, plus IsMyself for lists of the user's own items.
        // Check-in history and the editor receive the whole UserInfo parcel. These branches
        // dereference userInfo, which updateUserInfo has set by the time their listeners exist.
        if (v.getId() == R.id.refreshbutton) {
            MobclickAgent.onEvent(this, "Nav_Refresh");
            refresh();
        } else if (v.getId() == R.id.focusnumBtn) {
            Intent intent = new Intent(this, ShowFollowersActivity.class);
            intent.putExtra(Util.UserID, userInfo.getUserId());
            startActivity(intent);
        } else if (v.getId() == R.id.fansnumBtn) {
            Intent intent = new Intent(this, ShowFansActivity.class);
            intent.putExtra(Util.UserID, userInfo.getUserId());
            startActivity(intent);
        } else if (v.getId() == R.id.topicnumBtn) {
            Intent intent = new Intent(this, ShowTopicsActivity.class);
            intent.putExtra(Util.UserID, userInfo.getUserId());
            intent.putExtra(Util.IsMyself, true);
            startActivity(intent);
        } else if (v.getId() == R.id.checkinNumBtn) {
            Intent intent = new Intent(this, ShowCheckinHistoryActivity.class);
            intent.putExtra(Util.User, userInfo);
            startActivity(intent);
        } else if (v.getId() == R.id.favoriteGroupBtn) {
            Intent intent = new Intent(this, ShowBuluosActivity.class);
            intent.putExtra(Util.UserID, userInfo.getUserId());
            startActivity(intent);
        } else if (v.getId() == R.id.noticenumBtn) {
            Intent intent = new Intent(this, ActivitysActivity.class);

            intent.putExtra(Util.UserID, userInfo.getUserId());
            intent.putExtra(Util.IsMyself, true);
            startActivity(intent);
        } else if (v.getId() == R.id.votenumBtn) {
            Intent intent = new Intent(this, ShowVoteListActivity.class);

            intent.putExtra(Util.UserID, userInfo.getUserId());
            intent.putExtra(Util.IsMyself, true);
            startActivity(intent);
        } else if (v.getId() == R.id.guessnumBtn) {
            Intent intent = new Intent(this, ShowGuessListActivity.class);

            intent.putExtra(Util.UserID, userInfo.getUserId());
            intent.putExtra(Util.IsMyself, true);
            startActivity(intent);
        } else if (v.getId() == R.id.edituserbtn) {
            Intent intent = new Intent(this, EditUserActivity.class);
            intent.putExtra(Util.User, userInfo);
            // Started for a result so that onActivityResult can reload the profile after a
            // successful edit.
            startActivityForResult(intent, EditUserActivity.EDITUSER_RESULT);
        } else if (v.getId() == R.id.more_settings) {
            Intent userintent = new Intent(this, SettingActivity.class);
            startActivityForResult(userintent, SettingActivity.SETTING_RESULT);
        } else if (v.getId() == R.id.more_feedback) {
            UMFeedbackService.openUmengFeedbackSDK(this);
        } else if (v.getId() == R.id.more_update) {
            // A new task is created on every tap, because an AsyncTask instance can be executed
            // only once.
            GetUpdateInfo info = new GetUpdateInfo();
            info.execute();
        } else if (v.getId() == R.id.more_about) {
            Intent about = new Intent(this, AboutActivity.class);
            startActivity(about);
        } else if (v.getId() == R.id.more_quit) {
            getExitDialog().show();
        } else if (v.getId() == R.id.usrheadimage) {
            String imageUrl = userInfo.getUserImage();
            Intent intent = new Intent(this, ShowUserHeaderImgAct.class);
            intent.putExtra("imageUrl", imageUrl);
            startActivity(intent);
        }else if(v.getId()==R.id.level_description){
        	Intent intent = new Intent(this,LevelDescriptionActivity.class);
        	startActivity(intent);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Keeps the last drawn user across a configuration change; onCreate reads it back through
        // getLastNonConfigurationInstance.
        return userInfo;
    }

    private void refresh() {
        // Always shows the progress dialog. The task fetches user 0 from the server, then redraws
        // the page on success or toasts the error.
        new GetUserInfoTask(true).execute();
    }

    /**
     * Stores user in userInfo and fills every profile view from it. The listeners for the stat
     * buttons, edit button and avatar are attached here rather than in onCreate, so those views do
     * nothing until a user has been drawn once.
     */
    private void updateUserInfo(UserInfo user) {
        userInfo = user;
        ImageView userImage = (ImageView) findViewById(R.id.usrheadimage);
        ImageView genderImage = (ImageView) findViewById(R.id.genderimage);
        TextView userName = (TextView) findViewById(R.id.usrname);
        TextView userCity = (TextView) findViewById(R.id.useremail);
        TextView userBio = (TextView) findViewById(R.id.userbio);
        TextView credit = (TextView)findViewById(R.id.credit);
        TextView rolename = (TextView)findViewById(R.id.rolename);
        TextView next_rolename = (TextView)findViewById(R.id.next_rolename);

        TextView fansnum = (TextView) findViewById(R.id.fansnum);
        findViewById(R.id.fansnumBtn).setOnClickListener(this);
        TextView followernum = (TextView) findViewById(R.id.focusnum);
        findViewById(R.id.focusnumBtn).setOnClickListener(this);
        TextView topicnum = (TextView) findViewById(R.id.topicnum);
        findViewById(R.id.topicnumBtn).setOnClickListener(this);
        TextView checkinnum = (TextView) findViewById(R.id.checkinNum);
        findViewById(R.id.checkinNumBtn).setOnClickListener(this);
        TextView noticenum = (TextView) findViewById(R.id.noticenum);
        findViewById(R.id.noticenumBtn).setOnClickListener(this);
        TextView groupnum = (TextView) findViewById(R.id.favoriteGroup);
        findViewById(R.id.favoriteGroupBtn).setOnClickListener(this);
        TextView votenum = (TextView) findViewById(R.id.votenum);
        findViewById(R.id.votenumBtn).setOnClickListener(this);
        TextView guessnum = (TextView) findViewById(R.id.guessnum);
        findViewById(R.id.guessnumBtn).setOnClickListener(this);

        edituserButton = (Button) findViewById(R.id.edituserbtn);
        edituserButton.setOnClickListener(this);

        String imageUrl = userInfo.getUserImage();
        /* 该方法会异步加载图片 */
        getThumbnailManager().loadImage(
                new ThumbnailManager.Request(Uri.parse(imageUrl), userImage));

        /* 性别 */
        if (userInfo.getSex().equalsIgnoreCase("m")) {
            // Sex codes "m" and "f" are compared ignoring case. Any other value, including an
            // empty string, shows the unknown icon.
            genderImage.setImageResource(R.drawable.male);
        } else if (userInfo.getSex().equalsIgnoreCase("f")) {
            genderImage.setImageResource(R.drawable.female);
        } else {
            genderImage.setImageResource(R.drawable.unknowsex);
        }
        /* 用户名 */
        userName.setText(userInfo.getUserName());
        /* 用户城市 */
        userCity.setText(getString(R.string.city) + ": "
                + userInfo.getCity());
        /* 用户签名 */
        userBio.setText(getString(R.string.intro) + ": "
                + userInfo.getDescription());
        /* 用户粉丝 */
        fansnum.setText(String.valueOf(userInfo.getFans_count()));
        /* 用户关注 */
        followernum.setText(String.valueOf(userInfo.getFollowers_count()));
        /* 用户话题数 */
        topicnum.setText(String.valueOf(userInfo.getFollowtagnum()));
        /* 用户签到数目 */
        checkinnum.setText(String.valueOf(userInfo.getCheckinnum()));
        noticenum.setText(String.valueOf(userInfo.getNoticenum()));
        // The favoriteGroup count view is filled from getReserveNum.
        groupnum.setText(String.valueOf(userInfo.getReserveNum()));
        votenum.setText(String.valueOf(userInfo.getVoteNum()));
        guessnum.setText(String.valueOf(userInfo.getGuessNum()));
        
        // The credit and level lines use fixed Chinese labels joined to the raw values, not string
        // resources.
        credit.setText("用户积分："+userInfo.getCredit());
        rolename.setText("用户等级："+userInfo.getRolename());
        next_rolename.setText("下一等级："+userInfo.getNext_rolename());
        userImage.setOnClickListener(this);
    }

    /**
     * The showDialog flag controls the progress dialog. error is written in doInBackground and
     * read in onPostExecute on the UI thread.
     */
    private class GetUserInfoTask extends AsyncTask<Void, Void, UserInfo> {
        boolean showDialog;
        Dialog dialog;
        BuloError error;

        public GetUserInfoTask(boolean showDialog) {
            this.showDialog = showDialog;
        }

        @Override
        public void onPreExecute() {
            if (showDialog) {
                dialog = DialogUtils.showProgressDialog(MoreActivity.this,
                        R.string.waiting, null);
            }
        }

        @Override
        protected UserInfo doInBackground(Void... params) {
            UserInfo user = null;
            try {
                /* 拿到个人的信息 */
                user = getBuloAPI().getUserInfo(0);
            } catch (BuloException e) {
                // On failure, user stays null and error is set. onPostExecute checks error first,
                // so that null never reaches updateUserInfo.
                error = e.getError();
            }
            return user;
        }

        @Override
        public void onPostExecute(UserInfo user) {
            if (showDialog) {
                DialogUtils.dismissProgressDialog(dialog);
            }
            if (error != null) {
                DialogUtils.toastBuloError(MoreActivity.this.getApplication(),
                        error);
            } else {
                /* 找到相关的信息*/
                updateUserInfo(user);
            }
        }
    }

    /**
     * Asks the server for the newest version and, if it is newer than the installed versionCode,
     * offers a download.
     */
    private class GetUpdateInfo extends AsyncTask<Void, Void, VersionInfo> {
        Dialog dialog;
        BuloError error;

        public GetUpdateInfo() {
        }

        AlertDialog.Builder updateDialog;

        @Override
        public void onPreExecute() {
            dialog = DialogUtils.showProgressDialog(MoreActivity.this,
                    R.string.versionupdate, null);
        }

        @Override
        protected VersionInfo doInBackground(Void... params) {
            VersionInfo version = null;
            // The server receives 1 as the type and the installed versionCode of the app's own
            // package. A NameNotFoundException leaves version null without setting error.
            try {
                // 服务器根据版本号以及type获取对应的VersionInfo
                version = getBuloAPI().getLatestVersion(
                        1,
                        getPackageManager()
                                .getPackageInfo(
                                        "com.welrozo", 0).versionCode);
            } catch (BuloException e) {
                error = e.getError();
            } catch (PackageManager.NameNotFoundException e) {
            }
            return version;
        }

        @Override
        public void onPostExecute(final VersionInfo version) {
            DialogUtils.dismissProgressDialog(dialog);
            if (error != null) {
                DialogUtils.toastBuloError(MoreActivity.this.getApplication(),
                        error);
            } else {
                // Example: a server version "12" parses to 12.0; against an installed versionCode
                // 11, 12.0 > 11, so the dialog appears. "11", or a null or "null" string (fversion
                // stays 0), gives the already-latest toast. Any exception in this block, including
                // an unparsable version string, is rethrown as a RuntimeException.
                float fversion = 0;
				try {
					if (version.getVersion() != null
							&& !version.getVersion().equalsIgnoreCase("null"))
						fversion = Float.valueOf(version.getVersion());
					if (fversion > getPackageManager().getPackageInfo(
							"com.welrozo", 0).versionCode) {
						updateDialog = new AlertDialog.Builder(
								MoreActivity.this);
						updateDialog
								.setMessage(getString(R.string.findupdate));
						updateDialog.setTitle(R.string.update);

						updateDialog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							// Cancel only closes the dialog; nothing is downloaded.
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
						/* 监听按键事件. */
						updateDialog.setPositiveButton(R.string.ok,
						/* 当点击确定按钮时下载更新 */
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The download starts only from the positive button and reuses the
								// VersionInfo captured as a final parameter.
								DownloadFile downloadFile = new DownloadFile();
								downloadFile.execute(version);
							}
						}).show();
					} else {
						DialogUtils.toastMessage(MoreActivity.this,
								R.string.alreadylatestversion);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
            }
        }
    }

    /**
     * Streams the package from VersionInfo.getPath to a fixed external-storage file while
     * reporting percent progress. It then checks the file's signer and, on success, launches the
     * installer.
     */
    private class DownloadFile extends
            AsyncTask<VersionInfo, Integer, Void> {
        private ProgressDialog mProgressDialog;
        private Exception error;

        @Override
        public void onPreExecute() {
            mProgressDialog = new ProgressDialog(MoreActivity.this);
            mProgressDialog.setMessage(getString(R.string.downloading));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(VersionInfo... version) {
            try {
                URL httpurl = new URL(version[0].getPath());
                if (DEBUG) {
                    Log.d(TAG, httpurl.toString());
                }
                // This connection is used only to read Content-Length, which is -1 when the server
                // does not send it. The bytes come from a second stream opened with openStream.
                URLConnection conexion = httpurl.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();

                InputStream input = new BufferedInputStream(httpurl
                        .openStream());
                OutputStream output = new FileOutputStream(
                        "/sdcard/.bulo/buluotv.apk");

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // 长度未知时不更新进度
                    if (lenghtOfFile > 0) {
                        // total is a long, so total * 100 cannot overflow on large files. Example:
                        // 524288 of 2097152 bytes gives 25.
                        publishProgress((int) ((total * 100) / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // The check runs only after the file is fully written and closed. A package for
                // another app, or one with different certificates, is deleted, and the
                // SecurityException falls into the catch below, so no installer is launched.
                if (!hasSameSigner("/sdcard/.bulo/buluotv.apk")) {
                    new File("/sdcard/.bulo/buluotv.apk").delete();
                    throw new SecurityException("package signature mismatch");
                }
            } catch (Exception e) {
                // Every failure, including I/O errors and the signature check, is stored rather
                // than thrown, so onPostExecute can choose between installing and a failure toast.
                error = e;
                e.printStackTrace();
            }
            return null;
        }

        public void onProgressUpdate(Integer... args) {
            mProgressDialog.setProgress(args[0]);
        }

        protected void onPostExecute(Void result) {
            if (error == null) {
                DialogUtils.dismissProgressDialog(mProgressDialog);

                // The install intent points at the same fixed path, and this screen finishes once
                // the installer is started.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(
                                "/sdcard/.bulo/buluotv.apk")),
                        "application/vnd.android.package-archive");
                startActivity(intent);
                finish();
            } else {
                DialogUtils.toastMessage(MoreActivity.this,
                        R.string.error_downloadfailed);
            }
        }
    }

    /**
     * Returns true only when the archive parses, declares the app's own package, carries at least
     * one signature, and its signature set equals the installed app's. Sets ignore order and
     * duplicates, so {A, B} matches {B, A}. A failed lookup of the installed package gives false.
     */
    private boolean hasSameSigner(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_SIGNATURES);
        if (archive == null || !"com.welrozo".equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo("com.welrozo",
                    PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Asks the VM for a garbage collection before normal teardown; the call is only a hint.
        System.gc();
        super.onDestroy();
    }

}
