/*
 * Shows a full-width dialog with a title, a description and a square cover image over a blurred,
 * darkened copy of that image. The content slides up from the bottom when the dialog is built, and
 * slides down when the close button is tapped. The constructor reads the bundle, and setupWindow
 * then measures the screen, calls findViews and bindTexts, and sizes the window. findViews takes
 * the cover from a local file path or starts a Glide load through CoverTarget. Whatever bitmap
 * ends up in the cover view goes to setBlurredBackground, which shrinks, blurs and tints it and
 * then schedules adjustScrollPadding.
 */
package com.zaltatro.android.netmusic.bills.singer.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.netmusic.bills.singer.view.FadeOverLinearLayout;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LocalFile;

import java.lang.ref.WeakReference;

public class DetailInfoDialog extends CommonDialog {
    /**
     * Values compared against type in bindTexts; the bundle's "type" entry defaults to TYPE_SINGER
     * when absent.
     */
    public static int TYPE_SINGER = 3;
    public static int TYPE_RANK = 5;
    protected AsyncImageLoader mLoader;
    private ScrollView scrollView;
    private TextView descView, titleView;
    private Context context;
    private FadeOverLinearLayout mFadeLayout;
    private ImageView coverView = null;
    private ImageView mCloseButton;
    private int screenWidth, screenHeight;
    private String singer;
    private String title;
    private String rankTitle;
    private int type;
    private String path;
    private String imageUrl;
    private String description;
    private LinearLayout mBlurLayout, mHeaderLayout;
    /**
     * -1 marks that the description's original bottom padding has not been recorded yet;
     * adjustScrollPadding records it on its first run.
     */
    private int descBasePaddingBottom = -1;

    /**
     * All setup, including choosing the cover, starting its load and starting the entry animation,
     * runs inside this constructor.
     */
    public DetailInfoDialog(DelegateFragment fragment, Bundle arguments, String from) {
        super(fragment.getContext(), com.zaltatro.common.R.style.DetailInfoDialog);
        initArguments(fragment, arguments, from);

    }

    private void initArguments(DelegateFragment fragment, Bundle arguments, String from) {
        context = fragment.getContext();
        // The content view must be set before setupWindow runs, since findViews looks up every
        // view in it and initArguments then uses coverView.
        setContentView(com.zaltatro.android.remix.R.layout.ll);
        title = arguments.getString("mTitle");
        rankTitle = arguments.getString("rank_title");
        singer = arguments.getString("singer");
        description = arguments.getString("description");
        path = arguments.getString("path");
        imageUrl = arguments.getString("imageurl");
        type = arguments.getInt("type", TYPE_SINGER);
        // A missing or empty image URL is replaced by a fixed file name, so
        // DisplayUtils.getImageUrl never receives an empty value.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "default.jpg";
        }
        imageUrl = DisplayUtils.getImageUrl(getContext(), imageUrl, 1, true);
        setupWindow();
        coverView.setClickable(true);
    }

    private void setupWindow() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // These sizes drive the window width, the cover size and the distance of both slide
        // animations.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        findViews();
        bindTexts();
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = screenWidth;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
    }

    private void findViews() {
        mFadeLayout = (FadeOverLinearLayout) findViewById(com.zaltatro.android.remix.R.id.hq);
        scrollView = (ScrollView) findViewById(com.zaltatro.android.remix.R.id.ht);
        titleView = (TextView) findViewById(com.zaltatro.android.remix.R.id.hy);
        descView = (TextView) findViewById(com.zaltatro.android.remix.R.id.hv);
        coverView = (ImageView) findViewById(com.zaltatro.android.remix.R.id.hu);
        mBlurLayout = (LinearLayout) findViewById(com.zaltatro.android.remix.R.id.i0);
        mHeaderLayout = (LinearLayout) findViewById(com.zaltatro.android.remix.R.id.hw);

        // On API 19 and above the header's top padding grows by the status bar height; the other
        // three paddings are kept as they are.
        if (DisplayUtils.getSdkInt() >= 19) {
            mHeaderLayout.setPadding(mHeaderLayout.getPaddingLeft(),
                    mHeaderLayout.getPaddingTop() + DisplayUtils.getStatusBarHeight(KGApplication.getContext()), mHeaderLayout.getPaddingRight(),
                    mHeaderLayout.getPaddingBottom());
        }
        setDefaultCover();
        mCloseButton = (ImageView) findViewById(com.zaltatro.android.remix.R.id.hr);
        if (DisplayUtil.hasNavigationBar()) {
            int bottom = DisplayUtils.getNavigationBarHeight(KGApplication.getContext());
            // A navigation bar that reports height 0 falls back to 30dp in pixels, and that amount
            // is added to the close button's existing bottom margin.
            bottom = bottom == 0 ? DisplayUtil.dip2px(KGApplication.getContext(), 30.0F) : bottom;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mCloseButton.getLayoutParams();
            params.bottomMargin = params.bottomMargin + bottom;
            mCloseButton.setLayoutParams(params);
        }

        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        // The cover is square with a side of 7/12 of the screen width; for example, a screen 1080
        // px wide gives 630 x 630.
        layoutParams.width = screenWidth * 7 / 12;
        layoutParams.height = layoutParams.width;
        coverView.setLayoutParams(layoutParams);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any failure in click tracking is swallowed so that it cannot prevent
                    // closing.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClose(v);
            }

            // Releases the image loader, then slides the content from 0 down to screenHeight;
            // animateTranslation dismisses the dialog when that animation ends.
            public void handleClose(View v) {
                if (mLoader != null) {
                    mLoader.release();
                }
                animateTranslation(0, screenHeight);
            }
        });
        mLoader = new AsyncImageLoader(context);
        Bitmap bitmap = null;
        try {
            // A non-empty path takes priority and the URL is not loaded at all in that case; if
            // the file is missing or fails to decode, the default cover from setDefaultCover
            // stays.
            if (!TextUtils.isEmpty(path)) {
                LocalFile file = new LocalFile(path);
                if (file.exists()) {
                    bitmap = BitmapUtil.decodeFile(path);
                    if (bitmap != null) {
                        coverView.setImageBitmap(bitmap);
                    }
                }
            } else {
                // The default cover is shown at once, and CoverTarget later replaces it and
                // rebuilds the background when the Glide load succeeds or fails.
                coverView.setTag(imageUrl);
                try {
                    coverView.setImageResource(com.zaltatro.common.R.drawable.playlist_default_mine_create);
                    Glide.with(context).load(imageUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                            .into(new CoverTarget(DetailInfoDialog.this));
                } catch (OutOfMemoryError error) {

                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        // bitmap is still null unless the local file decoded, so the background is first built
        // from the cover view's current image.
        setBlurredBackground(bitmap);
        animateTranslation(screenHeight, 0);
    }

    private void animateTranslation(int fromY, int toY) {
        // fading is true when moving upward, as in the entry from screenHeight to 0, and the blur
        // layer's alpha then rises from 0 to 1 with the fraction. On the exit from 0 to
        // screenHeight the alpha falls from 1 to 0, and the dialog is dismissed when the animation
        // ends.
        final boolean fading = (fromY - toY) > 0;
        ValueAnimator animator = ValueAnimator.ofFloat(fromY, toY);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                Float f = animation.getAnimatedFraction();
                // value is the current vertical offset of the content layout, running between the
                // two given positions.
                mFadeLayout.setTranslationY(value);
                mBlurLayout.setAlpha(fading ? f : 1 - f);
            }
        });

        if (!fading) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dismiss();
                }
            });
        }
        animator.start();
    }

    private void setDefaultCover() {
        try {
            coverView.setImageResource(com.zaltatro.common.R.drawable.playlist_default_mine_create);
        } catch (OutOfMemoryError err) {
        }
    }

    public void setBlurredBackground(Bitmap bitmap) {
        // With no bitmap passed in, the bitmap of the cover view's drawable is used instead;
        // without either, the background is left unchanged.
        if (bitmap == null) {
            BitmapDrawable drawable = (BitmapDrawable) coverView.getDrawable();
            if (drawable != null) {
                bitmap = drawable.getBitmap();
            }
            if (bitmap == null) {
                return;
            }
        }
        // Each side is divided by 16 with a minimum of 1 px, so 640 x 640 becomes 40 x 40 before
        // the blur with radius 16 and the translucent dark grey overlay.
        bitmap = BitmapUtil.scaleBitmap(bitmap, Math.max(1, bitmap.getWidth() / 16), Math.max(1, bitmap.getHeight() / 16));
        bitmap = BlurUtils.blur(context, bitmap, 16);
        bitmap = BitmapUtils.overlayColor(bitmap, Color.parseColor("#99333333"));
        // Each call builds a new bitmap, so the previous background bitmap is recycled unless it
        // already has been.
        BitmapDrawable oldDrawable = (BitmapDrawable) mBlurLayout.getBackground();
        if (oldDrawable != null) {
            Bitmap oldBitmap = oldDrawable.getBitmap();
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }
        // Runs every time the background is rebuilt; its work is posted to run later rather than
        // immediately.
        adjustScrollPadding();
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        mBlurLayout.setBackgroundDrawable(drawable);
    }

    private void adjustScrollPadding() {
        mBlurLayout.post(new Runnable() {
            @Override
            public void run() {
                int scrollHeight = scrollView.getHeight();
                // Example: for a scroll height of 1200, fade height is 120 and shift is 100. On
                // overflow, 50 is added to the description's bottom padding and the bottom shift
                // is 100; otherwise the shift is 0. The padding is added to the original bottom
                // padding, so repeated calls do not grow it.
                int padding = scrollHeight / 10;
                int scrollShift = scrollHeight / 12;
                // Overflow means the scroll view's first child is taller than the scroll view
                // itself, so the description must scroll.
                boolean overflow = scrollView.getChildAt(0).getHeight() > scrollView.getHeight();
                if (descBasePaddingBottom < 0) {
                    descBasePaddingBottom = descView.getPaddingBottom();
                }
                if (overflow) {
                    descView.setPadding(descView.getPaddingLeft(), descView.getPaddingTop(),
                            descView.getPaddingRight(), descBasePaddingBottom + scrollShift / 2);
                }
                int ch = overflow ? scrollShift : 0;
                mFadeLayout.setFadeHeight(padding).setContentHeight(scrollHeight).setBottomShift(ch).apply();
            }
        });
    }

    private void bindTexts() {
        // Singer name for TYPE_SINGER, rank title for TYPE_RANK, and the general title for any
        // other type value.
        if (this.type == TYPE_SINGER) {
            titleView.setText(singer);
        } else if (this.type == TYPE_RANK) {
            titleView.setText(rankTitle);
        } else {
            titleView.setText(title);
        }
        // A missing or empty description shows a placeholder string resource instead.
        descView.setText(
                TextUtils.isEmpty(description) ? getContext().getResources().getString(com.zaltatro.common.R.string.bill_info_detail_empty_text)
                        : description);
    }

    /**
     * Glide target that reaches the dialog only through a weak reference, so a pending load does
     * not keep the dialog reachable; both callbacks return early once it has been collected.
     */
    static class CoverTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
        public final WeakReference<DetailInfoDialog> dialogRef;

        public CoverTarget(DetailInfoDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }


        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            if (dialogRef.get() == null) {
                return;
            }
            // On failure the cover still shows the default image set before the load began, and
            // the background is rebuilt from that image.
            BitmapDrawable b = (BitmapDrawable) dialogRef.get().coverView.getDrawable();
            if (b != null) {
                Bitmap bitmap = b.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    dialogRef.get().setBlurredBackground(bitmap);
                }
            }

        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> arg1) {
            if (dialogRef.get() == null) {
                return;
            }
            // A null result keeps the current cover; either way the background is rebuilt from the
            // cover view's bitmap, unless that bitmap is recycled.
            if (bitmap != null) {
                dialogRef.get().coverView.setImageBitmap(bitmap);
            }
            BitmapDrawable b = (BitmapDrawable) dialogRef.get().coverView.getDrawable();
            if (b != null) {
                Bitmap bmp = b.getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    dialogRef.get().setBlurredBackground(bmp);
                }
            }


        }
    }
}
