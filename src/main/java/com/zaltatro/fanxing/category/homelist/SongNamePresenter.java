package com.zaltatro.fanxing.category.homelist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.livehall.logic.datahelper.NearbyTimerHelper;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;
import com.zaltatro.fanxing.pro.imp.ISong;
import com.zaltatro.fanxing.pro.imp.SGetSongName;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * Keeps a per-room cache of current song names and copies them onto the list's room items. The
 * NearbyTimerHelper built in the constructor is handed a main-looper handler and is started,
 * stopped, paused and refreshed through this class. Each message of type 18 that carries songs
 * replaces the whole cache and then tells the listener to redraw, after which fillPkState writes
 * the cached names into the rooms. The page value is kept in step with the loader through setCid.
 */
public class SongNamePresenter implements PkStateController {
    public static final String TAG = SongNamePresenter.class.getSimpleName();
    private ArrayMap<Integer, ISong> songsByRoomId;
    private NearbyTimerHelper roomLoader;

    private PkStateControllerCallback listener;
    private int page;

    /**
     * Runs on the main looper, so changes to the cache and listener callbacks happen on the UI
     * thread.
     */
    private Handler handler = new SafeHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 18: {
                    SGetSongName result = (SGetSongName) msg.obj;
                    // A null result or an empty song list leaves the old cache in place and sends
                    // no update.
                    if (result != null && !CollectionUtils.isEmpty(result.getSongs())) {
                        // Clearing first drops rooms that are no longer in the new result; if
                        // several songs share a room id, the last one wins.
                        songsByRoomId.clear();
                        for (ISong room : result.getSongs()) {
                            if (room == null) continue;
                            songsByRoomId.put(room.getRoomId(), room);
                        }
                        DebugLog.log(TAG, "song success:" + songsByRoomId.size() + "" + page);
                        listener.onUpdated();
                    }
                    break;
                }
                case 19: {
                    listener.onReset();
                    break;
                }

            }
        }
    };

    public SongNamePresenter(PkStateHelper.RoomIdProvider roomsLoaderCallback, PkStateControllerCallback listener) {
        this.listener = listener;
        this.songsByRoomId = new ArrayMap<>();
        // page is still 0 at this point, since it is only assigned later through setCid.
        roomLoader = new NearbyTimerHelper(KGCommonApplication.getContext(), handler, roomsLoaderCallback, page);
    }


    @Override
    public <T extends BaseRoomItem> void fillPkState(List<T> rooms) {
        int count = 0;
        // The loop stops at the first room whose id is 0 or that has no cached song, so rooms
        // after it keep their previous song name.
        for (T room : rooms) {
            if (room.roomId == 0) {
                break;
            }
            // Cleared before the lookup, so a room that reaches the missing-song check loses any
            // stale name.
            room.clearSongName();
            ISong songInfo = songsByRoomId.get(room.getRoomId());
            if (songInfo == null) {
                break;
            }
            room.setSongName(songInfo);
            count++;
        }
        DebugLog.log(TAG, "song refresh:" + count + "" + page);
    }

    @Override
    public void setPolling(boolean enable) {
        if (roomLoader == null) return;
        if (enable) {
            roomLoader.start();
        } else {
            roomLoader.stop();
        }
    }

    @Override
    public void setPaused(boolean enable) {
        if (roomLoader != null) {
            roomLoader.setPaused(enable);
        }
    }

    @Override
    public void refresh() {
        if (roomLoader != null) {
            roomLoader.refresh();
        }
    }

    @Override
    public void setCid(int cid) {
        // Stored here for the log lines and also forwarded, so the loader switches to the new
        // category.
        this.page = cid;
        if (roomLoader != null) {
            roomLoader.setCid(cid);
        }
    }
}
