/*
 * Provides a playing row that replaces the parent's animated expansion with a fixed two-part
 * block: the playing item view above a publish strip, stacked in a vertical LinearLayout.
 * showPlayingItem shows that block at once at wrap-content height. It keeps the parent's buttonIds
 * and actionButtons pairing and its buy-button logic, but uses its own layouts, comment icons and
 * background target. When hasLongClick is true at the time the block is first built, tapping the
 * block toggles playback through PlaybackServiceUtil.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicAlphaTransBtn;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.android.common.utils.ButtonStyleUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class NewLocalPlayingItem extends LocalPlayingItem {

    public TextView publishNameView;

    public TextView publishTimeView;

    public View publishView;

    public LinearLayout playingContainer;

    /**
     * Read only inside the first ensurePlayingView, so setHasLongClick must be called before the
     * row is first shown to take effect.
     */
    private boolean hasLongClick = true;

    /**
     * Only a Context constructor exists, so the parent uses its MATCH_PARENT default params.
     */
    public NewLocalPlayingItem(Context context) {
        super(context);
    }

    /**
     * Finds the ku slot first and returns quietly if buttonIds has none; the count is unboxed, so
     * null throws NullPointerException.
     */
    @Override
    public void setCommentCount(Long count) {
        int commentCountButtonIndex = -1;
        for (int i = 0; i < buttonIds.length; i++) {
            if (buttonIds[i] == R.id.ku) {
                commentCountButtonIndex = i;
                break;
            }
        }
        if (commentCountButtonIndex < 0) {
            return;
        }
        // Zero or negative counts hide the number and use the plain comment icon; positive counts
        // show the formatted number with the has-count icon, and the button's skin is refreshed
        // for both.
        if (count <= 0) {
            commentCountView.setVisibility(View.GONE);
            ((SkinBasicAlphaTransBtn) actionButtons[commentCountButtonIndex]).setImageResource(
                com.zaltatro.common.R.drawable.svg_kg_common_btn_comment_new);
            actionButtons[commentCountButtonIndex].setVisibility(View.VISIBLE);
        } else {
            commentCountView.setText(StringUtils.formatCount(count));
            commentCountView.setVisibility(View.VISIBLE);
            ((SkinBasicAlphaTransBtn) actionButtons[commentCountButtonIndex]).setImageResource(
                com.zaltatro.common.R.drawable.svg_kg_common_btn_comment_has_count_new);
            actionButtons[commentCountButtonIndex].setVisibility(View.VISIBLE);
        }
        ((SkinBasicAlphaTransBtn) actionButtons[commentCountButtonIndex]).updateSkin();
    }

    @Override
    protected void ensurePlayingView() {
        if (playingView != null) {
            return;
        }
        // Overrides the parent's expanded height with both parts; at density 2.0 that is 141 + 50
        // = 191 px.
        int itemHeight = DisplayUtils.dipToPx(getContext(), 70.5f);
        int publishItemHeight = DisplayUtils.dipToPx(getContext(), 25f);
        expandedHeight = itemHeight + publishItemHeight;
        playingContainer = new LinearLayout(getContext());
        playingContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentContainer.addView(playingContainer, params);
        playingView = inflate(
            getContext(), com.zaltatro.common.R.layout.kg_local_music_audio_list_playing_new_item, null);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        playingContainer.addView(playingView, itemParams);
        publishView = inflate(getContext(),
            com.zaltatro.common.R.layout.kg_local_music_audio_list_playing_publish_item, null);
        LinearLayout.LayoutParams publishParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, publishItemHeight);
        // The click listener is attached only when the flag is set at this moment; changing it
        // later does nothing for this row.
        if(hasLongClick){
        playingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable localThrowable) {
                }
                handleClick(view);
            }

            private void handleClick(View paramView) {
                togglePlayback();
            }
        });
        }
        playingContainer.addView(publishView, publishParams);
        this.menuAnchorView = findViewById(com.zaltatro.common.R.id.empty_letter1);
        this.toggleButton = ((SongItemToggleBtn) findViewById(com.zaltatro.common.R.id.btn_toggle_menu_playing));
        this.toggleButton.setColorAlpha(0.6F);
        this.toggleButton.setPressAlpha(0.3F);
        // left 12, top 15, right 18, bottom 15
        ButtonStyleUtils.expandTouchAreaBy(this.toggleButton, 15, 15, 12, 18);
        actionButtons = new View[buttonIds.length];
        for (int i = 0; i < buttonIds.length; i++) {
            actionButtons[i] = findViewById(buttonIds[i]);
        }
        // The comment text color can only be set once this view exists, so it is applied here and
        // again on each skin change.
        commentCountView = (TextView) findViewById(com.zaltatro.common.R.id.btn_comment_count);
        updateCommentColor();
        coverImage = (KGCornerImageView) findViewById(com.zaltatro.common.R.id.img_cover);
        coverImage.setRadius(DisplayUtil.dip2px(getContext(), 6f));
        songNameView = findViewById(com.zaltatro.common.R.id.tv_song);
        publishNameView = (TextView) publishView.findViewById(com.zaltatro.common.R.id.song_playing_publish_name);
        publishTimeView = (TextView) publishView.findViewById(com.zaltatro.common.R.id.song_playing_publish_time);
        // Found across the whole item, since it lives in the playing layout, and given 3dp
        // horizontal and 5.5dp vertical padding around its icon.
        ImageView publishBtn = (ImageView) findViewById(com.zaltatro.common.R.id.song_playing_publish);
        publishBtn.setImageDrawable(getResources().getDrawable(R.drawable.f29));
        int spacingX = DisplayUtil.dip2px(getContext(), 3f);
        int spacingY = DisplayUtil.dip2px(getContext(), 5.5f);
        ViewUtils.setPadding(publishBtn, spacingX, spacingY, spacingX, spacingY);
    }

    /**
     * Colors the whole container, not just playingView, so the item and the publish strip share
     * one tint at 4/5 of the line alpha.
     */
    @Override
    public void updateLineColor() {
        int l = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
        l = Color.argb(Color.alpha(l) * 4 / 5, Color.red(l), Color.green(l), Color.blue(l));
        if (playingContainer != null) {
            playingContainer.setBackgroundColor(l);
        }
    }

    private void togglePlayback() {
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        } else {
            PlaybackServiceUtil.play();
        }
    }

    /**
     * Ignores the compact flag, position and animation settings, and never changes the parent's
     * mode, so getCurrModel keeps returning 0 for this row.
     */
    @Override
    public void showPlayingItem(boolean paramBoolean) {
        ensurePlayingView();
        updateLineColor();
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        normalLayout.setVisibility(GONE);
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void updateSkin() {
        super.updateSkin();
        updateCommentColor();
    }

    /**
     * Uses the basic widget color passed through SkinColorUtils.getAlphaColor with 0.6; it does
     * nothing before the playing view is built.
     */
    public void updateCommentColor() {
        if (commentCountView != null) {
            int a = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
            int b = SkinColorUtils.getAlphaColor(a, 0.6f);
            commentCountView.setTextColor(b);
        }
    }

    public void setHasLongClick(boolean hasLongClick) {
        this.hasLongClick = hasLongClick;
    }
}
