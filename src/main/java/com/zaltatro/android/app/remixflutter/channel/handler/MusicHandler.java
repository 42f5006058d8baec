/*
 * Routes Flutter MethodChannel calls about favourites, playlists, albums, recent plays and
 * comments to the app's DAOs, cloud managers and network tasks, and answers each call on its
 * channel result. handleMethodCall matches call.method and returns true for every name it knows
 * and false otherwise. The protobuf cases decode call.arguments as bytes, find the Flutter
 * container fragment by the request's unique id, and hand the work to a delegate hooked onto that
 * fragment; the other cases read named map arguments. Reads run on the RxJava io scheduler and
 * reply on the Android main thread, and the static helpers below do the querying, JSON building
 * and APM timing.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import android.os.SystemClock;

import c.s;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaltatro.android.aiRead.api.AlbumAudioLoader;
import com.zaltatro.android.aiRead.entity.AIOpusBgMusicListModel;
import com.zaltatro.android.aiRead.entity.AIResponse;
import com.zaltatro.android.aiRead.util.AIResponseParser;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.net.AddCommentTask;
import com.zaltatro.android.app.remixflutter.net.ModuleDeleteCommentTask;
import com.zaltatro.android.app.remixflutter.bridge.CoverUploadDelegate;
import com.zaltatro.android.app.remixflutter.bridge.PlaylistChannelHandler;
import com.zaltatro.android.app.remixflutter.bridge.PlaylistMusicDelegate;
import com.zaltatro.android.app.remixflutter.bridge2.MusicProtoConverter;
import com.zaltatro.android.app.remixflutter.bridge2.PlaylistHelper;
import com.zaltatro.android.app.remixflutter.channel.proto.Message;
import com.zaltatro.android.app.remixflutter.channel.proto.Music;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;
import com.zaltatro.android.app.remixflutter.data.DeleteCommentResultEntity;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.app.remixflutter.datacenter.statistics.ApmReporter;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.discovery.network.PlayCountFetcher;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.util.StringUtils;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import okhttp3.ResponseBody;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 音乐相关的 MethodChannel 处理器
 *
 * 收藏、歌单、最近播放、评论等音乐相关方法路由
 */
public class MusicHandler {

    /**
     * Entry point for one channel call. The answer may come synchronously, later from an Rx
     * subscriber, from a dialog callback, or, on some early exits, not at all, so the returned
     * boolean only says whether the method name was recognised.
     */
    @SuppressWarnings("unchecked")
    public static boolean handleMethodCall(final MethodCall call, final MethodChannel.Result result) {
        switch (call.method) {
            // Without a signed-in user the answer is false at once and nothing is saved.
            case "isCollectedMusicList": {
                if (!UserPrefs.hasValidUser()) {
                    result.success(false);
                    return true;
                }
                try {
                    // The collectList argument is a map describing one playlist.
                    // PlaylistHelper.saveFromMap runs on the io scheduler and its Boolean is
                    // posted back on the main thread. The emitted 0 only starts the chain and is
                    // ignored. A failure is logged and the call gets no reply.
                    HashMap map = call.argument("collectList");
                    final HashMap result_m = map;
                    Observable.just(0).map(integer -> collectFromMap(result_m, integer)).subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(success -> { result.success(success); },
                                      throwable -> { logError(throwable); });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            case "collectMusicList": {
                try {
                    // With no network a toast is shown and the call returns as handled without any
                    // reply to Flutter.
                    if (!DisplayUtil.isNetworkAvailable(KGCommonApplication.getContext())) {
                        ToastUtils.showToast(KGCommonApplication.getContext(), "网络异常，请稍后重试");
                        return true;
                    }

                    // The arguments must be the serialized CollectMusicListRequest bytes. A parse
                    // failure is printed below and also leaves the call unanswered.
                    Music.CollectMusicListRequest request = Music.CollectMusicListRequest.parseFrom((byte[]) call.arguments);

                    String uniqueId = request.getBase().getUniqueId();
                    // The request's base unique id names the route of the Flutter container that
                    // sent it. If that container is no longer found, nothing is done and no reply
                    // is sent.
                    FlutterContainerFragment pluginContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);

                    if (pluginContainerFragment == null) {
                        return true;
                    }

                    PlaylistMusicDelegate playlistMusicDelegate = new PlaylistMusicDelegate(pluginContainerFragment, call, result);
                    // The delegate is given the call and result and is hooked onto the container
                    // before any playlist work starts. Every fragment-based case in this class
                    // registers its delegate with the same remove-then-add pattern.
                    pluginContainerFragment.removePluginHook(playlistMusicDelegate);
                    pluginContainerFragment.addPluginHook(playlistMusicDelegate);

                    // 根据ListScreen类型接口收藏
                    playlistMusicDelegate.addMusicsToPlaylist(MusicProtoConverter.toPlaylist(request.getPlaylist()), MusicProtoConverter.toKGMusicList(request.getSongsList()));

                    // The default success base is sent right after the delegate is started,
                    // without waiting for the add to finish.
                    Base.SimpleResponse.Builder responseJson = Base.SimpleResponse.newBuilder();
                    responseJson.setBase(MusicProtoConverter.buildDefaultResponseBase());
                    result.success(responseJson.build().toByteArray());
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                return true;
            }
            case "cancelCollectMusicList": {
                // When no fragment is current, nothing happens and no reply is sent, because the
                // dialog needs that fragment's activity.
                if (FragmentLauncher.getCurrentFragment() != null) {
                    final AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
                    try {
                        HashMap map = call.argument("collectList");
                        // The collectList map is turned into a Playlist. The dialog is still shown
                        // if this gives null, but confirming then does nothing.
                        final Playlist playlist = PlaylistHelper.getPlaylistFromMap(map);
                        final MessageDialog messageDialog = new MessageDialog(fragment.getActivity());
                        messageDialog.setButtonMode(2);
                        messageDialog.setMessage("确定取消收藏？");
                        messageDialog.setTitleVisible(false);
                        messageDialog.setPositiveHint("确定");
                        messageDialog.setNegativeHint("取消");
                        messageDialog.setOnDialogClickListener(new DialogClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // Confirming cancels the favourite for the playlist's list id
                                // through CloudPlaylistManager, with a trace model that carries
                                // the song count, and then answers true. This is the only place
                                // the call is answered, so choosing the negative button leaves
                                // Flutter without a reply.
                                if (playlist != null) {
                                    Initiator initiator = Initiator.fromFlag(4194304L);
                                    CloudFavTraceModel cloudFavTraceModel = CloudFavTraceModel.create("收藏歌单", "", "歌单", DownloadTraceTypes.EasyTraceSourceType.ALl, playlist.getSongCount(), "其他");
                                    CloudPlaylistManager playlistManager = CloudPlaylistManager.getInstance();
                                    playlistManager.cancelFavPlaylist(fragment.getHostContext(), initiator, playlist.getListId(), cloudFavTraceModel);
                                    result.success(true);
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                                messageDialog.dismiss();
                            }

                            @Override
                            public void onOptionClick(DialogOption dialogOption) {

                            }
                        });
                        messageDialog.show();
                    } catch (Exception e) {
                        // Any failure while building or showing the dialog is only logged at debug
                        // level.
                        DebugLog.d("MusicHandler", e.getLocalizedMessage());
                    }
                }
                return true;
            }
            case "getCollectedSongList": {
                // If there is no user or no showCount argument, the call returns as handled and no
                // reply is sent.
                if (!UserPrefs.hasValidUser()) {
                    return true;
                }
                if (!call.hasArgument("showCount")) {
                    return true;
                }

                // showCount caps both the number of playlists and the number of favourite songs
                // listed in the reply.
                final int songsCount = call.argument("showCount");
                final HashMap resultMap = new HashMap();

                // Start time for the APM duration reported by replySongList or
                // reportSongListError. It uses elapsedRealtime, so changes to the wall clock don't
                // skew the duration.
                final long startTs = SystemClock.elapsedRealtime();
                // One HashMap is passed through two map steps. fillPlaylistGroup adds the group
                // entry, then fillFavoriteSongs adds the song entry and turns the whole map into
                // the JSON string that is sent on the main thread.
                Observable.just(songsCount)
                          .map(integer -> fillPlaylistGroup(songsCount, resultMap, integer))
                          .map(stringObjectHashMap -> fillFavoriteSongs(songsCount, resultMap, stringObjectHashMap))
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(resultJson -> replySongList(startTs, result, resultJson),
                                  throwable -> reportSongListError(startTs, throwable));
                return true;
            }
            case "getMyAllCollectedSongList": {
                // Loads every song of the favourite playlist as JSON off the main thread. On error
                // only the APM report and a debug log run, and Flutter gets no reply.
                final long allFavoriteSongsStartTs = SystemClock.elapsedRealtime();
                Observable.just(0)
                          .map(integer -> loadFavoriteSongsJson(allFavoriteSongsStartTs, integer))
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(result::success,
                                  throwable -> reportFavoriteSongsError(allFavoriteSongsStartTs, throwable));
                return true;
            }
            case "getMyAllCollectedGroupList": {
                // Same pattern for all playlists from the group query shared with
                // getCollectedSongList, but without a count cap.
                final long allPlaylistsStartTs = SystemClock.elapsedRealtime();
                Observable.just(0)
                          .map(integer -> loadPlaylistsJson(allPlaylistsStartTs, integer))
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(result::success,
                                  throwable -> reportPlaylistsError(allPlaylistsStartTs, throwable));
                return true;
            }
            case "getMyAllCreatedGroupList": {
                // Created playlists are built on the io scheduler. Errors are only logged, with no
                // reply and no APM timing.
                Observable.just(0)
                          .map(integer -> loadCreatedPlaylistsJson(integer))
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(result::success,
                                  throwable -> logThrowable(throwable));
                return true;
            }
            case "getAllRecentlySongs": {
                // Recent songs are read on the io scheduler but turned into maps by
                // replyRecentSongs on the main thread. An error gets an APM report and no reply.
                final long songsStartTs = SystemClock.elapsedRealtime();
                Observable.just(0)
                          .map(integer -> loadRecentSongs(integer))
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(songsList -> replyRecentSongs(songsStartTs, result, songsList),
                                  throwable -> reportRecentSongsError(songsStartTs, throwable));
                return true;
            }
            case "cleanAllRecentlyRecord": {
                // The dialog is shown only when a fragment is current, but in every case the call
                // is answered true at once, before and regardless of the user's choice.
                if (FragmentLauncher.getCurrentFragment() != null) {
                    final MessageDialog msgDialog = new MessageDialog(FragmentLauncher.getCurrentFragment().getActivity());
                    msgDialog.setButtonMode(2);
                    msgDialog.setMessage("确定清除历史记录？");
                    msgDialog.setTitleVisible(false);
                    msgDialog.setPositiveHint("确定");
                    msgDialog.setNegativeHint("取消");
                    msgDialog.setOnDialogClickListener(new DialogClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // Confirming reports the trace event and then clears DownloadCacheDao,
                            // the same store getAllRecentlySongs reads from.
                            TraceReporter.reportFunction(RemixStatEvent.RECENT_CLEAR_CONFIRM);
                            DownloadCacheDao.clear();
                        }

                        @Override
                        public void onNegativeClick() {
                            msgDialog.dismiss();
                        }

                        @Override
                        public void onOptionClick(DialogOption dialogOption) {

                        }
                    });
                    msgDialog.show();
                }
                result.success(true);
                return true;
            }
            case "changeEditSpecialListIcon": {
                try {
                    // A SimpleRequest is merged from the bytes only to get the container's unique
                    // id. dispatchToFragment then starts picking a cover.
                    Base.SimpleRequest simpleRequest = Base.SimpleRequest.newBuilder().mergeFrom((byte[]) call.arguments).build();
                    dispatchToFragment(simpleRequest.getBase().getUniqueId(), call, result);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    // On a parse failure, an UploadSpecialCoverResponse whose base is built from
                    // -1 and the parser message is sent, so Flutter still gets an answer.
                    Music.UploadSpecialCoverResponse.Builder uploadSpecialCoverResponse = Music.UploadSpecialCoverResponse.newBuilder();
                    uploadSpecialCoverResponse.setBase(MusicProtoConverter.buildResponseBase(-1, e.getLocalizedMessage()));
                    result.success(uploadSpecialCoverResponse.build().toByteArray());
                }
                return true;
            }
            // Both method names decode a SaveEditPlaylistRequest and share one path. The request's
            // isCreate flag, not the method name, decides between creating and updating.
            case "createPlaylist":
            case "saveEditPlaylist": {
                try {
                    Music.SaveEditPlaylistRequest request = Music.SaveEditPlaylistRequest.parseFrom((byte[]) call.arguments);

                    String uniqueId = request.getBase().getUniqueId();
                    FlutterContainerFragment pluginContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);

                    if (pluginContainerFragment == null) {
                        return true;
                    }

                    // The handler is given the channel result and the request's local id. Unlike
                    // collectMusicList, this case sends no reply of its own after starting the
                    // work.
                    PlaylistChannelHandler playlistChannelHandler = new PlaylistChannelHandler(pluginContainerFragment, call, result, request.getLocalId());
                    pluginContainerFragment.removePluginHook(playlistChannelHandler);
                    pluginContainerFragment.addPluginHook(playlistChannelHandler);

                    // 创建或更新歌单
                    if (request.getIsCreate()) {
                        playlistChannelHandler.createPlaylist(request.getName(), request.getIntro(), request.getCover(), MusicProtoConverter.toPlaylistTags(request.getTagsList()), MusicProtoConverter.toKGMusicList(request.getSongListList()));
                    } else {
                        playlistChannelHandler.updatePlaylistInfo(request.getLocalId(), request.getName(), request.getIntro(), request.getCover(), MusicProtoConverter.toPlaylistTags(request.getTagsList()), MusicProtoConverter.toKGMusicList(request.getSongListList()));
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    // A parse failure is answered with a SimpleResponse built from -1 and the
                    // parser message, while a missing container gets no reply at all.
                    Base.SimpleResponse.Builder builder = Base.SimpleResponse.newBuilder();
                    builder.setBase(MusicProtoConverter.buildResponseBase(-1, e.getLocalizedMessage()));
                    result.success(builder.build().toByteArray());
                }
                return true;
            }
            case "saveReorderPlaylist": {
                try {
                    // The reorder request's local id and song id list are passed to
                    // reorderPlaylistSongs unchanged.
                    Music.ReorderPlaylistSongRequest request = Music.ReorderPlaylistSongRequest.parseFrom((byte[]) call.arguments);

                    String uniqueId = request.getBase().getUniqueId();
                    FlutterContainerFragment pluginContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);

                    if (pluginContainerFragment == null) {
                        return true;
                    }

                    PlaylistChannelHandler playlistChannelHandler = new PlaylistChannelHandler(pluginContainerFragment, call, result, request.getLocalId());
                    pluginContainerFragment.removePluginHook(playlistChannelHandler);
                    pluginContainerFragment.addPluginHook(playlistChannelHandler);

//                  list排序歌单
                    playlistChannelHandler.reorderPlaylistSongs(request.getLocalId(), request.getSongIdsList());
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    Base.SimpleResponse.Builder builder = Base.SimpleResponse.newBuilder();
                    builder.setBase(MusicProtoConverter.buildResponseBase(-1, e.getLocalizedMessage()));
                    result.success(builder.build().toByteArray());
                }
                return true;
            }
            case "deletePlaylistSongs": {
                try {
                    // Deleting songs reuses ReorderPlaylistSongRequest. Here the song id list
                    // names the songs that deleteSelectedSongs removes from the playlist with that
                    // local id.
                    Music.ReorderPlaylistSongRequest request = Music.ReorderPlaylistSongRequest.parseFrom((byte[]) call.arguments);

                    String uniqueId = request.getBase().getUniqueId();
                    FlutterContainerFragment pluginContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);

                    if (pluginContainerFragment == null) {
                        return true;
                    }

                    PlaylistChannelHandler playlistChannelHandler = new PlaylistChannelHandler(pluginContainerFragment, call, result, request.getLocalId());
                    pluginContainerFragment.removePluginHook(playlistChannelHandler);
                    pluginContainerFragment.addPluginHook(playlistChannelHandler);

                    //  list删除歌单中的歌曲
                    playlistChannelHandler.deleteSelectedSongs(request.getLocalId(), request.getSongIdsList());

                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    Base.SimpleResponse.Builder builder = Base.SimpleResponse.newBuilder();
                    builder.setBase(MusicProtoConverter.buildResponseBase(-1, e.getLocalizedMessage()));
                    result.success(builder.build().toByteArray());
                }
                return true;
            }
            case "publishPlaylist": {
                try {
                    // Publishing reads a SaveEditPlaylistRequest but passes on only the local id,
                    // name, intro, cover and tags. The request's song list is not read.
                    Music.SaveEditPlaylistRequest request = Music.SaveEditPlaylistRequest.parseFrom((byte[]) call.arguments);

                    String uniqueId = request.getBase().getUniqueId();
                    FlutterContainerFragment pluginContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);

                    if (pluginContainerFragment == null) {
                        return true;
                    }

                    PlaylistChannelHandler playlistChannelHandler = new PlaylistChannelHandler(pluginContainerFragment, call, result, request.getLocalId());
                    pluginContainerFragment.removePluginHook(playlistChannelHandler);
                    pluginContainerFragment.addPluginHook(playlistChannelHandler);

//                  上传云端
                    playlistChannelHandler.publishPlaylist(request.getLocalId(), request.getName(), request.getIntro(), request.getCover(), MusicProtoConverter.toPlaylistTags(request.getTagsList()));

                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    Base.SimpleResponse.Builder builder = Base.SimpleResponse.newBuilder();
                    builder.setBase(MusicProtoConverter.buildResponseBase(-1, e.getLocalizedMessage()));
                    result.success(builder.build().toByteArray());
                }
                return true;
            }
            case "deletePlaylist": {
                // The id argument is unboxed from an Integer and handed to removeFavPlaylist along
                // with the toast texts for success and failure. This case sends no reply on the
                // channel.
                CloudPlaylistManager.getInstance().removeFavPlaylist(
                        KGApplication.getContext(), Initiator.fromFlag(8388608L), (Integer) call.argument("id"), "删除成功", "删除失败");
                return true;
            }
            case "getCollectAlbumList": {
                try {
                    // The request is parsed only to check its format and none of its fields are
                    // read. A parse failure is printed and gets no reply.
                    Base.SimpleRequest.parseFrom((byte[]) call.arguments);
                    // 取收藏专辑列表
                    ArrayList<Playlist> collectAlbumList = KGPlayListDao.queryPlaylists(2, false, 1, 0,
                            new int[]{2});

                    Music.PlaylistListResponse.Builder playlistListResponse = Music.PlaylistListResponse.newBuilder();
                    // The reply base is set directly with status 1 instead of using the default
                    // base. Each stored playlist from the query becomes one PlaylistInfoBasic
                    // entry, so an empty query gives an empty list.
                    playlistListResponse.setBase(Base.ResponseBase.newBuilder().setStatus(1).build());
                    for (Playlist playlist : collectAlbumList) {
                        playlistListResponse.addPlaylists(MusicProtoConverter.toPlaylistInfoBasic(playlist));
                    }
                    result.success(playlistListResponse.build().toByteArray());
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                return true;
            }
            case "collectAlbum": {
                try {
                    // Same steps as collectMusicList: network check, request parse, container
                    // lookup by unique id and hook registration, followed by an immediate default
                    // reply. Only the delegate method differs: addMusicsWithResult.
                    if (!DisplayUtil.isNetworkAvailable(KGCommonApplication.getContext())) {
                        ToastUtils.showToast(KGCommonApplication.getContext(), "网络异常，请稍后重试");
                        return true;
                    }

                    Music.CollectMusicListRequest request = Music.CollectMusicListRequest.parseFrom((byte[]) call.arguments);

                    String uniqueId = request.getBase().getUniqueId();
                    FlutterContainerFragment pluginContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);

                    if (pluginContainerFragment == null) {
                        return true;
                    }

                    PlaylistMusicDelegate playlistMusicDelegate = new PlaylistMusicDelegate(pluginContainerFragment, call, result);
                    pluginContainerFragment.removePluginHook(playlistMusicDelegate);
                    pluginContainerFragment.addPluginHook(playlistMusicDelegate);

                    // 根据ListScreen类型接口收藏
                    playlistMusicDelegate.addMusicsWithResult(MusicProtoConverter.toPlaylist(request.getPlaylist()), MusicProtoConverter.toKGMusicList(request.getSongsList()));

                    Base.SimpleResponse.Builder responseJson = Base.SimpleResponse.newBuilder();
                    responseJson.setBase(MusicProtoConverter.buildDefaultResponseBase());
                    result.success(responseJson.build().toByteArray());
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                return true;
            }
            case "addPlaylistSongs": {
                try {
                    // The playlist to extend is loaded from KGPlayListDao by the request's local
                    // id and passed to uploadToCloud with the converted songs. The default success
                    // reply is sent without waiting for the upload.
                    Music.AddPlaylistSongRequest request = Music.AddPlaylistSongRequest.parseFrom((byte[]) call.arguments);

                    String uniqueId = request.getBase().getUniqueId();
                    FlutterContainerFragment pluginContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);

                    if (pluginContainerFragment == null) {
                        return true;
                    }

                    PlaylistChannelHandler playlistChannelHandler = new PlaylistChannelHandler(pluginContainerFragment, call, result, request.getLocalId());
                    pluginContainerFragment.removePluginHook(playlistChannelHandler);
                    pluginContainerFragment.addPluginHook(playlistChannelHandler);

//                  上传云端
                    playlistChannelHandler.uploadToCloud(KGPlayListDao.getPlaylistById(request.getLocalId()), MusicProtoConverter.toKGMusicList(request.getSongListList()));

                    Base.SimpleResponse.Builder responseJson = Base.SimpleResponse.newBuilder();
                    responseJson.setBase(MusicProtoConverter.buildDefaultResponseBase());
                    result.success(responseJson.build().toByteArray());

                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    Base.SimpleResponse.Builder builder = Base.SimpleResponse.newBuilder();
                    builder.setBase(MusicProtoConverter.buildResponseBase(-1, e.getLocalizedMessage()));
                    result.success(builder.build().toByteArray());
                }
                return true;
            }
            case "getPlaylistPlayCount": {
                // A new fetcher is created for each call, and the HashMap of String to Long it
                // returns is sent to Flutter as it is.
                final PlayCountFetcher playCountFetcher = new PlayCountFetcher();
                Observable.just(0).map(new Func1<Integer, HashMap<String, Long>>() {
                    @Override
                    public HashMap<String, Long> call(Integer integer) {
                        // The fetch runs on the io scheduler. Because of the unchecked cast, an
                        // argument that is not a list fails inside this map step and is reported
                        // through the error subscriber.
                        return playCountFetcher.fetchPlayCounts((List<String>) call.arguments);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HashMap<String, Long>>() {
                    @Override
                    public void call(HashMap<String, Long> stringLongHashMap) {
                        replyCounts(stringLongHashMap);
                    }

                    void replyCounts(HashMap<String, Long> stringLongHashMap) {
                        result.success(stringLongHashMap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        replyError(throwable);
                    }

                    void replyError(Throwable throwable) {
                        // The throwable's message becomes the error code and its cause's message
                        // becomes the details, so an exception without a cause sends null details.
                        Throwable cause = throwable.getCause();
                        result.error(throwable.getMessage(), cause != null ? cause.getMessage() : null, null);
                    }
                });
                return true;
            }
            case "removeComment": {
                // The comment ids, the optional tipId and the code for ModuleDeleteCommentTask all
                // arrive as string arguments.
                final String childrenid = (String) call.argument("childrenId");
                final String commentId = (String) call.argument("commentId");
                final String ancestorid = (String) call.argument("mixId");
                final String tipId = (String)call.argument("tipId");
                final String code = (String)call.argument("code");
                rx.Observable.create(new rx.Observable.OnSubscribe<DeleteCommentResultEntity>() {
                    @Override
                    public void call(rx.Subscriber<? super DeleteCommentResultEntity> subscriber) {
                        // The delete runs inside Observable.create on the io scheduler. A non-null
                        // tipId selects deleteTopicComment; otherwise deleteComment is called with
                        // the same children and comment ids.
                        ModuleDeleteCommentTask task = new ModuleDeleteCommentTask(code);
                        if (tipId != null) {
                            subscriber.onNext(task.deleteTopicComment(childrenid, commentId, tipId));
                        } else {
                            subscriber.onNext(task.deleteComment(childrenid, commentId));
                        }
                        subscriber.onCompleted();
                    }
                })
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new Action1<DeleteCommentResultEntity>() {
                              @Override
                              public void call(DeleteCommentResultEntity deleteCommentResultEntity) {
                                  onDeleted(deleteCommentResultEntity);
                              }

                              void onDeleted(DeleteCommentResultEntity deleteCommentResultEntity) {
                                  // Only status 1 counts as deleted and answers true. Any other
                                  // status answers false. Each outcome shows a matching toast.
                                  if (deleteCommentResultEntity.getStatus() == 1) {
                                      result.success(true);
                                      ToastUtils.showToast(KGCommonApplication.getContext(), "删除评论成功");
                                  } else {
                                      result.success(false);
                                      ToastUtils.showToast(KGCommonApplication.getContext(), "删除评论失败");
                                  }
                              }
                          }, new Action1<Throwable>() {
                              @Override
                              public void call(Throwable throwable) {
                                  onDeleteError(throwable);
                              }

                              void onDeleteError(Throwable error) {
                                  // A thrown error is handled like a failed status, with the
                                  // failure toast and false, so errors also end in a boolean reply
                                  // rather than result.error.
                                  ToastUtils.showToast(KGCommonApplication.getContext(), "删除评论失败");
                                  result.success(false);
                              }
                          });
                return true;
            }
            case "getMusicCommentDetail": {
                try {
                    // The request supplies only a mix song id. It is wrapped as the single entry
                    // of a BGSongSummaryInfo list and passed to fetchAlbumAudio.
                    Message.MusicCommentRequest request = Message.MusicCommentRequest.parseFrom((byte[]) call.arguments);
                    String mixSongId = request.getMixSongId();
                    List<AIOpusBgMusicListModel.BGSongSummaryInfo> songs = new ArrayList<>(1);
                    AIOpusBgMusicListModel.BGSongSummaryInfo songSummaryInfo = new AIOpusBgMusicListModel.BGSongSummaryInfo();
                    songSummaryInfo.setMixsongid(mixSongId);
                    songs.add(songSummaryInfo);
                    AlbumAudioLoader.fetchAlbumAudio(songs)
                                    .map(new Func1<s<ResponseBody>, KGSong>() {
                                        @Override
                                        public KGSong call(s<ResponseBody> responseBodyApiResponse) {
                                            return parseSong(responseBodyApiResponse);
                                        }

                                        // AIResponseParser reads the response with an empty second
                                        // argument. On success the first song of its data is used.
                                        // A null or unsuccessful parse yields null, which RxJava 1
                                        // passes on to onSong.
                                        KGSong parseSong(s<ResponseBody> response) {
                                            AIResponse audioResult = AIResponseParser.parseResponse(response, "");
                                            if (audioResult != null && audioResult.isSuccess()) {
                                                return audioResult.getData().get(0);
                                            }
                                            return null;
                                        }
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<KGSong>() {
                                        @Override
                                        public void call(KGSong song) {
                                            onSong(song);
                                        }

                                        void onSong(KGSong song) {
                                            // A failed or unsuccessful audio response maps to null
                                            // and is answered with a failure base.
                                            if (song == null) {
                                                result.success(Message.MusicCommentResponse.newBuilder()
                                                        .setBase(MusicProtoConverter.buildResponseBase(-1, "请检查网络连接"))
                                                        .build().toByteArray());
                                                return;
                                            }
                                            Message.MusicCommentResponse.Builder builder = Message.MusicCommentResponse.newBuilder();
                                            builder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                            Music.BarrageSongInfo.Builder songInfo = Music.BarrageSongInfo.newBuilder();
                                            // The image URL is a template in which every {size}
                                            // becomes 120, so a path ending in /{size}/a.jpg turns
                                            // into /120/a.jpg. The other song and album fields are
                                            // copied straight from the KGSong.
                                            songInfo.setCover(song.getImageUrl().replace("{size}", "120"));
                                            songInfo.setAudioId(song.getAudioId());
                                            songInfo.setMixId(song.getMixId());
                                            songInfo.setArtistName(song.getSingerName());
                                            songInfo.setDuration(song.getDuration());
                                            songInfo.setAlbumId(song.getAlbumId());
                                            songInfo.setHash(song.getHash());
                                            songInfo.setName(song.getSongName());
                                            songInfo.setSize(song.getFileSize());
                                            Music.BarrageSongInfo.AlbumInfo.Builder albumInfo = Music.BarrageSongInfo.AlbumInfo.newBuilder();
                                            albumInfo.setId(song.getAlbumId());
                                            albumInfo.setCategory(1);
                                            albumInfo.setName(song.getAlbumName());
                                            songInfo.setAlbumInfo(albumInfo);
                                            builder.setSongInfo(songInfo);
                                            result.success(builder.build().toByteArray());
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            onError(throwable);
                                        }

                                        void onError(Throwable throwable) {
                                            Throwable cause = throwable.getCause();
                                            // Transport errors are sent as result.error, with the
                                            // message as the code and the cause's message as the
                                            // details. This differs from the null-song case, which
                                            // answers success with a failure base.
                                            result.error(throwable.getMessage(), cause != null ? cause.getMessage() : null, null);
                                        }
                                    });
                } catch (InvalidProtocolBufferException e) {
                    // A request that fails to parse is only printed, and the call gets no reply.
                    e.printStackTrace();
                }
                return true;
            }
            case "MessageReplayBarrage": {
                // commentId is passed as the first argument of addComment and tkugouId as the
                // last, with an empty string between them.
                final String cgugouId = (String)call.argument("commentId");
                final String tkugouId = (String)call.argument("tkugouId");

                String content = (String)call.argument("comment");
                try {
                    // The comment is cut by its GBK byte length to 140 before it is sent. If that
                    // charset is unsupported, the exception is logged and the untrimmed text is
                    // sent.
                    content = StringUtils.subStringByByteLength(content, "GBK", 140, true);
                } catch (UnsupportedEncodingException e) {
                    DebugLog.e(e);
                }

                // A final copy is needed because content is reassigned above and the anonymous
                // OnSubscribe below captures it.
                final String finalContent = content;
                // addComment runs on the io scheduler. The 30-second timeout is applied after
                // observeOn, so a slow request ends in onReplyError with a TimeoutException.
                rx.Observable.create(new rx.Observable.OnSubscribe<CommentListResponse>() {
                    @Override
                    public void call(rx.Subscriber<? super CommentListResponse> subscriber) {
                        CommentContentEntity contentEntity = new CommentContentEntity();
                        contentEntity.setContent(finalContent, false);
                        AddCommentTask addCommentTask = new AddCommentTask();
                        // This trace of the comment id is written only when debug logging is
                        // enabled.
                        if (DebugLog.isEnabled) {
                            DebugLog.print("replyComment", "tkugouid : " + cgugouId);
                        }
                        subscriber.onNext(addCommentTask.addComment(cgugouId, "", contentEntity, tkugouId));
                        subscriber.onCompleted();
                    }
                })
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .timeout(30, TimeUnit.SECONDS)
                          .subscribe(new Action1<CommentListResponse>() {
                              @Override
                              public void call(CommentListResponse commentListResponse) {
                                  onReply(commentListResponse);
                              }

                              void onReply(CommentListResponse commentListResponse) {
                                  // Only a non-null response whose header code is 0 answers true.
                                  // Codes 60088 and 10006 are checked separately, but they answer
                                  // false, just like any other code, a missing header or a null
                                  // response.
                                  if (commentListResponse != null) {
                                      if (commentListResponse.getHeader() != null) {
                                          if (commentListResponse.getHeader().code == 0) {
                                              result.success(true);
                                          } else if (commentListResponse.getHeader().code == 60088) {
                                              result.success(false);
                                          } else if (commentListResponse.getHeader().code == 10006) {
                                              result.success(false);
                                          } else {
                                              result.success(false);
                                          }
                                      } else {
                                          result.success(false);
                                      }
                                  } else {
                                      result.success(false);
                                  }
                              }
                          }, new Action1<Throwable>() {
                              @Override
                              public void call(Throwable throwable) {
                                  onReplyError(throwable);
                              }

                              void onReplyError(Throwable error) {
                                  // A timeout and any other error both answer false, so this case
                                  // never answers with result.error.
                                  if (error instanceof TimeoutException) {
                                      result.success(false);
                                  } else {
                                      result.success(false);
                                  }
                              }
                          });
                return true;
            }
        }
        // Returning false tells the caller that this handler did not recognise the method name.
        return false;
    }

    /**
     * Map step for isCollectedMusicList. The Integer is the ignored seed value, and the result is
     * whatever saveFromMap returns for the collectList map.
     */
    private static Boolean collectFromMap(HashMap resultMap, Integer integer) {
        return PlaylistHelper.saveFromMap(resultMap);
    }

    /**
     * Error sink for isCollectedMusicList. It only logs at debug level, so the Flutter call is
     * left unanswered.
     */
    private static void logError(Throwable throwable) {
        DebugLog.d("MusicHandler", throwable.getLocalizedMessage());
    }

    /**
     * Builds the group entry from the stored playlists, each converted with toMap and limited to
     * the first songsCount. With showCount 3 and five playlists, list holds three maps and count
     * is 3; with no playlists, count is 0 and list is null. The same map instance is returned so
     * the next map step can add to it.
     */
    private static HashMap fillPlaylistGroup(int songsCount, HashMap resultMap, Integer integer) {
        ArrayList<Playlist> arrayList = KGPlayListDao.queryPlaylists(2, false, 1, 0, new int[] { 1, 7 });
        ArrayList list = new ArrayList();
        HashMap playlistGroup = new HashMap();
        if (arrayList.size() > 0) {
            for (int i = 0; i < Math.min(songsCount, arrayList.size()); i++) {
                Map<String, Object> group = arrayList.get(i).toMap();
                list.add(group);
            }
            playlistGroup.put("count", list.size());
            playlistGroup.put("list", list);
        } else {
            playlistGroup.put("count", 0);
            playlistGroup.put("list", null);
        }
        resultMap.put("group", playlistGroup);
        return resultMap;
    }

    /**
     * Adds the song entry and serializes the whole map. count is the favourite playlist's full
     * total from getSongCount, while list holds at most songsCount songs, so 40 favourites with
     * showCount 3 reply count 40 with three songs. A signed-in user whose 我喜欢 playlist is not
     * found gets no song entry at all. A signed-out user gets count 0 and a null list.
     */
    private static String fillFavoriteSongs(int songsCount, HashMap resultMap, HashMap stringObjectHashMap) {
        HashMap songs = new HashMap();
        if (UserPrefs.hasValidUser()) {
            Playlist favoritePlaylist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
            KGMusic[] songsList = null;
            if (favoritePlaylist != null) {
                int favoritePlaylistId = favoritePlaylist.getListId();
                int songCount = PlaylistSongDao.getSongCount(favoritePlaylistId);
                List<CloudMusicItem> cloudMusicItems = PlaylistSongDao.getPlaylistSongs(favoritePlaylistId, SourcePathTracer.DEFAULT_PATH, songsCount);
                if (cloudMusicItems != null && cloudMusicItems.size() > 0) {
                    songsList = new KGMusic[Math.min(cloudMusicItems.size(), songsCount)];
                    for (int i = 0; i < cloudMusicItems.size(); i++) {
                        songsList[i] = cloudMusicItems.get(i).getMusic();
                    }
                }
                if (songsList != null) {
                    ArrayList<Map<String, Object>> arrayList = new ArrayList<>();
                    for (KGMusic kgMusic : songsList) {
                        // Each KGMusic goes through toKGSong before toMap, which gives the same
                        // song map shape as the other song replies in this class.
                        arrayList.add(kgMusic.toKGSong().toMap());
                    }
                    songs.put("count", songCount);
                    songs.put("list", arrayList);
                } else {
                    songs.put("count", 0);
                    songs.put("list", null);
                }
                resultMap.put("song", songs);
            }
        } else {
            songs.put("count", 0);
            songs.put("list", null);
            resultMap.put("song", songs);
        }
        // The result is one JSON string holding the group entry and, when it was set, the song
        // entry.
        return new JSONObject(resultMap).toString();
    }

    /**
     * Success sink for getCollectedSongList. It reports the time elapsed since the start as
     * completed to APM and then sends the JSON; a start at 1000 ms and a reply at 1250 ms reports
     * 250.
     */
    private static void replySongList(long l, MethodChannel.Result result, String o) {
        ApmReporter.reportCompleted(ApmReporter.codeUnknown, SystemClock.elapsedRealtime() - l);
        result.success(o);
    }

    /**
     * Error sink for getCollectedSongList. It reports to APM through reportSuccess with the E4, 01
     * and fsCode008 values and the elapsed time, logs the message, and sends no reply.
     */
    private static void reportSongListError(long l, Throwable throwable) {
        ApmReporter.reportSuccess(ApmReporter.codeUnknown, "E4", "01", ApmReporter.fsCode008, SystemClock.elapsedRealtime() - l);
        DebugLog.d("MusicHandler", throwable.getLocalizedMessage());
    }

    /**
     * Loads all favourite songs with no cap, using querySongs on the 我喜欢 playlist and converting
     * each song to a map. Here count is the list's own size, unlike in fillFavoriteSongs. No user,
     * no favourite playlist or no songs all give count 0 with a null list. The APM completion is
     * reported here on the io thread before the JSON is returned.
     */
    private static String loadFavoriteSongsJson(long songsStartTs, Integer integer) {
        KGMusic[] songsList = null;
        if (UserPrefs.hasValidUser()) {
            Playlist favoritePlaylist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
            if (favoritePlaylist != null) {
                List<CloudMusicItem> cloudMusicItems = PlaylistSongDao.querySongs(favoritePlaylist.getListId(), SourcePathTracer.DEFAULT_PATH);
                if (cloudMusicItems != null && cloudMusicItems.size() > 0) {
                    songsList = new KGMusic[cloudMusicItems.size()];
                    for (int i = 0; i < cloudMusicItems.size(); i++) {
                        songsList[i] = cloudMusicItems.get(i).getMusic();
                    }
                }
            }
        }
        HashMap songs = new HashMap();
        if (songsList != null) {
            ArrayList<Map<String, Object>> arrayList = new ArrayList<>();
            for (KGMusic kgMusic : songsList) {
                arrayList.add(kgMusic.toKGSong().toMap());
            }
            songs.put("count", arrayList.size());
            songs.put("list", arrayList);
        } else {
            songs.put("count", 0);
            songs.put("list", null);
        }
        ApmReporter.reportCompleted(ApmReporter.codeNetwork, SystemClock.elapsedRealtime() - songsStartTs);
        return new JSONObject(songs).toString();
    }

    /**
     * Error sink for getMyAllCollectedSongList. It uses codeNetwork to match the completion report
     * and sends no reply.
     */
    private static void reportFavoriteSongsError(long songsStartTs, Throwable throwable) {
        DebugLog.d("MusicHandler", throwable.getLocalizedMessage());
        ApmReporter.reportSuccess(ApmReporter.codeNetwork, "E4", "01", ApmReporter.fsCode008, SystemClock.elapsedRealtime() - songsStartTs);
    }

    /**
     * Lists every playlist from the group query as a map, with count equal to the number of
     * playlists. An empty store gives count 0 and an empty list. Completion is reported to APM
     * under codeTimeout.
     */
    private static String loadPlaylistsJson(long playlistsStartTs, Integer integer) {
        ArrayList<Playlist> arrayList = KGPlayListDao.queryPlaylists(2, false, 1, 0, new int[] { 1, 7 });
        ArrayList list = new ArrayList();
        for (Playlist playlist : arrayList) {
            Map<String, Object> group = playlist.toMap();
            list.add(group);
        }
        HashMap allPlaylistGroup = new HashMap();
        allPlaylistGroup.put("count", arrayList.size());
        allPlaylistGroup.put("list", list);
        ApmReporter.reportCompleted(ApmReporter.codeTimeout, SystemClock.elapsedRealtime() - playlistsStartTs);
        return new JSONObject(allPlaylistGroup).toString();
    }

    /**
     * Error counterpart of loadPlaylistsJson under the same APM code. Flutter gets no reply.
     */
    private static void reportPlaylistsError(long playlistsStartTs, Throwable throwable) {
        DebugLog.d("MusicHandler", throwable.getLocalizedMessage());
        ApmReporter.reportSuccess(ApmReporter.codeTimeout, "E4", "01", ApmReporter.fsCode008, SystemClock.elapsedRealtime() - playlistsStartTs);
    }

    /**
     * Builds the created-playlist reply in two passes over getUserPlaylists: first the song counts
     * are adjusted, then the playlists are filtered and converted.
     */
    private static String loadCreatedPlaylistsJson(Integer integer) {
        ArrayList<Playlist> userPlaylists = MusicHandler.getUserPlaylists();
        if (userPlaylists != null && userPlaylists.size() > 0) {
            for (Playlist playlist : userPlaylists) {
                // While CloudSyncTask.running is set, each playlist's song count is replaced by
                // its local count from PlaylistSongDao, but only when that count is above 0.
                if (playlist != null && CloudSyncTask.running) {
                    int localCount = PlaylistSongDao.getSongCount(playlist.getListId());
                    if (localCount > 0) {
                        playlist.setSongCount(localCount);
                    }
                }
            }
        }
        ArrayList list = new ArrayList();
        for (Playlist playlist2 : userPlaylists) {
            // The playlist named 默认收藏 is left out of the reply by an exact name match.
            if (playlist2.getListName().equals("默认收藏")) {
                continue;
            }
            // A playlist with a null or empty icon URL gets the cover URL of the first song
            // querySongs returns for it. If it has no songs, the icon stays empty.
            if (playlist2.getIconUrl() == null || playlist2.getIconUrl().isEmpty()) {
                List<CloudMusicItem> cloudMusicItems = PlaylistSongDao.querySongs(playlist2.getListId(), SourcePathTracer.DEFAULT_PATH);
                if (cloudMusicItems != null && cloudMusicItems.size() > 0) {
                    playlist2.setIconUrl(cloudMusicItems.get(0).getMusic().getCoverUrl());
                }
            }
            // Playlists whose song count, after the sync adjustment above, is 0 or less are
            // dropped, so count equals the number of playlists listed.
            if (playlist2.getSongCount() > 0) {
                Map<String, Object> group3 = playlist2.toMap();
                list.add(group3);
            }
        }
        HashMap createGroup = new HashMap();
        createGroup.put("count", list.size());
        createGroup.put("list", list);
        return new JSONObject(createGroup).toString();
    }

    private static void logThrowable(Throwable throwable) {
        DebugLog.d("MusicHandler", throwable.getLocalizedMessage());
    }

    /**
     * Io-side step of getAllRecentlySongs. It returns the raw list from
     * DownloadCacheDao.getRecentList(1000), whose items replyRecentSongs casts to KGFileForUI.
     */
    private static List loadRecentSongs(Integer integer) {
        return DownloadCacheDao.getRecentList(1000);
    }

    /**
     * Runs on the main thread. Each KGFileForUI becomes a song map with its recentlyPlayId added,
     * and the list goes into the map from buildStatusOne. The list size is traced and APM
     * completion is reported, then the map is sent as a JSON string.
     */
    private static void replyRecentSongs(long songsStartTs, MethodChannel.Result result, List songsList) {
        List songs = new ArrayList<Map<String, Object>>();
        for (KGFileForUI song : (List<KGFileForUI>)songsList) {
            HashMap<String, Object> songMap = song.getMusic().toKGSong().toMap();
            songMap.put("recentlyPlayId", song.getRecentlyPlayId());
            songs.add(songMap);
        }
        HashMap resultArguments = MusicProtoConverter.buildStatusOne();
        resultArguments.put("list", songs);
        DebugLog.trace("MusicHandler", "最近播放歌曲总是： " + songsList.size());
        ApmReporter.reportCompleted(ApmReporter.codeParse, SystemClock.elapsedRealtime() - songsStartTs);
        result.success(MusicProtoConverter.toJsonString(resultArguments));
    }

    /**
     * Error sink for recent songs. It does only the APM report, with no log and no reply.
     */
    private static void reportRecentSongsError(long songsStartTs, Throwable throwable) {
        ApmReporter.reportSuccess(ApmReporter.codeParse, "E4", "01", ApmReporter.fsCode008, SystemClock.elapsedRealtime() - songsStartTs);
    }

    /**
     * Returns the playlists from KGPlayListDao.getPlaylists with the arguments 2, false and 0. It
     * is the source list for getMyAllCreatedGroupList.
     */
    public static ArrayList<Playlist> getUserPlaylists() {
        return KGPlayListDao.getPlaylists(2, false, 0);
    }

    /**
     * Starts the cover picker for changeEditSpecialListIcon. It finds the container by unique id
     * and returns with no reply if the container is gone. Otherwise it registers a
     * CoverUploadDelegate holding the call and result, and calls pickCoverImage.
     */
    private static void dispatchToFragment(String uniqueId, MethodCall call, MethodChannel.Result result) {
        FlutterContainerFragment pluginContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);

        if (pluginContainerFragment == null) {
            return;
        }

        CoverUploadDelegate coverUploadDelegate = new CoverUploadDelegate(pluginContainerFragment, call, result);
        pluginContainerFragment.removePluginHook(coverUploadDelegate);
        pluginContainerFragment.addPluginHook(coverUploadDelegate);
        coverUploadDelegate.pickCoverImage();
    }
}
