/*
 * Dialog listener that closes its dialog on a positive click and ignores negative and option
 * clicks.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

class RecommendSettingChildSongFragment$3 implements DialogClickListener {
    final  RecommendSettingChildSongFragment this$0;
    /**
     * The dialog this listener closes; it is set once at construction.
     */
    final MessageDialog val$dialog;
    
    RecommendSettingChildSongFragment$3(RecommendSettingChildSongFragment fragment, MessageDialog dialog) {
        super();
        this$0 = fragment;
        val$dialog = dialog;
    }

    @Override
    public void onPositiveClick() {
        val$dialog.dismiss();
    }

    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onOptionClick(DialogOption dialogOption) {
    }
}
