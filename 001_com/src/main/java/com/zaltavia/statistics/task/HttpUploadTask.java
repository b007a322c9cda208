package com.zaltavia.statistics.task;

import com.zaltavia.statistics.callback.HttpCallback;
import com.zaltavia.statistics.callback.UploadListener;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.HttpUtils;
import com.zaltavia.statistics.util.LogUtils;

import java.io.ByteArrayInputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

public class HttpUploadTask extends AsyncJob {
    private UploadListener listener;
    private boolean withPublicInfo;
    /**
     * 服务器响应的结果
     */
    int resultCode = 500;

    private byte[] payload;
    private HttpCallback responseHandler = new UploadResponseHandler(this);

    public HttpUploadTask(byte[] payload, boolean withPublicInfo,
                          UploadListener listener) {
        this.payload = payload;
        this.withPublicInfo = withPublicInfo;
        this.listener = listener;
    }


    private HttpPost buildPost(String url, ByteArrayInputStream in) {
        HttpPost post = new HttpPost(url);
        post.setEntity(new InputStreamEntity(in, in.available()));
        return post;
    }

    private String buildUrl(boolean withPublicInfo) {
        StringBuilder url = new StringBuilder();
        if (CommonUtil.isTestMode()) {
            url.append("https://upload-test.example/stats/uploadData?vno=5&c=2");
        } else {
            url.append("https://upload.example/stats/uploadData?vno=5&c=2");
        }
        url.append("&d=");
        if (withPublicInfo) {
            url.append("1");
        } else {
            url.append("0");
        }
        return url.toString();
    }

    final void notifyFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    final void notifySuccessAndRefreshConfig() {
        if (listener != null) {
            listener.onSuccessWithNewConfig();
        }

    }

    final void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    final void notifyResultCode() {
        if (listener != null) {
            listener.onErrorCode(resultCode);
        }
    }

    @Override
    protected void doWork() {
        ByteArrayInputStream in = null;
        try {
            String url = buildUrl(withPublicInfo);
            in = new ByteArrayInputStream(payload);
            HttpPost post = buildPost(url, in);
            LogUtils.info("ZaltaViaAgent", "send data to server");
            HttpUtils.execute(post, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure();
        } finally {

            CommonUtil.closeQuietly(in);
        }
    }

    @Override
    protected void cleanup() {
        listener = null;
        payload = null;
        responseHandler = null;

    }

}
