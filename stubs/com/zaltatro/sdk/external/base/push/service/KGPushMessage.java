// Stand-in for the push SDK's message (com.zaltatro.sdk.external.base.push), which this build
// can't have: a plain serializable message (id, title, content and the extra data it carries),
// handed on in intents under "kgPushMessage" and read back with getSerializableExtra.
package com.zaltatro.sdk.external.base.push.service;

import java.io.Serializable;

public class KGPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String msgId;
    public String title;
    public String content;
    public String extra;
    /** The kind of message the SDK delivered (2: a message-centre message). */
    public int messageType;

    public KGPushMessage() {
    }

    /** The message body: the JSON text that the message center parses. */
    public String getContent() {
        return content;
    }

    public int getMessageType() {
        return messageType;
    }

    @Override
    public String toString() {
        return "KGPushMessage{" + msgId + ", " + title + "}";
    }
}
