package com.zaltatro.android.netmusic.discovery;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery categories page: sections (a title and its items, such as the tags under a tag
 * group) as the server answers them, status 1 for success. Cards are the tiles that the grid
 * rows show.
 */
public class DiscoveryData {

    public int status;
    public List<DiscoverySection> sections = new ArrayList<>();

    /** A tile of a grid row. */
    public static class DiscoveryCard {
        public int id;
        public String title;
        public String iconUrl;
        /** What the tile opens, for tiles that come from elsewhere than the sections. */
        public Object extraData;
    }

    /** A section is a card too: a title row of the grid shows it. Its extraData holds rows that it brings from elsewhere (the mini-app list). */
    public static class DiscoverySection extends DiscoveryCard {
        /** The section's id as the server numbers the sections of the page. */
        public int sectionId;
        public List<DiscoveryItem> items = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        /** One entry of a section: a tag, with what it holds (songs, playlists, albums); a tile row shows it as a card. */
        public static class DiscoveryItem extends DiscoveryCard {
            public int type;
            public String name;
            public int tagId;
            public int songTag;
            public int specialTag;
            public int albumTag;
            /** Shown with a frame: the item is highlighted in its section. */
            public boolean flagged;
            public int hasNewBadge;
            public int hasHotBadge;
            /** 1 when the title is shown without the zone's suffix. */
            public int hideZoneSuffix;

            public String getTitle() {
                return title != null ? title : name;
            }

            /** The item as the index-th tile of a grid of total tiles. */
            public DiscoveryCard toCard(int total, int index) {
                DiscoveryCard card = new DiscoveryCard();
                card.id = id;
                card.title = getTitle();
                card.iconUrl = iconUrl;
                return card;
            }
        }
    }
}
