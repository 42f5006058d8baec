package com.zaltatro.framework.uiframe;

/** A look of the main frame, by name. */
public class UiFrame {

    private static final UiFrame DEFAULT = new UiFrame("default");

    private final String name;

    public UiFrame(String name) {
        this.name = name;
    }

    /** The frame the app shows unless another is chosen. */
    public static UiFrame getDefault() {
        return DEFAULT;
    }

    public String getName() {
        return name;
    }
}
