/*
 * Shows a retry footer for a list: a text view that reads either a loading message or a
 * tap-to-retry message, and reports taps to a registered OnRetryListener. The adapter drives it
 * through refresh with a LoadMoreHolder.LoadMoreState, which supplies the adapter position and the
 * loading flag. The click handler uses that position and flag to decide whether to call the
 * listener.
 */
package com.zaltatro.android.app.navigation.cctab.view;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class RetryViewHolder extends KGRecyclerView.ViewHolder {

    private TextView retryText;
    private DelegateFragment fragment;
    /**
     * Set only through showLoading, and read by the click handler to drop taps while a load is in
     * progress.
     */
    private boolean loading;

    private final int padding = DisplayUtil.dip2px(KGCommonApplication.getContext(), 65);

    /**
     * Stays -1 until refresh receives a LoadMoreState, so taps on a holder that was never bound
     * are ignored.
     */
    private int position = -1;

    private OnRetryListener retryListener;

    public interface OnRetryListener {

        void onRetry(RetryViewHolder holder, int position);
    }

    public RetryViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        retryText = itemView.findViewById(R.id.mjr);
        retryText.setPadding(0, padding, 0, padding);
        // Starts in the failure state, which matches what showLoading(false) shows.
        retryText.setText("加载失败，轻触屏幕重试");
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Click tracking is wrapped so that an exception from the collector cannot
                    // stop the retry logic below.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 采集异常不影响点击处理
                }
                // The listener fires only when all three hold: a listener is set, a position is
                // bound and no load is running.
                if (retryListener != null && position != -1) {
                    if (!loading) {
                        retryListener.onRetry(RetryViewHolder.this, position);
                    }
                }
            }
        });
    }

    @Override
    public void refresh(Object data, int pos) {
        // Data of any other type is ignored, so the previous position and text stay as they were.
        if (data instanceof LoadMoreHolder.LoadMoreState) {
            LoadMoreHolder.LoadMoreState state = (LoadMoreHolder.LoadMoreState) data;
            position = state.position;
            showLoading((state.loading));
        }
    }

    public void showLoading(boolean isLoading) {
        loading = isLoading;
        if (retryText != null) {
            if (isLoading) {
                retryText.setText("加载中...");
            } else {
                retryText.setText("加载失败，轻触屏幕重试");
            }
        }
    }

    public void setRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }
}
