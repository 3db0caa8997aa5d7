/*
 * Linear layout that gives each child an equal share of its measured size along its orientation,
 * centred. It measures once to learn its own size, rewrites each child's width or height, and then
 * measures again so the children use the new values.
 */
package com.welrozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

//底部导航栏的按钮需要平分宽度
public class NavigationBarLayout extends LinearLayout {


	public NavigationBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		// Integer division drops the remainder: 1080 px over 4 children gives 270 each, and over 7
		// gives 154, leaving 2 px unused.
		int evenWidth = getMeasuredWidth()/count;
		int evenHeight = getMeasuredHeight()/count;
		for(int i=0;i<count;i++){
			View child =  getChildAt(i);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)child.getLayoutParams();
			if(getOrientation() == LinearLayout.HORIZONTAL){
				p.width = evenWidth;
			}else if(getOrientation() == LinearLayout.VERTICAL){
				p.height = evenHeight;
			}
			p.gravity = Gravity.CENTER;
			
		}
		// The second pass is needed because the first pass measured the children with their old
		// layout params.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
