package talvarix.internal;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class DownloadTask implements Runnable {

    final JsBridge2 bridge;
    final String params;
    final String action;
    final String sessionId;
    final int callbackId;

    DownloadTask(JsBridge2 bridge, String params, String action, String sessionId, int callbackId) {
        this.bridge = bridge;
        this.params = params;
        this.action = action;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        int categoryId = 0;
        String url = null;
        String packageName = null;
        String extStr = null;
        String showName = null;
        try {
            JSONObject json = new JSONObject(this.params);
            categoryId = Integer.valueOf(json.optString("categoryId")).intValue();
            url = json.optString("url");
            packageName = json.optString("pkgName");
            json.optString("channel_id");
            extStr = json.optString("extStr");
            showName = json.optString("showname");
        } catch (Exception e) {
            String errMsg = "invoke " + this.action + " exception: " + e.getMessage();
            bridge.sendError(this.sessionId, this.callbackId, errMsg);
        }

        if (url == null) {
            bridge.sendError(this.sessionId, this.callbackId, "err_msg_err_params");
            return;
        }

        String fileName = showName;
        if (TextUtils.isEmpty(extStr)) {
            fileName = JsBridge2.workFilePrefix + packageName + "_" + (System.currentTimeMillis() / 1000) + ".apk";
        }
        final String downPath = JsBridge2.workDirPath + File.separator + fileName;
        Downloader downloader = new DownloaderImpl(SdkEnv.getAppContext());
        downloader.setDir(JsBridge2.workDirPath);
        downloader.setFileName(fileName);

        int retries = 10;
        int result;
        while (true) {
            final String pkg = packageName;
            result = downloader.startDownload(SdkEnv.getAppContext(), url, new Downloader.DownloadListener2() {
                @Override
                public void onStart(long total) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("state", String.valueOf(1));
                        data.put("progress", String.valueOf(0.0f));
                        data.put("totalSize", String.valueOf(total));
                        data.put("packagename", pkg);
                        data.put("filePath", downPath);
                        data.put("eventName", "downloadChange");
                        bridge.mainHandler.post(new BroadcastTask(bridge, data));
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onProgress(long total, long current) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("state", String.valueOf(2));
                        data.put("progress", String.valueOf((float) current));
                        data.put("totalSize", String.valueOf(total));
                        data.put("packagename", pkg);
                        data.put("filePath", downPath);
                        data.put("eventName", "downloadChange");
                        bridge.mainHandler.post(new BroadcastTask(bridge, data));
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onFinish(long total) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("state", String.valueOf(3));
                        data.put("progress", String.valueOf(100.0f));
                        data.put("totalSize", String.valueOf(total));
                        data.put("packagename", pkg);
                        data.put("filePath", downPath);
                        data.put("eventName", "downloadChange");
                        bridge.mainHandler.post(new BroadcastTask(bridge, data));
                    } catch (JSONException e) {
                    }
                }
            });
            if (result != -7) {
                break;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (retries <= 0) {
                break;
            }
            retries--;
        }

        if (result == 0) {
            bridge.sendResult(this.sessionId, this.callbackId, 0);
        } else {
            String errMsg = "Download Failed:" + String.valueOf(result);
            bridge.sendError(this.sessionId, this.callbackId, errMsg);
        }
    }
}
