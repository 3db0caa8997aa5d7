/*
 * Adds no behavior to Gallery; its one constructor takes an AttributeSet and passes both arguments
 * to Gallery unchanged.
 */
package com.welrozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The Gallery that scrolls the tribe's activity posters; it is inflated from XML and used through
 * the Gallery members alone.
 */
public class GalleryFlow extends Gallery {

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
