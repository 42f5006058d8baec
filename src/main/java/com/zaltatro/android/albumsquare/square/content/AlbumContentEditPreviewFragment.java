/*
 * Shows the album draft's photos in a swipeable pager and lets the user open a crop page for the
 * current photo or pick background music for the post. On view creation it restores any song
 * stored in the draft, then runs image recognition once: IdentifyTask compresses up to five photos
 * off the main thread, sends them for identification and fills a horizontal song list whose
 * position 0 is a blank entry that opens the music warehouse screen. The chosen song is kept in
 * selectedSong, with hasSelectedSong as a separate on/off switch, and updateSongInfo shows it,
 * posts it on the EventBus and writes it into the draft. Playback uses the service's second
 * player, whose listener drives the disc rotation and replays the song when it completes. The next
 * button either opens the publish page or, when this page was opened from publish, finishes, and
 * onDestroyView then reports the music choice back.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.event.AlbumShareHolder;
import com.zaltatro.android.albumsquare.square.event.AlbumShareState;
import com.zaltatro.android.albumsquare.square.event.AlbumSquareEvent;
import com.zaltatro.android.albumsquare.square.event.RatioState;
import com.zaltatro.android.albumsquare.square.adapter.AlbumEditPhotoPagerAdapter;
import com.zaltatro.android.albumsquare.square.adapter.ShareSongAdapter;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentPicTextEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.android.app.lyrics_video.MusicWarehouseActivity;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.android.app.msgchat.image.widget.PreviewViewPager;
import com.zaltatro.android.app.tabting.x.view.KGXRecycleView;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.support.compress.ImageCompressor;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 406389667)
public class AlbumContentEditPreviewFragment extends AlbumContentSptFragment implements View.OnClickListener {

    private KGTransImageButton backButton;
    private TextView pageIndicator;
    private TextView nextButton;
    private TextView chooseMusicButton;

    /**
     * Starts with capacity 9 but is replaced in onCreate by the draft manager's list, so the
     * pager, the page indicator and recognition all read that same shared list.
     */
    private List<AlbumImageEntry> imageEntries = new ArrayList<>(9);
    /**
     * Index of the page now shown. Only the page-change callback updates it, and the photo click
     * handler uses it rather than the position it is given to decide which image to crop.
     */
    private int currentIndex = 0;
    /**
     * Set to true only when recognition returns a non-empty song list. identifyIfNeeded checks it,
     * so a failed or empty recognition can be retried by tapping the play area.
     */
    private boolean identified = false;
    /**
     * Whether music is switched on for the post. It can be false while selectedSong still holds
     * the last song, which lets the song layout toggle restore that song.
     */
    private boolean hasSelectedSong = false;

    private AlbumEditPhotoPagerAdapter pagerAdapter;
    private RelativeLayout songLayout;
    private ImageView discImage;
    private TextView songText;
    private ImageView playButton;
    private RelativeLayout playLayout;
    private KGXRecycleView songRecycler;
    private ShareSongAdapter songAdapter;
    private LinearLayoutManager layoutManager;
    private ImageView addSongIcon;
    private View rootView;
    private ObjectAnimator rotateAnimator;
    private IdentifyTask identifyTask;
    /**
     * 编辑页选中的音乐
     */
    private ShareSong selectedSong;

    /**
     * Read from the arguments and only passed on to the crop page.
     */
    private boolean recoverImage = false;

    /**
     * When true, "next" finishes this page instead of opening publish, and onDestroyView posts an
     * AlbumShareState with the final choice.
     */
    private boolean fromPublish = false;
    /**
     * 是否显示音乐
     */
    private boolean showMusic = false;
    /**
     * 标记是否是从音乐仓库选择音乐后返回
     */
    private boolean musicPickPending = false;

    private PreviewViewPager previewPager;
    /**
     * Built from the song fields already stored in the draft. Recognition results keep it in first
     * place after the warehouse entry.
     */
    private ShareSong initialSong;
    /**
     * Created in onFragmentInit and cleared in onDestroyView, so a pending goToPublish chain is
     * dropped when the view goes away.
     */
    protected SubscriptionManager2 subscriptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the onEventMainThread handlers receive RatioState and
        // AlbumSquareEvent. The matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        imageEntries = AlbumDraftManager.getInstance().getImageEntries();
        // The arguments bundle must be present. Keys that are missing read as false.
        Bundle arguments = getArguments();
        fromPublish = arguments.getBoolean("key_from_publish");
        recoverImage = arguments.getBoolean("key_image_recover");
        showMusic = arguments.getBoolean("key_show_music", false);
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        subscriptions = SubscriptionManager2.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with setLoaded(false) in onDestroyView, so the draft manager sees the editor as
        // loaded only while its view exists.
        AlbumDraftManager.getInstance().setLoaded(true);
        return inflater.inflate(R.layout.c9, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsReporter.report(EasyTraceKeys.EDIT_PREVIEW_PAGE_SHOW);

        initViews();
        initPager();
        hideSoftInput();

        // A song is restored only when the draft has a non-empty song name. The stored song id
        // must then be a decimal long string, because Long.parseLong throws on anything else.
        if (AlbumDraftManager.getInstance().getContentEntity() != null) {
            final AlbumContentPicTextEntity entity = AlbumDraftManager.getInstance().getContentEntity();
            String songName = entity.getSongName();
            if (songName != null && !TextUtils.isEmpty(songName)) {
                initialSong = new ShareSong();
                initialSong.fileName = entity.getSongName();
                initialSong.mixId = Long.parseLong(entity.getSongId());
                initialSong.hashValue = entity.getSongHash();
                initialSong.artistName = entity.getSingerName();
                initialSong.remixId = entity.getSongCover();
            }
        }

        // Recognition starts before the restored song is shown. Its result arrives later on the
        // main thread, where it places initialSong at the head of the list.
        identifyIfNeeded();
        if (initialSong != null) {
            updateSongInfo(initialSong);
            hasSelectedSong = true;
            addSongIcon.setImageResource(R.drawable.dgg);
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.evd);
        pageIndicator = (TextView) findViewById(R.id.eve);
        nextButton = (TextView) findViewById(R.id.evf);
        chooseMusicButton = (TextView) findViewById(R.id.evh);
        backButton = (KGTransImageButton) findViewById(R.id.z3);
        songText = (TextView) findViewById(R.id.evl);
        playButton = (ImageView) findViewById(R.id.evm);
        discImage = (ImageView) findViewById(R.id.evk);
        songLayout = (RelativeLayout) findViewById(R.id.evn);
        playLayout = (RelativeLayout) findViewById(R.id.evi);
        addSongIcon = (ImageView) findViewById(R.id.evo);
        songRecycler = (KGXRecycleView) findViewById(R.id.evp);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        songAdapter = new ShareSongAdapter(this);
        songRecycler.setAdapter(songAdapter);
        songRecycler.setLayoutManager(layoutManager);

        nextButton.setOnClickListener(this);
        chooseMusicButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        songLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // The indicator starts at "1/n". With an empty list it keeps the text from the layout.
        if (imageEntries != null && imageEntries.size() > 0) {
            pageIndicator.setText("1/" + imageEntries.size());
        }
    }

    public void hideSoftInput() {
        if (rootView != null) {
            DisplayUtils.hideSoftInput(getContext(), rootView);
        }
        // The dark status bar is set again in onResume and onFragmentResume, so it comes back
        // after other screens change it.
        StatusBarUtils.setStatusBarDark(getActivity(), true);
    }

    private void initPager() {
        previewPager = (PreviewViewPager) findViewById(R.id.evg);
        pagerAdapter = new AlbumEditPhotoPagerAdapter(this, imageEntries, photoClickListener);
        previewPager.setAdapter(pagerAdapter);
        // A ratio of 0 means none is stored, and the adapter keeps its own default.
        if (AlbumDraftManager.getInstance().getCoverRatio() != 0) {
            pagerAdapter.setRatio(AlbumDraftManager.getInstance().getCoverRatio());
        }
        pagerAdapter.notifyDataSetChanged();

        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Tracking sits inside a catch-all, so a failure there never blocks the
                    // indicator update.
                    com.zaltatro.common.datacollect.DataCollector.getInstance().track(this);
                } catch (Throwable e) {
                }
                updatePageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            /**
             * 更新图片编辑页的页面指示器
             */
            private void updatePageIndicator(int position) {
                currentIndex = position;
                // Java evaluates position + 1 as an int before joining the strings, so position 2
                // with five images shows "3/5" and not "21/5".
                pageIndicator.setText(position + 1 + "/" + imageEntries.size());
            }
        });
    }

    /**
     * The ratio is applied only when the event says it is not a changed one. The pages are
     * refreshed in both cases.
     */
    public void onEventMainThread(RatioState ratioState) {
        float ratio = ratioState.getRatio();
        if (pagerAdapter != null) {
            if (!ratioState.isChanged()) {
                pagerAdapter.setRatio(ratio);
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    AlbumEditPhotoPagerAdapter.OnPhotoClickListener photoClickListener = new AlbumEditPhotoPagerAdapter.OnPhotoClickListener() {
        @Override
        public void onPhotoClick(int position) {
            // 跳转裁剪页面
            StatisticsReporter.report(EasyTraceKeys.EDIT_PREVIEW_PHOTO_CLICK);
            if (imageEntries == null || imageEntries.size() <= 0) {
                return;
            }
            // The entry is taken from currentIndex, the page shown, together with its index and
            // the recover flag, so the crop page knows which slot to write back.
            AlbumImageEntry imageEntry = imageEntries.get(currentIndex);
            if (imageEntry != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_image_entry", imageEntry);
                bundle.putInt("key_image_index", currentIndex);
                bundle.putBoolean("key_image_recover", recoverImage);
                startFragment(AlbumContentCropPhotoFragment.class, bundle);
            }
        }
    };

    public void onEventMainThread(AlbumSquareEvent event) {
        // Sets the inherited reportOnPause flag so the stay duration is reported on the next
        // pause.
        reportOnPause = true;
    }

    /**
     * Handles a tap on entry pos of the song list. Without a network connection it only shows a
     * toast and changes nothing.
     */
    public void onSongSelected(ShareSong song, int pos) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showToast("网络异常，请检查网络");
            return;
        }
        if (songAdapter != null) {
            // Position 0 is the blank entry added after recognition. Request code 12 must match
            // the check in onActivityResult, and musicPickPending makes onResume call playSong
            // again on return. Duration is reported here, and reportOnPause is cleared so it is
            // not reported a second time on the pause that follows.
            if (pos == 0) {
                // 第一项：跳转音乐仓库选歌
                StatisticsReporter.report(EasyTraceKeys.EDIT_PREVIEW_MUSIC_WAREHOUSE_CLICK);
                musicPickPending = true;
                MusicWarehouseActivity.start(this, 12);
                reportStayDuration();
                reportOnPause = false;
            } else {
                songAdapter.setSelectedPosition(pos);
                songAdapter.notifyDataSetChanged();
                // The check compares references. Tapping the song that is already selected stops
                // the player first, so playSong starts it again from the beginning.
                if (song == selectedSong) {
                    stopPlayback();
                }

                playSong(song);
                updateSongInfo(song);
                hasSelectedSong = true;
                addSongIcon.setImageResource(R.drawable.dgg);
            }
        }
    }

    /**
     * 播放选中的音乐
     */
    private void playSong(ShareSong song) {
        // The listener is set before the player starts so that onPlayerStart reaches this fragment
        // and hides the progress dialog shown here. selectedSong is updated before the start for
        // the same reason, since onPlayerComplete replays it.
        startRotation();
        showProgressDialog();
        PlaybackServiceUtil.setKGSecondPlayerDataSourceWithHash(KGMusic.fromShareSong(song));
        selectedSong = song;
        PlaybackServiceUtil.setKGSecondPlayerListener(playerListener);
        PlaybackServiceUtil.startKGSecondPlayer();
        playButton.setImageResource(R.drawable.dge);
    }

    private void stopPlayback() {
        PlaybackServiceUtil.stopKGSecondPlayer();
        playButton.setImageResource(R.drawable.dgf);
    }

    private void pausePlayback() {
        PlaybackServiceUtil.pauseKGSecondPlayer();
        playButton.setImageResource(R.drawable.dgf);
    }

    private void resumePlayback() {
        startRotation();
        PlaybackServiceUtil.startKGSecondPlayer();
        playButton.setImageResource(R.drawable.dge);
    }

    /**
     * The guard keeps a second animator from stacking on one that is running. Each turn takes
     * 10000 ms and repeats without end until stopRotation.
     */
    private void startRotation() {
        if (discImage == null) {
            return;
        }
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            return;
        }
        rotateAnimator = ObjectAnimator.ofFloat(discImage, "rotation", 0f, 360f);
        rotateAnimator.setDuration(10000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();
    }

    private void stopRotation() {
        if (rotateAnimator != null) {
            // end() jumps to the final 360 degrees, which looks the same as 0, so the disc rests
            // upright.
            rotateAnimator.end();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Pauses in both the fragment pause and the Android pause callbacks, so music stops
        // however the page is covered.
        pausePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBarDark(getActivity(), true);
        // Resumes only when a song exists and music is switched on. Coming back from the warehouse
        // (musicPickPending) restarts the selected song with playSong instead of resuming. The
        // flag is cleared here, but only when selectedSong is set.
        if (selectedSong != null) {
            if (hasSelectedSong) {
                if (!musicPickPending) {
                    resumePlayback();
                } else {
                    playSong(selectedSong);
                }
            }
            musicPickPending = false;
        }

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        StatusBarUtils.setStatusBarDark(getActivity(), true);
    }

    /**
     * 压缩拼接图片后上传识别，识别出的歌曲填充到歌曲列表
     */
    private class IdentifyTask implements Runnable {
        List<String> paths;
        ArrayList<Uri> uris;
        /**
         * Volatile because the worker thread and main-thread callbacks both read it. When true, it
         * skips the upload and suppresses the error toasts.
         */
        private volatile boolean cancelled;

        public IdentifyTask(List<String> paths, ArrayList<Uri> uris) {
            this.paths = paths;
            this.uris = uris;
        }

        @Override
        public void run() {
            // These bytes are written between consecutive images so that the images can be told
            // apart inside one stream.
            byte[] spliter = "KuKuGou666OK12".getBytes();
            new File(LyricsVideoPaths.matchDir).mkdirs();
            // Images are decoded to at most 320 px a side by default. A config value can override
            // this, and a non-numeric value falls back to 320.
            int maxSize = 320;
            String picsize = ConfigManager.getInstance().getString(ConfigKeys.ALBUM_IDENTIFY_PIC_SIZE);
            if (!TextUtils.isEmpty(picsize)) {
                try {
                    maxSize = Integer.parseInt(picsize);
                } catch (Exception e) {
                    maxSize = 320;
                }
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            for (int i = 0; i < paths.size(); i++) {
                String p = paths.get(i);
                // A path that fails to decode is skipped. A separator follows each decoded image
                // except the one at the last index, so with three paths the stream is image,
                // separator, image, separator, image.
                Bitmap bitmap = BitmapUtils.decodeBitmap(p, maxSize, maxSize, false);
                if (bitmap != null) {
                    // JPEG at quality 80, appended to the same stream.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                    if (i != paths.size() - 1) {
                        try {
                            byteArrayOutputStream.write(spliter);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            byte[] output = byteArrayOutputStream.toByteArray();
            byte[] compressed = null;
            try {
                // If compression throws, the trace is printed and compressed stays null.
                compressed = ImageCompressor.compress(output, 5);
            } catch (IOException e) {
                e.printStackTrace();
            }

            CursorUtils.closeQuietly(byteArrayOutputStream);
            // The check runs after the CPU-heavy work and before the network call, so a cancel
            // stops only the upload.
            if (cancelled) {
                return;
            }
            // The request runs on the io scheduler, and both callbacks run on the main thread, so
            // they can touch views.
            LyricsVideoProtocol.identifyImage(compressed)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<LyricsVideoProtocol.IdentityImgResult>() {
                        @Override
                        public void call(LyricsVideoProtocol.IdentityImgResult result) {
                            onIdentified(result);
                        }

                        void onIdentified(LyricsVideoProtocol.IdentityImgResult result) {
                            // Loading is hidden before the lifecycle check so the dialog never
                            // outlives the request. The remaining work is skipped once the
                            // fragment is detached or no longer alive.
                            hideLoading();
                            if (!isAdded() || !isAlive()) {
                                return;
                            }
                            // A null result or missing data means a server failure. A toast is
                            // shown unless the task was cancelled.
                            if (result == null || result.data == null) {
                                if (cancelled) {
                                    return;
                                }
                                hideLoading();
                                ToastUtils.show(getActivity(), "当前服务器不稳定，请稍后重试。");
                                return;
                            }
                            final ArrayList<ShareSong> results = new ArrayList<>(result.data.size());
                            final List<LyricsVideoProtocol.IdentitySong> songs = result.data;
                            // An empty list means nothing was recognized. identified stays false,
                            // so tapping the play area starts recognition again.
                            if (songs.isEmpty()) {
                                ToastUtils.show(getActivity(), "图片无法识别");
                                hideLoading();
                                return;
                            }
                            identified = true;

                            for (int i = 0; i < songs.size(); i++) {
                                LyricsVideoProtocol.IdentitySong song = songs.get(i);
                                results.add(LyricsVideoProtocol.toShareSong(song));
                            }
                            if (!results.isEmpty()) {
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Worked example: recognized [A, B, C] with initialSong
                                        // matching B by hash gives [A, C], then [I, A, C], then
                                        // after the blank entry [blank, I, A, C]. Position 1 is
                                        // then the restored song, which is played and selected.
                                        if (initialSong != null) {
                                            for (int i = 0; i < results.size(); i++) {
                                                ShareSong song = results.get(i);
                                                if (song.hashValue.equals(initialSong.hashValue)) {
                                                    results.remove(i);
                                                    break;
                                                }
                                            }
                                            results.add(0, initialSong);
                                        }
                                        // This blank entry is the warehouse slot that
                                        // onSongSelected treats as position 0.
                                        results.add(0, new ShareSong());
                                        songAdapter.setData(results);
                                        songAdapter.notifyDataSetChanged();
                                        // Without a restored song nothing plays automatically, and
                                        // the list shows with no selection.
                                        if (initialSong != null) {
                                            playSong(results.get(1));
                                            updateSongInfo(results.get(1));
                                            songAdapter.setSelectedPosition(1);
                                        }
                                    }
                                });
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable err) {
                            onError(err);
                        }

                        void onError(Throwable err) {
                            // Network errors toast only when not cancelled, and always log.
                            hideLoading();
                            if (!cancelled) {
                                ToastUtils.show(getActivity(), "当前网络不稳定，请稍候重试");
                            }
                            DebugLog.error(err);
                        }
                    });
        }
    }

    private void identifyImages() {
        // Only the first five photos are sent. With nine photos, paths holds entries 0 to 4.
        int max = Math.min(5, imageEntries.size());
        ArrayList<Uri> uris = new ArrayList<>(max);
        ArrayList<String> paths = new ArrayList<>(max);
        for (int i = 0; i < max; i++) {
            String path = imageEntries.get(i).getPath();
            paths.add(path);
        }
        for (AlbumImageEntry imageEntry : imageEntries) {
            uris.add(Uri.parse(imageEntry.getPath()));
        }
        identifyTask = new IdentifyTask(paths, uris);
        // Runs on the shared background executor. identifyTask keeps the reference.
        BackgroundExecutor.getInstance().execute(identifyTask);
    }

    @Override
    public void onClick(View v) {
        try {
            // Same catch-all tracking guard as the page listener, so tracking errors never block
            // click handling.
            com.zaltatro.common.datacollect.DataCollector.getInstance().track(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.z3:
                finish();
                break;
            // The progress dialog shown here is hidden in goToPublish's main-thread step.
            case R.id.evf:
                // 点击下一步，跳转到发布页
                StatisticsReporter.report(EasyTraceKeys.EDIT_PREVIEW_NEXT_CLICK);
                showProgressDialog();
                goToPublish();
                break;
            // Tapping the play area retries recognition if it has not yet succeeded.
            case R.id.evi:
                identifyIfNeeded();
                break;
            case R.id.evm:
                // Toggles by asking the player for its real state, not by reading the button icon.
                if (PlaybackServiceUtil.isSecondPlayerPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
                break;
            // Switching music off clears the shown song and the draft's song fields but keeps
            // selectedSong. Switching it back on shows that song again and replays it.
            case R.id.evn:
                StatisticsReporter.report(EasyTraceKeys.EDIT_PREVIEW_MUSIC_SWITCH_CLICK);
                if (hasSelectedSong) {
                    hasSelectedSong = false;
                    addSongIcon.setImageResource(R.drawable.an);
                    updateSongInfo(null);
                    pausePlayback();
                } else {
                    hasSelectedSong = true;
                    addSongIcon.setImageResource(R.drawable.dgg);
                    updateSongInfo(selectedSong);
                    if (selectedSong != null) {
                        playSong(selectedSong);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Guards recognition so it runs again only until one attempt returns songs.
     */
    private void identifyIfNeeded() {
        if (!identified) {
            showProgressDialog();
            identifyImages();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.debug("AlbumContentEditPreview", "onActivityResult: called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Code 12 is the request sent from onSongSelected. Because musicPickPending is still set,
        // the onResume that follows calls playSong with this song again.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ShareSong shareSong = data.getParcelableExtra("music");
                if (shareSong != null) {
                    DebugLog.debug("AlbumContentEditPreview", " ShareSong: " + shareSong.toString());
                    selectedSong = shareSong;
                    playSong(selectedSong);
                    updateSongInfo(selectedSong);
                    hasSelectedSong = true;
                    addSongIcon.setImageResource(R.drawable.dgg);
                    insertSongToList(shareSong);
                }
            }
        }
    }

    /**
     * The draft and EventBus are synced first, including for null. A file name with exactly one
     * "-" keeps only the part after it, so "Singer - Track" with artist "Singer" shows "
     * Track-Singer". Names with no dash or several dashes are kept whole.
     */
    private void updateSongInfo(ShareSong song) {
        syncSongInfo(song);
        if (song != null) {
            String fileName = song.fileName;
            String artistName = song.artistName;
            if (fileName != null && !TextUtils.isEmpty(fileName)) {
                String[] split = fileName.split("-");
                if (split.length == 2) {
                    fileName = split[1];
                }
            } else {
                fileName = "";
            }
            StringBuilder songNameBuilder = new StringBuilder(fileName);
            if (artistName != null && !TextUtils.isEmpty(artistName)) {
                songNameBuilder.append("-").append(artistName);
            }
            // A song gets a fixed 118 dp width and a selected state, which TextView uses to run a
            // marquee for long titles. The empty state wraps its hint at half alpha.
            setSongTextWidth(false);
            songText.setAlpha(1f);
            songText.setText(songNameBuilder.toString());
            songText.setSelected(true);
            discImage.setImageResource(R.drawable.dg0);
            playButton.setVisibility(View.VISIBLE);
            songLayout.setVisibility(View.VISIBLE);
        } else {
            setSongTextWidth(true);
            songText.setAlpha(0.5f);
            songText.setText("为内容添加配乐");
            discImage.setImageResource(R.drawable.dfy);
            // The null branch hides only the play button, and the song layout keeps whatever
            // visibility it had.
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Requires songText to sit in a LinearLayout, because its layout params are cast to that type.
     */
    private void setSongTextWidth(boolean wrap) {
        if (songText != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) songText.getLayoutParams();
            if (wrap) {
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                params.width = DisplayUtil.dip2px(getContext(), 118);
            }
            songText.setLayoutParams(params);
        }
    }

    /**
     * 通过eventbus 同步音乐信息，并写回草稿内容
     */
    private void syncSongInfo(ShareSong shareSong) {
        // The holder is posted even for null so that subscribers clear their song. The draft gets
        // empty strings then, and mixId is stored as a string that onViewCreated parses back with
        // Long.parseLong.
        AlbumShareHolder holder = new AlbumShareHolder();
        holder.setShareSong(shareSong);
        EventBus.getDefault().post(holder);
        if (AlbumDraftManager.getInstance().getContentEntity() != null) {
            if (shareSong != null) {
                AlbumDraftManager.getInstance().getContentEntity().setSongHash(shareSong.hashValue);
                AlbumDraftManager.getInstance().getContentEntity().setSongId(String.valueOf(shareSong.mixId));
                AlbumDraftManager.getInstance().getContentEntity().setSongName(shareSong.fileName);
                AlbumDraftManager.getInstance().getContentEntity().setSingerName(shareSong.artistName);
                AlbumDraftManager.getInstance().getContentEntity().setSongCover(shareSong.remixId);
            } else {
                AlbumDraftManager.getInstance().getContentEntity().setSongHash("");
                AlbumDraftManager.getInstance().getContentEntity().setSongId("");
                AlbumDraftManager.getInstance().getContentEntity().setSongName("");
                AlbumDraftManager.getInstance().getContentEntity().setSingerName("");
                AlbumDraftManager.getInstance().getContentEntity().setSongCover("");
            }
        }
    }

    /**
     * Removes any entry with the same hash and inserts the song at position 1, right after the
     * warehouse entry, then selects it. A song picked twice therefore appears once, at the front.
     */
    private void insertSongToList(ShareSong shareSong) {
        if (songAdapter != null) {
            ArrayList<ShareSong> songs = songAdapter.getDatas();
            for (int i = 0; i < songs.size(); i++) {
                ShareSong song = songs.get(i);

                if (song.hashValue != null && song.hashValue.equals(shareSong.hashValue)) {
                    songs.remove(i);
                    break;
                }
            }
            songs.add(1, shareSong);
            songAdapter.setData(songs);
            songAdapter.setSelectedPosition(1);
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 前往发布页
     */
    private void goToPublish() {
        // The io step only returns null and serves to hop threads. The second map runs on the main
        // thread, where it navigates, and adding the subscription lets onDestroyView cancel it.
        Subscription subscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String s) {
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        hideLoading();
                        if (!fromPublish) {
                            Bundle bundle = new Bundle();

                            // The song is handed to publish only when music is switched on and a
                            // song exists.
                            if (hasSelectedSong && selectedSong != null) {
                                bundle.putParcelable("key_data_song", selectedSong);
                            }
                            replaceFragment(AlbumContentPublishFragment.class, bundle);
                        } else {
                            finish();
                        }
                        return null;
                    }
                }).subscribe();
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AlbumDraftManager.getInstance().setLoaded(false);
        // Opened from publish, this page reports its result on teardown instead of passing a
        // bundle. sharing mirrors the on/off switch, and the song is attached only when both are
        // set.
        if (fromPublish) {
            AlbumShareState state = new AlbumShareState();
            state.setSharing(hasSelectedSong);
            if (hasSelectedSong && selectedSong != null) {
                state.setShareSong(selectedSong);
            }
            EventBus.getDefault().post(state);
        }
        if (subscriptions != null) {
            subscriptions.clear();
        }
        EventBus.getDefault().unregister(this);
        if (playerListener != null) {
            playerListener = null;
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean canSlide() {
        return false;
    }


    @Override
    String getPageName() {
        return "图片编辑页";
    }


    /**
     * Player callbacks are posted to the main thread before touching views. Start and complete act
     * only while the fragment is added and not detached.
     */
    PlayerEventAdapter playerListener = new PlayerEventAdapter() {
        @Override
        public void onPlayerStart() throws RemoteException {
            super.onPlayerStart();
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && !isDetached()) {
                        startRotation();
                        hideLoading();
                    }
                }
            });
        }

        @Override
        public void onPlayerPause() throws RemoteException {
            super.onPlayerPause();
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    stopRotation();
                }
            });
        }

        @Override
        public void onPlayerComplete() throws RemoteException {
            super.onPlayerComplete();
            // On completion the same selectedSong is loaded and started again, so the chosen song
            // loops while the page is open.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && !isDetached()) {
                        PlaybackServiceUtil.setKGSecondPlayerDataSourceWithHash(KGMusic.fromShareSong(selectedSong));
                        PlaybackServiceUtil.startKGSecondPlayer();
                        hideLoading();
                    }
                }
            });
        }

        @Override
        public void onPlayerError(int frameTime, int totalFrameTime) throws RemoteException {
            super.onPlayerError(frameTime, totalFrameTime);
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing selectedSong on error means onResume will not try to resume it, and
                    // toggling music on shows the empty state.
                    selectedSong = null;
                    if (isAdded() && !isDetached()) {
                        hideLoading();
                        stopRotation();
                    }
                }
            });
        }
    };


}
