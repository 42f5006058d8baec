package com.zaltatro.android.netmusic.discovery.flow.zone.model;

/** A show (a live performance) announced in a feed. */
public class ShowBean extends BaseFlowBean {

    public String showName;
    public String showTime;
}
