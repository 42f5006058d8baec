/*
 * Keeps filters in a LinkedHashMap keyed by filterType, so iteration follows insertion order and
 * each type holds at most one filter. addFilter initializes a filter with the group's width and
 * height before storing it. updateParam and getParam look a filter up by type and delegate to it.
 * reset, setSize and processData are empty here, and processData returns false.
 */
package com.zaltatro.svplayer.media.filter;

import android.util.Log;

import com.zaltatro.svplayer.GlUtil;
import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.svplayer.media.common.FrameData;

import java.util.LinkedHashMap;

public class FilterGroup {
    protected final String tag = FilterGroup.class.getSimpleName();
    //效果处理列表
    protected LinkedHashMap<Integer, FilterBase> filters;

    //记录原始数据宽高
    protected int width;
    protected int height;

    public FilterGroup() {
        PlayerLog.i(tag, "FilterGroup()");
        filters = new LinkedHashMap<>();
    }

    /**
     * Returns true only when a non-null filter is stored under filterType. A negative type, an
     * empty map or an unknown type is logged and yields false.
     */
    public boolean updateParam(final int filterType, final FilterParam param) {
        boolean ret = false;
        if (filters != null && filters.size() > 0 && filterType >= 0) {

            if (filters.containsKey(filterType)) {
                FilterBase baseFilter = filters.get(filterType);
                if (baseFilter != null) {
                    baseFilter.setParam(param);
                    ret = true;
                } else {
                    Log.e(tag, "updateParam error baseFilter is null");
                }
            } else {
                Log.e(tag, "updateParam error filter not find filterType=" + filterType);
            }

        } else {
            Log.e(tag, "updateParam error mFilterList=" + filters + " mFilterList.size()="+(filters == null ? "null" : String.valueOf(filters.size()))+" filterType=" + filterType);
        }
        return ret;
    }

    /**
     * Returns whatever the filter's getParam gives: null for a bare FilterBase, a fresh copy for
     * TextureCropFilter. Any lookup failure also gives null.
     */
    public FilterParam getParam(final int filterType) {
        FilterParam baseParam = null;
        if (filters != null && filters.size() > 0 && filterType >= 0) {

            if (filters.containsKey(filterType)) {
                FilterBase baseFilter = filters.get(filterType);
                if (baseFilter != null) {
                    baseParam = baseFilter.getParam();

                } else {
                    Log.e(tag, "getParam error baseFilter is null");
                }
            } else {
                Log.e(tag, "getParam error filter not find filterType=" + filterType);
            }

        } else {
            Log.e(tag, "getParam error mFilterList=" + filters + " mFilterList.size()="+(filters == null ? "null" : String.valueOf(filters.size()))+" filterType=" + filterType);
        }
        PlayerLog.i(tag, "getParam filterType=" + filterType + " baseParam=" + (null!=baseParam?baseParam.toString():"null"));
        return baseParam;
    }

    /**
     * Returns false in every case. A second filter with the same type replaces the first but keeps
     * the first one's position in the map.
     */
    public boolean addFilter(final FilterBase baseFilter) {
        GlUtil.printLog(tag + " addFilter begin");

        if (filters != null) {
            // TextureCropFilter.init ignores non-positive sizes, so if width or height is still 0
            // that filter stays uninitialized and its processData only logs.
            if (false == baseFilter.isInitialized()) {
                baseFilter.init(width, height);
            }
            //新增特效处理类
            filters.put(baseFilter.getFilterType(), baseFilter);

            PlayerLog.i(tag, "addFilter baseFilter=" + baseFilter.getFilterType());
        } else {
            Log.e(tag, "addFilter error mFilterList is null");
        }

        GlUtil.printLog(tag + " addFilter end");
        return false;
    }

    public void reset() {
    }

    public void setSize(int width, int height) {
    }

    public boolean processData(final FrameData inputData) {
        return false;
    }

}
