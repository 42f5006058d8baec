package com.zaltatro.android.audiobook.listener;

import com.zaltatro.android.audiobook.asset.download.entity.BookInfo;

/** A page about one book: the book it shows, and the opening of the book's own detail page. */
public interface BookDetailCallback {
    BookInfo getBookInfo();

    /** Opens the book's detail page; false when it can't open (the book is unpublished, or offline). */
    boolean openBookDetail();
}
