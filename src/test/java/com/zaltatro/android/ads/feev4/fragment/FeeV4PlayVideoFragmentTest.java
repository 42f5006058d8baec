package com.zaltatro.android.ads.feev4.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeeV4PlayVideoFragmentTest {

    /** A web page asks for the reward video (756); no ad is had, and the user backs out before the page closes itself. */
    @Test
    public void leavingThePageBeforeItClosesOnNoAd() throws Exception {
        MediaActivity main = AppLaunch.start();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "http://127.0.0.1/task");
        DartSide.call("openWebPage", args);
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = webView(FragmentLauncher.getTopFragment().getView()).getSystemWebView();
        ((AbsBaseFlexoWebFragment.JavaWebExternal) shadowOf(web).getJavascriptInterface("external")).superCall(756);
        shadowOf(Looper.getMainLooper()).idle();
        AbsFrameworkFragment page = FragmentLauncher.getCurrentFragment();
        assertTrue(page instanceof FeeV4PlayVideoFragment);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(page.isAdded());
        assertTrue(FragmentLauncher.getCurrentFragment() instanceof AbsBaseFlexoWebFragment);
        assertFalse(main.isFinishing());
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
