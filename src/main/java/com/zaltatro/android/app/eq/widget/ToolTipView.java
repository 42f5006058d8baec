package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * A tip bubble shown inside a container beside an anchor view, until it is dismissed. The Builder
 * sets its text (and an optional icon), the side of the anchor it stands on (GRAVITY_*), an offset
 * along that side and the anchor, then shows it in the container.
 */
public class ToolTipView extends TextView {
    public static final int GRAVITY_TOP = 1;
    public static final int GRAVITY_BOTTOM = 2;
    public static final int GRAVITY_LEFT = 3;
    public static final int GRAVITY_RIGHT = 4;

    private View anchor;
    private int gravity = GRAVITY_BOTTOM;
    private int offset;

    public ToolTipView(Context context) {
        super(context);
        int padding = DisplayUtils.dip2px(8.0F);
        setPadding(padding, padding / 2, padding, padding / 2);
        setTextColor(Color.WHITE);
        setTextSize(12);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(DisplayUtils.dip2px(4.0F));
        setBackground(background);
    }

    /** Takes the tip out of its container. */
    public void dismiss() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    private void place(ViewGroup container) {
        if (anchor == null) {
            return;
        }
        int[] anchorAt = new int[2];
        int[] containerAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        container.getLocationInWindow(containerAt);
        float left = anchorAt[0] - containerAt[0];
        float top = anchorAt[1] - containerAt[1];
        float x;
        float y;
        switch (gravity) {
            case GRAVITY_TOP:
                x = left + (anchor.getWidth() - getWidth()) / 2f;
                y = top - getHeight() - offset;
                break;
            case GRAVITY_LEFT:
                x = left - getWidth() - offset;
                y = top + (anchor.getHeight() - getHeight()) / 2f;
                break;
            case GRAVITY_RIGHT:
                x = left + anchor.getWidth() + offset;
                y = top + (anchor.getHeight() - getHeight()) / 2f;
                break;
            default:
                x = left + (anchor.getWidth() - getWidth()) / 2f;
                y = top + anchor.getHeight() + offset;
                break;
        }
        setTranslationX(Math.max(0, Math.min(x, container.getWidth() - getWidth())));
        setTranslationY(Math.max(0, y));
    }

    public static class Builder {
        private final ToolTipView view;

        public Builder(Context context) {
            view = new ToolTipView(context);
        }

        public Builder setText(CharSequence text, Drawable icon) {
            view.setText(text);
            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            return this;
        }

        /** The anchor's side the tip stands on: GRAVITY_TOP, GRAVITY_BOTTOM, GRAVITY_LEFT or GRAVITY_RIGHT. */
        public Builder setGravity(int gravity) {
            view.gravity = gravity;
            return this;
        }

        /** Moves the tip this many pixels away from (or, negative, towards) the anchor. */
        public Builder setOffset(int offset) {
            view.offset = offset;
            return this;
        }

        /** The view the tip points at; a tap on the tip dismisses it when dismissOnClick. */
        public Builder setAnchor(View anchor, boolean dismissOnClick) {
            view.anchor = anchor;
            if (dismissOnClick) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.dismiss();
                    }
                });
            }
            return this;
        }

        /** Adds the tip to the container and places it beside the anchor once both are laid out. */
        public ToolTipView showIn(final ViewGroup container) {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.place(container);
                }
            });
            return view;
        }
    }
}
