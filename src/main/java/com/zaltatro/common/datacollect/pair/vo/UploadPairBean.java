package com.zaltatro.common.datacollect.pair.vo;

/**
 * The pair data that an event carries for the pair upload; a DataEvent carries none by default.
 */
public class UploadPairBean {
}
