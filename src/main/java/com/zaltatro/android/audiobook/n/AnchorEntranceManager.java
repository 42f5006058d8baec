/*
 * Tracks whether the signed-in user is a verified anchor and pushes each result to registered
 * listeners. One shared instance listens for login and logout broadcasts and for MineListItem
 * events on the event bus. Each of these leads to a status that is either worked out locally or
 * fetched through AudioBookApi on an IO thread and delivered on the main thread. The verified mark
 * is stored in AssetSyncState against the user id, so it holds only for that user. release undoes
 * the receiver and event-bus registration made in the constructor.
 */
package com.zaltatro.android.audiobook.n;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.app.minelist.ProgramAnchorEntity;
import com.zaltatro.android.audiobook.asset.main.AssetSyncState;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AnchorEntranceManager {

    public interface StatusFilter{
        boolean accept(AnchorStatusResult result);
    }

    public interface AnchorStatusListener {
        boolean isBusy();

        void onStatusChanged(AnchorStatusResult status);
    }


    /**
     * Listeners are notified in insertion order, and busy ones also decide whether a network check
     * runs when the config entrance is off.
     */
    private LinkedList<AnchorStatusListener> listeners = new LinkedList<>();
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static AnchorEntranceManager instance;
    private final BroadcastReceiver loginReceiver;
    /**
     * The in-flight certificate request, cancelled before each new check and on logout so a stale
     * reply cannot overwrite a newer status.
     */
    private Subscription subscription = null;
    /**
     * Progress of the current check: 1 when a check starts, 3 when it ends with a result, 2 when
     * the request errors or the reply is not a success.
     */
    private ProgramLoadState requestState;
    /**
     * Most recent status sent to listeners; null until the first notification and again right
     * after logout.
     */
    private AnchorStatusResult lastStatus;

    public static AnchorEntranceManager getInstance() {
        if (instance == null) {
            synchronized (AnchorEntranceManager.class) {
                if (instance == null) {
                    instance = new AnchorEntranceManager();
                }
            }
        }
        return instance;
    }


    private AnchorEntranceManager() {
        this.requestState = new ProgramLoadState();
        this.loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DebugLog.enabled) {
                    DebugLog.log("AnchorCreateEntranceMgr",
                            "action:" + action);
                }

                // Actions are matched without regard to case; any action other than these two is
                // ignored.
                if ("com.zaltatro.android.user_login_success"
                        .equalsIgnoreCase(action)) {
                    onLoginSuccess();

                } else {
                    if ("com.zaltatro.android.user_logout"
                            .equalsIgnoreCase(action)) {
                        onLogout();
                    }
                }
            }
        };
        registerReceiver();

        EventBus.getDefault().register(this);

    }

    // Updates the anchor status from an event of type 1 carrying a JSON status
    public void onEventMainThread(MineListItem item) {
        // Only type 1 items are read, and the label must be a JSON object. For example
        // {"status":1} marks the current user verified and reports status 1, while any other
        // status value reports 0. A missing key or malformed JSON is only printed, and no status
        // is sent.
        if (item.getType() == 1) {
            String label = item.getLabel();
            if (!TextUtils.isEmpty(label)) {
                try {
                    JSONObject jsonObject = new JSONObject(label);
                    int status = jsonObject.getInt("status");
                    if (status != 1) {
                        notifyStatusChanged(new AnchorStatusResult(0));
                    } else {
                        // Storing the mark against the current user id is what makes
                        // AnchorUtils.isCurrentUserVerified return true for this user only.
                        AssetSyncState.getInstance().setSyncing(true);
                        AssetSyncState.getInstance().setLastSyncTime(UserPrefs.getValidUserId());
                        notifyStatusChanged(new AnchorStatusResult(1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Undoes the constructor's registrations and drops all listeners and any pending request.
     */
    public void release() {
        unregisterReceiver();
        listeners.clear();
        SubscriptionUtils.unsubscribe(this.subscription);
        EventBus.getDefault().unregister(this);
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");

        BroadcastHelper.registerReceiver(loginReceiver, filter);
    }

    private void unregisterReceiver() {
        BroadcastHelper.unregisterReceiver(loginReceiver);
    }

    private void onLoginSuccess() {
        checkAnchorStatus();
    }

    private void onLogout() {
        // A fresh state object makes isStateReady false until the follow-up check finishes; with
        // no valid user that check reports status 2.
        this.requestState = new ProgramLoadState();
        SubscriptionUtils.unsubscribe(this.subscription);
        lastStatus = null;
        checkAnchorStatus();
    }

    public boolean isEntranceEnabled() {
        // Defaults to 1 when the key is absent, so the entrance is on unless the config holds some
        // other number.
        int newVersion = ConfigManager.getInstance().getInt(AppConstants.ANCHOR_NEW_ENTRANCE, 1);
        return newVersion == 1;

    }

    /**
     * Cancels any earlier request first, so at most one request from this manager is pending. It
     * then reports 2 at once when there is no valid user, or hands off to requestAnchorStatus.
     */
    public void checkAnchorStatus() {
        if (DebugLog.enabled) {
            DebugLog.log("AnchorCreateEntranceMgr", "checkAnchorStatus:");
        }
        SubscriptionUtils.unsubscribe(this.subscription);
        this.requestState.setState(1);
        if (!UserPrefs.hasValidUser()) {
            requestState.setState(3);
            notifyStatusChanged(new AnchorStatusResult(2));
            return;
        } else {
            requestAnchorStatus();
        }
    }


    public boolean isStateReady() {
        return this.requestState != null && this.requestState.isFinished();
    }

    public AnchorStatusResult getStatus(){
        return lastStatus;
    }

    private void requestAnchorStatus() {
        // A user already marked verified is reported as 1 with no network call.
        if (AnchorUtils.isCurrentUserVerified()) {
            requestState.setState(3);
            notifyStatusChanged(new AnchorStatusResult(1));
            return;
        }
        // The request runs when the config entrance is on or when any listener reports busy;
        // otherwise status 0 is sent without asking the server.
        if (hasBlockingListener() || isEntranceEnabled()) {
            if (DebugLog.enabled) {
                DebugLog.log("AnchorCreateEntranceMgr",
                        "doCheck.startReq:" + isEntranceEnabled());
            }
            this.subscription = AudioBookApi.checkCertificateStatus()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ProgramAnchorEntity>() {
                        @Override
                        public void call(ProgramAnchorEntity programAnchorEntity) {
                            handleResult(programAnchorEntity);

                        }

                        public void handleResult(ProgramAnchorEntity entity) {
                            // Request state reflects only whether the reply succeeded, and the
                            // status sent is chosen separately below. It is 1 if the saved mark
                            // now matches this user, 0 with the server's verify status if the data
                            // is valid, and 3 otherwise. Example: a success with verify status 1
                            // saves the mark and sends 1, while a success with verify status 0 and
                            // valid data sends 0 carrying 0.
                            if ((entity != null)
                                    && (entity.isSuccess())) {
                                requestState.setState(3);
                            } else {
                                requestState.setState(2);
                            }

                            saveAnchorVerified(entity);
                            if (AnchorUtils.isCurrentUserVerified()) {
                                notifyStatusChanged(new AnchorStatusResult(1));
                            } else if (entity != null && entity.isDataValid()) {
                                notifyStatusChanged(new AnchorStatusResult(0,
                                        entity.getDataVerifyStatus()));
                            } else {
                                notifyStatusChanged(new AnchorStatusResult(3));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handleError(throwable);

                        }

                        // Any error, including a network failure, marks the request failed and
                        // reports status 3.
                        public void handleError(Throwable error) {
                            requestState.setState(2);
                            notifyStatusChanged(new AnchorStatusResult(3));
                            DebugLog.logError(error);
                        }
                    });
            return;
        }
        requestState.setState(3);
        notifyStatusChanged(new AnchorStatusResult(0));
    }

    private void saveAnchorVerified(ProgramAnchorEntity entity) {
        // Only a successful reply with verify status 1 sets the mark; other replies leave an
        // existing mark untouched rather than clearing it.
        if (entity != null && entity.isSuccess() && entity.getDataVerifyStatus() == 1) {
            AssetSyncState.getInstance().setSyncing(true);
            AssetSyncState.getInstance().setLastSyncTime(UserPrefs.getValidUserId());
        }

    }

    private void notifyStatusChanged(AnchorStatusResult status) {
        if (status != null) {
            // Every result is stamped here with the current config flag, so the code that builds a
            // result need not set isNewEntrance.
            status.setNewEntrance(isEntranceEnabled());
        }

        if (DebugLog.enabled) {
            DebugLog.log("AnchorCreateEntranceMgr",
                    "notifyStatusChanged[listener.size=" + listeners.size() + " ,result:" + status);
        }

        if (CollectionUtils.isNotEmpty(listeners)) {
            for (AnchorStatusListener listener : listeners) {
                listener.onStatusChanged(status);
            }
        }
        // Saved after dispatch, so a listener calling getStatus inside onStatusChanged still sees
        // the previous result.
        this.lastStatus = status;
    }

    public void addListener(AnchorStatusListener listener) {
        // Null and already-registered listeners are ignored, so each listener gets each status
        // once.
        if (!listeners.contains(listener) && listener != null) {
            listeners.add(listener);
        }

    }

    public void removeListener(AnchorStatusListener listener) {
        if (listeners.contains(listener) && listener != null) {
            listeners.remove(listener);
        }
    }

    public boolean hasBlockingListener() {
        boolean result = false;
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (AnchorStatusListener listener : listeners) {
                // Stops at the first listener that reports busy; null entries are skipped.
                if (listener != null && listener.isBusy()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

}
