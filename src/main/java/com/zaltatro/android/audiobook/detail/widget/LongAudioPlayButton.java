/*
 * An image button that toggles between a play image and a pause image, both tinted from the skin.
 * updateSkin decodes both bitmaps once into cached drawables and applies color filters from the
 * skin manager: COMMON_WIDGET for pause and BASIC_WIDGET for play. setPlay swaps between the two
 * drawables and updates the accessibility description. Construction runs updateSkin before showing
 * the play image.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.KGTransImageButton;

public class LongAudioPlayButton extends KGTransImageButton implements SkinAware {

    public LongAudioPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public LongAudioPlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    private Drawable pauseDrawable;
    private Drawable playDrawable;

    private boolean playing = false;

    private void initDrawables() {
        // updateSkin must run first because it creates playDrawable; without it the image would be
        // set to null.
        updateSkin();
        setImageDrawable(playDrawable);
    }

    public void setPlay(boolean play) {
        this.playing = play;
        // true shows the pause image with the pause description; false shows the play image.
        if (play) {
            setImageDrawable(pauseDrawable);
            setContentDescription(getContext().getString(R.string.accessibility_pause));
        } else {
            setImageDrawable(playDrawable);
            setContentDescription(getContext().getString(com.zaltatro.android.remix.R.string.cq));
        }
    }

    @Override
    public void updateSkin() {
        // Bitmaps are decoded once from the application context's resources. Later skin changes
        // only replace the color filters on the cached drawables.
        if (pauseDrawable == null) {
            Bitmap b = BitmapFactory.decodeResource(KGApplication.getContext().getResources(),
                    R.drawable.svg_kg_common_ic_circle_pause_big);
            pauseDrawable = new BitmapDrawable(KGApplication.getContext().getResources(), b);
        }
        if (playDrawable == null) {
            Bitmap b = BitmapFactory.decodeResource(KGApplication.getContext().getResources(),
                    R.drawable.svg_kg_common_ic_circle_play_big);
            playDrawable = new BitmapDrawable(KGApplication.getContext().getResources(), b);
        }

        int colorSkinBase = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        int colorSkinCommon = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);

        pauseDrawable.setColorFilter(SkinManager2.getInstance().getColorFilter(colorSkinCommon));
        playDrawable.setColorFilter(SkinManager2.getInstance().getColorFilter(colorSkinBase));
    }

}
