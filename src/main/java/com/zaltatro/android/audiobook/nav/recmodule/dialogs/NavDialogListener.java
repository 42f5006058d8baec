/*
 * Lets a handler report data changes and closed dialogs to its manager.
 */
package com.zaltatro.android.audiobook.nav.recmodule.dialogs;

import com.zaltatro.common.dialog.base.BaseDialog;

public interface NavDialogListener {
	public void onDismissed(NavDialogHandler handler);
	public void onDialogClosed(BaseDialog dialog);
}
