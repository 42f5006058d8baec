/*
 * Binds the inflated banner header to an auto-rotating ImageLoopSlideView and to a placeholder
 * image that doubles as a retry button. attachTo must run first: it captures the fragment and
 * root, finds the child views, sets spacing and the placeholder click, and applies any top margin
 * set earlier. Data arrives through onDataLoaded or onDataRefreshed as AudioBookVipAdData; it is
 * turned into VipAdItems and reported to the state listener as onDataLoaded. onStartLoading swaps
 * in the placeholder and reports onNoData. The host drives the slide loop through onPageReady,
 * onEmptyState and onLoadError.
 */
package com.zaltatro.android.audiobook.categoryRec.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.tabting.x.view.BannerBottomLayer;
import com.zaltatro.android.audiobook.banner.DefaultBannerLayout;
import com.zaltatro.android.audiobook.banner.ImageLoopSlideView;
import com.zaltatro.android.audiobook.banner.BannerItem;
import com.zaltatro.android.audiobook.banner2.BannerViewContract;
import com.zaltatro.android.audiobook.banner2.VipAdItem;
import com.zaltatro.android.audiobook.categoryRec.adapter.contract.ItemCallback;
import com.zaltatro.android.audiobook.entity.AudioBookVipAdData;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.FixScaleExtraFrameLayout;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.android.common.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class BannerPresenter implements BannerViewContract.BannerPresenterView {
	private ImageLoopSlideView slideView;

	private RoundImageView placeholderImage;

	/**
	 * Applied to the slide view only inside attachTo, so setTopMargin must be called before it. A
	 * value of zero or less leaves the layout margin untouched.
	 */
	private int topMargin = 0; // unit:pixel

	private BannerStateListener stateListener;
	private BannerSlideListener slideTouchListener;
	private Context context;
	private View rootView;
	private static boolean firstInit = true;
	private DelegateFragment fragment;
	private BannerBottomLayer bottomLayer;
	private View emptyView;

	/**
	 * Asked to refresh when the placeholder is tapped while online; if it is null, taps do
	 * nothing.
	 */
	private BannerViewContract.BannerDataView loader;

	private FixScaleExtraFrameLayout frameLayout;
	private ItemCallback itemCallback;

	public BannerPresenter(Context context, ItemCallback callback) {
		this.context = context;
		this.itemCallback = callback;
	}

	public void setLoader(BannerViewContract.BannerDataView loader) {
		this.loader = loader;
	}

	public void setTopMargin(int marginTopInPx) {
		this.topMargin = marginTopInPx;
	}

	@Override
	public void attachTo(DelegateFragment fragment, ViewGroup containerView, RequestManager currentManager) {
		this.fragment = fragment;
		this.rootView = containerView;

		if (firstInit) {
			firstInit = false;
		}

		slideView = (ImageLoopSlideView) rootView.findViewById(R.id.iwn);
		// Touches are forwarded only if a listener was registered through onBannerAdded.
		slideView.setSlideTouchListener(new ImageLoopSlideView.OnSlideTouchListener() {

			@Override
			public void onSlideTouch(boolean isTouch) {
				if (slideTouchListener != null) {
					slideTouchListener.onSlideTouch(isTouch);
				}

			}
		});

		slideView.setBannerAdapter(new DefaultBannerLayout(true));

		frameLayout = (FixScaleExtraFrameLayout) rootView.findViewById(R.id.gg);
		frameLayout.setBackgroundResource(R.color.a44);
		bottomLayer = (BannerBottomLayer) rootView.findViewById(R.id.i_y);
		emptyView = rootView.findViewById(R.id.jwx);
		emptyView.setVisibility(View.GONE);
		bottomLayer.setTopViewVisible(true);
		bottomLayer.setVisibility(View.GONE);
		slideView.setDotSpace(13);
		slideView.setDotSize(15);
		slideView.setDelay(5000);
		placeholderImage = (RoundImageView) rootView.findViewById(R.id.iwo);

		// If dp2px gives 15 px, each view gets 15 px of side padding and the frame gets 60 px of
		// extra width.
		int margin = DisplayUtils.dp2px(7.5f);
		slideView.setPadding(margin, 0, margin, 0);
		placeholderImage.setPadding(margin, 0, margin, 0);
		frameLayout.setExtraWidth(margin * 4);

		placeholderImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tracking failures are swallowed so they never block the retry below.
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				if (DisplayUtils.isNetworkAvailable(context) && loader != null) {
					loader.notifyDataChanged();
				}
			}
		});

		if (topMargin > 0 && slideView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) slideView.getLayoutParams();
			layoutParams.topMargin = topMargin;
			slideView.setLayoutParams(layoutParams);
		}

	}

	@Override
	public View createView() {
		// Detaching first lets the caller add the root to a new parent; repeated calls return the
		// same view.
		AppUtils.removeFromParent(this.rootView);
		return this.rootView;
	}

	@Override
	public void updateSkin() {

	}

	@Override
	public void onStartLoading() {
		// Shows the placeholder instead of the slide and reports no data, so the host can collapse
		// the header.
		Log.d("ProgramBannerView", "show no data view: " );
		slideView.setVisibility(View.GONE);
		placeholderImage.setVisibility(View.VISIBLE);
		if (stateListener != null) {
			stateListener.onNoData();
		}
	}

	@Override
	public void onDataLoaded(Object object) {
		// The object must be an AudioBookVipAdData; any other type fails the cast.
		showAdData((AudioBookVipAdData) object);
	}



	@Override
	public void onDataRefreshed(Object object) {
		refreshAdData((AudioBookVipAdData) object);
	}
	@Override
	public void onPageReady() {
		if (DebugLog.isDebug) {
			DebugLog.logDebug("ProgramBannerView", "startRunning");
		}
		slideView.startRunning();
	}

	@Override
	public void onEmptyState() {
		if (DebugLog.isDebug) {
			DebugLog.logDebug("ProgramBannerView", "stopRunning");
		}
		slideView.stopRunning();
	}

	@Override
	public void onLoadError() {
		if (DebugLog.isDebug) {
			DebugLog.logDebug("ProgramBannerView", "release");
		}
		slideView.destroy();
	}

	@Override
	public void onBannerUpdated(BannerStateListener listener) {
		this.stateListener = listener;
	}

	@Override
	public void onBannerAdded(BannerSlideListener listener) {
		this.slideTouchListener = listener;
	}

	public void showAdData(AudioBookVipAdData ad) {
		// Null or empty data changes nothing and fires no callback, so the previous content stays.
		// ad.getData() itself must be non-null.
		if (ad != null && ad.getData().size() > 0) {
			// With network and two or more entries, the list is rotated one place to the right in
			// place, so [A,B,C] shows as [C,A,B]. Because the ad's own list changes, passing the
			// same object again rotates it further.
			if(DisplayUtils.isNetworkAvailable(context) && ad.getData().size()>1){
				rotateList(ad.getData(),1);
			}
			slideView.setVisibility(View.VISIBLE);
			placeholderImage.setVisibility(View.GONE);

			placeholderImage.setBackgroundResource(0);

			slideView.setDataList(this.buildBannerItems(ad.getData(), ad.getType()));
			slideView.refreshData();
			slideView.checkSingleItemExpose();
			if (stateListener != null) {
				stateListener.onDataLoaded();
			}
		}

	}

	public void refreshAdData(AudioBookVipAdData ad) {
		if (ad != null && ad.getData().size() > 0) {

			showAdData(ad);
		}
	}

	protected List<BannerItem> buildBannerItems(List<AudioBookVipAdData.AudioAdData> list,int type) {
		// Returns null for a null or empty list. Otherwise it stamps the ad type onto every entry
		// and wraps each one with the fragment from attachTo and the shared item callback.
		if(!CollectionUtils.isNotEmpty(list))
			return null;

		List<BannerItem> bannerItems = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setType(type);
			VipAdItem item = new VipAdItem(list.get(i),fragment);
			item.setListener(itemCallback);
			bannerItems.add(item);
		}
		return bannerItems;
	}
	/**
	 * 轮播图额数据交换
	 *
	 * @param list
	 * @param n    循环右移 n 位
	 */
	public List<AudioBookVipAdData.AudioAdData> rotateList(List<AudioBookVipAdData.AudioAdData> list, int n) {
		// Each pass moves the last element to the front by shifting the rest up one, so the cost
		// is n times the size. Trace [A,B,C] with n=1: last is C, shifting gives [A,A,B], then
		// index 0 becomes C for [C,A,B]. An n of zero returns the list unchanged; an n above zero
		// needs a non-empty list.
		for (int i = 0; i < n; i++) {
			AudioBookVipAdData.AudioAdData last = list.get(list.size() - 1);
			for (int j = list.size() - 2; j >= 0; j--) {
				list.set(j + 1, list.get(j));
			}
			list.set(0, last);
		}
		return list;
	}
}
