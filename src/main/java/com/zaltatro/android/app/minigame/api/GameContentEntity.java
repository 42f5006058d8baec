package com.zaltatro.android.app.minigame.api;

/**
 * One game of the music game feed, as the feed's JSON gives it. Two entries are the same game
 * when their game ids match, which is how the feed drops repeats.
 */
public class GameContentEntity {

    private int game_id;
    private int game_type;
    private String game_name;
    private String game_url;
    private String icon_url;
    private String detail;
    private int players;
    private int os_ver;
    private String jump_type;

    public int getGame_id() {
        return game_id;
    }

    public int getGame_type() {
        return game_type;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getGame_url() {
        return game_url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getDetail() {
        return detail;
    }

    public int getPlayers() {
        return players;
    }

    public int getOs_ver() {
        return os_ver;
    }

    public String getJump_type() {
        return jump_type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameContentEntity && ((GameContentEntity) o).game_id == game_id;
    }

    @Override
    public int hashCode() {
        return game_id;
    }
}
