/*
 * Plain mutable holder for a saved queue: its info, current position, enabled flag, song list and
 * a source id starting at -1.
 */
package com.zaltatro.common.player.queue2;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;

public class QueueState {
    public QueueInfoEntity info;
    public int position;
    public boolean enabled = true;
    public ArrayList<KGMusicWrapper> wrapperList;
    public int sourceId = -1;
}
