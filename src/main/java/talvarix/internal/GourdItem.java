/*
 * Describes one plugin item, identified by an id and two version numbers, and moves it between an
 * Android Parcel, a database row and a display string. writeToParcel and the Parcel constructor
 * handle the same thirteen fields in the same order, and the two must stay matched.
 * toContentValues and fromCursor map the fields to short column names. The url is stored encrypted
 * with TccCryptor, then text-encoded with StringCodec, and both steps are reversed on load. Key
 * and private-directory strings come from GourdUtils using the id and both versions.
 */
package talvarix.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.gourd.utils.GourdUtils;
import pelmelix.common.lib.TccCryptor;

@SdkMark(code=58)
public final class GourdItem implements Parcelable, Serializable {
    /**
     * Android uses this creator to rebuild items from a Parcel through the protected constructor
     * and to allocate typed arrays.
     */
    public static final Parcelable.Creator<GourdItem> CREATOR;
    public int itemId = -1;
    public int gVersion = 1;
    public int sVersion = 101;
    public int runType = 0;
    public String entity;
    public int priority = 0;
    public long expireDate = 0;
    public int size = 0;
    public String md5 = "";
    public String url = "";
    @Deprecated
    public String procIn = "servers";
    public int mOp;
    public int mStatus;

    static {
        SdkLoadIndicator_58.trigger();
        CREATOR = new Parcelable.Creator() {
            @Override
            public final Object[] newArray(int size) {
                return new GourdItem[size];
            }

            @Override
            public final Object createFromParcel(Parcel in) {
                return new GourdItem(in);
            }
        };
    }

    public GourdItem() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; any mismatch shifts every later field.
     */
    protected GourdItem(Parcel in) {
        itemId = in.readInt();
        gVersion = in.readInt();
        sVersion = in.readInt();
        runType = in.readInt();
        entity = in.readString();
        priority = in.readInt();
        expireDate = in.readLong();
        size = in.readInt();
        md5 = in.readString();
        url = in.readString();
        procIn = in.readString();
        mOp = in.readInt();
        mStatus = in.readInt();
    }

    /**
     * Reads the same thirteen columns that toContentValues writes. The j column holds the url
     * text, which is decoded by StringCodec and then decrypted with null as the second argument.
     */
    public static GourdItem fromCursor(Cursor cursor) {
        GourdItem gourditem = new GourdItem();
        gourditem.itemId = cursor.getInt(cursor.getColumnIndex("a"));
        gourditem.gVersion = cursor.getInt(cursor.getColumnIndex("b"));
        gourditem.sVersion = cursor.getInt(cursor.getColumnIndex("c"));
        gourditem.runType = cursor.getInt(cursor.getColumnIndex("d"));
        gourditem.expireDate = cursor.getLong(cursor.getColumnIndex("e"));
        gourditem.entity = cursor.getString(cursor.getColumnIndex("et"));
        gourditem.priority = cursor.getInt(cursor.getColumnIndex("p"));
        gourditem.size = cursor.getInt(cursor.getColumnIndex("f"));
        gourditem.md5 = cursor.getString(cursor.getColumnIndex("i"));
        byte[] encrypted = StringCodec.decode(cursor.getString(cursor.getColumnIndex("j")));
        byte[] decrypted = TccCryptor.decrypt(encrypted, null);
        // The decrypted bytes become the url using the platform default charset, the same one
        // getBytes uses in toContentValues.
        gourditem.url = new String(decrypted);
        gourditem.procIn = cursor.getString(cursor.getColumnIndex("pi"));
        gourditem.mOp = cursor.getInt(cursor.getColumnIndex("k"));
        gourditem.mStatus = cursor.getInt(cursor.getColumnIndex("l"));
        return gourditem;
    }

    public static String getDexOutDir() {
        return GourdUtils.dexOutDir();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final String getPrimaryKey() {
        return GourdUtils.primaryKey(itemId, gVersion, sVersion);
    }

    public final String getPrivDir() {
        return GourdUtils.privDir(itemId, gVersion, sVersion);
    }

    /**
     * Column names match fromCursor one for one, and the url goes into the row only in encrypted,
     * encoded form.
     */
    public final ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("a", itemId);
        cv.put("b", gVersion);
        cv.put("c", sVersion);
        cv.put("d", runType);
        cv.put("e", expireDate);
        cv.put("et", entity);
        cv.put("p", priority);
        cv.put("f", size);
        cv.put("i", md5);
        byte[] encrypted = TccCryptor.encrypt(url.getBytes(), null);
        cv.put("j", StringCodec.encode(encrypted));
        cv.put("pi", procIn);
        cv.put("k", mOp);
        cv.put("l", mStatus);
        return cv;
    }

    @Override
    public final String toString() {
        // Lists every field, including the url in decrypted form and the deprecated procIn.
        return "GourdItem" + '{' +
                "id=" + itemId +
                ", gVersion=" + gVersion +
                ", sVersion=" + sVersion +
                ", runtype=" + runType +
                ", entity='" + entity + '\'' +
                ", priority=" + priority +
                ", expireDate=" + expireDate +
                ", size=" + size +
                ", md5='" + md5 + '\'' +
                ", url='" + url + '\'' +
                ", procIn='" + procIn + '\'' +
                ", mOp=" + mOp +
                ", mStatus=" + mStatus +
                '}';
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that the Parcel constructor reads back;
        // expireDate is the only long.
        dest.writeInt(itemId);
        dest.writeInt(gVersion);
        dest.writeInt(sVersion);
        dest.writeInt(runType);
        dest.writeString(entity);
        dest.writeInt(priority);
        dest.writeLong(expireDate);
        dest.writeInt(size);
        dest.writeString(md5);
        dest.writeString(url);
        dest.writeString(procIn);
        dest.writeInt(mOp);
        dest.writeInt(mStatus);
    }
}
