package com.zaltatro.android.common.delegate;

import com.zaltatro.android.common.activity.AbsBaseActivity;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * An activity with the common parts that it switches on as it needs them: the title bar and the
 * binding of Rx work to its life.
 */
public class DelegateActivity extends AbsBaseActivity {

    private TitleDelegate titleDelegate;
    private TitleDelegate.ListDelegate titleMenuDelegate;
    private PublishSubject<Void> destroySubject;
    private ListDelegate listDelegate;

    public void enableTitleDelegate() {
        titleDelegate = new TitleDelegate(this);
    }

    public void enableTitleDelegate(TitleDelegate.ListDelegate menuDelegate) {
        enableTitleDelegate();
        titleMenuDelegate = menuDelegate;
    }

    /** Switches the activity's list on ({@code android.R.id.list}); its row clicks go to the listener. */
    public void enableListDelegate(DelegateFactory.DelegateMenuListener listener) {
        listDelegate = new ListDelegate(this, listener);
    }

    public ListDelegate getListDelegate() {
        return listDelegate;
    }

    /** Binds the enabled delegates to the activity's views: call it after setContentView. */
    public void initDelegates() {
        if (titleDelegate != null) {
            titleDelegate.init();
            if (titleMenuDelegate != null) {
                titleDelegate.setListDelegate(titleMenuDelegate);
            }
        }
        if (listDelegate != null) {
            listDelegate.init();
        }
    }

    /** findViewById typed to what the caller assigns it to. */
    @SuppressWarnings("unchecked")
    protected <T extends android.view.View> T $(int id) {
        return (T) findViewById(id);
    }

    public TitleDelegate getTitleDelegate() {
        return titleDelegate;
    }

    public void enableRxLifeDelegate() {
        if (destroySubject == null) {
            destroySubject = PublishSubject.create();
        }
    }

    public <T> Observable.Transformer<T, T> bindToLifecycle() {
        enableRxLifeDelegate();
        final PublishSubject<Void> until = destroySubject;
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                return source.takeUntil(until);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (titleDelegate != null) {
            titleDelegate.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (destroySubject != null) {
            destroySubject.onNext(null);
            destroySubject.onCompleted();
            destroySubject = null;
        }
        if (titleDelegate != null) {
            titleDelegate.onDestroy();
        }
        super.onDestroy();
    }

    /** Closes the activity with no closing animation. */
    public void finishWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }

    public void showSuccessedToast(String text) {
        showToast(text);
    }
}
