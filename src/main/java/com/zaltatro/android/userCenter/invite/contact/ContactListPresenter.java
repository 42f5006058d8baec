/*
 * Presents the phone-contact invite screen on top of BaseInvitePresenter, pushing loading, empty
 * and no-network states to currentView. Phone contacts are read on the io scheduler and handed to
 * the view on the main thread. Each Rx subscription is added to the inherited subscriptions
 * collection. getContacts supplies the grouped list from the ContactInviteManager singleton, and
 * the follow hooks forward single-user and bulk results to the view.
 */
package com.zaltatro.android.userCenter.invite.contact;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.invite.BaseInvitePresenter;
import com.zaltatro.android.userCenter.invite.ContactInviteManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.database.contact.LocalContactLoader;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class ContactListPresenter extends BaseInvitePresenter {

    @Override
    protected boolean canShowInvite() {
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            currentView.showToast(KGApplication.getContext().getString(R.string.c2a));
            currentView.hideLoading();
            return false;
        } else if (EnvManager.isOnline()) {
            return true;
        } else {
            currentView.showNoNetwork();
            currentView.hideLoading();
            return false;
        }
    }

    @Override
    protected boolean canRequest() {
        return checkNetworkAndOnline();
    }

    /**
     * The read runs on the io scheduler and the result is delivered on the main thread; a null or
     * empty list shows the no-people state instead of an empty list.
     */
    protected void loadContacts() {
        Subscription subscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return readContacts(o);
            }

            public ArrayList<LocalContactEntity> readContacts(Object o) {
                return LocalContactLoader.readPhoneContacts();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onContactsLoaded((ArrayList<LocalContactEntity>) o);
            }

            public void onContactsLoaded(ArrayList<LocalContactEntity> contacts) {
                if (contacts != null && contacts.size() > 0) {
                    ContactListPresenter.this.currentView.showContacts(contacts);
                } else {
                    ContactListPresenter.this.currentView.contactsHasNoPeople();
                }
            }
        });
        // Kept in the shared subscriptions collection so the base presenter can manage it with the
        // others.
        this.subscriptions.add(subscription);
    }

    @Override
    public void loadData() {
        DebugLog.log("invite", "loadData 0");
        // Loading is shown before the base flow starts so the view is busy while the inherited
        // load steps run.
        this.currentView.showLoading();
        super.loadData();
    }

    /**
     * Checks on the io scheduler only whether the phone has any contacts, then shows the manager's
     * grouped contacts instead of reading them again.
     */
    public void refreshContacts() {
        this.currentView.showLoading();
        Subscription subscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return checkPhoneContacts(o);
            }

            public Boolean checkPhoneContacts(Object o) {
                return LocalContactLoader.hasPhoneContacts();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onPhoneContactsChecked((Boolean) o);
            }

            public void onPhoneContactsChecked(Boolean hasContacts) {
                // The bottom bar's counts are brought up to date first, on the main thread.
                ContactListPresenter.this.currentView.showBottomView();
                if (hasContacts) {
                    ContactListPresenter.this.currentView.showContacts(getContacts());
                } else {
                    ContactListPresenter.this.currentView.contactsHasNoPeople();
                }
            }
        });
        this.subscriptions.add(subscription);
    }

    @Override
    protected List<LocalContactEntity> getContacts() {
        return ContactInviteManager.getInstance().getGroupedContacts();
    }

    @Override
    protected void onUserFollowed(LocalContactEntity contact) {
        // A single follow only updates that contact's row.
        this.currentView.updateContact(contact);
    }

    @Override
    protected void onFollowFinished(int groupMode) {
        // A bulk follow passes its group mode on to the view.
        this.currentView.onFollowAllSuccess(groupMode);
    }
}
