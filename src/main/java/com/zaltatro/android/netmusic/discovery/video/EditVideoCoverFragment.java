/*
 * Lets the user pick a cover for a local video from a strip of thumbnails, then returns the chosen
 * frame to the previous fragment. initPlayerViews in onViewCreated reads the arguments and sizes
 * the views. onActivityCreated then opens a MediaMetadataRetriever and fills the strip, from
 * CoverFrameLoader callbacks on API 21 and up or otherwise from ten background reads. Decoded
 * frames go into frameBitmaps by strip position, and thumbnail taps and touch-layout callbacks all
 * go through moveSelector, which moves the highlight and records selectedPosition. Confirm hands
 * the video info to VideoCompressManager on a worker thread, saves the selected bitmap and
 * delivers paths and sizes through onActivityResult.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.video.upload.CloseEvent;
import com.zaltatro.android.netmusic.discovery.video.upload.CoverBitmapHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements both listener interfaces so that the touch strip and the frame loader call straight
 * back into this fragment.
 */
public class EditVideoCoverFragment extends DelegateFragment
        implements TouchPositionRelativeLayout.PositionListener, CoverFrameLoader.FrameListener {

    /**
     * Strip position to displayed bitmap: 0–10 from the loader path, 0–9 from the fallback path.
     * Thumbnail taps, moveSelector and submitCover all read from it, and it is cleared in
     * onDestroy.
     */
    private HashMap<Integer, Bitmap> frameBitmaps = new HashMap<>();

    // 视频相关信息
    private VideoInfo2 videoInfo;
    // 视频时长
    private long videoDuration;
    private boolean fromChangeCover;
    private TextView titleText;
    private View statusBar;
    private ImageView previewImage;
    private ImageView coverPreview;
    private LinearLayout frameContainer;
    private HorizontalScrollView frameScroll;
    // 缩略图尺寸
    private int thumbSize;
    private View selectorHandleA;
    private View selectorHandleB;
    private View selectorHandleC;
    private View selectorHandleD;
    private AnimationDrawable loadingAnimation;
    private ImageView loadingImage;
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * 触摸焦点布局的位置改变监听处理
     */
    private TouchPositionRelativeLayout touchLayout;
    private MediaMetadataRetriever retriever;
    /**
     * Set on the first confirm tap so a second tap cannot start another compression or submission;
     * it is never reset because submission finishes the fragment.
     */
    private boolean isSubmitting;
    private boolean isTranscode;

    /**
     * 当前选中的封面所在位置(Integer)
     */
    private int selectedPosition;

    private int videoRotation;
    private int duration;
    private CoverFrameLoader frameLoader;
    /**
     * One listener shared by every thumbnail view; each view's tag carries its strip position.
     */
    private View.OnClickListener thumbClickListener = new View.OnClickListener() {
        public void selectThumb(View v) {
            int position = (Integer) v.getTag();
            if (frameBitmaps.get(position) != null && !frameBitmaps.get(position).isRecycled())
                coverPreview.setImageBitmap(frameBitmaps.get(position));
            // An offset of 0 makes moveSelector place the highlight by slot index rather than by
            // pixel offset.
            moveSelector(0, position);
        }

        @Override
        public void onClick(View v) {
            // Click tracking is wrapped so that any failure in it never stops the selection from
            // happening.
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            selectThumb(v);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ag6, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setFixInputManagerLeakEnable(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initPlayerViews sets videoInfo, so it must run here before onActivityCreated, which
        // opens the video by videoInfo's path.
        initMediaEngine();
        initViews(view);
        initPlayerViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        retriever = new MediaMetadataRetriever();
        // The same retriever serves the fallback background reads and is released in onDestroy.
        retriever.setDataSource(videoInfo.getPath());
        // The rotation is applied only to frames from the loader path, in onFrameLoaded.
        videoRotation = NumberParser.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

        // API 21 及以上用帧加载器抽帧，否则逐个读取缩略帧
        if (DisplayUtils.getSdkInt() >= 21) {
            startFrameExtraction();
        } else {
            addFallbackThumbnails();
        }
    }

    /**
     * 初始化ActionBar部分
     */
    private void initViews(View view) {
        statusBar = view.findViewById(R.id.yz);
        titleText = view.findViewById(R.id.zo);
        confirmButton = view.findViewById(R.id.hb_);
        cancelButton = view.findViewById(R.id.z3);

        titleText.setText("选择视频封面");
        DisplayUtils.fitStatusBar(statusBar, getActivity());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                EditVideoCoverFragment.this.finish();
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // Guard against double taps; see isSubmitting.
                if (isSubmitting)
                    return;
                isSubmitting = true;

                // Compression is queued on a worker thread while submitCover runs at once on the
                // UI thread and finishes the fragment, so the two do not wait for each other.
                saveCoverInBackground();
                submitCover(true);
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);

            }
        });
    }

    private void submitCover(boolean success) {
        // Kept in the static holder so the chosen bitmap stays reachable after this fragment is
        // gone.
        CoverBitmapHolder.coverBitmap = frameBitmaps.get(selectedPosition);

        String path = CoverBitmapHolder.saveToFile(CoverBitmapHolder.coverBitmap, videoInfo.getPath());
        Intent intent = new Intent();
        // localPath carries the destination path from videoInfo, not the source path that frames
        // were read from.
        intent.putExtra("localPath", videoInfo.getDestPath());
        intent.putExtra("coverPath", path);
        intent.putExtra("duration", videoInfo.getDuration());
        intent.putExtra("width", videoInfo.getWidth());
        intent.putExtra("height", videoInfo.getHeight());
        // The result goes directly to the previous fragment with request code 1001 instead of
        // through the activity.
        getLastFragment().onActivityResult(1001, Activity.RESULT_OK, intent);
        finishWithoutAnimation();
    }

    private void saveCoverInBackground() {
        // Copied to a final local so the worker Runnable can capture it.
        final VideoInfo2 info = videoInfo;
        com.zaltatro.common.utils.ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                VideoCompressManager videoCompressManager = VideoCompressManager.getInstance();
                videoCompressManager.startCompress(info);


            }
        });
    }

    /**
     * The native library load and SdkConfig init run only when short-video mode is supported,
     * while the three media entry inits run every time.
     */
    protected void initMediaEngine() {
        if (com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager.isSupportSvMode()) {
            com.zaltatro.android.app.player.shortvideo.report.NativeLibLoader.loadLibrary();
            com.zaltatro.svapm.SdkConfig.init(com.zaltatro.common.app.KGCommonApplication.getContext(), com.zaltatro.android.support.dexfail.DeviceInfoUtils.getChannel(com.zaltatro.common.app.KGCommonApplication.getContext()), com.zaltatro.android.support.dexfail.DeviceInfoUtils.getGitVersion(), false);
        }
        com.zaltatro.shortvideo.media.MediaBaseEntry.init(getApplicationContext());
        com.zaltatro.shortvideo.media.MediaEffectEntry.init(getApplicationContext());
        com.zaltatro.shortvideo.media.SVMediaEntry.init(getApplicationContext());
    }


    /**
     * 初始化缩略图预览部分
     */
    private void initPlayerViews(View view) {
        videoInfo = (VideoInfo2) getArguments().getSerializable("video");
        duration = getArguments().getInt("duration");
        isTranscode = getArguments().getBoolean("isTranstCode", false);
        fromChangeCover = getArguments().getBoolean("fromChangeCover", false);
        videoDuration = videoInfo.getDuration();
        coverPreview = view.findViewById(R.id.hb5);
        // Computed before any thumbnails are created, because every thumbnail and the highlight
        // square take their size from it.
        thumbSize = DisplayUtils.getScreenWidth(getContext()) / 10;
        frameScroll = view.findViewById(R.id.hb0);
        frameContainer = view.findViewById(R.id.hb1);
        touchLayout = view.findViewById(R.id.hb4);
        // The touch layout reports drags to onPositionChanged and taps to onPositionSelected.
        touchLayout.setPositionListener(this);
        // 当前预览图位置
        previewImage = view.findViewById(R.id.haz);
        // 随选中位置移动的选择框
        selectorHandleA = view.findViewById(R.id.hb6);
        selectorHandleB = view.findViewById(R.id.hb7);
        selectorHandleC = view.findViewById(R.id.hb8);
        selectorHandleD = view.findViewById(R.id.hb9);

        loadingImage = view.findViewById(R.id.fvn);
        // The loading view's background must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();


        // The highlight square takes one thumbnail's size and starts over slot 0, in line with
        // selectedPosition starting at 0.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) coverPreview.getLayoutParams();
        p.height = p.width = thumbSize;
        p.leftMargin = 0;
        coverPreview.setLayoutParams(p);
        // 自适应预览图尺寸
        adjustPreviewSize(videoInfo.getWidth(), videoInfo.getHeight());
    }

    /**
     * 启动视频帧抽取
     */
    private void startFrameExtraction() {
        // Any failure while starting the loader falls back to reading thumbnails one by one.
        try {
            frameLoader = new CoverFrameLoader();
            frameLoader.setDuration(videoInfo.getDuration());
            frameLoader.setListener(this);
            frameLoader.setEnabled(true);
            frameLoader.start(videoInfo.getPath(), 1, 11);
        } catch (Throwable e) {
            addFallbackThumbnails();
        }
    }

    @Override
    public void onFrameLoaded(final int index, final Bitmap frame) {
        // All view work is posted to the UI thread, whatever thread the loader calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Indices of 11 or more are dropped, and null or recycled frames are skipped, so
                // no empty slot is added.
                if (index >= 11 || frame == null || frame.isRecycled())
                    return;

                LinearLayout.LayoutParams thumbLayout = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                ImageView thumbImageView = new ImageView(getActivity());
                thumbImageView.setLayoutParams(thumbLayout);
                thumbImageView.setAdjustViewBounds(true);
                thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbImageView.setOnClickListener(thumbClickListener);
                thumbImageView.setTag(index);

                // The rotated copy is what gets stored, so preview, highlight and the saved cover
                // all use the upright frame; with rotation 0 the loader's bitmap is kept as is.
                frameBitmaps.put(index, videoRotation != 0 ? BitmapUtils.rotate(frame, videoRotation) : frame);
                thumbImageView.setImageBitmap(frameBitmaps.get(index));
                // Inserting at the frame index keeps the strip in time order only if frames arrive
                // with no gaps in their indices; otherwise the thumbnail goes at the end.
                frameContainer.addView(thumbImageView, Math.min(index, frameContainer.getChildCount()));

                // 如果是默认第一张，则设置为初始封面
                if (index == 0) {
                    previewImage.setImageBitmap(frameBitmaps.get(index));
                    coverPreview.setImageBitmap(frameBitmaps.get(index));
                }
            }
        });
    }

    /**
     * 添加备用缩略图（适用于API < 21）
     */
    private void addFallbackThumbnails() {
        // Ten evenly spaced times; the step is truncated by integer division, so a duration of
        // 30000 gives step 3000 and slot 3 reads at 9000.
        for (int i = 0; i < 10; i++) {
            // Views are appended in slot order here, so the strip is in time order however the
            // asynchronous reads finish.
            frameContainer.addView(createThumbnail(videoDuration / 10 * i, i));
        }
    }

    private ImageView createThumbnail(long timeUs, int position) {
        LinearLayout.LayoutParams thumbLayout = new LinearLayout.LayoutParams(thumbSize, thumbSize);
        ImageView thumbImageView = new ImageView(getActivity());
        thumbImageView.setLayoutParams(thumbLayout);
        thumbImageView.setAdjustViewBounds(true);
        thumbImageView.setOnClickListener(thumbClickListener);
        thumbImageView.setTag(position);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadThumbnailFrame(thumbImageView, timeUs, position);
        return thumbImageView;
    }

    private void loadThumbnailFrame(final ImageView imageView, final long timeUs, final int position) {
        // Each of the ten thumbnails starts its own io-scheduler read on the shared retriever and
        // shows the result on the main thread.
        Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Bitmap>() {
                    @Override
                    public Bitmap call(Object o) {
                        // Times are scaled by 1000 because getFrameAtTime takes microseconds, so
                        // 9000 becomes 9,000,000; slot 0 uses the no-argument overload and lets
                        // the retriever choose the frame.
                        if (timeUs > 0)
                            return retriever.getFrameAtTime(timeUs * 1000);
                        else
                            return retriever.getFrameAtTime();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bm) {
                        // Only a usable bitmap is stored; slot 0 also becomes the initial preview
                        // and cover.
                        if (bm != null && !bm.isRecycled()) {
                            imageView.setImageBitmap(bm);
                            frameBitmaps.put(position, bm);
                            if (position == 0) {
                                previewImage.setImageBitmap(bm);
                                coverPreview.setImageBitmap(bm);
                            }
                            return;
                        }
                        // A failed read shows a placeholder and leaves no frameBitmaps entry, so
                        // that slot's preview stays empty if it is selected.
                        imageView.setImageResource(com.zaltatro.common.R.drawable.default_album);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                    }
                });
    }

    /**
     * A non-zero offset is a drag position in pixels and is clamped to the last slot: with
     * thumbSize 108, an offset of 1000 becomes 972. An offset of 0 places by index, clamping the
     * index to 9, so position 12 also lands at 972. The four selector handles are moved to the
     * same leftMargin as the highlight.
     */
    private void moveSelector(int offset, int position) {
        if (offset != 0) {

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
            if (offset >= thumbSize * 9) {
                p.leftMargin = thumbSize * 9;

            } else
                p.leftMargin = offset;
            coverPreview.setLayoutParams(p);

            RelativeLayout.LayoutParams p0 = (RelativeLayout.LayoutParams) selectorHandleC.getLayoutParams();
            p0.leftMargin = p.leftMargin;

            p0 = (RelativeLayout.LayoutParams) selectorHandleB.getLayoutParams();
            p0.leftMargin = p.leftMargin;

            p0 = (RelativeLayout.LayoutParams) selectorHandleA.getLayoutParams();
            p0.leftMargin = p.leftMargin;

            p0 = (RelativeLayout.LayoutParams) selectorHandleD.getLayoutParams();
            p0.leftMargin = p.leftMargin;


        } else {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
            // Only this branch clamps the position; in the offset branch a position above 9 is
            // stored as is.
            if (position > 9)
                position = 9;
            p.leftMargin = thumbSize * position;
            coverPreview.setLayoutParams(p);

            RelativeLayout.LayoutParams p0 = (RelativeLayout.LayoutParams) selectorHandleC.getLayoutParams();
            p0.leftMargin = p.leftMargin;

            p0 = (RelativeLayout.LayoutParams) selectorHandleB.getLayoutParams();
            p0.leftMargin = p.leftMargin;

            p0 = (RelativeLayout.LayoutParams) selectorHandleA.getLayoutParams();
            p0.leftMargin = p.leftMargin;

            p0 = (RelativeLayout.LayoutParams) selectorHandleD.getLayoutParams();
            p0.leftMargin = p.leftMargin;
        }
        // The preview changes only when the position changes, and positions above 9 change
        // selectedPosition but not the images.
        if (position != selectedPosition) {
            selectedPosition = position;
            DebugLog.log("hch-video", "mCurrentSelectedPosition = " + selectedPosition);
            if (position <= 9) {
                // previewImage is set even with a missing bitmap, which empties it, whereas
                // coverPreview changes only for a usable bitmap.
                previewImage.setImageBitmap(frameBitmaps.get(position));
                if (frameBitmaps.get(position) != null && !frameBitmaps.get(position).isRecycled())

                    coverPreview.setImageBitmap(frameBitmaps.get(position));
            }
        }
    }


    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * The preview is hidden in both cases; without shouldFinish the fragment stays alive but its
     * whole view becomes fully transparent.
     */
    public void onEventMainThread(CloseEvent event) {

        if (previewImage != null)
            previewImage.setVisibility(View.GONE);
        if (event.shouldFinish)
            EditVideoCoverFragment.this.finish();
        else
            getView().setAlpha(0.0f);

    }

    @Override
    public boolean canSlide() {
        return false;
    }

    /**
     * Releases the loader and the retriever; failures in retriever.release are ignored so that
     * teardown continues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (frameLoader != null)
            frameLoader.release();
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        if (frameBitmaps != null)
            frameBitmaps.clear();

    }

    @Override
    public void onPositionChanged(int offset, int position) {
        DebugLog.log("hch-video", "position = " + position);
        moveSelector(offset, position);
    }

    @Override
    public void onPositionSelected(int position) {
        moveSelector(0, position);
    }

    /**
     * 根据视频宽高比调整预览图尺寸
     */
    private void adjustPreviewSize(int videoWidth, int videoHeight) {
        int width;
        int height;

        if (videoWidth > videoHeight) {
            width = DisplayUtils.getScreenWidth(getContext());
            height = videoHeight * width / videoWidth;
        } else if (videoWidth == videoHeight) {
            width = DisplayUtils.getScreenWidth(getContext());
            height = width;
        } else {
            height = DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.dip2px(getContext(), 200.0f) - DisplayUtils.getStatusBarHeight(getActivity());
            width = videoWidth * height / videoHeight;
        }

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
        p.width = width;
        p.height = height;
        previewImage.setLayoutParams(p);
    }

    /**
     * Nothing is needed when the loader finishes, because each frame is handled as it arrives in
     * onFrameLoaded.
     */
    @Override
    public void onFinished() {

    }
}
