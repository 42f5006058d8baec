/*
 * Callback with one method that takes no arguments and returns nothing, signalling that a share
 * has ended.
 */
package com.zaltatro.common.share.callback;

/**
 * 分享结束的回调接口
 */
public interface ShareFinishListener {
    void onShareFinish();
}
