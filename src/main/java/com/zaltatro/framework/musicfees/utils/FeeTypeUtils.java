package com.zaltatro.framework.musicfees.utils;

/** The fee texts for programs: a song's text with "song" said as "program". */
public class FeeTypeUtils {

    /** The text as it reads for programs when isProgram, else as it is. */
    public static String formatProgramText(String text, boolean isProgram) {
        if (!isProgram || text == null) {
            return text;
        }
        return text.replace("歌曲", "节目").replace("songs", "programs").replace("song", "program");
    }
}
