/*
 * Turns an EventDraft into an AppEvent on a worker thread, fills in event info, and drops events
 * that use either of two reserved ids. Otherwise it tags the event with the current session id and
 * stores it through EventStorage. cleanup drops all references once the work is done.
 */
package com.zaltavia.statistics.task;

import android.content.Context;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.event2.AppEvent;
import com.zaltavia.statistics.event2.EventDraft;
import com.zaltavia.statistics.storage2.EventStorage;
import com.zaltavia.statistics.error.AgentException;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.LogUtils;

public class EventSendJob extends AsyncJob {

	private AppEvent eventRecord;
	private Context context;
	private EventDraft draft;

	public EventSendJob(Context context, EventDraft draft, long startTime) {
		this.context = context;
		this.draft = draft;
	}

	@Override
	protected void doWork() {
		prepareRecord();
		// The check runs after prepareRecord because it reads the id from the built record.
		if (isReservedEventId()) {
			return;
		}
		String sessionId = getSessionId();
		eventRecord.setSessionId(sessionId);
		saveEvent();
	}

	private boolean isReservedEventId() {
		if ("ZaltaViaAppList".equals(eventRecord.getEventId())
				|| "newPage".equals(eventRecord.getEventId())) {
			LogUtils.info("ZaltaViaAgent",
					"can nou use event id like ZaltaViaAppList or newPage");
			return true;
		}
		return false;
	}

	private String getSessionId() {
		// Stays empty when no AgentManager instance is available, and the event is still saved
		// with that empty session id.
		String sessionId = "";
		try {
			AgentManager manager = AgentManager.requireInstance();
			sessionId = manager.getSessionId();
		} catch (AgentException e) {
			e.printStackTrace();
		}
		return sessionId;
	}

	private void prepareRecord() {
		eventRecord = draft.toLogEntry(context);
		// Must follow toLogEntry, since it fills the record just built.
		CommonUtil.fillEventInfo(eventRecord, context);
	}

	private void saveEvent() {
		EventStorage.getInstance(context).addEvent(eventRecord);
	}

	@Override
	protected void cleanup() {
		draft = null;
		eventRecord = null;
		context = null;
	}
}
