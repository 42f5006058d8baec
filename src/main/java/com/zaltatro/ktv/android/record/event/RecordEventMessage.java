/*
 * Event message of the record package; it passes action and params to EventMessage unchanged.
 */
package com.zaltatro.ktv.android.record.event;

import com.zaltatro.ktv.android.common.event.EventMessage;

public class RecordEventMessage extends EventMessage {
    public RecordEventMessage(int action, Object[] params) {
        super(action, params);
    }
}
