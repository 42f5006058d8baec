/*
 * Renders a caller-supplied list of DiscoveryItem rows. Only type-2 rows are drawn, using a
 * single-text layout that shows the row's one entry. The row at selectedPosition uses the skin's
 * headline color, and every other row uses the primary text color. Rows of other types return
 * convertView unchanged.
 */
package com.zaltatro.android.mv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.netmusic.discovery.adapter.DiscoveryAdapterBase;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class MvHeaderAdapter extends DiscoveryAdapterBase {
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    private Context context;
    private List<DiscoveryItem> items;

    public MvHeaderAdapter(Context context, List<DiscoveryItem> items) {
        super(context);
        this.context = context;
        // Keeps the caller's list by reference; rows are read from it on each call.
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        if (viewType == 2) {//使用单文本的布局
            // A recycled view is reused only when its tag is a title holder; otherwise a fresh one
            // is inflated.
            SpecialTitleHolder holder = (convertView != null && (convertView.getTag() instanceof SpecialTitleHolder)) ? (SpecialTitleHolder) convertView.getTag() : null;
            if (holder == null) {
                convertView = inflater.inflate(R.layout.zk, null);
                holder = new SpecialTitleHolder(convertView);
            }

            //内容应只有一条，否则只打印日志
            final DiscoveryItem item = items.get(position);
            // Only a row with exactly one entry is rendered, so the loop runs once; the entry's id
            // is kept on the title's tag.
            if (item.content.size() == 1) {
                for (int i = 0; i < item.content.size(); i++) {
                    holder.title.setText(item.content.get(i).name);
                    holder.title.setTag(item.content.get(i).id);
                    // 选中项使用标题颜色
                    holder.title.setTextColor(selectedPosition == position ?
                            SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT) :
                            SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                }
            } else {
                DebugLog.d("BLUE", "DiscoverySpecialCategory header item wrong count: " + item.content.size());
            }
        }
        // For other view types convertView is passed back as given.
        return convertView;
    }

    public void setSelectedPosition(int position) {
        // Does not redraw by itself; the new color shows the next time rows are bound.
        this.selectedPosition = position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
