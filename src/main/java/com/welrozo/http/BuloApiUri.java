/*
 * Endpoint names for the HTTP API. Most constants are relative paths ending in .json with no host,
 * and a few are full URLs. The two static builders produce screenshot addresses under
 * BASE_SCREEN_SHOT_URL by string concatenation, and they return null when the channel id is not
 * positive. createPicListFromScreenShotUrl also fills in defaults for the time window and the
 * date. The class has no instance state.
 */
package com.welrozo.http;

public class BuloApiUri {

	/**
	 * The trailing slash matters, because both builders append the channel id directly after this
	 * value.
	 */
	public static final String BASE_SCREEN_SHOT_URL = "http://screenshots.example:1022/";
	
	public static final String LOGON = "login.json";
	
	public static final String REGISTER = "user/register.json";
	
	public static final String CHECKIN = "checkin.json";
	
	public static final String LOGONTYPE = "user/exchange.json";
	
	public static final String LOCATE_TO_CODE = "locatetocode.json";
	
	/**用户超人榜*/
	public static final String GET_HOT = "hotdata.json";
	
	/**更新用户地址位置*/
	public static final String UPDATE_LOCATION = "user/updateloc.json";
	
	public static final String GET_USER_INFO = "users/show.json";
	
	public static final String GET_NOTICES_BY_VOTEID = "vote/getnoticesbyvoteid.json";
	
	/**
	 * Unlike the other paths this one ends in '?', so query parameters can be appended straight
	 * after it without adding a separator.
	 */
	public static final String GET_USERINFOSINVOTE_BY_VOTEID = "vote/participateusers.json?";
	
	/**
	 * FOLLOW_USER and FOLLOWUS hold the same path string, and editing one does not change the
	 * other.
	 */
	public static final String FOLLOW_USER = "user/followuser.json";
	
	public static final String FOLLOWUS = "user/followuser.json";
	
	public static final String CANCEL_FOLLOWED_USER = "user/unfollowuser.json";
	
	public static final String FECTH_EVENT = "user/getremind.json";
	
	public static final String FOLLOW_USERS = "user/followusers.json";
	
	/**取得用户的粉丝列表*/
	public static final String GET_FOLLOWERS = "user/getfollowers.json";
	
	/**取得用户关注的人列表*/
	public static final String GET_FANS = "user/getfans.json";
	
	/**取得推荐的用户列表*/
	public static final String GET_RECOMMEND_USERS = "user/getrecommend.json";
	
	/**更新用户信息*/
	public static final String UPDATE_USER_INFO = "user/edit.json";
	
	/**更新用户头像*/
	public static final String UPDATE_USER_IMAGE = "user/editavatar.json";
	
	/**根据用户id取得组的列表**/
	public static final String GET_GROUPS_BY_USERID = "user/getgroups.json";
	
	/**根据用户id取得话题列表**/
	public static final String GET_TOPICS_BY_USERID = "user/gettags.json";
	
	/**根据组id取得组的话题**/
	public static final String GET_TOPICS_BY_GROUPID= "group/gettagsbygroupid.json";
	
	/**根据组id取得组的消息**/
	public static final String GET_NOTICES_BY_GROUPID= "group/getnoticesbygroupid.json";
	
	/**添加组到关注组列表**/
	public static final String SET_FAVORITE_GROUP = "group/favorite.json";
	
	/**从关注组列表删除组**/
	public static final String CANCEL_FAVORITE_GROUP = "group/cancelfavorite.json";
	
	
	public static final String FOCUS_TOPIC = "group/tagfavorite.json";
	
	public static final String CANCEL_FOCUSED_TOPIC = "group/tagcancelfavorite.json";
	
	public static final String FINDFRIENDS = "finder.json";
	
	/**
	 * Top-level segment is grouptag/, not group/ like the neighbouring topic endpoints.
	 */
	public static final String TOPICBYID="grouptag/gettagsbyid.json";
	
	public static final String GET_NOTICES_BY_TOPICID= "group/getnoticesbytagid.json";
	
	/**根据分类标签取得视频节目列表*/
	public static final String GET_CATEGORY = "category.json";
	
	/**客户端升级*/
	public static final String GET_VERSION = "version.json";
	
	public static final String GET_BULLETINS = "bulletin.json";
	
	/**当前节目信息*/
	public static final String GET_PROGRAM_INFO = "epg/getprogramepartbyid.json";
	
	/**天天节目*/
	public static final String GET_RECENT_PROGRAMS = "v2/epg/nowprogrames.json";
	
	/**天天节目*/
	public static final String GET_RECENTHOUR_PROGRAMS = "epg/listbyhour.json";
	
	/**搜索视频*/
	public static final String SEARCH_PROGRAMS = "searchprograme.json";
	
	/**搜索用户*/
	public static final String SEARCH_USERS = "searchuser.json";
	
	/**搜索用户消息*/
	public static final String SEARCH_NOTICES = "searchnotice.json";
	
	/**直播**/
	public static final String GET_CHANNELS = "epg/channels.json";
	
	/**直播**/
	public static final String GET_CHANNELS_LIST = "epg/channellist.json";
	
	/**
	 * Sits under epg/ with the other programme-guide endpoints such as GET_CHANNELS and
	 * GET_PROGRAMS_BY_CHANNELID.
	 */
	public static final String GET_PROGRAMS_BY_TIME = "epg/programesbytime.json";
	/**
	 * 大家都在看
	 */
	public static final String GET_HOT_PROGRAMS ="epg/hotprogrames.json";
	/**签到**/
	public static final String GET_CHECKINS = "user/checkinlist.json";
	
	/**微博回复的消息**/
	public static final String GET_REPLIES_BY_NOTICEID = "notice/replies.json";
	
	/**收到的回复的消息列表**/
	public static final String GET_REPLIES_BY_USERID = "user/replies.json";
	
	/**发布一条消息，带上图片和标签**/
	public static final String ADD_NOTICE = "notice/newnotice.json";
	
	/**喜欢这条消息**/
	public static final String LIKENOTICE = "notice/ilike.json";
	
	/**主页图片列表**/
	public static final String HOMEPAGE_PICTURES = "homepage/pictures.json";
	
	/**主页消息列表**/
	public static final String HOMEPAGE_LIST = "homepage/list.json";
	
	/**提交反馈信息**/
	public static final String SUBMITFEEDBACK = "feedback/submitfeedback.json";
	
	/**获取节目列表**/
	public static final String GETCURRENTBULUO = "epg/nowprogramestogroup.json";
	
	/**获取节目列表**/
	public static final String GET_PROGRAMS_BY_CHANNELID = "epg/programes.json";
	
	/**告示版消息列表**/
	public static final String GET_NOTICES_BY_USERID = "user/getnoticesbyuid.json";
	
	/**
	 * get the at me timeline for user with auther ID
	 */
	public static final String ATME = "user/atme.json";
	
	public static final String PUBLIC_TIMELINE = "public.json";
	
	public static final String GETWATCHERS = "group/watchers.json";
	
	public static final String NEW_WEIBO = "notice/newnoticetomicroblog.json";
	
	/**发消息**/
	public static final String SEND_MESSAGE = "messages/new.json";
	
	public static final String MY_MESSAGE = "messages/list.json";
	
	/**删除消息*/
	public static final String DEL_MESSAGE_BYUSERID= "messages/delete.json";
	
	public static final String MY_MESSAGE_FIRENDS = "messages/users.json";
	
	public static final String VIEW_MESSAGE_UID = "messages/view.json";
	
	public static final String GET_ATSTARUSERS = "star.json";
	
	public static final String DELETE_NOTICE = "notice/delete.json";
	
	/**
	 * Get my reseved TV programs.
	 */
	public static final String GET_RESERVER_BYUSER = "user/getreserves.json";
	
	public static final String RESERVE_GROUP = "group/reserve.json";
	
	public static final String UNRESERVE_GROUP = "group/unreserve.json";
	
	public static final String GET_GROUP_INFO = "group/groupinfo.json";
	
	/**
	 * Vote, guess and card reads and submissions each have their own top-level segment: vote/,
	 * guess/ and card/.
	 */
	public static final String GETVOTE = "vote/getvotes.json";
	
	public static final String GETGUESS = "guess/getguesses.json";
	
	public static final String GETCARD = "card/getcards.json";
	
	public static final String GET_GROUP_ACTIVITYS = "group/activitys.json";

	public static final String SUBMITGUESS = "guess/submitguess.json";
	
	public static final String GUESSRESULT = "guess/guessresult.json";
	
	/**
	 * Paired with VOTERESULT in the vote/ segment, as SUBMITGUESS is with GUESSRESULT under
	 * guess/.
	 */
	public static final String SUBMITVOTE = "vote/submitvote.json";
	
	public static final String VOTERESULT = "vote/voteresult.json";
	
	public static final String GET_CITY_LIST = "getcityslist.json";
	
	public static final String GET_VIDEOS_GROUP = "group/videos.json";
		
	/**
	 * Full URL with its own host, unlike the relative .json paths above.
	 */
	public static final String FLVCD_URL="http://www.flvcd.com/parse.php";
	/**
	 * Relative path under 3party/ that ends in .php rather than .json.
	 */
	public static final String GET_REAL_VIDEO="3party/flvcd.php";

	/**
	 * Another full URL with its own host and an .aspx page.
	 */
	public static final String TEST_VIDEO_URL="http://203.0.113.10/CPkey/UrlKey.aspx";
	
	/**
	 * Returns null for a channel id below 1 or a null date. Otherwise the result is
	 * BASE_SCREEN_SHOT_URL, the id, a slash and the date, so channel 5 with date string s gives
	 * BASE_SCREEN_SHOT_URL + "5/" + s.
	 */
	public static String createPicFromScreenShotUrl(int channelId,String date){
		if(channelId < 1 || date == null)
			return null;
		return BASE_SCREEN_SHOT_URL + channelId + "/" + date;
	}
	
	/**
	 * Builds a screenshot list address of the form id/list/[before/|after/]date/window after
	 * BASE_SCREEN_SHOT_URL.
	 */
	public static String createPicListFromScreenShotUrl(int channelId,int timewindows,String date,boolean before){
		// For an int this rejects the same ids as the check channelId < 1 in
		// createPicFromScreenShotUrl.
		if(channelId <= 0)
			return null;
		String path = "";
		// A window of zero or less falls back to 3.
		if(timewindows <= 0)
			timewindows = 3;
		// A null date becomes "current" and path stays empty, so the before flag is ignored: (7,
		// 0, null, true) gives BASE_SCREEN_SHOT_URL + "7/list/current/3".
		if(date == null){
			date = "current";
		}else{
			// With a real date the flag picks the segment: (7, 2, s, false) gives
			// BASE_SCREEN_SHOT_URL + "7/list/after/" + s + "/2".
			if(before){
				path = "before/";
			}else{
				path = "after/";
			}
		}
		return BASE_SCREEN_SHOT_URL + channelId + "/list/" + path + date + "/" + timewindows;
	}
	
}
