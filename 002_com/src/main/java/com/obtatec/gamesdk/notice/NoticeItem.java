/*
 * Holds one notice; NoticeListView shows mName and opens mUrl with mShowPay.
 */
package com.obtatec.gamesdk.notice;

public class NoticeItem {
	public String mName;
	public String mType;
	public String mUrl;
	public boolean mShowPay;
}
