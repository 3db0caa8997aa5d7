/*
 * Binds OriginNotice items to rows of the shared notice layout, showing author name (or the "me"
 * string for the user's own), avatar, text, time and reply count. The quoted block and essence
 * icon are always hidden. Avatars are requested through the activity's thumbnail manager, which
 * receives the ImageView with each request; a bitmap returned at once is set right away.
 */
package com.welrozo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.activity.BaseActivity;
import com.welrozo.bean.OriginNotice;
import com.welrozo.imagemgr.ThumbnailManager;

import java.util.List;

public class OriginNoticeAdapter extends ArrayAdapter<OriginNotice> {

    private static final String TAG = "NoticesAdapter";
    private ThumbnailManager mThumbnailManager;
    private LayoutInflater mInflater;
    private Activity activity;
    private ListView listview;
    
    /**
     * The activity must be a BaseActivity or the cast for the thumbnail manager throws
     * ClassCastException.
     */
    public OriginNoticeAdapter(Activity activity, List<OriginNotice> noticelist, ListView listview) {
        super(activity, 0, noticelist);
        this.activity = activity;
        this.listview = listview;
        mInflater = activity.getLayoutInflater();
        mThumbnailManager = ((BaseActivity) activity).getThumbnailManager();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	if(convertView != null && convertView.getTag()!=null){
    		holder = (ViewHolder) convertView.getTag();
    	}else{
    		holder = new ViewHolder();
    		convertView = mInflater.inflate(R.layout.noticeitem, null);
    		//发帖人的名字
    		holder.name = (TextView) convertView.findViewById(R.id.activityUserName);
    		//时间
    		holder.timeTextView = (TextView) convertView.findViewById(R.id.noticetime);
    		//帖子内容
    		holder.activitytext = (TextView) convertView.findViewById(R.id.activityText);
    		//发帖人的用户头像
    		holder.userimage = (ImageView) convertView.findViewById(R.id.userheadImage);
    		//是精华帖才显示此图标
    		holder.essence = (ImageView) convertView.findViewById(R.id.isessence);
    		holder.replayNumView = (TextView) convertView.findViewById(R.id.notice_numRelplies);
    		//原始的帖子，暂不需要
    		convertView.findViewById(R.id.quotedcomment).setVisibility(View.GONE);
    		convertView.setTag(holder);
    	}
        // Out-of-range positions are clamped to the last item, e.g. 3 items and position 3 binds
        // item 2.
        position = position >= getCount() ? (getCount() - 1) : position;
    	OriginNotice notice = getItem(position);
    	ImageView imageView = holder.userimage;
		String imageurl = notice.getUserinfo().getUserImage();
		// The placeholder goes in first so a recycled row never shows a previous avatar; with an
		// empty URL nothing is requested and it stays.
		imageView.setImageResource(R.drawable.default_image);
		if(!TextUtils.isEmpty(imageurl)){
			//设置头像
			Bitmap bitmap = mThumbnailManager.loadImage(new ThumbnailManager.Request(Uri.parse(imageurl), imageView));
			if(bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		// Ismy 0 marks someone else's notice; any other value shows the "me" string.
		if(notice.getIsmy() == 0){
			//发帖人的名字
			holder.name.setText(notice.getUserinfo().getUserName());
		}else{
			holder.name.setText(R.string.me);
		}
		//精华帖图标在此处始终隐藏
		holder.essence.setVisibility(View.GONE);
		//帖子的内容
		holder.activitytext.setText(notice.getComments());
		//帖子的发表时间
		holder.timeTextView.setText(notice.getCreate());
		//评论人数
		holder.replayNumView.setText(Integer.toString(notice.getReplynum()));
        return convertView;
    }
    
    private static class ViewHolder{
    	private TextView name;
    	private TextView timeTextView;
		private TextView activitytext;
		private ImageView userimage;
		private ImageView essence;
		private TextView replayNumView;
    }

}
