/*
 * Runs an offline video export on its own looper thread. The clip, audio path, output path and
 * renderer arrive as messages 4, 3, 6 and 7, and the looper handles messages in order, so all of
 * these must be posted before message 0. Message 0 prepares a surface-input video encoder and
 * binds an EGL context to that surface. Message 5 then prepares the audio, and message 1 renders
 * one frame per 40-step of clip time until the clip's duration is passed. Encoder callbacks either
 * register the file in the media store or delete the partial output, then notify the listener and
 * quit; cancel sets a flag that steps 5 and 1 check.
 */
package com.zaltatro.android.splash.commission.encode;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.android.app.lyrics_video.VideoResolution;
import com.zaltatro.android.app.lyrics_video.encoder.VideoEncoder;
import com.zaltatro.android.app.lyrics_video.gl.GlConfig;
import com.zaltatro.android.app.lyrics_video.gl.GlSurfaceConfig;
import com.zaltatro.android.app.lyrics_video.gl.GlEnvironment;
import com.zaltatro.android.app.lyrics_video.util.LyricsUtils;
import com.zaltatro.android.app.lyrics_video.player.AudioSource;
import com.zaltatro.android.app.lyrics_video.player.LyricsClip;
import com.zaltatro.android.app.lyrics_video.player.LyricsSource;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.useraccount.utils.StateCallback;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;

public class CommissionEncodeThread extends HandlerThread implements VideoEncoder.EncoderListener {
    /**
     * Created in prepareEncoder. Its input surface is the EGL render target, and it calls back
     * into this class as its EncoderListener.
     */
    private VideoEncoder encoder;//异步队列编码器
    private String audioPath;
    private AudioSource player;
    private LyricsClip clip;
    private EncodeHandler handler;
    private Surface surface;//编码器创建的surface
    /**
     * Clip time already rendered, in the same units as clip.getDuration(). It advances by 40 per
     * frame and also sets the frame's presentation time.
     */
    private long elapsedTime = 0;//流逝时间
    private GlEnvironment glEnv;
    private String outputPath;
    /**
     * Volatile because cancel() is called from another thread while the looper thread reads it.
     */
    private volatile boolean cancelled;//是否取消编码.
    private EncodeListener listener;

    public CommissionEncodeThread(String name) {
        super(name);
    }

    /**
     * Only this constructor creates glEnv, which initGlEnv uses.
     */
    public CommissionEncodeThread() {
        this("encode_thread");
        glEnv = new GlEnvironment();
    }

    /**
     * Created lazily on this thread's looper. HandlerThread.getLooper() returns null before
     * start(), so the thread must be started before the first call.
     */
    public EncodeHandler getHandler() {
        if (handler == null) {
            handler = new EncodeHandler(getLooper());
        }
        return handler;
    }

    /**
     * Queued as message 4, which stores the object as the clip that supplies duration, time range
     * and position.
     */
    public void setPlayer(LyricsSource source) {
        getHandler().sendMessage(getHandler().obtainMessage(4, source));
    }

    /**
     * 准备编码器
     */
    private boolean prepareEncoder() {
        // Reads audioPath, outputPath and clip, so messages 3, 6 and 4 must already have been
        // handled. Returns true only when preparation at the export resolution succeeds, the
        // device is on API 21 or later, and startAsync succeeds.
        encoder = new VideoEncoder();
        encoder.setAudioPath(audioPath);
        encoder.setOutputPath(outputPath);
        encoder.setListener(this);
        encoder.setPlayer(this.clip);
        encoder.setHighQuality(true);
        if (encoder.prepareEncoder(VideoResolutionHelper.getExportResolution())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // initGlEnv binds the EGL window to this surface, so every buffer swapped there
                // goes straight into the encoder.
                surface = encoder.getInputSurface();
                //提前启动编码器.
                boolean started = encoder.startAsync();
                return started;
            }
        }
        return false;
    }

    /**
     * 初始化GL环境(EGL)，创建接收SurfaceTexture
     */
    private void initGlEnv() {
        GlConfig config = new GlConfig();
        // Binds EGL to the encoder's input surface, so this must run after prepareEncoder has
        // succeeded.
        boolean result = glEnv.init(config, new GlSurfaceConfig(), surface);
        Log.d("CommissionOutputThread", "initGlEnv: result:" + result);
        if (result) {
            player.setGlEnvironment(glEnv);
            int texId = LyricsUtils.createTextureId(false);

            // The renderer is sized to the same export resolution the encoder was prepared with.
            VideoResolution res = VideoResolutionHelper.getExportResolution();
            player.setSize(res.width, res.height);
            player.init();
            player.setTextureId(texId);
            player.releaseGl();
            player.setHighQuality(true);
            // Standard source-alpha blending, so translucent layers are composited over what is
            // already drawn.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            glEnv.makeCurrent();
            // Audio preparation runs next as message 5, which checks the cancel flag first.
            getHandler().sendEmptyMessage(5);
        } else {
            // When GL setup fails, the partial output is removed and the thread quits before the
            // failure is reported.
            File f = new File(outputPath);
            if (f.exists())
                f.delete();
            quit();
            if (listener != null)
                listener.onFinished(false);
        }
    }

    @Override
    public void onMuxerStarted() {

    }

    //-------------handler-----------------------

    public class EncodeHandler extends Handler {
        public EncodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first; the switch then handles the message codes on this
            // thread.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 7://设置录音源
                    player = (AudioSource) msg.obj;
                    break;
                case 6://设置输出文件地址
                    outputPath = (String) msg.obj;
                    break;
                case 5:
                    // On cancel the partial file is removed and the thread quits without a
                    // callback, because cancel() has already cleared the listener.
                    if (cancelled) {
                        File f = new File(outputPath);
                        if (f.exists())
                            f.delete();
                        quit();
                        return;
                    }

                    //先做转码工作.
                    if (!TextUtils.isEmpty(audioPath) && audioPath.endsWith("m4a")) {
                        encoder.setTranscodePath(audioPath);
                    } else {//否则都算原始格式.如mp3,wav等.
                        encoder.setProgressListener(new StateCallback() {
                            @Override
                            public void onCallback(int progress) {
                                if (listener != null)
                                    listener.onProgress(2, progress);
                            }
                        });
                        boolean result = encoder.transcodeAudio(clip.startTime, clip.endTime, null);
                        // Transcoding blocks the looper, so the flag is checked again before going
                        // on.
                        if (cancelled) {
                            File f = new File(outputPath);
                            if (f.exists())
                                f.delete();
                            quit();
                            return;
                        }
                        if (result) {
                            if (listener != null)
                                listener.onProgress(2, 100);
                        }
                    }
                    // Both branches end by opening the audio extractor and starting the frame loop
                    // with message 1.
                    encoder.initAudioExtractor();
                    getHandler().sendEmptyMessage(1);
                    break;
                case 4://设置歌词
                    clip = (LyricsClip) msg.obj;
                    break;
                case 3://设置音频路径
                    audioPath = (String) msg.obj;
                    break;
                case 0://开始准备编码器.
                    // Message 0 starts the export. On failure the output file is deleted and
                    // failure is reported.
                    boolean result = prepareEncoder();
                    if (result) {
                        initGlEnv();
                    } else {
                        File f = new File(outputPath);
                        if (f.exists())
                            f.delete();
                        quit();

                        if (listener != null)
                            listener.onFinished(false);
                    }
                    break;
                case 1:
                    if (cancelled) {
                        File f = new File(outputPath);
                        if (f.exists())
                            f.delete();
                        quit();
                        return;
                    }

                    // Progress is the share of clip time rendered: 2000 of a 10000 duration
                    // reports 20.
                    if (listener != null)
                        listener.onProgress(0, (int) (elapsedTime * 100f / clip.getDuration()));

                    //超过时间.结束编码
                    if (elapsedTime > clip.getDuration()) {
                        // When LyricsVideoPaths.isHuaweiOldAndroid is set, the encoder is drained
                        // by hand, with true marking the end. Otherwise the encoder is told the
                        // stream has ended.
                        if (LyricsVideoPaths.isHuaweiOldAndroid) {//编码结束，发送结束信号
                            encoder.drainEncoder(true);
                        } else {
                            encoder.signalEndOfStream();
                        }
                    } else {
                        // The first two arguments are elapsed times 1000, and the third is the
                        // source position offset by clip.startTime. For example, elapsed 40 with
                        // startTime 5000 gives 40000 and 5040000.
                        player.render(elapsedTime * 1000, elapsedTime * 1000, (elapsedTime + clip.startTime) * 1000);
                        // Scaled by a million, so elapsed 40 gives 40000000. It is set on the EGL
                        // surface before the swap, so the frame carries this timestamp.
                        long presentationTime = elapsedTime * 1000 * 1000;
                        DebugLog.debug("async_codec", "setPresentationTime: " + presentationTime);
                        glEnv.setPresentationTime(glEnv.getEglSurface(), presentationTime);
                        if (LyricsVideoPaths.isHuaweiOldAndroid) {//编码，渲染结束，发送渲染开始标志
                            encoder.drainEncoder(false);
                        }
                        // Swapping submits the rendered frame to the encoder's input surface.
                        glEnv.swapBuffers(glEnv.getEglSurface());

                        // The next frame is queued as another message 1, so queued messages and
                        // the cancel check can run between frames.
                        elapsedTime += 40;
                        clip.setPosition(elapsedTime);
                        handler.sendEmptyMessage(1);
                    }
                    break;
            }
        }

    }


    //------------接口回调--------------

    /**
     * 编码进程,
     * type 0:video 2:transcode
     */
    @Override
    public void onProgress2(int type, int progress) {
        // Forwards encoder progress unchanged: type 0 is video frames and type 2 is transcoding,
        // matching EncodeListener.onProgress.
        Log.d("CommissionOutputThread", "onTranscodeProgress() called with: type = [" + type + "], progress = [" + progress + "]");
        if (listener != null) {listener.onProgress(type, progress);}
    }

    @Override
    public void onFinished() {
        // Registers the output in the media store with the export size and clip duration. It then
        // broadcasts a media scan for the same file, reports success and ends the thread.
        VideoResolution res = VideoResolutionHelper.getExportResolution();
        CommissionEncodeThread.addVideoToMediaStore(KGCommonApplication.getContext(), outputPath, System.currentTimeMillis(), res.width, res.height, clip.getDuration());
        //通知系统扫描
        File file = new File(outputPath);
        Uri uri = KGPermission.getFileUri(KGCommonApplication.getContext(), file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        KGCommonApplication.getContext().sendBroadcast(intent);
        if (listener != null)
            listener.onFinished(true);
        quit();
    }

    @Override
    public void onError3(int type, Exception e) {
        // Any encoder error removes the partial output and reports failure before the thread
        // quits.
        File f = new File(outputPath);
        if (f.exists())
            f.delete();
        if (listener != null)
            listener.onFinished(false);
        quit();
    }

    public interface EncodeListener {
        /**
         * isVideo carries a progress type: 0 for rendered frames and 2 for audio transcoding.
         */
        void onProgress(int isVideo, int progress);

        void onFinished(boolean success);
    }


    public void setListener(EncodeListener listener) {
        this.listener = listener;
    }

    /**
     * Only sets the flag and drops the listener. The looper notices at its next message 5 or 1,
     * deletes the output and quits, and the listener receives no further callbacks.
     */
    public void cancel() {
        this.cancelled = true;
        this.listener = null;
    }

    /**
     * 将视频文件添加到媒体库
     */
    public static void addVideoToMediaStore(Context context, String filePath, long time, int mVideoWidth, int mVideoHeight,
                                            long duration) {
        // Returns without inserting anything when the file is missing.
        if (!fileExists(filePath)) {
            return;
        }
        // A time of 0 or less becomes the current time in milliseconds. The same value fills the
        // taken, added and modified dates.
        time = normalizeTimestamp(time);
        ContentValues values = buildVideoContentValues(filePath, time);
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        if (duration > 0) {
            values.put(MediaStore.Video.Media.DURATION, duration);
        }
        // Width and height are written only above API 16 and only when positive. Duration is
        // likewise written only when positive.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (mVideoWidth > 0) {
                values.put(MediaStore.Video.Media.WIDTH, mVideoWidth);
            }
            if (mVideoHeight > 0) {
                values.put(MediaStore.Video.Media.HEIGHT, mVideoHeight);
            }
        }
        values.put(MediaStore.Video.Media.MIME_TYPE, getMimeType(filePath));

        ContentResolver cr = context.getContentResolver();
        // Inserted into the external video collection; the returned row Uri is not kept.
        cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    private static String getMimeType(String filePath) {
        // Matches by ending, case-insensitively: "Clip.3GP" gives video/3gp, and anything
        // unmatched, such as ".mkv", falls back to video/mp4.
        filePath = filePath.toLowerCase();
        if (filePath.endsWith("mp4") || filePath.endsWith("mpeg4")) {
            return "video/mp4";
        } else if (filePath.endsWith("3gp")) {
            return "video/3gp";
        }

        return "video/mp4";
    }

    private static long normalizeTimestamp(long timestamp) {
        // Non-positive times become the current time; positive values pass through unchanged.
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }

    private static ContentValues buildVideoContentValues(String path, long datetaken) {
        ContentValues values = new ContentValues();
        File file = new File(path);
        // Normalized again so direct calls also get a positive time; a value that is already
        // positive is left as it is.
        datetaken = normalizeTimestamp(datetaken);
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.DATE_MODIFIED, datetaken);
        values.put(MediaStore.Video.Media.DATE_ADDED, datetaken);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        // Path and size are read from the file at this moment, so the file should be fully written
        // first.
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }
}
