/*
 * Maps a book kind to its type name: kind 1 or a true album flag gives "book_album", any other
 * value gives "book_audio".
 */
package com.zaltatro.common.feeswitch;

/**
 * 书籍类型，区分音频和专辑
 */
public class BookTypeUtils {

    public static String getBookTypeName(int kind) {
        return kind == 1 ? "book_album" : "book_audio";
    }

    public static String getBookTypeName(boolean isAlbum) {
        return isAlbum ? "book_album" : "book_audio";
    }

}
