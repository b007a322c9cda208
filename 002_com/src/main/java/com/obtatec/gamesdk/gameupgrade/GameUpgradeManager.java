/*
 * Runs the in-game update flow: it asks a version checker for upgrade info, shows a force or
 * normal upgrade dialog, downloads the new package through the shared DownloadManager, and then
 * installs it silently or by prompting the user. One lazily created instance holds the current
 * Activity, the upgrade info, the MD5-based file name and the progress dialog, and every dialog
 * callback and the download listener share them. checkGameUpgrade must run first, because it sets
 * the Activity and registers a GameReceiver for connectivity and media broadcasts.
 * notifyUpgradeFinish and notifyUpgradeGoingOn end a run by unregistering that receiver, firing
 * event 1 or 2 through GameListenerManager and dropping the Activity.
 */
package com.obtatec.gamesdk.gameupgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Toast;

import com.obtatec.gamesdk.core.GamePlatformInner;
import com.obtatec.gamesdk.download.DownloadManager;
import com.obtatec.gamesdk.download.DownloadTask;
import com.obtatec.gamesdk.download.DownloadTaskListener;
import com.obtatec.gamesdk.listener.GameListener;
import com.obtatec.gamesdk.listener.GameListenerManager;
import com.obtatec.gamesdk.receiver.GameReceiver;
import com.obtatec.gamesdk.ui.DownloadDialog;
import com.obtatec.gamesdk.ui.ForceUpgradeDialog;
import com.obtatec.gamesdk.ui.MobileNetworkDialog;
import com.obtatec.gamesdk.ui.NormalUpgradeDialogs;
import com.obtatec.gamesdk.ui.ProgressSeekBar;
import com.obtatec.gamesdk.ui.TipUpgradeDialog;
import com.obtatec.gamesdk.ui.UpgradeDialog;
import com.obtatec.gamesdk.ui.WaittingDialog;
import com.obtatec.gamesdk.utils.PreferenceManager;
import com.obtatec.gamesdk.utils.RefectionUtils;
import com.obtatec.gamesdk.utils.StatisHelper;
import com.obtatec.gamesdk.utils.StorageUtils;
import com.obtatec.gamesdk.utils.Util;

import java.io.File;
import java.lang.reflect.Field;

public class GameUpgradeManager {
    /**
     * Filled from the event 0 result; the download, install and retry paths read it later, and
     * they are reached only after checkUpgradeInfo has seen a non-null value.
     */
    private GameUpgradeInfo mUpgradeInfo;
    /**
     * Static, so the user's choice on the mobile-data dialog lasts for the whole process;
     * onMobileNetworkConnect and the seek bar error() callback consult it before carrying on over
     * mobile data.
     */
    private static boolean sIsAllowMobileNet = false;

    private static GameUpgradeManager sInstance;
    private Activity mActivity;
    private BroadcastReceiver mReceiver;
    /**
     * MD5 of the download URL, used as the download task id, as the file base name before ".apk",
     * and as the value stored under INSTALL_KEY.
     */
    private String mFileName;
    private DownloadDialog mDownloadDialog;

    /**
     * Lowest version code that isGameHallValidVersion accepts, compared with >=.
     */
    private static final int GAME_HALL_MIN_VALID_VERSION= 1020001702;
    /**
     * Preference key holding the file name of the package last chosen for download, so
     * clearInstallPackage can delete it once no upgrade is needed.
     */
    public static final String INSTALL_KEY = "install_key";

    private GameUpgradeManager() {
    }

    /**
     * Synchronized lazy singleton, so a second check reuses this instance and overwrites its
     * Activity, info and dialog fields.
     */
    public static synchronized GameUpgradeManager getInstance() {
        if (sInstance == null) {
            sInstance = new GameUpgradeManager();
        }
        return sInstance;
    }

    /**
     * The receiver is unregistered before mActivity is replaced so it is removed from the same
     * Activity that registered it. The once-listener for event 0 is added before checkVersion is
     * called, so the result already has a listener when the check starts.
     */
    public void checkGameUpgrade(final Activity activity) {
        unRegisterReceiver();
        mActivity = activity;
        registerReceiver();
        WaittingDialog.getInstance().showDialog(activity, "正在检测游戏更新...");
        GameListener listener = new GameListener() {
            @Override
            public void onEvent(final int key, final Object... params) {
                GamePlatformInner.post(new Runnable() {
                    @Override
                    public void run() {
                        WaittingDialog.getInstance().dismissDialog();
                        // Only key 0 carries a GameUpgradeInfo at params[0]; any other key just
                        // dismisses the waiting dialog and nothing follows.
                        switch (key) {
                        case 0:
                            mUpgradeInfo = (GameUpgradeInfo) params[0];
                            checkUpgradeInfo(mUpgradeInfo);
                            break;
                        default:
                            break;
                        }
                    }
                });

            }
        };
        GameListenerManager.addOnceListener(listener, 0);
        GameUpgradeChecker.checkVersion();
    }

    /**
     * Registers on mActivity, so mActivity must be set first; the first action string is the
     * platform connectivity-change broadcast.
     */
    private void registerReceiver() {
        mReceiver = new GameReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mActivity.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Does nothing when nothing is registered or the Activity is already cleared; nulling
     * mReceiver keeps a second call from unregistering twice, which Android rejects with
     * IllegalArgumentException.
     */
    private void unRegisterReceiver() {
        if(mReceiver !=null && mActivity !=null) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * No info or no upgrade deletes any leftover package and finishes. Force mode always shows its
     * dialog and ignores the "don't show again" flag, while normal mode finishes quietly when that
     * flag is saved for this version.
     */
    private void checkUpgradeInfo(GameUpgradeInfo upgradeInfo) {
        if (upgradeInfo == null || !upgradeInfo.needUpgrade()) {
            clearInstallPackage();
            notifyUpgradeFinish();
            return;
        }
        if (upgradeInfo.isForceMode()) {
            showDialog(upgradeInfo);
        } else {
            if (ignoreShow(upgradeInfo)) {
                notifyUpgradeFinish();
            } else {
                showDialog(upgradeInfo);
            }
        }
    }

    private boolean ignoreShow(GameUpgradeInfo upgradeInfo) {
        return getIgnoreShowState(upgradeInfo);
    }

    /**
     * Null is ignored. Also called again when the game hall download dialog is closed, to go back
     * to the upgrade choice.
     */
    public void showDialog(GameUpgradeInfo upgradeInfo) {
        if (upgradeInfo == null) {
            return;
        }
        if (upgradeInfo.isForceMode()) {
            showForceUpgradeDialog(upgradeInfo);
        } else {
            showNormalUpgradeDialog(upgradeInfo);
        }
    }

    /**
     * Example: key "abc" points to <home>/abc.apk. The key is cleared only when that file existed,
     * so a file that is already gone leaves the key set.
     */
    private void clearInstallPackage(){
        String fileName = PreferenceManager.getString(INSTALL_KEY, "");
        if(!"".equals(fileName)){
            String filePath =  StorageUtils.getHomeDirAbsolute() + File.separator + fileName + ".apk";
            File file = new File(filePath);
            if(file.exists()){
                file.delete();
                PreferenceManager.putString(INSTALL_KEY, "");
            }
        }
    }

    /**
     * Not cancellable by back or outside touch; the close icon kills the app's own process, and
     * the positive button starts the download check.
     */
    private void showForceUpgradeDialog(GameUpgradeInfo upgradeInfo) {
        final ForceUpgradeDialog dialog = new ForceUpgradeDialog(mActivity);
        dialog.setMessage(GameUpgradeDialogUtil.createMessage(upgradeInfo));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCloseIconButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dialog.setPositiveButton("立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadCheck(dialog);
            }
        });
        dialog.show();
    }

    /**
     * The negative button and the close icon share one listener that sends a statistics event and
     * finishes. On dismiss, a ticked checkbox saves the ignore flag for this version code, and
     * checkUpgradeInfo then skips this version unless it is forced.
     */
    private void showNormalUpgradeDialog(final GameUpgradeInfo upgradeInfo) {
        final NormalUpgradeDialogs normalUpgradeDialogs = new NormalUpgradeDialogs(mActivity);
        normalUpgradeDialogs.setCanceledOnTouchOutside(false);
        normalUpgradeDialogs.setCancelable(false);
        normalUpgradeDialogs.setMessage(GameUpgradeDialogUtil
            .createMessage(upgradeInfo));
        normalUpgradeDialogs.setPositiveButton("立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadCheck(normalUpgradeDialogs);
            }
        });
        normalUpgradeDialogs.setNegativeButton("暂不更新", mCancelUpgradeButtonListener);
        normalUpgradeDialogs.setCloseIconButtonListener(mCancelUpgradeButtonListener);
        normalUpgradeDialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (normalUpgradeDialogs.isChecked()) {
                    saveIgnoreShowState(upgradeInfo);
                }
            }
        });
        normalUpgradeDialogs.show();
    }

    /**
     * The file name is stored under INSTALL_KEY before any check so cleanup can find the package
     * later. A verified complete package installs at once, with no network needed. A network or
     * storage failure returns with the dialog still open so the user can tap again, and on mobile
     * data the user is asked to confirm first.
     */
    private void startDownloadCheck(UpgradeDialog dialog) {
        mFileName = Util.MD5(mUpgradeInfo.mDownloadUrl);
        PreferenceManager.putString(INSTALL_KEY, mFileName);
        if (isDownloadCompleted()) {
            Util.installApp(mFileName, mActivity);
        } else {
            if (!Util.hasNetwork()) {
                Toast.makeText(mActivity, "网络异常，请检查后重试", Toast.LENGTH_LONG).show();
                return;
            }
            if (!checkSDCard(mUpgradeInfo.mAppSize)) {
                return;
            }
            if (Util.isMobileNet()) {
                dialog.dismiss();
                showMobileNetworkDialog();
                return;
            }
            dialog.dismiss();
            showStartDownloadDialog();
        }
    }

    /**
     * A package counts only if the DB task exists, the file exists, the percent is 100, the file
     * length equals the task total, and that total is within 1 MB of mAppSize. Example: "50" gives
     * 52428800 bytes; a total of 52000000 is 428800 bytes off and passes if the file is 52000000
     * bytes long. A failed size check cancels the task and deletes the file so the next attempt
     * downloads it again.
     */
    private boolean isDownloadCompleted() {
        String fileFullPath = StorageUtils.getHomeDirAbsolute() + File.separator + mFileName + ".apk";
        File file = new File(fileFullPath);
        DownloadTask task = DownloadManager.getInstance(mActivity).getDBTaskById(mFileName);
        if (task != null && file.exists() && task.getPercent() == 100f) {
            // mAppSize is in MB; a mismatch of more than 1 MB or a wrong file length means a broken package
            float gameSize = Float.valueOf(mUpgradeInfo.mAppSize) * 1024 * 1024;
            if (task.getPercent() == 100f) {
                if (file.length() != task.getToolSize()
                        || Math.abs(gameSize - task.getToolSize()) > 1024 * 1024) {
                    DownloadManager.getInstance(mActivity).cancel(task.getId());
                    file.delete();
                    return false;
                }
            }
            if (file != null && file.exists() && file.length() == task.getToolSize()
                    && task.getPercent() == 100f) {
                return true;
            }
        }
        return false;
    }

    /**
     * The positive button goes back: it clears the consent flag and shows the upgrade dialog
     * again. The negative button continues: it sets the flag and starts the download.
     */
    private void showMobileNetworkDialog() {
        final MobileNetworkDialog dialog = new MobileNetworkDialog(mActivity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setPositiveButton("返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sIsAllowMobileNet = false;
                if (mUpgradeInfo.isForceMode()) {
                    showForceUpgradeDialog(mUpgradeInfo);
                } else {
                    showNormalUpgradeDialog(mUpgradeInfo);
                }
            }
        });

        dialog.setNegativeButton("继续", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sIsAllowMobileNet = true;
                showStartDownloadDialog();
            }
        });
        dialog.setMessage("您正处于移动数据连接是否继续");
        dialog.show();
    }

    /**
     * Starts or resumes the task, then builds a new progress dialog each time and replaces
     * mDownloadDialog, which the download listener updates.
     */
    private void showStartDownloadDialog() {
        downloadTask();
        mDownloadDialog = createDownloadDialog();
        mDownloadDialog.show();
    }

    /**
     * getSDCardState returning -1 or 0 shows a toast and refuses the download; any other value
     * lets it go ahead.
     */
    private static boolean checkSDCard(String size) {
        switch (com.obtatec.gamesdk.utils.Util.getSDCardState(size)) {
        case -1:
            Toast.makeText(GamePlatformInner.getAppContext(), "存储器未挂载或已损坏", Toast.LENGTH_LONG).show();
            return false;
        case 0:
            Toast.makeText(GamePlatformInner.getAppContext(), "存储空间不足，请释放空间", Toast.LENGTH_LONG).show();
            return false;
        default:
            return true;
        }
    }

    /**
     * Closing pauses the task and asks whether to quit. The seek bar shows PLAY while downloading
     * and PAUSE when paused, so play() pauses and pause() resumes, moving away from the status
     * shown. error() asks for mobile-data consent if it is missing and otherwise retries.
     */
    private DownloadDialog createDownloadDialog() {
        final DownloadDialog dialog = new DownloadDialog(mActivity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setCloseIconButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pauseTask();
                showQuitUpgradeDialog();
            }
        });
        dialog.getProgressSeekBar().setButtonStatusListener(new ProgressSeekBar.ButtonStatusListener() {
            @Override
            public void play() {
                pauseTask();
            }

            @Override
            public void pause() {
                resumeTask();
            }

            @Override
            public void error() {
                if (Util.isMobileNet() && !sIsAllowMobileNet) {
                    dialog.dismiss();
                    showMobileNetworkDialog();
                } else {
                    resumeTask();
                }
            }
        });
        return dialog;
    }

    /**
     * "Continue" opens a new progress dialog; downloadTask finds the paused task and resumes it
     * rather than adding a new one. "Quit" pauses the task, then kills the process in force mode
     * and otherwise reports the cancel and finishes.
     */
    private void showQuitUpgradeDialog() {
        final TipUpgradeDialog dialog = new TipUpgradeDialog(mActivity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("是否退出更新?");
        dialog.setPositiveButton("继续更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showStartDownloadDialog();
            }
        });

        dialog.setNegativeButton("退出更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pauseTask();
                if (mUpgradeInfo.isForceMode()) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    if (mCancelUpgradeListener != null) {
                        mCancelUpgradeButtonListener.onClick(v);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * The package is checked again before installing. A broken package shows a toast and returns
     * to the upgrade dialog, and because isDownloadCompleted has deleted the file, the next tap
     * downloads it again.
     */
    private void showDownloadCompletedDialog() {
        final TipUpgradeDialog dialog = new TipUpgradeDialog(mActivity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("下载完成,请安装");
        dialog.setPositiveButton("立即安装", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownloadCompleted()) {
                    Util.installApp(mFileName, mActivity);
                } else {
                    Toast.makeText(mActivity, "下载安装包损坏，请重新下载", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    if (mUpgradeInfo.isForceMode()) {
                        showForceUpgradeDialog(mUpgradeInfo);
                    } else {
                        showNormalUpgradeDialog(mUpgradeInfo);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Resumes only when storage is mounted and not low. The task returned by resume is re-attached
     * to mDownloadListener so progress keeps reaching the dialog.
     */
    private void resumeTask() {
        if (!StorageUtils.isSDCardMounted()) {
            Toast.makeText(GamePlatformInner.getAppContext(), "存储器未挂载或已损坏", Toast.LENGTH_SHORT).show();
        } else if (Util.isSDCardLowSpace()) {
            Toast.makeText(GamePlatformInner.getAppContext(), "存储空间不足，请释放空间", Toast.LENGTH_SHORT).show();
        } else {
            DownloadManager.getInstance(mActivity).addDownloadListener(
                DownloadManager.getInstance(mActivity).resume(mFileName), mDownloadListener);
        }
    }

    private void pauseTask() {
        DownloadManager.getInstance(mActivity).pause(mFileName);
    }

    /**
     * A task the manager already holds under this id is resumed, not added again. A new task saves
     * <MD5>.apk under the home dir with the MD5 as its id, matching the paths used by
     * isDownloadCompleted and clearInstallPackage.
     */
    private void downloadTask() {
        if (DownloadManager.getInstance(mActivity).getCurrentTaskById(mFileName) != null) {
            resumeTask();
        }else {
            DownloadTask task = new DownloadTask();
            task.setFileName(mFileName + ".apk");
            task.setId(mFileName);
            task.setSaveDirPath(StorageUtils.getHomeDirAbsolute() + File.separator);
            task.setUrl(mUpgradeInfo.mDownloadUrl);
            DownloadManager.getInstance(mActivity).addDownloadTask(task, mDownloadListener);
        }
    }

    /**
     * Callbacks hand their UI work to runOnUiThread and use mActivity and mDownloadDialog, so they
     * rely on a run in progress with a progress dialog already created.
     */
    private DownloadTaskListener mDownloadListener = new DownloadTaskListener() {
        public void onPrepare(final DownloadTask downloadTask) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDownloadDialog.setTitle("下载初始化...");
                    // The percent is cut to an int for the seek bar, e.g. 45.7 becomes 45.
                    mDownloadDialog.getProgressSeekBar().setProgress((int) downloadTask.getPercent());
                    mDownloadDialog.getProgressSeekBar().setButtonStatus(ProgressSeekBar.Status.PLAY);
                }
            });
        }

        public void onStart(final DownloadTask downloadTask) {
        }

        public void onDownloading(final DownloadTask downloadTask) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDownloadDialog.getProgressSeekBar().setProgress((int) downloadTask.getPercent());
                    mDownloadDialog.getProgressSeekBar().setButtonStatus(ProgressSeekBar.Status.PLAY);
                    // %1$d takes the cut percent and %% prints a literal percent sign, so 45.7
                    // gives a title ending in "45%".
                    mDownloadDialog.setTitle(String.format("游戏更新包下载中%1$d%%", (int) downloadTask.getPercent()));
                }
            });
        }

        public void onPause(final DownloadTask downloadTask) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDownloadDialog.getProgressSeekBar().setButtonStatus(ProgressSeekBar.Status.PAUSE);
                }
            });
        }

        public void onCancel(final DownloadTask downloadTask) {
        }

        public void onCompleted(final DownloadTask downloadTask) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Silent install is tried only when the package is permitted and passes the
                    // size checks; meanwhile the seek bar is disabled and the close icon hidden,
                    // so the user cannot pause or quit.
                    if (Util.permitSilentInstall(mUpgradeInfo.mPackageName) && isDownloadCompleted()) {
                        Toast.makeText(mActivity, "静默安装中,请稍后~", Toast.LENGTH_SHORT).show();
                        mDownloadDialog.setTitle("安装中...");
                        mDownloadDialog.getProgressSeekBar().setEnabled(false);
                        mDownloadDialog.setCloseIconButtonVisibility(View.GONE);
                        final String filePath = StorageUtils.getHomeDirAbsolute() + File.separator+ mFileName + ".apk";
                        // The install calls run on a separate HandlerThread after a 1000 ms delay
                        // instead of on the UI thread. Any exception from the reflective install
                        // is caught, so thread.quit is reached on each path and the looper is
                        // released.
                        final HandlerThread thread = new HandlerThread("silent_install");
                        thread.start();
                        Handler handler = new Handler(thread.getLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // fall back to the hidden PackageManager API, then to the manual install dialog
                                if (!Util.silentInstall(filePath)) {
                                    try {
                                        installByPackageManager(mActivity, filePath);
                                    }catch (Exception e) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mDownloadDialog.dismiss();
                                                showDownloadCompletedDialog();
                                            }
                                        });
                                    }
                                }
                                thread.quit();
                            }
                        },1000);
                    }else{
                        mDownloadDialog.dismiss();
                        showDownloadCompletedDialog();
                    }
                }
            });
        }

        // Setting ERROR status routes the next seek bar tap to error() in createDownloadDialog,
        // and the error message replaces the title.
        public void onError(DownloadTask downloadTask, int errorCode, final String errorMessage) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDownloadDialog.getProgressSeekBar().setButtonStatus(ProgressSeekBar.Status.ERROR);
                    mDownloadDialog.setTitle(errorMessage);
                }
            });
        }
    };

    /**
     * Acts only while the progress dialog is visible and the user has not agreed to mobile data:
     * it pauses the task and swaps in the consent dialog.
     */
    public void onMobileNetworkConnect() {
        if (!sIsAllowMobileNet) {
            if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                pauseTask();
                mDownloadDialog.dismiss();
                showMobileNetworkDialog();
            }
        }
    }

    /**
     * Resumes only while the progress dialog is visible; resumeTask still checks storage first.
     */
    public void onWIFINetworkConnect() {
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            resumeTask();
        }
    }

    /**
     * Pauses only for an eject event while storage is unmounted; a mount event, or an eject while
     * storage is still mounted, resumes. getInstance() returns this same singleton.
     */
    public void onMediaChanged(boolean isEject) {
        if (isEject && !StorageUtils.isSDCardMounted()) {
            if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                getInstance().pauseTask();
                Toast.makeText(mActivity, "找不到存储设备", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                getInstance().resumeTask();
            }
        }
    }

    // Calls the hidden PackageManager.installPackage(Uri, IPackageInstallObserver, int, String) via reflection
    public static void installByPackageManager(Context context, String filePath) throws Exception {
        String className = PackageManager.class.getName();
        String methodName = "installPackage";
        try {
            // The replace-existing flag is read as a static int via getInt(null). The observer is
            // passed as null and the caller's package name as the installer. Any failure is
            // rethrown, and onCompleted catches it and falls back to the manual install dialog.
            Class<?> observerType = Class.forName("android.content.pm.IPackageInstallObserver");
            Field field;
            try {
                field = PackageManager.class.getDeclaredField("INSTALL_REPLACE_EXISTING");
            } catch (Exception e) {
                field = PackageManager.class.getDeclaredField("INSTALL_REPLACE_EXISTING");
            }
            int value = field.getInt(null);
            Class<?>[] parameterTypes = new Class<?>[] { Uri.class, observerType, int.class, String.class };
            Object object = context.getPackageManager();
            Object[] values = new Object[] { Uri.fromFile(new File(filePath)), null, value, context.getPackageName() };
            RefectionUtils.getMethod(className, object, methodName, parameterTypes, values);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sends the cancel statistics event, then ends the run through notifyUpgradeFinish.
     */
    private DialogInterface.OnClickListener mCancelUpgradeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            StatisHelper.get().send("下载", "取消更新游戏");
            notifyUpgradeFinish();
        }
    };

    /**
     * View version of the cancel handler, shared by the normal dialog's negative button and close
     * icon and by the quit dialog.
     */
    private View.OnClickListener mCancelUpgradeButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            StatisHelper.get().send("下载", "取消更新游戏");
            notifyUpgradeFinish();
        }
    };

    /**
     * The ignore flag is keyed by the new version code string, so a later version with a different
     * code shows its dialog again.
     */
    private void saveIgnoreShowState(GameUpgradeInfo upgradeInfo) {
        PreferenceManager.putBoolean(upgradeInfo.mNewVersionCode, true);
    }

    private boolean getIgnoreShowState(GameUpgradeInfo upgradeInfo) {
        return PreferenceManager.getBoolean(upgradeInfo.mNewVersionCode, false);
    }

    /**
     * unRegisterReceiver needs mActivity, so it must run before the Activity is cleared; event 1
     * tells listeners the upgrade step is over.
     */
    private void notifyUpgradeFinish() {
        unRegisterReceiver();
        GameListenerManager.onEvent(1);
        mActivity = null;
    }

    /**
     * Same teardown as finishing but fires event 2, used when the update continues in another app.
     */
    private void notifyUpgradeGoingOn() {
        unRegisterReceiver();
        GameListenerManager.onEvent(2);
        mActivity = null;
    }

    private DialogInterface.OnClickListener mUpgradeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            StatisHelper.get().send("下载", "更新游戏");
            upgradeGame();
        }
    };

    /**
     * Requires the target package to be installed at a version meeting the minimum, and otherwise
     * offers a download dialog. On success it opens the detail screen for this game, then tears
     * down with event 2.
     */
    private void upgradeGame() {
        if (!Util.isAppInstalled("gn.com.android.gamehall")) {
            showGameHallDownloadDialog("尚未安装示例游戏大厅客户端，请先安装", "立即下载");
            return;
        }
        if(!isGameHallValidVersion()) {
            showGameHallDownloadDialog("示例游戏大厅版本过旧，新版本支持省流量和断点续传，更快更省更方便！", "立即更新");
            return;
        }
        goToGameHall("gn.com.android.gamehall.action.DETAIL");
        notifyUpgradeGoingOn();
    }

    private void goToGameHall(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("gameId", mUpgradeInfo.mGameId);
        intent.putExtra("source", "gamesdk");
        // The Intent is started from the application context, not an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startGameHallActivity(intent);
    }

    /**
     * A missing target activity shows a toast instead of letting ActivityNotFoundException escape.
     */
    private void startGameHallActivity(Intent intent) {
        try {
            GamePlatformInner.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(GamePlatformInner.getAppContext(), "应用不存在", Toast.LENGTH_SHORT).show();
        }
    }

    private void showGameHallDownloadDialog(String messageStr, String positiveStr) {
        GameUpgradeDialogUtil.showDownloadGameHallDialog(mActivity, messageStr, positiveStr, mDownloadGameHall,
                mCloseGameHallDownloadDialog);
    }

    private DialogInterface.OnClickListener mDownloadGameHall = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            StatisHelper.get().send("下载", "下载游戏大厅");
            downloadGameHall();
        }
    };

    /**
     * Example: version code 1020001701 fails and 1020001702 passes.
     */
    private static boolean isGameHallValidVersion() {
        int gameVersionCode = Util.getAppVersionCode("gn.com.android.gamehall");
        return gameVersionCode >= GAME_HALL_MIN_VALID_VERSION;
    }

    /**
     * notifyUpgradeGoingOn clears mActivity first, so the broadcast is sent through the
     * application context and is aimed at one package via setPackage.
     */
    private void downloadGameHall() {
        notifyUpgradeGoingOn();
        Intent intent = new Intent();
        intent.setPackage("com.obtatec.gsp");
        intent.setAction("amigoplay.intent.action.DOWNLOAD_GAME_HALL");
        GamePlatformInner.getAppContext().sendBroadcast(intent);
    }

    /**
     * Closing the game hall download dialog reports the cancel and shows the upgrade dialog again.
     */
    private DialogInterface.OnClickListener mCloseGameHallDownloadDialog = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            StatisHelper.get().send("下载", "取消下载游戏大厅");
            showDialog(mUpgradeInfo);
        }
    };
}
