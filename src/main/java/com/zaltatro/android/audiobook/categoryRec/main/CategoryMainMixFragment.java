/*
 * Category page with two channel tabs, the entries of tabNames, each a CategoryChannelRecFragment
 * paged by the swipe delegate. onViewCreated restores the last selected tab from
 * LongAudioPreference, builds both tab fragments, selects the tab and only then requests data.
 * onDestroyView saves the selection back. Tag updates, skin changes, resume and pause are
 * forwarded to every non-null tab fragment, and page selection reaches the children through
 * onParentPageSelected.
 */
package com.zaltatro.android.audiobook.categoryRec.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

/**
 * 详情首页Fragment - 有两个频道，男生、女生频道
 * Fragment中放有 ViewPager 对应两个频道的 {@link CategoryChannelRecFragment}
 * 
 *
 */
@FragmentId(id = 384597262)
public class CategoryMainMixFragment extends CategoryMainBaseFragment implements DelegateHelper.DelegateListener {
    /**
     * Sized from tabNames in the constructor. setupTabs fills slots 0 and 1.
     */
    private CategoryChannelRecFragment[] tabFragments;
    private final String[] tabNames = {"novel_type_male", "novel_type_female"};
    private int[] tabTitleRes = {R.string.lbook_novel_type_male, R.string.lbook_novel_type_female};
    /**
     * -1 means no tab is selected. It is reset in onDestroyView so the next onViewCreated applies
     * the restored tab again, because switchToTab ignores the index that is already current.
     */
    private int currentTab = -1; // 记录tab,避免重复切换

    public CategoryMainMixFragment() {
        tabFragments = new CategoryChannelRecFragment[tabNames.length];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.b50, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The swipe delegate exists here because super.onViewCreated ran setupTitle, whose
        // onSetupDelegates override enables it.
        hideTabBottomLine();
        setupViews(getView());
        // 恢复上次频道
        int _selected = LongAudioPreference.getInstance().getCategoryRecNovelChannelSelected();
        // Any stored value other than 0 or 1 falls back to 0; for example, a stored 5 selects the
        // first tab.
        if (_selected!=0 && _selected!=1) _selected = 0;

        setupTabs(savedInstanceState, _selected);
        switchToTab(_selected);
        // For a non-zero saved tab the pager is also moved to it without animation.
        if (_selected!=0) {
            getSwipeDelegate().setCurrentItem(_selected, false);
        }
        // Data is requested after the tabs exist, so the onTagChanged call that follows showTags
        // reaches both tab fragments.
        requestData();
    }

    @Override
    protected void onSetupDelegates() {
        super.onSetupDelegates();
        enableSwipeDelegate(this);
    }

	private void setupViews(View v) {
	}
    
    private void hideTabBottomLine() {
        getSwipeDelegate().getTabView().setBottomLineVisible(false);
    }
    
    @Override
    protected void onTitleLeftClick() {
    	super.onTitleLeftClick();
        // The index is bounds-checked before the current tab's banner is stopped, since currentTab
        // is -1 before any selection.
        if(currentTab >= 0 && currentTab < tabFragments.length)
            if (tabFragments[currentTab] != null)
                tabFragments[currentTab].stopBannerRunning();
    }

    @Override
    protected ViewGroup createContainer() {
        return (ViewGroup) $(com.zaltatro.android.remix.R.id.dsl);
    }


    private void setupTabs(Bundle savedInstanceState, int index) {
        final int indicatorCount = tabNames.length;

        getSwipeDelegate().setTabCount(indicatorCount);
        SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
        // The first tab gets novel type 1 and the second type 2 under "key_novel_type". Each tab
        // name doubles as the fragment tag used for lookup after a restore.
        tabFragments[0] = createTabFragment(savedInstanceState, 1, tabNames[0]);
        adapter.addPage(tabFragments[0], getString(tabTitleRes[0]), tabNames[0]);
        tabFragments[1] = createTabFragment(savedInstanceState, 2, tabNames[1]);
        adapter.addPage(tabFragments[1], getString(tabTitleRes[1]), tabNames[1]);
        
        getSwipeDelegate().setTabsEnabled(true);
        getSwipeDelegate().setAdapter(adapter, index);
    }
    
    private CategoryChannelRecFragment createTabFragment(Bundle state, int novelType, String tag) {
        Bundle arg = new Bundle(getArguments());
        arg.putInt("key_novel_type", novelType);

        CategoryChannelRecFragment f = null;
        // When state is being restored, an existing child fragment with this tag is reused instead
        // of creating a duplicate. A reused fragment keeps its earlier arguments, and only new
        // ones receive arg.
        if (state != null)
            f = (CategoryChannelRecFragment) getChildFragmentManager().findFragmentByTag(tag);
        if (f == null) {
            f = new CategoryChannelRecFragment();
            f.setArguments(arg);
        }
        // Every tab, reused or new, receives the current load-state entity.
        f.setFilterEntity(getDataEntity());
        return f;
    }

    private void switchToTab(int index) {
        // An out-of-range index is logged in debug builds and ignored.
        if (index < 0 || index >= tabNames.length) {
            if (DebugLog.isDebug) {
                DebugLog.debug("CategoryMainMixFragment", "CategoryMainMixFragment switching to a unknown tab");
            }
            return;
        }
        if (index == currentTab) {
            return;
        }

        currentTab = index;
        updateTabSelection(index);
        if (DebugLog.isDebug) {
        	DebugLog.info("CategoryMainMixFragment", "switchToTab:" + index);
        }
    }

    /**
     * Each child is told whether it matches currentTab, which switchToTab sets to index just
     * before this call.
     */
    private void updateTabSelection(int index) {
        for (int i = 0; i < tabFragments.length; i++) {
        	if (tabFragments[i] != null)
        		tabFragments[i].onParentPageSelected(i == currentTab);
        }
    }

    @Override
    protected void onTagChanged(ProgramTagsModel.TagsBean tagsBean) {
        super.onTagChanged(tagsBean);
        for (int i = 0; i < tabFragments.length; i++)
            if (tabFragments[i] != null)
                tabFragments[i].setTagsBean(tagsBean);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        for (CategoryChannelRecFragment channelFrag : tabFragments)
            if (channelFrag != null)
                channelFrag.onSkinAllChanged();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        for (int i = 0; i < tabFragments.length; i++)
            if (tabFragments[i] != null)
                tabFragments[i].onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        for (int i = 0; i < tabFragments.length; i++)
            if (tabFragments[i] != null)
                tabFragments[i].onFragmentPause();
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * The page event is recorded with any Throwable swallowed, so the tab switch still happens.
	 */
	@Override
	public void onPageSelected(int index) {
		try {
            DataCollector.getInstance().onPageEvent((Object) this);
		} catch (Throwable e) {
		}
		selectTab(index);
	}
	public void selectTab(int index) {
		switchToTab(index);
	}

	@Override
	public void onPageReselected(int arg0) {
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The selection is stored only if a tab was actually chosen during this view's lifetime.
        if(currentTab >= 0)
            LongAudioPreference.getInstance().setCategoryRecNovelChannelSelected(currentTab);
        currentTab = -1;
    }
}
