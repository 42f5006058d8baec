/*
 * Routes Flutter method-channel calls for HTTP requests, playlist details and connectivity checks,
 * and answers them through the given MethodChannel.Result. The two request branches build a
 * ChannelRequest from the call's argument map, run the RemixApi observable on the IO scheduler and
 * deliver the reply or a fail map on the main thread. Playlist calls arrive as serialized protobuf
 * bytes and are answered with protobuf bytes. Global ids are fetched online and local ids are read
 * from the playlist database. handleBasicCall returns true when the method name matched one of its
 * branches.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import android.content.Intent;
import android.os.SystemClock;

import com.google.protobuf.MessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.remixflutter.bridge2.MusicProtoConverter;
import com.zaltatro.android.app.remixflutter.channel.ChannelRequest;
import com.zaltatro.android.app.remixflutter.channel.FlutterChannelResponse;
import com.zaltatro.android.app.remixflutter.channel.api.RemixApi;
import com.zaltatro.android.app.remixflutter.channel.proto.Music;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.app.remixflutter.datacenter.statistics.ApmReporter;
import com.zaltatro.android.musiczone.playlist.PlaylistInfoProtocol;
import com.zaltatro.android.netmusic.bills.classfication.fetch.SpecialSongFetcher;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialPlaylistInfo;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistNewResult;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;

import okhttp3.ResponseBody;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds only static methods and no fields, so nothing is shared between calls except what the
 * called services keep.
 */
public class BasicHandler {

    /**
     * 基础方法处理 (网络请求、网络状态等)
     */
    public static boolean handleBasicCall(MethodCall call, MethodChannel.Result result) {

        // Replies with the map built from the decoded FlutterChannelResponse, or with a fail map
        // when the observable errors.
        if (call.method.equals("android_request")) {
            ChannelRequest channelRequest = ChannelRequest.fromMap((HashMap) call.arguments);
            rx.Observable<FlutterChannelResponse> observable = RemixApi.normalRequest(channelRequest);
            // When RemixApi returns null, nothing subscribes and the result gets no reply, but the
            // call is still reported as handled.
            if (observable != null) {
                // Work runs on the IO scheduler and the reply is delivered on the main thread,
                // because Flutter results must be answered on the platform main thread.
                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(flutterChannelResponse -> handleResponse(result, flutterChannelResponse), throwable -> handleError(result, throwable));
            }
            return true;
        }else   if (call.method.equals("android_json_request")) {
            ChannelRequest channelRequest = ChannelRequest.fromMap((HashMap) call.arguments);
            rx.Observable<ResponseBody> observable = RemixApi.normalRawRequest(channelRequest);
            if(observable != null){
                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(flutterChannelResponse -> handleJsonResponse(result, flutterChannelResponse), throwable -> handleJsonError(result, throwable));
            }
            return true;
        }else if (call.method.equals("getSpeiclMusicList")) {
            // The arguments must be a byte array holding a serialized PlaylistDetailRequest. If
            // parsing fails, the stack trace is printed and no reply is sent.
            try {
                byte[] byteArray = (byte[]) call.arguments;
                Music.PlaylistDetailRequest parseRequest = Music.PlaylistDetailRequest.parseFrom(byteArray);
                // The id oneof selects the source: GLOBALID goes online and LOCALID goes to the
                // database. Any other case, such as no id set, sends nothing.
                Music.PlaylistDetailRequest.IdCase reqType = parseRequest.getIdCase();
                if(reqType == Music.PlaylistDetailRequest.IdCase.GLOBALID) {
                    String globalCollectionId = parseRequest.getGlobalId();
                    // The returned object is not read here. It is handed to fetchPlaylistData,
                    // which reads the playlist info from it.
                    c.b_2 observable = new PlaylistInfoProtocol().fetchPlaylistInfo(null, globalCollectionId, 0, 0L, true, "");
                    SpecialSongFetcher specialSongFetcher = new SpecialSongFetcher(globalCollectionId);
                    // This info object carries only special id 0, the global id and the given
                    // cover value, and it is passed to requestBills.
                    SpecialPlaylistInfo specialInfo = new SpecialPlaylistInfo();
                    specialInfo.setSpecialId(0L);
                    specialInfo.setGlobalCollectionId(globalCollectionId);
                    specialInfo.setCoverUrl("source");
                    // Wrapping the value in just(...).map defers both blocking fetches until
                    // subscription, so they run on the IO scheduler rather than the calling
                    // thread.
                    rx.Observable<MessageLite> playlistObservable = rx.Observable.just(observable).map(data -> fetchPlaylistData(specialSongFetcher, specialInfo, data));
                    playlistObservable.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(data -> sendPlaylistBytes(result, data), throwable -> handlePlaylistError(result, throwable));
                } else if (reqType == Music.PlaylistDetailRequest.IdCase.LOCALID) {
                    // The local id goes through the DAO lookup and then the converter, producing a
                    // PlaylistDetailResponse that is sent as bytes.
                    rx.Observable.just(parseRequest.getLocalId())
                            .flatMap(BasicHandler::loadLocalPlaylist)
                            .map(MusicProtoConverter::buildPlaylistDetailWithSongs)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(playlistDetailResponse -> sendPlaylistDetail(result, playlistDetailResponse),
                                    throwable -> sendPlaylistFailure(result, throwable));
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        }else if (call.method.equals("connectedToNetwork")) {
            result.success(DisplayUtils.isNetworkConnected());
            return true;
        }else if (call.method.equals("checkConnectivity")) {
            // Maps the network type to channel codes: 2 gives 1, any other value of 1 or more
            // gives 2, and 0 or below gives 3. For example, type 4 replies 2.
            int type = DisplayUtils.getNetworkType(KGApplication.getContext());
            if (type == 2) {
                result.success(1);
            } else if (type >= 1) {
                result.success(2);
            } else {
                result.success(3);
            }
            return true;
        }
        // False means the method name matched none of the branches above, and no reply was sent.
        return false;
    }
    // 网络请求结果
    private static void handleResponse(MethodChannel.Result result, FlutterChannelResponse response) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("RequestChannel", response.toString());
        }

        // 登录态失效时发送广播
        if (response.getErrcode() == 20017 || response.getErrcode() == 20018) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.token_illegal"));

        }

        // The converted map is always sent through success, whatever the errcode, so Flutter must
        // check the code inside the map.
        result.success(MusicProtoConverter.buildSuccessMap(response.toFlutterResponse()));
    }

    private static void handleError(MethodChannel.Result result, Throwable throwable) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("RequestChannel", "error   !" + throwable.getMessage());
        }

        // The error code is chosen in order: a c.i throwable gives its do__2 value as a string, an
        // IOException gives ApmReporter.fsCode004, and anything else gives "-1". The message is
        // fixed.
        result.success(MusicProtoConverter.buildFailMap(
                throwable instanceof c.i ? String.valueOf(((c.i) throwable).do__2()) : (throwable instanceof IOException ? ApmReporter.fsCode004 : "-1"),
                "请检查网络连接"));
    }

    private static void handleJsonResponse(MethodChannel.Result result, ResponseBody response) {

        try {
            // When string() throws IOException, the reply uses result.error with the exception message
            // as error code. handleJsonError answers with a fail map instead.
            result.success(response.string());
        } catch (IOException e) {
            result.error(e.getMessage(),"",null);
            e.printStackTrace();
        }

    }

    /**
     * Uses the same error-code choice as handleError, so on failure Flutter receives a fail map,
     * whereas success sends a plain string.
     */
    private static void handleJsonError(MethodChannel.Result result, Throwable throwable) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("RequestChannel", "error   !" + throwable.getMessage());
        }

        result.success(MusicProtoConverter.buildFailMap(
                throwable instanceof c.i ? String.valueOf(((c.i) throwable).do__2()) : (throwable instanceof IOException ? ApmReporter.fsCode004 : "-1"),
                "请检查网络连接"));
    }



    //获取歌单歌曲列表
    private static MessageLite fetchPlaylistData(SpecialSongFetcher fetcher, SpecialPlaylistInfo playlistInfo, c.b_2 observable) {
        // This start time is used to measure the elapsed duration in every APM report below.
        long startFetchTime = SystemClock.elapsedRealtime();
        // fStep records the stage reached: "01" while the song list is fetched and "02"
        // afterwards. An exception report therefore shows which fetch threw.
        String fStep = "01";
        try {
            // The song list is fetched first and blocks. Its result is used only if the playlist
            // info step succeeds.
            AlbumSongsResult data = fetcher.requestBills(0, 0, -1, 1, "source", "1", false, false, playlistInfo);

            fStep = "02";
            PlaylistNewResult resultPlaylistInfo = (PlaylistNewResult) observable.a().d();
            if (resultPlaylistInfo != null) {
                // Success needs status 1 and a non-empty data list. Only the first entry is
                // converted, together with the fetched song list.
                if (resultPlaylistInfo.status == 1 && resultPlaylistInfo.data.size() > 0) {
                    ApmReporter.reportCompleted(ApmReporter.codeIo, SystemClock.elapsedRealtime() - startFetchTime);
                    return MusicProtoConverter.toPlaylistDetailResponse(resultPlaylistInfo.data.get(0), data);
                } else {
                    // A failed status or empty data is reported as "E2" with the server's
                    // error_code. A null result is reported below as "E4" with fsCode001.
                    ApmReporter.reportSuccess(ApmReporter.codeIo, "E2", fStep, String.valueOf(resultPlaylistInfo.error_code), SystemClock.elapsedRealtime() - startFetchTime);
                }
            } else {
                ApmReporter.reportSuccess(ApmReporter.codeIo, "E4", fStep, ApmReporter.fsCode001, SystemClock.elapsedRealtime() - startFetchTime);
            }
            // Every non-success path ends in a SimpleResponse with code -1. It is returned rather
            // than thrown, so the subscriber's success branch sends it as bytes.
            Base.SimpleResponse.Builder builder = Base.SimpleResponse.newBuilder();
            int faultCode = -1;
            String msg = "请检查网络连接";
            builder.setBase(MusicProtoConverter.buildResponseBase(faultCode, msg));
            return builder.build();
        } catch (Exception e) {
            // Any exception, including a failed cast, is reported with the current fStep and then
            // falls back to the same SimpleResponse.
            ApmReporter.reportError(ApmReporter.codeIo, e, fStep, SystemClock.elapsedRealtime() - startFetchTime);

            Base.SimpleResponse.Builder builder = Base.SimpleResponse.newBuilder();
            int faultCode = -1;
            String msg = "请检查网络连接";
            builder.setBase(MusicProtoConverter.buildResponseBase(faultCode, msg));
            return builder.build();
        }
    }

    private static void sendPlaylistBytes(MethodChannel.Result result, MessageLite response) {
        // Serializes whichever message came out of fetchPlaylistData, either a
        // PlaylistDetailResponse or a SimpleResponse.
        result.success(response.toByteArray());
    }

    private static void handlePlaylistError(MethodChannel.Result result, Throwable throwable) {
        DebugLog.logError("RequestChannel", throwable.getLocalizedMessage());
        // This error path replies with a fail map, not protobuf bytes as the other playlist
        // replies do.
        result.success(MusicProtoConverter.buildFailMap("-1", "请检查网络连接"));
    }

    private static rx.Observable<Playlist> loadLocalPlaylist(Long playlistId) {
        // The DAO call runs when flatMap invokes this method, which is on the IO scheduler after
        // subscribeOn.
        return rx.Observable.just(KGPlayListDao.getPlaylistById(playlistId));
    }

    private static void sendPlaylistDetail( MethodChannel.Result result, Music.PlaylistDetailResponse response) {
        // A null response sends no reply to Flutter.
        if (response != null) {
            result.success(response.toByteArray());
        }
    }

    private static void sendPlaylistFailure( MethodChannel.Result result, Throwable throwable) {
        Base.SimpleResponse.Builder builder = Base.SimpleResponse.newBuilder();
        // A local lookup failure replies with SimpleResponse bytes carrying code -1.
        builder.setBase(MusicProtoConverter.buildResponseBase(-1, "未知错误"));
        result.success(builder.build().toByteArray());
    }


}
