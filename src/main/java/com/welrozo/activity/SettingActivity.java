/*
 * Runs the settings screen from an XML preference resource and sends each click or change to a
 * branch chosen by preference key. Logging off clears the logon flag and stored tokens, finishes
 * every tracked activity and opens JustLookIndexActivity. Clearing the picture buffer deletes the
 * data path recursively on the UI thread. Clearing the program buffer runs CleanTask, which also
 * deletes the channel rows through the content provider, off the UI thread. The sensor setting
 * opens a dialog whose seek bar value is saved as "sensorindex".
 */
package com.welrozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.feedback.UMFeedbackService;
import com.welrozo.R;
import com.welrozo.app.BuloApplication;
import com.welrozo.provider.DataProvider;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.TokenStore;
import com.welrozo.util.Util;

import java.io.File;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener,Preference.OnPreferenceChangeListener {
	private static final String TAG = "SettingActivity";
	
	Preference clearpicbuffer;
	CheckBoxPreference fastinputcheckbox;
	Preference clearlogonbuffer;
	Preference clearprogrambuffer;
	Preference userfeedback;
	Preference setsensor;
	CheckBoxPreference bindsinaweibocheckbox;
	
	private SeekBar sensorSeekBar;
	
	public static final int SETTING_RESULT=20002;
	private SharedPreferences settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource must be loaded before findPreference, which otherwise finds nothing for
		// these keys.
		addPreferencesFromResource(R.xml.settingpreference);
		clearlogonbuffer=findPreference("clearlogonbuffer");
		clearlogonbuffer.setOnPreferenceClickListener(this);
		
		clearprogrambuffer = findPreference("clearprogrambuffer");
		clearprogrambuffer.setOnPreferenceClickListener(this);
		
		fastinputcheckbox=(CheckBoxPreference) findPreference("directinput");
		fastinputcheckbox.setOnPreferenceChangeListener(this);
		setsensor = findPreference("setsensor");
		setsensor.setOnPreferenceClickListener(this);
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference.getKey().equals("clearlogonbuffer")){
			((BuloApplication)getApplication()).getPreferences().edit().putBoolean(Util.OPT_IsLogon, false).commit();
			// The result is set before finish so the calling activity receives SETTING_RESULT.
			this.setResult(SETTING_RESULT);
			// Index 0 holds the token and index 1 the secret, and the store is cleared only when
			// both are present.
			String[] oauth_token_array = TokenStore.fetch(SettingActivity.this);
			String oauth_token = oauth_token_array[0];
			String oauth_token_secret = oauth_token_array[1];
			if (oauth_token != null && oauth_token_secret != null) {
				TokenStore.clear(SettingActivity.this);
				
			}
			finish();
			Util.isJustLookUser=true;
			startActivity(new Intent(SettingActivity.this,JustLookIndexActivity.class));
            // Every activity registered in Util.listofActivity is finished, then the list is
            // emptied so none of them stays referenced.
            for(int i=0;i<Util.listofActivity.size();i++){
            	Util.listofActivity.get(i).finish();
            }
            Util.listofActivity.clear();
            Util.programnames.clear();
		}else if(preference.getKey().equals("clearpicturebuffer")){
			boolean ret=DeleteFolder(((BuloApplication)getApplication()).getDataPath());
			if(ret){
				Toast.makeText(SettingActivity.this, R.string.deletesuccess,Toast.LENGTH_SHORT ).show();
			}else{
				Toast.makeText(SettingActivity.this, R.string.deletefailed,Toast.LENGTH_SHORT ).show();
			}
		} else if (preference.getKey().equals("clearprogrambuffer")) {
			new CleanTask().execute();
		}else if(preference.getKey().equals("userfeedback")){
			UMFeedbackService.openUmengFeedbackSDK(SettingActivity.this);
		} else if (preference.getKey().equals("setsensor")) {
			settings = getSharedPreferences("tvbuluo",MODE_PRIVATE);
			View sensorview = getLayoutInflater().inflate(R.layout.setsensor,null);
			sensorSeekBar = (SeekBar) sensorview.findViewById(R.id.seekbarforsensor);
			// Allows 14 steps, 0 to 13. An unset value starts the bar at 3.
			sensorSeekBar.setMax(13);
			sensorSeekBar.setProgress(settings.getInt("sensorindex", 3));
			sensorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The value is saved only when the finger lifts, not on every step of a drag.
					settings.edit().putInt("sensorindex", seekBar.getProgress()).commit();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
				}
			});
			new AlertDialog.Builder(this).setView(sensorview).show();
		}
		// Returning false means the click is not reported as handled.
		return false;
	}
	
	/**
	 * Deletes depth first, and "/a/b" becomes "/a/b/" before the check. It returns false for a
	 * missing path or a plain file, and stops at the first child that fails. The directory itself
	 * is removed only after all of its children are gone.
	 */
	public boolean deleteDirectory(String sPath) {  
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符  
        if (!sPath.endsWith(File.separator)) {  
            sPath = sPath + File.separator;  
        }  
        File dirFile = new File(sPath);  
        //如果dir对应的文件不存在，或者不是一个目录，则退出  
        if (!dirFile.exists() || !dirFile.isDirectory()) {  
            return false;  
        }  
        boolean flag = true;  
        //删除文件夹下的所有文件(包括子目录)  
        File[] files = dirFile.listFiles();  
        // listFiles returns null when the directory cannot be read.
        for (int i = 0; i < files.length; i++) {  
            //删除子文件  
            if (files[i].isFile()) {  
                flag = deleteFile(files[i].getAbsolutePath());  
                if (!flag)  
                    break;  
            } //删除子目录  
            else {  
                flag = deleteDirectory(files[i].getAbsolutePath());  
                if (!flag)  
                    break;  
            }  
        }  
        if (!flag)  
            return false;  
        //删除当前目录  
        if (dirFile.delete()) {  
            return true;  
        } else {  
            return false;  
        }  
    }  
	
	@Override
	public boolean deleteFile(String sPath) {  
        boolean flag = false;  
        File file = new File(sPath);  
        //路径为文件且不为空则进行删除  
        if (file.isFile() && file.exists()) {  
            file.delete();  
            flag = true;  
        }  
        return flag;  
    }  
	
	/**
	 * Picks file or directory deletion by what the path points to, and returns false when nothing
	 * exists there.
	 */
	public boolean DeleteFolder(String sPath) {  
        boolean flag = false;  
        File file = new File(sPath);  
        // 判断目录或文件是否存在    
        if (!file.exists()) {  //不存在返回 false    
            return flag;  
        } else {  
            // 判断是否为文件    
            if (file.isFile()) {  //为文件时调用删除文件方法    
                return deleteFile(sPath);  
            } else {  //为目录时调用删除目录方法    
                return deleteDirectory(sPath);  
            }  
        }  
    } 

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// For the checkbox, newValue is a Boolean holding the state it is about to take.
		if(preference.getKey().equals("directinput")){
			((BuloApplication)getApplication()).getPreferences().edit().putBoolean(Util.OPT_FASTINPUT, (Boolean)newValue).commit();;
		}
		if(preference.getKey().equals("isbindweibo")){
			if(newValue.equals(true)){
				((BuloApplication)getApplication()).getPreferences().getBoolean(Util.OPT_ISBINDWEIBO, false);
			}else{
				((BuloApplication)getApplication()).getPreferences().edit().putBoolean(Util.OPT_ISBINDWEIBO, false).commit();
			}
		}
		// Returning true lets the preference keep the new value.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private class CleanTask extends AsyncTask<Void, Void, Boolean> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(SettingActivity.this,
					R.string.waiting, null);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Null selection arguments delete every row under the channel URI before the data
			// folder is removed.
			getContentResolver().delete(DataProvider.CHANNEL_URI, null, null);
			return DeleteFolder(((BuloApplication) getApplication()).getDataPath());
		}

		@Override
		protected void onPostExecute(Boolean ret) {
			DialogUtils.dismissProgressDialog(dialog);
			// ret is never null because DeleteFolder returns a primitive boolean.
			if (ret) {
				Toast.makeText(SettingActivity.this, R.string.deletesuccess,Toast.LENGTH_SHORT )
						.show();
			} else {
				Toast.makeText(SettingActivity.this, R.string.deletefailed,Toast.LENGTH_SHORT  ).show();
			}
		}

	}
}
