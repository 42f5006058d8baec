package com.zaltatro.android.aiRead.playbar;

public class PlayBarHelper {
}
