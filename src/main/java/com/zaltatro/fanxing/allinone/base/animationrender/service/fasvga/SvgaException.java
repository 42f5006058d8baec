package com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga;

/** A failed SVGA playback: the renderer's error code and what caused it. */
public class SvgaException extends Exception {
    private final int errorCode;

    public SvgaException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
