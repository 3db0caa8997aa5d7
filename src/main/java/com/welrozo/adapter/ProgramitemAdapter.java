/*
 * Binds Program items to rows showing each program's name and poster, with posters requested
 * through the activity's thumbnail manager.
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
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.activity.BaseActivity;
import com.welrozo.bean.Program;
import com.welrozo.imagemgr.ThumbnailManager;

import java.util.List;

public class ProgramitemAdapter extends ArrayAdapter<Program> {

    private static final String TAG = "ProgramitemAdapter";
    private ThumbnailManager mThumbnailManager;
    private LayoutInflater mInflater;
    private Activity activity;
    
    /**
     * The activity must be a BaseActivity or the cast for the thumbnail manager throws
     * ClassCastException.
     */
    public ProgramitemAdapter(Activity activity, List<Program> programs) {
        super(activity, 0, programs);
        this.activity = activity;
        mInflater = activity.getLayoutInflater();
        mThumbnailManager = ((BaseActivity) activity).getThumbnailManager();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	// A view is reused only when it carries a holder; otherwise a new row is inflated and
    	// tagged.
    	if(convertView != null && convertView.getTag()!=null){
    		holder = (ViewHolder) convertView.getTag();
    	}else{
    		holder = new ViewHolder();
    		convertView = mInflater.inflate(R.layout.programitem, null);
    		holder.textView = (TextView) convertView.findViewById(R.id.programitemname);
    		holder.imageView = (ImageView) convertView.findViewById(R.id.programitemposter);
    		convertView.setTag(holder);
    	}
        // Out-of-range positions are clamped to the last item, e.g. 4 programs and position 4
        // binds item 3.
        position = position >= getCount() ? (getCount() - 1) : position;
        Program program = getItem(position);
        String imageUrl = program.getPoster();
        ImageView imageView = holder.imageView;
        // The placeholder is set on every bind so a recycled row never shows the previous
        // program's poster while loading.
        imageView.setImageResource(R.drawable.default_image);
        if(!TextUtils.isEmpty(imageUrl)){
        	// Only a non-null result is set right away. The request also hands the ImageView to
        	// the thumbnail manager. An empty poster URL skips loading and keeps the default.
        	Bitmap bitmap = mThumbnailManager.loadImage(new ThumbnailManager.Request(Uri.parse(imageUrl), imageView));
			if(bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
        }
		holder.textView.setText(program.getProgramName());
        return convertView;
    }
    
    private static class ViewHolder{
    	private TextView textView;
    	private ImageView imageView;
    }

}
