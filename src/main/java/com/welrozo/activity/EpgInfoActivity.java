/*
 * Shows a TV program guide: a gallery of channels read from the content provider, and below it a
 * list whose adapter and data follow the selected channel. Two pseudo channels, -1 and -2, switch
 * the list to bookmarked groups and to currently playing programs. These two load page by page
 * through a footer "more" view, while an ordinary channel loads its whole schedule for the system
 * date. Each fetch runs in an AsyncTask whose onPostExecute fills one of the shared lists and
 * notifies its adapter. A single page counter serves both paged lists, and moreTask keeps the
 * latest paged request so refresh can cancel it.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.adapter.BuluoAdapter;
import com.welrozo.adapter.ChannelAdapter;
import com.welrozo.adapter.ChannelWrapper;
import com.welrozo.adapter.CurrentProgramAdapter;
import com.welrozo.adapter.ProgramsAdapter;
import com.welrozo.bean.Buluo;
import com.welrozo.bean.Channel;
import com.welrozo.bean.Program;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.provider.DataProvider;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Deprecated
public class EpgInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "EpgInfoActivity";

	private ProgramsAdapter programAdapter;

	/**
	 * Each list is handed to its adapter in onCreate, and every change to it below is followed by
	 * notifyDataSetChanged on that adapter.
	 */
	private List<Program> mProgramList = new ArrayList<Program>();
	private List<Program> mPlayingProgramList = new ArrayList<Program>();
	private List<Buluo> mBookmarkedBuluoList = new ArrayList<Buluo>();

	private Gallery channelGallery;
	private ChannelAdapter channelAdapter;
	/**
	 * Channel rows from DataProvider.CHANNEL_URI, queried once in onCreate and given to
	 * channelAdapter; GetChannelTask only inserts rows and notifies the adapter.
	 */
	private Cursor mCursor;
	private ListView listView;
	private TextView moreTextView;
	private ProgressBar loadingprogress;
	private CurrentProgramAdapter playingProgramAdapter;
	private BuluoAdapter buluoAdapter;
	/**
	 * Footer holding the "more" text and the loading bar; both stay hidden until a paged load
	 * returns a full page.
	 */
	private View moreView;

	private int page = 1;
	/**
	 * Only the paged requests started by more() are stored here, so refresh has one to cancel.
	 */
	private AsyncTask<Integer, Void, ?> moreTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epginfo);
		// onClick tells apart refreshbutton and composebutton by view id, so the activity
		// registers itself for both.
		super.setRefreshHandler(this);
		super.setComposeHandler(this);
		initNavigateBar();

		// Marks the program tab as selected in the bottom bar: icon, red label and background.
		ImageView programImage = (ImageView) findViewById(R.id.program);
		programImage.setImageResource(R.drawable.bottom_show_selected);

		TextView textView = (TextView) findViewById(R.id.program_text);
		textView.setTextColor(Color.RED);

		LinearLayout programState = (LinearLayout) findViewById(R.id.program_state);
		programState.setBackgroundResource(R.drawable.bottom_selected_bg);

		listView = (ListView) findViewById(R.id.programlist);

		moreView = getLayoutInflater().inflate(R.layout.moreview, null);

		loadingprogress = (ProgressBar) moreView
				.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.GONE);

		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(this);

		moreTextView.setVisibility(View.GONE);

		// The footer is added before any adapter is set on the list.
		listView.addFooterView(moreView);
		channelGallery = (Gallery) findViewById(R.id.channelgallery);
		channelGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The channel id comes from the tag on the clicked item view.
						ChannelWrapper wrapper = (ChannelWrapper) (view
								.getTag());
						if (DEBUG)
							Log.d(TAG, "wrapper id =" + wrapper.getChannelId());
						page = 1;
						if (wrapper != null) {
							if (wrapper.getChannelId() == -1) {
								if (!(listView.getAdapter() instanceof BuluoAdapter)) {
									listView.setAdapter(buluoAdapter);
								}
								// The group list is fetched only while it is empty, so switching
								// back to this channel keeps any pages already loaded, and page goes
								// on from the last of them. The refresh button clears the list first
								// so it can reload.
								if(buluoAdapter.getCount() <= 0)
									new GetBuluoTask().execute(0,1);
								else
									page = (mBookmarkedBuluoList.size() + 14) / 15;
							} else if (wrapper.getChannelId() == -2) {
								if (!(listView.getAdapter() instanceof CurrentProgramAdapter)) {
									listView.setAdapter(playingProgramAdapter);
								}
								// Same rounding as the group list: 31 programs give (31 + 14) / 15
								// = 3, so the next "more" asks for page 4.
								if(playingProgramAdapter.getCount() <= 0)
									new GetRecentProgramTask().execute(page);
								else
									page = (mPlayingProgramList.size() + 14) / 15;
							} else {
								if (DEBUG)
									Log.d(TAG, "channelid="
											+ wrapper.getChannelId());
								// Unlike the pseudo channels, an ordinary channel reloads its
								// schedule on every click.
								if (!(listView.getAdapter() instanceof ProgramsAdapter)) {
									listView.setAdapter(programAdapter);
								}
								new GetProgramByChannelTask().execute(wrapper
										.getChannelId());
							}
						}
					}
				});

		// The list starts on the currently playing adapter, matching the GetRecentProgramTask
		// started below with page 1.
		programAdapter = new ProgramsAdapter(this,mProgramList,listView);
		playingProgramAdapter = new CurrentProgramAdapter(this,
				mPlayingProgramList,listView);
		buluoAdapter = new BuluoAdapter(this, mBookmarkedBuluoList,listView);
		listView.setAdapter(playingProgramAdapter);

		mCursor = getContentResolver().query(DataProvider.CHANNEL_URI, null, null, null,
				null);
		channelAdapter = new ChannelAdapter(this, mCursor);
		channelGallery.setAdapter(channelAdapter);
		// Channels are fetched from the API only while the provider holds none.
		if(mCursor.getCount() == 0)
			new GetChannelTask().execute();
		new GetRecentProgramTask().execute(page);
		channelGallery.setSelection(1);
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog and returns true so the default handling does not run; other
		// keys go to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			getExitDialog().show();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private class GetChannelTask extends AsyncTask<Void, Void, Void> {
		BuloError error;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				int page = 1;
				// Pseudo channels: -1 for favourites, -2 for currently playing
				Channel favoriteChannel = new Channel();
				favoriteChannel.setChannelId(-1);
				favoriteChannel.setChannelName(getResources().getString(R.string.myfavorite));
				insertChannel(favoriteChannel);

				Channel currentPlayChannel = new Channel();
				currentPlayChannel.setChannelId(-2);
				currentPlayChannel.setChannelName(getResources().getString(R.string.currentplay));
				insertChannel(currentPlayChannel);
				while (true) {
					List<Channel> pageChannels = getBuloAPI().getChannels(page++,
							Util.MAX_COUNT);
					int length = pageChannels.size();
					for (Channel ch : pageChannels) {
						insertChannel(ch);
					}
					if (length < Util.MAX_COUNT) {
						break;
					}
				}

			} catch (BuloException e) {
				error = e.getError();
			}
			return null;
		}

		public void onPostExecute(Void param) {
			// Runs on the UI thread: on error a toast is shown, otherwise the gallery adapter is
			// told that rows were added.
			if (error != null) {
				DialogUtils.toastBuloError(EpgInfoActivity.this, error);
			} else {
				channelAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Inserts only when no row has the same channel name, so running the task again adds no
		 * duplicates and only the first channel of a given name is kept.
		 */
		private void insertChannel(Channel ch) {
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(DataProvider.CHANNEL_URI, null, DataProvider.KEY_CHANNEL_NAME + "=?",
					new String[] { ch.getChannelName() }, null);
			if (cursor.getCount() == 0) {
				ContentValues values = new ContentValues();
				values.put(DataProvider.KEY_CHANNELID, ch.getChannelId());
				values.put(DataProvider.KEY_CHANNEL_NAME, ch.getChannelName());
				values.put(DataProvider.KEY_CHANNEL_LOGO, ch.getChannelLogo());
				cr.insert(DataProvider.CHANNEL_URI, values);
			}
			cursor.close();
		}
	}

	private class GetProgramByChannelTask extends
			AsyncTask<Integer, Void, List<Program>> {
		private Dialog dialog;
		BuloError error;

		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(EpgInfoActivity.this, R.string.waiting,
					null);
		}

		@Override
		protected List<Program> doInBackground(Integer... params) {
			List<Program> programs = null;
			try {
				programs = getBuloAPI().getProgramsByChannelId(params[0],
						Util.getSystemDate());
			} catch (BuloException e) {
				error = e.getError();
			}
			return programs;
		}

		public void onPostExecute(List<Program> programs) {

			DialogUtils.dismissProgressDialog(dialog);
			// error is checked first because programs is null whenever the call threw.
			if (error != null) {
				DialogUtils.toastBuloError(EpgInfoActivity.this, error);
			} else {
				// The schedule replaces the list rather than appending, the list scrolls to the
				// current program, and the footer is hidden since this list is not paged.
				mProgramList.clear();
				mProgramList.addAll(programs);
				programAdapter.notifyDataSetChanged();
				listView.setSelection(findCurrentProgramIndex(programs));
				moreTextView.setVisibility(View.GONE);
				loadingprogress.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns the index of the first program, in list order, that has not started yet or is
	 * running now; with programs 0 and 1 ended and program 2 running, it returns 2. When every
	 * program has ended, or the list is empty, it returns 0.
	 */
	private int findCurrentProgramIndex(List<Program> programs){
		Date now = new Date();;
		for(int i=0 ; i<programs.size(); i++){
			Program p = programs.get(i);
			if(now.before(Util.StringToDate(p.getStartTime())) ||
					(now.after(Util.StringToDate(p.getStartTime()))
							&& now.before(Util.StringToDate(p.getEndTime()))))
				return i;
		}
		return 0;
	}

	private class GetRecentProgramTask extends
			AsyncTask<Integer, Void, List<Program>> {
		private Dialog dialog;
		BuloError error;
		/**
		 * false marks a request from more(): no progress dialog, and a failure steps page back.
		 */
		private Boolean showDialog = true;
		public GetRecentProgramTask(){
			showDialog = true;
		}
		public GetRecentProgramTask(Boolean showDialog){
			this.showDialog = showDialog;
		}
		public void onPreExecute() {
			if(showDialog)
				dialog = DialogUtils.showProgressDialog(EpgInfoActivity.this, R.string.waiting,
					null);
		}

		@Override
		protected List<Program> doInBackground(Integer... params) {
			List<Program> programs = null;
			try {
				// Asks for page params[0] with MAX_COUNT items, passing 0 as the third argument.
				programs = getBuloAPI().getRecentPrograms(params[0],
						Util.MAX_COUNT, 0);
			} catch (BuloException e) {
				error = e.getError();
			}
			return programs;
		}

		public void onPostExecute(List<Program> programs) {
			if(showDialog)
				DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
				// A failed "more" steps page back, so the next one asks the same page again.
				if (!showDialog)
					page--;
			} else {
				mPlayingProgramList.addAll(programs);
				playingProgramAdapter.notifyDataSetChanged();
				// The "more" text is shown only after a full page, since a shorter page means
				// there is nothing further.
				if (programs.size() < Util.MAX_COUNT) {
					moreTextView.setVisibility(View.GONE);
					loadingprogress.setVisibility(View.GONE);
				} else {
					moreTextView.setVisibility(View.VISIBLE);
					loadingprogress.setVisibility(View.GONE);
				}
			}
		}
	}

	private class GetBuluoTask extends AsyncTask<Integer, Void, List<Buluo>> {
		private Dialog dialog;
		BuloError error;

		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(EpgInfoActivity.this, R.string.waiting,
					null);
		}

		@Override
		protected List<Buluo> doInBackground(Integer... params) {
			List<Buluo> bookmarkedBuluos = null;
			try {
				// Callers pass 0 and the page number as the first two arguments.
				bookmarkedBuluos = getBuloAPI().getGroupsByUserId(params[0],
						params[1], Util.MAX_COUNT);
			} catch (BuloException e) {
				error = e.getError();
			}
			return bookmarkedBuluos;
		}

		public void onPostExecute(List<Buluo> groups) {

			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(EpgInfoActivity.this, error);
				// A failed "more" steps page back, so the next one asks the same page again.
				if (page > 1)
					page--;
			} else if (groups != null) {
				mBookmarkedBuluoList.addAll(groups);
				buluoAdapter.notifyDataSetChanged();
				// Scrolls to the first row of the page just added when pages hold 15 rows: page 3
				// goes to row 30.
				listView.setSelection((page - 1) * 15);
				if (groups.size() < Util.MAX_COUNT) {
					moreTextView.setVisibility(View.GONE);
					loadingprogress.setVisibility(View.GONE);
				} else {
					moreTextView.setVisibility(View.VISIBLE);
					loadingprogress.setVisibility(View.GONE);
				}
			}
		}
	}

	private void more() {
		// The channel is taken from the tag of the gallery's selected view, not from the adapter
		// now on the list.
		ChannelWrapper wrapper = (ChannelWrapper) channelGallery.getSelectedView().getTag();
		// page is shared by all three lists and reset to 1 when a channel is picked, or to the
		// pages already loaded when its list is kept. It is advanced before the request, so the
		// first "more" asks for page 2.
		page++;
		if (wrapper != null) {
			if (wrapper.getChannelId() == -1) {
				moreTask = new GetBuluoTask().execute(0,page);
			} else if (wrapper.getChannelId() == -2) {
				moreTask = new GetRecentProgramTask(false).execute(page);
			} else {
				// page is still advanced here, but an ordinary channel refetches its whole
				// schedule and is not stored in moreTask.
				new GetProgramByChannelTask().execute(wrapper.getChannelId());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.refreshbutton) {

			// Refresh empties the paged lists and starts again from page 1 rather than adding to
			// what is loaded.
			ChannelWrapper wrapper = (ChannelWrapper) channelGallery.getSelectedView().getTag();
			page = 1;
			// A "more" still loading would add its page after the cleared list.
			if (moreTask != null)
				moreTask.cancel(true);
			if (wrapper != null) {
				if (wrapper.getChannelId() == -1) {
					if (!(listView.getAdapter() instanceof BuluoAdapter)) {
						listView.setAdapter(buluoAdapter);
					}
					mBookmarkedBuluoList.clear();
					buluoAdapter.notifyDataSetChanged();
					new GetBuluoTask().execute(0,1);
				} else if (wrapper.getChannelId() == -2) {
					if (!(listView.getAdapter() instanceof CurrentProgramAdapter)) {
						listView.setAdapter(playingProgramAdapter);
					}
					mPlayingProgramList.clear();
					playingProgramAdapter.notifyDataSetChanged();
					new GetRecentProgramTask().execute(1);
				} else {
					if (DEBUG)
						Log.d(TAG, "channelid=" + wrapper.getChannelId());
					if (!(listView.getAdapter() instanceof ProgramsAdapter)) {
						listView.setAdapter(programAdapter);
					}
					new GetProgramByChannelTask().execute(wrapper.getChannelId());
				}
			}
		} else if (v.getId() == R.id.composebutton) {
			// Compose opens PostMessageActivity for a PostMySelf post and expects a result under
			// POSTMSG_RESULT.
			Intent intent = new Intent(EpgInfoActivity.this,
					PostMessageActivity.class);
			intent.putExtra(Util.POSTTYPE, PostMsgType.PostMySelf.getType());
			startActivityForResult(intent, PostMessageActivity.POSTMSG_RESULT);
		} else if (v.getId() == R.id.moreTextView) {
			more();
		}
	}
}
