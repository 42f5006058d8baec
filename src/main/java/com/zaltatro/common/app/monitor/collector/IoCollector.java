package com.zaltatro.common.app.monitor.collector;

import com.zaltatro.common.utils.FileUtils2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The process's IO, from /proc/self/io: while started it takes a record each second of what was
 * read and written since the one before, and sums up what was done since the start.
 */
public class IoCollector {
    private static final String IO_FILE = "/proc/self/io";
    private static final long PERIOD = 1000;

    private final ArrayList<String> records = new ArrayList<>();
    private Map<String, Long> first;
    private Map<String, Long> last;
    private Timer timer;

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        first = last = read();
        timer = new Timer("monitor-io", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sample();
            }
        }, PERIOD, PERIOD);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** The records taken since the last call. */
    public synchronized ArrayList<String> getIoRecords() {
        ArrayList<String> taken = new ArrayList<>(records);
        records.clear();
        return taken;
    }

    /** What was read and written since the start, as JSON; "{}" before the start. */
    public synchronized String getIoSummary() {
        return first == null ? "{}" : new JSONObject(diff(first, read())).toString();
    }

    private synchronized void sample() {
        Map<String, Long> now = read();
        records.add(System.currentTimeMillis() + " " + new JSONObject(diff(last, now)));
        last = now;
    }

    private static Map<String, Long> diff(Map<String, Long> from, Map<String, Long> to) {
        Map<String, Long> result = new HashMap<>();
        for (Map.Entry<String, Long> entry : to.entrySet()) {
            Long before = from.get(entry.getKey());
            result.put(entry.getKey(), entry.getValue() - (before == null ? 0 : before));
        }
        return result;
    }

    /** "name: value" lines; none where the file can't be read. */
    private static Map<String, Long> read() {
        Map<String, Long> values = new HashMap<>();
        String text = FileUtils2.readText(IO_FILE);
        for (String line : text == null ? new String[0] : text.split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                try {
                    values.put(line.substring(0, colon).trim(), Long.parseLong(line.substring(colon + 1).trim()));
                } catch (NumberFormatException ignored) {
                    // not a counter
                }
            }
        }
        return values;
    }
}
