/*
 * Stream helpers: copy characters from a Reader to a Writer in buffer-sized chunks, read a whole
 * InputStream into a String in a given charset, and close a Closeable while logging, not throwing,
 * any IOException.
 */
package com.huawei.agconnect.a.a;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import sdk.SdkLoadIndicator_4;
import sdk.SdkMark;

@SdkMark(code = 4)
public final class h {
    static {
        SdkLoadIndicator_4.trigger();
    }

    public static void copy(Reader reader, Writer writer, char[] buffer) throws IOException {
        while (true) {
            // read returns -1 at end of stream; any other count is written as read, so a short
            // final read writes only that many characters.
            int readCount = reader.read(buffer);
            if (-1 != readCount) {
                writer.write(buffer, 0, readCount);
            } else {
                return;
            }
        }
    }

    public static void copy(Reader reader, Writer writer) throws IOException {
        copy(reader, writer, new char[4096]);
    }

    public static String readString(InputStream input, String codec) throws UnsupportedEncodingException, IOException {
        StringWriter writer = new StringWriter();
        // Neither the reader nor the input is closed here, so the caller still owns and must close
        // the stream.
        copy(new InputStreamReader(input, codec), writer);
        return writer.toString();
    }

    public static void closeQuietly(Closeable closeable) {
        // A null closeable is ignored; an IOException from close is logged and swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("Utils", "Exception when closing the 'Closeable'.");
            }
        }
    }
}
