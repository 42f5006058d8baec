/*
 * Opens an in-app web page, either as a KGFelxoWebFragment started from a framework fragment or as
 * a KGFlexoWebActivity, by passing a Bundle of page options. Two pages are used: one chosen by
 * device manufacturer and a fixed survey page. Both get identical options: back navigation inside
 * the page on, and menus, title menu and playing bar off.
 */
package com.zaltatro.android.netmusic.radio.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;

public class WebPageLauncher {
    public static void openInFragment(AbsFrameworkFragment fragment, String title) {
        fragment.startFragment(KGFelxoWebFragment.class, buildBundle(title));
    }

    public static void openSurveyInFragment(AbsFrameworkFragment fragment, String title) {
        fragment.startFragment(KGFelxoWebFragment.class, buildBundleWithUrl(title, "http://wenjuan.streamer.example/fb/app/home/100001"));
    }

    public static void openInActivity(Activity activity, String title) {
        Intent intent = new Intent(activity, KGFlexoWebActivity.class);
        intent.putExtras(buildBundle(title));
        activity.startActivity(intent);
    }

    /**
     * Sets the same keys as buildBundleWithUrl and differs only in where the URL comes from, so an
     * added option has to go into both to keep the pages alike.
     */
    private static Bundle buildBundle(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", getVendorPageUrl());
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putBoolean("can_back_web", true);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putString("web_title", title);
        return bundle;
    }

    private static Bundle buildBundleWithUrl(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putBoolean("can_back_web", true);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putString("web_title", title);
        return bundle;
    }

    /**
     * Maps the lowercased Build.MANUFACTURER to a type value appended to a fixed base URL. For
     * example, a manufacturer reported as "Foo" lowercases to "foo", matches no case and yields
     * the base URL plus "other". Two of the listed manufacturer strings share one value.
     */
    public static String getVendorPageUrl() {
        String baseUrl = "https://activity.streamer.example/vo-activity/95c101f0-048f-11ea-8b2a-c3556712becb/index.html?type=";
        String vendor = "lemobile";
        switch (Build.MANUFACTURER.toLowerCase()) {
            case "xiaomi":
                vendor = "xiaomi";
                break;
            case "huawei":
                vendor = "huawei";
                break;
            case "oppo":
            case "realme":
                vendor = "oppo";
                break;
            case "vivo":
                vendor = "vivo";
                break;
            case "samsung":
                vendor = "samsung";
                break;
            case "meizu":
                vendor = "meizu";
                break;
            case "smartisan":
                vendor = "smartisan";
                break;
            // This case keeps the initial value, and it is the only path that returns it, since
            // the default assigns "other".
            case "lemobile":
                break;
            case "lenovo":
                vendor = "lenovo";
                break;
            default:
                vendor = "other";
                break;
        }
        return baseUrl + vendor;
    }
}
