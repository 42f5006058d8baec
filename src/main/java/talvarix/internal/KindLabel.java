/*
 * A message of kind, level and label that is always written under tags 0 to 2 and read with each
 * tag marked required.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class KindLabel extends ProtoMessage{

	static {
		SdkLoadIndicator_58.trigger();
	}

	public KindLabel() {
		super();
	}

	@Override
	public ProtoMessage newInit() {
		// Returns a new instance with default values, not a copy of this one.
		return new KindLabel();
	}

	public int kind = 0;
	public int level = 0;
	public String label = "";

	@Override
	public void writeTo(StructWriter _os) {
		_os.writeInt(this.kind, 0);
		_os.writeInt(this.level, 1);
		_os.writeString(this.label, 2);
	}

	@Override
	public void readFrom(ProtoReader _is) {
		// The numeric reads also pass the current field value along with the tag.
		this.kind = _is.readInt(this.kind, 0, true);
		this.level = _is.readInt(this.level, 1, true);
		this.label = _is.readString(2, true);
	}
}
