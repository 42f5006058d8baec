package com.zaltatro.android.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * A page of swiped tabs under a title bar. Once its views are made it switches the title bar and the
 * tabs on, lets the page set up its title ({@link #initTitleBar()}) and loads its content, which by
 * default builds the tabs from the pages that {@link #buildSwipeDelegate()} gives. The page hears
 * the tabs' page changes as their {@link DelegateHelper.DelegateListener}.
 */
public abstract class BaseSwipeTabFragment extends DelegateFragment implements DelegateHelper.DelegateListener {

    /** The pages of the tabs, with their titles and tags, in tab order. */
    public abstract SwipeDelegate.PageAdapter buildSwipeDelegate();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        initTitleBar();
        loadContent();
    }

    /** Sets up the title bar; the bar is bound when this runs. */
    public void initTitleBar() {
    }

    /** Loads what the page shows: by default its tabs. */
    public void loadContent() {
        setupTabs();
    }

    /** Builds the tabs from {@link #buildSwipeDelegate()} and shows them. */
    protected void setupTabs() {
        SwipeDelegate.PageAdapter adapter = buildSwipeDelegate();
        if (adapter != null && getSwipeDelegate() != null) {
            getSwipeDelegate().setAdapter(adapter);
        }
    }

    /**
     * The tab page of the class kept under tag by this page (one that the system restored), or a new
     * one; a class that can't be made gives null.
     */
    protected AbsFrameworkFragment findOrCreateFragment(Class<? extends AbsFrameworkFragment> cls, String tag) {
        Fragment kept = isAdded() ? getChildFragmentManager().findFragmentByTag(tag) : null;
        if (cls.isInstance(kept)) {
            return (AbsFrameworkFragment) kept;
        }
        try {
            return cls.newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (getSwipeDelegate() != null) {
            getSwipeDelegate().notifyFirstStart();
        }
    }
}
