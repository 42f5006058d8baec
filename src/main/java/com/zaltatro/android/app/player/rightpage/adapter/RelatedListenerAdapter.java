/*
 * Fills rows of users with an avatar, name, formatted time and a sex icon, and sends one exposure
 * statistics event for the list. The exposure flag lives on the adapter, not on a holder, so all
 * holders share it. The first bind of any row reports the event and sets the flag, and later binds
 * skip the report until setExposureReported(false) clears it.
 */
package com.zaltatro.android.app.player.rightpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.rightpage.entity.RelatedListenerEntity;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.CommonRoundImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 听过人 Adapter
 */
public class RelatedListenerAdapter extends AbstractKGRecyclerAdapter<RelatedListenerEntity.DataBean.UserListBean> {
    private LayoutInflater layoutInflater;
    /**
     * Shared by every holder; true means the exposure event has already been sent.
     */
    private boolean exposureReported = false;

    public RelatedListenerAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.b1b, parent, false);
        return new ListenerViewHolder(view);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((ListenerViewHolder) holder).bindData(getItem(position), position);
    }

    /**
     * Lets the owner clear the flag so the event can be sent again, or set it to suppress the
     * report.
     */
    public void setExposureReported(boolean reported) {
        exposureReported = reported;
    }

    /**
     * Inner class, so bindData can read and write the adapter's exposureReported.
     */
    public class ListenerViewHolder extends KGRecyclerView.ViewHolder {
        private CommonRoundImageView avatarImage;
        private TextView nameText;
        private TextView timeText;
        private ImageView sexIcon;

        @Override
        public void refresh(Object data, int position) {
            bindData((RelatedListenerEntity.DataBean.UserListBean) data, position);
        }

        public ListenerViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            avatarImage = (CommonRoundImageView) itemView.findViewById(R.id.azk);
            nameText = (TextView) itemView.findViewById(R.id.e3b);
            timeText = (TextView) itemView.findViewById(R.id.iro);
            sexIcon = (ImageView) itemView.findViewById(R.id.irn);
        }

        public void bindData(RelatedListenerEntity.DataBean.UserListBean data, int position) {
            // The placeholder is set before the load so a recycled row does not show the previous
            // user's avatar in the meantime.
            avatarImage.setImageResource(R.drawable.euk);
            Glide.with(avatarImage.getContext())
                    .load(data.uri)
                    .placeholder(R.drawable.euk)
                    .override(DisplayUtils.dip2px(50f), DisplayUtils.dip2px(50f))
                    .into(avatarImage);
            nameText.setText(data.name);
            timeText.setText(MusicZoneUtils.formatTime(data.time));
            // Sex values 0 and 1 each map to their own drawable; any other value clears the icon,
            // so a recycled row keeps no old one.
            switch (data.sex) {
                case 0:
                    sexIcon.setImageResource(R.drawable.e5l);
                    break;
                case 1:
                    sexIcon.setImageResource(R.drawable.e5m);
                    break;
                default:
                    sexIcon.setImageDrawable(null);
                    break;
            }

            // 只在首次绑定时上报一次曝光
            if (!exposureReported) {
                // The flag is set before the report, and the event carries only the id of the user
                // in the row bound first.
                exposureReported = true;
                StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.RELATED_LISTENER_SHOW)
                        .setSvar2(String.valueOf(data.id)));
            }
        }
    }
}
