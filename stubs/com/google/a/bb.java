// Stand-in for protobuf's Any under its obfuscated name: do__4 packs a message into an Any, as
// Any.pack does, with the type URL "type.googleapis.com/" followed by the message's type name.
package com.google.a;

import com.google.protobuf.Any;
import com.google.protobuf.MessageLite;

public final class bb {

    private bb() {
    }

    public static Any do__4(MessageLite message) {
        return Any.newBuilder()
                .setTypeUrl("type.googleapis.com/" + message.getClass().getName())
                .setValue(message.toByteString())
                .build();
    }
}
