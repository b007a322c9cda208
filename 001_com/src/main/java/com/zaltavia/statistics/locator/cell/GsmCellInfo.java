/*
 * Holds one GSM cell's mcc, mnc, lac and cid as text and joins them into an underscore-separated
 * key. Values come either from a CellIdentityGsm through the int setters or, in
 * CellLocator.buildGsm, from the operator string and a GsmCellLocation through the String setters.
 * Each field starts empty and keeps its old value when given null or Integer.MAX_VALUE.
 */
package com.zaltavia.statistics.locator.cell;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityGsm;

/**
 * GSM 基站信息
 */
public class GsmCellInfo extends CellInfoBase {

    /**
     * Mobile Network Code
     */
    private String mnc = "";

    /**
     * Location Area Code
     */
    private String lac = "";

    /**
     * 基站
     */
    private String cid = "";

    /**
     * 构造函数
     */
    public GsmCellInfo() {
    }

    /**
     * 构造函数
     * @param cellIdentityGsm -GSM基站
     */
    @SuppressLint("NewApi")
    public GsmCellInfo(CellIdentityGsm cellIdentityGsm) {
        // The int setters skip Integer.MAX_VALUE, so any unknown identity value stays "" in the
        // key.
        this.setCid(cellIdentityGsm.getCid());
        this.setMcc(cellIdentityGsm.getMcc());
        this.setMnc(cellIdentityGsm.getMnc());
        this.setLac(cellIdentityGsm.getLac());
    }

    /**
     * 设置mnc
     * @param mnc -mnc
     */
    public void setMnc(String mnc) {
        if (null == mnc) {
            return;
        }
        this.mnc = mnc;
    }

    /**
     * 设置mnc
     * @param mnc -mnc
     */
    public void setMnc(int mnc) {
        // Integer.MAX_VALUE counts as no value; other numbers, including -1, become their decimal
        // text.
        if (mnc == Integer.MAX_VALUE) {
            return;
        }
        this.mnc = String.valueOf(mnc);
    }

    /**
     * 设置lac
     * @param lac -lac
     */
    public void setLac(String lac) {
        if (null == lac) {
            return;
        }
        this.lac = lac;
    }

    /**
     * 设置lac
     * @param lac -lac
     */
    public void setLac(int lac) {
        if (lac == Integer.MAX_VALUE) {
            return;
        }
        this.lac = String.valueOf(lac);
    }

    /**
     * 设置cid
     * @param cid -cid
     */
    public void setCid(String cid) {
        if (null == cid) {
            return;
        }
        this.cid = cid;
    }

    /**
     * 设置cid
     * @param cid -cid
     */
    public void setCid(int cid) {
        if (cid == Integer.MAX_VALUE) {
            return;
        }
        this.cid = String.valueOf(cid);
    }

    /**
     * 转化成字符串
     */
    @Override
    public String toString() {
        // Order is mcc, mnc, lac, cid. For example, "123", "45", lac 7 and cid 99 give
        // "123_45_7_99"; all empty gives "___".
        StringBuilder builder = new StringBuilder();
        builder.append(this.getMcc());
        builder.append("_");
        builder.append(this.mnc);
        builder.append("_");
        builder.append(this.lac);
        builder.append("_");
        builder.append(this.cid);
        return builder.toString();
    }
}
