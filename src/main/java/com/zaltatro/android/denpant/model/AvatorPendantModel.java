package com.zaltatro.android.denpant.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A user's avatar pendant as the pendant server answers it: the answer's status (1 for success),
 * whose pendant it is, and the pendant.
 */
public class AvatorPendantModel {
    private int status;
    private long user_id;
    private DenpantData data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public DenpantData getData() {
        return data;
    }

    public void setData(DenpantData data) {
        this.data = data;
    }

    /** The pendant's animated picture when it has one, else its still picture; null without a pendant. */
    public String getDynamicUrlFirst() {
        if (data == null) {
            return null;
        }
        return TextUtils.isEmpty(data.getDynamic()) ? data.getUrl() : data.getDynamic();
    }

    @Override
    public String toString() {
        return "AvatorPendantModel{status=" + status + ", user_id=" + user_id + ", data=" + data + '}';
    }

    /** A pendant: its id and name, its still picture (url) and its animated one (dynamic). */
    public static class DenpantData implements Parcelable {
        private String url;
        private String dynamic;
        private String pendant_id;
        private String pendant_name;

        public DenpantData() {
        }

        protected DenpantData(Parcel in) {
            url = in.readString();
            dynamic = in.readString();
            pendant_id = in.readString();
            pendant_name = in.readString();
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDynamic() {
            return dynamic;
        }

        public void setDynamic(String dynamic) {
            this.dynamic = dynamic;
        }

        public String getPendant_id() {
            return pendant_id;
        }

        public void setPendant_id(String pendant_id) {
            this.pendant_id = pendant_id;
        }

        /** The id as a web page gives it, a number. */
        public void setPendant_id(int pendant_id) {
            this.pendant_id = String.valueOf(pendant_id);
        }

        public String getPendant_name() {
            return pendant_name;
        }

        public void setPendant_name(String pendant_name) {
            this.pendant_name = pendant_name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(dynamic);
            dest.writeString(pendant_id);
            dest.writeString(pendant_name);
        }

        public static final Creator<DenpantData> CREATOR = new Creator<DenpantData>() {
            @Override
            public DenpantData createFromParcel(Parcel in) {
                return new DenpantData(in);
            }

            @Override
            public DenpantData[] newArray(int size) {
                return new DenpantData[size];
            }
        };

        @Override
        public String toString() {
            return "DenpantData{url=" + url + ", dynamic=" + dynamic + ", pendant_id=" + pendant_id
                    + ", pendant_name=" + pendant_name + '}';
        }
    }
}
