/*
 * Sends HTTP requests through one shared Apache DefaultHttpClient and turns the replies into a
 * String or an InputStream. Each public execute method has a private builder make an HttpGet or
 * HttpPost that carries the User-Agent header and the parameters. The request then goes to
 * executeRequest or executeRequestGetInputStream. Those methods map HTTP status codes and I/O
 * failures to BuloException with a BuloError code. Credentials set through setCredential stay on
 * the shared client and apply to every later request.
 */
package com.welrozo.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.welrozo.util.HttpUtil;
import com.welrozo.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpExecutor {
	private static final String UA_HEADER = "User-Agent";
	private static final String DEFAULT_UA = "Android";
	/**
	 * A compile-time constant that is true, so every if(DEBUG) branch runs: URLs, status lines,
	 * full response bodies at info level, and each multipart field name and value are all logged.
	 */
	public static final boolean DEBUG = true;
	public static final String TAG = "HttpExecutor";
	/**
	 * Created once in the constructor and reused by every request, so its connection pool and
	 * credentials provider are shared state across all calls on this executor.
	 */
	private final DefaultHttpClient mHttpClient;
	private final String mUserAgent;
	private final Context mContext;

	public HttpExecutor(Context context, String userAgent) {
		mHttpClient = HttpUtil.createHttpClient();
		mContext = context;
		// Only null falls back to "Android"; an empty string is kept and sent as an empty
		// User-Agent value.
		if (userAgent != null)
			mUserAgent = userAgent;
		else
			mUserAgent = DEFAULT_UA;
	}
	
	
	/*http execute methods*/
	public String executeGet(String url, RequestParams params) throws BuloException{
		// The parameters go into the query string; see createHttpGet.
		return executeRequest( createHttpGet (url, params) );
	}
	
	public String executePost(String url, RequestParams params) throws BuloException{
		// Sends the parameters as an application/x-www-form-urlencoded UTF-8 body.
		return executeRequest( createHttpPost (url, params) );
	}
	
	public String executePost(String url, RequestParams params, Bitmap image) throws BuloException{
		// Sends a multipart body: one UTF-8 text part per parameter plus the JPEG-compressed
		// bitmap under the part name "attach".
		return executeRequest( createHttpPost (url, params,image) );
	}
	
	public String executePost(String url, RequestParams params, String imagePath) throws BuloException{
		// Like the Bitmap form, except the uploaded part is the file that
		// ImageUtil.cropAndScalePostPic returns for imagePath.
		return executeRequest( createHttpPost (url, params,imagePath) );
	}
	
	public String executePost(String url, byte[] postData, RequestParams params) throws BuloException{
		// The raw bytes become the body and the parameters go into the query string, so both can
		// be sent together.
		return executeRequest( createHttpPost (url,postData, params) );
	}
	
	public InputStream executeGetInputStream(String url, RequestParams params) throws BuloException{
		// On success the caller gets the live entity stream and must read or close it to release
		// the pooled connection.
		return executeRequestGetInputStream( createHttpGet (url, params) );
	}
	
	public InputStream executeRequestGetInputStream(HttpRequestBase request) throws BuloException {
		try {
			// Expired pooled connections are dropped before each request, so a connection the
			// server has already closed is not reused.
			mHttpClient.getConnectionManager().closeExpiredConnections();
			if(DEBUG) Log.d(TAG, request.getURI().toString());
			HttpResponse response = mHttpClient.execute(request);
			if(DEBUG) Log.d(TAG, response.getStatusLine().toString());
			InputStream responseStream = null;
			final int httpCode = response.getStatusLine().getStatusCode();
			if(DEBUG) Log.d(TAG, "httpCode = "+ httpCode);
			switch(httpCode){
			case HttpStatus.SC_OK:
				HttpEntity entity = response.getEntity();
				if(entity != null){
					if(DEBUG) Log.d(TAG, "contentlenght="+entity.getContentLength());
					responseStream = entity.getContent();
				}			
				// Returns null when a 200 reply has no entity.
				return responseStream;
			case HttpStatus.SC_UNAUTHORIZED:
				// Consuming the body before throwing releases the connection back to the pool.
				response.getEntity().consumeContent();
				throw new BuloException(new BuloError(BuloError.AUTHENTICATION_FAILURE));
			case HttpStatus.SC_NOT_FOUND:
			// A 400 and a 404 both map to API_NOT_FOUND, so callers cannot tell them apart.
			case HttpStatus.SC_BAD_REQUEST:
				response.getEntity().consumeContent();
				throw new BuloException(new BuloError(BuloError.API_NOT_FOUND));
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				response.getEntity().consumeContent();
				throw new BuloException(new BuloError(BuloError.SERVER_INTERNAL_ERROR));
			}
			// Any other status keeps its raw code and status line. For example, 403 becomes
			// BuloError(403, "HTTP/1.1 403 Forbidden"). A 2xx other than 200 also lands here.
			response.getEntity().consumeContent();
			throw new BuloException(new BuloError(httpCode, response.getStatusLine().toString()));
		} catch (ConnectTimeoutException e) {
			if(DEBUG) Log.d(TAG, "", e);
			throw new BuloException(new BuloError(BuloError.SERVER_TIMEOUT, e.getMessage()));
		} catch (SocketTimeoutException e) {
			if(DEBUG) Log.d(TAG, "", e);
			throw new BuloException(new BuloError(BuloError.SERVER_TIMEOUT, e.getMessage()));
		} catch (IOException e) {
			if(DEBUG) Log.d(TAG, "", e);
			throw new BuloException(new BuloError(BuloError.NETWORK_ERROR, e.getMessage()));
		}
	}
	
	/**
	 * Follows the same status and exception mapping as executeRequestGetInputStream, but reads the
	 * whole body into a String.
	 */
	public String executeRequest(HttpRequestBase request) throws BuloException {
		try {
			mHttpClient.getConnectionManager().closeExpiredConnections();
			if(DEBUG) Log.d(TAG, request.getURI().toString());
			HttpResponse response = mHttpClient.execute(request);
			if(DEBUG) Log.d(TAG, response.getStatusLine().toString());
			String responseString = null;
			final int httpCode = response.getStatusLine().getStatusCode();
			if(DEBUG) Log.d(TAG, "httpCode = "+ httpCode);
			switch(httpCode){
			case HttpStatus.SC_OK:
				HttpEntity entity = response.getEntity();
				if(entity != null){
					if(DEBUG) Log.d(TAG, "contentlenght="+entity.getContentLength());
					// UTF-8 is used only when the reply's Content-Type names no charset.
					responseString = EntityUtils.toString(entity, HTTP.UTF_8);// default UTF-8
				}			
				if(DEBUG) Log.i(TAG,responseString);
				// A body that is literally "null" becomes "[]", so JSON-array parsers get an empty
				// array. A 200 with no entity still returns null.
				if("null".equals(responseString)) responseString ="[]";
				return responseString;
			case HttpStatus.SC_UNAUTHORIZED:
				response.getEntity().consumeContent();
				throw new BuloException(new BuloError(BuloError.AUTHENTICATION_FAILURE));
			case HttpStatus.SC_NOT_FOUND:
			case HttpStatus.SC_BAD_REQUEST:
				response.getEntity().consumeContent();
				throw new BuloException(new BuloError(BuloError.API_NOT_FOUND));
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				response.getEntity().consumeContent();
				throw new BuloException(new BuloError(BuloError.SERVER_INTERNAL_ERROR));
			}
			response.getEntity().consumeContent();
			throw new BuloException(new BuloError(httpCode, response.getStatusLine().toString()));
		} catch (ConnectTimeoutException e) {
			if(DEBUG) Log.d(TAG, "", e);
			throw new BuloException(new BuloError(BuloError.SERVER_TIMEOUT, e.getMessage()));
		} catch (SocketTimeoutException e) {
			if(DEBUG) Log.d(TAG, "", e);
			throw new BuloException(new BuloError(BuloError.SERVER_TIMEOUT, e.getMessage()));
		} catch (IOException e) {
			if(DEBUG) Log.d(TAG, "", e);
			throw new BuloException(new BuloError(BuloError.NETWORK_ERROR, e.getMessage()));
		}
	}
	
	public void setCredential(AuthScope scope, String user, String password){
		// A missing or empty user or password clears every stored credential, not only the one for
		// the given scope.
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			mHttpClient.getCredentialsProvider().clear();
        } else {
        	mHttpClient.getCredentialsProvider().setCredentials(
                    scope,
                    new UsernamePasswordCredentials(user, password));
        }
	}
	
	public boolean hasCredentials(AuthScope scope){
		// True only if credentials are stored for a scope that matches the one given.
		return mHttpClient.getCredentialsProvider().getCredentials(scope) != null;
	}
	
	/*HttpMethod util methods*/
	private HttpGet createHttpGet(String url, RequestParams params){
		// With params "a=1&b=2", the request URL becomes url + "?a=1&b=2". Null params or an empty
		// param string leave the URL unchanged.
		String requestString = null; 
		if(params != null){
			requestString = params.getParamString();
		}
		HttpGet httpGet;
		if(!TextUtils.isEmpty(requestString)){
			httpGet = new HttpGet(url +"?"+ requestString );
		}
		else
			httpGet = new HttpGet(url);	
		httpGet.addHeader(UA_HEADER, mUserAgent);
		return httpGet;
	}
	
	private HttpPost createHttpPost(String url, RequestParams params,String imgPath){
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader(UA_HEADER, mUserAgent);
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		List<BasicNameValuePair> namepairs = params.getParamsList();
		// Each parameter becomes a text part encoded as UTF-8. If building a part throws one of
		// the caught charset or encoding exceptions, the trace is printed and that field is left
		// out of the request.
		for (int i = 0; i < namepairs.size(); i++) {
			try {
				reqEntity.addPart(namepairs.get(i).getName(), new StringBody(
						namepairs.get(i).getValue(), "text", Charset
								.forName("UTF-8")));
			} catch (IllegalCharsetNameException e) {
				e.printStackTrace();
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The upload comes from the path that ImageUtil.cropAndScalePostPic returns, not from
		// imgPath directly. It is sent with the filename "picture.jpg".
		String srcPath = ImageUtil.cropAndScalePostPic(imgPath);
		File file = new File(srcPath);						
		reqEntity.addPart("attach", new FileBody(file, "picture.jpg", "file", null));

		if(DEBUG) Log.d(TAG, "reqEntity add picture part");
		httpPost.setEntity(reqEntity);
		return httpPost;
	}
	
	private HttpPost createHttpPost(String url, RequestParams params,Bitmap image){
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader(UA_HEADER, mUserAgent);
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		// The bitmap is compressed before the text parts are added, but the image part is appended
		// last, after all parameters.
		byte[] data = ImageUtil.jpegCompress(image);
		if(DEBUG) Log.d(TAG, "datalength=" + data.length);

		List<BasicNameValuePair> namepairs = params.getParamsList();
		for (int i = 0; i < namepairs.size(); i++) {
			try {
				reqEntity.addPart(namepairs.get(i).getName(), new StringBody(
						namepairs.get(i).getValue(), "text", Charset
								.forName("UTF-8")));
			} catch (IllegalCharsetNameException e) {
				e.printStackTrace();
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(DEBUG) Log.d(TAG, namepairs.get(i).getName() + ":" + namepairs.get(i).getValue());
		}
		// ByteArrayBody takes (data, mimeType, filename), so the MIME type sent here is "file" and
		// the filename is "picture.jpg".
		reqEntity.addPart("attach", new ByteArrayBody(data, "file", "picture.jpg"));
		if(DEBUG) Log.d(TAG, "reqEntity add picture part");
		httpPost.setEntity(reqEntity);
		if(DEBUG) Log.d(TAG, "contentlength=" + httpPost.getEntity().getContentLength());
		// Logs each header on the request. Only the User-Agent has been added to the request
		// itself at this point.
		Header[] heads = httpPost.getAllHeaders();
		for(int i = 0; i < heads.length; i++){
			Header head = heads[i];
			if(DEBUG) Log.d(TAG, "HttpPost head: "+head.getName()+" = "+head.getValue());
		}
		if(DEBUG) Log.d(TAG,"httpPost head "+httpPost.getAllHeaders().toString());
		return httpPost;
	}
	
	private HttpPost createHttpPost(String url, RequestParams params){
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader(UA_HEADER, mUserAgent);
		try {
			if(DEBUG) Log.d(TAG, params.getParamString());
			// The checked UnsupportedEncodingException is rethrown as an unchecked
			// IllegalArgumentException. Callers of executePost therefore see it outside
			// BuloException.
			httpPost.setEntity(new UrlEncodedFormEntity(params !=null ? params.getParamsList():null, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unable to encode http parameters.");
		}
		return httpPost;
	}
	
	private HttpPost createHttpPost(String url,byte[] postData, RequestParams params){
		String requestString = null; 
		if(params != null){
			requestString = params.getParamString();
		}
		HttpPost httpPost;
		if(!TextUtils.isEmpty(requestString)){
			httpPost = new HttpPost(url +"?"+ requestString );
		}
		else
			httpPost = new HttpPost(url);
		httpPost.addHeader(UA_HEADER, mUserAgent);
		// With null postData the POST is sent with no body.
		if(postData != null){
			httpPost.setEntity(new ByteArrayEntity(postData));
		}
		return httpPost;
	}

	/**
	 * Throws NETWORK_ERROR when Android reports no active network or the active one is not
	 * connected.
	 */
	private void checkNetworkAvailability() throws BuloException{ 
        ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();  
        if(activeNetwork == null || !activeNetwork.isConnected()){
        	throw new BuloException(new BuloError(BuloError.NETWORK_ERROR));
        }
	}
	

	/**
	 * An InputStreamBody whose getContentLength returns the length given at construction, not a
	 * value taken from the stream.
	 */
	private class InputStreamKnownSizeBody extends InputStreamBody {

		private int lenght;

		public InputStreamKnownSizeBody(final InputStream in, int lenght,
				final String mimeType, final String filename) {
			super(in, mimeType, filename);
			this.lenght = lenght;
		}

		@Override
		public long getContentLength() {
			return lenght;
		}
	}
}
