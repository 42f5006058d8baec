/*
 * Callback receiving a set of accepted keys plus one ignored key.
 */
package com.zaltatro.fanxing.allinone.base.request;

import java.util.Set;

public interface KeyConsumer {
    void accept(Set<String> accepted, String ignoredKey);
}
