/*
 * Wraps each received intent with its callback in an IntentEvent and hands it to the shared
 * EventDispatcher, discarding any throwable from dispatch.
 */
package location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkReceiverRelay extends BroadcastReceiver {
	private NetworkCallback listener;

	NetworkReceiverRelay(NetworkCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		try {
			EventDispatcher.getInstance().dispatch(new IntentEvent(listener, intent));
		} catch (Throwable e) {
		}
	}
}
