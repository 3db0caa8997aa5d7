/*
 * Serves one SQLite table of TV channels in tvbuluo.db to other components through content URIs.
 * onCreate opens the database through the nested helper, which creates the table and rebuilds it
 * when the version changes. delete, update and query route each URI through uriMatcher to either
 * the whole table or a single row by _id. Writes notify observers of the URI, and query registers
 * its cursor on that URI, so open cursors learn of changes.
 */
package com.welrozo.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class DataProvider extends ContentProvider{
	private static final String TAG = "DataProvider";
	private static boolean DEBUG = true;
	public static final int CHANNELS = 1;
	/**
	 * Cursor column indexes for a full-table projection, following the column order in
	 * DATABASE_CREATE with _id at index 0.
	 */
	public static final int CHANNELID_COLUMN = 1;
	public static final int CHANNEL_NAME_COLUMN = 2;
	public static final int CHANNEL_LOGO_COLUMN = 3;
	public static final int CHANNEL_TYPE_COLUMN = 4;
	private static final String DATABASE_NAME = "tvbuluo.db";
	private static final int DATABASE_VERSION = 2;
	private static final String CHANNEL_TABLE = "channel";
	private static final String CITY_TABLE = "city";
	public static final String KEY_CHANNEL_ID = "_id";
	public static final String KEY_CHANNELID = "channelid";
	public static final String KEY_CHANNEL_NAME = "channelname";
	public static final String KEY_CHANNEL_LOGO = "channellogo";
	public static final String KEY_CHANNEL_TYPE = "channeltype";
	private static final int CHANNEL_ID = 2;
	private static final int CHANNELID = 3;
	private static final int CHANNEL_NAME = 4;

	
	public static Uri CHANNEL_URI 	= Uri.parse("content://com.welrozo.provider.DataProvider/channel");
	
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.welrozo.provider.DataProvider", "channel", CHANNELS);
		uriMatcher.addURI("com.welrozo.provider.DataProvider", "channel/#", CHANNEL_ID);
	}
	
	private SQLiteDatabase tvbuluodb;
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case CHANNELS:
			count = tvbuluodb.delete(CHANNEL_TABLE, selection, selectionArgs);
			break;
		case CHANNEL_ID:
			// Segment 0 is "channel" and segment 1 is the row id; with id 7 and selection
			// "channeltype=?" the where clause becomes "_id=7 AND (channeltype=?)".
			String seqment = uri.getPathSegments().get(1);
			count = tvbuluodb.delete(CHANNEL_TABLE,
					KEY_CHANNEL_ID + "=" + seqment
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			break;
			
			default:
				throw new IllegalArgumentException("Unsupport URI:"+uri);
		}
		
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case CHANNELS:
				return "vdn.android.cursor.dir/vnd.buluo.channel";
			case CHANNEL_ID:
				return "vdn.android.cursor.item/vnd.buluo.channel";
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);

		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (DEBUG) {
			Log.d(TAG, "insert"+values.getAsString(KEY_CHANNEL_NAME));
		}
		// The uri is not matched here, so every insert goes to the channel table;
		// SQLiteDatabase.insert returns -1 on failure, which yields null instead of a row URI.
		long rowID = tvbuluodb.insert(CHANNEL_TABLE, CHANNEL_TABLE, values);
		
		if (rowID > 0){
			// The new row's URI is CHANNEL_URI plus the id, for example .../channel/12, which
			// matches CHANNEL_ID.
			Uri _uri = ContentUris.withAppendedId(CHANNEL_URI, rowID);
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		if (DEBUG) {
			Log.d(TAG, "onCreate");
		}
		Context context = getContext();
		channelDataBaseHelper channelDataBaseHelper = new channelDataBaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening the writable database here runs the helper's onCreate or onUpgrade on first
		// start, before any request is served.
		tvbuluodb = channelDataBaseHelper.getWritableDatabase();
		
		return ( tvbuluodb !=null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		qb.setTables(CHANNEL_TABLE);
		
		// Unmatched URIs, including the plain channel URI, fall to default and query the whole
		// table; unlike delete and update, query throws for no URI.
		switch (uriMatcher.match(uri)) {
		case CHANNEL_ID:
			qb.appendWhere(KEY_CHANNEL_ID + "=" + uri.getPathSegments().get(1));
			break;
		case CHANNELID:
			qb.appendWhere(KEY_CHANNELID + "=" + uri.getPathSegments().get(1));
			break;
		case CHANNEL_NAME:
			qb.appendWhere(KEY_CHANNEL_NAME + "=" + uri.getPathSegments().get(1));
			break;
		default:
			break;
		}
		
		String orderBy;
		// Without a caller sort order, rows come back by _id ascending.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = KEY_CHANNEL_ID;
		} else {
			orderBy = sortOrder;
		}
		
		Cursor c = qb.query(tvbuluodb, projection, selection, selectionArgs, null, null, orderBy);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		
		switch (uriMatcher.match(uri)) {
		case CHANNELS:
			count = tvbuluodb.update(CHANNEL_TABLE, values , selection, selectionArgs);
			break;
		case CHANNEL_ID:
			String segment = uri.getPathSegments().get(1);
			// Uses the same id-plus-selection where clause as delete, so only rows matching both
			// are updated.
			count = tvbuluodb.update(CHANNEL_TABLE, values,
					KEY_CHANNEL_ID + "=" + segment
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	
	private static class channelDataBaseHelper extends SQLiteOpenHelper{
		/**
		 * The column order here fixes the *_COLUMN index constants.
		 */
		private static final String DATABASE_CREATE = "create table " + 
								CHANNEL_TABLE + "(" + KEY_CHANNEL_ID
								+ " integer primary key autoincrement, "
								+ KEY_CHANNELID + " INTEGER, "
								+ KEY_CHANNEL_NAME + " TEXT, "
								+ KEY_CHANNEL_LOGO + " TEXT, "
								+ KEY_CHANNEL_TYPE + " INTEGER" + ");";
		public channelDataBaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (DEBUG) {
				Log.d(TAG, "channelDataBaseHelper onCreate");
			}
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (DEBUG) {
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destory all old data");
			}
			// Any version change drops the table with all its rows, then recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS " + CHANNEL_TABLE);
			onCreate(db);
		}
		
		
	}
	
	
	
}
