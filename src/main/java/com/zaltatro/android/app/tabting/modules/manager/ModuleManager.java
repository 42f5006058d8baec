/*
 * Holds, as a process-wide singleton, one PageLoader per module code, created on first lookup,
 * plus the list of QueueCallback listeners that receive results. A server page enters through
 * handleResponse, which clears the previous page's items according to the mode, passes each
 * response entry to its module, and then walks the request history to build one TabModel per
 * enabled card, start prefetches for songs, playlists and videos, and sort the result. loadSongs
 * is a separate path for song-only loads. The notify methods pass events to listeners in the order
 * they were registered, and reset drops the listeners and releases every module.
 */
package com.zaltatro.android.app.tabting.modules.manager;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.tabting.feed.model.NewSongModel;
import com.zaltatro.android.app.tabting.feed.model.PlaylistModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.feed.model.VideoModel;
import com.zaltatro.android.app.tabting.x.queue.listener.QueueCallback;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.QueueCommand;
import com.zaltatro.android.app.tabting.feed.AlbumContentCache;
import com.zaltatro.android.app.tabting.feed.CommentLoader;
import com.zaltatro.android.app.tabting.feed.FriendSingCache;
import com.zaltatro.android.app.tabting.feed.GameContentCache;
import com.zaltatro.android.app.tabting.feed.KRoomDataWrapper;
import com.zaltatro.android.app.tabting.feed.MiniChildCache;
import com.zaltatro.android.app.tabting.feed.OpusPageLoader;
import com.zaltatro.android.app.tabting.feed.PageLoader;
import com.zaltatro.android.app.tabting.feed.RadioCache;
import com.zaltatro.android.app.tabting.feed.ScenePlaylistLoader;
import com.zaltatro.android.app.tabting.feed.SongLoader;
import com.zaltatro.android.app.tabting.feed.SpecialDataWrapper;
import com.zaltatro.android.app.tabting.feed.VideoDataWrapper;
import com.zaltatro.android.app.tabting.feed.VideoLoader;
import com.zaltatro.android.app.tabting.x.feed.data.response.BaseResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.PageData;
import com.zaltatro.android.app.tabting.recommend.data.NewSongDataManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.store.request.StoreDataSource;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult.SpecialItem;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.TabConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：所有模块的逻辑几种在这里
 */
public class ModuleManager {
    /**
     * 模块
     */
    private HashMap<String, PageLoader> modules = new HashMap<>();

    /**
     * 监听返回数据结果的消费者
     */
    private List<QueueCallback> listeners = new ArrayList<>();


    private ModuleManager() {
    }

    /**
     * The holder class is loaded only when getInstance first runs, so the singleton is created
     * lazily, and JVM class initialisation makes that creation happen once.
     */
    private static class ModuleManagerHolder {

        private static final ModuleManager instance = new ModuleManager();
    }

    public static ModuleManager getInstance() {
        return ModuleManagerHolder.instance;
    }


    /**
     * 是否过期，超过4个小时就是过期
     */
    public boolean isCacheExpired() {
        // The stored request time is compared with the current time; for example, a request 5
        // hours ago gives 18,000,000 ms, which is at least 14,400,000 ms, so the cache counts as
        // expired.
        long lastTime = PreferenceStore.getRecListenRequestTime();
        long elapsed = System.currentTimeMillis() - lastTime;
        // A negative gap, meaning the stored time is later than the current clock, also counts as
        // expired.
        return elapsed >= 4 * 60 * 60 * 1000 ||
                elapsed < 0;
    }

    /**
     * 添加监听器
     *
     * @param listener
     */
    public void addListener(QueueCallback listener) {
        // No duplicate check is made, so a listener added twice receives every event twice.
        listeners.add(listener);
    }

    /**
     * 清除监听
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * 重置
     */
    public void reset() {
        // Listeners are dropped before modules are released, so any notification made during
        // module release reaches no listener.
        clearListeners();
        Iterator iter = modules.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            PageLoader m = modules.get(key);
            if (m != null) {
                m.release();
            }
        }
        if (modules.size() > 0) {
            modules.clear();
        }
    }

    /**
     * 通知数据返回
     */
    public void notifyDataLoaded(List<TabModel> data) {
        for (QueueCallback listener : listeners) {
            listener.onTracksLoaded(data);
        }
    }

    /**
     * 通知刷新
     *
     * @param pageIndex
     * @param adapterDataMap
     * @param adapterRecDataMap
     */
    public void notifyPageUpdated(int pageIndex,
                                  LinkedHashMap<Integer, List<TabModel>> adapterDataMap,
                                  LinkedHashMap<Integer, List<TabModel>> adapterRecDataMap) {
        for (QueueCallback listener : listeners) {
            listener.onQueueRefreshed(pageIndex, adapterDataMap, adapterRecDataMap);
        }
    }


    /**
     * 局部刷新
     *
     * @param event
     * @param data
     */
    public void notifyModuleChanged(String event, Object data) {
        // The event string is a module code such as "comment", "video" or "special"; data is null
        // for a full card refresh or the single changed item.
        for (QueueCallback listener : listeners) {
            listener.notifyEvent(event, data);
        }
    }

    /**
     * 创建模块
     *
     * @param moduleCode 模块的模块号
     */
    private PageLoader createModule(String moduleCode) {
        // Unknown codes fall through and return null, and getModule turns that null into an
        // exception.
        switch (moduleCode) {
            case "video":
                return new VideoDataWrapper();//播视频
            case "newsong":
                return new SongLoader();//新歌曲
            case "special":
                return new SpecialDataWrapper();//专题包
            case "everydayrec":
                return new ScenePlaylistLoader();
            case "comment":
                return new CommentLoader();//评论
            case "openapi":
                return new RadioCache();
            case "short_video":
                return new OpusPageLoader();
            case "musicphoto":
                return new AlbumContentCache();// 图集
            case "music_game":
                return new GameContentCache();// 可玩内容
            case "friend_sing":
                return new FriendSingCache();//朋友们在唱
            case "kugroup":
                return new MiniChildCache();//酷群卡片
            case "k_room":
                return new KRoomDataWrapper();//K歌房卡片
            case "fx_show":
                return new VideoLoader();//繁星
            case "hwstore":
                return new StoreDataSource();//应用商店
        }
        return null;
    }

    /**
     * 获取模块数据
     *
     * @param key
     */
    public PageLoader getModule(String key) {
        // A cached module is returned when present; otherwise one is created and cached, so later
        // calls with the same key share that instance.
        if (modules.containsKey(key)) {
            return modules.get(key);
        }
        PageLoader m = createModule(key);
        if (m == null) {
            throw new RuntimeException("module is illegal!");
        }
        modules.put(key, m);
        return m;
    }

    /**
     * 初始化服务器返回的数据
     *
     * @param data
     */
    public List<TabModel> handleResponse(PlayQueueState playQueue, PageData data) {
        // Only errorCode 1 with a non-null queue is processed; anything else returns null, which
        // differs from the empty list returned when nothing is built.
        if (data != null && data.errorCode == 1 && playQueue != null) {
            // The mode comes from playQueue.maxSize and the page index from playQueue.retryCount;
            // both are passed to every module below.
            int currentMode = playQueue.maxSize;
            int currentPageIndex = playQueue.retryCount;
            List<BaseResponse> entries = data.entries;
            List<QueueItem> requestTypes = playQueue.historyQueue;
            //清除上一页的数据
            releaseModules(currentMode);
            //调用各自模块去处理
            if (entries != null && entries.size() > 0) {
                for (BaseResponse response : entries) {
                    QueueCommand command = playQueue.getCommand(response.type);
                    // An entry with an unrecognised moduleName is skipped and the rest of the
                    // response is still processed.
                    PageLoader loader;
                    try {
                        loader = getModule(response.type);
                    } catch (RuntimeException e) {
                        loader = null;
                    }
                    if (loader != null) {
                        loader.applyResponse(command, response, currentMode, currentPageIndex);
                    }
                }
            }

            List<TabModel> result = new ArrayList<TabModel>();
            List<SpecialItem> specials = new ArrayList<>();
            List<FanxingRoomItem> videos = new ArrayList<>();
            List<KGSong> songs = new ArrayList<>();
            List<KGSong> allSong = new ArrayList<>();
            if (requestTypes != null && requestTypes.size() > 0) {
                // Cards are built in request-history order, which sets the result order before the
                // sort at the end.
                for (int i = 0; i < requestTypes.size(); i++) {
                    QueueItem item = requestTypes.get(i);
                    if (item == null || TextUtils.isEmpty(item.getKey())) {
                        continue;
                    }
                    String key = item.getKey();
                    if (!TabConfig.ModuleConfig.isEnabled(key))//屏蔽不看的卡片
                    {
                        continue;
                    }
                    String name = TabConfig.ModuleConfig.getName(key);
                    PageLoader module = null;
                    if (!TextUtils.isEmpty(name)) {
                        // Unlike the entry loop above, this getModule call is not guarded, so a
                        // configured name that matches no module throws out of handleResponse.
                        module = getModule(name);
                    }
                    if (module == null) {
                        continue;
                    }
                    TabModel tabModel;
                    switch (key) {
                        case "a"://新歌曲
                            List<KGSong> newSongs = NewSongDataManager.getInstance().getSongs(SongLoader.toRecType(currentMode), 5);

                            SongLoader songModule = ((SongLoader) module);
                            tabModel = songModule.createResultFromList(newSongs, currentPageIndex, item);
                            // New items with a fetch time of zero or less are gathered into
                            // allSong so that songs not yet fetched are prefetched.
                            if (((SongLoader) module).getNewItems() != null) {//未获取到的歌曲做预取
                                for (int j = 0; j < songModule.getNewItems().size(); j++) {
                                    KGSong song = songModule.getNewItems().get(j);
                                    if (song != null && song.getFetchTime() <= 0L) {
                                        allSong.add(song);
                                    }
                                }
                            }
                            if (tabModel != null && tabModel instanceof NewSongModel) {
                                NewSongModel kgSongModel = (NewSongModel) tabModel;
                                if (kgSongModel.songs != null) {
                                    songs.addAll(kgSongModel.songs);
                                }
                            }
                            break;
                        default:
                            tabModel = module.createResult(currentPageIndex, item);
                            VideoModel videoModel;
                            // Video items and playlist entries from the built cards are collected
                            // so that each kind is loaded in a single batch after the loop.
                            if (tabModel != null && tabModel instanceof VideoModel
                                    && (videoModel = (VideoModel) tabModel).items != null) {
                                videos.addAll(videoModel.items);
                            } else if (tabModel != null && tabModel instanceof PlaylistModel) {
                                PlaylistModel playlistModel = (PlaylistModel) tabModel;
                                if (playlistModel.playlists != null) {
                                    specials.addAll(playlistModel.playlists);
                                }
                            }
                            break;
                    }
                    if (tabModel != null) {
                        result.add(tabModel);
                    }
                }
            }
            // Both lists go to one prefetchSongs call: allSong holds unfetched items and songs
            // holds those shown on the new-song card.
            if (songs.size() > 0 || allSong.size() > 0) {
                SongLoader loader = (SongLoader) getModule("newsong");
                loader.prefetchSongs(allSong, songs);
            }
            if (specials.size() > 0) {
                SpecialDataWrapper specialManager = (SpecialDataWrapper) getModule("special");
                specialManager.loadSpecials(specials);
            }
            if (videos.size() > 0) {
                VideoDataWrapper videoManager = (VideoDataWrapper) getModule("video");
                videoManager.loadVideos(videos);
            }

            if (result.size() > 0) {
                // The sort helper runs only when at least one card was built.
                RecAllDataDynSortHelper.getInstance().applyState(playQueue, result);
            }

            return result;
        }
        return null;
    }

    /**
     * 请求完数据后，就清掉内存的数据
     *
     * @param currentMode
     */
    public void releaseModules(int currentMode) {
        // Modes 5 and 2 keep every module's items. Other modes clear them, except that the
        // comment, special and video modules in modes 7 and 8 lose only their new items.
        if (currentMode == 5 || currentMode == 2) {
            return;
        }
        if (modules.size() <= 0) {
            return;
        }
        Iterator iter = modules.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            PageLoader m = (PageLoader) entry.getValue();
            // A null module ends the whole loop, so modules not yet reached keep their items.
            if (m == null) {
                return;
            }
            switch (key) {
                case "comment":
                case "special":
                case "video":
                    // For example, in mode 7 the video module drops only its new items, while the
                    // newsong module, which takes the default branch, clears all items.
                    if (currentMode == 8 || currentMode == 7) {
                        m.removeNewItems();
                    } else {
                        m.clearItems();
                    }
                    break;
                default:
                    m.clearItems();
                    break;
            }
        }
    }

    /******************************************歌曲模块，需要单独处理**************************************** ***************************************************************************************************************************/

    /**
     * 通知更新歌曲数据
     *
     * @param songs
     */
    public void notifySongsUpdated(List<TabModel> songs, PlayQueueState playQueue) {
        for (QueueCallback listener : listeners) {
            listener.onTracksRequested(songs, playQueue);
        }
    }

    /**
     * 加载歌曲
     */
    public List<TabModel> loadSongs(List<KGSong> songs, PlayQueueState playQueue) {
        List<TabModel> result = null;
        // Returns null when there are no songs or no pending request, so callers must check for
        // null before use.
        if (songs == null || songs.size() <= 0) {
            return null;
        }
        if (playQueue == null ||
                playQueue.requestQueue == null ||
                playQueue.requestQueue.size() <= 0) {
            return null;
        }

        int currentMode = playQueue.maxSize;
        int currentPageIndex = playQueue.retryCount;
        // Only the first pending request item decides which card is built.
        QueueItem item = playQueue.requestQueue.get(0);

        if (item == null || TextUtils.isEmpty(item.getKey())) {
            return null;
        }

        // In modes 6, 7 and 8 the previous new items are removed before the songs are added.
        if (currentMode == 6 || currentMode == 8 || currentMode == 7) {
            ((SongLoader) getModule("newsong")).removeNewItems();
        }
        SongLoader songModule = ((SongLoader) getModule("newsong"));
        // Modes 2, 6, 7 and 8 append, modes 1 and 4 insert at the front, and mode 5 replaces the
        // items; any other mode leaves the items as they are but still builds the result.
        if (currentMode == 2 || currentMode == 7 ||
                currentMode == 8 || currentMode == 6) {
            songModule.addItems(songs);
        } else if (currentMode == 1 || currentMode == 4) {
            songModule.insertItems(0, songs);
        } else if (currentMode == 5) {
            songModule.replaceItems(songs);
        }
        result = new ArrayList<>();
        // Only the new-song key "a" produces a card; any other key returns an empty, non-null
        // list.
        if (TextUtils.equals(item.getKey(), "a")) {//新歌曲
            TabModel tabModel = songModule.createResultFromList(songs, currentPageIndex, item);
            List<KGSong> allSong = new ArrayList<>();
            if (tabModel != null && tabModel instanceof NewSongModel) {
                NewSongModel kgSongModel = (NewSongModel) tabModel;
                if (kgSongModel.songs != null) {
                    result.add(tabModel);
                    allSong.addAll(kgSongModel.songs);
                    if (result.size() > 0) {
                        RecAllDataDynSortHelper.getInstance().applyState(playQueue, result);
                    }
                }
            }
            if (allSong.size() > 0) {
                // The same list is passed as both arguments, so every song on the card is both
                // prefetched and treated as shown.
                songModule.prefetchSongs(allSong, allSong);
            }
        }
        return result;
    }
}
