package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Asks for permissions: {@code KGPermission.with(context).runtime().permission(...)
 * .rationale(...).onGranted(...).onDenied(...).start()}. Permissions already held are granted at
 * once; otherwise the rationale, when given, is shown first, then the system asks the user.
 */
public final class KGPermission {

    private KGPermission() {
    }

    public static Options with(Context context) {
        return new Options(context);
    }

    public static Options with(Fragment fragment) {
        return new Options(fragment.getActivity() != null ? fragment.getActivity() : fragment.getContext());
    }

    // ---- checks

    public static boolean hasPermissions(Context context, String... permissions) {
        return denied(context, Arrays.asList(permissions)).isEmpty();
    }

    public static boolean hasPermissions(Context context, String[]... groups) {
        return hasPermissions(context, flatten(groups));
    }

    /** Held by the fragment's activity (or its context before it is attached to one). */
    public static boolean hasPermissions(Fragment fragment, String... permissions) {
        return hasPermissions(fragment.getActivity() != null ? fragment.getActivity() : fragment.getContext(), permissions);
    }

    /** True when the permissions are held, so nobody needs to ask for them. */
    public static boolean uCantAskMePermissionState(Context context, String... permissions) {
        return hasPermissions(context, permissions);
    }

    public static boolean uCantAskMePermissionState(Context context, String[]... groups) {
        return hasPermissions(context, groups);
    }

    /** True when one of them is denied and the system will no longer ask the user for it. */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String p : denied(context, permissions)) {
            if (!activity.shouldShowRequestPermissionRationale(p)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAlwaysDeniedPermission(Context context, String... permissions) {
        return hasAlwaysDeniedPermission(context, Arrays.asList(permissions));
    }

    public static boolean hasAlwaysDeniedPermission(Fragment fragment, String... permissions) {
        return hasAlwaysDeniedPermission(fragment.getActivity(), permissions);
    }

    public static boolean hasAlwaysDeniedPermission(Fragment fragment, List<String> permissions) {
        return hasAlwaysDeniedPermission(fragment.getActivity(), permissions);
    }

    public static boolean hasFloatWindowPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** A link to the file that another app may open: through the app's file provider when it has one. */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                // no provider for this folder: fall back to the file's own path
            }
        }
        return Uri.fromFile(file);
    }

    public static Uri getFileUri(Fragment fragment, File file) {
        return getFileUri(fragment.getContext(), file);
    }

    static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    private static String[] flatten(String[]... groups) {
        List<String> all = new ArrayList<>();
        for (String[] g : groups) {
            for (String p : g) {
                if (!all.contains(p)) {
                    all.add(p);
                }
            }
        }
        return all.toArray(new String[0]);
    }

    // ---- requests

    public static final class Options {
        private final Context context;

        Options(Context context) {
            this.context = context;
        }

        public RuntimeOption runtime() {
            return new RuntimeOption(context);
        }

        public SettingRequest setting() {
            return new SettingRequest(context);
        }

        public OverlayRequest overlay() {
            return new OverlayRequest(context);
        }
    }

    public static final class RuntimeOption {
        private final Context context;

        RuntimeOption(Context context) {
            this.context = context;
        }

        public RuntimeRequest permission(String... permissions) {
            return new RuntimeRequest(context, permissions);
        }

        public RuntimeRequest permission(String[]... groups) {
            return new RuntimeRequest(context, flatten(groups));
        }

        public SettingRequest setting() {
            return new SettingRequest(context);
        }
    }

    public static final class RuntimeRequest implements RequestExecutor {
        private final Context context;
        private final List<String> permissions;
        private Rationale<List<String>> rationale;
        private Action<List<String>> granted;
        private Action<List<String>> denied;
        private Runnable onRequest;
        private List<String> asked = Collections.emptyList();

        RuntimeRequest(Context context, String[] permissions) {
            this.context = context;
            this.permissions = Arrays.asList(permissions);
        }

        public RuntimeRequest rationale(Rationale<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        public RuntimeRequest onGranted(Action<List<String>> granted) {
            this.granted = granted;
            if (granted instanceof GrantAction && !permissions.isEmpty()) {
                ((GrantAction) granted).setToken(permissions.get(0));
            }
            return this;
        }

        /** As onGranted(Action), for an action that also gets this request (to ask again). */
        public RuntimeRequest onGranted(final GrantedAction granted) {
            final RequestExecutor executor = this;
            return onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    granted.onAction(data, executor);
                }
            });
        }

        public RuntimeRequest onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        /** Runs just before the system asks the user. */
        public RuntimeRequest onRequest(Runnable onRequest) {
            this.onRequest = onRequest;
            return this;
        }

        public void start() {
            asked = denied(context, permissions);
            if (asked.isEmpty()) {
                answer();
            } else if (rationale != null) {
                rationale.showRationale(context, asked, this);
            } else {
                execute();
            }
        }

        @Override
        public void execute() {
            if (onRequest != null) {
                onRequest.run();
            }
            PermissionActivity.requestPermission(context, asked.toArray(new String[0]),
                    new PermissionActivity.RequestListener() {
                        @Override
                        public void onRequestCallback() {
                            answer();
                        }
                    });
        }

        @Override
        public void cancel() {
            if (denied != null) {
                denied.onAction(asked);
            }
        }

        private void answer() {
            List<String> stillDenied = denied(context, permissions);
            if (stillDenied.isEmpty()) {
                if (granted != null) {
                    granted.onAction(permissions);
                }
            } else if (denied != null) {
                denied.onAction(stillDenied);
            }
        }
    }

    public static final class SettingRequest {
        private final Context context;
        private Setting.Action comeback;

        SettingRequest(Context context) {
            this.context = context;
        }

        public SettingRequest onComeback(Setting.Action comeback) {
            this.comeback = comeback;
            return this;
        }

        public void start() {
            PermissionActivity.permissionSetting(context, new PermissionActivity.RequestListener() {
                @Override
                public void onRequestCallback() {
                    if (comeback != null) {
                        comeback.onAction();
                    }
                }
            });
        }
    }

    /** Asks for drawing over other apps; the actions receive no data. */
    public static final class OverlayRequest implements RequestExecutor {
        private final Context context;
        private Rationale<Void> rationale;
        private Action<Void> granted;
        private Action<Void> denied;

        OverlayRequest(Context context) {
            this.context = context;
        }

        public OverlayRequest rationale(Rationale<Void> rationale) {
            this.rationale = rationale;
            return this;
        }

        public OverlayRequest onGranted(Action<Void> granted) {
            this.granted = granted;
            return this;
        }

        public OverlayRequest onDenied(Action<Void> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            if (hasFloatWindowPermission(context)) {
                answer();
            } else if (rationale != null) {
                rationale.showRationale(context, null, this);
            } else {
                execute();
            }
        }

        @Override
        public void execute() {
            PermissionActivity.requestAlertWindow(context, new PermissionActivity.RequestListener() {
                @Override
                public void onRequestCallback() {
                    answer();
                }
            });
        }

        @Override
        public void cancel() {
            if (denied != null) {
                denied.onAction(null);
            }
        }

        private void answer() {
            if (hasFloatWindowPermission(context)) {
                if (granted != null) {
                    granted.onAction(null);
                }
            } else if (denied != null) {
                denied.onAction(null);
            }
        }
    }

    /** What runs once the permissions are granted, with the request that asked for them. */
    public interface GrantedAction {
        void onAction(List<String> permissions, RequestExecutor executor);
    }
}
