package com.zaltatro.common.dialog8.playlist;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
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
 * dimmed background or the cancel row closes it. The layout comes from onCreateLayout, so a
 * variant may bring its own; the views are made when the dialog is created, which any getter
 * does first.
 */
public class ShareDialog extends Dialog {

    private View backgroundView;
    private View root;
    private View containerView;
    private View bodyView;
    private TextView titleView;
    private FrameLayout contentHolder;
    private View shareContentView;
    private CharSequence title;
    private boolean titleVisible = true;
    private boolean created;

    public ShareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    /** The panel's layout. */
    protected int onCreateLayout() {
        return R.layout.share_panel_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        setContentView(onCreateLayout());
        initDialogStyle();
        initDialogViews();
    }

    /** Full width at the bottom, over a see-through window. */
    protected void initDialogStyle() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /** Finds the panel's views (a variant's layout may lack some) and wires the closing taps. */
    protected void initDialogViews() {
        backgroundView = findViewById(R.id.share_panel_background);
        root = findViewById(R.id.share_panel_root);
        containerView = findViewById(R.id.share_panel_container);
        bodyView = findViewById(R.id.share_panel_body);
        titleView = (TextView) findViewById(R.id.share_panel_title);
        contentHolder = (FrameLayout) findViewById(R.id.share_panel_content);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        };
        if (backgroundView != null) {
            backgroundView.setOnClickListener(close);
        }
        if (root != null) {
            root.setClickable(true);
        }
        View cancelRow = findViewById(R.id.share_panel_cancel);
        if (cancelRow != null) {
            cancelRow.setOnClickListener(close);
        }
        if (titleView != null) {
            titleView.setText(title != null ? title : getContext().getString(R.string.share_panel_title));
            titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        }
        if (shareContentView != null) {
            putContent(shareContentView);
        }
    }

    private void ensureCreated() {
        if (!created) {
            create();
        }
    }

    /** Puts the share's content (its channel grid and extras) into the body, in place of any earlier one. */
    public void setShareContentView(View view) {
        shareContentView = view;
        ensureCreated();
        putContent(view);
    }

    private void putContent(View view) {
        if (contentHolder == null) {
            return;
        }
        contentHolder.removeAllViews();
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
        this.title = title;
        ensureCreated();
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
        ensureCreated();
        if (titleView != null) {
            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public TextView getTitleView() {
        ensureCreated();
        return titleView;
    }

    /** The dimmed full-window view behind the panel. */
    public View getBackgroundView() {
        ensureCreated();
        return backgroundView;
    }

    /** The panel itself (title, body and cancel row). */
    public View getRoot() {
        ensureCreated();
        return root;
    }

    /** The title and the body, without the cancel row. */
    public View getContainerView() {
        ensureCreated();
        return containerView;
    }

    public View getBodyView() {
        ensureCreated();
        return bodyView;
    }

    /** Hides the line between the body and the cancel row. */
    public void goneBodyDivider() {
        ensureCreated();
        View divider = findViewById(R.id.b63);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }

    /** skinned false: the panel takes the given background instead of the skin's. */
    public void setDialogBackground(boolean skinned, int backgroundRes) {
        ensureCreated();
        if (!skinned && root != null) {
            root.setBackgroundResource(backgroundRes);
        }
    }

    /** True when the body brings its own background, so the panel's is cleared. */
    protected boolean isUseCustomBg() {
        return false;
    }

    /** Applies the background choice of isUseCustomBg to the panel. */
    public void applyCustomStyle() {
        ensureCreated();
        if (isUseCustomBg() && root != null) {
            root.setBackgroundColor(0);
        }
    }

    /** The panel keeps the plain background given, whatever the skin. */
    public void disableSkin(int backgroundRes) {
        setDialogBackground(false, backgroundRes);
    }

    /** Lays the panel out again after its content changed. */
    public void refreshLayout() {
        ensureCreated();
        if (root != null) {
            root.requestLayout();
        }
    }
}
