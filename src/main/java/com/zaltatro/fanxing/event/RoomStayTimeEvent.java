/*
 * Immutable event carrying the entry source, room id and a stay interval. All three fields are
 * final and set once in the constructor.
 */
package com.zaltatro.fanxing.event;

import com.zaltatro.fanxing.base.entity.BaseEvent;
import com.zaltatro.fanxing.enterproxy.Source;

public class RoomStayTimeEvent implements BaseEvent{

    public final Source source;
    public final int roomId;
    public final long stayInternal;

    public RoomStayTimeEvent(Source source, int roomId, long stayInternal) {
        this.source = source;
        this.roomId = roomId;
        this.stayInternal = stayInternal;
    }
}
