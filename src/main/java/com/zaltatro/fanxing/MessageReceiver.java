package com.zaltatro.fanxing;

/**
 * The live module's receiver of pushed messages, which a vendor push receiver (the vivo one)
 * makes on its first notification click and keeps.
 */
public class MessageReceiver {
}
