/*
 * Lets the user compose a check-in of at most 140 characters, optionally with a camera or gallery
 * picture, and post it for a program. onCreate copies the incoming program and group id into
 * Util's static check-in fields and wires up the counter, fast-input list, picture picker and
 * keyboard listener. The send button, or a list tap when the fast-input setting is on, starts a
 * CheckinTask. The task posts in the background through getBuloAPI(), then on the main thread
 * toasts the outcome, opens the group or program screen on success and finishes. Picked pictures
 * arrive in onActivityResult and are kept in the bitmap field that the task sends.
 */
package com.welrozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.welrozo.R;
import com.welrozo.bean.Program;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.ImageUtil;
import com.welrozo.util.Util;
import com.welrozo.widget.SoftKeyBoardAwareRelativeLayout;

public class AddCheckInActivity extends BaseActivity implements
		OnCheckedChangeListener, OnClickListener {
	private static final String TAG = "AddCheckInActivity";
	private static boolean DEBUG = true;
	private EditText inputEdit; // 文字信息
	/**
	 * Stays null until onActivityResult decodes a picked picture; whatever it holds when a
	 * CheckinTask runs is passed to checkinProgram with the text.
	 */
	private Bitmap bitmap = null; // 回复的图片
	private ImageView preview; // 预览图片
	private View uploadbutton; // 添加图片按钮
	private CheckBox shareWeiboCheckBox; // 分享至新浪微博
	private Button clearText; // 清空EditText text;
	/**
	 * Read from the PROGRAM extra; CheckinTask takes the program id, channel and group id from it.
	 */
	private Program program;
	private int groupId;
	/**
	 * Loaded from R.array.checkinarray; list positions index into it directly.
	 */
	private String[] fastinputs;
	private ListView fastinputlistview;
	private View fastinputToggle;
	/**
	 * Used to hide the keyboard when the fast-input list is opened.
	 */
	InputMethodManager softkeyManager;
	public static final int CHECKIN_RESULT = 20000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcheckin);
		softkeyManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		setCustomRightHandler(R.string.sendmsg, this);
		program = getIntent().getParcelableExtra(Util.PROGRAM);
		groupId = getIntent().getIntExtra(Util.BULUOID, 0);
		// Util's check-in fields are static and outlive this screen. When neither a program nor a
		// non-zero group id arrives, the values from the previous check-in remain, including
		// checkinFromProgram, which decides whether sending posts anything.
		if (program != null) {
			Util.checkinProgramId = program.getProgramId();
			Util.checkinGroupId = program.getGroupid();
			Util.checkinFromProgram = true;
		} else if (groupId != 0) {
			Util.checkinGroupId = groupId;
			Util.checkinFromProgram = false;
		}
		uploadbutton = findViewById(R.id.uploadbutton);
		fastinputToggle = findViewById(R.id.fastinputbutton);
		fastinputToggle.setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.inputEdit);
		shareWeiboCheckBox = (CheckBox) findViewById(R.id.isshareweibo);
		clearText = (Button) findViewById(R.id.cleartext);
		inputEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// The clear button doubles as a remaining-character counter: 150 typed characters
				// show -10, and 140 show 0.
				clearText.setText(String.valueOf(140
						- inputEdit.getText().toString().length()));
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		shareWeiboCheckBox.setOnCheckedChangeListener(this);
		clearText.setOnClickListener(this);
		fastinputs = getResources().getStringArray(R.array.checkinarray);
		fastinputlistview = (ListView) findViewById(R.id.fastinputlistview);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, fastinputs);
		fastinputlistview.setAdapter(adapter);
		fastinputlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < fastinputs.length) {
					// With the fast-input setting on, a tap posts the phrase at once as the whole
					// check-in text, ignoring what was typed, and only when checkinFromProgram is
					// true. Otherwise the phrase is inserted at the cursor so the user can edit it
					// before sending.
					if (getSettings().getBoolean(Util.OPT_FASTINPUT, false)) {
						CheckinTask task = new CheckinTask(fastinputs[position]);
						if (Util.checkinFromProgram) { // 从节目登游
							task.execute(CheckinType.PostInProgram);
						}
					} else {
						int index = inputEdit.getSelectionStart();
						inputEdit.getText()
								.insert(index, fastinputs[position]);
					}
				}
			}

		});

		preview = (ImageView) findViewById(R.id.picpreview);
		preview.setVisibility(View.VISIBLE);
		uploadbutton.setVisibility(View.VISIBLE);

		uploadbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Option order matters: index 0 launches the camera with request code 1 and index
				// 1 the image picker with request code 0, which onActivityResult tells apart.
				String[] picselect = new String[] { "相机拍摄", "手机相册" };
				new AlertDialog.Builder(AddCheckInActivity.this)
						.setTitle(R.string.uploadpic)
						.setItems(picselect,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog,
											final int which) {
										// The 'which' argument contains the
										// index position
										// of the selected item
										switch (which) {
										case 0: // 选择相机拍照
											Intent i = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											startActivityForResult(i, 1);
											break;
										case 1: // 选择从相册中获取图片
											Intent getImage = new Intent(
													Intent.ACTION_GET_CONTENT);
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

		inputEdit.requestFocus();
		SoftKeyBoardAwareRelativeLayout topview = (SoftKeyBoardAwareRelativeLayout) findViewById(R.id.softkeyboardawarelayout);
		// The list hides when the keyboard appears, and onClick hides the keyboard when the list
		// is opened, so only one of the two is on screen.
		topview.setListener(new SoftKeyBoardAwareRelativeLayout.Listener() {

			@Override
			public void onSoftKeyboardShown(boolean isShowing) {
				if (isShowing) {
					if (fastinputlistview.getVisibility() == View.VISIBLE) {
						fastinputlistview.setVisibility(View.GONE);
					}
				}
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 点击分享至新浪微博的回调函数
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the box saves the share preference even when no account is bound.
		// SettingActivity is opened so the user can bind one, and onResume unchecks the box if
		// binding still has not happened.
		if (isChecked) {
			if (!getSettings().getBoolean(Util.OPT_ISBINDWEIBO, false)) {
				Intent intent = new Intent(AddCheckInActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
			getSettings().edit()
					.putBoolean(Util.OPT_ISSHARETOWEIBO, true)
					.commit();
		} else {
			getSettings().edit()
					.putBoolean(Util.OPT_ISSHARETOWEIBO, false)
					.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The box shows checked only when both the bound and share preferences are true.
		// setChecked fires onCheckedChanged when the state changes, so unchecking here also writes
		// OPT_ISSHARETOWEIBO false.
		if (getSettings().getBoolean(Util.OPT_ISBINDWEIBO, false) && getSettings().getBoolean(Util.OPT_ISSHARETOWEIBO, false)) {
			shareWeiboCheckBox.setChecked(true);
		} else {
			shareWeiboCheckBox.setChecked(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the screen and still falls through to the default key handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs one post: a progress dialog first, the network call off the main thread, then result
	 * handling. A BuloException is captured into error instead of thrown so that onPostExecute can
	 * report it.
	 */
	private class CheckinTask extends AsyncTask<CheckinType, Void, Void> {
		private CheckinType type;
		private String info;
		private Dialog dialog;
		BuloError error;

		CheckinTask(String checkininfo) {
			this.info = checkininfo;
		}

		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(AddCheckInActivity.this,
					R.string.waiting, null);
		}

		@Override
		protected Void doInBackground(CheckinType... params) {
			try {
				this.type = params[0];
				if (CheckinType.PostInProgram == this.type) {
					// 与图片一起发送
					if (program.getChannel() != null) {
						getBuloAPI().checkinProgram(
								program.getProgramId(),
								program.getChannel().getChannelId(), info,
								bitmap);
					} else {
						// When the program has no channel, the last channel id saved in settings
						// is used, defaulting to 1 when none was saved.
						int channelid = getSettings().getInt(
								Util.OPT_LastChannelID, 1);
						if (DEBUG)
							Log.d(TAG," channelid is " + channelid);
						getBuloAPI().checkinProgram(program.getProgramId(),
								channelid, info, bitmap);
					}
				}

				getSettings().getBoolean(Util.OPT_ISSHARETOWEIBO, false);

			} catch (BuloException e) {
				error = e.getError();
			}

			return null;
		}

		private void shareToWeibo(){
			
		}
		
		public void onPostExecute(Void v) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				// BuloError.WEIBO_FAILURE gets the weibo failure message. Every other error gets
				// the generic error toast.
				if (error.errno == BuloError.WEIBO_FAILURE) {
					DialogUtils.toastMessage(AddCheckInActivity.this,
							R.string.error_weibo_failed);
				} else {
					DialogUtils.toastBuloError(AddCheckInActivity.this, error);
				}

			} else {
				// RESULT_OK tells the caller the check-in was posted; on error no result is set
				// here.
				setResult(RESULT_OK);
				DialogUtils.toastMessage(AddCheckInActivity.this,
						R.string.checkinsuccess);
				// A non-zero group id sends the user to that group's screen, with SINGLE_TOP
				// reusing an instance already on top. Group id 0 opens the program screen instead.
				if (program.getGroupid() != 0) {
					Intent intent = new Intent(AddCheckInActivity.this,
							BuluoActivity.class);
					intent.putExtra(Util.BULUOID, program.getGroupid());
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					Intent intent = new Intent(AddCheckInActivity.this,
							ProgramActivity.class);
					intent.putExtra(Util.PROGRAM, program);
					startActivity(intent);
				}
			}
			// Finishes after both outcomes, so the typed text is not kept after a failure.
			finish();
		}
	}

	enum CheckinType {
		PostInProgram;
	}

	@Override
	public void onClick(View v) {
		// Send rejects empty text and text over 140 characters with a toast. Exactly 140
		// characters is accepted, matching a counter of 0.
		if (v.getId() == R.id.customright) {
			if (!TextUtils.isEmpty(inputEdit.getText())) {
				if (inputEdit.getText().toString().length() > 140) {
					Toast.makeText(AddCheckInActivity.this,
							R.string.outoflength, Toast.LENGTH_SHORT).show();
				} else {
					CheckinTask task = new CheckinTask(inputEdit.getText()
							.toString());
					// A task is created for every valid text but only executed for program
					// check-ins.
					if (Util.checkinFromProgram) { // 从节目登游
						task.execute(CheckinType.PostInProgram);
					}
				}
			} else {
				Toast.makeText(AddCheckInActivity.this, R.string.cannotnull,
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.cleartext) {
			inputEdit.setText("");
		} else if (v.getId() == R.id.uploadbutton) {
			uploadbutton.showContextMenu();
		} else if (v.getId() == R.id.fastinputbutton) {
			// Opening the list hides the keyboard with HIDE_NOT_ALWAYS; closing it leaves the
			// keyboard alone.
			if (fastinputlistview.getVisibility() == View.GONE) {
				fastinputlistview.setVisibility(View.VISIBLE);
				softkeyManager.hideSoftInputFromWindow(
						inputEdit.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else if (fastinputlistview.getVisibility() == View.VISIBLE) {
				fastinputlistview.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Item ids mirror the picker dialog's indexes and request codes: 0 is the camera with
		// request 1, and 1 is the gallery with request 0.
		switch (item.getItemId()) {
		case 0: // 选择相机拍照
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(i, 1);
			break;
		case 1: // 选择从相册中获取图片
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(getImage, 0);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result (request 1) is handled whatever the result code; when data is null
		// nothing changes.
		if (requestCode == 1) {
			if (DEBUG)
				Log.d("ChangeHeadImageActivity", "Default Keys dialer" + data);
			if (data != null) {
				// A capture that returns its image inline puts a thumbnail bitmap under the "data"
				// extra; otherwise the returned URI's path is decoded from disk.
				if (data.getExtras() != null) // 直接捕获图片
				{

					bitmap = (Bitmap) data.getExtras().get("data");

					preview.setImageBitmap(bitmap);

				}
				else
					try {
						Uri originalUri = data.getData(); // 获得图片的Uri
						String path = originalUri.getPath();
						bitmap = ImageUtil.decodeFile(path);
						if (bitmap != null) {
							preview.setImageBitmap(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		} else if (resultCode == RESULT_OK) {
			// Gallery results (request 0) are only used when the picker returned RESULT_OK, and
			// the content URI is turned into a file path before decoding.
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 0:
				try {
					Uri originalUri = data.getData(); // 获得图片的Uri
					String path = getRealPathFromURI(originalUri);
					bitmap = ImageUtil.decodeFile(path);
					if (bitmap != null) {
						preview.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column of the first row;
	 * managedQuery ties the cursor to this activity's lifecycle. A null cursor falls back to the
	 * URI's own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
	}

}
