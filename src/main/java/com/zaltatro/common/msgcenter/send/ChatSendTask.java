/*
 * Send task for ordinary chat messages, using the chat type, target id and send flag it was built
 * with. send() posts the content through ChatSender. On code 2040 it logs in again and sends once
 * more. Any failure, or a success without an entity, is reported as APM event 40103 with an error
 * code picked by the rules in send(). getSendType returns 1, so the base class reports upload
 * statistics under 40127.
 */
package com.zaltatro.common.msgcenter.send;

import android.text.TextUtils;

import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.kuqunchat.protocol.KuqunLoginChatLoader;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.msgcenter.protocol.ChatSender;
import com.zaltatro.common.msgcenter.entity.SendResult2;

/**
 * 普通消息发送器
 */
public abstract class ChatSendTask extends BaseSendTask {

    private long targetId;
    private int chatType;
    private boolean sendFlag;

    public ChatSendTask(long targetId, int chatType, String content, boolean needUpload, boolean sendFlag) {
        super(content, needUpload);
        this.targetId = targetId;
        this.chatType = chatType;
        this.sendFlag = sendFlag;
    }

    @Override
    public SendResult2 send() {
        ChatSender sender = new ChatSender();
        SendResult2 result = sender.send(chatType, targetId, getContent(), sendFlag);
        //返回2040时重新登录后再发送一次
        if (result != null && !result.isSuccess() && result.code == 2040) {
            KuqunLoginChatLoader loader = new KuqunLoginChatLoader();
            KuqunLoginChatLoader.LoginResult loginResult = loader.requestLogin(chatType);
            if (loginResult != null && loginResult.status == 1) {
                result = sender.send(chatType, targetId, getContent(), sendFlag);
            }
        }

        // Marks the end of the send delay for event 40103, whatever the outcome.
        ApmReporter.getInstance().addMark("40103", "delay_end");
        if (!result.isSuccess() || result.entity == null) {
            ApmRecord record = result.apmRecord;
            if (record == null) {
                record = new ApmRecord();
            }
            // Records without an error type are reported as "E2".
            if (TextUtils.isEmpty(record.getErrorType())) {
                record.setErrorType("E2");
            }
            if (!result.isSuccess()) {
                //没发出去
                if (TextUtils.isEmpty(record.getErrorCode())) {
                    // With HTTP 200 and no code yet, the server's result code is used, and 0
                    // becomes 1003. With any other HTTP status, the code is 1004 when an entity
                    // came back and 1005 when none did.
                    if (record.getHttpStatus() == 200) {

                        record.setErrorCode(result.code + "");
                        if (TextUtils.isEmpty(record.getErrorCode()) || "0".equals(record.getErrorCode())) {
                            record.setErrorCode("1003");
                        }
                    } else {
                        record.setErrorCode(result.entity != null ? "1004" : "1005");
                    }
                } else {
                    record.setErrorCode(record.getErrorCode());
                }
            } else if (result.entity == null && TextUtils.isEmpty(record.getErrorCode())) {
                //成功的 但没数据
                record.setErrorCode("1002");
            }
            KuqunUtils.reportApmEvent("40103", record, "01");
        }
        return result;
    }

    @Override
    protected int getSendType() {
        return 1;
    }
}
