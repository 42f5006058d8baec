/*
 * Shows one LocalEncryptDialog for local encrypted songs, built from the song count, file size,
 * dialog type and dismiss listener set on this controller beforehand. The setters only store
 * values, and showDialog copies them into the dialog when it is created, so they must be called
 * before showDialog to take effect. The message and button text depend on whether a valid user is
 * logged in and whether the music package has expired. dismissDialog and dismiss close the dialog
 * only while it is showing.
 */
package com.zaltatro.framework.musicfees.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.ui.FeesDialogInfo;
import com.zaltatro.framework.musicfees.ui.LocalEncryptDialog;
import com.zaltatro.framework.musicfees.ui.controller.DialogController;

public class FeeDialogController extends BaseDialogHelper implements DialogController {
    /**
     * Replaced with a fresh instance on each showDialog call that finds no dialog showing, and
     * null until the first call.
     */
    private LocalEncryptDialog dialog;
    private int dialogType;
    private int songCount;
    private long fileSize;
    private DialogInterface.OnDismissListener dismissListener;

    public FeeDialogController(Context context) {
        super(context);
    }

    public void setSongCount(int count) {
        songCount = count;
    }

    public void setFileSize(long size) {
        fileSize = size;
    }

    public void setDialogType(int type) {
        dialogType = type;
    }

    public LocalEncryptDialog getDialog() {
        return dialog;
    }

    public void showDialog(FeesDialogInfo info) {
        // A new dialog is built only when none is showing, so a call made while one is visible
        // does nothing and its info argument is dropped.
        if(dialog == null || !dialog.isShowing()){
            dialog = new LocalEncryptDialog(context);
            dialog.setSongCount(songCount);
            dialog.setFeesInfo(info);
            dialog.setDialogType(dialogType);
            // The listener is captured here, so a later setOnDismissListener call only reaches
            // dialogs created after it.
            dialog.setOnDismissListener(dismissListener);
            // Converts bytes to mebibytes for the traffic text, for example 5242880 / 1024 / 1024
            // = 5.0.
            float fsize = ((float)fileSize/1024.0F)/1024.0F;
            String dialog_traffic_msg = context.getString(R.string.kg_listen_local_encrypt_dialog_traffic_msg, Integer.valueOf(songCount), Float.valueOf(fsize));
            dialog.setTrafficMessage(dialog_traffic_msg);
            // Picks one of three texts: a logged-in user with an expired package gets renew, a
            // logged-in user without one gets open, and no valid user gets the login message.
            if (UserPrefs.hasValidUser()) {
                if (FeeGate.isMusicPkgExpired()) {
                    dialog.setMessage(context.getString(R.string.kg_listen_local_encrypt_dialog_musicpkg_expire_msg));
                    dialog.setButtonText(context.getString(R.string.kg_listen_local_encrypt_dialog_musicpkg_button_renew));
                } else {
                    dialog.setButtonText(context.getString(R.string.kg_listen_local_encrypt_dialog_musicpkg_button_open));
                    dialog.setMessage(context.getString(R.string.kg_listen_local_encrypt_dialog_musicpkg_no_opened_msg));
                }
            } else {
                dialog.setButtonText(context.getString(R.string.kg_listen_local_encrypt_dialog_musicpkg_button_open));
                dialog.setMessage(context.getString(R.string.kg_listen_local_encrypt_dialog_no_login_msg));
            }

            // The option flag is read from FeeGate again on every new dialog rather than cached.
            if (FeeGate.isMusicPkgOptionEnabled()) {
                dialog.setMusicPkgOptionEnabled(true);
            }else{
                dialog.setMusicPkgOptionEnabled(false);
            }
            dialog.show();
        }
    }


    public void dismissDialog(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }


    @Override
    public void dismiss() {
        dismissDialog();
    }

    public boolean isDialogShowing(){
        // Returns false when no dialog was ever shown.
        if(dialog!= null){
            return dialog.isShowing();
        }
        return false;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }
}
