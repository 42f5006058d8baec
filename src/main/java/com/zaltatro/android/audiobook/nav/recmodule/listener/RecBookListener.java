/*
 * Callback the popup forwards to for hasMore and for a replacement book at an index.
 */
package com.zaltatro.android.audiobook.nav.recmodule.listener;

import com.zaltatro.android.audiobook.nav.recmodule.data.LBookPersonRecModel.NavRecBook;

public interface RecBookListener {
    NavRecBook replaceBook(NavRecBook book, int index);
    boolean hasMore();
}
