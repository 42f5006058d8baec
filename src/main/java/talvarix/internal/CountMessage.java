/*
 * Holds a single count at tag 0 and reads it with the flag false; writeTo omits it when zero, so
 * an instance whose count is 0 writes nothing at all.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class CountMessage extends ProtoMessage {
	static {
		SdkLoadIndicator_58.trigger();
	}


	public int count = 0;

	public final ProtoMessage newInit() {
		return new CountMessage();
	}

	public final void readFrom(ProtoReader _reader) {
		this.count = _reader.readInt(this.count, 0, false);
	}


	public final void writeTo(StructWriter _writer) {
		if (this.count != 0)
			_writer.writeInt(this.count, 0);
	}

}
