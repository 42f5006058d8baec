/*
 * Holds a type and a list of StringMapMessage at tags 0 and 1. Both are read with the flag true,
 * and both are written with no zero or null check.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ItemWrapperMessage extends ProtoMessage {
	static {
		SdkLoadIndicator_58.trigger();
	}

	static ArrayList<StringMapMessage> defaultItems = new ArrayList<StringMapMessage>();
	public int type = 0;
	public ArrayList<StringMapMessage> items = null;

	static {
		StringMapMessage defaultItem = new StringMapMessage();
		defaultItems.add(defaultItem);
	}

	public ItemWrapperMessage() {
	}

	/**
	 * Stores the given list reference as is, without copying, so later changes to that list show
	 * through items.
	 */
	public ItemWrapperMessage(int _type, ArrayList<StringMapMessage> _items) {
		this.type = _type;
		this.items = _items;
	}

	public final ProtoMessage newInit() {
		return new ItemWrapperMessage();
	}

	public final void readFrom(ProtoReader _reader) {
		this.type = _reader.readInt(this.type, 0, true);
		// defaultItems, holding one StringMapMessage built at class load, is the sample given to
		// readObject; the result is cast back to the list type.
		this.items = (ArrayList<StringMapMessage>) _reader.readObject(defaultItems, 1, true);
	}


	public final void writeTo(StructWriter _writer) {
		_writer.writeInt(this.type, 0);
		_writer.writeCollection(this.items, 1);
	}

}
