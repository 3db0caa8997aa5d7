/*
 * Shows a grid of TV channels, filled first from the local channel content provider and then
 * refreshed by a background task that pages through the remote channel list and writes each
 * channel back into that provider. onCreate loads local rows into mChannelList, binds the grid
 * adapter to that same list object, and starts GetChannelTask. The loading bar is shown only when
 * the local query yielded no rows or no cursor, and only in that case does the task reload the
 * list from the provider when it finishes. Tapping a cell opens ShowChannelProActivity with the
 * channel id, and Back opens an exit dialog. The other three tasks fetch groups, one channel's
 * programs or recent programs into lists shown through listView, toggling the "more" footer by the
 * size of the returned page.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.adapter.BuluoAdapter;
import com.welrozo.adapter.ChannelAdapter3;
import com.welrozo.adapter.CurrentProgramAdapter;
import com.welrozo.adapter.ProgramsAdapter;
import com.welrozo.bean.Buluo;
import com.welrozo.bean.Channel;
import com.welrozo.bean.Program;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.provider.DataProvider;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.TVControl;
import com.welrozo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpgInfoActivity2 extends BaseActivity {

	private static final String TAG = "EpgInfoActivity2";

	private ProgressBar loadingProcess;
	private ListView listView;
	private List<Program> mProgramList = new ArrayList<Program>();
	private List<Program> mPlayingProgramList = new ArrayList<Program>();
	private List<Buluo> mBookmarkedBuluoList = new ArrayList<Buluo>();
	private List<Channel> mChannelList = new ArrayList<Channel>();
	private TextView moreTextView;
	private View moreView;
	private ProgressBar loadingprogress;
	private ProgramsAdapter programAdapter;
	private CurrentProgramAdapter playingProgramAdapter;
	private BuluoAdapter buluoAdapter;

	/**
	 * Read only by GetBuluoTask to scroll after appending a page: page 1 selects position 0, page
	 * 3 selects position 30.
	 */
	private int page = 1;


	
	/**
	 * Both arrays are filled in onCreate from resource arrays.
	 */
	private String[] channelNames; 
	private int[] channelIDs;

	private TVControl tvControl;
	private ChannelAdapter3 channelAdapter;
	private GridView channelGrid;
	/**
	 * Raw row count from the provider, or -1 when the query returned no cursor; rows skipped for a
	 * non-positive id are still counted.
	 */
	private int localChannelCount=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.epginfo2);

		initNavigateBar();
		
		
		loadingProcess = (ProgressBar) findViewById(R.id.epgLoadingProcess);
		// Hidden by default; shown below only when there is nothing local to display.
		loadingProcess.setVisibility(View.GONE);
		

		channelNames = getResources().getStringArray(R.array.tv_item_string);
		channelIDs = getResources().getIntArray(R.array.tv_item_id);
		
		
		((ImageView) findViewById(R.id.program))
		.setImageResource(R.drawable.bottom_show_selected);
		((TextView) findViewById(R.id.program_text))
				.setTextColor(Color.RED);
		((LinearLayout) findViewById(R.id.program_state))
				.setBackgroundResource(R.drawable.bottom_selected_bg);
		
		channelGrid = (GridView) findViewById(R.id.channel_gridview);

		
		channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Guards against a position beyond the adapter's current count, since the backing
				// list can be refilled.
				if (arg2 < channelAdapter.getCount()) {

					Intent intent = new Intent(EpgInfoActivity2.this,ShowChannelProActivity.class);
					intent.putExtra("channelId", channelAdapter.getItem(arg2).getChannelId());

					
					startActivity(intent);

				}

			}
		});
		

		// Local rows are loaded before the adapter is bound, so cached channels appear at once
		// while the network refresh runs.
		localChannelCount=insertLocalChannel();
		if (DEBUG)
		Log.d(TAG, "localChannelCount = " + localChannelCount);
		// Covers both an empty table (0) and a missing cursor (-1).
		if(localChannelCount<=0)
			loadingProcess.setVisibility(View.VISIBLE);


		// The adapter holds mChannelList itself, so later in-place refills plus
		// notifyDataSetChanged update the grid.
		channelAdapter=new ChannelAdapter3(EpgInfoActivity2.this,mChannelList);
		channelGrid.setAdapter(channelAdapter);
		new GetChannelTask().execute();
		
		
		
	}

	/**
	 * insert channel in  mChannelList from LocalDB
	 * */
	private int insertLocalChannel(){
		// Clearing first keeps a second call from GetChannelTask from duplicating entries.
		mChannelList.clear();
		return getChannelFromDB();
	}

	
	/**
	 * Reads every provider row into mChannelList, skipping ids of 0 or less. The return is the
	 * cursor's row count, not the list size: 5 rows with one id of 0 give 4 entries and return 5.
	 */
	private int getChannelFromDB(){
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(DataProvider.CHANNEL_URI, null, null, null, null);

		if (c != null) {
			while (c.moveToNext()) {
				Channel channel = new Channel();
				channel.setChannelId(c.getInt(c.getColumnIndex(DataProvider.KEY_CHANNELID)));
				channel.setChannelLogo(c.getString(c.getColumnIndex(DataProvider.KEY_CHANNEL_LOGO)));
				channel.setChannelName(c.getString(c.getColumnIndex(DataProvider.KEY_CHANNEL_NAME)));
				if (channel.getChannelId() > 0)
					mChannelList.add(channel);
			}
			int count = c.getCount();
			c.close();
			return count;
		}
		return -1;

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
		boolean res = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Back is consumed here; leaving goes through the exit dialog instead.
			getExitDialog().show();
			res = true;
			break;

		default:
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}


	
	private class GetChannelTask extends AsyncTask<Void, Void, Void> {

		Dialog dialog;
		BuloError error;

		@Override
		public void onPreExecute() {
		}



		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Remote pages are numbered from 1.
				int index = 1;
				while (true) {
					List<Channel> pageChannels = getBuloAPI().getChannels(
							index, Util.MAX_COUNT);
					index++;
					int length = pageChannels.size();
					// Each channel is written to the provider as soon as its page arrives, so
					// pages fetched before an exception stay stored.
					for (Channel ch : pageChannels) {
						insertChannel(ch);
					}

					// A short page ends the loop. With a page size of 20 and 45 channels the sizes
					// are 20, 20, 5 and the third request stops it; with exactly 40, a fourth
					// request returning 0 ends it.
					if (length < Util.MAX_COUNT) {
						break;
					}
				}
			} catch (BuloException be) {
				// The error is stored for onPostExecute, which runs on the UI thread and shows it.
				error = be.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void v) {
			if (error != null) {
				DialogUtils.toastBuloError(EpgInfoActivity2.this, error);
			} else {
				// A visible bar means the local list was empty at start, so it is rebuilt from the
				// rows just stored; otherwise the grid keeps its list and is only notified.
				if (loadingProcess.getVisibility() == View.VISIBLE) {
					insertLocalChannel();
					loadingProcess.setVisibility(View.GONE);
				}
				channelAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Matches existing rows by channel name, not id. A new name inserts id, name and logo; a
		 * known name updates only the logo, leaving the stored id and name as they were.
		 */
		private void insertChannel(Channel ch) {
			String where = DataProvider.KEY_CHANNEL_NAME + "=?";
			String[] whereArgs = new String[] { ch.getChannelName() };
			ContentResolver cr = getContentResolver();
			Log.d(TAG, DataProvider.CHANNEL_URI.getPath());
			Cursor c = cr.query(DataProvider.CHANNEL_URI, null, where, whereArgs, null);

			if (c.getCount() == 0) {
				ContentValues values = new ContentValues();
				values.put(DataProvider.KEY_CHANNELID, ch.getChannelId());
				values.put(DataProvider.KEY_CHANNEL_NAME,
						ch.getChannelName());
				if (DEBUG)
				Log.d(TAG, String.valueOf(ch.getChannelBigLogo()));
				// The big logo is preferred; the regular logo is the fallback.
				if(ch.getChannelBigLogo()!=null)
				values.put(DataProvider.KEY_CHANNEL_LOGO,
						ch.getChannelBigLogo());
				else
					values.put(DataProvider.KEY_CHANNEL_LOGO,
							ch.getChannelLogo());
				cr.insert(DataProvider.CHANNEL_URI, values);
			} else {
				ContentValues values = new ContentValues();
				if(ch.getChannelBigLogo()!=null)
					values.put(DataProvider.KEY_CHANNEL_LOGO,ch.getChannelBigLogo());
					else
						values.put(DataProvider.KEY_CHANNEL_LOGO,ch.getChannelLogo());				
				// Updates every row carrying this name.
				cr.update(DataProvider.CHANNEL_URI, values, where, whereArgs);
			}
			c.close();

		}
	};
	

	// Index of the first program that is upcoming or currently airing, 0 if none.
	private int findCurrentProgramIndex(List<Program> allProgramList) {
		Date now = new Date();
		for (int i = 0; i < allProgramList.size(); i++) {
			Program curProgram = allProgramList.get(i);
			// For programs 08:00–09:00 and 09:00–10:00: at 07:30 the first check returns 0, at
			// 09:30 the second check returns 1, and after 10:00 neither matches and 0 is returned.
			if (now.before(Util.StringToDate(curProgram.getStartTime()))) {
				return i;
			}
			if (now.after(Util.StringToDate(curProgram.getStartTime()))) {
				if (now.before(Util.StringToDate(curProgram.getEndTime()))) {
					return i;
				} 
			}
			
		}
		return 0;
	}
	
	/**
	 * Expects two Integer arguments, passed in order, with MAX_COUNT, to getGroupsByUserId.
	 */
	private class GetBuluoTask extends AsyncTask<Integer, Void, List<Buluo>> {

		private Dialog dialog;
		BuloError error;

		/**
		 * The progress dialog opened here is dismissed first thing in onPostExecute.
		 */
		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(EpgInfoActivity2.this,
					R.string.waiting, null);
		}

		@Override
		protected List<Buluo> doInBackground(Integer... params) {
			List<Buluo> buluoRemoteList = null;
			try {
				buluoRemoteList = getBuloAPI().getGroupsByUserId(params[0],
						params[1], Util.MAX_COUNT);
			} catch (BuloException be) {
				error = be.getError();
			}
			return buluoRemoteList;
		}

		@Override
		public void onPostExecute(List<Buluo> buluoRemoteList) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(EpgInfoActivity2.this, error);
			} else if (buluoRemoteList != null) {
				// Pages are appended, so the list grows with each run.
				mBookmarkedBuluoList.addAll(buluoRemoteList);
				buluoAdapter.notifyDataSetChanged();
				listView.setSelection((page - 1) * 15);

				// A page smaller than MAX_COUNT means there is no further page, so the "more" link
				// is hidden; a full page keeps it visible.
				if (buluoRemoteList.size() < Util.MAX_COUNT) {
					moreTextView.setVisibility(View.GONE);
					loadingprogress.setVisibility(View.GONE);
				} else {
					moreTextView.setVisibility(View.VISIBLE);
					loadingprogress.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Takes one channel id and fetches that channel's programs for the current system date.
	 */
	private class GetProgramByChannelTask extends AsyncTask<Integer, Void, List<Program>> {

		private Dialog dialog;
		BuloError error;

		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(EpgInfoActivity2.this,
					R.string.waiting, null);
		}

		@Override
		protected List<Program> doInBackground(Integer... channelIds) {
			List<Program> programRemoteList = null;
			try {
				programRemoteList = getBuloAPI().getProgramsByChannelId(
						channelIds[0], Util.getSystemDate());
			} catch (BuloException be) {
				error = be.getError();
			}
			return programRemoteList;
		}

		@Override
		public void onPostExecute(List<Program> programRemoteList) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(EpgInfoActivity2.this, error);
			} else {
				// Unlike the group and recent tasks, this replaces the list rather than appending
				// to it.
				mProgramList.clear();
				mProgramList.addAll(programRemoteList);
				programAdapter.notifyDataSetChanged();
				// Scrolls to the airing or next program found by findCurrentProgramIndex.
				listView.setSelection(findCurrentProgramIndex(programRemoteList));
				
				moreTextView.setVisibility(View.GONE);
				loadingprogress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The no-argument constructor shows the progress dialog; the other lets a caller run silently.
	 */
	private class GetRecentProgramTask extends AsyncTask<Integer, Void, List<Program>> {

		private Dialog dialog;
		BuloError error;

		private Boolean showDialog;

		public GetRecentProgramTask() {
			this.showDialog = true;
		}

		public GetRecentProgramTask(Boolean showDialog) {
			this.showDialog = showDialog;
		}

		@Override
		public void onPreExecute() {
			if (showDialog) {
				dialog = DialogUtils.showProgressDialog(EpgInfoActivity2.this,
						R.string.waiting, null);
			}
		}

		@Override
		protected List<Program> doInBackground(Integer... params) {
			List<Program> programRemoteList = null;
			try {
				// params[0] goes first and params[1] last, with MAX_COUNT between them.
				programRemoteList = getBuloAPI().getRecentPrograms(params[0], Util.MAX_COUNT, params[1].intValue());
			} catch (BuloException be) {
				error = be.getError();
			}
			return programRemoteList;
		}

		@Override
		public void onPostExecute(List<Program> programRemoteList) {
			// Dismissal mirrors onPreExecute, since the dialog exists only when showDialog was
			// true.
			if (showDialog) {
				DialogUtils.dismissProgressDialog(dialog);
			}
			if (error != null) {
				// The error toast is shown with the application context here.
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				// Results are appended to earlier pages, with the same short-page test deciding
				// the "more" link.
				mPlayingProgramList.addAll(programRemoteList);
				playingProgramAdapter.notifyDataSetChanged();

				if (programRemoteList.size() < Util.MAX_COUNT) {
					moreTextView.setVisibility(View.GONE);
					loadingprogress.setVisibility(View.GONE);
				} else {
					moreTextView.setVisibility(View.VISIBLE);
					loadingprogress.setVisibility(View.GONE);
				}
			}
		}
	}


}
