/*
 * Pairs an int code with a string message at tags 0 and 1; writeTo always emits the code but emits
 * the message only when it is non-null, and readFrom reads both with the flag false.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class CodeMessage extends ProtoMessage {
	static {
		SdkLoadIndicator_58.trigger();
	}


	public int code = 0;
	public String message = "";

	public final ProtoMessage newInit() {
		return new CodeMessage();
	}

	public final void readFrom(ProtoReader _reader) {
		this.code = _reader.readInt(this.code, 0, false);
		this.message = _reader.readString(1, false);
	}


	public final void writeTo(StructWriter _writer) {
		_writer.writeInt(this.code, 0);
		if (this.message != null)
			_writer.writeString(this.message, 1);
	}

}
