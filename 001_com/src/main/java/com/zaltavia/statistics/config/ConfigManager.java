/*
 * Keeps the SDK's tuning values (upload limits, table size, event thresholds, activity flag) in
 * one process-wide object backed by a SharedPreferences file. The constructor reads every stored
 * value into a CfgData held in config, using built-in defaults for missing keys, so getConfig
 * never returns null. fetchConfig runs a ConfigSyncJob with the current version and the shared
 * ConfigLoadCallback. If that job hands a CfgData to the callback, the callback swaps config,
 * notifies observer and calls saveConfig, so the next process start loads the same values. The
 * keys written by saveConfig must match the ones the private getters read.
 */
package com.zaltavia.statistics.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltavia.statistics.callback.ConfigCallback;
import com.zaltavia.statistics.task.ConfigSyncJob;

/**
 * <p/>配置管理器，提供更新配置，读取配置，缓存配置等功能
 */
public class ConfigManager {

    /**
     * Volatile so that a thread seeing a non-null value in getInstance's unlocked check also sees
     * the fully built manager.
     */
    private static volatile ConfigManager instance;

    private SharedPreferences prefs;
    /**
     * One Editor is created up front and reused by every saveConfig call.
     */
    private SharedPreferences.Editor editor;

    /**
     * Initialized before the constructor body runs; it holds this manager, so fetched configs land
     * back in config and observer.
     */
    private ConfigCallback loadCallback = new ConfigLoadCallback(this);
    /**
     * Package-private; ConfigLoadCallback notifies it only when it is non-null.
     */
    ConfigObserver observer;
    /**
     * Replaced as a whole object by ConfigLoadCallback rather than mutated; volatile so that
     * getConfig callers on other threads see the replacement.
     */
    volatile CfgData config;

    private ConfigManager(Context context){
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("zaltavia_config", 0);  //sp文件名称
        editor  = prefs.edit();

        // Must run after prefs is assigned, since every getter reads from it.
        loadConfig();   //读取本地保存的配置
    }

    /**
     * Rechecks under the class lock, so two threads that both passed the unlocked check in
     * getInstance still build only one manager.
     */
    private synchronized static void createInstance(Context context){
        if(instance == null){
            instance = new ConfigManager(context);
        }
    }

    /**
     * Only the first call's context is used; once instance exists, later contexts are ignored.
     */
    public static ConfigManager getInstance(Context context){
        if(instance == null){
            createInstance(context);
        }

        return instance;
    }


    //策略版本号，默认为1
    public int getConfigVersion(){
        return prefs.getInt("cfg_ver_num", 1);
    }

    /**
     * Passes the version held in memory, not the stored one; config is non-null here because the
     * constructor loads it. run is invoked directly on the calling thread.
     */
    public void fetchConfig(){
        ConfigSyncJob job = new ConfigSyncJob(loadCallback, config.getVersion());
        job.run();
    }

    /**
     * Writes all nine fields under the same keys the getters read; a fetched version of, say, 3 is
     * then returned by getConfigVersion on the next start instead of the default 1.
     */
    void saveConfig(CfgData config){
        editor.putInt("cfg_ver_num", config.getVersion());
        editor.putInt("cfg_min_flow_upload_once_wifi", config.getMinFlowUploadOnceWifi());
        editor.putInt("cfg_wifi_max_upload_size", config.getWifiMaxUploadSize());
        editor.putInt("cfg_min_flow_upload_once_mobile", config.getMinFlowUploadOnceMobile());
        editor.putInt("cfg_gprs_max_upload_size", config.getGprsMaxUploadSize());
        editor.putInt("cfg_table_max_number", config.getTableMaxNumber());
        editor.putInt("cfg_appevent_count_when_check_upload", config.getAppEventCountWhenCheckUpload());
        editor.putInt("cfg_enable_statistics_activity", config.getEnableStatisticsActivity());
        editor.putInt("cfg_max_database_store", config.getMaxDatabaseStore());
        // commit writes synchronously on this thread, unlike apply.
        editor.commit();
    }

    //本地读取数据，保存到内存
    private void loadConfig(){
        // Builds a fresh CfgData so config is never null; keys never saved fall back to each
        // getter's default, e.g. a first run yields version 1, table max 5000 and activity
        // statistics 0.
        config = new CfgData();
        config.setVersion(getConfigVersion());
        config.setAppEventCountWhenCheckUpload(getAppEventCountWhenCheckUpload());
        config.setEnableStatisticsActivity(getEnableStatisticsActivity());
        config.setGprsMaxUploadSize(getGprsMaxUploadSize());
        config.setMinFlowUploadOnceMobile(getMinFlowUploadOnceMobile());
        config.setWifiMaxUploadSize(getWifiMaxUploadSize());
        config.setMinFlowUploadOnceWifi(getMinFlowUploadOnceWifi());
        config.setTableMaxNumber(getTableMaxNumber());
        config.setMaxDatabaseStore(getMaxDatabaseStore());
    }

    public CfgData getConfig() {
        return config;
    }

/****************************************************************************
 * 业务方法
 *****************************************************************************/
    private int getMaxDatabaseStore() {
        // Returns 5 until a fetched config has been saved.
        return prefs.getInt("cfg_max_database_store", 5);
    }

    //服务器最大上传wifi流量，默认100000
    private int getWifiMaxUploadSize() {
        return prefs.getInt("cfg_wifi_max_upload_size", 100000);
    }
    //单次上传最小流量-wifi，默认0
    private int getMinFlowUploadOnceWifi() {
        return prefs.getInt(
                "cfg_min_flow_upload_once_wifi", 0);
    }
    //单次上传最小流量-移动网络，默认500
    private int getMinFlowUploadOnceMobile() {
        return prefs.getInt(
                "cfg_min_flow_upload_once_mobile", 500);
    }
    //服务器最大上传数据量-gprs，默认10000
    private int getGprsMaxUploadSize() {
        return prefs.getInt("cfg_gprs_max_upload_size", 10000);
    }
    //表的最大条数，默认5000
    private int getTableMaxNumber() {
        return prefs.getInt("cfg_table_max_number", 5000);
    }
    //检查上传时的自定义事件数量，默认10个
    private int getAppEventCountWhenCheckUpload() {
        return prefs.getInt("cfg_appevent_count_when_check_upload", 10);
    }
    //是否启用Activity统计，默认0
    private int getEnableStatisticsActivity() {
        return prefs.getInt("cfg_enable_statistics_activity", 0);
    }

}
