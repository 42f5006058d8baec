/*
 * Comparator that orders KGMusicWrapper items by name, handing both getName() values to
 * LocalMusicDao.sortByName and returning its result unchanged.
 */
package com.zaltatro.framework.database;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.Comparator;

final class LocalMusicDao$1 implements Comparator<KGMusicWrapper> {

    @Override
    public int compare(KGMusicWrapper lhs, KGMusicWrapper rhs) {
        return compareByName(lhs, rhs);
    }
    
    public int compareByName(KGMusicWrapper lhs, KGMusicWrapper rhs) {
        return LocalMusicDao.sortByName(lhs.getName(), rhs.getName());
    }
}
