/*
 * Binds section-title rows, list entities of type 1 whose payload is a KtvMineListTitleEntity, and
 * turns taps on them into TitleItemListener calls. A tap on the title layout as a whole calls
 * onTitleClicked; the layout also reports taps on its inner buttons through onItemClick, which
 * maps the create button to onCreateClicked and the manager button to onManagerClicked. The
 * listener is set with setListener and read only when a tap happens.
 */
package com.zaltatro.ktv.android.main.mine2;

import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.ktv.android.common.adapter.multi.base.ItemViewDelegate;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewHolder;
import com.zaltatro.ktv.android.main.entity.KtvMineListEntity;
import com.zaltatro.ktv.android.main.entity.KtvMineListTitleEntity;
import com.zaltatro.ktv.android.main.widget.KtvMineListTitleLayout;

public class TitleItem implements ItemViewDelegate, KtvMineListTitleLayout.ItemClickListener {

    /**
     * While null, all three callbacks are skipped.
     */
    private TitleItemListener listener;

    @Override
    public int getItemLayoutId() {
        return R.layout.ktv_mine_title_container_layout;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isTitleEntity((KtvMineListEntity) item, position);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        bindTitle(holder, (KtvMineListEntity) item, position);
    }

    public boolean isTitleEntity(KtvMineListEntity item, int position) {
        if (item.type == 1) {
            return true;
        }
        return false;
    }

    public void bindTitle(ViewHolder holder, KtvMineListEntity item, int position) {
        if (item == null || item.entityObj == null || !(item.entityObj instanceof KtvMineListTitleEntity)) {
            return;
        }
        KtvMineListTitleLayout titleLayout = (KtvMineListTitleLayout) holder.getView(R.id.ktv_mine_list_title);
        KtvMineListTitleEntity titleEntity = (KtvMineListTitleEntity) item.entityObj;

        titleLayout.setData(titleEntity);
        // This delegate itself is the button listener for every bound title row, so onItemClick
        // gets the row's entity as an argument rather than from a field.
        titleLayout.setItemClickListener(this);
        // The row-level handler captures titleEntity from this bind, so each row reports its own
        // entity; tracking errors are swallowed before the callback.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 埋点失败不影响点击
                }
                if (listener != null) {
                    listener.onTitleClicked(titleEntity);
                }
            }
        });
    }

    public void setListener(TitleItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(int id, KtvMineListTitleEntity titleEntity) {
        // Ids other than the create and manager buttons are ignored.
        if (id == R.id.ktv_mine_create_btn) {
            if (listener != null) {
                listener.onCreateClicked();
            }
        } else if (id == R.id.ktv_mine_manager_btn) {
            if (listener != null) {
                listener.onManagerClicked(titleEntity);
            }
        }
    }

    public interface TitleItemListener {
        void onTitleClicked(KtvMineListTitleEntity titleEntity);
        void onCreateClicked();
        void onManagerClicked(KtvMineListTitleEntity titleEntity);
    }

}
