/*
 * Binds one row of the listen list. The outer holder keeps the row view and builds a
 * ListenItemViews, which looks up its child views once by id. bind(song, selectable) fills in the
 * name, duration, album link and colours for a KGAudioListen. It compares the row's song with the
 * song the playback service holds now to pick the play-state icon, the title colour and the
 * divider colour. setPosition must be called before bind for the toggle button's tag to carry the
 * current row index. Tapping the album name opens the album detail page and reports a click trace.
 */
package com.zaltatro.android.audiobook.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.audiobook.LongAudioDetailFragment;
import com.zaltatro.android.audiobook.asset.SongAudioItemPlayingIconText;
import com.zaltatro.android.audiobook.entity.KGAudioListen;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SongItemPlayingIconText;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 收听列表条目的holder
 *
 */
public class ListenItemHolder {
    private View itemView;
    /**
     * Public so that list code can reach the row's child views directly.
     */
    public ListenItemViews holder;

    public ListenItemHolder(View itemview) {
        itemView = itemview;
        holder = new ListenItemViews(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * getDurationView returns the title text view and getDurationIcon returns the duration widget.
     * bindDetails puts the listen name into the first and the formatted duration into the second.
     */
    public static class ListenItemViews {
        private View itemView;
        private Context context;
        private CircleImageView coverView;
        private SongAudioItemPlayingIconText albumView;
        private TextView subtitleView, titleView;
        private SongItemPlayingIconText durationView;
        private SongItemToggleBtn toggleButton;
        private ImageView stateIcon;
        private LinearLayout moreLayout;
        private LinearLayout dividerLayout;
        private RelativeLayout contentLayout;
        /** The label of the group (a day of listening) that starts at this row. */
        private TextView groupTitleView;
        /**
         * Holds the colour key last chosen by applyTitleColor or applyHighlightColor.
         */
        private SkinColorType skinColorKey;

        private int position = 0;
        private boolean selectable = false;

        public void setSelectable(boolean slecteable) {
            this.selectable = slecteable;
        }

        /**
         * The view's context is kept so that bind can look up colour resources.
         */
        public ListenItemViews(View view) {
            context = view.getContext();
            itemView = view;
            bindViews(view);

        }

        /**
         * Each view is looked up once per row. An id missing from the inflated layout leaves its
         * field null.
         */
        private void bindViews(View v) {
            moreLayout = (LinearLayout) v.findViewById(R.id.hx1);
            dividerLayout = (LinearLayout) v.findViewById(R.id.b8m);
            subtitleView = (TextView) v.findViewById(R.id.hx2);
            titleView = (TextView) v.findViewById(R.id.hx6);
            durationView = (SongItemPlayingIconText) v.findViewById(R.id.hx8);
            contentLayout = (RelativeLayout) v.findViewById(R.id.hx3);
            coverView = (CircleImageView) v.findViewById(R.id.hx4);
            stateIcon = (ImageView) v.findViewById(R.id.hx5);
            albumView = (SongAudioItemPlayingIconText) v.findViewById(R.id.hx7);
            toggleButton = (SongItemToggleBtn) v.findViewById(R.id.nn);
            groupTitleView = (TextView) v.findViewById(R.id.listen_group_title);
        }

        public SongAudioItemPlayingIconText getAlbumView() {
            return albumView;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * The current wrapper and the playing state are read once, so the text colours and the
         * icon come from the same snapshot. The toggle button gets 18dp of side padding on every
         * bind.
         */
        public void bind(KGAudioListen song, boolean selectable) {
            setSelectable(selectable);
            KGMusicWrapper mWrapper = com.zaltatro.framework.service.util.PlaybackServiceUtil.getCurKGMusicWrapper();
            boolean isRunning = com.zaltatro.framework.service.util.PlaybackServiceUtil.isPlaying();

            toggleButton.setPadding(
                    DisplayUtils.dipToPx(KGCommonApplication.getContext(), 18.0F), 0,
                    DisplayUtils.dipToPx(KGCommonApplication.getContext(), 18.0F), 0);
            bindDetails(song, mWrapper);

            // The playing row shows an icon that matches the player's running state and a
            // skin-coloured divider. Every other row shows the idle icon and a fixed resource
            // colour.
            if (PlaybackServiceUtil.isSameSong(mWrapper, song)) {
                setPlayingState(isRunning);
                applyDividerColor();
            } else {
                setPlayingState(false);
                dividerLayout.setBackgroundColor(context.getResources().getColor(R.color.a44));
            }
        }

        public void setPlayingState(boolean isRunning) {
            if (isRunning) {
                this.getStateIcon().setImageResource(R.drawable.fax);
            } else {
                this.getStateIcon().setImageResource(R.drawable.faw);
            }
        }

        /**
         * With a custom skin, the divider is the primary text colour at 2% alpha. Otherwise it
         * uses the skin's BOLD_LINE colour.
         */
        private void applyDividerColor() {
            int color = SkinUtils.isCustomSkin() ? SkinColorUtils.withAlpha(SkinManager2
                    .getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.02F) : SkinManager2
                    .getInstance().getColor(SkinColorType.BOLD_LINE);

            dividerLayout.setBackgroundColor(color);
        }

        /**
         * The duration is stored in milliseconds and divided by 1000 before formatting, so 185000
         * becomes 185 seconds. The toggle tag is the position from the last setPosition call.
         */
        private void bindDetails(final KGAudioListen song, KGMusicWrapper mWrapper) {
            this.getDurationView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            this.getDurationView().setText(song.getName());
            this.getDurationIcon().setText(DateUtils2.formatDuration(context, song.getDuration() / 1000L));


            this.getToggleButton().setTag(Integer.valueOf(this.position));

            this.getAlbumView().setText(song.getAlbumName());
            this.getAlbumView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure in click collection is swallowed, so the album page still opens.
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    openAlbumDetail(v);
                }

                public void openAlbumDetail(View v) {
                    Bundle bundle = new Bundle();
                    // The album id string is parsed as an int, with 0 given as the fallback
                    // argument.
                    bundle.putInt("albumid", com.zaltatro.common.utils.StringUtils.parseInt(song.getAlbumId(), 0));
                    FragmentLauncher.startFragment(LongAudioDetailFragment.class, bundle);
                    EasyTraceReporter.reportSvar1To3(EasyTraceKeys.LISTEN_ALBUM_CLICK, "电台", String.valueOf(song.getAlbumId()),
                            String.valueOf(song.getProgramId()));
                }
            });
            int color1 = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);

            boolean isSameSong = PlaybackServiceUtil.isSameSong(mWrapper, song);


            // applyHighlightColor colours titleView, and the branch below sets a colour on the
            // same view again, so the branch's choice is the one that shows. A fee song that is
            // not playable ends up at 30% of the primary text colour.
            this.applyHighlightColor(isSameSong);
            if (isSameSong) {
                getDurationView().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            } else if ((MusicFeeUtils.isFeeSong(song.getFeeInfo()))
                    && (!MusicFeeUtils.isPlayable(song.getFeeInfo()))) {
                getDurationView().setTextColor(SkinColorUtils.withAlpha(color1, 0.3F));
            } else {
                getDurationView().setTextColor(color1);
            }
            // The duration widget's playing state is always turned off here, even on the playing
            // row.
            this.getDurationIcon().setPlaying(false);
        }



        /**
         * Dims the title to 30% only when the row is not selected. A selected row keeps its
         * current colour, though the key is still reset to PRIMARY_TEXT.
         */
        public void applyTitleColor(boolean isSelected) {
            skinColorKey = SkinColorType.PRIMARY_TEXT;
            if (!isSelected) {
                this.titleView.setTextColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(skinColorKey), 0.3F));
                getDurationView().setAlpha(1.0F);
            }
        }

        /**
         * Uses the headline colour for the playing row and the primary colour otherwise, and
         * resets the alpha left by any earlier change.
         */
        public void applyHighlightColor(boolean isPlaying) {
            this.skinColorKey = (isPlaying ? SkinColorType.HEADLINE_TEXT : SkinColorType.PRIMARY_TEXT);
            this.titleView.setTextColor(SkinManager2.getInstance().getColor(this.skinColorKey));
            getDurationView().setAlpha(1.0F);
        }

        public RelativeLayout getContentLayout() {
            return contentLayout;
        }

        public CircleImageView getCoverView() {
            return coverView;
        }

        public TextView getSubtitleView() {
            return subtitleView;
        }

        public ImageView getStateIcon() {
            return stateIcon;
        }

        public SongItemToggleBtn getToggleButton() {
            return toggleButton;
        }

        public TextView getDurationView() {
            return titleView;
        }

        public LinearLayout getMoreLayout() {
            return moreLayout;
        }

        public SongItemPlayingIconText getDurationIcon() {
            return durationView;
        }

        /** The group label above the row, shown only on the first row of a group. */
        public TextView bottomFlagIcon() {
            return groupTitleView;
        }
    }

}
