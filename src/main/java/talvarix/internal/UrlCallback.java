/*
 * Receives a URL that a web bridge asks its host to load.
 */
package talvarix.internal;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface UrlCallback {
    void onLoadUrl(String str);
}
