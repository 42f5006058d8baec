/*
 * Screen for adding a playlist to a comment. It hosts three tab fragments in one container: browse
 * (0), results (1) and tip (2). The search bar it inherits moves it between them. Typing non-empty
 * text opens or updates the tip tab, emptying the box opens or resets the results tab, and
 * submitting opens or updates the results tab. A tab that is already current gets a SearchEvent
 * through EventBus instead of a new bundle. It also reacts to SearchEvent and SelectionEvent
 * posted by the tabs.
 */
package com.zaltatro.android.app.common.comment.addplaylist.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.common.comment.addplaylist.event.SearchEvent;
import com.zaltatro.android.app.common.comment.addplaylist.event.SelectionEvent;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

@FragmentId(value = 397614478)
public class AddPlaylistMainFragment extends AbsSearchBarBaseFragment implements TitleDelegate.OnBackClickListener,
        TitleDelegate.OnTitleClickListener2 {

    /**
     * Non-null only after recreation; switchTab then first looks for a tab that the fragment
     * manager restored under its tag.
     */
    private Bundle savedState;

    protected int currentTabIndex = 0;

    private boolean suppressSearch = false;

    /**
     * Index i of tabClasses, tabFragments and tabTags describes the same tab, so the three arrays
     * must keep the same order.
     */
    private Class<AbsAPBaseFragment>[] tabClasses = new Class[]{APShowFragment.class,
            APSearchResultFragment.class, APSearchTipFragment.class};

    private AbsAPBaseFragment[] tabFragments = new AbsAPBaseFragment[3];

    private String[] tabTags = new String[]{"APShowFragment", "APSearchResultFragment", "APSearchTipFragment"};

    /**
     * Read from the "source_from" argument and passed on in every bundle this class builds for a
     * tab.
     */
    public int sourceFrom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a1w, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events reach this class only while
        // its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.savedState = savedInstanceState;
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitle((CharSequence) "添加歌单到评论");
        getTitleDelegate().setTitleClickable(true);
        getTitleDelegate().setOnBackClickListener((TitleDelegate.OnBackClickListener) this);
        getTitleDelegate().setOnTitleClickListener((TitleDelegate.OnTitleClickListener2) this);

        if (getArguments() != null) {
            sourceFrom = getArguments().getInt("source_from", 0);
        }
        setHint("搜索歌单");
        setCancelText("搜索歌单");
        // Overrides the mode 0 set in initViews; the next keyword report resets the mode to match
        // the text.
        setCancelState("搜索", 1);
        // A null bundle makes the first tab receive this fragment's own arguments.
        switchTab(null);
    }

    private void switchTab(Bundle bundle) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (savedState != null) {
            tabFragments[currentTabIndex] = (AbsAPBaseFragment) getFragmentManager()
                    .findFragmentByTag(tabTags[currentTabIndex]);
        }

        if (tabFragments[currentTabIndex] == null) {
            try {
                // Created by reflection, so each tab class needs a public no-argument constructor.
                tabFragments[currentTabIndex] = tabClasses[currentTabIndex].newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        }

        // An explicit bundle replaces the tab's arguments on every switch; without one, the host's
        // arguments are used.
        tabFragments[currentTabIndex].setArguments(bundle == null ? getArguments() : bundle);

        // Shows the current tab, adding it under its tag the first time, and hides every other tab
        // already added, all in one transaction.
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] == null) {
                continue;
            }
            if (i == currentTabIndex) {
                if (tabFragments[i].isAdded()) {
                    transaction.show(tabFragments[i]);
                } else {
                    transaction.add(R.id.ge5, tabFragments[currentTabIndex], tabTags[currentTabIndex]);
                }
            } else if (tabFragments[i].isAdded()) {
                transaction.hide(tabFragments[i]);
            }
        }
        transaction.commit();
    }

    private void removeTabs() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] == null) {
                continue;
            }
            if (tabFragments[i].isAdded()) {
                transaction.remove(tabFragments[i]);
            }
        }
        // Allows state loss because this runs from onDestroyView, which can come after the host's
        // state was saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeTabs();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onModeChanged(int mode, CharSequence text) {
        // Mode 0 comes from exitSearchMode and returns to the browse tab with the host's
        // arguments; mode 1 comes from the cancel button and submits the keyword.
        if (mode == 0) {
            currentTabIndex = 0;
            switchTab(null);
        } else if (mode == 1) {
            submitSearch(text);
        }
    }

    @Override
    protected void onKeywordChanged(CharSequence text) {
        // For example, typing "ab" opens the tip tab with key_keyword "ab", and typing "abc" then
        // posts SearchEvent(1, "abc") to it. Emptying the box restores mode 0 and shows the
        // results tab with an empty keyword, or posts SearchEvent(3, "") if that tab is already
        // current.
        if (!TextUtils.isEmpty(text)) {
            setCancelState("搜索", 1);
            performSearch(text);
        } else {
            setCancelState("取消", 0);
            if (currentTabIndex == 1) {
                EventBus.getDefault().post(new SearchEvent(3, ""));
            } else {
                currentTabIndex = 1;
                Bundle bundle = new Bundle();
                bundle.putString("key_keyword", "");
                bundle.putInt("source_from", sourceFrom);
                switchTab(bundle);
            }
        }
    }

    @Override
    protected void onSearchModeChanged(boolean isSearchMode) {

    }

    @Override
    protected void onSearchEntered() {

    }

    private void performSearch(CharSequence text) {
        // submitSearch sets this flag just before setSearchText. The keyword change that follows
        // is consumed here and does not open tab 2 over the results tab. The flag is cleared by
        // that one use, or right after setSearchText when no change arrives.
        if (suppressSearch) {
            suppressSearch = false;
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (!checkNetworkAvailable(true)) {
            return;
        }

        if (currentTabIndex == 2) {
            EventBus.getDefault().post(new SearchEvent(1, text));
        } else {
            currentTabIndex = 2;
            Bundle bundle = new Bundle();
            bundle.putString("key_keyword", text.toString());
            bundle.putInt("source_from", sourceFrom);
            switchTab(bundle);
        }
    }

    private void submitSearch(CharSequence keyword) {
        // Blank input, including spaces only, shows a toast and changes nothing; a valid keyword
        // is passed on untrimmed.
        if (keyword == null || keyword.toString() == null || TextUtils.isEmpty(keyword.toString().trim())) {
            ToastUtils.showToast(getContext(), "请输入歌单名");
            return;
        }

        if (!checkNetworkAvailable(true)) {
            return;
        }
        suppressSearch = true;
        setSearchText(keyword.toString());
        suppressSearch = false;
        // The keyboard is hidden only after the text is written back. Then the results tab opens,
        // or gets SearchEvent(2, keyword) if it is already current.
        DisplayUtils.hideKeyboard(getActivity());

        if (currentTabIndex == 1) {
            EventBus.getDefault().post(new SearchEvent(2, keyword.toString()));
        } else {
            currentTabIndex = 1;
            Bundle bundle = new Bundle();
            bundle.putString("key_keyword", keyword.toString());
            bundle.putInt("source_from", sourceFrom);
            switchTab(bundle);
        }
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onTitleClick(View v) {
        // Title clicks go to whichever tab is current, through its onActionClick.
        tabFragments[currentTabIndex].onActionClick(v);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Delivered on the main thread by EventBus. Only type 0, a submit from a tab, is handled; the
     * types 1 to 3 that this class posts itself come back here and are ignored.
     */
    public void onEventMainThread(SearchEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == 0) {
            submitSearch(event.content);
        }
    }

    public void onEventMainThread(SelectionEvent event) {
        if (event == null) {
            return;
        }
        // Index 0 closes the screen; other indices are ignored.
        if (event.index == 0) {
            finish();
        }
    }

}
