/*
 * Scans the songs visible in a song list on a background looper and reports newly scanned songs to
 * a ScanListener. onSongsChanged records the visible range and, when pendingExpose is set, clears
 * the cache and posts a scan. onPositionSelected posts a scan when its position is 0. The handler
 * scans up to 51 songs from the range start that are not yet in scannedSongs and stores each one's
 * track extra. Login, logout, download, cache and delete broadcasts post a clear message, which
 * empties the cache and scans again. release unregisters the receiver, quits the looper and sets
 * the handler to null.
 */
package com.zaltatro.android.common.uikit.songlist.editmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MvTrackInfo;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.scan.ScanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 扫描列表中显示的歌曲信息
 */
class PluginScanDelegate implements SongListCallbacks.SongsListener, SongListCallbacks.PositionListener {
    private SongListDelegate host;
    private ScanHandler handler;
    private ScanListener listener;

    /**
     * Starts true so the first onSongsChanged triggers a scan; setPendingExpose(true) arms another
     * one.
     */
    private boolean pendingExpose = true;
    /**
     * Holds the start and end positions from the last onSongsChanged; the handler uses only the
     * start.
     */
    private int[] exposeRange = new int[2];

    // 维护一个已扫描过的歌曲集合，提升扫描性能
    private HashMap<FileFavKey, MvTrackInfo.TrackExtra> scannedSongs = new HashMap<>();

    /**
     * 接收歌曲变更
     */
    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.isDebug) {
                DebugLog.log("PluginScanDelegate", "action: " + action);
            }
            // Each of these actions can change what a scan would find, so the cache is dropped and
            // the visible songs are scanned again.
            if ("com.zaltatro.android.user_logout".equals(action)
                    || "com.zaltatro.android.user_login_success".equals(action)
                    || "com.zaltatro.android.action.download_complete".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)
                    || "com.zaltatro.android.clear_song_cache".equals(action)
                    || "com.zaltatro.android.delete_audio_over".equals(action)) {
                handler.obtainMessage(handler.msgClear).sendToTarget();
            }
        }
    };

    PluginScanDelegate(SongListDelegate host, ScanListener listener) {
        this.host = host;
        DelegateFragment fragment = host.getFragment();
        // Scans run on the fragment's work looper, not on the main thread.
        this.handler = new ScanHandler(fragment.getWorkLooper());
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.action.download_complete");
        filter.addAction("com.zaltatro.android.action.cache_complete");
        filter.addAction("com.zaltatro.android.delete_audio_over");
        filter.addAction("com.zaltatro.android.clear_song_cache");
        BroadcastHelper.registerReceiver(dataChangeReceiver, filter);
    }

    public void release() {
        BroadcastHelper.unregisterReceiver(dataChangeReceiver);
        // Quits the looper the handler was built on. The clear branch in the handler checks for
        // null before it posts again.
        handler.getLooper().quit();
        handler = null;
    }

    private void clearScannedSongs() {
        scannedSongs.clear();
    }

    public void setPendingExpose(boolean pendingExpose) {
        this.pendingExpose = pendingExpose;
    }

    /**
     * 监听新加载歌曲
     *
     * @param displaySongs
     * @param startPos     显示起始位置
     * @param endPos       显示结束位置
     */
    @Override
    public void onSongsChanged(List<KGMusic> displaySongs, int startPos, int endPos) {
        if (DebugLog.isDebug) {
            DebugLog.log("PluginScanDelegate", "onExpose: " +
                    (displaySongs == null ? "null" : displaySongs.size()) + ", first: " + startPos + ", last: " + endPos);
        }

        exposeRange[0] = startPos;
        exposeRange[1] = endPos;

        if (pendingExpose) {
            pendingExpose = false;

            // 清除上一次启动已扫描的歌曲
            clearScannedSongs();

            handler.obtainMessage(handler.msgExpose).sendToTarget();
        }
    }

    /**
     * if srcollState == SCROLL_STATE_IDLE, start to expose
     */
    @Override
    public void onPositionSelected(int position) {
        if (DebugLog.isDebug) {
            DebugLog.log("PluginScanDelegate", "onScrollState: " + position);
        }
        if (position == 0) {
            handler.obtainMessage(handler.msgExpose).sendToTarget();
        }
    }

    /**
     * 扫描歌曲回调
     */
    interface ScanListener {
        void onSongsScanned(List<KGMusic> scannedSongs);
    }

    /**
     * 异步扫描
     */
    private class ScanHandler extends SafeHandler {
        final int msgExpose = 0;
        final int msgClear = 1;

        ScanHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == msgExpose) {
                List<KGMusic> curSongs = host.getAdapter().getDataList();
                // start is clamped to the list size. end is start plus 50 when more than 50 songs
                // remain after start, otherwise the last index, so at most 51 songs are taken. For
                // example, 200 songs from 30 gives 30 to 80, 40 songs from 10 gives 10 to 39, and
                // an empty list gives subList(0, 0).
                int startPos = Math.min(exposeRange[0], curSongs.size());
                int endPos = curSongs.size() - startPos > 50 ? startPos + 50 : curSongs.size() - 1;

                if (DebugLog.isDebug) {
                    DebugLog.log("PluginScanDelegate", "START size: " + curSongs.size() + ", startPos: " + startPos + ", endPos: " + endPos);
                }
                // Copies the window into its own list, separate from the adapter's list.
                List<KGMusic> displaySongs = new ArrayList<>(curSongs.subList(startPos, endPos +
                        1));
                if (CollectionUtils.isNotEmpty(displaySongs)) {
                    List<KGMusic> scanList = new ArrayList<>();
                    for (KGMusic song : displaySongs) {
                        if (!scannedSongs.containsKey(new FileFavKey(song.getFileId(), song.getHash()))) {
                            scanList.add(song);
                        }
                    }

                    if (scanList.size() > 0) {
                        ScanUtils.scanSongs(scanList, false);

                        // 放入已扫描
                        for (KGMusic song : scanList) {
                            scannedSongs.put(new FileFavKey(song.getFileId(), song.getHash()),
                                    song.getTrackInfo().getTrackExtra());
                        }

                        if (listener != null) {
                            if (DebugLog.isDebug) {
                                DebugLog.log("PluginScanDelegate", "START onUpdate: " + scanList.size() + ", hashMap: " + scannedSongs.size());
                            }
                            // The listener receives only this round's newly scanned songs, not the
                            // whole window.
                            listener.onSongsScanned(scanList);
                        }
                    }
                }
            } else if (what == msgClear) {
                // 清除列表
                clearScannedSongs();
                // After clearing, an expose message is posted so the current window is scanned
                // again; the null check skips it after release.
                if (handler != null) {
                    handler.obtainMessage(msgExpose).sendToTarget();
                }
            }
        }
    }
}
