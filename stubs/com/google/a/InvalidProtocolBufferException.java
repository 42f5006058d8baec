// Stand-in for protobuf's InvalidProtocolBufferException under the obfuscated package with its plain
// name: the same failure as com.google.a.v, so callers catching either one catch it.
package com.google.a;

public class InvalidProtocolBufferException extends v {

    public InvalidProtocolBufferException(String description) {
        super(description);
    }

    public InvalidProtocolBufferException(java.io.IOException cause) {
        super(cause);
    }
}
