/*
 * Holds an int ret, two strings data and keyData, and a long timeStamp at tags 0 to 3. ret and
 * timeStamp are always written and the strings only when non-null, while ret alone is read with
 * the flag true. display, displaySimple and equals cover the same four fields in tag order.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class KeyDataResponse extends ProtoMessage implements Cloneable {
	static {
		SdkLoadIndicator_58.trigger();
	}


	public int ret = 0;
	public String data = "";
	public String keyData = "";
	public long timeStamp = 0L;

	/**
	 * Object.clone copies the int and the long by value and shares the two immutable strings with
	 * the original.
	 */
	@Override
	public final Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
		}
		return o;
	}

	@Override
	public final void display(StringBuilder builder, int level) {
		DisplayBuilder db = new DisplayBuilder(builder, level);
		db.appendInt(this.ret, "ret");
		db.appendString(this.data, "data");
		db.appendString(this.keyData, "keyData");
		db.appendLong(this.timeStamp, "timeStamp");
	}

	@Override
	public final void displaySimple(StringBuilder builder, int level) {
		DisplayBuilder db = new DisplayBuilder(builder, level);
		db.appendIntSimple(this.ret, true);
		db.appendStringSimple(this.data, true);
		db.appendStringSimple(this.keyData, true);
		// timeStamp comes last, so it alone passes false.
		db.appendLongSimple(this.timeStamp, false);
	}

	@Override
	@SuppressWarnings("unused")
	public final boolean equals(Object other) {
		if (!(other instanceof KeyDataResponse))
			return false;
		// The cast follows the instanceof check, so null or any other type has already returned
		// false.
		KeyDataResponse value = (KeyDataResponse) other;

		// Compares ret, data, keyData and timeStamp in that order and stops at the first
		// difference.
		return true
						&& HexUtil.equalsInt(this.ret, value.ret)
						&& HexUtil.equalsString(this.data, value.data)
						&& HexUtil.equalsString(this.keyData, value.keyData)
						&& HexUtil.equalsLong(this.timeStamp, value.timeStamp)
		;
	}

	@Override
	@SuppressWarnings("unused")
	public final int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		int hashResult = 0;
		return hashResult;

	}

	public final void readFrom(ProtoReader _reader) {
		this.ret = _reader.readInt(this.ret, 0, true);
		this.data = _reader.readString(1, false);
		this.keyData = _reader.readString(2, false);
		this.timeStamp = _reader.readLong(this.timeStamp, 3, false);
	}


	public final void writeTo(StructWriter _writer) {
		_writer.writeInt(this.ret, 0);
		if (this.data != null)
			_writer.writeString(this.data, 1);
		if (this.keyData != null)
			_writer.writeString(this.keyData, 2);
		// timeStamp has no zero check, so a value of 0L is still written at tag 3.
		_writer.writeLong(this.timeStamp, 3);
	}

}
