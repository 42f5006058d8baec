/*
 * Holds the fee songs for one top bar, plus values derived from them. filterSongs recomputes those
 * values by dropping songs the current user has already bought. It produces the shown count, the
 * first song, the KPI value, the collection id and the list passed to the song-list screen.
 * FeeSongTopBarUtils fills the raw fields, and FeeStrengthenBarDelegate calls filterSongs before
 * each render and reads the derived getters.
 */
package com.zaltatro.framework.musicfees.feestrengthen;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.limitedfree.KubiBuyRecordManager;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import java.util.ArrayList;
import java.util.Arrays;

public class FeeSongTopBarEntity {

    /**
     * The first song kept by the last filterSongs call. onBuyClicked passes it on.
     */
    private KGSong firstSong;

    private ArrayList<KGSong> musicPkgSongs;//所有收费歌曲 仅供内部使用，不要暴露出去

    private ArrayList<KGSong> realPkgSongsForUi;//专门给处理jump的

    private String globalCollectionId;

    /**
     * The number of songs kept by the last filterSongs call. renderTexts shows it in the title.
     */
    private int musicPkgSongSize;

    private long[] mixIds;

    private String[] hashes;

    private boolean isMulti;

    /**
     * KPI value formatted from the first kept song's hash and mix id. It stays null when no song
     * is kept.
     */
    private String hashValueMixId;

    private boolean existNormalSong;

    /**
     * 1 for entities built from KGSong lists and 2 for KGMusicForUI lists. It selects the icon
     * margins in showBar.
     */
    private int feeType;

    public boolean isExistNormalSong() {
        return existNormalSong;
    }

    public void setExistNormalSong(boolean existNormalSong) {
        this.existNormalSong = existNormalSong;
    }

    public boolean isMulti() {
        return isMulti;
    }

    /**
     * Returns this so calls can be chained. When true, showBar re-renders a bar that is already
     * visible instead of returning early.
     */
    public FeeSongTopBarEntity setMulti(boolean multi) {
        isMulti = multi;
        return this;
    }

    public void setMixIds(long[] mixIds) {
        this.mixIds = mixIds;
    }

    public void setHashs(String[] hashes) {
        this.hashes = hashes;
    }

    public void setMusicPkgSongs(ArrayList<KGSong> musicPkgSongs) {
        this.musicPkgSongs = musicPkgSongs;
    }

    public int getMusicPkgSongSize() {
        return musicPkgSongSize;
    }

    public KGSong getFirstSong() {
        return firstSong;
    }

    public String getHashValueMixId() {
        return hashValueMixId;
    }

    public String getGlobalCollectionId() {
        return globalCollectionId;
    }

    public boolean filterSongs() {
        if (musicPkgSongs == null || musicPkgSongs.isEmpty()) {
            return false;
        }
        if (DebugLog.enabled) {
            DebugLog.log("topbar-log-", "setupData");
        }

        long userId = UserPrefs.getValidUserId();
        // Every derived field is reset here, so each call reflects the current purchase state
        // rather than adding to the previous result.
        musicPkgSongSize = 0;
        hashValueMixId = null;
        firstSong = null;
        globalCollectionId = "";
        int size = musicPkgSongs.size();

        if (realPkgSongsForUi == null) {
            realPkgSongsForUi = new ArrayList<>();
        }
        realPkgSongsForUi.clear();

        KGSong kgSong = null;
        for (int i = 0; i < size; i++) {
            kgSong = musicPkgSongs.get(i);
            // topbar去掉已购买的
            if (userId != 0 && KubiBuyRecordManager.getInstance().isBought(userId, kgSong.getMixId(), kgSong.getHash())) {
                continue;
            }
            musicPkgSongSize++;
            if (firstSong == null) {
                firstSong = kgSong;
            }

            if (hashValueMixId == null) {
                hashValueMixId = KpiEvent.formatValue(kgSong.getHash(), kgSong.getMixId());
            }
            // Overwritten on every kept song, so after the loop it holds the last kept song's
            // collection id.
            globalCollectionId = kgSong.getGlobalCollectionId();

            realPkgSongsForUi.add(musicPkgSongs.get(i));

        }

        // For example, 3 fee songs with 2 already bought leave a count of 1 and return true. If
        // all are bought, the method returns false and callers hide the bar.
        return musicPkgSongSize > 0;
    }

    public ArrayList<KGSong> getRealPkgSongsForUi() {
        return realPkgSongsForUi;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    @Override
    public String toString() {
        return "FeeSongTopBarEntity{" +
                "isMusicPkgSongList=" + musicPkgSongs +
                ", isRealPkgSongForUI=" + realPkgSongsForUi +
                ", mixids=" + Arrays.toString(mixIds) +
                ", hashs=" + Arrays.toString(hashes) +
                ", isMulti=" + isMulti +
                ", existNormalSong=" + existNormalSong +
                ", musicPkgSongSize=" + musicPkgSongSize +
                ", hashValueMixID='" + hashValueMixId + '\'' +
                ", type=" + feeType +
                ", globalCollectionId=" + globalCollectionId +
                '}';
    }
}
