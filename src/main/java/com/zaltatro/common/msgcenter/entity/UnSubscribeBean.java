package com.zaltatro.common.msgcenter.entity;

/**
 * One system message tag that the user unsubscribed from, as the unsubscribe list answer carries
 * it (the converter fills the fields by name).
 */
public class UnSubscribeBean {
    /** The message tag, e.g. "mchat:..." or "singer:...". */
    public String tag;
    public String name;
    public String icon;
    public String introduction;
}
