package com.obtatec.gamesdk.notice;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Holds the notice window: the account header, the notice list and the buttons in one dialog.
 */
public class NoticeManager {
    private static NoticeManager sInstance;
    private Dialog mNoticeDialog;

    public static synchronized NoticeManager getInstance() {
        if (sInstance == null) {
            sInstance = new NoticeManager();
        }
        return sInstance;
    }

    /** Shows the notices of jsonStr (see JSONParser) over the activity; replaces a shown one. */
    public void showNotice(Activity activity, String jsonStr) {
        dismissNotice();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(new AccountView(activity));
        content.addView(new NoticeListView(activity, jsonStr));
        content.addView(new ButtonsLayout(activity));
        mNoticeDialog = new Dialog(activity);
        mNoticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mNoticeDialog.setContentView(content);
        mNoticeDialog.show();
    }

    public void dismissNotice() {
        if (mNoticeDialog != null) {
            mNoticeDialog.dismiss();
            mNoticeDialog = null;
        }
    }
}
