package com.zaltatro.common.statistics.core.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * A trace that names its event by its fields (id, name and type, as a statistics item's event
 * sends them) instead of by an item, with the page it happened on and how it ended.
 */
public class TraceTask extends StatisticsEvent {

    public TraceTask(Context context) {
        this.mContext = context;
    }

    /** The event's number; it is also the event's type when it is a number. */
    public TraceTask setEventId(String eventId) {
        set("id", eventId);
        try {
            mType = Integer.parseInt(eventId);
        } catch (NumberFormatException e) {
            // the type stays as it was
        }
        return this;
    }

    public TraceTask setEventName(String eventName) {
        set("name", eventName);
        return this;
    }

    public TraceTask setEventType(String eventType) {
        set("action", eventType);
        return this;
    }

    /** The name of the page where the event happened. */
    public TraceTask setPageName(String pageName) {
        set("page_name", pageName);
        return this;
    }

    /** The page's path from the app's start (such as "player/more/photo search"). */
    public TraceTask setPagePath(String pagePath) {
        set("fo", pagePath);
        return this;
    }

    /** How the action ended (succeeded or failed). */
    public TraceTask setResult(String result) {
        set("result", result);
        return this;
    }
}
