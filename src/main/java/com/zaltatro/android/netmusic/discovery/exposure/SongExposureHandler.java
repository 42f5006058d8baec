/*
 * Reports songs from a list passed in a message, each song key at most once per handler, grouped
 * under a category. setCategory folds the category into the key prefix and into the event; keys
 * made before it use the plain default prefix, and the event then carries a null category.
 * handleExposureMessage walks the whole list. exposeSongAt records unseen keys in reported and
 * writes their positions to builder, and the joined positions go out as one trace event.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.ArrayList;
import java.util.List;

public class SongExposureHandler extends ListExposureHandler {
    private EasyTraceEvent event;
    private String category;
    /**
     * Keys already sent, kept across messages and across category changes; keys made under a new
     * category carry a different prefix, so they count as new.
     */
    private ArrayList<Object> reported;
    private StringBuilder builder;
    private final String defaultPrefix = "emc://";
    private String prefix = defaultPrefix;

    public SongExposureHandler(EasyTraceEvent event) {
        builder = new StringBuilder();
        this.event = event;
        reported = new ArrayList<>(getInitialCapacity());
    }

    public void setCategory(String category) {
        this.category = category;
        prefix = defaultPrefix + category + "/";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean handleExposureMessage(Message msg) {
        if (!(msg.obj instanceof List)) {
            return false;
        }
        builder.delete(0, builder.length());

        // The cast is unchecked; elements that are not KGSong get a null key from toKey and are
        // skipped.
        List<KGSong> list = (List<KGSong>) msg.obj;
        int currentIndex = msg.arg1;
        int visibleCount = msg.arg2;
        
        if (visibleCount<1) {
            return false;
        }

        exposeSongList(list, "乐库", currentIndex, visibleCount);

        // Every element of the list is visited, not only arg2 of them, since arg2 only gates the
        // call; positions are currentIndex plus the offset, so with arg1 5 a three-song list
        // yields 5, 6 and 7.
        for (int i = 0; i < list.size(); i++) {
            exposeSongAt(list, currentIndex, i);
        }
        
        String trace = builder.toString();

        if (!TextUtils.isEmpty(trace)) {
            StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), this.event).setSvar1(trace);
            event.setIvarr2(category);
            BackgroundServiceUtil.trace(event);
        }

        return true;
    }

    private void exposeSongAt(List<KGSong> adapter, int index, int offset) {
        // The calling loop already keeps offset in range, so the clamp leaves it unchanged there;
        // an empty list never reaches this method.
        offset = Math.max(0, Math.min(offset, adapter.size() - 1));
        Object key = toKey(adapter.get(offset));

        if (key != null) {
            if (!reported.contains(key)) {
                reported.add(key);

                if (!appendPrefixed(builder, index, offset, key)) {
                    builder.append(key).append(":").append(offset + index).append(",");
                }
            }
        }
    }

    private Object toKey(Object item) {
        final Object key;
        if (item instanceof KGSong) {
            key = prefix + ((KGSong) item).getSongKey();
        } else {
            key = null;
        }
        return key;
    }

    /**
     * 带当前前缀的键只记录位置
     */
    private boolean appendPrefixed(StringBuilder builder, int currentIndex, int currentOffset, Object key) {
        // Keys from toKey always carry the current prefix, so the output here is positions only,
        // e.g. "7,".
        if (key instanceof String && ((String) key).startsWith(prefix)) {
            builder.append(currentIndex + currentOffset);
            builder.append(",");
            return true;
        }

        return false;
    }

    private int getInitialCapacity() {
        return 32;
    }
}
