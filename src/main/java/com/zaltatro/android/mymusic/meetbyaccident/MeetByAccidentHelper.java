package com.zaltatro.android.mymusic.meetbyaccident;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.share.countersign.utils.QueryStringBuilder;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;

/**
 * The entry of "meet by accident" (the page where listeners of the same song meet): its web page,
 * whose address the configuration gives, opened for a user who is logged in; one who is not is
 * sent to the login page first, with the source that brings him back here.
 */
public class MeetByAccidentHelper {

    public static final ConfigKey URL = new ConfigKey("listen.meetbyaccident.entry_url");

    /** The page's address; with appVersion the app's version mark (app_ver=1) is on it. */
    public static String getEntryUrl(boolean appVersion) {
        String url = ConfigManager.getInstance().getString(URL);
        if (appVersion && !TextUtils.isEmpty(url)) {
            Bundle params = new Bundle();
            params.putString("app_ver", "1");
            url = QueryStringBuilder.appendParams(url, params);
        }
        return url;
    }

    public static String getUrl(boolean appVersion) {
        return getEntryUrl(appVersion);
    }

    /** The address that a song's or comment's parameters are added to. */
    public static String getBaseParams(boolean appVersion) {
        return getEntryUrl(appVersion);
    }

    /** Opens the page at the address (the entry's address when empty); source tells where from. */
    public static void open(AbsFrameworkFragment fragment, String url, int source) {
        if (fragment == null) {
            return;
        }
        String address = TextUtils.isEmpty(url) ? getEntryUrl(false) : url;
        if (TextUtils.isEmpty(address)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("web_url", address);
        params.putInt("extra_kg_meet_by_accident_source", source);
        params.putBoolean("felxo_fragment_has_menu", false);
        params.putBoolean("felxo_fragment_has_playing_bar", false);
        params.putBoolean("felxo_fragment_has_title_menu", false);
        params.putBoolean("flag_new_instance", true);
        params.putBoolean("extra_kg_meet_by_accident_need_show_entrys", true);
        params.putBoolean("extra_kg_meet_by_accident", true);
        fragment.startFragment(KGFelxoWebFragment.class, params);
    }

    public static void start(AbsFrameworkFragment fragment, String url, int source) {
        open(fragment, url, source);
    }

    /** Opens the entry page. */
    public static void start(AbsFrameworkFragment fragment, int source) {
        open(fragment, "", source);
    }

    /**
     * Opens the page for a user who is logged in; else the login page opens with loginSource, the
     * source that the login's success broadcast carries back to the page that asked.
     */
    public static void start(AbsFrameworkFragment fragment, String url, String loginSource, int source) {
        if (fragment == null) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(fragment.getActivity(), loginSource, "偶遇");
            return;
        }
        open(fragment, url, source);
    }

    public static void startMeetByAccident(AbsFrameworkFragment fragment, String url, String loginSource, int source) {
        start(fragment, url, loginSource, source);
    }

    public static void openLogin(AbsFrameworkFragment fragment, String url, String loginSource, int source) {
        start(fragment, url, loginSource, source);
    }
}
