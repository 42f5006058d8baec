package com.zaltatro.common.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.common.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a privacy or terms page ("url" extra) as plain text under its "title" extra: the page is
 * fetched off the main thread and its HTML shown as text.
 */
public class PrivacyDetailTextActivity extends Activity {

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        ScrollView scroll = new ScrollView(this);
        textView = new TextView(this);
        scroll.addView(textView);
        setContentView(scroll);
        final String url = getIntent().getStringExtra("url");
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String html = fetch(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(html == null ? url : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
                    }
                });
            }
        }, "PrivacyDetailText").start();
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
    }
}
