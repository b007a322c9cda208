/*
 * Lays out a row of three image buttons: event in the centre, my-center on the left and help on
 * the right. All three share the size and top margin that getParams gives them. One shared click
 * listener dispatches on the view ID. It sends a click statistic, opens the matching activity and
 * then dismisses the notice.
 */
package com.obtatec.gamesdk.notice;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obtatec.gamesdk.utils.R;
import com.obtatec.gamesdk.utils.StatisUtil;
import com.obtatec.gamesdk.utils.Util;

public class ButtonsLayout extends RelativeLayout {
	/**
	 * These IDs only pick the branch in mButtonsListener; no layout rule in this class refers to
	 * them.
	 */
	private static final int ID_EVENT = 24;
	private static final int ID_MY_CENTER = 25;
	private static final int ID_HELP = 32;

	private Context mContext;
	
	public ButtonsLayout (Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// mContext must be set before the add methods run, because each of them builds its button
		// from it.
		mContext = context;
		addEventButton();
		addMyCenterButton();
		addHelpButton();
	}

	private void addEventButton() {
		Button event = new Button(mContext);
		event.setId(ID_EVENT);
		event.setOnClickListener(mButtonsListener);
		Util.setBackground(event,
				"notice_event_normal.png",
				"notice_event_pressed.png");
		LayoutParams params = getParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(event, params);
	}
	
	private void addMyCenterButton() {
		Button myCenter = new Button(mContext);
		myCenter.setId(ID_MY_CENTER);
		myCenter.setOnClickListener(mButtonsListener);
		Util.setBackground(myCenter,
				"notice_mycenter_normal.png",
				"notice_mycenter_pressed.png");
		LayoutParams params = getParams();
		params.addRule(ALIGN_PARENT_LEFT);
		params.leftMargin = R.dimen.notice_button_margin_left;
		addView(myCenter, params);
	}
	
	private void addHelpButton() {
		Button help = new Button(mContext);
		help.setId(ID_HELP);
		help.setOnClickListener(mButtonsListener);
		Util.setBackground(help,
				"notice_help_normal.png",
				"notice_help_pressed.png");
		LayoutParams params = getParams();
		params.addRule(ALIGN_PARENT_RIGHT);
		params.rightMargin = R.dimen.notice_button_margin_right;
		addView(help, params);
	}
	
	/**
	 * Each call returns a new params object, so the alignment rule and margin that a button adds
	 * stay on that button alone.
	 */
	private LayoutParams getParams(){
		LayoutParams params = new LayoutParams(
				R.dimen.notice_button_width,
				R.dimen.notice_button_height);
		params.topMargin = R.dimen.notice_button_margin_top;
		return params;
	}
	
	/**
	 * The field initializer runs after super() and before init, so the listener already exists
	 * when the buttons are given it.
	 */
	private OnClickListener mButtonsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case ID_EVENT:
				StatisUtil.get().send("click", "event", "notice");
				Util.startEventListActivity("notice");
				break;
			case ID_MY_CENTER:
				StatisUtil.get().send("click", "myCenter", "notice");
				Util.startMyCenterActivity();
				break;
			case ID_HELP:
				StatisUtil.get().send("click", "help", "notice");
				Util.startHelpActivity("notice");
				break;
			default:
				break;
			}
			// This runs after every branch, including an unknown ID, so any click closes the
			// notice.
			NoticeManager.getInstance().dismissNotice();
		}
	};
}
