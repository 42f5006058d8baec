/*
 * A single-string message holding a phone number, written and read as required tag 0, with
 * equality on that string, cloning through the superclass and full or compact text output.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PhoneInfo extends ProtoMessage implements Cloneable {

	static {
		SdkLoadIndicator_58.trigger();
	}

	public PhoneInfo() {
		super();
	}

	public String phoneNumber = "";

	@Override
	public void writeTo(StructWriter _os) {
		// The number is written unconditionally, even when it is an empty string.
		_os.writeString(this.phoneNumber, 0);
	}

	@Override
	public void readFrom(ProtoReader _is) {
		this.phoneNumber = _is.readString(0, true);
	}

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			assert (false);
		}
		return o;
	}

	@Override
	public boolean equals(Object obj) {
		// Returns false for null and for other types; otherwise equality depends only on
		// phoneNumber, compared through HexUtil.areEqual.
		if (!(obj instanceof PhoneInfo)) {
			return false;
		}

		PhoneInfo d = (PhoneInfo) obj;
		return (HexUtil.areEqual(phoneNumber, d.phoneNumber));
	}

	@Override
	public int hashCode() {
		// Each call logs a stack trace and returns 0, so all instances share one hash code.
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void display(StringBuilder _os, int _level) {
		DisplayBuilder _ds = new DisplayBuilder(_os, _level);
		// The number is shown under the label phoneNum, not under the field name.
		_ds.appendString(phoneNumber, "phoneNum");
	}

	@Override
	public void displaySimple(StringBuilder _os, int _level) {
		DisplayBuilder _ds = new DisplayBuilder(_os, _level);
		_ds.appendStringSimple(phoneNumber, false);
	}
}
