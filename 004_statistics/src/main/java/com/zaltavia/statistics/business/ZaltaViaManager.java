/*
 * Singleton that receives statistics intents, turns each into a message on one background handler
 * thread, and hands the work to jobs on a thread pool. The same handler drives the upload cycle:
 * code 600 sends stored data through NetTransmitManager, and the result codes that come back to
 * this handler delete sent rows, resync rules or reset gathered state. Before an upload, canUpload
 * checks the network, the mobile-data policy and the user-improvement consent. Consent is read
 * from a settings class found by reflection, then from a content provider, then from a bound
 * remote service. The constructor order matters: the handler thread and Ruler must exist before
 * DataManager is built, and the service is bound up front only when neither of the first two
 * sources answers.
 */
package com.zaltavia.statistics.business;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface;
import com.zaltavia.statistics.business.events.AppEvent;
import com.zaltavia.statistics.database.MyContentProvider;
import com.zaltavia.statistics.job.HandleActivityPausedJob;
import com.zaltavia.statistics.job.HandleActivityResumeJob;
import com.zaltavia.statistics.job.HandleAppEventJob;
import com.zaltavia.statistics.job.HandleErrorJob;
import com.zaltavia.statistics.rule.Ruler;
import com.zaltavia.statistics.rule.RulesObject;
import com.zaltavia.statistics.threadpool.ZaltaViaThreadPoolManager;
import com.zaltavia.statistics.transmit.NetTransmitManager;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.MyDatabaseUtils;
import com.zaltavia.statistics.util.NetworkUtils;
import com.zaltavia.statistics.util.Utils;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 流统注册中心
 */
public final class ZaltaViaManager {
	private static final String TAG = "ZaltaViaManager";

	/**
	 * 用户是否与用户体验改进计划关联在一起，默认是true
	 */
	private AtomicBoolean mAssociateUserImprovementPlan = new AtomicBoolean(
			true);
	/**
	 * Lock for setUploadEnabledWhenDataConnection, so Ruler's stored flag and
	 * mEnableUploadWhenGprs are written together.
	 */
	private Object mSynObject = new Object();
	private Context mContext;
	/**
	 * Overwritten in the constructor with the value Ruler has stored, so the setting survives
	 * across process restarts.
	 */
	private boolean mEnableUploadWhenGprs = false;

	/**
	 * Static and started only in initHandler; getInstance builds one instance, so start runs once,
	 * and a second start would throw IllegalThreadStateException.
	 */
	private static HandlerThread sHandlerThread = new HandlerThread(
			"handler message backagroud thread");
	private MyHandler mHandler;

	private ZaltaViaThreadPoolManager mThreadPoolManager = ZaltaViaThreadPoolManager
			.getInstance();
	private Ruler mRuler;
	private DataManager mDataManager;
	private NetTransmitManager mNetTransmitManager;
	public boolean isAssociateUserImprovementPlan() {
		return mAssociateUserImprovementPlan.get();
	}

	public void setAssociateUserImprovementPlan(
			boolean associateUserImprovementPlan) {
		this.mAssociateUserImprovementPlan.set(associateUserImprovementPlan);
	}

	/**
	 * Static flag that callers outside this class set; isActivityPaused simply returns its
	 * negation.
	 */
	private static AtomicBoolean sActivityResumed = new AtomicBoolean(false);

	public static void setActivityResumed(boolean isResume) {
		sActivityResumed.set(isResume);
	}

	public static boolean isActivityResumed() {
		return sActivityResumed.get();
	}

	public static boolean isActivityPaused() {
		return !sActivityResumed.get();
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Runs on sHandlerThread. Codes 103 to 106 come from handleIntent with the Intent in obj,
		 * and the remaining codes carry transmit results or the upload request. Any exception is
		 * caught here so the looper keeps running, and an unknown code, including the 0 that
		 * handleIntent sends for an unmatched action, matches no case and is ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			if(Utils.isNull(msg)){
				return;
			}
			LogUtils.logd(TAG, LogUtils.getMethodName() + "msg: " + msg.what);
			try {
				switch (msg.what) {
				// Activity启动
				case 103:
					handleActivityStartMessage(msg);
					break;
				// Activity退出
				case 104:
					handleActivityQuitMessage(msg);
					break;
				// 自定义事件
				case 105:
					handleAppEventMessage(msg);
					break;
				// 异常
				case 106:
					handleExceptionMessage(msg);
					break;
				case 201:
					handleHasUpdateMessage();
					break;
				case 202:
					handleHasNoUpdateMessage();
					break;
				// 传输失败
				case 203:
				// Codes 203 and 205 share the failure path: the gathered data info is reset and
				// the state returns to waiting for upload.
				case 205:
					handleTransmitFailedMessage();
					break;
				case 204:
					handleSyncCfgMessage();
					break;
				case 206:
					handleSyncOkMessage(msg);
					break;
				// 上传到服务器
				case 600:
					handleUploadMessage();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * msg.obj must be a RulesObject; the new rules are applied before the state returns to
		 * waiting for upload.
		 */
		private void handleSyncOkMessage(Message msg) {
			RulesObject rule = (RulesObject) msg.obj;
			doUpdateRules(rule);
			mNetTransmitManager
					.setSendStatus(NetTransmitManager.SendStatus.STATUS_WAIT_UPLOAD);
		}
		private void handleSyncCfgMessage() {
			syncCfgWithServer();
		}
		private void handleTransmitFailedMessage() {
			doAfterUploadFailed();
			mNetTransmitManager
					.setSendStatus(NetTransmitManager.SendStatus.STATUS_WAIT_UPLOAD);
		}
		private void handleHasNoUpdateMessage() {
			doAfterUploadSuccess();
			mNetTransmitManager
					.setSendStatus(NetTransmitManager.SendStatus.STATUS_WAIT_UPLOAD);
		}
		/**
		 * If the day has changed, the per-day data info is reset before sending; mHandler is
		 * passed so the transmit manager can post its result back to this handler.
		 */
		private void handleUploadMessage() {
			mRuler.resetAllDataInfoIfNextDay();
			mNetTransmitManager.sendStatisticsInfos(mDataManager,
					mHandler);
		}
		/**
		 * Unlike 202, this success path leaves the send status alone and asks for a configuration
		 * sync instead.
		 */
		private void handleHasUpdateMessage() {
					doAfterUploadSuccess();
					mNetTransmitManager.requestSyncCfg(mContext,
							mHandler);
		}
		/**
		 * The Intent extra must deserialize to a Throwable; a wrong type throws
		 * ClassCastException, which handleMessage catches.
		 */
		private void handleExceptionMessage(Message msg) {
			Intent intent = (Intent) msg.obj;
			Throwable throwable = (Throwable) intent
					.getSerializableExtra("errorException");
			handlerErrorException(throwable);
		}
		/**
		 * Any of the three extras may be null; handlerAppEventId drops the event when eventId is
		 * empty.
		 */
		private void handleAppEventMessage(Message msg) {
			Intent intent = (Intent) msg.obj;
			String eventId = intent
					.getStringExtra("eventId");
			String label = intent
					.getStringExtra("eventLabel");
			String paramMap = intent
					.getStringExtra("paramMap");
			handlerAppEventId(eventId, label, paramMap);
		}
		private void handleActivityQuitMessage(Message msg) {
			Intent intent = (Intent) msg.obj;
			String activityName = intent
					.getStringExtra("activityName");
			handlerActivityPause(activityName);
		}
		private void handleActivityStartMessage(Message msg) {
			Intent intent = (Intent) msg.obj;
			String activityName = intent
					.getStringExtra("activityName");
			handlerActivityResume(activityName);
		}
	}
	private void initAllManagers() {
		mDataManager = new DataManager(mContext, mRuler);
		mNetTransmitManager = NetTransmitManager.getInstance();
	}

	/**
	 * The timestamp is taken when the handler thread processes the message, not when the intent
	 * was sent, so a busy queue delays the recorded time.
	 */
	private void handlerActivityResume(String activityName) {
		HandleActivityResumeJob job = new HandleActivityResumeJob(mContext,
				activityName, System.currentTimeMillis());
		mThreadPoolManager.submitTask(job);
	}

	private void handlerErrorException(final Throwable throwable) {
		HandleErrorJob job = new HandleErrorJob(mContext, throwable);
		mThreadPoolManager.submitTask(job);
	}

	private void handlerActivityPause(String activityName) {
		HandleActivityPausedJob job = new HandleActivityPausedJob(mContext,
				activityName, System.currentTimeMillis());
		mThreadPoolManager.submitTask(job);
	}

	/**
	 * Events without an id are discarded; the others are stamped with Ruler's current session id.
	 */
	private void handlerAppEventId(String eventId, String label,
			String paramMap) {
		if (Utils.isStringNull(eventId)) {
			return;
		}
		AppEvent appEvent = new AppEvent(eventId, label,
				mRuler.getSessionID(), System.currentTimeMillis(), paramMap);
		HandleAppEventJob job = new HandleAppEventJob(mContext, appEvent);
		mThreadPoolManager.submitTask(job);
	}

	/**
	 * The checks run in a fixed order. With no network the result is false; on a mobile network
	 * while mEnableUploadWhenGprs is false the result is false before consent is consulted.
	 * Consent is checked only when the Utils ROM flag and the association flag are both true;
	 * otherwise a usable network alone returns true.
	 */
	public boolean canUpload() {
		if (NetworkUtils.isNetworkNotAvailable(mContext)) {
			LogUtils.logd(TAG, "network isn't valid!");
			return false;
		}

		if (NetworkUtils.isMobileNetwork(mContext)
				&& isDisabledUploadWhenGprs()) {
			LogUtils.logd(TAG, "moblie network and disabled upload");
			return false;
		}

		// 如果与用户体验改进计划关联
		if (Utils.IS_GIONEE_ROM
				&& isAssociateUserImprovementPlan()) {
			if (isUserImprovementEnabled()) {
				return true;
			} else {
				LogUtils.logd(TAG, "can not upload");
				return false;
			}
		}
		return true;
	}

	/**
	 * 查看用户体验改进计划的使用情况
	 * @return  true 如果使用了用户体验改进计划
	 * @return false 如果禁用了用户体验改进计划
	 */
	private boolean isUserImprovementEnabled() {
		// Each of the first two sources throws RuntimeException when it cannot give an answer,
		// which moves the lookup to the next source. The last source never throws and returns
		// false on any failure.
		try{
			return getImprovementStateFromSetting();
		}catch(RuntimeException e){
			LogUtils.logd(TAG, "isUserImprovementEnabled() " + e.toString());
			try{
				return getImprovementStateFromCustomerServiceProvider();
			}catch(RuntimeException e1){
				LogUtils.logd(TAG, "isUserImprovementEnabled() " + e1.toString());
				return getImprovementStateFromCustomerService();
			}
		}
	}

	/**
	 * @throw RuntimeException 当查询用户体验改进计划画出错时抛出此异常
	 * @return true 如果使用了用户体验改进计划
	 * @return false 如果禁用了用户体验改进计划
	 */
	@SuppressWarnings("unchecked")
	private boolean getImprovementStateFromSetting() {
		try {
			// The class and its getInt method are resolved at run time, so a missing class
			// surfaces as an exception caught below.
			Class clazz = Class.forName("amigo.provider.AmigoSettings");
			Method method = clazz.getMethod("getInt", ContentResolver.class, String.class, int.class);
			// Passed as the default for an absent key; -1 is neither 0 nor 1, so it falls through
			// to the throw, as does a null result, whose unboxing throws inside the try.
			int errorResult = -1;
			Integer state = (Integer) method.invoke(clazz, mContext.getContentResolver(), "user_experience", errorResult);
			LogUtils.logd(TAG, "getImprovementStateFromSetting state = " + state);
			if(state == 0){
				return false;
			}else if (state == 1){
				return true;
			}
		} catch (Exception e) {
			LogUtils.logd(TAG, "getImprovementStateFromSetting() " + e.toString());
		}
		
		throw new RuntimeException("can not get state from setting");
	}
	
	/**
	 * @throw RuntimeException 当查询用户体验改进计划画出错时抛出此异常
	 * @return true 如果使用了用户体验改进计划
	 * @return false 如果禁用了用户体验改进计划
	 */
	private boolean getImprovementStateFromCustomerServiceProvider(){
		Cursor c = null;
		try{
			// Any state other than "Y", including null, counts as disabled; only an exception
			// leads to the throw, and the finally block closes the cursor on every path.
			c = MyDatabaseUtils.getSimpleCursor("content://com.obtatec.gncustomerservice/improvement", mContext);
			String state = MyDatabaseUtils.getStringColumValue(c, "state");
			LogUtils.loge(TAG, LogUtils.getMethodName() + " state = " + state);
			if(!"Y".equals(state)){
				return false;
			}
			return true;	
		}catch(Exception e){
			LogUtils.loge(TAG, "getImprovementStateFromCustomerServiceProvider() " + e.toString());
		}finally{
			MyDatabaseUtils.closeCursor(c);
		}
		
		throw new RuntimeException("can not get state from customer provider");
	}
	
	/**
	 * @return true 如果使用了用户体验改进计划
	 * @return false 如果禁用了用户体验改进计划，或服务未绑定、查询出错
	 */
	private boolean getImprovementStateFromCustomerService() {
		try {
			// If the service is not bound yet, this call starts the bind and reports false. Later
			// calls use the interface once onServiceConnected has set it.
			synchronized (mBindServiceSynobject) {
				if (needBindIStatisticsService()) {
					bindIStatisticsService();
					LogUtils.loge(TAG, "getImprovementStateFromCustomerService() sIStatisticsInterface is null");
					return false;
				}

				return sIStatisticsInterface.getUserImprovementState();
			}
		} catch (Exception e) {
			LogUtils.loge(TAG, "getImprovementStateFromCustomerService ", e);
			// After a remote failure the connection is dropped, so the next call sees no interface
			// and binds again.
			unbindIStatisticsService();
			return false;
		}
	}

	/**
	 * @return true 如果需要绑定服务
	 * @return false 如果不需要，已经绑定了
	 */
	private boolean needBindIStatisticsService() {
		return sIStatisticsInterface == null;
	}

	/**
	 * 绑定服务
	 */
	private void bindIStatisticsService() {

		// Re-entering mBindServiceSynobject from getImprovementStateFromCustomerService is allowed
		// because Java monitors are reentrant.
		synchronized (mBindServiceSynobject) {
			LogUtils.logd(TAG, "Thread " + Thread.currentThread().getId() + " " + "bindIStatisticsService ");
			// The interface class name is used as the action, and the intent is limited to the
			// service's package so that it resolves to that one service.
			final Intent intent = new Intent(IStatisticsInterface.class.getName()).setPackage("com.obtatec.gncustomerservice");
			mContext.bindService(intent, mCustomerServiceConnection,Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 反绑定
	 */
	private void unbindIStatisticsService() {
		
		synchronized (mBindServiceSynobject) {
			LogUtils.logd(TAG, "unbindIStatisticsService");
			// Cleared before unbinding so needBindIStatisticsService returns true on the next
			// lookup.
			sIStatisticsInterface = null;
			mContext.unbindService(mCustomerServiceConnection);
		}
	}

	/**
	 * Queues code 600 so that the upload runs on the handler thread, one message at a time after
	 * earlier queued events.
	 */
	public void sendUploadMessage() {
		Message msg = mHandler
				.obtainMessage(600);
		msg.sendToTarget();
	}
	/**
	 * 获取DataManager
	 * 
	 * @return
	 */
	public DataManager getDataManager() {
		return mDataManager;
	}
	/**
	 * 获取Ruler
	 * 
	 * @return
	 */
	public Ruler getRuler() {
		return mRuler;
	}

	/**
	 * Shared by codes 201 and 202. Ruler records the success first, then the four tables are
	 * pruned, and finally DataManager's public-info MD5 is stored back into Ruler.
	 */
	private void doAfterUploadSuccess() {
		mRuler.setDataInfoIfSuccess();
		mDataManager.deleteSessionByMaxRowId();
		mDataManager.deleteActivityByMaxRowId();
		mDataManager.deleteAppEventByMaxRowId();
		mDataManager.deleteExceptionByMaxRowId();
		mRuler.setPublicInfoMD5Code(mDataManager
				.getPublicInfoMD5Code());
	}

	/**
	 * 上传失败时，重置已获取的数据信息
	 */
	private void doAfterUploadFailed() {
		mRuler.resetDataInfoGotten();
	}

	/**
	 * 更新规则
	 */
	private void doUpdateRules(RulesObject rule) {
		// Ruler takes the new rules before DataManager reads its values, so DataManager sees the
		// updated rules.
		mRuler.updateRules(rule);
		mDataManager.getRulesValues(mRuler);
	}

	private void syncCfgWithServer() {
		mNetTransmitManager.requestSyncCfg(mContext, mHandler);
	}
	/**
	 * 当程序出现异常退出时，为最后一个Activity补记暂停
	 */
	public void handleCrash() {
		// Submitted straight to the thread pool rather than through the handler, so it does not
		// wait behind queued messages; the name comes from Ruler's last recorded activity.
		HandleActivityPausedJob activityJob = new HandleActivityPausedJob(
				mContext, mRuler.getLastActivityName(), System.currentTimeMillis());
		mThreadPoolManager.submitTask(activityJob);
	}

	/**
	 * @param enabled True to allow uploading log when user's data connection
	 *                is active. False to forbid uploading log when user's data
	 *                connection is active.
	 */
	public void setUploadEnabledWhenDataConnection(boolean enabled) {
		synchronized (mSynObject) {
			LogUtils.logd(TAG, LogUtils.getMethodName() + enabled);
			mRuler.setUploadEnabledWhenDataConnection(enabled);
			mEnableUploadWhenGprs = enabled;
		}
	}

	public boolean isEnabledUploadWhenGprs() {
		return mEnableUploadWhenGprs;
	}

	public boolean isDisabledUploadWhenGprs() {
		return !mEnableUploadWhenGprs;
	}

	static private ZaltaViaManager sInstance = null;

	private ZaltaViaManager(Context app) {
		// The singleton keeps the application context, not the context the caller passed in.
		mContext = app.getApplicationContext();
		initContentProvider();
		initHandler();
		// Ruler must exist before initAllManagers, because DataManager is constructed with it.
		mRuler = new Ruler(mContext);
		mEnableUploadWhenGprs = mRuler.isUploadWhenGprsEnabled();
		initAllManagers();
		bindIStatisticsServiceIfNeed();
	}
	private void initContentProvider() {
		MyContentProvider.getInstance(mContext);
	}

	private void initHandler() {
		// start must precede getLooper, which blocks until the thread's looper is ready.
		sHandlerThread.start();
		mHandler = new MyHandler(sHandlerThread.getLooper());
	}
	private void bindIStatisticsServiceIfNeed(){
		// Both probes call the real lookups, and the service is bound ahead of time only when both
		// fail, so it can be ready by the time canUpload needs it.
		if (!isUserImpStateInSetting() && !isUserImpStateInCustomerProvider()) {
			bindIStatisticsService();
		}
	}
	/**
	 * Synchronized so that concurrent first calls cannot build two instances and start the static
	 * thread twice.
	 */
	public static synchronized ZaltaViaManager getInstance(Context app) {
		if (sInstance == null) {
			sInstance = new ZaltaViaManager(app);
		}
		return sInstance;
	}

	/**
	 * Submits the error job directly from the calling thread, bypassing the handler queue that
	 * code 106 uses.
	 */
	public void handlerUncaughtException(Context context, Throwable throwable) {
		handlerErrorException(throwable);
	}
	
	private boolean isUserImpStateInSetting() {
		try{
			getImprovementStateFromSetting();
			return true;
		}catch(Exception e){
			return false;
		}
	}
	private boolean isUserImpStateInCustomerProvider() {
		try{
			getImprovementStateFromCustomerServiceProvider();
			return true;
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * A null intent is ignored. An unrecognized action still sends a message with what 0 and no
	 * obj, which handleMessage ignores.
	 */
	public void handleIntent(Intent intent) {
		if(Utils.isNull(intent)){
			return;
		}
		Message msg = Message.obtain();
		String action = intent.getAction();
		if ("com.zaltavia.statistics.activity.start".equals(action)) {
			msg.what = 103;
			msg.obj = intent;
		} else if ("com.zaltavia.statistics.activity.quit".equals(action)) {
			msg.what = 104;
			msg.obj = intent;
		} else if ("com.zaltavia.statistics.app_event".equals(action)) {
			msg.what = 105;
			msg.obj = intent;
		} else if ("com.zaltavia.statistics.error_exception".equals(action)) {
			msg.what = 106;
			msg.obj = intent;
		}

		mHandler.sendMessage(msg);
	}
	private Object mBindServiceSynobject = new Object();
	/**
	 * Static and shared; every read and write here is made under mBindServiceSynobject.
	 */
	static private IStatisticsInterface sIStatisticsInterface = null;
	/**
	 * Sets the interface when the bind completes and clears it on disconnect, which makes the next
	 * lookup bind again.
	 */
	private ServiceConnection mCustomerServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (mBindServiceSynobject) {
				sIStatisticsInterface = null;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			synchronized (mBindServiceSynobject) {
				LogUtils.logd(TAG, LogUtils.getMethodName()
						+ "customer service bind success!");
				sIStatisticsInterface = IStatisticsInterface.Stub
						.asInterface(service);
			}
		}

	};

}
