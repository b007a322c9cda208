/*
 * Receives the outcome of an upload through four abstract methods, and an implementation must
 * handle each one.
 */
package com.zaltavia.statistics.callback;

/**
 * 上传结果回调
 *
 * 定义了失败、错误码、成功、成功且配置有更新等方法
 */
public abstract class UploadListener {

    public abstract void onFailure();

    public abstract void onErrorCode(int errorCode);

    public abstract void onSuccess();

    public abstract void onSuccessWithNewConfig();
}
