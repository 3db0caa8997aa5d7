/*
 * Holds app-wide shared state and helpers: string keys for intents and preferences, mutable static
 * flags and caches, and date, lookup and id helpers. Date strings use the "yyyy-MM-dd HH:mm:ss"
 * pattern throughout. StringToDate feeds TrimDate, getHourMinute and isPlaying. isPlaying shifts
 * the local clock by serverminuslocal, so its check follows server time. All lists and flags are
 * plain static fields, read and written by every caller without synchronization.
 */
package com.welrozo.util;

import android.app.Activity;
import android.text.format.DateUtils;
import android.util.Log;

import com.welrozo.bean.Category;
import com.welrozo.bean.Program;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Util {

	public static final String IsMyself = "IsMyself";
	public static boolean isJustLookUser = false;

	
	/**
	 * Milliseconds added to System.currentTimeMillis() in isPlaying; at 0 the local clock is used
	 * unchanged.
	 */
	public static long serverminuslocal = 0;
	
	/** 解析EventParam的key值 **/
	public static String EventParam = "com.welrozo.eventparam";
	/** 发起该event的页面名称,和它们的参数 **/
	// 圈子首页
	public static String HEAD_TITLE = "HEAD_TITLE";
	
	public static final int MAX_COUNT = 15;
	public static final int MAX_INDEX_COUNT = 20;
	public static final int RECOMMEND_LIMIT = 3; 
	public static final int MAX_NOW_COUNT = 60;
	
	//普通节目
	public static String PROGRAMID = "programId"; 
	public static String PROGRAM = "program"; 
	public static String CHANNEL  = "channel"; 
	public static String CHANNELID  = "channelId"; 
	public static String CHANNEL_NAME  = "channelName"; 
	public static String BULUO  = "buluo";
	public static String BULUOID = "buluoId";
	public static String PROGRAMNAME  = "programname";
	public static String CHANNEL_CATEGORY = "channel_category";
	//帖子类型
	public static String POSTTYPE = "posttype";
	//主题
	public static String TOPIC  = "topic";  
	public static String TOPICID  = "topicid"; 
	//投票
	public static String VOTE  = "vote"; 
	public static String VOTEID  = "voteId"; 
	//投票的结果
	public static String VOTERESULT = "voteresult"; 
	//热点
	public static String HOT  = "hot"; 
	//名片
	public static String CARD  = "card"; 
	public static String CARDID  = "cardId"; 
	//热点竞猜
	public static String GUESS= "guess"; 
	public static String GUESSID = "guessId";
	//公告
	public static String Notice = "notice";
	public static String NoticeId = "noticeId";
	// 用户中心
	public static String User  = "user"; 
	public static String UserID = "userId";
	public static String IMAGEURL = "imageurl";
	public static String IMAGELOCAL = "imagelocal";
	public static String IMAGESIGN = "imagesign";
	
	public static boolean isNeedFresh_Buluo = false;
	public static boolean isNeedFresh_Checkin = false;
	public static boolean isNeedFresh_Topic = false;
	public static boolean isNeedFresh_Reply = false;
	public static boolean isNeedFresh_User = false; 
	//栏目名称
	public static String SCREEN_CHANNELID="screen_channelId";
	public static String SHOW_POST_MESSAGE="show_post_message";
	public static String SHOW_ACTIVITY_TYPE="show_activity_type";
	public static String VIDEO_URL = "video_url";
	public static String VIDEO_TYPE = "video_type";
	//首页搜索关键字标记
	public static String SearchWhat="searchwhat";
	//换日喜好
	public static  String FromMain="frommain";
	
	public static String OPT_LOGON_THIRD = "logon_third";
	public static String OPT_Username="com.welrozo.username";
	public static String OPT_Password="com.welrozo.password";
	public static String OPT_IsLogon="com.welrozo.islogon";
	public static String OPT_FASTINPUT = "com.welrozo.directinput";
	public static String OPT_UserImage="com.welrozo.userimage";
	public static String OPT_ISBINDWEIBO = "com.welrozo.isbindweibo";
	public static String OPT_ISSHARETOWEIBO = "com.welrozo.isshareweibo";
	public static String OPT_WEIBOTOKEN = "com.welrozo.weibotoken";
	public static String OPT_WEIBOTOKENSECRET = "com.welrozo.weibotokensecret";
	public static String OPT_UserMessage="com.welrozo.usermessage";
	public static String OPT_LastChannelID = "com.welrozo.lastchannelid";
	public static String OPT_LastChannelName = "com.welrozo.lastchannelname";
	public static String OPT_AccountCookie = "com.welrozo.accounts";
	public static String LOCATE_COOKIE_NAME = "com.welrozo.locate_name";
	public static String LOCATE_COOKIE_CODE = "com.welrozo.locate_code";
	public static String LOCATE_COOKIE_USER_SELECT = "com.welrozo.user_select_flag";
	public static String LOCATE_COOKIE_PROVICE = "com.welrozo.locate_provice";

	public static String CLIENT_AGENT_PARAM = "agent";
	public static String CLIENT_AGENT_WELROZO = "ANDROID_WELROZO";
	public static String CLIENT_AGENT_BTV = "ANDROID_BTV";

	public static int LOGIN_INLINE = 0;
	public static int LOGIN_SINA = 1;
	public static int LOGIN_QQ = 2;
	public static int LOGIN_RENREN = 4;

	public static  int checkinProgramId=0;
	public static int checkinGroupId=0;
	public static boolean checkinFromProgram=false;

	public static boolean IS_QUIT=false;
	
	public static String CancelFocusTopic="cancelfoustopic";
	public static String FocusTopic="focustopic";
	public static String FocusUser = "focususer";
	public static String CancelFocusUser = "cancelfocususer";

	public static List<Activity> listofActivity=new ArrayList<Activity>();

	/**
	 * 将字符串日期转换成Date(yyyy-MM-dd HH:mm:ss)
	 */
	public static Date StringToDate(String dateString) {
		String dateFormatStyle = "yyyy-MM-dd HH:mm:ss";

		// 指定日期格式
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormatStyle);
		// Starts as the current time, so a string that fails to parse comes back as "now" rather
		// than null.
		Date strtodate = new Date();
		try {
			strtodate = sdf.parse(dateString); 
		} catch (ParseException e) {
			Log.e("Util", e.getMessage());
		}

		return strtodate;
	}
	
	public static String TrimDate(String date){
		// Reformats a full timestamp to month-day hour:minute, for example "yyyy-MM-dd 20:30:00"
		// becomes "MM-dd 20:30". Unparsable input shows the current time.
		return DateToString(StringToDate(date), "MM-dd HH:mm");
		
	}
	
	public static String getSystemDate(){
		return DateToString(new Date(),"yyyy-MM-dd");
	}
	/**
	 * 将Date类型转换成字符串
	 */
	public static String DateToString(Date dateDate, String formatStyle) {
		// A null date yields the empty string rather than an exception.
		String dateString = "";
		if (dateDate != null) {
			SimpleDateFormat formatter = new SimpleDateFormat(formatStyle); 
			dateString = formatter.format(dateDate);
		}
		return dateString;
	}
	
	public static String compareDate(String time,String e) {      
	    String formatStyle = "yyyy-MM-dd HH:mm:ss";
	    SimpleDateFormat df = new SimpleDateFormat(formatStyle);    
	    Date begin;
		try {
			// On a parse failure the input string is returned unchanged; otherwise Android's
			// relative phrase such as "5 minutes ago" is returned.
			begin = df.parse(time);
		} catch (ParseException e1) {
			e1.printStackTrace();
			return time;
		}     
	    
		return DateUtils.getRelativeTimeSpanString(begin.getTime())
				.toString();
	}  
	
	/**
	 * @param time
	 *            时间的string类型，格式为"yyyy-MM-dd HH:mm:ss"
	 * @return 得到一个当前时间和输入时间的跨度
	 */
	public static String getRelativeTimeSpan(String time) {
		String formatStyle = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat df = new SimpleDateFormat(formatStyle);
		// Unlike compareDate, an unparsable time throws a RuntimeException instead of echoing the
		// input.
		try {
			Date begin = df.parse(time);
			return DateUtils.getRelativeTimeSpanString(begin.getTime())
					.toString();
		} catch (ParseException e) {
			throw new RuntimeException(
					"Time should be in foramt: yyyy-MM-dd HH:mm:ss");
		}
	}
	
	
	public static String getCurrentDate(){
		Calendar c = Calendar.getInstance();
		Date date = c.getTime();
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simple.format(date);
	}
	
	public static String getHourMinute(String starttime, String endtime) {
		// Keeps only the clock part of starttime: "yyyy-MM-dd 20:30:00" gives "20:30".
		return DateToString(StringToDate(starttime), "HH:mm");
	}

	// 通过频道的名称获得PC端频道的ID
	public static int GetChannelControlID(String channel,
			String[] CHANNEL_CONTROL_IDS_KEY,
			int[] CHANNEL_CONTROL_IDS_VALUE) {
		// The two arrays are read in parallel up to the shorter length, so a key with no matching
		// value is never found. Example: keys {"A","B","C"} with values {5,7} gives 7 for "B" and
		// -1 for "C". With duplicate keys the first match wins, and -1 means no match.
		int num, channelID = -1, i;
		if (CHANNEL_CONTROL_IDS_KEY.length < CHANNEL_CONTROL_IDS_VALUE.length) {
			num = CHANNEL_CONTROL_IDS_KEY.length;
		} else {
			num = CHANNEL_CONTROL_IDS_VALUE.length;
		}
		for (i = 0; i < num; i++) {
			if (channel.equals(CHANNEL_CONTROL_IDS_KEY[i])) {
				channelID = CHANNEL_CONTROL_IDS_VALUE[i];
				break;
			}
		}
		return channelID;
	}

	// 通过城市的名称获得城市ID
	public static String GetCityCodeByCityName(String cityname,
			String[] CITY_NAMES, String[] CITY_CODES) {

		// Same parallel scan as GetChannelControlID, but returns null when the name is absent or
		// sits past the end of CITY_CODES.
		int num, i;
		String cityid = null;
		if (CITY_NAMES.length < CITY_CODES.length) {
			num = CITY_NAMES.length;
		} else {
			num = CITY_CODES.length;
		}
		for (i = 0; i < num; i++) {
			if (cityname.equals(CITY_NAMES[i])) {
				cityid = CITY_CODES[i];
				break;
			}
		}
		return cityid;
	}

	// 获取分享类型
	public static String getThirdType(int id) {
		return null;

	}

	/**
	 * 判断时间是否正在播放 传入开始时间节目的开始时间
	 * 
	 * @param starttime
	 * @return
	 */
	public static boolean isPlaying(String starttime, String endtime) {
		// Both bounds pass through StringToDate, so an unparsable bound becomes the current time.
		long start = StringToDate(starttime).getTime();
		long end = StringToDate(endtime).getTime();
		long now = System.currentTimeMillis();
		// Both comparisons are strict, so a shifted time exactly at start or end counts as not
		// playing. Example: start 20:00, end 21:00, a local clock reading 19:58 and
		// serverminuslocal = 180000 (three minutes) give 20:01, which returns true.
		if (((now+serverminuslocal) - start) > 0 && ((now+serverminuslocal) - end) < 0) {
			return true;
		} else {
			return false;
		}

	}

	public static List<String> programnames = new ArrayList<String>();
	public static List<List<Program>> cachepragramsListList = new ArrayList<List<Program>>();
	public static List<Category> cachemCategorysList = new ArrayList<Category>();
	

	public static String RETURNHOMEPAGE = "返回首页";
	public static boolean IS_FIRSTTOHOME=true;

	
	public static List<Category> tvshowCategory = new ArrayList<Category>();
	
	//生成流水号
	public static String buildTransaction(final String type) {
		// Appends the current millisecond time to type. Type "img" at millis 1000 gives "img1000",
		// and a null type gives just "1000". Two calls with the same type in the same millisecond
		// return equal strings.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder(type).append(System.currentTimeMillis()).toString();
	}


}
