/*
 * Holds one animation's resources in string-keyed maps: bitmaps, strings, text paints, static and
 * boring text layouts, and draw hooks. Each getter returns the field's own map, not a copy, so
 * callers fill and read the same shared maps through this instance.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.core.svga.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.BoringLayout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

public class SvgaResourceCache {

    /**
     * Package-private flag that starts false; nothing in this class sets or reads it.
     */
    boolean prepared = false;
    private Map<String, Bitmap> bitmaps = new HashMap<>();
    private Map<String, String> strings = new HashMap<>();
    private Map<String, TextPaint> textPaints = new HashMap<>();
    private HashMap<String, StaticLayout> staticLayouts = new HashMap<>();
    private HashMap<String, BoringLayout> boringLayouts = new HashMap<>();
    private HashMap<String, DrawHook> drawHooks = new HashMap<>();

    /**
     * Hook stored in drawHooks by key; it is given a canvas and an int and returns a boolean to
     * its caller.
     */
    public interface DrawHook {
        boolean draw(Canvas canvas, int i);
    }

    public Map<String, Bitmap> getBitmaps() {
        return this.bitmaps;
    }

    public Map<String, String> getStrings() {
        return this.strings;
    }

    public Map<String, TextPaint> getTextPaints() {
        return this.textPaints;
    }

    public HashMap<String, StaticLayout> getStaticLayouts() {
        return this.staticLayouts;
    }

    public HashMap<String, BoringLayout> getBoringLayouts() {
        return this.boringLayouts;
    }

    public HashMap<String, DrawHook> getDrawHooks() {
        return this.drawHooks;
    }
}
