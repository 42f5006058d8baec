/*
 * Watches network responses for a "Verify: true" header and, when found, hands the request to
 * VerifyCodeManager, keyed by its URL. Header name and value match case-insensitively, and the
 * first matching header ends the scan. On success the original NetRequest is sent again through
 * NetDispatcher on a background thread, and this continuation is not resumed. On failure the
 * response gets a VerifyCodeError and the chain resumes with it.
 */
package com.zaltatro.fanxing.core.verify;

import android.util.Log;

import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.fanxing.allinone.base.request.NetDispatcher;
import com.zaltatro.fanxing.allinone.base.request.NetRequest;
import com.zaltatro.fanxing.allinone.base.f.c.interceptor.AbstractInterceptor;
import com.zaltatro.fanxing.allinone.base.f.c.interceptor.Interceptor;
import com.zaltatro.fanxing.pro.common.verify.VerifyCodeError;
import com.zaltatro.fanxing.pro.common.verify.VerifyCodeManager;

import org.apache.http.Header;

/**
 * Interceptor that holds back a response flagged for verification until the code check ends.
 * Responses without the flag go on through super.onResponse unchanged.
 */
public class VerifyCodeHandler extends AbstractInterceptor {
    @Override
    public void onResponse(final Interceptor.Continuation continuation, final NetRequest request) {
        // With no headers, the response passes straight to super.onResponse.
        Header[] headers = request.getResponse().headers;
        if (headers != null) {
            for (Header header : headers) {
                // The server marks responses that need a verification code with "Verify: true"
                if ("Verify".equalsIgnoreCase(header.getName()) && "true".equalsIgnoreCase(header.getValue())) {
                    Log.d("VerifyCodeTest", "needCheckVerifyCode  return true");
                    handleVerifyCode(continuation, request);
                    return;
                }
            }
        }
        super.onResponse(continuation, request);
    }

    private void handleVerifyCode(final Interceptor.Continuation continuation, final NetRequest netRequest) {
        VerifyCodeManager.getInstance().checkVerifyCode(netRequest.getRequest().url, new VerifyCodeManager.Callback() {
            @Override
            public void onSuccess() {
                // Verification passed: send the original request again
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs the dispatch on a background executor rather than the callback's
                        // thread; the result arrives through a new pass of the interceptor chain.
                        NetDispatcher.getInstance().execute(netRequest);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, int extra) {
                // With a null continuation, the failure is dropped without setting an error.
                if (continuation != null) {
                    netRequest.getResponse().error = new VerifyCodeError();
                    continuation.proceedResponse(netRequest);
                }
            }
        });
    }
}
