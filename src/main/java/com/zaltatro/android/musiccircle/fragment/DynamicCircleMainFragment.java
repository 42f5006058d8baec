/*
 * Shows circle categories as a vertical tab list beside a pager that holds one
 * DynamicCircleListFragment per category. onViewCreated binds the views and shows the loading
 * state. It then registers a skin receiver and, 300 ms later, calls loadTabs. loadTabs fetches the
 * tab list from DynamicCircleRepository; its callback refills the shared tabs list, which
 * setupTabs then pushes into the adapter and the tab view. Swiping is turned off, so the pager
 * changes page only when a tab is picked. The loading, empty and error views act as mutually
 * exclusive overlays, and a click on the error view runs loadTabs again.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.DynamicCircleRepository;
import com.zaltatro.android.musiccircle.bean.DynamicCircleListResult;
import com.zaltatro.android.musiccircle.bean.DynamicCircleTab;
import com.zaltatro.android.musiccircle.widget.FluentOptions;
import com.zaltatro.android.musiccircle.widget.VerticalTabView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@com.zaltatro.common.base.FragmentId(id=891412567)
public class DynamicCircleMainFragment extends com.zaltatro.android.common.delegate.DelegateFragment {
    private com.zaltatro.common.swipeTab.SwipeViewPage viewPager = null;
    private DynamicCircleMainFragment.TabPagerAdapter tabAdapter = null;
    /**
     * Shared by the repository callback, setupTabs and TabPagerAdapter: the adapter reads its
     * count and each page's tab from here, so the list must be refilled before
     * notifyDataSetChanged is called.
     */
    private ArrayList<com.zaltatro.android.musiccircle.bean.DynamicCircleTab> tabs = new ArrayList();
    private DynamicCircleRepository requester = new DynamicCircleRepository();
    private View loadingView = null;
    private View emptyView = null;
    private View errorView = null;
    /**
     * Created at most once per view, registered in onViewCreated, then unregistered and nulled in
     * onDestroyView, so a recreated view registers a fresh receiver.
     */
    private com.zaltatro.android.musiczone.view.SkinController contentLoader = null;
    private VerticalTabView tabView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the root of s6 are not
        // resolved against the container.
        View rootView = inflater.inflate(R.layout.s6, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before showLoading, because the show methods use the overlay views
        // that initViews looks up.
        this.initViews();
        this.showLoading();
        if(this.contentLoader == null) {
            this.contentLoader = new com.zaltatro.android.musiczone.view.SkinController(null) {
                @Override
                public void refreshSkin() {
                    // re-apply the current tab data on the main thread
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            DynamicCircleMainFragment.this.tabView.setData(DynamicCircleMainFragment.this.tabView.getData());
                        }
                    });
                }
            };
            this.contentLoader.registerReceiver();
        }

        // Posted on the root view's queue, so the load starts 300 ms after the view exists;
        // loadTabs shows the loading state again itself.
        this.getView().postDelayed(new Runnable() {
            public void run() {
                DynamicCircleMainFragment.this.loadTabs();
            }
        }, 300L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(this.contentLoader != null) {
            this.contentLoader.unregisterReceiver();
            this.contentLoader = null;
        }

    }

    private void loadTabs() {
        this.showLoading();
        // getArguments must be non-null here. A missing activity_id reads as 0, and a missing
        // key_mode reads as 0, which selects request mode 1; the picker sets key_mode to 1, which
        // selects mode 2.
        long activityId = this.getArguments().getLong("activity_id");
        this.requester.fetchCircleList(activityId, 0, this.getArguments().getInt("key_mode") == 1?2:1, null, new DataCallback2() {
            @Override
            public void onResult(Object o) {
                // The callback result is cast without a check, so a result of any other type would
                // throw here.
                DynamicCircleListResult result = (DynamicCircleListResult) o;
                if(DebugLog.enabled) {
                    DebugLog.log("log.test.thread", Thread.currentThread().getName());
                }

                // Outcomes: a null result or a status other than 1 shows the error view; status 1
                // with a null or empty tab list shows the empty view; otherwise the tabs are
                // rebuilt and the content is shown.
                if(result != null) {
                    if(result.getStatus() == 1) {
                        List tabList = result.getTabs();
                        if(tabList != null && tabList.size() >= 1) {
                            // Clearing first makes a retry replace the old tabs instead of
                            // appending to them.
                            DynamicCircleMainFragment.this.tabs.clear();
                            Iterator iterator = tabList.iterator();

                            while(iterator.hasNext()) {
                                DynamicCircleTab tab = (DynamicCircleTab)iterator.next();
                                // Tabs that are null or have an empty name are dropped, because
                                // the name is both the tab label and the fragment tag used by
                                // getItem. If every tab is dropped, content is still shown with
                                // zero pages.
                                if(tab != null && !TextUtils.isEmpty(tab.getName())) {
                                    DynamicCircleMainFragment.this.tabs.add(tab);
                                    // pageNext is called only on tabs that arrived already
                                    // carrying a non-empty circle list.
                                    if(!CollectionUtils.isEmpty((Collection) tab.getCircles())) {
                                        tab.pageNext();
                                    }
                                }
                            }

                            DynamicCircleMainFragment.this.setupTabs(DynamicCircleMainFragment.this.tabs);
                            DynamicCircleMainFragment.this.showContent();
                        } else {
                            DynamicCircleMainFragment.this.showEmpty();
                        }
                    } else {
                        DynamicCircleMainFragment.this.showError();
                    }
                } else {
                    DynamicCircleMainFragment.this.showError();
                }

            }
        });
    }

    /**
     * Turns each tab into a FluentOptions whose text is the name and whose tag is the tab itself.
     * The name list is used only for its size: with 4 tabs the offscreen limit is 4, so all pages
     * stay alive. The adapter is notified before the tab view is filled and set to position 0.
     */
    private void setupTabs(ArrayList<DynamicCircleTab> tabs) {
        ArrayList list = new ArrayList();
        ArrayList tabList = new ArrayList();
        if(!CollectionUtils.isEmpty((Collection) tabs)) {
            DynamicCircleTab dynamicCircleTab;
            // The loop's update clause adds the option after each body, so each tab contributes
            // exactly one name and one option, in the same order.
            for(Iterator iterator = tabs.iterator(); iterator.hasNext(); list.add((new FluentOptions()).setText(dynamicCircleTab.getName()).setTag(dynamicCircleTab))) {
                dynamicCircleTab = (DynamicCircleTab)iterator.next();
                tabList.add(dynamicCircleTab.getName());
            }
        }

        this.tabAdapter.notifyDataSetChanged();
        this.viewPager.setOffscreenPageLimit(tabList.size());
        this.tabView.setData(list);
        this.tabView.setSelection(0);
    }

    private void initViews() {
        this.tabView = (VerticalTabView) this.getView().findViewById(R.id.fvf);
        this.tabView.setSelectionListener(new com.zaltatro.android.musiccircle.widget.VerticalTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // The tab position maps one-to-one onto the pager page, with no scroll animation
                // (false).
                DynamicCircleMainFragment.this.viewPager.selectPage(position, false);
            }
        });
        this.viewPager = (com.zaltatro.common.swipeTab.SwipeViewPage) this.getView().findViewById(R.id.dsl);
        // With swiping disabled, the tab list is the only way to change pages, which keeps the
        // pager and the tab selection in step.
        this.viewPager.disableSwipe();
        this.viewPager.setAnimationCacheEnabled(false);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        this.tabAdapter = new DynamicCircleMainFragment.TabPagerAdapter(this.getChildFragmentManager());
        this.viewPager.setAdapter(this.tabAdapter);
        this.loadingView = this.findViewById(R.id.c6p);
        this.emptyView = this.findViewById(com.zaltatro.common.R.id.common_empty);
        this.errorView = this.findViewById(R.id.d5t);
        this.errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable from click tracking is swallowed, so tracking can never block the
                // retry below.
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                    ;
                }

                DynamicCircleMainFragment.this.loadTabs();
            }
        });
    }

    /**
     * Hides all three overlays, leaving the tab view and the pager visible underneath.
     */
    private void showContent() {
        this.emptyView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        this.emptyView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        this.emptyView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        this.emptyView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * Builds each page from tabs. It first looks for a fragment tagged with the tab name in this
     * fragment's own FragmentManager (not the child manager the adapter uses), and only creates a
     * new DynamicCircleListFragment when none is found.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = DynamicCircleMainFragment.this.getFragmentManager().findFragmentByTag(DynamicCircleMainFragment.this.tabs.get(position).getName());
            Bundle arguments = DynamicCircleMainFragment.this.getArguments();
            Bundle newArguments;
            if(arguments == null) {
                newArguments = new Bundle();
            } else {
                // Copies the arguments so that the extras added for a page do not change this
                // fragment's own arguments.
                newArguments = new Bundle(arguments);
            }

            if(fragment == null) {
                newArguments.putString("tag_name", DynamicCircleMainFragment.this.tabs.get(position).getName());
                // The tab is stored with a cast, so DynamicCircleTab must implement Serializable
                // or this line throws.
                newArguments.putSerializable("KEY_CURRENT_TAB", (Serializable)DynamicCircleMainFragment.this.tabs.get(position));
                fragment = Fragment.instantiate(DynamicCircleMainFragment.this.getContext(), DynamicCircleListFragment.class.getName(), newArguments);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // The count follows tabs directly, so any change to tabs must be followed by
            // notifyDataSetChanged, as setupTabs does.
            return DynamicCircleMainFragment.this.tabs.size();
        }
    }
}
