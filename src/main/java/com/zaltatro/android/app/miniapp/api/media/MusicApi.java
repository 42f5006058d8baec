/*
 * Bridges a mini app's music-player calls to two players: an in-process mini player (id "20",
 * driven through PlayerManager) and the host's main player (id "10", driven through KmaMessenger
 * message ids and PlaybackServiceUtil). invoke handles the asynchronous events and answers through
 * an IJSCallback, while invokeSync creates a player and reads its attributes, returning the value
 * directly. Song lists come from an id-to-songs message round trip. They are then either sent to
 * the main player in chunks or parsed on an io thread and loaded into PlayerManager, with the
 * result reported on the Android main thread. Listeners registered with "MusicPlayer_on" are kept
 * per player and fired from playStatusCallback. copyPlayList and showCopyDialog move mini-queue
 * songs that the main queue lacks over to the main player.
 */
package com.zaltatro.android.app.miniapp.api.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.api.musiclib.MusicLibApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.engine.player.PlaybackCallback;
import com.zaltatro.android.app.miniapp.engine.player.PlayerManager;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.action.CopyDialogManager;
import com.zaltatro.android.app.miniapp.main.process.KmaMessenger;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.miniapp.utils.SongJsonUtil;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Each instance keeps the player chosen by the last createMusicPlayer call, the pid the inner
 * player is bound to, at most one error dialog and one URL dialog, and one listener map per player
 * id.
 */
public class MusicApi extends BaseApi {
    private static final String KEY_set_data = "MusicPlayer_setData";
    private static final String KEY_insert_data = "MusicPlayer_insertData";
    private static final String KEY_play = "MusicPlayer_play";
    private static final String KEY_playByIndex = "MusicPlayer_playByIndex";
    private static final String KEY_getPlayList = "MusicPlayer_getPlayList";
    private static final String KEY_pause = "MusicPlayer_pause";
    private static final String KEY_playToggle = "MusicPlayer_playToggle";
    private static final String KEY_stop = "MusicPlayer_stop";
    private static final String KEY_playPrevious = "MusicPlayer_playPrevious";
    private static final String KEY_playNext = "MusicPlayer_playNext";
    private static final String KEY_switchPlayMode = "MusicPlayer_switchPlayMode";
    private static final String KEY_seek = "MusicPlayer_seek";
    public static final String KEY_getAttribute = "MusicPlayer_getAttribute";
    public static final String KEY_on = "MusicPlayer_on";
    public static final String KEY_stop_OutsideMusic = "stopOutsideMusic";
    public static final String KEY_playBySpeed = "MusicPlayer_playBySpeed";

    public static final String KEY_openSoundEffect = "MusicPlayer_openSoundEffect";
    public static final String KEY_closeSoundEffect = "MusicPlayer_closeSoundEffect";
    public static final String KEY_getCurrentSoundEffect = "MusicPlayer_getCurrentSoundEffect";

    private static final String KEY_CLASS_NAME = "MusicPlayer_";
    /**
     * Handled only by invokeSync; invoke has no case for it and falls to its default branch.
     */
    private static final String KEY_create_music_player = "createMusicPlayer";

    private static final String ATTRIBUTE_PLAYMODE = "playMode";
    private static final String ATTRIBUTE_CURRENTMIXID = "currentMixId";
    private static final String ATTRIBUTE_CURRENT_TIME = "currentTime";

    public static final String ATTRIBUTE_PLAYSTATUS = "playStatus";
    public static final String ATTRIBUTE_INFO = "info";

    public static final String MODE_REPEAT_LIST = "repeatList";
    public static final String MODE_REPEAT_SINGLE = "repeatSingle";
    public static final String MODE_RAND_PLAY = "randPlay";

    public static final String PARAMS_FINISHED = "finished";
    public static final String PARAMS_LISTS = "lists";
    public static final String PARAMS_INDEX = "index";
    public static final String PARAMS_PLAY = "play";
    public static final String PARAMS_INSERT_LISTS = "insert_lists";

    public static final String PARAMS_SPEED = "speed";

    public static final String PARAMS_EFFECTTYPE = "effectType";

    public static final String IS_COPY_LIST = "is_copy_list";

    public static final String PARAM_EVENT = "param_event";
    public static final String PARAM_MIXID = "param_mixid";
    public static final String PARAM_PLAY_MODE = "param_play_mode";
    public static final String PARAM_ALL = "param_all";
    public static final String PARAM_BinderCarrier = "BinderCarrier";

    /**
     * Ids are compared as strings; invoke uses this value when params carry no "id", so calls
     * without an id go to the mini player.
     */
    public static final String MINI_PLAYER_INDEX = "20";
    /**
     * Any call naming this id must pass hasMainPlayerPermission, or it fails with 40101 (invoke)
     * or throws ApiException(40101) (invokeSync).
     */
    public static final String KUGOU_PLAYER_INDEX = "10";

    /**
     * Set to one of the two player ids by invokeSync, cleared by resetStatus, and read only by
     * postBackStatus.
     */
    private String mCurrentMusicPlayer;

    /**
     * Kept so showErrorDialog can dismiss a still-visible earlier dialog before showing a new one.
     */
    private MessageDialog errorDialog;
    /**
     * Same single-instance rule as errorDialog, applied by openOuterUrlDialog.
     */
    private MessageDialog urlDialog;

    /**
     * Starts empty, so the first createMusicPlayer call with a valid session rebinds the inner
     * player to the session pid, unless that pid is itself empty.
     */
    private String currentAppId = "";

    /**
     * Keyed by event name; registering the same name again replaces the earlier callback. Only
     * events for the main-player id land here.
     */
    private Map<String, IJSCallback> kgCallbackMap = new HashMap<>();
    /**
     * Same as kgCallbackMap but for the mini player; innerPlayerCallback reads from it through
     * playStatusCallback.
     */
    private Map<String, IJSCallback> miniAppCallbackMap = new HashMap<>();

    public MusicApi(Context context) {
        super(context);
    }

    /**
     * Grants access to the main player when the current route's mini-app type or official flag is
     * "1". Without a valid session the defaults "2" and "0" stay, so the result is false.
     */
    private boolean hasMainPlayerPermission() {

        boolean hasPermission = false;

        String miniAppType = "2";
        String miniAppOfficial = "0";

        if (MiniAppManager.getInstance().hasValidSession()) {
            AppRouteEntity appRouteEntity = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
            miniAppType = appRouteEntity.getMiniAppType();
            miniAppOfficial = appRouteEntity.getMiniAppOfficial();
        }

        // "1".equals(...) also returns false for a null type or flag, so missing route values deny
        // access rather than throw.
        if ("1".equals(miniAppType) || "1".equals(miniAppOfficial)) {
            hasPermission = true;
        }

        return hasPermission;
    }

    /**
     * These 20 event names are routed to this class. KEY_getAttribute and KEY_create_music_player
     * are served by invokeSync; invoke's default branch ignores them without calling the callback.
     */
    @Override
    public String[] apis() {
        return new String[]{
                KEY_set_data, KEY_insert_data, KEY_play, KEY_playByIndex, KEY_getPlayList,
                KEY_pause, KEY_playToggle, KEY_stop, KEY_playPrevious, KEY_playNext,
                KEY_switchPlayMode, KEY_seek, KEY_getAttribute, KEY_on,
                KEY_create_music_player, KEY_stop_OutsideMusic, KEY_playBySpeed,
                KEY_openSoundEffect, KEY_closeSoundEffect, KEY_getCurrentSoundEffect
        };
    }

    /**
     * Dispatches on event name after two shared gates: null params fail with 40102, and a
     * main-player id without permission fails with 40101. The callback must be non-null, since
     * both gates call it directly.
     */
    @Override
    public void invoke(String event, JSONObject params, final IJSCallback callback) {
        if (params == null) {
            callback.onFail(40102);
            return;
        }

        // Falls back to the mini-player id when "id" is absent, so every branch below treats an
        // id-less call as a mini-player call.
        final String id = JsonHelper.getJsonString(params, "id", MINI_PLAYER_INDEX);

        if (KUGOU_PLAYER_INDEX.equals(id) && !hasMainPlayerPermission()) {
            callback.onFail(40101);
            return;
        }

        switch (event) {
            case KEY_set_data:
                if (DebugLog.DEBUG)
                    DebugLog.d("kg_miniapp", "KEY_set_data invoke: " + params.toString());

                if (DebugLog.DEBUG)
                    DebugLog.i("kg_miniapp", "id= " + id);

                // getSongList resolves "album_audio_ids" into full song data through message
                // 90001. The ResultCallback below receives a JSON string whose "song_data_list"
                // holds the songs.
                getSongList(params, callback, new CollectApi.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject dataObject = new JSONObject(data);
                            String listParams = dataObject.optString("song_data_list");

                            if (TextUtils.isEmpty(listParams)) {
                                return;
                            }

                            // Math.abs turns a negative index into its positive form, e.g. -3
                            // becomes 3, before it is used as a start position.
                            final int index = Math.abs(params.optInt(PARAMS_INDEX, 0));

                            // For the main player, the start index rides in a Bundle that
                            // sendSongsToMainPlayer merges into every chunk of message 80.
                            if (KUGOU_PLAYER_INDEX.equals(id)) {
                                Bundle bundle = new Bundle();
                                bundle.putInt(PARAMS_INDEX, index);
                                sendSongsToMainPlayer(80, listParams, bundle,
                                        callback);
                            } else {
                                final Initiator initiator = Initiator.create(4194304L);
                                // "ischeck" sets the default for starting playback, true when
                                // absent. A "level" key overrides it: 2 gives no play with
                                // looping, 3 gives no play and no looping, and any other level,
                                // e.g. 1 or 0, gives play with looping.
                                boolean playNow = params.optBoolean("ischeck", true);
                                boolean isLoop = true;
                                if (params.has("level")) {
                                    int level = params.optInt("level", 1);
                                    if (DebugLog.DEBUG) {
                                        DebugLog.i("kg_miniapp", "setData has level " + level);
                                    }
                                    if (level == 2) {
                                        playNow = false;
                                        isLoop = true;
                                    } else if (level == 3) {
                                        playNow = false;
                                        isLoop = false;
                                    } else {
                                        playNow = true;
                                        isLoop = true;
                                    }
                                }
                                // The level outcome is copied into finals so the anonymous Func1
                                // running on the io thread can read it.
                                final boolean isPlayNow = playNow;
                                final boolean isRepeat = isLoop;
                                // Parsing and loading run on Schedulers.io(), and the result is
                                // observed on the Android main thread, where the callback is
                                // called.
                                Observable.just(listParams).subscribeOn(Schedulers.io())
                                        .map(new Func1<String, Boolean>() {
                                            @Override
                                            public Boolean call(String s) {
                                                return importSongs(s);
                                            }

                                            Boolean importSongs(String songListStr) {
                                                List<KGSong> songList = SongJsonUtil.parseSongs(songListStr);
                                                if (songList != null && songList.size() != 0) {
                                                    List<KGSong> results = songList;
                                                    // Lists longer than 1000 are cut to their first 1000
                                                    // songs, matching the 1000-id limit that getSongList
                                                    // checks on input.
                                                    if (songList.size() > 1000)
                                                        results = songList.subList(0, 1000);
                                                    // An index equal to the size is allowed and wraps to
                                                    // 0 through the modulo below: with 10 songs, index
                                                    // 10 starts at 0, while index 11 returns false and
                                                    // becomes a 40102 failure.
                                                    if (index > results.size()) {
                                                        return false;
                                                    }
                                                    int startIndex = index % results.size();
                                                    // Loads the list with the computed start, passing
                                                    // the inverse of isPlayNow and the isRepeat flag
                                                    // along with the Initiator built above.
                                                    PlayerManager.playList(results, startIndex, true, !isPlayNow,
                                                            isRepeat, initiator);
                                                    if (isPlayNow) {
                                                        // Starting playback goes through playByIndex, so the
                                                        // privilege check and its dialogs also apply to the
                                                        // first song of a new list.
                                                        playByIndex(id, startIndex, callback);
                                                    }
                                                    return true;
                                                }
                                                return false;
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean isSuccess) {
                                                onResult(isSuccess);
                                            }

                                            public void onResult(Boolean isSuccess) {
                                                // True means songs were loaded. False covers an
                                                // empty or unparsable list and an index past the
                                                // end, and is reported as 40102.
                                                if (isSuccess) {
                                                    callback.onSuccess(null);
                                                } else {
                                                    callback.onFail(40102);
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                onError(throwable);
                                            }

                                            public void onError(Throwable a) {
                                            }
                                        });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String errMsg) {
                        // A failed song lookup passes its message through with code 40100.
                        if (callback != null) {
                            callback.onFail(errMsg, 40100);
                        }
                    }
                });
                break;
            case KEY_insert_data:
                if (DebugLog.DEBUG)
                    DebugLog.d("kg_miniapp", "KEY_insert_data invoke: " + params.toString());

                if (DebugLog.DEBUG)
                    DebugLog.i("kg_miniapp", "id= " + id);

                // Same lookup as KEY_set_data, but the songs are added to the current queue
                // instead of replacing it.
                getSongList(params, callback, new CollectApi.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject dataObject = new JSONObject(data);
                            String listParams = dataObject.optString("song_data_list");
                            if (TextUtils.isEmpty(listParams)) {
                                return;
                            }
                            if (KUGOU_PLAYER_INDEX.equals(id)) {
                                Bundle bundle = new Bundle();
                                // "play" defaults to false and, like the index for set_data, is
                                // merged into every chunk of message 81.
                                bundle.putBoolean(PARAMS_PLAY, params.optBoolean(PARAMS_PLAY, false));
                                sendSongsToMainPlayer(81, listParams, bundle, callback);
                            } else {
                                final Initiator initiator = Initiator.create(4194304L);
                                final boolean isPlayNow = params.optBoolean(PARAMS_PLAY, false);
                                if (DebugLog.DEBUG) {
                                    DebugLog.i("kg_miniapp", "insertMiniMusic isPlayNow=" + isPlayNow);
                                }

                                Observable
                                        .just(listParams).subscribeOn(Schedulers.io())
                                        .map(new Func1<String, Boolean>() {
                                            @Override
                                            public Boolean call(String s) {
                                                return importSongs(s);
                                            }

                                            Boolean importSongs(String songListStr) {
                                                List<KGSong> songList = SongJsonUtil.parseSongs(songListStr);
                                                if (songList != null && songList.size() != 0) {
                                                    List<KGSong> results = songList;
                                                    if (songList.size() > 1000)
                                                        results = songList.subList(0, 1000);
                                                    // PlayerManager.playSongs takes an array, so the
                                                    // capped list of at most 1000 songs is copied into
                                                    // one sized exactly to fit.
                                                    KGSong[] songs = new KGSong[results.size()];
                                                    results.toArray(songs);
                                                    PlayerManager.playSongs(songs, isPlayNow,
                                                            initiator);
                                                    return true;
                                                }
                                                return false;
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean isSuccess) {
                                                onResult(isSuccess);
                                            }

                                            public void onResult(Boolean isSuccess) {
                                                if (isSuccess) {
                                                    callback.onSuccess(null);
                                                } else {
                                                    callback.onFail(40102);
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                onError(throwable);
                                            }

                                            public void onError(Throwable a) {
                                            }
                                        });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String errMsg) {
                        if (callback != null) {
                            callback.onFail(errMsg, 40100);
                        }
                    }
                });
                break;
            case KEY_play:
                if (KUGOU_PLAYER_INDEX.equals(id)) {
                    KmaMessenger.getInstance().sendMessage(82, null, null);
                } else {
                    PlayerManager.start();
                }
                // Main-player commands are sent as bare message ids with no bundle. Like the
                // mini-player calls, they report success right away, not after the player has
                // acted.
                callback.onSuccess(null);
                break;
            case KEY_playByIndex:
                // Unlike KEY_set_data, this index is not made positive; it goes to playByIndex as
                // sent, defaulting to 0.
                int index = params.optInt(PARAMS_INDEX, 0);
                playByIndex(id, index, callback);
                break;
            case KEY_getPlayList:
                List<KGMusicWrapper> queue = null;
                // The main queue arrives as an array; a null array leaves queue null, and
                // SongJsonUtil then receives null.
                if (KUGOU_PLAYER_INDEX.equals(id)) {
                    KGMusicWrapper[] wrappers = PlaybackServiceUtil.getQueue();
                    if (wrappers != null)
                        queue = new ArrayList<>(Arrays.asList(wrappers));
                } else {
                    queue = PlayerManager.getPlaylist();
                }

                final List<KGMusicWrapper> finalQueue = queue;
                // The queue snapshot is taken on the calling thread, and only the JSON conversion
                // runs on the io scheduler.
                Observable
                        .just(finalQueue).subscribeOn(Schedulers.io())
                        .map(new Func1<List<KGMusicWrapper>, JSONArray>() {
                            @Override
                            public JSONArray call(List<KGMusicWrapper> songs) {
                                return toJsonArray(songs);
                            }

                            JSONArray toJsonArray(List<KGMusicWrapper> songs) {
                                return SongJsonUtil.toJsonArray(songs);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<JSONArray>() {
                            @Override
                            public void call(JSONArray jsonArray) {
                                onResult(jsonArray);
                            }

                            public void onResult(JSONArray array) {

                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    // A null array is stored as an empty string, so the reply
                                    // always has a "list" key.
                                    jsonObject.put("list", array != null ? array : "");
                                    callback.onSuccess(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onError(throwable);
                            }

                            public void onError(Throwable a) {
                            }
                        });
                break;
            case KEY_pause:
                if (KUGOU_PLAYER_INDEX.equals(id)) {
                    KmaMessenger.getInstance().sendMessage(83, null, null);
                } else {
                    PlayerManager.playNext();
                }
                callback.onSuccess(null);
                break;
            case KEY_playToggle:
                if (KUGOU_PLAYER_INDEX.equals(id)) {
                    KmaMessenger.getInstance().sendMessage(84, null, null);
                } else {
                    if (PlayerManager.isPlaying()) {
                        PlayerManager.playNext();
                    } else {
                        PlayerManager.start();
                    }
                }
                callback.onSuccess(null);
                break;
            case KEY_stop:
                if (KUGOU_PLAYER_INDEX.equals(id)) {
                    KmaMessenger.getInstance().sendMessage(85, null, null);
                } else {
                    PlayerManager.skipNext();
                }
                callback.onSuccess(null);
                break;
            case KEY_playPrevious:
                if (KUGOU_PLAYER_INDEX.equals(id)) {
                    KmaMessenger.getInstance().sendMessage(86, null, null);
                } else {
                    PlayerManager.skipPrevious();
                }
                callback.onSuccess(null);
                break;
            case KEY_playNext:
                if (KUGOU_PLAYER_INDEX.equals(id)) {
                    KmaMessenger.getInstance().sendMessage(87, null, null);
                } else {
                    PlayerManager.resume();
                }
                callback.onSuccess(null);
                break;
            case KEY_seek:
                // Seconds from the mini app become milliseconds, e.g. 1.5 gives 1500. A missing
                // "position" makes optDouble return NaN, and (int) NaN is 0.
                double position = params.optDouble("position") * 1000;
                seek(id, (int) position);
                callback.onSuccess(null);
                break;
            case KEY_switchPlayMode:
                if (DebugLog.DEBUG)
                    DebugLog.d("kg_miniapp", "KEY_switch_play_mode: " + params.toString());
                // A missing playMode yields an empty string, which the default branch below maps
                // to mode 1.
                String playMode = params.optString(ATTRIBUTE_PLAYMODE);
                // The main player gets the raw mode string under PARAM_PLAY_MODE in message 89 and
                // does its own mapping.
                if (KUGOU_PLAYER_INDEX.equals(id)) {
                    Bundle bundle = new Bundle();
                    bundle.putString(PARAM_PLAY_MODE, playMode);
                    KmaMessenger.getInstance().sendMessage(89, bundle, null);
                } else {
                    int playerMode;
                    switch (playMode) {
                        // default sits above the "repeatList" case and falls into it, so any
                        // unknown string selects mode 1, the same as "repeatList".
                        default:
                        case "repeatList":
                            playerMode = 1;
                            break;
                        case "repeatSingle":
                            playerMode = 2;
                            break;
                        case "randPlay":
                            playerMode = 3;
                            break;
                    }
                    PlayerManager.setMode(playerMode);
                }
                callback.onSuccess(null);
                break;
            case KEY_on:
                // No reply is sent now; the callback is stored and later fires once per matching
                // player event through playStatusCallback.
                handleOnParams(id, params, callback);
                break;
            case KEY_stop_OutsideMusic:
                // 停止外放
                PlaybackServiceUtil.pause();
                PlayerManager.resume();
                callback.onSuccess(null);
                break;

            case KEY_playBySpeed:
                // speed 0.5 .. 1.5 maps to step 0 .. 10
                int step = (int) (params.optDouble(PARAMS_SPEED, 0d) * 10) - 5;
                // Examples: speed 1.0 gives step 5 and passes; 2.0 gives 15 and fails with 40102;
                // a missing speed gives -5 and also fails. The cast truncates, so 0.45 gives 4 - 5
                // = -1 and is rejected.
                if (step >= 0 && step <= 10) {
                    if (KUGOU_PLAYER_INDEX.equals(id)) {
                        // The main player receives the step itself in message 160001. The mini
                        // path converts it through PlaybackSpeedController.toSteps and passes the
                        // first two elements on.
                        MiniAppMessageSender.send(MessageBuilder.create(160001).put(PARAMS_SPEED, step).build());
                    } else {
                        int[] speedAndTimes = PlaybackSpeedController.toSteps(step);
                        PlayerManager.seekTo(speedAndTimes[0], speedAndTimes[1]);
                    }
                    callback.onSuccess(null);
                } else {
                    callback.onFail(40102);
                }
                break;

            case KEY_openSoundEffect:
                // All three sound-effect calls refuse the main-player id with 40101, even when
                // hasMainPlayerPermission would allow it.
                if (KUGOU_PLAYER_INDEX.equals(id)) {
                    callback.onFail(40101);
                    return;
                }
                // Any exception from the player call is reported as 40102, the same code as a
                // false result.
                try {
                    boolean result = PlayerManager.isAvailable(params.optInt(PARAMS_EFFECTTYPE, 0));
                    if (!result) {
                        callback.onFail(40102);
                    } else {
                        callback.onSuccess(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(40102);
                }
                break;
            case KEY_closeSoundEffect:
                if (KUGOU_PLAYER_INDEX.equals(id)) {
                    callback.onFail(40101);
                    return;
                }
                try {
                    boolean result = PlayerManager.isCached(params.optInt(PARAMS_EFFECTTYPE, 0));
                    if (!result) {
                        callback.onFail(40102);
                    } else {
                        callback.onSuccess(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(40102);
                }
                break;
            case KEY_getCurrentSoundEffect:
                if (KUGOU_PLAYER_INDEX.equals(id)) {
                    callback.onFail(40101);
                    return;
                }
                try {
                    int currentEffect = PlayerManager.getErrorCode();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(PARAMS_EFFECTTYPE, currentEffect);
                        callback.onSuccess(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(40102);
                }
                break;
            default:
                break;
        }
    }

    // Sends the song list to the main player in chunks of 50 entries
    private void sendSongsToMainPlayer(final int messageId, final String jsonData, final Bundle bundle, final IJSCallback callback) {
        // Splitting runs on the io scheduler, and the single success reply is posted on the main
        // thread after all chunks have been queued.
        Observable.just(jsonData).subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String json) {
                        return sendChunks(json);
                    }

                    Boolean sendChunks(String jsonParams) {
                        try {
                            JSONArray jsonArray = new JSONArray(jsonParams);
                            int totalSongsCount = jsonArray.length();
                            int count = 0;
                            JSONArray subArray = new JSONArray();
                            boolean finished;
                            // count advances for every position, including null entries that are
                            // not copied, so chunk boundaries stay at every 50 positions. For 120
                            // entries, messages go out after 50, 100 and 120, and only the last
                            // has finished=true.
                            for (int i = 0; i < totalSongsCount; i++) {
                                if (jsonArray.opt(i) != null) {
                                    subArray.put(jsonArray.opt(i));
                                }
                                count++;
                                finished = count >= totalSongsCount;
                                if (finished || count % 50 == 0) {
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString(PARAMS_LISTS, subArray.toString());
                                    bundle2.putBoolean(PARAMS_FINISHED, finished);
                                    // The caller's bundle is merged after the chunk keys, so each
                                    // chunk carries the index or play flag, and a caller key named
                                    // "lists" or "finished" would replace the chunk's own.
                                    bundle2.putAll(bundle);
                                    KmaMessenger.getInstance().sendMessage(messageId, bundle2, null);
                                    subArray = new JSONArray();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Returns true in every case, including an empty array, for which no
                        // message is sent, so the caller always receives onSuccess.
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        onResult(isSuccess);
                    }

                    public void onResult(Boolean isSuccess) {
                        callback.onSuccess(null);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable a) {
                    }
                });
    }

    /**
     * Registers the callback for the named event under the given player id. An empty or missing
     * "event" stores nothing and sends no reply.
     */
    private void handleOnParams(String playerId, JSONObject params, IJSCallback callback) {
        String eventName = JsonHelper.getJsonString(params, "event", "");
        if (!TextUtils.isEmpty(eventName)) {
            if (KUGOU_PLAYER_INDEX.equals(playerId)) {
                kgCallbackMap.put(eventName, callback);
            } else {
                miniAppCallbackMap.put(eventName, callback);
            }
        }
    }

    /**
     * The main player plays the position directly. For the mini player, the song's privilege is
     * fetched first and playable_code decides between playing, an error dialog, a membership
     * dialog or a purchase dialog.
     */
    private void playByIndex(String playerId, int index, IJSCallback callback) {
        if (DebugLog.DEBUG)
            DebugLog.d("kg_miniapp", "playByIndex: index=" + index);
        if (KUGOU_PLAYER_INDEX.equals(playerId)) {
            PlaybackServiceUtil.playByPosition(index);
            callback.onSuccess(null);
        } else {
            getSongPrivilege(playerId, index, new CollectApi.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        // getJSONObject throws JSONException when the array is empty or its first
                        // item is not an object; that exception is caught below and printed.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        if (jsonObject == null) {
                            callback.onFail();
                            return;
                        }

                        // A missing playable_code reads as 0 and plays the song.
                        final int playable = jsonObject.optInt("playable_code", 0);
                        switch (playable) {
                            case 0:
                                PlayerManager.playAt(index);
                                callback.onSuccess(null);
                                break;
                            case 1:
                            case 2:
                            case 6:
                                // Codes 1, 2 and 6 each have a message in showErrorDialog; the
                                // song is not played and the callback fails.
                                MusicApi.this.showErrorDialog(playable);
                                callback.onFail();
                                break;
                            case 3:
                                final String label = "开通会员畅享VIP歌曲，支持好音乐";
                                MusicApi.this.openOuterUrlDialog("会员专属歌曲", label, "开通会员",
                                        "稍后考虑", new Runnable() {
                                            @Override
                                            public void run() {
                                                // Hash and global id stay empty when the index is
                                                // outside the current playlist, e.g. after the list
                                                // has changed while the dialog was open.
                                                String hash = "";
                                                String globalId = "";
                                                List<KGMusicWrapper> playList = PlayerManager.getPlaylist();
                                                if (playList != null && index < playList.size()) {
                                                    KGMusic kgMusic = playList.get(index).getKGMusic();
                                                    hash = kgMusic.getHash();
                                                    globalId = kgMusic.getGlobalCollectionId();
                                                }
                                                // Leaves the mini app first, then sends message
                                                // 130001 carrying the context's class under
                                                // reopen_mini_class together with the song
                                                // identifiers.
                                                MiniAppManager.getInstance().getPageManager().handlePageEvent("exitMiniApp", null, null);
                                                MiniAppMessageSender.send(
                                                        MessageBuilder.create(130001)
                                                                .put("reopen_mini_class", MusicApi.this.mContext.getClass())
                                                                .put("params_report_hash", hash)
                                                                .put("params_report_globalCollectionId", globalId)
                                                                .build()
                                                );
                                                // The membership prompt is reported twice: with true
                                                // when it is shown and with false after the user
                                                // confirms.
                                                MusicApi.this.reportVip(false, index);
                                            }
                                        });
                                MusicApi.this.reportVip(true, index);
                                callback.onFail();
                                break;
                            case 4:
                                final String buyHint = "因版权方要求，需购买即可无限畅享";
                                MusicApi.this.openOuterUrlDialog("温馨提示", buyHint, "立即购买",
                                        "取消", new Runnable() {
                                            @Override
                                            public void run() {
                                                MiniAppManager.getInstance().getPageManager().handlePageEvent("exitMiniApp", null, null);
                                                // The purchase link comes from the privilege
                                                // response's sale_url. albumId stays -1 and the
                                                // track name stays empty when the song cannot be
                                                // found.
                                                String url = jsonObject.optString("sale_url", "");
                                                String trackName = "";
                                                long albumId = -1;
                                                List<KGMusicWrapper> playList = PlayerManager.getPlaylist();
                                                if (playList != null && index < playList.size()) {
                                                    KGMusic kgMusic = playList.get(index).getKGMusic();
                                                    if (kgMusic != null) {
                                                        albumId = kgMusic.getAlbumId();
                                                        trackName = kgMusic.getTrackName();
                                                    }
                                                }
                                                MiniAppMessageSender.send(
                                                        MessageBuilder.create(130002)
                                                                .put("reopen_mini_class", MusicApi.this.mContext.getClass())
                                                                .put("pay_album_params_url", url)
                                                                .put("pay_album_params_albumid", String.valueOf(albumId))
                                                                .put("pay_album_params_track_name", trackName)
                                                                .build()
                                                );
                                            }
                                        });
                                callback.onFail();
                                break;
                            // Code 5 and any unknown code neither play nor call the callback.
                            case 5:
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String errMsg) {
                    // When the privilege lookup fails, the song still plays and the caller gets
                    // success.
                    PlayerManager.playAt(index);
                    callback.onSuccess(null);
                }
            });
        }
    }

    /**
     * Receives the songs to copy; copyPlayList passes null when the mini queue is empty and a
     * possibly empty list otherwise.
     */
    public interface CopyCallback {
        void onListReady(ArrayList<KGMusicWrapper> list);
    }

    /**
     * Collects mini-queue songs whose hash is not found in the main queue. The main queue is read
     * on the calling thread, the comparison runs as a BackgroundExecutor task, and the callback is
     * called from inside that task.
     */
    public void copyPlayList(final CopyCallback callback) {

        final List<KGMusicWrapper> playList = PlayerManager.getPlaylist();
        if (playList != null && playList.size() > 0) {
            if (DebugLog.DEBUG)
                DebugLog.i("kg_miniapp", "copyPlayListToKugou mini app player queue size > 0");

            final List<KGMusicWrapper> kgQueue = getKGQueue();

            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    int playSize = playList.size();
                    int kgSize = kgQueue.size();
                    ArrayList<KGMusicWrapper> copyList = new ArrayList<>();
                    // An empty main queue means every mini-queue song is copied without comparing.
                    if (kgSize <= 0) {
                        copyList.addAll(playList);
                    } else {
                        for (int i = 0; i < playSize; i++) {
                            int j = 0;
                            // Nested scan over both queues: if the mini queue is [A, B, C] and the
                            // main queue is [B], j stops early for B, so only A and C are copied.
                            for (j = 0; j < kgSize; j++) {
                                try {
                                    String ss = playList.get(i).getKGMusic().getHash();
                                    String kk = kgQueue.get(j).getKGMusic().getHash();
                                    // A null mini-song hash never matches, so that song is always
                                    // copied.
                                    if (ss != null && ss.equals(kk))
                                        break;
                                } catch (Exception ignored) {
                                    // An exception leaves j below kgSize, so the song being
                                    // checked is treated as present and skipped.
                                    break;
                                }
                            }
                            if (j == kgSize) {
                                copyList.add(playList.get(i));
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onListReady(copyList);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onListReady(null);
            }
        }
    }

    /**
     * onDone runs after either button. Songs are inserted into the main player only on confirm,
     * via insertSongToKugou.
     */
    public void showCopyDialog(final ArrayList<KGMusicWrapper> songs, final Runnable onDone) {
        CopyDialogManager.getInstance().checkAndShow(mContext, "copy", false, new CopyDialogManager.DialogCallback() {
            @Override
            public void onConfirm() {
                insertSongToKugou(songs);
                if (onDone != null)
                    onDone.run();
            }

            @Override
            public void onCancel() {
                if (onDone != null)
                    onDone.run();
            }
        });
    }

    /**
     * Never returns null; a null queue from the service becomes an empty list, which copyPlayList
     * relies on when it reads kgQueue.size().
     */
    private List<KGMusicWrapper> getKGQueue() {
        KGMusicWrapper[] songs = PlaybackServiceUtil.getQueue();
        if (songs != null)
            return new ArrayList<>(Arrays.asList(songs));
        return new ArrayList<>();
    }

    private void insertSongToKugou(ArrayList<KGMusicWrapper> songs) {
        if (DebugLog.DEBUG)
            DebugLog.i("kg_miniapp", "insertSongToKugou copyList size:" + songs.size());
        Bundle data = new Bundle();
        // The list travels as a parcelable list under insert_lists inside a Bundle, which is then
        // sent under "lists" in message 100009.
        data.putParcelableArrayList(PARAMS_INSERT_LISTS, songs);
        MiniAppMessageSender.send(MessageBuilder.create(100009).put(PARAMS_LISTS, data).build());
    }

    /**
     * Synchronous counterpart of invoke. data must be valid JSON, or IllegalStateException is
     * thrown. It returns a player id for createMusicPlayer, a status string or JSON object for
     * getAttribute, and null for anything else.
     */
    @Override
    public Object invokeSync(String event, String data) {
        if (DebugLog.DEBUG)
            DebugLog.d("kg_miniapp", "invokeSync: event=" + event + "," + data);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            throw new IllegalStateException();
        }

        if (KEY_create_music_player.equals(event)) {
            // isInner defaults to true, so a request without it creates the mini player.
            boolean isInner = jsonObject.optBoolean("isInner", true);
            if (isInner) {
                String id = MINI_PLAYER_INDEX;
                if (MiniAppManager.getInstance().hasValidSession()) {
                    final String pid = MiniAppManager.getInstance().getAppSession().getState().getCurrentPid();
                    if (DebugLog.DEBUG) {
                        DebugLog.i("kg_miniapp", "currentAppId " + this.currentAppId + ",pid " + pid);
                    }
                    // The inner player is rebound only when the session pid changes; repeated
                    // creates from the same mini app keep the existing source and listener.
                    if (!this.currentAppId.equals(pid)) {
                        PlayerManager.setSource(pid);
                        createInnerPlayerListener(pid);
                        this.currentAppId = pid;
                    }
                }
                // The mini-player id is returned even without a valid session, in which case no
                // source or listener is set up.
                mCurrentMusicPlayer = MINI_PLAYER_INDEX;
                return id;
            } else {

                // Creating the main player needs the same permission as using it; message 88 with
                // is_register=true registers for its events.
                if (!hasMainPlayerPermission()) {
                    throw new BaseApi.ApiException(40101);
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("is_register", true);
                KmaMessenger.getInstance().sendMessage(88, bundle, null);
                mCurrentMusicPlayer = KUGOU_PLAYER_INDEX;
                return KUGOU_PLAYER_INDEX;
            }
        } else if (KEY_getAttribute.equals(event)) {
            // optString returns an empty string when "id" is missing, which is not the main-player
            // id, so such reads skip the permission check and go to the mini player.
            final String id = jsonObject.optString("id");
            String name = jsonObject.optString("name");
            if (KUGOU_PLAYER_INDEX.equals(id) && !hasMainPlayerPermission()) {
                throw new BaseApi.ApiException(40101);
            }
            if (ATTRIBUTE_PLAYSTATUS.equals(name)) {
                String playStatus = getPlayStatus(id);
                if (TextUtils.isEmpty(playStatus)) {
                    throw new IllegalStateException();
                } else {
                    return playStatus;
                }
            } else if (ATTRIBUTE_INFO.equals(name)) {
                // Only playMode can be empty among these values, since getPlayMode returns "" for
                // unknown codes while the other two always produce text; in that case the call
                // throws IllegalStateException.
                String playStatus = getPlayStatus(id);
                String currentMixId = getCurrentMixId(id);
                String playMode = getPlayMode(id);
                String currentTime = getCurrentPosition(id);
                if (TextUtils.isEmpty(playStatus) || TextUtils.isEmpty(currentMixId)
                        || TextUtils.isEmpty(playMode)) {
                    throw new IllegalStateException();
                } else {
                    final JSONObject object = new JSONObject();
                    try {
                        object.put(ATTRIBUTE_PLAYSTATUS, playStatus);
                        object.put(ATTRIBUTE_CURRENTMIXID, currentMixId);
                        object.put(ATTRIBUTE_PLAYMODE, playMode);
                        // The formatted seconds are parsed back into a number: "1.50" gives 1.5
                        // and ".50" gives 0.5.
                        object.put(ATTRIBUTE_CURRENT_TIME, Double.parseDouble(currentTime));
                        return object;
                    } catch (JSONException e) {
                        // A JSONException falls through to the final return, so the caller gets
                        // null.
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends message 130003 with the song's hash, mix id and global collection id. The position
     * must be inside the current mini playlist, or nothing is sent.
     */
    private void reportVip(boolean isShow, int position) {
        List<KGMusicWrapper> playList = PlayerManager.getPlaylist();
        if (playList != null && playList.size() > 0 && position >= 0 && position < playList.size()) {
            KGMusic music = playList.get(position).getKGMusic();
            String hash = music.getHash();
            String globalId = music.getGlobalCollectionId();
            long mixId = music.getMixId();

            MiniAppMessageSender.send(MessageBuilder.create(130003)
                    .put("params_report_is_show", isShow)
                    .put("params_report_hash", hash)
                    .put("params_report_mixid", Long.valueOf(mixId))
                    .put("params_report_globalCollectionId", globalId)
                    .build()
            );
        }
    }

    private void resetPlayerData() {
        if (DebugLog.DEBUG)
            DebugLog.i("kg_miniapp", "resetPlayerData");
        PlayerManager.pause();
    }

    /**
     * Replaces PlayerManager's listener with one bound to this pid; each of the five player events
     * is forwarded with the pid as task type.
     */
    private void createInnerPlayerListener(final String pid) {
        if (DebugLog.DEBUG)
            DebugLog.i("kg_miniapp", "createInnerPlayerListener");
        PlayerManager.setListener(new PlaybackCallback.PlayerEventListener() {
            @Override
            public void onError(long mixId) {
                innerPlayerCallback(pid, "onError", mixId);
            }

            @Override
            public void onPlay(long mixId) {
                innerPlayerCallback(pid, "onPlay", mixId);
            }

            @Override
            public void onPause(long mixId) {
                innerPlayerCallback(pid, "onPause", mixId);
            }

            @Override
            public void onStop(long mixId) {
                innerPlayerCallback(pid, "onStop", mixId);
            }

            @Override
            public void onEnded(long mixId) {
                innerPlayerCallback(pid, "onEnded", mixId);
            }

        });
    }

    /**
     * Reads "album_audio_ids": a missing array fails with 40102, and more than 1000 ids fails with
     * 40102 plus a message. Otherwise message 90001 is sent, and MiniAppUtil.handleMusicResponse
     * passes the reply to resultCallback.
     */
    private void getSongList(JSONObject params, final IJSCallback callback, final CollectApi.ResultCallback resultCallback) {
        JSONArray array = params.optJSONArray("album_audio_ids");

        if (array == null) {
            callback.onFail(40102);
            return;
        }

        if (array.length() > 1000) {
            callback.onFail("数据不能超过1000", 40102);
            return;
        }
        MiniAppMessageSender.send(MessageBuilder.create(90001)
                .put("album_audio_ids", MusicLibApi.parseJSONArrayToArray(array))
                .setCallback(new MessageCallback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        MiniAppUtil.handleMusicResponse(90001, msg, resultCallback);

                        return true;
                    }
                }).build());
    }

    /**
     * Sends message 90007 with the song's album audio id and hash only for the mini-player id and
     * an index below the playlist size; in every other case resultCallback is never called.
     */
    private void getSongPrivilege(final String appId, final int index, final CollectApi.ResultCallback resultCallback) {
        if (MINI_PLAYER_INDEX.equals(appId)) {
            List<KGMusicWrapper> playList = PlayerManager.getPlaylist();
            if (playList != null && index < playList.size()) {
                final KGMusicWrapper music = playList.get(index);
                MiniAppMessageSender.send(MessageBuilder.create(90007).put("album_audio_id", String.valueOf(music.getAlbumAudioId()))
                        .put("hash", String.valueOf(music.getHash()))
                        .setCallback(new MessageCallback() {
                            @Override
                            public boolean handleMessage(Message msg) {

                                // The reply is handed to resultCallback through
                                // CollectApi.doCallbackInUI.
                                CollectApi.doCallbackInUI(msg, resultCallback);

                                return true;
                            }
                        })
                        .build());
            }
        }
    }

    /**
     * Only codes 1, 2 and 6 have a message; any other code shows nothing. A visible earlier dialog
     * is dismissed before the new single-button dialog is shown.
     */
    private void showErrorDialog(int error) {
        String message = null;
        if (1 == error) {
            message = "因海外地区不能播放";
        } else if (2 == error) {
            message = "因歌曲无版权不能播放";
        } else if (6 == error) {
            message = "因定向版权下架不能播放";
        }
        if (!TextUtils.isEmpty(message)) {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = new MessageDialog(getContext());
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setTitleVisible(false);
            errorDialog.setMessage(message);
            errorDialog.setButtonMode(1);
            errorDialog.setPositiveHint("好的");
            errorDialog.show();
        }
    }

    /**
     * Builds a titled two-button dialog, dismissing any visible earlier one. Confirm dismisses it
     * and then runs tasks, while cancel only dismisses it.
     */
    private void openOuterUrlDialog(String title, String hint, String confirm, String cancel, final Runnable tasks) {
        if (urlDialog != null && urlDialog.isShowing()) {
            urlDialog.dismiss();
        }
        urlDialog = new MessageDialog(MusicApi.this.getContext());
        urlDialog.setCanceledOnTouchOutside(false);
        urlDialog.setTitleVisible(true);
        urlDialog.setTitle(title);
        urlDialog.setMessage(hint);
        urlDialog.setPositiveHint(confirm);
        urlDialog.setNegativeHint(cancel);
        urlDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                urlDialog.dismiss();
                if (tasks != null) {
                    tasks.run();
                }
            }

            @Override
            public void onNegativeClick() {
                urlDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        urlDialog.show();
    }

    /**
     * Packs the event name, the mix id as a string and the pid as task_type into a Bundle. It
     * fires the mini player's registered listener, then passes the pid and event to
     * PlaybackServiceUtil.syncMiniAppPlayerEvent.
     */
    private void innerPlayerCallback(String taskType, String event, long mixId) {
        Bundle b = new Bundle();
        b.putString(MusicApi.PARAM_EVENT, event);
        b.putString(MusicApi.PARAM_MIXID, String.valueOf(mixId));
        b.putString("task_type", taskType);
        playStatusCallback(MusicApi.MINI_PLAYER_INDEX, b);
        PlaybackServiceUtil.syncMiniAppPlayerEvent(taskType, event);
    }

    /**
     * Maps a player state code to a string: 5 "play", 6 "pause", 7 "error", 8 "stop". Any other
     * code, e.g. 0, gives "loading", so the result is never empty.
     */
    private String getPlayStatus(String id) {
        String playStatus;
        int playStatusCode;
        if (KUGOU_PLAYER_INDEX.equals(id)) {
            playStatusCode = PlaybackServiceUtil.getPlayStatus();
        } else {
            playStatusCode = PlayerManager.getState();
        }
        switch (playStatusCode) {
            case 5:
                playStatus = "play";
                break;
            case 6:
                playStatus = "pause";
                break;
            case 7:
                playStatus = "error";
                break;
            case 8:
                playStatus = "stop";
                break;
            default:
                if (DebugLog.DEBUG)
                    DebugLog.i("kg_miniapp", "default playStatusCode=" + playStatusCode);
                playStatus = "loading";
                break;
        }
        if (DebugLog.DEBUG)
            DebugLog.i("kg_miniapp", "playStatus=" + playStatus);
        return playStatus;
    }

    /**
     * The long is returned as decimal text, so this value is never empty; invokeSync's emptiness
     * check on it never triggers.
     */
    private String getCurrentMixId(String id) {
        long mixid;
        if (KUGOU_PLAYER_INDEX.equals(id)) {
            mixid = PlaybackServiceUtil.getCurrentMixId();
        } else {
            mixid = PlayerManager.getPosition();
        }
        return String.valueOf(mixid);
    }

    /**
     * Maps codes to mode names: 1 "repeatList", 2 "repeatSingle", 3 "randPlay". Any other code
     * gives "", which makes invokeSync's info read throw.
     */
    private String getPlayMode(String id) {
        String playerMode;
        int playMode;
        if (KUGOU_PLAYER_INDEX.equals(id)) {
            playMode = PlaybackServiceUtil.getPlayModeValue();
        } else {
            playMode = PlayerManager.getDuration();
        }
        switch (playMode) {
            case 2:
                playerMode = MODE_REPEAT_SINGLE;
                break;
            case 3:
                playerMode = MODE_RAND_PLAY;
                break;
            case 1:
                playerMode = MODE_REPEAT_LIST;
                break;
            default:
                playerMode = "";
        }
        if (DebugLog.DEBUG)
            DebugLog.i("kg_miniapp", "playMode=" + playerMode);
        return playerMode;
    }

    /**
     * Converts milliseconds to seconds with exactly two decimals. The "#" integer pattern drops a
     * leading zero, so 1500 becomes "1.50" and 500 becomes ".50".
     */
    public String getCurrentPosition(String id) {
        String currentPosition;
        long currentTime;
        if (KUGOU_PLAYER_INDEX.equals(id)) {
            currentTime = PlaybackServiceUtil.getCurrentPosition(false);
        } else {
            currentTime = PlayerManager.getProgress();
        }
        DecimalFormat df = new DecimalFormat("#.00");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // The decimal separator is forced to '.', so locales that use a comma still produce text
        // that Double.parseDouble in invokeSync can read.
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        currentPosition = df.format((float) currentTime / 1000);
        return currentPosition;
    }

    /**
     * msec is in milliseconds, as produced by KEY_seek; the main-player branch passes it to
     * PlaybackServiceUtil.seek.
     */
    public void seek(String id, int msec) {
        if (KUGOU_PLAYER_INDEX.equals(id)) {
            PlaybackServiceUtil.seek(msec);
        } else {
            PlayerManager.setVolume(msec);
        }
    }

    /**
     * Looks up the callback registered for the bundle's event under the given player id and sends
     * it "listener" with a JSON object holding mixId. A null bundle, an empty event or no
     * registration does nothing. For example, "onPlay" with mix id "123" sends {"mixId":"123"}.
     */
    public void playStatusCallback(String playerID, Bundle bundle) {
        if (DebugLog.DEBUG)
            DebugLog.i("kg_miniapp", "playStatusCallback playerId：" + playerID);
        if (bundle == null) {
            return;
        }
        String event = bundle.getString(PARAM_EVENT);
        String mixid = bundle.getString(PARAM_MIXID);
        if (DebugLog.DEBUG)
            DebugLog.i("kg_miniapp", "PARAM_EVENT：" + event + ",PARAM_MIXID:" + mixid);
        if (!TextUtils.isEmpty(event)) {
            IJSCallback callback;
            if (KUGOU_PLAYER_INDEX.equals(playerID)) {
                callback = kgCallbackMap.get(event);
            } else {
                callback = miniAppCallbackMap.get(event);
            }

            if (callback != null) {
                callback.callback("listener", JsonHelper.mapToJson(ApiParams.create().putParam("mixId", mixid).getParams()));
            }
        }
    }

    /**
     * After this, postBackStatus does nothing until the next createMusicPlayer call sets the
     * player again.
     */
    public void resetStatus() {
        if (DebugLog.DEBUG)
            DebugLog.i("kg_miniapp", "resetStatus");
        mCurrentMusicPlayer = null;
    }

    /**
     * Acts only while the mini player is the current one, forwarding isBack to
     * PlayerManager.setLooping.
     */
    public void postBackStatus(boolean isBack) {
        if (DebugLog.DEBUG)
            DebugLog.i("kg_miniapp", "postBackStatus isBack = " + isBack);

        if (MINI_PLAYER_INDEX.equals(mCurrentMusicPlayer)) {
            if (DebugLog.DEBUG)
                DebugLog.i("kg_miniapp", "postBackStatus real");
            PlayerManager.setLooping(isBack);
        }
    }
}
