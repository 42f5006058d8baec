/*
 * Base screen for a fragment with five mutually exclusive content areas: a header, a retry view, a
 * bottom view and two RecyclerViews. After the activity is created, initViews looks up these
 * views, routes retry clicks through onClick and dispatchClick to the overridable onRetryClick,
 * and hides the soft keyboard when either list starts a drag. updatePageState records a numeric
 * state and makes exactly one area visible. checkNetwork gives subclasses a shared connectivity
 * gate with optional user feedback.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class PostRecordBaseFragment extends DelegateFragment implements View.OnClickListener {

    protected KGRecyclerView recyclerView;
    protected View headerView;
    protected View retryView;
    protected View bottomView;
    protected KGRecyclerView secondRecyclerView;

    /**
     * Current area code, 1 to 5, as switched by updatePageState; setPageState stores it without
     * touching view visibility.
     */
    protected int pageState;

    /**
     * Only the retry view's click reaches a hook here; clicks on any other view are ignored.
     */
    public void dispatchClick(View v) {
        if (v.getId() == R.id.d5u) {
            onRetryClick(v);
        }
    }

    protected void onRetryClick(View v) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super so the layout exists; subclasses that call super.onActivityCreated
        // first can rely on the view fields being set.
        initViews();
    }

    protected boolean isMainThread() {
        // Compared by identity with the application's recorded main thread; subclasses use this to
        // decide whether to touch views directly or post to a handler.
        return Thread.currentThread() == KGCommonApplication.getMainThread();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    private void initViews() {
        headerView = findViewById(R.id.c75);
        retryView = findViewById(R.id.d5u);
        bottomView = findViewById(R.id.a90);
        recyclerView = (KGRecyclerView) findViewById(com.zaltatro.common.R.id.recycler_view);
        secondRecyclerView = (KGRecyclerView) findViewById(R.id.ivl);

        retryView.setOnClickListener(this);
        // Both lists get their own listener so dragging either one closes the keyboard.
        recyclerView.addOnScrollListener(new ScrollListener());
        secondRecyclerView.addOnScrollListener(new ScrollListener());
    }

    protected int getPageState() {
        return pageState;
    }

    protected void setPageState(int pageState) {
        // Changes only the recorded state; no view is shown or hidden.
        this.pageState = pageState;
    }

    public class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                hideSoftInput();
            }
        }

    }

    protected void updatePageState(int pageState) {
        // Each case shows one area and hides the other four; for example, state 4 shows
        // recyclerView and hides the rest. A value outside 1 to 5 is stored but leaves visibility
        // unchanged.
        this.pageState = pageState;
        switch (pageState) {
            case 1:
                showViews(headerView);
                hideViews(retryView, bottomView, recyclerView, secondRecyclerView);
                break;
            case 2:
                showViews(retryView);
                hideViews(headerView, bottomView, recyclerView, secondRecyclerView);
                break;
            case 3:
                showViews(bottomView);
                hideViews(headerView, retryView, recyclerView, secondRecyclerView);
                break;
            case 4:
                showViews(recyclerView);
                hideViews(headerView, retryView, bottomView, secondRecyclerView);
                break;
            case 5:
                showViews(secondRecyclerView);
                hideViews(headerView, retryView, bottomView, recyclerView);
                break;
        }
    }

    public boolean checkNetwork(boolean showToast) {
        // The device connection is checked first and EnvManager.isOnline second, so each failure
        // gets its own feedback: a toast for no connection, the offline tip otherwise.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            if (showToast) {
                ToastUtils.show(getContext(), R.string.c2a);
            }
            return false;
        } else if (!EnvManager.isOnline()) {
            if (showToast) {
                DisplayUtils.showOfflineTip(getContext());
            }
            return false;
        } else {
            return true;
        }
    }

    public static void showViews(View... views) {
        // Null arrays and null entries are skipped, and visibility is set only when it differs,
        // which avoids redundant layout work.
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view != null && view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static void hideViews(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view != null && view.getVisibility() != View.GONE) {
                    // GONE rather than INVISIBLE, so hidden areas take no layout space.
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are swallowed so the click is always dispatched.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignore) {

        }
        dispatchClick(v);
    }
}
