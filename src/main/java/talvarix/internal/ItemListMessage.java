/*
 * Wraps a single list of ConchReportRequest at tag 0, written only when non-null and read back
 * through readObject with the flag false.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ItemListMessage extends ProtoMessage {
	static {
		SdkLoadIndicator_58.trigger();
	}

	/**
	 * Shared by all instances and filled once at class load with a single new ConchReportRequest,
	 * then passed to readObject as the sample list for tag 0.
	 */
	static ArrayList<ConchReportRequest> defaultItems = new ArrayList<ConchReportRequest>();
	public ArrayList<ConchReportRequest> items = null;

	static {
		ConchReportRequest defaultItem = new ConchReportRequest();
		defaultItems.add(defaultItem);
	}

	public final ProtoMessage newInit() {
		return new ItemListMessage();
	}

	public final void readFrom(ProtoReader _reader) {
		this.items = (ArrayList<ConchReportRequest>) _reader.readObject(defaultItems, 0, false);
	}


	public final void writeTo(StructWriter _writer) {
		if (this.items != null)
			_writer.writeCollection(this.items, 0);
	}

}
