package com.zaltatro.framework.musicfees.download;

import android.content.Context;

import com.zaltatro.common.dialog.base.BaseDialog;

/**
 * The loading dialog a fee-checked download shows while it waits; its holders only ask whether it
 * is showing and dismiss it.
 */
public class DownloadDialog extends BaseDialog {

    public DownloadDialog(Context context) {
        super(context);
    }
}
