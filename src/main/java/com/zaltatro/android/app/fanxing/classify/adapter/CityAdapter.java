/*
 * Lists cities in a RecyclerView and keeps a single selection, held both as a position and as the
 * TextView that currently has the selected style. A tap restyles the old and new views in place
 * instead of rebinding. It then reports the city, its position, the source index given to
 * setCities and whether the selection actually changed. setCities replaces the data and clears the
 * selection.
 */
package com.zaltatro.android.app.fanxing.classify.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.classify.convert.TabStyleHelper;
import com.zaltatro.android.app.fanxing.classify.entity.City;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<City> cities;
    /**
     * -1 means no city is selected; setCities resets it to this.
     */
    private int selectedPosition = -1;
    /**
     * Name view that currently has the selected style, so a tap can clear it without a full
     * rebind.
     */
    private View selectedView;
    private int sourceIndex = -1;
    private CitySelectListener listener;

    public CityAdapter(Context context) {
        this.context = context;
    }

    public void setCities(List<City> list, int source) {
        cities = list;
        selectedPosition = -1;
        selectedView = null;
        sourceIndex = source;
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the value; the selected style appears when rows are next bound, since nothing is
     * notified here.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setCitySelectListener(CitySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.ui, viewGroup, false);
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder u, int i) {
        final CityViewHolder holder = (CityViewHolder) u;

        // An out-of-range position leaves the holder showing whatever it showed before.
        if (i < 0 || i >= getItemCount()) {
            return;
        }
        final City city = cities.get(i);
        holder.bind(city);

        // Captured at bind time, so a click reports the position the row had when it was last
        // bound.
        final int position = i;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                // 是否切换了选择
                boolean isCitySwitched = false;
                // Tapping the row that is already selected skips restyling but still calls the
                // listener, with isSwitched false.
                if (position != selectedPosition) {
                    selectedPosition = position;
                    if (selectedView != null) {
                        TabStyleHelper.setViewSelected(selectedView, false);
                    }
                    TabStyleHelper.setTabSelected(holder.cityNameView, true);
                    selectedView = holder.cityNameView;
                    isCitySwitched = true;
                }
                // 事件回调
                if (listener != null) {
                    listener.onCitySelected(city, position, sourceIndex, isCitySwitched);
                }
            }
        });

        // Each bind sets the style explicitly because holders are recycled; the selected row also
        // becomes selectedView so a later tap can remove its style.
        if (i == selectedPosition) {
            selectedView = holder.cityNameView;
            TabStyleHelper.setTabSelected(holder.cityNameView, true);
        } else {
            TabStyleHelper.setTabSelected(holder.cityNameView, false);
        }
    }

    @Override
    public int getItemCount() {
        return cities != null ? cities.size() : 0;
    }


    public interface CitySelectListener {
        void onCitySelected(City city, int position, int sourceIndex, boolean isSwitched);
    }

    public static class CityViewHolder extends RecyclerView.ViewHolder {
        private TextView cityNameView;

        public CityViewHolder(View itemView) {
            super(itemView);
            cityNameView = (TextView) itemView.findViewById(R.id.g0k);
        }

        public void bind(City city) {
            cityNameView.setText(city.cityName);
        }
    }
}
