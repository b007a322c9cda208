/*
 * Builds the account header of the notice: a head icon, an account line, a balance line and a
 * close area at the top right. The constructor adds the four children in a fixed order. The
 * account text sits to the right of the icon through ID 33, and the balance line sits under the
 * account text through ID 34. The balance line first shows a loading text and starts a coin
 * request, whose listener posts the final text back onto this view. Clicking the close area
 * dismisses the notice through NoticeManager and sends a close statistic.
 */
package com.obtatec.gamesdk.notice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.gamesdk.GamePlatform;
import com.obtatec.gamesdk.utils.Constant;
import com.obtatec.gamesdk.utils.R;
import com.obtatec.gamesdk.utils.StatisUtil;
import com.obtatec.gamesdk.utils.Util;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.obtatec.gsp.service.account.sdk.listener.IGnCommonListener;

public class AccountView extends RelativeLayout{

	public AccountView(Context context) {
		super(context);
		addViews(context);
	}
	
	private void addViews(Context context) {
		// addCross runs last, so the close area is the last child and is drawn over the other
		// children where they overlap.
		addHeadIcon(context);
		addAccountTextView(context);
		addRemainderTextView(context);
		addCross(context);
	}

	private void addHeadIcon(Context context) {
		ImageView headIcon = new ImageView(context);
		Drawable headDrawable = Util.getDrawable("notice_head.png");
		headIcon.setImageDrawable(headDrawable);
		headIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// ID 33 is the anchor for the account text's RIGHT_OF rule, so changing one means changing
		// the other.
		headIcon.setId(33);
		
		// RelativeLayout.LayoutParams takes pixels, so the R.dimen fields are used directly as
		// pixel sizes and margins.
		LayoutParams params = new LayoutParams(
				R.dimen.notice_account_icon_size, 
				R.dimen.notice_account_icon_size);
		params.leftMargin = R.dimen.notice_account_icon_margin_left;
		params.topMargin = R.dimen.notice_account_icon_margin_top;
		addView(headIcon, params);
	}
	
	private void addAccountTextView(Context context){
		TextView account = new TextView(context);
		
		// ID 34 anchors both the BELOW and the ALIGN_LEFT rules of the balance line.
		account.setId(34);
		account.setIncludeFontPadding(false);
		account.setTextColor(
				context.getResources().getColor(
						android.R.color.black));
		// The account is read once, at construction, so later changes to Constant.sAccount do not
		// update this text.
		account.setText(
				"\u8d26\u53f7\uff1a"
				+ Constant.sAccount);
		account.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				R.dimen.notice_account_text_size);
		
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, 33);
		params.leftMargin = R.dimen.notice_account_text_margin_left;
		params.topMargin = R.dimen.notice_account_text_margin_top;
		
		addView(account, params);
	}
	
	private void addRemainderTextView(Context context){
		final TextView remainder = new TextView(context);
		remainder.setTextColor(
				context.getResources().getColor(
						android.R.color.black));
		remainder.setIncludeFontPadding(false);
		remainder.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				R.dimen.notice_account_text_size);
		// This text stays until the request returns. onError shows the same failure text as an
		// empty result.
		remainder.setText("\u4f59\u989d\uff1a\u83b7\u53d6\u4e2d...");
		
		// getGoldCoin needs only the TextView reference, so the request is issued before remainder
		// is placed in the layout.
		getGoldCoin(context,remainder);
		
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 34);
		params.addRule(RelativeLayout.ALIGN_LEFT, 34);
		params.topMargin = R.dimen.notice_account_text_padding;

		addView(remainder, params);
	}
	
	private void getGoldCoin(Context context, final TextView remainder){
		IGnCommonListener goldCoinListener = new IGnCommonListener() {
			
			@Override
			public void onError(Exception exception) {
				Log.v("mytest", "onError = "+exception.toString());
				setRemainderText(remainder, null);
			}
			
			@Override
			public <T> void onComplete(T obj) {
				Log.v("mytest", "onComplete = "+obj);
				// The payload is treated as the balance string; a null or empty string ends in the
				// same failure text as onError.
				String result = (String)obj;
				setRemainderText(remainder, result);
			}
		};
		
		GnCommplatformImplForBase gc = 
				(GnCommplatformImplForBase)GnCommplatformImplForBase.getInstance(context);
		
		// The service instance comes from the given context, but the request itself is given
		// GamePlatform.sActivity.
		gc.getGoldCoinForGameSDK(GamePlatform.sActivity, goldCoinListener);
		
		Log.v("mytest","getGoldCoinForGameSDK");
	}
	
	private void setRemainderText(final TextView remainder,
			final String result) {
		// The listener may call back off the UI thread
		AccountView.this.post(new Runnable() {
			
			@Override
			public void run() {
				// Both the null passed from onError and an empty reply take this branch.
				if(TextUtils.isEmpty(result)){
					remainder.setText("\u4f59\u989d\uff1a\u83b7\u53d6\u5931\u8d25");
				}else{
					// For example, a result of "120" gives the head text, then 120 in the
					// highlight colour, then the fixed suffix from the format string.
					SpannableString remainText =
							getHighlightMessage("\u4f59\u989d\uff1a",
									result,
									"%1$s%2$sA\u5e01");
					remainder.setText(remainText);
				}
			}
		});
	}
		
	/**
	 * The span indices assume formatStr puts headStr first and highlightStr right after it. For
	 * example, a 3-char head and result "120" colour chars 3 to 6.
	 */
	public static SpannableString getHighlightMessage(String headStr, String highlightStr,
			String formatStr){
		String msgStr = String.format(formatStr, headStr, highlightStr);
		
		int startIndex = headStr.length();
		// The end index is exclusive, as setSpan expects, so it is the position just past the last
		// highlighted character.
		int endIndex = startIndex + highlightStr.length();
		
		SpannableString ss = new SpannableString(msgStr);
		
		// This field value goes straight into ForegroundColorSpan, which takes a colour int rather
		// than a resource ID.
		int color = R.color.notice_goldcoin_num_color;
		ss.setSpan(new ForegroundColorSpan(color),
				startIndex,endIndex,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		return ss;
	}
	
	private void addCross(Context context) {
		RelativeLayout crossParent = new RelativeLayout(context);
		crossParent.setBackgroundColor(
				context.getResources().getColor(android.R.color.transparent));
		// The 100 by 100 pixel transparent parent is the click target, so a tap anywhere in that
		// corner square closes the notice, not only a tap on the icon drawn inside it.
		LayoutParams parentParams = new LayoutParams(100, 100);
		parentParams.addRule(ALIGN_PARENT_TOP);
		parentParams.addRule(ALIGN_PARENT_RIGHT);
		
		crossParent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NoticeManager.getInstance().dismissNotice();
				StatisUtil.get().send("close", "notice");
			}
		});
		addCrossIcon(context, crossParent);
		addView(crossParent, parentParams);
	}
	
	private void addCrossIcon(Context context,
			RelativeLayout crossParent){
		ImageView crossIcon = new ImageView(context);
		Drawable crossDrawable = Util.getDrawable("notice_cross.png");
		crossIcon.setImageDrawable(crossDrawable);
		crossIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams crossParams = new LayoutParams(
				R.dimen.notice_account_cross_size,
				R.dimen.notice_account_cross_size);
		// The icon is pinned to the top-right corner of the touch area and then moved in by its
		// own top and right margins.
		crossParams.addRule(ALIGN_PARENT_TOP);
		crossParams.addRule(ALIGN_PARENT_RIGHT);
		crossParams.topMargin = R.dimen.notice_account_cross_margin_top;
		crossParams.rightMargin = R.dimen.notice_account_cross_margin_right;
		crossParent.addView(crossIcon, crossParams);
	}
}
