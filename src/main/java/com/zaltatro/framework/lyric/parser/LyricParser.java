package com.zaltatro.framework.lyric.parser;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a lyric file into a {@link LyricInfo}. Two timed forms are read, and text with no times:
 * a word-timed line "[start,duration]&lt;offset,duration,0&gt;word&lt;offset,duration,0&gt;word..." (ms;
 * word offsets from the line's start), giving {@link LyricData#TYPE_WORD}; a line-timed line
 * "[mm:ss.xx]text" (one or more times before the text), giving {@link LyricData#TYPE_LINE}, each
 * line lasting until the next one starts; plain lines give {@link LyricData#TYPE_STATIC}. The tags
 * [ti:...] (title) and [offset:...] (ms added to every line time) are read; other tags are skipped.
 */
public class LyricParser {
    /** How long the last line of a line-timed lyric lasts, ms. */
    static final long LAST_LINE_DURATION = 5000;

    private static final Pattern WORD_LINE = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    private static final Pattern WORD = Pattern.compile("<(\\d+),(\\d+),\\d+>([^<]*)");
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    private static final Pattern TAG = Pattern.compile("^\\[([a-zA-Z]+):(.*)\\]$");

    /** Parses the file at path; null when there is no such file or it can't be read. */
    public LyricInfo parse(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            LyricInfo info = parseText(readText(new File(path)));
            if (info.lyricData != null) {
                info.lyricData.content = path;
            }
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    private static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Parses lyric text; text without any lyric line gives a LyricInfo with hasError and notLyric set. */
    public LyricInfo parseText(String text) {
        LyricInfo info = new LyricInfo();
        long offset = 0;
        List<Line> lines = new ArrayList<>();
        List<String> plain = new ArrayList<>();
        boolean wordTimed = false;
        for (String raw : text.replace("\uFEFF", "").split("\r?\n|\r")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher tag = TAG.matcher(line);
            if (tag.matches()) {
                String key = tag.group(1).toLowerCase();
                if ("ti".equals(key)) {
                    info.title = tag.group(2).trim();
                } else if ("offset".equals(key)) {
                    try {
                        offset = Long.parseLong(tag.group(2).trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
                continue;
            }
            Matcher wordLine = WORD_LINE.matcher(line);
            if (wordLine.matches()) {
                wordTimed = true;
                lines.add(parseWordLine(Long.parseLong(wordLine.group(1)), Long.parseLong(wordLine.group(2)),
                        wordLine.group(3)));
                continue;
            }
            Matcher time = TIME.matcher(line);
            List<Long> starts = new ArrayList<>();
            int end = 0;
            while (time.find() && time.start() == end) {
                starts.add(toMillis(time.group(1), time.group(2), time.group(3)));
                end = time.end();
            }
            if (starts.isEmpty()) {
                plain.add(line);
                continue;
            }
            String words = line.substring(end);
            for (long start : starts) {
                lines.add(new Line(start, -1, new String[]{words}, new long[]{0}, new long[]{-1}));
            }
        }
        LyricData data = new LyricData();
        if (lines.isEmpty()) {
            if (plain.isEmpty()) {
                info.hasError = true;
                info.notLyric = true;
                return info;
            }
            data.setLyricType(LyricData.TYPE_STATIC);
            for (int i = 0; i < plain.size(); i++) {
                lines.add(new Line(0, 0, new String[]{plain.get(i)}, new long[]{0}, new long[]{0}));
            }
        } else {
            data.setLyricType(wordTimed ? LyricData.TYPE_WORD : LyricData.TYPE_LINE);
            Collections.sort(lines, (a, b) -> Long.compare(a.start, b.start));
        }
        int n = lines.size();
        String[][] words = new String[n][];
        long[] startTimes = new long[n];
        long[] durations = new long[n];
        long[][] wordStarts = new long[n][];
        long[][] wordDurations = new long[n][];
        for (int i = 0; i < n; i++) {
            Line line = lines.get(i);
            startTimes[i] = data.getLyricType() == LyricData.TYPE_STATIC ? 0 : Math.max(0, line.start + offset);
            durations[i] = line.duration >= 0 ? line.duration
                    : (i + 1 < n ? lines.get(i + 1).start - line.start : LAST_LINE_DURATION);
            words[i] = line.words;
            wordStarts[i] = line.wordStarts;
            wordDurations[i] = line.wordDurations;
            if (line.wordDurations.length == 1 && line.wordDurations[0] < 0) {
                line.wordDurations[0] = durations[i];
            }
        }
        data.setWords(words);
        data.setStartTimes(startTimes);
        data.setDurations(durations);
        data.setWordStartTimes(wordStarts);
        data.setWordDurations(wordDurations);
        info.lyricData = data;
        return info;
    }

    private static Line parseWordLine(long start, long duration, String body) {
        List<String> words = new ArrayList<>();
        List<Long> starts = new ArrayList<>();
        List<Long> durations = new ArrayList<>();
        Matcher word = WORD.matcher(body);
        while (word.find()) {
            starts.add(Long.parseLong(word.group(1)));
            durations.add(Long.parseLong(word.group(2)));
            words.add(word.group(3));
        }
        if (words.isEmpty()) {
            words.add(body);
            starts.add(0L);
            durations.add(duration);
        }
        long[] s = new long[starts.size()];
        long[] d = new long[durations.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = starts.get(i);
            d[i] = durations.get(i);
        }
        return new Line(start, duration, words.toArray(new String[0]), s, d);
    }

    /** mm, ss and the fraction after the dot (tenths, hundredths or thousandths) as ms. */
    private static long toMillis(String minutes, String seconds, String fraction) {
        long ms = Long.parseLong(minutes) * 60000L + Long.parseLong(seconds) * 1000L;
        if (fraction != null) {
            String f = fraction.length() > 3 ? fraction.substring(0, 3) : fraction;
            ms += Long.parseLong(f) * (f.length() == 1 ? 100 : f.length() == 2 ? 10 : 1);
        }
        return ms;
    }

    private static final class Line {
        final long start;
        final long duration;
        final String[] words;
        final long[] wordStarts;
        final long[] wordDurations;

        Line(long start, long duration, String[] words, long[] wordStarts, long[] wordDurations) {
            this.start = start;
            this.duration = duration;
            this.words = words;
            this.wordStarts = wordStarts;
            this.wordDurations = wordDurations;
        }
    }
}
