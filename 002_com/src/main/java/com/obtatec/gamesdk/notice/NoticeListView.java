/*
 * Shows the notices parsed from a JSON string as a scrolling list. The constructor parses jsonStr
 * into mNoticeList once and attaches an inner adapter. The adapter reads that list for its count,
 * its items and its row titles. Tapping a row starts a web-view activity for that notice's URL,
 * passing account and app details, and then sends a click statistic.
 */
package com.obtatec.gamesdk.notice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obtatec.gamesdk.utils.Constant;
import com.obtatec.gamesdk.utils.JSONParser;
import com.obtatec.gamesdk.utils.R;
import com.obtatec.gamesdk.utils.StatisUtil;
import com.obtatec.gsp.common.GnCommonConfig;

import java.util.List;

public class NoticeListView extends ListView {
	private Context mContext;
	private List<NoticeItem> mNoticeList;
	
	public NoticeListView(Context context, String jsonStr) {
		super(context);
		mContext = context;
		mNoticeList = JSONParser.parseNoticeListJson(jsonStr);
		// Over-scroll effects are turned off at both ends of the list.
		setOverScrollMode(OVER_SCROLL_NEVER);
		setAdapter(new NoticeListAdapter());
	}
		
	private class NoticeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call builds a new row; convertView is not used, so no view state carries over
			// between positions.
			NoticeListItemView itemView = new NoticeListItemView(mContext);
			itemView.setText(mNoticeList.get(position).mName);
			
			setListener(position, itemView);
			
			// Each row fills the list's width, and its height is taken in pixels from R.dimen.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, 
					R.dimen.notice_list_item_height);
			itemView.setLayoutParams(params);
			return itemView;
		}
		
		private void setListener(final int position, NoticeListItemView itemView){
			itemView.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The item is looked up at click time, using the position that was captured
					// when the row was built.
					NoticeItem noticeItem = mNoticeList.get(position);
					String url = noticeItem.mUrl;
					boolean isShowPay = noticeItem.mShowPay;
					Intent intent = new Intent("amigoplay.intent.action.WEBVIEW");
			        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context that may not
			        // be an Activity.
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.putExtra("is_show_recharge", isShowPay);
			        intent.putExtra("webview_url", url);
			        intent.putExtra("key_account", Constant.sAccount);
			        intent.putExtra("app_id", GnCommonConfig.sAppId);
			        intent.putExtra("source", "notice");
			        // If no activity handles this action, startActivity throws
			        // ActivityNotFoundException and the statistic below is never sent.
			        mContext.startActivity(intent);
			        StatisUtil.get().send("click", "noticeItem");
				}
			});
		}
	}
}
