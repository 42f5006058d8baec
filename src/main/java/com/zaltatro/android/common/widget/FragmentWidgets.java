package com.zaltatro.android.common.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The main screen's bottom bar of edit mode: the buttons that act on what a page has selected
 * (play, download, add, more, delete). A page in edit mode sets its click listener, the screen
 * shows the bar with {@link #setStatus(int)} naming the buttons and hides it when the page leaves
 * edit mode.
 */
public class FragmentWidgets implements View.OnClickListener {

    /** The buttons, one bit each in the status: play 1, download 2, add 4, more 8, delete 16. */
    private static final int[] BUTTON_IDS = {R.id.mc, R.id.ky, R.id.ka, R.id.kw, R.id.mn};

    /**
     * What a page does with the bar's buttons. Each page answers the callbacks it needs; a click
     * goes to every click callback and the close of the bar to every close callback.
     */
    public interface FragmentClickListener {
        default void onClick(View view) {
        }

        default void a(View view) {
        }

        default void onItemClick(View view) {
        }

        /** A button of the bar was tapped to act on the picked rows. */
        default void onConfirm(View view) {
        }

        /** The bar was closed. */
        default void onDismiss() {
        }

        default void onClose() {
        }

        default void onCancel() {
        }

        default void a() {
        }
    }

    private final Activity activity;
    private View barView;
    private FragmentClickListener listener;
    private int status;
    private boolean showing;

    public FragmentWidgets(Activity activity) {
        this.activity = activity;
    }

    private View getBarView() {
        if (barView == null) {
            barView = activity.getLayoutInflater().inflate(R.layout.fragment_widgets_bar, null);
            for (int id : BUTTON_IDS) {
                barView.findViewById(id).setOnClickListener(this);
            }
            refreshSkin();
        }
        return barView;
    }

    /** Which buttons show, one bit a button (see {@link #BUTTON_IDS}). */
    public void setStatus(int status) {
        this.status = status;
        View bar = getBarView();
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            bar.findViewById(BUTTON_IDS[i]).setVisibility((status & (1 << i)) != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shown as a loading dialog (the mini-app screen), the bar stands for a load of the given kind
     * rather than for a selection: none of its edit buttons show.
     */
    public void setLoadType(int loadType) {
        setStatus(0);
    }

    public int getStatus() {
        return status;
    }

    public void setClickListener(FragmentClickListener listener) {
        this.listener = listener;
    }

    public void setFragmentClickListener(FragmentClickListener listener) {
        setClickListener(listener);
    }

    public void a(FragmentClickListener listener) {
        setClickListener(listener);
    }

    /** The delete button, which a page enables while something is selected. */
    public LinearLayout getDeleteLayout() {
        return (LinearLayout) getBarView().findViewById(R.id.mn);
    }

    /** Puts the bar at the bottom of the screen's content. */
    public void show() {
        View bar = getBarView();
        if (bar.getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            content.addView(bar, params);
        }
        bar.setVisibility(View.VISIBLE);
        showing = true;
    }

    /** Takes the bar away; the page's listener hears that the bar closed, once. */
    public void hide() {
        if (barView != null && barView.getParent() != null) {
            ((ViewGroup) barView.getParent()).removeView(barView);
        }
        if (!showing) {
            return;
        }
        showing = false;
        FragmentClickListener l = listener;
        if (l != null) {
            l.onDismiss();
            l.onClose();
            l.onCancel();
            l.a();
        }
    }

    public void dismiss() {
        hide();
    }

    public boolean isShowing() {
        return showing;
    }

    /** The bar takes the colours of the current skin. */
    public void refreshSkin() {
        if (barView != null) {
            barView.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.TAB));
        }
    }

    @Override
    public void onClick(View v) {
        FragmentClickListener l = listener;
        if (l != null) {
            l.onClick(v);
            l.a(v);
            l.onItemClick(v);
            l.onConfirm(v);
        }
    }
}
