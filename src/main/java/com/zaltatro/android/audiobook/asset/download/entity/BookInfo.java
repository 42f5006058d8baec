package com.zaltatro.android.audiobook.asset.download.entity;

/**
 * The audio book that a purchased or downloaded book page shows, as the page reads it from its
 * arguments and keeps it up to date (subscription).
 */
public class BookInfo {
    public int bookType;
    public int bookId;
    public String bookName;
    public String bookImg;
    public String authorName;
    public int chapterCount;
    public int purchasedCount;
    public int loadedCount;
    public int specialTag;
    /** False when the book was taken down; true unless the page is told otherwise. */
    public boolean published = true;
    public boolean subscribed;
}
