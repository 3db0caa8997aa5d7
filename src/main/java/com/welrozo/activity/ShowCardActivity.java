/*
 * Shows one Card passed as a Parcelable intent extra. The poster header is sized from the screen
 * width and filled with the card's short title and picture, and the body shows the card's title.
 * Two text views open the follower list and the reply list.
 */
package com.welrozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.bean.Card;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.Util;

public class ShowCardActivity extends BaseActivity implements View.OnClickListener{

    private TextView cardContentView;
    private Card card;
    private Button commentBtn;
    private Button playBtn;
	private ThumbnailManager mThumbnailManager;
	private LinearLayout cardHeadView;
    private TextView checkinUser;
    private TextView checkinTopic;

    private TextView playNumView;

	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.card);
        checkinUser = (TextView)findViewById(R.id.checkinuser);
        checkinTopic = (TextView)findViewById(R.id.chechintopic);
        checkinUser.setOnClickListener(this);
        checkinTopic.setOnClickListener(this);

        mThumbnailManager = getThumbnailManager();
        cardContentView = (TextView)findViewById(R.id.cardtitle);
        cardHeadView = (LinearLayout)findViewById(R.id.card_head_view);
        
        // The header height is 45% of the display width, cut down to an int. For example, a 720 px
        // wide screen gives 324 px.
        ViewGroup.LayoutParams lp = findViewById(R.id.card_head_view).getLayoutParams();
        lp.height = (int) (this.getWindowManager().getDefaultDisplay().getWidth() *0.45);
        cardHeadView.setLayoutParams(lp);
        
        commentBtn = (Button)findViewById(R.id.cardcommentbtn);
        playBtn = (Button)findViewById(R.id.cardplaybtn);


        
        // With no card extra, the header stays empty and the title keeps its layout text.
        card = getIntent().getParcelableExtra(Util.CARD);
        if(card != null){	       
        	View cardposterView = getLayoutInflater().inflate(R.layout.home_top, null);
            ImageView imageView = (ImageView)cardposterView.findViewById(R.id.home_top_image);
            TextView textView = (TextView)cardposterView.findViewById(R.id.home_top_title);
           
            // The poster view carries the card itself as its tag.
            cardposterView.setTag(card);
            String imageUrl = card.getPicture();
            // An empty short title hides the text view but keeps its space, because it uses
            // INVISIBLE rather than GONE.
            if(TextUtils.isEmpty(card.getShorttitle())) textView.setVisibility(View.INVISIBLE);
            textView.setText(card.getShorttitle());
            
            // The image is loaded only for a non-empty URL. imgLoader and options are inherited
            // fields.
            if(!TextUtils.isEmpty(imageUrl))
            	imgLoader.displayImage(imageUrl, imageView, options);
            cardHeadView.addView(cardposterView);
            
            cardContentView.setText(card.getTitle());
        }
        
        
    }

	@Override
	public void onClick(View v) {
		// The follower list is opened with Util.HOT set to 3.
		if(v.getId() == R.id.checkinuser){
			Intent intent = new Intent(this,ShowFollowersActivity.class);
			intent.putExtra(Util.HOT, 3);
			startActivity(intent);
		}else if(v.getId() == R.id.chechintopic){
            Intent intent = new Intent(this,ShowReplyListActivity.class);
            // Passes on the BULUOID extra this activity itself received, or -1 when it has none.
            intent.putExtra(Util.BULUOID, getIntent().getIntExtra(Util.BULUOID, -1));
            startActivity(intent);
		}
	}
	

	
}
