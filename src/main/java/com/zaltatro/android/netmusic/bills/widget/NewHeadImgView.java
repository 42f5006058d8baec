package com.zaltatro.android.netmusic.bills.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The cover of a playlist page's header: the picture, with the play count over its top right
 * corner on a dark round background.
 */
public class NewHeadImgView extends FrameLayout {

    private final ImageView imgView;
    private final View bgPlayCount;
    private final TextView playCountText;
    private float cornerRadius;
    private String playlistName;
    private int playlistType;
    private boolean coverLoaded;

    public NewHeadImgView(Context context) {
        this(context, null);
    }

    public NewHeadImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imgView = new ImageView(context);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imgView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int pad = Math.round(4 * getResources().getDisplayMetrics().density);
        bgPlayCount = new View(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x66000000);
        bg.setCornerRadius(pad * 2);
        bgPlayCount.setBackground(bg);
        playCountText = new TextView(context);
        playCountText.setTextColor(Color.WHITE);
        playCountText.setTextSize(11);
        playCountText.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
        LayoutParams countParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        countParams.setMargins(pad, pad, pad, pad);
        addView(bgPlayCount, new LayoutParams(countParams));
        addView(playCountText, countParams);
        bgPlayCount.setVisibility(GONE);
        playCountText.setVisibility(GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bgPlayCount.layout(playCountText.getLeft(), playCountText.getTop(), playCountText.getRight(),
                playCountText.getBottom());
    }

    public ImageView getmImgView() {
        return imgView;
    }

    public TextView getPlayCountText() {
        return playCountText;
    }

    public View getBgPlayCount() {
        return bgPlayCount;
    }

    public void setImg(Drawable drawable) {
        imgView.setImageDrawable(drawable);
    }

    /** Width and height of the cover in pixels. */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    /** The corner radius the cover is drawn with, and which playlist it shows (for its description). */
    public void setInfo(float cornerRadius, String playlistName, int playlistType, boolean coverLoaded) {
        this.cornerRadius = cornerRadius;
        this.playlistName = playlistName;
        this.playlistType = playlistType;
        this.coverLoaded = coverLoaded;
        imgView.setContentDescription(playlistName);
    }

    public void setCoverInfo(float cornerRadius, String playlistName, int playlistType, boolean coverLoaded) {
        setInfo(cornerRadius, playlistName, playlistType, coverLoaded);
    }

    /** The formatted play count; the count and its background show only when it is not empty. */
    public void setPlayCount(String count) {
        playCountText.setText(count);
        int visibility = count == null || count.length() == 0 ? GONE : VISIBLE;
        playCountText.setVisibility(visibility);
        bgPlayCount.setVisibility(visibility);
    }
}
