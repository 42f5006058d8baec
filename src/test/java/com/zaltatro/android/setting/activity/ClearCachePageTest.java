package com.zaltatro.android.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.setting.view.CacheItem;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A web page opens the clear-cache page (291); the user picks what to clean and cleans it. */
@RunWith(RobolectricTestRunner.class)
public class ClearCachePageTest {

    /** The scan ends: the lyric-font row shows the size of the lyric fonts that it cleans. */
    @Test
    public void lyricFontRowShowsTheLyricFonts() throws Exception {
        fill(StoragePaths.lyricFontDir + "font.ttf");
        RecyclerView rows = (RecyclerView) openPage().findViewById(R.id.f6w);
        DartSide.await(() -> row(rows, 6) != null);

        assertEquals(4096, ((CacheItem) row(rows, 6).getTag()).getSize());
        assertTrue(((TextView) row(rows, 6)).getText().toString().endsWith(StringUtils.formatSize(4096)));
    }

    /** The user unticks the lyrics, looks at the expiry choices and closes them, then cleans: the lyrics stay. */
    @Test
    public void untickedLyricsStayAfterTheExpiryChoicesAreClosed() throws Exception {
        File lyric = fill(StoragePaths.lyricsDir + "song.krc");
        File voice = fill(StoragePaths.voiceDir + "note.amr");
        ClearCachedFileActivity screen = openPage();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.f6w);
        DartSide.await(() -> row(rows, 4) != null);

        row(rows, 4).performClick();
        assertFalse(((CacheItem) row(rows, 4).getTag()).isSelected());
        screen.findViewById(R.id.dga).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.lwu).performClick();
        DartSide.await(() -> !voice.exists());

        assertTrue(lyric.exists());
    }

    /** The web page's call 291 opens the page; Android starts the activity that the app asked for. */
    private static ClearCachedFileActivity openPage() throws Exception {
        MediaActivity main = AppLaunch.start();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "http://127.0.0.1/help");
        DartSide.call("openWebPage", args);
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = webView(FragmentLauncher.getTopFragment().getView()).getSystemWebView();
        AbsBaseFlexoWebFragment.JavaWebExternal page =
                (AbsBaseFlexoWebFragment.JavaWebExternal) shadowOf(web).getJavascriptInterface("external");
        page.superCall(291, "");
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ClearCachedFileActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ClearCachedFileActivity.class, open).setup().get();
    }

    private static File fill(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        return file;
    }

    private static View row(RecyclerView rows, int type) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object tag = rows.getChildAt(i).getTag();
            if (tag instanceof CacheItem && ((CacheItem) tag).getType() == type) {
                return rows.getChildAt(i);
            }
        }
        return null;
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
