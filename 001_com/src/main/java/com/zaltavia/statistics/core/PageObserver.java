/*
 * Holds page state in two parts. The first is the page name set by AgentManager's startPage and
 * endPage, which reportPageEnd uses to close an open page. The second is a PageInfo built by
 * onNewPage from a start event and tied to the current session. onPageChange compares an end event
 * with that PageInfo. On a match it stores a PageRecord with the duration in seconds; otherwise it
 * drops the current page.
 */
package com.zaltavia.statistics.core;

import android.content.Context;

import com.zaltavia.statistics.storage2.EventStorage;
import com.zaltavia.statistics.event.PageStartEvent;
import com.zaltavia.statistics.event.PageEndEvent;
import com.zaltavia.statistics.event2.PageRecord;
import com.zaltavia.statistics.util.LogUtils;

import java.util.concurrent.TimeUnit;

public class PageObserver {

    private PageInfo currentPage; //当前页面的唯一代表
    private Context context;
    private String pageName;

    public PageObserver(Context context) {
        this.context = context;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * A match needs the same page name and the same session. If either side has no activity name,
     * the activity is not compared.
     */
    private boolean isSamePage(PageEndEvent end) {
        if (currentPage == null) {
            LogUtils.debug("PageObserver", "isSamePage  " + (currentPage == null));
            return false;
        }
        String pageName = currentPage.getPageName();
        String activityName = currentPage.getActivityName();
        String sessionId = currentPage.getSessionId();

        if (!end.getName().equals(pageName)) {
            return false;
        }

        AgentManager manager = AgentManager.getInstance(context);
        // Callers reach here only through onPageChange, which has already returned when the
        // session id is null, so this value is non-null.
        String currentSessionId = manager.getSessionId();
        if (!currentSessionId.equals(sessionId)) {
            LogUtils.error("PageObserver", "not in same session");
            return false;
        }

        if (activityName == null) {
            return true;
        }

        String newActivityName = end.getActivityName();
        // 如果非当前activity
        if (activityName != null && newActivityName != null && !newActivityName.equals(activityName)) {
            LogUtils.error("PageObserver", "not in same activity, start activity name is " + activityName
                    + " , current activity name is " + newActivityName);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends an end event for the page last set by setPageName. Does nothing when none is open.
     */
    public void reportPageEnd(String activityName) {
        if (this.pageName != null) {
            PageEndEvent event = new PageEndEvent(this.pageName);
            event.setActivityName(activityName);

            AgentManager.getInstance(context).sendEvent(event);
        }
    }

    public String getPageName() {
        return pageName;
    }

    public void onNewPage(PageStartEvent start) {
        AgentManager manager = AgentManager.getInstance(context);
        String sessionId = manager.getSessionId();
        // Without a session no page is tracked, and currentPage keeps its previous value.
        if (sessionId == null) {
            LogUtils.debug("PageObserver", "onNewPage there is no session");
            return;
        }

        String pageName = start.getName();
        long nanoTime = start.getNanoTime();

        currentPage = new PageInfo(pageName,
                start.getTimeMillis(), nanoTime);
        currentPage.setActivityName(start.getActivityName());
        currentPage.setSessionId(sessionId);
        PageRecord page = currentPage.toRecord();
        EventStorage storage = EventStorage.getInstance(context);
        // The new page's record is passed to removeRecord before any end event arrives.
        storage.removeRecord(page);
    }

    public void onPageChange(PageEndEvent end) {

        AgentManager manager = AgentManager.getInstance(context);
        String sessionId = manager.getSessionId();
        if (sessionId == null) {
            return;
        }

        if (isSamePage(end)) {
            PageRecord record = currentPage.toRecord();
            // Nanosecond timestamps give elapsed time that is unaffected by wall-clock changes.
            // toSeconds truncates: a start at 1000000000 ns and an end at 3500000000 ns gives
            // 2500000000 ns, which becomes 2 seconds.
            int duration = (int) TimeUnit.NANOSECONDS
                    .toSeconds(end.getNanoTime() - currentPage.getStartNanos());
            record.setDuration(duration);

            EventStorage storage = EventStorage.getInstance(context);
            // currentPage is kept after a matched end, so a repeated end for the same page stores
            // another record.
            storage.addRecord(record);
        } else {
            // A mismatched end discards the start, so a later matching end finds nothing and
            // stores no record.
            currentPage = null;
        }
    }
}
