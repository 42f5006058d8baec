package com.zaltatro.common.module.dlna;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of the last search for DLNA renderers: when it ran, whether it is still running, and
 * the renderers (id and name) that answered.
 */
public class SSDPSearchInfo {
    public long searchTime;
    public boolean searching;
    public final List<String> rendererIds = new ArrayList<String>();
    public final List<String> rendererNames = new ArrayList<String>();

    public int getDeviceCount() {
        return rendererIds.size();
    }
}
