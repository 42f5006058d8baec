/*
 * Holds the mini-app file layout under the app's files directory and the helpers that work on it.
 * These helpers encode downloaded packages, build bin, zip and extract paths, find pages inside an
 * extracted package, inject the JS SDK into HTML, and call JavaScript in a WebView. Path getters
 * create their directory on demand and throw IllegalStateException if that fails. resolvePagePath
 * refuses paths that leave the package directory, and getLocalUrl then deletes the extracted
 * package.
 */
package com.zaltatro.android.app.miniapp.utils;

import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.FragmentCompat;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiniAppUtils {

    /**
     * Evaluated when the class first loads, so KGCommonApplication must already have a context.
     * Each miniapp directory constant below derives from it; e.g. tmpDir is
     * <files>/miniapp/js/tmp/.
     */
    private static final String filesDirPath = KGCommonApplication.getContext().getFilesDir().getAbsolutePath();
    public static final String miniAppRootDir = filesDirPath + "/miniapp/";
    public static final String cacheDir = miniAppRootDir + ".cache/";
    public static final String storageDir = miniAppRootDir + "storage/";
    private static final String binDir = miniAppRootDir + "bin/";
    public static final String extractDir = miniAppRootDir + "extract/";
    public static final String jsDir = miniAppRootDir + "js/";
    public static final String tmpDir = jsDir + "tmp/";
    public static final String cameraDir = StoragePaths.externalRoot + "/DCIM/Camera/";

    /**
     * Asset text of MiniApp.min.js, read lazily and reused across calls by the outer-url and
     * preview branches of injectMiniAppScript.
     */
    private static String injectedScript;

    /**
     * Outside the mini-app's own pages, opens what its event 14 opens there (MiniAppJumper): the
     * signed-in user's game record page.
     */
    public static void openFallback() {
        UserProfileOpener.openCurrentUserProfile();
    }

    /**
     * Throws IOException if srcFile is missing and IllegalStateException if dstFile cannot be
     * replaced; otherwise it streams the whole file in 64 KiB chunks and returns true. An existing
     * dstFile is deleted first, so a failure partway leaves partial output. Both streams are
     * closed in finally even on error.
     */
    public static boolean transformFile(String srcFile, String dstFile) throws IOException {
        if (!FileUtils2.isFileExist(srcFile)) {
            throw new IOException(String.format("%s file no exist", srcFile));
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File src = new File(srcFile);
            File dst = new File(dstFile);
            if (dst.exists()) {
                boolean delete = dst.delete();
                if (!delete) {
                    throw new IllegalStateException(String.format("cannot create new file %s", dstFile));
                }
            }
            boolean newFile = dst.createNewFile();
            if (!newFile) {
                throw new IllegalStateException(String.format("cannot create new file %s", dstFile));
            }
            bis = new BufferedInputStream(new FileInputStream(src));
            bos = new BufferedOutputStream(new FileOutputStream(dst));
            byte[] buffer = new byte[65536];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                // encrypt: swap the nibbles of each byte, then xor with 0x42
                for (int i = 0; i < len; i++) {
                    // Masking with 0x0F and 0xF0 before shifting keeps sign extension out of the
                    // int arithmetic; e.g. 0x12 becomes 0x21 then 0x63, and 0xA5 becomes 0x5A then
                    // 0x18.
                    byte temp = (byte) (((buffer[i] & 0x0F) << 4)
                            | ((buffer[i] & 0xF0) >> 4));
                    buffer[i] = (byte) (temp ^ 0x42);
                }
                bos.write(buffer, 0, len);
            }
            bos.flush();
            return true;
        } finally {
            CursorUtils.closeQuietly(bis);
            CursorUtils.closeQuietly(bos);
        }
    }

    /**
     * Creates binDir if needed, but not the file itself; e.g. pid "abc" gives
     * <files>/miniapp/bin/abc.bin.
     */
    public static String getBinPath(String pid) {
        File file = new File(binDir);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                throw new IllegalStateException("cannot create dir");
            }
        }
        return binDir.concat(pid).concat(".bin");
    }

    public static String getZipPath(String pid) {
        File file = new File(extractDir);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                throw new IllegalStateException("cannot create dir");
            }
        }
        return extractDir.concat(pid).concat(".zip");
    }

    /**
     * With isMarker, the result equals getExtractMarkerPath of the plain path; e.g. pid "abc"
     * gives .../extract/abc or .../extract/abc-1.
     */
    public static String getExtractPath(boolean isMarker, String pid) {
        File file = new File(extractDir);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                throw new IllegalStateException("cannot create dir");
            }
        }
        String tempDir = extractDir.concat(pid);
        if (isMarker) {
            tempDir = tempDir.concat("-1");
        }
        return tempDir;
    }

    public static String getJsDir(boolean includeFileName) {
        File file = new File(jsDir);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                throw new IllegalStateException("cannot create dir");
            }
        }
        if (includeFileName) {
            return jsDir.concat("jssdk.bin");
        } else {
            return jsDir;
        }
    }

    public static String getTmpDir() {
        File file = new File(tmpDir);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                throw new IllegalStateException("cannot create dir");
            }
        }
        return tmpDir;
    }

    public static String getExtractMarkerPath(String path) {
        return path.concat("-1");
    }

    public static boolean hasExtractMarker(String path) {
        return new File(getExtractMarkerPath(path)).exists();
    }

    public static String getPackageJsonPath(String appExtractPath) {
        return appExtractPath.concat("/").concat("package.json");
    }

    /**
     * Tries app.json first, then the first entry whose lower-cased name starts with "app"; may
     * return null.
     */
    public static String getAppJsonPath(String appExtractPath) {
        return findFileInDir(appExtractPath, "app.json", "app");
    }

    /**
     * Always false while the current session's app info has a load type above 0. Otherwise it
     * needs a content, file, http or https scheme plus a path ending in html or html/, or a whole
     * uri string ending in html. So an https uri whose query ends in html also counts.
     */
    public static boolean isLocalHtmlUri(Uri uri) {
        if (MiniAppManager.getInstance().getAppSession().getAppInfo()
                .getLoadType() > 0) {
            return false;
        }
        final String scheme = uri.getScheme();
        if (!"content".equalsIgnoreCase(scheme) &&
                !"file".equalsIgnoreCase(scheme) &&
                !"http".equalsIgnoreCase(scheme) &&
                !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        final String path = uri.getPath();
        return !TextUtils.isEmpty(path) &&
                (path.endsWith("html") || path.endsWith("html/") ||
                uri.toString().endsWith("html"));
    }

    public static boolean isLocalFileUri(Uri uri) {
        String scheme = uri.getScheme();
        return "content".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }

    /**
     * Returns the whole document with the SDK tag placed before </head>, or null when there is no
     * head section or the chosen tag is already present. The \A delimiter reads the stream to its
     * end as one token. The greedy regex spans from the first <head> to the last </head>.
     */
    public static String injectMiniAppScript(InputStream content) {
        if (content == null) {
            return null;
        }
        String newStr;
        Scanner scanner = new Scanner(content).useDelimiter("\\A");
        String str = scanner.hasNext() ? scanner.next() : "";
        Pattern r = Pattern.compile("<head>([\\s\\S]*)</head>");
        Matcher m = r.matcher(str);
        if (m.find()) {
            String headStr = m.group(0);
            // MiniApp.js's existence is checked before checkAndUpdateJsSdk runs, and that earlier
            // value picks the branch below.
            boolean isPreloadJs = FileUtils2.isFileExist(jsDir + "MiniApp.js");
            MiniAppUtil.checkAndUpdateJsSdk(isPreloadJs);
            boolean isOuterUrlJsSdk = MiniAppUtil.isOuterUrlMiniApp();
            String jsStart = "<!-- Host MiniApp JS Had Injected Start -->";
            String jsEnd = " <!-- Host MiniApp JS Had Injected End --> ";
            String jsEndCompact = "<!-- Host MiniApp JS Had Injected End -->";
            String jsProxyStr = jsStart + "<script type=\"text/javascript\" src=\"../../js/MiniApp.js\"></script>" + jsEnd +
                    "</head>";
            // Branch order matters: an outer-url app gets the inlined SDK plus a remote script
            // even in preview mode, and preview mode alone gets only the inlined SDK.
            if (isOuterUrlJsSdk) {
                if (TextUtils.isEmpty(injectedScript)) {
                    injectedScript = DisplayUtils
                            .readAssetString("miniapp/MiniApp.min.js");
                }
                jsProxyStr = jsStart + "<script>" + injectedScript + "</script>" +
                        "<script type=\"text/javascript\" src=\"http://static.example/mini-app/track-audio.js\"></script>" +
                        jsEndCompact + "</head>";
            } else if (MiniAppUtil.isPreviewMode()) {
                if (TextUtils.isEmpty(injectedScript)) {
                    injectedScript = DisplayUtils
                            .readAssetString("miniapp/MiniApp.min.js");
                }
                jsProxyStr = jsStart + "<script>" + injectedScript + "</script>" + "</head>";
            } else if (isPreloadJs) {
                // Local-file branch keeps the relative ../../js/MiniApp.js tag. It returns null if
                // that tag is already there, and removes any asset-tag block from an earlier
                // fallback injection.
                if (headStr.contains(jsProxyStr)) {
                    return null;
                }
                // 移除MiniApp.min.js
                headStr = headStr.replace(jsStart + "<script type=\"text/javascript\" src=\"file:///android_asset" +
                        "/miniapp/MiniApp.min.js\"></script>" + jsEndCompact + "</head>", "");

            } else {
                // Fallback when MiniApp.js is absent: uses the bundled asset, returns null if it
                // is already injected, and strips any relative-tag block first.
                if (headStr.contains(jsStart + "<script type=\"text/javascript\" src=\"file:///android_asset" +
                        "/miniapp/MiniApp.min.js\"></script>" + jsEndCompact + "</head>")) {
                    return null;
                }
                headStr = headStr.replace(jsStart + "<script type=\"text/javascript\" src=\"../../js/MiniApp" +
                        ".js\"></script>" + jsEnd + "</head>", "");
                jsProxyStr = jsStart + "<script type=\"text/javascript\" src=\"file:///android_asset/miniapp/MiniApp" +
                        ".min.js\"></script>" + jsEndCompact + "</head>";
            }
            // Only the head section is rewritten, then spliced back into the original text by
            // exact string replacement.
            newStr = headStr.replace("</head>", jsProxyStr);
            newStr = str.replace(headStr, newStr);

        } else {
            // 注入js失败
            newStr = null;
        }
        return newStr;
    }

    public static String resolveUrl(String base, String url) {
        String result = base;
        try {
            // 有中文字符等转义
            String decodeUrl = Uri.decode(url);
            if (!TextUtils.isEmpty(decodeUrl) && decodeUrl.startsWith("/")) {
                decodeUrl = decodeUrl.substring(1);
            }
            result = new URL(new URL(base), decodeUrl).toString();
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Resolves url's path inside the route's app directory, turns the file into a Uri through
     * KGPermission.getFileUri, and reattaches url's query and fragment. Returns null when no page
     * resolves, after deleting the pid's extracted directory.
     */
    public static String getLocalUrl(FragmentCompat fragmentCompat, String url, AppRouteEntity entity) {
        String baseUrl = entity.getAppPath();
        String path = url;
        String fragment = "";
        String query = "";
        // For an empty url, query and fragment stay "", which java.net.URI renders as a trailing
        // "?#" that is stripped below. A url without query or fragment gets null from Uri, and
        // nothing is appended.
        if (!TextUtils.isEmpty(url)) {
            Uri childUri = Uri.parse(url);
            path = childUri.getPath();
            fragment = childUri.getFragment();
            query = childUri.getQuery();
        }
        String localUrl = resolvePagePath(baseUrl, path);
        if (localUrl != null) {
            File file = new File(localUrl);
            Uri contentUri = KGPermission.getFileUri(fragmentCompat, file);
            try {
                URI newUri = new URI(contentUri.getScheme(), contentUri.getHost(),
                        contentUri.getPath(), query, fragment);
                localUrl = newUri.toString();
                if (localUrl.endsWith("?#")) {
                    localUrl = localUrl.substring(0, localUrl.length() - 2);
                }
            } catch (URISyntaxException e) {
                DebugLog.logException(e);
                // Falls back to the bare file Uri, dropping query and fragment.
                localUrl = contentUri.toString();
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("kg_miniapp", "url is null reload offline pkg");
            }
            String extractPath = getExtractPath(false, entity.getPid());
            FileUtils2.deleteFile(extractPath);
        }
        if (DebugLog.isDebug) {
            DebugLog.logDebug("kg_miniapp", "======> getLocal Url: " + localUrl);
        }
        return localUrl;
    }

    /**
     * An empty path means the package's entry page: index.html, else the first entry starting with
     * "index". Any other path must stay inside baseUrl; e.g. ../other from /x/app resolves to
     * /x/other and gives null.
     */
    public static String resolvePagePath(String baseUrl, String path) {
        if (TextUtils.isEmpty(path)) {
            return findFileInDir(baseUrl, "index.html", "index");
        } else {
            File file = new File(baseUrl, path);
            if (!isInsideDir(new File(baseUrl), file)) {
                return null;
            }
            return file.getAbsolutePath();
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. Requiring the
     * separator after dirPath stops /x/app2 counting as inside /x/app; the dir itself counts as
     * inside. An IOException answers false.
     */
    public static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(dirPath)
                    || filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            DebugLog.logException(e);
            return false;
        }
    }

    /**
     * An exact fileName match wins. Otherwise it returns the first entry, in listFiles order,
     * whose lower-cased name starts with patter. Null when baseUrl is not a directory or nothing
     * matches.
     */
    private static String findFileInDir(String baseUrl, String fileName, String patter) {
        File file = new File(baseUrl);
        File destFile = new File(file, fileName);
        if (destFile.exists()) {
            return destFile.getAbsolutePath();
        }
        if (file.isDirectory()) {
            File[] fileArr = file.listFiles();
            if (fileArr != null) {
                for (File tmp : fileArr) {
                    if (tmp.getName().toLowerCase().startsWith(patter)) {
                        return tmp.getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Logs a warning and returns when webView is null or callbackId is empty. Off the main thread
     * it re-posts itself through webView.post, so the script is evaluated only on the main looper.
     * callbackId is quoted but result is inserted as is, so result must already be a valid
     * JavaScript expression such as JSON text; e.g. id "7" and result {"ok":1} give
     * ServiceJSBridge.invokeCallbackHandler('7',{"ok":1}).
     */
    public static void invokeCallback(final WebView webView, final String callbackId, final String result) {
        if (webView == null || TextUtils.isEmpty(callbackId)) {
            DebugLog.logWarn("kg_miniapp", "callbackId is null result: " + result);
            return;
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    invokeCallback(webView, callbackId, result);
                }
            });
            return;
        }
        String script = String.format("javascript:ServiceJSBridge.invokeCallbackHandler('%s',%s)", callbackId,
                result);
        if (DebugLog.isDebug) {
            DebugLog.logDebug("kg_miniapp", script);
        }
        // API 19 and later use evaluateJavascript and ignore the returned value; older versions
        // run the javascript: url through loadUrl.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(script, new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    handleResult((String) value);
                }

                public void handleResult(String result) {

                }
            });
        } else {
            webView.loadUrl(script);
        }
    }

    /**
     * Same evaluation path as invokeCallback but without the callbackId check or the hop to the
     * main thread, so the caller picks the thread.
     */
    public static void evaluateScript(WebView webView, String script) {
        if (webView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(script, new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    handleResult((String) value);
                }

                public void handleResult(String result) {

                }
            });
        } else {
            webView.loadUrl(script);
        }
    }

}
