/*
 * Converts server responses into the app's bean objects, either from JSON text or from
 * already-parsed org.json objects. Each String overload wraps its text in a JSONObject or
 * JSONArray and hands it to the matching object parser. Each list parser walks an array and calls
 * the single-item parser on every element. Nested shapes reuse other parsers: notices pull in
 * users, origin notices and topics, groups pull in forecasts, and the four group-activity kinds
 * share one base-field filler. Most methods hold no state beyond the static DEBUG logging flag,
 * and any required key that is missing or of the wrong type raises JSONException, which aborts the
 * whole call, list included.
 */
package com.welrozo.http;

import android.text.TextUtils;
import android.util.Log;

import com.welrozo.bean.AccountUser;
import com.welrozo.bean.ActivityObject;
import com.welrozo.bean.Bulletin;
import com.welrozo.bean.BuloEvent;
import com.welrozo.bean.Buluo;
import com.welrozo.bean.Card;
import com.welrozo.bean.Category;
import com.welrozo.bean.Channel;
import com.welrozo.bean.Checkin;
import com.welrozo.bean.Forecast;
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
import com.welrozo.bean.VoteOption;
import com.welrozo.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No instance fields are kept, so a single instance can serve any number of calls in any order;
 * every call builds fresh beans and returns them to the caller.
 */
public class JSONParser {
	/**
	 * When true, parseBuluoInfo logs each poster string, parseGuess logs the guess result and
	 * parseBuloEvents logs the whole raw response, all under the tag JSONParser.
	 */
	private static boolean DEBUG = true;

	public JSONParser() {

	}

	/**
	 * channelid, channellogo and channelname are required; biglogo is read only when present, so
	 * otherwise the channel keeps whatever big logo the constructor left.
	 */
	public Channel parseChannel(JSONObject jsobj) throws JSONException {
		Channel channel = new Channel(0, "", "");
		channel.setChannelId(jsobj.getInt("channelid"));
		channel.setChannelLogo(jsobj.getString("channellogo"));
		channel.setChannelName(jsobj.getString("channelname"));

		if (jsobj.has("biglogo")) {
			channel.setChannelBigLogo(jsobj.getString("biglogo"));
		}

		return channel;
	}

	/**
	 * Both username and password are required; a missing key throws instead of producing a
	 * half-filled account.
	 */
	public AccountUser parseAccount(JSONObject jsobj) throws JSONException {
		AccountUser user = new AccountUser();
		user.setUsername(jsobj.getString("username"));
		user.setPassword(jsobj.getString("password"));
		return user;
	}

	public AccountUser parseAccount(String res) throws JSONException {
		return this.parseAccount(new JSONObject(res));
	}

	/**
	 * Every top-level key is optional, but the checks differ: most use has(), the two times also
	 * skip JSON null, and channel_info and category use only isNull(), which is true for both
	 * absent and null. Example: {"programid":5,"starttime":null} yields a program with id 5 and no
	 * start time set.
	 */
	public Program parseProgram(JSONObject jsobject) throws JSONException {
		Program program = new Program();
		if (jsobject.has("programid")) {
			program.setProgramId(jsobject.getInt("programid"));
		}
		if (jsobject.has("grouptitle")) {
			program.setGroupTitle(jsobject.getString("grouptitle"));
		}
		if (jsobject.has("programname")) {
			program.setProgramName(jsobject.getString("programname"));
		}
		if (jsobject.has("starttime")) {
			if (!jsobject.isNull("starttime")) {
				program.setStartTime(jsobject.getString("starttime"));
			}
		}
		if (jsobject.has("endtime")) {
			if (!jsobject.isNull("endtime")) {
				program.setEndTime(jsobject.getString("endtime"));
			}
		}
		if (jsobject.has("groupid")) {
			program.setGroupid(jsobject.getInt("groupid"));
		}
		if (jsobject.has("description")) {
			program.setDescription(jsobject.getString("description"));
		}
		if (jsobject.has("checkinnum")) {
			program.setCheckinnum(jsobject.getString("checkinnum"));
		}
		if (jsobject.has("poster")) {
			program.setPoster(jsobject.getString("poster"));
		}
		if (jsobject.has("watchers")) {
			program.setWatchers(jsobject.getInt("watchers"));
		}
		if (jsobject.has("activitynum")) {
			program.setActivityNum(jsobject.getInt("activitynum"));
		}
		// The nested channel reads its id from the key chanelid, not the channelid used by
		// parseChannel, and here biglogo is required, so a channel_info without it throws.
		if (!jsobject.isNull("channel_info")) {
			JSONObject channelobject = jsobject.getJSONObject("channel_info");
			Channel channel = new Channel();
			channel.setChannelId(channelobject.getInt("chanelid"));
			channel.setChannelName(channelobject.getString("channelname"));
			channel.setChannelLogo(channelobject.getString("channellogo"));
			channel.setChannelBigLogo(channelobject.getString("biglogo"));
			if (channelobject.has("screenshot")) {
				channel.setScreensHot(channelobject.getBoolean("screenshot"));
			}
			program.setChannel(channel);
		}
		if (!jsobject.isNull("category")) {
			program.setCategory(jsobject.getInt("category"));
		}
		return program;
	}

	public Program parseProgram(String res) throws JSONException {
		return parseProgram(new JSONObject(res));
	}

	/**
	 * Both keys go through isNull(), so an element such as {} yields a Category with nothing set
	 * instead of throwing.
	 */
	public Category parseCategory(JSONObject jobject) throws JSONException {
		Category category = new Category();
		if (!jobject.isNull("id")) {
			category.setCategoryId(jobject.getInt("id"));
		}
		if (!jobject.isNull("name")) {
			category.setCategoryName(jobject.getString("name"));
		}
		return category;
	}

	/**
	 * A null or empty string returns an empty list without touching the JSON parser; otherwise
	 * every element must be an object.
	 */
	public List<Category> paresCategorys(String res) throws JSONException {
		List<Category> categorys = new ArrayList<Category>();
		if (!TextUtils.isEmpty(res)) {
			JSONArray jsArray = new JSONArray(res);
			for (int i = 0; i < jsArray.length(); i++) {
				JSONObject jsobject = jsArray.getJSONObject(i);
				categorys.add(parseCategory(jsobject));
			}
		} else {
			return categorys;
		}
		return categorys;
	}

	/**
	 * The channel and programe sub-objects are optional, but stime and etime are always required.
	 * The start time is stored twice: once through Util.TrimDate and once as the raw stime text.
	 */
	public Forecast parseForecast(JSONObject jobject) throws JSONException {
		Forecast forecast = new Forecast();
		if (!jobject.isNull("channel")) {
			JSONObject channelobject = jobject.getJSONObject("channel");
			forecast.setChannelid(channelobject.getInt("chanelid"));
			forecast.setChannelname(channelobject.getString("channelname"));
			forecast.setChannellogo(channelobject.getString("channellogo"));
			if (channelobject.has("screenshot")) {
				forecast.setScreenshot(channelobject.getBoolean("screenshot"));
			}
		}
		if (!jobject.isNull("programe")) {
			JSONObject programobject = jobject.getJSONObject("programe");
			forecast.setProgramid(programobject.getInt("programid"));
			forecast.setProgramname(programobject.getString("programname"));
		}
		forecast.setStartTime(Util.TrimDate(jobject.getString("stime")));
		forecast.setAllStartTime(jobject.getString("stime"));
		forecast.setEndTime(jobject.getString("etime"));
		return forecast;
	}

	/**
	 * The counters, names, description and poster are required; fakelive and videoNum are read
	 * only when present, and isreserve, forecast and posters are skipped when absent or null.
	 */
	public Buluo parseBuluoInfo(JSONObject jobject) throws JSONException {
		Buluo buluoInfo = new Buluo();
		buluoInfo.setGroupId(jobject.getInt("groupid"));
		buluoInfo.setGroupName(jobject.getString("groupname"));
		buluoInfo.setCheckinNum(jobject.getInt("checkinnums"));
		buluoInfo.setDescription(jobject.getString("description"));
		buluoInfo.setFavoriteNum(jobject.getInt("favorite_nums"));
		buluoInfo.setIsfavorite(jobject.getInt("isfavorite"));
		buluoInfo.setRating(jobject.getInt("rating"));
		buluoInfo.setWatcherNum(jobject.getInt("watchers"));
		buluoInfo.setNoticeNum(jobject.getInt("noticenum"));
		buluoInfo.setTopicNum(jobject.getInt("tagnums"));
		buluoInfo.setVoteNum(jobject.getInt("votenum"));
		buluoInfo.setGuessNum(jobject.getInt("guessnum"));
		if (jobject.has("fakelive")) {
			buluoInfo.setFakelive(jobject.getString("fakelive"));
		}
		if (jobject.has("videoNum")) {
			buluoInfo.setVideoNum(jobject.getInt("videoNum"));
		}
		buluoInfo.setPoster(jobject.getString("poster"));
		if (!jobject.isNull("isreserve")) {
			buluoInfo.setIsreserved(jobject.getBoolean("isreserve"));
		}
		if (!jobject.isNull("forecast")) {
			// Each entry goes through parseForecast, so one forecast missing stime or etime makes
			// the whole group fail to parse.
			JSONArray forecastsarray = jobject.getJSONArray("forecast");
			ArrayList<Forecast> forecastlist = new ArrayList<Forecast>();
			for (int i = 0; i < forecastsarray.length(); i++) {
				forecastlist.add(parseForecast(forecastsarray.getJSONObject(i)));
			}
			buluoInfo.setForecasts(forecastlist);
		}
		if (!jobject.isNull("posters")) {
			JSONArray posterarray = jobject.getJSONArray("posters");
			ArrayList<String> posterlist = new ArrayList<String>();
			for (int i = 0; i < posterarray.length(); i++) {
				// Logs every poster entry before it is stored, but only while DEBUG is set.
				if(DEBUG)
					Log.d("JSONParser", posterarray.getString(i));
				posterlist.add(posterarray.getString(i));
			}
			buluoInfo.setPosters(posterlist);
		}
		return buluoInfo;
	}

	public Buluo parseBuluoInfo(String res) throws JSONException {
		return parseBuluoInfo(new JSONObject(res));
	}

	/**
	 * Server keys map to differently named fields: tagid to id, tagname to title, fousnum to
	 * favorite count, replynum to play count and title to short title. groupname, title and mid
	 * are optional; isfavorite is skipped when absent or null.
	 */
	public Topic parseTopic(JSONObject jsobject) throws JSONException {
		Topic topic = new Topic();
		topic.setId(jsobject.getInt("tagid"));
		topic.setTitle(jsobject.getString("tagname"));
		topic.setGroupid(jsobject.getInt("groupid"));
		topic.setStartdate(jsobject.getString("startdate"));
		if (jsobject.has("groupname")) {
			topic.setGroupname(jsobject.getString("groupname"));
		}
		topic.setFavoriteNum(jsobject.getInt("fousnum"));
		topic.setPlaynum(jsobject.getInt("replynum"));
		topic.setPicture(jsobject.getString("picture"));
		if (jsobject.has("title")) {
			topic.setShorttitle(jsobject.getString("title"));
		}
		if (jsobject.has("mid")) {
			topic.setMid(jsobject.getInt("mid"));
		}
		topic.setPoster(jsobject.getString("poster"));
		if (!jsobject.isNull("isfavorite"))
			topic.setIsfavorite(jsobject.getInt("isfavorite"));
		return topic;
	}

	/**
	 * Reads the compact user shape that notices, messages and user lists embed. userid, username,
	 * rolename, sex and useravatar are required; isfollow, nickname and description are optional.
	 */
	public UserInfo parseUser(JSONObject jsobject) throws JSONException {
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(jsobject.getInt("userid"));
		userInfo.setUserName(jsobject.getString("username"));
		userInfo.setRolename(jsobject.getString("rolename"));
		userInfo.setSex(jsobject.getString("sex"));
		userInfo.setUserImage(jsobject.getString("useravatar"));
		if (jsobject.has("isfollow")) {
			userInfo.setIsFollow(jsobject.getInt("isfollow"));
		}
		if (!jsobject.isNull("nickname"))
			userInfo.setNickName(jsobject.getString("nickname"));
		if(jsobject.has("description"))
			userInfo.setDescription(jsobject.getString("description"));
		return userInfo;
	}

	/**
	 * Reads the full profile shape, which uses different key names from parseUser, such as id,
	 * name and profile_image_url.
	 */
	public UserInfo parseUserInfo(String res) throws JSONException {
		return parseUserInfo(new JSONObject(res));
	}

	/**
	 * Every counter and text field down to next_rolename is required. Only nickname, reservenum
	 * and isfollow may be missing.
	 */
	public UserInfo parseUserInfo(JSONObject jsobject) throws JSONException {

		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(jsobject.getInt("id"));
		userInfo.setUserName(jsobject.getString("name"));
		userInfo.setUserImage(jsobject.getString("profile_image_url"));
		userInfo.setUserEmail(jsobject.getString("email"));
		userInfo.setFollowers_count(jsobject.getInt("followers_count"));
		userInfo.setFans_count(jsobject.getInt("fans_count"));
		userInfo.setFollowtagnum(jsobject.getInt("followtagnum"));
		userInfo.setGroupnum(jsobject.getInt("groupnum"));
		userInfo.setCheckinnum(jsobject.getInt("checkinnum"));
		userInfo.setNoticenum(jsobject.getInt("noticenum"));
		userInfo.setVoteNum(jsobject.getInt("votenum"));
		userInfo.setGuessNum(jsobject.getInt("guessnum"));
		userInfo.setCity(jsobject.getString("location"));
		userInfo.setDescription(jsobject.getString("description"));
		userInfo.setSex(jsobject.getString("sex"));
		userInfo.setOperator(jsobject.getString("operators"));
		String phone = jsobject.getString("mobile");
		userInfo.setCredit(jsobject.getInt("credit"));
		userInfo.setRolename(jsobject.getString("rolename"));
		userInfo.setNext_rolename(jsobject.getString("next_rolename"));

		if (phone != null)
			userInfo.setPhoneNum(phone);

		if (!jsobject.isNull("nickname"))
			userInfo.setNickName(jsobject.getString("nickname"));
		if (jsobject.has("reservenum"))
			userInfo.setReserveNum(jsobject.getInt("reservenum"));
		// A non-null isfollow marks the profile as someone else's and records the follow state;
		// when isfollow is absent or null, the profile is flagged as the caller's own. Example:
		// {"isfollow":0,...} gives isFollow 0 and isMySelf 0.
		if (!jsobject.isNull("isfollow")) {
			userInfo.setIsFollow(jsobject.getInt("isfollow"));
			userInfo.setIsMySelf(0);
		} else
			userInfo.setIsMySelf(1);

		return userInfo;
	}

	/**
	 * Parses its own text rather than taking an object; unlike parseUser, nickname is required
	 * here and only four fields are read.
	 */
	public UserInfo parseOtherUserInfo(String res) throws JSONException {
		JSONObject jsobject = new JSONObject(res);
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(jsobject.getInt("userid"));
		userInfo.setUserName(jsobject.getString("username"));
		userInfo.setNickName(jsobject.getString("nickname"));
		userInfo.setUserImage(jsobject.getString("useravatar"));
		return userInfo;
	}

	/**
	 * The userinfo object is always required. programeid also pulls in programename and
	 * programelogo, and p_part_info becomes a minimal Program holding only id and pname.
	 */
	public Checkin parseCheckin(JSONObject jsobject) throws JSONException {
		Checkin checkin = new Checkin();
		checkin.setNoticeid(jsobject.getInt("noticeid"));
		UserInfo userInfo = new UserInfo();
		JSONObject userobject = jsobject.getJSONObject("userinfo");
		userInfo.setUserId(userobject.getInt("userid"));
		userInfo.setUserName(userobject.getString("username"));
		userInfo.setUserImage(userobject.getString("useravatar"));
		checkin.setUserinfo(userInfo);
		if (jsobject.has("programeid")) {
			checkin.setProgrameid(jsobject.getInt("programeid"));
			checkin.setProgramename(jsobject.getString("programename"));
			checkin.setProgramelogo(jsobject.getString("programelogo"));
		}
		if (jsobject.has("p_part_info")) {
			JSONObject programobject = jsobject.getJSONObject("p_part_info");
			Program program = new Program();
			program.setProgramId(programobject.getInt("id"));
			program.setProgramName(programobject.getString("pname"));
			checkin.setProgram(program);
		}

		// groupid is required. When it is non-zero, a groupinfo object must also exist. Example:
		// groupid 0 leaves the group unset and never reads groupinfo, even if it is present.
		if (jsobject.getInt("groupid") != 0) {
			JSONObject buluoobject = jsobject.getJSONObject("groupinfo");
			Buluo buluo = new Buluo();
			buluo.setGroupId(buluoobject.getInt("groupid"));
			buluo.setGroupName(buluoobject.getString("groupname"));
			buluo.setPoster(buluoobject.getString("poster"));
			checkin.setBuluoinfo(buluo);
		}
		// Relies on the notice id already stored from the first key. A non-zero id requires a
		// noticeinfo object carrying comments; with 0, the comments stay unset.
		if (checkin.getNoticeid() != 0) {
			JSONObject noticeobject = jsobject.getJSONObject("noticeinfo");
			checkin.setComments(noticeobject.getString("comments"));
		}
		// addtime passes through Util.compareDate with a null second argument, and only its result
		// is stored as the creation value.
		checkin.setCreate(Util.compareDate(jsobject.getString("addtime"), null));
		return checkin;
	}

	/**
	 * Parses the notice that another notice replies to. The author is built inline from five user
	 * keys instead of through parseUser, so nickname, isfollow and description are not read.
	 * reply_to is kept as text here, while parseNotice reads it as an int.
	 */
	public OriginNotice parseOriginNotice(JSONObject jsobject)
			throws JSONException {
		OriginNotice notice = new OriginNotice();
		notice.setNoticeid(jsobject.getInt("noticeid"));
		notice.setActiontype(jsobject.getInt("actiontype"));
		// A digest of 1 becomes true; any other integer becomes false.
		notice.setDigest(jsobject.getInt("digest") == 1 ? true : false);

		UserInfo userInfo = new UserInfo();
		JSONObject userobject = jsobject.getJSONObject("user");
		userInfo.setUserId(userobject.getInt("userid"));
		userInfo.setUserName(userobject.getString("username"));
		userInfo.setUserImage(userobject.getString("useravatar"));
		userInfo.setRolename(userobject.getString("rolename"));
		userInfo.setSex(userobject.getString("sex"));
		notice.setUserinfo(userInfo);
		notice.setComments(jsobject.getString("comments"));
		notice.setCreate(Util.compareDate(jsobject.getString("create"), null));
		// replynum and forwardnum may be absent or null, but likenum, reply_to, source and ismy
		// below are required.
		if (jsobject.has("replynum") && !jsobject.isNull("replynum"))
			notice.setReplynum(jsobject.getInt("replynum"));

		if (jsobject.has("forwardnum") && !jsobject.isNull("forwardnum"))
			notice.setForwardnum(jsobject.getInt("forwardnum"));
		notice.setLikenum(jsobject.getInt("likenum"));
		notice.setReplyto(jsobject.getString("reply_to"));
		notice.setSource(jsobject.getString("source"));
		// groupname is looked at only when a non-null group_id exists; likewise, taginfo below is
		// consulted only after a non-null tagid.
		if (jsobject.has("group_id") && !jsobject.isNull("group_id")) {
			notice.setGroupid(jsobject.getInt("group_id"));
			if (jsobject.has("groupname"))
				notice.setGroupname(jsobject.getString("groupname"));
		}
		if (jsobject.has("tagid") && !jsobject.isNull("tagid")) {
			notice.setTopicid(jsobject.getInt("tagid"));
			if (jsobject.has("taginfo") && !jsobject.isNull("taginfo")) {
				Topic topic = parseTopic(jsobject.getJSONObject("taginfo"));
				notice.setTopic(topic);
			}
		}
		if (jsobject.has("picture") && !jsobject.isNull("picture"))
			notice.setPicture(jsobject.getString("picture"));
		if (jsobject.has("picture_thumbnail")
				&& !jsobject.isNull("picture_thumbnail"))
			notice.setPicturethumbnail(jsobject.getString("picture_thumbnail"));
		notice.setIsmy(jsobject.getInt("ismy"));
		return notice;
	}

	/**
	 * Parses a full notice. The author goes through parseUser, and the required set is noticeid,
	 * actiontype, digest, user, create, the three counters, reply_to, source, group_id, p_partid
	 * and ismy. Each id is stored before it is tested, so the dependent name key is read only for
	 * a non-zero id.
	 */
	public Notice parseNotice(JSONObject jsobject) throws JSONException {
		Notice notice = new Notice();
		notice.setNoticeid(jsobject.getInt("noticeid"));
		notice.setActiontype(jsobject.getInt("actiontype"));
		notice.setDigest(jsobject.getInt("digest") == 1 ? true : false);
		JSONObject userobject = jsobject.getJSONObject("user");
		notice.setUserinfo(parseUser(userobject));
		if (jsobject.has("comments")) {
			notice.setComments(jsobject.getString("comments"));
		}
		notice.setCreate(Util.compareDate(jsobject.getString("create"), null));
		notice.setReplynum(jsobject.getInt("replynum"));
		notice.setForwardnum(jsobject.getInt("forwardnum"));
		notice.setLikenum(jsobject.getInt("likenum"));
		notice.setReplyto(jsobject.getInt("reply_to"));
		notice.setSource(jsobject.getString("source"));
		notice.setGroupid(jsobject.getInt("group_id"));
		// groupname becomes required only for a non-zero group_id. Example: group_id 0 leaves the
		// group name unset, even when the key is present.
		if (notice.getGroupid() != 0) {
			notice.setGroupname((jsobject.getString("groupname")));
		}
		notice.setProgramid(jsobject.getInt("p_partid"));
		// p_name is required only for a non-zero p_partid, following the same pattern as the group
		// name above.
		if (notice.getProgramid() != 0) {
			notice.setProgramname((jsobject.getString("p_name")));
		}
		notice.setIsmy(jsobject.getInt("ismy"));
		// 如果回复微博ID不为零
		if (notice.getReplyto() != 0 && !jsobject.isNull("originactivity")) {
			// The nested object goes through parseOriginNotice, which has its own required keys,
			// such as user, comments, create, likenum, reply_to, source and ismy. A reply whose
			// origin lacks one of them makes the whole notice fail.
			notice.setOriginNotice(parseOriginNotice(jsobject.getJSONObject("originactivity")));
		}
		if (jsobject.has("tagid") && !jsobject.isNull("tagid")) {
			notice.setTopicid(jsobject.getInt("tagid"));
			if (jsobject.has("taginfo") && !jsobject.isNull("taginfo")) {
				Topic topic = parseTopic(jsobject.getJSONObject("taginfo"));
				notice.setTopic(topic);
			}
		}
		// A non-null voteid sets activity type 0 with that id. Because the guess check runs
		// afterwards, a notice carrying both ids ends up as type 1 with the guess id and guess
		// title.
		if (jsobject.has("voteid") && !jsobject.isNull("voteid")) {
			notice.setActivityType(0);
			notice.setActivityId(jsobject.getInt("voteid"));
			if (jsobject.has("votetitle") && !jsobject.isNull("votetitle")) {
				notice.setActivityTitle(jsobject.getString("votetitle"));
			}
		}
		if (jsobject.has("guessid") && !jsobject.isNull("guessid")) {
			notice.setActivityType(1);
			notice.setActivityId(jsobject.getInt("guessid"));
			if (jsobject.has("guesstitle") && !jsobject.isNull("guesstitle")) {
				notice.setActivityTitle(jsobject.getString("guesstitle"));
			}
		}
		if (jsobject.has("picture") && !jsobject.isNull("picture"))
			notice.setPicture(jsobject.getString("picture"));
		if (jsobject.has("picture_thumbnail")
				&& !jsobject.isNull("picture_thumbnail"))
			notice.setPicturethumbnail(jsobject.getString("picture_thumbnail"));
		// A missing source_url is stored as an empty string rather than left unset; a present one
		// is read as text.
		if (jsobject.has("source_url"))
			notice.setSource_url(jsobject.getString("source_url"));
		else
			notice.setSource_url("");
		return notice;
	}

	/**
	 * Handles empty input like paresCategorys: null or empty text gives an empty list, and any
	 * other text must be a JSON array of channel objects.
	 */
	public List<Channel> parseChannels(String res) throws JSONException {
		List<Channel> channels = new ArrayList<Channel>();
		if (!TextUtils.isEmpty(res)) {
			JSONArray jsArray = new JSONArray(res);
			for (int i = 0; i < jsArray.length(); i++) {
				JSONObject jsobject = jsArray.getJSONObject(i);
				channels.add(parseChannel(jsobject));
			}
		} else {
			return channels;
		}
		return channels;
	}

	/**
	 * Empty text is not special-cased here. It goes straight to the JSONArray constructor, which
	 * rejects it with JSONException; the same holds for the other list parsers below that have no
	 * guard.
	 */
	public List<Checkin> parseCheckins(String res) throws JSONException {
		List<Checkin> checkinlist = new ArrayList<Checkin>();

		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			checkinlist.add(parseCheckin(jsobject));
		}

		return checkinlist;
	}

	public List<UserInfo> parseUsers(String res) throws JSONException {
		List<UserInfo> userlist = new ArrayList<UserInfo>();

		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			userlist.add(parseUser(jsobject));
		}

		return userlist;
	}

	public ArrayList<Topic> parseTopics(String res) throws JSONException {
		ArrayList<Topic> topics = new ArrayList<Topic>();

		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			topics.add(parseTopic(jsobject));
		}

		return topics;
	}

	/**
	 * Skips any element without programname, or whose programname reads as the text null in any
	 * letter case, so the result can be shorter than the array.
	 */
	public ArrayList<Program> parsePrograms(String res) throws JSONException {
		ArrayList<Program> programs = new ArrayList<Program>();

		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			if (jsobject.has("programname")
					&& !jsobject.getString("programname").equalsIgnoreCase(
							"null")) {
				programs.add(parseProgram(jsobject));
			}

		}
		return programs;
	}

	/**
	 * Each element is turned back into text and then reparsed by the String overload, so every
	 * element needs userid, username, nickname and useravatar.
	 */
	public List<UserInfo> parseOtherUserInfos(String res) throws JSONException {
		List<UserInfo> userinfos = new ArrayList<UserInfo>();

		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			userinfos.add(parseOtherUserInfo(jsobject.toString()));
		}

		return userinfos;
	}

	public List<OriginNotice> parseOriginNotices(String res)
			throws JSONException {
		List<OriginNotice> noticelist = new ArrayList<OriginNotice>();
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			OriginNotice notice = parseOriginNotice(jsArray.getJSONObject(i));
			noticelist.add(notice);
		}
		return noticelist;
	}

	public ArrayList<Notice> parseNotices(String res) throws JSONException {
		ArrayList<Notice> noticelist = new ArrayList<Notice>();
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			noticelist.add(parseNotice(jsobject));
		}
		return noticelist;
	}

	/**
	 * optionid, voteid, optiontitle and votenum are all required; votenum is stored as the
	 * option's result count.
	 */
	public VoteOption parseOption(JSONObject jsobject) throws JSONException {
		VoteOption option = new VoteOption();
		option.setId(jsobject.getInt("optionid"));
		option.setVoteid(jsobject.getInt("voteid"));
		option.setTitle(jsobject.getString("optiontitle"));
		option.setResultnum(jsobject.getInt("votenum"));
		return option;
	}

	public ArrayList<VoteOption> parseVoteOptions(JSONArray jsarray)
			throws JSONException {
		ArrayList<VoteOption> options = new ArrayList<VoteOption>();
		for (int i = 0; i < jsarray.length(); i++) {
			JSONObject jsobject = jsarray.getJSONObject(i);
			options.add(parseOption(jsobject));
		}
		return options;
	}

	/**
	 * The vote type comes from the key type. When maxnum is absent the maximum becomes 0, and when
	 * leasenum is absent the minimum becomes 1; the group keys, dates, counters, options and
	 * isvote are required.
	 */
	public Vote parseVote(JSONObject jsobject) throws JSONException {
		Vote vote = new Vote();
		vote.setId(jsobject.getInt("voteid"));
		vote.setTitle(jsobject.getString("title"));
		vote.setVoteType(jsobject.getInt("type"));
		if (jsobject.has("maxnum")) {
			vote.setMaxvotenum(jsobject.getInt("maxnum"));
		} else {
			vote.setMaxvotenum(0);
		}
		if (jsobject.has("leasenum")) {
			vote.setMinvotenum(jsobject.getInt("leasenum"));
		} else {
			vote.setMinvotenum(1);
		}
		if (jsobject.has("picture"))
			vote.setPicture(jsobject.getString("picture"));
		if (jsobject.has("poster"))
			vote.setPoster(jsobject.getString("poster"));
		if (jsobject.has("shorttitle"))
			vote.setShorttitle(jsobject.getString("shorttitle"));
		vote.setGroupid(jsobject.getInt("groupid"));
		vote.setGroupname(jsobject.getString("groupname"));
		vote.setParticipants(jsobject.getInt("participants"));
		vote.setNoticeNums(jsobject.getInt("notice_nums"));
		vote.setStartdate(jsobject.getString("startdate"));
		vote.setEnddate(jsobject.getString("enddate"));
		vote.setAddtime(jsobject.getString("addtime"));
		vote.setOptions(parseVoteOptions(jsobject.getJSONArray("options")));
		vote.setIsvoted(jsobject.getInt("isvote"));
		// The caller's own choices are read only when isvote is exactly 1 and myresult exists, and
		// they are sorted ascending. Example: myresult [7,3,5] is stored as [3,5,7]. Otherwise the
		// choices stay unset.
		if (vote.getIsvoted() == 1) {
			if (jsobject.has("myresult")) {
				JSONArray jsArray = jsobject.getJSONArray("myresult");
				int[] choices = new int[jsArray.length()];
				for (int i = 0; i < jsArray.length(); i++) {
					choices[i] = jsArray.getInt(i);
				}
				Arrays.sort(choices);
				vote.setMyChoices(choices);
			}
		}
		return vote;
	}

	/**
	 * All thirteen keys are required. The picture comes from guesspicture, the poster from
	 * guessposter, and myresult is kept as plain text.
	 */
	public Guess parseGuess(JSONObject jsobject) throws JSONException {
		Guess guess = new Guess();
		guess.setId(jsobject.getInt("guessid"));
		guess.setTitle(jsobject.getString("guesstitle"));
		guess.setPicture(jsobject.getString("guesspicture"));
		guess.setAddtime(jsobject.getString("addtime"));
		guess.setStartdate(jsobject.getString("startdate"));
		guess.setEnddate(jsobject.getString("enddate"));
		guess.setIsguessed(jsobject.getInt("isguess"));
		guess.setMyresult(jsobject.getString("myresult"));
		guess.setShorttitle(jsobject.getString("shorttitle"));
		guess.setPoster(jsobject.getString("guessposter"));
		guess.setParticipants(jsobject.getInt("participants"));
		guess.setGroupid(jsobject.getInt("groupid"));
		guess.setGroupname(jsobject.getString("groupname"));

		if(DEBUG)
			Log.d("JSONParser", guess.getMyresult());
		return guess;
	}

	public Guess parseGuess(String res) throws JSONException {
		return parseGuess(new JSONObject(res));
	}

	public Vote parseVote(String res) throws JSONException {
		return parseVote(new JSONObject(res));
	}

	public Topic parseTopic(String res) throws JSONException {
		return parseTopic(new JSONObject(res));
	}

	/**
	 * Reads one card; all six keys are required.
	 */
	public Card parseCard(JSONObject jsobject) throws JSONException {
		Card card = new Card();
		card.setId(jsobject.getInt("cardid"));
		card.setTitle(jsobject.getString("cardtitle"));
		card.setShorttitle(jsobject.getString("shorttitle"));
		card.setPicture(jsobject.getString("cardpicture"));
		card.setPlaynum(jsobject.getInt("playnum"));
		card.setAddtime(jsobject.getString("addtime"));
		return card;
	}

	/**
	 * Returns an empty list when the response text is exactly a quoted empty string or the word
	 * false. Surrounding whitespace defeats the match, and such text then reaches the array
	 * parser.
	 */
	public List<Vote> parseVotes(String res) throws JSONException {
		List<Vote> votelist = new ArrayList<Vote>();
		if ("\"\"".equals(res) || "false".equals(res))
			return votelist;
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			votelist.add(parseVote(jsobject));
		}
		return votelist;
	}

	public List<Guess> parseGuesses(String res) throws JSONException {
		List<Guess> guesslist = new ArrayList<Guess>();
		if ("\"\"".equals(res) || "false".equals(res)) // handle json null
														// problem
			return guesslist;
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			guesslist.add(parseGuess(jsobject));
		}
		return guesslist;
	}

	/**
	 * Shares its name with the single-card parser but takes text and returns a list, calling the
	 * JSONObject overload for each element.
	 */
	public List<Card> parseCard(String res) throws JSONException {
		List<Card> cardlist = new ArrayList<Card>();
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			cardlist.add(parseCard(jsobject));
		}
		return cardlist;
	}

	/**
	 * Fills the fields shared by every group activity into an object the caller supplies: votes,
	 * guesses, cards and topics are all passed in as ActivityObject. It returns nothing, and all
	 * thirteen keys are required.
	 */
	public void parseActivityBuluo(JSONObject jsobject,
			ActivityObject activityobj) throws JSONException {

		activityobj.setId(jsobject.getInt("id"));
		activityobj.setGroupid(jsobject.getInt("groupid"));
		activityobj.setShorttitle(jsobject.getString("shorttitle"));
		activityobj.setTitle(jsobject.getString("title"));
		activityobj.setStartdate(jsobject.getString("startdate"));
		activityobj.setEnddate(jsobject.getString("enddate"));
		activityobj.setAddtime(jsobject.getString("addtime"));
		activityobj.setPlaynum(jsobject.getInt("playnum"));
		activityobj.setPicture(jsobject.getString("picture"));
		activityobj.setPoster(jsobject.getString("poster"));
		activityobj.setParticipants(jsobject.getInt("participants"));
		activityobj.setType(jsobject.getString("type"));
		activityobj.setGroupname(jsobject.getString("groupname"));
	}

	/**
	 * Unlike parseVote, the type comes from votetype and the minimum from leastnum; the maximum
	 * and minimum fall back to 0 and 1 in the same way. Options are read last and are required.
	 */
	public Vote parseVoteBuluoActivity(JSONObject jsobject)
			throws JSONException {
		Vote vote = new Vote();
		parseActivityBuluo(jsobject, vote);
		vote.setVoteType(jsobject.getInt("votetype"));
		if (jsobject.has("maxnum")) {
			vote.setMaxvotenum(jsobject.getInt("maxnum"));
		} else {
			vote.setMaxvotenum(0);
		}
		if (jsobject.has("leastnum")) {
			vote.setMinvotenum(jsobject.getInt("leastnum"));
		} else {
			vote.setMinvotenum(1);
		}
		vote.setIsvoted(jsobject.getInt("isvote"));
		if (vote.getIsvoted() == 1) {
			if (jsobject.has("myresult")) {
				JSONArray jsArray = jsobject.getJSONArray("myresult");
				int[] choices = new int[jsArray.length()];
				for (int i = 0; i < jsArray.length(); i++) {
					choices[i] = jsArray.getInt(i);
				}
				Arrays.sort(choices);
				vote.setMyChoices(choices);
			}
		}

		vote.setOptions(parseVoteOptions(jsobject.getJSONArray("options")));
		return vote;
	}

	/**
	 * Adds the required isguess and myresult to the shared fields.
	 */
	public Guess parseGuessBuluoActivity(JSONObject jsobject)
			throws JSONException {
		Guess guess = new Guess();
		parseActivityBuluo(jsobject, guess);
		guess.setIsguessed(jsobject.getInt("isguess"));
		guess.setMyresult(jsobject.getString("myresult"));
		return guess;
	}

	/**
	 * Adds the required favourite flag, notice count and favourite count to the shared fields.
	 */
	public Card parseCardBuluoActivity(JSONObject jsobject) throws JSONException {
		Card card = new Card();
		parseActivityBuluo(jsobject, card);
		card.setIsfavorite(jsobject.getInt("isfavorite"));
		card.setNoticeNum(jsobject.getInt("notice_num"));
		card.setFavoriteNum(jsobject.getInt("favorite_num"));
		return card;
	}

	/**
	 * Adds the same three counters as the card variant, plus an optional mid.
	 */
	public Topic parseTopicBuluoActivity(JSONObject jsobject)
			throws JSONException {
		Topic topic = new Topic();
		parseActivityBuluo(jsobject, topic);
		topic.setIsfavorite(jsobject.getInt("isfavorite"));
		topic.setNoticeNum(jsobject.getInt("notice_num"));
		topic.setFavoriteNum(jsobject.getInt("favorite_num"));
		if (jsobject.has("mid"))
			topic.setMid(jsobject.getInt("mid"));
		return topic;
	}

	/**
	 * Dispatches on the type key without regard to letter case: vote, guess, card or tag. Any
	 * other value returns null, leaving the caller to drop the item.
	 */
	public ActivityObject parseActivityObject(JSONObject jsobject)
			throws JSONException {
		ActivityObject obj = null;
		String type = jsobject.getString("type");
		if (type.equalsIgnoreCase("vote"))
			obj = parseVoteBuluoActivity(jsobject);
		if (type.equalsIgnoreCase("guess"))
			obj = parseGuessBuluoActivity(jsobject);
		if (type.equalsIgnoreCase("card"))
			obj = parseCardBuluoActivity(jsobject);
		if (type.equalsIgnoreCase("tag"))
			obj = parseTopicBuluoActivity(jsobject);

		return obj;
	}

	/**
	 * Items of unknown type come back null and are skipped, so the list can hold fewer entries
	 * than the array.
	 */
	public List<ActivityObject> parseActivitys(String res) throws JSONException {
		List<ActivityObject> activitysList = new ArrayList<ActivityObject>();
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			ActivityObject obj = parseActivityObject(jsobject);
			if (obj != null)
				activitysList.add(obj);
		}
		return activitysList;
	}

	/**
	 * Every key except url is required, and duration is read as a long. url is read only when
	 * btype is 6, and a btype-6 bulletin without url throws.
	 */
	public Bulletin parseBulletin(JSONObject jsobject) throws JSONException {
		Bulletin bulletin = new Bulletin();
		bulletin.setPicture(jsobject.getString("picture"));
		bulletin.setBtype(jsobject.getInt("btype"));
		bulletin.setBid(jsobject.getInt("bid"));
		bulletin.setStartDate(jsobject.getString("startdate"));
		bulletin.setEndDate(jsobject.getString("enddate"));
		bulletin.setDuration(jsobject.getLong("duration"));
		bulletin.setBulletionId(jsobject.getInt("id"));
		if (bulletin.getBtype() == 6)
			bulletin.setUrl(jsobject.getString("url"));
		return bulletin;
	}

	public List<Bulletin> parseBulletins(String res) throws JSONException {
		List<Bulletin> bulletinList = new ArrayList<Bulletin>();
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			Bulletin obj = parseBulletin(jsobject);
			bulletinList.add(obj);
		}
		return bulletinList;
	}

	/**
	 * Each element gets the full group parse, so every group must carry all the counters
	 * parseBuluoInfo requires.
	 */
	public List<Buluo> parseBuluos(String res) throws JSONException {
		List<Buluo> buluolist = new ArrayList<Buluo>();
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			buluolist.add(parseBuluoInfo(jsobject));
		}
		return buluolist;
	}

	/**
	 * picture is stored as the URL; groupid, picture and title are required for each element.
	 */
	public ArrayList<HomepagePicture> parseHomepagePicture(String res)
			throws JSONException {
		ArrayList<HomepagePicture> homepagePicturelist = new ArrayList<HomepagePicture>();
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			HomepagePicture homepicture = new HomepagePicture();
			homepicture.setGroupid(jsobject.getInt("groupid"));
			homepicture.setUrl(jsobject.getString("picture"));
			homepicture.setTitle(jsobject.getString("title"));
			homepagePicturelist.add(homepicture);
		}
		return homepagePicturelist;
	}

	/**
	 * Sorts mixed home-page items by list_type: 2 is a notice, 3 a vote, 4 a guess, 5 a topic. Any
	 * other value is skipped without error. Each item also gets a URL and text taken from the
	 * parsed bean.
	 */
	public ArrayList<HomepageObject> parseHomepageObject(String res)
			throws JSONException {
		ArrayList<HomepageObject> objectlist = new ArrayList<HomepageObject>();
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			int listtype = jsobject.getInt("list_type");
			switch (listtype) {
			case 2:
				HomepageObject noticeItem = new HomepageObject();
				noticeItem.setNotice(this.parseNotice(jsobject));
				// A notice item takes its URL from its author's avatar and its text from the
				// notice comments; the other kinds use their picture and title. Example: a
				// list_type 3 element gets the vote picture as URL and the vote title as text.
				noticeItem.setUrl(noticeItem.getNotice().getUserinfo().getUserImage());
				noticeItem.setComments(noticeItem.getNotice().getComments());
				noticeItem.setListtype(2);
				objectlist.add(noticeItem);
				break;
			case 3:
				HomepageObject voteItem = new HomepageObject();
				voteItem.setVote(this.parseVote(jsobject));
				voteItem.setUrl(voteItem.getVote().getPicture());
				voteItem.setComments(voteItem.getVote().getTitle());
				voteItem.setListtype(3);
				objectlist.add(voteItem);
				break;
			case 4:
				HomepageObject guessItem = new HomepageObject();
				guessItem.setGuess(this.parseGuess(jsobject));
				guessItem.setUrl(guessItem.getGuess().getPicture());
				guessItem.setComments(guessItem.getGuess().getTitle());
				guessItem.setListtype(4);
				objectlist.add(guessItem);
				break;
			case 5:
				HomepageObject topicItem = new HomepageObject();
				topicItem.setTopic(this.parseTopic(jsobject));
				topicItem.setUrl(topicItem.getTopic().getPicture());
				topicItem.setComments(topicItem.getTopic().getTitle());
				topicItem.setListtype(5);
				objectlist.add(topicItem);
				break;
			}

		}
		return objectlist;
	}

	/**
	 * All four keys are required, and forceupgrade is kept as text rather than converted to a
	 * flag.
	 */
	public VersionInfo parseVersionInfo(String res) throws JSONException {
		VersionInfo version = new VersionInfo();
		JSONObject jobject = new JSONObject(res);
		version.setVersion(jobject.getString("version"));
		version.setPath(jobject.getString("path"));
		version.setDescription(jobject.getString("description"));
		version.setForceupgrade(jobject.getString("forceupgrade"));
		return version;
	}

	/**
	 * rescode is required. message is optional, and the error's msg stays null when the key is
	 * absent.
	 */
	public BuloError parseRescode(JSONObject jobject) throws JSONException {
		int rescode = jobject.getInt("rescode");
		BuloError error = new BuloError(rescode);
		String msg = null;
		if (jobject.has("message")) {
			msg = jobject.getString("message");
		}
		error.msg = msg;
		return error;
	}

	public BuloError parseRescode(String res) throws JSONException {
		return parseRescode(new JSONObject(res));
	}

	/**
	 * Logs the raw response only while DEBUG is set. Keeps only events of types 1 to 6 whose count
	 * is above zero, and drops other types entirely. Example:
	 * [{"ntype":1,"totalnum":0},{"ntype":3,"totalnum":2}] yields one event of type 3.
	 */
	public List<BuloEvent> parseBuloEvents(String res) throws JSONException {
		if (DEBUG)
			Log.d("JSONParser", res);
		List<BuloEvent> events = new ArrayList<BuloEvent>();
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			BuloEvent e = parseBuloEvent(jsobject);

			switch (e.getType()) {
			case 1:
				// The cast works because parseBuloEvent stores num as the boxed result of getInt
				// for exactly these six types.
				if (((Integer) e.get("num")) > 0)
					events.add(e);
				break;
			case 2:
				if (((Integer) e.get("num")) > 0)
					events.add(e);
				break;
			case 3:
				if (((Integer) e.get("num")) > 0)
					events.add(e);
				break;
			case 4:
				if (((Integer) e.get("num")) > 0)
					events.add(e);
				break;
			case 5:
				if (((Integer) e.get("num")) > 0)
					events.add(e);
				break;
			case 6:
				if (((Integer) e.get("num")) > 0)
					events.add(e);
				break;
			}
		}
		return events;
	}

	/**
	 * ntype is required. Types 1 to 6 store totalnum under num plus a null placeholder under a
	 * type-specific list key; any other type gets no entries at all.
	 */
	public BuloEvent parseBuloEvent(JSONObject jsobj) throws JSONException {
		BuloEvent event = new BuloEvent();
		event.setType(jsobj.getInt("ntype"));

		switch (event.getType()) {
		case 1:
			event.add("num", jsobj.getInt("totalnum"));
			event.add("replylist", null);
			break;
		case 2:
			event.add("num", jsobj.getInt("totalnum"));
			event.add("userlist", null);
			break;
		case 3:
			event.add("num", jsobj.getInt("totalnum"));
			event.add("atmelist", null);
			break;
		case 4:
			event.add("num", jsobj.getInt("totalnum"));
			event.add("guesslist", null);
			break;
		case 5:
			event.add("num", jsobj.getInt("totalnum"));
			event.add("votelist", null);
			break;
		case 6:
			event.add("num", jsobj.getInt("totalnum"));
			event.add("messagelist", null);
			break;
		}
		return event;
	}

	/**
	 * Reads each array element as a string, in array order.
	 */
	public List<String> parseAtUsers(String res) throws JSONException {
		List<String> atusers = new ArrayList<String>();
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			atusers.add(jsArray.getString(i));
		}
		return atusers;
	}

	/**
	 * Sender and recipient both go through parseUser, so each needs userid, username, rolename,
	 * sex and useravatar. ismy is optional, while id, isread, created and text are required.
	 */
	private Message parseMessage(JSONObject jsobject) throws JSONException {
		Message message = new Message();
		message.setMid(jsobject.getInt("id"));
		message.setIsRead(jsobject.getInt("isread"));
		if (jsobject.has("ismy"))
			message.setIsmy(jsobject.getInt("ismy"));
		message.setCreated(jsobject.getString("created"));
		message.setText(jsobject.getString("text"));
		message.setSender(this.parseUser(jsobject.getJSONObject("sender")));
		message.setRecipient(this.parseUser(jsobject
				.getJSONObject("recipient")));
		return message;
	}

	public List<Message> parseMessages(String res) throws JSONException {
		List<Message> messages = new ArrayList<Message>();
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			messages.add(parseMessage(jsobject));
		}
		return messages;
	}

	/**
	 * id, title, url and protocol are all required.
	 */
	private VideoInfo parseVideoInfo(JSONObject jsobject) throws JSONException {
		VideoInfo video = new VideoInfo();
		video.setId(jsobject.getInt("id"));
		video.setTitle(jsobject.getString("title"));
		video.setUrl(jsobject.getString("url"));
		video.setProtocol(jsobject.getString("protocol"));
		return video;
	}

	public List<VideoInfo> parseVideos(String res) throws JSONException {
		List<VideoInfo> videos = new ArrayList<VideoInfo>();
		JSONArray jsArray = new JSONArray(res);
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsobject = jsArray.getJSONObject(i);
			videos.add(parseVideoInfo(jsobject));
		}
		return videos;
	}

	/**
	 * Returns null when the response has no content key. Otherwise point, radius and addr are
	 * required, with the point's x stored as latitude and y as longitude. Example: point
	 * {"x":31.2,"y":121.5} gives lat 31.2 and lon 121.5.
	 */
	public Location parseLocation(String res) throws JSONException {
		Location loc = null;
		JSONObject jsobject = new JSONObject(res);
		if (jsobject.has("content")) {
			loc = new Location();
			JSONObject content = jsobject.getJSONObject("content");
			loc.setLat(content.getJSONObject("point").getDouble("x"));
			loc.setLon(content.getJSONObject("point").getDouble("y"));
			loc.setRadius(content.getDouble("radius"));
			JSONObject addr = content.getJSONObject("addr");
			if (addr.has("detail"))
				loc.setAddr(addr.getString("detail"));
			if (addr.has("city"))
				loc.setCity(addr.getString("city"));
		}
		return loc;
	}

	public List<String> parseVideoUrls(String res) throws JSONException {
		return new ArrayList<String>();
	}

	/**
	 * A null stream gives an empty list. Otherwise the stream is read line by line to its end.
	 */
	public List<String> parseVideoUrls(InputStream input) throws IOException {
		List<String> urls = new ArrayList<String>();
		if (input != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					input));
			String line;
			// lines starting with "<U>" carry a video URL after the marker
			while ((line = reader.readLine()) != null) {
				if (line.matches("^<U>.*")) {
					Log.d("flvcd_url", line);
					// Drops the three-character marker. Example: the line <U>abc is stored as abc.
					// The line is logged even when DEBUG is off.
					urls.add(line.substring(3));
				}
			}
		}

		return urls;
	}

	/**
	 * Returns 0 when the code key is absent, so callers cannot tell a missing code from a code of
	 * 0.
	 */
	public int parseCityCode(String res) throws JSONException {
		int code = 0;
		JSONObject jsobject = new JSONObject(res);
		if (jsobject.has("code"))
			code = jsobject.getInt("code");
		return code;
	}

	/**
	 * Both keys are optional, and the Location is returned even when neither is present.
	 */
	public Location parseCityCodeToLoc(String res) throws JSONException {
		Location loc = new Location();
		JSONObject jsobject = new JSONObject(res);
		if (jsobject.has("code"))
			loc.setCityCode(jsobject.getInt("code"));
		if (jsobject.has("city"))
			loc.setCity(jsobject.getString("city"));
		return loc;
	}

	/**
	 * Returns the parsed array itself, leaving callers to read its elements.
	 */
	public JSONArray parseCityCodes(String str) throws JSONException {
		return new JSONArray(str);
	}

	/**
	 * Returns the parsed object itself; malformed text throws JSONException.
	 */
	public JSONObject parseJsonObj(String str) throws JSONException {
		return new JSONObject(str);
	}

}
