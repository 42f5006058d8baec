/*
 * Binds ShareItem entries to uniform share buttons in a RecyclerView, using one view type and one
 * holder, each a 43dp icon over a 12dp label in a pressable container. applyTheme builds a round
 * background and a tint from the current skin colors and keeps them in fields. bind reads those
 * fields, so applyTheme must run before views are bound, or be followed by a notify, for them to
 * show. Container clicks are tracked and then passed to OnSimpleItemClickListener with the
 * position captured at bind time.
 */
package com.zaltatro.common.share.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.share.ShareTextBuilder;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGPressedInnerLinearLayout;

import java.util.List;

public class SimpleShareItemAdapter extends RecyclerView.Adapter {
    protected LayoutInflater inflater;
    public List<ShareItem> items;
    protected Context context;
    private ColorFilter iconColorFilter;
    private GradientDrawable backgroundDrawable;
    private OnSimpleItemClickListener itemClickListener;

    public interface OnSimpleItemClickListener {
        void onItemClick(int position);
    }

    public class SimpleItemViewHolder extends RecyclerView.ViewHolder {
        ImageButton iconButton;
        TextView label;
        KGPressedInnerLinearLayout container;

        public SimpleItemViewHolder(View view) {
            super(view);
            this.iconButton = (ImageButton) view.findViewById(R.id.share_img_button);
            ViewGroup.LayoutParams layoutParams = this.iconButton.getLayoutParams();
            layoutParams.width = DisplayUtils.dpToPx(43.0f);
            layoutParams.height = DisplayUtils.dpToPx(43.0f);
            this.iconButton.setLayoutParams(layoutParams);
            this.label = (TextView) view.findViewById(R.id.share_text);
            this.label.setIncludeFontPadding(false);
            this.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            // The label must sit in a LinearLayout, or this cast throws; the null check only
            // covers a view with no params.
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.label.getLayoutParams();
            if (layoutParams2 != null) {
                layoutParams2.topMargin = DisplayUtils.dpToPx(7.0f);
                this.label.setLayoutParams(layoutParams2);
            }
            this.container = (KGPressedInnerLinearLayout) view.findViewById(R.id.kg_navigation_net_entry_yueku_container);
            // Gravity 1 is Gravity.CENTER_HORIZONTAL.
            this.container.setGravity(1);
        }

        public void bind(final int i) {
            ShareItem shareItem = SimpleShareItemAdapter.this.items.get(i);
            if (shareItem.getBitmap() != null) {
                this.iconButton.setImageBitmap(shareItem.getBitmap());
            } else {
                this.iconButton.setImageResource(shareItem.getIconRes());
            }
            this.container.setContentDescription(shareItem.getName());
            this.label.setText(ShareTextBuilder.resolveChannelName(shareItem, false, false));
            this.container.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    if (SimpleShareItemAdapter.this.itemClickListener != null) {
                        SimpleShareItemAdapter.this.itemClickListener.onItemClick(i);
                    }
                }

                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // Tracking errors are swallowed, so the click still reaches the listener.
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable unused) {
                    }
                    handleClick(view);
                }
            });
            this.container.setStateChangedEnable(true);
            // Only the container is clickable; any listeners on the icon and label are cleared.
            this.iconButton.setOnClickListener(null);
            this.label.setOnClickListener(null);
            // With no theme applied, the icon's filter is left unchanged. Once themed, every icon
            // is tinted except the favorited icon resource, which keeps its own colors.
            if (SimpleShareItemAdapter.this.iconColorFilter != null) {
                if (shareItem.getIconRes() == R.drawable.comm_share_logo_faved) {
                    this.iconButton.setColorFilter((ColorFilter) null);
                } else {
                    this.iconButton.setColorFilter(SimpleShareItemAdapter.this.iconColorFilter);
                }
            }
            if (SimpleShareItemAdapter.this.backgroundDrawable != null) {
                this.iconButton.setBackgroundDrawable(SimpleShareItemAdapter.this.backgroundDrawable);
            }
            // Outer items get 15dp on their edge side and 10dp elsewhere. With three items, item 0
            // gets 15/10, item 1 gets 10/10 and item 2 gets 10/15; a single item gets 15 on both
            // sides.
            this.container.setPadding(i == 0 ? DisplayUtils.dpToPx(15.0f) : DisplayUtils.dpToPx(10.0f), 0, i == SimpleShareItemAdapter.this.items.size() - 1 ? DisplayUtils.dpToPx(15.0f) : DisplayUtils.dpToPx(10.0f), 0);
        }
    }

    public SimpleShareItemAdapter(Context context, List<ShareItem> list, OnSimpleItemClickListener onSimpleItemClickListener) {
        this.itemClickListener = onSimpleItemClickListener;
        this.context = context;
        this.items = list;
        this.inflater = LayoutInflater.from(context);
    }

    public ShareItem getItem(int i) {
        return this.items.get(i);
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = this.inflater.inflate(R.layout.comm_share_item_layout, (ViewGroup) null);
        // Both branches build the same holder, since getItemViewType always returns 0.
        if (i == 0) {
            return new SimpleItemViewHolder(inflate);
        }
        return new SimpleItemViewHolder(inflate);
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemViewType(int i) {
        return 0;
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder uVar, int i) {
        // Type-6 items are always forced visible here.
        if (this.items.get(i).getType() == 6) {
            uVar.itemView.setVisibility(View.VISIBLE);
        }
        if (uVar instanceof SimpleItemViewHolder) {
            ((SimpleItemViewHolder) uVar).bind(i);
        }
    }

    /**
     * Same rule as ShareItemAdapter2: at most one type-8 item, and an index outside 1..size
     * becomes min(2, i), kept within 0..size.
     */
    public void insertFriendItem(int i, Bitmap bitmap) {
        if (this.items == null) {
            return;
        }
        int size = this.items.size();
        if (i <= 0 || i > size) {
            i = Math.max(0, Math.min(Math.min(2, i), size));
        }
        int i2 = 0;
        int i3 = 0;
        while (true) {
            if (i2 >= size) {
                break;
            } else if (this.items.get(i2).getType() == 8) {
                i3 = 1;
                break;
            } else {
                i2++;
            }
        }
        if (i3 == 0) {
            ShareItem shareItem = new ShareItem(R.drawable.comm_share_logo_kugou_selector, "乐享好友", 8);
            shareItem.setBitmap(bitmap);
            this.items.add(i, shareItem);
            notifyDataSetChanged();
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public long getItemId(int i) {
        return i;
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    public void applyTheme() {
        this.backgroundDrawable = new GradientDrawable();
        this.backgroundDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        // A corner radius of 21.5dp is half the 43dp icon size, so the background draws as a
        // circle behind each icon.
        this.backgroundDrawable.setCornerRadius(DisplayUtils.dpToPx(21.5f));
        // The tint uses the skin's COMMON_WIDGET color and the background uses BOLD_LINE. Both are
        // fixed at call time, so a later skin change needs another call and a rebind.
        this.iconColorFilter = SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
    }
}
