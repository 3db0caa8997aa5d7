/*
 * Contract for a bitmap cache: key checks, path-based loads with an optional target size, storing,
 * and invalidation.
 */
package com.welrozo.imagemgr;

import android.graphics.Bitmap;

public interface IBitmapCache {
	boolean exists(String key);
	Bitmap loadData(String pathname);
	Bitmap loadData(String pathname, int width, int height);
	void storeData(String pathname, Bitmap data);
	void clear();
	void invalidate(String filter);
}
