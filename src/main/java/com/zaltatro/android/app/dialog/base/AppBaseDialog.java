package com.zaltatro.android.app.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's plain dialog: a title, the subclass's content (setContentView puts it in the body),
 * a split line and a row of two buttons. The positive button (the primary view) runs the positive
 * listener and closes the dialog; the negative one (the secondary view) closes it. A dialog with
 * buttons of its own turns the row off with setOnButtonClickListener(false).
 */
public class AppBaseDialog extends Dialog implements View.OnClickListener {

    /** Hears a dialog's confirm and cancel, with the values the dialog hands on. */
    public interface DialogCallback {
        void onConfirm(android.os.Bundle bundle);

        void onCancel(android.os.Bundle bundle);
    }

    /** Handed to the add-to-playlist dialog by its opener; the dialog only keeps it. */
    public interface AddCallback {
    }

    protected TextView titleView;
    protected Button positiveButton;
    protected Button negativeButton;
    protected TextView primaryView;
    protected TextView secondaryView;
    protected View.OnClickListener positiveListener;

    private FrameLayout body;
    private View splitLine;
    private LinearLayout buttonRow;
    private CharSequence pendingTitle;
    private boolean buttonsShown = true;
    private boolean splitLineShown = true;

    public AppBaseDialog(Context context) {
        super(context);
    }

    private void ensureFrame() {
        if (body != null) {
            return;
        }
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(24, 24, 24, 12);
        titleView.setVisibility(pendingTitle == null ? View.GONE : View.VISIBLE);
        titleView.setText(pendingTitle);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        body = new FrameLayout(context);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        splitLine = new View(context);
        splitLine.setBackgroundColor(Color.LTGRAY);
        splitLine.setVisibility(splitLineShown ? View.VISIBLE : View.GONE);
        root.addView(splitLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = new Button(context);
        negativeButton.setText(android.R.string.cancel);
        negativeButton.setOnClickListener(this);
        positiveButton = new Button(context);
        positiveButton.setText(android.R.string.ok);
        positiveButton.setOnClickListener(this);
        buttonRow.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttonRow.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttonRow.setVisibility(buttonsShown ? View.VISIBLE : View.GONE);
        root.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        primaryView = positiveButton;
        secondaryView = negativeButton;
        super.setContentView(root);
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureFrame();
        body.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, body, true);
    }

    @Override
    public void setContentView(View view) {
        ensureFrame();
        body.removeAllViews();
        body.addView(view);
    }

    public void setTitleText(CharSequence title) {
        pendingTitle = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }

    /** Whether the dialog's own button row shows and takes the clicks. */
    public void setOnButtonClickListener(boolean enabled) {
        buttonsShown = enabled;
        if (buttonRow != null) {
            buttonRow.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowBottomSplitLine(boolean show) {
        splitLineShown = show;
        if (splitLine != null) {
            splitLine.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == positiveButton) {
            onPositiveClick(v);
        } else if (v == negativeButton) {
            onNegativeClick(v);
        }
    }

    protected void onPositiveClick(View v) {
        if (positiveListener != null) {
            positiveListener.onClick(v);
        }
        dismiss();
    }

    protected void onNegativeClick(View v) {
        dismiss();
    }
}
