/*
 * A two-field message of key and count whose serialization skips default-like values, with newInit
 * returning a fresh instance.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class CountedKey extends ProtoMessage{

	static {
		SdkLoadIndicator_58.trigger();
	}

	public CountedKey() {
		super();
	}

	@Override
	public ProtoMessage newInit() {
		return new CountedKey();
	}

	public String key = "";
	public int count = 0;

	@Override
	public void writeTo(StructWriter _os) {
		// A null key is left out of the output.
		if (null != this.key) {
			_os.writeString(this.key, 0);
		}
		// A zero count, the default, is not written.
		if (0 != this.count) {
			_os.writeInt(this.count, 1);
		}
	}

	@Override
	public void readFrom(ProtoReader _is) {
		// Both reads pass false, so either tag may be absent.
		this.key = _is.readString(0, false);
		this.count = _is.readInt(this.count, 1, false);
	}
}
