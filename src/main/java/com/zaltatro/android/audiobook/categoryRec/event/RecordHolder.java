/*
 * Event record passed over the event bus: the id picks the kind of event, data carries its object,
 * payload names the intended receiver and position carries an item index.
 */
package com.zaltatro.android.audiobook.categoryRec.event;

public  class RecordHolder {
    private int id=0;
    private int position = 0;
    private Object payload=null;
    private Object data;
    public RecordHolder(int id, Object data) {
        this.id = id;
        this.data = data;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * Returns this so the payload can be chained onto construction.
     */
    public RecordHolder setPayload(Object payload) {
        this.payload = payload;
        return this;

    }

    public int getId() {
        return id;
    }

    public Object getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
