/*
 * Hosts a swipeable set of playlist category pages under a title bar, a header with a category
 * entry, and a blurred banner background that shows only under picture, custom picture and dynamic
 * skins. onViewCreated reads the arguments, sets the title, and wires the background layout
 * listener, the banner views and the header. It then calls refreshCategories, which builds one
 * child page per category from the manager's recommended list followed by the user's own list and
 * picks the first page to show. The two EventBus handlers only record pendingPosition or
 * needReload, and onFragmentResume applies them later. For the banner, requestBanner posts a
 * message to the handler, loadBannerImage fetches a blurred image with Glide, processBanner scales
 * and crops it on an io thread and caches it, and crossfadeBanner animates it in. isDarkSkin is
 * shared state that controls banner visibility and title colors, and onSkinAllChanged recomputes
 * it.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SquaringDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.Transformation;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.PagerDelegate;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.playlist.TraceBuilder;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.discovery.flow.trace.FlowPageShowTask;
import com.zaltatro.android.netmusic.discovery.special.master.model.CategorySelectedEvent;
import com.zaltatro.android.netmusic.discovery.special.master.model.MyCategoriesChangedEvent;
import com.zaltatro.android.netmusic.discovery.special.widget.SpecialCategorySwipeTabView;
import com.zaltatro.android.netmusic.discovery.ui.DiscoverySpecialCategoryFragment;
import com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase;
import com.zaltatro.android.netmusic.discovery.util.SpecialCategoryManager;
import com.zaltatro.android.skin.SwipeTabViewScrollContainer;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.drawable.SkinDrawable;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.BlurTransformation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 246179557)
@FragmentConfig(title = "歌单")
public class DiscoverySpecialFragment extends DelegateFragment implements PagerDelegate.PageChangeAction {
    /**
     * The only message `what` that the banner handler acts on. requestBanner removes any queued
     * one before posting, so only the newest URL gets loaded.
     */
    private static final int MSG_BANNER = 1;
    /**
     * Together with categoryId this names the selected category. Both start as "推荐" and 0, and the
     * arguments and onTabSelected overwrite them. refreshCategories looks up a bean built from
     * this pair to choose its first page, and reportPageShow reports the name.
     */
    private String categoryName = "推荐";
    private int categoryId = 0;
    SpecialCategorySwipeTabView tabView;
    /**
     * Pager adapter that keeps pages, titles and tags in three parallel lists. refreshCategories
     * clears and refills all three together, so page index i always matches categoryBeans index i.
     */
    private SwipeDelegate.PageAdapter fragmentCache = new SwipeDelegate.PageAdapter();
    /**
     * Null until the first refreshCategories call. The CategorySelectedEvent handler ignores
     * events while it is null.
     */
    private List<SpecialCategoryManager.SpecialCategoryBean> categoryBeans;
    private SwipeTabViewScrollContainer scrollContainer;
    private View headerView;
    private View categoryEntry;
    private View topBackground;
    /**
     * Processed banner bitmaps keyed by URL. A WeakHashMap holds its keys weakly, so an entry can
     * disappear once nothing else refers to the URL string. processBanner also checks isRecycled
     * before it reuses a bitmap.
     */
    private WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<>();
    private Handler handler;
    private ImageView moreArea;
    private ImageView currentBanner;
    private ImageView nextBanner;
    private View bannerMask;
    /**
     * URL of the banner last crossfaded in. It starts empty, so the first non-empty URL passes the
     * equality check in crossfadeBanner.
     */
    private String currentUrl = "";
    private Subscription bitmapSubscription;
    private ValueAnimator alphaAnimator;
    /**
     * True for picture, custom picture and dynamic skins. It decides banner and mask visibility,
     * the title bar background alpha, the header color, the category entry alpha and the title
     * colors.
     */
    private boolean isDarkSkin;
    /**
     * Page index requested by a CategorySelectedEvent, or -1 when there is none. onFragmentResume
     * or refreshCategories uses it, and each resume resets it to -1.
     */
    private int pendingPosition = -1;

    /**
     * Set by MyCategoriesChangedEvent so that the category list is rebuilt on the next resume
     * rather than at the moment of the event.
     */
    private boolean needReload = false;
    /**
     * 来源路径
     */
    private String sourceIdentifier = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onFragmentResume() {
        // Every cached child page gets the resume call, not only the visible one.
        super.onFragmentResume();

        for (AbsFrameworkFragment sub : fragmentCache.getFragments()) {
            sub.onFragmentResume();
        }
        // A pending reload takes precedence. refreshCategories itself uses pendingPosition when it
        // chooses the current page, so no separate setCurrentItem call is needed on that path.
        if (needReload) {
            needReload = false;
            refreshCategories();
        } else if (pendingPosition != -1) {
            List<AbsFrameworkFragment> list = fragmentCache.getFragments();
            // The checks reject an index outside the current page list. If the target page is a
            // DiscoverySpecialSubFragment that is not alive yet, it is marked with
            // setStatsPending(true) before the switch.
            if (list != null && list.size() > 0 && pendingPosition >= 0 && pendingPosition < list.size()
                    && list.get(pendingPosition) != null && (list.get(pendingPosition) instanceof DiscoverySpecialSubFragment)) {
                if (!list.get(pendingPosition).isAlive()) {
                    ((DiscoverySpecialSubFragment) list.get(pendingPosition)).setStatsPending(true);
                }
            }
            // Jumps straight to the requested page without the swipe animation.
            getSwipeDelegate().setCurrentItem(pendingPosition, false);
        }

        // Cleared on every resume, so a recorded selection is applied at most once.
        pendingPosition = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(com.zaltatro.android.remix.R.layout.adz, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 註冊侦听
        EventBus.getDefault().register(this);
        // The same three-skin test appears in onSkinAllChanged and getStatusBarActionType.
        isDarkSkin = SkinUtils.isPictureSkin() || SkinUtils.isCustomPictureSkin() || SkinUtils.isDynamicSkin();
        enableTitleDelegate();

        enableDownFeeSongFinishDelegate();
        enableSwipeDelegate(this);
        // The title and swipe delegates must be enabled here, because getTitleDelegate and
        // getSwipeDelegate are used throughout the rest of this method.
        initDelegates();

        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceIdentifier = getArguments().getString("key_identifier");

            String titleName = bundle.getString("BUNDLE_KEY_CATEGORY_NAME");

            // A missing name falls back to "推荐" and a missing id to 0, matching the field
            // defaults.
            categoryName = titleName == null ? "推荐" : titleName;
            categoryId = bundle.getInt("BUNDLE_KEY_CATEGORY_ID", 0);
        }

        // The source path picks the title. A path containing "推荐/热门歌单" gives "歌单推荐", one
        // containing "推荐/banner小图" gives "歌单", and anything else uses the string resource. The
        // first match in that order wins.
        boolean show = !TextUtils.isEmpty(sourceIdentifier) && sourceIdentifier.contains("推荐/热门歌单");

        boolean isDiscoveryBannerSmallPicture = !TextUtils.isEmpty(sourceIdentifier) && sourceIdentifier.contains("推荐/banner小图");

        findViewById(com.zaltatro.android.remix.R.id.yz).setVisibility(View.VISIBLE);
        if (show) {
            getTitleDelegate().setTitle((CharSequence) "歌单推荐");
        } else if (isDiscoveryBannerSmallPicture) {
            getTitleDelegate().setTitle((CharSequence) "歌单");
        } else {
            getTitleDelegate().setTitleRes(com.zaltatro.common.R.string.kg_discovery_nav_playlist);
        }
        getTitleDelegate().setOnSearchClickListener(new TitleDelegate.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {
                NavigationUtils.startSearchFragment(DiscoverySpecialFragment.this, "/歌单/搜索", 4);
            }
        });
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View view) {
                // The swipe delegate's current index is used directly as an index into the cached
                // page list. Only pages that extend DiscoverySubFragmentBase scroll to their top.
                AbsFrameworkFragment fragment = fragmentCache.getFragments().get(getSwipeDelegate().getCurrentItem());
                if (fragment instanceof DiscoverySubFragmentBase) {
                    ((DiscoverySubFragmentBase) fragment).scrollToTop();
                }
            }
        });
        initTitleBar();

        topBackground = view.findViewById(com.zaltatro.android.remix.R.id.h5w);
        // 背景view宽度变化，更新tab宽度
        topBackground.addOnLayoutChangeListener(layoutListener);
        updateTopBackground();
        initBannerViews(view);

        headerView = view.findViewById(com.zaltatro.android.remix.R.id.h60);
        initHeaderViews(headerView);

        scrollContainer = (SwipeTabViewScrollContainer) view.findViewById(com.zaltatro.android.remix.R.id.gn8);
        scrollContainer.setCanDrawLeftShadow(false);
        scrollContainer.setCanDrawRightShadow(false);

        getSwipeDelegate().setTabScrollEnabled(true);
        // 预加载
        getSwipeDelegate().getViewPager().setOffscreenPageLimit(3);
        refreshCategories();

        // Under a dark skin the title bar background becomes fully transparent so the banner shows
        // through. Otherwise it is fully opaque. onSkinAllChanged repeats this block.
        if (getTitleDelegate().getTitleBarView().getBackground() != null) {
            Drawable drawable = getTitleDelegate().getTitleBarView().getBackground();
            drawable.setAlpha(isDarkSkin ? 0 : 255);
            getTitleDelegate().getTitleBarView().setBackground(drawable);
        }

        updateSkinTint();
        updateTitleColors();
        // Runs last because it needs moreArea and categoryEntry, which initHeaderViews sets.
        updateTabWidth();
    }

    /**
     * Gives the tab strip the screen width minus the more area and twice the button margin. For
     * example, a 1080 px screen, a 120 px more area and a 16 px margin give 1080 - 120 - 32 = 928
     * px.
     */
    private void updateTabWidth() {
        if (moreArea == null) return;

        int width = moreArea.getWidth();
        // Before layout the width is 0, so categoryEntry is measured with unspecified specs and
        // its natural width is used instead.
        if (width <= 0) {
            categoryEntry.measure(0, 0);
            width = categoryEntry.getMeasuredWidth();
        }
        // screenWidth stays 0 until the layout listener sets it. Until then the display's screen
        // width is used.
        if (screenWidth <= 0) {
            screenWidth = DisplayUtils.getScreenWidth(getContext());
        }
        SpecialCategorySwipeTabView tabView = (SpecialCategorySwipeTabView) findViewById(com.zaltatro.android.remix.R.id.dt6);
        if (tabView != null) {
            int dimensionPixelSize = 2 * getResources()
                                              .getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_discovery_special_header_more_btn_margin);
            tabView.updateTabPadding(screenWidth - width - dimensionPixelSize);
        }
    }

    /**
     * Only records the index of the chosen category. The actual page switch happens on the next
     * onFragmentResume. indexOf relies on SpecialCategoryBean.equals, and a category that is not
     * in the list leaves pendingPosition unchanged.
     */
    public void onEventMainThread(CategorySelectedEvent event) {
        if (event == null || event.category == null || getSwipeDelegate() == null || categoryBeans == null) {
            return;
        }

        int index = categoryBeans.indexOf(event.category);
        if (index != -1) {
            pendingPosition = index;
        }
    }

    /**
     * Only sets a flag, so the rebuild waits until the next resume.
     */
    public void onEventMainThread(MyCategoriesChangedEvent event) {
        if (event == null) {
            return;
        }

        needReload = true;
    }

    /**
     * The header is transparent for dark or simple skins and uses the TAB skin color otherwise.
     * The category entry is fully opaque on dark skins and at 60% alpha on the rest. Both views
     * must already be set by initHeaderViews.
     */
    private void updateSkinTint() {
        if (headerView != null && moreArea != null) {
            headerView.setBackgroundColor(isDarkSkin || SkinUtils.isSimpleSkin() ? 0 : SkinManager2.getInstance()
                                                                                                        .getColor(SkinColorType.TAB));
            categoryEntry.setAlpha(isDarkSkin ? 1.0f : 0.6f);
        }
    }

    /**
     * Width that updateTabWidth uses. The top background's layout changes set it, with the display
     * width as a fallback, and it is 0 until either applies.
     */
    private int screenWidth;

    @SuppressLint("HandlerLeak")
    private void initBannerViews(View rootView) {
        handler = new SafeHandler() {
            @Override
            public void handleMessage(Message msg) {
                // A message is acted on only when its what is MSG_BANNER and its obj is a String
                // URL. Any other message is ignored.
                switch (msg.what) {
                    case MSG_BANNER:
                        if (msg.obj instanceof String) {
                            loadBannerImage((String) msg.obj);
                        }
                        break;
                }
            }
        };
        bannerMask = rootView.findViewById(com.zaltatro.android.remix.R.id.h5z);
        currentBanner = (ImageView) rootView.findViewById(com.zaltatro.android.remix.R.id.h5x);
        nextBanner = (ImageView) rootView.findViewById(com.zaltatro.android.remix.R.id.h5y);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentBanner.getLayoutParams();
        // Both banner images get the top banner height. processBanner later crops bitmaps to this
        // same height.
        layoutParams.height = DisplayUtil.getTopBannerHeight(rootView.getContext());
        // Outside dark skins the two banners are INVISIBLE, which keeps their layout space, and
        // the mask is GONE.
        currentBanner.setVisibility(isDarkSkin ? View.VISIBLE : View.INVISIBLE);
        bannerMask.setVisibility(isDarkSkin ? View.VISIBLE : View.GONE);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) nextBanner.getLayoutParams();
        layoutParams2.height = layoutParams.height;

        nextBanner.setVisibility(isDarkSkin ? View.VISIBLE : View.INVISIBLE);

        // Placeholder drawn until the first crossfade: a display-wide rectangle as tall as the
        // banner, with a vertical gradient from #a6a6a6 at the top to fully transparent color 0 at
        // the bottom. resize rebuilds the shader for the real bounds, and CLAMP holds the end
        // colors beyond them.
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(new RectShape());
        shapeDrawable.setIntrinsicWidth(DisplayUtils.getDisplayWidth(getContext()));
        shapeDrawable.setIntrinsicHeight(layoutParams.height);

        shapeDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                String start = "#a6a6a6";
                int startColor = Color.parseColor(start);
                LinearGradient shader = new LinearGradient(0, 0, 0, height, startColor, 0, Shader.TileMode.CLAMP);
                return shader;
            }
        });
        currentBanner.setImageDrawable(shapeDrawable);
    }

    private void initHeaderViews(View headerView) {
        // Setting a click listener makes the header clickable, so taps on it are consumed and do
        // not pass through to views underneath.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // findViewById checks the view itself first. Because headerView already has this id, the
        // call clears headerView's own background. updateSkinTint may then set a color on it
        // later.
        headerView.findViewById(com.zaltatro.android.remix.R.id.h60).setBackgroundColor(0);
        moreArea = (ImageView) headerView.findViewById(com.zaltatro.android.remix.R.id.h6a);
        categoryEntry = headerView.findViewById(com.zaltatro.android.remix.R.id.ce9);

        categoryEntry.setOnClickListener(new View.OnClickListener() {

            public void openCategories(View v) {
                startFragment(DiscoverySpecialCategoryFragment.class, null);
            }


            @Override
            public void onClick(View view) {
                // A failure while tracking is swallowed, so it can never stop the category page
                // from opening.
                try {
                    DataCollector.getInstance().track(view);
                } catch (Throwable throwable) {
                }
                openCategories(view);
            }
        });
    }

    /**
     * Recommended categories come first, then the user's own. If the new list has the same size
     * and equal elements in the same order, the method returns without touching the adapter. A
     * change event that leaves the list as it was therefore costs nothing.
     */
    private void refreshCategories() {
        List<SpecialCategoryManager.SpecialCategoryBean> categories = new ArrayList<>(SpecialCategoryManager.getInstance()
                                                                                                             .getRecommendCategories());
        categories.addAll(SpecialCategoryManager.getInstance().getMyCategories());

        if (categoryBeans != null && categories.size() == categoryBeans.size()) {
            boolean equals = true;
            for (int i = 0; i < categoryBeans.size(); i++) {
                if (!categoryBeans.get(i).equals(categories.get(i))) {
                    equals = false;
                    break;
                }
            }

            if (equals) {
                return;
            }
        }

        categoryBeans = categories;
        // All three parallel lists are cleared together so their indices stay aligned with the new
        // categoryBeans.
        fragmentCache.getFragments().clear();
        fragmentCache.getTitles().clear();
        fragmentCache.getTags().clear();

        for (SpecialCategoryManager.SpecialCategoryBean item : categoryBeans) {
            // A page's tag is made from the name and the id, for example
            // "DiscoverySpecialChildFragment:X:5". A child fragment already registered under that
            // tag is reused, which keeps its state across rebuilds.
            String tag = "DiscoverySpecialChildFragment:" + item.name + ":" + item.id;
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
            if (!(fragment instanceof DiscoverySpecialChildFragment)) {
                Bundle bundle = new Bundle();
                bundle.putInt("category_id", item.id);
                bundle.putString("category_name", item.name);
                bundle.putString("key_identifier", getSourcePath());

                String className;
                // The category name picks the page class. "推荐", "关注" and "动态主题" each get their own
                // class, and every other name gets DiscoverySpecialSubFragment. Switching on a
                // null String throws a NullPointerException, so item.name must not be null.
                switch (item.name) {
                    case "推荐":
                        className = DiscoverySpecialRecommendSubFragment.class.getName();
                        break;
                    case "关注":
                        className = DiscoverySpecialMasterSubFragment.class.getName();
                        break;
                    case "动态主题":
                        className = DiscoveryScenePlaylistSubFragment.class.getName();
                        break;
                    default:
                        className = DiscoverySpecialSubFragment.class.getName();
                        break;
                }

                fragment = Fragment.instantiate(getContext(), className, bundle);
            }

            // Each class chosen above has to be a DiscoverySpecialChildFragment, or this cast
            // throws ClassCastException.
            DiscoverySpecialChildFragment child = (DiscoverySpecialChildFragment) fragment;
            child.setParentFragment(this);

            fragmentCache.addPage(child, item.name, tag);
        }

        // The first page is the pending index if there is one, otherwise the index of the bean
        // matching categoryName and categoryId. If neither gives a page, the pager's current item
        // is kept but clamped to the last index. For example, 8 categories and a previous item of
        // 10 give 7.
        int current = pendingPosition == -1 ?
                categoryBeans.indexOf(new SpecialCategoryManager.SpecialCategoryBean(categoryName, categoryId))
                : pendingPosition;
        if (current == -1) {
            current = Math.min(categoryBeans.size() - 1, getSwipeDelegate().getCurrentItem());
        }

        getSwipeDelegate().setAdapter(fragmentCache, current);
        getSwipeDelegate().setCurrentItem(current, false);
        // Scrolls the tab strip to the selected tab after 500 ms, once the tabs have been laid
        // out. The scroll is skipped if the fragment is no longer alive by then.
        getSwipeDelegate().getTabView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollContainer != null && isAlive()) {
                    scrollContainer.scrollToTab(getSwipeDelegate().getTabView(), getSwipeDelegate().getCurrentItem(), 0, true);
                }
            }
        }, 500);
    }

    private void initTitleBar() {
        // The "投稿" menu text is set to the textSuperMinSize dimension, fixed at 46 by 22 dp, and
        // opens the upload flow when tapped.
        getTitleDelegate().setMenuText((CharSequence) "投稿");
        getTitleDelegate().setMenuVisible(true);
        TextView menuTv = getTitleDelegate().getMenuTextView();
        menuTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.textSuperMinSize));

        getTitleDelegate().setMenuButtonStyle(true);

        ViewGroup.LayoutParams params = menuTv.getLayoutParams();
        params.width = DisplayUtil.dip2px(getContext(), 46.0f);
        params.height = DisplayUtil.dip2px(getContext(), 22.0f);
        menuTv.setLayoutParams(params);

        menuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUploadClick();
            }
        });
    }

    /**
     * Reports the click, then reports the entry asynchronously with ivar1 set to 1 or 0 depending
     * on whether importable playlists exist. Separately, it shows the first-use guide if needed.
     * Its callback opens the post fragment and reports a guide click with "/歌单/歌单频道头部". The two
     * paths run independently, with no set order between them.
     */
    private void onUploadClick() {
        StatisticsReporter.report(new TraceBuilder(EasyTraceEvent.PLAYLIST_UPLOAD_CLICK));

        PlaylistActions.hasImportablePlaylists().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean hasImportable) {
                StatisticsReporter.report(
                        EasyTraceTask.create(
                                getContext(),
                                EasyTraceEvent.PLAYLIST_UPLOAD_ENTRY,
                                "歌单频道头部")
                                .setFo("/歌单")
                                .setIvar1(String.valueOf(hasImportable ? 1 : 0))
                );
            }
        });

        Bundle extras = new Bundle();
        extras.putInt("key_entrance_source", 2);
        extras.putString("post_first_guide_url_fo", "/歌单");
        PlaylistActions.showFirstGuideIfNeeded(this, extras, new PlaylistActions.BundleCallback() {
            @Override
            public void onBundle(Bundle bundle) {
                PlaylistActions.startPostFragment(DiscoverySpecialFragment.this, bundle);
                PlaylistActions.reportGuideClick("/歌单" + "/歌单频道头部");
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the reported category already reflects the arguments.
        // onTabSelected reports again for each tab the user selects.
        reportPageShow();
    }

    private void reportPageShow() {
        FlowPageShowTask e = new FlowPageShowTask(
                getContext(), EasyTraceEvent.PLAYLIST_PAGE_SHOW);

        e.setSource(getSourcePath());
        e.setCategory(categoryName);

        StatisticsReporter.report(e);
    }

    @Override
    public void onDestroyView() {
        // Teardown mirrors onViewCreated: the EventBus registration, queued banner messages, the
        // running animator, in-flight bitmap processing and the layout listener are all undone.
        // The animator's listeners are removed so its end callback cannot set a bitmap afterwards.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();

        handler.removeMessages(MSG_BANNER);
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator.removeAllListeners();
            alphaAnimator = null;
        }
        if (bitmapSubscription != null) {
            bitmapSubscription.unsubscribe();
        }

        topBackground.removeOnLayoutChangeListener(layoutListener);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Recomputes isDarkSkin, then reapplies banner visibility, title colors, header tint, the
        // top background and the title bar alpha, and refreshes the skin of each child page and of
        // tabView.
        isDarkSkin = SkinUtils.isPictureSkin() || SkinUtils.isCustomPictureSkin() || SkinUtils.isDynamicSkin();
        if (isDarkSkin) {
            currentBanner.setVisibility(View.VISIBLE);
            nextBanner.setVisibility(View.VISIBLE);
            bannerMask.setVisibility(View.VISIBLE);
            // Reloads the last banner URL. loadBannerImage returns early when that URL is still
            // empty.
            loadBannerImage(currentUrl);
        } else {
            currentBanner.setVisibility(View.INVISIBLE);
            nextBanner.setVisibility(View.INVISIBLE);
            bannerMask.setVisibility(View.GONE);
        }
        updateTitleColors();
        updateSkinTint();
        updateTopBackground();
        if (getTitleDelegate().getTitleBarView().getBackground() != null) {
            Drawable drawable = getTitleDelegate().getTitleBarView().getBackground();
            drawable.setAlpha(isDarkSkin ? 0 : 255);
            getTitleDelegate().getTitleBarView().setBackground(drawable);
        }
        if (fragmentCache != null) {
            for (AbsFrameworkFragment tab : fragmentCache.getFragments()) {
                if (tab instanceof DiscoverySubFragmentBase) {
                    ((DiscoverySubFragmentBase) tab).refreshSkin();
                }
            }
        }
        if (tabView != null) {
            tabView.updateSkin();
        }
    }

    /**
     * Resets the background, then applies the MAIN skin drawable. A null topBackground is reported
     * as an unexpected state instead of being dereferenced.
     */
    private void updateTopBackground() {
        if (topBackground == null) {
            AppUtils.reportUnexpectedState();
        } else {
            ViewUtils.resetBackground(topBackground, true);
            SkinDrawable mainImg = SkinManager2.getInstance()
                                                     .getSkinDrawable(SkinResourceType.MAIN);
            topBackground.setBackground(mainImg);
        }
    }

    /**
     * Requires onViewCreated to have run, because scrollContainer is only set there.
     */
    public void scrollToTab(int position) {
        scrollContainer.scrollToTab(getSwipeDelegate().getTabView(), position, 0, true);
    }

    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = right - left;
            // Acts only when the width is positive, differs from the previous layout's width and
            // differs from screenWidth. For example, going from 1080 to 720 px sets screenWidth to
            // 720 and recomputes the tab padding. The strip is then re-scrolled to the current tab
            // 100 ms later, without animation.
            if (width > 0 && width != oldRight - oldLeft && width != screenWidth) {
                // 背景宽度变化，更新标签宽度
                screenWidth = width;
                updateTabWidth();

                if (getSwipeDelegate() != null && scrollContainer != null && isAlive()) {
                    scrollContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollContainer.scrollToTab(getSwipeDelegate().getTabView(), getSwipeDelegate().getCurrentItem(), 0, false);
                        }
                    }, 100);
                }
            }
        }
    };

    @Override
    public void onPageSelected(int position) {
        try {
            // A tracking failure is swallowed so that the tab strip still scrolls to the newly
            // selected page.
            DataCollector.getInstance().track((Object) this);
        } catch (Throwable throwable) {
        }
        scrollToTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(int position) {
        // Makes the tapped tab's bean the current category and reports a page show for it. The
        // position must be a valid index into categoryBeans.
        SpecialCategoryManager.SpecialCategoryBean bean = categoryBeans.get(position);
        categoryName = bean.name;
        categoryId = bean.id;
        reportPageShow();
    }

    public void requestBanner(String url) {
        // An empty URL is ignored. Any request still queued is dropped, and the new one is sent
        // with zero delay, so the load runs on a later pass of the handler rather than inside this
        // call.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        handler.removeMessages(MSG_BANNER);
        Message message = Message.obtain();

        message.what = MSG_BANNER;
        message.obj = url;
        handler.sendMessageDelayed(message, 0);
    }

    private void loadBannerImage(String url) {
        // Loads only when both banners are visible, which is the dark-skin case. The "{size}"
        // placeholder becomes "480", so ".../{size}/a.jpg" turns into ".../480/a.jpg".
        if (currentBanner.getVisibility() == View.VISIBLE && nextBanner.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            String size = "480";
            url = url.replace("{size}", size);

            // Both listener callbacks return true, so Glide never draws into a target itself. into
            // with Integer.MIN_VALUE for both sizes asks for the image at its original size.
            com.bumptech.glide.Glide.with(this)
                    .load(url)
                    .bitmapTransform(new Transformation[]{new BlurTransformation(
                            getContext(), 10, 90)})
                    .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable source, String url, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // A result that arrives after the fragment has gone is dropped.
                            // Otherwise the bitmap is taken from the drawable, unwrapping a
                            // SquaringDrawable first.
                            if (isAlive() && source != null) {
                                Bitmap bitmap = null;
                                if (source instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) {
                                    bitmap = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) source).getBitmap();
                                } else if (source instanceof SquaringDrawable) {
                                    Drawable d = ((SquaringDrawable) source).getCurrent();
                                    bitmap = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) d).getBitmap();
                                }

                                if (bitmap != null) {
                                    processBanner(url, bitmap);
                                }
                            }
                            return true;
                        }
                    }).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
    }

    /**
     * Cancels any earlier in-flight processing so only the newest image finishes. A cached bitmap
     * for the URL that is not recycled is crossfaded immediately. Otherwise the image is scaled
     * and cropped on an io thread, and the result is crossfaded and cached on the main thread.
     */
    private void processBanner(String url, final Bitmap bitmap) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (bitmapSubscription != null) {
            bitmapSubscription.unsubscribe();
        }
        Bitmap cacheBitmap = bitmapCache.get(url);
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            crossfadeBanner(url, cacheBitmap);
            return;
        }
        if (bitmap != null) {
            bitmapSubscription = Single.just(new Pair<>(url, bitmap)).map(new Func1<Pair<String, Bitmap>, Pair<String, Bitmap>>() {
                @Override
                public Pair<String, Bitmap> call(Pair<String, Bitmap> pair) {
                    Bitmap bitmap = pair.second;
                    // The target width is the banner height, and the height keeps the image's
                    // aspect ratio. For a 480x360 image and a banner 600 px tall, that is 600 x
                    // 450.
                    int destWidth = DisplayUtil.getTopBannerHeight(getContext());
                    // Computed in double so the aspect ratio is not cut short by integer division
                    // before the cast.
                    int destHeight = (int) (destWidth * bitmap.getHeight() * 1.0 / bitmap.getWidth());
                    bitmap = BitmapUtils.scaleBitmap(bitmap, destWidth, destHeight);
                    int oldHeight = currentBanner.getLayoutParams().height;
                    // Half of the excess height is used as the crop start. With an 800 px tall
                    // scaled image and a 600 px banner, rows 100 to 700 are kept. An image no
                    // taller than the banner is kept whole.
                    destHeight = Math.max(0, (bitmap.getHeight() - oldHeight) / 2);

                    try {
                        // The crop height is capped at the bitmap's height, so the crop never
                        // reaches past the source. Running out of memory here yields a null
                        // bitmap, which onSuccess skips.
                        bitmap = Bitmap.createBitmap(bitmap, 0, destHeight, bitmap.getWidth(), Math.min(oldHeight, bitmap.getHeight()));
                    } catch (OutOfMemoryError error) {
                        DebugLog.e(error);
                        return new Pair<>(pair.first, null);
                    }

                    return new Pair<>(pair.first, bitmap);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                            new SingleSubscriber<Pair<String, Bitmap>>() {
                                @Override
                                public void onSuccess(Pair<String, Bitmap> pair) {
                                    // Skips an empty URL or a null bitmap, so nothing is cached or
                                    // animated after a failed crop.
                                    if (!TextUtils.isEmpty(pair.first) && pair.second != null) {
                                        crossfadeBanner(pair.first, pair.second);
                                        bitmapCache.put(pair.first, pair.second);
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {

                                }
                            });
        }
    }

    private void crossfadeBanner(String url, final Bitmap bitmap) {
        // The banner already showing this URL is not animated again.
        if (TextUtils.equals(currentUrl, url)
                ) {
            return;
        }
        currentUrl = url;

        // The running animation is cancelled and its listeners are removed first. Without that,
        // its end callback would overwrite currentBanner with the older bitmap.
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator.removeAllListeners();
            alphaAnimator = null;
        }

        // At the start the new bitmap goes into nextBanner at alpha 0. Over 500 ms nextBanner
        // fades in while currentBanner fades out. At the end the bitmap moves to currentBanner at
        // full alpha and nextBanner is hidden again. Between animations, currentBanner therefore
        // always holds the visible image.
        alphaAnimator = ValueAnimator.ofFloat(0, 1.0f);
        alphaAnimator.setDuration(500);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                nextBanner.setAlpha(f);
                currentBanner.setAlpha(1.0f - f);
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                nextBanner.setAlpha(0);
                currentBanner.setAlpha(1.0f);
                currentBanner.setImageBitmap(bitmap);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                nextBanner.setAlpha(0);
                currentBanner.setAlpha(1.0f);
                nextBanner.setImageBitmap(bitmap);
            }
        });

        alphaAnimator.start();
    }


    private void updateTitleColors() {
        if (getTitleDelegate() == null) {
            return;
        }

        // Only under dark skins are the back icon, title, search icon and menu text set to the
        // LIST_TITLE_COLOR skin color.
        if (isDarkSkin) {
            int titleColor = SkinManager2.getInstance().getColor(SkinColorType.LIST_TITLE_COLOR);
            getTitleDelegate().setBackIconColor(titleColor);
            getTitleDelegate().setTitleTextColor(titleColor);
            getTitleDelegate().setSearchIconColor(titleColor);
            getTitleDelegate().setMenuTextColor(titleColor);

        }
    }

    @Override
    public int getStatusBarActionType() {
        // Returns 1 for the same three skins that set isDarkSkin, and otherwise defers to the
        // superclass.
        if (SkinUtils.isPictureSkin() || SkinUtils.isCustomPictureSkin() || SkinUtils.isDynamicSkin()) {
            return 1;
        }
        return super.getStatusBarActionType();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }

    @Override
    public int getThisPage() {
        return 6;
    }
}
