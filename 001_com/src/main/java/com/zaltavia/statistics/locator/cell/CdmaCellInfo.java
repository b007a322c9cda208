/*
 * Holds one CDMA cell's identifiers as text and joins them into an underscore-separated key. Each
 * field starts as an empty string. The String setters skip null and the int setters skip
 * Integer.MAX_VALUE, so a missing value keeps whatever was stored before. The country code is a
 * separate constructor argument because it comes from the caller's operator string.
 */
package com.zaltavia.statistics.locator.cell;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityCdma;

/**
 * CDMA 基站信息
 */
public class CdmaCellInfo extends CellInfoBase {

    /**
     * System Id
     */
    private String systemId = "";

    /**
     * Network Id
     */
    private String networkId = "";

    /**
     * 基站ID
     */
    private String baseStationId = "";

    /**
     * 构造函数
     */
    public CdmaCellInfo() {

    }

    /**
     * 构造函数
     * @param cdmaCell -CDMA基站信息
     * @param mcc -mcc
     */
    @SuppressLint("NewApi")
    public CdmaCellInfo(CellIdentityCdma cdmaCell, String mcc) {
        // All four values go through the int setters, so an identity value of Integer.MAX_VALUE
        // leaves that part empty.
        this.setMcc(mcc);
        this.setBaseStationId(cdmaCell.getBasestationId());
        this.setNetworkId(cdmaCell.getNetworkId());
        this.setSystemId(cdmaCell.getSystemId());
    }

    /**
     * 设置systemId
     * @param systemId -systemId
     */
    public void setSystemId(String systemId) {
        if (null == systemId) {
            return;
        }
        this.systemId = systemId;
    }

    /**
     * 设置systemId
     * @param systemId -systemId
     */
    public void setSystemId(int systemId) {
        // Integer.MAX_VALUE counts as no value; any other number, including -1, is stored as its
        // decimal text.
        if (systemId == Integer.MAX_VALUE) {
            return;
        }
        this.systemId = String.valueOf(systemId);
    }

    /**
     * 设置networkId
     * @param networkId -networkId
     */
    public void setNetworkId(String networkId) {
        if (null == networkId) {
            return;
        }
        this.networkId = networkId;
    }

    /**
     * 设置networkId
     * @param networkId -networkId
     */
    public void setNetworkId(int networkId) {
        if (networkId == Integer.MAX_VALUE) {
            return;
        }
        this.networkId = String.valueOf(networkId);
    }

    /**
     * 设置baseStationId
     * @param baseStationId -baseStationId
     */
    public void setBaseStationId(String baseStationId) {
        if (null == baseStationId) {
            return;
        }
        this.baseStationId = baseStationId;
    }

    /**
     * 设置baseStationId
     * @param baseStationId -baseStationId
     */
    public void setBaseStationId(int baseStationId) {
        if (baseStationId == Integer.MAX_VALUE) {
            return;
        }
        this.baseStationId = String.valueOf(baseStationId);
    }

    /**
     * 转化成字符串
     */
    @Override
    public String toString() {
        // Order is mcc, system, network, base station. For example, mcc "123", system 10, network
        // 2 and base 300 give "123_10_2_300"; with every part empty the result is "___".
        StringBuilder builder = new StringBuilder();
        builder.append(this.getMcc());
        builder.append("_");
        builder.append(this.systemId);
        builder.append("_");
        builder.append(this.networkId);
        builder.append("_");
        builder.append(this.baseStationId);
        return builder.toString();
    }
}
