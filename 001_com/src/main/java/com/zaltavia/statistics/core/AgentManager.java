/*
 * Runs the SDK as a lazily created process-wide singleton. Construction builds the session and
 * page observers and, when tracking is enabled, an activity tracker. It then starts a worker
 * HandlerThread and posts InitTask to it. Page, resume, pause and stop calls act at once on the
 * main thread and otherwise post a task to mainHandler. The events they produce, along with custom
 * events and crashes, are queued on the worker handler, which runs them in posting order. Uploads
 * run on a separate thread pool, started either directly after canUpload agrees or by a delayed
 * worker message that AppEventCountListener reschedules as rows are added.
 */
package com.zaltavia.statistics.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.callback.RecordListener;
import com.zaltavia.statistics.error.AgentException;
import com.zaltavia.statistics.error.CrashHandler;
import com.zaltavia.statistics.error.StatisticsException;
import com.zaltavia.statistics.storage2.EventStorage;
import com.zaltavia.statistics.event.BaseEvent;
import com.zaltavia.statistics.event.PageStartEvent;
import com.zaltavia.statistics.event.PageEndEvent;
import com.zaltavia.statistics.core.event.ResumeEvent;
import com.zaltavia.statistics.core.event.PauseEvent;
import com.zaltavia.statistics.event2.EventDraft;
import com.zaltavia.statistics.task.DataSaveTask;
import com.zaltavia.statistics.task.EventSendJob;
import com.zaltavia.statistics.task.BackgroundUploadTask;
import com.zaltavia.statistics.task.ThrowableReportTask;
import com.zaltavia.statistics.task.UploadTask;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.DeviceUtils;
import com.zaltavia.statistics.util.InternalUtils;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.NetworkUtils;
import com.zaltavia.statistics.util.PackageInfoUtils;
import com.zaltavia.statistics.util.ThreadPoolUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A singleton instance that acts as the global interface for the core job of
 * this sdk. This class maintains the availability of the sdk, send the event
 * data to queue and handle the network operations.
 * <p>
 * This class manage the instances of other important classes in current sdk.
 */
public final class AgentManager {

    /**
     * Handler on the main looper. Called off the main thread, the page and activity tasks are posted
     * here so they run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written only inside the synchronized init. It is volatile so the unsynchronized null checks
     * in getInstance and requireInstance see a fully built object.
     */
    private static volatile AgentManager instance = null;
    /**
     * The thread is started in the constructor. workHandler exists only after that, so nothing may
     * post work before startWorkThread has run.
     */
    private HandlerThread workerThread = new HandlerThread("ZaltaViaMainHandlerThread");
    private WorkHandler workHandler;
    /**
     * Static, so setImprovementEnabled can store the flag before any instance exists.
     */
    private static AtomicBoolean improvementEnabled = new AtomicBoolean(false); // 跟随用户体验计划选项中用户体验改进选项
    /**
     * Both this default and the stored default in SdkPreferences are 30000 ms. loadSessionInterval
     * swaps in a new AtomicLong holding the persisted value.
     */
    private AtomicLong sessionIntervalMillis = new AtomicLong(30000); // session 时间间隔
    private static String channelId = ""; // channel id
    static String appId = ""; // 应用appid
    private static String appVersionName = ""; // 当前app version name
    /**
     * Starts true. loadFirstInit overwrites it from SdkPreferences.isFirstInit, and markNotFirstInit
     * clears it and persists that.
     */
    private volatile boolean firstInit = true; // 是否首次初始化
    private ThreadPoolExecutor threadPool = ThreadPoolUtils.createSingleThreadPool(60);
    protected Set<String> declaredActivities;
    private SessionObserver sessionObserver;
    private ActivityTracker activityTracker;
    private volatile ImprovementCheckerSelector improvementChecker;
    Context context; // 当前app的context
    private PageObserver pageObserver;
    private volatile boolean resumed = false;
    /**
     * Built here but only handed to EventStorage by registerAppEventCountListener.
     */
    private RecordListener appEventCountListener = new AppEventCountListener(this);

    public boolean isImprovementEnabled() {
        return improvementEnabled.get();
    }

    /**
     * Enabling calls initUserSettings on the existing instance; before init, InitTask calls it.
     */
    public static void setImprovementEnabled(boolean improvementEnabled) {
        AgentManager.improvementEnabled.set(improvementEnabled);
        if (improvementEnabled && instance != null) {
            instance.initUserSettings();
        }
    }

    /**
     * The order matters. scheduleInit posts to workHandler, which startWorkThread creates, and
     * InitTask may rely on the observers that initTrackers has already built.
     */
    private AgentManager(Context context) {
        this.context = context.getApplicationContext();

        if (!InternalUtils.isEnabled()) {
            LogUtils.debug("ZaltaViaManager", "disable watch activity ");
        }

        initTrackers();

        startWorkThread();

        // InitTask runs on the worker thread, so the constructor returns before initialization
        // finishes.
        scheduleInit();
    }

    /**
     * declaredActivities and activityTracker are set only when InternalUtils.isEnabled() is true.
     * With no declared activities, activityTracker stays null, which hasDeclaredActivities guards
     * against.
     */
    public void initTrackers() {
        sessionObserver = new SessionObserver(context);
        pageObserver = new PageObserver(context);
        if (InternalUtils.isEnabled()) {
            declaredActivities = PackageInfoUtils.getActivityNames(context);
            if (declaredActivities.size() == 0) {
                LogUtils.info("ZaltaViaAgent", "no activity declare in mainfest");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                activityTracker = new ActivityLifecycleTracker(context);
            } else {
                activityTracker = new LegacyActivityTracker(context);
            }
        }
    }

    private void scheduleInit() {
        InitTask initTask = new InitTask(this, context);
        workHandler.post(initTask);
    }

    final synchronized void loadSessionInterval() {
        SdkPreferences storage = SdkPreferences.getInstance(context);
        // Synchronized together with setSessionInterval, so a load and a save cannot interleave.
        sessionIntervalMillis = new AtomicLong(storage.getSessionInterval());
    }

    /**
     * improvementChecker stays null unless both conditions hold, and checkUserSettings treats null as
     * not allowed.
     */
    public void initUserSettings() {
        // Both conditions are read at call time. If improvement is enabled later,
        // setImprovementEnabled calls this method again to build the checker.
        if (DeviceUtils.isVendorDevice && this.isImprovementEnabled()) {
            improvementChecker = new ImprovementCheckerSelector(context);
        }
    }

    private void startWorkThread() {
        workerThread.start();
        // HandlerThread.getLooper blocks until the new thread has prepared its looper, so
        // workHandler is bound to a live looper.
        workHandler = new WorkHandler(this, workerThread.getLooper());
    }

    /**
     * Synchronized, so two threads racing on the first call still create only one instance. Later
     * calls ignore their context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AgentManager(context);
        }
    }

    /* start of stats page or activity stats */

    public void onResume(String activityName) {
        // The check short-circuits, so when tracking is disabled declaredActivities, which is then
        // null, is never read. When tracking is enabled, activities listed in the manifest are
        // skipped here.
        if (!InternalUtils.isEnabled() || !declaredActivities.contains(activityName)) {
            // On the main thread the event is built now with the caller's timestamps. Otherwise
            // ResumeTask does the work later on the main thread.
            if (CommonUtil.isMainThread()) {
                // The timestamps are taken at call time, so the event reflects when the caller
                // resumed and not when the save task runs.
                final long currentTime = System.currentTimeMillis();
                final long nanoTime = System.nanoTime();
                BaseEvent event = new ResumeEvent(currentTime, nanoTime, false);
                sendResume(event);
            } else {
                AgentManager.mainHandler.post(new ResumeTask(this));
            }
        }
    }

    /**
     * Posts unconditionally, without the activity-name check that onResume applies.
     */
    public void postResumeTask() {
        AgentManager.mainHandler.post(new ResumeTask(this));
    }

    public void onPause(String activityName) {
        if (!InternalUtils.isEnabled() || !declaredActivities.contains(activityName)) {
            if (CommonUtil.isMainThread()) {
                BaseEvent event = new PauseEvent(System.currentTimeMillis(), System.nanoTime(), false);
                sendPause(event);
            } else {
                postPauseTask();
            }
        }
    }

    private void postPauseTask() {
        AgentManager.mainHandler.post(new PauseTask(this));
    }

    /**
     * Clears resumed and posts BackgroundUploadTask to the main thread after 1000 ms, then queues the save
     * on the worker thread.
     */
    protected void sendPause(BaseEvent event) {
        // resumed is cleared before anything is queued. The background upload task is posted to
        // the main thread 1000 ms after the pause, while the save goes to the worker.
        resumed = false;
        AgentManager.mainHandler.postDelayed(new BackgroundUploadTask(this), 1000);
        DataSaveTask saveTask = new DataSaveTask(context, event);
        workHandler.post(saveTask);
    }

    protected void sendResume(BaseEvent event) {
        // resumed is set synchronously, so isResumed changes before the event is saved.
        resumed = true;
        DataSaveTask saveTask = new DataSaveTask(context, event);
        workHandler.post(saveTask);
    }

    /**
     * All saves go through the one worker looper, so events are stored in the order they were
     * sent.
     */
    protected void sendEvent(BaseEvent event) {
        DataSaveTask saveTask = new DataSaveTask(context, event);
        workHandler.post(saveTask);
    }

    public void onPageStart(Activity activity, String pageName) {
        if (CommonUtil.isMainThread()) {
            startPage(activity, pageName);
        } else {
            postPageStart(activity, pageName);
        }
    }

    /**
     * Passing a null activity leaves the event's activity unset unless activities are declared.
     */
    public void onPageStart(String pageName) {
        onPageStart(null, pageName);
    }

    /**
     * The event's activity is the tracker's current one when activities are declared, else the
     * given activity's local class name. With a null activity and none declared, it stays unset.
     */
    public void startPage(Activity activity, String pageName) {
        // Stored before the event is sent, so reportPageEnd can close this page if the app stops
        // before endPage is called.
        pageObserver.setPageName(pageName);
        PageStartEvent event = new PageStartEvent(pageName);
        if (hasDeclaredActivities()) {
            event.setActivityName(activityTracker.getCurrentActivityName());
        } else if (activity != null) {
            event.setActivityName(activity.getLocalClassName());
        }
        sendEvent(event);
    }

    private void postPageStart(Activity activity, String pageName) {
        AgentManager.mainHandler.post(new StartPageTask(this, activity, pageName));
    }

    public void onPageEnd(Activity activity, String pageName) {
        if (CommonUtil.isMainThread()) {
            endPage(activity, pageName);
        } else {
            postPageEnd(activity, pageName);
        }
    }

    public void onPageEnd(String pageName) {
        onPageEnd(null, pageName);
    }

    private void postPageEnd(Activity activity, String pageName) {
        AgentManager.mainHandler.post(new EndPageTask(this, activity, pageName));
    }

    public void endPage(Activity activity, String pageName) {
        // Cleared so that a later stopCurrentPage does not send a second end event for a page that
        // has already ended.
        pageObserver.setPageName(null);
        PageEndEvent event = new PageEndEvent(pageName);
        if (hasDeclaredActivities()) {
            event.setActivityName(activityTracker.getCurrentActivityName());
        } else if (activity != null) {
            event.setActivityName(activity.getLocalClassName());
        }
        sendEvent(event);
    }

    /* end of stats page or activity stats */

    /**
     * Record an event with its properties.
     *
     * @param eventId    the event name
     * @param eventLabel the event label stored with the event
     * @param properties a map of event properties
     */
    public void onEvent(String eventId, String eventLabel, Map<String, Object> properties) {
        // The nano time is taken for the job, while setTime receives wall-clock millis.
        long nanoTime = System.nanoTime();
        EventDraft draft = new EventDraft();
        draft.setName(eventId);
        draft.setLabel(eventLabel);
        draft.setParams(properties);
        draft.setTime(System.currentTimeMillis());
        // The job runs later on the worker thread and receives the nano timestamp captured at call
        // time.
        EventSendJob job = new EventSendJob(context, draft, nanoTime);
        workHandler.post(job);
    }

    public void onCrash(Throwable throwable) {
        // Time is captured at call time, before the report task is queued on the worker.
        long time = System.currentTimeMillis();
        ThrowableReportTask task = new ThrowableReportTask(context, throwable, time);
        workHandler.post(task);
    }

    /**
     * Lazily initializes on first use; later calls return the existing instance and ignore their
     * argument.
     */
    public static AgentManager getInstance(Context context) {
        if (instance == null) {
            AgentManager.init(context);
        }
        return instance;
    }

    /**
     * Unlike getInstance, this never creates the manager and throws if init has not run.
     */
    public static AgentManager requireInstance() throws AgentException {
        if (instance != null) {
            return instance;
        } else {
            throw new AgentException("manager not init");
        }
    }

    /**
     * Checks run in a fixed order and the first match decides. Example: on a vendor device with
     * improvement enabled and a connected network allowed by both switches, the answer comes from
     * checkUserSettings. If improvementChecker is still null at that point, the result is false.
     */
    public boolean canUpload() {
        if (NetworkUtils.isNetworkUnavailable(context)) {
            LogUtils.debug("ZaltaViaAgent", "network isn't valid!");
            return false;
        } else if (NetworkUtils.isWifiNetwork(context)
                && !ZaltaViaAgent.isUploadEnabledWhenWifi()) {
            LogUtils.debug("ZaltaViaManager", LogUtils.formatCaller("") + "is wifi network, and switch is off");
            return false;
        } else if (NetworkUtils.isMobileNetwork(context)
                && !ZaltaViaAgent.isUploadEnabledWhenDataConnection()) {
            LogUtils.debug("ZaltaViaManager", LogUtils.formatCaller("") + "is mobile network, and switch is off");
            return false;
        } else if (!DeviceUtils.isVendorDevice) {
            return true;
        } else if (!this.isImprovementEnabled()) {
            return true;
        } else {
            if (checkUserSettings()) {
                return true;
            } else {
                LogUtils.info("ZaltaViaManager", "user improvement disabled, can not upload");
                return false;
            }
        }
    }

    private boolean checkUserSettings() {
        if (improvementChecker == null) {
            return false;
        }
        return improvementChecker.isImprovementEnabled();
    }

    /**
     * Performs no permission checks of its own; uploadIfAllowed is the guarded entry point.
     */
    public void uploadData() {
        UploadTask uploadTask = new UploadTask(context);
        threadPool.execute(uploadTask);
    }

    final void cancelPendingUpload() {
        // Removes the delayed message queued by schedulePendingUpload, so only the most recent
        // schedule survives.
        this.workHandler.removeMessages(599);
    }

    public void schedulePendingUpload() {
        // 180 * 1000 = 180000 ms, which is three minutes. AppEventCountListener cancels and
        // reschedules on every insert, so each new row at or above the threshold restarts the
        // three-minute wait.
        long delayTime = 180 * 1000;
        this.workHandler.sendEmptyMessageDelayed(599, delayTime);
    }

    public synchronized void setSessionInterval(long millis) {
        sessionIntervalMillis.set(millis);
        // The value is updated in memory first and then committed to preferences, so it survives
        // restarts through loadSessionInterval.
        SdkPreferences.getInstance(context).saveSessionInterval(millis);
    }

    public long getSessionInterval() {
        return this.sessionIntervalMillis.get();
    }

    public static String getAppId() {
        return AgentManager.appId;
    }

    public static void setAppId(String appId) {
        // Null or empty ids are ignored and the previous value is kept.
        if (!TextUtils.isEmpty(appId)) {
            AgentManager.appId = appId;
        }
    }

    public static String getChannelId() {
        return AgentManager.channelId;
    }

    public static void setChannelId(String channel) {
        // Null or empty channels are ignored and the previous value is kept.
        if (!TextUtils.isEmpty(channel)) {
            AgentManager.channelId = channel;
        }
    }

    public static String getAppVersionName() {
        return AgentManager.appVersionName;
    }

    public static String getSdkVersion() {
        return "2.1.0.f";
    }

    static void initChannelId(Context context) {
        // A channel set beforehand through setChannelId wins over the package value. Either result
        // is then normalized.
        if (TextUtils.isEmpty(AgentManager.channelId)) {
            AgentManager.channelId = PackageInfoUtils.getChannelId(context);
        }

        AgentManager.channelId = CommonUtil.normalizeValue(AgentManager.channelId);
        LogUtils.info("ZaltaViaManager", "ChannelID = " + AgentManager.channelId);
    }

    static void initAppId(Context context) {
        // A preset id wins; otherwise the id is read from package info.
        if (TextUtils.isEmpty(AgentManager.appId)) {
            AgentManager.appId = PackageInfoUtils.getAppId(context);
        }

        // 确认appid是否为空
        if (TextUtils.isEmpty(AgentManager.appId)) {
            // thrown without being declared by this method
            throw AgentManager.<RuntimeException>sneakyThrow(new StatisticsException("appid is null"));
        }
    }

    static void initCrashHandler(Context context) {
        // Replaces the process-wide default handler for all threads.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context));
    }

    static void initAppVersionName(Context context) {
        // Normalized in the same way as the channel id.
        AgentManager.appVersionName = PackageInfoUtils.getAppVersionName(context);
        AgentManager.appVersionName = CommonUtil.normalizeValue(AgentManager.appVersionName);
    }

    static void initSdkUtils(Context context) {
        CommonUtil.init(context);
    }

    public void setupDevice(Context context) {
        CommonUtil.initDeviceInfo(context);
    }

    public void setupNetwork(Context context) {
        CommonUtil.initNetworkInfo(context);
    }

    /**
     * Hands appEventCountListener to EventStorage for table 2. It then drives upload
     * scheduling.
     */
    final void registerAppEventCountListener() {
        EventStorage.getInstance(context).setListener(2, appEventCountListener);
    }

    public void applyUserImprovement(final boolean enabled) {
        // Runs on the worker thread, which starts or stops location collection to match the flag.
        workHandler.post(new ApplyImprovementTask(this, enabled));
    }

    public void setCrashReportEnabled(boolean enabled) {
        CrashHandler.setEnabled(enabled);
    }

    public void uploadIfAllowed() {
        if (canUpload()) {
            uploadData();
        }
    }

    public void onAppStop() {
        if (CommonUtil.isMainThread()) {
            stopCurrentPage();
        } else {
            postStopPage();
        }
    }

    /**
     * Without declared activities, this ends the open page and then records a pause directly. With
     * them, it names the tracker's current activity and leaves the stop to the tracker.
     */
    public void stopCurrentPage() {
        if (!hasDeclaredActivities()) {
            pageObserver.reportPageEnd(null);
            sendPause(new PauseEvent(System.currentTimeMillis(), System.nanoTime(), false));
        } else {
            pageObserver.reportPageEnd(activityTracker.getCurrentActivityName());
            activityTracker.onActivityStopped();
        }
    }

    /**
     * Guards every activityTracker use. True only when tracking is enabled and the manifest lists
     * activities.
     */
    public boolean hasDeclaredActivities() {
        // The short-circuit keeps a null declaredActivities from being read while tracking is
        // disabled.
        return InternalUtils.isEnabled() && (declaredActivities.size() != 0);
    }

    private void postStopPage() {
        AgentManager.mainHandler.post(new StopPageTask(this));
    }

    final void loadFirstInit() {
        SdkPreferences storage = SdkPreferences.getInstance(context);
        // Overwrites the in-memory default of true with the persisted state.
        firstInit = storage.isFirstInit();
    }

    public boolean isFirstInit() {
        return this.firstInit;
    }

    /**
     * Persisted, so the next start is no first init either.
     */
    public void markNotFirstInit() {
        this.firstInit = false;
        SdkPreferences storage = SdkPreferences.getInstance(context);
        storage.markNotFirstInit();
    }

    /**
     * Null until sessionObserver exists. PageObserver treats null as no session.
     */
    public String getSessionId() {
        // sessionObserver is created in initTrackers during construction.
        return sessionObserver != null ? sessionObserver.getSessionId() : null;
    }

    public String getPageName() {
        return this.pageObserver.getPageName();
    }

    public SessionObserver getSessionObserver() {
        return sessionObserver;
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public boolean isResumed() {
        return resumed;
    }

    public PageObserver getPageObserver() {
        return pageObserver;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
