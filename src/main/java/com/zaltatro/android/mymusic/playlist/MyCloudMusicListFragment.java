package com.zaltatro.android.mymusic.playlist;

import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.widget.SkinTitleTransTextView;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.superior.widget.AllCreationHeadViewTypeOne;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialFavAndCommentLayout;
import com.zaltatro.android.netmusic.bills.special.superior.widget.UserLiveLayout;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.android.netmusic.bills.widget.NewHeadImgView;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.skinpro.widget.SkinBasicIconImgView;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.SortItem;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.fanxing.staronline.entity.StartStatusEntity;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.dialog.confirmdialog.params.ConfirmDialogParams;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.player.entity.PlaySource;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.SearchDelegate.SearchCallback;
import com.zaltatro.android.common.delegate.SearchDelegate.SearchStateListener;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.res.DefaultRes;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.KGPullListView;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.download.listener.DownloadStateListener;
import com.zaltatro.android.musiccloud.MusicCloudBackupManager;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.ui.batch.CloudUploadHelper;
import com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.AddLocalToPlaylistFragment;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.ImageRecycler;
import com.zaltatro.android.mymusic.playlist.contract.PlaylistInfoContract;
import com.zaltatro.android.mymusic.playlist.contract.PlaylistPrivacyContract;
import com.zaltatro.android.mymusic.playlist.songlist.data.PlaylistDataManager;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.bills.localplaying.CloudMusicSyncController;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.lifecycle.PageLifecycleCallback;
import com.zaltatro.android.netmusic.lifecycle.PageLifecycleRegistry;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.path.FilePathHelper;
import com.zaltatro.common.loader.LoadTracker;
import com.zaltatro.common.module.CrashReporter;
import com.zaltatro.common.module.ModuleInfo;
import com.zaltatro.common.player.manager.Initiator;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper.CloudPlaylistSync;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.apm.ApmTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.common.utils.CollectionUtils;
import java.util.StringTokenizer;
import rx.Subscription;
import android.content.IntentFilter;
import android.widget.RelativeLayout;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;

import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeletePresenter;
import com.zaltatro.android.mymusic.playlist.contract.PlaylistSongHelper;
import com.zaltatro.android.mymusic.playlist.contract.SongItemCallback;
import com.zaltatro.android.netmusic.bills.special.superior.dialog.ImageSaver;
import com.zaltatro.android.netmusic.bills.localplaying.CloudMusicSyncController;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.fanxing.staronline.presenter.SpecialUserLivePresenter;
import de.greenrobot.event.EventBus;
import com.zaltatro.android.common.delegate.PlayModeDelegate;
import com.zaltatro.android.mymusic.playlist.postrecord.state.PostResult;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.SortUtils;

import android.graphics.Rect;
import android.view.Gravity;
import com.zaltatro.android.musiccloud.bean.CloudMusicLists;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.android.share.countersign.entity.CountersignParams;
import com.zaltatro.android.share.countersign.utils.CounterSignUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.share.common.ShareUtils;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import android.util.Log;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.playlist.airec.AiRecHelper;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import java.util.Random;
import android.content.res.Configuration;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.utils.PlaylistUtils;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistInfo;
import com.zaltatro.android.app.common.comment.event.CommentCountChangedEvent;
import com.zaltatro.framework.musicfees.ui.MusicFeesDelegate;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.statistics.easytrace.task.AutoDownloadTraceTask;
import com.zaltatro.framework.statistics.load.PageLoadStatistics;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.utils.TimeCostLogger;
import com.zaltatro.android.mymusic.LocalMusicActions;
import com.zaltatro.android.netmusic.bills.special.collect.protocol.SpecialCollectUserProtocol;
import com.zaltatro.android.netmusic.bills.special.collect.view.CollectCountEvent;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialCollectInfo;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.userCenter.UserCenterInfo;
import com.zaltatro.common.userCenter.request.UserInfoFetcher;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.scan.ScanUtil;
import java.util.Collection;
import java.util.Iterator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.helper.PlaylistTabHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.mymusic.playlist.airec.AiRecHelper;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.utils.ViewUtils2;
import android.graphics.drawable.BitmapDrawable;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.AddMusicUploader;
import com.zaltatro.android.mymusic.playlist.copyright.CopyrightSongHelper;
import com.zaltatro.android.mymusic.playlist.label.LabelSongLoader;
import com.zaltatro.android.mymusic.playlist.widget.LocalDeleteDialog;
import com.zaltatro.android.mymusic.widget.ChoiceDialog;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.mymusic.cloudtool.CloudDeleteTask;
import com.zaltatro.framework.mymusic.cloudtool.CloudModifySongThread;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.feesmgr.FeeCallbacks;
import com.zaltatro.framework.musicfees.feesmgr.model.FeeCheckInfo;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.musicfees.ui.model.FeeItem;
import com.zaltatro.framework.musicfees.ui.event.FeeSyncEvent;
import com.zaltatro.framework.musicfees.ui.model.TimeSpan;
import com.zaltatro.framework.service.ipc.core.settings.IpcSwitches;
import com.zaltatro.ktv.framework.common.utils.ListUtils;
import rx.Subscriber;
import java.io.IOException;
import android.view.ViewStub;
import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.AddMusicTipHelper;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.AddMusicToPlaylistMainFragment;
import com.zaltatro.android.mymusic.widget.CenterImageSpan;
import com.zaltatro.common.prefs.CommonPrefs;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CoverUpdater;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.widget.scroll.anim.ScrollFadeListener;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.WifiAutoDownloadManager;
import com.zaltatro.common.widget.roundedimageview.RoundedDrawable;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.android.mv.event.MvStateEvent;
import com.zaltatro.android.mymusic.event.PlaylistEvent;
import com.zaltatro.common.network.event.NetworkStateEvent;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudSongPage;
import com.zaltatro.framework.mymusic.cloudtool.SongReplacedEvent;
import android.graphics.PixelFormat;
import android.text.style.ForegroundColorSpan;
import android.view.animation.Animation;
import android.widget.EditText;
import com.zaltatro.android.common.utils.AnimationHelper.AnimationCallback;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.widget.OnTouchingLetterChangedListener;
import android.annotation.SuppressLint;
import android.os.Build;
import com.zaltatro.android.mymusic.playlist.airec.AiRecReporter;
import com.zaltatro.common.event.ListRefreshEvent;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import java.util.Collections;
import java.util.Comparator;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.PlaylistSong;
import com.zaltatro.android.mymusic.playlist.event.PlaylistSongsChangedEvent;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectPresenter;
import com.zaltatro.android.netmusic.bills.special.superior.model.CollectUserEvent;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.hash.FileHashMapper;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.scan.ScanStateHelper;
import com.zaltatro.framework.share.entity.ShareSong;

import com.zaltatro.framework.statistics.easytrace.task.SongExposureTrace;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.util.TypedValue;
import com.zaltatro.android.common.entity.AccompanimentInfo;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.collection.CloudSyncChecker.CheckResult;
import com.zaltatro.android.musiccloud.ui.batch.UploadConfirmDialog;
import com.zaltatro.android.mymusic.playlist.postrecord.util.PostRecordHelper;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserFragment;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.accompany.AccompanimentRequest;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import java.util.concurrent.TimeUnit;


/**
 * A single instance acts as the listener for clicks, menu, location, loader, cloud delete, list
 * contract, collect users, header bitmaps and the letter bar, so all those callbacks arrive on the
 * same object.
 */
@com.zaltatro.common.base.FragmentId(id = 969347165)
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        com.zaltatro.android.common.delegate.DelegateFactory.DelegateMenuListener,
        com.zaltatro.android.common.delegate.LocationDelegate.ClickListener,
        com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract.View,
        com.zaltatro.android.mymusic.playlist.contract.CloudListContract.View,
        PlaylistInfoContract.View,
        PlaylistPrivacyContract.View,
        TitleDelegate.TitleBarCallback,
        com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView,
        com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader.HeaderBitmapListener,
        LetterListViewNew.OnLetterChangeListener {

    // The nested listeners and handlers hold the fragment weakly so they do not keep it alive.
    private static class DragRemoveListener implements DragSortListView.b_2 {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Forwards the removed row's position only while the fragment is reachable and alive. Once
         * it has been collected or is no longer alive, the removal is dropped without notice.
         */
        @Override
        public void a_(int position) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().performItemLongClick(position);
            }
        }

        /**
         * Takes no arguments and disables sliding on the fragment, under the same
         * reachable-and-alive guard as a_.
         */
        @Override
        public void a() {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }

		@Override
		public void onDragRemove(int which) {
			// Callbacks hold the page only weakly, and they do nothing once the page is gone or no
			// longer alive.
			if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().performItemLongClick(which);
			}
		}

		@Override
		public void onDragFinished() {
			if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().disableSlide();
			}
		}

    @Override
    public void onLongPress(int position)
    {
      WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
      if (ref != null && ref.get() != null && fragmentRef.get().isAlive())
        fragmentRef.get().performItemLongClick(position);
    }

    @Override
    public void onRelease()
    {
      WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
      if (ref != null && ref.get() != null && fragmentRef.get().isAlive())
        fragmentRef.get().disableSlide();
    }

        @Override
        public void onRemove(int which) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().performItemLongClick(which);
            }
        }

        @Override
        public void onRemoveFinished() {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }

        @Override
        public void onCancel() {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    private static class DragStartListener implements DragSortListView.c_2 {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Both positions are ignored. Any drag start, whatever rows it spans, turns off sliding on
         * the pull list's list view, and nothing in this listener turns it back on.
         */
        @Override
        public void a(int startPosition, int endPosition) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().getKGPullListDelegate().getListView().setSlideEnable(false);
            }
        }

		@Override
		public void onDragStarted(int firstVisibleItem, int itemsInLayout) {
			if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().getKGPullListDelegate().getDragListView().setSlideEnable(false);
			}
		}

    @Override
    public void drag(int from, int to)
    {
      WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
      if (ref != null && ref.get() != null && fragmentRef.get().isAlive())
        fragmentRef.get().getKGPullListDelegate().getDragSortListView().setSlideEnable(false);
    }

        @Override
        public void onDragStart(int start, int end) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().getKGPullListDelegate().getListView().setSlideEnable(false);
            }
        }

        @Override
        public void onDrag(int from, int to) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().getKGPullListDelegate().getDragListView().setSlideEnable(false);
            }
        }
    }

    private static class DragSpeedListener implements DragSortListView.d_2 {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float a(float orgSpeed, long dur) {
            // Returns 0.0f instead of a computed speed once the fragment is gone or not alive.
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return 0.0f;
            }
            return fragmentRef.get().getDragSpeed(orgSpeed, dur);
        }

		@Override
		public float computeDragSpeed(float maxSpeed, long fireTime) {
			// When the page is gone the drag speed is 0, so an ongoing drag stops scrolling.
			if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
				return fragmentRef.get().getDragSpeed(maxSpeed, fireTime);
			}
			return 0.0F;
		}

    @Override
    public float getSpeed(float ratio, long time)
    {
      WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
      if (ref != null && ref.get() != null && fragmentRef.get().isAlive())
        return fragmentRef.get().getDragSpeed(ratio, time);
      // A gone or dead fragment yields speed 0, so the list does not auto-scroll during a drag.
      return 0.0F;
    }
    }

    /**
     * The handler runs on whatever Looper the caller passes in. dispatchMessage therefore executes
     * on that Looper's thread, which need not be the main thread.
     */
    private static class MessageHandler extends SafeHandler {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Only checks that the fragment is still reachable, not isAlive(). Messages therefore
         * still reach dispatchMessage after the fragment stops being alive, so code there has to
         * cope with views that are already torn down.
         */
        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().dispatchMessage(msg);
            }
        }
    }

    /**
     * Follows the same weak-reference pattern as MessageHandler, but routes messages to
     * dispatchMessage2.
     */
    private static class DataHandler extends SafeHandler {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Unlike the other two handlers, this one also requires isAlive(). A message that arrives
         * after that point is dropped, not kept for later.
         */
        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().dispatchMessage2(msg);
            }
        }
    }

    /**
     * Routes exposure messages to handleExposeMessage on the thread of the given Looper.
     */
    private static class FragmentHandler extends SafeHandler {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public FragmentHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * As in MessageHandler, there is no isAlive() check, so exposure messages are handled for
         * as long as the fragment object is reachable.
         */
        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().handleExposeMessage(msg);
            }
        }
    }

    private static final String logTag = null;
    private static final String logTag2 = null;
    private static final com.zaltatro.common.dialog8.popdialogs.MessageDialog sPopDialog = null;
    /**
     * Static, so one map is shared by every instance of the fragment. WeakHashMap drops an entry
     * once its key is no longer strongly reachable. It is also not synchronized, so use from more
     * than one thread needs outside locking.
     */
    private static Map<Integer, Pair<Bitmap, com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader.HeaderBitmaps>> bitmapCache = new WeakHashMap<>();
    /**
     * Follows the same sharing and weak-key rules as bitmapCache. Each value pairs a String with a
     * Drawable.
     */
    private static Map<Integer, Pair<String, Drawable>> coverCache = new WeakHashMap<>();
    String emptyText;
    private String pageTitle;
    private Context context;
    private View headerContainer;
    private View headerContainer2;
    private ImageView coverImage;
    private View cloudMenuView;
    private FrameLayout coverContainer;
    private com.zaltatro.android.common.widget.AsyncImageLoader contentLoader;
    private CloudMusicLists cloudInfo;
    private int pendingRank;
    private int pendingWarnCount;
    String listUserName;
    Playlist playlist;
    public TextView titleView;
    private int lastCount;
    private LayBtnTextView collectButton;
    private com.zaltatro.android.mymusic.widget.PlaylistHeaderWidget headerWidget;
    private View playModeView;
    private View bottomBarView;
    private View editToolbar;
    private View tipContainer;
    private LinearLayout contentLayout;
    private View headerBgView;
    private View iconView;
    private TextView tipView;
    private Button addButton;
    private AnimatorSet liveAnimatorSet;
    protected com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader superiorManager;
    private View headerView;
    private LayBtnTextView commentButton;
    private SkinBasicTransIconBtn backButton;
    private View albumView;
    private int sortMode;
    private String lastLetter;
    private int lastSortMode;
    private View actionButton;
    private String currentFilter;
    private Bundle arguments;
    private int currentPlayPosition;
    public View headerRoot;
    private rx.Subscription subscription;
    private float touchDownX;
    private float touchDownY;
    private float touchMoveX;
    private float touchMoveY;
    private float lastTouchX;
    private float lastTouchY;
    private ImageView sortIconView;
    private TextView sortTextView;
    private boolean isMainState;
    private TextView countView;
    private TextView headerTextView;
    private com.zaltatro.android.netmusic.bills.info.SpecialDetailInfo specialInfo;
    private View liveCircle;
    private TextView tipSubView;
    private TextView countTextView;
    private View skinHeaderView;
    private View skinHeaderSubView;
    private CheckBox selectAllBox;
    private View selectAllContainer;
    private ImageView coverImageView;
    private TextView nameView;
    private int dragIndex;
    public TextView headerTitleView;
    private int visibleFirst;
    private int visibleLast;
    private HandlerThread exposeThread;
    private int lastScrollIndex;
    private int lastOffset;
    private int lastScrollState;
    private Button confirmButton;
    private Button cancelButton;
    protected TextView floatLetterView;
    protected SparseArray<SortItem> sortInfoMap;
    rx.Subscription loadSubscription;
    rx.Subscription refreshSubscription;
    private FragmentHandler exposeHandler;
    private View emptyView;
    private Button retryButton;
    private ArrayList<SpecialCollectUserModel> collectUsers;
    private View loadingView;
    private boolean loading;
    private DataHandler dataHandler;
    private LayBtnTextView shareButton;
    private SkinBasicTransIconBtn moreButton;
    private StartStatusEntity liveStatus;
    private com.zaltatro.android.mymusic.playlist.CloudMusicListAdapter listAdapter;
    private String headerText;
    private SkinMainFramLyout headerFrame;
    private boolean isScrolling;
    private View loadingMoreView;
    private View footerLayout;
    private View rootLayout;
    private View emptyHeader;
    private boolean isFirstShow;
    private View headerEmptyView;
    private boolean hasInitialized;
    private View secondaryActionView;
    private View primaryTextView;
    private View secondaryTextView;
    private View bottomView;
    private int bottomBarHeight;
    private LinearLayout aiRecContainer;
    private View dragEnabledView;
    private com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract.Presenter deletePresenter;
    private LinearLayout container;
    private WindowManager windowManager;
    private com.zaltatro.common.dialog8.popdialogs.MessageDialog postDialog;
    private String warnText;
    private View stickyHeaderView;
    private KGCommonButton downloadButton;
    private int headHeight;
    private boolean headerLocked;
    protected int coverWidth;
    protected int screenWidth;
    private AllCreationHeadViewTypeOne collectHeadView;
    protected int coverHeight;
    protected int screenHeight;
    Bitmap bitmap;
    Bitmap blurBitmap;
    private boolean isEditMode;
    private LinearLayout addMusicLayout;
    private boolean editing;
    private View headerDivider;
    private View bottomAddMusicLayout;
    com.zaltatro.common.statistics.task.StatisticsTask statisticsTask;
    private KGLoadFailureCommonView1 failureView;
    /**
     * This is a boxed Boolean, so it is null until assigned. Using it in a condition before then
     * throws NullPointerException on unboxing.
     */
    private Boolean letterBarShown;
    private View headerShadow;
    /**
     * Boxed like letterBarShown, so it is null until set, and it has the same unboxing rule.
     */
    private Boolean mSearchMode;
    private com.zaltatro.common.guide.GuideManager guideManager;
    private KGCommonButton importButton;
    private KGCommonButton uploadButton;
    private SkinTitleTransTextView titleTextView;
    private com.zaltatro.android.mymusic.playlist.contract.CloudListContract.Presenter listPresenter;
    private LinearLayout actionHostLayout;
    private KGTransTextView actionTextView;
    private rx.Subscription airecSubscription;
    private TextView emptyTitleView;
    private TextView emptySubtitleView;
    private com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader headerManager;
    private rx.Subscription collectSubscription;
    private KGTransTextView descTextView;
    private NewHeadImgView headImageView;
    private boolean fromUserLike;
    private boolean favoriteLoading;
    private Drawable emptyDrawable;
    private ImageView backgroundImage;
    private boolean fromWeb;
    ImageView blurImageView;
    private com.zaltatro.android.musiccloud.MusicCloudManager musicCloudManager;
    private ExtendTrace shareTrace;
    private LetterListViewNew letterList;
    private SpecialFavAndCommentLayout favCommentLayout;
    private com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectPresenter collectPresenter;
    String errorText;
    private View contentView;
    rx.Subscription dbSubscription;
    private View topBarView;
    private long listId;
    private com.zaltatro.android.common.delegate.DelegateFactory.DelegateMenuListener menuDelegate;
    int entranceSource;
    private View sortView;
    /**
     * Held weakly so that this fragment does not keep the host fragment alive. get() can return
     * null at any time, so check it on each use.
     */
    private WeakReference<DelegateFragment> hostFragmentRef;
    private UserLiveLayout liveLayout;
    private CircleImageView avatarView;
    private LinearLayout countLayout;
    private boolean isLoading;
    private LinearLayout editHeaderContainer;
    private PlaylistDataManager dataManager;
    private boolean copyrightShown;
    private SkinBasicIconImgView bottomAddMusicIcon;
    private com.zaltatro.fanxing.staronline.protocol.StarOnlineProtocol starOnlineProtocol;
    private FrameLayout coverFrame;
    private SkinBasicIconImgView sortIcon;
    private View playAllView;
    boolean drawableLoaded;
    private ImageView liveIcon;
    private ImageView vipIcon;
    private boolean imageLoading;
    private LinearLayout bottomLayout;
    private rx.Subscription liveSubscription;
    private AllCreationHeadViewTypeOne creationHeadView;
    private Button editButton;
    private MessageHandler messageHandler;
    private int playlistId;
    /**
     * Both flags default to true until something changes them.
     */
    private boolean cloudSortEnabled = true;
    private boolean showLetterBar = true;
    private String sourceName;
    private String playlistKey;
    private View footerSpaceView;
    private int defaultPlaylistId;
    private int titleChangeLimit;
    /**
     * final fixes only the reference. The lists themselves stay mutable, so they must be cleared
     * and refilled rather than replaced, and each constructor has to assign them.
     */
    private List<KGMusicForUI> musicList;
    private List<KGMusicForUI> cachedMusicList;
    private List<KGMusicForUI> displayMusics;
    private boolean isFirstLoad;
    private boolean isDirty;
    int playlistType;
    private long lastClickTime;
    private int pageIndex;
    private int pageSize;
    int sourceType;
    private int cloudListId;
    private int listKind;
    private boolean isDeleting;
    private boolean isSearchMode;
    boolean dialogShown;
    private boolean isRefreshingList;
    boolean hasPostFailed;
    private NetworkRequest2 networkRequest;
    protected HashMap<String, Integer> indexMap;
    private String currentLetter;
    private boolean reportedExposure;
    private boolean reportedCollectExposure;
    private boolean isEditMode2;
    private boolean autoDownloadShown;
    private boolean autoDownloadTipShown;
    private boolean isChecking;
    private boolean forceRemote;
    private int fastScrollIndex;
    private boolean cloudReady;
    private com.zaltatro.android.common.widget.fade.ScrollFadeController alphaHelper;
    private com.zaltatro.android.common.widget.fade.ScrollFadeController headerAnimator;
    private boolean editHeaderInited;
    private boolean pendingDelete;
    private boolean lazyInitDone;
    protected HashMap<Long, List<SpannableString>> spannableCache;
    private String sourcePath;
    private Space bottomSpace;
    private Space footerSpace;
    private int bsTop;
    private int headerOffset;
    private boolean isLoadingMore;
    private boolean floatLetterShown;
    private GuestSpecialListEntity guestEntity;
    private boolean isEditMode3;
    private boolean isFirstLoad2;
    boolean dialogDismissed;
    private boolean isSelectionMode;
    private int drawableAlpha;
    private View mHeaderLayout;
    private boolean isPageVisible;
    private int firstReportedIndex;
    private int lastReportedIndex;
    private int reportedCount;
    private DragSortListView.h dragTouchListener;
    String denyReason;
    String shareTitle;
    /**
     * These message codes are final, so every constructor must assign each of them exactly once.
     */
    private int msgLoadData;
    private int msgLoadFinish;
    private int msgLoadFail;
    private int msgRefreshHeader;
    private int msgRefreshList;
    private int msgShowEmpty;
    private int msgShowLoading;
    private int msgHideLoading;
    private int msgUpdateCount;
    private int msgUpdateCover;
    private int msgUpdateSort;
    private int msgUpdateLetter;
    private int msgScrollTo;
    private int msgDelete;
    private int msgDeleteFinish;
    private int requestCodeDownload;
    private int maxSelectCount;
    private int pageLimit;
    private BroadcastReceiver playlistReceiver;
    private int msgExposeStart;
    private int msgExposeEnd;
    private int msgExposeReport;
    private int msgCheckSpace;
    private int msgShowTip;
    private int msgHideTip;
    private int msgSyncStart;
    private int msgSyncFinish;
    private int msgUploadStart;
    private int msgUploadFinish;
    private int msgLiveStatus;
    private int msgCollectUsers;
    private int msgCopyright;
    private int msgCloudFull;
    private int msgTakedownHint;
    private int msgTopHint;
    private int msgAiRec;
    private int msgFinish;
    private int msgRetry;
    private int msgPlayAll;
    boolean needReload;
    boolean hasMore;
    private ArrayList<com.zaltatro.android.common.entity.MusicTag> tagList;
    private boolean isUploading;
    private boolean isDownloading;
    private com.zaltatro.framework.mymusic.cloudtool.CloudMusicSync.Callback cloudSyncCallback;
    private boolean mNeedRefresh;
    private List<Integer> selectedPositions;
    private com.zaltatro.android.common.delegate.EditModeDelegate.EditModeCallback editModeCallback;
    private com.zaltatro.android.common.delegate.BatchDelegate.ModeListener batchModeListener;
    private com.zaltatro.android.common.delegate.BatchDelegate.SelectListener batchSelectListener;
    private com.zaltatro.android.common.delegate.BatchDelegate.ActionListener batchActionListener;
    boolean showPlaying;
    int maxSongCount;
    private boolean isSyncing;
    private View.OnClickListener headerClickListener;
    private int letterIndex;
    private boolean isFirstOnScroll;
    public AbsListView.OnScrollListener scrollListener;
    private int cachedFirstIndex;
    private int cachedLastIndex;
    private int lastVisibleFirst;
    private int lastVisibleLast;
    private com.zaltatro.android.download.listener.DownloadStateListener downloadListener;
    private com.zaltatro.android.common.delegate.LocationDelegate.ListViewLocationTarget locationDelegate;
    private boolean isFirstOnContentChanged;
    /**
     * volatile only makes a write on one thread visible to reads on another. A read followed by a
     * write on this flag is not atomic, so two threads can both see the old value.
     */
    private volatile boolean isLoadingData;
    private ArrayList<KGMusicForUI> tempList;
    private ArrayList<KGMusicForUI> cachedSongs;
    private ArrayList<KGMusicForUI> exposeSongs;
    private int downloadStatus;
    private boolean cloudSuccessFlag;
    private rx.Subscription subscription2;
    private rx.Subscription deleteSubscription;
    private boolean fromPostButtonClick;
    private View.OnClickListener emptyClickListener;
    private List<KGMusic> pendingSongs;
    private List<KGMusic> uploadSongs;
	private static final String DEFAULT_TAG = null;
	private static Map<Integer, Pair<Bitmap, SpecialHeaderBitmapLoader.HeaderBitmaps>> headerBitmapCache = new WeakHashMap<>();
	String playlistName;
	private String listTitle;
	private Context hostContext;
	private int createListId;
	String extraInfo;
	public TextView songCountText;
	private int headerColor;
	private View errorView;
	private float touchUpX;
	private float touchUpY;
	private CloudMusicSyncController billDetailHelper;
	public TextView nameText;
	private int dragTop;
	private boolean useBlurHeader;
	private UiHandler uiHandler;
	private String sourceKey;
	private SkinMainFramLyout headerLayout2;
	private View listHeaderView;
	private PlaylistInfoContract.Presenter infoPresenter;
	private int maxCount2;
	ApmTracker apmTracker;
	private LoadTracker loadTracker;
	private PlaylistPrivacyContract.Presenter favManager;
	private MusicCloudUploadParams downloadTask;
	private View footerView;
	private WeakReference<DelegateFragment> fragmentRef;
	private WorkHandler workHandler;
	private String unknownUserName;
	private String unknownSingerName;
	private int cachedCount;
	private int cachedSortMode;
	private boolean hasDefaultHead;
	private boolean isCloud;
	private boolean dirty;
	private NetworkRequest2 netRequest;
	private boolean showHeader;
	private boolean itemClicked;
	protected HashMap<Long, List<SpannableString>> highlightCache;
	private Space mFooterSpace;
	private int firstVisibleIndex;
	private boolean isFirstLoad3;
	boolean headerShown;
	private boolean isCloudLoading;
	private int defaultTheme;
	private View actionBar;
	private int labelPageIndex;
	private int avatarSizePx;
	private int marginRightNoBar;
	private int msgCode1;
	private int msgCode2;
	private int msgCode3;
	private int msgCode5;
	private int msgCode7;
	private int initialCount;
	private int msgCode9;
	private int msgCode10;
	private int msgCode11;
	private int msgCode12;
	private int msgCode13;
	private int msgCode14;
	private int msgCode15;
	private int msgCode16;
	private int msgCode17;
	private int msgCode21;
	private int msgCode22;
	private int msgCode23;
	private BroadcastReceiver actionReceiver;
	private int msgCodeAlt1;
	private int msgCodeAlt2;
	private int msgCodeAlt3;
	private int limitCount;
	private int msgCodeAlt5;
	private int msgCodeAlt6;
	private int msgCodeAlt7;
	private int maxCount;
	private int requestCode;
	private int msgCodeAlt12;
	private int msgCodeAlt14;
	private int msgCodeAlt15;
	private int msgCodeAlt16;
	private int msgCodeAlt17;
	private int msgCodeAlt18;
	private int msgCodeAlt19;
	private int msgCodeAlt20;
	private int msgCodeAlt21;
	private int msgCodeAlt22;
	private int msgCodeAlt23;
	boolean isVisibleFlag;
	boolean isLoadingLabel;
	private ArrayList<CloudMusicItem> pendingDownloads;
	private boolean feeListUploaded;
	private CloudPlaylistSync cloudListener;
	private boolean syncPending;
	private DelegateFactory.DelegateMenuListener itemListener;
	private SearchDelegate.SearchListener searchListener;
	private SearchStateListener searchStateListener;
	private SearchCallback searchCallback;
	int loadPageSize;
	private View.OnClickListener clickListener;
	private boolean labelLoadable;
	private boolean labelLoading;
	private ArrayList<KGMusicForUI> labelSongs;
	private ArrayList<Long> labelSongIds;
	private ArrayList<KGMusicForUI> exposedSongs;
	private int labelTotal;
	private boolean labelRequested;
	private String labelName;
	private String labelCover;
	private boolean labelLoaded;
	private View.OnClickListener songActionClickListener;
	private ArrayList<KGMusicForUI> pendingUploads;
	private ArrayList<KGMusicForUI> pendingDeletes;
	private View loadingHeaderView;
	private View editBarView;
	private View headerBarView;
	private TextView headerCountView;
	private ImageView headerSortIcon;
	private TitleDelegate.ListDelegate menuListener;

	private static class UiHandler extends SafeHandler {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public UiHandler(MyCloudMusicListFragment fragment, Looper looper) {
			super(looper);
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			// UI messages are dropped once the page is not alive. Work messages are not, see
			// below.
			if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().dispatchMessage2(message);
			}
		}
	}

	private static class WorkHandler extends SafeHandler {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public WorkHandler(MyCloudMusicListFragment fragment, Looper looper) {
			super(looper);
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			// runs even after the page is no longer alive
			if (fragmentRef != null && fragmentRef.get() != null) {
				fragmentRef.get().dispatchMessage(message);
			}
		}
	}

	public MyCloudMusicListFragment() {
		this.unknownUserName = "未知用户";
		this.unknownSingerName = "未知歌手";
		this.emptyHeader = null;
		this.downloadStatus = 0;
		// -1 means no row is recorded as playing, so the first tap never takes the resume path.
		this.currentPlayPosition = -1;
		this.musicList = new ArrayList<>(0);
		this.cachedMusicList = new ArrayList<>(0);
		this.displayMusics = new ArrayList<>();
		this.mNeedRefresh = true;
		this.isEditMode = false;
		this.sourceType = 0;
		this.listId = 0L;
		this.pageIndex = 0;
		this.cachedCount = 0;
		this.playlistType = 0;
		this.listKind = 1;
		this.cachedSortMode = 0;
		this.isFirstLoad2 = false;
		this.hasDefaultHead = false;
		this.dialogDismissed = false;
		this.isCloud = false;
		this.dirty = false;
		this.netRequest = null;
		this.indexMap = new HashMap<>();
		this.lastLetter = "";
		this.floatLetterShown = false;
		this.showHeader = true;
		this.isDeleting = false;
		this.cloudSuccessFlag = true;
		this.hasInitialized = true;
		this.forceRemote = true;
		this.isEditMode3 = false;
		// -1 means no sort mode is chosen yet, so the letter bar stays hidden until one is set.
		this.sortMode = -1;
		this.imageLoading = true;
		this.headerAnimator = new ScrollFadeController();
		this.alphaHelper = new ScrollFadeController();
		this.isChecking = false;
		this.itemClicked = false;
		this.isSearchMode = false;
		this.highlightCache = new HashMap<>();
		this.currentFilter = null;
		this.mFooterSpace = null;
		this.bottomSpace = null;
		this.lastScrollIndex = 0;
		this.firstVisibleIndex = 0;
		this.isScrolling = false;
		this.isMainState = false;
		this.guestEntity = null;
		this.isFirstLoad3 = true;
		this.isFirstShow = true;
		this.headerShown = false;
		this.isCloudLoading = false;
		this.defaultTheme = DefaultRes.COVER;
		this.actionBar = null;
		this.drawableLoaded = false;
		this.labelPageIndex = 1;
		this.avatarSizePx = DisplayUtils.dp2px(36.0F);
		this.marginRightNoBar = DisplayUtils.dp2px(18.0F);

		this.dragTouchListener = new DragSortListView.TouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch collection is best effort. Any failure is swallowed so the touch is still
				// handled.
				try {
					DataCollector.getInstance().collectTouch(v, event);
				} catch (Throwable e) {
				}
				// While the locate state is -1, locating is switched off and no touch positions
				// are tracked.
				if ((getLocationViewDeleagate() != null)
						&& (getLocationViewDeleagate().getLocatedPosition() == -1)) {
					MyCloudMusicListFragment.this.locationDelegate
							.setMoved(false);
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					touchMoveX = event.getX();
					touchMoveY = event.getY();
					// Vertical movement of more than 25 px in either direction, measured from the
					// down point, re-enables the locate view.
					if (touchMoveY - touchDownY > 0
							&& Math.abs(touchMoveY - touchDownY) > 25)
						MyCloudMusicListFragment.this.locationDelegate.setMoved(true);
					else if (touchMoveY - touchDownY < 0
							&& Math.abs(touchMoveY - touchDownY) > 25) {
						MyCloudMusicListFragment.this.locationDelegate.setMoved(true);
					}
					break;

				case MotionEvent.ACTION_UP:
					touchUpX = event.getX();
					touchUpY = event.getY();
					// On release, locating is only re-enabled if both the final point and the last
					// move point are more than 25 px from the down point.
					if (Math.abs(touchUpY - touchDownY) > 25) {
						if (touchMoveY - touchDownY > 0
								&& Math.abs(touchMoveY - touchDownY) > 25)
							MyCloudMusicListFragment.this.locationDelegate.setMoved(true);
						else if (touchMoveY - touchDownY < 0
								&& Math.abs(touchMoveY - touchDownY) > 25)
							MyCloudMusicListFragment.this.locationDelegate.setMoved(true);
					}
					break;
				case MotionEvent.ACTION_DOWN:
					touchDownX = event.getX();
					touchDownY = event.getY();
					break;
				}
				// Always returns false, so the list view still receives every touch for scrolling
				// and dragging.
				return false;
			}
		};
		this.emptyText = "";
		this.errorText = "";
		this.msgCode1 = 1;
		this.msgCode2 = 2;
		this.msgCode3 = 3;
		this.msgCode5 = 5;
		this.msgCode7 = 7;
		this.initialCount = 8;
		this.msgCode9 = 9;
		this.msgCode10 = 10;
		this.msgCode11 = 11;
		this.msgCode12 = 12;
		this.msgCode13 = 13;
		this.msgCode14 = 14;
		this.msgCode15 = 15;
		this.msgCode16 = 16;
		this.msgCode17 = 17;
		this.msgCode21 = 21;
		this.msgCode22 = 22;
		this.msgCode23 = 23;
		this.actionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (DebugLog.DEBUG) {
					DebugLog.debug("dev_eeee", "action " + action);
				}
				if ("com.zaltatro.android.music.listchanged".equals(action)) {
					refreshSongCount();
				} else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
					String hash = intent.getStringExtra("currentplayhashvalue");
					String fileName = intent.getStringExtra("currentplayextname");
					// The adapter clears its playing mark only when both extras are present. Count
					// and playing state are refreshed either way.
					if ((hash != null) && (fileName != null))
						listAdapter.onPlayStopped(hash);
					refreshSongCount();
					updatePlayingState();
				} else if ("com.zaltatro.android.cloud_music_delete_success"
						.equals(action)) {
					onSongsDeleted(intent);
					boolean isMyFav = intent
							.getBooleanExtra("is_my_fav", false);
					if (DebugLog.DEBUG) {
						DebugLog.info("coverLog", "自建歌单内页收到删歌成功广播："
								+ isMyFav);
					}
					if (isMyFav) {
						notifyCoverUpdate();
					}
				} else if ("com.zaltatro.android.action.myfav_fastcache_changed"
						.equals(action)) {
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.zaltatro.android.update_playlist_audio".equals(action)) {
					sendWorkMessage(9);
				} else if ("com.zaltatro.android.update_playlist_musics"
						.equals(action)) {
					int srcPlaylistId = intent.getIntExtra("playlist_id", -1);
					// Only reloads for a positive id that matches this list. Resetting both flags
					// makes the next load fetch the songs again.
					if (playlistId == srcPlaylistId && playlistId > 0) {
						hasInitialized = false;
						mNeedRefresh = true;
						sendWorkMessage(12);
					}
				} else if ("com.zaltatro.android.add_net_fav_success".equals(action)) {
					int resultCount = intent.getIntExtra("playlistId", 0);
					long userId = intent.getLongExtra("createUserId", 0L);
					int dstListId = intent.getIntExtra("createListId", 0);
					loadPlaylistData();
					// The new count is taken only when the event's creator user and list ids both
					// match this list.
					if ((playlist != null) && (userId > 0L) && (createListId > 0)
							&& (userId == listId)
							&& (dstListId == createListId)) {
						cachedCount = resultCount;
					}

					boolean isDelete = intent.getBooleanExtra("is_delete", false);
					boolean iscollectPlaylist = intent.getBooleanExtra(
							"iscollectPlaylist", false);
					int cloudResult = intent.getIntExtra("cloudResult", 0);

					// A toast is shown only for a collect that is not a delete. cloudResult picks
					// the text, and other values show nothing.
					if ((!isDelete) && (iscollectPlaylist)) {
						if (cloudResult == 0) {
							ToastMaker.makeText(getActivity(), "收藏歌单成功", 0).show();
						} else if (cloudResult == 1) {
							ToastMaker.makeText(getActivity(),
									com.zaltatro.common.R.string.fees_cloud_success_some_need_buy,
									0).show();
						} else if (cloudResult == 2) {
							ToastMaker.makeText(getActivity(),
									com.zaltatro.android.remix.R.string.a1p,
									0).show();
						}
					}

					if (listAdapter != null) {
						int currentPlaylistId = playlistId;
					}
				} else if ("com.zaltatro.android.playlist_update_success".equals(action)) {
					sendDataMessage(6);
					if ((listAdapter != null) && (playlistId > 0)) {
						sendWorkMessage(9);
					}
				} else if ("com.zaltatro.android.cloud_music_saved".equals(action)
						|| "com.zaltatro.android.mymusic.fav.earlyfav".equals(action)) {
					if (((playlistType == 0) || (playlistType == 1))
							&& (listAdapter != null) && (playlistId > 0)) {
						sendWorkMessage(9);
					}
					// When the list changed offline and no count is cached yet, it is synced to
					// the cloud before reloading. dirty is cleared afterwards in every case.
					if ((dirty) && (cachedCount <= 0)) {
						syncPlaylistToCloud();
						loadPlaylistData();
					} else {
						loadPlaylistData();
					}
					dirty = false;
					if ("com.zaltatro.android.cloud_music_saved".equals(action)) {
						notifyCoverUpdate();
					}
				} else if (("com.zaltatro.android.action.download_complete".equals(action))
						|| ("com.zaltatro.android.action.cache_complete".equals(action))
						|| ("com.zaltatro.android.action.download_program_complete".equals(action))
						|| ("com.zaltatro.android.clear_song_cache".equals(action))) {
					if (listAdapter != null) {
						// Without forceRemote and with a positive playlist id, the list is
						// reloaded. Otherwise a different refresh is requested.
						if ((!forceRemote) && (playlistId > 0)) {
							sendWorkMessage(9);
						} else {
							sendWorkMessage(13);
						}
					}
				} else if (("com.zaltatro.android.action.cache_complete".equals(action))
						|| ("com.zaltatro.android.clear_song_cache".equals(action))) {
					sendWorkMessage(13);
				} else if ("com.zaltatro.android.action.offline_list_refresh".equals(action)) {
					// Offline state updates only matter while downloadStatus is 1. Events without
					// a hash are ignored.
					if (downloadStatus == 1) {
						String hash = intent.getStringExtra("hashvalue");
						int state = intent.getIntExtra("state", -1);
						if (DebugLog.DEBUG) {
							DebugLog.print("当前离线状态:" + state + "-hash:" + hash);
						}
						if (hash != null) {
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("hash", hash);
							bundle.putInt("state", state);
							message.what = 2;
							message.setData(bundle);
							postWorkMessage(message, false);
						}
					}
				} else if ("com.zaltatro.android.action.update_list_success_refresh".equals(action)) {
					sendWorkMessage(8);
				} else if ("com.zaltatro.android.OfflineManager.offline_update".equals(action)) {
					sendWorkMessage(14);
				} else if ("com.zaltatro.android.action.finish_login".equals(action)) {
					// A pending change survives login only if the login succeeded.
					if ((dirty) && (intent.getBooleanExtra("result_login", false)))
						dirty = true;
					else
						dirty = false;
				} else if ("com.zaltatro.android.user_logout".equals(action)) {
					isCloud = false;
					updateButtonStates();
					// After logout a page opened with sourceType 0 hides its menu and closes.
					if (sourceType == 0) {
						getTitleDelegate().setMenuVisible(false);
						finish();
					}
				} else if ("com.zaltatro.android.add_net_has_fav_list".equals(action)) {
					Playlist favList = KGPlayListDao.getPlaylistById((long) playlistId);
					if (favList != null) {
						favList.getListId();
					}
				} else if ("android.intent.action.ACION_PLAYER_REQUEST_MV"
						.equals(action)) {
					if (listAdapter != null) {
						List<KGMusicForUI> datas = listAdapter.getAllSongs();
						long sid = intent.getLongExtra("sid", -1L);
						String hash = intent.getStringExtra("hash");
						long mvTime = intent.getLongExtra("time", -1L);
						boolean updateList = false;
						if (datas != null) {
							for (KGMusicForUI music : datas) {
								if (music.getSongId() == sid) {
									music.setMvHash(hash);
									music.setMvTime(mvTime);
									updateList = true;
								}
							}
							// In search mode musicList is patched as well. Only matches in the
							// adapter data trigger the list refresh.
							if (isSearchMode && (musicList != null) && (musicList.size() > 0)) {
								for (KGMusicForUI music : musicList) {
									if (music.getSongId() == sid) {
										music.setMvHash(hash);
										music.setMvTime(mvTime);
									}
								}
							}
							if (updateList) {
								updateListDelegate();
							}
						}
					}
				} else if ("android.intent.action.cloudmusic.success"
						.equals(action)) {
					if (intent.getStringExtra("android.intent.action.cloudmusic.success.tag")
							.equals(AddLocalToPlaylistFragment.a)) {
						cloudSuccessFlag = intent.getBooleanExtra(
								"android.intent.action.cloudmusic.success.flag",
								true);
					}
					boolean isMyFav = intent
							.getBooleanExtra("android.intent.action.is.my.fav.cloud.music.success",
									false);

					if (DebugLog.DEBUG) {
						DebugLog.info("coverLog", "自建歌单内页收到更新成功广播："
								+ isMyFav);
					}
					if (isMyFav) {
						notifyCoverUpdate();
					}
				} else if ("com.zaltatro.android.update_playlist".equals(action)) {
					sendDataMessage(23);
					notifyCoverUpdate();
				} else if ("com.zaltatro.android.user_login_success".equals(action)) {
					updateButtonStates();
					isCloud = true;
					// After login the id is looked up again by name with type 2. It is kept as
					// before when no row matches.
					Playlist namedList = KGPlayListDao.findByName(playlistName, 2);
					if (namedList != null) {
						playlistId = namedList.getListId();
					}
					updateEditModeViews(false);
					if ((musicList != null) && (musicList.size() > 0)
							&& sourceType == 0 && UserPrefs.isLoggedIn()) {
						getTitleDelegate().setMenuVisible(false);
					}
				} else if ("com.zaltatro.android.cloud_update_coverpic_success"
						.equals(action)) {
					sendWorkMessage(17);
				} else if ("com.zaltatro.android.music.metachanged".equals(action)) {
					if (listAdapter != null) {
						// The list only scrolls to the new song when the change did not come from
						// a tap in this list and no search is active. Otherwise it just redraws.
						if (!itemClicked && !isSearchMode) {
							getLocationViewDeleagate().locateMusicForUIList(listAdapter.getDatas());
						} else {
							listAdapter.notifyDataSetChanged();
						}
					}
					if (billDetailHelper != null) {
						billDetailHelper.refreshSong();
					}
					itemClicked = false;
				} else if ("com.zaltatro.android.action.local_audio_change"
						.equals(action)) {
					updateButtonStates();
				} else if ("com.zaltatro.android.mymusic.fav.cloudsycing"
						.equals(action)) {
					// When a sync of the "我喜欢" list ends while this page is loading or showing the
					// failure view, the page is reopened from the database row. If there is no
					// row, the sync failure state is shown.
					if (!intent.getBooleanExtra("KEY_SYNCING", false)
							&& "我喜欢".equals(playlistName)
							&& ((isCloudLoading) || ((failureView != null) && (failureView
									.getVisibility() == 0)))) {
						Playlist favList = KGPlayListDao.findByName("我喜欢", 2);
						if (favList != null) {
							startFragmentFromRecent(
									MyCloudMusicListFragment.class,
									PlaylistActions.buildPlaylistBundle(favList));
						} else {
							showSyncFailedState();
						}
					}
				} else if ("com.zaltatro.android.music.music_hash_updated"
						.equals(action)) {
					if ((musicList != null) && (!musicList.isEmpty())) {
						// The database save gets a snapshot, so later changes to musicList do not
						// affect it.
						ArrayList songs = new ArrayList<>(musicList);
						saveSongsToDb(songs);
					}
				} else if ("com.zaltatro.android.music.avatarchanged".equals(action)) {
					if (listAdapter != null) {
						listAdapter.refreshAvatars();
					}
				} else if ("com.zaltatro.android.refresh_fav_cover".equals(action)) {
					notifyCoverUpdate();
				} else if ("com.zaltatro.android.add_to_download_manager".equals(action)) {
					CloudUploadHelper.handleDownloadTraceUpload(MyCloudMusicListFragment.this, intent, cloudInfo,
							downloadTask);
				}
			}
		};
		this.msgCodeAlt1 = 1;
		this.msgCodeAlt2 = 2;
		this.msgCodeAlt3 = 3;
		this.limitCount = 4;
		this.msgCodeAlt5 = 5;
		this.msgCodeAlt6 = 6;
		this.msgCodeAlt7 = 7;
		this.maxCount = 8;
		this.requestCode = 9;
		this.msgCodeAlt12 = 12;
		this.msgCodeAlt14 = 14;
		this.msgCodeAlt15 = 15;
		this.msgCodeAlt16 = 16;
		this.msgCodeAlt17 = 17;
		this.msgCodeAlt18 = 18;
		this.msgCodeAlt19 = 19;
		this.msgCodeAlt20 = 20;
		this.msgCodeAlt21 = 21;
		this.msgCodeAlt22 = 22;
		this.msgCodeAlt23 = 23;
		this.isVisibleFlag = true;
		this.isLoadingLabel = false;
		this.pendingDownloads = new ArrayList<>();
		this.feeListUploaded = false;
		this.isDirty = false;
		this.cloudListener = new CloudPlaylistSync() {
			@Override
			public void onSyncFinish(final boolean success, String errMsg) {
				// The pending message is removed first, so at most one sync-finished message waits
				// in the queue.
				uiHandler.removeMessages(36);
				uiHandler.sendEmptyMessage(36);
				MyCloudMusicListFragment.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// finishLoad runs on the UI thread, and only after a successful sync.
						if (success) {
							PlaylistActions.finishLoad(loadTracker);
						}
					}
				});
			}

			@Override
			public void onSyncStart() {
			}

			@Override
			public void onSyncError() {
			}
		};
		this.syncPending = false;
		this.selectedPositions = new ArrayList<>();
		this.itemListener = new DelegateFactory.DelegateMenuListener() {
			@Override
			public void onItemExpand(int position) {
				if (!getEditModeDelegate().isEditMode()) {
					listAdapter.toggleItemMenu(position);
				}
			}

			@Override
			public void onListItemClick(ListView listView, View itemView, int position, long id) {
				// Adapter positions include list header rows. For example, with 2 headers a tap at
				// position 5 is song 3. Header rows give a negative value and are ignored.
				final int songPosition = position - getKGPullListDelegate().getListView()
						.getHeaderViewsCount();
				// A position equal to the song count is the row just past the last song, so it is
				// not a song tap.
				if (songPosition < 0 || songPosition == listAdapter.getSongCount()) {
					return;
				}
				KGMusicForUI music = listAdapter.getSong(songPosition);
				if (DebugLog.DEBUG) {
					DebugLog.print("listItemClick");
				}
				if (DebugLog.DEBUG) {
					DebugLog.verbose("tester_listItemClick", "onListItemClick");
				}
				getKGPullListDelegate().refreshAdapter(listAdapter);
				refreshSongCount();
				updatePlayingState();

				// Falls into the else branch only when the tapped song is already the current song
				// and the current queue is this list. Without forceRemote that means the saved
				// playlist id equals playlistId; with forceRemote it means isSameDiscoveryList
				// matches. Any other tap starts playback from the tapped row.
				if ((forceRemote
						|| SettingPreferences.getInstance().getCurrentPlayList() != playlistId
						|| !PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) music))
						&& (!forceRemote
								|| !isSameSortSetting(createListId, listId)
								|| !PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) music))) {
					// The same row is tapped again and it is still the current song, so playback
					// resumes after the click animation without requeueing the list.
					if ((currentPlayPosition == songPosition)
							&& (PlaybackServiceUtil
									.comparePlaySongAndInputSong((KGMusic) music))) {
						// getChildAt only covers on-screen children, indexed from the first
						// visible position. When that returns null, the clicked view itself is
						// animated.
						View rightMenu = listView.getChildAt(position - listView.getFirstVisiblePosition());
						if (rightMenu == null) {
							rightMenu = itemView;
						}
						if (DebugLog.DEBUG) {
							DebugLog.verbose(
									"tester_listItemClick",
									"mCurrentPlayPosition="
											+ currentPlayPosition
											+ "ncomparePlaySongAndInputSong="
											+ PlaybackServiceUtil
													.comparePlaySongAndInputSong((KGMusic) music)
											+ "nview is null?"
											+ (rightMenu == null));
						}
						ActionSheetHelper.animateToPlayNote(getContext(),
								rightMenu,
								new ActionSheetHelper.ActionSheetCallback() {
									@Override
									public void onAnimationEnd() {
										PlaybackServiceUtil.play();
									}
								});
					} else {
						View rightMenu = listView.getChildAt(position - listView.getFirstVisiblePosition());
						if (rightMenu == null) {
							rightMenu = itemView;
						}
						if (DebugLog.DEBUG) {
							DebugLog.verbose("tester_listItemClick", "view is null?"
									+ (rightMenu == null));
						}
						ActionSheetHelper.animateToPlayNote(getContext(), rightMenu,
								new ActionSheetHelper.ActionSheetCallback() {
									@Override
									public void onAnimationEnd() {
										playFromPosition(songPosition, false);
									}
								});
						// Set before the animation ends, so a second quick tap on the same row
						// takes the resume path above.
						currentPlayPosition = songPosition;
					}
				} else {
					// The tapped song is already playing from this list, so the tap toggles pause
					// and play instead of rebuilding the queue.
					long savedPlaylistId = SettingPreferences.getInstance().getCurrentPlayList();
					int currentPlaylistId = playlistId;
					boolean sameSong = PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) music);
					DebugLog.verbose("tester_listItemClick", "isFromDiscovery="
							+ forceRemote + "\nSpfPlayList=" + savedPlaylistId
							+ "\nmPlaylistId=" + currentPlaylistId
							+ "\ncomparePlaySongAndInputSong=" + sameSong
							+ "\nisSameDiscoveryList=" + isSameSortSetting(createListId, listId));
					if (PlaybackServiceUtil.isPlaying())
						PlaybackServiceUtil.pause(7);
					else {
						PlaybackServiceUtil.play();
					}
					currentPlayPosition = songPosition;
				}
				itemClicked = true;
			}

			private void goToRecord(KGMusicForUI music) {
				// Recording needs both an available network and online mode. Each check shows its
				// own hint and stops.
				if (!DisplayUtils.isNetworkAvailable(getActivity())) {
					showToast(com.zaltatro.android.remix.R.string.c2a);
					return;
				}
				if (!EnvManager.isOnline()) {
					DisplayUtils.showOfflineHint(getActivity());
					return;
				}
				if (music != null) {
					// With an accompaniment id the song opens in the record room directly.
					// Otherwise the accompaniment is looked up first, with a progress dialog shown
					// meanwhile.
					if (!TextUtils.isEmpty(music.getAccompanyHash())) {
						RoomEnterUtil.enterKtvFull(music.getSongName(),
								music.getSingerName(), music.getHashValue(),
								getActivity(),
								"ktv_ting_isonglist_gorecord",
								SourcePathTracer.create()
										.append(getSourcePath()).append("网络收藏").toString(),
								music.getMixId(), music.getAudioId());
					} else {
						showProgressDialog();
						new AccompanimentLoader(music,
								MyCloudMusicListFragment.this).start();
					}
				}
			}

			@Override
			public void onMenuItemClick(MenuItem item, int position, View itemView) {
				KGMusicForUI music = listAdapter.getSong(position);
				EasyTraceTask.traceMenuClick(item.getItemId(), getApplicationContext(),
						getSourcePath());
				KGMusic localMusic = null;
				int scope = 2;
				int index = 0;
				boolean chooseQuality = true;
				switch (item.getItemId()) {
				case com.zaltatro.android.remix.R.id.cyu:
					goToRecord(music);
					break;
				case com.zaltatro.android.remix.R.id.cyx:
					if (music != null) {
						// A record from the music database is preferred when the song is cached or
						// downloaded. The cached path is written back onto the row first, so it
						// wins over the download path.
						if (!TextUtils.isEmpty(FilePathHelper.getCachedPath(music.getHashValue()))
								|| !TextUtils.isEmpty(FilePathHelper.getDownloadedPath(music.getHashValue()))) {
							if (!TextUtils.isEmpty(FilePathHelper.getCachedPath(music.getHashValue()))) {
								music.setFilePath(FilePathHelper.getCachedPath(music.getHashValue()));
							}
							localMusic = KGMusicDao.findMusic(music.getMixId(), music.getHashValue());
						}
						Initiator.create(getPageKey());
						if (localMusic != null) {
							localMusic.setListName(playlistName);
							if ((listKind == 2) && (localMusic.getSourceUserId() <= 0L)) {
								// For listKind 2, a song without a source user gets the creator's
								// user id. It falls back to defaultPlaylistId when there is no
								// playlist.
								localMusic.setSourceId(playlist == null ? defaultPlaylistId
										: playlist.getCreateUserId());
							} else if ((listKind == 1) && (localMusic.getSourceListId() <= 0)) {
								// For listKind 1, a song without a source list gets
								// defaultPlaylistId when that is positive. Otherwise it gets the
								// playlist's create list id, or its own id when the create list id
								// is 0. For example, createListId 0, id 57 and default 0 give 57.
								localMusic.setSourceId(playlist != null && defaultPlaylistId <= 0
										? playlist.getOriginId() > 0
												? playlist.getOriginId() : playlist.getListId()
										: defaultPlaylistId);
							}
							localMusic.setTraceSource(sourceKey);
							FavTagHelper.getInstance().showAddToPlaylist(getPageKey(),
									localMusic, "MyCloudMusicListFragment", getContext()
											.getMusicFeesDelegate());
							break;
						}
						FavTagHelper.getInstance().showAddToPlaylist(getPageKey(),
								music, "MyCloudMusicListFragment", getContext()
										.getMusicFeesDelegate());
					}
					break;
				case com.zaltatro.android.remix.R.id.cyz:
					if (music != null) {
						if (!TextUtils.isEmpty(FilePathHelper.getCachedPath(music.getHashValue()))
								|| !TextUtils.isEmpty(FilePathHelper.getDownloadedPath(music.getHashValue()))) {
							if (!TextUtils.isEmpty(FilePathHelper.getCachedPath(music.getHashValue()))) {
								music.setFilePath(FilePathHelper.getCachedPath(music.getHashValue()));
							}
							localMusic = KGMusicDao.findMusic(music.getMixId(), music.getHashValue());
						}
						Initiator initiator = Initiator.create(getPageKey());
						if (localMusic != null) {
							KGSystemUtil.addToPlayList(getContext(),
									initiator, localMusic, -1L, "MyCloudMusicListFragment", playlistId);
							break;
						}
						KGSystemUtil.addToPlayList(getContext(),
								initiator, music, -1L, "MyCloudMusicListFragment", playlistId);
					}
					break;
				case com.zaltatro.android.remix.R.id.cz2: {
					ExtendTrace trace = new ExtendTrace();
					trace.setSource(getSourcePath());
					trace.setScene(2);
					trace.setPageType(2);
					trace.setType(1);
					trace.setGlobalCollectionId(playlist.getGlobalId());
					CommentHelper.openComments(MyCloudMusicListFragment.this, music.getHashValue(),
							music.getDisplayName(), 3, music.getAlbumAudioId(), "播放展开栏", music, trace);
					break;
				}
				case com.zaltatro.android.remix.R.id.cz3: {
					KGMusicForUI favMusic = listAdapter.getSong(position);
					if (favMusic == null)
						return;
					List<CloudMusicItem> cloudMusicItems = new ArrayList<>();
					CloudMusicItem cloudItem = new CloudMusicItem();
					cloudItem.setCloudFileId(favMusic.getCloudFileId());
					cloudItem.setMusic(favMusic);
					cloudMusicItems.add(cloudItem);
					// The removal request holds a single song. Scope is 3 when that one song is
					// the whole list and 1 otherwise.
					if (cloudMusicItems.size() == listAdapter.getSongCount()) {
						scope = 3;
					} else if (cloudMusicItems.size() == 1) {
						scope = 1;
					}
					ConfirmDialogParams params = new ConfirmDialogParams();
					params.type = 1;
					params.scope = scope;
					CloudFavTraceModel traceModel = CloudFavTraceModel
							.create("我喜欢", favMusic.getSourceModule(),
									"单曲",
									DownloadTraceTypes.EasyTraceSourceType.Single,
									1, "歌曲菜单");
					Initiator initiator = Initiator.create(getPageKey());
					CloudMusicUtil
							.getInstance()
							.deleteMusicsWithDialog(getContext(), initiator,
									cloudMusicItems, playlistId, playlistName, true,
									null, traceModel);
					break;
				}
				// Falls through on purpose. These two items download without asking for quality,
				// while czv asks.
				case com.zaltatro.android.remix.R.id.cz4:
				case com.zaltatro.android.remix.R.id.cz5:
					chooseQuality = false;
				case com.zaltatro.android.remix.R.id.czv: {
					KGMusicForUI downloadMusic = listAdapter.getSong(position);
					downloadSong(downloadMusic, chooseQuality);
					break;
				}
				case com.zaltatro.android.remix.R.id.cz8:
					GoHotUtil.openGoHot(music);
					break;
				case com.zaltatro.android.remix.R.id.cza: {
					boolean showMainAudio = (cachedCount > 0) && (UserPrefs.getUserId() > 0L);
					if (!TextUtils.isEmpty(FilePathHelper.getCachedPath(music.getHashValue()))
							|| !TextUtils.isEmpty(FilePathHelper.getDownloadedPath(music.getHashValue()))) {
						if (!TextUtils.isEmpty(FilePathHelper.getCachedPath(music.getHashValue()))) {
							music.setFilePath(FilePathHelper.getCachedPath(music.getHashValue()));
						}
						localMusic = KGMusicDao.findMusic(music.getMixId(), music.getHashValue());
					}
					// The confirm dialog finds the song's local file itself and offers to delete it too.
					List<CloudMusicItem> deleteItems = new ArrayList<>();
					CloudMusicItem deleteItem = new CloudMusicItem();
					deleteItem.setCloudFileId(music.getCloudFileId());
					deleteItem.setMusic(music);
					deleteItems.add(deleteItem);
					if (localMusic != null) {
						CloudMusicUtil.getInstance().deleteMusicsWithDialog(getContext(), Initiator.create(getPageKey()),
								deleteItems, playlistId, playlistName, null);
						break;
					}
					CloudMusicUtil.getInstance().deleteMusicsWithDialog(getContext(), Initiator.create(getPageKey()),
							deleteItems, playlistId, playlistName, null);
					break;
				}
				case com.zaltatro.android.remix.R.id.czd: {
					ArrayList<KGSong> songList = new ArrayList<>();
					KGMusicForUI[] musics = listAdapter.getSongArray();
					int totalCount;
					if (musics == null) {
						totalCount = 0;
					} else {
						totalCount = musics.length;
					}
					// Copies no more than both the array length and the adapter's song count. For
					// example, an array of 10 and a count of 8 give 8 songs. The tapped position
					// is passed as the start index.
					int maxIndex = Math.min(totalCount, listAdapter.getSongCount());
					for (; index < maxIndex && index < totalCount; index++) {
						songList.add(musics[index].toKGSong());
					}
					MvPlayHelper.openMvFromSongList(songList, getSourcePath(), position, 2);
					break;
				}
				case com.zaltatro.android.remix.R.id.czf:
					try {
						String path = getSourcePath();
						if (!TextUtils.isEmpty(path)) {
							StringTokenizer tokenizer = new StringTokenizer(path, "/");
							do {
								if (!tokenizer.hasMoreTokens()) {
									break;
								}
								tokenizer.nextToken();
							} while (tokenizer.hasMoreTokens());
						}
						if (listAdapter != null) {
							KGMusicForUI mv = listAdapter.getSong(position);
							playMv(mv);
						}
					} catch (Exception e) {
						DebugLog.printException(e);
					}
					break;
				case com.zaltatro.common.R.id.pop_rightmenu_play:
					EncryptedMusicChecker.checkForceDownloadMusic(music);
					try {
						Initiator initiator = Initiator.create(getPageKey());
						PlaybackServiceUtil.playNow(getContext().getApplicationContext(),
								music, true, initiator, getContext().getMusicFeesDelegate());
					} catch (PlaybackException e) {
						DebugLog.printException(e);
					}
					break;
				case com.zaltatro.android.remix.R.id.czj:
					// The position is queued before the fly animation. Message 28 is only sent
					// when the animation ends.
					selectedPositions.add(Integer.valueOf(position));
					ActionSheetHelper.animateInsertSong(getContext(), itemView,
							new ActionSheetHelper.ActionSheetCallback() {
								@Override
								public void onAnimationEnd() {
									uiHandler.sendEmptyMessage(28);
								}
							});
					break;
				case com.zaltatro.android.remix.R.id.czr:
					shareSong(music, 2);
					break;
				case com.zaltatro.common.R.id.pop_rightmenu_transfer:
					if (DebugLog.DEBUG) {
						DebugLog.info("Enter", "transfer");
					}
					// Transfer needs a mounted SD card. Without one it shows a toast and leaves
					// the menu handler.
					if (!DisplayUtils.isSdcardMounted()) {
						showToast6("SD卡未挂载,暂不能用传歌功能");
						return;
					}
					try {
						// The transfer module must be loaded before its fragment class can be
						// found by name. If any step fails, the module manager is released.
						CrashReporter.getInstance(KGCommonApplication.getContext())
								.loadModule(ModuleInfo.TRANSFER);
						Class transferActivity = Class
								.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
						Intent transferIntent = new Intent(getApplicationContext(), transferActivity);
						if (listAdapter != null) {
							KGMusicForUI transferMusic = listAdapter.getSong(position);
							if (transferMusic != null) {
								KGFile kgFile = DataChecks.findLocalFile(transferMusic.getHashValue(),
										transferMusic.getMixId(), 0L);
								// A song with no local file cannot be transferred, so nothing is
								// started.
								if (kgFile == null) {
									return;
								}
								transferIntent.putExtra("songFileId", kgFile.getFileId());
								startActivity(transferIntent);
							}
						}
					} catch (Exception e) {
						CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
					}
					break;
				case com.zaltatro.android.remix.R.id.d01:
					if (DisplayUtils.checkNetwork((Context) getContext(), false)) {
						List<KGMusicForUI> uploadMusics = new ArrayList<>(1);
						uploadMusics.add(music);
						showProgressDialog();
						downloadTask = MusicCloudUploadParams.createSingleFromPlaylist(5, 1, 1, music,
								getSourcePath(), playlist);
						downloadTask.traceEnabled = false;
						// The weak reference is created once and reused, so the backup manager
						// does not keep the page alive.
						if (fragmentRef == null) {
							fragmentRef = new WeakReference<>(MyCloudMusicListFragment.this);
						}
						MusicCloudBackupManager.getInstance().submitMusicList(fragmentRef, 3, uploadMusics,
								downloadTask);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public boolean canLongClick(int position) {
				int songPosition = position - getKGPullListDelegate().getListView()
						.getHeaderViewsCount();
				// The row past the last song always allows a long click. A song row allows it only
				// when the song is not marked unavailable. A null song is allowed.
				if (songPosition == listAdapter.getSongCount()) {
					return true;
				}
				KGMusicForUI music = listAdapter.getSong(songPosition);
				return (music == null) || (!music.isDisabled());
			}
		};
		this.searchListener = new SearchDelegate.SearchListener() {
			@Override
			public void onSearchFocused(int from) {
				if (from == 1)
					getSearchDelegateWrap().hideInput();
				else
					getSearchDelegate().hideInput();
			}

			@Override
			public void onTextChanged(String text, int from) {
				// from == 1 targets the wrapped search delegate shown with the pinned header.
				// Other values target the inline one.
				if (from == 1)
					getSearchDelegateWrap().onSearchTextChanged(text);
				else
					getSearchDelegate().onSearchTextChanged(text);
			}

			@Override
			public void onSearchCleared(int from) {
				if (from == 1) {
					getSearchDelegateWrap().clearSearchText();
				} else {
					getSearchDelegate().clearSearchText();
				}
				// Clearing the search reloads the full, unfiltered list.
				reloadData(false);
			}

			@Override
			public void onLetterInput(char c, int from) {
				// The letter 'e' from the letter panel acts as delete. Every other char is
				// appended.
				if (c != 'e') {
					if (from == 1)
						getSearchDelegateWrap().appendLetter(c, true);
					else
						getSearchDelegate().appendLetter(c, true);
				} else {
					if (from == 1)
						getSearchDelegateWrap().deleteLetter();
					else
						getSearchDelegate().deleteLetter();
				}
			}
		};
		this.searchStateListener = new SearchStateListener() {
			@Override
			public void onStateChanged(int type, int state) {
				// State 1 hides the panel and results on the wrapped delegate. Any other state
				// hides them on the inline delegate.
				if (state == 1) {
					getSearchDelegateWrap().hideLetterPanel();
					getSearchDelegateWrap().hideSearchResult();
				} else {
					getSearchDelegate().hideLetterPanel();
					getSearchDelegate().hideSearchResult();
				}
			}
		};
		this.searchCallback = new SearchCallback() {
			@Override
			public void onTextUpdated(String content) {
				searchByKeyword(content);
			}

			@Override
			public void onKeywordChanged(String content) {
				searchByT9(content);
			}

			@Override
			public void onSearchOpened() {
				enterSearchMode();
			}

			@Override
			public void onSearchClosed() {
				reloadData(false);
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, LocalMusic local) {
			}

			@Override
			public void onSearchCleared() {
			}
		};
		this.isRefreshingList = false;
		this.loadPageSize = 40;
		this.autoDownloadShown = false;
		this.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyCloudMusicListFragment.this.onClick(view);
			}
		};
		this.lastOffset = 0;
		// The page starts with the inline header active. The first scroll past dragTop switches to
		// the pinned one.
		this.headerLocked = true;
		this.scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state changes are ignored while editing, so the locate view and the
				// letter bar stay as they are.
				if (getEditModeDelegate().isEditMode()) {
					return;
				}

				// In search mode, a scroll that follows a search hides the soft keyboard of
				// whichever search delegate is showing. It picks the wrap delegate when the pinned
				// header is visible.
				if (isSearchMode) {
					if (isScrolling) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							isScrolling = false;
						}
						if (headerLayout2.getVisibility() == View.VISIBLE && getSearchDelegateWrap() != null) {
							getSearchDelegateWrap().hideInput();
						} else if (headerLayout2.getVisibility() == View.GONE && getSearchDelegate() != null) {
							getSearchDelegate().hideInput();
						}
					} else {
						onSearchListScrolled();
					}
				} else if (getLocationViewDeleagate() != null) {
					// The locate delegate is told whether the list is moving, then refreshed
					// against the current adapter data.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						locationDelegate.setDimmed(false);
					} else {
						locationDelegate.setDimmed(true);
					}
					getLocationViewDeleagate().locateMusicWithFlags(listAdapter.getDatas(), true, false);
				}

				if (letterList != null) {
					letterList.handleScrollState(scrollState, 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				KGPullListView listView = getKGPullListDelegate().getListView();
				firstVisibleIndex = firstVisibleItem;
				View tempView = view.getChildAt(listView.getHeaderViewsCount() - 1);
				if (tempView != null) {
					int marginHeight;
					if (collectHeadView != null) {
						marginHeight = collectHeadView.getHeight();
					} else {
						marginHeight = 0;
					}
					int top = tempView.getTop();
					DebugLog.logAlways("scrollLog", "get top :" + top + " ---tue:" + lastCount + "----firstVisibleItem :"
							+ firstVisibleItem);
					if (DebugLog.DEBUG) {
						DebugLog.debug("dev_top", "top ： " + top + "，" + dragTop
								+ "， " + firstVisibleItem + "，" + headerLocked);
					}
					// Above this threshold the title overlay is kept fully transparent. Below it
					// the alpha follows the scroll offset.
					maxCount2 = dragTop + bottomBarHeight;
					// Uses the top of the last header view. Within 2 dp of dragTop the pinned
					// header and its search delegate take over. Below dragTop, with the first item
					// at the top, the inline header is restored.
					if (top < dragTop + DisplayUtils.dp2px(2.0F)) {
						headerLayout2.onShow();
						headerLayout2.setVisibility(View.VISIBLE);
						switchSearchDelegate(true);
						updateLetterBar(sortMode);
						// headerLocked records which header is active, so each title refresh runs
						// once per switch and not on every scroll event.
						if (headerLocked) {
							showPlaylistNameTitle();
						}
						headerLocked = false;
					} else if (top > dragTop && firstVisibleItem == 0) {
						headerLayout2.onHidden();
						headerLayout2.setVisibility(View.GONE);
						switchSearchDelegate(false);
						letterList.setVisibility(View.GONE);
						if (!headerLocked) {
							showTypeNameTitle();
						}
						headerLocked = true;
					} else {
						getTitleDelegate().setTitle((CharSequence) playlistName);
						headerLayout2.onShow();
						headerLayout2.setVisibility(View.VISIBLE);
						switchSearchDelegate(true);
					}

					if (top > maxCount2 && firstVisibleItem == 0) {
						if (lastCount != top) {
							lastCount = top;
							// The fade offset grows as the header scrolls up. For example,
							// headHeight 600, top 400 and a 100 px collect head give 300.
							headerAnimator.setValue(headHeight - top + marginHeight);
							alphaHelper.setValue(0.0F);
						}
					} else if (firstVisibleItem == 0) {
						if (lastCount != top) {
							lastCount = top;
							headerAnimator.setValue(headHeight - top + marginHeight);
							// The title starts fading in only after titleChangeLimit extra pixels
							// of scroll past the header offset.
							alphaHelper.applyOffset(headHeight - top - titleChangeLimit + marginHeight);
						}
					} else if (alphaHelper.getValue() != 1.0F) {
						alphaHelper.setValue(1.0F);
					}

					preloadAround(firstVisibleItem - listView.getHeaderViewsCount(), visibleItemCount);

					if (listAdapter.getCount() > 0) {
						String letter = null;
						if (firstVisibleItem < 0) {
							firstVisibleItem = 0;
						}
						KGMusicForUI music = listAdapter.getSong(firstVisibleItem);
						int letterType;
						if (music != null) {
							if (sortMode == 4) {
								letter = music.getSingerLetter();
							} else {
								letter = music.getSongLetter();
							}
							letterType = music.getPinyinType();
						} else {
							letterType = -1;
						}
						char letterChar;
						String shownLetter;
						// Only a letter type of 1 or 3 whose first char is a to z shows that
						// letter. Everything else is grouped under "#".
						if (!TextUtils.isEmpty(letter) && (letterType == 3 || letterType == 1)
								&& (letterChar = letter.charAt(0)) >= 'a' && letterChar <= 'z') {
							shownLetter = "" + letterChar;
						} else {
							shownLetter = "#";
						}
						// A missing song (letter type -1) leaves the bar unchanged.
						// setSelectedLetter is only called when the letter actually changes.
						if (letterType != -1) {
							if (!shownLetter.equals(lastLetter)) {
								letterList.changeChosenLetter(shownLetter);
							}
							lastLetter = shownLetter;
						}
					}
				}

				if (listAdapter.getCount() > 0 && (!listAdapter.isEmptyMode()) && (!listAdapter.isLoadingMore())) {
					// Loads more when the first visible row is within one screen plus one row of
					// the end. For example, with 50 rows and 10 visible, it fires at first index
					// 39 or later. It waits until recommendations are loaded, or none exist.
					if ((firstVisibleIndex >= (listAdapter.getCount() - visibleItemCount - 1))
							&& (listAdapter.isRecommendLoaded()
									|| (!listAdapter.isRecommendLoaded() && listAdapter.getRecommendSongs().isEmpty()))) {
						loadLabelSongs();
					}
					// Reported at most once per page instance, once the list is scrolled more than
					// 3 rows past the last song.
					if (!reportedExposure && (view.getLastVisiblePosition() > (listAdapter.getSongCount() + 3))
							&& CollectionUtils.isNotEmpty(listAdapter.getRecommendSongs())) {
						EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.PLAYLIST_RECOMMEND_EXPOSE);
						event.setFo(getSourcePath());
						StatisticsReporter.report(event);
						reportedExposure = true;
					}
					// The flag is set even when the playlist is not a collected one, so the check
					// runs once per page instance.
					if (!reportedCollectExposure && view.getLastVisiblePosition() >= listAdapter.getSongCount()) {
						if (PlaylistActions.isCollectedPlaylist(playlistType, playlistName)) {
							EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.PLAYLIST_COLLECT_EXPOSE);
							event.setGlobalCollectionId(String.valueOf(playlist.getGlobalId()));
							event.setFo(getSourcePath());
							event.setSvar1(String.valueOf(listAdapter.getSongCount()));
							StatisticsReporter.report(event);
						}
						reportedCollectExposure = true;
					}
				}
				int lastPosition = view.getLastVisiblePosition();
				if (firstReportedIndex != firstVisibleItem && lastReportedIndex != lastPosition) {
					firstReportedIndex = firstVisibleItem;
					lastReportedIndex = lastPosition;
					postExposeRange(firstVisibleItem, lastPosition);
				}
			}
		};
		// -1 means no range is reported yet, so the first scroll callback reports its visible
		// range.
		this.firstReportedIndex = -1;
		this.lastReportedIndex = -1;
		this.cachedFirstIndex = -1;
		this.cachedLastIndex = -1;
		this.downloadListener = new DownloadStateListener() {
			@Override
			public void onDownloading(String hash) {
				boolean needRefresh = false;
				// Hashes match case-insensitively. Only songs whose state actually changes trigger
				// the 50 ms delayed refresh and the download broadcast.
				for (int i = 0; i < musicList.size(); ++i) {
					KGMusicForUI music = musicList.get(i);
					if ((hash != null) && hash.equalsIgnoreCase(music.getHashValue())
							&& music.getDownloadState() != 2) {
						music.setDownloadState(2);
						needRefresh = true;
					}
				}
				if (needRefresh) {
					sendDataMessageDelayed(2, 50L);
					BroadcastHelper.send(new Intent("com.zaltatro.android.cloud_music_download"));
				}
			}

			@Override
			public void onDownloadFinished(String hash, boolean loadComplete) {
				boolean needRefresh = false;
				for (int i = 0; i < musicList.size(); ++i) {
					KGMusicForUI music = musicList.get(i);
					if ((hash != null) && (music != null)
							&& (hash.equalsIgnoreCase(music.getHashValue()))) {
						// A finished load sets state 1 and a failed or cancelled one sets 0. Songs
						// already in that state are skipped.
						if (loadComplete) {
							if (music.getDownloadState() == 1)
								continue;
							music.setDownloadState(1);
						} else {
							if (music.getDownloadState() == 0) {
								continue;
							}
							music.setDownloadState(0);
						}
						needRefresh = true;
					}
				}
				if (needRefresh) {
					sendDataMessageDelayed(2, 50L);
					BroadcastHelper.send(new Intent("com.zaltatro.android.cloud_music_download"));
				}
			}
		};
		this.menuListener = new TitleDelegate.ListDelegate() {
			@Override
			public void onCreatePopMenu(Menu menu) {
				Intent intent = new Intent();
				intent.putExtra("MenuItemPadding", 0);
				// Only the owner's playlist gets the edit item. A non-zero post state adds the
				// second text line and switches the icon.
				if (PlaylistActions.isDefaultNameEmpty(playlistType, playlistName)) {
					boolean postNew = playlist.getPostState() != 0;
					intent.putExtra("MenuItem_Show_SecondText", postNew);
					intent.putExtra("MenuItem_SecondText",
							PlaylistActions.getPlaylistSecondText(playlist));
					menu.add(0, com.zaltatro.common.R.id.pop_menu_play_list_edit,
							0,
							com.zaltatro.common.R.string.kg_pop_menu_play_list_edit)
							.setIcon(
									postNew ? com.zaltatro.common.R.drawable.contribute_playlist_icon_local
											: com.zaltatro.common.R.drawable.ic_play_list_menu_edit_local)
							.setIntent(intent);
				}

				Intent rightMenu = new Intent();
				rightMenu.putExtra("MenuItemPadding", 0);
				// Adding songs and the resume item are only offered for list type 0.
				if (playlist.getListType() == 0) {
					menu.add(0, com.zaltatro.common.R.id.pop_menu_play_list_addmusic,
							0,
							com.zaltatro.common.R.string.kg_my_playlist_add_new_music)
							.setIcon(
									com.zaltatro.common.R.drawable.ic_play_fragment_add_music_local)
							.setIntent(rightMenu);

					menu.add(0, com.zaltatro.android.remix.R.id.cxn, 0,
							com.zaltatro.common.R.string.kg_my_fav_resume_playlist)
							.setIcon(
									com.zaltatro.common.R.drawable.sv_kg_resume_playlist_menu_local)
							.setIntent(rightMenu);
				}

				if (PlaylistActions.isNormalOwnedNamed(playlist)) {
					Intent privateMenu = new Intent();
					privateMenu.putExtra("MenuItemPadding", 0);
					// The normal color reflects the current privacy state. The pressed color is
					// always the common widget color.
					privateMenu.putExtra("MenuItem_Normal_Color", SkinManager2.getInstance()
							.getColor(
									playlist.isPrivate() ? SkinColorType.COMMON_WIDGET
											: SkinColorType.BASIC_WIDGET));
					privateMenu.putExtra("MenuItem_Press_Color", SkinManager2
							.getInstance().getColor(SkinColorType.COMMON_WIDGET));
					menu.add(
							0,
							com.zaltatro.common.R.id.pop_menu_play_list_setprivate,
							0,
							playlist.isPrivate() ? com.zaltatro.common.R.string.kg_pop_menu_play_list_unprivate
									: com.zaltatro.common.R.string.kg_pop_menu_play_list_setprivate)
							.setIcon(
									playlist.isPrivate() ? com.zaltatro.common.R.drawable.ic_play_list_menu_unprivate_local
											: com.zaltatro.common.R.drawable.ic_play_list_menu_private_local)
							.setIntent(privateMenu);
				}

				Intent sortMenu = new Intent();
				sortMenu.putExtra("MenuItemPadding", 0);
				// Sorting is offered only for list type 0 when both the stored playlist and the
				// adapter have songs.
				if ((playlist != null)
						&& (playlist.getSongCount() > 0)
						&& (listAdapter != null)
						&& (listAdapter.getSongCount() > 0)
						&& (playlist.getListType() == 0))

					menu.add(0, com.zaltatro.common.R.id.pop_menu_play_list_sort,
							0, com.zaltatro.common.R.string.kg_pop_menu_play_list_sort)
							.setIcon(
									com.zaltatro.common.R.drawable.kg_local_music_edit_mode_sort_local)
							.setIntent(sortMenu);

				FavMainFragment.addPlaylistMenus(menu, playlistId);
			}

			@Override
			public void onMenuItemClick(MenuItem item) {
				int itemId = item.getItemId();
				// These two items are handled before the switch and return early.
				if (itemId == com.zaltatro.android.remix.R.id.cxn) {
					NavigationUtils.startFavMain(MyCloudMusicListFragment.this);
					return;
				}
				if (itemId == com.zaltatro.android.remix.R.id.cym) {
					toggleWifiAutoDownload();
					return;
				}
				switch (itemId) {
				case com.zaltatro.common.R.id.pop_menu_play_list_addmusic:
					openAddMusicPage(false);
					break;
				case com.zaltatro.common.R.id.pop_menu_play_list_edit:
					// A posted playlist opens the post page with its deny reason, its entrance
					// flags and whether the post-failed dialog was already shown. Other playlists
					// open the plain edit page.
					if (playlist.getPostState() != 0) {
						StatisticsReporter.report(
								EasyTraceTask.create(getContext(),
										EasyTraceEvent.PLAYLIST_EDIT_POSTED,
										"自建歌单详情页")
										.setFo(getSourcePath()));
						if (!TextUtils.isEmpty(denyReason)) {
							playlist.setAuditFailReason(denyReason);
						}
						Bundle bundle = new Bundle();
						bundle.putBoolean("BUNDLE_KEY_IS_FROM_POST_RECORD",
								entranceSource == 3);
						bundle.putInt("entrance_source", 2);
						bundle.putBoolean("has_show_postfailed_dialog",
								hasPostFailed);
						PlaylistActions.startPostEdit(MyCloudMusicListFragment.this, playlist, bundle);
					} else {
						PlaylistActions.openPlaylistEdit(MyCloudMusicListFragment.this,
								playlist);
					}
					break;
				case com.zaltatro.common.R.id.pop_menu_play_list_post:
					PlaylistActions.startPostEdit(MyCloudMusicListFragment.this, playlist, null);
					break;
				case com.zaltatro.common.R.id.pop_menu_play_list_setprivate:
					// Changing privacy needs the network. Making a list public again happens at
					// once with a progress dialog, while making it private asks first.
					if (!DisplayUtils.checkNetwork((Context) getActivity(), false))
						return;
					if (playlist.isPrivate()) {
						showProgressDialog();
						favManager.setPrivacy(
								playlist,
								getString(com.zaltatro.common.R.string.kg_playlist_private_set_unprivate_succ));
					} else {
						showPrivateDialog();
					}
					break;
				case com.zaltatro.common.R.id.pop_menu_play_list_sort:
					showSortDialog(sortMode);
					break;
				default:
					break;
				}
			}

			@Override
			public void onMenuButtonClick(View menu) {
			}
		};
		this.labelLoadable = true;
		this.labelLoading = false;
		this.labelSongs = new ArrayList<>();
		this.labelSongIds = new ArrayList<>();
		this.exposedSongs = new ArrayList<>();
		this.labelTotal = 0;
		this.labelRequested = false;
		this.labelName = null;
		this.labelCover = null;
		this.labelLoaded = false;
		this.songActionClickListener = new View.OnClickListener() {
			public void handleClick(View view) {
				KGMusicForUI tag = (KGMusicForUI) view.getTag();
				boolean hasFav = true;
				switch (view.getId()) {
				case com.zaltatro.android.remix.R.id.ku:
				case com.zaltatro.common.R.id.btn_comment_count: {
					ExtendTrace trace = new ExtendTrace();
					trace.setSource(getSourcePath());
					trace.setScene(5);
					trace.setPageType(2);
					trace.setType(1);
					trace.setGlobalCollectionId(playlist.getGlobalId());
					CommentHelper.openComments(MyCloudMusicListFragment.this, tag.getHashValue(),
							tag.getDisplayName(), 3, tag.getAlbumAudioId(), "播放展开栏", tag, trace);
					break;
				}
				case com.zaltatro.android.remix.R.id.ky:
					downloadSong(tag, false);
					break;
				case com.zaltatro.common.R.id.btn_fav: {
					// hasFav stays true only for a ScaleAnimatorImageView that already shows a
					// fav.
					boolean isFavView = view instanceof ScaleAnimatorImageView;
					if (!isFavView || !((ScaleAnimatorImageView) view).hasFav) {
						hasFav = false;
					}
					if (hasFav) {
						Playlist favList = FavTagHelper.getFavPlaylist();
						ScaleAnimatorImageView favView = (ScaleAnimatorImageView) view;
						List list = new ArrayList<>();
						list.add(tag);
						// A fav icon on a song with no cloud record, or one that checkCanFav
						// rejects, is reset to not-faved. Listeners are told, and
						// syncFavoriteState is skipped.
						if (MusicCloudHelper.getCloudMusic(tag) == null || !CloudMusicUtil.getInstance()
								.checkCloudLimit(KGCommonApplication.getContext(), favList, list)) {
							FavTagHelper.getInstance().notifyFavChanged(false, FavTagHelper.toMusics(list));
							favView.setHasFav(false);
							return;
						}
					}
					toggleFavorite(tag, hasFav, isFavView);
					break;
				}
				case com.zaltatro.common.R.id.btn_mv:
					playMv(tag);
					break;
				case com.zaltatro.common.R.id.btn_share:
					shareSong(tag, 5);
					break;
				default:
					break;
				}
			}

			@Override
			public void onClick(View view) {
				// Click collection is best effort. A failure never stops the click from being
				// handled.
				try {
					DataCollector.getInstance().collectClick(view);
				} catch (Throwable e) {
				}
				handleClick(view);
			}
		};
		this.pendingUploads = new ArrayList<>();
		this.pendingDeletes = new ArrayList<>();
	}

	public int getPlaylistId() {
		return playlistId;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// The login state is saved under "isLogined", so it can be read when the page is restored.
		bundle.putBoolean("isLogined", isCloud);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		apmTracker = new ApmTracker(ApmDataEnum.APM_TING_PLAYLIST);
		// APM timing starts at creation, so the measure covers view setup and the first load.
		apmTracker.start();
		mStatisticsHelper = new PageLoadStatistics("自建歌单");
		favManager = new PlaylistPrivacyPresenter(this);
		// Registered by class name. onDestroy unregisters with the same key.
		PageLifecycleRegistry.register(getClass().getName(), new PageLifecycleCallback());
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		billDetailHelper = new CloudMusicSyncController(this, "自建歌单",
				new PlaySource("self_songsheet_page"));
		// The blurred header is used only with the default skin and when the blur setting is on.
		useBlurHeader = SkinUtils.isDefaultSkin() && PreferenceManager2.getInstance().isBackgroundBlurEnabled();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Presenters are detached and subscriptions dropped after super.onDestroy, so no async
		// result reaches a destroyed page.
		infoPresenter.detach();
		favManager.detach();
		ImageRecycler.recycle(coverImage);
		PageLifecycleRegistry.unregister(getClass().getName());
		RxUtils.unsubscribe(subscription);
		if (billDetailHelper != null) {
			billDetailHelper.onDestroy();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		return inflater.inflate(com.zaltatro.android.remix.R.layout.c3k, group, false);
	}

	// the letter bar is only shown for the letter-based sort modes
	private void updateLetterBarState() {
		// The bar is also hidden while searching, in empty mode, or when there are no songs,
		// whatever the sort mode.
		boolean sortByLetter = sortMode == 4 || sortMode == 5;
		setLetterBarVisible(listAdapter != null
				&& (isSearchMode || listAdapter.isEmptyMode() || listAdapter.getSongCount() <= 0) ? false : sortByLetter);
	}
  private Context appContext;
  private AsyncImageLoader imageLoader;
  private int selectedIndex;
  public TextView headerTitleText;
  private int headerHeight;
  private View headerTopView;
  private View headerSubView;
  private TextView headerInfoText;
  private Button searchButton;
  protected ImageSaver imageSaver;
  private Bundle args;
  public View headerTitleLayout;
  private CloudMusicSyncController syncController;
  public TextView headerSubtitleText;
  private Button addSongsButton;
  private Button recyclerButton;
  private FragmentHandler fragmentHandler;
  private CloudMusicListAdapter adapter;
  private String globalCollectionId;
  private boolean isOwnList;
  private View listContainer;
  private CloudDeleteContract.Presenter cloudDeletePresenter;
  private LinearLayout addSongsLayout;
  protected int listMode;
  PageLoadStatistics statisticsHelper;
  private KGCommonButton bottomButton;
  private SongItemCallback.Helper songItemHelper;
  private LinearLayout headerBottomLayout;
  private KGTransTextView playlistNameView;
  private MusicCloudUploadParams uploadParams;
  private LocationDelegate.ListViewLocationTarget locationTarget;
  private PlaylistDataManager playlistDataManager;
  private SpecialUserLivePresenter livePresenter;
  private LinearLayout bottomBar;
  private String pageName;
  private List<KGMusicForUI> songs;
  private List<KGMusicForUI> displaySongs;
  private long listUserId;
  int listType;
  private boolean isLoggedIn;
  private boolean showSongTags;
  protected HashMap<Long, List<SpannableString>> searchHighlights;
  private int expandedRightMargin;
  private int normalRightMargin;
  private BroadcastReceiver receiver;
  private View.OnClickListener itemClickListener;

  private static class DragMoveListener implements DragSortListView.DropListener
  {
    private WeakReference<MyCloudMusicListFragment> fragmentRef;

    public DragMoveListener(MyCloudMusicListFragment fragment)
    {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void drop(int from, int to)
    {
      WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
      if (ref != null && ref.get() != null && fragmentRef.get().isAlive())
        fragmentRef.get().moveItem(from, to);
    }

        @Override
        public void onMove(int from, int to) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().moveItem(from, to);
            }
        }

		@Override
		public void onDragMove(int from, int to) {
			if (this.fragmentRef != null && this.fragmentRef.get() != null
					&& this.fragmentRef.get().isAlive()) {
				this.fragmentRef.get().moveItem(from, to);
			}
		}

        @Override
        public void onDrop(int from, int to) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                if (fragmentRef.get().isAlive()) {
                    fragmentRef.get().moveItem(from, to);
                }
            }
        }
  }

  @Override
  public void onActivityCreated(Bundle bundle)
  {
    super.onActivityCreated(bundle);
    FavTagHelper.getInstance().reset();
    livePresenter = new SpecialUserLivePresenter(getContext(), new SpecialUserLivePresenter.StatusListener()
    {
      @Override
      public void onSuccess(StartStatusEntity entity)
      {
        Activity activity = MyCloudMusicListFragment.this.getActivity();
        // A finishing activity discards the result; a null activity does not, and the update goes
        // ahead.
        if (activity != null && activity.isFinishing())
          return;
        MyCloudMusicListFragment.this.liveStatus = entity;
        // The entity is stamped with this page's collection id and list owner so that later uses
        // of the live status refer to this list.
        if (MyCloudMusicListFragment.this.liveStatus != null)
        {
          MyCloudMusicListFragment.this.liveStatus.globalCollectionId = MyCloudMusicListFragment.this.globalCollectionId;
          MyCloudMusicListFragment.this.liveStatus.listUserId = MyCloudMusicListFragment.this.listUserId;
        }
        if (entity != null && entity.isLiveStatus())
          MyCloudMusicListFragment.this.showLiveStatus(entity);
      }

      @Override
      public void onError(int code, String msg)
      {
      }
    });
    isLoggedIn = UserPrefs.getValidUserId() != 0L;
    // Saved instance state takes precedence over the current user id when restoring the login
    // flag.
    if (bundle != null)
      isLoggedIn = bundle.getBoolean("isLogined");
    readArguments();
    // UI work goes to the main looper and background work to the work looper.
    fragmentHandler = new FragmentHandler(this, Looper.getMainLooper());
    uiHandler = new UiHandler(this, Looper.getMainLooper());
    messageHandler = new MessageHandler(this, getWorkLooper());
    startExposeThread();
    imageLoader = new AsyncImageLoader(getContext());
    appContext = getContext().getApplicationContext();
    setupDelegates();
    initViews();
    getTitleDelegate().setTitle((CharSequence) getPlaylistTypeName());
    playlistNameView.setText(playlistName);
    getTitleDelegate().setSearchButtonVisible(false);
    registerForContextMenu(getKGPullListDelegate().getListView());
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.zaltatro.android.music.changeto_stopstate");
    filter.addAction("com.zaltatro.android.music.listchanged");
    filter.addAction("com.zaltatro.android.song.change.name.success");
    filter.addAction("com.zaltatro.android.action.download_complete");
    filter.addAction("com.zaltatro.android.action.download_program_complete");
    filter.addAction("com.zaltatro.android.action.cache_complete");
    filter.addAction("com.zaltatro.android.action.offline_list_refresh");
    filter.addAction("com.zaltatro.android.add_net_fav_success");
    filter.addAction("com.zaltatro.android.cloud_music_delete_success");
    filter.addAction("com.zaltatro.android.action.myfav_fastcache_changed");
    filter.addAction("com.zaltatro.android.playlist_update_success");
    filter.addAction("com.zaltatro.android.action.update_list_success_refresh");
    filter.addAction("com.zaltatro.android.action.finish_login");
    filter.addAction("com.zaltatro.android.OfflineManager.offline_update");
    filter.addAction("com.zaltatro.android.user_logout");
    filter.addAction("com.zaltatro.android.user_login_success");
    filter.addAction("com.zaltatro.android.cloud_music_saved");
    filter.addAction("com.zaltatro.android.add_net_has_fav_list");
    filter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
    filter.addAction("com.zaltatro.android.mymusic.fav.earlyfav");
    filter.addAction("android.intent.action.cloudmusic.success");
    filter.addAction("com.zaltatro.android.update_playlist");
    filter.addAction("com.zaltatro.android.action.cache_complete");
    filter.addAction("com.zaltatro.android.clear_song_cache");
    filter.addAction("com.zaltatro.android.cloud_update_coverpic_success");
    filter.addAction("com.zaltatro.android.music.metachanged");
    filter.addAction("com.zaltatro.android.action.local_audio_change");
    filter.addAction("com.zaltatro.android.mymusic.fav.cloudsycing");
    filter.addAction("com.zaltatro.android.music.music_hash_updated");
    filter.addAction("com.zaltatro.android.music.avatarchanged");
    filter.addAction("com.zaltatro.android.music.playstatechanged");
    filter.addAction("com.zaltatro.android.refresh_fav_cover");
    filter.addAction("com.zaltatro.android.add_to_download_manager");
    // Only list types 0 and 1 listen for playlist audio and music updates; these are also the only
    // types marked editable below.
    int type = listType;
    if (type == 0 || type == 1)
    {
      filter.addAction("com.zaltatro.android.update_playlist_audio");
      filter.addAction("com.zaltatro.android.update_playlist_musics");
    }
    BroadcastHelper.registerReceiver(receiver, filter);
    EventBus.getDefault().register(this);
    EnvManager.setActivityIndex(19);
    // Built as two separate calls so the normal and edit menus are distinct Menu instances.
    Menu menu = DisplayUtils.createMenu(getContext());
    Menu editMenu = DisplayUtils.createMenu(getContext());
    this.adapter = new CloudMusicListAdapter(this, songs, getKGPullListDelegate().getSongClickListener(),
        getKGPullListDelegate().getSongClickListener(), getKGPullListDelegate().getSongLongClickListener(), buildMenu(), menu, editMenu,
        "我喜欢".equals(playlistName) ? 5 : 10,
        new FavTagHelper.FavTagInfo(getPageKey(), null, "MyCloudMusicListFragment", getContext().getMusicFeesDelegate()), playlistName);
    this.listAdapter = this.adapter;
    this.adapter.setSourcePath(getSourcePath());
    this.adapter.setItemClickListener(itemClickListener);
    this.adapter.setShowDivider(false);
    this.adapter.setAdapterListener(new CloudMusicListAdapter.AdapterListener()
    {
      @Override
      public void onScrolled()
      {
        // Jumps forward by up to 5 rows, capped at the last data row. With 20 songs it moves 5
        // rows down, with 3 songs 2 rows, and with 0 songs the offset clamps to 0 and the
        // selection stays put.
        int count = MyCloudMusicListFragment.this.adapter.getDataCount();
        int offset = 5;
        if (count <= 5)
        {
          count--;
          offset = Math.max(count, 0);
        }
        MyCloudMusicListFragment.this.getListDelegate().getListView()
            .setSelection(MyCloudMusicListFragment.this.getListDelegate().getListView().getFirstVisiblePosition() + offset);
      }

      @Override
      public void onReset()
      {
      }
    });
    this.adapter.setOnCountChangedListener(new CloudMusicListAdapter.OnCountChangedListener()
    {
      @Override
      public void onCountChanged()
      {
        MyCloudMusicListFragment fragment = MyCloudMusicListFragment.this;
        fragment.sendScrollMessage(fragment.adapter.getCount());
      }
    });
    this.adapter.setSourceType(sourceType);
    this.adapter.setFavoriteList(isFavoriteList());
    this.adapter.setPlaylistEditable(listType == 0 || listType == 1);
    this.adapter.setDefaultList(listType == 0);
    this.adapter.setPlaylistId(playlistId);
    this.adapter.setStatisticsPath(getSourcePath());
    this.adapter.setShowSongTags(showSongTags);
    this.adapter.setFactoryManager(getContext().getFactoryManager());
    locationTarget = new LocationDelegate.ListViewLocationTarget(getListDelegate().getListView(), this.adapter, false);
    enableLocationViewDeleagate(locationTarget, this, 2);
    getLocationViewDeleagate().initLocationSize();
    getKGPullListDelegate().getListView().setHeaderDividersEnabled(false);
    getKGPullListDelegate().getListView().setDivider(null);
    getKGPullListDelegate().getListView().setSlideEnable(false);
    this.headerView = getContext().getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.c8r, null);
    headerTopView = this.headerView.findViewById(com.zaltatro.android.remix.R.id.yr);
    headerSubView = this.headerView.findViewById(com.zaltatro.android.remix.R.id.y9);
    headerInfoText = (TextView) this.headerView.findViewById(com.zaltatro.android.remix.R.id.de3);
    addSongsLayout = (LinearLayout) this.headerView.findViewById(com.zaltatro.android.remix.R.id.llx);
    // 0 is View.VISIBLE, 8 is View.GONE and 4 is View.INVISIBLE.
    addSongsLayout.setVisibility(View.VISIBLE);
    addSongsButton = (Button) addSongsLayout.findViewById(com.zaltatro.android.remix.R.id.y8);
    addSongsButton.setVisibility(View.VISIBLE);
    addSongsButton.setOnClickListener(new View.OnClickListener()
    {
      public void handleClick(View view)
      {
        MyCloudMusicListFragment.this.openAddMusicPage(false);
      }

      @Override
      public void onClick(View view)
      {
        // Click tracking must never break the click itself.
        try
        {
          DataCollector.getInstance().trackClick(view);
        }
        catch (Throwable ignored)
        {
        }
        handleClick(view);
      }
    });

    recyclerButton = (Button) this.headerView.findViewById(com.zaltatro.common.R.id.common_recycler);
    recyclerButton.setVisibility(View.VISIBLE);
    recyclerButton.setOnClickListener(new View.OnClickListener()
    {
      public void handleClick(View view)
      {
        MyCloudMusicListFragment.this.startAddMusicFragment(false, 3);
      }

      @Override
      public void onClick(View view)
      {
        try
        {
          DataCollector.getInstance().trackClick(view);
        }
        catch (Throwable ignored)
        {
        }
        handleClick(view);
      }
    });

    // The buttons are made visible above and then hidden here, so only the list owner ever sees
    // add and recycle.
    if (!isOwnList)
    {
      addSongsButton.setVisibility(View.GONE);
      recyclerButton.setVisibility(View.GONE);
    }

    searchButton = (Button) this.headerView.findViewById(com.zaltatro.android.remix.R.id.de4);
    searchButton.setOnClickListener(new View.OnClickListener()
    {
      public void handleClick(View view)
      {
        MyCloudMusicListFragment.this.openSearch();
      }

      @Override
      public void onClick(View view)
      {
        try
        {
          DataCollector.getInstance().trackClick(view);
        }
        catch (Throwable ignored)
        {
        }
        handleClick(view);
      }
    });

    bottomButton = (KGCommonButton) this.headerView.findViewById(com.zaltatro.android.remix.R.id.hqo);
    bottomButton.setStyle(2);
    bottomButton.setVisibility(View.VISIBLE);
    bottomButton.setOnClickListener(new View.OnClickListener()
    {
      public void handleClick(View view)
      {
        // In search mode this button opens the restore-playlist page and leaves edit mode;
        // otherwise it does the same as the recycle button.
        if (MyCloudMusicListFragment.this.isSearchMode)
        {
          NavigationUtils.startResumePlaylistFragment(MyCloudMusicListFragment.this, "收藏",
              MyCloudMusicListFragment.this.getSourcePath() + "/底部恢复歌单");
          MyCloudMusicListFragment.this.exitEditMode();
        }
        else
        {
          MyCloudMusicListFragment.this.startAddMusicFragment(false, 3);
        }
      }

      @Override
      public void onClick(View view)
      {
        try
        {
          DataCollector.getInstance().trackClick(view);
        }
        catch (Throwable ignored)
        {
        }
        handleClick(view);
      }
    });

    // Non-owners never get the bottom button either.
    if (!isOwnList)
      bottomButton.setVisibility(View.GONE);

    headerTitleText = (TextView) this.headerView.findViewById(com.zaltatro.android.remix.R.id.c4a);
    headerTitleLayout = this.headerView.findViewById(com.zaltatro.android.remix.R.id.c49);
    headerSubtitleText = (TextView) this.headerView.findViewById(com.zaltatro.android.remix.R.id.c4b);
    headerBottomLayout = (LinearLayout) this.headerView.findViewById(com.zaltatro.android.remix.R.id.llw);
    // The header must be attached to the adapter before the adapter is handed to the list
    // delegate.
    this.adapter.setHeaderView(this.headerView);
    getKGPullListDelegate().setAdapter(this.adapter);
    getKGPullListDelegate().hidePullHeader();
    getKGPullListDelegate().refreshAdapter(this.adapter);
    getKGPullListDelegate().setOnScrollListener(scrollListener);
    // A drag starts only after a delay, so an ordinary tap or scroll is not taken as a drag.
    getKGPullListDelegate().getDragSortListView().setDelayStartDrag(true);
    getKGPullListDelegate().getDragSortListView().setDropListener(new DragMoveListener(this));
    getKGPullListDelegate().getDragSortListView().setDragScrollProfile(new DragSpeedListener(this));
    getKGPullListDelegate().getDragSortListView().setDragActionListener(new DragRemoveListener(this));
    getKGPullListDelegate().getDragSortListView().setDragListener(new DragStartListener(this));
    getKGPullListDelegate().getDragSortListView().setDragTouchListener(dragTouchListener);
    if (sourceType == 0)
    {
      updateDragEnabled();
    }
    else
    {
      updateDragEnabled();
    }
    getTitleDelegate().setMenuButtonVisible(false);
    getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2()
    {
      @Override
      public void onTitleClick(View view)
      {
        // The list delegate can be null here, so a title tap then does nothing.
        if (MyCloudMusicListFragment.this.getListDelegate() != null)
        {
          MyCloudMusicListFragment.this.getListDelegate().scrollToTop();
        }
      }
    });
    refreshSongCount();
    refreshSongCountFromAdapter();
    // Count changes in edit mode and slide events both report the current data count, which
    // excludes the header.
    getEditModeDelegate().setOnCountListener(new EditModeDelegate.OnCountListener()
    {
      @Override
      public void onCountChanged()
      {
        MyCloudMusicListFragment fragment = MyCloudMusicListFragment.this;
        fragment.reportPlayRecord(fragment.adapter.getDataCount());
      }
    });
    getEditModeDelegate().setOnConfirmListener(new EditModeDelegate.OnConfirmListener()
    {
      @Override
      public void onConfirm()
      {
        // An empty selection shows a toast and leaves edit mode open. If DisplayUtils.check fails,
        // nothing happens and edit mode also stays open.
        if (EnvManager.isSelectedEmpty())
        {
          MyCloudMusicListFragment.this.showToast("请选择歌曲");
          return;
        }
        if (DisplayUtils.checkNetwork((Context) MyCloudMusicListFragment.this.getContext(), false))
        {
          int[] selectedPositions = EnvManager.getSelectedPositions();
          List list = new ArrayList<>(selectedPositions.length);
          // Positions are mapped to songs in selection order; the list is passed on unchanged.
          for (int i = 0; i < selectedPositions.length; i++)
            list.add(MyCloudMusicListFragment.this.adapter.getSong(selectedPositions[i]));
          MyCloudMusicListFragment.this.showProgressDialog();
          // 1: single song, 2: several songs, 3: the whole list
          int selectionType = selectedPositions.length > 1
              ? MyCloudMusicListFragment.this.adapter.getDataCount() == selectedPositions.length ? 3 : 2 : 1;
          MyCloudMusicListFragment fragment = MyCloudMusicListFragment.this;
          fragment.uploadParams = MusicCloudUploadParams.createFromPlaylist(5, 2, selectionType, list,
              fragment.getSourcePath(), MyCloudMusicListFragment.this.playlist);
          // The caller disables the upload's own result dialog.
          MyCloudMusicListFragment.this.uploadParams.showResultDialog = false;
          // The weak reference is created once and reused by later submissions, so the backup
          // manager never holds the fragment strongly.
          if (MyCloudMusicListFragment.this.fragmentRef == null)
          {
            MyCloudMusicListFragment self = MyCloudMusicListFragment.this;
            self.fragmentRef = new WeakReference<>(self);
          }
          MusicCloudBackupManager.getInstance()
              .submitMusicList(MyCloudMusicListFragment.this.fragmentRef, 3, list,
                  MyCloudMusicListFragment.this.uploadParams);
          // Edit mode closes right after the submission, without waiting for the upload to finish.
          MyCloudMusicListFragment.this.getEditModeDelegate().exitEditMode();
        }
      }
    });

    this.adapter.setOnSlideListener(new CloudMusicListAdapter.OnSlideListener()
    {
      @Override
      public void onSlide()
      {
        MyCloudMusicListFragment fragment = MyCloudMusicListFragment.this;
        fragment.reportPlayRecord(fragment.adapter.getDataCount());
      }
    });
    dataManager = new PlaylistDataManager(this);
    cloudDeletePresenter = new CloudDeletePresenter(this);
    songItemHelper = new PlaylistSongHelper(this);
    songItemHelper.setPlaylistId(playlistId);
    enableRxLifeDelegate();
    loadUserInfo();
    // A missing count defaults to -1 and is treated as non-empty. The header is then made
    // invisible but keeps its space until data arrives.
    if (args.getInt("numOfSongs", -1) == 0)
    {
      // Only the type 0 list named "我喜欢" gets the favourite empty state; every other empty list
      // gets the add-songs state.
      if ("我喜欢".equals(playlistName) && listType == 0)
        showFavoriteState();
      else
        showAddSongsState();
    }
    else
    {
      View header = this.headerView;
      if (header != null)
        header.setVisibility(View.INVISIBLE);
    }

    // A cached cover is used only with a non-default skin or when header covers are enabled. On a
    // cache miss the header stays without a cover until something else sets it.
    Pair pair = bitmapCache.get(playlistId);
    if (pair != null && (!SkinUtils.isDefaultSkin() || PreferenceManager2.getInstance().isCoverBlurEnabled()))
    {
      applyCoverResult((Bitmap) pair.first, (SpecialHeaderBitmapLoader.HeaderBitmaps) pair.second);
    }

    // The sync controller is optional; when present it is started before it receives the adapter.
    CloudMusicSyncController controller = this.billDetailHelper;
    if (controller != null)
    {
      controller.onStart();
      this.billDetailHelper.attachView(this.adapter);
    }
  }

  /**
   * Switches the list's right margin between the expanded and normal values. The container must
   * sit in a RelativeLayout, otherwise the cast fails. A null container leaves everything
   * unchanged.
   */
  private void setListRightMargin(boolean expanded)
  {
    View container = this.listContainer;
    if (container != null)
    {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
      if (expanded)
        layoutParams.rightMargin = expandedRightMargin;
      else
        layoutParams.rightMargin = normalRightMargin;
      this.listContainer.setLayoutParams(layoutParams);
    }
  }

  /**
   * A null, empty or different "from" argument all give false.
   */
  private boolean isFromLinkSource()
  {
    String from = getArguments().getString("from");
    return !TextUtils.isEmpty(from) && from.equals("linksource");
  }
    /**
     * Shared by every instance of this fragment. The map holds its keys weakly, so a cached cover
     * pair can disappear once nothing else holds a reference to its key. Always check for a miss.
     */
    private static Map<Integer, Pair<Bitmap, SpecialHeaderBitmapLoader.HeaderBitmaps>> coverBitmaps = new WeakHashMap<>();
    private View contentView2;
    private String ownerName;
    private String userPixPath;
    public View footerView2;
    private ImageView headerIcon;
    private TextView headerTitle;
    private int sourceType2;
    private String mTitleName;
    private boolean isPrivateList;
    PageLoadStatistics mStatisticsHelper;
    private TextView mSecondaryText;
    private TextView mPrimaryText;
    ImageView coverImage3;
    private long cloudUserId;
    private View emptyPanel;
    private String tag;
    private boolean autoPlay;
    private String pageTitle2;
    private View topView;

    /**
     * Starts up to two independent background jobs. The user-info fetch and the database refresh
     * are not ordered relative to each other.
     */
    private void loadUserInfo() {
        boolean needsInfo = needsPlaylistInfo();
        if (DebugLog.isDebug) {
            DebugLog.info("BLUE-MyCloudMusicListFragment", "loadUserInfo:" + needsInfo);
        }
        if (needsInfo) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    fetchUserInfo();
                }
            });
        }

        // The database refresh runs for any non-zero source type, or when no list user id was
        // passed in. It does not depend on needsInfo.
        if (sourceType != 0 || listId == 0L) {
            if (DebugLog.isDebug) {
                DebugLog.info("BLUE-MyCloudMusicListFragment", "need get playlist info in a new msg");
            }
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    reloadPlaylist();
                }
            });
        }
        // Sent right away, without waiting for either background job. Whatever message 3 triggers
        // must cope with user info and playlist data not being loaded yet.
        sendDataMessage(3);
    }

    /**
     * Fetch user info only for non-default sources, cloud lists or non-zero list types. Skip it
     * for list source 2, and skip it when a user name already arrived in the arguments.
     */
    private boolean needsPlaylistInfo() {
        return (sourceType != 0 || isCloud || playlistType != 0) && listKind != 2
                && TextUtils.isEmpty(listUserName);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (mStatisticsHelper != null && mStatisticsHelper.isPending()) {
            mStatisticsHelper.report();
        }
    }

    public void refreshSongCount() {
        if (titleView != null) {
            String countText;
            int goneVisibility = View.GONE;
            if (sourceType == 0 && lastScrollState > 0) {
                countText = "共有" + listAdapter.getSongCount() + "首歌";
                titleView.setText(countText);
                footerView2.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            } else {
                countText = "共有" + listAdapter.getSongCount() + "首歌";
                titleView.setText(countText);
                footerView2.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            }

            // The count row is shown only after lastScrollState becomes positive. At 0 or below it
            // stays GONE.
            if (countLayout != null) {
                countLayout.setVisibility(lastScrollState > 0 ? View.VISIBLE : goneVisibility);
            }

            refreshAllViews();
        }
    }

    /**
     * In search mode the count comes from musicList rather than the adapter.
     */
    private void refreshSongCountFromList() {
        if (isSearchMode) {
            if (musicList != null && musicList.size() >= 0) {
                showSongCount(musicList.size());
                return;
            }
        }
        // Reached when not in search mode, or when musicList is null.
        refreshSongCountFromAdapter();
    }

    private void refreshSongCountFromAdapter() {
        String countText = "共有" + listAdapter.getSongCount() + "首歌";
        mPrimaryText.setText(String.valueOf(listAdapter.getSongCount()));
        mSecondaryText.setText(String.valueOf(listAdapter.getSongCount()));
        postCountEvent(listAdapter.getSongCount());
    }

    private void showSongCount(int count) {
        String countText;
        countText = "共有" + count + "首歌";
        mPrimaryText.setText(String.valueOf(count));
        mSecondaryText.setText(String.valueOf(count));
        postCountEvent(count);
    }

    /**
     * Posts only for entrance source 3, and only when the playlist has a non-empty global id.
     * Every other entrance posts nothing.
     */
    private void postCountEvent(long count) {
        if (entranceSource == 3) {
            if (playlist != null && !TextUtils.isEmpty(playlist.getGlobalId())) {
                EventBus.getDefault().post(new PostResult()
                        .setReference(new PostResult.Reference(count, playlist.getGlobalId()))
                        .setRetryCount(1));
            }
        }
    }

    /**
     * Cached argument values below. Missing keys fall back to the Bundle defaults: 0, false or
     * null, unless a default is given.
     */
    private void readArguments() {
        arguments = getArguments();
        mTitleName = getArguments().getString("key_identifier");
        guestEntity = (GuestSpecialListEntity) getArguments().getParcelable("personal_center_list_data_");
        // Defaults to true, so a caller that leaves the key out gets the self-playlist behaviour.
        isChecking = getArguments().getBoolean("is_self_playlist", true);
        fromWeb = getArguments().getBoolean("from_web");
        createListId = getArguments().getInt("list_id", 0);
        cloudListId = getArguments().getInt("cloudListId", 0);
        cloudUserId = getArguments().getLong("cloudUserId", 0L);
        playlistName = getArguments().getString("playlist_name");
        pageTitle = getArguments().getString("intro");
        sourceType = getArguments().getInt("source_type");
        listId = getArguments().getLong("list_user_id");
        playlistType = getArguments().getInt("list_type");
        // Cloud sorting is allowed only for list type 0.
        cloudSortEnabled = playlistType == 0;
        listKind = getArguments().getInt("list_source");
        listUserName = getArguments().getString("list_user_name");
        playlistId = getArguments().getInt("playlist_id", 0);
        sourceKey = getArguments().getString("global_collection_id", "");
        sourceType2 = getArguments().getInt("key_bi_play_list_index", -1);
        downloadStatus = getArguments().getInt("status", 0);
        isFirstLoad2 = getArguments().getBoolean("update");
        cachedSortMode = getArguments().getInt("versionCode");
        userPixPath = getArguments().getString("list_user_pix_path");
        pageSize = getArguments().getInt("specialid");
        autoPlay = getArguments().getBoolean("isauto_play", false);
        ownerName = getArguments().getString("uid");
        lastSortMode = getArguments().getInt("type");
        // forceRemote is overwritten only when the key is present. Otherwise it keeps whatever
        // value it already had.
        if (getArguments().containsKey("from_discovery")) {
            forceRemote = getArguments().getBoolean("from_discovery");
        }
        // The sort mode starts from the value stored for playlistId, not from the arguments. With
        // no playlist_id passed, that is the value stored for id 0.
        sortMode = KGPlayListDao.getSortMode(playlistId);
        isMainState = getArguments().getBoolean("from_personal_center", false);
        defaultPlaylistId = getArguments().getInt("musiclib_id");
        fromPostButtonClick = getArguments().getBoolean("fromPostBtnClick", false);
        denyReason = getArguments().getString("deny_reason");
        entranceSource = getArguments().getInt("entrance_source", 0);
        if (DebugLog.isDebug) {
            DebugLog.debug("test", "传入数据---createListId=" + createListId + ",listUserId=" + listId + ",listType="
                    + playlistType + ",mPlaylistId=" + playlistId);
        }
        screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
        // Despite the field names, 245dp is used below as the loader's top height and 50dp as its
        // bottom height. The screen width becomes the middle height.
        coverWidth = DisplayUtils.dipToPx(KGCommonApplication.getContext(), 245.0F);
        coverHeight = DisplayUtils.dipToPx(KGCommonApplication.getContext(), 50.0F);
        // The loader is created and its heights are set before the load is scheduled, so the
        // header bitmaps are built with these sizes.
        superiorManager = new SpecialHeaderBitmapLoader(getContext(), this);
        superiorManager.setBottomHeight(coverHeight);
        superiorManager.setTopHeight(coverWidth);
        superiorManager.setMiddleHeight(screenWidth);
        superiorManager.loadHeaderDelayed(0L);
    }

    private void initViews() {
        // Fade starts fully at 0, so the pinned header begins in its unscrolled look.
        this.alphaHelper.setFadeRatio(0.0F);
        headerLayout2 = (SkinMainFramLyout) this.findViewById(com.zaltatro.android.remix.R.id.w_);
        // The pinned header is the bar that the show/hide and edit code calls contentView.
        contentView = headerLayout2;
        skinHeaderView = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_);
        skinHeaderSubView = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y6);
        SkinBasicIconImgView iconImage = (SkinBasicIconImgView) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.c7j);
        iconImage.setImageResource(com.zaltatro.android.remix.R.drawable.fly);
        iconImage.updateSkin();
        View iconTouchArea = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.c7u);
        iconTouchArea.setVisibility(View.VISIBLE);
        iconTouchArea.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParams11 = (LinearLayout.LayoutParams) iconImage.getLayoutParams();
        layoutParams11.rightMargin = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.search_icon_margin_right);
        headerIcon = (ImageView) this.findViewById(com.zaltatro.android.remix.R.id.at6);
        headerTitle = (TextView) this.findViewById(com.zaltatro.android.remix.R.id.e18);
        headerTitle.setVisibility(View.GONE);

        dragTop = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen
                .oh);
        // Overwrites the dragTop just read: on SDK 19 and newer the status bar height is added.
        // The drag layout then gets one extra margin on top. For example, 150px + 72px status bar
        // + 30px margin gives a drag top of 222px.
        updateDragTop();
        lastOffset = getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.playlist_update_layout_height);
        bottomBarHeight = getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen
                .bills_detail_slideheader_bottombar_content_height);

        int extraMargin = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen
                .ajj);

        getKGPullListDelegate().getDragLayout().setDragTop(dragTop + extraMargin);

        contentLayout = (LinearLayout) this.findViewById(com.tencent.talvarix.R.id.content);
        // Bottom padding equal to the navigation bar height keeps the last rows out from under the
        // navigation bar.
        contentLayout.setPadding(0,0,0,DeviceUtil.getNavigationBarHeight());

        failureView = (KGLoadFailureCommonView1) this.findViewById(com.zaltatro.android.remix.R.id.la9);
        this.initImageLoader((LoadCallback) failureView);

        emptyPanel = this.findViewById(com.zaltatro.android.remix.R.id.c6p);

        loadingView = contentView2.findViewById(com.zaltatro.android.remix.R.id.c3l);
        coverImage = (ImageView) contentView2.findViewById(com.zaltatro.android.remix.R.id.at0);
        bottomBar = contentView2.findViewById(com.zaltatro.android.remix.R.id.c3n);
        footerView = contentView2.findViewById(com.zaltatro.android.remix.R.id.c3g);
        bottomView = footerView.findViewById(com.zaltatro.common.R.id.ic_list_common_bar_header_editmode);
        bottomView.setVisibility(View.GONE);
        contentView2.findViewById(com.zaltatro.android.remix.R.id.fbf).setVisibility(View.VISIBLE);
        titleTextView = (SkinTitleTransTextView) this.findViewById(com.zaltatro.android.remix.R.id.la_);
        titleTextView.setOnClickListener(this);
        // The title button shows only for a private list when Wi-Fi auto download is available.
        titleTextView.setVisibility(isPrivateList && isWifiAutoDownloadAvailable() ? View.VISIBLE : View.GONE);

        headerLayout2.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        footerView.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        // footerLayout and headerContainer use the same id in two layouts. One is the in-list sort
        // bar, the other the pinned copy in the header. Both get the same description and icon.
        footerLayout = contentView2.findViewById(com.zaltatro.android.remix.R.id.c7o);
        headerContainer = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.c7o);
        headerContainer.setContentDescription("排序方式");
        footerLayout.setContentDescription("排序方式");
        View view2 = footerLayout.findViewById(com.zaltatro.android.remix.R.id.c7p);
        this.iconView = headerContainer.findViewById(com.zaltatro.android.remix.R.id.c7p);
        // The icon is hidden from accessibility so the screen reader announces the container's
        // "排序方式" (sort mode) description once.
        if (view2 != null && view2 instanceof KGImageView) {
            view2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ((SkinBasicIconImgView) view2).setImageResource(com.zaltatro.android.remix.R.drawable.en8);
        }
        if (iconView != null && iconView instanceof KGImageView) {
            iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ((SkinBasicIconImgView) iconView).setImageResource(com.zaltatro.android.remix.R.drawable.en8);

        }

        updateEditModeViews(true);
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindPlayModeView(this.loadingView, getSourcePath());
            getPlayModeDelegate().setOnPlayModeClickListener(new PlayModeDelegate.OnPlayModeClickListener() {
                @Override
                public void onPlayModeClick() {
                    CloudSyncNotifier.getInstance().report(playlistType, playlistName, 2);
                }
            });
        }
        initSkinHeader();
        emptyDrawable = getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.eth);
        initCountTextViews();
        hideBottomBar();

        letterList = (LetterListViewNew) this.findViewById(com.zaltatro.android.remix.R.id.c2i);
        letterList.setPercent(60);
        initLetterList();
        initHeadView();

        setupAddMusicButtons();
        com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().updateMusicCloudState();
    }

    private void resetAdapterSelection() {
        if (listAdapter != null && !listAdapter.isEmpty()) {
            listAdapter.updateSelection(null, true);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps menu ids to sort modes. An unknown id leaves sortMode unchanged but still goes on to
     * reset the selection and save.
     */
    private void onSortMenuSelected(int itemId) {
        switch (itemId) {
            case com.zaltatro.android.remix.R.id.cxr:
                sortMode = 1;
                break;
            case com.zaltatro.android.remix.R.id.cxw:
                sortMode = 3;
                break;
            case com.zaltatro.android.remix.R.id.cxz:
                sortMode = 2;
                break;
            case com.zaltatro.android.remix.R.id.cy4:
                sortMode = 6;
                break;
            case com.zaltatro.android.remix.R.id.gtc:
                sortMode = 4;
                break;
            case com.zaltatro.android.remix.R.id.gtf:
                sortMode = 5;
                break;
            default:
                break;
        }

        resetAdapterSelection();
        // With no adapter or no songs, the choice is only saved; the letter bar and sort headers
        // are left alone. This path needs playlist to be non-null.
        if (listAdapter != null && listAdapter.getSongCount() != 0) {
            updateLetterBar(sortMode);
            applySortType();
            return;
        }
        KGPlayListDao.saveSortMode((long) playlist.getListId(), sortMode);
    }

    private void applySortType() {
        // Manual sorting is done in edit mode, so the stored sort mode is restored afterwards
        if (sortMode == 3) {
            turnToEditMode();
            reportSortType(sortMode);
            sortMode = KGPlayListDao.getSortMode(playlist.getListId());
            return;
        }

        KGPlayListDao.saveSortMode((long) playlist.getListId(), sortMode);
        // Every sort mode that can reach here needs an entry in sortInfoMap. That map is filled in
        // initSkinHeader, which has to run first.
        SortItem sortItem = sortInfoMap.get(sortMode);
        getListDelegate().getSortHeader().setSortInfo(sortItem.title, sortItem.iconRes, sortItem.sortOrder);
        updateSortBar(sortItem.title, sortItem.iconRes, sortItem.sortOrder);

        // Asks the UI handler to refresh the list with the new order.
        sendDataMessage(15);
    }

    /** Shows the sort on the page's own bar: its name, its icon (also in the pinned header). */
    private void updateSortBar(String title, int iconRes, int sortOrder) {
        if (sortTextView != null) {
            sortTextView.setText(title);
        }
        if (sortIconView != null && iconRes != 0) {
            sortIconView.setImageResource(iconRes);
        }
        if (headerSortIcon != null && iconRes != 0) {
            headerSortIcon.setImageResource(iconRes);
        }
    }

    /**
     * On SDK 19 and newer the status bar height is added. Below 19, dragTop keeps its existing
     * value.
     */
    private void updateDragTop() {
        if (DisplayUtils.getSdkVersion() >= 19) {
            dragTop = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen
                    .oh) + DisplayUtils.getStatusBarHeight(context);
        }

    }

    /**
     * Sets up the header copy of the list's bar views, mirroring the ones set up in initViews on
     * contentView2.
     */
    public void initSkinHeader() {
        loadingHeaderView = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.c3l);
        creationHeadView = (AllCreationHeadViewTypeOne) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.la6);
        creationHeadView.setBg(SkinColorType.MSG_LABEL_SHADOW);
        coverImageView2 = (ImageView) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.la8);
        editBarView = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.c3g);
        editBarView.setVisibility(View.VISIBLE);
        cloudMenuView = editBarView.findViewById(com.zaltatro.common.R.id.ic_list_common_bar_header_editmode);
        cloudMenuView.setVisibility(View.GONE);
        headerLayout2.findViewById(com.zaltatro.android.remix.R.id.fbf).setVisibility(View.VISIBLE);
        loadingView2 = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.c3n);
        headerSortIcon = (ImageView) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.at6);
        headerCountView = (TextView) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.e18);
        headerCountView.setVisibility(View.GONE);
        loadingHeaderView.setOnClickListener(this);
        editBarView.setOnClickListener(this);
        loadingView2.setOnClickListener(this);
        headerBarView = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_);
        mHeaderLayout = (LinearLayout) headerBarView.findViewById(com.zaltatro.android.remix.R.id.c7n);
        mHeaderLayout.setVisibility(View.VISIBLE);
        mHeaderLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onHeaderClick(View v) {
                        enterEditMode(true);
                    }

                    @Override
                    public void onClick(View v) {
                        // Errors from the click collector are swallowed, so a failure there never
                        // stops the header from entering edit mode.
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable ignore) {

                        }
                        onHeaderClick(v);
                    }
                }
        );
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindPlayModeView(this.loadingHeaderView, getSourcePath());
        }
        hideLoading();
        // The sort items are built here. The initial sortMode, read from the database in
        // readArguments, must be one of their keys, or the lookup below has nothing to read.
        sortInfoMap = SortUtils.createSortItems(getContext());
        SortItem sortItem = sortInfoMap.get(sortMode);
        getListDelegate().getSortHeader().setSortInfo(sortItem.title, sortItem.iconRes, sortItem.sortOrder);
        updateSortBar(sortItem.title, sortItem.iconRes, sortItem.sortOrder);

    }

    /**
     * Both count views use the same id, one in the list content and one in the pinned header. They
     * are styled the same so switching between them is not visible.
     */
    private void initCountTextViews() {
        mSecondaryText = (TextView) contentView2.findViewById(com.zaltatro.android.remix.R.id.i7t);
        mPrimaryText = (TextView) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.i7t);

        mPrimaryText.getPaint().setFakeBoldText(true);
        mSecondaryText.getPaint().setFakeBoldText(true);
        mPrimaryText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType
                .SECONDARY_TEXT));
        mSecondaryText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType
                .SECONDARY_TEXT));
    }

    private void updateBottomBarVisibility() {
        // The add-music entries show only for list type 0. A null playlist hides them.
        boolean isDefaultList = playlist != null && playlist.getListType() == 0;
        if (addMusicLayout != null) {
            addMusicLayout.setVisibility(isDefaultList ? View.VISIBLE : View.GONE);
        }

        if (bottomAddMusicLayout != null) {
            bottomAddMusicLayout.setVisibility(isDefaultList ? View.VISIBLE : View.GONE);
        }
    }
    private View loadingView2;
    private View footerView3;
    private SkinBasicIconImgView addMusicIcon;
    private int shareSource;
    private String sourceKey2;

    /**
     * 初始化添加歌曲控件
     */
    private void setupAddMusicButtons() {
        if (headerLayout2 != null) {
            addMusicLayout = (LinearLayout) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.i7u);
            addMusicLayout.setOnClickListener(new View.OnClickListener() {
                public void onAddClick(View v) {
                    openAddMusicPage(false);
                }

                @Override
                public void onClick(View v) {
                    try {
                        // Tracking failures are swallowed so the click still opens the add page.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onAddClick(v);

                }
            });
            addMusicIcon = (SkinBasicIconImgView) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.i7v);
            addMusicIcon.setImageResource(com.zaltatro.common.R.drawable.ic_play_fragment_add_music);
            addMusicIcon.updateSkin();
        }

        if (contentView2 != null) {
            // The bottom layout uses the same view ids as the header one; each is looked up in its
            // own parent view.
            bottomAddMusicLayout = (LinearLayout) contentView2.findViewById(com.zaltatro.android.remix.R.id.i7u);
            bottomAddMusicLayout.setOnClickListener(new View.OnClickListener() {
                public void onAddClick(View v) {
                    openAddMusicPage(false);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onAddClick(v);

                }
            });
            bottomAddMusicIcon = (SkinBasicIconImgView) contentView2.findViewById(com.zaltatro.android.remix.R.id.i7v);
            bottomAddMusicIcon.setImageResource(com.zaltatro.common.R.drawable.ic_play_fragment_add_music);
            bottomAddMusicIcon.updateSkin();
        }
        // Runs even when neither parent view exists.
        updateBottomBarVisibility();
    }

    private void showNotEnoughSongsDialog() {
        // The dialog appears at most once per fragment because of dialogShown. It is shown only
        // for a private list opened from the post button that has post status 0.
        if (isPrivateList && fromPostButtonClick && !dialogShown && playlist != null && playlist.getPostState() == 0) {
            if (playlist.getSongCount() < 15) {
                // One dialog instance is reused; a second call while it is showing does nothing.
                if (postDialog != null && postDialog.isShowing()) {
                    return;
                }
                // Captured before the dialog shows, so the click handler uses the counts from that
                // moment. It needs at least one song and one adapter row so that setSelection gets
                // a valid index.
                boolean canScrollToBottom = playlist.getSongCount() < 15 && playlist.getSongCount() > 0 && listAdapter != null && listAdapter.getCount() > 0;

                if (postDialog == null) {
                    postDialog = new MessageDialog(getContext());
                }
                postDialog.setTitleVisible(false);
                postDialog.setCanceledOnTouchOutside(false);
                postDialog.getmText().setGravity(Gravity.CENTER_HORIZONTAL);
                postDialog.setMessage(getResources().getString(com.zaltatro.common.R.string.kg_playlist_post_no_enough_15_songs_tips));
                postDialog.setButtonMode(1);
                postDialog.setPositiveHint(getResources().getString(com.zaltatro.common.R.string.kg_playlist_post_no_enough_15_songs_dialog_positive_hint));
                postDialog.setOnDialogClickListener(new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Scrolls only when the footer is less than half visible. If the header
                        // height is unset, the measured height is stored first so the list layout
                        // accounts for it.
                        if (canScrollToBottom && !isPercentVisible(50)) {
                            if (headerLayout2 != null) {
                                headerLayout2.setVisibility(View.VISIBLE);
                                if (headerLayout2.getLyHg() <= 0) {
                                    headerLayout2.setLyHg(headerLayout2.getMeasuredHeight());
                                }
                            }
                            // Posted so setSelection runs on a later pass of the message loop,
                            // after the header change.
                            getKGPullListDelegate().getListView().post(new Runnable() {
                                @Override
                                public void run() {
                                    getKGPullListDelegate().getListView().setSelection(listAdapter.getCount() - 1);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onOptionClick(DialogOption dialogOption) {

                    }
                });
                postDialog.show();
                dialogShown = true;
            }
        }
    }

    private boolean isPercentVisible(int percent) {

        KGPullListView listView = getKGPullListDelegate().getPullListView();
        if (listView == null) {
            return false;
        }
        View footerView = footerView3;
        if (footerView == null) {
            return false;
        }

        int viewHeight = footerView.getHeight();
        // A zero height would divide by zero below, and a footer not yet laid out counts as not
        // visible.
        if (viewHeight <= 0) {
            return false;
        }

        Rect listRect = new Rect();
        listView.getGlobalVisibleRect(listRect);
        Rect viewRect = new Rect();
        footerView.getGlobalVisibleRect(viewRect);
        int visiblePercent = 0;
        if (viewRect.bottom >= listRect.bottom) {
            //view getGlobalVisibleRect 之后 view.top可能不是0 list.top 同样可能不是0
            int visibleHeight = listRect.bottom - viewRect.top;
            // The footer runs past the list's bottom edge, so only the part from its top down to
            // the list bottom shows. For example, list bottom 1800, footer top 1750 and height 100
            // give 50 percent.
            visiblePercent = visibleHeight * 100 / viewHeight;
        } else {
            // A footer whose visible rect starts at or above the top screen edge counts as not
            // visible.
            if (viewRect.top <= 0) {
                return false;
            }
            // The footer ends above the list bottom, so the visible part is measured from the list
            // top to the footer bottom. List top 200, footer bottom 260 and height 100 give 60; a
            // footer lying fully inside the list goes over 100 until the cap below.
            int bottomVisibleHeight = viewRect.bottom - listRect.top;
            visiblePercent = bottomVisibleHeight * 100 / viewHeight;
        }
        // Capped at 100 so the threshold is compared against a real percentage.
        return Math.min(100, visiblePercent) >= percent;
    }

    public void hideLoading() {
        loadingView2.setVisibility(View.GONE);
    }

    public void hideBottomBar() {
        // Only sourceType 0 enters edit mode; other sources just hide the bar.
        if (sourceType == 0) {
            isEditMode = true;
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    public void showBottomBar() {
        // Undoes hideBottomBar: shows the bar and the loading view and leaves edit mode.
        bottomBar.setVisibility(View.VISIBLE);
        loadingView2.setVisibility(View.VISIBLE);
        isEditMode = false;
    }

    private void disableViewBriefly(final View view, int duration) {
        if (view != null) {
            view.setEnabled(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, duration);
        }
    }

    /**
     * 分享当前歌单
     */
    @Override
    public void onShareClick(View view) {
        // Blocks repeat taps for 500 ms; the view is enabled again even when a check below returns
        // early.
        disableViewBriefly(view, 500);

        // When the user is not logged in, this returns without any message.
        if (!UserPrefs.isLoggedIn()) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToastRes(com.zaltatro.android.remix.R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(getContext());
            return;
        }
        final ExtendTrace trace = new ExtendTrace();
        trace.setName(getSourcePath());
        trace.setPageType(1);
        trace.setShareType(1);
        trace.setCount(1);
        hideSearchInput();
        // These fields are reused for the share image URL and its formatted form. They are cleared
        // first so that a null playlist shares empty strings rather than values from an earlier
        // share.
        emptyText = "";
        errorText = "";
        if (playlist != null) {
            emptyText = playlist.getUrl(0);
            errorText = StringUtils.resizeImageUrl(playlist.getUrl(0), 0);
        }

        final Initiator initiator = Initiator.create(getPageKey());
        // Branch order matters: sourceType 3 with a positive pageSize wins over the cloud path and
        // the generic path.
        if (sourceType == 3 && pageSize > 0) {

            ShareUtils.shareSpecialBill(getContext(), initiator, pageSize, sourceKey2,
                    playlistName, emptyText,
                    errorText, listId, shareSource, getSourcePath(), listUserName, null, trace);

        } else if (sourceType == 0 && isCloud && (playlistType == 0 || playlistType == 1)) {
            // The cloud list id comes from the local database, so the lookup runs on the io
            // scheduler and sharing continues on the main thread. The int playlistId is widened to
            // long for the query.
            Observable.just(playlistId).map(new Func1<Integer, Integer>() {
                @Override
                public Integer call(Integer integer) {
                    return KGPlayListDao.queryCloudListId((long) integer.intValue());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    boolean specialDynamicPlaylist = playlist != null ? playlist.isCollected() : false;
                    // The list type is "5" only for a list named exactly "我喜欢", otherwise "4".
                    CountersignHelper.share(getContext(), initiator,
                            new CountersignParams(integer == null ? 0L : integer.intValue(), sourceKey2, playlistType, listUserName, cloudUserId), ShareUtils.shareTypePlayListShareList(getContext(), playlistName,
                                    CounterSignUtils.formatImageUrl(emptyText), null, cloudUserId, integer.intValue(), sourceKey2,
                                    specialDynamicPlaylist, getSourcePath(), playlistType, listUserName, trace).setShareFrom("2").setShareListType("我喜欢".equals(playlistName) ? "5" : "4"),
                            null, playlist.getIntro(), playlist.getTags(), false);
                }
            });
            // Tracked right after subscribing, before the asynchronous lookup has finished.
            CloudSyncNotifier.getInstance().report(playlistType, playlistName, 8);
        } else {
            // Java precedence groups this as ((sourceType is neither 0 nor 1) or playlistType !=
            // 0), then and listId != 0, shareSource != 0 and listKind != 2. Otherwise the id is
            // looked up in the local database.
            if ((sourceType != 0 && sourceType != 1 || playlistType != 0) && listId != 0L && shareSource != 0 && listKind != 2) {
                ShareUtils.sharePlayList(getContext(), initiator, playlistName, emptyText, errorText, listId, shareSource, getSourcePath());
            } else {
                Observable.just(playlistId).map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer integer) {
                        return KGPlayListDao.queryCloudListId((long) integer.intValue());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        ShareUtils.sharePlayList(getContext(), initiator, playlistName, emptyText, errorText, cloudUserId, integer, getSourcePath());
                    }
                });
            }
        }
    }
	private int sortTag;
	private int modifyState;
	private int playbackGroup;
	private CloudMusicLists cloudMusicLists;
	private KGCommonButton playButton;
	private TextView hintText;
	private View aiRecClose;

	private View headerLayout;

	public void handleClick(View v) {
		boolean isFromPostRecord;
		// "%xd" prints the id in hex followed by a literal 'd'. For example, id 0x7f0a0001 logs
		// "7f0a0001d".
		Log.e("mydebug", String.format("v.id:....%xd", new Object[] { Integer.valueOf(v.getId()) }));
		// Every click is traced before dispatch, including ids that match no case below.
		com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask.traceClick(v.getId());
		Bundle bundle = new Bundle();

		switch (v.getId()) {
		case R.id.hh:
			// When the fee check returns true, nothing else runs: no toast, no network check.
			if (MusicFeeUtils.isClickBlocked())
				return;

			if (this.musicList == null || this.musicList.size() == 0) {
				showToastRes(com.zaltatro.common.R.string.no_song);
				return;
			}

			if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
				showToastRes(R.string.c2a);
				return;
			}

			hideSearchInput();

			if ((this.musicList != null) && (this.musicList.size() > 0)) {
				String filePath = DownloadPaths.getDownloadPath("/mixes/down_c/default/");
				KGMusic[] songList = new KGMusic[this.musicList.size()];
				for (int idx = 0; idx < songList.length; idx++) {
					// The array holds the same objects as musicList, so setSourceType also changes
					// the items shown in the list.
					songList[idx] = this.musicList.get(idx);
					songList[idx].setSourceType(10005);
				}
				DownloadTraceModel downloadTraceModel = new DownloadTraceModel();
				downloadTraceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.ALl);
				downloadTraceModel.setMediaType("歌单");
				downloadTraceModel.setExtraInfo("下载弹窗");
				downloadTraceModel.setItemType(songList.length);
				downloadTraceModel.setPlaylistName(String.valueOf(this.sortTag));

				downloadTraceModel.setPlaylistId(this.sourceKey);
				if (songList.length > 0) {
					// The first song's id stands for the whole batch in the download trace.
					downloadTraceModel.setObjectName(String.valueOf(songList[0].getSongId()));
				}

				downloadMusicWithSelector(songList, filePath, downloadTraceModel);

				CloudSyncNotifier.getInstance().report(this.playlistType, this.playlistName, 6);
			}
			break;
		case R.id.xn:
			getEditModeDelegate().toggleSelectAll();
			break;
		case R.id.c3d:
			getEditModeDelegate().exitEditMode();
			break;
		case R.id.ml:
			refresh();
			break;
		case R.id.c3g:
			enterEditMode();

			CloudSyncNotifier.getInstance().report(this.playlistType, this.playlistName, 0);
			break;
		case R.id.c3l:
			Log.e("mydebug", "选择播放....");
			// With sourceType 0, play starts at a random song. Any other sourceType plays in order
			// from the adapter's index for position 0.
			if (this.sourceType == 0) {
				KGMusicForUI[] musicArray = this.listAdapter.getMusicArray();
				if (musicArray != null) {
					// start at a random song of the list
					Random random = new Random();
					// Random.nextInt(0) throws IllegalArgumentException, so an empty array falls
					// back to position 0.
					int position = musicArray.length == 0 ? 0 : random.nextInt(musicArray.length);

					// The list scrolls to the song chosen as the start, so the user can see where
					// playback begins.
					getKGPullListDelegate().getListView().setSelection(position);
					EncryptedMusicChecker.checkForceDownloadMusicArray(musicArray);
					KGSong[] kGSongArray = new KGSong[musicArray.length];
					for (int i = 0; i < kGSongArray.length; i++) {
						kGSongArray[i] = musicArray[i].toKGSong();
					}
					Initiator instance = Initiator.create(getPageKey());
					PlaybackServiceUtil.playAll(getContext(), kGSongArray, position, this.playlistId, instance,
							getContext().getMusicFeesDelegate());
				}
				break;
			}
			BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.PLAYLIST_PLAY_ALL)
					.setSource(getSourcePath()));

			KGMusicForUI[] start = this.listAdapter.getMusicArray();
			EncryptedMusicChecker.checkForceDownloadMusicArray(start);
			KGSong[] songs = new KGSong[start.length];
			for (int j = 0; j < songs.length; j++) {
				songs[j] = start[j].toKGSong();
			}
			Initiator initiator = Initiator.create(getPageKey());
			PlaybackServiceUtil.playAll(this.context, songs, this.listAdapter.getPlayIndex(0), this.playlistId,
					initiator, getContext().getMusicFeesDelegate());
			break;
		case R.id.c3n:
			showEmptyState();
			sendWorkMessage(5);
			break;
		case R.id.huu:
			startAddMusicFragment(false, 3);
			break;
		case R.id.avy:
			openAddMusicPage(false);
			break;
		case R.id.i84:
		case R.id.i85:
		case R.id.e7m:
			hideSearchInput();

			if (this.playlistType == 1) {
				CloudSyncNotifier.getInstance().report(this.playlistType, 27);
			}

			// listKind 2 opens the singer page by name. Otherwise a positive listId is treated as
			// a user id and opens that user's page.
			if (this.listKind == 2) {
				Bundle bundle2 = new Bundle();
				getArguments().putString("key_custom_identifier", "歌手");
				bundle2.putString("singer_search", this.listUserName);
				startFragment(SingerDetailFragment.class, bundle2);
			} else if (this.listId > 0L) {
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					return;
				}

				String sourcePath = getSourcePath();
				// The playlist's own name in the source path is replaced by the generic label. For
				// example, "Home/MyList" becomes "Home/歌单" when playlistName is "MyList".
				if (sourcePath.contains(this.playlistName)) {
					sourcePath = sourcePath.replace(this.playlistName, "歌单");
				}

				// When the list belongs to the signed-in user, their own page opens. Any other
				// owner opens the guest user center with that user's id and name.
				if (this.listId == UserPrefs.getValidUserId()) {
					FragmentLauncher.launchWithSource(this, sourcePath, 1, 3);
				} else {
					Bundle bundle2 = new Bundle();
					bundle2.putLong("guest_user_id", this.listId);
					bundle2.putString("guest_nick_name", this.listUserName);
					bundle2.putInt("extra_ucenter_jump_tab", 1);
					bundle2.putString("user_info_source_page", sourcePath);
					bundle2.putInt("source", 16);
					bundle2.putInt("extra_jump_from", 3);

					NavigationUtils.openUserCenter((AbsFrameworkFragment) this, bundle2);
				}
			}
			break;
		case R.id.i7w:
			onIconClick(v);
			break;
		case R.id.c7u:

			if (!NetworkChecker.isAvailable()) {
				NetworkChecker.showNoNetworkDialog(1001);
				return;
			}
			hideSearchInput();
			showPlayMenu(-1, v);
			break;
		case R.id.c7o:
			showSortDialog(this.sortMode);
			break;
		case R.id.cvl:
			bundle.putInt("playlist_id", this.playlistId);
			bundle.putInt("list_id", this.playlist.getOriginId());
			bundle.putLong("list_user_id", this.playlist.getObjectId());
			bundle.putInt("cloudListId", this.playlist.getFavoriteCount());
			bundle.putLong("cloudUserId", this.cloudUserId);
			bundle.putString("playlist_name", this.playlist.getListName());
			bundle.putInt("source_type", 2);

			bundle.putString("list_user_name", this.playlist.getOname());
			bundle.putInt("list_type", 2);
			bundle.putBoolean("update", true);
			bundle.putInt("versionCode", this.cachedSortMode);
			bundle.putInt("specialid", this.playlist.getSpecialId());
			bundle.putString("intro", this.playlist.getIntro());
			bundle.putString("global_collection_id", this.playlist.getGlobalId());
			startFragment(MyCloudMusicListFragment.class, bundle);
			break;
		case R.id.gzm:
			toggleWifiAutoDownload();
			break;
		case R.id.hg:
			hideSearchInput();

			// The id defaults to defaultPlaylistId and is replaced by the global id (with zero
			// suffix) only when one is present. If playlist is null, bundle2 stays empty.
			String playlistId = String.valueOf(this.defaultPlaylistId);
			Bundle bundle2 = new Bundle();
			if (this.playlist != null) {
				if (!TextUtils.isEmpty(this.playlist.getGlobalId())) {
					playlistId = GlobalIdUtils.withZeroSuffix(this.playlist.getGlobalId());
				}
				bundle2.putString("special_cover", this.playlist.getUrl(0));
				bundle2.putString("request_children_name", this.playlist.getOname() + " - " + this.playlistName);
				bundle2.putString("request_children_id", playlistId);
				bundle2.putBoolean("is_from_special", true);
				bundle2.putString("from_source", getSourcePath());
				bundle2.putLong("list_create_user_id", this.playlist.getObjectId());
			}

			this.dataManager.openPlaylist(this.listKind, playlistId, this.playlistName, bundle2);

			CloudSyncNotifier.getInstance().report(this.playlistType, 35);

			// The pending flag is reset only while not all of this user's cloud lists have been
			// fetched.
			if (!com.zaltatro.framework.mymusic.CloudPlaylistPrefs.getInstance()
					.isAllListFetched(UserPrefs.getValidUserId())) {
				com.zaltatro.common.prefs.PreferenceManager2.getInstance().setPendingFlag(0);
			}

			break;
		case R.id.i81:
			enterEditMode();
			break;
		case R.id.i8m:
			NavigationUtils.startAiRecFragmentWithTrace(this, this.playlist, getSourcePath(), this.fromWeb);
			break;
		case R.id.i8o:
			StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.AI_RECOMMEND_CLICK)
					.setFo(getSourcePath() + "/AI推荐"));
			AiRecHelper.open(0, this.playlist, this.aiRecClose, this, new StringBuilder().append(getSourcePath())
					.append("/AI推荐").toString());
			break;

		case R.id.jpy:
			// Nothing happens until the live status has been loaded.
			if (liveStatus != null) {
				LiveRoomEnterBuilder.obtain()
						.setRoomIdFromLong(liveStatus.roomId)
						.setKugouId(liveStatus.kugouId)
						.setSource(Source.KG_SONGSHEET_ONLINE_STAR)
						.ignoreInt(2296)
						.setOutReferer(2296)
						.enter(getContext());

				com.zaltatro.fanxing.ums.UmsAgent.onEventWithThreeParams(getContext(), "hm_songlist_live_click",
						"", String.valueOf(liveStatus.globalCollectionId), String.valueOf(liveStatus.listUserId),
						String.valueOf(UserPrefs.getValidUserId()));
			}
			break;

		case R.id.la_:
			PlaylistActions.hasImportablePlaylists()
			.subscribe(
			new com.zaltatro.android.common.delegate.BooleanCallback() {

				public void returnResult(boolean result) {
				}
			});
			Bundle bundle1 = new Bundle();
			// Only entrance source 3 counts as coming from the post record.
			if (this.entranceSource == 3) {
				isFromPostRecord = true;
			} else {
				isFromPostRecord = false;
			}

			bundle1.putBoolean("BUNDLE_KEY_IS_FROM_POST_RECORD", isFromPostRecord);
			bundle1.putInt("entrance_source", 2);

			bundle1.putBoolean("has_show_postfailed_dialog", this.hasPostFailed);
			bundle1.putString("post_first_guide_url_fo", getSourcePath());

			PlaylistActions.checkAndSubmitPlaylist(this, getSourcePath(), this.playlist, false, bundle1);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs only when both isDeleting and cloudSuccessFlag are set. It then clears isDeleting so a
	 * later load is not held back.
	 */
	private void resumePendingLoad() {
		if (!this.isDeleting)
			return;
		if (!this.cloudSuccessFlag)
			return;

		// The empty state is shown only if the screen was never initialized, so already loaded
		// content stays visible.
		if (!this.hasInitialized) {
			showEmptyState();
		}
		this.isDeleting = false;
		this.cloudSuccessFlag = true;
	}

	private void refresh() {
		loadList(true);
	}

	/**
	 * paramBoolean is true for a user-started refresh, which shows a toast or error when loading
	 * cannot proceed. When it is false, the failure stays silent.
	 */
	private void loadList(boolean paramBoolean) {
		// Device connectivity is checked first, then the app's online mode. Each failure clears a
		// pending delete state before returning.
		if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
			resumePendingLoad();
			if (paramBoolean)
				showToastRes(R.string.c2a);
			return;
		}
		if (!EnvManager.isOnline()) {
			resumePendingLoad();
			if (paramBoolean)
				DisplayUtils.showNetworkError(getActivity());
			return;
		}

		// isLoading is set before the empty state and user info load start, so code reached from
		// them sees the load in progress.
		this.isLoading = true;
		if (this.mStatisticsHelper != null) {
			this.mStatisticsHelper.setActive(true);
		}
		showEmptyState();
		loadUserInfo();
	}

	/**
	 * flag true ignores the search filter and plays from the full list. Callers pass -1 as
	 * position from the header play control.
	 */
	private void playFromPosition(final int position, final boolean flag) {
		// The lists are copied on the calling thread, so the background task reads snapshots that
		// later list or adapter changes cannot alter.
		final List<KGMusicForUI> cachedList = new ArrayList<>(this.listAdapter.getMusicList());
		final List<KGMusicForUI> recordList = new ArrayList<>(this.musicList);
		final List<KGMusicForUI> countList = new ArrayList<>(this.listAdapter.getCachedList());

		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (MyCloudMusicListFragment.this.sourceType == 0) {
					List<KGMusicForUI> entrances;
					// Search mode with flag false plays the filtered adapter list.
					if (MyCloudMusicListFragment.this.isSearchMode && !flag) {
						entrances = cachedList;
					} else if (position >= MyCloudMusicListFragment.this.listAdapter.getCount()) {
						if (CollectionUtils.isNotEmpty(countList)) {
							countList.remove(0);
						}
						entrances = countList;
						EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.RECOMMEND_SONG_PLAY);
						task.setFo(MyCloudMusicListFragment.this.getSourcePath());
						HashMap<String, Object> map = new HashMap<>();
						map.put("scid_albumid", MyCloudMusicListFragment.this.listAdapter.getMusicAt(position).getAlbumId());
						task.setCustomParamMap(map);
						StatisticsReporter.report(task);
					} else {
						entrances = recordList;
					}

					for (KGMusicForUI music : entrances) {
						// Label rows are skipped when filling in song info, but they stay in the
						// list passed to playback.
						if ("VIEW_TYPE_LABEL_SONG".equals(music.getViewType()))
							continue;

						MyCloudMusicListFragment.this.fillMusicInfo(music);
					}
					EncryptedMusicChecker.checkForceDownloadList(entrances);
					Initiator initiator = Initiator.create(MyCloudMusicListFragment.this.getPageKey());
					PlaybackServiceUtil.playAll(MyCloudMusicListFragment.this.context, entrances,
							MyCloudMusicListFragment.this.listAdapter.getPlayIndex(position),
							MyCloudMusicListFragment.this.playlistId, initiator,
							MyCloudMusicListFragment.this.getContext().getMusicFeesDelegate());
					// The recent-play record stores the size of the list actually queued.
					MyCloudMusicListFragment.this.reportPlayRecord(entrances.size());
				} else {
					// Only the single-track trace is inside try. If it fails, the error is logged
					// and playback below still starts.
					try {
						KGMusic[] tracks = new KGMusic[1];
						if (MyCloudMusicListFragment.this.isSearchMode && !flag) {
							tracks[0] = MyCloudMusicListFragment.this.listAdapter.getMusicAt(position);
						} else {
							tracks[0] = MyCloudMusicListFragment.this.musicList.get(position);
						}
						MusicTraceTask.trace(PlayInfoFactory
								.create(tracks[0].getHash(), "", 1));
					} catch (Exception e) {
						DebugLog.e(e);
					}

					List arrayOfTrack = MyCloudMusicListFragment.this.isSearchMode && !flag ?
							MyCloudMusicListFragment.this.listAdapter.getMusicList() : MyCloudMusicListFragment.this.musicList;

					EncryptedMusicChecker.checkForceDownloadList(arrayOfTrack);
					SettingPreferences.getInstance().setCurrentDiscoveryPlayList(
							MyCloudMusicListFragment.this.playbackGroup, MyCloudMusicListFragment.this.listId);
					Initiator initiator = Initiator.create(MyCloudMusicListFragment.this.getPageKey());
					// This path passes -3L instead of playlistId. The list source is recorded
					// through setCurrentDiscoveryPlayList just before.
					PlaybackServiceUtil.playAll(MyCloudMusicListFragment.this.context, arrayOfTrack,
							MyCloudMusicListFragment.this.listAdapter.getPlayIndex(position), -3L, initiator,
							MyCloudMusicListFragment.this.getContext().getMusicFeesDelegate());
				}
			}
		});
	}

	/**
	 * Each TrackInfo setter carries a playlist field, not the audio property its name suggests.
	 * For example, setChannels holds playlistId and setBitrate the number of songs queued.
	 */
	private void reportPlayRecord(int size) {
		TrackInfo model = new TrackInfo();
		model.setChannels(this.playlistId);
		model.setFilePath(this.playlistName);
		model.setSampleRate(this.playlistType);
		model.setCodec(this.sourceType);
		model.setRetryCount(this.listKind);
		if (this.playlist != null) {
			// The cover is read only when playlist is set. Otherwise the record keeps no cover.
			model.setArtistName(this.playlist.getUrl(-1));
		}
		model.setSequence(this.playbackGroup);
		model.setModifiedTime(this.listId);
		model.setHash(this.listUserName);
		model.setDuration(UserPrefs.getValidUserId());
		model.setBitrate(size);
		model.setStartTime(System.currentTimeMillis());
		model.setPriority(TrackInfo.FLAG_ONE);
		model.setStatus(this.defaultPlaylistId);
		model.setLabel(this.sourceKey);
		RecentPlaylistManager.savePlaylist(model, true);
	}

	private void showPlayMenu(final int pos, View view) {
		// Playback starts only after the action-sheet animation ends, not when the sheet is
		// tapped.
		ActionSheetHelper.animateToPlayNote(getContext(), view, new ActionSheetHelper.ActionSheetCallback() {
			@Override
			public void onAnimationEnd() {
				MyCloudMusicListFragment.this.playFromPosition(pos, true);
				// currentPlayPosition is updated after the background play task is queued, not
				// after playback starts.
				MyCloudMusicListFragment.this.currentPlayPosition = pos;
				MyCloudMusicListFragment.this.refreshAll();
			}
		});
	}

	private void refreshAll() {
		// The adapter is rebound before both count refreshes, so they read the current adapter.
		this.getKGPullListDelegate().refreshAdapter(this.listAdapter);

		refreshSongCount();

		refreshSongCountFromAdapter();
	}
    private int originId;
    private int subType;
    protected ImageSaver loadingDialog;
    private Bundle extraArguments;
    private int specialId;
    private int entrySource;
    public TextView subtitleView;
    private boolean hasTaggedSong;
    private boolean canShareList;
    private NewHeadImgView headImgView;
    private int localListId;
    int playlistSource;
    private int listState;
    private boolean skipPlaylistQuery;
    boolean coverDialogShown;
    private int sortType;
    private int musicSource;

    /**
     * Builds a fresh Playlist from this fragment's fields rather than passing this.playlist. An
     * empty list only shows a toast.
     */
    protected void syncPlaylistToCloud() {
        List<KGMusicForUI> list = musicList;
        if (list != null && list.size() > 0) {
            Playlist playlist = new Playlist();
            playlist.setListName(playlistName);
            playlist.setCloudListId((int) listId);
            playlist.setOriginId(originId);
            playlist.setUserName(listUserName);
            playlist.setState(listState);
            try {
                if (getActivity() != null) {
                    Initiator initiator = Initiator.create(getPageKey());
                    // The cast requires the host activity to be an AbsBaseActivity. Any exception,
                    // including a failed cast, is logged and not rethrown.
                    MusicFeesDelegate musicFeesDelegate = ((AbsBaseActivity) getActivity()).getMusicFeesDelegate();
                    CloudPlaylistManager.getInstance()
                            .uploadPlaylistSongs(initiator, playlist, getContext(), musicList, musicFeesDelegate, "\u6b4c\u5355\u5c01\u9762");
                }
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        } else {
            showToastRes(com.zaltatro.common.R.string.all_favorite_song_is_empty);
        }
    }

    /**
     * Handles list work off the UI handler. Results are handed back through sendDataMessage or
     * uiHandler, never by touching views here.
     */
    private void dispatchMessage(Message message) {
        String sourcePath = getSourcePath();
        if (DebugLog.isDebug) {
            DebugLog.debug("BLUE-MyCloudMusicListFragment",
                    "DelHandler msg.what is " + message.what + ", source is " + sourcePath);
        }
        switch (message.what) {
            case 1:
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.cloud_music_download"));
                // The listener is added before downloads start and removed only after the cancel,
                // so download callbacks for this list reach the fragment throughout.
                if (downloadStatus == 1) {
                    DownloadManager2.getInstance().addListener(downloadListener);
                    BackgroundServiceUtil.trace(new AutoDownloadTraceTask(hostContext, true, sourcePath));
                    KGPlayListDao.updateAutoDownload((long) playlistId, 1);
                    // Turning the flag on always records it in the database. Songs are queued only
                    // when canDownloadList() allows it.
                    if (canDownloadList()) {
                        DownloadManager2.getInstance().startDownload(musicList, playlistId);
                    }
                    listAdapter.notifyDownloadStateChanged(playlistId);
                    sendDataMessage(2);
                } else {
                    BackgroundServiceUtil.trace(new AutoDownloadTraceTask(hostContext, false, sourcePath));
                    DownloadManager2.getInstance().cancelPlaylistDownload(playlistId);
                    KGPlayListDao.updateAutoDownload((long) playlistId, 0);
                    listAdapter.notifyDownloadStateChanged(playlistId);
                    DownloadManager2.getInstance().removeListener(downloadListener);
                }
                break;
            case 3: {
                if (DebugLog.isDebug) {
                    DebugLog.debug("BLUE-MyCloudMusicListFragment", "MSG_LOADDATA_WORK");
                }
                // playlistId 0 means not yet resolved. It is looked up by cloud list id and origin
                // first, then by name. If both fail it stays 0.
                if (!skipPlaylistQuery) {
                    if (playlistId == 0) {
                        playlistId = KGPlayListDao.findPlaylistId(listId, originId, 2, listKind);
                    }
                    if (playlistId == 0) {
                        Playlist found = KGPlayListDao.getPlaylistByName(playlistName, 2);
                        if (found != null) {
                            playlistId = found.getListId();
                        }
                    }
                    loadPlaylist();
                    canShareList = PlaylistActions.canSharePlaylist(playlist);
                    // localListId is refreshed only for a logged-in user. Its value decides, a few
                    // lines below, whether the songs come from local storage.
                    if (UserPrefs.getValidUserId() > 0L) {
                        Playlist current = playlist;
                        if (current != null) {
                            localListId = current.getListId();
                        } else if (KGPlayListDao.getPlaylistById((long) playlistId) != null) {
                            localListId = KGPlayListDao.getPlaylistById((long) playlistId).getListId();
                        }
                    }
                    Playlist current = playlist;
                    if (current != null) {
                        downloadStatus = WifiAutoDownloadManager.getInstance().isPlaylistAutoDownload(current.getListId()) ? 1 : 0;
                        // The download listener is registered whenever auto-download is already
                        // on, matching the enable branch of message 1.
                        if (downloadStatus == 1) {
                            DownloadManager2.getInstance().addListener(downloadListener);
                        }
                    }
                }
                sendDataMessage(4);
                List items = new ArrayList<>();
                int source = sourceType;
                boolean loaded;
                // Songs come from the server only when sourceType is neither 0 nor 1 and one of
                // three things holds: a remote load is forced, there is no local list id, or no
                // user is logged in. In every other case they are read from the local database by
                // playlistId.
                if (source != 0 && source != 1 && (forceRemote || localListId <= 0 || UserPrefs.getValidUserId() <= 0L)) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("BLUE-MyCloudMusicListFragment", "load from server");
                    }
                    if (DisplayUtils.isNetworkAvailable(getContext())) {
                        PageLoadStatistics statistics = mStatisticsHelper;
                        if (statistics != null && statistics.isEnabled()) {
                            if (isFirstLoad) {
                                isFirstLoad = false;
                                mStatisticsHelper.reset();
                                mStatisticsHelper.markPageStart();
                                mStatisticsHelper.markRequestStart();
                                mStatisticsHelper.setStep(5);
                            } else {
                                mStatisticsHelper.markRequestStart();
                            }
                        }
                        List fetched;
                        if (forceRemote) {
                            fetched = fetchPlaylistSongs(listId, pageSize, sourcePath);
                        } else {
                            fetched = queryCachedSongs(listId, originId, sourcePath);
                        }
                        // A null result from either fetch counts as a failed load. items then
                        // stays an empty list, so fetched.size() below is still safe, and
                        // musicList is left untouched further down.
                        if (fetched != null) {
                            loaded = true;
                        } else {
                            fetched = items;
                            loaded = false;
                        }
                        PageLoadStatistics resultStatistics = mStatisticsHelper;
                        if (resultStatistics != null && resultStatistics.isEnabled()) {
                            mStatisticsHelper.onRequestResult(loaded, fetched.size() > 0);
                            mStatisticsHelper.markRequestEnd();
                        }
                        items = fetched;
                    } else {
                        PageLoadStatistics statistics = mStatisticsHelper;
                        if (statistics != null && statistics.isEnabled()) {
                            mStatisticsHelper.onNetworkUnavailable();
                        }
                        loaded = false;
                    }
                    PageLoadStatistics statistics = mStatisticsHelper;
                    if (statistics != null && statistics.isEnabled()) {
                        mStatisticsHelper.setDataSource(3);
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("BLUE-MyCloudMusicListFragment", "load from local");
                    }
                    items = getPlaylistMusics(playlistId);
                    PageLoadStatistics statistics = mStatisticsHelper;
                    if (statistics != null && statistics.isEnabled()) {
                        mStatisticsHelper.setDataSource(1);
                    }
                    loaded = true;
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug("BLUE-MyCloudMusicListFragment", "done loading");
                }
                Playlist current = playlist;
                if (current != null) {
                    // The sort type is read again from the database on every load, when a playlist
                    // is known.
                    sortType = KGPlayListDao.getSortMode(current.getListId());
                }
                List<KGMusicForUI> uiList = new ArrayList<>();
                Bundle arguments = getArguments();
                String emptySuffix = "";
                // reportSource is "6" when the page was opened from search, otherwise "1" when
                // playlistSource is nonzero, otherwise empty.
                String reportSource = arguments != null && getArguments().getBoolean("statis_from_search_key") ? "6"
                        : playlistSource != 0 ? "1" : "";
                hasTaggedSong = false;
                // Every item must be a CloudMusicItem or the cast throws. Its music may be null,
                // and a KGMusicForUI is still built for it.
                for (int i = 0; i < items.size(); i++) {
                    KGMusic music = ((CloudMusicItem) items.get(i)).getMusic();
                    if (music != null) {
                        music.setMusicSource(musicSource);
                    }
                    KGMusicForUI ui = new KGMusicForUI(music);
                    // hasTaggedSong is reset before the loop. Songs are tested only until the
                    // first one with nonzero tag flags; after that the check stops.
                    if (!hasTaggedSong) {
                        hasTaggedSong = ui.getTagFlags() > 0L;
                        showSongTags(true);
                    }
                    ui.setCloudAddTime(((CloudMusicItem) items.get(i)).getAddTime());
                    ui.setSourceTag(((CloudMusicItem) items.get(i)).getSourceTag());
                    ui.setCloudHash(((CloudMusicItem) items.get(i)).getCloudHash());
                    ui.setCloudSort(((CloudMusicItem) items.get(i)).getCloudSort());
                    ui.setReportSource(reportSource);
                    ui.setSubType(((CloudMusicItem) items.get(i)).getSubType());
                    ui.setListKind(((CloudMusicItem) items.get(i)).getListKind());
                    ui.setAlbumId(((CloudMusicItem) items.get(i)).getAlbumId());
                    ui.setSpecialId(((CloudMusicItem) items.get(i)).getSpecialId());
                    ui.setCreatorId(((CloudMusicItem) items.get(i)).getCreatorId());
                    ui.setCreatorNick(((CloudMusicItem) items.get(i)).getCreatorNick());
                    ui.setCloudMusicId(((CloudMusicItem) items.get(i)).getCloudMusicId());
                    ui.setUploaderId(((CloudMusicItem) items.get(i)).getUploaderId());
                    ui.setCloudVersion(((CloudMusicItem) items.get(i)).getCloudVersion());
                    // && binds tighter than ||. Collection tags are applied when the load was not
                    // forced remote, or when a logged-in user has a local list.
                    if (!forceRemote || localListId > 0 && UserPrefs.getValidUserId() > 0L) {
                        ui.setCollectSource(CloudPlaylistManager2.getInstance().buildSource(playlistName, playlistSource));
                        ui.setSourceType(10005);
                        ui.setSourceTag("collection");
                    }
                    ui.setMixId(((CloudMusicItem) items.get(i)).getMixId());
                    ui.setCloudInfo(MusicCloudManager.getInstance()
                            .getCloudInfo(((CloudMusicItem) items.get(i)).getMusic()));
                    fillMusicInfo(ui);
                    uiList.add(ui);
                }
                // The whole list is checked before it is published to musicList or the cache.
                EncryptedMusicChecker.checkEncryptedMusicList(uiList, playlistId);
                // musicList is replaced only on a successful load. A failed or offline load never
                // clears songs that are already shown.
                if (loaded) {
                    musicList.clear();
                    musicList.addAll(uiList);
                    // The copy is handed to message 26 and to the background scan. A later clear()
                    // of musicList therefore does not change the list they work on.
                    ArrayList snapshot = new ArrayList<>(musicList);
                    messageHandler.obtainMessage(26, snapshot).sendToTarget();
                    scanSongsInBackground(snapshot);
                    ArrayList<KGMusicForUI> cacheList = new ArrayList<>();
                    cacheList.addAll(musicList);
                    DownloadCacheDao.syncSongs(cacheList);
                    // Both outcomes wait here before posting their UI message.
                    waitForFragmentFirstStart();
                    sendDataMessage(1);
                } else {
                    waitForFragmentFirstStart();
                    sendDataMessage(9);
                    // The suffix is added to the reported path only in the main state. Otherwise
                    // the empty string is appended.
                    String path = new StringBuilder().append(getSourcePath()).append(isMainState ? "/\u4e3b\u6001" : emptySuffix)
                            .toString();
                    PlaylistActions.reportPlaylistEvent(sourceKey, path, 0, entrySource);
                }
                // Runs after both successful and failed loads.
                requestLiveRoom();
                break;
            }
            case 5:
                if (DebugLog.isDebug) {
                    DebugLog.warn("BLUE", "Notice, MSG_LOADING_LIST_DATA called, i've removed the code");
                }
                // This message is accepted but does nothing.
                break;
            case 7:
                fetchUserInfo();
                break;
            case 8:
                if (playlistId == 0) {
                    playlistId = KGPlayListDao.findPlaylistId(listId, originId, 2, listKind);
                }
                loadPlaylist();
                // A list with sourceType 0 and a cloud id is reloaded through message 3. All
                // others are refreshed from the database only.
                if (sourceType == 0 && listId != 0L) {
                    sendDataMessage(3);
                } else {
                    reloadPlaylist();
                }
                break;
            case 9:
                refreshMusicList(false);
                break;
            case 12:
                refreshMusicList(true);
                break;
            case 13: {
                List<KGMusicForUI> list = musicList;
                if (list != null) {
                    requestReload(list, playlistId, false);
                    // In search mode message 31 is posted instead. The break skips the normal
                    // follow-up message.
                    if (isSearchMode) {
                        sendDataMessage(31);
                        break;
                    }
                    sendDataMessage(18);
                }
                break;
            }
            case 14: {
                List<KGMusicForUI> list = musicList;
                if (list != null) {
                    requestReload(list, playlistId, false);
                    if (isSearchMode) {
                        sendDataMessage(31);
                        break;
                    }
                    sendDataMessage(2);
                }
                break;
            }
            case 15:
                applySortOrder(sortType);
                reportSortType(sortType);
                break;
            case 16:
                // A null obj is ignored. The same list is marked and then passed to the UI handler
                // as message 29.
                if (message.obj != null) {
                    if (DebugLog.isDebug) {
                        DebugLog.info("alexlee_scan", "MSG_SCAN_LOCAL_FLAG");
                    }
                    markLocalSongs((ArrayList) message.obj);
                    uiHandler.obtainMessage(29, message.obj).sendToTarget();
                }
                break;
            case 17:
                loadPlaylist();
                sendDataMessage(4);
                break;
            case 18:
                handleFilterMessage(message);
                break;
            case 20: {
                // obj must be a PlaylistInfo, or the cast throws.
                PlaylistInfo info = (PlaylistInfo) message.obj;
                KGPlayListDao.updatePlaylistInfo(info.getId(), info.getName());
                break;
            }
            case 26:
                // The reload uses the snapshot sent from message 3, and the UI is told through
                // message 25 afterwards.
                if (message.obj != null) {
                    requestReload((List) message.obj, playlistId, false);
                    uiHandler.sendEmptyMessage(25);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies list-level context onto one song. playlistId must already be resolved, and
     * updateExtraInfo() runs last, after every field is set.
     */
    private void fillMusicInfo(KGMusicForUI ui) {
        ui.setPlaylistId(playlistId);
        ui.setCloudListId((int) listId);
        ui.setOriginId(originId);
        ui.setSubType(subType);
        ui.setPlaylistSource(playlistSource);
        ui.setListKind(listKind);
        ui.setPlaylistName(playlistName);
        ui.setSpecialId(specialId);
        ui.setListUserName(listUserName);
        ui.playlistSign = PlaylistUtils.buildSourceTag(playlistSource, specialId, playlistName);
        ui.setSourceListName(playlistName);
        ui.setSourceKey(sourceKey);
        Playlist playlist = this.playlist;
        if (playlist != null) {
            ui.setListIconUrl(playlist.getIconUrl());
        }
        // For listKind 2, an owner special id the song already has is kept. Otherwise the
        // playlist's origin special id is used, or specialId when no playlist is loaded. For
        // example, playlist null and specialId 42 gives 42.
        if (listKind == 2) {
            if (ui.getOwnerSpecialId() <= 0L) {
                Playlist current = this.playlist;
                ui.setOwnerSpecialId((long) (current == null ? specialId : current.getSpecialId()));
            }
        } else if (1 == playlistSource) {
            // When a playlist is loaded and specialId <= 0, its own special id is used if
            // positive, else 0. Otherwise specialId is used as is.
            Playlist current = this.playlist;
            ui.setOwnerSpecialId(current != null && specialId <= 0
                    ? current.getSpecialId() > 0 ? this.playlist.getSpecialId() : 0 : specialId);
        }
        ui.updateExtraInfo();
    }

    public void onEvent(CommentCountChangedEvent event) {
        refreshPlaylistInfo();
    }

    private void refreshPlaylistInfo() {
        if (isEditablePlaylist()) {
            Playlist playlist = this.playlist;
            if (playlist != null && dataManager != null) {
                String globalId = playlist.getGlobalId();
                // An empty global id falls back to specialId as a string. Otherwise the global id
                // is passed through withZeroSuffix.
                dataManager.refreshCommentCount(this.playlist.getSource(),
                        TextUtils.isEmpty(globalId) ? String.valueOf(specialId) : GlobalIdUtils.withZeroSuffix(globalId));
            }
        }
    }

    private void updatePlaylistStats() {
        Playlist playlist = this.playlist;
        if (playlist != null) {
            PlaylistDataManager manager = dataManager;
            if (manager != null) {
                manager.refreshStats(playlist.getObjectId(), specialId, this.playlist.getGlobalId());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only screens that can be resized rebuild the header. On other devices a configuration
        // change does nothing here.
        if (DisplayUtils.isLargeScreen()) {
            ImageSaver dialog = loadingDialog;
            if (dialog != null && dialog.isShowing()) {
                // The flag is cleared and the open cover dialog dismissed before the click is
                // replayed, so the dialog opens again for the new size.
                coverDialogShown = false;
                loadingDialog.dismiss();
                clickListener.onClick(headImgView);
            }
            sendDataMessage(4);
            screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
            screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
            // coverWidth (245 dp) becomes the top height, coverHeight (50 dp) the bottom height,
            // and the screen width the middle height. At density 3 these are 735 px and 150 px.
            coverWidth = DisplayUtils.dip2px(KGCommonApplication.getContext(), 245.0F);
            coverHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 50.0F);
            // The loader is created lazily on the first resize and reused after that.
            if (superiorManager == null) {
                superiorManager = new SpecialHeaderBitmapLoader(getContext(), this);
            }
            superiorManager.setBottomHeight(coverHeight);
            superiorManager.setTopHeight(coverWidth);
            superiorManager.setMiddleHeight(screenWidth);
            superiorManager.loadHeaderDelayed(500L);
        }
    }

    @Override
    public void setCommentCount(long count) {
        favCommentLayout.setCommentNum(count);
        setActionsEnabled(true);
        // A count of zero or less shows the fixed label. A positive count shows the formatted
        // count.
        commentButton.setText(count <= 0L ? "\u8bc4\u8bba"
                : getContext().getString(com.zaltatro.common.R.string.kg_playlist_comment_count_new, PlaylistActions.formatCountWan(count)));
    }

    @Override
    public void setPlayCount(long count) {
        headImgView.setPlayCount(PlaylistActions.formatCount(count));
        // 8 is View.GONE and 0 is View.VISIBLE. The count text and its background are hidden
        // together when the count is zero or less.
        headImgView.getPlayCountText().setVisibility(count <= 0L ? 8 : 0);
        headImgView.getBgPlayCount().setVisibility(count > 0L ? 0 : 8);
    }

    public void setFavCount(long count) {
        // A non-positive count only zeroes the layout and returns. The collect button and both
        // head views keep their previous values.
        if (count <= 0L) {
            favCommentLayout.setFavNum(0L);
            return;
        }
        favCommentLayout.setFavNum(count);
        collectButton.setText(count <= 0L ? "\u6536\u85cf"
                : getContext().getString(com.zaltatro.common.R.string.kg_playlist_fav_count_new, PlaylistActions.formatCountWan(count)));
        collectHeadView.setFavCount(count);
        creationHeadView.setFavCount(count);
    }

    @Override
    public boolean onLetterChange(String letter) {
        // A letter is accepted only if indexMap holds it as a key.
        return indexMap.containsKey(letter);
    }

    @Override
    public com.zaltatro.common.base.AbsFrameworkActivity getHostActivity() {
        return super.getHostActivity();
    }

    @Override
    public Initiator getInitiator() {
        return Initiator.create(getPageKey());
    }

    @Override
    public void onPageReady() {
        refreshValidSongs();
        refreshSongCount();
    }

    public void showPrivateDialog() {
        // Without a network connection no dialog is shown.
        if (!DisplayUtils.checkNetwork((Context) getActivity(), false)) {
            return;
        }
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage(getString(com.zaltatro.common.R.string.kg_playlist_private_dialog_message));
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the size is 14 dp. Gravity 1 is
        // Gravity.CENTER_HORIZONTAL.
        dialog.getmText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        dialog.getmText().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        dialog.getmText().setGravity(1);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The image loader is initialised before the privacy change is requested.
                MyCloudMusicListFragment.this.initDefaultImageLoader();
                MyCloudMusicListFragment.this.favManager.setPrivacy(MyCloudMusicListFragment.this.playlist,
                        MyCloudMusicListFragment.this.getString(com.zaltatro.common.R.string.kg_playlist_private_set_private_succ));
            }

            @Override
            public void onNegativeClick() {}

            @Override
            public void onOptionClick(DialogOption option) {}
        });
        dialog.show();
    }
    private int listSource;
    public TextView playlistTitle;
    private LayBtnTextView favButton;
    private Subscription mLoadSubscription;
    private View headerActionView;
    private View mSecondaryActionView;
    private boolean airecFlag;
    protected int degree;
    Bitmap mCoverBitmap;
    private LinearLayout headContainer;
    private LoadInfo loadInfo;
    private Subscription mDbSubscription;
    Subscription mRefreshSubscription;
    private View mFooteerView;
    private Subscription pendingSubscription;
    private boolean isSortMode;
    private boolean hasHeader;

    /**
     * A drag-remove at a position is handled as a long click on that position. Both callbacks do
     * nothing after the fragment is gone or no longer alive.
     */
    private static class SwapRemoveListener implements DragSortListView.DragActionListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public SwapRemoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragRemove(int i) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().performItemLongClick(i);
            }
        }

        @Override
        public void onDragFinished() {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    /**
     * A speed of 0 is returned once the fragment is gone, so the drag-scroll speed no longer comes
     * from the fragment.
     */
    private static class ScrollSpeedProfile implements DragSortListView.DragScrollProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public ScrollSpeedProfile(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float getSpeed(float w, long t) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get().getDragSpeed(w, t);
            }
            return 0.0F;
        }
    }

    /**
     * On success it hides loading and toasts str; on failure str becomes the load-failed message.
     */
    @Override
    public void updateCommentMenu(boolean z, String str) {
        if (z) {
            PlaylistActions.setLoadingSuccess(this.loadInfo);
            showToast(str);
            return;
        }
        PlaylistActions.showLoadingMessage(this.loadInfo, str);
    }

    /**
     * Dims to 0.3 alpha when disabled and sets both enabled and clickable, so the view ignores
     * taps as well as looking inactive.
     */
    @Override
    public void setActionViewEnabled(boolean z) {
        if (z) {
            this.headerActionView.setAlpha(1.0f);
        } else {
            this.headerActionView.setAlpha(0.3f);
        }
        this.headerActionView.setEnabled(z);
        this.headerActionView.setClickable(z);
    }

    /**
     * A playlist with default id 0, an empty name and no songs is never editable; any other
     * playlist is editable unless offline. playlist must be non-null.
     */
    private boolean canEditPlaylist() {
        if (this.defaultPlaylistId == 0 && TextUtils.isEmpty(this.playlist.getListName()) && this.playlist.getSongCount() == 0) {
            return false;
        }
        return !this.playlist.isOffline();
    }

    public void setBottomBarEnabled(boolean z) {
        if (z) {
            this.mSecondaryActionView.setAlpha(1.0f);
        } else {
            this.mSecondaryActionView.setAlpha(0.3f);
        }
        this.mSecondaryActionView.setEnabled(z);
        this.mSecondaryActionView.setClickable(z);
    }

    /**
     * True shows "多选", false shows "完成"; the album view is always set back to full opacity.
     */
    public void updateEditButton(boolean z) {
        this.albumView.setAlpha(1.0f);
        String str = "完成";
        if (z) {
            str = "多选";
        }
        this.favButton.setText(str);
    }

    @Override
    public void onHeaderBitmapsReady(SpecialHeaderBitmapLoader.HeaderBitmaps headerBitmaps) {
        // The cover bitmap is stored together with the header bitmaps under the current playlist
        // id. If mCoverBitmap is unset when this runs, the stored pair holds null.
        bitmapCache.put(Integer.valueOf(this.playlistId), new Pair<>(this.mCoverBitmap, headerBitmaps));
        applyCoverResult(null, headerBitmaps);
    }

    /**
     * Nothing happens when the result is null or has no users. The header views are filled only
     * when collectHeadView exists, and it is inserted at index 0 of headContainer.
     */
    @Override
    public void onDataLoaded(SpecialCollectUserProtocol.UserListResult userListResult, int i) {
        if (userListResult != null && !CollectionUtils.isEmpty((Collection) userListResult.users)) {
            long j = userListResult.total;
            setFavCount(j);
            if (DebugLog.isDebug) {
                DebugLog.debug("tnx_fav", " my playlist fav count:" + j);
            }
            this.collectUsers = userListResult.users;
            if (this.collectHeadView != null) {
                int dimensionPixelSize = getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_special_user_info_bar_height);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dimensionPixelSize);
                this.collectHeadView.setLayoutParams(layoutParams);
                this.headContainer.addView(this.collectHeadView, 0);
                SpecialCollectInfo specialCollectInfo = new SpecialCollectInfo();
                specialCollectInfo.collectUsers = this.collectUsers;
                specialCollectInfo.owner = null;
                specialCollectInfo.total = j;
                specialCollectInfo.playlist = this.playlist;
                this.collectHeadView.setFragment(this);
                this.collectHeadView.setFavCount(userListResult.total);
                this.collectHeadView.setInfoEntity(specialCollectInfo);
                this.collectHeadView.setVisibility(View.VISIBLE);
                // The skin layout becomes that view's current height plus 50dp. Before layout,
                // getHeight() returns 0 and only the 50dp applies.
                setSkinLayoutHeight(this.headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_).getHeight() + SystemUtils.dip2px(50.0f));
                this.creationHeadView.setFragment(this);
                this.creationHeadView.setFavCount(userListResult.total);
                this.creationHeadView.setInfoEntity(specialCollectInfo);
                this.creationHeadView.setVisibility(View.VISIBLE);
                refreshUserNames();
                return;
            }
            return;
        }
    }

    /**
     * EventBus delivers this on the main thread, as the method name requests. Both head views must
     * be non-null by then.
     */
    public void onEventMainThread(CollectCountEvent collectCountEvent) {
        this.collectHeadView.setFavCount(collectCountEvent.getCount());
        this.creationHeadView.setFavCount(collectCountEvent.getCount());
    }

    /**
     * Collects the avatar URLs in user order and gives the same list to both head views.
     * collectUsers must be non-null.
     */
    private void refreshUserNames() {
        List<String> arrayList = new ArrayList<>();
        Iterator<SpecialCollectUserModel> it = this.collectUsers.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().getAvatarUrl());
        }
        this.collectHeadView.setCovers(arrayList);
        this.creationHeadView.setCovers(arrayList);
    }

    /**
     * mNeedRefresh is set even when no adapter exists yet; the list is rebuilt only when one does.
     */
    private void refreshMusicList(boolean z) {
        if (DebugLog.isTraceEnabled()) {
            DebugLog.trace("qrlSort-refreshMusics:" + z, Log.getStackTraceString(new Throwable()));
        }
        this.mNeedRefresh = true;
        if (this.listAdapter != null) {
            List<CloudMusicItem> playlistMusics = getPlaylistMusics(this.playlistId);
            List arrayList = new ArrayList();
            this.airecFlag = false;
            boolean z2 = false;
            int i = 0;
            while (i < playlistMusics.size()) {
                KGMusicForUI kGMusicForUI = new KGMusicForUI(playlistMusics.get(i).getMusic());
                // Until a song with a positive mix id is seen, postRefreshMessage(true) runs on
                // every pass, including the pass that first sets the flag. For mix ids [0, 0, 5,
                // 7] it runs three times, and airecFlag ends true.
                if (!this.airecFlag) {
                    this.airecFlag = kGMusicForUI.getMixId() > 0;
                    postRefreshMessage(true);
                }
                kGMusicForUI.setFileId(playlistMusics.get(i).getFileId());
                kGMusicForUI.setSource(playlistMusics.get(i).getSource());
                kGMusicForUI.setAddTime(playlistMusics.get(i).getAddTime());
                kGMusicForUI.setSortWeight(playlistMusics.get(i).getSortWeight());
                kGMusicForUI.setHqHash(playlistMusics.get(i).getHqHash());
                kGMusicForUI.setHqSize(playlistMusics.get(i).getHqSize());
                kGMusicForUI.setSqHash(playlistMusics.get(i).getSqHash());
                kGMusicForUI.setSqSize(playlistMusics.get(i).getSqSize());
                kGMusicForUI.setH320HashValue(playlistMusics.get(i).getHash320());
                kGMusicForUI.setSize320(playlistMusics.get(i).getSize320());
                kGMusicForUI.setHash128(playlistMusics.get(i).getHash128());
                kGMusicForUI.setSize128(playlistMusics.get(i).getSize128());
                kGMusicForUI.setDuration(playlistMusics.get(i).getDuration());
                // The && binds tighter than ||, so this reads !forceRemote || (cachedCount > 0 &&
                // valid user id > 0). When remote is not forced, every song is tagged as a
                // collection entry. When it is forced, songs are tagged only if cachedCount is
                // positive and a user is logged in.
                if (!this.forceRemote || this.cachedCount > 0 && UserPrefs.getValidUserId() > 0L) {
                    kGMusicForUI.setPlaylistId(CloudPlaylistManager2.getInstance().getCloudListId(this.playlistName, this.playlistType));
                    kGMusicForUI.setSourceType(10005);
                    kGMusicForUI.setSource("collection");
                }
                kGMusicForUI.setCloudInfo(MusicCloudManager.getInstance().getCloudInfo(playlistMusics.get(i).getMusic()));
                fillMusicInfo(kGMusicForUI);
                arrayList.add(kGMusicForUI);
                if (this.listAdapter.getPlayingSongs().contains(kGMusicForUI)) {
                    this.listAdapter.getPlayingSongs().remove(kGMusicForUI);
                }
                // z2 limits local marking to the first song that matches the current playback;
                // later matches are skipped.
                if (!z2 && PlaybackServiceUtil.comparePlaySongAndInputSong(kGMusicForUI)) {
                    ArrayList<KGMusicForUI> arrayList2 = new ArrayList<>();
                    arrayList2.add(kGMusicForUI);
                    ScanUtil.setupLocalMark(arrayList2, true);
                    z2 = true;
                }
                i++;
            }
            // A single leftover playing-song entry is cleared, but two or more leftovers are kept.
            if (this.listAdapter.getPlayingSongs().size() == 1) {
                this.listAdapter.getPlayingSongs().clear();
            }
            EncryptedMusicChecker.checkEncryptedMusicList(arrayList, this.playlistId);
            requestReload(arrayList, this.playlistId, false);
            // Sort mode 6 syncs a copy of the list, so later changes to arrayList do not reach the
            // sync.
            if (this.sortMode == 6) {
                DownloadCacheDao.syncSongs(new ArrayList(arrayList));
            }
            // Pending messages of the same code are removed first, so only the newest list reaches
            // the UI. z selects code 17, otherwise 12.
            UiHandler uiHandler = this.uiHandler;
            if (uiHandler != null) {
                if (z) {
                    uiHandler.removeMessages(17);
                    this.uiHandler.obtainMessage(17, arrayList).sendToTarget();
                    return;
                }
                uiHandler.removeMessages(12);
                this.uiHandler.obtainMessage(12, arrayList).sendToTarget();
            }
        }
    }

    /**
     * A zero playlistId is first resolved from listId, source and kind before the playlist is
     * loaded. cachedCount stays unchanged if no playlist loads.
     */
    private void loadPlaylistData() {
        if (this.playlistId == 0) {
            this.playlistId = KGPlayListDao.findPlaylistId(this.listId, this.listSource, 2, this.listKind);
        }
        loadPlaylist();
        Playlist playlist2 = this.playlist;
        if (playlist2 != null) {
            this.cachedCount = playlist2.getListId();
        }
    }

    /**
     * A name is taken only when the fetch returns status 1; any other result leaves listUserName
     * as it was.
     */
    private void fetchUserInfo() {
        com.zaltatro.common.userCenter.UserCenterProfile userInfo = new UserInfoFetcher().fetchUserInfoById(this.listId, 1, 0);
        if (userInfo != null && userInfo.getStatus() == 1) {
            this.listUserName = userInfo.getTargetNickName();
            waitForFragmentFirstStart();
            sendDataMessage(8);
        } else if (DebugLog.isDebug) {
            DebugLog.error("test", "获取用户信息是空--listUserId===" + this.listId);
        }
    }

    /** Whether the songs of a list marked for offline play download at once: while the network suits offline downloads. */
    public static boolean isAutoOfflineEnabled() {
        return isNetworkUsable();
    }

    public static boolean isNetworkUsable() {
        int offlinePlayNetType = AudioEffectPreferences.getInstance().getOfflinePlayNetType();
        String netType = SystemUtils.getNetworkType(KGApplication.getContext());
        boolean z = true;
        // With offline play type 0, only "wifi" counts as usable. With any other type, the app
        // must be online and the type must be neither "unknown" nor "nonetwork". For example, type
        // 0 on mobile data gives false, while type 1 on mobile data while online gives true.
        if (offlinePlayNetType != 0 ? !EnvManager.isOnline() || "unknown".equals(netType) || "nonetwork".equals(netType) : !"wifi".equals(netType)) {
            z = false;
        }
        if (DebugLog.isDebug) {
            DebugLog.print("当前用户网络为:" + netType + ",设置离线的网络为" + offlinePlayNetType + ",flag：" + z);
        }
        return z;
    }

    /**
     * Handles a deletion broadcast. Only a broadcast carrying this fragment's positive playlist id
     * edits the list; any other id just redraws the adapter. Songs are matched by mix id when it
     * is positive, otherwise by hash.
     */
    private void onSongsDeleted(Intent intent) {
        try {
            String[] stringArrayExtra = intent.getStringArrayExtra("del_cloud_mixids");
            String[] stringArrayExtra2 = intent.getStringArrayExtra("del_cloud_mixid_is_0_only_hash");
            List<KGMusicForUI> e = this.listAdapter.getDatas();
            long longExtra = intent.getLongExtra("playlistId", 0L);
            if (this.playlistId != longExtra || this.playlistId <= 0) {
                if (this.listAdapter != null) {
                    this.listAdapter.notifyDataSetChanged();
                }
            } else if (e != null && e.size() > 0) {
                List arrayList = new ArrayList();
                HashMap hashMap = new HashMap();
                HashMap hashMap2 = new HashMap();
                // Null entries are skipped. Two songs with the same key keep only the later one in
                // the map, but removeAll still drops every element equal to it.
                for (KGMusicForUI kGMusicForUI : e) {
                    if (kGMusicForUI != null) {
                        if (kGMusicForUI.getMixId() > 0) {
                            hashMap.put(String.valueOf(kGMusicForUI.getMixId()), kGMusicForUI);
                        } else {
                            hashMap2.put(kGMusicForUI.getHashValue(), kGMusicForUI);
                        }
                    }
                }
                if (stringArrayExtra != null && stringArrayExtra.length > 0) {
                    for (String str : stringArrayExtra) {
                        if (hashMap.containsKey(str)) {
                            arrayList.add(hashMap.get(str));
                        }
                    }
                }
                if (stringArrayExtra2 != null && stringArrayExtra2.length > 0) {
                    for (String str2 : stringArrayExtra2) {
                        if (hashMap2.containsKey(str2)) {
                            arrayList.add(hashMap2.get(str2));
                        }
                    }
                }
                TimeCostLogger.getInstance().begin("before delete");
                // Large deletions reload the list instead of removing songs in place.
                if (arrayList.size() <= 50) {
                    // Songs are removed from both the adapter data and musicList, then re-sorted
                    // with the current mode before the adapter is reset.
                    e.removeAll(arrayList);
                    this.musicList.removeAll(arrayList);
                    TimeCostLogger.getInstance().log("remove all finish,size :" + arrayList.size());
                    sortByMode(this.sortMode, e);
                    this.listAdapter.setData(e);
                    updateListDelegate();
                    this.listAdapter.setTotalCount(this.musicList.size());
                } else {
                    TimeCostLogger.getInstance().log("reget data");
                    if (this.playlist != null && this.playlistId > 0) {
                        sendWorkMessage(9);
                    }
                }
            }
        } catch (Exception unused) {
            // Any failure while removing in place falls back to the same full reload used for
            // large deletions, as long as a playlist with a positive id is loaded.
            if (this.playlist != null && this.playlistId > 0) {
                sendWorkMessage(9);
            }
        }
        // In search mode the header shows the match count, or the no-result text when the count is
        // zero, and the empty-state logic below is skipped.
        if (this.isSearchMode) {
            int c = this.listAdapter.getDataCount();
            TextView textView = this.headerTextView;
            String string = getString(com.zaltatro.common.R.string.no_search_result);
            if (c > 0) {
                string = "搜索到" + c + "首歌曲";
            }
            textView.setText(string);
            return;
        }
        refreshSongCountFromAdapter();
        refreshValidSongs();
        refreshSongCount();
        // With an empty list, sync disabled wins first. Next comes the "我喜欢" playlist of type 0.
        // Every other playlist gets the add-songs state.
        if (this.listAdapter.getDataCount() == 0) {
            if (!LocalMusicActions.isSyncEnabled()) {
                showSyncFailedState();
            } else if (!"我喜欢".equals(this.playlistName) || this.playlistType != 0) {
                showAddSongsState();
            } else {
                showFavoriteState();
            }
        }
    }

    private void updateListDelegate() {
        List<KGMusicForUI> list;
        // list.size() is never negative, so musicList's size is shown exactly when search mode is
        // on and musicList is non-null. Otherwise the count comes from the adapter.
        if (!this.isSearchMode || (list = this.musicList) == null || list.size() < 0) {
            refreshSongCountFromAdapter();
        } else {
            showSongCount(this.musicList.size());
        }
        // The adapter is attached on the UI thread, so this method can be called from other
        // threads; getActivity() must still be non-null here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyCloudMusicListFragment.this.getListDelegate().setAdapter(MyCloudMusicListFragment.this.listAdapter);
            }
        });
    }

    /**
     * Null or empty lists are skipped.
     */
    private void markLocalSongs(List<KGMusicForUI> list) {
        if (list != null && list.size() != 0) {
            ScanUtil.setupLocalMark(list, false);
        }
    }

    private void scanSongsInBackground(ArrayList<KGMusicForUI> arrayList) {
        this.mLoadSubscription = Observable.just((Object) arrayList).observeOn(Schedulers.newThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                scanInBatches((List) o);
            }

            // The UI receives one list of scanned songs under code 29, replacing any pending one.
            // A list of 7 songs is marked as one batch of 7. An empty list still posts an empty
            // result.
            public void scanInBatches(List<KGMusicForUI> list) {
                int size = list.size();
                ArrayList batch = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    if (batch.size() == 10) {
                        long currentTimeMillis = System.currentTimeMillis();
                        MyCloudMusicListFragment.this.markLocalSongs(batch);
                        ArrayList scanned = new ArrayList<>();
                        scanned.addAll(batch);
                        batch.clear();
                        if (DebugLog.isDebug) {
                            DebugLog.debug("qrlLog",
                                    "scan 10 song coast time :" + (System.currentTimeMillis() - currentTimeMillis));
                        }
                        // Posting waits until the fragment has first started, so the UI message is
                        // not handled before that.
                        MyCloudMusicListFragment.this.waitForFragmentFirstStart();
                        MyCloudMusicListFragment.this.uiHandler.removeMessages(29);
                        MyCloudMusicListFragment.this.uiHandler.obtainMessage(29, scanned).sendToTarget();
                        return;
                    }
                    batch.add(list.get(i));
                }
                long currentTimeMillis = System.currentTimeMillis();
                ArrayList scanned = new ArrayList<>();
                if (batch.size() > 0) {
                    MyCloudMusicListFragment.this.markLocalSongs(batch);
                    scanned.addAll(batch);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("qrlLog",
                                "scan " + batch.size() + " coast time :"
                                + (System.currentTimeMillis() - currentTimeMillis));
                    }
                    batch.clear();
                }
                MyCloudMusicListFragment.this.waitForFragmentFirstStart();
                MyCloudMusicListFragment.this.uiHandler.removeMessages(29);
                MyCloudMusicListFragment.this.uiHandler.obtainMessage(29, scanned).sendToTarget();
            }
        });
    }

    /**
     * Runs only in sort mode 6 with a non-empty list. An unfinished earlier sync is unsubscribed,
     * so only the latest list is written and reported under code 25.
     */
    private void saveSongsToDb(ArrayList<KGMusicForUI> arrayList) {
        if (arrayList != null && !arrayList.isEmpty() && this.sortMode == 6) {
            Subscription subscription = this.mDbSubscription;
            if (subscription != null && !subscription.isUnsubscribed()) {
                this.mDbSubscription.unsubscribe();
            }
            this.mDbSubscription = Observable.just((Object) arrayList).observeOn(Schedulers.newThread()).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    saveAndNotify((List) o);
                }

                public void saveAndNotify(List<KGMusicForUI> list) {
                    DownloadCacheDao.syncSongs(list);
                    MyCloudMusicListFragment.this.waitForFragmentFirstStart();
                    MyCloudMusicListFragment.this.uiHandler.removeMessages(25);
                    MyCloudMusicListFragment.this.uiHandler.obtainMessage(25, list).sendToTarget();
                }
            });
        }
    }

    /**
     * Records a different page state for visible and hidden.
     */
    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        if (z) {
            UserPrefs.setKey10082Value(2004);
        } else {
            UserPrefs.setKey10082Value(2006);
        }
    }

    /**
     * Handlers are cleared of callbacks and messages, and the drag list's listeners and adapter
     * are detached, so nothing queued or registered here runs against the destroyed view. EventBus
     * and the broadcast receiver are unregistered to balance their registration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MusicCloudBackupManager.getInstance().cancelPendingRequests();
        getLocationViewDeleagate().setNewSongPositionPending(false);
        if (DebugLog.isDebug) {
            DebugLog.debug("tnx_repace", "destory ");
        }
        stopExposeThread();
        Subscription subscription = this.mLoadSubscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        PlaylistActions.cancelLoading(this.loadInfo);
        delayHideFloatLetter(0);
        this.dataManager.release();
        EventBus.getDefault().unregister(this);
        CloudMusicListAdapter cloudMusicListAdapter = this.listAdapter;
        if (cloudMusicListAdapter != null) {
            cloudMusicListAdapter.release();
        }
        Subscription subscription2 = this.mRefreshSubscription;
        if (subscription2 != null) {
            subscription2.unsubscribe();
        }
        RxUtils.unsubscribe(this.airecSubscription, this.copyrightSubscription, this.copyrightRefreshSubscription);
        clearDelegates();
        getKGPullListDelegate().getDragListView().setAdapter(null);
        getKGPullListDelegate().getDragListView().setDropListener(null);
        getKGPullListDelegate().getDragListView().setDragScrollProfile(null);
        getKGPullListDelegate().getDragListView().setDragActionListener(null);
        getKGPullListDelegate().getDragListView().setDragListener(null);
        getTitleDelegate().setTitleBarCallback((TitleDelegate.TitleBarCallback) null);
        UiHandler dataHandler = this.uiHandler;
        if (dataHandler != null) {
            dataHandler.removeCallbacksAndMessages(null);
        }
        MessageHandler messageHandler2 = this.messageHandler;
        if (messageHandler2 != null) {
            messageHandler2.removeCallbacksAndMessages(null);
        }
        MessageDialog messageDialog = sPopDialog;
        if (messageDialog != null && messageDialog.isShowing()) {
            sPopDialog.dismiss();
        }
        SkinMainFramLyout skinMainFramLyout = this.headerLayout2;
        if (skinMainFramLyout != null) {
            skinMainFramLyout.reset();
            this.headerLayout2.setOnClickListener(null);
        }
        EnvManager.setSeleteIsUseID(false);
        BroadcastHelper.unregisterReceiver(this.actionReceiver);
        Subscription subscription3 = this.pendingSubscription;
        if (subscription3 != null) {
            subscription3.unsubscribe();
        }
    }

    /**
     * Background subscriptions call this before posting to uiHandler.
     */
    @Override
    public void waitForFragmentFirstStart() {
        super.waitForFragmentFirstStart();
    }
    private View rootView;
    private int listCount;
    String fromUserName;
    public TextView songCountView;
    private LayBtnTextView layButton;
    private View shadowView;
    private View maskView;
    public View headerBar;
    private View messageLayout;
    private TextView introTextView;
    public TextView titleText;
    private boolean aiRecShown;
    private View aiRecDivider;
    protected int pageType;
    private boolean shouldLoadCover;
    private boolean aiRecAdded;
    private View aiRecView;
    private View aiRecCard;
    private LoadInfo cloudDelegate;
    private KGTransTextView playlistTitleView;
    private KGTransTextView fromUserView;
    private View playAllBar;
    private View batchBar;
    private UserLiveLayout userLiveLayout;
    private int totalCount;
    private int playMode;
    private String fromSource;
    private int markedStart;
    private int markedEnd;

    /**
     * This is the UI-side dispatcher keyed on msg.what. Every branch touches views or the adapter,
     * so it must run on the main thread.
     */
    private void dispatchMessage2(Message msg) {
        switch (msg.what) {
            case 1:
                updateEditModeViews(true);
                showContentView();
                // The list is sorted before it reaches the adapter, and the adapter is set only
                // after its data, so the first draw shows the chosen sort order.
                sortByMode(sortMode, musicList);
                this.listAdapter.setData(musicList);
                getKGPullListDelegate().setAdapter(this.listAdapter);
                setActionEnabled(canEditPlaylist());
                refreshView();
                // This is one-time work after a load that was asked to refresh. It ends the load
                // info, reports the song count and opening source, and loads the extra header and
                // related info. Clearing mNeedRefresh and isFirstLoad3 keeps it from running on
                // later messages 1.
                if (mNeedRefresh) {
                    PlaylistActions.setLoadingSuccess(cloudDelegate);
                    isFirstLoad3 = false;
                    mNeedRefresh = false;
                    PlaylistTabHelper helper = new PlaylistTabHelper("42127");
                    int count = (musicList == null) ? 0 : musicList.size();
                    helper.setCount(count);
                    helper.report();
                    // The main-state source path gets "/主态" appended, so "X" becomes "X/主态".
                    String sourcePath = getSourcePath() + (isMainState ? "/主态" : "");
                    PlaylistActions.reportOpenList(sourceKey, sourcePath, musicList.size(), sourceType2);
                    updatePlaylistStats();
                    requestHeadInfo();
                    checkShowGuide();
                }
                updateHeaderState();
                if (DebugLog.DEBUG)
                    DebugLog.log("BLUE-MyCloudMusicListFragment", "loading success, content view should have been shown");
                // The list view is refreshed only while the location view is not showing.
                getLocationViewDeleagate().locateMusicWithFlag(this.listAdapter.getDatas(), true, true, isLocateEnabled());
                if (getKGPullListDelegate() != null && !getLocationViewDeleagate().isShowing()) {
                    ViewUtils2.refreshListView(getKGPullListDelegate().getListView());
                }
                // The list jumps to the playing song only when this playlist is the one being
                // played. A negative converted position means there is nothing to select, and the
                // selection is left as it was.
                if (SettingPreferences.getInstance().getCurrentPlayList() == playlistId) {
                    if (listAdapter != null) {
                        int pos = DataChecks.toListPosition(listAdapter.getPlayingPosition());
                        if (pos >= 0) {
                            getKGPullListDelegate().getListView().setSelection(pos);
                        }
                    }
                }
                playMusicList(musicList);
                updateLetterBarState();
                refreshSongCountFromList();
                // Message 3 fills in the title and intro and then posts message 4 to load the
                // cover, so a successful load always chains 1, 3, 4.
                sendDataMessage(3);
                updateLetterBar(sortMode);

                if (getArguments().getBoolean("from_html5", false)) {
                    musicList.size();
                }

                sendScrollMessage(listAdapter.getCount());

                // The title text is visible only for a private list when wifi auto-download is
                // available.
                titleTextView.setVisibility(isPrivateList && isWifiAutoDownloadAvailable() ? View.VISIBLE : View.GONE);
                if (billDetailHelper != null) {
                    billDetailHelper.load();
                }
                updateBottomBarVisibility();
                showNotEnoughSongsDialog();
                break;
            // The list is re-sorted and rebound, and nothing happens if the list or the adapter is
            // null. Message 18 does the same and also refreshes the view.
            case 2:
                if (musicList != null && this.listAdapter != null) {
                    sortByMode(sortMode, musicList);
                    this.listAdapter.setData(musicList);
                    getKGPullListDelegate().setAdapter(this.listAdapter);
                    updateLetterBarState();
                    refreshSongCountFromList();
                }
                break;
            // Any exception while filling in the title or intro is logged and swallowed. Because
            // of that, the cover load in message 4 is posted only if every earlier step succeeded.
            case 3:
                if (playlist != null) {
                    try {
                        playlistTitleView.setText(playlist.getListName());
                        playlistName = playlist.getListName();
                        updateCreatorText();
                        introTextView.setVisibility(!isFavoriteList() && !isDefaultFavList() ? View.VISIBLE : View.GONE);
                        // An empty intro shows a placeholder text instead of a blank line.
                        introTextView.setText(TextUtils.isEmpty(playlist.getIntro()) ? "暂无歌单简介" : playlist.getIntro());
                        sendDataMessage(4);
                    } catch (Exception e) {
                        DebugLog.printException(e);
                    }
                }
                break;
            // Cover loading. Playlists with source 2, or list type 0, use the 400-size URL. All
            // others use getUrl(0). If there is no playlist or getUrl(76) is empty, the default
            // cover is used without a request.
            case 4:
                if (DebugLog.DEBUG) {
                    DebugLog.log("BLUE-MyCloudMusicListFragment", "MSG_SHOW_LIST_IMAGE ");
                }
                try {
                    if (playlist != null && !TextUtils.isEmpty(playlist.getUrl(76))) {
                        if (DebugLog.DEBUG) {
                            DebugLog.debug("tianPath", "mycloud --source + " + listKind + "---path:" + playlist.getUrl(-1));
                        }
                        String url;

                        if (playlist.getSource() == 2) {
                            url = playlist.getSizedUrl(400, true);
                        } else {
                            if (playlist.getListType() == 0) {
                                url = playlist.getSizedUrl(400, true);
                            } else {
                                url = playlist.getUrl(0);
                            }
                        }

                        // A failed load or a recycled bitmap falls back to the default cover.
                        // imageLoading is cleared only when a usable bitmap arrives.
                        Glide.with(this).load(CounterSignUtils.formatImageUrl(url)).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Exception e_1, Drawable drawable) {
                                super.onLoadFailed(e_1, drawable);
                                updateDefaultCover();
                            }

                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    drawableLoaded = false;
                                    setCoverBitmap(bitmap);
                                    imageLoading = false;
                                    return;
                                }
                                updateDefaultCover();
                            }
                        });

                    } else {
                        updateDefaultCover();
                    }
                    break;

                } catch (Exception e) {
                    DebugLog.printException(e);
                }
                break;
            // Skipped while searching so the search results are not replaced.
            case 6:
                if (!isSearchMode)
                    refreshView();
                break;
            // The source user is shown only for a non-empty name that is not the literal string
            // "null". While the live layout is visible, the handler returns and leaves
            // fromUserView unchanged.
            case 8:
                updateCreatorText();
                if (!TextUtils.isEmpty(fromUserName) && !"null".equals(fromUserName)) {
                    if (userLiveLayout != null && userLiveLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    fromUserView.setVisibility(View.VISIBLE);
                    break;
                }
                fromUserView.setVisibility(View.GONE);
                break;
            case 9:
                showSyncFailedState();
                break;
            // The first-load flag is passed once and then cleared, so only the first message 12
            // after message 17 is treated as a first load.
            case 12:
                refreshMusics((List<KGMusicForUI>) msg.obj, isFirstLoad3);
                isFirstLoad3 = false;
                break;
            case 14:
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                break;
            case 15:
                if (titleView != null) {
                    titleView.setVisibility(View.GONE);
                }
                if (hintText != null) {
                    hintText.setVisibility(View.GONE);
                }
                if (messageLayout != null) {
                    messageLayout.setVisibility(View.GONE);
                }
                break;
            case 16:
                updateLetterBar(sortMode);
                break;
            // Message 17 is the initial data delivery. It sets isFirstLoad3 before refreshMusics
            // and clears lastCount afterwards. shouldLoadCover is read before refreshMusics runs,
            // so the cover decision uses the value at message time.
            case 17: {
                isFirstLoad3 = true;
                boolean loadCover = shouldLoadCover;
                List<KGMusicForUI> musics = (List<KGMusicForUI>) msg.obj;
                refreshMusics(musics, true);
                hasInitialized = true;
                if (uiHandler != null) {
                    // The side bar is refreshed again 500 ms later through message 16, which only
                    // calls updateSideBar.
                    uiHandler.sendEmptyMessageDelayed(16, 500L);
                }
                if (musics != null && musics.size() > 0) {
                    sendScrollMessage(musics.size());
                }
                lastCount = 0;
                // The scroll listener is called with zero visible and total counts so it
                // recomputes from the current first visible position.
                if (this.scrollListener != null)
                    scrollListener.onScroll(getKGPullListDelegate().getListView(),
                        getKGPullListDelegate().getListView().getFirstVisiblePosition(), 0, 0);
                if (loadCover) {
                    sendDataMessage(4);
                }
                if (playlist != null) {
                    setActionEnabled(canEditPlaylist());
                }
                break;
            }
            case 18:
                if (musicList != null && this.listAdapter != null) {
                    sortByMode(sortMode, musicList);
                    this.listAdapter.setData(musicList);
                    getKGPullListDelegate().setAdapter(this.listAdapter);
                    updateLetterBarState();
                    refreshSongCountFromList();
                    refreshView();
                }
                break;
            // An empty or null payload keeps the adapter's current data, but the adapter is still
            // re-set and the append hooks still run.
            case 19: {
                List<KGMusicForUI> musics = (List<KGMusicForUI>) msg.obj;
                if (musics != null && musics.size() > 0) {
                    this.listAdapter.setData(musics);
                }
                getKGPullListDelegate().setAdapter(this.listAdapter);
                onDataAppended();
                refreshAfterAppend();
                break;
            }
            // The play mode is applied only for a logged-in user, meaning a valid id greater than
            // zero.
            case 20:
                if (UserPrefs.getValidUserId() > 0L) {
                    getPlayModeDelegate().updatePlayMode(playMode);
                }
                break;
            case 21:
                enterEditMode();
                break;
            case 22:
                showProgressDialog();
                break;
            case 23:
                dismissProgressDialog();
                break;
            // Outside search mode the list is reloaded from msg.obj. In search mode only a redraw
            // happens, so the shown search results stay.
            case 25:
                if (listAdapter != null) {
                    if (!isSearchMode) {
                        refreshMusics((List<KGMusicForUI>) msg.obj, false);
                        break;
                    }
                    listAdapter.notifyDataSetChanged();
                }
                break;
            // The progress dialog is dismissed on both paths. The karaoke recording opens only
            // when the song has an accompaniment id; otherwise a toast is shown.
            case 27: {
                dismissProgressDialog();
                KGMusic music = (KGMusic) msg.obj;
                if (music != null && !TextUtils.isEmpty(music.getAccompanyHash())) {
                    RoomEnterUtil.goRecord(music.getSongName(), music.getSingerName(), music.getHash(), getActivity(),
                            "ktv_ting_isonglist_gorecord",
                            SourcePathTracer.getInstance().append(getSourcePath()).append("网络收藏").toString(),
                            music.getMixId(), music.getAlbumIdString());
                    break;
                }
                showToast("该歌曲暂不支持K歌");
                break;
            }
            // Each selected position is inserted for playback in selection order. A
            // PlaybackException on one song is logged and the rest still run. The selection is
            // always cleared afterwards, and selectedPositions must not be null here.
            case 28: {
                Initiator initiator = Initiator.create(getPageKey());
                for (Integer position : selectedPositions) {
                    KGMusicForUI music = this.listAdapter.getMusicAt(position);
                    EncryptedMusicChecker.checkForceDownloadMusic(music);
                    try {
                        PlaybackServiceUtil.insertPlay(getContext().getApplicationContext(), music, false, initiator,
                                getContext().getMusicFeesDelegate());
                    } catch (PlaybackException e) {
                        DebugLog.printException(e);
                    }
                }
                selectedPositions.clear();
                break;
            }
            // arg1 == 1 also resets the marked range, and -1 means no mark. The adapter's items
            // are then updated from msg.obj.
            case 29:
                if (msg.arg1 == 1) {
                    markedStart = -1;
                    markedEnd = -1;
                }
                if (listAdapter != null) {
                    listAdapter.updateItems((List<KGMusicForUI>) msg.obj);
                    listAdapter.notifyDataSetChanged();
                }
                break;
            // Only an ArrayList payload is handled, and other types are ignored. An empty list
            // shows the no-result view.
            case 30:
                if (msg.obj instanceof ArrayList) {
                    ArrayList musics = (ArrayList) msg.obj;
                    if (musics != null && musics.size() > 0) {
                        showSearchResult(musics, true);
                    } else
                        showNoSearchResult();
                }
                break;
            case 31:
                if (displayMusics != null && this.listAdapter != null) {
                    showSearchResult(displayMusics, false);
                }
                break;
            case 32:
                scrollToSelection(msg.arg1, isSearchMode, false);
                break;
            case 33:
                refreshListLayout(msg.arg1);
                break;
            // The float letter is hidden before it is removed.
            case 34:
                if (floatLetterView != null) {
                    floatLetterView.setVisibility(View.GONE);
                    removeFloatLetter();
                }
                break;
            // The reload happens only if a reload was flagged earlier.
            case 35:
                if (needReload) {
                    reloadList(false);
                }
                break;
            // The condition groups as (network available and logged in) or local music enabled.
            // Only a playlist named "我喜欢" is reopened, and only if the DAO finds it. If it is not
            // found, or the condition fails, the sync-failed state is shown instead.
            case 36:
                if (DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext()) && UserPrefs.getValidUserId() > 0L
                        || LocalMusicActions.isEnabled()) {
                    if ("我喜欢".equals(playlistName)) {
                        Playlist myLoveList = KGPlayListDao.getPlaylistByName("我喜欢", 2);
                        if (myLoveList != null) {
                            startFragmentFromRecent(MyCloudMusicListFragment.class, PlaylistActions.buildPlaylistBundle(myLoveList));
                            break;
                        }
                        showSyncFailedState();
                    }
                    break;
                }
                showSyncFailedState();
                return;
            // The entry view is inflated once and reused. It is added to aiRecContainer at most
            // once, as tracked by aiRecAdded, and removed when hidden. The subscription is kept in
            // airecSubscription. Without a list view the handler returns and does nothing.
            case 37:
                if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null) {
                    if (aiRecView == null) {
                        aiRecView = this.getContext().getLayoutInflater().inflate(R.layout.avb, null);
                        SkinCommonIconText aiRecTextView = (SkinCommonIconText) aiRecView.findViewById(R.id.i8n);
                        aiRecTextView.setCanAlpha(false);
                        aiRecTextView.setSkinColorType(SkinColorType.SECONDARY_TEXT);
                        aiRecCard = aiRecView.findViewById(R.id.i8m);
                        aiRecClose = aiRecView.findViewById(R.id.i8o);
                        aiRecClose.setOnClickListener(this);
                        aiRecDivider = aiRecView.findViewById(R.id.i8r);
                    }
                    // the entry check runs on an io thread, the views are updated on the main thread
                    airecSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, Boolean>() {
                        @Override
                        public Boolean call(Object o) {
                            return (AudioEffectPreferences.getInstance().isPersonFmEnabled()
                                    && AiRecHelper.shouldShowEntry(airecFlag, isFavoriteList()));
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean visible) {
                            if (visible) {
                                aiRecShown = true;
                                aiRecCard.setOnClickListener(MyCloudMusicListFragment.this);
                                aiRecCard.setVisibility(View.VISIBLE);
                                aiRecView.setVisibility(View.VISIBLE);
                                tryReportAirec(false);
                                // The edit state is refreshed before the entry is first added to
                                // the container.
                                if (!aiRecAdded) {
                                    refreshEditState();
                                    if (aiRecContainer != null)
                                        aiRecContainer.addView(aiRecView);
                                    aiRecAdded = true;
                                }
                            } else {
                                aiRecShown = false;
                                aiRecView.setVisibility(View.GONE);
                                aiRecCard.setVisibility(View.GONE);
                                if (aiRecAdded && aiRecView != null && aiRecContainer != null) {
                                    aiRecContainer.removeView(aiRecView);
                                    aiRecAdded = false;
                                }
                            }
                        }
                    });
                    break;
                }
                return;
            default:
                break;
        }
    }

    private volatile boolean feeStatusFinished;
    private boolean isLoaded;

    private ChoiceDialog loadingHelper;
    private Subscription labelSubscription;
    private int loadIndex;
    private boolean mIsRefreshing;
    private Subscription copyrightSubscription;
    private Subscription copyrightRefreshSubscription;
    private boolean copyrightNeedsRefresh;

    private void loadLabelSongs() {
        if (!isVisibleFlag) {
            return;
        }
        if (this.isLoadingLabel) {
            return;
        }
        // The gate is cleared before the async request so scroll callbacks cannot start a second
        // one. onError reopens it for a retry, and showLabelSongs reopens it only when another
        // page exists.
        this.isVisibleFlag = false;
        // fetch the next page of label songs and append them below the playlist
        if (PlaylistActions.isDefaultNameEmptyAlt(playlistType, playlistName)) {
            boolean personFMidea = IpcSwitches.getSwitch(156, true);
            // Returning here leaves isVisibleFlag false, so later calls return at the first check.
            // Switch 156 counts as on when it is not set.
            if (!AudioEffectPreferences.getInstance().isPersonFmEnabled() || !personFMidea) {
                return;
            }
            // Any earlier label request is cancelled first, so two pages never arrive out of
            // order.
            RxUtils.unsubscribeAll(this.labelSubscription);
            this.labelSubscription = Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object t) {
                    subscribeSongs((Subscriber) t);
                }

                public void subscribeSongs( Subscriber<? super ArrayList<KGMusicForUI>> subscriber) {
                    // Song ids are joined with commas, for example 11, 22, 33 becomes "11,22,33".
                    // The trailing comma is only removed when at least one id was appended.
                    StringBuilder sbHashList = new StringBuilder();
                    if (ListUtils.isNotEmpty(musicList)) {
                        for (KGMusicForUI kgMusic : musicList) {
                            sbHashList.append(kgMusic.getSongId());
                            sbHashList.append(",");
                        }
                        sbHashList.deleteCharAt(sbHashList.length() - 1);
                    }

                    try {
                        // The loading flag is set on the io thread but cleared on the main thread,
                        // in onError or showLabelSongs.
                        isLoadingLabel = true;
                        ArrayList<KGMusicForUI> musics = LabelSongLoader.fetch(getSourcePath(), playlistName, sbHashList.toString(), labelPageIndex, 20);
                        if (DebugLog.isDebug()) {
                            DebugLog.log("labelSong", "load label songs size " + (musics != null ? musics.size() : 0) + " pageIndex:"
                                    + labelPageIndex);
                        }
                        subscriber.onNext(musics);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    isVisibleFlag = true;
                    isLoadingLabel = false;
                }

                @Override
                public void onNext(Object o) {
                    showLabelSongs((ArrayList) o);
                }

                public void showLabelSongs(ArrayList<KGMusicForUI> kgMusics) {
                    isLoadingLabel = false;
                    // The first label page replaces the extra rows and later pages are appended.
                    if (listAdapter.getExtraDatas().size() == 0) {
                        listAdapter.setDatas(kgMusics);
                    } else {
                        listAdapter.appendDatas(kgMusics);
                    }
                    listAdapter.notifyDataSetChanged();
                    if (ListUtils.isNotEmpty(kgMusics)) {
                        KGPullListView listView = getKGPullListDelegate().getListView();
                        int lastPos = listView.getLastVisiblePosition();
                        int screenH = DisplayUtils.getScreenHeight(context);
                        int listIH = DisplayUtils.getDimensionPixelSize(context, com.zaltatro.common.R.dimen.list_item_height);
                        int barH = bottomBarView.getHeight();
                        // Estimated content height is one item height per data row plus three
                        // extra rows, plus the bottom bar. For example, 30 rows at 60px give 60 *
                        // 33 = 1980, plus a 100px bar is 2080, which is more than a 1920px screen,
                        // so scrolling is allowed.
                        boolean canRefresh = (listIH * (listAdapter.getDataCount() + 3) + barH) > screenH;
                        // When the last visible row lies past the playlist's own rows, the list is
                        // moved down one row so the appended label songs come into view. This only
                        // happens when the content is taller than the screen.
                        if (lastPos > (listAdapter.getDataCount() - 1) && canRefresh) {
                            listView.setSelection(listView.getFirstVisiblePosition() + 1);
                        }

                        // LabelSongLoader.nextPageIndex is static state updated by fetch. Further
                        // pages are only allowed when it moved past the page just requested, which
                        // stops repeated requests for the same page.
                        if (LabelSongLoader.nextPageIndex > labelPageIndex) {
                            labelPageIndex = LabelSongLoader.nextPageIndex;
                            isVisibleFlag = true;
                        } else {
                            isVisibleFlag = false;
                        }
                    } else {
                        // An empty page ends paging for this fragment.
                        isVisibleFlag = false;
                    }
                }
            });
        }
    }

    public void onEventBackgroundThread(TimeSpan timeSpan) {
        // Only events whose millis equal this playlist's id are acted on.
        if (timeSpan == null || timeSpan.getMillis() != playlistId) {
            return;
        }
        PlaylistActions.openReplaceMusicList(this, getSourcePath(),
                (int) timeSpan.getMillis(), pendingDownloads, playlist);
    }

    /**
     * Handles fee changes for a song of this playlist. Buyable songs are removed, others are
     * updated in place.
     */
    public void onEventBackgroundThread(FeeItem feeItem) {
        final int position = feeItem.getPosition();
        // The event's position is compared with the playlist's list id, so events for other lists
        // are ignored.
        if (position != this.playlist.getListId()) {
            return;
        }

        final int count = feeItem.getCount();
        final boolean canBuy = feeItem.isCanBuy();
        final CloudMusicItem song = feeItem.getSong();
        song.setPosition(position);
        song.setCount(count);
        song.getMusic().setCount(count);

        // The playlist is read again from the database by playlistId. This local variable hides
        // the field of the same name.
        final Playlist playlist = KGPlayListDao.getPlaylist((long) playlistId);
        if (canBuy) {
            ArrayList<CloudMusicItem> songs = new ArrayList<>();
            songs.add(song);
            CloudDeleteTask deleteTask = new CloudDeleteTask(songs, playlist);
            deleteTask.setShouldPostRefresh(true);
            deleteTask.setShouldPostSync(true);

            ArrayList<Long> ids = new ArrayList<>();
            ids.add((long) song.getFileId());
            // The local row is removed synchronously on this event thread, before the cloud delete
            // task runs on a worker thread.
            PlaylistSongDao.deleteSongs(playlist.getListId(), ids);

            ThreadUtils.runOnWorkerThread(deleteTask);
        } else {
            CloudModifySongThread modifyThread = new CloudModifySongThread(playlist, song);
            modifyThread.saveSongsLocally();
            modifyThread.setNotifyAfterUpdate(true);
            ThreadUtils.runOnWorkerThread(modifyThread);
        }
    }

    /**
     * Rebuilds pendingDownloads from the songs that are both fee limited and blocked. The TimeSpan
     * handler passes this list on.
     */
    public void onEventBackgroundThread(FeeSyncEvent event) {
        final List<Integer> cloudHashes = new ArrayList<>();
        FeesManager.getInstance().createRequest(listAdapter.getMusics())
                .setListener(new FeeCallbacks.ResultListener() {

                    @Override
                    public void onFeesResolved(List<FeeCheckInfo> records) {
                        String tag = "";
                        Iterator iterator = records.iterator();
                        while(iterator.hasNext()) {
                            FeeCheckInfo record = (FeeCheckInfo)iterator.next();
                            KGMusicForUI music = (KGMusicForUI)record.getMusic();
                            music.prepareFee();
                            music.prepareCopyright();
                            if (MusicFeeUtils.isFeeSong(music.getFeeType()) && !MusicFeeUtils.isPlayable(music.getFeeType())) {
                                cloudHashes.add(Integer.valueOf((int) music.getMusicId()));
                            }
                            // tag ends up as the source tag of the last record. An empty record
                            // list leaves it as the initial value.
                            tag = music.getSourceTag();
                        }

                        List<CloudMusicItem> cloudSongList = PlaylistSongDao.queryCloudItems(playlistId, cloudHashes, tag);
                        // The list is cleared before refilling, so it never mixes results from two
                        // syncs.
                        pendingDownloads.clear();

                        // The forbidden count is only written for a non-empty result, so an empty
                        // result leaves the stored count as it was.
                        if (CollectionUtils.isNotEmpty(cloudSongList)) {
                            CloudPlaylistPrefs.getInstance().setForbiddenCount(playlistId, cloudSongList.size());
                        }

                        pendingDownloads.addAll(cloudSongList);
                    }
                }).start();
    }

    /**
     * The fee tip needs permission 0, at least one song and the tag shown.
     */
    private boolean shouldShowFeeTip() {
        return playlist.getPermission() == 0 && playlist.getSongCount() > 0 && FavTagHelper.isTagShown();
    }

    private void updateFeeStatus2() {
        if (DebugLog.enabled) {
            FeesLog.begin("FeesInfoBuilder_updateFeeStatus");
        }

        boolean showFeeTip = this.shouldShowFeeTip();
        this.listAdapter.setShowFeeTip(showFeeTip);
        // The upload happens at most once per fragment instance. Only positive song ids that are
        // not already favorites are sent.
        if (showFeeTip && !this.feeListUploaded) {
            List<Long> hashM64 = new ArrayList<>();
            for (KGMusic m : this.listAdapter.getMusics()) {
                long tmpHash = m.getSongId();
                if (tmpHash > 0L && !FavTagHelper.getInstance().isFavorite(tmpHash)) {
                    hashM64.add(tmpHash);
                }
            }
            this.feeListUploaded = true;
            AddMusicUploader.upload(hashM64);
        }

        FeesManager.getInstance().createRequest(listAdapter.getMusics())
                .setListener(new FeeCallbacks.ResultListener() {

                    @Override
                    public void onFeesResolved(List<FeeCheckInfo> records) {
                        if(DisplayUtils.isNetworkConnected(KGCommonApplication.getContext()) && (!copyrightShown && !FavTagHelper.getInstance().hasShownTag(playlistId)) && ConfigManager.getInstance().getIntValue(AppConstants.CK) == 1) {
                            FavTagHelper.getInstance().markTagShown(playlistId);
                            copyrightSubscription = CopyrightSongHelper.processCopyrightMusic(records, playlistId, new CopyrightSongHelper.CopyrightCallback() {

                                @Override
                                public void onCopyrightResult(List<KGMusic> songList, int listId, int type, int total) {
                                    copyrightShown = true;
                                    copyrightNeedsRefresh = true;
                                    // The list id is kept in pendingWarnCount and later passed to
                                    // checkCopyrightSync.
                                    pendingWarnCount = listId;
                                    // Removing any queued message 3 first debounces it: several
                                    // results within one second produce a single message.
                                    messageHandler.removeMessages(3);
                                    messageHandler.sendEmptyMessageDelayed(3, 1000L);
                                }

                                @Override
                                public void onCopyrightChecked(int total, final List<KGMusicForUI> songs, final int listId, final HashMap<Long, List<KGMusicForUI>> songIdMap) {
                                    // The delete dialog is only offered when the preference allows
                                    // it for this list. It is built on the UI thread.
                                    if (AudioEffectPreferences.getInstance().isShowCloudDeleteLocalDialog(listId)) {
                                        runOnUi(new Runnable() {

                                            @Override
                                            public void run() {
                                                LocalDeleteDialog deleteDialog = new LocalDeleteDialog(getContext(), total, (ArrayList) songs, listId, new DialogClickListener() {

                                                    @Override
                                                    public void onPositiveClick() {
                                                        // Nothing is deleted if the activity is gone by the
                                                        // time the user confirms. The deletion itself runs
                                                        // off the main thread.
                                                        if (DisplayUtils.isActivityAlive(getActivity())) {
                                                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    //delete nocopyright music
                                                                    CopyrightSongHelper.removeSongsFromPlaylist(songs, listId);
                                                                    // A reload via message 9 is only posted for playlist
                                                                    // types 0 and 1 with a positive id.
                                                                    if ((playlistType == 0 || playlistType == 1) && listAdapter != null && playlistId > 0) {
                                                                        sendWorkMessage(9);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onNegativeClick() {
                                                    }

                                                    @Override
                                                    public void onOptionClick(DialogOption option) {
                                                    }
                                                });
                                                deleteDialog.setSourcePage(CopyrightSongHelper.buildSongIdsString(songIdMap)).setSourceFo(getSourcePath()).setCollectionId(sourceKey);
                                                deleteDialog.show();
                                            }
                                        });
                                    }
                                }
                            }, true);
                        } else {
                            ArrayList cloudList = new ArrayList();
                            Iterator iterator = records.iterator();

                            while(iterator.hasNext()) {
                                FeeCheckInfo fee = (FeeCheckInfo)iterator.next();
                                KGMusicForUI music = (KGMusicForUI)fee.getMusic();
                                if(MusicFeeUtils.isFeeSong(music.getFeeType()) && !MusicFeeUtils.isPlayable(music.getFeeType())) {
                                    cloudList.add(music);
                                }
                            }

                            if (CollectionUtils.isNotEmpty(cloudList)) {
                                CloudPlaylistPrefs.getInstance().setForbiddenCount(playlistId, cloudList.size());
                            }

                            if (DebugLog.enabled) {
                                DebugLog.log("dev_repace","2 id:" + playlistId + ", cloud size:" + cloudList.size());
                            }
                        }

                        if (copyrightNeedsRefresh) {
                            copyrightNeedsRefresh = false;
                            copyrightRefreshSubscription = CopyrightSongHelper.checkCopyrightSync(pendingWarnCount, records);
                        }

                        // feeStatusFinished is volatile because it is read and written from the
                        // fee callback. Message 2 is therefore sent only on the first completed
                        // check.
                        if (!feeStatusFinished) {
                            feeStatusFinished = true;
                            if (DebugLog.enabled) {
                                DebugLog.warn("MyCloudMusicListFragment 曝光置灰", "updateFeeStatus(): updateFeeStatusFinish = true");
                            }
                            sendSongsToHandler(2, (ArrayList) null);
                        }

                        listAdapter.notifyDataSetChanged();

                        if (DebugLog.enabled) {
                            FeesLog.record("FeesInfoBuilder_updateFeeStatus", "end");
                        }

                    }
                }).start();
    }

    private void updateDefaultCover() {
        // The flag is set even when no drawable is found.
        this.drawableLoaded = true;
        BitmapDrawable drawable = null;
        if (this.isFavoriteList()) {
            // Checks go in order: favorite list first, then default collection, then the generic
            // cover.
            drawable = (BitmapDrawable) getResources().getDrawable(com.zaltatro.android.remix.R.drawable.f04);
        } else if (this.isDefaultFavList()) {
            drawable = (BitmapDrawable) getResources().getDrawable(com.zaltatro.common.R.drawable.playlist_default_icon_without_song_large);
        } else {
            drawable = (BitmapDrawable) getResources().getDrawable(com.zaltatro.android.remix.R.drawable.f07);
        }

        if (drawable != null) {
            this.setCoverBitmap(drawable.getBitmap());
        }
    }

    /**
     * Needs sourceType 0, playlistType 0 and an exact name match.
     */
    final boolean isFavoriteList() {
        return this.sourceType == 0 && this.playlistType == 0 && "我喜欢".equals(this.playlistName);
    }

    final boolean isDefaultFavList() {
        return this.sourceType == 0 && this.playlistType == 0 && "默认收藏".equals(this.playlistName);
    }

    /**
     * Counts songs with a positive rec flag and stores the count in lastScrollState. Only the
     * first call, while isDirty is false, collects them into cachedSongs and refreshes favManager.
     * Later calls only count.
     */
    private void refreshValidSongs() {
        int dirtyCount = 0;

        // The loop walks a copy, so changes to musicList during the loop are not seen.
        List<KGMusicForUI> fresh = new ArrayList<>(this.musicList);
        KGMusicForUI forUI = null;
        for (int i = 0; i < fresh.size(); i++) {
            forUI = fresh.get(i);
            if (forUI == null) {
                // A null entry ends counting; songs after it are not looked at.
                break;
            }

            if (forUI.getRecFlag() > 0) {
                ++dirtyCount;
                if (!this.isDirty) {
                    this.cachedSongs.add(forUI);
                }
            }
        }
        this.lastScrollState = dirtyCount;

        if (!this.isDirty && this.cachedSongs.size() > 0) {
            this.favManager.refresh(this.playlist, this.cachedSongs);
        }

        this.isDirty = true;
        if (fresh.size() > 0 && this.sourceType == 0 && UserPrefs.hasValidUser()) {
            this.getTitleDelegate().setMoreVisible(false);
        } else {
            this.getTitleDelegate().setMoreVisible(false);
        }

    }

    private void refreshAllViews() {
        this.refreshValidSongs();
        this.refreshSongCount();
        this.refreshSongCountFromAdapter();
    }

    /**
     * Replaces musicList with the given songs and rebuilds the list view. The header is only
     * refreshed on a resort.
     */
    private void refreshMusics(List<KGMusicForUI> musics, boolean resort) {
        if (DebugLog.isDebug()) {
            DebugLog.trace("devSort-refreshMusics——resort:" + resort, Log.getStackTraceString(new Throwable()));
        }

        // If any of these is null, the method returns and the current list is left untouched.
        if (this.listAdapter == null || this.musicList == null || musics == null) {
            return;
        }

        this.musicList.clear();
        this.musicList.addAll(musics);

        // In search mode the current filter is applied again and the method returns before sorting
        // or setting the adapter.
        if (isSearchMode) {
            int searchType = getSearchDelegate().getSearchType();
            if (!TextUtils.isEmpty(currentFilter)) {
                if (searchType == 1) {
                    filterByKeyword(currentFilter);
                } else if (searchType == 2) {
                    filterByT9(currentFilter);
                }
            }
            return;
        }

        // Sort mode 6 keeps the given order unless a resort or a refresh is requested.
        if (resort || this.sortMode != 6 || this.mNeedRefresh) {
            sortByMode(this.sortMode, this.musicList);
        }

        this.listAdapter.setData(this.musicList);
        getKGPullListDelegate().setAdapter(listAdapter);
        this.refreshView();
        onDataUpdated();
        this.refreshValidSongs();
        this.refreshSongCount();
        this.refreshSongCountFromAdapter();
        if (resort) {
            this.refreshHeaderSection();
        }

        // A pending new-song location is resolved only after the adapter holds the new data.
        if (this.getLocationViewDeleagate().isNewSongPositionPending()) {
            getLocationViewDeleagate().locateMusicWithFlag(listAdapter.getDatas(), true, true, true);
        }
    }
    private ImageView coverImage2;
    private Button importSongsButton;
    private View emptyStubView;
    private Button importHintButton;
    private int savedPosition;
    private int maxDisplayCount;
    private TextView hintTextView;
    private TextView editCountText;

    private boolean coverRefreshPending = true;
    private boolean coverRefreshAllowed = true;

    private boolean hasAppendCacheList;

    /**
     * 显示导入头部操作界面
     */
    private void setImportPanelVisible(int visibility) {
        // The header is inflated from its ViewStub only on the first request to show it, and the
        // reference is kept afterwards. A GONE request before that first inflation does nothing.
        if (visibility == View.VISIBLE && emptyHeader == null) {
            ViewStub emptyStub = (ViewStub) findViewById(R.id.la4);
            emptyStub.setLayoutInflater(getLayoutInflater());
            emptyHeader = emptyStub.inflate();

            importSongsButton = (Button) emptyHeader.findViewById(R.id.avy);
            importSongsButton.setText(getResources().getString(com.zaltatro.common.R.string.local_list_import_songs));

            importButton = (KGCommonButton) emptyHeader.findViewById(R.id.huu);

            coverImage2 = (ImageView) emptyHeader.findViewById(R.id.hs4);
            AddMusicTipHelper.showTip(coverImage2);
            // The cloudSortEnabled check runs only at inflation time. updateButtonStates later
            // sets these buttons VISIBLE for lists whose type is not 1. Callers run it before this
            // method, so the hide survives the first inflation.
            if (!cloudSortEnabled) {
                importSongsButton.setVisibility(View.GONE);
                importButton.setVisibility(View.GONE);
            }
            importSongsButton.setOnClickListener(this);
            importButton.setOnClickListener(this);
        }
        if (emptyHeader != null) {
            emptyHeader.setVisibility(visibility);
        }
    }

    /**
     * 空内容提示view
     */
    private void setImportHintVisible(int visibility) {
        // This works like the import header: the stub is inflated once, on the first VISIBLE
        // request, and hiding before then has no effect.
        if (visibility == View.VISIBLE && emptyStubView == null) {
            ViewStub emptyStub = (ViewStub) findViewById(R.id.la5);
            emptyStub.setLayoutInflater(getLayoutInflater());
            emptyStubView = emptyStub.inflate();
            importHintButton = (Button) emptyStubView.findViewById(R.id.wg);
            importHintButton.setVisibility(View.VISIBLE);
            playButton = (KGCommonButton) emptyStubView.findViewById(com.zaltatro.common.R.id.common_recycler);
            playButton.setVisibility(View.VISIBLE);
            importHintButton.setText(this.getResources().getString(com.zaltatro.common.R.string.local_list_import_songs));

            TextView emptyTextView = (TextView) emptyStubView.findViewById(R.id.di0);
            String text = "听到喜欢的歌曲点击 收藏吧";
            SpannableString string = new SpannableString(text);
            // 用图标替换文案中的空格
            string.setSpan(new CenterImageSpan(getContext(),
                            R.drawable.ees, DisplayUtils.dipToPx(getContext(), 3.0F)),
                    9, 10, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            emptyTextView.setText(string);

            importHintButton.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    openAddMusicPage(true);
                }

                @Override
                public void onClick(View view) {
                    // Click tracking is wrapped so that any Throwable from analytics cannot stop
                    // the real click handling below.
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable ignored) {}
                    handleClick(view);
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    startAddMusicFragment(true, 3);
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable ignored) {}
                    handleClick(view);
                }
            });

            // As with the import header, updateButtonStates sets these two buttons VISIBLE
            // unconditionally once they exist.
            if (!cloudSortEnabled) {
                importHintButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
        }
        if (emptyStubView != null) {
            emptyStubView.setVisibility(visibility);
        }
    }

    private void notifyCoverUpdate() {
        // Both flags must be true and the list must be the favorite list. The flags start as true.
        if (coverRefreshPending && coverRefreshAllowed && isFavoriteList()) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.d("dbgCover", "自建歌单内页收到刷新封面通知");
            }
            CoverUpdater.updateFavoritePlaylistCover();
        }
    }

    /**
     * 显示加载失败、重试view
     */
    private void setLoadFailVisible(int visibility) {
        // The VISIBLE branch uses failureView without a null check, so it must already be bound
        // before showing. Hiding tolerates null.
        if (visibility == View.VISIBLE) {
            final String customError = CommonPrefs.getInstance().getCloudSyncError();
            // showSyncFailedState stores "-1" when there is no network. In that case the generic
            // retry title is shown. Any other stored error gives the busy message, with the error
            // appended in parentheses when it is non-empty.
            if ("-1".equals(customError)) {
                PlaylistActions.showLoadingRefresh(cloudDelegate, failureView);
                failureView.setText(getResources().getString(com.zaltatro.common.R.string.commond_retry_title));
                failureView.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View view) {
                        retryLoad();
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable ignored) {}
                        handleClick(view);
                    }
                });
            } else {
                PlaylistActions.showLoadingRefresh(cloudDelegate, failureView);
                failureView.setText("服务繁忙，请点击重试同步"
                        + (TextUtils.isEmpty(CommonPrefs.getInstance().getCloudSyncError()) ? "" : ("\n(" + CommonPrefs.getInstance().getCloudSyncError() + ")")));
                failureView.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View view) {
                        retryLoad();
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable ignored) {}
                        handleClick(view);
                    }
                });
            }
        }

        if (failureView != null) {
            failureView.setVisibility(visibility);
        }
    }

    private void showAddSongsState() {
        isCloudLoading = true;
        contentLayout.setVisibility(View.GONE);
        emptyPanel.setVisibility(View.GONE);
        setLoadFailVisible(View.GONE);
        setImportHintVisible(View.GONE);
        if (getEditModeDelegate().isInEditMode()) {
            getEditModeDelegate().exitEditMode();
        }
        if (getLocationViewDeleagate() != null) {
            getLocationViewDeleagate().hideLocationView();
        }
        getTitleDelegate().setTitle((CharSequence) this.playlistName);
        updateButtonStates();
        setImportPanelVisible(View.VISIBLE);
        refreshTitleDelegate();
        updateWifiTip();
        contentView.setVisibility(View.GONE);
        getTitleDelegate().refreshTitleBar();
        getTitleDelegate().setSkinBackgroundEnabled(true);
        titleTextView.setEnableDrawableColorFilter(true);
    }

    private void showFavoriteState() {
        isCloudLoading = true;
        setLoadFailVisible(View.GONE);
        setImportPanelVisible(View.GONE);
        refreshTitleDelegate();
        emptyPanel.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        updateButtonStates();
        if (letterList != null) {
            letterList.setVisibility(View.GONE);
        }
        getTitleDelegate().setTitle((CharSequence) this.playlistName);
        setImportHintVisible(View.VISIBLE);
        updateWifiTip();
        getTitleDelegate().refreshTitleBar();
        if (letterList != null) {
            letterList.setVisibility(View.GONE);
        }
        getTitleDelegate().setSkinBackgroundEnabled(true);
        titleTextView.setEnableDrawableColorFilter(true);
    }

    private void updateButtonStates() {
        if (importHintButton != null) {
            importHintButton.setVisibility(View.VISIBLE);
        }
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setStyle(2);
        }

        if (importSongsButton != null && 1 != playlist.getListType()) {
            importSongsButton.setVisibility(View.VISIBLE);
        }
        if (importButton != null && 1 != playlist.getListType()) {
            importButton.setVisibility(View.VISIBLE);
            importButton.setStyle(2);
        }

        //进入多选模式后隐藏下面按钮栏
        editToolbar.setVisibility((getEditModeDelegate().isInEditMode() || isSearchMode) ? View.GONE : View.VISIBLE);
        addButton.setVisibility((getEditModeDelegate().isInEditMode() || isSearchMode) || !cloudSortEnabled ? View.GONE : View.VISIBLE);
        collectButton.setVisibility((getEditModeDelegate().isInEditMode() || isSearchMode) || !cloudSortEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * 自建歌单同步云失败
     */
    private void showSyncFailedState() {
        // Without network, only the "-1" marker is stored, with no toast. With network, a toast is
        // shown and the stored error text is left as it is.
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            CommonPrefs.getInstance().setCloudSyncError("-1");
        } else {
            showToast(com.zaltatro.common.R.string.kg_get_fav_cloud_list_fail);
        }
        isCloudLoading = true;
        // The statistic is reported at most once per start, because finishStatistics clears the
        // started flag.
        finishStatistics(false);
        setLoadFailVisible(View.VISIBLE);
        setImportPanelVisible(View.GONE);
        refreshTitleDelegate();
        clearListState();
        emptyPanel.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        setImportHintVisible(View.GONE);

        updateWifiTip();
        getTitleDelegate().refreshTitleBar();
        alphaHelper.setTitleAlpha(1.0F);
        isDeleting = false;
        if (getLocationViewDeleagate() != null) {
            getLocationViewDeleagate().hideLocationView();
        }
        if (letterList != null) {
            letterList.setVisibility(View.GONE);
        }
    }

    /**
     * 重试同步
     */
    private void retryLoad() {
        // When the network is up but the app is not in online mode, only the dialog is shown and
        // no sync starts.
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineDialog(getActivity());
                return;
            } else {
                // The empty panel is shown while syncing. forceRemote is cleared again in
                // refreshView.
                showEmptyState();
                forceRemote = true;
                CommonPrefs.getInstance().setCloudSyncState(0);
                initImageLoader((LoadCallback) failureView);
                CloudPlaylistHelper.refreshPlaylists(cloudListener, false, true);
                // Any pending message 35 is removed first, so a single 10 s (10000 ms) delayed
                // message is queued per retry.
                uiHandler.removeMessages(35);
                uiHandler.sendEmptyMessageDelayed(35, 10000L);
            }
        } else {
            // With no network, a retry drops straight into the failure state.
            showToastText(getResources().getString(R.string.c2a));
            showSyncFailedState();
        }
    }

    /**
     * 同步成功，刷新界面
     */
    private void refreshView() {
        // This reports a success statistic only if a measurement was started and has not yet been
        // reported.
        finishStatistics(true);
        forceRemote = false;
        contentView.setVisibility(View.VISIBLE);
        setLoadFailVisible(View.GONE);
        setImportPanelVisible(View.GONE);
        refreshTitleDelegate();

        emptyPanel.setVisibility(View.GONE);
        setImportHintVisible(View.GONE);

        contentLayout.setVisibility(View.VISIBLE);
        if (footerView3 != null) {
            footerView3.setVisibility(View.VISIBLE);
        }
        // headerLocked decides which of the two title refresh paths runs.
        if (!headerLocked) {
            showPlaylistNameTitle();
        } else {
            showTypeNameTitle();
        }
        showBottomBar();
        updateBottomBarVisibility();
        if (isFirstLoad2) {
            refreshFirstLoad();
        }

        updateButtonStates();
        setSortMode(sortMode);
        // An empty list picks one of three empty states. The empty panel is used after a delete
        // that follows an earlier successful refresh. The favorite or failure view is used for
        // "我喜欢" with playlistType 0, depending on whether favorites are synced. Every other list
        // gets the add-songs view.
        if (musicList == null || musicList.size() == 0) {
            // cloudSuccessFlag is set to true only at the end of this method. The check here
            // therefore sees the value left by a previous refresh.
            if (isDeleting && cloudSuccessFlag) {
                showEmptyState();
            } else if ("我喜欢".equals(playlistName) && (playlistType == 0)) {
                if (LocalMusicActions.isFavoriteSynced()) {
                    showFavoriteState();
                } else {
                    showSyncFailedState();
                }
            } else {
                showAddSongsState();
            }
        } else {
            // isCloudLoading is false only after a refresh with songs. Every empty or failed state
            // sets it to true.
            isCloudLoading = false;
            getTitleDelegate().setSkinBackgroundEnabled(false);
            titleTextView.setEnableDrawableColorFilter(false);
        }

        // The title is made fully transparent only when the list is scrolled to the top and the
        // adapter has data.
        if (lastCount > maxCount2) {
            if (firstVisibleIndex == 0 && listAdapter.getDataCount() > 0) {
                alphaHelper.setTitleAlpha(0.0f);

            }
        }
        // A delete finishes with any refresh, whether it succeeds or falls into one of the empty
        // states.
        isDeleting = false;
        cloudSuccessFlag = true;

        showAuditRejection();
    }

    private void finishStatistics(boolean isSuccess) {
        // This does nothing unless a measurement is running. Clearing the started flag makes a
        // second call a no-op.
        if (mStatisticsHelper != null && mStatisticsHelper.isStarted()) {
            mStatisticsHelper.setSuccess(isSuccess);
            mStatisticsHelper.setResultType(21);
            mStatisticsHelper.report();
            mStatisticsHelper.setStarted(false);
        }
    }

    private void showEmptyState() {
        setImportPanelVisible(View.GONE);
        refreshTitleDelegate();
        contentLayout.setVisibility(View.GONE);
        setLoadFailVisible(View.GONE);
        contentView.setVisibility(View.GONE);
        setImportHintVisible(View.GONE);
        emptyPanel.setVisibility(View.VISIBLE);
        if (letterList != null) {
            letterList.setVisibility(View.GONE);
        }
    }

    public Menu buildMenu() {
        return DisplayUtils.createMenu(getContext());
    }

    private void enterEditMode() {
        turnToEditMode();
    }

    private void initEditHeaders() {
        // The edit headers are inflated only once per fragment.
        if (!editHeaderInited) {
            // With attachToRoot true, inflate returns the container passed in, not the inflated
            // layout. The lookups below therefore search the whole container.
            View editView = LayoutInflater.from(getContext()).
                    inflate(R.layout.jf, (ViewGroup) contentView.findViewById(R.id.y6), true);
            editView.findViewById(R.id.xn).setOnClickListener(this);
            editView.findViewById(R.id.c3d).setOnClickListener(this);
            selectAllBox = (CheckBox) editView.findViewById(R.id.gn);
            editCountText = (TextView) editView.findViewById(R.id.zu);
            editView.findViewById(com.zaltatro.common.R.id.common_bar_edit_mode_header_bg).setVisibility(View.VISIBLE);

            // The same header layout is also inflated into the second content view so both show an
            // edit header.
            View editView2 = LayoutInflater.from(getContext()).
                    inflate(R.layout.jf, (ViewGroup) contentView2.findViewById(R.id.y6), true);
            editView2.findViewById(com.zaltatro.common.R.id.common_bar_edit_mode_header_bg).setVisibility(View.VISIBLE);
            // The extra header views are shown only for sourceType 0.
            if (sourceType == 0) {
                ((TextView) editView2.findViewById(R.id.e16)).setVisibility(View.VISIBLE);
                editView2.findViewById(R.id.c3d).setVisibility(View.VISIBLE);
                editView2.findViewById(R.id.fbj).setVisibility(View.VISIBLE);
                ((TextView) editView.findViewById(R.id.e16)).setText(R.string.r9);
            }
            getEditModeDelegate().init();
        }
        editHeaderInited = true;
    }

    @Override
    public void turnToEditMode() {
        // This acts as a toggle. A second call leaves edit mode, refreshes the drag state and
        // returns without re-entering.
        if (getEditModeDelegate().isInEditMode()) {
            getEditModeDelegate().exitEditMode();
            updateDragEnabled();
            return;
        }
        bottomView.setVisibility(View.VISIBLE);
        cloudMenuView.setVisibility(View.VISIBLE);
        initEditHeaders();
        hideSearchInput();
        refreshState();
        getView().findViewById(R.id.y_).setVisibility(View.GONE);
        getEditModeDelegate().setPlaylistId((long) playlistId);
        getLocationViewDeleagate().hideLocationView();
        // Edit type 1 or 34 applies only when isEditMode is set and playlistType is 0 or 1, chosen
        // by cloudSortEnabled. Every other case uses 4.
        if (isEditMode) {
            if (playlistType == 0 || playlistType == 1) {
                getEditModeDelegate().setEditType(cloudSortEnabled ? 1 : 34);
            } else {
                getEditModeDelegate().setEditType(4);
            }
        } else {
            getEditModeDelegate().setEditType(4);
        }
        listAdapter.setEditMode(true);
        listAdapter.setSortMode(sortMode);
        getEditModeDelegate().setTitle(playlistName);
        getEditModeDelegate().setSourcePath(getSourcePath());
        getEditModeDelegate().enterEditMode(listAdapter, getKGPullListDelegate().getListView());
        updateDragEnabled();
        letterList.setVisibility(View.GONE);
        contentView.findViewById(R.id.y_).setVisibility(View.GONE);
        contentView.findViewById(R.id.y6).setVisibility(View.VISIBLE);
        // This snapshot of musicList, taken on entering edit mode, is what cachedMusicList holds.
        cachedMusicList.clear();
        cachedMusicList.addAll(musicList);

        EnvManager.setSeleteIsUseID(true);   //使用id 作为uniKey 去区别两首一样名称

        // Runs last so the bottom toolbar and buttons see the delegate already in edit mode and
        // hide.
        updateButtonStates();
    }

    private List<CloudMusicItem> getPlaylistMusics(int playlistId) {
        String puuid = getSourcePath();
        // In the main state, the stored path is the source path plus the "$%&主态" suffix. Rows
        // saved under the plain path are not matched.
        List<CloudMusicItem> list = PlaylistSongDao.getPlaylistSongs(
                playlistId, isMainState ? puuid + "$%&主态"
                        : puuid);
        PlaylistSongDao.fillSongInfo(list);
        if (DebugLog.DEBUG) {
            FeesLog.start("FeesInfoBuilder_getPlaylistMusics_queryCacheFeesEntity");
        }
        // Fee info is filled from cache only.
        FeesManager.getInstance().createBuilder(list).queryCache(true);
        if (DebugLog.DEBUG) {
            FeesLog.end("FeesInfoBuilder_getPlaylistMusics_queryCacheFeesEntity", "end");
        }
        // In debug builds, this loop also overwrites each song's source with the default source,
        // so debug data differs from release.
        if (DebugLog.DEBUG && list != null) {
            for (CloudMusicItem musicForUI : list) {
                if (musicForUI.getMusic() != null) {
                    musicForUI.getMusic().setSource(AppConfig.DEFAULT_MUSIC_SOURCE);
                }
                DebugLog.d("dbgLogPM", "name :" + musicForUI.getMusic().getDisplayName() + "--kgpm cloudfileId:" + musicForUI.getCloudFileId() + "--weight :" + musicForUI.getWeight());
            }
        }
        // This also has the adapter load the same playlist as a side effect.
        if (listAdapter != null) {
            listAdapter.loadSongs(playlistId);
        }
        return list;
    }

    private void openAddMusicPage(boolean closeAnim) {
        startAddMusicFragment(closeAnim, 0);
    }

    private void startAddMusicFragment(boolean closeAnim, int page) {
        // Page 3 is the entry from the empty-state button. It also hides the tip shown on
        // coverImage2 when the import header was inflated.
        if (page == 3) {
            AddMusicTipHelper.hideTip(coverImage2);
        }
        // A logged-out user is sent to login, and the add page is not opened.
        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(getContext(), null,
                    "其他");
        } else {
            Bundle data = new Bundle();
            data.putInt("playlist_id", playlistId);
            data.putString("playlist_name", playlistName);
            // The list is marked as a cloud playlist only when a valid user id above 0 exists.
            data.putBoolean("is_cloud_playlist", UserPrefs.getValidUserId() > 0L);
            data.putInt("playlist_type", playlistType);
            data.putString("source_fo", getSourcePath());
            data.putInt("tab", page);

            startFragment(AddMusicToPlaylistMainFragment.class, data);
            // The add-songs event is tracked only when closeAnim is true. Page 3 calls always pass
            // true.
            if (closeAnim) {
                CloudSyncNotifier.getInstance().report(playlistType, playlistName, 29);
            }
        }
    }

    /**
     * This returns true only when both the stored sort type and the stored user id match.
     */
    private boolean isSameSortSetting(int sortType, long userid) {
        int oldSortType = SettingPreferences.getInstance().getCurrentDiscoveryPlayListId();
        long oldSortId = SettingPreferences.getInstance().getCurrentDiscoveryPlayListUserId();
        return (oldSortType == sortType && oldSortId == userid);
    }
    private View slideHeaderView;
    private TextView actionHint;
    private int loadState;
    private boolean dataLoaded;
    private View listHeaderBar;
    private View autoDownloadTipView;
    private boolean headerEnabled;

    /**
     * Zero or negative heights, unchanged heights, a hidden layout and a locked header are all
     * ignored.
     */
    private void setSkinLayoutHeight(int height) {
        if (!headerLocked && headerLayout2 != null && headerLayout2.getVisibility() == View.VISIBLE && headerLayout2.getLyHg() != height && height > 0) {
            headerLayout2.setLyHg(height);
        }
    }

    /**
     * Order matters here. The title and pull-list delegates must exist before initHeaderView,
     * because createHeaderView uses both. initTitleOffsets must follow initHeaderView.
     */
    private void setupDelegates() {
        if (showHeader) {
            enablePlayModeDelegate();
            getPlayModeDelegate().init();
        }
        enableTitleDelegate(menuListener);
        getTitleDelegate().resetBackground();
        getTitleDelegate().setTitleBarCallback((TitleDelegate.TitleBarCallback) this);
        // The title menu stays visible only for sourceType 3.
        if (sourceType != 3) {
            getTitleDelegate().setMenuVisible(false);
        }
        enableKGPullListDelegate(itemListener);
        getListDelegate().init();
        getListDelegate().setHeaderEnabled(false);
        initHeaderView();
        initTitleOffsets();
        enableSongSourceDelegate();
        getSongSourceDelegate().init();
        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            @Override
            public void onExitEditMode() {
                MyCloudMusicListFragment.this.refreshState();
                headerLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                getView().findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(View.VISIBLE);
                if (headerLayout2 != null) {
                    headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(View.VISIBLE);
                    headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y6).setVisibility(View.GONE);
                    selectAllBox.setChecked(false);
                    int titleHeight = 0;
                    if (collectHeadView != null)
                        titleHeight = collectHeadView.getHeight();
                    // The skin layout height is the bar height plus the collect header's height,
                    // or 0 if there is none. Example: 120 + 300 = 420px.
                    setSkinLayoutHeight(headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_)
                            .getHeight() + titleHeight);
                }
                if (getKGPullListDelegate() != null && getKGPullListDelegate()
                        .getListView() != null) {
                    getKGPullListDelegate().getListView().restoreHeader();
                }
                listAdapter.setEditMode(false);
                updateDragEnabled();
                // This must run while isEditMode3 is still true, because only that branch saves
                // the dragged order. Clearing the flag first would drop the user's reordering.
                updateSortPlayList();
                isEditMode3 = false;
                updateLetterBar(sortMode);
                EnvManager.setSeleteIsUseID(false);
                if (getLocationViewDeleagate() != null && getLocationViewDeleagate()
                        .isCurPagePlaying()) {
                    getLocationViewDeleagate().showLocationView();
                }
                updateButtonStates();
            }

            @Override
            public void onSelectAllChanged(boolean selectAll) {
                selectAllBox.setChecked(selectAll);
            }

            @Override
            public void onSelectionChanged() {
                selectAllBox.setChecked(getEditModeDelegate().isAllSelected());
            }

            @Override
            public void onSelectedCountChanged(String text) {
                editCountText.setText(text);
            }
        });
        getEditModeDelegate().reset();
        getEditModeDelegate().setCheckVisible(true);
        getEditModeDelegate().setIcon(com.zaltatro.android.remix.R.drawable.fly, getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.search_icon_margin_right));
        getEditModeDelegate().setOnEditClickListener(new View.OnClickListener() {
            public void onEditClick(View v) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("MyCloudMusicListFragment", "getEditModeDelegate() onClick");
                }
                MyCloudMusicListFragment.this.enterEditMode(false);
            }

            @Override
            public void onClick(View v) {
                // Reporting failures are swallowed so the click still enters edit mode.
                try {
                    DataCollector.getInstance().reportClick(v);
                } catch (Throwable e) {
                }
                onEditClick(v);
            }
        });
        enableSearchDelegate(searchCallback, 33);
    }

    /**
     * Runs in two modes. In edit mode with a non-empty cache, it stores the adapter's current
     * order, either through the cloud sort or by posting 23, then empties the cache. In edit mode
     * with an empty cache it does nothing. Outside edit mode it reloads the saved sort mode and
     * redraws.
     */
    private void updateSortPlayList() {
        if (this.isEditMode3 && this.cachedMusicList.size() != 0) {
            if (DebugLog.DEBUG) {
                DebugLog.log("updateSortPlayList", "" + this.musicList.size());
            }
            // Snapshots are taken first because musicList is overwritten below and cachedMusicList
            // is cleared at the end.
            ArrayList<KGMusicForUI> cache = new ArrayList<>();
            ArrayList<KGMusicForUI> sort = new ArrayList<>();
            cache.addAll(this.cachedMusicList);
            sort.addAll(this.listAdapter.getSongList());
            if (this.musicList != null) {
                this.musicList.clear();
                this.musicList.addAll(sort);
            }
            applyPlayMode(cache, sort);
            sendDataMessage(22);
            Playlist pl = KGPlayListDao.getPlaylist((long) playlistId);
            if (cloudSortEnabled) {
                CloudMusicUtil.getInstance().sortMusicToPlayList(getContext(), sort, cache, pl);
            } else {
                sendDataMessage(23);
            }
            // Emptying the cache makes a repeated call in edit mode a no-op, so the same order is
            // not saved twice.
            this.cachedMusicList.clear();
        } else if (!this.isEditMode3) {
            this.sortMode = KGPlayListDao.getSortMode(playlistId);
            this.listAdapter.setSortType(this.sortMode);
            if (this.listAdapter != null) {
                this.listAdapter.notifyDataSetChanged();
            }
            updateLetterBar(this.sortMode);
        }
    }

    /**
     * Only cloud lists are affected. Sort mode 3 is forced into the delegate, the database, the
     * mode view, the sorter and the list together, so they cannot disagree.
     */
    private void applyPlayMode(ArrayList<KGMusicForUI> cache, ArrayList<KGMusicForUI> sort) {
        if (isCloud) {
            sortMode = 3;
            getPlayModeDelegate().setSortMode(sortMode);
            KGPlayListDao.saveSortMode((long) playlistId, sortMode);
            getPlayModeDelegate().updateSortModeView(sortMode);
            SortItem el = sortInfoMap.get(sortMode);
            getListDelegate().getSorter().applySort(el.key, el.items, el.order);
            sortByMode(sortMode, sort);
            if (isFavoriteList()) {
                EventBus.getDefault().post(new SortTypeChangedEvent(sortMode));
            }
        }
    }

    public void initHeaderView() {
        slideHeaderView = createHeaderView();
        getKGPullListDelegate().getListView().setSlideHeaderView(slideHeaderView, null, false);
        listHeaderView = getContext().getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.aus, null);
        // The list's own copy of the bar, the one that initViews binds as contentView2.
        contentView2 = listHeaderView;
        listHeaderBar = listHeaderView.findViewById(com.zaltatro.android.remix.R.id.y_);
        View emptyView2 = listHeaderView.findViewById(com.zaltatro.android.remix.R.id.c7u);
        emptyView2.setVisibility(View.VISIBLE);
        emptyView2.setOnClickListener(this);
        initHeaderContainer();
        // This must equal the slide header's layout height in createHeaderView: status bar plus
        // 245dp. Example: a 72px status bar at density 3 gives 72 + 735 = 807px.
        getKGPullListDelegate().getListView().setDefaultSlideHeaderViewHeight(DisplayUtils.getStatusBarHeight() + DisplayUtils.dpToPx(KGApplication.getContext(), 245.0F));
        headerEmptyView = listHeaderView.findViewById(com.zaltatro.android.remix.R.id.y6);
    }

    /**
     * listHeaderView is added before updateAutoDownloadTips runs, so the tip view lands below it.
     * The tip is inflated only once, so aiRecContainer must exist before that first call or the
     * tip is never attached.
     */
    private void initHeaderContainer() {
        coverContainer = new FrameLayout(context);
        aiRecContainer = new LinearLayout(context);
        aiRecContainer.setOrientation(LinearLayout.VERTICAL);
        coverContainer.addView(aiRecContainer);
        getKGPullListDelegate().getListView().addHeaderView(coverContainer, null, false);
        aiRecContainer.addView(listHeaderView);
        updateAutoDownloadTips();
    }

    /**
     * The tip's visibility and autoDownloadShown always follow the playlist's auto-download flag,
     * including when the flag turns off.
     */
    private void updateAutoDownloadTips() {
        if (autoDownloadTipView == null) {
            autoDownloadTipView = getContext().getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.cvc, null);
            if (aiRecContainer != null) {
                aiRecContainer.addView(autoDownloadTipView);
            }
        }
        boolean isblue = WifiAutoDownloadManager.getInstance().isPlaylistAutoDownload(playlistId);
        if (autoDownloadTipView != null && isblue) {
            String text_ilike = getContext().getString(com.zaltatro.common.R.string.ilike_add_wifiautodownload_tips);
            String text = getContext().getString(com.zaltatro.common.R.string.cloud_add_wifiautodownload_tips);
            // The ilike text is used only when the name equals this literal and playlistType is 0.
            if ("\u6211\u559c\u6b22".equals(playlistName) && playlistType == 0) {
                text = text_ilike;
            }
            TextView tv = (TextView) autoDownloadTipView.findViewById(com.zaltatro.android.remix.R.id.mzd);
            tv.setText(text);
            applyLabelSkin(tv);
        }
        autoDownloadShown = isblue;
        if (autoDownloadTipView != null) {
            autoDownloadTipView.setVisibility(isblue ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The tip is refreshed only when the list has songs or a search is active.
     */
    private void refreshHeaderSection() {
        updateWifiTip();
        if (listAdapter.getSongCount() > 0 || isSearchMode) {
            updateAutoDownloadTips();
        }
    }

    /**
     * Removing first leaves at most one pending message 37.
     */
    private void postRefreshMessage(boolean delayed) {
        uiHandler.removeMessages(37);
        uiHandler.sendEmptyMessage(37);
    }

    /**
     * Must run after createHeaderView, since it reads headImgView. The title-colour helper is
     * offset titleMinHeight earlier than the header fade. Example: head 600, alternate title 150,
     * limit 100 gives offsets 450 and 350.
     */
    private void initTitleOffsets() {
        int altHeight = ScrollFadeController.getAlternateTitleHeight();
        int titleMinHeight = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.new_special_title_change_color_limit);
        int topHeight = (int) getResources().getDimension(com.zaltatro.common.R.dimen.singer_detail_head_height);
        titleChangeLimit = titleMinHeight;
        headHeight = topHeight;
        stickyHeaderView = findViewById(com.zaltatro.android.remix.R.id.do_);
        headerAnimator.setTopOffset(topHeight - altHeight);
        headerAnimator.setTargetView(stickyHeaderView);
        headerAnimator.setTargetView(headImgView.getChildAt(0));
        headerAnimator.setListener(new ScrollFadeListener());
        alphaHelper.setTopOffset((topHeight - titleMinHeight) - altHeight);
        alphaHelper.setTitleView(getTitleDelegate().getTitleView());
    }


    public View createHeaderView() {
        getKGPullListDelegate().getListView().setSlideHeaderViewMoveDownType(2);
        View div = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.zaltatro.android.remix.R.layout.aur, null);
        // The height must match the default slide header height set in initHeaderView.
        div.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DisplayUtils.getStatusBarHeight() + DisplayUtils.dpToPx(KGApplication.getContext(), 245.0F)));
        View statusBar = div.findViewById(com.zaltatro.android.remix.R.id.doa);
        headerBgView = div.findViewById(com.zaltatro.android.remix.R.id.h_);
        ((RelativeLayout.LayoutParams) statusBar.getLayoutParams()).height = DisplayUtils.getStatusBarHeight() + DisplayUtils.dpToPxInt(15.0f);
        ((RelativeLayout.LayoutParams) div.findViewById(com.zaltatro.android.remix.R.id.do_).getLayoutParams()).height = DisplayUtils.dpToPxInt(245.0f);
        actionButton = div.findViewById(com.zaltatro.android.remix.R.id.hh);
        actionButton.setOnClickListener(this);
        headerActionView = div.findViewById(com.zaltatro.android.remix.R.id.i81);
        headerActionView.setOnClickListener(this);
        coverImage3 = (ImageView) div.findViewById(com.zaltatro.android.remix.R.id.cuf);
        albumView = div.findViewById(com.zaltatro.android.remix.R.id.i7w);
        albumView.setVisibility(View.VISIBLE);
        albumView.setOnClickListener(this);
        mSecondaryActionView = div.findViewById(com.zaltatro.android.remix.R.id.hg);
        mSecondaryActionView.setOnClickListener(this);
        moreButton = (SkinBasicTransIconBtn) div.findViewById(com.zaltatro.android.remix.R.id.h8);
        // mutate keeps the white (-1 ARGB) filter off other users of the same drawable resource.
        moreButton.getDrawable().mutate().setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        commentButton = (LayBtnTextView) div.findViewById(com.zaltatro.android.remix.R.id.hl);
        actionHint = (TextView) div.findViewById(com.zaltatro.android.remix.R.id.e0k);
        actionHint.setOnClickListener(clickListener);
        playModeView = div.findViewById(com.zaltatro.android.remix.R.id.i7y);
        backButton = (SkinBasicTransIconBtn) div.findViewById(com.zaltatro.android.remix.R.id.i7z);
        backButton.getDrawable().mutate().setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        downloadButton = (LayBtnTextView) div.findViewById(com.zaltatro.android.remix.R.id.i80);
        setControlsEnabled(false);
        actionTextView = (KGTransTextView) div.findViewById(com.zaltatro.android.remix.R.id.i83);
        actionTextView.setVisibility(View.VISIBLE);
        actionTextView.setOnClickListener(clickListener);
        // The default skin clears the cover background. Favourite and default-favourite lists get
        // fixed colours, and other lists keep the layout's background.
        if (SkinUtils.isDefaultSkin()) {
            coverImage3.setImageDrawable((Drawable) null);
        } else if (isFavoriteList()) {
            coverImage3.setImageDrawable(new ColorDrawable(getContext().getResources().getColor(com.zaltatro.common.R.color.special_my_fav_head_bg)));
        } else if (isDefaultFavList()) {
            coverImage3.setImageDrawable(new ColorDrawable(getContext().getResources().getColor(com.zaltatro.common.R.color.special_my_default_head_bg)));
        }
        favCommentLayout = (SpecialFavAndCommentLayout) div.findViewById(com.zaltatro.android.remix.R.id.i87);
        fromUserView = (KGTransTextView) div.findViewById(com.zaltatro.android.remix.R.id.e7m);
        avatarView = (CircleImageView) div.findViewById(com.zaltatro.android.remix.R.id.i85);
        String url = LoginHelper.getInstance().getUserImgByName(UserPrefs.getUserName());
        // The avatar is loaded only when a URL exists; otherwise the view keeps its layout image.
        if (!TextUtils.isEmpty(url)) {
            com.bumptech.glide.Glide.with(this).load(url).placeholder(com.zaltatro.android.remix.R.drawable.e72).into(avatarView);
        }
        div.findViewById(com.zaltatro.android.remix.R.id.i84).setOnClickListener(this);
        headImgView = (NewHeadImgView) div.findViewById(com.zaltatro.android.remix.R.id.ru);
        headImgView.setSize(DisplayUtils.dpToPxInt(124.0f), DisplayUtils.dpToPxInt(124.0f));
        // A cached cover is reused only if its stored global id matches the current playlist. A
        // playlist id alone could point at a cover left from another list.
        Pair<String, Drawable> art = coverCache.get(Integer.valueOf(playlistId));
        // the cached cover is only used when it belongs to the current playlist
        boolean setDefault = true;
        if (art != null) {
            // The global-id check below needs the playlist, so it is loaded here if missing. If it
            // is still null afterwards, the default cover is used.
            if (playlist == null) {
                loadPlaylist();
            }
            if (playlist != null && art.first.equals(playlist.getGlobalId())) {
                headImgView.setImg(art.second);
                headImgView.setInfo(art.second instanceof RoundedDrawable ? ((RoundedDrawable) art.second).getCornerRadius() : 0.0f, playlistName, playlistType, false);
                setDefault = false;
            }
        }
        if (setDefault) {
            RoundedDrawable d2 = null;
            if (isFavoriteList()) {
                d2 = (RoundedDrawable) RoundedDrawable.fromDrawable(getResources().getDrawable(com.zaltatro.android.remix.R.drawable.f04));
            } else if (isDefaultFavList()) {
                d2 = (RoundedDrawable) RoundedDrawable.fromDrawable(getResources().getDrawable(com.zaltatro.common.R.drawable.playlist_default_icon_without_song_large));
            } else {
                // Only lists that are neither favourite nor default favourite reach this branch,
                // and only when no matching cached cover was found.
                setActionTextEnabled(true);
                d2 = (RoundedDrawable) RoundedDrawable.fromDrawable(getResources().getDrawable(com.zaltatro.android.remix.R.drawable.f0a));
            }
            // The corner radius is scaled from the 124dp display size to the drawable's own width,
            // so it looks like the dimen value once drawn. Example: a 186px drawable shown at
            // 372px (124dp at density 3) gets half the dimen radius.
            d2.setCornerRadius(((float) d2.getMinimumWidth()) / ((float) DisplayUtils.dpToPxInt(124.0f)) * getResources().getDimension(com.zaltatro.common.R.dimen.kg_playlist_icon_corner_radius));
            headImgView.setImg(d2);
        }
        favButton = (LayBtnTextView) div.findViewById(com.zaltatro.android.remix.R.id.ho);
        favButton.setNormalAlpha(1.0f);
        favButton.setPressAlpha(0.6f);
        favButton.setIsPressTrans(true);
        headImgView.setOnClickListener(clickListener);
        // For local, non-cloud lists of source 0 the title menu is hidden, and for type 0 the
        // source user is hidden too.
        if (sourceType == 0 && !isCloud) {
            if (playlistType == 0) {
                fromUserView.setVisibility(View.GONE);
            }
            getTitleDelegate().setMenuVisible(false);
        }
        if (playlistType == 0) {
            fromUserView.setCompoundDrawables((Drawable) null, (Drawable) null, (Drawable) null, (Drawable) null);
            fromUserView.setEnableTrans(false);
        }
        updateCreatorText();
        // The source user is also hidden when the name is empty or is the literal text "null".
        if (TextUtils.isEmpty(listUserName) || "null".equals(listUserName)) {
            fromUserView.setVisibility(View.GONE);
        }
        liveLayout = (UserLiveLayout) div.findViewById(com.zaltatro.android.remix.R.id.i86);
        if (liveLayout != null) {
            liveLayout.setOnUserLiveClickListener(this);
        }
        return div;
    }
    String creatorName;
    private int listSourceType;
    private int listPosition;
    private com.zaltatro.android.netmusic.bills.controller.BillsPageController pageController;
    private View actionLayout;
    private String requestTag;
    private boolean hasCloudTime;

    private int currentListId;
    private boolean activityResumed = true;
    private boolean fragmentResumed = true;
    private String defaultCreatorName;
    private List<KGMusicForUI> displayList;
    private long playlistVersion;
    private int sourceFlag;
    int listOwnerId;
    private int creatorType;
    private int listSort;
    private boolean needRefresh;
    private boolean fromSelf;
    private int entryType;
    private boolean isShowing;
    private boolean skipNextResume;

    /**
     * Handles only events whose page key matches this constant and that are not replies. The
     * target id may match the server id, the raw global id or the normalized global id. playlist
     * is dereferenced only after the key and reply checks pass, so it must be set by then. Counts
     * of zero or less are ignored and never overwrite the shown count.
     */
    public void onEventMainThread(com.zaltatro.android.app.common.comment.event.CommentCountEvent event) {
        if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(event.pageKey) && !event.isReply
                && (event.targetId.equals(String.valueOf(playlist.getFavoriteCount()))
                || event.targetId.equals(playlist.getGlobalId())
                || TextUtils.equals(event.targetId, GlobalIdUtils.withZeroSuffix(playlist.getGlobalId())))
                && event.count > 0) {
            refreshPlaylistInfo();
            setCommentCount(event.count);
        }
    }

    /**
     * Creator type 2 shows the singer icon and singer text with no right margin. Other types use
     * the user text, with a 55dp right margin only when listOwnerId is non-zero. A null or empty
     * creatorName falls back to defaultCreatorName.
     */
    private void updateCreatorText() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fromUserView.getLayoutParams();
        int type = creatorType;
        float noMargin = 0.0F;
        if (type == 2) {
            fromUserView.setPadding(0, 0, 0, 0);
            layoutParams.rightMargin = DisplayUtil.dip2px(context, 0.0F);
            fromUserView.setCompoundDrawablePadding(DisplayUtil.dip2px(context, 4.0F));
            fromUserView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(com.zaltatro.android.remix.R.drawable.ic_creator_singer), null);
            fromUserView.setText(String.format(getString(com.zaltatro.common.R.string.kg_detail_from_singer_new),
                    !TextUtils.isEmpty(creatorName) ? creatorName : defaultCreatorName));
        } else {
            int hasOwner = listOwnerId != 0 ? 1 : 0;
            fromUserView.setPadding(0, 0, 0, 0);
            layoutParams.rightMargin = DisplayUtil.dip2px(context, hasOwner != 0 ? 55.0F : noMargin);
            fromUserView.setText(String.format(getString(com.zaltatro.common.R.string.kg_detail_from_user_new),
                    !TextUtils.isEmpty(creatorName) ? creatorName : defaultCreatorName));
        }
        fromUserView.setLayoutParams(layoutParams);
    }

    /**
     * Special skins use the secondary text colour at 60% alpha. Other skins use it at full
     * strength. The background is always the label shadow colour.
     */
    private void applyLabelSkin(TextView view) {
        if (com.zaltatro.common.skinpro.utils.SkinUtils.isSpecialSkin()) {
            view.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                    .getColorWithAlpha(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT, 0.6F));
        } else {
            view.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                    .getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT));
        }
        view.setBackgroundColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                .getColor(com.zaltatro.common.skinpro.color.SkinColorType.MSG_LABEL_SHADOW));
    }

    /**
     * When disabled, the action area is dimmed to 30% and stops taking clicks. The back button's
     * press transparency follows the same flag.
     */
    private void setActionEnabled(boolean enabled) {
        if (enabled) {
            actionLayout.setAlpha(1.0F);
        } else {
            actionLayout.setAlpha(0.3F);
        }
        actionLayout.setEnabled(enabled);
        actionLayout.setClickable(enabled);
        backButton.setIsPressTrans(enabled);
    }

    private void showPlaylistNameTitle() {
        getTitleDelegate().setTitle((CharSequence) playlistName);
    }

    private void showTypeNameTitle() {
        getTitleDelegate().setTitle((CharSequence) getPlaylistTypeName());
    }

    private void postReloadLocalList(List<KGMusicForUI> list, int listId, boolean force) {
        uiHandler.obtainMessage(29, 1, 0).sendToTarget();
    }

    // Preloads items in a window of 15 around the visible range, growing the cached range up or down.
    private void preloadAround(int firstVisible, int visibleCount) {
        com.zaltatro.android.mymusic.playlist.CloudMusicListAdapter adapter = this.adapter;
        if (adapter != null && adapter.getCount() > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            // Window of 15 on each side, with an exclusive end. With firstVisible 20, visibleCount
            // 10 and 40 items, start is 5 and end 45 is clamped to 40.
            int start = firstVisible - 15;
            int end = firstVisible + visibleCount + 15;
            int newStart = 0;
            if (start < 0) {
                start = 0;
            }
            if (end >= this.adapter.getCount()) {
                end = this.adapter.getCount();
            }
            // Both indices at -1 mark an empty cache. Only this branch drops a still-pending
            // message 16, so a first load replaces rather than queues.
            if (cachedFirstIndex == -1 && this.cachedLastIndex == -1) {
                ArrayList list = new ArrayList<>();
                for (int index = start; index < end; index++) {
                    KGMusicForUI music = this.adapter.getMusicItem(index);
                    if (music != null) {
                        list.add(music);
                    }
                }
                // The cached range moves only when at least one non-null item was found. A window
                // of all-null items leaves the indices unchanged, so the next scroll scans it
                // again.
                if (list.size() > 0) {
                    cachedFirstIndex = start;
                    this.cachedLastIndex = end;
                    messageHandler.removeMessages(16);
                    messageHandler.obtainMessage(16, list).sendToTarget();
                }
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("preload_scan",
                            "frist preloadIndex = " + cachedFirstIndex + ", lastLoadIndex = " + this.cachedLastIndex + ", time = "
                            + (System.currentTimeMillis() - currentTimeMillis));
                }
            } else if (start < cachedFirstIndex) {
                ArrayList list = new ArrayList<>();
                // Grows upward by one block of at most 15, whatever the distance scrolled. With
                // cachedFirstIndex 40 the new start is 25. With 10 it is 0, because newStart stays
                // 0 when upStart goes negative.
                int upStart = cachedFirstIndex - 15;
                if (upStart >= 0) {
                    newStart = upStart;
                }
                for (int index = newStart; index < cachedFirstIndex; index++) {
                    KGMusicForUI music = this.adapter.getMusicItem(index);
                    if (music != null) {
                        list.add(music);
                    }
                }
                if (list.size() > 0) {
                    cachedFirstIndex = newStart;
                    messageHandler.obtainMessage(16, list).sendToTarget();
                }
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("preload_scan",
                            "\u5411\u4e0a  preloadIndex = " + cachedFirstIndex + ", lastLoadIndex = " + this.cachedLastIndex + ", time = "
                            + (System.currentTimeMillis() - currentTimeMillis));
                }
            } else if (end > this.cachedLastIndex) {
                ArrayList list = new ArrayList<>();
                // Grows downward by one block of at most 15, clamped to the item count. With
                // cachedLastIndex 40 and 48 items the new end is 48. Pending chunks are not
                // removed here, so several can queue.
                int downEnd = this.cachedLastIndex + 15;
                if (downEnd > this.adapter.getCount()) {
                    downEnd = this.adapter.getCount();
                }
                for (int index = this.cachedLastIndex; index < downEnd; index++) {
                    KGMusicForUI music = this.adapter.getMusicItem(index);
                    if (music != null) {
                        list.add(music);
                    }
                }
                if (list.size() > 0) {
                    this.cachedLastIndex = downEnd;
                    messageHandler.obtainMessage(16, list).sendToTarget();
                }
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("preload_scan",
                            "\u5411\u4e0b  preloadIndex = " + cachedFirstIndex + ", lastLoadIndex = " + this.cachedLastIndex + ", time = "
                            + (System.currentTimeMillis() - currentTimeMillis));
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.logInfo("preload_scan", "loadLocalFlag");
            }
        }
    }

    /**
     * 1 and 2 run the two selection sorts, 3 defers to data message 21, and 4 to 6 sort by title,
     * artist or default. Any value, including unknown ones, is still stored on the adapter. Only
     * the favorite list broadcasts the change.
     */
    public void applySortType(int sortType) {
        switch (sortType) {
            case 1:
                sortForward();
                break;
            case 2:
                sortBackward();
                break;
            case 3:
                sendDataMessage(21);
                break;
            case 4:
                sortByTitle();
                break;
            case 5:
                sortByArtist();
                break;
            case 6:
                sortByDefault();
                break;
            default:
                break;
        }
        com.zaltatro.android.mymusic.playlist.CloudMusicListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setSortType(sortType);
        }
        if (isFavoriteList()) {
            EventBus.getDefault().post(new SortTypeChangedEvent(sortType));
        }
    }

    /**
     * Maps sort type to report code: 1→4, 2→3, 3→5, 4→36, 5→37. Type 6 and unknown types are not
     * reported.
     */
    public void reportSortType(int sortType) {
        if (sortType != 1) {
            if (sortType != 2) {
                if (sortType != 3) {
                    if (sortType != 4) {
                        if (sortType == 5) {
                            CloudSyncNotifier.getInstance().report(listOwnerId, playlistName, 37);
                        }
                    } else {
                        CloudSyncNotifier.getInstance().report(listOwnerId, playlistName, 36);
                    }
                } else {
                    CloudSyncNotifier.getInstance().report(listOwnerId, playlistName, 5);
                }
            } else {
                CloudSyncNotifier.getInstance().report(listOwnerId, playlistName, 3);
            }
        } else {
            CloudSyncNotifier.getInstance().report(listOwnerId, playlistName, 4);
        }
    }

    // Selection sort: moves the item picked by selectForward to the end of the unsorted range.
    private void sortForward() {
        // Message 22 is posted before the list is rebuilt and sorted.
        sendDataMessage(22);
        new ArrayList<>();
        List list = buildMusicList();
        // Each pass moves the highest-ranked of indices 0..last to index last. The cost is O(n²)
        // comparisons. Lists of 0 or 1 items skip the loop.
        for (int last = list.size() - 1; last > 0; last--) {
            int selected = 0;
            for (int candidate = 1; candidate < last + 1; candidate++) {
                selected = selectForward(candidate, list, selected);
            }
            KGMusicForUI music = (KGMusicForUI) list.get(selected);
            list.set(selected, list.get(last));
            list.set(last, music);
        }
        // Drops any older sorted list still queued, so only the latest result is delivered.
        uiHandler.removeMessages(19);
        uiHandler.obtainMessage(19, list).sendToTarget();
        // musicList is final, so its contents are replaced in place instead of the field being
        // reassigned.
        List<KGMusicForUI> musics = musicList;
        if (musics != null) {
            musics.clear();
            musicList.addAll(list);
        }
        notifyListChanged();
    }

    /**
     * Rebuilds UI items from the stored songs of currentListId and copies the cloud and quality
     * fields onto each one. hasCloudTime is reset first so that it reflects only this list.
     */
    private List<KGMusicForUI> buildMusicList() {
        List<com.zaltatro.android.common.entity.CloudMusicItem> items = getPlaylistMusics(currentListId);
        List musics = new ArrayList<>();
        hasCloudTime = false;
        for (int index = 0; index < items.size(); index++) {
            KGMusicForUI music = new KGMusicForUI(items.get(index).getMusic());
            // hasCloudTime latches true at the first item with a positive cloud time.
            // postRefreshMessage(true) runs for every item up to and including that one, and for
            // all items if none has one.
            if (!hasCloudTime) {
                hasCloudTime = music.getCloudTime() > 0L;
                postRefreshMessage(true);
            }
            music.setCloudFileId(items.get(index).getCloudFileId());
            music.setModule(items.get(index).getModule());
            music.setCloudName(items.get(index).getCloudName());
            music.setCloudExtName(items.get(index).getCloudExtName());
            music.setHighHash(items.get(index).getHighHash());
            music.setHighSize(items.get(index).getHighSize());
            music.setSqHash(items.get(index).getSqHash());
            music.setSqSize(items.get(index).getSqSize());
            music.setHqHash(items.get(index).getHqHash());
            music.setHqSize(items.get(index).getHqSize());
            music.setStdHash(items.get(index).getStdHash());
            music.setStdSize(items.get(index).getStdSize());
            // Overwrites the SQ hash set a few lines above, so the preferred SQ hash is the one
            // that is kept.
            music.setSqHash(items.get(index).getPreferredSqHash());
            music.setCloudInfo(com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getCloudInfo(items.get(index).getMusic()));
            // Precedence is !fromSelf || (sourceFlag > 0 && userId > 0). A list not from self is
            // always tagged as a collection. A self list is tagged only with a positive sourceFlag
            // and a logged-in user id. A self list with sourceFlag 0 keeps each item's own source
            // and module.
            if (!fromSelf || sourceFlag > 0 && com.zaltatro.common.environment.CommonEnvManager.getUserId() > 0L) {
                music.setSource(CloudPlaylistManager2.getInstance().buildSource(playlistName, listOwnerId));
                music.setSourceType(10005);
                music.setModule("collection");
            }
            fillMusicInfo(music);
            musics.add(music);
        }
        EncryptedMusicChecker.checkEncryptedMusicList(musics, currentListId);
        postReloadLocalList(musics, currentListId, false);
        if (!musics.isEmpty() && entryType == 6) {
            // Only for entry type 6 and a non-empty list. The shallow copy keeps later changes to
            // the list's order, such as the sorts below, out of what is saved.
            DownloadCacheDao.syncSongs(new ArrayList(musics));
        }
        return musics;
    }

    /**
     * Returns the index that ranks higher, which the selection sort then moves to the end. A zero
     * sort key ranks above every non-zero key. Among non-zero keys the larger ranks higher. Among
     * zero keys the larger sortTime ranks higher. So the list ends with non-zero keys ascending,
     * then zero keys by sortTime ascending. For example, keys [0(t=9), 3, 0(t=2), 1] become [1, 3,
     * 0(t=2), 0(t=9)].
     */
    private int selectForward(int candidate, List<KGMusicForUI> list, int selected) {
        if (list != null && !list.isEmpty()) {
            return (list.get(selected).getSortWeight() > list.get(candidate).getSortWeight() ? list.get(candidate).getSortWeight() != 0
                    : list.get(selected).getSortWeight() < list.get(candidate).getSortWeight() ? list.get(selected).getSortWeight() == 0
                    : list.get(selected).getSortWeight() != 0 || list.get(candidate).getSortWeight() != 0
                    || list.get(selected).getSortTime() >= list.get(candidate).getSortTime()) ? selected
                    : candidate;
        }
        return selected;
    }

    /**
     * Mirror of selectForward. A zero key ranks lowest, the smaller non-zero key ranks higher, and
     * among zero keys the smaller sortTime ranks higher. So [0(t=9), 3, 0(t=2), 1] becomes
     * [0(t=9), 0(t=2), 3, 1]. A null entry at either index keeps the current selection.
     */
    private int selectBackward(int candidate, List<KGMusicForUI> list, int selected) {
        if (list != null && !list.isEmpty()) {
            KGMusicForUI current = list.get(selected);
            KGMusicForUI other = list.get(candidate);
            if (current != null && other != null) {
                return (current.getSortWeight() > other.getSortWeight() ? other.getSortWeight() == 0
                        : current.getSortWeight() < other.getSortWeight() ? current.getSortWeight() != 0
                        : current.getSortWeight() != 0 || other.getSortWeight() != 0 || current.getSortTime() <= other.getSortTime()) ? selected
                        : candidate;
            }
        }
        return selected;
    }

    /**
     * Same selection sort as sortForward, ranked by selectBackward.
     */
    private void sortBackward() {
        sendDataMessage(22);
        new ArrayList<>();
        List list = buildMusicList();
        for (int last = list.size() - 1; last > 0; last--) {
            int selected = 0;
            for (int candidate = 1; candidate < last + 1; candidate++) {
                selected = selectBackward(candidate, list, selected);
            }
            KGMusicForUI music = (KGMusicForUI) list.get(selected);
            list.set(selected, list.get(last));
            list.set(last, music);
        }
        uiHandler.removeMessages(19);
        uiHandler.obtainMessage(19, list).sendToTarget();
        List<KGMusicForUI> musics = musicList;
        if (musics != null) {
            musics.clear();
            musicList.addAll(list);
        }
        notifyListChanged();
    }

    public void reloadPlaylist() {
        com.zaltatro.android.musiczone.protocol.PlaylistInfoProtocol protocol = new com.zaltatro.android.musiczone.protocol.PlaylistInfoProtocol();
        Playlist result;
        // An incomplete list is fetched by its cloud id with type 1. Otherwise it is fetched by
        // its local id with type 0. A null result leaves all state unchanged.
        if (isListIncomplete()) {
            result = protocol.request(cloudListId, 1);
        } else {
            result = protocol.request(localListId, 0);
        }
        if (result != null) {
            Playlist current = playlist;
            if (current != null) {
                current.setIconUrl(result.getUrl(-1));
                playlist.setListName(result.getListName());
                playlist.setCreateTime(result.getCreateTime());
                playlist.setOrderType(result.getOrderType());
                playlist.setVersion(result.getVersion());
                playlist.setCloudListId(result.getCloudListId());
                playlist.setUserName(result.getUserName());
                playlist.setCreateUserId(result.getCreateUserId());
                playlist.setSourceType(listSourceType);
                // The song count only grows here. A smaller server count never lowers the local
                // one.
                if (playlist.getSongCount() < result.getSongCount()) {
                    playlist.setSongCount(result.getSongCount());
                }
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("pl_info", "----icom:" + playlist.getUrl(0) + "---id:" + playlist.getListId());
                }
                // After the update the field is re-read from the database by id, so it holds the
                // stored row. It may then be null, which the check below covers.
                KGPlayListDao.updatePlaylist(playlist);
                playlist = KGPlayListDao.getPlaylistById((long) playlist.getListId());
            } else {
                playlist = result;
            }
            Playlist loaded = playlist;
            if (loaded != null) {
                playlistVersion = loaded.getVersion();
                cloudListId = playlist.getCloudListId();
                // A local sort that is not zero wins and is written onto the playlist. Zero means
                // unset and adopts the server's sort.
                int listSort = this.listSort;
                if (listSort == 0) {
                    this.listSort = playlist.getOrderType();
                } else {
                    playlist.setOrderType(listSort);
                }
                // Message 3 is posted only after the fragment's first start has been awaited.
                waitForFragmentFirstStart();
                sendDataMessage(3);
            }
        }
    }

    public List<com.zaltatro.android.common.entity.CloudMusicItem> queryCachedSongs(long listId, int specialId, String source) {
        new ArrayList<>();
        return null;
    }

    /**
     * Returns an empty list when listId or specialId is zero. Returns null when the request
     * throws, yields no result, or its songs fail to convert. The statistics helper is marked
     * failed only if it was started.
     */
    public List<com.zaltatro.android.common.entity.CloudMusicItem> requestSongs(long listId, int specialId, String source) {
        List<com.zaltatro.android.common.entity.CloudMusicItem> list = new ArrayList<>();
        if (listId != 0L && specialId != 0) {
            com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialPlaylistInfo params = new com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialPlaylistInfo();
            params.setSpecialId(specialId);
            params.setRequestTag(requestTag);
            params.setVersion(playlistVersion);
            params.setUserId(listOwnerId);
            params.setSourcePath(getSourcePath());
            com.zaltatro.android.netmusic.bills.classfication.fetch.SpecialSongFetcher protocol = new com.zaltatro.android.netmusic.bills.classfication.fetch.SpecialSongFetcher();
            com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult result;
            try {
                result = protocol.requestBills(0, specialId, -1, 1, source, "1", false, false, params);
            } catch (Exception exception) {
                DebugLog.printException(exception);
                PageLoadStatistics helper = mStatisticsHelper;
                if (helper != null && helper.isStarted()) {
                    mStatisticsHelper.markFailed();
                }
                result = null;
            }
            if (result != null) {
                try {
                    netRequest = (NetworkRequest2) result.getNetworkRequest();
                    List songs = result.getSongs();
                    for (int index = 0; index < songs.size(); index++) {
                        list.add(((KGSong) songs.get(index)).toCloudMusicItem(source));
                    }
                    adapter.notifyDataSetChanged();
                    return list;
                } catch (Exception exception) {
                    DebugLog.printException(exception);
                    return null;
                }
            }
            return null;
        }
        return list;
    }

    /**
     * Each of these helpers removes queued messages with the same what before sending, so at most
     * one of each is pending. If the handler is null, the message is dropped.
     */
    private void sendWorkMessage(int what) {
        MessageHandler handler = this.messageHandler;
        if (handler != null) {
            handler.removeMessages(what);
            this.messageHandler.sendEmptyMessage(what);
        }
    }

    /**
     * With replace false, several messages with the same what may be queued.
     */
    private void postWorkMessage(Message message, boolean replace) {
        MessageHandler handler = this.messageHandler;
        if (handler != null) {
            if (replace) {
                handler.removeMessages(message.what);
            }
            this.messageHandler.sendMessage(message);
        }
    }

    private void sendDataMessage(int what) {
        UiHandler handler = this.uiHandler;
        if (handler != null) {
            handler.removeMessages(what);
            this.uiHandler.sendEmptyMessage(what);
        }
    }

    private void sendDataMessageDelayed(int what, long delayMillis) {
        UiHandler handler = this.uiHandler;
        if (handler != null) {
            handler.removeMessages(what);
            this.uiHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        isShowing = false;
        com.zaltatro.android.common.widget.AsyncImageLoader loader = contentLoader;
        if (loader != null) {
            loader.cancelAll();
        }
    }

    /**
     * skipNextResume suppresses the report for a single resume and is then cleared.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (!skipNextResume) {
            tryReportAirec(true);
        }
        skipNextResume = false;
        fragmentResumed = true;
        com.zaltatro.android.netmusic.bills.controller.BillsPageController controller = this.pageController;
        if (controller != null) {
            controller.onFragmentResume();
        }
        notifyCoverUpdate();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        fragmentResumed = false;
        com.zaltatro.android.netmusic.bills.controller.BillsPageController controller = this.pageController;
        if (controller != null) {
            controller.onFragmentPause();
        }
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        sendDataMessage(4);
    }

    /**
     * activityResumed tracks the host's resume state, separately from fragmentResumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        activityResumed = true;
        com.zaltatro.android.netmusic.bills.controller.BillsPageController controller = this.pageController;
        if (controller != null) {
            controller.onResume();
        }
        notifyCoverUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityResumed = false;
        removeFloatLetter();
        com.zaltatro.android.netmusic.bills.controller.BillsPageController controller = this.pageController;
        if (controller != null) {
            controller.onPause();
        }
    }
    private Button mSearchHintButton;
    private View contentView3;
    private KGCommonButton actionButton2;
    int sourceSelfOrSub;
    private View mHeadViewOne;

    /**
     * The array copy runs on every call, as does checkForceDownloadList. Playback from index 0
     * happens only while hasDefaultHead is set, and the flag is cleared afterwards, so later calls
     * with the flag cleared start no playback.
     */
    private void playMusicList(final List<KGMusicForUI> musicList) {
        final KGMusic[] allMusic = new KGMusic[musicList.size()];
        for (int i = 0; i < musicList.size(); i++) {
            allMusic[i] = musicList.get(i);
        }
        EncryptedMusicChecker.checkForceDownloadList(musicList);
        if (hasDefaultHead) {
            Initiator initiator = Initiator.create(getPageKey());
            PlaybackServiceUtil.playAll(getApplicationContext(), allMusic, 0,
                    -3L, initiator, getContext().getMusicFeesDelegate());

            hasDefaultHead = false;
        }

    }

    private boolean isListIncomplete() {
        // Any listKind other than 2 combined with a sourceSelfOrSub outside {0, 1} counts as
        // incomplete, whatever the ids are. Otherwise the list is incomplete when either id is
        // still 0.
        if (listKind != 2 && sourceSelfOrSub != 0 && sourceSelfOrSub != 1) {
            return true;
        }
        return cloudListId == 0 || cloudUserId == 0;
    }

    private boolean isEditablePlaylist() {
        // Any one of the three is enough. playlist must be non-null here.
        return defaultPlaylistId != 0
                || !TextUtils.isEmpty(playlist.getGlobalId())
                || playlist.getFavoriteCount() != 0;
    }

    @Override
    public String getStatisticsSource() {
        // Appends one of two fixed markers, chosen by isMainState, to the source path.
        return getSourcePath() + (isMainState ? "$%&主态" : "$%&客态");
    }

    @Override
    public String getSourcePath() {
        // A guest entity with a non-zero list id takes priority. List type 2 maps to the collected
        // path and type 1 to the self-built path, and the favourite list gets its own path with no
        // id. Any other type falls through to the title-based path below.
        if (guestEntity != null && guestEntity.getListId() != 0) {
            if (guestEntity.getListType() == 2) {
                return "/个人中心/收藏歌单;" + guestEntity.getListId();
            } else if (guestEntity.getListType() == 1) {
                if (isFavoriteList()) {
                    return "/个人中心/自建歌单/我喜欢;";
                } else {
                    return "/个人中心/自建歌单;" + guestEntity.getListId();
                }
            }
        }
        if (getTitleDelegate() != null) {
            String titleName = mTitleName;
            if (titleName == null) {
                titleName = getResources().getString(com.zaltatro.common.R.string.kg_navigation_my_fav_renamed);
            }
            // A non-empty "isfromnav" argument replaces the title and the "/歌单/" segment as the
            // prefix. getArguments() must be non-null here.
            String pathPrefix = getArguments().getString("isfromnav");
            if (playlistType == 0) {
                if (TextUtils.isEmpty(pathPrefix)) {
                    return titleName + "/歌单/自建歌单/" + playlistName;
                }
                return pathPrefix + "自建歌单/" + playlistName;
            } else if (playlistType == 1) {
                if (TextUtils.isEmpty(pathPrefix)) {
                    return titleName + "/歌单/收藏歌单/" + playlistName;
                }
                return pathPrefix + "收藏歌单/" + playlistName;
            } else {

                return titleName + "/歌单/" + playlistName;
            }
        }
        return "未知来源";
    }

    @Override
    public void onNewBundle(Bundle arg0) {
        super.onNewBundle(arg0);

        // Jump back to the top before the new arguments load another list.
        getKGPullListDelegate().getPullListView().setSelection(0);
        // readArguments() overwrites the title, so the old one is captured first. An import
        // re-entry keeps it and forces a refresh.
        String prevTitle = this.mTitleName;
        readArguments();
        actionTextView.setText(arguments.getString("title_key"));
        this.isDeleting = arguments.getBoolean("fromImport", false);
        if (this.isDeleting)
        {
            this.mNeedRefresh = true;
            this.mTitleName = prevTitle;
        }
        loadList(false);
    }

    private int indexOfMusic(long m_id) {
        int count = 0;
        if (musicList == null) return -1;
        for (KGMusic kgmusic : musicList) {
            // Returns the first matching position, or -1 when the list is null or holds no match.
            if (kgmusic != null && kgmusic.getId() == m_id) {
                return count;
            }
            count++;
        }
        return -1;
    }

    @Override
    public boolean isModified() {
        return isEditMode3;
    }

    private void showToast6(final String toast) {
        showToastWithDuration(toast, -1);
    }

    private void showToastRes(int toast) {
        showToastResWithDuration(toast, -1);

    }

    private void showToastResWithDuration(int toast, final int duration) {
        showToastWithDuration(getString(toast), duration);
    }


    private void showToastWithDuration(final String toast, final int duration) {
        // Posted to the UI thread so the toast helpers can be called from background event
        // handlers.
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                CustomToast.showCustomIconToast(getContext(), duration, toast, 0).show();
            }
        });

    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        editing = SkinUtils.isSpecialSkin() && PreferenceManager2.getInstance().isSkinBlurEnabled();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (aiRecDivider != null) {
            SkinCommonIconText icontext = (SkinCommonIconText) aiRecCard.findViewById(com.zaltatro.android.remix.R.id.i8n);

        }
        if (mHeadViewOne != null) {
            applyLabelSkin((TextView) mHeadViewOne.findViewById(com.zaltatro.android.remix.R.id.mzd));
        }
        if (autoDownloadTipView != null) {
            applyLabelSkin((TextView) autoDownloadTipView.findViewById(com.zaltatro.android.remix.R.id.mzd));
        }
        // The header is restyled only while it is visible.
        if (headerLayout2.getVisibility() == View.VISIBLE) {
            headerLayout2.updateSkin();
        }
        mPrimaryText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        mSecondaryText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        updateCoverBitmap(mCoverBitmap);
        if (collectHeadView != null) {
            collectHeadView.updateSkin();
        }
    }


    public void onEventMainThread(NetworkStateEvent ev) {
        listAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(SongReplacedEvent event) {

        ToastUtils.showToast(KGCommonApplication.getContext(), "已替换歌曲");


    }

    public void onEventBackgroundThread(MvStateEvent event) {
        // Preloading is requested only for a positive playlist id.
        if (playlistId > 0) {
            sendWorkMessage(9);
        }
    }

    public float getDragSpeed(float touchTime, long duration) {
        float ret;
        // Above 0.85 the speed becomes count × 1000 (50 rows give 50000), which reaches either end
        // at once. Below 0.6 it is touchTime × 1; from 0.6 to 0.85 it is × 1.5, so 0.7 gives 1.05.
        if (touchTime > 0.85f) {
            ret = listAdapter.getCount() / 0.001f;
        } else {
            if (touchTime < 0.6f) {
                ret = touchTime * 1.0f;
            } else {
                ret = touchTime * 1.5f;
            }
        }
        return ret;
    }

    // 拖拽排序 -----------------

    public void moveItem(int from, int to) {
        KGMusicForUI item = listAdapter.getItemAt(from);
        if (item == null) {
            return;
        }
        listAdapter.notifyDataSetChanged();

        // Remove then insert, so `to` is an index in the list after the removal.
        listAdapter.removeAt(from);
        listAdapter.insert(item, to);
        // Only a real move marks the list modified, which isModified() reports.
        if (from != to) {
            isEditMode3 = true;
            //拖动后，更新选中的下表
            int selectTids = EnvManager.getSelectedSize();
            if (selectTids > 0) {
                long[] tids = EnvManager.getSelectedIds();
                EnvManager.clearSelectedList();
                for (int i = 0; i < selectTids; ++i) {
                    EnvManager.addToSelectedList(indexOfMusic(tids[i]), tids[i]);
                }
            }
        }

    }

    public void performItemLongClick(int position) {

        if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null && getEditModeDelegate() != null) {
            if (!getEditModeDelegate().isInEditMode()) {
                // position is a data index. The header rows and the first visible position convert
                // it to a child index, and getChildAt returns null for rows off screen, so only a
                // visible row gets the long click.
                if (position >= listAdapter.getDataCount()) {
                    return;
                }
                ListView listView = getKGPullListDelegate().getListView();
                View v = listView.getChildAt(
                        position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
                if (v != null) {
                    listView.getOnItemLongClickListener().onItemLongClick(listView, v,
                            position + listView.getHeaderViewsCount(), listAdapter.getItemId(position));
                }
            }
        }
        // Sliding is turned off even when no long click fired.
        if (getKGPullListDelegate() != null && getKGPullListDelegate().getPullListView() != null) {
            getKGPullListDelegate().getPullListView().setSlideEnable(false);
        }
    }

    public void disableSlide() {
        getKGPullListDelegate().getPullListView().setSlideEnable(false);
    }

    public void onEventMainThread(PlaylistEvent event) {
        if (event != null) {
            // Only fills an empty slot; an existing playlist is never replaced.
            if (event.getData() != null && playlist == null) {
                playlist = new Playlist();
            }

        }
    }

    @Override
    public void onLocateClick(View v) {
        if (listAdapter != null) {
            getLocationViewDeleagate().locateMusicWithFlag(listAdapter.getDatas(), true, true, true);
        }
    }

    public void onEventMainThread(CloudSongPage ev) {
        // Events for other pages are ignored.
        if (ev.getPage() != playlistId) return;
        if (isSearchMode) {
            exitEditMode();
        }
        if (playlistId > 0) {
            // Removing before the 10 ms delayed send means a burst of events produces one message
            // 3.
            messageHandler.removeMessages(3);
            messageHandler.sendEmptyMessageDelayed(3, 10);
        }
        // Page size 1 sends the plain broadcast. Size 2 adds the playlist name, so playlist must
        // be non-null then.
        if (ev.getPageSize() == 1) {
            BroadcastHelper.sendBroadcast((new Intent("android.intent.action.cloudmusic.modify.success")));
        }
        if (ev.getPageSize() == 2) {
            Intent intent = new Intent("android.intent.action.cloudmusic.modify.success");
            intent.putExtra("android.intent.action.cloudmusic.success.playlistname", playlist.getListName());
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    private void showSortDialog(int type) {
        // The sync notification goes out before the dialog logic, on every call.
        CloudSyncNotifier.getInstance().report(playlistType, playlistName, 1);
        // An open dialog is dismissed, then the same instance is reconfigured and shown again. A
        // new dialog is built whenever none is currently showing.
        if (loadingHelper != null && loadingHelper.isShowing()) {
            loadingHelper.dismiss();
        } else {
            loadingHelper = new ChoiceDialog(getContext(), type, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stats collection must not stop the sort choice, so any Throwable from it is
                    // swallowed.
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {

                    }
                    onSortOptionSelected(v);
                }

                public void onSortOptionSelected(View v) {
                    onSortMenuSelected(v.getId());
                }
            }, isFavoriteList());
        }
        loadingHelper.setType(type);
        loadingHelper.selectTypeButton();
        loadingHelper.setTitleVisible(true);
        loadingHelper.setTitleText("排序方式");
        loadingHelper.show();
    }

    /**
     * 更新列表底部空间
     */
    private void updateFooterSpace(int omitNum) {
        int height = contentLayout.getHeight();
        int statusBarHeight = 0;
        // 悬浮条的高度
        int floatLayoutHeight = DeviceUtil.getPlayingBarHeight();

        // The measured playing-bar height can be 0 before layout; the dimension resource is the
        // fallback.
        if (floatLayoutHeight <= 0) {
            floatLayoutHeight = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_playing_bar_height);
        }
        int dimLocation = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.oh);

        int dimFooter = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.ajj);

        // 歌曲项的高度
        int dimSong = DisplayUtils.dip2px(KGCommonApplication.getContext(), 55.0F);

        // The status bar is counted only on API 19 and above.
        if (DisplayUtils.getSdkInt() >= 19) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        }
        // With the search header shown, its height is used. Before the first layout that height is
        // 0, so it is estimated as 37dp plus the item height and a margin.
        if (contentView3.getVisibility() == View.VISIBLE) {
            lastScrollIndex = contentView3.getHeight();
            if (lastScrollIndex <= 0) {
                lastScrollIndex =DisplayUtils.dip2px(getContext(), 37.0F) +
                        getResources()
                                .getDimensionPixelSize(com.zaltatro.common.R.dimen.list_item_height)
                        + getResources().getDimensionPixelSize(
                        com.zaltatro.common.R.dimen.love_login_username_linearlayout_layout_marginTop);
            }
        } else {
            lastScrollIndex = bottomBarView.getHeight();
            if (editToolbar.getVisibility() == View.GONE) {
                lastScrollIndex -= editToolbar.getHeight();
            }
            if (lastScrollIndex <= 0) {
                // measure(0, 0) uses UNSPECIFIED specs, so the bar reports its natural height
                // before it has been laid out. 35dp is the last fallback.
                bottomBarView.measure(0, 0);
                lastScrollIndex = bottomBarView.getMeasuredHeight();
                if (lastScrollIndex <= 0) {
                    lastScrollIndex = DisplayUtils.dip2px(getContext(), 35.0F);
                }
            }
        }
        // The footer fills whatever the rows leave. Example: 1800 − 150 bar − 100 offset − 60
        // status − 50 footer − 3 × 165 songs − 100 header = 845 px. With more songs than fit, the
        // result clamps to 0.
        int space = Math.max(0, height - floatLayoutHeight - dimLocation - statusBarHeight - dimFooter
                - omitNum * dimSong - lastScrollIndex);

        // The footer is added only once; later calls only resize it.
        if (mFooterSpace == null) {
            mFooterSpace = new Space(getContext());
            mFooterSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, space));
            getKGPullListDelegate().getListView().addFooterView(mFooterSpace);
            getKGPullListDelegate().notifyAdapter();
        } else {
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) mFooterSpace.getLayoutParams();
            layoutParams.height = space;
            mFooterSpace.setLayoutParams(layoutParams);
        }
    }

    private void updateEditModeViews(boolean initHeadFooter) {
        // Click listeners are attached only during initial setup, while visibility follows isCloud
        // on every call.
        if (initHeadFooter) {
            emptyView.setOnClickListener(this);
            dragEnabledView.setOnClickListener(this);
        }
        emptyView.setVisibility(isCloud ? View.VISIBLE : View.GONE);
        dragEnabledView.setVisibility(isCloud ? View.VISIBLE : View.GONE);
        updateDragEnabled();
    }

    private void resetSearch() {
        this.getSearchDelegateWrap().closeSearch();
        this.getSearchDelegateWrap().reset();
        this.getSearchDelegate().closeSearch();
        this.getSearchDelegate().reset();
    }

    private void switchSearchDelegate(boolean select) {
        // Does nothing outside this mode. mSearchMode starts null, so the first call always
        // applies.
        if (!isEditMode2) return;
        if (mSearchMode != null && mSearchMode == select) {
            return;
        }
        mSearchMode = select;
        // Exactly one of the two delegates holds the listener at a time.
        if (mSearchMode) {
            getSearchDelegateWrap().setSearchListener(searchListener);
            getSearchDelegate().setSearchListener((SearchDelegate.SearchListener) null);
        } else {
            getSearchDelegateWrap().setSearchListener((SearchDelegate.SearchListener) null);
            getSearchDelegate().setSearchListener(searchListener);
        }
    }

    private void showSearchResult(List<KGMusicForUI> musicList, boolean exit) {
        listAdapter.setHighlightMap(spannableCache);
        listAdapter.setData(musicList);
        contentView3.setVisibility(View.VISIBLE);
        bottomBarView.setVisibility(View.GONE);
        int count = 0;
        // A null or empty result shows the no-result text and buttons.
        if (musicList == null || musicList.size() <= 0) {
            headerTextView.setText(getString(com.zaltatro.common.R.string.no_search_result));
            mSearchHintButton.setVisibility(View.VISIBLE);
            actionButton2.setVisibility(View.VISIBLE);
            refreshListLayout(0);
        } else {
            count = musicList.size();
            headerTextView.setText("搜索到" + count + "首歌曲");
            mSearchHintButton.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
        }
        refreshListLayout(count);
        // Message 26 is sent only when there are results and `exit` is set.
        if (count > 0 && exit) {
            messageHandler.obtainMessage(26, musicList).sendToTarget();
        }
    }

    private void refreshListLayout(int filter) {
        // The index is captured before setAdapter, which resets the scroll position. It travels in
        // message 32 so the position can be restored afterwards.
        final int savedFirstVisibleIndex = this.firstVisibleIndex;
        updateFooterSpace(filter);
        getKGPullListDelegate().setAdapter(listAdapter);
        Message msg = Message.obtain();
        msg.arg1 = savedFirstVisibleIndex;
        msg.what = 32;
        // Removing first leaves at most one pending message 32, carrying the latest index.
        uiHandler.removeMessages(32);
        uiHandler.sendMessage(msg);
    }

    private void sendScrollMessage(int firstItemIndex) {
        Message msg = Message.obtain();
        msg.arg1 = firstItemIndex;
        msg.what = 33;
        // Same coalescing as message 32.
        uiHandler.removeMessages(33);
        uiHandler.sendMessage(msg);
    }

    private void scrollToSelection(int firstItemIndex, boolean canTouch, boolean exit) {
        int screenHeight = DisplayUtils.getScreenWidth() + DisplayUtils.dip2px(KGApplication.getContext(), 219.0F);
        int listOffset = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.oh);
        int statusBarHeight = 0;
        if (DisplayUtils.getSdkInt() >= 19) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        }
        // realListHandleHeight is the scroll distance measured against the first child's top.
        // realListOffset is the top offset used when selecting position 1.
        int realListHandleHeight = screenHeight - listOffset - statusBarHeight;
        int realListOffset = listOffset + statusBarHeight;
        int firstItemTop2 = 0;
        View firstItemView = getKGPullListDelegate().getPullListView().getChildAt(firstVisibleIndex);
        if (firstItemView != null) {
            firstItemTop2 = firstItemView.getTop();
        }
        // At index 0 or below there are three branches. A touch jumps to row 1 only once the top
        // has scrolled past the handle height. An exit smooth-scrolls to row 1 when the top is
        // within that height. Otherwise a partial scroll returns to the top.
        if (firstItemIndex <= 0) {
            if (canTouch) {
                if (firstItemTop2 < 0 && -firstItemTop2 >= realListHandleHeight) {
                    scrollToPosition(1, realListOffset);
                }
            } else if (exit) {
                if (firstItemTop2 <= 0 && -firstItemTop2 < realListHandleHeight) {
                    getKGPullListDelegate().getListView().smoothScrollToPositionFromTop(1, realListOffset);
                }
            } else {
                if (firstItemTop2 < 0 && -firstItemTop2 < realListHandleHeight) {
                    getKGPullListDelegate().getListView().smoothScrollToPositionFromTop(0, 0);
                }
            }
        } else if (canTouch) {
            scrollToPosition(1, realListOffset);
        }
    }

    private void scrollToPosition(final int firstItemIndex, final int realListOffset) {
        // Posted so the selection applies after the list's pending layout pass.
        getKGPullListDelegate().getListView().post(new Runnable() {

            @Override
            public void run() {
                getKGPullListDelegate().getListView().setSelectionFromTop(firstItemIndex, realListOffset);
            }
        });
    }

    private void showNoSearchResult() {
        listAdapter.setHighlightMap(spannableCache);
        // Clears the data and shows the no-result header and buttons, with no footer rows
        // reserved.
        listAdapter.clearData();
        contentView3.setVisibility(View.VISIBLE);
        bottomBarView.setVisibility(View.GONE);
        headerTextView.setText(getString(com.zaltatro.common.R.string.no_search_result));
        mSearchHintButton.setVisibility(View.VISIBLE);
        actionButton2.setVisibility(View.VISIBLE);
        refreshListLayout(0);
    }
    private int pageState;

    /**
     * The highlight cache is cleared before either branch. A forced reload returns after
     * requesting fresh data and posting message 18; it does not push musicList into the adapter.
     * Without force, the current musicList is shown at once.
     */
    private void reloadData(boolean forceReload) {
        if (listAdapter != null) {
            if (spannableCache != null) {
                spannableCache.clear();
            }
            contentView3.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.VISIBLE);
            if (forceReload) {
                refreshValidSongs();
                requestReload(musicList, playlistId, false);
                sendDataMessage(18);
                return;
            }
            listAdapter.setHighlightMap(spannableCache);
            listAdapter.setData(musicList);
            refreshSongCount();
            refreshListLayout(musicList.size());
            messageHandler.obtainMessage(26, musicList).sendToTarget();
        }
    }

    /**
     * The same id y_ exists in both the fragment layout and headerLayout2, so both copies are
     * toggled together.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(View.VISIBLE);
            headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(View.GONE);
        headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(View.GONE);
    }

    /**
     * When the list is in edit state, the search page is opened only after the close animation
     * ends, so both transitions do not run at once.
     */
    private void openSearch() {
        if (!listAdapter.isEditing()) {
            startSearchFragment();
        } else {
            // Close the editing state first, then open the search page once the animation ends
            listAdapter.closeEditing(new AnimationCallback() {
                @Override
                public int getMenuItemId() {
                    return 0;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    MyCloudMusicListFragment.this.startSearchFragment();
                }
            }, false);
        }
    }

    /**
     * This writes into getArguments(), so the fragment must have been created with arguments. The
     * typed text is forwarded only in search state 2. In any other state the search page opens
     * empty.
     */
    private void startSearchFragment() {
        if (getSearchDelegate() != null) {
            int searchState = getSearchDelegate().getSearchState();
            EditText editText = getSearchDelegate().getSearchEdit();
            Bundle bundle = new Bundle();
            getArguments().putString("key_identifier", getSourcePath());
            getArguments().remove("key_custom_identifier");
            getArguments().putBoolean("key_identifier_append_title", false);
            if (searchState != 2 || editText.getText() == null) {
                startFragment(SearchMainFragment.class, bundle, true);
            } else {
                bundle.putString("search_key", editText.getText().toString());
                bundle.putInt("search_key_source", 13);
                bundle.putBoolean("is_from_local", true);
                startFragment(SearchMainFragment.class, bundle, true);
            }
            // Search mode is left after the new page is started, so returning here shows the
            // normal list.
            if (this.isSearchMode) {
                exitEditMode();
            }
        }
    }

    /**
     * isSearchMode must be set before updateDragEnabled and updateLetterBar-related calls, because
     * both read it to turn dragging and the letter bar off.
     */
    private void enterEditMode(boolean showKeyboard) {
        initSearchViews();
        isScrolling = true;
        isSearchMode = true;
        actionButton2.setText(getResources().getString(com.zaltatro.common.R.string.kg_my_fav_resume_playlist));
        if (showKeyboard) {
            getSearchDelegateWrap().show();
        } else {
            getSearchDelegate().show();
        }
        CloudSyncNotifier.getInstance().report(playlistType, playlistName, 33);
        updateDragEnabled();
        getKGPullListDelegate().setPullEnabled(false);
        setEmptyVisible(false);
        this.getLocationViewDeleagate().hideLocationView();
        headerLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);
        updateButtonStates();
        updateFooterSpace(listAdapter.getSongCount());
        scrollToSelection(firstVisibleIndex, false, true);
        letterList.setVisibility(View.GONE);
        listAdapter.setLetterBarShown(false);
        listAdapter.setSearchMode(true);
    }

    /**
     * The search layouts are inflated and the delegates initialised only on the first entry.
     * isEditMode2 then stays true, so later entries reuse the same views.
     */
    private void initSearchViews() {

        if (!isEditMode2) {
            LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.qw,
                    (ViewGroup) findViewById(com.zaltatro.android.remix.R.id.i88), true);
            getSearchDelegate().setSearchType(1);
            getSearchDelegate().setSearchStateListener(searchStateListener);
            getSearchDelegate().setSearchListener(searchListener);
            getSearchDelegate().init();
            LayoutInflater.from(getContext()).
                    inflate(com.zaltatro.android.remix.R.layout.qw,
                            (ViewGroup) findViewById(com.zaltatro.android.remix.R.id.la7), true);
            headerLayout = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.yq);
            enableSearchDelegateWrap(searchCallback, 33);
            getSearchDelegateWrap().setSearchBarView(headerLayout);
            getSearchDelegateWrap().setSearchStateListener(searchStateListener);
            getSearchDelegateWrap().setSearchType(2);
            getSearchDelegateWrap().init();
        }

        isEditMode2 = true;
    }

    /**
     * isSearchMode is cleared before updateDragEnabled, so dragging comes back if the adapter is
     * still in sort mode. The footer space is collapsed to 0 height, and a forced reload restores
     * the full list after the filter.
     */
    private void exitEditMode() {
        isSearchMode = false;
        isScrolling = false;
        actionButton2.setText(getResources().getString(com.zaltatro.common.R.string.kg_my_fav_smart_select));
        setEmptyVisible(true);
        listAdapter.setSearchMode(false);
        updateDragEnabled();
        getKGPullListDelegate().setPullEnabled(true);
        if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isCurPagePlaying()) {
            getLocationViewDeleagate().showLocationView();
        }
        updateTitleBar();
        headerLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.VISIBLE);
        if (spannableCache != null)
            spannableCache.clear();
        updateButtonStates();
        AbsListView.LayoutParams coverParams = (AbsListView.LayoutParams) mFooterSpace.getLayoutParams();
        coverParams.height = 0;
        mFooterSpace.setLayoutParams(coverParams);
        reloadData(true);
        updateLetterBar(sortMode);
    }

    private void updateDragEnabled() {
        DragSortListView listView = getKGPullListDelegate().getDragSortListView();
        // Dragging is allowed only while the adapter is in sort mode and no search is active. A
        // null adapter also disables it.
        if (isSearchMode || listAdapter == null || !listAdapter.isSortMode()) {
            listView.setDragEnabled(false);
        } else {
            listView.setDragEnabled(true);
        }
    }

    final void hideSearchInput() {
        if (isSearchMode) {
            getSearchDelegate().hideInput();
        }
    }

    private void searchByKeyword(String keyword) {
        this.currentFilter = keyword;
        if (listAdapter == null) {
            return;
        }
        // This shares its lock with both cacheHighlight overloads, so clearing the cache cannot
        // interleave with a filter pass that is writing highlights into it.
        synchronized (spannableCache) {
            spannableCache.clear();
            if (!TextUtils.isEmpty(keyword)) {
                Message message = Message.obtain();
                message.what = 18;
                message.arg1 = 1;
                message.obj = keyword.toLowerCase();
                // The pending filter request is removed before a new one is queued 5 ms later, so
                // fast typing runs only the filter for the latest keyword. The keyword is
                // lowercased here because filterByKeyword compares it against lowercased names.
                messageHandler.removeMessages(18);
                messageHandler.sendMessageDelayed(message, 5L);
            } else {
                reloadData(false);
            }
        }
    }

    private void searchByT9(String keyword) {
        this.currentFilter = keyword;
        if (listAdapter == null) {
            return;
        }
        synchronized (spannableCache) {
            spannableCache.clear();
            if (!TextUtils.isEmpty(keyword)) {
                Message message = Message.obtain();
                message.what = 18;
                message.arg1 = 2;
                message.obj = keyword.toLowerCase();
                messageHandler.removeMessages(18);
                messageHandler.sendMessageDelayed(message, 5L);
            } else {
                reloadData(false);
            }
        }
    }

    // arg1 is 1 for a keyword search and 2 for a T9 search
    private void handleFilterMessage(Message message) {
        String keyword = (String) message.obj;
        int searchType = message.arg1;
        if (searchType != 1) {
            if (searchType == 2) {
                filterByT9(keyword);
            }
        } else {
            filterByKeyword(keyword);
        }
    }

    private void filterByT9(String keyword) {
        List<KGMusicForUI> list = musicList;
        if (list != null && list.size() > 0) {
            // The loop runs over a copy, so later changes to musicList do not affect this pass.
            // When musicList is null or empty, nothing is posted and the previous result stays in
            // place.
            ArrayList<KGMusicForUI> snapshot = new ArrayList<>();
            snapshot.addAll(musicList);
            ArrayList<KGMusicForUI> matches = new ArrayList<>();
            if (snapshot.size() <= 0) {
                return;
            }
            for (KGMusicForUI music : snapshot) {
                if (music == null) {
                    continue;
                }
                String nameT9 = music.getNameT9();
                String singerT9 = music.getSingerT9();
                String nameT9Initials = music.getNameT9Initials();
                String singerT9Initials = music.getSingerT9Initials();
                if (!TextUtils.isEmpty(nameT9Initials) && nameT9Initials.contains(keyword)
                        || !TextUtils.isEmpty(singerT9Initials) && singerT9Initials.contains(keyword)) {
                    if (cacheHighlight(music.getId(), music.getSongName(), music.getSingerName(), keyword,
                            nameT9Initials, singerT9Initials, true)) {
                        matches.add(music);
                    }
                    continue;
                }
                // The full T9 strings are checked only when neither initials string contains the
                // keyword. An initials match that yields no highlight still skips this check, and
                // the song is dropped.
                if ((!TextUtils.isEmpty(nameT9) && nameT9.contains(keyword)
                        || !TextUtils.isEmpty(singerT9) && singerT9.contains(keyword))
                        && cacheHighlight(music.getId(), music.getSongName(), music.getSingerName(), keyword,
                        nameT9, singerT9, false)) {
                    matches.add(music);
                }
            }
            postFilterResult(matches);
        }
    }

    private void filterByKeyword(String keyword) {
        List<KGMusicForUI> list = musicList;
        if (list != null && list.size() > 0) {
            ArrayList<KGMusicForUI> snapshot = new ArrayList<>();
            snapshot.addAll(musicList);
            ArrayList<KGMusicForUI> matches = new ArrayList<>();
            if (snapshot.size() <= 0) {
                return;
            }
            for (KGMusicForUI music : snapshot) {
                if (music == null) {
                    continue;
                }
                String songName = music.getSongName();
                String singerName = music.getSingerName();
                String namePinyin = music.getSongNamePinyin();
                String namePinyinInitials = music.getNamePinyinInitials();
                String singerPinyin = music.getSingerNamePinyin();
                String singerPinyinInitials = music.getSingerPinyinInitials();
                if (!TextUtils.isEmpty(songName) && songName.toLowerCase().contains(keyword)
                        || !TextUtils.isEmpty(singerName) && singerName.toLowerCase().contains(keyword)) {
                    if (cacheHighlight(music.getId(), songName, singerName, keyword)) {
                        matches.add(music);
                    }
                    continue;
                }
                // The tiers are tried in order: plain name or singer, then full pinyin, then
                // pinyin initials. The first tier that contains the keyword decides. If that
                // tier's highlight fails, the `continue` drops the song and the later tiers are
                // never tried.
                if (!TextUtils.isEmpty(namePinyin) && namePinyin.toLowerCase().contains(keyword)
                        || !TextUtils.isEmpty(singerPinyin) && singerPinyin.toLowerCase().contains(keyword)) {
                    if (cacheHighlight(music.getId(), songName, singerName, keyword, namePinyin, singerPinyin, false)) {
                        matches.add(music);
                    }
                    continue;
                }
                if ((!TextUtils.isEmpty(namePinyinInitials) && namePinyinInitials.toLowerCase().contains(keyword)
                        || !TextUtils.isEmpty(singerPinyinInitials) && singerPinyinInitials.toLowerCase().contains(keyword))
                        && cacheHighlight(music.getId(), songName, singerName, keyword,
                        namePinyinInitials, singerPinyinInitials, true)) {
                    matches.add(music);
                }
            }
            postFilterResult(matches);
        }
    }

    /**
     * This always stores exactly two entries under the song id: index 0 for the song name and
     * index 1 for the singer. An empty field is stored as null. It always returns true. Only the
     * first occurrence is highlighted. For example, "Hello World" with keyword "wor" gives indexOf
     * 6 and a span over 6 to 9.
     */
    protected boolean cacheHighlight(long id, String songName, String singerName, String keyword) {
        List<SpannableString> list = new ArrayList<>();
        if (!TextUtils.isEmpty(songName)) {
            SpannableString string = new SpannableString(songName);
            if (songName.toLowerCase().contains(keyword)) {
                int indexOf = songName.toLowerCase().indexOf(keyword);
                // Flag 33 is Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge
                // of the span is not coloured.
                string.setSpan(new ForegroundColorSpan(SkinManager2.getInstance()
                        .getColor(SkinColorType.HEADLINE_TEXT)), indexOf, keyword.length() + indexOf, 33);
            }
            list.add(string);
        } else {
            list.add(null);
        }
        if (!TextUtils.isEmpty(singerName)) {
            SpannableString string = new SpannableString(singerName);
            if (singerName.toLowerCase().contains(keyword)) {
                int indexOf = singerName.toLowerCase().indexOf(keyword);
                string.setSpan(new ForegroundColorSpan(SkinManager2.getInstance()
                        .getColor(SkinColorType.HEADLINE_TEXT)), indexOf, keyword.length() + indexOf, 33);
            }
            list.add(string);
        } else {
            list.add(null);
        }
        synchronized (spannableCache) {
            spannableCache.put(id, list);
            return true;
        }
    }

    protected boolean cacheHighlight(long id, String songName, String singerName, String keyword,
                                     String nameMatch, String singerMatch, boolean initials) {
        List<SpannableString> list = new ArrayList<>();
        SpannableString nameString = LocalMusicHelper.createMatchSpan(songName, keyword, nameMatch, initials);
        SpannableString singerString = LocalMusicHelper.createMatchSpan(singerName, keyword, singerMatch, initials);
        // A song whose names contain the keyword can still be left out of the matches:
        // createMatchSpan returning null for both fields makes this method report no match.
        if (nameString == null && singerString == null) {
            return false;
        }
        list.add(nameString);
        list.add(singerString);
        synchronized (spannableCache) {
            spannableCache.put(id, list);
            return true;
        }
    }

    /**
     * displayMusics is replaced in full before the UI message is sent. Earlier pending message 30
     * is removed, so only the newest result is applied.
     */
    private void postFilterResult(ArrayList<KGMusicForUI> result) {
        displayMusics.clear();
        if (result != null && result.size() > 0) {
            displayMusics.addAll(result);
        }
        Message message = Message.obtain();
        message.what = 30;
        message.obj = result;
        uiHandler.removeMessages(30);
        uiHandler.sendMessageDelayed(message, 2L);
    }

    /**
     * listUserName must be non-null when this runs. Only an event for this list's id that carries
     * a different name updates the label.
     */
    public void onEventMainThread(PlaylistInfo playlistInfo) {
        if (playlistInfo.getId() == listId && !listUserName.equals(playlistInfo.getName())) {
            listUserName = playlistInfo.getName();
            fromUserView.setText(String.format(getString(com.zaltatro.common.R.string.kg_detail_from_user_new), listUserName));
            KuqunUtils.sendMessageUnique(messageHandler, 20, playlistInfo);
        }
    }


    /**
     * The letter sidebar is used only for sort modes 4 and 5. In those modes it is shown only when
     * the adapter has songs.
     */
    protected void initLetterList() {
        if (sortMode == 5 || sortMode == 4) {
            if (listAdapter != null && listAdapter.getSongCount() > 0) {
                letterList.setVisibility(View.VISIBLE);
            } else {
                letterList.setVisibility(View.GONE);
            }
            letterList.setOnLetterChangeListener(this);
            letterList.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String word) {
                    // indexMap keys are lowercase letters. Touching a letter with no entry still
                    // shows the floating letter but leaves the scroll position unchanged.
                    word = word.toLowerCase();
                    if (indexMap.containsKey(word)) {
                        // The target row is offset by the header bar height plus R.dimen.oh. From
                        // SDK 19 the status bar height is added too, so the row lands below the
                        // overlaid header instead of under it.
                        int extraHeight = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.playlist_bar_header_bg_height)
                                + getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.oh);
                        if (DisplayUtils.getSdkInt() >= 19) {
                            extraHeight += DisplayUtils.getStatusBarHeight();
                        }

                        // The index map counts songs only, so the list's header views are added to
                        // get the real list position.
                        getListDelegate().setSelectionFromTop(indexMap.get(word) + getListDelegate().getListView().getHeaderViewsCount(), extraHeight);
                        letterList.changeChosenLetter(word);
                    }
                    showFloatLetter(word.toUpperCase());
                    // The floating letter hides 1000 ms after the last touch. Each touch restarts
                    // the delay because message 34 is removed before it is re-sent.
                    delayHideFloatLetter(1000);
                }

                @Override
                public void onScrolledAndHandUp() {
                }
            });
        } else {
            letterList.setVisibility(View.GONE);
        }

    }

    private void createFloatLetterView() {
        floatLetterView = (TextView) LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.c5r, null);
        floatLetterView.setVisibility(View.GONE);
    }

    public void showFloatLetter(String word) {
        if (floatLetterView == null)
            createFloatLetterView();
        // addFloatLetter can fail and set floatLetterView to null, so the view is checked again
        // before use.
        if (!floatLetterShown)
            addFloatLetter();
        if (floatLetterView != null) {
            floatLetterView.setText(word);
            floatLetterView.setVisibility(View.VISIBLE);
        }

    }

    public void delayHideFloatLetter(int delay) {
        uiHandler.removeMessages(34);
        uiHandler.sendEmptyMessageDelayed(34, delay);

    }

    private void removeFloatLetter() {
        if (windowManager == null)
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // removeViewImmediate is called only while the view has a parent, i.e. while it is
        // attached to the window.
        if (floatLetterView != null && floatLetterView.getParent() != null) {
            windowManager.removeViewImmediate(floatLetterView);
        }
        floatLetterShown = false;
    }

    /**
     * The window cannot take focus or touches, so the overlay never intercepts input meant for the
     * list or the sidebar.
     */
    private void addFloatLetter() {
        try {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            if (windowManager == null)
                windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            windowManager.addView(floatLetterView, params);
            floatLetterShown = true;
        } catch (Exception e) {
            DebugLog.e(e);
            floatLetterView = null;
            floatLetterShown = false;
        }
    }

    private View getHeaderContainer() {
        if (headerContainer2 == null) {
            headerContainer2 = findViewById(com.zaltatro.android.remix.R.id.kk9);
        }
        return headerContainer2;
    }

    /**
     * The bar is shown only in sort modes 4 or 5, outside search and adapter sort mode, and with
     * at least one song.
     */
    protected void updateLetterBar(int sortMode) {
        boolean isShow = (sortMode == 4 || sortMode == 5) ? true : false;

        isShow = !(isSearchMode || listAdapter.isSortMode()) && listAdapter.getSongCount() > 0 && isShow;

        // letterBarShown is null until the first call, so the first call always applies the state.
        // After that the method returns early only when both the stored state and the real
        // visibility already match.
        if (letterBarShown != null) {
            if (letterBarShown == isShow && isShow == (letterList.getVisibility() == View.VISIBLE)) {
                return;
            }
        }

        letterBarShown = isShow;

        if (letterList != null) {
            // The list's own scrollbar is hidden while the sidebar is visible, so the two do not
            // overlap on the right edge.
            getListDelegate().getListView().setVerticalScrollBarEnabled(!isShow);
            letterList.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        // The adapter and margins are touched only when the adapter's flag actually changes.
        if (isShow == listAdapter.isLetterBarShown())
            return;

        listAdapter.setLetterBarShown(isShow);

        if (getHeaderContainer() != null) {
            RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams) headerContainer2.getLayoutParams();
            headerParam.rightMargin = DisplayUtils.dip2px(0.0F);
            headerContainer2.setLayoutParams(headerParam);
        }
        setListRightMargin(isShow);
    }
    Bitmap bitmapSecond;
    private boolean fromCache;
    private ImageView coverImageView2;
    private TitleDelegate.ListDelegate listDelegate;
    private ArrayList<KGMusicForUI> exposeItems;

    private static final int MESSAGE_POST_EXPOSE = 21;
    private static final int MESSAGE_POST_EXPOSE_FEE = 22;
    private static final int MESSAGE_POST_EXPOSE_APPEND = 23;


    private void sortByTitle() {
        // Dropping any queued message 22 before sending leaves only one in the queue.
        uiHandler.removeMessages(22);
        uiHandler.sendEmptyMessage(22);

        List<KGMusicForUI> songs = new ArrayList<KGMusicForUI>();
        songs = buildMusicList();
        // Collections.sort performs no comparison on a one-element list, so that song's name type
        // is computed here directly.
        if (songs.size() == 1) {
            KGMusicForUI song = songs.get(0);
            song.setNameType(LocalMusicDao.songNameType(song.getSongName()));
        } else {
            Collections.sort(songs, new Comparator<KGMusicForUI>() {
                @Override
                public int compare(KGMusicForUI lhs, KGMusicForUI rhs) {
                    return SortUtils.compareByTitle(lhs, rhs);
                }
            });
        }
        // The same map is cleared and passed back into buildIndexMap. Mode 4 is title and 5 is
        // singer, matching the cases in sortByMode.
        indexMap.clear();
        indexMap = SortUtils.buildIndexMap(songs, 4, indexMap);

        uiHandler.removeMessages(19);
        // The message carries the separate sorted list. musicList is final, so it is cleared and
        // refilled rather than reassigned.
        uiHandler.obtainMessage(19, songs).sendToTarget();
        if (musicList != null) {
            musicList.clear();
            musicList.addAll(songs);
        }
        refreshLetterList();
    }

    private void sortByArtist() {
        uiHandler.removeMessages(22);
        uiHandler.sendEmptyMessage(22);

        List<KGMusicForUI> songs = new ArrayList<KGMusicForUI>();
        songs = buildMusicList();
        if (songs.size() == 1) {
            KGMusicForUI song = songs.get(0);
            song.setNameType(LocalMusicDao.songNameType(song.getSingerName()));
        } else {
            Collections.sort(songs, new Comparator<KGMusicForUI>() {
                @Override
                public int compare(KGMusicForUI lhs, KGMusicForUI rhs) {
                    return SortUtils.compareBySinger(lhs, rhs);
                }
            });
        }
        indexMap.clear();
        indexMap = SortUtils.buildIndexMap(songs, 5, indexMap);

        uiHandler.removeMessages(19);
        uiHandler.obtainMessage(19, songs).sendToTarget();
        if (musicList != null) {
            musicList.clear();
            musicList.addAll(songs);
        }
        refreshLetterList();
    }

    private void sortByDefault() {
        uiHandler.removeMessages(22);
        uiHandler.sendEmptyMessage(22);

        List<KGMusicForUI> songs = new ArrayList<KGMusicForUI>();
        songs = buildMusicList();
        // Unlike the title and artist sorts, indexMap is left untouched here.
        SortUtils.restoreDefaultOrder(songs);

        uiHandler.removeMessages(19);
        uiHandler.obtainMessage(19, songs).sendToTarget();

        if (musicList != null) {
            musicList.clear();
            musicList.addAll(songs);
        }

        refreshLetterList();
    }


    public void updateIconState(int resId, String tag, int visible) {
        final View actionView = iconView;
        if (actionView == null) {
            return;
        }
        // -1 means no icon update; a missing view does too.
        if (resId == -1) {
            return;
        }
        if (actionView instanceof KGImageView) {
            actionView.setContentDescription(tag);
            ((SkinBasicIconImgView) actionView).setmNormalColorType(visible > 0 ? SkinColorType.COMMON_WIDGET : SkinColorType.SECONDARY_TEXT);
            ((SkinBasicIconImgView) actionView).updateSkin();
        }

    }

    public void sortByMode(int mode, List<KGMusicForUI> data) {
        if (DebugLog.isEnabled()) {
            // The Throwable only records the call stack for debug tracing; nothing is thrown.
            DebugLog.trace("wwhSort-sort", Log.getStackTraceString(new Throwable()));
        }

        // Unknown modes leave the data as it is, but the adapter still receives the mode.
        switch (mode) {
            case 1:
                selectionSort(data, 0);
                break;
            case 2:
                selectionSortWithBound(data, 0);
                break;
            case 4:
                SortUtils.sortByTitle(data, indexMap);
                break;
            case 5:
                SortUtils.sortBySinger(data, indexMap);
                break;
            case 6:
                SortUtils.restoreDefaultOrder(data);
                break;
            default:
                break;
        }

        if (listAdapter != null) {
            listAdapter.setSortMode(mode);
        }
    }


    // 第一轮从 startIndex 开始比较，之后每轮从 0 开始
    private void selectionSort(List<KGMusicForUI> songs, int startIndex) {
        int max_index = startIndex;
        // Each pass scans indices 1..j. Whatever index selectForward returns is swapped
        // into slot j, so the tail fills from the end. With 3 songs this makes passes j=2 and j=1.
        // Empty or single-item lists skip the loop.
        for (int j = songs.size() - 1; j > 0; j--) {
            for (int i = 1; i < j + 1; i++) {
                max_index = selectForward(i, songs, max_index);
            }
            KGMusicForUI temp = songs.get(max_index);
            songs.set(max_index, songs.get(j));
            songs.set(j, temp);
            // Later passes start their comparison from index 0; only the first pass uses
            // startIndex.
            max_index = 0;
        }
    }

    private void selectionSortWithBound(List<KGMusicForUI> songs, int startIndex) {
        int max_index = startIndex;
        for (int j = songs.size() - 1; j > 0; j--) {
            for (int i = 1; i < j + 1; i++) {
                max_index = selectBackward(i, songs, max_index);
            }
            // The swap happens only for an in-range index. When it is skipped, max_index is not
            // reset and carries into the next pass.
            if (max_index < songs.size()) {
                KGMusicForUI temp = songs.get(max_index);
                songs.set(max_index, songs.get(j));
                songs.set(j, temp);
                max_index = 0;
            }

        }
    }


    /**
     * 开关Wifi自动下载
     */
    private void toggleWifiAutoDownload() {
        // The current state is read only for the debug log; the toggle itself decides the new
        // state.
        boolean wifiAutoDownload = WifiAutoDownloadManager.getInstance().isPlaylistAutoDownload(playlistId);
        if (DebugLog.DEBUG)
            DebugLog.debug("MyCloudMusicListFragment", "clickWifiautodownloadSwitch: wifiAutoDownload: " + wifiAutoDownload + ", set: " + !wifiAutoDownload);
        WifiAutoDownloadManager.showToggleDialog(getContext(), playlistId, new WifiAutoDownloadManager.DownloadToggleCallback() {
            @Override
            public void onFinish() {
                // The header is redrawn once the toggle finishes, so it reflects the new state.
                MyCloudMusicListFragment.this.refreshHeaderSection();
            }
        }, getPageKey(), getSourcePath(), playlistName, playlistType);
    }


    /**
     * 刷新TitleBar上的WifiAutoDownload角标
     */
    private void refreshTitleDelegate() {
        //刷新WiFi图标
        final boolean wifiAutoDownloadAvailable = isWifiAutoDownloadAvailable();
        // The list delegate is set before refreshTitleViews so the refresh uses it.
        getTitleDelegate().setListDelegate(listDelegate);
        getTitleDelegate().refreshTitleBar();
        getTitleDelegate().setDownloadVisible(wifiAutoDownloadAvailable);
        // The title text appears only for private lists where auto-download is available.
        titleTextView.setVisibility(isPrivateList && wifiAutoDownloadAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * Wifi自动下载列表是否可用
     */
    private boolean isWifiAutoDownloadAvailable() {
        // Without a valid user this is always false. Self-built lists (type 0) are always
        // eligible; collected lists depend on the global switch.
        if (!UserPrefs.hasValidUser())
            return false;
        if (playlistType == 0)
            return true;
        if (WifiAutoDownloadManager.getInstance().isEnabled())
            return true;
        return false;
    }

    /**
     * 刷新Wifi自动下载给用户添加小提示
     */
    @SuppressLint("InflateParams")
    private void updateWifiTip() {
        boolean wifiAutoDownload = WifiAutoDownloadManager.getInstance().isPlaylistAutoDownload(playlistId);
        // The tip needs an empty or absent adapter, auto-download on for this playlist, and no
        // active search. LocalMusicActions must also allow it.
        boolean shouldShowSwitchTip = (listAdapter == null || listAdapter.getDataCount() <= 0)
                && wifiAutoDownload && isSearchMode == false;

        boolean shouldShowAddTip = false;
        if (LocalMusicActions.isSyncEnabled())
            shouldShowAddTip = shouldShowSwitchTip;


        if (shouldShowAddTip) {
            if (mHeadViewOne == null) {
                ViewStub stub = (ViewStub) findViewById(com.zaltatro.android.remix.R.id.hut);
                stub.setLayoutInflater(getLayoutInflater());
                // A ViewStub can inflate only once, so the inflated view is kept in mHeadViewOne
                // and reused.
                mHeadViewOne = stub.inflate();
            }
            TextView tv = (TextView) mHeadViewOne.findViewById(com.zaltatro.android.remix.R.id.mzd);
            //根据列表不同，区分提示文案
            tv.setText("我喜欢".equals(playlistName) && playlistType == 0
                    ? com.zaltatro.common.R.string.ilike_add_wifiautodownload_tips
                    : com.zaltatro.common.R.string.cloud_add_wifiautodownload_tips);
            applyLabelSkin(tv);
            mHeadViewOne.setVisibility(View.VISIBLE);
        } else if (mHeadViewOne != null) {
            mHeadViewOne.setVisibility(View.GONE);
        }
    }


    public void setCoverBitmap(Bitmap coverBitmap) {
        this.mCoverBitmap = coverBitmap;
        //取消加载
        RxUtils.unsubscribe(subscription);
        DisplayUtil.getScreenWidth(getContext());
        DisplayUtil.getScreenHeight(getContext());
        superiorManager.loadHeaderBitmaps(coverBitmap, null);
    }

    private void applyCoverResult(Bitmap bitmap, final SpecialHeaderBitmapLoader.HeaderBitmaps s) {
        // A null result leaves every header view unchanged.
        if (s != null) {
            bitmapSecond = s.extraBitmap;
            if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
                if (headImgView.getmImgView().getDrawable() != null && headImgView.getmImgView().getDrawable() instanceof RoundedDrawable) {
                    int w = mCoverBitmap.getWidth();
                    int h = mCoverBitmap.getHeight();
                    // Both branches reduce to min(w, h). For a 300x200 cover, size is 200 and the
                    // crop starts at x=50, y=0, taking the centered 200x200 square.
                    int size = Math.min(mCoverBitmap.getWidth(), w > h ? h : w);
                    Bitmap temp;
                    if (mCoverBitmap.getWidth() != mCoverBitmap.getHeight()) {
                        temp = Bitmap.createBitmap(mCoverBitmap,
                                w > h ? (w - h) / 2 : 0, w > h ? 0 : (h - w) / 2,
                                size, size);
                    } else {
                        temp = Bitmap.createScaledBitmap(mCoverBitmap, size, size, true);
                    }
                    // Scales the corner radius relative to a 124dp reference. When the bitmap
                    // width equals dip2px(124), the radius equals the dimension resource; twice
                    // that width doubles it.
                    float corner = (float) temp.getWidth() / DisplayUtils.dip2px(124.0F) * getResources()
                            .getDimension(com.zaltatro.common.R.dimen.kg_playlist_icon_corner_radius);
                    RoundedDrawable d = RoundedDrawable.fromBitmap(temp);
                    d.setCornerRadius(corner);
                    ((RoundedDrawable) RoundedDrawable.fromDrawable(headImgView.getmImgView().getDrawable())).setCornerRadius(corner);
                    headImgView.setImg(d);
                    headImgView.setCoverInfo(corner, playlistName, playlistType, drawableLoaded);
                    // Caching happens only when the playlist has a non-empty icon URL; the URL is
                    // stored alongside the drawable.
                    if (playlist != null && !TextUtils.isEmpty(playlist.getIconUrl())) {
                        coverCache.put(playlistId, new Pair<>(playlist.getIconUrl(), d));
                    }
                } else {
                    float corner = (float) mCoverBitmap.getWidth() / DisplayUtils.dip2px(124.0F) * getResources()
                            .getDimension(com.zaltatro.common.R.dimen.kg_playlist_icon_corner_radius);
                    RoundedDrawable d = RoundedDrawable.fromBitmap(mCoverBitmap).setCornerRadius(corner);
                    headImgView.setImg(d);
                }
            }
            if (BitmapUtils.isValid(s.blurredBitmap)) {
                // A solid-color skin with cover background disabled clears the blurred backdrop
                // instead of showing it.
                if (SkinUtils.isSolidColorSkin() && !PreferenceManager2.getInstance().isCoverBlurEnabled()) {
                    coverImage3.setImageDrawable(null);
                } else {
                    coverImage3.setImageDrawable(new BitmapDrawable(s.blurredBitmap));
                }
            }

            if (BitmapUtils.isValid(s.middleBitmap)) {
                BitmapDrawable d = new BitmapDrawable(s.middleBitmap);
                if (editing)
                    d.setAlpha((int) (255 * alphaHelper.getCurrentAlpha()));
                headerLayout2.setBackgroundDrawable(d);
                // Skin colors are refreshed only when the header is visible.
                if (headerLayout2.getVisibility() == View.VISIBLE) {
                    //刷新按钮的颜色
                    if (editing)
                        headerLayout2.refreshTransparentSkin();
                    else
                        headerLayout2.updateSkin();
                }
            }
            if (BitmapUtils.isValid(s.roundedBitmap)) {
                BitmapDrawable d = new BitmapDrawable(s.roundedBitmap);
                if (editing)
                    d.setAlpha((int) (255 * alphaHelper.getCurrentAlpha()));
                if (coverImageView == null) {
                    coverImageView = new ImageView(getContext());
                    // Sizes are taken from middleBitmap, so it must be present whenever
                    // roundedBitmap is valid. The image view is created once and reused
                    // afterwards; both views share its size and drawable.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(s.middleBitmap.getWidth(),
                            s.middleBitmap.getHeight());
                    coverContainer.addView(coverImageView, layoutParams);
                    FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(s.middleBitmap.getWidth(),
                            s.middleBitmap.getHeight());
                    coverImageView2.setLayoutParams(layoutParams2);
                } else {
                    coverImageView.getLayoutParams().width = s.middleBitmap.getWidth();
                    coverImageView.getLayoutParams().height = s.middleBitmap.getHeight();
                    coverImageView2.getLayoutParams().width = s.middleBitmap.getWidth();
                    coverImageView2.getLayoutParams().height = s.middleBitmap.getHeight();

                }
                coverImageView.setImageDrawable(d);
                coverImageView2.setImageDrawable(d);
            }
            // Skipped for cached results. Unlike the other layers, this alpha is applied whether
            // or not editing is on.
            if (!fromCache && BitmapUtils.isValid(s.bottomBitmap)) {
                BitmapDrawable d = new BitmapDrawable(s.bottomBitmap);
                d.setAlpha((int) (255 * alphaHelper.getCurrentAlpha()));
                getTitleDelegate().setTitleBackground(d);
            }
        }
    }

    private String getPlaylistTypeName() {
        return playlistType != 0 ? "收藏歌单" : "自建歌单";
    }


    public void onEventMainThread(ListRefreshEvent event) {
        postRefreshMessage(false);
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * 这里打印AI推荐界面曝光日志
     *
     * @param scrolling 是否是列表滚动触发
     */
    private void tryReportAirec(boolean scrolling) {
        // Without scrolling, this reports once per visibility: isPageVisible is cleared after the
        // report. Scroll-triggered calls report every time the card is visible.
        if ((isPageVisible || scrolling) && aiRecShown) {
            if (aiRecCard != null
                    && aiRecCard.getVisibility() == View.VISIBLE) {
                AiRecReporter.reportExposure(getSourcePath(), fromWeb);
                isPageVisible = false;
            }
        }
    }

    private void handleExposeMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_POST_EXPOSE:
                exposeSongs2((int[]) msg.obj);
                break;
            case MESSAGE_POST_EXPOSE_FEE:
                // The casts rely on senders putting a matching list or array into obj for each
                // code.
                exposeSongAfterFee2((ArrayList<KGMusicForUI>) msg.obj, msg.arg1);
                break;
            case MESSAGE_POST_EXPOSE_APPEND:
                exposeItems.addAll((ArrayList<KGMusicForUI>) msg.obj);
                // Each append adds a batch to exposeItems and advances dragIndex by one.
                dragIndex++;
                break;
            default:
                break;
        }
    }


    private void startExposeThread() {
        exposeThread = new HandlerThread("MyCloudMusicListFragment$ExposeHandler");
        exposeThread.start();
        // getLooper blocks until the new thread's looper is ready, so the handler can be built
        // right away.
        this.exposeHandler = new FragmentHandler(this, exposeThread.getLooper());
    }

    private void stopExposeThread() {
        if (exposeThread != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely (API 18+) still delivers messages already due. Older versions use
                    // quit, which drops everything pending.
                    exposeThread.quitSafely();
                } else {
                    this.exposeThread.quit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Debounced: any pending range is dropped and the new one is delayed 500 ms. Calls at 0, 200
     * and 400 ms process only the last range, at about 900 ms. Requires startExposeThread to have
     * run first, since exposeHandler is created there.
     */
    public void postExposeRange(int firstVisibleItem, int lastVisibleItem) {
        if (DebugLog.DEBUG) {
            DebugLog.info("MyCloudMusicListFragment 曝光置灰", "firstVisibleItem: " + firstVisibleItem + ", lastVisibleItem: " + lastVisibleItem);
        }
        exposeHandler.removeMessages(MESSAGE_POST_EXPOSE);
        Message message = exposeHandler.obtainMessage();
        message.what = MESSAGE_POST_EXPOSE;
        message.obj = new int[]{firstVisibleItem, lastVisibleItem};
        exposeHandler.sendMessageDelayed(message, 500);
    }
    private SpecialCollectPresenter collectUserAdapter;

    private ExtendTrace extendTrace;

    /**
     * Clears the header cache for every instance, not just this one.
     */
    public static void clearCache() {
        bitmapCache.clear();
    }

    /**
     * Returns null when nothing is cached for the id; only the HeaderBitmaps half of the pair is
     * exposed.
     */
    public static SpecialHeaderBitmapLoader.HeaderBitmaps getCachedItemInfo(int playlistId) {
        Pair<Bitmap, SpecialHeaderBitmapLoader.HeaderBitmaps> itemInfo = bitmapCache.get(playlistId);

        return itemInfo == null ? null : itemInfo.second;
    }

    @Override
    public long getCloudPlaylistId() { return playlistId; }

    /**
     * Requires playlist to be non-null. The entity is built even when favCommentLayout is absent,
     * and is then dropped.
     */
    private void bindInfoLayout() {
        SpecialFavAndCommentLayout.InfoEntity info = new SpecialFavAndCommentLayout.InfoEntity();
        info.title = playlist.getListName();
        info.coverUrl = playlist.getIconUrl();
        info.userCount = playlist.getCollectCount(0);
        info.subtitle = playlist.getIntro();
        info.shareUrl = getSourcePath();
        info.playlist = playlist;

        if (favCommentLayout != null) {
            favCommentLayout.setInfoEntity(info);
        }
    }

    private void initHeadView() {// 设置head部分的画面
        collectHeadView = new AllCreationHeadViewTypeOne(getContext());
        collectHeadView.setVisibility(View.VISIBLE);
        collectHeadView.setBg(SkinColorType.MSG_LABEL_SHADOW);
        collectUserAdapter = new SpecialCollectPresenter(this);
        collectUserAdapter.setShowCollectInfo(false);
    }

    /**
     * Does nothing unless both the letter list and the adapter exist; the data count is set before
     * the letters.
     */
    private void refreshLetterList() {
        if (letterList != null && listAdapter != null) {
            letterList.setListDataCount(listAdapter.getSongCount());
            letterList.setLetters(indexMap);
        }
    }

    /**
     * While mIsRefreshing is true, further calls send no new request; the flag is set before
     * loading so repeated calls do not overlap.
     */
    public void requestHeadInfo() {// 请求head部分信息
        if (playlist != null) {
            if (!mIsRefreshing) {
                mIsRefreshing = true;
                collectUserAdapter.loadCollectUsers(playlist, 1, 5, true);
            }
        }
    }

    /**
     * Each call replaces any earlier cloudDelegate.
     */
    private void initDefaultImageLoader() {
        cloudDelegate = LoadReporter.newBuilder().setFragment(this).build();
    }

    private void initImageLoader(LoadCallback callback) {
        cloudDelegate = LoadReporter.newBuilder().setCallback(callback).build();
    }

    private void refreshState() {
        setActionEnabled(canEditPlaylist());
        setControlsEnabled(false);
        setBottomBarEnabled(true);
        updateEditButton(true);
        setActionsEnabled(isEditablePlaylist());
    }

    /**
     * Disabled actions are dimmed to 30% alpha and made unclickable, and the more button's press
     * transparency follows the same flag.
     */
    private void setActionsEnabled(boolean enabled) {
        if (enabled) {
            actionButton.setAlpha(1.0f);
        } else {
            actionButton.setAlpha(0.3f);
        }
        actionButton.setEnabled(enabled);
        actionButton.setClickable(enabled);
        moreButton.setIsPressTrans(enabled);
    }

    private void setActionTextEnabled(boolean enabled) {
        if (actionTextView != null) actionTextView.setEnabled(enabled);
    }

    /**
     * Maps the visible range from value[0] and value[1] (list positions that include header and
     * footer views) to indexes into the adapter data, then reports only songs not yet in tempList.
     */
    public void exposeSongs2(final int[] value) {
        int headerViewsCount = getKGPullListDelegate().getListView().getHeaderViewsCount();
        int footerViewsCount = getKGPullListDelegate().getListView().getFooterViewsCount();
        int firstVisibleSongItem = value[0];
        int lastVisibleSongItem = value[1];
        final int[] location = new int[2];
        headerLayout2.getLocationOnScreen(location);
        if (headerLayout2.getVisibility() == View.VISIBLE && location[1] > 0) {
            int screenHeight = location[1] + headerLayout2.getHeight();
            int childCount = getKGPullListDelegate().getListView().getChildCount();
            int count = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getKGPullListDelegate().getListView().getChildAt(i);
                if (child != null && child.getTop() <= screenHeight && child.getBottom() > screenHeight) {
                    break;
                }
                count++;
            }
            // When the floating header is on screen, the first visible song is pushed down by the
            // number of children before the first child that straddles the header's bottom edge.
            // For example, with the header at y=200 and height 100, the cut line is y=300; if the
            // third child straddles it, 2 is added.
            firstVisibleSongItem = firstVisibleSongItem + count;
        }
        if (DebugLog.isDebug)
            DebugLog.debug("MyCloudMusicListFragment 曝光置灰",
                    "exposeSongs() real_1 firstVisibleSongItem :"
                            + firstVisibleSongItem + ", lastVisibleSongItem: "
                            + lastVisibleSongItem);
        // Header views are subtracted only from positions at or past them, so a header position
        // stays as is and is read as a song index.
        if (firstVisibleSongItem >= headerViewsCount) {
            firstVisibleSongItem -= headerViewsCount;
        }
        // When the last visible position is the final list row, it is treated as a footer and the
        // footer count is removed first. For example, with 2 headers, 1 footer, 30 rows and value
        // {5, 29}: first becomes 3 and last becomes 29-1-2=26.
        if (lastVisibleSongItem == getKGPullListDelegate().getListView().getCount() - 1) {
            // 最后一首歌，可能是footerview，这个时候lastVisibleSpecialItem不需要在实体中
            lastVisibleSongItem -= footerViewsCount;
        }
        if (lastVisibleSongItem >= headerViewsCount) {
            lastVisibleSongItem -= headerViewsCount;
        }
        if (DebugLog.isDebug)
            DebugLog.info("MyCloudMusicListFragment 曝光置灰",
                    "exposeSongs() real_2 firstVisibleSongItem: "
                            + firstVisibleSongItem + ", lastVisibleSongItem: "
                            + lastVisibleSongItem);
        // An empty or inverted range reports nothing.
        if (lastVisibleSongItem < firstVisibleSongItem) return;
        StringBuilder songNames = new StringBuilder();
        ArrayList<KGMusicForUI> list = new ArrayList<>();
        try {
            int i = firstVisibleSongItem;
            // The loop iterates over a copy, so later changes to the adapter data do not affect
            // it.
            ArrayList<KGMusicForUI> datas =
                    new ArrayList<>(listAdapter.getDatas());
            // An index past the end of the data throws and stops the loop, and the songs already
            // gathered are still reported.
            while (i <= lastVisibleSongItem) {
                KGMusicForUI song = datas.get(i);
                // Null songs, and songs repeated within the range, are collected once.
                if (song != null && !list.contains(song)) {
                    list.add(song);
                    songNames.append(songNames.length() > 0 ? "," : "");
                    songNames.append(song.getDisplayName());
                }
                i++;
            }
        } catch (IndexOutOfBoundsException e) {
            // 越界时忽略剩余条目
        }
        if (DebugLog.isDebug)
            DebugLog.info("MyCloudMusicListFragment 曝光置灰",
                    "exposeSongs() updateFeeStatusFinish: "
                            + feeStatusFinished + ", 列表显示歌曲: "
                            + songNames.toString());
        ArrayList<KGMusicForUI> addList = new ArrayList<>();
        if (list.size() > 0) {
            for (KGMusicForUI song : list) {
                // tempList holds every song already exposed, so only new songs are passed on, and
                // nothing is sent if all were seen.
                if (!tempList.contains(song))
                    addList.add(song);
            }
            if (addList.size() <= 0) return;
            if (feeStatusFinished) {
                sendSongsToHandler(1, addList);
            } else {
                exposeHandler.obtainMessage(23,
                        addList);
            }

        }
    }

    /**
     * Does nothing without an adapter; the source value travels in arg1 of message 22.
     */
    private void sendSongsToHandler(int from, ArrayList<KGMusicForUI> list) {
        if (listAdapter != null)
            exposeHandler.obtainMessage(22,
                    from, 0, list).sendToTarget();
    }

    /**
     * Builds one exposure record per distinct song key and marks every song in the list as
     * exposed.
     */
    public void exposeSongAfterFee2(final ArrayList<KGMusicForUI> datas, int from) {
        if (DebugLog.isDebug)
            DebugLog.info("MyCloudMusicListFragment 曝光置灰",
                    "exposeSongAfterFee() list: "
                            + (datas == null ? "null" : datas.size()));
        ArrayList<KGMusicForUI> list = datas;
        // With from == 2 and no list, the pending exposeItems buffer is used instead.
        if (from == 2 && list == null) {
            list = this.exposeItems;
        }
        if (DebugLog.isDebug)
            DebugLog.info("MyCloudMusicListFragment 曝光置灰",
                    "exposeSongAfterFee() 2 list: "
                            + (list != null ? list.size() : "null"));
        // Nothing is sent for a null or empty list, or when no adapter exists.
        if (!CollectionUtils.isNotEmpty(list)) return;
        if (listAdapter == null) return;

        ScanUtil.setupLocalMark(list, false);
        StringBuilder songNames = new StringBuilder();
        String objectId = null;
        StringBuilder sb = new StringBuilder();
        ArrayList<String> keySets = new ArrayList<>();
        int songCount = 0;
        for (KGMusicForUI datum : list) {
            // Every song is added here, including ones whose key repeats, so exposeSongs2 skips
            // all of them later.
            tempList.add(datum);
            // The "我喜欢" playlist asks for display state 5, other playlists for 10, and a result of
            // 5 marks the song as a favourite.
            int nowStatus = ScanStateHelper.getScanState(datum, "我喜欢".equals(playlistName) ? 5 : 10);
            boolean isFav = false;
            if (nowStatus == 5) {// 是否喜欢
                isFav = true;
            }
            // Only the low four bits of the fee flags go into the key.
            int state = datum.getFeeFlags() & 0x0F;
            int scanStatus = 0;
            // Only scan states 1, 2 and 3 are kept; anything else is sent as 0.
            if (nowStatus == 1
                    || nowStatus == 2
                    || nowStatus == 3) {
                scanStatus = nowStatus;
            }

            songNames.append(songNames.length() > 0 ? "," : "");
            songNames.append(datum.getDisplayName());
            // The object id is taken from the first song that has one.
            if (objectId == null) {
                objectId = datum.getObjectId();
            }

            // The key has the form mixId:hash:fav:state:scan: with a trailing colon, for example
            // "123:abc:1:2:0:".
            String songValue = datum.getMixId() + ":" + datum.getHashValue() + ":"
                    + (isFav ? 1 : 0) + ":" + state + ":" + scanStatus + ":";

            // Songs with the same key are sent once, and songCount counts distinct keys rather
            // than input songs.
            if (!keySets.contains(songValue)) {
                keySets.add(songValue);
                sb.append(sb.length() > 0 ? "," : "");
                sb.append(songValue);
                songCount++;
            }
        }

        if (DebugLog.isDebug)
            DebugLog.info("MyCloudMusicListFragment 曝光置灰", "sendBI(): ["
                    + songNames.toString() + "]");

        // The last field joins the song count, the source and the drag index, as in "3-1-0".
        SongExposureTrace.send("收藏歌单页", objectId,
                sb.toString(), songCount + "-" + from + "-" + dragIndex);
        // Batches of more than 20 distinct songs are also reported as exceptions.
        if (songCount > 20) {
            ExceptionReporter.getInstance().report(
                    11854109, "歌单内页," + songCount + "," + from + "," + dragIndex);
        }
        // For from == 2 the list is cleared, which empties exposeItems when it was the fallback
        // and empties the caller's list otherwise; dragIndex restarts at 0.
        if (from == 2) {
            list.clear();
            dragIndex = 0;
        }
    }

    /**
     * If the hash has a mapping in either direction, the stored song is looked up by mixId and
     * mapped hash, falling back to the original hash when only a reverse mapping exists. A stored
     * match supplies the MV details; otherwise the song's own details are played by mixId.
     */
    private void playMv(KGMusicForUI song) {
        if (song != null) {
            KGMusic music = null;
            try {
                if (!TextUtils.isEmpty(FileHashMapper.getMappedHash(song.getHashValue()))
                        || !TextUtils.isEmpty(FileHashMapper.getReverseHash(song.getHashValue()))) {
                    String hash = !TextUtils.isEmpty(FileHashMapper.getMappedHash(song.getHashValue()))
                            ? FileHashMapper.getMappedHash(song.getHashValue()) : song.getHashValue();
                    music = KGMusicDao.getMusic(song.getMixId(), hash);
                }
                if (music != null) {
                    ArrayList<MV> list = new ArrayList<>();
                    MV mv = new MV(getSourcePath());
                    mv.setDisplayName(music.getDisplayName());
                    mv.setMvHash(music.getMvHash());
                    mv.setSingerName(music.getSingerName());
                    list.add(mv);
                    MvPlayHelper.openMvList(list, getSourcePath(), 0, 2);
                } else {
                    ArrayList<MV> list = new ArrayList<>();
                    MV mv = new MV(getSourcePath());
                    mv.setDisplayName(song.getDisplayName());
                    mv.setMvHash(song.getMvHash());
                    mv.setSingerName(song.getSingerName());
                    list.add(mv);
                    MvPlayHelper.checkAndOpenMvList(song.getMixId(), list, getSourcePath(), 0, 2);
                }
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }

    /**
     * A null song is ignored. The network check comes before the offline-mode check, and each
     * stops the share with its own message.
     */
    private void shareSong(KGMusicForUI song, int position) {
        if (song == null) {
            return;
        }
        if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(com.zaltatro.android.remix.R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            SystemUtils.showOfflineModeDialog(getContext());
            return;
        }
        KGMusic music = null;
        if (!TextUtils.isEmpty(FileHashMapper.getMappedHash(song.getHashValue()))
                || !TextUtils.isEmpty(FileHashMapper.getReverseHash(song.getHashValue()))) {
            String hash = !TextUtils.isEmpty(FileHashMapper.getMappedHash(song.getHashValue()))
                    ? FileHashMapper.getMappedHash(song.getHashValue()) : song.getHashValue();
            music = KGMusicDao.getMusic(song.getMixId(), hash);
        }
        ShareSong shareItem;
        if (music != null) {
            shareItem = ShareSong.fromKGMusic(music);
        } else {
            shareItem = ShareSong.fromKGMusic(song);
        }
        shareItem.shareFrom = 21;
        shareItem.songSource = song.getSongSource();
        if ("我喜欢".equals(playlistName)) {
            shareItem.statSource = "14";
            shareItem.statType = "1";
        } else {
            shareItem.statSource = "14";
            shareItem.statType = "1";
        }
        shareItem.userCount = playlist.getCollectCount(0);
        shareItem.shareSubtitle = playlist.getIntro();
        // extendTrace is replaced on every share, so it holds the trace of the latest share only.
        extendTrace = new ExtendTrace();
        extendTrace.setSource(getSourcePath());
        extendTrace.setPosition(position);
        extendTrace.setPageType(2);
        extendTrace.setShareType(1);
        shareItem.setExtendTrace(extendTrace);
        Initiator initiator = Initiator.create(getPageKey());
        ShareUtils.shareSong(getContext(), initiator, shareItem);
    }

    /**
     * A null song is ignored. When a stored copy is found through a hash mapping, it receives the
     * caller's extra data and is downloaded in place of the passed song.
     */
    private void downloadSong(KGMusic music, boolean downloadFlag) {
        if (music != null) {
            String path = DownloadPaths.getPath("/mixes/down_c/default/");
            KGMusic localMusic = null;
            if (!TextUtils.isEmpty(FileHashMapper.getMappedHash(music.getHashValue()))
                    || !TextUtils.isEmpty(FileHashMapper.getReverseHash(music.getHashValue()))) {
                String hash = music.getHashValue();
                String mappedHash = !TextUtils.isEmpty(FileHashMapper.getMappedHash(music.getHashValue()))
                        ? FileHashMapper.getMappedHash(music.getHashValue()) : hash;
                localMusic = KGMusicDao.getMusic(music.getMixId(), mappedHash);
                if (localMusic != null) {
                    localMusic.setExtra(music.getExtra());
                }
            }
            DownloadTraceModel model = new DownloadTraceModel();
            model.setSelectMode(DownloadTraceTypes.Type.Single);
            model.setMediaType("单曲");
            model.setMediaType("下载弹窗");
            model.setItemType(1);
            model.setObjectName(music.getObjectId());
            if (localMusic != null) {
                localMusic.setSourceId(10005);
                downloadMusicWithSelector(localMusic, path, downloadFlag, model);
            } else {
                // This sets the source id on the caller's object.
                music.setSourceId(10005);
                downloadMusicWithSelector(music, path, downloadFlag, model);
            }
        }
    }

    /**
     * When sync is on and checkButtonState is set, the call only brings the fav list in line with
     * the button state. Otherwise it toggles membership, adding the song if absent and removing it
     * if present.
     */
    public void toggleFavorite(KGMusicForUI song, boolean isFav, boolean checkButtonState) {
        if (song != null) {
            Playlist favPlaylist = FavTagHelper.getFavPlaylist();
            // Does nothing when no fav playlist exists.
            if (favPlaylist != null) {
                Initiator initiator = Initiator.create(getPageKey());
                int favListId = favPlaylist.getListId();
                String hash = song.getHashValue();
                long mixId = song.getMixId();
                if (PlaylistSongDao.countSong(favListId, mixId, hash) <= 0) {
                    // The song is absent and the button shows it as not liked, so there is nothing
                    // to change.
                    if (LocalMusicActions.isFavoriteSynced() && checkButtonState && !isFav) {
                        DebugLog.log("xyzLogRecent", "file not exist and btn state is not fav ,do nothing");
                    } else {
                        DebugLog.log("xyzLogRecent", "not exist hash:" + song.getHashValue());
                        List list = new ArrayList<>();
                        list.add(song);
                        CloudMusicModel model = new CloudMusicModel(true, true, null, "MyCloudMusicListFragment", false);
                        model.setSourceName("歌曲列表");
                        CloudMusicUtil.getInstance()
                                .playMusicList(initiator, true, list, favPlaylist, model, getContext().getMusicFeesDelegate());
                    }
                } else if (LocalMusicActions.isFavoriteSynced() && checkButtonState && isFav) {
                    DebugLog.log("xyzLogRecent", "file exist and btn state is fav ,do nothing");
                } else {
                    PlaylistSong playlistSong = PlaylistSongDao.findSong(favPlaylist.getListId(), mixId, hash);
                    if (playlistSong != null) {
                        playlistSong.getHolder().setMusic(song);
                        List<PlaylistSong> list = new ArrayList<>();
                        list.add(playlistSong);
                        DebugLog.log("xyzLogRecent", "delete hash:" + song.getHashValue());
                        CloudFavTraceModel model = CloudFavTraceModel.create("我喜欢", playlistSong.getHolder().getObjectId(),
                                "单曲", DownloadTraceTypes.Type.Single, list.size(),
                                "歌曲列表");
                        // The download record is updated only when the delete reports success and
                        // the fav playlist has cloud type 1.
                        if (CloudMusicUtil.getInstance()
                                .deleteFromCloudList(getContext(), initiator, list, favPlaylist.getListId(), false, false, null, model, true)
                                && favPlaylist.getCloudState() == 1) {
                            DownloadManager2.getInstance().onSongRemovedFromPlaylist(
                                    playlistSong.getFileId(), playlistSong.getHolder().getMixId(), favPlaylist.getListId());
                        }
                    }
                }
            }
        }
    }

    /**
     * The int id is widened to long for the lookup; the info layout is bound only after the
     * playlist is loaded.
     */
    private void loadPlaylist() {
        playlist = KGPlayListDao.getPlaylist((long) playlistId);
        bindInfoLayout();
    }

    public void onEventMainThread(CollectUserEvent o) {
        // A null event is ignored and leaves the current users unchanged.
        if (o == null) return;
        collectUsers = o.users;
        refreshUserNames();
    }

    public void onEventMainThread(PlaylistSongsChangedEvent s) {
        this.listAdapter.notifyDataSetChanged();
    }
    private SpecialUserLivePresenter liveStatusManager;
    private Subscription auditSubscription;

    /**
     * Runs off the main thread. Only a page whose total count is exactly 3 goes on to the upload
     * check; every other page is dropped here.
     */
    public void onEventBackgroundThread(final com.zaltatro.android.musiccloud.bean.CloudSongPage page) {
        if (page.getTotalCount() != 3) {
            return;
        }
        cloudInfo = CloudUploadHelper.uploadMusics(this, page, false, new CloudUploadHelper.UploadCallback() {
            @Override
            public void onUploadRequired(final DelegateFragment fragment, final CloudMusicLists lists, final MusicCloudUploadParams params, final CheckResult result) {
                // The confirm dialog is built on the UI thread, and isAlive is checked there, so a
                // fragment that has died in the meantime shows nothing.
                MyCloudMusicListFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.isAlive()) {
                            UploadConfirmDialog dialog = new UploadConfirmDialog(MyCloudMusicListFragment.this, lists, page.getFilter(), params);
                            dialog.setReplaceMode(false);
                            dialog.showDialog();
                        }
                    }
                });
            }
        });
    }

    public void onEventMainThread(CloudChangeEvent event) {
        // Only change type 3 refreshes the list here.
        if (event.type == 3 && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void requestLiveRoom() {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            return;
        }
        // Live status is requested at most until a status arrives. It is skipped with no network,
        // with a status already held, or with a list ID of 0 or less.
        if (liveStatusManager != null && liveStatus == null && listId > 0) {
            liveStatusManager.loadUserLiveStatus(listId);
        }
    }

    @Override
    public void onDefaultHeaderReady(SpecialHeaderBitmapLoader.HeaderBitmaps headerBitmaps) {
    }

    public void showLiveStatus(StartStatusEntity liveStatus) {
        // The show event is reported only for a non-null status. The banner refresh is scheduled
        // either way.
        if (liveStatus != null) {
            UmsAgent.onEventWithThreeParams(getContext(), "hm_songlist_live_show", "", String.valueOf(liveStatus.globalCollectionId), String.valueOf(liveStatus.listUserId), String.valueOf(UserPrefs.getValidUserId()));
        }
        // Emits one item after a delay on the io scheduler, then refreshes the banner on the main
        // thread. The emitted empty string is ignored.
        Observable.just("").delay(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                refreshLiveBanner((String)o);
            }


            public void refreshLiveBanner(String unused) {
                if (liveLayout != null && contentView != null) {
                    // 0 is View.VISIBLE. The banner slides in only while the content is showing;
                    // otherwise it is shown without animation.
                    boolean contentVisible = contentView.getVisibility() == 0;
                    toggleLiveBanner(contentVisible);
                }
            }

        });
    }

    public void toggleLiveBanner(boolean slide) {
        // Does nothing once the live layout is already visible, so a shown banner is never
        // animated again.
        if (liveLayout == null || liveLayout.getVisibility() == 0) {
            return;
        }
        // Without sliding, fromUserView goes back to alpha 1 before being hidden, so a later fade
        // starts from full opacity. Any running set is cancelled.
        if (!slide) {
            liveLayout.setUserLiveStatusVisibility(View.VISIBLE);
            if (fromUserView != null) {
                fromUserView.setAlpha(1.0f);
                fromUserView.setVisibility(View.GONE);
            }
            if (liveAnimatorSet != null) {
                liveAnimatorSet.cancel();
            }
            return;
        }
        // At most one expand animation runs at a time. If the layout gives no expand animator, the
        // banner stays hidden.
        if (liveAnimatorSet == null || !liveAnimatorSet.isRunning()) {
            AnimatorSet expandSet = liveLayout.createExpandAnimator();
            if (expandSet == null) {
                return;
            }
            liveLayout.setVisibility(View.VISIBLE);
            ObjectAnimator fromAlpha = ObjectAnimator.ofFloat(fromUserView, "alpha", 1, 0);
            fromAlpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (fromUserView != null) {
                        fromUserView.setAlpha(1.0f);
                        fromUserView.setVisibility(View.GONE);
                    }
                }


                // Cancelling goes through the same path as ending, so a cancelled fade still
                // leaves fromUserView hidden and opaque.
                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }


                @Override
                public void onAnimationStart(Animator animation) {
                }


                @Override
                public void onAnimationRepeat(Animator animation) {
                }

            });
            // The 250 ms fade of fromUserView plays together with the expand set.
            fromAlpha.setDuration(250L);
            liveAnimatorSet = new AnimatorSet();
            liveAnimatorSet.playTogether(expandSet, fromAlpha);
            liveAnimatorSet.start();
        }
    }

    private void showAuditRejection() {
        if (playlist != null && !hasPostFailed) {
            // Only a published playlist (pubType not 0) whose pubStatus is 2 shows the rejection.
            // hasPostFailed stops a second dialog within this fragment.
            boolean isShow = playlist.getPubType() != 0 && playlist.getPubStatus() == 2;
            if (!isShow) {
                return;
            }
            // A non-empty deny reason replaces the playlist description, which then becomes the
            // dialog message.
            if (!TextUtils.isEmpty(denyReason)) {
                playlist.setDescription(denyReason);
            }
            // The switch is read on the io scheduler. Entrance source 3 reads the protected switch
            // and every other source reads the normal one. saveAuditReason uses the same split, so
            // the switch read is always the switch turned off.
            auditSubscription = Observable.just(entranceSource).map(new Func1() {
                @Override
                public Object call(Object o) {
                    return checkRecordSwitch((Integer)o);
                }


                public Boolean checkRecordSwitch(Integer i) {
                    if (entranceSource == 3) {
                        return PostRecordHelper.isProtectedSwitchOn(playlist.getGlobalId());
                    } else {
                        return PostRecordHelper.isSwitchOn(playlist.getGlobalId());
                    }
                }

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    reportCollectState((Boolean)o);
                }


                public void reportCollectState(Boolean isOn) {
                    // These are checked again on the main thread because the lookup was
                    // asynchronous. The flag is set and the switch turned off before showing, so
                    // neither this fragment nor a later open shows the dialog again.
                    if (isOn && isAlive() && !hasPostFailed) {
                        hasPostFailed = true;
                        saveAuditReason(playlist.getGlobalId());
                        MessageDialog dialog = new MessageDialog(getContext());
                        dialog.setTitle("未通过原因");
                        // An empty description falls back to a fixed message. Otherwise the
                        // description goes through PlaylistInfo.joinJsonStrings.
                        if (TextUtils.isEmpty(playlist.getDescription())) {
                            dialog.setMessage("歌单封面或介绍内容有违规，审核不通过");
                        } else {
                            dialog.setMessage(PlaylistInfo.joinJsonStrings(playlist.getDescription()));
                        }
                        dialog.getTitleView().setAlpha(0.76f);
                        // 17 is Gravity.CENTER.
                        dialog.getTitleView().setGravity(17);
                        dialog.setPositiveHint("我知道了");
                        dialog.setButtonMode(1);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }

                        });
                        dialog.show();
                    }
                }

            });
        }
    }

    /**
     * 在后台关闭对应的提示开关，避免重复弹窗
     */
    private void saveAuditReason(final String globalId) {
        // A null or empty global ID clears nothing.
        if (TextUtils.isEmpty(globalId)) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (entranceSource == 3) {
                    PostRecordHelper.turnProtectedSwitchOff(globalId);
                } else {
                    PostRecordHelper.turnSwitchOff(globalId);
                }
            }
        });
    }

    @Override
    public SpecialCollectUserFragment getHostFragment() {
        return null;
    }

    @Override
    public void onLoadMoreFailed() {
    }

    @Override
    public ArrayList<SpecialCollectUserModel> getDataList() {
        return null;
    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return this;
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public int getThisPage() {
        return 21;
    }

    @Override
    public void onClick(View v) {
        try {
            // A tracking failure is swallowed so handleClick always runs.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /*
     * 设置歌曲为伴奏线程
     */
    private static class AccompanimentLoader extends Thread {
        private KGMusic music;
        private WeakReference<MyCloudMusicListFragment> fragmentRef;


        public AccompanimentLoader(KGMusic music, MyCloudMusicListFragment fragment) {
            this.music = music;
            fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        private KGMusic prepareMusic(KGMusic music) {
            // 不是普通的歌曲就不得到网络请求去请求acc
            if (music == null || music.getSongId() <= 0 && !(music instanceof KGMusicForUI
                    && "VIEW_TYPE_LABEL_SONG".equals(((KGMusicForUI) music).getViewType()))) {
                // The player gets told to refresh its accompaniment button even when no request is
                // made. The music goes back unchanged and may be null.
                BroadcastHelper.sendBroadcast(new Intent("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM"));
                return music;
            }
            AccompanimentRequest request = new AccompanimentRequest();
            String localPageSourcePath = "/我的歌单";
            // Falls back to the fixed source path when the fragment is gone or not alive.
            MyCloudMusicListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                localPageSourcePath = fragment.getSourcePath();
            }
            AccompanimentInfo info = request.request(music.getHashValue(), music.getDisplayName(), CurrentUserIdProvider.get(),
                    localPageSourcePath, music.getAlbumAudioId(), music.getMixId());
            // With no info the hash is set to empty. run() treats an empty hash as "nothing to
            // save", so the database is not touched and no broadcast is sent. A flag that cannot
            // be parsed becomes 0.
            if (info != null) {
                music.setAccompanimentHash(info.getHash());
                music.setAccompanimentFlag(CommonUtil.parseIntOrDefault(info.getFlag(), 0));
            } else {
                music.setAccompanimentHash("");
            }

            // The request time is stamped whether the request succeeded or not.
            music.setAccompanyUpdateTime(System.currentTimeMillis());
            return music;
        }

        @Override
        public void run() {
            KGMusic tempmusic = prepareMusic(music);

            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                // Older pending results are removed first, so only the latest result for what 27
                // queues reaches the UI.
                fragmentRef.get().uiHandler.removeMessages(27);
                fragmentRef.get().uiHandler.obtainMessage(27, tempmusic).sendToTarget();
            }

            //update database in the background
            if (tempmusic != null && !TextUtils.isEmpty(tempmusic.getAccompanyHash())) {
                try {
                    if (KGMusicDao.updateMusicAccompaniment(music)) {
                        Intent intent = new Intent("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
                        intent.putExtra("sid", music.getSongId());
                        intent.putExtra("AccompanimentHash", music.getAccompanyHash());
                        BroadcastHelper.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebugEnabled) {
                        DebugLog.log("Rinfon", "updataException");
                    }
                    DebugLog.printException(e);
                }
            }


        }

    }

    /** The playing song changed: the rows redraw their playing mark. */
    private void updatePlayingState() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /** Auto-download queues the list's songs only for a signed-in user with songs to fetch. */
    private boolean canDownloadList() {
        return isWifiAutoDownloadAvailable() && musicList != null && !musicList.isEmpty();
    }

    /** Songs with tags were found: the rows show their tags from now on. */
    private void showSongTags(boolean show) {
        if (showSongTags == show) {
            return;
        }
        showSongTags = show;
        if (listAdapter != null) {
            listAdapter.setShowSongTags(show);
        }
    }

    /** Lets go of the search bars, whose listeners point at this page. */
    private void clearDelegates() {
        if (getSearchDelegate() != null) {
            getSearchDelegate().release();
        }
        if (searchDelegateWrap != null) {
            searchDelegateWrap.release();
        }
    }

    /** The list shows: the empty, failure and import panels go. */
    private void showContentView() {
        contentLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        emptyPanel.setVisibility(View.GONE);
        setLoadFailVisible(View.GONE);
        setImportPanelVisible(View.GONE);
    }

    /** Whether the locate button may follow the playing song: not while searching or editing. */
    private boolean isLocateEnabled() {
        return !isSearchMode && !getEditModeDelegate().isEditMode();
    }

    private void setLetterBarVisible(boolean visible) {
        if (letterList != null) {
            letterList.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Sorts the songs in the chosen order and shows them (message 19). */
    private void applySortOrder(int sortType) {
        sortMode = sortType;
        if (musicList != null) {
            sortByMode(sortType, musicList);
            uiHandler.obtainMessage(19, new ArrayList<>(musicList)).sendToTarget();
        }
    }

    /** Marks which of the songs are on the device (and in the cloud when asked), so the rows show it. */
    private void requestReload(List<KGMusicForUI> list, int listId, boolean markCloud) {
        if (list == null || list.isEmpty() || listId != playlistId) {
            return;
        }
        ScanUtil.setupLocalMark(new ArrayList<>(list), markCloud);
    }

    /**
     * The playlist's songs after the cloud lists are synced, at most pageSize of them when it is
     * positive; null when the sync failed and nothing is stored.
     */
    private List<CloudMusicItem> fetchPlaylistSongs(long listId, int pageSize, String sourcePath) {
        CloudPlaylistHelper.refreshPlaylists(cloudListener, false, false);
        List<CloudMusicItem> songs = PlaylistSongDao.getPlaylistSongs(playlistId, sourcePath);
        if (songs == null) {
            return null;
        }
        if (pageSize > 0 && songs.size() > pageSize) {
            return new ArrayList<>(songs.subList(0, pageSize));
        }
        return songs;
    }

    /** The list changed under the page: it is sorted again and shown (message 19). */
    private void notifyListChanged() {
        if (musicList != null) {
            sortByMode(sortMode, musicList);
            uiHandler.obtainMessage(19, new ArrayList<>(musicList)).sendToTarget();
        }
    }

    /** Songs were appended: the count, letter bar and locate button follow them. */
    private void onDataAppended() {
        refreshSongCount();
        updateLetterBarState();
    }

    /** After an append, the letter index follows the new rows. */
    private void refreshAfterAppend() {
        refreshLetterList();
        if (getLocationViewDeleagate() != null && listAdapter != null) {
            getLocationViewDeleagate().locateMusicWithFlag(listAdapter.getDatas(), true, false, true);
        }
    }

    /** New songs are shown: the letter bar follows them. */
    private void onDataUpdated() {
        updateLetterBarState();
        refreshLetterList();
    }

    /** Reads the playlist's songs again from the database (work messages 9 and 12). */
    private void reloadList(boolean force) {
        needReload = false;
        messageHandler.sendEmptyMessage(force ? 12 : 9);
    }

    /** Songs were taken out of the cloud playlist: the list is read again. */
    @Override
    public void onCloudDeleteFinished() {
        reloadList(false);
    }

    /** The edit button and the header actions follow whether the list can be edited now. */
    private void refreshEditState() {
        boolean editable = playlist != null && canEditPlaylist();
        setActionEnabled(editable);
        updateEditButton(!isEditMode);
    }

    /** Loading failed: no rows are left from before. */
    private void clearListState() {
        if (listAdapter != null) {
            listAdapter.clearData();
            listAdapter.notifyDataSetChanged();
        }
        setLetterBarVisible(false);
    }

    /** The first load is shown: the count and the letter bar are set up once. */
    private void refreshFirstLoad() {
        isFirstLoad2 = false;
        refreshSongCount();
        updateLetterBarState();
    }

    /** The sort mode is applied to the letter bar and the sort header. */
    private void setSortMode(int mode) {
        sortMode = mode;
        updateLetterBar(mode);
        if (listAdapter != null) {
            listAdapter.setSortMode(mode);
        }
    }

    /** The cover is drawn again, e.g. after a change of skin. */
    private void updateCoverBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled() && coverImageView != null) {
            coverImageView.setImageBitmap(bitmap);
        }
    }

    /** Back from search: the title shows the name or the type, as the header is pinned or not. */
    private void updateTitleBar() {
        if (!headerLocked) {
            showPlaylistNameTitle();
        } else {
            showTypeNameTitle();
        }
    }

    /** A tap on the cover saves it, once it has loaded. */
    private void onIconClick(View v) {
        ImageSaver.save(getActivity(), coverImageView, playlist == null ? null : playlist.getIconUrl(), drawableLoaded);
    }

    /** The search results scrolled: the keyboard goes. */
    private void onSearchListScrolled() {
        hideSoftInput();
    }

    /** The search bar opened: the page enters search mode without the keyboard. */
    private void enterSearchMode() {
        enterEditMode(false);
    }

    /** An own list with no songs shows the import panel, whose tip points at adding songs. */
    private void checkShowGuide() {
        if ((musicList == null || musicList.isEmpty()) && playlist != null && canEditPlaylist()) {
            setImportPanelVisible(View.VISIBLE);
        }
    }

    /** The search bar pinned with the header when the list scrolls; null until search first opens. */
    private SearchDelegate searchDelegateWrap;

    private SearchDelegate getSearchDelegateWrap() {
        return searchDelegateWrap;
    }

    /** Makes the pinned header's search bar, which tells its listeners it is bar 1. */
    private void enableSearchDelegateWrap(SearchDelegate.SearchCallback callback, int listType) {
        searchDelegateWrap = new SearchDelegate(this, callback, listType);
        searchDelegateWrap.setSearchFrom(1);
    }

    /** The header and edit controls follow the loaded playlist. */
    private void updateHeaderState() {
        refreshEditState();
        refreshSongCount();
    }

    /** The multi-select bar's controls are usable or not. */
    private void setControlsEnabled(boolean enabled) {
        if (downloadButton != null) {
            downloadButton.setEnabled(enabled);
            downloadButton.setAlpha(enabled ? 1.0f : 0.3f);
        }
    }
}
