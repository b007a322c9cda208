/*
 * Stores the payload length, the public info hash and a mobile-network flag on the owning
 * UploadTask for the upload callback to use. When AgentManager allows uploads, it then runs
 * HttpUploadTask directly on the calling thread; otherwise nothing is sent. flush does nothing.
 */
package com.zaltavia.statistics.task;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.callback.DataSender;
import com.zaltavia.statistics.error.AgentException;
import com.zaltavia.statistics.util.NetworkUtils;

class PayloadSender extends DataSender {

	final UploadTask owner;
	
	PayloadSender(UploadTask owner) {
		this.owner = owner;
	}

	@Override
	public void send(byte[] data, int payloadLength, String publicInfoHash) {
		// A non-null hash marks the payload as carrying the public info. onMobileNetwork is only
		// ever set here, never cleared.
		boolean withPublicInfo = publicInfoHash != null;
		if (NetworkUtils.isMobileNetwork(owner.context)) {
			owner.onMobileNetwork = true;
		}
		owner.payloadLength = payloadLength;
		owner.publicInfoHash = publicInfoHash;

		try {
			AgentManager manager = AgentManager.requireInstance();
			if (manager.canUpload()) {
				new HttpUploadTask(data, withPublicInfo, owner.callback).run();
			}
		} catch (AgentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void flush() {
	}
}
