/*
 * Shows the outcome of one vote as read-only option rows, each with a coloured bar and a count,
 * plus the vote's poster, title, deadline and group link. The Vote comes from a parcel extra, from
 * a configuration-change restore, or from a GetVoteTask fetch by VOTEID. All three paths end in
 * updateVoteResultUI. Options are ticked from the user's own choices, or from the VOTERESULT id
 * array when the vote has none. The participant and topic counters open follower and reply lists
 * for the vote.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.bean.Vote;
import com.welrozo.bean.VoteOption;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

import java.util.Arrays;
import java.util.List;

public class ShowVoteResultActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ShowVoteResultActivity";
	private Vote vote;
	/**
	 * Bar colours are picked by option index modulo 7, so the eighth option reuses the first
	 * colour.
	 */
	private static int[] RAINBOW_COLORS = new int[] { 0xffff0000, 0xffff7f00,
			0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xff8b00ff };
	/**
	 * Option ids from the VOTERESULT extra, used only when the vote has no choices of its own; it
	 * may be null.
	 */
	private int[] voteResults = null;

	private TextView checkinUser;
	private TextView checkinTopic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voteresultview);
		checkinUser = (TextView) findViewById(R.id.checkinuser);
		checkinTopic = (TextView) findViewById(R.id.chechintopic);

		checkinUser.setOnClickListener(this);
		checkinTopic.setOnClickListener(this);
		// Restores the Vote kept by onRetainNonConfigurationInstance, so no refetch is needed.
		// This local shadows the field, which therefore stays null on this path, and the click
		// handlers fall back to the VOTEID extra.
		Vote vote = (Vote) getLastNonConfigurationInstance();
		if (vote != null) {
			updateVoteResultUI(vote);
		} else {
			onNewIntent(getIntent());
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A Vote parcel is drawn directly; otherwise a VOTEID extra is required and fetched, and
		// having neither throws.
		voteResults = intent.getIntArrayExtra(Util.VOTERESULT);
		vote = intent.getParcelableExtra(Util.VOTE);
		if (vote == null) {
			int voteId = intent.getIntExtra(Util.VOTEID, -1);
			if (voteId == -1) {
				throw new RuntimeException("no vote or voteid passed in");
			} else {
				// The fetched Vote is drawn but not stored in the vote field, so later clicks take
				// their id from the VOTEID extra.
				new GetVoteTask(voteId).execute();
			}
		} else {
			updateVoteResultUI(vote);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return vote;
	}

	private void updateVoteResultUI(Vote vote) {
		ImageView voteImage = (ImageView) findViewById(R.id.voteimage);
		ViewGroup.LayoutParams lp = voteImage.getLayoutParams();
		// Poster height is 45% of the display width, for example 324 px on a 720 px wide display.
		lp.height = (int) (0.45 * this.getWindowManager().getDefaultDisplay()
				.getWidth());
		voteImage.setLayoutParams(lp);
		if (!TextUtils.isEmpty(vote.getPoster()))
			imgLoader.displayImage(vote.getPoster(), voteImage, options);

		TextView votetitleView = (TextView) findViewById(R.id.vote_title);
		votetitleView.setText(vote.getTitle());
		TextView countdownTextView = (TextView) findViewById(R.id.countdown);
		// append keeps the label text from the layout, so the view reads as label, colon, value.
		countdownTextView.append(": "
				+ Util.getRelativeTimeSpan(vote.getEnddate()));
		TextView participantTextView = (TextView) findViewById(R.id.participant);
		participantTextView.append(": "
				+ vote.getParticipants());
		checkinUser.setText(vote.getParticipants() + "");
		checkinTopic.setText(vote.getNoticeNums() + "");
		TableLayout optionTableLayout = (TableLayout) findViewById(R.id.options);
		List<VoteOption> options = vote.getOptions();
		int maxVotedNum = findMaxVotedNum(options);
		for (int i = 0; i < options.size(); i++) {
			VoteOption op = options.get(i);
			TableRow row = new TableRow(this);
			// Vote type 1 is drawn with radio buttons and any other type with checkboxes; both are
			// disabled because this screen only shows results.
			if (vote.getVoteType() == 1) {
				RadioButton radioButton = new RadioButton(this);
				radioButton.setText(op.getTitle());
				radioButton.setTextColor(0xff989898);
				radioButton.setTextSize(17);
				radioButton.setTag(op.getId());
				radioButton.setEnabled(false);

				Log.d(TAG, "setChecked myChoices: " + vote.getMyChoices()
						+ " ?= op.getid: " + op.getId());
				// The user's own choices decide the ticked state, and the VOTERESULT array takes
				// over only when they are null or empty.
				radioButton.setChecked(contains(vote.getMyChoices(), op.getId()));
				if (vote.getMyChoices() == null
						|| vote.getMyChoices().length == 0)
					radioButton.setChecked(contains(voteResults, op.getId()));
				LayoutParams p1 = new LayoutParams();
				p1.gravity = Gravity.CENTER_VERTICAL;
				p1.rightMargin = 6;
				radioButton.setLayoutParams(p1);
				row.addView(radioButton);
			} else {
				CheckBox checkbox = new CheckBox(this);
				checkbox.setText(op.getTitle());
				checkbox.setTextColor(0xff989898);
				checkbox.setTextSize(17);
				// The tags keep each option's three views apart; for option id 5, the checkbox
				// gets 15, the bar 16 and the count 17.
				checkbox.setTag(op.getId() * 3);
				checkbox.setEnabled(false);
				Log.d(TAG, "setChecked myChoices: " + vote.getMyChoices()
						+ " ?= op.getid: " + op.getId());
				checkbox.setChecked(contains(vote.getMyChoices(), op.getId()));

				if (vote.getMyChoices() == null
						|| vote.getMyChoices().length == 0)
					checkbox.setChecked(contains(voteResults, op.getId()));

				LayoutParams p1 = new LayoutParams();
				p1.gravity = Gravity.CENTER_VERTICAL;
				p1.rightMargin = 6;
				checkbox.setLayoutParams(p1);
				row.addView(checkbox);
			}

			LinearLayout result = new LinearLayout(this);
			LayoutParams p2 = new LayoutParams();
			p2.gravity = Gravity.CENTER_VERTICAL;
			result.setLayoutParams(p2);
			row.addView(result);

			ImageView bar = new ImageView(this);
			Drawable drawable = new ColorDrawable(RAINBOW_COLORS[i % RAINBOW_COLORS.length]);
			drawable.setAlpha(200);
			bar.setImageDrawable(drawable);
			// Width scales this option's count against the largest count, up to 150 px, plus 1 so
			// an empty bar still shows; 20 votes against a maximum of 40 gives 76 px. If every
			// count is 0, the float 0/0 is NaN, which casts to 0, so each bar is 1 px wide.
			LinearLayout.LayoutParams barp = new LinearLayout.LayoutParams(
					(int) ((float) 150 * op.getResultnum() / maxVotedNum) + 1,
					30);
			barp.gravity = Gravity.CENTER_VERTICAL;
			barp.rightMargin = 6;
			bar.setLayoutParams(barp);
			bar.setTag(op.getId() * 3 + 1);
			result.addView(bar);

			TextView num = new TextView(this);
			num.setText(op.getResultnum() + "");
			num.setTextColor(0xff989898);
			num.setTextSize(14);
			num.setTag(op.getId() * 3 + 2);
			result.addView(num);

			optionTableLayout.addView(row);

		}

		Button votesubmitButton = (Button) findViewById(R.id.vote_submit);
		votesubmitButton.setEnabled(false);
		// The disabled button only reports state: isvoted 1 shows the already-submitted text, and
		// any other value shows the finished text.
		if (vote.getIsvoted() == 1) {
			votesubmitButton.setText(R.string.alreadysubmit);
		} else {
			votesubmitButton.setText(R.string.votefinished);
		}

		TextView from = (TextView) findViewById(R.id.vote_from);
		String fromStr = getString(R.string.from);
		from.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableString ss = new SpannableString(fromStr + ": "
				+ vote.getGroupname());
		// The span starts after the label and its two-character ": " separator, so only the group
		// name is clickable.
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(ShowVoteResultActivity.this,
						BuluoActivity.class);
				// Reads the method parameter, so the link works whichever path supplied the Vote.
				intent.putExtra(Util.BULUOID, vote.getGroupid());
				startActivity(intent);
			}
		}, fromStr.length() + 2, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		from.setText(ss);
	}

	/**
	 * Returns -1 for an empty option list; in that case the row loop runs zero times and no bar is
	 * drawn.
	 */
	private int findMaxVotedNum(List<VoteOption> options) {
		int max = -1;
		for (VoteOption op : options) {
			if (max < op.getResultnum())
				max = op.getResultnum();
		}
		return max;
	}

	/**
	 * Binary search gives a correct answer only when the array is sorted ascending; a null or
	 * empty array counts as not containing the element.
	 */
	private boolean contains(int[] array, int element) {
		return array != null && array.length > 0
				&& Arrays.binarySearch(array, element) >= 0;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.checkinuser) {
			Intent intent = new Intent(this, ShowFollowersActivity.class);
			// The vote id is the shown Vote's, else the VOTEID extra.
			intent.putExtra("voteid", vote != null ? vote.getId() : getIntent().getIntExtra(Util.VOTEID, -1));
			intent.putExtra(Util.HOT, 3);
			startActivity(intent);
		} else if (v.getId() == R.id.chechintopic) {
			Intent intent = new Intent(this, ShowReplyListActivity.class);
			intent.putExtra("voteid", vote != null ? vote.getId() : getIntent().getIntExtra(Util.VOTEID, -1));
			// The group id is passed on from this activity's own extras, or -1 if absent.
			intent.putExtra(Util.BULUOID, getIntent().getIntExtra(Util.BULUOID,
					-1));
			startActivity(intent);
		}
	}

	/**
	 * Fetches one vote by id behind a modal progress dialog. error is set in doInBackground and
	 * checked in onPostExecute, which shows a toast instead of drawing when the fetch failed.
	 */
	private class GetVoteTask extends AsyncTask<Integer, Void, Vote> {
		Dialog dialog;
		int voteid;
		BuloError error;

		GetVoteTask(int voteid) {
			this.voteid = voteid;
		}

		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(
					ShowVoteResultActivity.this, R.string.waiting, null);
		}

		@Override
		protected Vote doInBackground(Integer... params) {
			Vote vote = null;
			try {
				vote = getBuloAPI().getVote(voteid);
			} catch (BuloException e) {
				error = e.getError();
			}
			return vote;
		}

		@Override
		public void onPostExecute(Vote vote) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(ShowVoteResultActivity.this
						.getApplication(), error);
			} else {
				updateVoteResultUI(vote);
			}
		}

	}

}
