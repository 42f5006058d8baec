/*
 * Exposes a HashMap from long keys to int values as a public field, storing the given reference.
 */
package com.zaltatro.android.musiccircle.event;

import java.util.HashMap;

public class LongIntMapHolder {

    public HashMap<Long, Integer> map;

    public LongIntMapHolder(HashMap<Long, Integer> map) {
        this.map = map;
    }
}
