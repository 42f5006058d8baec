/*
 * A singleton recorder for segue recording that reuses KtvRecorderManager and changes two steps.
 * Every segment it records goes to one fixed voice file under the segue directory. Its merge
 * combines three pieces into the fixed segue output file: the original recording, an in-between
 * accompaniment and that voice file. All three time ranges are shifted back by the same delay, and
 * merge progress and completion are forwarded to the caller's listener.
 */
package com.zaltatro.framework.service.ktv;

import android.os.RemoteException;

import com.zaltatro.common.player.base.ItemInfo;
import com.zaltatro.common.player.kugouplayer.FileSegment;
import com.zaltatro.common.player.kugouplayer.MediaMerge;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.common.helper.KtvLogger;
import com.zaltatro.ktv.framework.service.MergeSegmentListener;

import java.util.ArrayList;

public class SegueRecorderManager extends KtvRecorderManager {
    private static volatile SegueRecorderManager instance;

    protected SegueRecorderManager() {
    }

    /**
     * Double-checked locking on a volatile field creates at most one instance, even when first
     * calls race on different threads.
     */
    public static SegueRecorderManager getInstance() {
        if (instance == null) {
            synchronized (SegueRecorderManager.class) {
                if (instance == null) {
                    instance = new SegueRecorderManager();
                    KtvLogger.debug("SegueRecorderManager", "getInstance =" + instance.hashCode());
                }
            }
        }
        return instance;
    }

    /**
     * tempIndex is ignored, so every segment reuses one path. The base cleanTempFiles keeps files
     * with this name.
     */
    @Override
    protected String getTempFilePath() {
        String path;
        synchronized (this.lock) {
            path = KtvConstants.segueRecordDir + KtvConstants.tempVoiceName;
        }
        return path;
    }

    @Override
    public void mergeSegueFiles(final String originRecordFile, String betweenAccompanyFile, final int firstFileStartMs, int betweenStartMs, int fileHandBetweenStartMs, int fileHandBetweenEndMs, int delayTime, final MergeSegmentListener listener) {
        ArrayList<FileSegment> mergeSegue = new ArrayList<>();
        // Every range is shifted back by delayTime. With firstFileStartMs 1000,
        // fileHandBetweenEndMs 9000 and delayTime 200, the original recording covers 800 to 8800.
        FileSegment fileSegment = new FileSegment(originRecordFile, true, (long) (firstFileStartMs - delayTime), (long) (fileHandBetweenEndMs - delayTime), 0, 1);
        mergeSegue.add(fileSegment);
        // The in-between accompaniment runs from the shifted first start to betweenStartMs -
        // delayTime.
        FileSegment fileSegment2 = new FileSegment(betweenAccompanyFile, false, (long) (firstFileStartMs - delayTime), (long) (betweenStartMs - delayTime), 0);
        mergeSegue.add(fileSegment2);
        // This is the same path getTempFilePath returns, so the voice recorded by this manager
        // forms the last piece.
        FileSegment fileSegment3 = new FileSegment(KtvConstants.segueRecordDir + KtvConstants.tempVoiceName, false, (long) (fileHandBetweenStartMs - delayTime), (long) (fileHandBetweenEndMs - delayTime), 0);
        mergeSegue.add(fileSegment3);
        // The output path is fixed at KtvConstants.segueFilePath; for that destPath the base
        // stopRecordingSegment skips its single-segment rename.
        ItemInfo.mergeSegueSegments(KtvConstants.segueFilePath, mergeSegue, null, new MediaMerge.MergeSegmentListener() {
            @Override
            public void onUpdate(MediaMerge mediaMerge, int percent) {
                try {
                    if (listener != null) {
                        listener.onSegmentStart(percent);
                    }
                } catch (RemoteException e1) {
                    DebugLog.e(e1);
                }
            }

            // Every completion value goes to onSegmentEnd, unlike the base merge, which sends
            // nonzero results to onSegmentUpdate.
            @Override
            public void onCompletion(MediaMerge mediaMerge, int percent) {
                try {
                    if (listener != null) {
                        listener.onSegmentEnd(percent);
                    }
                } catch (RemoteException e1) {
                    DebugLog.e(e1);
                }
            }
        });
    }
}
