/*
 * Base for callbacks that act on whether required components are installed for an activity.
 * onReCheck asks the platform implementation through isInstall, then calls onComplete when the
 * answer is true or onError otherwise; onError hands a fixed-message exception to the account
 * listener on the UI thread. waitInstallCallback queues a background command that waits for the
 * activity to come back on top before it rechecks.
 */
package com.obtatec.gsp.service;

import android.app.Activity;

import com.obtatec.gsp.service.account.sdk.listener.GioneeAccountBaseListener;
import com.obtatec.gsp.util.GnCommonUtil;

import java.util.ArrayList;

public abstract class GnInstallListener {

	Activity mActivity;
	GioneeAccountBaseListener mGioneeAccountBaseListener;
	GnCommplatformImplForBase mGnCommplatformImpl;
	
	public GnInstallListener(Activity activity,GioneeAccountBaseListener gioneeAccountBaseListener,GnCommplatformImplForBase gnCommplatformImpl)
	{
		mActivity = activity;
		mGioneeAccountBaseListener = gioneeAccountBaseListener; 
		mGnCommplatformImpl = gnCommplatformImpl;
	}
	
	/**
	 * Does nothing by default; a subclass overrides it to continue after a successful check.
	 */
	public void onComplete() {

	};

	public void onError() {

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mGioneeAccountBaseListener.onError(new Exception(
						"请先安装Amigo Play安全插件"));
			}
		});
	}

	public void onReCheck() {

		// Both lists are passed in empty, and whatever they hold after the call is not read.
		boolean isInstall = mGnCommplatformImpl.isInstall(mActivity, new ArrayList<String>(),
				new ArrayList<String>());

		if (isInstall) {
			onComplete();

		} else {
			onError();
		}

	} 

	/**
	 * Polls every 100 ms until mActivity is the top app, then rechecks once. There is no timeout;
	 * an interrupt is logged, restored and stops polling without a recheck.
	 */
	public void waitInstallCallback() {
		GnGetMessageService.getInStance().add(new GnCommand() {

			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {

						e.printStackTrace();
						Thread.currentThread().interrupt();
						break;
					}
					if (GnCommonUtil.isTopApp(mActivity)) {
						onReCheck();
						break;
					}

				}
			}

		}, "waitInstallCallback");
	}

}
