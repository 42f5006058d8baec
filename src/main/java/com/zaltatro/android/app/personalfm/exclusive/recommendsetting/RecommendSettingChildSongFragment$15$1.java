/*
 * Handles the reset confirmation dialog. A positive click shows the loading state, runs the
 * RecommendSettingChildSongFragment$15$1$2 reset on an io thread, and passes its result to
 * RecommendSettingChildSongFragment$15$1$1 on the main thread.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class RecommendSettingChildSongFragment$15$1 implements DialogClickListener {
    final  RecommendSettingChildSongFragment$15 this$1;
    final MessageDialog val$dialog;
    
    RecommendSettingChildSongFragment$15$1(RecommendSettingChildSongFragment$15 callback, MessageDialog dialog) {
        super();
        this$1 = callback;
        val$dialog = dialog;
    }

    @Override
    public void onPositiveClick() {
        this$1.this$0.showLoadingState();
        Observable.just("").subscribeOn(Schedulers.io()).map(new RecommendSettingChildSongFragment$15$1$2(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new RecommendSettingChildSongFragment$15$1$1(this));
        // The dialog is dismissed right after subscribing, so it closes before the reset has
        // finished.
        val$dialog.dismiss();
    }

    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onOptionClick(DialogOption dialogOption) {
        // Option clicks close the dialog; negative clicks do nothing in this listener.
        val$dialog.dismiss();
    }
}
