package com.zaltatro.android.audiobook.ticket;

import android.content.Context;

import com.zaltatro.common.dialog.base.BaseDialog;

/**
 * Base of the audiobook's pop-up dialogs that carry their own theme (the ticket offers, the book
 * recommendations), so that the navigation page's dialog manager can queue them as BaseDialogs.
 */
public class BaseTicketDialog2 extends BaseDialog {

    public BaseTicketDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }
}
