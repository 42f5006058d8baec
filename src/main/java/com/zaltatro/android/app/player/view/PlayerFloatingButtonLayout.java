/*
 * Shows the player page's floating overlay: the front lyric, lyric select view, lyric menu icon, a
 * right-hand container and a top pop layout. The view inflates its layout, binds those children,
 * then applies overlay alpha and a density-dependent percent bottom margin. The nested presenter
 * reacts to bus events: scroll offsets scroll the content, margin events move the whole layout,
 * and player, swipe-tab and Soclip events toggle the children. The presenter's `tabIndex`, set by
 * swipe-tab events, decides whether player events show or hide the right container.
 * `setVisibility` is overridden so the layout stays GONE under the Run background style or a fixed
 * user tag.
 */
package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.domain.func.data.MarginChangedEvent;
import com.zaltatro.android.app.player.domain.func.equalizer.PlayerScrollableController;
import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;
import com.zaltatro.android.app.player.domain.soclip.SoclipEvent;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.toppop.TopPopLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpPercentRelativeLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import android.support.percent.PercentRelativeLayout;

/**
 * Children are looked up from `contentView` in `bindViews`, so every getter returns null until
 * binding has run.
 */
public class PlayerFloatingButtonLayout extends BaseMvpPercentRelativeLayout implements MvpView {

    private PlayerFrontLyric frontLyric;
    private LyricSelectView lyricSelectView;
    private PlayerLyricMenuIconView lyricMenuIconView;
    private ViewGroup rightContainer;
    private TopPopLayout topPopLayout;

    /**
     * The presenter comes from the overridable `newPresenter`, so a subclass can swap it without
     * changing the MVP wiring.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public PlayerFloatingButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerFloatingButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflating with `this` as root attaches the layout's children directly to this view.
     */
    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.c6h, this);
    }

    /**
     * `updateAlpha` dereferences three of the children, so it runs only after every `findViewById`
     * here has completed.
     */
    @Override
    protected void bindViews(View rootView) {
        frontLyric = contentView.findViewById(R.id.cpc);
        topPopLayout = contentView.findViewById(R.id.lg7);
        lyricMenuIconView = contentView.findViewById(R.id.lg8);
        lyricSelectView = contentView.findViewById(R.id.cof);
        lyricSelectView.setColorByConfig(true);
        lyricSelectView.setColorFilterEnable(false);
        rightContainer = contentView.findViewById(R.id.lg9);

        updateAlpha();
        updateBottomMargin(lyricMenuIconView);
        updateBottomMargin(rightContainer);
    }

    /**
     * The view's layout params are cast to percent params, so this only works for direct children
     * of a `PercentRelativeLayout`. A density scale of 0 or 1 picks fraction resource `al`; any
     * other value, such as 2, picks `ak`.
     */
    public void updateBottomMargin(View v) {
        if (null == v) {
            return;
        }
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) v.getLayoutParams();
        int densityVal = PlayerSettings.getDensityScale();
        float fraction;
        if (densityVal == 1 || densityVal == 0) {
            // With base and pbase both 1, `getFraction` returns the resource's raw fraction, which
            // is the unit `bottomMarginPercent` expects.
            fraction = getResources().getFraction(R.fraction.al, 1, 1);
        } else {
            fraction = getResources().getFraction(R.fraction.ak, 1, 1);
        }
        params.getPercentLayoutInfo().bottomMarginPercent = fraction;
        // The percent value only takes effect when the percent helper runs at the next layout
        // pass, hence the layout request.
        v.requestLayout();
    }

    /**
     * Moves the three bottom-anchored children together. The front lyric and top pop layout are
     * not shifted.
     */
    public void setChilidTranslationY(float translationY) {
        lyricSelectView.setTranslationY(translationY);
        rightContainer.setTranslationY(translationY);
        lyricMenuIconView.setTranslationY(translationY);
    }

    public LyricSelectView getLyricSelectView() {
        return lyricSelectView;
    }

    public PlayerLyricMenuIconView getPlayerLyricMenuIconView() {
        return lyricMenuIconView;
    }

    public ViewGroup getRightContainer() {
        return rightContainer;
    }

    public PlayerFrontLyric getPlayerFrontLyric() {
        return frontLyric;
    }

    /**
     * The offset is negated, so an offset of 30 sets `scrollY` to -30 and draws the children 30
     * pixels lower.
     */
    public void setScrollOffset(int offset) {
        setScrollY(-offset);
    }

    public TopPopLayout getTopPopLayout() {
        return topPopLayout;
    }

    /**
     * Sets the live margin; the percent helper copies it into its preserved params at the next
     * layout, so both keep the same value. For params that are not percent params, the margin is
     * left alone but a layout is still requested.
     */
    public void setFloatingButtonsLayoutTopMargin(int topMargin) {
        // The cast to `MarginLayoutParams` throws if this view's parent supplies plain layout
        // params.
        ViewGroup.MarginLayoutParams params = ((MarginLayoutParams) getLayoutParams());
        if (params instanceof PercentRelativeLayout.LayoutParams) {
            PercentRelativeLayout.LayoutParams percentParams = (PercentRelativeLayout.LayoutParams) params;
            percentParams.topMargin = topMargin;
        }
        requestLayout();
    }


    /**
     * Unlike the top-margin setter, this writes the bottom margin into whatever margin params the
     * view has, with no percent-params check.
     */
    public void setFloatingButtonsLayoutBottomMargin(int bottomMargin) {
        MarginLayoutParams param = (MarginLayoutParams) getLayoutParams();
        param.bottomMargin = bottomMargin;
        requestLayout();
    }

    @Override
    protected void onPresenterDestroy() {

    }

    protected FloatingButtonLayoutPresenter newPresenter() {
        return new FloatingButtonLayoutPresenter(this);
    }

    /**
     * Any requested visibility becomes GONE while the Run style or the fixed user tag is active.
     * Callers cannot override this.
     */
    @Override
    public void setVisibility(int visibility) {
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run ||
                "相关".equals(PlayerSettings.userTag)) {
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * Re-evaluates the same two conditions. Because it goes through the overridden
     * `setVisibility`, the check is applied twice and the outcome is the same.
     */
    public void refreshVisibility() {
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run ||
                "相关".equals(PlayerSettings.userTag)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * All three views receive the same overlay alpha. The lyric menu icon and top pop layout keep
     * their own alpha.
     */
    private void updateAlpha() {
        frontLyric.setAlpha(PlayerSettings.getOverlayAlpha());
        lyricSelectView.setAlpha(PlayerSettings.getOverlayAlpha());
        rightContainer.setAlpha(PlayerSettings.getOverlayAlpha());
    }

    public static class FloatingButtonLayoutPresenter extends BasePresenter<PlayerFloatingButtonLayout> {

        /**
         * Starts at 0 and changes only through swipe-tab events. A value of 0 is the only one that
         * lets player events show the right container.
         */
        private int tabIndex;

        public FloatingButtonLayoutPresenter(PlayerFloatingButtonLayout view) {
            super(view);
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(ScrollablePlayerRelativeLayout.OffsetEvent scrollEvent) {
            if (scrollEvent.getWhat() == 1 && getView() != null) {
                int offset = (int) scrollEvent.getArgument(0);
                getView().setScrollOffset(offset);
            }
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(MarginChangedEvent event) {
            if (getView() != null) {
                PlayerFloatingButtonLayout layout = getView();
                layout.setFloatingButtonsLayoutTopMargin(event.getTopMargin());
            }
        }

        /**
         * Code 4 hides the top pop layout only when argument 0 is an Integer. Code 7 shows it
         * unconditionally.
         */
        @SuppressWarnings("unused")
        public void onEventMainThread(SoclipEvent event) {
            if (getView() == null)
                return;

            short type = event.getWhat();
            if (type == 4) {
                if ((event.getArgument(0) instanceof Integer)) {
                    getView().getTopPopLayout().setVisibility(View.GONE);
                }
            } else if (type == 7) {
                getView().getTopPopLayout().setVisibility(View.VISIBLE);
            }
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(PlayerScrollableController.ScrollEvent scrollEvent) {
            // The scroll controller's offset becomes the layout's bottom margin, not a scroll
            // position.
            if (scrollEvent.getWhat() == 1 && getView() != null) {
                PlayerFloatingButtonLayout layout = getView();
                int offset = (int) scrollEvent.getArgument(0);
                layout.setFloatingButtonsLayoutBottomMargin(offset);
            }
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null)
                return;

            switch (event.getWhat()) {
                case 1:
                case 2:
                    // For example, after a swipe to page 2 sets `tabIndex` to 2, the next code 1
                    // or 2 event hides the right container.
                    if (tabIndex == 0) {
                        getView().getRightContainer().setVisibility(VISIBLE);
                    } else {
                        getView().getRightContainer().setVisibility(GONE);
                    }
                    break;
                case 3:
                    getView().getRightContainer().setVisibility(GONE);
                    break;
                case 7:
                    boolean isZD = (boolean) event.getArgument(0);
                    if (isZD) {
                        getView().refreshVisibility();
                    } else {
                        getView().refreshVisibility();
                    }
                    break;
            }
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(PlayerSwipeTabViewPagerLayout.SwipeTabEvent event) {
            // The tab index is tracked only when short-video mode is supported, so otherwise it
            // stays 0 and the container follows codes 1 and 2 alone.
            if (getView() == null || !ContributeBtnManager.isSupportSvMode()) return;
            if (event.getWhat() == 1) {
                int pageIndex = (int) event.getArgument(0);
                if (pageIndex == tabIndex) return;
                tabIndex = pageIndex;
            }
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(PlayerEvent event) {
            if (getView() == null)
                return;

            // Types 49 and 51 re-read the overlay alpha from settings and reapply it to the same
            // three children.
            switch (event.type) {
                case 49:
                case 51:
                    getView().updateAlpha();
                    break;
            }
        }
    }
}
