package com.zaltatro.common.useraccount.entity;

import android.text.TextUtils;

/** A sign-in QR code: its id, which the status polls name, and the text the picture encodes. */
public class QRCode {
    private String qrcode;
    private String qrcode_txt;

    public String getQrcode() {
        return qrcode;
    }

    /** The text to draw as the QR picture: the server's text for it, else the code itself. */
    public String getFinalQrcodeString() {
        return TextUtils.isEmpty(qrcode_txt) ? qrcode : qrcode_txt;
    }
}
