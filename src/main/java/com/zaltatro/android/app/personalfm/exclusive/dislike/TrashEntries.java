/*
 * Serializable record types for trash can entries, each carrying a time, with subclasses for
 * singers, songs and callbacks and two that add no fields. The filter and helper tell entries
 * apart with instanceof. DislikeHelper reads the package-private time, songHash and songName
 * fields directly, so renaming them affects that code.
 */
package com.zaltatro.android.app.personalfm.exclusive.dislike;

import java.io.Serializable;

public class TrashEntries {

    public static class TrashEntry implements Serializable {
        /**
         * The sort key used by createTimeComparator.
         */
        long time;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    public static class BlankEntry extends TrashEntry {
    }

    public static class PlaceholderEntry extends TrashEntry {
    }

    public static class SingerEntry extends TrashEntry {
        String singerName;
        int singerId;

        public String getSingerName() {
            return singerName;
        }

        public void setSingerName(String singerName) {
            this.singerName = singerName;
        }

        public int getSingerId() {
            return singerId;
        }

        public void setSingerId(int singerId) {
            this.singerId = singerId;
        }

        /** Singer ids fit an int; a SingerInfo hands them over as long. */
        public void setSingerId(long singerId) {
            // The narrowing cast keeps only the low 32 bits of the value.
            this.singerId = (int) singerId;
        }

    }

    public static class CallbackEntry extends TrashEntry {
        rx.functions.Action1 callback;

        public CallbackEntry(rx.functions.Action1 callback) {
            this.callback = callback;
        }
    }

    /**
     * Song entries are what ExclusiveSongFilter matches by hash.
     */
    public static class SongEntry extends TrashEntry {

        String songHash;
        String songName;
        String reason;
        String note;

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        /**
         * Takes the name before the hash; reason, note, artist name and mix id start null and are
         * set later, if at all.
         */
        public SongEntry(String songName, String songHash) {
            this.songName = songName;
            this.songHash = songHash;
        }

        public String getSongHash() {
            return songHash;
        }

        public String getSongName() {
            return songName;
        }

        /** The song's singer, when the list that made the entry knew it. */
        String artistName;
        /** The song's mix id as text, when the list that made the entry knew it. */
        String mixId;

        public String getArtistName() {
            return artistName;
        }

        public void setArtistName(String artistName) {
            this.artistName = artistName;
        }

        public String getMixId() {
            return mixId;
        }

        public void setMixId(String mixId) {
            this.mixId = mixId;
        }
    }


}
