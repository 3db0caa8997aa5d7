/*
 * Tracks where a list is scrolled and, once scrolling comes to rest, decides whether to load more
 * or to refresh. onScroll stores the first visible position and a last visible position reduced by
 * getOffset(). onScrollStateChanged first forwards every state change to the optional listener,
 * then checks the stored positions. When idle at the bottom it calls onPushMore; otherwise, when
 * idle at the top, it calls onPullRefresh. Subclasses supply the count, the offset and both
 * actions.
 */
package com.welrozo.widget;

import android.util.Log;
import android.widget.AbsListView;

//上拉刷新 ，下拉加载更多
public abstract class AbsPullPushScrollListener implements AbsListView.OnScrollListener{

	private static boolean DEBUG = true;
	private int firstItem = 0;
	private int lastItem =0;
	private String LOG_TAG = "IndexActivity";
	private OnScrollChangedListen onScrollChangedListen = null;
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(DEBUG)Log.d(LOG_TAG,"firstVisibleItem="+firstVisibleItem);
		if(DEBUG)Log.d(LOG_TAG,"visibleItemCount="+visibleItemCount);
		if(DEBUG)Log.d(LOG_TAG,"totalItemCount="+totalItemCount);
		// Example: first 10, 5 visible and offset 1 give 14; if getCount() returns 14, stopping
		// here triggers onPushMore.
		lastItem = firstVisibleItem + visibleItemCount - getOffset();
		firstItem = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(DEBUG)Log.d(LOG_TAG,"onScrollStateChanged lastitem"+lastItem);
		if(onScrollChangedListen != null){
			onScrollChangedListen.onScrollChanged(scrollState);
		}		
		// The bottom test comes first, so when a short list matches both tests only onPushMore
		// runs.
		if(lastItem == getCount() && scrollState == SCROLL_STATE_IDLE){
			if(DEBUG)Log.d(LOG_TAG,"onScrollStateChanged--------next");
			onPushMore();
		}else if(firstItem == 0 && scrollState == SCROLL_STATE_IDLE){
			if(DEBUG)Log.d(LOG_TAG,"onScrollStateChanged--------refresh");
			onPullRefresh();
		}
	}

	public abstract int getCount();

	public abstract int getOffset();

	public abstract void onPushMore();
	
	public abstract void onPullRefresh();

	public interface OnScrollChangedListen{
		public void onScrollChanged(int scrollState);
	}
	
	public OnScrollChangedListen getOnScrollChangedListen() {
		return onScrollChangedListen;
	}
	public void setOnScrollChangedListen(OnScrollChangedListen onScrollChangedListen) {
		this.onScrollChangedListen = onScrollChangedListen;
	}	
}
