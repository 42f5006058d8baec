package com.zaltatro.framework.tasksys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.common.base.FragmentLauncher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LimitTimeTaskPageTest {

    /** A task page saves two limited-time tasks (855) and reads them back (764): both come back. */
    @Test
    public void savedTasksAllComeBack() throws Exception {
        AppLaunch.start();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "http://127.0.0.1/task");
        DartSide.call("openWebPage", args);
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = webView(FragmentLauncher.getTopFragment().getView()).getSystemWebView();
        AbsBaseFlexoWebFragment.JavaWebExternal page =
                (AbsBaseFlexoWebFragment.JavaWebExternal) shadowOf(web).getJavascriptInterface("external");
        page.superCall(855, "{\"taskInfo\":[{\"task_id\":11,\"series_type\":2,\"end_tm\":\"2099-01-01 00:00:00\"},"
                + "{\"task_id\":12,\"series_type\":2,\"end_tm\":\"2099-01-01 00:00:00\"}]}");
        shadowOf(Looper.getMainLooper()).idle();

        String saved = page.superCall(764, "{}");
        assertEquals(2, new JSONObject(saved).getJSONArray("taskInfo").length());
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
