package com.zaltatro.android.share.countersign.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.android.share.countersign.entity.CountersignRequest;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.utils.CounterSignUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shares a song to WeChat by its share code: the code is asked for off the main thread, then its
 * sentence is put on the clipboard and WeChat opened to paste it into; without a code a toast says
 * the share failed.
 */
public class CountersignShareTask {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final ShareSong song;
    private final Activity activity;

    public CountersignShareTask(ShareSong song, Activity activity) {
        this.song = song;
        this.activity = activity;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("hash", song.hashValue);
                item.put("mixsongid", song.mixId);
                item.put("filename", song.fileName);
                CountersignRequest request = new CountersignRequest(1, 5, item, CounterSignUtils.getSignKey());
                request.setName(song.fileName);
                final CountersignResult result = CountersignManager.getInstance().request(request);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }, "CountersignShareTask").start();
    }

    private void onResult(CountersignResult result) {
        if (activity.isFinishing()) {
            return;
        }
        if (!result.isSuccess()) {
            ToastUtils.show(activity, "分享失败，请稍后再试");
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("countersign", CounterSignUtils.toSignText(result.getSign())));
        }
        ToastUtils.show(activity, "口令已复制，去微信粘贴给好友吧");
        Intent wechat = activity.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (wechat != null) {
            activity.startActivity(wechat);
        }
    }
}
