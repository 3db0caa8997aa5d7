/*
 * Lets the user compose and send a short notice, with an optional picture, to a group, a topic,
 * their own feed, or as a reply to a notice or a vote. onCreate reads the integer post type and
 * ids from the launching intent and sets which buttons show for that mode. Pictures come from the
 * camera (request 1), the gallery (request 0), a screenshot flow, or a hand-off to DuoTuActivity.
 * They are kept either as a Bitmap or as a file path with a decoded preview. PostMessageTask picks
 * the addNotice overload from the mode and which picture field is set, then always finishes the
 * activity. The @ button fetches the group's user names once and reuses one list dialog.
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
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrozo.R;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.Notice;
import com.welrozo.bean.Topic;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.ImageUtil;
import com.welrozo.util.StringUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.ScreenGetDemo;
import com.welrozo.widget.SoftKeyBoardAwareRelativeLayout;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostMessageActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "PostMessageActivity";

	private CheckBox checkBox;
	private ImageView preview;
	private EditText postEdit;
	private Button clearText;
	private View fastinputToggle;

	private View uploadbutton;
	private View atbutton;
	private View postandtransmit;
	private View controlpanel;
	private ListView fastinputlistview;

	/**
	 * bitmap is sent as image data; previewBitmap only signals that the picture should be sent by
	 * postBitmapPath (or picSign/URL), so the two fields select different addNotice overloads.
	 */
	private Bitmap bitmap = null;
	private Bitmap previewBitmap = null;
	private String postBitmapPath = null;

	/**
	 * type starts as the intent's post type but may be rewritten in the PostPic branch of
	 * onCreate; tagid, voteid and reply_to are kept as strings and parsed with Integer.valueOf
	 * only when posting.
	 */
	private int groupid, type;
	private String tagid, voteid, reply_to;
	private ResultHolder mResultHolder;
	/**
	 * Canned phrases for the quick-input list; post modes use R.array.postarray and reply/vote
	 * modes use R.array.replyarray.
	 */
	private String[] fastinputs;

	// 明星截屏功能的imageUrl
	private String screenImagePath;
	// 看的什么频道
	private int screenChannelID = -1;
	// 截屏是否已经OK
	private boolean screenGetOK = false;

	/**
	 * When set and the post goes to a topic with a path-based picture, the notice is sent with
	 * this sign instead of uploading the file.
	 */
	private String picSign = null;

	private ListView atUserListView;

	InputMethodManager softkeyManager;

	/**
	 * Each row maps the key "user" to one name, the shape SimpleAdapter needs in showAtListDialog;
	 * rows are only appended, never cleared.
	 */
	private ArrayList<HashMap<String, String>> atUserList = new ArrayList<HashMap<String, String>>();
	/**
	 * Set after the first fetch finishes, even if it failed, so later @ taps skip the network and
	 * only try showAtListDialog.
	 */
	private boolean hasGetAtUser = false;

	/**
	 * Built on first use and reused; later calls just show it again.
	 */
	AlertDialog atDialog = null;

	public final static int POSTMSG_RESULT = 20001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postmessage);

		// Target file for a screenshot; onActivityResult loads it when a request-1 result comes
		// back without an intent after a successful screenshot.
		screenImagePath = new File(getDataPath(), "screen.jpg").getPath();

		softkeyManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		SoftKeyBoardAwareRelativeLayout topView = (SoftKeyBoardAwareRelativeLayout) findViewById(R.id.softkeyboardawarelayout);
		// Hides the quick-input list when the keyboard appears so the two don't compete for the
		// same space.
		topView.setListener(new SoftKeyBoardAwareRelativeLayout.Listener() {
			public void onSoftKeyboardShown(boolean isShowing) {
				if (isShowing && fastinputlistview.getVisibility() == View.VISIBLE)
					fastinputlistview.setVisibility(View.GONE);
			}
		});

		postandtransmit = findViewById(R.id.postandtransmit);
		checkBox = (CheckBox) findViewById(R.id.ispostandtransmit);
		atUserListView = (ListView) findViewById(R.id.atuserlist);

		controlpanel = findViewById(R.id.controlpanel);
		postEdit = (EditText) findViewById(R.id.inputEdit);
		// Returning false lets the touch still reach the EditText, so the cursor and keyboard
		// behave normally after the list is hidden.
		postEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				fastinputlistview.setVisibility(View.GONE);
				return false;
			}
		});

		uploadbutton = findViewById(R.id.uploadbutton);
		atbutton = findViewById(R.id.atbutton);
		atbutton.setOnClickListener(PostMessageActivity.this);

		fastinputToggle = findViewById(R.id.fastinputbutton);
		fastinputToggle.setOnClickListener(PostMessageActivity.this);

		type = getIntent().getIntExtra(Util.POSTTYPE, 0);
		screenChannelID = getIntent().getIntExtra(Util.SCREEN_CHANNELID, -1);
		picSign = getIntent().getStringExtra(Util.IMAGESIGN);

		uploadbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果是看明星，并且在正在看的话，就可以显示截图这个菜单项了
				String[] items = null;
				// The third, screenshot item is offered only with a channel id of 0 or more and
				// both intent flags true; its position 2 is what the switch below checks.
				if (screenChannelID > -1
						&& getIntent().getBooleanExtra("isScreenshot", false)
						&& getIntent().getBooleanExtra("isplayingnow", false)) {
					items = new String[] { "相机拍摄", "手机相册", "闪拍截图" };
				} else {
					items = new String[] { "相机拍摄", "手机相册" };
				}

				new android.app.AlertDialog.Builder(PostMessageActivity.this)
						.setTitle(R.string.uploadpic)
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The keyboard is hidden before any picker opens so it isn't left
								// over the preview on return.
								softkeyManager.hideSoftInputFromWindow(postEdit
										.getApplicationWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
								switch (which) {
								// Request code 1 routes the camera result to the first branch of
								// onActivityResult; if no camera activity can be started, the
								// exception becomes a toast.
								case 0:
									try {
										Intent i = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										startActivityForResult(i, 1);
									} catch (Exception e) {
										Toast.makeText(
												PostMessageActivity.this,
												"请确定您的设备是否支持拍照功能",
												Toast.LENGTH_LONG).show();
									}
									break;
								case 1:
									// Request code 0 routes to the gallery branch, which runs only
									// on RESULT_OK.
									Intent getImage = new Intent(
											Intent.ACTION_GET_CONTENT);
									getImage.addCategory(Intent.CATEGORY_OPENABLE);
									getImage.setType("image/*");
									startActivityForResult(getImage, 0);
									break;
								case 2:
									// This closes the current screen and moves on to the
									// multi-picture screen.
									new gotoDuotuTask().execute();
									break;
								default:
									break;
								}
							}
						}).show();
			}
		});
		preview = (ImageView) findViewById(R.id.picpreview);
		// Restores a picture kept across a configuration change; only the Bitmap survives, not a
		// path-based preview.
		mResultHolder = (ResultHolder) getLastNonConfigurationInstance();
		if (mResultHolder != null && mResultHolder.mBitmap != null) {
			bitmap = mResultHolder.mBitmap;
			preview.setImageBitmap(bitmap);
		}
		clearText = (Button) findViewById(R.id.cleartext);
		clearText.setOnClickListener(PostMessageActivity.this);

		// 从小布队列过来
		if (type == PostMsgType.PostInGroup.getType()) {
			groupid = getIntent().getIntExtra(Util.BULUOID, 0);
			fastinputs = getResources().getStringArray(R.array.postarray);
			preview.setVisibility(View.VISIBLE);
			uploadbutton.setVisibility(View.VISIBLE);
			atbutton.setVisibility(View.VISIBLE);
			postandtransmit.setVisibility(View.GONE);
		} else
		// 从话题过来
		if (type == PostMsgType.PostInTopic.getType()) {
			// Topic mode reads both the topic id and its group from the Topic parcelable, so no
			// separate group extra is needed.
			Topic topic = getIntent().getParcelableExtra(Util.TOPIC);
			tagid = String.valueOf(topic.getId());
			groupid = topic.getGroupid();
			fastinputs = getResources().getStringArray(R.array.postarray);
			preview.setVisibility(View.VISIBLE);
			uploadbutton.setVisibility(View.VISIBLE);
			postandtransmit.setVisibility(View.GONE);
			atbutton.setVisibility(View.VISIBLE);
		} else
		// 从回复过来
		if (type == PostMsgType.PostInReply.getType()) {

			Notice notice = getIntent().getParcelableExtra(Util.Notice);
			reply_to = String.valueOf(notice.getNoticeid());
			tagid = String.valueOf(notice.getTopicid());
			voteid = String.valueOf(notice.getActivityId());
			groupid = notice.getGroupid();
			fastinputs = getResources().getStringArray(R.array.replyarray);
			// When replying to a notice that has an origin, the text is prefilled and the counter
			// uses the raw length, e.g. a 30-character prefill shows 110; the weighted count only
			// takes over on the next edit.
			if (notice.getOriginNotice() != null) {
				postEdit.append("// @" + notice.getUserinfo().getUserName()
						+ " : " + notice.getComments());
				clearText.setText(String.valueOf(140
						- postEdit.getText().toString().length()));
			}
			// INVISIBLE rather than GONE keeps the button's space in the layout, so the row
			// doesn't shift between modes.
			uploadbutton.setVisibility(View.INVISIBLE);
			if (groupid > 0) {
				atbutton.setVisibility(View.VISIBLE);
			}
			postandtransmit.setVisibility(View.VISIBLE);
		} else
		// 投票的回复或者转投票
		if (type == PostMsgType.PostInVote.getType()) {
			Notice notice = getIntent().getParcelableExtra(Util.Notice);
			if (notice != null) {
				reply_to = String.valueOf(notice.getNoticeid());
				tagid = String.valueOf(notice.getTopicid());
				voteid = String.valueOf(notice.getActivityId());
			} else {
				// With no Notice, voteid comes from a plain extra and becomes "-1" when absent.
				voteid = String.valueOf(getIntent().getIntExtra("voteid", -1));
			}
			groupid = getIntent().getIntExtra(Util.BULUOID, -1);
			fastinputs = getResources().getStringArray(R.array.replyarray);
			uploadbutton.setVisibility(View.INVISIBLE);
			if (groupid > 0) {
				atbutton.setVisibility(View.VISIBLE);
			}
			postandtransmit.setVisibility(View.VISIBLE);
		} else
		// 从个人发通告过来
		if (type == PostMsgType.PostMySelf.getType()) {
			fastinputs = getResources().getStringArray(R.array.postarray);
			preview.setVisibility(View.VISIBLE);
			uploadbutton.setVisibility(View.VISIBLE);
			postandtransmit.setVisibility(View.GONE);
		}
		//从多图过来
		else if(type == PostMsgType.PostPic.getType()){

			fastinputs = getResources().getStringArray(R.array.postarray);
			preview.setVisibility(View.VISIBLE);
			groupid = getIntent().getIntExtra(Util.BULUOID, 0);
			if(groupid > 0){
				type = PostMsgType.PostInGroup.getType();
				atbutton.setVisibility(View.VISIBLE);
			}
			
			int tag_id = getIntent().getIntExtra(Util.TOPICID, 0);
			if(tag_id > 0){
				tagid = String.valueOf(tag_id);
				type = PostMsgType.PostInTopic.getType();
				atbutton.setVisibility(View.VISIBLE);
			}
			
			String path = getIntent().getStringExtra(Util.IMAGELOCAL);
			// A given local path is shown at once and the upload button is hidden, so this screen
			// can't replace that picture.
			if(!TextUtils.isEmpty(path)){
				postBitmapPath = path;
				previewBitmap = ImageUtil.decodeFile(path);
				if (previewBitmap != null) {
					preview.setImageBitmap(previewBitmap);
				}
				uploadbutton.setVisibility(View.INVISIBLE);
			}else{
				uploadbutton.setVisibility(View.VISIBLE);
			}
			
			postandtransmit.setVisibility(View.GONE);
		}

		postEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Counts Chinese characters as one unit and all others as half, rounded down; e.g.
				// "ab你" gives 140 - 1 - 2/2 = 138 and "abc" gives 140 - 0 - 3/2 = 139.
				int chineseLen = 0;
				int notChinestLen = 0;
				String postEditstr = postEdit.getText().toString();
				char[] postChars = postEditstr.toCharArray();
				for (int i = 0; i < postChars.length; i++) {
					if (StringUtils.isChinese(postChars[i])) {
						chineseLen++;
					} else {
						notChinestLen++;
					}
				}
				clearText.setText(String.valueOf(140 - chineseLen
						- notChinestLen / 2));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		// The send action is handled in onClick's R.id.customright branch.
		setCustomRightHandler(R.string.sendmsg, this);
		fastinputlistview = (ListView) findViewById(R.id.fastinputlistview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, fastinputs);
		fastinputlistview.setAdapter(adapter);
		fastinputlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position < fastinputs.length) {
							// With the fast-input option on, tapping a phrase sends that phrase
							// alone as the whole post, ignoring any typed text; otherwise it is
							// inserted at the cursor.
							if (getSettings().getBoolean(Util.OPT_FASTINPUT, false)) {
								new PostMessageTask(fastinputs[position])
									.execute(PostMsgType.valueOf(type));
							} else {
								// 如果"快捷键+文本"设置为false，把快捷键文本插入到文本字符串中
								int index = postEdit.getSelectionStart();
								postEdit.getText().insert(index, fastinputs[position]);
							}
						}
					}
				});

		postEdit.requestFocus();
		postEdit.setSelection(0);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Stores only the captured Bitmap; previewBitmap and postBitmapPath are rebuilt from the
		// intent in onCreate or not at all.
		if (mResultHolder == null) {
			mResultHolder = new ResultHolder();
		}
		mResultHolder.mBitmap = bitmap;
		if (bitmap != null) {
			preview.setVisibility(View.VISIBLE);
			preview.setImageBitmap(bitmap);
		}
		return mResultHolder;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Starts the multi-picture screen with the current channel and group after a 500 ms pause,
	 * then finishes this activity so it doesn't stay under the new screen.
	 */
	public class gotoDuotuTask extends AsyncTask<Void, Void, Void> {


		@Override
		protected Void doInBackground(Void... params) {
			Intent intent = new Intent(PostMessageActivity.this,
					DuoTuActivity.class);
			intent.putExtra(Util.SCREEN_CHANNELID, screenChannelID);
			intent.putExtra(Util.BULUOID, groupid);
			SystemClock.sleep(500);
			startActivity(intent);
			finish();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Holder passed through onRetainNonConfigurationInstance so the Bitmap outlives the recreated
	 * activity.
	 */
	private class ResultHolder {
		Bitmap mBitmap;
	}

	@Override
	public
	boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity, then the event still goes on to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.customright) {
			// The length check uses raw characters, not the weighted count shown on the counter,
			// so 141 Latin letters are refused even though the counter shows 70.
			if (!TextUtils.isEmpty(postEdit.getText())) {
				if (DEBUG)
					Log.d(TAG, "length ="
							+ postEdit.getText().toString().length());
				if (postEdit.getText().toString().length() > 140) {

					Toast.makeText(
							PostMessageActivity.this,
							getResources().getString(R.string.outoflength),
							Toast.LENGTH_SHORT).show();
				} else {
					new PostMessageTask(postEdit.getText().toString())
							.execute(PostMsgType.valueOf(type));
				}
			} else {
				// 从回复那过来的，不管输入没输入什么都可以发送（支持转发）
				switch (PostMsgType.valueOf(type)) {
				case PostInGroup:
					new PostMessageTask(getResources().getString(R.string.shareimg))
					.execute(PostMsgType.valueOf(type));
					break;
				case PostInTopic:
					new PostMessageTask(getResources().getString(R.string.shareimg))
					.execute(PostMsgType.valueOf(type));
					break;
				case PostInVote:
					new PostMessageTask(getResources().getString(R.string.shareimg))
					.execute(PostMsgType.valueOf(type));
					break;
				default:
					Toast.makeText(PostMessageActivity.this,
							R.string.cannotnull, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		} else if (v.getId() == R.id.cleartext) {
			postEdit.setText("");
		} else if (v.getId() == R.id.fastinputbutton) {
			// Toggles the quick-input list, and hides the keyboard when the list opens so it has
			// room.
			if (fastinputlistview.getVisibility() == View.GONE) {
				fastinputlistview.setVisibility(View.VISIBLE);
				softkeyManager.hideSoftInputFromWindow(postEdit
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (DEBUG)
					Log.d(TAG, "keyboard gone, list up");
			} else if (fastinputlistview.getVisibility() == View.VISIBLE) {
				fastinputlistview.setVisibility(View.GONE);
				if (DEBUG)
					Log.d(TAG, "keyboard --, list gone");
			}
		}
		else if(v.getId() == R.id.atbutton){
			// The @ button works only with a group; the first tap fetches users and the dialog
			// opens when the fetch returns.
			if(groupid > 0){
				if(hasGetAtUser){
					showAtListDialog();
				}else{
					new GetAtUserTask().execute(groupid);
				}
			}
		}
	}

	/**
	 * Captures a screenshot for a channel into imagePath and opens ShowImageDetail with request
	 * code 1; that activity's result then lands in the camera branch of onActivityResult, which
	 * loads the file once screenGetOK is true.
	 */
	private class ScreenGetTask extends AsyncTask<Integer, Void, Void> {

		Dialog dialog;
		String errMessage = null;
		ScreenGetDemo screenGet = null;
		String imagePath;

		public ScreenGetTask(String imagePath) {
			this.imagePath = imagePath;
		}

		@Override
		protected void onPostExecute(Void result) {
			// errMessage stays null only if constructing ScreenGetDemo and adding the watermark
			// both finished without the two caught exceptions.
			if (errMessage == null) {
				screenGetOK = true;
				Intent intent = new Intent(PostMessageActivity.this,
						ShowImageDetail.class);
				intent.putExtra(Util.IMAGELOCAL, imagePath);
				intent.putExtra(Util.SCREEN_CHANNELID, screenChannelID);
				if (screenGet.getScreenImageSign() != null) {
					intent.putExtra(Util.IMAGESIGN, screenGet.getScreenImageSign());
					picSign = screenGet.getScreenImageSign();
				}
				startActivityForResult(intent, 1);
				((BuloApplication) getApplication()).playSound(1);

			} else {
				Toast.makeText(PostMessageActivity.this,
						R.string.screen_get_Error, Toast.LENGTH_SHORT).show();
				((BuloApplication) getApplication()).playSound(2);
			}
		}

		@Override
		protected void onPreExecute() {
			Toast.makeText(PostMessageActivity.this,
					R.string.screen_get_string, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				// The channel id comes in as the task's first parameter; any exception other than
				// the two caught below is not handled here.
				screenGet = new ScreenGetDemo(params[0], imagePath);
				screenGet.addWater(getResources());
			} catch (UnknownHostException e) {
				if (DEBUG)
					Log.d(TAG, "Add UnknownHostException");
				errMessage = "UnknownHostException";
			} catch (IOException e) {
				if (DEBUG)
					Log.d(TAG, "Add IOException");
				errMessage = "IOException";
			}
			return null;
		}

	}

	/**
	 * Sends one post with the given text for the mode passed to execute, while a progress dialog
	 * is shown. The activity always closes afterwards; RESULT_OK is set only when no BuloException
	 * occurred.
	 */
	private class PostMessageTask extends AsyncTask<PostMsgType, Void, Void> {
		BuloError error;
		PostMsgType type;
		Dialog dialog;
		String poststring;

		PostMessageTask(String postmsg) {
			poststring = postmsg;
		}

		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(PostMessageActivity.this,
					R.string.waiting, null);
		}

		@Override
		protected Void doInBackground(PostMsgType... params) {
			type = params[0];
			try {
				switch (type) {
				case PostInGroup:
					// In group mode the Bitmap and the path-based preview are checked separately,
					// so each one that is set triggers its own addNotice call.
					if (bitmap == null && previewBitmap == null) {
						getBuloAPI().addNotice(groupid, 0, 0, poststring);
						
					} else{
						if (bitmap != null) {
							getBuloAPI().addNotice(groupid, 0, 0, poststring,
									bitmap);
						}
						if (previewBitmap != null) {
							// A picture that arrived with an "imageurl" extra is posted by that
							// URL. Otherwise the local file at postBitmapPath is uploaded.
							String duotuUrl = getIntent().getStringExtra("imageurl");
							if(TextUtils.isEmpty(duotuUrl)){
								getBuloAPI().addNotice(groupid, 0, 0, poststring,
										postBitmapPath);
							}else{
								getBuloAPI().addNotice(groupid, duotuUrl, poststring);
							}
						}
					}
					
					break;
				case PostInTopic:
					if (bitmap == null && previewBitmap == null) {
						getBuloAPI().addNotice(groupid,
								Integer.valueOf(tagid), 0, poststring);
					} else{
						// Topic mode sends at most one picture: the Bitmap takes priority, then
						// the preview by sign if picSign is set, else by file path.
						if (bitmap != null) {
							getBuloAPI().addNotice(groupid,
									Integer.valueOf(tagid), 0, poststring,
									bitmap);
						}else if (previewBitmap != null) {
							if(picSign != null){
								getBuloAPI().addNotice(groupid,
										Integer.valueOf(tagid), 0, poststring,
										picSign, true);
							}
							else{
								getBuloAPI().addNotice(groupid,
										Integer.valueOf(tagid), 0, poststring,
										postBitmapPath);
							}
						}
					}
					break;
				// A picture post with neither a group nor a topic goes out as the user's own.
				case PostPic:
				case PostMySelf:
					if (bitmap == null && previewBitmap == null) {
						// Group, topic and reply ids are all 0 here, which is what separates a
						// personal post from the group and topic calls.
						getBuloAPI().addNotice(0, 0, 0, poststring);
					} else {
						if (bitmap != null) {
							getBuloAPI().addNotice(0, 0, 0, poststring, bitmap);
						}
						if (previewBitmap != null) {
							getBuloAPI().addNotice(0, 0, 0, poststring,
									postBitmapPath);
						}
					}
					break;
				case PostInReply:
					// A checked box selects the overload that takes reply_to twice; unchecked
					// sends it once.
					if (checkBox.isChecked())
						getBuloAPI()
								.addNotice(
										groupid,
										Integer.valueOf(tagid),
										Integer.valueOf(reply_to),
										Integer.valueOf(reply_to),
										poststring);
					else
						getBuloAPI().addNotice(
								groupid,
								Integer.valueOf(tagid),
								Integer.valueOf(reply_to),
								poststring);
					break;
				case PostInVote:
					// A checked box also passes the group id with the vote id; unchecked sends
					// only the vote id and text.
					if (checkBox.isChecked())
						getBuloAPI().addNoticereplytoVote(
								groupid,
								Integer.valueOf(voteid),
								poststring);
					else
						getBuloAPI().addNoticereplytoVote(
								Integer.valueOf(voteid),
								poststring);
					break;
				default:
					break;
				}
			} catch (BuloException e) {
				error = e.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				PostMessageActivity.this.setResult(RESULT_OK);
				DialogUtils.toastMessage(getApplication(), R.string.postsuccess);
			}
			PostMessageActivity.this.finish();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Same item ids and request codes as the picker dialog in onCreate, so results take the
		// same paths in onActivityResult.
		switch (item.getItemId()) {
		case 0:
			try {
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(i, 1);
			} catch (Exception e) {
				Toast.makeText(PostMessageActivity.this, "请确定您的设备是否支持拍照功能",
						Toast.LENGTH_LONG).show();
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
	protected void onActivityResult(int requestId, int resultId, Intent intent) {
		// Request 1 comes from the camera or the screenshot screen and is handled whatever
		// resultId is: a result with extras gives the thumbnail under "data" as the Bitmap, while
		// a result with only a URI is read from uri.getPath() without a MediaStore lookup.
		if (requestId == 1) {
			if (DEBUG)
				Log.d("ChangeHeadImageActivity", "Default Keys dialer");
			if (intent != null) {
				if (intent.getExtras() != null) {
					Bundle bundle = intent.getExtras();
					bitmap = (Bitmap) bundle.get("data");
					preview.setImageBitmap(bitmap);
				} else {
					try {
						Uri originalUri = intent.getData();
						String path = originalUri.getPath();
						postBitmapPath = path;
						previewBitmap = ImageUtil.decodeFile(path);
						if (previewBitmap != null) {
							preview.setImageBitmap(previewBitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// 手动换地方拍照，截屏模式下
			else if (screenGetOK && !TextUtils.isEmpty(screenImagePath)) {
				postBitmapPath = screenImagePath;
				previewBitmap = ImageUtil.decodeFile(screenImagePath);
				if (previewBitmap != null) {
					preview.setImageBitmap(previewBitmap);
				}
			}
		} else {
			if (resultId == RESULT_OK) {
				super.onActivityResult(requestId, resultId, intent);
				// For gallery picks the path is resolved through MediaStore and decoded into both
				// fields; previewBitmap is then cleared so posting sends the Bitmap, not the path.
				if (requestId == 0) {
					try {
						Uri originalUri = intent.getData();
						String path = getRealPathFromURI(originalUri);
						postBitmapPath = path;
						previewBitmap = ImageUtil.decodeFile(path);
						bitmap = ImageUtil.decodeFile(path);
						if (previewBitmap != null) {
							preview.setImageBitmap(previewBitmap);
						}
						previewBitmap = null;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Returns the file path in the MediaStore DATA column for a content URI, reading the first
	 * row; when the query gives no cursor, the URI's own path is used.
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

	/**
	 * Loads the names that can be @-mentioned in the current group. The field groupid is used, not
	 * the execute parameter. Results are appended to atUserList and the dialog is shown; on error
	 * or a null list nothing is added.
	 */
	private class GetAtUserTask extends AsyncTask<Integer, Void, List<String>> {
		Dialog dialog;
		BuloError error = null;

		@Override
		protected void onPostExecute(List<String> atUsers) {
			hasGetAtUser = true;
			if (error != null || atUsers == null) {
				return;
			}
			for (int i = 0; i < atUsers.size(); i++) {
				HashMap<String, String> atUserItem = new HashMap<String, String>();
				atUserItem.put("user", atUsers.get(i));
				Log.d(TAG, atUserItem.toString());
				atUserList.add(atUserItem);
			}
			Log.d(TAG, "size " + atUserList.size());
			showAtListDialog();
		}

		@Override
		protected List<String> doInBackground(Integer... params) {
			List<String> atUser = null;
			try {
				atUser = getBuloAPI().getAtUser(groupid);
			} catch (BuloException e) {
				error = e.getError();
			}
			return atUser;
		}
	}

	/**
	 * A range that defaults to the sentinel 1000000000 at both ends.
	 */
	private class Position {
		private int start = 1000000000;
		private int end = 1000000000;
		
		public Position() {
			
		}
		
		public Position(int newStart, int newEnd) {
			start = newStart;
			end = newEnd;
		}
		
		public int getEnd() {
			return end;
		}
		public int getStart() {
			return start;
		}
		public void setEnd(int value) {
			end = value;
		}
		public void setStart(int value) {
			start = value;
		}
		
		/**
		 * Both bounds are strict: Position(2, 8).validate(3, 7) is true but validate(2, 7) is
		 * false, and with the default start no input start up to 1000000000 passes.
		 */
		public boolean validate(int inputStart, int inputEnd) {
			return (inputStart>start && inputEnd<end);
		}
	}
	/**
	 * Switches the editor between normal mode and a one-line mode with the inline user list below
	 * it, and fills in a chosen name between the bounds in selectionPos.
	 */
	private class AtEditHelper {
		private static final String AT = "@";
		
		private EditText mEditText;
		private boolean hasShow = false;
		private PostMessageActivity mActivity;
		protected Position selectionPos;
		
		public AtEditHelper(PostMessageActivity activity) {
			mActivity = activity;
			mEditText = activity.postEdit;
		}
		
		public void hideAtList() {
			mActivity.controlpanel.setVisibility(View.VISIBLE);
			mActivity.clearText.setVisibility(View.VISIBLE);
			// 200 lines with FILL_PARENT height lets the editor take the whole area again once the
			// list is hidden.
			mEditText.setLines(200);
			LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			mEditText.setLayoutParams(params);
			mActivity.atUserListView.setVisibility(View.GONE);
			hasShow = false;
		}
		
		public void showAtList() {
			// hasShow keeps repeated calls from reapplying the layout change.
			if (!hasShow) {
				mActivity.controlpanel.setVisibility(View.GONE);
				mActivity.clearText.setVisibility(View.GONE);
				mEditText.setLines(1);
				LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mEditText.setLayoutParams(params);
				mActivity.atUserListView.setVisibility(View.VISIBLE);
				hasShow = true;
			}
		}
		
		public void insertText() {
			mActivity.atUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (view instanceof TextView) {
						CharSequence text = ((TextView)view).getText();
						// selectionPos must be assigned before a name is tapped; its bounds are
						// treated as the two characters around the name.
						int start = selectionPos.getStart();
						int end = selectionPos.getEnd();
						hideAtList();
						// The text strictly between start and end is replaced and the cursor
						// placed after the old end; e.g. start 4, end 6, name "Li" replaces [5,5)
						// and puts the cursor at 4 + 2 + 2 = 8.
						mEditText.getText().replace(start+1, end-1, text);
						int pos = start + text.length() + 2;
						mEditText.setSelection(pos, pos);
					}
				}
			});
			mEditText.append(AT);
			mEditText.getSelectionStart();
			mEditText.getSelectionEnd();
		}
	}
	
	private void showAtListDialog(){
		// Does nothing until users have been fetched and the list is non-empty.
		if (hasGetAtUser && atUserList.size() != 0) {
			if (atDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				atDialog = builder.create();
				atDialog.setTitle("选择要@的明星");
				
				View dialogView = LayoutInflater.from(this).inflate(R.layout.atuserdialog, null);
				// The atUserListView field is pointed at the dialog's own list, replacing the view
				// found in onCreate.
				atUserListView = (ListView)dialogView.findViewById(R.id.atuserlist);
				atDialog.setView(dialogView);
				SimpleAdapter simpleAdapter = new SimpleAdapter(this, atUserList,  android.R.layout.simple_list_item_1, 
						new String[]{"user"}, new int[]{android.R.id.text1});
				atUserListView.setAdapter(simpleAdapter);
				atUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
					if (view instanceof TextView) {
						CharSequence atuserstring = ((TextView)view).getText();
						atDialog.dismiss();
						// The chosen name is appended at the end of the text with a trailing
						// space, not inserted at the cursor.
						postEdit.append("@" + atuserstring + " ");
					}
				}
			});
				atDialog.show();
			}else{
				atDialog.show();
			}
		}
	}
	
}
