/*
 * Row of dot images that marks the current page out of count pages. Count and current index change
 * through setCount, add, remove and append, or through onSreenChanged when the slider settles on a
 * page. Each change rebuilds every dot from scratch.
 */
package com.welrozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrozo.R;

public class PageControlView extends LinearLayout implements ScreenSliderLayout.ScreenChangeCallback {
	private int count;
	private int currentIndex;	

	//外部调用该方法更新小白点的个数
	public synchronized void setCount(int count) {
		this.count = count;
		// Shrinking clamps the selection to the last dot; a count of 0 gives -1, so no dot is
		// selected.
		if (currentIndex >= count) {
			currentIndex = count - 1;
		}
		generatePageControl();
	}

	public synchronized void remove(int index){
		if (count < 1){
			return;
		}
		count --;
		// Removing at or before the current dot moves the selection back one, but never below 0.
		if(index <= currentIndex){
			currentIndex = (currentIndex - 1 > 0)? currentIndex - 1 :0;
		}
		
		generatePageControl();
		
	}
	
	
	public synchronized void add(int index){
		
		this.count += 1;
		// Only an insert strictly before the current dot shifts it, so the same page stays
		// selected.
		if(index < currentIndex){
			currentIndex += 1;
		}
		
		generatePageControl();
	}
	
	public synchronized void append() {
		// Adding at index count is never below currentIndex, so appending keeps the selection
		// where it is.
		add(this.count);
	}
	
	

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageControlView(Context context) {
		super(context);
	}

	

	/*
	 * 根据最后停留下来的页面位置，重新画出小白点
	 */
	@Override
	public void onSreenChanged(int currentIndex) {
		this.currentIndex = currentIndex;
		generatePageControl();		
	}

	
	
	/**
	 * Drops all child views and adds count new dots, each with a 10 px right margin; only the dot
	 * at currentIndex gets the selected image.
	 */
	public void generatePageControl(){
		//re-draw the circle
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(getContext());
			LinearLayout.LayoutParams layoutparam =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutparam.setMargins(0, 0, 10, 0);
			imageView.setLayoutParams(layoutparam);
			if (currentIndex == i) {
				imageView.setImageResource(R.drawable.dot_selected);					
			} else {
				imageView.setImageResource(R.drawable.dot_nomal);
			}
			addView(imageView);

		}
	}
	

}
