package com.zaltatro.gdx.shortvideo;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import java.lang.ref.WeakReference;

/**
 * The GL input's processor: hands the back key on to its listener, held weakly so that the input
 * doesn't keep a gone fragment alive.
 */
public class WeakInputProcessor extends InputAdapter {

    public interface KeyEventLisenter {
        void onKeyBackDown();
    }

    private final WeakReference<KeyEventLisenter> listener;

    public WeakInputProcessor(KeyEventLisenter listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public boolean keyDown(int keycode) {
        KeyEventLisenter l = listener.get();
        if (keycode == Input.Keys.BACK && l != null) {
            l.onKeyBackDown();
            return true;
        }
        return false;
    }
}
