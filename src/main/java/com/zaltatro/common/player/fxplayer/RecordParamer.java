/*
 * Holds the settings for a recording or push session as public mutable fields. The constructor
 * sets only size and container format; every other field keeps the default shown unless the caller
 * assigns it.
 */
package com.zaltatro.common.player.fxplayer;

import android.graphics.Point;

public class RecordParamer {
    public int width;
    public int height;
    public boolean useHardwareEncoder = false;
    /**
     * The default is the Android MIME type for H.264 video.
     */
    public String mCodecName = "video/avc";
    public int mAudioEncoderType = 0;
    public boolean r_record_audio = true;
    public boolean r_receive_audio =false;

    public static final String FORMAT_TYPE_FLV = "flv";
    public static final String FORMAT_TYPE_MP4 = "mp4";
    /**
     * The M4A constant holds the FFmpeg muxer name ipod, not a file extension.
     */
    public static final String FORMAT_TYPE_M4A = "ipod";
    public static final String FORMAT_TYPE_WAV = "wav";

    public String format;
    public String path;
    public String[] metaDataKey;
    public String[] metaDataValue;
    public int v_fps = 20;
    public int gopSize = 60;
    public int v_bit_rate = 0;
    public int profile_level = 0;
    public boolean isH265 = false;
    public boolean isWifi = false;
    public boolean isHuawei = false;
    public boolean useRoi = false;
    public int  roiQP = 100;
    public int videoAppid = 0;
    public long roomId = 0;
    public int liveType = 0;

    public int recordEndTime = 0;
    public int pid = 0;
    public String reportConfig = null;
    public int appVersion = 0;
    public int videoSendStallThreshold = 0 ;
    public int serverConnectTimeOut = 0;

    public Point mViewLeftCoordinate;

    /**
     * These are instance constants, not static, so they are read through an object: FFMPEG is 0,
     * RTMP 1 and QUIC 2, and pushType starts as RTMP.
     */
    final public int PushType_FFMPEG = 0;
    final public int PushType_RTMP = 0x00001;
    final public int PushType_QUIC =0x00002;

    public int pushType = PushType_RTMP;

    public RecordParamer(int w, int h, String format)
    {
        width = w;
        height = h;
        this.format = format;
    }
};
