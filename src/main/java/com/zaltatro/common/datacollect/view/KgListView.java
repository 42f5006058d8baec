package com.zaltatro.common.datacollect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.common.datacollect.DataCollector;

/**
 * A ListView whose item clicks the data collector records.
 */
public class KgListView extends ListView {
    public KgListView(Context context) {
        super(context);
    }

    public KgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        DataCollector.getInstance().trackItemClick(this, view, position, id);
        return super.performItemClick(view, position, id);
    }
}
