package com.zaltatro.android.app.navigation.localentry;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a local entry's switcher and the views they are shown in: each view holds an
 * ItemViewHolder as its tag, with the item it shows now. bindNext fills a view with the item after
 * the one shown last, from the first again after the last.
 */
public class LocalEntryRotator {

    public static class ItemViewHolder {
        public EntryItem item;
        ImageView imageView;
        TextView titleView;
        TextView subtitleView;
    }

    private final List<EntryItem> items = new ArrayList<>();
    private int position = -1;

    public List<EntryItem> getItems() {
        return items.isEmpty() ? null : new ArrayList<>(items);
    }

    /** Replaces the items; null or empty leaves none. The rotation starts again at the first. */
    public void setItems(List<EntryItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        position = -1;
    }

    public int getCount() {
        return items.size();
    }

    /** A view for one item, with its holder as the tag. */
    public View makeView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ItemViewHolder holder = new ItemViewHolder();
        int size = DisplayUtils.dp2px(25);
        holder.imageView = new ImageView(context);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(holder.imageView, new LinearLayout.LayoutParams(size, size));
        holder.titleView = new TextView(context);
        holder.titleView.setSingleLine();
        holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
        holder.titleView.setPadding(DisplayUtils.dp2px(6), 0, DisplayUtils.dp2px(4), 0);
        layout.addView(holder.titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        holder.subtitleView = new TextView(context);
        holder.subtitleView.setSingleLine();
        layout.addView(holder.subtitleView);
        layout.setTag(holder);
        return layout;
    }

    /** Fills the view with the next item; false when there is none. */
    public boolean bindNext(View view) {
        if (items.isEmpty() || view == null || !(view.getTag() instanceof ItemViewHolder)) {
            return false;
        }
        position = (position + 1) % items.size();
        EntryItem item = items.get(position);
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        holder.item = item;
        holder.titleView.setText(item.title);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.official ? item.iconRes : 0, 0);
        holder.subtitleView.setText(item.subtitle);
        holder.subtitleView.setVisibility(TextUtils.isEmpty(item.subtitle) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(item.imageUrl)) {
            holder.imageView.setImageDrawable(null);
        } else {
            Glide.with(view.getContext()).load(item.imageUrl).into(holder.imageView);
        }
        return true;
    }
}
