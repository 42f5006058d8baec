/*
 * Lists hero groups vertically, each row showing a type icon, a type name and a nested five-column
 * grid of that group's heroes. setGroups drops groups that have no heroes and then rebinds. Each
 * row holder owns its own HeroAdapter, created with the category id, refresh mode and fromOut flag
 * given here. On bind it passes that adapter the group's type id and hero list. The last row gets
 * a 100dp bottom margin and every other row is reset to zero.
 */
package com.zaltatro.android.app.fanxing.category.ui;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.widget.GridSpacingDecoration;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.category.entity.HeroGroupItem;

import java.util.Iterator;
import java.util.List;

public class HeroGroupAdapter extends RecyclerView.Adapter<HeroGroupAdapter.GroupViewHolder> {

    private final Activity activity;
    private List<HeroGroupItem> groups;
    /**
     * Maps a group's typeId to its icon; ids 1 to 6 are filled in the constructor and any other id
     * reads back the SparseIntArray default of 0.
     */
    private SparseIntArray iconMap = new SparseIntArray();
    private int categoryId;
    private int refreshMode;
    private int bottomMargin;
    private boolean fromOut;

    public HeroGroupAdapter(Activity activity, int categoryId, int refreshMode, boolean fromOut) {
        iconMap.put(1, R.drawable.dqe);
        iconMap.put(2, R.drawable.dqh);
        iconMap.put(3, R.drawable.dqf);
        iconMap.put(4, R.drawable.dqj);
        iconMap.put(5, R.drawable.dqi);
        iconMap.put(6, R.drawable.dqg);
        this.activity = activity;
        this.categoryId = categoryId;
        this.refreshMode = refreshMode;
        bottomMargin = DisplayUtils.dipToPx(this.activity, 100f);
        this.fromOut = fromOut;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(activity).inflate(R.layout.q2, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(GroupViewHolder holder, int position) {
        if (groups != null && position >= 0 && position < groups.size()) {
            holder.bind(groups.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    /**
     * Filtering runs through an iterator over the list that was passed in, so null and empty
     * groups are removed from the caller's own list, which must therefore be modifiable; for
     * example [A with 3 heroes, null, B with 0 heroes] is left as just [A].
     */
    public void setGroups(List<HeroGroupItem> groups) {
        this.groups = groups;
        Iterator<HeroGroupItem> iterator = this.groups.iterator();
        while (iterator.hasNext()) {
            HeroGroupItem item = iterator.next();
            if (item == null || item.heroList == null || item.heroList.size() <= 0) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private ImageView icon;
        private TextView title;
        private HeroAdapter heroAdapter;

        public GroupViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.fnz);
            icon = (ImageView) view.findViewById(R.id.fnx);
            title = (TextView) view.findViewById(R.id.fny);

            // Each row's grid gets its decoration, layout manager and adapter once, at holder
            // creation; later binds only swap the hero list, so the nested views are reused across
            // groups.
            recyclerView.addItemDecoration(new GridSpacingDecoration(5, DisplayUtils.dipToPx(activity, 8.0f), false));
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 5, GridLayoutManager.VERTICAL, false));
            heroAdapter = new HeroAdapter(activity, categoryId, refreshMode, fromOut);
            recyclerView.setAdapter(heroAdapter);
        }

        public void bind(final HeroGroupItem group, int position) {
            if (group != null) {
                icon.setImageResource(iconMap.get(group.typeId));
                title.setText(group.typeName);
                heroAdapter.setHeroes(group.typeId, group.heroList);
                heroAdapter.notifyDataSetChanged();
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    // Recycled holders can move between the last row and other rows, so the margin
                    // is written on every bind in both directions, changing the existing params
                    // object in place.
                    if (position == groups.size() - 1) {
                        marginLayoutParams.bottomMargin = bottomMargin;
                    } else {
                        marginLayoutParams.bottomMargin = 0;
                    }
                }
            }
        }
    }
}
