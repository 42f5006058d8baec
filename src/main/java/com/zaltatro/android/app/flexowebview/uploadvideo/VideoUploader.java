package com.zaltatro.android.app.flexowebview.uploadvideo;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.web.WebViewBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video upload of a web page: the page hands it the upload's JSON (a: start, c: update,
 * command 785: the same as an update), asks for its state (a()) and closes it (b).
 */
public class VideoUploader {
    /** No upload is running. */
    public static final int STATE_IDLE = 0;
    /** An upload was started and not closed. */
    public static final int STATE_UPLOADING = 1;

    private WebViewBridge bridge;
    private DelegateFragment fragment;
    private String params;
    private int state = STATE_IDLE;

    public VideoUploader() {
    }

    public VideoUploader(WebViewBridge bridge, DelegateFragment fragment) {
        this.bridge = bridge;
        this.fragment = fragment;
    }

    /** Command 785 carries the upload's new parameters. */
    public void onCommand785(String json) {
        c(json);
    }

    /** The upload's state and parameters, as the page reads them. */
    public String a() {
        JSONObject result = new JSONObject();
        try {
            result.put("status", state);
            result.put("params", params == null ? "" : params);
        } catch (JSONException ignored) {
        }
        return result.toString();
    }

    /** Starts the upload that the JSON describes. */
    public void a(String json) {
        params = json;
        state = STATE_UPLOADING;
    }

    /** Closes the upload. */
    public void b() {
        params = null;
        state = STATE_IDLE;
    }

    /** Updates the parameters of the running upload. */
    public void c(String json) {
        if (state == STATE_UPLOADING) {
            params = json;
        }
    }

    /** The page is gone: the upload lets go of it. */
    public void release() {
        b();
        bridge = null;
        fragment = null;
    }
}
