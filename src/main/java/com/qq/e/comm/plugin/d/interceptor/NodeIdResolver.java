/*
 * Maps a node or interceptor name to the numeric node id that click stats are reported under.
 * JumpException uses it when it reports a failed jump.
 */
package com.qq.e.comm.plugin.d.interceptor;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class NodeIdResolver {
    static {
        SdkLoadIndicator_55.trigger();
    }

      /**
       * Matching is exact and case-sensitive. Names that are unknown or null fall through to
       * Integer.MAX_VALUE instead of throwing. For example, "WXNode" gives 133005.
       */
      public static int getNodeId(String name) {
        if ("InvalidParamsInterceptor".equals(name)) {
            return 133001;
        } else if ("NoClickReportInterceptor".equals(name)) {
            return 133002;
        } else if ("InitialNode".equals(name)) {
            return 133003;
        } else if ("DirectLauncherNode".equals(name)) {
            return 133004;
        } else if ("WXNode".equals(name)) {
            return 133005;
        } else if ("AppDownLoadNode".equals(name)) {
            return 133006;
        } else if ("CanvasPageNode".equals(name)) {
            return 133007;
        } else if ("VideoTopNode".equals(name)) {
            return 133008;
        } else if ("WebPageNode".equals(name)) {
            return 133009;
        } else if ("CGINode".equals(name)) {
            return 1330010;
        } else {
            return Integer.MAX_VALUE;
        }
    }
}
