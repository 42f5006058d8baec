/*
 * Shows one ad banner at the top of a feed, chosen from the list given to setData or updateData.
 * bindView must run first: it inflates the layout, sizes it, and wires the item-click and retry
 * listeners that later calls use. updateData filters the list in place to ad items with an image
 * and an allowed jump type. It then keeps the item with the highest sort index, hands it to the
 * slideshow and downloads the first image URL with Glide. The banner is visible only while
 * imageLoaded is true. Exposure is reported once per data set: checkShouldExpose sends the ad's
 * expose track and jump report when the view is on screen, then sets hasExposed, which updateData
 * resets.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.adjump.AdJumpTarget;
import com.zaltatro.android.adjump.AdUnifiedJumper;
import com.zaltatro.android.adjump.AdUnifiedUrlParser;
import com.zaltatro.android.ads.api.comment.AdTimelineList;
import com.zaltatro.android.advertise.AdvertiseUtils;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.tabting.ImageSlideshow;
import com.zaltatro.android.app.tabting.x.view.BannerBottomLayer;
import com.zaltatro.android.mymusic.playlist.PlaylistStatHelper;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.banner.TopBannerPresenter;
import com.zaltatro.android.netmusic.discovery.flow.banner.data.BannerDataHandler;
import com.zaltatro.android.netmusic.discovery.flow.banner.data.BannerItemHandler;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerBase;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerData;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerItem;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.FixScaleFrameLayout;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class TopBannerView implements BannerContract.View2 {
    private ImageSlideshow slideshow;
    private BannerBottomLayer bottomLayer;
    private FixScaleFrameLayout bannerContainer;
    private RoundImageView imageView;
    /**
     * Created on the first retry tap and kept for later taps.
     */
    private TopBannerPresenter clickHandler;
    private ArrayList<BannerModel> bannerItems;
    private BannerContract.PlayFlowListener host;
    private Context context;
    private int bannerType;
    private View rootView;
    private final int TYPE_FIRST = 1;
    private final int TYPE_SECOND = 2;
    /**
     * True only after a download or the slideshow reports a usable image; it drives the visibility
     * of rootView and the slideshow.
     */
    private boolean imageLoaded = false;
    private boolean hasExposed = false;
    /**
     * Lets the tab-index check stand in for on-screen visibility until the first exposure; it is
     * then set false and never set back.
     */
    private boolean canExpose = true;

    public TopBannerView(Context context, int type) {
        this.context = context;
        this.bannerType = type;

        // allowedTypes is declared further down, but field initializers run before the constructor
        // body, so the set already exists here.
        allowedTypes.add("AppSongList");
        allowedTypes.add("AppAlbum");
        allowedTypes.add("EmbededPage");
        allowedTypes.add("PlayMV");
        allowedTypes.add("Live");
        allowedTypes.add("PlayFM");
        allowedTypes.add("SongComment");
    }


    @Override
    public void bindView(BannerContract.PlayFlowListener rootView, ViewGroup parent, RequestManager glide) {
        this.host = rootView;
        // Inflating against the parent without attaching still gives rootView layout params, which
        // setBannerHeight writes to a few lines below.
        this.rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ckf, parent, false);
        bottomLayer = this.rootView.findViewById(R.id.i_y);
        bottomLayer.setTopViewVisible(false);
        bottomLayer.setTopDrawable(R.drawable.crk);
        bottomLayer.setVisibility(View.GONE);
        slideshow = this.rootView.findViewById(R.id.iwn);
        slideshow.setBannerType(bannerType);
        slideshow.setDisallowInterceptTouchEventTag(false);
        setBannerHeight(TYPE_SECOND);
        bannerContainer = this.rootView.findViewById(R.id.gg);
        // Both branches set the same background. Setting the unchanged params object back asks for
        // a new layout.
        ViewGroup.LayoutParams lp = bannerContainer.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            bannerContainer.setBackgroundResource(R.color.a44);
        } else if (lp instanceof AbsListView.LayoutParams) {
            bannerContainer.setBackgroundResource(R.color.a44);
        }
        bannerContainer.setLayoutParams(lp);
        imageView = this.rootView.findViewById(R.id.iwo);
        imageView.setPadding(DisplayUtils.dpToPx(7.5f), 0, DisplayUtils.dpToPx(7.5f), 0);

        slideshow.setShowDot(false);

        // The slideshow's own load result also updates imageLoaded, so the banner can appear
        // without the Glide download below.
        slideshow.setResourceLoadListener(new ResourceLoadListener() {
            @Override
            public void onResourceLoaded(boolean result) {
                imageLoaded = result;
                if (DebugLog.isDebugMode()) DebugLog.logDebug("TopBannerView", "图片下载结果:" + result);
                updateVisibility();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            // When the image is tapped and the network is available, a presenter bound to this
            // view is created if needed and asked for banners again.
            public void handleClick(View rootView) {
                if (DisplayUtils.isNetworkAvailable(context)) {
                    if (clickHandler == null) {
                        clickHandler = new TopBannerPresenter(TopBannerView.this);
                    }
                    clickHandler.requestBanners();
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable ignored) {
                }
                handleClick(view);
            }
        });
        initItemClick();
    }

    private void updateVisibility() {
        rootView.setVisibility(imageLoaded ? View.VISIBLE : View.GONE);
        slideshow.setVisibility(imageLoaded ? View.VISIBLE : View.GONE);
        checkShouldExpose();
    }

    private void checkShouldExpose() {
        // getGlobalVisibleRect returns true when any part of the view is on screen. Before the
        // first exposure, tab index 99 also counts as visible.
        boolean isViewShow = rootView.getGlobalVisibleRect(new Rect());
        if (isViewShow || (canExpose && host.getDelegateFragment().getMainFragmentContainer().getCurrentTabIndex() == 99)) {
            isViewShow = true;
        }
        if (DebugLog.isDebugMode()) {
            DebugLog.logDebug("TopBannerView", "checkShouldShowBanner" + "图片下载结果：" + imageLoaded + " ** hasExposed:" + hasExposed + " ** isViewShow:" + isViewShow + " ** dataValid:" + (bannerItems != null && !bannerItems.isEmpty()));
        }
        // Only the first item is checked; after pickTopItem the list holds at most one. hasExposed
        // is set only for ad items, so other data never blocks later checks.
        if (!hasExposed && isViewShow && bannerItems != null && !bannerItems.isEmpty()) {
            BannerBase data = bannerItems.get(0).getData();
            if (data != null && data instanceof AdTimelineList.TingBannerItem) {
                AdTimelineList.TingBannerItem item = (AdTimelineList.TingBannerItem) data;
                if (DebugLog.isDebugMode()) {
                    DebugLog.logDebug("TopBannerView", "第三方统计上报。" + item.getExposeTrack());
                }
                // 曝光
                AdvertiseUtils.send(item.getExposeTrack());
                AdJumpTarget target = AdUnifiedJumper.buildBannerTarget(item);
                if (target != null && !TextUtils.isEmpty(target.getJumpType())) {
                    AdUnifiedJumper.reportJumpResult(target, true, EasyTraceKeys.TOP_BANNER_AD_EXPOSE);

                    // 如果是歌单，额外上报统计
                    if ("AppSongList".equals(target.getJumpType())) {
                        EasyTraceTask task = new EasyTraceTask(PlaylistStatHelper.buildStatParams("", ""));
                        task.setFo("");
                        JSONObject object = AdUnifiedUrlParser.parseJumpJson(target);
                        // svar1 uses globalListID when it is non-empty, otherwise the number read
                        // by optInt, followed by a colon.
                        String globalID = object.optString("globalListID");
                        int id = object.optInt("");
                        task.setSvar1((TextUtils.isEmpty(globalID) ? String.valueOf(id) : globalID) + ":");
                        StatisticsReporter.report(task);
                    }
                }
                // 走到这里，后续不再曝光。
                hasExposed = true;
                canExpose = false;
            }
        }
    }

    /**
     * Height is screen width divided by 5.5 for TYPE_FIRST and by 4.8 otherwise. For a 1080 px
     * screen, TYPE_SECOND gives 1080 / 4.8 = 225 px for the slideshow and 225 px plus 10 dp for
     * rootView; TYPE_FIRST gives 196 px.
     */
    private void setBannerHeight(int type) {
        int h;
        double thisWidth = DisplayUtils.getScreenWidth() * 1.0f;
        if (type == TYPE_FIRST) {
            h = (int) (thisWidth / 5.5);
        } else {
            h = (int) (thisWidth / 4.8);
        }
        //为图片下方增加10dp的空白区域

        rootView.getLayoutParams().height = h + DisplayUtils.dpToPx(10);

        slideshow.getLayoutParams().height = h;
        ((FrameLayout.LayoutParams) slideshow.getLayoutParams()).topMargin = DisplayUtils.dpToPx(5);
    }


    public void initItemClick() {
        //点击事件
        slideshow.setOnItemClickListener(new ImageSlideshow.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The bounds check ignores positions past the current list after a data change.
                if (position < bannerItems.size()) {
                    BannerModel resultBean = bannerItems.get(position);
                    int pos = position;

                    // Position 0 is reported as the list size, so with one item, position 0
                    // becomes pos 1.
                    if (pos == 0)
                        pos = bannerItems.size();
                    // The model's type code picks the handler: 1 and 0 each have their own data
                    // handler, and 4 jumps through the ad jump target built from the item.
                    if (resultBean.getType() == 1) {//新类型
                        BannerItem resultNewBean = (BannerItem) resultBean.getData();
                        BannerItemHandler.handleClick(FragmentLauncher.getContext(), host, resultNewBean, v, position, pos, bannerType);
                    } else if (resultBean.getType() == 0) {//老类型
                        BannerData resultOldBean = (BannerData) resultBean.getData();
                        BannerDataHandler.handleClick(context, host, resultOldBean, v, position, pos, bannerType);
                    } else if (resultBean.getType() == 4) {//第三方banner
                        AdTimelineList.TingBannerItem item = (AdTimelineList.TingBannerItem) resultBean.getData();
                        AdJumpTarget target = AdUnifiedJumper.buildBannerTarget(item);
                        AdUnifiedJumper.jumpFromTopBanner(MediaActivity.instance.get(), v, target);
                    }
                }
            }
        });
    }


    @Override
    public View getView() {
        // The view is detached from any previous parent first, because Android throws
        // IllegalStateException when a view that already has a parent is added elsewhere.
        AppUtils.removeFromParent(rootView);
        return rootView;
    }

    @Override
    public void setData(ArrayList<BannerModel> bannerItems) {
        updateData(bannerItems);
    }

    @Override
    public void updateData(ArrayList<BannerModel> list) {
        // Filtering mutates the caller's list, so the size check below sees only surviving items.
        filterList(list);
        if (list != null && list.size() > 0) {
            // Both flags are reset so a new data set can be shown and exposed again only after its
            // image loads.
            hasExposed = false;
            imageLoaded = false;
            bannerItems = pickTopItem(list);
            imageView.setVisibility(View.GONE);
            imageView.setBackgroundResource(0);
            slideshow.setFlowBannerBeanList(bannerItems);
            slideshow.refreshItems();
            // The URL is read from the first filtered entry of list, not from the item pickTopItem
            // returned.
            String url = list.isEmpty() ? "" : list.get(0).getUrl();
            if (!TextUtils.isEmpty(url)) {
                // Glide.with on the fragment ties the download to its lifecycle. downloadOnly
                // fetches a file without decoding, and the image counts as loaded only if that
                // file is non-empty.
                com.bumptech.glide.Glide.with(host.getDelegateFragment()).load(url)
                        .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(final File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                                if (DebugLog.isDebugMode())
                                    DebugLog.logDebug("TopBannerView", "");
                                imageLoaded = resource.isFile() && resource.length() > 0;
                                updateVisibility();
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                e.printStackTrace();
                            }
                        });
            } else {
                if (DebugLog.isDebugMode()) DebugLog.logDebug("TopBannerView", "图片为空，认为是没有配置图片");
                showNoData();
            }
        } else {
            if (DebugLog.isDebugMode()) DebugLog.logDebug("TopBannerView", "返回的配置列表为空");
            showNoData();
        }
    }

    private Set<String> allowedTypes = new HashSet<>();

    /**
     * Removes entries in place through the iterator, which avoids ConcurrentModificationException.
     * It drops nulls, anything that is not an ad banner item, items without an image, items whose
     * jump target lacks a type or URL, and items whose jump type is not in allowedTypes.
     */
    private void filterList(ArrayList<BannerModel> list) {
        if (list == null)
            return;
        Iterator<BannerModel> it = list.iterator();
        while (it.hasNext()) {
            BannerModel item = it.next();
            if (item == null) {
                it.remove();
            } else {
                BannerBase data = item.getData();
                if (data != null && data instanceof AdTimelineList.TingBannerItem) {
                    AdTimelineList.TingBannerItem tingBannerItem = (AdTimelineList.TingBannerItem) data;
                    if (TextUtils.isEmpty(tingBannerItem.getImage())) {
                        it.remove();
                    } else {
                        AdJumpTarget target = AdUnifiedJumper.buildBannerTarget(tingBannerItem);
                        if (target == null || TextUtils.isEmpty(target.getJumpType()) || TextUtils.isEmpty(target.getUnifiedUrl())) {
                            it.remove();
                        } else {
                            if (!allowedTypes.contains(target.getJumpType())) {
                                it.remove();
                            }
                        }
                    }
                } else {
                    it.remove();
                }
            }
        }
    }


    /**
     * Keeps the item with the highest sort index, skipping null data. The comparison is strict, so
     * ties keep the earlier item; for indexes 3, 7, 7 the item at list position 1 wins. The result
     * holds zero or one entry.
     */
    public ArrayList<BannerModel> pickTopItem(ArrayList<BannerModel> list) {
        BannerModel topItem = null;
        for (int pos = 0; pos < list.size(); pos++) {
            BannerModel item = list.get(pos);
            if (item.getData() == null)
                continue;

            if (topItem == null) {
                topItem = item;
            } else {
                if (topItem.getData() == null || topItem.getData().getSortIndex() < item.getData().getSortIndex()) {
                    topItem = item;
                }
            }
        }
        ArrayList<BannerModel> result = new ArrayList<>();
        if (topItem != null) {
            // 关闭卡片的视频
            if (topItem.getData() != null && topItem.getData() instanceof AdTimelineList.TingBannerItem) {
                AdTimelineList.TingBannerItem item = (AdTimelineList.TingBannerItem) topItem.getData();
                // This changes the shared ad item itself, not a copy made here.
                item.setVideo("");
            }
            result.add(topItem);
        }
        return result;
    }

    @Override
    public void updateSkin() {
        // Reapplies the colour resource so a skin change takes effect on the container.
        bannerContainer.setBackgroundResource(R.color.a44);
        bottomLayer.refreshSkin();
    }

    @Override
    public void startRunning() {
        if (DebugLog.isDebugMode())
            DebugLog.logInfo("TopBannerView", "startRunning");
        // The slideshow is null until bindView runs, so start and stop calls made earlier are
        // ignored.
        if (slideshow == null)
            return;
        // Visibility and exposure are re-evaluated on every start. Playback resumes only once an
        // image is known to be loaded.
        updateVisibility();
        if (imageLoaded) slideshow.onResume();
    }

    @Override
    public void stopRunning() {
        if (DebugLog.isDebugMode())
            DebugLog.logInfo("TopBannerView", "stopRunning");
        if (slideshow == null)
            return;
        slideshow.onPause();
    }


    @Override
    public void showNoData() {
        if (DebugLog.isDebugMode())
            DebugLog.logWarning("TopBannerView", "show no data view: ");
        // The flag is cleared before the rootView check, so the state is reset even if bindView
        // has not run.
        imageLoaded = false;
        if (rootView == null)
            return;
        rootView.setVisibility(View.GONE);
        slideshow.releaseVideoPlayer();
    }

    @Override
    public void onCheckExposure() {
        checkShouldExpose();
    }
}
