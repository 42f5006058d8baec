/*
 * RecyclerView adapter that lists ShareSong search results. Each row shows the track name with the
 * first match of the search keyword coloured, the artist name, and either a play icon or a
 * progress spinner. setData supplies the keyword and the list together. setPlayingSong and row
 * taps change the playing and selected songs that every bind reads. Rows are matched to those
 * songs by object identity, so callers must pass the same ShareSong instances that are in the
 * list. A play-icon tap on a song that is not playing marks it selected and shows the spinner
 * until setPlayingSong reports that song; tapping the playing song pauses the second player and
 * clears it.
 */
package com.zaltatro.android.app.lyrics_video;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.useraccount.utils.SelectCallback;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.List;

public class ShareSongAdapter extends RecyclerView.Adapter {

    /**
     * Null until setData is called; getItemCount then reports 0.
     */
    private List<ShareSong> songs;
    private SelectCallback<ShareSong> selectListener;
    private SelectCallback<ShareSong> playListener;
    /**
     * Song whose play was requested but not yet confirmed by setPlayingSong; its row shows the
     * spinner.
     */
    private ShareSong selectedSong;
    private ShareSong playingSong;
    /**
     * Must be non-null once rows are bound, because String.contains throws on null.
     */
    private String keyword;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder shareSongViewHolder, int i) {
        bindItemHolder((ShareSongViewHolder) shareSongViewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    public ShareSongViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.zz, viewGroup, false);
        return new ShareSongViewHolder(view);
    }

    public void bindItemHolder(final ShareSongViewHolder holder, final int position) {
        final ShareSong song = songs.get(position);
        holder.titleText.setText(song.trackName);
        holder.subtitleText.setText(song.artistName);
        String trackName = song.trackName;
        // Highlight the search keyword inside the track name
        if (trackName.contains(keyword)) {
            // Only the first occurrence is coloured: for "Hello World" and keyword "World",
            // indexOf gives 6 and the span covers 6 to 11. An empty keyword matches at 0 with a
            // zero-length span, so nothing is coloured.
            int index = trackName.indexOf(keyword);
            int keywordLength = keyword.length();
            SpannableString spannableString = new SpannableString(trackName);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0090FF")), index,
                    index + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.titleText.setText(spannableString);
        } else {
            holder.titleText.setText(trackName);
        }
        // Reference comparison, not equals: a separate object with equal fields still shows as not
        // playing.
        boolean isPlaying = song == playingSong;
        holder.playIcon.setImageDrawable(AppContext.getResources()
                .getDrawable(isPlaying ? R.drawable.csi : R.drawable.csn));
        // A selected row that is not yet playing swaps its icon for the spinner. Every other row
        // shows the icon, which also resets a recycled view that last showed a spinner.
        if (!isPlaying && song == selectedSong) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onPlayClick(View view) {
                // Songs flagged as blocked by MusicFeeUtils show a toast and never reach a
                // listener.
                if (MusicFeeUtils.isBlocked(song.sourceFlag)) {
                    ToastUtils.show(view.getContext(), "该歌曲暂不支持音乐故事");
                    return;
                }
                if (playListener != null) {
                    // playListener is the callback stored by setSelectListener.
                    playListener.onSelect(song);
                }
            }

            @Override
            public void onClick(View view) {
                // Any Throwable from click tracking is swallowed, so the click itself still runs.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable throwable) {
                }
                onPlayClick(view);
            }
        });
        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            public void onPlayIconClick(View v) {
                if (MusicFeeUtils.isBlocked(song.sourceFlag)) {
                    ToastUtils.show(v.getContext(), "该歌曲暂不支持音乐故事");
                    return;
                }
                // Tapping the playing song pauses the second player and clears playingSong; the
                // full refresh rebinds that row with the idle icon.
                if (song == playingSong) {
                    PlaybackServiceUtil.pauseKGSecondPlayer();
                    playingSong = null;
                    notifyDataSetChanged();
                } else {
                    // The spinner is shown on this holder at once, before any refresh. A row that
                    // was selected earlier keeps its spinner until the next rebind.
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    selectedSong = song;
                    if (selectListener != null) {
                        // selectListener is the callback stored by setPlayListener.
                        selectListener.onSelect(song);
                    }
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable throwable) {
                }
                onPlayIconClick(view);
            }
        });
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    /**
     * Keyword and list are replaced together and every row is rebound, so highlights match the
     * current keyword.
     */
    public void setData(String keyword, List<ShareSong> songs) {
        this.keyword = keyword;
        this.songs = songs;
        notifyDataSetChanged();
    }

    /**
     * When the reported song is the one awaiting playback, the selection is cleared so its spinner
     * turns back into the playing icon. Passing null clears the playing state.
     */
    public void setPlayingSong(final ShareSong song) {
        this.playingSong = song;
        if (this.selectedSong == this.playingSong) {
            this.selectedSong = null;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Stores the callback in selectListener, which the play icon calls for a song that is not
     * playing.
     */
    public void setPlayListener(SelectCallback<ShareSong> playListener) {
        this.selectListener = playListener;
    }

    /**
     * Stores the callback in playListener, which a tap on the row container calls.
     */
    public void setSelectListener(SelectCallback<ShareSong> selectListener) {
        this.playListener = selectListener;
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public static class ShareSongViewHolder extends RecyclerView.ViewHolder {

        private View container;
        private ProgressBar progressBar;
        private TextView titleText;
        private TextView subtitleText;
        private ImageView playIcon;

        public ShareSongViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.fau);
            titleText = (TextView) itemView.findViewById(R.id.dn3);
            subtitleText = (TextView) itemView.findViewById(R.id.djh);
            playIcon = (ImageView) itemView.findViewById(R.id.f4a);
            container = itemView.findViewById(R.id.fav);
        }
    }
}
