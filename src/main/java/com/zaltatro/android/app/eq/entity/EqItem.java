package com.zaltatro.android.app.eq.entity;

/**
 * A sound effect the user can apply, as the effect lists show it: its item id and effect id, and
 * its kind and state (2 ready, 3 in use); actionState is the state the last action on it asked for.
 */
public class EqItem {
    protected int itemId;
    protected int eqId;
    protected int state;
    protected int actionState;
    /** The kind of effect. */
    protected int type;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getEqId() {
        return eqId;
    }

    public void setEqId(int eqId) {
        this.eqId = eqId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getActionState() {
        return actionState;
    }

    public void setActionState(int actionState) {
        this.actionState = actionState;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
