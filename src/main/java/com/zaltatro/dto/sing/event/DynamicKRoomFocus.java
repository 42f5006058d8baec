package com.zaltatro.dto.sing.event;

/**
 * One followed singer's room in the friends feed's header (EventInfo.getkRoomFocusList); the feed
 * keeps the list as it comes and puts it at the top of its entries.
 */
public class DynamicKRoomFocus {
}
