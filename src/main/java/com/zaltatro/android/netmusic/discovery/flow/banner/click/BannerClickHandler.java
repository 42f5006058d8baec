/*
 * Routes a tap on a discovery banner by its type and reports a click trace event for each tap it
 * routes. Type 1 goes through openMvBanner, and type 3 opens a web fragment whose URL is built for
 * the ad. Type 2 falls out of the switch into the channel-page code below it. Type 0 and unknown
 * types return at once, so they open nothing and report nothing.
 */
package com.zaltatro.android.netmusic.discovery.flow.banner.click;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.advertise.util.AdUrlBuilder;
import com.zaltatro.android.app.fanxing.spv.KanMvPageFragment;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.ChildMVPlaybackFragment;
import com.zaltatro.android.mv.MVPlaybackFragment;
import com.zaltatro.android.netmusic.discovery.entity.DiscoveryBanner;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

public class BannerClickHandler
{
    public static void dispatchBannerClick(Context context, DelegateFragment delegateFragment, DiscoveryBanner discoveryBanner, int position, int dataIndex, int actualIndex)
    {
        // 1: MV playback, 2: XKan MV channel, 3: embedded web page; other types are ignored
        switch (discoveryBanner.type)
        {
        // Case 0 shares the default's early return, so no fragment is opened and no event is
        // reported.
        case 0:
        default:
            return;
        case 1:
            openMvBanner(delegateFragment, position, discoveryBanner, dataIndex, actualIndex);
            return;
        case 3:
            Bundle bundle = new Bundle();
            // The URL is built from the banner's url, its ad id and the fixed placement tag
            // "mvtab_banner". The source path extends the fragment's own path with the banner
            // title.
            bundle.putString("web_url", AdUrlBuilder.buildUrl(discoveryBanner.url, discoveryBanner.adId, "mvtab_banner"));
            bundle.putString("web_title", discoveryBanner.title);
            bundle.putString("source_path", delegateFragment.getSourcePath() + "/Banner大图/" + discoveryBanner.title);
            delegateFragment.startFragment(KGFelxoWebFragment.class, bundle);
            // The report is sent only after the web fragment has been asked to start.
            reportBannerClick(discoveryBanner.adId, "h5内嵌页", position, dataIndex, actualIndex);
            return;
        // Case 2 is empty and comes last, so control leaves the switch and runs the code after it.
        // Every other case returns first, so that code runs only for type 2.
        case 2:
        }
        // These arguments open the channel page for the banner's channel id and custom identifier,
        // with is_short set to 0.
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_frome_yueku", true);
        arguments.putString("key_custom_identifier", discoveryBanner.customIdentifier);
        arguments.putInt("channel_id", discoveryBanner.channelId);
        arguments.putInt("is_short", 0);
        delegateFragment.startFragment(KanMvPageFragment.class, arguments);
        reportBannerClick(discoveryBanner.adId, "MVbanner/" + discoveryBanner.title, position, dataIndex, actualIndex);
    }

    /**
     * Builds a one-entry playlist from the banner and opens the MV player. A null banner does
     * nothing, not even a report. The player opens only when singerName is non-null, but the click
     * is reported whenever the banner is non-null.
     */
    public static void openMvBanner(DelegateFragment fragment, int position, DiscoveryBanner banner, int dataIndex, int actualIndex)
    {
        if (banner != null)
        {
            ArrayList playList = new ArrayList(0);
            MV mv = new MV("");
            mv.setGenre(banner.title);
            mv.setSingerName(banner.singerName);
            mv.setSourceNameValue(fragment.getSourcePath() + "/banner大图/MV/" + banner.title);
            mv.setStatus(banner.status);
            mv.setGenre(banner.title);
            playList.add(mv);

            // Each key below is read back from the single MV just built. The values therefore come
            // from the setters above: the title comes through setGenre and the singer name through
            // setSingerName. The song name and bitrate are never set here.
            Bundle arguments = new Bundle();
            arguments.putBoolean("mv_is_list_data", false);
            arguments.putBoolean("mv_is_update_data", true);
            arguments.putBoolean("is_from_flow", true);
            arguments.putString("mv_hash_key", ((MV) playList.get(0)).getSingerName());
            arguments.putString("mv_filename_key", ((MV) playList.get(0)).getGenre());
            arguments.putString("mv_singer_key", ((MV) playList.get(0)).getSongName());
            arguments.putInt("mv_bitrate_key", ((MV) playList.get(0)).getBitrate());
            arguments.putString("mv_source_key", ((MV) playList.get(0)).getSourceName());
            // Position 0 points at the only entry in the quick-play list.
            arguments.putInt("mv_play_pos", 0);
            arguments.putParcelableArrayList("mv_quick_play_array", playList);
            arguments.putBoolean("mv_quick_play", true);
            if (banner.singerName != null)
            {
                Class fragmentClass;
                // Child mode picks the child variant of the player; the arguments are the same
                // either way.
                if (ChildModeUtils.isChildMode()) {
                    fragmentClass = ChildMVPlaybackFragment.class;
                } else {
                    fragmentClass = MVPlaybackFragment.class;
                }
                fragment.startFragmentFromRecent(fragmentClass, arguments, true);
            }
            reportBannerClick(banner.adId, "MV/" + banner.title, position, dataIndex, actualIndex);
        }
    }

    /**
     * Callers pass the ad id as the first argument and their own dataIndex as the fourth. For ad
     * id 12 and dataIndex 3, the source ends in AD_12, svar1 is "12" and svar2 is "3".
     */
    protected static void reportBannerClick(int position, String label, int dataIndex, int index, int actualIndex)
    {
        StatisticsEvent event = new EasyTraceTask(EasyTraceKeys.VIDEO_BANNER_CLICK);
        event.setSource("/乐库/视频/banner点击情况/AD_" + position);
        event.setSvar1(position + "");
        event.setSvar2(index + "");
        StatisticsReporter.report(event);
    }
}
