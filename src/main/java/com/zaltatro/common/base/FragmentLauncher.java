package com.zaltatro.common.base;

import com.zaltatro.android.app.FrameworkActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.privacy.PrivacyUtil;

import java.lang.ref.WeakReference;

/**
 * Opens pages from anywhere, on the page that is in front. Each stack of pages (the main screen's,
 * task 1, and each mini-app stack) has its frame delegate, registered under the task id that its
 * activity launched with; the task in front is the current one.
 */
public class FragmentLauncher {

    /** The task of the main screen. */
    public static final int MAIN_TASK = 1;

    private static final SparseArray<WeakReference<ViewPagerFrameworkDelegate>> delegates = new SparseArray<>();
    private static int launchMode = MAIN_TASK;
    private static int currentId = MAIN_TASK;
    private static int lastMiniAppTask;

    /** The task id under which the next frame delegate registers: set before the activity creates it. */
    public static void setLaunchMode(int mode) {
        launchMode = mode;
    }

    public static synchronized void attachDelegate(ViewPagerFrameworkDelegate delegate) {
        delegates.put(launchMode, new WeakReference<>(delegate));
        updateCurrentId(launchMode);
    }

    public static synchronized ViewPagerFrameworkDelegate getDelegate(int taskId) {
        WeakReference<ViewPagerFrameworkDelegate> ref = delegates.get(taskId);
        return ref == null ? null : ref.get();
    }

    public static int getCurrentId() {
        return currentId;
    }

    /** The task in front changed (a mini-app stack came to the front or left it). */
    public static void updateCurrentId(int taskId) {
        currentId = taskId;
        if (taskId != MAIN_TASK) {
            lastMiniAppTask = taskId;
        }
    }

    /** The mini-app task that was last in front (0 when none was), to bring it back. */
    public static int getMiniAppTaskId() {
        return lastMiniAppTask;
    }

    /**
     * The state of a mini-app stack's activity (as PlaybackServiceUtil.setActivityState counts it):
     * 2, it went away, so no mini-app task is left to bring back.
     */
    public static void setClickTimeStorage(int state) {
        if (state == 2) {
            lastMiniAppTask = 0;
        }
    }

    /** The activity of the task came to the front (MediaActivity: the main task). */
    public static void setActivityState(int taskId) {
        updateCurrentId(taskId);
    }

    public static int getCurrentTask() {
        return currentId;
    }

    public static boolean isInMainTask() {
        return currentId == MAIN_TASK;
    }

    /** The page in front of the current task, or null before the frame is up. */
    public static AbsFrameworkFragment getCurrentFragment() {
        ViewPagerFrameworkDelegate delegate = getDelegate(currentId);
        if (delegate == null && currentId != MAIN_TASK) {
            delegate = getDelegate(MAIN_TASK);
        }
        return delegate == null ? null : delegate.getCurrentFragment();
    }

    /** The stack of pages of the current task, bottom first; null before the frame is up. */
    public static FragmentStackSnapshot getFragmentStack() {
        ViewPagerFrameworkDelegate delegate = getDelegate(currentId);
        if (delegate == null && currentId != MAIN_TASK) {
            delegate = getDelegate(MAIN_TASK);
        }
        return delegate == null ? null : delegate.getStackSnapshot();
    }

    public static AbsFrameworkFragment getTopFragment() {
        return getCurrentFragment();
    }

    public static AbsFrameworkFragment getCurrent() {
        return getCurrentFragment();
    }

    public static AbsFrameworkFragment getCurrentPage() {
        return getCurrentFragment();
    }

    public static AbsFrameworkFragment currentFragment() {
        return getCurrentFragment();
    }

    /** The key of the page in front, 0 when there is none. */
    public static long getCurrentPageKey() {
        AbsFrameworkFragment fragment = getCurrentFragment();
        return fragment == null ? 0 : fragment.getPageKey();
    }

    /** The activity of the frame in front: the frame's delegate is made only by a FrameworkActivity. */
    public static FrameworkActivity getHostActivity() {
        ViewPagerFrameworkDelegate delegate = getDelegate(currentId);
        return delegate == null ? null : (FrameworkActivity) delegate.getActivity();
    }

    /** The main screen is there and not finishing. */
    public static boolean isMainActivityAlive() {
        ViewPagerFrameworkDelegate delegate = getDelegate(MAIN_TASK);
        return delegate != null && delegate.getActivity() != null && !delegate.getActivity().isFinishing();
    }

    /** Opens the page over the page in front; nothing happens before the frame is up. */
    public static void startFragment(Class<?> cls, Bundle args) {
        startFragment(cls, args, true);
    }

    /** Opens the login page over the given page; entrance names, in words, where the user came from. */
    public static void startLogin(android.support.v4.app.Fragment fragment, String entrance) {
        com.zaltatro.android.common.utils.KGSystemUtil.startLoginFragment(fragment, false, entrance);
    }

    /**
     * Finds the singer id of the user (0 when the user is no singer) off the main thread and hands
     * it to the callback on the main thread, for a page that opens the singer's or the user's page.
     */
    public static void withUserId(long userId, rx.functions.Action1<Long> callback) {
        com.zaltatro.android.app.SingerIdResolver.resolveSingerId(null, userId, callback);
    }

    /** The same lookup for a page: the callback gets the user's singer id (0: no singer). */
    public static void querySingerId(AbsFrameworkFragment fragment, long userId, rx.functions.Action1<Long> callback) {
        com.zaltatro.android.app.SingerIdResolver.resolveSingerId(fragment, userId, callback);
    }

    /** Opens the login page over the given page, with no entrance named. */
    public static void startLoginFragment(android.support.v4.app.Fragment fragment) {
        startLogin(fragment, null);
    }

    /** The activity of the frame in front, or the application before the frame is up. */
    public static android.content.Context getContext() {
        FrameworkActivity activity = getHostActivity();
        return activity != null ? activity : com.zaltatro.common.app.KGCommonApplication.getContext();
    }

    /** The page in front is the main screen's tab container. */
    public static boolean isMainContainerShown() {
        return getCurrentFragment() instanceof MainFragmentContainer;
    }

    public static void startFragment(Class<?> cls, Bundle args, boolean animate) {
        AbsFrameworkFragment current = getCurrentFragment();
        if (current != null) {
            current.startFragment(cls, args, animate);
        }
    }

    /**
     * Opens the page over the page in front: with replace in the place of that page (back skips it),
     * with reuseExisting bringing back a page of the class that is still open.
     */
    public static void startFragmentWithOptions(Class<?> cls, Bundle args, boolean animate, boolean replace,
                                                boolean reuseExisting) {
        AbsFrameworkFragment current = getCurrentFragment();
        if (current == null) {
            return;
        }
        if (replace) {
            current.replaceFragment(cls, args, animate);
        } else {
            current.startFragment(cls, args, animate, reuseExisting);
        }
    }

    /** Shows the page of the class: the open one comes back with the arguments, else a new one opens. */
    public static void showFragment(Class<?> cls, Bundle args) {
        startFragmentWithOptions(cls, args, true, false, true);
    }

    public static void start(Class<?> cls, Bundle args) {
        startFragment(cls, args, true);
    }

    public static void launch(Class<?> cls, Bundle args) {
        startFragment(cls, args, true);
    }

    public static void launch(Class<?> cls, Bundle args, boolean animate) {
        startFragment(cls, args, animate);
    }

    /** Brings the activity of the task to the front and makes the task current; unknown tasks change nothing. */
    public static void launch(int taskId) {
        ViewPagerFrameworkDelegate delegate = getDelegate(taskId);
        Activity activity = delegate == null ? null : delegate.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        updateCurrentId(taskId);
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }
    /** Opens the signed-in user's own page over the given one; source names where it was opened. */
    public static void open(AbsFrameworkFragment fragment, String source) {
        launchWithSource(fragment, source, 0, 0);
    }

    /**
     * Opens the signed-in user's own page on the given tab (0: its first); source names the page
     * it was opened from, jumpFrom the kind of entry.
     */
    public static void launchWithSource(AbsFrameworkFragment fragment, String source, int jumpTab, int jumpFrom) {
        long userId = com.zaltatro.common.environment.UserPrefs.getValidUserId();
        if (fragment == null || userId <= 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("guest_user_id", userId);
        args.putString("user_info_source_page", source);
        if (jumpTab > 0) {
            args.putInt("extra_ucenter_jump_tab", jumpTab);
        }
        if (jumpFrom > 0) {
            args.putInt("extra_jump_from", jumpFrom);
        }
        com.zaltatro.framework.router.FragmentRouter.getInstance()
                .startFragment("kugou@common@NewestUserCenterMainFragment", args);
    }

    /**
     * Opens again the page that launched another one, as its params name it: the route of the page
     * ("page", as FragmentRouter knows it) and its arguments (the other entries, text, numbers
     * and flags). Nothing opens without a route.
     */
    public static void restoreFromParams(android.content.Context context, java.util.HashMap<String, Object> params) {
        Object page = params == null ? null : params.get("page");
        if (!(page instanceof String) || TextUtils.isEmpty((String) page)) {
            return;
        }
        Bundle args = new Bundle();
        for (java.util.Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                args.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                args.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                args.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value != null && !"page".equals(entry.getKey())) {
                args.putString(entry.getKey(), String.valueOf(value));
            }
        }
        com.zaltatro.framework.router.FragmentRouter.getInstance().open(context, (String) page, args);
    }

    /** Opens the web page at url over the given page; nothing without an address. */
    public static void openPage(AbsFrameworkFragment fragment, String url) {
        if (fragment == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("web_url", url);
        com.zaltatro.framework.router.FragmentRouter.getInstance().startFragment("kugou@common@KGFelxoWebFragment", args);
    }

    /** The user service agreement, shown from the sign-in screens. */
    public static void openServerAgreement(Activity activity) {
        openAgreement(activity, PrivacyUtil.PRIVACY_URL_LIST.get(0));
    }

    /** The privacy policy, shown from the sign-in screens. */
    public static void openPrivacyAgreement(Activity activity) {
        openAgreement(activity, PrivacyUtil.PRIVACY_URL_LIST.get(1));
    }

    /** The terms of the carrier's number check of one-tap sign-in (China Mobile); its address is a setting. */
    public static void openCmccAgreement(Activity activity) {
        openAgreement(activity, NetworkUtils.getKeyValuesOrDefault(new ConfigKey("cmcc_agreement_url"), "")[0]);
    }

    /** The same terms of China Unicom (operator type 2). */
    public static void openCmccAgreementType2(Activity activity) {
        openAgreement(activity, NetworkUtils.getKeyValuesOrDefault(new ConfigKey("cucc_agreement_url"), "")[0]);
    }

    /** The same terms of China Telecom (operator type 3). */
    public static void openCmccAgreementType3(Activity activity) {
        openAgreement(activity, NetworkUtils.getKeyValuesOrDefault(new ConfigKey("ctcc_agreement_url"), "")[0]);
    }

    /** The page where a rights holder claims a song; its address is a setting, and nothing opens without it. */
    public static void startSongClaim() {
        openAgreement(getHostActivity(), NetworkUtils.getKeyValuesOrDefault(new ConfigKey("song_claim_url"), "")[0]);
    }

    private static void openAgreement(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (android.content.ActivityNotFoundException ignored) {
            // no app on the device opens the page
        }
    }
}
