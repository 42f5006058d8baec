/*
 * Delegate for a multi-type list that claims entities of type 11 and sizes a placeholder view from
 * the entity's payload. isForViewType and convert cast the item to KtvMineListEntity and forward
 * to isBlankEntity and bindBlankView, which sets the layout height in pixels taken directly from
 * an Integer entityObj.
 */
package com.zaltatro.ktv.android.main.mine2;

import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.ktv.android.common.adapter.multi.base.ItemViewDelegate;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewHolder;
import com.zaltatro.ktv.android.main.entity.KtvMineListEntity;

/**
 * 空白占位项，高度由 entityObj 指定
 */
public class BlankViewItem implements ItemViewDelegate {

    @Override
    public int getItemLayoutId() {
        return R.layout.ktvcom_opus_blank_view_layout;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isBlankEntity((KtvMineListEntity) item, position);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        bindBlankView(holder, (KtvMineListEntity) item, position);
    }

    public boolean isBlankEntity(KtvMineListEntity item, int position) {
        if (item.type == 11) {
            return true;
        }
        return false;
    }

    public void bindBlankView(ViewHolder holder, KtvMineListEntity item, int position) {
        // Any other payload returns before any change, leaving the recycled view's earlier height
        // in place; only an Integer reaches the unboxing cast below.
        if (item == null || item.entityObj == null || !(item.entityObj instanceof Integer)) {
            return;
        }
        View view = holder.getView(R.id.ktv_blank_view);
        int height = (int) item.entityObj;
        view.getLayoutParams().height = height;
    }

}
