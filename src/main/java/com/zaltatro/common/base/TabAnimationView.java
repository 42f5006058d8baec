package com.zaltatro.common.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * One tab of the main screen's bottom bar: an icon over a label. A selected tab shows its selected
 * icon, after playing its frame animation once when selected with animation; the skin may replace
 * both icons under its own keys.
 */
public class TabAnimationView extends LinearLayout {
    private static final int COLOR_SELECTED = Color.WHITE;
    private static final int COLOR_NORMAL = Color.argb(0x99, 0xFF, 0xFF, 0xFF);

    private final ImageView iconView;
    private final TextView labelView;
    private int normalResId;
    private int selectedResId;
    private int animResId;
    private String selectedSkinKey;
    private String normalSkinKey;
    private boolean tabSelected;
    private boolean animating;

    public TabAnimationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labelView = new TextView(context);
        labelView.setTextSize(10);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(COLOR_NORMAL);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The icon of the tab when it is not selected. */
    public void setImageResource(int resId) {
        normalResId = resId;
        showIcon();
    }

    /** The icon of the selected tab. */
    public void setPressedImageResource(int resId) {
        selectedResId = resId;
        showIcon();
    }

    /** The frames played once when the tab is selected with animation. */
    public void setImageAnimResource(int resId) {
        animResId = resId;
    }

    /** The skin's names for the selected and the normal icon, with the app's own icons beside. */
    public void setSkinImageResource(String selectedKey, String normalKey, int normalResId, int selectedResId) {
        this.selectedSkinKey = selectedKey;
        this.normalSkinKey = normalKey;
        this.normalResId = normalResId;
        this.selectedResId = selectedResId;
        showIcon();
    }

    public void setText(CharSequence text) {
        labelView.setText(text);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setTabSelected(boolean selected, boolean animate) {
        boolean changed = selected != tabSelected;
        tabSelected = selected;
        setSelected(selected);
        labelView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        if (selected && changed && animate && animResId != 0) {
            Drawable frames = getResources().getDrawable(animResId);
            if (frames instanceof AnimationDrawable) {
                playOnce((AnimationDrawable) frames);
                return;
            }
        }
        showIcon();
    }

    private void playOnce(AnimationDrawable frames) {
        frames.setOneShot(true);
        iconView.setImageDrawable(frames);
        animating = true;
        frames.start();
        int duration = 0;
        for (int i = 0; i < frames.getNumberOfFrames(); i++) {
            duration += frames.getDuration(i);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
                showIcon();
            }
        }, duration);
    }

    private void showIcon() {
        if (animating) {
            return;
        }
        int resId = tabSelected && selectedResId != 0 ? selectedResId : normalResId;
        if (resId == 0) {
            return;
        }
        String skinKey = tabSelected ? selectedSkinKey : normalSkinKey;
        iconView.setImageDrawable(skinKey != null
                ? SkinManager2.getInstance().getDrawable(skinKey, resId)
                : getResources().getDrawable(resId));
    }
}
