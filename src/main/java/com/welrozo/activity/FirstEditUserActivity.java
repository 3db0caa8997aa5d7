/*
 * Lets the user complete their profile. On creation it fetches the current user in the background,
 * fills the form from it, then shows a prompt urging a real head image. A new image comes from the
 * camera (request code 1) or a gallery pick (request code 0). onActivityResult crops and scales it
 * into the shared bitmap field and sets isUpdateImage. Saving runs UpdateUserInfoTask, which sends
 * the text fields and gender and uploads the image only when a new one was chosen. Afterwards,
 * whether or not the save succeeded, it opens IndexActivity and finishes.
 */
package com.welrozo.activity;

import android.app.Activity;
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

public class FirstEditUserActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "EditUserActivity";

	public final static int EDITUSER_RESULT = 20001;

	private ImageView userImage;
	private TextView userAccount;
	private EditText userName;
	private EditText userCity;
	private EditText userOperator;
	private EditText editUserMobile;
	private RadioGroup genderGroup;
	private EditText userDescription;

	private RadioButton maleRadio;
	private RadioButton femaleRadio;
	
	private UserInfo userInfo;

	private Button uploadImagebtn;
	/**
	 * Set to true only when a newly picked image is shown, and cleared after a successful upload,
	 * so a later save does not send the same image again.
	 */
	private boolean isUpdateImage = false;

	/**
	 * Cropped and scaled image read by UpdateUserInfoTask on its background thread; null means
	 * there is nothing to upload.
	 */
	private Bitmap bitmap = null;
	private Bitmap previewBitmap = null;
	private String postBitmapUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.edituser);

		uploadImagebtn = (Button) findViewById(R.id.uploadImage);
		uploadImagebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 添加菜单项
				String[] items = new String[] { "相机拍摄", "手机相册" };
				// The item index becomes which: 0 launches the camera with request code 1 and 1
				// launches the picker with request code 0; onActivityResult tells the two apart by
				// these codes.
				new AlertDialog.Builder(FirstEditUserActivity.this).setTitle(R.string.selectheadimage)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// startActivityForResult throws when no activity can take a
									// capture intent; the catch turns that into a long toast
									// asking the user to check that the device can take photos.
									try {
										Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										startActivityForResult(i, 1);
									} catch (Exception e) {
										Toast.makeText(FirstEditUserActivity.this, "请确定您的设备是否具备拍照功能", Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
									break;
								case 1:
									// Asks for any openable image; the resulting content URI is
									// resolved to a file path in onActivityResult.
									Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
									getImage.addCategory(Intent.CATEGORY_OPENABLE);
									getImage.setType("image/*");
									startActivityForResult(getImage, 0);
									break;
								default:
									break;
								}
							}
						}).show();
			}
		});

		// Registers this activity as the handler for the right-hand title action labelled save;
		// onClick treats the customright id as that save action.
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

		// The form stays empty until this task returns and calls setupView.
		new GetUserInfoTask().execute();
	}

	/**
	 * A null user leaves the form untouched. The account label and the nickname field both get the
	 * user name, and the mobile field is not filled.
	 */
	public void setupView(UserInfo user) {
		if (user != null) {
			// The request also carries the ImageView; a bitmap returned right away is set
			// directly.
			Bitmap bitmap = getThumbnailManager().loadImage(
					new ThumbnailManager.Request(Uri.parse(user.getUserImage()), userImage));
			if (bitmap != null) {
				userImage.setImageBitmap(bitmap);
			}
			userAccount.setText(user.getUserName());
			userName.setText(user.getUserName());

			userCity.setText(user.getCity());
			// Only the exact value "M" selects male; any other value selects female.
			if (user.getSex().equals("M")) {
				maleRadio.setChecked(true);
			} else {
				femaleRadio.setChecked(true);
			}
			userDescription.setText(user.getDescription());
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids use the same mapping as the picker dialog: 0 is the camera (request 1) and 1 is
		// the gallery (request 0).
		switch (item.getItemId()) {
		case 0:
			try {
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(i, 1);
			} catch (Exception e) {
				Toast.makeText(FirstEditUserActivity.this, "请确定您的设备是否具备拍照功能", Toast.LENGTH_LONG).show();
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

	// Request code 1 comes from the camera, request code 0 from the gallery picker
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked here; the branch acts only when data comes back.
		if (requestCode == 1) {
			if (data != null) {
				// A capture intent without an output target returns a small bitmap in the "data"
				// extra.
				if (data.getExtras() != null) {
					bitmap = (Bitmap) data.getExtras().get("data");
					bitmap = ImageUtil.cropAndScale(bitmap);
					userImage.setImageBitmap(bitmap);
					isUpdateImage = true;
				} else {
					// Without extras, the returned URI's raw path is decoded directly as a file
					// path, unlike the gallery branch, which resolves it through MediaStore.
					try {
						Uri originalUri = data.getData(); // 获得图片的uri
						String path = originalUri.getPath();
						postBitmapUrl = path;

						Bitmap bm = ImageUtil.decodeFile(path);
						bitmap = ImageUtil.cropAndScale(bm);
						// The field is overwritten even when it ends up null, which leaves an
						// earlier image unsent; the preview and the flag change only for a
						// non-null result.
						if (bitmap != null) {
							userImage.setImageBitmap(bitmap);
							isUpdateImage = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Gallery results count only when RESULT_OK; a cancelled pick changes nothing.
			if (resultCode == Activity.RESULT_OK) { // 此处的RESULT_OK是系统自定义得一个常量
				super.onActivityResult(requestCode, resultCode, data);
				if (requestCode == 0) {
					try {
						Uri originalUri = data.getData(); // 获得图片的uri
						String path = getRealPathFromURI(originalUri);
						postBitmapUrl = path;
						Bitmap bm = ImageUtil.decodeFile(path);
						bitmap = ImageUtil.cropAndScale(bm);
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
	}

	/**
	 * Reads the MediaStore DATA column for the URI and falls back to the URI's own path when the
	 * query returns no cursor. An empty cursor or a missing column throws, which the caller's
	 * catch absorbs.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null)
			return contentUri.getPath();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.uploadImage) {
			uploadImagebtn.showContextMenu();
		} else if (v.getId() == R.id.customright) {
			// An empty nickname makes the save do nothing.
			if (!TextUtils.isEmpty(userName.getText())) {
				new UpdateUserInfoTask().execute();
				// Set as soon as the task starts, before its outcome is known.
				Util.isNeedFresh_User = true;
			}
		}
	}

	private class UpdateUserInfoTask extends AsyncTask<Void, Void, Void> {
		Dialog dialog;
		BuloError error;

		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(FirstEditUserActivity.this, R.string.waiting, null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Male maps to "M"; female or no selection maps to "F".
				String sex = new String();
				if (genderGroup.getCheckedRadioButtonId() == R.id.maleradio) {
					sex = "M";
				} else {
					sex = "F";
				}
				// Field text is read on the background thread; the fifth argument is always null.
				getBuloAPI().updateUserInfo(userName.getText().toString(), sex, userDescription.getText().toString(),
						userCity.getText().toString(), null, editUserMobile.getText().toString());

				// If the info update throws, control jumps to the catch and the image upload is
				// skipped.
				if (bitmap != null && isUpdateImage) {
					getBuloAPI().updateUserImage(bitmap);
					isUpdateImage = false;
				}

			} catch (BuloException e) {
				error = e.getError();
			}

			return null;
		}

		/**
		 * The result is set only on success, but IndexActivity is opened with showFirst and this
		 * activity finishes in both cases.
		 */
		public void onPostExecute(Void v) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				setResult(RESULT_OK);
				DialogUtils.toastMessage(getApplication(), R.string.savesuccess);
			}
			Intent intent = new Intent(FirstEditUserActivity.this, IndexActivity.class);
			intent.putExtra("showFirst", true);
			startActivity(intent);
			finish();
		}
	}

	private class GetUserInfoTask extends AsyncTask<Void, Void, UserInfo> {
		Dialog dialog;
		BuloError error;

		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(FirstEditUserActivity.this, R.string.waiting, null);
		}

		@Override
		protected UserInfo doInBackground(Void... params) {
			UserInfo user = null;
			try {
				// Requests user info with id 0.
				user = getBuloAPI().getUserInfo(0);
			} catch (BuloException e) {
				error = e.getError();
			}
			return user;
		}

		public void onPostExecute(UserInfo user) {
			DialogUtils.dismissProgressDialog(dialog);
			// On failure it opens IndexActivity but does not finish this activity.
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
				Intent intent = new Intent(FirstEditUserActivity.this, IndexActivity.class);
				startActivity(intent);
			} else {
				userInfo = user;
				setupView(user);
				showEditTextDialog();
			}
		}
	}

	/**
	 * Shows a two-line message, joined by a newline, whose single button only dismisses the
	 * dialog.
	 */
	private void showEditTextDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String text = "上传真人头像，被关注度马上提升50%";
		text += "\n";
		text += "没有头像，你只能默默的…默默的…被朋友们忽略…";
		builder.setMessage(text);
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
