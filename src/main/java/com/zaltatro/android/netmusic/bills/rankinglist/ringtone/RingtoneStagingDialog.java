/*
 * Builds a two-wheel picker dialog. The left wheel lists the period keys of the entity's sorted
 * map, and the right wheel lists the volume names of the chosen period. The constructor inflates
 * the title and the picker, wires the buttons, loads the periods and fills both wheels at the
 * given start indexes. A settled change of the period wheel rebuilds the volume adapter. The
 * confirm option calls the listener with a null view, and the caller then reads getSelectedInfo
 * and maps the indexes back through getVolumeId and getVolumeTime.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.ringtone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.widget.wheel.WheelChangedListener;
import com.zaltatro.android.common.widget.wheel.WheelScrollListener;
import com.zaltatro.android.common.widget.wheel.WheelView;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingWheelAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.ActionSheetClickListener;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.module.ringtone.model.RingtoneStagingRetEntity;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.TreeMap;

public class RingtoneStagingDialog {
    private Context context;
    private BaseFragmentDialog dialog;

    protected TextView titleView = null;
    /**
     * True while the period wheel is being dragged, so intermediate changes do not rebuild the
     * volume wheel; the rebuild happens once when the scroll finishes.
     */
    private boolean isScrolling = false;
    private final int visibleCount = 5;

    private ArrayList<String> periodNames;
    /**
     * Being a TreeMap, its keys iterate in sorted order, so periodNames index i always names the
     * i-th key.
     */
    private TreeMap<String, ArrayList<RingtoneStagingRetEntity.RingtoneStagingVol>> volumeInfos;  // 所有期数信息列表，有序

    private RingtoneStagingRetEntity retEntity;

    private WheelView periodWheel, volumeWheel;
    private RankingWheelAdapter periodAdapter, volumeAdapter;
    /**
     * initialPeriod and initialVolume must be valid indexes into their lists. initialVolume is
     * reused as the selected volume on every volume rebuild.
     */
    private int initialPeriod, initialVolume;

    public View.OnClickListener confirmListener;




    public RingtoneStagingDialog(Context context, RingtoneStagingRetEntity retEntity, int initPeriod, int initVolume) {

        this.context = context;
        this.retEntity = retEntity;
        initialPeriod = initPeriod;
        initialVolume = initVolume;

        dialog = new BaseFragmentDialog(context);
        dialog.setTitleView(createTitleView());
        dialog.addBodyView(createPickerView());
        dialog.setNegativeHint("取消");
        dialog.addOptionRow("确定");
        dialog.setOnDialogClickListener(new ActionSheetClickListener() {
            @Override
            public void onOptionClick(DialogOption dialogOption) {
                // Without a listener, confirm neither reports nor calls back. The listener
                // receives null instead of a view.
                if (confirmListener != null) {
                    StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.newMarkView).setSvar1("确定选择"));
                    confirmListener.onClick(null);
                }
            }

            @Override
            public void onNegativeClick() {
                StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.newMarkView).setSvar1("主动关闭"));
            }
        });

        // Must run after createPickerView (called above) has assigned periodWheel and volumeWheel,
        // which setupPeriodWheel uses.
        loadPeriods();
        setupPeriodWheel();

    }

    private View createTitleView() {
        View titleView = LayoutInflater.from(context).inflate(R.layout.hq, null);
        TextView tv = (TextView) titleView.findViewById(R.id.yt);
        tv.setText("选择期数");
        return titleView;
    }
    
    private View createPickerView() {
        View view = LayoutInflater.from(context).inflate(R.layout.ace, null);
        periodWheel = (WheelView) view.findViewById(R.id.ebw);
        volumeWheel = (WheelView) view.findViewById(R.id.cmp);
        periodWheel.setVisibleItems(visibleCount);

        periodWheel.addChangedListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateSelection(wheel);
                if (!isScrolling) {
                    // resolveIndex turns the wheel's item position into an index into periodNames.
                    String name = periodNames.get(((RankingWheelAdapter)wheel.getViewAdapter()).resolveIndex(newValue));
                    updateVolumeWheel(name);
                }
            }
        });

        periodWheel.addScrollListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheelView) {
                isScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheelView) {
                isScrolling = false;
                updateSelection(wheelView);
                // Settling on any period other than the starting one sets initialVolume to 0, so
                // that period opens at its first volume. Once reset, it stays 0 even if the user
                // scrolls back.
                if (((RankingWheelAdapter)wheelView.getViewAdapter()).resolveIndex(wheelView.getCurrentItem()) != initialPeriod) {
                    //滚动了period滚轮，则volume滚轮清零
                    initialVolume = 0;
                }
                String name = periodNames.get(((RankingWheelAdapter)wheelView.getViewAdapter()).resolveIndex(periodWheel.getCurrentItem()));
                updateVolumeWheel(name);
            }
        });

        volumeWheel.addChangedListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only highlights the new item; volume changes need no further work until
                // getSelectedInfo reads the wheel.
                updateSelection(wheel);
            }
        });
        volumeWheel.addScrollListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheelView) {
            }

            @Override
            public void onScrollingFinished(WheelView wheelView) {
                updateSelection(wheelView);
            }
        });
        
        return view;
    }

    private void updateSelection(WheelView wheel) {
        RankingWheelAdapter adapter = (RankingWheelAdapter) wheel.getViewAdapter();
        // Moves the highlight to the centred item and redraws the wheel.
        adapter.setSelectedIndex(adapter.resolveIndex(wheel.getCurrentItem()));
        wheel.invalidateWheel(false);
    }

    private void loadPeriods() {
        periodNames = new ArrayList<String>(0);
        volumeInfos = retEntity.getInfos();
        // Copies the keys in the map's sorted order. Wheel indexes depend on this order.
        for (String key : volumeInfos.keySet()) // 按键进行有序遍历
            periodNames.add(key);
    }

    private void setupPeriodWheel() {
        periodAdapter = new RankingWheelAdapter(context, periodNames);
        // With an empty map, periodNames.get below throws, so the entity needs at least one
        // period.
        periodAdapter.setSelectedIndex(initialPeriod);
        periodWheel.setViewAdapter(periodAdapter);

        periodWheel.setCurrentItem(initialPeriod);
        // Fills the volume wheel for the start period, using initialVolume as its start position.
        String name = periodNames.get(initialPeriod);
        updateVolumeWheel(name);
    }

    private ArrayList<String> buildVolumeNames(ArrayList<RingtoneStagingRetEntity.RingtoneStagingVol> volumes) {
        ArrayList<String> volumeNames = new ArrayList<String>(0);
        for (int i = 0; i < volumes.size(); i++) {
            volumeNames.add(volumes.get(i).getVolume_Name());
        }

        return volumeNames;
    }

    private void updateVolumeWheel(String key) {
        // Returns without touching the volume wheel when there are no periods.
        if (volumeInfos == null || volumeInfos.size() == 0)
            return;
        else {
            // key is one of periodNames, which all come from this map, so a list is found.
            ArrayList<RingtoneStagingRetEntity.RingtoneStagingVol> volumes = volumeInfos.get(key);
            ArrayList<String> volumeNames = buildVolumeNames(volumes);
            // A new adapter is built for each period, because volume lists differ in length per
            // period.
            volumeAdapter = new RankingWheelAdapter(context,volumeNames);
            volumeAdapter.setTextSize(18);  //设置字体大小
            // initialVolume must be below the new list's size: 0 after a period change, otherwise
            // the constructor's value.
            volumeAdapter.setSelectedIndex(initialVolume);
            volumeWheel.setViewAdapter(volumeAdapter);
            volumeWheel.setCurrentItem(initialVolume);
        }
    }

    public String[] getSelectedInfo() {   // result[0] is period, result[1] is volume, result[2] is period index, result[3] is volume index
        String[] result = new String[4];
        int periodIndex = periodAdapter.resolveIndex(periodWheel.getCurrentItem());
        int volumeIndex = volumeAdapter.resolveIndex(volumeWheel.getCurrentItem());
        // The volume name is looked up in the selected period's list, so both wheels must reflect
        // the same period. For example, period index 2 and volume index 0 give {periodNames[2],
        // name of that period's first volume, "2", "0"}.
        result[0] = periodNames.get(periodAdapter.resolveIndex(periodWheel.getCurrentItem()));
        result[1] = volumeInfos.get(result[0]).get(volumeAdapter.resolveIndex(volumeWheel.getCurrentItem())).getVolume_Name();
        result[2] = String.valueOf(periodIndex);
        result[3] = String.valueOf(volumeIndex);

        return result;
    }

    /**
     * Takes the indexes that getSelectedInfo returns as text, after they are parsed back to int,
     * and looks the entry up again by period name.
     */
    public String getVolumeId(int periodIndex, int volumeIndex) {
        String period = periodNames.get(periodIndex);
        return retEntity.getInfos().get(period).get(volumeIndex).getId();
    }

    public int getVolumeTime(int periodIndex, int volumeIndex) {
        String period = periodNames.get(periodIndex);
        return retEntity.getInfos().get(period).get(volumeIndex).getVolume_time();
    }

    
    public boolean isShowing() {
        return dialog.isShowing();
    }
    
    public void dismiss() {
        dialog.dismiss();
    }
    
    public void show() {
        dialog.show();
    }

    public void setOnConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
