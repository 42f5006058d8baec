package com.zaltatro.android.albumsquare.square.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;

/**
 * One picture of a music photo post: the picked file, its crop (config, the cropped bitmap while
 * editing, and the file it was saved to) and, once uploaded, its file name and url. The bitmap is
 * transient: drafts keep only the paths.
 */
public class AlbumImageEntry implements Parcelable {

    private String path;
    private String cropPath;
    private transient Bitmap cropBitmap;
    private AlbumImageCropConfig config;
    private long saveTime;
    private long cpoyTime;
    private int rawWidth;
    private int rawHeight;
    private boolean restoreRect;
    public String filename;
    public String url;

    public AlbumImageEntry(ChatImageItem item) {
        this.path = item.getPath();
        this.rawWidth = item.width;
        this.rawHeight = item.height;
    }

    public AlbumImageEntry(String path) {
        this.path = path;
    }

    protected AlbumImageEntry(Parcel in) {
        path = in.readString();
        cropPath = in.readString();
        config = (AlbumImageCropConfig) in.readSerializable();
        saveTime = in.readLong();
        cpoyTime = in.readLong();
        rawWidth = in.readInt();
        rawHeight = in.readInt();
        restoreRect = in.readInt() == 1;
        filename = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(cropPath);
        dest.writeSerializable(config);
        dest.writeLong(saveTime);
        dest.writeLong(cpoyTime);
        dest.writeInt(rawWidth);
        dest.writeInt(rawHeight);
        dest.writeInt(restoreRect ? 1 : 0);
        dest.writeString(filename);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumImageEntry> CREATOR = new Creator<AlbumImageEntry>() {
        @Override
        public AlbumImageEntry createFromParcel(Parcel in) {
            return new AlbumImageEntry(in);
        }

        @Override
        public AlbumImageEntry[] newArray(int size) {
            return new AlbumImageEntry[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        rawWidth = 0;
        rawHeight = 0;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public Bitmap getCropBitmap() {
        return cropBitmap;
    }

    public void setCropBitmap(Bitmap cropBitmap) {
        this.cropBitmap = cropBitmap;
    }

    public AlbumImageCropConfig getConfig() {
        return config;
    }

    /** A config set on the entry is a crop the user made, so the crop view restores its rect. */
    public void setConfig(AlbumImageCropConfig config) {
        this.config = config;
        this.restoreRect = config != null;
    }

    public boolean isRestoreRect() {
        return restoreRect;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public long getCpoyTime() {
        return cpoyTime;
    }

    public void setCpoyTime(long cpoyTime) {
        this.cpoyTime = cpoyTime;
    }

    public int getRawWidth() {
        readRawSize();
        return rawWidth;
    }

    public int getRawHeight() {
        readRawSize();
        return rawHeight;
    }

    /** Reads the picture's size from its file's header when it isn't known yet. */
    private void readRawSize() {
        if ((rawWidth > 0 && rawHeight > 0) || path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring(7) : path, options);
        rawWidth = Math.max(options.outWidth, 0);
        rawHeight = Math.max(options.outHeight, 0);
    }
}
