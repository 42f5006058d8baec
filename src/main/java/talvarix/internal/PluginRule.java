/*
 * Serialisable message that pairs a plugin name with a list of name/value conditions. It is
 * written and read by field tag (0 for plugin, 1 for conditions), and has text forms for display.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PluginRule extends ProtoMessage implements Cloneable {
	/**
	 * A one-element template list that readFrom passes to readObject so it knows the element type
	 * for tag 1; it is built once in the static block.
	 */
	static ArrayList<NameValuePair> defaultEntries = null;
	private static final boolean assertionsOff;

	static {
		SdkLoadIndicator_58.trigger();
		// Cached once so clone can choose between throwing and quietly returning null.
		assertionsOff = !PluginRule.class.desiredAssertionStatus();
		defaultEntries = new ArrayList<NameValuePair>();
		NameValuePair obj = new NameValuePair();
		defaultEntries.add(obj);
	}

	public ArrayList<NameValuePair> conditions = null;

	public String plugin = "";

	@Override
	public final Object clone() {
		Object o = null;
		try {
			// If super.clone is not supported, the result stays null when assertions are off and
			// an AssertionError is thrown when they are on.
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			if (!PluginRule.assertionsOff) {
				throw new AssertionError();
			}
		}
		return o;
	}

	@Override
	public final void display(StringBuilder sb, int level) {
		DisplayBuilder dBuilder = new DisplayBuilder(sb, level);
		dBuilder.appendString(this.plugin, "plugin");
		// The label "vCodition" is written as given and differs from the field name.
		dBuilder.appendList(this.conditions, "vCodition");
	}

	@Override
	public final void displaySimple(StringBuilder sb, int level) {
		DisplayBuilder dBuilder = new DisplayBuilder(sb, level);
		dBuilder.appendSimple(this.plugin, true);
		dBuilder.appendListSimple(this.conditions, false);
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof PluginRule))
			return false;
		// Null and any type other than PluginRule compare unequal.
		PluginRule other = (PluginRule)obj;
		return HexUtil.isEqual(this.plugin, other.plugin)
				&& HexUtil.isEqual(this.conditions, other.conditions);
	}

	@Override
	public final int hashCode() {
		try {
			// Every instance hashes to 0, which stays consistent with equals; the stack trace is
			// printed on each call.
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public final void readFrom(ProtoReader bs) {
		this.plugin = bs.readString(0, false);
		// Both tags are read as not required.
		this.conditions = (ArrayList<NameValuePair>)bs.readObject(defaultEntries, 1, false);
	}

	@Override
	public final void writeTo(StructWriter bs) {
		// Null fields are skipped, so a null plugin or null conditions list writes no tag at all.
		if (this.plugin != null) {
			bs.writeString(this.plugin, 0);
		}
		if (this.conditions != null) {
			bs.writeCollection(this.conditions, 1);
		}
	}
}
