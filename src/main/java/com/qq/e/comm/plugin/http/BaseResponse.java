/*
 * Wraps an open HttpURLConnection and turns its reply into bytes or text. The status code is read
 * once in the constructor and cached. readBytes yields data only for status 200 and returns null
 * otherwise. readString builds on readBytes and takes the charset from the Content-Type header, so
 * a subclass that overrides readBytes also changes what readString decodes.
 */
package com.qq.e.comm.plugin.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public abstract class BaseResponse implements Response2 {

    private final HttpURLConnection connection;
    private int responseCode = 0;

    static {
        SdkLoadIndicator_55.trigger();
    }

    public BaseResponse(HttpURLConnection conn) {
        if (conn == null) {
            throw new AssertionError("AbstractResponse parameter is null");
        }
        connection = conn;
        try {
            // Asking for the code makes the connection send the request, so an I/O failure
            // surfaces here at construction as an AssertionError rather than a checked exception.
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public InputStream getInputStream() throws IllegalStateException, IOException {
        return connection.getInputStream();
    }

    @Override
    public void disconnect() throws IllegalStateException, IOException {
        connection.disconnect();
    }

    public byte[] readBytes() throws IllegalStateException, IOException {
        if (HttpURLConnection.HTTP_OK != getResponseCode()) {
            return null;
        }
        InputStream input = getInputStream();
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int ch;
        try {
            // Reads in 1 KB chunks until read returns -1 at end of stream; the finally block
            // closes the stream even when a read fails.
            while ((ch = input.read(buffer)) > 0) {
                bao.write(buffer, 0, ch);
            }
        } finally {
            input.close();
        }
        return bao.toByteArray();
    }

    public String readString(String defaultEncoding) throws IOException {
        byte[] data = readBytes();
        if (data == null) {
            return null;
        }
        // A 200 reply with no body yields an empty string without looking at the header.
        if (data.length == 0) {
            return "";
        }
        String encoding;
        try {
            encoding = charsetOf(connection.getContentType());
        } catch (Throwable e) {
            encoding = null;
        }
        // The charset comes from the Content-Type charset parameter when present, else from the default.
        if (encoding == null) {
            encoding = defaultEncoding;
        }
        return new String(data, encoding);
    }

    @Override
    public String readString() throws IOException {
        return readString("UTF-8");
    }

    private static String charsetOf(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String p = param.trim();
            // The name is matched case-insensitively and quotes are stripped, so text/plain;
            // Charset="UTF-8" yields UTF-8, while an empty value such as charset= yields null.
            if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                String c = p.substring(8).trim().replace("\"", "");
                return c.isEmpty() ? null : c;
            }
        }
        return null;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

}
