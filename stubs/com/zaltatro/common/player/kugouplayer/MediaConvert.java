/* Stand-in for the audio converter of the native player library (libkgplayer), which can't be had:
 * it makes a video's sound-effect track (startConvertAnimalese), which needs the native effect
 * engine, so no track is written and the caller finds none. Members are the ones the app calls. */
package com.zaltatro.common.player.kugouplayer;

public class MediaConvert {

    /** Would write the effect audio of the video's part (startMs to endMs) to destPath; nothing is written here. */
    public void startConvertAnimalese(String srcPath, String destPath, String lettersDir, int effect, long durationMs,
                                      long startMs, long endMs, int bufferMs) {
    }

    public void stop() {
    }

    public void release() {
    }
}
