/*
 * Exposes one FeeTask to the music-fee delegate contracts by forwarding each list, status, refresh
 * and reload call to the task passed to the constructor. Subclasses reach the task directly
 * through buyController, and onBuyUpdate is an empty hook they may override.
 */
package com.zaltatro.framework.musicfees.ui.dialog2;

import com.zaltatro.common.musicfees.dispatch.BuyStatus;
import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;

import java.util.List;

public abstract class BaseBuyDelegate extends MusicFeesDelegate {
	protected FeeTask buyController;
	
	public BaseBuyDelegate(FeeTask lister) {
		buyController = lister;
	}
	
	@Override
	public List<QueueItem<?>> getSongList() {
		return buyController.getItems();
	}
	
	@Override
	public List<QueueItem<?>> getSelectedSongs() {
		// The selected songs are the controller's backup items as returned, with no filtering
		// here.
		return buyController.getBackupItems();
	}

	@Override
	public FeeTask getController() {
		return buyController;
	}
	
	public boolean canBuy() {
		return buyController.isReady();
	}
	
	@Override
	public BuyStatus getBuyStatus() {
		return buyController.getDelegate();
	}
	
	@Override
	public void refreshBuy() {
		buyController.refresh();
	}
	
	@Override
	public void reloadBuy() {
		buyController.reload();
	}
	
	public int getCoin() {
		// Returns the controller's getErrorCode value under this name, unchanged.
		return buyController.getErrorCode();
	}
	
	public boolean isSupportCoupon() {
		return buyController.skipsQueue();
	}

	public void onBuyUpdate(SongInfo2 item) {
	}
}
