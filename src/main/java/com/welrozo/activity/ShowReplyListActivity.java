/*
 * Shows the replies to a vote, named by "voteid" in the starting intent, in a black ListView with
 * a loading row above and below. onCreate loads page 1 with a dialog, and pushing past the end
 * loads the next page. A pull-down, or any return to the screen after the first showing, re-asks
 * for page 1 along with noticeid, and the result is put in front of the list. The refresh field
 * tells the finishing task whether to prepend, and noticeid is then taken from the first row.
 * Tapping a row offers the author's profile; the custom left button opens a reply in the vote.
 */
package com.welrozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welrozo.R;
import com.welrozo.adapter.NoticesAdapter;
import com.welrozo.bean.Notice;
import com.welrozo.bean.UserInfo;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ShowReplyListActivity extends BaseActivity implements View.OnClickListener{
	public boolean refresh = false; // 记录是否是刷新状态 ，刷新和加载更多的代码是一样的。这个用于区分。读取的时候以此为标识
	private ListView replyListview;
	private NoticesAdapter noticesAdapter;
	private List<Notice> noticeLists = new ArrayList<Notice>();
	private LinearLayout moreloadingitem;
	private LinearLayout indexloadingitem;
	/**
	 * Last page asked by more(); refreshes always send 1 and leave this unchanged.
	 */
	private int page = 1;
	/**
	 * -1 when the intent has no "voteid".
	 */
	private int voteid;
	private ProgressBar loadingProcess;
	private ProgressBar moreProcess;
	
	private Dialog dialog;//镂空dialog
	private UserInfo userinfo;
	private Notice notice;
	/**
	 * Id of the first row, sent with each refresh; 0 until a result arrives.
	 */
	private int noticeid;
	/**
	 * False during the onResume that follows onCreate, so the first load is not repeated; true
	 * after that.
	 */
	private boolean resume;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followers);
		setCustomLeftHandler(R.string.post_reply, this);
		
		replyListview = (ListView) findViewById(R.id.followerlist);
		// The cache colour hint matches the background so scrolling does not flash another colour.
		replyListview.setBackgroundColor(Color.BLACK);
		replyListview.setCacheColorHint(Color.BLACK);
		noticesAdapter = new NoticesAdapter(this, noticeLists, replyListview);
		// Both rows come from the same layout: the header spinner shows during a pull-down, the
		// footer spinner during more().
		indexloadingitem = (LinearLayout) getLayoutInflater().inflate(
				R.layout.indexloadingitem, null);
		moreloadingitem = (LinearLayout) getLayoutInflater().inflate(
				R.layout.indexloadingitem, null);
		loadingProcess = (ProgressBar) (indexloadingitem
				.findViewById(R.id.listLoadingProcess));
		moreProcess = (ProgressBar) (moreloadingitem
				.findViewById(R.id.listLoadingProcess));
		loadingProcess.setVisibility(View.GONE);
		moreProcess.setVisibility(View.GONE);
		replyListview.addHeaderView(indexloadingitem);
		replyListview.addFooterView(moreloadingitem);

		// 为Notice列表设置下拉刷新和上拉读取更多
		replyListview.setOnScrollListener(new AbsPullPushScrollListener() {
			@Override
			public void onPushMore() {
				more();
			}

			@Override
			public void onPullRefresh() {
				refresh();
			}

			@Override
			public int getOffset() {
				// The header and footer add two rows to the getCount() replies.
				return 2;
			}

			@Override
			public int getCount() {
				return noticeLists.size();
			}
		});
		replyListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// header and footer loading items carry no notice
				if (position < 1 || position > noticeLists.size()) return;
				// Position 1 maps to index 0 because of the header row.
				userinfo = noticeLists.get(position-1).getUserinfo();
				notice = noticeLists.get(position-1);
				// The menu has one item, which opens the author's profile with userinfo in a
				// Bundle under Util.User.
				new AlertDialog.Builder(ShowReplyListActivity.this).setItems(new String[]{"查看个人资料"}, new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:
							Intent intent = new Intent(ShowReplyListActivity.this,UserActivity.class);
							
							Bundle bundle = new Bundle();
							
							bundle.putParcelable(Util.User, userinfo);
							
						
							intent.putExtras(bundle);
							
							startActivity(intent);
							break;
						case 1:
							Intent replyintent = new Intent(ShowReplyListActivity.this,PostMessageActivity.class);
							replyintent.putExtra(Util.POSTTYPE, PostMsgType.PostInReply.getType());
							replyintent.putExtra(Util.Notice, notice);
							startActivity(replyintent);
							break;
						}
					}
					
				}).show();
			}
			
		});
		replyListview.setAdapter(noticesAdapter);
		voteid = getIntent().getIntExtra("voteid",-1);
		
		// Two parameters make the task use the call without noticeid; true shows the dialog.
		new getReplyListTask(true).execute(voteid,page);
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(resume){
			refresh = true;
			// Does the same as refresh() but leaves the header spinner hidden.
			new getReplyListTask(false).execute(voteid,1,noticeid);
		}
		resume = true;
	}
	
	protected void more() {
		moreProcess.setVisibility(View.VISIBLE);
		// From page 1 this asks for page 2; a failed load sets it back to 1.
		page += 1;
		new getReplyListTask(false).execute(voteid,page);
	}

	protected void refresh() {
		refresh = true;
		// A third parameter makes the task send noticeid. The result is put in front, not
		// appended, so the page reached by more() stays.
		new getReplyListTask(false).execute(voteid,1,noticeid);
		loadingProcess.setVisibility(View.VISIBLE);
	}
	
	private class getReplyListTask extends AsyncTask<Integer,Void,List<Notice>>{

		private boolean showdialog;
		public getReplyListTask(boolean showdialog){
			this.showdialog = showdialog;
		}
		@Override
		protected List<Notice> doInBackground(Integer... params) {
			List<Notice> noticelists = null;
			try {
				// Three parameters select the overload that also sends noticeid.
				if(!(params.length == 3)){
					noticelists = getBuloAPI().getReplyListByVoteid(params[0], params[1]);
				}
				else{
					noticelists = getBuloAPI().getReplyListByVoteid(params[0], params[1],params[2]);
				}
			} catch (BuloException e) {
				// The error is only printed; a null result tells onPostExecute the load failed.
				e.printStackTrace();
				noticelists = null;
			} 
			return noticelists;
		}
		
		@Override
		protected void onPostExecute(List<Notice> result) {
			super.onPostExecute(result);
			if(result!=null){
				if(refresh){
					// Refreshed replies go to the front. Either way noticeid is then taken from
					// the first item in the list.
					noticeLists.addAll(0,result);
					refresh = false;
				}else{
					noticeLists.addAll(result);
				}
				if (noticeLists.size()>0)
					noticeid = noticeLists.get(0).getNoticeid();
				noticesAdapter.notifyDataSetChanged();
			}else if(refresh){
				refresh = false;
			}else{
				// a failed next page is asked again on the next scroll
				page--;
			}
				// Cancels the activity's dialog field, which only a task built with showdialog
				// true sets.
				dialog.cancel();
			// Each spinner is hidden only if it is showing, so a refresh and a more() ending in
			// either order both end hidden.
			if(moreProcess!=null&&moreProcess.isShown()){
				moreProcess.setVisibility(View.GONE);
			}
			if(loadingProcess!=null&&loadingProcess.isShown()){
				loadingProcess.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(showdialog){
				// The dialog is shown explicitly after it is built.
				dialog = DialogUtils.showProgressDialog(ShowReplyListActivity.this, "加载中...");
				dialog.show();
			}
		}
		
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.customleft:
			Intent replyintent = new Intent(this,PostMessageActivity.class);
			replyintent.putExtra(Util.POSTTYPE, PostMsgType.PostInVote.getType());
			// The group and vote ids are passed through from this screen's intent, with -1 when
			// absent.
			replyintent.putExtra(Util.BULUOID, getIntent().getIntExtra(Util.BULUOID, -1));
			replyintent.putExtra("voteid", getIntent().getIntExtra("voteid", -1));
			// With at least one reply, the first row goes along as the notice; an empty list sends
			// none.
			if(noticeLists.size()>0)
				replyintent.putExtra(Util.Notice, noticeLists.get(0));
			startActivity(replyintent);
			break;
		}
	}
}
