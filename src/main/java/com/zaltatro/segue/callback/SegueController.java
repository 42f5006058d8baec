/*
 * Operations a host exposes to its dialogs: supplying download state and a settings bundle,
 * dismissing its dialog, and showing or cancelling merge progress.
 */
package com.zaltatro.segue.callback;

import android.os.Bundle;

import com.zaltatro.segue.lead.SegueLyricDelegate;

public interface SegueController {
    SegueLyricDelegate getDownloadState();
    Bundle getSettingsBundle();
    void dismissDialog();
    void showMergeProgress();
    void cancelMerge();
}
