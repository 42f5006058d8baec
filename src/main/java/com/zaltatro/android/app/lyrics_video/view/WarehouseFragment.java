/*
 * Offers songs to pick from, three at a time, along with a grid of category tags. Songs and tags
 * are fetched together when the view is created. Either load failing shows flipper child 1, and
 * tapping the flipper in that state retries both. The refresh button steps through the song list
 * in pages of three and wraps around. Tapping a song previews it on the second player and tapping
 * it again stops it; tapping its cover returns it in the "music" extra and finishes the activity,
 * while tapping a tag opens MusicCategoryActivity. currentSong tracks the preview and is cleared
 * on stop, completion, pause and page change.
 */
package com.zaltatro.android.app.lyrics_video.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.android.app.lyrics_video.MusicCategoryActivity;
import com.zaltatro.android.app.lyrics_video.ShareSongImageAdapter;
import com.zaltatro.android.app.lyrics_video.TagAdapter;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.useraccount.utils.RequestItem;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.ktv.android.common.widget.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@FragmentId(value = 539412664)
public class WarehouseFragment extends Fragment {
    private ViewFlipper flipper;
    /**
     * Holds only the current page of up to three songs, never the whole list.
     */
    private ShareSongImageAdapter songAdapter = new ShareSongImageAdapter();
    private RecyclerView songList;
    private TextView refreshButton;
    /**
     * -1 means no page has been shown yet; the first showNextSongs moves it to 0.
     */
    private int currentOffset = -1;
    /**
     * The full list, replaced by a new list on each successful load.
     */
    private List<ShareSong> songs = new ArrayList<>(30);
    private TagAdapter tagAdapter = new TagAdapter();
    private RecyclerView tagList;
    /**
     * Set only once the player reports prepared, so a second tap before then starts the song again
     * rather than stopping it.
     */
    private ShareSong currentSong;
    private View closeButton;
    /**
     * Supplied by the host through setCloseListener; the close button does nothing else if it is
     * unset.
     */
    private Runnable closeListener;

    public WarehouseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.t1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flipper = (ViewFlipper) view.findViewById(R.id.el4);
        songList = (RecyclerView) view.findViewById(R.id.fwb);
        // Songs are laid out three per row, which matches the page size used by showNextSongs.
        songList.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false));
        songList.setAdapter(songAdapter);

        songAdapter.setItemListener(new RequestItem() {
            @Override
            public void onItem(Object o) {
                onSongClicked((ShareSong) o);
            }

            public void onSongClicked(final ShareSong song) {
                // Compared by reference, so only the object that is currently playing counts as a
                // second tap.
                if (song == currentSong) {
                    stopPlayback();
                    return;
                }
                // Replaces the source and listener of any earlier preview before starting this
                // one.
                PlaybackServiceUtil.setKGSecondPlayerSource(new com.zaltatro.framework.service.entity.KGMusicWrapper(KGMusic.fromShareSong(song), ""));
                PlaybackServiceUtil.setKGSecondPlayerListener(new PlayerEventAdapter() {
                    @Override
                    public void onPrepared() throws RemoteException {
                        super.onPrepared();
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && !isDetached()) {
                                    songAdapter.setSelectedSong(song);
                                    currentSong = song;
                                }
                            }
                        });
                    }

                    @Override
                    public void onCompleted() throws RemoteException {
                        super.onCompleted();
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                songAdapter.setSelectedSong(null);
                                currentSong = null;
                            }
                        });
                    }

                    @Override
                    public void onStopped() throws RemoteException {
                        super.onStopped();
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && !isDetached()) {
                                    songAdapter.setSelectedSong(null);
                                    currentSong = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(int pos, int duration) throws RemoteException {
                        super.onProgress(pos, duration);
                    }
                });
                // Starts only after the source and listener are in place.
                PlaybackServiceUtil.startKGSecondPlayer();
            }
        });
        songAdapter.setCoverListener(new RequestItem() {
            @Override
            public void onItem(Object o) {
                onSongChosen((ShareSong) o);
            }

            public void onSongChosen(ShareSong shareSong) {
                //行为统计——点击使用
                EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.EVENT_ACTION);
                easyTraceTask.setSvar1("使用");
                StatisticsReporter.report(easyTraceTask);

                if (shareSong != null) {
                    Intent intent = new Intent();
                    intent.putExtra("music", shareSong);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

        tagList = ((RecyclerView) view.findViewById(R.id.fwc));
        tagList.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false));
        tagList.setAdapter(tagAdapter);
        tagAdapter.setTagListener(new RequestItem() {
            @Override
            public void onItem(Object o) {
                onTagClicked((LyricsVideoProtocol.Tag) o);
            }

            public void onTagClicked(LyricsVideoProtocol.Tag tag) {
                //行为统计——标签
                EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.EVENT_TAG);
                easyTraceTask.setSvar1(tag.tag);
                StatisticsReporter.report(easyTraceTask);

                MusicCategoryActivity.start(getActivity(), 0, tag);
            }
        });
        // 16 dp converted to pixels, used as the spacing below each tag row.
        int padding = DisplayUtil.dpToPx(getActivity(), 16.0F);
        tagList.addItemDecoration(new VerticalSpaceItemDecoration(0, 0, 0, padding));

        refreshButton = (TextView) view.findViewById(R.id.fwa);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                //行为统计——换一换
                EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.EVENT_ACTION);
                easyTraceTask.setSvar1("换一换");
                StatisticsReporter.report(easyTraceTask);

                showNextSongs();
            }
        });
        closeButton = view.findViewById(R.id.fud);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                //行为统计——关闭
                StatisticsReporter.report(EasyTraceKeys.EVENT_CLOSE);

                if (closeListener != null) {
                    closeListener.run();
                }
            }
        });
        // Both requests run at once, and each one sets the flipper when it finishes, so the last
        // to finish decides which child is shown.
        loadIdentityImages();
        loadTags();

        flipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Retries only while the error child is showing; taps in the normal state do
                // nothing.
                if (flipper.getDisplayedChild() == 1) {
                    loadIdentityImages();
                    loadTags();
                }
            }
        });
    }

    /**
     * Fetches tags on the io scheduler and shows them on the main thread, flipping to child 0 on
     * success and to child 1 on failure.
     */
    private void loadTags() {
        LyricsVideoProtocol.fetchTags().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LyricsVideoProtocol.TagListResult>() {
                    @Override
                    public void call(LyricsVideoProtocol.TagListResult tagListResult) {
                        onTagsLoaded(tagListResult);
                    }

                    public void onTagsLoaded(LyricsVideoProtocol.TagListResult tagListResult) {
                        if (isAdded() && !isDetached()) {
                            flipper.setDisplayedChild(0);
                            tagAdapter.setTags(tagListResult.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onTagsFailed(throwable);
                    }

                    public void onTagsFailed(Throwable throwable) {
                        flipper.setDisplayedChild(1);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    /**
     * Clears the selection mark, stops the player and forgets currentSong, so the next tap on any
     * song starts a new preview.
     */
    private void stopPlayback() {
        songAdapter.setSelectedSong(null);
        PlaybackServiceUtil.stopKGSecondPlayer();
        currentSong = null;
    }

    /**
     * Fetches the song list, converts each entry to a ShareSong and shows the next page; failure
     * flips to child 1.
     */
    private void loadIdentityImages() {
        LyricsVideoProtocol.fetchIdentityImages().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LyricsVideoProtocol.IdentityImgResult>() {
                    @Override
                    public void call(LyricsVideoProtocol.IdentityImgResult identityImgResult) {
                        onIdentityImagesLoaded(identityImgResult);
                    }

                    public void onIdentityImagesLoaded(LyricsVideoProtocol.IdentityImgResult identityImgResult) {
                        if (isAdded() && !isDetached()) {

                            Log.d("WarehouseFragment", "call() called with: " + "identityImgResult = [" + identityImgResult + "]");

                            if (identityImgResult != null && identityImgResult.data != null) {
                                // currentOffset is not reset here, so after a reload the next page
                                // continues from the previous offset.
                                songs = new ArrayList<>(identityImgResult.data.size());
                                List<LyricsVideoProtocol.IdentitySong> data = identityImgResult.data;
                                for (int index = 0; index < data.size(); index++) {
                                    ShareSong shareSong = LyricsVideoProtocol.toShareSong(data.get(index));
                                    songs.add(shareSong);
                                }
                                // Also stops any preview, since the song that was playing may not
                                // be on the new page.
                                showNextSongs();
                                flipper.setDisplayedChild(0);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onIdentityImagesFailed(throwable);
                    }

                    public void onIdentityImagesFailed(Throwable throwable) {
                        flipper.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Advances by three and wraps to the start when the page would run past the end; for example,
     * 7 songs give pages 0–2 and 3–5, then wrap to 0–2, while 2 songs show both and 1 song shows
     * one.
     */
    private void showNextSongs() {
        stopPlayback();
        if (songs == null || songs.isEmpty()) {
            return;
        }
        if (currentOffset == -1) { //第一次展开
            currentOffset = 0;
        } else { //第n次点击
            currentOffset = currentOffset + 3;
        }
        int endIndex = currentOffset + 2;
        if (endIndex >= songs.size()) {
            currentOffset = 0;
            // With fewer than three songs the end index becomes the last index, so the page holds
            // all of them.
            endIndex = songs.size() > 2 ? 2 : songs.size() - 1;
        }
        // subList is a view backed by songs, which stays valid because loads assign a new list
        // instead of changing this one.
        List<ShareSong> showSongs = songs.subList(currentOffset, endIndex + 1);
        songAdapter.setSongs(showSongs);
    }

    /**
     * Called by the host to decide what the close button does.
     */
    public void setCloseListener(Runnable listener) {
        this.closeListener = listener;
    }
}
