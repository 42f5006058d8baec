/*
 * Loads one of three song sources chosen by an int type, refreshes their fee data, then hands the
 * list to a callback in consecutive slices of at most batchSize items. dispatch fixes the size at
 * 50. dispatchWithBatchSize picks the source, and dispatchBatches computes the slices, calling the
 * callback synchronously on the caller's thread once per batch, or once with a null list when
 * there is nothing to send.
 */
package com.zaltatro.android.app.crossplatform;

import android.annotation.SuppressLint;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.Arrays;
import java.util.List;

/**
 * 按批次分发歌曲列表
 */
public class PlayListDispatcher {

    /**
     * A batch holds endIndex - startIndex + 1 items, and list is null only in the single callback
     * sent for an empty source.
     */
    public interface BatchCallback<T> {

        /**
         * @param list            待发送的歌曲列表
         * @param batchSize       每批发送的最大歌曲数
         * @param totalSize       歌曲列表总数
         * @param startIndex      在总歌曲列表中的起始位置索引（包含）
         * @param endIndex        在总歌曲列表中的结束位置索引（包含）
         * @param batchNumber     批次号标记（从1开始）
         * @param totalBatchCount 总共的批次数
         */
        void onBatch(List<T> list, int batchSize, int totalSize, int startIndex, int endIndex, int batchNumber, int totalBatchCount);
    }

    /**
     * 使用50为最大批次
     */
    @SuppressLint("SwitchIntDef")
    public static <T> void dispatch(final int type, final BatchCallback<T> callback) {
        dispatchWithBatchSize(type, 50, callback);
    }

    /**
     * 允许指定批次大小
     */
    @SuppressLint("SwitchIntDef")
    public static <T> void dispatchWithBatchSize(final int type, final int batchSize, final BatchCallback<T> callback) {
        // Kept raw so the three sources can share one variable; it is passed on as List<T>
        // unchecked, so the callback's T must match the chosen source's element type.
        List list = null;
        try {
            // An unknown type matches no case and leaves list null, which ends in the single empty
            // callback.
            switch (type) {
                case 1:
                    // 当前队列

                    KGMusicWrapper[] tracks = Utils.getQueue();
                    // A null queue array makes Arrays.asList throw, and the catch below logs it
                    // and leaves list null; otherwise the result is a fixed-size view over the
                    // array.
                    list = Arrays.asList(tracks);
                    break;
                case 2:
                    // 本地音乐
                    list = LocalMusicDao.getKGMusicWrapperFromLocalMusicByTime();
                    break;
                case 3:
                    // 下载队列

                    list = DownloadCacheDao.queryAll();
                    break;
            }
        } catch (Exception e) {
            // Source failures are only logged; dispatch still continues with a null list.
            DebugLog.printException(e);
        }

        // The fee fields of the whole list are recorded before any batch is sent.
        FeesManager.getInstance().updateFees(list).execute();

        dispatchBatches(batchSize, list, callback);
    }

    private static <T> void dispatchBatches(int batchSize, List<T> list, final BatchCallback<T> callback) {
        int totalSize = list == null ? 0 : list.size();
        // Null and empty lists both produce exactly one callback with a null list, start and end
        // index 0, batch 1 of 1, so receivers always get at least one call.
        if (totalSize == 0) {
            if (DebugLog.DEBUG) {// debug
                DebugLog.debug("PlayListDispatcher", "dispatch totalSize = " + 0);
            }
            int totalBatchCount = 1;
            int batchNumber = 1;
            int startIndex = 0;
            int endIndex = 0;

            callback.onBatch(null, batchSize, totalSize, startIndex, endIndex, batchNumber, totalBatchCount);
            return;
        }

        // Ceiling of totalSize / batchSize: for example, 120 items in batches of 50 give ceil(2.4)
        // = 3; a positive batchSize is expected.
        int totalBatchCount = (int) Math.ceil(1.0f * totalSize / batchSize);

        for (int batchCount = 0; batchCount < totalBatchCount; batchCount++) {
            int startIndex = batchCount == 0 ? 0 : batchCount * batchSize;
            // The last batch is clipped to the list end: with 120 items and size 50, batch 3 runs
            // from 100 to 119.
            int endIndex = Math.min(startIndex + batchSize - 1, totalSize - 1);
            // subList takes an exclusive end, hence endIndex + 1; parts is a view backed by list,
            // not a copy.
            List<T> parts = list.subList(startIndex, endIndex + 1);
            if (DebugLog.DEBUG) {// debug
                DebugLog.debug("PlayListDispatcher", "dispatch totalSize=" + totalSize
                        + " batchCount=" + totalBatchCount + " startIndex=" + startIndex
                        + " endIndex=" + endIndex);
            }

            // batchNumber is 1-based while the loop counter starts at 0.
            callback.onBatch(parts, batchSize, totalSize, startIndex, endIndex, batchCount + 1, totalBatchCount);
        }
    }

}
