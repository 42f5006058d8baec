/*
 * Minimal reply contract: status code, body as text, and releasing the connection.
 */
package com.qq.e.comm.plugin.http;

import java.io.IOException;

import sdk.SdkMark;

@SdkMark(code = 55)
public interface Response2 {

    int getResponseCode();
    String readString() throws IllegalStateException, IOException;
    void disconnect() throws IllegalStateException, IOException;

}
