/*
 * Holds a type, a list of PacketHeader items and a count at tags 0, 1 and 2. writeTo skips type
 * and count when zero and items when null, and readFrom reads all three with the flag false.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ItemListHolder extends ProtoMessage {
	static {
		SdkLoadIndicator_58.trigger();
	}

	/**
	 * Shared by all instances, seeded once at class load by the static block below with one new
	 * PacketHeader, and handed to readObject for tag 1, whose result is cast back to the list
	 * type.
	 */
	static ArrayList<PacketHeader> defaultItems = new ArrayList<PacketHeader>();
	public int type = 0;
	public ArrayList<PacketHeader> items = null;
	public int count = 0;

	static {
		PacketHeader defaultItem = new PacketHeader();
		defaultItems.add(defaultItem);
	}

	public final ProtoMessage newInit() {
		return new ItemListHolder();
	}

	public final void readFrom(ProtoReader _reader) {
		this.type = _reader.readInt(this.type, 0, false);
		this.items = (ArrayList<PacketHeader>) _reader.readObject(defaultItems, 1, false);
		this.count = _reader.readInt(this.count, 2, false);
	}


	public final void writeTo(StructWriter _writer) {
		if (this.type != 0)
			_writer.writeInt(this.type, 0);
		if (this.items != null)
			_writer.writeCollection(this.items, 1);
		if (this.count != 0)
			_writer.writeInt(this.count, 2);
	}

}
