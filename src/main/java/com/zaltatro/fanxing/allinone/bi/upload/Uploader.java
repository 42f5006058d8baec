/*
 * Delivers one piece of event data, returning a success flag or throwing IOException.
 */
package com.zaltatro.fanxing.allinone.bi.upload;

import java.io.IOException;

public interface Uploader<D> {
    boolean upload(D eventData) throws IOException;
}
