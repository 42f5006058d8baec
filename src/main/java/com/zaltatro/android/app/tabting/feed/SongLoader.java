/*
 * Supplies new-song entries to the feed. buildJson decides per queue mode whether to ask songCache
 * for a request, and onResponse passes parsed data on to NewSongDataManager. createResult and
 * createResultFromList wrap songs in a NewSongModel and record them in newItems and pendingItems.
 * applyResponse never fills items. prefetchSongs loads comment counts and scans files on an io
 * thread, then notifies the "newsong" module on the main thread, and holds the subscription so
 * release can cancel it.
 */
package com.zaltatro.android.app.tabting.feed;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentCountSet;
import com.zaltatro.android.app.player.comment.request.CommentCountApi;
import com.zaltatro.android.app.tabting.feed.model.NewSongModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.modules.manager.ModuleManager;
import com.zaltatro.android.app.tabting.protocol.NewSongProtocolHelper;
import com.zaltatro.android.app.tabting.recommend.data.NewSongDataManager;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.TrackInfoCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.NewSongResponse;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.recommend.SongLabelHelper;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SongLoader extends PageLoader<KGSong, TrackInfoCommand, NewSongResponse> {
    private NewSongProtocolHelper songCache;

    public NewSongModel songFeed;

    public KGSong currentSong;

    public SongLoader() {
        songCache = new NewSongProtocolHelper();
    }

    public void setCurrentSong(KGSong song) {
        this.currentSong = song;
    }

    public KGSong getCurrentSong() {
        return currentSong;
    }

    /**
     * Delegates to NewSongDataManager with a threshold of 5.
     */
    @Override
    public boolean hasMore() {
        return NewSongDataManager.getInstance().hasEnoughSongs(5);
    }

    public TrackInfoCommand createRequest(PlayQueueState queueState) {
        TrackInfoCommand command = new TrackInfoCommand();
        // Offset is 0 when the queue loops and 1 otherwise, and volume is 1 while it is running
        // and 0 otherwise. Limit is fixed at 1 and id at 0, while priority and level copy
        // retryCount and maxSize.
        command
                .setLimit(1)
                .setTimestamp(PreferenceStore.getNewSongSinceId(0))
                .setTitle(SongLabelHelper.getSelectedLangTag())
                .setArtist(SongLabelHelper.getSelectedStyleTag())
                .setId(0)
                .setOffset(queueState.loop ? 0 : 1)
                .setVolume(queueState.running ? 1 : 0)
                .setPriority(queueState.retryCount)
                .setLevel(queueState.maxSize);
        return command;
    }

    @Override
    public JSONObject buildJson(PlayQueueState queueState, boolean refresh, QueueItem item) {
        if (queueState == null || item == null) {
            return null;
        }
        int mode = queueState.maxSize;
        JSONObject result;
        TrackInfoCommand command = createRequest(queueState);
        if (command == null || !command.isValidType()) {
            return null;
        }
        result = null;
        boolean ignore;
        // A request is built only when ignore ends up true. In mode 5, an empty key with exactly
        // one history entry suppresses the request; otherwise having fewer than five recommended
        // songs triggers it. Modes 6 and 2 request when hasMore is false, and every other mode
        // always requests.
        if (mode == 5) {
            if (TextUtils.equals(item.getKey(), "")
                    && queueState.historyQueue != null && queueState.historyQueue.size() == 1) {
                ignore = false;
            } else {
                ignore = getRecommendCount() < 5;
            }
        } else if (mode == 6 || mode == 2) {
            ignore = !hasMore();
        } else {
            ignore = true;
        }
        boolean debug = DebugLog.isDebug;
        if (ignore) {
            result = loadSongs(command.getId(), command.getTimestamp(),
                    command.getOffset(), command.getLimit(),
                    command.getTitle(), command.getArtist(),
                    command.getVolume());
        }
        if (result != null) {
            queueState.putCommand("newsong", command);
        }

        return result;
    }

    /**
     * Forwards all seven values to songCache in the order received.
     */
    private JSONObject loadSongs(
            int timestamp,
            long version,
            int count,
            int limit,
            String title,
            String artist,
            int volume) {
        return songCache.getRequestJson(timestamp, version, count, limit, title, artist, volume);
    }

    public int getRecommendCount() {
        return NewSongDataManager.getInstance().getInitSongCount();
    }

    @Override
    public TabModel createResult(int mode, QueueItem item) {
        NewSongModel result = null;
        if (item == null) {
            return result;
        }
        if (items.size() <= 0) {
            return result;
        }
        // Hands out up to five songs from the cursor. With seven items and position 5, songs 5 and
        // 6 are returned and position becomes 7. The batch is appended to newItems but replaces
        // pendingItems, so pendingItems holds only the latest batch.
        if (position >= 0 && position < items.size() && item.getCount() == 1) {
            List<KGSong> playlist = new ArrayList<>();
            result = new NewSongModel(null);
            int last = Math.min(position + 5, items.size());
            playlist.addAll(items.subList(position, last));
            position = last;
            result.songs = playlist;
            result.setSortIndex(getBasePage());
            addNewItems(playlist);
            setPendingItems(playlist);
        }

        if (result != null) {
            result.setLoader(item);
        }
        return result;
    }

    @Override
    public void onResponse(PlayQueueState queueState, TrackInfoCommand command, NewSongResponse response) {
        if (command == null || !command.isValidType()) {
            return;
        }
        songCache.parseResponse(response);
        // The manager receives the category that toRecType derives from the queue's maxSize,
        // together with the raw response data.
        NewSongDataManager.getInstance().onNewData(toRecType(queueState.maxSize), response.data);
    }

    @Override
    public boolean applyResponse(TrackInfoCommand command, NewSongResponse response, int from, int start) {
        // Always returns false and changes nothing; new-song data goes to NewSongDataManager in
        // onResponse instead.
        return false;
    }


    /**
     * Works like createResult but wraps the whole given list. Items and position stay untouched,
     * and the list is copied, so later changes to songs do not alter the model.
     */
    public TabModel createResultFromList(List<KGSong> songs, int mode, QueueItem item) {
        if (item == null) {
            return null;
        }
        if (songs == null || songs.size() <= 0) {
            return null;
        }
        NewSongModel result = null;
        if (item.getCount() == 1) {
            List<KGSong> playlist = new ArrayList<>();
            playlist.addAll(songs);
            result = new NewSongModel(null);
            result.songs = playlist;
            result.setSortIndex(getBasePage());
            addNewItems(playlist);
            setPendingItems(playlist);
        }
        if (result != null) {
            result.setLoader(item);
        }
        return result;
    }

    /**
     * Maps queue modes to categories: 2 and 6 give 2, 5 gives 1, and anything else gives 3. These
     * are the same mode groups that buildJson tests.
     */
    public static int toRecType(int index) {
        if (index == 2 || index == 6) {
            return 2;
        }
        if (index == 5) {
            return 1;
        }
        return 3;
    }

    public void prefetchSongs(final List<KGSong> preFetchs, final List<KGSong> scanFiles) {
        // The map step runs on an io thread and the success callback runs on the Android main
        // thread. The mapped value is always null, so the callback serves only as a signal that
        // the work is done.
        Subscription subscription = Observable.just(preFetchs)
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object input) {
                        return process((List<KGSong>) input);
                    }

                    public Object process(List<KGSong> preFetchs) {
                        if (preFetchs != null && preFetchs.size() > 0) {
                            // All hashes are joined into one string for a single CommentCountApi
                            // call, and each song then gets the count stored under its own hash.
                            final String fileIds =
                                    CollectionUtils
                                            .join("", preFetchs, new CollectionUtils.ElementFormatter<KGSong>() {
                                                @Override
                                                public Object format(KGSong data) {
                                                    return data.getHash();
                                                }
                                            });
                            CommentCountApi commentCountApi = new CommentCountApi();
                            CommentCountSet set = new CommentCountSet(commentCountApi.request(fileIds));
                            for (KGSong pfKGSong : preFetchs) {
                                pfKGSong.setCommentCount(set.get(pfKGSong.getHash()));
                            }
                        }

                        // Scanning runs after the comment counts are set, with false as the second
                        // argument.
                        if (scanFiles != null && scanFiles.size() > 0) {
                            ScanUtil.scanSongs(scanFiles, false);
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        //触发歌曲的监听，进行数据更新
                        ModuleManager.getInstance().notifyModuleChanged("newsong", null);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    // Failures are only logged, and only when DebugLog.isDebug is set; no retry or
                    // notification follows.
                    public void onError(Throwable e) {
                        if (DebugLog.isDebug) {
                            DebugLog.d("RecAllNewSongDataWrapper", "" + e != null ? e.getMessage() : "");
                        }
                    }
                });
        // Adding the subscription to the composite lets release unsubscribe a prefetch that is
        // still running.
        getSubscription().add(subscription);
    }

    @Override
    public void removeNewItems() {
        // Unlike the base version, items and position are kept; only the two side lists and
        // songFeed are cleared.
        newItems.clear();
        pendingItems.clear();
        songFeed = null;
    }
}
