package com.zaltatro.common.scan;

/** What a scan or a parse of an audio file found: its length, MIME type, format and bit rate. */
public class AudioInfo {
    private int duration;
    private String mimeType;
    private String format;
    private int bitrate;

    /** The length in milliseconds, 0 when unknown. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The file's format, its extension in lower case ("mp3", "flac" ...). */
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
