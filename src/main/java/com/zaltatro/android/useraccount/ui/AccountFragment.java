package com.zaltatro.android.useraccount.ui;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

/** The web page of the account: the page may ask that it stays open when its task ends (not close). */
public class AccountFragment extends KGFelxoWebFragment {
    private boolean notClose;

    public void setNotClose(boolean notClose) {
        this.notClose = notClose;
    }

    public boolean isNotClose() {
        return notClose;
    }
}
