package com.zaltatro.android.netmusic.discovery.dailybills;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps each day's recommended songs of a user in a file of its own, so the page shows the day's
 * list (with the user's deletions and what was played) without asking again, and falls back to
 * the latest day it has when a new day's list cannot be had. A day is keyed "userId_yyyyMMdd";
 * files are JSON, songs in the keys that {@link DailyBillsParser#parseSong} reads.
 */
public class DailyBillStore {
    static final String DIR = "daily_bills";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The day of a time, as the keys name it: 20261215. */
    public static String formatDay(long timeMillis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(timeMillis));
    }

    /** The key of the signed-in user's list of the day of this time. */
    public static String buildKey(long timeMillis) {
        return UserPrefs.getValidUserId() + "_" + formatDay(timeMillis);
    }

    /** The key of the signed-in user's latest stored day, or null when none is stored. */
    public static synchronized String getLatestKey() {
        String prefix = UserPrefs.getValidUserId() + "_";
        String[] names = dir().list();
        String latest = null;
        if (names != null) {
            for (String name : names) {
                if (name.startsWith(prefix) && name.endsWith(".json")) {
                    String key = name.substring(0, name.length() - ".json".length());
                    if (latest == null || key.compareTo(latest) > 0) {
                        latest = key;
                    }
                }
            }
        }
        return latest;
    }

    /** The stored day, or null when it is not stored or cannot be read. */
    public static synchronized DailyBillData load(String key) {
        if (key == null) {
            return null;
        }
        File file = new File(dir(), key + ".json");
        if (!file.isFile()) {
            return null;
        }
        try {
            return fromJson(key, new JSONObject(read(file)));
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }

    public static synchronized void save(DailyBillData data) {
        if (data == null || data.getKey() == null) {
            return;
        }
        File dir = dir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, data.getKey() + ".json");
        File temp = new File(dir, data.getKey() + ".tmp");
        try {
            write(temp, toJson(data).toString());
            if (!temp.renameTo(file)) {
                write(file, toJson(data).toString());
                temp.delete();
            }
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
            temp.delete();
        }
    }

    static JSONObject toJson(DailyBillData data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("original_size", data.getOriginalSize());
        JSONArray played = new JSONArray();
        for (String hash : data.getPlayedRecords()) {
            played.put(hash);
        }
        json.put("played", played);
        JSONArray bundles = new JSONArray();
        for (DailyBillData.SongBundle bundle : data.getBundles()) {
            JSONObject b = new JSONObject();
            b.put("shown", bundle.isShown());
            b.put("uploaded", bundle.isUploaded());
            JSONArray songs = new JSONArray();
            for (KGSong song : bundle.getSongs()) {
                songs.put(DailyBillsParser.toJson(song));
            }
            b.put("song_list", songs);
            bundles.put(b);
        }
        json.put("bundles", bundles);
        return json;
    }

    static DailyBillData fromJson(String key, JSONObject json) {
        DailyBillData data = new DailyBillData(key);
        data.setOriginalSize(json.optInt("original_size"));
        JSONArray played = json.optJSONArray("played");
        for (int i = 0; played != null && i < played.length(); i++) {
            data.getPlayedRecords().add(played.optString(i));
        }
        JSONArray bundles = json.optJSONArray("bundles");
        for (int i = 0; bundles != null && i < bundles.length(); i++) {
            JSONObject b = bundles.optJSONObject(i);
            if (b == null) {
                continue;
            }
            DailyBillsData.SongsResult result = new DailyBillsData.SongsResult();
            JSONArray songs = b.optJSONArray("song_list");
            List<KGSong> list = result.getSongs();
            for (int j = 0; songs != null && j < songs.length(); j++) {
                JSONObject s = songs.optJSONObject(j);
                if (s != null) {
                    list.add(DailyBillsParser.parseSong(s, true, null));
                }
            }
            DailyBillData.SongBundle bundle = new DailyBillData.SongBundle(list);
            bundle.setShown(b.optBoolean("shown"));
            bundle.setUploaded(b.optBoolean("uploaded"));
            data.restoreBundle(bundle);
        }
        return data;
    }

    private static File dir() {
        Context context = KGCommonApplication.getContext();
        return new File(context.getFilesDir(), DIR);
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < buffer.length && (n = in.read(buffer, off, buffer.length - off)) > 0) {
                off += n;
            }
            return new String(buffer, 0, off, UTF8);
        } finally {
            in.close();
        }
    }

    private static void write(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(UTF8));
        } finally {
            out.close();
        }
    }
}
