/*
 * Coordinates playlist favouriting, deletion, ordering and song uploads between the local playlist
 * database and a background sync queue, and reports results through broadcasts and toasts. Most
 * write methods first change local state through a task object. They hand that same object to
 * CloudSyncDispatcher only when the playlist sits at position 2, then send the
 * "add_net_fav_success" broadcast so listeners refresh. Song uploads build a Playlist and a
 * CloudMusicModel and delegate to CloudMusicUtil, some only after checkPlaylistLimit passes.
 * Toasts go through a handler bound to the main looper, so results can be reported from any
 * thread. mergeLocalPlaylists folds local playlists into the position-2 set on a user's first
 * login while counting songs and playlists against limits.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SortUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.mymusic.cloudlist.CloudListInfo;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesEncryptor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Lazily created singleton. The instance owns the toast handler and the limit dialog, while the
 * fav-name list and most helpers are static and need no instance.
 */
public class CloudPlaylistManager {

    /**
     * volatile is required by the double-checked locking in getInstance so that no thread sees a
     * reference to a partly constructed manager.
     */
    private static volatile CloudPlaylistManager instance;
    /**
     * Created once in the constructor and bound to the main looper; showToast depends on it being
     * non-null.
     */
    private ToastHandler toastHandler;
    /**
     * Shared across threads and guarded by synchronizing on the list itself; names are appended as
     * given, duplicates included.
     */
    private static List<String> favPlaylistNames = new ArrayList<String>();
    /**
     * Holds the limit dialog while it is open so checkPlaylistLimit does not stack a second one;
     * the dialog's dismiss listener resets it to null.
     */
    private MessageDialog limitDialog;

    /**
     * Handles toast messages on the main looper, so toasts requested from worker threads still
     * appear on the UI thread. A message with what 1 carries the hint text in obj and the icon
     * resource id in arg1.
     */
    private class ToastHandler extends SafeHandler {

        public ToastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled; any other message gets the base handling and nothing more.
            if (msg.what == 1) {
                String hint = (String) msg.obj;
                String favName = KGCommonApplication.getContext().getString(R.string.kg_navigation_my_fav);
                // A null hint, an empty hint and a hint equal to the my-fav navigation label
                // produce no toast, so passing that label silently suppresses the message.
                if (hint != null && !hint.equals("") && !hint.equals(favName)) {
                    CustomToast.showCustomIconToast(KGCommonApplication.getContext(), msg.arg1, hint, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The outer null check avoids locking once the instance exists. The inner check stops two
     * threads that both saw null from creating two managers.
     */
    public static CloudPlaylistManager getInstance() {

        if (instance == null) {
            synchronized (CloudPlaylistManager.class) {
                if (instance == null) {
                    instance = new CloudPlaylistManager();
                }
            }
        }
        return instance;
    }

    /**
     * Binding to the application's main looper means every handler message is processed on the UI
     * thread, whatever thread calls showToast.
     */
    private CloudPlaylistManager() {
        toastHandler = new ToastHandler(KGCommonApplication.getContext().getMainLooper());
    }

    /**
     * Appends under the list's monitor so concurrent callers cannot corrupt the ArrayList;
     * registering the same name twice stores it twice.
     */
    public static void registerPlaylistToFav(String name) {
        synchronized (favPlaylistNames) {
            if (DebugLog.DEBUG_ENABLED) {
                DebugLog.d("BLUE", "registerPlaylistToFav " + name);
            }
            favPlaylistNames.add(name);
        }
    }

    /**
     * Renames locally at once, then queues the same task under code 5, keyed by list id, only for
     * position-2 playlists. Playlists at any other position change locally only.
     */
    public void addFavPlaylist(final Playlist playlist) {
        CloudRenamePlaylistThread t = new CloudRenamePlaylistThread(playlist);
        t.renameLocal();

        if (playlist.getPosition() == 2) {
            CloudSyncDispatcher.getInstance().enqueue(5, playlist.getListId(), t);
        }

        // Sent for every playlist, whether or not a sync task was queued.
        BroadcastHelper.sendBroadcast(new Intent(
                "com.zaltatro.android.add_net_fav_success"));
    }

    /**
     * 更新用户歌单顺序
     */
    public static void updatePlaylistOrder(Playlist playlist) {

        // Copied into a final local so the anonymous Runnable can capture it. The work runs on a
        // worker thread because it reads and rewrites the playlist list from the database.
        final Playlist finalPlaylist = playlist;

        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Playlist> pls = null;
                // A user who is logged in reorders the position-2 playlists; anyone else reorders
                // position 1.
                if (UserPrefs.hasValidUser()) {
                    pls = KGPlayListDao.getPlaylists(2, true);
                } else {
                    pls = KGPlayListDao.getPlaylists(1, true);
                }

                // Indexes 0 and 1 are reserved for the two fixed default playlists of list type 0,
                // and 2 for the moved playlist, so all others count up from 3. For example, fav,
                // default, the moved list A and others B and C in DAO order get 0, 1, 2, 3 and 4.
                int orderIndex = 3;
                for (Playlist pl : pls) {
                        /*
                         * 这个地方有点暴力，将我最爱强制设为0，将云同步的歌单默认列表设为1
						 */
                    if (pl.getListType() == 0 && KGCommonApplication.getContext().getString(R.string.kg_my_cloud_playlist_default_list).equals(pl.getListName())) {
                        pl.setSortIndex(1);
                    } else if (pl.getListType() == 0 && KGCommonApplication.getContext().getString(R.string.kg_navigation_my_fav).equals(pl.getListName())) {
                        pl.setSortIndex(0);
                    } else {
                        // The playlist is matched by list id. The given playlist takes index 2,
                        // and every other playlist keeps its DAO order while being numbered after
                        // it.
                        if (finalPlaylist.getListId() == pl.getListId()) {
                            pl.setSortIndex(2);
                        } else {
                            pl.setSortIndex(orderIndex);
                            orderIndex++;
                        }
                    }
                }
                // The whole reordered list goes out as one sort task under code 4. Unlike the add
                // and delete paths, it is queued whatever the playlist's position.
                CloudPlaylistSortThread t = new CloudPlaylistSortThread(finalPlaylist.getPosition());
                t.addPlaylists(pls);
                CloudSyncDispatcher.getInstance().enqueue(4, finalPlaylist.getListId(), t);
            }
        });
    }

    /**
     * Syncs the playlist locally through PlaylistSyncTask, queues the same task under code 10 only
     * for position-2 playlists, then broadcasts in either case.
     */
    public void addSpecialFav(Playlist playlist) {
        PlaylistSyncTask t = new PlaylistSyncTask(playlist);
        t.syncPlaylist();
        if (playlist.getPosition() == 2) {
            CloudSyncDispatcher.getInstance().enqueue(10
                            , playlist.getListId(), t);
        }

        BroadcastHelper.sendBroadcast(new Intent(
                "com.zaltatro.android.add_net_fav_success"));
    }

    /**
     * Builds one sort task from all given playlists. When from is 2 it is queued through
     * enqueueAll under code 4 with no list id; otherwise nothing is queued, but the broadcast is
     * still sent.
     */
    public void uploadPlaylists(int from, ArrayList<Playlist> playlists) {
        CloudPlaylistSortThread t = new CloudPlaylistSortThread(from);
        t.addPlaylists(playlists);
        if (from == 2) {
            CloudSyncDispatcher.getInstance().enqueueAll(4, t);
        }

        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.add_net_fav_success"));
    }

    /**
     * Fixes the success hint from resources and a literal failure hint. traceModel must be
     * non-null whenever the local delete can succeed, because the delegate writes into it.
     */
    public boolean cancelFavPlaylist(Context context, Initiator initiator, int listId, CloudFavTraceModel traceModel) {
        return deletePlaylistFromFav(context, initiator, listId, context.getString(R.string.kg_tip_cancelplaylist_success),
                "取消收藏失败", traceModel);
    }

    /**
     * A playlist missing from the database shows the failure toast and returns false without
     * queueing anything. Otherwise the local delete runs first and its result alone decides the
     * return value. The remote delete task is queued under code 3 for position-2 playlists before
     * that result is checked, so it is queued even when the local delete fails.
     */
    public boolean deletePlaylistFromFav(Context context, Initiator initiator, int listId, String successHint,
                                         String failHint, CloudFavTraceModel model) {
        Playlist playlist = KGPlayListDao.getPlaylistById((long) listId);
        if (playlist != null) {
            CloudDeletePlaylistThread t = new CloudDeletePlaylistThread(playlist);
            boolean isSucc = t.deleteFromLocal(initiator);

            if (playlist.getPosition() == 2) {
                CloudSyncDispatcher.getInstance().enqueue(3
                                , playlist.getListId(), t);
            }

            if (isSucc) {
                Intent intent = new Intent("com.zaltatro.android.add_net_fav_success");
                intent.putExtra("is_delete", true);
                // The trace model is filled only on success and then travels inside the broadcast
                // intent as an extra.
                model.setListName(playlist.getListName());
                model.setFavoriteCount(String.valueOf(playlist.getFavoriteCount()));

                int sourceType = playlist.getSource();//2专辑
                // For albums the type flag is sent as album_id. For any other source it is sent as
                // special_id, and the model records a special id and global id only when the flag
                // is positive.
                if (sourceType == 2) {
                    model.setAlbumId(String.valueOf(playlist.getTypeFlag()));
                    intent.putExtra("album_id", playlist.getTypeFlag());
                } else {
                    if (playlist.getTypeFlag() > 0) {
                        model.setSpecialId(String.valueOf(playlist.getTypeFlag()));
                        model.setGlobalId(playlist.getGlobalId());
                    }
                    // special_id is put for every non-album source, even when the flag is zero or
                    // negative; global_collection_id is added only when the global id is
                    // non-empty.
                    intent.putExtra("special_id", playlist.getTypeFlag());
                    if (!TextUtils.isEmpty(playlist.getGlobalId())){
                        intent.putExtra("global_collection_id",playlist.getGlobalId());
                    }
                }
                intent.putExtra("del_cloud_music_trace_model", model);
                BroadcastHelper.sendBroadcast(intent);
                // The toast is posted to the main-thread handler, so this method may run off the
                // UI thread.
                showToast(successHint, R.drawable.common_toast_succeed);
            } else {
                showToast(failHint, R.drawable.common_toast_fail);
            }
            return isSucc;
        } else {
            showToast(failHint, R.drawable.common_toast_fail);
            return false;
        }
    }

    /**
     * Same flow as deletePlaylistFromFav but without a trace model. A playlist whose list id is 0
     * is treated like a missing one: failure toast and false.
     */
    public boolean removeFavPlaylist(Context context, Initiator initiator, int listId,
                                     String successHint, String failHint) {
        Playlist playlist = KGPlayListDao.getPlaylistById((long) listId);
        if (playlist != null && playlist.getListId() != 0) {
            CloudDeletePlaylistThread t = new CloudDeletePlaylistThread(playlist);
            boolean isSucc = t.deleteFromLocal(initiator);

            // As in deletePlaylistFromFav, the remote delete is queued for position-2 playlists
            // regardless of whether the local delete succeeded.
            if (playlist.getPosition() == 2) {
                CloudSyncDispatcher.getInstance().enqueue(3
                                , playlist.getListId(), t);
            }
            if (isSucc) {
                Intent intent = new Intent("com.zaltatro.android.add_net_fav_success");
                intent.putExtra("is_delete", true);

                int sourceType = playlist.getSource();//2专辑
                if (sourceType == 2) {
                    intent.putExtra("album_id", playlist.getTypeFlag());
                } else {
                    intent.putExtra("special_id", playlist.getTypeFlag());
                    if (!TextUtils.isEmpty(playlist.getGlobalId())){
                        intent.putExtra("global_collection_id",playlist.getGlobalId());
                    }
                }

                BroadcastHelper.sendBroadcast(intent);

                showToast(successHint, R.drawable.common_toast_succeed);
            } else {
                showToast(failHint, R.drawable.common_toast_fail);
            }

            return isSucc;
        } else {
            showToast(failHint, R.drawable.common_toast_fail);
            return false;
        }
    }

    /**
     * Batch form of the delete. One RequestItem deletes all given playlists locally. A null or
     * empty list fails immediately with the failure toast.
     */
    public boolean deletePlaylists(AbsBaseActivity context, Initiator initiator,
                                   ArrayList<Playlist> playlists, int from, ArrayList<CloudFavTraceModel> traceModels) {
        String successHint = context.getString(R.string.kg_tip_cancelplaylist_success);
        String failHint = "取消收藏失败";
        if (playlists == null || playlists.isEmpty()) {
            showToast(failHint, R.drawable.common_toast_fail);
            return false;
        } else {
            RequestItem t = new RequestItem(playlists);
            boolean isSucc = t.delete(initiator);

            if (from == 2) {
                // With from equal to 2 the batch task is queued once under code 3, keyed by the
                // first playlist's list id only.
                CloudSyncDispatcher.getInstance().enqueue(3,
                        (playlists.get(0)).getListId(), t);
            }

            if (isSucc) {
                Intent intent = new Intent("com.zaltatro.android.add_net_fav_success");
                intent.putExtra("is_delete", true);
                intent.putExtra("is_multi",true);
                // The trace model list is attached only when it holds at least one entry.
                if (traceModels != null && !traceModels.isEmpty()) {
                    intent.putExtra("multi_del_cloud_music_trace_model", traceModels);
                }

                // Playlists are split by source: type flags of source-2 playlists go to album_ids,
                // all others to special_ids. For example, sources [2, 0, 2] with flags [11, 22,
                // 33] give album_ids {11, 33} and special_ids {22}.
                List<Integer> albums = new ArrayList<Integer>();
                List<Integer> playlistIds = new ArrayList<Integer>();
                for (Playlist playlist : playlists) {
                    if (playlist.getSource() == 2) {
                        albums.add(playlist.getTypeFlag());
                    } else {
                        playlistIds.add(playlist.getTypeFlag());
                    }
                }

                // 声明一个和albums大小相同的int数组
                int[] array1 = new int[albums.size()];

                // The index i advances in the for update clause, so each unboxed id lands at the
                // next array slot in list order.
                int i = 0;

                // 用迭代器遍历
                for (Iterator<Integer> iterator1 = albums.iterator(); iterator1
                        .hasNext(); i++) {
                    Integer integer = iterator1.next();

                    array1[i] = integer.intValue();
                }

                // Same copy for the non-album ids, with i reset so this array also starts at slot
                // 0.
                int[] array2 = new int[playlistIds.size()];
                i = 0;
                for (Iterator<Integer> iterator2 = playlistIds.iterator(); iterator2
                        .hasNext(); i++) {
                    Integer integer = iterator2.next();
                    array2[i] = integer.intValue();
                }

                // Empty arrays are left out, so a receiver finds an extra only when at least one
                // id of that kind exists.
                if (array1.length > 0)
                    intent.putExtra("album_ids", array1);
                if (array2.length > 0)
                    intent.putExtra("special_ids", array2);

                BroadcastHelper.sendBroadcast(intent);
                showToast(successHint, R.drawable.common_toast_succeed);
            } else {
                showToast(failHint, R.drawable.common_toast_fail);
            }
            return isSucc;
        }
    }

    /**
     * Builds a fresh album playlist of source 2 whose type flag, sort index and origin id all
     * equal albumId. The album name is stored as the user name and srcId as the user id, then the
     * songs are favourited into it through CloudMusicUtil. No playlist-limit check is made on this
     * path.
     */
    private void uploadAlbumSongs(Initiator initiator, String albumName, int srcId, String listName,
                                  int albumId, String publicKey, Activity context, List<KGMusic> songs,
                                  MusicFeesListener backListener, String categoryInfos, String place, boolean showBlock) {
        Playlist playlist = new Playlist();
        playlist.setListName(listName);//歌单名称
        playlist.setSource(2);//2专辑，0歌单
        playlist.setTypeFlag(albumId);
        playlist.setSortIndex(albumId);

        playlist.setPublicKey(publicKey);
        playlist.setOriginId(albumId);
        playlist.setUserName(albumName);
        playlist.setUserId(String.valueOf(srcId));
        playlist.setQueueType(1);

        CloudMusicModel music = new CloudMusicModel();

        // The success hint comes from resources, favouriting is requested and no listener is set;
        // place and showBlock are passed through from the caller.
        music.setHint(context.getString(R.string.kg_collect_album_playlist_success));
        music.setNeedFavorite(true);
        music.setListener(null);
        music.setSourceType(DownloadTraceTypes.EasyTraceSourceType.DEFAULT);
        music.setPlace(place);
        music.setShowBlock(showBlock);
        music.setCategoryInfos(categoryInfos);
        CloudMusicUtil.getInstance().favoriteMusicsWithModel(initiator, songs, playlist, music, context, backListener);
    }

    /**
     * 上传整个专辑
     */
    public void uploadAlbum(Initiator initiator, String albumName, int srcId, String listName,
                            int albumId, String publicKey, Activity context, List<KGSong> songs,
                            MusicFeesListener backListener, String categoryInfos) {
        // Delegates with the literal album place and showBlock set to true.
        uploadAlbumWithSource(initiator, albumName, srcId, listName, albumId, publicKey, context, songs
                , backListener, categoryInfos, "专辑", true);
    }

    /**
     * 上传整个专辑
     */
    public void uploadAlbumWithSource(Initiator initiator, String albumName, int srcId, String listName,
                                      int albumId, String publicKey, Activity context, List<KGSong> songs,
                                      MusicFeesListener backListener, String categoryInfos, String place, boolean showBlock) {
        // The KGSong list is converted to KGMusic before the shared album upload, which works on
        // KGMusic only.
        List<KGMusic> list = KGMusic.fromSongs(songs);
        uploadAlbumSongs(initiator, albumName, srcId, listName, albumId, publicKey
                , context, list, backListener, categoryInfos, place, showBlock);
    }

    /**
     * 上传用户所选部分曲目到歌单
     */
    public void uploadPlaylistSongsWithSource(Initiator initiator, Playlist playlist, Activity context,
                                              List<? extends KGMusic> songs, MusicFeesListener backListener, String categoryInfos,
                                              String traceSourcePath) {
        // When the limit is reached, checkPlaylistLimit has already shown or kept its dialog, and
        // this method returns without uploading or notifying backListener.
        if (!checkPlaylistLimitDefault(context)) {
            return;
        }
        playlist.setQueueType(1);//播放器队列
        // The model is built from positional constructor flags. Setting traceSourcePath is the
        // only difference from uploadPlaylistSongs.
        CloudMusicModel music = new CloudMusicModel(false, true,
                context.getString(R.string.kg_collect_playlist_success), null, true);
        music.setSourceType(DownloadTraceTypes.EasyTraceSourceType.DEFAULT);
        music.setPlace("歌单");
        music.setCategoryInfos(categoryInfos);
        music.setTraceSourcePath(traceSourcePath);
        CloudMusicUtil.getInstance().playMusicList(initiator, true, songs, playlist, music, backListener);
    }

    /**
     * 上传用户所选部分曲目到歌单
     */
    public void uploadPlaylistSongs(Initiator initiator, Playlist playlist, Activity context,
                                    List<? extends KGMusic> musics, MusicFeesListener backListener, String categoryInfos) {
        // Same limit gate as uploadPlaylistSongsWithSource: at or near the limit nothing is
        // uploaded.
        if (!checkPlaylistLimitDefault(context)) {
            return;
        }
        playlist.setQueueType(1);//播放器队列
        CloudMusicModel music = new CloudMusicModel(false, true,
                context.getString(R.string.kg_collect_playlist_success), null, true);
        music.setSourceType(DownloadTraceTypes.EasyTraceSourceType.DEFAULT);
        music.setPlace("歌单");
        music.setCategoryInfos(categoryInfos);

        CloudMusicUtil.getInstance().playMusicList(initiator, true, musics, playlist, music, backListener);
    }

    /**
     * 上传用户所选部分曲目到歌单
     */
    public void uploadPlaylistWithModel(Initiator initiator, Playlist playlist, Activity context, CloudMusicModel music,
                                        List<? extends KGMusic> musics, MusicFeesListener backListener) {
        // Unlike the other upload methods, this sets queue type 0, runs no limit check and uses
        // the caller's model unchanged.
        playlist.setQueueType(0);//播放器队列
        CloudMusicUtil.getInstance().playMusicList(initiator, true, musics, playlist, music, backListener);
    }


    /**
     * 上传用户所选部分曲目到歌单(添加入收藏)
     */
    public void uploadSongsToPlaylist(Activity context, Initiator initiator, List<? extends KGMusic> songs,
                                      String listName, String categoryInfos, CloudMusicModel music,
                                      PlaylistOfflineDao.PlaylistOperate playlistOperate, MusicFeesListener backListener) {
        // playlistOperate is dereferenced without a null check, unlike in uploadSongsWithCategory.
        // The caller's model is changed in place: favouriting is switched on and categoryInfos
        // becomes its hint.
        Playlist playlist = new Playlist();
        playlist.setListName(listName);
        playlist.setPrivate(playlistOperate.isPrivate());
        music.setNeedFavorite(true);
        music.setHint(categoryInfos);

        CloudMusicUtil.getInstance().favoriteMusicsWithModel(initiator, songs, playlist, music, context, backListener);
    }

    /**
     * 上传用户所选部分曲目到任意歌单
     */
    public void uploadSongs(Activity context, Initiator initiator, List<? extends KGMusic> songs,
                            String listName, String categoryInfos, CloudMusicModel music
            , MusicFeesListener backListener, PlaylistOfflineDao.PlaylistOperate playlistOperate) {
        // Delegates with an empty icon URL, so the created playlist gets an empty icon string.
        uploadSongsWithCategory(context, initiator, songs, listName, categoryInfos
                , music, "", backListener, playlistOperate);
    }

    /**
     * 上传用户所选部分曲目到任意歌单
     */
    public void uploadSongsWithCategory(Activity context, Initiator initiator,
                                        List<? extends KGMusic> songs, String listName, String categoryInfos,
                                        CloudMusicModel music, String icon, MusicFeesListener backListener,
                                        PlaylistOfflineDao.PlaylistOperate playlistOperate) {
        Playlist playlist = new Playlist();
        playlist.setListName(listName);
        playlist.setIconUrl(icon);
        // Privacy is copied only when an operate object is given; otherwise the Playlist default
        // stays.
        if (playlistOperate != null) {
            playlist.setPrivate(playlistOperate.isPrivate());
        }
        music.setNeedFavorite(true);
        music.setHint(categoryInfos);

        CloudMusicUtil.getInstance().favoriteMusicsWithModel(initiator, songs, playlist, music, context, backListener);
    }

    /**
     * 创建歌单并上传用户所选部分曲目
     */
    public void uploadSongsToNewPlaylist(Activity context, Initiator initiator,
                                         List<? extends KGMusic> songs, String listName, String publicKey,
                                         List<Playlist.GlobalEntry> traceSourceInfo, String categoryInfos, CloudMusicModel music, String iconUrl,
                                         MusicFeesListener backListener) {
        Playlist playlist = new Playlist();
        playlist.setListName(listName);

        // An explicit icon wins and is flagged custom. Otherwise the loop stops at the first song
        // with a non-null image URL: images [null, "b", "c"] stop at index 1 and use "b", while
        // all null leave the icon unset.
        if (null != iconUrl && !iconUrl.isEmpty()) {
            playlist.setIconUrl(iconUrl);
            playlist.setCustomIcon(true);
        } else {
            String avatar = null;
            for (int i = 0; avatar == null && i < songs.size(); i++) {
                KGMusic song = songs.get(i);
                avatar = song.getImageUrl();
            }
            if (null != avatar) {
                playlist.setIconUrl(avatar);
            }
        }

        // Owner fields come from the logged-in user; the public key and global entries are stored
        // on the playlist as given.
        playlist.setUserId(String.valueOf(UserPrefs.getValidUserId()));
        playlist.setUserName(UserPrefs.getNickname());
        playlist.setPublicKey(publicKey);
        playlist.setGlobalEntries(traceSourceInfo);
        music.setNeedFavorite(true);
        music.setHint(categoryInfos);
        CloudMusicUtil.getInstance().favoriteMusicsWithModel(initiator, songs, playlist, music, context, backListener);
    }

    /**
     * Counts position-2 playlists when a user id is set, local playlists otherwise, and compares
     * the count against the configured maximum. The check triggers at limit - 1, so with a limit
     * of 100 a count of 99 already blocks. While the dialog is showing, further calls return false
     * without opening another.
     */
    public boolean checkPlaylistLimit(Context context, boolean hasOkBtn, int cancelAble) {

        int size = 0;
        if (UserPrefs.getValidUserId() != 0) {
            size = KGPlayListDao.getPlaylistCount(2, false);
        } else {
            size = KGPlayListDao.getLocalPlaylistCount();
        }

        int limit = PreferenceManager2.getInstance().getMaxPlaylistCount();

        DebugLog.d("wwhCloudMax", "用户ID：" + UserPrefs.getValidUserId() + "当前歌单数: :" + size + "--max :" + limit);

        if (size >= limit - 1) {
            if (limitDialog != null && limitDialog.isShowing()) {
                return false;
            } else {
                limitDialog = new MessageDialog(context);
                // hasOkBtn shows an OK button; otherwise the cancel mode is set with cancelAble
                // passed through.
                if (hasOkBtn) {
                    limitDialog.setShowOkButton(true);
                } else {
                    limitDialog.setCancelMode(false, cancelAble);
                }
                limitDialog.setTitleVisible(false);
                limitDialog.setButtonMode(0);
                limitDialog.setNegativeHint("知道了");
                limitDialog.setMessage("歌单数超过上限" + limit + "，无法创建新歌单，请删除后再添加。");
                limitDialog.show();
                // Clearing the field on dismiss lets the next over-limit call build a new dialog
                // instead of returning early.
                limitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        limitDialog = null;
                    }
                });
                return false;
            }
        }

        return true;
    }

    /**
     * Default variant with the OK button shown and cancelAble 0.
     */
    public boolean checkPlaylistLimitDefault(Context context) {
        return checkPlaylistLimit(context, true, 0);
    }

    /**
     * 本地歌单与网上歌单合并
     * 用户第一次登录本地歌单与网上歌单合并
     */
    public boolean mergeLocalPlaylists(Activity context, MusicFeesListener backListener) {
        // The return value reports whether anything was queued that warrants a tip. The finally
        // block marks the merge as done for any logged-in user, also after errors and early
        // returns.
        Initiator initiator = Initiator.create(1073741824L);//云同步：用户登录第一次同步
        boolean needShowTips = false;
        int playlistCount = 0, songCount = 0;//默认歌单数与默认歌曲数
        // When alwaysAllow is true, song and playlist counts are never computed or compared, so
        // both limits are skipped.
        boolean alwaysAllow = false;
        try {
            // Both lists are read before the login check. A user id of 0 or less ends the merge
            // with false, and the finally block still runs.
            ArrayList<Playlist> localPlaylists = KGPlayListDao.getAllPlaylists();
            ArrayList<Playlist> cloudPlaylists = KGPlayListDao.getPlaylistsByPosition(2);

            long userId = UserPrefs.getValidUserId();

            if (userId <= 0) {
                if (DebugLog.isLoggable())
                    DebugLog.logToFile("playListMerger", "User is no login.");
                return false;
            }
            alwaysAllow = PlaylistSyncHelper.alwaysAllowed();

            if (!alwaysAllow) {
                // The counters start from the existing position-2 playlists, so merged local
                // content is measured on top of what is already there.
                songCount = PlaylistSyncHelper.sumTrackCounts(cloudPlaylists);//获取网络歌单的歌曲总数
                playlistCount = PlaylistSyncHelper.countNonFavPlaylists(cloudPlaylists);//获取网络歌单的歌单总数
            }


            // For each local playlist, its songs are read for this user and its name is matched
            // exactly against the position-2 playlists. The first match becomes the target; a
            // local playlist with a null name never matches.
            for (int i = 0; i < localPlaylists.size(); i++) {
                Playlist localPlaylist = localPlaylists.get(i);
                List<CloudMusicItem> cloudMusics = PlaylistSongDao.getPlaylistSongs(localPlaylist.getListId()
                        , userId, "用户登录第一次同步");
                Playlist cloudPlaylist = null;

                boolean isSameNamePlaylist = false;
                //判断本地歌单是否与网上歌单重复
                for (int j = 0; j < cloudPlaylists.size(); j++) {
                    cloudPlaylist = cloudPlaylists.get(j);
                    if (localPlaylist.getListName() != null && localPlaylist.getListName().equals(cloudPlaylist.getListName())) {
                        isSameNamePlaylist = true;
                        break;
                    }
                }
                // 没有重名的网上歌单时同步本地歌单本身
                if (!isSameNamePlaylist) {
                    // Without this reset, cloudPlaylist would still point at the last playlist
                    // compared in the inner loop.
                    cloudPlaylist = localPlaylist;
                }
                cloudPlaylist.setPosition(2);

                if (DebugLog.isLoggable()) {
                    DebugLog.logToFile("playListMerger", " localPlaylists:[" + cloudPlaylist.getListName() + "," + isSameNamePlaylist + "," + userId + "]");
                }

                if (!alwaysAllow) {
                    // Reaching the song limit ends the whole loop, not just this playlist; the
                    // id-1 playlist block below checks again.
                    if (!PlaylistSyncHelper.isWithinSongLimit(songCount, alwaysAllow)) {
                        break;
                    }
                    // A new playlist counts against the list limit only when the helper reports a
                    // user-id change. Past the helper's limit, checkPlaylistLimitDefault decides:
                    // false skips this playlist and true lets it through without counting it.
                    // Within the limit the counter rises by one.
                    if (!isSameNamePlaylist && PlaylistSyncHelper.isPlayListUserIdsChanged(cloudPlaylist, cloudMusics, userId)) {//判断歌单数是否超过限制
                        if (!PlaylistSyncHelper.isWithinListLimit(playlistCount, alwaysAllow)) {
                            if (checkPlaylistLimitDefault(context) == false)
                                continue;
                        } else {
                            playlistCount++;
                        }
                    }
                }

                // The helper receives the running song count, and the size of the list it returns
                // is then added to that count.
                List<KGMusic> list = PlaylistSyncHelper.chooseCanSyncMusics(cloudMusics, songCount, alwaysAllow);

                if (!alwaysAllow) {
                    songCount += list.size();//同步歌曲数累加
                }

                // A new playlist is favourited as a whole through an auto-sync model with an empty
                // hint, but only when the user-id check holds. A same-name match just gets the
                // chosen songs appended, and only if there are any.
                if (!isSameNamePlaylist) {
                    if (PlaylistSyncHelper.isPlayListUserIdsChanged(cloudPlaylist, cloudMusics, userId)) {
                        CloudMusicModel music = new CloudMusicModel();
                        music.setHint("");
                        music.setNeedFavorite(false);
                        music.setListener(null);
                        music.setAutoSync(true);
                        music.setSyncSource("用户登录第一次同步");
                        CloudMusicUtil.getInstance().favoriteMusicsWithModel(initiator, list, cloudPlaylist, music, context, backListener);
                        needShowTips = true;
                    }
                } else {
                    if (list.size() > 0) {
                        //个数大于0才添加
                        CloudMusicUtil.getInstance().favoriteMusics(initiator, true, list, cloudPlaylist, false, false, null, null, false
                                , backListener, "其他");
                        needShowTips = true;
                    }
                }
            }

            // 同步本地默认歌单
            Playlist defaultLocalPlaylist = KGPlayListDao.getPlaylistById(1L);
            // The playlist with id 1 is merged separately into the position-2 playlist named with
            // the my-fav label, if one exists. When no id-1 playlist exists, the method returns
            // false even if earlier playlists were queued.
            if (defaultLocalPlaylist != null) {
                List<CloudMusicItem> cloudMusics = PlaylistSongDao.getPlaylistSongs(defaultLocalPlaylist.getListId()
                        , userId, "用户登录第一次同步");
                boolean needFavPlaylist = false;
                Playlist needFavPlaylistLocal = KGPlayListDao.getPlaylistByName(context.getString(R.string.kg_navigation_my_fav), 2);

                if (null != needFavPlaylistLocal) {
                    needFavPlaylist = true;
                }

                // At the song limit the method returns the tip flag gathered so far and leaves the
                // id-1 playlist out.
                if (!alwaysAllow) {
                    if (!PlaylistSyncHelper.isWithinSongLimit(songCount, alwaysAllow)) {
                        return needShowTips;
                    }
                }


                if (DebugLog.isLoggable()) {
                    DebugLog.logToFile("playListMerger", " localPlaylists:[" + defaultLocalPlaylist.getListName() + "," + defaultLocalPlaylist
                            + "," + userId + "]");
                }

                List<KGMusic> list = PlaylistSyncHelper.chooseCanSyncMusics(cloudMusics, songCount, alwaysAllow);

                if (!alwaysAllow) {
                    songCount += list.size();
                }

                // With no my-fav playlist at position 2, the id-1 playlist itself is moved to
                // position 2 and favourited as a whole, using the my-fav label as hint.
                if (!needFavPlaylist) {
                    //不存在“我喜欢”这个歌单
                    defaultLocalPlaylist.setPosition(2);
                    CloudMusicModel music = new CloudMusicModel();
                    music.setHint(context.getString(R.string.kg_navigation_my_fav));
                    music.setNeedFavorite(false);
                    music.setListener(null);
                    music.setAutoSync(true);
                    CloudMusicUtil.getInstance().favoriteMusicsWithModel(initiator, list, defaultLocalPlaylist, music, context, backListener);

                    if (null != list && list.size() > 0) {
                        needShowTips = true;
                    }

                    // A merge trace with svar1 "0" is sent only when SortUtils.isToday accepts the
                    // stored registration time for this user.
                    boolean isFavOptOpen = SortUtils.isToday(CloudPlaylistPrefs.getInstance().getUidRegTime(UserPrefs.getValidUserId()));

                    if (isFavOptOpen) {
                        EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.LOCAL_PLAYLIST_MERGE);
                        task.setSvar1("0");
                        BackgroundServiceUtil.trace(task);
                    }

                } else {
                    //在云同步我喜欢歌单中如果该用户有歌曲的话，需要添加歌曲
                    if (cloudMusics.size() > 0) {
                        // Songs are appended to a freshly loaded copy of the my-fav playlist, set
                        // to position 2 on that copy. The guard looks at cloudMusics, while the
                        // list appended is the filtered one.
                        Playlist netPlaylists = KGPlayListDao.getPlaylistById((long) needFavPlaylistLocal.getListId());
                        netPlaylists.setPosition(2);
                        CloudMusicUtil.getInstance().favoriteMusics(initiator, true, list, netPlaylists, false, false,
                                null, null, false, backListener, null);
                        needShowTips = true;
                    }
                }
                return needShowTips;
            } else {
                return false;
            }
        } catch (Exception e) {

            if (DebugLog.DEBUG_ENABLED) {
                //只是为了debug 提示
                DebugLog.warn("合并本地歌单出错");
            }
            // Any exception ends the merge with false. The same registration-day check sends the
            // trace with svar1 "-1" in this case.
            boolean isFavOptOpen = SortUtils.isToday(CloudPlaylistPrefs.getInstance().getUidRegTime(UserPrefs.getValidUserId()));
            if (isFavOptOpen) {
                EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.LOCAL_PLAYLIST_MERGE);
                task.setSvar1("-1");
                BackgroundServiceUtil.trace(task);
            }
            DebugLog.error(e);
            return false;
        } finally {

            // Runs on every exit path, including early returns and the catch, so the merged flag
            // is set for a logged-in user however the method ends.
            if (UserPrefs.getValidUserId() > 0) {
                SettingPreferences.getInstance().setLocalNetPlaylistMerged(true);
            }
            if (DebugLog.isLoggable()) {
                DebugLog.logToFile("playListMerger", " needTips:[" + needShowTips + "]");
                if (!alwaysAllow && DebugLog.DEBUG_ENABLED) {
                    DebugLog.logToFile("playListMerger", " playListMerger over:[playlistCount=" + playlistCount + ",songCount=" + songCount + "," + UserPrefs.getValidUserId() + "]");
                }
            }
        }
    }

    /**
     * Sends what 1 with the hint as obj and the icon resource as arg1 to the main-looper handler,
     * which drops null, empty and my-fav hints.
     */
    private void showToast(final String hint, final int resId) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = hint;
        msg.arg1 = resId;
        toastHandler.sendMessage(msg);
    }

    /**
     * A stored visit value of 1 shows every playlist; the key reads as 0 when absent. Otherwise a
     * playlist is shown when its pub type is 0 or its pub status is 1.
     */
    public static boolean shouldShowPlaylist(final Playlist playlist) {
        int visitStore = CloudPlaylistPrefs.getInstance().readInt("keys_visit_to_store"
                , 0);

        if (visitStore == 1) {
            return true;
        }

        if (playlist.getPubType() == 0 || playlist.getPubStatus() == 1) {
            return true;
        }
        return false;
    }


    /**
     * 判断是否展示数据找回提示弹窗
     */
    public static void showLocalRecoveryHintIfNeeded() {

        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.print("zhpu_lr", "canShowLocalRecoveryHintDialog:  type：" + CloudPlaylistPrefs.getInstance().getLocalRecoveryDialogState());
        }

        // The checks run only while the dialog state is still -1, and the only state written here
        // is 1, after which later calls skip everything.
        if (CloudPlaylistPrefs.getInstance().getLocalRecoveryDialogState() == -1) {//未设置的状态才进行判断

            if (!UserPrefs.hasValidUser())
                return;

            boolean hasNewDevices = SettingPreferences.getInstance().hasLocalRecoveryNewDevice();//新设备需弹出数据找回提示弹窗
            if (DebugLog.DEBUG_ENABLED) {
                DebugLog.print("zhpu_lr", "canShowLocalRecoveryHintDialog:  hasNewDevices：" + hasNewDevices);
            }
            if (!hasNewDevices) {
                return;
            }

            long currentTimeMills = System.currentTimeMillis();
            String regTimeString = CloudPlaylistPrefs.getInstance().getUidRegTime(UserPrefs.getValidUserId());

            try {
                // 259200000 ms is 72 hours, so a registration less than three days old ends the
                // check. A NumberFormatException from parsing is printed and the check continues
                // as if the registration were older.
                boolean regTimeInLimits = currentTimeMills - DateUtils2.parseTime(regTimeString) < 259200000;
                if (DebugLog.DEBUG_ENABLED) {
                    DebugLog.print("zhpu_lr", "canShowLocalRecoveryHintDialog:  regtime：" + regTimeInLimits);
                }
                if (regTimeInLimits) {
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            boolean hasShowDialog = SettingPreferences.getInstance().hasShowLocalRecoveryHintDialog();

            if (DebugLog.DEBUG_ENABLED) {
                DebugLog.print("zhpu_lr", "canShowLocalRecoveryHintDialog:  hasShowDialog：" + hasShowDialog);
            }

            if (hasShowDialog) {
                return;
            } else {
                // State 1 is set only for install type 0 with no cloud playlists for this user.
                // Any other combination leaves -1, so the whole check repeats on the next call.
                int installType = SettingPreferences.getInstance().getInstallType();

                //检查云上存储是否有数据
                boolean idSyncCloudList = KGPlayListDao.hasCloudPlaylists(UserPrefs.getValidUserId());

                if (DebugLog.DEBUG_ENABLED)
                    DebugLog.print("zhpu_lr", "canShowLocalRecoveryHintDialog:  installType：" + installType + ", hasSync:" + idSyncCloudList);

                if (installType == 0 && !idSyncCloudList) {
                    CloudPlaylistPrefs.getInstance().setLocalRecoveryDialogState(1);
                }
            }
        }

    }

    /**
     * Null-safe; only short playlists get marked, and shouldUploadPlaylist reads that mark.
     */
    public static void markShortPlaylist(Playlist playlist) {
        if (playlist != null && playlist.isShort()) {
            playlist.setMarked(true);
        }
    }

    /**
     * Requires list info with positive priority and ranking 2, and a playlist that is not short or
     * is marked. Null list info gives false before the playlist is touched.
     */
    public static boolean shouldUploadPlaylist(Playlist playlist, CloudListInfo listInfo) {

        return listInfo != null && listInfo.getPriority() > 0 && listInfo.getRanking() == 2
                && (!playlist.isShort() || playlist.isMarked());
    }

    /**
     * 加密sessionKey与token并写入请求参数
     */
    public static void putEncryptedUserParams(JSONObject json, String sessionKey, String privateKey, String ivStr) throws Exception {
        // The plain user id goes into the request next to the two encrypted fields.
        json.put("userid", UserPrefs.getValidUserId());

        // The session key is encrypted with the configured cloud-list key and sent as enckey.
        String keyBytesStr = AesEncryptor.encrypt(sessionKey, ConfigManager.getInstance().getConfig(ConfigKeys.CLOUD_LIST_KEY));

        // The token is wrapped in a JSON object, AES-encrypted with privateKey and ivStr as UTF-8
        // text and then encoded into encstr. Any crypto or JSON failure propagates to the caller
        // as an Exception.
        JSONObject tokenInfo = new JSONObject();
        tokenInfo.put("token", UserPrefs.getToken());
        byte[] encrypt = AesCipher.encrypt(tokenInfo.toString(), "UTF-8", privateKey, ivStr);
        String encstr = EncodeUtils.encode(encrypt);

        json.put("enckey", keyBytesStr);
        json.put("encstr", encstr);
    }

    /**
     * Returns null for every userId.
     */
    public static ArrayList<Playlist> getLocalPlaylists(long userId) {
        //未启用
        return null;
    }

}
