/* Part of the stand-in for the short-video SDK's FFmpeg steps (com.zaltatro.shortvideo.media.base),
 * whose native library no package registry serves: what a probe of a media file tells (see
 * FfprobeApi). Fields are the ones the app reads. */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

/** The streams of a media file, as FfprobeApi reads them. */
public class MediaInfo {
    /** The video picture's size in pixels; 0 without a video stream. */
    public int width;
    public int height;
    /** The video stream's length in seconds; 0 without a video stream. */
    public double video_duration;
    /** The audio stream's codec (its MIME type here); null when the file has no audio. */
    public String audio_codec_name;
}
