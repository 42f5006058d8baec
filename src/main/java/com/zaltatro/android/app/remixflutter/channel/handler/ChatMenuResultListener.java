/*
 * Reports a ChatMenuDialog selection to Flutter by answering the held method-call Result with the
 * chosen index.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import com.zaltatro.android.app.remixflutter.view.dialog.ChatMenuDialog;

import io.flutter.plugin.common.MethodChannel;

/**
 * 将菜单对话框的选择结果回传给 Flutter 端
 */
public final class ChatMenuResultListener implements ChatMenuDialog.OnMenuSelectListener {
    private final MethodChannel.Result result;

    public ChatMenuResultListener(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public final void onSelected(int i) {
        // The index goes back unchanged as the call's success value.
        result.success(i);
    }
}
