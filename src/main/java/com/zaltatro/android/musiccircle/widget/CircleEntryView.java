/*
 * Displays a circle's name in a pill-shaped, skin-tinted background, with an optional reason line
 * and an icon that depends on whether a reason is set. The pill's radius depends on the measured
 * height, so backgrounds are rebuilt after every measure. They are rebuilt again on skin changes,
 * and the press state only changes the pill's alpha. setName and setReason are the data entry
 * points.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.app.player.comment.views.StateImageView;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class CircleEntryView extends LinearLayout implements SkinAware {

    private GradientDrawable backgroundDrawable = null;
    private StateTextView nameView = null;
    private StateImageView iconView = null;
    private View reasonContainer = null;
    private StateTextView reasonView = null;
    private GradientDrawable reasonBackground = null;

    public CircleEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CircleEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this view. It must run before any setter or skin update, because
     * they all use the looked-up children.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cmc, this, true);
        nameView = (StateTextView) findViewById(R.id.mda);
        reasonContainer = findViewById(R.id.mdb);
        reasonView = (StateTextView) findViewById(R.id.mdc);
        iconView = (StateImageView) findViewById(R.id.md_);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The backgrounds are updated after super.onMeasure so that getMeasuredHeight returns the
        // new height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateBackground();
        updateReasonBackground();
    }

    @Override
    public void updateSkin() {
        updateBackground();
        updateReasonBackground();
        nameView.updateSkin();
        reasonView.updateSkin();
        iconView.updateSkin();
    }

    /**
     * backgroundDrawable stays null until the first measure, so state changes before that are
     * ignored. Afterwards, pressing raises the alpha from 20 to 40 out of 255.
     */
    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        if (backgroundDrawable != null) {
            if (isPressed()) {
                backgroundDrawable.setAlpha(40);
            }
            else {
                backgroundDrawable.setAlpha(20);
            }
            setBackground(backgroundDrawable);
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * An empty or null reason hides both the reason container and its text and shows one icon. A
     * non-empty reason shows both and switches to the other icon.
     */
    public void setReason(String reason) {
        if (TextUtils.isEmpty(reason)) {
            reasonContainer.setVisibility(View.GONE);
            reasonView.setVisibility(View.GONE);
            iconView.setImageResource(R.drawable.dyl);
        }
        else {
            reasonView.setText(reason);
            reasonContainer.setVisibility(View.VISIBLE);
            reasonView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.dym);
        }
    }

    /**
     * The drawable is reused across calls. The radius is half the measured height using integer
     * division, for example a 37px height gives 18px, which makes the ends fully round. The alpha
     * is reset to the resting value of 20, so a measure during a press drops back to that value.
     */
    private void updateBackground() {
        if (backgroundDrawable == null) {
            backgroundDrawable = new GradientDrawable();
        }
        backgroundDrawable.setCornerRadius(getMeasuredHeight() / 2);
        backgroundDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.LOCAL_TEXT));
        backgroundDrawable.setAlpha(20);
        setBackground(backgroundDrawable);
    }

    /**
     * The reason background uses the skin's date text color with almost square 0.5dp corners. It
     * is reapplied on every measure and skin change so it follows the current skin.
     */
    private void updateReasonBackground() {
        if (reasonBackground == null) {
            reasonBackground = new GradientDrawable();
        }
        reasonBackground.setCornerRadius(DisplayUtils.dpToPx(0.5f));
        reasonBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.DATE_TEXT));

        reasonContainer.setBackground(reasonBackground);
    }
}
