package com.zaltatro.android.app.fanxing.bi.extra;

import java.io.Serializable;

/**
 * Handed to a live list page in its arguments ("EXTRA_CONFIG") by the screen that opens it: where
 * the user came from (source) and whether the entry showed live streamers (hasLive 1) or not (0).
 */
public class ListExtraConfig implements Serializable {
    public String source;
    public int hasLive;
}
