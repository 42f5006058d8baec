package com.zaltatro.android.ugc.wusing;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

/**
 * The singing commands of a web page (800, 804-806, 808-810), for as long as the page lives. No
 * code of this version ties a body to them, so they answer as the page's dispatcher default does ("").
 */
public class WusingHelper {
    private KGFelxoWebFragment fragment;

    public WusingHelper(KGFelxoWebFragment fragment) {
        this.fragment = fragment;
    }

    public void init() {
    }

    public void pause() {
    }

    public void release() {
        fragment = null;
    }

    /** Commands 800, 809 and 810. */
    public String handleAction(int cmd) {
        return "";
    }

    /** Commands 804-806 and 808 with the page's JSON. */
    public String dispatchCommand(int cmd, String json) {
        return "";
    }
}
