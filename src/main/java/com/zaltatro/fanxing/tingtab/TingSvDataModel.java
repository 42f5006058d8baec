package com.zaltatro.fanxing.tingtab;

/**
 * The data model of the listen tab's short-video list. The presenter keeps one while it loads the
 * list through {@link RecommendProtocol}; the model holds no state of its own.
 */
public class TingSvDataModel {
}
