/*
 * Displays the current song title in a marquee text view, inflated from R.layout.c87, with an
 * optional advance icon beside it. The nested presenter drives it from player events. A title
 * event sets the text, and a song event decides whether the advance icon shows and with which
 * drawable. Both then recompute the title's max width, because the icon's visibility changes the
 * space left. Play/pause events call expandTitleWidth, which does nothing here and is overridden
 * in subclasses. Clicking the advance icon may post a playback command for users without an active
 * music VIP.
 */
package com.zaltatro.android.app.player.domain.func.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.domain.func.data.PlaybackCommand;
import com.zaltatro.android.app.player.domain.func.data.PlayPauseEvent;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PlayerSongAndTagView extends BaseMvpFrameLayout implements View.OnClickListener, MvpView {
    protected ImageView advanceIcon;
    protected KGMarqueeTextView3 songView;
    private LinearLayout titleContainer;
    private AdvanceInterceptor intercepter;
    /**
     * Fallback icon width in pixels, used by updateTitleWidth when the icon has not been measured
     * yet; set in initView and in subclasses.
     */
    protected int iconWidth;
    protected int titleMaxWidth;
    /**
     * True by default, so updateTitleWidth uses titleMaxWidth rather than the measured view width
     * until setFixedWidth(false) is called.
     */
    private boolean fixedWidth = true;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public PlayerSongAndTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSongAndTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.c87, this);
    }

    @Override
    protected void initView(View rootView) {
        iconWidth = DisplayUtil.dipToPx(KGCommonApplication.getContext(), 29.5f);
        titleMaxWidth = KGCommonApplication.getContext().getResources().getDisplayMetrics().widthPixels -
                DisplayUtil.dipToPx(KGCommonApplication.getContext(), 100);

        View container = contentView.findViewById(R.id.lkp);
        // The container is kept only when it is a LinearLayout; otherwise titleContainer stays
        // null and setLayoutGravity does nothing.
        if (container instanceof LinearLayout) {
            titleContainer = (LinearLayout) container;
            titleContainer.setGravity(Gravity.CENTER);
        }

        songView = (KGMarqueeTextView3) contentView.findViewById(R.id.dn3);
        updateTextSize();
        songView.setFakeBoldText(true);

        advanceIcon = (ImageView) contentView.findViewById(R.id.lkq);
        advanceIcon.setOnClickListener(this);
    }

    private void updateTextSize() {
        // Density scales 2, 1 and 0 map to 24, 23 and 22dp; any other value keeps the 24dp
        // default.
        float textSize = DisplayUtils.dpToPx(24f);
        int density = PlayerSettings.getDensityScale();
        if (density == 2) {
            textSize = DisplayUtils.dpToPx(24);
        } else if (density == 1) {
            textSize = DisplayUtils.dpToPx(23);
        } else if (density == 0) {
            textSize = DisplayUtils.dpToPx(22);
        }
        songView.setTextSize(textSize);
    }

    @Override
    protected void onViewReady() {

    }

    protected SongAndTagPresenter newPresenter() {
        return new SongAndTagPresenter(this);
    }

    public KGMarqueeTextView3 getSongView() {
        return songView;
    }

    public void setLayoutGravity(int gravity) {
        if (titleContainer != null)
            titleContainer.setGravity(gravity);
    }

    public void setOnMarqueeListener(KGMarqueeTextView3.OnMarqueeListener listener) {
        songView.setOnMarqueeListener(listener);
    }

    protected void expandTitleWidth() {

    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so that a failure there never stops the click from
        // reaching handleIconClick.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleIconClick(v);
    }

    public void handleIconClick(View v) {
        // Clicks on any other view are ignored. On the advance icon, nothing happens if the
        // service disables the icon or the user already has an active music VIP. Otherwise a
        // PlaybackCommand with code 4 is posted on PlayerEventBus.
        if (v == advanceIcon) {
            if (PlaybackServiceUtil.isAdvanceIconDisabled())
                return;
            if (!UserPrefs.isMusicVipActive()) {
                PlayerEventBus.post(new PlaybackCommand((short) 4));
            }
        }
    }

    public void setIntercepter(AdvanceInterceptor intercepter) {
        this.intercepter = intercepter;
    }

    public void setMusicpackAdvanceVisibility(KGMusicWrapper kgMusic) {
        // Checks run in order and the first match wins. A missing song or a disabled icon hides
        // it, then an interceptor returning false hides it. After that, the fee type of the song's
        // trans param picks a drawable or hides the icon.
        if (kgMusic == null || PlaybackServiceUtil.isAdvanceIconDisabled()) {
            PlayerUtils.hideViews(new View[]{advanceIcon});
            return;
        }

        if (intercepter != null && !intercepter.shouldIntercept()) {
            PlayerUtils.hideViews(new View[]{advanceIcon});
            return;
        }

        MusicTransParamEnenty info = kgMusic.getTransParam();
        if (MusicFeeUtils.isAdvanceMusicPack(info)) {
            // An advance music pack shows the elo drawable unless the song is limited free, in
            // which case the icon is hidden.
            if (!LimitedFreeUtil.isLimitedFree(kgMusic)) {
                PlayerUtils.showViews(new View[]{advanceIcon});
                advanceIcon.setImageResource(R.drawable.elo);
            } else {
                PlayerUtils.hideViews(new View[]{advanceIcon});
            }
        } else if (MusicFeeUtils.isTransTypeTwo(info)) {
            PlayerUtils.showViews(new View[]{advanceIcon});
            advanceIcon.setImageResource(com.zaltatro.common.R.drawable.kg_ic_player_songname_vip);
        } else {
            PlayerUtils.hideViews(new View[]{advanceIcon});
        }
    }

    public void setTitleText(String name) {
        songView.setText(name);
    }

    public void updateTitleWidth() {
        // Measured width is 0 before the first layout pass, so titleMaxWidth stands in; fixedWidth
        // then overrides either result.
        int viewWidth = getMeasuredWidth();
        int availableWidth = viewWidth > 0 ?
                viewWidth - advanceIcon.getMeasuredWidth() :
                titleMaxWidth;

        if (fixedWidth) {
            availableWidth = titleMaxWidth;
        }

        int iconWidth = advanceIcon.getMeasuredWidth();
        // The same fallback applies to an unmeasured icon. For example, at density 2 on a 720px
        // screen with fixedWidth on and the icon visible, the title gets 720 - 200 - 59 = 461px.
        if (iconWidth <= 0) iconWidth = this.iconWidth;

        if (advanceIcon.getVisibility() == View.VISIBLE) {
            songView.setMaxWidth(availableWidth - iconWidth);
        } else {
            songView.setMaxWidth(availableWidth);
        }
    }

    public void setFixedWidth(boolean fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public static class SongAndTagPresenter extends BasePresenter<PlayerSongAndTagView> {

        public SongAndTagPresenter(PlayerSongAndTagView view) {
            super(view);
        }

        public void onEventMainThread(PlayPauseEvent event) {
            if (getView() == null)
                return;
            getView().expandTitleWidth();
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null)
                return;

            switch (event.getWhat()) {
                case 16:
                    // Code 16 carries the song at argument 0, and code 15 carries the title string
                    // at argument 1. Both recompute the width afterwards so it reflects the new
                    // icon state or text.
                    getView().setMusicpackAdvanceVisibility((KGMusicWrapper) event.getArgument(0));
                    getView().updateTitleWidth();
                    break;
                case 15:
                    getView().setTitleText((String) event.getArgument(1));
                    getView().updateTitleWidth();
                    break;
            }
        }
    }

    /**
     * When an interceptor is set, a false result from shouldIntercept hides the advance icon
     * before any fee check; when none is set, the fee checks alone decide.
     */
    public interface AdvanceInterceptor {
        /**
         * @return true : 不干预
         */
        boolean shouldIntercept();
    }
}
