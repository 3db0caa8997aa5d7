/*
 * Shows one vote either as an answerable form or as a read-only result chart, and submits the
 * user's chosen options. The vote arrives as a parcelable extra or, failing that, is fetched by a
 * positive id on a background task; either way it is stored in mVote and passed to showVote, which
 * picks the form when the user has not voted and the end date has not passed. Each option view in
 * the form carries its option id as a tag, and onClick reads those tags back to build the id list
 * that SubmitTask sends before opening the result screen. The two counter views open follower and
 * reply lists for the same vote.
 */
package com.welrozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.bean.Vote;
import com.welrozo.bean.VoteOption;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ShowVoteActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "ShowVoteActivity";
	public static final int VOTE_RESULT = 20012;
	private Vote mVote;
	private TableLayout optionResultView;
	/**
	 * Running count of checked boxes in a multi-choice form, kept by the checkbox listener and
	 * compared against the vote's maximum; the listener never lets it go below zero.
	 */
	private int checkedNum=0;
	private AlertDialog.Builder matureDialog;
	private int voteID;
	private Button votesubmitButton;
	private TextView checkinUser,checkinTopic;
	private ImageView voteImage;
	private TextView votetitleView,countdownTextView,participantTextView,from;
	private LinearLayout optionLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote);
		checkinUser = (TextView) findViewById(R.id.checkinuser);
		checkinTopic = (TextView) findViewById(R.id.chechintopic);
		checkinUser.setOnClickListener(this);
		checkinTopic.setOnClickListener(this);
		voteImage= (ImageView) findViewById(R.id.voteimage);
		ViewGroup.LayoutParams lp = voteImage.getLayoutParams();
		// Fixes the poster height at 45% of the display width, so a 1080-pixel-wide screen gives a
		// 486-pixel-tall image.
		lp.height = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.45);
		voteImage.setLayoutParams(lp);
		votetitleView=(TextView) findViewById(R.id.vote_title);
		countdownTextView= (TextView) findViewById(R.id.countdown);
		participantTextView = (TextView) findViewById(R.id.participant);
		optionLayout=(LinearLayout) findViewById(R.id.options);
		optionResultView = (TableLayout) findViewById(R.id.options_result);
		from = (TextView) findViewById(R.id.vote_from);
		votesubmitButton =(Button) findViewById(R.id.vote_submit);
		votesubmitButton.setOnClickListener(this);
		
		initMatureDialog();
		// A vote passed in directly is shown at once; otherwise only a positive VOTEID extra
		// starts a fetch, so a missing id (default -1) leaves the screen empty and every click is
		// dropped by the null guard in onClick.
		mVote = getIntent().getParcelableExtra(Util.VOTE);
		if(mVote!=null){
			showVote(mVote);
		}else{
			voteID=getIntent().getIntExtra(Util.VOTEID, -1);
			if (voteID>0) {
				new GetVoteByIDTask(voteID).execute();
			}
		}
	}
	
	
	private void showVote(Vote vote){
		if(vote != null){
			Date endDate=Util.StringToDate(vote.getEnddate());
			// The form appears only when isvoted is not 1 and the end date is now or later; a vote
			// already cast or past its end shows results instead.
			if (vote.getIsvoted()!=1&&!endDate.before(new Date())) {
				initVoteView(vote);
			}else {
				updateVoteResultUI(vote);
			}
			setHeadTitle(vote.getGroupname());
		}
	}
	private void initVoteView(Vote vote){
		if(vote != null){
			optionLayout.setVisibility(View.VISIBLE);
			optionResultView.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(vote.getPoster())){
				imgLoader.displayImage(vote.getPoster(),voteImage,options);
			}
			// append adds to the text the view already holds, so whatever label the layout gives
			// stays in front of the relative time.
			countdownTextView.append(": "+Util.getRelativeTimeSpan(vote.getEnddate()));
			participantTextView.append(": "+vote.getParticipants());
			checkinUser.setText(vote.getParticipants()+"");
			checkinTopic.setText(vote.getNoticeNums()+"");
			votetitleView.setText(vote.getTitle());
			List<VoteOption> options=vote.getOptions();
			// Type 1 builds one RadioGroup as the only child of optionLayout, which onClick relies
			// on when it reads getChildAt(0); any other type puts checkboxes straight into
			// optionLayout, where onClick scans for them.
			if(vote.getVoteType()==1){
				RadioGroup radioGroup = new RadioGroup(this);
				for(int i=0;i<options.size();i++){
					RadioButton radioButton = new RadioButton(this);
					radioButton.setText(options.get(i).getTitle());
					radioButton.setTextColor(0xff989898);
					radioButton.setTextSize(17);
					// The tag holds the option id as an Integer, which onClick casts back to
					// collect the chosen ids.
					radioButton.setTag(options.get(i).getId());
					radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					radioGroup.addView(radioButton);
				}
				optionLayout.addView(radioGroup);
			}else{
				for(int i=0;i<options.size();i++){
					CheckBox checkbox = new CheckBox(this);
					checkbox.setText(options.get(i).getTitle());
					checkbox.setTextColor(0xff989898);
					checkbox.setTextSize(17);
					checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								checkedNum++;
							}else{
								if (checkedNum>0) {
									checkedNum--;
								}else {
									checkedNum=0;
								}
							}
							// A maximum of 0 means no limit. With a maximum of 2, checking a third
							// box raises checkedNum to 3, shows the toast and unchecks the box,
							// and that uncheck brings the count back to 2.
							if(mVote.getMaxvotenum()!=0){
								if(checkedNum>mVote.getMaxvotenum()){
									DialogUtils.toastMessage(ShowVoteActivity.this,getString(R.string.votenumerrorMax, mVote.getMaxvotenum()));
									// unchecking calls this listener again, which lowers the count
									buttonView.setChecked(false);
								}
							}
						}
					});
					checkbox.setTag(options.get(i).getId());
					checkbox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					optionLayout.addView(checkbox);
				}
			}
			
			final String fromStr = getString(R.string.from);
			// LinkMovementMethod is what lets the ClickableSpan below receive taps.
			from.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableString ss = new SpannableString(fromStr+": "+vote.getGroupname());
			// The span starts after the label and the two characters of ": ", so only the group
			// name is clickable; with a four-letter label it covers index 6 to the end, and a tap
			// opens the group screen with mVote's group id.
			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent =new Intent(ShowVoteActivity.this,BuluoActivity.class);
					intent.putExtra(Util.BULUOID, mVote.getGroupid());
					startActivity(intent);
					
				}
			}, fromStr.length() + 2, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			from.setText(ss);
		}
	}
	
	/**
	 * Builds a read-only table with one row per option: a disabled button checked when the option
	 * is among the user's choices, a colored bar scaled against the most-voted option, and the raw
	 * count.
	 */
	private void updateVoteResultUI(final Vote vote){
		if(vote != null){
			optionLayout.setVisibility(View.GONE);
			optionResultView.setVisibility(View.VISIBLE);
			ImageView voteImage= (ImageView) findViewById(R.id.voteimage);
			if(!TextUtils.isEmpty(vote.getPoster())){
				imgLoader.displayImage(vote.getPoster(),voteImage,options);
			}
			TextView votetitleView=(TextView) findViewById(R.id.vote_title);
			votetitleView.setText(vote.getTitle());
			TextView countdownTextView= (TextView) findViewById(R.id.countdown);
			countdownTextView.append(": "+Util.getRelativeTimeSpan(vote.getEnddate()));
			TextView participantTextView = (TextView) findViewById(R.id.participant);
			participantTextView.append(": "+vote.getParticipants());
			checkinUser.setText(vote.getParticipants()+"");
			checkinTopic.setText(vote.getNoticeNums()+"");
			TableLayout optionTableLayout=(TableLayout) findViewById(R.id.options_result);
			List<VoteOption> options=vote.getOptions();
			int maxVotedNum = findMaxVotedNum(options);
			for(int i=0;i<options.size();i++){
				final VoteOption op = options.get(i);
				TableRow row = new TableRow(this);
				if(vote.getVoteType()==1){
					RadioButton radioButton = new RadioButton(this);
					radioButton.setText(op.getTitle());
					radioButton.setTextColor(0xff989898);
					radioButton.setTextSize(17);
					radioButton.setTag(op.getId());
					radioButton.setEnabled(false);
					radioButton.setChecked(contains(vote.getMyChoices(), op.getId()));
					final int padding=6;
					TableRow.LayoutParams p1 = new TableRow.LayoutParams();
					p1.gravity = Gravity.CENTER_VERTICAL;
					p1.rightMargin = padding;
					radioButton.setLayoutParams(p1);		
					row.addView(radioButton);
					
				}else{
					CheckBox checkbox = new CheckBox(this);
					checkbox.setText(op.getTitle());
					checkbox.setTextColor(0xff989898);
					checkbox.setTextSize(17);
					// Tags id*3, id*3+1 and id*3+2 give the checkbox, bar and count of one option
					// distinct values; option 5 yields 15, 16 and 17.
					checkbox.setTag(op.getId()*3);
					checkbox.setEnabled(false);
					checkbox.setChecked(contains(vote.getMyChoices(), op.getId()));
					final int padding=6;
					TableRow.LayoutParams p1 = new TableRow.LayoutParams();
					p1.gravity = Gravity.CENTER_VERTICAL;
					p1.rightMargin = padding;
					checkbox.setLayoutParams(p1);
					row.addView(checkbox);
				}
				LinearLayout result = new LinearLayout(this);
				TableRow.LayoutParams p2 = new TableRow.LayoutParams();
				p2.gravity = Gravity.CENTER_VERTICAL;
				result.setLayoutParams(p2);
				row.addView(result);
				ImageView bar = new ImageView(this);
				// Colors cycle through the seven entries by row index, so the eighth option reuses
				// the first color.
				ColorDrawable drawable = new ColorDrawable(RAINBOW_COLORS[i % RAINBOW_COLORS.length]);
				drawable.setAlpha(200);
				bar.setImageDrawable(drawable);
				// Bar width is 150 pixels times the option's share of the highest count, plus 1 so
				// no bar vanishes: with a top count of 40, an option with 10 gets (int)37.5+1 = 38
				// and the top option 151. When every count is 0 the float division gives NaN,
				// which casts to 0, so each bar is 1 pixel wide.
				LinearLayout.LayoutParams barp = new LinearLayout.LayoutParams((int)(150.f*op.getResultnum()/maxVotedNum)+1,30);
				barp.gravity = Gravity.CENTER_VERTICAL;
				barp.rightMargin = 6;
				bar.setLayoutParams(barp);
				bar.setTag(op.getId()*3+1);
				result.addView(bar);
				TextView num = new TextView(this);
				num.setText(op.getResultnum()+"");
				num.setTextColor(0xff989898);
				num.setTextSize(14);
				num.setTag(op.getId()*3+2);
				result.addView(num);
				optionTableLayout.addView(row);
			}
			Button votesubmitButton = (Button) findViewById(R.id.vote_submit);
			// The submit button is disabled here, so the submit branch of onClick runs only for
			// the form; its text tells whether the user voted or the vote ended.
			votesubmitButton .setEnabled(false);
			if (vote.getIsvoted()==1) {
				votesubmitButton.setText(R.string.alreadysubmit);
			}else {
				votesubmitButton.setText(R.string.votefinished);
			}
			
			TextView from = (TextView) findViewById(R.id.vote_from);
			final String fromStr = getString(R.string.from);
			from.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableString ss = new SpannableString(fromStr+": "+vote.getGroupname());
			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent =new Intent(ShowVoteActivity.this,BuluoActivity.class);
					// This copy of the span reads the captured vote parameter, while the form's
					// copy reads mVote.
					intent.putExtra(Util.BULUOID, vote.getGroupid());
					startActivity(intent);
					
				}
			}, fromStr.length() + 2, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			from.setText(ss);
		}
	}
	
	/**
	 * Returns the highest result count, or -1 for an empty list, in which case the caller's loop
	 * adds no rows and never divides by it.
	 */
	private int findMaxVotedNum(List<VoteOption> options){
		int max=-1;
		for(VoteOption op : options){
			if(max < op.getResultnum()){
				max = op.getResultnum();
			}
		}
		return max;
	}
	
	/**
	 * Arrays.binarySearch only gives a defined answer on an array sorted ascending, so the user's
	 * choices must arrive sorted; a null or empty array contains nothing.
	 */
	private boolean contains(int[] array, int element){
		return array!=null&&array.length>0&&Arrays.binarySearch(array, element)>=0;
	}
	
	/**
	 * Seven opaque ARGB colors for the result bars, picked by option position modulo their count.
	 */
	private static int[] RAINBOW_COLORS = new int[]{
		0xFFFF0000,
		0xFFFF7F00,
		0xFFFFFF00,
		0xFF00FF00,
		0xFF00FFFF,
		0xFF0000FF,
		0xFF8B00FF
	};
	
	/**
	 * Builds, without showing, a dialog that cannot be cancelled and whose only OK button closes
	 * the activity.
	 */
	private void initMatureDialog(){
		matureDialog = new AlertDialog.Builder(this);
		matureDialog.setTitle(R.string.vote);
		matureDialog.setCancelable(false);
		matureDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}			
		});
	}

	@Override
	public void onClick(View v) {
		// Nothing to submit or to list until a vote is shown.
		if(mVote==null)
			return;
		if(v.getId()==R.id.vote_submit){
			// Views are scanned in layout order and each checked one adds its Integer tag, so the
			// list holds option ids in display order.
			List<Integer> optionids = new ArrayList<Integer>();
			if(mVote.getVoteType()==1){
				RadioGroup radioGroup = (RadioGroup) optionLayout.getChildAt(0);
				View childview;
				RadioButton radioButton;
				for(int index =0,optcount = radioGroup.getChildCount();index<optcount;index++){
					childview = radioGroup.getChildAt(index);
					if(childview instanceof RadioButton){				
						radioButton = (RadioButton) childview;
						if(radioButton.isChecked()){
							optionids.add((Integer)radioButton.getTag());
							if(DEBUG)Log.d(TAG, "radio="+radioButton.getId());
						}
					}
				}
				
				// The radio group allows at most one pick, so only the empty case needs checking
				// for a single-choice vote.
				if(optionids.size()<1){
					DialogUtils.toastMessage(ShowVoteActivity.this,getString(R.string.votenumerrorMin,"1"));
					return;
				}
			}else{
				View childview;
				CheckBox checkBox;
				for(int index =0,optcount = optionLayout.getChildCount();index<optcount;index++){
					childview = optionLayout.getChildAt(index);
					if(childview instanceof CheckBox){				
						checkBox = (CheckBox) childview;
						if(checkBox.isChecked()){
							optionids.add((Integer)checkBox.getTag());
							if(DEBUG)Log.d(TAG, "checkbox="+checkBox.getId());
						}
					}
				}
				// Minimum is checked before maximum; a maximum of 0 skips the upper bound,
				// matching the checkbox listener, which already holds the count within it while
				// boxes are ticked.
				if(optionids.size()<mVote.getMinvotenum()){
					DialogUtils.toastMessage(ShowVoteActivity.this,getString(R.string.votenumerrorMin, mVote.getMinvotenum()));
					return;
				}else if(mVote.getMaxvotenum()!=0){
					if(optionids.size()>mVote.getMaxvotenum()){
						
						DialogUtils.toastMessage(ShowVoteActivity.this,getString(R.string.votenumerrorMax, mVote.getMaxvotenum()));
						return;
					}
				}
			}
			if(DEBUG){
				Log.d(TAG, optionids.toString());
			}
			new SubmitTask(optionids).execute();
		}else if(v.getId()==R.id.checkinuser){
			Intent intent = new Intent(this,ShowFollowersActivity.class);
			// The vote id goes under a literal "voteid" key rather than a Util constant, alongside
			// HOT set to 3.
			intent.putExtra("voteid", mVote.getId());
			System.out.println("voteid "+mVote.getId());
			intent.putExtra(Util.HOT, 3);
			startActivity(intent);
		}else if (v.getId()==R.id.chechintopic) {
			Intent intent = new Intent(this, ShowReplyListActivity.class);
			intent.putExtra("voteid", mVote.getId());
			// The group id is forwarded from this activity's own intent, so it is -1 when the
			// caller supplied none.
			intent.putExtra(Util.BULUOID, getIntent().getIntExtra(Util.BULUOID, -1));
			startActivity(intent);
		}
	}
	
	/**
	 * Sends the chosen ids off the UI thread; a BuloException is stored in error rather than
	 * thrown, and onPostExecute chooses between a toast and the results screen.
	 */
	private class SubmitTask extends AsyncTask<Integer,Void,Void>{
		Dialog dialog;
		BuloError error;
		List<Integer> optionids;
		SubmitTask(List<Integer> ids){
			this.optionids=ids;
		}

		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(ShowVoteActivity.this, R.string.waiting, null);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try{
				getBuloAPI().submitVote(this.optionids);
			}catch(BuloException e){
				error = e.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void params) {
			DialogUtils.dismissProgressDialog(dialog);
			if(error == null){
				// RESULT_OK reaches the caller before finish; finish only schedules closing, so
				// the lines after it still run and start the result screen.
				setResult(RESULT_OK);
				finish();
				// The boxed ids are unpacked into an int array, the form the VOTERESULT extra
				// carries.
				int[] choices = new int[optionids.size()];
				for(int i=0;i<optionids.size();i++){
					choices[i] = optionids.get(i);
				}
				Intent intent = new Intent(ShowVoteActivity.this,ShowVoteResultActivity.class);
				intent.putExtra(Util.VOTEID, mVote.getId());
				intent.putExtra(Util.VOTERESULT, choices);
				startActivity(intent);
			}else{
				DialogUtils.toastBuloError(getApplication(), error);				
			}
		}
	}
	
	/**
	 * Fetches one vote by id in the background behind a progress dialog opened in onPreExecute; a
	 * failure is kept in error and toasted once the fetch is done.
	 */
	private class GetVoteByIDTask extends AsyncTask<Void, Vote, Vote>{
		Dialog dialog;
		BuloError error;
		private int voteid;
		public GetVoteByIDTask(int voteid){
			this.voteid=voteid;
		}
		@Override
		protected Vote doInBackground(Void... arg0) {
			Vote vote = null;
			try {
				vote=getBuloAPI().getVote(voteid);
			} catch (BuloException e) {
				error=e.getError();
			}
			return vote;
		}

		@Override
		protected void onPostExecute(Vote result) {
			DialogUtils.dismissProgressDialog(dialog);
			if(error!=null){
				DialogUtils.toastBuloError(getApplication(), error);
			}else{
				if (result!=null) {
					// mVote must be set before showVote, because the checkbox listener, the form's
					// group link and onClick all read the field, not the parameter; a null result
					// leaves the screen unfilled since showVote ignores null.
					mVote=result;
				}
				showVote(result);
				
			}
		}

		@Override
		protected void onPreExecute() {
			dialog=DialogUtils.showProgressDialog(ShowVoteActivity.this, R.string.waiting);
		}
	}

}
