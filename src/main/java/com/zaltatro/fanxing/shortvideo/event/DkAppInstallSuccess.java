package com.zaltatro.fanxing.shortvideo.event;

/** Posted on EventBus when the downloaded short-video app has been installed. */
public class DkAppInstallSuccess {
}
