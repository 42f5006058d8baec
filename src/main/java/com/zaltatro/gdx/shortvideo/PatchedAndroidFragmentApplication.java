package com.zaltatro.gdx.shortvideo;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

/**
 * The base of the short-video libGDX fragments: libGDX's AndroidFragmentApplication (served
 * gdx-backend-android), whose backend fields (graphics, input, audio, files, net) the fragments
 * release themselves when they detach.
 */
public class PatchedAndroidFragmentApplication extends AndroidFragmentApplication {
}
