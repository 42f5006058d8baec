/*
 * A frame layout that shows a poster image behind a rounded container of centred, single-line text
 * rows. init inflates the layout and looks up the image and the container. loadImage fills the
 * image through Glide and notifies the caller once a bitmap is set. setLyricLines or
 * setUnsupportedType then append rows built by getSingleTextView. Rows are only ever added, never
 * removed, so calling these methods again stacks more rows in the container.
 */
package com.zaltatro.android.share.countersign.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.delegate.LyricPosterDelegate;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.CollectionUtils;

public class LyricPosterView extends FrameLayout {

    private ImageView posterImage;//歌词封面
    private LinearLayout lyricContainer; //歌词容器

    public LyricPosterView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor with style 0, so init runs exactly once.
        this(context, attrs, 0);
    }

    public LyricPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // attachToRoot is true, so the inflated children are added directly to this view and
        // findViewById on this works straight away.
        LayoutInflater.from(getContext()).inflate(R.layout.hx, this, true);

        posterImage = findViewById(R.id.f94);
        posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        lyricContainer = findViewById(R.id.f95);

        // Gives the container a 10 dp rounded background. setUnsupportedType later replaces it
        // with one built from a different colour resource.
        GradientDrawable drawable = DrawableUtils.createGradientDrawable(0, Color.WHITE, Color.WHITE,
                getResources().getColor(com.zaltatro.common.R.color.black_40));
        drawable.setCornerRadius(DisplayUtils.dpToPx(10));
        lyricContainer.setBackground(drawable);
    }

    public void loadImage(String url, final LyricPosterDelegate.Callback callback) {
        com.bumptech.glide.request.target.SimpleTarget<Bitmap> target = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                // The image is set and onLoaded is called only for a usable bitmap. A failed load
                // never reaches the callback.
                if (resource != null && !resource.isRecycled()) {
                    posterImage.setImageBitmap(resource);
                    if (callback != null)
                        callback.onLoaded();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
            }
        };
        // A null or empty url starts no request, so the callback is never called. An Exception or
        // OutOfMemoryError while starting the load is only printed, which leaves the previous
        // image in place.
        try {
            if (!TextUtils.isEmpty(url))
                com.bumptech.glide.Glide.with(getContext()).load(url).asBitmap().dontAnimate().into(target);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * A bindState of 1 picks the first message and any other value picks the other. A fixed second
     * row follows. Both rows override the default row colour with a63, and the container
     * background is rebuilt with colour be.
     */
    public void setUnsupportedType(int bindState) {
        TextView tv = getSingleTextView();
        tv.setText(bindState == 1 ? "纯音乐暂不支持" : "该歌曲暂不支持");
        tv.setTextColor(getContext().getResources().getColor(R.color.a63));
        lyricContainer.addView(tv);

        TextView tv1 = getSingleTextView();
        tv1.setText("制作歌词海报");
        tv1.setTextColor(getContext().getResources().getColor(R.color.a63));
        lyricContainer.addView(tv1);

        GradientDrawable drawable = DrawableUtils.createGradientDrawable(0, Color.WHITE, Color.WHITE,
                getResources().getColor(R.color.be));
        drawable.setCornerRadius(DisplayUtils.dpToPx(10));
        lyricContainer.setBackground(drawable);
    }

    public void setLyricLines(String[] lines) {
        // A null or empty array adds nothing. Example: 10 lines give 7 rows, while 3 lines give 3
        // rows.
        if (CollectionUtils.isNotEmpty(lines)) {
            // at most 7 lyric lines are shown
            for (int i = 0; i < Math.min(7, lines.length); i++) {
                TextView tv = getSingleTextView();
                tv.setText(lines[i]);
                lyricContainer.addView(tv);
            }
        }
    }


    /**
     * Each call builds a new row: one line ellipsized at the end, centred, full width, with a 10
     * dp top margin and 12 dp side margins. The text size is given in pixels from dpToPx, so it is
     * not scaled a second time. The params are LinearLayout params because the rows go into
     * lyricContainer.
     */
    public TextView getSingleTextView() {
        TextView textView = new TextView(getContext());
        textView.setPadding(0, 0, 0, 0);
        textView.setIncludeFontPadding(false);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(getContext().getResources().getColor(R.color.a6k));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(12));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.dpToPx(10);
        params.leftMargin = DisplayUtils.dpToPx(12);
        params.rightMargin = DisplayUtils.dpToPx(12);
        textView.setLayoutParams(params);
        return textView;
    }
}
