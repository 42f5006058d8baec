/*
 * Scale settings for a view: baseScale, width, height and keepAspect are fixed at construction,
 * and only currentScale can change afterwards. The constructor does no checks, so any values,
 * including zero or negative ones, are stored as given.
 */
package com.zaltatro.fanxing.allinone.base.fastream.entity;

public class ScaleParams {
    private final double baseScale;
    private double currentScale;
    private final int width;
    private final int height;
    private final boolean keepAspect;

    public ScaleParams(double baseScale, double currentScale, int width, int height,
                       boolean keepAspect) {
        this.baseScale = baseScale;
        this.currentScale = currentScale;
        this.width = width;
        this.height = height;
        this.keepAspect = keepAspect;
    }

    public double getBaseScale() {
        return baseScale;
    }

    public double getCurrentScale() {
        return currentScale;
    }

    /**
     * No clamping against baseScale or any range.
     */
    public void setCurrentScale(double currentScale) {
        this.currentScale = currentScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isKeepAspect() {
        return keepAspect;
    }
}
