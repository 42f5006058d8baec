/*
 * Middle title block of the short-video player: it inflates a layout holding one song title view
 * and sets that view's layout gravity to 1 when views are set up. The base MVP frame layout
 * obtains its presenter through createPresenter, which builds a MiddleTitlePresenter bound to this
 * view. The presenter's event handler takes no action.
 */
package com.zaltatro.android.app.player.shortvideo.cctab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.domain.func.title.PlayerSongAndTagView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;

public class PlayerCCMiddleTitleView extends BaseMvpFrameLayout implements View.OnClickListener, MvpView {

    private PlayerSongAndTagView songTitleView;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public PlayerCCMiddleTitleView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public PlayerCCMiddleTitleView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    protected View inflateLayout(Context paramContext) {
        return LayoutInflater.from(paramContext).inflate(R.layout.c81, this);
    }

    @Override
    protected void initViews(View rootView) {
        songTitleView = (PlayerSongAndTagView) findViewById(R.id.lka);
        // Passes 1 to the song title's own gravity setter once the view has been found.
        songTitleView.setLayoutGravity(1);
    }


    @Override
    protected void onRelease() {

    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Receives player events on the main thread but does not act on them.
     */
    public static class MiddleTitlePresenter extends BasePresenter<PlayerCCMiddleTitleView> {

        public MiddleTitlePresenter(PlayerCCMiddleTitleView view) {
            super(view);
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
        }
    }

    /**
     * Protected factory behind createPresenter, returning a presenter bound to this view.
     */
    protected MiddleTitlePresenter newPresenter() {
        return new MiddleTitlePresenter(this);
    }
}
