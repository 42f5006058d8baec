/*
 * Row view shown when the video tab needs a retry: a tap anywhere on the row passes a throttle and
 * a network check, then posts TabIndicatorState(true) on the default EventBus. Binding passes the
 * data straight to the base view holder.
 */
package com.zaltatro.android.app.minelist.video;

import android.view.View;

import com.zaltatro.android.app.minelist.video.model.FavoriteVideoData;
import com.zaltatro.android.app.navigation.minetab.TabIndicatorState;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.util.ClickThrottle;

import de.greenrobot.event.EventBus;

public class VideoTabRetryViewHolder extends KGRecyclerView.ViewHolder {

    private DelegateFragment fragment;

    @Override
    public void refresh(Object data, int position) {
        // The cast throws ClassCastException if the row data is not a FavoriteVideoData.
        bindData((FavoriteVideoData) data, position);
    }

    VideoTabRetryViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // A tap that ClickThrottle.isRapidTap(1000) reports as rapid is dropped, so a
                // burst of taps does not post several retry events.
                if (ClickThrottle.isRapidTap(1000)) {
                    return;
                }

                VideoTraceReporter.reportEvent("点击视频tab-错误-重试");

                // Without a network the tap does nothing, not even a message.
                if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
                    return;
                }

                EventBus.getDefault().post(new TabIndicatorState(true));
            }
        });
    }

    public void bindData(FavoriteVideoData favoriteVideoData, int i) {
        super.refresh(favoriteVideoData, i);
    }
}
