package com.zaltatro.common.scene;

/** A scene the app can be in for a while, such as moving files from a computer. */
public enum SceneType {
    /** Files are being moved to the phone from a computer (the transfer page's code scan). */
    TRANSFER
}
