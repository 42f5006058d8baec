package com.zaltatro.android.app.remixflutter;

import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.datacollect.bi.use.TraceFunction;

/** The remix pages' trace events: type id, category, behaviour and feature of each. */
public interface RemixStatEvent {
    TraceFunction APP_START_SOFTWARE = TraceReporter.appStartFunction;
    TraceFunction ADD_TO_LIST_EXISTING_CLICK = new TraceFunction(20001, "Play list", "Add to existing list", "Play list");
    TraceFunction ALBUM_COLLECT_CANCEL_CLICK = new TraceFunction(20002, "Album", "Cancel collect", "Album");
    TraceFunction ALBUM_COLLECT_CLICK = new TraceFunction(20003, "Album", "Collect", "Album");
    TraceFunction ALBUM_SHARE_CHANNEL_SELECT_CLICK = new TraceFunction(20004, "Album", "Share channel", "Album");
    TraceFunction DYNAMIC_TAB_CLICK = new TraceFunction(20005, "Home", "Dynamic tab", "Home");
    TraceFunction HOME_TAB_CLICK = new TraceFunction(20006, "Home", "Home tab", "Home");
    TraceFunction HUAWEI_APP_PAID_CLICK = new TraceFunction(20007, "Purchase", "Store paid click", "Purchase");
    TraceFunction MINE_TAB_CLICK = new TraceFunction(20008, "Home", "Mine tab", "Home");
    TraceFunction PLAYER_COMMENT = new TraceFunction(20038, "Player", "Comment", "Player");
    TraceFunction PLAYER_LIKE = new TraceFunction(20009, "Player", "Like", "Player");
    TraceFunction PLAYER_PLAYLIST = new TraceFunction(20010, "Player", "Play queue", "Player");
    TraceFunction PLAYER_PLAY_CLICK = new TraceFunction(20011, "Player", "Play", "Player");
    TraceFunction PLAYER_SEEK = new TraceFunction(20012, "Player", "Seek", "Player");
    TraceFunction PLAYER_SHARE = new TraceFunction(20013, "Player", "Share", "Player");
    TraceFunction PLAYER_UNLIKE = new TraceFunction(20014, "Player", "Unlike", "Player");
    TraceFunction PLAY_ADD_TO_LIST_DIALOG_EXPOSE = new TraceFunction(20015, "Player", "Add to list dialog shown", "Player");
    TraceFunction PLAY_BAR_CLICK = new TraceFunction(20016, "Playing bar", "Click", "Playing bar");
    TraceFunction PLAY_PAGE_COLLAPSE = new TraceFunction(20017, "Player", "Collapse", "Player");
    TraceFunction PLAY_PAGE_MORE_CLICK = new TraceFunction(20018, "Player", "More", "Player");
    TraceFunction PLAY_PAGE_SHARE_EXPOSE = new TraceFunction(20019, "Player", "Share shown", "Player");
    TraceFunction PLAY_SHARE_DIALOG_ADD_SONG_LIST_CLICK = new TraceFunction(20020, "Share dialog", "Add to song list", "Share dialog");
    TraceFunction PLAY_SHARE_DIALOG_EXPOSE = new TraceFunction(20021, "Share dialog", "Shown", "Share dialog");
    TraceFunction PLAY_SONG = new TraceFunction(20022, "Playback", "Play song", "Playback");
    TraceFunction PUSH_MESSAGE_CLICK = new TraceFunction(20023, "Push", "Message click", "Push");
    TraceFunction RECENT_CLEAR_CONFIRM = new TraceFunction(20024, "Recent", "Clear confirmed", "Recent");
    TraceFunction SERIAL_MODE_PLAYLIST_BUTTON_CLICK = new TraceFunction(20025, "Serial mode", "Playlist button", "Serial mode");
    TraceFunction SERIAL_MODE_PLAYLIST_CLICK = new TraceFunction(20026, "Serial mode", "Playlist click", "Serial mode");
    TraceFunction SERIAL_MODE_PLAYLIST_EXPOSE = new TraceFunction(20027, "Serial mode", "Playlist shown", "Serial mode");
    TraceFunction SERIAL_MODE_PLAYLIST_ITEM_CLICK = new TraceFunction(20028, "Serial mode", "Playlist item", "Serial mode");
    TraceFunction SHARE_PAGE_CHANNEL_CLICK = new TraceFunction(20029, "Share page", "Channel", "Share page");
    TraceFunction SONG_COLLECT_SUCCESS = new TraceFunction(20030, "Song", "Collected", "Song");
    TraceFunction SONG_LIST_COLLECT_CANCEL_CLICK = new TraceFunction(20031, "Song list", "Cancel collect", "Song list");
    TraceFunction SONG_LIST_COLLECT_ICON_CLICK = new TraceFunction(20032, "Song list", "Collect icon", "Song list");
    TraceFunction SONG_LIST_COLLECT_SUCCESS = new TraceFunction(20033, "Song list", "Collected", "Song list");
    TraceFunction SONG_LIST_PAGE_SHARE_EXPOSE = new TraceFunction(20037, "Song list", "Share shown", "Song list");
    TraceFunction SONG_SHARE_SUCCESS = new TraceFunction(20034, "Song", "Shared", "Song");
    TraceFunction VIDEO_FILE_BUTTON_CLICK = new TraceFunction(20035, "Video file", "Button", "Video file");
    TraceFunction VIDEO_FILE_PAGE_EXPOSE = new TraceFunction(20036, "Video file", "Page shown", "Video file");
}
