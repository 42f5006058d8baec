package com.zaltatro.fanxing.media.protocol.room;

import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.tingtab.KanVideoProtocol;

/**
 * The listen tab's live and video list request (KanVideoProtocol), as the room list that a live room
 * entered from that tab keeps, so that the room can load the list's next page.
 */
public class LiveRequestProtocol extends KanVideoProtocol implements MediaRequest {
}
