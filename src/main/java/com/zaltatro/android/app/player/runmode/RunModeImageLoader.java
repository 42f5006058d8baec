package com.zaltatro.android.app.player.runmode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.player.model.RunData;
import com.zaltatro.android.app.player.runmode.runresult.newone.RunPicUploadProtocol;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.ktv.android.protocol.PictureStreamUploadProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The run share screen's worker. It uploads the run picture (the URL comes back through
 * showMessage, empty on failure), loads the picture behind the pages (showRunData), makes the
 * shared page of the songs and picture (showShareResult, onRunStop on failure; onRunStart when a
 * request starts), and saves a page as a picture: to a file the user keeps (showTitle with its path,
 * empty on failure) or to the share folder for a channel (showRouteTrace with the picture's size
 * and path, null on failure). The work runs in the background and every answer reaches the view on
 * the main thread; after cancel() none does.
 */
public class RunModeImageLoader {
    private static final String TAG = "RunModeImageLoader";

    private final RunModeContract.RunModeView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;

    public RunModeImageLoader(RunModeContract.RunModeView view) {
        this.view = view;
    }

    /** Uploads the picture at the path; the view gets its URL through showMessage ("" on failure). */
    public void uploadPicture(final String localPath) {
        view.onRunStart();
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                byte[] data = TextUtils.isEmpty(localPath) ? null : FileUtils2.readBytes(localPath);
                if (data == null || data.length == 0) {
                    deliverUploadResult("");
                    return;
                }
                new RunPicUploadProtocol(view.getHostContext()).uploadPicture("run_share_log", "jpg", data,
                        new PictureStreamUploadProtocol.PictureUploadCallback() {
                            @Override
                            public void onSuccess(String url) {
                                deliverUploadResult(url);
                            }

                            @Override
                            public void onError(String errMsg, ProtocolError errorType) {
                                DebugLog.e(TAG, "upload failed: " + errMsg);
                                deliverUploadResult("");
                            }
                        });
            }
        });
    }

    private void deliverUploadResult(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                view.showMessage(url == null ? "" : url);
            }
        });
    }

    /**
     * Loads the picture at the path for the pages' background. No path gives a RunData without a
     * picture; a picture that cannot be read gives null.
     */
    public void loadCover(final String path) {
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                RunData data;
                if (TextUtils.isEmpty(path)) {
                    data = new RunData(null);
                } else {
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapUtil.decodeFile(path);
                    } catch (OutOfMemoryError e) {
                        DebugLog.e(TAG, "cover too large: " + path);
                    }
                    data = bitmap == null ? null : new RunData(bitmap);
                }
                final RunData result = data;
                post(new Runnable() {
                    @Override
                    public void run() {
                        view.showRunData(result);
                    }
                });
            }
        });
    }

    /** Makes the shared page of the songs with the uploaded picture's URL. */
    public void sharePlaylist(List<KGMusic> songs, final String imageUrl) {
        view.onRunStart();
        final List<KGMusic> copy = songs == null ? new ArrayList<KGMusic>() : new ArrayList<KGMusic>(songs);
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                final RunShareProtocol.ShareResult result = new RunShareProtocol().requestShare(copy, imageUrl);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            view.onRunStop();
                        } else {
                            view.showShareResult(result);
                        }
                    }
                });
            }
        });
    }

    /** Saves the page as a JPEG at the path; the view gets the path through showTitle ("" on failure). */
    public void captureToFile(View page, final String path, int backgroundColor) {
        final Bitmap bitmap = capture(page, backgroundColor);
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                final boolean saved = bitmap != null && BitmapUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                post(new Runnable() {
                    @Override
                    public void run() {
                        view.showTitle(saved ? path : "");
                    }
                });
            }
        });
    }

    /**
     * Saves the page as a JPEG of the name in the share folder, for a channel to send; the view gets
     * the picture's {width, height} and path through showRouteTrace (null and "" on failure).
     */
    public void captureWithSize(View page, String fileName, int backgroundColor) {
        final Bitmap bitmap = capture(page, backgroundColor);
        final String path = new File(new File(StoragePaths.shareRunningImage).getParentFile(), fileName).getAbsolutePath();
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                final boolean saved = bitmap != null && BitmapUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                final int[] size = saved ? new int[]{bitmap.getWidth(), bitmap.getHeight()} : null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        view.showRouteTrace(size, saved ? path : "");
                    }
                });
            }
        });
    }

    /** No answer reaches the view from now on. */
    public void cancel() {
        cancelled = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** The page drawn into a bitmap of its size over the colour (0: none); null when it has no size. */
    private static Bitmap capture(View page, int backgroundColor) {
        if (page == null || page.getWidth() <= 0 || page.getHeight() <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (backgroundColor != 0) {
                canvas.drawColor(backgroundColor);
            }
            page.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            DebugLog.e(TAG, "page too large to capture");
            return null;
        }
    }

    private void post(final Runnable answer) {
        if (cancelled) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    answer.run();
                }
            }
        });
    }
}
