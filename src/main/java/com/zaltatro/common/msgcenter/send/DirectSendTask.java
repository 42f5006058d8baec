/*
 * Send task for direct messages from a source user to a target user. send() posts the content
 * through DirectSender with the flag true and an empty string. getSendType returns 2, so the base
 * class reports upload statistics under 40128.
 */
package com.zaltatro.common.msgcenter.send;

import com.zaltatro.common.msgcenter.protocol.DirectSender;
import com.zaltatro.common.msgcenter.entity.SendResult2;

/**
 * 直聊消息发送器
 */
public abstract class DirectSendTask extends BaseSendTask {
    private long targetId;
    private long sourceId;

    public DirectSendTask(long sourceId, long targetId, String content, boolean needUpload) {
        super(content, needUpload);
        this.targetId = targetId;
        this.sourceId = sourceId;
    }

    @Override
    public SendResult2 send() {
        DirectSender sender = new DirectSender();
        SendResult2 result = sender.send(sourceId, targetId, getContent(), true, "");
        return result;
    }

    @Override
    protected int getSendType() {
        return 2;
    }
}
