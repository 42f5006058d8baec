/*
 * Lets the user-center fragment load the user's cloud playlists and open web pages to add songs or
 * edit a playlist. It also deletes a playlist from the cloud after the user confirms.
 * loadCollections turns each upload task from the loader into a Playlist and reports the total
 * through the listener. deletePlaylist runs its request on an IO thread, handles the result on the
 * main thread, and stores the subscription so that cancelRequests can clear it. Failures are shown
 * as toasts through the fragment, and a successful deletion goes back through
 * PlaylistEditListener.
 */
package com.zaltatro.android.userCenter.newest.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.dialog.BatchDialog;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.ugc.enity.UgcCollectionsEnity;
import com.zaltatro.android.ugc.protocol.UgcDeleteRequest;
import com.zaltatro.android.ugc.task.SongListUploadTask;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.common.R;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 个人中心相关的 歌单 操作
 * <ul>
 *     <li>加载数据</li>
 *     <li>增/删/改 歌单信息</li>
 *     <li>增/删 歌单信息</li>
 * </ul>
 */
public class PlaylistActions {
    /**
     * May be null; every callback is guarded.
     */
    private PlaylistEditListener listener;
    /**
     * Holds the Rx subscriptions from deletePlaylist so that cancelRequests can clear them
     * together.
     */
    private com.zaltatro.android.common.subscription.SubscriptionManager2 subscriptions;
    private DelegateFragment fragment;
    /**
     * count keeps the total from the last non-refresh load; the reported count adds the offset
     * field, which is separate from the loadCollections parameter of the same name.
     */
    private int count, offset;

    public PlaylistActions(DelegateFragment fragment, PlaylistEditListener listener) {
        this.listener = listener;
        this.fragment = fragment;
        subscriptions = com.zaltatro.android.common.subscription.SubscriptionManager2.create();
    }

    public void cancelRequests() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }


    /**
     * 加载云端歌单
     * @param refresh 是否要刷新 云端数据
     * @param offset 云端歌单的开始
     * @param size 每次加载云端歌单的数量
     * @param startIdx 刷新时使用的起始位置
     * @return 返回当前云端歌单；结果状态不为 1 时返回 null。
     */
    public ArrayList<Playlist> loadCollections(boolean refresh, int offset, int size, long startIdx) {
        ArrayList<Playlist> newData = new ArrayList<>();
        com.zaltatro.android.ugc.history.UgcHistoryResult result;
        if (refresh) {
            result = com.zaltatro.android.ugc.history.loader.UgcHistoryLoader.loadRefreshed(offset,
                    1, size, startIdx);
        } else {
            result = com.zaltatro.android.ugc.history.loader.UgcHistoryLoader.load(offset, 0, size, true);
        }
        if (result.tasks != null) {
            // The count is only reported on non-refresh loads, so a refresh leaves the listener's
            // count unchanged.
            if (listener != null && !refresh) {
                count = result.total;
                listener.onCountChanged(count + PlaylistActions.this.offset);
            }
            for (UgcTask task : result.tasks) {
                // The cast assumes every task the loader returns is a SongListUploadTask.
                UgcCollectionsEnity list = ((SongListUploadTask) task).getCollectionsEnity();
                Playlist newList = new Playlist();
                newList.setListName(list.getName());
                newList.setIntro(list.getIntro());
                newList.setListId(list.getListId());
                // The cloud list id is copied into both listId and cloudListId.
                newList.setCloudListId(list.getListId());
                newList.setCoverUrl(list.getCoverUrl());
                newList.setCreatorId(list.getCreatorId());
                newList.setCreatorName(list.getCreatorName());
                // The song count and create time are narrowed to int with casts.
                newList.setSongCount((int) list.getSongCount());
                newList.setCreateTime((int) list.getCreateTime());
                newList.setStatus(list.getStatus());
                newList.setTags(list.getTags());
                // Status 3 marks the list as rejected; the raw status is also kept above.
                newList.setRejected(list.getStatus() == 3);
                newList.setGlobalId(list.getGlobalCollectionId());
                // Lists built here came from the cloud, so they are always marked as uploaded.
                newList.setUploaded(true);
                newList.setPublishTime(list.getPublishTime());
                newList.setSourceType(list.getSourceType());
                newData.add(newList);
            }
        }

        // The status is checked only after the conversion, so a status other than 1 throws away
        // the built list even though onCountChanged may already have fired.
        if (result.status != 1) {
            return null;
        }

        return newData;
    }

    public void openAddSongs(Playlist mData) {
        if (mData == null) {
            return;
        }

        if (!MusicStoreUtils.checkNetwork(fragment.getContext())) {
            return;
        }

        String url;
        // The optional globalCollectionId parameter is built first and appended at the very end of
        // the URL.
        url = "";
        if (!TextUtils.isEmpty(mData.getGlobalId())) {
            url = url + "&globalCollectionId=" + mData.getGlobalId();
        }

        // Example: favoriteCount 42, orderType 1 and globalId "g1" give
        // "...?songListId=42&getTime=<ms>&qiNum=1&sourceFrom=3&globalCollectionId=g1"; the current
        // time makes each URL unique.
        url = "https://playlist.example/html/addSongEdit.html?songListId=" +
                mData.getFavoriteCount() + "&getTime=" + System.currentTimeMillis()
                + "&qiNum=" + mData.getOrderType() + "&sourceFrom=3" + url;

        // These keys set the web fragment's URL and title, and turn its playing bar on and its
        // menu off.
        Bundle mBundle = new Bundle();
        mBundle.putString("web_url", url);
        mBundle.putBoolean("felxo_fragment_has_playing_bar", true);
        mBundle.putBoolean("felxo_fragment_has_menu", false);
        mBundle.putString("web_title", fragment.getString(R.string.kg_discovery_special_post_playlist_msg_title));

        fragment.startFragment(KGFelxoWebFragment.class, mBundle);
    }

    public void openEditPage(Playlist mData) {
        startEditWeb(fragment, mData, -1);
    }

    /**
     * Static so that callers can open the edit page without a PlaylistActions; from -1 leaves out
     * the selectNum parameter.
     */
    public static void startEditWeb(DelegateFragment fragment, Playlist mData, int from) {
        if (mData == null) {
            return;
        }
        if (!MusicStoreUtils.checkNetwork(fragment.getContext())) {
            return;
        }

        String url = "";

        // A collected list gets "&type=multi", which becomes "&type=multiEdit" when its sync
        // status is 2; other lists send no type.
        if (mData.isCollected()) {
            url = "&type=multi";
            if (mData.getSyncStatus() == 2) {
                url = url + "Edit";
            }
        }

        if (!TextUtils.isEmpty(mData.getGlobalId())) {
            url = url + "&globalCollectionId=" + mData.getGlobalId();
        }

        // Example: from 3 adds "&selectNum=3"; from -1 adds nothing.
        if (from > -1) {
            url = url + "&selectNum=" + from;
        }

        url = "https://playlist.example/html/singEdit.html?songListId=" +
                mData.getFavoriteCount() + "&getTime=" + System.currentTimeMillis()
                + "&dataFrom=app&sourceFrom=3" + url;
        Bundle mBundle = new Bundle();
        mBundle.putString("web_url", url);
        mBundle.putBoolean("felxo_fragment_has_playing_bar", true);
        mBundle.putBoolean("felxo_fragment_has_menu", false);
        mBundle.putString("web_title", fragment.getString(R.string.kg_discovery_special_post_playlist_msg_title));

        fragment.startFragment(KGFelxoWebFragment.class, mBundle);
    }

    /**
     * 确认后从云端删除指定的歌单。
     * @param list 需要被删除的歌单对象
     */
    public void deletePlaylist(final Playlist list) {
        if (list == null) {
            return;
        }

        // There is nothing to delete when the list has neither a positive cloud id nor a global
        // id.
        if (list.getFavoriteCount() <= 0 && TextUtils.isEmpty(list.getGlobalId())) {
            return;
        }

        if (!MusicStoreUtils.checkNetwork(fragment.getContext())) {
            return;
        }

        // Sync status 1 or 6 gets the wording that warns the list is already published.
        String deleteMsg = list.getSyncStatus() == 1 || list.getSyncStatus() == 6 ?
                "歌单“" + list.getListName() + "”已发布，确定要删除？" :
                "确定删除歌单“" + list.getListName() + "”？";

        // Passes the dialog title and message together with a BatchDialog callback; the deletion
        // only starts in onConfirm, and onCancel does nothing.
        KGSystemUtil.deleteLocalAudioByFileId(
                fragment.getContext(),
                null, 14,
                "删除歌单", deleteMsg, "",
                null, new BatchDialog() {
                    @Override
                    public void onCancel(Intent intent) {
                    }

                    @Override
                    public void onConfirm(Intent intent) {
                        // just(new Object()) only triggers the chain; subscribeOn(io) keeps the
                        // blocking delete request off the main thread.
                        Subscription subscription = rx.Observable.just(new Object()).subscribeOn(Schedulers.io()).map(new Func1() {
                            @Override
                            public Object call(Object obj) {
                                return buildRequest(obj);
                            }

                            public UgcDeleteRequest.Result buildRequest(Object obj) {
                                // The id sent with type "songlist" is favoriteCount as a string.
                                return new UgcDeleteRequest().delete("songlist",
                                        String.valueOf(list.getFavoriteCount()));
                            }

                        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1() {
                            @Override
                            public Object call(Object s) {
                                return handleResult((UgcDeleteRequest.Result) s);
                            }

                            // Three outcomes: no result and a non-1 status both show a failure
                            // toast, with the server message if there is one, and only status 1
                            // tells the listener.
                            public Object handleResult(UgcDeleteRequest.Result result) {
                                // 没有数据
                                if (result == null) {
                                    fragment.showFailToast("删除失败");
                                } else if (result.status != 1) {
                                    // 失败
                                    if (!TextUtils.isEmpty(result.errorMessage)) {
                                        fragment.showFailToast("删除失败，" + result.errorMessage);
                                    } else {
                                        fragment.showFailToast("删除失败");
                                    }
                                } else {
                                    // 成功
                                    if (listener != null) {
                                        listener.onPlaylistDeleted(list);
                                    }
                                }

                                // The value is not used, because subscribe has no consumer.
                                return null;
                            }
                        }).subscribe();

                        // Stored so that cancelRequests can clear a deletion that is still in
                        // flight.
                        subscriptions.add(subscription);
                    }
                });
    }


    /**
     * 歌单维度的改变回调
     */
    public interface PlaylistEditListener {
        /**
         * 歌单被删除。
         */
        void onPlaylistDeleted(Playlist list);

        /**
         * 歌单的个数改变
         * @param count 当前歌单个数
         */
        void onCountChanged(int count);

    }
}
