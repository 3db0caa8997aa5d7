/*
 * Recent-search suggestion provider registered under AUTHORITY in DATABASE_MODE_QUERIES mode, so
 * it stores the query text of past searches.
 */
package com.welrozo.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionProvider extends SearchRecentSuggestionsProvider{
	public final static String AUTHORITY = "com.welrozo.provider.SuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;
	
	public SuggestionProvider(){
		setupSuggestions(AUTHORITY, MODE);
	}
}
