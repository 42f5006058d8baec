/*
 * Fills a tab with a fragment created at runtime from a KTV module, switching between a loading
 * state and a tappable error state. Once the view exists, findViews picks up the two state views
 * and shows the loading state. Then loadData looks up the module on BackgroundExecutor and posts a
 * LiveRecommendLoader to UiHandler. The loader builds the named fragment and passes it to the
 * listener stored by showIncomeTag. A null module or any throwable shows the error view instead,
 * and tapping that view shows the loading state again and repeats the load.
 */
package com.zaltatro.ktv.android.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.mymusic.playlist.FragmentPageListener;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.ktv.android.common.helper.UiHandler;
import com.zaltatro.ktv.android.dynamic.KtvSwipeBaseFragment;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

@FragmentId(insertPlayIcon = 393818542)
public class LiveMainXTabFragment extends KtvSwipeBaseFragment {

    private View bottomLimitedFreeIcon;
    private View bottomFlagIcon;
    /**
     * Receives the created fragment. If it is still null when a loader runs, the call throws
     * inside the loader's try block and the tab falls back to the error view.
     */
    protected FragmentPageListener showIncomeTag;

    public void showIncomeTag(FragmentPageListener listener) {
        this.showIncomeTag = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_follow_k_circle_adapter, container, false);
    }

    @Override
    public void onUserVisibleChanged(boolean isLastSinger) {

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
    }

    @Override
    protected boolean supportsSwipe() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first. It assigns the two state views that the loader posted by
        // loadData toggles later.
        findViews(view);
        loadData();
    }

    @Override
    public void onTabReselected() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

    private void findViews(View view) {
        bottomLimitedFreeIcon = view.findViewById(R.id.kg_k_circle_error_layout);
        bottomFlagIcon = view.findViewById(R.id.loading_bar);

        // The initial state is the loading one, matching the load that onViewCreated starts right
        // after this method.
        incomeTagView();
        bottomLimitedFreeIcon.setOnClickListener(new View.OnClickListener() {
            public void retry(View view) {
                LiveMainXTabFragment.this.incomeTagView();
                LiveMainXTabFragment.this.loadData();
            }

            @Override
            public void onClick(View v) {
                // The reporting call is wrapped in a catch of Throwable, so a failure there can
                // never stop the retry below.
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable t) {
                }

                this.retry(v);
            }
        });
    }

    /**
     * Hides the retry view and shows bottomFlagIcon; showErrorView sets exactly the opposite
     * visibilities.
     */
    private void incomeTagView() {
        bottomLimitedFreeIcon.setVisibility(View.GONE);
        bottomFlagIcon.setVisibility(View.VISIBLE);
    }

    protected void showErrorView() {
        bottomLimitedFreeIcon.setVisibility(View.VISIBLE);
        bottomFlagIcon.setVisibility(View.GONE);
    }

    /**
     * Each call queues its own lookup and loader, so every successful run hands a new fragment to
     * the listener.
     */
    protected void loadData() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The module lookup runs on the background executor. The loader touches views, so
                // it is handed to UiHandler with no delay rather than run on this thread.
                KtvDialogFactory dialogFactory = KtvModuleManager.getModule("LiveMainXTabFragment");
                LiveMainXTabFragment.LiveRecommendLoader liveRecommendLoader = new LiveMainXTabFragment.LiveRecommendLoader(dialogFactory);
                UiHandler.postDelayed(liveRecommendLoader, 0L);
            }
        });
    }

    // Creates the recommend fragment from the KTV module and hands it to the page listener; shows the error view on failure.
    private class LiveRecommendLoader implements Runnable {
        /**
         * This is null when the module lookup returned nothing, and run checks for that case
         * before anything else.
         */
        private KtvDialogFactory dialogFactory;

        LiveRecommendLoader(KtvDialogFactory dialogFactory) {
            this.dialogFactory = dialogFactory;
        }

        @Override
        public void run() {
            KtvDialogFactory dialogFactory = this.dialogFactory;
            if (dialogFactory == null) {
                LiveMainXTabFragment.this.showErrorView();
            } else {
                // Cleared only after the listener call returns, so a throw at any step of the try
                // leaves it true.
                boolean isError = true;

                try {
                    // Class.newInstance needs an accessible no-argument constructor. Otherwise it
                    // throws InstantiationException or IllegalAccessException, both of which are
                    // caught below.
                    Fragment fragment = (Fragment) dialogFactory.getKtvTarget().getFragmentClass("LiveRoomRecommendNewestFragment").newInstance();
                    // The child gets the same arguments this tab was given.
                    fragment.setArguments(LiveMainXTabFragment.this.getArguments());
                    ((KtvSwipeBaseFragment) fragment).setFragmentFirstStartInvoked();
                    // If the module's class does not extend KtvSwipeBaseFragment, these casts
                    // throw ClassCastException, which the Exception branch catches.
                    LiveMainXTabFragment.this.showIncomeTag.onPageSelected((KtvSwipeBaseFragment) fragment, 3);
                    isError = false;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (java.lang.Error error) {
                    error.printStackTrace();
                }

                // Exception and Error are both caught above, so any failure in the try ends here
                // with the error view.
                if (isError) {
                    LiveMainXTabFragment.this.showErrorView();
                }
            }
        }
    }
}
