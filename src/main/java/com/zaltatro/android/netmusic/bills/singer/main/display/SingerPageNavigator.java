/*
 * Opens singer-related screens, mostly web pages, by building a URL and handing it either to
 * NavigationUtils.startFelxoWebFragment or, as a "web_url" Bundle entry, to KGFelxoWebFragment.
 * The power-list pages share buildSingerUrl, the musician-enter pages share openMusicianEnterPage
 * and the community pages share openSingerCommunityPage. The last two families take their base
 * address from NetworkUtils.getConfigOrDefault, with a built-in fallback. One method jumps
 * natively to DiscoveryMainFragment instead, and one deletes old SingerShareDao rows on a
 * background task.
 */
package com.zaltatro.android.netmusic.bills.singer.main.display;

import android.os.Bundle;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.framework.database.SingerShareDao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SingerPageNavigator {
    /**
     * 打开音乐人页面
     *
     * @param singerName 音乐人名称
     */
    public static void openSingerLayer(AbsFrameworkFragment fragment, long singerId, String singerName) {
        // The layer variants pass rank type 1 and an empty rank id, then add the "#/makeLayer"
        // route after the whole query.
        String url = buildSingerUrl(singerId, singerName, 1, "") + "#/makeLayer";
        NavigationUtils.startFelxoWebFragment(fragment, "", url);
    }

    public static void openSingerLayerWithFans(AbsFrameworkFragment fragment, long singerId, String singerName, int fansCount){
        // Extra parameters such as fans_count must go before the "#" route, because anything after
        // it is a fragment, not a query parameter.
        String url = buildSingerUrl(singerId, singerName, 1, "") + "&fans_count=" + fansCount + "#/makeLayer";
        NavigationUtils.startFelxoWebFragment(fragment, "", url);
    }

    public static void openSingerPageWithFans(AbsFrameworkFragment fragment, long singerId, String singerName, int fansCount){
        String url = buildSingerUrl(singerId, singerName, 1, "") + "&fans_count=" + fansCount;
        NavigationUtils.startFelxoWebFragment(fragment, "", url);
    }

    public static void openSingerPage(AbsFrameworkFragment fragment, long singerId, String singerName, int rankType, String rankId) {
        String url = buildSingerUrl(singerId, singerName, rankType, rankId);
        NavigationUtils.startFelxoWebFragment(fragment, "", url);
    }

    public static void openSingerLayerPage(AbsFrameworkFragment fragment, long singerId, String singerName, int rankType, String rankId){
        String url = buildSingerUrl(singerId, singerName, rankType, rankId) + "#/makeLayer";
        NavigationUtils.startFelxoWebFragment(fragment, "", url);
    }

    /**
     * singerName must not be null, since URLEncoder.encode throws a NullPointerException that is
     * not caught here. rankId is appended unencoded, so a null one becomes the text "null".
     */
    private static String buildSingerUrl(long singerId, String singerName, int rankType, String rankId){
        try {
            singerName = URLEncoder.encode(singerName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 were rejected, the raw, unencoded name would go into the URL.
            e.printStackTrace();
        }

        String url = "https://h5.musicapp.example/apps/list-of-singer-power/dist/index.html" + "?singerid=" + singerId + "&singername=" + singerName + "&rank_type=" + rankType + "&rank_id=" + rankId;
        return url;
    }

    public static void openRulePage(AbsFrameworkFragment fragment){
        String url = "https://h5.musicapp.example/apps/list-of-singer-power/dist/rule.html";
        NavigationUtils.startFelxoWebFragment(fragment, "", url);
    }

    public static void openDiscoverySinger(AbsFrameworkFragment fragment, long singerId){
        Bundle bundle = new Bundle();
        // The start tab and singer tab are fixed values; only the singer id changes between calls.
        bundle.putInt("key_discovery_main_start_tab", 3);
        bundle.putInt("singer_tab_key", 0);
        bundle.putLong("jump_singer_id", singerId);
        fragment.startFragmentFromRecent(DiscoveryMainFragment.class, bundle);
    }

    public static void refreshSingerCache(){
        // Only rows older than the start of today are deleted, so the current day's entries stay.
        // Any exception is printed and swallowed inside the task, so callers never learn the
        // outcome.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SingerShareDao.deleteBefore(DateUtils2.getTodayStartTime());
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public static void openMusicianEnterPage(AbsFrameworkFragment fragment, String extraParams){
        String url = NetworkUtils.getConfigOrDefault(AppConstants.MUSICIAN_ENTER_URL, "https://h5.musicapp.example/apps/musician-enter/build/index.html");
        // Extras are joined with "&" when the address already has a query, otherwise with "?".
        // With the fallback address, "self_publish=1" gives "...index.html?self_publish=1". A null
        // or empty extraParams, or a null url, leaves the address unchanged.
        if(url != null && !StringUtils.isEmpty(extraParams)){
            if(url.contains("?")){
                url += "&" + extraParams;
            } else {
                url += "?" + extraParams;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        // A null fragment is allowed here, and the page is then launched through FragmentLauncher.
        if(fragment != null){
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
        } else {
            FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
        }
    }

    public static void openMusicianEnterDefault(AbsFrameworkFragment fragment){
        openMusicianEnterPage(fragment, null);
    }

    public static void openSelfPublishPage(AbsFrameworkFragment fragment){
        openMusicianEnterPage(fragment, "self_publish=1");
    }

    public static void openSingerPageEntry(AbsFrameworkFragment fragment){
        openMusicianEnterPage(fragment, "from=singerpage");
    }

    /** The singer's fans ranking: no such page is in the program, so, like other missing pages, it opens nothing. */
    public static void openFansRankPage(AbsFrameworkFragment fragment, long singerId){
    }

    public static void openClaimSinger(AbsFrameworkFragment fragment, long singerId, String singerName){
        // Only the name goes through EncodeUtils.encode. The joined string, such as
        // "singerId=7&singerName=...&claimSinger=1", becomes the query that openMusicianEnterPage
        // appends.
        String extraParams = "singerId=" + singerId + "&singerName=" + EncodeUtils.encode(singerName) + "&claimSinger=1";
        openMusicianEnterPage(fragment, extraParams);
    }

    public static void openSingerActivity(AbsFrameworkFragment fragment, long authorId, String authorName, KGSong song){
        String url = NetworkUtils.getConfigOrDefault(AppConstants.SINGER_ACTIVITY_URL,
                "https://h5.musicapp.example/apps/vo-activity/98b434a0-8f94-11ea-9011-5bb56fcd9380/index.html");
        // The query starts with "?" right after the configured address. Both names pass through
        // EncodeUtils.encode, and the other song fields are appended as they are. fragment and
        // song must be non-null, since both are dereferenced without checks.
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?singerid=");
        sb.append(authorId);
        sb.append("&singername=");
        sb.append(EncodeUtils.encode(authorName));
        sb.append("&filename=");
        sb.append(EncodeUtils.encode(song.getDisplayName()));
        sb.append("&hash=");
        sb.append(song.getHash());
        sb.append("&album_audio_id=");
        sb.append(song.getAlbumAudioId());
        sb.append("&privilege=");
        sb.append(song.getPrivilege());
        sb.append("&album_id=");
        sb.append(song.getAlbumId());
        sb.append("&audio_id=");
        sb.append(song.getAudioId());
        sb.append("&mvhash=");
        sb.append(song.getMvHash());

        if(DebugLog.isDebug){
            DebugLog.logDebug("jdoe", "url=" + sb.toString());
        }

        Bundle bundle = new Bundle();
        bundle.putString("web_url", sb.toString());
        fragment.startFragment(KGFelxoWebFragment.class, bundle);
    }

    public static void openSingerCommunity(AbsFrameworkFragment fragment){
        openSingerCommunityPage(fragment, "/#/singer/1070887/%E9%9F%B3%E4%B9%90%E4%BA%BA%E7%A4%BE%E5%8C%BA/0");
    }

    public static void openSingerQuestion(AbsFrameworkFragment fragment, int questionId){
        String path = "/#/singer/1070887/%E9%9F%B3%E4%B9%90%E4%BA%BA%E7%A4%BE%E5%8C%BA/0/question/" + questionId;
        openSingerCommunityPage(fragment, path);
    }

    public static void openSingerCommunityPage(AbsFrameworkFragment fragment, String path){
        String prefix = NetworkUtils.getConfigOrDefault(AppConstants.SINGER_COMMUNITY_URL, "https://h5.musicapp.example/apps/singer-community");
        // path is joined without a separator, so it must begin with "/", as both callers' paths
        // do. The extra boolean entry is set only for community pages, and a null fragment falls
        // back to FragmentLauncher.
        String url = prefix + path;

        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
        if(fragment != null){
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
        } else {
            FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
        }
    }
}
