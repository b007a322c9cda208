/*
 * Turns the phone's serving-cell data into a key string such as mcc_mnc_lac_cid and hands it to
 * one ResultListener. start() registers two PhoneStateListeners, one for cell-info lists on API 17
 * and up and one for cell location, each guarded by its own flag. The callback that handles the
 * data describes the cell through describeCellInfo or describeCellLocation, reports it via
 * onNewCell and stops both registrations. The operator code chosen by getOperator supplies mcc and
 * mnc where the cell data lacks them. Inside the describe methods, any failure becomes an empty
 * string.
 */
package com.zaltavia.statistics.locator.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.zaltavia.statistics.cell.ResultListener;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基站相关定位类
 */
public class CellLocator {

    /**
     * TAG
     */
    static final String TAG = CellLocator.class.getSimpleName();

    /**
     * 是否允许为空
     */
    boolean allowEmpty = true;

    /**
     * LTE 是否监听中
     */
    private AtomicBoolean lteListening = new AtomicBoolean(false);

    /**
     * GSM 是否监听 中
     */
    private AtomicBoolean gsmListening = new AtomicBoolean(false);

    /**
     * 基站信息监听回调
     */
    private CellInfoListener cellInfoListener = new CellInfoListener(this);

    /**
     * 定位回调
     */
    private ResultListener listener = null;

    /**
     * Registered for cell-location events; gsmListening records whether it is currently
     * registered.
     */
    private CellLocationListener cellLocationListener = new CellLocationListener(this);

    /**
     * 上下文
     */
    private Context context;

    /**
     * 描述基站信息
     * @param location -基站定位对象
     * @return 基站信息描述字符串
     */
    String describeCellLocation(CellLocation location) {
        // Returns "" for a null location, a missing operator, a location type other than GSM or
        // CDMA, or any exception, so callers get a string and never null.
        try {
            if (null == location) {
                return "";
            }
            TelephonyManager tm = CommonUtil.getTelephonyManager(this.context);
            String operator = this.getOperator(tm);
            // Without an operator there is no mcc or mnc to build from, so nothing is described.
            if (TextUtils.isEmpty(operator)) {
                LogUtils.debug(TAG, LogUtils.formatCaller("getBaseStationInfoToUpload")
                        + "operator is null ");
                return "";
            }

            // For example, operator "12345" with a GSM location of lac 7 and cid 99 gives
            // "123_45_7_99".
            CellInfoBase cellInfo = this.buildCellInfo(location, operator);
            if (null == cellInfo) {
                return "";
            }
            return cellInfo.toString();
        } catch (Exception e) {
            LogUtils.error(TAG, LogUtils.formatCaller("getBaseStationInfoToUpload celllocation"), e);
        }
        return "";
    }

    /**
     * 描述基站信息
     * @param cellInfo -基站信息对象
     */
    String describeCellInfo(List<CellInfo> cellInfo) {
        // Follows the same steps as describeCellLocation, but for the list delivered to
        // CellInfoListener; null, empty or failing input gives "".
        try {
            if (null == cellInfo || 0 == cellInfo.size()) {
                return "";
            }
            TelephonyManager tm = CommonUtil.getTelephonyManager(this.context);
            String operator = this.getOperator(tm);
            if (TextUtils.isEmpty(operator)) {
                LogUtils.debug(TAG, LogUtils.formatCaller("getBaseStationInfoToUpload")
                        + "operator is null ");
                return "";
            }

            CellInfoBase cellinfo = this.findCellInfo(cellInfo, operator);
            if (null == cellinfo) {
                return "";
            }
            return cellinfo.toString();
        } catch (Exception e) {
            LogUtils.error(TAG, LogUtils.formatCaller("getBaseStationInfoToUpload CellInfo"), e);
        }
        return "";
    }

    /**
     * 查找基站信息
     * @param cellInfo -基站信息对象
     * @param operator -mcc + mnc
     * @return 基站信息
     */
    @SuppressLint("NewApi")
    private CellInfoBase findCellInfo(List<CellInfo> cellInfo, String operator) {
        // Only the first non-null entry is used. Its build result is returned even when it is null
        // for a type other than GSM, CDMA or LTE, and later entries are not tried.
        for (CellInfo info : cellInfo) {
            if (null == info) {
                continue;
            }
            return this.buildFromCellInfo(info, operator);
        }
        LogUtils.debug(TAG, LogUtils.formatCaller("getBaseStationInfo") + "all cellinfo is null ");
        return null;
    }

    /**
     * 创建基站信息
     * @param location -基站信息
     * @param operator -mcc+mnc
     * @return 基站信息
     */
    private CellInfoBase buildCellInfo(CellLocation location, String operator) {
        CellInfoBase baseStationInfo = null;

        // The two location types are disjoint, so at most one branch assigns; any other type
        // leaves null.
        if (location instanceof GsmCellLocation) {
            baseStationInfo = this.buildGsm((GsmCellLocation) location, operator);
        }
        if (location instanceof CdmaCellLocation) {
            baseStationInfo = this.buildCdma((CdmaCellLocation) location, operator);
        }
        return baseStationInfo;
    }

    /**
     * 构建GSM基站信息
     * @param location -GSM定位对象
     * @param operator -mcc + mnc
     * @return GSM基站信息
     */
    private GsmCellInfo buildGsm(GsmCellLocation location, String operator) {
        try {
            // For operator "12345", mcc is "123" and mnc is "45". An operator shorter than three
            // characters throws here, and the catch returns null.
            String mcc = CellLocator.getMcc(operator);
            String mnc = CellLocator.getMnc(operator);
            int lac = location.getLac();
            int cid = location.getCid();

            // When both are -1, the ids are read again from the TelephonyManager's current
            // location. A null or non-GSM current location throws, which yields null.
            if (lac == -1 && cid == -1) {
                GsmCellLocation location2 = (GsmCellLocation) CommonUtil
                        .getTelephonyManager(this.context).getCellLocation();
                lac = location2.getLac();
                cid = location2.getCid();
            }
            GsmCellInfo gsmcell = new GsmCellInfo();
            gsmcell.setMcc(mcc);
            gsmcell.setMnc(mnc);
            // The String setters are used, so -1 is kept as the text "-1" rather than skipped.
            gsmcell.setLac(String.valueOf(lac));
            gsmcell.setCid(String.valueOf(cid));

            return gsmcell;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 构建CDMA基站信息
     * @param location -CDMA 定位对象
     * @param operator -mcc + mnc
     * @return CDMA基站信息
     */
    private CdmaCellInfo buildCdma(CdmaCellLocation location, String operator) {
        try {
            CdmaCellInfo cdmaInfo = new CdmaCellInfo();
            String mcc = CellLocator.getMcc(operator);

            int networkid = location.getNetworkId();
            int baseId = location.getBaseStationId();
            int sysid = location.getSystemId();

            // Ids are re-read only when all three are -1. A null or non-CDMA current location
            // throws and yields null; mnc is not used for CDMA.
            if (networkid == -1 && baseId == -1 && sysid == -1) {
                CdmaCellLocation location2 = (CdmaCellLocation) CommonUtil
                        .getTelephonyManager(this.context).getCellLocation();
                networkid = location2.getNetworkId();
                baseId = location2.getBaseStationId();
                sysid = location2.getSystemId();
            }

            cdmaInfo.setMcc(mcc);
            cdmaInfo.setSystemId(String.valueOf(sysid));
            cdmaInfo.setNetworkId(String.valueOf(networkid));
            cdmaInfo.setBaseStationId(String.valueOf(baseId));

            return cdmaInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 从CellInfo创建基站信息
     * @param cellinfo -cellinfo
     * @param operator -mcc + mnc
     * @return 基站信息抽象类
     */
    @SuppressLint("NewApi")
    private static CellInfoBase buildFromCellInfo(CellInfo cellinfo, String operator) {
        // GSM and LTE take mcc from the cell identity itself, while CDMA takes it from the first
        // three characters of the operator.
        if (cellinfo instanceof CellInfoGsm) {
            CellInfoGsm gsmInfo = (CellInfoGsm) cellinfo;
            CellIdentityGsm gsmCell = gsmInfo.getCellIdentity();
            return new GsmCellInfo(gsmCell);
        }
        if (cellinfo instanceof CellInfoCdma) {
            CellInfoCdma cdmaInfo = (CellInfoCdma) cellinfo;
            CellIdentityCdma cdmaCell = cdmaInfo.getCellIdentity();
            return new CdmaCellInfo(cdmaCell, CellLocator.getMcc(operator));
        }
        if (cellinfo instanceof CellInfoLte) {
            CellInfoLte lteInfo = (CellInfoLte) cellinfo;
            CellIdentityLte lteCell = lteInfo.getCellIdentity();

            return new LteCellInfo(lteCell);
        }
        return null;
    }

    /**
     * 获取mnc
     * @param operator -mcc + mnc
     * @return mnc
     */
    public static String getMnc(String operator) {
        // Returns everything after the first three characters. It throws
        // StringIndexOutOfBoundsException when operator has fewer than three characters.
        return operator.substring(3);
    }

    /**
     * 获取mcc
     * @param operator -mcc + mnc
     * @return mcc
     */
    public static String getMcc(String operator) {
        return operator.substring(0, 3);
    }

    /**
     * 获取运营商信息
     * <br>
     * <b>比较运营商程序已被运营商定制时，锁定运营商；</b><br>
     * <b>若读取不到运营商信息时，随意向一个合法的运营商请求。</b>
     * @param tm -TelephonyManager
     * @return operator -运营商信息
     */
    private String getOperator(TelephonyManager tm) {
        // When both configured codes are valid, the SIM subscriber id picks the one it starts
        // with. For example, codes "12345" and "67890" with an id starting "67890" select "67890".
        // A null id or a thrown exception is caught, and the fallback below runs.
        String operator = "";
        String oc1 = CommonUtil.getOperatorCode1();
        String oc2 = CommonUtil.getOperatorCode2();
        // 比较运营商程序(定制版本)
        if (CommonUtil.isValidOperator(oc1) && CommonUtil.isValidOperator(oc2)) {
            try {
                String simOp = tm.getSubscriberId();
                if (simOp.startsWith(oc1)) {
                    operator = oc1;
                } else if (simOp.startsWith(oc2)) {
                    operator = oc2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If no code was chosen, oc1 is used when valid, else oc2; with neither valid the result
        // is "" and callers describe nothing.
        if (TextUtils.isEmpty(operator)) {
            /* 优先请求oc1， */
            if (CommonUtil.isValidOperator(oc1)) {
                operator = oc1;
            } else if (CommonUtil.isValidOperator(oc2)) {
                operator = oc2;
            }
        }
        return operator;
    }

    /**
     * 开始监听
     */
    @SuppressLint("InlinedApi")
    private void startListening() {
        try {
            TelephonyManager tm = CommonUtil.getTelephonyManager(this.context);
            // Cell-info callbacks are registered only on API 17 and up. compareAndSet ensures
            // repeated starts register each listener at most once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (this.lteListening.compareAndSet(false, true)) {
                    tm.listen(this.cellInfoListener, PhoneStateListener.LISTEN_CELL_INFO);
                }
            }

            if (this.gsmListening.compareAndSet(false, true)) {
                tm.listen(this.cellLocationListener, PhoneStateListener.LISTEN_CELL_LOCATION);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, LogUtils.formatCaller("listenLocationChanged"), e);
        }
    }

    /**
     * 停止监听
     */
    @SuppressLint("InlinedApi")
    final void stopListening() {
        try {
            TelephonyManager tm = CommonUtil.getTelephonyManager(this.context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // compareAndSet unregisters only what start registered, so both listeners and
                // onNewCell can call this repeatedly without harm.
                if (this.lteListening.compareAndSet(true, false)) {
                    tm.listen(this.cellInfoListener, PhoneStateListener.LISTEN_NONE);
                }
            }
            if (this.gsmListening.compareAndSet(true, false)) {
                tm.listen(this.cellLocationListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, LogUtils.formatCaller("unlistenLocationChanged"), e);
        }
    }

    /**
     * 构造函数
     * @param context -上下文
     */
    public CellLocator(Context context) {
        this.context = context;
    }

    /**
     * 新基站信息回调
     * @param cellInfo -新的基站信息
     */
    protected void onNewCell(String cellInfo) {
        LogUtils.debug(TAG, "on new cell " + cellInfo);

        // An LTE cell with all five fields empty produces "____" (mcc, mnc, cell id, pci, tac).
        // That value is dropped without stopping or reporting, though the calling listener's
        // finally still stops listening. A GSM or CDMA value with every part empty is "___" and is
        // reported.
        if ("____".equals(cellInfo)) {
            return;
        }

        // Listening stops before the result is handed over, so the listener sees the result only
        // after both registrations are released.
        this.stopListening();
        if (null != this.listener) {
            this.listener.onResult(cellInfo);
        }
    }

    /**
     * sim卡状态
     * @return sim卡状态
     */
    final boolean isSimNotReady() {
        TelephonyManager tm = CommonUtil.getTelephonyManager(this.context);
        // Any state other than READY counts as not ready, and the listeners then report "".
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return true;
        }
        return false;
    }

    /**
     * 开始定位
     * @param context -上下文对象
     * @param listener -定位回调接口
     */
    public void start(Context context, ResultListener listener) {
        // The listener is stored before registering so that a callback arriving right away finds
        // it.
        this.listener = listener;
        this.startListening();
    }

    /**
     * 停止定位
     */
    public void stop() {
        this.stopListening();
        // The listener is cleared after unregistering, so a late onNewCell still stops listening
        // but reports to no one.
        this.listener = null;
    }
}
