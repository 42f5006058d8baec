/*
 * Serves device requests from mini-apps by api name: a short vibration, battery level and charging
 * state, disk size and free space, setting and reading the volume, and a screenshot of the current
 * page. invoke answers through an IJSCallback, while invokeSync returns the battery info directly.
 * The screenshot path starts with a permission request and goes to screenShot, which finds the
 * current page's container. From there getScreenShotPic has shareWebViewPage draw the web view
 * into a JPEG file, then reads that file back and sends it Base64-encoded.
 */
package com.zaltatro.android.app.miniapp.api.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.page.delegate.AbsPageDelegate;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterAbsPage;
import com.zaltatro.android.app.miniapp.main.permission.PermissionChecker;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.share.common.ShareFileUtils;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 设备的拓展接口
 *
 */
public class DeviceApi extends BaseApi {
    /**
     * Each key is a name a mini-app calls; apis() returns all six, invoke has branches for five of
     * them and invokeSync answers getBatteryInfoSync.
     */
    private static final String KEY_vibrateShort = "vibrateShort";
    private static final String KEY_getBatteryInfoSync = "getBatteryInfoSync";
    private static final String KEY_getDiskSpaceInfo = "getDiskSpaceInfo";
    private static final String KEY_setVolumeChanged = "setVolumeChanged";
    private static final String KEY_getVolume = "getVolume";
    private static final String KEY_screenShot = "screenShot";


    public DeviceApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{
                KEY_vibrateShort,
                KEY_getBatteryInfoSync,
                KEY_getDiskSpaceInfo,
                KEY_setVolumeChanged,
                KEY_getVolume,
                KEY_screenShot
        };
    }

    /**
     * Dispatches on the api name and answers through the callback; a name matching no branch gets
     * no callback at all. setVolumeChanged, getVolume and screenShot report failure unless
     * MiniAppUtil.isOpenApiType() holds.
     */
    @Override
    public void invoke(String api, JSONObject params, IJSCallback callback) {
        if (KEY_vibrateShort.equals(api)) {
            // Vibrates for 100 ms and fails only when no vibrator service is available.
            if (vibrate(mContext, 100)) {
                callback.onSuccess(null);
            } else {
                callback.onFail();
            }
        } else if (KEY_getDiskSpaceInfo.equals(api)) {
            // Any exception from StatFs or from building the JSON is logged and turned into
            // onFail.
            try {
                JSONObject jsonObject = getDiskSpaceInfo();
                callback.onSuccess(jsonObject);
            } catch (Exception e) {
                DebugLog.logError(e);
                callback.onFail();
            }
        } else if (KEY_setVolumeChanged.equals(api)) {
            if (MiniAppUtil.isOpenApiType()) {
                // A missing or non-numeric "volume" gives NaN, which is reported as a failure.
                double volume = params.optDouble("volume");
                if (Double.isNaN(volume)) {
                    callback.onFail();
                    return;
                }
                // Clamps into 0..1, then scales by the system maximum and truncates: with a
                // maximum of 15 and a volume of 0.5 the product is 7.5, which is set as 7.
                if (volume < 0) volume = 0;
                else if (volume > 1) volume = 1;
                DataChecks.setVolume((int) ((double) DataChecks.getMaxVolume(getContext()) * volume));
                callback.onSuccess(null);
            } else {
                callback.onFail();
            }
        } else if (KEY_getVolume.equals(api)) {
            if (MiniAppUtil.isOpenApiType()) {
                int maxSystemVolume = DataChecks.getMaxVolume(getContext());
                int currentVolume = DataChecks.getCurrentVolume(getContext());
                // Rounds the ratio to one decimal in an English locale so the decimal point is
                // always a dot, then parses it back: a current volume of 7 out of 15 is 0.4667,
                // which is formatted as "0.5" and sent as 0.5.
                String volume = String.format(Locale.ENGLISH, "%.1f", (float)currentVolume / (maxSystemVolume + 0.0f));
                Map<String, Object> params1 = new HashMap<>();
                params1.put("volume", Float.valueOf(volume));
                JSONObject response = JsonHelper.objectMapToJson(params1);
                callback.onSuccess(response);
            } else {
                callback.onFail();
            }
        } else if (KEY_screenShot.equals(api)) {
            if (MiniAppUtil.isOpenApiType()) {
                // Full and partial grant both go on to the capture; only denial fails, with a
                // message and code 40100.
                PermissionChecker.requestPermission(new PermissionChecker.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        screenShot(callback);
                    }

                    @Override
                    public void onPartialGranted() {
                        screenShot(callback);
                    }

                    @Override
                    public void onDenied() {
                        callback.onFail("授权失败", 40100);
                    }
                });
            } else {
                callback.onFail();
            }
        }
    }

    /**
     * Walks from the session to the current page, its delegate and the delegate's container, and
     * fails at once if any link is absent; otherwise the capture answers the callback from here
     * on.
     */
    private void screenShot(IJSCallback callback) {
        if (MiniAppManager.getInstance().hasValidSession()) {
            OuterAbsPage outerCurrentPage = MiniAppManager.getInstance().getPageManager().getCurrentPage();
            if (outerCurrentPage != null) {
                AbsPageDelegate pageDelegate = outerCurrentPage.getDelegate();
                if (pageDelegate != null) {
                    FrameLayout container = pageDelegate.getContainer();
                    if (container != null) {
                        getScreenShotPic(container, callback);
                        return;
                    }
                }
            }
        }
        callback.onFail();
    }

    /**
     * Capture and file reading run on the main thread, where the web view must be drawn. The
     * callback always runs on the main thread. An empty string is the failure signal.
     */
    private void getScreenShotPic(View view, IJSCallback callback) {
        // The seed value is ignored; it only starts the chain so that map runs on the main thread.
        Observable.just("").subscribeOn(AndroidSchedulers.mainThread()).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                File file = ShareFileUtils.getScreenshotFile();
                boolean ret = shareWebViewPage(getContext(), view, file);
                String encoded = "";
                if (ret) {
                    try {
                        String imageFilePath = file.getAbsolutePath();
                        File imageFile = new File(imageFilePath);
                        FileInputStream inputFile = null;
                        inputFile = new FileInputStream(imageFile);
                        // Sizes the buffer to the file length and fills it with a single read
                        // call, then Base64-encodes it without line breaks.
                        byte[] buffer = new byte[(int) imageFile.length()];
                        inputFile.read(buffer);
                        inputFile.close();
                        encoded = android.util.Base64.encodeToString(buffer, android.util.Base64.NO_WRAP);
                        if (DebugLog.enabled) {
                            DebugLog.log("kg_miniapp", "screenShot path " + imageFilePath);
                        }
                    } catch (Throwable e) {
                        if (DebugLog.enabled) {
                            DebugLog.log("kg_miniapp", "screenShot throwable " + e);
                        }
                    }

                }
                return encoded;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                showResult(s);
            }

            public void showResult(String encoded) {
                DebugLog.log("kg_miniapp", "screenShot call");
                // Success carries the JPEG as a Base64 string under "image".
                if (!TextUtils.isEmpty(encoded)) {
                    JSONObject params = JsonHelper.mapToJson(ApiParams.create()
                            .putParam("image", encoded)
                            .getParams());
                    callback.onSuccess(params);
                } else {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Draws the WebView with id R.id.kuz at its current size into an ARGB_8888 bitmap and writes
     * it to file as a JPEG at quality 100; it returns true only if every step completes.
     */
    private static boolean shareWebViewPage(Context context, View container, File file) {
        boolean ret = false;
        FileOutputStream fOut = null;
        try {
            WebView view = (WebView) container.findViewById(R.id.kuz);
            int width = view.getWidth();
            int height = view.getHeight();
            // If the view has not been laid out, its width or height is zero and createBitmap
            // throws, which the catch turns into false.
            Bitmap bmp = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            if (bmp == null) {
                return false;
            }
            Canvas c = new Canvas(bmp);
            view.draw(c);
            fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            // The bitmap is recycled once it is compressed; the stream is closed in finally
            // whether or not writing succeeded.
            bmp.recycle();
            ret = true;
        } catch (Throwable e) {
            DebugLog.logThrowable(e);
            ret = false;
        } finally {
            CursorUtils.closeQuietly(fOut);
        }
        return ret;
    }

    /**
     * Answers only getBatteryInfoSync and returns null for any other name.
     */
    @Override
    public Object invokeSync(String api, String data) {
        if (KEY_getBatteryInfoSync.equals(api)) {
            return getBatteryInfoSync();
        }
        return null;
    }

    private boolean vibrate(Context context, long time) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(time);
            return true;
        }
        return false;
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast; passing a null receiver returns the last
     * broadcast without registering anything.
     */
    private JSONObject getBatteryInfoSync() {
        try {
            JSONObject jsonObject = new JSONObject();
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = getContext().registerReceiver(null, ifilter);
            // 电量
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
            // 状态
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            // Charging is true both while charging and when full; level is the raw EXTRA_LEVEL
            // value, or 100 if it is absent.
            boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL);
            jsonObject.put("level", level);
            jsonObject.put("isCharging", isCharging);
            return jsonObject;
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.logError(e);
            }
            // On failure the caller gets {"errMsg": message} in place of battery data, or null if
            // even that object cannot be built.
            try {
                JSONObject errorJson = new JSONObject();
                errorJson.put("errMsg", e.getMessage());
                return errorJson;
            } catch (Exception e1) {
                if (DebugLog.enabled) {
                    DebugLog.logError(e1);
                }
                return null;
            }
        }
    }

    /**
     * 获取硬盘空间info
     *
     * @throws JSONException
     */
    private JSONObject getDiskSpaceInfo() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = 0;
        long blockCount = 0;
        long avaCount = 0;
        // From API 18 StatFs reports byte totals directly; on earlier versions the block counts
        // are multiplied by the block size, so blockSize ends up holding the total bytes in both
        // branches.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = sf.getTotalBytes();
            avaCount = sf.getAvailableBytes();
        } else {
            blockSize = sf.getBlockSize();
            blockCount = sf.getBlockCount();
            avaCount = sf.getAvailableBlocks();
            avaCount *= blockSize;
            blockSize *= blockCount;
        }
        // Both values are sent in KB: 1,000,000 blocks of 4096 bytes make 4,096,000,000 bytes,
        // which is sent as 4,000,000.
        jsonObject.put("diskSpace", blockSize / 1024);
        jsonObject.put("diskFreeSpace", avaCount / 1024);
        return jsonObject;
    }

}
