/*
 * Reads and writes files, either as whole UTF-8 strings or as byte streams, addressed by File or
 * by a name resolved under BuloApplication.getAppDataPath(). readFileCreateRecent checks the
 * file's age before calling readFile(File). The write methods copy an InputStream into a file,
 * creating parent directories first. Every failure is printed and swallowed, so callers get an
 * empty string, a null stream or the File handle instead of an exception.
 */
package com.welrozo.util;

import com.welrozo.app.BuloApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtil {
	/**
	 * Three days in milliseconds: 1000 * 60 * 60 * 24 * 3 = 259,200,000, a ready maximum age for
	 * readFileCreateRecent.
	 */
	public static final long DEFAULT_UPDATE_TIME = 1000L * 60 * 60 * 24 * 3;

	/**
	 * Returns null when the file is null, missing or not modified within the last updateTime ms;
	 * passing -1 skips the age check. Example: with DEFAULT_UPDATE_TIME, a file modified four days
	 * ago gives null and one modified yesterday is read.
	 */
	public static String readFileCreateRecent(File f, long updateTime) {
		if (f != null && f.exists()
				&& (updateTime == -1 ? true : (System.currentTimeMillis() - f
						.lastModified() < updateTime))) {
			return readFile(f);
		}
		return null;
	}

	public static String readFile(String fileName) {
		String res = "";
		FileInputStream fin = null;
		try {

			File file = new File(BuloApplication.getAppDataPath(), fileName);
			fin = new FileInputStream(file);

			// The buffer is sized from available(), and the bytes come from a single read call
			// before being decoded as UTF-8.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8"); // 依Byte[] 內的資料編碼
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	public static String readFile(File file) {
		String res = "";
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);

			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8"); // 依Byte[] 內的資料編碼
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Returns null when the file cannot be opened; the caller owns the returned stream and must
	 * close it.
	 */
	public static FileInputStream readInputFromFile(String fileName) {
		File file = null;
		FileInputStream fis = null;
		try {
			file = new File(BuloApplication.getAppDataPath(), fileName);
			fis = new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fis;
	}

	/**
	 * The input stream is read to its end but not closed here, so the caller keeps ownership of
	 * it; the File is returned even when the copy failed partway.
	 */
	public static File write2FileFromInput(String fileName, InputStream in) {
		File file = null;
		OutputStream os = null;
		try {
			file = new File(BuloApplication.getAppDataPath(), fileName);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			os = new FileOutputStream(file);
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				os.write(b, 0, len);
			}
			// do not forget do this
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * A null file is the only case that returns null; on an I/O failure the same File is still
	 * returned, possibly holding part of the data.
	 */
	public static File write2FileFromInput(File file, InputStream in) {
		if(file == null)
			return null;
		OutputStream os = null;
		try {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			os = new FileOutputStream(file);
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				os.write(b, 0, len);
			}
			// do not forget do this
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
