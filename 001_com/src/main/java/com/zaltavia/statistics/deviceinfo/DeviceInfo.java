/*
 * Collects a snapshot of the device and app environment and serializes it as JSON for the
 * statistics upload. The constructor stores the context and creates the DevicePreferences used by
 * the cached CPU, storage, camera and battery lookups, then runs init, which calls every loader
 * once. After that, only setUserName, loadAccount and loadPackageName are public for later
 * updates. toJson maps the fields to short keys, skipping camera values still at -1 and a battery
 * capacity of 0. getEncodedSize uses that same JSON to size the packet that DeviceInfoPacker
 * writes. Several loaders catch their own exceptions and leave the field at its default.
 */
package com.zaltavia.statistics.deviceinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.core.DevicePreferences;
import com.zaltavia.statistics.cell.LocationCollector;
import com.zaltavia.statistics.util.BatteryUtils;
import com.zaltavia.statistics.util.CameraUtils;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.CpuUtils;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.DeviceUtils;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.NetworkUtils;
import com.zaltavia.statistics.util.SizeUtils;
import com.zaltavia.statistics.util.StorageUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机端基本信息
 */
public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();

    // 应用标识
    private byte[] appIdBytes = new byte[0];

    // 配置版本号
    private byte cfgVersion;

    private String imei;
    // 订阅用户身份识别码
    private String imsi = "";
    // 手机型号
    private String model = "";
    // 安卓系统版本
    private String systemVersion = "";
    // rom版本号
    private String romVersion = "";
    // 登录账号
    private String account = "";
    // SIM卡A的运营商
    private String operatorA = "";
    // SIM卡B的运营商
    private String operatorB = "";
    // 渠道ID
    private String channelId = "";
    // 蓝牙MAC地址or无线局域网MAC地址
    private String macAddress = "";
    // sdk版本
    private String sdkVersion = "2.1.0.f";
    //网络信息
    private String networkInfo = "";
    //屏幕分辨率 w*h
    private int resolutionHeight = 0;
    private int resolutionWidth = 0;
    //终端类型
    private int phoneType = 0;

    /**
     * Order matters: mContext and phoneInfoProvider must be set before init, because the loaders
     * read both. Field initializers such as userName and androidId, though declared further down,
     * still run before this body.
     */
    public DeviceInfo(Context context) {
        mContext = context;
        phoneInfoProvider = new DevicePreferences(mContext);
        init();
    }

    /**
     * Its = null initializer runs before the constructor body, so it does not undo the assignment
     * made there.
     */
    private Context mContext = null;

    /**
     * Version byte from ConfigManager, narrowed from int by DeviceInfoPacker.
     */
    private void loadConfigVersion() {
        //策略版本号
        cfgVersion = DeviceInfoPacker.getCfgVersion(mContext);
    }

    private void loadAppId() {
        // Its length feeds the app id count in getEncodedSize.
        appIdBytes = DeviceInfoPacker.getAppIdBytes();
    }

    //获取IMEI和IMSI
    private void loadImeiAndImsi() {
        imei = CommonUtil.getImei();
        imsi = CommonUtil.getImsi();
    }

    private void loadModel() {
        this.model = DeviceUtils.deviceInfo;
    }

    private void loadSystemVersion() {
        this.systemVersion = Build.VERSION.RELEASE;
    }

    private void loadRomVersion() {
        this.romVersion = DeviceUtils.romVersion;
    }

    private void loadChannelId() {
        this.channelId = ZaltaViaAgent.getChannelID();
    }

    /**
     * Null or empty names are ignored and the previous value kept, which starts as "**".
     */
    public void setUserName(String name) {
        if (TextUtils.isEmpty(name)) return;
        userName = name;
    }

    /**
     * Reads the current account from a content provider: the username column is copied only when
     * the status column equals "login". An empty result, a missing provider or any thrown
     * exception leaves account unchanged ("" by default), and the cursor is closed in every case.
     */
    public void loadAccount() {
        Cursor cursor = null;

        try {
            Uri mUri = Uri.parse("content://com.obtatec.account/accountStatus");
            cursor = mContext.getContentResolver().query(mUri, null, null, null, null);

            if (CursorUtils.isEmpty(cursor)) return;

            // If a column is absent, getColumnIndex gives -1 and getString throws, which the catch
            // below absorbs.
            String status = cursor.getString(cursor.getColumnIndex("status"));
            if (status != null && status.equals("login")) {
                account = cursor.getString(cursor.getColumnIndex("username"));
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, LogUtils.formatCaller("") + "" + e.toString());
        } finally {
            CursorUtils.closeCursor(cursor);
        }
    }

    private void loadOperatorA() {
        this.operatorA = CommonUtil.getOperatorCode1();
    }

    private void loadOperatorB() {
        this.operatorB = CommonUtil.getOperatorCode2();
    }

    private void loadOperators() {
        loadOperatorA();
        loadOperatorB();
    }

    private void loadNetworkInfo() {
        this.networkInfo = AgentManager.getAppVersionName();
    }

    //优先读取真实分辨率，失败时退回普通分辨率
    private void loadResolution() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics1 = new DisplayMetrics();
        DisplayMetrics metrics2 = new DisplayMetrics();
        Method m = null;
        // getRealMetrics is looked up by reflection, so any failure to find or call it switches to
        // getMetrics. The real metrics report the full display, while getMetrics may leave out
        // system decoration areas.
        try {
            m = display.getClass().getDeclaredMethod("getRealMetrics", DisplayMetrics.class);
            m.invoke(display, metrics1);
        } catch (Exception e) {
            display.getMetrics(metrics2);
            metrics1 = metrics2;
        }
        // Both values are in pixels.
        resolutionHeight = metrics1.heightPixels;
        resolutionWidth =metrics1.widthPixels;
    }

    /**
     * Maps the platform phone type to the SDK's own codes: GSM 1, CDMA 2, SIP 3, anything else
     * (such as PHONE_TYPE_NONE) 0.
     */
    private void loadPhoneType() {
        // This local shadows the field, hence the explicit this. in each case below.
        int phoneType = CommonUtil.getPhoneType(mContext);
        switch (phoneType){
            case  TelephonyManager.PHONE_TYPE_GSM:{
                this.phoneType = 1;
            }break;
            case  TelephonyManager.PHONE_TYPE_CDMA:{
                this.phoneType = 2;
            }break;
            case  TelephonyManager.PHONE_TYPE_SIP:{
                this.phoneType =  3;
            }break;
            default:{
                this.phoneType = 0;
            }break;
        }
    }

    /**
     * On an exception the trace is printed and androidId keeps its "" default.
     */
    private void loadAndroidId(){
        try{
            this.androidId = CommonUtil.getAndroidId(mContext);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //手机所在时区
    private String timeZone = "";
    private void loadTimeZone(){
        try{
            // Zone ID such as "America/New_York"; on failure the field stays "".
            this.timeZone = TimeZone.getDefault().getID();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //展示的手机型号
    private String modelSoftwareVersion = "";
    private void loadModelSoftwareVersion(){
        this.modelSoftwareVersion = DeviceUtils.znVersionNumber;
    }

    //应用包名
    private String packageName = "";
    public void loadPackageName() {
        packageName = mContext.getPackageName();
    }

    //CPU核心数
    private int cpuCount = 1;
    //CPU主频
    private String cpuFrequency = "0Mhz";
    // 屏幕尺寸
    private String screenSize = DeviceUtils.screenSize;

    //内置存储空间总大小-ROM总大小
    private String romSize = "";
    //内置存储空间总可用大小
    private String romAvailableSize = "";

    //前置摄像头像素
    private long frontCameraPixels = -1;
    //后置摄像头像素
    private long backCameraPixels = -1;

    //SD卡空间总大小
    private List<Long> sdCardSizes =  new ArrayList<Long>(2);

    //手机电池容量
    private int batteryCapacity = -1;

    //cpu核数
    private void loadCpuCount() {
        // CPU, storage, camera and battery values come from the *Cached helpers, each given
        // phoneInfoProvider.
        cpuCount = CpuUtils.getCachedCpuCount(phoneInfoProvider);
    }

    //cpu频率
    private void loadCpuFrequency() {
        // A helper result of 2000, for example, becomes "2000Mhz".
        cpuFrequency = CpuUtils.getMaxCpuFreq(phoneInfoProvider) + "Mhz";
    }

    //内置存储空间总大小-ROM总大小
    private void loadRomSize() {
        romSize = StorageUtils.getTotalMemoryCached(phoneInfoProvider);
    }

    //内置存储空间总可用大小
    private void loadRomAvailableSize() {
        romAvailableSize =  StorageUtils.getDataDirectorySizeCached(phoneInfoProvider);
    }

    //前置摄像头像素
    private void loadFrontCameraPixels(){
        frontCameraPixels =  CameraUtils.getFrontCameraPixelsCached(mContext,phoneInfoProvider);
    }

    //后置摄像头像素
    private void loadBackCameraPixels(){
        backCameraPixels =  CameraUtils.getBackCameraPixelsCached(mContext,phoneInfoProvider);
    }

    /**
     * Builds the upload JSON, placing each field under a short key. If a put throws JSONException,
     * the keys added so far are kept and the partial object is returned.
     */
    public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // App id is read live from ZaltaViaAgent here, not from appIdBytes.
                json.put("ai", ZaltaViaAgent.getAppID());
                json.put("im", imsi);
                json.put("cm", this.model);
                json.put("sv", this.systemVersion);
                json.put("rv", this.romVersion);
                json.put("ac", account);
                json.put("oa", this.operatorA);
                json.put("ob", this.operatorB);
                json.put("ci", this.channelId);
                json.put("kv", this.sdkVersion);
                json.put("rh", this.resolutionHeight);//分辨率高度
                json.put("rw", this.resolutionWidth);//分辨率宽度

                json.put("tt", this.phoneType);//终端类型
                json.put("ma", macAddress);//设备的macAddress
                json.put("ad", this.androidId);//获取设备的androidId信息
                json.put("tz", this.timeZone);//手机所在时区
                json.put("mv", this.modelSoftwareVersion);//自定义展示的手机型号
                json.put("pn", this.packageName);//应用包名
                json.put("un", this.userName);//用户名

                json.put("cc", cpuCount);
                json.put("cf", cpuFrequency);
                json.put("ss", screenSize);
                json.put("rs", romSize);
                json.put("ras", romAvailableSize);
                // -1 is the initial value for both cameras, so fp and bp are left out until a
                // loader stores another value.
                if(frontCameraPixels != -1) json.put("fp", frontCameraPixels);
                if(backCameraPixels != -1) json.put("bp", backCameraPixels);
                // Left out only for exactly 0; otherwise the value gets a unit suffix, e.g. 3000
                // becomes "3000mAh".
                if(batteryCapacity != 0) json.put("bv", batteryCapacity + "mAh");
                // Keys are 1-based: a list of two sizes gives sd1 and sd2, each formatted by
                // SizeUtils.formatSize; an empty list adds none.
                for(int i=1; i<=sdCardSizes.size(); i++){
                    json.put("sd" + i,SizeUtils.formatSize(sdCardSizes.get(i-1)));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
    }

    /**
     * Byte count for the info packet: 1 tag, app id bytes plus 1, 1 type, 1 config version, 2 for
     * the data length, then the JSON bytes. With an 8-byte app id and 200 bytes of JSON this gives
     * 1 + 9 + 1 + 1 + 2 + 200 = 214. toJson is rebuilt here, so it must give the same text as when
     * buildInfoPacket writes it.
     */
    public int getEncodedSize() {
        int size = 0;
        size += 1;// info tag size
        size += appIdBytes.length + 1;// app id
        size += 1;// info type
        size += 1;// cfg version id
        size += 2; // data size
        // Counted with the same no-argument getBytes that buildInfoPacket uses, so multibyte
        // characters are counted the same way.
        size += toJson().toString().getBytes().length;// data
        return size;
    }

    /**
     * 返回设备信息的JSON字符串
     */
    @Override
    public String toString() {

        JSONObject json = toJson();

        ContentValues values = new ContentValues();
        values.put("AppID",new String(appIdBytes));
        values.put("channelId",channelId);
        values.put("model",model);
        values.put("imei",imei);
        values.put("cfg_version",cfgVersion);

        values.put("system_version",systemVersion);
        values.put("rom_version", romVersion);

        values.put("operatorA", operatorA);
        values.put("operatorB", operatorB);
        values.put("SDK_version", sdkVersion);

        values.put("resolutionHeight", resolutionHeight);
        values.put("resolutionWidth", resolutionWidth);
        values.put("phone_type", phoneType);

        values.put("mac", macAddress);
        values.put("cell", LocationCollector.getInstance(mContext).getCell());
        values.put("android_id",androidId);
        values.put("time_zone", timeZone);
        values.put("model_software_version", modelSoftwareVersion);
        values.put("package_name", packageName);

        values.put("cc", cpuCount);
        values.put("cf", cpuFrequency);
        values.put("ss", screenSize);
        values.put("rs", romSize);
        values.put("ras", romAvailableSize);
        values.put("fp", frontCameraPixels);
        values.put("bp", backCameraPixels);
        values.put("bv", batteryCapacity);
        for(int i=1; i<=sdCardSizes.size(); i++){
            values.put("sd" + i,SizeUtils.formatSize(sdCardSizes.get(i-1)));
        }

        return json.toString();
    }

    //加载Sd卡大小
    private void loadSdCardSizes(){
        // Replaces the initial empty list with whatever SizeUtils returns.
        sdCardSizes = SizeUtils.getSdCardSizes(mContext);
    }

    //手机电池容量
    private void loadBatteryCapacity(){
        batteryCapacity = BatteryUtils.getBatteryMaxVolCached(phoneInfoProvider);
    }

    /**
     * Chooses by API level: M (23) and later read the address through NetworkUtils.readMacAddress,
     * while earlier levels query it through the context.
     */
    private void loadMacAddress() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            macAddress = NetworkUtils.readMacAddress();
        }else{
            macAddress = NetworkUtils.getWifiMacAddress(mContext);
        }
    }

    /**
     * 获取基本信息加载
     */
    private void init(){
        // None of these loaders reads a field set by another, but all rely on mContext or
        // phoneInfoProvider already set by the constructor.
        loadConfigVersion();
        loadAppId();
        loadImeiAndImsi();

        loadModel();
        loadSystemVersion();
        loadRomVersion();
        loadAccount();

        loadOperators();

        loadChannelId();
        loadNetworkInfo();
        loadResolution();
        loadPhoneType();
        loadMacAddress();
        loadAndroidId();
        loadTimeZone();
        loadModelSoftwareVersion();
        loadPackageName();

        loadCpuCount();
        loadCpuFrequency();
        loadRomSize();
        loadRomAvailableSize();
        loadFrontCameraPixels();
        loadBackCameraPixels();
        loadSdCardSizes();
        loadBatteryCapacity();
    }

    /**
     * Sent as "un" unless setUserName has been called with a non-empty value.
     */
    private String userName = "**";
    private String androidId = "";
    /**
     * Source of cached hardware values; set in the constructor before init runs.
     */
    private DevicePreferences phoneInfoProvider;
}
