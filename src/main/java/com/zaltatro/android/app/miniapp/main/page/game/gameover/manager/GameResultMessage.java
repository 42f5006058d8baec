/*
 * Chat-list message item that wraps a GameResultEntity and reports item type 1. The one-argument
 * constructor stamps the current wall-clock time, and the other one takes a given timestamp.
 */
package com.zaltatro.android.app.miniapp.main.page.game.gameover.manager;

import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.BaseMsgItem;

/**
 * 结算消息
 */
public class GameResultMessage extends BaseMsgItem<GameResultEntity> {

    public GameResultMessage(GameResultEntity data) {
        super(data);
        setTimestamp(System.currentTimeMillis());
    }

    public GameResultMessage(long timeStamp, GameResultEntity data) {
        super(data);
        setTimestamp(timeStamp);
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
