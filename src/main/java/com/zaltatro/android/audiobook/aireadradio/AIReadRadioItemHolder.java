package com.zaltatro.android.audiobook.aireadradio;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioListModel;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * A row of the AI read radio list: cover, title and play count of one radio.
 */
public class AIReadRadioItemHolder extends KGRecyclerView.ViewHolder<AudioBookAIReadRadioListModel.AIListDataBean.AIReadRadioListBean> {

    private final ViewGroup parent;
    private final ImageView coverView;
    private final TextView titleView;
    private final TextView playCountView;

    public AIReadRadioItemHolder(View itemView, ViewGroup parent) {
        super(itemView);
        this.parent = parent;
        coverView = (ImageView) itemView.findViewById(R.id.ai_radio_cover);
        titleView = (TextView) itemView.findViewById(R.id.ai_radio_title);
        playCountView = (TextView) itemView.findViewById(R.id.ai_radio_play_count);
    }

    @Override
    public void refresh(AudioBookAIReadRadioListModel.AIListDataBean.AIReadRadioListBean data, int position) {
        super.refresh(data, position);
        if (data == null) {
            return;
        }
        titleView.setText(data.getTitle());
        String playCount = data.getPlay_count();
        playCountView.setText(TextUtils.isEmpty(playCount) ? "0" : playCount);
        if (!TextUtils.isEmpty(data.getImg_url())) {
            Glide.with(parent.getContext()).load(data.getImg_url()).into(coverView);
        } else {
            Glide.clear(coverView);
            coverView.setImageDrawable(null);
        }
    }
}
