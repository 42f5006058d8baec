/*
 * Owns one FilterChain and drives it through the player's lifecycle. start sizes the chain for the
 * decoded texture and sends the surface size and fit mode to the render filter. processFrame
 * pushes each frame through the chain, setSurfaceSize resends the parameters after a surface
 * change, and stop releases the GL resources. The started flag gates processFrame, setSurfaceSize
 * and stop, so nothing renders between stop and the next start.
 */
package com.zaltatro.svplayer.media.filter;

import android.opengl.EGLContext;

import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.svplayer.media.common.FrameData;

public class GlFilterManager {
    private final String tag = GlFilterManager.class.getSimpleName();
    private FilterChain filterChain = null;
    private TextureCropFilter fitModeFilter = null;
    private boolean started = false;

    /**
     * Fit mode 3 fills the width and scales the height. start and setSurfaceSize overwrite this
     * default.
     */
    private int fitMode = 3;
    private boolean useFitModeFilter = true;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    public GlFilterManager(boolean useFitModeFilter) {
        filterChain = new FilterChain();
        this.useFitModeFilter = useFitModeFilter;

        // FitModeFilter 始终关闭，忽略传入的参数
        this.useFitModeFilter = false;
        PlayerLog.i(tag, "mUseFitModeFilter:" + this.useFitModeFilter);
    }

    public void start(EGLContext eglContext, int texWidth, int texHeight,
                      int surfaceWidth, int surfaceHeight, int fitMode) {
        if (filterChain != null) {
            this.surfaceWidth = surfaceWidth;
            this.surfaceHeight = surfaceHeight;
            this.fitMode = fitMode;

            // Rebuilds both fixed filters at the texture size, which lets start run again after
            // stop or with a new texture size.
            filterChain.setSize(texWidth, texHeight);
            if (useFitModeFilter) {
                // The crop filter is created and added to the chain only when the field is still
                // null, so repeated starts reuse the same instance.
                if (fitModeFilter == null) {
                    fitModeFilter = new TextureCropFilter();
                    filterChain.addFilter(fitModeFilter);
                }
                SurfaceParam param = new SurfaceParam();
                param.surfaceWidth = surfaceWidth;
                param.surfaceHeight = surfaceHeight;
                param.fitMode = fitMode;
                filterChain.updateParam(100, param);
            }
            // Passing a fresh SurfaceParam2 each time works because FrameRenderFilter copies its
            // fields into its own object.
            SurfaceParam2 param2 = new SurfaceParam2();
            param2.surfaceWidth = surfaceWidth;
            param2.surfaceHeight = surfaceHeight;
            param2.fitMode = fitMode;
            filterChain.updateParam(106, param2);
            started = true;
            PlayerLog.i(tag, "init textureWidth=" + texWidth + " textureHeight=" + texHeight +
                    " surfaceWidth=" + surfaceWidth + " surfaceHeight=" + surfaceHeight);
        }
    }

    // 直接设置纹理的宽高
    public void setTextureSize(int texWidth, int texHeight) {
        if (filterChain != null) {
            // Only updates the stored size. The framebuffers keep their earlier size until start
            // runs again.
            filterChain.setSize2(texWidth, texHeight);
        }
    }

    public void stop() {
        if (filterChain != null && true == started) {
            filterChain.reset();
            started = false;
            PlayerLog.i(tag, "destroy");
        }
    }

    public void setSurfaceSize(int surfaceWidth, int surfaceHeight, int fitMode) {
        if (!started || null == filterChain) {
            return;
        }
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        this.fitMode = fitMode;

        // Non-positive sizes are still stored in the fields but are not sent on, so the render
        // filter keeps its last surface size.
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            if (useFitModeFilter) {
                SurfaceParam param = (SurfaceParam) filterChain.getParam(100);
                if (null == param) {
                    param = new SurfaceParam();
                }
                param.surfaceWidth = surfaceWidth;
                param.surfaceHeight = surfaceHeight;
                param.fitMode = fitMode;
                filterChain.updateParam(100, param);
            }

            SurfaceParam2 param2 = new SurfaceParam2();
            param2.surfaceWidth = surfaceWidth;
            param2.surfaceHeight = surfaceHeight;
            param2.fitMode = fitMode;
            filterChain.updateParam(106, param2);
            PlayerLog.i(tag, "setSurfaceSize width=" + surfaceWidth + " height=" + surfaceHeight);
        }
    }

    public void processFrame(FrameData frameData) {
        // Frames that arrive before start or after stop are dropped without a log.
        if (filterChain != null && true == started) {
            filterChain.processData(frameData);
        }
    }

}
