/*
 * Serves Flutter method-channel calls about user playlists: creating, editing, publishing and
 * reordering playlists, removing songs, and handing a playlist to the cloud upload path. Most
 * operations answer the one pending MethodChannel.Result with a serialized Base.SimpleResponse.
 * Its base is the default base on success, or code -1 with a message on failure. The heavy work
 * runs on Schedulers.io(), and the outcome is handled on the Android main thread. That is where
 * local playlist rows, the stored total version and broadcasts are updated. A receiver registered
 * in the constructor turns two playlist broadcasts into FlutterBoost events, so release must be
 * called when the handler is no longer needed.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.idlefish.flutterboost.FlutterBoost;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;
import com.zaltatro.android.app.remixflutter.bridge2.BridgeException;
import com.zaltatro.android.app.remixflutter.bridge2.MusicProtoConverter;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.event.PlaylistSongsChangedEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudDeleteTask;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.collectlist.CollectListWriter;
import com.zaltatro.framework.mymusic.cloudlist2.ApiException;
import com.zaltatro.framework.mymusic.cloudlist2.CollectVersionInfoResponse;

import de.greenrobot.event.EventBus;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 描述: 处理与歌单列表相关的系列逻辑
 */
public class PlaylistChannelHandler extends FlutterPageBase {

    /**
     * Kept so that release can unregister the same instance the constructor registered.
     */
    private PlaylistActionReceiver receiver;
    /**
     * The reply for the Flutter call this handler serves. Failures are still delivered through
     * success, as a response base with code -1, never through error.
     */
    private MethodChannel.Result mResult;
    private MethodCall mMethodCall;
    /**
     * Id of the playlist shown by the Flutter page. notifyLocalPlaylistChanged sends its event
     * only when this is above 0, so 0 disables those events.
     */
    private long localPlaylistId;


    public PlaylistChannelHandler(FlutterContainerFragment fragmentRef, MethodCall methodCall,
            MethodChannel.Result mResult, long playlistId) {
        super(fragmentRef);
        this.mMethodCall = methodCall;
        this.localPlaylistId = playlistId;
        this.mResult = mResult;
        receiver = new PlaylistActionReceiver(this);
        // These two actions are the only ones PlaylistActionReceiver acts on; its switch ignores
        // anything else.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.update_playlist");
        filter.addAction("com.zaltatro.android.action.playlist.local.info.completed");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    @Override
    public void release() {
        super.release();
        // Without this, the receiver keeps getting broadcasts after the page is gone. Its weak
        // reference only lets the handler itself be collected.
        BroadcastHelper.unregisterReceiver(receiver);
    }

    /**
     * Passes the songs and playlist to CloudMusicUtil.playMusicList with a CloudMusicModel built
     * from fixed flags. Nothing is sent through mResult here.
     */
    public void uploadToCloud(Playlist playlist, List<KGMusic> musics) {
        CloudMusicUtil.getInstance().playMusicList(Initiator.create(8388608L),
                true, musics, playlist, new CloudMusicModel(false, true, null, null, false), null);
    }

    /**
     * Checks on the io thread whether the name is already taken for the current account type.
     * Then, on the main thread, it either rejects the call or starts uploading the songs into a
     * new cloud playlist. The reply is true/false mapped to a default or -1 base. This
     * subscription is not added to requestManager.
     */
    public void createPlaylist(String name, String intro, String imagePath, List<Playlist.GlobalEntry> entries,
            List<KGMusic> songs) {
        // Type 2 when a valid user id is signed in, 1 when getValidUserId returns 0; for example,
        // user id 0 gives 1. The same mapping is used by the edit and publish lookups.
        int type = UserPrefs.getValidUserId() != 0 ? 2 : 1;
        CloudMusicModel cloudMusicModel = new CloudMusicModel();
        // The just(null) source only exists so the name lookup runs on Schedulers.io() rather than
        // the caller's thread.
        Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                return KGPlayListDao.hasPlaylistWithName(name, type);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Boolean, Object>() {
            @Override
            public Boolean call(Boolean aBoolean) {
                // The duplicate check runs before the empty check, so an empty name is first
                // looked up in the database and then rejected with the R.string.amh toast.
                if (aBoolean) {
                    CustomToast.showCustomIconToast(getContext(), -1, "歌单名已存在",
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (TextUtils.isEmpty(name)) {
                    CustomToast.showIconToast(getContext(), -1,
                            R.string.amh, Toast.LENGTH_SHORT).show();
                    return false;
                }
                // These setters change the model created before the chain; that same instance is
                // handed to uploadSongsToNewPlaylist.
                cloudMusicModel.setDownloaded(true);
                if (!TextUtils.isEmpty(name)) {
                    cloudMusicModel.setVisible(false);
                    // The host activity must be an AbsBaseActivity so its fee delegate can be
                    // passed. If the cast throws inside map, the error action replies with -1.
                    CloudPlaylistManager
                            .getInstance()
                            .uploadSongsToNewPlaylist(
                                    getActivity(),
                                    Initiator.create(8388608L),
                                    songs, name, intro, entries, "", cloudMusicModel, imagePath,
                                    ((AbsBaseActivity) getActivity()).getMusicFeesDelegate());
                    return true;
                } else {
                    CustomToast.showIconToast(getActivity(), -1,
                            R.string.amh, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // This is the Boolean returned by the map above, typed as Object because of the
                // Func1<Boolean, Object> signature.
                Boolean res = (Boolean) o;
                Base.SimpleResponse.Builder response = Base.SimpleResponse.newBuilder();
                if (res) {
                    response.setBase(MusicProtoConverter.buildDefaultResponseBase());
                } else {
                    response.setBase(MusicProtoConverter.buildResponseBase(-1, ""));
                }
                mResult.success(response.build().toByteArray());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Base.SimpleResponse.Builder response = Base.SimpleResponse.newBuilder();
                // Any throwable from the chain, including the lookup or the upload call, becomes a
                // -1 reply carrying its localized message.
                response.setBase(MusicProtoConverter.buildResponseBase(-1, throwable.getLocalizedMessage()));
                mResult.success(response.build().toByteArray());
            }
        });

    }

    /**
     * 更新歌单信息
     *
     * @param playlistId 要更新的歌单ID
     * @param globalEntries 歌单全局标签
     * @param songs 歌单歌曲
     */
    public void updatePlaylistInfo(long playlistId,
            String name,
            String intro,
            String iconUrl,
            List<Playlist.GlobalEntry> globalEntries,
            List<KGMusic> songs) {
        // Read before the request so it can be compared with the server's preTotalVer in the
        // success handler.
        int oldVersion = PreferenceManager2.getInstance().getTotalVer();
        // Loaded on the calling thread, since subscribeOn only moves the flatMap work. The success
        // handler later updates this same instance and persists it.
        Playlist playlist = KGPlayListDao.getPlaylist(playlistId);
        Subscription subscription = Observable.just(playlist).flatMap(new Func1<Playlist,
                Observable<CollectVersionInfoResponse>>() {
            @Override
            public Observable<CollectVersionInfoResponse> call(Playlist playlist) {
                int type = UserPrefs.getValidUserId() != 0 ? 2 : 1;
                int repeatPlaylistName = KGPlayListDao.getPlaylistIdByName(name, type);
                // A name held by a different playlist aborts with a BridgeException, which the
                // error action shows as a toast. A match with this playlist's own id is allowed,
                // so keeping the current name passes.
                if (repeatPlaylistName > 0 && repeatPlaylistName != playlistId) {
                    throw new
                            BridgeException("歌单名已存在");
                }
                // The value of getFavoriteCount is what modifyList receives as the list id.
                long listId = playlist.getFavoriteCount();
                // Empty values and values equal to the currently stored ones are sent as null.
                String listName = (name != null && !TextUtils.isEmpty(name) && (!name.equals(playlist.getListName()))) ? name : null;
                String cover = (iconUrl != null && !TextUtils.isEmpty(iconUrl) && (!iconUrl.equals(playlist.getIconUrl()))) ? iconUrl : null;
                String listInfo = (intro != null && !TextUtils.isEmpty(intro) && (!intro.equals(playlist.getIntro()))) ? intro : null;
                // Null or empty entries are sent as null; unlike the strings, they are not
                // compared with the stored entries.
                List<Playlist.GlobalEntry> entries = (globalEntries != null && !globalEntries.isEmpty()) ? globalEntries : null;
                // The pinned flag is sent unchanged from the local playlist.
                return CollectListWriter.modifyList(listId, listName, cover, listInfo, entries, playlist.isPinned());

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CollectVersionInfoResponse>() {
            @Override
            public void call(CollectVersionInfoResponse resp) {
                onUpdateResult(resp);
            }

            public void onUpdateResult(CollectVersionInfoResponse resp) {
                // Status 1 is the only success value; any other status goes to the error-text
                // branch below.
                if (resp.getInfo().getStatus() == 1) {
                    PlaylistActions.setLoadingSuccess(LoadReporter.newBuilder()
                            .setFragment(getFragment())
                            .build());
                    // When the server picture differs from the local icon, it is stored, flagged
                    // custom, written to the local cover, and announced with a cover-updated
                    // broadcast.
                    if (!playlist.getIconUrl().equals(resp.getInfo().getPic())) {
                        playlist.setIconUrl(resp.getInfo().getPic());
                        playlist.setCustomIcon(true);
                        KGPlayListDao.updatePlaylistCoverLocal(playlist);
                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.cloud_update_coverpic_success"));
                    }

                    // Name and intro are taken from the response, not the arguments, so fields
                    // sent as null because they were unchanged still end up with the server's
                    // values.
                    playlist.setListName(resp.getInfo().getName());

                    // Argument entries replace local ones whenever they are non-null. An empty
                    // list is therefore stored locally even though it was sent to the server as
                    // null.
                    if (globalEntries != null) {
                        playlist.setGlobalEntries(globalEntries);
                    }

                    playlist.setIntro(resp.getInfo().getIntro());

                    KGPlayListDao.updateBaseInfo(playlist);

                    playlist.setCloudState(resp.getInfo().getCloudState());

                    int playlistPublish = resp.getInfo().getPubType();

                    // Publish types other than 0, 1 and 2 fall back to 1. For example, a pubType
                    // of 5 is stored as 1, while 2 stays 2.
                    if (playlistPublish != 0 && playlistPublish != 1 && playlistPublish != 2) {
                        playlistPublish = 1;
                    } else {
                        playlistPublish = resp.getInfo().getPubType();

                    }
                    playlist.setPubStatus(playlistPublish);

                    KGPlayListDao.updatePublishStatus(playlist);
                    playlist.setEdited(false);
                    // Called after the name and icon are final, so the recent-playlist record gets
                    // the server values.
                    RecentPlaylistManager.updatePlaylistInfo(playlist.getListId(), playlist.getListName(), playlist.getIconUrl()
                    );
                    // The edit flag cleared two lines above is persisted only here.
                    KGPlayListDao.updateEditState(playlist);

                    // 本地版本与服务端基准版本一致时只更新版本号，否则重新同步云端歌单
                    if (oldVersion == resp.getPreTotalVer()) {
                        // With oldVersion 10, preTotalVer 10 and totalVer 11, the stored version
                        // becomes 11. With oldVersion 9, a change was missed, so the full refresh
                        // below runs instead.
                        PreferenceManager2.getInstance().setTotalVer(resp.getTotalVer());
                    } else {
                        CloudPlaylistHelper.refreshPlaylists(null, false, true);
                    }

                    // Other listeners get the local list id of the updated playlist.
                    Intent intent = new Intent("com.zaltatro.android.action.playlist.local.info.update");
                    intent.putExtra("playlistId", playlist.getListId());
                    BroadcastHelper.sendBroadcast(intent);

                    Base.SimpleResponse.Builder response = Base.SimpleResponse.newBuilder();
                    response.setBase(MusicProtoConverter.buildDefaultResponseBase());
                    // The reply is sent before the Flutter event below, so the caller's result
                    // resolves first.
                    mResult.success(response.build().toByteArray());

                    // Emits localSpecialChange for the page's playlist id, which may differ from
                    // the playlistId edited here.
                    notifyLocalPlaylistChanged();
                } else {
                    Base.SimpleResponse.Builder response = Base.SimpleResponse.newBuilder();
                    // The first non-empty of message, detail and hint is appended to the prefix.
                    // If none is set, the prefix alone, with its trailing space, is shown and
                    // returned.
                    String text = "修改失败 ";

                    if (resp.getInfo().getError().getMessage() != null && !TextUtils
                            .isEmpty(resp.getInfo().getError().getMessage())) {
                        text = "修改失败 " + resp.getInfo().getError().getMessage();
                    } else if (resp.getInfo().getError().getDetail() != null && !TextUtils
                            .isEmpty(resp.getInfo().getError().getDetail())) {
                        text = "修改失败 " + resp.getInfo().getError().getDetail();
                    } else if (resp.getInfo().getError().getHint() != null && !TextUtils
                            .isEmpty(resp.getInfo().getError().getHint())) {
                        text = "修改失败 " + resp.getInfo().getError().getHint();
                    }
                    response.setBase(MusicProtoConverter.buildResponseBase(-1, text));
                    mResult.success(response.build().toByteArray());
                    ToastUtils.showError(getContext(),
                            text);
                }
            }
        }, new
                Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onUpdateError(throwable);
                    }

                    public void onUpdateError(Throwable throwable) {
                        // ApiException code 30216 gets the duplicate-name toast, and a
                        // BridgeException shows its own message. Other errors show no toast. Every
                        // error still replies -1 with the throwable's localized message.
                        if (throwable instanceof ApiException) {
                            if (((ApiException) throwable).errorCode == 30216) {
                                ToastUtils.showError(getContext(),
                                        "歌单名已存在");
                            }
                        } else if (throwable instanceof BridgeException) {
                            ToastUtils.showError(getContext(), throwable.getMessage());
                        }

                        Base.SimpleResponse.Builder res = Base.SimpleResponse.newBuilder();
                        res.setBase(MusicProtoConverter.buildResponseBase(-1, throwable.getLocalizedMessage()));
                        mResult.success(res.build().toByteArray());
                    }
                });
        // Tracked so the request can be managed together with the page's other requests.
        requestManager.add(subscription);
    }

    /**
     * publishPlaylist 投稿
     *
     * @param playlistId   歌单ID
     * @param name         歌单名称
     * @param intro        歌单简介
     * @param iconUrl      歌单头像
     * @param globalEntry 歌单全局标签
     */
    public void publishPlaylist(long playlistId, String name, String intro,
            String iconUrl,List<Playlist.GlobalEntry> globalEntry) {
        // Same version snapshot as in updatePlaylistInfo, compared with preTotalVer after
        // publishing.
        int oldVersion = PreferenceManager2.getInstance().getTotalVer();
        Playlist playlist = KGPlayListDao.getPlaylist(playlistId);
        Subscription subscription = Observable.just(playlist).flatMap(new Func1<Playlist,
                Observable<CollectVersionInfoResponse>>() {
            @Override
            public Observable<CollectVersionInfoResponse> call(Playlist playlist) {
                int type = UserPrefs.getValidUserId() != 0 ? 2 : 1;
                int repeatPlaylistName = KGPlayListDao.getPlaylistIdByName(name, type);
                // Same duplicate-name rule as updatePlaylistInfo: only a different playlist
                // holding the name aborts the call.
                if (repeatPlaylistName > 0 && repeatPlaylistName != playlistId) {
                    throw
                            new BridgeException("歌单名已存在");
                }
                // Unlike modifyList above, every field is sent as given, with no
                // null-for-unchanged filtering.
                return CollectListWriter.publishList(playlist.getFavoriteCount(), name, iconUrl, intro, globalEntry);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CollectVersionInfoResponse>() {
            @Override
            public void call(CollectVersionInfoResponse response) {
                onPublishResult(response);
            }

            public void onPublishResult(CollectVersionInfoResponse resp) {
                // Loading success is reported before the status check, so it is also reported when
                // the status is not 1.
                PlaylistActions.setLoadingSuccess(LoadReporter.newBuilder()
                        .setFragment(getFragment())
                        .build());
                if (resp.getInfo().getStatus() == 1) {
                    playlist.setCloudState(resp.getInfo().getCloudState());
                    int playlistPublish = resp.getInfo().getPubType();
                    // pubType 0 copies name, intro, icon and entries from the arguments. pubType 1
                    // copies picture, name and intro from the response. pubType 2 keeps the base
                    // info as is. Any other value is stored as 1, also without touching the base
                    // info.
                    if (playlistPublish != 0) {
                        if (playlistPublish != 1) {
                            if (playlistPublish == 2) {
                                playlistPublish = resp.getInfo().getPubType();
                            } else {
                                playlistPublish = 1;
                            }
                        } else {
                            if (!playlist.getIconUrl().equals(resp.getInfo().getPic())) {
                                playlist.setIconUrl(resp.getInfo().getPic());
                                playlist.setCustomIcon(true);
                            }
                            playlist.setListName(resp.getInfo().getName());
                            playlist.setIntro(resp.getInfo().getIntro());
                            KGPlayListDao.updateBaseInfo(playlist);
                            playlistPublish = resp.getInfo().getPubType();
                        }
                    } else {
                        // Only the pubType 0 branch stores the global entries locally.
                        playlist.setIconUrl(iconUrl);
                        playlist.setCustomIcon(true);
                        playlist.setListName(name);
                        playlist.setIntro(intro);
                        playlist.setGlobalEntries(globalEntry);
                        KGPlayListDao.updateBaseInfo(playlist);
                        playlistPublish = resp.getInfo().getPubType();
                    }
                    playlist.setPubStatus(playlistPublish);
                    // Compares the icon as left by the branch above with the server picture. The
                    // local cover is written only when they differ.
                    if (!playlist.getIconUrl().equals(resp.getInfo().getPic())) {
                        KGPlayListDao.updatePlaylistCoverLocal(playlist);
                    }

                    // The publish status chosen above is persisted for every branch.
                    KGPlayListDao.updatePublishStatus(playlist);
                    playlist.setEdited(false);
                    RecentPlaylistManager.updatePlaylistInfo(playlist.getListId(), playlist.getListName(), playlist.getIconUrl()
                    );
                    KGPlayListDao.updateEditState(playlist);
                    // 本地版本与服务端基准版本一致时只更新版本号，否则重新同步云端歌单
                    if (oldVersion == resp.getPreTotalVer()) {
                        PreferenceManager2.getInstance().setTotalVer(resp.getTotalVer());
                    } else {
                        CloudPlaylistHelper.refreshPlaylists(null, false, true);
                    }
                    Intent intent = new Intent("com.zaltatro.android.action.playlist.local.info.update");
                    intent.putExtra("playlistId", playlist.getListId());
                    BroadcastHelper.sendBroadcast(intent);

                    Base.SimpleResponse.Builder res = Base.SimpleResponse.newBuilder();
                    res.setBase(MusicProtoConverter.buildDefaultResponseBase());
                    // Success reply first, then the localSpecialChange event, in the same order as
                    // updatePlaylistInfo.
                    mResult.success(res.build().toByteArray());

                    notifyLocalPlaylistChanged();
                } else {
                    Base.SimpleResponse.Builder res = Base.SimpleResponse.newBuilder();
                    // Same message, detail, hint precedence as the edit failure, with the
                    // publish-failure prefix.
                    String toastText = "投稿失败 ";
                    if (resp.getInfo().getError().getMessage() != null && !TextUtils
                            .isEmpty(resp.getInfo().getError().getMessage())) {
                        toastText = "投稿失败 " + resp.getInfo().getError().getMessage();
                    } else if (resp.getInfo().getError().getDetail() != null && !TextUtils
                            .isEmpty(resp.getInfo().getError().getDetail())) {
                        toastText = "投稿失败 " + resp.getInfo().getError().getDetail();
                    } else if (resp.getInfo().getError().getHint() != null && !TextUtils
                            .isEmpty(resp.getInfo().getError().getHint())) {
                        toastText = "投稿失败 " + resp.getInfo().getError().getHint();
                    }
                    res.setBase(MusicProtoConverter.buildResponseBase(-1, toastText));
                    mResult.success(res.build().toByteArray());
                    ToastUtils.showError(getContext(),
                            toastText);
                }
            }
        }, new
                Action1<Throwable>() {


                    @Override
                    public void call(Throwable throwable) {
                        onPublishError(throwable);
                    }

                    public void onPublishError(Throwable error) {
                        // Same error mapping as onUpdateError: toast only for code 30216 or a
                        // BridgeException, and a -1 reply for every error.
                        if (error instanceof ApiException) {
                            if (((ApiException) error).errorCode == 30216) {
                                ToastUtils.showError(getContext(),
                                        "歌单名已存在");
                            }
                        } else if (error instanceof BridgeException) {
                            ToastUtils.showError(getContext(),
                                    error.getMessage());
                        }

                        Base.SimpleResponse.Builder res = Base.SimpleResponse.newBuilder();
                        res.setBase(MusicProtoConverter.buildResponseBase(-1,
                                error.getLocalizedMessage()));
                        mResult.success(res.build().toByteArray());
                    }
                });
        requestManager.add(subscription);
    }

    /**
     * reorderPlaylistSongs 更新歌单内歌曲的顺序
     */
    public void reorderPlaylistSongs(long playlistId, List<String> reorderedSongs) {
        // On the io thread, rebuilds the song list in the order of reorderedSongs by matching ids
        // against the stored songs. It then saves sort mode 3 and passes the new and old lists to
        // reorderPlaylistMusics.
        Subscription subscription = Single.just(playlistId).map(new Func1<Long, Long>() {
            @Override
            public Long call(Long id) {
                Playlist playlist = KGPlayListDao.getPlaylist(id);
                List<CloudMusicItem> oldSongs = MusicProtoConverter.loadCustomPlaylistSongs(playlist.getListId(), playlist.getListName());
                // Keys are song ids as strings so they match the ids sent from Flutter. If two
                // stored items share an id, the later one wins.
                Map<String, CloudMusicItem> map = new HashMap<>();
                for (CloudMusicItem item : oldSongs) {
                    map.put(String.valueOf(item.getSongId()), item);
                }
                List<CloudMusicItem> list = new ArrayList<>();
                for (int i = 0; i < reorderedSongs.size(); i++) {
                    String songId = reorderedSongs.get(i);
                    // An id with no stored song adds null at that position. The list keeps exactly
                    // reorderedSongs.size() entries.
                    list.add(map.get(songId));
                }
                // The sort mode is saved before the reorder is applied.
                KGPlayListDao.saveSortMode((long) playlist.getListId(), 3);
                CloudMusicUtil.getInstance().reorderPlaylistMusics(list, oldSongs, playlist);
                return id;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<Long>() {


            @Override
            public void onSuccess(Long aLong) {
                onReorderSuccess(aLong);


            }

            public void onReorderSuccess(Long id) {
                Base.SimpleResponse.Builder response = Base.SimpleResponse.newBuilder();
                response.setBase(MusicProtoConverter.buildDefaultResponseBase());
                mResult.success(response.build().toByteArray());
            }

            @Override
            public void onError(Throwable throwable) {
                Base.SimpleResponse.Builder response = Base.SimpleResponse.newBuilder();
                response.setBase(MusicProtoConverter.buildResponseBase(-1, throwable.getLocalizedMessage()));
                // Any exception in the map step, such as a failed lookup, ends here and replies -1
                // with its message.
                mResult.success(response.build().toByteArray());
            }
        });
        requestManager.add(subscription);
    }

    /**
     * deleteSelectedSongs 从歌单中删除指定歌曲
     */
    public void deleteSelectedSongs(long playlistId, List<String> removeSongs) {
        // Picks the stored songs whose id string is in removeSongs, keeping stored order, and
        // deletes them on the io thread. Ids with no matching song are ignored.
        Subscription subscription = Single.just(playlistId).map(new Func1<Long, Long>() {
            @Override
            public Long call(Long id) {
                Playlist playlist = KGPlayListDao.getPlaylist(id);
                List<CloudMusicItem> oldSongs = MusicProtoConverter.loadCustomPlaylistSongs(playlist.getListId(), playlist.getListName());
                Map<String, CloudMusicItem> map = new HashMap<>();
                List<CloudMusicItem> list = new ArrayList<>();
                for (CloudMusicItem item: oldSongs) {
                    if (removeSongs.contains(String.valueOf(item.getSongId()))) {
                        list.add(item);
                    }
                }
                // The long id is narrowed with intValue, so it must fit in an int to address the
                // right playlist.
                deleteSongsFromPlaylist(list, id.intValue());
                return id;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                onRemoveSuccess(aLong);
            }

            public void onRemoveSuccess(Long id) {
                // Of the operations here, only removal shows a success toast itself.
                ToastUtils.showSuccess(getContext(), "更新成功");
                Base.SimpleResponse.Builder response = Base.SimpleResponse.newBuilder();
                response.setBase(MusicProtoConverter.buildDefaultResponseBase());
                mResult.success(response.build().toByteArray());
            }

            @Override
            public void onError(Throwable throwable) {
                Base.SimpleResponse.Builder response = Base.SimpleResponse.newBuilder();
                response.setBase(MusicProtoConverter.buildResponseBase(-1, throwable.getLocalizedMessage()));
                mResult.success(response.build().toByteArray());
            }
        });
        requestManager.add(subscription);
    }

    /**
     * Collects each item's local music id twice: as Long for the row delete and as int for the
     * cloud item query. The items are queried before deleteSongs removes the rows, so the
     * CloudDeleteTask still gets them.
     */
    public static void deleteSongsFromPlaylist(List<CloudMusicItem> cloudItems, int playlistId) {
        List<Long> apiId = new ArrayList<>();
        List<Integer> tempId = new ArrayList<>();
        for (CloudMusicItem item : cloudItems) {
            apiId.add(Long.valueOf(item.getMusic().getLocalId()));
            tempId.add((int) item.getMusic().getLocalId());
        }
        Playlist playlist = KGPlayListDao.getPlaylist(playlistId);
        List<CloudMusicItem> items = PlaylistSongDao.queryCloudItems(playlistId, tempId, "");
        CloudDeleteTask task = new CloudDeleteTask(items, playlist);
        task.setSourceType(1);
        // The rows are deleted synchronously on the caller's thread. The cloud delete task is only
        // queued afterwards.
        PlaylistSongDao.deleteSongs(playlistId, apiId);
        ThreadUtils.runOnWorkerThread(task);
        // Posted right after the task is queued, so subscribers may run before the cloud delete
        // finishes.
        EventBus.getDefault().post(new PlaylistSongsChangedEvent());
    }


    public void notifyLocalPlaylistChanged() {
        if (localPlaylistId > 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", localPlaylistId);
            FlutterBoost.instance().channel().sendEvent("localSpecialChange", map);
        }
    }

    /**
     * Called by the receiver with the broadcast's playlistId extra. 0, the default when the extra
     * is absent, sends nothing.
     */
    public void notifyPlaylistCreated(int playListId) {
        if (playListId > 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", playListId);
            FlutterBoost.instance().channel().sendEvent("createPlaylistSuccess", map);
        }
    }

    /**
     * 接收歌单变化相关的广播
     */
    private static class PlaylistActionReceiver extends BroadcastReceiver {
        /**
         * Weak so a registered receiver does not keep the handler alive. Once the handler is
         * collected, broadcasts are dropped.
         */
        WeakReference<PlaylistChannelHandler> owner;

        public PlaylistActionReceiver(PlaylistChannelHandler channelHandler) {
            owner = new WeakReference<>(channelHandler);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (owner.get() == null || intent == null)
                return;
            PlaylistChannelHandler stub = owner.get();
            String action = intent.getAction();
            if (action == null)
                return;
            switch (action) {
                case "com.zaltatro.android.update_playlist":
                    stub.notifyLocalPlaylistChanged();
                    break;
                case "com.zaltatro.android.action.playlist.local.info.completed":
                    // Read as an int with default 0, which notifyPlaylistCreated treats as no
                    // playlist.
                    int playlistId = intent.getIntExtra("playlistId", 0);
                    stub.notifyPlaylistCreated(playlistId);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The FlutterPageBase lifecycle hooks are left empty; this handler acts only on direct calls
     * and broadcasts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(Activity activity) {
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
