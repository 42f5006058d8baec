package com.zaltatro.android.skin;

/** The skin manager that the main screen may hold; skins are set through SkinHelper and the skin engine's SkinManager. */
public class SkinManager {
}
