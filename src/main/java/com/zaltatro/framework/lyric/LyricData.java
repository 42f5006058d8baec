package com.zaltatro.framework.lyric;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.lyric.display.mode.LyricTextType;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed lyric: its lines as words, the start time and duration of each line (ms), the start and
 * duration of each word, and the translation and transliteration lines where the lyric has them.
 * lyricType is 1 for a line-timed lyric, 2 for a word-timed one and 3 for a static one.
 * It travels in bundles and parcels (the lyric pages that share or render it) as a Parcelable.
 */
public class LyricData implements Parcelable {
    public static final int TYPE_LINE = 1;
    public static final int TYPE_WORD = 2;
    public static final int TYPE_STATIC = 3;

    /** The lyric's text or file name, as loaded; failed when it could not be loaded. */
    public String content;
    public boolean failed;

    private int lyricType;
    private String[][] words;
    private long[] startTimes;
    private long[] durations;
    private long[][] wordStartTimes;
    private long[][] wordDurations;
    private String[][] translateWords;
    private String[][] transliterationWords;
    private int currentLine;

    public int getLyricType() {
        return lyricType;
    }

    public void setLyricType(int lyricType) {
        this.lyricType = lyricType;
    }

    public int getType() {
        return lyricType;
    }

    /** The words of each line. */
    public String[][] getWords() {
        return words;
    }

    public void setWords(String[][] words) {
        this.words = words;
    }

    public String[][] getLines() {
        return words;
    }

    public String[][] getRows() {
        return words;
    }

    /** The start time of each line, ms. */
    public long[] getStartTimes() {
        return startTimes;
    }

    public void setStartTimes(long[] startTimes) {
        this.startTimes = startTimes;
    }

    public long[] getRowBeginTimes() {
        return startTimes;
    }

    public long[] getRowStartTimes() {
        return startTimes;
    }

    /** The duration of each line, ms. */
    public long[] getDurations() {
        return durations;
    }

    public void setDurations(long[] durations) {
        this.durations = durations;
    }

    public long[] getRowDurations() {
        return durations;
    }

    public long[] getRowDelayTimes() {
        return durations;
    }

    /** The start of each word, ms from its line's start. */
    public long[][] getWordStartTimes() {
        return wordStartTimes;
    }

    public void setWordStartTimes(long[][] wordStartTimes) {
        this.wordStartTimes = wordStartTimes;
    }

    public long[][] getWordBeginTimes() {
        return wordStartTimes;
    }

    public long[][] getWordDurations() {
        return wordDurations;
    }

    public void setWordDurations(long[][] wordDurations) {
        this.wordDurations = wordDurations;
    }

    /** The translation lines (text type 2). */
    public String[][] getTranslateWords() {
        return translateWords;
    }

    public String[][] getTranslationWords() {
        return translateWords;
    }

    public String[][] getType2Words() {
        return translateWords;
    }

    public void setType2Words(String[][] translateWords) {
        this.translateWords = translateWords;
    }

    /** The transliteration lines (text type 3). */
    public String[][] getTransliterationWords() {
        return transliterationWords;
    }

    public String[][] getType3Words() {
        return transliterationWords;
    }

    public void setType3Words(String[][] transliterationWords) {
        this.transliterationWords = transliterationWords;
    }

    /** The texts this lyric can show: the original, then a translation and a transliteration where it has them. */
    public List<LyricTextType> getLanguageList() {
        List<LyricTextType> list = new ArrayList<>();
        list.add(LyricTextType.Origin);
        if (translateWords != null && translateWords.length > 0) {
            list.add(LyricTextType.Translation);
        }
        if (transliterationWords != null && transliterationWords.length > 0) {
            list.add(LyricTextType.Transliteration);
        }
        return list;
    }

    public List<LyricTextType> getLanguageTypes() {
        return getLanguageList();
    }

    public LyricTextType[] getLanguages() {
        List<LyricTextType> list = getLanguageList();
        return list.toArray(new LyricTextType[list.size()]);
    }

    /** The line that plays now, as the lyric view last set it. */
    public int getCurrentLine() {
        return currentLine;
    }

    public void setCurrentLine(int currentLine) {
        this.currentLine = currentLine;
    }

    public LyricData() {
    }

    protected LyricData(Parcel in) {
        content = in.readString();
        failed = in.readInt() != 0;
        lyricType = in.readInt();
        words = readStrings2(in);
        startTimes = in.createLongArray();
        durations = in.createLongArray();
        wordStartTimes = readLongs2(in);
        wordDurations = readLongs2(in);
        translateWords = readStrings2(in);
        transliterationWords = readStrings2(in);
        currentLine = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(failed ? 1 : 0);
        dest.writeInt(lyricType);
        writeStrings2(dest, words);
        dest.writeLongArray(startTimes);
        dest.writeLongArray(durations);
        writeLongs2(dest, wordStartTimes);
        writeLongs2(dest, wordDurations);
        writeStrings2(dest, translateWords);
        writeStrings2(dest, transliterationWords);
        dest.writeInt(currentLine);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** A null table is written as -1 rows. */
    private static void writeStrings2(Parcel dest, String[][] table) {
        dest.writeInt(table == null ? -1 : table.length);
        if (table != null) {
            for (String[] row : table) {
                dest.writeStringArray(row);
            }
        }
    }

    private static String[][] readStrings2(Parcel in) {
        int rows = in.readInt();
        if (rows < 0) {
            return null;
        }
        String[][] table = new String[rows][];
        for (int i = 0; i < rows; i++) {
            table[i] = in.createStringArray();
        }
        return table;
    }

    private static void writeLongs2(Parcel dest, long[][] table) {
        dest.writeInt(table == null ? -1 : table.length);
        if (table != null) {
            for (long[] row : table) {
                dest.writeLongArray(row);
            }
        }
    }

    private static long[][] readLongs2(Parcel in) {
        int rows = in.readInt();
        if (rows < 0) {
            return null;
        }
        long[][] table = new long[rows][];
        for (int i = 0; i < rows; i++) {
            table[i] = in.createLongArray();
        }
        return table;
    }

    public static final Creator<LyricData> CREATOR = new Creator<LyricData>() {
        @Override
        public LyricData createFromParcel(Parcel in) {
            return new LyricData(in);
        }

        @Override
        public LyricData[] newArray(int size) {
            return new LyricData[size];
        }
    };
}
