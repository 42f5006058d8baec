/*
 * Request carrying five strings (phoneNumber, id, imsi, code and reqKey) at tags 0 to 4.
 * phoneNumber is the only field read with the flag true and the only one written without a null
 * check; the other four are skipped on write when null. clone gives a shallow copy, and display,
 * displaySimple and equals go through the five fields in tag order.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PhoneVerifyRequest extends ProtoMessage implements Cloneable {
	static {
		SdkLoadIndicator_58.trigger();
	}


	public String phoneNumber = "";
	public String id = "";
	public String imsi = "";
	public String code = "";
	public String reqKey = "";

	/**
	 * Every field is a String, so the shallow copy from Object.clone shares the same string
	 * objects with the original.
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
		// Each field is appended with its name through a single DisplayBuilder, in tag order.
		DisplayBuilder db = new DisplayBuilder(builder, level);
		db.appendString(this.phoneNumber, "phoneNumber");
		db.appendString(this.id, "id");
		db.appendString(this.imsi, "imsi");
		db.appendString(this.code, "code");
		db.appendString(this.reqKey, "reqKey");
	}

	@Override
	public final void displaySimple(StringBuilder builder, int level) {
		DisplayBuilder db = new DisplayBuilder(builder, level);
		db.appendStringSimple(this.phoneNumber, true);
		db.appendStringSimple(this.id, true);
		db.appendStringSimple(this.imsi, true);
		db.appendStringSimple(this.code, true);
		// reqKey is the last field, so it alone passes false.
		db.appendStringSimple(this.reqKey, false);
	}

	@Override
	@SuppressWarnings("unused")
	public final boolean equals(Object other) {
		// Returns false for null or any other type; otherwise compares each pair with
		// HexUtil.equalsString and stops at the first mismatch.
		if (!(other instanceof PhoneVerifyRequest))
			return false;
		PhoneVerifyRequest value = (PhoneVerifyRequest) other;

		return true
						&& HexUtil.equalsString(this.phoneNumber, value.phoneNumber)
						&& HexUtil.equalsString(this.id, value.id)
						&& HexUtil.equalsString(this.imsi, value.imsi)
						&& HexUtil.equalsString(this.code, value.code)
						&& HexUtil.equalsString(this.reqKey, value.reqKey)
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
		this.phoneNumber = _reader.readString(0, true);
		this.id = _reader.readString(1, false);
		this.imsi = _reader.readString(2, false);
		this.code = _reader.readString(3, false);
		this.reqKey = _reader.readString(4, false);
	}


	public final void writeTo(StructWriter _writer) {
		// Tags 0 to 4 here must line up with those in readFrom. phoneNumber is passed to the
		// writer without a null check.
		_writer.writeString(this.phoneNumber, 0);
		if (this.id != null)
			_writer.writeString(this.id, 1);
		if (this.imsi != null)
			_writer.writeString(this.imsi, 2);
		if (this.code != null)
			_writer.writeString(this.code, 3);
		if (this.reqKey != null)
			_writer.writeString(this.reqKey, 4);
	}

}
