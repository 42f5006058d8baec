package com.zaltatro.common.useraccount.utils;

/**
 * A section of an audio file that a transcode is limited to (VideoEncoder.transcodeAudio); the
 * callers pass none, so the whole requested range is transcoded.
 */
public class AudioSegment {
}
