/*
 * Reads line timing from LyricData and removes credit lines at the head of the lyrics.
 * stripCreditLines looks among lines starting within 40 seconds for the last one matching
 * creditPattern, then builds a new LyricData with every parallel array cut after it, or returns
 * the original when nothing is found or copying fails.
 */
package com.zaltatro.segue.helper;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lyric.LyricData;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricDataUtil {
    // Matches credit and metadata lines such as "词：..." or "Producer: ...".
    private static Pattern creditPattern = Pattern.compile("[\\S\\s]*(和声|伴唱|合音|和音|詞|词|曲|编|混(?!唱)|监|笛|箫|琴|album|arragement|artist|background|bass|drum|engineer|flute|guitar|harmony|Instrument|isrc|keyboad|medley|mix|pgm|piano|produc|program|publish|sax|singer|writer|string|synthesize|sythn|title|trumpet|vocal|宣传|宣发|推广|顾问|封面|剪辑|鸣谢|出品|企划|营销|发行|出品|制作|统筹|字幕|策划|秀导|海报|摄影|mv合成|影视|母带|录音|后期|画师|调教|音响师|美工|题字|助理|乐务|经理|嘉宾|歌手|演奏|艺人|原唱|演唱|主唱|女声独唱|童声合唱|女声合唱|配唱| 配器师|合唱团|乐团|乐队|合声|歌曲语言|所属语言|语言类别|首席|唤醒师|歌姬|领舞|编舞|伴舞|舞蹈|舞团|原调|中阮|吉他|吉它|鼓|贝司|贝斯|键盘|器乐|弦琴|二胡|三弦|弦乐|古筝|琵琶|管乐|木管|铜管|管子|管弦|低音管|双簧管|黑管|单簧管|克拉管|大号|长号|小号|圆号|柔音号|萨克斯|打击|小打|时长|歌名|专辑|群号|企鹅号|uc号|短号|版权|qq|唱吧|酷狗|公众号|地址|上传|共享|krc|lrc|lyric|http)[\\S\\s]*[:：][\\S\\s]+", Pattern.CASE_INSENSITIVE);

    public static long getLineEndTime(LyricData lyricData, int lineIndex) {
        if (lyricData == null || lyricData.getWords() == null || lyricData.getStartTimes() == null || lyricData.getDurations() == null) {
            return 0L;
        }

        if (lineIndex >= lyricData.getDurations().length || lineIndex >= lyricData.getStartTimes().length) {
            return 0L;
        }

        long[] startTimes = lyricData.getStartTimes();
        long[] durations = lyricData.getDurations();
        return lineIndex < startTimes.length - 1 ? startTimes[lineIndex + 1] : startTimes[lineIndex] + durations[lineIndex];
    }

    /**
     * The shortest of the three arrays decides, so every index below the result lies inside all of
     * them.
     */
    public static int getLineCount(LyricData lyricData) {
        if (lyricData == null || lyricData.getWords() == null || lyricData.getStartTimes() == null || lyricData.getDurations() == null) {
            return 0;
        }

        return Math.min(Math.min(lyricData.getWords().length, lyricData.getStartTimes().length), lyricData.getDurations().length);
    }

    /**
     * original's getters are called at once, so it must not be null; missing or empty text, start
     * times or durations return it unchanged.
     */
    public static LyricData stripCreditLines(LyricData original) {
        long[] startTimes = original.getStartTimes();
        long[] durations = original.getDurations();
        long[][] wordStartTimes = original.getWordStartTimes();
        long[][] wordDurations = original.getWordDurations();
        String[][] type2Words = original.getType2Words();
        String[][] type3Words = original.getType3Words();
        String[][] lyricText = original.getWords();

        if (lyricText == null || lyricText.length == 0) {
            return original;
        }
        if (startTimes == null || startTimes.length == 0) {
            return original;
        }
        if (durations == null || durations.length == 0) {
            return original;
        }

        int cutIndex = -1;

        // Find the last credit line near the start; everything up to it is dropped.
        for (int i = lyricText.length - 1; i >= 0; i--) {
            String[] lineWords = lyricText[i];
            // Scanning backwards makes the first hit the latest early credit line, so any ordinary
            // lines before it are dropped too.
            if (isEarlyLine(i, original) && isCreditLine(lineWords)) {
                cutIndex = i;
                break;
            }
        }

        DebugLog.debug("lyricDataUtil", "markIndex:" + cutIndex);

        if (cutIndex == -1) {
            return original;
        }

        cutIndex++;
        LyricData trimmed = null;
        try {
            // Math.min keeps each start inside its array, so a shorter array becomes empty instead
            // of throwing; absent optional arrays stay null.
            long[] newStartTimes = Arrays.copyOfRange(startTimes, Math.min(cutIndex, startTimes.length), startTimes.length);
            long[] newDurations = Arrays.copyOfRange(durations, Math.min(cutIndex, durations.length), durations.length);
            long[][] newWordStart = wordStartTimes != null ? Arrays.copyOfRange(wordStartTimes, Math.min(cutIndex, wordStartTimes.length), wordStartTimes.length) : null;
            long[][] newWordDurations = wordDurations != null ? Arrays.copyOfRange(wordDurations, Math.min(cutIndex, wordDurations.length), wordDurations.length) : null;
            String[][] newType2 = type2Words != null ? Arrays.copyOfRange(type2Words, Math.min(cutIndex, type2Words.length), type2Words.length) : null;
            String[][] newType3 = type3Words != null ? Arrays.copyOfRange(type3Words, Math.min(cutIndex, type3Words.length), type3Words.length) : null;
            String[][] newLyricText = Arrays.copyOfRange(lyricText, Math.min(cutIndex, lyricText.length), lyricText.length);
            trimmed = new LyricData();
            trimmed.setStartTimes(newStartTimes);
            trimmed.setDurations(newDurations);
            trimmed.setWordStartTimes(newWordStart);
            trimmed.setWordDurations(newWordDurations);
            trimmed.setType2Words(newType2);
            trimmed.setType3Words(newType3);
            trimmed.setWords(newLyricText);
            trimmed.setLyricType(original.getLyricType());
        } catch (Exception e) {
            return original;
        }
        return trimmed;
    }

    // Only lines starting within the first 40 seconds count as credit candidates.
    private static boolean isEarlyLine(int lineIndex, LyricData lyricData) {
        long[] startTimeArray = lyricData.getStartTimes();

        // Lines beyond the start-time array never count as early.
        if (lineIndex >= startTimeArray.length) {
            return false;
        }

        return startTimeArray[lineIndex] <= 40000;
    }

    /**
     * The joined words must match whole and ignoring case: any text, a keyword, a colon (ASCII or
     * full-width), then at least one character, so "Mix:" fails and "Mix: A" passes.
     */
    private static boolean isCreditLine(String[] words) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.length; ++i) {
            sb.append(words[i]);
        }

        Matcher matcher = creditPattern.matcher(sb);
        return matcher.matches();
    }
}
