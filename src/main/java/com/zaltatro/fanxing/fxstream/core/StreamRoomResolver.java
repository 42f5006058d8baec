/*
 * Turns a room id into a tab string and a source number by asking PreloadManager's stream info
 * query, and caches the latest answer. The answer is always delivered through ResolveCallback. It
 * comes at once on a cache hit and later from the query otherwise.
 */
package com.zaltatro.fanxing.fxstream.core;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.base.fastream.entity.RoomState;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PooledBuffer;
import com.zaltatro.fanxing.allinone.base.fastream.playback.roominfo.RoomStreamService;

public class StreamRoomResolver {
    private long resolvedStreamId = 0L;
    private String resolvedTab = null;
    private int resolvedSource = -1;

    private SparseArray<String> tabNames = new SparseArray<>();
    private SparseArray<Integer> tabIds = new SparseArray<>();

    public void resolveTab(String roomIdStr, final ResolveCallback callback) {
        // With no callback there is no way to return a result, so no query is sent.
        if (callback == null) return;

        long targetRoom = 0;
        // A null, non-numeric or overflowing id leaves targetRoom at 0. Then nothing is queried
        // and the callback is never called.
        try {
            targetRoom = Long.parseLong(roomIdStr);
        } catch (Exception e) {
        }

        if (targetRoom > 0) {
            // A cache hit needs the same room and a non-empty tab. Results from onEmpty or onError
            // never fill the cache, so those rooms are asked again on every call.
            if (resolvedStreamId == targetRoom && !TextUtils.isEmpty(resolvedTab)) {
                callback.onResolved(resolvedTab, resolvedSource);
                return;
            }

            PreloadManager.getInstance().getStreamInfoQuery().registerCallback(targetRoom, new RoomStreamService.RoomStatusCallback() {
                @Override
                public void onStatusReceived(long streamOwner, PooledBuffer status, RoomState tabClassification, boolean isActive) {
                    int peers = status.state;
                    int viewers = status.refCount;
                    int[] gifts = status.data;
                    int sign = status.nextIndex;
                    // The tab joins state, refCount and each entry of data with dashes. For
                    // example, state 3, refCount 120 and data {5, 7} give "3-120-5-7", and an
                    // empty or null data array gives "3-120".
                    StringBuilder sb = new StringBuilder();
                    sb.append(peers).append("-").append(viewers);
                    if (gifts != null && gifts.length > 0) {
                        for (int amount : gifts) {
                            sb.append("-").append(amount);
                        }
                    }
                    String tab = sb.toString();

                    // The cache key is the room id the query reports, not targetRoom.
                    resolvedStreamId = streamOwner;
                    resolvedTab = tab;
                    resolvedSource = sign;

                    callback.onResolved(tab, sign);
                }

                @Override
                public void onEmpty(long roomId) {
                    // An empty or failed lookup answers with an empty tab and source -1, and the
                    // cache is left as it was.
                    callback.onResolved("", -1);
                }

                @Override
                public void onError(long roomId, Integer code, String message) {
                    callback.onResolved("", -1);
                }
            });
        }
    }

    public interface ResolveCallback {
        void onResolved(String tab, int source);
    }
}
