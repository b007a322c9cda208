/*
 * Holds one LTE cell's mcc, mnc, cell id, pci and tac as text, filled only from a CellIdentityLte.
 * Each int setter skips Integer.MAX_VALUE, leaving that part "", and toString joins the five parts
 * with underscores.
 */
package com.zaltavia.statistics.locator.cell;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityLte;

/**
 * LTE 基站信息
 */
public class LteCellInfo extends CellInfoBase {
    /**
     * Mobile network code
     */
    private String mnc = "";

    /**
     * 基站Id
     */
    private String cellId = "";

    /**
     * Physical Cell ID
     */
    private String pci = "";

    /**
     * Tracking Area Code
     */
    private String tac = "";

    /**
     * 构造函数
     * @param cellIdentityLte -LTE基站信息
     */
    @SuppressLint("NewApi")
    public LteCellInfo(CellIdentityLte cellIdentityLte) {
        // mcc goes through CellInfoBase.setMcc(int), so it too stays "" when the identity reports
        // Integer.MAX_VALUE.
        this.setMcc(cellIdentityLte.getMcc());
        this.setMnc(cellIdentityLte.getMnc());
        this.setCellId(cellIdentityLte.getCi());
        this.setPci(cellIdentityLte.getPci());
        this.setTac(cellIdentityLte.getTac());
    }

    /**
     * 设置mnc
     * @param mnc -mnc
     */
    public void setMnc(int mnc) {
        if (mnc == Integer.MAX_VALUE) {
            return;
        }
        this.mnc = String.valueOf(mnc);
    }

    /**
     * 设置cellId
     * @param cellId -cellId
     */
    public void setCellId(int cellId) {
        if (cellId == Integer.MAX_VALUE) {
            return;
        }
        this.cellId = String.valueOf(cellId);
    }

    /**
     * 设置pci
     * @param pci -pci
     */
    public void setPci(int pci) {
        if (pci == Integer.MAX_VALUE) {
            return;
        }
        this.pci = String.valueOf(pci);
    }

    /**
     * 设置tac
     * @param tac -tac
     */
    public void setTac(int tac) {
        if (tac == Integer.MAX_VALUE) {
            return;
        }
        this.tac = String.valueOf(tac);
    }

    /**
     * 转化成字符串
     */
    @Override
    public String toString() {
        // Order is mcc, mnc, cell id, pci, tac. For example, "123", 45, 1000, 7 and 20 give
        // "123_45_1000_7_20". With every part empty the result is "____", which
        // CellLocator.onNewCell discards.
        StringBuilder builder = new StringBuilder();
        builder.append(this.getMcc());
        builder.append("_");
        builder.append(this.mnc);
        builder.append("_");
        builder.append(this.cellId);
        builder.append("_");
        builder.append(this.pci);
        builder.append("_");
        builder.append(this.tac);
        return builder.toString();
    }
}
