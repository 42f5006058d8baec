/*
 * Message holding one list of Stats at tag 0. readFrom assigns whatever readValue returns, using
 * the shared defaultItems template. writeTo emits the list only when it is non-null, so a null
 * list writes nothing at all.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// container of Stats items

@SdkMark(code = 58)
public final class ItemContainer extends ProtoMessage {

    static {
        SdkLoadIndicator_58.trigger();
    }

    public ArrayList<Stats> items = null;

    /**
     * Template handed to the reader for tag 0. It holds one default Stats.
     */
    static ArrayList<Stats> defaultItems = new ArrayList<Stats>();

    static {
        defaultItems.add(new Stats());
    }

    @Override
    public final ProtoMessage newInit() {
        return new ItemContainer();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.items = (ArrayList<Stats>) reader.readValue(defaultItems, 0, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        if (this.items != null) {
            writer.writeCollection(this.items, 0);
        }
    }
}
