/*
 * Plays a video whose URL comes in the intent, either directly or, for type "flvcd", by asking the
 * server API for a list of segment URLs and playing them in turn. Before a URL is played, an HTTP
 * request resolves its redirect target. realVideoUrls and current are shared by the completion
 * handler, the prev/next buttons, saved state and the external-player chain, which all move the
 * same index. On a playback error, a dialog offers going back, replaying, or handing the segments
 * to an external player one at a time.
 */
package com.welrozo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welrozo.R;
import com.welrozo.app.BuloApplication;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoPlayerActivity extends Activity {
	private static final String TAG = "VideoPlayerActivity";
	private static boolean DEBUG = true;
	private VideoView mVideoView;
	private Dialog dialog;
	private String videoUrl = null;
	private String videoType = null;
	private String currentVideoUrl = null;
	private List<String> realVideoUrls = new ArrayList<String>();
	/**
	 * Index of the playing segment; it doubles as the external player's request code, so
	 * onActivityResult knows which segment returned.
	 */
	private int current = 0;
	private MediaController videoController;
	private AlertDialog.Builder errorDialogBuilder;
	private Dialog errorDialog;
	private GetRealVideoUrlsTask getRealVideoUrlsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		mVideoView = (VideoView) findViewById(R.id.video_player_view);
		videoController = new MediaController(this);
		mVideoView.setMediaController(videoController);

		mVideoView.requestFocus();
		if (getIntent() != null) {
			videoUrl = getIntent().getStringExtra(Util.VIDEO_URL);
			videoType = getIntent().getStringExtra(Util.VIDEO_TYPE);
		}
		// Saved state takes priority over the intent extras it holds. A saved non-empty segment
		// list is restored together with its index and plays on from that segment.
		if (savedInstanceState != null) {
			videoType = savedInstanceState.getString("videoType", videoType);
			videoUrl = savedInstanceState.getString("videoUrl", videoUrl);
			String[] urls = savedInstanceState.getStringArray("real_video_urls");
			if (urls != null && urls.length > 0) {
				current = savedInstanceState.getInt("current", 0);
				playVideo(Arrays.asList(urls));
			} else {
				initPlayer();
			}
		} else {
			initPlayer();
		}
		
	}
	
	private void initPlayer() {
		// Only "flvcd" asks the server for segments; any other type, or none, plays videoUrl as
		// one stream, and a null videoUrl plays nothing.
		if (videoType != null && videoType.equalsIgnoreCase("flvcd")) {
			getRealVideoUrlsTask = new GetRealVideoUrlsTask();
			getRealVideoUrlsTask.execute(videoUrl);
		}else {
			if (videoUrl != null) {
				initVideoView(videoUrl);
				mVideoView.start();
			}
		}
	}
	private String getRealPlayurl(String videoUrl) {
		String realUrl = videoUrl;
		if (videoUrl!=null && videoUrl.startsWith("http://")) {
			try {
				HttpURLConnection rulConnection = (HttpURLConnection)new URL(videoUrl).openConnection();
				rulConnection.setReadTimeout(30000);
				rulConnection.setRequestProperty("Connection", "close");
				rulConnection.getContent();
				int responseCode = rulConnection.getResponseCode();
				Log.d(TAG, "responseCode : "+responseCode);
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					realUrl = rulConnection.getURL().toString();
					break;
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
					// HttpURLConnection follows same-protocol redirects itself, so these codes
					// arise mainly when a redirect changes protocol.
					realUrl = rulConnection.getHeaderField("Location");
					break;
				default:
					realUrl = videoUrl;
					break;
				}
			} catch (Exception e) {
				realUrl = videoUrl;
			}
		}
		return realUrl;
	}
	
	/**
	 * Called once per segment: it shows a waiting dialog that onPrepared dismisses, resolves the
	 * URL in the background, and reinstalls the player listeners.
	 */
	private void initVideoView(final String videoUrl){
		dialog = DialogUtils.showProgressDialog(this, R.string.waiting);
		currentVideoUrl = videoUrl;
		// The link is followed off the UI thread; the player starts on it unless another
		// segment was chosen meanwhile.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return getRealPlayurl(videoUrl);
			}

			@Override
			protected void onPostExecute(String realUrl) {
				// If prev/next or completion moved to another segment while this one was
				// resolving, currentVideoUrl no longer matches and the stale result is dropped.
				if (videoUrl.equals(currentVideoUrl)) {
					mVideoView.setVideoURI(Uri.parse(realUrl));
					mVideoView.start();
				}
			}
		}.execute();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				DialogUtils.dismissProgressDialog(dialog);
				
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				VideoPlayerActivity.this.finish();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showErrorDialog();
				return true;
			}
		});
		// VideoView keeps one completion listener, so this replaces the one above. With three
		// segments and current at 2, completion makes current 3, which exceeds size-1 = 2, so the
		// activity finishes; for a single stream the list is empty, so the first completion
		// finishes.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				current++;
				if (realVideoUrls.size()-1 < current) {
					VideoPlayerActivity.this.finish();
				} else {
					currentVideoUrl = realVideoUrls.get(current);
					initVideoView(currentVideoUrl);
				}
				
			}
		});
	}
	@Override
	protected void onDestroy() {
		if (getRealVideoUrlsTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so playVideo does not run after
			// destruction.
			getRealVideoUrlsTask.cancel(true);
		}
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}
	
	private void showErrorDialog(){
		// The builder is made once and reused; each error shows a new dialog from it, stored in
		// errorDialog for the buttons to dismiss.
		if (errorDialogBuilder == null) {
			errorDialogBuilder = new AlertDialog.Builder(this);
		
			errorDialogBuilder.setTitle(R.string.suggestive);
			errorDialogBuilder.setMessage(R.string.play_video_error);
			errorDialogBuilder.setNegativeButton(R.string.back,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							errorDialog.dismiss();
							VideoPlayerActivity.this.finish();
						}
					});
			
			errorDialogBuilder.setNeutralButton(R.string.replay,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							errorDialog.dismiss();
							mVideoView.start();
						}
					});
			errorDialogBuilder.setPositiveButton(R.string.use_third_player,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							errorDialog.dismiss();
							try {
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse(getRealPlayurl(currentVideoUrl)),
										"video/*");
								startActivityForResult(intent, current);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
								new AlertDialog.Builder(VideoPlayerActivity.this)
										.setMessage("您好像没有外置播放器哦")
										.show();
							}
						}
					});
		}
		errorDialog = errorDialogBuilder.show();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (DEBUG) {
			Log.d("devuser", "onSaveInstanceState");
		}
		// For "flvcd", the segment list and index are saved, so onCreate can resume without a
		// server call; an empty list makes onCreate restart through initPlayer instead.
		if (videoType != null && videoType.equalsIgnoreCase("flvcd")) {
			String[] videoUrls = new String[realVideoUrls.size()];
			realVideoUrls.toArray(videoUrls);
			outState.putStringArray("real_video_urls", videoUrls);
			outState.putInt("current", current);
		} else {
			if (videoType != null) {
				outState.putString("videoType", videoType);
			}
			outState.putString("videoUrl", videoUrl);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plays the remaining segments externally one by one: returning from segment 1 of 3 starts
		// segment 2, and returning from the last finishes. With no segment list, any return
		// finishes at once.
		int index = requestCode+1;
		if (realVideoUrls.size()-1 < index) {
			this.finish();
		} else {
			Intent intent = new Intent(
					Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(getRealPlayurl(realVideoUrls.get(index))),
					"video/*");
			startActivityForResult(intent, index);
		}
	}
	
	private void playVideo(List<String> videoUrls){
		// A null list, which the segment task returns when the API call throws, ends the activity,
		// as does an empty one.
		if (videoUrls == null || videoUrls.size() == 0) {
			this.finish();
			return;
		}
		
		if (DEBUG) {
			for (int i = 0; i < videoUrls.size(); i++) {
				Log.d(TAG, videoUrls.get(i));
			}
		}
		realVideoUrls.clear();
		realVideoUrls.addAll(videoUrls);
		// Starts at current, which is 0 on a fresh load and the saved index after a restore.
		initVideoView(realVideoUrls.get(current));
		// Prev/next buttons exist only for more than one segment; each stops at the list's ends.
		if (videoUrls.size() > 1) {
			View.OnClickListener prevClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (current > 0) {
						current--;
						initVideoView(realVideoUrls.get(current));
					}
					
				}
			};
			View.OnClickListener nextClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (current < realVideoUrls.size()-1) {
						current++;
						initVideoView(realVideoUrls.get(current));
					}
					
				}
			};
			// MediaController takes the next listener first and the previous one second.
			videoController.setPrevNextListeners(nextClick, prevClick);
		}
	}
	private class GetRealVideoUrlsTask extends
			AsyncTask<String, Void, List<String>> {
		private Dialog dialog;
		protected void onPostExecute(List<String> result) {
			DialogUtils.dismissProgressDialog(dialog);
			playVideo(result);
		}

		protected void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(VideoPlayerActivity.this,R.string.waiting);
		}

		@Override
		protected List<String> doInBackground(String... params) {
			List<String> realVideoUrls = null;
			try {
				realVideoUrls =  ((BuloApplication)getApplication()).getBuloAPI().getRealVideoUrls(params[0]);
			} catch (BuloException e) {
			}
			return realVideoUrls;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mVideoView.stopPlayback();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
