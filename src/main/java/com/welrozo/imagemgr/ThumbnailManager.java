/*
 * Serves images by URL from three tiers: an LruCache in memory, the IBitmapCache given at
 * construction, and an HTTP fetch on the given executor. The hashed URL is the key in both caches.
 * Fetched images are stored on the worker thread, and then put in memory and shown on the main
 * thread through mHandler. mPending holds the latest URI asked for each ImageView, so a late
 * result never overwrites a newer request.
 */
package com.welrozo.imagemgr;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.welrozo.util.HttpUtil;
import com.welrozo.util.ImageUtil;
import com.welrozo.util.StringUtils;

/**
 * Loads images by URL through a memory cache and a persistent cache. A cached image is returned at
 * once; otherwise loadImage returns null, fetches the image on the executor, stores it and sets it
 * into the request's ImageView, unless that view has since been asked for another image.
 */
public class ThumbnailManager {
	private static final String TAG = "ThumbnailManager";
	/**
	 * Counts entries, not bytes, because LruCache's default sizeOf is 1; at most 40 bitmaps stay
	 * in memory whatever their size.
	 */
	private static final int MEMORY_ENTRIES = 40;

	private final IBitmapCache mPersistent;
	private final ExecutorService mExecutor;
	private final HttpClient mHttpClient = HttpUtil.createHttpClient();
	private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(MEMORY_ENTRIES);
	/**
	 * Weak keys let a discarded view drop out, and the synchronized wrapper lets worker and main
	 * threads share the map.
	 */
	private final Map<ImageView, Uri> mPending = Collections
			.synchronizedMap(new WeakHashMap<ImageView, Uri>());
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static class Request {
		final Uri uri;
		final ImageView view;

		public Request(Uri uri, ImageView view) {
			this.uri = uri;
			this.view = view;
		}
	}

	public ThumbnailManager(IBitmapCache persistent, ExecutorService executor) {
		mPersistent = persistent;
		mExecutor = executor;
	}

	public Bitmap loadImage(final Request request) {
		final String name = StringUtils.computeHashedName(request.uri.toString());
		Bitmap bitmap = mMemory.get(name);
		if (bitmap == null && mPersistent.exists(name)) {
			bitmap = mPersistent.loadData(name);
			if (bitmap != null) {
				mMemory.put(name, bitmap);
			}
		}
		if (bitmap != null) {
			// Removing the view here keeps an earlier fetch for it from replacing this image when
			// that fetch arrives.
			mPending.remove(request.view);
			return bitmap;
		}
		mPending.put(request.view, request.uri);
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap fetched = fetch(request.uri);
				if (fetched == null) {
					return;
				}
				// storeData runs on the executor thread, so disk writing stays off the main
				// thread.
				mPersistent.storeData(name, fetched);
				mHandler.post(new Runnable() {
					public void run() {
						mMemory.put(name, fetched);
						// The view asks for A, then for B; when A arrives, mPending holds B, so A
						// is cached but not shown.
						if (request.uri.equals(mPending.get(request.view))) {
							mPending.remove(request.view);
							request.view.setImageBitmap(fetched);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * Drops the images held in memory and forgets the views still waiting.
	 */
	public void clear() {
		mMemory.evictAll();
		// Fetches still in flight will store their images, but no view is updated from them.
		mPending.clear();
	}

	private Bitmap fetch(Uri uri) {
		try {
			// HttpGet throws IllegalArgumentException for a malformed URI, which is caught below.
			HttpResponse response = mHttpClient.execute(new HttpGet(uri.toString()));
			InputStream in = HttpUtil.getUngzippedContent(response.getEntity());
			Bitmap bitmap = ImageUtil.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Log.d(TAG, "fetch " + uri, e);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "bad uri " + uri, e);
		}
		return null;
	}
}
