/*
 * Hosts a libGDX particle effect inside an Android fragment, drawn on a translucent GL surface
 * layered over other content. onViewCreated calls buildGDX, which creates the effect view and
 * wraps it in a GL view with 8-bit RGBA. It puts that view into the inflated container, routes
 * input through a WeakInputProcessor and catches the back key. Back-key and re-add events go to
 * the one registered KeyEventLisenter. Teardown has two steps: onDestroy calls preDestory to drop
 * listeners and input handling, then onDetach clears the Gdx globals that still point at this
 * fragment and releases its managed GL caches.
 */
package com.zaltatro.gdx.shortvideo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureArray;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.util.FxLog;

/**
 * Acts as WeakInputProcessor's key listener, so back presses arrive in onKeyBackDown and are
 * relayed from there.
 */
public class SVGiftParticleFragment extends PatchedAndroidFragmentApplication implements WeakInputProcessor.KeyEventLisenter
{
    private FrameLayout mLibgdxContainer = null;
    private boolean m_isDestorying = false; // 是否正在销毁
    private boolean m_isStoping = false;
    private boolean m_isNeedBuild = true;
    private SVGiftParticleEffectView particleEffectView;

    /**
     * resetLikeCount treats zero as nothing to reset, so the effect is only switched off when
     * likes have been counted.
     */
    private int likeClickCount = 0;

    @Override
    public void onAttach(Activity activity)
    {
        if (DebugLog.isDebuggable)
        {
            DebugLog.log("SVGiftParticleFragment", "onAttach: activity="+activity+" this.getParentFragment()="+this.getParentFragment()+" this.getTargetFragment()="+this.getTargetFragment());
        }
        super.onAttach(activity);
    }

    /**
     * Zeroes the counter and stops the effect drawing; returns early if buildGDX has not yet
     * created the view or the count is already zero.
     */
    public void resetLikeCount(boolean trigAnim) {
        if (particleEffectView == null || likeClickCount == 0)
            return;
        likeClickCount = 0;
        particleEffectView.setCanDraw(false);
    }

    /**
     * Cuts the fragment off from input: it removes the key listener, cancels vibration, detaches
     * the input processor and releases the back key, so no further key callbacks are relayed.
     * input is checked for null because it may already have been cleared.
     */
    public void preDestory()
    {
        FxLog.log("svlicx", "preDestory: ");
        m_isDestorying = true;
        m_isStoping = true;
        setKeyEventLisenter(null);
        if(this.input != null)
        {
            this.input.cancelVibrate();
            this.input.setInputProcessor(null);
            this.input.setCatchBackKey(false);
        }
        FxLog.log("svlibgdx", "fragment onDetach: ");
    }

    /**
     * Drops the GL resources libGDX tracks for this application instance, so its managed meshes,
     * textures, cubemaps, texture arrays, shaders and frame buffers are not kept for a context
     * that is going away.
     */
    public void clearManagedCaches()
    {
        Mesh.clearAllMeshes(this);
        Texture.clearAllTextures(this);
        Cubemap.clearAllCubemaps(this);
        TextureArray.clearAllTextureArrays(this);
        ShaderProgram.clearAllShaderPrograms(this);
        com.badlogic.gdx.graphics.glutils.FrameBuffer.clearAllFrameBuffers(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        try {
            // Each global is cleared only if it still holds this fragment's own instance, so a
            // libGDX host that has already replaced it keeps its own.
            if (Gdx.app == this) {
                Gdx.app = null;
            }

            FxLog.log("svlicx", "SVGiftParticleFragment onDetach: Gdx.input = " + Gdx.input);
            if (Gdx.input == getInput()) {
                FxLog.log("svlicx", "SVGiftParticleFragment onDetach: Gdx.input == getInput()");
                Gdx.input = null;
            }

            if (Gdx.audio == getAudio()) {
                Gdx.audio = null;
            }

            if (Gdx.files == getFiles()) {
                Gdx.files = null;
            }

            if (Gdx.graphics == getGraphics()) {
                Gdx.graphics = null;
            }

            if (Gdx.net == getNet()) {
                Gdx.net = null;
            }

        } finally {
            // Runs even if a check above throws, so the caches are released and this fragment's
            // references are always dropped.
            clearManagedCaches();
            FxLog.log("svlicx", "SVGiftParticleFragment onDetach: input = " + input);
            this.input = null;
            this.audio = null;
            this.files = null;
            this.graphics = null;
            this.net = null;
        }

    }

    @Override
    public void onDestroy()
    {
        // Detaches input before the superclass destroy runs, so no key events reach a fragment in
        // teardown.
        preDestory();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without a parent. The returned container later receives the GL
        // view from buildGDX.
        mLibgdxContainer = (FrameLayout) inflater.inflate(R.layout.comm_libgdx_anim_frag, null);
        return mLibgdxContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Builds after the superclass call, once the container returned by onCreateView is in
        // place.
        buildGDX();
    }

    /**
     * Creates a new effect view on each call and replaces whatever the container holds. It runs on
     * view creation and again on every configuration change.
     */
    public void buildGDX()
    {
        particleEffectView = new SVGiftParticleEffectView();
        particleEffectView.setOnStateListener(new SVGiftParticleEffectView.OnStateListener() {
            @Override
            public void OnReaddAnim() {
                if(mKeyEventLisener != null)
                {
                    mKeyEventLisener.onReaddAnim();
                }
            }

            @Override
            public void OnBegin(SVGiftParticleEffectView.ParticleAnimationType particleAnimationType) {

            }

            @Override
            public void OnFinish(SVGiftParticleEffectView.ParticleAnimationType particleAnimationType) {
                // Only a finish of type ANIMATION_TYPE_NONE zeroes the count. Other types leave it
                // unchanged.
                if (particleAnimationType == SVGiftParticleEffectView.ParticleAnimationType.ANIMATION_TYPE_NONE) {
                    likeClickCount = 0;
                }
            }

        });
        View glView = CreateGLAlpha(particleEffectView);
        // Clearing first keeps a single GL view in the container when this is called again.
        mLibgdxContainer.removeAllViews();
        mLibgdxContainer.addView(glView);

        // input is set up by initializeForView inside CreateGLAlpha, so these calls have to come
        // after it.
        this.input.setInputProcessor(mInputProcessor);
        this.input.setCatchBackKey(true);
    }

    @Override
    public void onStart()
    {
        m_isStoping = false;
        super.onStart();
        if (particleEffectView != null) {
            // The effect starts hidden after a restart, the same as after a stop.
            particleEffectView.setCanDraw(false);
        }
    }

    @Override
    public void onStop()
    {
        m_isStoping = true;
        if (particleEffectView != null) {
            particleEffectView.setCanDraw(false);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Pending likes are dropped whenever the fragment is paused.
        resetLikeCount(false);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The whole GL setup is rebuilt here rather than adjusted.
        mLibgdxContainer.removeAllViews();

        // reset the whole libgdx environment here

        buildGDX();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Eight bits per channel, alpha included, gives the surface a transparent background. When the
     * view is a SurfaceView, the GL view is set translucent and placed above the window and media
     * overlays, so particles draw over the content underneath.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private View CreateGLAlpha(ApplicationListener adapter)
    {
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.a = 8;
        cfg.b = 8;
        cfg.g = 8;
        cfg.r = 8;

        View view = initializeForView(adapter, cfg);
        if (view instanceof SurfaceView)
        {
            GLSurfaceView g = (GLSurfaceView) graphics.getView();
            g.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            g.setZOrderMediaOverlay(true);
            g.setZOrderOnTop(true);

        }

        return view;
    }

    public interface KeyEventLisenter
    {
        public void onKeyBackDown();
        public void onReaddAnim();
    }

    /**
     * Only one listener is held; setting a new one replaces the old, and null turns forwarding
     * off.
     */
    private KeyEventLisenter mKeyEventLisener;

    public void setKeyEventLisenter(KeyEventLisenter lisenter)
    {
        mKeyEventLisener = lisenter;
    }

    private WeakInputProcessor mInputProcessor = new WeakInputProcessor(this);

    @Override
    public void onKeyBackDown()
    {
        if(mKeyEventLisener != null)
        {
            mKeyEventLisener.onKeyBackDown();
        }
    }


    /**
     * Runs on the main looper. A message with what 0 resets the count without animation; other
     * codes are ignored.
     */
    private Handler likeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                resetLikeCount(false);
            }
        };
    };

}
