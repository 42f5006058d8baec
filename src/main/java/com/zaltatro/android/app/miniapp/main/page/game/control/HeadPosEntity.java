/*
 * Immutable rectangle (x, y, width, height) that MicStateLayout uses to place the mic indicators
 * for each player. toString feeds the debug log.
 */
package com.zaltatro.android.app.miniapp.main.page.game.control;

/**
 * 描述：头像位置实体类
 */
public class HeadPosEntity {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public HeadPosEntity(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "HeadPosEntity{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
