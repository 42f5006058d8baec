/*
 * Repairs songs that ended up sharing one display name, and records in a SettingPreferences flag
 * that the repair has been done. fixIfNeeded hands the work through IpcHelper.postToRemote to
 * BackgroundExecutor. fixNames loads every song, finds a non-empty display name held by at least
 * 80% of them, and asks checkAndPrepare how each song with that name can be rebuilt. updateName
 * rewrites the song in memory and records its old and new names as a RevertInfo. saveRevertInfo
 * writes those records as JSON to the app's files directory before KGMusicDao stores the changed
 * songs. The flag is set on every path through fixNames that returns normally.
 */
package com.zaltatro.framework.database.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.setting.util.SettingLog;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MusicNameRevert {

    /**
     * Holds one before-and-after record per changed song; Gson serializes these fields by name, so
     * renaming them changes the saved JSON.
     */
    private static class RevertInfo implements INotObfuscateEntity {
        long id;
        String oldDisplayName;
        String oldArtistName;
        String oldTrackName;
        String newDisplayName;
        String newArtistName;
        String newTrackName;

        RevertInfo(KGMusic music, String newDisplayName, String newArtistName, String newTrackName) {
            id = music.getId();
            oldDisplayName = music.getDisplayName();
            oldArtistName = music.getArtistName();
            oldTrackName = music.getTrackName();
            this.newDisplayName = newDisplayName;
            this.newArtistName = newArtistName;
            this.newTrackName = newTrackName;
        }

        @Override
        public String toString() {
            return "RevertInfo{" +
                    "id=" + id +
                    ", oldDisplayName='" + oldDisplayName + '\'' +
                    ", oldArtistName='" + oldArtistName + '\'' +
                    ", oldTrackName='" + oldTrackName + '\'' +
                    ", newDisplayName='" + newDisplayName + '\'' +
                    ", newArtistName='" + newArtistName + '\'' +
                    ", newTrackName='" + newTrackName + '\'' +
                    '}';
        }
    }

    /**
     * Returns at once when the flag is already set; otherwise the repair is posted and later run
     * on BackgroundExecutor.
     */
    public static void fixIfNeeded() {
        if (SettingPreferences.getInstance().hasRevertMusicName()) {
            if (DebugLog.enabled) {
                DebugLog.log("MusicNameRevert", "fixed");
            }
            return;
        }

        if (DebugLog.enabled) {
            DebugLog.log("MusicNameRevert", "isRemoteValidate" + IpcHelper.isRemoteValidate());
        }
        IpcHelper.postToRemote(new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        fixNames();
                    }
                });
            }
        });
    }

    private static void fixNames() {
        if (DebugLog.enabled) {
            DebugLog.log("MusicNameRevert", "doFix");
        }
        // A null or empty list means there is nothing to repair, so the flag is set and later
        // starts skip the scan.
        List<KGMusic> musics = KGMusicDao.getAllMusic();
        if (musics == null || musics.isEmpty()) {
            SettingPreferences.getInstance().setHasRevertMusicName(true);
            if (DebugLog.enabled) {
                DebugLog.log("MusicNameRevert", "no mixid=0");
            }
            return;
        }

        // Counts songs per display name. Null entries are removed from the list first, so they
        // never reach the loops below or the size used for the ratios.
        Map<String, Integer> nameToCountMap = new HashMap<>();
        Iterator<KGMusic> it1 = musics.iterator();
        while (it1.hasNext()) {
            KGMusic music = it1.next();
            if (music == null) {
                it1.remove();
                continue;
            }
            final String displayName = music.getDisplayName();
            Integer value = nameToCountMap.get(displayName);
            nameToCountMap.put(displayName, value == null ? 1 : value + 1);
        }

        String fixName = null;
        int count = musics.size();
        Set<String> names = nameToCountMap.keySet();
        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                if (DebugLog.enabled) {
                    DebugLog.log("MusicNameRevert", "empty name, ignore");
                }
                continue;
            }
            Integer sameNameCount = nameToCountMap.get(name);
            // A name qualifies when its share is at least 0.8: with 10 songs, 8 sharing a name
            // gives 0.8 and is picked, while 7 gives 0.7 and is skipped. Only one name can reach
            // 80%, so the HashMap's iteration order cannot change the pick.
            if (sameNameCount * 1.0f / count < 0.8) {
                if (DebugLog.enabled) {
                    DebugLog.log("MusicNameRevert", sameNameCount + " / " + count + ", less than 80%, ignore: " + name);
                }
                continue;
            }
            fixName = name;
            if (DebugLog.enabled) {
                DebugLog.log("MusicNameRevert", sameNameCount + " / " + count + ", found fixName: " + name);
            }
            break;
        }

        // With no dominant name the data is left as it is and the flag is still set, so this scan
        // does not run again.
        if (fixName == null) {
            SettingPreferences.getInstance().setHasRevertMusicName(true);
            if (DebugLog.enabled) {
                DebugLog.log("MusicNameRevert", "no fixName, pass");
            }
            return;
        }

        List<RevertInfo> revertInfoList = new ArrayList<>();
        List<KGMusic> revertNowList = new ArrayList<>();
        List<KGMusic> revertNetList = new ArrayList<>();
        for (KGMusic music : musics) {
            String displayName = music.getDisplayName();
            if (!TextUtils.equals(fixName, displayName)) {
                if (DebugLog.enabled) {
                    DebugLog.log("MusicNameRevert", "not fixName, pass " + music.getId() + ", " + displayName);
                }
                continue;
            }
            // Codes 1 to 3 mean the song was already changed in memory and go to revertNowList;
            // code 4 only records that a network lookup is needed; code 0 leaves the song alone.
            int retCode = checkAndPrepare(music, revertInfoList);
            switch (retCode) {
                case 0:
                    break;
                case 1:
                case 2:
                case 3:
                    revertNowList.add(music);
                    break;
                case 4: {
                    revertNetList.add(music);
                    break;
                }
            }
        }

        int now = revertNowList.size();
        int net = revertNetList.size();
        // fail counts every song that is in neither list, including all songs whose display name
        // differed from fixName. Example: 10 songs, 8 matching, 5 fixed now and 1 needing the
        // network give fail = 4.
        int fail = musics.size() - now - net;

        if (DebugLog.enabled) {
            DebugLog.log("MusicNameRevert", "revertNow: " + now + ", needNet: " + net + ", cantFixCount: " + fail);
        }
        // Reports now, net and fail as one comma-separated string; a second report after the
        // update carries the number of songs written.
        ExceptionReporter.getInstance().report(11610920, 0, now + ", " + net + ", " + fail);

        // The revert records go to disk before the database update, so the old names are saved
        // before the rows change; a failed save does not stop the update. Only revertNowList is
        // written, so songs in revertNetList keep their names.
        saveRevertInfo(revertInfoList);
        KGMusicDao.updateMusics(revertNowList, true);
        SettingPreferences.getInstance().setHasRevertMusicName(true);

        ExceptionReporter.getInstance().report(11610920, 1, String.valueOf(revertNowList.size()));
        SettingLog.write("DBKugouSongs", "MusicNameRevert-doFix: " + revertNowList.size());
    }

    // 0: cannot be fixed
    // 1: using old names
    // 2: using original file name
    // 3: using music name
    // 4: needs network
    private static int checkAndPrepare(KGMusic music, List<RevertInfo> revertInfoList) {
        // Tries the sources in order and returns the first that applies. First, if the shared
        // display name splits into two non-empty parts that differ from the stored artist or
        // track, the display name is rebuilt from the stored artist and track. Example: parts "A"
        // and "B" with stored artist "C" and track "D" give the display name "C - D".
        String[] temp = SongNameParser.parse(music.getDisplayName());
        if (temp != null && temp.length >= 2) {
            String name1 = temp[0];
            String name2 = temp[1];
            if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
                if (!TextUtils.equals(name1, music.getArtistName()) || !TextUtils.equals(name2, music.getTrackName())) {
                    updateName(music, null, music.getArtistName(), music.getTrackName(), revertInfoList);
                    if (DebugLog.enabled) {
                        DebugLog.log("MusicNameRevert", "checkAndPrepare- by OLD_NAMES: " + music.getId());
                    }
                    return 1;
                }
            }
        }

        // Next the original file name, and after it the music name, replaces the display name;
        // updateName derives artist and track from it when it splits.
        String originalFileName = music.getOriginalFileName();
        if (!TextUtils.isEmpty(originalFileName)) {
            updateName(music, originalFileName, null, null, revertInfoList);
            if (DebugLog.enabled) {
                DebugLog.log("MusicNameRevert", "checkAndPrepare- by ORIGINAL_FILE_NAME: " + music.getId());
            }
            return 2;
        }

        String musicName = music.getMusicName();
        if (!TextUtils.isEmpty(musicName)) {
            updateName(music, musicName, null, null, revertInfoList);
            if (DebugLog.enabled) {
                DebugLog.log("MusicNameRevert", "checkAndPrepare-by MUSIC_NAME: " + music.getId());
            }
            return 3;
        }

        // A positive mixId means the names could be looked up over the network; nothing is changed
        // here.
        if (music.getMixId() > 0) {
            if (DebugLog.enabled) {
                DebugLog.log("MusicNameRevert", "checkAndPrepare-by NET: " + music.getId());
            }
            return 4;
        }

        if (DebugLog.enabled) {
            DebugLog.log("MusicNameRevert", "checkAndPrepare-FAIL: " + music.getId());
        }
        return 0;
    }

    /**
     * A given display name supplies artist and track from its split. If it does not split into two
     * parts, the artist and track passed in are kept. Without a display name, it is built as
     * "artist - track", or from whichever of the two is set. Does nothing when all three are empty.
     */
    private static void updateName(KGMusic music, String displayName, String artistName, String trackName, List<RevertInfo> revertInfoList) {
        if (music != null && (!TextUtils.isEmpty(displayName) || !TextUtils.isEmpty(artistName) || !TextUtils.isEmpty(trackName))) {
            if (!TextUtils.isEmpty(displayName)) {
                String[] temp = SongNameParser.parse(displayName);
                if (temp != null && temp.length >= 2) {
                    artistName = temp[0];
                    trackName = temp[1];
                }
            } else {
                displayName = TextUtils.isEmpty(artistName) ? trackName
                        : TextUtils.isEmpty(trackName) ? artistName : artistName + " - " + trackName;
            }

            // Must be created before the setters below, because RevertInfo reads the old names
            // from the song.
            RevertInfo revertInfo = new RevertInfo(music, displayName, artistName, trackName);
            revertInfoList.add(revertInfo);
            if (DebugLog.enabled) {
                DebugLog.log("MusicNameRevert", "updateName-" + revertInfo);
            }

            music.setDisplayName(displayName);
            music.setArtistName(artistName);
            music.setTrackName(trackName);
        }
    }

    /**
     * Saves every record as one JSON array in a file named MusicNameRevert under the app's files
     * directory. Any failure is caught and logged only when debug logging is on, so fixNames goes
     * on regardless.
     */
    private static void saveRevertInfo(List<RevertInfo> revertInfoList) {
        try {
            String json = new Gson().toJson(revertInfoList);
            String path = KGCommonApplication.getContext().getFilesDir() + File.separator + "MusicNameRevert";
            FileUtils2.writeFile(path, json);
            if (DebugLog.enabled) {
                DebugLog.logLong("MusicNameRevert", "save to " + path + ":\n" + json);
            }
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.logException("MusicNameRevert", e);
            }
        }
    }
}
