package com.zaltatro.android.aiRead.playmgr;

public interface PlayerCallback {
}
