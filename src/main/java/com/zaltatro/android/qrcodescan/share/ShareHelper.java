/*
 * Shares a QR code image to one target, chosen by shareType, as soon as onCreate runs. Each
 * outcome is reported as a QRCODE_SHARE trace event, tagged with the target and fromPage, together
 * with a toast. WeChat chat and moments go through WeiXinShareHelper, with wxCallback registered
 * on WXEntryActivity. QQ and Qzone go through lazily built helpers with qqCallback, and Weibo goes
 * through ImageShareHelper, whose result comes back via onShareSinaCallBack. onActivityResult
 * forwards results to the QQ, Qzone and Weibo helpers and then finishes.
 */
package com.zaltatro.android.qrcodescan.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.remix.wxapi.WXEntryActivity;
import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.share.ShareTextBuilder;
import com.zaltatro.common.share.model.QqShareListener;
import com.zaltatro.common.share.model.QQInstallChecker;
import com.zaltatro.common.share.model.QzoneShareHelper;
import com.zaltatro.common.share.model.ShareCancel;
import com.zaltatro.common.share.model.ShareComplete;
import com.zaltatro.common.share.model.ShareError;
import com.zaltatro.common.sharev2.base.ShareBase;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.qq.ImageShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * 将二维码图片分享到微信、朋友圈、QQ、QQ空间或微博
 */
public class ShareHelper extends ShareBase {
	
	protected Context context;
	/**
	 * Path of the QR image that every target shares.
	 */
	private String imageUrl;
	/**
	 * Selects the target: 1 WeChat chat, 0 WeChat moments, 3 QQ, 4 Qzone, 5 Weibo. Any other value
	 * shares nothing.
	 */
	private int shareType;
	private QQInstallChecker qqShareHelper;
	private QzoneShareHelper qzoneShareHelper;
	/**
	 * Passed to every trace event as its origin page.
	 */
	private String fromPage;
	
	public ShareHelper(Activity activity, String qrCodePath, int shareType, String fromPage) {
		
		super();
		this.context = activity;
		this.imageUrl = qrCodePath;
		this.shareType = shareType;
		this.fromPage = fromPage;
	}
	
	@Override
	public boolean shouldSkipShare() {
		return false;
	}
	
	@Override
	protected com.zaltatro.common.dialog8.playlist.ShareDialog createDialog() {
		// Returns no dialog; the target comes from shareType instead.
		return null;
	}
	
	@Override
	protected ImageShareHelper createWeiboHelper() {
		return new ImageShareHelper(getHostActivity());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Sharing starts at once on creation, using the shareType given to the constructor.
		shareByType(shareType);
	}
	
	private void shareByType(int shareType) {
		// 微信分享及目标客户端不可用时结束页面
		boolean shouldFinishActivity = true;
		// Type 1 checks that WeChat is installed and passes false as the last argument. Type 0
		// below differs only in checking moments support and passing true.
		if (shareType == 1) {
			WeiXinShareHelper helper = new WeiXinShareHelper(getHostActivity());
			if (!helper.isWxInstalled()) {
				ToastMaker.makeText(context, context.getResources().getString(R.string.cgy), 1)
				.show();
			} else {
				
				// The listener is set before sharing so that wxCallback receives the result, even
				// though the page finishes right after this call.
				WXEntryActivity.setShareListener(wxCallback);
				helper.shareImageWithSize(imageUrl,
						getHostActivity(), null, null, 8,
						false);
			}
		} else if (shareType == 0) {
			WeiXinShareHelper helper = new WeiXinShareHelper(getHostActivity());
			if (!helper.isFriendShareSupported()) {
				ToastMaker.makeText(context, context.getResources().getString(R.string.cgy), 1)
				.show();
			} else {

				WXEntryActivity.setShareListener(wxCallback);
				helper.shareImageWithSize(imageUrl,
						getHostActivity(), null, null, 8,
						true);
			}
			
		} else if (shareType == 5) {
			// Weibo, QQ and Qzone keep the page open once sharing starts; onActivityResult
			// finishes it later.
			if (!ShareTextBuilder.isWeiboAvailable(activity)) {
				ToastUtils.showResource(KGCommonApplication.getContext(),
						R.string.ban);
			} else {
				ImageShareHelper helper = new ImageShareHelper(getHostActivity());
				helper.share(imageUrl, "扫描二维码，加我为示例好友");
				shouldFinishActivity = false;
			}
		} else if (shareType == 3) {
			if (!isQqInstalled()) {
				ToastUtils.show(KGCommonApplication.getContext(),
						"请安装QQ客户端");
			} else {
				// The QQ helper is built on first use with QQ share mode on, and then reused.
				getQqShareHelper().share(activity, qqCallback, null, null,
						null, imageUrl);
				shouldFinishActivity = false;
			}
		} else if (shareType == 4) {
			if (!isQqInstalled()) {
				ToastUtils.show(KGCommonApplication.getContext(),
						"请安装QQ客户端");
			} else {
				// Qzone uses the same qqCallback as QQ, and the callback tells the two apart by
				// shareType.
				this.getQzoneShareHelper().share(getHostActivity(),
						"", qqCallback, "示例音乐", "",
						null, imageUrl, 3);
				shouldFinishActivity = false;
			}
		} else {
			// Unknown types neither share nor finish the page.
			shouldFinishActivity = false;
		}
		
		if (shouldFinishActivity) {
			finish();
		}
	}
	
	protected boolean isQqInstalled() {
		if (!QQInstallChecker.isInstalled(activity)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Creates, initialises and caches the helper on the first call; later calls return the same
	 * instance.
	 */
	private QQInstallChecker getQqShareHelper() {
		if (qqShareHelper != null) {
			return qqShareHelper;
		}
		qqShareHelper = new QQInstallChecker();
		qqShareHelper.init();
		qqShareHelper.setQqShare(true);
		return qqShareHelper;
	}
	private QzoneShareHelper getQzoneShareHelper() {
		if (qzoneShareHelper != null) {
			return qzoneShareHelper;
		}
		qzoneShareHelper = new QzoneShareHelper();
		qzoneShareHelper.init();
		return qzoneShareHelper;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two request codes route to the Qzone and QQ helpers respectively. Every result is
		// also offered to a newly created Weibo helper.
		if (requestCode == 10104) {
			this.getQzoneShareHelper().onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 10103) {
			this.getQqShareHelper().onActivityResult(requestCode, resultCode, data);
		}

		if (this.createWeiboHelper() != null)
			this.createWeiboHelper().onActivityResult(requestCode, resultCode, data);
		
		// Finishes for any request code, so any returned result ends the page.
		finish();
	}
	
	@Override
	protected void onShareSinaCallBack(Intent intent,
			WbShareCallback callback) {
		
		super.onShareSinaCallBack(intent, callback);
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();

			// Error code 0 is traced and toasted as success. Any other code is traced as failure
			// with a cancel toast.
			int status = bundle.getInt("_weibo_resp_errcode");
			if (status == 0) {
				BackgroundServiceUtil.trace(new EasyTraceTask(
						getContext(),
						EasyTraceEvent.QRCODE_SHARE).setSvar1("微博")
						.setFs("分享成功").setFo(fromPage));
				// On API level 29 the success toast is skipped, but the trace is still recorded.
				if (Build.VERSION.SDK_INT != 29)
					ToastUtils
							.show(getContext(), "分享成功");
			} else {
				BackgroundServiceUtil.trace(new EasyTraceTask(
						getContext(),
						EasyTraceEvent.QRCODE_SHARE).setSvar1("微博")
						.setFs("分享失败").setFo(fromPage));

				ToastUtils
				.show(getContext(), "分享取消");
			}
		}
	}
	
	

	/**
	 * Shared by QQ (type 3) and Qzone (type 4): the label is QQ for type 3 and Qzone for anything
	 * else. A cancel is traced as a failure, like an error, but toasted as a cancel.
	 */
	private QqShareListener qqCallback = new QqShareListener() {

		@Override
		public void onError(ShareError error) {

			BackgroundServiceUtil
					.trace(new EasyTraceTask(getContext(),
							EasyTraceEvent.QRCODE_SHARE)
							.setSvar1(shareType == 3 ? "QQ"
									: "QQ空间").setFs("分享失败")
							.setFo(fromPage));
			ToastUtils
			.show(getContext(), "分享失败");
		}

		@Override
		public void onComplete(ShareComplete complete) {

			BackgroundServiceUtil
					.trace(new EasyTraceTask(getContext(),
							EasyTraceEvent.QRCODE_SHARE)
							.setSvar1(shareType == 3 ? "QQ"
									: "QQ空间").setFs("分享成功")
							.setFo(fromPage));
			ToastUtils
			.show(getContext(), "分享成功");
		}

		@Override
		public void onCancel(ShareCancel cancel) {
			BackgroundServiceUtil
					.trace(new EasyTraceTask(getContext(),
							EasyTraceEvent.QRCODE_SHARE)
							.setSvar1(shareType == 3 ? "QQ"
									: "QQ空间").setFs("分享失败")
							.setFo(fromPage));
			ToastUtils
			.show(getContext(), "分享取消");
		}
	};

	/**
	 * Shared by both WeChat types. Code 0 is success, -2 and -4 are traced as failure with a
	 * cancel toast, and any other code records and shows nothing. The WeChat label is used only
	 * for type 1; otherwise the moments label is used.
	 */
	WXEntryActivity.ShareResultListener wxCallback = new WXEntryActivity.ShareResultListener() {

		@Override
		public void onShareResult(int code) {

			String title = "微信";

			// 微信分享回调的返回码
			switch (code) {
			case 0: {
				BackgroundServiceUtil
						.trace(new EasyTraceTask(
								getContext(),
								EasyTraceEvent.QRCODE_SHARE)
								.setSvar1(
										shareType == 1 ? title
												: "朋友圈")
								.setFs("分享成功").setFo(fromPage));
				ToastUtils
						.show(getContext(), "分享成功");
				break;
			}
			case -2: {
				BackgroundServiceUtil.trace(new EasyTraceTask(
						getContext(),
						EasyTraceEvent.QRCODE_SHARE).setSvar1(
						shareType == 1 ? title : "朋友圈")
						.setFs("分享失败").setFo(fromPage));
				ToastUtils
						.show(getContext(), "分享取消");
				break;
			}
			case -4: {
				BackgroundServiceUtil.trace(new EasyTraceTask(
						getContext(),
						EasyTraceEvent.QRCODE_SHARE).setSvar1(
						shareType == 1 ? title : "朋友圈")
						.setFs("分享失败").setFo(fromPage));
				ToastUtils
						.show(getContext(), "分享取消");
				break;
			}

			default:
				break;
			}

		}
	};
}
