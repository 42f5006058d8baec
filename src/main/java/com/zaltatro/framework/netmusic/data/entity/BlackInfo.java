package com.zaltatro.framework.netmusic.data.entity;

/**
 * The "black" part of a search answer: whether the answer has one, whether the keyword is
 * blocked, and the kind of block.
 */
public class BlackInfo {
    private boolean hasBlack;
    private boolean blocked;
    private int type;

    public boolean isHasBlack() {
        return hasBlack;
    }

    public void setHasBlack(boolean hasBlack) {
        this.hasBlack = hasBlack;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
