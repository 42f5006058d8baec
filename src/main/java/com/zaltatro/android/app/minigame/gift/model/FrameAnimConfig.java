/*
 * Mutable holder for one frame animation's settings: image name, directory and path fields, total
 * duration, loop count, size, x and y position, play state, state time, frame rate and frame
 * count. toString lists every field except imagePath, under the label BaseFrameAnimConfig.
 */
package com.zaltatro.android.app.minigame.gift.model;

/**
 * 帧动画配置信息
 */
public class FrameAnimConfig {
    public String imageName;
    public float imageDuration;// 帧动画总时长
    public int imageLoop;// 帧动画循环次数
    public int imageWidth;
    public int imageHeight;
    public int x;
    public int y;
    public int playState;
    public float stateTime;
    public float framerate;

    public String frameDirName;
    public int frameCount;

    /**
     * The path fields sit beside the name fields; nothing here joins or checks them.
     */
    public String frameDirPath;
    public String imageDirName;
    public String imagePath;

    @Override
    public String toString() {
        return "BaseFrameAnimConfig{" + "imageName='" + imageName + '\'' + ", imageDuration=" + imageDuration
                + ", imageLoop=" + imageLoop + ", imageWidth=" + imageWidth + ", imageHeight=" + imageHeight + ", x="
                + x + ", y=" + y + ", playstate=" + playState + ", stateTime=" + stateTime + ", framerate=" + framerate
                + ", frameDirName='" + frameDirName + '\'' + ", frameCount=" + frameCount + ", frameDirPath='"
                + frameDirPath + '\'' + ", imageDirName='" + imageDirName + '\'' + '}';
    }
}
