package com.zaltatro.common.useraccount.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.common.useraccount.api.CheckCodeProtocol;
import com.zaltatro.common.useraccount.entity.VerifyCodeParams;
import com.zaltatro.common.utils.BackgroundExecutor;

/**
 * The check that a refused password sign-in asks for: the server says whether a page (a slider)
 * opens or a picture code is shown; the slider's ticket comes back as the preset code, after which
 * the check counts as passed and the sign-in is sent again with it.
 */
public class LoginCheckCodeHelper {

    /** Where the check goes on: the page to open, the picture-code dialog, or an error (-1: no answer). */
    public interface Listener {
        void onOpenUrl(String url);

        void onShowDialog(CheckCodeProtocol.CheckCodeInfo verifyInfo);

        void onError(int code);
    }

    private final String type;
    private final String errorCode;
    private Listener listener;
    private final VerifyCodeParams verifyParams = new VerifyCodeParams(null, null, null);
    private volatile boolean cancelled;

    public LoginCheckCodeHelper(String type, String errorCode) {
        this.type = type;
        this.errorCode = errorCode;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start(final Activity activity) {
        cancelled = false;
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                final CheckCodeProtocol.CheckCodeInfo info = new CheckCodeProtocol().query(type, errorCode);
                if (activity == null || cancelled) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Listener l = listener;
                        if (cancelled || l == null) {
                            return;
                        }
                        if (info == null) {
                            l.onError(-1);
                        } else if (!TextUtils.isEmpty(info.url)) {
                            l.onOpenUrl(info.url);
                        } else {
                            verifyParams.verifyKey = info.key;
                            l.onShowDialog(info);
                        }
                    }
                });
            }
        });
    }

    /** The codes the sign-in sends with the check; the slider's ticket is set as its preset code. */
    public VerifyCodeParams getVerifyParams() {
        return verifyParams;
    }

    /** The slider's ticket came back. */
    public boolean isVerified() {
        return !TextUtils.isEmpty(verifyParams.presetCode);
    }

    /** The answer that is on its way reaches no one. */
    public void cancel() {
        cancelled = true;
    }

    public void destroy() {
        cancel();
        listener = null;
    }
}
