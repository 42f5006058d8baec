/* Stand-in for part of the bundled ad SDK (its public ad API), which is not in the first commit: no ad core (plug-in) is ever loaded, so no ad is handed out and requests end in an error. */
package com.qq.e.comm.pi;

import android.content.Context;

/** Opens an ad's landing page in the app's own page instead of the SDK's; true when it did. */
public interface CustomLandingPageListener {
    boolean jumpToCustomLandingPage(Context context, String url, String reportUrl);
}
