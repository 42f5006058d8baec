package com.zaltatro.common.dialog8.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.common.widget.ActionItem;

import java.util.ArrayList;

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

    /**
     * The background made from a picture of the screen under the dialog: the part at x, y of the
     * given size. Subclasses scale or replace it; null leaves the plain background.
     */
    protected Bitmap getBackgroundBitmap(Bitmap screenshot, int x, int y, int width, int height) {
        if (screenshot == null || screenshot.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        x = Math.max(0, Math.min(x, screenshot.getWidth() - 1));
        y = Math.max(0, Math.min(y, screenshot.getHeight() - 1));
        return Bitmap.createBitmap(screenshot, x, y, Math.min(width, screenshot.getWidth() - x),
                Math.min(height, screenshot.getHeight() - y));
    }

    /** True when the dialog's own views bring its background: the panel stays clear of the screen's picture. */
    protected boolean isUseCustomBg() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        final View layout = getLayout();
        if (isUseCustomBg()) {
            layout.setBackgroundColor(0);
            return;
        }
        layout.post(new Runnable() {
            @Override
            public void run() {
                applyBackground(layout);
            }
        });
    }

    /** Puts the hook's picture behind the content, taken from the screen the dialog covers. */
    private void applyBackground(View layout) {
        Bitmap bg = getBackgroundBitmap();
        if (bg == null) {
            Activity activity = getOwnerActivity() != null ? getOwnerActivity()
                    : mContext instanceof Activity ? (Activity) mContext : null;
            View screen = activity != null ? activity.getWindow().getDecorView() : null;
            if (screen == null || screen.getWidth() <= 0 || screen.getHeight() <= 0
                    || layout.getWidth() <= 0 || layout.getHeight() <= 0) {
                return;
            }
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            int[] at = new int[2];
            layout.getLocationOnScreen(at);
            bg = getBackgroundBitmap(shot, at[0], at[1], layout.getWidth(), layout.getHeight());
        }
        if (bg != null) {
            layout.setBackground(new BitmapDrawable(getContext().getResources(), bg));
        }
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

    /** Both: the body edge to edge and no button bar, as menu dialogs are laid out. */
    protected void setupDialogStyle() {
        setupContentArea();
        setupButtonArea();
    }

    private boolean actionsFilled;

    /** The entries a pop-up dialog lists as option rows; a subclass adds its own. Asked once, on the first showAt. */
    protected void fillActions(ArrayList<ActionItem> actions) {
    }

    /** Runs right before the dialog shows at an anchor; a subclass readies its views. */
    protected void onPrepareShow() {
    }

    /** Runs once the dialog has closed. */
    protected void onDismissed() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        onDismissed();
    }

    /** The window's enter and exit animation style. */
    public void setAnimationStyle(int styleRes) {
        Window win = getWindow();
        if (win != null) {
            win.setWindowAnimations(styleRes);
        }
    }

    /**
     * Shows the dialog in the anchor's screen, placed by the given gravity (Gravity.BOTTOM |
     * Gravity.LEFT ...). The entries from fillActions become option rows the first time.
     */
    public void showAt(View anchor, int gravity) {
        if (!actionsFilled) {
            actionsFilled = true;
            ArrayList<ActionItem> actions = new ArrayList<>();
            fillActions(actions);
            for (ActionItem item : actions) {
                addOptionRow(item.getTitle());
            }
        }
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.gravity = gravity;
            win.setAttributes(lp);
        }
        onPrepareShow();
        if (!isShowing()) {
            show();
        }
    }
}
