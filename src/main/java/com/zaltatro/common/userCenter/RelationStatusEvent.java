package com.zaltatro.common.userCenter;

/**
 * Posted when the relation with the user a page shows changed: type 1 carries the new relation,
 * type 2 says it is unknown again (the page asks for it anew).
 */
public class RelationStatusEvent {
    private final int type;
    private final int relation;

    public RelationStatusEvent(int type, int relation) {
        this.type = type;
        this.relation = relation;
    }

    public int getType() {
        return type;
    }

    public int getRelation() {
        return relation;
    }
}
