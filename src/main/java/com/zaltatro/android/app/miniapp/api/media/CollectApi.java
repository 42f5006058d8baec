/*
 * Serves the mini-app's collect and remove-collected requests for songs, song sheets, albums and
 * music videos. invoke checks the params and the login, then picks a branch by API name. Most
 * branches first wait for a confirmation dialog, either from CopyDialogManager or from this
 * class's own MessageDialog. Each branch then sends one or more coded messages through
 * MiniAppMessageSender, and a MessageCallback later turns each reply into an IJSCallback result
 * through response. Collecting a sheet or an album runs two fetches in parallel with RxJava,
 * gathers their raw strings in a shared map and forwards them once both succeed. doCallback and
 * doCallbackInUI unpack a reply Message into ResultCallback success or failure.
 */
package com.zaltatro.android.app.miniapp.api.media;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.api.musiclib.MusicLibApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.action.CopyDialogManager;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.musiclib.MusicSheetListResponse;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.utils.LoginUtils;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 收藏相关api
 */
public class CollectApi extends BaseApi {
    /**
     * API names handled here; apis() returns all eight, and invoke switches on the same strings,
     * so a new API needs an entry in both places.
     */
    private static final String KEY_collect_song = "collectSong";
    private static final String KEY_unCollect_song = "removeCollectedSong";
    private static final String KEY_collect_song_sheet = "collectSongSheet";
    private static final String KEY_unCollect_song_sheet = "removeCollectedSheet";
    private static final String KEY_collect_album = "collectAlbum";
    private static final String KEY_unCollect_album = "removeCollectedAlbum";
    private static final String KEY_collect_mv = "collectMusicVideo";
    private static final String KEY_unCollect_mv = "removeCollectedMusicVideo";
    /**
     * Key under which the raw fetched response is forwarded unchanged in the second message of the
     * song and MV collect flows.
     */
    public final static String PARAMS_DATA = "data";
    public final static String PARAMS_ALL = "all";
    /**
     * type为songSheet，歌单id[必选]
     */
    public final static String PARAMS_playlistId = "global_collection_id";
    /**
     * Read from the JS params and also used as the outgoing key for the song id in the remove-song
     * message.
     */
    public final static String PARAMS_mixId = "album_audio_id";
    /**
     * Outgoing key for the remove-song hash; the value carries hash_128 when that is non-empty,
     * otherwise the plain hash.
     */
    public final static String PARAMS_hash = "hash";
    public final static String PARAMS_hash_128 = "hash_128";
    /**
     * type为mv，mv的id[必选]
     */
    public final static String PARAMS_mv_id = "mv_id";
    /**
     * Read as an int when removing an album but as a string when collecting one; both flows send
     * it under this same key.
     */
    public final static String PARAMS_album_id = "album_id";
    /**
     * These keys name the slots in the shared results map of collectSheet and collectAlbum, and
     * they are also the keys of the outgoing messages that carry those results.
     */
    public final static String PARAMS_sheet_detail = "sheet_detail";
    public final static String PARAMS_sheet_song_list = "sheet_song_list";
    public final static String PARAMS_album_detail = "album_detail";
    public final static String PARAMS_album_song_list = "album_song_list";
    /**
     * Attached to every song batch in collectSheet with the list's total, not the size of the
     * batch.
     */
    public final static String PARAMS_sheet_song_list_size = "sheet_song_list_size";
    public final static String PARAMS_song_data_list = "song_data_list";
    public final static String PARAMS_collection_data_list = "collection_data_list";
    public final static String PARAMS_album_data_list = "album_data_list";
    public final static String PARAMS_mv_data_list = "mv_data_list";

    /**
     * BaseApi keeps the context as mContext, which is used for the login prompt and the
     * confirmation dialogs.
     */
    public CollectApi(Context context) {
        super(context);
    }

    /**
     * invoke's switch has one case for each of these eight names and no default, so any other name
     * returns without calling the callback.
     */
    @Override
    public String[] apis() {
        return new String[]{
                KEY_collect_song,
                KEY_unCollect_song,
                KEY_collect_song_sheet,
                KEY_unCollect_song_sheet,
                KEY_collect_album,
                KEY_unCollect_album,
                KEY_collect_mv,
                KEY_unCollect_mv
        };
    }

    /**
     * Entry point for every API call. The checks run in order: null params fail with 40102 before
     * the login check, so a logged-out caller with no params gets 40102 and no login prompt. Bad
     * input in a branch fails at once. Otherwise the result arrives later through a message reply,
     * often only after the user answers a dialog.
     */
    @Override
    public void invoke(String apiName,
                       final JSONObject params,
                       final IJSCallback callback) {
        if (params == null) {
            callback.onFail(40102);
            return;
        }
        // Without a valid user, login is started and the call fails at once with no code; the
        // request is not replayed after login.
        if (!UserPrefs.hasValidUser()) {
            LoginUtils.startLogin(mContext);
            callback.onFail();
            return;
        }
        switch (apiName) {
            case KEY_collect_song:
                // Only onConfirm continues the song collect; onCancel is empty, so a cancelled
                // dialog leads to no callback call at all.
                CopyDialogManager.getInstance().checkAndShowSong(mContext, "song", true, new CopyDialogManager.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Second stage, which runs once the 90001 fetch succeeds: it forwards the
                        // raw response under PARAMS_ALL in message 100001, and response maps that
                        // reply's what to the JS result.
                        ResultCallback resultCallback = new ResultCallback() {
                            @Override
                            public void onSuccess(String response_data) {
                                MiniAppMessageSender.send(MessageBuilder.create(100001)
                                        .put(PARAMS_ALL, response_data)
                                        .setCallback(new MessageCallback() {
                                            @Override
                                            public boolean handleMessage(Message msg) throws RemoteException {
                                                response(msg.what, callback);
                                                return true;
                                            }
                                        }).build());
                            }

                            @Override
                            public void onFail(String msg) {
                                // A failed fetch reports its fail message together with code
                                // 40100.
                                if (callback != null)
                                    callback.onFail(msg, 40100);
                            }

                        };
                        // The ids must be a JSON array and are converted with
                        // MusicLibApi.parseJSONArrayToArray before sending; a missing field, or
                        // one that is not an array, fails with 40102. This check runs only after
                        // the user has confirmed.
                        JSONArray mix_id = params.optJSONArray("album_audio_ids");
                        if (mix_id == null) {
                            callback.onFail(40102);
                            return;
                        }
                        // First stage: message 90001 carries the ids, and handleMusicResponse
                        // routes its reply to resultCallback, which chains into the 100001 send
                        // above.
                        MiniAppMessageSender.send(MessageBuilder.create(90001)
                                .put("album_audio_ids", MusicLibApi.parseJSONArrayToArray(mix_id))
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        MiniAppUtil.handleMusicResponse(90001, msg, resultCallback);
                                        return true;
                                    }
                                }).build());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case KEY_unCollect_song:
                // Remove song needs both an id and a hash and shows no dialog. Example: with hash
                // "A" and hash_128 empty, delHash is "A"; with hash_128 "B", delHash is "B". An
                // empty mixId or an empty chosen hash fails with 40102.
                final String mixId = params.optString(PARAMS_mixId);
                String hash = params.optString(PARAMS_hash);
                String hash_128 = params.optString(PARAMS_hash_128);
                String delHash = TextUtils.isEmpty(hash_128) ? hash : hash_128;
                if (TextUtils.isEmpty(mixId) || TextUtils.isEmpty(delHash)) {
                    callback.onFail(40102);
                    return;
                }
                // The chosen hash always goes under PARAMS_hash, whichever of the two input fields
                // supplied it.
                MiniAppMessageSender.send(MessageBuilder.create(100002)
                        .put(PARAMS_mixId, mixId)
                        .put(PARAMS_hash, delHash)
                        .setCallback(new MessageCallback() {
                            @Override
                            public boolean handleMessage(Message msg) throws RemoteException {
                                response(msg.what, callback);
                                return true;
                            }
                        }).build());
                break;
            case KEY_collect_song_sheet:
                // The sheet collect uses checkAndShow rather than checkAndShowSong; after
                // confirmation all the work is in collectSheet, and a cancel again calls nothing.
                CopyDialogManager.getInstance().checkAndShow(mContext, "songSheet", true, new CopyDialogManager.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        collectSheet(params, callback);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case KEY_unCollect_song_sheet:
                // Removing a sheet asks through showDeletePlayListDialog; unlike the collect
                // flows, cancelling here reports a failure.
                showDeletePlayListDialog(new DeleteCallback() {
                    @Override
                    public void onConfirm() {
                        // The id is checked only after confirmation, so a missing id still shows
                        // the dialog before failing with 40102.
                        String global_collection_id = params.optString(PARAMS_playlistId);
                        if (TextUtils.isEmpty(global_collection_id)) {
                            callback.onFail(40102);
                            return;
                        }
                        MiniAppMessageSender.send(MessageBuilder.create(100004)
                                .put(PARAMS_playlistId, global_collection_id)
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message msg) throws RemoteException {
                                        response(msg.what, callback);
                                        return true;
                                    }
                                }).build());
                    }

                    @Override
                    public void onCancel() {
                        callback.onFail();
                    }
                });
                break;
            case KEY_collect_album:
                CopyDialogManager.getInstance().checkAndShow(mContext, "album", true, new CopyDialogManager.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        collectAlbum(params, callback);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case KEY_unCollect_album:
                showDeletePlayListDialog(new DeleteCallback() {
                    @Override
                    public void onConfirm() {
                        // optInt gives 0 for a missing or non-numeric value, so both cases fail
                        // the <= 0 check with 40102; a numeric string such as "123" is converted
                        // to 123.
                        int album_id = params.optInt(PARAMS_album_id);
                        if (album_id <= 0) {
                            callback.onFail(40102);
                            return;
                        }
                        MiniAppMessageSender.send(MessageBuilder.create(100006)
                                .put(PARAMS_album_id, album_id)
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message msg) throws RemoteException {
                                        response(msg.what, callback);
                                        return true;
                                    }
                                }).build());
                    }

                    @Override
                    public void onCancel() {
                        callback.onFail();
                    }
                });
                break;
            case KEY_collect_mv:
                CopyDialogManager.getInstance().checkAndShow(mContext, "mv", true, new CopyDialogManager.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // The MV collect mirrors the song collect: the 90006 fetch succeeds, then
                        // its raw response is forwarded under PARAMS_ALL in message 100007.
                        ResultCallback resultCallback = new ResultCallback() {
                            @Override
                            public void onSuccess(String response_data) {
                                MiniAppMessageSender.send(MessageBuilder
                                        .create(100007)
                                        .put(PARAMS_ALL, response_data)
                                        .setCallback(new MessageCallback() {
                                            @Override
                                            public boolean handleMessage(Message msg) throws RemoteException {
                                                response(msg.what, callback);
                                                return true;
                                            }
                                        }).build());
                            }
                            @Override
                            public void onFail(String msg) {
                                if (callback != null)
                                    callback.onFail(msg, 40100);
                            }
                        };
                        // An empty MV id fails with 1003, not the 40102 used by the other
                        // branches.
                        String mv_id = params.optString(PARAMS_mv_id);
                        if (TextUtils.isEmpty(mv_id)) {
                            callback.onFail(1003);
                            return;
                        }
                        // The single id is sent as a string under "mv_ids", and the reply is
                        // unpacked by doCallback rather than handleMusicResponse.
                        MiniAppMessageSender.send(MessageBuilder.create(90006)
                                .put("mv_ids", mv_id)
                                .setCallback(new MessageCallback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        doCallback(msg, resultCallback);
                                        return true;
                                    }

                                }).build());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case KEY_unCollect_mv:
                // Remove MV shows no dialog; the id is read as an int, and a missing or
                // non-positive value fails with 40102.
                int id = params.optInt(PARAMS_mv_id);
                if (id > 0) {
                    MiniAppMessageSender.send(MessageBuilder.create(100008)
                            .put(PARAMS_mv_id, id)
                            .setCallback(new MessageCallback() {
                                @Override
                                public boolean handleMessage(Message msg) throws RemoteException {
                                    response(msg.what, callback);
                                    return true;
                                }
                            }).build());
                } else {
                    callback.onFail(40102);
                }
                break;
        }
    }

    /**
     * Needs a non-empty sheet id. It fetches the sheet detail (90003) and the song list (90002) in
     * parallel and keeps each raw string in results. When both finish, it sends the songs in
     * batches and then the detail, all as message 100003. Only the reply to the final detail
     * message reaches the JS callback.
     */
    private void collectSheet(final JSONObject params, final IJSCallback callback) {
        final String global_collection_id = params.optString(PARAMS_playlistId);
        if (TextUtils.isEmpty(global_collection_id)) {
            callback.onFail(40102);
            return;
        }
        // Both request callbacks write to this map, each under its own key, and it is read only in
        // onCompleted, after both have finished.
        final Map results = new HashMap();
        // Emits no items: success stores the response and completes, failure signals an error, so
        // the merged stream completes only after both fetches succeed.
        Observable sheetDetail = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(String response_data) {
                        results.put(PARAMS_sheet_detail, response_data);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFail(String msg) {
                        // Only the exception text reaches onError, where it is just logged; the
                        // fail message from the reply is dropped.
                        subscriber.onError(new IllegalStateException("sheetDetail requestFail"));
                    }
                };
                MiniAppMessageSender.send(MessageBuilder.create(90003)
                        .put("global_collection_ids", global_collection_id)
                        .setCallback(new MessageCallback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                doCallback(msg, callback);
                                return true;
                            }

                        }).build());
            }
        });
        // The song list is requested under PARAMS_playlistId, not the plural key used for the
        // detail, and its reply goes through handleMusicResponse.
        Observable sheetSongList = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(String response_data) {
                        results.put(PARAMS_sheet_song_list, response_data);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFail(String msg) {
                        subscriber.onError(new IllegalStateException("sheetSongList requestFail"));
                    }
                };
                MiniAppMessageSender.send(MessageBuilder.create(90002)
                        .put(PARAMS_playlistId, global_collection_id)
                        .setCallback(new MessageCallback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                MiniAppUtil.handleMusicResponse(90002,
                                        msg, callback);
                                return true;
                            }

                        }).build());
            }
        });
        // merge subscribes to both sources on io threads, completes only when both complete and
        // errors on the first failure. So onCompleted means both results are in the map, while
        // onError reports a plain failure with no code.
        Observable.merge(sheetDetail.subscribeOn(Schedulers.io()), sheetSongList.subscribeOn(Schedulers.io()))
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // The raw song-list string is parsed with Gson into a DataBean that holds
                        // the song entries and the total.
                        String data = (String) results.get(PARAMS_sheet_song_list);
                        MusicSheetListResponse.DataBean fromJson = new Gson().fromJson(data, MusicSheetListResponse.DataBean.class);
                        ArrayList<MusicSheetListResponse.DataBean.SongDataListBean> song_data_list = fromJson.getSong_data_list();
                        //歌曲一次最多50条
                        int count = 50;
                        // Batches of at most 50. Example: 120 songs gives i=0 for [0,50) and i=50
                        // for [50,100); at i=100 toIndex 150 is clamped to 120, giving [100,120).
                        // That is three messages, and an empty list sends none.
                        for (int i = 0; i < song_data_list.size(); i += count) {
                            int toIndex = i + count;
                            if (toIndex > song_data_list.size()) {
                                toIndex = song_data_list.size();
                            }
                            List<MusicSheetListResponse.DataBean.SongDataListBean> songDataListBeans =
                                    new ArrayList<>(song_data_list.subList(i, toIndex));
                            // The batch replies are accepted and ignored; none of them touches the
                            // JS callback.
                            MiniAppMessageSender.send(MessageBuilder.create(100003)
                                    .put(PARAMS_sheet_song_list_size, fromJson.getTotal())
                                    .put(PARAMS_sheet_song_list, songDataListBeans)
                                    .setCallback(new MessageCallback() {
                                        @Override
                                        public boolean handleMessage(Message msg) throws RemoteException {
                                            return true;
                                        }
                                    }).build());
                        }
                        // Built once for the detail message only, so the JS result follows the
                        // reply to that last send.
                        MessageCallback messageCallback = new MessageCallback() {
                            @Override
                            public boolean handleMessage(Message msg) throws RemoteException {
                                response(msg.what, callback);
                                return true;
                            }
                        };
                        // Sent after every batch send has been issued, with the same code 100003
                        // but carrying the detail string instead of songs.
                        MiniAppMessageSender.send(MessageBuilder.create(100003)
                                .put(PARAMS_sheet_detail, (String) results.get(PARAMS_sheet_detail))
                                .setCallback(messageCallback).build());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is logged only when debug logging is on; the caller always
                        // gets a failure with no code.
                        if (DebugLog.enabled)
                            DebugLog.log("kg_miniapp", "onError " + e);
                        callback.onFail();
                    }

                    @Override
                    public void onNext(Object s) {
                        handleResult((String) s);
                    }

                    private void handleResult(String s) {
                    }
                });
    }

    /**
     * Same pattern as collectSheet, but the album id is kept as a string: the detail comes from
     * 90004 under "album_ids" and the song list from 90005. Both replies are unpacked by
     * doCallback, and both raw strings then go in one 100005 message, with no batching.
     */
    private void collectAlbum(final JSONObject params, final IJSCallback callback) {
        final String album_id = params.optString(PARAMS_album_id);
        if (TextUtils.isEmpty(album_id)) {
            callback.onFail(40102);
            return;
        }
        // Filled by the two album fetches under distinct keys and read only after both complete.
        final Map results = new HashMap();
        Observable albumDetail = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(String response_data) {
                        results.put(PARAMS_album_detail, response_data);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFail(String msg) {
                        subscriber.onError(new IllegalStateException("albumDetail requestFail"));
                    }
                };
                MiniAppMessageSender.send(MessageBuilder.create(90004)
                        .put("album_ids", album_id)
                        .setCallback(new MessageCallback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                doCallback(msg, callback);
                                return true;
                            }

                        }).build());
            }
        });

        Observable albumSongList = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(String response_data) {
                        results.put(PARAMS_album_song_list, response_data);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFail(String msg) {
                        subscriber.onError(new IllegalStateException("albumSongList requestFail"));
                    }
                };
                MiniAppMessageSender.send(MessageBuilder.create(90005)
                        .put(PARAMS_album_id, album_id)
                        .setCallback(new MessageCallback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                doCallback(msg, callback);
                                return true;
                            }

                        }).build());
            }
        });
        // Completes only when both album fetches succeed; if either fails, onError reports a
        // failure with no code and nothing is sent.
        Observable.merge(albumDetail.subscribeOn(Schedulers.io()), albumSongList.subscribeOn(Schedulers.io()))
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        MessageCallback messageCallback = new MessageCallback() {
                            @Override
                            public boolean handleMessage(Message msg) throws RemoteException {
                                response(msg.what, callback);
                                return true;
                            }
                        };
                        // The song list is forwarded as the raw response string, unlike
                        // collectSheet, which parses it and splits it into batches.
                        MiniAppMessageSender.send(MessageBuilder.create(100005)
                                .put(PARAMS_album_detail, (String) results.get(PARAMS_album_detail))
                                .put(PARAMS_album_song_list, (String) results.get(PARAMS_album_song_list))
                                .setCallback(messageCallback).build());
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFail();
                    }

                    @Override
                    public void onNext(Object s) {
                        handleResult((String) s);
                    }

                    private void handleResult(String s) {
                    }
                });
    }

    /**
     * Maps a reply's what to the JS result: 1 becomes onSuccess(null), and 0 or any other value
     * becomes onFail() with no code.
     */
    private void response(int msgWhat, final IJSCallback callback) {
        switch (msgWhat) {
            case 1:
                callback.onSuccess(null);
                break;
            case 0:
            default:
                callback.onFail();
                break;
        }
    }

    /**
     * Runs inline on the calling thread because no scheduler is set. When what is 1, the bundle's
     * "response_data" string goes to onSuccess; otherwise "fail_msg" goes to onFail. A null
     * resultCallback is skipped, and map returns null because only the side effect matters.
     */
    public static void doCallback(Message msg, final ResultCallback resultCallback) {
        Observable.just(msg)
                .map(new Func1<Message, Object>() {
                    @Override
                    public Object call(Message message) {
                        if (message.what == 1) {
                            String string = message.getData().getString("response_data");
                            if (resultCallback != null) {
                                resultCallback.onSuccess(string);
                            }
                        } else {
                            if (resultCallback != null) {
                                String string = message.getData().getString("fail_msg");
                                resultCallback.onFail(string);
                            }
                        }
                        return null;
                    }
                })
                .subscribe();
    }

    /**
     * Uses the same branching as doCallback, but observeOn posts the ResultCallback call to the
     * Android main thread instead of running it inline, so UI work is allowed inside it.
     */
    public static void doCallbackInUI(Message msg, final ResultCallback resultCallback) {
        Observable.just(msg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Message>() {
                    @Override
                    public void call(Message message) {
                        if (message.what == 1) {
                            String string = message.getData().getString("response_data");
                            if (resultCallback != null) {
                                resultCallback.onSuccess(string);
                            }
                        } else {
                            if (resultCallback != null) {
                                // Reads from msg rather than message, but just emits msg itself,
                                // so both refer to the same Message.
                                String string = msg.getData().getString("fail_msg");
                                resultCallback.onFail(string);
                            }
                        }
                    }
                });
    }

    /**
     * The single dialog kept by this API, so that a new removal prompt first dismisses one that is
     * still showing; only showDeletePlayListDialog uses it.
     */
    private MessageDialog messageDialog;

    /**
     * Carries the outcome of a reply Message: onSuccess gets the raw response string and onFail
     * gets the fail message. Either value may be null when the bundle lacks the key.
     */
    public interface ResultCallback {
        void onSuccess(String response_data);

        void onFail(String msg);
    }

    /**
     * The outcome of the removal confirmation dialog; invoke supplies an implementation for sheet
     * and album removal.
     */
    interface DeleteCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Replaces any dialog still showing, then builds and shows a new one with the same prompt for
     * both sheet and album removal. It returns right after show; the callback runs later from the
     * button listener.
     */
    private void showDeletePlayListDialog(final DeleteCallback callback) {
        if (messageDialog != null)
            if (messageDialog.isShowing())
                messageDialog.dismiss();
        messageDialog = new MessageDialog(getContext());
        // Touching outside does not close the dialog, so the flow ends only through one of the
        // buttons.
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setTitleVisible(false);
        messageDialog.setMessage("确定取消收藏？");
        messageDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The positive button triggers the removal request, and the negative button leads
                // invoke to report a failure.
                if (callback != null) {
                    callback.onConfirm();
                }
            }

            @Override
            public void onNegativeClick() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            // Extra option clicks are ignored, since this prompt offers only confirm and cancel.
            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        messageDialog.show();
    }
}
