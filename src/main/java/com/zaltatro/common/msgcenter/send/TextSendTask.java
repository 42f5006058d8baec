package com.zaltatro.common.msgcenter.send;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.SendResult2;
import com.zaltatro.common.msgcenter.protocol.ChatSender;

/**
 * Sends a message to the conversation its tag names ("mchat:id" chat type 1, "singer:id" chat
 * type 2, any other tag chat type 0) through ChatSender, uploading its picture first when asked.
 * The second copy of the message that the server hands back is the one kept as the fake copy.
 */
public abstract class TextSendTask extends BaseSendTask {

    private final String tag;

    public TextSendTask(String tag, String content, boolean needUpload) {
        super(content, needUpload);
        this.tag = tag;
    }

    @Override
    public SendResult2 send() {
        return new ChatSender().send(getChatType(tag), getTargetId(tag), getContent(), true);
    }

    @Override
    protected int getSendType() {
        return 1;
    }

    @Override
    public final void onSendSucceeded(MsgEntity entity, int tipId) {
        onSendSuccess(entity, tipId);
    }

    @Override
    public final void onSecondEntitySent(MsgEntity entity) {
        onSaveFake(entity);
    }

    public abstract void onSendSuccess(MsgEntity sentMsg, int status);

    public abstract void onSaveFake(MsgEntity fakeMsg);

    static int getChatType(String tag) {
        if (tag == null) {
            return 0;
        }
        if (tag.startsWith("mchat:")) {
            return 1;
        }
        return tag.startsWith("singer:") ? 2 : 0;
    }

    /** The id after the tag's colon; 0 for a tag of another form. */
    static long getTargetId(String tag) {
        int colon = tag == null ? -1 : tag.indexOf(':');
        if (colon < 0) {
            return 0;
        }
        try {
            return Long.parseLong(tag.substring(colon + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
