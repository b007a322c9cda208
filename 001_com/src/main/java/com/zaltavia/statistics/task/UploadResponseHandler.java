package com.zaltavia.statistics.task;

import com.zaltavia.statistics.callback.HttpCallback;
import com.zaltavia.statistics.util.LogUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

class UploadResponseHandler extends HttpCallback {
    final HttpUploadTask task;

    UploadResponseHandler(HttpUploadTask task) {

        this.task = task;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        handleResponse(response);
    }

    private void handleResponse(HttpResponse response) {
        try {
            parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            task.notifyResultCode();
            return;
        }
        if (shouldDiscard()) {
            task.notifyResultCode();
            return;
        }
        if (isConfigOutdated()) {
            task.notifySuccessAndRefreshConfig();
        } else {
            task.notifySuccess();
        }

    }


    /**
     * 结果码既不是900也不是901
     */
    private boolean shouldDiscard() {
        if (task.resultCode != 901
                && task.resultCode != 900) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isConfigOutdated() {
        if (task.resultCode == 900) {
            return true;
        } else {
            return false;
        }
    }


    private void parseResponse(HttpResponse response) {
        parseStatusHeader(response);
    }

    private void parseStatusHeader(HttpResponse response) {
        Header header = response.getFirstHeader("status");
        applyStatusHeader(header);

    }

    private void applyStatusHeader(Header header) {
        if (header == null) {
            return;
        }
        String statusCode = header.getValue();
        task.resultCode = Integer.parseInt(statusCode);
        LogUtils.debug("UploadWorker",
                LogUtils.formatCaller("parseHeader") + " mResultCode = " + task.resultCode);
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        task.notifyFailure();
    }
}
