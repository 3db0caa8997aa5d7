/*
 * Stores bitmaps as PNG files in one folder and reads them back, as a disk tier behind
 * IBitmapCache. storeData creates the folder on demand, so exists and invalidate simply find
 * nothing before the first store. loadData decodes either the whole file or a reduced copy sized
 * from the file's bounds.
 */
package com.welrozo.imagemgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrozo.app.BuloApplication;

/**
 * Bitmaps kept as PNG files in the "thumbnails" folder of the app data path. Keys and pathnames
 * are file names inside that folder.
 */
public class ThumbnailFSPersistent implements IBitmapCache {
	private final File mRoot;

	public ThumbnailFSPersistent() {
		// The folder is fixed once at construction from the app data path.
		mRoot = new File(BuloApplication.getAppDataPath(), "thumbnails");
	}

	@Override
	public boolean exists(String key) {
		// isFile is false both for a missing name and for a directory of that name.
		return new File(mRoot, key).isFile();
	}

	@Override
	public Bitmap loadData(String pathname) {
		return BitmapFactory.decodeFile(new File(mRoot, pathname).getPath());
	}

	/**
	 * Decoded at the largest power-of-two reduction that still covers width x height.
	 */
	@Override
	public Bitmap loadData(String pathname, int width, int height) {
		// A 1000x800 file asked for 200x150: 500x400 covers it, so the sample becomes 2; 250x200
		// covers it, so 4; 125 is under 200, so decoding uses 4 and gives about 250x200.
		String path = new File(mRoot, pathname).getPath();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels, and the
		// loop below needs them.
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (opts.outWidth / (opts.inSampleSize * 2) >= width
				&& opts.outHeight / (opts.inSampleSize * 2) >= height) {
			opts.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	public void storeData(String pathname, Bitmap data) {
		// createTempFile needs an existing directory, so the folder is created first.
		mRoot.mkdirs();
		try {
			// written aside, then renamed, so that a reader never sees a half-written file
			File part = File.createTempFile(pathname, ".part", mRoot);
			FileOutputStream os = new FileOutputStream(part);
			data.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			part.renameTo(new File(mRoot, pathname));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clear() {
		// Every name contains the empty string, so this deletes every file in the folder, leftover
		// .part files included.
		invalidate("");
	}

	/**
	 * Deletes every stored file whose name contains filter.
	 */
	@Override
	public void invalidate(String filter) {
		File[] files = mRoot.listFiles();
		// listFiles gives null when the folder does not exist yet or cannot be listed.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getName().contains(filter)) {
				f.delete();
			}
		}
	}
}
