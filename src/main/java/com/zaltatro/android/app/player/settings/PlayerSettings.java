/*
 * Holds process-wide static state for the player page and is never instantiated. It keeps a weak
 * reference to the player fragment, long-audio and CC switches, and the chosen background style
 * with lazily decoded default cover bitmaps, one per style, which are dropped when the style
 * changes. It also holds the short-video (CC) hand-off data, an in-memory per-song record and a
 * persisted list of toasts already shown, and a day-based rule for how often a tip may appear.
 * Every field is static, so all callers in the process see and change the same values.
 */
package com.zaltatro.android.app.player.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCMusicSwitchInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerSettings {

    /**
     * Weak, so this static field never keeps a destroyed fragment alive. getFragment returns null
     * before setFragment is called or once the fragment has been collected.
     */
    private static WeakReference<DelegateFragment> fragmentRef;

    private static boolean longAudioMode = false;

    private static boolean ccAvailable = true;

    private static boolean ccSwitchEnabled;

    public static void setFragment(DelegateFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    public static DelegateFragment getFragment() {
        if (fragmentRef != null) {
            DelegateFragment f = fragmentRef.get();
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    public static boolean isLongAudio() {
        return longAudioMode;
    }

    public static boolean isCcEnabled() {
        return ccAvailable;
    }

    /**
     * True only when long-audio mode is on and CC is available; either flag off makes it false.
     */
    public static boolean isLongAudioEnabled() {
        return longAudioMode && ccAvailable;
    }

    public static void setLongAudio(boolean isLongAudio) {
        longAudioMode = isLongAudio;
    }

    public static void setCcEnabled(boolean staffEnabled) {
        ccAvailable = staffEnabled;
    }

    /** Whether the player plays normally or in run mode, as the run state kept in the settings says. */
    public static com.zaltatro.android.app.player.sv.PlayStateHolder.Mode getPlayMode() {
        return com.zaltatro.common.preferences.SettingPrefs.getInstance().getRunState()
                == com.zaltatro.android.app.player.run.RunModeHelper.Mode.Run
                ? com.zaltatro.android.app.player.sv.PlayStateHolder.Mode.Run
                : com.zaltatro.android.app.player.sv.PlayStateHolder.Mode.Normal;
    }

    /** Whether the song key names the song that plays now. */
    public static boolean isCurrentSong(String songKey) {
        KGMusicWrapper current = PlaybackServiceUtil.getCurKGMusicWrapper();
        return songKey != null && current != null && songKey.equals(current.getSongKey());
    }

    /**
     * The cached background style. When isSupportProcess is false, getCurrentStyle fills it from
     * SettingPreferences on first use and keeps it, and setCurrentStyle overwrites it.
     */
    public static BackgroundStyle cachedStyle;

    /**
     * Returns whether the current style is one of the three album styles. If it is, the style is
     * recorded as lastStyle, so getLastStyle still remembers the last album style after a switch
     * to a non-album style.
     */
    public static boolean refreshStyle() {
        BackgroundStyle style = getCurrentStyle();
        boolean hasAlbumStyle = isAlbumStyle(style);
        if (hasAlbumStyle) {
            lastStyle = style;
        }
        return hasAlbumStyle;
    }

    public static boolean isAlbumStyle(BackgroundStyle style) {
        return (style == BackgroundStyle.Album) ||
                (style == BackgroundStyle.Album_SQUARE_BIG) ||
                (style == BackgroundStyle.Album_SQUARE_SMALL);
    }

    /** The style shows the singer's portrait (full screen) rather than the album cover. */
    public static boolean isAvatarStyle(BackgroundStyle style) {
        return style == BackgroundStyle.FullScreen;
    }

    public static String getStyleName() {
        return getCurrentStyle().typeName;
    }

    /**
     * Returns 0.65 for album styles and 0.85 otherwise. Because it goes through refreshStyle, it
     * also updates lastStyle as a side effect.
     */
    public static float getOverlayAlpha() {
        return refreshStyle() ? 0.65f : 0.85f;
    }

    /**
     * Maps density to 2 at 2.0 or above and to 1 below it: a density of 3.0 gives 2, and 1.5 gives
     * 1.
     */
    public static int getDensityScale() {
        return DisplayUtils.getDensity() >= 2.0d ? 2 : 1;
    }

    /**
     * When isSupportProcess is true, the preference is read on every call and cachedStyle is
     * ignored. Otherwise the preference is read once, so a preference changed elsewhere is only
     * seen after setCurrentStyle.
     */
    public static BackgroundStyle getCurrentStyle() {
        if (KGCommonApplication.isSupportProcess()) {
            return SettingPreferences.getInstance().getAlbumScreenAvatarDft();
        }
        if (cachedStyle == null) {
            cachedStyle = SettingPreferences.getInstance().getAlbumScreenAvatarDft();
        }
        return cachedStyle;
    }

    /**
     * Stores the style, then reads it back through getCurrentStyle, which returns the preference
     * rather than the argument when isSupportProcess is true. It frees the cached default covers
     * that the chosen style does not use. Non-album styles drop the three album covers but keep
     * the player bitmap. Each album style drops the player bitmap and the other two album covers,
     * and becomes lastStyle. Styles not listed in the switch keep every cache.
     */
    public static void setCurrentStyle(BackgroundStyle style) {
        cachedStyle = style;
        BackgroundStyle type = getCurrentStyle();
        switch (type) {
            case SoClip:
            case FullScreen:
            case None:
            case Run:
                if (circleCache != null) {
                    circleCache = null;
                }
                if (squareBigCache != null) {
                    squareBigCache = null;
                }
                if (squareSmallCache != null) {
                    squareSmallCache = null;
                }
                break;
            case Album:
                if (playerCache != null)
                    playerCache = null;
                if (squareSmallCache != null) {
                    squareSmallCache = null;
                }
                if (squareBigCache != null) {
                    squareBigCache = null;
                }
                lastStyle = style;
                break;
            case Album_SQUARE_BIG:
                if (playerCache != null)
                    playerCache = null;
                if (squareSmallCache != null) {
                    squareSmallCache = null;
                }
                if (circleCache != null) {
                    circleCache = null;
                }
                lastStyle = style;
                break;
            case Album_SQUARE_SMALL:
                if (playerCache != null)
                    playerCache = null;
                if (squareBigCache != null) {
                    squareBigCache = null;
                }
                if (circleCache != null) {
                    circleCache = null;
                }
                lastStyle = style;
                break;
        }
    }

    /**
     * Stays Album_SQUARE_BIG until an album style is set or seen by refreshStyle.
     */
    private static BackgroundStyle lastStyle = BackgroundStyle.Album_SQUARE_BIG;

    public static BackgroundStyle getLastStyle() {
        return lastStyle;
    }

    public static final int[] gradientColors = new int[]{
            -953438,
            -940680,
            -724359,
            -6555527,
            -10630913,
            -2719756,
    };

    /**
     * The player page's lyric display mode, as stored with SettingPreferences' lyric type: 1 and
     * 2 the two lyric modes, 3 the full-screen lyric; lastLyricState is the mode before the last
     * switch.
     */
    public static int lyricState;
    public static int lastLyricState;
    public static boolean enableBlur = true;
    public static int blurLevel = 2;
    public static int shadowLevel = 2;
    public static boolean useDarkTheme = false;
    public static int styleIndex = 0;
    /** The height of the player page's title bar as last laid out (px), 0 before its first layout. */
    public static int titleHeight;

    /**
     * One default cover per style, decoded on the first request. Each is decoded again when its
     * reference is null or the bitmap has been recycled.
     */
    private static Bitmap circleCache = null;
    private static Bitmap squareBigCache = null;
    private static Bitmap squareSmallCache = null;
    private static Bitmap playerCache = null;

    public static Bitmap getCoverBitmap(Context context) {
        return getCoverBitmapForStyle(context, getCurrentStyle());
    }

    /**
     * Album styles map to the circle, big-square or small-square default, and any other style gets
     * the skin's player bitmap. A decode failure returns null. An OutOfMemoryError during decoding
     * instead falls back to a new blank 480×480 RGB_565 bitmap, about 460,800 bytes at two bytes
     * per pixel.
     */
    public static Bitmap getCoverBitmapForStyle(Context context, BackgroundStyle style) {
        try {
            if (style == BackgroundStyle.Album) {
                return getCircleCover(context);
            } else if (style == BackgroundStyle.Album_SQUARE_BIG) {
                return getSquareBigCover(context);
            } else if (style == BackgroundStyle.Album_SQUARE_SMALL) {
                return getSquareSmallCover(context);
            }
            return getPlayerDefaultBitmap();
        } catch (OutOfMemoryError e) {
        }
        return Bitmap.createBitmap(480, 480, Bitmap.Config.RGB_565);
    }

    /**
     * Decodes the resource sampled for the cached screen size. On failure it reports through
     * AppUtils.onDecodeFailed and returns null without caching, so the next call tries again.
     * getSquareBigCover and getCircleCover follow the same steps with their own resource and
     * field.
     */
    private static Bitmap getSquareSmallCover(Context context) {
        if (squareSmallCache == null || squareSmallCache.isRecycled()) {
            int[] device = PlayerUtils.getCachedScreenSize(context);
            Bitmap bitmap = PlayerUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.kg_album_default_bg_small_square,
                    device, false);
            if (bitmap == null) {
                AppUtils.onDecodeFailed();
                return null;
            }
            squareSmallCache = bitmap;
        }
        return squareSmallCache;
    }

    private static Bitmap getSquareBigCover(Context context) {
        if (squareBigCache == null || squareBigCache.isRecycled()) {
            int[] device = PlayerUtils.getCachedScreenSize(context);
            Bitmap bitmap = PlayerUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.kg_album_default_bg,
                    device, false);
            if (bitmap == null) {
                AppUtils.onDecodeFailed();
                return null;
            }
            squareBigCache = bitmap;
        }
        return squareBigCache;
    }

    public static float coverScale;
    public static int circleSize;

    public static float blurRatio;

    /**
     * Decoded afresh on every call and never cached, as is getSimilarDefault, unlike the cover
     * bitmaps.
     */
    public static Bitmap getGuessLikeDefault() {
        return BitmapFactory.decodeResource(KGCommonApplication.getContext().getResources(), R.drawable.kg_guess_like_default_bg);
    }

    public static Bitmap getSimilarDefault() {
        return BitmapFactory.decodeResource(KGCommonApplication.getContext().getResources(), R.drawable.kg_similar_default_bg);
    }

    public static Bitmap getCircleCover(Context context) {
        if (circleCache == null || circleCache.isRecycled()) {
            int[] device = PlayerUtils.getCachedScreenSize(context);
            Bitmap bitmap = PlayerUtils.decodeSampledBitmapFromResource(context.getResources(),
                    R.drawable.kg_album_default_bg_circle, device, false);
            if (bitmap == null) {
                AppUtils.onDecodeFailed();
                return null;
            }
            circleCache = bitmap;
        }
        return circleCache;
    }

    /**
     * Takes the bitmap from the current skin rather than from a resource. It is kept until
     * setCurrentStyle picks an album style or recycleCaches runs.
     */
    public static Bitmap getPlayerDefaultBitmap() {
        if (playerCache == null || playerCache.isRecycled()) {
            Bitmap bitmap = SkinManager2.getInstance().getBitmap(SkinResourceType.PLAYER);
            if (bitmap == null) {
                AppUtils.onDecodeFailed();
                return null;
            }
            playerCache = bitmap;
        }
        return playerCache;
    }

    /**
     * Drops only the player and circle references, so the next request decodes those two again;
     * the two square covers stay cached.
     */
    public static void recycleCaches() {
        playerCache = null;
        circleCache = null;
    }

    /**
     * The channel name. isLongAudioChannel compares it case-sensitively with "LongAudio", so any
     * other value counts as a normal channel.
     */
    public static String channelMode = "Normal";

    /**
     * Returns true only when the value changes: setting "LongAudio" twice returns true, then
     * false.
     */
    public static boolean setChannelMode(String channelMode) {
        if (DebugLog.DEBUG) {
            DebugLog.verbose("abc_dev8", "setIsChannelMode: " + channelMode);
        }
        if (PlayerSettings.channelMode.equals(channelMode)) {
            return false;
        }
        PlayerSettings.channelMode = channelMode;
        return true;
    }

    public static boolean isLongAudioChannel() {
        return "LongAudio".equals(channelMode);
    }

    /** Whether the playing song was switched to the short video's music (and not yet toasted). */
    public static boolean isCcSwitchEnabled() {
        return ccSwitchEnabled;
    }

    public static void setCcSwitchEnabled(boolean ccSwitchEnabled) {
        PlayerSettings.ccSwitchEnabled = ccSwitchEnabled;
    }

    public static int switchCount = 0;
    public static String userTag = "";
    public static BackgroundStyle styleOverride = null;
    public static boolean pendingRefresh = false;

    private static boolean flagBreak;

    private static boolean toastShown = false;

    public static void setBreakFlag(boolean flagBreak) {
        PlayerSettings.flagBreak = flagBreak;
    }

    public static boolean isToastShown() {
        return toastShown;
    }

    public static void setToastShown(boolean toastShown) {
        PlayerSettings.toastShown = toastShown;
    }

    private static String ccInfoJson;

    /**
     * Clears the saved JSON first, so a failure while building it leaves an empty string instead
     * of the previous song's data. The result is turned into JSON text with Gson and stored as a
     * string under ccdata, next to the status under index. mixsongid and songname are added only
     * while a song is loaded.
     */
    public static void saveCcInfo(int status, Object result) {
        ccInfoJson = "";
        KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        String data = new Gson().toJson(result);
        JSONObject object = new JSONObject();
        try {
            object.put("ccdata", data);
            object.put("index", status);
            if (musicWrapper != null) {
                object.put("mixsongid", musicWrapper.getMixId());
                object.put("songname", musicWrapper.getSongName());
            }
            ccInfoJson = object.toString();
        } catch (JSONException e1) {
        }
    }

    public static String getCcInfoJson() {
        return ccInfoJson;
    }

    /**
     * volatile, so a value set on one thread is seen by reads on another. The source defaults to 1
     * and the link to an empty string.
     */
    private static volatile int ccPlaySource = 1;
    private static volatile String ccFromLink = "";

    /**
     * 来自 H5 的播放来源标记
     */
    private static volatile int h5From = 0;

    public static int getH5From() {
        if (DebugLog.isDebug())
            DebugLog.debug("PlayerFragment", "getH5From: " + h5From);
        return h5From;
    }

    public static void setH5From(int h5From) {
        if (DebugLog.isDebug())
            DebugLog.debug("PlayerFragment", "setH5From: " + h5From);
        PlayerSettings.h5From = h5From;
    }

    public static String getCcFromLink() {
        if (DebugLog.isDebug())
            DebugLog.debug("PlayerFragment", "getCCFromLinkStr: " + ccFromLink);
        return ccFromLink;
    }

    public static void setCcFromLink(String fromLink) {
        ccFromLink = fromLink;
        if (DebugLog.isDebug())
            DebugLog.debug("PlayerFragment", "setCCFromLinkStr: " + fromLink);
    }

    public static void setCcPlaySource(int playSource) {
        ccPlaySource = playSource;
        if (DebugLog.isDebug())
            DebugLog.debug("PlayerFragment", "setCCPlaySource: " + playSource);
    }

    public static int getCcPlaySource() {
        if (DebugLog.isDebug())
            DebugLog.debug("PlayerFragment", "getCCPlaySource: " + ccPlaySource);
        return ccPlaySource;
    }

    private static boolean ccPlayFlag = false;

    public static boolean isCcPlayFlag() {
        return ccPlayFlag;
    }

    public static void setCcPlayFlag(boolean ccPlayFlag) {
        PlayerSettings.ccPlayFlag = ccPlayFlag;
    }

    /**
     * Holds the mix ids, as strings, of songs whose toast has been shown in this process, and is
     * lost on restart, unlike the preference list used by hasShownToast. isCurrentSongToastShown
     * looks up "" + getMixId(), so callers of addShownToastId must pass the id in that same string
     * form.
     */
    private static Set shownToastIds = new HashSet();

    public static SvCCMusicSwitchInfo.SwitchInfo getSwitchInfo() {
        return PlayerSettings.switchInfo;
    }

    private static com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCMusicSwitchInfo.SwitchInfo switchInfo;

    public static void setSwitchInfo(SvCCMusicSwitchInfo.SwitchInfo switchInfo) {
        PlayerSettings.switchInfo = switchInfo;
    }

    /** Clears what the short-video tab shares here, when the tab is torn down: its switch info and play flag. */
    public static void reset() {
        setSwitchInfo(null);
        setCcPlayFlag(false);
    }

    /**
     * Reads the show_toast_lv_list preference, a JSON array of strings written by addShownToast.
     * An empty or absent value, or a null parse result, counts as not shown.
     */
    public static boolean hasShownToast(Context context, String lv) {
        String listStr = (String) PreferenceUtils.get(context, "show_toast_lv_list",
                "");
        if (DebugLog.isDebug())
            DebugLog.debug("PlayerFragment", "hasShowToast listStr = " + listStr + " lv = " + lv);
        if (TextUtils.isEmpty(listStr)) {
            return false;
        }
        Gson gson = new Gson();
        List<String> lvList = gson.fromJson(listStr, new TypeToken<List<String>>() {
        }.getType());
        if (lvList != null) {
            if (lvList.contains(lv)) {
                if (DebugLog.isDebug())
                    DebugLog.debug("PlayerFragment", "hasShowToast contains");
                return true;
            }
        }
        return false;
    }

    /**
     * Appends lv to the stored list after keeping only its newest 100 entries, so the saved list
     * holds at most 101. For example, 101 stored entries are cut to the last 100, and lv makes 101
     * again. lv is appended even if it is already present.
     */
    public static void addShownToast(Context context, String lv) {
        List<String> lvList = new ArrayList<>();
        Gson gson = new Gson();
        String listStr = (String) PreferenceUtils.get(context, "show_toast_lv_list",
                "");
        if (DebugLog.isDebug())
            DebugLog.debug("PlayerFragment", "addShowToastHistory listStr = " + listStr + " lv = " + lv);
        if (!TextUtils.isEmpty(listStr)) {
            List<String> list = gson.fromJson(listStr, new TypeToken<List<String>>() {
            }.getType());
            if (list != null) {
                lvList.addAll(list);
            }
        }
        if (lvList.size() > 100) {
            lvList = lvList.subList(lvList.size() - 100, lvList.size());
        }
        lvList.add(lv);
        String toJsonStr = gson.toJson(lvList);
        if (DebugLog.isDebug())
            DebugLog.debug("PlayerFragment", "toJson listStr = " + listStr + " lv = " + lv);
        PreferenceUtils.put(context, "show_toast_lv_list",
                toJsonStr);
    }

    public static void addShownToastId(String mixId) {
        shownToastIds.add(mixId);
    }

    public static void clearShownToastIds() {
        shownToastIds.clear();
    }

    public static boolean isCurrentSongToastShown() {
        KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (curKGMusicWrapper != null) {
            return shownToastIds.contains("" + curKGMusicWrapper.getMixId());
        }
        return false;
    }

    public static boolean isShowCcEntry() {
        // mode 为 0 或 2 时显示 CC 入口
        int mode = SettingPreferences.getInstance().getKgShortVideoNewLyricLineMode();
        if (mode == 0 || mode == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The required gap is one day by default, seven days when the weekly flag is on, and three
     * days when neither the weekly nor the daily flag is set; the weekly flag wins if both are on.
     * Both times are cut to the start of their local day, so the hour of showing does not count.
     * Under the one-day rule, a tip shown late one evening may show again just after the next
     * midnight. The method is synchronized on the class, like markDailyTipShown, so the two never
     * run at the same time.
     */
    public static synchronized boolean shouldShowDailyTip() {
        boolean result = false;
        // 86,400,000 ms. The three-day and seven-day values, 259,200,000 and 604,800,000, still
        // fit in an int before widening to long.
        long intervalTime = 24 * 60 * 60 * 1000;
        // 每周增加一次
        if (PreferenceManager2.getInstance().useWeeklyInterval()) {
            intervalTime = 7 * 24 * 60 * 60 * 1000;
        } else if (!PreferenceManager2.getInstance().useDailyInterval()){
            intervalTime = 3 * 24 * 60 * 60 * 1000;
        }
        long currentTime = System.currentTimeMillis();
        long currentDay = getDayStartMillis(currentTime);
        long lastShownDay = getDayStartMillis(PreferenceManager2.getInstance().getLastTipShownTime());
        long interval = currentDay - lastShownDay;
        if (interval >= intervalTime) {
            result = true;
        }
        return result;
    }

    public static synchronized void markDailyTipShown() {
        long currentTime = System.currentTimeMillis();
        long currentDay = getDayStartMillis(currentTime);
        long lastShownDay = getDayStartMillis(PreferenceManager2.getInstance().getLastTipShownTime());
        long interval = currentDay - lastShownDay;
        // Stores the new time only if a full day has passed since the last shown day, so several
        // marks within one day keep the first time.
        if (interval >= 24 * 60 * 60 * 1000) {
            PreferenceManager2.getInstance().setLastTipShownTime(currentTime);
        }
    }

    /**
     * Formats t to its local date and parses that back, giving midnight of the same day in the
     * default time zone. Returns -1 if parsing fails. A new formatter is made per call, so calls
     * never share one.
     */
    public static long getDayStartMillis(long t) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf.parse(sdf.format(t)).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Whether the player's color panel has its custom color box checked (color index 6 checks it). */
    public static boolean isCustomColor() {
        return PreferenceManager2.getInstance().isCheckBoxChecked();
    }

    /** While a restricted queue plays, the player keeps to its page: no tab swipe. */
    public static boolean isRestricted() {
        return PlaybackServiceUtil.isRestrictedQueuePlaying();
    }

    /** The newer player style shows the image layout instead of the swipe tabs; off by default. */
    public static boolean isNewPlayerStyle() {
        return PreferenceManager2.getInstance().getBoolean("player_new_style", false);
    }

    /** Only the older style has the swipe tabs to switch. */
    public static boolean isTabSwitchable() {
        return !isNewPlayerStyle();
    }
}
