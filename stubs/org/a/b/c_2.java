// Stand-in for Java-WebSocket's Draft_6455 (the RFC 6455 protocol) under its obfuscated name: it is the served one.
package org.a.b;

import org.java_websocket.drafts.Draft_6455;

public class c_2 extends Draft_6455 {
}
