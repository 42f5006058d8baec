/*
 * Carries eight string identifiers (pip, ip, channel, imei, imsi, idfa, id, idfv) at tags 0
 * through 7. readFrom and writeTo map each field to the same tag. pip is the only field read with
 * the flag true and the only one written without a null check; the rest are skipped on write when
 * null. display and displaySimple render the same eight fields in tag order, and equals compares
 * all eight.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class DeviceIdsRequest extends ProtoMessage implements Cloneable {
	static {
		SdkLoadIndicator_58.trigger();
	}


	public String pip = "";
	public String ip = "";
	public String channel = "";
	public String imei = "";
	public String imsi = "";
	public String idfa = "";
	public String id = "";
	public String idfv = "";

	/**
	 * Object.clone makes a shallow field-by-field copy; every field here is a String, so the copy
	 * shares the same immutable string objects with the original.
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

	/**
	 * Appends each field together with its name through one DisplayBuilder, in tag order;
	 * displaySimple below passes the same values without names.
	 */
	@Override
	public final void display(StringBuilder builder, int level) {
		DisplayBuilder db = new DisplayBuilder(builder, level);
		db.appendString(this.pip, "pip");
		db.appendString(this.ip, "ip");
		db.appendString(this.channel, "channel");
		db.appendString(this.imei, "imei");
		db.appendString(this.imsi, "imsi");
		db.appendString(this.idfa, "idfa");
		db.appendString(this.id, "id");
		db.appendString(this.idfv, "idfv");
	}

	@Override
	public final void displaySimple(StringBuilder builder, int level) {
		DisplayBuilder db = new DisplayBuilder(builder, level);
		db.appendStringSimple(this.pip, true);
		db.appendStringSimple(this.ip, true);
		db.appendStringSimple(this.channel, true);
		db.appendStringSimple(this.imei, true);
		db.appendStringSimple(this.imsi, true);
		db.appendStringSimple(this.idfa, true);
		db.appendStringSimple(this.id, true);
		// Only the last field passes false, unlike the seven before it; if a field is appended, it
		// becomes the last and should take the false.
		db.appendStringSimple(this.idfv, false);
	}

	@Override
	@SuppressWarnings("unused")
	public final boolean equals(Object other) {
		// instanceof is false for null and for any other class, so both cases return false before
		// the cast.
		if (!(other instanceof DeviceIdsRequest))
			return false;
		DeviceIdsRequest value = (DeviceIdsRequest) other;

		// Fields are compared in tag order with short-circuit &&, so the first mismatch ends the
		// check; the leading true only lets every condition line take the same form.
		return true
						&& HexUtil.equalsString(this.pip, value.pip)
						&& HexUtil.equalsString(this.ip, value.ip)
						&& HexUtil.equalsString(this.channel, value.channel)
						&& HexUtil.equalsString(this.imei, value.imei)
						&& HexUtil.equalsString(this.imsi, value.imsi)
						&& HexUtil.equalsString(this.idfa, value.idfa)
						&& HexUtil.equalsString(this.id, value.id)
						&& HexUtil.equalsString(this.idfv, value.idfv)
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
		// pip is read with the flag true, the other seven with false.
		this.pip = _reader.readString(0, true);
		this.ip = _reader.readString(1, false);
		this.channel = _reader.readString(2, false);
		this.imei = _reader.readString(3, false);
		this.imsi = _reader.readString(4, false);
		this.idfa = _reader.readString(5, false);
		this.id = _reader.readString(6, false);
		this.idfv = _reader.readString(7, false);
	}


	public final void writeTo(StructWriter _writer) {
		// pip goes to the writer without a null check, while each later field is skipped when
		// null; the tag numbers must stay in step with readFrom.
		_writer.writeString(this.pip, 0);
		if (this.ip != null)
			_writer.writeString(this.ip, 1);
		if (this.channel != null)
			_writer.writeString(this.channel, 2);
		if (this.imei != null)
			_writer.writeString(this.imei, 3);
		if (this.imsi != null)
			_writer.writeString(this.imsi, 4);
		if (this.idfa != null)
			_writer.writeString(this.idfa, 5);
		if (this.id != null)
			_writer.writeString(this.id, 6);
		if (this.idfv != null)
			_writer.writeString(this.idfv, 7);
	}

}
