/*
 * Carries out the buy of the selected songs. handleBuy reads the first item's SongInfo2 and the
 * user's VIP type and discount, and from these chooses the web buy page, the coin path, an upgrade
 * report or a failure report, ending the buy through finishBuy where it needs to. The coin paths
 * set coinFlag, then either open recharge when the balance is short or go on through proceedBuy;
 * without a user, a fixed message is shown instead. The other members build the buy-page intent,
 * pick the button text and forward statistics to MusicFeeDispatcher with fixed arguments.
 */
package com.zaltatro.framework.musicfees.ui.dialog2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.KGForbiddenHelpActivity;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.TimedFeeTask;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.musicfees.entity.KuBiBuyInfo;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.ui.DialogUtils;
import com.zaltatro.framework.musicfees.ui.MusicBuyWebActivity;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.entity.KpiEventDetail;

import java.util.List;

public abstract class SongBuyDelegate extends BuyListDelegate {
	public SongBuyDelegate(FeeTask buyController) {
		super(buyController);
	}

	@Override
	public void showBuyWeb(List<QueueItem<?>> items) {
		// A TimedFeeTask skips fetchItems, and the web page learns this through the last argument,
		// which is true only in that case.
		boolean fetchTask = !(buyController instanceof TimedFeeTask);
		if (fetchTask) listener.fetchItems();

		// Only the first item's title and URL are used, so items must be non-empty and its fee
		// task non-null.
		KugouWebUtils.startWebActivity(activity, resolveSongInfo(items.get(0).getFeeTask()).getTitle(),
				resolveSongInfo(items.get(0).getFeeTask()).getUrl(), !fetchTask);
	}

	@Override
	public void buyWithDefault(List<QueueItem<?>> items) {
		handleBuy(items, KpiEntityTask.defaultSource);
	}

	@Override
	public void buySong(int benefitId, int funnelSourceId, boolean canShowMusic) {
		// Without a valid user nothing is bought; a fixed message is shown instead.
		if (UserPrefs.hasValidUser()) {
			List<QueueItem<?>> list = getSelectedSongs();
			if (list == null || list.isEmpty()) return;

			startBuyActivity(activity, resolveSongInfo(list.get(0).getFeeTask()), 
					benefitId, funnelSourceId, canShowMusic);
		} else {
			showMessage("付费");
		}
	}
	
	@Override
	public void handleBuy(List<QueueItem<?>> items, int funnelSourceId) {
		// Null or empty items end here with no report.
		if (DialogUtils.isEmpty(items)) {
			return;
		}
		SongInfo2 feeInfo = resolveSongInfo(items.get(0).getFeeTask());
		FeeResult callback = items.get(0).getCallback();
		// A non-empty URL on the first song sends the buy to the web page; the buy is still
		// reported as not successful with code 4003, and the view closes.
		if (!TextUtils.isEmpty(feeInfo.getUrl())) {
			showBuyWeb(items);
			finishBuy(items, false, 4003, funnelSourceId);
		} else {
			// A paid download that is not a coin purchase goes to the coin path, which may open
			// recharge first.
			if (MusicFeeUtils.isPaidDownload(feeInfo) && !MusicFeeUtils.isCoinPurchase(feeInfo)) {
				showCoinBuy(createBuyEvent(items, false, 4002));
			} else if (UserPrefs.isMusicVipActive()) {
				// For VIP types 1 and 2, a discount below the song's limit reports an upgrade
				// start and ends the buy with code 4000; otherwise the coin buy goes on. For
				// example, discount 0 with limit 1 ends the buy, while discount 1 with limit 1
				// goes on.
				if (UserPrefs.getMusicVipType() == 1 || UserPrefs.getMusicVipType() == 2) {
					int musicVipLimit = feeInfo.getDiscountLimit();
					if (UserPrefs.getVipDiscount() < musicVipLimit) {
						reportUpgradeStart(KpiEvent.formatValue(feeInfo.getHash(), feeInfo.getMixSongId()), UserPrefs.getKey10082Value(), callback != null ? callback.getMessage() : "");
						finishBuy(items, false, 4000, funnelSourceId);
					} else {
						handleCoinBuy(createBuyEvent(items, false, 4002));
					}
					return;
				} else if (UserPrefs.getMusicVipType() == 3 || UserPrefs.getMusicVipType() == 4) {
					int musicLimitDiscount = feeInfo.getDiscountLimit();
					if (UserPrefs.getVipDiscount() < musicLimitDiscount) {
						showCoinBuy(createBuyEvent(items, false, 4002));
					} else {
						handleCoinBuy(createBuyEvent(items, false, 4000));
					}
				}
			} else {
				// Without an active VIP, the callback message (empty if there is no callback) is
				// passed as the error code, and the buy ends with code 4000.
				String msg = callback != null ? callback.getMessage() : "";
				reportBuyFailed(feeInfo.getHash(), UserPrefs.getKey10082Value(), msg);
				finishBuy(items, false, 4000, funnelSourceId);
			}
		}
	}
	
	/** Open buy web. */
	protected void startBuyActivity(Activity activity, SongInfo2 feeInfo, int benefitId, int funnelSourceId, boolean canShowMusic) {
		Intent intent = new Intent(activity, MusicBuyWebActivity.class);
		intent.putExtra("good_id", feeInfo.getGoodId());
		intent.putExtra("hash", feeInfo.getHash());
		intent.putExtra("funnel_source_id", funnelSourceId);
		intent.putExtra("song_name", feeInfo.getTitle());
		intent.putExtra("can_show_music", canShowMusic);
		// The coupon extra is isMusicBuySupported's result for this song.
		intent.putExtra("can_support_coupon_download", isMusicBuySupported(feeInfo));
		// A positive benefitId replaces the song's coin price in the coin_price extra; a value of
		// 0 or less keeps the song's own price.
		if (benefitId > 0) intent.putExtra("coin_price", benefitId);
		else intent.putExtra("coin_price", feeInfo.getCoinPrice());
		intent.putExtra("mix_song_id", feeInfo.getMixSongId());
		intent.putExtra("album_id", feeInfo.getAlbumId());
		activity.startActivity(intent);
	}


	/**
	 * True only when FeeGate is enabled, the check code is not blocked, download is not free, the
	 * buy type is 9 or 10, and the music VIP is active.
	 */
	private boolean isMusicBuySupported(SongInfo2 feeInfo) {
		boolean supportDownLoad = false;
		boolean supportMusicBuy = false;
		boolean isMusicBuySupported = false;
		if (FeeGate.isEnabled()) {
			supportDownLoad = FeeGate.isDownloadFree();

			int buyType = PurchaseUtils.getBuyType(feeInfo);
			supportMusicBuy = buyType == 9 ||
					buyType == 10;

			// 日志打印
			if (DebugLog.enabled) {
				String logStr = "supportMusicBuy:" + supportMusicBuy;
				DebugLog.log("dev-log-download", logStr);
			}

			isMusicBuySupported = !MusicFeesChecker2.isBlocked(feeInfo.getCheckCode()) &&
					!supportDownLoad && supportMusicBuy;

			if (isMusicBuySupported) {
				return UserPrefs.isMusicVipActive();
			}
		}

		return isMusicBuySupported;
	}
	
	private void handleCoinBuy(KpiEvent detail) {
		// coinFlag is set even without a user; with a user the buy goes straight to proceedBuy,
		// with no balance check.
		coinFlag = true;
		if (UserPrefs.hasValidUser()) proceedBuy(false, detail);
		else showMessage("付费");
	}
	
	protected void showCoinBuy(KpiEvent detail) {
		coinFlag = true;
		// Items in listener state 8 give the title for the recharge page, so this list must be
		// non-empty whenever recharge is needed.
		List<QueueItem<?>> list = listener.getItemsByState(8);
		if (UserPrefs.hasValidUser()) {
			// getPrice is in hundredths, so a price of 250 is compared with a balance of 2.5. A
			// balance of 2.0 is lower, so recharge opens with the full 2.5 and the event goes
			// through dispatchCoinEvent; otherwise proceedBuy goes on.
			if (DialogUtils.getBalance() < getPrice() / 100.0F) {
				MusicFeeDispatcher.showCoinRecharge(activity, 0,
						getPrice() / 100.0F, resolveSongInfo(list.get(0).getFeeTask()).getTitle(), buildTrace(getController(), "coin_buy"), true);
				dispatchCoinEvent(detail);
			} else {
				proceedBuy(false, detail);
			}

		} else {
			showMessage("付费");
		}
	}
	
	protected void showMessage(String msg) {
		// Loading is dismissed before the message is shown; dismissLoading is empty here, so
		// subclasses decide what it does.
		dismissLoading();
		DialogUtils.show(activity, msg);
	}
	
	protected void openForbiddenHelp() {
		Intent intent = new Intent(activity, KGForbiddenHelpActivity.class);
		intent.putExtra("canSwipe", true);
		activity.startActivity(intent);
	}
	
	protected void buyWithCoin(int funnelSourceId, boolean canShowMusic) {
		List<QueueItem<?>> list = getSelectedSongs();
		if (list != null && !list.isEmpty()) {
			// Works like buySong with benefitId 0, so the song's own coin price is sent, but there
			// is no user check.
			startBuyActivity(activity, resolveSongInfo(list.get(0).getFeeTask()), 0, 
					funnelSourceId, canShowMusic);
		}
	}

	protected void reportBuyStat(String hash, int res, KpiEventDetail detail, String errorCode) {
		if (detail != null) {
			// With a detail, its label is passed twice and no fee info is sent; without one, the
			// fixed arguments 1 and 2 are used.
			MusicFeeDispatcher.dispatchWithDetail(activity, hash, res, detail.getLabel(), null, detail.getLabel(), errorCode);
		} else {
			MusicFeeDispatcher.dispatch(activity, 1, 2, hash, res, errorCode);
		}
	}

	protected void reportBuyFailed(String hash, int res, String errorCode) {
		MusicFeeDispatcher.dispatch(activity, 1, 2, hash, res, errorCode);
	}
	
	protected void reportBuyWithInfo(String hash, int res, KuBiBuyInfo feeInfo, KpiEventDetail detail, String errorCode) {
		if (detail != null) {
			MusicFeeDispatcher.dispatchWithDetail(activity, hash, res, detail.getLabel(), feeInfo, detail.getLabel(), errorCode);
		} else {
			MusicFeeDispatcher.dispatchWithInfo(activity, 1, 2, hash, res, null, feeInfo, errorCode);
		}
	}

	protected void reportBuyResult(int res, String hash, int source, String fee_session) {
		MusicFeeDispatcher.dispatchResult(activity, 0, 0, res, hash, source, fee_session);
	}
	
	protected void reportBuyStart(String hash, int source, String fee_session) {
		MusicFeeDispatcher.dispatchStart(activity, 1, 2, hash, source, fee_session);
	}

	protected void reportUpgradeStart(String hash, int source, String fee_session) {
		MusicFeeDispatcher.dispatchUpgrade(activity, 3, 1, 3, hash, source, fee_session);
	}
	
	protected String getBuyText(int buyType, SongInfo2 feeInfo) {
		return resolveBuyText(buyType, feeInfo, false);
	}
	
	/**
	 * Type 10 can change the text only when the VIP discount is 0. It sets vipFlag for VIP type 1
	 * or 2 and downloadFlag for a paid download, and both stay set for later calls. For example,
	 * type 1 with no paid download gives the upgrade text, while once downloadFlag is set, each
	 * later type-10 call with discount 0 returns the default text. Other types pick a fixed text,
	 * and only types 2 and 6 reach the final return of msg.
	 */
	protected String resolveBuyText(int buyType, SongInfo2 feeInfo, boolean forBuyDialog) {
		String msg = "扣除1点音乐包份额";
		String defaultMsg = "付费";
		if (buyType != 10) {
			switch (buyType) {
			case 2:
				if (forBuyDialog) return "开通会员";
				msg = "包月购买";
				break;
			case 3:
				if (forBuyDialog) return "开通会员";
				return defaultMsg;
			case 4:
			case 5:
				return "开通会员";
			case 6:
				msg = "开通VIP";
				break;
			case 7:
				if (forBuyDialog) return "开通会员";
				return defaultMsg;
			default:
				return defaultMsg;
			}
		} else {
			int type = UserPrefs.getMusicVipType();
			if (UserPrefs.getVipDiscount() == 0) {
				if (type == 1 || type == 2) vipFlag = true;

				if (MusicFeeUtils.isPaidDownload(feeInfo)) downloadFlag = true;
				if (vipFlag && !downloadFlag) {
					msg = "升级音乐包";
				} else if ((!vipFlag && downloadFlag) ||
						(vipFlag && downloadFlag)) {
					return defaultMsg;
				}
			}
		}
		return msg;
	}
	
	protected boolean isBuyType(int type) {
		// Types 2, 3, 4, 5, 7, 15 and 16 count; types 6 and 10, which resolveBuyText handles
		// apart, do not.
		return type == 4 || type == 2 || 
				type == 3 || type == 7 || type == 5
				|| type == 15 || type == 16;
	}
	
	protected void onPrepareBuy() {
	}
	
	protected void onBuyStart() {
	}

	protected void onBuyResult(CloudMusicItem song, boolean success) {
	}

	protected void onBuyEnd() {
	}
	
	protected void dismissLoading() {
	}
	
	protected void onBuyCancel() {
	}
	
	protected void traceBuyEvent() {
		// Hands a trace event for the activity to the background service helper.
		BackgroundServiceUtil.trace(new EasyTraceTask(activity, EasyTraceEvent.FD));
	}
	
}
