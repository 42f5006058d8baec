/*
 * Card showing a music story's images plus its title, image count and a song/singer line.
 * setMusicStoryAlbum only stores the album and requests layout. The actual binding runs in
 * onMeasure, because image heights and requested image sizes are derived from the measured width.
 * One image fills the width; with two or more, the first two share it half and half. The rounded
 * background follows the current skin via updateSkin.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.bean.MusicStoryAlbum;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

/**
 * 音乐故事图集
 */
public class MusicStoryAlbumView extends LinearLayout implements SkinAware {

    /**
     * Static, so the dp conversion runs once when the class loads.
     */
    private static final int cornerRadius = DisplayUtils.dpToPx(6);
    private ImageView cover1, cover2, singleCover;
    private TextView countView, songNameView, titleView;
    private MusicStoryAlbum album = null;
    private View imageGroup;
    /**
     * When true, the skin's BOLD_LINE colour is used even under the default or simple skin.
     */
    private boolean forceBoldLine = false;
    private View infoRow = null;

    public MusicStoryAlbumView(Context context, AttributeSet set) {
        super(context, set);
        initViews();
    }

    public MusicStoryAlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setForceBoldLine(boolean forceBoldLine) {
        this.forceBoldLine = forceBoldLine;
        updateSkin();
    }

    public void setMusicStoryAlbum(MusicStoryAlbum album) {
        this.album = album;
        if (album != null) {
            // Made visible before requestLayout so a view hidden by an earlier null album is
            // measured again. A null album is hidden only by the next bindData.
            setVisibility(View.VISIBLE);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so getMeasuredWidth is current. This happens on every measure
        // pass, so images are requested again each time.
        bindData();
    }

    @Override
    public void updateSkin() {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        // Default and simple skins get a white card; other skins get BOLD_LINE. forceBoldLine then
        // overrides either choice.
        if (SkinUtils.isDefaultSkin() || SkinUtils.isSimpleSkin()) {
            drawable.setColor(Color.WHITE);
        } else {
            drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        }
        if (forceBoldLine) {
            drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        }
        setBackground(drawable);
    }

    private void initViews() {

        LayoutInflater.from(getContext()).inflate(R.layout.cpb, this, true);

        cover1 = (ImageView) findViewById(R.id.mjt);
        cover2 = (ImageView) findViewById(R.id.mju);
        singleCover = (ImageView) findViewById(R.id.mjv);

        countView = (TextView) findViewById(R.id.dzy);
        songNameView = (TextView) findViewById(R.id.mjy);
        titleView = (TextView) findViewById(R.id.e38);
        imageGroup = findViewById(R.id.mjs);
        infoRow = findViewById(R.id.mjw);
        // Gives the card its initial skin background once the layout is inflated.
        updateSkin();
    }


    private void bindData() {
        if (album == null) {
            setVisibility(View.GONE);
            return;
        }
        if (CollectionUtils.isEmpty(album.getImages())) {
            // Title, count and song line are bound only in the branch below, so with no images
            // they keep their previous text.
            imageGroup.setVisibility(View.GONE);
        } else {
            imageGroup.setVisibility(View.VISIBLE);
            if (album.getImages().size() < 2) {
                singleCover.setVisibility(View.VISIBLE);
                adjustImageHeight(singleCover);
                loadImage(album.getImages().get(0), getMeasuredWidth(), singleCover);
                cover2.setVisibility(View.GONE);
                cover1.setVisibility(View.GONE);
            } else {
                cover1.setVisibility(View.VISIBLE);
                adjustImageHeight(cover1);
                // Each of the two covers asks for half the measured width.
                loadImage(album.getImages().get(0), getMeasuredWidth() / 2, cover1);
                cover2.setVisibility(View.VISIBLE);
                adjustImageHeight(cover2);
                loadImage(album.getImages().get(1), getMeasuredWidth() / 2, cover2);
                singleCover.setVisibility(View.GONE);
            }

            // Shows the image count as "共N张" (N images in total).
            countView.setText("共" + album.getImages().size() + "张");
            titleView.setText(album.getTitle());
            // With song "A" and singer "B" this gives "A - B". A null song with singer "B" gives "
            // - B". Both missing gives "", which hides the row.
            String songName = (album.getSongName() == null ? "" : album.getSongName()) + (TextUtils.isEmpty(album.getSingerName()) ? "" : " - " + album.getSingerName());
            if (!TextUtils.isEmpty(songName)) {
                songNameView.setText(songName);
                infoRow.setVisibility(View.VISIBLE);
            } else {
                infoRow.setVisibility(View.GONE);
            }
        }
    }

    private void loadImage(String url, int w, ImageView iv) {
        if (iv == null || TextUtils.isEmpty(url)) return;
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        if (params == null) return;
        // The height was set by adjustImageHeight just before, so the size suffix matches the slot
        // the image is drawn in.
        int h = params.height;
        com.bumptech.glide.Glide.with(getContext()).load(MusicCircleHelper.appendSizeSuffix(url, w, h)).placeholder(R.drawable.dwp).into(iv);
    }

    /**
     * 按宽度 288:216 调整图片高度
     */
    private void adjustImageHeight(ImageView iv) {
        // Integer math with the multiply first, so a width of 576 gives 576 * 216 / 288 = 432.
        // Both covers use the full width here, even in the two-image case.
        int h = getMeasuredWidth() * 216 / 288;
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        if (params != null) {
            params.height = h;
            iv.setLayoutParams(params);
        }
    }
}
