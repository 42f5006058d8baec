package com.zaltatro.android.zego.api;

/** What the game page hears back from the voice plugin; it asks for nothing of its own. */
public interface ZegoPluginCallback {
}
