/*
 * A full-screen guide overlay. show() plays a local intro video in a loop on a SurfaceView when
 * the file exists; otherwise, or when playback reports an error, it shows a pager of five remote
 * guide images with a dot indicator. The close button calls hide(), which stops and releases the
 * player, and then notifies the listener. The enter button launches the home screen through
 * VideoIntroUtils. Show, close and enter are each reported to statistics with the source field,
 * which is read when the event fires.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audioidentify.helper.VideoIntroUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.VideoPlayer;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CircleFlowIndicator;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;

/**
 * 视频引导
 *
 */
public class VideoGuideView extends FrameLayout {

    /**
     * An empty click listener makes the mask take taps, so they do not reach views underneath.
     */
    private View maskView;
    /**
     * A new player is created on every playVideo; hide() stops and releases it.
     */
    private VideoPlayer player;
    private SurfaceView surfaceView;
    private ViewPager pager;
    /**
     * Its length sets the pager count, the indicator dot count and the pager's offscreen limit.
     */
    private String[] guideImageUrls = new String[]{
            "http://static.example/distinguish_guide_1.jpg",
            "http://static.example/distinguish_guide_2.jpg",
            "http://static.example/distinguish_guide_3.jpg",
            "http://static.example/distinguish_guide_4.jpg",
            "http://static.example/distinguish_guide_5.jpg"
    };
    private CircleFlowIndicator indicator;
    /**
     * Becomes true on the first surfaceCreated, so later playVideo calls attach to the existing
     * holder instead of adding another callback.
     */
    private boolean surfaceReady;
    /**
     * Both dot bitmaps are decoded and tinted lazily and then cached by their getters.
     */
    private Bitmap currentDotBitmap;
    private Bitmap selectedDotBitmap;

    public VideoGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called only from the close button, not when hide() is called directly.
     */
    private OnGuideViewHideListener hideListener;

    public void setOnGuideViewHideListener(OnGuideViewHideListener hideListener) {
        this.hideListener = hideListener;
    }

    private void initViews() {
        inflate(getContext(), R.layout.bs9, this);
        maskView = findViewById(R.id.kii);
        maskView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        DisplayUtils.setStatusBarPadding(maskView, getContext(), 0);

        ImageView ivClose = (ImageView) findViewById(R.id.kij);
        // 0xFF000000 is opaque black, so the close icon is drawn black.
        ivClose.setColorFilter(0xFF000000);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().track(v);
                } catch (Throwable e) {
                }
                StatisticsReporter.report(
                        new EasyTraceTask(getContext(), EasyTraceKeys.VIDEO_GUIDE_CLOSE).setFo(source));
                hide();
                if (hideListener != null) {
                    hideListener.onHide();
                }
            }
        });

        findViewById(R.id.jsq).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().track(v);
                } catch (Throwable e) {
                }
                StatisticsReporter.report(
                        new EasyTraceTask(getContext(), EasyTraceKeys.VIDEO_GUIDE_ENTER).setFo(source));
                VideoIntroUtils.launchHomeScreen(getContext());
            }
        });

        pager = (ViewPager) findViewById(R.id.kin);
        pager.setOffscreenPageLimit(guideImageUrls.length);
        pager.setPageMargin(DisplayUtils.dipToPx(getContext(), 5.0f));
        indicator = (CircleFlowIndicator) findViewById(R.id.qr);
        surfaceView = (SurfaceView) findViewById(R.id.ds4);
    }

    private String source;

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 播放视频，如果视频播放出错，那么就显示图片列表
     */
    private void playVideo() {
        pager.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);

        player = new VideoPlayer(getContext());
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        if (!surfaceReady) {
            // The callback reads the player field, so a surface created later attaches whichever
            // player is current.
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                public void surfaceCreated(SurfaceHolder holder) {
                    surfaceReady = true;
                    player.setDisplay(holder);
                }

                public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                           int height) {
                }

                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
        } else {
            player.setDisplay(surfaceView.getHolder());
        }
        player.setDataSource(VideoIntroUtils.videoFilePath);
        player.setAutoPlay(true);
        player.setOnErrorListener(new KGPlayer.OnErrorListener() {
            @Override
            public void onError(KGPlayer mp, int what, int extra) {
                //播放出错就显示图片列表
                showImages();
            }
        });

        player.prepare();
        player.setOnCompletionListener(new KGPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(KGPlayer mp) {
                mp.start();
            }
        });
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Whether the video file exists on disk decides between the video and the images.
        boolean canPlayVideo = new File(VideoIntroUtils.videoFilePath).exists();
        if (canPlayVideo) {
            playVideo();
        } else {
            showImages();
        }
        StatisticsReporter.report(
                new EasyTraceTask(getContext(), EasyTraceKeys.VIDEO_GUIDE_SHOW).setFo(source));
    }

    /**
     * The result is null if decoding fails, because tintBitmap passes null through.
     */
    public Bitmap getCurrentDotBitmap() {
        if (currentDotBitmap == null) {
            Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cag);
            currentDotBitmap = tintBitmap(originBitmap, Color.parseColor("#14000000"));
        }
        return currentDotBitmap;
    }

    public Bitmap getSelectedDotBitmap() {
        if (selectedDotBitmap == null) {
            Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cah);
            selectedDotBitmap = tintBitmap(originBitmap, Color.parseColor("#ff0090ff"));
        }
        return selectedDotBitmap;
    }

    /**
     * A new adapter is set on every call and both pager and indicator go back to page 0.
     */
    private void showImages() {
        pager.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.GONE);

        GuideImagePagerAdapter adapter = new GuideImagePagerAdapter(getContext());
        pager.setAdapter(adapter);
        indicator.setCircleFlowIndicatorCommonBitmap(getCurrentDotBitmap());
        indicator.setCircleFlowIndicatorCurrentBitmap(getSelectedDotBitmap());
        indicator.setCount(guideImageUrls.length);

        indicator.setIndicatorPadding(DisplayUtils.dipToPx(KGApplication.getContext(), 8.0f));
        indicator.requestLayout();
        pager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position, boolean isManual) {
                try {
                    // The listener itself is passed to the tracker.
                    DataCollector.getInstance().track(this);
                } catch (Throwable e) {
                }
                updateIndicator(position, isManual);
            }

            @Override
            public void onPageStateChanged(int state) {

            }

            // Only position is used; the dot offset follows the selected page.
            private void updateIndicator(int position, boolean isManual) {
                indicator.setIndicatorOffset(position);
            }
        });

        pager.setCurrentItem(0);
        indicator.setIndicatorOffset(0);
    }

    /**
     * This works even if only images were shown, since player stays null until playVideo runs.
     */
    public void hide() {
        if (player != null) {
            player.stop();
            player.release();
        }
        surfaceView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * SRC_IN with the tint as source gives each pixel the tint colour and alpha equal to tint
     * alpha times pixel alpha: opaque dots under 0x14 alpha come out at alpha 0x14, and
     * transparent areas stay transparent. The result is a new bitmap.
     */
    private Bitmap tintBitmap(Bitmap bitmap, int tintColor) {
        if (bitmap == null) {
            return null;
        }
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return outputBitmap;
    }

    /**
     * Page count and URLs come from the outer guideImageUrls.
     */
    private class GuideImagePagerAdapter extends PagerAdapter {

        private Context context;

        public GuideImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return guideImageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            String url = guideImageUrls[position];
            View itemView = LayoutInflater.from(context).inflate(R.layout.bs_, container, false);
            ImageView ivGuide = (ImageView) itemView.findViewById(R.id.kio);
            com.bumptech.glide.Glide.with(context).load(url)
                    .placeholder(R.drawable.dg2)
                    .into(ivGuide);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page view, so removing it from the container is all that is needed.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are keyed by their own view, so identity comparison is enough.
            return view == obj;
        }

    }

    public interface OnGuideViewHideListener {
        void onHide();
    }

}
