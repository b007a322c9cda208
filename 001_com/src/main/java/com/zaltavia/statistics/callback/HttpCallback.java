package com.zaltavia.statistics.callback;

import org.apache.http.HttpResponse;

/**
 * HttpUtils.execute reports an HTTP 200 answer to onSuccess and anything else to onFailure.
 */
public abstract class HttpCallback {

    public abstract void onSuccess(HttpResponse response);

    public abstract void onFailure(Exception e);
}
