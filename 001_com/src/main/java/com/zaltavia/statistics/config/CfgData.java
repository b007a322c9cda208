/*
 * Plain holder of the upload and storage config values, each one an int with a getter and a setter
 * that does no checking. InsertPolicy compares table row counts with tableMaxNumber and reads
 * enableStatisticsActivity as an on/off switch. AppEventCountListener schedules an upload once the
 * app_event count reaches appEventCountWhenCheckUpload. A freshly built instance holds 0 in every
 * field until the setters run.
 */
package com.zaltavia.statistics.config;

/**
 * 上传策略配置，由 ConfigParser 解析或 ConfigManager 从本地读取
 */
public class CfgData {

    private int version;
    private int minFlowUploadOnceWifi;
    private int wifiMaxUploadSize;
    private int minFlowUploadOnceMobile;
    private int gprsMaxUploadSize;
    private int maxDatabaseStore;
    /**
     * InsertPolicy returns 3 once a count is at or above this value. Left at 0, every count
     * qualifies, since any count is at least 0.
     */
    private int tableMaxNumber;
    /**
     * AppEventCountListener compares the app_event row count with this value, inclusively. At 0,
     * every insert reaches it and schedules an upload if uploading is allowed.
     */
    private int appEventCountWhenCheckUpload;
    /**
     * InsertPolicy reads 0 as disabled and any other value as enabled. The int default is 0, so an
     * unset config disables activity storage and makes ActivityTable's policy return 4.
     */
    private int enableStatisticsActivity;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getMinFlowUploadOnceWifi() {
        return minFlowUploadOnceWifi;
    }

    public void setMinFlowUploadOnceWifi(int minFlowUploadOnceWifi) {
        this.minFlowUploadOnceWifi = minFlowUploadOnceWifi;
    }

    public int getWifiMaxUploadSize() {
        return wifiMaxUploadSize;
    }

    public void setWifiMaxUploadSize(int wifiMaxUploadSize) {
        this.wifiMaxUploadSize = wifiMaxUploadSize;
    }

    public int getMinFlowUploadOnceMobile() {
        return minFlowUploadOnceMobile;
    }

    public void setMinFlowUploadOnceMobile(int minFlowUploadOnceMobile) {
        this.minFlowUploadOnceMobile = minFlowUploadOnceMobile;
    }

    public int getGprsMaxUploadSize() {
        return gprsMaxUploadSize;
    }

    public void setGprsMaxUploadSize(int gprsMaxUploadSize) {
        this.gprsMaxUploadSize = gprsMaxUploadSize;
    }

    public int getMaxDatabaseStore() {
        return maxDatabaseStore;
    }

    public void setMaxDatabaseStore(int maxDatabaseStore) {
        this.maxDatabaseStore = maxDatabaseStore;
    }

    public int getTableMaxNumber() {
        return tableMaxNumber;
    }

    public void setTableMaxNumber(int tableMaxNumber) {
        this.tableMaxNumber = tableMaxNumber;
    }

    public int getAppEventCountWhenCheckUpload() {
        return appEventCountWhenCheckUpload;
    }

    public void setAppEventCountWhenCheckUpload(int appEventCountWhenCheckUpload) {
        this.appEventCountWhenCheckUpload = appEventCountWhenCheckUpload;
    }

    public int getEnableStatisticsActivity() {
        return enableStatisticsActivity;
    }

    public void setEnableStatisticsActivity(int enableStatisticsActivity) {
        this.enableStatisticsActivity = enableStatisticsActivity;
    }

    /**
     * Lists all nine fields in declaration order.
     */
    @Override
    public String toString() {
        return "CfgData{"
                + "version=" + version
                + ", minFlowUploadOnceWifi=" + minFlowUploadOnceWifi
                + ", wifiMaxUploadSize=" + wifiMaxUploadSize
                + ", minFlowUploadOnceMobile=" + minFlowUploadOnceMobile
                + ", gprsMaxUploadSize=" + gprsMaxUploadSize
                + ", maxDatabaseStore=" + maxDatabaseStore
                + ", tableMaxNumber=" + tableMaxNumber
                + ", appEventCountWhenCheckUpload=" + appEventCountWhenCheckUpload
                + ", enableStatisticsActivity=" + enableStatisticsActivity
                + "}";
    }
}
