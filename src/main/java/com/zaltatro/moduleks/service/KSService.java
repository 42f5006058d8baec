/*
 * Runs a face-detection session in its own bound service and reports the outcome by broadcast. A
 * client binds and then calls preDetect on the binder, which stores the token, type, name, idCard
 * and callback in fields that every later step reads; a second call overwrites them.
 * MegLiveManager's preparation result leads to startDetect. A successful detection is either
 * broadcast directly (type 101) or verified on a background thread. Each outcome goes through
 * sendStatus and notifyCallback, which asks the client to unbind.
 */
package com.zaltatro.moduleks.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.ksplugin.KSDetectCallback;
import com.zaltatro.android.ksplugin.KSDetectService;
import com.zaltatro.android.module.entity.VerifyResult;
import com.zaltatro.android.face.VerifyFetcher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KSService extends Service {

    private String token;

    private MegLiveManager liveManager;

    private int type;
    private String name;
    private String idCard;
    private KSDetectCallback callback;

    private PreCallback preCallback = new PreCallback() {
        @Override
        public void onPreStart() {
            if (DebugLog.enabled) {
                DebugLog.debug("KSService", "onPreStart");
            }
        }

        @Override
        public void onPreFinish(String token, int errorCode, String errorMessage) {
            if (DebugLog.enabled) {
                DebugLog.debug("KSService", "onPreFinish errorCode:" + errorCode + ",errorMessage:" + errorMessage);
            }
            // 1000 is the only error code treated as a successful preparation; anything else ends
            // the session with status 2.
            if (errorCode == 1000) {
                liveManager.setVerticalDetectionType(0);
                liveManager.startDetect(new DetectCallback() {
                    @Override
                    public void onDetectFinish(String token, int errorCode, String errorMessage, String result) {
                        if (DebugLog.enabled) {
                            DebugLog.debug("KSService", "onDetectFinish token:" + token + ",errorCode:" + errorCode + ",errorMessage:" + errorMessage + ",data:" + result);
                        }
                        if(errorCode == 1000) {
                            // type 101 hands the detection data back directly instead of verifying it
                            if (type == 101) {
                                sendStatus(1, errorCode, errorMessage, result);
                                notifyCallback();
                            } else {
                                verify(token, result);
                            }
                        } else {
                            // A user cancel or a missing camera permission reports status 4, the
                            // same value KSServiceUtils broadcasts for permission refusals; other
                            // failures report 2.
                            if ("USER_CANCEL".equals(errorMessage) || "NO_CAMERA_PERMISSION".equals(errorMessage)) {
                                sendStatus(4, errorCode, errorMessage, result);
                            } else {
                                sendStatus(2, errorCode, errorMessage, result);
                            }
                            notifyCallback();
                        }
                    }
                });
            } else {
                sendStatus(2, errorCode, errorMessage, "");
                notifyCallback();
            }
        }
    };

    /**
     * fetchVerify is handed to BackgroundExecutor rather than run in the detection callback, and
     * it reads type, name and idCard from the fields at the moment it runs.
     */
    private void verify(final String token, final String result) {
        if (DebugLog.enabled) {
            DebugLog.debug("KSService", "verify");
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VerifyFetcher verifyFetcher = new VerifyFetcher();
                VerifyResult verifyResult = verifyFetcher.fetchVerify(token, result, type, name, idCard);
                startKs(verifyResult);
            }
        });
    }

    private void startKs(VerifyResult bean) {
        if (DebugLog.enabled) {
            DebugLog.debug("KSService", "startKS " + bean);
        }
        int status;
        // Status mapping: status 1 with errorCode 0 is success (1, also reported to statistics),
        // errorCode 34200 gives 0, and 34199, 20010 and every other code give 2; for type 0,
        // sendStatus later turns a 2 into 0. The broadcast always carries errCode 1000 and empty
        // data, and the client is told to stop before it is sent.
        if (bean.status == 1 && bean.errorCode == 0) {
            StatisticsReporter.report(EasyTraceKeys.KS_VERIFY_SUCCESS);
            status = 1;
        } else {
            if (bean.errorCode == 34199 || bean.errorCode == 20010) {
                status = 2;
            } else if (bean.errorCode == 34200) {
                status = 0;
            } else {
                status = 2;
            }
        }
        notifyCallback();
        sendStatus(status, 1000, "", "");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        liveManager = MegLiveManager.getInstance();
        liveManager.setManifestPack(this, "com.zaltatro.moduleks");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The only remote entry point: preDetect must arrive before any detection step, because the
     * PreCallback and the later steps read the fields it sets.
     */
    IBinder binder = new KSDetectService.Stub() {

        @Override
        public void preDetect(String token, int type, String name, String idCard, KSDetectCallback callback) throws RemoteException {
            if (DebugLog.enabled) {
                DebugLog.debug("KSService", "preDetect:token " + token);
            }
            KSService.this.callback = callback;
            KSService.this.type = type;
            KSService.this.name = name;
            KSService.this.idCard = idCard;
            KSService.this.token = token;
            // The model file is expected as faceidmodel.bin inside KS_MODEL_DIR; the preparation
            // result arrives in preCallback.onPreFinish.
            liveManager.preDetect(KSService.this, token, null, "https://api.megvii.com", StoragePaths.KS_MODEL_DIR + "faceidmodel.bin", preCallback);
        }
    };

    /**
     * For type 0 a failure status 2 is reported as 0, on every path that reaches here.
     */
    private void sendStatus(int status, int errCode, String errMsg, String data) {
        if (type == 0 && status == 2) {
            status = 0;
        }
        // data of type 101 is broadcast in chunks of 51200 characters
        if (type == 101 && !TextUtils.isEmpty(data)) {
            // Each piece becomes its own broadcast of a JSON object with split (0-based index),
            // value and count; for example, three pieces give three broadcasts with split 0, 1, 2
            // and count 3, so the receiver can reassemble them in order.
            List<String> list = StringUtils.splitByLength(data, 51200);
            if (CollectionUtils.isNotEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("split", i);
                        jsonObject.put("value", list.get(i));
                        jsonObject.put("count", list.size());
                        broadcastStatus(status, errCode, errMsg, jsonObject.toString());
                    } catch (JSONException e) {
                        DebugLog.error("KSService", e.getMessage());
                        // A piece whose JSON cannot be built is replaced by a broadcast with
                        // status 0 and empty fields, and the loop goes on to the next piece.
                        broadcastStatus(0, 0, "", "");
                    }
                }
            } else {
                broadcastStatus(status, errCode, errMsg, data);
            }
        } else {
            broadcastStatus(status, errCode, errMsg, data);
        }
    }

    private void broadcastStatus(int status, int errCode, String errMsg, String data) {
        if (DebugLog.enabled) {
            DebugLog.error("KSService", "sendBroadcast status:" + status + ",err_code:" + errCode + ",err_msg:" + errMsg + ",data:" + data);
        }
        // Every result leaves through this one action; KS_TYPE and KS_TOKEN come from the fields
        // set by preDetect.
        Intent intent = new Intent("com.zaltatro.android.action.ksmodule.status");
        intent.putExtra("KS_STATUS", status);
        intent.putExtra("KS_TYPE", type);
        intent.putExtra("KS_ERR_CODE", errCode);
        intent.putExtra("KS_ERR_MSG", errMsg);
        intent.putExtra("KS_TOKEN", token);
        intent.putExtra("KS_DATA", data);

        BroadcastHelper.send(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * KSServiceUtils passes a callback whose stopService unbinds from this service; a
     * RemoteException is only printed.
     */
    private void notifyCallback() {
        try {
            if (callback != null) {
                callback.stopService();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
