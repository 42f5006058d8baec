package com.zaltatro.android.mymusic.playlist;

import android.view.View;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * The clear button in the footer of a history page: asks the page's own question
 * (getHistoryTitle) and, once the user agrees, has the page clear its history (onRefresh).
 */
class HistoryBaseFragment$1 implements View.OnClickListener {
    private final HistoryBaseFragment fragment;

    HistoryBaseFragment$1(HistoryBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // collection failures must not block the click
        }
        if (!fragment.isAlive()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(fragment.getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage(fragment.getHistoryTitle());
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                fragment.onRefresh();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }
}
