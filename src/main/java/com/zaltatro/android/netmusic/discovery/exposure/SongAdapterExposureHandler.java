/*
 * Reports songs of a recycler adapter that come into view, each song key at most once for the life
 * of the handler. handleExposureMessage turns arg1 and arg2 into a window of adapter indices.
 * exposeItem builds a key for each KGSong in that window, records new keys in reported and writes
 * their positions to builder. The positions then go out as one trace event, tagged with pageName
 * when one was set. The builder is reset on every message, while reported keeps growing.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.ArrayList;

public class SongAdapterExposureHandler extends ListExposureHandler {
    private AbstractKGRecyclerAdapter adapter;
    private EasyTraceEvent event;
    private String pageName;
    /**
     * Song keys already sent; kept across messages so that scrolling back does not report the same
     * song twice.
     */
    protected ArrayList<Object> reported;
    protected StringBuilder builder;
    
    private final String defaultPrefix = "emc://";
    private String prefix = defaultPrefix;

    public SongAdapterExposureHandler(EasyTraceEvent event, AbstractKGRecyclerAdapter adapter) {
        builder = new StringBuilder();
        reported = new ArrayList<>(getInitialCapacity());
        this.event = event;
        this.adapter = adapter;
    }

    public EasyTraceEvent getEvent() {
        return event;
    }

    /** The page (its source path) that the exposed rows are reported from. */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        builder.delete(0, builder.length());

        if (adapter == null) {
            return false;
        }

        // arg1 counts the header rows of msg.obj; they are subtracted so the index lines up with
        // adapter positions.
        int currentIndex = msg.arg1 - getHeaderCount(msg.obj);
        int visibleCount = msg.arg2;
        int testEnd = currentIndex + visibleCount;
        
        // With one header, arg1 2 and arg2 5 give currentIndex 1 and end 6, so indices 1 to 5 are
        // visited (end exclusive); a window ending at or before index 0 reports nothing.
        if(testEnd<1){
            return false;
        }
        if (currentIndex >= adapter.getCount()) {
            return false;
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        }

        int end = testEnd;

        for (int i = currentIndex; i < end; i++) {
            exposeItem(adapter, i);
        }

        final String trace = builder.toString();

        if (!TextUtils.isEmpty(trace)) {
            BackgroundServiceUtil.trace(decorate(
                    new StatisticsEvent(KGCommonApplication.getContext(), getEvent()).setSvar1(trace)));
        }

        return true;
    }

    private void exposeItem(AbstractKGRecyclerAdapter adapter, int index) {
        // Clamping maps every index past the end onto the last item, whose key is already in
        // reported after its first visit, so the extra passes add nothing.
        index = Math.max(0, Math.min(index, adapter.getCount() - 1));
        Object key = null;

        if(adapter.getItem(index) instanceof KGSong){
            key = prefix + ((KGSong)adapter.getItem(index)).getSongKey();
        }

        // Non-song items leave key null, which isEmpty treats as empty, so they are skipped.
        if(TextUtils.isEmpty((String)key)){
            return;
        }
        
        if (!reported.contains(key)) {
            reported.add(key);

            if (!appendPrefixed(builder, index, key)) {
                builder.append(key).append(":").append(index).append(",");
            }
        }
    }

    /**
     * A pageName set through setPageName becomes the event's fo value; without one the event is
     * sent unchanged.
     */
    private StatisticsEvent decorate(StatisticsEvent event) {
        return pageName == null ? event : event.setFo(pageName);
    }

    private int getInitialCapacity() {
        return 32;
    }

    /**
     * Keys built in exposeItem all begin with prefix, so for them only the index and a comma are
     * written, e.g. "3,".
     */
    private boolean appendPrefixed(StringBuilder builder, int currentIndex, Object key) {
        if (key instanceof String && ((String) key).startsWith(prefix)) {
            builder.append(currentIndex);
            builder.append(",");
            return true;
        }
        return false;
    }
}
