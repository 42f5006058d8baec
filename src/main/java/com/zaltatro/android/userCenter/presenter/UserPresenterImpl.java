/*
 * Loads paged contacts the user doesn't follow and sends follow requests through UserDataSource.
 * Each blocking call runs on the I/O scheduler, and results reach UserView on the main thread.
 * Contacts are converted to UserEntry objects and shown, after a toast, only when at least one
 * arrives. Each subscription is kept in a list that detach unsubscribes. The constructor also
 * registers on the EventBus for ProgressRecord events, and detach unregisters, so detach must be
 * called to release the instance.
 */
package com.zaltatro.android.userCenter.presenter;

import com.zaltatro.android.userCenter.contacts.NotFollowContactProtocol;
import com.zaltatro.android.userCenter.data.UserDataSource;
import com.zaltatro.android.userCenter.data.UserDataSourceImpl;
import com.zaltatro.android.userCenter.model.UserEntry;
import com.zaltatro.android.userCenter.view.UserView;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.ProgressRecord;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserPresenterImpl implements UserPresenter {

    private UserView view;
    private UserDataSource dataSource;
    /**
     * Grows by one with each load or follow call until detach clears it.
     */
    private ArrayList<Subscription> subscriptions;

    public UserPresenterImpl(UserView view) {
        this.view = view;
        dataSource = new UserDataSourceImpl();
        subscriptions = new ArrayList<>();
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadItems(final int page, final int pageSize) {
        // The empty string only starts the chain; its value is never read.
        Observable<String> valueObservable = Observable.just("");

        // subscribeOn(io) runs the fetch off the main thread; a missing data source or a null
        // result yields null contacts.
        Subscription subscription = valueObservable.subscribeOn(Schedulers.io()).map(new Func1<String, List<NotFollowContactProtocol.ContactItem>>() {
            @Override
            public List<NotFollowContactProtocol.ContactItem> call(String value) {
                if (dataSource != null) {
                    NotFollowContactProtocol.NotFollowContactResult result = dataSource.fetchItems(page, pageSize);
                    if (result != null) {
                        return result.contacts;
                    }
                }

                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<List<NotFollowContactProtocol.ContactItem>, List<UserEntry>>() {
            @Override
            public List<UserEntry> call(List<NotFollowContactProtocol.ContactItem> items) {
                // Runs on the main thread after observeOn; null or empty input gives an empty
                // list, which the next step skips.
                List<UserEntry> entries = new ArrayList<>();

                if (items != null && items.size() > 0) {
                    for (NotFollowContactProtocol.ContactItem contactItem : items) {
                        UserEntry userEntry = new UserEntry();
                        userEntry.setName(contactItem.getNickName());
                        userEntry.setImageUrl(contactItem.getAddrName());
                        userEntry.setSignature(contactItem.getPic());
                        userEntry.setUserId(contactItem.getUserId());
                        userEntry.setSelected(false);
                        entries.add(userEntry);
                    }
                }

                return entries;
            }
        }).map(new Func1<List<UserEntry>, Object>() {
            @Override
            public Object call(List<UserEntry> userEntries) {
                // Only non-empty lists reach the view, so an empty page shows neither the toast
                // nor any change.
                if (userEntries != null && userEntries.size() > 0) {
                    if (view != null) {
                        view.showToast("你可能认识的人");
                        view.showItems(userEntries);
                    }
                }
                return null;
            }
        }).subscribe();

        subscriptions.add(subscription);
    }

    @Override
    public void follow(final int type, final long userId) {
        // The follow request runs on the I/O scheduler; a missing data source yields a null
        // result, which is reported as failure.
        Subscription subscription = Observable.just(userId).subscribeOn(Schedulers.io()).map(new Func1<Long, FollowResult2>() {

            @Override
            public FollowResult2 call(Long userId) {
                if (dataSource != null) {
                    return dataSource.requestFollow(type, userId);
                }

                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult2>() {
            @Override
            public void call(FollowResult2 userFollowResult) {
                onFollowSuccess(userFollowResult);
            }

            // Reports success for a successful result or error code 31702; a null result or any
            // other error reports failure. Either way the view gets the id that was requested.
            public void onFollowSuccess(FollowResult2 result) {
                // error code 31702 is treated as a successful follow
                if (result != null && (result.isSuccess() || result.getErrorCode() == 31702)) {
                    if (view != null) {
                        view.onFollowResult(true, userId);
                    }
                } else {
                    if (view != null) {
                        view.onFollowResult(false, userId);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onFollowError(throwable);
            }

            // Exceptions also report failure for the same id, so the view gets an answer whether
            // the call returned or threw.
            public void onFollowError(Throwable throwable) {
                if (view != null) {
                    view.onFollowResult(false, userId);
                }
            }
        });

        subscriptions.add(subscription);
    }

    @Override
    public void detach() {
        // Unsubscribes anything still running so late results don't reach the view after detach,
        // then empties the list.
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        subscriptions.clear();

        // Balances the register call in the constructor.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name; the
     * record's progress is passed on as a position together with its timestamp.
     */
    public void onEventMainThread(ProgressRecord record) {
        int position = record.getProgress();

        if (view != null) {
            view.updateState(record.getTimestamp(), position);
        }
    }
}
