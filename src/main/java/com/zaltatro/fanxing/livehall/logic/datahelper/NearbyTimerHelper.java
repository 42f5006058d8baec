package com.zaltatro.fanxing.livehall.logic.datahelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.imp.ISong;
import com.zaltatro.fanxing.pro.imp.SGetSongName;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;

import java.util.List;

/**
 * Keeps the song names of a live room list current: while it runs, it asks every
 * {@link #POLL_INTERVAL} ms for what is performed in the rooms that the list's
 * {@link PkStateHelper.RoomIdProvider} names (in the list's category) and hands the answer to the
 * list's handler as {@link #MSG_SONG_NAMES} (an {@link SGetSongName}), or {@link #MSG_SONG_FAILED}
 * when none came.
 */
public class NearbyTimerHelper extends BaseDataHelper {
    public static final int MSG_SONG_NAMES = 18;
    public static final int MSG_SONG_FAILED = 19;
    private static final long POLL_INTERVAL = 30 * 1000;
    private static final String SONGS_URL = "http://live-api.example/live-home/room/song_list";

    private final Context context;
    private final Handler handler;
    private final PkStateHelper.RoomIdProvider provider;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private int cid;
    private boolean running;
    private boolean paused;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!running || paused) {
                return;
            }
            fetch();
            timer.postDelayed(this, POLL_INTERVAL);
        }
    };

    public NearbyTimerHelper(Context context, Handler handler, PkStateHelper.RoomIdProvider provider, int cid) {
        this.context = context == null ? null : context.getApplicationContext();
        this.handler = handler;
        this.provider = provider;
        this.cid = cid;
    }

    public void start() {
        running = true;
        timer.removeCallbacks(poll);
        timer.post(poll);
    }

    public void stop() {
        running = false;
        timer.removeCallbacks(poll);
    }

    /** The list is hidden (true) or shown again (false); polling waits while it is hidden. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        timer.removeCallbacks(poll);
        if (running && !paused) {
            timer.post(poll);
        }
    }

    /** Asks again now (and every interval from then on while running). */
    public void refresh() {
        timer.removeCallbacks(poll);
        if (running && !paused) {
            timer.post(poll);
        } else {
            fetch();
        }
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    private void fetch() {
        List<Integer> roomIds = provider == null ? null : provider.getRoomIds();
        if (roomIds == null || roomIds.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (Integer id : roomIds) {
            if (id != null && id > 0) {
                ids.append(ids.length() == 0 ? "" : ",").append(id);
            }
        }
        HttpRequest request = new HttpRequest(context);
        request.setGetMethod(true);
        request.put("roomIds", ids.toString());
        request.put("cId", cid);
        request.put("kugouId", GlobalUser.getKugouUserId());
        request.request(FanxingKeys.tingRoomSongsUrl, SONGS_URL, new DataCallback<String>(String.class) {
            @Override
            public void success(String data, long time) {
                List<ISong> songs = null;
                try {
                    songs = new Gson().fromJson(data, new TypeToken<List<ISong>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    DebugLog.d("NearbyTimerHelper", "song names unreadable: " + e.getMessage());
                }
                if (songs == null) {
                    sendResult(handler, null, MSG_SONG_FAILED);
                } else {
                    sendResult(handler, new SGetSongName(songs), MSG_SONG_NAMES);
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg, ErrorType errorType) {
                sendResult(handler, null, MSG_SONG_FAILED);
            }
        });
    }
}
