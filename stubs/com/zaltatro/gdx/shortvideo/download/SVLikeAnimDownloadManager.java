/* Stand-in for the short-video like animation's resource download (com.zaltatro.gdx.shortvideo),
 * the libGDX particle renderer's gift resources, which this build doesn't rebuild: no gift
 * resource is ever on the device, so the player draws its plain heart. Members are the ones the
 * app calls. */
package com.zaltatro.gdx.shortvideo.download;

/** Whether the like animation's gift resource has been downloaded. */
public class SVLikeAnimDownloadManager {

    private static final SVLikeAnimDownloadManager INSTANCE = new SVLikeAnimDownloadManager();

    public static SVLikeAnimDownloadManager getInstance() {
        return INSTANCE;
    }

    /** The gift resource of the particle animation is on the device; never, without the renderer. */
    public boolean isHasGiftRes() {
        return false;
    }
}
