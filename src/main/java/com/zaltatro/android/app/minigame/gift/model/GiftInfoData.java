/*
 * Public holder for a gift total, a gift count and lists of gift names, ids and URLs.
 */
package com.zaltatro.android.app.minigame.gift.model;

import java.util.List;

public class GiftInfoData {
    public int total;
    public int giftCount;
    public List<String> giftNames;
    public List<String> giftIds;
    public List<String> giftUrls;
}
