package com.zaltatro.android.app.msgchat.picture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.userCenter.newest.PreViewUserCenterBgPicActivity;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The full-screen preview of a background picture that a web page opens (883). */
@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty("remix.http.base");
        if (server != null) {
            server.stop(0);
        }
    }

    /** A picture whose address has no size part fails to load: it is asked for once and the error shows. */
    @Test
    public void aPictureThatFailsToLoadShowsTheError() throws Exception {
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        server = DartSide.serve(Collections.emptyMap(), requests);
        MediaActivity main = AppLaunch.start();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "http://127.0.0.1/event");
        DartSide.call("openWebPage", args);
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = webView(FragmentLauncher.getTopFragment().getView()).getSystemWebView();
        ((AbsBaseFlexoWebFragment.JavaWebExternal) shadowOf(web).getJavascriptInterface("external"))
                .superCall(883, "{\"url\":\"" + System.getProperty("remix.http.base") + "/bg/a.jpg\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PreViewUserCenterBgPicActivity.class.getName(), open.getComponent().getClassName());

        PreViewUserCenterBgPicActivity preview = Robolectric.buildActivity(PreViewUserCenterBgPicActivity.class, open)
                .setup().get();
        TextView info = preview.findViewById(R.id.progress_info);
        DartSide.await(() -> "\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u8fdb\u884c\u91cd\u8bd5".equals(info.getText().toString()));
        assertEquals(1, requests.stream().filter(r -> r.startsWith("/bg/a.jpg")).count());
    }

    private static com.tencent.smtt.sdk.WebView webView(View view) {
        if (view instanceof com.tencent.smtt.sdk.WebView) {
            return (com.tencent.smtt.sdk.WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            com.tencent.smtt.sdk.WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
