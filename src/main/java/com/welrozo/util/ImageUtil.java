/*
 * Bitmap helpers for decoding, cropping, compressing and watermarking, plus the display options
 * for the image loader. decodeFile limits the decoded size with a power-of-two sample.
 * cropAndScalePostPic builds on decodeFile and writes a reduced JPEG through jpegCompress.
 * cropAndScale and createWaterBitmap each return a new bitmap built from their input.
 */
package com.welrozo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welrozo.app.BuloApplication;

public class ImageUtil {
	/** Longest side a picture is decoded or posted at. */
	private static final int MAX_SIDE = 1024;
	/** Side of the square user avatar. */
	private static final int AVATAR_SIDE = 120;
	/**
	 * The quality, out of 100, that jpegCompress passes to Bitmap.compress.
	 */
	private static final int JPEG_QUALITY = 85;

	/**
	 * Options shared by every ImageLoader.displayImage call: cached in memory and on disk.
	 */
	public static DisplayImageOptions getDefaultOption() {
		// RGB_565 takes two bytes per pixel, half of ARGB_8888, and keeps no alpha.
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Decodes the file, halving the size until its longest side is at most 1024. Null when the
	 * file is missing or not a picture.
	 */
	public static Bitmap decodeFile(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This pass reads only the size; a missing or unreadable file leaves non-positive bounds,
		// so the loop below stops at once.
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// A 3000x2000 file: 3000 is over 1024, so the sample becomes 2; 1500 is still over, so 4;
		// 750 fits, so the image decodes at about 750x500.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap decodeStream(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	/**
	 * The centred square of src scaled to the avatar size; null for a null src.
	 */
	public static Bitmap cropAndScale(Bitmap src) {
		if (src == null) {
			return null;
		}
		// For a 200x120 source, side is 120, the crop starts at x 40, y 0, and the 120x120 square
		// is then scaled to AVATAR_SIDE.
		int side = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
				(src.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, AVATAR_SIDE, AVATAR_SIDE, true);
	}

	/**
	 * Writes the picture at path, at most 1024 on its longest side, as a JPEG in the data folder
	 * and returns that file's path. The original path comes back when it cannot be read or the
	 * copy cannot be written.
	 */
	public static String cropAndScalePostPic(String path) {
		Bitmap bitmap = decodeFile(path);
		if (bitmap == null) {
			return path;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > MAX_SIDE) {
			// A 2048x1536 bitmap has side 2048 and becomes 2048*1024/2048 by 1536*1024/2048, which
			// is 1024x768.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
					bitmap.getHeight() * MAX_SIDE / side, true);
		}
		// The file name is fixed, so each call overwrites the picture written by the previous one.
		File out = new File(BuloApplication.getAppDataPath(), "postpic.jpg");
		try {
			FileOutputStream os = new FileOutputStream(out);
			os.write(jpegCompress(bitmap));
			os.close();
		} catch (IOException e) {
			return path;
		}
		return out.getPath();
	}

	public static byte[] jpegCompress(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
		return os.toByteArray();
	}

	public static byte[] pngCompress(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	/**
	 * A new bitmap: src with watermark drawn in its bottom-right corner. Neither input is changed
	 * or recycled. Null when src is null.
	 */
	public static Bitmap createWaterBitmap(Bitmap src, Bitmap watermark) {
		if (src == null) {
			return null;
		}
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(src, 0, 0, null);
		// The watermark is placed 5 px in from the right and bottom edges; it is dereferenced
		// here, so it must be non-null.
		canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth() - 5,
				src.getHeight() - watermark.getHeight() - 5, null);
		return dest;
	}
}
