/*
 * Shows the debug id held in DebugIdStore in a panel inflated from a stub on first use, lets the
 * user clear it or copy it to the clipboard, and clears it on its own ten minutes after the panel
 * appears. refresh() is the entry point: a non-empty stored id shows the panel and an empty one
 * hides it. setStub must be called before the first refresh that finds an id, because that is when
 * the stub is inflated. showDebugId, hidePanel and the click handler share the auto-close runnable
 * and the autoCloseScheduled flag, so repeated refreshes never stack timers.
 */
package com.zaltatro.android.app.fanxing.banner;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.fanxing.core.util.ToastUtils;
import com.zaltatro.fanxing.util.DebugIdStore;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

public class DebugIdPanel implements View.OnClickListener {

    /**
     * Bound to the main looper, so the auto-close runnable runs on the UI thread and can touch
     * views.
     */
    private Handler handler = new SafeHandler(Looper.getMainLooper());
    private Runnable autoCloseTask;
    private ViewStub stub;
    private View panel;
    private TextView idText;
    /**
     * True while an auto-close post is pending; hidePanel clears it, so the next show starts a
     * fresh ten-minute window.
     */
    private boolean autoCloseScheduled;

    private Activity activity;

    public DebugIdPanel(Activity activity) {
        this.activity = activity;
    }

    public void setStub(View stub) {
        // The argument is cast to ViewStub, so any other view type throws ClassCastException here.
        this.stub = (ViewStub) stub;
    }

    public void refresh() {
        if(!TextUtils.isEmpty(DebugIdStore.getDebugId())) {
            showDebugId(DebugIdStore.getDebugId());
            return;
        }
        hidePanel();
    }

    private void inflatePanel() {
        panel = stub.inflate();
        idText = panel.findViewById(R.id.g0h);
        panel.findViewById(R.id.g0i).setOnClickListener(this);
        panel.findViewById(R.id.g0j).setOnClickListener(this);
    }

    private void hidePanel() {
        // Does nothing unless the panel exists and is visible, so calling it before inflation or
        // twice is harmless; the pending timer is removed only in that case.
        if(panel != null && panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            autoCloseScheduled = false;
            if(autoCloseTask != null) {
                handler.removeCallbacks(autoCloseTask);
            }
        }
    }

    private void showDebugId(String id) {
        if(panel == null) {
            inflatePanel();
        }
        idText.setText("调试id：" + id);
        panel.setVisibility(View.VISIBLE);
        // The text updates on every refresh, but the timer is posted once per visible period, so
        // repeated refreshes never push the deadline back.
        if(autoCloseScheduled) return;

        if(autoCloseTask == null) {
            autoCloseTask = new Runnable() {
                @Override
                public void run() {
                    // Rechecks the store because the close button may already have cleared the id
                    // before the delay ran out.
                    if(!TextUtils.isEmpty(DebugIdStore.getDebugId())) {
                        DebugIdStore.setDebugId(null);
                        hidePanel();
                        ToastUtils.show(activity, "调试已自动关闭");
                    }
                }
            };
        }
        autoCloseScheduled = true;
        // 10 * 60 * 1000 = 600000 ms, which is ten minutes.
        handler.postDelayed(autoCloseTask, 10 * 60 * 1000L);

    }

    public void cancelAutoClose() {
        // Removes every pending callback and message on this handler, including the auto-close
        // task, but leaves autoCloseScheduled set, so a later show will not post the timer again
        // until hidePanel resets the flag.
        handler.removeCallbacksAndMessages(null);
    }

    public void handleClick(View view) {
        int id = view.getId();
        if(id == R.id.g0i) {
            if(panel != null) {
                DebugIdStore.setDebugId(null);
                hidePanel();
                ToastUtils.show(activity, "已关闭调试模式");
                if(handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        } else if (id == R.id.g0j) {
            ClipboardManager cm = (ClipboardManager)
                    activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, DebugIdStore.getDebugId().trim());
            cm.setPrimaryClip(clip);
            ToastUtils.show(activity, "已复制调试id到剪贴板");
        }
    }


    @Override
    public void onClick(View view) {
        // Any Throwable from tracking is swallowed so that analytics cannot stop the click from
        // being handled.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {}
        handleClick(view);
    }
}
