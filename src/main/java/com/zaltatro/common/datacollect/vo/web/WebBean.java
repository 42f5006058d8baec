package com.zaltatro.common.datacollect.vo.web;

/**
 * An event that a web page hands to the data collection; a DataEvent can be made from it.
 */
public class WebBean {
}
