/*
 * Tracks per-user new versus seen version numbers for help, event and notice content in
 * preferences, with every key prefixed by Constant.sUuid and an underscore. For help and event, a
 * new version is stored from outside, compared against the old one, and then copied into old to
 * mark it seen. Notice keeps no stored new value: the caller passes the number in for the check
 * and stores it afterwards. Missing keys read as 0, so any positive version counts as an update
 * until it is acknowledged.
 */
package com.obtatec.gamesdk.utils;

public class VersionsManager {
	public static final String PREF_KEY_HELP_NEW_VERSION = "help_new_version";
	public static final String PREF_KEY_EVENT_NEW_VERSION = "event_new_version";
	public static final String PREF_KEY_HELP_OLD_VERSION = "help_old_version";
	public static final String PREF_KEY_EVENT_OLD_VERSION = "event_old_version";
	public static final String PREF_KEY_NOTICE_OLD_VERSION = "notice_old_version";

	public static void storeHelpNewVersion(int version) {
		// Example: an sUuid of u1 gives the key u1_help_new_version.
		String key = Constant.sUuid + "_" + PREF_KEY_HELP_NEW_VERSION;
		PreferenceManager.putInt(key, version);
	}

	public static void storeEventNewVersion(int version) {
		String key = Constant.sUuid + "_" + PREF_KEY_EVENT_NEW_VERSION;
		PreferenceManager.putInt(key, version);
	}

	public static boolean isHelpVersionUpdate() {
		String newKey = Constant.sUuid + "_" + PREF_KEY_HELP_NEW_VERSION;
		String oldKey = Constant.sUuid + "_" + PREF_KEY_HELP_OLD_VERSION;
		int newVersion = PreferenceManager.getInt(newKey, 0);
		int oldVersion = PreferenceManager.getInt(oldKey, 0);
		// The comparison is strictly greater, so a new version that is equal or lower, such as 4
		// after 5, shows no update.
		return newVersion > oldVersion;
	}

	public static boolean isEventVersionUpdate() {
		String newKey = Constant.sUuid + "_" + PREF_KEY_EVENT_NEW_VERSION;
		String oldKey = Constant.sUuid + "_" + PREF_KEY_EVENT_OLD_VERSION;
		int newVersion = PreferenceManager.getInt(newKey, 0);
		int oldVersion = PreferenceManager.getInt(oldKey, 0);
		return newVersion > oldVersion;
	}

	public static boolean isNoticeVersionUpdate(int newVersion) {
		String key = Constant.sUuid + "_" + PREF_KEY_NOTICE_OLD_VERSION;
		int oldVersion = PreferenceManager.getInt(key, 0);
		return newVersion > oldVersion;
	}

	public static void changeStoredEventVersion() {
		String newKey = Constant.sUuid + "_" + PREF_KEY_EVENT_NEW_VERSION;
		String oldKey = Constant.sUuid + "_" + PREF_KEY_EVENT_OLD_VERSION;
		int newVersion = PreferenceManager.getInt(newKey, 0);
		// Copies the stored new value, so a later storeEventNewVersion with a higher number flags
		// an update again.
		PreferenceManager.putInt(oldKey, newVersion);
	}

	public static void changeStoredHelpVersion() {
		String newKey = Constant.sUuid + "_" + PREF_KEY_HELP_NEW_VERSION;
		String oldKey = Constant.sUuid + "_" + PREF_KEY_HELP_OLD_VERSION;
		int newVersion = PreferenceManager.getInt(newKey, 0);
		PreferenceManager.putInt(oldKey, newVersion);
	}

	public static void changeStoredNoticeVersion(int version) {
		String key = Constant.sUuid + "_" + PREF_KEY_NOTICE_OLD_VERSION;
		PreferenceManager.putInt(key, version);
	}
}
