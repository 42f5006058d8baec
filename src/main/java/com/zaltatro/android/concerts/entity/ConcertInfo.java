package com.zaltatro.android.concerts.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A concert of a singer's concert list: its id, title (with the highlighted prefix some carry),
 * show time, venue, poster, its performers, how many sessions it has and how many fans want to go,
 * and its sale state: a status code (1 to be announced, 2 on sale, 3 and 4 sold out or over, -1
 * closed) with its text, or a status of its own (a text and an icon) that stands in for the code.
 * A concert sold on a web page opens that page.
 */
public class ConcertInfo implements Parcelable {

    private String id;
    private String title;
    private String titlePrefix;
    private String time;
    private String venue;
    private String imageUrl;
    private String webUrl;
    private int status;
    private String statusText;
    private String customStatusText;
    private String customStatusIcon;
    private int count;
    private int fans;
    private ArrayList<ConcertSinger> singers = new ArrayList<>();

    public ConcertInfo() {
    }

    protected ConcertInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        titlePrefix = in.readString();
        time = in.readString();
        venue = in.readString();
        imageUrl = in.readString();
        webUrl = in.readString();
        status = in.readInt();
        statusText = in.readString();
        customStatusText = in.readString();
        customStatusIcon = in.readString();
        count = in.readInt();
        fans = in.readInt();
        singers = in.createTypedArrayList(ConcertSinger.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(titlePrefix);
        dest.writeString(time);
        dest.writeString(venue);
        dest.writeString(imageUrl);
        dest.writeString(webUrl);
        dest.writeInt(status);
        dest.writeString(statusText);
        dest.writeString(customStatusText);
        dest.writeString(customStatusIcon);
        dest.writeInt(count);
        dest.writeInt(fans);
        dest.writeTypedList(singers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConcertInfo> CREATOR = new Creator<ConcertInfo>() {
        @Override
        public ConcertInfo createFromParcel(Parcel in) {
            return new ConcertInfo(in);
        }

        @Override
        public ConcertInfo[] newArray(int size) {
            return new ConcertInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitlePrefix() {
        return titlePrefix;
    }

    public void setTitlePrefix(String titlePrefix) {
        this.titlePrefix = titlePrefix;
    }

    /** The show time as the service words it. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    /** The poster. */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /** A concert with a web page opens that page; the others open the concert's own page by id. */
    public boolean isWebPage() {
        return !TextUtils.isEmpty(webUrl);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /** Whether the concert shows a status of its own instead of the one its code gives. */
    public boolean hasCustomStatus() {
        return !TextUtils.isEmpty(customStatusText) || !TextUtils.isEmpty(customStatusIcon);
    }

    public String getCustomStatusText() {
        return customStatusText;
    }

    public void setCustomStatusText(String customStatusText) {
        this.customStatusText = customStatusText;
    }

    public String getCustomStatusIcon() {
        return customStatusIcon;
    }

    public void setCustomStatusIcon(String customStatusIcon) {
        this.customStatusIcon = customStatusIcon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public ArrayList<ConcertSinger> getSingers() {
        return singers;
    }

    public void setSingers(ArrayList<ConcertSinger> singers) {
        this.singers = singers == null ? new ArrayList<ConcertSinger>() : singers;
    }
}
