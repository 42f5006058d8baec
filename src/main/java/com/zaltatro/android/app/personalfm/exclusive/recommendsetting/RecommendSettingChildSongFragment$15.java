/*
 * Receives whether any favorite songs exist. If none do, it shows a toast asking the user to
 * favorite some first; otherwise it opens a title-less confirmation dialog whose clicks go to
 * RecommendSettingChildSongFragment$15$1.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.ToastUtils;

import rx.functions.Action1;

class RecommendSettingChildSongFragment$15 implements Action1 {
    final  RecommendSettingChildSongFragment this$0;
    
    RecommendSettingChildSongFragment$15(RecommendSettingChildSongFragment fragment) {
        super();
        this$0 = fragment;
    }

    @Override
    public void call(Object value) {
        // A null value passes the cast but throws NullPointerException when unboxed at the check
        // below; a non-Boolean value throws ClassCastException.
        this.onCheckResult(((Boolean)value));
    }

    public void onCheckResult(Boolean hasSongs) {
        if(!((boolean)hasSongs)) {
            ToastUtils.showToast(KGCommonApplication.getContext(), "请先收藏几首歌");
            return;
        }

        MessageDialog dialog = new MessageDialog(this$0.getContext());
        dialog.setMessage("恢复默认推荐源，系统将根据你的历史行为进行推荐");
        // The listener receives the dialog itself so it can dismiss it after a click.
        dialog.setOnDialogClickListener(new RecommendSettingChildSongFragment$15$1(this, dialog));
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        dialog.show();
    }
}
