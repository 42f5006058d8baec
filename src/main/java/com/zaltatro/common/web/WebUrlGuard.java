package com.zaltatro.common.web;

import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 阻止加载或跳转 本地文件或KG ContentProvider 的Url
 */
final public class WebUrlGuard {

    /**
     * Read once at class load and used to build the allowed prefixes and patterns.
     */
    public static final String appPackageName = KGCommonApplication.getAppPackageName();

    /**
     * shouldInterceptRequest处理
     */
    public static WebResourceResponse interceptRequest(String url) {
        if (DebugLog.isDebug) {
            DebugLog.debug("web_url_safe", "req: " + url);
        }
        UrlChecker checker;
        // Here the scheme is derived from the URL itself. shouldOverrideUrl instead takes it from
        // its caller, which must pass 1 for file and 2 for content, as getSchemeType does.
        int schemeType = getSchemeType(url);
        switch (schemeType) {
            case 1:
                checker = FileUrlChecker.getInstance();
                break;
            case 2:
                checker = ContentUrlChecker.getInstance();
                break;
            default:
                // Null lets the web view load the request normally.
                return null;
        }
        if (checker.isAllowed(url)) {
            return null;
        } else {
            ExceptionReporter.getInstance().report(11440077, url);
            // A non-null response is served in place of the real resource, so the file or provider
            // is never read.
            return new WebResourceResponse();
        }
    }

    /**
     * shouldOverrideUrlLoading处理
     */
    public static boolean shouldOverrideUrl(int schemeType, String url) {
        if (DebugLog.isDebug) {
            DebugLog.debug("web_url_safe", "ovr: " + url);
        }
        UrlChecker checker;
        switch (schemeType) {
            case 1:
                checker = FileUrlChecker.getInstance();
                break;
            case 2:
                checker = ContentUrlChecker.getInstance();
                break;
            default:
                return false;
        }
        if (checker.isAllowed(url)) {
            return false;
        } else {
            ExceptionReporter.getInstance().report(11440077, url);
            return true;
        }
    }

    /**
     * scheme type：file、content
     */
    private static int getSchemeType(String url) {
        if (url.regionMatches(true, 0, "file://", 0, 7)) {
            return 1;
        } else if (url.regionMatches(true, 0, "content://", 0, 10)) {
            return 2;
        }
        return -1;
    }

    private static class ContentUrlChecker implements UrlChecker {

        private static final List<String> allowedPrefixes = new ArrayList<String>() {
            {
                add("content://" + appPackageName + ".file.path.share/file_path/miniapp/");
            }
        };

        private static final List<String> allowedPatterns = new ArrayList<>(0);

        /**
         * Runs once, through the holder, so config entries that change later are not seen. A null
         * array leaves only the built-in entries.
         */
        private ContentUrlChecker() {
            String[] plurls = ConfigManager.getInstance().getConfigArray(AppConstants.PL);
            if (plurls != null) {
                allowedPatterns.addAll(Arrays.asList(plurls));
            }
        }

        /**
         * The holder class is initialized on the first call, which creates the single instance.
         */
        static UrlChecker getInstance() {
            return ContentCheckerHolder.INSTANCE;
        }

        @Override
        public boolean isAllowed(String url) {
            for (String prefixe : allowedPrefixes) {
                if (!TextUtils.isEmpty(prefixe) && url.startsWith(prefixe)) {
                    return true;
                }
            }
            for (String pl : allowedPatterns) {
                if (!TextUtils.isEmpty(pl) && Pattern.matches(pl, url)) {
                    return true;
                }
            }
            return false;
        }

        static class ContentCheckerHolder {
            static ContentUrlChecker INSTANCE = new ContentUrlChecker();
        }
    }

    private static class FileUrlChecker implements UrlChecker {
        private static final List<String> allowedPrefixes = new ArrayList<String>() {
            {
                add("file:///android_asset/");
                // The absolute path of Glide's photo cache directory, resolved when the class is
                // initialized.
                add("file://" + Glide.getPhotoCacheDir(KGCommonApplication.getContext()).getAbsolutePath());
            }
        };

        private static final List<String> allowedPatterns = new ArrayList<String>() {
            {
                // Allows any path that ends in the package name followed by /files/miniapp/;
                // Pattern.quote makes the dots in the package name literal.
                add("file:///.*/" + Pattern.quote(appPackageName) + "/files/miniapp/.*");
            }
        };

        private FileUrlChecker() {
            String[] plurls = ConfigManager.getInstance().getConfigArray(AppConstants.PL);
            if (plurls != null) {
                allowedPatterns.addAll(Arrays.asList(plurls));
            }
        }

        static UrlChecker getInstance() {
            return FileCheckerHolder.INSTANCE;
        }

        @Override
        public boolean isAllowed(String url) {
            String path = Uri.parse(url).getPath();
            if (path != null && (path.contains("/../") || path.endsWith("/.."))) {
                return false;
            }
            for (String prefixe : allowedPrefixes) {
                if (!TextUtils.isEmpty(prefixe) && url.startsWith(prefixe)) {
                    return true;
                }
            }
            for (String pl : allowedPatterns) {
                if (!TextUtils.isEmpty(pl) && Pattern.matches(pl, url)) {
                    return true;
                }
            }
            return false;
        }

        static class FileCheckerHolder {
            static FileUrlChecker INSTANCE = new FileUrlChecker();
        }
    }

    /**
     * True when the URL may load.
     */
    interface UrlChecker {
        boolean isAllowed(String url);
    }
}
