package com.zaltatro.android.share.countersign.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a mini game shares (MiniAppShareHelper.shareGame): the title and text, the game's picture,
 * the path the share opens, and the share data (a JSON text, also kept encoded for links). The
 * game's id, name, label and the friend dialog's title come with it where the game gives them.
 * Any field may be null.
 */
public class GameShareInfo implements Parcelable {
    private String title;
    private String description;
    private String imageUrl;
    private String path;
    private String shareData;
    private String encodedData;
    private String gameId;
    private String gameName;
    private String label;
    private String dialogTitle;

    public GameShareInfo() {
    }

    protected GameShareInfo(Parcel in) {
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        path = in.readString();
        shareData = in.readString();
        encodedData = in.readString();
        gameId = in.readString();
        gameName = in.readString();
        label = in.readString();
        dialogTitle = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The game's picture, shown as the share's icon. */
    public String getIconUrl() {
        return imageUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Where the share leads: the game's path. */
    public String getTargetUrl() {
        return path;
    }

    public void setShareData(String shareData) {
        this.shareData = shareData;
    }

    /** The share data as JSON text. */
    public String getJson() {
        return shareData;
    }

    public void setEncodedData(String encodedData) {
        this.encodedData = encodedData;
    }

    public String getEncodedData() {
        return encodedData;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getLabel() {
        return label;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(path);
        dest.writeString(shareData);
        dest.writeString(encodedData);
        dest.writeString(gameId);
        dest.writeString(gameName);
        dest.writeString(label);
        dest.writeString(dialogTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameShareInfo> CREATOR = new Creator<GameShareInfo>() {
        @Override
        public GameShareInfo createFromParcel(Parcel in) {
            return new GameShareInfo(in);
        }

        @Override
        public GameShareInfo[] newArray(int size) {
            return new GameShareInfo[size];
        }
    };
}
