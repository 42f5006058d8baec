/*
 * Wraps a single ImportPlaylist, set once in the constructor and exposed read-only through its
 * getter.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist;

import com.zaltatro.android.common.entity.ImportPlaylist;

public class ImportPlaylistHolder {
    private ImportPlaylist importPlaylist;
    public ImportPlaylistHolder(ImportPlaylist importPlaylist){
        this.importPlaylist = importPlaylist;
    }

    public ImportPlaylist getImportPlaylist() {
        return importPlaylist;
    }
}
