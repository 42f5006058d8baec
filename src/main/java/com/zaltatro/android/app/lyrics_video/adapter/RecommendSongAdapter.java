/*
 * Lists recommended songs behind a fixed library entry at position 0, so song i sits at adapter
 * position i + 1. Binding a song row starts an RxJava query on the io scheduler for its play and
 * download state and updates the row's icons on the main thread; one subscription per song is kept
 * so a rebind cancels the previous one. holderMap links each bound song to its row so
 * updateProgress2 can draw download progress, and detaching a row drops its entry. Clicks go to
 * RecommendSongListener; setSongs must run before any song row is bound, since it creates the
 * subscription array.
 */
package com.zaltatro.android.app.lyrics_video.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.DownloadEngine;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.fanxing.core.util.ToastUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackConstants;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendSongAdapter extends RecyclerView.Adapter<RecommendSongAdapter.SongViewHolder> {
    RecommendSongListener listener;
    /**
     * Index into songs, not an adapter position, of the selected song; it decides which row may
     * show the status badge and whether a click retries or requests playback.
     */
    int playingPosition = 0;
    /**
     * Song to the row currently showing it; filled on bind and emptied on detach, so progress
     * updates skip songs with no visible row.
     */
    private HashMap<ShareSong, SongViewHolder> holderMap = new HashMap();
    private List<ShareSong> songs;
    /**
     * One slot per song, indexed like songs; created in setSongs and null until then.
     */
    private rx.Subscription[] subscriptions;

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewDetachedFromWindow(SongViewHolder holder) {
        unbindHolder(holder);
    }

    public SongViewHolder createHolder(ViewGroup parent, int viewType) {

        return new SongViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.zv,
                        parent, false));
    }


    // Position 0 is the music library entry; songs start at position 1.
    public void bindItem(final SongViewHolder holder, int position) {
        if (position == 0) {
            com.bumptech.glide.Glide.with(holder.itemView.getContext())
                    .load(Integer.valueOf(R.drawable.csg))
                    .centerCrop()
                    .into(holder.coverImage);
            holder.titleView.setText("酷狗曲库");
            holder.cloudIcon.setVisibility(View.GONE);
            holder.statusBadge.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                        ToastUtils.showTextWithDuration(v.getContext(), "网络不可用，请连接后重试", Toast.LENGTH_SHORT);
                        return;
                    }

                    if (listener != null) {
                        listener.onLocalLibraryClicked();
                    }
                }

                @Override
                public void onClick(View v) {
                    // Click tracking is wrapped so that any error it throws is swallowed and never
                    // stops the click from being handled.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
        } else {
            final int index = position - 1;
            final ShareSong shareSong = songs.get(index);
            // Registers this row for the song so download progress can find it; binding the same
            // song to a new row replaces the old mapping.
            holderMap.put(shareSong, holder);
            // The tag marks which song the row shows now; the async state update and unbindHolder
            // both read it.
            holder.itemView.setTag(shareSong);
            holder.titleView.setText(shareSong.trackName);
            // An empty remixId picks a bundled default cover; otherwise the remixId value itself
            // is given to Glide as the image source.
            boolean isDefaultDraw = TextUtils.isEmpty(shareSong.remixId);
            com.bumptech.glide.Glide.with(holder.itemView.getContext())
                    .load(isDefaultDraw ? Integer.valueOf(R.drawable.csc) : shareSong.remixId)
                    .error(R.drawable.dfs)
                    .placeholder(R.drawable.dfs)
                    .dontAnimate()
                    .centerCrop()
                    .into(holder.coverImage);

            // Query play and download state off the main thread, then update the item's icons.
            if (subscriptions[index] != null) {
                // Cancel the earlier query for this song so an older result cannot arrive after
                // the new one.
                RxUtils.unsubscribeAll(new rx.Subscription[]{subscriptions[index]});
            }
            subscriptions[index] = rx.Observable.just(shareSong)
                    .map(new rx.functions.Func1<ShareSong, Pair<Boolean, Boolean>>() {
                        public Pair<Boolean, Boolean> toPair(ShareSong shareSong) {
                            final KGMusic music = KGMusic.fromShareSong(shareSong);
                            KGMusicWrapper musicWrapper = new KGMusicWrapper(music, "");
                            boolean isPlaying = PlaybackServiceUtil.isPlayingMusic(musicWrapper);
                            // The second flag is whether the download engine reports this song's
                            // hash as downloading in the playback download module.
                            boolean isDownloaded = DownloadEngine.getInstance().isDownloading(musicWrapper.getHashValue(), PlaybackConstants.DOWNLOAD_MODULE);
                            Pair<Boolean, Boolean> pair = new Pair<>(isPlaying, isDownloaded);
                            return pair;
                        }

                        @Override
                        public Pair<Boolean, Boolean> call(ShareSong shareSong) {
                            return toPair(shareSong);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<Pair<Boolean, Boolean>>() {
                        public void updateButtons(Pair<Boolean, Boolean> pair) {
                            // The row may have been rebound to another song while the query ran;
                            // the identity compare with the tag drops a result meant for an
                            // earlier song.
                            if (holder.itemView.getTag() != shareSong) {
                                return;
                            }
                            boolean isPlaying = pair.first;
                            boolean isDownloaded = pair.second;

                            // Cloud icon when playing and not downloading, progress text whenever
                            // downloading, status badge only on the selected song when it is doing
                            // neither. Example: selected index 2 and idle shows only the badge;
                            // index 3 playing shows only the cloud icon.
                            holder.cloudIcon.setVisibility(isPlaying && !isDownloaded ? View.VISIBLE : View.GONE);
                            holder.progressText.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
                            holder.statusBadge.setVisibility(!isPlaying && !isDownloaded && playingPosition == index ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void call(Pair<Boolean, Boolean> aBoolean) {
                            updateButtons(aBoolean);
                        }
                    });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    StatisticsReporter.report(EasyTraceKeys.RECOMMEND_SONG_CLICK);
                    KGMusic music;
                    KGMusicWrapper musicWrapper;
                    if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                        ToastUtils.showTextWithDuration(v.getContext(), "网络不可用，请连接后重试", Toast.LENGTH_SHORT);
                        return;
                    }

                    // When UserPrefs reports the network not ready, an offline dialog is requested
                    // by broadcast and the click goes no further.
                    if (!UserPrefs.isNetworkReady()) {
                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                        return;
                    }

                    if (listener != null) {
                        if (playingPosition == index) {
                            // Already selected: retry only when it is neither playing nor downloading.
                            music = KGMusic.fromShareSong(shareSong);
                            musicWrapper = new KGMusicWrapper(music, "");
                            if (PlaybackServiceUtil.isPlayingMusic(musicWrapper)) {
                                return;
                            }
                            if (DownloadEngine.getInstance().isDownloading(musicWrapper.getHashValue(), PlaybackConstants.DOWNLOAD_MODULE)) {
                                return;
                            }

                            // The retry is posted to the main thread after 500 ms rather than run
                            // at once.
                            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRetry();
                                }
                            }, 500L);
                        } else {
                            // A different song: the listener gets its index, the song and a
                            // wrapper built from it; playingPosition is not changed here, only
                            // through setPlayingPosition.
                            music = KGMusic.fromShareSong(shareSong);
                            musicWrapper = new KGMusicWrapper(music, "");
                            listener.onPlayRequested(index, shareSong, musicWrapper);
                        }
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

        }
    }

    public void unbindHolder(final SongViewHolder holder) {
        // Called from onViewDetachedFromWindow, so it runs the superclass hook itself; the row's
        // tag names the song whose holderMap entry is removed.
        super.onViewDetachedFromWindow(holder);
        ShareSong shareSong = (ShareSong) holder.itemView.getTag();
        holderMap.remove(shareSong);
    }

    /**
     * Updates the visible row of a song, if any, with a download fraction from 0 to 1: 0.37 shows
     * "37%...", and exactly 1.0 hides the text. The cloud icon is hidden either way.
     */
    public void updateProgress2(ShareSong shareSong, float downProcess) {
        Log.d("RecommendSongAdapter", "updateProgress() called with: shareSong = [" + shareSong.trackName + "], downProcess = [" + downProcess + "]");
        SongViewHolder holder = holderMap.get(shareSong);
        if (holder != null) {
            holder.progressText.setVisibility(downProcess == 1.0f ? View.GONE : View.VISIBLE);
            holder.progressText.setText(String.format("%s%%...", (int) ((downProcess) * 100)));
            holder.cloudIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the song count for the library entry; with no songs set, only that entry
        // shows.
        return songs != null ? songs.size() + 1 : 1;
    }

    public void setListener(RecommendSongListener listener) {
        this.listener = listener;
    }

    /**
     * Both the old and new selection are rebound, shifted by one for the library entry: moving
     * from index 2 to 5 rebinds adapter positions 3 and 6.
     */
    public void setPlayingPosition(int playingPosition) {
        notifyItemChanged(this.playingPosition + 1);
        this.playingPosition = playingPosition;
        notifyItemChanged(playingPosition + 1);
    }

    /**
     * Needs a non-null list, since its size sets the length of the new subscription array; queries
     * for the old list are cancelled before the array is replaced.
     */
    public void setSongs(List<ShareSong> songs) {
        this.songs = songs;
        notifyDataSetChanged();
        RxUtils.unsubscribeAll(subscriptions);
        subscriptions = new rx.Subscription[this.songs.size()];
    }

    public interface RecommendSongListener {

        void onPlayRequested(int index, ShareSong shareSong, KGMusicWrapper musicWrapper);

        void onLocalLibraryClicked();

        void onRetry();
    }

    public static class SongViewHolder extends RecyclerView.ViewHolder {

        public ImageView statusBadge;
        public TextView titleView;
        public ImageView cloudIcon;
        public ImageView coverImage;
        public TextView progressText;

        public SongViewHolder(View view) {
            super(view);
            statusBadge = (ImageView) view.findViewById(R.id.gaz);
            titleView = (TextView) view.findViewById(R.id.dn3);
            cloudIcon = (ImageView) view.findViewById(R.id.gb0);
            coverImage = (ImageView) view.findViewById(R.id.exj);
            progressText = (TextView) view.findViewById(R.id.fw6);
        }
    }
}
