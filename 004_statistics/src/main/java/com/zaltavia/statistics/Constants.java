/*
 * Collects the keys, codes, limits and defaults that the statistics code shares for tagging
 * records, naming intents and messages, reaching the upload server and storing settings. Related
 * values sit in nested static classes, one per purpose. Apart from sCurrentDateConnectType, every
 * field is a static final constant set from a literal, so Java copies its value into the code that
 * uses it, and that code must be recompiled when a value changes. sCurrentDateConnectType is the
 * only mutable field here; it starts as null and any code can overwrite it.
 */
package com.zaltavia.statistics;

/**
 * <p>
 * Constants是一个存储一些基本常量的类，除此之外, 还包括了消息类型，增删改查Uri类型等常量.
 */
public final class Constants {
    /**
     * 记录activity名称的key
     */
    public static final String ACTIVITY_NAME = "activityName";
    /**
     * 记录事件名称的key
     */
    public static final String EVENT_ID = "eventId";
    /**
     * 记录事件标签的key
     */
    public static final String EVENT_LABEL = "eventLabel";
    /**
     * 记录事件里所包含的信息的key
     */
    public static final String PARAM_MAP = "paramMap";
    /**
     * 用于捕获到的异常
     */
    public static final String ERROR_EXCEPTION = "errorException";
    /**
     * 应用id和渠道id的meta-data key
     */
    public static final String GN_APP_ID = "YJ_APP_ID";
    /**
     * The string values differ from the constant names, and a meta-data lookup matches the string
     * value, so renaming the constant is harmless but editing the string changes which entry is
     * read.
     */
    public static final String GN_CHANNEL_ID = "YJ_CHANNEL_ID";
    // 当前的数据连接类型
    public static String sCurrentDateConnectType = null;
    // 移动数据连接状态
    public static final int MOBILE_DATA_CONNECTED = 2;
    /**
     * Only 2 (connected) and 0 (disconnected) are named here; no constant in this class stands for
     * 1.
     */
    public static final int MOBLIE_DATA_DISCONNECTED = 0;
    /**
     * 一些基本的版本号
     */
    public static final String GN_VERSION_NAME = "1.1.0.j";
    /**
     * 各统计项的版本号
     */
    public static final byte BYTE_SESSION_VERSION_NUMBER = (byte) 0x01;
    /**
     * The four record kinds use distinct version bytes 1, 2, 3 and 4, so a new kind needs a byte
     * none of them already uses.
     */
    public static final byte BYTE_ACTIVITY_VERSION_NUMBER = (byte) 0x02;
    public static final byte BYTE_APP_EVENT_VERSION_NUMBER = (byte) 0x03;
    public static final byte BYTE_EXCEPTION_VERSION_NUMBER = (byte) 0x04;

    /*基本数据类型所占byte数*/
    public static final int LONG_TYPE_LENGTH = 8;
    /**
     * These match the sizes of a Java long and int (Long.BYTES and Integer.BYTES), so, for
     * example, a record of one long and one int takes 8 + 4 = 12 bytes.
     */
    public static final int INT_TYPE_LENGTH = 4;

    /* 最大存储记录数量 */
    public static final int MAX_MESSSAGES_COUNT = 5000;

    // 发送到服务器的数据的状态
    public static final int STATUS_WAIT_UPLOAD = 0;
    /**
     * Only two upload states are defined: 0 for waiting and 1 for in progress.
     */
    public static final int STATUS_UPLOADING = 1;

    // 系统中所有支持的Intent类型
    public static final class Intent {
        /**
         * All actions share the com.zaltavia.statistics prefix, with one action per kind of
         * statistic.
         */
        public static final String ACTION_ACTIVITY_START = "com.zaltavia.statistics.activity.start";// 启动一个activity用于统计activity信息
        public static final String ACTION_ACTIVITY_QUIT = "com.zaltavia.statistics.activity.quit";// 发送一个退出activity的intent

        /**
         * Android matches intent actions by exact string, so senders and receivers must agree on
         * these values; each of the four is distinct.
         */
        public static final String ACTION_APP_EVENT = "com.zaltavia.statistics.app_event";

        public static final String ACTION_ERROR_EXCEPTION = "com.zaltavia.statistics.error_exception";
    }

    /**
     * These codes run 0 to 4 and reuse numbers found in other groups, such as STATUS_WAIT_UPLOAD
     * and NetworkCode.NETWORK_MOBILE, which are also 0. A bare int therefore says nothing about
     * its group, and the surrounding code must supply that.
     */
    public static final class ScheduleAction {
        public static final int ACTION_NEED_TO_UPLOAD = 0;
        public static final int ACTION_UPLOAD_SUCCESS = 1;
        public static final int ACTION_UPLOAD_FAILED = 2;
        public static final int ACTION_UPDATE_RULES = 3;
        public static final int ACTION_SYNC_CFG = 4;
    }

    /**
     * These strings are text labels for cellular radio types, kept apart from the int codes in
     * NetworkCode and Message.
     */
    public static final class NetworkType {
        public static final String NETWORK_CDMA = "CDMA"; // 联通电信，包括2G和3G
        public static final String NETWORK_EDGE = "EDGE";
        public static final String NETWORK_GPRS = "GPRS";
        public static final String NETWORK_1X_RTT = "1xRTT";
        public static final String NETWORK_IDEN = "iDen";
        public static final String NETWORK_UMTS = "UMTS";

        public static final String NETWORK_EVDO_0 = "EVDO_0";
        public static final String NETWORK_EVDO_A = "EVDO_A";
        public static final String NETWORK_EVDO_B = "EVDO_B";
        public static final String NETWORK_HSDPA = "HSDPA";
        public static final String NETWORK_HSUPA = "HSUPA";
        public static final String NETWORK_HSPA = "HSPA";
        public static final String NETWORK_EHRPD = "EHRPD";

        public static final String NETWORK_HSPAP = "HSPAP";

        public static final String NETWORK_LTE = "LTE";

        /**
         * This is the label for any radio type that matches none of the labels above.
         */
        public static final String NETWORK_UNKOWN = "Unknown";
    }

    /**
     * Here -1 means no network and 1 means Wi-Fi, while Message.NETWORK_TYPE_NONE is 0 and
     * Message.NETWORK_TYPE_WIFI is also 1. The two schemes share some numbers but not their
     * meanings, so a value from one must not be passed where the other is expected.
     */
    public static final class NetworkCode {
        public static final int NO_NETWORK = -1;
        public static final int NETWORK_MOBILE = 0;

        public static final int NETWORK_WIFI = 1;

        public static final int NETWORK_UNKNOWN = 2;
    }

    /**
     * The first pair points at a test host and the pair ending in _PRODUCE points at the
     * production host. The test upload address carries a query parameter that the production
     * upload address does not.
     */
    public static final class URL {

        // 上传统计数据的url
        public static final String URL_UPLOAD_STATISTICS_DATA =
                "https://test1.vendor.example/stats/uploadData?vno=2";
        // 同步配置文件的url
        public static final String URL_SYNC_CFG =
                "https://test1.vendor.example/stats/sysncfg";

        public static final String URL_UPLOAD_STATISTICS_DATA_PRODUCE =
                "https://stats.vendor.example/stats/uploadData";
        // 同步配置文件的url
        public static final String URL_SYNC_CFG_PRODUCE =
                "https://stats.vendor.example/stats/sysncfg";
    }

    /**
     * These two request kinds, 1 and 2, match the two address kinds in URL: statistics upload and
     * config sync.
     */
    public static final class HttpRequestType {
        // 数据传输
        public static final int TYPE_TRANSMIT_STATISTICS_DATA = 1;
        // 请求同步配置文件
        public static final int TYPE_REQUEST_SYNC_CFG = 2;
    }

    /**
     * The first five are standard HTTP status codes. The business codes 900, 901, 4000 and 4001
     * all lie outside HTTP's 100 to 599 range, so none of them can be confused with a real status
     * line.
     */
    public static final class HttpStatusCode {
        // 200 成功
        public static final int CODE_OK = 200;
        // 400 参数错误
        public static final int CODE_BAD_REQUEST = 400;
        // 405 只能用post方法
        public static final int CODE_NOT_ALLOWED = 405;
        // 500 服务器内部错误
        public static final int CODE_SERVER_ERROR = 500;
        // 502 网关错误
        public static final int CODE_GATE_WAY_ERROR = 502;

        // 以上是http状态码
        // 以下是业务返回码

        // 900 需要更新
        public static final int CODE_HAS_UPDATE = 900;
        // 901 不需要更新
        public static final int CODE_HAS_NOT_UPDATE = 901;
        // XML数据格式错误
        public static final int CODE_DATA_ERROR = 4000;
        // appkey无效
        public static final int CODE_APP_KEY_INVALID = 4001;

    }

    // 不同消息类型，按照业务分段
    public static final class Message {
        /**
         * The numbers do not rank speed: 3G is 2 and 2G is 3. Test these values for equality,
         * never with greater-than or less-than.
         */
        public static final int NETWORK_TYPE_NONE = 0;// 网络不可用
        public static final int NETWORK_TYPE_WIFI = 1;// wifi可用
        public static final int NETWORK_TYPE_3G = 2;// 3G等网络可用
        public static final int NETWORK_TYPE_2G = 3;// 2G等网络可用
        public static final int NETWORK_TYPE_OTHER = 4;// 非以上网络类型可用


        /** 基本消息类型 */
        // 写入统计信息
        public static final int WRITE_STATISTICS_INFO = 100;
        // 使用改善用户体验计划
        public static final int USE_IMPROVE_PLAN = 101;
        // 关闭改善用户体验计划
        public static final int CANCEL_IMPROVE_PLAN = 102;
        // 一个activity启动事件到来
        public static final int ACTIVITY_START = 103;
        // 一个activity退出事件到来
        public static final int ACTIVITY_QUIT = 104;
        // 一个应用程序自定义事件到来
        public static final int ACTIVITY_APP_EVENT = 105;
        // 有异常错误上报
        public static final int ACTIVITY_ERROR_EXCEPTION = 106;

        /** 关于服务器返回值的消息 */
        // 服务器返回值表明有需要更新的数据
        public static final int TRANSMIT_OK_HAS_UPDATE = 201;
        // 服务器返回值表明没有需要更新数据
        public static final int TRANSMIT_OK_NO_UPDATE = 202;
        // 未知的错误或者根本没尝试发送数据成功
        public static final int TRANSMIT_FAIL = 203;
        // 表明需要更新配置文件
        public static final int TRANSMIT_REQUEST_SYNC_CFG = 204;
        // 同步配置文件结束
        public static final int TRANSMIT_OK_SYNC_CFG = 205;

        /** 上传检测和网络变化的消息从600开始 */
        public static final int CHECK_UPLOAD = 600;// 到了检测是否需要上传的时间
        /**
         * The message codes fall into bands of 100 to 106, 201 to 205 and 600 to 603, and a new
         * code belongs in the band of its kind.
         */
        public static final int NETWORK_CHANGED = 601;// 网络发生了改变
        public static final int NETWORK_INVALID = 602;// 网络变为不可用
        public static final int NETWORK_AVALABLE = 603;// 网络变为可用

    }

    // 保存配置参数所用的key
    public static final class PreferenceKeys {
        /**
         * Settings are stored under these string values, so changing a string makes any value
         * saved earlier read as absent.
         */
        public static final String KEY_LAST_SYNC_TIME_STRING = "syncTime";
        // 当天的日期
        public static final String KEY_DATE_TODAY = "date_today";
        // 保存是否当天上传过数据
        public static final String KEY_HAS_UPLOADED_TODAY = "has_uploaded_today";
        // 保存当天已经上传的数据大小
        public static final String KEY_UPLOADED_BYTES_TODAY = "uploaded_bytes_today";
        // 配置版本号
        public static final String KEY_CFG_VER_NUMBER = "cfg_ver_num";
        // wifi环境下一次上传数据的大小
        public static final String KEY_CFG_MIN_FOLW_UPLOAD_ONCE_WIFI = "cfg_min_flow_upload_once_wifi";
        // gprs环境下一次上传数据的大小
        public static final String KEY_CFG_MIN_FOLW_UPLOAD_ONCE_MOBILE = "cfg_min_flow_upload_once_mobile";
        // wifi环境下一天最大允许上传数据大小
        public static final String KEY_CFG_WIFI_MAX_UPLOAD_SIZE = "cfg_wifi_max_upload_size";
        // gprs环境下一天最大允许上传的数据大小
        public static final String KEY_CFG_GPRS_MAX_UPLOAD_SIZE = "cfg_gprs_max_upload_size";
        // 存储空间大小
        public static final String KEY_CFG_MB_MAX_STORE = "cfg_mb_max_store";
        // 最大存储记录数
        public static final String KEY_CFG_TABLE_STORAGE_NUMBER = "cfg_table_storage_number";
        // 多少条自定义事件一上传
        public static final String KEY_CFG_APPEVENT_COUNT_WHEN_CHECK_UPLOAD = "cfg_appevent_count_when_check_upload";

        // 从当前表中获取到的最大id
        public static final String KEY_MAX_ID_GOTTEN = "max_id_gotten";
        /**
         * Each record table has its own max-id key. The exception key's string differs from the
         * session key's string, so the two never share a stored value.
         */
        public static final String KEY_MAX_ID_GOTTEN_SESSION = "max_id_gotten_session";
        public static final String KEY_MAX_ID_GOTTEN_ACTIVITY = "max_id_gotten_activity";
        public static final String KEY_MAX_ID_GOTTEN_APP_EVENT = "max_id_gotten_app_event";
        public static final String KEY_MAX_ID_GOTTEN_EXCEPTION = "max_id_gotten_session_exception";


        // 已经从当前表中获取到的数据的总大小
        public static final String KEY_DATA_BYTES_GOTTEN = "data_bytes_gotten";

        // 上次上传数据到服务器的时间
        public static final String KEY_TIME_PREVIOUS_UPLOAD = "time_previous_upload";
        /**
         * This key sits beside KEY_TIME_PREVIOUS_UPLOAD, so upload time and config-sync time are
         * stored and read separately.
         */
        public static final String KEY_TIME_PREVIOUS_SYNC_CFG = "time_previous_sync_cfg";

        // session及activity相关的时间记录
        public static final String KEY_SESSION_ID = "GNKey_session_id";
        /**
         * The session and activity timing keys all begin with the same GNKey_ prefix.
         */
        public static final String KEY_TIME_LAST_SESSION_START = "GNKey_time_last_session_start";
        public static final String KEY_TIME_INIT = "GNKey_time_init";
        public static final String KEY_TIME_ACTIVITY_START = "GNKey_time_activity_start";
        public static final String KEY_TIME_START = "GNKey_time_start";
        public static final String KEY_TIME_ACTIVITY_QUIT = "GNKey_time_activity_quit";

        public static final String KEY_LAST_ACTIVITY_NAME = "GNKey_last_activity_name";

        public static final String KEY_TIME_SEND = "GNKey_time_send";
        public static final String KEY_PUBLIC_INFO_MD5_CODE = "GNKey_public_info_md5_code";

    }


    // 流量单元
    public static final class DataFormat {
        /**
         * MB is computed as the int 1048576. Multiplying it by 2048 gives 2^31, which overflows
         * int, so large products need long arithmetic.
         */
        public static final int KB = 1024;
        public static final int MB = 1024 * 1024;
        public static final int MONTH = 30;
    }

    // 相应的请求空的索引值
    public static final class URI {
        // item 表相关
        public static final int ITEM = 1;
        /**
         * Each table has a pair of codes: an odd code for the whole table and the next even code
         * for one row by id, for example SESSION 5 and SESSION_ID 6. All twelve values are
         * distinct.
         */
        public static final int ITEM_ID = 2;

        // metadata信息相关
        public static final int METADATA = 3;
        public static final int METADATA_ID = 4;

        public static final int SESSION = 5;
        public static final int SESSION_ID = 6;

        public static final int ACTIVITY = 7;
        public static final int ACTIVITY_ID = 8;

        public static final int APP_EVENT = 9;
        public static final int APP_EVENT_ID = 10;

        public static final int ERROR_REPORT = 11;
        public static final int ERROR_REPORT_ID = 12;

    }

    // 联通电信版本兼容类
    public static final class TelephonyManager {
        /**
         * These mirror the Android platform's NETWORK_TYPE values: EVDO_B 12, LTE 13, EHRPD 14 and
         * HSPAP 15. The nested class shares its simple name with
         * android.telephony.TelephonyManager, so a file that imports both must qualify one of
         * them.
         */
        public static final int NETWORK_TYPE_EVDO_B = 12;
        public static final int NETWORK_TYPE_LTE = 13;
        public static final int NETWORK_TYPE_EHRPD = 14;
        public static final int NETWORK_TYPE_HSPAP = 15;
    }

    // 默认参数的配置值
    public static final class DefaultConfigParameters {
        // 配置版本号
        public static final int CFG_VERSION_NUMBER = 1;
        // 最小上传流量
        public static final int WIFI_MIN_UPLOAD_FLOW = 0;
        /**
         * Each network has a default minimum and maximum: Wi-Fi 0 to 100 and GPRS 1 to 3, with
         * each maximum at least its minimum. The row-count default below equals
         * MAX_MESSSAGES_COUNT (5000), but they are separate constants, so changing one leaves the
         * other as it is.
         */
        public static final int WIFI_MAX_UPLOAD_FLOW = 100;
        public static final int GPRS_MIN_UPLOAD_FLOW = 1;
        public static final int GPRS_MAX_UPLOAD_FLOW = 3;
        // 存储空间大小，1M
        public static final int LOCAL_MAX_STORAGY_SIZE = 1;
        // 本地数据库表能够存储的最大行数
        public static final int LOCAL_MAX_DATABASES_TABLE_NUMBER = 5000;
        // 多少条事件一次上传，保证传输时效性
        public static final int DEFAULT_APP_EVENT_COUNT_WHEN_CHECK_UPLOAD = 10;

    }

}
