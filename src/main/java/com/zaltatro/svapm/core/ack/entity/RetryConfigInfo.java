/*
 * Keeps a list of per-domain retry records, each a domain string plus a three-slot int array, and
 * moves that list across Android Parcels. writeToParcel writes a count followed by domain/array
 * pairs, and CREATOR reads them back in the same order, so the two must change together. toString
 * joins the records with commas for logging.
 */
package com.zaltatro.svapm.core.ack.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * @info 根据域名, 记录重试情况以及多个网关组合重试时的顺序
 */

public class RetryConfigInfo implements Parcelable {

    public List<RetryRecord> retryRecords = new ArrayList<>();

    public static class RetryRecord {
        public String domain;
        public int records[];

        public RetryRecord(String domain) {
            this.domain = domain;
            // The array always has three slots, all starting at zero; createFromParcel relies on
            // this length because Parcel.readIntArray fills an existing array and fails if the
            // stored length differs.
            records = new int[3];
            records[0] = 0;
            records[1] = 0;
            records[2] = 0;
        }

        @Override
        public String toString() {
            return "RetryRecord{" +
                    "domain='" + domain + '\'' +
                    ", records=" + Arrays.toString(records) +
                    '}';
        }
    }

    public static final int[] RETRY_STATES = {1, 0, -1, -2};

    @Override
    public String toString() {
        String info = "RetryConfigInfo{mRetryRecords=[";
        for (int i = 0; i < retryRecords.size(); i++) {
            String record = retryRecords.get(i).toString();
            info += record + (i != retryRecords.size() - 1 ? ", " : "");
        }
        info += "]}";
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so the reader knows how many domain/array pairs follow.
        dest.writeInt(retryRecords.size());
        for (RetryRecord record : retryRecords) {
            dest.writeString(record.domain);
            dest.writeIntArray(record.records);
        }
    }

    public static final Creator<RetryConfigInfo> CREATOR = new Parcelable.Creator<RetryConfigInfo>() {

        @Override
        public RetryConfigInfo createFromParcel(Parcel source) {
            RetryConfigInfo info = new RetryConfigInfo();
            int recordSize = source.readInt();
            for (int i = 0; i < recordSize; i++) {
                // Building the record allocates the three-slot array, which readIntArray then
                // fills in place.
                RetryRecord record = new RetryRecord(source.readString());
                source.readIntArray(record.records);
                info.retryRecords.add(record);
            }
            return info;
        }

        @Override
        public RetryConfigInfo[] newArray(int size) {
            return new RetryConfigInfo[size];
        }
    };

}
