/*
 * Horizontal strip that builds one DynamicWellChosenUnitView card for each non-null unit and
 * reports one exposure statistics event per card. setData replaces the unit list and the shared
 * click listener and rebuilds every child, so each call sends the exposure events again. Each unit
 * is passed to its card as the header, together with the unit's own item list.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.musiczone.view.DynamicSkinLinearLayout;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class DynamicWellChosenView extends DynamicSkinLinearLayout {
    private List<WellChosenUnit> units = new ArrayList<>();
    private DynamicWellChosenUnitView.UnitClickListener listener = null;

    public DynamicWellChosenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicWellChosenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setData(List<WellChosenUnit> units, DynamicWellChosenUnitView.UnitClickListener listener) {
        this.units = units;
        this.listener = listener;
        rebuildViews();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    private void rebuildViews() {
        removeAllViews();
        if (units == null || units.size() < 1) return;
        // Steps back over trailing nulls so the right margin goes to the last card actually shown:
        // for [A, B, null] lastIndex is 1, and an all-null list leaves it at -1, so no card gets
        // it.
        int lastIndex = units.size()-1;
        while (lastIndex >= 0 && units.get(lastIndex) == null) --lastIndex;
        for (int i=0; i<units.size(); ++i) {
            WellChosenUnit unit = units.get(i);
            if (unit == null) continue;
            DynamicWellChosenUnitView unitView = new DynamicWellChosenUnitView(getContext());
            // Cards are 230 dp wide with a 15 dp gap on the left; their height follows their
            // content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(230.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DisplayUtils.dip2px(15.0f);
            if (i==lastIndex) params.rightMargin = DisplayUtils.dip2px(15.0f);
            unitView.setLayoutParams(params);
            unitView.setData(unit, unit.getItems());

            StringBuilder sb = new StringBuilder();
            // Each segment is jumpType,circleId,activityId,url followed by a semicolon. The unit's
            // own segment comes first, so the builder is never empty here and the event is sent
            // for every card.
            sb.append(unit.getJumpType() +"," + unit.getCircleId() + ","+unit.getActivityId() + "," + unit.getUrl() + ";");

            if(unit.getItems()!=null)
            {
                // Walks the full item list, not only the three rows the card shows, and skips
                // entries that are null or not a WellChosenItem.
                for(DynamicWellChosenUnitView.UnitItem rItem : unit.getItems() )
                {
                    if(rItem==null || !(rItem instanceof  WellChosenItem)){
                        continue;
                    }
                    WellChosenItem item = (WellChosenItem)rItem;
                    sb.append(item.getJumpType() +"," + item.getCircleId() + ","+item.getActivityId() + "," + item.getUrl() + ";");
                }
            }

            if(sb.length()>0)
            {
                StatisticsReporter.trace(
                        new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.WELL_CHOSEN_EXPOSE)
                        .setSvar2(sb.toString())
                );
            }
            

            unitView.setCallback(listener);
            addView(unitView);
        }
    }
}
