/*
 * Static entry points an app calls to report activity lifecycle, events and errors. Each call
 * queues a command on GnCachedThreadService, so the caller's thread does no statistics work. The
 * command builds an intent with one of the actions that StatisticsService.onStartCommand
 * recognises and passes it to the singleton obtained with the caller's context. onResume, onEvent
 * and onError first run init, which sets up CrashHandler with the application context.
 */
package com.zaltavia.statistics;

import android.content.Context;
import android.content.Intent;

import com.zaltavia.statistics.exception.CrashHandler;
import com.zaltavia.statistics.service.GnCachedThreadService;
import com.zaltavia.statistics.service.GnCommand;

import java.util.Map;

import org.json.JSONObject;

public class ZaltaViaAgent {
	public static final String TAG = ZaltaViaAgent.class.getName();
	
	/**
	 * Exceptions from CrashHandler setup are printed and swallowed, so reporting carries on
	 * without crash capture.
	 */
	public static void init(Context context){
		try {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(context.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public static void onResume(final Context context){		
		GnCommand command = new GnCommand(){
			@Override
			public void run() {
				try {	
					
					// The flag is set before the intent is posted, so a checkIsNeedUpload already
					// running on another thread stops at its next poll.
					StatisticsService.statisticsResumeActivityCount(true);
					
					ZaltaViaAgent.init(context);
					Intent intent = new Intent("com.zaltavia.statistics.activity.start");
					String activityName = context.getClass().getSimpleName();
					intent.putExtra("activityName", activityName);
					StatisticsService instance = StatisticsService.getInstance(context);
					instance.startService(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		};
		GnCachedThreadService.getInstance().add(command, "onResume");
	}
	
	public static void onPause(final Context context){
		GnCommand command = new GnCommand(){
			@Override
			public void run() {
				try {	
					
					// The flag is cleared before the quit intent is posted, so the pause's delayed
					// upload check sees 0 from its first test.
					StatisticsService.statisticsResumeActivityCount(false);
					
					Intent intent = new Intent("com.zaltavia.statistics.activity.quit");
					String activityName = context.getClass().getSimpleName();
					intent.putExtra("activityName", activityName);
					StatisticsService instance = StatisticsService.getInstance(context);										
					instance.startService(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}				
		};
		GnCachedThreadService.getInstance().add(command, "onPause");
	}
	
	/**
	 * The label defaults to an empty string, and the three-argument form then passes null params.
	 */
	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, "");
	}
	
	public static void onEvent(Context context, String eventId, String eventLabel) {
		onEvent(context, eventId, eventLabel, null);
	}
	
	public static void onEvent(final Context context, final String eventId, final String eventLabel, final Map<String, Object> params) {
		GnCommand command = new GnCommand(){
			@Override
			public void run() {
				try {
					ZaltaViaAgent.init(context);
					Intent intent = new Intent("com.zaltavia.statistics.app_event");
					String activityName = context.getClass().getSimpleName();
					intent.putExtra("activityName", activityName);
					intent.putExtra("eventId", eventId);
					intent.putExtra("eventLabel", eventLabel);
					// With null params no paramMap extra is added, and the handler passes null on
					// to the stored event.
					if(params != null){
						JSONObject jsonObject = new JSONObject(params);
						intent.putExtra("paramMap", jsonObject.toString());
					}
					StatisticsService instance = StatisticsService.getInstance(context);										
					instance.startService(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		GnCachedThreadService.getInstance().add(command, "onEvent");
	}
	public static void onError(final Context context, final Throwable throwable) {
		GnCommand command = new GnCommand(){
			@Override
			public void run() {
				try {
					ZaltaViaAgent.init(context);
					Intent intent = new Intent("com.zaltavia.statistics.error_exception");				
					// Throwable is Serializable, so it travels as a Serializable extra and is read
					// back with getSerializableExtra.
					intent.putExtra("errorException", throwable);					
					StatisticsService instance = StatisticsService.getInstance(context);
					instance.startService(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		GnCachedThreadService.getInstance().add(command, "onError");
	}
	
	/**
	 * Unlike the other calls, this one runs at once on the caller's thread.
	 */
	public static void setReportUncaughtExceptions(boolean enabled){
		CrashHandler.setReportUncaughtException(enabled);
	}
	
	/**
	 * Queued like the others and creates the singleton if it does not exist yet; the flag is read
	 * by isUploadStatisticsData.
	 */
	public static void setAssociateUserImprovementPlan(final Context context,final boolean isAssociateUserImprovementPlan){
		GnCommand command = new GnCommand(){
			@Override
			public void run() {
				StatisticsService instance = StatisticsService.getInstance(context);
				instance.setAssociateUserImprovementPlan(isAssociateUserImprovementPlan);
			}
		};
		GnCachedThreadService.getInstance().add(command, "setAssociateUserImprovementPlan");
	}
}
