package com.zaltatro.android.audiobook.mainv2.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a int field that the server sends as a number, as text, empty or as null: text that is no
 * number, empty text and null all read as 0.
 */
public class IntTypeAdapter extends TypeAdapter<Integer> {
    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return 0;
        }
        if (token == JsonToken.STRING) {
            String text = in.nextString().trim();
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(text);
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }
        }
        if (token == JsonToken.NUMBER) {
            try {
                return in.nextInt();
            } catch (NumberFormatException e) {
                return (int) in.nextDouble();
            }
        }
        in.skipValue();
        return 0;
    }
}
