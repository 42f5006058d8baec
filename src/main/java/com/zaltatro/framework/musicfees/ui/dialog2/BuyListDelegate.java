package com.zaltatro.framework.musicfees.ui.dialog2;

import com.zaltatro.common.feeswitch.HideDialogUtils;
import com.zaltatro.common.musicfees.dispatch.FeeCallback;
import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.ui.DialogUtils;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BuyListDelegate extends BaseBuyDelegate {
	/** Set once a buy went on to coins (a coin buy or a recharge). */
	protected boolean coinFlag = false;
	/** Set once a VIP of type 1 or 2 or a paid download is met by the buy text; kept for later texts. */
	protected boolean vipFlag = false;
	protected boolean downloadFlag = false;

	public BuyListDelegate(FeeTask buyController) {
		super(buyController);
	}
	
	@Override
	public int getBuyCount() {
		List<QueueItem<?>> list = getSongList();
		return filterBuyable(list).size();
	}
	
	@Override
	public List<QueueItem<?>> filterBuyable(List<QueueItem<?>> list) {
		// A null list falls back to the controller's items. If that is also null, an empty list is
		// returned.
		if (list == null) list = getSongList();
		List<QueueItem<?>> realList = new ArrayList<QueueItem<?>>();
		if (list == null) return realList;
		for (QueueItem<?> item : list) {
			if (getController().needsBuy(item)) {
				realList.add(item);
				// Side effect: buyable items without a callback get one, so later getCallback
				// reads see it.
				if (item.getCallback() == null) {
					item.setCallback(getController().createFeeResult(item.getItem()));
				}
			}
		}
		return realList;
	}
	
	@Override
	public List<QueueItem<?>> filterBuyableAt(List<QueueItem<?>> list, int position) {
		return list;
	}

	@Override
	public List<FeeResult> toPriceInfos(List<QueueItem<?>> items) {
		List<FeeResult> infos = new ArrayList<FeeResult>();
		if (items == null) return infos;

		// Loops over a copy, so the caller's list is not iterated directly.
		List<QueueItem<?>> targetList = new ArrayList<QueueItem<?>>();
		targetList.addAll(items);
		for (QueueItem item : targetList) {
			if (getController().needsBuy(item)) {
				// The price comes from the fee task when present. Otherwise the existing callback
				// is added, even if null.
				if (item.getFeeTask() != null) {
					SongInfo2 songInfo = resolveSongInfo(item.getFeeTask());
					infos.add(MusicFeeUtils.toFeeResult(songInfo));
				} else infos.add(item.getCallback());
			}
		}
		return infos;
	}
	

	/** 将用户选中的QueueItem和SongInfo数据对接 */
	@Override
	public List<QueueItem<?>> bindSongInfo(List<QueueItem<?>> qlist, List<SongInfo2> infos) {
		// Nulls or a size mismatch give a new empty list. Otherwise qlist itself is changed in
		// place and returned.
		if (qlist == null || infos == null || qlist.size() != infos.size()) {
			return new ArrayList<QueueItem<?>>();
		}

		SongInfo2 feeInfo = null;
		List<SongInfo2> albums = null;
		for (int i = 0; i < qlist.size(); i++) {
			feeInfo = infos.get(i);
			QueueItem item = qlist.get(i);
			// The base isBuyable is always false, so every item gets its fee info unless a
			// subclass overrides it.
			if (!isBuyable(item, feeInfo)) {
				item.setFeeTask(feeInfo);
			}
			if (feeInfo != null) albums = feeInfo.getSubItems();
			if (albums != null) {
				// Sorts the sub items in place, ascending by sort order.
				Collections.sort(albums, new Comparator<SongInfo2>() {
					public int compare(SongInfo2 cha, SongInfo2 chs) {
						return cha.getSortOrder() - chs.getSortOrder();
					}
				});
			}
			applyBuyType(item, albums);
		}
		return qlist;
		
	}
	
	protected void applyBuyType(QueueItem<?> item, List<SongInfo2> albums) {
		// Buy type 2 or 4, or coin-supported and coin-limited, sets position 1. Any other item
		// keeps its position.
		if ((item.getFeeTask() != null && (
					item.getFeeTask().getBuyType() == 2 ||
					item.getFeeTask().getBuyType() == 4))) {
			item.setPosition(1);
		} else if (item.getFeeTask() != null && 
				item.getFeeTask().isCoinSupported() && 
				item.getFeeTask().isCoinLimited()) {
			item.setPosition(1);
		}
	

	}
	
	protected boolean isBuyable(QueueItem<?> item, SongInfo2 feeInfo) {
		return false;
	}

	protected List<QueueItem<?>> getPendingBuyList() {
		return listener.getItemsByState(9);
	}
	
	protected List<QueueItem<?>> getFailedList() {
		return listener.getItemsByState(7);
	}
	
	protected void resetBuyState() {
		listener.setState(0);
	}
	
	abstract void setBuyEnabled(boolean enabled);

	abstract void setBuyEnabledWithTime(boolean enabled, Long millis);

	/** Shows the next dialog that the fee flow queued (e.g. after the sign-in page closed without a user). */
	abstract void showNextDialog();

	/** The statistics event of a buy of these items: the first one's song, the result and its code. */
	protected KpiEvent createBuyEvent(List<QueueItem<?>> items, boolean success, int code) {
		KpiEvent event = new KpiEvent().setType(code).setPayStatus(success ? 1 : 0)
				.setDetail(getController().getKpiDetail());
		if (!DialogUtils.isEmpty(items) && items.get(0).getFeeTask() != null) {
			SongInfo2 info = resolveSongInfo(items.get(0).getFeeTask());
			event.setSongInfo(KpiEvent.formatValue(info.getHash(), info.getMixSongId()));
		}
		return event;
	}

	/** The fee task's callback reports the event of a coin buy that waits for a recharge. */
	protected void dispatchCoinEvent(KpiEvent event) {
		FeeCallback callback = getController().getCallback2();
		if (callback != null) callback.reportEvent(false, event);
	}

	/** Ends the buy of these items: the callback reports how it went, from the funnel source, and the fee view closes. */
	protected void finishBuy(List<QueueItem<?>> items, boolean success, int code, int funnelSourceId) {
		KpiEvent event = createBuyEvent(items, success, code).setFeeSourceId(funnelSourceId);
		FeeCallback callback = getController().getCallback2();
		if (callback != null) callback.reportEvent(success, event);
		if (listener != null) listener.hide();
	}

	/** Goes on to the buy page of the first selected song; paying is the page's. */
	protected void proceedBuy(boolean success, KpiEvent event) {
		List<QueueItem<?>> list = getSelectedSongs();
		if (DialogUtils.isEmpty(list) || list.get(0).getFeeTask() == null) return;
		SongInfo2 info = resolveSongInfo(list.get(0).getFeeTask());
		FeeCallback callback = getController().getCallback2();
		if (callback != null) callback.reportEvent(success, event);
		MusicFeeDispatcher.startPurchase(activity, 1, 2, info.getHash(), event.getFeeSourceId(), event.getCategory(), null);
	}

	/** The coin price of the selected songs together, in hundredths of a coin. */
	protected int getPrice() {
		int price = 0;
		List<QueueItem<?>> list = getSelectedSongs();
		if (list == null) return price;
		for (QueueItem<?> item : list) {
			if (item.getFeeTask() != null) price += resolveSongInfo(item.getFeeTask()).getCoinPrice();
		}
		return price;
	}

	/** The trace that the recharge page reports: the fee task's class and the step. */
	protected String buildTrace(FeeTask task, String step) {
		return HideDialogUtils.getClassName(task) + "/" + step;
	}
	
	@Override
	public SongInfo2 resolveSongInfo(SongInfo2 src) {
		return src;
	}
}
