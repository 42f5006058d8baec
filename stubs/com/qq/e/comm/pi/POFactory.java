/* Stand-in for part of the bundled ad SDK, which is not in the first commit: no ad core (plug-in) is ever loaded, so ads report errors instead of showing. */
package com.qq.e.comm.pi;

import android.content.Context;

import com.qq.e.comm.adevent.ADListener;

/** Makes the ad core's ad objects. */
public interface POFactory {
    IEGRVADI gettangramrewardVideoADDelegate(Context context, String appId, String posId, ADListener listener);
}
