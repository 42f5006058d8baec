/*
 * A plain data holder for the purchase details of one album or book, filled through setters and
 * read through getters. PurchaseUtils keeps instances in a static map keyed by album id and
 * attaches the matching one as fee info to each pay request it builds. Besides the accessors, only
 * isLimitedTrial and getParentId derive a value.
 */
package com.zaltatro.framework.musicfees.task;

import com.zaltatro.android.mymusic.model.AlbumDetailInfo;

import java.util.List;

public class PurchaseDetail {
    private int albumId;
    private String albumName;
    private int bookState;
    private String bookAuthor;
    private int bookPrice;
    private String bookCover;
    private int bookCategory;
    private int bookPage = 0;
    private int bookCount;
    private String bookUrl;
    private String bookIntro;
    private int bookIndex = 0;

    /**
     * Starts at -1, not 0, so a value the caller never set can be told apart from a flag of 0.
     */
    private int bookFlag = -1;

    private int bookLimit;
    private List<AlbumDetailInfo.AlbumBookTag> bookTags;
    /**
     * A single tag, held apart from bookTags; getParentId reads only this field, never the list.
     */
    private AlbumDetailInfo.AlbumBookTag bookTag;

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setBookLimit(int bookLimit) {
        this.bookLimit = bookLimit;
    }

    /**
     * True only when the limit was set to exactly 3; the default of 0 gives false.
     */
    public boolean isLimitedTrial() {
        return this.bookLimit == 3;
    }

    public int getBookFlag() {
        return bookFlag;
    }

    public void setBookFlag(int bookFlag) {
        this.bookFlag = bookFlag;
    }

    public String getBookIntro() {
        return bookIntro;
    }

    public void setBookIntro(String bookIntro) {
        this.bookIntro = bookIntro;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public int getBookPage() {
        return bookPage;
    }

    public void setBookPage(int bookPage) {
        this.bookPage = bookPage;
    }

    public int getBookCategory() {
        return bookCategory;
    }

    public void setBookCategory(int bookCategory) {
        this.bookCategory = bookCategory;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public int getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(int bookPrice) {
        this.bookPrice = bookPrice;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public int getBookState() {
        return bookState;
    }

    public void setBookState(int bookState) {
        this.bookState = bookState;
    }

    public List<AlbumDetailInfo.AlbumBookTag> getBookTags() {
        return bookTags;
    }

    public void setBookTags(List<AlbumDetailInfo.AlbumBookTag> bookTags) {
        this.bookTags = bookTags;
    }

    public void setBookTag(AlbumDetailInfo.AlbumBookTag bookTag) {
        this.bookTag = bookTag;
    }

    /**
     * Gives an empty string when no tag was set; otherwise the tag's parent_id as it stands, which
     * may itself be null.
     */
    public String getParentId() {
        if (bookTag == null) {
            return "";
        } else {
            return bookTag.parent_id;
        }
    }
}
