/*
 * Listens for connectivity broadcasts on the service's application context and reports each change
 * to ServiceContext.onConnectivityChanged as an integer code. The registered flag makes repeated
 * register or unregister calls no-ops, so the receiver is added or removed at most once per
 * toggle.
 */
package location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 网络状态监听
 *
 */
public final class NetworkStateReceiver extends BroadcastReceiver {
    private final ServiceContext context;
    private boolean registered;

    public NetworkStateReceiver(ServiceContext context) {
        this.context = context;
    }

    public final void register() {
        if (this.registered) {
            return;
        }
        // The flag is set before registerReceiver. If registration fails, the receiver still
        // counts as registered, a later register call will not retry, and unregister will attempt
        // removal.
        this.registered = true;
        try {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.context.appContext.registerReceiver(this, filter);
        } catch(Exception e) {}
    }

    public final void unregister() {
        if (!this.registered) {
            return;
        }
        this.registered = false;
        try {
            this.context.appContext.unregisterReceiver(this);
        } catch (Exception e) {}
    }

    public final void onReceive(Context context, Intent intent) {
        // A null intent produces no callback at all.
        if (intent == null) {
            return;
        }
        // -1: no connectivity, 1: connected, 0: not connected
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            this.context.onConnectivityChanged(Integer.valueOf(-1));
            return;
        }
        if (GeoNetUtils.isConnected(context)) {
            this.context.onConnectivityChanged(Integer.valueOf(1));
            return;
        }
        this.context.onConnectivityChanged(Integer.valueOf(0));
    }
}
