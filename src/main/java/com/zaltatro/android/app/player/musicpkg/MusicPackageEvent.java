package com.zaltatro.android.app.player.musicpkg;

/** Posted when the user's music package (its listening privilege) changes. */
public class MusicPackageEvent {
}
