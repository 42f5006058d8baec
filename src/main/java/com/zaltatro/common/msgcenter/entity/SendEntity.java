package com.zaltatro.common.msgcenter.entity;

/**
 * The body of a chat push: the target user, the chat tag and the message. It goes out as JSON by
 * its field names.
 */
public class SendEntity {
    public long tuid;
    public String mtag;
    public MessageEntity message;

    /** The message of a push: its text, msg type and the sender's nickname. */
    public static class MessageEntity {
        private String content;
        private int msgtype;
        private String nickname;

        public void setContent(String content) {
            this.content = content;
        }

        public void setMsgtype(int msgtype) {
            this.msgtype = msgtype;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
