package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.base.PageIdHelper;

/**
 * The state view of the sing module's lists: a spinner while loading, a message with a retry
 * button when loading failed (a tap anywhere on it retries), or a message when there is nothing to
 * show. One state shows at a time; hideAllView hides them all when the list has data. As a
 * LoadCallback it shows how a page's load ended: the error state on a failure, nothing once the
 * content shows.
 */
public class KtvEmptyView extends FrameLayout implements LoadCallback {

    private final ProgressBar loadingView;
    private final LinearLayout errorView;
    private final TextView errorTextView;
    private final TextView secondErrorTextView;
    private final Button errorButton;
    private final LinearLayout emptyView;
    private final TextView emptyTextView;
    private final Button emptyButton;

    public KtvEmptyView(Context context) {
        this(context, null);
    }

    public KtvEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KtvEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        loadingView = new ProgressBar(context);
        addView(loadingView, center);

        errorView = column(context);
        errorTextView = text(context, "加载失败，轻触屏幕重试");
        secondErrorTextView = text(context, "");
        secondErrorTextView.setVisibility(GONE);
        errorButton = new Button(context);
        errorButton.setText("重试");
        errorView.addView(errorTextView);
        errorView.addView(secondErrorTextView);
        errorView.addView(errorButton);
        addView(errorView, new LayoutParams(center));

        emptyView = column(context);
        emptyTextView = text(context, "暂无内容");
        emptyButton = new Button(context);
        emptyButton.setVisibility(GONE);
        emptyView.addView(emptyTextView);
        emptyView.addView(emptyButton);
        addView(emptyView, new LayoutParams(center));
        hideAllView();
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        return layout;
    }

    private static TextView text(Context context, String message) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setText(message);
        return view;
    }

    private void show(View shown) {
        loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
        emptyView.setVisibility(shown == emptyView ? VISIBLE : GONE);
        setVisibility(shown == null ? GONE : VISIBLE);
    }

    public void hideAllView() {
        show(null);
    }

    @Override
    public void onLoadFailed() {
        showError();
    }

    @Override
    public void onLoadFailedWithMessage(String message) {
        setErrorMessage(message);
        showError();
    }

    @Override
    public int getPageId() {
        return PageIdHelper.getPageId(this);
    }

    @Override
    public void onContentShown() {
        hideAllView();
    }

    @Override
    public void onAttached() {
        showLoading();
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showError() {
        show(errorView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void setErrorMessage(String message) {
        errorTextView.setText(message);
    }

    public void setEmptyMessage(String message) {
        emptyTextView.setText(message);
    }

    public void setErrorDrawable(int drawableId) {
        errorTextView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
    }

    /** The picture above the empty message. */
    public void setEmptyDrawable(int drawableId) {
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
    }

    /** The colour of every message. */
    public void setCustomTextColor(int color) {
        errorTextView.setTextColor(color);
        secondErrorTextView.setTextColor(color);
        emptyTextView.setTextColor(color);
    }

    /** Retry: a tap on the failure message or its button. */
    public void setErrorViewClickListener(OnClickListener listener) {
        errorView.setOnClickListener(listener);
        errorButton.setOnClickListener(listener);
    }

    public TextView getErrorTextView() {
        return errorTextView;
    }

    public TextView getSecondErrorTextView() {
        return secondErrorTextView;
    }

    public Button getErrorButton() {
        return errorButton;
    }

    public Button getEmptyButton() {
        return emptyButton;
    }
}
