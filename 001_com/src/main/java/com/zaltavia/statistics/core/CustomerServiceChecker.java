/*
 * Reads the user-experience option from a bound remote service, keeping the interface in a static
 * field guarded by a static lock. Construction starts binding, and CustomerServiceConnection fills
 * or clears the interface as the connection changes. A read made while no interface is present
 * starts a new bind and reports false, so early reads can return false until the connection
 * arrives. A failed remote call unbinds and clears the interface, so the next read binds again.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface;
import com.zaltavia.statistics.util.LogUtils;

public class CustomerServiceChecker extends ImprovementChecker {

    protected static final String TAG = CustomerServiceChecker.class
            .getSimpleName();

    /**
     * Guards service against the binder callbacks; CustomerServiceConnection locks the same
     * object. Static, as service is.
     */
    static Object lock = new Object();

    /**
     * Shared by every instance and written only under lock, by this class and by the connection
     * callbacks.
     */
    static IStatisticsInterface service = null;
    private ServiceConnection connection = new CustomerServiceConnection(this);

    public CustomerServiceChecker(Context context) {
        super(context);
        bindService();
    }

    @Override
    protected boolean readImprovementState() {
        try {
            synchronized (lock) {
                // The lock is held across the check and the call, so a disconnect cannot clear the
                // service between them. bindService locks the same object again, which works
                // because the lock is reentrant.
                if (this.isServiceMissing()) {
                    bindService();
                    LogUtils.error(TAG, "getImprovementStateFromCustomerService() sIStatisticsInterface is null");
                    return false;
                } else {
                    return service.getUserImprovementState();
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "getImprovementStateFromCustomerService ", e);
            // Drops the possibly dead binder, forcing a fresh bind on the next read.
            unbindService();
            return false;
        }
    }

    private boolean isServiceMissing() {
        boolean missing;
        if (service == null) {
            missing = true;
        } else {
            missing = false;
        }
        return missing;
    }

    private void bindService() {
        synchronized (lock) {
            try {
                LogUtils.debug(TAG, "Thread " + Thread.currentThread().getId()
                        + " bindIStatisticsService ");
                // Action is the interface's class name; the package makes the intent explicit, as
                // Android 5.0 and later require for services.
                Intent intent = new Intent(IStatisticsInterface.class.getName()).setPackage("com.obtatec.gncustomerservice");
                // A bind failure is only logged, so the service simply stays null.
                context.bindService(intent, connection,
                        Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                LogUtils.debug(TAG, LogUtils.formatCaller("bindIStatisticsService") + e.toString());
            }
        }
    }

    private void unbindService() {
        synchronized (lock) {
            try {
                LogUtils.debug(TAG, "unbindIStatisticsService");
                service = null;
                context.unbindService(connection);
            } catch (Exception e) {
                LogUtils.debug(TAG, LogUtils.formatCaller("unbindIStatisticsService") + e.toString());
            }
        }
    }
}
