package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;

/**
 * An effect filter: it takes its settings (updateParam), is initialised on the GL thread for the
 * texture size (init), then draws each frame (processData) until destroy.
 */
public abstract class BaseFilter {
    protected int mFilterType;
    protected BaseParam mBaseParam;
    /** Whether the settings last given are complete enough to draw. */
    protected boolean mParamIsSet;
    protected boolean mIsInit;
    protected int mTextureWidth;
    protected int mTextureHeight;
    protected MediaEffectAPI mMediaEffectAPI;
    /** The filter's own frame buffers and the textures they draw into. */
    protected int mFBOLen;
    protected int[] mFramebuffers;
    protected int[] mFramebufferTextures;

    public abstract void updateParam(BaseParam param);

    public abstract BaseParam getParam();

    public abstract void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectApi);

    public abstract void destroy();

    public abstract void processData(MediaData mediaData);
}
