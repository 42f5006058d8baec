/*
 * RecyclerView adapter that renders a play queue. It highlights the row at the selected position
 * with an accent title colour and a playing indicator, shows each song's collected state, and
 * loads covers with Glide. Row, more and collect taps are reported to DataCollector and then
 * forwarded to a Listener. A full bind rebuilds a row from the list and the global playback state,
 * while string payloads patch only the title colour, indicator and collect icon of rows that are
 * already bound. Title parsing runs on an IO thread, and its result is applied on the main thread
 * only if the row is still bound to the same song. The selected position is only stored here, so
 * callers must notify the affected rows themselves.
 */
package com.zaltatro.android.app.remixflutter.view.queue;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference from the constructor and read live by getItemCount and the click handlers,
     * so any change to it must be followed by a notify call.
     */
    private List<KGMusicWrapper> musicList;
    private Listener listener;
    /**
     * -1 matches no adapter position, so no row is highlighted until a caller sets one.
     */
    private int selectedPosition = -1;

    public interface Listener {
        void onItemClick(KGMusicWrapper musicWrapper, int position);
        void onMoreClick(KGMusicWrapper musicWrapper, int position);
        void onCollectClick(KGMusicWrapper musicWrapper, int position);
    }

    public PlayQueueAdapter(List<KGMusicWrapper> musicList, Listener listener) {
        this.musicList = musicList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cah, parent, false));
    }

    /**
     * Only stores the value; rows already on screen keep their look until the caller notifies
     * them, for example with a "play" payload for the new row and "change_play" for the old one.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // No payload means a full rebind. Otherwise only the first payload's string is used;
        // further payloads are ignored, and an unknown string changes nothing but the debug log.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String status = payloads.get(0).toString();
            switch (status) {
                case "play": {
                    ItemHolder viewHolder = (ItemHolder) holder;
                    viewHolder.titleText.setTextColor(Color.parseColor("#EA0684"));
                    viewHolder.playingIndicator.setVisibility(View.VISIBLE);
                    // The cast requires the indicator's background to be an AnimationDrawable; a
                    // missing background is handled by the null check.
                    AnimationDrawable playingAnimation = (AnimationDrawable) viewHolder.playingIndicator.getBackground();
                    if (playingAnimation != null) {
                        playingAnimation.start();
                    }
                    break;
                }
                // Row that lost the selection: white title, hidden indicator, and the animation is
                // stopped only if it was running.
                case "change_play": {
                    ItemHolder viewHolder = (ItemHolder) holder;
                    viewHolder.titleText.setTextColor(Color.parseColor("#ffffff"));
                    viewHolder.playingIndicator.setVisibility(View.GONE);
                    AnimationDrawable changeAnimation = (AnimationDrawable) viewHolder.playingIndicator.getBackground();
                    if (changeAnimation != null && changeAnimation.isRunning()) {
                        changeAnimation.stop();
                    }
                    break;
                }
                // Paused but still selected: the row keeps its highlight while the indicator
                // animation halts on its current frame.
                case "pause": {
                    ItemHolder viewHolder = (ItemHolder) holder;
                    viewHolder.titleText.setTextColor(Color.parseColor("#EA0684"));
                    viewHolder.playingIndicator.setVisibility(View.VISIBLE);
                    AnimationDrawable pauseAnimation = (AnimationDrawable) viewHolder.playingIndicator.getBackground();
                    if (pauseAnimation != null) {
                        pauseAnimation.stop();
                    }
                    break;
                }
                // "discollect" shows fe3, the icon the full bind uses for a collected song, and
                // "uncollect" shows fe2, the not-collected icon.
                case "discollect": {
                    ItemHolder viewHolder = (ItemHolder) holder;
                    viewHolder.collectButton.setImageResource(R.drawable.fe3);
                    break;
                }
                case "uncollect": {
                    ItemHolder viewHolder = (ItemHolder) holder;
                    viewHolder.collectButton.setImageResource(R.drawable.fe2);
                    break;
                }
                // Combined payloads apply a play or pause state and a collect icon in one partial
                // update, without a full rebind.
                case "discollectAndPlay": {
                    ItemHolder viewHolder = (ItemHolder) holder;
                    viewHolder.titleText.setTextColor(Color.parseColor("#EA0684"));
                    viewHolder.playingIndicator.setVisibility(View.VISIBLE);
                    AnimationDrawable discollectPlayAnimation = (AnimationDrawable) viewHolder.playingIndicator.getBackground();
                    if (discollectPlayAnimation != null) {
                        discollectPlayAnimation.start();
                    }
                    viewHolder.collectButton.setImageResource(R.drawable.fe3);
                    break;
                }
                case "uncollectAndPlay": {
                    ItemHolder viewHolder = (ItemHolder) holder;
                    viewHolder.titleText.setTextColor(Color.parseColor("#EA0684"));
                    viewHolder.playingIndicator.setVisibility(View.VISIBLE);
                    AnimationDrawable uncollectPlayAnimation = (AnimationDrawable) viewHolder.playingIndicator.getBackground();
                    if (uncollectPlayAnimation != null) {
                        uncollectPlayAnimation.start();
                    }
                    viewHolder.collectButton.setImageResource(R.drawable.fe2);
                    break;
                }
                case "discollectAndPause": {
                    ItemHolder viewHolder = (ItemHolder) holder;
                    viewHolder.titleText.setTextColor(Color.parseColor("#EA0684"));
                    viewHolder.playingIndicator.setVisibility(View.VISIBLE);
                    AnimationDrawable discollectPauseAnimation = (AnimationDrawable) viewHolder.playingIndicator.getBackground();
                    if (discollectPauseAnimation != null) {
                        discollectPauseAnimation.stop();
                    }
                    viewHolder.collectButton.setImageResource(R.drawable.fe3);
                    break;
                }
                case "uncollectAndPause": {
                    ItemHolder viewHolder = (ItemHolder) holder;
                    viewHolder.titleText.setTextColor(Color.parseColor("#EA0684"));
                    viewHolder.playingIndicator.setVisibility(View.VISIBLE);
                    AnimationDrawable uncollectPauseAnimation = (AnimationDrawable) viewHolder.playingIndicator.getBackground();
                    if (uncollectPauseAnimation != null) {
                        uncollectPauseAnimation.stop();
                        if (DebugLog.isDebug) {
                            DebugLog.debug("RemixPlayQueueFragment", "onBindViewHolder :  mLoadingDrawable.stop();");
                        }
                    }
                    viewHolder.collectButton.setImageResource(R.drawable.fe2);
                    break;
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("RemixPlayQueueFragment", "onBindViewHolder : playstatus: " + status);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder viewHolder = (ItemHolder) holder;

        // 设置音乐信息
        bindMusicInfo(viewHolder, musicList.get(position));

        // 设置播放状态指示器
        AnimationDrawable playingAnimation = (AnimationDrawable) viewHolder.playingIndicator.getBackground();

        // Selection is matched by position. Whether the indicator animates follows the global
        // playback state read at bind time, not anything stored on the item.
        if (selectedPosition == position) {
            // 选中状态
            viewHolder.titleText.setTextColor(Color.parseColor("#EA0684"));
            viewHolder.playingIndicator.setVisibility(View.VISIBLE);

            if (PlaybackServiceUtil.isPlaying()) {
                if (playingAnimation != null) {
                    playingAnimation.start();
                }
            } else {
                if (playingAnimation != null) {
                    playingAnimation.stop();
                }
            }
        } else {
            // 非选中状态
            viewHolder.titleText.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.playingIndicator.setVisibility(View.GONE);

            // A recycled row may still hold a running animation from an earlier highlighted
            // binding, so it is stopped before the view is reused.
            if (playingAnimation != null && playingAnimation.isRunning()) {
                playingAnimation.stop();
            }
        }

        // 设置列表项点击事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            public void dispatchClick(View v) {
                if (listener != null) {
                    listener.onItemClick(musicList.get(position), position);
                }
            }

            @Override
            public void onClick(View view) {
                // Any failure in click reporting is swallowed so the tap is still dispatched; with
                // no listener, the tap is only reported.
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                }
                dispatchClick(view);
            }
        });

        // 设置更多按钮点击事件
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

            public void dispatchClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(musicList.get(position), position);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                }
                dispatchClick(view);
            }
        });


        // 設置歌曲收藏狀態指示
        boolean isCollected = FavTagHelper.isCollected(musicList.get(position).getCollectKey(), musicList.get(position).getCollectId());

        if (viewHolder.collectButton != null)
            viewHolder.collectButton.setImageResource(isCollected ? R.drawable.fe3 : R.drawable.fe2);

        // 添加收藏按钮点击事件
        viewHolder.collectButton.setOnClickListener(new View.OnClickListener() {

            public void dispatchClick(View v) {
                if (listener != null) {
                    listener.onCollectClick(musicList.get(position), position);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                }
                dispatchClick(view);
            }
        });

        // 加载封面图片
        if (musicList.get(position).getCoverUrl() != null) {
            String cover = musicList.get(position).getCoverUrl();
            cover = cover.replace("{size}", "240");
            com.bumptech.glide.Glide.with(viewHolder.itemView.getContext()).load(cover)
                    .centerCrop()
                    .placeholder(R.drawable.fe5)
                    .error(R.drawable.fe5)
                    .priority(Priority.NORMAL)
                    .into(viewHolder.cover);
        } else {
            viewHolder.cover.setImageResource(R.drawable.fe5);
        }
    }

    /**
     * A null wrapper returns early, leaving the row's texts and recorded wrapper unchanged.
     * Otherwise the artist and title are applied only after the display name has been parsed off
     * the main thread.
     */
    private void bindMusicInfo(ItemHolder holder, KGMusicWrapper musicWrapper) {
        if (musicWrapper == null) return;
        // Recorded before the async work starts; the callback compares against it to detect that
        // the row was rebound in the meantime.
        holder.boundWrapper = musicWrapper;
        KGMusic music = musicWrapper.getMusic();
        String title = music.getDisplayName();
        String artist = music.getArtistName();
        Observable.just(title)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    public String[] parseNames(String str) {
                        return SongNameParser.parse(str);
                    }

                    @Override
                    public Object call(Object result) {
                        return parseNames((String) result);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    public void applyNames(String[] names) {
                        // Identity check: if a recycled row was rebound to another song before
                        // parsing finished, this stale result is dropped instead of overwriting
                        // the newer text.
                        if (holder.boundWrapper != musicWrapper) {
                            return;
                        }
                        // Takes the second element of the parser's array as the title, so the
                        // array must have at least two entries.
                        String parsedTitle = names[1];

                        // 设置歌手名
                        if (holder.artistText != null) {
                            holder.artistText.setText(artist);
                        }

                        // A non-empty custom title on the wrapper takes precedence over the parsed
                        // name.
                        if (!TextUtils.isEmpty(musicWrapper.getCustomTitle())) {
                            // 设置歌曲标题
                            if (holder.titleText != null) {
                                holder.titleText.setText(musicWrapper.getCustomTitle());
                            }
                        } else {
                            if (holder.titleText != null) {
                                holder.titleText.setText(parsedTitle);
                            }
                        }
                    }

                    @Override
                    public void call(Object result) {
                        applyNames((String[]) result);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    /**
     * Views are looked up once per inflated row; boundWrapper is the last song that bindMusicInfo
     * started on for this row.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        private KGCornerImageView cover;
        private TextView titleText;
        private TextView artistText;
        private ImageView playingIndicator;
        private KGTransImageButton moreButton;
        private ImageView collectButton;
        private KGMusicWrapper boundWrapper;


        public ItemHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.lr7);
            titleText = itemView.findViewById(R.id.lr8);
            artistText = itemView.findViewById(R.id.lr9);
            playingIndicator = itemView.findViewById(R.id.lr_);
            moreButton = itemView.findViewById(R.id.lra);
            collectButton = itemView.findViewById(R.id.lrb);
        }
    }
}
