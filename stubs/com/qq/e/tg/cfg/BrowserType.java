/* Stand-in for part of the bundled ad SDK (its public native-ad API), which is not in the first commit: no ad core (plug-in) is ever loaded, so no ad is handed out and requests end in onNoAD. */
package com.qq.e.tg.cfg;

/** Where an ad's landing page opens: the SDK's choice, its inner browser, or the system's. */
public enum BrowserType {
    Default, Inner, Sys
}
