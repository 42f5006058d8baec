/*
 * Base for frame filters. init, setParam and processData are empty here and getParam returns null,
 * so subclasses such as TextureCropFilter supply them. release only clears initialized. filterType
 * is the key FilterGroup stores the filter under.
 */
package com.zaltatro.svplayer.media.filter;

import com.zaltatro.svplayer.media.common.FrameData;
import com.zaltatro.svplayer.media.filter.stage.FilterStage;

public class FilterBase {
    protected boolean initialized = false;
    protected FilterParam param = null;
    /**
     * -1 until a subclass assigns its type.
     */
    protected int filterType = -1;

    //自己的特效数据,帧缓冲区以及帧缓冲区绑定的纹理
    protected int[] frameBuffers = null;
    protected int[] textures = null;
    protected int bufferCount = -1;
    //参数是否已经设置
    protected boolean paramSet = false;

    protected int width = -1;
    protected int height = -1;

    protected FilterStage[] subFilters= new FilterStage[2];

    public FilterBase() {

    }

    public void init(int parentWidth, int patentHeight) {

    }

    public void release() {
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;

    }

    public int getFilterType() {
        return filterType;
    }

    public void setParam(FilterParam _param) {
    }

    public FilterParam getParam() {
        return null;
    }

    public void processData(FrameData data) {

    }

}
