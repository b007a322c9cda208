/*
 * Exposes the four statistics tables through ContentProvider calls, mapping each Uri to a table
 * and, for Uris ending in a numeric id, limiting the statement to that _id. The static authority,
 * table Uris and sUriMatcher are filled in from outside by CrashHandler.init, so every call here
 * depends on that having run first. Each operation resolves the table name, opens the database
 * through the shared DatabaseHelper and runs the SQL. Changes then notify observers of the Uri.
 */
package com.zaltavia.statistics.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.Utils;

/**
 * MyContentProvider是统计服务内部定义的Database接口(包装层),用以存放服务获取到的统计日志, 获取待发送的日志
 *
 */
public class MyContentProvider extends ContentProvider {

    /**
     * TAG
     */
    private static final String TAG = "MyContentProvider";

    /**
     * CONTENT TYPE
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zaltavia.statistics";

    /**
     * CONTENT_ITEM_TYPE
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.zaltavia.statistics";

    /**
     * SESSION
     */
    private static final int SESSION = 5;

    /**
     * SESSION ID
     */
    private static final int SESSION_ID = 6;

    /**
     * ACTIVITY
     */
    private static final int ACTIVITY = 7;

    /**
     * ACTIVITY ID
     */
    private static final int ACTIVITY_ID = 8;

    /**
     * APP EVENT
     */
    private static final int APP_EVENT = 9;

    /**
     * APP EVENT ID
     */
    private static final int APP_EVENT_ID = 10;

    /**
     * ERROR REPORT
     */
    private static final int ERROR_REPORT = 11;

    /**
     * ERROR REPORT ID
     */
    private static final int ERROR_REPORT_ID = 12;


    /**
     * 当前应用程序ID(用作authority)
     */
    public static String sAuthority = null;

    /**
     * Session表内容Uri
     */
    public static Uri sContentUriSession = null;

    /**
     * Activity表内容Uri
     */
    public static Uri sContentUriActivity = null;

    /**
     * AppEvent表内容Uri
     */
    public static Uri sContentUriAppEvent = null;

    /**
     * ErrorReport表内容Uri
     */
    public static Uri sContentUriErrorReport = null;

    /**
     * DatabaseHelper对象
     */
    private DatabaseHelper mDbHelper;

    /**
     * SQLiteDatabase
     */
    private SQLiteDatabase mDb;

    /**
     * sUriMatcher过滤器
     */
    private static UriMatcher sUriMatcher;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Resolving the table first means an unmatched Uri throws IllegalArgumentException here,
        // before any database is opened. The default branch below repeats that check.
        String tableStr = getTableNameFromUri(uri);
        mDb = mDbHelper.getWritableDatabase();
        long rowId;
        int num = 0;

        // Collection Uris delete by the selection alone, so a null selection makes
        // SQLiteDatabase.delete remove every row of the table.
        switch (sUriMatcher.match(uri)) {
            case SESSION:
            case ACTIVITY:
            case APP_EVENT:
            case ERROR_REPORT:
                num = mDb.delete(tableStr, selection, selectionArgs);
                break;
            case SESSION_ID:
            case ACTIVITY_ID:
            case APP_EVENT_ID:
            case ERROR_REPORT_ID:
                // For an item Uri such as .../session/5 with selection "duration > ?", parseId
                // yields 5 and the clause becomes "_id=5 AND duration > ?". selectionArgs stay
                // bound to the selection's placeholders.
                rowId = ContentUris.parseId(uri);
                String where = "_id=" + rowId;
                if (selection != null && !selection.equals("")) {
                    where = where + " AND " + selection;
                }
                num = mDb.delete(tableStr, where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("未知Uri:" + uri);
        }
        // Observers of the Uri passed in are notified even when num is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return num;
    }

    @Override
    public String getType(Uri uri) {
        LogUtils.log(TAG, LogUtils.getThreadName());
        // Collection Uris report the directory type and single-row Uris report the item type. Both
        // constants are shared by all four tables.
        switch (sUriMatcher.match(uri)) {
            case SESSION:
            case ACTIVITY:
            case APP_EVENT:
            case ERROR_REPORT:
                return CONTENT_TYPE;
            case SESSION_ID:
            case ACTIVITY_ID:
            case APP_EVENT_ID:
            case ERROR_REPORT_ID:
                return CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableStr = getTableNameFromUri(uri);
        mDb = mDbHelper.getWritableDatabase();
        // insert does not branch on the match kind, so values go straight to the resolved table.
        // SQLiteDatabase.insert returns -1 on failure, which makes this method return null without
        // notifying anyone.
        long rowId = mDb.insert(tableStr, null, values);
        if (rowId > 0) {
            // On success, the new row's Uri (for example .../app_event/12) is what observers are
            // told about and what the caller gets back.
            Uri rowUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        LogUtils.log(TAG, LogUtils.getThreadName());
        try {
            // Only the helper is built here, and the database file is opened lazily by the first
            // query, insert, update or delete. SQLiteOpenHelper compares version 1 with the stored
            // version to choose between onCreate and onUpgrade.
            mDbHelper = new DatabaseHelper(getContext(), "statistics.db", null,
                    1);
        } catch (Exception e) {
            LogUtils.log(TAG, "Can not create DatabaseHelper:" + e);
            return false;
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        String tableStr = getTableNameFromUri(uri);
        // Reads use the readable database and send no change notification. The returned Cursor
        // belongs to the caller, who must close it.
        mDb = mDbHelper.getReadableDatabase();
        long rowId;

        Cursor cursor = null;
        switch (sUriMatcher.match(uri)) {
            case SESSION:
            case ACTIVITY:
            case APP_EVENT:
            case ERROR_REPORT:
                cursor = mDb.query(tableStr, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;

            case SESSION_ID:
            case ACTIVITY_ID:
            case APP_EVENT_ID:
            case ERROR_REPORT_ID:
                // Same id handling as delete: a non-empty selection is ANDed after _id=<id>.
                rowId = ContentUris.parseId(uri);
                String where = "_id=" + rowId;
                if (selection != null && !selection.equals("")) {
                	where = where + " AND " + selection;
                }
                cursor = mDb.query(tableStr, projection, where, selectionArgs,
                		null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("未知Uri:" + uri);
        }
        return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        String tableStr = getTableNameFromUri(uri);
        mDb = mDbHelper.getWritableDatabase();
        long rowId;
        int num = 0;
        switch (sUriMatcher.match(uri)) {
            case SESSION:
            case ACTIVITY:
            case APP_EVENT:
            case ERROR_REPORT:
                num = mDb.update(tableStr, values, selection, selectionArgs);
                break;
            case SESSION_ID:
            case ACTIVITY_ID:
            case APP_EVENT_ID:
            case ERROR_REPORT_ID:
                rowId = ContentUris.parseId(uri);
                String where = "_id=" + rowId;
                // Here the extra selection is appended when Utils.isNotNull accepts it, rather
                // than by the null-and-empty test used in delete and query.
                if (Utils.isNotNull(selection)) {
                    where += " AND " + selection;
                }
                num = mDb.update(tableStr, values, where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("未知Uri:" + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return num;
    }

    /**
     * 根据Uri获取对应的表名
     *
     * @param uri Uri
     * @return 表名
     */
    private String getTableNameFromUri(Uri uri) {

        String tableStr = null;
        // The collection code and the item code of a table map to the same name, so callers rely
        // on the match code to tell the id and no-id cases apart.
        switch (sUriMatcher.match(uri)) {
            case SESSION:
            case SESSION_ID:
                tableStr = "session";
                break;
            case ACTIVITY:
            case ACTIVITY_ID:
                tableStr = "activity";
                break;
            case APP_EVENT:
            case APP_EVENT_ID:
                tableStr = "app_event";
                break;
            case ERROR_REPORT:
            case ERROR_REPORT_ID:
                tableStr = "error_report";
                break;
            default:
                throw new IllegalArgumentException("未知Uri:" + uri);
        }
        return tableStr;
    }

    /**
     * 初始化sUriMatcher对象
     */
    public static void initUriMatcher() {
        // uri matcher
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // addURI reads sAuthority at this point, so sAuthority must be set before this runs. '#'
        // matches only a numeric path segment, so .../session/abc matches nothing.
        sUriMatcher.addURI(sAuthority, "session", SESSION);
        sUriMatcher.addURI(sAuthority, "session/#", SESSION_ID);
        sUriMatcher.addURI(sAuthority, "activity", ACTIVITY);
        sUriMatcher.addURI(sAuthority, "activity/#", ACTIVITY_ID);
        sUriMatcher.addURI(sAuthority, "app_event", APP_EVENT);
        sUriMatcher.addURI(sAuthority, "app_event/#", APP_EVENT_ID);
        sUriMatcher.addURI(sAuthority, "error_report", ERROR_REPORT);
        sUriMatcher.addURI(sAuthority, "error_report/#", ERROR_REPORT_ID);
    }

    /**
     * 获取DatabaseHelper对象
     *
     * @return DatabaseHelper对象
     */
    public DatabaseHelper getOpenHelperForTest() {
        // Hands out the provider's own helper, which gives direct access to statistics.db without
        // going through the Uri matching.
        return mDbHelper;
    }
}
