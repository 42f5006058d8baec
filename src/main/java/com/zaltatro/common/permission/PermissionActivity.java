package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * A window without a view that asks the system for permissions, or opens the app's settings page
 * or its draw-over-apps page, and tells the listener when the user is back. Only one request runs
 * at a time.
 */
public class PermissionActivity extends Activity {

    static final String KEY_TYPE = "permission_request_type";
    static final String KEY_PERMISSIONS = "permission_request_permissions";
    static final int TYPE_RUNTIME = 1;
    static final int TYPE_SETTING = 2;
    static final int TYPE_ALERT_WINDOW = 3;
    private static final int REQUEST_CODE = 0x1201;

    private static RequestListener sRequestListener;
    private static IPermissionResultListener sResultListener;

    /** Hears that the user answered or came back. */
    public interface RequestListener {
        void onRequestCallback();
    }

    public static void requestPermission(Context context, String[] permissions, RequestListener listener) {
        start(context, TYPE_RUNTIME, permissions, listener);
    }

    /**
     * Opens the app's page in the system settings; an {@link IPermissionResultListener} fills and
     * opens that page itself and hears its result.
     */
    public static void permissionSetting(Context context, RequestListener listener) {
        sResultListener = listener instanceof IPermissionResultListener ? (IPermissionResultListener) listener : null;
        start(context, TYPE_SETTING, null, listener);
    }

    /** Opens the system page where the app may be let draw over other apps. */
    public static void requestAlertWindow(Context context, RequestListener listener) {
        start(context, TYPE_ALERT_WINDOW, null, listener);
    }

    private static void start(Context context, int type, String[] permissions, RequestListener listener) {
        sRequestListener = listener;
        Intent intent = new Intent(context, PermissionGlobalSetting.getProcessPermissionClass());
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        int type = intent.getIntExtra(KEY_TYPE, 0);
        if (type == TYPE_RUNTIME) {
            String[] permissions = intent.getStringArrayExtra(KEY_PERMISSIONS);
            if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                answer();
            } else {
                requestPermissions(permissions, REQUEST_CODE);
            }
            return;
        }
        Intent page;
        IPermissionResultListener resultListener = sResultListener;
        if (type == TYPE_SETTING && resultListener != null) {
            sResultListener = null;
            resultListener.onHandleIntent(new Intent());
            answer();
            return;
        }
        if (type == TYPE_ALERT_WINDOW && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            page = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        } else if (type == TYPE_SETTING || type == TYPE_ALERT_WINDOW) {
            page = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        } else {
            answer();
            return;
        }
        try {
            startActivityForResult(page, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            answer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        answer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        answer();
    }

    private void answer() {
        RequestListener listener = sRequestListener;
        sRequestListener = null;
        finish();
        if (listener != null) {
            listener.onRequestCallback();
        }
    }
}
