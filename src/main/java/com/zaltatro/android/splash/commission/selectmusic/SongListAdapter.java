/*
 * Binds song rows for the warehouse list, each with a play area, an action button, a status image
 * and the keyword highlighted in the title. The adapter tracks two songs by reference:
 * playingSong, which gets the pause icon and headline colors, and selectedSong, which shows a
 * spinner while its playback is being resolved. A tap on a non-playing row's play area marks it
 * selected and forwards it to itemClickListener. The owner then calls setPlayingSong or
 * clearSelection. A tap on the playing row pauses the second player directly. Action taps go to
 * actionClickListener.
 */
package com.zaltatro.android.splash.commission.selectmusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mymusic.playing.PlayingCoverLoader;
import com.zaltatro.android.mymusic.playing.PlayingItemView;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.useraccount.utils.RequestItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.List;

public class SongListAdapter extends AbstractKGRecyclerAdapter<ShareSong> {

    private RequestItem<ShareSong> itemClickListener;
    private RequestItem<ShareSong> actionClickListener;
    private String keyword;
    /**
     * Holds only the most recent batch, because appendSearchResults overwrites it with the
     * appended list.
     */
    private List<ShareSong> songs;
    private Drawable playIcon;
    private Drawable pauseIcon;
    private Drawable normalBackground;
    private Drawable actionBackground;
    private DelegateFragment fragment;

    /**
     * Both songs are compared with ==, so an equal but distinct ShareSong object never counts as
     * playing or selected.
     */
    private ShareSong playingSong;
    private ShareSong selectedSong;
    private PlayingCoverLoader playbackHelper;

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Reads the context and resources from the fragment, so it must be built while the fragment is
     * attached.
     */
    SongListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        playbackHelper = new PlayingCoverLoader(fragment.getContext());
        Resources resources = fragment.getResources();
        Bitmap originBp = BitmapFactory.decodeResource(resources, R.drawable.skin_kg_ic_playing_bar_play_default_skin);
        // Keep only the left 85% of the play icon
        Bitmap resizedBp = Bitmap.createBitmap(originBp, 0, 0, (int) (originBp.getWidth() * 0.85f), originBp.getHeight());
        playIcon = new BitmapDrawable(resources, resizedBp);
        pauseIcon = resources.getDrawable(R.drawable.skin_kg_ic_playing_bar_pause_default_skin);
        normalBackground = resources.getDrawable(com.zaltatro.android.remix.R.drawable.l5);
        actionBackground = resources.getDrawable(com.zaltatro.android.remix.R.drawable.kx);
        // These drawables are tinted once, and the same instances are set on every row.
        playIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), PorterDuff.Mode.SRC_IN);
        pauseIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), PorterDuff.Mode.SRC_IN);
        normalBackground.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET), PorterDuff.Mode.SRC_IN);
        actionBackground.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET), PorterDuff.Mode.SRC_IN);
    }

    public SongItemHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(com.zaltatro.android.remix.R.layout.ik, parent, false);
        return new SongItemHolder(itemView);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }

    public void setSearchResults(String keyword, List<ShareSong> songs) {
        clearData();
        this.keyword = keyword;
        this.songs = songs;
        addData(this.songs);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows without clearing them. The new keyword still applies to
     * every row once they rebind.
     */
    public void appendSearchResults(String keyword, List<ShareSong> songs) {
        this.keyword = keyword;
        this.songs = songs;
        addData(this.songs);
        notifyDataSetChanged();
    }

    /**
     * If the song that just started is the one that was loading, its selection is dropped so the
     * spinner hides. Passing null clears the playing row.
     */
    public void setPlayingSong(ShareSong song) {
        playingSong = song;
        if (selectedSong == playingSong) {
            selectedSong = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the loading state from the selected song, for example when resolving it failed.
     */
    public void clearSelection() {
        selectedSong = null;
        notifyDataSetChanged();
    }

    public class SongItemHolder extends KGRecyclerView.ViewHolder {

        private ViewGroup rowContainer;
        private ViewGroup playContainer;
        private ImageView coverImage;
        private ProgressBar loadingBar;
        private TextView titleView;
        private TextView artistView;
        private ImageView statusIcon;
        private View playIndicator;
        private View actionButton;

        @Override
        public void refresh(Object data, int position) {
            bindSong((ShareSong) data, position);
        }

        public SongItemHolder(View itemView) {
            super(itemView);
            rowContainer = (ViewGroup) itemView.findViewById(com.zaltatro.android.remix.R.id.faq);
            playContainer = (ViewGroup) itemView.findViewById(com.zaltatro.android.remix.R.id.far);
            coverImage = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.fat);
            loadingBar = (ProgressBar) itemView.findViewById(com.zaltatro.android.remix.R.id.fau);
            titleView = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.dn3);
            artistView = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.djh);
            playIndicator = itemView.findViewById(com.zaltatro.android.remix.R.id.f4a);
            actionButton = itemView.findViewById(com.zaltatro.android.remix.R.id.fav);
            statusIcon = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.fas);
        }

        public void bindSong(final ShareSong song, int position) {
            super.refresh(song, position);

            if (song == null) {
                DebugLog.e("CommissonSearchViewHolder", "shareSong null,position:" + position);
                return;
            }
            titleView.setText(song.trackName);
            artistView.setText(song.artistName);
            String title = song.trackName;
            // Both trackName and keyword must be non-null, otherwise contains throws. Only the
            // first occurrence gets the fixed blue span.
            if (title.contains(keyword)) {
                int startIndex = title.indexOf(keyword);
                int endIndex = startIndex + keyword.length();
                SpannableString spannableString = new SpannableString(title);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0090FF")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(spannableString);
            } else {
                titleView.setText(title);
            }
            
            boolean isPlaying = song == playingSong;
            Resources resources = fragment.getResources();
            if (isPlaying) {
                rowContainer.setBackgroundColor(resources.getColor(com.zaltatro.android.remix.R.color.skin_bold_line));
                titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                artistView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                coverImage.setImageDrawable(pauseIcon);
            } else {
                rowContainer.setBackgroundColor(fragment.getResources().getColor(com.zaltatro.android.remix.R.color.a44));
                titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                artistView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                coverImage.setImageDrawable(playIcon);
            }
            playIndicator.setBackground(normalBackground);
            actionButton.setBackground(actionBackground);
            // The spinner shows only for a song that is selected but not yet playing. A playing
            // song always shows its indicator.
            if (!isPlaying && song == selectedSong) {
                loadingBar.setVisibility(View.VISIBLE);
                playIndicator.setVisibility(View.GONE);
            } else {
                loadingBar.setVisibility(View.GONE);
                playIndicator.setVisibility(View.VISIBLE);
            }

            actionButton.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (actionClickListener != null) {
                        actionClickListener.onResult(song);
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

            playContainer.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    // A tap on the playing row pauses the second player and clears playingSong
                    // here. The fragment's completion callback is not involved.
                    if (song == playingSong) {
                        PlaybackServiceUtil.pauseKGSecondPlayer();
                        playingSong = null;
                        notifyDataSetChanged();
                        return;
                    }

                    // The spinner is shown on this holder right away. selectedSong keeps it in
                    // place when the row rebinds, until setPlayingSong or clearSelection removes
                    // it.
                    loadingBar.setVisibility(View.VISIBLE);
                    playIndicator.setVisibility(View.GONE);
                    selectedSong = song;

                    if (itemClickListener != null) {
                        itemClickListener.onResult(song);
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
            // The status image is requested on each bind with the row position, and the result is
            // written into statusIcon.
            playbackHelper.loadCover(KGMusic.fromShareSong(song), new PlayingItemView() {
                @Override
                public void setPlayingCover(int i) {
                    statusIcon.setImageResource(i);
                }

                @Override
                public void setPlayingCover(Bitmap bitmap) {
                    statusIcon.setImageBitmap(bitmap);
                }
            }, position);
        }
    }

    public void setItemClickListener(RequestItem<ShareSong> listener) {
        this.itemClickListener = listener;
    }

    public void setActionClickListener(RequestItem<ShareSong> listener) {
        this.actionClickListener = listener;
    }
}
