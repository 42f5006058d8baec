/*
 * Holds at most one loading indicator and settles it once. showLoading builds the indicator only
 * when none is held, so later calls before it settles keep the first tips and page id.
 * handleLoadingResult, cancelLoading and dismissLoading each settle it by succeed, fail or cancel,
 * and clear the field so the next showLoading builds a fresh one.
 */
package com.zaltatro.android.app.flexowebview;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingHelper {
    /**
     * Null means no indicator is pending; every settling method resets it to null.
     */
    private LoadInfo loadingDialog = null;
    
    public void showLoading(AbsFrameworkFragment fragment, String loadingTips, int frameId) {
        if (loadingDialog == null) {
            loadingDialog = LoadReporter.newBuilder()
                    .setFragment(fragment)
                    .setTips(loadingTips)
                    .setPreferPageId(frameId)
                    .build();
        }
    }
    
    /**
     * Status 1 marks success; any other value, including a missing key, marks failure. Malformed
     * JSON also marks failure, and the dialog is then dropped.
     */
    public void handleLoadingResult(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            int status = json.optInt("status");
            if (loadingDialog != null) {
               if (status == 1) {
                   loadingDialog.succeed();
               } else {
                   loadingDialog.fail();
               }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (loadingDialog != null) {
                loadingDialog.fail();
            }
        }
        // Cleared after both the success and the failure paths, so a second result for the same
        // load only resets the field.
        loadingDialog = null;
    }
    
    public void cancelLoading() {
        if (loadingDialog != null) {
            loadingDialog.fail();
        }
        loadingDialog = null;
    }
    
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }
}
