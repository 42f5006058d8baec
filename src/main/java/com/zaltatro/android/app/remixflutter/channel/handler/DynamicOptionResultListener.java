/*
 * Reports a DynamicActionDialog option choice to Flutter by answering the held method-call Result
 * with the chosen index.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import com.zaltatro.android.app.remixflutter.view.dialog.DynamicActionDialog;

import io.flutter.plugin.common.MethodChannel;

/**
 * 将动态操作选项的选择结果回传给 Flutter 端
 */
public final class DynamicOptionResultListener implements DynamicActionDialog.DynamicOptionListener {
    private final MethodChannel.Result result;

    public DynamicOptionResultListener(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public final void onSelected(int i) {
        // The index is passed unchanged as the success value of the call.
        result.success(i);
    }
}
