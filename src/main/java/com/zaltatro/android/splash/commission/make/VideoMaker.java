/*
 * Turns a source video clip into an output video, either by importing the trimmed clip directly
 * or, when music is given, by importing it to an intermediate file and then replacing its audio
 * with the music. make checks its inputs and returns a numeric code; only 1 means work started,
 * and the outcome arrives later through the EncodeListener. Import success starts audio
 * replacement, and both stages report on one 0 to 100 scale. The callbacks read this instance's
 * fields when they fire, so they see whatever the latest make call set.
 */
package com.zaltatro.android.splash.commission.make;

import android.text.TextUtils;

import com.zaltatro.android.splash.commission.encode.CommissionEncodeThread.EncodeListener;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.VideoImportApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

import java.io.File;
import java.util.Locale;

/**
 * 视频合成类
 */

public class VideoMaker {

    public static class MediaSource {
        public String path;
        public long duration;
        public boolean isImage = false;
    }

    public static class ClipInfo {
        public String path;
        public long duration;
        public long startTime;
    }
    private ClipInfo clipInfo; // 视频裁剪信息
    private MediaSource mediaSource; // 音乐
    private File tempVideoFile; // 音视频素材混合合成的临时产物
    private File sourceVideoFile; // 裁剪之后的视频
    private File audioFile; // 音乐文件
    private boolean noAudio = false;
    /**
     * Import progress is multiplied by this, and audio progress starts at 100 times it; 0.99 with
     * music reserves the last point for audio replacement.
     */
    private float videoProgressScale;
    /**
     * Weight of each audio-replacement progress point; 0.01 with music, so 0 to 100 from
     * AudioReplaceApi adds at most about one point.
     */
    private float audioProgressOffset;

    /**
     * 合成业务类
     * @param clipInfo 视频裁剪信息
     * @param mediaSource 音乐
     * @param videoSavePath 合成的第一步输出文件路径
     * @param tempVideoSavePath 合成的第二部输出文件路径
     * @param progressListener 回调监听
     */
    public int make(final ClipInfo clipInfo, final MediaSource mediaSource,
                    final String videoSavePath, final String tempVideoSavePath,
                    final EncodeListener progressListener) {
        // 入参文件校验
        if (!(clipInfo != null && mediaSource != null)) {
            // Return codes: 9 null clip or music, 2 empty clip path, 4 empty music path, 5 missing
            // music file, 8 negative music duration, 7 either save path empty, 3 missing source
            // video, 6 clip duration zero or less; checks run in that order, so the first failure
            // decides the code.
            return 9;
        }
        // 视频编码参数
        if (TextUtils.isEmpty(clipInfo.path)) {
            return 2;
        }
        // 视频转图片-自带音频 无需配音
        if (mediaSource.isImage) {
            // This flag is set here and cleared for music sources, so it applies only to the
            // current make call.
            noAudio = true;
        } else {
            noAudio = false;
            // 视频配音时的参数判断
            if (TextUtils.isEmpty(mediaSource.path)) {
                return 4;
            }
            audioFile = new LocalFile(mediaSource.path);
            if (!audioFile.exists()) {
                return 5;
            }
            if (mediaSource.duration < 0) {
                return 8;
            }
        }
        if (TextUtils.isEmpty(tempVideoSavePath) || TextUtils.isEmpty(videoSavePath)) {
            return 7;
        }
        // In the music case the file at videoSavePath is the intermediate: import writes there and
        // audio replacement deletes it after success.
        this.tempVideoFile = new LocalFile(videoSavePath);
        this.sourceVideoFile = new LocalFile(clipInfo.path);
        if (!sourceVideoFile.exists()) {
            return 3;
        }
        if (clipInfo.duration <=0) {
            return 6;
        }
        this.clipInfo = clipInfo;
        this.mediaSource = mediaSource;
        // make's videoSavePath arrives as importVideo's tempVideoSavePath, and make's
        // tempVideoSavePath as its videoSavePath.
        return importVideo(videoSavePath, tempVideoSavePath, progressListener);
    }

    // 主要分两步操作，首先裁剪剪辑视频源，然后导入，并进行最终的音视频混合、并输出文件
    private int importVideo(final String tempVideoSavePath, final String videoSavePath,
                            final EncodeListener progressListener) {

        if (!noAudio) {
            long videoSize = sourceVideoFile.length();
            long mp3Size = audioFile.length();
            if (DebugLog.enabled) {
                final String msg = String.format(Locale.CHINA, "makeInner size info,videoSize:%d,mp3Size:%d", videoSize, mp3Size);
                DebugLog.log("VideoMakeHelper", msg);
            }
            videoProgressScale = 0.99f;
            audioProgressOffset = 0.01f;
        } else {
            videoProgressScale = 1.0f;
            audioProgressOffset = 1.0f;
        }

        // In make's terms, a music run imports to videoSavePath, while an image run imports
        // straight to tempVideoSavePath, which is then the final output.
        final String importSavePath = noAudio ? videoSavePath : tempVideoSavePath;
        VideoImportApi importApi = new VideoImportApi(sourceVideoFile.getAbsolutePath(), importSavePath);
        importApi.setCallback(new IProcessCallback() {
            @Override
            public void onProgress(int i) {
                if (DebugLog.enabled) {
                    DebugLog.log("VideoMakeHelper", "VideoImportApi progress:" + i);
                }
                // With music, import progress 50 becomes (int)(0.99 * 50) = 49 and 100 becomes 99;
                // without music it passes through unchanged.
                int progress = (int) (videoProgressScale * i);
                if (DebugLog.enabled) {
                    DebugLog.log("VideoMakeHelper", "VideoImportApi total progress:" + progress);
                }
                if (progressListener != null) {
                    progressListener.onProgress(2, progress);
                }
            }

            @Override
            public void onSuccess() {
                if (DebugLog.enabled) {
                    DebugLog.log("VideoMakeHelper", "VideoImportApi sucess");
                }
                if (noAudio) {
                    if (progressListener != null) {
                        progressListener.onFinished(true);
                    }
                } else {
                    // 混合音视频
                    replaceAudio(tempVideoSavePath, videoSavePath, audioFile, (int)mediaSource.duration, progressListener);
                }
            }

            @Override
            public void onFail() {
                if (DebugLog.enabled) {
                    DebugLog.log("VideoMakeHelper", "VideoImportApi fail");
                }
                if (progressListener != null) {
                    progressListener.onFinished(false);
                }
            }

            @Override
            public void onCancel() {
                // Cancellation only logs, so the listener gets neither onFinished(true) nor
                // onFinished(false) after a cancel.
                if (DebugLog.enabled) {
                    DebugLog.log("VideoMakeHelper", "VideoImportApi cancel");
                }
            }
        });
        importApi.setParams((int)clipInfo.startTime, clipInfo.duration, 0);
        importApi.execute(true);
        // 1 only means the import was started; success or failure comes later through the
        // listener.
        return 1;
    }

    private void replaceAudio(final String sourceVideoPath, final String targetVideoPath, final File mp3File,
                              int duration, final EncodeListener progressListener) {
        AudioReplaceApi replaceController = new AudioReplaceApi(sourceVideoPath, mp3File.getPath(), duration, targetVideoPath, true);
        replaceController.setCallback(new IProcessCallback() {
            @Override
            public void onProgress(int i) {
                if (DebugLog.enabled) {
                    DebugLog.log("VideoMakeHelper", "AudioReplaceApi progress:" + i);
                }
                // Stacks the audio stage on the import stage's maximum, roughly 99 plus i/100, so
                // audio progress 100 reports 100 and anything lower stays at 99.
                int progress = (int) (100 * videoProgressScale + audioProgressOffset * i);
                if (DebugLog.enabled) {
                    DebugLog.log("VideoMakeHelper", "AudioReplaceApi adjust progress:" + progress);
                }
                if (progressListener != null) {
                    progressListener.onProgress(2, progress);
                }
            }

            @Override
            public void onSuccess() {
                if (DebugLog.enabled) {
                    DebugLog.log("VideoMakeHelper", "AudioReplaceApi sucess");
                }
                if (progressListener != null) {
                    progressListener.onFinished(true);
                }
                // 删除临时混合文件
                if (tempVideoFile != null && tempVideoFile.exists()) {
                    tempVideoFile.delete();
                }
            }

            @Override
            public void onFail() {
                if (DebugLog.enabled) {
                    DebugLog.log("VideoMakeHelper", "AudioReplaceApi fail");
                }
                if (progressListener != null) {
                    progressListener.onFinished(false);
                }
            }

            @Override
            public void onCancel() {
                if (DebugLog.enabled) {
                    DebugLog.log("VideoMakeHelper", "AudioReplaceApi onCancel");
                }
            }
        });
        replaceController.execute(true);
    }

    /**
     * 判断标志位是否正确
     */
    public static boolean isFlagOne(int result) {
        return 1 == result;
    }
}
