/*
 * Reads device identity values from Android system properties once, when the class loads, and
 * exposes them as constants; each falls back to its given default when the property is unset.
 */
package com.zaltavia.statistics.util;

import android.os.SystemProperties;

public class DeviceUtils {

    public static final String romVersion = getRomVersion("");
    public static final String brand = getProperty("ro.product.brand", "ACME");
    public static final String model = getProperty("ro.product.model", "Phone");
    public static final String extModel = getProperty("ro.gn.extmodel", "Phone");
    public static final String znVersionNumber = getProperty("ro.gn.gnznvernumber", "");
    /**
     * True when gsm.operator.numeric holds a comma, i.e. several operator codes such as "A,B"; an
     * unset property gives "" and so false.
     */
    public static final boolean isDualSim = getOperatorNumeric("").contains(",");
    public static final boolean isGemini = getProperty("ro.mediatek.gemini_support", "").equals(
            "true");
    public static final boolean isVendorDevice = getProperty("ro.product.manufacturer", "")
            .equalsIgnoreCase("ACME");
    /**
     * Brand and model are joined by the ￥ character before CommonUtil.encode; with both properties
     * unset this encodes "ACME￥Phone".
     */
    public static final String deviceInfo = CommonUtil.encode(brand + "￥" + model);
    public static final String screenSize = getProperty("ro.product.screensize", "4.0");

    /**
     * 获取系统变量
     */
    private static String getProperty(String key, String default_value) {

        return SystemProperties.get(key, default_value);

    }

    /**
     * 获取ROM版本号
     *
     * @param def_value 默认值
     */
    private static String getRomVersion(String def_value) {
        return getProperty("ro.gn.gnromvernumber", def_value);
    }

    /**
     * 获取gsm.operator.numeric
     *
     * @param default_value 默认值
     */
    public static String getOperatorNumeric(String default_value) {
        // Unlike the constants above, this is read on every call, so it follows later changes to
        // the property.
        return getProperty("gsm.operator.numeric", default_value);
    }


    /**
     * 获取gsm.operator.numeric.2
     *
     * @param default_value 默认值
     */
    public static String getSecondOperatorNumeric(String default_value) {
        return getProperty("gsm.operator.numeric.2", default_value);
    }
}
