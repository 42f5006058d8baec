/*
 * Hooks that a host forwards to a comment panel: activity results, new intents, key presses,
 * lifecycle steps and show or hide state, plus setters for source and tag.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * 封装的是对一个View的处理方式
 */
public interface CommentPanel {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onHide();

    void setSource(String source);

    boolean isShowing();

    void onShow();

    void setTag(String tag);

    void onResumePanel();

    void onStartPanel();

    void onStopPanel();
}
