/*
 * Footer card at the end of the feed, with default footer text, discovery data and a list of
 * discovery items.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.android.netmusic.discovery.DiscoveryData;

import java.util.List;

/**
 * 底部标签
 */
public class FooterEntity extends TabModel {

    public String footerText = "哎哟，到底了，听听这些吧";

    public DiscoveryData playlist;
    public List<DiscoveryData.DiscoverySection.DiscoveryItem> items;

    public FooterEntity() {

    }

    @Override
    public String getTitle() {
        return "底部标签";
    }
}
