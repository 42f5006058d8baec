package com.zaltatro.common.skinpro.manager;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.drawable.SkinDrawable;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The current skin. A skin is a set of colours and pictures from the app's resources: the default
 * skin uses the resources named by {@link SkinColorType#getResName()} and
 * {@link SkinResourceType#getResName()}; any other skin (its id is the file name of its path, see
 * {@link #getSkinId(String)}) overrides them with resources of the same name followed by
 * {@code _<id>}, and a solid colour skin (path {@code color_RRGGBB}) takes its colour for the
 * theme roles. The current skin's path is kept in preferences, so a new manager starts with it.
 * Setting a skin recolours every {@link SkinAware} view of the activities that are alive.
 */
public class SkinManager2 {

    static final String PREFS = "skin_pro";
    static final String KEY_SKIN_PATH = "skin_path";
    /** The key of the default skin; an empty path means it too. */
    public static final String DEFAULT_SKIN = "default_skin";
    /** Path prefix of a solid colour skin, followed by the colour as RRGGBB. */
    public static final String COLOR_SKIN_PREFIX = "color_";

    private static volatile SkinManager2 instance;

    private final Context context;
    private final Context application;
    private final SharedPreferences prefs;
    private final Map<SkinColorType, Integer> colors = new EnumMap<>(SkinColorType.class);
    private final Map<SkinResourceType, SkinDrawable> pictures = new EnumMap<>(SkinResourceType.class);
    private final Map<SkinResourceType, Integer> pictureColors = new EnumMap<>(SkinResourceType.class);
    private final Map<String, Integer> registeredColors = new HashMap<>();
    private final Map<Activity, Boolean> activities = new WeakHashMap<>();
    private String skinPath;

    SkinManager2(Context context) {
        this.application = context;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.skinPath = prefs.getString(KEY_SKIN_PATH, "");
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    /** The manager of the running application (a new one when the application was replaced). */
    public static SkinManager2 getInstance() {
        Application app = ActivityThread.currentApplication();
        SkinManager2 manager = instance;
        if (manager == null || manager.application != app) {
            synchronized (SkinManager2.class) {
                if (instance == null || instance.application != app) {
                    instance = new SkinManager2(app);
                }
                manager = instance;
            }
        }
        return manager;
    }

    /** Creates the manager, so that it tracks the activities started from now on. */
    public static void init() {
        getInstance();
    }

    // ---- the skin ----

    /** The path of the current skin; empty for the default skin. */
    public String getSkinPath() {
        return skinPath;
    }

    /** The id of a skin path: its file name without extension; empty for the default skin. */
    public static String getSkinId(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        name = dot > 0 ? name.substring(0, dot) : name;
        return DEFAULT_SKIN.equals(name) ? "" : name;
    }

    public String getSkinId() {
        return getSkinId(skinPath);
    }

    public boolean isDefaultSkin() {
        return getSkinId().length() == 0;
    }

    /**
     * Whether the skin's numbered feature is switched on (the daily shortcut's special icon goes by
     * feature 4); features are kept in the skin preferences as "skin_feature_" and the number, off
     * until set there.
     */
    public boolean isEnabled(int feature) {
        return prefs.getBoolean("skin_feature_" + feature, false);
    }

    /** Makes {@code path} the current skin, keeps it, and recolours the views on screen. */
    public void setSkin(String path) {
        skinPath = path == null ? "" : path;
        prefs.edit().putString(KEY_SKIN_PATH, skinPath).apply();
        refresh();
    }

    /** Drops the colours and pictures read so far, so the next reads come from the resources. */
    public synchronized void reset() {
        colors.clear();
        pictures.clear();
        pictureColors.clear();
    }

    /**
     * Re-reads the skin and has every {@link SkinAware} view on screen recolour itself (on the
     * main thread: called from another, the views are recoloured there soon after).
     */
    public void refresh() {
        reset();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateActivities();
                }
            });
            return;
        }
        updateActivities();
    }

    private void updateActivities() {
        List<Activity> live;
        synchronized (activities) {
            live = new ArrayList<>(activities.keySet());
        }
        for (Activity activity : live) {
            if (activity.isFinishing() || activity.getWindow() == null) {
                continue;
            }
            if (activity instanceof SkinAware) {
                ((SkinAware) activity).updateSkin();
            }
            updateSkin(activity.getWindow().getDecorView());
        }
    }

    /** Views the skin engine leaves as they are, with the views below them (their page colours them). */
    private static final Map<View, Boolean> removedViews = java.util.Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    /** From now on {@link #updateSkin(View)} leaves the view and the views below it as they are. */
    public static void removeFromSkinEngine(View view) {
        if (view != null) {
            removedViews.put(view, Boolean.TRUE);
        }
    }

    /** Calls {@link SkinAware#updateSkin()} on {@code view} and every view below it. */
    public static void updateSkin(View view) {
        if (view == null || removedViews.containsKey(view)) {
            return;
        }
        if (view instanceof SkinAware) {
            ((SkinAware) view).updateSkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                updateSkin(group.getChildAt(i));
            }
        }
    }

    // ---- colours ----

    public synchronized int getColor(SkinColorType type) {
        Integer color = colors.get(type);
        if (color == null) {
            color = readColor(type);
            colors.put(type, color);
        }
        return color;
    }

    private int readColor(SkinColorType type) {
        String id = getSkinId();
        if (id.startsWith(COLOR_SKIN_PREFIX) && isThemeRole(type)) {
            try {
                return 0xff000000 | Integer.parseInt(id.substring(COLOR_SKIN_PREFIX.length()), 16);
            } catch (NumberFormatException ignored) {
                // not a colour: the resources decide
            }
        }
        int resId = findResource(type.getResName(), "color");
        return resId != 0 ? context.getResources().getColor(resId) : Color.TRANSPARENT;
    }

    private static boolean isThemeRole(SkinColorType type) {
        switch (type) {
            case COMMON_WIDGET:
            case HEADLINE_TEXT:
            case TITLE:
            case TAB:
            case GRADIENT_COLOR:
            case LOCAL_TEXT:
            case PLAYINGBAR_PROGRESS:
                return true;
            default:
                return false;
        }
    }

    /** The resource {@code name} of the current skin, else of the default skin; 0 if neither. */
    public int getIdentifier(String name, String defType) {
        return findResource(name, defType);
    }

    public Resources getResources() {
        return context.getResources();
    }

    private int findResource(String name, String defType) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        String id = getSkinId().toLowerCase().replaceAll("[^a-z0-9_]", "_");
        if (id.length() > 0) {
            int resId = res.getIdentifier(name + "_" + id, defType, pkg);
            if (resId != 0) {
                return resId;
            }
        }
        return res.getIdentifier(name, defType, pkg);
    }

    public int getSkinColor(SkinColorType type) {
        return getColor(type);
    }

    public int getColorValue(SkinColorType type) {
        return getColor(type);
    }

    public int getColorVariant(SkinColorType type) {
        return getColor(type);
    }

    public int getColor(SkinColorType type, float alpha) {
        return getColorWithAlpha(type, alpha);
    }

    public int getColorWithAlpha(SkinColorType type, float alpha) {
        return SkinColorUtils.withAlpha(getColor(type), alpha);
    }

    public int getAlphaColor(SkinColorType type, float alpha) {
        return getColorWithAlpha(type, alpha);
    }

    public int getDimmedColor(SkinColorType type, float alpha) {
        return getColorWithAlpha(type, alpha);
    }

    public int getMixedColor(SkinColorType type, float alpha) {
        return getColorWithAlpha(type, alpha);
    }

    /**
     * The colour resource {@code name} of the current skin; a colour registered under that name or
     * {@code defaultResId} when the skin has none.
     */
    public int getColor(String name, int defaultResId) {
        int resId = findResource(name, "color");
        if (resId == 0) {
            Integer registered;
            synchronized (registeredColors) {
                registered = registeredColors.get(name);
            }
            resId = registered != null ? registered : defaultResId;
        }
        return context.getResources().getColor(resId);
    }

    public int getCustomColor(String name, int defaultResId) {
        return getColor(name, defaultResId);
    }

    /** Like {@link #getColor(String, int)} with a colour value as the fallback. */
    public int getColorByName(String name, int defaultColor) {
        int resId = findResource(name, "color");
        return resId != 0 ? context.getResources().getColor(resId) : defaultColor;
    }

    /** Names {@code resId} as the default-skin colour of {@code name}. */
    public void registerColor(String name, int resId) {
        synchronized (registeredColors) {
            registeredColors.put(name, resId);
        }
    }

    public ColorStateList getColorStateList(String name, int defaultResId) {
        int resId = findResource(name, "color");
        if (resId == 0) {
            resId = findResource(name, "drawable");
        }
        return context.getResources().getColorStateList(resId != 0 ? resId : defaultResId);
    }

    public int getTitleBarColor() {
        return getColor(SkinColorType.TITLE);
    }

    /** The main picture's colour: its average. */
    public int getBackgroundColor() {
        return getColor(SkinResourceType.MAIN);
    }

    /** The average colour of a skin picture; transparent when the skin has none. */
    public synchronized int getColor(SkinResourceType type) {
        Integer cached = pictureColors.get(type);
        if (cached != null) {
            return cached;
        }
        Bitmap bitmap = getBitmap(type);
        int color = bitmap == null ? Color.TRANSPARENT : averageColor(bitmap);
        pictureColors.put(type, color);
        return color;
    }

    private static int averageColor(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        long a = 0, r = 0, g = 0, b = 0;
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int p : row) {
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
        }
        long n = Math.max(1L, (long) w * h);
        return Color.argb((int) (a / n), (int) (r / n), (int) (g / n), (int) (b / n));
    }

    // ---- colour filters ----

    /** A filter that paints a drawable's opaque parts in {@code color}. */
    public static ColorFilter getColorFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** A filter that paints in {@code color} at opacity {@code alpha}. */
    public static ColorFilter getColorFilter(int color, float alpha) {
        return getColorFilter(SkinColorUtils.withAlpha(color, alpha));
    }

    /** A filter that paints in the skin's colour of {@code type}. */
    public ColorFilter getColorFilter(SkinColorType type) {
        return getColorFilter(getColor(type));
    }

    public static ColorFilter createColorFilter(int color) {
        return getColorFilter(color);
    }

    public static ColorFilter getSkinColorFilter(int color) {
        return getColorFilter(color);
    }

    public static ColorFilter getSkinColor(int color) {
        return getColorFilter(color);
    }

    public static ColorFilter toColorFilter(int color) {
        return getColorFilter(color);
    }

    public static ColorFilter getSkinFilter(int color) {
        return getColorFilter(color);
    }

    /** A filter that paints in {@code color} and keeps the drawable's own transparency. */
    public static ColorFilter createAlphaColorFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public ColorFilter getAlphaColorFilter(int color, float alpha) {
        return getColorFilter(SkinColorUtils.withAlpha(color, alpha));
    }

    // ---- drawables ----

    /** The drawable resource {@code name} of the current skin, else {@code defaultResId}. */
    public Drawable getDrawable(String name, int defaultResId) {
        int resId = findResource(name, "drawable");
        return context.getResources().getDrawable(resId != 0 ? resId : defaultResId);
    }

    public Drawable getSkinDrawable(String name, int defaultResId) {
        return getDrawable(name, defaultResId);
    }

    /** Tints {@code drawable} (a copy of it) with the skin's COMMON_WIDGET colour. */
    public Drawable applySkin(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable d = drawable.mutate();
        d.setColorFilter(createAlphaColorFilter(getColor(SkinColorType.COMMON_WIDGET)));
        return d;
    }

    public Drawable getSkinDrawable(Drawable drawable) {
        return applySkin(drawable);
    }

    /** A skin picture; null when the skin has none. */
    public synchronized SkinDrawable getSkinDrawable(SkinResourceType type) {
        if (pictures.containsKey(type)) {
            return pictures.get(type);
        }
        SkinDrawable picture = null;
        int resId = findResource(type.getResName(), "drawable");
        if (resId != 0) {
            Drawable d = context.getResources().getDrawable(resId);
            Bitmap bitmap;
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                bitmap = ((BitmapDrawable) d).getBitmap();
            } else {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : Math.max(1, dm.widthPixels);
                int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : Math.max(1, dm.heightPixels);
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, w, h);
                d.draw(new Canvas(bitmap));
            }
            picture = new SkinDrawable(context.getResources(), bitmap, type);
        }
        pictures.put(type, picture);
        return picture;
    }

    public SkinDrawable getResource(SkinResourceType type) {
        return getSkinDrawable(type);
    }

    public SkinDrawable getSkinResource(SkinResourceType type) {
        return getSkinDrawable(type);
    }

    public SkinDrawable getDrawable(SkinResourceType type) {
        return getSkinDrawable(type);
    }

    public Bitmap getBitmap(SkinResourceType type) {
        SkinDrawable d = getSkinDrawable(type);
        return d == null ? null : d.getBitmap();
    }

    public Bitmap getSkinBitmap(SkinResourceType type) {
        return getBitmap(type);
    }

    /** The skin's colour of the type as an image: one pixel in it, for callers that scale it to size. */
    public Bitmap getSkinImage(SkinColorType type) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(getColor(type));
        return bitmap;
    }

    /** The main picture, behind whole pages. */
    public Drawable getBackgroundDrawable() {
        return getSkinDrawable(SkinResourceType.MAIN);
    }

    /** The title bar's background: the skin's title drawable, else its TITLE colour. */
    public Drawable getTitleBackground() {
        int resId = findResource(SkinColorType.TITLE.getResName(), "drawable");
        if (resId != 0) {
            return context.getResources().getDrawable(resId);
        }
        return new android.graphics.drawable.ColorDrawable(getColor(SkinColorType.TITLE));
    }

    public Drawable getTitleBarBackground() {
        return getTitleBackground();
    }

    public Drawable getTitleBg() {
        return getTitleBackground();
    }

    /**
     * The bottom {@code height} pixels of the main picture scaled to the screen, for views that sit
     * at the bottom of a page and show the page's background at its place.
     */
    public static Drawable getFixedBackgroundDrawable(Context context, int height) {
        Bitmap main = getInstance().getBitmap(SkinResourceType.MAIN);
        if (main == null || height <= 0) {
            return new BitmapDrawable(context.getResources(), (Bitmap) null);
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = Math.max(1, dm.widthPixels);
        int h = Math.max(height, dm.heightPixels);
        Bitmap screen = Bitmap.createScaledBitmap(main, w, h, true);
        return new BitmapDrawable(context.getResources(), Bitmap.createBitmap(screen, 0, h - height, w, height));
    }

    /** Keeps the activities that are alive, so a skin change reaches their views. */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private void track(Activity activity) {
            synchronized (activities) {
                activities.put(activity, Boolean.TRUE);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            track(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            track(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            track(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
            }
        }
    }
}
