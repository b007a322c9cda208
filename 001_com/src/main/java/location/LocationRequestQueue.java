/*
 * Holds at most three pending location requests in a bounded blocking queue. postLocationRequest
 * encodes the body as GBK bytes, gets a token from encryptRequest and enqueues the request.
 * retryIfNeed puts a failed request back only while it has retries left.
 */
package location;

import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.LinkedBlockingQueue;

final class LocationRequestQueue {
	final ServiceContext context;
	final LinkedBlockingQueue<LocationRequest> queue;
	volatile boolean running;
	long startTime, lastSendTime, sendTime, timeout;

	LocationRequestQueue(ServiceContext ctx) {
		this.context = ctx;
		// With capacity 3, offer returns false once the queue is full, and postLocationRequest
		// then clears the queue.
		this.queue = new LinkedBlockingQueue<LocationRequest>(3);
	}

	final void retryIfNeed(LocationRequest request) {
		boolean hasAdded = false;
		// The decrement comes before the check, so a request arriving with retries 1 drops to 0
		// and is not re-queued. The id scan stops the same request from being queued twice.
		request.retries--;
		for (LocationRequest req : this.queue) {
			if (req.id == request.id) {
				hasAdded = true;
				break;
			}
		}
		if (request.retries > 0 && !hasAdded) {
			new StringBuilder("retryIfNeed: times=").append(request.retries).toString();
			this.queue.offer(request);
		}
	}

	public final void postLocationRequest(String body, LocationCallback listener, int type) {
		int size = this.queue.size();
		SystemClock.elapsedRealtime();
		new StringBuilder("postLocationRequest: size=").append(size).toString();
		byte[] encodedBody;
		try {
			// If GBK is unsupported, the exception is swallowed and nothing is queued.
			encodedBody = GeoNetUtils.encode(body.getBytes("GBK"));
			String token = encryptRequest(encodedBody, type);
			LocationRequest request = new LocationRequest(encodedBody, token, listener);
			request.body = body;

			boolean added = false;
			if (request.token != null) {
				added = this.queue.offer(request);
			}
			// queue full or no token: drop pending requests and keep only this one
			if (!added) {
				this.queue.clear();
				this.queue.offer(request);
			}
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Picks mode 0 or 1 for UrlBuilder.build from the check on the encoded body. It returns null
	 * if the native library cannot be linked, and that null token makes postLocationRequest
	 * replace the whole queue.
	 */
	private static String encryptRequest(byte[] encodedBody, int type) {
		try {
			if (encodedBody == null || com.tencent.tencentmap.lbssdk.service.e.o(encodedBody, 1) < 0) {
				return UrlBuilder.build(type, 0);
			}
			return UrlBuilder.build(type, 1);
		} catch (UnsatisfiedLinkError e) {
		}
		return null;
	}
}
