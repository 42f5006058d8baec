package com.zaltatro.android.netmusic.discovery.exposure;

import android.text.TextUtils;
import android.widget.ListAdapter;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports which songs of a list were seen, for ListExposureHandler: each song once per reporter,
 * as "key:position," entries in one trace event per call, with the page (kugouId) as its source.
 */
public class SongExposureReporter {

    /** The list song exposure that ListExposureHandler logs under the tag 14124. */
    public static final EasyTraceEvent LIST_SONG_EXPOSURE = new EasyTraceEvent(14124, "LIST_SONG_EXPOSURE");

    private final ListAdapter adapter;
    private final String kugouId;
    private final String childKugouId;
    private final Set<String> reported = new HashSet<>();
    private String traceId = "";

    public SongExposureReporter(ListAdapter adapter, String kugouId, String childKugouId) {
        this.adapter = adapter;
        this.kugouId = kugouId;
        this.childKugouId = childKugouId;
    }

    /** The trace id sent with the next exposures. */
    public void setTraceId(String traceId) {
        this.traceId = traceId == null ? "" : traceId;
    }

    /** The adapter's songs from position from up to to (exclusive); a to not past from is a count. */
    public void exposeRange(int from, int to) {
        if (adapter == null) {
            return;
        }
        int size = adapter.getCount();
        StringBuilder trace = new StringBuilder();
        for (int i = Math.max(0, from), end = end(from, to, size); i < end; i++) {
            append(trace, adapter.getItem(i), i);
        }
        send(trace);
    }

    /** The list's songs from position from up to to (exclusive); a to not past from is a count. */
    public void exposeSongs(List<KGSong> songs, int from, int to) {
        if (songs == null) {
            return;
        }
        StringBuilder trace = new StringBuilder();
        for (int i = Math.max(0, from), end = end(from, to, songs.size()); i < end; i++) {
            append(trace, songs.get(i), i);
        }
        send(trace);
    }

    private static int end(int from, int to, int size) {
        int end = to > from ? to : from + to;
        return Math.min(end, size);
    }

    private void append(StringBuilder trace, Object item, int position) {
        if (!(item instanceof KGSong)) {
            return;
        }
        KGSong song = (KGSong) item;
        String key = TextUtils.isEmpty(song.getSongKey()) ? song.getHash() : song.getSongKey();
        if (TextUtils.isEmpty(key) || !reported.add(key)) {
            return;
        }
        trace.append(key).append(':').append(position).append(',');
    }

    private void send(StringBuilder trace) {
        if (trace.length() == 0) {
            return;
        }
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), LIST_SONG_EXPOSURE)
                .setSvar1(trace.toString());
        event.setFo(kugouId);
        event.setIvar1(childKugouId);
        event.setSvar2(traceId);
        BackgroundServiceUtil.trace(event);
    }
}
