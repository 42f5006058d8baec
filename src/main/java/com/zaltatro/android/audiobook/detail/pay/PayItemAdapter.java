/*
 * Shows a list of ItemInfo payment options in a recycler view and gives each row's holder the
 * shared PayItemListener. selectItem and updateAmount change the items in place and then redraw
 * the whole list.
 */
package com.zaltatro.android.audiobook.detail.pay;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.asset.bookrack.BaseBookAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

public class PayItemAdapter extends BaseBookAdapter<ItemInfo> {

    private AbsFrameworkActivity activity;
    private LayoutInflater inflater;
    private PayItemListener listener;

    public PayItemAdapter(AbsFrameworkActivity activity, PayItemListener listener){
        super(activity);
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.listener = listener;
    }

    //头部和尾部占满整行
    public int getSpanSize(int position, int size) {
        if(isHeader(position) || isFooter(position)){
            return size;
        } else {
            return 1;
        }
    }

    @Override
    public KGCommRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
        return new CategoryViewHolder(inflater.inflate(R.layout.a6k, null), listener);
    }

    @Override
    public void onBoundViewHolder(KGCommRecyclerView.ViewHolder viewHolder, int position) {

        // A null holder is skipped, so no data is bound to it.
        if(viewHolder != null){
            viewHolder.bindData(getItem(position), position);
        }
    }

    public void selectItem(ItemInfo itemInfo){
        // A null option or a negative type leaves every checked flag as it was and skips the
        // redraw. Otherwise every entry with the chosen type is checked and all others are
        // cleared.
        if(itemInfo != null && itemInfo.getType() >= 0){
            for (ItemInfo info : getItems()){
                if(info.getType() == itemInfo.getType()){
                    info.setChecked(true);
                } else {
                    info.setChecked(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first entry of type 2 gets the values. If there is no such entry, nothing changes,
     * but the list is still redrawn.
     */
    public void updateAmount(int count, int amount){
        for (ItemInfo info : getItems()){
            if(info.getType() == ItemInfo.KUGOU_POINT){
                info.setAmount(amount);
                info.setCount(count);
                break;
            }
        }
        notifyDataSetChanged();
    }

}
