/*
 * Shows a tag's detail page: a collapsible header image above a swipeable set of tabs, where each
 * tab is a TagDetailContentFragment for one tag. onActivityCreated wires the views, then loadTags
 * builds the tab list from the arguments or requests it. Requests run on the work looper in
 * TagDataHandler, and their results come back through TagResultHandler on the main thread, which
 * fills tagList and calls showTabContent. The outer KtvScrollableLayout's scroll drives the
 * title-bar fade and each tab's list offset, and tabs call back through a range listener to move
 * that layout. Both handlers hold the fragment weakly and drop messages once it is no longer
 * alive.
 */
package com.zaltatro.android.netmusic.bills;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.netmusic.discovery.DiscoveryData;
import com.zaltatro.android.netmusic.discovery.DiscoveryData.DiscoverySection;
import com.zaltatro.android.netmusic.discovery.DiscoveryData.DiscoverySection.DiscoveryItem;
import com.zaltatro.android.netmusic.discovery.network.DiscoveryApi;
import com.zaltatro.android.netmusic.discovery.network.TagDetailRequest;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.SwipeTabViewScrollContainer;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.image.ImageResourceLoader;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 527513852)
public class TagDetailFragment extends DelegateFragment implements AdapterView.OnItemClickListener, DelegateHelper.DelegateListener, KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer {
    /**
     * The custom identifier is used only when the append-title flag is explicitly false; its
     * default is true, so a missing key falls through. Otherwise the raw title is returned, or an
     * empty string when the title is null or empty.
     */
    @Override
    public String getIdentifier() {
        if (this.getArguments() != null && !this.getArguments().getBoolean("key_resume_page_identifier_append_title", true)) {
            return this.getArguments().getString("key_resume_page_custom_identifier");
        }
        if (!TextUtils.isEmpty(this.title)) {
            return this.title;
        }
        return "";
    }

    private TagResultHandler resultHandler = null;
    private TagDataHandler requestHandler = null;
    private int tagId;
    private String title;
    private ImageView headerImage;
    private String imageUrl;
    private KGLoadFailureCommonViewBase failureView;
    private LoadInfo loadDelegate;
    private AsyncImageLoader loadingView;
    /**
     * The tab index to open, taken from select_child_tag; showTabContent resets it to 0 when it is
     * out of range.
     */
    private int selectedTab = 0;
    /**
     * Each entry becomes one tab. The list is filled either by loadTags or by a list response, and
     * showTabContent turns it into pages.
     */
    private List<DiscoverySection.DiscoveryItem> tagList = new ArrayList<DiscoverySection.DiscoveryItem>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        return inflater.inflate(R.layout.ck1, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.enableSwipeDelegate(this);
        this.setupDelegates();
    }

    private KtvScrollableLayout scrollLayout;
    private SwipeTabViewScrollContainer tabContainer;
    private View moreView;
    private View loadingContainer;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both handlers must exist before loadTags below, because requestData and showTabContent
        // post messages to requestHandler.
        this.resultHandler = new TagResultHandler(this);
        this.requestHandler = new TagDataHandler(this, this.getWorkLooper());
        this.tagId = this.getArguments().getInt("current_tag_id");
        this.title = this.getArguments().getString("title_key");
        String shownTitle = this.title;
        if (!TextUtils.isEmpty(shownTitle)) {
            // Every occurrence of the given literal is removed from the displayed title only;
            // this.title keeps the full text for identifiers and for the fallback tab.
            shownTitle = shownTitle.replaceAll("\u4e13\u533a", "");
        }
        this.getTitleDelegate().setTitle(shownTitle);
        // Without a view, the title is still set, but no views, loader or tags are set up.
        if (this.getView() == null) {
            return;
        }
        this.scrollLayout = (KtvScrollableLayout) this.getView().findViewById(R.id.qx);
        // The layout stays invisible until showTabContent has tabs to show.
        this.scrollLayout.setVisibility(View.INVISIBLE);
        // The layout asks this fragment, through getScrollableView, for the current tab's list.
        this.scrollLayout.getHelper().setCurrentScrollableContainer(this);
        this.scrollLayout.setOnScrollListener(this);
        this.removeViewFromSkinEngine(this.findViewById(R.id.yz));
        this.getSwipeDelegate().setTabsEnabled(true);
        this.getSwipeDelegate().getTabView().setHScrollTab(true);
        this.tabContainer = (SwipeTabViewScrollContainer) this.scrollLayout.findViewById(R.id.m_v);
        this.loadingContainer = this.getView().findViewById(R.id.c6p);
        (this.failureView = (KGLoadFailureCommonViewBase) this.getView().findViewById(R.id.d5n)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                TagDetailFragment.this.initLoader();
                TagDetailFragment.this.requestData();
            }
        });
        // The order matters: loadDelegate, headerImage and the scroll setup must exist before
        // loadTags, because showTabContent uses all of them.
        this.initLoader();
        this.initHeaderViews();
        this.applyTitleSkin();
        this.setupTitleScroll();
        this.loadTags();
    }

    private void loadTags() {
        AppUtils.checkNotNull(this.getArguments());
        // Each tag id defaults to 0, and a value of 0 counts as absent in the check below.
        final int songTag = this.getArguments().getInt("current_song_tag", 0);
        final int specialTag = this.getArguments().getInt("current_special_tag", 0);
        final int albumTag = this.getArguments().getInt("current_album_tag", 0);
        this.selectedTab = this.getArguments().getInt("select_child_tag", 0);
        final List<DiscoveryItem> childTags = new ArrayList<DiscoveryItem>();
        // Elements that are not DiscoveryItem are skipped, so a mixed list contributes only its
        // items.
        final List<?> list = this.getArguments().getParcelableArrayList("child_tags");
        if (list != null && !list.isEmpty()) {
            for (final Object obj : list) {
                if (obj instanceof DiscoveryItem) {
                    childTags.add((DiscoveryItem) obj);
                }
            }
        }
        // A tag passed in directly wins; otherwise the passed child tags, otherwise the list is requested
        final boolean tagEmpty = songTag == 0 && specialTag == 0 && albumTag == 0;
        if (tagEmpty) {
            if (!childTags.isEmpty()) {
                this.tagList.addAll(childTags);
                this.showTabContent();
            }
            else {
                this.requestData();
            }
        }
        else {
            // The single tab reuses this page's title and tag id, together with the tag ids passed
            // in.
            final DiscoveryItem tag = new DiscoveryItem();
            tag.name = this.title;
            tag.tagId = this.tagId;
            tag.songTag = songTag;
            tag.specialTag = specialTag;
            tag.albumTag = albumTag;
            this.tagList.add(tag);
            this.showTabContent();
        }
    }

    private void requestData() {
        // Each early exit calls hideLoading, which reports a failed load, so the failure view
        // becomes the way to retry.
        if (!DisplayUtils.isNetworkAvailable(this.getContext())) {
            this.showToast(R.string.c2a);
            this.hideLoading();
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineModeDialog(this.getContext());
            this.hideLoading();
            return;
        }
        // Message 7 runs the list request on the work looper, and the loading view is shown right
        // after the message is posted.
        this.requestHandler.sendEmptyMessage(7);
        this.showLoading();
    }

    /**
     * Fades the title bar over the scroll range that setupTitleScroll sets.
     */
    private ScrollFadeController titleAlphaHelper = new ScrollFadeController();
    /**
     * The 40 dp bar height in pixels; scrolling up to this height leaves the title transparent.
     */
    private int titleBarHeight;

    private void setupTitleScroll() {
        // The title text and bar start fully transparent with the fixed color, because the header
        // sits behind them at scroll 0.
        this.getTitleDelegate().setTitleTextAlpha(0);
        this.getTitleDelegate().setTitleBackgroundAlpha(0);
        this.updateTitleColor(true);
        final int finalScrollItemHeight = ScrollFadeController.getTitleAreaHeight();
        this.titleBarHeight = DisplayUtils.dp2px(40.0f);
        final int featureConditionPageMarginTop = this.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_tag_detail_head_img_height);
        // Example: a 600 px header image and a 200 px title area give a headerHeight of 400, which
        // becomes the outer layout's maximum scroll. At density 3 the 40 dp bar is 120 px, which
        // leaves a fade range of 280.
        final int headerHeight = featureConditionPageMarginTop - finalScrollItemHeight;
        final int realScrollHeight = headerHeight - this.titleBarHeight;
        this.titleAlphaHelper.setScrollRange(realScrollHeight);
        this.titleAlphaHelper.setTitleView(this.getTitleDelegate().getTitleBarView());
        this.titleAlphaHelper.setBackgroundView(this.getTitleDelegate().getBarBackground());
        this.scrollLayout.setMaxY(headerHeight, true);
    }

    private void applySkin() {
        // 0 is View.VISIBLE, so a hidden tab strip, as with a single tab, is left unskinned.
        if (this.tabContainer.getVisibility() != 0) {
            return;
        }
        this.getSwipeDelegate().getTabView().setBackground(null);
        this.tabContainer.updateSkin();
        // The default theme leaves the strip with no background; other themes paint it with the
        // skin's tab color.
        if (SkinUtils.isDefaultTheme()) {
            this.tabContainer.setBackground(null);
        }
        else {
            this.tabContainer.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.TAB));
        }
    }

    private AbsFrameworkFragment createTabFragment(final DiscoveryItem item) {
        // A null item yields a null page.
        if (item == null) {
            return null;
        }
        final Bundle b = new Bundle();
        b.putString("title_key", item.name);
        b.putInt("current_tag_id", item.tagId);
        b.putInt("current_song_tag", item.songTag);
        b.putInt("current_special_tag", item.specialTag);
        b.putInt("current_album_tag", item.albumTag);
        b.putString(" tag_parent_name", this.title);
        b.putBoolean("from_special_region", true);
        // Passes the parent's source path through, or an empty string when there are no arguments.
        b.putString("KEY_SOURCE_PATH", (this.getArguments() == null) ? "" : this.getArguments().getString("KEY_SOURCE_PATH"));
        String p = this.getSourcePath();
        // Example: with source path S and page title Rock, a tab named Pop gets the identifier
        // S/Pop, while a tab named Rock keeps S unchanged.
        if (!TextUtils.equals(item.name, this.title)) {
            p = p + "/" + item.name;
        }
        b.putString("key_identifier", p);
        final TagDetailContentFragment fragment = (TagDetailContentFragment) TagDetailContentFragment.instantiate(this.getContext(), TagDetailContentFragment.class.getName(), b);
        // The child calls this to push the outer layout. It scrolls to start past the current Y,
        // then writes into scrollDistance[1] how far the layout really moved, measured from
        // getCurY afterwards. For example, starting at Y 100 with start 50 and landing at 150
        // reports 50.
        fragment.attachParentFragment(this, new SongListCallbacks.RangeActionListener() {
            @Override
            public void onRangeAction(final int type, final int start, final int[] scrollDistance) {
                final int scrollY = TagDetailFragment.this.scrollLayout.getCurY();
                TagDetailFragment.this.scrollLayout.scrollTo(0, start + scrollY);
                scrollDistance[1] = TagDetailFragment.this.scrollLayout.getCurY() - scrollY;
            }
        });
        // Gives the child the outer layout's current offset and limit, so its list starts aligned
        // with the collapsed header.
        fragment.scrollSongList(this.scrollLayout.getScrollY(), this.scrollLayout.getMaxY());
        return fragment;
    }

    private SwipeDelegate.PageAdapter pagerAdapter;

    /**
     * Runs once tagList is filled. It hides the loading view, builds one page per tag whose
     * switcher name carries its position, and selects selectedTab.
     */
    private void showTabContent() {
        this.scrollLayout.setVisibility(View.VISIBLE);
        this.loadingContainer.setVisibility(View.INVISIBLE);
        this.loadDelegate.notifyContentShown();
        this.pagerAdapter = new SwipeDelegate.PageAdapter();
        int i = 0;
        for (final DiscoveryItem item : this.tagList) {
            this.pagerAdapter.addPage(this.createTabFragment(item), item.name, "android:switcher:tag:" + i);
            ++i;
        }
        // Example: select_child_tag 5 with three tags falls back to tab 0, and a negative value
        // does too.
        if (this.selectedTab < 0 || this.selectedTab >= this.pagerAdapter.getFragments().size()) {
            this.selectedTab = 0;
        }
        this.getSwipeDelegate().setAdapter(this.pagerAdapter, this.selectedTab);
        this.getSwipeDelegate().setCurrentItem(this.selectedTab, false);
        // The tab strip appears only when there are two or more tags.
        if (this.tagList.size() > 1) {
            this.tabContainer.setVisibility(View.VISIBLE);
            this.applySkin();
        }
        else {
            this.tabContainer.setVisibility(View.GONE);
        }
        // The header image is retried until one load succeeds. With a known URL it loads at once;
        // otherwise message 6 requests the header info, and any queued 6 is removed first so only
        // one request waits.
        if (!this.headerImageLoaded) {
            this.headerImage.setImageResource(R.drawable.dcg);
            if (!TextUtils.isEmpty(this.imageUrl)) {
                this.loadHeaderImage();
            }
            else {
                this.requestHandler.removeMessages(6);
                this.requestHandler.sendEmptyMessage(6);
            }
        }
    }

    @Override
    public void onFragmentRestart() {
        // Glide requests bound to this fragment are paused while it is stopped and resumed when it
        // restarts.
        com.bumptech.glide.Glide.with(this).resumeRequests();
        super.onFragmentRestart();
    }

    @Override
    public void onFragmentStop() {
        com.bumptech.glide.Glide.with(this).pauseRequests();
        if (this.loadingView != null) {
            this.loadingView.release();
        }
        super.onFragmentStop();
    }

    @Override
    public void onDestroyView() {
        if (this.loadingView != null) {
            this.loadingView.release();
        }
        // Every queued result message is removed, because each one would otherwise update this
        // page's views.
        this.cancelPendingMessages();
        this.cancleHandler(this.requestHandler);
        if (this.getListDelegate() != null) {
            this.getListDelegate().release();
        }
        if (this.getEditModeDelegate() != null) {
            this.getEditModeDelegate().release();
        }
        if (this.loadDelegate != null) {
            this.loadDelegate.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Does nothing before onActivityCreated has created resultHandler.
     */
    public void cancelPendingMessages() {
        if (this.resultHandler != null) {
            this.resultHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    }

    /**
     * These guard flags are set on the work looper, so a second header or list request is dropped
     * while one is in flight. The handler cases show when each flag is reset.
     */
    private boolean detailRequesting = false;
    private boolean listRequesting = false;

    private void setupDelegates() {
        this.enableTitleDelegate(null);
        this.getTitleDelegate().setDividerVisible(false);
        this.initDelegates();
        // Tapping the title expands the header by scrolling the outer layout to 0, and scrolls the
        // current tab's list to its top.
        this.getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(final View v) {
                TagDetailFragment.this.scrollLayout.scrollTo(0, 0);
                final Fragment current = TagDetailFragment.this.getCurrentTabFragment();
                if (current instanceof TagDetailContentFragment) {
                    ((TagDetailContentFragment) current).scrollToTop();
                }
            }
        });
    }

    /** The header's picture; the tabs' play animations start from it. */
    public View getHeaderView() {
        return headerImage;
    }

    /**
     * Looks up views inside scrollLayout, so it must run after onActivityCreated has found that
     * layout.
     */
    private void initHeaderViews() {
        this.loadingView = new AsyncImageLoader(this.getContext());
        this.headerImage = (ImageView) this.scrollLayout.findViewById(R.id.qv);
        final TextView headerTitle = (TextView) this.scrollLayout.findViewById(R.id.m_t);
        headerTitle.getPaint().setFakeBoldText(true);
        // Adds a 5 dp shadow with no offset behind the bold header title.
        headerTitle.setShadowLayer(DisplayUtils.dp2px(5.0f), 0.0f, 0.0f, this.getResources().getColor(R.color.bb));
        this.moreView = this.scrollLayout.findViewById(R.id.m_u);
        // The header repeats the title delegate's text, which is the stripped title set earlier.
        headerTitle.setText(this.getTitleDelegate().getTitle());
        // The more view starts random play in the current tab.
        this.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                TagDetailFragment.this.onMoreClick();
            }
        });
        // The default drawable shows until a header image loads, and the header image's click
        // listener does nothing.
        ImageResourceLoader.getInstance().load(this.headerImage, R.drawable.dcg);
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        };
        this.headerImage.setOnClickListener(clickListener);
    }

    private void onMoreClick() {
        final Fragment current = this.getCurrentTabFragment();
        if (current instanceof TagDetailContentFragment) {
            ((TagDetailContentFragment) current).playRandom();
        }
    }

    private void initLoader() {
        // A new reporter is built on every retry, bound to the failure view.
        this.loadDelegate = LoadReporter.newBuilder().setFailureView(this.failureView).build();
    }

    /**
     * showLoading reports content as shown to the reporter, while hideLoading reports a failed
     * load, so every hideLoading call ends in the failure state.
     */
    private void showLoading() {
        this.loadingContainer.setVisibility(View.VISIBLE);
        this.loadDelegate.notifyContentShown();
    }

    public void hideLoading() {
        this.loadingContainer.setVisibility(View.INVISIBLE);
        this.loadDelegate.showLoadFailedLegacy();
    }

    /**
     * Set once a header drawable arrives; after that, showTabContent and the header response both
     * skip loading the image.
     */
    private boolean headerImageLoaded = false;

    private void loadHeaderImage() {
        final String imageUrl = this.buildImageUrl(this.imageUrl);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Prefer a locally cached copy of the header image
        final String fileName = StringUtils.toFileName(imageUrl);
        // The cache path uses a file name derived from the sized URL, so each width has its own
        // cached copy.
        final String dir = StoragePaths.tagImageDir + fileName;
        // Uses the cached file when it exists and the network URL otherwise, with the default
        // drawable as both placeholder and error image.
        com.bumptech.glide.Glide.with(this).load(FileUtils2.exists(dir) ? new File(dir) : imageUrl).placeholder(R.drawable.dcg).error(R.drawable.dcg).into(new SimpleTarget() {
            @Override
            public void onResourceReady(final Object resource, final GlideAnimation glideAnimation) {
                this.onImageLoaded((GlideDrawable) resource, glideAnimation);
            }

            public void onImageLoaded(final GlideDrawable drawable, final GlideAnimation<? super GlideDrawable> animation) {
                // The image is marked loaded for any ready resource, even a null drawable, which
                // leaves the placeholder in place.
                TagDetailFragment.this.headerImageLoaded = true;
                if (drawable != null) {
                    TagDetailFragment.this.headerImage.setImageDrawable(drawable);
                }
            }
        });
    }

    private String buildImageUrl(final String url) {
        // Example: a 1080 px wide screen gives 720, so img_{size}.jpg becomes img_720.jpg, and a
        // 480 px screen gives 480. Null or empty input returns an empty string, which
        // loadHeaderImage treats as nothing to load.
        final int imageWidth = (this.getContext().getResources().getDisplayMetrics().widthPixels > 480) ? 720 : 480;
        if (url == null || url.length() == 0) {
            return "";
        }
        return url.replace("{size}", String.valueOf(imageWidth));
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Keeps the tab strip scrolled to the current tab with zero offset, so it snaps to that
        // tab instead of following the swipe.
        this.tabContainer.scrollToTab(this.getSwipeDelegate().getTabView(), this.getSwipeDelegate().getTabView().getCurrentItem(), 0.0f, true);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        this.applyTitleSkin();
        // Restores the bar alpha from the fader after the skin reset; for example, an alpha of 0.5
        // becomes 127.
        this.getTitleDelegate().setTitleBarAlpha((int) (this.titleAlphaHelper.getAlpha() * 255.0f));
        // The title keeps the fixed color while the fade offset is under half the range, and takes
        // the skin's title color past that point.
        this.updateTitleColor(this.titleAlphaHelper.getScrollOffset() * 2 < this.titleAlphaHelper.getScrollRange());
        // Every content fragment in the child manager receives the skin change as well.
        final List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (final Fragment f : fragments) {
                if (f instanceof TagDetailContentFragment) {
                    ((TagDetailContentFragment) f).onSkinAllChanged();
                }
            }
        }
        this.applySkin();
    }

    @Override
    public void onAction(final MotionEvent ev, final int delegateType, final int type, final int delegate) {
    }

    public int getTab() {
        return this.getSwipeDelegate().getTabView().getCurrentItem();
    }

    public void setTab(final int tab) {
        // Ignored when the swipe delegate has not been set up.
        if (this.getSwipeDelegate() != null) {
            this.getSwipeDelegate().setCurrentItem(tab, false);
        }
    }

    @Override
    public int getThisPage() {
        return 1;
    }

    @Override
    public void onPageSelected(final int tab) {
        try {
            DataCollector.getInstance().trackPage(this);
        } catch (Throwable t) {
        }
        this.onTabSelected(tab);
    }

    @Override
    public void onPageReselected(final int tab) {
    }

    @Override
    public void onPageScrollStateChanged(final int tab) {
    }

    @Override
    public String getCloudIdentifySourceName() {
        return this.getArguments().getString("title_key");
    }

    private Fragment getCurrentTabFragment() {
        // Returns null when the delegate or adapter is missing, or when the current index is past
        // the last page.
        if (this.getSwipeDelegate() == null || this.pagerAdapter == null || this.pagerAdapter.getFragments() == null || this.getSwipeDelegate().getCurrentIndex() >= this.pagerAdapter.getFragments().size()) {
            return null;
        }
        return (Fragment) this.pagerAdapter.getFragments().get(this.getSwipeDelegate().getCurrentIndex());
    }

    public View getMoreView() {
        return this.moreView;
    }

    /**
     * Gives the outer layout the current tab's list, or null when the current page is not a
     * content fragment.
     */
    @Override
    public View getScrollableView() {
        final Fragment current = this.getCurrentTabFragment();
        if (current instanceof TagDetailContentFragment) {
            return ((TagDetailContentFragment) current).getCurrentListView();
        }
        return null;
    }

    @Override
    public void onScroll(final int currentY, final int maxY, final int topPosition) {
        if (this.titleAlphaHelper != null) {
            // Until the scroll passes the bar height, the title stays transparent with the fixed
            // color; past it, the fader receives the excess. For example, with a 120 px bar, Y 200
            // feeds the fader 80.
            if (currentY > this.titleBarHeight) {
                this.titleAlphaHelper.updateScroll(currentY - this.titleBarHeight);
                this.updateTitleColor(this.titleAlphaHelper.getScrollOffset() * 2 < this.titleAlphaHelper.getScrollRange());
            }
            else {
                this.titleAlphaHelper.setAlpha(0.0f);
                this.updateTitleColor(true);
            }
        }
        // Every scroll is passed on to the current tab, so its list offset follows the header.
        final Fragment current = this.getCurrentTabFragment();
        if (current instanceof TagDetailContentFragment) {
            ((TagDetailContentFragment) current).scrollSongList(currentY, maxY);
        }
    }

    public void onTabSelected(final int tab) {
        this.tabContainer.scrollToTab(this.getSwipeDelegate().getTabView(), this.getSwipeDelegate().getTabView().getCurrentItem(), 0.0f, true);
        // Brings the newly selected tab in line with the outer layout's offset, because it did not
        // receive the scrolls made while another tab was current.
        final AbsFrameworkFragment fragment = this.pagerAdapter.getFragments().get(tab);
        if (fragment instanceof TagDetailContentFragment) {
            ((TagDetailContentFragment) fragment).scrollSongList(this.scrollLayout.getScrollY(), this.scrollLayout.getMaxY());
        }
    }

    public int getCurrentSongTagId() {
        if (this.pagerAdapter == null || this.getSwipeDelegate() == null || this.pagerAdapter.getFragments() == null) {
            return 0;
        }
        // Reads the page at the current index, and returns 0 when that page is not a content
        // fragment or when the adapter or delegate is missing.
        final AbsFrameworkFragment fragment = this.pagerAdapter.getFragments().get(this.getSwipeDelegate().getCurrentIndex());
        if (fragment instanceof TagDetailContentFragment) {
            return ((TagDetailContentFragment) fragment).getSongTagId();
        }
        return 0;
    }

    private void applyTitleSkin() {
        if (this.getTitleDelegate() == null) {
            return;
        }
        // Default, solid and custom themes drop the skin image and reset the title background; all
        // other themes use the skin's title bar image.
        if (SkinUtils.isDefaultTheme() || SkinUtils.isSolidTheme() || SkinUtils.isCustomTheme()) {
            this.getTitleDelegate().setSkinBackgroundEnabled(false);
            this.getTitleDelegate().resetBackground();
        }
        else {
            this.getTitleDelegate().setSkinBackgroundEnabled(true);
            this.getTitleDelegate().setTitleBackground(SkinManager2.getInstance().getTitleBarBackground());
        }
    }

    private void updateTitleColor(final boolean includeDarkTranslucent) {
        if (this.getTitleDelegate() == null) {
            return;
        }
        int titleColor;
        // True selects the fixed color -1, an ARGB int with every bit set; false selects the
        // skin's primary title color.
        if (includeDarkTranslucent) {
            titleColor = -1;
        }
        else {
            titleColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        }
        this.getTitleDelegate().setTitleColor(titleColor);
    }

    @Override
    public void onScreenStateChanged(final int state) {
        super.onScreenStateChanged(state);
        if (this.pagerAdapter != null && this.getSwipeDelegate() != null && this.pagerAdapter.getFragments() != null) {
            // Only the current tab receives the screen state change.
            final AbsFrameworkFragment fragment = this.pagerAdapter.getFragments().get(this.getSwipeDelegate().getCurrentIndex());
            if (fragment instanceof TagDetailContentFragment) {
                fragment.onScreenStateChanged(state);
            }
        }
    }

    // Runs the requests on the work looper: 6 loads the header info, 7 loads the child tag list
    private static class TagDataHandler extends SafeHandler {
        /**
         * A weak reference lets the fragment be collected while messages are still queued.
         */
        private WeakReference<TagDetailFragment> fragmentRef;

        public TagDataHandler(final TagDetailFragment fragment, final Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<TagDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final TagDetailFragment fragment = this.fragmentRef.get();
            // The message is dropped once the fragment has been collected or is no longer alive.
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 6: {
                    // detailRequesting stays true after a response is posted, so after a success
                    // no further header request runs. An exception resets the flag only while the
                    // fragment is alive, which lets showTabContent ask again.
                    if (fragment.detailRequesting) {
                        return;
                    }
                    fragment.detailRequesting = true;
                    try {
                        final TagDetailRequest.Response header = new TagDetailRequest(fragment.getActivity(), fragment.tagId).request();
                        // The response is posted only after waitForFragmentFirstStart returns.
                        fragment.waitForFragmentFirstStart();
                        if (fragment.resultHandler != null && fragment.isAlive()) {
                            fragment.resultHandler.obtainMessage(4, header).sendToTarget();
                        }
                    }
                    catch (Exception e) {
                        if (fragment.resultHandler != null && fragment.isAlive()) {
                            fragment.detailRequesting = false;
                            DebugLog.e(e);
                        }
                    }
                    break;
                }
                case 7: {
                    // listRequesting stays true after posting. Only a null or non-1 status
                    // response resets it in TagResultHandler, which lets the retry tap request
                    // again.
                    if (fragment.listRequesting) {
                        return;
                    }
                    fragment.listRequesting = true;
                    final DiscoveryData data = new DiscoveryApi(fragment.getActivity()).requestTags(fragment.tagId);
                    final Message message = new Message();
                    message.what = 5;
                    message.obj = data;
                    fragment.waitForFragmentFirstStart();
                    // Any older queued list result is removed, so only this one is delivered.
                    fragment.resultHandler.removeMessages(5);
                    fragment.resultHandler.sendMessage(message);
                    break;
                }
            }
        }
    }

    // Handles the results on the main thread: 4 is the header info, 5 is the child tag list
    private static class TagResultHandler extends SafeHandler {
        private WeakReference<TagDetailFragment> fragmentRef;

        public TagResultHandler(final TagDetailFragment fragment) {
            this.fragmentRef = new WeakReference<TagDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final TagDetailFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                switch (msg.what) {
                    case 5: {
                        final DiscoveryData data = (DiscoveryData) msg.obj;
                        // A status of 1 with sections appends every section's items as tabs. With
                        // no sections, one tab is made from this page's own title and tag id, and
                        // its song, special and album tags are left unset.
                        if (data != null && data.status == 1) {
                            if (data.sections != null && data.sections.size() > 0) {
                                for (final DiscoverySection section : data.sections) {
                                    fragment.tagList.addAll(section.items);
                                }
                            }
                            else {
                                final DiscoveryItem item = new DiscoveryItem();
                                item.name = fragment.title;
                                item.tagId = fragment.tagId;
                                fragment.tagList.add(item);
                            }
                            fragment.showTabContent();
                            return;
                        }
                        // Any other outcome, including null data, resets the guard and shows the
                        // failure view for a retry.
                        fragment.listRequesting = false;
                        fragment.hideLoading();
                        break;
                    }
                    case 4: {
                        final TagDetailRequest.Response header = (TagDetailRequest.Response) msg.obj;
                        // The header info is used only when its status is nonzero, it carries a
                        // non-empty image URL, and no image has loaded yet. The URL is stored so
                        // that later showTabContent calls can reuse it.
                        if (header != null && header.status != 0 && header.data != null && !TextUtils.isEmpty(header.data.getImageUrl()) && !fragment.headerImageLoaded) {
                            fragment.imageUrl = header.data.getImageUrl();
                            fragment.loadHeaderImage();
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }
}
