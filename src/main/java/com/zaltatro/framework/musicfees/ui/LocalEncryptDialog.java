package com.zaltatro.framework.musicfees.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * The dialog shown before downloaded (encrypted) fee songs are checked: the traffic that checking
 * songCount songs costs, and the music package's message and button (open or renew) that
 * FeeDialogController sets. The button answers the info's onConfirm, cancel its onClose.
 * The texts may be set before the dialog is shown; they are applied once its views exist.
 */
public class LocalEncryptDialog extends BaseFeeDialog implements View.OnClickListener {
    private int songCount;
    private int dialogType;
    private FeesDialogInfo feesInfo;
    private CharSequence trafficMessage;
    private CharSequence message;
    private CharSequence buttonText;
    private boolean musicPkgOptionEnabled = true;

    public LocalEncryptDialog(Context context) {
        super(context, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fee_local_encrypt_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.fee_local_encrypt_confirm).setOnClickListener(this);
        findViewById(R.id.fee_local_encrypt_cancel).setOnClickListener(this);
        applyTexts();
    }

    private void applyTexts() {
        if (rootView == null) {
            return;
        }
        ((TextView) findViewById(R.id.fee_local_encrypt_traffic)).setText(trafficMessage);
        TextView messageView = (TextView) findViewById(R.id.fee_local_encrypt_message);
        TextView button = (TextView) findViewById(R.id.fee_local_encrypt_confirm);
        messageView.setText(message);
        button.setText(buttonText);
        // Without the music package option only the traffic question and cancel stay.
        messageView.setVisibility(musicPkgOptionEnabled ? View.VISIBLE : View.GONE);
        button.setVisibility(musicPkgOptionEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (feesInfo == null) {
            return;
        }
        if (v.getId() == R.id.fee_local_encrypt_confirm) {
            feesInfo.onConfirm();
        } else {
            feesInfo.onClose();
        }
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setFeesInfo(FeesDialogInfo feesInfo) {
        this.feesInfo = feesInfo;
    }

    public void setTrafficMessage(CharSequence trafficMessage) {
        this.trafficMessage = trafficMessage;
        applyTexts();
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        applyTexts();
    }

    public void setButtonText(CharSequence buttonText) {
        this.buttonText = buttonText;
        applyTexts();
    }

    public void setMusicPkgOptionEnabled(boolean enabled) {
        this.musicPkgOptionEnabled = enabled;
        applyTexts();
    }
}
