/*
 * Shows the download-entry guide popup at most once per process, tracked by the static guideShown,
 * and not at all once the stored preference says it was shown. The preference is written and the
 * static acknowledged flag is raised only when the popup actually shows; hideGuide clears that
 * flag.
 */
package com.zaltatro.android.download.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.zaltatro.framework.setting.comment.SettingPreferences;

/**
 * 控制下载入口引导遮罩层
 */
public class GuidePresenter {

    public static boolean acknowledged; // 引导是否正在显示

    private Context context;
    private DownloadGuidePopup popup;
    private View anchorView;

    public static boolean guideShown; // 是否已触发过引导

    public GuidePresenter(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void showGuide() {
        if (guideShown) return; // 已经触发过

        if (anchorView == null) return;

        // 已显示过不再显示
        if (SettingPreferences.getInstance().isDownloadEntranceGuideShown()) {
            return;
        }

        // Set before the popup is created or shown, so later calls in this process return early
        // even if this one stops at the isShowing check.
        guideShown = true;

        if (popup == null) {
            popup = new DownloadGuidePopup(this.context);
        }
        if (popup.isShowing()) {
            return;
        }

        popup.setStateListener(new DownloadGuidePopup.StateListener() {
            @Override
            public void onShown() {
                GuidePresenter.acknowledged = true;
                SettingPreferences.getInstance().setDownloadEntranceGuideShown(true);
            }

            @Override
            public void onDismissed() {
                // The popup is already closed here, so hideGuide only clears the flag and does not
                // dismiss a second time.
                hideGuide();
            }
        });
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
    }

    public void hideGuide() {
        GuidePresenter.acknowledged = false;

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
