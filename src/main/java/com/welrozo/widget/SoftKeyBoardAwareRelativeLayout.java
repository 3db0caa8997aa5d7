/*
 * Turns size changes of this layout into keyboard shown or hidden reports for one listener.
 * onSizeChanged compares the new and old sizes after the superclass has handled the change.
 */
package com.welrozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of a screen whose window resizes for the soft keyboard. A change of height at the
 * same width is taken as the keyboard showing (shrinks) or hiding (grows).
 */
public class SoftKeyBoardAwareRelativeLayout extends RelativeLayout {

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    /**
     * One listener at a time: setListener replaces it, and null stops the reports.
     */
    private Listener listener;

    public SoftKeyBoardAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, which is no keyboard change.
        if (listener != null && oldh != 0 && w == oldw && h != oldh) {
            listener.onSoftKeyboardShown(h < oldh);
        }
    }
}
