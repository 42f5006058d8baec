package com.zaltatro.dto.sing.event;

import java.util.List;

/**
 * The recommended singing rooms: the answer's code (0 is success) and the rooms' players.
 */
public class RecKRoomModel {

    private int status;
    private List<DynamicKRoomPlayer> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<DynamicKRoomPlayer> getData() {
        return data;
    }

    public void setData(List<DynamicKRoomPlayer> data) {
        this.data = data;
    }
}
