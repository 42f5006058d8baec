/*
 * Lists mini apps in a recycler view, each row showing an icon, name, optional description, a
 * "new" badge and a check mark. Callers hand rows to setItems and the selected ids to
 * setSelectedIds, and each call redraws the whole list. Each row holder reads both the shared item
 * list and the selected set when it binds. On the first bound row flagged new, it also fetches an
 * id set from the CollectSource given to the constructor. The adapter then keeps that set for its
 * whole life.
 */
package com.zaltatro.android.app.miniapp.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.home.entity.SimpleItemEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

public class SimpleMiniAppAdapter extends KGRecyclerView.Adapter {


    private Context context;

    /**
     * Owned list that setItems clears and refills rather than replaces, so a list returned earlier
     * by getItems shows later changes.
     */
    private ArrayList<SimpleItemEntity> items = new ArrayList<>();

    /**
     * Stays null until a row with is_new equal to 1 is bound, then holds the source's set; nothing
     * shown resets it.
     */
    private HashSet<String> newItemIds;

    /**
     * Starts empty so rows can bind before any selection arrives.
     */
    private HashSet<String> selectedIds = new HashSet<>();

    private CollectSource provider;

    public SimpleMiniAppAdapter(Context context, CollectSource provider) {
        this.context = context;
        this.provider = provider;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout params on the XML root are not applied to
        // the row.
        View view = LayoutInflater.from(context).inflate(R.layout.bwv, null);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.bind(items, position);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }


    /**
     * Copies the given rows into the owned list; a null argument throws from addAll.
     */
    public void setItems(ArrayList<SimpleItemEntity> list) {
        this.items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<SimpleItemEntity> getItems() {
        return items;
    }

    /**
     * Keeps the caller's set itself, not a copy, so later changes to it show on the next bind; it
     * must not be null because bindItem calls contains on it.
     */
    public void setSelectedIds(HashSet<String> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public HashSet<String> getSelectedIds() {
        return selectedIds;
    }

    private class ItemViewHolder extends KGRecyclerView.ViewHolder {

        View itemView;
        ImageView icon;
        TextView newBadge;
        TextView nameView;
        TextView descView;
        ImageView checkMark;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            applySkin(this.itemView);
            icon = (ImageView) itemView.findViewById(R.id.ks4);
            newBadge = (TextView) itemView.findViewById(R.id.ks5);
            nameView = (TextView) itemView.findViewById(R.id.e0m);
            descView = (TextView) itemView.findViewById(R.id.ks7);
            checkMark = (ImageView) itemView.findViewById(R.id.ks6);
        }

        /**
         * Resolves the list selector drawable through SkinManager2 so rows follow the current
         * skin. It uses setBackground from API 16 and the deprecated setter below that.
         */
        private void applySkin(View itemView) {
            if (itemView == null) {
                return;
            }
            int resId = R.drawable.skin_list_selector;
            Drawable drawable = itemView.getContext().getResources().getDrawable(resId);
            drawable = SkinManager2.getInstance().getSkinDrawable(drawable);
            if (Build.VERSION.SDK_INT >= 16) {
                itemView.setBackground(drawable);
            } else //noinspection deprecation
            {
                itemView.setBackgroundDrawable(drawable);
            }
        }

        /**
         * A null list or negative position leaves the row as it was; a position past the end still
         * throws from get.
         */
        public void bind(ArrayList<SimpleItemEntity> data, int position) {
            if (data == null || position < 0) {
                return;
            }
            bindItem(data, position);
        }

        private void bindItem(ArrayList<SimpleItemEntity> data, int position) {
            SimpleItemEntity entity = data.get(position);
            itemView.setEnabled(true);
            // The bound entity is stored as the tag so code holding only the view can recover its
            // item.
            itemView.setTag(entity);
            Glide.with(context).load(entity.icon).placeholder(R.drawable.d3l).into(icon);
            if (1 == entity.is_new) {
                // the id set is fetched from the source once and reused for every item
                if (newItemIds == null) {
                    newItemIds = provider.getCollectIds();
                }

                // Example: is_new 1 with id "a" shows the badge only if "a" is absent from the
                // source's set; once "a" is present the badge is hidden.
                if (!newItemIds.contains(entity.id)) {
                    newBadge.setVisibility(View.VISIBLE);
                } else {
                    newBadge.setVisibility(View.INVISIBLE);
                }
            } else {
                newBadge.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(entity.name)) {
                nameView.setText(entity.name);
            } else {
                // Cleared explicitly so a recycled row does not keep the previous item's name.
                nameView.setText("");
            }
            if (!TextUtils.isEmpty(entity.desc)) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(entity.desc);
            } else {
                // GONE frees the description's space, while the badge and check mark use INVISIBLE
                // and keep theirs.
                descView.setVisibility(View.GONE);
            }

            if (selectedIds.contains(entity.id)) {
                checkMark.setVisibility(View.VISIBLE);
            } else {
                checkMark.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void refresh(Object data, int pos) {
            bind((ArrayList<SimpleItemEntity>) data, pos);
        }
    }

    /**
     * Supplies the ids whose rows never show the "new" badge; the adapter asks for them lazily,
     * from inside bind.
     */
    public interface CollectSource {
        HashSet<String> getCollectIds();
    }
}
