// Stand-in for protobuf's message type (com.google.protobuf.MessageLite) under its obfuscated name:
// a t is a protobuf message of the served library.
package com.google.a;

public interface t extends com.google.protobuf.MessageLite {
}
