/*
 * Static helpers for launcher icons: rotating an icon's top drawable, opening two special app
 * entries, and reporting the icon layout to statistics. An entry opens either through its
 * installed app's URI scheme or through an in-app web page. Entry methods build an AppEntry from
 * the item id, then choose native or web from install state, intent resolution and remote config,
 * and record the chosen path on a trace task. The layout report splits items into hotseat
 * (container -100) and workspace, encodes their positions as a string, and compares saved
 * positions with the default shortcut layout.
 */
package com.zaltatro.android.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.launcher.view.RotateDrawable;
import com.zaltatro.common.ShortcutIdChecker;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.plugin.dynamic.entrance.callback.DynamicCallback;
import com.zaltatro.fanxing.plugin.dynamic.entrance.cupid.CupidAgent;
import com.zaltatro.fanxing.router.ActivityRouter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherUtil {

    /**
     * The container is set before updateSkin, so the skin refresh runs with the new container
     * value.
     */
    public static void updateIconContainer(BubbleTextView view, int container) {
        view.setContainer(container);
        view.updateSkin();
    }

    private static Drawable getTopDrawable(TextView view) {
        Drawable[] drawables = view.getCompoundDrawables();
        // Compound drawables are ordered left, top, right, bottom, so index 1 is the top drawable;
        // it may be null.
        return drawables[1];
    }

    public static Drawable wrapDrawable(Drawable drawable) {
        // Rotation follows the shared Launcher.moreOpen flag.
        return wrapRotated(drawable, Launcher.moreOpen);
    }

    /**
     * When rotated is false the drawable comes back untouched, even if it is already a
     * RotateDrawable. When true, an existing RotateDrawable is reused rather than wrapped again,
     * and its range is reset to 0 to -180 at level 10000.
     */
    public static Drawable wrapRotated(Drawable drawable, boolean rotated) {
        if (rotated) {
            RotateDrawable rotateDrawable;
            if (drawable instanceof RotateDrawable) {
                rotateDrawable = ((RotateDrawable) drawable);
            } else {
                rotateDrawable = new RotateDrawable();
                rotateDrawable.setDrawable(drawable);
            }
            drawable = rotateDrawable;
            rotateDrawable.setFromDegrees(0);
            rotateDrawable.setToDegrees(-180);
            rotateDrawable.setLevel(10000);
            return drawable;
        }
        return drawable;
    }

    public static void refreshIcon(BubbleTextView view, boolean rotate) {
        final Drawable topDrawable = getTopDrawable(view);
        final Drawable wrapRotated = wrapRotated(topDrawable, rotate);
        view.setIcon(wrapRotated);
    }

    /**
     * Returns true only when a web page was handed off; launching the installed app returns false.
     * An entry without a package name returns false at once, which covers every id other than the
     * two known ones.
     */
    public static boolean openEntry(Context context, ItemInfo item) {
        AppEntry appEntry = getEntryById(item.id);
        boolean result = false;
        if (appEntry != null) {
            if (TextUtils.isEmpty(appEntry.packageName)) {
                return result;
            }
            if (!DisplayUtils.isAppInstalled(appEntry.packageName)) {
                //没安装应用，打开H5
                if (TextUtils.isEmpty(appEntry.webUrl)) {
                    return result;
                }
                result = openUrl(item.title, appEntry.webUrl);
                return result;
            }
            if (TextUtils.isEmpty(appEntry.scheme)) {
                return result;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appEntry.scheme));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity is checked before startActivity, which would throw if no activity
            // handled the scheme.
            boolean canOpen = intent.resolveActivity(context.getPackageManager()) != null;
            if (canOpen) {
                //安装应用，打开应用
                context.startActivity(intent);
            } else {
                //无法跳转应用，打开H5
                if (TextUtils.isEmpty(appEntry.webUrl)) {
                    return result;
                }
                result = openUrl(item.title, appEntry.webUrl);
            }
        }
        return result;
    }

    /**
     * Also records the chosen path on a trace task as svar1: 3 app launched, 5 web fallback while
     * installed, 2 web because the config mode is "0", 1 plugin opened, 4 plugin failed and web
     * opened. Returns true only for the synchronous web paths; the asynchronous plugin branch
     * returns false.
     */
    public static boolean openEntryFromActivity(final Activity activity, final ItemInfo item) {
        AppEntry appEntry = getEntryById(item.id);
        boolean result = false;
        if (appEntry == null || activity == null) {
            return result;
        }
        if (TextUtils.isEmpty(appEntry.packageName)) {
            return result;
        }
        final EasyTraceTask task = new EasyTraceTask(activity, EasyTraceKeys.LAUNCHER_APP_ENTRY);
        if (DisplayUtils.isAppInstalled(appEntry.packageName)) {
            if (TextUtils.isEmpty(appEntry.scheme)) {
                return result;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appEntry.scheme));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean canOpen = intent.resolveActivity(activity.getPackageManager()) != null;
            // A config flag can force the web page even when the scheme resolves.
            boolean noFxAppEntrance = canOpen && DisplayUtils.getAppConfig()
                    .isNoFxAppEntrance();
            if (canOpen && !noFxAppEntrance) {
                //安装应用，打开应用
                activity.startActivity(intent);
                task.setSvar1("3");
                BackgroundServiceUtil.trace(task);
            } else {
                //无法跳转应用，打开H5
                if (TextUtils.isEmpty(appEntry.webUrl)) {
                    return result;
                }
                task.setSvar1("5");
                BackgroundServiceUtil.trace(task);
                result = openUrl(item.title, appEntry.webUrl);
            }
        } else {
            String autoOrH5Open = ConfigManager.getInstance()
                    .getString(AppConstants.CUPID_ENTRY_MODE);
            // Mode "0" opens the web page directly. Any other value, including a missing one,
            // starts the agent through initWithNetworkCheck.
            if (!TextUtils.isEmpty(autoOrH5Open) && "0".equals(autoOrH5Open)) {
                //没安装应用，打开H5
                if (TextUtils.isEmpty(appEntry.webUrl)) {
                    return result;
                }
                task.setSvar1("2");
                BackgroundServiceUtil.trace(task);
                result = openUrl(item.title, appEntry.webUrl);
            } else {
                CupidAgent.initWithNetworkCheck(activity, new DynamicCallback() {
                    @Override
                    public void onError() {
                        // On failure the web page opens only if a URL exists; otherwise nothing is
                        // traced.
                        if (!TextUtils.isEmpty(appEntry.webUrl)) {
                            task.setSvar1("4");
                            BackgroundServiceUtil.trace(task);
                            openUrl(item.title, appEntry.webUrl);
                        }
                    }

                    @Override
                    public void onComplete() {
                        task.setSvar1("1");
                        BackgroundServiceUtil.trace(task);
                        Bundle bundle = new Bundle();
                        bundle.putInt("KEY_ENTER_CUPID_PLUGIN_REFERER", 90001);
                        ActivityRouter.getInstance()
                                .startActivity(activity, 402915195, bundle);
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        }
        return result;
    }

    /**
     * Skips the gengduoId item. The count adds a group's size only when that group's encoded
     * string is non-empty. The layout counts as changed when any default hotseat shortcut differs
     * from the saved items; otherwise it counts as changed only when workspace shortcuts differ
     * and an icon drag was recorded.
     */
    public static void reportLauncherIcons(List<ItemInfo2> icons) {
        List<ItemInfo2> hotseat = new ArrayList<>();
        List<ItemInfo2> workspace = new ArrayList<>();
        int count = 0;
        for (ItemInfo2 icon : icons) {
            if (icon.id == DefaultScreenConfig.gengduoId) {
                continue;
            }
            if (icon.container == -100L) {
                hotseat.add(icon);
            } else {
                workspace.add(icon);
            }
        }
        int hotseatSize = hotseat.size();
        int workspaceCount = workspace.size();
        String workspaceIconText;
        // Hotseat rows are offset by 1 and workspace rows by 2 in the encoded text.
        String hotseatIconText = buildLayoutString(hotseat, 1);
        if (!workspace.isEmpty()) {
            workspaceIconText = buildLayoutString(workspace, 2);
        } else {
            // An empty hotseat also yields "" from buildLayoutString, so either part may be empty.
            workspaceIconText = "";
        }
        if (!TextUtils.isEmpty(hotseatIconText)) {
            count += hotseatSize;
        }
        if (!TextUtils.isEmpty(workspaceIconText)) {
            count += workspaceCount;
        }
        // hotseatIconText now holds the joined hotseat and workspace text, which is sent as svar1.
        hotseatIconText = buildString(hotseatIconText, workspaceIconText, hotseatSize, workspaceCount);
        ArrayList<ItemInfo> defaultShortcuts = DefaultScreenConfig.getDefaultShortcuts(KGCommonApplication.getContext());
        ArrayList<ItemInfo> defaultHotShortcuts = new ArrayList<>();
        ArrayList<ItemInfo> defaultWorkShortcuts = new ArrayList<>();

        List<ItemInfo2> shortcuts = ItemDbWriter.loadAllItems();
        Map<Long, ItemInfo2> map = new HashMap<>();
        // Saved items are indexed by id, keeping only ids that ShortcutIdChecker accepts; a later
        // duplicate id replaces an earlier one.
        for (ItemInfo2 li : shortcuts) {
            if (ShortcutIdChecker.isValid(li.id)) {
                map.put(li.id, li);
            }
        }

        for (ItemInfo shortcut : defaultShortcuts) {
            if (shortcut.container == -100L) {
                defaultHotShortcuts.add(shortcut);
            } else {
                defaultWorkShortcuts.add(shortcut);
            }
        }
        boolean layoutChanged;
        if (!isSameLayout(map, defaultHotShortcuts)) {
            layoutChanged = true;
        } else {
            boolean dragLayout = PreferenceManager2.getInstance().hasDraggedIcon();
            boolean userMoveLayout = !isSameLayout(map, defaultWorkShortcuts);
            if (DebugLog.isDebug) {
                DebugLog.debug("launcher-icon", "reportLauncherIcon: hasDrag: " + dragLayout);
            }
            // Both conditions must hold: moved workspace shortcuts without a recorded drag report
            // unchanged.
            layoutChanged = userMoveLayout && dragLayout;
        }
        EasyTraceTask easyTraceTask = (EasyTraceTask) new EasyTraceTask(EasyTraceKeys.LAUNCHER_ICON_LAYOUT)
                .setIvar1(String.valueOf(count))
                .setSvar1(hotseatIconText)
                .setIvarr2(layoutChanged ? "1" : "0");
        StatisticsReporter.report(easyTraceTask);
    }

    /**
     * Joins the non-empty parts with a single comma. For example, "A:1:0" and "B:2:3" give
     * "A:1:0,B:2:3", and two empty parts give "".
     */
    private static String buildString(String hotseatIconText, String workspaceIconText, int hotseatSize, int workspaceCount) {
        int count = 0;
        String result = "";
        if (!TextUtils.isEmpty(hotseatIconText)) {
            result += hotseatIconText;
            count += hotseatSize;
        }
        if (!TextUtils.isEmpty(workspaceIconText)) {
            if (count > 0) result += ",";
            result += workspaceIconText;
            count += workspaceCount;
        }

        return result;
    }

    /**
     * True when every default shortcut except gengduoId exists among the saved items with the same
     * container, row and column. An id missing from the map fails, and an empty default list
     * passes. Saved items absent from the defaults are not checked.
     */
    private static boolean isSameLayout(Map<Long, ItemInfo2> shortcuts, ArrayList<ItemInfo> defaultShortcuts) {
        for (ItemInfo li : defaultShortcuts) {
            //过滤更多
            if (li.id == DefaultScreenConfig.gengduoId) {
                continue;
            }
            ItemInfo2 fromList = shortcuts.get(li.id);
            if (fromList == null) return false;
            if (li.container != fromList.container || li.cellY != fromList.cellY || li.cellX != fromList.cellX) {
                return false;
            }
        }
        return true;
    }

    /**
     * Encodes each item as title:row:column, separated by commas. The row is cellY + type, added
     * as ints before concatenation, so title "A" at cellY 0, cellX 3 with type 1 gives "A:1:3". An
     * empty list gives "".
     */
    private static String buildLayoutString(List<ItemInfo2> list, int type) {
        String result = "";
        for (int i = 0, size = list.size(); i < size; i++) {
            ItemInfo2 itemInfo2 = list.get(i);
            result += itemInfo2.title;
            result += ":";
            result += itemInfo2.cellY + type;
            result += ":";
            result += itemInfo2.cellX;
            if (i != size - 1) {
                result += ",";
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("launcher-icon", "reportLauncherIcon: title: " + itemInfo2.title
                        + " cellX: " + itemInfo2.cellX + " cellY: " + itemInfo2.cellY);
            }
        }
        return result;
    }

    /**
     * True for any non-empty URL, because openWebPage catches its own failures; it does not
     * confirm that the page opened.
     */
    public static boolean openUrl(String title, String url) {
        boolean result = false;
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        openWebPage(title, url);
        return result = true;
    }

    private static void openWebPage(String title, String url) {
        try {
            // Looked up by reflection and called as a static method with title, url and false. Any
            // failure, including a missing class or method, is caught and logged only when
            // DebugLog.isDebug is set.
            Class<?> targetKugouWebUtils = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
            targetKugouWebUtils.getDeclaredMethod(
                    "openWebFragment", new Class[]{String.class, String.class, boolean.class}
            ).invoke(null, new Object[]{title, url, false});
        } catch (Throwable e) {
            if (DebugLog.isDebug) {
                DebugLog.error("LauncherUtil", e);
            }
        }
    }

    /**
     * Builds a fresh entry on each call; nothing is cached.
     */
    public static AppEntry getEntryById(long entryId) {
        return createEntry(entryId);
    }

    /**
     * Only the two known ids get a package name, scheme and web URL; any other id leaves them
     * null.
     */
    public static AppEntry createEntry(long entryId) {
        AppEntry appEntry = new AppEntry();
        appEntry.entryId = entryId;
        if (entryId == DefaultScreenConfig.acgId) {
            //动漫
            appEntry.packageName = "com.zaltatro.moe";
            appEntry.scheme = "animeapp://main.example/main";
            appEntry.webUrl = getCosamaUrl();
        } else if (entryId == DefaultScreenConfig.blindDateId) {
            appEntry.packageName = "com.fanxing.love";
            appEntry.scheme = "datingapp://love.example?action=mainPage";
            appEntry.webUrl = getFanxingUrl();
        }
        return appEntry;
    }


    public static String getFanxingUrl() {
        String fanxingH5 = ConfigManager.getInstance().getString(AppConstants.CUPID_H5_URL);
        if (!TextUtils.isEmpty(fanxingH5)) {
            // A configured base URL gets a fixed query string appended; without one, a built-in
            // full address is used.
            fanxingH5 += "?type=1&cid=1000&appid=YOUR_APP_ID";
        } else {
            fanxingH5 = "https://cupid.example/m/views/official_v2.html?type=1&cid=1000&appid=YOUR_APP_ID";
        }
        return fanxingH5;
    }

    private static String getCosamaUrl() {
        String cosamaH5 = ConfigManager.getInstance().getString(AppConstants.COSAMA_H5_URL);
        // Falls back to a built-in address when the config value is empty or missing.
        if (TextUtils.isEmpty(cosamaH5)) {
            cosamaH5 = "http://h5.partner.example/static/html/activity/cosama/cosama.html";
        }
        return cosamaH5;
    }

    static class AppEntry {
        long entryId;
        String packageName;
        String scheme;
        String webUrl;
    }
}
