/*
 * A message holding one string list at field tag 0, used by CommandHandler as the decoded form of
 * response payloads. readFrom reads the list, passing defaultList, a one-element list containing
 * an empty string, as the default argument. writeTo writes the list only when it is non-null, so
 * an unset list writes nothing.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class StringListStruct extends ProtoMessage {
    static ArrayList<String> defaultList = new ArrayList<>();
    public ArrayList<String> list = null;

    static {
        SdkLoadIndicator_58.trigger();
        defaultList.add("");
    }

    @Override
    public final ProtoMessage newInit() {
        return new StringListStruct();
    }

    @Override
    public final void readFrom(ProtoReader protoReader) {
        this.list = (ArrayList) protoReader.read(defaultList, 0, false);
    }

    @Override
    public final void writeTo(StructWriter structWriter) {
        ArrayList<String> arrayList = this.list;
        if (arrayList != null) {
            structWriter.write(arrayList, 0);
        }
    }
}
