/*
 * Persists statistics settings and upload bookkeeping in the app's default SharedPreferences,
 * using one Editor created in the constructor and reused by every write. Server rules from a
 * RulesObject are stored under cfg_* keys, and the matching getters fall back to
 * Constants.DefaultConfigParameters when a key is absent. Upload tracking runs as a cycle:
 * saveMaxIdAndDataSize records what was fetched, setDataInfoIfSuccess adds its size to today's
 * total, resetAllDataInfoIfNextDay clears the daily counters once the stored date is no longer
 * today, and resetDataInfoGotten clears the per-table max ids. Session and activity values are
 * plain get/set pairs that commit on each set.
 */
package com.zaltavia.statistics.rule;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltavia.statistics.Constants;
import com.zaltavia.statistics.util.Utils;

public class Ruler {

    public static final String TAG = "Ruler";
    private SharedPreferences mPreferences;
    /**
     * The editor is kept for the object's lifetime, so anything staged but not yet committed stays
     * pending across methods. Every writing method here ends with commit, except updateRules when
     * it is given null.
     */
    private SharedPreferences.Editor mEditor;

    public Ruler(Context context){
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.mEditor = mPreferences.edit();
    }

    /**
     * 保存规则信息
     */
    public int updateRules(RulesObject rules) {
        // Returns 1 after writing all eight rule values in a single commit, or 0 with nothing
        // written when rules is null.
        int statusCode = 0;
        if (rules != null) {
            // Both min upload sizes go to the cfg_min_flow_upload_once_* keys, the same keys the
            // min-flow getters and setters at the end of the class use, while the max sizes go to
            // cfg_*_max_upload_size.
            mEditor.putInt("cfg_ver_num", rules.getVersionNum());
            mEditor.putInt("cfg_min_flow_upload_once_wifi", rules.getMinWifiUploadSize());
            mEditor.putInt("cfg_wifi_max_upload_size", rules.getMaxWifiUploadSize());
            mEditor.putInt("cfg_min_flow_upload_once_mobile", rules.getMinGprsUploadSize());
            mEditor.putInt("cfg_gprs_max_upload_size", rules.getMaxGprsUploadSize());
            mEditor.putInt("cfg_mb_max_store", rules.getMbMaxStore());
            mEditor.putInt("cfg_table_storage_number", rules.getMaxTableNumber());
            mEditor.putInt("cfg_appevent_count_when_check_upload", rules.getAppEventCountWhenCheckUpload());
            mEditor.commit();
            statusCode = 1;
        }
        return statusCode;
    }

    /**
     * 重置当前待上传数据的信息
     */
    public void resetDataInfoGotten(){
        // Passing null to putString removes the key, so the getSavedMax*Id getters return their
        // empty-string default afterwards. data_bytes_gotten is set to 0 rather than removed.
        mEditor.putString("max_id_gotten_session", null);
        mEditor.putString("max_id_gotten_activity", null);
        mEditor.putString("max_id_gotten_app_event", null);
        mEditor.putString("max_id_gotten_session_exception", null);
        mEditor.putInt("data_bytes_gotten", 0);
        mEditor.commit();
    }

    /**
     * 获取已保存的最大id
     * */
    public String getMaxRowIdGotten(){
        // Reads the single id written by saveMaxIdAndDataSize, a separate key from the four
        // per-table ids that resetDataInfoGotten clears, and returns null when it is unset.
        return mPreferences.getString("max_id_gotten", null);
    }

    /**
     * 获取上次同步规则执行的时间
     */
    public long getPreviousSyncCfgTime(){
        // Returns 0 when the key has never been written.
        return mPreferences.getLong("time_previous_sync_cfg", 0);
    }

    /**
     * 保存已上传数据状态的信息
     */
    public void setDataInfoIfSuccess() {
        // The flag is only written when it is currently false, but the commit below runs either
        // way.
        if (!mPreferences.getBoolean("has_uploaded_today", false)) {
            mEditor.putBoolean("has_uploaded_today", true);
        }
        // Adds the size recorded for the last fetch to today's total: for example, 1000 already
        // uploaded plus 500 gotten gives 1500. data_bytes_gotten is not cleared here, so a second
        // call before it is reset or overwritten adds the same 500 again.
        int uploadedBytes = mPreferences.getInt("uploaded_bytes_today", 0);
        int dataSize = mPreferences.getInt("data_bytes_gotten", 0);
        // A zero or negative recorded size leaves the total unchanged.
        if (dataSize > 0) {
            mEditor.putInt("uploaded_bytes_today", uploadedBytes + dataSize);
        }
        mEditor.commit();
    }

    /**
     * 每日重置所有的数据状态信息
     */
    public void resetAllDataInfoIfNextDay() {
        // Utils.isDateToday decides whether the stored millisecond timestamp (0 when unset) falls
        // on the current day. When it does not, the date moves to now and both daily counters are
        // cleared in one commit.
        long dateToday = mPreferences.getLong("date_today", 0);
        if (!Utils.isDateToday(dateToday)) {
            mEditor.putLong("date_today", System.currentTimeMillis());
            mEditor.putBoolean("has_uploaded_today", false);
            mEditor.putInt("uploaded_bytes_today", 0);
            mEditor.commit();
        }
    }

    /**
     * 获取当天已上传的字节数
     */
    public int getUploadedSizeToday() {
        return mPreferences.getInt("uploaded_bytes_today", 0);
    }

    public boolean isHasUploadedToday(){
        return mPreferences.getBoolean("has_uploaded_today", false);
    }

    public long getTimePreviousUpload(){
        return mPreferences.getLong("time_previous_upload", 0);
    }

    /**
     * 保存获取数据的信息，包括最大id，以及数据的总长度
     */
    public void saveMaxIdAndDataSize(String idGotten, int dataBytes){
        this.mEditor.putString("max_id_gotten", idGotten);
        this.mEditor.putInt("data_bytes_gotten", dataBytes);
        // Stored in seconds, unlike date_today, which is stored in milliseconds, so anything
        // compared with getTimePreviousUpload must also be in seconds.
        this.mEditor.putLong("time_previous_upload", System.currentTimeMillis() / 1000L);
        this.mEditor.commit();
    }

    /**
     * Updates only the byte count and leaves max_id_gotten and time_previous_upload as they were.
     */
    public void setDataBytesGotten(int datasize){
        this.mEditor.putInt("data_bytes_gotten", datasize);
        this.mEditor.commit();
    }

    /**
     * The Constants default applies only while no value has been stored under this key by
     * updateRules; the same holds for the other cfg getters.
     */
    public int getWifiMaxUploadSize(){
        return this.mPreferences.getInt("cfg_wifi_max_upload_size", Constants.DefaultConfigParameters.WIFI_MAX_UPLOAD_FLOW);
    }


    public int getGprsMaxUploadSize(){
        return this.mPreferences.getInt("cfg_gprs_max_upload_size", Constants.DefaultConfigParameters.GPRS_MAX_UPLOAD_FLOW);
    }

    public int getMbMaxStore(){
        return this.mPreferences.getInt("cfg_mb_max_store", Constants.DefaultConfigParameters.LOCAL_MAX_STORAGY_SIZE);
    }

    public int getDatabaseTableMaxNumber(){
        return this.mPreferences.getInt("cfg_table_storage_number", Constants.DefaultConfigParameters.LOCAL_MAX_DATABASES_TABLE_NUMBER);
    }

    public int getAppeventCountWhenCheckUpload(){
        return this.mPreferences.getInt("cfg_appevent_count_when_check_upload", Constants.DefaultConfigParameters.DEFAULT_APP_EVENT_COUNT_WHEN_CHECK_UPLOAD);
    }

    public String getSessionID() {
        // Returns an empty string, not null, when nothing is stored. The other string getters
        // below behave the same way, unlike getMaxRowIdGotten, which defaults to null.
        return this.mPreferences.getString("GNKey_session_id", "");
    }

    public void setSessionID(String sessionID) {
        this.mEditor.putString("GNKey_session_id", sessionID);
        this.mEditor.commit();
    }

    /**
     * The time getters return 0 for an unset key, and the setters store the value exactly as
     * passed, with no unit conversion.
     */
    public long getLastSessionStartTime() {
        return this.mPreferences.getLong("GNKey_time_last_session_start", 0);
    }

    public void setLastSessionStartTime(long startTime) {
        this.mEditor.putLong("GNKey_time_last_session_start", startTime);
        this.mEditor.commit();
    }

    public long getSessionStartTime() {
        return this.mPreferences.getLong("GNKey_time_start", 0);
    }

    public void setSessionStartTime(long startTime) {
        this.mEditor.putLong("GNKey_time_start", startTime);
        this.mEditor.commit();
    }

    public long getActivityQuitTime() {
        return this.mPreferences.getLong("GNKey_time_activity_quit", 0);
    }

    public void setActivityQuitTime(long quitTime) {
        this.mEditor.putLong("GNKey_time_activity_quit", quitTime);
        this.mEditor.commit();
    }

    public long getInitTime() {
        return this.mPreferences.getLong("GNKey_time_init", 0);
    }

    public void setInitTime(long initTime) {
        this.mEditor.putLong("GNKey_time_init", initTime);
        this.mEditor.commit();
    }

    public long getSendTime() {
        return this.mPreferences.getLong("GNKey_time_send", 0);
    }

    public void setSendTime(long sendTime) {
        this.mEditor.putLong("GNKey_time_send", sendTime);
        this.mEditor.commit();
    }

    public long getActivityStartTime() {
        return this.mPreferences.getLong("GNKey_time_activity_start", 0);
    }

    public void setActivityStartTime(long startTime) {
        this.mEditor.putLong("GNKey_time_activity_start", startTime);
        this.mEditor.commit();
    }

    public String getLastActivityName() {
        return this.mPreferences.getString("GNKey_last_activity_name", "");
    }

    public void setLastActivityName(String name) {
        this.mEditor.putString("GNKey_last_activity_name", name);
        this.mEditor.commit();
    }

    public String getPublicInfoMD5Code() {
        return this.mPreferences.getString("GNKey_public_info_md5_code", "");
    }

    public void setPublicInfoMD5Code(String code) {
        this.mEditor.putString("GNKey_public_info_md5_code", code);
        this.mEditor.commit();
    }

    public String getSavedMaxSessionId() {
        return this.mPreferences.getString("max_id_gotten_session", "");
    }
    /**
     * Each setSavedMax*Id commits on its own, so saving ids for several tables takes one commit
     * per table.
     */
    public void setSavedMaxSessionId(String sessionID) {
        this.mEditor.putString("max_id_gotten_session", sessionID);
        this.mEditor.commit();
    }

    public String getSavedMaxActivityId() {
        return this.mPreferences.getString("max_id_gotten_activity", "");
    }

    public void setSavedMaxActivityId(String activityID) {
        this.mEditor.putString("max_id_gotten_activity", activityID);
        this.mEditor.commit();
    }

    public String getSavedMaxAppEventId() {
        return this.mPreferences.getString("max_id_gotten_app_event", "");
    }

    public void setSavedMaxAppEventId(String eventID) {
        this.mEditor.putString("max_id_gotten_app_event", eventID);
        this.mEditor.commit();
    }

    public String getSavedMaxExceptionId() {
        return this.mPreferences.getString("max_id_gotten_session_exception", "");
    }

    public void setSavedMaxExceptionId(String exceptionID) {
        this.mEditor.putString("max_id_gotten_session_exception", exceptionID);
        this.mEditor.commit();
    }

    /**
     * updateRules also writes this key from the GPRS min upload size, and the setter below
     * overwrites that value until the next updateRules.
     */
    public int getMinFlowUploadOnceMobile() {
        return this.mPreferences.getInt("cfg_min_flow_upload_once_mobile", Constants.DefaultConfigParameters.GPRS_MIN_UPLOAD_FLOW);
    }

    public void setMinFlowUploadOnceMobile(int minFlowUploadOnceMobile) {
        this.mEditor.putInt("cfg_min_flow_upload_once_mobile", minFlowUploadOnceMobile);
        this.mEditor.commit();
    }

    public int getMinFlowUploadOnceWifi() {
        return this.mPreferences.getInt("cfg_min_flow_upload_once_wifi", Constants.DefaultConfigParameters.WIFI_MIN_UPLOAD_FLOW);
    }

    public void setMinFlowUploadOnceWifi(int minFlowUploadOnceWifi) {
        this.mEditor.putInt("cfg_min_flow_upload_once_wifi", minFlowUploadOnceWifi);
        this.mEditor.commit();
    }
}
