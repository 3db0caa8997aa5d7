/*
 * Edits the profile of the UserInfo passed in the intent. It fills the form from that object and
 * lets the user pick a new picture from the camera or an image picker, which it crops, scales and
 * keeps for upload. Pressing save checks the nickname and the optional mobile number. If they
 * pass, a background task sends the profile fields and uploads the picture only if a new one was
 * chosen. It then returns RESULT_OK and closes; an error shows a toast and keeps the screen open.
 */
package com.welrozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welrozo.R;
import com.welrozo.bean.UserInfo;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.ImageUtil;
import com.welrozo.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditUserActivity extends BaseActivity implements View.OnClickListener {

	public static final int EDITUSER_RESULT = 20001;
	private RadioGroup genderGroup;
	private EditText userName, userCity, editUserMobile, userDescription,userOperator;
	private Button uploadImagebtn;
	private ImageView userImage;
	private TextView userAccount;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;
	private RadioButton unknowRadio;
	private UserInfo userInfo;
	private static final String TAG = "EditUserActivity";
	/**
	 * Set only after a new picture decodes without error, and cleared after it uploads, so a save
	 * sends the image only when it changed.
	 */
	private boolean isUpdateImage = false;
	/**
	 * Cropped picture waiting for upload; it is separate from the local bitmap in onCreate, which
	 * only shows the current picture.
	 */
	private Bitmap bitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edituser);
		uploadImagebtn = (Button) findViewById(R.id.uploadImage);
		uploadImagebtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String[] items = new String[] { "相机拍摄", "手机相册" };
				new AlertDialog.Builder(EditUserActivity.this).setTitle(R.string.selectheadimage).setItems(
						items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// Item 0 starts the camera with request code 1 and item 1 opens
								// the image picker with request code 0; onActivityResult tells the
								// two apart by these codes.
								switch (which) {
								case 0:
									// Starting the camera throws when no app handles the capture
									// intent; the catch shows a toast instead of crashing.
									try {
										Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										startActivityForResult(i, 1);
									} catch (Exception e) {

										Toast.makeText(EditUserActivity.this, "请确定您的设备具备拍照功能", Toast.LENGTH_LONG).show();
									}
									break;
								case 1:
									Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
									getImage.addCategory(Intent.CATEGORY_OPENABLE);
									getImage.setType("image/*");
									startActivityForResult(getImage, 0);
									break;
								}
							}
						}).show();
			}
		});

		// With no user in the intent, the form stays empty.
		userInfo = getIntent().getParcelableExtra(Util.User);
		setCustomRightHandler(R.string.save, this);
		userImage = (ImageView) findViewById(R.id.editUserImage);

		userAccount = (TextView) findViewById(R.id.editUserAccount);
		userName = (EditText) findViewById(R.id.editnickname);
		userCity = (EditText) findViewById(R.id.editUserCity);
		editUserMobile = (EditText) findViewById(R.id.editUserMobile);
		genderGroup = (RadioGroup) findViewById(R.id.genderRadiogroup);
		userDescription = (EditText) findViewById(R.id.editUserIntro);
		maleRadio = (RadioButton) findViewById(R.id.maleradio);
		femaleRadio = (RadioButton) findViewById(R.id.femaleradio);
		unknowRadio = (RadioButton) findViewById(R.id.unknowsexradio);

		if (userInfo != null) {
			// Only a non-null bitmap is set on the view here; a null result leaves it unchanged.
			Bitmap bitmap = getThumbnailManager().loadImage(
					new ThumbnailManager.Request(Uri.parse(userInfo.getUserImage()), userImage));
			if (bitmap != null) {
				userImage.setImageBitmap(bitmap);
			}
			userAccount.setText(userInfo.getUserName());
			userName.setText(userInfo.getUserName());
			userCity.setText(userInfo.getCity());
			// A phone number stored as the text "null", in any case, is treated as unset and the
			// field stays blank.
			if (!userInfo.getPhoneNum().equalsIgnoreCase("null")) {
				editUserMobile.setText(userInfo.getPhoneNum());
			}
			// "M" and "F" check their radios and any other value checks the unknown radio; saving
			// maps that radio back to "U".
			if (userInfo.getSex().equals("M")) {
				maleRadio.setChecked(true);
			} else if (userInfo.getSex().equals("F")) {
				femaleRadio.setChecked(true);
			} else {
				unknowRadio.setChecked(true);
			}
			userDescription.setText(userInfo.getDescription());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public boolean onContextItemSelected(MenuItem item) {
		// Gives the same two choices through a context menu, using the same item ids and request
		// codes as the dialog above.
		switch (item.getItemId()) {
		case 0:
			try {
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(i, 1);
			} catch (Exception e) {

				Toast.makeText(this, "请确定您的设备是否具备拍照功能", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			break;
		case 1:
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(getImage, 0);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result is handled whatever the result code; a cancelled capture usually
		// returns null data, so nothing changes. A thumbnail in the "data" extra is used first,
		// otherwise the file at the returned URI is decoded.
		if (requestCode == 1) {
			if (DEBUG) {
				Log.d("ChangeHeadImageActivity", "Default Keys dialer");
			}
			if (data != null) {
				if (data.getExtras() != null) {
					bitmap = (Bitmap) data.getExtras().get("data");
					bitmap = ImageUtil.cropAndScale(bitmap);
					userImage.setImageBitmap(bitmap);
					isUpdateImage = true;
				} else {
					try {
						Uri originalUri = data.getData();
						String path = originalUri.getPath();
						bitmap = ImageUtil.decodeFile(path);
						bitmap = ImageUtil.cropAndScale(bitmap);
						if (bitmap != null) {
							userImage.setImageBitmap(bitmap);
							isUpdateImage = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 0) {
				try {
					Uri originalUri = data.getData();
					String path = getRealPathFromURI(originalUri);
					bitmap = ImageUtil.decodeFile(path);
					bitmap = ImageUtil.cropAndScale(bitmap);
					if (bitmap != null) {
						userImage.setImageBitmap(bitmap);
						isUpdateImage = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the MediaStore DATA column for the URI and returns the first row's value; when the
	 * query gives no cursor, the URI's own path is returned. managedQuery ties the cursor's
	 * lifetime to this activity.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.uploadImage) {
			if (DEBUG) {
				Log.d(TAG, "uploadImage click");
			}
		} else if (v.getId() == R.id.customright) {

			// An empty nickname does nothing, with no message.
			if (!TextUtils.isEmpty(userName.getText().toString())) {
				// The mobile number is optional: empty passes, otherwise it must match
				// isValidMobile. Because && short-circuits, isValidMobile runs only after the
				// nickname passes.
				if (isValidNickname(userName.getText().toString())
						&& (TextUtils.isEmpty(editUserMobile.getText().toString()) || isValidMobile(editUserMobile
								.getText().toString()))) {
					new UpdateUserInfoTask().execute();
                   // Set as soon as the save starts, before its outcome is known.
                   Util.isNeedFresh_User=true;
				} else {
					// The validators' side-effect flags choose the message, and the nickname
					// message takes priority.
					if (!isusernameok) {
						DialogUtils.toastMessageCenter(EditUserActivity.this, "请检查您的昵称是否合法，昵称支持使用中文,数字,下划线");
					} else if (!istelok) {
						DialogUtils.toastMessageCenter(EditUserActivity.this, "请检查您的手机号码是否合法，号码支持1开头的11位数字");
					}
				}
			}
		}
	}

	/**
	 * Written by the two validators and read only in onClick's failure branch.
	 */
	private boolean isusernameok, istelok;

	public boolean isValidNickname(String text) {
		String regEx = "^[\u4E00-\u9FA5a-zA-Z0-9_]{1,10}$"; // 1 to 10 Chinese characters, letters, digits or underscores
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(text);
		isusernameok = m.matches();
		return isusernameok;
	}

	public boolean isValidMobile(String text) {
		// matches() must cover the whole string, so "12345678901" passes and "123456789012" or
		// "02345678901" fail.
		String regEx = "1\\d{10}"; // 11 digits starting with 1
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(text);
		istelok = m.matches();
		return istelok;
	}

	private class UpdateUserInfoTask extends AsyncTask<Void, Void, Void> {
		Dialog dialog;
		BuloError error;
		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(EditUserActivity.this, R.string.waiting, null);
		}

		@Override
		protected Void doInBackground(Void... args) {

			try {
				// The checked radio gives the code sent to the server: male "M", female "F",
				// anything else "U".
				String sex = new String();
				if (genderGroup.getCheckedRadioButtonId() == R.id.maleradio) {
					sex = "M";
				} else if (genderGroup.getCheckedRadioButtonId() == R.id.femaleradio) {
					sex = "F";
				} else {
					sex = "U";
				}

				// Profile fields go first; if this throws, the image upload in the same try is
				// skipped.
				getBuloAPI().updateUserInfo(userName.getText().toString(), sex,
						userDescription.getText().toString(), userCity.getText().toString(),
						null, editUserMobile.getText().toString());
				// Uploads only a newly chosen picture, and clears the flag afterwards so a repeat
				// save does not send it again.
				if (bitmap != null && isUpdateImage) {
					getBuloAPI().updateUserImage(bitmap);
					isUpdateImage = false;
				}

			} catch (BuloException e) {
				error = e.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void b) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				setResult(RESULT_OK);
				DialogUtils.toastMessage(getApplication(), R.string.savesuccess);
				// The screen closes only when the save worked, so a failed one keeps the edits.
				EditUserActivity.this.finish();
			}
		}
	}
}
