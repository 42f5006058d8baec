/*
 * Loads recommended songs from one page of a ranking list and hands them to a LocalRecCallback.
 * The fetch runs on an IO scheduler thread, and conversion to UI songs happens on the main thread.
 * The callback receives a shuffled list when at least five songs convert; a null or empty fetch,
 * fewer than five songs, or an error all call registerReceiver instead. If no callback has been
 * set through setAdapter, the result is dropped. hasRecentRec is a separate flag that is only
 * stored and returned.
 */
package com.zaltatro.framework.musicfees.ui.assetrec;

import android.util.Log;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingSingleSongFetcher;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.data.RankingSingleSongResponse;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.scan.ScanUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AssetRecManager {

    /**
     * Only stored and returned; the loading path in this class never reads it.
     */
    private int hasRecentRec;

    public int getHasRecentRec() {
        return hasRecentRec;
    }

    public void setHasRecentRec(int hasRecentRec) {
        if (DebugLog.isDebug) {
            DebugLog.trace("AsssetRecManager", "setHasRecentRec hasRecentRec:" + hasRecentRec);
        }
        this.hasRecentRec = hasRecentRec;
    }

    private LocalRecCallback adapter;

    public void setAdapter(LocalRecCallback adapter) {
        this.adapter = adapter;
    }

    /**
     * Exactly one of the two methods is called per load: onSongsLoaded on success,
     * registerReceiver otherwise.
     */
    public interface LocalRecCallback {

        public void onSongsLoaded(List<KGMusicForUI> list);

        public void registerReceiver();

    }

    /**
     * Makes a blocking network fetch, so it must run off the main thread. It returns null when the
     * response is null, its status is not 1, or its data is null or empty; otherwise it returns
     * the fetched list unchanged.
     */
    private List<KGSong> getRankSongs(String tab_from) {
        if (DebugLog.isDebug) {
            DebugLog.trace("AsssetRecManager", "getRankSong start source:" + tab_from);
        }

        // Uses 40438 when the fee config has no value for this key.
        int mRankId = FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.RANK_BESTSELLER_TODAY_RANK_ID, 40438);
        RankingSingleSongFetcher mSongFetcher = new RankingSingleSongFetcher();
        // Requests page 1 with a page size of 15.
        RankingSingleSongResponse mDataFetch = mSongFetcher.fetchRankingSongs(1, 15, String.valueOf(mRankId), tab_from);


        if (mDataFetch == null || mDataFetch.getStatus() != 1
                || mDataFetch.getData() == null || mDataFetch.getData().size() <= 0) {
            if (DebugLog.isDebug) {
                DebugLog.trace("AsssetRecManager", "getRankSong querySongList fail");
            }
            return null;
        }

        if (DebugLog.isDebug) {
            DebugLog.trace("AsssetRecManager", "getRankSong querySongList success size:" + mDataFetch.getData().size());
        }


        return mDataFetch.getData();
    }

    public void loadLocalRecommendations(final String tab_from) {
        if (DebugLog.isDebug) {
            DebugLog.trace("AsssetRecManager", "getLocalRecByAudio source:" + tab_from);
        }

        // just emits on the subscribing thread. The first observeOn moves the map, and with it the
        // blocking fetch, onto an IO thread; the second delivers the result on the main thread.
        rx.Observable.just(tab_from).observeOn(Schedulers.io())
                .map(new Func1<String, List<KGSong>>() {
                    @Override
                    public List<KGSong> call(String source) {
                        return getRankSongs(source);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KGSong>>() {
                    @Override
                    public void call(List<KGSong> songs) {
                        if (songs == null || songs.size() == 0) {
                            if (DebugLog.isDebug) {
                                DebugLog.trace("AsssetRecManager", "getLocalRecByAudio fail");
                            }
                            if (adapter != null) {
                                adapter.registerReceiver();
                            }
                            return;
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.trace("AsssetRecManager", "getLocalRecByAudio success");
                        }

                        ArrayList<KGMusicForUI> musics = new ArrayList<KGMusicForUI>(20);
                        for (KGSong song : songs) {
                            if (song != null) {
                                // Each song is tagged with the caller's tab_from before being
                                // converted to a KGMusicForUI.
                                song.setSource(tab_from);
                                musics.add(new KGMusicForUI(song.toKGMusic()));
                            }
                        }
                        ScanUtil.setupLocalMark(musics, false);

                        // Counts songs after null entries are skipped; for example, 5 fetched
                        // songs with one null give 4 and go down the registerReceiver path.
                        if (musics.size() >= 5) {
                            if (DebugLog.isDebug) {
                                DebugLog.trace("AsssetRecManager", "getLocalRecByAudio loadSongs");
                            }
                            if (adapter != null) {
                                // The shuffle happens only when a callback exists, so nothing is
                                // done for a result that would be dropped.
                                Collections.shuffle(musics);
                                adapter.onSongsLoaded(musics);
                            }
                        } else {
                            if (adapter != null) {
                                adapter.registerReceiver();
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.trace("AsssetRecManager", "getLocalRecByAudio size < 5");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.trace("AsssetRecManager", "getLocalRecByAudio Throwable:" + Log.getStackTraceString(throwable));
                        }
                        if (adapter != null) {
                            adapter.registerReceiver();
                        }
                    }
                });
    }
}
