/*
 * Shows an empty or error state inside a supplied view that holds an icon, a message and a retry
 * button, and forwards retry taps to a single listener. The constructor looks up the three
 * children and wires both click handlers once. showEmpty and showError then swap the icon and text
 * and toggle the button, and hide collapses the root. retryListener is read at click time, so
 * setRetryListener may be called before or after a state is shown.
 */
package com.zaltatro.android.app.fanxing.category.b;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.button.KGCommonButton;

/**
 * 通用空态提示 Holder
 * 图标 + 文案 + 重试按钮
 */
public class EmptyStateHolder {

    private View rootView;
    private ImageView coverImage;
    private TextView messageText;
    private KGCommonButton actionButton;

    public static final String defaultEmptyText = "暂无直播主播";
    public static final String serverBusyText = "服务器正在维护，请稍候再试";

    private OnRetryListener retryListener;

    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * When view is null, every lookup and listener is skipped and the fields stay null, so each
     * later method null-checks the field it touches.
     */
    public EmptyStateHolder(View view) {
        this.rootView = view;
        if (rootView != null) {
            coverImage = rootView.findViewById(R.id.fxc);
            messageText = rootView.findViewById(R.id.fxd);
            actionButton = rootView.findViewById(R.id.fxe);
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking failures are swallowed so that an analytics error can never stop
                    // the retry callback below from running.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                }
            });
        }
        // 按钮隐藏时整个区域可点击重试
        if (rootView != null) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    // While the button is visible, taps elsewhere on the root do nothing, so the
                    // button is the only retry path. After showError the button is GONE, so the
                    // whole area retries.
                    if (actionButton == null || actionButton.getVisibility() != View.VISIBLE) {
                        if (retryListener != null) {
                            retryListener.onRetry();
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示空态提示，msg 为空时使用默认文案
     */
    public void showEmpty(String msg, boolean showRetryButton) {
        if (this.rootView != null) rootView.setVisibility(View.VISIBLE);
        if (coverImage != null) coverImage.setImageResource(com.zaltatro.common.R.drawable.empty_icon);
        if (messageText != null) {
            // A null or empty msg falls back to defaultEmptyText.
            messageText.setText(TextUtils.isEmpty(msg) ? defaultEmptyText : msg);
        }
        if (this.actionButton != null) actionButton.setVisibility(showRetryButton ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示错误提示
     */
    public void showError(String msg) {
        if (this.rootView != null) rootView.setVisibility(View.VISIBLE);
        if (coverImage != null) coverImage.setImageResource(R.drawable.e6_);
        if (messageText != null) {
            messageText.setText(TextUtils.isEmpty(msg) ? serverBusyText : msg);
        }
        // The error state always hides the button, which leaves the root click handler as the
        // retry path.
        if (this.actionButton != null) actionButton.setVisibility(View.GONE);
    }

    public void hide() {
        if (this.rootView != null) rootView.setVisibility(View.GONE);
    }

    public void setRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }
}
