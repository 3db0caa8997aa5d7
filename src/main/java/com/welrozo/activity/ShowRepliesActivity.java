/*
 * Lists the replies to one notice, named by Util.NoticeId in the starting intent, page by page in
 * a ListView with a "more" footer. refresh (with a dialog) and refreshNodialog both reset to page
 * 1, clear the list and clear Util.isNeedFresh_Reply. more asks for the next page. Each starts a
 * GetRepliesTask, which appends a successful result and clears the list first when page is 1. The
 * reply button opens the post screen with the notice, and coming back from it reloads page 1
 * without a dialog. Pulling down and tapping an item do nothing here.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.OriginNoticeAdapter;
import com.welrozo.bean.Notice;
import com.welrozo.bean.OriginNotice;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ShowRepliesActivity extends BaseActivity implements View.OnClickListener{

	private ListView noticelistview;
	private OriginNoticeAdapter noticeadapter;
	private View moreView;
	private View headRefeshView;
	private ProgressBar loadingprogress;
	private ProgressBar headRefeshProgress;
	private TextView moreTextView;
	private List<OriginNotice> noticelist = new ArrayList<OriginNotice> ();
	private Notice notice;
	/**
	 * Read from the intent with 0 as the default and passed to each task as it is built.
	 */
	int noticeid;
	private int page=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmessagereplies);
		
		noticeid = getIntent().getIntExtra(Util.NoticeId, 0);
		// Held only to pass on to the reply screen.
		notice = getIntent().getParcelableExtra(Util.Notice);
		LayoutInflater inflater = getLayoutInflater();
		moreView = inflater.inflate(R.layout.moreview, null);
		loadingprogress = (ProgressBar) moreView.findViewById(R.id.listLoadingProcess);
		// The footer spinner starts hidden; each task's onPreExecute shows it.
		loadingprogress.setVisibility(View.GONE);
		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(this);
		moreTextView.setVisibility(View.GONE);
		
		headRefeshView = inflater.inflate(R.layout.moreview, null);
		headRefeshProgress = (ProgressBar) headRefeshView.findViewById(R.id.listLoadingProcess);
		headRefeshProgress.setVisibility(View.GONE);
		headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);
		
		noticelistview = (ListView)findViewById(R.id.replynoticelist);
		// The footer is added before setAdapter, as with any header or footer row.
		noticelistview.addFooterView(moreView);
		noticeadapter = new OriginNoticeAdapter(this,noticelist,noticelistview);
		noticelistview.setAdapter(noticeadapter);
		noticelistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			
		});

		noticelistview.setOnScrollListener(new AbsPullPushScrollListener() {
			@Override
			public void onPushMore() {
				more();
			}

			@Override
			public void onPullRefresh() {
			}

			@Override
			public int getCount() {
				return noticelist.size();
			}

			@Override
			public int getOffset() {
				// Only the footer is added to this list, so one extra row follows the notices.
				return 1;
			}
		});
		setRefreshHandler(this);
		setReplyHandler(this);
		
		// The first load runs with a dialog once the handlers are set.
		refresh();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.refreshbutton){
			MobclickAgent.onEvent(ShowRepliesActivity.this, "Nav_Refresh");
			refresh();
		}
		else if(v.getId() == R.id.replybutton){
			Intent intent = new Intent(this,PostMessageActivity.class);
			intent.putExtra(Util.POSTTYPE, PostMsgType.PostInReply.getType());
			intent.putExtra(Util.Notice, notice);
			startActivityForResult(intent, PostMessageActivity.POSTMSG_RESULT);
		}
	}
	
	private void refresh(){
		page = 1;
		// The task is started before the list is cleared, but its result arrives later on the UI
		// thread, so the clear always happens first.
		new GetRepliesTask(noticeid).execute(page);
		noticelist.clear();
		noticeadapter.notifyDataSetChanged();
		// Each reload of page 1 clears this shared static flag.
		Util.isNeedFresh_Reply = false;
	}
	private void refreshNodialog(){
		page = 1;
		new GetRepliesTask(noticeid,true).execute(page);
		noticelist.clear();
		noticeadapter.notifyDataSetChanged();
		Util.isNeedFresh_Reply = false;
	}
	
	private void more(){
		page += 1;
		// From page 1 this asks for page 2; a failure steps page back so the next scroll asks for
		// it again.
		new GetRepliesTask(noticeid).execute(page);
	}
	private class GetRepliesTask extends AsyncTask<Integer, Void, List<OriginNotice>>{

		Dialog dialog;
		BuloError error;
		int noticeId;
		/**
		 * True means no dialog, the reverse of the flag in the other list screens.
		 */
		Boolean nodialog;
		
		GetRepliesTask(int noticeId){
			this.noticeId = noticeId;
			nodialog = false;
		}
		GetRepliesTask(int noticeId,Boolean nodialog){
			this.noticeId = noticeId;
			this.nodialog = nodialog;
		}
		
		@Override
		public void onPreExecute(){
			
			if(!nodialog){
				dialog = DialogUtils.showProgressDialog(ShowRepliesActivity.this, R.string.waiting, null);
			}
			// The footer spinner shows for every load, page 1 included.
			moreTextView.setVisibility(View.GONE);
			loadingprogress.setVisibility(View.VISIBLE);
		}
		@Override
		protected List<OriginNotice> doInBackground(Integer... params) {
			try {
				// The notice id is fixed when the task is built; only the page comes through
				// params.
				return getBuloAPI().getRepliesByNoticeId(noticeId, params[0], Util.MAX_COUNT);
			} catch (BuloException e) {
				error = e.getError();
				return null;
			}
		}
		
		public void onPostExecute(List<OriginNotice> result){
			if(!nodialog){
				DialogUtils.dismissProgressDialog(dialog);
			}
			if(error!=null){
				DialogUtils.toastBuloError(ShowRepliesActivity.this, error);
				// A failed next page is asked again by the next scroll.
				if (page > 1)
					page--;
				loadingprogress.setVisibility(View.GONE);
			}
			else if(result!=null){
				// page is the activity field read at completion, so a page-1 result replaces
				// whatever the list holds instead of adding to it.
				if (page == 1){
					noticelist.clear();
					noticeadapter.notifyDataSetChanged();
				}
				putNoticesInAdapter(result);
				loadingprogress.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Appends only; callers clear the list first when a fresh page 1 is wanted.
	 */
	public void putNoticesInAdapter(List<OriginNotice> list){
		noticelist.addAll(list);
		noticeadapter.notifyDataSetChanged();
	}
	
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		
		// Coming back from posting a reply (request POSTMSG_RESULT) reloads page 1 without a dialog,
		// whatever the result code.
		if (requestCode == PostMessageActivity.POSTMSG_RESULT) {
			refreshNodialog();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
