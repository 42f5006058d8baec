package com.zaltatro.android.common.entity;

/** An item of a long-audio list (a programme or book): title, author, chapters and when it was added. */
public class SongItem2 {


    String title;
    String author;
    int total;
    int weight;
    String path;
    long bufferSize;
    long addTime;
    String mode;
    int version;
    int quality;
    long delay;
    long time;
    int rating;
    int chapterCount;
    int index;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The author slot, which the long-audio lists fill with the sizable cover's url. */
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getWeight() {
        return weight;
    }

    public String getPath() {
        return path;
    }

    public long getBufferSize() {
        return bufferSize;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getMode() {
        return mode;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public long getDelay() {
        return delay;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }

    /** The user whose list holds the item. */
    long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getIndex() {
        return index;
    }
}
