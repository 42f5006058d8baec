/*
 * Supplies views for a list of ShareItem entries to an AdapterView. getView inflates one of five
 * cell layouts chosen by layoutStyle and caches the found child views in a ViewHolder kept as the
 * view's tag. It binds icon, name, mark and tip on every call, including for recycled views. A
 * click on a cell's container reports the view to DataCollector and then calls the
 * ShareItemClickListener with the cell's position. textColor and textColorStateList are applied
 * only when a cell is first inflated.
 */
package com.zaltatro.common.share.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.KGPressedInnerLinearLayout;

import java.util.List;

public class ShareItemAdapter extends BaseAdapter {
    /**
     * Values 1 to 4 select dedicated cell layouts; any other value, including the default 0, uses
     * the common layout.
     */
    private int layoutStyle = 0;
    protected Context context;
    protected List<ShareItem> items;
    protected LayoutInflater inflater;
    private boolean keepSpace = true;
    private boolean useBitmap = false;//是否使用bitmap做icon
    private boolean useSkinColor = true;//为false时文字固定使用主文字颜色
    /**
     * Zero means unset; a non-zero colour takes precedence over textColorStateList.
     */
    protected int textColor;//文字颜色
    protected ColorStateList textColorStateList;//文字颜色
    protected ShareItemClickListener clickListener;

    public interface ShareItemClickListener {
        void onItemClick(int position);
    }

    public ShareItemAdapter(Context context, List<ShareItem> items, int layoutStyle, ShareItemClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
        this.items = items;
        this.layoutStyle = layoutStyle;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Leaves layoutStyle at 0, so cells use the common layout.
     */
    public ShareItemAdapter(Context context, List<ShareItem> items, ShareItemClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Replaces the list by reference and asks the attached view to rebind.
     */
    public void setItems(List<ShareItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setUseBitmap(boolean useBitmap) {
        this.useBitmap = useBitmap;
    }

    public void setUseSkinColor(boolean useSkinColor) {
        this.useSkinColor = useSkinColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextColorStateList(ColorStateList textColorStateList) {
        this.textColorStateList = textColorStateList;
    }

    @Override
    public int getCount() {
        // items must not be null, since every index-based method reads it directly.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ShareItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when the list is reordered.
        return position;
    }

    static class ViewHolder {
        ImageButton iconButton;
        TextView label;
        KGPressedInnerLinearLayout container;
        ImageView tipView; // 新功能提示信息
        ImageView markView;//打勾标志。
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ShareItem item;
        if (convertView == null) {
            if (layoutStyle == 1) {
                // Inflated with a null parent, so layout params declared on the layout's root are
                // not applied.
                convertView = inflater.inflate(R.layout.comm_mv_share_item_layout,
                        null);
            } else if (layoutStyle == 2) {
                convertView = inflater.inflate(R.layout.comm_kroom_share_item_layout,
                        null);
            } else if (layoutStyle == 3) {
                convertView = inflater.inflate(R.layout.comm_fx_share_item_layout,
                        null);
            } else if (layoutStyle == 4) {
                convertView = inflater.inflate(R.layout.comm_runmode_share_item_layout,
                        null);
            } else {
                convertView = inflater.inflate(R.layout.comm_share_item_layout,
                        null);
            }
            holder = new ViewHolder();
            holder.iconButton = (ImageButton) convertView
                    .findViewById(R.id.share_img_button);
            holder.label = (TextView) convertView.findViewById(R.id.share_text);
            holder.tipView = (ImageView) convertView.findViewById(R.id.share_img_tip);
            holder.container = (KGPressedInnerLinearLayout) convertView.findViewById(R.id.kg_navigation_net_entry_yueku_container);
            holder.markView = (ImageView) convertView.findViewById(R.id.share_icon_mark);//分享入口打勾标志

            // Runs only on first inflation, so colours set later reach only cells inflated
            // afterwards; recycled cells keep the colour they were built with.
            if (textColor != 0) {
                holder.label.setTextColor(textColor);
            } else if (textColorStateList != null) {
                holder.label.setTextColor(textColorStateList);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        item = items.get(position);

        // Type 6 items stay visible while keepSpace is true; otherwise they become invisible but
        // still take their space.
        if (item.getType() == 6) {
            convertView.setVisibility(keepSpace ? View.VISIBLE : View.INVISIBLE);
        }

        // Example: with useBitmap true, an item without a bitmap still falls back to its icon
        // resource.
        if (useBitmap && item.getBitmap() != null) {
            holder.iconButton.setImageBitmap(item.getBitmap());
        } else {
            holder.iconButton.setImageResource(item.getIconRes());
        }
        holder.container.setContentDescription(item.getName());
        holder.label.setText(item.getName());

        // Applied on every bind, so it overrides any colour set at inflation.
        if (!useSkinColor) {
            holder.label.setTextColor(context.getResources().getColor(R.color.skin_primary_text));
        }
        // Some layouts may lack the mark or tip view; findViewById then returned null and these
        // steps are skipped.
        if (holder.markView != null) {
            if (item.isMarked()) {
                holder.markView.setVisibility(View.VISIBLE);
            } else {
                holder.markView.setVisibility(View.GONE);
            }
        }

        if (holder.tipView != null) {
            // A missing tip hides the badge as INVISIBLE, keeping its space, while an unmarked
            // item's mark is GONE.
            if (!TextUtils.isEmpty(item.getTip())) {
                holder.tipView.setVisibility(View.VISIBLE);
            } else {
                holder.tipView.setVisibility(View.INVISIBLE);
            }
        }

        // A new listener is attached on each bind, so a recycled view reports its current
        // position, not the one it was built for.
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onItemClickInternal(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public void onClick(View v) {
                // Any error from the analytics call is swallowed, so the click still reaches the
                // listener.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                onItemClickInternal(v);
            }
        });

        return convertView;
    }


}
