/*
 * Gives the UI one entry point for feed-card interactions: each method looks up a card module by
 * its code in the ModuleManager singleton, reads or updates that module's items, and when data
 * changes calls notifyModuleChanged so the registered QueueCallback listeners redraw the card.
 * Network loads go through a RecAllRequestManager that is built on first use and handed this
 * object. All module state lives in the shared singleton, so every ModuleActions instance sees the
 * same data, and release resets that singleton for all of them, including listeners that other
 * instances registered.
 */
package com.zaltatro.android.app.tabting.modules.actions;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.event.CommentInfo;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.player.comment.event.CommentPostedEvent;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.listener.QueueCallback;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.feed.CommentLoader;
import com.zaltatro.android.app.tabting.feed.FriendSingCache;
import com.zaltatro.android.app.tabting.feed.KRoomDataWrapper;
import com.zaltatro.android.app.tabting.feed.MiniChildCache;
import com.zaltatro.android.app.tabting.feed.SongLoader;
import com.zaltatro.android.app.tabting.feed.SpecialDataWrapper;
import com.zaltatro.android.app.tabting.feed.VideoDataWrapper;
import com.zaltatro.android.app.tabting.modules.manager.ModuleManager;
import com.zaltatro.android.app.tabting.modules.manager.RecAllRequestManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.special.superior.model.SpecialParams;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult.SpecialItem;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 功能:所有模块交互事件
 */
public class ModuleActions {

    public QueueItem section;

    /**
     * Volatile so the double-checked creation in getWorker publishes a fully built manager to
     * other threads.
     */
    private volatile RecAllRequestManager worker;

    public ModuleActions(QueueCallback listener) {
        // The listener is added to the singleton's shared list, and it stays there until
        // ModuleManager.reset clears every listener.
        ModuleManager.getInstance().addListener(listener);
    }

    /**
     * 释放资源
     */
    public void release() {
        ModuleManager.getInstance().reset();
        // Requests are cancelled only if a worker was ever created, so release never builds a
        // manager just to cancel it.
        if (worker != null) {
            worker.cancelRequests();
        }
    }

    private RecAllRequestManager getWorker() {
        if (worker == null) {
            synchronized (this) {
                // Checked a second time under the lock so two threads racing past the first check
                // still create only one manager.
                if (worker == null) {
                    worker = new RecAllRequestManager(this);
                }
            }
        }
        return worker;
    }

    /**
     * 记录推荐的数据类型
     *
     * @param section
     */
    public void setSection(QueueItem section) {
        this.section = section;
    }

    /**
     * 生成播放朋友们在唱(播放，队列)
     *
     * @param type
     * @param position
     * @param section
     */
    public void playFriendSing(int type, int position, QueueItem section) {
        FriendSingCache fri = (FriendSingCache) ModuleManager.getInstance().getModule("friend_sing");
        if (fri != null) {
            // The page index goes back to 0 before the request is made, so the friend-sing request
            // starts from the first page rather than where an earlier request left off.
            fri.setPageIndex(0);
            getWorker().requestFriendSong(section);
        }
    }

    /**
     * 更新评论列表
     *
     * @param commentInfo
     */
    public void updateComment(CommentInfo commentInfo) {
        CommentLoader module = (CommentLoader) ModuleManager.getInstance().getModule("comment");
        List<CommentEntity> comments = module.getItems();
        for (CommentEntity com : comments) {
            // A comment card matches when its moduleCode equals the info's title and its
            // resourceKey equals the info's key; only the first match gets the new count, and
            // nothing is sent when no card matches.
            if (TextUtils.equals(com.moduleCode, commentInfo.title) && TextUtils.equals(com.resourceKey, commentInfo.key)) {
                com.commentCount = commentInfo.count;
                // Null data tells listeners to refresh the whole comment card rather than a single
                // item.
                ModuleManager.getInstance().notifyModuleChanged("comment", null);
                break;
            }
        }
    }

    /**
     * 更新评论列表
     *
     * @param commentInfo
     */
    public void updatePlayerComment(CommentPostedEvent commentInfo) {
        CommentLoader module = (CommentLoader) ModuleManager.getInstance().getModule("comment");
        List<CommentEntity> comments = module.getItems();
        for (CommentEntity com : comments) {
            // When the event or its like info is missing, the loop ends on the first pass, so no
            // comment changes and no notification is sent.
            if (commentInfo == null || commentInfo.entity == null || commentInfo.entity.likeInfo == null) {
                break;
            }
            if (com == null || com.likeInfo == null) {
                continue;
            }
            // The like count, liked flag and show_like are copied from the posted entity to the
            // first comment with the same commentId.
            if (TextUtils.equals(com.commentId, commentInfo.entity.commentId)) {
                com.likeInfo.likeCount = commentInfo.entity.likeInfo.likeCount;
                com.likeInfo.liked = commentInfo.entity.likeInfo.liked;
                com.likeInfo.show_like = commentInfo.entity.likeInfo.show_like;
                ModuleManager.getInstance().notifyModuleChanged("comment", null);
                break;
            }
        }
    }

    /**
     * 设置收听状态
     *
     * @param params
     */
    public void updateSpecialRecord(SpecialParams params) {
        SpecialDataWrapper specialModule = (SpecialDataWrapper) ModuleManager.getInstance().getModule("special");
        List<SpecialItem> specialItems = specialModule.getItems();

        String title = params.getName();
        long specialId = params.getSpecialId();

        boolean flag = false;
        for (SpecialItem item : specialItems) {
            // Items that already hold this specialId are skipped, so calling again with the same
            // params changes nothing and sends no second notification.
            if (item != null && item.recordId != specialId) {
                // The params name can match either the item title or the list id as text; for
                // example, a name of "123" matches an item whose listId is 123.
                if (TextUtils.equals(item.title, title) || TextUtils.equals(String.valueOf(item.listId), title)) {
                    item.recordId = specialId;
                    flag = true;
                    break;
                }
            }
        }
        if (flag) {
            ModuleManager.getInstance().notifyModuleChanged("special", null);
        }
    }

    /**
     * 记录选中的新歌曲数据
     *
     * @param song
     */
    public void setNewSong(KGSong song) {
        SongLoader songs = (SongLoader) ModuleManager.getInstance().getModule("newsong");
        songs.setCurrentSong(song);
    }

    /**
     * 记录选中的专辑
     *
     * @param special
     */
    public void setSpecial(SpecialItem special) {
        SpecialDataWrapper specialModule = (SpecialDataWrapper) ModuleManager.getInstance().getModule("special");
        specialModule.setSelectedSpecial(special);
    }

    /**
     * 移除视频
     *
     * @param packageId
     */
    public void removeVideo(long packageId) {
        VideoDataWrapper module = (VideoDataWrapper) ModuleManager.getInstance().getModule("video");
        List<FanxingRoomItem> videos = module.getItems();
        FanxingRoomItem tmp = null;
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i) == null) {
                    continue;
                }
                // Only the first video with this id is removed from the items list, and no change
                // notification is sent.
                if (videos.get(i).getVideoId() == packageId) {
                    tmp = videos.get(i);
                    videos.remove(i);
                    break;
                }
            }
            if (tmp != null) {
                // The same item is also taken out of the new and pending lists, so a later read of
                // those lists does not bring the removed video back.
                module.getNewItems().remove(tmp);
                module.getPendingItems().remove(tmp);
            }
        }
    }

    /**
     * 清除选中的数据
     */
    public void clearCurrent() {
        clearNewSong();
        clearSpecial();
    }

    /**
     * 清除选中的新歌曲
     */
    public void clearNewSong() {
        SongLoader songs = (SongLoader) ModuleManager.getInstance().getModule("newsong");
        KGSong song = songs.getCurrentSong();
        if (song != null) {
            List<KGSong> songList = new ArrayList<KGSong>();
            songList.add(song);
            // The song being deselected is first sent to prefetchSongs as a one-element list, with
            // null as the second list.
            songs.prefetchSongs(songList, null);
            songs.setCurrentSong((KGSong) null);
        }
    }


    /**
     * 清除选中的新专辑
     */
    public void clearSpecial() {
        SpecialDataWrapper specialModule = (SpecialDataWrapper) ModuleManager.getInstance().getModule("special");
        SpecialItem specialItem = specialModule.getSelectedSpecial();
        if (specialItem != null) {
            List<SpecialItem> items = new ArrayList<>();
            items.add(specialItem);
            // As with songs, the deselected playlist is passed to fetchSpecials before the
            // selection is cleared.
            specialModule.fetchSpecials(items);
            specialModule.setSelectedSpecial((SpecialItem) null);
        }
    }

    /**
     * 更新播放进度
     *
     * @param id
     * @param progress
     */
    public void updateVideoProgress(long id, int progress) {
        VideoDataWrapper module = (VideoDataWrapper) ModuleManager.getInstance().getModule("video");
        // Only the module's new-items list is searched, so a video that is in getItems but not in
        // getNewItems is not updated.
        List<FanxingRoomItem> videos = module.getNewItems();
        FanxingRoomItem tmp = null;
        boolean bFound = false;
        for (FanxingRoomItem video : videos) {
            if (video.getVideoId() == id) {
                video.setPlayProgress(progress);
                bFound = true;
                tmp = video;
                break;
            }
        }
        if (bFound) {
            // The changed item is sent as the event data, so listeners can refresh that one video
            // instead of the whole card.
            ModuleManager.getInstance().notifyModuleChanged("video", tmp);
        }
    }

    /**
     * 记录视频播放状态变化
     *
     * @param id
     * @param isChanged
     */
    public void updateVideoStatus(long id, boolean isChanged, long progress) {
        VideoDataWrapper module = (VideoDataWrapper) ModuleManager.getInstance().getModule("video");
        List<FanxingRoomItem> videos = module.getNewItems();
        FanxingRoomItem tmp = null;
        boolean bFound = false;
        for (FanxingRoomItem video : videos) {
            if (video.getVideoId() == id) {
                // The long progress is narrowed to int, so values above Integer.MAX_VALUE wrap
                // around; for example, 2147483648 becomes -2147483648.
                video.setPlayTime((int) progress);
                video.setStatusChanged(isChanged);
                bFound = true;
                tmp = video;
                break;
            }
        }
        if (bFound) {
            ModuleManager.getInstance().notifyModuleChanged("video", tmp);
        }
    }

    /**
     * 判断有没有 酷群
     */
    public boolean hasKuGroupData() {
        // getModule creates and caches an empty module when none exists yet, so this check can add
        // a module as a side effect.
        MiniChildCache module = (MiniChildCache) ModuleManager.getInstance().getModule("kugroup");
        if (module == null) {
            return false;
        }

        List items = module.getItems();

        if (CollectionUtils.isNotEmpty(items)) {
            return true;
        }
        return false;
    }

    /**
     * 判断有没有 k房
     */
    public boolean hasKRoomData() {
        // Like hasKuGroupData, this returns true only when the module exists and its item list is
        // non-empty.
        KRoomDataWrapper module = (KRoomDataWrapper) ModuleManager.getInstance().getModule("k_room");
        if (module == null) {
            return false;
        }

        List items = module.getItems();

        if (CollectionUtils.isNotEmpty(items)) {
            return true;
        }
        return false;
    }

    /**
     * 根据页面index和内存数据发出获取数据请求
     */
    public boolean loadPage(int pageIndex, LinkedHashMap<Integer, List<TabModel>> adapterDataMap) {
        // Always returns true; the request runs through the worker and its result reaches
        // listeners through ModuleManager.
        getWorker().requestShowData(pageIndex, adapterDataMap);
        return true;
    }

    /**
     * 正常发出一次推荐请求
     */
    public void loadData(PlayQueueState state) {
        getWorker().requestByModule(state);
    }

    /**
     * 只请求新歌曲
     *
     * @param state
     */
    public void loadMoreData(PlayQueueState state) {
        // Only new songs are requested here, unlike loadData, which requests by module.
        getWorker().onlyRequestNewSong(state);
    }


}
