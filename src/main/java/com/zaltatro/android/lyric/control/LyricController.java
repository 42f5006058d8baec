package com.zaltatro.android.lyric.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.common.exceptionreport.ExceptionReporter;

import java.util.List;

public class LyricController {

    /**
     * Seek messages are handled on the main looper, so lyric time updates and refreshes run on the
     * UI thread.
     */
    private static final Handler handler = new SafeHandler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is a seek; arg1 carries the position in milliseconds.
            if (msg.what == 0) {
                LyricManager.getInstance().setCurrentTime(msg.arg1);
                LyricManager.getInstance().refresh();
            }
        }
    };

    // 获得下一个歌词类型
    public static LyricTextType cycleType(List<LyricTextType> supportedTypes, LyricTextType currentType) {
        // An unsupported current type falls back to Origin, even when Origin is not in the list.
        if (!containsType(supportedTypes, currentType)) {
            currentType = LyricTextType.Origin;
        }
        // An empty or single-entry list returns the current type unchanged. An empty list
        // therefore yields Origin.
        if (supportedTypes.size() <= 1) {
            return currentType;
        }

        for (int i = 0; i < supportedTypes.size(); i++) {
            if (supportedTypes.get(i) == currentType) {
                // Wraps to the start, e.g. size 3 with the current type at index 2 returns index
                // 0.
                return supportedTypes.get((i + 1) % supportedTypes.size());
            }
        }

        // Reached only when the Origin fallback is not in the list.
        return currentType;
    }

    public static boolean containsType(List<LyricTextType> types, LyricTextType target) {
        for (LyricTextType type : types) {
            // Types are compared by identity. A null list throws NullPointerException.
            if (type == target) {
                return true;
            }
        }
        return false;
    }

    public static void stop() {
        try {
            LyricManager.getInstance().stop();
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public static void loadLyric(LyricData lyricData) {
        try {
            LyricManager.getInstance().setLyricData(lyricData);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public static void seekTo(long pos) {
        try {
            sendSeekMessage(pos);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    private static void sendSeekMessage(long ms) {
        try {
            // The position is cast to int, so values above Integer.MAX_VALUE (about 24.8 days in
            // ms) wrap.
            handler.obtainMessage(0, (int) ms, 0).sendToTarget();
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }
}
