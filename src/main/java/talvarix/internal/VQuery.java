/*
 * A message holding an optional list of BusiData items under tag 0, with list equality, cloning
 * through the superclass and list rendering in full or compact form.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class VQuery extends ProtoMessage implements Cloneable {

	public VQuery() {
		super();
	}

	/**
	 * Null until it is set or read; a null list is not written.
	 */
	public ArrayList<BusiData> items = null;

	@Override
	public void writeTo(StructWriter _os) {
		if (null != this.items) {
			_os.writeCollection(this.items, 0);
		}
	}

	@Override
	public void readFrom(ProtoReader _is) {
		// defaultItems, a one-element list, is passed to readObject with tag 0, and the result is
		// cast to the list type.
		this.items = (ArrayList<BusiData>) _is.readObject(defaultItems, 0, false);
	}

	/**
	 * Filled once in the static block below with a single new BusiData.
	 */
	static ArrayList<BusiData> defaultItems;

	static {
		SdkLoadIndicator_58.trigger();
		defaultItems = new ArrayList<BusiData>();
		BusiData tmp1 = new BusiData();
		defaultItems.add(tmp1);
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
		if (!(obj instanceof VQuery)) {
			return false;
		}

		VQuery d = (VQuery) obj;
		return (HexUtil.areEqual(items, d.items));
	}

	@Override
	public int hashCode() {
		try {
			// Each call prints a stack trace and returns 0, whatever the list holds.
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void display(StringBuilder _os, int _level) {
		DisplayBuilder _ds = new DisplayBuilder(_os, _level);
		// The full form labels the list vQuery.
		_ds.appendList(items, "vQuery");
	}

	@Override
	public void displaySimple(StringBuilder _os, int _level) {
		DisplayBuilder _ds = new DisplayBuilder(_os, _level);
		_ds.appendListSimple(items, false);
	}
}
