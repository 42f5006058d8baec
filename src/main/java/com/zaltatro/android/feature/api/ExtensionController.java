package com.zaltatro.android.feature.api;

/** An optional feature module that extends the player; none is installed in this build. */
public interface ExtensionController {
}
