/*
 * Fragment base that can add a TitleDelegate whose title tap scrolls the list back to its first
 * item, and that releases its title and swipe delegates in onDestroy.
 */
package com.zaltatro.fanxing.base;

import android.widget.AbsListView;

/**
 * 需要对ABS类list类型的fragment按需封装
 */
public class DelegateFragment extends BaseFragment {
    private TitleDelegate mTitleDelegate;
    private SwipeDelegate swipeDelegate;
    private AbsListView mListView;

    /**
     * Must run before setOnTitleClickListener, because the setter does nothing while no
     * TitleDelegate exists.
     */
    public void enableTitleDelegate() {
        mTitleDelegate = new TitleDelegate(this);
        setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {
            @Override
            public void onTitleClick() {
                scrollToHead();
            }
        });
    }

    public void setOnTitleClickListener(TitleDelegate.OnTitleClickListener onTitleClickListener) {
        if (getTitleDelegate() != null) {
            getTitleDelegate().setOnTitleClickListener(onTitleClickListener);
        }
    }

    public TitleDelegate getTitleDelegate() {
        return mTitleDelegate;
    }

    /**
     * 回到顶端
     */
    public void scrollToHead() {
        // Does nothing until a list is assigned and has child views.
        if (mListView != null && mListView.getChildCount() > 0) {
            mListView.setSelection(0);
        }
    }

    public void releaseSwipeDelegate() {
        if (swipeDelegate != null) {
            swipeDelegate.release();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mTitleDelegate != null) {
            mTitleDelegate.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Delegates are released after super.onDestroy. A null swipeDelegate is skipped.
        super.onDestroy();

        releaseSwipeDelegate();
        if (mTitleDelegate != null) {
            mTitleDelegate.onDestroy();
        }
    }
}
