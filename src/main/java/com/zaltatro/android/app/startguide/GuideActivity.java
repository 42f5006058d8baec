/*
 * Runs a first-launch guide made of a full-screen ViewPager of guide pages, an optional final page
 * that recommends an app, a page indicator, and entry and skip buttons that close the activity.
 * onCreate settles pageCount and fills the adapter with guide items, then checks whether the
 * app-ad data is already loaded; onAppAdLoaded, also reached through EventBus, sets pageCount to
 * the full CONTENT_LAYOUT length and appends the recommend page. The page-change callbacks keep
 * mCurrentPosition, indicator visibility, button visibility and swipe-back in step, and each of
 * them reads both pageCount and the adapter's last item, so the two must change together. finish
 * sets result 999, broadcasts a proxy tip, and then opens a skin update screen or a no-update
 * dialog; onDestroy undoes the receiver, EventBus and worker-thread setup from onCreate.
 */
package com.zaltatro.android.app.startguide;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.startguide.indicator.LaunchIndicatorView;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.SkinUpdateActivity;
import com.zaltatro.android.skin.manager.SkinUpdateManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.swipeback.SwipeBackLayout;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceModelUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Hosts the pager and is both its page-change listener and the click listener for the two bottom
 * buttons; the superclass supplies the SwipeBackLayout, which this class enables only in limited
 * cases.
 */
@FragmentId(553226674)
public class GuideActivity
        extends KGSwipeBackActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener
{

    private KGImageView logoImage;
    private GuideViewPager viewPager;
    private View entryButton;
    private SwipeBackLayout swipeBackLayout;
    private View skipButton;
    private LaunchIndicatorView indicatorView;
    /**
     * Created lazily by getWorkLooper and quit in onDestroy; stays null until a work looper is
     * first requested.
     */
    HandlerThread mWorker;
    /**
     * Number of indicator dots. It drops to 1 when DeviceModelUtil.isFeatureDisabled(), which
     * hides the indicator and changes the swipe-back rule in updateSwipeGesture.
     */
    private int indicatorCount = 3;
    /**
     * Read from the "from_type" extra; only the value 100 enables the GUIDE_SHOW and GUIDE_CLICK
     * trace events.
     */
    private int fromType = 0;
    /**
     * Whether a recommend page may be appended; read from the "showApp" extra and forced off by
     * the guide config.
     */
    private boolean showApp = false;
    /**
     * Pager size used by getCount, the scroll callback and the indicator rules. It starts one
     * below CONTENT_LAYOUT.length, which leaves the last slot for the recommend page that
     * onAppAdLoaded may add.
     */
    private int pageCount = GuideFragment.CONTENT_LAYOUT.length - 1;
    /**
     * Forwarded as "isFromGuideActivity" in the proxy tip broadcast sent on finish.
     */
    boolean is_show_guide = false;
    private SwipeCallback swipeCallback = new SwipeCallback();

    /**
     * Only onEdgeTouch does anything: it re-applies edge tracking mode 2 each time an edge is
     * touched.
     */
    private class SwipeCallback implements SwipeBackLayout.SwipeListener {
        @Override
        public void onEdgeTouch(int arg0) {
            swipeBackLayout.setEdgeTrackingEnabled(2);
        }

        @Override
        public void onScrollOverThreshold(float arg0) {

        }

        @Override
        public void onScrollToClose() {

        }

        @Override
        public void onScrollStateChange(int arg0, float arg1) {

        }
    }

    /**
     * Lets the receiver skip the first connectivity broadcast it gets after registration, so only
     * later changes re-check the recommend page.
     */
    private boolean ignoreFirstNetChange = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarTransparent(this, true);
        if (DisplayUtils.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
            setUIFlagFullScreen();
        }
        // In this mode pageCount comes from altLayoutIds and only one dot is used, which the check
        // below then hides.
        if(DeviceModelUtil.isFeatureDisabled()){
            indicatorCount = 1;
            this.pageCount = GuideFragment.altLayoutIds.length - 1;
        }
        setTransparentStatusBar();
        super.onCreate(savedInstanceState);
        is_show_guide = getIntent().getBooleanExtra("is_show_guide", false);
        setContentView(R.layout.ajq);
        initSwipeBack();
        showApp = getIntent().getBooleanExtra("showApp", false);
        // The guide config overrides the intent extra, so the recommend page is never added when
        // the config says not to show the app.
        if (DisplayUtils.getGuideConfig().isNoShowAPPInGuideLastPage()) {
            showApp = false;
        }
        this.fromType = getIntent().getIntExtra("from_type", 0);
        this.logoImage = ((KGImageView) findViewById(R.id.hkq));
        this.indicatorView = ((LaunchIndicatorView) findViewById(R.id.aq2));
        if (this.indicatorCount < 2) {
            this.indicatorView.setVisibility(View.GONE);
        }
        this.viewPager = ((GuideViewPager) findViewById(R.id.aq6));
        viewPager.setOffscreenPageLimit(3);
        this.entryButton = findViewById(R.id.asy);
        this.skipButton = findViewById(R.id.hkr);
        this.entryButton.setOnClickListener(this);
        this.skipButton.setOnClickListener(this);
        PercentRelativeLayout.LayoutParams localLayoutParams = (PercentRelativeLayout.LayoutParams) entryButton.getLayoutParams();
        // k is the screen width and m the screen height; they pick the indicator's bottom margin
        // below.
        int k = DisplayUtils.getScreenWidth(KGApplication.getContext());
        int m = DisplayUtils.getScreenHeight(KGApplication.getContext());
        // The adapter is built before the items are added and before the scroll callback, which
        // reads mPagerAdapter, is attached.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        if (fromType == 100)
        {
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.GUIDE_SHOW));
        }
        if (this.viewPager != null) {
            this.viewPager.setAdapter(mPagerAdapter);

            // Items are added after setAdapter so each notifyDataSetChanged reaches the pager.
            // This also has to run before updateSwipeGesture and any other getLastFragmentItem
            // call, because those need at least one item.
            initFragentArrayList();

            // Sets up as many dots as indicatorCount, with accent colour #64bcff; bindViewPager
            // ties the indicator to the pager.
            this.indicatorView.setup(this.indicatorCount, DisplayUtils.dpToPx(6.0F), DisplayUtils.dpToPx(17.0F), DisplayUtils.dpToPx(6.0F), DisplayUtils.dpToPx(8.0F), Color.parseColor("#64bcff"), 0, 0.3F);
            this.indicatorView.bindViewPager(this.viewPager);
            RelativeLayout.LayoutParams indLp = new RelativeLayout.LayoutParams(indicatorView.getLayoutParams());
            indLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            indLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Tall screens, where height is at least twice the width, get a larger margin. For
            // 1080x2340, 2340 >= 2160, so the margin is (int)(0.11*2340) = 257. For 1080x1920,
            // 1920 < 2160, so the margin is (int)(0.08*1920) = 153.
            if ((m * 1) >= (2 * k))
            {
                indLp.bottomMargin = ((int) (0.11F * m));
                indicatorView.setLayoutParams(indLp);
            }
            else
            {
                indLp.bottomMargin = ((int) (0.08F * m));
                indicatorView.setLayoutParams(indLp);
            }
            this.viewPager.setOnPageChangeListener(this);
            // Scrolling is bounded by mCurrentPosition: with pageCount 4, position 0 cannot go
            // back and position 3 cannot go forward. isLastItemRecommend reports whether the last
            // item has type 1.
            this.viewPager.setScrollCallback(new GuideViewPager.ScrollCallback()
            {
                @Override
                public boolean canScrollPrevious()
                {
                    return mCurrentPosition > 0;
                }

                @Override
                public boolean canScrollNext()
                {
                    return mCurrentPosition < pageCount - 1;
                }

                @Override
                public boolean isLastItemRecommend()
                {
                    return mPagerAdapter.getLastFragmentItem().getType() == 1;

                }


            });

        } else {
            // Without a pager the activity finishes, but the setup below still runs.
            finish();
        }
        // Marks the guide as showing; onDestroy clears the flag.
        PreferenceStore.setGuideShowing(true);
        initCopyright();
        // The receiver registered here is unregistered in onDestroy; the EventBus registration
        // lets onEventMainThread receive AppAdDownloadedEvent.
        receiver = new NetWorkStatusChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastHelper.register(receiver, filter);
        EventBus.getDefault().register(this);
        PlayerUtils.setFullscreenFlag(this);
        // Runs last, once items exist, because it reads the adapter's last item to decide whether
        // swipe-back starts enabled.
        updateSwipeGesture();
    }

    /**
     * Lets the layout extend under the status bar while keeping insets stable; it runs before
     * super.onCreate.
     */
    private void setTransparentStatusBar() {
        Window window = getWindow();
        View decorView =
                window.getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT); //透明状态栏
        }
    }

    /**
     * Registers swipeCallback, lets the whole area start a swipe, and starts with the gesture off;
     * updateSwipeGesture and onPageSelected turn it on later.
     */
    private void initSwipeBack() {
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setSwipeListener(swipeCallback);
        swipeBackLayout.setAllAreaCanScroll(true);
        swipeBackLayout.setEnableGesture(false);//默认禁滑动返回
    }

    /**
     * Enables swipe-back from the start only when there is no recommend page and a single
     * indicator dot. Otherwise it stays off until onPageSelected reaches the last page.
     */
    private void updateSwipeGesture() {
        boolean ishowRec = mPagerAdapter.getLastFragmentItem().getType() == 1;
        if (!ishowRec && indicatorCount == 1) {
            swipeBackLayout.setEdgeTrackingEnabled(2);
            swipeBackLayout.setEnableGesture(true);
        } else {
            //禁用滑动返回
            swipeBackLayout.setEnableGesture(false);
        }
    }

    /**
     * Either agreement view may be absent from the layout, so a listener is attached only to a
     * view that is found; the two open the service and privacy agreements.
     */
    private void initCopyright() {
        View firstCopyright = findViewById(R.id.aq1);
        if (firstCopyright != null) {
            firstCopyright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentLauncher.openServerAgreement(GuideActivity.this);
                }
            });
        }
        View secondCopyright = findViewById(R.id.aq0);
        if (secondCopyright != null) {
            secondCopyright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentLauncher.openPrivacyAgreement(GuideActivity.this);
                }
            });
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (viewPager != null) {
            viewPager.setCurrentItem(mCurrentPosition);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.asy:
            case R.id.hkr:
                commonStat(EasyTraceEvent.GUIDE_CLICK);
                finishGuideActivity();
                break;
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setUIFlagFullScreen() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page id 1 is reported to SkinUpdateManager on resume, and onPause reports the same id.
        SkinUpdateManager.getInstance().onPageResume(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SkinUpdateManager.getInstance().onPagePause(1);
    }

    /**
     * Adds guide items with ids 0 to 3. addFragmentItem drops any item once the cache holds
     * pageCount entries; with pageCount 3, for example, the fourth call returns early. The null
     * event then lets onEventMainThread append the recommend page at once if the ad data is
     * already loaded.
     */
    private void initFragentArrayList() {
        mPagerAdapter.addFragmentItem(new FragmentItem(0, 0));
        mPagerAdapter.addFragmentItem(new FragmentItem(0, 1));
        mPagerAdapter.addFragmentItem(new FragmentItem(0, 2));
        mPagerAdapter.addFragmentItem(new FragmentItem(0, 3));
        onEventMainThread(null);
    }


    @Override
    public void finish() {
        GuideActivity.this.setResult(999);
        sendUnicomProxyTip();
        if (SkinUpdateManager.getInstance().hasPendingUpdate()) {
            Intent intent = new Intent(this, SkinUpdateActivity.class);
            startActivity(intent);
            this.overridePendingTransition(0, com.zaltatro.common.R.anim.comm_activity_exit_right_to_left);
        } else {
            this.overridePendingTransition(0, com.zaltatro.common.R.anim.comm_activity_exit_right_to_left);
            if (MediaActivity.instance != null && MediaActivity.instance.get() != null && PreferenceManager2.getInstance().needShowNoUpdateDialog()) {
                MediaActivity.instance.get().showNoUpdateDialog();
            }
        }
    }

    /**
     * Besides broadcasting, this calls super.finish, so it is where the activity actually
     * finishes; calling it anywhere else also closes the guide.
     */
    private void sendUnicomProxyTip() {
        Intent intent = new Intent("com.zaltatro.android.action_unicom_proxy_tip");

        intent.putExtra("isFromGuideActivity", this.is_show_guide);

        BroadcastHelper.sendBroadcast(intent);
        super.finish();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case 0:
                entryButton.setEnabled(true);
                skipButton.setEnabled(true);
                break;
            case 1:
                entryButton.setEnabled(false);
                skipButton.setEnabled(false);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        DebugLog.debug("GuideFragment", "OFFSET :" + positionOffset + "--position:" + position);
        if (positionOffset > 0) {
            this.entryButton.setVisibility(View.INVISIBLE);
            this.skipButton.setVisibility(View.INVISIBLE);
        } else {
            updateButtonVisibility();
        }
        if (this.indicatorView != null) {
            // Near the end the indicator stops following the scroll. With pageCount 5 and a
            // recommend last page, position 3 shows it and position 4 hides it. With pageCount 4
            // and no recommend page, position 2 still forwards scrolling, while position 3 only
            // sets it visible.
            if ((position >= this.pageCount - 2) && ((position >= this.pageCount - 1) || (mPagerAdapter.getLastFragmentItem().getType() == 1))) {
                if (this.indicatorCount > 1) {
                    this.indicatorView.setVisibility(((position == this.pageCount - 2) || (mPagerAdapter.getLastFragmentItem().getType() != 1)) ? View.VISIBLE : View.INVISIBLE);
                }
            } else {
                // Re-shows an indicator hidden on the last pages once the user scrolls back,
                // unless there is only one dot.
                if ((this.indicatorView.getVisibility() != View.VISIBLE) && (this.indicatorCount > 1)) {
                    this.indicatorView.setVisibility(View.VISIBLE);
                }
                this.indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    }

    /**
     * Whitelisted models show only the skip button; all other models show only the entry button.
     * Both buttons close the guide through onClick.
     */
    private void updateButtonVisibility() {
        if (DeviceModelUtil.isInModelWhitelist()) {
            entryButton.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.VISIBLE);
        } else {
            entryButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Last selected page. onPageSelected sets it, and the scroll callback and
     * onRestoreInstanceState read it.
     */
    private int mCurrentPosition = 0;
    protected boolean[] needAnimation = {true, true, true, true, true, true};

    /**
     * Keeps the ordered item list plus a position-keyed cache of soft references to the created
     * fragments. getCount returns the outer pageCount, so items beyond it are never shown.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

        private ArrayList<FragmentItem> mFragmentItemList = new ArrayList<>();
        /**
         * Soft references let fragments be reclaimed; getItem rebuilds them from mFragmentItemList
         * once they are cleared.
         */
        private SparseArray<SoftReference<GuideFragment>> mFragmentArrayList = new SparseArray<>();

        /**
         * Stops once the cache already holds getCount() entries, so pageCount must be raised
         * before an extra page is added, as onAppAdLoaded does. Positions are assigned in order,
         * so the keys stay 0..n-1 and size() works as an upper bound in getItem and
         * getFragmentByPos.
         */
        public void addFragmentItem(FragmentItem fragmentItem) {
            if (mFragmentArrayList.size() == this.getCount()) {
                return;
            }
            mFragmentItemList.add(fragmentItem);
            int position = mFragmentItemList.size() - 1;
            GuideFragment gfItem = createGuideFragment(position, fragmentItem);
            mFragmentArrayList.put(position, new SoftReference<>(gfItem));
            notifyDataSetChanged();
        }

        /**
         * Returns null for out-of-range positions, which createGuideFragment turns into a null
         * fragment.
         */
        public FragmentItem getFragmentItem(int position) {
            if (position >= 0 && position < mFragmentItemList.size()) {
                return mFragmentItemList.get(position);
            }
            return null;
        }

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        protected String makeFragmentName(int position) {
            return "android:switcher:" + position;
        }

        /**
         * Needs at least one item, because an empty list makes get(-1) throw
         * IndexOutOfBoundsException.
         */
        public FragmentItem getLastFragmentItem() {
            return mFragmentItemList.get(mFragmentItemList.size() - 1);
        }

        /**
         * Type 1 is the recommend page, which is always newly built; any other type maps its id to
         * a guide fragment.
         */
        private GuideFragment createGuideFragment(int position, FragmentItem fragmentItem) {
            if (fragmentItem == null) {
                return null;
            }
            if (1 == fragmentItem.getType()) {
                return obtainRecomFragment(position);
            } else {
                return obtainGuideFragment(fragmentItem.getId(), position);
            }
        }

        /**
         * Reuses a fragment the FragmentManager already holds under the id's tag, for example
         * after the activity is recreated. Only a newly created fragment receives the "position"
         * argument here.
         */
        private GuideFragment obtainGuideFragment(int id, int position) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(makeFragmentName(id));
            GuideFragment gf = null;
            if (fragment instanceof GuideFragment) {
                if (DebugLog.enabled) {
                    DebugLog.info("guidedev", "exist fragment");
                }
                gf = (GuideFragment) fragment;
            } else {
                if (DebugLog.enabled) {
                    DebugLog.info("guidedev", "new fragment");
                }
                // In feature-disabled mode only id 0 gets its own class, and every other id falls
                // back to GuideFragment.
                gf = DeviceModelUtil.isFeatureDisabled() ? createFragmentForPlatform(id) : createGuideFragmentById(id);
                Bundle localBundle = new Bundle();
                localBundle.putInt("position", position);
                gf.setArguments(localBundle);
            }
            return gf;
        }

        private GuideAppRecommendFragment obtainRecomFragment(int position) {
            GuideAppRecommendFragment recFragment = new GuideAppRecommendFragment();
            Bundle localBundle = new Bundle();
            localBundle.putInt("position", position);
            recFragment.setArguments(localBundle);
            return recFragment;
        }

        /**
         * Ids 0, 1 and 2 get dedicated fragment classes; any other id, including 3, gets the base
         * GuideFragment.
         */
        private GuideFragment createGuideFragmentById(int id) {
            switch (id) {
                case 0: {
                    return new GuideOneXFragment();
                }
                case 1: {
                    return new GuideTwoXFragment();
                }
                case 2: {
                    return new GuideThreeXFragment();
                }
                default: {
                    return new GuideFragment();
                }
            }
        }

        private GuideFragment createFragmentForPlatform(int id) {
            switch (id) {
                case 0: {
                    return new GuideOneXFragment();
                }
                default: {
                    return new GuideFragment();
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            SoftReference<GuideFragment> fragRef = mFragmentArrayList.size() <= position ? null : mFragmentArrayList.get(position);
            GuideFragment gf = null;
            if (fragRef != null && fragRef.get() != null) {
                gf = fragRef.get();
            } else {
                gf = createGuideFragment(position, getFragmentItem(position));
                if (gf != null) {
                    mFragmentArrayList.put(position, new SoftReference<GuideFragment>(gf));
                }
            }
            return gf;
        }

        /**
         * Never creates a fragment; returns null when the position was never added or its fragment
         * has been reclaimed.
         */
        public Fragment getFragmentByPos(int pos) {
            SoftReference<GuideFragment> fragRef = mFragmentArrayList.size() <= pos ? null : mFragmentArrayList.get(pos);
            if (fragRef != null) {
                return fragRef.get();
            }
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /**
     * Pager adapter that looks up fragments by makeFragmentName tags. A single transaction
     * collects the attach, add and detach calls made between startUpdate and finishUpdate.
     */
    public abstract static class FragmentPagerAdapter extends PagerAdapter {
        private final FragmentManager fragmentManager;
        private FragmentTransaction curTransaction = null;
        private Fragment curFragment = null;

        public FragmentPagerAdapter(FragmentManager fm) {
            fragmentManager = fm;
        }

        public abstract Fragment getItem(int position);

        protected abstract String makeFragmentName(int position);

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (curTransaction == null) {

                curTransaction = fragmentManager.beginTransaction();
            }
            String fragmentName = makeFragmentName(position);
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
            if (fragment != null) {
                curTransaction.attach(fragment);
            } else {
                fragment = getItem(position);
                curTransaction.add(container.getId(), fragment,
                        makeFragmentName(position));
            }
            if (fragment != curFragment) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }
            curTransaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != curFragment) {
                if (curFragment != null) {
                    curFragment.setMenuVisibility(false);
                    curFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                curFragment = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (curTransaction != null) {
                curTransaction.commitAllowingStateLoss();
                curTransaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

    }

    private ScreenSlidePagerAdapter mPagerAdapter;
    private boolean guideLoaded = false;

    /**
     * Handed out through getGuideAppRecPageCallback. Every path through enterButtonClicked ends by
     * calling finish.
     */
    private GuideAppRecommendFragment.GuideAppRecPageCallback mGuideAppRecPageCallback = new GuideAppRecommendFragment.GuideAppRecPageCallback() {
        @Override
        public void enterButtonClicked(boolean isCheckBoxChecked) {
            // With no usable network only a show-only broadcast is sent before closing. On 2G,
            // 3G or 4G nothing is downloaded. Any other reported type starts the download.
            if (isCheckBoxChecked) {
                String netType = com.zaltatro.android.support.dexfail.DeviceInfoUtils.getNetworkType(getContext());
                if ("unknown".equals(netType) || "nonetwork".equals(netType)) {
                    ToastUtils.showToast(getContext(), "网络原因无法下载");
                    sendDownloadBroadcast(true);
                    finish();
                    return;
                }

                if ("2G".equals(netType) || "3G".equals(netType) || "4G".equals(netType)) {
                    ToastUtils.showToast(getContext(), "已检测到手机切换到移动网络，不为您下载推荐应用");
                    finish();
                } else {
                    sendDownloadBroadcast(false);
                    finish();
                }

            } else {
                finish();
            }
        }

        @Override
        public void onViewCreated(GuideAppRecommendFragment recFragment) {
            // The recommend page is filled from GuideAppRecommendUtil's static fields only when
            // the fragment reports that its layout is shown.
            if (recFragment.showLayout()) {
                recFragment.setAppInfoImage(GuideAppRecommendUtil.introBitmap);
                recFragment.setCheckBoxAppInfo(GuideAppRecommendUtil.mAppName);
                recFragment.setIsCheckInstall(GuideAppRecommendUtil.isCheckInstall);
            }
        }
    };

    public GuideAppRecommendFragment.GuideAppRecPageCallback getGuideAppRecPageCallback() {
        return mGuideAppRecPageCallback;
    }

    @Override
    public void onPageSelected(int position) {
        DebugLog.debug("GuideFragment", "onPageSelected :" + position);
        boolean isShowAppRec = mPagerAdapter.getLastFragmentItem().getType() == 1;
        if (!isShowAppRec && position == this.pageCount - 1) {
            swipeBackLayout.setEdgeTrackingEnabled(2);
            swipeBackLayout.setEnableGesture(true);
        } else {
            swipeBackLayout.setEnableGesture(false);
        }
        this.mCurrentPosition = position;
        if (this.indicatorView != null) {
            // The indicator follows selections below the second-to-last position; from there it
            // uses the same visibility rule as onPageScrolled.
            if (position < this.pageCount - 2) {
                this.indicatorView.onPageSelected(position);
            } else if (this.indicatorCount > 1) {
                this.indicatorView.setVisibility(((position == this.pageCount - 2) || (mPagerAdapter.getLastFragmentItem().getType() != 1)) ? View.VISIBLE : View.INVISIBLE);
            }
        }
        for (int i = 0; i < pageCount; i++) {
            Fragment fragment = mPagerAdapter.getFragmentByPos(i);
            if (fragment != null && fragment instanceof GuideFragment) {
                ((GuideFragment) fragment).onPageSelected(position);
            }
        }
        checkAppDisplayed(position);
    }

    /**
     * Makes "app.event.displayed" go out at most once per activity instance.
     */
    private boolean appDisplayed = false;

    /**
     * Fires only when the selected position is the adapter's last one and that item has type 1.
     */
    private void checkAppDisplayed(int currentPosition) {
        if (currentPosition == mPagerAdapter.getCount() - 1
            && mPagerAdapter.getLastFragmentItem().getType() == 1) {
            if (!appDisplayed) {
                appDisplayed = true;
                BroadcastHelper.sendBroadcast(new Intent("app.event.displayed"));
            }
        }
    }


    /**
     * isOnlyShow is true on the no-network path and false when a download should start; it travels
     * as the "fromDialog" extra.
     */
    private void sendDownloadBroadcast(boolean isOnlyShow) {
        Intent intent = new Intent("com.zaltatro.android.recommend.download.start");
        intent.putExtra("fromDialog", isOnlyShow);
        BroadcastHelper.sendBroadcast(intent);
    }

    @Override
    public Looper getWorkLooper() {
        if (this.mWorker == null) {
            this.mWorker = new HandlerThread("GuideActivity", Process.THREAD_PRIORITY_BACKGROUND);
            this.mWorker.start();
        }
        return this.mWorker.getLooper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (swipeCallback != null) {
            getSwipeBackLayout().removeSwipeListener(swipeCallback);
        }
        viewPager.release();
        GuideAnimHelper.getInstance().release();
        BroadcastHelper.unregister(receiver);
        if (this.mWorker != null) {
            this.mWorker.quit();
        }
        EventBus.getDefault().unregister(this);
        PreferenceStore.setGuideShowing(false);
    }

    private void finishGuideActivity() {
        finish();
    }


    NetWorkStatusChangeReceiver receiver;

    /**
     * The event argument is not read, which is why initFragentArrayList can pass null; only
     * GuideAppRecommendUtil.dataLoaded decides whether the page is added.
     */
    public void onEventMainThread(GuideAppRecommendUtil.AppAdDownloadedEvent event) {
        if (GuideAppRecommendUtil.dataLoaded) {
            onAppAdLoaded();
        }
    }

    private void onAppAdLoaded() {
        // Adds the recommend page at most once, because the last-item check blocks a second add,
        // and only with showApp set and a network available. pageCount is raised first so the size
        // check in addFragmentItem admits the item. For example, if CONTENT_LAYOUT has 5 entries,
        // pageCount goes from 4 to 5 and the type-1 item lands at position 4.
        if (mPagerAdapter.getLastFragmentItem().getType() != 1 && showApp) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                pageCount = GuideFragment.CONTENT_LAYOUT.length;
                mPagerAdapter.addFragmentItem(new FragmentItem(1, 3));
            }
        }
    }

    /**
     * Returns the activity itself as the context.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Traces only when fromType is 100.
     */
    private void commonStat(EasyTraceEvent evt) {
        if (fromType == 100) {
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), evt));
        }
    }

    /**
     * After the first skipped broadcast, each connectivity change posts NetworkChangedEvent and
     * refreshes the pager, but only while the recommend page is absent and showApp is set.
     */
    class NetWorkStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                if (ignoreFirstNetChange) {
                    ignoreFirstNetChange = false;
                    return;
                }
                if (mPagerAdapter.getCount() > 0 && mPagerAdapter.getLastFragmentItem().getType() != 1 && showApp) {
                    EventBus.getDefault().post(new GuideAppRecommendUtil.NetworkChangedEvent());
                    mPagerAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            DebugLog.error(e);
        }
    }

}
