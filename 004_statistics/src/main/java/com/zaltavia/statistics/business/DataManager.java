/*
 * Stores statistics events (sessions, activities, app events and error reports) through a content
 * provider and builds the encoded upload payload from them. The constructor first resets the
 * Ruler's daily info if a new day has started, then copies its limits into fields, deletes rows up
 * to the ids the Ruler saved, and creates four per-type managers in a fixed order. prepareData
 * checks the network and adds the public header only when its MD5 differs from the saved one. It
 * then appends the event-data header and the event bytes gathered under the daily and per-upload
 * limits, gzips the whole buffer and passes it through the RC4 coder. Deletes share one static
 * lock so they run one at a time, and inserts cap each table at a configured row count.
 */
package com.zaltavia.statistics.business;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.obtatec.account.aidl.GNAccountInterface;
import com.zaltavia.statistics.Constants;
import com.zaltavia.statistics.business.events.ActivityEvent;
import com.zaltavia.statistics.business.events.AppEvent;
import com.zaltavia.statistics.business.events.ErrorReportEvent;
import com.zaltavia.statistics.business.events.SessionEvent;
import com.zaltavia.statistics.business.header.PublicHeaderParamsManager;
import com.zaltavia.statistics.business.manager.AbstractEventDataManager;
import com.zaltavia.statistics.business.manager.ActivityDataManager;
import com.zaltavia.statistics.business.manager.AppEventDataManager;
import com.zaltavia.statistics.business.manager.EventDataInfos;
import com.zaltavia.statistics.business.manager.EventDataManager;
import com.zaltavia.statistics.business.manager.ExceptionDataManager;
import com.zaltavia.statistics.business.manager.SessionDataManager;
import com.zaltavia.statistics.database.MyContentProvider;
import com.zaltavia.statistics.rule.Ruler;
import com.zaltavia.statistics.service.GnCachedThreadService;
import com.zaltavia.statistics.service.GnCommand;
import com.zaltavia.statistics.util.Base64;
import com.zaltavia.statistics.util.GioneeRC4;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.MD5Utils;
import com.zaltavia.statistics.util.UnGZIP;
import com.zaltavia.statistics.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataManager {
    public static final String TAG = "DataManager";

    // do SQLite deletes serially
    private static byte[] sWriteLock = new byte[0];

    /**
     * Used by prepareData, the delete methods and the per-type managers; the error handler and the
     * insert helpers use the Context passed to them instead.
     */
    private Context mContext = null;

    // header data params
    private PublicHeaderParamsManager mPublicHeaderParamsManager = null;

    // upload size limits
    private int mMinGprsUploadSizeOnce = 0;

    /**
     * Daily cap in bytes, converted from the Ruler's KB value; it is compared with today's
     * uploaded bytes only on mobile networks, and it is also handed to each per-type manager.
     */
    private int mMaxGprsUploadSizePerDay = 0;

    /**
     * Minimum bytes a Wi-Fi upload must reach once an upload has already happened today; the
     * mobile value above plays the same role on mobile.
     */
    private int mMinWifiUploadSizeOnce = 0;
    /**
     * Not checked directly in this class; it only reaches the per-type managers through
     * getAllEventDataInfos.
     */
    private int mMaxWifiUploadSizePerDay = 0;

    private int mMaxStore = 0;
    /**
     * Row cap per table for insertOneMessage; it stays 0 until getRulesValues runs.
     */
    private int mMaxTableNumber = 0;

    private Ruler mRuler = null;
    private GNAccountInterface mGnAccountInterface = null;

    /**
     * Copied from the Ruler and exposed through its getter; nothing else in this class reads it.
     */
    private int mAppEventCountWhenCheckUpload = 0;
    /**
     * Filled by createAllEventDataManagers; its order (session, activity, app event, exception) is
     * the order of the event bytes in the payload.
     */
    private List<EventDataManager> mEventDatamanagers = null;

    /**
     * Empty until preparePublicInfoData runs, then the MD5 of the last built public header,
     * whether or not that header was returned.
     */
    private String mPublicInfoMD5Code = "";
    public String getPublicInfoMD5Code() {
        return mPublicInfoMD5Code;
    }

    public DataManager(Context context, Ruler aRulerModule) {
        LogUtils.log(TAG, LogUtils.getThreadName());
        mEventDatamanagers = new ArrayList<EventDataManager>(4);
        mContext = context;
        mPublicHeaderParamsManager = new PublicHeaderParamsManager(context);
        mRuler = aRulerModule;
        // if it is the next day, reset all DataInfo
        mRuler.resetAllDataInfoIfNextDay();
        // Must run before any insert: with mMaxTableNumber still 0, every insert into a non-empty
        // table would first delete that table's first row.
        getRulesValues(mRuler);
        // Removes rows whose _id is at or below the ids saved in the Ruler, then clears the
        // Ruler's gotten-data info.
        checkIfDeleted(mRuler);

        createAllEventDataManagers();
    }

    /**
     * Passes the interface on to the header manager so that later header builds can use it.
     */
    public void setGNAccountInterface(GNAccountInterface accountInterface) {
        mGnAccountInterface = accountInterface;
        mPublicHeaderParamsManager.setGNAccountInterface(mGnAccountInterface);
    }

    /**
     * Work runs as a command on GnCachedThreadService, so the caller returns at once. Reports are
     * merged by a hash of the Base64 text of version info plus error info: a new hash inserts a
     * row with repeat 1, a known hash bumps repeat. Any exception is logged and dropped, and the
     * cursor is closed in every case.
     */
    public void handlerErrorException(final Context context, final Throwable throwable) {
        /**
         *  Execute in a new thread.
         */
        GnCachedThreadService.getInstance().add(new GnCommand() {
            public void run() {
                Cursor cursor = null;
                try {
                    String errorInfo = Utils.getErrorInfo(throwable);
                    String versionInfo = Utils.getVersionInfo(context);
                    String versionAndErrorInfo = versionInfo + errorInfo;
                    String processResult = Base64.encode(versionAndErrorInfo);
                    // Same version and same error text give the same hash, so one crash seen twice
                    // leaves one row with repeat 2 rather than two rows.
                    String shortHashCode = MD5Utils.getMD5String(processResult);
                    cursor = context.getContentResolver().query(MyContentProvider.sContentUriErrorReport, null,
                            "short_hash_code='" + shortHashCode + "'", null, null);
                    // A null cursor is treated as no match, so the report is inserted as new.
                    if (cursor == null || cursor.getCount() == 0) {
                        LogUtils.log(TAG, Utils.getFunctionName() + "cursor == null or its count == 0");
                        int repeat = 1;
                        ErrorReportEvent errorReportEvent = new ErrorReportEvent(System.currentTimeMillis(), processResult,
                                repeat, shortHashCode);
                        insertOneErrorReport(context, errorReportEvent);
                    } else {
                        if (cursor.moveToFirst()) {
                            int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
                            ContentValues values = new ContentValues();
                            LogUtils.log(TAG, LogUtils.getThreadName() + "repeat:" + repeat);
                            values.put("repeat", repeat + 1);
                            // The new value comes from the first matching row, but the selection
                            // applies it to every row with this hash.
                            context.getContentResolver().update(MyContentProvider.sContentUriErrorReport,
                                    values, "short_hash_code='" + shortHashCode + "'", null);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.loge(TAG, "", e);
                } finally {
                    Utils.closeCursor(cursor);
                }
            }
        }, "handlerErrorException");
    }


    /**
     * Counts the table by querying all of its rows. At or above the cap it deletes the first row
     * returned and then inserts, so with a cap of 100 and 100 rows the table still holds 100
     * afterwards. Only one row is removed per call. Exceptions from the resolver propagate to the
     * caller.
     */
    public void insertOneMessage(Context context, Uri baseUri, ContentValues values) {
        LogUtils.log(TAG, LogUtils.getThreadName() + "baseUri:" + baseUri + ",values:" + values);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(baseUri, null, null, null, null);
            if (cursor != null && cursor.getCount() >= mMaxTableNumber) {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    // The row URI is the base URI with "/" and the row's _id string appended.
                    Uri uriDeleted = Uri.withAppendedPath(baseUri, "/" + id);
                    context.getContentResolver().delete(uriDeleted, null, null);
                }
            }
            context.getContentResolver().insert(baseUri, values);
        } finally {
            Utils.closeCursor(cursor);
        }
    }

    /**
     * Like the other three insertOne* wrappers, this returns 0 whatever happened; problems surface
     * only as exceptions thrown by insertOneMessage.
     */
    public int insertOneSession(Context context, SessionEvent aSessionEvent) {
        insertOneMessage(context, MyContentProvider.sContentUriSession, aSessionEvent.toContentValues());
        return 0;
    }


    public int insertOneActivity(Context context, ActivityEvent aActivityEvent) {
        insertOneMessage(context, MyContentProvider.sContentUriActivity, aActivityEvent.toContentValues());
        return 0;
    }

    public int insertOneAppEvent(Context context, AppEvent aAppEvent) {
        insertOneMessage(context, MyContentProvider.sContentUriAppEvent, aAppEvent.toContentValues());
        return 0;
    }

    public int insertOneErrorReport(Context context, ErrorReportEvent aErrorReportEvent) {
        insertOneMessage(context, MyContentProvider.sContentUriErrorReport, aErrorReportEvent.toContentValues());
        return 0;
    }

    /**
     * Counts rows by querying the whole app-event table; a null cursor or any exception yields 0.
     */
    public int getAppEventCount(Context context) {
        Cursor appEventCursor = null;
        try {
            appEventCursor = context.getContentResolver().query(MyContentProvider.sContentUriAppEvent, null, null, null, null);
            if (Utils.isNull(appEventCursor)) {
                return 0;
            } else {
                return appEventCursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            Utils.closeCursor(appEventCursor);
        }
    }

    /**
     * Only the first session row whose session_id matches is updated, addressed by its _id; no
     * match just logs and changes nothing.
     */
    public void updateDuration(Context context, String sessionId, ContentValues values) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MyContentProvider.sContentUriSession, null,
                    "session_id='" + sessionId + "'", null, null);
            if (cursor == null || cursor.getCount() == 0) {
                LogUtils.log(TAG, Utils.getFunctionName() + "cursor == null or its count == 0");
            } else {
                if (cursor.moveToFirst()) {
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                    Uri update = ContentUris.withAppendedId(MyContentProvider.sContentUriSession, rowId);
                    context.getContentResolver().update(update, values, null, null);
                }
            }
        } finally {
            Utils.closeCursor(cursor);
        }
    }

    /**
     * Returns the header bytes only when their MD5 differs from the one saved in the Ruler,
     * otherwise null, so an unchanged header is left out of the payload. The new MD5 is kept in
     * mPublicInfoMD5Code; this method does not write it to the Ruler. The saved MD5 must not be
     * null, since equals is called on it.
     */
    public byte[] preparePublicInfoData() {
        byte[] publicHeaderDataArray = mPublicHeaderParamsManager.getPublicHeaderParams();
        mPublicInfoMD5Code = MD5Utils.getMD5String(publicHeaderDataArray);
        String savedPublicInfoMD5Code = mRuler.getPublicInfoMD5Code();
        LogUtils.logd(TAG, "public info MD5 = " + savedPublicInfoMD5Code);
        if (!savedPublicInfoMD5Code.equals(mPublicInfoMD5Code)) {
            LogUtils.logd(TAG, "public info changed, MD5 = " + mPublicInfoMD5Code);
            return publicHeaderDataArray;
        }
        return null;
    }

    /**
     * Returns null when the network is unavailable or there is no event data to send; otherwise it
     * returns the gzipped and RC4-coded payload.
     */
    public byte[] prepareData() {
        if (!Utils.isNetworkAvailable(mContext)) {
            LogUtils.logd(TAG, "network isn't valid!");
            return null;
        }

        int publicInfosLength = 0;
        byte[] publicInfos = preparePublicInfoData();
        if (Utils.isNotNull(publicInfos)) {
            publicInfosLength = publicInfos.length;
        }

        // Runs before getEventDataHeaderParams because getAllEventDataByteArray stores the event
        // count in the header manager, which the event header then carries.
        byte[] messeageSumArray = getAllEventDataByteArray();
        if (null == messeageSumArray || 0 == messeageSumArray.length) {
            return null;
        }

        //add event data params header
        int messegeSum = messeageSumArray.length;
        byte[] eventDataHeaderArray = mPublicHeaderParamsManager.getEventDataHeaderParams();
        int paramsLen = eventDataHeaderArray.length;
        LogUtils.log(TAG, Utils.getFunctionName() + "MessegeSum = " + messegeSum + " paramsLen = " + paramsLen);
        if (paramsLen < 0 || messegeSum < 0) {
            return null;
        }

        //compress
        byte[] array = new byte[publicInfosLength + paramsLen + messegeSum];
        if (publicInfosLength > 0) {
            LogUtils.log(TAG, Utils.getFunctionName() + "publicInfosLength = " + publicInfosLength);
            System.arraycopy(publicInfos, 0, array, 0, publicInfosLength);
        }
        System.arraycopy(eventDataHeaderArray, 0, array, publicInfosLength, paramsLen);
        System.arraycopy(messeageSumArray, 0, array, publicInfosLength + paramsLen, messegeSum);

        // The whole buffer is compressed first and then RC4-coded, so a reader must undo the RC4
        // step before gunzipping.
        byte[] compressedByteArray = UnGZIP.compressToByte(array);

        //encode
        return GioneeRC4.code(compressedByteArray);
    }

    /**
     * Reads the saved max session id from the Ruler; if it is null, nothing is deleted. Otherwise
     * every row with _id at or below it is removed under sWriteLock. Failures are logged and
     * reported as 0 rows.
     */
    public int deleteSessionByMaxRowId() {
        String maxRowId = mRuler.getSavedMaxSessionId();
        try {
            if (!Utils.isNotNull(maxRowId)) {
                return 0;
            }
            int del = 0;
            synchronized (sWriteLock) {
                del = mContext.getContentResolver().delete(MyContentProvider.sContentUriSession,
                        "_id<=" + maxRowId, null);
            }
            return del;
        } catch (Exception e) {
            LogUtils.log(TAG, Utils.getFunctionName() + "failed:" + e);
            return 0;
        }
    }

    /**
     * Same pattern as deleteSessionByMaxRowId, on the activity table with the Ruler's saved max
     * activity id.
     */
    public int deleteActivityByMaxRowId() {
        String maxRowId = mRuler.getSavedMaxActivityId();
        try {
            if (!Utils.isNotNull(maxRowId)) {
                return 0;
            }
            int del = 0;
            synchronized (sWriteLock) {
                del = mContext.getContentResolver().delete(MyContentProvider.sContentUriActivity,
                        "_id<=" + maxRowId, null);
            }
            return del;
        } catch (Exception e) {
            LogUtils.log(TAG, Utils.getFunctionName() + "failed:" + e);
            return 0;
        }
    }

    /**
     * Same pattern, on the app-event table with the saved max app-event id.
     */
    public int deleteAppEventByMaxRowId() {
        String maxRowId = mRuler.getSavedMaxAppEventId();
        try {
            if (!Utils.isNotNull(maxRowId)) {
                return 0;
            }
            int del = 0;
            synchronized (sWriteLock) {
                del = mContext.getContentResolver().delete(MyContentProvider.sContentUriAppEvent,
                        "_id<=" + maxRowId, null);
            }
            return del;
        } catch (Exception e) {
            LogUtils.log(TAG, Utils.getFunctionName() + "failed:" + e);
            return 0;
        }
    }

    /**
     * Same pattern, on the error-report table with the saved max exception id.
     */
    public int deleteExceptionByMaxRowId() {
        String aErrorReportEventMaxRowId = mRuler.getSavedMaxExceptionId();
        try {
            if (!Utils.isNotNull(aErrorReportEventMaxRowId)) {
                return 0;
            }
            int count = 0;
            synchronized (sWriteLock) {
                count = mContext.getContentResolver().delete(MyContentProvider.sContentUriErrorReport,
                        "_id<=" + aErrorReportEventMaxRowId, null);
            }
            return count;
        } catch (Exception e) {
            LogUtils.log(TAG, Utils.getFunctionName() + "failed:" + e);
            return 0;
        }
    }

    /**
     * Gates the upload in order: the mobile daily cap, then at least one event, then the
     * per-upload minimum once today already has an upload. Example: a mobile cap of 1024 KB is
     * 1048576 bytes, and if that many were uploaded today the method returns null before reading
     * any events.
     */
    public byte[] getAllEventDataByteArray() {
        int flowSum = 0;
        short countSum = 0;

        int uploadedBytesToday = mRuler.getUploadedSizeToday();
        int currentNetType = Utils.getNetworkType(mContext);

        if (isReachMaxGprsUploadSizePerDay(currentNetType, uploadedBytesToday)) {
            return null; //gprs网络下今天的上传量已达上限
        }

        EventDataInfos eventDataInfos = getAllEventDataInfos(uploadedBytesToday);
        byte[] sumArray = eventDataInfos.getmEventDataArray();
        countSum = eventDataInfos.getmEventCount();
        flowSum = sumArray.length;

        LogUtils.log(TAG, Utils.getFunctionName() + "flowSum = " + flowSum + " countSum = " + countSum);
        if (countSum <= 0) {
            return null; //不能没有数据
        }

        boolean hasUploadedToday = mRuler.isHasUploadedToday();
        // The first upload of a day skips the minimum-size check, so even a small batch is sent.
        if (hasUploadedToday && isFlowLessThanMinThreshold(flowSum, currentNetType)) {
            LogUtils.log(TAG, Utils.getFunctionName() + "uploaded once today, data is less than min threshold (wifi: "
                    + mMinWifiUploadSizeOnce + " k; Gprs : " + mMinGprsUploadSizeOnce + " k)");
            return null; //今天已经上传过一次, 当天再次上传时, 上传数据总量要大于一定的量.
        }

        //统计当天GPRS数据流量总和.
        if (currentNetType == ConnectivityManager.TYPE_MOBILE) { //MBS 流量当仅当为 GPRS 时才统计
            // Only mobile traffic is recorded in the Ruler; Wi-Fi bytes are not added to the day's
            // total here.
            mRuler.setDataBytesGotten(flowSum);
        }
        // The count stored here is what the event-data header built next in prepareData reports.
        mPublicHeaderParamsManager.setStatisticsDataSum(countSum);

        return sumArray;
    }

    /**
     * Each delete swallows its own failure, so the Ruler reset at the end still runs.
     */
    private void checkIfDeleted(Ruler ruler) {
        deleteSessionByMaxRowId();
        deleteActivityByMaxRowId();
        deleteAppEventByMaxRowId();
        deleteExceptionByMaxRowId();

        ruler.resetDataInfoGotten();
    }

    /**
     * Converts the Ruler's KB values to bytes by multiplying by Constants.DataFormat.KB (a minimum
     * of 50 becomes 50 × KB bytes) and the MB store limit by Constants.DataFormat.MB. The row cap
     * and app-event count are copied as they are.
     */
    public void getRulesValues(Ruler ruler) {
        mMinGprsUploadSizeOnce = ruler.getMinFlowUploadOnceMobile() * Constants.DataFormat.KB; //transform to byte unit, from kbytes to byte.
        mMinWifiUploadSizeOnce = ruler.getMinFlowUploadOnceWifi() * Constants.DataFormat.KB; //transform to byte unit, from kbytes to byte.

        mMaxGprsUploadSizePerDay = ruler.getGprsMaxUploadSize() * Constants.DataFormat.KB; //transform to byte unit, from kbytes to byte.
        mMaxWifiUploadSizePerDay = ruler.getWifiMaxUploadSize() * Constants.DataFormat.KB; //transform to byte unit, from kbytes to byte.
        mMaxStore = ruler.getMbMaxStore() * Constants.DataFormat.MB; //transform to byte unit, from M bytes to byte.

        mMaxTableNumber = ruler.getDatabaseTableMaxNumber();
        mAppEventCountWhenCheckUpload = ruler.getAppeventCountWhenCheckUpload();
    }

    public int getAppEventCountWhenCheckUpload() {
        return mAppEventCountWhenCheckUpload;
    }

    /**
     * Clearing first means a repeated call rebuilds the list instead of adding a second set of
     * managers.
     */
    private void createAllEventDataManagers() {
        mEventDatamanagers.clear();

        AbstractEventDataManager manager = null;

        manager = new SessionDataManager();
        mEventDatamanagers.add(manager);

        manager = new ActivityDataManager();
        mEventDatamanagers.add(manager);

        manager = new AppEventDataManager();
        mEventDatamanagers.add(manager);

        manager = new ExceptionDataManager();
        mEventDatamanagers.add(manager);
    }

    /**
     * Only mobile networks are capped; Wi-Fi and any other type always return false. The check
     * uses >=, so uploads exactly at the cap count as reached.
     */
    private boolean isReachMaxGprsUploadSizePerDay(int currentNetType, int uploadedBytesToday) {
        boolean isReach = false;
        if (currentNetType == ConnectivityManager.TYPE_MOBILE) { //流量当仅当为 GPRS 时才判断，wifi下无限制.
            LogUtils.log(TAG, Utils.getFunctionName() + "uploadedBytesToday = " + uploadedBytesToday);
            if (uploadedBytesToday >= mMaxGprsUploadSizePerDay) {
                LogUtils.log(TAG, Utils.getFunctionName() + "have reached the sum uploaded today...");
                isReach = true;
            }
        }
        return isReach;
    }

    /**
     * Example: with a Wi-Fi minimum of 10 KB, a 5 KB batch returns true and is held back. A
     * network type other than mobile or Wi-Fi always returns true, so after today's first upload
     * such networks send nothing.
     */
    private boolean isFlowLessThanMinThreshold(int flowSum, int currentNetType) {
        switch (currentNetType) {
            case ConnectivityManager.TYPE_MOBILE: {
                if (flowSum < mMinGprsUploadSizeOnce) {
                    return true;
                }
                break;
            }
            case ConnectivityManager.TYPE_WIFI: {
                if (flowSum < mMinWifiUploadSizeOnce) {
                    return true;
                }
                break;
            }
            default: {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks each manager in list order for its bytes and passes the running flowSum, so each
     * manager sees how much the earlier ones already produced. Null results and null arrays are
     * skipped. The joined bytes and the total count come back in one EventDataInfos.
     */
    private EventDataInfos getAllEventDataInfos(int uploadedBytesToday) {
        int flowSum = 0;
        short countSum = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (EventDataManager eventDataManager : mEventDatamanagers) {
            EventDataInfos eventInfos = eventDataManager.getEventDataArray(mContext, uploadedBytesToday,
                    mMaxGprsUploadSizePerDay, mMaxWifiUploadSizePerDay, mRuler, flowSum);
            if (Utils.isNull(eventInfos)) {
                continue;
            }

            byte[] eventArray = eventInfos.getmEventDataArray();
            short eventCount = eventInfos.getmEventCount();

            if (Utils.isNotNull(eventArray)) {
                try {
                    baos.write(eventArray);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                flowSum += eventArray.length;
                countSum += eventCount;
            }
        }
        EventDataInfos eventDataInfos = new EventDataInfos();
        eventDataInfos.setmEventCount(countSum);
        byte[] sumArray = baos.toByteArray();
        try {
            baos.flush();
            eventDataInfos.setmEventDataArray(sumArray);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeIOStream(baos);
        }
        return eventDataInfos;
    }

}
