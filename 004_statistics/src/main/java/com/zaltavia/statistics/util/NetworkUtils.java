/*
 * Classifies the device's active connection into a coarse group label: WIFI, 2G, 3G, 4G or
 * Unknown. getCurrentNetworkType reads the active NetworkInfo and turns its numeric subtype into a
 * name through a TelephonyManager switch. getNetworkGroup then matches the type name, and that
 * subtype name, against fixed lists.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	private static final String TAG = "NetworkUtils";
	public static final String NET_GROUP_WIFI = "WIFI";
	public static final String NET_GROUP_UNKNOWN = "Unknown";
	public static final String NET_GROUP_MOBILE_2G = "2G";
	public static final String NET_GROUP_MOBILE_3G = "3G";
	public static final String NET_GROUP_MOBILE_4G = "4G";

	/**
	 * Any subtype not listed maps to Unknown, which getNetworkGroup keeps in the Unknown group.
	 */
	private static String getNetworkNameByType(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "EDGE";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return "EVDO_0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return "EVDO_A";
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return "EVDO_B";
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return "EHRPD";
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "EDGE";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return "HSPA";
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "HSPAP";
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "1xRTT";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "LTE";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "UMTS";
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "iDen";
		default:
			return "Unknown";
		}
	}
	
	public static String getCurrentNetworkType(Context context) {
		// Stays Unknown when the context is null, no connection is active, or the type name is
		// null.
		String name = NET_GROUP_UNKNOWN;
		if (null != context) {
			NetworkInfo networkInfo = getActiveNetworkInfo(context);
			if (null != networkInfo) {
				String typeName = networkInfo.getTypeName();
				int subType = networkInfo.getSubtype();
				LogUtils.log(TAG,LogUtils.getThreadName()+ "typeName: " + typeName + ",subType :" + subType);
				if (null != typeName) {
					String subTypeName = getNetworkNameByType(subType);
					name = getNetworkGroup(typeName, subTypeName);
				}
			}
		}
		return name;
	}
	
	private static NetworkInfo getActiveNetworkInfo(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		// ConnectivityManager returns null here when no network is active, and the caller checks
		// for that.
		return connectivityManager.getActiveNetworkInfo(); 
	}
	
	private static String getNetworkGroup(String typeName,String subTypeName){
		String mainTypeName = NET_GROUP_UNKNOWN;
		LogUtils.log(TAG, LogUtils.getThreadName()+ "In:typeName: " + typeName + ",In:subTypeName: " + subTypeName);
		// Case-insensitive substring match, so any type name containing MOBILE is treated as
		// cellular.
		if(typeName.toUpperCase().contains("MOBILE")){
			// Names come from getNetworkNameByType, so any name outside these lists keeps the
			// Unknown default.
			if (subTypeName.equals("CDMA")		
				|| subTypeName.equals("EDGE")
				|| subTypeName.equals("GPRS")
				|| subTypeName.equals("1xRTT")
				|| subTypeName.equals("iDen")){
				mainTypeName = NET_GROUP_MOBILE_2G;
			}
			else if (subTypeName.equals("UMTS")
				|| subTypeName.equals("EVDO_0")					
				|| subTypeName.equals("EVDO_A")
				|| subTypeName.equals("EVDO_B")
				|| subTypeName.equals("HSDPA")
				|| subTypeName.equals("HSUPA")
				|| subTypeName.equals("HSPA")
				|| subTypeName.equals("EHRPD")	
				|| subTypeName.equals("HSPAP")){
				// For example, type MOBILE with subtype NETWORK_TYPE_HSPAP becomes the name HSPAP,
				// which lands in this 3G group.
				mainTypeName = NET_GROUP_MOBILE_3G;
			}
			else if (subTypeName.equals("LTE")){
					// Type MOBILE with subtype NETWORK_TYPE_LTE gives the name LTE and therefore
					// 4G.
					mainTypeName = NET_GROUP_MOBILE_4G;
			}
			else if (subTypeName.equals("Unknown")){
					mainTypeName = NET_GROUP_UNKNOWN;
			}
		}
		else if (typeName.equals("WIFI"))
			mainTypeName =	NET_GROUP_WIFI ;
		// Wi-Fi needs an exact uppercase match above; any other non-mobile type name stays
		// Unknown.
		LogUtils.log(TAG, LogUtils.getThreadName() + "Out:mainTypeName:" + mainTypeName);
		return mainTypeName;
	}

}
