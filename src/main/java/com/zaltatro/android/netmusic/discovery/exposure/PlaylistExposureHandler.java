/*
 * Reports playlist rows of a scene adapter that scroll into view, once per playlist.
 * handleExposureMessage takes the adapter from msg.obj and the visible window from arg1 (first
 * index) and arg2 (count). It marks each newly seen item as checked so later messages skip it. It
 * then sends one statistics event that lists the new items, together with the exposure content of
 * the first of them.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.special.master.adapter2.ScenePlaylistAdapter;
import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class PlaylistExposureHandler extends ListExposureHandler {

    @Override
    protected boolean handleExposureMessage(Message msg) {
        final ScenePlaylistAdapter adapter;

        if (msg.obj instanceof ScenePlaylistAdapter) {
            adapter = (ScenePlaylistAdapter) msg.obj;
        } else {
            adapter = null;
        }

        if (adapter == null) {
            return false;
        }

        int currentIndex = msg.arg1;
        int visibleCount = msg.arg2;
        int testEnd = currentIndex + visibleCount;

        // A negative start, or a negative sum such as an int overflow of two large counts, is
        // treated as handled and nothing is reported.
        if (testEnd < 0 || currentIndex < 0) {
            return true;
        }

        int end = testEnd;
        StringBuilder builder = new StringBuilder();
        String expContent = "";

        // The end bound is inclusive and is also capped by getItemCount; for arg1 2 and arg2 3 the
        // loop visits indices 2 through 5.
        for (int i = currentIndex; i <= end && i < adapter.getItemCount(); i++) {
            ScenePlaylist item = adapter.getItem(i);

            if (item == null) {
                continue;
            }

            if (item.checked) {
                continue;
            }

            // Setting checked on the shared item is what stops any later message from reporting
            // this playlist again.
            item.checked = true;
            // Each entry reads title:1:position with a 1-based position, so the item at index 2
            // titled T adds "T:1:3,".
            builder.append(item.titleCn);
            builder.append(":");
            builder.append(1);
            builder.append(":");
            builder.append(i + 1);
            builder.append(",");

            if (TextUtils.isEmpty(expContent)) {
                expContent = item.getExpContent();
            }
        }

        if (builder.length() > 0) {
            // Drops the trailing comma after the last entry before the list is sent.
            builder.deleteCharAt(builder.length() - 1);
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SCENE_PLAYLIST_EXPOSURE)
                    .setSvar1(builder.toString())
                    .setContentExp(expContent));
        }

        return true;
    }
}
