/*
 * Decides whether the comment-area pendant guide should be shown and pre-downloads its animated
 * image. ensureGuide starts a Glide download-only request into one shared static target, but only
 * when the pendant feature is enabled. shouldShowGuide requires the feature to be enabled, the
 * user to have no pendant, and the settings flag to be unset. checkShowGuideDialog posts a
 * PendantGuideEvent in that case, and resetGuideState calls the settings mark method for the
 * guide.
 */
package com.zaltatro.android.denpant;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.denpant.event.PendantGuideEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 评论区-挂件动态化-引导入口
 */

public class PendantCommentGuide {

    /**
     * Created once and reused; holding its request is how loadGuideGif detects a download that is
     * already attached.
     */
    private static SimpleTarget<File> gifTarget;

    public static void ensureGuide() {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("PendantCommentUtils", "ensureCommentPendantGuide");
        }
        if (!PendantUtils.isPendantEnabled()) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("PendantCommentUtils", "ensureCommentPendantGuide: no need.");
            }
            return;
        }

        loadGuideGif();
    }

    private static synchronized void loadGuideGif() {
        // Together with the synchronized method, this stops a second ensureGuide call from
        // starting another download while the target still holds a request.
        if (gifTarget != null && gifTarget.getRequest() != null) {
            DebugLog.e("PendantCommentUtils", "Img target exist Request.");
            return;
        }

        createGuideTarget();
        RequestManager glideRequest = Glide.with(KGCommonApplication.getContext());
        // downloadOnly stores the file in Glide's cache without decoding it; the target only logs
        // the file path.
        glideRequest.load("http://img.music.example/7edd870dd0a3c0cf164849cede96daee.gif")
                .downloadOnly(gifTarget);

    }

    private static void createGuideTarget() {
        if (gifTarget == null) {
            gifTarget = new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File file, GlideAnimation animation) {
                    if (DebugLog.isDebug) {
                        DebugLog.logDebug("PendantCommentUtils", "onResourceReady:" + file);
                    }
                }
            };
        }
    }

    public static boolean shouldShowGuide() {
        if (PendantUtils.isPendantEnabled() && !AvatorPendantManager.getInstance().hasPendant()) {
            return !SettingPreferences.getInstance().isPendantCommentShowGuide();
        }
        return false;
    }

    public static void checkShowGuideDialog() {
        if (DebugLog.isDebug) {
            // In debug builds shouldShowGuide is evaluated twice, here and in the check below.
            DebugLog.logDebug("PendantCommentUtils", "checkShowGuideDialog:" + shouldShowGuide());
        }
        if (shouldShowGuide()) {
            EventBus.getDefault().post(new PendantGuideEvent());
        }
    }

    public static void resetGuideState() {
        SettingPreferences.getInstance().markPendantCommentShowGuide();
    }


}
