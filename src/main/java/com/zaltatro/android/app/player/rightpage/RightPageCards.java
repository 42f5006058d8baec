package com.zaltatro.android.app.player.rightpage;

import java.util.ArrayList;

/**
 * The cards of the player's right page, in the order the page shows them. A card is named by its
 * header; the adapter picks each card's view by that name and the page drops the ones whose data
 * didn't load.
 */
public class RightPageCards {

    /**
     * One card's header: its name, which is also the title it shows, and the setting key of a
     * long-audio recommendation card (null for the others).
     */
    public static class RecommendHeader {
        public final String name;
        public final String title;
        public final String key;

        public RecommendHeader(String name) {
            this(name, null);
        }

        public RecommendHeader(String name, String key) {
            this.name = name;
            this.title = name;
            this.key = key;
        }
    }

    private static final String[] SONG_CARDS = {
            "歌曲信息", "相关音乐故事", "相关竖屏MV视频", "相关音乐短视频", "相关K歌作品",
            "其他版本", "包含这首歌曲的热门专辑", "正在听这首歌的人"};
    private static final String[] RADIO_CARDS = {"主播其他电台", "相似电台"};
    /** The setting keys of the radio cards, in RADIO_CARDS' order. */
    private static final String[] RADIO_CARD_KEYS = {"setting_longaudio_other", "setting_longaudio_similar"};

    private RightPageCards() {
    }

    /**
     * A new list of the page's card headers, the caller's to change: the song cards, then, with
     * includeRadio, the cards of a radio program (the anchor's other radios and similar radios).
     */
    public static ArrayList<RecommendHeader> getCards(boolean includeRadio) {
        ArrayList<RecommendHeader> cards = new ArrayList<>();
        for (String name : SONG_CARDS) {
            cards.add(new RecommendHeader(name));
        }
        if (includeRadio) {
            for (int i = 0; i < RADIO_CARDS.length; i++) {
                cards.add(new RecommendHeader(RADIO_CARDS[i], RADIO_CARD_KEYS[i]));
            }
        }
        return cards;
    }
}
