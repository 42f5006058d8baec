/*
 * Offers a listen-book coupon dialog when a qualified coupon batch is available. The constructor
 * asks the ticket manager for tickets through batchCallback. Each batch response is stored, its
 * outcome is recorded in showCounter, and the manager is notified. tryShow builds a
 * TicketReceiveDialog, placed above the anchor view, when the batch is valid and either the page
 * came from the banner or the fee program changed. A successful receive opens the topic web page
 * and clears the stored batch, so the dialog is not offered again.
 */
package com.zaltatro.android.audiobook.nav.recmodule.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.ticket.ListenBookTicketManager;
import com.zaltatro.android.audiobook.ticket.TicketReceiveDialog;
import com.zaltatro.android.audiobook.ticket.callback.TicketBatchCallback;
import com.zaltatro.android.audiobook.ticket.callback.TicketReceiveCallback;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketHelper;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.musicfees.ui.DialogUtils;

public class CouponDialogHandler extends NavDialogHandler {

	private TicketReceiveDialog dialog;
	/**
	 * This is read from the "from_ting_banner" argument and bypasses the fee-program-changed
	 * check. It is cleared after the first dialog, so the bypass applies only once.
	 */
	protected boolean fromBanner = false;
	protected ListenBookCouponBatchResponse couponResponse;
	/**
	 * isIdle decides whether onShow must start loading, and isFinished lets isExpired drop this
	 * handler.
	 */
	private ProgramLoadState showCounter = new ProgramLoadState();

	private View anchorView;
	private TicketReceiveCallback receiveCallback = new TicketReceiveCallback() {

		@Override
		public void onResult(Object o) {
			// The result is expected to be a ListenBookTicketReceiveResponse; the topic page opens
			// only when the receive succeeded.
			onReceiveResult((ListenBookTicketReceiveResponse) o);
		}

		public void onReceiveResult(ListenBookTicketReceiveResponse response) {
			if(ListenBookTicketUtils.isReceiveSuccess(response)) {
				AudioBookNavigator.openTopicWeb(fragment);
			}
		}
	};

	private TicketBatchCallback batchCallback = new TicketBatchCallback() {

		@Override
		public void onCouponBatchLoaded(ListenBookCouponBatchResponse response) {
			super.onCouponBatchLoaded(response);
			// A failed or null response is stored as well, so isExpired can find it invalid and
			// let the manager move on.
			if (null != response && response.isSucess()) {
				showCounter.setState(3);
			}else {
				showCounter.setState(2);
			}
			couponResponse = response;
			notifyDismissed();
		}

		@Override
		public void onTicketLoaded(MyListenBookTicketResponse response) {
			super.onTicketLoaded(response);
		}

		@Override
		public void onTicketReceived(ListenBookTicketReceiveResponse response) {
			super.onTicketReceived(response);
			if (ListenBookTicketUtils.isReceiveSuccess(response)) {
				couponResponse = null;//领券成功，清空数据
			}
		}

		@Override
		public void onCountLoaded(int response) {
			super.onCountLoaded(response);
			// Any count update also drops the stored batch, so no coupon is offered until a new
			// batch arrives.
			couponResponse = null;

		}
	};
	
	private void showCouponDialog() {
		DialogUtils.dismissSafely(dialog);
		dialog = new TicketReceiveDialog(fragment.getActivity(), true);
		// The offset is the anchor's height plus its bottom margin; for example, a height of 120
		// and a margin of 30 give 150. The anchor must exist and use RelativeLayout params.
		int extraOffset = anchorView.getHeight() + ((RelativeLayout.LayoutParams) anchorView.getLayoutParams()).bottomMargin;
		dialog.setExtraOffset(extraOffset);
		dialog.setSource(fragment.getSourcePath());
		dialog.setCouponResponse(couponResponse);
		dialog.setListener(receiveCallback);
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The handler's own dialog field is passed, not the DialogInterface argument.
				notifyDialogClosed(CouponDialogHandler.this.dialog);
			}
		});
		manager.showDialog(dialog);
	}

	private void onCouponResponse(ListenBookCouponBatchResponse couponResponse) {
		if (!canShowCoupon(couponResponse)) {
			return;
		}
		// The dialog field is never reset in this class, so once a dialog is built, later calls
		// stop here.
		if (null != dialog) {
			return;
		}
		showCouponDialog();
		fromBanner = false;
	}
	private boolean canShowCoupon(ListenBookCouponBatchResponse coupon) {
		// Both conditions must hold: the batch must qualify, and the page must come from the
		// banner or the fee program must have changed.
		return isCouponValid(coupon) && //券合法
				(fromBanner || ListenBookTicketHelper.isFeeProgramChanged());
	}
	private boolean isCouponValid(ListenBookCouponBatchResponse coupon) {
		return !ListenBookTicketHelper.isBatchUnusable(coupon) &&
						ListenBookTicketHelper.isBatchQualified(coupon);
	}
	
	@Override
	public boolean isReadyToShow() {
		// True when the user or network blocks coupons, or when the request finished without a
		// usable batch; either way the manager skips this handler.
		return isBlocked() || isExpired();
	}
	/*
	 * 请求已结束、券不可用且未显示弹窗时，不再需要显示
	 */
	@Override
	public boolean isExpired() {
		return showCounter.isFinished() && !isCouponValid(couponResponse) && dialog == null;
	}
	
	@Override
	public boolean tryShow() {
		super.tryShow();
		// This returns true whenever the coupon may be shown, even if onCouponResponse returns
		// early because a dialog already exists.
		if(canShowCoupon(couponResponse)) {
			onCouponResponse(couponResponse);
			return true;
		}
		return false;
	}
	
	
	public CouponDialogHandler(DelegateFragment fragment) {
		super(fragment);
		// The query is registered at construction time, before onStart runs.
		ListenBookTicketManager.getInstance().queryMyTickets(batchCallback);
		Bundle arguments = fragment.getArguments();
		if (arguments != null) {
			fromBanner = arguments.getBoolean("from_ting_banner", false);
		}
		// The anchor is looked up once here; showCouponDialog relies on it being present.
		anchorView = fragment.findViewById(R.id.izs);

	}

	@Override
	public void onStart() {
		super.onStart();
		if(isBlocked()) {
			return;
		}
		// If the fee feature isn't ready, the load is recorded as done and the manager is
		// notified, so isExpired can let the show pass continue.
		if(!ListenBookTicketHelper.isFeeFeatureReady()) {
			showCounter.setState(2);
			notifyDismissed();
			return;
		}
		showCounter.setState(1);
		ListenBookTicketManager.getInstance().refreshGetStatus();
	}
	@Override
	public void onShow() {
		super.onShow();
		// This covers the case where onStart returned early while blocked.
		if(showCounter.isIdle()) {
			onStart();
		}
	}
	@Override
	public void release() {
		super.release();
		DialogUtils.dismissSafely(dialog);
		ListenBookTicketManager.getInstance().startGetTicket(batchCallback);
	}

}
