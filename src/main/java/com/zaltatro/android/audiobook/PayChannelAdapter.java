/*
 * Lists pay channels for the audiobook batch purchase, marking one as selected and dimming those
 * placed before the starting fee page. The owner supplies the selected index and start page;
 * setSelectedIndex and setData redraw at once, while setStartFeePage takes effect on the next
 * refresh.
 */
package com.zaltatro.android.audiobook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.detail.widget.SkinSelectListPayChannelTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectPayListChannelEntity;

import java.util.List;

/**
 * 支付渠道页面支付列表加载
 * 不能选择的支付（未达到起购集数）透明度0.3
 */
public class PayChannelAdapter extends AbstractKGAdapter<AudioBookSelectPayListChannelEntity> {

    private Context mContext;
    /**
     * Position drawn as selected; a value outside the list, such as -1, selects none.
     */
    private int selectedIndex = -1;
    /**
     * Channels whose 1-based position is below this value are drawn at 30% opacity and marked
     * invalid; 0 dims none.
     */
    private int mStartFeePage;

    public PayChannelAdapter(Context context, int selectedIndex) {
        mContext = context;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayChannelViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.a4g, null);
            holder = new PayChannelViewHolder();
            holder.channelView = convertView.findViewById(R.id.gl8);
            convertView.setTag(holder);
        } else {
            holder = (PayChannelViewHolder) convertView.getTag();
        }

        AudioBookSelectPayListChannelEntity selectPayListChannelEntity = getItem(position);
        // Null entries or entries with empty text keep whatever text and selected state the
        // recycled view last had.
        if (selectPayListChannelEntity != null && !TextUtils.isEmpty(selectPayListChannelEntity.getShowText())) {
            holder.channelView.setText(selectPayListChannelEntity.getShowText());
            if (position == selectedIndex) {
                holder.channelView.setSelected(true);
            } else {
                holder.channelView.setSelected(false);
            }
        }

        // 该计费方式的最后一集小于起购集数
        if ((position + 1) < mStartFeePage) {
            convertView.setAlpha(0.3f);
            holder.channelView.setInvalid(true);
        } else {
            convertView.setAlpha(1f);
        }

        return convertView;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<AudioBookSelectPayListChannelEntity> list) {
        super.setData(list);
        notifyDataSetChanged();
    }

    public void setStartFeePage(int startFeePage) {
        this.mStartFeePage = startFeePage;
        if (DebugLog.isDebug) {
            DebugLog.log("paylog", "setmStartFeePage " + mStartFeePage);
        }
    }

    class PayChannelViewHolder {
        SkinSelectListPayChannelTextView channelView;
    }

}
