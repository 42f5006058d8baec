/*
 * Lets the presenter push JSON results to a named JavaScript bridge and ask the host page to
 * close.
 */
package com.zaltatro.android.ads.gdt.presenter;

import org.json.JSONObject;

public interface PresenterCallback {

    void onFinish();

    void sendResult(String bridgeName, JSONObject jsonObject);

}
