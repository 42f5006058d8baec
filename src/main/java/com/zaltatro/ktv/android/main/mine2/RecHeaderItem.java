/*
 * Draws the header row above recommended works. Entities of type 6 get this delegate, whose bind
 * sets the title from a preference and wires the close button to an optional CloseListener. The
 * title view of the last bound header is kept in a field, so setTitleByRecommend can retitle it
 * later without a rebind.
 */
package com.zaltatro.ktv.android.main.mine2;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewDelegate;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewHolder;
import com.zaltatro.ktv.android.main.entity.KtvMineListEntity;

public class RecHeaderItem implements ViewDelegate {
    /**
     * Holds only the most recently bound header's title; it is null until the first bind, and
     * until then setTitleByRecommend does nothing.
     */
    private TextView titleView;
    private CloseListener closeListener;
    @Override
    public void bind(ViewHolder holder, Object obj, int howManyItems) {
        KtvMineListEntity entity = (KtvMineListEntity) obj;
        bindHeader(holder, entity, howManyItems);
    }

    @Override
    public boolean isForViewType(Object obj, int howManyItems) {
        KtvMineListEntity entity = (KtvMineListEntity) obj;
        return isHeaderType(entity, howManyItems);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ktvcom_mine_rec_opus_list_header_item;
    }

    public boolean isHeaderType(KtvMineListEntity entity, int index) {
        return entity.type == 6;
    }

    public void bindHeader(ViewHolder holder, KtvMineListEntity entity, int index) {
        View closeView = holder.findView(R.id.ktv_opus_rec_close);
        titleView = (TextView) holder.findView(R.id.ktv_rec_title);
        // The preference is read at each bind, so a rebind picks up a changed setting even if
        // setTitleByRecommend was never called.
        setTitleByRecommend(AudioEffectPreferences.getInstance().isPersonFmEnabled());
        closeView.setOnClickListener(new View.OnClickListener() {
            public void onCloseClick(View view) {
                // The listener is read at click time, so setCloseListener may be called before or
                // after binding; with none set, the click is only recorded.
                if(closeListener != null){
                    closeListener.onClose();
                }
            }

            @Override
            public void onClick(View view) {
                // Any failure in click collection is swallowed so the close step still runs.
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {}
                onCloseClick(view);
            }
        });
    }

    public void setTitleByRecommend(boolean enabled){
        if(titleView != null){
            if(enabled){
                titleView.setText("你可能感兴趣的作品");
            }else{
                titleView.setText("热门推荐");
            }
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface CloseListener{
        void onClose();
    }
}
