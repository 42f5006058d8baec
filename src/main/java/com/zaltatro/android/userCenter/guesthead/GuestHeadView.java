package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.denpant.event.ShowPendantDialogEvent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

/**
 * The head actions of a guest page (user centre, singer page): it keeps the page's user and
 * hands dialogs, messages and fragments to the host page through {@link GuestHeadCallback}.
 */
public class GuestHeadView {

    /**
     * What the host page does for the head. The pages name the same jobs differently (a progress
     * dialog, a message, opening a fragment), so each alias hands on to the other name and a page
     * overrides the names it uses.
     */
    public interface GuestHeadCallback {
        default boolean isProgressShowing() {
            return false;
        }

        default boolean isDialogShowing() {
            return isProgressShowing();
        }

        default void showToast(String msg) {
        }

        default void showMessage(String msg) {
            showToast(msg);
        }

        default void showProgress() {
        }

        default void dismissProgress() {
        }

        default void dismissDialog() {
            dismissProgress();
        }

        default void onCancel() {
            dismissDialog();
        }

        default void onNeedLogin() {
        }

        default void startFragment(Class fragmentClass, Bundle bundle) {
        }

        default void openFragment(Class fragmentClass, Bundle bundle) {
            startFragment(fragmentClass, bundle);
        }
    }

    private final GuestHeadCallback callback;
    private long userId;

    /** For a page known by its page key (the user centre's pages). */
    public GuestHeadView(Context context, long pageKey, GuestHeadCallback callback) {
        this.callback = callback;
    }

    /** For a page that hands in its root view (the singer page). */
    public GuestHeadView(Context context, View rootView, GuestHeadCallback callback) {
        this.callback = callback;
    }

    /** Points the head at the page's user (after the page has loaded it). */
    public void refresh(long userId) {
        this.userId = userId;
    }

    /**
     * Opens the avatar-pendant settings. Only the signed-in user sets a pendant, on the own page;
     * without a login the host asks for one.
     */
    public void openPendantSetting(long userId, GuestUserInfoEntity userInfo) {
        this.userId = userId;
        if (!UserPrefs.isLogin()) {
            callback.onNeedLogin();
            return;
        }
        if (userId != UserPrefs.getUserId()) {
            return;
        }
        EventBus.getDefault().post(new ShowPendantDialogEvent());
    }

    /**
     * Opens the user's K-song zone, which lists all the user's works (the works section's
     * "more"), once the sing module is loaded.
     */
    public void openWorksList(final long userId) {
        this.userId = userId;
        final Bundle args = new Bundle();
        args.putLong("zone_player_id", userId);
        KtvModuleManager.observeModule("GuestHeadView#openWorksList").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory factory) {
                factory.getKtvTarget().startFragment("ZoneHomeFragment", args);
            }
        }, new EmptyCallback());
    }

    /**
     * Opens the play page of a work that earned the user an honour. The honour's type only picks
     * its badge, so the page is opened by the work's id, owner and name.
     */
    public void openHonor(int opusId, final long userId, int type, String opusName) {
        this.userId = userId;
        final Bundle args = new Bundle();
        args.putLong("PLAY_OPUS_ID_KEY", opusId);
        args.putLong("PLAY_OWNER_ID_KEY", userId);
        args.putString("PLAY_OPUS_NAME_KEY", opusName);
        KtvModuleManager.observeModule("GuestHeadView#openHonor").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory factory) {
                factory.getKtvTarget().startFragment("PlayOpusFragment", args);
            }
        }, new EmptyCallback());
    }

    /**
     * The works were shown while the sing module is missing (their level icons need it): asks
     * for the module, so that it is loaded for the next time.
     */
    public void onWorksShown() {
        KtvModuleManager.observeModule("GuestHeadView#onWorksShown").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory factory) {
                factory.getKtvTarget().onKtvCreate();
            }
        }, new EmptyCallback());
    }
}
