package com.zaltatro.common.datacollect.tag;

/**
 * The data collect tag that FragmentStackLogger puts on a view whose listener is collected.
 */
public class DataCollectTag {
}
