/*
 * Gathers exposure data for the recently-listened list shown through a ChannelListAdapter and
 * reports it as two statistics events. handleExposureMessage rejects any other adapter, runs the
 * inherited handleExposeMessage for the adapter, then reports programs and then channels.
 * handleItem sorts each item it receives into one of two buffers, recent programs or channels.
 * Each report method joins its buffer into one comma-separated string, sends one event under the
 * same trace key, and clears the buffer. The buffers live across messages, so anything collected
 * but not yet reported carries over to the next report.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.os.Message;

import com.zaltatro.android.audiobook.asset.main.ChannelListAdapter;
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
 * 最近听的曝光收集
 */
public class NavMineRecentlyExposeCollector extends RecyclerExposePage {

    public NavMineRecentlyExposeCollector(String pageName) {
        super(pageName);
    }

    /**
     * Buffer of recently played programs, filled by handleItem and emptied only by
     * reportRecentPrograms after an event is sent; it is a list, so an item seen twice is kept
     * twice.
     */
    private List<SongItem2> recentPrograms = new ArrayList<>();
    private List<Channel> channels = new ArrayList<>();


    @Override
    protected boolean handleExposureMessage(Message obj) {
        super.handleExposureMessage(obj);
        if(DebugLog.enabled){
            DebugLog.d(logTag, "onHandle.adapter:" + ((obj.obj == null) ? "" : obj.obj.getClass().getSimpleName()));
        }
        // Messages carrying any other adapter, or none, return false without touching either
        // buffer.
        if(!(obj.obj instanceof ChannelListAdapter)){
            return false;
        }
        ChannelListAdapter adapter = (ChannelListAdapter) obj.obj;
        handleExposeMessage(obj, adapter);
        // Reporting comes after handleExposeMessage so that items gathered for this message are
        // included; each report is skipped when its buffer is empty.
        reportRecentPrograms();
        reportChannels();
        return true;
    }

    @Override
    protected void handleItem(Object item) {
        super.handleItem(item);
        if (item instanceof ChannelListItem) {
            ChannelListItem channelItem = (ChannelListItem) item;
            // An item with a header counts only as a recent program, even if it also carries a
            // channel; items with neither are ignored.
            if (channelItem.getHeader() != null) {

                SongItem2 songItem2 = channelItem.getHeader();
                recentPrograms.add(songItem2);
                if(DebugLog.enabled){
                    DebugLog.d(logTag, "handleItem:RecentPlayProgram" + songItem2.getTitle());
                }
            } else if (channelItem.getChannel() != null) {

                Channel channel = channelItem.getChannel();
                channels.add(channel);
                if(DebugLog.enabled){
                    DebugLog.d(logTag, "handleItem:Channel" + channel.getCategoryId() + "," + channel.getChannelName());
                }
            }
        }
    }


    @Override
    public String createLogTag() {
        return "NavMineRecentlyExposeCollector";
    }

    /**
     * 上报收集到的音乐电台栏目，多个栏目用","连接
     */
    private void reportChannels() {
        if(CollectionUtils.isNotEmpty(channels)){
            int size = channels.size();
            StringBuilder sb = new StringBuilder();
            // The separator is left out only for the element that is the last one by identity, so
            // channels with category ids 5, 7 and 9 give "5,7,9".
            Channel last = channels.get(size - 1);
            for(Channel channel : channels){
                /**
                 * 跑步电台上报名称，其它上报栏目ID
                 */
                if ("跑步电台".equals(channel.getChannelTag())) {
                    sb.append("跑步电台");
                } else {
                    sb.append(channel.getCategoryId());
                }
                if(channel!=last){
                    sb.append(",");
                }
            }

            // svar3 marks this event as the music-radio type; reportRecentPrograms sends under the
            // same key with the long-audio type, so svar3 is what tells the two events apart.
            StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.NAV_MINE_RADIO_EXPOSE)
                    .setSvar1(KGCommonApplication.getContext().getString(R.string.lbook_nav_mine_radio))
                    .setSvar2(sb.toString())
                    .setFo(pageName)
                    .setAbsSvar3(KGCommonApplication.getContext().getString(R.string.lbook_radio_type_music));

            StatisticsReporter.report(event);

            channels.clear();
        }
    }

    /**
     * 上报收集到的最近播放的有声节目，多个用","连接
     */
    private void reportRecentPrograms() {
        if(CollectionUtils.isNotEmpty(recentPrograms)){
            int size = recentPrograms.size();
            StringBuilder sb = new StringBuilder();
            SongItem2 last = recentPrograms.get(size - 1);
            for(SongItem2 songItem : recentPrograms){
                // Each program contributes its getTotal value; two programs with totals 12 and 30
                // give "12,30".
                sb.append(songItem.getTotal());
                if(songItem!=last){
                    sb.append(",");
                }
            }

            StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.NAV_MINE_RADIO_EXPOSE)
                    .setSvar1(KGCommonApplication.getContext().getString(R.string.lbook_nav_mine_radio))
                    .setSvar2(sb.toString())
                    .setFo(pageName)
                    .setAbsSvar3(KGCommonApplication.getContext().getString(R.string.lbook_radio_type_longaudio));

            StatisticsReporter.report(event);

            recentPrograms.clear();
        }

    }

}
