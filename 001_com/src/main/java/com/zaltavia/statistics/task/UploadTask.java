package com.zaltavia.statistics.task;

import android.content.Context;

import com.zaltavia.statistics.cell.LocationCollector;
import com.zaltavia.statistics.core.SdkPreferences;
import com.zaltavia.statistics.callback.DataSender;
import com.zaltavia.statistics.callback.UploadListener;
import com.zaltavia.statistics.util.CommonUtil;

public class UploadTask extends AsyncJob {

    Context context;

    int payloadLength = 0;

    String publicInfoHash;

    SdkPreferences prefs;

    boolean onMobileNetwork = false;

    private DataSender sender = new PayloadSender(this);

    UploadListener callback = new UploadCallbackImpl(this);

    public UploadTask(Context context) {
        this.context = context;
        prefs = SdkPreferences.getInstance(context);
        // Made on the caller's looper thread: the collector's phone-state listeners need a looper,
        // which the upload thread lacks.
        LocationCollector.getInstance(context);
    }


    @Override
    protected void doWork() {
        migrateLegacyData();
        cleanupStaleData();
        if (isFastNetwork()) {
            recordAppList();
        }

        new UploadDataTask(context, sender).run();
    }


    private void recordAppList() {
        new AppListTask(context).run();
    }

    private boolean isFastNetwork() {
        if (CommonUtil.isFastNetwork(context)) {
            return true;
        } else {
            return false;
        }
    }

    private void cleanupStaleData() {
        if (CommonUtil.isStaleVersion(CommonUtil.getDataVersion())) {
            CommonUtil.cleanupStaleData(context);
        }
    }

    private void migrateLegacyData() {
        if (CommonUtil.isLegacyVersion(CommonUtil.getDataVersion())) {
            CommonUtil.migrateLegacyData(context);
        }
    }

    @Override
    protected void cleanup() {
        sender = null;
        callback = null;
        context = null;
        publicInfoHash = null;
    }
}
