/*
 * Loads a parsed lyric, answers timing questions about its rows, and turns text into white bold
 * bitmaps for a lyric video. loadLyric must run first, because every lookup reads the stored parse
 * result. With nothing loaded, the index methods give -1, the text lookup gives one empty string,
 * and the duration and offset methods give 1. Row lookups scan the row begin times from row 1 and
 * compare each start with the given time. Rendering builds a throwaway TextView for each call,
 * measures and lays it out, and returns its drawing cache.
 */
package com.zaltatro.android.app.lyrics_video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.utils.TextLengthUtil;
import com.zaltatro.framework.lyric.LyricData;

import java.util.ArrayList;
import java.util.List;

public class LyricVideoLyricHelper {
   private Context context;
   private com.zaltatro.framework.lyric.LyricInfo lyricInfo;
   private String lyricPath;

    /**
     * Holds the row picked by the last findLineAt or findLineAhead call that found one. It stays
     * -1 until then, and a later lookup that returns -1 does not reset it.
     */
    int lineIndex = -1;

    public LyricVideoLyricHelper(Context context) {
        this.context = context;
    }

    /**
     * 加载歌词文件
     */
    public void loadLyric(String path) {
        this.lyricPath = path;
        com.zaltatro.framework.lyric.parser.LyricParser parser = new com.zaltatro.framework.lyric.parser.LyricParser();
        // Each call replaces the previous parse result, so all lookups follow the most recently
        // loaded file.
        lyricInfo = parser.parse(path);
    }

    public LyricData getLyricData() {
        return lyricInfo == null ? null : lyricInfo.lyricData;
    }

    /**
     * 根据时间找出歌词中对应的行下标
     */
    public int findLineAt(long time) {
        if (lyricInfo == null) {
            return -1;
        }

        LyricData data = lyricInfo.lyricData;
        if (data == null) {
            return -1;
        }

        // Returns the row before the first row that starts after time. With begin times {0, 3000,
        // 7000}, time 4000 gives 1 and time 8000 gives 2, the final row. A
        // time before row 1 gives 0.
        for (int i = 1; i < data.getRowBeginTimes().length; i++) {
            long tm_arr = data.getRowBeginTimes()[i];

            if (tm_arr > time) {
                lineIndex = i - 1;
                return lineIndex;
            }
        }
        if (data.getRowBeginTimes().length > 0) {
            lineIndex = data.getRowBeginTimes().length - 1;
            return lineIndex;
        }
        return -1;
    }
    /**
     * 比较靠前的时间：下一行开始时间超过当前时间加上本行时长的 4/5 时，取上一行
     */
    public int findLineAhead(long time) {
        if (lyricInfo == null) {
            return -1;
        }
        LyricData data = lyricInfo.lyricData;
        if (data == null) {
            return -1;
        }

        for (int i = 1; i < data.getRowBeginTimes().length; i++) {
            long tm_arr = data.getRowBeginTimes()[i];

            // This picks a row early: row i counts as current once time reaches its predecessor's
            // start plus a fifth of the gap. With begin times {0, 3000, 7000}, the gap to row 1 is
            // 3000 and 4*3000/5 is 2400. So time 599 gives 0 (3000 > 2999), while time 600 gives
            // 1; findLineAt would switch only at 3000.
            if (tm_arr > time + 4 * (tm_arr - data.getRowBeginTimes()[i - 1]) / 5) {
                lineIndex = i - 1;
                return lineIndex;
            }
        }
        if (data.getRowBeginTimes().length > 0) {
            lineIndex = data.getRowBeginTimes().length - 1;
            return lineIndex;
        }
        return -1;
    }

    public String[] getLineText(int idx) {
        if (lyricInfo == null || lyricInfo.lyricData == null) {
            // Callers get one empty line rather than an empty array, so renderBitmaps still
            // returns one bitmap.
            return new String[]{""};
        }
        LyricData data = lyricInfo.lyricData;
        // An out-of-range index, including the -1 the lookups return, falls back the same way as a
        // missing lyric.
        return idx >= 0 && idx < data.getWords().length ? data.getWords()[idx] : new String[]{""};
    }

    public List<Bitmap> renderBitmaps(String[] text) {
        // Gives one bitmap per string, in the same order, each drawn by its own TextView.
        List<Bitmap> lines = new ArrayList<>(text.length);
        for (String s : text) {
            Bitmap bitmap = renderLineBitmap(s);
            lines.add(bitmap);
        }
        return lines;
    }

    /**
     * 生成歌词图片
     * @return bitmap
     */
    public Bitmap renderLineBitmap(String txt) {
        TextView textview = new TextView(context);
        textview.setTypeface(textview.getTypeface(), Typeface.BOLD);
        textview.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        textview.setText(txt);
        // UNSPECIFIED lets the view take the natural width and height of its text, and the layout
        // call then applies that size so the drawing cache is built at it.
        textview.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textview.layout(0, 0, textview.getMeasuredWidth(),
                textview.getMeasuredHeight());
        textview.setDrawingCacheEnabled(true);
        textview.buildDrawingCache();
        // The returned bitmap is the view's drawing cache, not a separate copy.
        Bitmap bitmap = textview.getDrawingCache();
        return bitmap;


    }

    /**
     * 生成歌词图片
     * @return bitmap
     */
    public static Bitmap renderSingleLineBitmap(Context context, String txt) {

        TextView textview = new TextView(context);
        textview.setTypeface(textview.getTypeface(), Typeface.BOLD);
        textview.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        textview.setText(txt);
        // The text is limited to one line before measuring, unlike renderLineBitmap, so the
        // measured size is that of a single line.
        textview.setLines(1);
        textview.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textview.layout(0, 0, textview.getMeasuredWidth(),
                textview.getMeasuredHeight());
        textview.getPaint();
        textview.setMaxWidth(textview.getMeasuredHeight()*2);
        textview.setEllipsize(TextUtils.TruncateAt.END);

        textview.setDrawingCacheEnabled(true);
        textview.buildDrawingCache();
        Bitmap bitmap = textview.getDrawingCache();
        return bitmap;


    }

    public static Bitmap renderEllipsizedBitmap(Context context, String txt) {
        TextView textview = new TextView(context);
        textview.setTypeface(textview.getTypeface(), Typeface.BOLD);



        // 截断文本
        int len = TextLengthUtil.getFitCount(textview.getPaint(), txt, 15);
        // Text is cut only when len is below its length minus one. With 20 characters and len 15
        // the result is the first 15 plus "...", but with 16 characters and len 15 the text is
        // kept whole. txt must not be null.
        String newtxt = len < txt.length() - 1 ? (txt.substring(0, len) + "...") : txt;

        textview.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        textview.setText(newtxt);
        textview.setLines(1);
        textview.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textview.layout(0, 0, textview.getMeasuredWidth(),
                textview.getMeasuredHeight());
        textview.getPaint();
        textview.setMaxWidth(textview.getMeasuredHeight()*2);
        textview.setEllipsize(TextUtils.TruncateAt.END);

        textview.setDrawingCacheEnabled(true);
        textview.buildDrawingCache();
        Bitmap bitmap = textview.getDrawingCache();
        return bitmap;


    }


    public long getLineDuration(int i) {
        if (lyricInfo == null || this.lyricInfo.lyricData == null) {
            return 1;
        }
        LyricData lineidnex_ = this.lyricInfo.lyricData;
        // Duration is the gap to the next row's start. The fallback is 1, not 0, and it also
        // applies to the last row.
        if (lineidnex_.getRowBeginTimes().length > i + 1 && i >= 0) {
            long diff = lineidnex_.getRowBeginTimes()[i + 1] - lineidnex_.getRowBeginTimes()[i];
            return  diff;
        }
        return  1l;
    }

    public long getLineOffset(long progress, int index) {
        if (lyricInfo == null || this.lyricInfo.lyricData == null || this.lyricInfo.lyricData.getRowBeginTimes() == null) {
            // The fallback is 1 when there is no lyric, no data or no begin times, and also for an
            // out-of-range index.
            return 1;
        }
        LyricData lineidnex_ = this.lyricInfo.lyricData;
        if (index >= 0 && index <= lineidnex_.getRowBeginTimes().length - 1) {
            // Gives the offset of progress into the row: progress 4000 in a row beginning at 3000
            // gives 1000, and the value is negative when progress is before the row.
            long diff = progress - lineidnex_.getRowBeginTimes()[index];
            return  diff;
        }

        return  1l;
    }

    /**
     * 获得靠前20%的时间
     */
    public long getSnapTime(long time) {
        if (time == 0l) {
            return 0l;
        }
        if (lyricInfo == null) {
            return 0;
        }
        LyricData data = lyricInfo.lyricData;
        if (data == null) {
            return 0;
        }

        for (int i = 1; i < data.getRowBeginTimes().length; i++) {
            long tm_arr = data.getRowBeginTimes()[i];

            // Uses the same early-switch test as findLineAhead but returns the begin time of the
            // chosen row. With begin times {0, 3000, 7000}, time 2000 fails at row 1 (3000 > 4400
            // is false) and passes at row 2 (7000 > 5200), giving 3000.
            if (tm_arr > time + 4 * (tm_arr - data.getRowBeginTimes()[i - 1]) / 5) {
                return data.getRowBeginTimes()[i - 1];
            }
        }
        // When no row passes the test, as with time 6500 for those begin times, the time is
        // returned unchanged.
        return time;
    }
}
