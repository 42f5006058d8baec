/*
 * Shows a popup of personalised book recommendations and lets the user swap single books. onStart
 * asks the presenter for books, and onModelLoaded stores them and notifies the manager. A model
 * with at least minBooks entries is valid, and tryShow then opens a RecPopupDialog with at most
 * maxBooks books. Books past that limit are kept in overflowBooks and handed out one by one
 * through replaceBook. On dismissal the recommendation policy is turned on if any swap happened
 * and off otherwise.
 */
package com.zaltatro.android.audiobook.nav.recmodule.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.audiobook.nav.recmodule.RecPopupDialog;
import com.zaltatro.android.audiobook.nav.recmodule.RecPresenterImpl;
import com.zaltatro.android.audiobook.nav.recmodule.listener.RecBookListener;
import com.zaltatro.android.audiobook.nav.recmodule.callback.RecCallbacks.RecModelCallback;
import com.zaltatro.android.audiobook.nav.recmodule.helper.RecPromptPolicy;
import com.zaltatro.android.audiobook.nav.recmodule.data.LBookPersonRecModel;
import com.zaltatro.android.audiobook.nav.recmodule.data.LBookPersonRecModel.NavRecBook;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonRecDialogHandler extends NavDialogHandler implements RecBookListener, RecModelCallback {
	
	private RecPopupDialog dialog;
	private RecPresenterImpl controller;
	private LBookPersonRecModel recModel;
	/**
	 * This limits how many books the dialog shows; minBooks below is the smallest model that
	 * counts as valid.
	 */
	private final int maxBooks = 12;
	private final int minBooks = 6;
	/**
	 * 超出maxBooks限制的书暂存起来，用于换书
	 */
	private List<NavRecBook> overflowBooks = new ArrayList<>();
	/**
	 * 标记是否进行过换书操作
	 */
	private boolean hasClicked = false;
	
	@Override
	public boolean isReadyToShow() {
		return isBlocked() || isExpired();
	}
	@Override
	public boolean isExpired() {
		// This turns true only after the presenter finishes loading without a usable model.
		return controller.getLoadState().isFinished() && !isValidModel(recModel);
	}
	@Override
	public boolean tryShow() {
		super.tryShow();
		// This returns true for any valid model, even when a dialog already exists and showIfValid
		// does nothing.
		if(isValidModel(recModel)) {
			showIfValid(recModel);
			return true;
		}
		return false;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Nothing is loaded while there is no valid user or the network forbids it, which leaves
		// the presenter idle for onShow.
		if(!isBlocked()) {
			controller.loadNavRecBooks();
		}
	}
	@Override
	public void onShow() {
		super.onShow();
		if(controller.getLoadState().isIdle()) {
			onStart();
		}
	}
	@Override
	public void release() {
		super.release(); 
		if(controller != null) {
			controller.release();
		}
	}
	@Override
	public void onModelLoaded(LBookPersonRecModel model) {
		this.recModel = model;
		notifyDismissed();
	}
	private boolean isValidModel(LBookPersonRecModel model) {
		if(model == null) {
			return false;
		}
		// For example, a model with 5 books is rejected, and one with 6 is accepted.
		if(!model.hasValidDatas() || model.getData().size() < minBooks) {
			return false;
		}
		return true;
	}
	private void showIfValid(LBookPersonRecModel model) {
		if(!isValidModel(model)) {
			return;
		}
		if(dialog == null) {
			showDialog(model);
		}
	}
	public void showDialog(LBookPersonRecModel model) {
		dialog = new RecPopupDialog(fragment,this);
		dialog.setBooks(limitBooks(model.getData()));
		// The manager may ignore this dialog if it has already shown one; the dismiss listener is
		// attached afterwards either way.
		manager.showDialog(dialog);
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(hasClicked) {
					// A swap counts as interest in recommendations; closing without one turns them
					// off.
					RecPromptPolicy.enableRecommend();
				}else {
					RecPromptPolicy.disableRecommend();
				}
				notifyDialogClosed(PersonRecDialogHandler.this.dialog);
			}
		});
	}
	@Override
	public boolean hasMore() {
		if(!UserPrefs.hasValidUser()) {
			// A user who isn't logged in is sent to login and gets no more books; otherwise the
			// answer depends on whether the music store is available.
			FragmentLauncher.startLogin(fragment, fragment.getSourcePath());
			return false;
		}
		return MusicStoreUtils.isAvailable(fragment.getActivity());
	}
	@Override
	public NavRecBook replaceBook(NavRecBook book,int index) {
		// This is set even when no replacement is found.
		hasClicked = true;
		NavRecBook replacedBook = takeMatchingBook(book);
		if(replacedBook != null) {
			//用暂存的书替换该位置上的书
			dialog.replaceItem(index,book,replacedBook);
		}
		return replacedBook;
	}
	
	private List<NavRecBook> limitBooks(List<NavRecBook> books) {
		if(!CollectionUtils.isNotEmpty(books)) {
			return books;
		}
		if(books.size() > maxBooks) {
			// For 15 books, the ones at positions 12 to 14 move into overflowBooks, and the dialog
			// gets a view of the first 12.
			overflowBooks.addAll(books.subList(maxBooks, books.size()));
			books = books.subList(0, maxBooks);
		}
		return books;
	}
	private NavRecBook takeMatchingBook(NavRecBook book) {
		if(!CollectionUtils.isNotEmpty(overflowBooks)) {
			return null;
		}
		// The first overflow book is the fallback. For example, if overflow holds books tagged 3
		// and 7 and book 7 is being replaced, the tag-7 book is chosen.
		NavRecBook replaceBook = overflowBooks.get(0);
		for (NavRecBook ob : overflowBooks) {
			if(ob.getTag_id() == book.getTag_id()) {
				replaceBook = ob;
				break;
			}
		}

		// Each overflow book is handed out once, so swaps stop when the list runs out.
		overflowBooks.remove(replaceBook);
		return replaceBook;
	}
	
	public PersonRecDialogHandler(DelegateFragment fragment) {
		super(fragment);
		// The presenter reports back through onModelLoaded, and its load state drives isExpired
		// and onShow.
		controller = new RecPresenterImpl(this);
	}
}
