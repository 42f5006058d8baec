package com.zaltatro.android.netmusic.discovery.flow.zone.model;

/**
 * One item of a feed (the discovery flow, a user's or a singer's dynamics, the uploaded videos):
 * what kind it is (type), who posted it, its ids, the like, top and hide states that the list
 * changes in place, the upload state of a local post, and what its reports send.
 */
public class BaseFlowBean extends FlowZoneItem {

    /** The kind of item (video, article, comment ...), as the server numbers them. */
    public int type;
    public int viewType;
    /** The name of the kind, shown and reported with the item. */
    public String typeName;

    public long flowId;
    public long contentId;
    public long feedId;
    /** The id of a post that is still only on this device; 0 for posts from the server. */
    public long localId;

    public long userId;
    public String nickname;
    public String avatar;
    public String authInfo;
    public int vipStatus;
    public int starStatus;
    public int authLevel;
    public int studentStatus;
    public int actorStatus;
    public int bizStatus;
    public int tmeStarStatus;

    public long publishTime;
    /** The publish time as the server wrote it (yyyy-MM-dd HH:mm:ss). */
    public String publish_time;
    public String content;
    public String coverUrl;
    /** How often this device has opened the item; 0 until it is first opened. */
    public int visitCount;
    public long clickTime;

    public boolean isTopStatus;
    public boolean isHideStatus;
    /** Marked by the editors as a high-quality item; the lists show a gold tag on it. */
    public boolean isHighQuality;
    public int topFlag;
    /** The actions that the poster allows on the item. */
    public String allow;
    public String shareLink;
    public int contentType;

    public int likeState;
    public int likeCount;
    public boolean liked;
    public boolean isLiked;
    public int commentCount;

    /** 1 uploaded, 2 publishing, 3 failed, 4 transcoding. */
    public int uploadState;
    public int uploadProgress;
    /** An action to redo once the item has its feed id. */
    public int pendingAction;

    public String source;
    public String sourceName;
    public String ivar1;
    public String svar2;
    public String statIvar1;
    public String statSvar2;

    private String actionSource;

    public String getTypeName() {
        return typeName;
    }

    public long getFlowId() {
        return flowId;
    }

    public long getContentId() {
        return contentId;
    }

    public String getActionSource() {
        return actionSource;
    }

    public void setActionSource(String actionSource) {
        this.actionSource = actionSource;
    }

    /** Tells two items apart across pages: the kind and the id that the item has. */
    public String getUniqueKey() {
        long id = flowId > 0 ? flowId : (contentId > 0 ? contentId : localId);
        return type + "_" + id;
    }

    public boolean isHighQuality() {
        return isHighQuality;
    }

    /** The id of the dynamic the item is (what its removal and upload events name). */
    public long entityId;
    /** The id of what the item's like goes to (a comment's or a moment's id). */
    public long targetId;
    /** The item's id as the server writes it (a topic's id, what its reports send). */
    public String itemId = "";
}
