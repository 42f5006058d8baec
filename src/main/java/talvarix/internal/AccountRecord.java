/*
 * Holds an account's identity, contact details, progress counters, currency amounts and a nested
 * VersionTriple as one tagged message. readFrom fills the twenty-one instance fields from a
 * ProtoReader under tags 0 through 20, and writeTo sends them to a StructWriter under the same
 * tags in the same order. Every field except accountId is written only when it is non-null or
 * non-zero. Because the constructor sets strings to "" rather than null, a freshly built record
 * still writes its empty strings but none of its zero numbers and no version.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class AccountRecord extends ProtoMessage {
    /**
     * Tag 0. It is the one field read with the flag set to true and the one field written with no
     * null check.
     */
    public String accountId;
    public String nickname;
    public String avatarUrl;
    public String region;
    public String email;
    public String phone;
    public String address;
    public int level;
    public int rank;
    /**
     * Tag 9. It starts as null, so a new record writes no version until one is assigned or read.
     */
    public VersionTriple version;
    /**
     * Shared by every AccountRecord. It is created on the first readFrom call and reused by every
     * later call.
     */
    static VersionTriple DEFAULT_VERSION;
    public String title;
    public String description;
    public int score;
    public int gold;
    public int gems;
    public int wins;
    public String tag;
    public short flagShort;
    public double ratio;
    public double weight;
    public String note;
    
    static {
        SdkLoadIndicator_58.trigger();
    }
    
    public AccountRecord() {
        this.accountId = "";
        this.nickname = "";
        this.avatarUrl = "";
        this.region = "";
        this.email = "";
        this.phone = "";
        this.address = "";
        this.level = 0;
        this.rank = 0;
        this.version = null;
        this.title = "";
        this.description = "";
        this.score = 0;
        this.gold = 0;
        this.gems = 0;
        this.wins = 0;
        this.tag = "";
        this.flagShort = 0;
        this.ratio = 0.0;
        this.weight = 0.0;
        this.note = "";
    }
    
    /**
     * Numeric reads pass the field's current value as their first argument. String reads pass only
     * the tag and the flag, so each string is replaced by whatever the reader returns.
     */
    @Override
    public final void readFrom(final ProtoReader pr) {
        this.accountId = pr.readString(0, true);
        this.nickname = pr.readString(1, false);
        this.avatarUrl = pr.readString(2, false);
        this.region = pr.readString(3, false);
        this.email = pr.readString(4, false);
        this.phone = pr.readString(5, false);
        this.address = pr.readString(6, false);
        this.level = pr.readInt(this.level, 7, false);
        this.rank = pr.readInt(this.rank, 8, false);
        // The shared instance is checked and created here, inside readFrom, rather than in the
        // static block. It must exist before the tag 9 read below receives it.
        if (AccountRecord.DEFAULT_VERSION == null) {
            AccountRecord.DEFAULT_VERSION = new VersionTriple();
        }
        // The reader gets the shared instance, not this record's own version, and its result is
        // cast to VersionTriple.
        this.version = (VersionTriple)pr.readStruct(AccountRecord.DEFAULT_VERSION, 9, false);
        this.title = pr.readString(10, false);
        this.description = pr.readString(11, false);
        this.score = pr.readInt(this.score, 12, false);
        this.gold = pr.readInt(this.gold, 13, false);
        this.gems = pr.readInt(this.gems, 14, false);
        this.wins = pr.readInt(this.wins, 15, false);
        this.tag = pr.readString(16, false);
        this.flagShort = pr.readShort(this.flagShort, 17, false);
        this.ratio = pr.readDouble(this.ratio, 18, false);
        this.weight = pr.readDouble(this.weight, 19, false);
        this.note = pr.readString(20, false);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        // Written unconditionally, so even an empty accountId always appears in the output.
        so.writeString(this.accountId, 0);
        if (this.nickname != null) {
            so.writeString(this.nickname, 1);
        }
        if (this.avatarUrl != null) {
            so.writeString(this.avatarUrl, 2);
        }
        if (this.region != null) {
            so.writeString(this.region, 3);
        }
        if (this.email != null) {
            so.writeString(this.email, 4);
        }
        if (this.phone != null) {
            so.writeString(this.phone, 5);
        }
        if (this.address != null) {
            so.writeString(this.address, 6);
        }
        // Integer fields that are 0 are left out. For example, level 0 with rank 5 writes only tag
        // 8 of the two.
        if (this.level != 0) {
            so.writeInt(this.level, 7);
        }
        if (this.rank != 0) {
            so.writeInt(this.rank, 8);
        }
        if (this.version != null) {
            so.writeStruct(this.version, 9);
        }
        if (this.title != null) {
            so.writeString(this.title, 10);
        }
        if (this.description != null) {
            so.writeString(this.description, 11);
        }
        if (this.score != 0) {
            so.writeInt(this.score, 12);
        }
        if (this.gold != 0) {
            so.writeInt(this.gold, 13);
        }
        if (this.gems != 0) {
            so.writeInt(this.gems, 14);
        }
        if (this.wins != 0) {
            so.writeInt(this.wins, 15);
        }
        if (this.tag != null) {
            so.writeString(this.tag, 16);
        }
        if (this.flagShort != 0) {
            so.writeShort(this.flagShort, 17);
        }
        // Java's != treats -0.0 as equal to 0.0, so a ratio of -0.0 is skipped just like 0.0. A
        // NaN is not equal to 0.0, so it is written.
        if (this.ratio != 0.0) {
            so.writeDouble(this.ratio, 18);
        }
        if (this.weight != 0.0) {
            so.writeDouble(this.weight, 19);
        }
        if (this.note != null) {
            so.writeString(this.note, 20);
        }
    }
}
