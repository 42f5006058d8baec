/* Stand-in for the ad SDK's preload plug-in interface, which can't be had here: the host hands the plug-in the preload info of the ads it loaded. The stand-in SDK loads no ad. */
package com.qq.e.comm.pi;

import org.json.JSONArray;

public interface ADPLI {
    void preloadAfterAdLoaded(JSONArray preloadInfo, String traceId);
}
