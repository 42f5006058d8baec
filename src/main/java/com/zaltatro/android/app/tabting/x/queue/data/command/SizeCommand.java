/*
 * Queue command holding int width and height, both zero until set, with chainable setters; its
 * type key "d" is what isValidType checks.
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class SizeCommand extends QueueCommand {
    private int width;
    private int height;

    public SizeCommand setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public SizeCommand setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String getTypeName() {
        return "d";
    }
}
