package com.zaltatro.android.app.player.musicpkg;

/** The user closed the listen prompt. */
public class ListenPromptCloseEvent {
}
