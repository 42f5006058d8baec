package com.zaltatro.common.filemanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the file manager answers when it takes a download: the job's id (0 when it took none), the
 * job's status (a DownloadState ordinal), its error code (0 for none) and the bytes it has already.
 */
public class KGDownloadJob implements Parcelable {
    public static final Creator<KGDownloadJob> CREATOR = new Creator<KGDownloadJob>() {
        @Override
        public KGDownloadJob createFromParcel(Parcel in) {
            return new KGDownloadJob(in.readLong(), in.readInt(), in.readInt(), in.readLong());
        }

        @Override
        public KGDownloadJob[] newArray(int size) {
            return new KGDownloadJob[size];
        }
    };

    private final long jobId;
    private final int status;
    private final int errorCode;
    private final long downloadedSize;

    public KGDownloadJob(long jobId, int status, int errorCode, long downloadedSize) {
        this.jobId = jobId;
        this.status = status;
        this.errorCode = errorCode;
        this.downloadedSize = downloadedSize;
    }

    public long getJobId() {
        return jobId;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status;
    }

    public int getState() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getResultCode() {
        return errorCode;
    }

    /** true when the file manager took the job */
    public boolean getResult() {
        return jobId > 0 && errorCode == 0;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(jobId);
        dest.writeInt(status);
        dest.writeInt(errorCode);
        dest.writeLong(downloadedSize);
    }
}
