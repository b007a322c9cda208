/*
 * Connection callback that keeps CustomerServiceChecker's shared service field current. Each
 * update happens under the checker's lock, so readers never see a half-updated field.
 */
package com.zaltavia.statistics.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface;
import com.zaltavia.statistics.util.LogUtils;

class CustomerServiceConnection implements ServiceConnection {

        final CustomerServiceChecker owner;

        CustomerServiceConnection(CustomerServiceChecker checker) {
            owner = checker;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (owner.lock) {
                owner.service = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (owner.lock) {
                LogUtils.debug(owner.TAG, LogUtils.formatCaller("onServiceConnected")
                        + "customer service bind success!" );
                // Wraps the raw binder in the generated interface before storing it.
                owner.service = IStatisticsInterface.Stub.asInterface(service);
            }
        }
    }
