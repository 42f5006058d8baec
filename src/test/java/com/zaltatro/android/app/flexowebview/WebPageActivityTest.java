package com.zaltatro.android.app.flexowebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportOtherPlaylistFragment;
import com.zaltatro.common.base.FragmentLauncher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A web page opens another page in a window of its own (123, browser 2). */
@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    /** Android recreates the window (the device turns): it shows its one page again. */
    @Test
    public void recreatedPageWindowShowsItsOnePage() throws Exception {
        MediaActivity main = AppLaunch.start();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "http://127.0.0.1/event");
        DartSide.call("openWebPage", args);
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = webView(FragmentLauncher.getTopFragment().getView()).getSystemWebView();
        AbsBaseFlexoWebFragment.JavaWebExternal page =
                (AbsBaseFlexoWebFragment.JavaWebExternal) shadowOf(web).getJavascriptInterface("external");
        page.superCall(123, "{\"browser\":2,\"title\":\"Rules\",\"url\":\"http://127.0.0.1/rules\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(KGFlexoWebActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<KGFlexoWebActivity> window = Robolectric.buildActivity(KGFlexoWebActivity.class, open).setup();
        window.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        KGFlexoWebActivity recreated = window.get();
        List<Fragment> pages = recreated.getSupportFragmentManager().getFragments();
        assertEquals(1, pages.size());
        assertSame(pages.get(0), recreated.getStartFragment());
        assertNotNull(recreated.getStartFragment().getView());
        assertEquals("http://127.0.0.1/rules", recreated.getStartFragment().getUrl());
    }

    /** The page hands over a pasted playlist text with no link in it: the import page opens with that text. */
    @Test
    public void importOfAPlaylistTextWithNoLinkOpensTheImportPage() throws Exception {
        AppLaunch.start();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "http://127.0.0.1/event");
        DartSide.call("openWebPage", args);
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = webView(FragmentLauncher.getTopFragment().getView()).getSystemWebView();
        AbsBaseFlexoWebFragment.JavaWebExternal page =
                (AbsBaseFlexoWebFragment.JavaWebExternal) shadowOf(web).getJavascriptInterface("external");
        page.superCall(253, "{\"type\":1,\"url\":\"my playlist\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ImportOtherPlaylistFragment.class, FragmentLauncher.getTopFragment().getClass());
        assertEquals("my playlist", FragmentLauncher.getTopFragment().getArguments().getString("url"));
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
