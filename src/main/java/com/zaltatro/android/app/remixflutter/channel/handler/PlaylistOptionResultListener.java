package com.zaltatro.android.app.remixflutter.channel.handler;

import com.zaltatro.android.app.remixflutter.view.dialog.PlaylistActionDialog;

import io.flutter.plugin.common.MethodChannel;

/**
 * 歌单选项监听器，将选项选择结果回传给 Flutter 端
 */
public final class PlaylistOptionResultListener
        implements PlaylistActionDialog.PlaylistOptionListener {

    /**
     * 用于向 Flutter 端返回结果的 Result 对象
     */
    private final MethodChannel.Result result;

    /**
     * Wraps one pending Flutter call. The listener answers it once, so each dialog request needs
     * its own listener.
     */
    public PlaylistOptionResultListener(MethodChannel.Result result) {
        this.result = result;
    }

    /**
     * 选中某个选项时被调用
     *
     * @param i 选项索引
     */
    @Override
    public final void onSelected(int i) {
        // 将选项结果返回给 Flutter 端
        result.success(i);
    }
}
