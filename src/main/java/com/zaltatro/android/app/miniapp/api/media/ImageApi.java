/*
 * Serves image requests from mini-app JavaScript. invoke routes the names listed by apis(), and
 * two of them run only after PermissionChecker reports a full or partial grant. getImageInfo
 * resolves src to a local file: a network URL, an inline base64 jpeg/jpg/png written to a new
 * file, or a page path in the current app directory. Glide then fetches or caches that file on an
 * io thread, and its size and type are read back on the main thread. saveImageToPhotosAlbum copies
 * a content URI stream, or a file under the mini-app root, into the camera directory and asks the
 * media scanner to index it; results go back through the IJSCallback passed to invoke.
 */
package com.zaltatro.android.app.miniapp.api.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.permission.PermissionChecker;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.android.common.utils.upload.UploadParams;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.share.common.ShareFileUtils;
import com.tencent.smtt.sdk.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImageApi extends BaseApi {
    private static final String KEY_chooseMessageFile = "chooseMessageFile";
    private static final String KEY_getImageInfo = "getImageInfo";
    private static final String KEY_saveImageToPhotosAlbum = "saveImageToPhotosAlbum";
    private static final String param_filePath = "filePath";
    private static final String param_fileType = "fileType";
    private static final String param_src = "src";
    /**
     * Used only for Glide.with in downloadImage; postImageInfo calls the base class's getContext()
     * instead.
     */
    private Context context;

    public ImageApi(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_getImageInfo, KEY_chooseMessageFile, KEY_saveImageToPhotosAlbum};
    }

    /**
     * Returns null for every name, so results only ever arrive through the callbacks set up in
     * invoke.
     */
    @Override
    public Object invokeSync(String api, String params) {
        return null;
    }

    @Override
    public void invoke(final String api, final JSONObject jSONObject, final IJSCallback iJSCallback) {
        // 65535 marks "no match". Each hash test only picks a candidate and equals confirms it, so
        // a different name with a colliding hash still matches no branch.
        char index = 65535;
        int hashCode = api.hashCode();
        if (hashCode != -888091149) {
            if (hashCode != 395008908) {
                if (hashCode == -1330493515 && api.equals("saveImageToPhotosAlbum")) {
                    index = 2;
                }
            } else if (api.equals("chooseMessageFile")) {
                index = 1;
            }
        } else if (api.equals("getImageInfo")) {
            index = 0;
        }
        // A partial grant is treated like a full one; only an outright denial fails, with code
        // 40100.
        if (index == 0) {
            PermissionChecker.requestPermission(new PermissionChecker.PermissionCallback() {
                @Override
                public void onGranted() {
                    ImageApi.this.downloadImage(jSONObject, iJSCallback);
                }

                @Override
                public void onPartialGranted() {
                    ImageApi.this.downloadImage(jSONObject, iJSCallback);
                }

                @Override
                public void onDenied() {
                    iJSCallback.onFail("授权失败", 40100);
                }
            });
        } else if (index == 1) {
            // chooseMessageFile is accepted but not handled
        } else {
            // A name outside apis() leaves index at 65535, so no branch runs and the callback is
            // never called.
            if (index == 2) {
                PermissionChecker.requestPermission(new PermissionChecker.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ImageApi.this.saveImageToPhotosAlbum(jSONObject, iJSCallback);
                    }

                    @Override
                    public void onPartialGranted() {
                        ImageApi.this.saveImageToPhotosAlbum(jSONObject, iJSCallback);
                    }

                    @Override
                    public void onDenied() {
                        iJSCallback.onFail("授权失败", 40100);
                    }
                });
            }
        }
    }

    /**
     * An empty or missing src fails at once with 40102. Otherwise, resolving and fetching run on
     * Schedulers.io() and the result or error is delivered on the main thread. The pair carries
     * the callback next to the path so the subscriber can hand both to postImageInfo.
     */
    private void downloadImage(JSONObject jSONObject, final IJSCallback iJSCallback) {
        final String src = jSONObject.optString(param_src);
        if (TextUtils.isEmpty(src)) {
            iJSCallback.onFail(40102);
        } else {
            Observable.just(new Pair<String, IJSCallback>(src, iJSCallback)).map(new Func1<Pair<String, IJSCallback>, Pair<String, IJSCallback>>() {
                @Override
                public Pair<String, IJSCallback> call(Pair<String, IJSCallback> pair) {
                    String url = pair.first;
                    try {
                        String urlPath;
                        // The checks run in this order: network URLs are used as they are, base64
                        // data URLs become new files, and anything else counts as a page path only
                        // with a valid session whose current route has app type 4. Every other
                        // case leaves urlPath empty.
                        if (URLUtil.isNetworkUrl(url)) {
                            urlPath = url;
                        } else if (ImageApi.this.isImgBase64(url)) {
                            String extension;
                            // Example: "data:image/png;base64,<payload>" loses its prefix and gets
                            // a png file. These prefixes repeat isImgBase64's, so the throw below
                            // is reached only if the two lists drift apart.
                            if (url.startsWith("data:image/jpeg;base64,")) {
                                url = url.replace("data:image/jpeg;base64,", "");
                                extension = "jpeg";
                            } else if (url.startsWith("data:image/jpg;base64,")) {
                                url = url.replace("data:image/jpg;base64,", "");
                                extension = "jpg";
                            } else if (url.startsWith("data:image/png;base64,")) {
                                url = url.replace("data:image/png;base64,", "");
                                extension = "png";
                            } else {
                                throw new IllegalArgumentException();
                            }
                            File file = ShareFileUtils.createFile(extension);
                            // The payload, with its prefix already stripped, goes through
                            // UserAccountUrlUtils.decode, and the returned bytes are written to
                            // the new file unchanged.
                            byte[] bytes = UserAccountUrlUtils.decode(url);
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            try {
                                fileOutputStream.write(bytes);
                                fileOutputStream.flush();
                            } finally {
                                // Closing in finally stops the stream from leaking when write or
                                // flush throws; the exception still reaches the catch below.
                                CursorUtils.close(fileOutputStream);
                            }
                            urlPath = file.getAbsolutePath();
                        } else if (MiniAppManager.getInstance().hasValidSession()) {
                            AppRouteEntity routeEntity = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
                            if (routeEntity != null && routeEntity.getAppType() == 4) {
                                urlPath = MiniAppUtils.resolvePagePath(MiniAppManager.getInstance().getPageManager().getAppDir(), url);
                            } else {
                                urlPath = "";
                            }
                        } else {
                            urlPath = "";
                        }
                        if (DebugLog.DEBUG) {
                            DebugLog.logDebug("kg_miniapp", "downloadImage url=" + url + ",urlPath=" + urlPath);
                        }
                        if (!TextUtils.isEmpty(urlPath)) {
                            // Glide accepts both URLs and local paths here. Integer.MIN_VALUE for
                            // both sizes asks for the original size. get() blocks this io thread
                            // until the file is ready, and the cached file's absolute path
                            // replaces the source.
                            return new Pair<>(Glide.with(ImageApi.this.context).load(urlPath).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get().getAbsolutePath(), pair.second);
                        }
                        // An empty path tells the subscriber the source could not be resolved, so
                        // it fails with 40100 instead of calling postImageInfo.
                        return new Pair<>("", pair.second);
                    } catch (Exception e) {
                        // Wrapping turns any checked failure into an error event, which the
                        // onError action below reports as 40100.
                        throw new IllegalStateException(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair<String, IJSCallback>>() {
                @Override
                public void call(Pair<String, IJSCallback> pair) {
                    if (TextUtils.isEmpty(pair.first)) {
                        iJSCallback.onFail("图片不存在", 40100);
                    } else {
                        ImageApi.this.postImageInfo(pair.first, pair.second);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    DebugLog.logException(throwable);
                    iJSCallback.onFail("图片不存在", 40100);
                }
            });
        }
    }

    /**
     * This must accept exactly the prefixes that downloadImage strips, or a data URL would pass
     * here and then hit the IllegalArgumentException there.
     */
    private boolean isImgBase64(String str) {
        return str.startsWith("data:image/jpeg;base64,") || str.startsWith("data:image/png;base64,") || str.startsWith("data:image/jpg;base64,");
    }

    /**
     * inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, without allocating
     * pixels; an undecodable file leaves them at -1 rather than throwing. The reply's path is the
     * string form of the Uri from KGPermission.getFileUri, not the raw file path.
     */
    private void postImageInfo(String path, IJSCallback iJSCallback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String fileType = UploadParams.getFileType(path);
        String uri = KGPermission.getFileUri(getContext(), new File(path)).toString();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("width", Integer.valueOf(options.outWidth));
        hashMap.put("height", Integer.valueOf(options.outHeight));
        hashMap.put("path", uri);
        hashMap.put("type", fileType);
        iJSCallback.onSuccess(JsonHelper.objectMapToJson(hashMap));
    }

    /**
     * An empty filePath fails with 40102. subscribeOn applies to the whole chain, so the map runs
     * on an io thread. true becomes onSuccess(null) on the main thread, while false or any thrown
     * error becomes onFail().
     */
    private void saveImageToPhotosAlbum(final JSONObject jSONObject, final IJSCallback iJSCallback) {
        final String filePath = jSONObject.optString(param_filePath);
        if (TextUtils.isEmpty(filePath)) {
            iJSCallback.onFail(40102);
        } else {
            Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, Boolean>() {
                @Override
                public Boolean call(Object obj) {
                    InputStream inputStream;
                    if (filePath.startsWith("content://")) {
                        Uri uri = Uri.parse(filePath);
                        try {
                            inputStream = KGCommonApplication.getContext().getContentResolver().openInputStream(uri);
                            try {
                                String path = MiniAppUtils.cameraDir + System.currentTimeMillis() + ".png";
                                BitmapUtil.saveBitmap(BitmapFactory.decodeStream(inputStream), path, Bitmap.CompressFormat.PNG);
                                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                intent.setData(Uri.fromFile(new LocalFile(path)));
                                // The media scanner broadcast lets gallery apps see the new file;
                                // without it the file is written but may not be indexed.
                                BroadcastHelper.sendBroadcast(intent);
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                return true;
                            } catch (Throwable throwable) {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (Throwable closeError) {
                                        throwable.addSuppressed(closeError);
                                    }
                                }
                                throw throwable;
                            }
                        } catch (IOException e) {
                            DebugLog.logException(e);
                            return false;
                        }
                    } else {
                        String[] split = filePath.split("/");
                        // Paths of two characters or fewer are rejected. Example: ".../photo.jpeg"
                        // gives baseName "photo", and realPath becomes cameraDir + "photo." +
                        // whatever UploadParams.getFileType returns.
                        if (split.length > 0 && filePath.length() > 2) {
                            String fileName = split[split.length - 1];
                            int dotIndex = fileName.lastIndexOf('.');
                            // dotIndex > 0 keeps a leading-dot name such as ".hidden" whole
                            // instead of giving an empty base name.
                            String baseName = dotIndex > 0 ? fileName.substring(0, dotIndex) : fileName;
                            String fileType = UploadParams.getFileType(filePath);
                            if (DebugLog.DEBUG) {
                                DebugLog.logDebug("kg_miniapp", "saveImageToPhotosAlbum fileType = " + fileType);
                            }
                            String realPath = MiniAppUtils.cameraDir + baseName + "." + fileType;
                            if (DebugLog.DEBUG) {
                                DebugLog.logDebug("kg_miniapp", "saveImageToPhotosAlbum filepath = " + filePath + ", realPath = " + realPath);
                            }
                            // The copy happens only when the source exists and lies inside
                            // miniAppRootDir; any other path returns false without writing
                            // anything.
                            if (FileUtils2.exists(filePath) && MiniAppUtils.isInsideDir(new File(MiniAppUtils.miniAppRootDir), new File(filePath))) {
                                FileUtils2.copyFile(filePath, realPath);
                                Intent intent2 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                intent2.setData(Uri.fromFile(new LocalFile(realPath)));
                                BroadcastHelper.sendBroadcast(intent2);
                                return true;
                            }
                            return false;
                        }
                        return false;
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean bool) {
                    if (bool.booleanValue()) {
                        iJSCallback.onSuccess(null);
                    } else {
                        iJSCallback.onFail();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (DebugLog.DEBUG) {
                        DebugLog.logDebug("kg_miniapp", "saveImageToPhotosAlbum throwable: " + throwable);
                    }
                    iJSCallback.onFail();
                }
            });
        }
    }
}
