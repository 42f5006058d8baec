/*
 * Binds the "more" text row for entities of type 8 whose payload is a KtvMineListTextEntity, and
 * lets callers change that row's loading look without rebinding. bindTextItem sets text, a
 * trailing arrow and padding by textType, and records the bound view for textType 1 or 2 in
 * upperMoreText or lowerMoreText. updateLoadingState later writes to those recorded views, so it
 * has an effect only after the matching row has been bound at least once.
 */
package com.zaltatro.ktv.android.main.mine2;

import android.content.Context;

import com.zaltatro.common.R;
import com.zaltatro.android.app.fanxing.SkinSecondaryIconText;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.ktv.android.common.adapter.multi.base.ItemViewDelegate;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewHolder;
import com.zaltatro.ktv.android.main.entity.KtvMineListEntity;
import com.zaltatro.ktv.android.main.entity.KtvMineListTextEntity;

public class LoadMoreItem implements ItemViewDelegate {

    /**
     * Last views bound for textType 1 and 2; each new bind of that type replaces the reference.
     */
    private SkinSecondaryIconText upperMoreText;
    private SkinSecondaryIconText lowerMoreText;
    private Context context;

    public LoadMoreItem(Context context) {
        this.context = context;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.ktvcom_opus_more_text_layout;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isTextEntity((KtvMineListEntity) item, position);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        bindTextItem(holder, (KtvMineListEntity) item, position);
    }

    public boolean isTextEntity(KtvMineListEntity item, int position) {
        if (item.type == 8) {
            return true;
        }
        return false;
    }

    public void bindTextItem(ViewHolder holder, KtvMineListEntity item, int position) {
        if (item == null || item.entityObj == null || !(item.entityObj instanceof KtvMineListTextEntity)) {
            return;
        }
        SkinSecondaryIconText textView = (SkinSecondaryIconText) holder.getView(R.id.ktv_load_more_sub_btn);
        KtvMineListTextEntity textEntity = (KtvMineListTextEntity) item.entityObj;
        final int bottom35dp = DisplayUtil.dipToPx(context, 13.0F);
        int bottom50dp = DisplayUtil.dipToPx(context, 21.0F);
        int bottom71dp = DisplayUtil.dipToPx(context, 40.0F);
        textView.setText(textEntity.content);
        // textType 3 gets a right arrow with 34dp top and 40dp bottom padding; every other type
        // gets a down arrow with 13dp top padding and 10dp bottom for type 1 or 21dp bottom
        // otherwise.
        if (textEntity.textType == 3) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_skin_kg_navigation_mine_list_right_arrow, 0);
            textView.setPadding(0, DisplayUtil.dipToPx(context, 34.0F), 0, bottom71dp);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ktvcom_mine_opus_more_down_arrow, 0);
            if (textEntity.textType == 1) {
                textView.setPadding(0, bottom35dp, 0, DisplayUtil.dipToPx(context, 10.0F));
            } else {
                textView.setPadding(0, bottom35dp, 0, bottom50dp);
            }
        }
        // Type 3 rows are not recorded, so updateLoadingState never changes them.
        if (textEntity.textType == 1) {
            upperMoreText = textView;
        } else if (textEntity.textType == 2) {
            lowerMoreText = textView;
        }
    }

    /**
     * While isLoading is true the arrow is removed, leaving only the text; otherwise the down
     * arrow is put back. For textType 1 with a recorded view it returns after updating; if that
     * view is still null it falls through, the textType 2 check fails, and nothing changes.
     */
    public void updateLoadingState(KtvMineListEntity item) {
        if (item.entityObj != null && item.entityObj instanceof KtvMineListTextEntity) {
            KtvMineListTextEntity textEntity = (KtvMineListTextEntity) item.entityObj;
            if (textEntity.textType == 1) {
                if (upperMoreText != null) {
                    upperMoreText.setText(textEntity.content);
                    if (textEntity.isLoading) {
                        upperMoreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        upperMoreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ktvcom_mine_opus_more_down_arrow, 0);
                    }
                    return;
                }
            }
            if (textEntity.textType == 2) {
                if (lowerMoreText != null) {
                    lowerMoreText.setText(textEntity.content);
                    if (textEntity.isLoading) {
                        lowerMoreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        lowerMoreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ktvcom_mine_opus_more_down_arrow, 0);
                    }
                }
            }
        }
    }

}
