/*
 * Gathers device, app, account, carrier and network facts into fields and packs them into two byte
 * headers. getPublicHeaderParams refreshes every field through dataInit and writes a category-1
 * header with length-prefixed model, system, ROM, channel and SDK strings.
 * getEventDataHeaderParams writes a category-2 header from whatever the fields already hold, so it
 * needs an earlier getPublicHeaderParams (or the matching getters) and setStatisticsDataSum. Both
 * headers start with the same 27-byte prefix from getPartialHeaderParams, and each size method
 * must match the write order of its builder.
 */
package com.zaltavia.statistics.business.header;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.obtatec.account.aidl.GNAccountInterface;
import com.zaltavia.statistics.Constants;
import com.zaltavia.statistics.util.ByteUtil;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.NetworkUtils;
import com.zaltavia.statistics.util.Utils;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicHeaderParamsManager {
    public static final String TAG = "PublicHeaderParamsManager";

    /**
     * These are field widths in bytes; the size sums and the builders add them in the same order,
     * so changing one shifts every offset after it.
     */
    public static final int PROTOCAL_VER_LENGTH = 1;

    public static final int APP_KEY_LENGTH = 16;

    public static final int DATA_CATEGORY_LENGTH = 1;

    public static final int PROTOCAL_CFG_VER_LENGTH = 1;

    public static final int IMEI_LENGTH = 8;

    public static final int MODEL_LENGTH_BYTE = 1;

    public static final int SYSTEN_VERSION_LENGTH = 1;

    public static final int ROM_VERSION_LENGTH = 1;

    public static final int ACCOUNT_NEMBER_LENGTH = 8;

    public static final int OPERATORS_LENGTH = 2;

    public static final int NETWORKING_MODE_LENGTH = 2;

    public static final int UPLOAD_TIME_LENGTH = 4;

    public static final int LOGIN_STATE_LENGTH = 1;

    public static final int CHANNEL_ID_LENGTH = 1;

    public static final int LOG_SUM_LENGTH = 2;

    public static final int APP_VERSION_LENGTH = 1;

    public static final int SDK_VERSION_LENGTH = 1;

    /*
     * 通用头相关数据*
     */

    // 协议格式版本号 1byte
    final byte mDataFormatProtocolVerNum = 3;

    // 应用描述信息ID 16 byte
    final byte[] mAppKey = new byte[APP_KEY_LENGTH];

    // 上传数据类别 1 byte
    byte mDataCategory;

    // 协议配置版本号 1 byte
    byte mCfgVerNum;

    // IMEI 8 byte
    final byte[] mUnEncryptIMEI = new byte[IMEI_LENGTH];

    // 机型长度 1byte
    byte mModelLength;

    // 机型 mModelLength byte
    byte[] mModel = null;

    // 系统版本长度 1byte
    byte mSystemVersionLength;

    // 系统版本 mSystemVersionLength byte
    byte[] mSystemVersion;

    // Rom版本长度 1byte
    byte mRomVersionLength;

    // Rom版本 mRomVersionLength byte
    byte[] mRomVersion;

    // 帐号编号 8 byte
    final byte[] mAccountNumber = new byte[ACCOUNT_NEMBER_LENGTH];

    // 运营商A 2byte
    final byte[] mOperatorsA = new byte[OPERATORS_LENGTH];

    // 运营商B 2byte
    final byte[] mOperatorsB = new byte[OPERATORS_LENGTH];

    // 渠道号长度 1 byte
    byte mChannelIdLength;

    // 渠道号 mChannelIdLength byte
    byte[] mChannelId;

    // SDK版本
    byte[] mSdkVersion = "1.1.0.j".getBytes();

    // SDK版本长度
    byte mSdkVersionLength = (byte)mSdkVersion.length;

    /*
     * 事件数据头相关数据*
     */
    // app版本长度 1byte
    byte mAppVersionNameLength;

    // app版本名
    byte[] mAppVersionName;

    // 联网方式 2byte
    final byte[] mNetworkingMode = new byte[NETWORKING_MODE_LENGTH];

    // 上传时间 4bytes
    final byte[] mUploadTime = new byte[UPLOAD_TIME_LENGTH];

    // 登录状态 1byte
    final byte[] mLoginState = new byte[LOGIN_STATE_LENGTH];

    // 日志总大小 2bytes
    final byte[] mLogSizeSum = new byte[LOG_SUM_LENGTH];

    /**
     * Stays null until setGNAccountInterface is called; while null, getAccountStatus returns false
     * and leaves the account and login-state bytes as they are, all zero before any call.
     */
    private GNAccountInterface mGnAccountInterface = null;

    private Context mContext = null;

    /**
     * Looked up once in the constructor and used only by getIMEINumber to read the device id.
     */
    private TelephonyManager mTelephonyManager = null;

    public void setGNAccountInterface(GNAccountInterface accountInterface) {
        mGnAccountInterface = accountInterface;
    }

    public PublicHeaderParamsManager(Context context) {
        mContext = context;
        mTelephonyManager = (TelephonyManager)mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void getCfgVerNum() {
        // Reads the config version from default shared preferences, falling back to the Constants
        // default; the byte cast keeps only the low 8 bits, so a stored 300 becomes 44.
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        int vernumber = preferences.getInt(
                "cfg_ver_num",
                Constants.DefaultConfigParameters.CFG_VERSION_NUMBER);
        mCfgVerNum = (byte)vernumber;
    }

    // 从meta data里获取
    public void getAppKey() {
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        // A missing package only logs the stack trace and leaves applicationInfo null, which then
        // takes the default-key branch.
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appkey = null;
        if (Utils.isNull(applicationInfo)
                || Utils.isNull(applicationInfo.metaData)) {
            LogUtils.logd(TAG, "metadata is null");
            appkey = "0123456789ABCDEF";
        } else {
            appkey = applicationInfo.metaData
                    .getString("YJ_APP_ID");
        }

        if (Utils.isNull(appkey)) {
            appkey = "0123456789ABCDEF";
        }

        // Forces the key to exactly 16 characters. A longer key keeps its last 16, so a
        // 20-character key drops its first 4. A shorter key is padded from the start of the
        // default, so "ABC" becomes "ABC0123456789ABC".
        if (appkey.length() > APP_KEY_LENGTH) {
            appkey = appkey.substring(appkey.length() - APP_KEY_LENGTH,
                    appkey.length());
        }
        if (appkey.length() < APP_KEY_LENGTH) {
            appkey += "0123456789ABCDEF".substring(0, APP_KEY_LENGTH
                    - appkey.length());
        }
        LogUtils.logd(TAG, "appkey = " + appkey);
        // Only the first 16 bytes of the encoded key are copied into mAppKey.
        byte[] appKeyByteArray = appkey.getBytes();
        System.arraycopy(appKeyByteArray, 0, mAppKey, 0, APP_KEY_LENGTH);
    }

    public void getIMEINumber() {
        String imei = mTelephonyManager.getDeviceId();
        // Any id that is null or not exactly 15 characters is replaced by a fixed 15-digit value.
        // Long.valueOf then needs the id to be all digits; otherwise it throws
        // NumberFormatException, which nothing here catches.
        if (imei == null || imei.length() != 15) {
            imei = "123456789012345";
        }
        LogUtils.log(TAG, Utils.getThreadName() + " IMEI = " + imei);
        if (imei != null) {
            long value = Long.valueOf(imei);
            // Only the first 8 bytes of ByteUtil.longToByte's result are copied; a 15-digit number
            // always fits in a long, so parsing cannot overflow.
            byte[] byteArray = ByteUtil.longToByte(value);
            System.arraycopy(byteArray, 0, mUnEncryptIMEI, 0, IMEI_LENGTH);
        }
    }

    public void getModel() {
        String model = Build.MODEL;
        LogUtils.log(TAG, Utils.getThreadName() + " model = " + model);
        mModel = model.getBytes();
        if (mModel != null) {
            mModelLength = (byte)mModel.length;
        } else {
            mModelLength = 0x00;
        }
    }

    public void getSystemVersion() {
        mSystemVersion = Build.VERSION.RELEASE.getBytes();
        // A version longer than 255 bytes is recorded with length byte 0, so getPublicHeaderParams
        // copies none of its text.
        mSystemVersionLength = (byte)(mSystemVersion.length > 0xFF ? 0
                : mSystemVersion.length);
        LogUtils.log(TAG, Utils.getThreadName() + " System version = "
                + Build.VERSION.RELEASE);
    }

    public void getRomVersion() {
        try {
            // SystemProperties.get(String) is reached through reflection. Any exception, including
            // a null result failing at getBytes, leaves the ROM version empty with length 0.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            String romVersion = (String)method.invoke(null,
                    "ro.gn.gnromvernumber");
            LogUtils.log(TAG, Utils.getThreadName() + "Rom version = " + romVersion);
            mRomVersion = romVersion.getBytes();
        } catch (Exception ex) {
            mRomVersion = "".getBytes();
        }
        mRomVersionLength = (byte)(mRomVersion.length > 0xFF ? 0 : mRomVersion.length);
    }

    // 从meta data里获取
    public void getChannelId() {
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String channalId = null;

        // With no application info or metadata, the channel falls back to a 32-character default.
        // When metadata exists without the YJ_CHANNEL_ID key, the channel becomes empty and its
        // length byte is 0.
        if (Utils.isNull(applicationInfo)
                || Utils.isNull(applicationInfo.metaData)) {
            LogUtils.logd(TAG, "metadata is null");
            channalId = "0123456789ABCDEF0123456789ABCDEF";
        } else {
            channalId = applicationInfo.metaData
                    .getString("YJ_CHANNEL_ID");
        }

        if (Utils.isNull(channalId)) {
            channalId = "";
        }
        LogUtils.logd(TAG, "channalId = " + channalId);
        mChannelId = channalId.getBytes();
        mChannelIdLength = (byte)mChannelId.length;
    }

    public boolean getAccountStatus() {
        if (mGnAccountInterface != null) {
            try {
                String account = mGnAccountInterface.getAccountStatus();
                LogUtils.log(TAG, Utils.getThreadName() + " getAccountStatus() = "
                        + account);
                // The status string is read as JSON and reduced to its tel_no field. A parse
                // failure is only logged and leaves account holding the raw status string, which
                // the next step then tries to parse as a number.
                if (account != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(account);
                        account = jsonObject.optString(
                                "tel_no", null);
                        LogUtils.log(TAG, Utils.getThreadName() + " account = "
                                + account);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The account must parse as a decimal long; its first 8 bytes from
                // ByteUtil.longToByte fill mAccountNumber, and the login state becomes the ASCII
                // character 1. A non-numeric value throws into the outer catch, which returns
                // false with both fields unchanged.
                if (account != null) {
                    long value = Long.valueOf(account);
                    byte[] accountArray = ByteUtil.longToByte(value);
                    System.arraycopy(accountArray, 0, mAccountNumber, 0,
                            ACCOUNT_NEMBER_LENGTH);
                    System.arraycopy("1".getBytes(), 0, mLoginState, 0,
                            LOGIN_STATE_LENGTH);
                    return true;
                } else {
                    // A missing tel_no zeroes the account number and sets the login state to the
                    // ASCII character 0.
                    Arrays.fill(mAccountNumber, (byte)0);
                    System.arraycopy("0".getBytes(), 0, mLoginState, 0,
                            LOGIN_STATE_LENGTH);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            LogUtils.log(TAG, Utils.getThreadName() + " mGnAccountInterface = null");
            return false;
        }
    }

    public void getOperators() {
        String operatorAname = null;
        String operatorBname = null;
        // The platform string picks how the SIMs are read. On mtk_multisim or qcom_multisim, slots
        // 0 and 1 give operators A and B. Otherwise only A is read from gsm.operator.alpha, and B
        // stays null, which getOperatorName turns into **.
        if ("mtk_multisim"
                .equals(Utils.getMultiSImSupportPlatform())) { // MTK平台
            operatorAname = Utils.getOperatorForMutiSimCard(0,
                    "mtk");
            operatorBname = Utils.getOperatorForMutiSimCard(1,
                    "mtk");
        } else if ("qcom_multisim"
                .equals(Utils.getMultiSImSupportPlatform())) { // QCOM平台
            operatorAname = Utils.getOperatorForMutiSimCard(0,
                    "qcom");
            operatorBname = Utils.getOperatorForMutiSimCard(1,
                    "qcom");
        } else {
            operatorAname = SystemProperties
                    .get("gsm.operator.alpha");
        }

        LogUtils.log(TAG, Utils.getThreadName() + " operatorAname = " + operatorAname
                + " operatorBname = " + operatorBname);

        String operatorA = getOperatorName(operatorAname);
        // getOperatorName always returns a two-character ASCII code, so the 2-byte copy always has
        // enough source bytes.
        byte[] operatorArrayA = operatorA.getBytes();
        if (operatorArrayA != null) {
            System.arraycopy(operatorArrayA, 0, mOperatorsA, 0, OPERATORS_LENGTH);
        }

        String operatorB = getOperatorName(operatorBname);

        LogUtils.log(TAG, Utils.getThreadName() + " OperatorA = " + operatorA
                + " OperatorB = " + operatorB);
        byte[] operatorArrayB = operatorB.getBytes();
        if (operatorArrayB != null) {
            System.arraycopy(operatorArrayB, 0, mOperatorsB, 0, OPERATORS_LENGTH);
        }
    }

    public void getNetworkingMode() {
        String curNetType = NetworkUtils.getCurrentNetworkType(mContext);
        int length = curNetType.length();
        // A 4-character type string becomes WF and a 7-character one becomes **. Any other string
        // is kept as is, and only its first 2 bytes are copied, so it must encode to at least 2
        // bytes.
        switch (length) {
        case 4:
            curNetType = "WF";
            break;
        case 7:
            curNetType = "**";
            break;
        default:
            break;
        }
        LogUtils.log(TAG, Utils.getThreadName() + " CurNetType = " + curNetType);
        if (curNetType != null) {
            byte[] netMode = curNetType.getBytes();
            System.arraycopy(netMode, 0, mNetworkingMode, 0, NETWORKING_MODE_LENGTH);
        }
    }

    public void getVersionNameAndLength() {
        mAppVersionName = Utils.getAppVersionName(mContext).getBytes();
        // The byte cast of the encoded length is the length byte that getEventDataHeaderParams
        // writes and uses as its copy count.
        mAppVersionNameLength = (byte)mAppVersionName.length;
    }

    public int getPublicInfoSizeSum() {
        // Must match the write order of getPublicHeaderParams: 44 fixed bytes plus the model,
        // system, ROM, channel and SDK arrays. A 5-byte model, a 1-byte system version, an empty
        // ROM and channel, and the 7-byte SDK string give 44+5+1+0+0+7 = 57. It throws if the
        // getters that set those arrays have not run.
        return PROTOCAL_VER_LENGTH + APP_KEY_LENGTH
                + DATA_CATEGORY_LENGTH + PROTOCAL_CFG_VER_LENGTH + IMEI_LENGTH
                + MODEL_LENGTH_BYTE + mModel.length + SYSTEN_VERSION_LENGTH
                + mSystemVersion.length + ROM_VERSION_LENGTH + mRomVersion.length
                + mAccountNumber.length + OPERATORS_LENGTH + OPERATORS_LENGTH
                + CHANNEL_ID_LENGTH + mChannelId.length + SDK_VERSION_LENGTH
                + mSdkVersion.length;
    }

    public int getEventDataHeaderSizeSum() {
        // Matches getEventDataHeaderParams: the 27-byte prefix, one length byte, the app version
        // name, 2 network bytes and 2 log-sum bytes. A 3-byte name such as 1.0 gives 27+1+3+2+2 =
        // 35.
        return PROTOCAL_VER_LENGTH + APP_KEY_LENGTH
                + DATA_CATEGORY_LENGTH + PROTOCAL_CFG_VER_LENGTH + IMEI_LENGTH
                + APP_VERSION_LENGTH + mAppVersionName.length
                + NETWORKING_MODE_LENGTH + LOG_SUM_LENGTH;
    }

    public void setStatisticsDataSum(short sum) {
        LogUtils.log(TAG, Utils.getThreadName() + "sum = " + sum);
        // The short is written as LOG_SUM_LENGTH bytes by ByteUtil.intToByte and goes into the
        // next event header; until this is called those bytes stay zero.
        byte[] sumArray = ByteUtil.intToByte(sum, LOG_SUM_LENGTH);
        System.arraycopy(sumArray, 0, mLogSizeSum, 0, LOG_SUM_LENGTH);
    }

    int getPartialHeaderParams(byte[] paramsArray) {

        // Writes the prefix shared by both headers from offset 0: version 1 byte, app key 16,
        // category 1, config version 1 and IMEI 8. It returns the next offset, 27, so the caller's
        // array must be at least that long.
        int localPos = 0;

        paramsArray[localPos] = mDataFormatProtocolVerNum;
        localPos += PROTOCAL_VER_LENGTH;

        System.arraycopy(mAppKey, 0, paramsArray, localPos, APP_KEY_LENGTH);
        localPos += APP_KEY_LENGTH;

        paramsArray[localPos] = mDataCategory;
        localPos += DATA_CATEGORY_LENGTH;

        paramsArray[localPos] = mCfgVerNum;
        localPos += PROTOCAL_CFG_VER_LENGTH;

        System.arraycopy(mUnEncryptIMEI, 0, paramsArray, localPos, IMEI_LENGTH);
        localPos += IMEI_LENGTH;

        return localPos;
    }

    public byte[] getEventDataHeaderParams() {
        // mDataCategory is shared with the public header, so this call leaves it at 2 until
        // getPublicHeaderParams sets it back. It is set before the prefix is written because
        // getPartialHeaderParams reads it.
        mDataCategory = 2; // 事件数据头
        // data format, cfg ver num, data category, appkey, IMEI
        int sum = getEventDataHeaderSizeSum();
        byte[] paramsArray = new byte[sum];
        LogUtils.log(TAG, Utils.getThreadName() + "sum = " + sum);
        int localPos = 0;

        localPos = getPartialHeaderParams(paramsArray);

        paramsArray[localPos] = mAppVersionNameLength;
        localPos += APP_VERSION_LENGTH;

        System.arraycopy(mAppVersionName, 0, paramsArray, localPos,
                mAppVersionNameLength);
        localPos += mAppVersionNameLength;

        System.arraycopy(mNetworkingMode, 0, paramsArray, localPos,
                NETWORKING_MODE_LENGTH);
        localPos += NETWORKING_MODE_LENGTH;

        System.arraycopy(mLogSizeSum, 0, paramsArray, localPos, LOG_SUM_LENGTH);
        localPos += LOG_SUM_LENGTH;

        return paramsArray;
    }

    /**
     * 得到不加密的公共头参数
     */
    public byte[] getPublicHeaderParams() {
        // Re-reads preferences, metadata, telephony, account and network state on every call, and
        // also fills the app version and network mode that getEventDataHeaderParams reuses later.
        dataInit();
        mDataCategory = 1; // 基础配置信息

        // data format, cfg ver num, data category, appkey, IMEI
        int sum = getPublicInfoSizeSum();
        byte[] params = new byte[sum];
        LogUtils.log(TAG, Utils.getThreadName() + "sum = " + sum);

        int localPos = 0;

        localPos = getPartialHeaderParams(params);

        params[localPos] = mModelLength;
        localPos += MODEL_LENGTH_BYTE;

        // Each variable field is written as its length byte followed by that many bytes, and
        // localPos advances by the same count so that later fields stay aligned.
        System.arraycopy(mModel, 0, params, localPos, mModelLength);
        localPos += mModelLength;

        params[localPos] = mSystemVersionLength;
        localPos += SYSTEN_VERSION_LENGTH;

        System.arraycopy(mSystemVersion, 0, params, localPos, mSystemVersionLength);
        localPos += mSystemVersionLength;

        params[localPos] = mRomVersionLength;
        localPos += ROM_VERSION_LENGTH;

        System.arraycopy(mRomVersion, 0, params, localPos, mRomVersionLength);
        localPos += mRomVersionLength;

        System.arraycopy(mAccountNumber, 0, params, localPos, ACCOUNT_NEMBER_LENGTH);
        localPos += ACCOUNT_NEMBER_LENGTH;

        System.arraycopy(mOperatorsA, 0, params, localPos, OPERATORS_LENGTH);
        localPos += OPERATORS_LENGTH;

        System.arraycopy(mOperatorsB, 0, params, localPos, OPERATORS_LENGTH);
        localPos += OPERATORS_LENGTH;

        params[localPos] = mChannelIdLength;
        localPos += CHANNEL_ID_LENGTH;

        System.arraycopy(mChannelId, 0, params, localPos, mChannelIdLength);
        localPos += mChannelIdLength;

        params[localPos] = mSdkVersionLength;
        localPos += SDK_VERSION_LENGTH;

        System.arraycopy(mSdkVersion, 0, params, localPos, mSdkVersionLength);
        localPos += mSdkVersionLength;

        return params;
    }

    private void dataInit() {
        // Each getter fills only its own fields, and the last two fill fields used only by the
        // event header. An exception from any getter, such as a non-numeric device id, skips the
        // remaining getters and propagates out of getPublicHeaderParams.
        getCfgVerNum();
        getAppKey();
        getIMEINumber();
        getModel();
        getSystemVersion();
        getRomVersion();
        // The result is ignored here. A logged-out account clears the account field, while a
        // failing account leaves it with whatever it held before.
        getAccountStatus();
        getOperators();
        getChannelId(); // get from manifest data
        getVersionNameAndLength();
        getNetworkingMode();
    }

    private String getOperatorName(String operatorName) {
        // Maps the listed Chinese or English carrier names to two-letter codes; a name that
        // Utils.isNotNull rejects, or one not listed, gives **.
        if (Utils.isNotNull(operatorName)) {
            if (operatorName.equals("中国移动")
                    || operatorName.equals("China Mobile")) {
                return "CM";
            } else if (operatorName.equals("中国联通")
                    || operatorName.equalsIgnoreCase("China Unicom")) {
                return "CU";
            } else if (operatorName.equals("中国电信")
                    || operatorName.equalsIgnoreCase("China Telecom")) {
                return "CT";
            } else if (operatorName.equals("中国铁通")
                    || operatorName.equalsIgnoreCase("China Railway Communication")) {
                return "TT";
            } else if (operatorName.equals("中国网通")
                    || operatorName.equalsIgnoreCase("China NetCom")) {
                return "NT";
            } else if (operatorName.equals("中国卫通")
                    || operatorName.equalsIgnoreCase("China Satcom")) {
                return "ST";
            }
        }
        return "**";
    }
}
