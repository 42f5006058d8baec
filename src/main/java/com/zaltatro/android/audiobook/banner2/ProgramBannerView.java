/*
 * Shows the audiobook banner carousel: BannerModel items or VIP ad data become banner items in an
 * ImageLoopSlideView. An empty image that retries loading on tap takes its place when there is
 * nothing to show. attachTo must run first, since it looks up every view the other methods use.
 * The first banner list or empty state shown reports its on-screen rectangle once to the one-shot
 * crop callback, unless onOneShotFirstFrame already marked the exposure. onOneShotFinished later
 * drops the one-shot item from the stored list and rebuilds the carousel after a delay.
 */
package com.zaltatro.android.audiobook.banner2;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.tabting.x.view.BannerBottomLayer;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.audiobook.banner.BannerItem;
import com.zaltatro.android.audiobook.banner.DefaultBannerLayout;
import com.zaltatro.android.audiobook.banner.ImageLoopSlideView;
import com.zaltatro.android.audiobook.entity.AudioBookVipAdData;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.SubviewHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.android.splash.oneshot.OneShotCropCallback;
import com.zaltatro.android.splash.oneshot.OneShotUtils;
import com.zaltatro.android.splash.oneshot.anim.crop.AnimTargetHolder;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.FixScaleExtraFrameLayout;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.android.common.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgramBannerView implements BannerViewContract.VipAdView {

    private FixScaleExtraFrameLayout frameLayout;
    /**
     * Starts true; in attachTo it decides the bottom layer, side padding and extra frame width,
     * and it gates onOneShotFinished and updateSkin.
     */
    private boolean showBottom = true;
    private BannerStateListener stateListener;
    private SubviewHelper.TouchDisallowListener slideListener;
    private OneShotCropCallback exposureListener;

    public interface BannerStateListener {
        public void onBannerShown();

        public void onBannerHidden();
    }

    /**
     * 移除闪屏位数据后刷新轮播的延迟
     */
    private final long slideDelay = 2000;

    private View rootView;
    private ImageLoopSlideView bannerView;
    private RoundImageView emptyImage;

    private Context context;
    private static boolean isFirstBind = true;
    private BannerContract.PlayFlowListener dataSource;
    /**
     * Created on the first tap of the empty image while the network is available, then reused to
     * refresh banners on later taps.
     */
    private AudioBookBannerPresenter noDataDialog;
    /**
     * The last list passed to appendDataList, after rotation; it is the caller's own object, so
     * the removal in onOneShotFinished changes the caller's list too.
     */
    private ArrayList<BannerModel> dataList;
    private BannerBottomLayer bottomLayer;
    private View bottomView;
    /**
     * Set by onOneShotFirstFrame or by the first posted rectangle report; once true, showing a
     * list or the empty state posts no further report.
     */
    private boolean hasExposed = false;// 小广告闪屏位曝光点

    public ImageLoopSlideView getBannerView(){
        return bannerView;
    }

    public ProgramBannerView(Context context) {
        this.context = context;
    }

    /**
     * Looks up the banner, frame, bottom layer and empty image by id and configures them; the
     * slide listener passes the touch state on so the parent can stop intercepting while the
     * banner is dragged.
     */
    @Override
    public void attachTo(BannerContract.PlayFlowListener dataSource, ViewGroup rootLayout, RequestManager glide) {
        this.dataSource = dataSource;
        this.rootView = rootLayout;
        if (isFirstBind) {
            isFirstBind = false;
        }
        bannerView = (ImageLoopSlideView) this.rootView.findViewById(R.id.iwn);
        bannerView.setSlideTouchListener(new ImageLoopSlideView.OnSlideTouchListener() {
            @Override
            public void onSlideTouch(boolean isTouched) {
                if (slideListener != null) {
                    slideListener.setDisallowIntercept(isTouched);
                }
            }
        });

        bannerView.setBannerAdapter(new DefaultBannerLayout(showBottom));
        frameLayout = (FixScaleExtraFrameLayout) this.rootView.findViewById(R.id.gg);
        frameLayout.setBackgroundResource(R.color.a44);
        bottomLayer = (BannerBottomLayer) rootView.findViewById(R.id.i_y);
        if(showBottom){
            bottomView =  rootView.findViewById(R.id.jwx);
            // Both bottom views show only with the default skin; updateSkin applies the same rule
            // again on skin changes.
            bottomView.setVisibility(SkinUtils.isDefaultSkin() ? View.VISIBLE : View.GONE);
            bottomLayer.setVisibility(SkinUtils.isDefaultSkin() ? View.VISIBLE : View.GONE);
        }else{
            bottomLayer.setTopViewVisible(true);
            bottomLayer.setVisibility(View.GONE);
        }
        bannerView.setDotSpace(13);
        bannerView.setDotSize(15);
        bannerView.setDelay(5000);

        emptyImage = (RoundImageView) this.rootView.findViewById(R.id.iwo);
        // With showBottom the banner and empty image get 7.5dp side padding and the frame gets
        // four times that as extra width; at a density of 2 that is 15px padding and 60px extra
        // width.
        int padding = DisplayUtils.dip2px(7.5f);
        if(showBottom){
            bannerView.setPadding(padding,0,padding,0);
            emptyImage.setPadding(padding,0,padding,0);

            frameLayout.setExtraWidth(4 *padding);
        }else{
            frameLayout.setExtraWidth(0);
        }
        emptyImage.setOnClickListener(new View.OnClickListener() {
            // Taps without network do nothing; with network the presenter asks for banners again.
            public void handleClick(View v) {
                if (DisplayUtils.isNetworkAvailable(context)) {
                    if (noDataDialog == null) {
                        noDataDialog = new AudioBookBannerPresenter(ProgramBannerView.this);
                        noDataDialog.refreshBanners();
                    } else {
                        noDataDialog.refreshBanners();
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Any click-tracking error is swallowed so it cannot stop the refresh below.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

    }

    @Override
    public View getView() {
        // Detached from any current parent first, so the caller can add the returned view to a new
        // container.
        AppUtils.removeFromParent(rootView);
        return rootView;
    }

    @Override
    public void showDataList(ArrayList<BannerModel> bannerList) {
        // Replaces the shown items rather than adding to them, because appendDataList sets the
        // whole list.
        appendDataList(bannerList);
    }

    /**
     * Keeps only the crop callback; adEntity is not stored.
     */
    public void setOneShotCallback(OneShotAdEntity adEntity, OneShotCropCallback exposureListener) {
        this.exposureListener = exposureListener;
    }

    /** The one-shot ad's first frame showed over the banner: the banner's display counts as reported. */
    public void onOneShotFirstFrame() {
        hasExposed = true;
    }

    @Override
    public void appendDataList(ArrayList<BannerModel> bannerList) {
        // An empty list changes nothing, not even the empty state. With network and two or more
        // items the list is rotated right by one in place, so [A, B, C] shows as [C, A, B].
        if (bannerList.size() > 0) {
            if (DisplayUtils.isNetworkAvailable(context) && bannerList.size() > 1) {
                rotateList(bannerList, 1);
            }
            dataList = bannerList;
            bannerView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            emptyImage.setBackgroundResource(0);
            bannerView.setDataList(buildBanners(bannerList));
            bannerView.refreshData();
            if (!hasExposed) {
                // Posted so the banner's rectangle is measured after layout before it goes to the
                // crop callback.
                bannerView.post(new Runnable() {
                    @Override
                    public void run() {
                        hasExposed = true;
                        Rect crop = OneShotUtils.getViewRect(bannerView);
                        if (exposureListener != null) {
                            exposureListener.adjustCropRect(null, crop);
                        }
                    }
                });
            }
            if (stateListener != null) stateListener.onBannerHidden();
        }
    }

    @Override
    public void showVipAd(AudioBookVipAdData adData) {
        if (adData != null && adData.getData().size() > 0) {
            if (DisplayUtils.isNetworkAvailable(context) && adData.getData().size() > 1) {
                rotateVipList(adData.getData(), 1);
            }
            bannerView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            emptyImage.setBackgroundResource(0);
            bannerView.setDataList(buildVipBanners(adData.getData(), adData.getType()));
            bannerView.refreshData();
            if (stateListener != null) stateListener.onBannerHidden();
        }
    }

    @Override
    public void updateVipAd(AudioBookVipAdData adData) {
        showVipAd(adData);
    }

    /**
     * Stamps each ad with the given type before wrapping it; an empty list returns null, where
     * buildBanners returns an empty list.
     */
    protected List<BannerItem> buildVipBanners(List<AudioBookVipAdData.AudioAdData> data, int id) {
        if (!CollectionUtils.isNotEmpty(data)) {
            return null;
        }
        List<BannerItem> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setType(id);
            list.add(new VipAdItem(data.get(i), dataSource.getDelegateFragment()));
        }
        return list;
    }

    /**
     * Does nothing unless showBottom is on and the stored list holds an item whose data is an
     * AnimTargetHolder. It removes the first such item and clears the controller's ad entity at
     * once. After slideDelay it either swaps in the rebuilt items without a full refresh or, if
     * the list is now empty, shows the empty image.
     */
    public void onOneShotFinished() {
        if (hasOneShotItem()) {
            BannerModel remove = null;
            for (BannerModel banner : dataList) {
                if (banner != null && banner.getData() instanceof AnimTargetHolder) {
                    remove = banner;
                    break;
                }
            }
            if (remove != null) {
                dataList.remove(remove);
            }
            //移除完毕，从新生成banner
            List<BannerItem> banners = buildBanners(dataList);
            if (banners != null && !banners.isEmpty()) {
                bannerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bannerView.setDataList(banners);
                        bannerView.setDataWithRefresh(false);
                    }
                }, slideDelay);
            }
            OneShotController.getInstance().clearAdEntity();
            if (dataList.isEmpty()) {
                bannerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEmpty();
                    }
                }, slideDelay);
            }
        }
    }

    private boolean hasOneShotItem() {
        if (showBottom && dataList != null && dataList.size() > 0) {
            for (BannerModel banner : dataList) {
                if (banner != null && banner.getData() instanceof AnimTargetHolder) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each model becomes a DiscoveryBannerItem tied to the data source's fragment, in list order;
     * an empty input gives an empty list.
     */
    protected List<BannerItem> buildBanners(ArrayList<BannerModel> data) {
        if (!CollectionUtils.isNotEmpty(data)) {
            return Collections.emptyList();
        }
        List<BannerItem> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            BannerModel bannerModel = data.get(i);
            list.add(new DiscoveryBannerItem(bannerModel, dataSource.getDelegateFragment()));
        }
        return list;
    }

    //右移
    public ArrayList<BannerModel> rotateList(ArrayList<BannerModel> nums, int k) {
        // Rotates nums right by k in place, one step per pass: each pass saves the last item,
        // shifts the rest up one slot and puts the saved item first. The list must not be empty
        // when k is above 0; both callers pass lists of two or more.
        int start = 0;
        while (start < k) {
            BannerModel previous = nums.get(nums.size() - 1);
            for (int i = nums.size() - 2; i >= 0; i--) {
                BannerModel temp = nums.get(i);
                nums.set(i + 1, temp);
            }
            nums.set(0, previous);
            start++;
        }
        return nums;
    }

    //vip
    public List<AudioBookVipAdData.AudioAdData> rotateVipList(List<AudioBookVipAdData.AudioAdData> nums, int k) {
        // The same in-place right rotation for VIP ad data; k = 1 turns [A, B, C] into [C, A, B].
        int start = 0;
        while (start < k) {
            AudioBookVipAdData.AudioAdData previous = nums.get(nums.size() - 1);
            for (int i = nums.size() - 2; i >= 0; i--) {
                AudioBookVipAdData.AudioAdData temp = nums.get(i);
                nums.set(i + 1, temp);
            }

            nums.set(0, previous);
            start++;
        }
        return nums;
    }

    @Override
    public void startRunning() {
        if (DebugLog.isDebug) DebugLog.info("ProgramBannerView", "startRunning");
        // This and the next two methods pass straight to the banner view, so attachTo must have
        // run.
        bannerView.startRunning();
    }

    @Override
    public void stopRunning() {
        if (DebugLog.isDebug) DebugLog.info("ProgramBannerView", "stopRunning");
        bannerView.stopRunning();
    }

    @Override
    public void release() {
        if (DebugLog.isDebug) DebugLog.info("ProgramBannerView", "release");
        bannerView.destroy();
    }

    @Override
    public void updateSkin() {
        // bottomView is only found when showBottom is on, so its null check covers the other case.
        if(bottomLayer != null && showBottom) {
            bottomLayer.setVisibility(SkinUtils.isDefaultSkin() ? View.VISIBLE : View.GONE);
            bottomLayer.refresh();
        }
        if(bottomView != null) {
            bottomView.setVisibility(SkinUtils.isDefaultSkin() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showEmpty() {
        Log.d("ProgramBannerView", "show no data view: ");
        bannerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        // Reports the empty image's rectangle instead of the banner's when no exposure is recorded
        // yet, posted so it is measured after layout.
        if (!hasExposed) {
            bannerView.post(new Runnable() {
                @Override
                public void run() {
                    hasExposed = true;
                    Rect crop = OneShotUtils.getViewRect(emptyImage);
                    if (exposureListener != null) {
                        exposureListener.adjustCropRect(null, crop);
                    }
                }
            });
        }
        if (stateListener != null) stateListener.onBannerShown();

    }

    /**
     * Sets the BannerStateListener told about the filled and empty states; the drag listener is
     * set by setTouchDisallowListener.
     */
    public void setSlideListener(BannerStateListener listener) {
        this.stateListener = listener;
    }

    public void setTouchDisallowListener(SubviewHelper.TouchDisallowListener slideListener) {
        this.slideListener = slideListener;
    }
}
