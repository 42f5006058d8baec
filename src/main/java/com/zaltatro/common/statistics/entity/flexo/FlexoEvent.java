package com.zaltatro.common.statistics.entity.flexo;

import android.content.Context;

import com.zaltatro.common.statistics.entity.BiKey;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * A BI event that a web page or a mini app reports under its key; the page's own parameters go in
 * through setCustomParamMap.
 */
public class FlexoEvent extends StatisticsEvent {

    public FlexoEvent(Context context, BiKey key) {
        super(context, key);
    }
}
