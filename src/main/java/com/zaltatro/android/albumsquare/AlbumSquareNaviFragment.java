/*
 * Shows an entry screen for building a photo album set to music, with a three-column grid of
 * templates and a button that opens an image picker. Choosing a template opens AlbumSquareActivity
 * with the template's position, after online and login checks. Picking photos shows a loading
 * dialog and runs ImageIdentifyTask on a background executor. That task packs up to five scaled
 * JPEGs into one payload and sends it to LyricsVideoProtocol.identifyImages. It turns the returned
 * songs into ShareSong items, makes sure the first one is downloaded, and then opens
 * LyricsAlbumActivity with every picked image. The dialog and the task share one cancel path,
 * checked through the task's volatile flag at each later step.
 */
package com.zaltatro.android.albumsquare;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.rx.RequestSubscriber;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.lyrics_video.LyricsAlbumActivity;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.tabting.layout.GridSpacingDecoration;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.support.compress.ImageCompressor;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.DownloadEngine;
import com.zaltatro.common.filemanager.listener.DownloadStateListener;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.useraccount.utils.RequestItem;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackConstants;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述：入口页面 相册（图+音乐）合成
 */
@FragmentId(value = 393688557)
public class AlbumSquareNaviFragment extends DelegateFragment implements View.OnClickListener {

    private View pickButton;
    private RecyclerView recyclerView;
    private AlbumSquareAdapter adapter;
    /**
     * Created anew for each accepted picker result; its dismiss listener is what cancels the
     * running identify task.
     */
    private LoadingDialog progressDialog;
    /**
     * The identify task currently in flight, or null; it is cleared whenever the progress dialog
     * is dismissed.
     */
    private ImageIdentifyTask imageTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv, container, false);
    }

    /**
     * Turns off the delegate's slide gesture when a delegate exists, reports the show event, wires
     * the pick button to onClick, and builds the template grid.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adjustStatusBar();
        StatisticsReporter.reportEvent(EasyTraceKeys.ALBUM_SQUARE_NAVI_SHOW);
        if (getDelegate() != null) {
            getDelegate().setSlideEnabled(false);
        }
        pickButton = findViewById(R.id.fvw);
        pickButton.setOnClickListener(this);
        setupRecyclerView();
    }

    /**
     * 调整标题的topMargin
     */
    public void adjustStatusBar() {
        // When the layout has the title bar, DisplayUtils.fitStatusBar shifts it clear of the
        // status bar; otherwise nothing changes.
        View titleBar = findViewById(R.id.ezw);
        if (titleBar != null) {
            DisplayUtils.fitStatusBar(titleBar, getContext());
        }
    }

    /**
     * Returns early without a root view, leaving recyclerView and adapter null; from onViewCreated
     * the view already exists.
     */
    private void setupRecyclerView() {
        if (getView() == null)
            return;
        recyclerView = (RecyclerView) getView().findViewById(R.id.fvx);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The grid lists the templates from AlbumSquareActivity.getTemplates(), three per row, top
        // to bottom.
        adapter = new AlbumSquareAdapter(AlbumSquareActivity.getTemplates());
        adapter.setClickListener(new RequestItem() {
            @Override
            public void onResult(Object object) {
                // The adapter reports the clicked position as an Integer, so the cast assumes that
                // payload type.
                onTemplateSelected((Integer) object);
            }

            // Offline users get the offline-dialog broadcast and logged-out users get the login
            // screen; both paths return before the click is reported or anything is opened.
            public void onTemplateSelected(Integer pos) {
                if (!UserPrefs.isOnline()) {
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                    return;
                }

                if (!UserPrefs.isLogin()) {
                    NavigationUtils.startLoginFragment(getActivity(), "分享");
                    return;
                }

                EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.ALBUM_SQUARE_TEMPLATE_CLICK);
                task.setSvar1(String.valueOf(pos));
                StatisticsReporter.reportTask(task);
                Intent intent = null;
                // The activity class is looked up by name; if the lookup fails the intent stays
                // null and no screen opens.
                try {
                    intent = new Intent(getActivity(), Class.forName("com.zaltatro.android.albumsquare.AlbumSquareActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (intent != null) {
                    // The grid position travels as "template_id".
                    intent.putExtra("template_id", pos);
                    getActivity().startActivity(intent);
                }

            }
        });
        recyclerView.setAdapter(adapter);

        // Nine dip of spacing, converted to pixels, goes between grid cells.
        GridSpacingDecoration decoration = new GridSpacingDecoration(DisplayUtils.dip2px(9.0F));
        recyclerView.addItemDecoration(decoration);
    }

    public void onPickButtonClick(View v) {
        // Only the pick button's id does anything, because onClick forwards every click here.
        if (v.getId() == R.id.fvw) {
            if (!UserPrefs.isOnline()) {
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                return;
            }

            if (!UserPrefs.isLogin()) {
                NavigationUtils.startLoginFragment(this.getActivity(), "分享");
                return;
            }

            StatisticsReporter.reportEvent(EasyTraceKeys.ALBUM_SQUARE_PICK_PHOTO_CLICK);

            // The picker accepts JPEG and PNG images that pass MinSizeFilter, and from 1 to 15 of
            // them; the result comes back to onActivityResult under request code 7125.
            ImagePickerBuilder.from(this).withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG).addFilter(MinSizeFilter.create())
                    .withConfirmText("选好了").setMinSelectable(1).setMaxSelectable(15).startForResult(7125);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("AlbumSquareNaviFragment", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Results from other requests, cancelled picks and missing data are ignored.
        if (requestCode == 7125 && resultCode == Activity.RESULT_OK && data != null) {
            progressDialog = new LoadingDialog(this.getActivity(), "正在准备效果...");
            // Every dismissal cancels and clears the task, including the ones this class makes
            // through dismissProgressDialog. A task that is cancelled this way stops at its next
            // cancelled check.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (imageTask != null) {
                        imageTask.cancel();
                        imageTask = null;
                    }
                }
            });
            progressDialog.show();

            // The picker returns the chosen images as a serializable list under
            // "key_send_multi_images".
            final List<ChatImageItem> images = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
            // Only the first five images go to identification. With 8 picked, count is 5, so
            // filelist holds 5 paths while imageUris holds all 8.
            final int count = Math.min(5, images.size());
            final ArrayList<Uri> imageUris = new ArrayList<>(count);
            // 用于识别的图片路径列表（最多5张）
            final List<String> filelist = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                filelist.add(images.get(i).getPath());
            }

            // 用于展示页面的图片列表（不限数量）
            for (ChatImageItem ci : images) {
                imageUris.add(Uri.parse(ci.getPath()));
            }

            // The new task replaces any earlier reference, and it runs off the main thread because
            // it decodes and compresses bitmaps.
            imageTask = new ImageIdentifyTask(filelist, imageUris);
            BackgroundExecutor.getInstance().execute(imageTask);
        }
    }

    /**
     * Safe to call before any result has arrived, since it skips a null dialog. Dismissing it also
     * runs the listener that cancels imageTask.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog is dismissed first, so the album screen opens without the loading dialog.
     */
    private void openLyricsAlbum(ArrayList<Uri> imageUris, ArrayList<ShareSong> shareSongs) {
        dismissProgressDialog();
        LyricsAlbumActivity.startAutoMusic(getActivity(), imageUris, shareSongs);
    }


    /**
     * Runs in stages: decode and pack the images, call the identify service, download the first
     * song if needed, then open the album. Each stage checks cancelled before it goes on.
     */
    private class ImageIdentifyTask implements Runnable {

        List<String> imagePaths;
        ArrayList<Uri> imageUris;
        /**
         * Volatile because cancel() is called on the main thread while run() and its download
         * callbacks read the flag on other threads.
         */
        private volatile boolean cancelled;

        public ImageIdentifyTask(List<String> singleImages, ArrayList<Uri> imageUris) {
            this.imagePaths = singleImages;
            this.imageUris = imageUris;
        }


        @Override
        public void run() {
            // These separator bytes are written between the packed JPEGs so that the images in the
            // single payload can be told apart.
            String splitFlag = "KuKuGou666OK12";
            byte[] splitFlagBytes = splitFlag.getBytes();
            new File(LyricsVideoPaths.matchDir).mkdirs();
            // The decode size comes from config. An empty value keeps 320, and a value that does
            // not parse also falls back to 320. For example, "480" gives 480.
            String compress = ConfigManager.getInstance().getString(ConfigKeys.ALBUM_IDENTIFY_IMAGE_SIZE);
            int i = 320;
            if (!TextUtils.isEmpty(compress)) {
                try {
                    i = Integer.parseInt(compress);
                } catch (Exception e) {
                    i = 320;
                }
            }

            ByteArrayOutputStream bb = new ByteArrayOutputStream();
            int len = imagePaths.size();
            for (int m = 0; m < len; m++) {
                // Each image is decoded to fit within i by i. An image that fails to decode is
                // left out, and no separator is written for it.
                Bitmap bitmap = BitmapUtils.decodeBitmap(imagePaths.get(m), i, i, false);
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bb);
                    // A separator follows each decoded image except the one at the last index.
                    // With three images, the layout is jpeg, separator, jpeg, separator, jpeg.
                    if (m != len - 1) {
                        try {
                            bb.write(splitFlagBytes);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            byte[] bytes = bb.toByteArray();
            byte[] compressed = null;
            try {
                // The whole payload is compressed again at level 5; if this throws IOException,
                // compressed stays null.
                compressed = ImageCompressor.compress(bytes, 5);
            } catch (IOException e) {
                e.printStackTrace();
            }
            CursorUtils.close(bb);

            // A task cancelled during the slow decoding stops here, before any network request.
            if (cancelled) {
                return;
            }

            // The request runs on the io scheduler, and its callbacks arrive on the main thread,
            // where toasts and dialogs can be shown.
            LyricsVideoProtocol.identifyImages(compressed).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestSubscriber() {

                        public void onIdentifyResult(LyricsVideoProtocol.IdentityImgResult res) {
                            // Results are dropped once the fragment is detached or no longer
                            // alive, so no toast or navigation targets a dead fragment.
                            if (isAdded() && isAlive()) {
                                // A missing response or missing data shows a server-error toast
                                // unless the task was cancelled; the dialog is dismissed in both
                                // cases.
                                if (res == null || res.data == null) {
                                    if (cancelled) {
                                        return;
                                    }

                                    ToastUtils.show(getActivity(), "当前服务器不稳定，请稍后重试。");
                                    dismissProgressDialog();
                                    return;
                                }
                                ArrayList<ShareSong> songs = new ArrayList<>(res.data.size());
                                List<LyricsVideoProtocol.IdentitySong> data = res.data;
                                // A response with an empty song list shows a cannot-recognize
                                // toast and stops.
                                if (data.isEmpty()) {
                                    ToastUtils.show(getActivity(), "图片无法识别");
                                    dismissProgressDialog();
                                    return;
                                }

                                // Each IdentitySong from the service becomes one ShareSong, in the
                                // same order.
                                for (int i = 0; i < data.size(); i++) {
                                    LyricsVideoProtocol.IdentitySong network = data.get(i);
                                    ShareSong song = LyricsVideoProtocol.toShareSong(network);
                                    songs.add(song);
                                }

                                if (songs.isEmpty()) {
                                    dismissProgressDialog();
                                    LyricsAlbumActivity.startAutoMusic(getActivity(), imageUris, songs);
                                } else {
                                    if (cancelled) {
                                        return;
                                    }
                                    // This hands off to the download stage, which still has to
                                    // open the album and dismiss the dialog.
                                    downloadSongsAndOpen(imageUris, songs);
                                }
                            }
                        }

                        @Override
                        public void onNext(Object identityImgResult) {
                            onIdentifyResult((LyricsVideoProtocol.IdentityImgResult) identityImgResult);
                        }

                        // The network-error toast is skipped after cancellation, but the dialog is
                        // always dismissed.
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (!cancelled) {
                                ToastUtils.show(getActivity(), "当前网络不稳定，请稍候重试");
                            }
                            dismissProgressDialog();
                        }

                    });
        }

        /**
         * Only songs.get(0) is checked and downloaded; the whole list is still passed to the album
         * screen. A null or empty list does nothing.
         */
        private void downloadSongsAndOpen(final ArrayList<Uri> imageUris, final ArrayList<ShareSong> songs) {
            if (songs == null || songs.isEmpty()) {
                return;
            }
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the background executor because needDownload and the download engine
                    // are called off the main thread.
                    KGMusicWrapper music = new KGMusicWrapper(KGMusic.fromShareSong(songs.get(0)), "");
                    // When the first song is already available, the album opens at once on the UI
                    // thread.
                    if (PlaybackServiceUtil.needDownload(music)) {
                        DownloadStateListener stateListener = new DownloadStateListener() {
                            @Override
                            public void onStateChanged(long jobid, KGDownloadingInfo info, int index) throws RemoteException {
                                // A success without an error code (the last argument) opens the
                                // album, and a failure, whatever its code, tells the user. The
                                // listener unregisters on either, so it does not react to later
                                // download jobs.
                                if (index == 0 && info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                                    DownloadEngine.getInstance().unregisterListener(PlaybackConstants.DOWNLOAD_MODULE.getHolderKey(),
                                            this);
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cancelled) {
                                                return;
                                            }
                                            openLyricsAlbum(imageUris, songs);
                                        }
                                    });
                                } else if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                                    DownloadEngine.getInstance().unregisterListener(PlaybackConstants.DOWNLOAD_MODULE.getHolderKey(),
                                            this);
                                    if (cancelled) {
                                        return;
                                    }
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(getActivity(), "歌曲准备失败");
                                            dismissProgressDialog();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onProgressChanged(long jobid, KGDownloadingInfo info) throws RemoteException {
                            }

                        };

                        // The listener is registered before the cancel check and before the
                        // download starts, so a quick completion cannot be missed. A cancel seen
                        // here unregisters it again so that it does not linger.
                        DownloadEngine.getInstance().registerListener(PlaybackConstants.DOWNLOAD_MODULE.getHolderKey(),
                                stateListener, true);
                        if (cancelled) {
                            DownloadEngine.getInstance().unregisterListener(PlaybackConstants.DOWNLOAD_MODULE.getHolderKey(),
                                    stateListener);
                            return;
                        }
                        // The download is started through the playback download module, and its
                        // outcome arrives through stateListener.
                        DownloadEngine.getInstance().download(music.getKGFile(), PlaybackConstants.DOWNLOAD_MODULE, true);
                    } else {
                        // The album is opened on the UI thread because openLyricsAlbum dismisses a
                        // dialog and starts an activity.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cancelled) {
                                    return;
                                }
                                openLyricsAlbum(imageUris, songs);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Only sets the flag; work that has already started finishes, and later stages check the
         * flag and stop.
         */
        public void cancel() {
            cancelled = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Click collection must never block the click, so any Throwable from it is swallowed
        // before the click is handled.
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable ignored) {
        }
        onPickButtonClick(v);
    }
}
