/*
 * Draws one notice row: a nine-patch background with a pressed look, a single-line title on the
 * left and an arrow icon on the right. All the parts are built in init. setText fills the title
 * afterwards and can be called again to replace it.
 */
package com.obtatec.gamesdk.notice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.gamesdk.utils.NinePatchUtils;
import com.obtatec.gamesdk.utils.R;
import com.obtatec.gamesdk.utils.Util;

public class NoticeListItemView extends RelativeLayout {
	private TextView mTextView;

	public NoticeListItemView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		setBackground(context);
		addTextView(context);
		addArrowImage(context);
	}
	
	/**
	 * This overloads rather than overrides View.setBackground, because its parameter is a Context
	 * and not a Drawable.
	 */
	private void setBackground(Context context) {    
		Drawable normalBg = 
				NinePatchUtils.decodeDrawableFromAsset(context,"notice_listitem_bg_normal.9.png");
		Drawable pressedBg = 
				NinePatchUtils.decodeDrawableFromAsset(context,"notice_listitem_bg_pressed.9.png");
	 
		StateListDrawable background =
				Util.getStateListDrawable(normalBg, pressedBg, pressedBg);
		setBackgroundDrawable(background);
   }
	
	private void addTextView(Context context){
		initTextView(context);
		placeTextView();
	}
	
	private void initTextView(Context context) {
		mTextView = new TextView(context);
		mTextView.setTextColor(
				context.getResources().getColor(android.R.color.black));
		// The title is limited to one line and to the max width set below; a longer title is cut
		// off with an ellipsis at the end.
		mTextView.setSingleLine();
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
		mTextView.setMaxWidth(R.dimen.notice_listitem_text_maxwidth);
	}

	private void placeTextView() {
		LayoutParams textParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The title is centred vertically at the left; the arrow uses the same vertical rule, so
		// both line up within the row height that the list sets.
		textParams.addRule(CENTER_VERTICAL);
		textParams.addRule(ALIGN_PARENT_LEFT);
		textParams.leftMargin = R.dimen.notice_listitem_text_margin_left;
		
		addView(mTextView, textParams);
	}
	
	private void addArrowImage(Context context) {
		ImageView arrow = new ImageView(context);
		Drawable arrowDrawable = Util.getDrawable("arrow.png");
		arrow.setImageDrawable(arrowDrawable);
		arrow.setScaleType(ImageView.ScaleType.FIT_XY);
		
		LayoutParams params = new LayoutParams(
				R.dimen.notice_listitem_image_size,
				R.dimen.notice_listitem_image_size);
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.rightMargin = R.dimen.notice_listitem_image_margin_right;
		addView(arrow, params);
	}
	
	/**
	 * mTextView is created in init, which the constructor runs, so it is never null by the time
	 * callers reach this method.
	 */
	public void setText(String content){
		mTextView.setText(content);
	}
}
