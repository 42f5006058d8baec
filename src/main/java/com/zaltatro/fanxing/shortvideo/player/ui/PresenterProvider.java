package com.zaltatro.fanxing.shortvideo.player.ui;

import com.zaltatro.fanxing.shortvideo.player.mvp.presenter.PagePresenter;

/** A player fragment that hands its page presenter to the hosting activity. */
public interface PresenterProvider {
    PagePresenter getPresenter();
}
