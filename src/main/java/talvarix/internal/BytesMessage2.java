/*
 * Holds an int type, an optional byte array and a length, serialized under tags 0, 1 and 2 through
 * ProtoReader and StructWriter. readFrom fills the fields from a reader with only type read with
 * the flag true, while writeTo always writes type but skips bytes when null and length when zero.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class BytesMessage2 extends ProtoMessage {
	static {
		SdkLoadIndicator_58.trigger();
	}

	static byte[] defaultBytes = {0};

	public int type = 0;
	public byte[] bytes = null;
	public int length = 0;

	public final ProtoMessage newInit() {
		return new BytesMessage2();
	}

	public final void readFrom(ProtoReader _reader) {
		this.type = _reader.readInt(this.type, 0, true);
		this.bytes = _reader.readBytes(1, false);
		this.length = _reader.readInt(this.length, 2, false);
	}


	public final void writeTo(StructWriter _writer) {
		_writer.writeInt(this.type, 0);
		if (this.bytes != null)
			_writer.writeBytes(this.bytes, 1);
		if (this.length != 0)
			_writer.writeInt(this.length, 2);
	}

}
