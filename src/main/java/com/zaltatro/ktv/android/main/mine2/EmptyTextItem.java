/*
 * Binds the empty-state row shown for list entities of type 4 or 5, with different message text,
 * go-sing button visibility and padding for each type. The adapter routes the item here with
 * isForViewType, then calls convert, which casts and forwards to bindEmptyText. The context given
 * at construction converts dip paddings to pixels and is passed to event tracking in the button's
 * click handler.
 */
package com.zaltatro.ktv.android.main.mine2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.ktv.android.common.adapter.multi.base.ItemViewDelegate;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewHolder;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.main.entity.KtvMineListEntity;
import com.zaltatro.ktv.statistics.EventTracker;

public class EmptyTextItem implements ItemViewDelegate {

    /**
     * Used for dip-to-pixel conversion and for EventTracker, and held for the delegate's lifetime.
     */
    private Context context;

    public EmptyTextItem(Context context) {
        this.context = context;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.ktvcom_opus_empty_text_layout;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isEmptyEntity((KtvMineListEntity) item, position);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        bindEmptyText(holder, (KtvMineListEntity) item, position);
    }

    public boolean isEmptyEntity(KtvMineListEntity item, int position) {
        if (item.type == 4
                || item.type == 5) {
            return true;
        }
        return false;
    }

    public void bindEmptyText(ViewHolder holder, KtvMineListEntity item, int position) {
        TextView textView = (TextView) holder.getView(R.id.ktv_empty_txt);
        TextView gotoSing = (TextView) holder.getView(R.id.ktv_go_sing);
        View view = holder.getView(R.id.ktv_empty_layout);

        // Type 4 shows the button with 22dp top and 14dp bottom padding, and type 5 hides it with
        // 26dp bottom padding; bindEmptyText is public, and any other type sets no text,
        // visibility or padding.
        if (item.type == 4) {
            textView.setText("还没有K歌作品，");
            gotoSing.setVisibility(View.VISIBLE);
            view.setPadding(0, DisplayUtil.dipToPx(context, 22.0F), 0, DisplayUtil.dipToPx(context, 14.0F));
        } else if (item.type == 5){
            textView.setText("还没有收藏的作品");
            gotoSing.setVisibility(View.GONE);
            view.setPadding(0, DisplayUtil.dipToPx(context, 22.0F), 0, DisplayUtil.dipToPx(context, 26.0F));
        }

        // The listener is attached for both types, though under type 5 the button is GONE;
        // tracking errors are swallowed so the event report, statistics report and navigation to
        // SongMainFragment still run in that order.
        gotoSing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 埋点失败不影响点击
                }
                EventTracker.track(context, "ktv_kugoux_myworks_tosing_click", "1");
                StatisticsHelper.reportEvent("K歌", "我的K歌作品立即去K歌");
                FragmentStartHelper.startFragment3("SongMainFragment", null);
            }
        });
    }

}
