/*
 * Forwards a mini app's music list and playback commands to the playback service, and relays
 * player events back to registered kma ids. List chunks are handled one at a time on a
 * single-thread executor. The executor keeps a partial list per action in pendingLists and sends
 * one broadcast when the final chunk arrives. A single PlayerEventAdapter is registered for the
 * first kma id and unregistered when the last one is removed. Every event it receives is sent as a
 * message to each id in mKmaSet.
 */
package com.zaltatro.android.app.miniapp.main.process.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MiniAppPlayerController {

    /**
     * Maps an action to the list body joined so far. It is read and written only inside
     * appendMusicList's map step, which runs on listExecutor. The entry is removed after the final
     * chunk or after any error.
     */
    private HashMap<String, StringBuilder> pendingLists = new HashMap<>();

    //分段按到达顺序在同一线程上拼接
    private final ExecutorService listExecutor = Executors.newSingleThreadExecutor();

    private static class SingletonHolder {
        static MiniAppPlayerController INSTANCE = new MiniAppPlayerController();
    }

    public static MiniAppPlayerController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MiniAppPlayerController() {

    }

    /**
     * The add action is the key in pendingLists, so add chunks are joined separately from insert
     * chunks.
     */
    public void addToPlayQueue(int processId, Bundle bundle, String callback) {
        String action = "com.zaltatro.android.action.action_mini_app_add_play_queue";
        appendMusicList(bundle, action);
    }

    /**
     * Uses the insert action, which keeps insert chunks in their own pendingLists entry apart from
     * any add chunks in progress.
     */
    public void insertToPlayQueue(int processId, Bundle bundle, String callback) {
        String action = "com.zaltatro.android.action.action_mini_app_insert_play_queue";
        appendMusicList(bundle, action);
    }

    //歌单分段传入，按action拼接，收到最后一段后再发广播
    private void appendMusicList(Bundle bundle, final String action) {
        // A null bundle is dropped without a broadcast, and any partial list for this action stays
        // pending.
        if (bundle != null) {
            Observable.just(bundle)
                    .subscribeOn(Schedulers.from(listExecutor))
                    .map((Func1<Bundle, Boolean>) bundle1 -> {
                        // If this is the first chunk for the action, builder is null until a chunk
                        // with usable content creates it below.
                        StringBuilder builder = pendingLists.get(action);
                        try {
                            boolean finished = bundle1.getBoolean("finished", false);
                            StringBuilder part = new StringBuilder(bundle1.getString("lists", ""));
                            // Empty chunks and two-character chunks such as "[]" add nothing, but
                            // a finished flag on them still triggers the broadcast.
                            if (!TextUtils.isEmpty(part) && part.length() > 2) {
                                if (builder == null) {
                                    builder = new StringBuilder();
                                    pendingLists.put(action, builder);
                                }
                                // Example: the unfinished chunk "[a,b]" becomes "a,b]" and then
                                // "a,b,", so the next chunk can follow straight after the comma.
                                part.replace(0, 1, "");//去掉开头的括号，未结束的分段把结尾的括号换成逗号
                                if (!finished) {
                                    part.replace(part.length() - 1, part.length(), ",");
                                }

                                if (part.length() > 2) {
                                    builder.append(part);
                                }
                            }
                            // The final chunk keeps its closing bracket. For example, after "a,b,"
                            // the final chunk "[c,d]" leaves "a,b,c,d]" in builder.
                            if (finished) {
                                if (builder != null) {
                                    // This yields "[a,b,c,d]". Replacing the last char with "]"
                                    // turns a trailing comma into a closing bracket in the same
                                    // way.
                                    builder.insert(0, "[");
                                    builder.replace(builder.length() - 1, builder.length(), "]");

                                    bundle1.putString("lists", builder.toString());

                                    pendingLists.remove(action);
                                }
                                // If no chunk ever had content, builder is null and the bundle is
                                // broadcast exactly as it arrived.
                                Intent intent = new Intent(action);
                                intent.putExtra("music_list_data", bundle1);
                                BroadcastHelper.sendBroadcast(intent);
                            }
                        } catch (Throwable ignored) {
                            // On any failure the partial list for this action is discarded, no
                            // broadcast is sent, and the next chunk starts a new list.
                            pendingLists.remove(action);
                        }
                        return true;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Calls play only when the service reports it is not playing, so repeated calls do not restart
     * playback.
     */
    public void play() {
        if (!PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.play();
        }
    }

    public void pause() {
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        }
    }

    public void togglePlayPause() {
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        } else {
            PlaybackServiceUtil.play();
        }
    }

    public void skipToNext() {
        PlaybackServiceUtil.next(412);
    }

    public void skipToPrevious() {
        PlaybackServiceUtil.previous(413);
    }

    public void stopPlayback() {
        PlaybackServiceUtil.stop(414);
    }

    /**
     * Accepted names are repeatList, repeatSingle and randPlay. A missing key leaves the mode
     * unchanged.
     */
    public void setPlayMode(int processId, Bundle bundle, String callback) {
        String mode = bundle.getString("param_play_mode");
        if (mode != null) {
            int playMode;
            switch (mode) {
                case "repeatList":
                    playMode = 1;
                    break;
                case "repeatSingle":
                    playMode = 2;
                    break;
                case "randPlay":
                    playMode = 3;
                    break;
                // Any other name falls back to the same value as repeatList.
                default:
                    playMode = 1;
            }
            PlaybackServiceUtil.setPlayMode(playMode);
        }
    }

    /**
     * Non-null only while registered with the playback service. It is shared by all kma ids in
     * mKmaSet.
     */
    private PlayerEventAdapter playerListener;

    //只注册一个播放监听，事件转发给所有已登记的kma
    public void addPlayerListener(String kmaId) {
        // The id is added before the early return, so ids registered later also get events from
        // the existing listener.
        mKmaSet.add(kmaId);

        if (playerListener != null) {
            return;
        }

        playerListener = new PlayerEventAdapter() {

            @Override
            public void onPlay() throws RemoteException {
                super.onPlay();
                notifyStatusToKma("onPlay");
            }

            @Override
            public void onPause() throws RemoteException {
                super.onPause();
                notifyStatusToKma("onPause");
            }

            @Override
            public void onError(int err, int extra) throws RemoteException {
                super.onError(err, extra);
                notifyStatusToKma("onError");
            }

            @Override
            public void onStateChanged(int status, int msg) throws RemoteException {
                super.onStateChanged(status, msg);

                // Only this status and msg pair is reported, as onStop; every other state change
                // is ignored.
                if (status == 2 && msg == 8) {
                    notifyStatusToKma("onStop");
                }
            }

            @Override
            public void onCompletion() throws RemoteException {
                super.onCompletion();
                notifyStatusToKma("onEnded");

            }
        };

        PlaybackServiceUtil.registerPlayStateListener(playerListener);
    }

    /**
     * Adding an existing id has no effect. Iteration in notifyStatusToKma works on a snapshot, so
     * concurrent add or remove calls do not disturb the loop.
     */
    private Set<String> mKmaSet = new CopyOnWriteArraySet<>();

    private void notifyStatusToKma(String event) {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("kg_miniapp", "callStatusToKMA event:" + event);
        }
        // One Message, carrying the event name and the current mix id as a string, is built and
        // sent to every registered id.
        Message msg = Message.obtain();
        msg.what = 65616;
        Bundle data = new Bundle();
        data.putString("param_event", event);
        data.putString("param_mixid", String.valueOf(getMixId()));
        msg.setData(data);
        if (DebugLog.isDebug) {
            DebugLog.logDebug("kg_miniapp", "callStatusToKMA mKmaSet:" + mKmaSet);
        }
        for (String kmaId : mKmaSet) {
            MiniAppProcessManager.getInstance().sendKMAMessage(kmaId, msg);
        }
    }

    /**
     * The listener is unregistered only when this id is the last one in the set. If the id is
     * unknown, the set and the listener stay as they are.
     */
    public void removePlayerListener(String kmaId) {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("kg_miniapp", "removePlayerListener mKmaSet:" + mKmaSet);
        }
        if (playerListener != null && mKmaSet.size() <= 1) {
            if (mKmaSet.contains(kmaId)) {
                PlaybackServiceUtil.unregisterPlayStateListener(playerListener);
                playerListener = null;
            }
        }
        mKmaSet.remove(kmaId);
    }

    /**
     * Reads the mix id from the playback service on each event, so messages report whatever is
     * playing at that moment.
     */
    private long getMixId() {
        return PlaybackServiceUtil.getCurrentMixId();
    }
}
