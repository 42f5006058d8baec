/*
 * Hosts a two-tab screen for adding songs. It holds a swipe tab strip and a view pager kept in
 * step, a local-music page, a playlist page, a bar of selected songs and a search entry. A tab tap
 * moves the pager and a page swipe moves the tab strip, and both paths go through the shared
 * currentPage index so each side reacts only to a real change. Events on the default EventBus
 * refill the selected bar, add counts to tab titles or close the screen. The search entry passes
 * the current selection on to the search fragment.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.widget.MultiRoomSelectedMusicBar;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@FragmentId(value = 913756528)
public class MultiRoomAddMusicFragment extends DelegateFragment implements View.OnClickListener, ViewPager.PageChangeListener, SwipeTabView.OnTabSelectedListener, SwipeViewPage.PageScrollListener {
    private SwipeTabView tabView;
    private SwipeViewPage viewPager;
    /**
     * Index of the page that both the tab strip and the pager show. It starts at 0 and every sync
     * path compares against it before acting.
     */
    private int currentPage;
    private MultiRoomSelectedMusicBar selectedMusicBar;

    public MultiRoomAddMusicFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so the onEventMainThread handlers below
        // receive events from onCreate until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ct1, container, false);

        tabView = (SwipeTabView) view.findViewById(R.id.dt6);
        viewPager = (SwipeViewPage) view.findViewById(R.id.dsl);
        selectedMusicBar = (MultiRoomSelectedMusicBar) view.findViewById(R.id.msr);
        View search = view.findViewById(R.id.msp);
        search.setOnClickListener(this);
        // Starts the bar empty; later MultiRoomPlaylist events replace its contents.
        selectedMusicBar.setSelectedMusic(new ArrayList<>());

        initTabs();
        return view;
    }


    private void initTabs() {
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add("本地");
        tabs.add("我的歌单");
        tabView.setTabArray(tabs);
        // ColorStateList uses the first state set a view matches, so the empty set must stay last.
        // It matches every view and gives the white_40alpha color to tabs that are not pressed,
        // selected, focused or checked.
        int states[][] = {{android.R.attr.state_pressed}, {android.R.attr.state_selected},
                {android.R.attr.state_focused}, {android.R.attr.state_checked}, {}};
        int colors[] = {getContext().getResources().getColor(R.color.a63),
                getContext().getResources().getColor(R.color.a63),
                getContext().getResources().getColor(R.color.a63),
                getContext().getResources().getColor(R.color.a63),
                getContext().getResources().getColor(com.zaltatro.common.R.color.white_40alpha)};
        tabView.setBackgroundColor(getContext().getResources().getColor(R.color.a44));
        tabView.setTabItemColor(new ColorStateList(states, colors));
        tabView.setTabItemSize(16.0F);
        tabView.setHideIndicator(true);
        tabView.setBottomLineVisible(false);
        tabView.setOnTabSelectedListener(this);

        viewPager.setPageScrollListener(this);
        viewPager.setOnPageChangeListener(this);
        initViewPager();
    }


    private void initViewPager() {
        // Page order must match the tab order from initTabs: position 0 is the local page and
        // position 1 is the playlist page. TabCountEvent indexes and the trace in onTabSelected
        // rely on this order.
        Fragment[] fragments = new Fragment[2];
        fragments[0] = new MultiRoomLocalMusicFragment();
        fragments[1] = new MultiRoomPlaylistListFragment();
        FragmentsAdapter adapter = new FragmentsAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setBackgroundColor(getContext().getResources().getColor(R.color.a44));
        getTitleDelegate().setTitle((CharSequence) "添加歌曲");
    }

    /**
     * Acts only for the search view. It passes the bar's current list under "selected_music" so
     * the search screen starts with the same selection.
     */
    public void openSearch(View view) {
        if (view.getId() == R.id.msp) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("selected_music", selectedMusicBar.getMusicsList());
            startFragment(MultiRoomSearchFragment.class, bundle);
        }
    }

    public void onEventMainThread(MultiRoomPlaylist playlist) {
        ArrayList<KGMusic> list = playlist.getMusics();
        // Replaces the whole selection with the playlist's songs rather than merging them.
        selectedMusicBar.setSelectedMusic(list);
    }

    public void onEventMainThread(MultiRoomSelectedMusicBar.SelectedEvent event) {
        finish();
    }

    /**
     * Only indexes 0 and 1 are handled; any other tabIndex is ignored. Each tab's fixed title is
     * rebuilt with the new count, for example tabIndex 1 with count 3 gives the playlist title
     * followed by "/3".
     */
    public void onEventMainThread(TabCountEvent event) {

        if (event.tabIndex == 0) {
            SpannableString spannable = buildTabTitle("本地", event.count);
            tabView.getTabItem(0).setText(spannable);
        } else if (event.tabIndex == 1) {
            SpannableString spannable = buildTabTitle("我的歌单", event.count);
            tabView.getTabItem(1).setText(spannable);
        }
    }

    /**
     * Draws the count suffix at 10dp while the title keeps the tab's own size. Example: a
     * two-character title with count 12 gives a five-character string, and "/12" is found at index
     * 2, so the span covers 2 to 5. indexOf returns the first match, which is the suffix because
     * neither title contains a slash.
     */
    private SpannableString buildTabTitle(String text, int count) {
        String suffix = "/" + count;
        String fullString = text + suffix;
        int index = fullString.indexOf(suffix);
        SpannableString spannable = new SpannableString(fullString);
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(DisplayUtils.dipToPx(10.0F));
        spannable.setSpan(size, index, suffix.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public void onTabSelected(int index) {
        // Ignores a tap on the tab already shown. currentPage is set only after the pager moves,
        // and a trace event is reported only when switching to the first tab.
        if (this.currentPage == index) return;
        this.viewPager.setCurrentItem(index);
        this.currentPage = index;
        if (currentPage == 0) {
            StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.ADD_MUSIC_TAB_CLICK)
                    .setSvar2("0")
                    .setAbsSvar3("下载入口")
            );
        }
    }

    @Override
    public void onTabReselected(int index) {

    }

    @Override
    public boolean isSecondPage() {
        // Both page checks answer from currentPage, so they reflect the last tab tap or swipe that
        // changed it.
        return this.currentPage == 1;
    }

    @Override
    public boolean isFirstPage() {
        return this.currentPage == 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Lets the tab strip follow the finger during a swipe; the final tab change comes through
        // onPageSelected.
        tabView.syncScroll(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Moves the tab strip to the pager's page only when index differs from currentPage. hasAnim is
     * not used.
     */
    public void selectPage(int index, boolean hasAnim) {
        if (this.currentPage == index) return;
        this.tabView.setCurrentItem(index);
        this.currentPage = index;
    }

    @Override
    public void onPageSelected(int index, boolean hasAnim) {
        // Tracking errors are swallowed so that the page sync below still runs.
        try {
            DataCollector.getInstance().trackPageSelected((Object) this);
        } catch (Throwable e) {
            // tracking failures are ignored
        }
        selectPage(index, hasAnim);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // tracking failures are ignored
        }
        openSearch(v);
    }

    /**
     * Serves the fragment instances built in initViewPager. FragmentPagerAdapter calls getItem
     * only for a position whose fragment is not already in the child manager.
     */
    private class FragmentsAdapter extends FragmentPagerAdapter {

        private Fragment[] fragments;

        public FragmentsAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments[position];
        }

        @Override
        public int getCount() {
            // A null array yields no pages instead of failing.
            return this.fragments == null ? 0 : fragments.length;
        }
    }

    /**
     * Posted on the EventBus to set a tab's count suffix. tabIndex uses the pager order, 0 or 1.
     */
    public static class TabCountEvent {
        public int tabIndex;
        public int count;

        public TabCountEvent(int tabIndex, int count) {
            this.tabIndex = tabIndex;
            this.count = count;
        }
    }
}
