package com.zaltatro.fanxing.pro.getstream;

import java.util.ArrayList;
import java.util.List;

/**
 * The play addresses of one live room's stream and the room's layout (the view mode). The sources
 * are handed out in turn by nextStreamSrc(); rewind() starts again from the first.
 */
public class StreamInfo {
    private final int layout;
    private final List<String> streamSrcs;
    private int index;

    public StreamInfo(int layout, List<String> streamSrcs) {
        this.layout = layout;
        this.streamSrcs = streamSrcs == null ? new ArrayList<String>() : new ArrayList<String>(streamSrcs);
    }

    public int getLayout() {
        return layout;
    }

    /** The next source to try, or null when all were handed out. */
    public String nextStreamSrc() {
        return index < streamSrcs.size() ? streamSrcs.get(index++) : null;
    }

    public void rewind() {
        index = 0;
    }
}
