package talvarix.internal;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import sdk.SdkMark;

/**
 * A batch of report entries: entries are appended, a splitter visits them to group them into
 * parts, and finish writes each part to its own file in the folder ("part-<time>-<n>"), each
 * entry as time, direction, type, flags, privacy, length and data.
 */
@SdkMark(code = 58)
public final class EntityLayout {
    /** One appended entry. */
    @SdkMark(code = 58)
    public static final class Entry {
        public final long time;
        public final int direction;
        public final byte[] data;
        public final int type;
        public final int flags;
        public final boolean isPrivate;

        Entry(long time, int direction, byte[] data, int type, int flags, boolean isPrivate) {
            this.time = time;
            this.direction = direction;
            this.data = data;
            this.type = type;
            this.flags = flags;
            this.isPrivate = isPrivate;
        }
    }

    private final File folder;
    final List<Entry> entries = new ArrayList<Entry>();
    private EntitySplitter splitter;

    EntityLayout(File folder) {
        this.folder = folder;
    }

    public final void append(long time, int direction, byte[] data, int type, int flags, boolean isPrivate) {
        entries.add(new Entry(time, direction, data, type, flags, isPrivate));
    }

    public final void visit(EntitySplitter splitter) {
        this.splitter = splitter;
        for (Entry entry : entries) {
            splitter.accept(entry);
        }
    }

    /** Writes the parts the splitter made (all entries as one part without a splitter). */
    public final void finish() {
        List<List<Entry>> parts = new ArrayList<List<Entry>>();
        if (splitter != null) {
            parts.addAll(splitter.parts);
        } else if (!entries.isEmpty()) {
            parts.add(entries);
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < parts.size(); i++) {
            File file = new File(folder, "part-" + now + "-" + i);
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                for (Entry entry : parts.get(i)) {
                    out.writeLong(entry.time);
                    out.writeInt(entry.direction);
                    out.writeInt(entry.type);
                    out.writeInt(entry.flags);
                    out.writeBoolean(entry.isPrivate);
                    out.writeInt(entry.data.length);
                    out.write(entry.data);
                }
            } catch (Exception e) {
                FileHelper.delete(file);
            }
        }
        entries.clear();
        splitter = null;
    }
}
