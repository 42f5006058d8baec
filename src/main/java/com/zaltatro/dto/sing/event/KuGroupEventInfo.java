package com.zaltatro.dto.sing.event;

/**
 * The group-chat part of a feed entry (EventInfo.getKuGroupEventInfo), as the feed's answer gives
 * it; no page reads its fields yet.
 */
public class KuGroupEventInfo {
}
