/*
 * Reports each visible follow-tab DynamicEntity row once, sending one event per row that carries
 * its one-based position. Rows are ListEntry items, and a row is treated as reported once its
 * state is 2. The record of what has been reported therefore lives on the list items rather than
 * in the handler.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Message;
import android.widget.ListAdapter;

import com.zaltatro.android.musiccircle.adapter2.ListEntry;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class FollowTabExposureHandler extends ListExposureHandler {
    @Override
    protected boolean handleExposureMessage(Message msg) {
        // msg.obj itself must be a ListAdapter; it is unwrapped only after this check.
        if (!(msg.obj instanceof ListAdapter)) {
            return false;
        }
        ListAdapter adapter = unwrapAdapter(msg.obj);
        int firstPosition = msg.arg1;
        int length = msg.arg2;
        // drop the visible header rows from the visible count
        if (firstPosition <= getHeaderCount(msg.obj)) {
            length = msg.arg2 - (getHeaderCount(msg.obj) - firstPosition);
        }
        // Once headers are removed from the count, the start is converted to an adapter index and
        // clamped at zero.
        firstPosition = msg.arg1 - getHeaderCount(msg.obj);
        if(firstPosition <0){
            firstPosition=0;
        }
        // Example: arg1 = 0, one header and arg2 = 6 give length 5, start 0, and then a bound of
        // 4, so indices 0 to 3 are scanned and the last visible row is not.
        length=firstPosition+ length -1;
        if (length < 1) {
            return false;
        }
        for (int i = Math.max(firstPosition, 0); i < length; i++) {
            if (i >= adapter.getCount()) {
                continue;
            }
            Object item_object = adapter.getItem(i);
            if (item_object instanceof ListEntry) {
                ListEntry listItem = (ListEntry) item_object;
                // State 2 marks a row as already reported; it is set right after the row's event
                // is sent.
                if (listItem.getState() != 2) {
                    // Index 0 and later indices build the same event; in both cases svar2 is the
                    // index plus one, so index 3 is sent as "4".
                    if (i == 0) {
                        if (listItem.getData() instanceof DynamicEntity) {
                            DynamicEntity dy=(DynamicEntity)listItem.getData();
                            // Each event sends a fixed fo label, the entity's pageTitle as ft, and
                            // its displayTime as svar1.
                            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                                    EasyTraceKeys.FOLLOW_TAB_DYNAMIC_EXPOSURE).setFt(dy.pageTitle).setFo("我的-关注tab").setSvar1(dy.displayTime).setSvar2(String.valueOf(1)));
                            listItem.setState(2);
                        }
                    }else  if (i>0&&listItem.getData() instanceof DynamicEntity){
                        if(i<length){
                            DynamicEntity dy=(DynamicEntity)listItem.getData();
                            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                                    EasyTraceKeys.FOLLOW_TAB_DYNAMIC_EXPOSURE).setFt(dy.pageTitle).setFo("我的-关注tab").setSvar1(dy.displayTime).setSvar2(String.valueOf(i+1)));
                            listItem.setState(2);
                        }
                    }
                }
            }
        }
        return true;
    }
}
