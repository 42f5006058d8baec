package com.zaltatro.android.userCenter.newest.event;

/** Posted to make an open user page go to the tab it was asked to open at, once its tabs are ready again. */
public class RefreshJumpEvent {
}
