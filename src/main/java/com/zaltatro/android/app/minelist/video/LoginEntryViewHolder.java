/*
 * Row view for a list that holds a login button: a tap records the click, reports a trace event
 * and opens a Flutter route from the owning fragment. Binding only hands the row data on to the
 * base view holder.
 */
package com.zaltatro.android.app.minelist.video;

import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minelist.video.model.FavoriteVideoData;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class LoginEntryViewHolder extends KGRecyclerView.ViewHolder {

    private View loginButton;

    private DelegateFragment fragment;

    @Override
    public void refresh(Object data, int position) {
        // The cast throws ClassCastException if the row data is not a FavoriteVideoData.
        bindData((FavoriteVideoData) data, position);
    }

    LoginEntryViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        loginButton = itemView.findViewById(R.id.hwy);
        this.fragment = fragment;

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click-tracking failures are swallowed so they never block the trace report and
                // navigation below.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                VideoTraceReporter.reportEvent("点击登录按钮");
                NavigationUtils.startFlutterRoute(fragment, "其他");
            }
        });
    }

    public void bindData(FavoriteVideoData data, int position) {
        super.refresh(data, position);
    }
}
