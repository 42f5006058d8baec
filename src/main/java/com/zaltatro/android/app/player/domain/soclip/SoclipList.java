/*
 * Serializable holder for a list of items, each a name and a duration. Each item's name defaults
 * to an empty string, its duration to 12, and the list starts empty.
 */
package com.zaltatro.android.app.player.domain.soclip;

import java.io.Serializable;
import java.util.ArrayList;

public class SoclipList implements Serializable {

    public ArrayList<SoclipItem> items = new ArrayList<>();

    public static class SoclipItem implements Serializable {
        public String name = "";
        public int duration = 12;
    }
}
