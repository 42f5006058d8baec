/*
 * Drives a VideoSegmentView for one media file by reading the file's duration, deriving one sample
 * time per thumbnail slot and filling those slots with scaled frames. `loadMediaInfo` sets the
 * duration and frame count on the view and requests the first two batches of eleven slots. Later
 * batches are requested by the view's scroll callback, but only for media of ten seconds or more.
 * Frames are extracted on the io scheduler and handed to the view on the main thread, so the
 * `thumbnails` map is shared across threads and read and written under its own monitor. Call order
 * is construction (which runs `init`), then `loadMediaInfo`, then `release`.
 */
package com.zaltatro.android.splash.commission.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.SparseArray;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.splash.commission.encode.MediaRetrieverHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoSegmentController implements AdProcessReleasable {

    private VideoSegmentView segmentView;

    private long audioLength = 0;

    /**
     * Screen width in pixels; one tenth of it is the width of one thumbnail slot. For example,
     * 1080 px gives `thumbWidth` 108.
     */
    private int viewWidth = DisplayUtils.getScreenWidth(KGApplication.getContext());

    private int thumbWidth = viewWidth / 10;

    private List<Subscription> subscriptions = new ArrayList();

    private MediaRetrieverHelper mediaHelper = null;

    private VideoSegmentView.SegmentListener progressListener;

    private String mediaPath;

    /**
     * Number of consecutive slots that each load request checks and extracts.
     */
    private final int thumbBatchSize = 11;

    /**
     * Maps slot index to the sample time in milliseconds. It is filled by computeFrameTimestamps.
     */
    private SparseArray<Long> frameTimestamps = new SparseArray<>();

    /**
     * Stays at 10 until computeFrameTimestamps replaces it with the number of computed slots.
     */
    private int frameCount = 10;

    /**
     * Maps slot index to its scaled bitmap. A null value means the slot is not loaded yet.
     */
    private SparseArray<Bitmap> thumbnails = new SparseArray();


    public VideoSegmentController(VideoSegmentView segmentView, String mediaPath) {
        this.segmentView = segmentView;
        this.mediaPath = mediaPath;
        // Runs after both fields are set, because the scroll callback and the helper depend on
        // them.
        init();
    }

    public void init() {
        // Must exist before loadMediaInfo and release, which both use it.
        mediaHelper = new MediaRetrieverHelper();
        segmentView.setConsumer(new VideoSegmentView.SegmentListener() {
            @Override
            public void onSelectionChanged(long startMs, long endMs) {
                // The outer listener is optional and stays null until setProgressListener is
                // called.
                if (progressListener != null) {
                    progressListener.onSelectionChanged(startMs, endMs);
                }
            }

            @Override
            public void onScrollPositionChanged(int scrollX) {
                // Below ten seconds there are at most ten slots, which the two initial batches
                // already cover. Only longer media, with one slot per second, needs scroll-driven
                // loading.
                if (audioLength >= 10 * 1000L) {
                    // Converts the scroll offset to the first visible slot. For example, scrollX
                    // 540 with thumbWidth 108 gives index 5, which loads slots 5 to 15.
                    int loadFromIndex = scrollX / thumbWidth;
                    loadThumbnails(loadFromIndex);
                }
            }
        });
    }

    public void loadMediaInfo() {
        final int viewWidth = DisplayUtils.getScreenWidth(
                KGApplication.getContext());
        // No subscribeOn is applied here. The media info is therefore read, and onMediaInfoLoaded
        // runs, synchronously on the thread that calls loadMediaInfo.
        Observable.create(new Observable.OnSubscribe<MediaRetrieverHelper.MediaBaseInfo>() {
            @Override
            public void call(Subscriber<? super MediaRetrieverHelper.MediaBaseInfo> subscriber) {
                long t1 = System.currentTimeMillis();
                MediaRetrieverHelper.MediaBaseInfo mediaInfo = mediaHelper.loadMediaInfo(mediaPath);
                long t2 = System.currentTimeMillis();
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("VideoSegmentController", "baseMediaInfo:" + mediaInfo);
                }
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("VideoSegmentController", "MediaRetriverHelper init timecose:" + (t2 - t1));
                }
                subscriber.onNext(mediaInfo);
                subscriber.onCompleted();
            }
        }).subscribe(new Action1() {


            @Override
            public void call(Object o) {
                onMediaInfoLoaded((MediaRetrieverHelper.MediaBaseInfo) o);
            }

            public void onMediaInfoLoaded(MediaRetrieverHelper.MediaBaseInfo info) {
                audioLength = info.durationMs;
                // Must run before setFrameCount, because it is what sets frameCount from the
                // duration.
                computeFrameTimestamps(info.durationMs);
                segmentView.setAudioLength(audioLength);
                segmentView.setFrameCount(frameCount);
                segmentView.refreshLayout();
                // Requests slots 0 to 10 and then 11 to 21, each as its own subscription. When
                // there are eleven or fewer slots, the second request finds nothing to load and
                // returns early.
                loadFirstThumbnails();
                loadNextThumbnails();

                DebugLog.logInfo("VideoSegmentController", "frameCount:" + frameCount);
            }
        });
    }

    private void loadFirstThumbnails() {
        loadThumbnails(0);
    }

    private void loadNextThumbnails() {
        loadThumbnails(thumbBatchSize);
    }

    private void loadThumbnails(final int fromIndex) {
        if (DebugLog.isDebug) {
            DebugLog.logInfo("VideoSegmentController", "loadThumbbnailIfNeed 1,from：" + fromIndex);
        }

        boolean isNeedLoad = false;
        // Schedules no work when every slot in the batch is already filled or the batch lies past
        // frameCount.
        for (int i = fromIndex; i < fromIndex + thumbBatchSize && i < frameCount; i++) {
            if (isThumbnailEmpty(i)) {
                isNeedLoad = true;
            }
        }

        if (!isNeedLoad) {
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.logInfo("VideoSegmentController", "loadThumbbnailIfNeed 2,from：" + fromIndex);
        }
        // The extraction runs on the io scheduler, and the resulting count is observed on the main
        // thread, where the view is updated.
        Subscription thumbSubscription = Observable.just(fromIndex)//
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return loadBatch((Integer) o);
                    }

                    public Integer loadBatch(Integer from) {
                        int extracted = 0;
                        // Target thumbnail width of 46 dp converted to pixels.
                        int downscale = DisplayUtils.dipToPx(46.0F);
                        for (int i = from; i < from + thumbBatchSize && i < frameCount; i++) {
                            // Checked again because another batch may have filled this slot since
                            // the check above.
                            if (isThumbnailEmpty(i)) {
                                // The stored time is in milliseconds; multiplying by 1000 passes
                                // it as microseconds.
                                Bitmap frame = mediaHelper.getFrame(frameTimestamps.get(i) * 1000L);
                                // A null frame leaves the slot empty, so a later load for this
                                // range tries it again.
                                if (frame != null) {
                                    // Uniform scale to the target width, which keeps the aspect
                                    // ratio. For example, a target of 138 px with a 1280 px frame
                                    // gives about 0.108.
                                    float scale = 1.f * downscale / frame.getWidth();
                                    Bitmap scaledBitmap = scaleBitmap(frame, scale);
                                    putThumbnail(i, scaledBitmap);
                                    extracted++;
                                }
                            }
                        }
                        return extracted;
                    }
                }).subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onBatchLoaded((Integer) o);
                    }

                    public void onBatchLoaded(Integer loadCount) {
                        SparseArray<Bitmap> snapshot;
                        synchronized (thumbnails) {
                            // SparseArray.clone copies the map but not the bitmaps. The view gets
                            // its own map while workers keep writing to the original.
                            snapshot = thumbnails.clone();
                        }
                        segmentView.setFrameBitmaps(snapshot);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoadError((Throwable) o);
                    }

                    public void onLoadError(Throwable throwable) {
                        // Errors are only logged, and slots that failed stay empty.
                        DebugLog.logException(throwable);
                    }
                });
        // Kept so that release can unsubscribe pending batches.
        subscriptions.add(thumbSubscription);
    }


    private boolean isThumbnailEmpty(int index) {
        synchronized (thumbnails) {
            return thumbnails.get(index) == null;
        }
    }

    private void putThumbnail(int index, Bitmap bitmap) {
        synchronized (thumbnails) {
            thumbnails.put(index, bitmap);
        }
    }

    /**
     * Returns a scaled copy and recycles the source bitmap, so callers must not use `bm`
     * afterwards.
     */
    private Bitmap scaleBitmap(Bitmap bm, float scale) {
        if (bm == null) {
            return null;
        }
        int bmHeight = bm.getHeight();
        int bmWidth = bm.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight,
                matrix, false);
        if (!bm.isRecycled()) {
            bm.recycle();
        }
        return scaledBitmap;
    }

    private void computeFrameTimestamps(long durationMs) {
        // Uses one slot per second for media of ten seconds or more, otherwise ten equal slots.
        // For example, 25,000 ms gives step 1000 and 25 slots; 6,000 ms gives step 600 and 10
        // slots.
        long step = durationMs >= 10 * 1000L ? 1000 : durationMs / 10;
        // Samples the middle of each interval, so 6,000 ms yields times 300, 900, up to 5700.
        long timeMs = step / 2;
        int index = 0;
        while (timeMs < durationMs) {
            frameTimestamps.put(index, timeMs);
            // Null placeholders mark each slot as not yet loaded.
            thumbnails.put(index, null);
            timeMs += step;
            index++;
        }
        frameCount = frameTimestamps.size();
    }

    public void setProgressListener(VideoSegmentView.SegmentListener listener) {
        progressListener = listener;
    }

    public long[] getSelectedDurations() {
        return segmentView.getSelectMesDurations();
    }

    @Override
    public void release() {
        // Releases the helper, recycles all cached bitmaps under the lock, then unsubscribes
        // outstanding batches so no further results reach the view.
        mediaHelper.release();
        frameTimestamps.clear();
        synchronized (thumbnails) {
            for (int i = 0; i < thumbnails.size(); i++) {
                Bitmap bitmap = thumbnails.valueAt(i);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            thumbnails.clear();
        }
        for (Subscription subscription : subscriptions) {
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
        subscriptions.clear();
    }


}
