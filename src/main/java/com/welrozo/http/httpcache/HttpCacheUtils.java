/*
 * Lazily creates and memoizes an httpcache directory under the app data path, and hashes a URL
 * plus optional request parameters into a cache key.
 */
package com.welrozo.http.httpcache;

import android.text.TextUtils;

import com.welrozo.app.BuloApplication;
import com.welrozo.http.RequestParams;
import com.welrozo.util.StringUtils;

import java.io.File;

public class HttpCacheUtils {
	private static String cachePath = null;
	
    public static String GetCachePath() {
        if (cachePath != null)
        	return cachePath;
        File path = new File(BuloApplication.getAppDataPath(), "httpcache/");
        // a plain file occupying the cache path is removed so the directory can be created
        if (!path.isDirectory()) {
        	path.delete();
        }
        if (!path.exists()) {
            path.mkdirs();
        } 
        cachePath = path.getPath();
        return cachePath;
    }
	
    public static String UrlToKey(String url, RequestParams params) {
    	String paramString = null;
    	if (params != null)
    		paramString = params.getParamString();
    	
    	// Null or empty parameter strings fall back to the bare URL, so no params and empty params
    	// give the same key.
    	String key = TextUtils.isEmpty(paramString) ? url : (url + "?" + paramString);
        // A null url without parameters returns null unhashed.
        if (key != null)
            key = StringUtils.computeHashedName(key);
        return key;
    }
}
