/*
 * A message with retCode, timeStamp and sign fields, serialized under tags 0 to 2, with
 * field-by-field equality, cloning through the superclass and full or compact text output.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class AuthResult2 extends ProtoMessage implements Cloneable {

	static {
		SdkLoadIndicator_58.trigger();
	}

	public AuthResult2() {
		super();
	}

	/**
	 * These defaults stay in place until readFrom overwrites them.
	 */
	public int retCode = 0;
	public long timeStamp = 0L;
	public String sign = "";

	@Override
	public void writeTo(StructWriter _os) {
		// Every field is written whatever its value, each under its own tag from 0 to 2.
		_os.writeInt(this.retCode, 0);
		_os.writeLong(this.timeStamp, 1);
		_os.writeString(this.sign, 2);
	}

	@Override
	public void readFrom(ProtoReader _is) {
		// Each read passes true, marking the tag as required. The numeric reads also pass the
		// current field value.
		this.retCode = _is.readInt(this.retCode, 0, true);
		this.timeStamp = _is.readLong(this.timeStamp, 1, true);
		this.sign = _is.readString(2, true);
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
		// A null argument fails the instanceof check, so the result is false.
		if (!(obj instanceof AuthResult2)) {
			return false;
		}

		AuthResult2 d = (AuthResult2) obj;
		// Compares all three fields.
		return (HexUtil.areEqualInt(retCode, d.retCode)
				&& HexUtil.areEqualLong(timeStamp, d.timeStamp)
				&& HexUtil.areEqual(sign, d.sign));
	}

	@Override
	public int hashCode() {
		// Each call prints a stack trace and returns 0, so all instances share one hash code.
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
		_ds.appendInt(retCode, "retCode");
		_ds.appendLong(timeStamp, "timeStamp");
		_ds.appendString(sign, "sign");
	}

	@Override
	public void displaySimple(StringBuilder _os, int _level) {
		DisplayBuilder _ds = new DisplayBuilder(_os, _level);
		// Each field except the last passes true; sign, the last one, passes false.
		_ds.appendIntSimple(retCode, true);
		_ds.appendLongSimple(timeStamp, true);
		_ds.appendStringSimple(sign, false);
	}
}
