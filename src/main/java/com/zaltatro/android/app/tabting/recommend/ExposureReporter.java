package com.zaltatro.android.app.tabting.recommend;

import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The exposure records of the listen tab's recommended video and live cards. */
public class ExposureReporter {
    /** The cards already reported since the last clear, by room and position. */
    private final Set<String> reported = new HashSet<String>();

    /** What the cards at positions start to end (those on screen) showed, from their item views' tags. */
    public List<ExposureInfo> collect(int start, int end, com.zaltatro.common.widget.recyclerview.KGRecyclerView list) {
        List<ExposureInfo> infos = new ArrayList<ExposureInfo>();
        if (list == null || start < 0) {
            return infos;
        }
        for (int i = start; i <= end; i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.getTag() instanceof ExposureInfo) {
                infos.add((ExposureInfo) holder.itemView.getTag());
            }
        }
        return infos;
    }

    /** Reports each card once until the next clear: its room, position and source. */
    public void report(List<ExposureInfo> infos) {
        if (infos == null) {
            return;
        }
        for (ExposureInfo info : infos) {
            if (info == null || !reported.add(info.roomId + "_" + info.position)) {
                continue;
            }
            com.zaltatro.common.statistics.report.StatisticsReporter.report(
                    new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                            com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.LIVE_EXPOSE)
                            .setSvar1(String.valueOf(info.roomId))
                            .setSvar2(String.valueOf(info.position))
                            .setIvar1(String.valueOf(info.source)));
        }
    }

    /** The list was loaded anew: its cards count as not yet seen. */
    public void clear() {
        reported.clear();
    }

    /** A card was tapped: its room and position. */
    public void onItemClick(com.zaltatro.fanxing.tingtab.KanVideoEntity video, int position) {
        if (video == null) {
            return;
        }
        com.zaltatro.common.statistics.report.StatisticsReporter.report(
                new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                        com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.TAB_ITEM_CLICK)
                        .setSvar1(String.valueOf(video.liveRoomId()))
                        .setSvar2(String.valueOf(position)));
    }

    /**
     * What one card showed, kept as its item view's tag: the room, its business and source, the
     * card's position, its tags and label, the song and album of a recommend-song card, and the
     * anchor's user id.
     */
    public static class ExposureInfo {
        public final int roomId;
        public final int business;
        public final int source;
        public final int position;
        public final List<FAMusicTagEntity> tags;
        public final String label;
        public final String musicName;
        public final long albumId;
        public final long userId;

        public ExposureInfo(int roomId, int business, int source, int position, List<FAMusicTagEntity> tags,
                String label, String musicName, long albumId, long userId) {
            this.roomId = roomId;
            this.business = business;
            this.source = source;
            this.position = position;
            this.tags = tags;
            this.label = label;
            this.musicName = musicName;
            this.albumId = albumId;
            this.userId = userId;
        }

        public ExposureInfo(int roomId, int business, int source, int position, List<FAMusicTagEntity> tags,
                String label, long userId) {
            this(roomId, business, source, position, tags, label, null, 0L, userId);
        }
    }
}
