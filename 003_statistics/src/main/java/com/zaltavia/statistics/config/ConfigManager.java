/*
 * Keeps the upload-strategy settings as a process-wide singleton backed by the default
 * SharedPreferences. init must run once before getInstance, and the private constructor reads
 * every setting into a cached ConfigData, using built-in defaults for missing keys. update passes
 * the current version number to an UploadTask together with a ConfigUpdater. When that listener
 * receives new settings, it swaps the cached object and calls saveConfig, which writes the same
 * nine keys that the private getters read.
 */
package com.zaltavia.statistics.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltavia.statistics.core.callback.ConfigListener;
import com.zaltavia.statistics.task.UploadTask;

/**
 * 上传策略配置管理器
 */
public class ConfigManager {

    /**
     * Set only by init; getInstance throws a RuntimeException until then.
     */
    private static ConfigManager instance;
    /**
     * Field initializers run before the constructor body, so the updater is created holding this
     * instance and can later write config and call saveConfig.
     */
    private ConfigListener listener = new ConfigUpdater(this);
    /**
     * Package-private so that ConfigUpdater can replace it; loadConfig fills it once and
     * afterwards returns the same object.
     */
    ConfigData config;

    private SharedPreferences prefs;
    /**
     * A single editor is reused by every saveConfig call.
     */
    private SharedPreferences.Editor editor;

    private ConfigManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        loadConfig();
    }

    /**
     * Only the first call creates the instance; later calls ignore their context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("ConfigManager not init");
        }
        return instance;
    }

    /**
     * 获取配置文件版本号
     *
     * @return 版本号, 默认1
     */
    public int getConfigVersion() {

        // Read from preferences on each call rather than from the cached config, so PacketBuilder
        // sees a version written by saveConfig right away.
        return prefs.getInt("cfg_ver_num", 1);
    }

    /**
     * 以当前配置版本号执行配置任务
     */
    public void update() {
        // Uses the in-memory version, which matches the stored one after loadConfig or after the
        // updater has called saveConfig.
        UploadTask task = new UploadTask(listener, config.getVersionNumber());
        task.run();
    }

    /**
     * 持久化配置
     *
     * @param cfg 配置实体
     */
    void saveConfig(ConfigData cfg) {
        editor.putInt("cfg_ver_num", cfg.getVersionNumber());
        editor.putInt("cfg_min_flow_upload_once_wifi", cfg.getWifiMinFlow());
        editor.putInt("cfg_wifi_max_upload_size", cfg.getWifiMaxUploadSize());
        editor.putInt("cfg_min_flow_upload_once_mobile", cfg.getMobileMinFlow());
        editor.putInt("cfg_gprs_max_upload_size", cfg.getGprsMaxUploadSize());
        editor.putInt("cfg_table_max_number", cfg.getTableMaxCount());
        editor.putInt("cfg_appevent_count_when_check_upload", cfg.getAppEventCheckCount());
        editor.putInt("cfg_enable_statistics_activity", cfg.getStatisticsActivityEnabled());
        editor.putInt("cfg_max_database_store", cfg.getDatabaseStoreLimit());
        // commit writes synchronously before returning, so a following getConfigVersion reads the
        // new number.
        editor.commit();
    }

    /**
     * 加载配置实体
     *
     * @return 配置实体
     */
    public ConfigData loadConfig() {

        // Once built, the object is reused, so later preference changes reach it only when
        // ConfigUpdater replaces it.
        if (config != null) {
            return config;
        }

        config = new ConfigData();
        config.setVersionNumber(getConfigVersion());
        config.setAppEventCheckCount(getAppEventCountWhenCheckUpload());
        config.setStatisticsActivityEnabled(getEnableStatisticsActivity());
        config.setGprsMaxUploadSize(getGprsMaxUpload());
        config.setMobileMinFlow(getMinFlowMobile());
        config.setWifiMaxUploadSize(getMaxUploadSizeWifi());
        config.setWifiMinFlow(getMinFlowWifi());
        config.setTableMaxCount(getTableMaxNumber());
        config.setDatabaseStoreLimit(getMaxDatabaseStore());
        return config;
    }

    /**
     * 最大的数据库存量
     *
     * @return 默认是5
     */
    private int getMaxDatabaseStore() {
        return prefs.getInt("cfg_max_database_store", 5);
    }

    /**
     * 单次处理最大数据量（WIFI）
     *
     * @return 默认100000
     */
    private int getMaxUploadSizeWifi() {
        return prefs.getInt("cfg_wifi_max_upload_size", 100000);
    }

    /**
     * 最小流量阀值（WIFI）
     *
     * @return int 默认0
     */
    private int getMinFlowWifi() {
        return prefs.getInt("cfg_min_flow_upload_once_wifi", 0);
    }

    /**
     * 最小流量阀值（GPRS）
     *
     * @return int 默认500
     */
    private int getMinFlowMobile() {
        return prefs.getInt("cfg_min_flow_upload_once_mobile", 500);
    }

    /**
     * 单次处理最大数据量（GPRS）
     *
     * @return int 默认10000
     */
    private int getGprsMaxUpload() {
        return prefs.getInt("cfg_gprs_max_upload_size", 10000);
    }

    /**
     * 单表的数据最大容量
     *
     * @return int, 默认5000
     */
    private int getTableMaxNumber() {
        return prefs.getInt("cfg_table_max_number", 5000);
    }

    /**
     * 检查上传时使用的 appevent 条数
     *
     * @return int, 默认0
     */
    private int getAppEventCountWhenCheckUpload() {
        return prefs.getInt("cfg_appevent_count_when_check_upload", 0);
    }

    /**
     * 获取是否启用 Activity 统计
     *
     * @return int, 默认0
     */
    private int getEnableStatisticsActivity() {
        return prefs.getInt("cfg_enable_statistics_activity", 0);
    }

}
