package com.zaltatro.android.audiobook.detail;

import android.app.Activity;

import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;

/**
 * The web page where an audiobook is bought. The page tells of a finished purchase through the
 * web logic, which asks this activity to handle it; the opener then gets RESULT_OK.
 */
public class AudioBookBuyWebActivity extends KGFlexoWebActivity {

    /** The address of the buy page shown. */
    public String getBuyUrl() {
        return mUrl == null ? "" : mUrl;
    }

    public void handleBuySuccess() {
        setResult(Activity.RESULT_OK);
    }
}
