/*
 * Wraps a map from Integer keys to String values at tag 0. It is read with the flag true and
 * written through writeMap with no null check.
 */
package talvarix.internal;

import java.util.HashMap;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class StringMapMessage extends ProtoMessage {
	static {
		SdkLoadIndicator_58.trigger();
	}

	/**
	 * Shared by all instances and filled once at class load with a single entry, then handed to
	 * readObject as the sample map for tag 0.
	 */
	static Map<Integer, String> defaultMap = new HashMap<Integer, String>();
	public Map<Integer, String> values = null;

	static {
		Integer _o = 0;
		String _v = "";
		defaultMap.put(_o, _v);
	}

	public StringMapMessage() {
	}

	/**
	 * Keeps the given map reference without copying it.
	 */
	public StringMapMessage(Map<Integer, String> _values) {
		this.values = _values;
	}

	public final ProtoMessage newInit() {
		return new StringMapMessage();
	}

	public final void readFrom(ProtoReader _reader) {
		this.values = (Map<Integer, String>) _reader.readObject(defaultMap, 0, true);
	}


	public final void writeTo(StructWriter _writer) {
		_writer.writeMap(this.values, 0);
	}

}
