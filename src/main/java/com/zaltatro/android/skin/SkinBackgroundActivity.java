/*
 * Hosts the skin center screen. onCreate inflates the layout and, when the screen is opened from
 * search (from id 4) with results, binds each result's download and import state and then opens
 * either a preview or a search screen on top. It then sizes the content area and builds the title
 * bar. Fragment creation is posted to run after onCreate returns: the posted runnable registers on
 * EventBus, adds or restores SkinMainFragment, and posts a SkinChangedEvent. This activity
 * receives that event itself and reveals the hidden "manage" title button. onDestroy sets the
 * destroyed flag that the posted runnable checks, then releases shared skin caches and
 * unregisters.
 */
package com.zaltatro.android.skin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.slide.event.ListenSlideEvent;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.download.ThemeDownloadState;
import com.zaltatro.android.skin.download.ThemeDownloader;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.event.SkinChangedEvent;
import com.zaltatro.android.skin.util.ThemeBinder;
import com.zaltatro.android.skin.util.ThemeCache;
import com.zaltatro.android.skin.helper.ThemeHelper;
import com.zaltatro.android.skin.util.SkinSourceHolder;
import com.zaltatro.android.skin.widget.SkinPreviewWidget;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@com.zaltatro.common.base.FragmentId(value = 481157523)
public class SkinBackgroundActivity extends KGSwipeBackActivity {
    /**
     * Entry id read from the "charge_enter_id" extra; it stays 0 when the extra is absent.
     */
    private int chargeEnterId = 0;
    /**
     * True between onResume and onPause. onCreate also sets it, before the first resume.
     */
    private boolean resumed;
    private TextView titleRightText;
    private rx.Subscription subscription;
    private SkinMainFragment mainFragment;
    private ThemeHelper skinDataManager;
    private ThemeDownloader themeDownloader;
    /**
     * Set at the start of onDestroy so that an initFragmentDelayed runnable still queued at that
     * point skips fragment setup and EventBus registration.
     */
    private boolean destroyed = false;
    /**
     * Click handler for the "manage" text in the title bar, which stays hidden until the first
     * SkinChangedEvent.
     */
    private final View.OnClickListener manageClickListener = new View.OnClickListener() {

        public void onManageClick(View v) {
            int fromType = SkinBackgroundActivity.this.getIntent().getIntExtra("_arg_from_id", -1);
            new Intent(SkinBackgroundActivity.this, SkinManageActivity.class).putExtra(
                    "_arg_from_id", fromType);
            // The started intent is built fresh and carries no extras.
            SkinBackgroundActivity.this.startActivity(
                    new Intent(SkinBackgroundActivity.this, SkinManageActivity.class));
        }

        @Override
        public void onClick(View paramView) {
            // Click collection failures of any kind are swallowed, so analytics never blocks
            // opening the manage screen.
            try {
                DataCollector.getInstance().collectClick(paramView);
            } catch (Throwable e) {
            }
            onManageClick(paramView);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.resumed = true;
        this.skinDataManager = new ThemeHelper(this);
        setContentView(R.layout.b_v);
        int fromType = getIntent().getIntExtra("_arg_from_id", -1);
        // Search entry path: the result list is only processed when a non-empty search key and a
        // non-empty serialized list are both present. This activity still finishes its own setup
        // underneath the screen it opens.
        if (fromType == 4) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String searchKey = extras.getString("arg_search_key");
                // Static shared state, overwritten whenever search extras are present, even when
                // the key or the list is empty.
                SkinSourceHolder.sourcePath = extras.getString("arg_source_path");
                if (!TextUtils.isEmpty(searchKey)) {
                    ArrayList<ThemeItem> searchList = (ArrayList<ThemeItem>) extras.getSerializable("arg_search_theme_list");
                    if (searchList != null && !searchList.isEmpty()) {
                        // Map of imported themes keyed by theme id; a result that is not imported
                        // looks up null and is bound with no local item.
                        HashMap<Integer, ThemeItem> imports = this.skinDataManager.getThemeMap(true);
                        String env = SkinUtils.getCurrentSkin();
                        ThemeDownloadState k = ThemeDownloader.getInstance().getDownloadState();
                        for (ThemeItem entity : searchList) {
                            ThemeBinder.bind(entity, imports.get(Integer.valueOf(entity.getThemeId())), k, env);
                        }
                        // One result opens its online preview directly without auto-update; two or
                        // more reopen the search screen with the same key and entry id.
                        if (searchList.size() == 1) {
                            Intent intent = new Intent(this, SkinPreviewActivity.class);
                            intent.putExtra("item", (Serializable) searchList.get(0));
                            intent.putExtra("type", SkinPreviewWidget.PreviewType.ONLINE);
                            intent.putExtra("autoUpdate", false);
                            intent.putExtra("preview_source", 1);
                            intent.putExtra("need_blur", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, SkinSearchActivity.class);
                            intent.putExtra("_arg_from_id", fromType);
                            intent.putExtra("arg_search_key", searchKey);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
        // Must run after setContentView, because it looks up the fragment container in the
        // inflated layout.
        adjustContentMargin();
        initTitleBar();
        if (getIntent() != null) {
            this.chargeEnterId = getIntent().getIntExtra("charge_enter_id", 0);
        }
        // Deferred to a posted runnable, so the fragment transaction runs after onCreate has
        // returned.
        initFragmentDelayed(savedInstanceState);
        scheduleSlideEvent();
    }

    private void scheduleSlideEvent() {
        // Only entry id 0 posts ListenSlideEvent(1), 400 ms after creation; the delay runs on the
        // decor view's queue.
        if (getIntent().getIntExtra("_arg_from_id", -1) == 0) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(
                            new ListenSlideEvent(1));
                }
            }, 400);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }

    private void initFragmentDelayed(final Bundle savedState) {
        getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {
                // Skips all setup if the activity was destroyed or is finishing before the
                // runnable ran. Registering before posting SkinChangedEvent is what lets this
                // activity receive that event and show the manage button.
                if (!SkinBackgroundActivity.this.destroyed && !SkinBackgroundActivity.this.isFinishing()) {
                    SkinBackgroundActivity.this.registerEventBus();
                    SkinBackgroundActivity.this.setupFragment(savedState);
                    EventBus.getDefault().post(new SkinChangedEvent());
                }
            }
        });
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.title_skin_bg);
        getTitleDelegate().setTitleClickable(true);
        // Tapping the title scrolls the main fragment to the top, and does nothing until the
        // posted setup has created it.
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {

            @Override
            public void onTitleClick(View v) {
                if (SkinBackgroundActivity.this.mainFragment != null) {
                    SkinBackgroundActivity.this.mainFragment.scrollToTop();
                }
            }
        });
        getTitleDelegate().setRightIconVisible(false);
        // Assumes the right container sits in a LinearLayout; its right margin becomes 7 dp
        // converted to pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getTitleDelegate().getRightContainer().getLayoutParams();
        params.rightMargin = DisplayUtils.dip2px(getActivity(), 7.0f);
        this.titleRightText = getTitleDelegate().getRightTextView();
        if (this.titleRightText instanceof KGTransTextView) {
            ((KGTransTextView) this.titleRightText).setEnableTrans(true);
        }
        this.titleRightText.setText(com.zaltatro.common.R.string.title_skin_manager);
        // Stays hidden until onEventMainThread handles a SkinChangedEvent.
        this.titleRightText.setVisibility(View.GONE);
        this.titleRightText.setOnClickListener(this.manageClickListener);
    }

    private void setupFragment(Bundle savedInstanceState) {
        FragmentTransaction imports = getSupportFragmentManager().beginTransaction();
        // After a restore, the fragment manager already holds the tagged fragment, so it is reused
        // and re-placed instead of a second copy being added.
        if (savedInstanceState != null) {
            this.mainFragment = (SkinMainFragment) getSupportFragmentManager()
                    .findFragmentByTag("SkinMainFragment");
            if (this.mainFragment != null) {
                imports.replace(com.zaltatro.common.R.id.fragment_container, this.mainFragment,
                        "SkinMainFragment");
            }
        }
        int fromId = getIntent().getIntExtra("_arg_from_id", -1);
        // A new fragment is created on a first launch, and also when the tag lookup finds nothing.
        if (this.mainFragment == null) {
            this.mainFragment = new SkinMainFragment();
            this.mainFragment.setFromId(fromId);
            imports.add(com.zaltatro.common.R.id.fragment_container, this.mainFragment,
                    "SkinMainFragment");
        }

        // Entry ids 2 and 3 each send their own jump trace with a fixed description; other ids
        // send none.
        if (2 == fromId) {
            BackgroundServiceUtil.trace(
                    new EasyTraceTask(getBaseContext(), EasyTraceEvent.PIXEL_AD_JUMP)
                            .setSvar1("闪屏广告，从闪屏广告跳转到皮肤中心后上报"));
        } else if (3 == fromId) {
            BackgroundServiceUtil.trace(
                    new EasyTraceTask(getBaseContext(), EasyTraceEvent.TEXT_AD_JUMP)
                            .setSvar1("文字链广告，从文字链广告跳转到皮肤中心后上报"));
        }
        // Passes themeDownloader in the state it has here; the field is only read by this method.
        this.mainFragment.setThemeDownloader(this.themeDownloader);
        // Allowing state loss keeps the commit from throwing IllegalStateException if the posted
        // runnable runs after the activity state has been saved.
        imports.commitAllowingStateLoss();
    }

    private void showTitleRight() {
        this.titleRightText.setVisibility(View.VISIBLE);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each SkinChangedEvent, including the one posted
     * right after registration. Repeated events only make the button visible again.
     */
    public void onEventMainThread(SkinChangedEvent event) {
        showTitleRight();
    }

    private void adjustContentMargin() {
        View fragmentContainer = findViewById(com.zaltatro.common.R.id.fragment_container);
        // The cast requires the container's parent to be a FrameLayout; the top margin is the
        // content top margin computed by DisplayUtils.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragmentContainer.getLayoutParams();
        params.topMargin = DisplayUtils.getContentTopMargin(this);
        fragmentContainer.setLayoutParams(params);
    }

    @Override
    public void onDestroy() {
        // Set before anything else so the deferred setup runnable sees it.
        this.destroyed = true;
        super.onDestroy();
        com.zaltatro.android.skin.SkinRepository.release();
        getTitleDelegate().release();
        ThemeCache.getInstance().clear();
        // Runs even if the deferred runnable never registered, for example when the activity is
        // destroyed before the runnable executes.
        unregisterEventBus();
        RxUtils.unsubscribe(this.subscription);
        this.skinDataManager.release();
        System.gc();
    }

}
