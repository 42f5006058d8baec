/*
 * Shows a one-off ad dialog on the audiobook channel page and takes part in the manager's show
 * pass. onStart asks the presenter for ads, and onAdLoaded stores the result and tells the manager
 * to try again. tryShow checks that the first ad is inside its time window and builds an AdDialog.
 * The dialog is handed to the manager only after the ad's image loads and while the host is
 * visible. Closing the dialog reports back to the manager; a failed load just drops the dialog.
 */
package com.zaltatro.android.audiobook.nav.recmodule.dialogs;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.detail.widget.AdDialog;
import com.zaltatro.android.audiobook.detail.widget.AdDialog.AdListener;
import com.zaltatro.android.audiobook.entity.AudioBookAdEntity;
import com.zaltatro.android.audiobook.entity.AudioBookAdEntity.DataBean.AdsBean;
import com.zaltatro.android.audiobook.helper.AudioBookAdUtils;
import com.zaltatro.android.audiobook.nav.recmodule.AudioBookAdPresenter;
import com.zaltatro.android.audiobook.nav.recmodule.callback.RecCallbacks.AdEntityCallback;
import com.zaltatro.android.audiobook.nav.recmodule.helper.RecDisplayUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.ui.DialogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AudioBookAdHandler extends NavDialogHandler implements AdEntityCallback {

	private AdDialog dialog;
	private AudioBookAdEntity adEntity;
	/**
	 * The presenter reports back through onAdLoaded; its load state decides isExpired and whether
	 * onShow must start a load.
	 */
	private AudioBookAdPresenter adController = new AudioBookAdPresenter(this);
	
	@Override
	public void onAdLoaded(AudioBookAdEntity model) {
		this.adEntity = model;
		// The ad is stored first so that tryShow, run by the manager in response to this notice,
		// can read it.
		notifyDismissed();
	}
	
	private void dismissDialog() {
		DialogUtils.dismissSafely(dialog);
		// Clearing the field matters because showAd refuses to build a new dialog while one is
		// still held.
		dialog = null;
	}
	
	private void showAd(AudioBookAdEntity model) {
		// A non-null dialog means one is already loading or showing, so a second call does
		// nothing.
		if(!isAdValid(model) || dialog != null) {
			return;
		}
		final AdsBean ad = model.getData().getAds().get(0);
		dialog = new AdDialog(fragment);
		dialog.setListener(new AdListener() {

			@Override
			public void onAdShown() {
				// The dialog is dropped before the jump, and the jump only runs if the fragment is
				// still alive.
				dismissDialog();
				if(fragment.isAlive()) {
					AudioBookAdUtils.handleAdJump(fragment, ad.getId(),ad.getJumpType(), ad.getUnifiedUrl());
				}
			}

			@Override
			public void onAdLoaded() {
				if(!fragment.isAlive()) {
					return;
				}
				if(dialog != null && !dialog.isShowing()) {
					// If the host is hidden, the dialog stays built but unshown, and nothing here
					// shows it later.
					if(!manager.isHostHidden()) {
						manager.showDialog(dialog);
					}
				}
			}

			@Override
			public void onAdDismissed() {
				// The manager is told first, because dismissDialog sets the field to null and
				// would otherwise pass null.
				notifyDialogClosed(dialog);
				dismissDialog();
			}

			@Override
			public void onAdFailed() {
				dismissDialog();
			}
		});
		dialog.loadImage(ad.getImage());
		dialog.setAdData(ad);
	}
	/**
	 * Only the first ad is checked, and both times must parse. The window is inclusive: when the
	 * current time equals endTime it is not greater, so the ad still counts as valid.
	 */
	private boolean isAdValid(AudioBookAdEntity model) {
		if(model == null || model.getData() == null) {
			return false;
		}
		List<AdsBean> ads = model.getData().getAds();
		if(!CollectionUtils.isNotEmpty(ads)) {
			return false;
		}
		AudioBookAdEntity.DataBean.AdsBean ad = ads.get(0);
		if(ad == null) {
			return false;
		}
		if(TextUtils.isEmpty(ad.getStart_time()) || TextUtils.isEmpty(ad.getEnd_time())) {
			return false;
		}
		try {
			// The pattern is parsed in the device's default time zone; an unparseable string ends
			// in the catch block and returns false.
			long startTime =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA).parse(ad.getStart_time()).getTime();
			long endTime =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA).parse(ad.getEnd_time()).getTime();
			long current = System.currentTimeMillis();
			if(current < startTime || current > endTime) {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean isReadyToShow() {
		// True means the manager may skip past this handler: either the network setting forbids
		// ads, or the load has finished with nothing usable.
		return !RecDisplayUtil.canShowOnNetwork() || isExpired();
	}
	@Override
	public boolean isExpired() {
		// While a load is still running this stays false, so the handler is not removed too early.
		return adController.getLoadState().isFinished()&& !isAdValid(adEntity);
	}
	@Override
	public void onStart() {
		super.onStart();
		if(!RecDisplayUtil.canShowOnNetwork()){
			return;
		}
		adController.loadAd(fragment.getActivity());
	}
	@Override
	public boolean tryShow() {
		// This returns true for any valid ad, even though the dialog only appears once its image
		// loads, so the manager's loop stops here.
		super.tryShow();
		if(isAdValid(adEntity)) {
			showAd(adEntity);
			return true;
		}
		return false;
	}
	@Override
	public void onShow() {
		super.onShow();
		// An idle presenter means onStart never loaded, for example because the network check
		// returned early.
		if(adController.getLoadState().isIdle()) {
			onStart();
		}
	}
	@Override
	public void release() {
		super.release();
		dismissDialog();
		adController.release();
	}
	
	public AudioBookAdHandler(DelegateFragment fragment) {
		super(fragment);
	}
}
