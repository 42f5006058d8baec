/*
 * Feeds a ListView with a city list that mixes letter header rows and city rows, taken from a
 * CityList. setData copies the entries and keeps the list for its index map. getView picks the
 * header or city layout from isHeader and reuses views through a holder stored in the view tag.
 * The click listener is attached to a city row only when that row is inflated, so it must be set
 * before the list creates rows.
 */
package com.zaltatro.android.concerts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.concerts.entity.CityEntry;
import com.zaltatro.android.concerts.entity.CityList;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CityListAdapter extends BaseAdapter {

    private ArrayList<CityEntry> items = new ArrayList<>();
    private Context context;
    private View.OnClickListener clickListener;

    /**
     * Header rows fill only titleView; container and divider stay null for them.
     */
    class CityViewHolder {
        TextView titleView;
        View container;
        View divider;
    }

    public CityListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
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
    public long getItemId(int position) {
        // Every item reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns (0 header, 1 city), so a recycled view
        // is only handed back to the same layout type.
        return 2;
    }

    public CityEntry getCityItem(int position) {
        return (CityEntry) getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        CityEntry item = getCityItem(position);
        return item.isHeader() ? 0 : 1;
    }

    private long lastGetViewTime;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The timestamp is used only for the verbose timing log below.
        lastGetViewTime = System.currentTimeMillis();
        if (getItemViewType(position) == 0) {
            convertView = getSectionView(position, convertView, parent);
        } else if (getItemViewType(position) == 1) {
            convertView = getCityView(position, convertView, parent);
        }
        DebugLog.verbose("Concert", "CityListAdapter getView position@" + position + " used time@" + (System.currentTimeMillis() - lastGetViewTime));
        return convertView;
    }

    private View getCityView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        if (convertView == null) {
            holder = new CityViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.aaz, parent, false);
            holder.container = convertView.findViewById(R.id.b4m);
            holder.titleView = (TextView) convertView.findViewById(R.id.b4n);
            holder.container.setOnClickListener(clickListener);
            holder.divider = convertView.findViewById(com.zaltatro.common.R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        holder.titleView.setText(getCityItem(position).getName());
        holder.container.setContentDescription(getCityItem(position).getName());
        // The divider is hidden when shouldShowDivider is true, that is, before a change of
        // letter. It stays visible between cities of the same letter and on the last row.
        holder.divider.setVisibility(shouldShowDivider(position) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private boolean shouldShowDivider(int position) {
        // The last-index check short-circuits first, so position + 1 is never read past the end.
        // For example, with 5 items, position 4 returns false.
        return position != getCount() - 1 && getCityItem(position).getLetter() != getCityItem(position+1).getLetter();
    }

    private View getSectionView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        if (convertView == null) {
            holder = new CityViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.aay, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.b4q);
            // Clears click handling on the header title so tapping a letter header does nothing.
            holder.titleView.setOnClickListener(null);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        holder.titleView.setText(String.valueOf(getCityItem(position).getLetter()));
        return convertView;
    }

    public String getSectionTitle(int position) {
        // Returns "" when position is past the end instead of throwing.
        return items.size() > position ? String.valueOf(getCityItem(position).getLetter()) : "";
    }

    /**
     * cityList must be non-null. This method does not notify the list, so the caller must call
     * notifyDataSetChanged afterward.
     */
    public void setData(CityList cityList) {
        items.clear();
        items.addAll(cityList.getItems());
        this.cityList = cityList;
    }

    private CityList cityList;

    /**
     * Returns null until setData has been called.
     */
    public LinkedHashMap<String, Integer> getIndexMap() {
        if(cityList == null){
            return null;
        }
        return cityList.getIndexMap();
    }

}
