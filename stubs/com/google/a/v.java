// Stand-in for protobuf's InvalidProtocolBufferException (com.google.protobuf) under its obfuscated
// name: the failure to read a protobuf message from its bytes.
package com.google.a;

public class v extends com.google.protobuf.InvalidProtocolBufferException {

    public v(String description) {
        super(description);
    }

    public v(java.io.IOException cause) {
        super(cause);
    }
}
