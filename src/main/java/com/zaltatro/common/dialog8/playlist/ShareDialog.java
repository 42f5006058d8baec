package com.zaltatro.common.dialog8.playlist;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * The bottom panel a share shows (ShareBase.createDialog): a title, a body holding the share's own
 * content (its channel grid and what the share adds), a divider and a cancel row. Tapping the
 * dimmed background or the cancel row closes it.
 */
public class ShareDialog extends Dialog {

    private final View backgroundView;
    private final View root;
    private final View containerView;
    private final View bodyView;
    private final TextView titleView;
    private final FrameLayout contentHolder;
    private View shareContentView;

    public ShareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        backgroundView = LayoutInflater.from(context).inflate(R.layout.share_panel_dialog, null);
        root = backgroundView.findViewById(R.id.share_panel_root);
        containerView = backgroundView.findViewById(R.id.share_panel_container);
        bodyView = backgroundView.findViewById(R.id.share_panel_body);
        titleView = (TextView) backgroundView.findViewById(R.id.share_panel_title);
        contentHolder = (FrameLayout) backgroundView.findViewById(R.id.share_panel_content);
        titleView.setText(R.string.share_panel_title);
        setContentView(backgroundView);
        setCanceledOnTouchOutside(true);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        root.setOnClickListener(null);
        root.setClickable(true);
        backgroundView.findViewById(R.id.share_panel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /** Puts the share's content (its channel grid and extras) into the body, in place of any earlier one. */
    public void setShareContentView(View view) {
        contentHolder.removeAllViews();
        shareContentView = view;
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            contentHolder.addView(view);
        }
    }

    public View getShareContentView() {
        return shareContentView;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /** The dimmed full-window view behind the panel. */
    public View getBackgroundView() {
        return backgroundView;
    }

    /** The panel itself (title, body and cancel row). */
    public View getRoot() {
        return root;
    }

    /** The title and the body, without the cancel row. */
    public View getContainerView() {
        return containerView;
    }

    public View getBodyView() {
        return bodyView;
    }

    /** Hides the line between the body and the cancel row. */
    public void goneBodyDivider() {
        bodyView.findViewById(R.id.b63).setVisibility(View.GONE);
    }

    /** skinned false: the panel takes the given background instead of the skin's. */
    public void setDialogBackground(boolean skinned, int backgroundRes) {
        if (!skinned) {
            root.setBackgroundResource(backgroundRes);
        }
    }

    /** The panel keeps the plain background given, whatever the skin. */
    public void disableSkin(int backgroundRes) {
        setDialogBackground(false, backgroundRes);
    }

    /** Lays the panel out again after its content changed. */
    public void refreshLayout() {
        root.requestLayout();
        backgroundView.invalidate();
    }
}
