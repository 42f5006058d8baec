package com.zaltatro.framework.netmusic.entity;

/**
 * One recommended search keyword: the word, where it leads, and the tab and place it is shown in.
 */
public class RequestParams {

    private String keyword;
    /** The jump url that opening the keyword leads to. */
    private String source;
    private int limit;
    /** The name of the tab that shows the keyword. */
    private String region;
    /** The position of that tab. */
    private int order;
    /** The type of the keyword's icon. */
    private int type;
    /** The keyword's position within its tab. */
    private int category;
    /** A short introduction. */
    private String tag;
    /** Extra data. */
    private String version;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
