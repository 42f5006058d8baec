package com.zaltatro.dto.sing.event;

/**
 * The live-show part of a feed entry (EventInfo.getFxEventInfo), as the feed's answer gives it; no
 * page reads its fields yet.
 */
public class FxEventInfo {
}
