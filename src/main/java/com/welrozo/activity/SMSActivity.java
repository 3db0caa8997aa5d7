/*
 * Private-message conversation with one other user, whose id arrives as an intent extra. The
 * thread is shown through SMSAdapter, which is backed by the shared messageList. If the intent
 * also carries the current user's info, the thread is loaded straight away; otherwise that info is
 * fetched first and updateUserInfo triggers the load. A sent message is appended locally at once
 * and posted in the background, and on success a refresh replaces the whole list with server data.
 * Long-press deletion and the refresh button also end in that same full reload, while a live
 * counter shows how much message length is left.
 */
package com.welrozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.SMSAdapter;
import com.welrozo.bean.Message;
import com.welrozo.bean.UserInfo;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.StringUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.SoftKeyBoardAwareRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SMSActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Zero is the default when the extra is missing; onCreate builds the UI and loads data only
	 * when this is positive.
	 */
	private int toUserId = 0;// 留言的人的ID
	private EditText postEdit;
	private View postButton;
	private TextView textNum;
	private ListView messageListView;
	private UserInfo myInfo;// 这只是显示个人信息
	/**
	 * Owned by the activity and shared with smsAdapter. It is changed only on the UI thread,
	 * followed by notifyDataSetChanged.
	 */
	private List<Message> messageList = new ArrayList<Message>();
	private SMSAdapter smsAdapter;
	private InputMethodManager softkeyManager;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		toUserId = getIntent().getIntExtra(Util.UserID, 0);
		setContentView(R.layout.sms);
		if (toUserId > 0)
		{
			myInfo = getIntent().getParcelableExtra(Util.User);
			initUIWidget();
			initData();
			// With the sender info already in the intent the thread loads directly; otherwise
			// GetUserInfoTask fetches it and then starts the same load.
			if (myInfo != null)
				new GetSMSListByUserTask(toUserId, true, false).execute(1);
			else
				new GetUserInfoTask(true).execute();
		}
	}

	private void initData()
	{
		smsAdapter = new SMSAdapter(this, messageList);
		messageListView.setAdapter(smsAdapter);
	}

	private void refresh()
	{
		// cleanFlag true means the fetched thread replaces the current list rather than being
		// appended, which drops any locally added messages.
		new GetSMSListByUserTask(toUserId, true, true).execute(1);
	}

	private void initUIWidget()
	{

		// Registers this activity for the refresh and back title buttons, which onClick dispatches
		// by view id.
		setRefreshHandler(this);
		setBackLeftHandler(this);
		softkeyManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		postEdit = (EditText) findViewById(R.id.sms_post_edit);
		postButton = (View) findViewById(R.id.sms_send);
		textNum = (TextView) findViewById(R.id.sms_send_num);
		messageListView = (ListView) findViewById(R.id.lv_sms);

		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				softkeyManager.hideSoftInputFromWindow(postEdit.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		postEdit.addTextChangedListener(new TextWatcher()
		{

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				String postEditstr = postEdit.getText().toString();
				char[] postChars = postEditstr.toCharArray();
				int chineseLen = 0;
				int notChinestLen = 0;
				for (int i = 0; i < postChars.length; i++)
				{
					if (StringUtils.isChinese(postChars[i]))
						chineseLen++;
					else
						notChinestLen++;
				}
				// Each Chinese character costs 1 of 70 and each other character costs half,
				// rounded down by integer division. For example 60 Chinese plus 21 other
				// characters gives 70-60-10=0, which is still sendable; 22 others gives -1, which
				// makes the button unclickable and leaves the counter showing its last value.
				if (70 - chineseLen - notChinestLen / 2 < 0)
				{
					postButton.setClickable(false);
				}
				else
				{
					textNum.setText(String.valueOf(70 - chineseLen - notChinestLen / 2));
					postButton.setClickable(true);
				}
			}

		});

		postButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Empty input is ignored. Otherwise the message is shown immediately as the user's
				// own (ismy 1, sender myInfo) before the server confirms it.
				if (!TextUtils.isEmpty(postEdit.getText().toString()))
				{
					softkeyManager.hideSoftInputFromWindow(postEdit.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					Message message = new Message();
					message.setText(postEdit.getText().toString());
					message.setIsmy(1);
					message.setSender(myInfo);
					messageList.add(message);
					smsAdapter.notifyDataSetChanged();
					// The text is handed to the task before the field is cleared on the next line;
					// reversing the order would send an empty message.
					new SendMessageTask(postEdit.getText().toString()).execute();
					postEdit.setText("");
					messageListView.setSelection(messageList.size() - 1);
				}
			}
		});
		messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes messageList directly, and deletion uses the message's server id
				// from getMid.
				final Message msg = messageList.get(position);
				new AlertDialog.Builder(SMSActivity.this).setItems(
						new String[] { "删除该条私信" }, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								new delSingleMessageTask().execute(msg.getMid());
							}
						}).show();
				return true;
			}
		});
		SoftKeyBoardAwareRelativeLayout  topview = (SoftKeyBoardAwareRelativeLayout)this.findViewById(R.id.softkeyboardawarelayout);		
		topview.setListener(new SoftKeyBoardAwareRelativeLayout.Listener() {
			
			@Override
			public void onSoftKeyboardShown(final boolean isShowing) {
				// Whenever the keyboard appears, the list scrolls to its last message so the
				// newest stays visible above the input.
				if(isShowing) 
				 {
					messageListView.setSelection(messageList.size() - 1); 
				 }
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void updateUserInfo(UserInfo user)
	{
		// Stores the fetched user info as the sender for locally added messages, then loads the
		// thread in append mode.
		myInfo = user;
		new GetSMSListByUserTask(toUserId, true, false).execute(1);
	}

	private class GetSMSListByUserTask extends AsyncTask<Integer, Void, List<Message>>
	{
		private int userId;
		Dialog dialog;
		private boolean showDialog;// 是否显示等待框
		BuloError error;
		private boolean cleanFlag;// 是否清理现有信息

		// 是否清理现有列表
		public GetSMSListByUserTask(int userId, boolean showDialog, boolean cleanFlag)
		{
			this.userId = userId;
			this.showDialog = showDialog;
			this.cleanFlag = cleanFlag;
		}

		@Override
		protected void onPreExecute()
		{
			if (showDialog)
				dialog = DialogUtils.showProgressDialog(SMSActivity.this, R.string.waiting, null);
		}

		/**
		 * Pages are requested at Util.MAX_COUNT each until a page comes back short. For example,
		 * with a MAX_COUNT of 20 and 45 messages, pages 1 and 2 return 20 each and page 3 returns
		 * 5, which stops the loop at 45. An exact multiple of the page size costs one extra empty
		 * request. On an exception the partial list is returned, but onPostExecute discards it
		 * because error is set.
		 */
		@Override
		protected List<Message> doInBackground(Integer... params)
		{
			List<Message> messages = new ArrayList<Message>();
			int size, page = 1;
			try
			{
				do
				{
					List<Message> subset = getBuloAPI().getMessage(page, Util.MAX_COUNT, userId, false);
					page++;
					size = subset.size();
					messages.addAll(subset);
				} while (size >= Util.MAX_COUNT);
			}
			catch (BuloException e)
			{
				error = e.getError();
			}
			return messages;
		}

		protected void onPostExecute(List<Message> result)
		{
			if (showDialog)
				DialogUtils.dismissProgressDialog(dialog);
			if (error != null)
			{
				DialogUtils.toastBuloError(SMSActivity.this, error);
			}
			else
			{
				updateUI(result, cleanFlag);
			}
		};
	}

	public void updateUI(List<Message> result, boolean cleanFlag)
	{
		// Clearing first gives a full replacement; otherwise results are appended. Either way the
		// view scrolls to the last entry.
		if (cleanFlag)
		{
			messageList.clear();
		}
		messageList.addAll(result);
		smsAdapter.notifyDataSetChanged();
		messageListView.setSelection(messageList.size() - 1);
	}

	private class GetUserInfoTask extends AsyncTask<Void, Void, UserInfo>
	{
		Dialog dialog;
		BuloError error;
		boolean showDialog;

		public GetUserInfoTask(boolean showDialog)
		{
			this.showDialog = showDialog;
		}

		public void onPreExecute()
		{
			if (showDialog)
				dialog = DialogUtils.showProgressDialog(SMSActivity.this, R.string.waiting, null);
		}

		protected UserInfo doInBackground(Void... params)
		{
			UserInfo user = null;
			try
			{
				// Result goes to updateUserInfo on success; on failure the error toast uses the
				// application context and no thread load happens.
				user = getBuloAPI().getUserInfo(0);
			}
			catch (BuloException e)
			{
				error = e.getError();
			}
			return user;
		}

		public void onPostExecute(UserInfo user)
		{
			if (showDialog)
				DialogUtils.dismissProgressDialog(dialog);
			if (error != null)
			{
				DialogUtils.toastBuloError(getApplication(), error);
			}
			else
			{
				updateUserInfo(user);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.refreshbutton)
		{
			MobclickAgent.onEvent(this, "Nav_Refresh");
			refresh();
		}
		else if ((v.getId() == R.id.moreTextView))
		{// 更多按钮不做处理
		}
		else if (v.getId() == R.id.customleft || v.getId() == R.id.backleftbutton)
		{// 返回监听
			finish();
		}
		// Runs after every branch, including after finish(), so any click routed here hides the
		// keyboard.
		softkeyManager.hideSoftInputFromWindow(postEdit.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private class SendMessageTask extends AsyncTask<Void, Void, Void>
	{
		private String text;
		private BuloError error;

		public SendMessageTask(String text)
		{
			this.text = text;
		}

		protected Void doInBackground(Void... params)
		{
			try
			{
				getBuloAPI().sendMessage(toUserId, text);
			}
			catch (BuloException e)
			{
				error = e.getError();
			}
			return null;
		}

		protected void onPostExecute(Void result)
		{
			if (error != null)
			{
				DialogUtils.toastBuloError(SMSActivity.this, error);
			}
			else
			{
				// The list is reloaded so the message just sent carries its server id.
				refresh();
			}
		}
	}

	private class delSingleMessageTask extends AsyncTask<Integer, Void, Void>
	{
		Dialog deldialog;

		@Override
		protected Void doInBackground(Integer... params)
		{
			// The id comes from the long-pressed message's getMid.
			getBuloAPI().deleteSingleSmsByMessageId(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Reloads the thread with cleanFlag true, so the deleted message disappears only once
			// the server list returns.
			refresh();
			if (deldialog != null && deldialog.isShowing())
				deldialog.dismiss();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The progress dialog is shown explicitly here and is dismissed only if still showing
			// in onPostExecute.
			deldialog = DialogUtils.showProgressDialog(SMSActivity.this, "删除中...");
			deldialog.show();
		}
	}
}
