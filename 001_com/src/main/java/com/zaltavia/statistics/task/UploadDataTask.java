package com.zaltavia.statistics.task;

import android.content.Context;

import com.zaltavia.statistics.core.SdkPreferences;
import com.zaltavia.statistics.callback.DataSender;
import com.zaltavia.statistics.config.CfgData;
import com.zaltavia.statistics.config.ConfigManager;
import com.zaltavia.statistics.deviceinfo.DeviceInfo;
import com.zaltavia.statistics.deviceinfo.DeviceInfoPacker;
import com.zaltavia.statistics.storage2.EventStorage;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.GzipUtils;
import com.zaltavia.statistics.util.HashUtil;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.NetworkUtils;
import com.zaltavia.statistics.util.Rc4Cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UploadDataTask extends AsyncJob {

    private CfgData config;

    private DataSender callback;

    /**
     * 公共信息
     */
    private byte[] publicInfo;
    /**
     * 公共信息是否发生变化
     */
    private boolean publicInfoChanged = true;

    /**
     * 公共信息的哈希值
     */
    private String lastPublicInfoHash = "";
    /**
     * 事件
     */
    private byte[] eventData;
    /**
     * 待发送的有效载荷
     */
    private byte[] payload;
    /**
     * 待发送数据压缩加密前的长度
     */
    private int payloadLength = 0;

    private Context context;


    public UploadDataTask(Context context, DataSender callback) {
        this.context = context;
        config = ConfigManager.getInstance(context).getConfig();
        lastPublicInfoHash = SdkPreferences.getInstance(context).getMd5Code();
        this.callback = callback;
    }

    /**
     * 公共信息+事件信息的总的内容长度
     */

    private int getTotalLength() {
        return 0 + publicInfoLength() + eventData.length;
    }

    private int publicInfoLength() {
        if (publicInfoChanged) {
            return publicInfo.length;
        } else {
            return 0;
        }
    }

    /**
     * 判断公共信息是否发生了变化(与上次存储的最新值的相比)
     */
    private boolean isPublicInfoChanged(byte[] publicData) {
        String hash = HashUtil.hashBytes(publicData);
        if (hash.equals(lastPublicInfoHash)) {
            if (CommonUtil.isFastNetwork(context)) {
                return true;
            } else {
                return false;
            }
        } else {
            lastPublicInfoHash = hash;
            return true;
        }
    }

    private int minSizeCanUpload() {
        if (NetworkUtils.isMobileNetwork(context)) {
            return config.getMinFlowUploadOnceMobile();
        } else if (NetworkUtils.isWifiNetwork(context)) {
            return config.getMinFlowUploadOnceWifi();
        } else {
            return 0;
        }
    }

    private int maxSizeCanUpload() {
        if (NetworkUtils.isMobileNetwork(context)) {
            int totalSize = SdkPreferences.getInstance(context).getUploadedBytesToday();
            return config.getGprsMaxUploadSize() - totalSize;
        } else if (NetworkUtils.isWifiNetwork(context)) {
            return config.getWifiMaxUploadSize();
        } else {
            return 0;
        }
    }

    private void prepareEventData() {
        int maxSizeCanUpload = (int) (maxSizeCanUpload() * 1.2f) - publicInfoLength();

        LogUtils.debug("UploadDataMaker", LogUtils.formatCaller("prepareEventData") + " maxSizeCanUpload = " + maxSizeCanUpload);
        eventData = EventStorage.getInstance(context).getPayload(publicInfoChanged, maxSizeCanUpload);
    }

    /**
     * 判断生成的数据是否适合上传
     */
    private boolean isSuitableData() {

        if (eventData == null || eventData.length == 0) {
            return false;
        }
        boolean fastNetwork = CommonUtil.isFastNetwork(context);
        int totalLength = getTotalLength();
        int minSizeCanUpload = minSizeCanUpload();
        if (totalLength < minSizeCanUpload) {
            if (!fastNetwork) {
                LogUtils.debug("UploadDataMaker",
                        LogUtils.formatCaller("isSuitableData") + " totalLength = "
                                + totalLength + " minSizeCanUpload = " + minSizeCanUpload);
                return false;
            }
        }
        return true;
    }


    private void produceDataToUpload() throws IOException {
        int totalLength = getTotalLength();
        payloadLength = totalLength;
        ByteArrayOutputStream out = new ByteArrayOutputStream(totalLength);
        LogUtils.debug("UploadDataMaker", LogUtils.formatCaller("produceDataToUpload") + "totalLength = " + totalLength);
        if (publicInfoChanged) {
            out.write(publicInfo);
        }
        out.write(eventData);
        payload = out.toByteArray();
        payload = GzipUtils.compress(payload);
        payload = Rc4Cipher.crypt(payload);
        LogUtils.debug("UploadDataMaker", LogUtils.formatCaller("produceDataToUpload") + "to upload length  = " + payload.length);
    }

    private void notifySuccess() {
        if (callback != null) {
            if (publicInfoChanged) {
                callback.send(payload, payloadLength, lastPublicInfoHash);
            } else {
                callback.send(payload, payloadLength, null);
            }
        }

    }

    private void notifyFailure() {
        if (callback != null) {
            callback.flush();
        }
    }

    /**
     * 准备公共数据
     */

    private int preparePublicInfo() {
        publicInfo = DeviceInfoPacker.buildInfoPacket(context);
        if (isPublicInfoChanged(publicInfo)) {
            publicInfoChanged = true;
            LogUtils.debug("UploadDataMaker", LogUtils.formatCaller("preparePublicInfo") + " public info changed " + new DeviceInfo(context));
            return publicInfo.length;
        } else {
            publicInfoChanged = false;
            return 0;
        }
    }

    @Override
    protected void doWork() {
        try {
            preparePublicInfo();
            prepareEventData();
            if (isSuitableData()) {
                produceDataToUpload();
                notifySuccess();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyFailure();
    }

    @Override
    protected void cleanup() {
        context = null;
        config = null;
        payload = null;
        callback = null;

    }
}
