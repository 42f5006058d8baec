package com.zaltatro.framework.lyric;

import com.zaltatro.framework.lyric.display.mode.LyricTextType;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed lyric: its lines as words, the start time and duration of each line (ms), the start and
 * duration of each word, and the translation and transliteration lines where the lyric has them.
 * lyricType is 1 for a line-timed lyric, 2 for a word-timed one and 3 for a static one.
 */
public class LyricData {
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
}
