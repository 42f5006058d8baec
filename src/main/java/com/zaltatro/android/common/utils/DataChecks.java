package com.zaltatro.android.common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Checks and small readings that the lists, the player and the widgets share: that list data
 * changes on the main thread, the music stream's volume, the network's kind, a play time as text.
 */
public class DataChecks {

    // ---- list data is changed on the main thread only ----

    /** Throws when called off the main thread, where a list's data must not change. */
    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("list data changed off the main thread");
        }
    }

    public static void checkMainThread() { assertMainThread(); }
    public static void checkThread() { assertMainThread(); }
    public static void check() { assertMainThread(); }
    public static void verify() { assertMainThread(); }

    /** The index of a list's last item; -1 for an empty or missing list. */
    public static int findLastIndex(List<?> list) {
        return list == null ? -1 : list.size() - 1;
    }

    /** An adapter position as a position to select in its list: -1 (nothing to select) for a negative one. */
    public static int toListPosition(int adapterPosition) {
        return adapterPosition < 0 ? -1 : adapterPosition;
    }

    // ---- the music stream's volume ----

    private static AudioManager audio(Context context) {
        Context c = context != null ? context : KGCommonApplication.getContext();
        return (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Whether music goes out through a wired headset now. */
    public static boolean isAvailable() {
        AudioManager am = audio(null);
        return am != null && am.isWiredHeadsetOn();
    }

    /**
     * Routes the music after a headset change: the speaker plays only when asked for and no
     * headset takes the sound.
     */
    public static void updateAudioOutput(Context context, boolean speakerOn, boolean headset) {
        AudioManager am = audio(context);
        if (am != null) {
            am.setSpeakerphoneOn(speakerOn && !headset);
        }
    }

    public static int getMaxVolume(Context context) {
        AudioManager am = audio(context);
        return am == null ? 0 : am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getCurrentVolume(Context context) {
        AudioManager am = audio(context);
        return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getStreamVolume(Context context) { return getCurrentVolume(context); }
    public static int getAudioVolume(Context context) { return getCurrentVolume(context); }

    /** Sets the music stream's volume, kept within 0 and its maximum. */
    public static void setCurrentVolume(int volume) {
        AudioManager am = audio(null);
        if (am == null) {
            return;
        }
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, max)), 0);
    }

    public static void setVolume(int volume) { setCurrentVolume(volume); }

    // ---- the one-key volume boost: the music stream raised to its maximum in one tap ----

    /** The music stream's volume before the boost raised it, given back when the boost goes off; -1 for none. */
    private static int volumeBeforeOneKeyInc = -1;

    /** The boost can't act while the sound plays on a DLNA device, whose volume the phone's stream doesn't set. */
    public static boolean isOneKeyIncDisabled(Context context) {
        return com.zaltatro.framework.service.util.PlaybackServiceUtil.isUsingDLNAPlayer();
    }

    /**
     * Turns the boost on or off (the setting the player's menu shows). With syncPlayerVolume the
     * music stream follows: raised to its maximum when on, given back its earlier volume when off.
     */
    public static void setOneKeyInc(Context context, boolean on, boolean syncPlayerVolume) {
        com.zaltatro.framework.setting.comment.SettingPreferences prefs =
                com.zaltatro.framework.setting.comment.SettingPreferences.getInstance();
        prefs.setOpenOnekeyincreaseVolumn(on);
        if (on) {
            prefs.recordOpenOnekeyincreaseVolumnTime(System.currentTimeMillis());
        }
        if (!syncPlayerVolume) {
            return;
        }
        if (on) {
            volumeBeforeOneKeyInc = getCurrentVolume(context);
            setCurrentVolume(getMaxVolume(context));
        } else if (volumeBeforeOneKeyInc >= 0) {
            setCurrentVolume(volumeBeforeOneKeyInc);
            volumeBeforeOneKeyInc = -1;
        }
    }

    // ---- network ----

    private static NetworkInfo activeNetwork(Context context) {
        Context c = context != null ? context : KGCommonApplication.getContext();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** Connected over a mobile network (not Wi-Fi). */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // ---- time ----

    /** Seconds as a play time: "m:ss" padded to "mm:ss", with hours when there are any. */
    public static String formatTime(Context context, long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    // ---- songs ----

    /** The key of a song's stream: its name, hash, address and quality. */
    public static String buildKey(String name, String hash, String url, int quality) {
        return name + "|" + hash + "|" + url + "|" + quality;
    }

    /** Orders local copies of a song from the lowest quality of their files to the highest. */
    public static void sort(List<LocalMusic> musics) {
        Collections.sort(musics, new Comparator<LocalMusic>() {
            @Override
            public int compare(LocalMusic a, LocalMusic b) {
                return Integer.compare(fileQuality(a), fileQuality(b));
            }
        });
    }

    public static void sortByQuality(List<LocalMusic> musics) { sort(musics); }

    private static int fileQuality(LocalMusic music) {
        KGFile file = music.getLocalFile();
        return file != null ? file.getQualityValue() : music.getQualityLevel();
    }

    /** A song of the highest quality or above, which the player fetches ahead; its charge doesn't matter. */
    public static boolean isHighQuality(int quality, int charge) {
        return quality >= QualityLevel.QUALITY_HIGHEST.getValue();
    }

    /** The play quality the user chose for the network the device is on now. */
    public static int getCurrentQuality(Context context) {
        SettingPreferences prefs = SettingPreferences.getInstance();
        return isMobileNetwork(context) ? prefs.get2GQuality() : prefs.getWifiPlayQuality();
    }

    public static int getQuality(Context context) { return getCurrentQuality(context); }

    /** Shake to switch songs: on while the user has given it a sensitivity. */
    public static boolean isShakeSwitchEnabled(Context context) {
        return AudioEffectPreferences.getInstance().getSwingAccuracy() > 0;
    }

    /** An empty menu, for a list's popup to fill with its items. */
    public static Menu createMenu(Context context) {
        return DisplayUtils.createMenu(context);
    }

    public static Menu newMenu(Context context) { return createMenu(context); }

    /**
     * The quality code of a file from its bit rate and quality texts: the quality level when it
     * gives one, else the level of the bit rate (kbps).
     */
    public static int toBitrate(String bitrateInfo, String qualityInfo) {
        int quality = parseInt(qualityInfo);
        return quality > 0 ? quality : QualityLevel.fromBitrate(parseInt(bitrateInfo)).getValue();
    }

    /** The quality level of such a code. */
    public static QualityLevel toQuality(int code) {
        return QualityLevel.fromValue(code);
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- the song's file on this device ----

    /**
     * The song's local file: that of the local song with the mix id (when positive), else with the
     * hash; null when the device has none. musicId names the song for the caller and isn't needed.
     */
    public static com.zaltatro.common.filemanager.entity.KGFile findLocalFile(String hash, long mixId, long musicId) {
        com.zaltatro.android.common.entity.LocalMusic local =
                com.zaltatro.framework.database.LocalMusicDao.queryLocalMusic(mixId, hash);
        return local == null ? null : local.getKGFile();
    }

    // ---- the screen-width check the main screen runs on resume ----

    private static volatile boolean widthCheckEnabled;

    /** Whether the main screen re-applies the display metrics when the reported width is off; off until set. */
    public static boolean isEnabled() {
        return widthCheckEnabled;
    }

    public static void setEnabled(boolean enabled) {
        widthCheckEnabled = enabled;
    }

    /** Re-applies the configuration so the resources pick up the current display metrics. */
    public static void refresh(Context context, boolean force, boolean notify) {
        if (context == null || (!force && !widthCheckEnabled && !notify)) {
            return;
        }
        android.content.res.Resources res = context.getResources();
        res.updateConfiguration(res.getConfiguration(), res.getDisplayMetrics());
    }

    // ---- the folders of the local music scan ----

    /**
     * The storage roots the scan's folder browser starts from, the primary one first. The flag the
     * browsers pass (false) asks for the roots alone.
     */
    public static java.util.ArrayList<String> getStoragePaths(boolean withSubfolders) {
        return com.zaltatro.common.scan.ScanManager.getStoragePaths();
    }

    public static java.util.ArrayList<String> getStorageRoots(boolean withSubfolders) {
        return StorageRootUtils.getStorageRoots();
    }

    /** The folders the user keeps out of the scan: the setting's filter paths, one a line. */
    public static java.util.HashSet<String> getFilterFolders(Context context) {
        java.util.HashSet<String> folders = new java.util.HashSet<>();
        for (String path : SettingPreferences.getInstance().getFilterPaths().split("\n")) {
            if (path.trim().length() > 0) {
                folders.add(path.trim());
            }
        }
        return folders;
    }

    /** The music folders the scan walks (ScanConfig.SCAN_FOLDERS) that exist on the primary storage. */
    public static java.util.HashSet<String> getScanFolders(Context context) {
        java.util.HashSet<String> folders = new java.util.HashSet<>();
        java.io.File root = android.os.Environment.getExternalStorageDirectory();
        for (String folder : com.zaltatro.framework.scan.ScanConfig.SCAN_FOLDERS) {
            java.io.File dir = new java.io.File(root, folder);
            if (dir.isDirectory()) {
                folders.add(dir.getAbsolutePath());
            }
        }
        return folders;
    }
}
