/*
 * Frame that hosts whatever soclip view is sent over the event bus. Its presenter swaps the child
 * in, moves the frame vertically, shows the trial-end tip, or clears its children, depending on
 * the event's what code. Event codes 1 and 3 are shared with the editor icon, so both react to the
 * same state changes.
 */
package com.zaltatro.android.app.player.domain.soclip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.app.player.domain.soclip.SoclipEvent;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;

public class SoclipViewContainer extends BaseMvpFrameLayout implements MvpView {

    public SoclipViewContainer(Context context) {
        super(context);
        initParams();
    }

    public SoclipViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoclipViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<SoclipViewContainer>(this) {
            public void onEventMainThread(SoclipEvent event) {
                if (getView() == null) {
                    return;
                }
                short w = event.getWhat();
                // Event 0 replaces any current child with the View in its first argument.
                if (w == 0) {
                    if (event.getArgument(0) instanceof View) {
                        getView().removeAllViews();
                        getView().addView((View) event.getArgument(0));
                    }
                } else if (w == 2) {
                    if (event.getArgument(0) instanceof Integer) {
                        getView().setTranslationY((Integer) event.getArgument(0));
                    }
                } else if (w == 6) {
                    SoclipPortraitManager.getInstance().showTrialEndTip();
                } else if (w == 3) {
                    if (!SoclipPortraitManager.getInstance().isOpened()) {
                        getView().removeAllViews();
                    }
                } else if (w == 1) {
                    if (event.getArgument(0) instanceof Boolean) {
                        if (!(Boolean) event.getArgument(0)) {
                            getView().removeAllViews();
                        }
                    }
                }
            }
        };
    }

    @Override
    protected View createView(Context context) {
        // The frame itself serves as the view, so no layout is inflated.
        return this;
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initData() {

    }
}
