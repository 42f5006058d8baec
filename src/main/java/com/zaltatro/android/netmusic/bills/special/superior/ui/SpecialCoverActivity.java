/*
 * Full-screen viewer for a playlist cover. onCreate reads the URL, cache flag and playlist source
 * from the intent, builds the views with the content hidden, then loads the cover. Glide first
 * fetches the normalized URL at full size. On a failure, unless the cache flag is set, it makes
 * one second attempt with the size placeholder filled or removed and two color filters applied.
 * Each outcome hides the loading view and shows the content and share button, but imageLoaded
 * turns true only when a bitmap arrives. Close works only after loading is hidden, and share
 * passes the image to ImageSaver.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.netmusic.bills.special.superior.dialog.ImageSaver;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.LoadingImageView;
import com.zaltatro.glide.ColorFilterTransformation;

/**
 * 歌单封面全屏查看
 * 启动时显示loading，图片加载完成后自动隐藏loading，显示内容
 */
@FragmentId(id = 152883648)
public class SpecialCoverActivity extends DelegateActivity implements View.OnClickListener {

    private View closeView;
    private View contentView;
    private LoadingImageView loadingView;
    private ImageView coverImage;
    private TextView shareView;

    private String coverUrl;
    /**
     * When true, a failed first load shows the fallback image at once, with no second attempt.
     */
    private boolean ignoreCache;
    /**
     * Ensures the second attempt happens at most once.
     */
    private boolean retried;
    /**
     * A value of 2 puts 400 into the size placeholder for the second load; other values remove the
     * size segment.
     */
    private int playlistSource;
    /**
     * Width basis for the cover; its height is scaled from this value.
     */
    private int screenWidth;

    private boolean imageLoaded = false;// 标识图片是否加载完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.bcg);
        // Order matters: the extras supply screenWidth, which initViews uses for the first cover
        // height, and the views must exist before loadCover changes their visibility.
        readIntentExtras();
        initViews();
        loadCover();
    }

    private void readIntentExtras() {
        coverUrl = getIntent().getStringExtra("cover_url");
        ignoreCache = getIntent().getBooleanExtra("is_ignore_cache", false);
        playlistSource = getIntent().getIntExtra("playlist_source", 0);
        screenWidth = DisplayUtil.getScreenWidth(this);
    }

    private void initViews() {
        closeView = findViewById(R.id.jeg);
        contentView = findViewById(R.id.jeh);
        loadingView = findViewById(com.zaltatro.common.R.id.loading_progress);
        coverImage = findViewById(R.id.jei);
        shareView = findViewById(R.id.jej);
        // 设置点击监听
        closeView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        // 初始不可见，等图片加载完成后显示内容
        contentView.setVisibility(View.GONE);
        shareView.setVisibility(View.GONE);
        // 设置封面初始高度 - 使用屏幕宽度
        setCoverHeight(screenWidth);
        // 设置分享按钮圆角背景
        GradientDrawable shareContainerDrawable = new GradientDrawable();
        shareContainerDrawable.setShape(GradientDrawable.RECTANGLE);
        // Pill outline with an 18dp radius, a 1dp stroke in the white 60 percent colour, and a
        // transparent fill.
        shareContainerDrawable.setCornerRadius(DisplayUtil.dip2px(this, 18f));
        shareContainerDrawable.setColor(Color.TRANSPARENT);
        shareContainerDrawable.setStroke(DisplayUtil.dip2px(this, 1f),
                getResources().getColor(com.zaltatro.common.R.color.white_60alpha));
        shareView.setBackgroundDrawable(shareContainerDrawable);
    }

    /**
     * 设置封面高度
     */
    private void setCoverHeight(int screenWidth) {
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        // Does nothing when the image view has no layout params yet.
        if (layoutParams != null) {
            layoutParams.height = screenWidth;
            coverImage.requestLayout();
        }
    }

    private void loadCover() {
        String finalUrl = coverUrl;
        finalUrl = StringUtils.normalizeUrl(finalUrl);
        // An empty URL after normalizing skips loading and shows the content straight away.
        if (!StringUtils.isEmpty(finalUrl)) {
            // 显示loading
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
            // The Integer.MAX_VALUE size asks for the image at its own size. The listener does all
            // the display work in both outcomes.
            Glide.with(this)
                    .load(finalUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            DebugLog.printException(e);
                            // With the cache flag set, or after the one retry, show the fallback
                            // drawable; otherwise try the filtered second load.
                            if (ignoreCache || retried) {
                                coverImage.setImageResource(R.drawable.fgt);
                                loadingView.setVisibility(View.GONE);
                                // 失败时也显示内容
                                contentView.setVisibility(View.VISIBLE);
                                shareView.setVisibility(View.VISIBLE);
                            } else {
                                retried = true;
                                loadBlurredCover();
                            }
                            // Returning false lets Glide carry on with its own failure handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            int w = resource.getWidth();
                            int h = resource.getHeight();
                            // Keeps the aspect ratio at screen width with integer math. For
                            // example, a 1080 screen and a 500x750 image give 1080 * 750 / 500 =
                            // 1620.
                            int height = screenWidth * h / w;
                            setCoverHeight(height);
                            coverImage.setImageBitmap(resource);
                            loadingView.setVisibility(View.GONE);
                            // 图片加载成功后显示内容
                            contentView.setVisibility(View.VISIBLE);
                            shareView.setVisibility(View.VISIBLE);
                            imageLoaded = true;
                            // Returning true tells Glide the bitmap was handled here, so the
                            // target does not also receive it.
                            return true;
                        }
                    })
                    .into(Integer.MAX_VALUE, Integer.MAX_VALUE);
        } else {
            // 无封面时直接显示内容
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.VISIBLE);
        }
    }

    private void loadBlurredCover() {
        String finalUrl = coverUrl;
        // Uses the raw coverUrl, not the normalized one. Source 2 replaces "{size}" with "400",
        // and other sources remove "{size}/" from the path.
        if (playlistSource == 2) {
            finalUrl = finalUrl.replace("{size}", "400");
        } else {
            finalUrl = finalUrl.replace("{size}/", "");
        }
        // The two color filters are applied to the bitmap in order. With no listener here, a
        // failure reaches onLoadFailed, which shows the fallback image.
        Glide.with(this)
                .load(finalUrl)
                .asBitmap()
                .transform(new Transformation[]{
                        new ColorFilterTransformation(this, Color.parseColor("#40000000")),
                        new ColorFilterTransformation(this, Color.parseColor("#0dffffff"))
                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        int height = screenWidth * h / w;
                        setCoverHeight(height);
                        coverImage.setImageBitmap(bitmap);
                        loadingView.setVisibility(View.GONE);
                        // 图片加载完成后显示内容
                        contentView.setVisibility(View.VISIBLE);
                        shareView.setVisibility(View.VISIBLE);
                        imageLoaded = true;
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        coverImage.setImageResource(R.drawable.fgt);
                        loadingView.setVisibility(View.GONE);
                        // 加载失败也显示内容
                        contentView.setVisibility(View.VISIBLE);
                        shareView.setVisibility(View.VISIBLE);
                    }
                });
    }

    public void onClickImplOnSpecialCoverActivity(View v) {
        if (v.getId() == R.id.jeg) {
            // 只有在loading隐藏后才允许关闭
            if (loadingView.getVisibility() == View.GONE) {
                finish();
            }
        } else if (v.getId() == R.id.jej) {
            // Passes the raw URL and whether a bitmap was actually loaded, so the saver also runs
            // after a failed or empty load.
            ImageSaver.save(this, coverImage, coverUrl, imageLoaded);
        }
    }

    @Override
    public void onClick(View v) {

        // Any error from data collection is swallowed, so the click is still handled.
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable e) {
        }
        onClickImplOnSpecialCoverActivity(v);
    }
}
