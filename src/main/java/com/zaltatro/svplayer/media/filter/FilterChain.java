/*
 * Runs each video frame through two fixed GL passes. An OesTextureTransformFilter first renders
 * the decoder texture into its own framebuffer texture, and a FrameRenderFilter then draws that
 * texture onto the bound surface. setSize must run before processData, because it creates both
 * filters and processData uses them without a null check. Both passes share one FrameData, and the
 * first pass replaces its textureId so the second samples the converted image.
 */
package com.zaltatro.svplayer.media.filter;

import com.zaltatro.svplayer.GlUtil;
import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.svplayer.media.common.FrameData;

import java.util.Map;

public class FilterChain extends FilterGroup {
    private final String tag2 = FilterChain.class.getSimpleName();
    private OesTextureTransformFilter oesFilter;
    private FrameRenderFilter frameFilter;

    @Override
    public void setSize(int width, int height) {
        // The old filters are released before new ones are built, so calling setSize again on a
        // resize frees their GL program and framebuffer rather than leaving them behind. GL calls
        // here need a current context.
        GlUtil.checkGlError(tag2 + " init begin");
        this.width = width;
        this.height = height;

        if (null != oesFilter) {
            oesFilter.release();
        }
        if (null != frameFilter) {
            frameFilter.release();
        }
        oesFilter = new OesTextureTransformFilter();
        oesFilter.init(width, height);

        frameFilter = new FrameRenderFilter();
        frameFilter.init(width, height);
        GlUtil.checkGlError(tag2 + " init end");
        PlayerLog.i(tag2, "init textureWidth=" + width + " textureHeight=" + height);
    }

    /**
     * 直接设置大小
     */
    public void setSize2(int width, int height) {
        // Only records the size. The existing filters and their framebuffer keep the size given to
        // the last setSize.
        this.width = width;
        this.height = height;
    }

    @Override
    public void reset() {
        GlUtil.checkGlError(tag2 + " destroy begin");
        // Group filters are released only if initialized, and then the map is set to null. The two
        // fixed filters are released and nulled as well, so setSize is needed before the next
        // processData.
        if (filters != null) {
            for (Map.Entry<Integer, FilterBase> filterBaseEntry : filters.entrySet()) {
                FilterBase filter = filterBaseEntry.getValue();
                if (filter != null && true == filter.isInitialized()) {
                    filter.release();
                }
            }
            filters.clear();
            filters = null;
        }
        if (null != oesFilter) {
            oesFilter.release();
            oesFilter = null;
        }

        if (null != frameFilter) {
            frameFilter.release();
            frameFilter = null;
        }
        GlUtil.checkGlError(tag2 + " destroy end");

        PlayerLog.i(tag2, "destroy");
    }

    @Override
    public boolean updateParam(int filterType, FilterParam param) {
        // 106 is the filterType that FrameRenderFilter sets in its constructor. When frameFilter
        // is null, before setSize or after reset, the call goes to FilterGroup instead.
        if (filterType == 106
                && null != frameFilter) {
            frameFilter.setParam(param);
            return true;
        }

        return super.updateParam(filterType, param);
    }


    @Override
    public boolean processData(FrameData frameData) {
        if (frameData != null) {
            // Order matters here. The OES pass overwrites frameData.textureId with its framebuffer
            // texture, which the render pass then binds as a plain 2D texture. Both branches
            // return false.
            oesFilter.processData(frameData);
            frameFilter.processData(frameData);
            return false;
        } else {
            PlayerLog.e(tag2, "processData error mFilterList is null");
            return false;
        }
    }

}
