package com.zaltavia.statistics.task;

import android.text.TextUtils;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.callback.UploadListener;
import com.zaltavia.statistics.config.ConfigManager;
import com.zaltavia.statistics.storage2.EventStorage;
import com.zaltavia.statistics.util.LogUtils;

class UploadCallbackImpl extends UploadListener {

	final UploadTask owner;
	
	UploadCallbackImpl(UploadTask owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess() {
		LogUtils.info("ZaltaViaAgent", "send data successful");
		finishSend(true);
	}

	/**
	 * Runs after every send attempt. First init is always ended, and the send time and public info
	 * hash are always saved. The payload length is counted only when owner.onMobileNetwork is set,
	 * and the sent records are removed only on success.
	 */
	private void finishSend(boolean isSuccess) {
		AgentManager.getInstance(owner.context).markNotFirstInit();
		if (owner.onMobileNetwork) {
			owner.prefs.addUploadedBytes(owner.payloadLength);
		}
		owner.prefs.savePreviousUploadTime(System.currentTimeMillis());
		savePublicInfoHash();
		if (isSuccess) {
			EventStorage.getInstance(owner.context).removeSentRecords();
		}
	}

	private void savePublicInfoHash() {
		if (!TextUtils.isEmpty(owner.publicInfoHash)) {
			owner.prefs.saveMd5Code(owner.publicInfoHash);
		}
	}

	@Override
	public void onSuccessWithNewConfig() {
		LogUtils.info("ZaltaViaAgent", "send data successful");
		finishSend(true);
		ConfigManager.getInstance(owner.context).fetchConfig();
	}

	@Override
	public void onErrorCode(int errorCode) {
		// Error code 4001 gets an extra log line before the common failure path.
		if (errorCode == 4001)
			LogUtils.info("ZaltaViaAgent", "your app key is not authorized");
		LogUtils.info("ZaltaViaAgent", "send data failed");
		LogUtils.debug("MainHandlerJob", "send data failed, error code is "
				+ errorCode);
		finishSend(false);
	}

	@Override
	public void onFailure() {
		LogUtils.info("ZaltaViaAgent", "send data failed");
	}
}
