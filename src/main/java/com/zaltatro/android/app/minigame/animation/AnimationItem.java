/*
 * Holds one animation request: a gift id used to look up cached resources, a priority handed to
 * the player, a loosely typed config that the renderer fills and casts, a type and a loop count.
 */
package com.zaltatro.android.app.minigame.animation;

public class AnimationItem {
    private int giftId;
    private int priority;
    /**
     * Typed as Object; the SVGA renderer plays the item only when this is an SVGAConfigModel with
     * a non-empty dirPath.
     */
    private Object config;
    private int animType;
    /** How many times the animation plays; Integer.MAX_VALUE plays it until it is stopped. */
    private int loopCount;

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }


    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Object getConfig() {
        return config;
    }

    public void setConfig(Object config) {
        this.config = config;
    }


    public int getAnimType() {
        return animType;
    }

}
