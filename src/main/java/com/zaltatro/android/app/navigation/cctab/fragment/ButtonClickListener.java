/*
 * Handles taps on the bottom-bar buttons of the favourites edit screen by view id:
 * android.R.id.button1 starts a batch delete and android.R.id.button3 toggles select-all. The
 * delete path reports stats and opens a confirmation dialog. That dialog's confirm and cancel
 * listeners receive this listener and the selected count, and reach the controller's adapter and
 * presenter through it.
 */
package com.zaltatro.android.app.navigation.cctab.fragment;

import android.view.View;

import com.zaltatro.android.app.navigation.cctab.stats.CcTabStats;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.fanxing.util.DialogUtils;
import com.zaltatro.fanxing.util.NetworkUtil;

import java.util.Set;

class ButtonClickListener implements View.OnClickListener {
    final SvUserCCFavListController controller;

    ButtonClickListener(SvUserCCFavListController owner) {
        this.controller = owner;
    }


    /**
     * Any other view id does nothing, and both actions stop silently while the controller has no
     * adapter.
     */
    public void onButtonClick(View view) {
        final int id = view.getId();
        if (id == android.R.id.button1) {
            if (null == controller.adapter) {
                return;
            }
            Set<String> selectedIds = controller.adapter.getSelectedIds();
            if (selectedIds.isEmpty()) {
                NetworkUtil.showToast(controller.getContext(), "请选择竖屏MV");
                return;
            }
            final int numOfSelected = selectedIds.size();
            CcTabStats.reportBatchDeleteExpo(numOfSelected);
            CcTabStats.reportCustomEvent("删除", controller.joinSelectedIds(selectedIds), numOfSelected);
            // The dialog is kept on the controller, and the count in its message is the same one
            // the confirm and cancel listeners report.
            controller.deleteDialog = DialogUtils.showTextDialog(controller.getContext(),
                    "确定要从喜欢列表删除选中的" + numOfSelected + "个竖屏MV吗?",
                    "删除", "取消",
                    new DeleteConfirmListener(this, numOfSelected));
            controller.deleteDialog.setOnCancelListener(new CancelDeleteListener(this, numOfSelected));
        } else if (id == android.R.id.button3) {
            if (null == controller.adapter) {
                return;
            }
            final CharSequence text = controller.selectAllButton.getText();
            // The button's current label picks the action, so this depends on updateBottomBar
            // having set one of the two exact strings.
            if (text.equals("取消选择")) {
                CcTabStats.reportCustomEvent("取消选择", null, 0);
                controller.adapter.clearSelection();
            } else {
                controller.adapter.selectAll();
                Set<String> ids = controller.adapter.getSelectedIds();
                CcTabStats.reportCustomEvent("全选", controller.joinSelectedIds(ids), 0);
            }
            controller.updateBottomBar();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking failures are swallowed so the button action below still runs.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        onButtonClick(v);
    }
}
