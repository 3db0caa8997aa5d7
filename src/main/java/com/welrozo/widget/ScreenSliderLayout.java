/*
 * Horizontal pager that shows one child per screen width; only the current, previous and next
 * children are laid out around the scroll position. mPosition is a page number that computeIndex
 * maps to child indices, wrapping in circular mode when there are three or more children. Drags
 * scroll directly, while flings and releases call scrollToScreen to start the Scroller.
 * computeScroll drives the animation and, when it ends, commits the requested page, lays the
 * children out again and notifies the ScreenChangeCallback. A Handler advances one page every
 * TIMEINTERV ms while auto-scroll is on and not suspended by a touch or a detach.
 */
package com.welrozo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScreenSliderLayout extends ViewGroup {

    private static final String TAG = ScreenSliderLayout.class.getSimpleName();
    /**
     * Delay between automatic advances, in milliseconds.
     */
    private static final long TIMEINTERV = 5000;
    private static final int AUTOSCROLL_MSG = 11259375;
    private static boolean DEBUG = true;
    private GestureDetector mGestureDetector;
    private Scroller mScroller;
    /**
     * Page that scrollX settles on (width times mPosition). In circular mode it can be negative or
     * beyond the child count.
     */
    private int mPosition;
    /**
     * Target of the latest scroll; it differs from mPosition until computeScroll commits it.
     */
    private int mRequestedPosition;
    private boolean mCircular;

    /**
     * Set when a fling started a scroll, so that the release does not snap somewhere else.
     */
    private boolean mfling;

    /**
     * -1 means there is no neighbour on that side.
     */
    private int mPrevScreenIndex = -1;
    private int mNextScreenIndex = -1;
    private int mCurrentScreenIndex = -1;

    private boolean mAutoScroll;
    /**
     * True while a touch or a detach has paused auto-scroll; resumeAutoScrolling clears it.
     */
    private boolean mAutoScrollSuspending;

    private ScreenChangeCallback mScreenChangedCallback;
    private OnScreenSelectListener mOnScreenSelectListener;

    public ScreenSliderLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ScreenSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScreenSliderLayout(Context context) {
        super(context);
        initView(context);
    }

    public int getCurrentScreenIndex() {
        return mCurrentScreenIndex;
    }

    public void setScreenChangeCallback(
            ScreenChangeCallback callback) {
        mScreenChangedCallback = callback;
    }

    public void setOnScreenSelectListener(OnScreenSelectListener listener) {
        mOnScreenSelectListener = listener;
    }

    public void scrollToNextScreen() {
        if (mNextScreenIndex != -1) {
            // Counts by mPosition rather than child index, so circular mode keeps moving forward
            // past the last child.
            scrollToScreen(mPosition + 1);
        }
    }

    public void scrollToPrevScreen() {
        if (mPrevScreenIndex != -1) {
            scrollToScreen(mPosition - 1);
        }
    }

    public void scrollToScreen(int position) {
        // computeScrollOffset returns true while an animation runs, so requests made during a
        // scroll are dropped.
        if (!mScroller.computeScrollOffset()) {
            mRequestedPosition = position;
            // Example: width 480, position 2 and scrollX 300 give delta 660 and a duration of 1320
            // ms, because the duration is twice the pixel distance.
            final int delta = getWidth() * position - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0,
                    Math.abs(delta) * 2);
            postInvalidate();
        }
    }

    public void setCircular(boolean circular) {
        mCircular = circular;
    }

    public void setAutoScroll(boolean autoScroll) {
        // Only a real change acts, so repeated calls do not post extra messages.
        if (autoScroll != mAutoScroll) {
            mAutoScroll = autoScroll;
            if (autoScroll) {
                resumeAutoScrolling();
            } else {
                suspendAutoScrolling();
            }
        }
    }

    public boolean isAutoScroll() {
        return mAutoScroll;
    }

    public void resumeAutoScrolling() {
        if (mAutoScroll) {
            mAutoScrollSuspending = false;
            // The hasMessages check keeps at most one auto-scroll message pending.
            if (!mHandler.hasMessages(AUTOSCROLL_MSG)) {
                Message msg = new Message();
                msg.what = AUTOSCROLL_MSG;
                mHandler.sendMessageDelayed(msg, TIMEINTERV);
            }
        }
    }

    public void suspendAutoScrolling() {
        if (mAutoScroll && !mAutoScrollSuspending) {
            mAutoScrollSuspending = true;
            mHandler.removeMessages(AUTOSCROLL_MSG);
        }
    }

    // The pending auto-scroll message holds this view, so it is dropped while off the window.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeAutoScrolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        suspendAutoScrolling();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each visible child is measured with the parent's own specs, so it can fill a full page;
        // margins are not applied.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // for w,h layout params is not set, use super,
        // for w,h layout params set, override needed,
        // and we don't honor the margin params now

        int counts = getChildCount();
        for (int i = 0; i < counts; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    // no padding is handled now
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {

        if (getChildCount() < 1) {
            return;
        }

        // The indices must be current before the children are placed, because the page may have
        // changed since the last layout.
        computeIndex(mPosition);

        // getChildAt returns null for an index out of range, for example a negative mPosition in
        // linear mode, which ends in the exception below.
        final View curr = getChildAt(mCurrentScreenIndex);

        if (curr == null) {
            throw new RuntimeException();
        }

        View prev = null;
        if (mPrevScreenIndex != -1) {
            prev = getChildAt(mPrevScreenIndex);
        }

        View next = null;
        if (mNextScreenIndex != -1) {
            next = getChildAt(mNextScreenIndex);
        }

        // Children are placed relative to the current scroll. With width 480 and scrollX 960, the
        // current child spans 960 to 1440, the previous 480 to 960 and the next 1440 to 1920.
        int x = getScrollX();
        final int y = getScrollY();
        curr.layout(x, y, x + getWidth(), y + getHeight());
        if (prev != null) {
            prev.layout(x - getWidth(), y, x, y + getHeight());
        }
        if (next != null) {
            next.layout(x + getWidth(), y, x + getWidth() + getWidth(), y
                    + getHeight());
        }

    }

    @Override
    public void computeScroll() {
        // While the animation runs, the scroll follows the Scroller and each frame asks for
        // another redraw.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        } else if (mRequestedPosition != mPosition) {
            mPosition = mRequestedPosition;
            computeIndex(mPosition);
            // A new layout is needed because the neighbours were placed around the old page.
            requestLayout(); // layout children
            if (mAutoScroll) {
                resumeAutoScrolling();
            }
            if (mScreenChangedCallback != null) {
                mScreenChangedCallback.onSreenChanged(mCurrentScreenIndex);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (DEBUG)
            Log.i(TAG, event.toString());

        // The detector sees each event first, so a fling detected on ACTION_UP has already set
        // mfling when the switch reads it.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            suspendAutoScrolling();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Without a fling that started a scroll, the view snaps to the nearest page instead.
            if (!mfling || mScroller.isFinished()) {
                snapToDestination();
            }
            // Cleared so the next gesture starts without a pending fling.
            mfling = false;
            resumeAutoScrolling();
            break;
        default:
            break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    // private methods

    private void initView(final Context context) {
        mScroller = new Scroller(context);

        mGestureDetector = new GestureDetector(
                new GestureDetector.OnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (DEBUG)
                            Log.d(TAG, "singleTapup");
                        if (mOnScreenSelectListener != null) {
                            // A tap reports the child on screen and its index, not the page
                            // number.
                            mOnScreenSelectListener.onScreenSelect(
                                    getChildAt(mCurrentScreenIndex),
                                    mCurrentScreenIndex);
                        }
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
                        // A drag reaches no further than the previous and next pages, and only
                        // where they exist; in circular mode they wrap around.
                        int min = getWidth() * (mPrevScreenIndex != -1 ? mPosition - 1 : mPosition);
                        int max = getWidth() * (mNextScreenIndex != -1 ? mPosition + 1 : mPosition);
                        // Example: width 480, mPosition 1 and both neighbours present keep scrollX
                        // between 0 and 960.
                        scrollTo(Math.max(min, Math.min(max, getScrollX() + (int) distanceX)), 0);
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                            float velocityX, float velocityY) {
                        if (DEBUG)
                            Log.d(TAG, "min velocity >>>"
                                    + ViewConfiguration.get(context)
                                            .getScaledMinimumFlingVelocity()
                                    + " current velocity>>" + velocityX);
                        // Flings slower than the system minimum are ignored, and the release then
                        // snaps instead. A positive velocityX means the finger moved right, which
                        // shows the previous page.
                        if (Math.abs(velocityX) > ViewConfiguration.get(
                                context).getScaledMinimumFlingVelocity()) {
                            if (velocityX > 0) {
                                if (DEBUG)
                                    Log.d(TAG, ">>>>fling to left");
                                mfling = true;
                                scrollToPrevScreen();
                            } else if (velocityX < 0) {
                                if (DEBUG)
                                    Log.d(TAG, ">>>>fling to right");
                                mfling = true;
                                scrollToNextScreen();
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }
                });
    }

    private void computeIndex(int position) {
        final int count = getChildCount();
        if (count > 0) {
            // With one or two children, circular mode falls back to linear indices.
            if (mCircular && count > 2) {
                // Example: with 3 children and mPosition -1, the current index is 2, the previous
                // 1 and the next 0.
                mCurrentScreenIndex = computeRemainder(mPosition, count);
                mPrevScreenIndex = computeRemainder(mPosition - 1, count);
                mNextScreenIndex = computeRemainder(mPosition + 1, count);
            } else {
                mCurrentScreenIndex = mPosition;
                // At page 0 this gives -1, meaning there is no previous child.
                mPrevScreenIndex = mPosition - 1;
                if (mPosition < count - 1) {
                    mNextScreenIndex = mPosition + 1;
                } else {
                    mNextScreenIndex = -1;
                }
            }
        }
    }

    private static final int computeRemainder(int x, int N) {
        // Java's % keeps the sign of x, so adding N makes it non-negative: -1 % 3 is -1, plus 3
        // gives 2, and 2 % 3 is 2.
        return (x % N + N) % N;
    }

    private void snapToDestination() {
        // Rounds to the nearest page, also below page 0 in circular mode. For example, width 480
        // and scrollX 250 give 1, and scrollX -250 gives -1.
        scrollToScreen(Math.round((float) getScrollX() / getWidth()));
    }

    public interface ScreenChangeCallback {
        public void onSreenChanged(int index);
    }

    public interface OnScreenSelectListener {
        public void onScreenSelect(View v, int index);
    }

    /**
     * Each handled message schedules the next one, so the cycle runs until suspend removes the
     * pending message or the flags stop it here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == AUTOSCROLL_MSG && mAutoScroll
                    && !mAutoScrollSuspending) {
                // In linear mode this does nothing at the last child, but the next message is
                // still posted.
                scrollToNextScreen();
                Message msg = new Message();
                msg.what = AUTOSCROLL_MSG;
                sendMessageDelayed(msg, TIMEINTERV);
            }

        }
    };
}
