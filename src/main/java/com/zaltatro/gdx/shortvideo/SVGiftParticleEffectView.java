package com.zaltatro.gdx.shortvideo;

import com.badlogic.gdx.ApplicationListener;

/**
 * Stand-in for the gift particle scene (a libGDX engine scene, not rebuilt): it draws nothing and
 * plays no animation, so its listener is never called; it keeps only whether drawing is on.
 */
public class SVGiftParticleEffectView implements ApplicationListener {

    public enum ParticleAnimationType {
        ANIMATION_TYPE_NONE
    }

    public interface OnStateListener {
        void OnReaddAnim();

        void OnBegin(ParticleAnimationType particleAnimationType);

        void OnFinish(ParticleAnimationType particleAnimationType);
    }

    private OnStateListener onStateListener;
    private volatile boolean canDraw;

    public void setOnStateListener(OnStateListener listener) {
        onStateListener = listener;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    @Override
    public void create() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void render() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }
}
