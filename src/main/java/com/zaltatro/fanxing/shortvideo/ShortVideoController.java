package com.zaltatro.fanxing.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.shortvideo.draft.DraftsStatusListener;

import java.lang.ref.WeakReference;

/**
 * The short-video entry's controller: the screens that show the entry attach under an id while in
 * front and detach when they leave; release() drops them all when the host screen goes, and
 * reset() does so when the user signs out, as the entry is the user's own.
 */
public class ShortVideoController {

    private static final SparseArray<WeakReference<Activity>> attached = new SparseArray<>();

    public static synchronized void attach(Activity activity, int id) {
        attached.put(id, new WeakReference<>(activity));
    }

    public static synchronized void detach(int id) {
        attached.remove(id);
    }

    public static synchronized void release() {
        attached.clear();
    }

    public static void reset() {
        release();
    }

    /** After the configuration changed for a screen: attached screens that have gone are dropped. */
    public static synchronized void refresh(Activity activity) {
        prune();
    }

    /** The record entry's configuration changed: attached screens that have gone are dropped. */
    public static synchronized void onRecordEntryConfigChanged() {
        prune();
    }

    /** Opens the user centre of the given user, shown with the name and picture given until it has loaded. */
    public static void openProfile(Activity activity, long userId, String nickName, String userLogo) {
        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", userId);
        bundle.putString("guest_nick_name", nickName);
        bundle.putString("guest_pic", userLogo);
        FragmentRouter.getInstance().startFragment("kugou@common@NewestUserCenterMainFragment", bundle);
    }

    /**
     * Opens the short-video module's recorder for the entry given by from. This build doesn't
     * hold that module, so the route opens nothing.
     */
    public static void startVideoRecord(Activity activity, int from) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        FragmentRouter.getInstance().open(activity, "kugou@moduleShortVideo@VideoRecordFragment", bundle);
    }

    /**
     * Opens the list of the user's short videos that wait to be published, for the entry given by
     * from. As with the recorder, this build doesn't hold the module, so the route opens nothing.
     */
    public static void openDraftList(Context context, Bundle args, int from) {
        Bundle bundle = args != null ? new Bundle(args) : new Bundle();
        bundle.putInt("from", from);
        FragmentRouter.getInstance().open(context, "kugou@moduleShortVideo@VideoDraftListFragment", bundle);
    }

    /**
     * Tells listener how many of the user's short videos wait as drafts, and the newest one. The
     * short-video module that records and keeps drafts isn't in this build (see openDraftList), so
     * there are none: 0 and null.
     */
    public static void loadDrafts(DraftsStatusListener listener) {
        if (listener != null) {
            listener.onDraftsLoaded(0, null);
        }
    }

    private static void prune() {
        for (int i = attached.size() - 1; i >= 0; i--) {
            Activity screen = attached.valueAt(i).get();
            if (screen == null || screen.isFinishing()) {
                attached.removeAt(i);
            }
        }
    }

    /** Per page id (the player page is 1): whether that page is paused (out of sight) now. */
    private static final android.util.SparseBooleanArray pausedPages = new android.util.SparseBooleanArray();

    /** The page of the given id was paused (true) or came back in sight (false). */
    public static synchronized void setPlayerState(boolean paused, int pageId) {
        pausedPages.put(pageId, paused);
    }

    /** The same report under the name the page uses when it shows again. */
    public static void notifyPlayerState(boolean paused, int pageId) {
        setPlayerState(paused, pageId);
    }

    public static synchronized boolean isPlayerPaused(int pageId) {
        return pausedPages.get(pageId, false);
    }
}
