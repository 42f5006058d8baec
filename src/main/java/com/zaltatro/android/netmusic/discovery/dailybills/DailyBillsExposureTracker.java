/*
 * Finds which songs in a list view have just come into view and reports each one only once. On
 * every exposure message it walks the rows that are currently laid out. A row is kept when enough
 * of it is visible and its centre lies below the anchor view's visible bottom and above the usable
 * screen bottom minus a margin. The song and position for each row are read from view tags on its
 * favourite button. Newly seen exposure ids are recorded in the inherited exposedKeys set and
 * written as "id:position:trace" entries into the inherited exposureBuilder, which becomes one
 * statistics event. The song ids that are new in this pass go to MyMusicHelper, and the
 * constructor installs AirecSyncListener there so that submitted ids are reported through
 * AiRecReportProtocol.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.playlist.airec.protocol.AiRecReportProtocol;
import com.zaltatro.android.netmusic.discovery.exposure.AbstractExposureListener;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class DailyBillsExposureTracker extends AbstractExposureListener {
    ListView listView;
    View anchorView;
    /**
     * Used as a margin at the bottom edge: a row whose centre falls within this many pixels of the
     * usable display bottom is not counted.
     */
    private int topOffsetPx = KGCommonApplication.getContext().getResources().getDimensionPixelSize(R.dimen.at4);
    /**
     * A row counts only when its visible slice is strictly taller than 10dp converted to pixels,
     * so a row that is barely peeking in is skipped.
     */
    private int minVisibleHeight = DisplayUtil.dip2px(KGCommonApplication.getContext(), 10.0f);
    /**
     * Collects the song id of every row reported over this tracker's lifetime; nothing shown here
     * clears it.
     */
    private List<Long> exposedSongIds = new ArrayList<>();

    public DailyBillsExposureTracker(ListView listView, View anchorView) {
        this.listView = listView;
        this.anchorView = anchorView;
        // Each construction sets a new AirecSyncListener on the shared MyMusicHelper instance.
        MyMusicHelper.getInstance().setSyncListener(new AirecSyncListener());
    }

    @Override
    public EasyTraceEvent getTraceKey() {
        return EasyTraceKeys.DAILY_BILLS_SONG_EXPOSURE;
    }

    @Override
    public Object getItemKey(Object item) {
        // Every non-KGSong item maps to the same string "-1", so all such items share one key.
        return item instanceof KGSong ? ((KGSong) item).getExposureId() : "-1";
    }

    @Override
    protected boolean appendItem(StringBuilder sb, int position, Object item) {
        sb.append(item);
        sb.append(",");
        return true;
    }

    @Override
    protected void removeTrailingComma(StringBuilder builder) {
        // An empty builder is left as is; otherwise the last character is dropped whatever it is,
        // so callers must end every entry with a comma.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
    }

    @Override
    protected boolean collectExposedSongs(Message message) {
        // The shared builder is cleared first so the event carries only the items first exposed in
        // this pass.
        exposureBuilder.delete(0, exposureBuilder.length());
        // Works out the usable height; for example a 2340px screen with a 130px navigation bar
        // gives 2210px, and the bottom limit becomes 2210 minus topOffsetPx.
        int displayHeight = DisplayUtil.getScreenHeight(KGCommonApplication.getContext());
        if (DisplayUtil.hasNavigationBar()) {
            displayHeight -= DisplayUtils.getNavigationBarHeight(KGApplication.getContext());
        }
        Rect visibleRect = new Rect();
        this.anchorView.getGlobalVisibleRect(visibleRect);
        // The anchor's visible bottom, in screen coordinates, is the upper limit: a row whose
        // centre is at or above it does not count.
        int anchorMinY = visibleRect.bottom;
        // Holds only the song ids that are new in this pass and is handed to MyMusicHelper after
        // the loop.
        List<Long> onceExposedSongIds = new ArrayList<>();
        String firstExposureInfo = "";
        // getChildCount covers only the rows that are currently attached, so rows scrolled far off
        // screen are never looked at.
        for (int i = 0; i < this.listView.getChildCount(); i++) {
            View child = this.listView.getChildAt(i);
            if (child != null) {
                // The same Rect is reused for every child, and each call overwrites the anchor
                // bounds read earlier.
                child.getGlobalVisibleRect(visibleRect);
                // count only rows whose center lies between the anchor and the bottom offset
                if (visibleRect.height() > this.minVisibleHeight && visibleRect.centerY() > anchorMinY && visibleRect.centerY() < displayHeight - this.topOffsetPx) {
                    View favoritesBtn = child.findViewById(com.zaltatro.common.R.id.btn_fav);
                    if (favoritesBtn != null) {
                        // A row without a KGSong tag on its favourite button is skipped even when
                        // it is visible.
                        Object songObj = favoritesBtn.getTag(1342177279);
                        Object positionObj = favoritesBtn.getTag(1342177280);
                        if (songObj instanceof KGSong) {
                            if (DebugLog.isDebug()) {
                                KGSong song = (KGSong) songObj;
                                DebugLog.debug("exposure-debug", song.getSongName() + ":" + song.getExposureId());
                            }
                            KGSong song2 = (KGSong) songObj;
                            Long exposureKey = song2.getExposureId();
                            String tracker = song2.getTraceInfo();
                            if (tracker == null) {
                                tracker = "";
                            }
                            // The position falls back to 0 when the tag is missing or is not an
                            // Integer.
                            int position = positionObj instanceof Integer ? ((Integer) positionObj).intValue() : 0;
                            // exposedKeys persists across passes, so a row that scrolls away and
                            // comes back is not reported a second time.
                            if (!exposedKeys.contains(exposureKey)) {
                                exposedKeys.add(exposureKey);
                                this.exposedSongIds.add(Long.valueOf(song2.getSongId()));
                                onceExposedSongIds.add(Long.valueOf(song2.getSongId()));
                                // For example, exposure id 123 at position 4 with trace "abc"
                                // appends "123:4:abc,"; a null trace gives "123:4:,".
                                exposureBuilder.append(exposureKey).append(":").append(position).append(":").append(tracker).append(",");
                                // Keeps the exp content of the first new song that has a non-empty
                                // value; if a song's content is empty, later songs in the same
                                // pass are tried.
                                if (TextUtils.isEmpty(firstExposureInfo)) {
                                    firstExposureInfo = song2.getExpContent();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Called on every pass, even when no new songs were found and the list is empty.
        MyMusicHelper.getInstance().syncExposedSongs(onceExposedSongIds);
        removeTrailingComma(exposureBuilder);
        String exposureIds = exposureBuilder.toString();
        // No statistics event is sent when nothing new was exposed.
        if (!TextUtils.isEmpty(exposureIds)) {
            StatisticsEvent exposeEvent = new StatisticsEvent(KGCommonApplication.getContext(), getTraceKey()).setSvar1(exposureIds);
            exposeEvent.setContentExp(firstExposureInfo);
            BackgroundServiceUtil.trace(wrapEvent(exposeEvent));
        }
        // Always returns true, whether or not anything was reported.
        return true;
    }

    /**
     * Passes the submitted song ids to AiRecReportProtocol with the fixed arguments 4, 0 and an
     * empty string.
     */
    public static class AirecSyncListener implements MyMusicHelper.SyncListener {
        @Override
        public void submitExposure(List<Long> songIds) {
            // A new AiRecReportProtocol is created for each submission.
            new AiRecReportProtocol().report(songIds, 4, 0, "");
        }
    }
}
