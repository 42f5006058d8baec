/*
 * Routes requests to open MVs from song lists, MV lists or a single hash. When the MV_FEED_ENABLED
 * config is on, the check* methods first ask SongRelatedMvManager whether the song's mix id has a
 * related feed. If it does, they open the feed page; otherwise they fall back to the direct open.
 * The direct open reads MV_PLAYER_TYPE (default 1): 0 opens KanMVFragment with the chosen MV hash
 * after a network check, and any other value hands the whole list and position to
 * MvBatchDownloader. report sends an MV click statistic.
 */
package com.zaltatro.android.app.player.sv;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.spv.KanMVFragment;
import com.zaltatro.android.app.fanxing.spv.KanMvPageFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;

import rx.functions.Action1;

public class MvPlayHelper {
    /**
     * Does nothing for a null list, a position at or past the end, or a null entry at that
     * position.
     */
    public static void openMvFromSongList(final ArrayList<KGSong> songs, final String source, final int position, int entryType) {
        if (songs == null || position >= songs.size() || songs.get(position) == null) {
            return;
        }
        KGSong song = songs.get(position);
        // In the player-type 0 branch KanMVFragment receives only the chosen song's MV hash, never
        // the rest of the list; MvBatchDownloader gets the whole list plus the position.
        if (ConfigManager.getInstance().getInt(AppConstants.MV_PLAYER_TYPE, 1) == 0) {
            if (!checkNetworkAvailable()) {
                return;
            }
            // Every path in this class that starts KanMVFragment uses the same three bundle keys,
            // so a change to one key must be made in all three builders.
            Bundle bundle = new Bundle();
            bundle.putString("out_mv_hash", song.getMvHash());
            bundle.putString("relative_mv_source", source);
            bundle.putBoolean("is_from_relative_mv", true);
            FragmentLauncher.startFragment(KanMVFragment.class, bundle, true);
            return;
        }
        new MvBatchDownloader().openSongMvs(songs, source, position, entryType);
    }

    public static void checkAndOpenMvFromSongList(final ArrayList<KGSong> songs, final String source, final int position, final int entryType) {
        // These are the same guards openMvFromSongList applies, so no feed lookup is requested for
        // an entry that would be rejected anyway.
        if (songs != null && position < songs.size() && songs.get(position) != null) {
            if (!ConfigManager.getInstance().getBoolean(AppConstants.MV_FEED_ENABLED)) {
                openMvFromSongList(songs, source, position, entryType);
            } else {
                // The open happens only inside the callback, once the lookup reports. hasFeed is
                // unboxed there, so the callback must not pass null.
                SongRelatedMvManager.requestRelatedMv(songs.get(position).getMixId(), new Action1<Boolean>() {
                    @Override
                    public void call(Boolean hasFeed) {
                        onResult(hasFeed);
                    }

                    public void onResult(Boolean hasFeed) {
                        if (hasFeed.booleanValue()) {
                            MvPlayHelper.openMvFeedPage(source);
                        } else {
                            MvPlayHelper.openMvFromSongList(songs, source, position, entryType);
                        }
                    }
                });
            }
        }
    }

    /**
     * Goes through the feed check, unlike openMvFromSongListWithName, which opens directly.
     */
    public static void openMvFromSongListKeepingSource(ArrayList<KGSong> songs, String source, int position, String name, int entryType) {
        checkAndOpenMvFromSongList(songs, source, position, entryType);
    }

    public static void openMvFromSongListWithName(ArrayList<KGSong> songs, String source, int position, String name, int entryType) {
        openMvFromSongList(songs, source, position, entryType);
    }

    /**
     * mixId is used only for the feed lookup; the direct open relies on the MV list and position
     * alone.
     */
    public static void checkAndOpenMvList(long mixId, final ArrayList<MV> mvs, final String source, final int position, final int entryType) {
        if (!ConfigManager.getInstance().getBoolean(AppConstants.MV_FEED_ENABLED)) {
            openMvList(mvs, source, position, entryType);
        } else {
            SongRelatedMvManager.requestRelatedMv(mixId, new Action1<Boolean>() {
                @Override
                public void call(Boolean hasFeed) {
                    onResult(hasFeed);
                }

                public void onResult(Boolean hasFeed) {
                    if (hasFeed.booleanValue()) {
                        MvPlayHelper.openMvFeedPage(source);
                    } else {
                        MvPlayHelper.openMvList(mvs, source, position, entryType);
                    }
                }
            });
        }
    }

    /**
     * Generic form of the feed check: the caller's fallback runs when the feed is disabled or the
     * lookup reports no feed.
     */
    public static void checkFeeThenRun(long mixId, final String source, final Runnable fallback) {
        if (!ConfigManager.getInstance().getBoolean(AppConstants.MV_FEED_ENABLED)) {
            fallback.run();
        } else {
            SongRelatedMvManager.requestRelatedMv(mixId, new Action1<Boolean>() {
                @Override
                public void call(Boolean hasFeed) {
                    onResult(hasFeed);
                }

                public void onResult(Boolean hasFeed) {
                    if (hasFeed.booleanValue()) {
                        MvPlayHelper.openMvFeedPage(source);
                    } else {
                        fallback.run();
                    }
                }
            });
        }
    }

    /**
     * Same shape as openMvFromSongList, but works on MV objects and ends in
     * MvBatchDownloader.openMvs.
     */
    public static void openMvList(ArrayList<MV> mvs, String source, int position, int entryType) {
        if (mvs == null || position >= mvs.size() || mvs.get(position) == null) {
            return;
        }
        MV mv = mvs.get(position);
        if (ConfigManager.getInstance().getInt(AppConstants.MV_PLAYER_TYPE, 1) == 0) {
            if (!checkNetworkAvailable()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("out_mv_hash", mv.getMvHash());
            bundle.putString("relative_mv_source", source);
            bundle.putBoolean("is_from_relative_mv", true);
            FragmentLauncher.startFragment(KanMVFragment.class, bundle, true);
            return;
        }
        new MvBatchDownloader().openMvs(mvs, source, position, entryType);
    }

    public static void checkAndOpenMvByHash(long mixId, final String hash, final AbsFrameworkFragment fragment, final String source, final String extraInfo) {
        if (!ConfigManager.getInstance().getBoolean(AppConstants.MV_FEED_ENABLED)) {
            openMvByHash(hash, fragment, source, extraInfo);
        } else {
            SongRelatedMvManager.requestRelatedMv(mixId, new Action1<Boolean>() {
                @Override
                public void call(Boolean hasFeed) {
                    onResult(hasFeed);
                }

                public void onResult(Boolean hasFeed) {
                    if (hasFeed.booleanValue()) {
                        MvPlayHelper.openMvFeedPage(source);
                    } else {
                        MvPlayHelper.openMvByHash(hash, fragment, source, extraInfo);
                    }
                }
            });
        }
    }

    /**
     * The network is checked twice on the player-type 0 path: first through NetworkChecker, which
     * shows its own tip, and then through checkNetworkAvailable.
     */
    public static void openMvByHash(String hash, AbsFrameworkFragment fragment, String source, String extraInfo) {
        if (fragment == null || TextUtils.isEmpty(hash)) {
            return;
        }
        if (!NetworkChecker.isNetworkOk()) {
            NetworkChecker.showNetworkTip(1008);
        } else if (ConfigManager.getInstance().getInt(AppConstants.MV_PLAYER_TYPE, 1) == 0) {
            if (!checkNetworkAvailable()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("out_mv_hash", hash);
            bundle.putString("relative_mv_source", source);
            bundle.putBoolean("is_from_relative_mv", true);
            FragmentLauncher.startFragment(KanMVFragment.class, bundle, true);
        } else {
            // The singer and MV names come from the currently playing song's display name, not
            // from the hash. The parser's result must hold at least two parts.
            String[] nameParts = SongNameParser.parse(PlaybackServiceUtil.getDisplayName());
            ArrayList arrayList = new ArrayList(0);
            MV mv = new MV("");
            mv.setMvHash(hash);
            mv.setSingerName(nameParts[0]);
            mv.setMvName(nameParts[1]);
            mv.setSource(source);
            mv.setExtraInfo(extraInfo);
            arrayList.add(mv);
            // A one-element list is opened at position 0 with a fixed entry type of 3, whatever
            // entry the caller came from.
            new MvBatchDownloader().openMvs(arrayList, source, 0, 3);
        }
    }

    /**
     * Shows a message through KGApplication and returns false when DisplayUtils reports no
     * network; callers then stop without opening anything.
     */
    private static boolean checkNetworkAvailable() {
        if (!DisplayUtils.isNetworkAvailable()) {
            KGApplication.showMsg("未找到可用的网络连接");
            return false;
        }
        return true;
    }

    /**
     * The feed page is shown with showFragment, whereas KanMVFragment is opened with
     * startFragment.
     */
    private static void openMvFeedPage(String source) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_feed_page", true);
        bundle.putBoolean("is_from_page", true);
        bundle.putBoolean("key_start_mv_by_song", true);
        bundle.putString("key_feed_source_path", source);
        FragmentLauncher.showFragment(KanMvPageFragment.class, bundle);
    }

    /**
     * Counts a tap on the player's MV entry for the playing song: the song and its hash, the
     * page the player was opened from, the page in front and the source path the play carries.
     */
    public static void report(KGSong song, String entrySource, AbsFrameworkFragment currentFragment,
                              String sourcePath, String hash) {
        // A null song or fragment becomes an empty string; the hash and sourcePath go out as
        // given.
        com.zaltatro.common.statistics.report.StatisticsReporter.report(
                new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                        com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.MV_CLICK)
                        .setSn(song == null ? "" : song.getDisplayName())
                        .setSh(hash)
                        .setFo(sourcePath)
                        .setSvar1(entrySource)
                        .setSvar2(currentFragment == null ? "" : currentFragment.getClass().getSimpleName()));
    }
}
