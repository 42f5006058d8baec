package com.zaltatro.fanxing.diversion;

/** Reads the room ids that the diversion's intents carry as text. */
public class DiversionUtils {

    /** The room id, or 0 when the text is missing or not a number. */
    public static long parseRoomId(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
