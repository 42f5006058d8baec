package com.zaltatro.common.msgcenter.entity;

/** A music group as the message list shows it: its id, name and picture. */
public class KuqunInfo2 {
    public int kuqunId;
    public String name;
    public String url;
}
