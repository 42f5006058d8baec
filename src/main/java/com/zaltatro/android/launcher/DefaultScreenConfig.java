/*
 * Builds the launcher's default shortcut layout and reconciles saved layouts with it. getIconInfo
 * maps a shortcut id to its title, drawable resources, colors and key. getDefaultShortcuts lists
 * five desk shortcuts (container -100, one row, cellX 0..4) followed by hot-seat shortcuts
 * (container -101, laid out two per cellX). updateDefaultScreen compares a saved item list with
 * those defaults by id, and updateDynamicScreen hides and reinserts items using the ids in
 * ShortcutIdChecker.HiddenShortcutStore. Both methods rewrite the caller's list and id map in
 * place and persist changes through ItemDbWriter. All cell math goes through cellToIndex and
 * indexToCell with the shared columnCount, and ItemPositionComparator sorts by that same index.
 */
package com.zaltatro.android.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsPreference;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.ShortcutIdChecker;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.device.DeviceCapability;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DefaultScreenConfig
{

    /**
     * Supplies kuqunId, read at call time, so a reassignment of that public static field shows
     * through.
     */
    public static class KuqunShortcutIdProvider implements ShortcutIdProvider {
        @Override
        public int getShortcutId()
        {
            return kuqunId;
        }

        public KuqunShortcutIdProvider()
        {
        }
    }

    /**
     * Display data for one shortcut tile. The drawable field starts empty and is filled only by
     * getDrawable; the other fields are set once by the constructor.
     */
    public static class LauncherIconInfo
    {
        boolean useDefaultColors;
        private Drawable drawable;
        String title;
        int iconRes;
        int selectedIconRes;
        String iconKey;
        GradientDrawable.Orientation orientation;
        int startColor;
        int endColor;
        int skinWidgetColor;
        int skinMaskColor;
        /**
         * Null for every entry that getIconInfo builds; getDrawable only loads a custom image when
         * this is set.
         */
        CustomIconPaths customIcon;

        /**
         * Loads a bitmap drawable from customIcon and caches it the first time loading succeeds;
         * once cached, later calls return it whatever options they pass. Returns null when there
         * is no customIcon, when nothing loads, or when loading throws.
         */
        public Drawable getDrawable(Context context, DensityUtil.IconLoadOptions iconLoadOptions)
        {
            String path;
            if(drawable == null && customIcon != null)
                try
                {
                    Bitmap bitmap;
                    // A non-empty url takes precedence over all three file paths; no local file is
                    // tried in that case.
                    if(!TextUtils.isEmpty(customIcon.url))
                    {
                        bitmap = DisplayUtils.loadBitmap(customIcon.url);
                    } else
                    {
                        // Exactly one path is chosen. preferAlternatePath wins over
                        // preferCachePath, and defaultPath is used only when neither flag is set.
                        // If the chosen file is missing, path becomes null and the other paths are
                        // not tried, so the result stays null. iconLoadOptions is dereferenced
                        // here, so a null options object ends in the catch below.
                        if(iconLoadOptions.preferAlternatePath)
                            if(!TextUtils.isEmpty(customIcon.alternatePath) && (new File(customIcon.alternatePath)).exists())
                                path = customIcon.alternatePath;
                            else
                                path = null;
                        else
                        if(iconLoadOptions.preferCachePath)
                            if(!TextUtils.isEmpty(customIcon.cachePath) && (new File(customIcon.cachePath)).exists())
                                path = customIcon.cachePath;
                            else
                                path = null;
                        else
                        if(!TextUtils.isEmpty(customIcon.defaultPath) && (new File(customIcon.defaultPath)).exists())
                            path = customIcon.defaultPath;
                        else
                            path = null;
                        if(!TextUtils.isEmpty(path))
                            bitmap = BitmapUtils.decodeFile(path);
                        else
                            bitmap = null;
                    }
                    // Only a decoded bitmap is cached; a failed attempt leaves drawable null, so
                    // the next call tries again.
                    if(bitmap != null)
                        drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
                catch(Exception exception)
                {
                    // Any failure is printed and swallowed, and the method returns whatever
                    // drawable already held.
                    exception.printStackTrace();
                }
            return drawable;
        }

        /**
         * Shorthand with useDefaultColors true and no custom icon, so the startColor and endColor
         * passed here are replaced by R.color.a63.
         */
        public LauncherIconInfo(String title, int iconRes, int startColor, int endColor, int selectedIconRes, String iconKey)
        {
            this(title, iconRes, startColor, endColor, true, selectedIconRes, iconKey, null);
        }

        /**
         * startColor and endColor hold color resource IDs, while skinWidgetColor is a color value
         * read from the skin manager. The two skin colors are filled only when useDefaultColors is
         * false; otherwise they stay 0.
         */
        public LauncherIconInfo(String title, int iconRes, int startColor, int endColor, boolean useDefaultColors, int selectedIconRes, String iconKey, CustomIconPaths customIconPaths)
        {
            // Overwritten by the parameter a few lines down.
            this.useDefaultColors = true;
            orientation = GradientDrawable.Orientation.BL_TR;
            this.title = title;
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.iconKey = iconKey;
            customIcon = customIconPaths;
            this.useDefaultColors = useDefaultColors;
            // In getIconInfo only the gengduoId entry passes false, so it alone keeps its own
            // gradient colors.
            if(useDefaultColors)
            {
                this.endColor = R.color.a63;
                this.startColor = R.color.a63;
            } else
            {
                this.startColor = startColor;
                this.endColor = endColor;
                skinWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
                // -1 is opaque white as an ARGB int; withAlpha applies the 0.1F factor to it.
                skinMaskColor = SkinColorUtils.withAlpha(-1, 0.1F);
            }
        }

        /**
         * Candidate sources for a custom icon image, read by getDrawable; any field may be null or
         * empty.
         */
        private static class CustomIconPaths
        {

            String url;
            String cachePath;
            String defaultPath;
            String alternatePath;

            private CustomIconPaths()
            {
            }

        }
    }

    /**
     * Orders ItemInfo2 items by the linear index that cellToIndex gives their cell. For example,
     * with columnCount 2, (0,1) has index 1 and (1,0) has index 2, so (0,1) sorts first. Equal
     * cells compare as 0.
     */
    private static class ItemPositionComparator
        implements Comparator
    {

        public int compareItems(ItemInfo2 first, ItemInfo2 second)
        {
            int i = DefaultScreenConfig.cellToIndex(first.cellX, first.cellY);
            int j = DefaultScreenConfig.cellToIndex(second.cellX, second.cellY);
            if(i > j)
                return 1;
            return i >= j ? 0 : -1;
        }

        @Override
        public int compare(Object first, Object second)
        {
            // This is a raw Comparator: every element handed in must be an ItemInfo2, or the cast
            // throws ClassCastException.
            return compareItems((ItemInfo2)first, (ItemInfo2)second);
        }

        private ItemPositionComparator()
        {
        }

    }


    public DefaultScreenConfig()
    {
    }

    /**
     * Either condition is enough. isNewDay is checked first, and when it is true the preference
     * reads are skipped.
     */
    public static boolean isDiscoveryEnabled()
    {
        // && binds tighter than ||: true on a new day, or when both the skin check and the
        // preference hold.
        // The birthday check is the one the daily shortcut's special icon goes by.
        return isNewDay() || DateUtils2.isBirthdayToday() && DailyBillsPreference.getInstance().shouldShowNewIcon();
    }

    /**
     * The daily recommendations haven't been opened today: the launcher stores the time of each
     * opening in DailyBillsPreference ("KEY_LAST_OPEN_DATE"); never opened counts as a new day.
     */
    private static boolean isNewDay() {
        return !DateUtils2.isToday(DailyBillsPreference.getInstance().readLong("KEY_LAST_OPEN_DATE", 0L));
    }

    /**
     * Maps a shortcut id to a fresh LauncherIconInfo with its title, normal and selected drawable
     * resources, gradient colors and icon key. The ids are mutable statics and some come from
     * ShortcutIdChecker, so the branches are tried in order and the first equal id wins. Any id
     * that matches no branch gets the fallback entry with key launcher2_icon_yueku.
     */
    public static LauncherIconInfo getIconInfo(int i)
    {
        if(i == yuekuId)
            return new LauncherIconInfo("\u4E50\u5E93", R.drawable.f6e, R.color.wk, R.color.wl, R.drawable.f6f, "launcher_icon_yueku");
        if(i == dailyBillId)
            return new LauncherIconInfo("\u6BCF\u65E5\u63A8\u8350", R.drawable.f51, R.color.vn, R.color.vo, R.drawable.f52, "launcher_icon_dailybill");
        if(i == diantaiId)
            return new LauncherIconInfo("\u7535\u53F0", R.drawable.f53, R.color.vd, R.color.ve, R.drawable.f54, "launcher_icon_diantai");
        if(i == cainiXihuanId)
            return new LauncherIconInfo("\u731C\u4F60\u559C\u6B22", R.drawable.f4u, R.color.v8, R.color.v9, R.drawable.f4v, "launcher_icon_cainixihuan");
        if(i == meiriTuijianId)
            if(isDiscoveryEnabled())
                return new LauncherIconInfo("\u6BCF\u65E5\u63A8\u8350", R.drawable.f5p, R.color.vx, R.color.vy, R.drawable.f5p, "launcher_icon_meirituijian");
            else
                return new LauncherIconInfo("\u6BCF\u65E5\u63A8\u8350", R.drawable.f5p, R.color.vx, R.color.vy, R.drawable.f5p, "launcher_icon_meirituijian");
        // This tile keeps its vq/vp gradient and also gets the skin widget and mask colors; see
        // the eight-argument constructor.
        if(i == gengduoId)
            return new LauncherIconInfo("\u66F4\u591A", R.drawable.f5g, R.color.vq, R.color.vp, false, R.drawable.f5h, "launcher_icon_gengduo", null);
        if(i == yinyuequanId)
            return new LauncherIconInfo("\u97F3\u4E50\u5708", R.drawable.f6b, R.color.wg, R.color.wh, R.drawable.f6b, "launcher_icon_yinyuequan");
        if(i == paihangbangId)
            return new LauncherIconInfo("\u6392\u884C\u699C", R.drawable.f5v, R.color.w1, R.color.w2, R.drawable.f5w, "launcher_icon_paihangbang");
        if(i == mvId)
            return new LauncherIconInfo("\u89C6\u9891", R.drawable.f5u, R.color.vz, R.color.w0, R.drawable.f5u, "launcher_icon_mv");
        if(i == fenleiId)
            return new LauncherIconInfo("\u5206\u7C7B", R.drawable.f59, R.color.vh, R.color.vi, R.drawable.f5_, "launcher_icon_fenlei");
        if(i == changpiandianId)
            return new LauncherIconInfo("\u5531\u7247\u5E97", R.drawable.f4w, R.color.v_, R.color.va, R.drawable.f4x, "launcher_icon_changpiandian");
        if(i == geshouId)
            return new LauncherIconInfo("\u6B4C\u624B", R.drawable.f5i, R.color.vr, R.color.vs, R.drawable.f5j, "launcher_icon_geshou");
        if(i == tinggeshiquId)
            return new LauncherIconInfo("\u542C\u6B4C\u8BC6\u66F2", R.drawable.f6_, R.color.wa, R.color.wb, R.drawable.f6_, "launcher_icon_tinggeshiqu");
        // The title comes from KuqunUtils.getFirstName() on each call, not from a fixed string.
        if(i == kuqunId)
            return new LauncherIconInfo(KuqunUtils.getFirstName(), R.drawable.f5l, R.color.vt, R.color.vu, R.drawable.f5m, "launcher_icon_kuqun");
        if(i == jiaoyouId)
            return new LauncherIconInfo("\u97F3\u4E50\u4EA4\u53CB", R.drawable.f5k, R.color.we, R.color.wf, R.drawable.f5k, "launcher_icon_jiaoyou");
        if(i == redPacketId)
            return new LauncherIconInfo("\u7EA2\u5305", R.drawable.f61, R.color.w3, R.color.w4, R.drawable.f61, "launcher_icon_redpacket");
        if(i == tingshuId)
            return new LauncherIconInfo("\u542C\u4E66", R.drawable.f6a, R.color.wc, R.color.wd, R.drawable.f6a, "launcher_icon_tingshu");
        if(i == ringtoneId)
            return new LauncherIconInfo("\u94C3\u58F0\u5F69\u94C3", R.drawable.f64, R.color.w5, R.color.w6, R.drawable.f65, "launcher_icon_ringtone");
        if(i == meetByAccidentId)
            return new LauncherIconInfo("\u5076\u9047", R.drawable.f5n, R.color.vv, R.color.vw, R.drawable.f5o, "launcher_icon_meet_by_accident");
        if(i == childZoneId)
            return new LauncherIconInfo("\u513F\u7AE5\u4E13\u533A", R.drawable.f4y, R.color.vb, R.color.vc, R.drawable.f4z, "launcher_icon_childzone");
        if(i == firstConcertId)
            return new LauncherIconInfo("\u9996\u5531\u4F1A", R.drawable.f5a, R.color.vj, R.color.vk, R.drawable.f5b, "launcher_icon_first_concert");
        if(i == snapChatId)
            return new LauncherIconInfo("\u97F3\u4E50\u901F\u914D", R.drawable.f68, R.color.w9, R.color.w_, R.drawable.f69, "launcher_icon_snap_chat");
        // The game id is read straight from ShortcutIdChecker; no field of this class holds it.
        if(i == ShortcutIdChecker.game)
            return new LauncherIconInfo("\u6E38\u620F\u4E2D\u5FC3", R.drawable.d18, R.color.vl, R.color.vm, R.drawable.f5d, "launcher_icon_game");
        if(i == runningId)
            return new LauncherIconInfo("\u8DD1\u6B65\u542C\u6B4C", R.drawable.f66, R.color.w7, R.color.w8, R.drawable.f67, "launcher_icon_running");
        // emptyId gives an untitled tile keyed transparent.
        if(i == emptyId)
            return new LauncherIconInfo("", R.drawable.aus, R.color.vb, R.color.vc, R.drawable.aus, "transparent");
        if(i == zhuanquId)
            return new LauncherIconInfo("\u4E13\u533A", R.drawable.f6g, R.color.vb, R.color.vc, R.drawable.f6g, "launcher_icon_zhuanqu");
        if(i == exploreId)
            return new LauncherIconInfo("\u63A2\u7D22", R.drawable.f57, R.color.vf, R.color.vg, R.drawable.f58, "launcher_icon_explore");
        if(i == albumSquareId)
            return new LauncherIconInfo("\u97F3\u4E50\u6545\u4E8B", R.drawable.f4s, R.color.v5, R.color.v4, R.drawable.f4t, "launcher_icon_album_square");
        if(i == youngId)
            return new LauncherIconInfo("\u9177\u72D7\u6982\u5FF5\u7248", R.drawable.f6c, R.color.wi, R.color.wj, R.drawable.f6d, "launcher_icon_young");
        if(i == blindDateId)
            return new LauncherIconInfo("\u76F8\u4EB2", R.drawable.d16, R.color.v6, R.color.v7, R.drawable.d17, "launcher_icon_blind_date");
        if(i == acgId)
            return new LauncherIconInfo("ACG\u793E\u533A", R.drawable.f4p, R.color.v2, R.color.v3, R.drawable.f4q, "launcher_icon_acg");
        // From here on, the entries pass R.color.a63 for both colors, which the six-argument
        // constructor sets in any case.
        if(i == multiRoomId)
            return new LauncherIconInfo("\u4E00\u952E\u6D3E\u5BF9", R.drawable.f5s, R.color.a63, R.color.a63, R.drawable.f5t, "launcher_icon_multiroom");
        if(i == miniAppId)
            return new LauncherIconInfo("\u5C0F\u7A0B\u5E8F", com.zaltatro.common.R.drawable.launcher_icon_miniapp, R.color.a63, R.color.a63, com.zaltatro.common.R.drawable.launcher_icon_miniapp_blue, "launcher_icon_miniapp");
        if(i == albumCircleId)
            return new LauncherIconInfo("\u5708\u5B50", com.zaltatro.common.R.drawable.launcher_icon_circle_custom, R.color.a63, R.color.a63, com.zaltatro.common.R.drawable.launcher_icon_album_circle, "launcher_icon_album_circle");
        if(i == dougeId)
            return new LauncherIconInfo("\u6597\u6B4C", R.drawable.f55, R.color.a63, R.color.a63, R.drawable.f56, "launcher_icon_douge");
        if(i == radioNovelId)
            return new LauncherIconInfo("\u5C0F\u8BF4", R.drawable.f5z, R.color.a63, R.color.a63, R.drawable.f60, "launcher_icon_radio_novel");
        if(i == crosstalkId)
            return new LauncherIconInfo("\u76F8\u58F0", R.drawable.f5x, R.color.a63, R.color.a63, R.drawable.f5y, "launcher_icon_radio_crosstalk");
        if(i == flutterId)
            return new LauncherIconInfo("Flutter", R.drawable.f5c, R.color.a63, R.color.a63, R.drawable.f5c, "launcher_icon_flutter");
        if(i == rhythmId)
            return new LauncherIconInfo("\u8282\u594F\u5927\u5E08", R.drawable.f62, R.color.a63, R.color.a63, R.drawable.f63, "launcher_icon_rhythm");
        else
            return new LauncherIconInfo("\u672A\u77E5", R.drawable.d0p, R.color.we, R.color.wf, R.drawable.d0p, "launcher2_icon_yueku");
    }

    /**
     * Builds the factory layout: five desk items in container -100, then the hot-seat items in
     * container -101, in that order. List order is position order. Desk index j becomes cellX j,
     * and hot index j goes through indexToCell, so the 22nd hot item (j = 21) lands at (10,1).
     */
    public static ArrayList<ItemInfo> getDefaultShortcuts(Context context)
    {
        ArrayList<Integer> deskIds = new ArrayList<Integer>();
        deskIds.add(Integer.valueOf(yuekuId));
        deskIds.add(Integer.valueOf(cainiXihuanId));
        deskIds.add(Integer.valueOf(dailyBillId));
        deskIds.add(Integer.valueOf(paihangbangId));
        // gengduoId goes last, at desk cellX 4; updateDynamicScreen keeps it last through
        // moveMoreToEnd.
        deskIds.add(Integer.valueOf(gengduoId));
        ArrayList<ItemInfo> result = new ArrayList<ItemInfo>();
        ArrayList<ItemInfo> deskShortcuts = buildShortcutList(context, deskIds, -100);
        // There are 21 hot-seat ids here, plus flutterId below when supported, so the list holds
        // 21 or 22 hot items.
        ArrayList<Integer> hotIds = new ArrayList<Integer>();
        hotIds.add(Integer.valueOf(albumSquareId));
        hotIds.add(Integer.valueOf(exploreId));
        hotIds.add(Integer.valueOf(blindDateId));
        hotIds.add(Integer.valueOf(ShortcutIdChecker.game));
        hotIds.add(Integer.valueOf(meetByAccidentId));
        hotIds.add(Integer.valueOf(changpiandianId));
        hotIds.add(Integer.valueOf(snapChatId));
        hotIds.add(Integer.valueOf(firstConcertId));
        hotIds.add(Integer.valueOf(kuqunId));
        hotIds.add(Integer.valueOf(ringtoneId));
        hotIds.add(Integer.valueOf(fenleiId));
        hotIds.add(Integer.valueOf(geshouId));
        hotIds.add(Integer.valueOf(acgId));
        hotIds.add(Integer.valueOf(childZoneId));
        hotIds.add(Integer.valueOf(multiRoomId));
        hotIds.add(Integer.valueOf(miniAppId));
        hotIds.add(Integer.valueOf(albumCircleId));
        hotIds.add(Integer.valueOf(dougeId));
        hotIds.add(Integer.valueOf(radioNovelId));
        hotIds.add(Integer.valueOf(crosstalkId));
        hotIds.add(Integer.valueOf(rhythmId));
        // The Flutter entry is only part of the defaults when the device runs its native (ARM)
        // libraries.
        if(DeviceCapability.isSupported())
            hotIds.add(Integer.valueOf(flutterId));
        ArrayList<ItemInfo> hotShortcuts = buildShortcutList(context, hotIds, -101);
        if(deskShortcuts != null && !deskShortcuts.isEmpty())
            result.addAll(deskShortcuts);
        if(hotShortcuts != null && !hotShortcuts.isEmpty())
            result.addAll(hotShortcuts);
        // A new list is built on each call; updateDefaultScreen compares saved items with it by
        // id.
        return result;
    }

    /**
     * Creates one ItemInfo per id, deriving each item's position from its index in list. Only
     * container -100 gets a single row (cellX = j, cellY = 0); any other container uses the
     * two-cells-per-cellX grid of indexToCell. For example, for -101, j = 3 gives (1,1).
     */
    private static ArrayList<ItemInfo> buildShortcutList(Context context, List<Integer> list, int container)
    {
        ArrayList<ItemInfo> shortcuts = new ArrayList<ItemInfo>();
        int j = 0;
        int k;
        for(k = list.size(); j < k; j++)
        {
            int shortcutId = list.get(j).intValue();
            int cellX;
            int cellY;
            if(container != -100)
            {
                int cell[] = indexToCell(j);
                cellX = cell[0];
                cellY = cell[1];
            } else
            {
                cellX = j;
                cellY = 0;
            }
            if(DebugLog.enabled)
                DebugLog.debug("DefaultScreen", (new StringBuilder()).append("generateShortcutInfoList i: ").append(j).append(" cellX: ").append(cellX).append(" cellY: ").append(cellY).toString());
            ItemInfo shortcut = new ItemInfo(context, shortcutId, 0, cellX, cellY, container);
            shortcuts.add(shortcut);
        }

        return shortcuts;
    }

    public static ArrayList<ItemInfo> loadDefaultShortcuts(Context context)
    {
        return getDefaultShortcuts(context);
    }


    /**
     * Merges a saved layout with the current defaults by id and returns the freshly built
     * defaults, not the merged list. Saved items whose id is not in the defaults are deleted, and
     * default ids missing from the saved items become additions. inputItems and targetMap are
     * cleared and refilled in place. Each hot-seat item, and each desk item promoted from the hot
     * seats, is written back through ItemDbWriter.
     */
    public static ArrayList<ItemInfo> updateDefaultScreen(Context context, ArrayList<ItemInfo2> inputItems, LongArrayMap<ItemInfo2> targetMap)
    {
        ArrayList<ItemInfo> newDefault = getDefaultShortcuts(context);

        DebugLog.info("launcher", (new StringBuilder()).append("updateDateDefaultScreen newDefault screen:").append(newDefault.toString()).toString());
        DebugLog.info("launcher", (new StringBuilder()).append("updateDateDefaultScreen old screen:").append(inputItems.toString()).toString());
        ArrayList<ItemInfo> addItem = new ArrayList<ItemInfo>();
        ArrayList<ItemInfo2> deleteItem = new ArrayList<ItemInfo2>();
        ArrayList<ItemInfo2> container1List = new ArrayList<ItemInfo2>();
        ArrayList<ItemInfo2> container2List = new ArrayList<ItemInfo2>();
        { //compare to newDefault find the item to delete or add
            Iterator iterator = inputItems.iterator();
            while (iterator.hasNext()) {
                ItemInfo2 itemInfo2 = (ItemInfo2) iterator.next();
                // Items in any other container join neither list; after inputItems is cleared
                // below, they are not added back.
                if (itemInfo2.container == -100L) {
                    container1List.add(itemInfo2);
                } else if (itemInfo2.container == -101L) {
                    container2List.add(itemInfo2);
                }
                Iterator defaultIterator = newDefault.iterator();
                boolean found = false;
                // Scans all defaults without stopping at the first match; found only records
                // whether any id matched.
                do {
                    if (!defaultIterator.hasNext())
                        break;
                    ItemInfo defaultItem = (ItemInfo) defaultIterator.next();
                    if (defaultItem.id == itemInfo2.id) {
                        found = true;
                    }
                } while (true);
                if (!found) {
                    deleteItem.add(itemInfo2);
                }
            }
        }
        Iterator defaultIterator = newDefault.iterator();
        // This second pass runs the other way: defaults with no saved item of the same id become
        // additions, keeping their default container and cell.
        while(defaultIterator.hasNext())
        {
            ItemInfo defaultItem = (ItemInfo)defaultIterator.next();
            Iterator oldIterator = inputItems.iterator();
            boolean found = false;
            do
            {
                if(!oldIterator.hasNext())
                    break;
                ItemInfo2 oldItem = (ItemInfo2)oldIterator.next();
                if(defaultItem.id == oldItem.id)
                    found = true;
            } while(true);
            if(!found)
                addItem.add(defaultItem);
        }
        DebugLog.info("launcher", (new StringBuilder()).append("updateDateDefaultScreen newItems:").append(addItem.toString()).append(" addEndItem: ").append(" deleteItem:").append(deleteItem.toString()).toString());
        { //delete or add original item
            // The caller's list and map are rebuilt from here on. Desk items go back first,
            // including those about to be deleted, which are removed again at the end.
            inputItems.clear();
            targetMap.clear();
            inputItems.addAll(container1List);
            {
                Iterator deskIterator = container1List.iterator();
                while(deskIterator.hasNext())
                {
                    ItemInfo2 deskItem = (ItemInfo2)deskIterator.next();
                    targetMap.put(deskItem.id, deskItem);
                }
            }
            boolean hasRemove = false;
            // deleteItem follows inputItems order, so desk and hot deletions are handled in the
            // order the saved list held them.
            for (ItemInfo2 deletedItem : deleteItem){
                int cellX = deletedItem.cellX;
                int cellY = deletedItem.cellY;
                // A deleted desk slot is refilled from the hot seats. Each pass promotes whichever
                // hot item currently sits at index 0, so two desk deletions promote the items that
                // started at hot indices 0 and 1. If no hot item is at (0,0), nothing is promoted,
                // but the other hot items still move back one index.
                if(deletedItem.container == -100L){
                    container1List.remove(deletedItem);//原本为第一屏的快捷方式需要删除
                    Iterator hotIterator = container2List.iterator();
                    while (hotIterator.hasNext()) {
                        ItemInfo2 itemInfo2 = (ItemInfo2) hotIterator.next();
                        // For each deleted desk item, the hot item at (0,0) takes its desk cell
                        // and rank. Every other hot item moves back one position. Example: (0,1)
                        // becomes (0,0) and (1,0) becomes (0,1).
                        if (itemInfo2.cellX == 0 && itemInfo2.cellY == 0) {
                            itemInfo2.container = -100L;
                            itemInfo2.cellX = cellX;
                            itemInfo2.cellY = cellY;
                            itemInfo2.screenId = 0L;
                            itemInfo2.rank = deletedItem.rank;
                            container1List.add(itemInfo2);
                            // Removing the promoted item from container2List keeps the hot-seat
                            // loop further down from adding and writing it a second time.
                            hotIterator.remove();
                            inputItems.add(itemInfo2);
                            targetMap.put(itemInfo2.id, itemInfo2);
                            ItemDbWriter.update(Launcher.getInstance(context), itemInfo2, itemInfo2.container, itemInfo2.screenId, itemInfo2.cellX, itemInfo2.cellY, itemInfo2.spanX, itemInfo2.spanY, true);
                        }else{
                            int[] cell = indexToCell(cellToIndex(itemInfo2.cellX, itemInfo2.cellY) - 1);
                            itemInfo2.cellX = cell[0];
                            itemInfo2.cellY = cell[1];
                        }
                    }

                }else if(deletedItem.container == -101L){
                    // A removed hot item only leaves the list here; the renumbering below closes
                    // the gap.
                    container2List.remove(deletedItem);
                    hasRemove = true;
                }
            }
            // Sorting first makes the renumbering keep relative order. For example, remaining
            // items at indices 0, 2 and 3 become 0, 1 and 2, that is (0,0), (0,1) and (1,0).
            if (hasRemove)
            {
                Collections.sort(container2List, new ItemPositionComparator());
                for (int i = 0; i < container2List.size(); i++) {
                    ItemInfo2 hotItem = container2List.get(i);
                    int[] cell = indexToCell(i);
                    if (hotItem != null) {
                        hotItem.cellX = cell[0];
                        hotItem.cellY = cell[1];
                        DebugLog.info("launcher", (new StringBuilder()).append("updateDateDefaultScreen hasRemove itemInfo: ").append(hotItem.toString()).toString());
                    }
                }

            }
            int addCount = addItem.size();
            boolean hasAdd;
            if(addCount > 0)
            {
                // Both lists are sorted, so additions go in by ascending default index and each
                // insert sees the positions that earlier inserts produced.
                Collections.sort(addItem, new ItemPositionComparator());
                Collections.sort(container2List, new ItemPositionComparator());
                hasAdd = true;
                for (int i = 0; i < addCount; i++) {
                    ItemInfo2 newItem = (ItemInfo2)addItem.get(i);
                    // Only additions in container -101 are inserted. Additions with any other
                    // container are not put into container2List, inputItems or targetMap here.
                    if(newItem.container == -101L)
                    {
                        int newItemIndex = cellToIndex(newItem.cellX, newItem.cellY);
                        DebugLog.info("launcher", (new StringBuilder()).append("updateDateDefaultScreen hasAdd newItemIndex: ").append(newItemIndex).append(" ").append(newItem.toString()).toString());
                        // The default index is clamped to the list. With three hot items, an
                        // addition whose index is 1 goes in at position 1 and pushes the old
                        // second and third items back. One at index 10 is appended as the fourth,
                        // and a negative index puts it first.
                        if(newItemIndex >= 0 && newItemIndex < container2List.size())
                            container2List.add(newItemIndex, newItem);
                        else
                        if(newItemIndex < 0)
                            container2List.add(0, newItem);
                        else
                            container2List.add(newItem);
                    }
                }

            } else
            {
                hasAdd = false;
            }
            if(hasAdd)
            {
                // Renumbers every hot item by list position, so inserted and shifted items get
                // contiguous cells starting at (0,0).
                for (int i = 0; i < container2List.size(); i++) {
                    int cell[] = indexToCell(i);
                    ItemInfo2 hotItem = container2List.get(i);
                    if(hotItem != null){
                        hotItem.cellX = cell[0];
                        hotItem.cellY = cell[1];
                        DebugLog.info("launcher", (new StringBuilder()).append("updateDateDefaultScreen hasAdd itemInfo: ").append(hotItem.toString()).toString());
                    }
                }
            }
            // Every hot item is written, changed or not. Desk items that were never hot are not
            // rewritten in this method.
            for (ItemInfo2 hotItem : container2List) {
                inputItems.add(hotItem);
                targetMap.put(hotItem.id, hotItem);
                ItemDbWriter.update(Launcher.getInstance(context), hotItem, hotItem.container, hotItem.screenId, hotItem.cellX, hotItem.cellY, hotItem.spanX, hotItem.spanY, true);
                DebugLog.warn("launcher", (new StringBuilder()).append("updateDateDefaultScreen modify old item  container: ").append(hotItem.container).append(" screenID: ").append(hotItem.screenId).append(" xy:（").append(hotItem.cellX).append(",").append(hotItem.cellY).append(")").toString());
            };
            // Deletions run last, after all updates. Deleted desk items were put back into
            // inputItems and targetMap above, so they are taken out again here.
            for (ItemInfo2 deletedItem : deleteItem) {
                inputItems.remove(deletedItem);
                targetMap.remove(deletedItem.id);
                ItemDbWriter.delete(deletedItem);
            }
        }
        return newDefault;
    }

    /**
     * Gives the first count entries of items indices 0..count-1 and gives the extraItems the
     * indices after them, all on screen 0. items must hold at least count elements. For example,
     * count 3 with two extras puts the extras at indices 3 and 4, which are cells (1,1) and (2,0).
     */
    private static void relayoutItems(Context context, List<ItemInfo2> items, int count, List<ItemInfo2> extraItems)
    {
        for(int j = 0; j < count; j++)
        {
            int cell[] = indexToCell(j);
            ItemInfo2 item = items.get(j);
            item.cellX = cell[0];
            item.cellY = cell[1];
            item.screenId = 0L;
        }

        int k = count;
        ItemInfo2 item;
        for(Iterator iterator = extraItems.iterator (); iterator.hasNext(); k++)
        {
            int cell[] = indexToCell(k);
            item = (ItemInfo2)iterator.next();
            item.cellX = cell[0];
            item.cellY = cell[1];
            item.screenId = 0L;
        }

    }

    /**
     * Reports whether the hot seats need relaying out: either a hidden item still sits inside the
     * first count indices, or a remaining item sits at or past count. For example, with count 2,
     * remaining items at indices 0 and 3 and a hidden item at 1, the hidden index 1 is below 2, so
     * it returns true.
     */
    private static boolean needsReconfigure(List<ItemInfo2> remainingItems, List<ItemInfo2> hiddenItems, int count)
    {
        Iterator<ItemInfo2> hiddenIterator = hiddenItems.iterator();
        while (hiddenIterator.hasNext())
        {
            ItemInfo2 hiddenItem = hiddenIterator.next();
            int index = cellToIndex(hiddenItem.cellX, hiddenItem.cellY);
            if(index < count)
                return true;

        }
        Iterator<ItemInfo2> remainingIterator = remainingItems.iterator();
        while (remainingIterator.hasNext())
        {
            ItemInfo2 remainingItem = remainingIterator.next();
            int index = cellToIndex(remainingItem.cellX, remainingItem.cellY);
            if(index >= count)
                return true;
        }
        return false;
    }


    // Returns the desk item count and the hot seat count after the update.
    public static int[] updateDynamicScreen(Context context, List<ItemInfo2> allItems, LongArrayMap<ItemInfo2> targetMap)
    {
        int[] sizeAfter = new int[2];
        if (DebugLog.isDebug()) {
            DebugLog.info("Launcher.Model torahlog3", "updateDynamicScreen --- screenItems:" + allItems);
        }
        ArrayList<ItemInfo2> container1List = new ArrayList<ItemInfo2>();
        ArrayList<ItemInfo2> container2List = new ArrayList<ItemInfo2>();
        {
            // Drains allItems through the iterator, so the list must support remove. Anything not
            // in container -101 counts as desk.
            Iterator iterator = allItems.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                ItemInfo2 itemInfo2 = (ItemInfo2) iterator.next();
                if (itemInfo2.container == -101L)
                    container2List.add(itemInfo2);
                else
                    container1List.add(itemInfo2);
                iterator.remove();
            } while (true);
        }
        List<Long> hideShortcutList = ShortcutIdChecker.HiddenShortcutStore.getInstance().getHiddenIds();
        if (DebugLog.isDebug()) {
            DebugLog.info("Launcher.Model torahlog3", "updateDynamicScreen --- hidingIds:" + hideShortcutList);
        }
        boolean needFlush = false;
        Iterator hotIterator = container2List.iterator();
        ArrayList<ItemInfo2> hiddenContainer2List = new ArrayList<ItemInfo2>();
        do {
            if (!hotIterator.hasNext())
                break;
            ItemInfo2 itemInfo2 = (ItemInfo2) hotIterator.next();
            if (hideShortcutList.contains(itemInfo2.id)) {
                if (DebugLog.isDebug()) {
                    DebugLog.debug("burone-icon Launcher.Model torahlog3", "hot中隐藏id:" + itemInfo2.id + " name:" + itemInfo2.title);
                }
                hiddenContainer2List.add(itemInfo2);
                hotIterator.remove();
                // Only items that the store reports through needsRelocation get their slot
                // recorded. needFlush defers the commit until both passes are done.
                if (ShortcutIdChecker.HiddenShortcutStore.getInstance().needsRelocation(itemInfo2.id)) {
                    // hot seat slots are stored after the 5 desk slots
                    ShortcutIdChecker.HiddenShortcutStore.getInstance().setRelocationIndex(itemInfo2.id, 5 + cellToIndex(itemInfo2.cellX, itemInfo2.cellY));
                    needFlush = true;
                }
            }
        } while (true);
        int currentHotSeatCount = container2List.size();
        // Uses the hot count after the hidden items are removed. The sort below runs whether or
        // not a relayout follows, so later removals from index 0 take the item with the lowest
        // cell.
        boolean needReConfigHotSeats = needsReconfigure(container2List, hiddenContainer2List, currentHotSeatCount);
        if (DebugLog.isDebug()) {
            DebugLog.debug("burone-icon Launcher.Model torahlog3", "needReConfigHotSeats = " + needReConfigHotSeats);
        }
        Collections.sort(container2List, new ItemPositionComparator());
        if (needReConfigHotSeats) {
            // Compacts the visible hot seats into indices 0..n-1 in sorted order and parks the
            // hidden ones right after them.
            relayoutItems(context, container2List, currentHotSeatCount, hiddenContainer2List);
        }
        Iterator deskIterator = container1List.iterator();
        List<ItemInfo2> hiddenContainer1List = new ArrayList<ItemInfo2>();
        do {
            if (!deskIterator.hasNext())
                break;
            ItemInfo2 itemInfo2 = (ItemInfo2) deskIterator.next();
            if (hideShortcutList.contains(itemInfo2.id)) {
                if (DebugLog.isDebug()) {
                    DebugLog.debug("burone-icon Launcher.Model torahlog3", "desk中删除id:" + itemInfo2.id + " name:" + itemInfo2.title);
                }
                // A hidden desk item is moved to container -101, so it is stored among the parked
                // hot-seat items rather than on the desk.
                itemInfo2.container = -101L;
                hiddenContainer1List.add(itemInfo2);
                deskIterator.remove();
                if (ShortcutIdChecker.HiddenShortcutStore.getInstance().needsRelocation(itemInfo2.id)) {
                    // Desk slots are recorded as the bare cellX, 0..4, below the hot-seat slots
                    // that start at 5.
                    ShortcutIdChecker.HiddenShortcutStore.getInstance().setRelocationIndex(itemInfo2.id, itemInfo2.cellX);
                    needFlush = true;
                }
            }
        } while (true);
        if (hiddenContainer1List.size() > 0) {
            if (DebugLog.isDebug())
                DebugLog.error("Launcher.Model torahlog3", "updateDynamicScreen --- 有deskIcon被隐藏:" + hiddenContainer1List);
            // Refills the desk one-for-one from the front of the sorted hot list, stopping early
            // if the hot seats run out. For example, take desk [A, B, C, D, more] with B hidden
            // and hot [H0, H1]. H0 is appended, moveMoreToEnd gives [A, C, D, H0, more] at cellX
            // 0..4, and H1 becomes hot index 0.
            for (int i1 = 0; i1 < hiddenContainer1List.size() && container2List.size() > 0; i1++) {
                ItemInfo2 itemInfo2 = container2List.remove(0);
                if (DebugLog.isDebug()) {
                    DebugLog.info("Launcher.Model torahlog3", "updateDynamicScreen --- 补位移入desk,id:" + itemInfo2.id + " title:" + itemInfo2.title);
                }
                itemInfo2.container = -100L;
                container1List.add(itemInfo2);
            }
            moveMoreToEnd(container1List);

            if (DebugLog.isDebug()) {
                DebugLog.info("Launcher.Model torahlog3", "updateDynamicScreen --- 现desk:" + container1List);
            }

            currentHotSeatCount = container2List.size();
            // Hidden desk items join the parked list, so the relayout puts them after the
            // remaining hot seats.
            hiddenContainer2List.addAll(hiddenContainer1List);
            relayoutItems(context, container2List, currentHotSeatCount, hiddenContainer2List);
        }

        // One commit covers the relocation slots recorded in both the hot pass and the desk pass.
        if (needFlush) {
            ShortcutIdChecker.HiddenShortcutStore.getInstance().commitChanges();
        }

        boolean needRelayout = false;
        List<Long> firstShownIdList = ShortcutIdChecker.HiddenShortcutStore.getInstance().getFirstShownIds();
        if (firstShownIdList != null && firstShownIdList.size() > 0) {
            if (DebugLog.isDebug()) {
                DebugLog.error("Launcher.Model torahlog3", "updateDynamicScreen --- 有首次显示的icon:" + firstShownIdList);
            }
            TreeMap<Integer, ItemInfo2> desk2TreeMap = new TreeMap<Integer, ItemInfo2>();
            TreeMap<Integer, ItemInfo2> hot2TreeMap = new TreeMap<Integer, ItemInfo2>();

            // A negative preferred slot skips the id. An id found in neither the desk list nor the
            // hot list, such as one still parked as hidden, is skipped too.
            for (Long id: firstShownIdList) {
                int preferredIndex = ShortcutIdChecker.HiddenShortcutStore.getInstance().getPreferredSlot(id);
                if (preferredIndex < 0)
                    continue;
                Iterator firstShownDeskIterator = container1List.iterator();
                ItemInfo2 itemInfo2 = null;
                do {
                    if (!firstShownDeskIterator.hasNext()) {
                        itemInfo2 = null;
                        break;
                    }
                    itemInfo2 = (ItemInfo2) firstShownDeskIterator.next();
                    // The removal during the scan is followed straight by break, so the iterator
                    // is never advanced after the list changes.
                    if (itemInfo2.id == id){
                        container1List.remove(itemInfo2);
                        break;
                    }
                } while (true);
                if (itemInfo2 == null) {
                    Iterator firstShownHotIterator = container2List.iterator();
                    do {
                        if (!firstShownHotIterator.hasNext())
                            break;
                        ItemInfo2 hotItem = (ItemInfo2) firstShownHotIterator.next();
                        if (hotItem.id == id)
                        {
                            itemInfo2 = hotItem;
                            container2List.remove(hotItem);
                            break;
                        }
                    } while (true);
                }
                if (itemInfo2 != null)
                {
                    // slots below 5 belong to the desk, the rest to the hot seats
                    if (preferredIndex < 5)
                    {
                        // On a clash the key moves up until it is free: two ids preferring slot 2
                        // end up at keys 2 and 3. A desk key bumped to 5 or more still stays in
                        // the desk map.
                        for (; desk2TreeMap.containsKey(preferredIndex);
                             preferredIndex++) { }
                        desk2TreeMap.put(preferredIndex, itemInfo2);
                    } else {
                        for (; hot2TreeMap.containsKey(preferredIndex);
                             preferredIndex++) { }
                        hot2TreeMap.put(preferredIndex, itemInfo2);
                    }
                }
            }
            if (DebugLog.isDebug()) {
                DebugLog.debug("Launcher.Model torahlog3", "updateDynamicScreen --- 隐藏后首次显示,desk:" + desk2TreeMap + " \nhot:" + hot2TreeMap);
            }
            boolean deskNeedRelayout = false;
            if (desk2TreeMap.size() > 0) {
                // Entries arrive in ascending key order, so each insert sees the earlier ones; a
                // key at or past the current size appends.
                for (Map.Entry<Integer,ItemInfo2> entry : desk2TreeMap.entrySet()){
                    ItemInfo2 insertItem = entry.getValue();
                    insertItem.container = -100L;
                    if (entry.getKey() < container1List.size()){
                        container1List.add(entry.getKey(),insertItem);
                    }else {
                        container1List.add(insertItem);
                    }
                }

                //desk 中如果加入了很多新的，则应该重新布局
                while (container1List.size() > 5) {
                    // Trims the desk back to 5 by moving the last item that is not gengduoId to
                    // the front of the hot list. Working from the end keeps the order: desk [a, b,
                    // c, d, e, X, Y] sends Y first and then X, leaving hot [X, Y, ...].
                    int lastIndex = findLastNonMoreIndex(container1List);
                    ItemInfo2 movedItem = container1List.remove(lastIndex);
                    movedItem.container = -101L;
                    container2List.add(0, movedItem);
                }
                deskNeedRelayout = true;
            }
            if (hot2TreeMap.size() > 0) {
                Iterator<Map.Entry<Integer, ItemInfo2>> insertItemEntry = hot2TreeMap.entrySet().iterator();
                do {
                    if (!insertItemEntry.hasNext())
                        break;
                    Map.Entry<Integer, ItemInfo2> entry = insertItemEntry.next();
                    ItemInfo2 insertItem = entry.getValue();
                    // Hot keys start at 5, so key 7 means hot index 2; keys past the end append.
                    int hotIndex = entry.getKey().intValue() - 5;
                    insertItem.container = -101L;
                    if (hotIndex < container2List.size())
                        container2List.add(hotIndex, insertItem);
                    else
                        container2List.add(insertItem);
                } while (true);
                needRelayout = true;
            }
            // moveMoreToEnd also renumbers the desk cellX values, which the inserts above left
            // stale.
            if (deskNeedRelayout) {
                moveMoreToEnd(container1List);
                if (DebugLog.isDebug()) {
                    DebugLog.info("Launcher.Model torahlog3", "updateDynamicScreen --- 插入首次显示后的desk:" + container1List);
                }
            }
            // Desk overflow also pushes items into the hot list, so either flag relays out the hot
            // seats, again with the parked hidden items after them.
            if ((needRelayout || deskNeedRelayout)) {
                currentHotSeatCount = container2List.size();
                relayoutItems(context, container2List, currentHotSeatCount, hiddenContainer2List);
                if (DebugLog.isDebug()) {
                    DebugLog.info("Launcher.Model torahlog3", "updateDynamicScreen 插入首次显示后的hot:" + container2List);
                }
            }
        }

        // Hidden items are persisted with the rest but are not put back into allItems or
        // targetMap.
        List<ItemInfo2> allInList = new ArrayList<ItemInfo2>();
        allInList.addAll(container1List);
        allInList.addAll(container2List);
        allInList.addAll(hiddenContainer2List);
        if (DebugLog.isDebug()) {
            DebugLog.info("Launcher.Model torahlog3", "updateDynamicScreen --- allItem:" + allInList);
        }
        for (ItemInfo2 itemInfo2 : allInList) {
            ItemDbWriter.update(Launcher.getInstance(context), itemInfo2, itemInfo2.container, itemInfo2.screenId, itemInfo2.cellX, itemInfo2.cellY, itemInfo2.spanX, itemInfo2.spanY, true);
        }
        allItems.addAll(container1List);
        allItems.addAll(container2List);
        targetMap.clear();
        for (ItemInfo2 itemInfo2 : allItems) {
            targetMap.put(itemInfo2.id, itemInfo2);
        }
        // sizeAfter[1] equals the final hot list size, because each branch that changes
        // container2List recounts currentHotSeatCount before this point.
        sizeAfter[0] = container1List.size();
        sizeAfter[1] = currentHotSeatCount;
        ItemDbWriter.flush();
        return sizeAfter;
    }

    /**
     * Returns the index of the last item whose id is not gengduoId, or -1 when the list is empty
     * or every item has that id.
     */
    private static int findLastNonMoreIndex(List<ItemInfo2> container1List) {
        for (int j = container1List.size() - 1; j >= 0; j--)
            if (!(container1List.get(j).id == gengduoId))
                return j;
        return -1;
    }

    /**
     * Moves the gengduoId item to the end and renumbers the whole desk as one row, with cellX =
     * position and cellY = 0. If several items share that id, only the last one found is moved.
     * For example, [more, A, B] becomes [A, B, more] with cellX 0, 1 and 2.
     */
    private static void moveMoreToEnd(List<ItemInfo2> container1List) {
        ItemInfo2 moreItem = null;
        for (int j = 0; j < container1List.size(); j++) {
            ItemInfo2 deskItem = container1List.get(j);
            if (deskItem.id == gengduoId)
                moreItem = deskItem;
        }

        if (moreItem != null) {
            container1List.remove(moreItem);
            container1List.add(moreItem);
        }
        for (int k = 0; k < container1List.size(); k++) {
            ItemInfo2 deskItem = container1List.get(k);
            deskItem.cellY = 0;
            deskItem.cellX = k;
        }
    }

    /**
     * Turns a linear index into {cellX, cellY}, filling two cells per cellX: index / columnCount
     * is cellX, and any nonzero remainder maps to cellY 1. With columnCount 2 it inverts
     * cellToIndex for non-negative indexes; for example, 5 gives (2,1), and cellToIndex(2,1) is 5
     * again. A negative index such as -1 gives (0,1), whose index is 1.
     */
    private static int[] indexToCell(int i)
    {
        int j = i / columnCount;
        int k = i % columnCount;
        int cell[] = new int[2];
        cell[0] = j;
        if(k == 0)
            cell[1] = 0;
        else
            cell[1] = 1;
        return cell;
    }

    /**
     * Linear index of a cell: cellX * columnCount + cellY, so (1,0) is 2 with columnCount 2. It is
     * used for sorting, for relocation slots and for the default insert positions.
     */
    private static int cellToIndex(int i, int j)
    {
        return i * columnCount + j;
    }

    /**
     * Shortcut ids, compared by getIconInfo and matched against item ids. The fields are mutable,
     * and those taken from ShortcutIdChecker share one id space with the literals here.
     */
    public static int yuekuId = 1;
    public static int dailyBillId = 2;
    public static int diantaiId = 3;
    public static int cainiXihuanId = 4;
    public static int meiriTuijianId = 5;
    public static int gengduoId = 6;
    public static int yinyuequanId = 7;
    public static int paihangbangId = 8;
    public static int mvId = 9;
    public static int fenleiId = 10;
    public static int changpiandianId = 11;
    public static int geshouId = 12;
    public static int tinggeshiquId = 13;
    public static int kuqunId = 14;
    public static int jiaoyouId = 15;
    public static int redPacketId = ShortcutIdChecker.redPacket;
    public static int tingshuId = ShortcutIdChecker.tingshu;
    public static int ringtoneId = 18;
    public static int meetByAccidentId = 19;
    public static int childZoneId = 20;
    public static int firstConcertId = ShortcutIdChecker.firstConcert;
    public static int snapChatId = 23;
    public static int runningId = 25;
    public static int exploreId = ShortcutIdChecker.explore;
    public static int youngId = ShortcutIdChecker.young;
    public static int albumSquareId = 28;
    public static int zhuanquId = 30;
    public static int blindDateId = 31;
    public static int acgId = 32;
    public static int multiRoomId = 33;
    public static int miniAppId = ShortcutIdChecker.miniApp;
    public static int albumCircleId = 35;
    public static int dougeId = 36;
    public static int radioNovelId = 37;
    public static int crosstalkId = 38;
    public static int flutterId = 39;
    public static int rhythmId = 40;
    public static int emptyId = 50;
    /** Entries that the launcher opens but that the default layout does not place. */
    public static int personalFmId = 51;
    public static int discoveryTab2Id = 53;
    public static int discoveryTab3Id = 54;
    public static int discoveryTab4Id = 55;
    public static int mainContainerId = 56;
    public static int navigationMoreId = 57;
    public static int babuVideoId = 58;
    public static int dynamicEntryId = 59;
    public static int albumContentId = 60;
    public static int webEntryId = 61;
    public static int relateRecommendId = 62;
    public static int launcherEntryId = 63;
    public static int activityEntryId = 64;
    public static int recommendPageId = 65;
    public static int dynamicCircleId = 66;
    public static int miniGameId = 67;
    public static int reservedEntryId = 68;


    public static int maxItemsPerScreen = 8;
    /**
     * Changing this changes every mapping between cells and indexes, including how positions
     * already stored as cells are read.
     */
    public static int columnCount = 2;
    /** The rows of the hot-seat grid: indexToCell gives each column two cells. */
    public static int rowCount = 2;
    public static int hotSeatCount = 5;

    public static int firstScreenId = 1;

    public static int hotSeatLimit = 5;

}
