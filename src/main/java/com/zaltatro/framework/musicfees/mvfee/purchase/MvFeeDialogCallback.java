/*
 * Callback contract for showing a fee dialog for a request and updating its file info.
 */
package com.zaltatro.framework.musicfees.mvfee.purchase;

import android.content.Context;

public interface MvFeeDialogCallback {

    void showDialog(Context context, MvFeeRequest request);

    void updateFileInfo(MvFeeRequest request);
}
