/*
 * Record of four strings (name, value, source, target) and three ints (level, start, end) at tags
 * 0 to 6, all read with the flag false. writeTo emits a string only when non-null and an int only
 * when non-zero. For example, a fresh instance still writes its four initial strings at tags 0, 1,
 * 3 and 4, but none of the ints.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ReportInfo extends ProtoMessage {
	static {
		SdkLoadIndicator_58.trigger();
	}


	public String name = "";
	public String value = "";
	public int level = 0;
	public String source = "";
	public String target = "";
	public int start = 0;
	public int end = 0;

	public final ProtoMessage newInit() {
		return new ReportInfo();
	}

	public final void readFrom(ProtoReader _reader) {
		this.name = _reader.readString(0, false);
		this.value = _reader.readString(1, false);
		this.level = _reader.readInt(this.level, 2, false);
		this.source = _reader.readString(3, false);
		this.target = _reader.readString(4, false);
		this.start = _reader.readInt(this.start, 5, false);
		this.end = _reader.readInt(this.end, 6, false);
	}


	public final void writeTo(StructWriter _writer) {
		if (this.name != null)
			_writer.writeString(this.name, 0);
		if (this.value != null)
			_writer.writeString(this.value, 1);
		if (this.level != 0)
			_writer.writeInt(this.level, 2);
		if (this.source != null)
			_writer.writeString(this.source, 3);
		if (this.target != null)
			_writer.writeString(this.target, 4);
		if (this.start != 0)
			_writer.writeInt(this.start, 5);
		if (this.end != 0)
			_writer.writeInt(this.end, 6);
	}

}
