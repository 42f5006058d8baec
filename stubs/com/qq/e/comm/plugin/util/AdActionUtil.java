/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.util;

import com.qq.e.comm.plugin.click.ClickContext;

public class AdActionUtil {
    /** The click's link data: the link of the app that the ad offers. */
    public static ClickContext.ClickData getLinkData(ClickContext context) {
        ClickContext.ClickData data = context == null ? null : context.getClickData();
        return data != null ? data : new ClickContext.ClickData(null, null, null);
    }
}
