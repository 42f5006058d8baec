/*
 * Draws a song's cache or download flag as an ImageView in one of several modes. iconMode records
 * which show method ran last, so updateSkin can rebuild its color filters and redraw the same
 * state. A custom resource id, when set, replaces the built-in drawable in every mode. Hiding the
 * view switches to an editor mode in which updateSkin clears both image and background.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 歌曲下载标志视图
 *
 */
public class SongItemCacheFlagView extends ImageView implements SkinAware {
    /**
     * Starts in the downloaded mode, so the first updateSkin draws the success icon.
     */
    private int iconMode = DOWNLOAD_MODE;
    private ColorFilter invalidColorFilter;
    private ColorFilter normalColorFilter;

    private static final int DEFAULT_MODE = 0;
    private static final int ERROR_MODE = 1;
    private static final int DOWNLOAD_MODE = 2;
    private static final int DOWNLOADING_MODE = 3;
    private static final int EDITOR_MODE = -1;
    /**
     * Integer.MAX_VALUE means no custom drawable is set; any other value is used in place of the
     * built-in drawable.
     */
    private int customResId = Integer.MAX_VALUE;
    private SkinColorType customColorType;

    public SongItemCacheFlagView(Context context) {
        super(context);
    }

    public SongItemCacheFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getIconMode() {
        return iconMode;
    }

    /**
     * Redraws at once in the current mode through updateSkin.
     */
    public void setmCustomResId(int resId) {
        this.customResId = resId;
        this.updateSkin();
    }

    /**
     * Used only by the processing icon, and takes effect on that icon's next redraw.
     */
    public void setmCustomColorFilter(SkinColorType colorType) {
        this.customColorType = colorType;
    }

    public void showDefaultIcon() {
        iconMode = DEFAULT_MODE;
        setBackgroundResource(customResId == Integer.MAX_VALUE ? R.drawable.kg_local_invalid_song_cache_icon : customResId);
        setImageBitmap(null);
    }

    public void showInvalidState() {
        iconMode = ERROR_MODE;
        // Tints the background with the filter built by the most recent updateSkin; before the
        // first updateSkin that filter is null.
        setBackgroundResource(R.drawable.kg_local_invalid_song_cache_bg);
        if (getBackground() != null)
            getBackground().setColorFilter(invalidColorFilter);
        setImageResource(customResId == Integer.MAX_VALUE ? R.drawable.kg_local_invalid_song_cache_flag : customResId);
    }

    public void showDownloadedState() {
        iconMode = DOWNLOAD_MODE;
        setBackgroundResource(customResId == Integer.MAX_VALUE ? R.drawable.kg_ico_download_success : customResId);
        setImageBitmap(null);
    }

    /**
     * This method and markAsProcessing only change iconMode. Nothing is redrawn until updateSkin
     * runs.
     */
    public void resetToDownloaded() {
        iconMode = DOWNLOAD_MODE;
    }

    public void markAsProcessing() {
        iconMode = DOWNLOADING_MODE;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE)
            iconMode = EDITOR_MODE;
    }

    @Override
    public void updateSkin() {
        // Filters are rebuilt before the redraw because showInvalidState reads invalidColorFilter.
        invalidColorFilter = SkinManager2.getInstance().createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        normalColorFilter = SkinManager2.getInstance().createColorFilter(-1796320);
        switch (iconMode) {
            case DEFAULT_MODE:
                showDefaultIcon();
                break;

            case ERROR_MODE:
                showInvalidState();
                break;

            case DOWNLOAD_MODE:
                showDownloadedState();
                break;

            case DOWNLOADING_MODE:
                showTintedSuccessIcon();
                break;

            default:
                setImageBitmap(null);
                setBackgroundDrawable(null);
                break;
        }
    }

    private void showTintedSuccessIcon() {
        iconMode = DOWNLOADING_MODE;
        setImageResource(customResId == Integer.MAX_VALUE ? R.drawable.kg_ico_download_success : customResId);
        setBackgroundDrawable(null);
        // mutate keeps the SRC_IN tint from spreading to other views that share this drawable's
        // state.
        if (customColorType != null && getDrawable() != null)
            getDrawable().mutate().setColorFilter(SkinManager2.getInstance().getColor(customColorType), PorterDuff.Mode.SRC_IN);
    }
}
