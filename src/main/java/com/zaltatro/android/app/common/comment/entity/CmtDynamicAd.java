package com.zaltatro.android.app.common.comment.entity;

/**
 * One promotion card above the comments or in the feed (read by Gson by these names): its picture,
 * title, subtitle and tag with the tag's and mask's colours ("#rrggbb"), and where a tap goes: its
 * type ("h5", "h5ugc", "subject") with the link or topic. A tapped card is posted on the EventBus.
 */
public class CmtDynamicAd {
    private String type;
    private String link;
    private String topic;
    private String imgUrl;
    private String title;
    private String sub;
    private String tag;
    private String tagTextColor;
    private String tagBackgroundColor;
    private String maskColor;
    /** The cards of a block of promotions that a comment row carries (its "list"), each one card as above. */
    private java.util.ArrayList<CmtDynamicAd> list;

    public java.util.ArrayList<CmtDynamicAd> getList() {
        return list;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getTopic() {
        return topic;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSub() {
        return sub;
    }

    public String getTag() {
        return tag;
    }

    public String getTagTextColor() {
        return tagTextColor;
    }

    public String getTagBackgroundColor() {
        return tagBackgroundColor;
    }

    public String getMaskColor() {
        return maskColor;
    }

    /** A card with neither a picture nor a title has nothing to show, and the list leaves it out. */
    public boolean isEmpty() {
        return (imgUrl == null || imgUrl.length() == 0) && (title == null || title.length() == 0);
    }
}
