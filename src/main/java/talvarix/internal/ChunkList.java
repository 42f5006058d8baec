/*
 * Carries a count, a page index and a list of ChunkMessage values under tags 0, 1 and 2. The list
 * is read through readContainer, which receives a shared one-element list. Every field is optional
 * on read, and on write it is skipped when zero or null.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ChunkList extends ProtoMessage {
    public int count;
    public int pageIndex;
    public ArrayList<ChunkMessage> items;
    /**
     * Built in the static block to hold one default ChunkMessage, and passed to readContainer as
     * the list argument for tag 2.
     */
    static ArrayList<ChunkMessage> DEFAULT_LIST;
    
    static {
        SdkLoadIndicator_58.trigger();
        ChunkList.DEFAULT_LIST = new ArrayList<ChunkMessage>();
        final ChunkMessage element = new ChunkMessage();
        ChunkList.DEFAULT_LIST.add(element);
    }
    
    public ChunkList() {
        this.count = 0;
        this.pageIndex = 0;
        this.items = null;
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        this.count = pr.readInt(this.count, 0, false);
        this.pageIndex = pr.readInt(this.pageIndex, 1, false);
        // The container result is cast unchecked to ArrayList<ChunkMessage>.
        this.items = (ArrayList<ChunkMessage>)pr.readContainer(ChunkList.DEFAULT_LIST, 2, false);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        // A fresh ChunkList (count 0, pageIndex 0, items null) writes nothing at all.
        if (this.count != 0) {
            so.writeInt(this.count, 0);
        }
        if (this.pageIndex != 0) {
            so.writeInt(this.pageIndex, 1);
        }
        if (this.items != null) {
            so.writeCollection(this.items, 2);
        }
    }
    
    @Override
    public final ProtoMessage newInit() {
        return new ChunkList();
    }
}
