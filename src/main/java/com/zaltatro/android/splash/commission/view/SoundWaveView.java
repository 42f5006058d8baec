/*
 * Shows a scrollable waveform strip whose width is proportional to the music duration, with one
 * screen width standing for audioLength milliseconds. setMusicDurationAndRelayout tiles the strip
 * with copies of one waveform bitmap, and setStartTs scrolls the strip to a given time. Once the
 * inner scroll view settles after a gesture, the start and end times of the visible window are
 * worked out from the scroll offset and sent to the RangeListener. A separate progress layer is
 * sized as a percentage of the screen width.
 */
package com.zaltatro.android.splash.commission.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 波形的自定义view
 */

public class SoundWaveView extends android.widget.LinearLayout {
    private RangeListener consumer = null;
    private Bitmap waveBitmap = null;
    private ObserverStopHScrollView scrollView;
    /**
     * Screen width in pixels. Every time calculation assumes the visible window is exactly this
     * wide.
     */
    private int screenWidth = DisplayUtils.getScreenWidth(KGApplication.getContext());
    //假定的音频长度
    private long audioLength = 10 * 1000;
    //波形区域控件
    private View waveContainer;
    /**
     * Holds the waveform tiles. Its measured width is the total strip width used to turn scroll
     * offsets into times.
     */
    private LinearLayout waveLayout;
    //波形进度
    private View progressBar, rightHandle;
    //音乐时长
    private long musicDuration;

    public void setConsumer(RangeListener consumer) {
        this.consumer = consumer;
    }

    public interface RangeListener {
        void onRangeChanged(long startSec, long endSec);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SoundWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        waveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.do_);
        View view = LayoutInflater.from(context).inflate(R.layout.ci7, this, false);
        addView(view);
        waveContainer = view.findViewById(R.id.m6s);

        scrollView = (ObserverStopHScrollView) view.findViewById(R.id.m6o);
        waveLayout = (LinearLayout) view.findViewById(R.id.m6p);
        progressBar = view.findViewById(R.id.m6q);
        rightHandle = view.findViewById(R.id.m6r);
        // The visible range is reported only once scrolling settles, not on every offset change.
        scrollView.setFinishedListener(new ObserverStopHScrollView.ScrollStopListener() {
            @Override
            public void onScrollStopped(boolean localBottom) {
                if (consumer != null) {
                    consumer.onRangeChanged(getStartTimestamp(), getEndTimestamp());
                }
            }
        });
    }

    public void show() {
        waveContainer.setVisibility(VISIBLE);
    }

    public void hide() {
        waveContainer.setVisibility(GONE);
    }

    //获取开始时间
    private long getStartTimestamp() {
        // Maps the scroll offset to a time by its share of the strip width. For example, scrollX
        // 540 on a 2160 px strip of a 40000 ms track gives 10000 ms.
        return (long) (scrollView.getScrollX() * 1.0F / waveLayout.getMeasuredWidth() * musicDuration);
    }

    //获取结束时间点
    private long getEndTimestamp() {
        // Same mapping for the right edge of the visible window, which lies one screen width past
        // the start.
        return (long) ((scrollView.getScrollX() + screenWidth) * 1.0F / waveLayout.getMeasuredWidth() * musicDuration);
    }

    public void setStartTs(long startSec) {
        //按照进度比例获计算出位置
        long duration = musicDuration;
        // Rebuilds the strip width from musicDuration and audioLength, then takes the start's
        // share of that width. For example, 5000 ms of a 40000 ms track at 10000 ms per 1080 px
        // screen gives a 4320 px strip and a 540 px offset. A duration of 0 makes the float
        // product NaN, which the int cast turns into 0.
        int startXOnflater = (int) (startSec * 1.0F / duration * (int) (duration * 1.0f / audioLength * screenWidth));
        scrollView.scrollTo(startXOnflater, 0);
    }

    /**
     * 设置一屏显示的音频时长并重新布局
     */
    public void setAudioLength(long audioLengthMilSec) {
        this.audioLength = audioLengthMilSec;
        // The per-screen scale has changed, so the strip is rebuilt using the current duration.
        setMusicDurationAndRelayout(musicDuration);
    }


    /**
     * 设定音乐的时长
     */
    public void setMusicDurationAndRelayout(long milSec) {
        this.musicDuration = milSec;
        //计算宽度  根据当前文件的时长计算出对应的图片展示
        int totalWidth = (int) (milSec * 1.0F / audioLength * screenWidth);
        if (totalWidth > 0) {
            addWaveImages(totalWidth);
        }
    }

    /**
     * 设置波形图片
     */
    private void addWaveImages(int totalWidth) {
        // Old tiles are removed first so that repeated relayouts don't stack strips on top of each
        // other.
        waveLayout.removeAllViews();
        //向线性布局中添加图片
        int numberOfImage = totalWidth / waveBitmap.getWidth();
        int leftOver = totalWidth % waveBitmap.getWidth();

        for (int i = 0; i < numberOfImage; i++) {
            ImageView waveform = createWaveImage(waveBitmap);
            final LayoutParams lp = new LayoutParams(
                    waveBitmap.getWidth(),
                    waveBitmap.getHeight());
            waveLayout.addView(waveform, lp);
        }

        if (leftOver > 0) {
            // The last tile is the left part of the same bitmap, cropped to the leftover width, so
            // the strip ends exactly at totalWidth.
            final Bitmap bitmapLeft = Bitmap.createBitmap(waveBitmap, 0, 0, leftOver, waveBitmap.getHeight());
            ImageView waveform = createWaveImage(bitmapLeft);
            final LayoutParams lp = new LayoutParams(
                    bitmapLeft.getWidth(),
                    bitmapLeft.getHeight());
            waveLayout.addView(waveform, lp);
        }
    }

    /**
     * 设置进度（0~100）
     */
    public void setProgress(int progress) {
        if (progress >= 0 && progress <= 100) {
            // Progress is a share of the screen width, not of the strip; for example, 25 on a 1080
            // px screen gives 270 px. Values outside 0..100 leave the layer unchanged and are only
            // logged in debug builds.
            int progressLayerWidth = (int) (progress * 1.0F / 100 * screenWidth);
            //设置位置（其实是改变progresslayer的宽度）
            ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
            layoutParams.width = progressLayerWidth;
            progressBar.requestLayout();
        } else {
            if (DebugLog.isDebug) {
                DebugLog.e("SoundWaveView", "progress not valid");
            }
        }
    }

    /**
     * Each tile keeps its bitmap's aspect ratio and is drawn from the top-left corner.
     */
    private ImageView createWaveImage(Bitmap sourceBitmap) {
        ImageView waveform = new ImageView(getContext());
        waveform.setImageBitmap(sourceBitmap);
        waveform.setAdjustViewBounds(true);
        waveform.setScaleType(ImageView.ScaleType.FIT_START);
        return waveform;
    }

}
