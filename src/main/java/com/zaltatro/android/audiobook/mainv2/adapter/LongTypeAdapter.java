package com.zaltatro.android.audiobook.mainv2.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a long field that the server sends as a number, as text, empty or as null: text that is no
 * number, empty text and null all read as 0.
 */
public class LongTypeAdapter extends TypeAdapter<Long> {
    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        out.value(value);
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return (long) 0;
        }
        if (token == JsonToken.STRING) {
            String text = in.nextString().trim();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(text);
                } catch (NumberFormatException e2) {
                    return (long) 0;
                }
            }
        }
        if (token == JsonToken.NUMBER) {
            try {
                return in.nextLong();
            } catch (NumberFormatException e) {
                return (long) in.nextDouble();
            }
        }
        in.skipValue();
        return (long) 0;
    }
}
