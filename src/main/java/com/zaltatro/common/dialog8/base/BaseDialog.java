package com.zaltatro.common.dialog8.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.dialog8.BaseFragmentDialog;

/**
 * The bottom dialog whose subclasses give their content in one of the ways the screens use: a
 * layout from {@link #onCreateLayout()}, or views from createContentViews, createViews,
 * createBodyViews or onCreateBodyViews; a title view from {@link #createTitleView()}.
 */
public class BaseDialog extends BaseFragmentDialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected View makeTitleView() {
        return createTitleView();
    }

    @Override
    protected View[] makeBodyViews() {
        View[] views = createContentViews();
        if (views == null) {
            views = createViews();
        }
        if (views == null) {
            views = createBodyViews();
        }
        if (views == null) {
            views = onCreateBodyViews();
        }
        if (views == null && onCreateLayout() != 0) {
            views = new View[] {LayoutInflater.from(getContext()).inflate(onCreateLayout(), null)};
        }
        return views != null ? views : super.makeBodyViews();
    }

    protected View createTitleView() {
        return null;
    }

    /** The layout of the whole content; 0 for none. */
    protected int onCreateLayout() {
        return 0;
    }

    protected View[] createContentViews() {
        return null;
    }

    protected View[] createViews() {
        return null;
    }

    protected View[] createBodyViews() {
        return null;
    }

    protected View[] onCreateBodyViews() {
        return null;
    }

    /** A picture to blur behind the dialog; null for none. */
    protected Bitmap getBackgroundBitmap() {
        return null;
    }

    /** Whether the current skin is a dark one, whose texts are light. */
    public boolean isDarkSkin() {
        return Color.luminance(BACKGROUND_COLOR) < 0.5f;
    }

    /** Lays the body out edge to edge. */
    protected void setupContentArea() {
        setmBodyAreaNoPadding();
    }

    /** Hides the button bar: such dialogs close by their own rows. */
    protected void setupButtonArea() {
        hideButtonBar();
    }
}
