package com.zaltatro.android.app.minigame.delegate;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;

/**
 * Base of the mini-game pages of the main frame: the page makes its view in
 * {@link #createContentView}, hears of the mini app's state as an observer of it, and names the
 * listener of its swiped tabs ({@link #setDelegateListener}) before it switches them on with
 * {@link #enableSwipeDelegate()}; the tab strip's scrolling reaches it as onTabScrolled and
 * onTabScrollStateChanged.
 */
public abstract class MiniGameDelegateFragment extends DelegateFragment implements Observer<MiniAppState> {

    private DelegateHelper.DelegateListener delegateListener;

    /** The page's view. */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    /** The listener that the swiped tabs switched on later report to. */
    public void setDelegateListener(DelegateHelper.DelegateListener listener) {
        this.delegateListener = listener;
    }

    /** Switches the swiped tabs on, reporting to the listener given by setDelegateListener. */
    @Override
    public void enableSwipeDelegate() {
        enableSwipeDelegate(new DelegateHelper.DelegateListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                onTabScrolled(position, positionOffset, positionOffsetPixels);
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageChanged(int position) {
                if (delegateListener != null) {
                    delegateListener.onPageChanged(position);
                }
            }

            @Override
            public void onPageSelectedAfterAnimation(int position) {
                if (delegateListener != null) {
                    delegateListener.onPageSelectedAfterAnimation(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                onTabScrollStateChanged(state);
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageReselected(int position) {
                if (delegateListener != null) {
                    delegateListener.onPageReselected(position);
                }
            }

            @Override
            public void onTabSelected(int position) {
                if (delegateListener != null) {
                    delegateListener.onTabSelected(position);
                }
            }

            @Override
            public void onTabReselected(int position) {
                if (delegateListener != null) {
                    delegateListener.onTabReselected(position);
                }
            }
        });
    }

    /** The tabs' pager is scrolled between position and the next page. */
    public void onTabScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /** The tabs' pager's scroll state changed (a ViewPager scroll state). */
    public void onTabScrollStateChanged(int state) {
    }

    /** The mini app's state changed. */
    @Override
    public void onChanged(MiniAppState state) {
    }
}
