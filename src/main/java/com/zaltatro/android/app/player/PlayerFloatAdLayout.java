/*
 * A frame layout in the player whose visibility is driven by events handled in its MVP presenter.
 * It is shown while the swipe tab pager reports position 0 and hidden on any other position. A
 * SoclipEvent with code 4 hides it, and code 7 shows it. It inflates nothing and returns itself as
 * its layout, and it reports its new height to PlayerCountBroadcaster on every size change.
 */
package com.zaltatro.android.app.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.app.player.domain.soclip.SoclipEvent;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;

public class PlayerFloatAdLayout extends BaseMvpFrameLayout {

    public PlayerFloatAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerFloatAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initEventBus(View view) {
    }

    @Override
    protected View inflateLayout(Context context) {
        return this;
    }

    @Override
    protected void onInitLayout() {
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<PlayerFloatAdLayout>(this) {
            public void onEventMainThread(PlayerSwipeTabViewPagerLayout.SwipeTabEvent event) {
                // Events are ignored once the presenter no longer holds a view.
                if (getView() == null) return;
                switch (event.getWhat()) {
                    case 1:
                        // For what code 1, argument 0 is the tab position boxed as an Integer; the
                        // switch ignores every other code.
                        int position = (Integer) event.getArgument(0);
                        getView().setVisibility(position == 0 ? VISIBLE : GONE);
                        break;
                }
            }

            public void onEventMainThread(SoclipEvent event) {
                if (getView() == null) return;
                switch (event.getWhat()) {
                    case 4:
                        getView().setVisibility(GONE);
                        break;
                    case 7:
                        getView().setVisibility(VISIBLE);
                        break;
                }
            }
        };
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the new height is forwarded; the width and the old sizes are ignored.
        PlayerCountBroadcaster.setHistoryCount(h);
    }
}
