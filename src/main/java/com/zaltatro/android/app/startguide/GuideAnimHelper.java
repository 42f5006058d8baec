package com.zaltatro.android.app.startguide;

/**
 * The sizes the guide pages' animations are laid out by: the screen's width and height and the
 * height of the picture area, measured once by the first page and dropped with the guide.
 */
public class GuideAnimHelper {
    private static GuideAnimHelper instance;

    private int screenWidth;
    private int screenHeight;
    private int imageHeight;
    private boolean initData;

    public static synchronized GuideAnimHelper getInstance() {
        if (instance == null) {
            instance = new GuideAnimHelper();
        }
        return instance;
    }

    public boolean isInitData() {
        return initData;
    }

    public void setWidthAndHeight(int screenWidth, int screenHeight, int imageHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.imageHeight = imageHeight;
        initData = true;
    }

    /** The guide is done: the next guide measures again. */
    public void release() {
        synchronized (GuideAnimHelper.class) {
            instance = null;
        }
    }
}
