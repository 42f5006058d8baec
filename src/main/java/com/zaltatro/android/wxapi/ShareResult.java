package com.zaltatro.android.wxapi;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * A WeChat share made ready: the short-link code it was built with (0 when the link was had; 2
 * when the item may not be shared; others when the link service failed), the message to send, and
 * whether its picture is the bundled default for want of the item's cover.
 */
public class ShareResult {
    private int code;
    private WXMediaMessage message;
    public boolean defaultThumb;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public WXMediaMessage getMessage() {
        return message;
    }

    public void setMessage(WXMediaMessage message) {
        this.message = message;
    }
}
