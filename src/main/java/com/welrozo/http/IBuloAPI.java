/*
 * Declares the remote API the client calls: posting and reading notices, topics, groups, votes,
 * guesses, programs, channels, users, messages and login. Every method throws BuloException, so
 * network, HTTP-status and server failures all reach callers through that one type. Most list
 * queries take a page and a count and return one page of typed beans. Many overloads differ only
 * in the number or position of int parameters, so the compiler picks an overload by position, not
 * by meaning.
 */
package com.welrozo.http;

import android.graphics.Bitmap;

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

import java.util.List;

import org.json.JSONArray;

public interface IBuloAPI {
   
    /**
     * The addNotice overloads differ only in the number, order and types of their parameters. Most
     * are ints passed by position, so swapping groupId, tagId, replyTo, repeatTo or type still
     * compiles and calls the wrong thing.
     */
    void addNotice(int groupId, String imageUrl, String comments) throws BuloException;
    
    /**
     * An overload with one int in front of the text; a String path, a sign/flag pair or nothing
     * selects among it and its neighbours.
     */
    void addNotice(int id, String text, String bmpPath, int type) throws BuloException;
    
    void addNotice(int id, String text, String sign, boolean flag, int type) throws BuloException;
   
	void addNotice(int id, String text, int type) throws BuloException;
    
    void addNotice(int groupId, int tagId, int replyTo, String comments, String sign, boolean flag) throws BuloException;
    
    void addNotice(int groupId, int tagId, int replyTo, String comments, Bitmap image) throws BuloException;
    
    void addNotice(int groupId, int tagId,  int replyTo, String comments, String bmpPath) throws BuloException;
    
    void addNotice(int groupId, int tagId,  int replyTo, String comments) throws BuloException;
    
    /**
     * One extra int ahead of comments is all that separates this from the four-argument form above.
     */
    void addNotice(int groupId, int tagId,  int replyTo, int repeatTo, String comments) throws BuloException;
    
    /**
     * The reply overloads grow by inserting ints (groupId, replyTo, repeatTo) before comments; callers
     * must match positions exactly.
     */
    void addNoticereplytoVote(int voteId,String comments) throws BuloException;
    
    void addNoticereplytoVote(int groupId, int voteId, String comments) throws BuloException;
    
    void addNoticereplytoVote(int groupId, int voteId, int replyTo, String comments) throws BuloException;
    
    void addNoticereplytoVote(int groupId, int voteId, int replyTo, int repeatTo, String comments) throws BuloException;
    
    /**
     * Returns a single Topic rather than a list, so it takes no page or count.
     */
    Topic getTopic(int topicId) throws BuloException;
    
    List<Topic> getTopicsByUserId(int userId, int page, int count) throws BuloException;
    
    /**
     * Unlike the other topic queries, this takes no page or count.
     */
    List<Topic> getTopicsByGroupId(int groupId) throws BuloException;
    
    List<Topic> getHotTopic(int page, int count) throws BuloException;
    
    void cancelFocusedTopic(int topicId) throws BuloException;

    /**
     * Returns nothing. The three-String logon further down returns an AccountUser, so the argument
     * count decides which one is called.
     */
    void logon(String user, String password) throws BuloException;
    
   void register(String fullname, String password, String nickname, String mobilephone)throws BuloException;

    void focusTopic(int topicId) throws BuloException;

    List<ActivityObject> getActivitysByGroupId(int groupId, int page, int count) throws BuloException;
    
    List<Buluo> getGroupsByUserId(int userId, int page, int count) throws BuloException;
   
    List<Checkin> getCheckins(int userId, int page, int count) throws BuloException;

    /**
     * The extra last_notice_id is the only difference from the three-int getNoticesByGroupId
     * further down.
     */
    List<Notice> getNoticesByGroupId(int groupId, int page, int count, int last_notice_id) throws BuloException;
    
    List<Notice> getNoticesByTopicId(int topicId, int page, int count) throws BuloException;
      
    /**
     * The boolean isMyself comes between userId and the paging ints.
     */
    List<Notice> getNoticesByUserId(int userId, boolean isMyself, int page, int count) throws BuloException;
    
    /**
     * The trailing noticeId is the only difference from the three-argument form below.
     */
    List<Notice> getNoticesPublic(int page, int count, String username, int noticeId) throws BuloException;
    
    List<Notice> getNoticesPublic(int page, int count, String username) throws BuloException;
    
    List<Notice> getHotNotice(int page, int count) throws BuloException;
    
    List<OriginNotice> getRepliesByNoticeId(int noticeId, int page, int count) throws BuloException;

    List<Notice> getRepliesByUserId(int userId, int page, int count) throws BuloException;

    /**
     * Unlike most queries here, page and count come before groupId, and all three are ints.
     * Swapping them still compiles.
     */
    List<VideoInfo> getVideosByGroup(int page, int count, int groupId)  throws BuloException;
    
    void checkinGroup(int groupId) throws BuloException;
    
    Buluo getGroupInfo(int groupId) throws BuloException;

    /**
     * The second int, noticeCount, is the only difference from the one-argument getGroupInfo.
     */
    Buluo getGroupInfo(int groupId, int noticeCount) throws BuloException;

    void setFavoriteGroup(int buluoId) throws BuloException;

    void cancelFavoriteGroup(int buluoId) throws BuloException;

    void unReserveGroup(int buluoId) throws BuloException;

    List<Buluo> getReserversByUserId(int userId, int page, int count) throws BuloException;

    void reserveGroup(int buluoId) throws BuloException;

    List<Notice> searchNotices(String likeKey, int page, int count) throws BuloException;

    List<Program> searchPrograms(String likeKey, int page, int count) throws BuloException;
    
    List<UserInfo> searchUsers(String likeKey, int page, int count) throws BuloException;
    
    /**
     * Takes several option ids in one call, not a single int.
     */
    void submitVote(List<Integer> optionIds) throws BuloException;
    
    void submitFeedBack(String sex,String age,String message) throws BuloException;
    
    /**
     * oAuthType is an int, and the image goes as a path String rather than a Bitmap.
     */
    void writeNewWeibo(int oAuthType, String comments, String bmpPath) throws BuloException;
    
	UserInfo getUserInfo(int userId) throws BuloException;

	List<Notice> getAtme(int page, int count) throws BuloException;
    
    List<Vote> getVotesByUserId(int userId, int page, int count) throws BuloException;
    
    List<Vote> getVotesByGroupId(int groupId, int page, int count) throws BuloException;
    
    List<Vote> getHotVotes(int page, int count) throws BuloException;
    
    Vote getVote(int voteId) throws BuloException;
    
    List<Guess> getGuessByUserId(int userId, int page, int count) throws BuloException;
    
    List<Guess> getGuessByGroupId(int groupId, int page, int count) throws BuloException;
    
    List<Guess> getHotGuess(int page, int count) throws BuloException;
    
    List<UserInfo> getWatchersByGroupId(int groupId, int page, int count) throws BuloException;
    
    /**
     * Three ints select this form, which also sends noticeId; two select the getHotNotice above.
     */
    List<Notice> getHotNotice(int page, int count, int noticeId) throws BuloException;
    
    List<Program> getCurrentBuluo(int page, int count) throws BuloException;
    
    Program getProgramInfo(int id) throws BuloException;
    
    /**
     * Takes a date as a String, not a page and count.
     */
    List<Program> getProgramsByChannelId(int channelId, String dateString) throws BuloException;
    
    List<Program> getHotPrograms(int page, int count) throws BuloException;
    
    
    List<Bulletin> getBulletins(int page, int count) throws BuloException;
    
    /**
     * cityCode sits between type and the paging ints, and it is a String.
     */
    List<Channel> getChannelsByType(int type, String cityCode, int page, int count) throws BuloException;
    
	void updateUserImage(Bitmap image) throws BuloException;
    
    void updateUserInfo(String nickname, String sex, String biography, String location, String carrier,
    		String mobilephone) throws BuloException;
    
    /**
     * The three updateUserLocation overloads take two doubles, a Location or a String named
     * jsonString. Each is selected by its argument types.
     */
    void updateUserLocation(double posx, double posy) throws BuloException;
    
    void updateUserLocation(Location location) throws BuloException;

    void updateUserLocation(String jsonString) throws BuloException;
    
    void deleteNotice(int noticeId) throws BuloException;

	/**
	 * Only checkinProgram and the Bitmap forms of addNotice and updateUserImage take an image as a
	 * Bitmap. Others take a file path.
	 */
	void checkinProgram(int programId, int channelId, String comments, Bitmap image) throws BuloException;

	void followUser(int userId) throws BuloException;
	
	/**
	 * Takes all users in one String; the single-user form takes an int id.
	 */
	void followUsers(String users) throws BuloException;
	
	void cancelFollowedUser(int userId) throws BuloException;
	
	List<UserInfo> getRecommendUsers(int page, int count) throws BuloException;
	
	List<UserInfo> getHotUsers(int page, int count) throws BuloException;
	
	/**
	 * The boolean isUser follows userId, after the paging ints.
	 */
	List<Message> getMessage(int page, int count, int userId, boolean isUser) throws BuloException;
	
	void sendMessage(int userId, String msg) throws BuloException;
	
	List<UserInfo> getFollowers(int userId, int page, int count) throws BuloException;
	
	List<UserInfo> getFans(int userId, int page, int count) throws BuloException;
	
	/**
	 * Takes a username and password for the given channel in a single call.
	 */
	List<UserInfo> findFriends(String channel, String username,
			String password) throws BuloException;

	/**
	 * The public modifier is redundant, since interface methods are public anyway.
	 */
	public VersionInfo getLatestVersion(int type, int phoneLevel) throws BuloException;
	
	List<String> getAtUser(int groupId) throws BuloException;
	
	Guess getGuess(int guessId)throws BuloException;
	
	void submitGuess(int guessId, String guessResult)throws BuloException;
	
	List<Category> getCategorys()throws BuloException;
	
	/**
	 * The String type selects this overload over the two-argument logon. This one returns an
	 * AccountUser.
	 */
	AccountUser logon(String username,String password,String type) throws BuloException;

	void likenotice(int noticeId) throws BuloException;
	
	List<Channel> getChannels(int page, int count) throws BuloException;
	
	/**
	 * Takes a page URL and returns a list of URL strings.
	 */
	List<String> getRealVideoUrls(String pageUrl) throws BuloException;

	/**
	 * This and getRecentPrograms(int, int, int) take the same three ints. Only the method name
	 * tells an hour from a category.
	 */
	List<Program> getRecentHourPrograms(int page, int count, int hour) throws BuloException;

	List<Program> getRecentPrograms(int page, int count, int category) throws BuloException;
	
	/**
	 * The four-int form takes category and then hour, so these two are easy to swap.
	 */
	List<Program> getRecentPrograms(int page, int count, int category,int hour) throws BuloException;

	List<Card> getCardByGroupId(int groupId, int page, int count) throws BuloException;

    /**
     * The three-int form without last_notice_id.
     */
    List<Notice> getNoticesByGroupId(int groupId, int page, int count) throws BuloException;
    
    List<HomepagePicture> getHomepagePictures(int page, int count) throws BuloException;

	List<HomepageObject> getHomepageObjects(int page, int count) throws BuloException;
	
    /**
     * Takes no arguments and no paging.
     */
    List<BuloEvent> fetchBuloEvent() throws BuloException;
    
    JSONArray getCityCodeList() throws BuloException;//返回城市代码表
    int getCityCode(String name) throws BuloException;//根据城市名获得代码
    /**
     * Unlike the other methods, the caller supplies the URL and gets back a raw JSONArray.
     */
    JSONArray getDuotuJsonArray(String url) throws BuloException;
    
    /**
     * Takes the type first, then spToken, then spSecret; the two-argument form below omits
     * spSecret.
     */
    AccountUser logontype(String type, String spToken, String spSecret) throws BuloException;
    AccountUser logontype(String type, String spToken) throws BuloException;
}
