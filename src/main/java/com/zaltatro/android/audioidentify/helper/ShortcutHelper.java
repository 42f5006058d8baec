/*
 * Installs a home-screen shortcut with a fixed label that opens MHShortcutEntryActivity.
 * addShortcut first queries the launcher's favorites content provider for a row with that title
 * and an intent containing the package name, and returns 1 if one exists. Otherwise API 26 and
 * above send a ShortcutManager pin request through reflection, while older versions send the
 * INSTALL_SHORTCUT broadcast. Both submit a QueryResponse statistic with 38 and return 2, or
 * return 0 when an exception is caught. The provider authority is found by scanning installed
 * packages for a provider guarded by a launcher permission, and the standard-permission result is
 * cached in a static field.
 */
package com.zaltatro.android.audioidentify.helper;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.framework.statistics.kpi.QueryResponse;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ShortcutHelper {

    /**
     * Main entry point: try to install shortcut.
     *
     * @return 1 if shortcut already exists,
     *         2 if install request succeeded,
     *         0 if failed
     */
    public static int addShortcut(Context context) {
        // The launcher row must have this exact title and an intent that contains the package
        // name.
        boolean exist = ShortcutQuery.isShortcutExist(context, "听歌识曲", context.getPackageName());
        if (exist) {
            return 1;
        }

        // API 26 is where ShortcutManager pin requests exist; older launchers only take the
        // broadcast.
        if (Build.VERSION.SDK_INT >= 26) {
            return requestPinShortcut(context);
        } else {
            return installLegacyShortcut(context);
        }
    }

    // --- request pin shortcut (Android 8+) ---

    private static int requestPinShortcut(Context context) {
        try {
            // Every step goes through reflection, so a missing class or method throws, and the
            // catch below turns that into a return of 0.
            Class<?> shortcutClass = Class.forName("android.content.pm.ShortcutManager");
            Field svcField = Context.class.getField("SHORTCUT_SERVICE");
            Object svc = context.getSystemService((String) svcField.get(null));

            Method isSupported = shortcutClass.getDeclaredMethod("isRequestPinShortcutSupported");
            Object supported = isSupported.invoke(svc);
            // When the launcher does not support pinning, the method falls through to return 0 and
            // does not try the legacy broadcast.
            if ((Boolean) supported) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                ComponentName cn = new ComponentName(context.getPackageName(),
                        "com.zaltatro.android.app.splash.MHShortcutEntryActivity");
                intent.setComponent(cn);

                Class<?> shortcutBuilderClass = Class.forName("android.content.pm.ShortcutInfo$Builder");
                Class<?> iconClass = Class.forName("android.graphics.drawable.Icon");
                Constructor<?> constructor = shortcutBuilderClass.getDeclaredConstructor(Context.class, String.class);
                // The shortcut is built under a fixed id, so every request refers to the same
                // shortcut.
                Object shortcutInfoBuilder = constructor.newInstance(context, "music_hunter_id");

                Method createIcon = iconClass.getDeclaredMethod("createWithResource", Context.class, int.class);
                Object icon = createIcon.invoke(null, context, R.drawable.ejr);

                Method setIcon = shortcutBuilderClass.getDeclaredMethod("setIcon", iconClass);
                setIcon.invoke(shortcutInfoBuilder, icon);

                Method setShortLabel = shortcutBuilderClass.getDeclaredMethod("setShortLabel", CharSequence.class);
                setShortLabel.invoke(shortcutInfoBuilder, "听歌识曲");

                Method setIntent = shortcutBuilderClass.getDeclaredMethod("setIntent", Intent.class);
                setIntent.invoke(shortcutInfoBuilder, intent);

                Method build = shortcutBuilderClass.getDeclaredMethod("build");
                Object shortcutInfo = build.invoke(shortcutInfoBuilder);

                Intent broadcastIntent = new Intent();
                // The callback is an empty broadcast Intent with request code 0; only its
                // IntentSender goes to requestPinShortcut.
                PendingIntent pendingBroadcast = PendingIntent.getBroadcast(context, 0, broadcastIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                IntentSender sender = pendingBroadcast.getIntentSender();

                Method pinShortcut = shortcutClass.getDeclaredMethod(
                        "requestPinShortcut",
                        Class.forName("android.content.pm.ShortcutInfo"),
                        IntentSender.class
                );
                // On Android, a pin request asks the user to confirm, so a return of 2 means the
                // request was sent, not that the shortcut was added.
                pinShortcut.invoke(svc, shortcutInfo, sender);

                StatisticsManager.submit(new QueryResponse(context, 38));
                return 2;
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return 0;
    }

    // --- legacy broadcast shortcut (Android 7 and below) ---

    private static int installLegacyShortcut(Context context) {
        try {
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, "听歌识曲");
            // Asks the launcher not to add a second copy if the shortcut is already there.
            install.putExtra("duplicate", false);

            Intent launch = new Intent();
            ComponentName cn = new ComponentName(context.getPackageName(),
                    "com.zaltatro.android.app.splash.MHShortcutEntryActivity");
            launch.setComponent(cn);
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);

            Intent.ShortcutIconResource resource = Intent.ShortcutIconResource
                    .fromContext(context, R.drawable.ejr);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, resource);

            // 2 is returned once the broadcast is sent, whether or not any launcher acts on it.
            BroadcastHelper.sendBroadcast(install);
            StatisticsManager.submit(new QueryResponse(context, 38));
            return 2;
        } catch (Exception e) {
            DebugLog.e(e);
            return 0;
        }
    }

    // --- shortcut existence check ---

    private static class ShortcutQuery {

        /**
         * Caches the authority found for the standard launcher permission. An empty value means
         * not found, so the package scan is repeated on every call until one is found.
         */
        private static String sLauncherAuthority = "";

        static boolean isShortcutExist(Context context, String name, String packageName) {
            boolean exist = false;
            Cursor cursor = null;

            try {
                ContentResolver resolver = context.getContentResolver();
                Uri favoritesUri = buildFavoritesUri(context);

                // The selection matches the title exactly and the intent with a LIKE pattern of
                // %packageName%.
                cursor = SecretAccess.query(
                        resolver,
                        favoritesUri,
                        new String[]{"title", "intent"},
                        "title=?  and intent like ?",
                        new String[]{name, "%" + packageName + "%"},
                        null
                );

                // Any matching row, even one, counts as an existing shortcut.
                if (cursor != null && cursor.getCount() > 0) {
                    exist = true;
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed query counts as no shortcut, so addShortcut goes on to request one.
                exist = false;
            }

            Log.e("dev-sc", "isShortCutExist = " + exist);
            return exist;
        }

        private static Uri buildFavoritesUri(Context context) {
            StringBuilder sb = new StringBuilder();
            String authority = getLauncherAuthority(context);

            // The fallback builds a permission from the home package, e.g. home package p gives
            // p.permission.READ_SETTINGS; an empty home package still gives a non-empty permission
            // string.
            if (authority == null || authority.trim().equals("")) {
                String homePackage = getHomePackageName(context);
                authority = findProviderAuthority(context, homePackage + ".permission.READ_SETTINGS");
            }

            sb.append("content://");

            // With no authority found, a default is chosen by SDK level: below 8, from 8 to 18,
            // and 19 and above.
            if (TextUtils.isEmpty(authority)) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk < 8) {
                    sb.append("com.android.launcher.settings");
                } else if (sdk < 19) {
                    sb.append("com.android.launcher2.settings");
                } else {
                    sb.append("com.android.launcher3.settings");
                }
            } else {
                sb.append(authority);
            }

            sb.append("/favorites?notify=true");
            return Uri.parse(sb.toString());
        }

        private static String getHomePackageName(Context context) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null) {
                // The system resolver lives in package "android", which happens when no default
                // home app is set, so it is treated as unknown.
                if (info.activityInfo.packageName.equals("android")) {
                    return "";
                }
                return info.activityInfo.packageName;
            }
            return "";
        }

        private static String getLauncherAuthority(Context context) {
            if (TextUtils.isEmpty(sLauncherAuthority)) {
                sLauncherAuthority = findProviderAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
            }
            return sLauncherAuthority;
        }

        /**
         * Returns the authority of the first provider, in installed-package order, whose read or
         * write permission equals the given string; it returns an empty string on no match or on
         * error.
         */
        private static String findProviderAuthority(Context context, String readPermission) {
            String authority = "";
            if (TextUtils.isEmpty(readPermission)) {
                return authority;
            }

            try {
                // GET_PROVIDERS makes each PackageInfo carry its providers array, which stays null
                // for packages without providers.
                List<PackageInfo> packages = SecretAccess.getInstalledPackages(PackageManager.GET_PROVIDERS);
                if (packages == null) {
                    return authority;
                }

                for (PackageInfo pkg : packages) {
                    ProviderInfo[] providers = pkg.providers;
                    if (providers == null) {
                        continue;
                    }
                    for (ProviderInfo provider : providers) {
                        if (readPermission.equals(provider.readPermission)
                                || readPermission.equals(provider.writePermission)) {
                            return provider.authority;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.e(e);
                return authority;
            }

            return authority;
        }
    }
}
