package com.zaltatro.ktv.android.kroom.entity;

/**
 * A singing room as the recommended card list shows it: its title, cover, the singer on the mic
 * and the song, how many listen, how many songs wait, its tag and the icon of its top label. Two
 * cards are the same room when their ids match, so a later page can leave out rooms already shown.
 */
public class CardRoom {

    public long id;
    public String title;
    public String image;
    public String avatar_url;
    public String hot_top;
    public int mic_type;
    public String song_name;
    public String user_name;
    public int listener_cnt;
    public int song_cnt;
    public String tag_text;

    /** The room that joining the card enters. */
    public static Room toRoom(CardRoom card) {
        Room room = new Room();
        room.id = card.id;
        room.name = card.title;
        room.image = card.image;
        room.mic_type = card.mic_type;
        room.song_name = card.song_name;
        room.singer = card.user_name;
        room.roomate_cnt = card.listener_cnt;
        return room;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CardRoom && ((CardRoom) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
