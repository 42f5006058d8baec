package com.zaltatro.android.app.miniapp.main.page.game.event;

/** Posted on EventBus when the game center opens: an open game-over page closes itself. */
public class GameCenterOpenEvent {
}
