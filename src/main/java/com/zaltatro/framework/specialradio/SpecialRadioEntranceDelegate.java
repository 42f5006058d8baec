/*
 * Drives the special-radio entrance on a player page. updateRadioState decides, per radio id,
 * whether the entrance is shown: it asks the server on an IO thread and caches the answer. The
 * first enabled answer may play a start-then-loop icon animation and a one-time tip popup. A click
 * checks network and login, creates the radio on an IO thread and opens the player. The fragment
 * supplies context, dialogs and toasts, while an EntranceCallback supplies ids and hears about
 * clicks. Three held subscriptions can be cancelled, and resume and pause flip the active flag
 * that gates animations and popups.
 */
package com.zaltatro.framework.specialradio;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsTipPopup;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.ListenTraceModel;
import com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.useraccount.LoginHelper;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.audioad.util.AudioAdUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.specialradio.entity.SpecialRadioEntity;
import com.zaltatro.framework.specialradio.entity.SpecialRadioNextInfo;
import com.zaltatro.framework.specialradio.protocol.SpecialRadioProtocol;
import com.zaltatro.framework.specialradio.util.RadioUiHelper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SpecialRadioEntranceDelegate implements View.OnClickListener {
    /**
     * getRadioId and getTargetId supply the values a click uses. Without a callback both are
     * empty, and startRadio then does nothing.
     */
    public interface EntranceCallback {
        void notifyShowNormal();

        void notifyBeforeClick();

        String getRadioId();

        String getTargetId();
    }

    /**
     * Holds the pending enabled check; it is replaced each time updateRadioState sees a new radio
     * id.
     */
    private Subscription checkSubscription;
    private Subscription animSubscription;
    private Subscription createSubscription;
    /**
     * Keeps the server's enabled answer per radio id for the life of this delegate. Only
     * successful checks are stored and entries are never removed, so a cached id is never asked
     * for again.
     */
    private HashMap<String, Boolean> radioStateCache;
    /**
     * Holds the id from the last updateRadioState call, so repeated calls with the same id return
     * early.
     */
    private String lastRadioId;
    private String sourcePath;
    private EntranceCallback callback;
    private DelegateFragment fragment;
    private String specialRadioType;
    /**
     * Set only by cancelRequests. Once it is true, notifyShowNormal stops reaching the callback.
     */
    private boolean clicked;
    /**
     * Starts true. pause clears it and resume sets it again; animations and popups check it before
     * showing.
     */
    private boolean active = true;
    private View entranceView;
    private ImageView iconView;
    private AnimationDrawable startAnim;
    private AnimationDrawable loopAnim;
    private DailyBillsTipPopup dailyBillPopup;
    private Initiator initiator;
    private LoginHelper loginHelper;

    /**
     * fragment must be non-null, because its page key and source path are read here. Both views
     * share this listener, so a tap on either leads to handleClick.
     */
    public SpecialRadioEntranceDelegate(DelegateFragment fragment, String radioType, View view, ImageView ivIcon) {
        this.fragment = fragment;
        specialRadioType = radioType;
        entranceView = view;
        iconView = ivIcon;
        if (view != null) {
            view.setOnClickListener(this);
        }
        if (ivIcon != null) {
            ivIcon.setOnClickListener(this);
        }
        initiator = Initiator.create(fragment.getPageKey());
        sourcePath = fragment.getSourcePath();
        radioStateCache = new HashMap<>();
        loginHelper = new LoginHelper();
    }

    /**
     * clicked is set before showNormalView runs, so the callback is not told about this normal
     * display. All three pipelines are cancelled, so no late result changes the view.
     */
    public void cancelRequests() {
        clicked = true;
        SubscriptionUtils.unsubscribe(animSubscription, createSubscription, checkSubscription);
        showNormalView();
    }

    public void setCallback(EntranceCallback callback) {
        this.callback = callback;
    }

    /**
     * stopAnim already stops and clears startAnim. This method also clears the icon drawable and
     * stops loopAnim but keeps it loaded, then shows the entrance enabled.
     */
    private void showNormalView() {
        if (DebugLog.isDebug) {
            DebugLog.log("SpecialRadioEntranceDelegate", "showNormalView");
        }
        stopAnim();
        if (iconView != null) {
            iconView.setImageDrawable(null);
        }
        if (startAnim != null) {
            startAnim.stop();
            startAnim = null;
        }
        if (loopAnim != null) {
            loopAnim.stop();
        }
        showRadioView();
    }

    private String getTargetIdOrEmpty() {
        return callback != null ? callback.getTargetId() : "";
    }

    private void notifyBeforeClick() {
        if (callback != null) {
            callback.notifyBeforeClick();
        }
    }

    private void notifyShowNormal() {
        if (clicked) {
            return;
        }
        if (callback != null) {
            callback.notifyShowNormal();
        }
    }

    private String getRadioId() {
        return callback != null ? callback.getRadioId() : "";
    }

    private void hideRadioView() {
        if (DebugLog.isDebug) {
            DebugLog.log("SpecialRadioEntranceDelegate", "hideSpecialRadioView");
        }
        PlayerUtils.hideViews(entranceView, iconView);
    }

    /**
     * Shows the entrance in a disabled state at 30% alpha with the icon hidden, unlike
     * showRadioView, which enables it at full alpha.
     */
    public void resetView() {
        if (DebugLog.isDebug) {
            DebugLog.log("SpecialRadioEntranceDelegate", "resetSpecialRadioView");
        }
        PlayerUtils.hideViews(iconView);
        PlayerUtils.showViews(entranceView);
        AudioAdUtils.setViewEnabledWithAlpha(entranceView, false, 0.3f);
    }

    private void showRadioView() {
        if (DebugLog.isDebug) {
            DebugLog.log("SpecialRadioEntranceDelegate", "showSpecialRadioView");
        }
        notifyShowNormal();
        PlayerUtils.hideViews(iconView);
        PlayerUtils.showViews(entranceView);
        AudioAdUtils.setViewEnabledWithAlpha(entranceView, true, 1f);
    }

    /**
     * Returns true only when the user is already logged in. Otherwise it starts a login flow and
     * returns false; a successful login calls startRadio again with the same ids, so the click
     * completes, while a cancelled login does nothing.
     */
    private boolean checkLogin(final String radioId, final String targetId) {
        if (UserPrefs.isLoggedIn()) {
            return true;
        }

        loginHelper.checkLogin(fragment.getContext(), new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                if (DebugLog.isDebug) {
                    DebugLog.log("SpecialRadioEntranceDelegate", "loginSuccessed");
                }
                startRadio(radioId, targetId);
            }

            @Override
            public void onCancelled() {
                if (DebugLog.isDebug) {
                    DebugLog.log("SpecialRadioEntranceDelegate", "onLoginCancel");
                }
            }
        });
        return false;
    }

    /**
     * The callback hears about the click before the network check, so it is notified even when no
     * radio starts. The view is disabled for 500 ms to absorb double taps.
     */
    public void handleClick(View clickView) {
        notifyBeforeClick();
        DisplayUtils.disableTemporarily(clickView, 500);
        if (!DisplayUtils.checkNetwork(fragment.getContext())) {
            return;
        }

        String radioId = getRadioId();
        String mark = getTargetIdOrEmpty();
        startRadio(radioId, mark);
    }

    private boolean isRadioPlaying() {
        SpecialRadioEntity radio = PlaybackServiceUtil.getCurrentSpecialRadio();
        // The match uses the callback's current radio id joined with this delegate's type, not the
        // id passed to startRadio.
        return radio != null && radio.getRadioKey().equals(RadioUiHelper.joinStrings(getRadioId(), specialRadioType));
    }

    private void startRadio(final String radioId, final String mark) {
        // The fragment must still be alive, and both ids must be non-empty.
        if (fragment == null || !fragment.isAlive() || TextUtils.isEmpty(radioId) || TextUtils.isEmpty(mark)) {
            return;
        }

        if (!checkLogin(radioId, mark)) {
            if (DebugLog.isDebug) {
                DebugLog.log("SpecialRadioEntranceDelegate", "onSpecialRadioClick checkLogin fail");
            }
            return;
        }

        if (isRadioPlaying()) {
            if (DebugLog.isDebug) {
                DebugLog.log("SpecialRadioEntranceDelegate", "onSpecialRadioClick already open radio");
            }
            // When the same radio is already current, the player is opened instead of creating the
            // radio again.
            fragment.showPlayerFragment(true);
            return;
        }
        fragment.showProgressDialog(false, fragment.getResources().getString(RadioUiHelper.getCreateProgressRes(specialRadioType)));
        // Any earlier creation is cancelled, so only the latest click delivers a result and
        // dismisses the progress dialog.
        SubscriptionUtils.unsubscribe(createSubscription);
        // observeOn(Schedulers.io()) moves the map step, including the network protocol call, off
        // the main thread.
        createSubscription = Observable.just(new Pair<>(radioId, mark)).observeOn(Schedulers.io()).map(new Func1<Pair<String, String>, Boolean>() {
            @Override
            public Boolean call(Pair<String, String> idMarkPair) {
                SpecialRadioEntity baseModel = new SpecialRadioEntity();
                baseModel.setType(specialRadioType);
                baseModel.setRadioId(idMarkPair.first);
                baseModel.setName(idMarkPair.second);
                SpecialRadioNextInfo nextInfo = SpecialRadioProtocol.loginSpecialRadio(baseModel, initiator, sourcePath, 1);
                // Success needs a non-null, final reply; anything else returns false, and the
                // subscriber shows the failure toast.
                if (nextInfo != null && nextInfo.isFinal()) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("SpecialRadioEntranceDelegate", "onSpecialRadioClick create radio success");
                    }
                    // Playback starts with a one-track queue holding the reply's track. Its
                    // tracker info carries the radio token and timestamp from the reply.
                    KGMusicWrapper[] wrappers = new KGMusicWrapper[]{nextInfo.getWrapper()};
                    TrackerInfo trackerInfo = new TrackerInfo();
                    trackerInfo.setToken(nextInfo.getRadioToken());
                    trackerInfo.setTimestamp(nextInfo.getTimestamp());
                    trackerInfo.setSourceType(2);
                    wrappers[0].setTrackerInfo(trackerInfo);
                    ListenTraceModel listenTrace = new ListenTraceModel();
                    SpecialRadioEntity radioEntity = new SpecialRadioEntity();
                    radioEntity.setRadioId(idMarkPair.first);
                    radioEntity.setType(specialRadioType);
                    radioEntity.setName(idMarkPair.second);
                    radioEntity.setReserved(nextInfo.getReserved());
                    radioEntity.setOffset(0);
                    radioEntity.setIsFinal(0);
                    // The album audio id moves onto the entity, and the copy on nextInfo is set to
                    // -1, so only the entity holds it.
                    radioEntity.setAlbumAudioId(nextInfo.getAlbumAudioId());
                    nextInfo.setAlbumAudioId(-1L);
                    radioEntity.setNextInfo(nextInfo);
                    listenTrace.setSpecialRadio(radioEntity);
                    // Current playback is paused first. The radio key is cleared if this radio
                    // became current after the check above, so the new radio replaces it.
                    PlaybackServiceUtil.pause();
                    if (isRadioPlaying()) {
                        PlaybackServiceUtil.setCurrentRadioKey("");
                    }
                    PlaybackServiceUtil.playSpecialRadio(fragment.getContext(), wrappers, 0, fragment.getContext().getMusicFeesDelegate(), listenTrace);
                    return true;
                }
                return false;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean valid) {
                // Both outcomes run on the main thread and dismiss the progress dialog before
                // anything else.
                fragment.dismissProgressDialog();
                if (!valid) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("SpecialRadioEntranceDelegate", "onSpecialRadioClick create radio fail");
                    }
                    showCreateFailToast();
                } else {
                    fragment.showPlayerFragment(true);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An exception thrown in the IO step arrives here instead of the success handler,
                // and gets the same toast as a non-final reply.
                fragment.dismissProgressDialog();
                showCreateFailToast();
                if (DebugLog.isDebug) {
                    DebugLog.log("SpecialRadioEntranceDelegate", "onSpecialRadioClick create radio fail" + Log.getStackTraceString(throwable));
                }
            }
        });
    }

    /**
     * Each known type reads its own switch from RadioUiHelper, and any other type counts as off.
     */
    private boolean isSwitchOn() {
        boolean switchStatus;
        switch (specialRadioType) {
            case "collection":
                switchStatus = RadioUiHelper.isNextAllowed();
                break;
            case "dailylist":
                switchStatus = RadioUiHelper.isNoNetAllowed();
                break;
            case "singer":
                switchStatus = RadioUiHelper.isSeekAllowed();
                break;
            default:
                switchStatus = false;
                break;
        }
        if (DebugLog.isDebug) {
            DebugLog.log("SpecialRadioEntranceDelegate", "checkSpecialRadioEntranceSwitch switchStatus:" + switchStatus + ",specialRadioType:" + specialRadioType);
        }
        return switchStatus;
    }

    /**
     * With the switch off, every call cancels the check and hides the entrance. With it on, a
     * repeated id is ignored. A new id is remembered, any pending check is cancelled and the
     * entrance is hidden. An empty id then stays hidden, a cached answer is applied at once, and
     * only an unseen id triggers a server check.
     */
    public void updateRadioState(String radioId) {
        if (!isSwitchOn()) {
            SubscriptionUtils.unsubscribe(checkSubscription);
            hideRadioView();
            return;
        }
        if (TextUtils.equals(lastRadioId, radioId)) {
            return;
        }
        // The id is saved before the empty-id check, so the sequence "a", "", "a" checks or
        // applies "a" a second time.
        lastRadioId = radioId;
        SubscriptionUtils.unsubscribe(checkSubscription);
        hideRadioView();
        if (TextUtils.isEmpty(radioId)) {
            return;
        }
        if (radioStateCache.containsKey(radioId)) {
            Boolean isEnabled = radioStateCache.get(radioId);
            if (isEnabled != null && isEnabled) {
                showRadioView();
            } else {
                hideRadioView();
            }
            return;
        }
        SubscriptionUtils.unsubscribe(checkSubscription);
        checkSubscription = Observable.just(radioId).observeOn(Schedulers.io()).map(new Func1<String, Pair<String, Boolean>>() {
            @Override
            public Pair<String, Boolean> call(String id) {
                // This runs on the IO thread.
                boolean isEnabled = SpecialRadioProtocol.isSpecialRadioEnabled(id, specialRadioType);
                return new Pair<>(id, isEnabled);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair<String, Boolean>>() {
            @Override
            public void call(Pair<String, Boolean> pair) {
                if (pair != null) {
                    if (pair.second) {
                        // playEntranceAnim returns false when it did not schedule an animation;
                        // the plain entrance is then shown directly.
                        boolean animPlayed = playEntranceAnim();
                        if (!animPlayed) {
                            showRadioView();
                        }
                    } else {
                        hideRadioView();
                    }
                    // The answer is cached after the view is updated. A failed check leaves the
                    // entrance hidden and uncached, and lastRadioId already matches, so the same
                    // id is not retried until another id comes in between.
                    radioStateCache.put(pair.first, pair.second);
                }
            }
        }, new Action1<Throwable>() {
            // Errors are dropped, leaving the entrance hidden as updateRadioState set it.
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * Writing false makes the animation and popup run once for collection and dailylist. The
     * singer type uses its own key in showSingerPop.
     */
    private void clearPopFlag() {
        switch (specialRadioType) {
            case "collection":
                AudioEffectPreferences.getInstance().writeBoolean("KEY_SPECIALRADIO_SPECIAL_POP", false);
                break;
            case "dailylist":
                AudioEffectPreferences.getInstance().writeBoolean("KEY_SPECIALRADIO_DAILY_BILL_POP", false);
                break;
            case "singer":
                break;
        }
    }

    /**
     * A missing key reads as true, so the first enabled check for collection or dailylist shows
     * the popup. Singer always gets false, so it never plays the animation.
     */
    private boolean shouldShowPop() {
        if (!isSwitchOn()) {
            return false;
        }
        boolean showPop;
        switch (specialRadioType) {
            case "collection":
                showPop = AudioEffectPreferences.getInstance().readBoolean("KEY_SPECIALRADIO_SPECIAL_POP", true);
                break;
            case "dailylist":
                showPop = AudioEffectPreferences.getInstance().readBoolean("KEY_SPECIALRADIO_DAILY_BILL_POP", true);
                break;
            case "singer":
            default:
                showPop = false;
                break;
        }
        return showPop;
    }

    /**
     * Dismisses any popup, detaches and drops startAnim, and cancels the pending load. loopAnim is
     * left as it is.
     */
    public void stopAnim() {
        if (DebugLog.isDebug) {
            DebugLog.log("SpecialRadioEntranceDelegate", "stopAnim");
        }
        if (dailyBillPopup != null && dailyBillPopup.isShowing()) {
            dailyBillPopup.dismiss();
        }
        if (startAnim != null) {
            startAnim.setCallback(null);
            startAnim.stop();
            startAnim = null;
        }
        SubscriptionUtils.unsubscribe(animSubscription);
    }

    /**
     * The flag is cleared before the delayed post, so the tip is tried only once, even if the
     * delegate is inactive when the 100 ms delay ends and showPopupWindow skips it.
     */
    private void showSingerPop() {
        if (AudioEffectPreferences.getInstance().readBoolean("KEY_SPECIALRADIO_SINGER_POP", true)) {
            AudioEffectPreferences.getInstance().writeBoolean("KEY_SPECIALRADIO_SINGER_POP", false);
            entranceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopupWindow(entranceView);
                }
            }, 100);
        }
    }

    /**
     * Returns true only when the animation pipeline is scheduled; that pipeline then ends in the
     * loop animation or in showNormalView. A false return tells the caller to show the entrance
     * itself.
     */
    private boolean playEntranceAnim() {
        if (!active) {
            return false;
        }
        boolean showPop = shouldShowPop();
        if (!showPop) {
            if ("singer".equals(specialRadioType)) {
                showSingerPop();
            }
            return false;
        }
        if (iconView == null) {
            return false;
        }
        // The flag is cleared before loading, so a failed load still counts as the one-time
        // showing.
        clearPopFlag();
        // The entrance becomes invisible but keeps its layout space during the 400 ms wait and the
        // load.
        PlayerUtils.invisibleViews(entranceView);
        animSubscription = Observable.timer(400L, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, Boolean>() {
                    public Boolean loadEffect(Long aLong) {
                        // If the loader is not ready or throws, false leads to the normal view
                        // with the popup anchored on the entrance.
                        boolean ready = EntranceAnimLoader.isReady();
                        if (ready) {
                            try {
                                // Both fields are written here on the IO thread and read on the
                                // main thread after observeOn.
                                startAnim = EntranceAnimLoader.loadStartAnim();
                                loopAnim = EntranceAnimLoader.loadLoopAnim();
                                return true;
                            } catch (Throwable e) {
                                return false;
                            }
                        }
                        return false;
                    }

                    @Override
                    public Boolean call(Long aLong) {
                        return loadEffect(aLong);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    public void playEffect(Boolean success) {
                        // active is checked again because pause may have run during the wait.
                        if (active && success != null && success && startAnim != null && loopAnim != null) {
                            PlayerUtils.invisibleViews(entranceView);
                            PlayerUtils.showViews(iconView);
                            iconView.setImageDrawable(startAnim);
                            startAnim.setOneShot(true);
                            startAnim.start();
                            // After the one-shot intro, switch to the looping animation
                            iconView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // If stopAnim ran during the 1700 ms, startAnim is already
                                    // null. After a pause, active is false, so the else branch
                                    // restores the normal view and showPopupWindow returns without
                                    // showing.
                                    if (startAnim != null) {
                                        startAnim.stop();
                                    }
                                    if (loopAnim != null && active) {
                                        iconView.setImageDrawable(loopAnim);
                                        loopAnim.start();
                                        showPopupWindow(iconView);
                                    } else {
                                        showNormalView();
                                        showPopupWindow(entranceView);
                                    }
                                }
                            }, 1700);
                        } else {
                            showNormalView();
                            showPopupWindow(entranceView);
                        }
                    }

                    @Override
                    public void call(Boolean aBoolean) {
                        playEffect(aBoolean);
                    }
                }, new Action1<Throwable>() {
                    public void onEffectError(Throwable throwable) {
                        showNormalView();
                        showPopupWindow(entranceView);
                    }

                    @Override
                    public void call(Throwable throwable) {
                        onEffectError(throwable);
                    }
                });
        // Returning true tells updateRadioState not to show the entrance now; the pipeline shows
        // it later.
        return true;
    }

    public void resume() {
        active = true;
    }

    /**
     * After stopping the animation, the entrance is put back from the cached answer for the
     * current id; an uncached id leaves the view as it is.
     */
    public void pause() {
        active = false;
        stopAnim();
        if (radioStateCache.containsKey(getRadioId())) {
            Boolean isEnabled = radioStateCache.get(getRadioId());
            if (isEnabled != null && isEnabled) {
                showNormalView();
            } else {
                hideRadioView();
            }
        }
    }

    /**
     * Does nothing while inactive. A popup that is already showing is dismissed and replaced, and
     * dismissing the new one returns the entrance to its normal view.
     */
    private void showPopupWindow(View anchor) {
        if (!active) {
            return;
        }
        if (dailyBillPopup != null && dailyBillPopup.isShowing()) {
            dailyBillPopup.dismiss();
        }
        // The second argument is true for the collection and singer types.
        dailyBillPopup = new DailyBillsTipPopup(fragment.getContext(), "collection".equals(specialRadioType) || "singer".equals(specialRadioType));
        dailyBillPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showNormalView();
            }
        });
        // Placement depends on the type: below the anchor for collection, a song tip with the
        // target id for singer, and above the anchor for any other type.
        if ("collection".equals(specialRadioType)) {
            dailyBillPopup.showBelow(anchor);
        } else if ("singer".equals(specialRadioType)) {
            dailyBillPopup.showSongTip(anchor, getTargetIdOrEmpty());
        } else {
            dailyBillPopup.showAbove(anchor);
        }
    }

    private void showCreateFailToast() {
        fragment.showFailToast(RadioUiHelper.getCreateTimeoutText(specialRadioType));
    }

    @Override
    public void onClick(View v) {
        // A tracking failure is ignored, so the click is still handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ee) {
        }
        handleClick(v);
    }
}
