/*
 * Wraps a map from String keys to KindLabel values at tag 0. It is read with the flag true through
 * readObject, with defaultMap as the sample, and written via writeMap without a null check.
 */
package talvarix.internal;

import java.util.HashMap;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ValueMapMessage extends ProtoMessage {
	static {
		SdkLoadIndicator_58.trigger();
	}

	/**
	 * Built once at class load with one entry pairing a key with a new KindLabel, and shared by
	 * every instance.
	 */
	static Map<String, KindLabel> defaultMap = new HashMap<String, KindLabel>();
	public Map<String, KindLabel> values = null;

	static {
		String _o = "";
		KindLabel _v = new KindLabel();
		defaultMap.put(_o, _v);
	}

	public final ProtoMessage newInit() {
		return new ValueMapMessage();
	}

	public final void readFrom(ProtoReader _reader) {
		this.values = (Map<String, KindLabel>) _reader.readObject(defaultMap, 0, true);
	}


	public final void writeTo(StructWriter _writer) {
		_writer.writeMap(this.values, 0);
	}

}
