/*
 * Holds string constants, each equal to a short camel-case form of its own name, such as
 * NOTICE_ITEM holding noticeItem; the class has no behaviour.
 */
package com.obtatec.gamesdk.utils;

public class StatisKey {
	public static final String CLOSE = "close";
	public static final String EXPAND = "expand";
	public static final String RETRACT = "retract";
	public static final String COMMIT = "commit";
	public static final String DRAG = "drag";
	public static final String NOTICE = "notice";
	public static final String NOTICE_ITEM = "noticeItem";
	/**
	 * EVENT, EVENT_LIST, EVENT_DETAIL and EVENT_ITEM hold four distinct strings, so plain equality
	 * checks can tell them apart.
	 */
	public static final String EVENT = "event";
	public static final String EVENT_LIST = "eventList";
	public static final String EVENT_DETAIL = "eventDetail";
	public static final String EVENT_ITEM = "eventItem";
	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";
	public static final String HELP = "help";
	public static final String SHOW = "show";
	public static final String CLICK = "click";
	public static final String MY_CENTER = "myCenter";
	public static final String RECHARGE = "recharge";
	public static final String FLOAT = "float";
}
