/*
 * Hosts two swiped tabs, an album store and a concerts page, inside one fragment. It keeps the
 * title bar's right-hand control in step with which page is showing. Callers open it through
 * startWithTab, which stores the wanted tab index under "tab_key". onViewCreated reads that index,
 * sets up the title bar, then builds the pager, so both delegates exist before any page-change
 * callback calls refreshTitle. Each tab's child fragment is kept in subFragments for
 * isAlbumPageActive and skin updates, and the fragment listens on the default EventBus only
 * between view creation and view destruction.
 */
package com.zaltatro.android.netmusic.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.concerts.ui.ConcertsMainFragment;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreMainFragment;
import com.zaltatro.android.netmusic.ablumstore.event.AlbumStoreEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

@FragmentId(572905437)
public class AlbumConcertMainFragment extends DelegateFragment {

    /**
     * These tags also name the child fragments in the child fragment manager, so after a restore
     * createTabFragment finds the existing tab fragments instead of building duplicates; their
     * order matches tabTitles and the page index.
     */
    private static final String[] tabTags = new String[]{"tab_album", "tab_concert"};
    private static final String[] tabTitles = new String[]{"唱片店", "演出"};

    /**
     * One slot per tab, filled by createTabFragment in page order: index 0 holds the album store,
     * index 1 the concerts page.
     */
    private AlbumConcertSubFragment[] subFragments = new AlbumConcertSubFragment[tabTitles.length];

    private boolean fromSavedState = false;
    /**
     * Page to open, taken from the "tab_key" argument; 0, the album store, when the argument is
     * absent.
     */
    private int currentTab = 0;

    /**
     * A caller's bundle is reused, so its other extras also reach both tabs through the argument
     * copy in createTabFragment; with null a fresh bundle is used. For example, tab 1 opens on the
     * concerts page.
     */
    public static void startWithTab(AbsFrameworkFragment from, Bundle bundle, int tab) {
        Bundle bd = bundle;
        if (bd == null) {
            bd = new Bundle();
        }
        bd.putInt("tab_key", tab);
        from.startFragment(AlbumConcertMainFragment.class, bd);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a3m, container, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fromSavedState = savedInstanceState != null;
        // Order matters: currentTab must be read before setupSwipeDelegate passes it to the pager,
        // and the title delegate must exist before a page-selection callback calls refreshTitle.
        readTabArgument();
        setupTitleDelegate();
        setupSwipeDelegate(savedInstanceState);

        // Registered last, so an AlbumStoreEvent can only arrive once both delegates exist; the
        // unregister in onDestroyView ends this.
        EventBus.getDefault().register(this);
    }

    private void readTabArgument() {
        // Relies on getArguments() being non-null, which startWithTab guarantees by always passing
        // a bundle.
        currentTab = getArguments().getInt("tab_key", 0);
    }

    private void setupSwipeDelegate(Bundle savedInstanceState) {
        this.enableSwipeDelegate(new DelegateHelper.DelegateListener() {
            @Override
            public void onPageSelected(int currentItem) {
                try{
                    // Collection failures are swallowed, so a tracking error cannot stop the page
                    // change from being handled.
                    DataCollector.getInstance().collect(this);
                }catch (Throwable throwable){}
                handlePageSelected(currentItem);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            public void handlePageSelected(int currentItem) {
                refreshTitle();
                reportTabStat(currentItem);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelectedAfterAnimation(int i) {

            }
        });

        getSwipeDelegate().init();

        getSwipeDelegate().setTabCount(tabTitles.length);

        // Pages are added in index order 0 then 1, matching tabTags, tabTitles and subFragments;
        // currentTab then picks the start page without a scroll animation.
        SwipeDelegate.PageAdapter pageAdapter = new SwipeDelegate.PageAdapter();
        pageAdapter.addPage(createTabFragment(savedInstanceState, 0), tabTitles[0], tabTags[0]);
        pageAdapter.addPage(createTabFragment(savedInstanceState, 1), tabTitles[1], tabTags[1]);
        getSwipeDelegate().setScrollable(true);
        getSwipeDelegate().setAdapter(pageAdapter, currentTab);
        getSwipeDelegate().setCurrentItem(currentTab, false);
    }

    /**
     * EventBus delivers this on the main thread because of the method name; the album store's
     * inner page may have changed, so the right-hand control is recomputed.
     */
    public void onEventMainThread(AlbumStoreEvent event) {
        refreshTitle();
    }

    private void refreshTitle() {
        if (isAlbumPageActive()) {
            getTitleDelegate().setRightVisible(true);
        } else {
            getTitleDelegate().setRightVisible(false);
        }
    }

    /**
     * True only when fees are enabled, the outer pager is on tab 0 and the album store's own pager
     * is on its page index 2; the null checks cover a child not yet built or whose pager is not
     * yet set up.
     */
    private boolean isAlbumPageActive() {
        return MusicFeeUtils.isFeeEnabled()
                && getSwipeDelegate().getCurrentItem() == 0
                && subFragments[0] != null && subFragments[0].getSwipeDelegate() != null
                && subFragments[0].getSwipeDelegate().getCurrentItem() == 2;
    }

    private void setupTitleDelegate() {
        enableTitleDelegate(null);
        getTitleDelegate().setupDefault();
        getTitleDelegate().setOnTitleBackClickListener(new TitleDelegate.TitleBackClickListener() {
            @Override
            public void onTitleBackClick(View v) {
                // Back closes this page only on that inner page. On any other
                // page this listener does nothing.
                if (isAlbumPageActive()) {
                    AlbumConcertMainFragment.this.finish();
                }
            }
        });
    }

    /**
     * On restore the child is looked up by tag first, so the fragment the framework recreated is
     * reused. Otherwise a new one gets a copy of this fragment's arguments plus a page identifier
     * equal to the tab title, with title appending off. Found or new, the result is recorded in
     * subFragments; an index other than 0 or 1 yields null.
     */
    private AlbumConcertSubFragment createTabFragment(final Bundle savedInstanceState, int index) {
        AlbumConcertSubFragment fragment = null;
        if (savedInstanceState != null) {
            fragment = (AlbumConcertSubFragment) getChildFragmentManager().findFragmentByTag(tabTags[index]);
        }
        if (fragment == null) {
            Bundle args = new Bundle(getArguments());
            if (index == 0) {
                fragment = new AlbumStoreMainFragment();
                args.putString("key_resume_page_custom_identifier", tabTitles[index]);
                args.putBoolean("key_resume_page_identifier_append_title", false);
                fragment.setArguments(args);
            } else if (index == 1) {
                fragment = new ConcertsMainFragment();
                args.putString("key_resume_page_custom_identifier", tabTitles[index]);
                args.putBoolean("key_resume_page_identifier_append_title", false);
                fragment.setArguments(args);
            }
        }
        subFragments[index] = fragment;
        return fragment;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (subFragments != null) {
            for (AlbumConcertSubFragment fragment : subFragments) {
                fragment.updateSkin();
            }
        }
    }

    /**
     * Only tab 0 is reported; selecting the concerts tab sends nothing.
     */
    private void reportTabStat(int newTabIndex) {
        if (newTabIndex == 0) {
            //切换到唱片店页面
            StatisticsReporter.report(EasyTraceKeys.ALBUM_STORE_TAB_SELECTED);
        }
    }
}
