package com.zaltatro.framework.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Local audio files that tests play: a mono 8 kHz 16-bit WAV of silence, whose length Robolectric's MediaPlayer is told. */
public final class LocalAudio {
    private LocalAudio() {
    }

    /** Writes the WAV of ms milliseconds to the file and returns its path. */
    public static String wav(File f, int ms) throws IOException {
        int samples = 8 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return f.getPath();
    }

    /**
     * Whether the player's own threads (a song's load, its prepare) have handled all that was due: each is handed a
     * mark, and is drained once the mark has run and nothing due is left. A test waits for this before it ends, so
     * that no song still loading runs on into Robolectric's reset between tests.
     */
    public static BooleanSupplier playerThreadsDrained() {
        Map<Looper, AtomicBoolean> marks = new HashMap<>();
        return () -> {
            boolean drained = true;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                Looper looper = t instanceof HandlerThread && t.getName().startsWith("KGPlayerManager$")
                        ? ((HandlerThread) t).getLooper() : null;
                if (looper == null) {
                    continue;
                }
                AtomicBoolean mark = marks.get(looper);
                if (mark == null || mark.get() && !looper.getQueue().isIdle()) {
                    AtomicBoolean next = new AtomicBoolean();
                    marks.put(looper, next);
                    new Handler(looper).post(() -> next.set(true));
                    drained = false;
                } else if (!mark.get()) {
                    drained = false;
                }
            }
            return drained;
        };
    }
}
