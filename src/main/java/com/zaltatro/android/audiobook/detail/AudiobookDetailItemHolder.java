/*
 * Binds one audiobook chapter row. The outer holder keeps the row root and a content child, and
 * the nested holder looks up each subview once and then fills them from either a LocalProgramAudio
 * or a KGLongAudio. bindAudio and bindPlayState both go through bindLongAudio for the title,
 * counts, fee markers, progress text and description. bindAudio then applies edit mode and the
 * playing background, while bindPlayState switches the row to a persistent play button;
 * bindLocalAudio follows the same pattern through bindCommonInfo. Position and edit mode are
 * fields read during binding, so setPosition and setEditMode must be called before a bind for tags
 * and checkbox state to match the row.
 */
package com.zaltatro.android.audiobook.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.detail.widget.LongAudioItemPlayTagIcon;
import com.zaltatro.android.audiobook.detail.widget.LongAudioPlayButton;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.api.AudioPlaybackManager;
import com.zaltatro.android.common.entity.LocalProgramAudio;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.common.widget.songItem.SongItemCacheFlagView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.MusicTypeFlags;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.skinpro.widget.SongItemPlayingIconText;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class AudiobookDetailItemHolder {

    public View contentView;
    public LongAudioItemViewHolder itemHolder;
    private View rootView;

    public View getRootView() {
        return rootView;
    }

    /**
     * The nested holder is built on the same root view, so both holders reach the same subviews;
     * contentView is null if the layout has no view with that id.
     */
    public AudiobookDetailItemHolder(View paramView) {
        this.rootView = paramView;
        this.itemHolder = new LongAudioItemViewHolder(paramView);
        this.contentView = paramView.findViewById(R.id.a5k);
    }

    /**
     * Holds references to every subview of a chapter row and rewrites their text, visibility,
     * padding and colors on each bind, so a reused row carries nothing over from its previous
     * item.
     */
    public static class LongAudioItemViewHolder {
        private View itemView;
        private Context context;
        private TextView titleView;
        SongItemPlayingIconText playCountView;
        SongItemPlayingIconText durationView;
        private TextView badgeView;
        private LongAudioItemPlayTagIcon tagIcon;
        private View contentLayout;
        TextView descView;
        private SongItemCacheFlagView cacheFlagView;
        private SongItemToggleBtn toggleButton;
        private LongAudioPlayButton playButton;
        private SkinBasicIconBtn moreButton;
        private View checkContainer;
        private TextView musicFeeView;
        private SkinCustomCheckbox checkBox;
        private TextView vipView;
        private TextView freeTagView;
        private ImageView coverView;
        TextView playStatusView;
        /**
         * Records the skin color role last applied to the title by setTitleHighlight or
         * applyTextColor.
         */
        private SkinColorType textColorRole;
        private boolean editMode = false;
        private boolean visible = true;
        private int position = 0;
        private final int maxLines = 42;
        private boolean highlighted = false;

        public void setHighlighted(boolean h) {
            this.highlighted = h;
        }

        public LongAudioItemViewHolder(View paramView) {
            this.context = paramView.getContext();
            this.itemView = paramView;
            bindViews(paramView);
        }

        /**
         * Each lookup is cast to its widget type, so a layout whose id resolves to a different
         * view class fails here with ClassCastException.
         */
        private void bindViews(View rootView) {
            titleView = (TextView) rootView.findViewById(R.id.dn3);
            cacheFlagView = (SongItemCacheFlagView) rootView.findViewById(com.zaltatro.common.R.id.audio_item_local_icon);
            playCountView = (SongItemPlayingIconText) rootView.findViewById(com.zaltatro.common.R.id.kg_audiobook_playcount_tv);
            coverView = (ImageView) rootView.findViewById(R.id.q5);
            musicFeeView = (TextView) rootView.findViewById(R.id.kku);
            badgeView = (TextView)rootView.findViewById(R.id.kkv);
            vipView = (TextView) rootView.findViewById(R.id.kkt);
            freeTagView = (TextView) rootView.findViewById(R.id.kkx);
            durationView = (SongItemPlayingIconText) rootView.findViewById(com.zaltatro.common.R.id.kg_audiobook_duration_tv);
            playStatusView = (TextView) rootView.findViewById(com.zaltatro.common.R.id.kg_audiobook_play_status_tv);
            descView = (TextView) rootView.findViewById(R.id.enh);
            checkBox = (SkinCustomCheckbox) rootView.findViewById(R.id.qa);
            this.moreButton = (SkinBasicIconBtn) rootView.findViewById(R.id.enc);
            // The check container is the more button itself, so hiding the check container in edit
            // mode hides the more button.
            checkContainer = moreButton;
            tagIcon = (LongAudioItemPlayTagIcon) rootView.findViewById(R.id.enf);
            contentLayout = rootView.findViewById(R.id.ene);
            toggleButton = (SongItemToggleBtn) rootView.findViewById(R.id.nn);
            playButton = (LongAudioPlayButton) rootView.findViewById(R.id.mb);
            // mutate() gives this copy its own state, so changes to it do not reach other
            // drawables created from the same resource.
            Drawable drawable = KGCommonApplication.getContext()
                .getResources()
                .getDrawable(R.drawable.kg_ic_lbook_listen_skin_icon)
                .mutate();
            if (drawable != null) {
                // setCompoundDrawables draws nothing for a drawable without bounds, unlike the
                // WithIntrinsicBounds variant, so the bounds are set to the drawable's minimum
                // size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            playCountView.setCompoundDrawables(drawable, null, null, null);
            playCountView.updateSkin();
        }

        public LongAudioItemPlayTagIcon getTagIcon() {
            return tagIcon;
        }

        public SkinBasicIconBtn getMoreButton() {
            return moreButton;
        }

        /**
         * Returns the more button, because bindViews aliases the two fields.
         */
        public View getCheckContainer() {
            return checkContainer;
        }

        public SongItemToggleBtn getToggleButton() {
            return toggleButton;
        }

        public LongAudioPlayButton getPlayButton() {
            return playButton;
        }

        public TextView getDescView() {
            return descView;
        }

        /**
         * Only read by the next bind call; changing it does not update a row that is already
         * bound.
         */
        public void setEditMode(boolean paramBoolean) {
            this.editMode = paramBoolean;
        }

        /**
         * Used during binding as the tag on the more, toggle and play buttons and on the checkbox,
         * and as the key for the edit-selection lookup.
         */
        public void setPosition(int paramInt) {
            this.position = paramInt;
        }

        public ImageView getCoverView() {
            return coverView;
        }

        public TextView getMusicFeeView() {
            return musicFeeView;
        }

        public TextView getVipView() {
            return vipView;
        }

        public TextView getFreeTagView() {
            return freeTagView;
        }

        public TextView getBadgeView() {return badgeView; }

        /**
         * Binds a locally stored program. The common fields come first, then play count and
         * description are hidden even though bindCommonInfo filled the count. Edit mode,
         * background and free-tag padding are applied last.
         */
        public void bindLocalAudio(LocalProgramAudio listenAudio) {
            KGMusicWrapper track = AudioPlaybackManager.getInstance().getCurrentMusic();
            AudioPlaybackManager.getInstance().isPlaying();
            // Symmetric 18dp horizontal padding on the toggle button, converted to pixels for the
            // current density.
            toggleButton.setPadding(DisplayUtils.dipToPixels(KGCommonApplication.getContext(),
                                                   18.0f), 0, DisplayUtils.dipToPixels(KGCommonApplication.getContext(),
                                                                             18.0f), 0);
            bindCommonInfo(listenAudio, track);
            getPlayCountView().setVisibility(View.GONE);
            getDescView().setVisibility(View.GONE);
            // In edit mode the checkbox's parent is shown and checked from the selection state for
            // this position. Otherwise it is INVISIBLE rather than GONE, so it keeps its space in
            // the layout.
            if (this.editMode) {
                getCheckContainer().setVisibility(View.GONE);
                ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
                getCheckBox().setChecked(EnvManager.isEditItemSelected(position));
                getCheckBox().setTag(Integer.valueOf(this.position));
                getToggleButton().setVisibility(View.GONE);
            } else {
                getCheckContainer().setVisibility(View.VISIBLE);
                ((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);
                getToggleButton().setVisibility(View.VISIBLE);
            }
            // The tag icon shows the track index in both branches; only the background depends on
            // whether this hash matches the song now in the player.
            if (PlaybackServiceUtil.comparePlaySongAndInputSong(listenAudio.getHash())) {
                getTagIcon().setText(String.valueOf(listenAudio.getTrackIndex()));
                applyPlayingBackground();
            } else {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.a44));
                getTagIcon().setText(String.valueOf(listenAudio.getTrackIndex()));
            }
            // This overrides the 26dp right padding set in bindCommonInfo. Without a free tag the
            // title takes the full width; with one it leaves 39dp for the badge view.
            if (!listenAudio.hasFreeTag()) {
                getTitleView().setPadding(0, 0, 0, 0);
                getBadgeView().setVisibility(View.GONE);
            } else {
                getTitleView().setPadding(0, 0, DisplayUtil.dipToPx(context, 39.0f), 0);
                getBadgeView().setVisibility(View.VISIBLE);
            }
        }

        /**
         * Fills title, counts, duration, cover, progress text, tags and title color from a local
         * program, in the same order as bindLongAudio. It ends with a 26dp right padding on the
         * title, which the caller replaces afterwards.
         */
        private void bindCommonInfo(LocalProgramAudio paramAudioListenInfo, KGMusicWrapper paramSong) {
            // Clears any compound drawable a previous bind left on the title.
            getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            getTitleView().setText(paramAudioListenInfo.getTitle());
            getPlayCountView().setText(String.valueOf(paramAudioListenInfo.getPlayCount()));
            // Duration is divided by 1000 before formatting, so a duration of 95000 is formatted
            // as 95.
            getDurationView().setText(
                DateUtils2.formatDuration(this.context, paramAudioListenInfo.getDuration() / 1000));

            // The cover view is shown only when the privilege value marks a fee song.
            if (MusicFeeUtils.isFeeSong(paramAudioListenInfo.getPrivilege())){
                getCoverView().setVisibility(View.VISIBLE);
            } else {
                getCoverView().setVisibility(View.GONE);
            }
            // Stored under the R.id.fp key, so it does not collide with the unkeyed tags set on
            // the other buttons.
            getMoreButton().setTag(R.id.fp, Integer.valueOf(position));

            // 播放状态
            long playedPosition = paramAudioListenInfo.getPlayedPosition();
            // Reaching or passing the duration shows the finished text; a zero duration also lands
            // here, so the percentage branch never divides by zero. Example: duration 200000 and
            // played 50000 gives 50000*100/200000 = 25, shown as the played text with 25%. Integer
            // division truncates, so 199999 of 200000 shows 99%.
            if (paramAudioListenInfo.getDuration() <= playedPosition) {
                getPlayStatusView().setText("已播完");
                getPlayStatusView().setVisibility(View.VISIBLE);
            } else if (playedPosition > 0) {
                getPlayStatusView().setText("已播" + playedPosition * 100 / paramAudioListenInfo.getDuration() + "%");
                getPlayStatusView().setVisibility(View.VISIBLE);
            } else {
                getPlayStatusView().setVisibility(View.GONE);
            }

            getPlayCountView().setPlaying(false);
            getDurationView().setPlaying(false);
            getToggleButton().setTag(Integer.valueOf(position));
            getPlayButton().setTag(Integer.valueOf(position));
            // Captures the primary text color before the playing check; it is used only when this
            // row is not the one playing.
            int textColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            boolean isPlaying = PlaybackServiceUtil.comparePlaySongAndInputSong(paramAudioListenInfo.getHash());
            if (isPlaying){
                setTitleHighlight(true);
            }
            else {
                setTitleHighlight(false);
                getTitleView().setAlpha(1f);
            }
            if (isPlaying){
                getTitleView().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            } else {
                getTitleView().setTextColor(textColor);
            }
            getTitleView().setPadding(0, 0, DisplayUtil.dipToPx(context, 26.0f), 0);
        }

        /**
         * Full bind for a chapter in the normal list. It records the highlight flag, binds the
         * content through bindLongAudio using the player's current track, then applies edit mode,
         * the tag icon and the playing background.
         */
        public void bindAudio(KGLongAudio ai, boolean highlight) {
            setHighlighted(highlight);
            KGMusicWrapper track = AudioPlaybackManager.getInstance().getCurrentMusic();
            AudioPlaybackManager.getInstance().isPlaying();
            toggleButton.setPadding(DisplayUtils.dipToPixels(KGCommonApplication.getContext(),
                                                   18.0f), 0, DisplayUtils.dipToPixels(KGCommonApplication.getContext(),
                                                                             18.0f), 0);
            bindLongAudio(ai, track);

            // In edit mode the tag icon is INVISIBLE, not GONE, so the row keeps its width while
            // the checkbox is shown.
            if (this.editMode) {
                getTagIcon().setVisibility(View.INVISIBLE);
                getCheckContainer().setVisibility(View.GONE);
                ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
                getCheckBox().setChecked(EnvManager.isEditItemSelected(position));
                getCheckBox().setTag(Integer.valueOf(this.position));
                getToggleButton().setVisibility(View.GONE);
            } else {
                getTagIcon().setVisibility(View.VISIBLE);
                getCheckContainer().setVisibility(View.VISIBLE);
                ((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);
                getToggleButton().setVisibility(View.VISIBLE);
            }

            // Matching is done against the player's current track. The tag text is the track
            // number either way, and only the background differs.
            if (PlaybackServiceUtil.isCurrentlyPlaying(track, ai)) {
                getTagIcon().setText(String.valueOf(ai.getTrackNumber()));
                applyPlayingBackground();
            } else {
                // Rows that are not playing are reset to the fixed background color, which
                // replaces any playing background this view had from an earlier bind.
                itemView.setBackgroundColor(context.getResources().getColor(R.color.a44));
                getTagIcon().setText(String.valueOf(ai.getTrackNumber()));
            }

            // Keeps the duration view at least 55dp wide, whatever length its formatted text has.
            getDurationView().setMinimumWidth(DisplayUtil.dipToPx(KGCommonApplication.getContext(), 55.0f));
        }

        /**
         * Binds chapter content: cache flag, title, play count, duration, fee markers, progress
         * text, description, free-trial tag and title color. It ends with updatePadding, which
         * reads the visibility set here.
         */
        private void bindLongAudio(KGLongAudio longAudio, KGMusicWrapper paramSong) {
            // The chapter's file is on the device: downloaded, or kept as a local song.
            if (DownloadStateUtils.isDownloaded(longAudio.isDownloaded(), longAudio.isLocalSong())) {
                showCacheFlag();
            } else {
                hideCacheFlag();
            }
            getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            getTitleView().setText(longAudio.getName());
            AudiobookViewUtils.setCountTextLong(longAudio.getPlayCount(),
                                            getPlayCountView());
            getDurationView().setText(
                DateUtils2.formatDuration(this.context, longAudio.getDuration() / 1000));

            // When isLock is true, neither the cover nor the fee view is shown. It is true when
            // the fee goods are already purchased, or, on the fallback path, when the fee info
            // does not mark a fee song.
            boolean isLock;
            // With a fee type and a positive fee id, whether those goods are bought decides.
            // Otherwise the fee info decides.
            if (MusicFeeUtils.isFeeType(longAudio.getPayType()) && longAudio.getFeeId() > 0) {
                isLock = MusicFeeUtils.isPurchased((int) longAudio.getFeeId());
            } else {
                isLock = !MusicFeeUtils.isFeeSong(longAudio.getFeeInfo());
            }

            if (isLock) {
                getCoverView().setVisibility(View.GONE);
                getMusicFeeView().setVisibility(View.GONE);
            } else {
                // If the chapter is not cleared, a limited-free chapter shows the fee view only.
                // An album-flagged chapter for a listen-book VIP shows neither view. Any other
                // chapter shows the cover.
                if (longAudio.isLimitedFree()) {
                    getMusicFeeView().setVisibility(View.VISIBLE);
                    getCoverView().setVisibility(View.GONE);
                } else if (MusicTypeFlags.hasAlbumFlag(longAudio.getPrivilegeFlags())
                    && ListenBookVipUtils.isListenBookVip()) {
                    getMusicFeeView().setVisibility(View.GONE);
                    getCoverView().setVisibility(View.GONE);
                } else {
                    getMusicFeeView().setVisibility(View.GONE);
                    getCoverView().setVisibility(View.VISIBLE);
                }
            }

            getMoreButton().setTag(R.id.fp, Integer.valueOf(position));

            // 播放状态
            long playedPosition = longAudio.getPlayedPosition();
            if (longAudio.getDuration() <= playedPosition) {
                getPlayStatusView().setText("已播完");
                getPlayStatusView().setVisibility(View.VISIBLE);
            } else if (playedPosition > 0) {
                getPlayStatusView().setText("已播" + playedPosition * 100 / longAudio.getDuration() + "%");
                getPlayStatusView().setVisibility(View.VISIBLE);
            } else {
                getPlayStatusView().setVisibility(View.GONE);
            }

            getPlayCountView().setPlaying(false);
            getDurationView().setPlaying(false);
            getToggleButton().setTag(Integer.valueOf(position));
            getPlayButton().setTag(Integer.valueOf(position));

            // TextUtils.isEmpty treats null as empty, so a missing description hides the view
            // instead of showing blank text.
            if (TextUtils.isEmpty(longAudio.getDescription())) {
                getDescView().setVisibility(View.GONE);
            } else {
                getDescView().setVisibility(View.VISIBLE);
                getDescView().setText(longAudio.getDescription());
            }

            // Primary text color is the default for a chapter that is not playing; the fee check
            // below may dim it.
            int textColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            // The same playing test drives both the title highlight here and the title color
            // further down.
            boolean isPlaying = PlaybackServiceUtil.isCurrentlyPlaying(paramSong, longAudio);
            if (isPlaying){
                setTitleHighlight(true);
            }
            else {
                setTitleHighlight(false);
                getTitleView().setAlpha(1f);
            }
            // The free-trial tag is shown or hidden through PlayerUtils; its state feeds into
            // updatePadding.
            if (longAudio.isFreeTrial()){
                PlayerUtils.showViews(new View[]{getFreeTagView()});
            }
            else {
                PlayerUtils.hideViews(new View[]{getFreeTagView()});
            }

            // 正在播就是标题高亮
            if (isPlaying){
                getTitleView().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            }
            else {
                // A fee chapter that cannot be played now is shown translucent.
                if (MusicFeeUtils.isFeeSong(longAudio.getFeeFlag()) && !MusicFeeUtils.isPlayable(longAudio.getFeeFlag()))
                    textColor = SkinColorUtils.adjustAlpha(textColor, 0.3F);
                // Example: a fee chapter that is not playable gets the primary color at 0.3 alpha;
                // any other chapter that is not playing keeps the full primary color.
                getTitleView().setTextColor(textColor);
            }

            // Must run after the cover, fee and free-tag visibilities are final, because the
            // padding is chosen from them.
            updatePadding();
        }

        /**
         * Chooses the title's right padding from which of the cover, fee and free-tag views
         * PlayerUtils reports visible. None visible gives 0. Only the free tag gives 42dp. Cover
         * or fee without the free tag gives 26dp, because the first half of the third test can no
         * longer hold once the first two tests fail. Cover or fee together with the free tag gives
         * 68dp.
         */
        public void updatePadding() {
            if (!PlayerUtils.isViewVisible(getCoverView()) && !PlayerUtils.isViewVisible(getFreeTagView()) &&
                !PlayerUtils.isViewVisible(getMusicFeeView())) {
                getTitleView().setPadding(0, 0, 0, 0);
            }
            else if (!PlayerUtils.isViewVisible(getCoverView()) && !PlayerUtils.isViewVisible(getMusicFeeView()) &&
                     PlayerUtils.isViewVisible(getFreeTagView())) {
                getTitleView().setPadding(0, 0, DisplayUtil.dipToPx(context, 42.0f), 0);
            }
            else if ((!PlayerUtils.isViewVisible(getCoverView()) && !PlayerUtils.isViewVisible(getMusicFeeView())) ||
                !PlayerUtils.isViewVisible(getFreeTagView())) {
                getTitleView().setPadding(0, 0, DisplayUtil.dipToPx(context, 26.0f), 0);
            }
            else {
                getTitleView().setPadding(0, 0, DisplayUtil.dipToPx(context, 68.0f), 0);
            }
        }

        /**
         * Binds the play-button layout, then hides the cover that bindLongAudio may have shown.
         * The padding is recomputed because that visibility just changed.
         */
        public void bindPlayingAudio(KGLongAudio ai, boolean highlighted) {
            setHighlighted(highlighted);
            bindPlayState(ai);
            getCoverView().setVisibility(View.GONE);
            updatePadding();
        }

        /**
         * Binds a row in play-button form: the play button stays visible, the toggle is hidden and
         * the tag icon is shown. Content comes from bindLongAudio, and the play button's state
         * comes from the current track and play state.
         */
        public void bindPlayState(KGLongAudio ai) {

            KGMusicWrapper track = AudioPlaybackManager.getInstance().getCurrentMusic();
            // Read before binding so the play button below reflects the player state at bind time.
            boolean isPlaying = AudioPlaybackManager.getInstance().isPlaying();

            //播放按钮是常显的
            getPlayButton().setVisibility(View.VISIBLE);
            getToggleButton().setVisibility(View.GONE);
            getTagIcon().setVisibility(View.VISIBLE);

            playButton.setPadding(DisplayUtils.dipToPixels(KGCommonApplication.getContext(),
                18.0f), 0, DisplayUtils.dipToPixels(KGCommonApplication.getContext(),
                18.0f), 0);

            bindLongAudio(ai, track);

            ((View) getCheckContainer().getParent()).setVisibility(View.GONE);
            // The layout params are cast to LinearLayout.LayoutParams, so the left margin is
            // cleared only when the parent is a LinearLayout; any other parent skips the change.
            if (contentLayout.getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                lp.leftMargin = 0;
                contentLayout.setLayoutParams(lp);
            }

            // The button shows the playing state only when this chapter is the current track and
            // the player is playing; a paused current chapter shows as not playing.
            if (PlaybackServiceUtil.isCurrentlyPlaying(track, ai) && isPlaying) {
                getPlayButton().setPlay(true);
            } else {
                getPlayButton().setPlay(false);
            }

            getTagIcon().setText(String.valueOf(ai.getTrackNumber()));

            getDurationView().setMinimumWidth(DisplayUtil.dipToPx(KGCommonApplication.getContext(), 55.0f));

        }

        /**
         * Same as bindPlayingAudio except that the cover and padding set by bindLongAudio are left
         * as they are.
         */
        public void bindAudioKeepState(KGLongAudio ai, boolean highlight) {
            setHighlighted(highlight);
            bindPlayState(ai);
        }

        /**
         * Night skin uses the primary text color at 0.02 alpha as a faint tint; other skins use
         * the bold-line color.
         */
        private void applyPlayingBackground() {
            if (SkinUtils.isNightSkin()) {
                int color = SkinColorUtils.adjustAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.02f);
                itemView.setBackgroundColor(color);
            } else {
                itemView.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            }
        }

        /**
         * Always records the primary role. When not highlighted, the title gets that color at 0.3
         * alpha with the view alpha reset to 1; when highlighted, the title's color is left
         * unchanged.
         */
        public void applyTextColor(boolean highlighted) {
            this.textColorRole = SkinColorType.PRIMARY_TEXT;
            if (!highlighted) {
                titleView.setTextColor(
                    SkinColorUtils.adjustAlpha(SkinManager2.getInstance().getColor(this.textColorRole), 0.3f));
                getTitleView().setAlpha(1);
            }
        }

        public TextView getTitleView() {
            return titleView;
        }

        public SongItemPlayingIconText getPlayCountView() {
            return playCountView;
        }

        public SongItemPlayingIconText getDurationView() {
            return durationView;
        }

        public TextView getPlayStatusView() { return playStatusView; }

        public SongItemCacheFlagView getCacheFlagView() {
            return cacheFlagView;
        }

        public SkinCustomCheckbox getCheckBox() {
            return checkBox;
        }

        /**
         * 显示缓存通标
         */
        private void showCacheFlag() {
            // The flag's background is set on every show, so it is in place even if the view was
            // reused.
            getCacheFlagView().setBackgroundResource(R.drawable.b9l);
            getCacheFlagView().setVisibility(View.VISIBLE);
        }

        /**
         * 隐藏缓存通标
         */
        private void hideCacheFlag() {
            getCacheFlagView().setVisibility(View.GONE);
        }

        /**
         * Highlighting uses the headline color and resets alpha to 1. Clearing the highlight uses
         * the primary color but leaves alpha as it is, which is why the bind methods reset alpha
         * themselves after clearing.
         */
        public void setTitleHighlight(boolean paramBoolean) {
            if (paramBoolean) {
                this.textColorRole = SkinColorType.HEADLINE_TEXT;
                this.titleView.setTextColor(SkinManager2.getInstance().getColor(this.textColorRole));
                this.titleView.setAlpha(1f);
            } else {
                this.textColorRole = SkinColorType.PRIMARY_TEXT;
                this.titleView.setTextColor(SkinManager2.getInstance().getColor(this.textColorRole));
            }

        }
    }
}
