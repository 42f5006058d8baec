/*
 * A message of four int fields and a byte payload, with every field written and read as required
 * under tags 0 to 4, and newInit returning a fresh instance.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PacketHeader extends ProtoMessage{

	public PacketHeader() {
		super();
	}

	@Override
	public ProtoMessage newInit() {
		return new PacketHeader();
	}

	public int code = 0;
	public int level = 0;
	public int count = 0;
	public int size = 0;
	/**
	 * Starts as null, and readFrom replaces it with the array read from tag 4.
	 */
	public byte payload[] = null;

	@Override
	public void writeTo(StructWriter _os) {
		_os.writeInt(this.code, 0);
		_os.writeInt(this.level, 1);
		_os.writeInt(this.count, 2);
		_os.writeInt(this.size, 3);
		_os.writeBytes(this.payload, 4);
	}

	@Override
	public void readFrom(ProtoReader _is) {
		this.code = _is.readInt(this.code, 0, true);
		this.level = _is.readInt(this.level, 1, true);
		this.count = _is.readInt(this.count, 2, true);
		this.size = _is.readInt(this.size, 3, true);
		this.payload = _is.readBytes(4, true);
	}

	/**
	 * A one-byte array set to zero once, at class initialization; no method in this class reads
	 * it.
	 */
	static byte[] defaultPayload;

	static {
		SdkLoadIndicator_58.trigger();
		defaultPayload = new byte[1];
		defaultPayload[0] = (byte) 0;
	}
}
