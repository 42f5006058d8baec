/*
 * Declares access to a retry count and a list of selected integer ids.
 */
package com.zaltatro.android.netmusic.search;

import java.util.ArrayList;

public interface SearchIdSource {

    int getRetryCount();

    ArrayList<Integer> getSelectedIds();
}
