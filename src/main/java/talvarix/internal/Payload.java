/*
 * A message of flag, data, tag and extra fields, each written only when it is non-zero or non-null
 * and read as optional under tags 0 to 3.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class Payload extends ProtoMessage{

	public Payload() {
		super();
	}

	@Override
	public ProtoMessage newInit() {
		return new Payload();
	}

	public int flag = 0;
	public byte data[] = null;
	public String tag = "";
	public int extra = 0;

	@Override
	public void writeTo(StructWriter _os) {
		// Zero ints and null references are left out. The empty default tag is not null, so it is
		// still written.
		if (0 != this.flag) {
			_os.writeInt(this.flag, 0);
		}
		if (null != this.data) {
			_os.writeBytes(this.data, 1);
		}
		if (null != this.tag) {
			_os.writeString(this.tag, 2);
		}
		if (0 != this.extra) {
			_os.writeInt(this.extra, 3);
		}
	}

	@Override
	public void readFrom(ProtoReader _is) {
		this.flag = _is.readInt(this.flag, 0, false);
		this.data = _is.readBytes(1, false);
		this.tag = _is.readString(2, false);
		this.extra = _is.readInt(this.extra, 3, false);
	}

	/**
	 * A single zero byte, set once in the static block below; no method in this class reads it.
	 */
	static byte[] defaultData;

	static {
		SdkLoadIndicator_58.trigger();
		defaultData = new byte[1];
		defaultData[0] = (byte) 0;
	}
}
