package com.zaltatro.android.app.common.comment.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.useraccount.utils.WebViewLauncher;

/**
 * The web pages that sit beside the comment and upload options: the agreement of syncing a work
 * to the user's posts, the link of a choice list's option and the help of picture upload. Their
 * addresses come from the server's config; an address the config lacks is empty, and the callers
 * then show no link.
 */
public class CommentHelper2 {

    private static final ConfigKey SYNC_PROTOCOL_URL = new ConfigKey("comment.url.sync_protocol");
    private static final ConfigKey CHOICE_LINK_URL = new ConfigKey("comment.url.choice_link");
    private static final ConfigKey UPLOAD_HELP_URL = new ConfigKey("comment.url.upload_help");

    private static volatile CommentHelper2 instance;

    public static CommentHelper2 getInstance() {
        if (instance == null) {
            synchronized (CommentHelper2.class) {
                if (instance == null) {
                    instance = new CommentHelper2();
                }
            }
        }
        return instance;
    }

    public String getProtocolUrl() {
        return ConfigManager.getInstance().getString(SYNC_PROTOCOL_URL, "");
    }

    public String getLink() {
        return ConfigManager.getInstance().getString(CHOICE_LINK_URL, "");
    }

    public String getHelpUrl() {
        return ConfigManager.getInstance().getString(UPLOAD_HELP_URL, "");
    }

    /** Opens the page over the current screen, under the title (none: the page's own). */
    public static void openWebPage(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AbsFrameworkFragment current = FragmentLauncher.getCurrentFragment();
        Context context = current != null && current.getActivity() != null
                ? current.getActivity() : KGApplication.getContext();
        WebViewLauncher.open(context, title, url, false);
    }

    public static void openLink(String url, String title) {
        openWebPage(url, title);
    }
}
