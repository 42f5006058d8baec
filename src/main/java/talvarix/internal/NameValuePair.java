/*
 * A pair of name and value strings, serialized under tags 0 and 1, compared on both strings,
 * cloned through the superclass and rendered as text in full or compact form.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class NameValuePair extends ProtoMessage implements Cloneable {

	static {
		SdkLoadIndicator_58.trigger();
	}

	public NameValuePair() {
		super();
	}

	public String name = "";
	public String value = "";

	@Override
	public void writeTo(StructWriter _os) {
		// Null strings are left out of the output; both fields start as empty strings.
		if (null != this.name) {
			_os.writeString(this.name, 0);
		}
		if (null != this.value) {
			_os.writeString(this.value, 1);
		}
	}

	@Override
	public void readFrom(ProtoReader _is) {
		// Both tags are read as optional.
		this.name = _is.readString(0, false);
		this.value = _is.readString(1, false);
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
		// A null argument or an object of another type gives false.
		if (!(obj instanceof NameValuePair)) {
			return false;
		}

		// The argument is cast only after the type check above. Only name and
		// value are compared.
		NameValuePair d = (NameValuePair) obj;
		return (HexUtil.areEqual(name, d.name)
				&& HexUtil.areEqual(value, d.value));
	}

	@Override
	public int hashCode() {
		// Each call logs a stack trace and returns 0, so every pair has the same hash code.
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void display(StringBuilder _os, int _level) {
		// The full form labels each field by name. The compact form passes true for name and false
		// for value, the last field.
		DisplayBuilder _ds = new DisplayBuilder(_os, _level);
		_ds.appendString(name, "name");
		_ds.appendString(value, "value");
	}

	@Override
	public void displaySimple(StringBuilder _os, int _level) {
		DisplayBuilder _ds = new DisplayBuilder(_os, _level);
		_ds.appendStringSimple(name, true);
		_ds.appendStringSimple(value, false);
	}
}
