/*
 * Carries a follow-list change, as one or more room infos plus a change type, position and origin
 * flag, to whoever receives the event. Both constructors fill the same fields, default sourceType
 * to FollowRequestParams.TYPE_DEFAULT and then log the event. Receivers can later mark it
 * refreshed or first-notify through the setters, so one instance carries state between handlers.
 */
package com.zaltatro.common.fxdialog.event;

import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.common.fxdialog.model.FollowRequestParams;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class FollowChangeEvent {
    private boolean refreshed;
    /**
     * Public and also settable through setSourceType; both constructors start it at TYPE_DEFAULT,
     * read from that static field at construction time.
     */
    public int sourceType;
    private boolean fromServer;
    private int changeType;
    private int position;
    private List<FollowArtistRoomInfo> roomInfos;

    /**
     * Wraps a single room in a new one-element list, so getRoomInfos is never null on this path; a
     * null roomInfo still gives a list of size 1.
     */
    public FollowChangeEvent(boolean fromServer, int changeType, int position, FollowArtistRoomInfo roomInfo) {
        this.sourceType = FollowRequestParams.TYPE_DEFAULT;
        this.changeType = changeType;
        this.position = position;
        this.roomInfos = new ArrayList<>(1);
        this.roomInfos.add(roomInfo);
        this.fromServer = fromServer;
        // Runs last so the trace shows the fields already assigned.
        logChange();
    }

    public FollowChangeEvent(boolean fromServer, int changeType, int position, List<FollowArtistRoomInfo> roomInfos) {
        this.sourceType = FollowRequestParams.TYPE_DEFAULT;
        this.changeType = changeType;
        this.position = position;
        // Stores the caller's list reference as is, so later changes to that list show through
        // getRoomInfos, and a null list stays null.
        this.roomInfos = roomInfos;
        this.fromServer = fromServer;
        logChange();
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * 标明是否已经刷新数据
     */
    public boolean isRefreshed() {
        return refreshed;
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public int getPosition() {
        return position;
    }

    public int getChangeType() {
        return changeType;
    }

    public List<FollowArtistRoomInfo> getRoomInfos() {
        return roomInfos;
    }

    private boolean firstNotify;

    /** The first notification of the follow list (its first load), which pages that only follow changes skip. */
    public boolean isFirstNotify() {
        return firstNotify;
    }

    public void setFirstNotify(boolean firstNotify) {
        this.firstNotify = firstNotify;
    }

    /** How many followed rooms the event carries. */
    public int getFollowNum() {
        // Null-safe count: a null list gives 0, and the single-room constructor always gives 1.
        return roomInfos == null ? 0 : roomInfos.size();
    }

    /**
     * Builds the trace string only when debug logging is on, avoiding the concatenation of the
     * whole room list otherwise.
     */
    private void logChange() {
        if (DebugLog.isDebug()) {
            DebugLog.trace("FollowDataManager", "FollowChangeEvent[ "
                    + fromServer + "," + changeType + "," + position + "," + roomInfos + " ]");
        }
    }
}
