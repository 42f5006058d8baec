/*
 * Gathers singer ids from loaded song groups and requests ad items for them on an IO thread. It
 * then hands any non-empty result to the view on the main thread. The request runs only when both
 * load states have their flags set and a config switch is on. startLoad sets songsState and
 * records the source and song id, and onSongsLoaded sets singersState and gathers the ids.
 * Whichever of these runs second, as long as ids were gathered, triggers the request. reset clears
 * the flags, the ids and both recorded values.
 */
package com.zaltatro.android.netmusic.search.presenter;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.domain.live.entity.AdItem;
import com.zaltatro.android.app.player.domain.ad.entity.AdResponse;
import com.zaltatro.android.app.player.domain.ad.protocol.AdRequest;
import com.zaltatro.android.app.player.toppop.TopPopQueryHelper;
import com.zaltatro.android.app.player.toppop.TopPopReporter;
import com.zaltatro.android.app.player.toppop.TopPopSongInfo;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.netmusic.search.RequestPacket;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.entity.SongGroup;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchSingerPresenter {
    private RequestPacket searchView;
    private SubscriptionManager2 dataManager;
    /**
     * Uses each singer id as both key and value, so duplicates collapse. Iteration follows
     * ascending key order.
     */
    private SparseIntArray singerIds = new SparseIntArray();
    /**
     * startLoad sets both flags on songsState, and onSongsLoaded sets both flags on singersState.
     * Only reset clears them.
     */
    private LoadState songsState = new LoadState();
    private LoadState singersState = new LoadState();
    /**
     * joinSingerIds compares each singer id with this value and leaves out a matching id. The
     * value is -1 after reset.
     */
    private int currentSource = -1;
    /**
     * Result items whose songId string equals this value are dropped.
     */
    private long currentSongId = -1;

    public SearchSingerPresenter(RequestPacket searchView) {
        this.searchView = searchView;
        dataManager = SubscriptionManager2.getInstance();
    }

    public void startLoad(int source, long songId) {
        currentSource = source;
        currentSongId = songId;
        songsState.setSongsLoaded(true);
        songsState.setSingersLoaded(true);
        tryLoadSingers();
    }

    /**
     * Needs all four flags plus the switch. The ids are cleared only when a non-empty list is
     * sent, so ids gathered earlier stay available for a later attempt.
     */
    private void tryLoadSingers() {
        if (songsState.isSongsLoaded() && singersState.isSongsLoaded() && isEnabled()
                && songsState.isSingersLoaded() && singersState.isSingersLoaded()) {

            String singerList = joinSingerIds();
            if (!TextUtils.isEmpty(singerList)) {
                singerIds.clear();
                loadCoverInfo(singerList);
            }
        }
    }

    private boolean isEnabled() {
        // The feature is on only when the config value is exactly 1.
        return ConfigManager.getInstance().getIntValue(AppConstants.COVER_SINGER_SWITCH) == 1;
    }

    private void loadCoverInfo(String idList) {
        if (TextUtils.isEmpty(idList)) {
            return;
        }

        // The request and the filtering run on an IO thread and the view update runs on the main
        // thread. An error is only printed, and only when debug logging is on.
        Subscription s = rx.Observable.just(idList).subscribeOn(Schedulers.io()).map(new Func1<String, ArrayList<AdItem>>() {
            @Override
            public ArrayList<AdItem> call(String ids) {
                AdResponse response = new AdRequest().request(ids);
                ArrayList<AdItem> items = response == null ? null : response.getAdItems();
                ArrayList<AdItem> adItems = new ArrayList<>();
                if (items != null) {
                    for (AdItem item : items) {
                        // For example, with currentSongId 42 an item whose songId is "42" is
                        // dropped. Each kept item gets a top-pop info, and building it also sends
                        // a report.
                        if (item != null && item.songId != null && !item.songId.equals(String.valueOf(currentSongId))) {
                            adItems.add(item);
                            item.topPopInfo = buildTopPop(item);
                        }
                    }
                }
                return adItems;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<AdItem>>() {
            @Override
            public void call(ArrayList<AdItem> adItems) {
                if (adItems != null && !adItems.isEmpty()) {
                    searchView.updatePlayStates(adItems);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DebugLog.enabled) {
                    throwable.printStackTrace();
                }
            }
        });

        dataManager.add(s);
    }

    /**
     * Creates info with a fresh request id, the item's subtitle and fixed marker values, and
     * reports it at once. A null item gets an empty info and no report.
     */
    private TopPopSongInfo buildTopPop(AdItem item) {
        TopPopSongInfo topPopSongInfo = new TopPopSongInfo();
        if (item == null) return topPopSongInfo;
        topPopSongInfo.setTag(TopPopQueryHelper.generateRequestId());
        topPopSongInfo.setSubtitle(item.subtitle);
        topPopSongInfo.setSingerName("search_cover_singer");
        topPopSongInfo.setRemark("4");
        TopPopReporter.reportRequest(topPopSongInfo, true, true);
        return topPopSongInfo;
    }

    /**
     * Joins the ids with commas, skipping currentSource, and trims the trailing comma. For
     * example, ids 7, 9 and 12 with currentSource 9 give "7,12"; if every id is skipped, the
     * result is an empty string.
     */
    private String joinSingerIds() {
        if (singerIds.size() <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < singerIds.size(); i++) {
            int id = singerIds.valueAt(i);
            if (id != currentSource) {
                sb.append(String.valueOf(id));
                sb.append(",");
            }
        }
        return sb.length() != 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    public void onSongsLoaded(ArrayList<SongGroup> groups) {
        singersState.setSongsLoaded(true);
        singersState.setSingersLoaded(true);
        if (songsState.isSongsLoaded() && !songsState.isSingersLoaded()) {
            return;
        }
        if (groups == null || groups.isEmpty()) {
            return;
        }
        for (SongGroup group : groups) {
            KGSong song = group.getSong();
            if (song != null) {
                SingerInfo[] singers = song.getSingerInfos();
                if (singers == null || singers.length <= 0) {
                    continue;
                }

                for (SingerInfo singerInfo : singers) {
                    // Singer ids of zero or below are skipped.
                    if (singerInfo.getSingerId() > 0) {
                        singerIds.put(singerInfo.getSingerId(), singerInfo.getSingerId());
                    }
                }
            }
        }
        tryLoadSingers();
    }

    public void reset() {
        currentSource = -1;
        currentSongId = -1;
        songsState.resetLoadState();
        singersState.resetLoadState();
        singerIds.clear();
    }

    /**
     * Holds two flags that are always set together in this class and cleared only by
     * resetLoadState.
     */
    class LoadState {
        private boolean songsLoaded;
        private boolean singersLoaded;

        public boolean isSongsLoaded() {
            return songsLoaded;
        }

        public void setSongsLoaded(boolean songsLoaded) {
            this.songsLoaded = songsLoaded;
        }

        public boolean isSingersLoaded() {
            return singersLoaded;
        }

        public void setSingersLoaded(boolean singersLoaded) {
            this.singersLoaded = singersLoaded;
        }

        public void resetLoadState() {
            songsLoaded = false;
            singersLoaded = false;
        }
    }
}
