package com.zaltatro.android.download;

/**
 * The downloads of programs (long audio). A program that finished downloading shows on the same
 * download pages as songs, so its changes reach them the way song downloads do: through the
 * merged reload of {@link DownloadRefresher}.
 */
public class ProgramDownloadManager {

    private static final ProgramDownloadManager INSTANCE = new ProgramDownloadManager();

    public static ProgramDownloadManager getInstance() {
        return INSTANCE;
    }

    private ProgramDownloadManager() {
    }

    /** Asks the download pages to reload the programs (merged with requests close by). */
    public void refresh() {
        DownloadRefresher.getInstance().refresh();
    }

    /** Sends a pending reload now. */
    public void notifyChanged() {
        DownloadRefresher.getInstance().notifyChanged();
    }
}
