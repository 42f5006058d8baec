/*
 * Base for in-app pages whose view creation, view setup, back key and teardown all go through an
 * AbsPageDelegate created in the constructor. goBack dispatches a page-loader action to the app
 * session, close finishes the fragment, and attachFragment opens InnerAboutPage with the session's
 * current route. Opening other pages through openPage is rejected.
 */
package com.zaltatro.android.app.miniapp.main.page.inner;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.v4.app.FragmentCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.main.page.MvPageLoader;
import com.zaltatro.android.app.miniapp.main.page.PageNavigator;
import com.zaltatro.android.app.miniapp.main.page.delegate.AbsPageDelegate;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;

public abstract class InnerAbsPage extends DelegateFragment implements Observer, PageNavigator {

    protected AbsPageDelegate pageDelegate;

    public InnerAbsPage() {
        // Created in the constructor, so the delegate exists before onCreateView asks it for the
        // view.
        pageDelegate = new AbsPageDelegate(this, this);
    }

    @Override
    public void onChanged(Object o) {
        // Assumes the observed values are always MiniAppState; subclasses react by overriding
        // onMiniAppEvent.
        onMiniAppEvent((MiniAppState) o);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return pageDelegate.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageDelegate.onViewCreated(view, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled. Every other key returns false without reaching the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = pageDelegate.onKeyDown(keyCode, event);
            // The delegate gets the back key first; the superclass only sees it if the delegate
            // does not handle it.
            return handled || super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Empty by default, so state changes are ignored unless a subclass overrides this.
     */
    public void onMiniAppEvent(MiniAppState appInfo) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageDelegate.onDestroyView();
    }

    @Override
    public void goBack() {
        // Navigation back goes through the session as a dispatched action rather than finishing
        // this fragment.
        MiniAppManager.getInstance().getAppSession().dispatch(MvPageLoader.create(1));
    }

    @Override
    public void close() {
        finish();
    }

    public void refreshDelegate() {
        getDelegate().refreshMiniBar();
    }

    @Override
    public void attachFragment(FragmentCompat fragment) {
        // The route is read at call time and passed under the key InnerAboutPage reads.
        AppRouteEntity info = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
        Bundle bundle = new Bundle();
        bundle.putParcelable("current_app_info", info);
        getDelegate().switchFragment((AbsFrameworkFragment) fragment, InnerAboutPage.class, bundle, true, false, false);
    }

    @Override
    public void openPage(int pagePos, Class<? extends FragmentCompat> fragmentClass, Bundle args) {
        // Any caller of openPage on these pages gets an exception.
        throw new UnsupportedOperationException("not support now");
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
