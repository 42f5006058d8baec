/*
 * Handles APK download requests sent as JSON from H5 pages in a webview. checkDownload checks an
 * RSA-signed MD5 of the link, then starts, resumes or stops a task in DownloadManager2 under one
 * shared resource holder. PackageDownloadListener sends progress and state changes back by URL.
 * They are matched to the JavaScript callback stored for that link and pushed as "javascript:"
 * URLs to the registered UrlLoadListeners. A finished file is accepted only when its signing
 * certificate SHA-1 plus the package name hashes to the decrypted apk_sign. The package, sign and
 * link fields always hold the values from the most recent checkDownload call.
 */
package com.zaltatro.android.app.flexowebview.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ads.gdt.notification.DownloadNotifier;
import com.zaltatro.android.ads.gdt.notification.NotificationState;
import com.zaltatro.android.app.minigame.utils.GameDownloadCache;
import com.zaltatro.common.R;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.CacheSizeCalculator;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewDownloadManager {
    /**
     * Maps a download link to the JavaScript callback name that receives its progress, error and
     * finish messages; filled when action 1 starts a download and emptied on stop or on an already
     * finished file.
     */
    private HashMap<String, String> jsCallbacks;
    /**
     * Maps a download link to the package name it was requested for, so the state callback can
     * find the auto-install cache entry for that link.
     */
    private HashMap<String, String> urlPackages;

    /**
     * h5调用参数，webview加载后的下载链接
     */
    private String downloadLink = "";
    /**
     * Stays null until the first game-type request calls initNotification, so progress updates for
     * other downloads never touch a notification.
     */
    private DownloadNotifier notificationManager;
    /**
     * One static holder is used both to register the download listener and to list, start and
     * delete tasks, so every task this class touches lives under the resource file holder.
     */
    private static final FileHolder resourceHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getId(), FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getName());
    /**
     * Set once the user confirms the tip dialog; after that showDownloadTip runs its callback
     * directly for the rest of this singleton's life.
     */
    private boolean hasShowTip = false;
    /**
     * linkSign, apkSign and packageName are overwritten by each checkDownload call and read later
     * by verifyApkSign, checkFileExist and the install receiver, so they describe the most recent
     * request only.
     */
    private String linkSign = "";
    private String apkSign = "";
    private String packageName = "";
    /**
     * Created in the field initializer, so it already exists when the constructor registers it
     * with DownloadManager2.
     */
    private PackageDownloadListener downloadListener = new PackageDownloadListener(this);

    private WebviewDownloadManager() {
        // Registration happens once, when the singleton is built, so the receiver and the download
        // listener live as long as the process.
        registerPackageReceiver();
        listeners = new ArrayList<>();
        jsCallbacks = new HashMap<>();
        urlPackages = new HashMap<>();
        // The listener is keyed by the resource holder's name, so it only hears about tasks
        // started under resourceHolder.
        DownloadManager2.registerListener(resourceHolder.getName(), downloadListener, true);
    }

    private BroadcastReceiver packageReceiver;
    private NotificationState notification;

    /**
     * The null check keeps a second call from registering another receiver for the same broadcast.
     */
    private void registerPackageReceiver() {
        if (packageReceiver == null) {
            packageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                        // For ACTION_PACKAGE_ADDED the data string is a "package:" URI. Cutting
                        // its first 8 characters leaves the bare name, so
                        // "package:com.example.app" becomes "com.example.app"; the length check
                        // requires at least one character after the scheme.
                        String packageName = intent.getDataString();
                        if (packageName != null && packageName.length() > 8) {
                            packageName = packageName.substring(8);
                            //安装成功统计
                            if (WebviewDownloadManager.this.packageName.equals(packageName)) {
                                reportStatistic(15103, "", "", "", WebviewDownloadManager.this.packageName);
                            }
                            // The game cache is cleared only when handleInstalledGameInfo confirms
                            // a game-type entry for this very package; other installs leave it in
                            // place.
                            if (handleInstalledGameInfo(GameDownloadCache.getInstance().getDownloadJson(), packageName)){
                                GameDownloadCache.getInstance().removeCache(packageName);
                                GameDownloadCache.getInstance().clearDownloadJson();
                            }

                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // Without the "package" data scheme the filter would not match package broadcasts,
            // because their intents carry a package URI.
            filter.addDataScheme("package");
            BroadcastHelper.registerReceiver(packageReceiver, filter);
        }
    }

    /**
     * The holder class is loaded on the first getInstance call, so the manager, and with it the
     * receiver and listener registration, is created lazily. JVM class initialisation makes that
     * creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static WebviewDownloadManager instance = new WebviewDownloadManager();
    }

    /**
     * Download callbacks reach the manager through a weak reference and are dropped once it has
     * been cleared.
     */
    private static class PackageDownloadListener extends DownloadListenerHolder.DownloadListener2 {

        private WeakReference<WebviewDownloadManager> managerRef;

        private PackageDownloadListener(WebviewDownloadManager manager){
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onProgressChanged(long l, KGDownloadingInfo kgDownloadingInfo) {
            WebviewDownloadManager manager = managerRef.get();
            if (manager != null){
                // Converts bytes into a whole percentage: 512 of 2048 bytes gives 51200 / 2048 =
                // 25.
                int progress = (int) ((float) (kgDownloadingInfo.getDownloadedSize() * 100L) / kgDownloadingInfo.getFileSize());
                manager.onDownloadProgress(kgDownloadingInfo.getUrl(), progress);
            }
        }

        @Override
        public void onStateChanged(long l, KGDownloadingInfo kgDownloadingInfo, int state) {
            WebviewDownloadManager manager = managerRef.get();
            if (manager != null){
                int progress = (int) (((float)kgDownloadingInfo.getDownloadedSize()) / kgDownloadingInfo.getFileSize());
                // The state passed on comes from the info object, not from the state argument, and
                // the ratio computed just above is only logged by onDownloadStateChanged.
                manager.onDownloadStateChanged(kgDownloadingInfo.getUrl(), progress, kgDownloadingInfo.getState());
            }
        }
    }

    /**
     * Every caller shares this one instance, so callback maps, listeners and the last request's
     * fields are global to the process.
     */
    public static WebviewDownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    public interface UrlLoadListener {
        void onLoadUrl(String url);
    }

    private ArrayList<WeakReference<UrlLoadListener>> listeners;

    /**
     * Listeners are kept by identity and added at most once; holding them weakly lets a page go
     * away without removing itself, and cleared references are simply skipped when dispatching.
     */
    public void addListener(UrlLoadListener listener) {
        synchronized (this) {
            boolean existed = false;
            for (WeakReference<UrlLoadListener> l : listeners) {
                if (l.get() == listener) {
                    existed = true;
                    break;
                }
            }
            if (!existed) {
                listeners.add(new WeakReference<>(listener));
            }
        }
    }

    /**
     * Stops at the first entry whose referent is this listener; because add never stores
     * duplicates, that first match is the only one.
     */
    public void removeListener(UrlLoadListener listener) {
        synchronized (this) {
            Iterator<WeakReference<UrlLoadListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                UrlLoadListener l = iterator.next().get();
                if (l == listener) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Runs every live listener's onLoadUrl while holding the manager's lock, the same lock the
     * callback-map accessors use.
     */
    private void dispatchLoadUrl(String url) {
        synchronized (this) {
            if (listeners == null) {
                return;
            }
            if (DebugLog.isDebug) {
                DebugLog.info("FeeInterceptWebFragment", "loadUrl url:" + url);
            }
            // References cleared by the garbage collector stay in the list and are passed over
            // here.
            for (WeakReference<UrlLoadListener> l : listeners) {
                UrlLoadListener listener = l.get();
                if (listener != null) {
                    listener.onLoadUrl(url);
                }
            }
        }
    }

    /**
     * These accessors are synchronized on the manager because checkDownload writes the maps while
     * download callbacks read them, possibly from other threads.
     */
    private synchronized void putJsCallback(String key, String value) {
        jsCallbacks.put(key, value);

    }

    private synchronized void removeJsCallback(String key) {
        jsCallbacks.remove(key);
    }

    /**
     * Returns null both for an unknown link and for a link stored with a null value; callers treat
     * either as "no page is waiting".
     */
    private synchronized String getJsCallback(String key) {
        if (jsCallbacks.containsKey(key)) {
            return jsCallbacks.get(key);
        } else {
            return null;
        }
    }

    private synchronized void removeUrlPackage(String key) {
        urlPackages.remove(key);
    }

    private synchronized String getUrlPackage(String key) {
        if (urlPackages.containsKey(key)) {
            return urlPackages.get(key);
        } else {
            return null;
        }
    }

    private synchronized void putUrlPackage(String key, String value) {
        urlPackages.put(key, value);

    }

    /**
     * Status 0 marks a progress message, e.g. callback onDl at 40 percent becomes
     * javascript:onDl({"status":0,"progress":40,"downloadUrl":...}). The same value then updates
     * the notification, if there is one. JSON or listener errors are swallowed, and so is the
     * notification update.
     */
    private void sendProgressJs(String downloadUrl, int progress, String cb) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", 0);
            json.put("progress", progress);
            json.put("downloadUrl", downloadUrl);
            dispatchLoadUrl("javascript:" + cb + "(" + json.toString() + ")");
            if (DebugLog.isDebug) {
                DebugLog.debug("", "progress:" + progress);
            }
            notifyProgress(progress);
        } catch (Exception e) {
        }
    }

    /**
     * Status -1 tells the page the download failed, stopped, or finished with a file that did not
     * pass verification.
     */
    private void sendErrorJs(String downloadUrl, String cb) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", -1);
            json.put("downloadUrl", downloadUrl);
            dispatchLoadUrl("javascript:" + cb + "(" + json.toString() + ")");
        } catch (Exception e) {
        }
    }


    public void setHasShowTip(boolean hasShowTip) {
        this.hasShowTip = hasShowTip;
    }

    /**
     * Status 1 with progress 1 marks completion and gives the page the local path of the verified
     * APK.
     */
    private void sendFinishJs(String path, String downloadUrl, String cb) {
        try {
            JSONObject json = new JSONObject();
            json.put("progress", 1);
            json.put("status", 1);
            json.put("downloadUrl", downloadUrl);
            json.put("path", path);
            dispatchLoadUrl("javascript:" + cb + "(" + json.toString() + ")");
        } catch (Exception e) {
        }
    }

    /**
     * Runs only for packages cached by checkDownload. A game-type entry always reports the
     * download and cancels its notification. Installing then needs all four conditions:
     * isAutoInstall is 1, the package is not installed yet, the file exists, and
     * GameDownloadCache.isDoubleClick returns false.
     */
    private void autoInstallDownloadedApk(String path, String urlPackageName) {
        if (TextUtils.isEmpty(urlPackageName)){
            return;
        }
        String json = GameDownloadCache.getInstance().getCache(urlPackageName);
        if (TextUtils.isEmpty(json)){
            if (DebugLog.isDebug) {
                DebugLog.debug("", "WebviewDownloadManager json == null");
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String adIconShow = jsonObject.optString("type", null);
            if (adIconShow != null && adIconShow.equals("game")){
                String appName = jsonObject.optString("appName");
                if (DebugLog.isDebug) {
                    DebugLog.debug("", "成功下载手游推广游戏" + appName);
                }
                reportGameDownloaded(appName);
                if (notificationManager != null && notification != null){
                    notificationManager.cancelNotification(notification.state);
                }
            }
            // The game report above happens before this check, so game downloads are counted even
            // when auto-install is off.
            int isAutoInstall = jsonObject.optInt("isAutoInstall",0);
            if (isAutoInstall != 1){
                return;
            }
            if (AppInstallChecker.isInstalled(KGCommonApplication.getContext(), urlPackageName)) {
                return;
            }
            if (FileUtils2.isFileExist(path)) {
                if (!GameDownloadCache.isDoubleClick()) {
                    DisplayUtils.installApk(KGCommonApplication.getContext(), path);
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Returns true only when the JSON names the installed package and has type "game"; the
     * receiver clears the game cache only then. A matching non-game entry still has its verified
     * file deleted but returns false.
     */
    private boolean handleInstalledGameInfo(String json, String installedPackage) {
        if (!TextUtils.isEmpty(json)){
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!installedPackage.equals(jsonObject.optString("pkgName"))) {
                    return false;
                }
                String adIconShow = jsonObject.optString("type", null);
                String appName = jsonObject.optString("appName");
                String link = jsonObject.optString("link");
                // checkFileExist also verifies the APK signature, so a file that fails
                // verification is deleted through DownloadManager2 instead of by the two calls
                // below.
                String path = checkFileExist(link);
                if (!TextUtils.isEmpty(path)) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("", "delete apk path:" + path);
                    }
                    CacheSizeCalculator.delete(new File(path));
                    // Removes the whole mini-game download directory along with the APK, since
                    // game downloads are saved there.
                    CacheSizeCalculator.delete(new File(StoragePaths.miniGameDir));
                }
                if (adIconShow != null && adIconShow.equals("game")){
                    if (DebugLog.isDebug) {
                        DebugLog.debug("", "上传游戏推广安装的游戏统计" + appName);
                    }
                    reportGameInstalled(appName);
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 校验apk的有效性
     * @return true 通过验证；false 验签失败，不合法
     */
    private boolean verifyApkSign(String filePath) {
        // The expected value is MD5(certificate SHA-1 string + packageName). apk_sign must decrypt
        // to that same string, and an empty value on either side fails. With a certificate
        // "AB:CD:..." and package "com.example.game", the hashed input is
        // "AB:CD:...com.example.game".
        if (DebugLog.isDebug) {
            DebugLog.debug("WebviewDownloadManager", "checkApkSign");
        }
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String sha1WithPackageNameMd5 = "";
        //apk证书+包名的md5
        String certSha1 = getApkCertSha1(filePath);
        // packageName is the field from the last checkDownload call, so a file is verified against
        // the latest request's package, not the one it was downloaded for.
        String tmp = certSha1 + packageName;

        sha1WithPackageNameMd5 = Md5Utils.getMd5(tmp);

        String decryptKey1 = rsaDecrypt(apkSign, "");
        if (DebugLog.isDebug) {
            DebugLog.debug("WebviewDownloadManager", "apkMd5=" + sha1WithPackageNameMd5);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("WebviewDownloadManager", "decryptApkSign=" + decryptKey1);
        }
        if (!TextUtils.isEmpty(sha1WithPackageNameMd5) && !TextUtils.isEmpty(decryptKey1) && sha1WithPackageNameMd5.equals(decryptKey1)) {
            return true;
        }
        return false;
    }


    /**
     * Both arguments are Base64 text. The key is parsed as an X.509 RSA public key and the content
     * is decrypted with it. Only the last 32 characters of the plaintext are kept, since the
     * callers compare them with an MD5 string. Any failure, including bad Base64 or a wrong key,
     * yields "", which the callers treat as a failed check.
     */
    private String rsaDecrypt(String content, String key) {
        try {
            byte[] data = Base64.decodeBase64(content.getBytes("UTF-8"));
            byte[] keyBytes = Base64.decodeBase64(key.getBytes("UTF-8"));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            RSAPublicKey publicKey =
                    (RSAPublicKey) keyFactory.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            String converted = new String(cipher.doFinal(data));
            int length = converted.length();
            if (length > 32){
                converted = converted.substring(length-32,length);
            }
            return converted;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void notifyProgress(int progress) {
        // Needs both a notifier and a state, which exist only after a game-type request; it reuses
        // that one state object, so the last game download owns the notification.
        if (notificationManager != null & notification != null) {
            notification.progress = progress;
            notificationManager.showNotification(notification);
        }
    }

    /**
     * Each game request replaces the notifier and the state, so an earlier game download's
     * notification is no longer updated from here.
     */
    private void initNotification(String appName) {
        notificationManager = new DownloadNotifier();
        notification = new NotificationState();
        notification.state = NotificationState.STATE_DONE;
        // Concatenating with "" turns a null app name into the text "null" rather than a null
        // field.
        notification.text = appName + "";
        notification.progress = 0;
    }

    /**
     * 解析h5传入的下载参数，校验链接签名后开始或停止下载
     */
    public void checkDownload(String json) {
        // Order matters. Fields and caches are written first, then the three signs are checked for
        // presence and the link sign is verified; only after that does action pick start (1) or
        // stop (any other value). Any exception, such as malformed JSON, ends the call after a
        // debug log.
        if (DebugLog.isDebug) {
            DebugLog.info("FeeInterceptWebFragment", "checkDownload json:" + json);
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String link = jsonObject.optString("link");
            String cb = jsonObject.optString("");
            String h5_link_sign = jsonObject.optString("h5_link_sign");
            // These assignments happen before any validation, so even a request later rejected for
            // a bad sign replaces the values used by verifyApkSign and the install receiver.
            apkSign = jsonObject.optString("apk_sign");
            packageName = jsonObject.optString("pkgName");
            downloadLink = link;
            linkSign = h5_link_sign;
            int isAutoInstall = jsonObject.optInt("isAutoInstall",0);

            String adIconShow = jsonObject.optString("type", null);
            String appName = jsonObject.optString("appName");

            if (adIconShow != null && adIconShow.equals("game")){
                // Free space in MB divided by 1024 must reach 2, roughly 2 GB; e.g. 1500 MB gives
                // a quotient under 2, so the user gets a toast and nothing else happens.
                if (DisplayUtils.getAvailableSpaceMb()/1024L < 2L){
                    ToastUtils.show(KGCommonApplication.getContext(),"存储空间不足，请清理空间后重试！");
                    return;
                }
                initNotification(appName);
                // The game JSON is saved before the sign checks, so the install receiver can match
                // it even if this request is rejected below.
                GameDownloadCache.getInstance().saveDownloadJson(json);
            }

            if (isAutoInstall == 1) {
                // Stored by package name so autoInstallDownloadedApk can find isAutoInstall and
                // type once the file is done.
                GameDownloadCache.getInstance().putCache(packageName, json);
            }

            if (TextUtils.isEmpty(h5_link_sign) || TextUtils.isEmpty(apkSign) || TextUtils.isEmpty(link)) {
                return;
            }
            String decryptKey = rsaDecrypt(h5_link_sign, "");
            if (DebugLog.isDebug) {
                DebugLog.debug("WebviewDownloadManager", "decryptLink:" + decryptKey);
            }
            // The link is valid only if its MD5 equals the decrypted h5_link_sign; a mismatch or
            // empty value is reported to APM with the link and both signs, and nothing is started
            // or stopped.
            String mdLink = Md5Utils.getMd5(link);
            if (DebugLog.isDebug) {
                DebugLog.debug("WebviewDownloadManager", "" + mdLink);
            }
            if (!TextUtils.isEmpty(mdLink) && !TextUtils.isEmpty(decryptKey) && mdLink.equals(decryptKey)) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("WebviewDownloadManager", "link sign is success");
                }
            } else {
                reportFeeEvent("", downloadLink, linkSign, apkSign);
                return;
            }
            int action = jsonObject.optInt("action");
            if (action == 1) {
                // A finished and signature-checked file is answered at once with a finish message
                // and possible install, and the callback entries are removed because no download
                // events will follow.
                String path = checkFileExist(link);
                if (!TextUtils.isEmpty(path)) {
                    if (DebugLog.isDebug) {
                        DebugLog.info("FeeInterceptWebFragment", "checkDownload aldready download");
                    }
                    sendFinishJs(path, link, cb);
                    autoInstallDownloadedApk(path, packageName);

                    removeJsCallback(link);
                    removeUrlPackage(link);
                    return;
                }
                // The callback entries are written before the task is found or created, so that
                // early progress or state events can already find them.
                putJsCallback(link, cb);
                putUrlPackage(link, packageName);
                List<KGDownloadingInfo> kgDownloadingInfoList = DownloadManager2.getDownloadingList(resourceHolder);
                boolean alreadyInDownloadList = false;
                if (kgDownloadingInfoList != null) {
                    for (KGDownloadingInfo kgDownloadingInfo : kgDownloadingInfoList) {
                        // Tasks are matched by URL ignoring case; a running or waiting task is
                        // left alone, and only a failed or stopped one is restarted, so repeated
                        // taps never add a second task.
                        if (link.equalsIgnoreCase(kgDownloadingInfo.getUrl())) {
                            // 已失败或已停止的任务重新开始下载
                            if (kgDownloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED || kgDownloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                                DownloadManager2.restartDownload(kgDownloadingInfo.getJobId());
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.info("FeeInterceptWebFragment", "checkDownload already add download stateNow:" + kgDownloadingInfo.getState());
                            }
                            alreadyInDownloadList = true;
                            break;
                        }
                    }
                }
                if (!alreadyInDownloadList) {
                    // The link serves as both file key and URL, which is what checkFileExist and
                    // removeDownloadTask look files up by.
                    KGFile kgFile = new KGFile();
                    kgFile.setFileKey(link);
                    kgFile.setUrl(link);
                    kgFile.setExtension("apk");
                    kgFile.setFileType(16);
                    // Game downloads get their own file type and the mini-game directory, which
                    // handleInstalledGameInfo deletes after install.
                    if (adIconShow != null && adIconShow.equals("game")){
                        kgFile.setSaveDir(StoragePaths.miniGameDir);
                        kgFile.setFileType(25);
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.info("FeeInterceptWebFragment", "checkDownload insertDownloadFile");
                    }
                    DownloadManager2.download(kgFile, resourceHolder, true, true);
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.info("FeeInterceptWebFragment", "checkDownload stop download");
                }
                // The callbacks are removed before stopping, so the page gets no error message for
                // a stop it asked for.
                removeJsCallback(link);
                removeUrlPackage(link);
                List<KGDownloadingInfo> kgDownloadingInfoList = DownloadManager2.getDownloadingList(resourceHolder);
                if (kgDownloadingInfoList != null) {
                    for (KGDownloadingInfo kgDownloadingInfo : kgDownloadingInfoList) {
                        if (link.equalsIgnoreCase(kgDownloadingInfo.getUrl())) {
                            DownloadManager2.stopDownload(kgDownloadingInfo.getJobId());
                            if (DebugLog.isDebug) {
                                DebugLog.info("FeeInterceptWebFragment", "checkDownload stopDownload jobid:" + kgDownloadingInfo.getJobId());
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.info("FeeInterceptWebFragment", "checkDownload--" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Deletes by link within the resource holder; it does not touch the callback or package maps,
     * so a later state event for this link would still reach a registered page.
     */
    public static void removeDownloadTask(String link) {
        if (DebugLog.isDebug) {
            DebugLog.debug("", "" + link);
        }
        DownloadManager2.deleteDownload(link, resourceHolder);
    }

    /**
     * onConfirm runs at once when tips is non-zero, action is not 1, or the tip was already
     * accepted. Otherwise a dialog asks first, and only its positive button runs onConfirm. A null
     * context or unparsable JSON means onConfirm never runs.
     */
    public void showDownloadTip(Context context, String json, final Runnable onConfirm) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String appName = jsonObject.optString("appName", "");
            int tips = jsonObject.optInt("tips",0);
            int action = jsonObject.optInt("action");
            final String pkgName = jsonObject.optString("pkgName");
            DebugLog.info("WebviewDownloadManager",
                    "" + tips  + "'action:" + action + ",hasShowTip:" + hasShowTip);
            if (tips != 0 || action != 1 || hasShowTip) {
                if (onConfirm != null) {
                    onConfirm.run();
                }
                return;
            }
            if (context == null) {
                return;
            }
            MessageDialog dialog = new MessageDialog(context);
            dialog.setMessage(context.getString(R.string.kg_download_apk_tip, appName));
            dialog.setNegativeHint("");
            dialog.setPositiveHint("");
            int textSize =  context.getResources().getDimensionPixelSize(R.dimen.dialog8_bottom_area_text_size);
            dialog.setMessageTextSizePx(textSize + DisplayUtils.dip2px(1.0f));
            dialog.setTitleVisible(false);
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    reportStatistic(15101, "", "", "", pkgName);
                    // Setting the flag before onConfirm means later calls skip the dialog even if
                    // onConfirm throws.
                    hasShowTip = true;
                    if (onConfirm != null) {
                        onConfirm.run();
                    }
                }

                @Override
                public void onNegativeClick() {
                    // Declining only reports; onConfirm is not run, so no download starts.
                    reportStatistic(15100, "", "", "",  pkgName);
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }
            });
            dialog.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns a path only when four checks pass: a file record exists for the URL, its file is on
     * disk, the download info has status 1, and the APK signature verifies. Otherwise it returns
     * null. A failed signature also deletes the download and reports it, so this method can change
     * state.
     */
    private String checkFileExist(String url) {
        String path = null;
        KGFile kgFile = FileQuery.getFile(url);
        if (kgFile != null && FileUtils2.isFileExist(kgFile.getFilePath())) {
            KGFileDownloadInfo info = DownloadManager2.getDownloadInfo(url);
            // Status 1 is the only download status accepted here; a file on disk with any other
            // status is treated as not downloaded.
            if (info == null || info.getStatus() != 1) {
                return null;
            }
            path = kgFile.getFilePath();
            if (!FileUtils2.isFileExist(path)) {
                if (DebugLog.isDebug) {
                    DebugLog.info("FeeInterceptWebFragment", "checkFileExist file not exist");
                }
                path = null;
            } else {
                if (!verifyApkSign(path)) {
                    DownloadManager2.deleteDownload(url);
                    path = null;
                    if (DebugLog.isDebug) {
                        DebugLog.info("FeeInterceptWebFragment", "checkFileExist file already delete");
                    }
                    reportFeeEvent("", downloadLink,linkSign, apkSign);
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.info("FeeInterceptWebFragment", "checkFileExist already download");
                    }
                }
            }
        }
        return path;
    }

    /**
     * 获取apk签名证书的SHA1信息
     *
     * @return 以冒号分隔的大写SHA1，失败时返回空串
     */
    private String getApkCertSha1(String filePath) {
        // Reading AndroidManifest.xml is enough to obtain the signer certificates, since the jar
        // verifier attaches them to each signed entry. Only the first certificate with a non-empty
        // SHA-1 string is used. Any failure, or an entry without certificates, returns "".
        try {
            List<String> shaList = new ArrayList<>();
            JarFile jarFile = new JarFile(new File(filePath));
            JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
            //达到8KB的缓存
            byte[] readBuffer = new byte[8192];
            Certificate[] certs = readCertificates(jarFile, jarEntry, readBuffer);
            // The jar is closed right after reading the certificates; if an exception is thrown
            // before this line, the catch returns "" without closing it.
            jarFile.close();
            if (certs != null) {
                //签名证书有多个，只关注第一个就行了
                for (Certificate certificate : certs) {
                    Signature signature = new Signature(certificate.getEncoded());
                    String sha1 = formatSha1(signature);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("WebviewDownloadManager", "sha1:" + sha1);
                    }
                    if (!TextUtils.isEmpty(sha1)) {
                        shaList.add(sha1);
                        break;
                    }
                }

                if (shaList.size() > 0) {
                    return shaList.get(0);
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /*
         * Reads the zip entries in the given buffer and discards the data
         * received. The data is needed to make sure that the JarEntry
         * instances produce the correct Certificates for the entry when
         * available. If this method is not called there may be no certificates
         * (getCertificates for JarEntry instances.) for JarEntry instances as
         * the certificates are generated while reading the data.
         */
    private Certificate[] readCertificates(JarFile jarFile, JarEntry jarEntry, byte[] readBuffer) {
        // A missing manifest entry or any read error yields null, which getApkCertSha1 turns into
        // "".
        if (jarFile == null || jarEntry == null) {
            return null;
        }
        BufferedInputStream bufferedStream = null;
        try {
            bufferedStream = new BufferedInputStream(jarFile.getInputStream(jarEntry));
            while (bufferedStream.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            return jarEntry.getCertificates();

        } catch (Exception ignored) {

        } finally {
            // The stream is closed in every case, including when reading throws.
            CursorUtils.closeQuietly(bufferedStream);
        }
        return null;
    }

    /**
     * Hashes the encoded certificate with SHA-1 and writes each byte as two uppercase hex digits
     * joined by colons. Bytes 0x0A and 0xFF give "0A:FF", and a 20-byte digest gives 59 characters
     * once the trailing colon is cut.
     */
    private String formatSha1(Signature signature) {
        try {
            byte[] byteArray = signature.toByteArray(); //读取证书信息流
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            byte[] digest = sha1.digest(byteArray);
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                String sha = Integer.toHexString(b & 0xFF).toUpperCase(Locale.US);
                // Integer.toHexString drops leading zeros, so a single digit is padded to keep
                // every byte two characters wide.
                if (sha.length() == 1) {
                    builder.append("0");
                }
                builder.append(sha);
                builder.append(":");
            }
            String result = builder.toString();

            return result.substring(0, result.length() - 1);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Acts only on links that have a JavaScript callback stored. Success leads to a new file
     * check, with signature verification, before any finish message; a failed or stopped download
     * sends an error; every other state is ignored.
     */
    private void onDownloadStateChanged(final String link, int currentProgress, DownloadState downloadState) {
        if (DebugLog.isDebug) {
            DebugLog.info("FeeInterceptWebFragment", "" + link + "--progress:" + currentProgress + "----downloadState" + downloadState);
        }
        String cb = getJsCallback(link);
        if (!TextUtils.isEmpty(cb)) {
            if (downloadState == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                String path = checkFileExist(link);
                if (!TextUtils.isEmpty(path)) {
                    //下载成功验签后再上传成功统计
                    reportStatistic(15102, "", "", "", packageName);
                    sendFinishJs(path, link, cb);
                    // The package comes from the per-link map, not from the last-request field, so
                    // auto-install looks up the cache entry this link was started with.
                    autoInstallDownloadedApk(path, getUrlPackage(link));
                } else {
                    sendErrorJs(link, cb);
                }
            } else if (downloadState == DownloadState.FILE_DOWNLOAD_STATE_FAILED || downloadState == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                sendErrorJs(link, cb);
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.info("FeeInterceptWebFragment", "onStateChanged url：" + link + " cb is null");
            }
        }
    }

    /**
     * Progress reaches the page only while a callback is stored for the URL; sendProgressJs also
     * moves the notification.
     */
    private void onDownloadProgress(String key, int progress) {
        if (DebugLog.isDebug) {
            DebugLog.info("FeeInterceptWebFragment", "onProgressChanged url：" + key + "--progress:" + progress);
        }
        String cb = getJsCallback(key);
        if (!TextUtils.isEmpty(cb)) {
            sendProgressJs(key, progress, cb);
        } else {
            if (DebugLog.isDebug) {
                DebugLog.info("FeeInterceptWebFragment", "onProgressChanged url：" + key + " cb is null");
            }
        }
    }



    /**
     * The last argument becomes svar1 of the trace task; callers pass the package name there.
     */
    private void reportStatistic(int index, String attent, String keyword, String url, String ivarl1) {
        EasyTraceEvent event = new EasyTraceEvent(index, attent, keyword, url);
        EasyTraceTask easyTraceTask = new EasyTraceTask(event).setSvar1(ivarl1);
        StatisticsReporter.send(easyTraceTask);
    }

    /**
     * Opens APM session 41066, adds its parameters and closes it in one call. The callers pass the
     * link, link sign and apk sign as hash, para2 and source.
     */
    private void reportFeeEvent(String position,String hash,String para2,String source) {
        ApmManager.getInstance().start("41066");
        ApmManager.getInstance().addParam("41066","state","0");
        ApmManager.getInstance().addParam("41066","","");
        ApmManager.getInstance().addParam("41066","position",position);
        ApmManager.getInstance().addParam("41066","","0");
        ApmManager.getInstance().addParam("41066","hash", hash);
        ApmManager.getInstance().addParam("41066","para2",para2);
        ApmManager.getInstance().addParam("41066","source",source);
        ApmManager.getInstance().end("41066");
    }

    /**
     * Sends event 17051 with the app name as svar1 after a promoted game is installed;
     * reportGameDownloaded below sends 17052 when its download finishes.
     */
    private void reportGameInstalled(String appName){
        EasyTraceEvent event = new EasyTraceEvent(17051, "", "", "");
        EasyTraceTask easyTraceTask = new EasyTraceTask(event).setSvar1(appName);
        StatisticsReporter.send(easyTraceTask);
    }

    private void reportGameDownloaded(String appName){
        EasyTraceEvent event = new EasyTraceEvent(17052, "", "", "");
        EasyTraceTask easyTraceTask = new EasyTraceTask(event).setSvar1(appName);
        StatisticsReporter.send(easyTraceTask);
    }
}
