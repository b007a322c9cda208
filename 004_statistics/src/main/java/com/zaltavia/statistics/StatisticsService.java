/*
 * Records an app's usage statistics. Lifecycle calls, events and errors arrive as intents through
 * onStartCommand and become messages for a handler on its own background thread, and most of them
 * are then run as commands on GnCachedThreadService. Resume and pause commands group activities
 * into sessions: the session id and the start and quit times live in Ruler, and rows are written
 * through DataManager. If a pause or an event is followed by five seconds with no resume,
 * CHECK_UPLOAD is posted, and ScheduleManager, NetTransmitManager and ParseSyncCfgManager drive
 * the upload and config sync that follow. The single instance comes from getInstance, whose
 * constructor runs onCreate.
 */
package com.zaltavia.statistics;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.obtatec.account.aidl.GNAccountInterface;
import com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface;
import com.zaltavia.statistics.business.DataManager;
import com.zaltavia.statistics.business.events.ActivityEvent;
import com.zaltavia.statistics.business.events.AppEvent;
import com.zaltavia.statistics.business.events.SessionEvent;
import com.zaltavia.statistics.database.MyContentProvider;
import com.zaltavia.statistics.rule.ParseSyncCfgManager;
import com.zaltavia.statistics.rule.Ruler;
import com.zaltavia.statistics.schedule.ScheduleManager;
import com.zaltavia.statistics.service.GnCachedThreadService;
import com.zaltavia.statistics.service.GnCommand;
import com.zaltavia.statistics.transmit.NetTransmitManager;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.SessionUtil;
import com.zaltavia.statistics.util.Utils;

import java.io.InputStream;

public class StatisticsService {
	private static final String TAG = "StatisticsService";
	
	/**
	 * Lock shared by singleton creation and the resume flag.
	 */
	private static  Object sObject = new Object();
	/**
	 * volatile, so the unlocked first check in getInstance sees a fully built instance.
	 */
	private static volatile StatisticsService sStatisticsService = null;
	
	private DataManager mDataManager;
	private Ruler mRuler;
	private NetTransmitManager mNetTransmitManager;	
	private ParseSyncCfgManager mParseSyncCfgManager;
	private ScheduleManager mScheduleManager;	

	private MyHandler mHandler;
	private Context mContext;	
	/**
	 * When true, isUploadStatisticsData also asks the customer service for the user improvement
	 * state before allowing an upload.
	 */
	private boolean mAssociateUserImprovementPlan = true;
	public boolean isAssociateUserImprovementPlan() {
		return mAssociateUserImprovementPlan;
	}

	public void setAssociateUserImprovementPlan(
			boolean associateUserImprovementPlan) {
		this.mAssociateUserImprovementPlan = associateUserImprovementPlan;
	}
	
	/**
	 * Holds only 0 or 1, set by the last lifecycle call: 1 after a resume, 0 after a pause.
	 */
	private static Integer sResumeActivityCount = 0;
	
	/**
	 * The last caller wins: true sets 1 and false sets 0, whatever the earlier value was.
	 */
	public static void statisticsResumeActivityCount(boolean increase){
		synchronized(sObject){
			if(increase){
				sResumeActivityCount = 1;
			}
			else{
				sResumeActivityCount = 0;
			}
		}
	}
	
	public static int getResumeActivityCount(){
		synchronized(sObject){
			LogUtils.log(TAG, Utils.getFunctionName() + "sResumeActivityCount = " + sResumeActivityCount);
			return sResumeActivityCount;
		}
	}
	
	/**
	 * Blocks the calling thread for up to five seconds, polling once a second, so a quick pause
	 * followed by a resume does not trigger an upload. For example, a resume two seconds after the
	 * pause makes it return at the second poll. CHECK_UPLOAD is posted only if the flag stays 0
	 * through all five polls, and nothing happens if an activity is already resumed when this is
	 * called.
	 */
	public void checkIsNeedUpload(){
		try {
			if((getResumeActivityCount() == 0)){
				for(int i = 0;i < 5;i++) {
					Thread.sleep(1000L);
					if(getResumeActivityCount() != 0){
						LogUtils.log(TAG, Utils.getFunctionName() + "sResumeActivityCount = " + sResumeActivityCount +",return");
						return;
					}
				}
				Message msg = Message.obtain();
				msg.what = Constants.Message.CHECK_UPLOAD;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set once the account service connects and passed to DataManager; reset to null on
	 * disconnect, and DataManager is not told.
	 */
	private GNAccountInterface mGnAccountInterface = null;
	private ServiceConnection mAccountServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mGnAccountInterface = null;
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.log(TAG, Utils.getFunctionName() + " account service bind success!");
			mGnAccountInterface = GNAccountInterface.Stub.asInterface(service);
			mDataManager.setGNAccountInterface(mGnAccountInterface);
		}
	};
	
	
	/**
	 * Null until the customer service connects; while it is null, isUploadStatisticsData skips the
	 * improvement check.
	 */
	private IStatisticsInterface mIStatisticsInterface = null;
	private ServiceConnection mCustomerServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mIStatisticsInterface = null;
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.log(TAG, Utils.getFunctionName() + "customer service bind success!");
			mIStatisticsInterface = IStatisticsInterface.Stub.asInterface(service);
		}
	};
	/**
	 * Reached only through getInstance; onCreate swaps the given context for its application
	 * context.
	 */
	private StatisticsService(Context context){
		mContext = context;
		onCreate();
	}
	/**
	 * Double-checked locking means only the first caller's context is ever used, and later
	 * contexts are ignored.
	 */
	public static StatisticsService getInstance(Context context){
		if(Utils.isNull(sStatisticsService)){
			synchronized (sObject) {				
				if(Utils.isNull(sStatisticsService)){
					sStatisticsService = new StatisticsService(context);				
				}
			}
		}
		return sStatisticsService;
	}
	/**
	 * Runs onStartCommand on the caller's thread and drops its return value.
	 */
	public void startService(Intent intent){
		onStartCommand(intent);
	}
	public void handlerUncaughtException(Context ctx,Throwable ex){
		mDataManager.handlerErrorException(ctx,ex);
	}
	/**
	 * Order matters: the handler thread must exist before NetTransmitManager receives mHandler,
	 * and Ruler must exist before DataManager. Both bindings are asynchronous, so the interface
	 * fields stay null until their callbacks arrive.
	 */
	public void onCreate() {
		LogUtils.log(TAG, Utils.getFunctionName());
		
		mContext = mContext.getApplicationContext();			
		
		HandlerThread ht = new HandlerThread("athread");
		ht.start();
		mHandler = new MyHandler(ht.getLooper());	
		
		mRuler = new Ruler(mContext);		
		mDataManager = new DataManager(mContext,mRuler);
		mNetTransmitManager = new NetTransmitManager(mContext,mHandler);
		mParseSyncCfgManager = new ParseSyncCfgManager();
		mScheduleManager = new ScheduleManager();
		
		mScheduleManager.setDataManager(mDataManager);
		mScheduleManager.setNetTransmitManager(mNetTransmitManager);
		mScheduleManager.setParseSyncCfgManager(mParseSyncCfgManager);
		mScheduleManager.setRulerModuleInstance(mRuler);
		
		bindAccountService();
		bindIStatisticsService();
	}

	/**
	 * Maps the four known actions to message codes and posts the intent itself as msg.obj. A null
	 * intent or any other action posts nothing. The result is START_STICKY in every case.
	 */
	public int onStartCommand(Intent intent) {	
		Message msg = Message.obtain();						
		if(intent != null){
			String action = intent.getAction();			
			if("com.zaltavia.statistics.activity.start".equals(action)){
				msg.what = Constants.Message.ACTIVITY_START;			
				msg.obj = intent;			
			}else if("com.zaltavia.statistics.activity.quit".equals(action)){
				msg.what = Constants.Message.ACTIVITY_QUIT;
				msg.obj = intent;
			}else if("com.zaltavia.statistics.app_event".equals(action)){
				msg.what = Constants.Message.ACTIVITY_APP_EVENT;
				msg.obj = intent;
			}else if("com.zaltavia.statistics.error_exception".equals(action)){
				msg.what = Constants.Message.ACTIVITY_ERROR_EXCEPTION;
				msg.obj = intent;
			}else{
				return Service.START_STICKY;
			}
			mHandler.sendMessage(msg);			
		}	
		return Service.START_STICKY;
	}
	
	/**
	 * Runs on the "athread" HandlerThread, so messages are handled one at a time, in order. The
	 * outer catch keeps one failing message from stopping the looper thread.
	 */
	private class MyHandler extends Handler{		

		public MyHandler(Looper looper) {
			super(looper);
		}
		public void handleMessage(Message msg){			
			if(null == msg){
				return;
			}
			LogUtils.log(TAG, Utils.getFunctionName() + "msg: " + msg.what);
			try {
				switch(msg.what){
					case Constants.Message.ACTIVITY_START:{
						Intent intent = (Intent) msg.obj;					
						String activityName = intent.getStringExtra("activityName");					
						handlerActivityResume(activityName);
					}
					break;
					case Constants.Message.ACTIVITY_QUIT:{
						Intent intent = (Intent) msg.obj;					
						String activityName = intent.getStringExtra("activityName");
						handlerActivityPause(activityName);
					}	
					break;
					case Constants.Message.ACTIVITY_APP_EVENT:{
						Intent intent = (Intent) msg.obj;					
						String eventId = intent.getStringExtra("eventId");
						String eventLabel = intent.getStringExtra("eventLabel");
						String paramMap = intent.getStringExtra("paramMap");
						handlerAppEventId(eventId,eventLabel,paramMap);
					}	
					break;
					case Constants.Message.ACTIVITY_ERROR_EXCEPTION:{
						Intent intent = (Intent) msg.obj;					
						// Depends on the sender putting a Throwable under this key as a
						// Serializable extra.
						Throwable exception = (Throwable) intent.getSerializableExtra("errorException");					
						mDataManager.handlerErrorException(mContext,exception);
					}	
					break;
					// The TRANSMIT_* codes are not posted from this class. On this code the
					// schedule is updated first, and then a config sync is requested.
					case Constants.Message.TRANSMIT_OK_HAS_UPDATE:{						
						mScheduleManager.checkSchedule(Constants.ScheduleAction.ACTION_UPLOAD_SUCCESS);
						mNetTransmitManager.requestSyncCfg();
					}
					break;
					case Constants.Message.TRANSMIT_OK_NO_UPDATE:{
						mScheduleManager.checkSchedule(Constants.ScheduleAction.ACTION_UPLOAD_SUCCESS);
					}
					break;
					case Constants.Message.TRANSMIT_FAIL:{
						mScheduleManager.checkSchedule(Constants.ScheduleAction.ACTION_UPLOAD_FAILED);
					}
					break;
					case Constants.Message.TRANSMIT_REQUEST_SYNC_CFG:{
						mNetTransmitManager.requestSyncCfg();
					}
					break;
					case Constants.Message.TRANSMIT_OK_SYNC_CFG:{
						// msg.obj must be an InputStream here. If parsing throws, ACTION_UPDATE_RULES
						// is skipped.
						InputStream inputStream = (InputStream) msg.obj;
						try {
							mParseSyncCfgManager.parseCfgDataFromStream(inputStream);
							mScheduleManager.checkSchedule(Constants.ScheduleAction.ACTION_UPDATE_RULES);
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
					break;
					case Constants.Message.CHECK_UPLOAD:{
						// Runs on every CHECK_UPLOAD, before the upload decision.
						mRuler.resetAllDataInfoIfNextDay();
						if(isUploadStatisticsData()){
							mScheduleManager.checkSchedule(Constants.ScheduleAction.ACTION_NEED_TO_UPLOAD);
						}
					}	
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Returns what ConnectivityManager reports as the active network, which is null when none is
	 * active.
	 */
	public NetworkInfo getActiveNetInfo(){
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
	
	private void bindAccountService() {
		LogUtils.log(TAG, Utils.getFunctionName());
		// Sets only an action, while the customer service intent also names its package.
		Intent intent = new Intent(GNAccountInterface.class.getName());
		mContext.bindService(intent, mAccountServiceConnection, Service.BIND_AUTO_CREATE);
	}
	
	private void bindIStatisticsService() {
		LogUtils.log(TAG, Utils.getFunctionName());
		Intent intent = new Intent(IStatisticsInterface.class.getName()).setPackage("com.obtatec.gncustomerservice");
		mContext.bindService(intent, mCustomerServiceConnection, Service.BIND_AUTO_CREATE);		
	}
	
	/**
	 * The work runs on GnCachedThreadService, not on the handler thread. A pause longer than 30
	 * seconds, measured from the quit time stored by updateActivityDataInfos, closes the previous
	 * session and opens a new one. A shorter pause keeps the session and records the previous
	 * activity name.
	 */
	private void handlerActivityResume(final String activityName) {
		GnCommand command = new GnCommand() {
			public void run() {				
				// Same lock as updateActivityDataInfos, so a pause and a resume never interleave.
				synchronized (StatisticsService.this) {
					try {
						long currentTime = System.currentTimeMillis();
						long lastActivityQuitTime = mRuler.getActivityQuitTime();
						long pauseTime = currentTime - lastActivityQuitTime;
						// Example: quit at 100000 ms and resumed at 145000 ms gives 45 seconds, so
						// a new session starts; resumed at 120000 ms gives 20, and the session
						// continues.
						int pauseTimeSeconds = (int) (pauseTime/1000L);
					
						String sessionId = mRuler.getSessionID();
					
						if(pauseTimeSeconds > 30){//若暂停的时间超过了30s
							//1.1 有上次会话，则更新上次会话的结束
							if(Utils.isNotNull(sessionId)){
							
								long lastSessionStartTime = mRuler.getLastSessionStartTime();							

								long lastSessionQuitTime = mRuler.getActivityQuitTime();
							
								// Example: session started at 10000 ms, last quit at 100000 ms,
								// now 145000 ms gives a duration of 90 s and an interval of 135 s.
								// If the stored times are out of order, the duration is clamped to
								// 0.
								int duration = (int) ((lastSessionQuitTime - lastSessionStartTime)/1000L);
								if(duration < 0){
									duration = 0;
								}
							
								long interval = (currentTime - lastSessionStartTime)/1000L;
							
								ContentValues values = new ContentValues();
								values.put("duration", duration);
								values.put("interval", interval);
							
								mDataManager.updateDuration(mContext, sessionId, values);
							}
						
							//1.2 插入新的会话
							sessionId = SessionUtil.generateSessionId();
							mRuler.setSessionID(sessionId);
							SessionEvent sessionEvent = new SessionEvent(sessionId, currentTime, 0, 0, 0L, 1);
							mDataManager.insertOneSession(mContext, sessionEvent);
						
							//1.3 更新上次会话启动时间及会话启动时间
							mRuler.setLastSessionStartTime(currentTime);
							mRuler.setSessionStartTime(currentTime);
						}
					
						//如果超过暂停的时间，就不要计算上次的activity了
						ActivityEvent event = new ActivityEvent(activityName, currentTime, 0, sessionId, pauseTimeSeconds > 30 ?"":mRuler.getLastActivityName(),0L);
						mDataManager.insertOneActivity(mContext, event);
						// updateActivityDataInfos later uses this start time as the key to find
						// this activity's row.
						mRuler.setActivityStartTime(currentTime);
						mRuler.setLastActivityName(activityName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		GnCachedThreadService.getInstance().add(command, "handlerActivityResume");
	}
	
	/**
	 * Synchronized on this instance, the lock the resume command also takes. It updates the row
	 * whose start_time equals the stored start time, for example started at 50000 ms and paused at
	 * 62500 ms gives 12 s, with negative values stored as 0. It then saves the quit time that the
	 * next resume uses for its pause length and for the previous session's duration.
	 */
	private synchronized void updateActivityDataInfos() {
		long nowTime = System.currentTimeMillis();
		long actvityStartTime = mRuler.getActivityStartTime();
		long durationMill = nowTime - actvityStartTime;
		int duration = (int) (durationMill/1000L);
		
		ContentValues values = new ContentValues();
		values.put("duration", duration > 0 ? duration : 0);
		actvityStartTime = mRuler.getActivityStartTime();
		mContext.getContentResolver().update(MyContentProvider.sContentUriActivity, values, "start_time="+ actvityStartTime, null);
		
		mRuler.setActivityQuitTime(nowTime);
	}
	
	/**
	 * activityName is not used, because the row is found by the stored start time. After the
	 * update, checkIsNeedUpload may sleep up to five seconds on this worker.
	 */
	private void handlerActivityPause(final String activityName) {
		GnCommand command = new GnCommand() {
			public void run() {
				try {			
					updateActivityDataInfos();
					checkIsNeedUpload();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		GnCachedThreadService.getInstance().add(command, "handlerActivityPause");
	}
	/**
	 * A null eventId drops the event. Otherwise the event is tied to the current session id from
	 * Ruler.
	 */
	private void handlerAppEventId(final String eventId, final String eventLabel, final String paramMap) {
		GnCommand command = new GnCommand() {
			public void run() {				
				if(eventId == null){
					return;
				}
				AppEvent appEvent = new AppEvent(eventId, eventLabel, mRuler.getSessionID(), System.currentTimeMillis(), paramMap);
				mDataManager.insertOneAppEvent(mContext, appEvent);	
				
				// Only when no activity is resumed does it queue a second command. That command
				// compares the stored event count with DataManager's threshold and, once the
				// threshold is reached, runs the delayed upload check.
				if(getResumeActivityCount() == 0){					
					final GnCommand cmd = new GnCommand(){
						
						@Override
						public void run() {
							if(mDataManager.getAppEventCount(mContext) >= mDataManager.getAppEventCountWhenCheckUpload()){
								checkIsNeedUpload();
							}
						}
						
					};
					GnCachedThreadService.getInstance().add(cmd, "handlerAppEventMoreThanThreshold");
				}
			}
		};
		GnCachedThreadService.getInstance().add(command, "handlerAppEventId");
	}
	
	/**
	 * Returns false only when the ROM flag and the plan flag are both set, the customer interface
	 * is bound, and it reports the state as off. An unbound interface or a RemoteException lets
	 * the upload go ahead.
	 */
	private boolean isUploadStatisticsData(){
		if(Utils.IS_GIONEE_ROM && isAssociateUserImprovementPlan()){
			try {
				if(Utils.isNotNull(mIStatisticsInterface)){
					boolean isOk = mIStatisticsInterface.getUserImprovementState();
					if(!isOk){
						return false;
					}
				} 
			} catch (RemoteException e) {
				e.printStackTrace();
			}			
		}
		return true;
	}
}
