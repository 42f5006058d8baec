package com.zaltatro.android.audiobook.widget;

public class KGTouchScrollableLayout {
    public static class TouchCallback {
    }
}
