package com.zaltatro.android.netmusic.radio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.netmusic.radio.widget.view.RadioListNewFragment;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;

/**
 * The rows of the radio channels: each channel by its name, the one whose songs load or play
 * marked. A tap on a row goes to the callback first; unless it takes it, the row's channel plays
 * (when playOnClick is set), its songs loaded for the page at sourcePath.
 */
public class RadioAdapter extends AbstractKGAdapter<Channel> implements RadioSongLoader.RadioSongLoadListener {

    private final DelegateFragment fragment;
    private final String sourcePath;
    private final RadioListNewFragment.ChannelCallback callback;
    private final boolean playOnClick;
    private RadioSongLoader loader;
    private int playingId = -1;
    private int playingType = -1;

    public RadioAdapter(DelegateFragment fragment, String sourcePath, RadioListNewFragment.ChannelCallback callback,
            boolean playOnClick) {
        this.fragment = fragment;
        this.sourcePath = sourcePath;
        this.callback = callback;
        this.playOnClick = playOnClick;
    }

    /** Marks the channel (its id and type) whose songs a loader is fetching. */
    public void setPlayingChannel(int fmId, int fmType) {
        playingId = fmId;
        playingType = fmType;
        notifyDataSetChanged();
    }

    public boolean isPlaying(Channel channel) {
        return channel != null && channel.getCategoryId() == playingId && channel.getSourceType() == playingType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        final Channel channel = getItem(position);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setText(channel.getChannelName());
        row.setTextColor(SkinManager2.getInstance().getColorValue(
                isPlaying(channel) ? SkinColorType.COMMON_WIDGET : SkinColorType.PRIMARY_TEXT));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChannelClick(v, channel);
            }
        });
        return row;
    }

    private void onChannelClick(View view, Channel channel) {
        if (callback != null && callback.onChannelClick(channel)) {
            return;
        }
        if (!playOnClick || fragment == null) {
            return;
        }
        if (loader == null) {
            loader = new RadioSongLoader(fragment, this, sourcePath);
        }
        loader.setChannel(channel);
        loader.loadRadioSongs(view, channel.getCategoryId(), channel.getSourceType(), 5, this);
    }

    @Override
    public void onGetRadioSongDataComplete(com.zaltatro.android.common.entity.KGSong[] songs, int outedCount,
            int repeatCount, Channel channel) {
        if (songs != null && songs.length > 0 && fragment != null && fragment.getActivity() != null) {
            com.zaltatro.framework.service.util.PlaybackServiceUtil.playAll(fragment.getActivity(), songs, -1, -3,
                    com.zaltatro.common.player.manager.Initiator.create(fragment.getPageKey()),
                    fragment.getContext().getMusicFeesDelegate());
        }
    }
}
