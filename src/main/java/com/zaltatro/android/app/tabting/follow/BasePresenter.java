/*
 * Base for tab presenters built on a DelegateFragment. It keeps the fragment's context, the
 * Callback that receives loaded TabModels or an error, and the Rx Subscriptions that subclasses
 * register through getSubscriptions(). start() stores the callback and, when asked, calls the
 * overridable reset() before a subclass begins loading. checkNetwork gates requests and can show
 * feedback to the user, and unsubscribeAll cancels pending work.
 */
package com.zaltatro.android.app.tabting.follow;

import android.content.Context;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

import java.util.ArrayList;

import rx.Subscription;

public class BasePresenter {

    protected Context context;
    /**
     * Written by start and setCallback; subclasses check it for null before each use.
     */
    protected Callback callback;
    private DelegateFragment fragment;
    private ArrayList<Subscription> subscriptions;

    public interface Callback {
        void onSuccess(TabModel... datas);

        void onError(Object msg);
    }

    public boolean isNetworkAvailable() {
        return checkNetwork(true);
    }

    /**
     * b only controls whether the user is told why the check failed: a toast when the device has
     * no connection, or the offline tip when EnvManager reports offline. Returns true only when
     * both checks pass.
     */
    public boolean checkNetwork(boolean b) {
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            if (b) {
                ToastUtils.show(getContext(), R.string.c2a);
            }
            return false;
        }
        if (!EnvManager.isOnline()) {
            if (b) {
                DisplayUtils.showOfflineTip(getContext());
            }
            return false;
        }
        return true;
    }

    public void start(Callback callback, boolean sleep) {
        this.callback = callback;
        if (sleep) {
            reset();
        }
    }

    public void reset() {

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public BasePresenter(DelegateFragment fragment) {
        this.fragment = fragment;
        // Read once here, so getContext() returns whatever the fragment held at construction.
        context = fragment.getContext();
        subscriptions = new ArrayList<>();
    }

    /**
     * Entries that are already unsubscribed are skipped, and the list is emptied so a later call
     * does not visit them again.
     */
    public void unsubscribeAll() {
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        subscriptions.clear();
    }

    public ArrayList<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns -1 when there is no model or no loader, otherwise the loader's index.
     */
    public static int getSourceId(TabModel data) {
        if (data != null &&
                data.getLoader() != null) {
            return data.getLoader().getIndex();
        }
        return -1;
    }


}
