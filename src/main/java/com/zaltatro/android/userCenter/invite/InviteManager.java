/*
 * Holds the current user's contact-invite state and decides whether the invite prompt may still be
 * shown. InviteState mirrors one row of ContactFriendNotificationTable: persistState writes it on
 * a background executor, and its callback methods fill it from a load or reset it. markDialogShown
 * and markInviteCompleted change the shared state only while shouldShowInvite holds, and a logout
 * broadcast clears it. startListening registers the logout receiver and the sync listener, and
 * stopListening undoes both, so they are called in that order. Every entry point returns at once
 * while the contact feature is disabled.
 */
package com.zaltatro.android.userCenter.invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.Arrays;

import rx.Subscription;

public class InviteManager implements ContactInviteManager.ContactSyncListener {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static InviteManager instance = new InviteManager();

    public static InviteManager getInstance() {
        return InviteManager.instance;
    }

    private Subscription subscription = null;
    private InviteState state;
    private BroadcastReceiver logoutReceiver;

    /**
     * A value object compared on all seven fields, with hashCode built from the same fields so
     * that equal states hash alike.
     */
    public final static class InviteState implements ContactFriendNotificationTable.ContactMessageCallback, Serializable, Cloneable {
        public long userId;
        public int status;
        public long timestamp;
        public boolean dialogShown;
        public boolean completed;
        public String friendName;
        public String friendMobile;

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if ((other == null) || (getClass() != other.getClass())) {
                return false;
            }
            InviteState event = (InviteState) other;
            return (((this.userId == event.userId) && (this.status == event.status)) && (this.timestamp == event.timestamp)) && (this.dialogShown == event.dialogShown) && (this.completed == event.completed) && (StringUtils.isEqual(this.friendName, event.friendName)) && (StringUtils.isEqual(this.friendMobile, event.friendMobile));
        }

        @Override
        public final int hashCode() {
            return Arrays.hashCode(new Object[]{Long.valueOf(this.userId), Integer.valueOf(this.status), Long.valueOf(this.timestamp), Boolean.valueOf(this.dialogShown), Boolean.valueOf(this.completed), this.friendName, this.friendMobile});
        }

        public InviteState() {
            reset();
        }

        private void reset() {
            // A fresh state belongs to the logged-in user and has status 0 and the current time,
            // so shouldShowInvite treats it as nothing to show.
            this.userId = UserPrefs.getValidUserId();
            this.status = 0;
            this.timestamp = System.currentTimeMillis();
            this.dialogShown = false;
            this.completed = false;
            this.friendName = null;
            this.friendMobile = null;
        }

        @Override
        public void onMessage(long userId, int status, long timestamp, boolean dialogShown, boolean completed, String friendName, String friendMobile) {
            // Filled by loadMessage: dialogShown comes from flag bit 1 and completed from bit 2,
            // matching the order in which persistState passes them to saveMessage.
            this.userId = userId;
            this.status = status;
            this.timestamp = timestamp;
            this.completed = completed;
            this.dialogShown = dialogShown;
            this.friendMobile = friendMobile;
            this.friendName = friendName;
        }

        @Override
        public void onError(Throwable e) {
            // A failed load falls back to the default state instead of keeping partial data.
            reset();
        }
    }

    private final class LogoutReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (DisplayUtils.isContactFeatureDisabled()) return;
            if ("com.zaltatro.android.user_logout".equals(intent.getAction())) {
                // On logout the subscription is dropped and the state cleared, so shouldShowInvite
                // returns false until a new state is set.
                cancelSubscription();
                state = null;
            }
        }
    }

    private static void persistState(final InviteState state) {
        if (DisplayUtils.isContactFeatureDisabled()) return;

        // Nothing is written for a missing state or a non-positive user id, which matches
        // loadMessage rejecting ids below 1.
        if (state == null || state.userId <= 0)
            return;

        // The runnable reads the state's fields when it runs, not when it is queued, so any
        // changes made in between are what get saved.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactFriendNotificationTable.saveMessage(state.userId, state.status, state.timestamp, state.dialogShown, state.completed, state.friendName, state.friendMobile);
            }
        });
    }

    public void markDialogShown() {
        if (DisplayUtils.isContactFeatureDisabled()) return;

        if (shouldShowInvite() && !state.dialogShown) {
            state.dialogShown = true;
            persistState(state);
        }
    }

    public void markInviteCompleted() {
        if (DisplayUtils.isContactFeatureDisabled()) return;

        if (shouldShowInvite() && !state.completed) {
            // Completing also marks the dialog as shown, so both flag bits are saved and a later
            // markDialogShown does nothing. InviteCompletedEvent is posted only on the first
            // completion.
            state.dialogShown = true;
            state.completed = true;
            persistState(state);
            EventBus.getDefault().post(new InviteCompletedEvent());
        }
    }

    private boolean shouldShowInvite() {
        if (DisplayUtils.isContactFeatureDisabled()) return false;

        if (state == null)
            return false;
        // Showing needs a logged-in user, an unfinished invite and a nonzero status, so a fresh or
        // reset state never qualifies.
        return UserPrefs.hasValidUser() && !state.completed && state.status != 0;
    }

    public void startListening() {
        if (DisplayUtils.isContactFeatureDisabled()) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_logout");
        logoutReceiver = new LogoutReceiver();

        BroadcastHelper.registerReceiver(logoutReceiver, filter);

        ContactInviteManager.getInstance().addListener(this);
    }

    private void cancelSubscription() {
        if (DisplayUtils.isContactFeatureDisabled()) return;

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void stopListening() {
        if (DisplayUtils.isContactFeatureDisabled()) return;

        cancelSubscription();

        // Unregisters the receiver held in the field, which startListening replaces on each call,
        // so only the latest receiver is removed.
        BroadcastHelper.unregisterReceiver(logoutReceiver);

        ContactInviteManager.getInstance().removeListener(this);
    }

    @Override
    public void onRefresh() {
        if (DisplayUtils.isContactFeatureDisabled()) return;
    }

    @Override
    public void onError(Throwable error) {

    }
}
