/*
 * A frame-layout form of the horn prompt built on the MVP base class. It inflates the same prompt
 * layout as the panel and pairs it with a presenter that only takes the view.
 */
package com.zaltatro.android.app.player.onlinehorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;

public class PlayerOnlineHornView extends BaseMvpFrameLayout implements MvpView {

    public PlayerOnlineHornView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerOnlineHornView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createContentView(Context context) {
        // Passing this as the root attaches the inflated layout to the view itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.azo, this);
    }

    @Override
    protected void onViewCreated(View contentView) {
        initListeners();
    }

    private void initListeners() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Subclasses can override this to supply another presenter, since createPresenter simply
     * returns it.
     */
    protected PlayerOnlineHornPresenter newPresenter() {
        return new PlayerOnlineHornPresenter(this);
    }

    @Override
    protected void onDestroy() {

    }

    public static class PlayerOnlineHornPresenter extends BasePresenter<PlayerOnlineHornView> {

        public PlayerOnlineHornPresenter(PlayerOnlineHornView view) {
            super(view);
        }
    }
}
