package com.zaltatro.fanxing.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * The title bar of a live-module page: binds the title text and the menu button of the common
 * title bar that the page's layout includes, and reports clicks on the title. A page without one
 * of the views simply has no such part.
 */
public class TitleDelegate {

    public interface OnTitleClickListener {
        void onTitleClick();
    }

    private TextView titleView;
    private View menuButton;
    private OnTitleClickListener onTitleClickListener;

    /** Binds the bar in the fragment's view; the fragment's view must already exist. */
    public TitleDelegate(Fragment fragment) {
        View root = fragment.getView();
        if (root != null) {
            titleView = (TextView) root.findViewById(R.id.common_title_bar_text);
            menuButton = root.findViewById(R.id.common_title_bar_btn_menu);
        }
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTitleClickListener != null) {
                        onTitleClickListener.onTitleClick();
                    }
                }
            });
        }
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.onTitleClickListener = listener;
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMenuEnabled(boolean enabled) {
        if (menuButton != null) {
            menuButton.setEnabled(enabled);
        }
    }

    public void onResume() {
    }

    public void onDestroy() {
        onTitleClickListener = null;
    }
}
