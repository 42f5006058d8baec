package com.zaltatro.fanxing.shortvideo.event;

/** Posted when the configuration of the record entry changes. */
public class RecordEntryConfigEvent {
}
