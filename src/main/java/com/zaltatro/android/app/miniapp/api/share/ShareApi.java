/*
 * Handles the listenShare JS call by sending a share message (what 120002) whose fields come from
 * a bundle built for the current route, and completes the JS callback when a reply carrying
 * share_result arrives. Plain shares go straight to handleShare. Image shares first request a
 * permission, then write the decoded imageData to a file on an IO thread. That file's path is
 * passed on the main thread to handleShare in place of the image data. The valid-session check
 * happens when handleShare runs, not when invoke is called.
 */
package com.zaltatro.android.app.miniapp.api.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.permission.PermissionChecker;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.share.common.ShareFileUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareApi extends BaseApi {
    /**
     * Several PARAM_ keys name both a field read from the JS parameters and the matching field put
     * into the outgoing share message.
     */
    public static final String KEY_listenShare = "listenShare";
    public static final String PARAM_title = "title";
    public static final String PARAM_subTitle = "subTitle";
    public static final String PARAM_path = "path";
    public static final String PARAM_icon = "icon";
    public static final String PARAM_imageData = "imageData";
    private static final String PARAM_type = "type";
    public static final String PARAM_pid = "pid";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_URL = "url";
    private static final String PARAM_imageUrl = "imageUrl";
    public static final String PARAM_from = "from";
    public static final String FROM_WEB = "from_web";
    public static final String FROM_CLIENT = "from_client";


    public static final String SHARE_DEFAULT_ICON = "https://img.music.example/1d5d8081e31ab7e341d4fc762f5c3a54.png";
    /**
     * 分享的UI入口。
     */
    private static final String SHARE_URL = "https://activity.music.example/go-mini-app/index.html?";

    public ShareApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_listenShare};
    }

    @Override
    public void invoke(final String api, final JSONObject paramJson, final IJSCallback jsCallback) {
        // Any other api name is ignored without calling jsCallback.
        if (KEY_listenShare.equals(api)) {
            if (DebugLog.isDebug) {
                DebugLog.logInfo("kg_miniapp", "start share: " + paramJson);
            }
            // Checked after the debug log, which only concatenates paramJson into a string and so
            // tolerates null.
            if (paramJson == null) {
                jsCallback.onFail(1003);
                return;
            }
            final String title = paramJson.optString(PARAM_title);
            final String subTitle = paramJson.optString(PARAM_subTitle);
            final String path = paramJson.optString(PARAM_path);
            final String imageData = paramJson.optString(PARAM_imageData);
            // The type defaults to url; every value other than image, unknown ones included, is
            // treated as a plain share.
            final String type = paramJson.optString(PARAM_type, TYPE_URL);

            if (TYPE_IMAGE.equals(type)) {
                // 如果是图片分享，需要权限
                PermissionChecker.requestPermission(new PermissionChecker.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        handleShareImage(title, subTitle, path, imageData, jsCallback);
                    }

                    @Override
                    public void onPartialGranted() {
                        handleShareImage(title, subTitle, path, imageData, jsCallback);
                    }

                    @Override
                    public void onDenied() {
                        jsCallback.onFail("授权失败", 40100);
                    }
                });
            } else {
                // Plain shares carry no image, so imageData is passed as an empty string.
                handleShare(title, subTitle, path, "", FROM_WEB, jsCallback);
            }
        }
    }

    /**
     * Title, subtitle, path, icon and pid in the message are read back from the bundle that
     * buildShareBundle makes, not taken from the arguments; only imageData and fromWeb are put as
     * given, and imageData is a file path when called from handleShareImage.
     */
    public void handleShare(String title, String subTitle, String path, String imageData, String fromWeb, final IJSCallback jsCallback) {
        if (DebugLog.isDebug)
            DebugLog.logVerbose("kg_miniapp", "handleShare");

        if (!MiniAppManager.getInstance().hasValidSession()) {
            jsCallback.onFail("请求失败", 40100);
            return;
        }

        MiniAppState appState = MiniAppManager.getInstance().getAppSession().getState();
        Bundle bundle = MiniAppUtil.buildShareBundle(appState.getCurrentRoute(), title, subTitle, path, fromWeb);
        // A null bundle from buildShareBundle is reported the same way as a missing session.
        if (bundle == null) {
            jsCallback.onFail("请求失败", 40100);
            return;
        }

        MiniAppMessageSender.send(MessageBuilder.create(120002)
                .setCallback(new MessageCallback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Bundle data = msg.getData();
                        // A reply with no data bundle, or one without share_result, counts as
                        // failure because getBoolean returns false for a missing key.
                        boolean result = data != null && data.getBoolean("share_result");
                        if (result) {
                            jsCallback.onSuccess(null);
                        } else {
                            jsCallback.onFail();
                        }
                        return true;
                    }
                })
                .put(PARAM_title, bundle.getString("share_title"))
                .put(PARAM_subTitle, bundle.getString("share_subtitle"))
                .put(PARAM_path, bundle.getString("share_last_url"))
                .put(PARAM_icon, bundle.getString("share_icon"))
                .put(PARAM_imageData, imageData)
                .put(PARAM_pid, bundle.getString("share_pid"))
                .put(PARAM_from, fromWeb)
                .build());
    }

    /**
     * Empty imageData is rejected with 40102 before any file is written; otherwise jsCallback is
     * completed later, after the file write, from the main thread.
     */
    private void handleShareImage(final String title, final String subTitle, final String path, String imageData, final IJSCallback jsCallback) {
        if (DebugLog.isDebug)
            DebugLog.logVerbose("kg_miniapp", "handleShareImage");

        if (TextUtils.isEmpty(imageData)) {
            jsCallback.onFail(40102);
            return;
        }
        getImagePathByImageData(imageData, new ImagePathCallback() {
            @Override
            public void onImagePath(String imagePath) {
                // A null path, returned when saving failed, lands in the else branch because
                // isEmpty treats null as empty.
                if (!TextUtils.isEmpty(imagePath)) {
                    handleShare(title, subTitle, path, imagePath, FROM_WEB, jsCallback);
                } else {
                    jsCallback.onFail();
                }
            }
        });
    }

    private void getImagePathByImageData(final String imageData, final ImagePathCallback callback) {
        // The map step runs on Schedulers.io() and the subscriber on the Android main thread, so
        // onImagePath is delivered on the main thread.
        rx.Observable.just(imageData)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    // Decodes imageData with UserAccountUrlUtils.decode into a fresh file from
                    // ShareFileUtils.createShareImageFile and returns its absolute path, or null
                    // if any step throws.
                    public String saveImageFile(String imageData) {
                        try {
                            File imageFile = ShareFileUtils.createShareImageFile();
                            byte[] bytes = UserAccountUrlUtils.decode(imageData);
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            try {
                                fos.write(bytes);
                                fos.flush();
                            } finally {
                                // Closing in finally releases the file handle even when the write
                                // fails, before the outer catch logs the error.
                                CursorUtils.closeQuietly(fos);
                            }
                            return imageFile.getAbsolutePath();
                        } catch (Throwable throwable) {
                            if (DebugLog.isDebug)
                                DebugLog.logVerbose("kg_miniapp", "handleShareImage throwable=" + throwable);
                        }
                        return null;
                    }

                    @Override
                    public Object call(Object imageData) {
                        return saveImageFile((String) imageData);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    public void notifyImagePath(String imagePath) {
                        DebugLog.logVerbose("kg_miniapp", "handleShareImage imagePath " + imagePath);
                        if (callback != null) {
                            callback.onImagePath(imagePath);
                        }
                    }

                    @Override
                    public void call(Object t) {
                        notifyImagePath((String) t);
                    }
                });
    }


    /**
     * Receives the saved image file path, or null when writing the file failed.
     */
    public interface ImagePathCallback {
        void onImagePath(String imagePath);
    }
}
