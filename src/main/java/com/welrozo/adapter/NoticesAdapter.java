/*
 * Binds Notice items to ListView rows: the user's own notices use the right-hand avatar and
 * nickname views, others use the left-hand ones. Each row can show a quoted origin block and a
 * description line built from the action type. Scroll-state changes drive image loading: during a
 * fling or touch scroll, message and quoted images get only a placeholder and their URLs are kept
 * in the row's holder, and once the list goes idle the attached rows bound in that state load
 * them. Tapping either image opens one shared full-screen dialog. Every inflated row is tracked,
 * so clear() can drop image drawables and holders before the items are removed.
 */
package com.welrozo.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrozo.R;
import com.welrozo.activity.BaseActivity;
import com.welrozo.bean.Notice;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.service.ActionType;
import com.welrozo.util.ImageUtil;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class NoticesAdapter extends ArrayAdapter<Notice> implements AbsPullPushScrollListener.OnScrollChangedListen {

    private static final String TAG = "NoticesAdapter";
    private ThumbnailManager mThumbnailManager;
    private LayoutInflater mInflater;
    private Activity activity;
    private ListView listview;
    private String className;
    ImageLoader imgLoader;
    /**
     * One option set shared by every avatar, message, quoted and dialog image load.
     */
    DisplayImageOptions options = ImageUtil.getDefaultOption();
    /**
     * These initializers can call getContext() because Java runs instance initializers after the
     * super(...) call in either constructor, once the adapter's context is set.
     */
    String at = getContext().getString(R.string.at);
    String checkin = getContext().getString(R.string.checkin);
    String post = getContext().getString(R.string.post);
    String reply = getContext().getString(R.string.reply);

    String buluo = "";
    String topic = getContext().getString(R.string.topic);
    String program = getContext().getString(R.string.program);
    String vote = getContext().getString(R.string.vote);
    String guess = getContext().getString(R.string.guess);
    /**
     * Every row inflated by getView is added here and stays until destroyViews(), including rows
     * no longer attached to the list, so their holders can still be cleaned.
     */
    List<View>         mViews                        = new ArrayList<View>();
    /**
     * Created on the first image tap, then reused for all later taps.
     */
    private Dialog priverImageDialog = null;
    /**
     * True while a fling or touch scroll is in progress, false once idle; getView copies it into
     * each holder at bind time.
     */
    private boolean mBusy = false;
    
    /**
     * The activity must be a BaseActivity, or the cast for the thumbnail manager throws
     * ClassCastException; this constructor leaves className null, so activityDesc keeps its layout
     * visibility.
     */
    public NoticesAdapter(Activity activity, List<Notice> noticelist, ListView listview) {
        super(activity, 0, noticelist);
        this.activity = activity;
        this.listview = listview;
        mInflater = activity.getLayoutInflater();
        mThumbnailManager = ((BaseActivity) activity).getThumbnailManager();
        initAdapter();
    }
    
    /**
     * A non-null className only makes getView force the description view visible.
     */
    public NoticesAdapter(Activity activity, List<Notice> noticelist, ListView listview, String className) {
        super(activity, 0, noticelist);
        this.activity = activity;
        this.listview = listview;
        this.className = className;
        mInflater = activity.getLayoutInflater();
        mThumbnailManager = ((BaseActivity) activity).getThumbnailManager();
        initAdapter();
    }

    private void initAdapter() {
        imgLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("dev_trace", "getView "+position);
        ViewHolder holder;
    	// A recycled view is reused only if it still carries a holder; destroyViews() removes
    	// tags, so such views are replaced by a fresh inflation here.
    	if(convertView != null && convertView.getTag()!=null){
    		Log.d("dev_trace", "getView holder view");
    		holder = (ViewHolder) convertView.getTag();
    	}else{
    		Log.d("dev_trace", "getView new View");
    		holder = new ViewHolder();
    		convertView = mInflater.inflate(R.layout.noticeitem, null);
    		holder.timeTextView = (TextView) convertView.findViewById(R.id.noticetime);
    		holder.activitytext = (TextView) convertView.findViewById(R.id.activityText);
    		holder.userimage = (ImageView) convertView.findViewById(R.id.userheadImage);
    		holder.essence = (ImageView) convertView.findViewById(R.id.isessence);
    		holder.userimageMe = (ImageView) convertView.findViewById(R.id.userheadImage_Right);
    		holder.essenceMe = (ImageView) convertView.findViewById(R.id.isessence_Right);
    		holder.activityname = (TextView) convertView.findViewById(R.id.activityUserName);
    		holder.numRelpiesView = (TextView) convertView.findViewById(R.id.notice_numRelplies);
    		holder.activityDesc = (TextView) convertView.findViewById(R.id.activityDesc);
    		holder.picicon = (ImageView) convertView.findViewById(R.id.picicon);
    		holder.quoted = (TextView) convertView.findViewById(R.id.quotedcomment);
    		holder.quotedlayout = (View) convertView.findViewById(R.id.notice_item_quoted_layout);
    		holder.usernickname = (TextView)convertView.findViewById(R.id.usernickname);
    		holder.usernicknameRight = (TextView)convertView.findViewById(R.id.usernicknameright);
    		holder.noticeImage = (ImageView)convertView.findViewById(R.id.activityimage);
    		holder.noticeImage2 = (ImageView)convertView.findViewById(R.id.quotedimage);
    		convertView.setTag(holder);
    		mViews.add(convertView);
    	}
    	// Holders are recycled, so per-bind state is reset first: stale URLs are cleared so an
    	// idle reload cannot fetch a previous item's image, and picicon is re-shown below only
    	// when a picture exists.
    	holder.busy = mBusy;
    	holder.noticeimageUrl = null;
    	holder.noticeimage2Url = null;
    	holder.picicon.setVisibility(View.GONE);
        // Out-of-range positions are clamped to the last item, e.g. with 5 items position 5 binds
        // item 4.
        position = position >= getCount() ? (getCount() - 1) : position;
        Notice notice = getItem(position);
        ImageView userImageView = holder.userimage;
        ImageView essenceView = holder.essence;
        holder.usernickname.setText(notice.getUserinfo().getRolename());
        // Ismy 0 marks someone else's notice: left avatar, left nickname and the author's name;
        // otherwise the right-hand views and the "me" string are used and the left ones hidden.
        if(notice.getIsmy() == 0){
            holder.activityname.setText(notice.getUserinfo().getUserName());
            holder.usernickname.setVisibility(View.VISIBLE);
            holder.usernicknameRight.setVisibility(View.GONE);
        	userImageView = holder.userimage;
            essenceView = holder.essence;
            holder.userimageMe.setVisibility(View.GONE);
            holder.essenceMe.setVisibility(View.GONE);
        }else{
        	holder.activityname.setText(R.string.me);
        	userImageView = holder.userimageMe;
            essenceView = holder.essenceMe;
        	holder.userimage.setVisibility(View.GONE);
        	holder.essence.setVisibility(View.GONE);
        	holder.usernickname.setVisibility(View.GONE);
        	holder.usernicknameRight.setVisibility(View.VISIBLE);
        	holder.usernicknameRight.setText(notice.getUserinfo().getRolename());
        }
        // The chosen avatar and essence views are re-shown because a recycled row may have hidden
        // them; essence then depends only on isDigest().
        userImageView.setVisibility(View.VISIBLE);
        essenceView.setVisibility(View.VISIBLE);
        if (notice.isDigest()) {
            essenceView.setVisibility(View.VISIBLE);
        } else {
            essenceView.setVisibility(View.GONE);
        }
		String imageurl = notice.getUserinfo().getUserImage();
		// The placeholder goes in first so a recycled row never shows the previous avatar. With no
		// URL, any pending load for this view is cancelled so an older request cannot fill it
		// later.
		userImageView.setImageResource(R.drawable.default_image);
		if(!TextUtils.isEmpty(imageurl)){
			imgLoader.displayImage(imageurl, userImageView, options);
		}else{
			imgLoader.cancelDisplayTask(userImageView);
		}
		holder.noticeImage.setVisibility(View.GONE);
		// Message text and image appear only when comments are non-blank after trimming; a picture
		// without text stays hidden.
		if(notice.getComments()!= null && !TextUtils.isEmpty(notice.getComments().trim()) ){
			holder.activitytext.setVisibility(View.VISIBLE);
			holder.activitytext.setText(notice.getComments());
			String msgimageUrl = notice.getPicture();
            if(!TextUtils.isEmpty(msgimageUrl)){
            	// While scrolling only a placeholder is shown; the image is loaded once scrolling stops
            	if(holder.busy){
            		holder.noticeImage.setImageResource(R.drawable.default_image);
            	}else{
            		imgLoader.displayImage(msgimageUrl, holder.noticeImage, options);
            	}
            	holder.noticeImage.setVisibility(View.VISIBLE);
            	holder.noticeimageUrl = msgimageUrl;
            	// A new listener per bind captures this row's URL, so taps always open the image
            	// currently bound.
            	holder.noticeImage.setOnClickListener(new PriverImageOnClick(msgimageUrl));
            }else{
            	holder.noticeImage.setVisibility(View.GONE);
            }
		}else{
			holder.activitytext.setVisibility(View.GONE);
			holder.noticeImage.setVisibility(View.GONE);
		}
		holder.timeTextView.setText(notice.getCreate());
        // The quoted block and its image are shown only when an origin notice exists.
        if (notice.getOriginNotice() != null) {
            String username = notice.getOriginNotice().getUserinfo().getUserName();
            if(!TextUtils.isEmpty(notice.getOriginNotice().getPicture()))
    			holder.picicon.setVisibility(View.VISIBLE);
            // For this one fixed username the name is dropped, giving "@" + comments; otherwise
            // the text is "@name: comments".
            if ("来自新浪微博".equals(username)) {
                holder.quoted.setText("@"+notice.getOriginNotice().getComments());
            } else {
                holder.quoted.setText("@"+username+": "+notice.getOriginNotice().getComments());
            }
            String quotedimageUrl = notice.getOriginNotice().getPicture();
            if(!TextUtils.isEmpty(quotedimageUrl)){
                if(holder.busy){
                	holder.noticeImage2.setImageResource(R.drawable.default_image);
                }else{
                	imgLoader.displayImage(quotedimageUrl, holder.noticeImage2, options);
                }
                holder.noticeimage2Url = quotedimageUrl;
                holder.noticeImage2.setVisibility(View.VISIBLE);
                holder.noticeImage2.setOnClickListener(new PriverImageOnClick(quotedimageUrl));
            }else{
            	holder.noticeImage2.setVisibility(View.GONE);
            }
            holder.quoted.setVisibility(View.VISIBLE);
            holder.quotedlayout.setVisibility(View.VISIBLE);
        } else {
            holder.quoted.setVisibility(View.GONE);
            holder.quotedlayout.setVisibility(View.GONE);
        }
		holder.activityname.getPaint().setFakeBoldText(true);
        holder.numRelpiesView.setText(String.valueOf(notice.getReplynum()));
        // Checkin appends the checkin string, then the group name in quotes, or the program name
        // if the group id is 0 and the program id is not. Group actions append at + quoted group
        // name + post, or reply when an origin exists. Topic actions add the group part and a
        // topic suffix only when a topic is set. Vote and guess end with their own string; any
        // other type gets only post or reply.
        StringBuffer buf = new StringBuffer();
        if(notice.getActiontype() == ActionType.ACTION_CHECKIN.getType()){
            buf.append(checkin).append(buluo).append("\"");
            if(notice.getGroupid() != 0){
                buf.append(notice.getGroupname()).append("\"");
            }else if(notice.getProgramid() != 0){
                buf.append(notice.getProgramname()).append("\"");
            }
        }else if(notice.getActiontype() == ActionType.ACTION_FROMGROUP.getType()){
            buf.append(at)
            .append(buluo).append("\"").append(notice.getGroupname()).append("\"");
            if (notice.getOriginNotice() == null) {
            	buf.append(post);
            }else{
            	buf.append(reply);
            }
        }else if(notice.getActiontype() == ActionType.ACTION_FROMTOPIC.getType()){
            if (notice.getTopic()!= null) {
                buf.append(at)
                .append(buluo).append("\"").append(notice.getGroupname()).append("\"").append("话题");
            }
            if (notice.getOriginNotice() == null) {
            	buf.append(post);
            }else{
            	buf.append(reply);
            }
        }else if(notice.getActiontype() == ActionType.ACTION_VOTE.getType()){
        	buf.append(at).append("\"").append(notice.getGroupname()).append("\"").append(vote);
        }else if(notice.getActiontype() == ActionType.ACTION_GUESS.getType()){
        	buf.append(at).append( "\"").append(notice.getGroupname()).append("\"").append(guess);
        }else{
            if (notice.getOriginNotice() == null) {
            	buf.append(post);
            }else{
            	buf.append(reply);
            }
        }
        if(!TextUtils.isEmpty(notice.getPicture())){
			holder.picicon.setVisibility(View.VISIBLE);
		}
        // Visibility is only ever turned on here, while the text below is set for every row.
        if(className != null){
            holder.activityDesc.setVisibility(View.VISIBLE);
        }
        holder.activityDesc.setText(buf.toString());
        return convertView;
    }
    
    
    
    /**
     * The first call builds a title-less full-screen dialog whose image dismisses it on tap; later
     * calls dismiss the same dialog and show it again with the new URL.
     */
    private void showPriverImageDialog(String imageUrl){
		if(priverImageDialog == null){
			priverImageDialog = new Dialog(activity);
			priverImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			priverImageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			priverImageDialog.setContentView(R.layout.image_dialog);
			priverImageDialog.findViewById(R.id.image).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							priverImageDialog.dismiss();
						}
					});
			showImageOnPriverImageDialog(imageUrl);
		}else{
			priverImageDialog.dismiss();
			showImageOnPriverImageDialog(imageUrl);
		}
	}
	
	/**
	 * The view is looked up after show() and reset to the placeholder, so the previous image never
	 * flashes before the new load.
	 */
	private void showImageOnPriverImageDialog(String imageUrl){
		priverImageDialog.show();
		ImageView imageview = (ImageView)priverImageDialog.findViewById(R.id.image);
		imageview.setImageResource(R.drawable.default_image);
		imgLoader.displayImage(imageUrl, imageview, options);
	}
	
	/**
	 * Carries one image URL per bind so each click opens the image current at the time of that
	 * bind.
	 */
	private class PriverImageOnClick implements View.OnClickListener {
		private String imageUrl = null;

		public PriverImageOnClick(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void onClick(View v) {
			showPriverImageDialog(imageUrl);
		}
	}

    /**
     * The stored URLs and busy flag let onScrollChanged reload a row's images without access to
     * its Notice.
     */
    static private class ViewHolder{
    	private TextView timeTextView;
		private TextView activitytext;
		private ImageView userimage;
		private ImageView essence;;
		private ImageView userimageMe;
		private ImageView essenceMe;
		private TextView activityname;
		private TextView numRelpiesView;
		private TextView activityDesc;
		private ImageView picicon;
		private TextView quoted;
		private View quotedlayout;
		private TextView usernickname;
		private TextView usernicknameRight;
		private ImageView noticeImage;
		private ImageView noticeImage2;
		private String noticeimageUrl;
		private String noticeimage2Url;
		private boolean busy;
    }
    
    /**
     * Only image views have their drawables dropped and fields nulled; text views are untouched. A
     * holder cleaned this way is unusable, so destroyViews also removes the tag, which makes
     * getView inflate a new row.
     */
    private void cleanViewHolder(ViewHolder holder){
    	if(holder.userimage != null){
    		holder.userimage.setImageDrawable(null);
    		holder.userimage = null;
    	}
    	if(holder.userimageMe != null){
    		holder.userimageMe.setImageDrawable(null);
    		holder.userimageMe = null;
    	}
    	if(holder.essence != null){
    		holder.essence.setImageDrawable(null);
    		holder.essence = null;
    	}
    	if(holder.essenceMe != null){
    		holder.essenceMe.setImageDrawable(null);
    		holder.essenceMe = null;
    	}
    	if(holder.noticeImage != null){
    		holder.noticeImage.setImageDrawable(null);
    		holder.noticeImage = null;
    	}
    	if(holder.noticeImage2 != null){
    		holder.noticeImage2.setImageDrawable(null);
    		holder.noticeImage2 = null;
    	}
    }
    
    @Override
    public void clear() {
    	// Row images are cleaned before super.clear() empties the list; the dialog is kept, only
    	// its bitmap is released.
    	destroyViews();
    	if(priverImageDialog != null){
    		((ImageView)priverImageDialog.findViewById(R.id.image)).setImageBitmap(null);
    	}
    	super.clear();
    }

    /**
     * Walks every tracked row, attached or not, cleans and untags it, then forgets them all.
     */
    public void destroyViews(){
    	for(View view : mViews){
    		if(view != null && view.getTag() != null){
    			ViewHolder holder = (ViewHolder)view.getTag();
    			cleanViewHolder(holder);
    			view.setTag(null);
    		}
    	}
    	mViews.clear();
    }
    
    
	@Override
	public void onScrollChanged(int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			mBusy = false;
			// Only attached children are visited: getChildAt indices run from 0 to childCount - 1,
			// not adapter positions.
			int first = listview.getFirstVisiblePosition();
			int count = listview.getChildCount();
			Log.d("dev_trace", "scroll idle: first = "+first+"; count = "+count);
			// Load the images that were skipped while the list was scrolling
			for(int i = 0; i < count; i++){
				View convertView = listview.getChildAt(i);
				if(convertView!= null && convertView.getTag()!=null){
					ViewHolder holder = (ViewHolder) convertView.getTag();
					// Rows bound while idle are skipped because their images were already
					// requested in getView.
					if(holder.busy){
						if(holder.noticeImage.getVisibility()== View.VISIBLE){
				            String msgimageUrl = holder.noticeimageUrl;
				            if(!TextUtils.isEmpty(msgimageUrl)){
		            			imgLoader.displayImage(msgimageUrl, holder.noticeImage, options);
				            }
		            	}
						if(holder.noticeImage2.getVisibility() == View.VISIBLE){
				            String quotedimageUrl = holder.noticeimage2Url;
				            if(!TextUtils.isEmpty(quotedimageUrl)){
			                	imgLoader.displayImage(quotedimageUrl, holder.noticeImage2, options);
				            }
		            	}
					}
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;
		}
	}

}
