/*
 * Removes the listener's entity from the adapter's items, redraws the list, then passes the
 * entities extracted from the shortened list to DynamicUploadManager.saveFailedEntities. The save
 * has to come after the removal, or the deleted entity would be written back.
 */
package com.zaltatro.android.musiccircle.adapter2;

import com.zaltatro.android.musiccircle.Utils.DynamicEntityHelper;
import com.zaltatro.android.musiccircle.Utils.DynamicUploadManager;

class DeleteRefreshRunnable implements Runnable {

    final DeleteOptionListener deleteOption;

    DeleteRefreshRunnable(final DeleteOptionListener deleteOption) {
        this.deleteOption = deleteOption;
    }

    @Override
    public void run() {
        // 移除展示列表
        DynamicEntityHelper.removeEntity(deleteOption.adapter.items, deleteOption.entity);

        //引起数据变化，要通知更新
        deleteOption.adapter.notifyDataSetChanged();

        //保存改变
        DynamicUploadManager.getInstance().saveFailedEntities(DynamicEntityHelper.extractEntities(this.deleteOption.adapter.items));
    }
}
