/*
 * Reports exposures of recently played entries, which come in two kinds in one list. The base walk
 * over a ChannelListAdapter2 feeds handleItem, which sorts each ChannelListItem into
 * recentPrograms or recentChannels. Right after the walk, reportRecentPrograms and
 * reportRecentChannels each join their list into one comma-separated string, send it as a single
 * StatisticsEvent and clear the list. The two lists are state shared between handleItem and the
 * reporters, so the walk must finish before reporting starts.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.os.Message;

import com.zaltatro.android.audiobook.asset.main.ChannelListAdapter2;
import com.zaltatro.android.audiobook.asset.main.ChannelListItem;
import com.zaltatro.android.audiobook.mainv2.base.RecyclerExposePage;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * 混合页 -- 最近节目
 */
public class MixRecentlyProgramExposeCollector extends RecyclerExposePage {

    /**
     * Filled by handleItem during a walk and emptied by reportRecentPrograms after it, so these
     * lists hold nothing between messages.
     */
    private List<SongItem2> recentPrograms = new ArrayList<>();
    private List<Channel> recentChannels = new ArrayList<>();

    public MixRecentlyProgramExposeCollector(String pageName) {
        super(pageName);
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        super.handleExposureMessage(msg);
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "onHandle.adapter:" + (msg.obj == null ? "" : msg.obj.getClass().getSimpleName()));
        }

        if (!(msg.obj instanceof ChannelListAdapter2)) {
            return false;
        } else {
            // The reports are sent straight after the walk, outside the NavItem queue, with
            // programs reported before channels.
            handleExposeMessage(msg, (ChannelListAdapter2) msg.obj);

            reportRecentPrograms();
            reportRecentChannels();

            return true;
        }
    }

    @Override
    protected void handleItem(Object item) {
        super.handleItem(item);

        if (item instanceof ChannelListItem) {
            ChannelListItem itemInfo = (ChannelListItem) item;
            // The header takes precedence: an item with both a header and a channel counts only as
            // a program, and an item with neither is ignored.
            if (itemInfo.getHeader() != null) { // 节目
                SongItem2 channel = itemInfo.getHeader();
                recentPrograms.add(channel);
                if (DebugLog.enabled) {
                    DebugLog.debug(logTag, "handleItem:RecentPlayProgram" + channel.getTitle());
                }
            } else if (itemInfo.getChannel() != null) { // 频道
                Channel channel = itemInfo.getChannel();
                recentChannels.add(channel);
                if (DebugLog.enabled) {
                    DebugLog.debug(logTag, "handleItem:Channel" + channel.getCategoryId() + "," + channel.getChannelName());
                }
            }
        }
    }

    private void reportRecentPrograms() {

        if (!CollectionUtils.isNotEmpty(recentPrograms)) {
            return;
        }

        int packageSize = recentPrograms.size();

        StringBuilder sb = new StringBuilder();
        // The last element is found by reference so that no comma follows it: indices 3, 7 and 9
        // give "3,7,9".
        SongItem2 lastProgram = recentPrograms.get(packageSize - 1);

        for (SongItem2 program : recentPrograms) {
            // The value sent for each program is its getIndex result.
            int index = program.getIndex();
            sb.append(index);
            if (program != lastProgram) {
                sb.append(",");
            }
        }

        String programIds = sb.toString();
        // Both events use the same svar1 tab string and fo pageName; they differ only in the
        // joined svar2 string and the svar3 type resource.
        StatisticsEvent evt = new StatisticsEvent(KGCommonApplication.getContext()

                , EasyTraceKeys.EVENT_KEY)
                .setSvar1(KGCommonApplication.getContext()
                        .getString(R.string.lbook_my_recently_program_tab)).setSvar2(programIds).setFo(pageName)
                .setAbsSvar3(KGCommonApplication.getContext().getString(R.string.lbook_radio_type_longaudio));
        StatisticsReporter.report(evt);

        // Clearing after sending keeps the next message from reporting these entries again.
        recentPrograms.clear();
    }

    private void reportRecentChannels() {


        if (!CollectionUtils.isNotEmpty(recentChannels)) {
            return;
        }

        int packageSize = recentChannels.size();

        StringBuilder sb = new StringBuilder();
        Channel lastChannel = recentChannels.get(packageSize - 1);

        for (Channel program : recentChannels) {
            // A channel carrying this fixed tag is written as the tag text instead of its category
            // id, so the joined string can mix text and numbers.
            if ("\u8dd1\u6b65\u7535\u53f0".equals(program.getChannelTag())) {
                sb.append("\u8dd1\u6b65\u7535\u53f0");
            } else {
                int index = program.getCategoryId();
                sb.append(index);
            }

            if (program != lastChannel) {
                sb.append(",");
            }
        }

        String channelIds = sb.toString();
        StatisticsEvent evt = new StatisticsEvent(KGCommonApplication.getContext()

                , EasyTraceKeys.EVENT_KEY)
                .setSvar1(KGCommonApplication.getContext()
                        .getString(R.string.lbook_my_recently_program_tab)).setSvar2(channelIds).setFo(pageName)
                .setAbsSvar3(KGCommonApplication.getContext().getString(R.string.lbook_radio_type_music));
        StatisticsReporter.report(evt);

        // Channels are cleared after sending, under the same rule as programs.
        recentChannels.clear();
    }

    @Override
    public String createLogTag() {
        return "MixRecentlyProgramExposeCollector";
    }
}
