package com.zaltatro.android.common.widget.scroll.anim;

import com.zaltatro.android.common.widget.fade.ScrollFadeController;

/**
 * A fade listener that reacts to no change, the way an adapter does: handing it to
 * {@link ScrollFadeController#setListener} leaves the controller with no page listener, and a
 * page that wants the alpha overrides {@link #onAlphaChanged}.
 */
public class ScrollFadeListener implements ScrollFadeController.ScrollAlphaListener {

    @Override
    public void onAlphaChanged(float alpha) {
    }
}
