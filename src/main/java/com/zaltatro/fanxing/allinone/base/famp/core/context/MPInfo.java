/*
 * Holds one mini-program's record (ids, names, root directory, entry and widget file names,
 * version, host, decryption key, trusted hosts, flags) and carries it between processes as a
 * Parcelable whose field order is fixed by writeToParcel and readFromParcel. It also serves the
 * program's files from disk. readMainFile and readResourceBytes build paths under rootDirPath and
 * both go through readFileBytes, which decrypts with decryptKey when asked. readResourceBytes maps
 * URLs under getBaseUrl onto files and refuses paths that resolve outside the root. isHostAllowed
 * applies the https-plus-trusted-host check that hostCheckEnabled can switch off.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.context;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.common.utils.AesDecryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

public class MPInfo implements Parcelable {

    private String mpId;
    private String mpName;
    private String mpSource;
    private String rootDirPath;
    private String mainFileName;
    private String widgetFileName;
    private String extraInfo;
    private String version;
    private String host;
    private String decryptKey;
    private long updateTime;
    /**
     * Matched against the exact string from URL.getHost, so there is no wildcard or subdomain
     * matching.
     */
    private Set<String> trustedHosts = new HashSet<>();
    /**
     * Defaults to true; when false, isHostAllowed accepts any non-empty URL.
     */
    private boolean hostCheckEnabled = true;
    private int flags;
    private boolean encrypted;

    public MPInfo() {
    }

    protected MPInfo(Parcel in) {
        // Fields are read in the same order writeToParcel wrote them.
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the wire format that readFromParcel mirrors field by field, so a
        // new field must go at the same spot in both; booleans travel as ints 1 or 0.
        parcel.writeString(mpId);
        parcel.writeString(mpName);
        parcel.writeString(mpSource);
        parcel.writeString(mainFileName);
        parcel.writeString(widgetFileName);
        parcel.writeString(rootDirPath);
        parcel.writeString(version);
        parcel.writeString(host);
        parcel.writeString(decryptKey);
        parcel.writeLong(updateTime);
        parcel.writeInt(hostCheckEnabled ? 1 : 0);
        parcel.writeInt(encrypted ? 1 : 0);
        parcel.writeInt(flags);
        parcel.writeString(extraInfo);
        parcel.writeSerializable((Serializable) trustedHosts);
    }

    public void readFromParcel(Parcel parcel) {
        mpId = parcel.readString();
        mpName = parcel.readString();
        mpSource = parcel.readString();
        mainFileName = parcel.readString();
        widgetFileName = parcel.readString();
        rootDirPath = parcel.readString();
        version = parcel.readString();
        host = parcel.readString();
        decryptKey = parcel.readString();
        updateTime = parcel.readLong();
        hostCheckEnabled = parcel.readInt() == 1;
        encrypted = parcel.readInt() == 1;
        flags = parcel.readInt();
        extraInfo = parcel.readString();
        // Replaces the default empty set with the set that was written.
        trustedHosts = (Set<String>) parcel.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MPInfo> CREATOR = new Creator<MPInfo>() {
        @Override
        public MPInfo createFromParcel(Parcel in) {
            return new MPInfo(in);
        }

        @Override
        public MPInfo[] newArray(int size) {
            return new MPInfo[size];
        }
    };

    /**
     * The main file is always decrypted before being decoded as UTF-8; a read or decryption
     * failure gives null.
     */
    public String readMainFile() {
        String filePath = rootDirPath + File.separator + mainFileName;
        byte[] content = readFileBytes(filePath, true);
        if (content == null) {
            return null;
        }
        return new String(content, Charset.forName("utf-8"));
    }

    public byte[] readResourceBytes(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // Only these extensions are served. A URL with a query such as "a.js?v=2" fails endsWith
        // and returns null.
        if (!(url.endsWith(".js") || url.endsWith(".html") || url.endsWith(".css") || url.endsWith(".png")
                || url.endsWith(".jpg") || url.endsWith(".gif") || url.endsWith(".jpeg"))) {
            return null;
        }
        if (url.startsWith(getBaseUrl())) {
            url = url.replace(getBaseUrl(), "");
        }
        String filePath = rootDirPath + File.separator + url;
        // Rejects paths such as "../x.png" that resolve outside the mini-program's root.
        if (!isInsideRootDir(filePath)) {
            return null;
        }
        // Script and page files are stored encrypted, other resources are plain
        boolean isEncrypted = false;
        // Only .js and .html are decrypted; images and .css files are returned as stored.
        if (url.endsWith(".js") || url.endsWith(".html")) {
            isEncrypted = true;
        }
        return readFileBytes(filePath, isEncrypted);
    }

    private boolean isInsideRootDir(String filePath) {
        try {
            // A trailing separator is added so that, for root "/data/mp", a sibling such as
            // "/data/mp2/a.js" does not pass the prefix test.
            String base = new File(rootDirPath + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public byte[] readFileBytes(String filePath, boolean isEncrypted) {
        try {
            File file = new File(filePath);
            try (InputStream is = new FileInputStream(file)) {
                // The buffer is sized from available() and filled with a single read.
                int lenght = is.available();
                byte[] buffer = new byte[lenght];
                is.read(buffer);
                if (isEncrypted) {
                    // The key is used as its UTF-8 bytes; a null key throws here and the method
                    // returns null.
                    buffer = AesDecryptor.decrypt(buffer, decryptKey.getBytes("utf-8"));
                }
                return buffer;
            }
        } catch (Exception e) {
            // Any I/O or decryption error ends in null, the same result as a missing file.
            e.printStackTrace();
        }
        return null;
    }

    public boolean isHostAllowed(String url) {
        // An empty URL is refused even when host checking is off.
        if (TextUtils.isEmpty(url)) return false;
        if (!hostCheckEnabled) {
            return true;
        }
        try {
            URL _url = new URL(url);
            // Only https passes, so an http URL fails even for a trusted host.
            if (!"https".equals(_url.getProtocol())) {
                return false;
            }
            String host = _url.getHost();
            return trustedHosts.contains(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true whenever java.net.URL accepts the string, which requires a known protocol but
     * does not check the host.
     */
    public static boolean isValidUrl(String url) {
        try {
            new URL(url);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public String getBaseUrl() {
        return "https://" + host;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        // Leaves out decryptKey, source, flags, extra info and trusted hosts.
        final StringBuilder sb = new StringBuilder("MPInfo{");
        sb.append("mMPId='").append(mpId).append('\'');
        sb.append(", mMPName='").append(mpName).append('\'');
        sb.append(", mMPRootDirPath='").append(rootDirPath).append('\'');
        sb.append(", mMPMainFileName='").append(mainFileName).append('\'');
        sb.append(", mMPWidgetFileName='").append(widgetFileName).append('\'');
        sb.append(", mMPVersion='").append(version).append('\'');
        sb.append(", mMPHost='").append(host).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
