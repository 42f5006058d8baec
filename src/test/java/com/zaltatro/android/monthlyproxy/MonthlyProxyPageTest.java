package com.zaltatro.android.monthlyproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonthlyProxyPageTest {

    /** A web page's jump to the data plan (tab 15) opens the plan page, which offers to order it: nothing is ordered here. */
    @Test
    public void webPageOpensThePlanPageNotOrdered() throws Exception {
        MediaActivity main = AppLaunch.start();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "http://127.0.0.1/plan");
        DartSide.call("openWebPage", args);
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = webView(FragmentLauncher.getTopFragment().getView()).getSystemWebView();
        // the page's script asks the app to open its inner tab 15
        ((AbsBaseFlexoWebFragment.JavaWebExternal) shadowOf(web).getJavascriptInterface("external"))
                .superCall(126, "{\"tab\":15}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MonthlyProxyOpenCloseActivity.class.getName(), opened.getComponent().getClassName());

        MonthlyProxyOpenCloseActivity page = Robolectric.buildActivity(MonthlyProxyOpenCloseActivity.class, opened)
                .setup().get();
        Button action = page.findViewById(com.zaltatro.android.remix.R.id.mh);
        assertEquals(page.getString(com.zaltatro.common.R.string.confirm_services), action.getText().toString());

        // asking for a code: the carrier's service can't be reached, so no number is taken for an order
        ((EditText) page.findViewById(com.zaltatro.android.remix.R.id.cms)).setText("13000000000");
        page.findViewById(com.zaltatro.android.remix.R.id.lc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UnicomFlowHelper.phoneNumber);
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
