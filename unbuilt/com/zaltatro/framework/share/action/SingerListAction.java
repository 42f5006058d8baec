/*
 * Shares a singer page through each ShareDelegate channel. The tracker reports WeChat, QQ and
 * Qzone shares and is told of cancels. shareToOther creates a short URL and records a KPI stat.
 * getShareItems adds a copy-link item of type 12, which onItemClick handles by copying a text with
 * a built link to the clipboard.
 */
package com.zaltatro.framework.share.action;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.sharev2.model.ShareParams;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.FxToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.link.ShareLinkBuilder;
import com.zaltatro.framework.share.link.ShareUrlBuilder;
import com.zaltatro.framework.share.common.ShortUrlFactory;
import com.zaltatro.framework.share.entity.SingerList;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiReportTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiShareEntity;

import java.util.HashMap;
import java.util.List;

public class SingerListAction<T extends SingerList> extends ShareDelegate<SingerList> {

	/**
	 * extraInfo is null here. Both constructors end in initTracker.
	 */
	public SingerListAction(SingerList shareData) {
		this(shareData, null);
	}
	public SingerListAction(SingerList shareData, HashMap<String, Object> extraInfo) {
		super(shareData, extraInfo);
		initTracker();
	}

	/**
	 * Created in initTracker during construction, so it is set before any share or cancel can
	 * happen.
	 */
	private LyricShareLoader tracker;
	private void initTracker() {
		tracker = new LyricShareLoader<>(shareData);
	}

	@Override
	public boolean onCancel(ShareItem shareItem) {
		tracker.onCancel();
		return super.onCancel(shareItem);
	}

	@Override
	protected boolean canShare(ShareItem shareItem, boolean hasGroup) {
		boolean sendToCircle = !hasGroup;

		// The tracker reports before the WeChat callback shares. A false hasGroup means moments.
		tracker.report(sendToCircle, getWechatMomentsCallback());
		getWechatMomentsCallback().share(shareItem.shareParams, context, sendToCircle, shareData.getId(),
				shareData.getName(), shareData.getImageUrl(), shareData.getCover());
		return super.canShare(shareItem, hasGroup);
	}

	@Override
	public boolean shareToWeibo(ShareItem shareItem) {
		// Weibo gets the whole shareData and is not reported to the tracker.
		getWeiboCallback().share(shareItem.shareParams, shareData);
		return super.shareToWeibo(shareItem);
	}

	@Override
	public boolean shareToQq(ShareItem shareItem) {

	    tracker.report(getQqCallback());
		getQqCallback().share(shareItem.shareParams, shareData.getId(), shareData.getName(),
							shareData.getImageUrl(), shareData.getCover());
		return super.shareToQq(shareItem);
	}

	@Override
	public boolean shareToQzone(ShareItem shareItem) {

		tracker.report(getExtraCallback());
		getExtraCallback().share(shareItem.shareParams, shareData);
		return super.shareToQzone(shareItem);
	}

	@Override
	public boolean shareToOther(ShareItem shareItem) {
		BackgroundServiceUtil.trace(new EasyTraceTask(getFragment(), EasyTraceEvent.SINGER_SHARE));

		// The params stay disabled while the short URL is created and are enabled only if create
		// returns without throwing. An exception leaves them disabled and posts an error toast.
		ShareParams params = shareItem.shareParams;
		params.enabled = false;
		try {
			ShortUrlFactory.create(getActivity(), shareData.getId(), shareData.getName());
			params.enabled = true;

			KpiShareEntity shareStatEntity = new KpiShareEntity();

			shareStatEntity.setType(6);
			shareStatEntity.setAction(7);
			// An empty id is recorded as -1. A non-numeric id throws inside the try after enabled
			// was already set true, so the error toast shows and no stat is sent. KPI type 6 and
			// action 7 are fixed.
			shareStatEntity.setId(TextUtils.isEmpty(shareData.getId()) ? -1 : Integer.valueOf(shareData.getId()));
			shareStatEntity.setName(shareData.getName());
			StatisticsManager.track(new KpiReportTask(context, shareStatEntity));
		} catch (Exception e) {
			post(new Runnable() {
				@Override
				public void run() {
					FxToastUtils.show(getActivity(), com.zaltatro.android.remix.R.string.cgo);
				}
			});
		}
		return super.shareToOther(shareItem);
	}

	@Override
	protected List<ShareItem> getShareItems() {
		// The copy-link item of type 12 goes at the end of the base list, which is changed in
		// place.
		List<ShareItem> items = super.getShareItems();
		items.add(new ShareItem(com.zaltatro.common.R.drawable.comm_share_logo_copy_selector, "复制链接", 12));
		return items;
	}

	@Override
	protected boolean onItemClick(ShareItem shareItem) {
		// Type 12 is handled here and returns true, so the base class never sees it. Every other
		// type goes to the base.
		if (shareItem.getType() == 12) {
			String original = ShareUrlBuilder.buildSingerUrl("singer",
					shareData.getId(), shareData.getName(), "link");
			String shareUrl = null;
			if (!StringUtils.isEmpty(original)) {
				// Only the returned url is checked, not the code. An empty original URL or an
				// empty returned url both show the failure toast.
				ShareLinkBuilder.ShareParam singerShareParam = new ShareLinkBuilder().buildShareLink(original, CurrentUserIdProvider.getUserId());
				if (!StringUtils.isEmpty(singerShareParam.url)) {
					shareUrl = singerShareParam.url;
					ClipboardManager clipboardManager =
							(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText("分享一位歌手" + shareData.getName() + "，唱歌真的很好听，推荐给你们！（来自 @酷狗音乐 海量曲库，极致音质）" + shareUrl);
					ToastUtils.show(getActivity(), "复制链接成功");
				} else {
					ToastUtils.show(getActivity(), "复制链接失败");
				}
			} else {
				ToastUtils.show(getActivity(), "复制链接失败");
			}
			// The panel is dismissed after both success and failure.
			dismissPanel();
			return true;
		}
		return super.onItemClick(shareItem);
	}

}
