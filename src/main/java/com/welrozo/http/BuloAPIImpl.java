/*
 * Wraps the server's HTTP API as typed Java calls. Each method copies its arguments into a
 * RequestParams, sends it as a GET or POST through the one shared HttpExecutor to a path joined
 * onto a fixed base by FULL_URL, and then does one of two things with the body. Write-style calls
 * pass it to checkServerResponseCode. Read-style calls hand it to the shared JSONParser and, if
 * parsing fails, to throwServerResponseError, which rebuilds the server's own error from the same
 * body. Optional numeric arguments are left out when zero or negative, so the server's defaults
 * apply. Credentials set by logon stay on the executor for every later call, and location and
 * channel lookups also update static settings or disk caches.
 */
package com.welrozo.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.welrozo.app.BuloApplication;
import com.welrozo.app.BuloSettings;
import com.welrozo.bean.AccountUser;
import com.welrozo.bean.ActivityObject;
import com.welrozo.bean.Bulletin;
import com.welrozo.bean.BuloEvent;
import com.welrozo.bean.Buluo;
import com.welrozo.bean.Card;
import com.welrozo.bean.Category;
import com.welrozo.bean.Channel;
import com.welrozo.bean.Checkin;
import com.welrozo.bean.Guess;
import com.welrozo.bean.HomepageObject;
import com.welrozo.bean.HomepagePicture;
import com.welrozo.bean.Location;
import com.welrozo.bean.Message;
import com.welrozo.bean.Notice;
import com.welrozo.bean.OriginNotice;
import com.welrozo.bean.Program;
import com.welrozo.bean.Topic;
import com.welrozo.bean.UserInfo;
import com.welrozo.bean.VersionInfo;
import com.welrozo.bean.VideoInfo;
import com.welrozo.bean.Vote;
import com.welrozo.http.httpcache.HttpCacheUtils;
import com.welrozo.util.FileUtil;
import com.welrozo.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.auth.AuthScope;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布鲁server API的实现
 *
 */
public class BuloAPIImpl implements IBuloAPI {
	/**
	 * Gates the Log.d calls in the image-path and sign overloads of addNotice. As a final constant
	 * set to true, those log lines always run.
	 */
	public final static boolean DEBUG = true;
	public final static String TAG = "BuloAPIImpl";

	/**
	 * The single executor that every request goes through. setCredential stores the login on it,
	 * so all calls made after logon share that login.
	 */
	private HttpExecutor mHttpExecutor;
	/**
	 * Turns response bodies into beans. It also pulls the error code out of a body for
	 * throwServerResponseError, so the same instance serves both the success path and the failure
	 * path.
	 */
	private JSONParser mParser;

	/**
	 * The Context is handed straight to the executor, with null as its second argument; no request
	 * is sent until a method below is called.
	 */
	public BuloAPIImpl(Context context) {
		mHttpExecutor = new HttpExecutor(context, null);
		mParser = new JSONParser();
	}

	/**
	 * Scopes the credential to the host and port of the fixed base address. That base has no
	 * explicit port, so getPort() returns -1, which AuthScope treats as any port on that host. A
	 * MalformedURLException can only come from the literal itself, so it is rethrown unchecked
	 * rather than declared.
	 */
	public void setCredential(String username, String pwd) {
		try {
			URL url = new URL("http://api.service.example/");
			mHttpExecutor.setCredential(
					new AuthScope(url.getHost(), url.getPort()), username, pwd);
		} catch (MalformedURLException e) {
			throw new RuntimeException("http://api.service.example/ is illeagl");
		}

	}

	@Override
	public void addNotice(int groupid, int tagid, int replyto, String comments,
			Bitmap bmp) throws BuloException {
		// groupid, tagid and replyto are each sent only when nonzero, so 0 means "not given". For
		// example, groupid=12, tagid=0, replyto=0 sends only groupid=12, mid and comments.
		RequestParams params = new RequestParams();
		if (groupid != 0) {
			params.put("groupid", groupid);
		}

		if (tagid != 0) {
			params.put("tagid", tagid);
		}

		if (replyto != 0) {
			params.put("reply_to", replyto);
		}

		// mid is read from the static BuloApplication.loginThridType at call time, so a login-type
		// change takes effect on the next post.
		params.put("mid", BuloApplication.loginThridType);

		params.put("comments", comments);

		// The Bitmap is passed to the executePost overload that carries an image along with the
		// form fields.
		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
				params, bmp);
		// Write calls return nothing on success. Any rescode above 0, or a body that is not JSON,
		// comes back to the caller as a BuloException.
		checkServerResponseCode(res);
	}

	@Override
	public void addNotice(int groupid, int tagid, int replyto, String comments,
			String bmpPath) throws BuloException {

		// Same fields as the Bitmap overload, but the image is given as a file path and uploaded
		// by the path-taking executePost.
		RequestParams params = new RequestParams();

		if (DEBUG) {
			Log.d(TAG, bmpPath);
		}

		if (groupid != 0) {
			params.put("groupid", groupid);
		}

		if (tagid != 0) {
			params.put("tagid", tagid);
		}

		if (replyto != 0) {
			params.put("reply_to", replyto);
		}

		params.put("mid", BuloApplication.loginThridType);

		params.put("comments", comments);

		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
				params, bmpPath);
		checkServerResponseCode(res);

	}
	/**
	 * Text-only post with an optional signature. The sign field is added only when flag is true,
	 * so a caller can pass a placeholder sign with flag false.
	 */
	@Override
	public void addNotice(int groupid, int tagid, int replyto, String comments,
			String sign,boolean flag) throws BuloException {
		RequestParams params = new RequestParams();

		if (DEBUG) {
			Log.d(TAG, sign);
		}

		if (groupid != 0) {
			params.put("groupid", groupid);
		}

		if (tagid != 0) {
			params.put("tagid", tagid);
		}

		if (replyto != 0) {
			params.put("reply_to", replyto);
		}

		params.put("mid", BuloApplication.loginThridType);

		params.put("comments", comments);
		if(flag){
			params.put("sign", sign);
		}

		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
				params);
		checkServerResponseCode(res);
		
	}
	/**
	 * 回复一条notice
	 * @param groupid
	 * @param tagid 标签回复notice,若不为0
	 * @param replyto
	 * @param comments
	 * @throws BuloException
	 */
	@Override
	public void addNotice(int groupid, int tagid, int replyto, String comments)
			throws BuloException {

		// Plain text reply. It uses the same optional-field rule as the image overloads and no
		// upload.
		RequestParams params = new RequestParams();
		if (groupid != 0) {
			params.put("groupid", groupid);
		}

		if (tagid != 0) {
			params.put("tagid", tagid);
		}

		if (replyto != 0) {
			params.put("reply_to", replyto);
		}

		params.put("mid", BuloApplication.loginThridType);
		params.put("comments", comments);

		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
				params);
		checkServerResponseCode(res);
	}
	
	/**
	 * Posts to the same ADD_NOTICE endpoint as the topic overloads, but identifies the target with
	 * voteid instead of tagid. The server tells the two apart by which key is present.
	 */
	@Override
	public void addNoticereplytoVote(int groupid, int voteid, int replyto,String comments)
			throws BuloException {

		RequestParams params = new RequestParams();
		if (groupid != 0) {
			params.put("groupid", groupid);
		}

		if (voteid != 0) {
			params.put("voteid", voteid);
		}

		if (replyto != 0) {
			params.put("reply_to", replyto);
		}

		params.put("mid", BuloApplication.loginThridType);
		params.put("comments", comments);

		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
				params);
		checkServerResponseCode(res);
	}
	@Override
	public void addNoticereplytoVote(int groupid, int voteid, int replyto,
			int repeatto, String comments) throws BuloException {
		// Adds repeat_to when repeatto is nonzero. Its rule matches the other optional IDs, so 0
		// leaves the field out.
		RequestParams params = new RequestParams();
		if (groupid != 0) {
			params.put("groupid", groupid);
		}

		if (voteid != 0) {
			params.put("voteid", voteid);
		}

		if (replyto != 0) {
			params.put("reply_to", replyto);
		}
		
		if (repeatto != 0) {
			params.put("repeat_to", repeatto);
		}

		params.put("mid", BuloApplication.loginThridType);
		params.put("comments", comments);

		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
				params);
		checkServerResponseCode(res);
		
	}

	@Override
	public void addNoticereplytoVote(int groupid, int voteid, String comments)
			throws BuloException {
		// Vote reply without reply_to. groupid and voteid are still dropped when 0.
		RequestParams params = new RequestParams();
		if (groupid != 0) {
			params.put("groupid", groupid);
		}

		if (voteid != 0) {
			params.put("voteid", voteid);
		}

		params.put("mid", BuloApplication.loginThridType);
		params.put("comments", comments);

		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
				params);
		checkServerResponseCode(res);
		
	}

	@Override
	public void addNoticereplytoVote(int voteid, String comments)
			throws BuloException {
		// Only voteid, mid and comments are sent. With voteid 0 the request carries no target ID
		// at all.
		RequestParams params = new RequestParams();
		
		if (voteid != 0) {
			params.put("voteid", voteid);
		}

		params.put("mid", BuloApplication.loginThridType);
		params.put("comments", comments);

		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
				params);
		checkServerResponseCode(res);
		
	}
		
	@Override
	public void addNotice(int groupid, int tagid, int replyto, int repeatto,
			String comments) throws BuloException {
		// Topic-based counterpart of the repeat_to vote overload. Each of the four IDs is optional
		// and omitted when 0.
		RequestParams params = new RequestParams();
		if (groupid != 0) {
			params.put("groupid", groupid);
		}

		if (tagid != 0) {
			params.put("tagid", tagid);
		}

		if (replyto != 0) {
			params.put("reply_to", replyto);
		}
		
		if (repeatto != 0) {
			params.put("repeat_to", repeatto);
		}

		params.put("mid", BuloApplication.loginThridType);
		params.put("comments", comments);

		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
				params);
		checkServerResponseCode(res);
	}

	@Override
	public void addNotice(int groupid, String imageurl, String comments)
			throws BuloException {
		// Attaches an already uploaded image by URL instead of sending file bytes.
		RequestParams params = new RequestParams();
		if (groupid != 0) {
			params.put("groupid", groupid);
		}

		// Only the exact empty string suppresses imageurl. A null is not equal to "", so it is
		// still passed to put.
		if (!"".equals(imageurl)) {
			params.put("imageurl", imageurl);
		}

		params.put("mid", BuloApplication.loginThridType);
		params.put("comments", comments);

		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
				params);
		checkServerResponseCode(res);
	}

	@Override
	public void cancelFocusedTopic(int tagid) throws BuloException {
		// Unfollow and similar toggles use GET with a single ID. They report only through the
		// rescode check.
		RequestParams params = new RequestParams("tagid", tagid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.CANCEL_FOCUSED_TOPIC),
				params);
		checkServerResponseCode(res);
	}

	@Override
	public void cancelFollowedUser(int userid) throws BuloException {
		RequestParams params = new RequestParams("userid", userid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.CANCEL_FOLLOWED_USER),
				params);
		checkServerResponseCode(res);
	}

	@Override
	public void checkinProgram(int pid, int channelid, String comments,
			Bitmap bitmap) throws BuloException {
		// The program ID goes under the key p_partid. A null bitmap selects the plain POST, and a
		// non-null one selects the image-carrying POST to the same CHECKIN path.
		RequestParams params = new RequestParams("p_partid", pid);
		params.put("channelid", channelid);
		params.put("comments", comments);
		String res;
		if (bitmap == null) {
			res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.CHECKIN), params);
		} else {
			res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.CHECKIN), params,
					bitmap);
		}
		checkServerResponseCode(res);
	}

	@Override
	public void deleteNotice(int noticeid) throws BuloException {
		// A single-ID GET whose outcome is known only through the rescode check.
		RequestParams params = new RequestParams("noticeid", noticeid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.DELETE_NOTICE), params);
		checkServerResponseCode(res);
	}

	@Override
	public void focusTopic(int tagid) throws BuloException {
		// res is declared apart from its assignment, but the flow is the same as the other
		// single-ID GETs.
		RequestParams params = new RequestParams("tagid", tagid);
		String res;
		res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.FOCUS_TOPIC), params);
		checkServerResponseCode(res);
	}

	@Override
	public void likenotice(int noticeid) throws BuloException {
		// GET with noticeid. The server's rescode is the only success signal.
		RequestParams params = new RequestParams("noticeid", noticeid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.LIKENOTICE), params);
		checkServerResponseCode(res);
	}

	@Override
	public void followUser(int userid) throws BuloException {
		// Follows one user by ID. See followUsers for the batch form.
		RequestParams params = new RequestParams("userid", userid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.FOLLOW_USER),
				params);
		checkServerResponseCode(res);
	}

	@Override
	public void followUsers(String users) throws BuloException {
		// Sends the whole users string as one parameter. Its format is passed through untouched,
		// so the caller must build whatever list syntax the server expects.
		RequestParams params = new RequestParams("users", users);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.FOLLOW_USERS),
				params);
		checkServerResponseCode(res);
	}

	@Override
	public List<Channel> getChannels(int page, int count) throws BuloException {
		// result starts as null only to satisfy Java's definite-assignment rule.
		// throwServerResponseError always throws, so the return is reached only after a successful
		// parse.
		List<Channel> result = null;
		RequestParams params = new RequestParams();
		// page and count are sent only when positive. page=0 or count=-1 lets the server pick its
		// own default page and size.
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_CHANNELS), params);
		try {
			result = mParser.parseChannels(res);
		} catch (JSONException e) {
			// A JSONException here usually means the server sent an error object instead of a
			// list. That body is reparsed for its rescode and message.
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Checkin> getCheckins(int uid, int page, int count)
			throws BuloException {
		List<Checkin> result = null;
		// A uid of 0 omits userid, leaving the server to decide whose check-ins to return.
		RequestParams params = new RequestParams();
		if (uid != 0) {
			params.put("userid", uid);
		}
		if (page > 0) {
			params.put("page", page);
		}

		if (count > 0) {
			params.put("count", count);
		}

		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_CHECKINS),
				params);
		try {
			result = mParser.parseCheckins(res);
		} catch (JSONException e) {
			// Logs the parse failure before converting it, which is the only trace of the original
			// JSONException.
			if (DEBUG) {
				Log.d(TAG, "", e);
			}
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<UserInfo> getFans(int uid, int page, int count)
			throws BuloException {

		List<UserInfo> result = null;
		// Same optional uid, page and count pattern as getCheckins. The result is read by the
		// shared parseUsers, as are followers, watchers and search results.
		RequestParams params = new RequestParams();
		if (uid != 0) {
			params.put("userid", uid);
		}
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_FANS), params);
		try {
			result = mParser.parseUsers(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;

	}

	@Override
	public List<UserInfo> getFollowers(int uid, int page, int count)
			throws BuloException {

		List<UserInfo> result = null;
		// Identical to getFans apart from the endpoint. Both lists go through parseUsers.
		RequestParams params = new RequestParams();
		if (uid != 0) {
			params.put("userid", uid);
		}
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}

		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_FOLLOWERS),
				params);
		try {
			result = mParser.parseUsers(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;

	}

	@Override
	public List<Buluo> getGroupsByUserId(int uid, int page, int count)
			throws BuloException {
		List<Buluo> result = null;
		// Lists the groups tied to a user. A uid of 0 leaves the user choice to the server.
		RequestParams params = new RequestParams();
		if (uid != 0) {
			params.put("userid", uid);
		}
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}

		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_GROUPS_BY_USERID),
				params);

		try {
			result = mParser.parseBuluos(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Buluo> getReserversByUserId(int uid, int page, int count)
			throws BuloException {
		List<Buluo> result = null;
		// Uses the same parseBuluos reader as getGroupsByUserId, only against the reserve
		// endpoint.
		RequestParams params = new RequestParams();
		if (uid != 0) {
			params.put("userid", uid);
		}
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}

		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_RESERVER_BYUSER),
				params);

		try {
			result = mParser.parseBuluos(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public Buluo getGroupInfo(int bid, int noticecnt) throws BuloException {

		Buluo result = null;
		RequestParams params = new RequestParams("groupid", bid);
		// Unlike the list methods, count is always sent here, even when noticecnt is 0 or
		// negative.
		params.put("count", noticecnt);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_GROUP_INFO),
				params);
		try {
			result = mParser.parseBuluoInfo(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Program> getHotPrograms(int page, int count) throws BuloException {
		// Paged list of hot programs. It follows the usual positive-only page and count rule.
		List<Program> result = null;
		RequestParams params = new RequestParams();
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_HOT_PROGRAMS),
				params);
		try {
			result = mParser.parsePrograms(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Notice> getNoticesByGroupId(int gid, int page, int count,
			int noticeid) throws BuloException {
		List<Notice> result = null;
		// groupid is always sent, even 0. noticeid is added only when positive, and serves as a
		// position marker alongside page.
		RequestParams params = new RequestParams("groupid", gid);
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		if (noticeid > 0) {
			params.put("noticeid", noticeid);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_NOTICES_BY_GROUPID),
				params);
		try {
			result = mParser.parseNotices(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Notice> getNoticesByTopicId(int tagid, int page, int count)
			throws BuloException {

		List<Notice> result = null;
		// tagid is mandatory and always sent. Only the paging fields are optional.
		RequestParams params = new RequestParams("tagid", tagid);
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_NOTICES_BY_TOPICID),
				params);
		try {
			result = mParser.parseNotices(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Notice> getNoticesPublic(int page, int count, String username)
			throws BuloException {
		List<Notice> result = null;
		RequestParams params = new RequestParams();
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		// username is always sent, even when null or empty, whereas page and count follow the
		// positive-only rule.
		params.put("username", username);

		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.PUBLIC_TIMELINE),
				params);
		try {
			result = mParser.parseNotices(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;

	}

	@Override
	public List<Notice> getNoticesPublic(int page, int cnt, String username,
			int noticeid) throws BuloException {
		List<Notice> result = null;
		RequestParams params = new RequestParams();
		if (page > 0) {
			params.put("page", page);
		}
		if (cnt > 0) {
			params.put("count", cnt);
		}
		params.put("username", username);

		// This overload differs only by adding noticeid when it is positive.
		if (noticeid > 0) {
			params.put("noticeid", noticeid);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.PUBLIC_TIMELINE),
				params);

		try {
			result = mParser.parseNotices(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Notice> getNoticesByUserId(int uid, boolean isMyself, int page,
			int count) throws BuloException {
		List<Notice> result = null;
		RequestParams params = new RequestParams();
		if (uid != 0) {
			params.put("userid", uid);
		}

		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		// The flag is always sent, encoded as 1 or 0. For example, isMyself=false with uid=0 still
		// sends ismyself=0.
		if (isMyself) {
			params.put("ismyself", 1);
		} else {
			params.put("ismyself", 0);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_NOTICES_BY_USERID),
				params);
		try {
			result = mParser.parseNotices(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Program> getProgramsByChannelId(int cid, String date)
			throws BuloException {
		List<Program> result = null;
		// channelid and date are always sent. date is passed as given, with no formatting or
		// checks here.
		RequestParams params = new RequestParams("channelid", cid);
		params.put("date", date);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_PROGRAMS_BY_CHANNELID), params);
		try {
			result = mParser.parsePrograms(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Program> getCurrentBuluo(int page, int count)
			throws BuloException {

		// Despite its name, it returns Program beans, parsed by the same parsePrograms as the
		// other program lists.
		List<Program> result = null;
		RequestParams params = new RequestParams();
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GETCURRENTBULUO),
				params);
		try {
			result = mParser.parsePrograms(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Program> getRecentPrograms(int page, int count, int category)
			throws BuloException {
		List<Program> result = null;
		RequestParams params = new RequestParams();
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		// category is added only when positive, so 0 asks for programs of every category.
		if (category > 0) {
			params.put("category", category);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_RECENT_PROGRAMS),
				params);
		try {
			result = mParser.parsePrograms(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Program> getRecentHourPrograms(int page, int count, int hour)
			throws BuloException {
		List<Program> result = null;
		RequestParams params = new RequestParams();
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		// Filters by hour on its own endpoint. hour is optional under the positive-only rule.
		if (hour > 0) {
			params.put("hour", hour);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_RECENTHOUR_PROGRAMS), params);
		try {
			result = mParser.parsePrograms(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	/**
	 * Combines the category and hour filters on the GET_RECENT_PROGRAMS endpoint. Either filter
	 * can be switched off with 0.
	 */
	@Override
	public List<Program> getRecentPrograms(int page, int count, int category,
			int hour) throws BuloException {
		List<Program> result = null;
		RequestParams params = new RequestParams();
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		if (category > 0) {
			params.put("category", category);
		}

		if (hour > 0) {
			params.put("hour", hour);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_RECENT_PROGRAMS),
				params);
		try {
			result = mParser.parsePrograms(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<OriginNotice> getRepliesByNoticeId(int noticeid, int page,
			int count) throws BuloException {
		List<OriginNotice> result = null;

		// Replies come back as OriginNotice beans through parseOriginNotices, not as Notice.
		RequestParams params = new RequestParams("noticeid", noticeid);
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_REPLIES_BY_NOTICEID), params);
		try {
			result = mParser.parseOriginNotices(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Topic> getTopicsByGroupId(int groupId) throws BuloException {

		List<Topic> result = null;
		// No paging. The whole topic list for the group comes back in one response.
		RequestParams params = new RequestParams("groupid", groupId);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_TOPICS_BY_GROUPID),
				params);

		try {
			result = mParser.parseTopics(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Topic> getTopicsByUserId(int uid, int page, int count)
			throws BuloException {

		List<Topic> result = null;
		// Same optional uid, page and count pattern, read with parseTopics.
		RequestParams params = new RequestParams();
		if (uid != 0) {
			params.put("userid", uid);
		}

		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_TOPICS_BY_USERID), params);
		try {
			result = mParser.parseTopics(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public UserInfo getUserInfo(int uid) throws BuloException {
		UserInfo result = null;
		// A uid of 0 sends no userid, leaving the server to decide which user to describe.
		RequestParams params = new RequestParams();
		if (uid != 0) {
			params.put("userid", uid);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_USER_INFO), params);
		try {
			result = mParser.parseUserInfo(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public Program getProgramInfo(int pid) throws BuloException {

		Program result = null;
		// The ID is sent under the key programeid, spelled as it stands here.
		RequestParams params = new RequestParams("programeid", pid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_PROGRAM_INFO),
				params);
		try {
			result = mParser.parseProgram(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;

	}

	@Override
	public List<Category> getCategorys() throws BuloException {
		List<Category> result = null;
		// No parameters are needed, so null is passed as the params argument.
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_CATEGORY), null);
		try {
			result = mParser.paresCategorys(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public void logon(String username, String password) throws BuloException {
		// The credential is stored on the shared executor before the request, so it stays in force
		// for all later calls even if this logon fails.
		setCredential(username, password);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.LOGON), null);
		checkServerResponseCode(res);
	}
	
	@Override
	public AccountUser logon(String username, String password,String type) throws BuloException {
		// Adds login_type to the basic logon, and expects an account object back instead of a bare
		// result code.
		RequestParams params = new RequestParams("login_type", type);
		setCredential(username, password);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.LOGON), params);
		AccountUser result = null;
		try {
			result = mParser.parseAccount(res);
			// 成功解析用户对象
		} catch (JSONException e) {
			// When the body is not an account, the rescode check throws for rescode above 0 or a
			// non-JSON body. With rescode 0 or below the method returns null, so callers must
			// handle a null user.
			checkServerResponseCode(res);
		}
		return result;
	}
	
	@Override
	public AccountUser logontype(String type, String spToken) throws BuloException{
			// Third-party logon by access token. type and token are each added only when non-null,
			// and no HTTP credential is set here.
			RequestParams params = new RequestParams();
			if(type != null){
			  params.put("type",type);
			}
			if(spToken != null){
			  params.put("access_token", spToken);
			}
			String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.LOGONTYPE), params);
			AccountUser result = null;
			try {
				result = mParser.parseAccount(res);
				// 成功解析用户对象
			} catch (JSONException e) {
				checkServerResponseCode(res);
			}
			return result;
		
	}

	@Override
	public AccountUser logontype(String type, String spToken, String spSecret)throws BuloException {
		// Token-plus-secret variant of logontype, sent as oauth_token and oauth_token_secret. It
		// ends with the same null-on-success-code fallback.
		RequestParams params = new RequestParams();
		if(type != null){
			params.put("type", type);
		}
		if(spToken != null){
		    params.put("oauth_token", spToken);
		}
		if(type != null){
		    params.put("oauth_token_secret", spSecret);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.LOGONTYPE), params);
		AccountUser result = null;
		try {
			result = mParser.parseAccount(res);
			// 成功解析用户对象
		} catch (JSONException e) {
			checkServerResponseCode(res);
		}
		return result;
	}

	@Override
	public void register(String fullname, String password, String nickname,
			String mobilephone) throws BuloException {
		// All four fields are always posted, and the password goes under the key passwd.
		RequestParams params = new RequestParams("fullname", fullname);
		params.put("passwd", password);
		params.put("nickname", nickname);
		params.put("mobile", mobilephone);

		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.REGISTER), params);
		checkServerResponseCode(res);
	}

	@Override
	public List<Program> searchPrograms(String keyword, int page, int count)
			throws BuloException {
		List<Program> result = null;
		// keyword is always sent. Paging follows the positive-only rule.
		RequestParams params = new RequestParams("keyword", keyword);
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.SEARCH_PROGRAMS), params);

		try {
			result = mParser.parsePrograms(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Notice> searchNotices(String keyword, int page, int count)
			throws BuloException {
		List<Notice> result = null;
		// Same shape as searchPrograms, but it hits the notice search endpoint and reads Notice
		// beans.
		RequestParams params = new RequestParams("keyword", keyword);
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.SEARCH_NOTICES), params);
		try {
			result = mParser.parseNotices(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<UserInfo> getWatchersByGroupId(int groupid, int page, int count)
			throws BuloException {
		List<UserInfo> result = null;
		// groupid is always sent, and the watchers are read as UserInfo through parseUsers.
		RequestParams params = new RequestParams("groupid", groupid);
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GETWATCHERS), params);

		try {
			result = mParser.parseUsers(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;

	}

	@Override
	public List<UserInfo> searchUsers(String keyword, int page, int count)
			throws BuloException {
		List<UserInfo> result = null;
		// User search shares parseUsers with the other user lists.
		RequestParams params = new RequestParams("keyword", keyword);
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.SEARCH_USERS), params);
		try {
			result = mParser.parseUsers(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}

		return result;

	}

	@Override
	public Guess getGuess(int id) throws BuloException {
		Guess result = null;
		RequestParams params = new RequestParams();
		// guessid is always sent. A bad ID comes back as the server's own error through
		// throwServerResponseError.
		params.put("guessid", id);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GUESSRESULT),
				params);
		try {
			result = mParser.parseGuess(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public void submitVote(List<Integer> optionids) throws BuloException {
		RequestParams params = new RequestParams();
		// Each option gets an indexed key. For example, [7, 9] sends optionids[0]=7 and
		// optionids[1]=9. An empty list posts no options, and a null list throws
		// NullPointerException before any request.
		for (int i = 0; i < optionids.size(); i++) {
			params.put("optionids[" + i + "]", optionids.get(i).intValue());
		}
		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.SUBMITVOTE), params);
		checkServerResponseCode(res);
	}

	@Override
	public void updateUserImage(Bitmap bit) throws BuloException {
		// The bitmap is PNG-compressed here first, and the bytes are passed to executePost with
		// null as the third argument.
		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.UPDATE_USER_IMAGE),
				ImageUtil.pngCompress(bit), null);
		checkServerResponseCode(res);
	}

	@Override
	public void updateUserInfo(String nickname, String sex, String biography,
			String location, String carrier, String mobilephone)
			throws BuloException {
		// Every field is posted, including nulls. carrier travels as operators and biography as
		// bio.
		RequestParams params = new RequestParams("nickname", nickname);
		params.put("sex", sex);
		params.put("location", location);
		params.put("operators", carrier);
		params.put("bio", biography);
		params.put("mobile", mobilephone);
		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.UPDATE_USER_INFO), params);
		checkServerResponseCode(res);

	}

	@Override
	public VersionInfo getLatestVersion(int verType, int myVersion)
			throws BuloException {
		VersionInfo result = null;
		RequestParams params = new RequestParams();
		params.put("vtype", verType);
		params.put("myversion", myVersion);
		// The path is the literal version.json rather than a BuloApiUri constant. vtype and
		// myversion are always sent.
		String res = mHttpExecutor.executeGet(FULL_URL("version.json"), params);
		try {
			result = mParser.parseVersionInfo(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<BuloEvent> fetchBuloEvent() throws BuloException {
		List<BuloEvent> result = null;
		// No parameters. The whole event list comes back in one response.
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.FECTH_EVENT), null);
		try {
			result = mParser.parseBuloEvents(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Notice> getRepliesByUserId(int uid, int page, int count)
			throws BuloException {

		List<Notice> result = null;
		// Replies written by a user, read as Notice beans. A uid of 0 leaves the user choice to
		// the server.
		RequestParams params = new RequestParams();
		if (uid != 0) {
			params.put("userid", uid);
		}

		if (page > 0) {
			params.put("page", page);
		}

		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_REPLIES_BY_USERID), params);

		try {
			result = mParser.parseNotices(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Notice> getAtme(int page, int count) throws BuloException {

		List<Notice> result = null;

		// Only paging is sent. Which user's mentions are returned depends on the stored
		// credential.
		RequestParams params = new RequestParams();
		if (page > 0) {
			params.put("page", page);
		}

		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.ATME), params);

		try {
			result = mParser.parseNotices(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;

	}

	@Override
	public List<Vote> getVotesByGroupId(int gid, int page, int count)
			throws BuloException {

		List<Vote> result = null;
		RequestParams params = new RequestParams();
		// act=group tells the shared GETVOTE endpoint that id is a group ID. getVotesByUserId uses
		// act=user against the same path.
		params.put("act", "group");
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		params.put("id", gid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GETVOTE),
				params);
		try {
			result = mParser.parseVotes(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Card> getCardByGroupId(int gid, int page, int count)
			throws BuloException {
		List<Card> result = null;
		// Unlike the vote and guess lookups, no act field is sent. The group ID goes under the
		// generic key id.
		RequestParams params = new RequestParams();
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		params.put("id", gid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GETCARD), params);
		try {
			result = mParser.parseCard(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;

	}

	@Override
	public List<Guess> getGuessByGroupId(int gid, int page, int count)
			throws BuloException {

		List<Guess> result = null;
		RequestParams params = new RequestParams();
		// Uses act=group and id on GETGUESS, mirroring the vote lookup.
		params.put("act", "group");
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		params.put("id", gid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GETGUESS),
				params);
		try {
			result = mParser.parseGuesses(res);

		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public void submitFeedBack(String sex, String age, String message)
			throws BuloException {
		// All three fields are posted as strings, with no checks here.
		RequestParams params = new RequestParams();
		params.put("message", message);
		params.put("sex", sex);
		params.put("age", age);

		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.SUBMITFEEDBACK),
				params);

		checkServerResponseCode(res);
	}

	@Override
	public List<UserInfo> findFriends(String channel, String username,
			String password) throws BuloException {
		List<UserInfo> result = null;
		// The channel is sent as t. The given username and password are posted in the form body.
		RequestParams params = new RequestParams();
		params.put("t", channel);
		params.put("username", username);
		params.put("password", password);
		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.FINDFRIENDS), params);

		try {
			result = mParser.parseUsers(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;

	}

	@Override
	public void submitGuess(int guessid, final String guessResult) throws BuloException {

		RequestParams params = new RequestParams();
		// Both fields are always posted. guessResult is sent as the raw string.
		params.put("guessid", guessid);
		params.put("result", guessResult);
		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.SUBMITGUESS),
				params);
		checkServerResponseCode(res);
	}

	/**
	 * Concatenates the base with the relative path. The base ends with a slash, so a path such as
	 * version.json must not start with one.
	 */
	private static final String FULL_URL(String uri){
		String BASE_URL = "http://api.service.example/";
		return BASE_URL + uri;
	}
	
	/**
	 * rescode above 0 is an error. 0 or below counts as success. The BuloException thrown inside
	 * the try is not a JSONException, so it escapes the catch unchanged.
	 */
	private final void checkServerResponseCode(String response)
			throws BuloException {
		try {
			JSONObject json = new JSONObject(response);
			// A body with no rescode, or one that is not JSON, makes getInt or the constructor
			// throw JSONException. That ends up as PARSER_ERROR instead of passing silently.
			int resCode = json.getInt("rescode");
			if (resCode > 0) {
				String resMsg = null;
				// message is optional. Without it the error carries a null message.
				if (json.has("message")) {
					resMsg = json.getString("message");
				}

				throw new BuloException(new BuloError(resCode, resMsg));

			}
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throw new BuloException(new BuloError(BuloError.PARSER_ERROR));
		}
	}

	/**
	 * Always throws, so callers' return statements are reached only on success. parseRescode
	 * builds the BuloError from the body, and a body it cannot read becomes PARSER_ERROR.
	 */
	private final void throwServerResponseError(String response)
			throws BuloException {
		try {
			throw new BuloException(mParser.parseRescode(response));
		} catch (JSONException ee) {
			Log.w(TAG, "", ee);
			throw new BuloException(new BuloError(BuloError.PARSER_ERROR));
		}
	}

	@Override
	public void cancelFavoriteGroup(int groupid) throws BuloException {
		RequestParams params = new RequestParams();
		params.put("groupid", groupid);
		// Unlike the constructor form used elsewhere, groupid is put after creation. The request
		// and rescode check are the same.
		String result = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.CANCEL_FAVORITE_GROUP),
				params);

		checkServerResponseCode(result);
	}

	@Override
	public void setFavoriteGroup(int groupid) throws BuloException {
		// Mirror of cancelFavoriteGroup, but against the set endpoint.
		RequestParams params = new RequestParams();
		params.put("groupid", groupid);
		String result = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.SET_FAVORITE_GROUP),
				params);

		checkServerResponseCode(result);
	}

	@Override
	public List<HomepagePicture> getHomepagePictures(int page, int count)
			throws BuloException {
		// Paged list with positive-only page and count, read by parseHomepagePicture.
		List<HomepagePicture> result = null;
        RequestParams params = new RequestParams();
        if (page > 0) {
            params.put("page", page);
        }
        if (count > 0) {
            params.put("count", count);
        }
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.HOMEPAGE_PICTURES), params);
		try {
			result = mParser.parseHomepagePicture(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<HomepageObject> getHomepageObjects(int page, int count)
			throws BuloException {
		// Same paging rules as getHomepagePictures, but against the list endpoint and read with
		// parseHomepageObject.
		List<HomepageObject> result = null;
        RequestParams params = new RequestParams();
        if (page > 0) {
            params.put("page", page);
        }
        if (count > 0) {
            params.put("count", count);
        }
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.HOMEPAGE_LIST), params);
		try {
			result = mParser.parseHomepageObject(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Guess> getGuessByUserId(int uid, int page, int count)
			throws BuloException {

		List<Guess> result = null;
		RequestParams params = new RequestParams();
		// act=user makes the GETGUESS endpoint read id as a user ID, not a group ID.
		params.put("act", "user");
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		params.put("id", uid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GETGUESS),
				params);
		try {
			result = mParser.parseGuesses(res);

		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Vote> getVotesByUserId(int uid, int page, int count)
			throws BuloException {

		List<Vote> result = null;
		RequestParams params = new RequestParams();
		// act=user on the shared GETVOTE endpoint. Only the act value separates this from
		// getVotesByGroupId.
		params.put("act", "user");
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		params.put("id", uid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GETVOTE), params);
		try {
			result = mParser.parseVotes(res);

		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public Vote getVote(int vid) throws BuloException {

		Vote result = null;
		RequestParams params = new RequestParams();
		// A single vote with its result, read by parseVote.
		params.put("voteid", vid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.VOTERESULT), params);
		try {
			result = mParser.parseVote(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public Topic getTopic(int tagid) throws BuloException {

		Topic result = null;
		RequestParams params = new RequestParams();
		// The topic ID goes under the generic key id, not tagid as in the topic list calls.
		params.put("id", tagid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.TOPICBYID),
				params);
		try {
			result = mParser.parseTopic(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<UserInfo> getRecommendUsers(int page, int count)
			throws BuloException {

		List<UserInfo> result = null;
		// No user or group filter. Only paging is sent.
		RequestParams params = new RequestParams();
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_RECOMMEND_USERS), params);
		try {
			result = mParser.parseUsers(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Topic> getHotTopic(int page, int count) throws BuloException {
		List<Topic> result = null;
		RequestParams params = new RequestParams();
		// GET_HOT serves five methods. The type value (tag, vote, guess, user or notice) picks the
		// content, and each method uses the matching parser.
		params.put("type", "tag");
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_HOT), params);
		try {
			result = mParser.parseTopics(res);

		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Vote> getHotVotes(int page, int count) throws BuloException {
		List<Vote> result = null;
		RequestParams params = new RequestParams();
		// type=vote on GET_HOT. The body is read as Vote beans.
		params.put("type", "vote");
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_HOT), params);
		try {
			result = mParser.parseVotes(res);

		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Guess> getHotGuess(int page, int count) throws BuloException {

		List<Guess> result = null;
		RequestParams params = new RequestParams();
		// type=guess on GET_HOT. The body is read as Guess beans.
		params.put("type", "guess");
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_HOT), params);
		try {
			result = mParser.parseGuesses(res);

		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<UserInfo> getHotUsers(int page, int count) throws BuloException {
		List<UserInfo> result = null;
		RequestParams params = new RequestParams();
		// type=user on GET_HOT. The body is read by parseUsers.
		params.put("type", "user");
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_HOT), params);
		try {
			result = mParser.parseUsers(res);

		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Notice> getHotNotice(int page, int count) throws BuloException {

		List<Notice> result = null;
		// type is set through the constructor here, but the request is the same as the other
		// GET_HOT lookups.
		RequestParams params = new RequestParams("type", "notice");
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_HOT), params);
		try {
			result = mParser.parseNotices(res);

		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Notice> getHotNotice(int page, int count, int noticeid)
			throws BuloException {
		List<Notice> result = null;
		RequestParams params = new RequestParams("type", "notice");
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		// noticeid is added only when positive, on top of the paging fields.
		if (noticeid > 0) {
			params.put("noticeid", noticeid);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_HOT), params);
		try {
			result = mParser.parseNotices(res);

		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public void checkinGroup(int groupid) throws BuloException {
		// Shares the CHECKIN path with checkinProgram. Sending groupid instead of p_partid and
		// channelid marks it as a group check-in.
		RequestParams params = new RequestParams("groupid", groupid);
		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.CHECKIN), params);
		checkServerResponseCode(res);
	}

	@Override
	public List<Notice> getNoticesByGroupId(int gid, int page, int count)
			throws BuloException {

		return null;
	}
	@Override
	public void reserveGroup(int groupid) throws BuloException {
		// POST with groupid. The outcome is known only through the rescode check.
		RequestParams params = new RequestParams("groupid", groupid);
		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.RESERVE_GROUP),	params);
		checkServerResponseCode(res);
		
	}

	@Override
	public void unReserveGroup(int groupid) throws BuloException {
		// Counterpart of reserveGroup against the unreserve endpoint.
		RequestParams params = new RequestParams("groupid", groupid);
		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.UNRESERVE_GROUP),	params);
		checkServerResponseCode(res);
	}
	
	
	@Override
	public List<ActivityObject> getActivitysByGroupId(int groupid, int page, int count) throws BuloException {

		 List<ActivityObject> result = null;
		RequestParams params = new RequestParams();
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		// groupid is optional here and is dropped when 0 or negative.
		if (groupid > 0) {
			params.put("groupid", groupid);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_GROUP_ACTIVITYS), params);
		try {
			// The raw body is logged before parsing, so it is recorded even when parsing fails.
			Log.d("BuluoActivity", res);
			result = mParser.parseActivitys(res);

		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}

	@Override
	public List<Bulletin> getBulletins(int page, int count) throws BuloException {

        List<Bulletin> result = null;
        RequestParams params = new RequestParams();
        if (page > 0) {
            params.put("page", page);
        }
        if (count > 0) {
            params.put("count", count);
        }
        // Unlike most readers here, a parse failure does not throw. The caller gets null and must
        // check for it.
        String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_BULLETINS), params);
        try {
        	Log.d("BuluoActivity", res);
            result = mParser.parseBulletins(res);
        } catch (JSONException e) {
        }
        return result;
}
	
	@Override
	public List<String> getAtUser(int groupid) throws BuloException {

		 List<String> result = null;
		    RequestParams params = new RequestParams();
	        // groupid is sent only when positive. As in getBulletins, a parse failure returns null
	        // rather than throwing.
	        if (groupid > 0) {
	            params.put("groupid", groupid);
	        }
	        

		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_ATSTARUSERS), params);
		
		try {
			Log.d("BuluoActivity", res);
			result = mParser.parseAtUsers(res);
		} catch (JSONException e) {
		}
		return result;
	}

	
	@Override
	public void sendMessage(int user_id ,String msg) throws BuloException{
		RequestParams params = new RequestParams();
		// Both checks run before any request. user_id 0 or below fails with MESSAGE_EMPTY_USER. An
		// empty message, or one of 141 characters or more, fails with MESSAGE_EMPTY_LONG.
		if(user_id <= 0){
			throw new BuloException(new BuloError(BuloError.MESSAGE_EMPTY_USER));
		}
		if(TextUtils.isEmpty(msg) || msg.length() > 140){
			throw new BuloException(new BuloError(BuloError.MESSAGE_EMPTY_LONG));
		}
		params.put("to_user_id", user_id);
		params.put("message", msg);
		// The message is sent as a GET parameter, not a POST body.
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.SEND_MESSAGE),params);
		checkServerResponseCode(res);
	}
	
	@Override
	public List<Message> getMessage(int page, int count, int user_id ,boolean isUser) throws BuloException {
		List<Message> result = null;
		RequestParams params = new RequestParams();
		// MY_MESSAGE is the default. A positive user_id switches to VIEW_MESSAGE_UID and adds
		// to_user_id.
		String url = BuloApiUri.MY_MESSAGE; 
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		if (user_id > 0) {
			url = BuloApiUri.VIEW_MESSAGE_UID;
			params.put("to_user_id", user_id);
		}
		// isUser overrides the URL choice, but to_user_id stays in params. For example, user_id=5
		// with isUser=true calls MY_MESSAGE and still sends to_user_id=5.
		if(isUser == true){
			url = BuloApiUri.MY_MESSAGE;
		}
		String res = mHttpExecutor.executeGet(FULL_URL(url), params);
		try {
			Log.d("BuluoActivity", res);
			result = mParser.parseMessages(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}
	
	@Override
	public List<VideoInfo> getVideosByGroup(int page, int count, int groupid)
			throws BuloException {
		List<VideoInfo> result = null;
		RequestParams params = new RequestParams();
		String url = BuloApiUri.GET_VIDEOS_GROUP; 
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		// The request is made only for a positive groupid. Otherwise nothing is sent and null is
		// returned.
		if (groupid > 0) {
			params.put("groupid", groupid);
			String res = mHttpExecutor.executeGet(FULL_URL(url), params);
			try {
				Log.d("BuluoActivity", res);
				result = mParser.parseVideos(res);
			} catch (JSONException e) {
				throwServerResponseError(res);
			}
		}
		return result;
	}

/**
 * type picks the key for id: 1 groupid, 2 tagid, 3 voteid, 4 guessid, 5 cardid, 6 reply_to. For
 * example, type 3 with id 42 sends voteid=42. Any other type sends no ID key, only comments and
 * mid.
 */
private RequestParams preparParams(int id,String text,int type){
		RequestParams params = new RequestParams();

		switch(type){
			case 1:
				params.put("groupid", id);
				break;
			case 2:
				params.put("tagid", id);
				break;
			case 3:
				params.put("voteid", id);
				break;
			case 4:
				params.put("guessid", id);
				break;
			case 5:
				params.put("cardid", id);
				break;
			case 6:
				params.put("reply_to", id);
				break;
		}
		params.put("comments", text);

		params.put("mid", BuloApplication.loginThridType);
		return params;
}
@Override
public void addNotice(int id,String text,int type) throws BuloException {
	// Text post whose target kind comes from type through preparParams. The result is checked like
	// the other ADD_NOTICE calls.
	RequestParams params = preparParams(id,text,type);
	String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
			params);
	checkServerResponseCode(res);
}

@Override
public void addNotice(int id,String text,String bmpPath,int type) throws BuloException {

	// Same as the text form, but the image file at bmpPath is uploaded by the path-taking
	// executePost.
	RequestParams params = preparParams(id,text,type);

	String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
			params, bmpPath);
	checkServerResponseCode(res);

}

@Override
public void addNotice(int id,String text,String sign,boolean flag,int type) throws BuloException {
	RequestParams params = preparParams(id, text,type);
	// The sign is appended after preparParams, and only when flag is true.
	if(flag){
		params.put("sign", sign);
	}
	String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.ADD_NOTICE),
			params);
	checkServerResponseCode(res);
	
}

@Override
public void updateUserLocation(Location loc) throws BuloException {
	// A null Location makes this a no-op. Otherwise the passed object is changed in place and
	// several static settings are overwritten.
	if(loc != null){
		// This makes an extra LOCATE_TO_CODE request first. When it resolves, its city code and
		// city replace the ones on loc.
		Location tempLoc = getCityCodeToLoc(loc);
		if(tempLoc != null){
			loc.setCityCode(tempLoc.getCityCode());
			loc.setCity(tempLoc.getCity());
		}
		// The detected city and code are always recorded, whether or not the lookup above
		// succeeded.
		BuloSettings.LocateCityByLocation = loc.getCity();
			Log.d(TAG, "cityname "+loc.getCity());
			Log.d(TAG, "citycode "+loc.getCityCode());
			BuloSettings.LocateCodeByLocation = loc.getCityCode();
			// The active LocateCode and LocateCity follow the detected location only while
			// USER_SETTED_LOCATE is false, so a manual choice is never overwritten here.
			if(BuloSettings.USER_SETTED_LOCATE == false){
				BuloSettings.LocateCode = loc.getCityCode();
				BuloSettings.LocateCity = loc.getCity();
			}
		
		RequestParams params = new RequestParams();
		params.put("lat", loc.getLat());
		params.put("lon",loc.getLon());
		params.put("code",loc.getCityCode());
		// The response is discarded, so server-side errors are not reported to the caller.
		mHttpExecutor.executeGet(FULL_URL(BuloApiUri.UPDATE_LOCATION), params);
	}		
}
@Override
public void updateUserLocation(double lat ,double lon)throws BuloException {
		// Sends only lat and lon, with no city code. BuloSettings is not touched and the response
		// is not checked.
		RequestParams params = new RequestParams();
		params.put("lat", lat);
		params.put("lon",lon);
		mHttpExecutor.executeGet(FULL_URL(BuloApiUri.UPDATE_LOCATION), params);
}

@Override
public void updateUserLocation(String jsonString) throws BuloException {
		Location loc = null;

		// A null Location, or a string that will not parse, returns quietly with no request and no
		// exception.
		try {
			loc = mParser.parseLocation(jsonString);
			if(loc == null){
				return;
			}
		}catch(JSONException e){
			return;
		}
		updateUserLocation(loc);
	
}

@Override
public List<Channel> getChannelsByType(int type, String cityCode,
		int page, int count) throws BuloException {
		List<Channel> result = null;
		RequestParams params = new RequestParams();
		
		// Types 1, 2 and 3 map to the codes ys, df and ws. Any other value falls back to ys, the
		// same as type 1.
		switch (type) {
		case 1:
			params.put("type", "ys");
			break;
		case 2:
			params.put("type", "df");
			break;
		case 3:
			params.put("type", "ws");
			break;
		default:
			params.put("type", "ys");
			break;
		}
		if( cityCode != null){
			params.put("code", cityCode);
		}

		if (page > 0) {
			params.put("page", page);
		}

		if (count > 0) {
			params.put("count", count);
		}
		// The cache key comes from the full URL plus params, so each combination of type, city,
		// page and count gets its own file.
		String key = HttpCacheUtils.UrlToKey(FULL_URL(BuloApiUri.GET_CHANNELS_LIST), params);
		File file = new File(HttpCacheUtils.GetCachePath(),key);
		// cached channel list stays valid for three days
		String res = FileUtil.readFileCreateRecent(file, 259200000L);
		// On a miss the stream is saved to the cache file and read back. If writing fails, file is
		// null, res stays empty, and the method returns null without an exception.
		if(TextUtils.isEmpty(res)){
			InputStream is = mHttpExecutor.executeGetInputStream(FULL_URL(BuloApiUri.GET_CHANNELS_LIST), params);
			file = FileUtil.write2FileFromInput(file,is);
			if(file != null){
				res = FileUtil.readFile(file);
			}
		}
		
		
		if(!TextUtils.isEmpty(res)){
			try {
				result = mParser.parseChannels(res);
			} catch (JSONException e) {
				throwServerResponseError(res);
			}
		}
		return result;

}

@Override
public List<String> getRealVideoUrls(String oldurl) throws BuloException {
	RequestParams params = new RequestParams();
	InputStream responseStream = null; 
	if(oldurl != null){
		params.put("kw", oldurl);
	}
	// FLVCD_URL is used as a full address, not passed through FULL_URL.
	responseStream = mHttpExecutor.executeGetInputStream(BuloApiUri.FLVCD_URL, params);
	List<String> urls = null; 
	try {
		 // The stream is parsed directly, without being read into a string first. An IOException
		 // leaves urls as null.
		 urls = mParser.parseVideoUrls(responseStream);
	}catch(IOException e){
		
	}
	return urls;
}

	@Override
	public void writeNewWeibo(final int oAuthType, final String comments,
			final String bmpPath) throws BuloException {
		// comments and imageurl are each sent only when not the exact empty string. mid comes from
		// loginThridType, not from oAuthType.
		RequestParams params = new RequestParams();

		if ("".equals(comments) == false) {
			params.put("comments", comments);
		}
		
		if ("".equals(bmpPath) == false) {
			params.put("imageurl", bmpPath);
		}
		params.put("mid", BuloApplication.loginThridType);

		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.NEW_WEIBO), params);
		checkServerResponseCode(res);

	}
	/**
	 * Unlike the posting methods, mid here is the oAuthType argument, and isweibo is always 1.
	 */
	public void followWelrozo(final int oAuthType) throws BuloException {
		RequestParams params = new RequestParams();
		params.put("isweibo", 1);
		params.put("mid", oAuthType);
		
		String res = mHttpExecutor.executePost(FULL_URL(BuloApiUri.FOLLOWUS), params);
		checkServerResponseCode(res);
	} 
	
	/**
	 * A null Location returns -1 with no request. Any failure in parsing the reply leaves 0, so -1
	 * means no input and 0 means no code found.
	 */
	public int getCityCode(Location loc) throws BuloException {
		int code = 0;
		RequestParams params = new RequestParams();
		if (null == loc) {
			code = -1;
		} else {
			params.put("locate", loc.getAddr());
			params.put("lat", loc.getLat());
			params.put("lon", loc.getLon());
			Log.d(TAG, "locate: " + loc.getAddr() + "; lat: " + loc.getLat()
					+ "; lon: " + loc.getLon());
			String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.LOCATE_TO_CODE), params);
			try {
				code = mParser.parseCityCode(res);
			} catch (Exception e) {
			}

		}
		return code;
	}
	
	/**
	 * Like getCityCode(Location) but returns the resolved Location. A null input, or any exception
	 * during parsing, yields null.
	 */
	public Location getCityCodeToLoc(Location loc) throws BuloException {
		Location result = null;
		RequestParams params = new RequestParams();
		if (null == loc) {
		} else {
			params.put("locate", loc.getAddr());
			params.put("lat", loc.getLat());
			params.put("lon", loc.getLon());
			Log.d(TAG, "locate: " + loc.getAddr() + "; lat: " + loc.getLat()
					+ "; lon: " + loc.getLon());
			String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.LOCATE_TO_CODE), params);
			try {
				result = mParser.parseCityCodeToLoc(res);
			} catch (Exception e) {
			}

		}
		return result;
	}

	@Override
	public int getCityCode(String cityname) throws BuloException {

		// A null cityname still sends the request, only without locate. Any parse exception
		// returns 0.
		int code = 0;
		RequestParams params = new RequestParams();
		if (null != cityname) {
			params.put("locate", cityname);
		}
		
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.LOCATE_TO_CODE), params);
		try {
			code = mParser.parseCityCode(res);
		} catch (Exception e) {
		}
		return code;
	}

	/**
	 * Reads the cached city_code.json file first, and downloads it only when that read gives
	 * nothing. There is no age check, so once written the file is reused.
	 */
	@Override
	public JSONArray getCityCodeList() throws BuloException {
		JSONArray citycodes = null;
		String res = FileUtil.readFile("city_code.json");
		if(TextUtils.isEmpty(res)){
			InputStream is = mHttpExecutor.executeGetInputStream(FULL_URL(BuloApiUri.GET_CITY_LIST), null);
			File file = FileUtil.write2FileFromInput("city_code.json",is);
			if(file != null){
				res = FileUtil.readFile(file);
			}
		}
		
		if(!TextUtils.isEmpty(res)){
			try {
				// A parse failure is printed and null is returned rather than thrown.
				citycodes = mParser.parseCityCodes(res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return citycodes;
	}

	public List<Program> getProgramesBytime(String start, String end,
			int channelid, int offset, int count) throws BuloException {
		List<Program> result = null;
		RequestParams params = new RequestParams("channelid", channelid);
		// start and end are skipped only when exactly empty. offset and count are always sent,
		// even when 0.
		if(!"".equals(start)){
			params.put("start", start);
		}
		if(!"".equals(end)){
			params.put("end", end);
		}
		params.put("offset", offset);
		params.put("count", count);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_PROGRAMS_BY_TIME),params);
		try {
			result = mParser.parsePrograms(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		
		return result;
	}
	
	/**
	 * The time service is fetched by its own full address, not through FULL_URL.
	 */
	public String getServerTime(){
		JSONObject json;
		String serverTime = "";
		String url = "http://api.service.example/timeservice.json";
		// Every failure, whether network, missing JSON, or a non-string datetime that breaks the
		// cast, is caught here. The method then returns the empty string.
		try {
			json = mParser.parseJsonObj(mHttpExecutor.executeGet(url, null));
			if(json.has("datetime")){
				serverTime = (String) json.get("datetime");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverTime;
	}
	
	public List<UserInfo> getUsersByVoteid(int voteid,int page) throws BuloException{
		List<UserInfo> result = null;
		// voteid is always sent. The body is read with parseOtherUserInfos instead of the usual
		// parseUsers.
		RequestParams params = new RequestParams("voteid", voteid);
		if(page > 0){
			params.put("page", page);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_USERINFOSINVOTE_BY_VOTEID), params);
		try {
			result = mParser.parseOtherUserInfos(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}
	
	public List<Notice> getReplyListByVoteid(int voteid,int page) throws BuloException{
		List<Notice> result = null;
		// Replies to a vote, with page added only when positive.
		RequestParams params = new RequestParams("voteid", voteid);
		if(page > 0){
			params.put("page", page);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_NOTICES_BY_VOTEID), params);
		try {
			result = mParser.parseNotices(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}
	
	public List<Notice> getReplyListByVoteid(int voteid,int page,int noticeid) throws BuloException{
		List<Notice> result = null;
		RequestParams params = new RequestParams("voteid", voteid);
		if(page > 0){
			params.put("page", page);
		}
		
		// noticeid is tested for nonzero rather than positive, so a negative value is sent as
		// given.
		if(noticeid != 0){
			params.put("noticeid", noticeid);
		}
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_NOTICES_BY_VOTEID), params);
		try {
			result = mParser.parseNotices(res);
		} catch (JSONException e) {
			throwServerResponseError(res);
		}
		return result;
	}
	
	public void deleteSMSbyUserid(int uid){
		String respones = "";
		// Errors are printed and swallowed, so the caller cannot tell whether the delete
		// succeeded.
		RequestParams params = new RequestParams("user_id", uid);
		try {
			respones = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.DEL_MESSAGE_BYUSERID), params);
			checkServerResponseCode(respones);
		} catch (BuloException e) {
			e.printStackTrace();
		}
		
	}
	
	public void deleteSingleSmsByMessageId(int message_id ){
		String respones = "";
		// Sends message_id instead of user_id. As with deleteSMSbyUserid, failures are printed and
		// not passed on.
		RequestParams params = new RequestParams("message_id", message_id);
		try {
			respones = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.DEL_MESSAGE_BYUSERID), params);
			checkServerResponseCode(respones);
		} catch (BuloException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Buluo getGroupInfo(int bid) throws BuloException {

		Buluo result = null;
		// Unlike the two-argument overload, no count is sent, leaving the number of notices to the
		// server.
		RequestParams params = new RequestParams("groupid", bid);
		String res = mHttpExecutor.executeGet(FULL_URL(BuloApiUri.GET_GROUP_INFO),
				params);
		try {
			result = mParser.parseBuluoInfo(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return result;
	}
	
	@Override
	public JSONArray getDuotuJsonArray(String url) throws BuloException {
		JSONArray duotuJsonArray = null;
		String res = mHttpExecutor.executeGet(url, null);
		try {
			duotuJsonArray = mParser.parseCityCodes(res);
		} catch (JSONException e) {
			Log.w(TAG, "", e);
			throwServerResponseError(res);
		}
		return duotuJsonArray;
	}
}
