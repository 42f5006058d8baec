/*
 * Binds a horizontal row of channel tiles: each tile gets a cover image, a title and one of three
 * state overlays. On each bind the adapter works out a rank code from the listener's selection and
 * playback state and from the playback service. It stores that code on the Channel itself, then
 * maps it to overlay visibility. Because the code is kept on the entity, a rank carries over
 * between binds when no branch resets it.
 */
package com.zaltatro.android.audiobook.asset.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

/**
 * Items are Channel entities, and the listener is the source of truth for which channel is
 * selected or playing.
 */
public class ChannelChildListAdapter extends AbstractKGAdapter<Channel> {
    private Fragment fragment;
    private int edgePadding = 0;
    private LayoutInflater inflater;
    private int spacing;
    private Context context;
    /**
     * Queried on each bind; a tile's state depends entirely on what this reports at that moment.
     */
    private ChannelListAdapter listener;

    /**
     * Caches the child views of a recycled row so that findViewById runs only once per inflated
     * view.
     */
    static class ViewHolder {
        ImageView coverImage;
        TextView titleView;
        ImageView stateIcon;
        FrameLayout pauseContainer;
        RelativeLayout idleContainer;
        FrameAnimationView playingAnimation;
    }

    /**
     * The fragment must already be attached: its activity supplies the context used for pixel
     * conversion and inflation.
     */
    public ChannelChildListAdapter(Fragment fragment, ArrayList<Channel> datas, ChannelListAdapter listener) {
        super(datas);
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.listener = listener;
        // A 5dp gap applied per side; two neighbouring tiles together show 10dp between them.
        spacing = DisplayUtils.dip2px(context, 5.0F);
        edgePadding = DisplayUtils.dip2px(context, 15.0F);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void setData(List<Channel> arrayList) {
        super.setData(arrayList);
    }

    @Override
    public View getView(int position, View view_old, ViewGroup viewgroup) {
        if (DebugLog.enabled) {
            DebugLog.debug("kugou", "ChannelChildListAdapter:getView==========position============" + position);
        }
        ViewHolder holder = null;
        View view = view_old;
        // A fresh inflation stores its holder as the tag, and the else branch relies on every
        // recycled view carrying that tag.
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the layout root's own layout parameters are not applied
            // against the list.
            view = inflater.inflate(R.layout.b5u, null);
            holder.coverImage = (ImageView) view.findViewById(R.id.b24);
            holder.titleView = (TextView) view.findViewById(R.id.b25);
            holder.stateIcon = (ImageView) view.findViewById(R.id.b27);
            holder.pauseContainer = (FrameLayout) view.findViewById(R.id.iwi);
            holder.idleContainer = (RelativeLayout) view.findViewById(R.id.pv);
            holder.playingAnimation = (FrameAnimationView) view.findViewById(R.id.b28);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Channel channelInfo = getItem(position);
        if (channelInfo != null) {

            // The first tile gets no left padding and the last gets no right padding, so both
            // outer edges sit flush. In a one-item list, position 0 matches first and only the
            // right side is padded.
            if (position == 0) {
                view.setPadding(0, 0, spacing, 0);
            } else if (position == getCount() - 1) {
                view.setPadding(spacing, 0, 0, 0);
            } else {
                view.setPadding(spacing, 0, spacing, 0);
            }
            // The cover URL is rewritten for display size before it goes to Glide, which shows the
            // placeholder until the image arrives.
            String strUrl = DisplayUtils.getSizedImageUrl(context, channelInfo.getImageUrl(), 2, false);
            // An OutOfMemoryError while starting the load is logged and swallowed, so the row
            // still gets its title and state.
            try {
                com.bumptech.glide.Glide.with(fragment).load(strUrl)
                        .placeholder(com.zaltatro.common.R.drawable.radio_play_default_logo)
                        .into(holder.coverImage);
            } catch (OutOfMemoryError error) {
                DebugLog.logException(error);
            }

            // While a selection change is pending, only the selected channel gets "1" (idle
            // overlay), and only if the audio player is in use. Channels match on the categoryId
            // plus sourceType pair.
            if (listener.isSelectionChanged()) {
                // 当前选择频道改变了
                if (listener.getSelectedChannel() != null && listener.isUsingAudioPlayer()) {
                    if (listener.getSelectedChannel().getCategoryId() == channelInfo.getCategoryId()
                            && listener.getSelectedChannel().getSourceType() == channelInfo.getSourceType()) {
                        channelInfo.setRank("1");
                    } else {
                        channelInfo.setRank("0");
                    }
                } else {
                    channelInfo.setRank("0");
                }
            } else if (listener.isPlayingMusic()) {
                // 当前没有改变频道，但是频道在播放歌曲
                if (listener.getCurrentChannel() != null && listener.isUsingAudioPlayer()) {
                    // The currently playing channel gets "3" if the playback service is not
                    // initialized and "2" if it is playing.
                    if (listener.getCurrentChannel().getCategoryId() == channelInfo.getCategoryId()
                            && listener.getCurrentChannel().getSourceType() == channelInfo.getSourceType()) {
                        if (!PlaybackServiceUtil.isInitialized()) {
                            channelInfo.setRank("3");
                        } else {
                            if (PlaybackServiceUtil.isPlaying()) {
                                channelInfo.setRank("2");
                            } else {
                                // If paused, a "2" becomes "3"; any other stored rank is left as
                                // it is. For example, a tile bound as "2" shows the pause overlay
                                // on its next bind after playback stops.
                                if (channelInfo.getRank().equals("2")) {
                                    channelInfo.setRank("3");
                                }
                            }
                        }

                    } else {
                        channelInfo.setRank("0");
                    }
                } else {
                    channelInfo.setRank("0");
                }
            } else {
                channelInfo.setRank("0");
            }
            // Concatenation turns a null channel name into the text "null" instead of throwing.
            holder.titleView.setText(channelInfo.getChannelName() + "");
            // Exactly one overlay is shown per rank. The frame animation runs only for "2" and is
            // stopped in every other branch, so a recycled view never keeps animating.
            if ("2".equals(channelInfo.getRank())) {
                holder.playingAnimation.setVisibility(View.VISIBLE);
                holder.idleContainer.setVisibility(View.GONE);
                holder.pauseContainer.setVisibility(View.GONE);
                holder.playingAnimation.start();
            } else if ("1".equals(channelInfo.getRank())) {
                holder.playingAnimation.setVisibility(View.GONE);
                holder.pauseContainer.setVisibility(View.GONE);
                holder.idleContainer.setVisibility(View.VISIBLE);
                holder.playingAnimation.stop();
            } else if ("3".equals(channelInfo.getRank())) {
                // The state icon is set only in this branch; other branches hide its container
                // instead.
                holder.stateIcon.setImageResource(R.drawable.d9b);
                holder.pauseContainer.setVisibility(View.VISIBLE);
                holder.playingAnimation.setVisibility(View.GONE);
                holder.idleContainer.setVisibility(View.GONE);
                holder.playingAnimation.stop();
            } else {
                holder.playingAnimation.setVisibility(View.GONE);
                holder.pauseContainer.setVisibility(View.GONE);
                holder.idleContainer.setVisibility(View.GONE);
                holder.playingAnimation.stop();
            }

        }
        return view;
    }
}
