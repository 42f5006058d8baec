/*
 * Supplies the list adapter's footer row: an entity whose type is 10 is matched by this delegate
 * and inflated from the playing-bar footer layout, and binding it sets nothing on the views.
 */
package com.zaltatro.ktv.android.main.mine2;

import com.zaltatro.common.R;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewDelegate;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewHolder;
import com.zaltatro.ktv.android.main.entity.KtvMineListEntity;

public class ListFooterItem implements ViewDelegate {

    @Override
    public void bind(ViewHolder holder, Object obj, int howManyItems) {
        // The cast assumes the adapter only passes KtvMineListEntity items; any other object
        // throws ClassCastException here and in isForViewType.
        KtvMineListEntity entity = (KtvMineListEntity) obj;
        bindFooter(holder, entity, howManyItems);
    }

    @Override
    public boolean isForViewType(Object obj, int howManyItems) {
        KtvMineListEntity entity = (KtvMineListEntity) obj;
        return isFooterType(entity, howManyItems);
    }

    @Override
    public int getLayoutId() {
        return R.layout.playing_bar_list_footer;
    }

    public boolean isFooterType(KtvMineListEntity entity, int index){
        return entity.type == 10;
    }

    public void bindFooter(ViewHolder holder, KtvMineListEntity entity, int index){

    }
}
