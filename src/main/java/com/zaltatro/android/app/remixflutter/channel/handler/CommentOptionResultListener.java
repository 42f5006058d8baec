/*
 * Reports a CommentMoreDialog option choice to Flutter by answering the pending method-call Result
 * with the chosen index.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import com.zaltatro.android.app.remixflutter.view.dialog.CommentMoreDialog;

import io.flutter.plugin.common.MethodChannel;

/**
 * 将评论选项的选择结果回传给 Flutter 端
 */
public final class CommentOptionResultListener implements CommentMoreDialog.CommentOptionListener {
    private final MethodChannel.Result result;

    public CommentOptionResultListener(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public final void onSelected(int i) {
        // The index is passed unchanged as the success value of the call.
        result.success(i);
    }
}
