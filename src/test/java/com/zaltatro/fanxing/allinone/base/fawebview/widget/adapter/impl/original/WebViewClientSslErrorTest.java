package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.impl.original;

import static org.junit.Assert.assertEquals;

import android.webkit.SslErrorHandler;

import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebViewClient;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.impl.x5.X5WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page whose certificate fails: the web view clients answer as the page's client chooses. */
@RunWith(RobolectricTestRunner.class)
public class WebViewClientSslErrorTest {

    /** The system web view's client cancels the load when the client chooses cancel. */
    @Test
    public void theSystemClientCancelsALoadWithABadCertificate() {
        final StringBuilder answers = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() {
                answers.append("proceed");
            }

            @Override public void cancel() {
                answers.append("cancel");
            }
        };
        new OriginalWebViewClient(null, new FAWebViewClient()).onReceivedSslError(null, handler, null);
        assertEquals("cancel", answers.toString());
    }

    /** The X5 web view's client cancels the load when the client chooses cancel. */
    @Test
    public void theX5ClientCancelsALoadWithABadCertificate() {
        final StringBuilder answers = new StringBuilder();
        com.tencent.smtt.export.external.interfaces.SslErrorHandler handler =
                new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
                    @Override public void proceed() {
                        answers.append("proceed");
                    }

                    @Override public void cancel() {
                        answers.append("cancel");
                    }
                };
        new X5WebViewClient(null, new FAWebViewClient()).onReceivedSslError(null, handler, null);
        assertEquals("cancel", answers.toString());
    }
}
