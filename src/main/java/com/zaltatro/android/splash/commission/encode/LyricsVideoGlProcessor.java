/*
 * Renders each frame of a lyrics video on the GL thread: it switches background pictures as beat
 * times pass, animates the lyric layout around each beat, and draws lyric lines over the
 * background, optionally through an effect shader. Setters store the pictures, beats, lyrics, clip
 * range and shaders, and initPrograms builds the GL programs once the inherited viewport size is
 * known. drawFrame then runs under the object's lock, the same lock most setters take, so a frame
 * never sees half-applied state. Pictures are decoded either in the frame itself, on the
 * background executor, or ahead of time through a PreloadBitmapTask, and they reach the GL texture
 * through the dirty flag set by setBackgroundBitmap.
 */
package com.zaltatro.android.splash.commission.encode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zaltatro.android.app.lyrics_video.LyricLayout;
import com.zaltatro.android.app.lyrics_video.LyricVideoLyricHelper;
import com.zaltatro.android.app.lyrics_video.LyricsSource;
import com.zaltatro.android.app.lyrics_video.LyricsTrack;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.android.app.lyrics_video.VideoResolution;
import com.zaltatro.android.app.lyrics_video.effect.LyricLine;
import com.zaltatro.android.app.lyrics_video.effect.LyricsEffectItem;
import com.zaltatro.android.app.lyrics_video.c.LyricsQuadRenderer;
import com.zaltatro.android.app.lyrics_video.c.LyricsTextRenderer;
import com.zaltatro.android.app.lyrics_video.c.OesShaderProgram;
import com.zaltatro.android.app.lyrics_video.c.SimpleShaderProgram;
import com.zaltatro.android.app.lyrics_video.c.TimedShaderProgram;
import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.android.app.lyrics_video.util.ContentUriResolver;
import com.zaltatro.android.app.lyrics_video.f.TransformUtils;
import com.zaltatro.android.app.lyrics_video.player.AudioSource;
import com.zaltatro.android.app.lyrics_video.player.PreloadBitmapTask;
import com.zaltatro.android.app.lyrics_video.player.LyricsClip;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * viewportWidth, viewportHeight, textureId and renderSurface are not declared here, so they are
 * inherited from AudioSource and are read as it sets them.
 */
public class LyricsVideoGlProcessor extends AudioSource {
    private static final String TAG = "LyricsVideoGlProcessor";

    private LyricsQuadRenderer lyricsQuad;
    private LyricsTextRenderer textRenderer;
    private SurfaceTexture surfaceTexture;
    private SimpleShaderProgram shaderProgram;
    private TimedShaderProgram effectProgram;
    private boolean effectInitialized;
    private boolean programInitialized;
    /**
     * Number of text rows in the current lyric line, kept between frames so frames that build no
     * new bitmaps still lay out the same number of rows.
     */
    private int lineCount;
    private Bitmap backgroundBitmap;
    /**
     * Set by setBackgroundBitmap on any thread and cleared only in drawFrame after the bitmap is
     * uploaded to textureId.
     */
    private boolean bitmapDirty;
    private boolean oesTexture;
    private int bitmapWidth;
    private int bitmapHeight;
    private List<Uri> bitmapUris;
    /**
     * Index of the last beat already passed; -1 means no beat has passed yet, so
     * beatTimes[currentBeatIndex + 1] is the next beat to wait for.
     */
    private int currentBeatIndex;
    private int[] beatTimes;
    /**
     * Picture slot now shown; -1 forces the first frame to load a picture because no slot equals
     * it.
     */
    private int lastPicIndex;
    private String fragmentShaderPath;
    /**
     * Counts beat switches from 0 and is taken modulo the picture count, so it keeps growing past
     * the list size.
     */
    private int bitmapIndex;
    private VideoResolution viewportSize;
    private PreloadBitmapTask preloadTask;
    private boolean preloadEnabled;
    /**
     * Divisor for the decode size of pictures; it is set to 1 in the constructor and not changed
     * elsewhere in this class.
     */
    private int sampleScale;
    private LyricsTrack lyricsTrack;
    private boolean outlineEnabled;
    private boolean started;
    private boolean hasImages;

    private boolean lyricsEnabled;
    private String effectFragmentPath;

    private LyricsEffectItem lyricsData;
    private LyricVideoLyricHelper lyricsTimeline;
    private LyricsSource lyricsSource;

    /**
     * Lyric line whose bitmaps the text renderer holds; -1 means none yet.
     */
    private int lastLineIndex = -1;

    private LyricsClip timeRange;

    public LyricsVideoGlProcessor() {
        // The text renderer is built here, not in initPrograms, so setTextAlpha and the lyric
        // setters can reach it before the GL programs exist.
        textRenderer = new LyricsTextRenderer("shader/photo.vert", "shader/photo.frag");
        currentBeatIndex = -1;
        lastPicIndex = -1;
        sampleScale = 1;
        preloadEnabled = false;
        // Pictures are decoded and cropped to the screen resolution taken here, not to the output
        // viewport.
        viewportSize = VideoResolutionHelper.getScreenResolution();
    }

    @Override
    public void initPrograms() {
        // Called once the inherited viewport size is set; a zero side would give programs an empty
        // viewport, so it fails fast instead.
        if (viewportWidth == 0 || viewportHeight == 0) {
            throw new IllegalStateException("viewportWidth or viewportHeight should not be 0");
        }

        // 初始化背景绘制Program
        if (TextUtils.isEmpty(fragmentShaderPath)) {
            shaderProgram = new SimpleShaderProgram("shader/simple.vert", "shader/simple.frag");
        } else {
            // Only this exact path gets the OES program; any other non-empty path is loaded into
            // the plain program, and an empty or null path uses the default simple shader.
            switch (fragmentShaderPath) {
                case "shader/oes2look_up.frag":
                    shaderProgram = new OesShaderProgram("shader/simple.vert", fragmentShaderPath);
                    break;
                default:
                    shaderProgram = new SimpleShaderProgram("shader/simple.vert", fragmentShaderPath);
                    break;
            }
        }

        shaderProgram.setScaleType(2);
        // Passes on whatever setOesTexture stored before the program existed.
        shaderProgram.setOesTexture(oesTexture);

        // 初始化歌词绘制Program
        lyricsQuad = new LyricsQuadRenderer();
        // Blending lets the animated background quad mix with what is already in the frame.
        lyricsQuad.setBlendEnabled(true);
        lyricsQuad.init();
        lyricsQuad.setViewportSize(viewportWidth, viewportHeight);

        textRenderer.init();
        textRenderer.setViewportSize(viewportWidth, viewportHeight);
    }

    @Override
    public void drawFrame(long presentationTimeUs, long videoPts, long audioPts) {
        // Holds the same monitor as the synchronized setters, so a picture or lyric change from
        // another thread lands between frames, not in the middle of one.
        synchronized (this) {
            // Lyrics are updated only when a source with content is set, its effect item does not
            // hide lyrics and a timeline is present; otherwise the text renderer keeps its earlier
            // lines.
            if (lyricsSource != null && !lyricsSource.isEmpty() && !lyricsSource.getEffectItem().lyricsHidden && lyricsTimeline != null) {
                // Lyric time is in milliseconds on the track timeline, e.g. 2,500,000 us with
                // timeRange.startTime 10000 gives 12500.
                long lineTime = presentationTimeUs / 1000 + this.timeRange.startTime;

                LyricsEffectItem item = lyricsSource.getEffectItem();

                int index = lyricsTimeline.findLineAt(lineTime);

                List<android.graphics.Bitmap> bitmaps = null;

                // Since && binds tighter than ||, new bitmaps are built whenever started is true,
                // or before that when a line is found that differs from the last one; in other
                // frames bitmaps stays null and only the line positions change.
                if (started || index != -1 && index != lastLineIndex) {
                    lastLineIndex = index;
                    String lines[] = lyricsTimeline.getLineText(lastLineIndex);

                    if (lines != null) {
                        bitmaps = lyricsTimeline.renderBitmaps(lines);
                        lineCount = lines.length;
                    }
                }

                // The offset into the current line and that line's length drive the line animator,
                // which yields one LyricLine per row, for example three rows at offset 300 of
                // 1200.
                long time = lyricsTimeline.getLineOffset(lineTime, lastLineIndex);

                long totalTime = lyricsTimeline.getLineDuration(lastLineIndex);

                List<LyricLine> lineItems = new ArrayList<>(lineCount);

                for (int i = 0; i < lineCount; i++) {
                    lineItems.add(item.lineAnimator.createLine(time, totalTime, i, lineCount));
                }

                // Without new bitmaps only positions and padding go to the renderer, which keeps
                // drawing the bitmaps it already has.
                if (bitmaps == null) {
                    setLyricsLines(lineItems, item.paddingHorizontal, item.paddingVertical);
                } else {
                    setLyricsBitmaps(bitmaps, lineItems, item.paddingHorizontal, item.paddingVertical);
                }
            }

            if (DebugLog.enabled)
                DebugLog.d(TAG, "onDraw() called with: presentationTimeUs = [" + presentationTimeUs + "], videoPts = [" + videoPts + "], audioPts = [" + audioPts + "]");

            // beatTimes must be set before the first frame, since its length is read here without
            // a check; with three beats and currentBeatIndex -1, beat 0 is the next one.
            boolean hasNextBeat = currentBeatIndex < beatTimes.length - 1;
            // Video time is moved onto the track timeline in milliseconds before comparing, for
            // example 4,000,000 us with startTime 10000 gives 14000, which passes a beat at 13500.
            boolean shouldGoNext = hasNextBeat && videoPts / 1000 + timeRange.startTime > beatTimes[currentBeatIndex + 1];

            if (DebugLog.enabled)
                DebugLog.d(TAG, "onDraw: hasNextBeat:" + hasNextBeat + " shouldGoNext:" + shouldGoNext);
            // At most one beat is passed per frame, and none before the first full frame, so the
            // opening frame always shows picture slot 0.
            if (started && hasNextBeat && shouldGoNext) {
                bitmapIndex++;
                currentBeatIndex++;
                if (DebugLog.enabled)
                    DebugLog.d(TAG, "onDraw: currentBeatIndex:" + currentBeatIndex);
            }

            // An empty picture list skips all drawing below, including the background, lyrics and
            // setting started.
            if (!bitmapUris.isEmpty()) {
                if (DebugLog.enabled)
                    DebugLog.d(TAG, "onDraw: mBitmapIndex:" + bitmapIndex + " scope:" + bitmapIndex % bitmapUris.size());
                // Slots wrap around, for example five beat switches over three pictures show slots
                // 0, 1, 2, 0, 1.
                int index = bitmapIndex % bitmapUris.size();
                if (lastPicIndex != index) {
                    if (DebugLog.enabled)
                        DebugLog.d(TAG, "onDraw: change bg bitmap lastPicIndex:" + lastPicIndex + " | mBitmapIndex:" + index);
                    // A content URI is resolved to a file path first; if that yields nothing the
                    // URI's own path is used.
                    String bitmapPath = ContentUriResolver.getFilePath(KGCommonApplication.getContext().getContentResolver(), bitmapUris.get(index));
                    if (TextUtils.isEmpty(bitmapPath)) {
                        bitmapPath = bitmapUris.get(index).getPath();
                    }
                    lastPicIndex = index;

                    // 首张图片或未开启预加载时同步加载；否则优先取预加载结果，取不到时异步加载
                    if (preloadEnabled && (index != 0 || started)) {
                        // When the preloaded task is for another path, or there is none, the
                        // picture is decoded on the background executor and shows on a later
                        // frame, while the old texture keeps drawing until then.
                        if (preloadTask == null || !TextUtils.equals(bitmapPath, preloadTask.getPath())) {
                            if (DebugLog.enabled)
                                DebugLog.d("bitmap_opt", "异步重新加载");
                            String finalBitmapPath = bitmapPath;
                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap origin = BitmapUtils.decodeBitmap(finalBitmapPath, viewportSize.width, viewportSize.height, true);
                                    origin = BitmapUtils.cropToRatio(origin, viewportSize.width * 1f / viewportSize.height);
                                    origin = BitmapUtils.overlayColor(origin, ContextCompat.getColor(KGCommonApplication.getContext(), R.color.black_20));
                                    setBackgroundBitmap(origin);
                                }
                            });
                        } else {
                            try {
                                if (DebugLog.enabled)
                                    DebugLog.d("bitmap_opt", "从 future 中获取");
                                // get blocks the draw thread until the preload finishes; on
                                // interruption or a failed decode the old background stays.
                                setBackgroundBitmap(preloadTask.get());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                        // Starts decoding the following slot, for example bitmapIndex 2 with three
                        // pictures preloads slot 0.
                        preloadBitmap(getBitmapPath((bitmapIndex + 1) % bitmapUris.size()));
                    } else {
                        long startTime = System.currentTimeMillis();
                        android.graphics.Bitmap origin;
                        // Any android.resource URI decodes the same player background drawable,
                        // whatever resource the URI names.
                        if ("android.resource".equals(bitmapUris.get(index).getScheme())) {
                            origin = BitmapFactory.decodeResource(AppContext.getResources(), com.zaltatro.android.remix.R.drawable.skin_player_bg);
                        } else {
                            String bitmapPath2 = ContentUriResolver.getFilePath(KGCommonApplication.getContext().getContentResolver(), bitmapUris.get(index));
                            if (TextUtils.isEmpty(bitmapPath2)) {
                                bitmapPath2 = bitmapUris.get(index).getPath();
                            }
                            // Decodes near the screen size divided by sampleScale, then crops to
                            // the screen's aspect ratio and darkens with the overlay colour, the
                            // same steps as the async and preload paths.
                            origin = BitmapUtils.decodeBitmap(bitmapPath2, viewportSize.width / sampleScale, viewportSize.height / sampleScale, true);
                        }

                        origin = BitmapUtils.cropToRatio(origin, viewportSize.width * 1f / viewportSize.height);
                        origin = BitmapUtils.overlayColor(origin, ContextCompat.getColor(KGCommonApplication.getContext(), R.color.black_20));
                        setBackgroundBitmap(origin);
                        if (DebugLog.enabled)
                            DebugLog.d(TAG, "onDraw: sync bitmap:" + (System.currentTimeMillis() - startTime));

                        // Even after a synchronous load, the next slot is preloaded so the
                        // following beat can take it from the task.
                        if (preloadEnabled) {
                            preloadBitmap(getBitmapPath((bitmapIndex + 1) % bitmapUris.size()));
                        }
                    }

                }

                // 绘制背景的 Bitmap
                if (bitmapDirty) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
                    // The upload has to happen here, on the thread drawing with the GL context,
                    // which is why setBackgroundBitmap only stores the bitmap and marks it dirty.
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, backgroundBitmap, 0);
                    if (shaderProgram != null) {
                        // The program scales the texture by the new bitmap's size, so it must hear
                        // of every size change along with the upload.
                        shaderProgram.setInputSize(bitmapWidth, bitmapHeight);
                    }
                    bitmapDirty = false;
                }

                if (surfaceTexture != null) {
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(TransformUtils.getTextureMatrix());
                }

                // With no render surface the frame ends here, after the beat and picture state
                // were already advanced, and started stays unchanged.
                if (renderSurface == null) {
                    return;
                }

                renderSurface.makeCurrent();
                GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
                // The clear is skipped when this flag is set; the same flag puts the lyric quad
                // into compat mode further down.
                if (!LyricsVideoPaths.isMi9Sdk28) {
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                }

                // Initialization waits until makeCurrent, and setFragmentShaderPath clears the
                // flag so a replaced program is built and given textureId on the next frame.
                if (!programInitialized) {
                    shaderProgram.init();
                    shaderProgram.setViewportSize(viewportWidth, viewportHeight);
                    shaderProgram.setInputSize(bitmapWidth, bitmapHeight);
                    shaderProgram.inputTextureId = textureId;
                    programInitialized = true;
                }

                // Layouts are looked up by the ever-growing bitmapIndex, not by the wrapped slot.
                LyricLayout currentLayout = lyricsTrack.getLayout(bitmapIndex);
                LyricLayout nextLayout = lyricsTrack.getNextLayout(bitmapIndex);
                LyricLayout mLyricsLayout = lyricsTrack.getDefaultLayout();

                // With beats at 5000 and 9000 ms, currentBeatIndex 0 and a 400 ms transition in
                // each layout, audio at 8700 falls here with range 8600 to 9000, at 5200 the
                // second branch gives 5000 to 5400, and at 7000 the last branch gives 5400 to
                // 8600.
                if (bitmapUris.size() > 1
                        && currentBeatIndex + 1 >= 0
                        && currentBeatIndex + 1 < beatTimes.length
                        && (beatTimes[currentBeatIndex + 1]) - nextLayout.getTransitionDuration() < audioPts / 1000
                        && audioPts / 1000 < beatTimes[currentBeatIndex + 1]) {
                    mLyricsLayout = lyricsTrack != null ? nextLayout : null;
                    lyricsQuad.setTimeRange(beatTimes[currentBeatIndex + 1] - nextLayout.getTransitionDuration(), beatTimes[currentBeatIndex + 1]);
                } else if (bitmapUris.size() > 1
                        && currentBeatIndex >= 0
                        && currentBeatIndex < beatTimes.length
                        && (beatTimes[currentBeatIndex]) < audioPts / 1000
                        && audioPts / 1000 < beatTimes[currentBeatIndex] + currentLayout.getTransitionDuration()) {
                    mLyricsLayout = lyricsTrack != null ? currentLayout : null;
                    lyricsQuad.setTimeRange(beatTimes[currentBeatIndex], beatTimes[currentBeatIndex] + currentLayout.getTransitionDuration());
                } else {
                    mLyricsLayout = lyricsTrack != null ? mLyricsLayout : null;
                    float begin,end;
                    if (currentBeatIndex >= 0
                            && currentBeatIndex  < beatTimes.length
                            && bitmapUris.size() > 1) {
                        begin = beatTimes[currentBeatIndex] + currentLayout.getTransitionDuration();
                    } else {
                        begin = timeRange.startTime;
                    }

                    if (currentBeatIndex + 1 >= 0
                            && currentBeatIndex + 1 < beatTimes.length
                            && bitmapUris.size() > 1) {
                        end = beatTimes[currentBeatIndex + 1] - nextLayout.getTransitionDuration();
                    } else {
                        end = timeRange.endTime;
                    }
                    lyricsQuad.setTimeRange(begin,end);
                }

                // With a layout the background is drawn to a texture and shown through the
                // animated quad; without one it is drawn straight to the surface.
                if (mLyricsLayout != null) {
                    lyricsQuad.setCurrentTime(audioPts / 1000);
                    lyricsQuad.setEnterAnimation(mLyricsLayout.getEnterAnimation());
                    lyricsQuad.setExitAnimation(mLyricsLayout.getExitAnimation());
                    lyricsQuad.setCompatMode(LyricsVideoPaths.isMi9Sdk28);
                    lyricsQuad.setAnimationMode(mLyricsLayout.getAnimationMode());
                    lyricsQuad.setOffset(mLyricsLayout.getOffsetX(), mLyricsLayout.getOffsetY());

                    long begin,end;

                    // The beat interval here is measured from beat to beat without transitions,
                    // falling back to the clip bounds before the first beat and after the last.
                    if (currentBeatIndex >= 0 && currentBeatIndex < beatTimes.length) {
                        begin = beatTimes[currentBeatIndex];
                    } else {
                        begin = timeRange.startTime;
                    }

                    if (currentBeatIndex + 1 >= 0 && currentBeatIndex < beatTimes.length - 1) {
                        end = beatTimes[currentBeatIndex + 1];
                    } else {
                        end = timeRange.endTime;
                    }

                    // 节拍间隔不超过一秒时不做缩放动画
                    if (end - begin > 1000) {
                        lyricsQuad.setScaleRange(mLyricsLayout.getScaleFrom(), mLyricsLayout.getScaleTo());
                    } else {
                        lyricsQuad.setScaleRange(1.0F, 1.0F);
                    }

                    lyricsQuad.setBounds(mLyricsLayout.getLeft(), mLyricsLayout.getTop(), mLyricsLayout.getRight(), mLyricsLayout.getBottom());
                    // The background then reaches the screen only through the quad, with the
                    // bounds, offset and animations set above.
                    bindLyricsTexture();
                } else {
                    shaderProgram.draw();
                }

                // The plain text pass runs only while lyricsEnabled is false.
                if (!lyricsEnabled) {
                    textRenderer.beginFrame();
                    textRenderer.drawText();
                }

                // While outlineEnabled is false, text is drawn either through the effect shader or
                // directly by the text renderer.
                if (!outlineEnabled) {
                    if (effectProgram != null) {
                        // The effect program is initialized lazily here, with the GL context
                        // current, and again after setEffectShaderPath replaces it.
                        if (!effectInitialized) {
                            effectProgram.init();
                            effectProgram.setViewportSize(viewportWidth, viewportHeight);
                            effectInitialized = true;
                        }

                        // The text is rendered into a texture first so the effect shader can
                        // process it, with the frame time in milliseconds driving its animation.
                        int outlineTexture = textRenderer.drawToTexture();
                        effectProgram.setInputTexture(outlineTexture);
                        effectProgram.setCurrentTime(presentationTimeUs / 1000);
                        effectProgram.draw();
                    } else {
                        textRenderer.draw();
                    }
                }

                if (textRenderer != null) {
                    textRenderer.finishFrame();
                    textRenderer.endFrame();
                }
                // Set only after a full frame is drawn, which lets later beats advance and later
                // pictures use the preload path.
                started = true;
            }

        }
    }

    /*
     * 通过 FutureTask 预加载 Bitmap
     */
    private void preloadBitmap(String bitmapPath) {
        // The task records its path so drawFrame can check whether the preloaded bitmap matches
        // the slot it needs before blocking on it.
        preloadTask = new PreloadBitmapTask(bitmapPath, new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // Same decode, crop and overlay steps as the synchronous load, run off the draw
                // thread.
                Bitmap origin = BitmapUtils.decodeBitmap(bitmapPath, viewportSize.width / sampleScale, viewportSize.height / sampleScale, true);
                origin = BitmapUtils.cropToRatio(origin, viewportSize.width * 1f / viewportSize.height);
                origin = BitmapUtils.overlayColor(origin, ContextCompat.getColor(KGCommonApplication.getContext(), R.color.black_20));
                return origin;
            }
        });

        // The new task replaces the field at once, so drawFrame only ever looks at the latest
        // preload.
        BackgroundExecutor.getInstance().execute(preloadTask);
    }

    private void bindLyricsTexture() {
        // The background program renders into an offscreen target, and the value drawToTexture
        // returns is given to the quad as its input texture.
        int mvpMatrixHandle = shaderProgram.drawToTexture();
        lyricsQuad.setInputTexture(mvpMatrixHandle);
        lyricsQuad.draw();
    }

    @Override
    public void onTextureCreated(int textureId) {
        super.onTextureCreated(textureId);
        // shaderProgram must already exist, from initPrograms or setFragmentShaderPath, when the
        // texture is created, since it is used here without a check.
        shaderProgram.inputTextureId = this.textureId;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Each program that exists gets the new size; programs created later take the size when
        // they are initialized.
        super.onSizeChanged(width, height);
        if (shaderProgram != null) {
            shaderProgram.setViewportSize(width, height);
        }
        if (textRenderer != null) {
            textRenderer.setViewportSize(width, height);
        }
        if (effectProgram != null) {
            effectProgram.setViewportSize(width, height);
        }
    }

    @Override
    public void reset() {
        // Rewinds to the state of a fresh start, so the next frame loads slot 0 synchronously and
        // counts beats again from the first.
        synchronized (this) {
            currentBeatIndex = -1;
            lastPicIndex = -1;
            bitmapIndex = 0;
            started = false;
            if (preloadTask != null) {
                // cancel(false) lets a decode that is already running finish, but its result is
                // dropped with the task.
                preloadTask.cancel(false);
            }
            preloadTask = null;

        }
    }

    public synchronized void setFragmentShaderPath(String fragmentShaderPath) {
        this.fragmentShaderPath = fragmentShaderPath;
        // Same program choice as initPrograms, so a shader change while running goes through this
        // path.
        if (TextUtils.isEmpty(fragmentShaderPath)) {
            shaderProgram = new SimpleShaderProgram("shader/simple.vert", "shader/simple.frag");
        } else {
            switch (this.fragmentShaderPath) {
                case "shader/oes2look_up.frag":
                    shaderProgram = new OesShaderProgram("shader/simple.vert", this.fragmentShaderPath);
                    break;
                default:
                    shaderProgram = new SimpleShaderProgram("shader/simple.vert", this.fragmentShaderPath);
                    break;
            }
        }
        // The new program takes the stored OES flag, and because its init needs the GL context,
        // drawFrame initializes it on the next frame.
        shaderProgram.setScaleType(2);
        shaderProgram.setOesTexture(oesTexture);
        programInitialized = false;
    }

    public synchronized void setTextAlpha(int alpha) {
        textRenderer.setAlpha(alpha);
    }

    public synchronized void setEffectShaderPath(String fragmentShaderPath) {
        this.effectFragmentPath = fragmentShaderPath;
        // An empty or null path removes the effect, and text is then drawn straight by the text
        // renderer.
        if (TextUtils.isEmpty(effectFragmentPath)) {
            effectProgram = null;
        } else {
            effectProgram = new TimedShaderProgram("shader/simple.vert", this.effectFragmentPath);
            // Cleared so drawFrame initializes the new program with the context current before its
            // first draw.
            effectInitialized = false;
        }
    }

    @Override
    public void setOesTexture(boolean oesTexture) {
        // Kept in a field so a program created later by initPrograms or setFragmentShaderPath
        // picks it up too.
        this.oesTexture = oesTexture;
        if (shaderProgram != null) {
            shaderProgram.setOesTexture(oesTexture);
        }
    }

    public synchronized void setLyricsBitmaps(List<Bitmap> lyricsBitmaps, List<LyricLine> lyricsLines, int paddingHorizontal, int paddingVertical) {
        if (DebugLog.enabled)
            DebugLog.d(TAG, "setTextBitmaps() called with: lyricsBitmaps = [" + lyricsBitmaps.size() + "]");
        // Bitmaps are replaced before the line positions, which setLyricsLines then applies along
        // with the padding.
        textRenderer.setLyricsBitmaps(lyricsBitmaps);
        setLyricsLines(lyricsLines, paddingHorizontal, paddingVertical);
    }

    public synchronized void setLyricsLines(List<LyricLine> lyricsLines, int paddingHorizontal, int paddingVertical) {
        textRenderer.setLyricsLines(lyricsLines);
        textRenderer.setPaddingHorizontal(paddingHorizontal);
        textRenderer.setPaddingVertical(paddingVertical);
    }

    public synchronized void setBackgroundBitmap(Bitmap bitmap) {
        // A null bitmap, such as a failed decode, is ignored, so the previous background keeps
        // showing.
        if (bitmap == null) {
            return;
        }
        if (DebugLog.enabled)
            DebugLog.d(TAG, "setBitmap() called with: bitmap = [" + bitmap + "]");
        // Called from background threads as well; the lock keeps size, bitmap and dirty flag
        // consistent for the next frame, which uploads them.
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        backgroundBitmap = bitmap;
        bitmapDirty = true;
    }

    public void setBeatTimes(int[] beatTimes) {
        // Times are in milliseconds on the track timeline, and drawFrame passes them one per frame
        // by index, in the order given.
        this.beatTimes = beatTimes;
    }

    @Override
    public void applyViewport() {
        if (renderSurface != null) {
            // Sets the surface to its own current width and height.
            renderSurface.updateSize(renderSurface.getWidth(), renderSurface.getHeight());
        }
    }

    public synchronized void setBitmapUris(List<Uri> bitmapUris) {
        // Must be set before the first frame; each entry is a picture slot, and an empty list
        // stops every frame from drawing.
        this.bitmapUris = bitmapUris;
    }

    public void setOutlineEnabled(boolean outlineEnabled) {
        this.outlineEnabled = outlineEnabled;
    }

    public void setLyricsEnabled(boolean lyricsEnabled) {
        this.lyricsEnabled = lyricsEnabled;
    }


    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    /** An export draws every picture as its beat comes, so it loads them in step, not ahead. */
    public void setForEncode(boolean forEncode) {
        // Passing false leaves the preload setting as it was.
        if (forEncode) {
            this.preloadEnabled = false;
        }
    }

    /**
     * Whether the user chose pictures of their own; without them the song's default cover stands
     * in, and an empty list shows the player background.
     */
    public synchronized void setHasImages(boolean hasImages) {
        this.hasImages = hasImages;
    }

    public synchronized void setLyricsTrack(LyricsTrack mLyricsTrack) {
        this.lyricsTrack = mLyricsTrack;
    }

    @Override
    public void release() {

    }

    private String getBitmapPath(int index) {
        // Same resolution as in drawFrame: content URI first, then the URI's own path when none is
        // found.
        String bitmapPath = ContentUriResolver.getFilePath(KGCommonApplication.getContext().getContentResolver(), bitmapUris.get(index));
        if (TextUtils.isEmpty(bitmapPath)) {
            bitmapPath = bitmapUris.get(index).getPath();
        }
        return bitmapPath;
    }

    public synchronized void setLyricsData(LyricsEffectItem lyricsData) {
        this.lyricsData = lyricsData;
    }

    public void setLyricsTimeline(LyricVideoLyricHelper lyricsTimeline) {
        this.lyricsTimeline = lyricsTimeline;
    }

    public void setLyricsSource(LyricsSource lyricsSource) {
        this.lyricsSource = lyricsSource;
    }

    public void setTimeRange(LyricsClip timeRange) {
        // startTime and endTime are in milliseconds; startTime moves frame time onto the track
        // timeline and both bound the layout range before the first beat and after the last.
        this.timeRange = timeRange;
    }
}
