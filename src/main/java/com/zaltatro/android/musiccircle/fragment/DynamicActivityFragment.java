/*
 * Shows the detail page of one circle activity: a cover image, a title line with image tags, a
 * collapsible description, an entry button, and two tab pages hosted in a ViewPager inside a
 * StickyLayout. The activity entity comes from the fragment arguments in onCreate, and
 * onViewCreated builds the title bar, views and tabs from it. Paging, sticky scrolling, the
 * content view and the entry button stay locked or hidden until the first
 * DynamicActivityShareHolder event arrives; that event can also replace the entity and enable the
 * share button. Scrolling the sticky header fades the title bar in and the header text out, and
 * vertical swipes slide the entry button. Page-view and page-leave calls bracket a timed
 * statistics event that is kept in TimedCache under a key built from the activity id.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextView;
import com.zaltatro.android.app.common.comment.widget.StickyLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.musiccircle.Utils.ClickableImageSpan;
import com.zaltatro.android.musiccircle.Utils.DynamicShareHandler;
import com.zaltatro.android.musiccircle.Utils.LinkMovementHandler;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.Utils.TimedCache;
import com.zaltatro.android.musiccircle.bean.AcTabTitle;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.event.DynamicActivityShareHolder;
import com.zaltatro.android.musiccircle.protocol2.PostingConfManager;
import com.zaltatro.android.musiccircle.widget.BottomClipImageView;
import com.zaltatro.android.musiccircle.widget.DynamicViewPager;
import com.zaltatro.android.musiccircle.widget.MZSwipTabView;
import com.zaltatro.android.musiccircle.widget.MusicZoneTabLayout;
import com.zaltatro.android.musiccircle.widget.YScrollingTouchLayout;
import com.zaltatro.android.musiczone.view.SkinController;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 374379719)
public class DynamicActivityFragment extends DelegateFragment implements View.OnClickListener {

    private StickyLayout stickyLayout = null;
    private DynamicViewPager viewPager = null;
    private MZSwipTabView tabView = null;
    private TabPagerAdapter pagerAdapter = null;
    private MusicZoneTabLayout tabLayout = null;
    private View headerSpacer = null;
    private BottomClipImageView coverImage = null;
    private SkinController skinController = null;
    private TextView titleText = null;
    private GestureDetector gestureDetector = null;
    private ExpandableTextView descriptionText = null;
    /**
     * Entity being shown. It is set in onCreate from the arguments and can be replaced by the
     * share-holder event until dataLoaded becomes true.
     */
    private DynamicActivityEntity activity = null;
    private View enterButton = null;

    /**
     * Created on the first header animation and then reused. Its update listener reads collapsed
     * on every frame, so each restart follows the most recent direction.
     */
    private ValueAnimator translationAnimator;
    /**
     * Target state of the entry button: true means it is shifted down by collapseDistance, false
     * means it rests at translation zero.
     */
    private boolean collapsed = false;
    private YScrollingTouchLayout scrollTouchLayout = null;

    /**
     * Becomes true after the first share-holder event is handled. After that, later events are
     * ignored, and this flag also decides whether the sticky layout gets vertical events back
     * after a tab drag.
     */
    private boolean dataLoaded = false;
    private FrameLayout coverContainer = null;
    private View contentView = null;

    /**
     * Pixel distance the entry button slides when the header collapses, computed once from 100dp
     * when the class is loaded.
     */
    private static final int collapseDistance = DisplayUtils.dipToPx(100.0F);


    /**
     * Without a DynamicActivityEntity under "current_activity", the fragment finishes itself and
     * shows a toast. The instanceof test already rejects null, so both the missing and the
     * wrong-type cases reach the finish branch.
     */
    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        Bundle arguments = getArguments();

        Serializable origin = null;
        if (arguments != null) {
            origin = arguments.getSerializable("current_activity");
            if (origin != null && origin instanceof DynamicActivityEntity) {
                activity = (DynamicActivityEntity) origin;
                // Written into the fragment's own arguments Bundle so that onResume and the tab
                // pages, which copy these arguments in TabPagerAdapter.getItem, can read the page
                // name.
                getArguments().putString("page_name", "圈子活动页");
                return;
            }
        }
        // In this branch activity stays null; the null checks in the statistics and binding
        // methods depend on that.
        finish();
        ToastUtils.show(getContext(), "活动已失效");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Inflated with no parent, so the root's layout params from the XML are not applied here.
        View view = inflater.inflate(R.layout.s2, null);
        return view;
    }

    /**
     * The order matters: the title delegate must exist before initViews calls applySkin on its
     * buttons, and initViews must assign titleText, descriptionText and coverImage before
     * bindActivityInfo uses them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        initViews();
        bindActivityInfo();

        // The skin callback is posted to the main looper so applySkin touches views on the UI
        // thread whichever thread calls refreshSkin. The receiver is registered once per view
        // lifetime and released in onDestroyView.
        if (skinController == null) {
            skinController = new SkinController(null) {
                @Override
                public void refreshSkin() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            applySkin();
                        }
                    });
                }
            };
            skinController.registerReceiver();
        }

        // Registering lets onEventMainThread receive DynamicActivityShareHolder. The isRegistered
        // check stops a second registration of the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        reportPageView();
    }

    /**
     * Undoes the skin receiver and the EventBus registration made in onViewCreated, and closes any
     * pending timed page event.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (skinController != null) {
            skinController.unregisterReceiver();
            skinController = null;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        reportPageLeave();
    }


    /**
     * Besides restarting page timing, this passes this page's name from the arguments to
     * MusicCircleUtils.finishImageViewer.
     */
    @Override
    public void onResume() {
        super.onResume();
        reportPageView();
        Bundle arguments = getArguments();
        if (arguments != null) {
            MusicCircleUtils.finishImageViewer(arguments.getString("page_name"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        reportPageLeave();
    }

    /**
     * Starts a view-duration measurement. It builds a StatisticsEvent tagged with the activity id
     * and stores it in TimedCache under a key joined from "circle_detail_" and the id, for example
     * the id 42 gives a key joined from "circle_detail_" and "42". reportPageLeave takes the event
     * back with the same key. Several lifecycle callbacks call this method, so it can run more
     * than once before a matching leave.
     */
    public void reportPageView() {
        if (activity != null) {
            String key = TimedCache.joinNonEmpty("circle_detail_", activity.getId() + "");
            StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.CIRCLE_ACTIVITY_PAGE);
            event.setSvar1("圈子活动页");
            event.setAbsSvar6(activity.getId() + "");
            TimedCache.getInstance().put(key, event);
        }
    }

    /**
     * Takes the event that reportPageView stored for this activity and passes it to
     * reportViewDuration. Returning early on a null activity means no key is built from a missing
     * entity.
     */
    public void reportPageLeave() {
        if (activity == null) {
            return;
        }
        String key = TimedCache.joinNonEmpty("circle_detail_", activity.getId() + "");
        MusicCircleUtils.reportViewDuration(TimedCache.getInstance().take(key));
    }

    /**
     * Returns true if any tab page that has already been created is a DelegateFragment reporting a
     * mini bar. Pages not yet instantiated give null from getFragmentAt and are skipped.
     */
    @Override
    public boolean hasKtvMiniBar() {
        if (pagerAdapter != null && pagerAdapter.tabTitles != null && pagerAdapter.tabTitles.size() >= 1) {

            int count = pagerAdapter.tabTitles.size();
            for (int i = 0; i < count; i++) {
                Fragment f = pagerAdapter.getFragmentAt(i);
                if (f != null && f instanceof DelegateFragment && ((DelegateFragment) f).hasKtvMiniBar()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards the resume to every created tab page that is an OldVersionMZFragment, then restarts
     * page timing.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Fragment f = pagerAdapter.getFragmentAt(i);
                if (f != null && f instanceof OldVersionMZFragment) {
                    OldVersionMZFragment v = ((OldVersionMZFragment) f);
                    v.onFragmentResume();
                }
            }
        }
        reportPageView();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        reportPageLeave();
    }

    /**
     * The current tab page gets the first chance to handle the key. The fragment's own handling
     * runs only when that page is missing, of another type, or returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
        if (fragment != null && fragment instanceof OldVersionMZFragment) {
            OldVersionMZFragment f = (OldVersionMZFragment) fragment;
            boolean result = f.onKeyDown(keyCode, event);
            if (result) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Starts with a fully transparent title bar: empty title, no divider, zero alpha and no
     * status-bar padding. The share button stays hidden until the share-holder event allows it,
     * and scrolling later raises the bar's alpha.
     */
    public void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("");
        getTitleDelegate().setDividerVisible(false);
        getTitleDelegate().setTitleBarAlpha(0);
        getTitleDelegate().getBarBackground().setAlpha(0.0F);
        getTitleDelegate().setStatusBarPadding(0);
        getTitleDelegate().getBackButton().setImageResource(R.drawable.e1a);
        getTitleDelegate().setRightButtonVisible(false);
    }

    public void initViews() {
        contentView = findViewById(R.id.fuh);
        stickyLayout = (StickyLayout) findViewById(R.id.fug);
        viewPager = (DynamicViewPager) findViewById(R.id.drf);
        // Both locks are lifted only in onEventMainThread. Until then the user can neither swipe
        // pages nor drive the sticky header.
        viewPager.setBanTouchScrolling(true);
        stickyLayout.setBanVerticalEvent(true);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabView = (MZSwipTabView) findViewById(R.id.dt6);
        initTabStyle();
        tabView.setBackgroundColor(0);
        coverContainer = (FrameLayout) findViewById(R.id.fui);
        ViewGroup.LayoutParams containerLY = coverContainer.getLayoutParams();
        // The cover keeps a 750:326 aspect ratio to screen width. For example, 1080 px gives
        // 1080*326/750 = 469 px after integer division.
        containerLY.height = DisplayUtils.getScreenWidth() * 326 / 750;
        coverContainer.setLayoutParams(containerLY);
        coverImage = (BottomClipImageView) findViewById(R.id.fuj);
        coverImage.setHeight(DisplayUtils.dipToPx(15.0F));
        // bindActivityInfo loads the same image again right after this. Here the load is bound to
        // the context; there it is bound to the fragment.
        if (activity != null) {
            com.bumptech.glide.Glide.with(getContext()).load(activity.getImg())
                    .placeholder(R.drawable.dwp).into(coverImage);
        }
        tabLayout = (MusicZoneTabLayout) findViewById(R.id.fuk);
        tabLayout.applyBackground();
        descriptionText = (ExpandableTextView) findViewById(R.id.ful);
        titleText = (TextView) findViewById(R.id.e38);
        headerSpacer = findViewById(R.id.dre);
        ViewGroup.LayoutParams ly = headerSpacer.getLayoutParams();
        if (ly != null) {
            // The spacer is 90dp tall, plus the status bar height only when the title layout is
            // taller than the standard dimension (see hasLargeTopPadding). If the spacer has no
            // layout params, nothing is changed.
            ly.height = (hasLargeTopPadding() ? DisplayUtils.getStatusBarHeight() : 0) +
                    DisplayUtils.dipToPx(90.0F);
        }

        enterButton = findViewById(R.id.fum);

        // The button stays hidden until the share-holder event reveals it together with the
        // content view.
        enterButton.setVisibility(View.GONE);

        initGestureDetector();

        initListeners();

        // Runs after tabLayout and the entry button are assigned so the skin can be applied to
        // them. The title buttons already exist from initTitleBar.
        applySkin();

        scrollTouchLayout = (YScrollingTouchLayout) findViewById(R.id.fuf);
        // A swipe up collapses the header, sliding the entry button down by collapseDistance; a
        // swipe down brings it back.
        scrollTouchLayout.setCallback(new YScrollingTouchLayout.ScrollCallback() {
            @Override
            public void onSwipeUp() {
                animateHeader(true);
            }

            @Override
            public void onSwipeDown() {
                animateHeader(false);
            }
        });

        // Builds two fixed tabs of types 4 and 2. Each type becomes the "order_id" argument of its
        // page in TabPagerAdapter.getItem.
        List<AcTabTitle> tabTitles = new ArrayList<>();

        AcTabTitle hotTitle = new AcTabTitle();
        hotTitle.setType(4);
        hotTitle.setTitle("热门");

        tabTitles.add(hotTitle);

        AcTabTitle newestTitle = new AcTabTitle();
        newestTitle.setType(2);
        newestTitle.setTitle("最新");

        tabTitles.add(newestTitle);

        setTabs(tabTitles);

    }

    /**
     * A null list leaves the current tabs unchanged. The tab view and the adapter receive the same
     * list object.
     */
    public void setTabs(List<AcTabTitle> tabTitles) {
        if (tabTitles == null) {
            return;
        }

        // Only tab position 0 gets an icon.
        tabView.setIconResource(0, R.drawable.e64);
        tabView.setTabArray(tabTitles);
        pagerAdapter.setTabTitles(tabTitles);

        pagerAdapter.notifyDataSetChanged();
        // With the offscreen limit equal to the tab count, every page stays instantiated once
        // created. getFragmentAt, hasKtvMiniBar and the sticky layout's scrollable-view lookup can
        // then find any position.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        tabView.setCurrentItem(0);
    }

    /**
     * EventBus delivers this handler on the main thread. Only the first event is processed: it can
     * replace the entity and rebind the header, it sets up or hides sharing, and it unlocks paging
     * and sticky scrolling.
     */
    public void onEventMainThread(final DynamicActivityShareHolder shareHolder) {
        if (dataLoaded) {
            return;
        }
        if (shareHolder.getActivity() != null) {
            activity = shareHolder.getActivity();
            bindActivityInfo();
        }
        // The share button is shown only when the permission exists, its URL is non-empty, it is
        // marked sharable, and the holder carries an activity. In every other case the button is
        // hidden.
        if (shareHolder.getSharePermission() != null &&
                !TextUtils.isEmpty(shareHolder.getSharePermission().getUrl()) &&
                shareHolder.getSharePermission().isSharable() &&
                shareHolder.getActivity() != null) {
            getTitleDelegate().setRightButtonVisible(true);
            getTitleDelegate().setTitleBarCallback(new TitleDelegate.TitleBarCallback() {
                @Override
                public void onShareClick(View v) {
                    // The share handler is built at click time from the holder captured by this
                    // closure, not from the fragment's current activity field.
                    DynamicShareHandler shareHandler = new DynamicShareHandler(shareHolder.getSharePermission(), shareHolder.getActivity());
                    shareHandler.share(getContext(), Initiator.fromPageKey(getPageKey()));
                }
            });
        } else {
            getTitleDelegate().setRightButtonVisible(false);
        }
        contentView.setVisibility(View.VISIBLE);
        enterButton.setVisibility(View.VISIBLE);
        viewPager.setBanTouchScrolling(false);
        stickyLayout.setBanVerticalEvent(false);
        dataLoaded = true;
    }

    /**
     * Rebinds the title, description and cover from the current entity. It is a no-op when
     * activity is null, for example after onCreate has finished the fragment.
     */
    public void bindActivityInfo() {
        if (activity == null) {
            return;
        }
        bindTitle(activity.getTitle());
        setDescription(activity.getSubTitle());

        com.bumptech.glide.Glide.with(this).load(activity.getImg())
                .placeholder(R.drawable.dwp).into(coverImage);

    }

    /**
     * Each binding starts the description collapsed to three lines (state 2) and installs a new
     * double-tap detector. toggleDescription switches between states 2 and 1.
     */
    private void setDescription(String text) {
        descriptionText.setContent(text);
        descriptionText.setMaxLines(3);
        descriptionText.setState(2);
        initGestureDetector();
    }

    /**
     * An empty title hides the title view and returns before the title bar text is set, so the bar
     * keeps its earlier title. Otherwise the text is prefixed by a two-character label plus a
     * space, and the label is drawn as a tag image.
     */
    private void bindTitle(final String text) {
        if (TextUtils.isEmpty(text)) {
            titleText.setVisibility(View.GONE);
            return;
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            String str = "标题 " + text;
            SpannableString ss = new SpannableString(str);
            Bitmap tagBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.duc);
            ClickableImageSpan tagSpan = new ClickableImageSpan(tagBitmap, false);
            tagSpan.setTintEnabled(false);
            // The tag span covers characters 0 to 2, the label only. The space and the title text
            // stay as normal text.
            ss.setSpan(tagSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(ss);

            // The rules entry is appended only when the activity has a rules URL. It is a space
            // followed by a four-character label that is drawn as a clickable bitmap.
            if (activity != null && !TextUtils.isEmpty(activity.getUrlRule())) {
                String str2 = " " + "活动规则";
                SpannableString activityRuleSS = new SpannableString(str2);
                Bitmap bitmap = MusicCircleHelper.createActivityRuleEntryBitmap();
                ClickableImageSpan activityRuleSpan = new ClickableImageSpan(bitmap, true);
                // The span covers the last four characters. The string is five long, so the range
                // is 1 to 5 and the leading space remains a visible gap before the image.
                activityRuleSS.setSpan(activityRuleSpan, activityRuleSS.length() - 4,
                        activityRuleSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                activityRuleSpan.setOnSpanClickListener(new ClickableImageSpan.OnSpanClickListener() {
                    @Override
                    public void onSpanClick(View view) {
                        // Click tracking is wrapped so a tracking exception cannot stop the rules
                        // page from opening.
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable e) {
                        }
                        openActivityRules(view);
                    }

                    public void openActivityRules(View view) {
                        // The rules page opens only after the login check passes. The URL is
                        // checked again at click time because the share-holder event may have
                        // replaced activity since binding.
                        if (MusicStoreUtils.checkLogin(view.getContext())) {
                            if (activity != null && !TextUtils.isEmpty(activity.getUrlRule())) {
                                StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.CIRCLE_ACTIVITY_RULE_CLICK).
                                        setAbsSvar6(activity.getId() + ""));
                                MusicCircleHelper.openFlexoWebPage(activity.getUrlRule());
                            }
                        }
                    }
                });

                builder.append(activityRuleSS);
            }

            titleText.setText(builder);

            titleText.setVisibility(View.VISIBLE);
            titleText.getPaint().setFakeBoldText(true);
            titleText.setMovementMethod(LinkMovementHandler.getInstance());
        }

        // The title bar receives the plain text without spans. It stays invisible until scrolling
        // raises the bar's text alpha.
        getTitleDelegate().setTitle(text);
    }

    /**
     * A double tap toggles the description. Returning true from onTouch consumes every touch on
     * the description view, so the view's own touch handling never receives them; only the
     * detector sees them.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                toggleDescription();
                return true;
            }
        });
        descriptionText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }
                return handleTouch(v, event);
            }

            public boolean handleTouch(View v1, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return true;
            }
        });
    }

    /**
     * State 2 changes to 1 and any other state changes to 2. The sticky layout is then scrolled
     * back to the top so the header's changed height is shown from its start.
     */
    private void toggleDescription() {
        if (descriptionText.getState() != 2) {
            descriptionText.setState(2);
        } else {
            descriptionText.setState(1);
        }
        stickyLayout.scrollTo(0, 0);
    }

    /**
     * Pages are created lazily by FragmentPagerAdapter through getItem. instantiateItem records
     * each page's tag so getFragmentAt can look it up in the child FragmentManager later.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private List<AcTabTitle> tabTitles;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = new ArrayList<AcTabTitle>();
        }

        /**
         * Each page receives a copy of the host arguments, so "current_activity" and "page_name"
         * carry over, plus "tab_name", "activity_id" when an entity exists, and "order_id". For
         * example, position 1 of the default tabs gets order_id 2.
         */
        @Override
        public Fragment getItem(int i) {
            Bundle args = DynamicActivityFragment.this.getArguments();
            Bundle data;
            if (args == null) {
                data = new Bundle();
            } else {
                data = new Bundle(args);
            }
            data.putString("tab_name", tabTitles.get(i).toString());
            if (activity != null) {
                data.putLong("activity_id", activity.getId());
            }
            data.putInt("order_id", getTabTitle(i).getType());
            return DynamicActivityDynamicFragment.instantiate(getContext(),
                    DynamicActivityDynamicFragment.class.getName(), data);
        }

        /**
         * The given list itself is stored, not copied, so later changes to the caller's list
         * change getCount. Passing null empties the current list instead.
         */
        public void setTabTitles(List<AcTabTitle> titles) {
            if (titles == null) {
                tabTitles.clear();
            } else {
                tabTitles = titles;
            }
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        /**
         * Relies on List.get, so a position outside the list throws IndexOutOfBoundsException.
         */
        public AcTabTitle getTabTitle(int i) {
            return tabTitles.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position).getTitle();
        }

        // Fragment tags recorded per position, so created pages can be found again
        private SparseArray<String> fragmentTags = new SparseArray<>();

        /**
         * super returns either a newly created page or the one the FragmentManager already holds.
         * In both cases its tag is recorded for the position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object instanceof Fragment) {
                String tag = ((Fragment) object).getTag();
                fragmentTags.put(position, tag);
            }
            return object;
        }

        /**
         * Returns null for a position that has not been instantiated yet, or whose tag is empty.
         */
        public Fragment getFragmentAt(int position) {
            String tag = fragmentTags.get(position);
            if (!TextUtils.isEmpty(tag)) {
                return getChildFragmentManager().findFragmentByTag(tag);
            } else {
                return null;
            }
        }
    }

    /**
     * Keeps the ViewPager and the tab view in sync both ways, feeds sticky-layout scroll into
     * header fades, and wires the entry button.
     */
    private void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                tabView.onPageScrolled(i, v, i1);
            }

            @Override
            public void onPageSelected(int i) {
                try {
                    DataCollector.getInstance().trackListener(this);
                } catch (Throwable e) {
                }
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Dragging a page stops the sticky layout from taking vertical events. They come
                // back at idle only after data has loaded, so a drag before the event does not
                // lift the lock set in initViews.
                if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                    stickyLayout.setBanVerticalEvent(true);
                } else if (i == ViewPager.SCROLL_STATE_IDLE && dataLoaded) {
                    stickyLayout.setBanVerticalEvent(false);
                }
            }

            public void selectTab(int i) {
                tabView.setCurrentItem(i);
            }
        });

        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int i) {
                viewPager.setCurrentItem(i);
            }
        });

        // The sticky layout asks for the scrollable view of the page at a position. This requires
        // that page to be created and to implement ContentViewProvider.
        stickyLayout.setRecyclerViewObtainer(new StickyLayout.ScrollableViewObtainer() {
            @Override
            public View obtainScrollableView(int position) {
                return ((ContentViewProvider) pagerAdapter.getFragmentAt(position)).getContentView();
            }
        });

        // percent = min(y, headerHeight) / headerHeight. With a 300 px header and y = 150, percent
        // is 0.5: bar and bar-title alpha become 127, the header text alpha becomes 0.5, and the
        // bar background stays at 0. At y of 300 or more, all reach full strength.
        stickyLayout.setOnScrollListener(new StickyLayout.ScrollListener() {
            @Override
            public void onScrolled(int y) {
                int headerHeight = stickyLayout.getHeaderHeight();
                float percent;
                percent = (float) (y > headerHeight ? headerHeight : y) / headerHeight;
                getTitleDelegate().setTitleBarAlpha((int) (percent * 255));
                getTitleDelegate().setTitleTextAlpha((int) (percent * 255));
                updateTitleAlpha(percent);
                titleText.setAlpha(1 - percent);
                descriptionText.setAlpha(1 - percent);
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                openSearchPage(v);
            }

            // After the login check it opens MusicZoneDynamicFragment with the current activity
            // and source markers in the bundle, and requests the posting configuration.
            public void openSearchPage(View v) {
                if (MusicStoreUtils.checkLogin(getContext())) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("def_activity", activity);
                    bundle.putInt("from_", 7);
                    bundle.putString("soruce_to_search", "activity");
                    startFragment(MusicZoneDynamicFragment.class, bundle);
                    PostingConfManager.getInstance().requestPostingConf();
                }
            }
        });
    }

    /**
     * A repeated request for the current state is ignored. Collapsing moves the button by
     * collapseDistance * r (0 to D); expanding moves it by D * (1 - r) (D to 0). With D = 300 px
     * and r = 0.5, both give 150 px. A running animation is cancelled and restarted from r = 0.
     */
    private void animateHeader(boolean collapse) {
        if (this.collapsed == collapse) {
            return;
        }

        this.collapsed = collapse;

        if (translationAnimator == null) {
            translationAnimator = ValueAnimator.ofFloat(0, 1);
            translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator circle) {
                    float r = (float) circle.getAnimatedValue();
                    float translationY = collapsed ? collapseDistance * r : collapseDistance * (1 - r);
                    if (enterButton != null) {
                        enterButton.setTranslationY(translationY);
                    }
                }
            });
        }

        if (translationAnimator.isRunning()) {
            translationAnimator.cancel();
        }
        translationAnimator.start();

    }

    @Override
    public boolean isMenuOpen() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    /**
     * The tab layout is opaque on a dark skin and transparent otherwise. The back and share
     * buttons are tinted with the skin's title color, and the entry button's background is
     * reloaded. Null checks let this run before the views exist.
     */
    private void applySkin() {
        if (MusicCircleHelper.isDarkSkinTheme()) {
            if (tabLayout != null) {
                tabLayout.setTransparent(false);
            }
        } else {
            if (tabLayout != null) {
                tabLayout.setTransparent(true);
            }
        }

        if (getTitleDelegate() != null && getTitleDelegate().getRightButton() != null) {
            getTitleDelegate().getRightButton().setColorFilter(SkinManager2.getInstance()
                    .getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        }
        if (getTitleDelegate() != null && getTitleDelegate().getBackButton() != null) {
            getTitleDelegate().getBackButton().setColorFilter(SkinManager2.getInstance()
                    .getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        }
        if (enterButton != null) {
            enterButton.setBackground(MusicCircleHelper.getCommonWidgetDrawable());
        }
    }

    private void initTabStyle() {
        tabView.setBackgroundColor(0);
        tabView.setAutoSetBg(false);
        tabView.setBottomLineVisible(false);
        // Each tab is a quarter of (screen width − 25dp). For example, 1080 px at density 3 gives
        // (1080 − 75) / 4 = 251 px.
        tabView.setCustomWidth((DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dipToPx(25.0F)) / 4);
        tabView.setIndicatorWidth(DisplayUtils.dipToPx(30.0F));
        tabView.setTabItemSize(16.0F);
        tabView.setShowBg(false);
    }

    /**
     * True when the title layout's height is greater than the R.dimen.oh size. It is false when
     * that view or its layout params are missing.
     */
    private boolean hasLargeTopPadding() {
        View titleLY = findViewById(R.id.yz);
        if (titleLY == null) {
            return false;
        }

        ViewGroup.LayoutParams ly = titleLY.getLayoutParams();
        if (ly == null) {
            return false;
        }
        return ly.height > getResources().getDimensionPixelSize(R.dimen.oh);
    }

    /**
     * The bar background stays transparent for the first half of the scroll, then rises linearly
     * to opaque. For example, percent 0.75 gives (0.75 − 0.5) / 0.5 = 0.5.
     */
    public void updateTitleAlpha(float percent) {
        if (percent > 0.5f) {
            getTitleDelegate().getBarBackground().setAlpha((percent - 0.5f) / 0.5f);
        } else {
            getTitleDelegate().getBarBackground().setAlpha(0.0F);
        }
    }

}
