/*
 * Hosts a two-page swipe screen for managing recommendation black lists, with a song page at index
 * 0 and a singer page at index 1, whose fragments are kept in pageFragments parallel to
 * titleResIds and pageTags. onActivityCreated sets up the title and swipe delegates, builds or
 * restores the pages, and wires the title bar: tapping the title scrolls the current page to the
 * top, and the right text starts a black list sync. Page changes flow through onPageSelected into
 * selectPage, which updates currentPage, the index that title clicks and pause forwarding read.
 * EventBus events with doCount 3 rewrite a tab title with an item count.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.recommend.black.BlackListManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(id=403833546)
public class BlackListManagerFragment extends DelegateFragment
implements DelegateHelper.DelegateListener {
    /**
     * Index into pageFragments of the visible page; it starts at 0 and changes only in selectPage.
     */
    public int currentPage = 0;
    SwipeDelegate.PageAdapter swipePages;
    /**
     * titleResIds, pageFragments and pageTags are parallel by page index: 0 is the song page, 1
     * the singer page.
     */
    private int[] titleResIds = new int[]{com.zaltatro.common.R.string.kg_rec_black_list_song, com.zaltatro.common.R.string.kg_rec_black_list_singer};
    private RecommendSettingChildBaseFragment[] pageFragments = new RecommendSettingChildBaseFragment[2];
    /**
     * Tags under which the child fragments are looked up again when the fragment is restored from
     * a saved state.
     */
    private final String[] pageTags = new String[]{"kg_rec_black_list_song", "kg_rec_black_list_singer"};

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.b09, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        // initPages calls getSwipeDelegate(), so it comes after the swipe delegate is enabled and
        // the delegates are initialised.
        initPages(bundle);
        safeRegistEventBus();
        enableRxLifeDelegate();
        this.getTitleDelegate().setMenuVisible(false);
        // The title text and the right-side text below are fixed strings, not string resources.
        this.getTitleDelegate().setTitle((CharSequence)"\u9ed1\u540d\u5355\u7ba1\u7406");
        this.getTitleDelegate().refresh();
        this.getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2(){

            // Scrolls the current page back to its top
            @Override
            public void onTitleClick(View view) {
                if (BlackListManagerFragment.this.pageFragments[BlackListManagerFragment.this.currentPage] == null) return;
                View view2 = BlackListManagerFragment.this.pageFragments[BlackListManagerFragment.this.currentPage].getScrollableView();
                if (view2 == null) return;
                // Only ListView and KGRecyclerView are handled; any other scrollable view type
                // leaves the click without effect.
                if (view2 instanceof ListView) {
                    ((ListView)view2).setSelection(0);
                    return;
                }
                if (!(view2 instanceof KGRecyclerView)) return;
                LinearLayoutManager linearLayoutManager = ((KGRecyclerView)view2).getLinearLayoutManager();
                if (linearLayoutManager == null) return;
                linearLayoutManager.scrollToPosition(0);
            }
        });
        this.getTitleDelegate().setRightTextVisible(true);
        this.getTitleDelegate().getRightTextView().setText("\u540c\u6b65");
        // The size is 15 dp converted to pixels, so it is passed with COMPLEX_UNIT_PX rather than
        // as sp.
        this.getTitleDelegate().getRightTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(this.getContext(), 15.0f));
        // The colour comes from the skin manager's title primary colour, not from a fixed
        // resource.
        this.getTitleDelegate().getRightTextView().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        this.getTitleDelegate().setOnRightTextClickListener(new TitleDelegate.OnRightTextClickListener(){

            @Override
            public void onRightTextClick(View view) {
                // Three checks run in order (logged-in user, network available, app online); the
                // first that fails shows its own message and the sync is not started.
                if (!UserPrefs.hasValidUser()) {
                    ToastUtils.show(BlackListManagerFragment.this.getContext(), "\u8bf7\u5148\u767b\u5f55");
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(BlackListManagerFragment.this.getContext());
                    return;
                }
                // Sync the black list on an IO thread and report the result on the main thread
                rx.Observable.just((Object)rx.Observable.empty()).observeOn(Schedulers.io()).map(new rx.functions.Func1(){

                    @Override
                    public Object call(Object value) {
                        // The emitted value is only a placeholder that sync ignores; the map
                        // exists to run trySync once on the IO scheduler.
                        return sync((rx.Observable) value);
                    }

                    public Boolean sync(rx.Observable<Object> observable) {
                        BlackListManagerFragment.this.showProgressDialog();
                        // trySync is called with the fragment context, true and 0L, and its
                        // Boolean result becomes the item delivered to the subscriber.
                        return BlackListManager.getInstance(19).trySync(BlackListManagerFragment.this.getContext(), true, 0L);
                    }
                }).compose(BlackListManagerFragment.this.bindUntilEvent(com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1(){

                    // bindUntilEvent(DESTROY) ties the stream to the fragment's destroy event, and
                    // the second observeOn moves the result to the main thread before it touches
                    // toasts or the dialog.
                    @Override
                    public void call(Object value) {
                        onSyncResult((Boolean) value);
                    }

                    public void onSyncResult(Boolean bl) {
                        if (bl.booleanValue()) {
                            // On success a RecommendSettingHolder built with 1 is posted on the
                            // default EventBus before the toast.
                            EventBus.getDefault().post(new RecommendSettingHolder(1));
                            ToastUtils.show(BlackListManagerFragment.this.getContext(), "\u540c\u6b65\u6210\u529f");
                        } else {
                            ToastUtils.show(BlackListManagerFragment.this.getContext(), "\u540c\u6b65\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                        }
                        // The progress dialog is dismissed in both branches, after the toast.
                        BlackListManagerFragment.this.dismissProgressDialog();
                    }
                });
            }
        });
        // An optional int argument under "page" chooses the initial tab and is applied after
        // initPages has set the adapter; without arguments or without that key, currentPage stays
        // 0.
        if (this.getArguments() == null) return;
        if (!this.getArguments().containsKey("page")) {
            return;
        }
        int n = this.getArguments().getInt("page");
        this.getSwipeDelegate().setCurrentItem(n);
    }

    @Override
    public void onPageScrolled(int n, float f2, int n2) {
    }

    @Override
    public void onPageScrollStateChanged(int n) {
    }

    @Override
    public void onPageSelected(int n) {
        try {
            DataCollector.getInstance().trackPage((Object)this);
        }
        catch (Throwable throwable) {
            // data collection must not affect page switching
        }
        // Tracking runs first and any failure in it is swallowed, so selectPage is reached on
        // every page change.
        this.selectPage(n);
    }

    @Override
    public void onPageReselected(int n) {
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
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
     * The tab count comes from titleResIds.length, and each page gets its fragment, title string
     * and tag from the same index.
     */
    private void initPages(Bundle bundle) {
        this.getSwipeDelegate().setTabCount(this.titleResIds.length);
        this.swipePages = new SwipeDelegate.PageAdapter();
        this.swipePages.addPage(this.obtainPageFragment(bundle, RecBlackListListSongFragment.class, 0), this.getString(this.titleResIds[0]), this.pageTags[0]);
        this.swipePages.addPage(this.obtainPageFragment(bundle, RecBlackListListSingerFragment.class, 1), this.getString(this.titleResIds[1]), this.pageTags[1]);
        this.getSwipeDelegate().setPageAdapter(this.swipePages);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Only the page at currentPage is told about the pause; the other page is not.
        RecommendSettingChildBaseFragment recommendSettingChildBaseFragment = this.pageFragments[this.currentPage];
        if (recommendSettingChildBaseFragment == null) return;
        recommendSettingChildBaseFragment.onFragmentPause();
    }

    /**
     * Ignores every event whose doCount is not 3. For source 1 and itemCount 5, the adapter page
     * title becomes the singer title followed by "5" and the tab view shows it followed by " 5";
     * source must be 0 or 1 to index titleResIds.
     */
    public void onEventMainThread(RecommendSettingHolder recommendSettingHolder) {
        if (recommendSettingHolder.doCount != 3) return;
        this.swipePages.setPageTitle(recommendSettingHolder.source, this.getString(this.titleResIds[recommendSettingHolder.source]) + recommendSettingHolder.itemCount);
        this.getSwipeDelegate().getTabView().setTabTitle(recommendSettingHolder.source, this.getString(this.titleResIds[recommendSettingHolder.source]) + " " + recommendSettingHolder.itemCount);
    }

    /**
     * With a saved state, the child fragment manager already holds the pages, so the fragment is
     * looked up by its tag and returned as is, null if none matches, and its arguments are not
     * reset.
     */
    private DelegateFragment obtainPageFragment(Bundle bundle, Class clazz, int n) {
        if (bundle != null) {
            this.pageFragments[n] = (RecommendSettingChildBaseFragment)this.getChildFragmentManager().findFragmentByTag(this.pageTags[n]);
            return this.pageFragments[n];
        }
        try {
            // Fresh pages are created reflectively from clazz; if that throws, the error is logged
            // and a page is then constructed directly from the index.
            this.pageFragments[n] = (RecommendSettingChildBaseFragment)clazz.newInstance();
        }
        catch (java.lang.InstantiationException e) {
            DebugLog.e(e);
        }
        catch (IllegalAccessException e) {
            DebugLog.e(e);
        }
        if (this.pageFragments[n] == null) {
            if (n == 0) {
                this.pageFragments[n] = new RecBlackListListSongFragment();
            } else if (n == 1) {
                this.pageFragments[n] = new RecBlackListListSingerFragment();
            }
        }
        // Each new page receives this fragment's own arguments, including any "page" key.
        this.pageFragments[n].setArguments(this.getArguments());
        return this.pageFragments[n];
    }

    @Override
    public void onSlideCallback(boolean bl) {
        // Forwards the slide state to every page that exists, skipping null slots.
        super.onSlideCallback(bl);
        int n = 0;
        do {
            if (n >= this.pageFragments.length) {
                return;
            }
            if (this.pageFragments[n] != null) {
                this.pageFragments[n].onSlideCallback(bl);
            }
            ++n;
        } while (true);
    }

    /**
     * Out-of-range indices and the already current page are ignored. For example, with currentPage
     * 0, selectPage(1) makes the song page exit edit mode, then sets currentPage to 1; calling
     * selectPage(1) again does nothing.
     */
    public void selectPage(int n) {
        if (n < 0) return;
        if (n >= this.pageFragments.length) return;
        if (n == this.currentPage) return;
        if (this.pageFragments[this.currentPage] != null) {
            this.pageFragments[this.currentPage].exitEditMode();
        }
        this.currentPage = n;
    }

}
