/*
 * Serializable message holding an account type and an account string for a bind request. writeTo
 * and readFrom use field tags 0 and 1 in the same order, so the tags must stay paired between the
 * two methods. display and displaySimple print the same two fields. equals compares both fields,
 * and clone makes a field copy through Object.clone.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class BindAccountRequest
        extends ProtoMessage
        implements Cloneable
{
    static int
        cache_bindAccountType;

    public int
        bindAccountType = AccountType.defaultType.value;

    public String
        bindAccount = "";

    static
    {
        SdkLoadIndicator_58.trigger();
        cache_bindAccountType = 0;
    }

    @Override
	public final void writeTo(StructWriter structWriter) {
		structWriter.writeInt(bindAccountType, 0);
        structWriter.writeString(bindAccount, 1);
	}

    @Override
	public final void readFrom(ProtoReader protoReader) {
		// The tag passed on each read must match the tag the field was written with in writeTo.
		bindAccountType = protoReader.readInt(bindAccountType, 0, true);
        bindAccount = protoReader.readString(1, true);
	}

    @Override
	public final void displaySimple(StringBuilder stringBuilder, int p2) {
		DisplayBuilder dispBuilder = new DisplayBuilder(stringBuilder, p2);
        // The trailing boolean is false only for the last field appended.
        dispBuilder.appendIntSimple(bindAccountType, true);
        dispBuilder.appendStringSimple(bindAccount, false);
	}

    @Override
	public final void display(StringBuilder stringBuilder, int p2) {
		DisplayBuilder dispBuilder = new DisplayBuilder(stringBuilder, p2);
        dispBuilder.appendInt(bindAccountType, "bindAccountType");
        dispBuilder.appendString(bindAccount, "bindAccount");
	}

    @Override
	public final Object clone() {
		Object objBuf = null;

        try {
            objBuf = super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone() does not throw here; the catch only
            // satisfies the checked exception.
            assert false;
        }

        return objBuf;
	}

    @Override
	public final int hashCode() {
		// Prints a stack trace on every call and returns 0, so equal objects share a hash code, as
		// equals requires.
		try
        {
            throw new java.lang.Exception("Need define key first!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
	}

    @Override
	public final boolean equals(Object obj) {
		// Also rejects null, since instanceof is false for null.
		if (!(obj instanceof BindAccountRequest))
            return false;

        BindAccountRequest thiz = this;
        BindAccountRequest other = (BindAccountRequest) obj;

        return 
        	EqualsUtil.isEqual(thiz.bindAccountType, other.bindAccountType)
            && EqualsUtil.isEqual(thiz.bindAccount, other.bindAccount);
	}
}
