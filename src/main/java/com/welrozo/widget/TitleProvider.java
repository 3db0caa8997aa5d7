package com.welrozo.widget;

/**
 * Maps a page position to the title text shown for it.
 */
public interface TitleProvider {

    /**
     * Returns the title to display at the given position.
     * 
     * @param position
     * @return The title
     */
    public String getTitle(int position);
}
