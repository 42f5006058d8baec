/*
 * Login response message with five fields at tags 0 to 4, plus cloning, equality and two text
 * renderings. writeTo writes all five fields unconditionally, and readFrom reads tags 0 to 3 with
 * true and renewalTime with false. display and displaySimple feed the fields to a DisplayBuilder
 * in the same order as the tags.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// login response with bind account list

@SdkMark(code = 58)
public final class LoginResponse2 extends ProtoMessage implements Cloneable {
    static {
        SdkLoadIndicator_58.trigger();
    }

    private static final boolean assertionsOff = !LoginResponse2.class.desiredAssertionStatus();

    static int instanceCount = 0;

    public int retCode = 0;
    public long accountId = 0;
    public String loginkey = "";
    public ArrayList<BindAccountRequest> bindAccountList = null;
    public int renewalTime = 0;

    /**
     * Shared static template for the tag 3 list read, holding one default BindAccountRequest.
     */
    static ArrayList<BindAccountRequest> defaultAccounts = new ArrayList<BindAccountRequest>();

    static {
        defaultAccounts.add(new BindAccountRequest());
    }

    @Override
    public final Object clone() {
        Object o = null;
        try {
            // Object.clone makes a shallow copy, so the clone and the original share the same
            // bindAccountList object.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning fails, an AssertionError is thrown only when assertions are enabled for
            // this class; otherwise clone returns null.
            if (!assertionsOff) {
                throw new AssertionError();
            }
        }
        return o;
    }

    @Override
    public final void display(StringBuilder sb, int indent) {
        DisplayBuilder db = new DisplayBuilder(sb, indent);
        db.displayInt(this.retCode, "retCode");
        db.displayLong(this.accountId, "accountId");
        db.displayString(this.loginkey, "loginkey");
        db.displayCollection(this.bindAccountList, "bindAccountList");
        db.displayInt(this.renewalTime, "renewalTime");
    }

    @Override
    public final void displaySimple(StringBuilder sb, int indent) {
        DisplayBuilder db = new DisplayBuilder(sb, indent);
        db.displaySimpleInt(this.retCode, true);
        db.displaySimpleLong(this.accountId, true);
        db.displaySimpleString(this.loginkey, true);
        db.displaySimpleCollection(this.bindAccountList, true);
        // The flag is true for every field except the final one, renewalTime.
        db.displaySimpleInt(this.renewalTime, false);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof LoginResponse2)) {
            return false;
        }
        LoginResponse2 that = (LoginResponse2) other;
        // The class is final, so instanceof admits only LoginResponse2 objects; a null argument
        // fails the check and yields false.
        return HexUtil.equalInts(this.retCode, that.retCode) && HexUtil.equalLongs(this.accountId, that.accountId) && HexUtil.equalObjects(this.loginkey, that.loginkey) && HexUtil.equalObjects(this.bindAccountList, that.bindAccountList) && HexUtil.equalInts(this.renewalTime, that.renewalTime);
    }

    @Override
    public final int hashCode() {
        // Every instance hashes to 0 after a stack trace is printed, which still gives equal
        // objects equal hashes.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.retCode = reader.readInt(this.retCode, 0, true);
        this.accountId = reader.readLong(this.accountId, 1, true);
        this.loginkey = reader.readString(2, true);
        this.bindAccountList = (ArrayList<BindAccountRequest>) reader.readValue(defaultAccounts, 3, true);
        this.renewalTime = reader.readInt(this.renewalTime, 4, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        writer.writeInt(this.retCode, 0);
        writer.writeLong(this.accountId, 1);
        writer.writeString(this.loginkey, 2);
        writer.writeCollection(this.bindAccountList, 3);
        writer.writeInt(this.renewalTime, 4);
    }
}
