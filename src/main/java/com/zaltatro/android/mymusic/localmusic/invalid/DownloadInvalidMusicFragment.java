/*
 * Deletes download-backed songs from an invalid-music list, either a single song or the current
 * multi-selection. Each path looks up DownloadTask records by the song's file key on the IO
 * scheduler. It then returns to the main thread and passes the tasks, with an Intent of extras, to
 * KGSystemUtil.deleteAudio. Each Rx subscription is added to songItemContent, and the fragment
 * gives the shared base class its fixed source path, playlist code and fragment type.
 */
package com.zaltatro.android.mymusic.localmusic.invalid;

import android.content.Intent;
import android.view.View;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.database.DownloadTaskDao;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadInvalidMusicFragment extends AbsInvalidMusicFragment {
    /**
     * Returned by getDownloadSourcePath; it is static, so every instance shares this one value.
     */
    private static String sourcePath = "/下载管理/付费歌曲/升级音质";
    @Override
    protected void deleteMusic(LocalMusic localMusic) {
        // The lookup by file key runs on the IO scheduler, and the deletion runs back on the main
        // thread, where getArguments and getContext are read.
        Subscription subscription = Observable.just(localMusic)
                .observeOn(Schedulers.io())
                .map(new Func1<LocalMusic, DownloadTask>() {

                    @Override
                    public DownloadTask call(LocalMusic localMusic) {
                        return DownloadTaskDao.getDownloadTaskByKey(localMusic.getKGFile().getFileKey());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadTask>() {
                    @Override
                    public void call(DownloadTask downloadTask) {
                        // A song with no matching download task is skipped without any message.
                        if (downloadTask != null) {
                            Intent i = new Intent();
                            // The title is read from the fragment's arguments under title_key, so
                            // arguments must have been set before a delete is triggered.
                            i.putExtra("mTitle", getArguments().getString("title_key"));
                            i.putExtra("playlist", 0);
                            KGSystemUtil.deleteAudio(getContext(), downloadTask, 12, i);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

        songItemContent.add(subscription);
    }

    @Override
    protected void onViewClick(View v) {
        int vId = v.getId();
        if (vId == R.id.mn) {
            // With nothing selected, only a toast is shown and no background work starts.
            if (EnvManager.isSelectedEmpty()) {
                showToast(R.string.cfi);
                return;
            }

            // The emitted empty string is ignored; it only starts the chain so that key gathering
            // and the batch query run on the IO scheduler.
            Subscription subscription = Observable.just("")
                    .observeOn(Schedulers.io())
                    .map(new Func1<String, DownloadTask[]>() {
                        @Override
                        public DownloadTask[] call(String music) {
                            // Selected positions index into songNameView, and each resolved song
                            // adds its file key, so three selected rows give one batch query with
                            // three keys.
                            int[] indexs = EnvManager.getSelectedPositions();
                            ArrayList<String> hashValues = new ArrayList<String>();
                            for (int i=0; i<indexs.length; i++) {
                                LocalMusic lm = songNameView.getMusicAt(indexs[i]);
                                hashValues.add(lm.getKGFile().getFileKey());
                            }
                            List<DownloadTask> list = DownloadTaskDao.getDownloadTaskByKey(hashValues);
                            if (list != null && list.size() > 0) {
                                DownloadTask[] tasks = new DownloadTask[list.size()];
                                list.toArray(tasks);
                                return tasks;
                            }
                            // A null or empty query result becomes null, which RxJava 1 delivers
                            // as a normal item; deleteTasks then does nothing for it.
                            return null;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DownloadTask[]>() {
                        @Override
                        public void call(DownloadTask[] tasks) {
                            deleteTasks(tasks);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });

            songItemContent.add(subscription);
        } else {
            super.onViewClick(v);
        }
    }

    public void deleteTasks(DownloadTask[] selectedTasks) {
        if (selectedTasks != null && selectedTasks.length > 0) {
            Intent i = new Intent();
            i.putExtra("mTitle", getString(com.zaltatro.common.R.string.kg_title_download_media));
            i.putExtra("playlist", 0l);
            i.putExtra("isedit", true);

            // The mode compares the number of tasks found, not rows selected, with the list size,
            // in this order: with 5 songs listed, 5 tasks give 3, 1 task gives 1 and 3 tasks give
            // 2. A one-song list with its task selected yields 3, not 1, because the all-selected
            // test comes first.
            int selectState = 0;
            if (selectedTasks.length == songNameView.getSongCount()) {
                selectState = 3;
            } else if (selectedTasks.length == 1) {
                selectState = 1;
            } else {
                selectState = 2;
            }

            i.putExtra("delete_source_path", getSourcePath());
            i.putExtra("delete_select_mode", selectState);
            KGSystemUtil.deleteAudio(getContext(), selectedTasks, 9, i);
        }
    }

    @Override
    protected String getDownloadSourcePath() {
        return sourcePath;
    }

    @Override
    protected int getPlaylistCode() {
        return 15;
    }

    @Override
    protected int getFragmentType() {
        return 3;
    }
}
