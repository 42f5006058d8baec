package com.zaltatro.android.app.common.comment.helper;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.level.GlobalPlayDelegate;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The karaoke opuses that comment pages play: the karaoke module's opus player for a page, and
 * whether the opus it plays belongs to a page's comments (the page then shows the opus mini bar).
 * The module is loaded through KtvModuleManager; while it is not installed there is no player.
 */
public class CommentCheckHelper {

    /** Whether posting an opus with a comment first asks the server how many the user may post (off by default). */
    private static final com.zaltatro.common.config.ConfigKey OPUS_PERMISSION_CHECK =
            new com.zaltatro.common.config.ConfigKey("comment.opus.permission_check");
    /** How the server's opus quota is applied: 1 refuses the post when none is left (0 by default). */
    private static final com.zaltatro.common.config.ConfigKey OPUS_LIMIT_MODE =
            new com.zaltatro.common.config.ConfigKey("comment.opus.limit_mode");
    /** Whether the comment input offers posting an opus by voice (off by default). */
    private static final com.zaltatro.common.config.ConfigKey OPUS_VOICE_TIP =
            new com.zaltatro.common.config.ConfigKey("comment.opus.voice_tip");

    public static boolean isOpusPermissionCheckEnabled() {
        return com.zaltatro.common.config.ConfigManager.getInstance().getInt(OPUS_PERMISSION_CHECK, 0) == 1;
    }

    public static int getOpusLimitMode() {
        return com.zaltatro.common.config.ConfigManager.getInstance().getInt(OPUS_LIMIT_MODE, 0);
    }

    public static boolean canShowVoiceTip() {
        return com.zaltatro.common.config.ConfigManager.getInstance().getInt(OPUS_VOICE_TIP, 0) == 1;
    }

    /** The comment page on screen: the one the karaoke player's opus mini bar shows over. */
    private static WeakReference<Fragment> resumedPage;

    /** A comment page came on screen. */
    public static void onPageResume(Fragment page) {
        resumedPage = new WeakReference<Fragment>(page);
    }

    /** A comment page left the screen; another page's resume is kept. */
    public static void onPagePause(Fragment page) {
        if (getResumedPage() == page) {
            resumedPage = null;
        }
    }

    /** A detail page opened from the message list is gone, so it is no longer the page on screen. */
    public static void onMessageDetailDestroy(Fragment page) {
        onPagePause(page);
    }

    /** The comment page on screen, or null. */
    public static Fragment getResumedPage() {
        return resumedPage == null ? null : resumedPage.get();
    }

    /** The karaoke module's opus player for the page's activity, or null without the module. */
    public static GlobalPlayDelegate getGlobalPlayDelegate(Fragment fragment) {
        Activity activity = fragment == null ? null : fragment.getActivity();
        if (activity == null) {
            return null;
        }
        KtvDialogFactory module = KtvModuleManager.getModule("CommentCheckHelper");
        return module == null ? null : module.getGlobalPlayDelegate(activity);
    }

    /**
     * Whether a page may open a karaoke opus now: the page is still on screen and the karaoke
     * module has loaded. When it may not, the click opens nothing.
     */
    public static boolean check(Fragment fragment) {
        return fragment != null && fragment.isAdded() && fragment.getActivity() != null
                && !fragment.getActivity().isFinishing() && KtvModuleManager.isReady();
    }

    /** The check of {@link #check(Fragment)}, before a click on an opus is handled. */
    public static boolean checkCanClick(Fragment fragment) {
        return check(fragment);
    }

    /**
     * Plays currentOpus, one of the opuses of a list shown (opusList), in place through the
     * karaoke module's player; fromList: started from that list. Nothing happens when the page may
     * not open an opus now or the module is not there.
     */
    public static void openKtvOpusList(boolean fromList, java.util.ArrayList<com.zaltatro.ktv.android.song.entity.KtvGenericOpus> opusList,
                                       com.zaltatro.ktv.android.song.entity.KtvGenericOpus currentOpus, Fragment fragment) {
        if (currentOpus == null || !checkCanClick(fragment)) {
            return;
        }
        GlobalPlayDelegate player = getGlobalPlayDelegate(fragment);
        if (player != null) {
            player.playOpus(currentOpus, 0, fromList);
        }
    }

    /** Whether the opus the karaoke player holds is the opus of one of these comments. */
    public static boolean hasKtvOpus(Fragment fragment, List<? extends CommentEntity> comments) {
        GlobalPlayDelegate delegate = getGlobalPlayDelegate(fragment);
        if (delegate == null || comments == null) {
            return false;
        }
        KtvGenericOpus current = delegate.getCurrentOpus();
        if (current == null) {
            return false;
        }
        for (CommentEntity comment : comments) {
            if (comment != null && comment.getCmtKtvOpusEntity() != null
                    && NumberParser2.parseLong(comment.getCmtKtvOpusEntity().getOpusId()) == current.getKtvOpusId()) {
                return true;
            }
        }
        return false;
    }
}
