/*
 * Draws a strip of page titles for a ViewPager and keeps it in step with the pager. setViewPager
 * makes this view the pager's page-change listener, so onPageSelected updates mCurrentPage and
 * redraws. Every callback is passed on to the listener stored by setOnPageChangeListener. Colours,
 * text size, paddings and footer heights are read from styled attributes at construction, and
 * onMeasure and onDraw use them. setCurrentItem and setMyCurrentItem use mViewPager, so
 * setViewPager must have been called first.
 */
package com.welrozo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.welrozo.R;

/**
 * Title strip over a ViewPager whose adapter is a TitleProvider: the current page's title in the
 * middle, its neighbours at the sides, and a footer line with the current title underlined. The
 * pager's page changes are passed on to the listener given to setOnPageChangeListener.
 */
public class TitlePageIndicator extends View implements PageIndicator {
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * The page drawn as selected; it is set by setViewPager, setCurrentItem and onPageSelected.
     */
    private int mCurrentPage;

    /**
     * Shared by all titles: onDraw resets its colour and fake bold for each title before measuring
     * and drawing.
     */
    private final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFooter = new Paint();
    private int mColorText;
    private int mColorSelected;
    private boolean mBoldText;
    /**
     * Pixel values from getDimension: the line under the whole strip, the underline under the
     * selected title, and the gap above that underline.
     */
    private float mFooterLineHeight;
    private float mFooterIndicatorHeight;
    private float mFooterPadding;
    private float mTopPadding;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiTitlePageIndicatorStyle);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        // Each attribute falls back to its resource default when neither the layout nor the style
        // sets it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitlePageIndicator, defStyle, 0);
        mColorText = a.getColor(R.styleable.TitlePageIndicator_textColor,
                res.getColor(R.color.default_title_indicator_text_color));
        mColorSelected = a.getColor(R.styleable.TitlePageIndicator_selectedColor,
                res.getColor(R.color.default_title_indicator_selected_color));
        mBoldText = a.getBoolean(R.styleable.TitlePageIndicator_selectedBold,
                res.getBoolean(R.bool.default_title_indicator_selected_bold));
        mPaintText.setTextSize(a.getDimension(R.styleable.TitlePageIndicator_textSize,
                res.getDimension(R.dimen.default_title_indicator_text_size)));
        mPaintFooter.setColor(a.getColor(R.styleable.TitlePageIndicator_footerColor,
                res.getColor(R.color.default_title_indicator_footer_color)));
        mFooterLineHeight = a.getDimension(R.styleable.TitlePageIndicator_footerLineHeight,
                res.getDimension(R.dimen.default_title_indicator_footer_line_height));
        mFooterIndicatorHeight = a.getDimension(R.styleable.TitlePageIndicator_footerIndicatorHeight,
                res.getDimension(R.dimen.default_title_indicator_footer_indicator_height));
        mFooterPadding = a.getDimension(R.styleable.TitlePageIndicator_footerPadding,
                res.getDimension(R.dimen.default_title_indicator_footer_padding));
        mTopPadding = a.getDimension(R.styleable.TitlePageIndicator_topPadding,
                res.getDimension(R.dimen.default_title_indicator_top_padding));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = (int) (mTopPadding + mPaintText.descent() - mPaintText.ascent() + mFooterPadding
                    + mFooterIndicatorHeight + mFooterLineHeight);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An adapter must be set on the pager before drawing, as getAdapter is dereferenced here.
        if (mViewPager == null || mViewPager.getAdapter().getCount() == 0) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // The adapter must implement TitleProvider, or this cast fails.
        TitleProvider titles = (TitleProvider) mViewPager.getAdapter();
        float width = getWidth();
        // bottom is the top of the footer line; the selected title's underline sits directly above
        // it.
        float bottom = getHeight() - mFooterLineHeight;
        float baseline = mTopPadding - mPaintText.ascent();

        // On page 0 of 3, i runs from 0 to 1; on page 2 of 3, from 1 to 2; at most three titles
        // are drawn.
        for (int i = Math.max(0, mCurrentPage - 1); i <= Math.min(count - 1, mCurrentPage + 1); i++) {
            String title = titles.getTitle(i);
            boolean selected = i == mCurrentPage;
            // The paint is reset for every title, so a neighbour never keeps the selected colour
            // or bold.
            mPaintText.setColor(selected ? mColorSelected : mColorText);
            mPaintText.setFakeBoldText(selected && mBoldText);
            float w = mPaintText.measureText(title);
            float x;
            if (i < mCurrentPage) {
                // The earlier page is aligned to the left padding and the later one to the right
                // padding.
                x = getPaddingLeft();
            } else if (i > mCurrentPage) {
                x = width - getPaddingRight() - w;
            } else {
                x = (width - w) / 2;
                // The underline spans exactly the measured width of the centred title.
                canvas.drawRect(x, bottom - mFooterIndicatorHeight, x + w, bottom, mPaintFooter);
            }
            canvas.drawText(title, x, baseline, mPaintText);
        }
        canvas.drawRect(0, bottom, width, getHeight(), mPaintFooter);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This replaces any listener already on the pager; outside listeners go through
        // setOnPageChangeListener.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setCurrentItem needs mViewPager, so it must come after setViewPager.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        // Set here as well, so the strip follows the item even when the pager reports no new
        // selection, as when the item is already current.
        mCurrentPage = item;
        invalidate();
    }

    /**
     * Opens the pager and the strip on the given page; the listener hears of it as a page
     * selection.
     */
    public void setMyCurrentItem(int item) {
        // Same as setCurrentItem.
        setCurrentItem(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only redraws: onDraw reads the count and titles from the adapter again, and the height
        // is not measured again.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Kept before forwarding, so the strip is already on the new page when the outside
        // listener runs.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
