package com.zaltatro.android.common.entity;

import java.util.Comparator;

/** Orders a cloud list's songs by their weight (their place in the list), lowest first. */
public class CloudMusicItemComparator implements Comparator<CloudMusicItem> {
    @Override
    public int compare(CloudMusicItem a, CloudMusicItem b) {
        return Integer.compare(a.getWeight(), b.getWeight());
    }
}
