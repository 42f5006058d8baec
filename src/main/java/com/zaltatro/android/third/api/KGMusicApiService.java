/*
 * Exposes playback control, voice-command execution and playback event callbacks to other apps
 * through a bound AIDL binder. Incoming calls reach the IKGMusicApi.Stub, which answers with
 * Bundles carrying an int "code" and, for queries, a "data" value. A PlayerEventAdapter and a
 * BroadcastReceiver registered in onCreate turn player state and broadcast actions into named
 * events, which notifyListeners fans out to every registered ApiEventListener. A successful
 * "verify" call adds the caller's package to allowedPackages; only playSongAtIndex, addToFavourite
 * and registerEventListener check that list. The appId and clientId saved by verify become the
 * fallback identity in the statistics report sent for each call.
 */
package com.zaltatro.android.third.api;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.crossplatform.Utils;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.launcher.Launcher;
import com.zaltatro.android.ugc.history.UgcHistoryHelper;
import com.zaltatro.android.voicehelper.api.model.Result;
import com.zaltatro.android.voicehelper.RecognizeCallback;
import com.zaltatro.android.voicehelper.VoiceCommandHelper;
import com.zaltatro.android.voicehelper.model.ThirdAuth;
import com.zaltatro.android.voicehelper.VoiceRecognizeResult;
import com.zaltatro.android.voicehelper.api.SemanticApi;
import com.zaltatro.android.voicehelper.command.PlaybackHelper;
import com.zaltatro.android.voicehelper.scheme.SchemeUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.report.MusicReporter;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.AlbumEntityDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds only in-memory state, so verified packages, registered listeners and the cached play state
 * all start empty or at 0 each time a new instance is created.
 */
public class KGMusicApiService extends Service {
    private final String logTag = KGMusicApiService.class.getSimpleName();
    /**
     * Package names allowed past isCallerAllowed. Binder threads read it and the RxJava io thread
     * in verifyPackage writes it, which is why a CopyOnWriteArrayList is used; it only grows, and
     * entries are never removed.
     */
    private List<String> allowedPackages = new CopyOnWriteArrayList();
    /**
     * Set by every verifyPackage call, before the check passes or fails, and read by reportCall as
     * the fallback when a request carries no appid or client.
     */
    private String appId;
    private String clientId;
    /**
     * Last state written by playbackListener and returned as-is by getCurrentPlayState; it stays 0
     * until the first player event arrives after this service is created.
     */
    private int playState = 0;
    /**
     * Remote listeners added by registerEventListener; every listener gets every event, whatever
     * types it asked for, and an entry leaves only through unregisterEventListener.
     */
    private List<ApiEventListener> listeners = new CopyOnWriteArrayList();

    /**
     * Each callback writes its own state number into playState, then sends the same number under
     * "playState" in an API_EVENT_PLAY_STATE_CHANGED event. onPause and onInterrupted both use 4.
     * onPrepared sends nothing.
     */
    private PlayerEventAdapter playbackListener = new PlayerEventAdapter() {
        @Override
        public void onBufferingUpdate(int add, int percent) throws RemoteException {
            playState = 7;
            Bundle args = new Bundle();
            args.putInt("playState", 7);
            notifyListeners("API_EVENT_PLAY_STATE_CHANGED", args);
        }

        @Override
        public void onPause() throws RemoteException {
            playState = 4;
            Bundle args = new Bundle();
            args.putInt("playState", 4);
            notifyListeners("API_EVENT_PLAY_STATE_CHANGED", args);
        }

        @Override
        public void onStop() throws RemoteException {
            playState = 5;
            Bundle args = new Bundle();
            args.putInt("playState", 5);
            notifyListeners("API_EVENT_PLAY_STATE_CHANGED", args);
        }

        @Override
        public void onLoading() throws RemoteException {
            playState = 8;
            Bundle args = new Bundle();
            args.putInt("playState", 8);
            notifyListeners("API_EVENT_PLAY_STATE_CHANGED", args);
        }

        @Override
        public void onCompletion() throws RemoteException {
            playState = 6;
            Bundle args = new Bundle();
            args.putInt("playState", 6);
            notifyListeners("API_EVENT_PLAY_STATE_CHANGED", args);
        }

        @Override
        public void onInterrupted() throws RemoteException {
            playState = 4;
            Bundle args = new Bundle();
            args.putInt("playState", 4);
            notifyListeners("API_EVENT_PLAY_STATE_CHANGED", args);
        }

        // Only delegates to the adapter, so preparation changes neither playState nor what
        // listeners see.
        @Override
        public void onPrepared() throws RemoteException {
            super.onPrepared();
        }

        @Override
        public void onPlay() throws RemoteException {
            playState = 3;
            Bundle args = new Bundle();
            args.putInt("playState", 3);
            notifyListeners("API_EVENT_PLAY_STATE_CHANGED", args);
        }

        @Override
        public void onIdle() throws RemoteException {
            playState = 0;
            Bundle args = new Bundle();
            args.putInt("playState", 0);
            notifyListeners("API_EVENT_PLAY_STATE_CHANGED", args);
        }
    };

    /**
     * Translates playback broadcasts into API events. Only the actions handled in the branches
     * below produce events, and an action that matches no branch is ignored.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.isDebug)
                DebugLog.d(logTag, "StatusChangeListener, action:" + action);
            if ("com.zaltatro.android.action.playback_service_initialized".equals(action)) {
                // Adds playbackListener again whenever this broadcast arrives, on top of the
                // registration in onCreate, then sends the initialized event with a null Bundle.
                PlaybackServiceUtil.addPlayStateListener(playbackListener);
                notifyListeners("API_EVENT_PLAY_SERVICE_INITIALIZED", null);
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // Sends the same Bundle that a getCurrentSong call returns, so code 15 reaches
                // listeners when nothing is loaded.
                notifyListeners("API_EVENT_PLAY_SONG_CHANGED", getCurrentSongBundle());
            } else if ("com.zaltatro.android.music.queuechanged".equals(action)) {
                // Converts every queue entry to a Data.Song. A wrapper whose getKGMusic() returns
                // null yields a null element, which Gson writes as null in the JSON array.
                KGMusicWrapper[] list = Utils.getQueue();
                List<Data.Song> songList = new ArrayList(list.length);
                for (int i = 0; i < list.length; i++) {
                    songList.add(toSong(list[i].getKGMusic()));
                }
                Bundle args = new Bundle();
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                args.putInt("playListSize", songList.size());
                args.putString("data", gson.toJson(songList));
                notifyListeners("API_EVENT_PLAY_LIST_CHANGED", args);
            } else if ("com.zaltatro.android.action.traffic.protection".equals(action)) {
                // The traffic-protection broadcast only becomes an event while the device is on a
                // mobile network; on other networks it is dropped.
                if (DisplayUtils.isMobileNetwork(KGCommonApplication.getContext())) {
                    notifyListeners("API_EVENT_MUSIC_BLOCKED_NO_WIFI", null);
                }
            } else if ("com.zaltatro.android.action.show_offline_dialog".equals(action)) {
                // Sends the Wi-Fi-only event only when a network is connected and traffic
                // protection is on. With no network, or with protection off, the broadcast
                // produces no event.
                if (NetworkUtils.isNetworkConnected(KGMusicApiService.this)) {
                    if (DisplayUtils.isTrafficProtectionOn(KGMusicApiService.this)) {
                        notifyListeners("API_EVENT_MUSIC_BLOCKED_WIFI_ONLY", null);
                    }
                }
            }
        }
    };
    /**
     * Runs on binder threads of the calling process's transactions, so Binder.getCallingUid inside
     * these methods identifies the remote caller.
     */
    private IBinder binder = new IKGMusicApi.Stub() {

        @Override
        public Bundle callApi(String type, Bundle args) throws RemoteException {
            // The call is reported before the privacy check, so calls that are then refused with
            // code 6 are still counted.
            reportCall(type, args);
            if (PrivacyUtil.isRestricted()) {
                return createCodeBundle(6);
            }
            // Of the synchronous calls, only playSongAtIndex and addToFavourite check the caller
            // against allowedPackages. The play-control calls return code 15 when no current music
            // wrapper exists.
            switch (type) {
                case "getCurrentSong":
                    return getCurrentSongBundle();
                case "getCurrentPlayState":
                    Bundle result = new Bundle();
                    // Returns the cached value from playbackListener rather than asking the
                    // player, so it lags until the next state event arrives.
                    result.putInt("data", playState);
                    return result;
                case "getCurrTime":
                    long currTime = PlaybackServiceUtil.getCurrentPosition();
                    Bundle result2 = new Bundle();
                    result2.putLong("data", currTime);
                    return result2;
                case "getTotalTime":
                    long time = PlaybackServiceUtil.getDuration();
                    Bundle result3 = new Bundle();
                    result3.putLong("data", time);
                    return result3;
                case "playMusic":
                    if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
                        return createCodeBundle(15);
                    } else {
                        PlaybackServiceUtil.play();
                        return createSuccessBundle();
                    }
                case "pauseMusic":
                    if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
                        return createCodeBundle(15);
                    } else {
                        PlaybackServiceUtil.pause(10);
                        return createSuccessBundle();
                    }
                case "playSongAtIndex":
                    if (!isCallerAllowed()) {
                        return createNoPermissionBundle();
                    }
                    if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
                        return createCodeBundle(15);
                    } else {
                        // Takes the zero-based "data", shifts it to one-based, wraps values below
                        // 1 around the queue end, clamps to [1, queueSize], then shifts back. With
                        // queueSize 5: data 2 gives index 3, so song 2 plays. data -1 gives 0,
                        // wrapped to 5, so song 4 (the last) plays. data -10 gives -9, wrapped to
                        // -4, clamped to 1, so song 0 plays. data 10 gives 11, clamped to 5, so
                        // song 4 plays.
                        int index = args.getInt("data") + 1;
                        int queueSize = PlaybackServiceUtil.getQueueSize();
                        // With an empty queue nothing is played, but success is still returned.
                        if (queueSize > 0) {
                            // a negative index counts back from the end of the queue
                            if (index < 1) {
                                index = queueSize + index;
                            }
                            if (index < 1) {
                                index = 1;
                            }
                            PlaybackServiceUtil.playByIndex((index > queueSize ? queueSize : index) - 1);
                        }
                        return createSuccessBundle();
                    }
                case "next":
                    if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
                        return createCodeBundle(15);
                    } else {
                        PlaybackServiceUtil.next(143);
                        return createSuccessBundle();
                    }
                case "previous":
                    if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
                        return createCodeBundle(15);
                    } else {
                        PlaybackServiceUtil.previous(143);
                        return createSuccessBundle();
                    }

                // Always asks to add; addCurrentSongToFavourite applies its own login and song
                // checks, on top of the permission and current-wrapper checks done here.
                case "addToFavourite":
                    if (!isCallerAllowed()) {
                        return createNoPermissionBundle();
                    }
                    if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
                        return createCodeBundle(15);
                    } else {
                        return addCurrentSongToFavourite(true);
                    }
                case "showPlayer":
                    // Starting an activity from a Service context needs a new-task flag; the extra
                    // lets the player page tell this entry point apart.
                    Intent intent = new Intent(KGMusicApiService.this, MediaActivity.class);
                    intent.putExtra("from_kumusicapi", true);
                    intent.setAction("com.zaltatro.android.show_playpage");
                    intent.setFlags(335544320);
                    startActivity(intent);
                    return createSuccessBundle();
                case "showDailyBill":
                    Intent intent2 = new Intent(KGMusicApiService.this, MediaActivity.class);
                    intent2.setAction("com.zaltatro.android.show_dailybill_page");
                    intent2.setFlags(335544320);
                    startActivity(intent2);
                    // The daily bill page is opened in every case. Code 12 is returned only when
                    // there is no valid user and Launcher says login is required for case 2.
                    if (UserPrefs.hasValidUser() || !Launcher.isLoginRequired(2)) {
                        return createSuccessBundle();
                    } else {
                        Bundle result4 = new Bundle();
                        result4.putInt("code", 12);
                        return result4;
                    }
                case "showLocalMusic":
                    Intent intent3 = new Intent(KGMusicApiService.this, MediaActivity.class);
                    intent3.setAction("com.zaltatro.android.show_localmusic_page");
                    // Uses only FLAG_ACTIVITY_NEW_TASK, unlike the two page calls above.
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent3);
                    return createSuccessBundle();
                default:
                    // Any type name not matched above gets code 3.
                    return createCodeBundle(3);
            }
        }

        @Override
        public void callApiAsync(String type, Bundle args, PlayerStateCallback callback) throws RemoteException {
            reportCall(type, args);
            if (PrivacyUtil.isRestricted()) {
                Bundle result = new Bundle();
                result.putInt("code", 6);
                if (callback != null) {
                    callback.onResult(result);
                }
                return;
            }
            switch (type) {
                case "verify":
                    verifyPackage(args, callback);
                    break;
                case "kgSemanticSlots":
                    // The appId, timestamp and client locals belong to this request only; they
                    // shadow the service's appId field and never update it.
                    String query = args.getString("query");
                    String semanticSlot = args.getString("semanticslots");
                    String appId = args.getString("appid");
                    String ver = args.getString("ver");
                    String timestamp = args.getString("timestamp");
                    String sign = args.getString("sign");
                    String client = args.getString("client");
                    // A request needs at least one of query or semanticslots, plus every one of
                    // appid, ver, timestamp, sign and client; any gap gets code 1 with an error
                    // string.
                    if ((TextUtils.isEmpty(query) && TextUtils.isEmpty(semanticSlot)) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(ver) || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(client)) {
                        if (DebugLog.isDebug) {
                            // The sign value is masked as *** whenever it is present; it is
                            // printed only when empty.
                            DebugLog.d("voice-scheme", "参数缺失  " + "query=" + query + ", semanticslots=" + semanticSlot + ", appid=" + appId + ", ver=" + ver + ", sign=" + (TextUtils.isEmpty(sign) ? sign : "***") + ", client=" + client + ", timestamp=" + timestamp);
                        }
                        Bundle result = new Bundle();
                        result.putInt("code", 1);
                        result.putString("error", "参数缺失");
                        if (callback != null) {
                            callback.onResult(result);
                        }
                        return;
                    }
                    // mode 0 means semantic slots; mode 1 means a free-text query, which wins when
                    // both are supplied.
                    long clientTime = 0l;
                    int mode = 0;
                    try {
                        // A non-numeric timestamp throws NumberFormatException, as does an
                        // undecodable escape in URLDecoder, and both are answered below with code
                        // 1 and the exception message.
                        clientTime = Long.parseLong(timestamp);
                        if (!TextUtils.isEmpty(query)) {
                            // URLDecoder turns %xx sequences into UTF-8 characters and '+' into a
                            // space, so "play+song%21" becomes "play song!".
                            query = URLDecoder.decode(query, "utf-8");
                            mode = 1;//搜索模式
                        } else {
                            semanticSlot = URLDecoder.decode(semanticSlot, "utf-8");
                        }
                        client = URLDecoder.decode(client, "utf-8");
                    } catch (Exception e) {
                        String bugReport = "query=" + query + ", semanticslots=" + semanticSlot + ", client=" + client + ", timestamp=" + timestamp;
                        if (DebugLog.isDebug) {
                            DebugLog.d("voice-scheme", "参数错误  " + bugReport + e.getMessage());
                        }
                        Bundle result = new Bundle();
                        result.putInt("code", 1);
                        result.putString("error", "参数错误:" + e.getMessage());
                        if (callback != null) {
                            callback.onResult(result);
                        }
                        return;
                    }
                    // JSON validity is checked only after decoding and only for slot mode; a query
                    // is passed on as free text.
                    if (mode == 0 && !SchemeUtils.isValidJson(semanticSlot)) {
                        if (DebugLog.isDebug) {
                            DebugLog.d("voice-scheme", "semanticslots不是有效的JSON字符串  " + semanticSlot);
                        }
                        Bundle result = new Bundle();
                        result.putInt("code", 1);
                        result.putString("error", "semanticslots不是有效的JSON字符串");
                        if (callback != null) {
                            callback.onResult(result);
                        }
                        return;
                    }
                    // Shared result handler for the query path; the slot path reports through its
                    // own SemanticResultCallback below.
                    final RecognizeCallback recognizeCallback = new RecognizeCallback() {
                        @Override
                        public void onRequestSuccess(VoiceRecognizeResult recognizeResult) {
                            // When the result or its action is null, nothing is executed and the
                            // caller's callback is never invoked.
                            if (recognizeResult != null && recognizeResult.getAction() != null) {
                                // In FM player mode a user preference is switched off before the
                                // action runs.
                                if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {//FM模式
                                    UserPrefs.setKey10107Enabled(false);
                                }
                                Context context = KGMusicApiService.this;

                                // Prefers the live MediaActivity as the context when its reference
                                // still resolves, and otherwise falls back to this service.
                                if (MediaActivity.instance != null && MediaActivity.instance.get() != null) {
                                    context = MediaActivity.instance.get();
                                }

                                // The action's int result goes into ItemInfo.toBundle together
                                // with the recognition result to form the reply.
                                int result = recognizeResult.getAction().execute(context);

                                Bundle bundle = ItemInfo.toBundle(result, recognizeResult);
                                try {
                                    if (callback != null) {
                                        callback.onResult(bundle);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (DebugLog.isDebug) {
                                    DebugLog.d(logTag, "onRequestSuccess result: " + result + ", recognizeResult: " + recognizeResult.toString());
                                }
                            }
                        }

                        @Override
                        public void onRequestFailed(VoiceRecognizeResult recognizeResult) {
                            // An empty server message is replaced by a fixed retry message, so
                            // "error" is never empty here.
                            String errorMsg = TextUtils.isEmpty(recognizeResult.getErrorMessage()) ? "网络错误，请重试" : recognizeResult.getErrorMessage();
                            Bundle bundle = new Bundle();
                            // Server error 102005 maps to code 15; every other failure maps to
                            // code 2.
                            if (recognizeResult.getErrorCode() == 102005) {
                                bundle.putInt("code", 15);
                            } else {
                                bundle.putInt("code", 2);
                            }
                            bundle.putString("error", errorMsg);
                            try {
                                if (callback != null) {
                                    callback.onResult(bundle);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.d(logTag, "onRequestFailed errorMsg: " + errorMsg + ", recognizeResult: " + recognizeResult.toString());
                            }
                        }
                    };
                    // Carries the caller's signature material to the voice backend; the request's
                    // appid goes in as the client id, while client is passed separately.
                    ThirdAuth thirdAuth = new ThirdAuth();
                    thirdAuth.setClientid(appId);
                    thirdAuth.setClientver(ver);
                    thirdAuth.setClienttime(clientTime);
                    thirdAuth.setSignature(sign);
                    if (mode != 0) {//搜索模式
                        VoiceCommandHelper.requestByQuery(query, client, thirdAuth, recognizeCallback);
                    } else {
                        Context context = KGMusicApiService.this;
                        if (MediaActivity.instance != null && MediaActivity.instance.get() != null) {
                            context = MediaActivity.instance.get();
                        }
                        // Here the context for executing the action is chosen once, before the
                        // request is sent.
                        VoiceCommandHelper.requestBySemanticSlots(context, semanticSlot, client, thirdAuth, recognizeCallback, new VoiceCommandHelper.SemanticResultCallback() {
                            @Override
                            public void onResult(int status, String msg, int result, VoiceRecognizeResult recognizeResult) {
                                // Status 0 means success, and the reply comes from
                                // ItemInfo.toBundle. Otherwise status -1 maps to code 11 and any
                                // other status to code 1, with msg as the error.
                                if (status == 0) {
                                    Bundle bundle = ItemInfo.toBundle(result, recognizeResult);
                                    try {
                                        callback.onResult(bundle);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    return;
                                }

                                Bundle bundle = new Bundle();
                                bundle.putInt("code", status == -1 ? 11 : 1);
                                bundle.putString("error", msg);
                                try {
                                    if (callback != null) {
                                        callback.onResult(bundle);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
                default:
                    // Unknown async types get code 3, the same as unknown synchronous ones.
                    if (callback != null) {
                        callback.onResult(createCodeBundle(3));
                    }
            }
        }

        // Refuses callers not in allowedPackages with code 4. On success it returns null, so
        // callers must treat null as accepted.
        @Override
        public Bundle registerEventListener(List<String> types, ApiEventListener listener) throws RemoteException {
            if (!isCallerAllowed()) {
                return createNoPermissionBundle();
            }
            listeners.add(listener);
            // A listener asking for the initialized event gets it at once if the playback service
            // is already up, because the broadcast may have fired before it registered.
            if (types.contains("API_EVENT_PLAY_SERVICE_INITIALIZED")) {
                if (PlaybackServiceUtil.isInitialized()) {
                    listener.onEvent("API_EVENT_PLAY_SERVICE_INITIALIZED", null);
                }
            }
            return null;
        }

        @Override
        public Bundle unregisterEventListener(List<String> types, ApiEventListener listener) throws RemoteException {
            // Needs no permission; removing a listener that was never added does nothing.
            listeners.remove(listener);
            return null;
        }

        // Reads identity from the request when both appid and client are present; if either is
        // empty, both fall back to the values saved by the last verify, which may still be null.
        private void reportCall(String type, Bundle args) {
            String appId = "";
            String clientId = "";
            if (args != null) {
                appId = args.getString("appid");
                clientId = args.getString("client");
            }
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(clientId)) {
                appId = KGMusicApiService.this.appId;
                clientId = KGMusicApiService.this.clientId;
            }
            // client goes into svar1, the call type into svar2 and the app id into svar3.
            StatisticsReporter.report(new StatisticsEvent(KGMusicApiService.this.getApplicationContext(), EasyTraceEvent.EVENT_ID)
                    .setSvar1(clientId).setSvar2(type).setAbsSvar3(appId));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "onCreate " + toString());
        }
        // Registers for the playback broadcasts that statusReceiver handles; onDestroy undoes this
        // and the listener registration, so the two must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.playback_service_initialized");
        filter.addAction("com.zaltatro.android.music.nextsong");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.music.queuechanged");
        filter.addAction("com.zaltatro.android.action.show_offline_dialog");
        filter.addAction("com.zaltatro.android.action.traffic.protection");
        BroadcastHelper.registerReceiver(statusReceiver, filter);
        // Adds the state listener now for a playback service that is already running;
        // statusReceiver adds it again when it sees the initialized broadcast.
        PlaybackServiceUtil.addPlayStateListener(playbackListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "onStartCommand");
            DebugLog.d(logTag, intent.getStringExtra("scheme"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Hands the same binder to every client, whatever the intent's action.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (DebugLog.isDebug)
            DebugLog.d(logTag, "intent : " + intent.getAction());
        return binder;
    }

    /**
     * Resolves the calling uid to a name with getNameForUid and checks it against allowedPackages.
     * This must run inside the incoming binder call, because outside it getCallingUid returns this
     * process's own uid.
     */
    private boolean isCallerAllowed() {
        String pkg = getPackageManager().getNameForUid(Binder.getCallingUid());
        return allowedPackages.contains(pkg);
    }

    /**
     * Code 4 is the refusal answer for every permission-checked call.
     */
    private Bundle createNoPermissionBundle() {
        Bundle result = new Bundle();
        result.putInt("code", 4);
        return result;
    }

    /**
     * Fast path: a package already allowed succeeds at once without a network check. Otherwise the
     * signature fields go to SemanticApi.authVoice on the io scheduler, and the package is allowed
     * only when the response reports success with status 1.
     */
    private void verifyPackage(Bundle args, final PlayerStateCallback callback) {
        String pkg = getPackageManager().getNameForUid(Binder.getCallingUid());
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "verifyPackage callingAppPackage: " + pkg);
        }
        // The ids are stored on the service before verification, whatever its outcome, and
        // reportCall later uses them as its fallback.
        String appId = args.getString("appid");
        String clientId = args.getString("client");
        this.appId = appId;
        this.clientId = clientId;

        if (allowedPackages.contains(pkg)) {
            try {
                callback.onResult(createSuccessBundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        String ver = args.getString("ver");
        // Read with getLong, unlike kgSemanticSlots which takes the timestamp as a String; a
        // missing or non-long value reads as 0.
        long timestamp = args.getLong("timestamp");
        String sign = args.getString("sign");
        // The package name is captured now, while the binder call is active, because the
        // subscriber runs later on another thread where the calling uid would no longer identify
        // the caller.
        final String finalPkg = pkg;
        ThirdAuth thirdAuth = new ThirdAuth();
        thirdAuth.setClientid(appId);
        thirdAuth.setClientver(ver);
        thirdAuth.setClienttime(timestamp);
        thirdAuth.setSignature(sign);
        SemanticApi.getInstance().authVoice(thirdAuth).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Result<Object> result = (Result<Object>) o;
                if (DebugLog.isDebug) {
                    DebugLog.d(logTag, "kgThirdAuth: " + result.toString());
                }
                if (callback != null) {
                    try {
                        // A failed result or any status other than 1 gets code -1.
                        if (!result.isSuccess() || result.getStatus() != 1) {
                            callback.onResult(createCodeBundle(-1));
                        } else {
                            callback.onResult(createSuccessBundle());
                            // The package is added after the callback has been answered, so a call
                            // arriving in between can still be refused.
                            allowedPackages.add(finalPkg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Action1() {
            // A thrown error, such as a network failure, also answers with code -1.
            @Override
            public void call(Object o) {
                if (DebugLog.isDebug) {
                    DebugLog.d(logTag, "kgThirdAuth: " + ((Throwable) o).getMessage());
                }
                try {
                    callback.onResult(createCodeBundle(-1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Delivers one event to each listener in turn. An exception from one listener, such as a dead
     * remote process, is caught so the rest still receive it, but that listener stays registered.
     */
    private void notifyListeners(String name, Bundle args) {
        if (listeners != null && !listeners.isEmpty()) {
            for (ApiEventListener cb : listeners) {
                try {
                    cb.onEvent(name, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the Data.Song sent to clients from a queue entry. When singer or track name is empty
     * and a display name exists, the display name is split into both. Album details are filled
     * only when the album id is all digits.
     */
    private Data.Song toSong(KGMusic song) {
        if (song == null) {
            return null;
        }
        String singer = song.getSingerName();
        String song2 = song.getTrackName();
        boolean invalidSinger = TextUtils.isEmpty(singer);
        boolean invalidSong = TextUtils.isEmpty(song2);
        // Overwrites both fields even when only one is empty. "Artist - Title" splits at " - "
        // into "Artist" and "Title"; "Artist-Title" falls back to a bare "-". pos must be above 0,
        // so a name starting with "-" or lacking one keeps the original values.
        if ((invalidSinger || invalidSong) && !TextUtils.isEmpty(song.getDisplayName())) {
            String title = song.getDisplayName();
            int pos = title.indexOf(" - ");
            int len = 3;
            if (pos == -1) {
                pos = title.indexOf("-");
                len = 1;
            }
            if (pos > 0) {
                singer = title.substring(0, pos).trim();
                song2 = title.substring(pos + len).trim();
            }
        }
        Data.Song out = new Data.Song();
        Data.Singer singerInfo = new Data.Singer();
        Data.Album albumInfo = new Data.Album();
        out.setId(String.valueOf(song.getSongId()));
        out.setName(song2);
        singerInfo.setName(singer);
        // A non-numeric album id leaves albumInfo without an id, name or cover.
        if (!TextUtils.isEmpty(song.getAlbumIdString()) && TextUtils.isDigitsOnly(song.getAlbumIdString())) {
            int albumId = Integer.parseInt(song.getAlbumIdString());
            albumInfo.setId(albumId);
            // Looks up by album id first, then by display name, hash and duration; if both miss,
            // only the id is set.
            AvatarAlbumEntity album = AlbumEntityDao.getAlbum(albumId);
            if (album == null) {
                album = AlbumEntityDao.findAlbum(song.getDisplayName(), song.getHash(), song.getDuration());
            }
            if (album != null) {
                albumInfo.setName(album.getAlbumName());
                // The stored image URL holds a {size} placeholder, filled with 240 here.
                albumInfo.setCoverUrl(album.getImageUrl().replace("{size}", "240"));
            }
        }
        out.setSinger(singerInfo);
        out.setAlbum(albumInfo);
        out.setMid(song.getHash());
        return out;
    }

    /**
     * Same mapping as the KGMusic overload, reading getSongName and getAlbumId instead. Only this
     * overload also fills the VIP flag and fee type; it is the one used for the current song.
     */
    private Data.Song toSong(KGSong song) {
        if (song == null) {
            return null;
        }
        String singer = song.getSingerName();
        String song2 = song.getSongName();
        boolean invalidSinger = TextUtils.isEmpty(singer);
        boolean invalidSong = TextUtils.isEmpty(song2);
        if ((invalidSinger || invalidSong) && !TextUtils.isEmpty(song.getDisplayName())) {
            String title = song.getDisplayName();
            int pos = title.indexOf(" - ");
            int len = 3;
            if (pos == -1) {
                pos = title.indexOf("-");
                len = 1;
            }
            if (pos > 0) {
                singer = title.substring(0, pos).trim();
                song2 = title.substring(pos + len).trim();
            }
        }
        Data.Song out = new Data.Song();
        Data.Singer singerInfo = new Data.Singer();
        Data.Album albumInfo = new Data.Album();
        out.setId(String.valueOf(song.getSongId()));
        out.setName(song2);
        singerInfo.setName(singer);
        if (!TextUtils.isEmpty(song.getAlbumId()) && TextUtils.isDigitsOnly(song.getAlbumId())) {
            int albumId = Integer.valueOf(song.getAlbumId());
            albumInfo.setId(albumId);
            AvatarAlbumEntity album = AlbumEntityDao.getAlbum(albumId);
            if (album == null) {
                album = AlbumEntityDao.findAlbum(song.getDisplayName(), song.getHash(), song.getDuration());
            }
            if (album != null) {
                albumInfo.setName(album.getAlbumName());
                albumInfo.setCoverUrl(album.getImageUrl().replace("{size}", "240"));
            }
        }
        out.setSinger(singerInfo);
        out.setAlbum(albumInfo);
        out.setMid(song.getHash());
        // Privilege 1 marks the song as VIP; any other value marks it as not VIP.
        out.setVip(song.getPrivilege() == 1);
        out.setFeeType(song.getFeeType());
        return out;
    }

    /**
     * Needs both a current wrapper and a current KGSong; if either is missing the Bundle holds
     * only code 15, and no "data".
     */
    private Bundle getCurrentSongBundle() {
        Bundle args = new Bundle();
        if (PlaybackServiceUtil.getCurKGMusicWrapper() == null || PlaybackServiceUtil.getCurKGSong() == null) {
            args.putInt("code", 15);
        } else {
            KGSong song = PlaybackServiceUtil.getCurKGSong();
            args.putInt("code", 0);
            // The JSON is built with the same non-escaping Gson as the queue event, so both
            // payloads encode titles the same way.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            args.putString("data", gson.toJson(toSong(song)));
        }
        return args;
    }

    private Bundle createSuccessBundle() {
        Bundle result = new Bundle();
        result.putInt("code", 0);
        return result;
    }

    /**
     * The general form of the reply Bundle; createSuccessBundle is this with code 0.
     */
    private Bundle createCodeBundle(int code) {
        Bundle result = new Bundle();
        result.putInt("code", code);
        return result;
    }

    /**
     * Checks run in order: no valid user gives code 12; no stored KGMusic for the current hash
     * gives code 15; no current wrapper gives code 15. Adding a song that is already in the
     * playlist does nothing and still returns success.
     */
    private Bundle addCurrentSongToFavourite(boolean add) {
        if (!UserPrefs.hasValidUser()) {
            return createCodeBundle(12);
        }

        String hash = PlaybackServiceUtil.getCurrentHashvalue();
        KGMusic song = KGMusicDao.getKGMusicByMusicHash(hash);

        if (song == null) {
            return createCodeBundle(15);
        }
        // Source type 8 marks a favourite made during kuqun playback or while KuqunManager is
        // active, and 4 marks every other favourite; a UGC song overrides this below.
        boolean isInKuqun = PlaybackServiceUtil.isKuqunPlaying() || KuqunManager.getInstance().isActive();
        song.setSourceType(isInKuqun ? 8 : 4);

        Playlist favoritePlaylist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        // Uses the playlist found by name with type 2, unless the user id is 0 or that lookup
        // finds nothing, in which case it loads the playlist with id 1.
        Playlist playlist = UserPrefs.getUserId() == 0L || favoritePlaylist == null ? KGPlayListDao.getPlaylistById(1L) : favoritePlaylist;

        int playlistId = playlist.getListId();
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper == null) {
            return createCodeBundle(15);
        }

        Initiator reportPlObj = MusicReporter.initiatorOf(wrapper, "VoiceHelper");
        if (add) {
            // A song counts as already favourited when the playlist has a row matching the
            // wrapper's mix id and the hash.
            boolean favorite = PlaylistSongDao.countSong(playlistId, wrapper.getMixId(), hash) > 0;
            if (!favorite) {
                // Copies source, track name and remark from the playing wrapper onto the stored
                // record, so the favourite reflects what is playing now.
                song.setSource(wrapper.getSource());
                if (wrapper.hasKGMusic()) {
                    song.setTrackName(wrapper.getKGMusic().getTrackName());
                    song.setRemark(wrapper.getKGMusic().getRemark());
                }

                if (UgcHistoryHelper.isUgcMusic(wrapper.getKGMusic())) {
                    song.setSourceType(wrapper.getKGMusic().getSourceType());
                }

                List<KGMusic> temp = new ArrayList();
                temp.add(song);
                MusicFeesListener feeAdapter = PlaybackHelper.getFeesListener();
                // Only kuqun playback goes through KuqunUtils. An active KuqunManager without
                // kuqun playback still uses CloudMusicUtil, though it did set source type 8 above.
                if (PlaybackServiceUtil.isKuqunPlaying()) {
                    KuqunUtils.addToCloudPlaylistDefault(reportPlObj, playlist, temp, "PlayerFragment", feeAdapter);
                } else {
                    CloudMusicUtil.getInstance().favoriteMusics(reportPlObj, true, temp, playlist, false, true, null, "PlayerFragment", false, feeAdapter);
                }
            }
        } else {
            // Removing a song that is not in the playlist is treated as success. Only a delete
            // that reports failure gives code 11.
            CloudMusicItem cloudItem = PlaylistSongDao.getSongItem(playlist.getListId(), wrapper.getMixId(), hash);
            if (cloudItem != null) {
                List<CloudMusicItem> toDelete = new ArrayList();
                toDelete.add(cloudItem);
                if (!CloudMusicUtil.getInstance().deleteMusicsBySongs(KGMusicApiService.this, reportPlObj, toDelete, playlist.getListId(), false)) {
                    return createCodeBundle(11);
                }
            }
        }
        return createSuccessBundle();
    }

    /**
     * Unregisters exactly what onCreate registered, so no callbacks reach this instance once it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(statusReceiver);
        PlaybackServiceUtil.removePlayStateListener(playbackListener);
    }
}
