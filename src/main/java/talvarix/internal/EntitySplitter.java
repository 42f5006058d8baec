package talvarix.internal;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkMark;

/** Groups report entries into parts of at most 64 KiB of data each, in order. */
@SdkMark(code = 58)
public final class EntitySplitter {
    static final int MAX_PART_BYTES = 64 * 1024;

    final List<List<EntityLayout.Entry>> parts = new ArrayList<List<EntityLayout.Entry>>();
    private int partBytes;

    final void accept(EntityLayout.Entry entry) {
        if (parts.isEmpty() || (partBytes > 0 && partBytes + entry.data.length > MAX_PART_BYTES)) {
            parts.add(new ArrayList<EntityLayout.Entry>());
            partBytes = 0;
        }
        parts.get(parts.size() - 1).add(entry);
        partBytes += entry.data.length;
    }
}
