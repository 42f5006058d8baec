/*
 * Binds a comment row that carries an ad. After the base comment binding it chooses the video or
 * image layout, fills the description, and sends clicks on the reply, cover, title, action button
 * and description through DataCollector to the AdActionListener given to setListener. For GDT ads
 * it hands a list of views to NativeUnifiedADData.bindAdToView and forwards the SDK's exposure,
 * click and status events. For other ads it reports a half exposure once the ad view is more than
 * 50% visible. Both kinds load the cover with Glide and report one APM success or failure per
 * processor, and onRelease frees the ad view.
 */
package com.zaltatro.android.app.player.comment.adapter.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.ads.comment.ad.CommentStatistUtils;
import com.zaltatro.android.app.common.comment.entity.CommentAdEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentAdConverter;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.player.comment.CommentCallbacks;
import com.zaltatro.android.app.player.comment.CommentFragment;
import com.zaltatro.android.app.tabting.GlideCacheUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.advertise.widget.GlobalVisibilityObserver;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.search.ad.entity.ItemInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.DebugLog;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.nativ.NativeADEventListener;
import com.qq.e.tg.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.List;

public class SongCommentAdProcessor extends BaseCommentProcessor implements AdProcessReleasable {

	private String logTag = "SongCommentAdProcessor";
	/**
	 * May be null; every call site checks it, so clicks and exposures are dropped until
	 * setListener is called.
	 */
	private AdActionListener listener;

	// 是否已经上报了曝光
	private volatile boolean exposureReported = false;

	// APM上报只上报一次
	private boolean apmReported = false;

	/**
	 * onCommentClick comes from the reply view; onAdClick comes from ad view clicks and, with a
	 * null view, from SDK clicks; onExposed comes from the SDK; onHalfExposed comes from the
	 * visibility observer.
	 */
	public interface AdActionListener {

		void onCommentClick(View v);

		void onAdClick(View v);

		void onExposed();

		// 半曝光上报
		void onHalfExposed();
	}

	@Override
	protected CommentViewHolder createViewHolder(View convertView) {
		// Routes through initHolder so the holder also carries the ad layout and ad text
		// sub-holders.
		return initHolder(convertView);
	}

	public SongCommentAdProcessor(CommentFollowManager followManager, DelegateFragment fragment) {
		super(followManager, fragment);

		// Each binding applies only if the fragment implements that type, so a fragment can get
		// both, one or neither.
		if (fragment instanceof CommentFragment) {
			bindCommentFragment((CommentFragment) fragment);
		}
		if (fragment instanceof CommentCallbacks) {
			bindCallbacks((CommentCallbacks) fragment);
		}
	}

	/**
	 * The listener is read when an event fires, not in bindData, so it can be set or replaced
	 * after binding; it returns this for chaining.
	 */
	public SongCommentAdProcessor setListener(AdActionListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	protected View createView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.z6, null);
	}

	@Override
	protected SongCommentViewHolder initHolder(View convertView) {
		// The base holder must be built first; the ad sub-holders are then attached to the same
		// convertView.
		SongCommentViewHolder holder = super.initHolder(convertView);
		holder.adLayout = new AdLayoutHolder(convertView);
		holder.adTextHolder = new AdTextHolder();
		holder.adTextHolder.textView = (TextView) convertView.findViewById(R.id.dzp);
		return holder;
	}

	@Override
	protected void bindData(final CommentEntity entity, int position) {
		// The base binding runs first so the ad-specific visibility and listener changes below
		// override it; the entity must carry a comment ad, since adEntity.text is read without a
		// null check.
		super.bindData(entity, position);
		final CommentAdEntity adEntity = entity.getCommentAd();

		if (CommentAdConverter.isVideoAd(entity)) {
			((SongCommentViewHolder) holder).adLayout.showVideoLayout();
		} else {
			((SongCommentViewHolder) holder).adLayout.showImageLayout();
		}
		// Null or empty ad text hides the description with GONE, so it takes no space.
		if (TextUtils.isEmpty(adEntity.text)) {
			((SongCommentViewHolder) holder).adLayout.descView.setVisibility(View.GONE);
		} else {
			((SongCommentViewHolder) holder).adLayout.descView.setVisibility(View.VISIBLE);
			((SongCommentViewHolder) holder).adLayout.descView.setText(adEntity.text);
		}
		((SongCommentViewHolder) holder).itemHolder.replyView.setVisibility(View.VISIBLE);
		((SongCommentViewHolder) holder).itemHolder.replyView.setOnClickListener(new View.OnClickListener() {
			// Click analytics sit in a try so any failure there never stops the click from being
			// handled.
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().collectClick(v);
				} catch (Throwable e) {
					// 统计失败不影响点击处理
				}
				handleClick(v);
			}

			// The reply view goes to onCommentClick, unlike the ad views below, which all go to
			// onAdClick.
			public void handleClick(View v) {
				if (listener != null) {
					listener.onCommentClick(v);
				}
			}
		});
		((SongCommentViewHolder) holder).adLayout.coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().collectClick(v);
				} catch (Throwable e) {
					// 统计失败不影响点击处理
				}
				handleClick(v);
			}

			public void handleClick(View v) {
				if (listener != null) {
					// 记录用户与广告的交互
					listener.onAdClick(v);
				}
			}
		});
		((SongCommentViewHolder) holder).adLayout.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().collectClick(v);
				} catch (Throwable e) {
					// 统计失败不影响点击处理
				}
				handleClick(v);
			}

			public void handleClick(View v) {
				if (listener != null) {
					// 记录用户与广告的交互
					listener.onAdClick(v);
				}
			}
		});
		((SongCommentViewHolder) holder).adLayout.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().collectClick(v);
				} catch (Throwable e) {
					// 统计失败不影响点击处理
				}
				handleClick(v);
			}

			public void handleClick(View v) {
				if (listener != null) {
					listener.onAdClick(v);
				}
			}
		});
		((SongCommentViewHolder) holder).adLayout.descView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().collectClick(v);
				} catch (Throwable e) {
					// 统计失败不影响点击处理
				}
				handleClick(v);
			}

			public void handleClick(View v) {
				if (listener != null) {
					listener.onAdClick(v);
				}
			}
		});

		((SongCommentViewHolder) holder).adLayout.appBadge.setVisibility(View.GONE);
		((SongCommentViewHolder) holder).adLayout.adTag.setVisibility(View.VISIBLE);

		// For GDT ads, clearing these listeners (including the action button one set just above)
		// lets the SDK's bindAdToView own clicks on those views; the time view is hidden as well.
		if (adEntity.isGdtAd()) {
			((SongCommentViewHolder) holder).itemHolder.nameView.setOnClickListener(null);
			((SongCommentViewHolder) holder).itemHolder.tagView.setOnClickListener(null);
			((SongCommentViewHolder) holder).itemHolder.playIconView.setOnClickListener(null);
			((SongCommentViewHolder) holder).adLayout.actionButton.setOnClickListener(null);
			((SongCommentViewHolder) holder).itemHolder.timeView.setVisibility(View.GONE);

			final NativeUnifiedADData nativeAd = adEntity.getNativeUnifiedADData();

			// 控制动作的
			List<View> clickableViews = new ArrayList<View>();
			// These six views are the ones passed to the SDK as clickable.
			clickableViews.add(((SongCommentViewHolder) holder).itemHolder.nameView);
			clickableViews.add(((SongCommentViewHolder) holder).itemHolder.tagView);
			clickableViews.add(((SongCommentViewHolder) holder).itemHolder.playIconView);
			clickableViews.add(((SongCommentViewHolder) holder).adLayout.coverView);
			clickableViews.add(((SongCommentViewHolder) holder).adLayout.actionButton);
			clickableViews.add(((SongCommentViewHolder) holder).adLayout.descView);

			((SongCommentViewHolder) holder).adLayout.mediaView.setScale(0.56f);
			((SongCommentViewHolder) holder).adLayout.mediaView.requestLayout();

			// App ads swap the defaults set above: the app badge shows and the ad tag hides.
			if (nativeAd.isAppAd()) {
				((SongCommentViewHolder) holder).adLayout.appBadge.setVisibility(View.VISIBLE);
				((SongCommentViewHolder) holder).adLayout.adTag.setVisibility(View.GONE);
			}
			// Sets the initial download label; onADStatusChanged below refreshes it when the app
			// state changes.
			updateDownloadText(((SongCommentViewHolder) holder).adLayout.downloadText, nativeAd);

			// 和广告视图绑定
			nativeAd.bindAdToView(fragment.getContext(), ((SongCommentViewHolder) holder).adLayout.bindView, new FrameLayout.LayoutParams(1, 1), clickableViews);
			// A new event listener is set on each bind, replacing the SDK listener from any
			// earlier bind of the same ad data.
			nativeAd.setNativeAdEventListener(new NativeADEventListener() {
				// 曝光上报
				@Override
				public void onADExposed() {
					if (listener != null) {
						listener.onExposed();
					}
				}

				// 广告点击
				@Override
				public void onADClicked() {
					if (listener != null) {
						// SDK clicks carry no view, so listener implementations must accept a null
						// argument.
						listener.onAdClick(null);
					}
				}

				// 广告错误
				@Override
				public void onADError(AdError error) {
					// Ad errors are only logged, and only in debug builds; the row stays as bound.
					if (DebugLog.isDebug) {
						DebugLog.error(logTag, error.getErrorCode() + error.getErrorMsg());
					}
				}

				// 广告状态改变
				@Override
				public void onADStatusChanged() {
					// Reads the app status again so the label follows the download or install
					// state.
					updateDownloadText(((SongCommentViewHolder) holder).adLayout.downloadText, nativeAd);
				}
			});

		} else {
			((SongCommentViewHolder) holder).adLayout.adView.setGlobalVisibilityObserver(new GlobalVisibilityObserver() {
				@Override
				public void onVisibilityChanged(float visibilityPercent) {

					if (DebugLog.isDebug) {
						DebugLog.debug("devRectf", "百分比：" + visibilityPercent);
					}
					// 控制曝光
					// 是否满足展示条件 > 50%
					float minPresentPercent = 0.5f;
					// The comparison is strict: 0.5 does not count, 0.51 does; exposureReported is
					// a processor field that bindData never resets, so onHalfExposed fires at most
					// once for this processor.
					if (visibilityPercent > minPresentPercent) {
						if (!exposureReported) {
							exposureReported = true;
							if (listener != null) {
								listener.onHalfExposed();
							}
							if (DebugLog.isDebug) {
								DebugLog.debug(logTag, "发送曝光统计");
							}
						}
					}
				}
			});
		}

		// The start time is taken before the cache check and the load, so both APM records cover
		// the whole load.
		final long startTime = System.currentTimeMillis();
		// The cache state is read before loading; it picks the imgCache code 2 (cached) or 3 (not
		// cached) and decides whether the fetch metric is sent.
		final boolean cached = GlideCacheUtil.isImageCached(fragment.getContext(), adEntity.imageUrl);

		// Decodes at ARGB_8888 with a placeholder; with storage permission the source is cached on
		// disk (SOURCE), otherwise only the transformed result (RESULT).
		com.bumptech.glide.Glide.with(fragment).load(adEntity.imageUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
				.placeholder(R.drawable.c81)
				.diskCacheStrategy(PermissionHandler.hasStoragePermission(fragment.getContext()) ? DiskCacheStrategy.SOURCE : DiskCacheStrategy.RESULT)
				.into(new SimpleTarget() {
					@Override
					public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
						// The cast holds because asBitmap makes Glide deliver a Bitmap.
						showBitmap((Bitmap) resource, glideAnimation);
					}

					public void showBitmap(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						((SongCommentViewHolder) holder).adLayout.coverView.setImageBitmap(bitmap);
						// apmReported is shared by success and failure and never reset, so only
						// the first image outcome for this processor is reported; the show metric
						// is always sent, and the get metric only on a cache miss, with imgCache
						// -1.
						if (!apmReported) {
							long endTime = System.currentTimeMillis();
							reportApmSuccess(ApmDataEnum.APM_SHOW_COMMENT_PIC_OR_VIDEO, true, startTime, endTime, getAdType(adEntity), cached ? 2 : 3);
							if (!cached) {
								reportApmSuccess(ApmDataEnum.APM_GET_COMMENT_PIC_OR_VIDEO, true, startTime, endTime, getAdType(adEntity), -1);
							}
							apmReported = true;
						}
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						// Calls the base target first so its own failure handling still runs.
						super.onLoadFailed(e, errorDrawable);
						if (!apmReported) {
							long endTime = System.currentTimeMillis();
							// Turns the exception into an ApmRecord, which reportApmFailure
							// converts to an ItemInfo.
							ApmRecord record = NetworkUtils.buildErrorStat(e);
							reportApmFailure(ApmDataEnum.APM_SHOW_COMMENT_PIC_OR_VIDEO, false, record, startTime, endTime, getAdType(adEntity), cached ? 2 : 3);
							if (!cached) {
								reportApmFailure(ApmDataEnum.APM_GET_COMMENT_PIC_OR_VIDEO, false, record, startTime, endTime, getAdType(adEntity), -1);
							}
							apmReported = true;
						}
						// Only GDT image failures go to the exception reporter, under a fixed
						// code.
						if (adEntity.isGdtAd()) {
							ExceptionReporter.getInstance().report(11678485, e);
						}
					}
				});
	}

	/**
	 * APM ad type code: 2 for GDT ads, 1 for all others.
	 */
	private int getAdType(CommentAdEntity entity) {
		if (entity.isGdtAd()) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Non-app ads keep whatever text the view already has; for app ads, status 1 shows the open
	 * label and 0 or any other status shows the download label.
	 */
	private void updateDownloadText(TextView downloadText, NativeUnifiedADData nativeAd) {
		if (nativeAd.isAppAd()) {
			switch (nativeAd.getAppStatus()) {
			case 0:
				downloadText.setText("立即下载");
				break;
			case 1:
				downloadText.setText("立即打开");
				break;
			default:
				downloadText.setText("立即下载");
				break;
			}

		}
	}

	private void reportApmSuccess(ApmDataEnum dataEnum, boolean isSuccess, long startTime, long endTime, int adType, int imgCache) {
		// Records the start as a time point for this metric before reporting the end time, with no
		// item info on success.
		ApmReporter2.getInstance().recordTimePoint(dataEnum, startTime);
		CommentStatistUtils.reportApm(dataEnum, isSuccess, null, endTime, adType, imgCache, true);
	}

	private void reportApmFailure(ApmDataEnum dataEnum, boolean isSuccess, ApmRecord record, long startTime, long endTime, int adType, int imgCache) {
		ApmReporter2.getInstance().recordTimePoint(dataEnum, startTime);
		// A null record reports no item info; otherwise it is converted with ItemInfo.fromRecord.
		CommentStatistUtils.reportApm(dataEnum, isSuccess, record == null ? null : ItemInfo.fromRecord(record), endTime, adType, imgCache, true);
	}

	@Override
	public void onRelease() {
		// The holder or its ad layout may not exist if no view was ever created, so both are
		// checked before releasing the ad view.
		if (holder != null && ((SongCommentViewHolder) holder).adLayout != null) {
			if (((SongCommentViewHolder) holder).adLayout.adView != null) {
				((SongCommentViewHolder) holder).adLayout.adView.release();
			}
		}
		// Logs at error level on every release, whatever the debug setting.
		DebugLog.error(logTag, "onRelease0311");
	}
}
