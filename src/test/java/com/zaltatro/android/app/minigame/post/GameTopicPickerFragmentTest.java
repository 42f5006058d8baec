package com.zaltatro.android.app.minigame.post;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.app.player.comment.topic.views.LoadMoreListView;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.network.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game post page's topic picker lists the hot topics page by page. */
@RunWith(RobolectricTestRunner.class)
public class GameTopicPickerFragmentTest {
    private HttpServer server;

    @After
    public void stop() {
        System.clearProperty(NetworkManager.BASE_URL_SETTING);
        server.stop(0);
    }

    /** Scrolled to the end of a full page, the list asks for page 2 and shows it below page 1. */
    @Test
    public void loadMoreAsksForTheNextPage() throws Exception {
        StringBuilder page = new StringBuilder("{\"data\":{\"list\":[");
        for (int i = 0; i < 20; i++) {
            page.append(i == 0 ? "" : ",").append("{\"topic\":\"#t").append(i).append("#\",\"num\":1}");
        }
        Map<String, String> answers = new HashMap<>();
        answers.put("/game/v2/dy_hot_topic", page.append("]}}").toString());
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        server = DartSide.serve(answers, requests);
        AppLaunch.start();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "http://127.0.0.1/event");
        DartSide.call("openWebPage", args);
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = webView(FragmentLauncher.getTopFragment().getView()).getSystemWebView();
        ((AbsBaseFlexoWebFragment.JavaWebExternal) shadowOf(web).getJavascriptInterface("external")).superCall(829, "{}");
        shadowOf(Looper.getMainLooper()).idle();
        FragmentLauncher.getTopFragment().getView().findViewById(R.id.l67).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = FragmentLauncher.getTopFragment().getView();
        LoadMoreListView list = (LoadMoreListView) picker.findViewById(R.id.fw3);
        DartSide.await(() -> list.getCount() == 20);

        list.setSelection(19);
        list.layout(0, 0, 1080, 600);
        DartSide.await(() -> list.getCount() == 40);
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("dy_hot_topic") && r.contains("\"page\":\"2\"")));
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
