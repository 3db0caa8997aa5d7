/*
 * Shows one guess and lets the user submit an answer. The guess comes from a parcelable extra;
 * failing that, GetGuessByIdTask loads it by id. initGuessView fills the labels, the poster and a
 * clickable link to the guess's group. It also sets the submit button's state from the stored
 * answer and the start and end dates. SubmitGuessTask sends the answer and, on success, switches
 * the screen to the answered state and sets RESULT_OK.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.bean.Guess;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

import java.util.Date;

public class GuessActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "GuessActivity";
	public final static int GUESS_RESULT = 20013;

	private Guess guess;

	private TextView countdownTextView;
	private TextView participantTextView;
	private TextView guessTitleView;
	private EditText resultEdit;
	private Button submitButton;
	private TextView from;
	private ImageView imageView;
	private TextView guessResultText;
	private View myanswerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guess);

		countdownTextView = (TextView) findViewById(R.id.countdown);
		participantTextView = (TextView) findViewById(R.id.participant);
		guessTitleView = (TextView) findViewById(R.id.guessTitle);
		resultEdit = (EditText) findViewById(R.id.guessResult);
		submitButton = (Button) findViewById(R.id.guesssubmit);
		from = (TextView) findViewById(R.id.guess_from);
		imageView = (ImageView) findViewById(R.id.guessImage);
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// The poster height is 45% of the screen width; for example, a 720 px wide display gives
		// 324 px.
		lp.height = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.45);
		imageView.setLayoutParams(lp);
		guessResultText = (TextView) findViewById(R.id.guessText);
		myanswerLayout = findViewById(R.id.myanswerLayout);

		guess = getIntent().getParcelableExtra(Util.GUESS);

		if (guess != null) {
			initGuessView();
		} else {
			// The default id of -1 skips the fetch, so with neither extra the screen keeps its
			// layout defaults.
			int guessid = getIntent().getIntExtra(Util.GUESSID, -1);
			if (guessid >= 0) {
				new GetGuessByIdTask(guessid).execute();
			}
		}
	}

	private void initGuessView() {
		if (guess != null) {
			// Appends to the label text already in the layout rather than replacing it.
			countdownTextView.append(": " + Util.getRelativeTimeSpan(guess.getEnddate()));
			participantTextView.append(": " + guess.getParticipants());
			guessTitleView.setText(guess.getTitle());
			submitButton.setOnClickListener(this);
			if (!TextUtils.isEmpty(guess.getPoster())) {
				Bitmap bitmap = getThumbnailManager().loadImage(
						new ThumbnailManager.Request(Uri.parse(guess.getPoster()), imageView));
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
			// Input hidden and button disabled by default; only the open-guess branch below
			// re-enables them.
			resultEdit.setVisibility(View.GONE);
			myanswerLayout.setVisibility(View.GONE);
			submitButton.setEnabled(false);

			Date startDate = Util.StringToDate(guess.getStartdate());
			Date endDate = Util.StringToDate(guess.getEnddate());
			Date currentDate = new Date();
			// An earlier answer takes precedence over the dates: it is shown and the button stays
			// disabled.
			if (guess.getIsguessed() == 1) {
				myanswerLayout.setVisibility(View.VISIBLE);
				if (DEBUG) {
					Log.d(TAG, guess.getMyresult());
				}
				guessResultText.setText(guess.getMyresult());
				submitButton.setText(R.string.alreadysubmit);
			} else {
				// A start after now means not started, and an end before now means finished; only
				// a guess inside its window accepts an answer.
				if (startDate.after(currentDate)) {
					submitButton.setText(R.string.guessnostart);
				} else if (endDate.before(currentDate)) {
					submitButton.setText(R.string.guessfinished);
				} else {
					submitButton.setEnabled(true);
					submitButton.setTextColor(Color.WHITE);
					resultEdit.setVisibility(View.VISIBLE);
				}
			}

			String fromStr = getString(R.string.from);
			// Without a link movement method the ClickableSpan would not receive taps.
			from.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableString ss = new SpannableString(fromStr + ": " + guess.getGroupname());
			ss.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(GuessActivity.this, BuluoActivity.class);
					intent.putExtra(Util.BULUOID, guess.getGroupid());
					startActivity(intent);
				}
			}, fromStr.length() + 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			from.setText(ss);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guesssubmit) {
			// An empty answer is ignored; the progress dialog is always requested here.
			if (!TextUtils.isEmpty(resultEdit.getText())) {
				new SubmitGuessTask(guess.getId(), resultEdit.getText().toString(), true).execute();
			}
		}
	}

	private class GetGuessByIdTask extends AsyncTask<Void, Guess, Guess> {
		int guessId;
		Dialog dialog;
		BuloError error;

		public GetGuessByIdTask(int guessId) {
			this.guessId = guessId;
		}

		@Override
		protected Guess doInBackground(Void... params) {
			Guess guess = null;
			try {
				guess = getBuloAPI().getGuess(guessId);
			} catch (BuloException e) {
				error = e.getError();
			}
			return guess;
		}

		@Override
		protected void onPostExecute(Guess result) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				// A null result keeps the current guess, which is still null on this path, so
				// initGuessView then does nothing.
				if (result != null) {
					guess = result;
				}
				initGuessView();
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(GuessActivity.this, R.string.waiting);
		}
	}

	private class SubmitGuessTask extends AsyncTask<Integer, Void, Void> {
		int guessId;
		String guessResult;
		Dialog dialog;
		Boolean showDialog;
		BuloError error;

		@Override
		public void onPreExecute() {
			// The constructor has already set showDialog by the time execute invokes this.
			if (showDialog) {
				dialog = DialogUtils.showProgressDialog(GuessActivity.this, R.string.waiting, null);
			}
		}

		SubmitGuessTask(int id, String result, Boolean showDialog) {
			guessId = id;
			guessResult = result;
			this.showDialog = showDialog;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				getBuloAPI().submitGuess(guessId, guessResult);
			} catch (BuloException e) {
				error = e.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void params) {
			if (showDialog) {
				DialogUtils.dismissProgressDialog(dialog);
			}
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				// Mirrors the already-guessed state of initGuessView: the answer is shown, input
				// is hidden and the button is disabled.
				setResult(RESULT_OK);
				myanswerLayout.setVisibility(View.VISIBLE);
				guessResultText.setText(guessResult);
				resultEdit.setVisibility(View.GONE);
				submitButton.setEnabled(false);
				submitButton.setText(R.string.alreadysubmit);
			}
		}
	}
}
