/*
 * Search landing screen with a query box, a radio group picking what to search, and shortcut
 * buttons to public and "hot" lists. Submit turns the checked radio into a SearchType and forwards
 * an ACTION_SEARCH intent with the query and type name to SearchActivity, which runs the search
 * itself. Each shortcut starts its activity with the HOT extra set to 1, and the back key opens an
 * exit dialog instead of closing the screen.
 */
package com.welrozo.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.util.Util;

public class SearchHomeActivity extends BaseActivity implements OnClickListener{

	private EditText searchEdit;
	
	private RadioGroup searchWhatGroup;
	
	private Button searchSubmit;

	private View lookaroundBtn;
	
	private View topicBtn;
	
	private View peopleBtn;
	
	private View commentBtn;
	
	private View voteBtn;
	
	private View guessBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.searchview);
		
		// Registers this instance in the activity list kept in Util.
		Util.listofActivity.add(this); 
		
		initNavigateBar();
		
		// Marks the search tab of the bottom navigation bar as selected: selected icon, red label
		// and selected background.
		ImageView iv = (ImageView)findViewById(R.id.searchbottombtn);
        iv.setImageResource(R.drawable.bottom_search_selected);
        
        TextView tv = (TextView)findViewById(R.id.search_text);
        tv.setTextColor(Color.RED);
        
        LinearLayout ll = (LinearLayout)findViewById(R.id.search_state);
		ll.setBackgroundResource(R.drawable.bottom_selected_bg);

		searchEdit = (EditText) findViewById(R.id.search_edit);
		
		searchSubmit = (Button) findViewById(R.id.search_submit);
		
		searchSubmit.setOnClickListener(this);
		
		searchWhatGroup = (RadioGroup) findViewById(R.id.searchRadiogroup);
		
		lookaroundBtn = findViewById(R.id.search_lookaround);
		lookaroundBtn.setOnClickListener(this);
		
		topicBtn = findViewById(R.id.search_hottopics);
		topicBtn.setOnClickListener(this);
		
		commentBtn = findViewById(R.id.search_hotcomments);
		commentBtn.setOnClickListener(this);
		
		peopleBtn = findViewById(R.id.search_hotpeople);
		peopleBtn.setOnClickListener(this);
		
		voteBtn = findViewById(R.id.search_hotvote);
		voteBtn.setOnClickListener(this);
		
		guessBtn = findViewById(R.id.search_hotquiz);
		guessBtn.setOnClickListener(this);
	}
	

	/**
	 * Returning true for back consumes the key, so the default finish does not run and only the
	 * exit dialog appears; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			getExitDialog().show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
	
		if (v.getId() == R.id.search_submit) {
			
			// An empty query sends nothing to SearchActivity.
			if (TextUtils.isEmpty(searchEdit.getText())) {
				return;
			}
			// Program is used when no radio button is checked, since the id then matches no case.
			SearchType what = SearchType.Program;
			
			switch(searchWhatGroup.getCheckedRadioButtonId()) {
			
			case R.id.searchProgramRadio:
				what = SearchType.Program;
				break;
			case R.id.searchUserRadio:
				what = SearchType.User;
				break;
			case R.id.searchBlogRadio:
				what = SearchType.Blog;
				break;
			default:
				what = SearchType.Program;
				break;
			}
			
			// ACTION_SEARCH is what makes SearchActivity run the query in its onCreate.
			Intent intent = new Intent(Intent.ACTION_SEARCH,null,this,SearchActivity.class);
			intent.putExtra(SearchManager.QUERY, searchEdit.getText().toString());
			// The enum's name is sent as a string so SearchActivity can turn it back with
			// SearchType.valueOf.
			intent.putExtra(Util.SearchWhat, what.toString());
			startActivity(intent);
		}else if(v.getId() == R.id.search_lookaround ) {
			Intent intent = new Intent(this,ShowPublicActivity.class);			
			startActivity(intent);
		} else if (v.getId() == R.id.search_hottopics) {
			
			Intent intent = new Intent(this, ShowTopicsActivity.class);
			// HOT set to 1 is passed the same way to every shortcut screen below.
			intent.putExtra(Util.HOT, 1);
			startActivity(intent);
		} else if(v.getId() == R.id.search_hotpeople) {
			Intent intent = new Intent(this, ShowFollowersActivity.class);
			intent.putExtra(Util.HOT, 1);
			startActivity(intent);
		} else if(v.getId() == R.id.search_hotcomments) {
			Intent intent = new Intent(this,ActivitysActivity.class);
			intent.putExtra(Util.HOT, 1);
			startActivity(intent);
		} else if(v.getId() == R.id.search_hotvote) {
			Intent intent = new Intent(this, ShowVoteListActivity.class);
			intent.putExtra(Util.HOT, 1);
			startActivity(intent);
		} else if(v.getId() == R.id.search_hotquiz) {
			Intent intent = new Intent(this, ShowGuessListActivity.class);
			intent.putExtra(Util.HOT, 1);
			startActivity(intent);
		}
	}


	@Override
	protected void onDestroy() {
		// Requests a garbage collection before teardown; the VM may ignore the request.
		System.gc();
		super.onDestroy();
	}	
}
