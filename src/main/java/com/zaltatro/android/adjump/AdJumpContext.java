package com.zaltatro.android.adjump;

import com.zaltatro.fanxing.enterproxy.Source;

/**
 * Where an ad click comes from: the live-room source it opens rooms with, the statistics page
 * path and click tag of the slot, and the slot's name (for example "mobile_splash").
 */
public class AdJumpContext {
    public Source source;
    public String pagePath;
    public String clickTag;
    public String sourceName;
}
