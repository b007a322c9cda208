package com.obtatec.gsp.service.account.sdk.listener;

/**
 * Stand-in for the game platform's result listener (host side): a request answers either
 * onComplete with its result or onError.
 */
public interface IGnCommonListener {
    void onError(Exception exception);

    <T> void onComplete(T obj);
}
