package com.zaltatro.android.app.additionalui.playingbar2.helper;

import android.view.View;

/**
 * The avatar of the playing bar on a phone: as on larger layouts, except that a radio stream
 * (kuqun) shows its own cover in place of the avatar.
 */
public class PhoneAvatarController extends DefaultAvatarController {

    public PhoneAvatarController(View rootView, View clickableLayout) {
        super(rootView, clickableLayout);
    }

    @Override
    public boolean isDisplayed() {
        return super.isDisplayed() && !radioMode;
    }
}
