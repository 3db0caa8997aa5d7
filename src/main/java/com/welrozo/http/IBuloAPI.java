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

/**
 * Every operation declares the checked BuloException, so each caller must catch or rethrow it.
 */
public interface IBuloAPI {
   
    /**
     * The addNotice overloads differ only in the number, order and types of their parameters. Most
     * are ints passed by position, so swapping groupId, noticeId, weiboId, topicId or type still
     * compiles and calls the wrong thing.
     */
    void addNotice(int groupId, String title, String content) throws BuloException;
    
    void addNotice(int groupId, String title, String content, int topicId) throws BuloException;
    
    void addNotice(int groupId, String title, String content, boolean share, int topicId) throws BuloException;
   
	/**
	 * Content comes before the int here, unlike the four-argument form above, which takes title
	 * and content before topicId.
	 */
	void addNotice(int groupId, String content, int noticeId) throws BuloException;
    
    void addNotice(int groupId, int noticeId, int weiboId, String content, String topic, boolean share) throws BuloException;
    
    void addNotice(int groupId, int noticeId, int weiboId, String content, Bitmap image) throws BuloException;
    
    void addNotice(int groupId, int noticeId,  int weiboId, String content, String topic) throws BuloException;
    
    void addNotice(int groupId, int noticeId,  int weiboId, String content) throws BuloException;
    
    /**
     * One extra int ahead of content is all that separates this from the four-argument form above.
     */
    void addNotice(int groupId, int noticeId,  int weiboId, int type, String content) throws BuloException;
    
    /**
     * The reply overloads grow by inserting ints (topicid, type, optionId) before content; callers
     * must match positions exactly.
     */
    void addNoticereplytoVote(int noticeId,String content) throws BuloException;
    
    void addNoticereplytoVote(int noticeid, int topicid, String content) throws BuloException;
    
    void addNoticereplytoVote(int noticeid, int topicid, int type, String content) throws BuloException;
    
    void addNoticereplytoVote(int noticeid, int topicid, int type, int optionId, String content) throws BuloException;
    
    Topic getTopic(int topicId) throws BuloException;
    
    List<Topic> getTopicsByUserId(int userId, int page, int count) throws BuloException;
    
    List<Topic> getTopicsByGroupId(int groupId) throws BuloException;
    
    List<Topic> getHotTopic(int page, int count) throws BuloException;
    
    void cancelFocusedTopic(int topicId) throws BuloException;

    /**
     * This logon returns nothing; the three-argument logon below returns an AccountUser.
     */
    void logon(String user, String password) throws BuloException;
    
   void register(String phone, String password, String nick, String hash)throws BuloException;

    void focusTopic(int topicId) throws BuloException;

    List<ActivityObject> getActivitysByGroupId(int groupId, int page, int count) throws BuloException;
    
    List<Buluo> getGroupsByUserId(int userId, int page, int count) throws BuloException;
   
    List<Checkin> getCheckins(int groupId, int page, int count) throws BuloException;

    /**
     * This form takes last_notice_id as well; the three-argument getNoticesByGroupId below does
     * not.
     */
    List<Notice> getNoticesByGroupId(int groupId, int page, int count, int last_notice_id) throws BuloException;
    
    List<Notice> getNoticesByTopicId(int topicId, int page, int count) throws BuloException;
      
    List<Notice> getNoticesByUserId(int userId, boolean original, int page, int count) throws BuloException;
    
    List<Notice> getNoticesPublic(int page, int count, String key, int type) throws BuloException;
    
    List<Notice> getNoticesPublic(int page, int count, String key) throws BuloException;
    
    List<Notice> getHotNotice(int page, int count) throws BuloException;
    
    List<OriginNotice> getRepliesByNoticeId(int noticeId, int page, int count) throws BuloException;

    List<Notice> getRepliesByUserId(int userId, int page, int count) throws BuloException;

    List<VideoInfo> getVideosByGroup(int groupId, int page, int count)  throws BuloException;
    
    void checkinGroup(int groupId) throws BuloException;
    
    Buluo getGroupInfo(int groupId) throws BuloException;

    Buluo getGroupInfo(int groupId, int flag) throws BuloException;

    void setFavoriteGroup(int buluoId) throws BuloException;

    void cancelFavoriteGroup(int buluoId) throws BuloException;

    void unReserveGroup(int buluoId) throws BuloException;

    List<Buluo> getReserversByUserId(int userId, int page, int count) throws BuloException;

    void reserveGroup(int buluoId) throws BuloException;

    List<Notice> searchNotices(String likeKey, int page, int count) throws BuloException;

    List<Program> searchPrograms(String likeKey, int page, int count) throws BuloException;
    
    List<UserInfo> searchUsers(String likeKey, int page, int count) throws BuloException;
    
    void submitVote(List<Integer> optionIds) throws BuloException;
    
    void submitFeedBack(String contact,String content,String qq) throws BuloException;
    
    void writeNewWeibo(int nodeId, String content, String imagePath) throws BuloException;
    
	UserInfo getUserInfo(int userId) throws BuloException;

	List<Notice> getAtme(int userId, int page) throws BuloException;
    
    List<Vote> getVotesByUserId(int userId, int page, int count) throws BuloException;
    
    List<Vote> getVotesByGroupId(int groupId, int page, int count) throws BuloException;
    
    List<Vote> getHotVotes(int page, int count) throws BuloException;
    
    Vote getVote(int voteId) throws BuloException;
    
    List<Guess> getGuessByUserId(int userId, int page, int count) throws BuloException;
    
    List<Guess> getGuessByGroupId(int groupId, int page, int count) throws BuloException;
    
    List<Guess> getHotGuess(int page, int count) throws BuloException;
    
    List<UserInfo> getWatchersByGroupId(int groupId, int page, int count) throws BuloException;
    
    /**
     * Three ints select this group-scoped form; two select the global getHotNotice above.
     */
    List<Notice> getHotNotice(int groupId, int page, int count) throws BuloException;
    
    List<Program> getCurrentBuluo(int page, int count) throws BuloException;
    
    Program getProgramInfo(int id) throws BuloException;
    
    List<Program> getProgramsByChannelId(int channelId, String dateString) throws BuloException;
    
    List<Program> getHotPrograms(int page, int count) throws BuloException;
    
    
    List<Bulletin> getBulletins(int page, int count) throws BuloException;
    
    List<Channel> getChannelsByType(int channelId, String dateString, int page, int count) throws BuloException;
    
	void updateUserImage(Bitmap image) throws BuloException;
    
    void updateUserInfo(String nickName, String block, String school, String sex, String location,
    		String timetable) throws BuloException;
    
    /**
     * A bare null argument does not compile, because it matches both the Location and the String
     * overloads; cast it to choose one.
     */
    void updateUserLocation(double posx, double posy) throws BuloException;
    
    void updateUserLocation(Location location) throws BuloException;

    void updateUserLocation(String cityname) throws BuloException;
    
    void deleteNotice(int noticeId) throws BuloException;

	void checkinProgram(int groupId, int noticeId, String topic, Bitmap image) throws BuloException;

	void followUser(int userId) throws BuloException;
	
	void followUsers(String users) throws BuloException;
	
	void cancelFollowedUser(int userId) throws BuloException;
	
	List<UserInfo> getRecommendUsers(int rank, int count) throws BuloException;
	
	List<UserInfo> getHotUsers(int rank, int count) throws BuloException;
	
	List<Message> getMessage(int userId, int page, int count, boolean order) throws BuloException;
	
	void sendMessage(int userId, String imsg) throws BuloException;
	
	List<UserInfo> getFollowers(int userId, int page, int count) throws BuloException;
	
	List<UserInfo> getFans(int userId, int page, int count) throws BuloException;
	
	List<UserInfo> findFriends(String usernames, String emailaddresses,
			String phones) throws BuloException;

	/**
	 * The public modifier changes nothing, since every interface method is already public.
	 */
	public VersionInfo getLatestVersion(int type, int phoneLevel) throws BuloException;
	
	List<String> getAtUser(int cardId) throws BuloException;
	
	Guess getGuess(int guessId)throws BuloException;
	
	void submitGuess(int cardId, String selection)throws BuloException;
	
	List<Category> getCategorys()throws BuloException;
	
	AccountUser logon(String userName,String password,String userToken) throws BuloException;

	void likenotice(int noticeId) throws BuloException;
	
	List<Channel> getChannels(int rank, int page) throws BuloException;
	
	List<String> getRealVideoUrls(String pageUrl) throws BuloException;

	List<Program> getRecentHourPrograms(int channelId, int page, int count) throws BuloException;

	List<Program> getRecentPrograms(int channelId, int page, int count) throws BuloException;
	
	List<Program> getRecentPrograms(int channelId, int page, int count,int size) throws BuloException;

	List<Card> getCardByGroupId(int groupId, int page, int count) throws BuloException;

    List<Notice> getNoticesByGroupId(int groupId, int page, int count) throws BuloException;
    
    List<HomepagePicture> getHomepagePictures(int phone_level, int rank) throws BuloException;

	List<HomepageObject> getHomepageObjects(int phone_level, int rank) throws BuloException;
	
    List<BuloEvent> fetchBuloEvent() throws BuloException;
    
    JSONArray getCityCodeList() throws BuloException;//返回城市代码表
    int getCityCode(String name) throws BuloException;//根据城市名获得代码
    /**
     * Takes phone_level as a String, while getHomepagePictures and getHomepageObjects take it as
     * an int.
     */
    JSONArray getDuotuJsonArray(String phone_level) throws BuloException;
    
    /**
     * Two overloads share this name; the argument count alone decides which one runs.
     */
    AccountUser logontype(String loginname, String token, String usertype) throws BuloException;
    AccountUser logontype(String param1, String param2) throws BuloException;
}
