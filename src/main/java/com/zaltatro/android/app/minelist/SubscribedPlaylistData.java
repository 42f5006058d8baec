package com.zaltatro.android.app.minelist;

/**
 * The row heading the playlists on the "mine" list: the counts of the two tabs (playlists the
 * user made, playlists the user collected), which tab is shown (0 made, 1 collected), and whether
 * the row shows its action buttons.
 */
public class SubscribedPlaylistData {
    public int createdCount;
    public int favCount;
    public int selectedTab;
    public boolean showActions;
}
