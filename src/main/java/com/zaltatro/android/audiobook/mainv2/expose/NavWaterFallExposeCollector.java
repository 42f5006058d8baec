/*
 * Reports exposure of the radio modules in a waterfall feed backed by a TabtingListAdapter.
 * handleExposureMessage reads the visible range from the RecyclerView's LinearLayoutManager rather
 * than from the message arguments, and converts it to adapter indexes. For each visible RadioModel
 * whose row view can be found and whose holder is one of the two radio holder types, it asks the
 * holder for its entries and sends them through NavStatistics.exposeModuleSafe with this
 * collector's moduleName. This class adds nothing to a buffer; each module is reported as soon as
 * it is found.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.tabting.adapter.TabtingListAdapter;
import com.zaltatro.android.app.tabting.holder.VoiceRadioViewHolder;
import com.zaltatro.android.app.tabting.holder.VoiceRadioViewHolder2;
import com.zaltatro.android.app.tabting.feed.model.RadioModel;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.base.RecyclerExposePage;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 瀑布流模块曝光收集
 */
public class NavWaterFallExposeCollector extends RecyclerExposePage {
    /**
     * The shorter constructors fill in an empty parent page name and then an empty module title.
     */
    public NavWaterFallExposeCollector(String moduleName) {
        this("" , moduleName);
    }

    public NavWaterFallExposeCollector(String parentPageName, String moduleName) {
        this(parentPageName , moduleName , "");
    }

    public NavWaterFallExposeCollector(String parentPageName, String moduleName, String moduleTitle) {
        super(parentPageName, moduleName , moduleTitle);
    }

    @Override
    protected boolean handleExposureMessage(Message obj) {
        super.handleExposureMessage(obj);

        if (DebugLog.enabled) {
            DebugLog.d(logTag, "onHandle.adapter:" + ((obj.obj == null) ? "" : obj.obj.getClass().getSimpleName()));
        }
        if (!(obj.obj instanceof TabtingListAdapter)) {
            return false;
        }
        TabtingListAdapter adapter = (TabtingListAdapter) obj.obj;
        int firstIndex = 0;
        int lastIndex = 0;
        int exposeCount = 0;
        int headerCount = 0;
        try {
            // A missing RecyclerView or layout manager throws NullPointerException here, which
            // ends the message with false.
            LinearLayoutManager layoutManager = (LinearLayoutManager) adapter.getRecyclerView().getLayoutManager();
            // One is taken off each layout position; with nothing visible both finds return -1, so
            // firstIndex and lastIndex are -2, exposeCount is 1 and its single index is negative
            // and skipped.
            firstIndex = layoutManager.findFirstVisibleItemPosition() - 1;
            lastIndex = layoutManager.findLastVisibleItemPosition() - 1;
            exposeCount = lastIndex - firstIndex + 1;
            headerCount = getHeaderCount(obj.obj);
        }catch (NullPointerException e){
            e.printStackTrace();
            return false;
        }
        // Example: visible layout positions 3 to 6 with one header give firstIndex 2, exposeCount
        // 4 and startIndex 1, so indexes 1 to 4 are checked.
        int startIndex = firstIndex - headerCount; //减掉头部

        if (DebugLog.enabled) {
            DebugLog.d(logTag, "onHandle:" + firstIndex + "," + exposeCount + "," + startIndex+",dadapterCount:"+adapter.getCount());
        }
        for (int i = 0; i < exposeCount; i++) {
            int j = startIndex+i;
            // Indexes below zero or at or past getCount are skipped rather than read.
            if(j>=0 && j<adapter.getCount()) {
                if (DebugLog.enabled) {
                    DebugLog.d(logTag, "onHandle.index:" + j);
                }
                try {
                    Object obj1 = adapter.getItems().get(j);
                    if (obj1!=null && obj1 instanceof RadioModel) {

                        RadioModel moreModel = (RadioModel) obj1;
                        if(!isCommAdapterReady(adapter)) {
                            //直接过滤掉
                            continue;
                        }
                        // The row view is looked up at layout position j + 1, so in the example
                        // above indexes 1 to 4 look up positions 2 to 5.
                        int childIndex = j+1;
                        RecyclerView.ViewHolder viewHodler = null;
                        View itemView = null;
                        try {
                            RecyclerView.LayoutManager layoutManager = adapter.getRecyclerView().getLayoutManager();
                            itemView = layoutManager.findViewByPosition(childIndex);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        if (itemView == null) {
                            //没有可视，直接过滤掉
                            continue;
                        }
                        viewHodler = adapter.getRecyclerView().getChildViewHolder(itemView);
                        // Only the two radio holder types are reported, and only when the model's
                        // radioList has entries.
                        if ((viewHodler instanceof VoiceRadioViewHolder2 || viewHodler instanceof VoiceRadioViewHolder)
                            && CollectionUtils.isNotEmpty(moreModel.radioList)) {

                            if (viewHodler instanceof VoiceRadioViewHolder2) {
                                VoiceRadioViewHolder2 holder = (VoiceRadioViewHolder2) viewHodler;
                                // The two holder types hand out their entries through different
                                // methods, getExposedItems and getVisibleItems, but both results
                                // are reported the same way.
                                List<NavItem> items = holder.getExposedItems();
                                NavStatistics.exposeModuleSafe(moduleName, KGCommonApplication.getContext()
                                        .getString(R.string.lbook_mav_waterfall_module), pageName, items);
                            } else if (viewHodler instanceof VoiceRadioViewHolder) {
                                VoiceRadioViewHolder holder = (VoiceRadioViewHolder) viewHodler;
                                List<NavItem> items = holder.getVisibleItems();
                                NavStatistics.exposeModuleSafe(moduleName, KGCommonApplication.getContext()
                                        .getString(R.string.lbook_mav_waterfall_module), pageName, items);
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    // An index that no longer exists in getItems is logged and the loop goes on
                    // with the next one.
                    e.printStackTrace();
                    if (DebugLog.enabled) {
                        DebugLog.e(e);
                    }
                }
            }
        }

        // Returns true for any TabtingListAdapter that got past the layout lookup, even when no
        // module was reported.
        return true;
    }

    @Override
    public String createLogTag() {
        return "NavWaterFallExposeCollector";
    }
}
