package com.zaltatro.android.app.personalfm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.MusicConInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the personal FM's prepared songs and their music info on disk between runs, each list
 * under the key the caller gives (the caller puts the mode and the user into it). The songs are
 * kept in their own parcel form, the music info in its serialized form; an unreadable entry reads
 * as an empty list. Saving an empty list clears the entry.
 */
public final class PersonalFmHelper {

    private static final String PREFS_NAME = "personal_fm_cache";

    private PersonalFmHelper() {
    }

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void saveSongList(String key, List<KGSong> songs) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (songs == null || songs.isEmpty()) {
            prefs().edit().remove(key).apply();
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeTypedList(songs);
            String data = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
            prefs().edit().putString(key, data).apply();
        } catch (RuntimeException e) {
            DebugLog.e(e);
        } finally {
            parcel.recycle();
        }
    }

    public static synchronized ArrayList<KGSong> loadSongList(String key) {
        ArrayList<KGSong> songs = new ArrayList<KGSong>();
        String data = TextUtils.isEmpty(key) ? null : prefs().getString(key, null);
        if (TextUtils.isEmpty(data)) {
            return songs;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            parcel.readTypedList(songs, KGSong.CREATOR);
        } catch (RuntimeException e) {
            DebugLog.e(e);
            songs.clear();
        } finally {
            parcel.recycle();
        }
        return songs;
    }

    public static synchronized void saveMusicInfoList(String key, List<MusicConInfo> infos) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (infos == null || infos.isEmpty()) {
            prefs().edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new ArrayList<MusicConInfo>(infos));
            out.close();
            prefs().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized ArrayList<MusicConInfo> loadMusicInfoList(String key) {
        String data = TextUtils.isEmpty(key) ? null : prefs().getString(key, null);
        if (TextUtils.isEmpty(data)) {
            return new ArrayList<MusicConInfo>();
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
            Object value = in.readObject();
            if (value instanceof ArrayList) {
                return (ArrayList<MusicConInfo>) value;
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return new ArrayList<MusicConInfo>();
    }
}
