/*
 * Common contract returned by the factories: attach a click listener and show.
 */
package com.zaltatro.android.app.lyrictips.dialog;

import com.zaltatro.common.dialog8.DialogClickListener;

public interface TipsDialog {
    void setOnDialogClickListener(DialogClickListener l);

    void show();
}
