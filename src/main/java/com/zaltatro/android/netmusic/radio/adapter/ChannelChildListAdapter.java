/*
 * Shows a list of channels as rows with a cover image, a name and a state marker. For each row,
 * getView asks the ChannelStateProvider callback whether current-selection mode or playback mode
 * applies. It then compares the channel's category id and source type with the provider's channel,
 * writes a rank code from "0" to "3" into the channel, and shows the marker view for that rank.
 * The rank is stored on the Channel itself, so it survives between binds, and the paused case
 * depends on the previous value.
 */
package com.zaltatro.android.netmusic.radio.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.FrameAnimationView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelChildListAdapter extends AbstractKGAdapter<Channel> {

    private Context context;
    private Fragment fragment;
    private int padding;
    private Channel currentChannel;
    private ChannelStateProvider callback;
    private LayoutInflater inflater;

    public ChannelChildListAdapter(Fragment fragment, ArrayList<Channel> list, ChannelStateProvider callback) {
        super(list);
        this.fragment = fragment;
        context = fragment.getActivity();
        this.callback = callback;
        // 3dp is converted to pixels once and used as the row's side padding.
        padding = DisplayUtils.dip2px(context, 3.0f);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void setData(List<Channel> data) {
        super.setData(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (DebugLog.DEBUG) {
            DebugLog.logDebug("kugou", "ChannelChildListAdapter:getView==========position============" + position);
        }
        ChannelChildViewHolder holder;
        // Views are looked up only when a row is first inflated; after that they are reused
        // through the view's tag.
        if (convertView == null) {
            holder = new ChannelChildViewHolder();
            convertView = inflater.inflate(R.layout.b5m, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.b24);
            holder.title = (TextView) convertView.findViewById(R.id.b25);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.b27);
            holder.playingLayout = (RelativeLayout) convertView.findViewById(R.id.pv);
            holder.animationView = (FrameAnimationView) convertView.findViewById(R.id.b28);
            convertView.setTag(holder);
        } else {
            holder = (ChannelChildViewHolder) convertView.getTag();
        }
        Channel channel = getItem(position);
        if (channel != null) {
            // The first row gets no left padding; every other row, the last one included, gets
            // padding on both sides.
            if (position == 0) {
                convertView.setPadding(0, 0, padding, 0);
            } else if (position == getCount() - 1) {
                convertView.setPadding(padding, 0, padding, 0);
            } else {
                convertView.setPadding(padding, 0, padding, 0);
            }
            String imgUrl = DisplayUtils.getSizedImageUrl(context, channel.getImageUrl(), 2, false);
            // An OutOfMemoryError while loading the image is only logged, so the row still gets
            // its title and marker.
            try {
                com.bumptech.glide.Glide.with(fragment)
                        .load(imgUrl)
                        .placeholder(com.zaltatro.common.R.drawable.radio_play_default_logo)
                        .into(holder.cover);
            } catch (OutOfMemoryError e) {
                DebugLog.printException(e);
            }

            // In current mode, a channel that matches the provider's current channel on both
            // category id and source type gets rank "1". No current channel, or no selection,
            // gives "0".
            if (callback.isCurrentMode()) {
                if (callback.getCurrentChannel() == null || !callback.hasSelection()) {
                    channel.setRank("0");
                } else if (callback.getCurrentChannel().getCategoryId() == channel.getCategoryId()
                        && callback.getCurrentChannel().getSourceType() == channel.getSourceType()) {
                    channel.setRank("1");
                } else {
                    channel.setRank("0");
                }
            } else if (callback.isPlayMode()) {
                if (callback.getPlayingChannel() == null || !callback.hasSelection()) {
                    channel.setRank("0");
                } else if (callback.getPlayingChannel().getCategoryId() == channel.getCategoryId()
                        && callback.getPlayingChannel().getSourceType() == channel.getSourceType()) {
                    // For a channel matching the playing channel: "3" if the playback service is
                    // not initialized, and "2" while it is playing. When paused, a previous "2"
                    // becomes "3" and any other rank is left as it was, so a row last shown as "1"
                    // stays "1".
                    if (!PlaybackServiceUtil.isInitialized()) {
                        channel.setRank("3");
                    } else if (PlaybackServiceUtil.isPlaying()) {
                        channel.setRank("2");
                    } else {
                        if (channel.getRank().equals("2")) {
                            channel.setRank("3");
                        }
                    }
                } else {
                    channel.setRank("0");
                }
            } else {
                channel.setRank("0");
            }
            holder.title.setText("" + channel.getChannelName());
            // Each rank shows at most one marker: "2" runs the frame animation, "1" shows the
            // playing layout, "3" shows the play icon, and anything else hides all three. Every
            // branch except "2" stops the animation, so a recycled row does not keep animating.
            if ("2".equals(channel.getRank())) {
                holder.animationView.setVisibility(View.VISIBLE);
                holder.playingLayout.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
                holder.animationView.start();
            } else if ("1".equals(channel.getRank())) {
                holder.animationView.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
                holder.playingLayout.setVisibility(View.VISIBLE);
                holder.animationView.stop();
            } else if ("3".equals(channel.getRank())) {
                holder.playIcon.setImageResource(com.zaltatro.common.R.drawable.ic_long_time_mode_song_play);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.animationView.setVisibility(View.GONE);
                holder.playingLayout.setVisibility(View.GONE);
                holder.animationView.stop();
            } else {
                holder.animationView.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
                holder.playingLayout.setVisibility(View.GONE);
                holder.animationView.stop();
            }
        }
        return convertView;
    }

    public void setCurrentChannel(Channel channel) {
        this.currentChannel = channel;
    }

    static class ChannelChildViewHolder {
        ImageView cover;
        TextView title;
        ImageView playIcon;
        RelativeLayout playingLayout;
        FrameAnimationView animationView;
    }
}
