package com.zaltavia.statistics.locator.cell;

/**
 * 基站信息抽象类
 */
public abstract class CellInfoBase {
    /**
     * Mobile Country Code
     */
    private String mcc = "";

    /**
     * 设置mcc
     * @param mcc -mcc
     */
    public void setMcc(String mcc) {
        // null is ignored, keeping the previous MCC, or "" if none was set.
        if (null == mcc) {
            return;
        }
        this.mcc = mcc;
    }

    /**
     * 设置mcc
     * @param mcc -mcc
     */
    public void setMcc(int mcc) {
        // Android reports an unavailable cell identity value as Integer.MAX_VALUE. Skipping it
        // keeps the "" default.
        if (mcc == Integer.MAX_VALUE) {
            return;
        }
        this.mcc = String.valueOf(mcc);
    }

    /**
     * 获取mcc
     * @return mcc
     */
    public String getMcc() {
        return mcc;
    }

    @Override
    public abstract String toString();
}
