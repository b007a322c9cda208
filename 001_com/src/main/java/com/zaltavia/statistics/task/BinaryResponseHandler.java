package com.zaltavia.statistics.task;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.callback.DataSender;
import com.zaltavia.statistics.error.AgentException;
import com.zaltavia.statistics.util.NetworkUtils;

class BinaryResponseHandler extends DataSender {

	final UploadTask owner;
	
	BinaryResponseHandler(UploadTask owner) {
		this.owner = owner;
	}

	@Override
	public void send(byte[] data, int retryCount, String cacheName) {
		// A non-null cache name marks the payload as a send. started is only ever set here, on
		// mobile networks, never cleared.
		boolean isSend = cacheName != null;
		if (NetworkUtils.isMobileNetwork(owner.context)) {
			owner.started = true;
		}
		owner.retryCount = retryCount;
		owner.cachedName = cacheName;

		try {
			AgentManager manager = AgentManager.requireInstance();
			// The upload runs on this thread, and only while the manager allows uploads.
			if (manager.canUpload()) {
				new HttpUploadTask(data, isSend, owner.callback).run();
			}
		} catch (AgentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void flush() {
	}
}
