/*
 * Callback that PagePresenter.dispatchEvent invokes with each forwarded PlayerEvent.
 */
package com.zaltatro.fanxing.shortvideo.player.mvp.presenter.listener;

import com.zaltatro.fanxing.shortvideo.player.mvp.core.PlayerEvent;

public interface EventListener {
    void onEvent(PlayerEvent event);
}
