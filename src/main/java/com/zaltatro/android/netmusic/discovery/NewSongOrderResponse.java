package com.zaltatro.android.netmusic.discovery;

import java.util.List;

/**
 * The answer of the new-song reservation list and of a reservation: status 1 on success; for a
 * list page the entries, the total the list holds and the server's time (each entry's count tells
 * whether the user reserved it).
 */
public class NewSongOrderResponse {
    public int status;
    public int total;
    public long serverTime;
    public List<DiscoveryNewSongOrderEntity> list;
}
