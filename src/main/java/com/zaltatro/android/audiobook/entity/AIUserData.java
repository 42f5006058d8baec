package com.zaltatro.android.audiobook.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * An AI-read radio of a user, as the user's lists carry it; the page it came in is kept so that a page can be
 * loaded again in its place.
 */
public class AIUserData implements INotObfuscateEntity, Parcelable {
    private String radio_id;
    private String title;
    private String summary;
    private String category_id;
    private String img_url;
    private String img_file_name;
    private String play_count;
    private String production_count;
    private int status;
    private transient int currentPage;

    public String getRadio_id() {
        return radio_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getImg_file_name() {
        return img_file_name;
    }

    public String getPlay_count() {
        return play_count;
    }

    public String getProduction_count() {
        return production_count;
    }

    /** The review state of the radio. */
    public int getStatus() {
        return status;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public AIUserData() {
    }

    /** Handed to the editor page in a Bundle; the page number stays behind. */
    protected AIUserData(Parcel in) {
        radio_id = in.readString();
        title = in.readString();
        summary = in.readString();
        category_id = in.readString();
        img_url = in.readString();
        img_file_name = in.readString();
        play_count = in.readString();
        production_count = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(radio_id);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(category_id);
        dest.writeString(img_url);
        dest.writeString(img_file_name);
        dest.writeString(play_count);
        dest.writeString(production_count);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AIUserData> CREATOR = new Creator<AIUserData>() {
        @Override
        public AIUserData createFromParcel(Parcel in) {
            return new AIUserData(in);
        }

        @Override
        public AIUserData[] newArray(int size) {
            return new AIUserData[size];
        }
    };
}
