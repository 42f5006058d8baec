/*
 * Result record holding an int ret, a boolean isWangCard and three strings (productCode,
 * phoneNumber, httpInfo) at tags 0 to 4, all read with the flag false. ret and isWangCard are
 * always written, the strings only when non-null. display, displaySimple and equals cover the five
 * fields in tag order, and toString gives a one-line form with the strings quoted.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class WangCardJudge extends ProtoMessage implements Cloneable {
	static {
		SdkLoadIndicator_58.trigger();
	}


	public int ret = 0;
	/**
	 * Starts true, unlike the zero or empty starting values of the other fields, so a fresh
	 * instance writes true at tag 1.
	 */
	public boolean isWangCard = true;
	public String productCode = "";
	public String phoneNumber = "";
	public String httpInfo = "";

	/**
	 * Object.clone copies ret and isWangCard by value and shares the three immutable strings with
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
		// Each field is appended with its name, in tag order.
		DisplayBuilder db = new DisplayBuilder(builder, level);
		db.appendInt(this.ret, "ret");
		db.appendBoolean(this.isWangCard, "isWangCard");
		db.appendString(this.productCode, "productCode");
		db.appendString(this.phoneNumber, "phoneNumber");
		db.appendString(this.httpInfo, "httpInfo");
	}

	@Override
	public final void displaySimple(StringBuilder builder, int level) {
		DisplayBuilder db = new DisplayBuilder(builder, level);
		db.appendIntSimple(this.ret, true);
		db.appendBooleanSimple(this.isWangCard, true);
		db.appendStringSimple(this.productCode, true);
		db.appendStringSimple(this.phoneNumber, true);
		// httpInfo comes last, so it alone passes false.
		db.appendStringSimple(this.httpInfo, false);
	}

	@Override
	@SuppressWarnings("unused")
	public final boolean equals(Object other) {
		if (!(other instanceof WangCardJudge))
			return false;
		WangCardJudge value = (WangCardJudge) other;

		// Compares the five fields in tag order and stops at the first difference, after the
		// instanceof check has already turned away null and other types.
		return true
						&& HexUtil.equalsInt(this.ret, value.ret)
						&& HexUtil.equalsBoolean(this.isWangCard, value.isWangCard)
						&& HexUtil.equalsString(this.productCode, value.productCode)
						&& HexUtil.equalsString(this.phoneNumber, value.phoneNumber)
						&& HexUtil.equalsString(this.httpInfo, value.httpInfo)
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
		this.ret = _reader.readInt(this.ret, 0, false);
		// Unlike readInt above, readBoolean is not passed the current value, so the field's
		// starting value of true is not handed to the reader.
		this.isWangCard = _reader.readBoolean(1, false);
		this.productCode = _reader.readString(2, false);
		this.phoneNumber = _reader.readString(3, false);
		this.httpInfo = _reader.readString(4, false);
	}

	@Override
	public final String toString() {
		// The prefix differs from the class name, and string concatenation turns a null field into
		// the text null inside the quotes.
		return "SCWangCardJudge{" +
						"ret=" + ret +
						", isWangCard=" + isWangCard +
						", productCode='" + productCode + '\'' +
						", phoneNumber='" + phoneNumber + '\'' +
						", httpInfo='" + httpInfo + '\'' +
						'}';
	}


	public final void writeTo(StructWriter _writer) {
		// ret and isWangCard are written on every call, with no zero or false check.
		_writer.writeInt(this.ret, 0);
		_writer.writeBoolean(this.isWangCard, 1);
		if (this.productCode != null)
			_writer.writeString(this.productCode, 2);
		if (this.phoneNumber != null)
			_writer.writeString(this.phoneNumber, 3);
		if (this.httpInfo != null)
			_writer.writeString(this.httpInfo, 4);
	}

}
