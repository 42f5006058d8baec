/*
 * Drives a detection request from the app side: it checks the camera permission, binds to
 * KSService and unbinds when the service says it is done. startDetect stores token, type, name and
 * idCard in fields and then binds. onServiceConnected reads those fields to call preDetect with
 * stopListener, whose stopService call unbinds the same connection. requestPermission reaches
 * startDetect only on a grant; when the rationale is cancelled or the permission is denied, it
 * broadcasts status 4 on the action KSService uses. The fields belong to the singleton, so a new
 * request made before the connection completes replaces the values the service will receive.
 */
package com.zaltatro.moduleks.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.android.ksplugin.KSDetectCallback;
import com.zaltatro.android.ksplugin.KSDetectService;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.GrantAction;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class KSServiceUtils {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile KSServiceUtils instance = null;
    private final String[] permissions = {"android.permission.CAMERA"};

    private KSDetectService service;
    private int type;
    private String token;
    private String name;
    private String idCard;

    /**
     * Handed to the service as its KSDetectCallback and also called locally when preDetect fails,
     * so both paths unbind through stopDetect.
     */
    private KSDetectCallback.Stub stopListener = new KSDetectCallback.Stub() {
        @Override
        public void stopService() throws RemoteException {
            if (DebugLog.enabled) {
                DebugLog.debug("KSServiceUtils", "stopService");
            }
            stopDetect();
        }
    };

    public static KSServiceUtils getInstance() {
        if (instance == null) {
            synchronized (KSServiceUtils.class) {
                if (instance == null) {
                    instance = new KSServiceUtils();
                }
            }
        }
        return instance;
    }

    private KSServiceUtils() {
    }

    public void requestPermission(final String token, final int type, final String name, final String idCard, final Activity activity) {
        if (DebugLog.enabled) {
            DebugLog.debug("KSServiceUtils", "requestPermission token=" + token);
        }
        KGPermission.with(KGCommonApplication.getContext())
                .runtime()
                .permission(permissions)
                .rationale(new KGCommonRational.Builder(activity)
                        .setTitleResId(R.string.comm_rational_camera_and_storage_ask)
                        .setContentResId(R.string.comm_rational_camera_content_face_verify)
                        .setLocationResId(com.zaltatro.android.remix.R.string.no).setBusinessCodeAndCallback(true, "fb1e35ec-738b-11ec-ba35-e454e8e08bb5", null)
                        .setCancelRequestListener(new KGCommonRational.OnPermissionListener() {
                            @Override
                            public void callback() {
                                // This broadcast carries only KS_STATUS 4 and KS_TYPE, without
                                // token or error fields, and no detection starts.
                                Intent intent = new Intent("com.zaltatro.android.action.ksmodule.status");
                                intent.putExtra("KS_STATUS", 4);
                                intent.putExtra("KS_TYPE", type);
                                BroadcastHelper.send(intent);
                            }
                        }).build())
                .onDenied(new Action() {
                    @Override
                    public void onAction(Object o) {
                        // The permission library passes an untyped object, which is cast here to a
                        // List.
                        onDenied((List) o);
                    }

                    public void onDenied(List<String> permissions) {
                        if (DebugLog.enabled) {
                            DebugLog.debug("KSServiceUtils", "onDenied");
                        }
                        PermissionHandler.showDeniedDialog(activity,
                                activity.getString(R.string.permission_denied_ks_auth), KSServiceUtils.this.permissions, null, null);
                        Intent intent = new Intent("com.zaltatro.android.action.ksmodule.status");
                        intent.putExtra("KS_STATUS", 4);
                        intent.putExtra("KS_TYPE", type);
                        BroadcastHelper.send(intent);
                    }
                }).onGranted(new GrantAction() {
            @Override
            public void onTokenAction(String s, Object o) {
                onGranted(s, (List) o);
            }

            public void onGranted(String permissionToken, List<String> permissions) {
                if (DebugLog.enabled) {
                    DebugLog.debug("KSServiceUtils", "onGranted");
                }
                // token, type, name and idCard here are requestPermission's final parameters
                // captured by the inner class, not the singleton's fields.
                startDetect(token, type, name, idCard);
            }
        }).start();
    }

    public boolean hasPermissions() {
        return KGPermission.uCantAskMePermissionState(KGCommonApplication.getContext(), permissions);
    }

    public void startDetect(String token, int type, String name, String idCard) {
        if (DebugLog.enabled) {
            DebugLog.debug("KSServiceUtils", "startDetect token:" + token);
        }
        Context context = KGCommonApplication.getContext();
        // These fields are not passed to bindService; onServiceConnected reads them once the
        // connection is made, so they must be set before binding.
        this.token = token;
        this.type = type;
        this.name = name;
        this.idCard = idCard;
        Intent intent = new Intent(context, KSService.class);
        // BIND_AUTO_CREATE creates KSService if it is not running, and the binder arrives in
        // connection.onServiceConnected.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void stopDetect() {
        if (DebugLog.enabled) {
            DebugLog.debug("KSServiceUtils", "stopDetect");
        }
        Context context = KGCommonApplication.getContext();
        // Unbinds the shared connection; called from stopListener, either by the service or after
        // a failed preDetect.
        context.unbindService(connection);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (DebugLog.enabled) {
                DebugLog.debug("KSServiceUtils", "onServiceConnected");
            }
            service = KSDetectService.Stub.asInterface(binder);
            try {
                if (service != null) {
                    // KSServiceUtils.this.name is needed because the callback's ComponentName
                    // parameter, also called name, hides the field.
                    service.preDetect(token, type, KSServiceUtils.this.name, idCard, stopListener);
                }
            } catch (RemoteException e) {
                // A failed remote call goes through the same stop path as a finished detection, so
                // the connection is still released.
                try {
                    stopListener.stopService();
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (DebugLog.enabled) {
                DebugLog.debug("KSServiceUtils", "onServiceDisconnected");
            }
            // Only the proxy is cleared; the request fields keep their values.
            service = null;
        }
    };

}
