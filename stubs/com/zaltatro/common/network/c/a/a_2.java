package com.zaltatro.common.network.c.a;

import com.google.gson.stream.JsonReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Stand-in for Gson's {@link JsonReader} under the obfuscated name the app's code calls it by,
 * handing on to the real reader: a() = beginObject, b() = endObject, c() = hasNext, d() = peek,
 * e() = nextName, f() = nextString.
 */
public class a_2 implements Closeable {
    private final JsonReader reader;

    public a_2(Reader in) {
        reader = new JsonReader(in);
    }

    public void a() throws IOException {
        reader.beginObject();
    }

    public void b() throws IOException {
        reader.endObject();
    }

    public boolean c() throws IOException {
        return reader.hasNext();
    }

    public b_2 d() throws IOException {
        return b_2.of(reader.peek());
    }

    public String e() throws IOException {
        return reader.nextName();
    }

    public String f() throws IOException {
        return reader.nextString();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
