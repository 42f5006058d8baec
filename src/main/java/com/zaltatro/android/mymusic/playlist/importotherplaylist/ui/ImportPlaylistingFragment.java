/*
 * Progress screen shown while a playlist is being imported. On view creation it sets the title,
 * starts a looping loading animation, and starts timers that show a hint after 5 seconds and a
 * failure state after 20. It also registers a receiver for the add-success broadcast and starts
 * the upload after a one-second delay. When that broadcast arrives, the animation stops and the
 * success screen opens, either in place of this fragment or targeted at an open favourites or mine
 * page. onDestroy undoes the animation, the receiver and the timers.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.follow.mine.MineMainFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.ui.MusicFeesDelegate;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 正在导入歌单的界面
 */
@com.zaltatro.common.base.FragmentId(id = 101268793)
public class ImportPlaylistingFragment extends DelegateFragment implements View.OnClickListener {

    private TextView titleText;
    private TextView tipText;
    private ImageView loadingIcon;
    private KGCircleAndPercentButton backButton;

    /**
     * Listens for the add-success broadcast; kept so onDestroy can unregister it.
     */
    private FavSuccessReceiver favReceiver;

    /**
     * Timer handles kept so onDestroy can cancel screen updates that are still pending.
     */
    private Subscription timeoutTipSubscription;

    private Subscription timeoutErrorSubscription;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ak_, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setLeftButtonVisible(false);
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setTitle((CharSequence) "正在导入歌单");
        getTitleDelegate().setTitleBackgroundColor(getResources().getColor(com.zaltatro.common.R.color.kg_webview_title_background));
        titleText = (TextView) findViewById(R.id.epk);
        tipText = (TextView) findViewById(R.id.epl);
        tipText.setVisibility(View.GONE);
        backButton = (KGCircleAndPercentButton) findViewById(R.id.hlo);
        backButton.setOnClickListener(this);
        // Both timers start before loadingIcon is looked up, which works because their callbacks
        // run only after 5 and 20 seconds.
        showTimeoutTip();
        showTimeoutError();
        loadingIcon = (ImageView) findViewById(R.id.hln);
        AnimationDrawable frameAnim = (AnimationDrawable) loadingIcon.getBackground();
        frameAnim.start();
        // Registering before startImport means the receiver is already listening when the upload,
        // which begins at least one second later, can report success.
        registerFavReceiver();
        startImport();
    }

    /**
     * Waits one second, then blocks a computation thread in waitForFragmentFirstStart, and only
     * after that builds the playlist and calls the upload on the main thread.
     */
    private void startImport() {
        Observable.just((Object) null).delay(1, TimeUnit.SECONDS).map(new Func1<Object, Object>() {

            @Override
            public Object call(Object o) {
                waitForFragmentFirstStart();
                return null;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // A new playlist record: the name and source url come from the arguments, the
                // owner is the current user, and the song count starts at 0; the songs are the
                // parcelable list argument.
                Playlist localPlaylist = new Playlist();
                localPlaylist.setListName(getArguments().getString("playlistname"));
                localPlaylist.setSourceUrl(getArguments().getString("url"));
                localPlaylist.setUserName(com.zaltatro.common.environment.CommonEnvManager.getUserName());
                localPlaylist.setCreateUserId(com.zaltatro.common.environment.CommonEnvManager.getUserId());
                localPlaylist.setSongCount(0);

                try {
                    // getActivity is null if the fragment was detached during the wait, and then
                    // nothing is uploaded; any exception from the upload is logged instead of
                    // being thrown on the main thread.
                    if (getActivity() != null) {
                        MusicFeesDelegate musicFeesDelegate = ((AbsBaseActivity) getActivity()).getMusicFeesDelegate();
                        CloudMusicModel cloudMusicModel = new CloudMusicModel(true, true, "", null, true);
                        cloudMusicModel.setSource(DownloadTraceTypes.EasyTraceSourceType.ALl);
                        cloudMusicModel.setKind("歌单");
                        cloudMusicModel.setCategory("其他");
                        Initiator initiator = Initiator.create(getPageKey());

                        CloudPlaylistManager.getInstance().uploadPlaylistWithModel(initiator, localPlaylist, getContext(), cloudMusicModel, getArguments().getParcelableArrayList("list"), musicFeesDelegate);
                    }
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        });
    }

    private void registerFavReceiver() {
        IntentFilter filter = new IntentFilter("com.zaltatro.android.add_net_fav_success");
        favReceiver = new FavSuccessReceiver(this);
        BroadcastHelper.registerReceiver(favReceiver, filter);
    }

    /**
     * Static with a weak reference so a pending broadcast does not keep a destroyed fragment
     * alive; once the fragment has been collected, broadcasts are ignored.
     */
    private static class FavSuccessReceiver extends BroadcastReceiver {

        private WeakReference<ImportPlaylistingFragment> fragmentRef;

        public FavSuccessReceiver(ImportPlaylistingFragment fragment) {
            fragmentRef = new WeakReference<ImportPlaylistingFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (fragmentRef.get() == null) {
                return;
            }

            if ("com.zaltatro.android.add_net_fav_success".equals(action)) {
                fragmentRef.get().onFavSuccess(intent);
            }
        }

    }

    /**
     * The background is type-checked because showTimeoutError may have swapped the animation for a
     * static drawable.
     */
    public void stopLoadingAnimation() {
        Drawable drawable = loadingIcon.getBackground();
        if (drawable == null) {
            return;
        }
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.stop();
        }

    }

    /**
     * Reuses the broadcast's extras as the success screen's arguments and adds the playlist name
     * from this fragment's own arguments.
     */
    public void onFavSuccess(Intent intent) {
        stopLoadingAnimation();
        Bundle arg = intent.getExtras();
        // 传递歌单名称
        arg.putString("playlistname", getArguments().getString("playlistname"));
        // 判断用户收藏的列表是否开启
        if (getDelegate().findFragmentByClass(FavMainFragment.class) == null) {// 没开,直接新建
            replaceFragment(ImportPlaylistSuccFragment.class, arg);
        } else {// 已开启
            // With FavMainFragment open, the value under CommonStats key 107 (default 0) picks the
            // target: 0 uses FavMainFragment, 1, 2 or 3 use MineMainFragment, and any other value
            // opens nothing.
            int displayType = CommonStats.getInstance().getInt(107, 0);
            if (displayType == 0) {
                startFragmentWithTarget(getDelegate().findFragmentByClass(FavMainFragment.class), ImportPlaylistSuccFragment.class, arg);
            } else if (displayType == 1 || displayType == 3 || displayType == 2) {
                startFragmentWithTarget(getDelegate().findFragmentByClass(MineMainFragment.class), ImportPlaylistSuccFragment.class, arg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {}
        handleClick(v);

    }

    /**
     * Only the back button finishes the screen; clicks from other views are ignored.
     */
    public void handleClick(View v) {
        if (v.getId() == R.id.hlo) {
            finish();
        }
    }

    /**
     * Stops the animation, unregisters the receiver and cancels both timers so their callbacks
     * cannot touch a destroyed view.
     */
    @Override
    public void onDestroy() {
        if (loadingIcon.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable frameAnim = (AnimationDrawable) loadingIcon.getBackground();
            frameAnim.stop();
        }
        if (favReceiver != null) {
            BroadcastHelper.unregisterReceiver(favReceiver);
        }
        if (timeoutTipSubscription != null) {
            timeoutTipSubscription.unsubscribe();
        }
        if (timeoutErrorSubscription != null) {
            timeoutErrorSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * 超过五秒显示文案
     */
    private void showTimeoutTip() {
        // delay runs on RxJava's computation scheduler by default, so the result is moved to the
        // main thread before the view is touched.
        timeoutTipSubscription = Observable.just((Object) null).delay(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                tipText.setText(getString(com.zaltatro.common.R.string.kg_import_playlist_import_timeout_tips));
                tipText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 超过二十秒显示异常
     */
    private void showTimeoutError() {
        // After 20 seconds the animated icon is replaced by a static drawable, the title and
        // message switch to failure text, and the back button is shown as the way out.
        timeoutErrorSubscription = Observable.just((Object) null).delay(20, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                loadingIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.el5));
                titleText.setText("歌单导入失败");
                getTitleDelegate().setTitle((CharSequence) "导入失败");
                tipText.setText(getString(com.zaltatro.common.R.string.kg_import_playlist_import_timeout_err_tips));
                tipText.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
    }
}
