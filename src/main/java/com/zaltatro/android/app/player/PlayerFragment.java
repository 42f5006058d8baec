package com.zaltatro.android.app.player;

import com.zaltatro.common.utils.StringUtils;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.util.EqItemStore;
import com.zaltatro.android.app.eq.privilege.EqPrivilegeHelper;
import com.zaltatro.android.app.eq.widget.EffectShareDialog;
import com.zaltatro.android.app.eq.widget.EqPanel;
import com.zaltatro.android.app.eq.widget.EqSimpleDialog;
import com.zaltatro.android.app.player.comment.PlayerCommentController;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.AuthorFollowManager;
import com.zaltatro.android.app.player.domain.func.data.PanelRefreshEvent;
import com.zaltatro.android.app.player.domain.func.view.BottomFuncView;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.PlayerModeGuideView;
import com.zaltatro.android.app.player.domain.func.view.PlayerXFullLyricView;
import com.zaltatro.android.app.player.domain.func.view.TitleFuncView;
import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;
import com.zaltatro.android.app.player.domain.menu.font.util.FontFileUtils;
import com.zaltatro.android.app.player.domain.presenter.PlayerDomainPresenter;
import com.zaltatro.android.app.player.domain.radio.PlayerRadioPanel;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.event.EffectChangeEvent;
import com.zaltatro.android.app.player.helper.ImageAnimHelper;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerRealLyricLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.musicpkg.PlayerListenPanel;
import com.zaltatro.android.app.player.onlinehorn.PlayerOnlineHornPanel;
import com.zaltatro.android.app.player.shortvideo.adapter.ShortVideoAdapter;
import com.zaltatro.android.app.player.shortvideo.cache.PlayIntentHandler;
import com.zaltatro.android.app.player.shortvideo.fragment.PlayerCCTabLayout;
import com.zaltatro.android.app.player.shortvideo.event.misc.GuideShownEvent;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerFloatingButtonLayout;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.SafePopupWindow;
import com.zaltatro.android.app.player.view.SimilarSongTipsView;
import com.zaltatro.android.app.player.view.TipPopup;
import com.zaltatro.android.app.player.widget.AuthorFollowDialog;
import com.zaltatro.android.app.player.widget.EqualizerWidget;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.PromotingSharingView;
import com.zaltatro.common.base.KGPage;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.events.ModeSwitchEvent;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.config.SkinConfig;
import com.zaltatro.common.skinpro.engine.SkinEngine;
import com.zaltatro.common.skinpro.color.SkinResourceHolder;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinResourceCallback;
import com.zaltatro.common.skinpro.statistics.SkinTechReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.common.utils.SingerImageLoader;
import com.zaltatro.framework.database.PlayInfoStore;
import com.zaltatro.framework.init.DelayInitTask;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.notification.dispatch.ServiceEventDispatcher;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.model.PlayInfo;
import com.zaltatro.ktv.android.download.core.KtvDownloadHelper;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.common.comment.helper.CommentPageLauncher;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.main.stack.StackTaskStarter;
import com.zaltatro.android.app.player.comment.PlayerCommentController;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.domain.func.data.PlaybackCommand;
import com.zaltatro.android.app.player.domain.func.event.PlaybackStateCommand;
import com.zaltatro.android.app.player.domain.menu.font.event.FontResultEvent;
import com.zaltatro.android.app.player.domain.menu.font.entity.FontSize;
import com.zaltatro.android.app.player.event.MvModeExitEvent;
import com.zaltatro.android.app.player.event.PlayerFinishEvent;
import com.zaltatro.android.app.player.event.SendBroadcastEvent;
import com.zaltatro.android.app.player.rightpage.RightPageLayout;
import com.zaltatro.android.app.player.rightpage.fragment.PlayerPageSettingFragment;
import com.zaltatro.android.app.player.runmode.map.MapViewActivity;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.localmusic.LocalMusicCache;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.android.app.player.musicpage.delegate.BasePageDelegate;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.notification.dispatch.ServiceEventDispatcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.OvershootInterpolator;
import com.zaltatro.android.app.player.domain.func.data.DataPlaceholder;
import com.zaltatro.android.app.player.domain.func.data.MarginChangedEvent;
import com.zaltatro.android.app.player.domain.func.data.ModeToggleEvent;
import com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent;
import com.zaltatro.android.app.player.event.FollowChangeEvent;
import com.zaltatro.android.app.player.event.LyricMakerTipsHideEvent;
import com.zaltatro.android.app.player.recommend.RecommendEvent;
import com.zaltatro.android.app.player.recommend.RecommendManager;
import com.zaltatro.android.app.player.runmode.RunModeSwitchEvent;
import com.zaltatro.android.app.player.runmode.RunModeVisibilityEvent;
import com.zaltatro.android.app.player.shortvideo.event.ShortVideoLyricTypeChangeEvent;
import com.zaltatro.android.app.player.toppop.PlayerImageAnimator;
import com.zaltatro.android.app.player.toppop.state.LevelState;
import com.zaltatro.android.app.player.widget.adapter.AuthorFollowAdapter;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SingerFocusHelper;
import com.zaltatro.common.base.KGPage;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.task.trace.TraceEventBuilder;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.audioad.event.AudioAdEvent;
import com.zaltatro.framework.audioad.util.AudioAdUtils;
import com.zaltatro.framework.netmusic.bills.follow.entity.FollowResult;
import com.zaltatro.framework.specialradio.event.SwitchSongEvent;
import com.zaltatro.framework.operation.track.TrackOperation;
import com.zaltatro.common.utils.CollectionUtils;
import java.util.Collection;
import android.os.Looper;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.event.EffectDialogEvent;
import com.zaltatro.android.app.eq.event.SimpleEffectEvent;
import com.zaltatro.android.app.eq.widget.EffectDialog;
import com.zaltatro.android.app.eq.widget.SimpleEffectDialog;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.common.widget.blur.event.BlurDialogEvent;
import com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil;
import java.util.concurrent.TimeUnit;
import rx.Subscription;
import android.content.Context;
import android.os.Message;
import android.util.Pair;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.player.domain.ad.event.CommentADRefreshEvent;
import com.zaltatro.android.app.player.domain.dialog.DomainPresenter;
import com.zaltatro.android.app.player.domain.func.data.PlayerMoreClickEvent;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.domain.func.event.award.AwardRefreshEvent;
import com.zaltatro.android.app.player.domain.func.view.PlayerToneQualityView;
import com.zaltatro.android.app.player.domain.radio.event.PlayerRadioEvent;
import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.event.ImportantForAccessibilityEvent;
import com.zaltatro.android.app.player.event.PlayerMessageEvent;
import com.zaltatro.android.app.player.event.callback.PlayerCallbackEvent;
import com.zaltatro.android.app.player.playbgmode.PlayerBgModeSelectedFragment;
import com.zaltatro.android.app.player.rightpage.event.RightPageEvent;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentADForPlayPage;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentAdUtil;

import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.android.netmusic.bills.singer.musician.task.TaskTipManager;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.util.InitiatorFactory;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.youngmode.YoungModeEvent;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.avatar.local.path.AlbumPhotoPath;
import com.zaltatro.framework.avatar.local.path.AuthorPhotoPath;
import com.zaltatro.framework.avatar.util.AlbumInfoHelper;
import com.zaltatro.framework.database.AlbumEntityDao;
import com.zaltatro.framework.event.LyricLoadEvent;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import java.util.HashMap;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.player.domain.accompaniment.AccompanimentManager;
import com.zaltatro.android.app.player.domain.adplayback.PlayerAudioAdController;
import com.zaltatro.android.app.player.domain.func.equalizer.PlayerScrollableController;
import com.zaltatro.android.app.player.domain.func.equalizer.SvPlayerController;
import com.zaltatro.android.app.player.domain.link.LinkEvents;
import com.zaltatro.android.app.player.event.CoverRotateEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.lyric.LyricResult;
import com.zaltatro.android.app.player.helper.SvPlayerUtils;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.settings.PlayModes;
import com.zaltatro.android.lyric.control.LyricController;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.KGPage;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;
import com.zaltatro.framework.service.notification.dispatch.ServiceEventDispatcher;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.player.domain.func.lbook.LongAudioStatsReporter;
import com.zaltatro.android.app.player.domain.menu.font.FontDialog;
import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.font.FontListResult;
import com.zaltatro.android.app.player.musicpage.PlayerMusicLyricViewDelegate;
import com.zaltatro.android.app.player.musicpage.delegate.BasePageDelegate;
import com.zaltatro.android.app.player.toppop.TopPopManager;
import com.zaltatro.common.utils.TimeRecorder;
import com.zaltatro.android.app.lyrics_video.BackgroundHandler;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.LyricInfoDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.info.LyricInfo;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.view.LyricElement;
import com.zaltatro.android.app.player.domain.ad.AdManager;
import com.zaltatro.android.app.player.domain.audioinfo.AudioInfoLoader;
import com.zaltatro.android.app.player.domain.func.lbook.PlayerStateUtils;
import com.zaltatro.android.app.player.domain.func.view.PlayerTopMvView;
import com.zaltatro.android.app.player.domain.fxavailablesongs.FxAvailableSongsManager;

import com.zaltatro.android.app.player.event.PlayStateEvent;
import com.zaltatro.android.app.player.event.PlayerRefreshEvent;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.lyric.contributor.LyricContributorFragment;
import com.zaltatro.android.app.player.runmode.PlayerRunPresenter;
import com.zaltatro.android.app.player.toppop.state.PlaceholderState;
import com.zaltatro.android.app.player.sv.ArgumentUtils;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle;
import com.zaltatro.android.app.player.view.PlayerAccCompanyView;
import com.zaltatro.android.app.player.view.TipPopup;
import com.zaltatro.android.mv.event.MvStateEvent;
import com.zaltatro.android.netmusic.discovery.helper.DiscoveryHelper;
import com.zaltatro.android.soclip.plugin.SoclipPluginUtil;
import com.zaltatro.common.base.KGPage;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.ParamsChecker;
import com.zaltatro.framework.tasksys.TaskScheduler;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.framework.specialradio.event.RadioStateEvent;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.android.app.player.comment.request.CommentRequest;
import com.zaltatro.android.app.player.domain.menu.font.FontMenuHolder;
import com.zaltatro.android.app.player.event.PlayerStateChangedEvent;
import com.zaltatro.android.app.player.runmode.runresult.event.RunResultEvent;
import com.zaltatro.android.app.player.state.PlayerPageEvent;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.sharelyric.SelectLyricActivity;
import com.zaltatro.common.base.KGPage;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.notify.fee.MusicFeesEvent;
import com.zaltatro.framework.avatar.manager.AvatarManager;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.database.authorid.AuthorDao;
import com.zaltatro.common.statistics.trace.task.PlayerTraceTask;
import java.util.Iterator;
import com.zaltatro.android.app.player.domain.func.AuthorFollowManager;
import com.zaltatro.android.app.player.domain.func.view.PlayerLikeButtonView;
import com.zaltatro.android.app.player.entity.BackgroundResult;
import com.zaltatro.android.app.player.event.ExposureTracker;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.util.FollowCacheHelper;
import com.zaltatro.android.app.player.widget.EqTipsDialog;
import com.zaltatro.android.mymusic.MyMusicSyncHelper;
import com.zaltatro.android.userCenter.FollowedSingerResult;
import com.zaltatro.common.apm.ApmConstants;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.base.KGPage;
import com.zaltatro.common.statistics.trace.task.PlayerTraceTask;
import com.zaltatro.common.userCenter.FollowedSingerDb;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.avatar.util.AvatarConfig;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.authorid.AuthorDao;
import com.zaltatro.framework.service.ipc.apm.tracker.client.ApmIpcClient;
import de.greenrobot.event.BaseEventBusEvent;
import java.io.File;
import java.util.Map;
import android.content.IntentFilter;
import com.zaltatro.android.app.crossplatform.history.CrossPlatformHistory;
import com.zaltatro.android.app.player.config.PlayerStateCallback;
import com.zaltatro.android.app.player.domain.dlna.DlnaConnectManager;
import com.zaltatro.android.app.player.domain.dlna.DlnaPlayerManager;
import com.zaltatro.android.app.player.event.AuthorStateEvent;
import com.zaltatro.android.app.player.event.FlashRequestEvent;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.mymusic.event.FollowedSingersEvent;
import com.zaltatro.android.netmusic.bills.singer.entity.SingerItem;
import com.zaltatro.android.netmusic.bills.singer.protocol.SingerInfoProtocol;
import com.zaltatro.common.base.KGPage;
import com.zaltatro.common.module.dlna.tools.IDLNATools;
import com.zaltatro.framework.avatar.cache.AvatarSingerCache;
import com.zaltatro.framework.common.utils.SingerImageLoader;
import rx.Subscriber;
import com.zaltatro.android.app.player.domain.func.event.FuncClickEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncTitleEvent;
import com.zaltatro.android.app.player.domain.info.SongInfoManager;
import com.zaltatro.android.app.player.domain.menu.BlurMaskMenu;
import com.zaltatro.android.app.player.domain.menu.MenuHolder;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel2;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel;
import com.zaltatro.android.app.player.event.ChangeStatusEvent;
import com.zaltatro.android.app.player.event.FragmentPauseEvent;
import com.zaltatro.android.app.player.event.GoHotConfig;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.runmode.player.RunModePlayerManager;
import com.zaltatro.android.app.player.view.SafePopupWindow;
import com.zaltatro.android.app.player.domain.func.view.PlayerModeGuideView;
import com.zaltatro.android.app.player.view.PlayerLyricMenuIconView;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.common.app.monitor.TimeTracer;
import com.zaltatro.common.base.KGPage;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.environment.EnvironmentFlags;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;
import com.zaltatro.framework.lyric.LyricVisibilityManager;
import com.zaltatro.framework.statistics.easytrace.KGTraceIds;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.view.Gravity;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.player.domain.func.topalbum.support.TopAlbumSupport;
import com.zaltatro.android.app.player.domain.radio.event.RadioAlbumEvent;
import com.zaltatro.android.app.player.event.PlayerColorEvent;
import com.zaltatro.android.app.player.event.PlayerStateEvent;
import com.zaltatro.android.app.player.event.PlayerVisibilityEvent;
import com.zaltatro.android.app.player.palette.PaletteResult;
import com.zaltatro.android.app.player.palette.PaletteTask;
import com.zaltatro.android.app.player.shortvideo.event.CCLyricRefreshEvent;
import com.zaltatro.android.app.player.view.ShortVideoNewLyricView;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.kuqun.KuqunNavigator;
import com.zaltatro.common.datacollect.report.MusicReporter;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.router.ModuleLoader;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import android.app.KeyguardManager;
import android.view.KeyEvent;
import com.zaltatro.android.app.deeplink.DeepLinkManager;
import com.zaltatro.android.app.eq.privilege.EqPrivilegeChecker;
import com.zaltatro.android.app.miniapp.main.stack.MultiProcessOnlineMethodHelper;
import com.zaltatro.android.app.minigame.utils.GameDownloadCache;
import com.zaltatro.android.app.player.domain.SendLyricErrorDialog;
import com.zaltatro.android.app.player.domain.fxavailablesongs.view.FxSingerLayout;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel2;
import com.zaltatro.android.app.player.domain.poppanel.view.PlayerPopLayout;

import com.zaltatro.android.app.player.event.PlayerVisibleEvent;
import com.zaltatro.android.app.player.state.PlayerPageState;
import com.zaltatro.android.app.player.toppop.TopPopLayout;
import com.zaltatro.android.app.player.util.PlayerModeUtils;
import com.zaltatro.android.app.player.util.PlayerViewUtils;
import com.zaltatro.android.app.player.domain.func.view.PlayerModeGuideView;
import com.zaltatro.android.lyric.LyricSearchResultFragment;
import com.zaltatro.android.share.countersign.event.CsStatusEvent;
import com.zaltatro.common.apm.UiLoadReporter;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.datacollect.kpi.ReportScheduler;
import com.zaltatro.common.event.player.menu.MenuRefreshEvent;
import com.zaltatro.framework.statistics.utils.PlayTimeStatistics;
import com.zaltatro.common.statistics.trace.task.PlayerTraceTask;
import com.zaltatro.common.useraccount.privilege.PrivilegeManager;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.statistics.easytrace.SvTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;
import com.zaltatro.framework.statistics.kpi.SourceIdHelper;
import android.net.Uri;
import android.os.Parcelable;
import com.zaltatro.android.app.player.event.PlayerPageStateEvent;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.musicpage.event.BackgroundRefreshEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.mv.entity.MvInfoEntity;
import com.zaltatro.android.netmusic.mv.protocol.MvInfoProtocol;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.dto.sing.song.songs.CoverBarConfig;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.ktv.android.common.helper.KtvAppJumpHelper;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.cover.CoverBarConfigProtocol;
import com.zaltatro.ktv.android.song.helper.SongInfoCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.data.EqPresetManager;
import com.zaltatro.android.app.player.blur.PaletteRequest;
import com.zaltatro.android.app.player.entity.CheckResult;
import com.zaltatro.android.app.player.entity.MakeLyricAction;
import com.zaltatro.android.app.player.event.LyricErrorEvent;
import com.zaltatro.android.app.player.event.LyricMakeEvent;
import com.zaltatro.android.app.player.PlayerPageHost;
import com.zaltatro.android.app.player.PlayerViewProvider;
import com.zaltatro.android.app.player.protocol.CloudFileInfoProtocol;
import com.zaltatro.android.audiobook.LongAudioDetailFragment;
import com.zaltatro.android.common.event.DbUpdateEvent;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.database.SongDataUtils;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeesUtils;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.statistics.easytrace.task.LyricTraceTask;
import android.content.BroadcastReceiver;
import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.player.comment.PlayerCommentController;
import com.zaltatro.android.app.player.domain.func.title.TitleFuncMainView;
import com.zaltatro.android.netmusic.radio.RunningMainFragment;
import com.zaltatro.android.share.countersign.event.CountersignEvent;
import com.zaltatro.common.base.KGPage;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.service.WrapperSlot;
import java.lang.ref.WeakReference;
import org.json.JSONException;
import org.json.JSONObject;
import com.zaltatro.android.app.player.PlayerMenuController;
import com.zaltatro.android.app.lockscreen.LockScreenActivity;
import com.zaltatro.android.app.player.domain.func.title.TitleTopPlayerView;
import com.zaltatro.android.app.player.domain.func.view.PlayerTopEqView;
import com.zaltatro.android.app.player.event.FeedContract;
import com.zaltatro.android.app.player.mode.PlayModeHelper;
import com.zaltatro.android.app.player.shortvideo.config.ShortVideoConfig;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.toppop.TopPopDataKeeper;
import com.zaltatro.android.app.player.toppop.manager.TopPopPosition;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.android.ksplugin.DisplayIntervalUtil;
import com.zaltatro.android.share.countersign.event.ShowPlayQueueEvent;
import com.zaltatro.android.voicehelper.state.VoiceHelperState;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.preferences.SharedPreferencesPlaybackHelper;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.utils.ResourceCache;
import com.zaltatro.framework.database.authorid.AuthorIdHelper;
import com.zaltatro.framework.musicfees.core.entity.FeeSourceHolder;
import com.zaltatro.android.app.player.util.PlayerModeUtils;
import com.zaltatro.ringtone.RingtoneUtil;
import com.zaltatro.android.app.player.domain.func.view.PlayerDownloadButtonView;
import com.zaltatro.android.app.player.lyric.LyricFetcher;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.helper.ThemeHelper;
import com.zaltatro.common.base.KGPage;
import com.zaltatro.common.event.fee.FeeEvent;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.skinpro.util.SkinConstants;
import com.zaltatro.common.skinpro.report.SkinErrorReporter;
import com.zaltatro.common.skinpro.style.SkinStyleHelper;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.scan.ScanFilterUtil;
import com.zaltatro.framework.service.notification.dispatch.ServiceEventDispatcher;
import com.zaltatro.framework.specialradio.util.RadioPlayerUtils;
import android.content.DialogInterface;
import com.zaltatro.android.app.player.domain.live.LiveRoomInfo;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuData;
import com.zaltatro.android.app.player.sv.PlayerTraceHelper;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.DislikeReporter;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.skin.widget.SkinDialog;
import com.zaltatro.framework.avatar.entity.AuthorIDName;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;


@FragmentId(id = 135191141)
@FragmentConfig(type = 0)
public class PlayerFragment extends KGLazyFragment implements
        FontDownloader.FontDownloadView, FontListPresenter.FontListView, PlayerViewProvider, PlayerPageHost,
        ListenPromptBarDelegate.PageResumeListener, KGPage, RadioSongLoader.RadioSongLoadListener {
    /** Set for a song opened from a live room: it takes over the comment entry of the player page. */
    public static com.zaltatro.android.app.player.comment.CommentEntryInterceptor commentEntryInterceptor;

    /**
     * Static, so the value is shared by every PlayerFragment instance and outlives any single one.
     */
    public static PlayerCommentController commentController;
    public static boolean debugEnabled;
    private View contentView;
    private LyricFailLayout lyricFailLayout;
    private ViewGroup contentContainer;
    private DoubleClickView doubleClickView;
    private long lastResumeTime;
    private PlayerPercentRelativeLayout.PreTouchListener swipeTabListener;
    private LyricFailLayout.OnLyricFailActionClickListener lyricFailCallback;
    private PlayerPercentRelativeLayout percentLayout;
    private LyricSelectView.OnTypeChangeListener lyricSelectListener;
    private PlayerDomainPresenter domainPresenter;
    private rx.Subscription lyricSubscription;
    private Subscription blurSubscription;
    private PlayerRefHandler playerHandler;
    private PlayerMessageHandler handler;
    private PlayerInstructionHandler audioIdInstructor;
    private FragmentReceiver playStateReceiver;
    private LyricSelectView lyricSelectView;
    private LongSparseArray<String> lyricTextCache;
    private IPlayerPresenter playerPresenter;
    private SingerImageLoader networkHelper;
    private View contentView2;
    private PlayIntentHandler shortVideoController;
    SimilarSongTipsView similarSongTipsView;
    boolean isSimilarSongShown;
    boolean isTabSwitching;
    int[] intBuffer;
    private KtvDownloadHelper ktvDownloadHelper;
    private Bitmap skinBitmap;
    private boolean isSoundEffectLoading;
    private EqualizerWidget equalizerWidget;
    private EqSimpleDialog eqSimpleDialog;
    private Subscription subscription;
    private SafePopupWindow lyricViewHolder;
    private ArrayList<AuthorBaseInfo> authorInfoList;
    private EqPanel eqPanel;
    private EqPrivilegeHelper eqPrivilege;
    private PlayerModeGuideView modeGuideView;
    /**
     * Volatile makes a newly assigned list visible across threads. The list's contents get no such
     * guarantee.
     */
    private volatile List<AuthorFollowEntity> authorFollowList;
    private KeyValueStore appearCountCache;
    private PlayerStatusHolder authorFollowHelper;
    private ShortVideoAdapter shortVideoAdapter;
    private AuthorFollowDialog authorFollowAdapter;
    private AuthorFollowManager followOperation;
    private Subscription mvSubscription;
    private FontListPresenter fontManager;
    private String currentLyricHash;
    private boolean hasCustomSkin;
    public CtrlFuncView ctrlFuncView;
    private FontDownloader fontPresenter;
    public PlayerImageLayout imageLayout;
    private rx.Subscription floatWindowManager;
    Intent lyricSelectIntent;
    private PlayerFloatAdLayout floatAdLayout;
    private TitleFuncView titleFuncView;
    private EffectShareDialog effectShareDialog;
    private boolean isStateRestored;
    private PlayerSwipeTabViewPagerLayout swipeTabLayout;
    private PlayerXFullLyricView fullLyricView;
    private boolean isWaitingForLayout;

    public boolean isActive = false;
    private boolean isPaused = false;
    /** Whether the page is resumed: set in onFragmentResume, cleared in onFragmentPause. */
    private boolean showExtraInfo;
    private int themeColor = 0;
    private int baseColor = -1;
    private int lastAuthorIndex = -1;
    private int lastIndex = -1;
    private TipPopup coverDelegate = null;
    private TipPopup lyricOffsetToast = null;
    private String currentHash = null;
    private String currentPath = null;
    private boolean isFirstLoad = false;
    private boolean blurPending = false;
    private boolean isBlurBackground = false;
    private boolean isActive2 = true;
    private boolean hasLoadedLyric = false;
    private Bitmap albumBitmap = null;
    private Bitmap backgroundBitmap = null;
    private Bitmap blurredBitmap = null;
    private boolean isAnimationEnabled = true;
    private boolean isSkinChanged = false;
    private boolean autoPlay = true;
    private int fromSource = 1;
    private int authorTabMode = 1;
    private boolean isEqEnabled = true;
    private boolean canHandleBack = true;

    private EffectShareDialog.OnEffectListener effectsCallback = new EffectShareDialog.OnEffectListener() {
        @Override
        public void onEffectReset() {

        }

        @Override
        public void onEffectSelected(final String key, final String valueText, final int param,
                                     final int type, final Object extra) {
            // The effect is applied on an io thread and the result code is handled on the main
            // thread. A non-numeric valueText in cases 2, 3 and 5 makes Integer.valueOf throw,
            // which reaches only the error action and shows no toast.
            Observable.just((Object) null)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Object, Integer>() {
                        @Override
                        public Integer call(Object o) {
                            // Code 1, also used for unknown types, shows no toast. Codes 2 to 8
                            // each map to one message in the subscriber below.
                            int test = 1;
                            switch (type) {
                                case 1:
                                    test = EqItemStore.applyByType(type, 0,
                                            param, extra);
                                    break;
                                case 2:
                                    test = EqItemStore.applyByType(type, Integer.valueOf(valueText), 0, null);
                                    break;
                                case 3:
                                    // Key has the form "<id>-<suffix>"
                                    String[] keys = key.split("-");
                                    // Only a key that splits into exactly two parts is applied.
                                    // Any other count, including a key with no dash or with extra
                                    // dashes, yields code 5.
                                    if (keys.length == 2) {
                                        test = EqItemStore.applyByKey(keys[0], Integer.valueOf(valueText));
                                    } else {
                                        test = 5;
                                    }

                                    break;
                                case 4:
                                    test = EqItemStore.applyByType(type, 0, param, null);
                                    break;
                                case 5:
                                    test = EqItemStore.applyByType(type, Integer.valueOf(valueText), param, null);
                                    break;
                                default:
                                    test = 1;
                                    break;
                            }
                            return test;

                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer t) {
                            // t is unboxed for each comparison. Codes outside 2 to 8 show nothing.
                            if (t == 3) {
                                showToast("下载音效失败");
                            } else if (t == 2) {
                                showToast("加载失败,请稍后重试");
                            } else if (t == 4) {
                                showToast("分享的音效需要豪华VIP特权");
                            } else if (t == 7) {
                                showToast("分享的音效需要音乐包特权");
                            } else if (t == 6) {
                                showToast("明星音效需要播放本明星歌曲时才生效");
                            } else if (t == 5) {
                                showToast("无法使用该音效");
                            } else if (t == 8) {
                                showToast("下载音效失败，请关闭仅WiFi后重试");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable t) {
                            t.printStackTrace();
                        }
                    });
        }
    };


    private EqSimpleDialog.OnEffectChangeListener effectProgressCallback = new EqSimpleDialog.OnEffectChangeListener() {

        @Override
        public void onEffectReset() {

        }

        @Override
        public void onEffectChanged(int type, int value) {
            // Effect changes are not applied here. They are posted as an EffectChangeEvent for bus
            // subscribers to handle.
            EventBus.getDefault().post(new EffectChangeEvent("分享", type, value));
        }
    };


    private GuideShownEvent shortVideoCallback = new GuideShownEvent();

    /**
     * Resets the round image animation with zero delay. It needs the music tab and its photo
     * switcher to exist when it runs.
     */
    Runnable resetRoundImageRunnable = new Runnable() {
        @Override
        public void run() {
            ImageAnimHelper.resetAnimation(getMusicTabLayout().getPhotoSwitcher().getRoundImageView(), 0L);
        }
    };


    private DoubleClickView.OnDoubleClickListener doubleClickCallback = new DoubleClickView.OnDoubleClickListener() {
        @Override
        public void onDoubleClick() {
            // A double click switches the lyric mode only when blurLevel is 3; at any other level
            // it does nothing.
            if (PlayerSettings.blurLevel == 3) {
                updateLyricState(true, true, false);
            }
        }

        @Override
        public void onSingleClick() {

        }

    };

    private boolean isNeedRefreshAd = false;
    private boolean isLoadingLyric = false;
    private boolean isFromNotification = false;
    private boolean allowBackgroundTrace = true;
    private String lastPlayMode = "";
    private boolean isAutoScroll = true;
    private boolean isMiniPlayer = false;
    private LyricTextType lyricLanguage = LyricTextType.Origin;

    boolean isLyricEnabled = true;
    private boolean isRefreshPending = false;
    private boolean isPageVisible = false;


    private final SkinEngine.SkinChangeListener skinCallback = new SkinEngine.SkinChangeListener() {
        @Override
        public void onSkinChanged(Resources resources, String key, SkinResourceHolder holder,
                                 SkinResourceCallback callback) {
            // Each callback unregisters itself, so a single registration sends at most one trace
            // event, whichever of load or switch comes first.
            SkinManager.getInstance().removeCallback(PlayerFragment.this.skinCallback);
            SkinTechReporter.getInstance().addField(SkinConfig.TRACE_PREFIX + "3",
                    "inner_version", holder.getInnerVersion());

            SkinTechReporter.getInstance().send(SkinConfig.TRACE_PREFIX + "3");
        }

        @Override
        public void onSkinChangeFailed(String help, int result,
                                   SkinResourceHolder holder) {
            SkinManager.getInstance().removeCallback(PlayerFragment.this.skinCallback);
            SkinTechReporter.getInstance().addField(SkinConfig.TRACE_PREFIX + "3", "inner_version", holder.getInnerVersion());
            SkinTechReporter.getInstance().addExtra(SkinConfig.TRACE_PREFIX + "3", "4",
                    String.valueOf(holder.getCode()));
            SkinTechReporter.getInstance().send(SkinConfig.TRACE_PREFIX + "3");

        }
    };


    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // getListenPanel reapplies its panel settings as a side effect. The update is skipped
            // when the panel is absent from the layout.
            if (getListenPanel() != null) {
                updatePanelStatus();
            }
        }
    };


    public String currentLyricText = null;

    /**
     * Volatile so a change made on one thread is seen by code running on others.
     */
    private volatile boolean isDestroying = false;

    /**
     * Fixed at construction from this instance's hash code.
     */
    private final String instanceTag = String.valueOf(hashCode());

    private String currentSongInfo = "";

    private Bundle savedState = null;

    private ServiceEventDispatcher.OnServiceEventListener playbackListener = new ServiceEventDispatcher.OnServiceEventListener() {
    };

    private int lyricDisplayMode = 2;
    private boolean isFavorite = false;
    private boolean isLyricSwitching = false;
    private boolean isLoadingLyric2 = false;
    private boolean isAnimating = false;
    private boolean isAuthorPageEnabled = false;
    private int currentPageIndex = 0;
    private volatile boolean isLoadingLyric3 = false;
    private boolean isAutoRotate = true;
    private boolean isFirstStart = true;
    private String currentSourcePath = null;
    private boolean isAuthorPanelPending = false;
    private ViewStub emptyViewStub = null;
    private PromotingSharingView sharingView = null;
    private View emptyView = null;

    private PlayIntentHandler.Callback shortVideoCallback2 = new PlayIntentHandler.Callback() {
        @Override
        public void onPlayRequested(String source, boolean byAuto, int type) {
            handleShortVideo(source, byAuto, type);
        }

    };

    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {
        @Override
        public void onPositionChanged(int position) {
            getMusicTabLayout().getLyricViewDelegate().setTabPosition(position);
        }
        @Override
        public void onPageOffset(int i) {
            PlayerFragment.this.getMusicTabLayout().getLyricViewDelegate().updatePageOffset(i);
        }
    }

    public boolean isReady() {
        return isPaused;
    }

    private void logMessage(String message) {
        if (DebugLog.DEBUG) {
            DebugLog.d("playerFramework", "KGLazyFragment-->log," + message);
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Registers this instance with PlayerSettings before any view is created.
        PlayerSettings.setFragment(this);
        setContentLayout(R.layout.c6i);
        enableRxLifeDelegate();
        // The swipe pager has to exist before initViews and the presenter. getPlayerMusicTab
        // dereferences swipeTabLayout with no null check, so anything reaching it before this line
        // throws.
        initSwipeTabViewPager();
        initViews();
        isViewCreated = true;
        playerPresenter = new PlayerPresenter(this);
        initListeners();
        bindListeners();
        // Runs after listeners are bound, so callbacks triggered by onStart can reach them.
        playerPresenter.onStart();
        playerPresenter.refreshKuqunMode(false);
        playerPresenter.postCtrlFuncEvent(false, PlaybackServiceUtil.getPlayMode());

        // Posted rather than run inline, so fullLyricView is added after the current creation
        // pass. addView at index 3 needs percentLayout to hold at least three children by then, or
        // it throws IndexOutOfBoundsException.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                fullLyricView = new PlayerXFullLyricView(getContext());
                percentLayout.addView(fullLyricView, 3, new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                initPlaybackState();
                refreshClimaxPoint();
            }
        });
        // Remaining setup runs 500 ms after creation
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            // The short video report runs before applyShortVideoTabSetting, so it reads the tab
            // state before switchSvTab may change the current tab.
            @Override
            public void run() {
                refreshLyricDisplay();
                refreshBufferingState();
                refreshLyricView();
                updateLyricViewSelection(true);
                resetPlayerUi();
                // The delayed init task starts only after the 500 ms delayed block has run.
                DelayInitTask.getInstance().start();
                updateShortVideoMode();
                applyShortVideoTabSetting();
            }
        }, 500L);

        if (DebugLog.DEBUG) {
            int widthPX = DisplayUtils.getScreenWidth();
            DebugLog.log("PlayerFragment", "onCreateViewLazy: screenWidth=" + widthPX + " screenHeight=" + DisplayUtils.getScreenHeight()
                    + " screenWDP=" + DisplayUtils.pxToDp(getContext(), (float) widthPX) + " getSysModel=" + DisplayUtils.getSysModel()
                    + " getScreenHwRatio" + DisplayUtils.getScreenHwRatio());
        }
        // Both font presenters are assigned at the end of creation and stay null until then.
        fontManager = new FontListPresenter(this);
        fontPresenter = new FontDownloader(getContext(), this);
    }

    /**
     * Reports 2 only when not in special playback mode, the short video tab is preferred, the
     * player is ready and the pager has exactly three tabs. Every other case reports 1, including
     * a null pager.
     */
    private void updateShortVideoMode() {
        if (!PlaybackServiceUtil.isSpecialRadioMode() && PreferenceManager2.getInstance().isShortVideoTabPreferred()
                && ContributeBtnManager.isSupportSvMode()) {
            if (getSwipeTabViewPager() != null && getSwipeTabViewPager().getTabLength() == 3) {
                ShortVideoReporter.reportPlayNew(2);
            } else {
                ShortVideoReporter.reportPlayNew(1);
            }
        } else {
            ShortVideoReporter.reportPlayNew(1);
        }
    }

    /**
     * Special playback mode always turns off auto-show. The tab switch still depends only on the
     * preference, readiness and a three-tab pager.
     */
    private void applyShortVideoTabSetting() {
        if (PlaybackServiceUtil.isSpecialRadioMode()) {
            PreferenceManager2.getInstance().setShortVideoAutoShow(false);
        }
        if (PreferenceManager2.getInstance().isShortVideoTabPreferred() && ContributeBtnManager.isSupportSvMode()
                && getSwipeTabViewPager() != null && getSwipeTabViewPager().getTabLength() == 3) {
            switchSvTab(true, false, 9);
        }
    }

    /**
     * Subscriber for ModeSwitchEvent. The work is posted again through a Handler built on the
     * delivering thread, so it runs after the current event dispatch. Auto-show is always cleared,
     * but the pager is reset to the first page only when the player is ready and the pager exists.
     */
    public void onEventMainThread(ModeSwitchEvent event) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                PreferenceManager2.getInstance().setShortVideoAutoShow(false);
                if (ContributeBtnManager.isSupportSvMode() && getSwipeTabViewPager() != null) {
                    getSwipeTabViewPager().setCurrentItem(0);
                }
            }
        });
    }

    /**
     * Reads the font setting off the main thread. A font id of -1, a missing font file or a failed
     * Typeface.createFromFile all deliver null, and null is still passed to the lyric views.
     * Errors in the chain are dropped without logging.
     */
    private void loadCustomFont() {
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, Typeface>() {
            @Override
            public Typeface call(String s) {
                PlayInfo global = PlayInfoStore.getPlayInfo();
                if (global.getFontId() != -1 && FontFileUtils.isDownloaded(global.getFontId())) {
                    String fontPath = FontFileUtils.getFontPath(FontFileUtils.getFontName(global.getFontId()));
                    UserPrefs.setKey145Value(global.getFontId());
                    Typeface typeface = null;
                    try {
                        typeface = Typeface.createFromFile(fontPath);
                    } catch (Exception e) {
                        DebugLog.e(e);
                    }
                    return typeface;
                } else {
                    return null;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Typeface>() {
            @Override
            public void call(Typeface t) {
                getMusicTabLayout().getLyricViewDelegate().setTypeface(t);
                if (getShortVideoLyricView() != null) {
                    getShortVideoLyricView().setLyricFont(t);
                }
                getMusicTabLayout().getLyricViewDelegate().refreshLyric();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
            }
        });
    }

    /**
     * A null song clears singer info, but only while the menu is visible. Otherwise a stored image
     * path is shown directly; without one the image is loaded.
     */
    private void updateSongArt(KGMusicWrapper result, final boolean animate) {
        if (result == null) {
            if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible())
                PlayerMenuController.getInstance().clearSingerInfo();
            return;
        }
        String uri = networkHelper.getImagePath(true, result.getSingerName(), result.getDisplayName(), result.getHashValue());
        if (!TextUtils.isEmpty(uri)) {
            if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible())
                PlayerMenuController.getInstance().showSingerName(uri, animate);
        } else {
            Bitmap bmp = networkHelper.loadImage(true, true,
                    result.getSingerName(), result.getDisplayName(), result.getHashValue(),
                    new AsyncImageLoader.ImageLoadCallback() {
                        @Override
                        public void imageLoaded(Bitmap bmp, String imagePath) {
                            if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible())
                                PlayerMenuController.getInstance().showSingerImage(bmp, animate);
                        }
                    }, 15000);

            // loadImage may return a bitmap at once and may also call back later, so the image can
            // be shown twice. Menu visibility is checked again at each point because the menu may
            // close while loading.
            if (bmp != null) {
                if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible())
                    PlayerMenuController.getInstance().showSingerImage(bmp, animate);
            }
        }
    }

    /**
     * In the foreground the refresh is posted to the seekbar's queue and runs on the UI thread.
     * Otherwise only a broadcast is sent, and the refresh happens when its receiver acts on it.
     */
    private void refreshClimaxPoint() {
        if (MediaActivity.foreground) {
            ctrlFuncView.getSeekbar().post(new Runnable() {
                @Override
                public void run() {
                    ctrlFuncView.refreshClimaxPoint();
                }
            });
        } else {
            Intent intent = new Intent("com.zaltatro.android.action.notify_refresh_climax_point_again");
            BroadcastHelper.sendBroadcast(intent, true);
        }
    }

    /**
     * Looked up once and cached, so setPlayerFragment is called only on the first access.
     */
    @Override
    public TitleFuncView getTitleFuncView() {
        if (titleFuncView == null) {
            titleFuncView = (TitleFuncView) $(R.id.cta);
            titleFuncView.setPlayerFragment(this);
        }
        return titleFuncView;
    }

    @Override
    public PlayerSwipeTabViewPagerLayout getSwipeTabViewPager() {
        return swipeTabLayout;
    }

    @Override
    public ViewStub getFirstViewStub() {
        return (ViewStub) $(R.id.kk_);
    }

    @Override
    public BottomFuncView getBottomFuncView() {
        return (BottomFuncView) $(R.id.co5);
    }

    @Override
    public CtrlFuncView getCtrlFuncView() {
        return ctrlFuncView;
    }

    public PlayerFrontLyric getPlayerFrontLyric2() {
        return getMusicTabLayout().getPlayerFloatingButtonLayout().getPlayerFrontLyric();
    }

    @Override
    public PlayerRadioPanel getRadioPanel() {
        return (PlayerRadioPanel) $(R.id.csj);
    }

    @Override
    public ViewStub getSecondViewStub() {
        return (ViewStub) $(R.id.lgo);
    }

    /**
     * Not cached: every call looks the panel up again and resets auto height and panel mode 0.
     * Callers such as refreshRunnable therefore reapply these settings each time.
     */
    public PlayerListenPanel getListenPanel() {
        PlayerListenPanel listenPanel = (PlayerListenPanel) $(R.id.f6u);
        if (listenPanel != null) {
            listenPanel.setAutoHeight(true);
            listenPanel.setPanelMode(0, this);
        }
        return listenPanel;
    }

    @Override
    public PlayerOnlineHornPanel getOnlineHornPanel() {
        PlayerOnlineHornPanel onlineHornPanel = (PlayerOnlineHornPanel) $(R.id.lgj);
        return onlineHornPanel;
    }

    /**
     * Throws NullPointerException if called before initSwipeTabViewPager. getPlayerCCTab below
     * returns null in that case instead.
     */
    @Override
    public PlayerMusicTabLayout getMusicTabLayout() {
        return swipeTabLayout.getPlayerMusicPage();
    }

    /**
     * Returns null only when the music page itself is null. A null swipeTabLayout still throws
     * through getPlayerMusicTab.
     */
    public PlayerRealLyricLayout getFakeTopLyricLayout() {
        if (getMusicTabLayout() != null) {
            return getMusicTabLayout().getFakeTopFrameLayout();
        }
        return null;
    }

    public PlayerFloatingButtonLayout getFloatingButtonLayout() {
        if (getMusicTabLayout() != null) {
            return getMusicTabLayout().getPlayerFloatingButtonLayout();
        }
        return null;
    }

    @Override
    public void requestPanelRefresh() {
        EventBus.getDefault().post(new PanelRefreshEvent());
    }

    @Override
    public PlayerCCTabLayout getPlayerCCTab() {
        return swipeTabLayout == null ? null : swipeTabLayout.getPlayerVideoPage();
    }
    private boolean blurPending2;
    private boolean isLayoutReady = false;
    private int lastSelectedIndex = -1;
    private boolean hasPendingSync = false;
    private boolean isFinishRequested = false;
    private boolean isFirstLoad2 = false;

    public RightPageLayout getRightPageLayout() {
        // Null until the swipe tab layout has been set.
        return (swipeTabLayout == null) ? null : swipeTabLayout.getRecommendPageLayout();
    }

    @Override
    public void onPlayModeChange(String playMode) {
        // playMode must not be null; a string switch on null throws. Modes other than these three
        // change nothing.
        switch (playMode) {
            case "Normal":
            case "Radio":
                // Clearing the cached hash and path means the next song is not compared against
                // the old one.
                currentHash = null;
                currentPath = null;
                getMusicTabLayout().getLyricViewDelegate().setLyricEnabled(false);
                break;
            case "KuqunMode":
                PlayerUtils.setViewsVisible(PlayerSettings.blurLevel == 2, new View[0]);
                getMusicTabLayout().getLyricViewDelegate().setLyricEnabled(true);
                updateLyricViewVisibility();
                break;
        }
    }

    public void runOnUi(Runnable runnable) {
        // getActivity() returns null when the fragment is detached, so callers must run this only
        // while attached.
        getActivity().runOnUiThread(runnable);
    }

    public void clearLoadingState() {
        // The flag makes repeat calls no-ops until openSongComments sets it again.
        if (isAnimationEnabled) {
            isAnimationEnabled = false;
            playerHandler.removeMessages(64);
            dismissProgressDialog();
        }
    }

    private void startShortVideo(int from, final int count, String from_part) {
        // Does nothing unless isTablet() returns true, and nothing more if no track is loaded.
        if (!isTablet()) return;

        if (DebugLog.isDebug) {
            DebugLog.log("player-log", "startSongShortVideo:" + count);
        }
        final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper == null) return;

        final long startTime = System.currentTimeMillis();
        // observeOn always hands the result to the main thread later, so the statistics below are
        // sent before this callback navigates. Errors are only printed; no page opens.
        createAvatarObservable(wrapper).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AvatarAlbumEntity>() {
            @Override
            public void call(AvatarAlbumEntity entity) {
                if (DebugLog.isDebug) {
                    DebugLog.log("player-log", "endTime1:" + (System.currentTimeMillis() - startTime));
                }
                // A null avatar result still opens the page, with an empty image URL passed to
                // getSizedImageUrl.
                String imageUrl = entity == null ? "" : entity.getImageUrl();
                String singerAlbumUrl = DisplayUtils.getSizedImageUrl(getContext(), imageUrl, 2, false);

                String displayName = wrapper.getDisplayName();
                String hashValue = wrapper.getHashValue();
                String displayName_1 = wrapper.getSongName();
                String singer = wrapper.getSingerName();
                long audioId = wrapper.getAudioId();
                if (DebugLog.isDebug) {
                    DebugLog.log("player-log", "singerAlbumUrl:" + singerAlbumUrl + "displayName:" + displayName
                            + "hashValue:" + hashValue + "audioId:");
                }
                boolean isCardPlayOpen = ConfigManager.getInstance().getBoolean(AppConstants.AD);
                if (DebugLog.isDebug) {
                    DebugLog.log("player-log", "isCardPlayOpen:" + isCardPlayOpen);
                }
                LiveListNavigator.openMusicCollectionWithVid(PlayerFragment.this, "", audioId
                        , displayName, singer
                        , hashValue, displayName_1
                        , singerAlbumUrl
                        , 1, from_part);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        if (from == 0) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.PLAYER_MUSIC_VIDEO_ENTRY)
                    .setSvar1(count > 0 ? "1" : "2"));
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), //监控跳转到视频页面来源
                    "fx_ting_play_page_music_entry_click", null,
                    "" + PlaybackServiceUtil.getCurrentHashValue()
                    , "" + count//关于音乐视频的数量
            );
        } else {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MORE_RELATED_VIDEOS)
                    .setSvar1("更多相关视频"));
        }
    }

    /**
     * 打开评论页
     */
    private void openSongComments(Object fromObj) {
        String fromTag = null;

        // Only a String argument is used as the tag. Anything else, or an empty string, falls back
        // to the default tag.
        if (fromObj != null && fromObj instanceof String) {
            fromTag = (String) fromObj;
        }

        if (TextUtils.isEmpty(fromTag)) {
            fromTag = "播放页";
        }
        KGMusicWrapper music = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (music == null) {
            return;
        }
        String hashValue = music.getHashValue();
        String displayName = music.getDisplayName();
        long audioId = music.getAudioId();
        KGMusic tempMusic = music.getKGMusic();
        // With no KGMusic on the wrapper, a new one is built from the tag. Either way its fields
        // are then set from the wrapper.
        if (tempMusic == null) {
            tempMusic = new KGMusic(fromTag);
        }
        tempMusic.setHashValue(hashValue);
        tempMusic.setDisplayName(displayName);
        tempMusic.setAudioId(audioId);
        tempMusic.setMixId(music.getMixId());

        // Checked after tempMusic is filled; an empty hash shows a toast and opens nothing.
        if (TextUtils.isEmpty(hashValue)) {
            showToast(com.zaltatro.common.R.string.kg_comment_no_support);
            return;
        }
        if (!isTablet()) return;
        // A hash not in the local cache goes through message 5, with the page source as arg1.
        // Removing earlier 5s means only the latest request is handled.
        if (!LocalMusicCache.getInstance().contains(hashValue)) {
            // The flag and the delayed 64 pair with clearLoadingState. It clears the flag, drops a
            // pending 64 and dismisses the progress dialog. If it runs within 1000 ms, message 64
            // never fires.
            isAnimationEnabled = true;
            getMessageHandler().removeMessages(5);
            int pageSource = CommentPageLauncher.parsePageSource(fromTag);
            getMessageHandler().obtainMessage(5, pageSource, 0, tempMusic).sendToTarget();
            playerHandler.removeMessages(64);
            playerHandler.sendEmptyMessageDelayed(64, 1000);
        } else {
            Bundle args = new Bundle();
            // The share trace is attached and reported only when the track has a global collection
            // id.
            if (!TextUtils.isEmpty(music.getGlobalCollectionId())) {
                ExtendTrace share = new ExtendTrace();
                share.setSource(music.getSource());
                share.setType(4);
                share.setSubType(2);
                String globalCollectionId = music.getGlobalCollectionId();
                share.setGlobalCollectionId(globalCollectionId);
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.COMMENT_GLOBAL_COLLECTION)
                        .setSvar1(share.getSvar1())
                        .setSn(displayName)
                        .setSh(hashValue)
                        .setFo(share.getFo())
                        .setFt(share.getFt())
                        .setGlobalCollectionId(globalCollectionId));
                args.putParcelable("extend_trace", share);
            }
            CommentsListFragment.startWithParcel("fc4be23b4e972707f36b8a828a93ba8a", this, hashValue, null, displayName, 3,
                    AvatarIpcFacade.getAvatarUrl(), fromTag, tempMusic, args);
        }
    }

    private void initViews() {

        percentLayout = (PlayerPercentRelativeLayout) $(R.id.cng);
        contentView2 = getMusicTabLayout().getPlayerFloatingButtonLayout().getRightContainer();
        contentContainer = (ViewGroup) $(R.id.co6);


        lyricSelectView = getMusicTabLayout().getPlayerFloatingButtonLayout().getLyricSelectView();

        lyricFailLayout = (LyricFailLayout) $(R.id.cpw);
        floatAdLayout = (PlayerFloatAdLayout) $(R.id.lgh);

        ctrlFuncView = (CtrlFuncView) $(R.id.cou);
        // Must follow the lookup of ctrlFuncView, since it reads and rewrites that view's layout
        // params.
        adjustCtrlFuncLayout();
        ctrlFuncView.setPlayerFragment(this);

        doubleClickView = (DoubleClickView) $(R.id.cpe);
        addIgnoredView(ctrlFuncView);

        imageLayout = (PlayerImageLayout) $(R.id.cnt);
    }

    /**
     * 根据屏幕大小调整控制按键高度以及和底部的距离
     */
    private void adjustCtrlFuncLayout() {
        // Assumes ctrlFuncView sits in a PercentRelativeLayout; any other parent makes this cast
        // throw.
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) ctrlFuncView.getLayoutParams();
        float heightPercent = 0;
        float bottomPercent = 0;
        // Level 0 and 1 have their own fractions; any other level uses the third pair. With base
        // and pbase of 1, a fraction of 50% reads as 0.5.
        switch (PlayerSettings.getDensityScale()) {
            case 0:
                heightPercent = getResources().getFraction(R.fraction.as, 1, 1);
                bottomPercent = getResources().getFraction(R.fraction.av, 1, 1);
                break;
            case 1:
                heightPercent = getResources().getFraction(R.fraction.at, 1, 1);
                bottomPercent = getResources().getFraction(R.fraction.aw, 1, 1);
                break;
            default:
                heightPercent = getResources().getFraction(R.fraction.au, 1, 1);
                bottomPercent = getResources().getFraction(R.fraction.ax, 1, 1);
                break;
        }
        params.getPercentLayoutInfo().heightPercent = heightPercent;
        params.getPercentLayoutInfo().bottomMarginPercent = bottomPercent;

        // The percent info is changed in place, and setting the params again makes the view lay
        // out with the new values.
        ctrlFuncView.setLayoutParams(params);
        ctrlFuncView.updateMargins();
    }

    public int getPageIndex() {
        return themeColor;
    }

    public ViewStub getThirdViewStub() {
        return (ViewStub) $(R.id.cpa);
    }

    public ViewStub getFourthViewStub() {
        return (ViewStub) $(R.id.lgs);
    }

    public ViewStub getFifthViewStub() {
        return (ViewStub) $(R.id.lgr);
    }

    public ViewStub getSixthViewStub() {
        return (ViewStub) $(R.id.coz);
    }

    public ViewStub getSeventhViewStub() {
        return (ViewStub) $(R.id.lgt);
    }

    public void registerIgnoredView(View mIgoredView) {
        // Fails fast on null before the view is registered.
        AppUtils.assertNotNull(mIgoredView);
        addIgnoredView(mIgoredView);
    }

    public void unregisterIgnoredView(View mIgoredView) {
        AppUtils.assertNotNull(mIgoredView);
        removeIgnoredView(mIgoredView);
    }

    public void addPercentChildView(View mPercentChildView) {
        AppUtils.assertNotNull(mPercentChildView);
        percentLayout.addInterceptView(mPercentChildView);
    }

    /**
     * EventBus calls this on a background thread when the post comes from the main thread, which
     * keeps the broadcast off the UI thread.
     */
    public void onEventBackgroundThread(SendBroadcastEvent event) {
        BroadcastHelper.sendBroadcast(event.payload);
    }

    /**
     * EventBus calls this on the posting thread, so UI work in the cases below either goes through
     * runOnUi or must be posted from the main thread.
     */
    public void onEvent(PlaybackCommand event) {
        switch (event.action) {
            case 1:
                // Set before either branch so later code can tell a finish has been requested.
                isFinishRequested = true;
                if (authorTabMode == 1) {
                    runOnUi(new Runnable() {

                        @Override
                        public void run() {
                            // commentController is static and shared by all instances, so it is
                            // cleared after the call to notify it only once.
                            if (commentController != null) {
                                commentController.onPlayerFinish(PlayerFragment.this, false);
                                commentController = null;
                            }
                            finish();
                        }
                    });
                } else {
                    StackTaskStarter.getInstance().bringFloatTaskToFront(KGCommonApplication.getContext(), authorTabMode);
                }
                // This call runs in both branches, on the posting thread, before the posted
                // runnable runs.
                finish();
                break;
            case 2:
                openSongComments(null);
                break;
            /**
             * 关注/取关
             */
            case 3:
                // No list or an empty one shows a toast (only when isTablet() is true). More than
                // one author opens a chooser. Only exactly one author falls through to follow or
                // unfollow.
                if (authorFollowList == null || authorFollowList.size() != 1) {
                    if (authorFollowList != null && authorFollowList.size() > 1) {
                        showAuthorList(authorFollowList, 1);
                    } else {
                        if (isTablet()) {
                            showToastText("找不到该歌手");
                        }
                    }
                    return;
                }
                if (authorFollowList.get(0) == null) return;
                //判断是否需要登录
                if (UserPrefs.hasValidUser()) {
                    handleAuthorFollow();
                } else {
                    // Every outcome clears the callback so it fires only once. The follow goes
                    // ahead after either a login or a registration.
                    LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                        @Override
                        public void onLoginSuccess(FrameworkActivity frameworkActivity) {
                            LoginCallbackManager.getInstance().clear();
                            handleAuthorFollow();
                        }

                        @Override
                        public void onRegisterSuccess(FrameworkActivity frameworkActivity) {
                            LoginCallbackManager.getInstance().clear();
                            handleAuthorFollow();
                        }

                        @Override
                        public void onCancel(FrameworkActivity frameworkActivity) {
                            LoginCallbackManager.getInstance().clear();
                        }
                    });
                    KGSystemUtil.startLoginFragment(getContext(), true, "关注");
                }
                break;
            case 4:
                // The song check runs on the io scheduler. A null result means no equalizer:
                // exclusive songs, or logged-in users who cannot use sound effects. Guests skip
                // the second check.
                Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, KGSong>() {
                    @Override
                    public KGSong call(Object o) {
                        KGSong kgSong = PlaybackServiceUtil.getCurKGSong();
                        // 专属歌曲
                        if (kgSong != null && MusicFeeUtils.isExclusiveFlagSet(kgSong.getFeeFlags())) {
                            return null;
                        }
                        if (UserPrefs.hasValidUser() && !PlaybackServiceUtil.canUseSoundEffect()) {
                            return null;
                        }
                        return kgSong;
                    }
                }).compose(PlayerFragment.this.bindUntilEvent(FragmentLifecycleEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KGSong>() {
                    @Override
                    public void call(KGSong kgSong) {
                        if (kgSong == null) return;
                        PlayerFragment.this.equalizerWidget = new EqualizerWidget(PlayerFragment.this.getActivity(), kgSong, PlayerFragment.this.getSourcePath());
                        PlayerFragment.this.equalizerWidget.show();
                    }
                });
                break;
            case 5:
                startFragment(PlayerPageSettingFragment.class, null);
                break;
            case 19:
                openSinger();
                break;
            case 20:
                // The offline dialog shows only when a network is present but EnvManager reports
                // offline. With no network at all, the map still opens.
                if (SystemUtils.isNetworkAvailable(getContext()) && !EnvManager.isOnline()) {
                    SystemUtils.showOfflineDialog(getContext());
                    break;
                }
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.RUN_MODE_MAP_CLICK));
                Intent intent = new Intent(getActivity(), MapViewActivity.class);
                startActivity(intent);
                break;
            case 21:
                boolean isCurSongCountOne = true;
                // Only an Integer payload of 0 gives false. A missing or non-Integer payload keeps
                // true.
                if (event.payload != null && event.payload instanceof Integer) {
                    isCurSongCountOne = ((Integer) event.payload != 0);
                }
                openShortVideo(isCurSongCountOne, true);
                break;
        }
    }

    @Override
    public void finish() {
        // Each call posts a new PlayerFinishEvent after the base finish.
        super.finish();
        EventBus.getDefault().post(new PlayerFinishEvent());
    }

    public void onEvent(PlaybackStateCommand event) {
        switch (event.action) {
            case 6:
                // The payload must be a non-null Boolean; unboxing null throws.
                boolean mvMode = (Boolean) event.payload;
                if (mvMode) {
                    if ("KuqunMode".equals(PlayerSettings.channelMode)) {
                        playerPresenter.getKuqunController().onMvStart();
                    }
                    // Each effect this code switches off is remembered in a flag, so leaving MV
                    // mode re-enables only what was turned off here.
                    if (PlaybackServiceUtil.isAudioEffectOn()) {
                        isSimilarSongShown = true;
                        PlaybackServiceUtil.setAudioEffectOn(false);
                    }
                    if (PlaybackServiceUtil.isSpatialEffectOn()) {
                        isTabSwitching = true;
                        PlaybackServiceUtil.setSpatialEffectOn(false);
                    }
                    // 屏蔽变速变调功能
                    final int[] pitch = PlaybackSpeedController.getInstance().getSpeedAndPitch();
                    // The pair is saved only when its two entries differ. Otherwise intBuffer
                    // stays as it was, but the reset below still runs.
                    if (pitch[0] != pitch[1]) {
                        intBuffer = pitch;
                    }
                    playerPresenter.setPitchEntryEnabled(false);
                    PlaybackSpeedController.getInstance().reset();
                    if (PlayStateHolder.BackgroundStyle.Run == PlayerSettings.getCurrentStyle()) {
                        playerPresenter.setRunModeViewVisibility(View.GONE);
                    }
                } else {
                    if (swipeTabLayout.initParams()) {
                        if ("KuqunMode".equals(PlayerSettings.channelMode)) {
                            playerPresenter.getKuqunController().onMvStop();
                        }
                        loadDataAsync(false, false, false);
                    }
                    swipeTabLayout.setSlidingEnabled(true);

                    playerPresenter.getFuncController().refresh();
                    onSwipeModeChanged(swipeTabLayout.initParams());
                    playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                    // Each flag is cleared before its effect is turned back on, so a second exit
                    // event restores nothing.
                    if (isSimilarSongShown) {
                        isSimilarSongShown = false;
                        PlaybackServiceUtil.setAudioEffectOn(true);
                    }
                    if (isTabSwitching) {
                        isTabSwitching = false;
                        PlaybackServiceUtil.setSpatialEffectOn(true);
                    }
                    EventBus.getDefault().post(new MvModeExitEvent());
                    // Restores the pair saved on entry, then clears it so it is applied once.
                    if (intBuffer != null) {
                        PlaybackSpeedController.getInstance().restore(intBuffer);
                        intBuffer = null;
                    }
                    if (PlayStateHolder.BackgroundStyle.Run == PlayerSettings.getCurrentStyle()) {
                        playerPresenter.setRunModeViewVisibility(View.GONE);
                    }
                    DataCollector.getInstance().track(this);
                }
                break;
            case 2:
                if (DebugLog.isDebug) {
                    DebugLog.log("player_ShortVideoController", "onEvent EVENT_SYC_SV_PTS");
                }
                // Drops any pending 84 so only the latest position is handled. arg1 carries the
                // Integer payload (it must not be null), and arg2 carries the flag as 1 or 0.
                getMessageHandler().removeMessages(84);
                getMessageHandler().obtainMessage(84,
                        ((Integer) event.payload).intValue(), event.flag ? 1 : 0).sendToTarget();
        }
    }

    public void onEventMainThread(FontSize event) {
        fontManager.onFontSizeChanged(event.getSize());
    }

    public void onEventMainThread(FontResultEvent event) {
        switch (event.getStatus()) {
            case 2:
                if (isProgressDialogShowing())
                    dismissProgressDialog();
                try {
                    // Typeface.createFromFile throws on a missing or unreadable file. The catch
                    // falls back to the default typeface (null) on both lyric views.
                    Typeface typeface = Typeface.createFromFile(event.getPath());
                    getMusicTabLayout().getLyricViewDelegate().setTypeface(typeface);
                    if (getShortVideoLyricView() != null) {
                        getShortVideoLyricView().setLyricFont(typeface);
                    }
                    getMusicTabLayout().getLyricViewDelegate().refreshLyric();
                    // Runs only after the new typeface has been applied and the lyrics redrawn.
                    fontManager.refreshFont(0, UserPrefs.getLyricFontSize());
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.logException(e);
                    ToastUtils.show(getContext(), "字体加载失败，请尝试其他字体");
                    getMusicTabLayout().getLyricViewDelegate().setTypeface(null);
                    if (getShortVideoLyricView() != null) {
                        getShortVideoLyricView().setLyricFont(null);
                    }
                }
                break;
            case 1:
                // Status 1 resets both lyric views to the default typeface before reporting the
                // failure. Other statuses are ignored.
                getMusicTabLayout().getLyricViewDelegate().setTypeface(null);
                if (getShortVideoLyricView() != null) {
                    getShortVideoLyricView().setLyricFont(null);
                }
                getMusicTabLayout().getLyricViewDelegate().refreshLyric();
                onListFailed();
                break;
        }
    }

    private boolean stateFlag;

    /**
     * 处理歌手关注的更改
     */
    private void handleAuthorFollow() {
        playerPresenter.resetAuthorFollow();
        // With status 1 and a positive count, this only opens the detail page. Otherwise it calls
        // followBill. A successful followBill clears followed and moves the status to 2.
        if (getAuthorFollowHelper().getCurrentStatus() == 1) {
            if (authorFollowList.get(0).count > 0) {
                playerPresenter.openAuthorDetail(authorFollowList.get(0).id, authorFollowList.get(0).name);
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PLAYER_OPEN_SINGER_DETAIL)
                        .setSvar1("" + authorFollowList.get(0).id));
            } else {
                playerPresenter.followBill(authorFollowList.get(0).id,new BillFollowHelper.BillCallback() {
                    @Override
                    public void onBillResult(FollowResult result) {
                        if (result != null && result.getResult() == 1) {
                            if (authorFollowList.get(0) != null && authorFollowList.get(0).id == result.getAuthorId())
                                authorFollowList.get(0).followed = false;
                            SingerFocusHelper.showUnfocusSuccessToast(getContext());
                            getAuthorFollowHelper().setCurrentStatus(2);

                        } else {
                            SingerFocusHelper.showFocusFailureToast(getContext(),false);
                        }

                        BackgroundServiceUtil.trace(new TraceEventBuilder(KGCommonApplication.getContext(),
                                EasyTraceEvent.SINGER_FOLLOW_CLICK).setSingerName(authorFollowList.get(0).name)
                                .setFo("/播放页/播放页上方").setSvar1("取消关注")
                                .setSvar2(String.valueOf(authorFollowList.get(0).id)));

                        StatisticsReporter.report(StatEventFactory.createUnfollowStat("播放页",
                                getSourcePath(),"").setIvar4(String.valueOf(authorFollowList.get(0).id)));

                    }
                });
            }
        } else {
            // On success the status is set to 1 before the follow operation runs, and its callback
            // sets 1 again. The trace and statistics below are sent whether or not the result
            // succeeded.
            playerPresenter.unfollowBill(authorFollowList.get(0).id, new BillFollowHelper.BillCallback() {
                @Override
                public void onBillResult(FollowResult result) {
                    if (result != null && result.getResult() == 1) {
                        if (authorFollowList != null && authorFollowList.get(0) != null && authorFollowList.get(0).id == result.getAuthorId())
                            authorFollowList.get(0).followed = true;
                        getAuthorFollowHelper().setCurrentStatus(1);
                        getFollowOperation().follow(PlayerFragment.this, authorFollowList.get(0), new AuthorFollowManager.FollowCallback() {
                            @Override
                            public void onFollowed() {
                                getAuthorFollowHelper().setCurrentStatus(1);
                            }                            
                        });
                    } else {
                        showFailToast("关注失败");
                    }

                    BackgroundServiceUtil.trace(new TraceEventBuilder(KGCommonApplication.getContext(),
                            EasyTraceEvent.SINGER_FOLLOW_CLICK).setSingerName(authorFollowList.get(0).name)
                            .setFo("/播放页/播放页上方").setSvar1("关注")
                            .setSvar2(String.valueOf(authorFollowList.get(0).id)));

                    StatisticsReporter.report(StatEventFactory.createFollowStat("播放页",
                            getSourcePath(),"").setIvar4(String.valueOf(authorFollowList.get(0).id)));


                }
            });
        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    public PlayerStatusHolder getAuthorFollowHelper() {
        if (authorFollowHelper == null) {
            authorFollowHelper = new PlayerStatusHolder();
        }
        return authorFollowHelper;
    }

    /**
     * Created on first use and reused afterwards.
     */
    private AuthorFollowManager getFollowOperation() {
        if (followOperation == null) {
            followOperation = new AuthorFollowManager();
        }
        return followOperation;
    }

    /**
     * 弹出关注列表
     */
    void showAuthorList(List<AuthorFollowEntity> authors, int type) {
        showAuthorPopup(authors, type, false);
    }

    /**
     * One dialog instance is reused. A visible dialog is dismissed first, then its title type and
     * authors are replaced. Listeners are set again on every call so they capture the current
     * authors, titleType and isClick.
     */
    private void showAuthorPopup(final List<AuthorFollowEntity> authors, final int titleType, final boolean isClick) {
        playerPresenter.resetAuthorFollow();
        if (authorFollowAdapter != null && authorFollowAdapter.isShowing()) {
            authorFollowAdapter.dismiss();
        }
        if (authorFollowAdapter == null) {
            authorFollowAdapter = new AuthorFollowDialog(getContext(), authors, titleType);
        } else {
            authorFollowAdapter.setTitleType(titleType);
            authorFollowAdapter.setAuthors(authors);
            authorFollowAdapter.getAdapter().notifyDataSetChanged();
        }
        final AuthorFollowAdapter adapter = authorFollowAdapter.getAdapter();
        authorFollowAdapter.setItemClickListener(new View.OnClickListener() {
            public void onItemClick(View v) {
                // Item clicks act only on tablets. The custom identifier is written into this
                // fragment's own arguments before the singer page starts. Title type 3 also
                // records a track operation.
                if (isTablet()) {
                    AuthorFollowEntity author = (AuthorFollowEntity) v.getTag();
                    if (author == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("apm_from_page_source", "player");
                    bundle.putString("singer_search", author.name);
                    bundle.putInt("singer_id_search", author.id);
                    bundle.putParcelable("singer_info", null);
                    if (3 == titleType) {
                        TrackOperation trackOperation = new TrackOperation();
                        trackOperation.record(EasyTraceEvent.SINGER_DETAIL_PAGE, "歌手详情页");
                        getArguments().putString("key_custom_identifier", "侧滑推荐位/歌手");
                    } else if (isClick) {
                        getArguments().putString("key_custom_identifier", "查看歌手");
                    } else {
                        getArguments().putString("key_custom_identifier", "歌手");
                    }
                    startFragment(SingerDetailFragment.class, bundle);
                }
            }

            @Override
            public void onClick(View v) {
                // Collection errors are swallowed so that a failure in DataCollector never blocks
                // the click itself.
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                onItemClick(v);
            }
        });

        authorFollowAdapter.setFollowClickListener(new View.OnClickListener() {
            public void onFollowClick(final View v) {
                final AuthorFollowEntity author = (AuthorFollowEntity) v.getTag();
                // Ignores clicks whose tag is not in the current authors list. contains compares
                // with equals.
                if (!authors.contains(author)) {
                    return;
                }
                toggleAuthorFollow(authors, author, adapter);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                onFollowClick(v);
            }
        });

        authorFollowAdapter.setUnfollowClickListener(new View.OnClickListener() {

            public void onUnfollowClick(View v) {
                AuthorFollowEntity author = (AuthorFollowEntity) v.getTag();
                playerPresenter.openAuthorDetail(author.id, author.name);
                // The statistic carries the id of the first entry in authorFollowList.
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PLAYER_LIST_OPEN_SINGER_DETAIL)
                        .setSvar1("" + authorFollowList.get(0).id));
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                onUnfollowClick(v);
            }
        });
        // When queryFollowList returns a non-empty collection, status details load at once
        // without waiting for the count callback. The dialog is shown in both cases.
        if (!CollectionUtils.isEmpty((Collection) getFollowOperation().queryFollowList(authors, new Action1() {
            @Override
            public void call(Object object) {
                updateCounts((LongSparseArray<Long>) object);
            }


            public void updateCounts(LongSparseArray<Long> counts) {
                if (counts == null) return;
                boolean changed = false;
                // This loop walks the authorFollowList field, not the authors argument. Any entry
                // missing from the map comes back as the -1 sentinel and keeps its old count. A
                // count of 0 is still written and still counts as a change.
                for (AuthorFollowEntity authorEntity : authorFollowList) {
                    if (authorEntity == null)
                        continue;
                    long count = counts.get(authorEntity.id, -1L);
                    if (count >= 0) {
                        authorEntity.count = count;
                        changed = true;
                    }
                }

                // Status details are reloaded only when at least one count was written, so an
                // empty or unrelated map causes no adapter refresh.
                if (changed) {
                    getFollowOperation().loadStatusDetails(authors, new Runnable() {
                        @Override
                        public void run() {
                            authorFollowAdapter.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }
        }))) {
            getFollowOperation().loadStatusDetails(authors, new Runnable() {
                @Override
                public void run() {
                    authorFollowAdapter.getAdapter().notifyDataSetChanged();
                }
            });
        }

        authorFollowAdapter.show();

    }

    /**
     * When author.followed is true this calls followBill, otherwise unfollowBill. A successful
     * result flips the flag and posts a FollowChangeEvent so other pages stay in step.
     */
    void toggleAuthorFollow(final List<AuthorFollowEntity> authors, final AuthorFollowEntity author, final AuthorFollowAdapter adapter) {
        if (author.followed) {
            playerPresenter.followBill(author.id, new BillFollowHelper.BillCallback() {
                @Override
                public void onBillResult(FollowResult result) {
                    if (result != null && result.getResult() == 1) {
                        // 更新界面, 发送状态更新事件
                        for (AuthorFollowEntity authorFollowEntity : authors) {
                            // Matching is by id, not identity, and stops at the first match. Only
                            // one entry is updated and only one event is posted.
                            if (authorFollowEntity != null && authorFollowEntity.id == author.id) {
                                authorFollowEntity.followed = false;
                                adapter.notifyDataSetChanged();
                                EventBus.getDefault().post(new FollowChangeEvent(author.id, false));
                                break;
                            }
                        }
                    } else {
                        // A failed followBill returns before tracing, so no statistics are sent.
                        // The other branch always reports.
                        return;
                    }

                    BackgroundServiceUtil.trace(new TraceEventBuilder(KGCommonApplication.getContext(),
                            EasyTraceEvent.SINGER_FOLLOW_CLICK).setSingerName(author.name)
                            .setFo("/播放页/底部弹起菜单").setSvar1("取消关注")
                            .setSvar2(String.valueOf(author.id)));

                    StatisticsReporter.report(StatEventFactory.createUnfollowStat("播放页",
                            getSourcePath(),"").setIvar4(String.valueOf(author.id)));
                }
            });
        } else {
            playerPresenter.unfollowBill(author.id, new BillFollowHelper.BillCallback() {
                @Override
                public void onBillResult(FollowResult result) {
                    if (result != null && result.getResult() == 1) {
                        author.followed = true;
                        adapter.notifyDataSetChanged();
                        // 发送关注状态更新事件
                        EventBus.getDefault().post(new FollowChangeEvent(author.id, true));
                    }

                    BackgroundServiceUtil.trace(new TraceEventBuilder(KGCommonApplication.getContext(),
                            EasyTraceEvent.SINGER_FOLLOW_CLICK).setSingerName(author.name)
                            .setFo("/播放页/底部弹起菜单").setSvar1("关注")
                            .setSvar2(String.valueOf(author.id)));

                    StatisticsReporter.report(StatEventFactory.createFollowStat("播放页",
                            getSourcePath(),"").setIvar4(String.valueOf(author.id)));
                }
            });
        }
    }

    /**
     * Back handling, animator interception and the ignored-view list change together. Entering run
     * mode gives percentLayout gestures back, and leaving it blocks them again.
     */
    public void onEventMainThread(RunModeVisibilityEvent event) {
        if (event.isRunMode()) {
            canHandleBack = true;
            percentLayout.setAnimatorIntercept(false);
            removeIgnoredView(percentLayout);
        } else {
            canHandleBack = false;
            percentLayout.setAnimatorIntercept(true);
            addIgnoredView(percentLayout);
        }
    }

    public void onEventMainThread(RunModeSwitchEvent event) {
        playerPresenter.setMapVisibility(View.GONE);
    }

    public void onEventMainThread(DataPlaceholder event) {
        CategoryNavigator.returnToMainTab(this, true);
    }

    @Override
    public boolean canSlide() {
        return super.canSlide();
    }

    public void onEventMainThread(ModeToggleEvent event) {
        // For type 18 the value must be a non-null Boolean, or the cast or the unboxing throws.
        if (event.type == 18) {
            boolean isRunMode = (Boolean) event.value;
            playerPresenter.postStateChange(isRunMode);
        }
    }

    public void onEventMainThread(RecommendEvent event) {
        // Type 260 shows the tips and type 261 hides them. Hiding before the first show does
        // nothing.
        if (event.type == 260) {
            showSimilarSongTips((SimilarSongTipsView.SongTipsData) event.value, this);
        } else if (event.type == 261) {
            if (similarSongTipsView != null) {
                similarSongTipsView.setVisibility(View.GONE);
            }
        }
    }

    public void showSimilarSongTips(SimilarSongTipsView.SongTipsData recommendSongs, PlayerFragment fragment) {
        // The tips view is created and attached to R.id.lgg only once. It stays GONE until the
        // animation starts.
        if (similarSongTipsView == null) {
            similarSongTipsView = new SimilarSongTipsView(getContext());
            PercentRelativeLayout layout = (PercentRelativeLayout) getView().findViewById(R.id.lgg);
            layout.addView(similarSongTipsView);
            similarSongTipsView.setVisibility(View.GONE);
            similarSongTipsView.setColor(fragment.getPageIndex());
            similarSongTipsView.invalidate();
        }

        PercentRelativeLayout.LayoutParams lp = new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dipToPixels(getContext(), 100.0f));
        // The bottom margin is the resource fraction minus 0.03. For example, 0.20 becomes 0.17,
        // and 0.21 while a listen part plays. The params are rebuilt on every call, so
        // the offset never accumulates.
        lp.getPercentLayoutInfo().bottomMarginPercent = getResources().getFraction(R.fraction.af, 1, 1) - 0.03f;
        // Adds 0.04 to the bottom margin percent only while a listen part plays.
        if (PlaybackServiceUtil.isPlayingListenPart()) {
            lp.getPercentLayoutInfo().bottomMarginPercent += 0.04f;
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        similarSongTipsView.setLayoutParams(lp);
        similarSongTipsView.showSongs(recommendSongs);
        // The recommend session is cleared once the songs are handed to the view.
        RecommendManager.getInstance().clearSession();
        ValueAnimator va = ValueAnimator.ofFloat(0.85f, 1.0f);
        va.setDuration(300);
        va.setInterpolator(new OvershootInterpolator(4.0f));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                similarSongTipsView.setScaleX((float) animation.getAnimatedValue());
                similarSongTipsView.setScaleY((float) animation.getAnimatedValue());
                float f = (float) animation.getAnimatedValue();
                // Alpha follows the scale. At f = 0.85 it is 1 - 0.15 * 2.4 = 0.64, and at f = 1.0
                // it is 1.0. The overshoot interpolator can push f past 1, so scale briefly
                // exceeds 1 before settling.
                similarSongTipsView.setAlpha(1 - (1 - f) * 4 * 0.6f);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                similarSongTipsView.setVisibility(View.VISIBLE);
                similarSongTipsView.setScaleX(0.85f);
                similarSongTipsView.setScaleY(0.85f);
            }

            // End and cancel both restore full scale and alpha, so an interrupted animation never
            // leaves the tips shrunk or faded.
            @Override
            public void onAnimationEnd(Animator animation) {
                similarSongTipsView.setScaleX(1.0f);
                similarSongTipsView.setScaleY(1.0f);
                similarSongTipsView.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                similarSongTipsView.setScaleX(1.0f);
                similarSongTipsView.setScaleY(1.0f);
                similarSongTipsView.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
        // Removing before sending leaves a single pending message 83, due 1000 ms after the latest
        // call, however often the tips are shown.
        getPlayerHandler().removeMessages(83);
        getPlayerHandler().sendEmptyMessageDelayed(83, 1000);
    }

    public void onEventMainThread(LyricMakerTipsHideEvent event) {
        if(DebugLog.enabled)DebugLog.log("zwkk","onEventMainThread LyricMakerTipsHideEvent");

    }

    public void onEventMainThread(SwitchSongEvent event) {
        // If switching is allowed, the MV icon is re-enabled. Otherwise only the special radio
        // next button is refreshed, and only if the presenter exists.
        if (event.getCanSwitchSong()) {
            getFuncViewHolder().mvIconView.setDisableSetupAlpha(false);
            AudioAdUtils.setViewEnabled(getFuncViewHolder().mvIconView, true);
        } else {
            if(playerPresenter!=null){
                playerPresenter.updateSpecialRadioNextBtn();
            }
        }
    }

    public void onEventMainThread(MarginChangedEvent event) {
        // The presenter is always updated, and the tab layout only when it exists.
        playerPresenter.setLyricTopMargin(event.getMargin());
        PlayerMusicTabLayout lyricTabLayout = getMusicTabLayout();
        if (lyricTabLayout != null) {
            lyricTabLayout.setLyricTopMargin(event.getMargin());
        }

    }

    public void onEventMainThread(AudioAdEvent event) {
        // When the ad is not shown, nothing is reset here.
        if (event.isAdShown()) {
            getFuncViewHolder().localIconView.setDisableSetupAlpha(false);

            getFuncViewHolder().mvIconView.setDisableSetupAlpha(false);
            getFuncViewHolder().shareIconView.setDrawableState(true);
            getFuncViewHolder().indicatorView.setDrawableState(true);

            AudioAdUtils.setViewEnabled(getFuncViewHolder().localIconView, true);
            AudioAdUtils.setViewEnabled(getFuncViewHolder().mvIconView, true);
            AudioAdUtils.setViewEnabled(getFuncViewHolder().shareIconView, true);
            AudioAdUtils.setViewEnabled(getFuncViewHolder().indicatorView, true);
            AudioAdUtils.setViewEnabled(getFuncViewHolder().downloadIconView, true);

        }
    }

    public void onEventMainThread(LevelState event) {
        // Album animation is handled only when refreshStyle is on. A level change plays the shared
        // animator, and any other event resets the image layout.
        if (!PlayerSettings.refreshStyle()) {
            DebugLog.warn("PlayerFragment", "not AlbumMode,do nothing");
            return;
        }
        PlayerImageLayout imageLayout = getMusicTabLayout().getPhotoSwitcher();
        PlayerImageAnimator animatorHolder = PlayerImageAnimator.getInstance();
        if (event.isLevelChanged()) {
            animatorHolder.playAnimation(imageLayout);
        } else {
            PlayerImageAnimator.resetLayout(imageLayout);
        }
    }

    public void onEventMainThread(LyricChangeEvent event) {
        switch (event.type) {
            case 0:
                getMusicTabLayout().getLyricViewDelegate().showLoading();
                break;
            case 1:
                getMusicTabLayout().getLyricViewDelegate().hideLoading();
                break;
            case 18:
                getPlayerFrontLyric2().hideNotice();
                break;
        }
    }

    public void onEventMainThread(ShortVideoLyricTypeChangeEvent event) {
        updateLyricState(true, true, false);
    }

    /**
     * EventBus delivers onEvent on the posting thread, unlike the onEventMainThread overload.
     * Types 16, 17, 32 and 33 go here. Types 0, 1 and 18 are handled on the main thread. Any other
     * type is ignored by both.
     */
    public void onEvent(LyricChangeEvent event) {
        switch (event.type) {
            case 16:
                // The event value must be a non-null Long, or the unboxing cast throws.
                long noticeTime = (long) event.value;
                getPlayerFrontLyric2().setNoticeTime(noticeTime);
                break;
            case 32: {
                // The order sets the priority: UGC lyric while animating, then fail mode 1 while
                // loading, else fail mode 2.
                if (isAnimating) {
                    ((LyricFailLayout) getLyricFailLayout()).setUgcLyricMode(currentPageIndex);
                    getMusicTabLayout().getLyricViewDelegate().setUgcLyricMode(currentPageIndex);
                } else if (isLoadingLyric2) {
                    ((LyricFailLayout) getLyricFailLayout()).setLyricFailMode(1);
                    getMusicTabLayout().getLyricViewDelegate().setLyricFailMode(1);
                } else {
                    ((LyricFailLayout) getLyricFailLayout()).setLyricFailMode(2);
                    getMusicTabLayout().getLyricViewDelegate().setLyricFailMode(2);
                }
                getMusicTabLayout().getLyricViewDelegate().hideFailLayout();
                if (getMusicTabLayout().isLyricTabShown()) {
                    getMusicTabLayout().getLyricViewDelegate().animateLyricVisibility(View.VISIBLE);
                    PlayerUtils.showViews(new View[]{getLyricFailLayout()});
                } else {
                    // 歌词页未显示时先隐藏失败界面，稍后修正歌词布局
                    PlayerUtils.setViewsVisible(false, new View[]{getLyricFailLayout()});
                    playerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMusicTabLayout().getLyricViewDelegate().updateFailLayoutMargin();
                        }
                    }, 300);
                }
            }
            break;
            case 17: {
                // isActive2 starts true, so the lyric color is applied only on the first type-17
                // event. The notice is placed at the lyric view (top, height) with the title height every time.
                if (isActive2) {
                    isActive2 = false;
                    applyLyricColor();
                }
                int[] lyricPaddings = getMusicTabLayout().getLyricViewDelegate().getLyricViewLocation();
                // getHeight is 0 until the title view has been laid out.
                getPlayerFrontLyric2().setTitleHeight(getTitleFuncView().getTitleFuncMainView().getHeight());
                getPlayerFrontLyric2().showNoticeAt(lyricPaddings);
                break;
            }
            case 33: {
                modeGuideShow();
                break;
            }
        }
    }

    /**
     * May return null until the guide view has been assigned.
     */
    public PlayerModeGuideView getModeGuideView() {
        return modeGuideView != null ? modeGuideView : null;
    }

    public static boolean isShowing;

    private EffectDialog eqDialog;

    public boolean pageActive = false;

    private boolean waitingKuqunLogin = false;

    private com.zaltatro.android.app.player.shortvideo.core.state.ShortVideoState shortVideoState =
            new com.zaltatro.android.app.player.shortvideo.core.state.ShortVideoState();

    private boolean favoriteRequested = false;

    private boolean firstEnter = true;

    private boolean lyricReady = false;

    private boolean similarChannelExited = false;

    private boolean displayReady = false;

    /** The pages this page opens (the album detail) are opened from the player, as its right-page cards tell them too. */
    private final boolean openedFromPlayer = true;

    /**
     * Copied to a local so the field can be nulled after removal. A second call is then a no-op.
     */
    public void removeModeGuide() {
        PlayerModeGuideView modeGuideView = this.modeGuideView;
        if (modeGuideView != null) {
            percentLayout.removeView(modeGuideView);
            this.modeGuideView = null;
        }
    }

    void hideLyricViews() {
        getMusicTabLayout().getLyricViewDelegate().animateLyricVisibility(View.GONE);
        com.zaltatro.android.app.player.sv.PlayerUtils.hide(new View[]{getMusicTabLayout()});
    }

    /**
     * Handlers named onEventMainThread are delivered on the main thread. The assertion checks
     * that, because the cases below touch views.
     */
    public void onEventMainThread(FuncClickEvent event) {
        AppUtils.assertTrue(Looper.getMainLooper() == Looper.myLooper());

        switch (event.type) {
            case 1:
                getCtrlFuncView().resetSeekerUi();
                break;

            case 32:
                // Pending instruction 6 is removed before sending it again, so repeated events
                // leave only one queued.
                if (handler != null) {
                    getInstructionHandler().removeInstructions(6);
                    getInstructionHandler().sendEmptyInstruction(6);
                }
                break;

            case 33:
                resetPlayerState();
                break;

            case 96:
                exitSimilarChannel();
                break;
        }
    }

    public void onEventMainThread(com.zaltatro.android.app.player.domain.func.event.DlnaSwitchEvent eventDLNASwitch) {
        switch (eventDLNASwitch.getType()) {
            case 1:
                if (LogUtil.DEBUG)
                    LogUtil.d("PlayerFragment", "player dlna switch to local player");
                // The lyric zoom setting gates both cases. With it off, DLNA switches leave the
                // enlarge button alone.
                if (AudioEffectPreferences.getInstance().isSetLyricScale()) {
                    //切换到本地播放，显示歌词放大按钮操作栏
                    if (getMusicTabLayout() != null) {
                        getMusicTabLayout().getLyricViewDelegate().setEnlargeEnabled(true);
                    }
                }
                break;
            case 2:
                if (LogUtil.DEBUG)
                    LogUtil.d("PlayerFragment", "player dlna switch to dlna player");

                if (AudioEffectPreferences.getInstance().isSetLyricScale()) {
                    //非本地播放，不显示歌词放大按钮
                    if (getMusicTabLayout() != null) {
                        getMusicTabLayout().getLyricViewDelegate().setEnlargeEnabled(false);
                        // The toast is shown only when the tab layout exists, together with
                        // disabling the enlarge button.
                        ToastUtils.show(getApplicationContext(), "DLNA,PC互联模式下不支持歌词放大");
                    }
                }
                break;
        }
    }


    /**
     * Only ever hides the listen panel. It hides in special mode, or while playing a song that is
     * not limited-free. It never shows the panel.
     */
    public void onEventMainThread(com.zaltatro.android.app.player.musicpkg.MusicPackageEvent updateEvent) {
        boolean isPrivilege = LimitedFreeUtil.isCurrentLimitedFree();

        boolean isPause = PlaybackServiceUtil.isPauseState();

        if ((PlaybackServiceUtil.isSpecialRadioMode() ||
                    (!isPause && !isPrivilege))
                && getListenPanel() != null) {
            getListenPanel().setPanelStatus(false, true);
        }

    }



    public void onEventMainThread(com.zaltatro.android.app.player.event.PlayerColorEvent colorEvent) {
        switch (colorEvent.type) {

            case 1:
                // data must be an Integer resource id here. Any other type throws
                // ClassCastException.
                showToast(((Integer) colorEvent.data).intValue());
                break;
            case 2:
                colorEvent.setScrolling(isPlayerFragmentScrolling());
                break;
            case 20: {
                com.zaltatro.android.app.player.entity.ColorPair colors = (com.zaltatro.android.app.player.entity.ColorPair) colorEvent.data;
                initPlayerPage(colors.color, colors.special);
                break;
            }
            // Pushes lastIndex to every open menu, then reapplies the base color. Open blur
            // dialogs get refresh event 1 followed by event 4 carrying themeColor.
            case 80:
                if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
                    PlayerMenuController.getInstance().setPanelBackground(lastIndex);
                }

                if (PlayerShareDialog.hasInstance() && PlayerShareDialog.getInstance().isShowing()) {
                    PlayerShareDialog.getInstance().updateColor(lastIndex);
                }

                if (LyricMenuPanel.hasInstance()
                        && LyricMenuPanel.getInstance().isPanelShown()) {
                    LyricMenuPanel.getInstance().setOverlayColor(lastIndex);
                }

                if (com.zaltatro.android.app.player.domain.menu.ModeMenu.hasInstance()
                        && com.zaltatro.android.app.player.domain.menu.ModeMenu.getInstance().isShowing()) {
                    com.zaltatro.android.app.player.domain.menu.ModeMenu.getInstance().updateColor(lastIndex);
                }

                if (FontMenuHolder.hasInstance()
                        && FontMenuHolder.getInstance().isShowing()) {
                    FontMenuHolder.getInstance().updateColor(lastIndex);
                }

                if (com.zaltatro.android.app.player.domain.menu.MoreMenu.hasInstance()
                        && com.zaltatro.android.app.player.domain.menu.MoreMenu.getInstance().isShowing()) {
                    com.zaltatro.android.app.player.domain.menu.MoreMenu.getInstance().updateColor(lastIndex);
                }

                // Unlike toggleLyricSelect, applyThemeColor does not null-check lyricSelectView,
                // so the view must exist before a type 80 event arrives.
                applyThemeColor(baseColor);

                if (com.zaltatro.android.app.player.domain.menu.ColorMenu.hasInstance()
                        && com.zaltatro.android.app.player.domain.menu.ColorMenu.getInstance().isShowing()) {
                    com.zaltatro.android.app.player.domain.menu.ColorMenu.getInstance().setThemeColor(themeColor);
                    com.zaltatro.android.app.player.domain.menu.ColorMenu.getInstance().setBaseColor(baseColor);
                }

                EventBus.getDefault().post(new BlurDialogEvent((short) 1));
                EventBus.getDefault().post(new BlurDialogEvent((short) 4, Integer.valueOf(themeColor)));

                getMusicTabLayout().setShadowColor(themeColor);
                break;

            // Returns without setting any colors when the player page is not allowed, so the
            // poster sees the event unchanged.
            case 81:
                if (!isPlayerPageAllowed()) {
                    return;
                }
                // A custom color setting reports the lastIndex/lastAuthorIndex pair instead of
                // theme/base colors.
                if (com.zaltatro.android.app.player.settings.PlayerSettings.isCustomColor()) {
                    colorEvent.setColors(lastIndex, lastAuthorIndex);
                    break;
                }
                colorEvent.setColors(themeColor, baseColor);
                break;

            case 82:
                colorEvent.setColor(baseColor);
                break;

            default:
                break;

        }
    }

    private void applyThemeColor(int color) {
        lyricSelectView.setThemeColor(color);
    }

    /**
     * The func click 21: with one video of the song the page turns to its short-video tab, with
     * more the song's video list opens.
     */
    private void openShortVideo(boolean isCurSongCountOne, boolean smooth) {
        if (isCurSongCountOne) {
            switchSvTab(true, smooth, 21);
        } else {
            startShortVideo(21, 0, null);
        }
    }

    /** MV mode ended: the music tab counts as shown again when the pager stands on it. */
    private void onSwipeModeChanged(boolean onMusicTab) {
        playerPresenter.setMusicTabVisible(onMusicTab);
    }

    /** The controls of the short-video tab; null while the page has no short-video player. */
    private com.zaltatro.android.app.player.domain.func.panel.FuncPanelHelper getFuncPanel() {
        SvPlayerController controller = getFuncHelper();
        return controller == null ? null : new com.zaltatro.android.app.player.domain.func.panel.FuncPanelHelper(controller);
    }

    /**
     * Leaves mode 3 (back does this there) for the normal page: the default player style comes
     * back unless the Run background is on and the switch is not forced.
     */
    private void switchPlayerStyle(boolean fromUser, boolean restoreStyle, boolean force) {
        PlayerPageState.currentMode = 0;
        if (restoreStyle && (force || PlayerPageState.getBackgroundStyle() != PlayStateHolder.BackgroundStyle.Run)) {
            onModeSelected(PlayStateHolder.getDefault());
        }
    }

    /** A new song: the follow state, cover and controls start over for it. */
    private void resetSongViews() {
        playerPresenter.resetAuthorFollow();
        playerPresenter.resetCover();
        playerPresenter.refreshControls();
    }

    /** Whether the SoClip portrait already renders, so its state needs no refresh. */
    private boolean isSoclipReady() {
        return SoclipPortraitManager.getInstance().isRenderStarted();
    }

    /** Whether the lyric view counts as shown. */
    private void setLyricVisible(boolean visible) {
        lyricViewShown = visible;
    }

    /** The title the page shows over its lyric. */
    private void setTitle(String title) {
        playerPresenter.setLyricTitle(title);
    }

    /** The page's function icons that an audio ad disables and its end enables again. */
    public static class FuncViewHolder {
        public com.zaltatro.android.app.player.comment.views.TransableFrameLayout mvIconView;
        public com.zaltatro.android.app.player.comment.views.TransableFrameLayout localIconView;
        public com.zaltatro.android.app.player.widget.PlayerImageButton shareIconView;
        public com.zaltatro.android.app.player.widget.PlayerImageButton indicatorView;
        public View downloadIconView;
    }

    private FuncViewHolder funcViewHolder;

    /** The function icons, looked up once: the title bar's share button and the function row. */
    public FuncViewHolder getFuncViewHolder() {
        if (funcViewHolder == null) {
            FuncViewHolder holder = new FuncViewHolder();
            holder.mvIconView = $(com.zaltatro.android.remix.R.id.player_func_mv);
            holder.localIconView = $(com.zaltatro.android.remix.R.id.player_func_local);
            holder.shareIconView = getTitleFuncView().getBtnShare();
            holder.indicatorView = $(com.zaltatro.android.remix.R.id.player_func_indicator);
            holder.downloadIconView = $(com.zaltatro.android.remix.R.id.player_func_download);
            funcViewHolder = holder;
        }
        return funcViewHolder;
    }

    /** Takes the page's colours as given (a ColorPair): the theme colour and the base colour. */
    private void initPlayerPage(int color, int special) {
        themeColor = color;
        baseColor = special;
        applyThemeColor(baseColor);
        getMusicTabLayout().setShadowColor(themeColor);
    }

    /**
     * The lyric select view stays visible only when it is the view passed in and it is selectable.
     * Any other view hides it.
     */
    private void toggleLyricSelect(View view) {
        if (lyricSelectView != null) {
            boolean isLyricSlt = view == lyricSelectView;
            boolean visible = lyricSelectView.isSelectable() && isLyricSlt;
            PlayerUtils.setViewsVisible(visible, lyricSelectView);
        }
    }

    /**
     * Query-style handler. Types 2 and 3 return the display view and the theme color through
     * onResult. Other types are ignored.
     */
    public void onEvent(BlurDialogEvent event) {
        switch (event.eventType) {
            case 2:
                event.onResult(getDisplayView());
                break;
            case 3:
                event.onResult(themeColor);
                break;
        }
    }

    /**
     * Runs on the posting thread, so values set on the event (types 16, 17, 18, 24, 52, 83) can be
     * read by the poster right after post() returns.
     */
    public void onEvent(com.zaltatro.android.app.player.event.PlayerActionEvent event) {
        switch (event.type) {
            case 3:
                showSeekToast(((Long) event.data).longValue());
                break;
            case 5:
                com.zaltatro.android.app.player.domain.queue.PlayQueueDialog.getInstance(getContext()).setAutoScroll(true);
                com.zaltatro.android.app.player.domain.queue.PlayQueueDialog.getInstance(getContext()).show();
                break;
            case 6:
                showToast(com.zaltatro.android.remix.R.string.csc);
                break;
            case 7:
                // data is either a ready message String or an Integer string resource id. Anything
                // else fails the cast.
                if (event.data instanceof String) {
                    com.zaltatro.android.app.player.domain.similarsong.SimilarSongTips.show(getContext(), (String) event.data);
                } else {
                    com.zaltatro.android.app.player.domain.similarsong.SimilarSongTips.show(getContext(),
                            getString(((Integer) event.data).intValue()));
                }
                break;
            case 16:
                event.setViewReady(isViewReady());
                break;
            case 17:
                event.setShortLyric(isViewReady(), getShortLyricData());
                break;
            case 18:
                // Full lyric data is filled in only when a cover delegate exists. Otherwise the
                // event stays empty.
                if (getCoverDelegate() != null) {
                    event.setFullLyric(getFullLyricData(), lyricLanguage);
                }
                break;
            case 19:
                refreshLyricView();
                break;
            case 21:
                if (!KuqunUtils.isAvailable(getActivity())) {
                    return;
                }
                // A user id of 0 is treated as logged out. The flag records that a login page was
                // opened for kuqun.
                if (UserPrefs.getUserId() == 0L) {
                    if (LogUtil.DEBUG) {
                        LogUtil.print("beta", "no login ,to login");
                    }
                    KGSystemUtil.startLoginFragment(getActivity(), false, "酷群");
                    waitingKuqunLogin = true;
                } else {
                    waitingKuqunLogin = false;
                    // If the previous fragment is already the kuqun chat, this page finishes to go
                    // back to it instead of opening a second chat.
                    if (getDelegate() != null
                            && getDelegate().getPreviousFragment() instanceof com.zaltatro.android.kuqun.kuqunchat.KuqunChatFragment) {
                        finish();
                    } else {
                        KuqunCommonNavUtil.openFragmentWithSource(this, (int) PlaybackServiceUtil.getCurrentKuqunId(), 2, "/播放页");
                    }
                }
                break;
            case 22:
                // Switches to radio only when play content mode is 2. Other modes ignore this
                // event.
                if (PlaybackServiceUtil.getPlayContentMode() == 2) {
                    switchPlayMode("Radio");
                }
                break;
            case 24:
                event.setState(playerPresenter.getCurrentState());
                break;
            case 33: {
                // data must be a non-null Boolean. Unboxing null throws NullPointerException.
                boolean show = (Boolean) event.data;
                playerPresenter.setMvSwitch(show);
                break;
            }
            case 34:
                if (isCurrentSongFavorite()) {
                    playerPresenter.getFavoriteHelper().unfavorite(false);
                } else {
                    playerPresenter.getFavoriteHelper().favorite();
                }
                break;
            // Types 48 and 49 share one path. 48 is traced as multi-line to two-line, 49 as the
            // reverse. Both then update the lyric state the same way.
            case 48:
            case 49:
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                        com.zaltatro.framework.statistics.easytrace.TraceTypes.LYRIC_LINE_SWITCH)
                        .setSource("播放页")
                        .setSvar1(event.type == 48 ? "多行切两行" : "两行切多行"));
                updateLyricState(true, true, false);
                break;
            case 50:
                // Acts only while the lyric is full screen. Otherwise the event is a no-op.
                if (playerPresenter.getLyricHelper().isFullScreen()) {
                    updateLyricState(false, true, true);
                }
                break;
            case 51: {
                if (LogUtil.DEBUG)
                    LogUtil.print("alpha_dev8", "switch photo mode");

                // The screen mode is read once, before refreshPlayState, and that same value picks
                // the branch below.
                BackgroundStyle screenType =
                        com.zaltatro.android.app.player.settings.PlayerSettings.getCurrentStyle();

                refreshPlayState();

                PlaybackServiceUtil.resetNotification();

                scheduleDefaultPath();
                long ms = System.currentTimeMillis();
                switch (screenType) {
                    case SoClip:
                    case FullScreen: {
                        // Only the full-screen and album branches stamp apm_begin_time. None and
                        // Run send the same action with no timestamp.
                        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen");
                        intent.putExtra("apm_begin_time", ms);
                        com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(intent);
                        EventBus.getDefault().post(new com.zaltatro.android.app.player.event.AvatarModeEvent(1));
                        com.zaltatro.framework.avatar.protocol.AvatarSwitchRecorder.getInstance().recordScreenChange("screen", true);
                        break;
                    }
                    case Album:
                    case Album_SQUARE_BIG: //切到专辑封面
                    case Album_SQUARE_SMALL: { //切到专辑封面
                        Intent avatarIntent = new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen");
                        avatarIntent.putExtra("apm_begin_time", ms);
                        com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(avatarIntent);
                        // Album modes additionally send change_avatar. They post no
                        // AvatarModeEvent, while FullScreen posts 1 and None/Run post 2.
                        com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
                        com.zaltatro.framework.avatar.protocol.AvatarSwitchRecorder.getInstance().recordModeChange("avatar", true);
                        break;
                    }
                    case None:
                    case Run:
                        com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));
                        EventBus.getDefault().post(new com.zaltatro.android.app.player.event.AvatarModeEvent(2));
                        com.zaltatro.framework.avatar.protocol.AvatarSwitchRecorder.getInstance().recordModeChange("avatar", true);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 52:
                event.setLyricData(getMusicTabLayout().getLyricViewDelegate().getLyricData());
                break;
            case 83:
                event.setBitmap(albumBitmap);
                break;
            case 98:
                openSongComments(event.data);
                reportPlayerTrace(getContext(), com.zaltatro.framework.statistics.easytrace.TraceTypes.TAG_CLICK);
                break;
            case 99:
                if (event.data != null && event.data instanceof com.zaltatro.android.app.player.entity.ShortVideoEntry) {
                    com.zaltatro.android.app.player.entity.ShortVideoEntry data = (com.zaltatro.android.app.player.entity.ShortVideoEntry) event.data;
                    startShortVideo(0, data.position, data.source);
                } else {
                    startShortVideo(0, 0, null);
                }
                break;
            case 100:
                showMoreMenu();
                break;
            case 101: {
                com.zaltatro.android.app.player.domain.func.panel.FuncPanelHelper funcPanel = getFuncPanel();
                // The func panel may be absent. The page switch, icon changes and playback start
                // still happen.
                if (funcPanel != null) {
                    funcPanel.show();
                    funcPanel.setSource((String) event.data);
                }
                switchSvTab(true, false, 9);
                getTitleFuncView().setRightSettingIcon(0.0F);
                getTitleFuncView().setRightShareIcon(1.0F);
                // Playback is started only if it is not already playing, so an active song is not
                // restarted.
                if (!PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.play();
                }
                break;
            }
            case 102:
                // Returns to the first tab before playing the selected version.
                swipeTabLayout.setCurrentItem(0);

                try {
                    Initiator i = Initiator.create(this.getPageKey()).append(
                            "播放页其他歌手版本");
                    PlaybackServiceUtil.playMusic(this.getContext(), (KGMusic) event.data, true, i, getContext().getMusicFeesDelegate());
                } catch (com.zaltatro.common.exception.PlaybackException e) {
                    com.zaltatro.fanxing.core.common.utils.FxToastUtils.show(getContext(),
                            getContext().getString(com.zaltatro.android.remix.R.string.c5q), 1);
                }
                break;
            case 103:
                openSingers(authorFollowList);
                reportFollowAuthors();
                break;
            case 104:
                openSingers((List) resolveFollowState((List) event.data).second);
                break;
            case 128:
                doubleClickView.setEventUp(true);
                break;
            case 130:
                getMusicTabLayout().resetTab();
                refreshLongAudioMode();
                com.zaltatro.android.netmusic.discovery.data.PlaylistRequestManager.getInstance().request();
                showPlayerViews();
                break;
            case 134:
                reportPlayerTrace(KGApplication.getContext(), com.zaltatro.framework.statistics.easytrace.TraceTypes.PLAYER_FUNC_CLICK);
                break;
            default:
                break;
        }
    }

    /**
     * Run mode hides the player views. Every other screen mode shows them.
     */
    private void refreshPlayState() {
        if (com.zaltatro.android.app.player.settings.PlayerSettings.getCurrentStyle()
                == BackgroundStyle.Run) {
            hidePlayerViews();
        } else {
            showPlayerViews();
        }
    }

    /**
     * Sends the authors' ids joined by commas. For example, three entries give "x,y,z" with
     * no trailing comma. A null or empty list reports "0".
     */
    private void reportFollowAuthors() {
        StringBuilder builder = new StringBuilder();
        if (authorFollowList != null) {
            int size = authorFollowList.size();
            if (size == 1) {
                builder.append(authorFollowList.get(0).authorId);
            } else if (size > 1) {
                for (int i = 0; i < size; i++) {
                    builder.append(authorFollowList.get(i).authorId);
                    if (i != size - 1) {
                        builder.append(",");
                    }
                }
            } else {
                builder.append(0);
            }
        } else {
            builder.append(0);
        }

        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                com.zaltatro.framework.statistics.easytrace.TraceEvents.FOLLOW_AUTHORS)
                .setSvar2(builder.toString()));
    }


    public void onEventMainThread(EffectDialogEvent event) {
        com.zaltatro.android.app.eq.data.EffectParser.EffectInfo eqItem = com.zaltatro.android.app.eq.data.EffectParser.parseEffect(event);
        // An invalid parsed effect is dropped before any open dialogs are dismissed.
        if (!eqItem.isValid()) return;

        com.zaltatro.common.dialog8.DialogManager.getInstance().dismissAll();

        // Created once and reused. setData refreshes the content on every event.
        if (eqDialog == null) {
            eqDialog = new EffectDialog(this.getContext());
            eqDialog.setCanceledOnTouchOutside(true);
            eqDialog.setCallback(effectsCallback);
        }

        eqDialog.setData(eqItem.getTitle(), event.id, event.name, event.items, event.type, eqItem.getLevel(), event.extra, eqItem.getOptions());
        eqDialog.show();
    }

    public void onEventMainThread(SimpleEffectEvent event) {
        // Returns before parsing or dismissing anything when effects are disabled.
        if (!PlaybackServiceUtil.isEffectEnabled()) {
            return;
        }
        com.zaltatro.android.app.eq.data.EffectParser.SimpleEffectInfo simpleEffectBean =
                com.zaltatro.android.app.eq.data.EffectParser.parseSimpleEffect(event);

        com.zaltatro.common.dialog8.DialogManager.getInstance().dismissAll();
        // Created lazily and reused, with the progress callback attached only at creation.
        if (eqSimpleDialog == null) {
            eqSimpleDialog = new SimpleEffectDialog(this.getContext());
            eqSimpleDialog.setCanceledOnTouchOutside(true);

            eqSimpleDialog.setCallback(effectProgressCallback);
        }


        eqSimpleDialog.setData(simpleEffectBean.title, simpleEffectBean.progress, simpleEffectBean.max);
        eqSimpleDialog.show();
    }

    private void cancelTimerSubscription() {

        // The field is not cleared afterwards, so a later call may unsubscribe the same
        // subscription again.
        if (lyricSubscription != null)
            lyricSubscription.unsubscribe();
    }


    /**
     * Returns 500 ms unless blurPending2 is set. When it is set, FullScreen mode waits 1000 ms and
     * every other screen mode waits 2000 ms.
     */
    private long getDelayMillis() {
        long delay = 500;

        if (blurPending2) {
            BackgroundStyle mode =
                    com.zaltatro.android.app.player.settings.PlayerSettings.getCurrentStyle();
            if (mode == BackgroundStyle.FullScreen)
                delay = 1000;
            else
                delay = 2000;
        }

        return delay;
    }

    private void scheduleDefaultPath() {

        cancelTimerSubscription();

        // Any earlier pending subscription is cancelled first, so only the latest request can load
        // the default path. The delay passed here is in milliseconds, taken from getDelayMillis().
        // The callback does nothing if a full path already exists, so a late run never replaces a
        // path loaded in the meantime.
        lyricSubscription = Observable.timer(getDelayMillis(), TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (!PlayerFragment.this.hasLocalPhoto()) {
                            PlayerFragment.this.updateAlbumBlur("default_full_path", false, 0);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoadError((Throwable) o);
                    }

                    public void onLoadError(Throwable t) {

                    }
                });


    }

    // Whether a cached photo of the current album or author exists on disk.
    boolean hasLocalPhoto() {
        boolean bool = false;
        // Only the first follow entry supplies the author id and name. With a null or empty list
        // the result is always false.
        if (authorFollowList != null && authorFollowList.size() != 0) {
            PlayStateHolder.BackgroundStyle style = PlayerUtils.getCurrentPlayerMode();
            String path = "";
            int authorId = authorFollowList.get(0).authorId;
            String authorName = authorFollowList.get(0).authorName;
            if (PlayerSettings.isAlbumStyle(style)) {
                Pair<Integer, String> info = AlbumInfoHelper.getAlbumInfo(
                        PlaybackServiceUtil.getCurKGMusicWrapper());

                String albumName = info.second;
                Integer albumID = info.first;
                // A missing album name is looked up in the database: by id when the id is
                // positive, otherwise by display name, hash and mix id. A stored id is taken only
                // when the current id is not positive.
                if (TextUtils.isEmpty(albumName)) {
                    AvatarAlbumEntity entity;
                    if (albumID > 0) {
                        entity = AlbumEntityDao.getAlbum(albumID);
                    } else {
                        entity = AlbumEntityDao.getAlbum(
                                PlaybackServiceUtil.getDisplayName(),
                                PlaybackServiceUtil.getHashvalue(),
                                PlaybackServiceUtil.getCurrentMixId());
                    }
                    if (entity != null) {
                        albumName = entity.getAlbumName();
                        if (albumID <= 0) {
                            albumID = entity.getAlbumId();
                        }
                    }
                }
                // Without an album name no path is built, so path stays empty and the method
                // returns false.
                if (!TextUtils.isEmpty(albumName)) {
                    path = AlbumPhotoPath.getPath(albumName, albumID);
                }
                if (DebugLog.enabled) {
                    DebugLog.d("PlayerFragment", "checkHasLocalPhoto: "
                            + "albumName=" + albumName + " albumID=" + albumID);
                }
            } else if (PlayStateHolder.BackgroundStyle.FullScreen == style || PlayStateHolder.BackgroundStyle.SoClip == style) {
                // A positive author id takes precedence over the name. Only the first stored path
                // is checked.
                if (authorId > 0) {
                    List<String> paths = AuthorPhotoPath.getPaths(authorId);
                    if (paths != null && paths.size() > 0) {
                        path = paths.get(0);
                    }
                } else {
                    if (!TextUtils.isEmpty(authorName)) {
                        List<String> paths = AuthorPhotoPath.getPaths(authorName);
                        if (paths != null && paths.size() > 0) {
                            path = paths.get(0);
                        }
                    }
                }
            }
            if (DebugLog.enabled) {
                DebugLog.d("PlayerFragment", "checkHasLocalPhoto: "
                        + "path=" + path
                        + " authorId=" + authorId
                        + " authorName=" + authorName
                        + " FileUtil.isExist(path)=" + FileUtils2.isExist(path));
            }
            // Any other style leaves path empty. Only an existing file at a non-empty path counts.
            if (!TextUtils.isEmpty(path) && FileUtils2.isExist(path)) {

                bool = true;//本地有照片
            }
        }
        return bool;
    }


    /**
     * The service is updated before the broadcast, so receivers of the lyric-change intent see the
     * new lyric info.
     */
    public void onEvent(LyricLoadEvent event) {
        PlaybackServiceUtil.updateLyricInfo(event.getData());
        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
        intent.putExtra("source_apm_lyric_load", 6);
        BroadcastHelper.sendBroadcast(intent);
    }

    public void onEventMainThread(final PlayerMessageEvent event) {
        // Each event replaces any pending message with the same what, so only the latest one stays
        // queued. Returns early if the handler is gone.
        if (getPlayerHandler() == null) return;
        getPlayerHandler().removeMessages(event.what);
        Object obj = event.getObj();
        // An Integer.MIN_VALUE payload means cancel: the pending message has already been removed,
        // and no new one is posted.
        if ((obj != null && (obj instanceof Integer)) &&
                ((int) event.getObj() == Integer.MIN_VALUE)) {
            return;
        }
        Message msg = getPlayerHandler().obtainMessage(event.what);
        if (event.getObj() != null)
            msg.obj = event.getObj();
        // Negative args (for example -1) mean "not set": the message keeps its default 0 for arg1
        // and arg2.
        if (-1 < event.getArg1())
            msg.arg1 = event.getArg1();
        if (-1 < event.getArg2()) {
            msg.arg2 = event.getArg2();
        }
        getPlayerHandler().sendMessage(msg);
    }

    public void onEvent(YoungModeEvent event) {
        YoungModeManager.checkAndShowDialog(getContext(), null);
    }

    /**
     * Access is denied only when the mini-app check passes for 23 and the entry source differs
     * from fromSource. Any exception is logged and leaves access allowed.
     */
    public boolean isPlayerPageAllowed() {
        boolean isAllowed = true;
        try {
            if (MineMiniAppUtils.getInstance().isEnabledForSdk(23)
                    && FragmentLauncher.getCurrentId() != fromSource) {
                isAllowed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAllowed;
    }


    public void onEvent(TopAlphaEvent event) {
        // Asserts that the event arrives on the main looper, since every branch touches views.
        AppUtils.assertTrue(Looper.getMainLooper() == Looper.myLooper());
        switch (event.type) {
            case 1:
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.PLAYER_MUSICIAN_CLICK));
                KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
                // The presenter is created lazily and reused. Case 4 dismisses it and clears the
                // field, so the next case 1 builds a fresh one.
                if (domainPresenter == null) {
                    domainPresenter = new DomainPresenter(((FrameworkActivity) getActivity()));
                }
                domainPresenter.show(currentMusic, blurredBitmap);

                break;
            case 2:
                reportLyricStatistics();
                break;
            case 3:
                int tag = (int) event.getValue();
                NavigationMoreUtils.startEqualizer(this, tag);
                break;
            case 4:
                if (domainPresenter != null) {
                    EventBus.getDefault().post(new PlayerToneQualityView.ToneQualityEvent((short) 1,
                            false));
                    domainPresenter.dismiss();
                    domainPresenter = null;
                }
                break;
            case 5:
                startFragment(PlayerBgModeSelectedFragment.class, null, true);
                break;
            case 6:
                // Ignored until the player is ready. A value of exactly 1.0f opens the mode, and
                // any other value closes it.
                if (!ContributeBtnManager.isSupportSvMode()) {
                    return;
                }
                boolean isOpen = 1.0f == event.getValue();
                if (DebugLog.enabled) {
                    DebugLog.i("PlayerFragment", "onEvent: EVENT_CENTER_FUN_SV_MODE--isSvModeOpen="
                            + isOpen);
                }
                switchSvTab(isOpen, true, 6);
                if (isOpen) {
                    playerPresenter.onSvModeOpen();
                }
                break;
            case 16:
                if (!isPlayerPageAllowed()) return;
                // The event value is the overlay alpha, and the player chrome gets the complement.
                // Example: 0.25 gives 0.75 to the top bar, controls and content, and 0.25 to the
                // front lyric. At alpha 1.0 the tab layout is set to GONE instead of fading to 0.
                float alpha = event.getValue();
                float dstAlpha = 1 - alpha;
                if (dstAlpha == 0) {
                    getMusicTabLayout().setVisibility(View.GONE);
                } else {
                    getMusicTabLayout().setVisibility(View.VISIBLE);
                }
                playerPresenter.setTitleAlpha2(dstAlpha);
                if (PlayerUtils.isViewVisible(getPlayerFrontLyric2()))
                    getPlayerFrontLyric2().setAlpha(alpha);
                ctrlFuncView.setAlpha(dstAlpha);
                if (DebugLog.enabled)
                    DebugLog.d("PlayerFragment", "onEvent: dstAlpha=" + dstAlpha + " currentItem" + swipeTabLayout.getCurrentIndex());

                playerPresenter.setContentAlpha(dstAlpha);
                break;
            default:
                break;
        }
    }

    /** A page other than the main one (index 0 of the swipe layout) is on screen. */
    public boolean isSwipePageOpen() {
        return swipeTabLayout != null && swipeTabLayout.getCurrentIndex() != 0;
    }

    /** The short video tab is on screen: index 1 of the three tabs that switchSvTab opens. */
    public boolean isSvShowing() {
        return swipeTabLayout != null && swipeTabLayout.getTabLength() == 3 && swipeTabLayout.getCurrentIndex() == 1;
    }

    /**
     * Opening requires exactly three tabs and targets index 1. Closing always goes to index 0.
     * Does nothing while the swipe layout is absent.
     */
    private void switchSvTab(boolean isOpen, boolean smooth, int from) {
        PlayerSwipeTabViewPagerLayout swipeTabLayout = getSwipeTabViewPager();
        if (swipeTabLayout == null) {
            return;
        }
        if (isOpen && swipeTabLayout.getTabLength() != 3) {
            return;
        }
        // Blur is disabled on every switch, whether opening or closing.
        PlayerSettings.enableBlur = false;
        // The index is read before setCurrentTab, so the report records the tab the user came
        // from.
        int lastIndex = getSwipeTabViewPager().getCurrentIndex();
        if (isOpen)
            ShortVideoReporter.reportSwitch(from, lastIndex);
        swipeTabLayout.setCurrentItem(isOpen ? 1 : 0, smooth);
    }

    private void refreshShortVideoMode() {
        // No-op until the presenter exists and the player is ready.
        if (playerPresenter != null && ContributeBtnManager.isSupportSvMode()) {
            playerPresenter.getShortVideoDelegate().refresh();
        }
    }


    /**
     * True when either the cover view is visible or an audio ad is available.
     */
    public boolean isCoverOrAdShowing() {
        return PlayerUtils.isViewVisible($(com.zaltatro.android.remix.R.id.lgi))
                || AudioAdUtils.isAudioAdAvailable();
    }


    private void stopAudioAd() {
        // Refreshes the menu only when a controller instance already exists.
        if (PlayerMenuController.hasInstance()) {
            PlayerMenuController.getInstance().refreshMenu();
        }
    }

    public void onEventMainThread(ImportantForAccessibilityEvent event) {
        if (event == null)
            return;
        if (DebugLog.enabled)
            DebugLog.d("PlayerFragment", "ImportantForAccessibility-ImportantForAccessibilityEvent1: "
                    + swipeTabLayout.getImportantForAccessibility()
                    + " e.importantForAccessibility=" + event.importantForAccessibility);
        // The swipe layout's current setting is used as the state marker. Repeated events for the
        // same state return early without touching the other views.
        if (event.importantForAccessibility) {
            if (swipeTabLayout.getImportantForAccessibility() ==
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES)
                return;
            playerPresenter.setAccessibilityState(true);
            ctrlFuncView.setImportantForAccessibility(true);
            contentView2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            swipeTabLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            if (swipeTabLayout.getImportantForAccessibility() ==
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
                return;
            playerPresenter.setAccessibilityState(false);
            ctrlFuncView.setImportantForAccessibility(true);
            contentView2.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            swipeTabLayout.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
        if (DebugLog.enabled) {
            DebugLog.d("PlayerFragment", "ImportantForAccessibility-ImportantForAccessibilityEvent2: "
                    + swipeTabLayout.getImportantForAccessibility());
        }
    }

    /**
     * Only posts when at least one side changed.
     */
    public void onEvent(RightPageEvent event) {
        if (event == null)
            return;
        if (event.leftChanged || event.rightChanged) {
            postRightPageState(false, event.leftChanged, event.rightChanged);
        }
    }

    public void onEvent(CommentADRefreshEvent event) {
        switch (event.type) {
            // Type 1 notifies the ad delegate before handing the entity to the tab layout. Type 3
            // hides the ad only while the page is resumed or isActive is set.
            case 2:
                getMusicTabLayout().setCDADEntity(null);
                break;
            case 1:
                playerPresenter.getCommentAdDelegate().onAdShown();
                getMusicTabLayout().setCDADEntity(event.entity);
                break;
            case 3:
                if (isFragmentActive() || this.isActive) {
                    playerPresenter.getCommentAdDelegate().setAdVisible(false);
                }
                break;
        }
    }

    public void onEventMainThread(PlayerRadioEvent event) {
        // The sticky copy is removed first, so later registrations do not receive this event
        // again.
        EventBus.getDefault().removeStickyEvent(event);
        // Types 48 and 49 move every overlay up by the same offset so they track the cover.
        // Example: offset 120 gives each view translationY -120.
        if (event.type == 48 ||
                event.type == 49) {
            PlayerSettings.blurRatio = event.blurRatio;
            PlayerSettings.coverScale = event.offset;
            lyricFailLayout.setTranslationY(-event.offset);
            getMusicTabLayout().setChilidTranslationY(-event.offset);
            if (getModeGuideView() != null)
                getModeGuideView().setGuideView2TranslationY(-event.offset);
            if (fullLyricView != null)
                fullLyricView.setTranslationY(-event.offset);
            playerPresenter.getCommentAdDelegate().onScroll(event.percent, -event.offset);
            getBottomFuncView().setTranslationY(-event.offset);
            ctrlFuncView.setTranslationY(-event.offset);
        }
    }

    public void onEvent(PlayerRadioEvent event) {
        if (event.type == 3) {
            // Type 3 carries an int[] whose first two entries are passed as the radio mode
            // arguments.
            int[] types = (int[]) event.data;
            playerPresenter.playRadio(types[0], types[1]);
        }
    }

    public void onEvent(PlayerMoreClickEvent event) {
        // Must run on the main thread, because sharing starts UI from the activity.
        AppUtils.checkMainThread();
        switch (event.type) {
            case 2:
                reportPlayerTrace(KGApplication.getContext(), EasyTraceEvent.PLAYER_SHARE_CLICK);
                KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
                if (currentMusic != null) {
                    ShareSong song;
                    // A local file is preferred as the share source, and the plain music entry is
                    // the fallback.
                    if (currentMusic.hasKGFile()) {
                        song = ShareSong.fromKGFile(currentMusic.getKGFile(true));
                    } else {
                        song = ShareSong.fromKGMusic(currentMusic.getKGMusic());
                    }
                    song.playPage = true;
                    // Setting isActive here keeps a later comment-ad hide event (type 3) effective
                    // while the share UI covers the page.
                    isActive = true;
                    song.isLongAudio = PlayerSettings.isLongAudioEnabled();
                    final String trackName = song.singerName + " - " + song.songName;
                    if ("听歌识曲".equals(song.source)) {
                        song.fromType = NewAudioIdentifyFragment.sCurrentTab;
                    }
                    song.statSource = "13";
                    song.statType = "1";
                    song.position = PlaybackServiceUtil.getCurrentPosition();
                    // The default is "1.0". It is overwritten only when a non-default audio policy
                    // exists and a speed string is present. EQ and bass names are added under that
                    // same policy condition.
                    song.playSpeed = "1.0";
                    String speed = PlaybackSpeedController.formatSpeed(
                            PlaybackSpeedController.getInstance().getSpeed(), null);
                    boolean eqEnabled = PlaybackServiceUtil.isEqEnabled();
                    boolean bassEnabled = PlaybackServiceUtil.isVoiceChangerEnabled();
                    if (!TextUtils.isEmpty(speed) || eqEnabled || bassEnabled) {
                        PolicyEntity entity = PlaybackServiceUtil.getAudioPolicy(currentMusic.getMixId(),
                                currentMusic.getAudioId(), currentMusic.getHashValue(),
                                currentMusic.getQuality());
                        if (entity != null && !entity.isDefault()) {

                            song.playSpeed = !TextUtils.isEmpty(speed) ? speed : "1.0";

                            if (!TextUtils.isEmpty(speed)) {
                                BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(),
                                        EasyTraceEvent.SHARE_PLAY_SPEED).setFo("播放页").setSvar1(song.hashValue).setSvar2(speed));
                                song.speedTitle = KGApplication.getContext().getString(
                                        com.zaltatro.common.R.string.player_share_playing_speed, speed, trackName);
                                song.speedDesc = KGApplication.getContext().getString(
                                        com.zaltatro.common.R.string.player_share_playing_des);
                                song.hasSpeed = true;
                                song.showSpeedTag = true;
                            }
                            if (eqEnabled) {
                                song.eqName = EqBroadcaster.getEqModeName(PlaybackServiceUtil.getEqEffectMode());
                            }
                            if (bassEnabled) {
                                song.bassName = EqItemStore.getBassName(PlaybackServiceUtil.getVoiceChangerType());
                            }
                        }
                    }

                    // Extended trace data is attached only when the song carries a trace key.
                    if (!TextUtils.isEmpty(song.traceKey)) {
                        ExtendTrace extendTrace = new ExtendTrace();
                        extendTrace.setSource(currentMusic.getSourcePath());
                        extendTrace.setType(4);
                        extendTrace.setScene(2);
                        song.setExtendTrace(extendTrace);
                    }

                    Initiator initiator = InitiatorFactory.create(currentMusic, "PlayerPage");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("ShareFromPlayer", true);

                    // Short-video ids are added only once the player is ready and a func helper
                    // exists. The video item is added only if one is current.
                    if (ContributeBtnManager.isSupportSvMode() && getFuncHelper() != null) {
                        map.put("ShareChunId", getFuncHelper().getCurrentId());
                        SvCCVideo currentVideo = getFuncHelper().getCurrentVideo();
                        if (currentVideo != null) {
                            map.put("ShareCCVideoItem", currentVideo);
                        }
                    }

                    ShareUtils.shareSong(getActivity(), initiator, song, map);
                    TaskTipManager.shareReady = true;
                    PlayerSettings.setBreakFlag(true);
                    notifyTitleRefresh();
                }
                break;
            case 1:
                playerPresenter.restorePlayer();
                break;
            case 5:
                if (!isPlayerPageAllowed()) return;
                toggleEqualizer();
                break;
        }
    }

    /**
     * Builds one trace event. Comment clicks and share clicks each add their own fields, and every
     * event gets the long-audio fields.
     */
    private void reportPlayerTrace(Context context, EasyTraceEvent easyTraceEvent) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(context, easyTraceEvent);
        if (EasyTraceEvent.PLAYER_COMMENT_CLICK.getId() == easyTraceEvent.getId()) {
            String svar1;
            // The tip flag is consumed here: it is reset and the bottom-ad show count is updated,
            // so the next comment click is recorded under the other label.
            if (playerPresenter.getCommentAdDelegate().isTipShown()) {
                playerPresenter.getCommentAdDelegate().setTipShown(false);
                CommentAdUtil.updateBottomAdShowTimes(false);
                CommentADForPlayPage.StatCmtData statCmtData = playerPresenter.getCommentAdDelegate().getStatCmtData();
                if (statCmtData != null) {
                    if (!TextUtils.isEmpty(statCmtData.getChildrenid()))
                        easyTraceTask.setSvar2(statCmtData.getChildrenid());
                    if (!TextUtils.isEmpty(statCmtData.getMixsongid()))
                        easyTraceTask.setAbsSvar3(statCmtData.getMixsongid());
                }
                svar1 = "提示过";
            } else {
                // Without a shown tip, the mix id comes from the current song instead of the ad's
                // stat data.
                easyTraceTask.setAbsSvar3(String.valueOf(PlaybackServiceUtil.getCurrentMixId()));
                svar1 = "未提示";
            }
            easyTraceTask.setSvar1(svar1);
        }

        if (EasyTraceEvent.PLAYER_SHARE_CLICK.getId() == easyTraceEvent.getId()) {
            easyTraceTask.setIvar1(String.valueOf(isFullLyricMode() ? 1 : 0));
        }

        // svar5 marks long-audio mode. svar6 reports video visibility only in that mode and is "0"
        // otherwise, including when no func helper exists.
        if (PlayerSettings.isLongAudioEnabled()) {
            easyTraceTask.setAbsSvar5("1");
            if (getFuncHelper() == null) {
                easyTraceTask.setAbsSvar6("0");
            } else {
                easyTraceTask.setAbsSvar6(getFuncHelper().isVideoShowing() ? "1" : "0");
            }
        } else {
            easyTraceTask.setAbsSvar5("0");
            easyTraceTask.setAbsSvar6("0");
        }
        StatisticsReporter.report(easyTraceTask);
    }

    /**
     * Runs on an EventBus background thread, not the main thread.
     */
    public void onEventBackgroundThread(AwardRefreshEvent event) {
        switch (event.type) {
            case 2:
                playerPresenter.refreshTips();
                break;
        }
    }

    /**
     * Handlers run on an EventBus background thread and answer through event.setResult. Cases that
     * return early leave the result unset.
     */
    public void onEventBackgroundThread(PlayerCallbackEvent event) {
        switch (event.type) {
            case 1:
                if (!isPlayerPageAllowed())
                    return;
                final Bundle bundle = (Bundle) event.data;
                // A missing hash is passed on as an empty string, and a missing state as false.
                String musicHash = bundle.getString("FAV_HASH", "");
                boolean musicFav = bundle.getBoolean("FAV_STATE");
                playerPresenter.updateFavState(musicHash, musicFav);
                break;
            case 2:
                event.setResult(playerPresenter.getCurrentSongName());
                break;
            case 4:
                event.setResult(playerPresenter.getCurrentSongName(),
                        PlaybackServiceUtil.getCurrentHashvalue());
                break;
            case 3:
                String name = playerPresenter.getCurrentSongName();
                String hashvalue = PlaybackServiceUtil.getHashvalue();
                long mixId = PlaybackServiceUtil.getCurrentMixId();
                long albumId = PlaybackServiceUtil.getCurrentAlbumId();
                // Type 3 answers with the song query plus two flags: whether the player page is
                // showing and whether the lyric popup is open.
                boolean visibility = isPlayerFragmentShowing();
                boolean lyricMenuVisible = getPlayerPopLayout().isShowing();
                event.setResult(new FanxingQueryEntity(
                        name, mixId, albumId, hashvalue, "play_lyric_page"),
                        visibility, lyricMenuVisible);
                break;
            case 48:
                event.setResult(getPagePath());
                break;
            case 82:
                if (!isPlayerPageAllowed())
                    return;
                // Returns the blurred bitmap only when the page is allowed, and the field may
                // still be null.
                event.setResult(blurredBitmap);
                break;
            case 5:
                // The display name is split into author and title, expected in at least two
                // entries. An empty author is replaced by the fixed placeholder. Example: author
                // "A" and title "B" give "A - B".
                String[] sngName = SongNameParser.parse(PlaybackServiceUtil.getDisplayName());
                String author = sngName[0];
                if (TextUtils.isEmpty(author)) author = "未知歌手";
                String songTitle = sngName[1];
                String songName = author.concat(" - ").concat(songTitle);
                event.setResult(songName, PlaybackServiceUtil.getCurrentHashvalue(),
                        PlaybackServiceUtil.getCurrentMixId());
                break;
        }
    }

    public static boolean sPlayerOpened;
    private PlayerMessageHandler messageHandler;
    private PlayerRefHandler refHandler;
    private PlayerInstructionHandler instructionHandler;


    private ServiceEventDispatcher.OnServiceEventListener serviceEventListener = new ServiceEventDispatcher.OnServiceEventListener() {};
    private LongSparseArray<String> idTextMap;

    /**
     * The top offset is updated on every change. A full relayout happens only when needed, and the
     * image width is reset before the layouts are refreshed and the relayout is requested.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (DisplayUtils.isLargeScreen()) {
            imageLayout.resetLayoutWidth();
            playerPresenter.getFuncPresenter().refreshLayouts();
            getMusicTabLayout().resetLayoutWidth();
        }
        playerPresenter.getFuncPresenter().updateTopOffset();
    }

    /**
     * While auto-rotation is off in preferences, every event type ends in a stop. Types other than
     * 1 to 7 are ignored. The delay from the event is used only by types 3, 4 and 7.
     */
    public void onEventMainThread(CoverRotateEvent sendBaseInfoEvent) {

        if (!AudioEffectPreferences.getInstance().isAutoRotateIcon()) {
            stopCoverRotation();
            return;
        }
        logMessage("onEvent--->eventType=" + sendBaseInfoEvent.type);
        long l = sendBaseInfoEvent.delay;
        switch (sendBaseInfoEvent.type) {

            case 1:
                suspendCoverRotation();
                break;
            case 2:
                stopCoverRotation();
                break;
            case 3:
                startCoverRotation(l);
                break;
            case 4:
                if (isViewReady() && !isCoverOrAdShowing() && isPlayerFragmentShowing()) {
                    if (PlaybackServiceUtil.isPlaying() && showExtraInfo) {
                        resetCoverRotation();
                        postCoverRotation(l);
                    } else {
                        holdCoverRotation();
                    }
                }
                // The block is cleared here even when the view is not ready or is covered. Only
                // this case lifts the block that case 6 sets.
                SvPlayerUtils.setRotationBlocked(false);
                break;
            case 5:
                if (isViewReady() && !isCoverOrAdShowing() && isPlayerFragmentShowing()) {
                    holdCoverRotation();
                }
                break;
            case 6:
                SvPlayerUtils.setRotationBlocked(true);
                stopCoverRotation();
                break;
            case 7:
                // Case 6 sets this block, and it holds until a type 4 event clears it.
                if (SvPlayerUtils.isRotationBlocked()) {
                    stopCoverRotation();
                } else {
                    if (PlaybackServiceUtil.isPlaying() && showExtraInfo) {
                        startCoverRotation(l);
                    } else {
                        suspendCoverRotation();
                    }
                }
                break;
        }
    }

    /**
     * Starts are only scheduled while the view is ready, not covered and the player page is
     * showing.
     */
    private void startCoverRotation(long time) {
        if (isViewReady() && !isCoverOrAdShowing() && isPlayerFragmentShowing()) {
            postCoverRotation(time);
        }
    }

    private void resetCoverRotation() {
        SvPlayerUtils.resetRotation();
    }

    /**
     * Holding applies only to a cover that is rotating right now. A stopped cover is left as it
     * is.
     */
    private void holdCoverRotation() {
        if (getMusicTabLayout().getPhotoSwitcher().getRoundImageView().isRotating()) {
            SvPlayerUtils.holdRotation(getMusicTabLayout().getPhotoSwitcher().getRoundImageView());
        }
    }

    /**
     * In special mode a scheduled start becomes a stop. Otherwise the start is delayed by the
     * event's delay.
     */
    private void postCoverRotation(long time) {
        if (PlaybackServiceUtil.isSpecialRadioMode()) {
            stopCoverRotation();
        } else {
            playerHandler.postDelayed(resetRoundImageRunnable, time);
        }
    }

    /**
     * The pending start is removed as well, so a delayed start cannot resume rotation after a
     * pause.
     */
    private void suspendCoverRotation() {
        SvPlayerUtils.pauseRotation();
        playerHandler.removeCallbacks(resetRoundImageRunnable);
    }

    /**
     * As with pausing, any pending delayed start is cancelled so rotation stays stopped.
     */
    private void stopCoverRotation() {
        SvPlayerUtils.stopRotation();
        playerHandler.removeCallbacks(resetRoundImageRunnable);
    }
    private boolean isSavingSkin;
    private boolean hasInitialized;

    private boolean isFirstVisible = true;
    private boolean isAutoRefresh = true;

    private DoubleClickView.OnDoubleClickListener doubleClickListener = new DoubleClickView.OnDoubleClickListener() {
        @Override
        public void onDoubleClick() {
            // A double tap acts only at blur level 3. Single taps are ignored.
            if (PlayerSettings.blurLevel == 3) {
                handleDoubleClick();
            }
        }

        @Override
        public void onSingleClick() {}
    };
    private boolean isInLyricMode = false;
    private boolean isViewCreated = false;
    /** Set once the page went through onStop. */
    private boolean isStopped = false;
    private boolean isLyricSynced = false;

    public View getLyricFailLayout() {
        return lyricFailLayout;
    }

    public void initListeners() {
        lyricSelectListener = new LyricSelectView.OnTypeChangeListener() {

            @Override
            public void onTypeChanged(LyricTextType lyricTextType) {
                switchLyricType();
                refreshLyricTypeView();
                lyricSelectView.setAlpha(PlayerSettings.getOverlayAlpha());
            }

            @Override
            public void onTypesLoaded(List<LyricTextType> list) {

            }
        };

        lyricFailCallback = new LyricFailLayout.OnLyricFailActionClickListener() {

            @Override
            public void onMakeLyricClick() {
                makeLyric("无歌词/歌词制作");
            }

            @Override
            public void onSearchLyricClick() {
                BackgroundServiceUtil.trace(new EasyTraceTask(PlayerFragment.this.getContext(), EasyTraceEvent.LYRIC_FAIL_SEARCH).setSn(PlaybackServiceUtil.getDisplayName()).
                        setSh(PlaybackServiceUtil.getCurrentHash()).setSt(String.valueOf(PlaybackServiceUtil.getDuration())));
                requestLyricSearch();
            }

            @Override
            public void onShareClick() {
                showLyricMenu();
                BackgroundServiceUtil.trace(new EasyTraceTask(PlayerFragment.this.getContext(), EasyTraceEvent.LYRIC_FAIL_MORE));
            }
        };
        // This tap listener never intercepts touches.
        swipeTabListener = new PlayerPercentRelativeLayout.SimpleTapListener(getApplicationContext()) {
            @Override
            public boolean canIntercept() {
                return false;
            }
        };

    }



    /**
     * The next type is worked out from the current type and lyricLanguage, then applied as a
     * change from the current type.
     */
    private void switchLyricType() {
        LyricTextType nextType = LyricController.cycleType(getMusicTabLayout().getLyricViewDelegate().getCanUseTypes(), lyricLanguage);
        applyLyricLanguage(getMusicTabLayout().getLyricViewDelegate().getCanUseTypes(), nextType);
    }

    /**
     * Removing before sending collapses repeated taps into a single pending message 2.
     */
    private void requestLyricSearch() {
        getMessageHandler().removeMessages(2);
        getMessageHandler().sendEmptyMessage(2);
    }

    /**
     * A null or failed result shows nothing. A repeated report gets its own message.
     */
    private void showFeedbackResult(LyricResult lyricResult) {
        if (lyricResult != null) {
            if (lyricResult.isRepeated()) {
                ToastUtils.show(getContext(), getContext().getResources().getString(com.zaltatro.android.remix.R.string.lyric_feedback_repeated));
            } else if (lyricResult.isSuccess()) {
                ToastUtils.show(getContext(), "提交成功，我们将马上处理");
            }
        }
    }

    private void bindListeners() {
        lyricSelectView.setOnTypeChangeListener(lyricSelectListener);
        lyricFailLayout.setOnLyricFailActionClickListener(lyricFailCallback);
        getMusicTabLayout().getLyricViewDelegate().setLyricFailActionListener(lyricFailCallback);
        doubleClickView.setOnDoubleClickListener(doubleClickListener);
        percentLayout.setOnPreTouchEventListener(swipeTabListener);
        // The listener is registered for service event type 1.
        ServiceEventDispatcher.getInstance().register((short) 1, serviceEventListener);
    }

    /**
     * Any pending message 70 and any toast on screen are cleared before the state changes. The
     * accompaniment's refresh after its next load is turned off while long audio plays and on otherwise.
     */
    private void handleDoubleClick() {
        playerHandler.removeMessages(70);
        ToastUtils.cancel();
        if (!LongAudioUtils.isLongAudioPlaying())
            AccompanimentManager.getInstance().setAutoRefresh(true);
        else {
            AccompanimentManager.getInstance().setAutoRefresh(false);
        }
        updateLyricState(true, true, false);

        loadDataAsync(true, false, false);
        playerPresenter.refreshControls();
        if (ContributeBtnManager.isSupportSvMode()) {
            getFuncHelper().hideLoading();
        }
    }

    /**
     * The callback may hide or toggle the MV entrance. Errors are only logged, so the entrance
     * then stays as it was.
     */
    private void loadDataAsync(boolean updateLyricData, final boolean checkMvEntrance, final boolean updateEntrance) {
        Observable
                .just((Object) null)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return !PlaybackServiceUtil.isMvUnsupported();
                    }
                })
                .map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return resolveMvHash();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isHaveMv) {
                        if (updateEntrance) {
                            onMvEntranceToggled(isHaveMv);
                        }
                        // With checkMvEntrance, the entrance is only ever hidden here, never
                        // shown.
                        if (checkMvEntrance && !isHaveMv)
                            hideMvEntrance();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                    }
                });
    }

    /**
     * 设置既定语言后处理
     */
    private void saveLanguageConfig(List<LyricTextType> lists, LyricTextType lyricTextType) {
        if (DebugLog.isDebug) {
            DebugLog.debug("xyz_lyric", "config handleSetLanguageConfig language: " + lyricTextType);
        }
        // Mirrors resolveLyricLanguage. With two types, a boolean is stored for Translation, or
        // for Transliteration when Translation is absent. With three types, the type itself is
        // stored. Other sizes store nothing.
        if (lists.size() == 2) {
            if (LyricController.containsType(lists, LyricTextType.Translation)) {
                SettingPreferences.getInstance().setPlayerLyricTranslateType(lyricTextType == LyricTextType.Translation);
            } else if (LyricController.containsType(lists, LyricTextType.Transliteration)) {
                SettingPreferences.getInstance().setPlayerLyricTransliterationTypeNew(lyricTextType == LyricTextType.Transliteration);
            }
        } else if (lists.size() == 3) {
            SettingPreferences.getInstance().setPlayerLyricMultiType(lyricTextType);
        }
    }

    /**
     * Null when there is no full lyric view.
     */
    public MultipleLineLyricView getLyricView() {
        return fullLyricView != null ? fullLyricView.getLyricView() : null;
    }

    /**
     * Two types give the stored choice or Origin. Three types give the stored multi type. Any
     * other size, or two types with neither Translation nor Transliteration, gives Origin.
     */
    private LyricTextType resolveLyricLanguage(List<LyricTextType> list) {
        if (list.size() == 2) {
            if (LyricController.containsType(list, LyricTextType.Translation)) {
                return SettingPreferences.getInstance().isPlayerLyricTranslateType() ? LyricTextType.Translation :
                        LyricTextType.Origin;
            }
            if (LyricController.containsType(list, LyricTextType.Transliteration)) {
                return SettingPreferences.getInstance().isPlayerLyricTransliterationTypeNew() ? LyricTextType.Transliteration :
                        LyricTextType.Origin;
            }
        } else if (list.size() == 3) {
            return SettingPreferences.getInstance().getPlayerLyricMultiType();
        }
        return LyricTextType.Origin;
    }

    /**
     * blurLevel is a static field, so it is saved with the instance state to be put back when the
     * view is restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt("LyricState", PlayerSettings.blurLevel);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // On restore, group mode is dropped to Normal at once. The real mode is then fetched
            // again, and only Radio or KuqunMode is written back, so a "Normal" result leaves
            // Normal in place.
            if ("KuqunMode".equals(PlayerSettings.channelMode)) {
                playerPresenter.stopRadio();
                // The old mode is read before it is overwritten, because the presenter is told
                // which mode it is leaving.
                String contentMode = PlayerSettings.channelMode;
                PlayerSettings.channelMode = "Normal";
                playerPresenter.onModeChanged(contentMode);
                PlayerUtils.getPlayContentModeInfo().fetchContentMode(new PlayModes.OnModeResultListener() {
                    @Override public void onResult(String s) {
                        switch (s) {
                            case "Normal":
                                break;
                            case "Radio":
                            case "KuqunMode":
                                PlayerSettings.setChannelMode(s);
                                break;
                        }
                    }
                });
            }
            if (DebugLog.isDebug) {
                DebugLog.info("xyz_dev8", "onViewStateRestored");
            }
            // When the key is missing, the level falls back to 2, which is the same value normal
            // lyric mode sets.
            PlayerSettings.blurLevel = savedInstanceState.getInt("LyricState", 2);
            playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
            playerPresenter.refreshCurrentSong();
            refreshPlayerView();
            playerPresenter.updateAudioAd();
        }
    }


    /**
     * The values 16 and 14 are the defaults passed for the lyric text and translation sizes. The
     * same text size is applied alone first and then together with the translation size.
     */
    private void initNormalLyricMode() {
        KGMusicWrapper KGmusic = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (KGmusic != null) {
            playerPresenter.postSongChanged(KGmusic);
            playerPresenter.updateAuthorFollowState(KGmusic.getHashValue());
        }
        resetLyricView();
        swipeTabLayout.setCurrentItem(0);
        float lyricTextSize = AudioEffectPreferences.getInstance().getSlideLyricViewTextSize(16.0f);
        float lyricTransSize = AudioEffectPreferences.getInstance().getSlideLyricViewTransSize(14.0f);
        applyLyricTextSize(lyricTextSize);
        applyLyricSizes(lyricTextSize, lyricTransSize);
        imageLayout.setIsRoundImage(false);
        PlayerImageAnimator.resetLayout(imageLayout);
        PlayerEventBus.post(new PlayerMoreClickEvent((short) 48, Boolean.valueOf(false)));
        playerPresenter.refreshCurrentSong();
        playerPresenter.updateAudioAd();
        playerPresenter.setProgressVisible(false);
        // With "scale", the zoom is fixed at 1.0 and animation type 2 is used. Any other enabled
        // type uses the stored zoom rate with type 3. With animation disabled, the zoom is 1.0 and
        // type 1 is used.
        if (AudioEffectPreferences.getInstance().isLyricAnimationEnable()) {
            if (AudioEffectPreferences.getInstance().getLyricAnimationType().equals("scale")) {
                getLyricView().setTextHighLightZoom(1.0f);
                getLyricView().setAnimationType(2);
            } else {
                getLyricView().setTextHighLightZoom(AudioEffectPreferences.getInstance().getSlideLyricViewZoomRate());
                getLyricView().setAnimationType(3);
            }
        } else {
            getLyricView().setTextHighLightZoom(1.0f);
            getLyricView().setAnimationType(1);
        }
        // The in-memory level changes at once. The stored lyric type is written on a worker
        // thread, so it may land later.
        PlayerSettings.blurLevel = 2;
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                SettingPreferences.getInstance().setAppPlayLyricType(2);
            }
        });
        updateLyricState(false, false, false);
        Rect rect = new Rect();

        getContext().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        getMusicTabLayout().getLyricViewDelegate().setLyricLanguage(lyricLanguage);
        switch (PlayerSettings.getCurrentStyle()) {
            case Album:
            case Album_SQUARE_BIG:
            case Album_SQUARE_SMALL:
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LYRIC_MODE_ALBUM).setSource("播放页"));
                break;
            case FullScreen:
            case SoClip:
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LYRIC_MODE_FULLSCREEN).setSource("\u64ad\u653e\u9875"));
                break;
            case None:
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LYRIC_MODE_NONE).setSource("\u64ad\u653e\u9875"));
                break;
            // Run mode hides the player views unless the content mode is KuqunMode. No trace is
            // sent for it.
            case Run:
                if (!"KuqunMode".equals(PlayerUtils.getPlayContentModeInfo().contentMode))
                    hidePlayerViews();
                break;

        }
    }


    private void refreshLyricDisplay() {
        syncLyricData();
        applyLyricColor();
    }


    public void refreshBufferingState() {
        KGSong kgSong = PlaybackServiceUtil.getCurKGSong();
        // A lyric refresh is flagged only while buffering a song whose source is 1. A missing song
        // counts as not buffering.
        if (PlaybackServiceUtil.isBuffering() && kgSong != null && kgSong.getSongSource() == 1) {
            scheduleLyricRefresh(true);
        } else {
            scheduleLyricRefresh(false);
        }
    }

    /**
     * The stored color is passed through validateColor, so a value outside the preset list never
     * reaches onLyricColorChanged.
     */
    private void applyLyricColor() {
        int color = AudioEffectPreferences.getInstance().getLyticFrontColor();
        if (DebugLog.isDebug) {
            DebugLog.debug("xyz_dev8", "lyric color " + color);
        }
        onLyricColorChanged(validateColor(color));
    }


    @Override
    public boolean isPageResume() {
        // The host activity must be an AbsFrameworkActivity, or the cast throws. Both
        // showExtraInfo and the activity's resumed state must hold.
        return showExtraInfo && ((AbsFrameworkActivity) getActivity()).isActivityResumed();
    }

    /**
     * For long audio, the top bar stays off in preferences and its alpha is pushed to 0.
     */
    public void onEventMainThread(LinkEvents.LinkSuccessEvent linkSuccessEvent) {
        updatePlayStateBroadcast();
        if (PlayerSettings.isLongAudio()) {
            PreferenceManager2.getInstance().setShowLongAudioTopBar(false);
            PlayerEventBus.post(new TopAlphaEvent((short) 6, 0.0F));
        }
    }

    /**
     * No dialog is shown while skin changes are blocked or when canSetSkin is false.
     */
    public void showSetSkinDialog() {
        if (DisplayUtils.isSkinChangeBlocked()) {
            return;
        }
        // The path and wrapper are captured when the dialog is built. The skin is therefore saved
        // for the song shown then, even if the track changes while the dialog is open or the image
        // loads.
        final String path = currentPath;
        final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (canSetSkin()) {
            MessageDialog dialog = new MessageDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleVisible(false);
            dialog.setMessage("\u5c06\u8be5\u6b4c\u624b\u5199\u771f\u8bbe\u4e3a\u81ea\u5b9a\u4e49\u76ae\u80a4\uff1f");
            dialog.setNegativeHint("\u53d6\u6d88");
            dialog.setPositiveHint("\u8bbe\u4e3a\u76ae\u80a4");
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // Set before the image load starts, because both the load callbacks and
                    // saveSkin read this flag.
                    PlayerFragment.this.isSavingSkin = true;
                    PlayerFragment fragment = PlayerFragment.this;
                    fragment.showProgressDialog(true, fragment.getResources().getString(com.zaltatro.common.R.string.skin_custom_saving));
                    if (SettingPreferences.getInstance().isSkinBackgroundEnabled()) {
                        com.bumptech.glide.Glide.with(PlayerFragment.this.getActivity())
                                .load("http://img.player.example/commendpic/20200508/20200508184754473498.jpg").asBitmap()
                                .format(DecodeFormat.PREFER_ARGB_8888).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The dialog may have been handled already while the image was loading
                                if (PlayerFragment.this.isSavingSkin) {
                                    PlayerFragment.this.skinBitmap = bitmap;
                                    PlayerFragment.this.saveSkin(wrapper, path);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // On failure the save still goes ahead without a background
                                // bitmap. saveSkin's own flag check keeps this from repeating a
                                // save that already ran.
                                PlayerFragment.this.skinBitmap = null;
                                PlayerFragment.this.saveSkin(wrapper, path);
                            }
                        });
                    } else {
                        PlayerFragment.this.saveSkin(wrapper, path);
                    }
                }

                @Override
                public void onNegativeClick() {}

                @Override
                public void onOptionClick(DialogOption option) {}
            });
            dialog.show();
        }
    }

    /**
     * Falls back to the default lyric color when the given one is not a preset.
     */
    public int validateColor(int color) {
        for (int i = 0; i < PlayerSettings.gradientColors.length; i++) {
            if (color == PlayerSettings.gradientColors[i]) {
                return color;
            }
        }
        return -10630913;
    }

    /**
     * Runs at most once per positive click: the flag is cleared before anything is sent, so a
     * second image callback cannot queue a second save. Any pending instruction 65 is removed
     * first, so only the newest wrapper and path stay queued.
     */
    private void saveSkin(KGMusicWrapper wrapper, String path) {
        if (isSavingSkin) {
            isSavingSkin = false;
            getInstructionHandler().removeInstructions(65);
            Instruction instruction = getInstructionHandler().obtainInstruction(65);
            instruction.what = 65;
            Bundle bundle = new Bundle();
            bundle.putParcelable("wrapper", wrapper);
            bundle.putString("path", path);
            instruction.setData(bundle);
            instruction.send();
        }
    }

    /**
     * Returns null until the presenter exists.
     */
    public PlayerScrollableController getFuncDelegate() {
        return playerPresenter == null ? null : playerPresenter.getFuncPresenter();
    }

    /**
     * Returns null until the presenter exists.
     */
    public SvPlayerController getFuncHelper() {
        return playerPresenter == null ? null : playerPresenter.getShortVideoHelper();
    }

    public PlayerAudioAdController getPlayerInfo() {
        return playerPresenter.getBottomHelper();
    }
    public static boolean sIsPlayerShown;
    private PlayerPercentRelativeLayout.PreTouchListener percentLayoutCallback;
    private PlayerPageCallback pageCallback;
    private BackgroundHandler backgroundHandler;
    private TimeRecorder timeRecorder;
    private PlayerPageManager pageManager;
    public PlayerImageLayout playerImageLayout;
    private boolean isFirstResume;
    private boolean isLandscape = false;
    private int lastPagePosition = -1;
    private int lastScrollState = -1;
    private boolean isFirstShow = true;
    private boolean isLyricRequested = false;
    private boolean isPageHidden = false;
    /**
     * Declared volatile so that a write on one thread is seen by reads on others without locking.
     */
    private volatile boolean isDestroyed = false;

    public TopPopManager getTopPopManager() {
        return playerPresenter.getTopPopManager();
    }

    /**
     * After opening the more menu, the player menu is closed only if an instance already exists,
     * so none is created here.
     */
    public void showMoreMenu() {
        NavigationMoreUtils.showMore(this, "播放页", getSourcePath());
        if (PlayerMenuController.hasInstance()) {
            PlayerMenuController.getInstance().closeMenu(true, true);
        }
    }

    /**
     * At blur level 2, event 49 is posted before the text type switches. The type is chosen from
     * the types the lyric delegate reports as usable.
     */
    public void showTranslatedLyric() {
        if (PlayerSettings.blurLevel == 2) {
            PlayerEventBus.post(new PlayerEvent((short) 49));
        }
        applyLyricLanguage(getMusicTabLayout().getLyricViewDelegate().getCanUseTypes(),
                LyricTextType.Translation);
    }

    public void showOriginalLyric() {
        applyLyricLanguage(getMusicTabLayout().getLyricViewDelegate().getCanUseTypes(),
                LyricTextType.Origin);
    }

    @Override
    public void onFontListLoaded(FontListResult fontListResult) {
        // Only the first entry's default size is applied, so the list must hold at least one font.
        // The stored size progress is reset to 2 alongside it, and the menu slider is refreshed
        // only when the panel is both showing and shown.
        applyLyricTextSize((float) fontListResult.getData().get(0).getFontConf().getFontNormalSize());
        getMusicTabLayout().getLyricViewDelegate().applyLyricStyle(fontListResult);
        AudioEffectPreferences.getInstance().setLyricTextSizeProgress(2);
        if (LyricMenuPanel.hasInstance() && LyricMenuPanel.getInstance().isPanelShown()) {
            LyricMenuPanel.getInstance().updateLyricSizeProgress();
        }
    }

    @Override
    public void onListFailed() {
        // On failure the size falls back to 16 with the same progress of 2. A network error, by
        // contrast, only reapplies the saved size settings and leaves size and progress untouched.
        applyLyricTextSize(16.0F);
        AudioEffectPreferences.getInstance().setLyricTextSizeProgress(2);

        if (LyricMenuPanel.hasInstance() && LyricMenuPanel.getInstance().isPanelShown()) {
            LyricMenuPanel.getInstance().updateLyricSizeProgress();
        }

        getMusicTabLayout().getLyricViewDelegate().applyTextSizeSettings();
    }

    @Override
    public void onNetworkError() {
        getMusicTabLayout().getLyricViewDelegate().applyTextSizeSettings();
    }

    @Override
    public void onFontSizeApplied(int size) {
        applyLyricTextSize(size);
    }

    @Override
    public void onFontLoaded(final FontRequestResult.DataBean.FontsBean font) {
        // A font with payment 1 needs a logged-in user; without one the login page opens and
        // nothing is downloaded. A font already on disk is applied with both flags true. Any other
        // font goes through the dialog, and confirming downloads it with both flags false.
        if (font.getPayment() == 1 && !UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(getContext(), false, "付费");
        } else {
            //如果已经下载过了 就直接应用
            if (FontFileUtils.isDownloaded(font.getId())) {
                applyFont(font, true, true);
            } else {
                // The mode argument is 2 for paid fonts and 1 for free ones.
                FontDialog dialog = new FontDialog(getContext(), font, font.getPayment() == 1 ? 2 : 1, false);
                dialog.setOnConfirmListener(new FontDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        applyFont(font, false, false);
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FONT_DIALOG_CONFIRM)
                                .setSvar1("播放页")
                                .setSvar2(font.getName())
                                .setAbsSvar3("1")
                        );
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * The checks run in a fixed order: network reachable, app online, then traffic confirmation.
     * Each failing check shows its own message and returns without downloading. When confirmation
     * is needed, the download runs only after the user taps continue.
     */
    private void applyFont(final FontRequestResult.DataBean.FontsBean font, final boolean applyNow, final boolean saveOnly) {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showError(getContext(), "未找到可用的网络连接");
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(getContext());
            return;
        }
        if (DisplayUtils.needsTrafficPrompt(getContext())) {
            DisplayUtils.showTrafficConfirmDialog(getContext(), "继续浏览", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking call is wrapped in a catch-all so that a tracking failure
                    // cannot stop the download below it.
                    try {
                        DataCollector.getInstance().track(v);
                    } catch (Throwable e) {
                    }
                    fontPresenter.downloadFont(font, applyNow, saveOnly);
                }
            });
        } else {
            fontPresenter.downloadFont(font, applyNow, saveOnly);
        }
    }

    @Override
    public void onFontError() {
        ToastUtils.show(getContext(), "字体模板解析失败");
    }

    @Override
    public void onLoadError(String message) {
        if (DebugLog.isDebug()) {
            DebugLog.log("PlayerFragment", message);
        }
        ToastUtils.show(getContext(), "字体获取失败");
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    @Override
    public void showToast4(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading() {
        showProgressDialog(12, true, "正在下载");
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    /**
     * Passing true installs a long-press handler on lyric lines; passing false removes it by
     * setting null. The handler returns early when swiping is locked, lyric type is 3,
     * lyricReady is false, or the lyric has one line or fewer.
     */
    public void setLyricListenerEnabled(boolean enabled) {
        if (enabled) {
            getMusicTabLayout().getLyricViewDelegate().setCellLongClickListener(new BaseLyricView.OnCellLongClickListener() {

                @Override
                public void onCellLongClick(LyricElement element, int type, float y) {
                    if (isSwipeLocked())
                        return;

                    if (SettingPreferences.getInstance().getAppPlayLyricType() == 3) {
                        return;
                    }

                    if (!lyricReady) {
                        return;
                    }

                    // This check reads the data of the currently shown lyric view and is skipped
                    // when the layout or that view is null. The next check reads the global
                    // current lyric and is skipped when that is null.
                    if (getMusicTabLayout() != null && getMusicTabLayout().getLyricViewDelegate().getCurrentLyricView() != null) {
                        View lyricView = getMusicTabLayout().getLyricViewDelegate().getCurrentLyricView();
                        LyricData data = playerPresenter.getLyricData2(lyricView);
                        if (data == null || data.getWords() == null || data.getWords().length <= 1) {
                            return;
                        }
                    }

                    LyricData lyricData = LyricManager.getInstance().getCurrentLyricData();
                    if (lyricData != null && lyricData.getWords() != null && lyricData.getWords().length <= 1) {
                        return;
                    }
                    // The action always targets the multiple-line view, whichever view the checks
                    // above read.
                    View lyricView = getMusicTabLayout().getLyricViewDelegate().getMultipleLineView();
                    BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.LYRIC_LONG_CLICK));
                    showLyricForView(lyricView, playerPresenter.getLyricData2(lyricView), type);
                }
            });
        } else {
            getMusicTabLayout().getLyricViewDelegate().setCellLongClickListener(null);
        }
    }

    /**
     * Page 1 sets panel mode 3 and page 2 sets mode 4. Every other position, including 0, takes
     * its mode from the current background style.
     */
    private void updateListenPanelMode(int pos) {
        PlayerListenPanel listenPanel = getListenPanel();
        if (listenPanel != null) {
            if (pos == 1) {
                listenPanel.setListenPanelMode(3);
            } else if (pos == 2) {
                listenPanel.setListenPanelMode(4);
            } else {
                updateListenPanelByType(PlayerSettings.getCurrentStyle());
            }
        }
    }

    /**
     * The three album styles map to panel mode 2, and every other style maps to mode 3.
     */
    private void updateListenPanelByType(PlayStateHolder.BackgroundStyle style) {
        PlayerListenPanel listenPanel = getListenPanel();
        if (listenPanel != null) {
            switch (style) {
                case Album:
                case Album_SQUARE_BIG:
                case Album_SQUARE_SMALL:
                    listenPanel.setListenPanelMode(2);
                    break;
                default:
                    listenPanel.setListenPanelMode(3);
                    break;
            }

        }
    }

    /**
     * 初始化左右滑动切换标签组件
     */
    private void initSwipeTabViewPager() {
        swipeTabLayout = (PlayerSwipeTabViewPagerLayout) $(com.zaltatro.android.remix.R.id.lgb);
        swipeTabLayout.setup(this, new BasePageDelegate.PageCallback() {

            @Override
            public void onPageChanged(int position) {
                try {
                    //埋点
                    DataCollector.getInstance().track(this);
                } catch (Throwable e) {
                }
                handlePageSelected(position);
            }

            public void handlePageSelected(int position) {

                // The position and tab name are stored in the shared settings before the rest of
                // the page-change work reads them. Any page other than 0 also hides the portrait
                // clip.
                PlayerSettings.switchCount = position;
                PlayerSettings.userTag = swipeTabLayout.getCurrentItemName();

                if (position == 0) {
                    getFuncDelegate().setScrollEnabled(true);
                    updatePlayState(true);
                } else {
                    getFuncDelegate().setScrollEnabled(false);
                    updatePlayState(false);
                    SoclipPortraitManager.getInstance().setVisibleToUser(false);
                }

                // The landscape state changes only when the contribute player is ready. Page 0
                // clears it, and page 1 sets it only when there are three pages; any other case
                // leaves it as it was.
                if (ContributeBtnManager.isSupportSvMode()) {
                    if (position == 0) {
                        playerPresenter.updateLandscapeState(false);
                    } else if (position == 1 && swipeTabLayout.getViewPagerCount() == 3) {
                        playerPresenter.updateLandscapeState(true);
                    }
                }
                if (DebugLog.DEBUG) {
                    DebugLog.log("PlayerFragment", "mPlayerSwipeTabViewPagerLayout --> onPageSelected: position" + position);
                }

                updateListenPanelMode(position);
                // Event type 1 carries the page count and hasCustomSkin, which is true only while
                // a drag reported through the state-1 callback is under way.
                EventBus.getDefault().post(new PlayerSwipeTabViewPagerLayout.SwipeTabEvent((short) 1, position, hasCustomSkin, swipeTabLayout.getViewPagerCount()));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("PlayerFragment", "mPlayerSwipeTabViewPagerLayout -->onPageScrolled: position" + position + " positionOffset=" + positionOffset + " positionOffsetPixels=" + positionOffsetPixels);
                }
                BottomFuncView bottomFuncView = PlayerFragment.this.getBottomFuncView();
                CtrlFuncView ctrlFuncView = PlayerFragment.this.getCtrlFuncView();
                PlayerMusicTabLayout playerMusicTabLayout = PlayerFragment.this.getMusicTabLayout();
                PlayerRealLyricLayout realLyricLayout = PlayerFragment.this.getFakeTopLyricLayout();
                View topPopLayout = PlayerFragment.this.getTopPopLayout();
                PlayerFloatingButtonLayout floatingButtonLayout = PlayerFragment.this.getFloatingButtonLayout();
                View tab_right_container = PlayerFragment.this.getMusicTabLayout().getPlayerFloatingButtonLayout().getRightContainer();

                if (position == 1) {
                    if (ContributeBtnManager.isSupportSvMode() && swipeTabLayout != null && swipeTabLayout.getViewPagerCount() == 3) {
                        float alpha = 0;
                        // The fade runs linearly over the first half of the swipe and then stays
                        // at 0. Offset 0 gives 1, 0.25 gives 0.5, and 0.5 or more gives 0.
                        if (positionOffset < 0.5) {
                            alpha = 1 - positionOffset * 2;
                        }
                        if (ctrlFuncView != null) {
                            ctrlFuncView.setVisibility(View.VISIBLE);
                            ctrlFuncView.setAlpha(alpha);
                        }
                        if (realLyricLayout != null) {
                            realLyricLayout.setVisibility(View.VISIBLE);
                            realLyricLayout.setAlpha(alpha);
                        }
                        if (tab_right_container != null) {
                            tab_right_container.setVisibility(View.INVISIBLE);
                        }
                        if (floatingButtonLayout != null) {
                            floatingButtonLayout.refreshVisibility();
                            floatingButtonLayout.setAlpha(alpha);
                        }
                        playerPresenter.setTitleAlpha2(alpha);
                        if (bottomFuncView != null) {
                            bottomFuncView.setVisibility(View.INVISIBLE);
                        }
                        if (topPopLayout != null) {
                            topPopLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (bottomFuncView != null) {
                            bottomFuncView.setVisibility(View.INVISIBLE);
                        }
                        if (ctrlFuncView != null) {
                            ctrlFuncView.setVisibility(View.INVISIBLE);
                        }
                        if (realLyricLayout != null) {
                            realLyricLayout.setVisibility(View.INVISIBLE);
                        }
                        if (floatingButtonLayout != null) {
                            floatingButtonLayout.setVisibility(View.INVISIBLE);
                        }
                        playerPresenter.setTitleAlpha2(0);
                    }

                } else if (position == 2) {
                    if (bottomFuncView != null) {
                        bottomFuncView.setVisibility(View.INVISIBLE);
                    }
                    if (ctrlFuncView != null) {
                        ctrlFuncView.setVisibility(View.INVISIBLE);
                    }
                    if (realLyricLayout != null) {
                        realLyricLayout.setVisibility(View.INVISIBLE);
                    }
                    if (floatingButtonLayout != null) {
                        floatingButtonLayout.setVisibility(View.INVISIBLE);
                    }
                    playerPresenter.setTitleAlpha2(0);

                } else if (position == 0) {
                    // The float ad is hidden as soon as the swipe away from page 0 has started,
                    // and shown again only at an offset of exactly 0.
                    if (positionOffset > 0) {
                        floatAdLayout.setVisibility(View.GONE);
                    } else {
                        floatAdLayout.setVisibility(View.VISIBLE);
                    }
                    if (ContributeBtnManager.isSupportSvMode() && swipeTabLayout != null && swipeTabLayout.getViewPagerCount() == 3) {
                        float degree = 0;
                        // The fade here depends on direction. If the current index is 0, degree
                        // stays 0 until the halfway point and then rises to 1, so offset 0.75
                        // gives 0.5. Otherwise it reaches 1 by halfway, so offset 0.25 gives 0.5,
                        // and it stays 1 after that.
                        if (swipeTabLayout.getCurrentIndex() == 0) {
                            if (positionOffset >= 0.5) {
                                degree = (positionOffset - 0.5F) * 2;
                            }
                        } else {
                            if (positionOffset <= 0.5) {
                                degree = positionOffset * 2;
                            } else {
                                degree = 1;
                            }
                        }
                        float alpha = 1 - degree;

                        // Only the bottom row and the right container scale the fade by the
                        // overlay alpha; alpha 0.5 with overlay 0.8 gives 0.4. The top pop layout
                        // takes the unscaled alpha. Controls, floating buttons, lyrics and title
                        // stay fully opaque in this three-page case.
                        float contributeBtnAlpha = alpha * PlayerSettings.getOverlayAlpha();

                        if (bottomFuncView != null) {
                            bottomFuncView.setVisibility(View.VISIBLE);
                            bottomFuncView.setAlpha(contributeBtnAlpha);
                        }
                        if (tab_right_container != null) {
                            tab_right_container.setVisibility(View.VISIBLE);
                            tab_right_container.setAlpha(contributeBtnAlpha);
                        }
                        if (topPopLayout != null) {
                            topPopLayout.setVisibility(View.VISIBLE);
                            topPopLayout.setAlpha(alpha);
                        }
                        if (ctrlFuncView != null) {
                            ctrlFuncView.setVisibility(View.VISIBLE);
                            ctrlFuncView.setAlpha(1);
                        }
                        if (floatingButtonLayout != null) {
                            floatingButtonLayout.refreshVisibility();
                            floatingButtonLayout.setAlpha(1);
                        }
                        if (realLyricLayout != null) {
                            realLyricLayout.setVisibility(View.VISIBLE);
                            realLyricLayout.setAlpha(1);
                        }
                        playerPresenter.setTitleAlpha2(1);
                    } else {
                        float alpha = 0;
                        if (positionOffset < 0.5) {
                            alpha = 1 - positionOffset * 2;
                        }
                        if (bottomFuncView != null) {
                            bottomFuncView.setVisibility(View.VISIBLE);
                            // In this branch the bottom row is capped by the overlay alpha rather
                            // than scaled by it: min(0.5, 0.8) gives 0.5.
                            bottomFuncView.setAlpha(Math.min(alpha, PlayerSettings.getOverlayAlpha()));
                        }
                        if (playerMusicTabLayout != null) {
                            playerMusicTabLayout.setPageChangeTranslationY(0);
                        }
                        if (ctrlFuncView != null) {
                            ctrlFuncView.setVisibility(View.VISIBLE);
                            ctrlFuncView.setAlpha(alpha);
                        }
                        if (floatingButtonLayout != null) {
                            floatingButtonLayout.refreshVisibility();
                            floatingButtonLayout.setAlpha(alpha);
                        }
                        if (realLyricLayout != null) {
                            realLyricLayout.setVisibility(View.VISIBLE);
                            realLyricLayout.setAlpha(alpha);
                        }
                        playerPresenter.setTitleAlpha2(alpha);
                    }

                }
            }

            @Override
            public void onPageSelected(int state) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("PlayerFragment", "mPlayerSwipeTabViewPagerLayout -->onPageScrollStateChanged: state=" + state);
                }
                // 1: the user started dragging
                if (state == 1) {
                    hasCustomSkin = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("PlayerFragment", "mPlayerSwipeTabViewPagerLayout -->mPlayerSwipeTabViewPagerLayout --> onPageSelectedAfterAnimation: position" + position);
                }
                // This runs on every call, so the flag stays true only between a state-1 callback
                // above and the next call here.
                hasCustomSkin = false;
            }

            @Override
            public void onTabClicked(int position) {
                EventBus.getDefault().post(new PlayerSwipeTabViewPagerLayout.SwipeTabEvent((short) 2, position, swipeTabLayout.getViewPagerCount()));
                LongAudioStatsReporter.reportTabClick(swipeTabLayout.getTabTitle(position));
            }
        });

        // Initial state: panel mode comes from the background style, title alpha starts at 1.0,
        // and the lyric long-press handler is enabled.
        updateListenPanelMode(0);

        getMusicTabLayout().setOnGlobalLayoutListener(new LyricTabListener());

        PlayerEventBus.post(new TopAlphaEvent((short) 16, 1.0F));

        setLyricListenerEnabled(true);
        getMusicTabLayout().getLyricViewDelegate().setLyricDataLoadListener(new BaseLyricView.OnLyricDataLoadListener() {

            @Override
            public void onLyricDataLoaded(LyricData lyricData) {
                if (lyricData != null) {
                    final List<LyricTextType> lyricLanguages = lyricData.getLanguageTypes();
                    // The language list is captured before posting. The post runs the UI updates
                    // on the main thread whichever thread delivers the callback.
                    new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            applyLyricLanguage(lyricLanguages, resolveLyricLanguage(lyricLanguages));
                            updateLanguageListView(lyricLanguages);
                            // The language trace fires only when the bubble can show, initParams
                            // returns false, blur level is 1 and the fragment is showing.
                            if (lyricSelectView.canShowBubble() && !swipeTabLayout.initParams() && PlayerSettings.blurLevel == 1 && isPlayerFragmentShowing()) {
                                traceLyricLanguage();
                            }
                            // The bubble view is passed only at blur level 1; at other levels the
                            // toggle gets null.
                            LyricSelectView bubbleView = PlayerSettings.blurLevel == 1 ? lyricSelectView : null;
                            toggleLyricSelect(bubbleView);
                            loadCurrentLyric();
                        }
                    });
                } else {
                    // Without lyric data, only the original language is offered.
                    List<LyricTextType> types = new ArrayList<>(1);
                    types.add(LyricTextType.Origin);
                    updateLanguageListView(types);
                }
                // This event is posted at once on the calling thread, so it can arrive before the
                // posted language update has run.
                EventBus.getDefault().post(new PlayerEvents.LyricViewEvent((short) 31));
            }
        });
        getMusicTabLayout().getLyricViewDelegate().setLyricMakerClickListener(new PlayerMusicLyricViewDelegate.LyricMakerClickListener() {

            @Override
            public void onLyricMakerClick(ArrayList<LyricAuthorBean> lyricMakerAuthors, int lyricId) {
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.LYRIC_MAKER_CLICK).setSh(PlaybackServiceUtil.getCurrentHashValue()));
                startLyricContributor(lyricMakerAuthors, lyricId);
            }
        });
    }

    private void loadCurrentLyric() {
        final String hashId = AvatarIpcFacade.getAvatarName();
        if (TextUtils.isEmpty(hashId))
            return;
        Observable.just(hashId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, LyricInfo>() {

                    @Override
                    public LyricInfo call(String hashId) {
                        return LyricInfoDao.queryByHash(hashId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LyricInfo>() {

                    @Override
                    public void call(LyricInfo lyricInfo) {
                        getMusicTabLayout().getLyricViewDelegate().setLyricAuthors(buildLyricAuthors(lyricInfo));
                        String copyRight = buildCopyrightText(lyricInfo);
                        getMusicTabLayout().getLyricViewDelegate().setCopyRightText(copyRight);
                    }
                });
    }

    /**
     * Returns at most three authors in a fixed order: the first of type 0, 1 or 4, then the first
     * of type 2, then the first of type 3. All others are dropped, and ties go to list order. For
     * types [3, 2, 2, 1] the result is [1, first 2, 3]. Null info or an empty author list gives an
     * empty list, never null.
     */
    private ArrayList<LyricAuthorBean> buildLyricAuthors(LyricInfo lyricInfo) {
        ArrayList<LyricAuthorBean> authorBeans = new ArrayList<LyricAuthorBean>();
        if (lyricInfo == null) {
            return authorBeans;
        }
        List<LyricAuthorBean> lyricAuthors = lyricInfo.getAuthors();
        if (lyricAuthors == null || lyricAuthors.size() == 0) {
            return authorBeans;
        }

        for (LyricAuthorBean author : lyricAuthors) {
            if (author.getAuthorType() == 0 || author.getAuthorType() == 1 || author.getAuthorType() == 4) {
                authorBeans.add(author);
                break;
            }
        }
        for (LyricAuthorBean author : lyricAuthors) {
            if (author.getAuthorType() == 2) {
                authorBeans.add(author);
                break;
            }
        }
        for (LyricAuthorBean author : lyricAuthors) {
            if (author.getAuthorType() == 3) {
                authorBeans.add(author);
                break;
            }
        }
        return authorBeans;
    }
    private View contentRootView;
    private TaskScheduler taskScheduler;
    private PlayerPageState pageState;
    private String ccPlayTag;
    private boolean isViewReady = false;
    private int pendingTabIndex = -1;
    private TipPopup tipsPopup = null;
    private String lastLyricHash = null;
    private boolean isPendingRefresh = false;
    private boolean canShowGuide = true;

    private String buildCopyrightText(LyricInfo lyricInfo) {
        if (lyricInfo == null) {
            return "";
        }
        boolean isKSong = lyricInfo.getType() == 1;

        if (isKSong) {
            String composed = lyricInfo.getAuthorNames();
            if (!TextUtils.isEmpty(composed)) {
                String[] authors = composed.split(";");
                StringBuilder sb = new StringBuilder();
                for (String author : authors) {
                    sb.append(author).append("");
                }
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString() + "版权所有，翻唱翻录必究";
            }
        }

        return "";
    }

    private void startLyricContributor(ArrayList<LyricAuthorBean> lyricAuthorbeans, int authorIndex) {
        if (!DisplayUtils.isAvailable(getContext())) {
            showToast(com.zaltatro.android.remix.R.string.c1l);
        } else {
            if (!UserPrefs.hasValidUser()) {
                StatisticsReporter.trace(EasyTraceKeys.LYRIC_CONTRIBUTOR_LOGIN);
                KGSystemUtil.startLoginFragment(getContext(), false, "");
            } else {
                Bundle options = new Bundle();
                options.putParcelableArrayList("key_lyric_author_list", lyricAuthorbeans);
                options.putParcelable("key_lyric_data", getFullLyricData());
                options.putString("key_song_hash", PlaybackServiceUtil.getCurrentHashvalue());
                options.putInt("key_author_index", authorIndex);
                String composeName = PlaybackServiceUtil.getDisplayName();
                String songName, singerName;
                songName = singerName = null;
                if (!TextUtils.isEmpty(composeName)) {
                    singerName = SongNameParser.parse(composeName)[0];
                    songName = SongNameParser.parse(composeName)[1];
                }
                options.putString("key_song_name", songName);
                options.putString("key_singer_name", singerName);
                startFragment(LyricContributorFragment.class, options);
            }
        }
    }

    private boolean isNormalPlayMode() {
        return LongAudioUtils.isLongAudioPlaying() == false
                && PlaybackServiceUtil.isSpecialRadioMode() == false
                && PlaybackServiceUtil.isExternalPlayMode() == false
                && PlayerSettings.blurLevel != 3;
    }

    public boolean canUseTabSwipe() {
        BackgroundStyle mode = PlayerSettings.getCurrentStyle();
        return mode != BackgroundStyle.Run
                && mode != BackgroundStyle.DRIVE
                && mode != BackgroundStyle.SoClip
                && (PlayerSettings.blurLevel == 2)
                && !PlayerSettings.isRestricted()
                && !PlayerSettings.isCcPlayFlag()
                && !SoclipPortraitManager.getInstance().isRenderStarted()
                && playerPresenter.getTabController().isReady()
                && swipeTabLayout.initParams()
                && !playerPresenter.getLyricPresenter().isShowing();
    }

    public void stopPlayerAnimation() {
        if (playerPresenter != null) {
            playerPresenter.getAnimationController().stop();
        }
    }

    /**
     * 如果Tab初始化了就切到默认页面
     */
    public void runAfterTabReset(Runnable task) {
        if (swipeTabLayout.initParams()) {
            swipeTabLayout.setCurrentItem(0);
            if (null != task) {
                swipeTabLayout.postDelayed(task, 400);
            }
        } else if (task != null) {
            task.run();
        }
    }

    public void updateFloatingPanel(boolean state) {
        if (!LongAudioUtils.isLongAudioPlaying() && !PlaybackServiceUtil.isExternalPlayMode()
                && !PlaybackServiceUtil.isSpecialRadioMode()) {
            AdManager.getInstance().setEnabled(!state);
        }
    }

    private void callPlayerSafely() {
        try {
            playerPresenter.syncPlayState();
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(11679236, e);
            e.printStackTrace();
        }
    }

    public void refreshSoclipState() {
        if (LongAudioUtils.isLongAudioPlaying()) {
            return;
        }
        if (!PlaybackServiceUtil.isAudioInfoAvailable()) {
            return;
        }
        AudioInfoLoader.getInstance().refresh();
    }

    public void requestPointSongEntrance() {
        if (DebugLog.isDebug) {
            DebugLog.debug("", "去查询要不要显示点歌入口：");
        }

        if (3 == PlayerSettings.blurLevel) {
            if (DebugLog.isDebug) {
                DebugLog.debug("", "是全屏不去查==");
            }
            return;
        }

        PlayerEventBus.post(new PlayerCallbackEvent((short) 4,
                new BackgroundTask<Integer>(new Integer[0]) {
                    @Override
                    public void onResult(Object... params) {
                        ParamsChecker.check(params);
                        String song_name = ArgumentUtils.cast(params[0]);
                        String singer_name = ArgumentUtils.cast(params[1]);

                        if (DebugLog.isDebug) {
                            DebugLog.debug("", "" + song_name);
                        }
                        FxAvailableSongsManager.getInstance().query(song_name, singer_name);
                    }
                }));
    }

    public void setLyricEnabled(boolean enable) {
        if (DebugLog.isDebug) {
            DebugLog.trace("");
        }
        playerPresenter.getLyricPresenter().setEnabled(enable);
    }

    public void onEventMainThread(PlaceholderState event) {
        if (isFragmentActive() || isActive) {
            playerPresenter.getLyricPresenter().refresh();
        }
    }

    private void updateLyricViewSelection(boolean isRequestLanguage) {

        if (lyricSelectView != null && lyricLanguage != lyricSelectView.getLanguage()) {
            lyricSelectView.setLanguage(lyricLanguage);
        }

        View contentView = getContentView();
        LyricSelectView selectView = null;

        //歌詞語言 buttun
        if (contentView != null && isRequestLanguage && (PlayerSettings.blurLevel == 1)) {
            List<LyricTextType> types;
            if (contentView instanceof MultipleLineLyricView) {
                types = ((MultipleLineLyricView) getContentView()).getCanUseType();
            } else if (contentView instanceof BaseLyricView) {
                types = ((BaseLyricView) getContentView()).getCanUseType();
            } else {
                types = null;
            }

            try {
                updateLanguageListView(types);
                if (types != null && types.size() > 1) {
                    selectView = lyricSelectView;
                    traceLyricLanguage();//统计语言类型
                }
            } catch (Exception e) {
                DebugLog.error(e);
            }
        }
        toggleLyricSelect(selectView);
    }

    public void switchPlayMode(String mode) {
        if (DebugLog.isDebug)
            DebugLog.debug("", "switchPlayMode cur=:" + PlayerSettings.channelMode + "//new=" + mode);
        if (!(mode == null || !PlayerSettings.setChannelMode(mode))) {
            playerPresenter.onModeChanged(mode);
            onPlayModeChanged(mode);
        }
    }

    /**
     * 播放模式改变时
     */
    public void onPlayModeChanged(String newPlayMode) {
        if ("LongAudio".equals(lastPlayMode) && !newPlayMode.equals("LongAudio")) {
            leaveLongAudioMode();
        } else if (!"LongAudio".equals(lastPlayMode) && newPlayMode.equals("LongAudio")
                && !LongAudioUtils.isLongAudioPlaying()) {
            resetPlayerViewsForLongAudio();
        }
        lastPlayMode = newPlayMode;
    }

    private void refreshLongAudioMode() {
        if (LongAudioUtils.isLongAudioPlaying()) {
            resetPlayerViewsForLongAudio();
            refreshSoclipState();
        } else {
            restoreFuncAvatarType();
        }
    }

    private void leaveLongAudioMode() {
        getMusicTabLayout().getLyricViewDelegate().restoreLyric();
        getMusicTabLayout().getLyricViewDelegate().refreshLyric();

        if (isMiniPlayer) {
            isMiniPlayer = false;
            switchSvTab(true, true, 9);
        }
        restoreFuncAvatarType();
    }

    public void setDelegateEnabled(boolean delegateEnabled) {
        isAutoScroll = delegateEnabled;
        getDelegate().setSlideEnabled(this, delegateEnabled);
    }

    public boolean isDelegateEnabled() {
        return isAutoScroll;
    }

    /** The play controls take no touches while a panel covers them (the effect and speed panel). */
    public void setControlsEnabled(boolean enabled) {
        CtrlFuncView ctrl = getCtrlFuncView();
        if (ctrl != null) {
            for (View v : new View[]{ctrl.playButton, ctrl.prevButton, ctrl.nextButton, ctrl.progressSeekBar}) {
                if (v != null) {
                    v.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * 恢复封面类型
     */
    private void restoreFuncAvatarType() {
        if (!LongAudioUtils.isLongAudioPlaying() && PlayerStateUtils.hasSavedAvatarType()) {
            BackgroundStyle avatarType = PlayerStateUtils.restoreAvatarType();
            PlayerStateUtils.clearSavedAvatarType();
            if (BackgroundStyle.Album_SQUARE_SMALL != avatarType)
                onModeSelected(avatarType);
        }
    }

    private void resetPlayerViewsForLongAudio() {
        PlayerStateUtils.saveAvatarType();
        if (PlayerSettings.getCurrentStyle() != BackgroundStyle.Album_SQUARE_SMALL) {
            onModeSelected(BackgroundStyle.Album_SQUARE_SMALL);
        }
        EventBus.getDefault().post(new PlayerTopMvView.MvEvent((short) 1, 8, 0L));
        EventBus.getDefault().post(new PlayerAccCompanyView.PlayerEvent((short) 2, false));
        EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 13));
    }

    private void updateDefaultLyricMsg(boolean hasLyric) {

        View view = getLyricView();
        String msg;
        if (hasLyric) {
            msg = getResources().getString(com.zaltatro.common.R.string.kg_playingbar_default_loading_lrc);
        } else {
            msg = getResources().getString(com.zaltatro.android.remix.R.string.bqd);
        }

        if (view != null && view instanceof FixLineLyricView)
            ((FixLineLyricView) view).setDefaultMsg(msg);
        EventBus.getDefault().post(new PlayerRunPresenter.RunEvent((short) 17, msg));
        if (isLyricSwitching)
            EventBus.getDefault().post(new PlayerRunPresenter.RunEvent((short) 1,
                    (getResources().getString(com.zaltatro.android.remix.R.string.bqd))));
    }

    public void onEventMainThread(PlayerRefreshEvent event) {
        if (PlayerSettings.getCurrentStyle() != BackgroundStyle.SoClip) {
            onModeSelected(PlayStateHolder.fromKey(""));
        }
    }

    public void onEventMainThread(PlayStateEvent event) {
        onModeSelected(event.getAvatarType());
    }

    public void onEventMainThread(RadioStateEvent event) {
        if (event.getWasRunning()) {
            SettingPreferences.getInstance().saveAvatarValue(PlayStateHolder.getDefault().value);

            if (PlayerSettings.isTabSwitchable()) {
                swipeTabLayout.setCurrentItem(0, false);
            }

            if (event.getUserInitiated()) {
                playerPresenter.resetViews();
                showPlayerViews();
                getMusicTabLayout().dismissRunMode();
            }
            isEqEnabled = true;
            percentLayout.setBackgroundColor(0xff999999);
            updatePlayStateBroadcast();
        } else {
            if (event.getPlaying()) {
                switchPlayMode(PlayerUtils.getPlayContentModeInfo().modeName);
                playerPresenter.postCtrlFuncEvent(false, PlaybackServiceUtil.getPlayMode());
                playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                playerPresenter.updatePlayState();
                refreshModeViews();
                if (BitmapUtils.isValid(albumBitmap)) {
                    showBlurBitmap(albumBitmap);
                }
            }
            onModeSelected(PlayStateHolder.fromValue(SettingPreferences.getInstance().getSavedAvatarValue()));
        }
    }

    public void onModeSelected(BackgroundStyle mode) {
        BackgroundStyle cur;
        cur = PlayerSettings.getCurrentStyle();
        if (DebugLog.isDebug)
            DebugLog.info("PlayerFragment", "onModeSelected: curAvatarType=" + cur + " targetAvatarType=" + mode);
        if (cur != mode) {
            if ((mode == BackgroundStyle.Run || !LongAudioUtils.isLongAudioRestricted()
                    || mode == BackgroundStyle.Album_SQUARE_SMALL)) {

                if (mode == BackgroundStyle.Run || mode == BackgroundStyle.DRIVE) {
                    stopPlayerAnimation();
                } else {
                    DiscoveryHelper.getInstance().release();
                }

                if (mode == BackgroundStyle.DRIVE) {
                    if (PlaybackServiceUtil.isDriveBlocked()) {
                        ToastUtils.show(getContext(), "");
                    } else {
                        NavigationMoreUtils.startDriveMode(this, "");
                    }
                    return;
                }

                if (SoclipPortraitManager.getInstance().isSupported()) {
                    if (mode != BackgroundStyle.SoClip) {
                        SoclipPortraitManager.getInstance().close();
                    } else if (!SoclipPluginUtil.getInstance().isLoadedAndRegistered()) {
                        onModeSelected(BackgroundStyle.FullScreen);
                        return;
                    } else {
                        SoclipPortraitManager.getInstance().open();
                    }
                }

                if (!"KuqunMode".equals(PlayerUtils.getPlayContentModeInfo().modeName)) {
                    if (cur == BackgroundStyle.Run) {
                        getMusicTabLayout().dismissRunMode();
                    } else if (mode == BackgroundStyle.Run) {
                        getMusicTabLayout().enterRunMode();
                    }

                    if (mode == BackgroundStyle.Run) {
                        if (cur != BackgroundStyle.Run) {
                            SettingPreferences.getInstance().saveAvatarValue(cur.value);
                        }
                    } else {
                        SettingPreferences.getInstance().saveAvatarValue(mode.value);
                    }
                }

                PlayerSettings.setCurrentStyle(mode);
                SettingPreferences.getInstance().writeAll(mode);

                SettingPreferences.getInstance().setAlbumScreenAvatarDftPre(cur);

                TrackOperation trace;
                trace = new TrackOperation();
                switch (mode) {
                    case FullScreen:
                        trace.trace(EasyTraceEvent.FULLSCREEN_SELECTED, "");
                        // 不 break，继续走下面的
                    case SoClip:
                        playerPresenter.setTopViewVisibility(8);
                        updatePlayState(true);
                        break;
                    case Album:
                    case Album_SQUARE_BIG:
                    case Album_SQUARE_SMALL:
                        trace.trace(EasyTraceEvent.ALBUM_SELECTED, "");
                        playerPresenter.setTopViewVisibility(8);
                        updatePlayState(true);
                        break;
                    case None:
                        trace.trace(EasyTraceEvent.NONE_SELECTED, "");
                        playerPresenter.setTopViewVisibility(8);
                        updatePlayState(true);
                        break;
                    case Run:
                        trace.trace(EasyTraceEvent.RUN_SELECTED, "");
                        getSwipeTabViewPager().setCurrentItem(0);
                        playerPresenter.setTopViewVisibility(8);
                        updatePlayState(false);
                        break;
                    default:
                        break;
                }
                updateListenPanelByType(mode);
                updatePlayMode();
                playerPresenter.getTabController().onAvatarTypeChanged(mode);
                PlayerEventBus.post(new PlayerPresenter.PlayerEvent((short) 51));
                return;
            }
        }
    }

    private void showPlayerViews() {
        if (!PlaybackServiceUtil.isSpecialRadioMode() && swipeTabLayout.getCurrentIndex() == 0) {
            PlayerUtils.showViews(new View[]{getBottomFuncView()});
        }
        PlayerUtils.showViews(new View[]{getFakeTopLyricLayout(), getFloatingButtonLayout()});
        swipeTabLayout.setSlidingEnabled(true);
    }

    private void hidePlayerViews() {
        PlayerUtils.hideViews(new View[]{getBottomFuncView()});
        PlayerUtils.hideViews(getFakeTopLyricLayout(), getFloatingButtonLayout());
        swipeTabLayout.setSlidingEnabled(false);
    }

    public void reportLyricStatistics() {
        KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        String keysWord = musicWrapper == null ? "" : musicWrapper.getKeyword();
        String sourcePath = SourcePathTracer.create().append(keysWord + getSourcePath()).append("")
                .toString();
        MvPlayHelper.report(PlaybackServiceUtil.getCurrentSongInfo(), currentSourcePath, getCurrentFragment(),
                sourcePath, PlaybackServiceUtil.getHashvalue());
    }

    /** The menu's song detail: the playing song's own menu, with its title and singer, over the page. */
    public void showSongDetail() {
        KGSong song = PlaybackServiceUtil.getCurKGSong();
        if (song != null) {
            new com.zaltatro.android.app.flexowebview.music.SongDetailDialog(this).setSong(song);
        }
    }

    public void onLyricShown() {
        if (getMusicTabLayout() == null || getMusicTabLayout().getLyricViewDelegate().getCurrentLyricView() == null)
            return;
        View view = getMusicTabLayout().getLyricViewDelegate().getCurrentLyricView();
        LyricData lyricData = playerPresenter.getLyricData2(view);
        showLyricForView(view, lyricData, -1);
        PlayerEventBus.post(new LyricChangeEvent((short) 18));
        playerHandler.sendEmptyMessageDelayed(37, 500L);
        if (SettingPreferences.getInstance().getAppPlayLyricType() != 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LYRIC_SHOWN));
        }
    }

    public void onEventMainThread(MvStateEvent event) {
        // Reacts only when the event's mix id matches the current song. With no current song, the
        // event is ignored.
        KGSong kgSong = PlaybackServiceUtil.getCurKGSong();
        if (kgSong != null && kgSong.getMixId() == event.mixId) {
            refreshMvEntrance();
            stopAudioAd();
        }
    }

    private void setLyricTypeOrigin() {

        List<LyricTextType> types = new ArrayList<>(1);
        types.add(LyricTextType.Origin);
        if (getContentView() instanceof MultipleLineLyricView) {
            MultipleLineLyricView lyricView = (MultipleLineLyricView) getContentView();
            lyricView.getCanUseType().clear();
            lyricView.getCanUseType().addAll(types);
        }
        EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 27, types));
        updateLanguageListView(types);

    }

    private void postPlayerFuncEvent() {
        PlayerEventBus.post(new TopAlphaEvent((short) 4));
    }

    private LyricData getLyricDataFromView(View lyricView) {

        LyricData lyricData = null;
        if (lyricView == null) {
            return lyricData;
        } else if (lyricView instanceof MultipleLineLyricView) {
            lyricData = ((MultipleLineLyricView) lyricView).getLyricData();
        } else if (lyricView instanceof FixLineLyricView) {
            lyricData = ((FixLineLyricView) lyricView).getLyricData();
        } else if (lyricView instanceof BaseLyricView) {
            lyricData = ((BaseLyricView) lyricView).getLyricData();
        }

        return lyricData;
    }

    /**
     * 显示歌词语言切换选项
     */
    private void showLyricForView(View lyricView, LyricData lyricData, int id) {
        if (lyricData == null || lyricData.getLanguages() == null || lyricData.getLanguages().length <= 1) {
            return;
        }

        // 当前歌词只有一种语言时不显示
        LyricData currentLyricData = LyricManager.getInstance().getCurrentLyricData();
        if (currentLyricData != null && currentLyricData.getLanguages() != null
                && currentLyricData.getLanguages().length <= 1) {
            return;
        }

        openLyricSelector(lyricView, lyricData, id);
    }
    private FragmentReceiver broadcastReceiver;
    private boolean lyricModeEnabled;
    private TipPopup otherCoverDelegate = null;
    private volatile boolean isLoading = false;

    /**
     * Builds the intent for the lyric share screen from the current song, lyric state and singer
     * info. The author list is filtered down to the authors of the playing file, or rebuilt from
     * that file's author ids when nothing is left.
     */
    private void openLyricSelector(final View v, LyricData lyricData, int index) {
        lyricSelectIntent = new Intent(getContext(), SelectLyricActivity.class);
        int currentLinePosition = lyricData.getCurrentLine();
        // A long press on the whole lyric view has no clicked row, so the clicked index becomes -1
        // and the current row 0.
        if (v instanceof FixLineLyricView) {
            index = -1;
            currentLinePosition = 0;
        }

        lyricSelectIntent.putExtra("currentRow", currentLinePosition);
        if (lyricData.getLyricType() == 1) {
            lyricSelectIntent.putExtra("sharelrc", true);
        }

        lyricSelectIntent.putExtra("ClickedRowIndex", index);
        lyricSelectIntent.putExtra("curLanguageIsOrigin", lyricLanguage == LyricTextType.Origin);
        if (!TextUtils.isEmpty(this.currentSongInfo)) {
            // The display name splits into singer at index 0 and song at index 1.
            String singer = SongNameParser.parse(currentSongInfo)[0];
            String song = SongNameParser.parse(currentSongInfo)[1];
            lyricSelectIntent.putExtra("SongName", song);
            // An empty singer, or one equal to this fixed name, is sent as an empty SingerName.
            if (!TextUtils.isEmpty(singer) && !"\u672a\u77e5\u6b4c\u624b".equals(singer)) {
                lyricSelectIntent.putExtra("SingerName", singer);
            } else {
                lyricSelectIntent.putExtra("SingerName", "");
            }
        } else {
            lyricSelectIntent.putExtra("SongName", "");
            lyricSelectIntent.putExtra("SingerName", "");
        }
        String filename = PlaybackServiceUtil.getDisplayName();
        lyricSelectIntent.putExtra("Filename", filename);
        lyricSelectIntent.putExtra("albumAudioId", String.valueOf(PlaybackServiceUtil.getAlbumAudioId()));
        lyricSelectIntent.putExtra("HashValue", PlaybackServiceUtil.getHashvalue());
        lyricSelectIntent.putExtra("duration", PlaybackServiceUtil.getDuration());
        if (PlaybackServiceUtil.getCurKGMusicWrapper() != null) {
            lyricSelectIntent.putExtra("globalCollectionId",
                    PlaybackServiceUtil.getCurKGMusicWrapper().getGlobalCollectionId());
        }
        String url = AvatarIpcFacade.getAvatarUrl();
        List<Integer> playedAuthorInfo = null;
        // An empty avatar URL only starts a request here. The empty URL is still put in the
        // intent, because the request is not waited for.
        if (TextUtils.isEmpty(url)) {
            AvatarIpcFacade.refreshAvatar();
        }
        lyricSelectIntent.putExtra("SingerPicture", url);
        // Works on a local reference: a list created below is passed on but not kept in the field
        ArrayList<AuthorBaseInfo> authors = authorInfoList;
        if (authors != null) {
            KGFile curFile = PlaybackServiceUtil.getInnerKGFile();
            if (curFile != null) {
                playedAuthorInfo = AvatarIdResolver.resolveIds(curFile.getFileHash(), 0L, curFile.getFileName(),
                        curFile.getAudioId());
            }
            // The iterator removes from the same list object the field holds, so the filtering
            // also shortens authorInfoList. When the author ids could not be resolved, no entry is
            // removed.
            Iterator<AuthorBaseInfo> authorIterator = authors.iterator();
            while (authorIterator.hasNext()) {
                AuthorBaseInfo b = authorIterator.next();
                if (playedAuthorInfo != null) {
                    if (!playedAuthorInfo.contains(b.authorId)) {
                        authorIterator.remove();
                    }
                }
            }
        }

        if (authors == null || authors.size() == 0) {
            authors = new ArrayList<AuthorBaseInfo>();
            // Resolves the author ids only if the block above did not, so the resolver runs at
            // most once per call.
            if (playedAuthorInfo == null) {
                KGFile curFile = PlaybackServiceUtil.getInnerKGFile();
                if (curFile != null) {
                    playedAuthorInfo = AvatarIdResolver.resolveIds(curFile.getFileHash(), 0L,
                            curFile.getFileName(), curFile.getAudioId());
                }
            }
            if (playedAuthorInfo != null) {
                for (int i = 0; i < playedAuthorInfo.size(); i++) {
                    AuthorBaseInfo authorBaseInfo = new AuthorBaseInfo();
                    // Each rebuilt entry gets the current artist name, so with several ids all of
                    // them share one name.
                    authorBaseInfo.authorId = playedAuthorInfo.get(i).intValue();
                    authorBaseInfo.authorName = PlaybackServiceUtil.getArtistName();
                    authors.add(authorBaseInfo);
                }
            }
        }
        lyricSelectIntent.putParcelableArrayListExtra("author_info", authors);
        startActivity(lyricSelectIntent);
        // Recorded after the activity starts, so the flag is only set once the share screen has
        // been opened.
        SettingPreferences.getInstance().markHasLongClickShareLyric();
    }

    /**
     * Exits only while a channel is playing whose name equals the localized similar-songs label.
     * The match is on the display name, not on any id.
     */
    private void exitSimilarChannel() {
        final String similarStr = getContext().getResources()
                .getString(com.zaltatro.common.R.string.player_menu_song_similar);
        if (PlaybackServiceUtil.isPlayChannelMusic()) {
            Channel curChannel = PlaybackServiceUtil.getCurrentPlayChannel();
            if (curChannel != null && curChannel.getChannelName().equals(similarStr)) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.EXIT_SIMILAR_MODE));
                playerPresenter.exitSimilarMode();
                PlayerEventBus.post(new PlayerEvent((short) 7,
                        Integer.valueOf(com.zaltatro.common.R.string.player_menu_song_exit_similar)));
            }
        }
    }

    /**
     * contentView is shared with getSecondLyricView, so the field holds whichever view was fetched
     * last.
     */
    public View getContentView() {
        if (this.getMusicTabLayout() != null) {
            if (getMusicTabLayout() != null) {
                contentView = getMusicTabLayout().getLyricViewDelegate().getCurrentLyricView();
                return contentView;
            }
        }

        return null;
    }

    public View getFirstLyricView() {
        if (getMusicTabLayout() != null) {
            return getMusicTabLayout().getLyricViewDelegate().getMultipleLineView();
        }
        return null;
    }

    public View getSecondLyricView() {
        if (getMusicTabLayout() != null) {
            contentView = getMusicTabLayout().getLyricViewDelegate().getFixLineLyricView();
            return contentView;
        }

        return null;
    }

    public LyricData getShortLyricData() {
        return getLyricDataFromView(getSecondLyricView());

    }

    public LyricData getFullLyricData() {
        return getLyricDataFromView(getFirstLyricView());
    }

    void openInnerFileNow() {
        openInnerFile();
    }

    /**
     * Removing pending instruction 3 before sending it keeps at most one queued. Without a UI
     * handler nothing is sent and the toggle flag stays unset.
     */
    void resetLyricInstructions() {
        if (getPlayerHandler() == null)
            return;
        getInstructionHandler().removeInstructions(3);
        getInstructionHandler().sendEmptyInstruction(3);
        SettingPreferences.getInstance().setBtnLyricToggleClicked(true);
    }

    /**
     * "scale" sets zoom 1.0 and animation 2, and "highlight" sets the stored zoom rate and
     * animation 3. Any other mode only reaches the delegate and leaves the lyric view as it was.
     */
    private void applyHighlightSetting(String textHighLightMode) {
        getMusicTabLayout().getLyricViewDelegate().applyHighlightType(textHighLightMode);
        if (textHighLightMode.equals("scale")) {
            getLyricView().setTextHighLightZoom(1.0f);
            getLyricView().setAnimationType(2);
        } else if (textHighLightMode.equals("highlight")) {
            getLyricView().setTextHighLightZoom(AudioEffectPreferences.getInstance().getSlideLyricViewZoomRate());
            getLyricView().setAnimationType(3);
        }
    }

    /**
     * Unlike applyHighlightSetting, with zoom on every mode other than "scale" is treated as
     * highlight. Turning zoom off always resets to zoom 1.0 and animation 1.
     */
    private void applyLyricZoom(boolean on) {
        getMusicTabLayout().getLyricViewDelegate().applyHighlightStyle(on);
        if (on) {
        	if(AudioEffectPreferences.getInstance().getLyricAnimationType().equals("scale")){
        		getLyricView().setTextHighLightZoom(1.0f);
        		getLyricView().setAnimationType(2);
        	}else{
        		getLyricView().setTextHighLightZoom(AudioEffectPreferences.getInstance().getSlideLyricViewZoomRate());
        		getLyricView().setAnimationType(3);
        	}
        } else {
            getLyricView().setTextHighLightZoom(1.0f);
            getLyricView().setAnimationType(1);
        }
    }

    private void initFontMenu() {
        FontMenuHolder fontMenuHolder;
        // Initialization runs once, so the fragment passed on the first call stays with the
        // holder.
        if (!FontMenuHolder.isInitialized()) {
            FontMenuHolder.init(this);
        }
        fontMenuHolder = FontMenuHolder.getInstance();
        fontMenuHolder.show();
    }

    private void setLyricScale2(Boolean isLyricRotate) {
        this.getMusicTabLayout().getLyricViewDelegate().setScaleHighLight(isLyricRotate);
        if (this.getShortVideoLyricView() != null)
            getShortVideoLyricView().setLyricScale(isLyricRotate);
    }

    public void onEventMainThread(RunResultEvent v) {
        playerPresenter.onRunResult(true);
    }

    public void onEvent(MusicFeesEvent event) {
        if (event.getType() == MusicFeesEvent.TYPE_REFRESH) {
            refreshCurrentLyric();
        }
    }

    public void updatePanelStatus() {
        PlayerListenPanel panel = getListenPanel();
        // The panel has not measured its auto height yet, so the update is retried after 300 ms.
        // Removing the callback first keeps only one retry pending.
        if (panel != null && panel.getAutoHeight() == 0f && panel.isAutoHeight()) {
            panel.removeCallbacks(refreshRunnable);
            panel.postDelayed(refreshRunnable, 300);
        } else {

            boolean isLimitFree = LimitedFreeUtil.isCurrentLimitedFree();
            boolean isPartPlay = PlaybackServiceUtil.isPartialPlay();

            // The panel is hidden and no listen range is drawn when prompts are disabled, or when
            // the song is neither a partial play nor limited free.
            if (PlaybackServiceUtil.isListenPanelSuppressed() || (!isPartPlay && !isLimitFree)) {
                if (panel != null) {
                    panel.setPanelStatus(false, true);
                }
                getCtrlFuncView().setSeekRange(0.0f, 0.0f);
                if (DebugLog.isDebug)
                    DebugLog.log("listen_part_log_playpage", "updataMusicpackAdvancePrompt  setPanelStatus false");
            } else {
                if (panel != null) {
                    panel.setPanelStatus(true, true);
                }
                if (isPartPlay) {
                    long totalDuration = PlaybackServiceUtil.getTotalDuration(false);
                    HashOffset hashOffset = PlaybackServiceUtil.getHashOffset();
                    if (panel != null) {
                        panel.updatePrompt(false, HashOffset.getFreeDuration(hashOffset));
                    }
                    // The range is given as fractions of the total duration, and totalDuration > 0
                    // guards the division. For example, start 30000 and end 90000 of a 240000
                    // total give 0.125 to 0.375. A range of 0 to 0 draws nothing.
                    if (hashOffset != null && totalDuration > 0) {
                        getCtrlFuncView().setSeekRange(((float) hashOffset.getStart()) / totalDuration,
                                ((float) hashOffset.getEnd()) / totalDuration);
                    } else {
                        getCtrlFuncView().setSeekRange(0, 0);
                    }
                } else {
                    if (panel != null) {
                        panel.updatePrompt(true, 0);

                    }
                    getCtrlFuncView().setSeekRange(0, 0);
                }

                if (DebugLog.isDebug)
                    DebugLog.log("listen_part_log_playpage", "updataMusicpackAdvancePrompt  setPanelStatus true, limitedFree:" + isLimitFree + ",isSvModeOpen:" + PlayerSettings.isLongAudio());
            }
            // The seek bar may be dragged past the listen range unless sliding is limited.
            if (PlaybackServiceUtil.isListenPartPlaying()) {
                getCtrlFuncView().getSeekbar().setCanSlideOutBorder(false);
            } else {
                getCtrlFuncView().getSeekbar().setCanSlideOutBorder(true);
            }

        }
    }

    /**
     * A null song gets the no-support toast. The status query returns before any branch runs, and
     * the loading state is cleared after it either way.
     */
    public void openSongComment(final KGMusic song, int from) {
        if (song == null) {
            showToast(com.zaltatro.common.R.string.kg_comment_no_support);
            return;
        }
        String choreHash = "fc4be23b4e972707f36b8a828a93ba8a";
        String sFrom = CommentPageLauncher.pageSourceName(from);

        CommentRequest cr = new CommentRequest();
        final CommentRequest.Result one = cr.queryCommentStatus(song.getHashValue());

        clearLoadingState();
        // Only status 1 gives a usable answer. A null result or any other status gets a different
        // toast than an unsupported song does.
        if (one != null && one.status == 1) {
            if (one.supported) {
                CommentsListFragment.startWithParcel(choreHash, this,
                        song.getHashValue(),
                        null,
                        song.getSongName(),
                        3,
                        AvatarIpcFacade.getAvatarUrl(),
                        sFrom, song, null);
            } else {
                showToast(com.zaltatro.common.R.string.kg_comment_no_support);
            }
        } else {
            showToast(com.zaltatro.android.remix.R.string.c2a);
        }
    }

    public void onEvent(PlayerPageEvent event) {
        if (event != null)
            postPlayStateInstruction(event.getValue());
    }

    /**
     * Sends instruction 64 with the flag after 500 ms.
     */
    private void postPlayStateInstruction(boolean isSpPlay) {
        Instruction ins = Instruction.obtain();
        ins.what = 64;
        ins.data = isSpPlay;
        getInstructionHandler().sendInstructionDelayed(ins, 500L);
    }

    /**
     * Reports a song shown on the player page, at most once per hash. Unless forced, nothing is
     * sent when the hash is empty or already reported, the page is hidden, the menu is open, or
     * lyrics are switching or loading.
     */
    private void reportSongTrace(boolean force) {

        String hash = PlaybackServiceUtil.getCurrentHashvalue();

        if (!force) {
            if (TextUtils.isEmpty(hash) || hash.equals(currentLyricText) || !isPageVisible
                    || ((PlayerMenuController.getInstance() != null && PlayerMenuController.getInstance().isMenuVisible()))
                    || isLyricSwitching || isLoadingLyric2)
                return;
        }

        String songName = PlaybackServiceUtil.getDisplayName();
        String durationStr = String.valueOf(PlaybackServiceUtil.getDuration());
        String singerName = AvatarIpcFacade.getAvatarName();

        // "-1" stands for no singer id when there is no singer name.
        String artistId = "-1";
        if (!TextUtils.isEmpty(singerName)) {
            artistId = String.valueOf(AuthorDao.getAuthorId(singerName));
        }
        // Stored before tracing, so even a forced report suppresses later unforced repeats of the
        // same hash.
        currentLyricText = hash;
        BackgroundServiceUtil.trace(new PlayerTraceTask(KGCommonApplication.getContext(),
                EasyTraceEvent.PLAYER_PAGE_SONG_SHOW).setHash(hash).setDisplayName(songName)
                .setDuration(durationStr).setSingerId(artistId));
    }

    private void openKuqunPage() {
        isPaused = false;
        KuqunCommonNavUtil.openFragment(this, (int) PlaybackServiceUtil.getCurrentKuqunId(), "/\u64ad\u653e\u9875");
    }

    /**
     * True only while a delayed blur is pending and the style is not FullScreen.
     */
    public boolean shouldDelayBlur() {
        return blurPending2 && PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.FullScreen;
    }

    /**
     * Uses a battery level of 0.
     */
    private void updateAlbumBlur(String albumPath, boolean hasBlur) {
        updateAlbumBlur(albumPath, hasBlur, 0);
    }


    /**
     * Chooses how the background is redrawn for a new album path. An empty path,
     * "default_full_path" or hasBlur gives the blurred background. An unchanged path with no
     * favorite change redraws only the album styles. A changed path always redraws.
     */
    private void updateAlbumBlur(String albumPath, boolean hasBlur, final int batteryLevel) {
        // Cancels a delayed blur that is still pending, so an older request cannot fire after this
        // one.
        cancelTimerSubscription();
        if (floatWindowManager != null) {
            floatWindowManager.unsubscribe();
        }

        // The previous path moves into currentHash before the new one is stored. The comparison
        // below needs both values.
        currentHash = currentPath;
        currentPath = albumPath;
        String newAlbumPath = currentPath;
        String oldAlbumPath = currentHash;
        if (TextUtils.isEmpty(newAlbumPath) || newAlbumPath.equals("default_full_path") || hasBlur) {
            if (shouldDelayBlur()) {
                // Cleared before scheduling, so only the first blur after the flag is set gets
                // delayed. Later ones run at once.
                blurPending2 = false;
                // Apply the blurred background one second later on the main thread
                floatWindowManager = Observable.just(Integer.valueOf(1)).observeOn(AndroidSchedulers.mainThread())
                        .delay(1000L, TimeUnit.MILLISECONDS)
                        .subscribe(new Action1<Integer>() {

                            public void onTick(Integer t) {
                                processBlurBitmap(true, batteryLevel);
                            }

                            @Override
                            public void call(Integer n) {
                                onTick(n);
                            }
                        }, new Action1<Throwable>() {

                            // With an error action supplied, a failure in the delayed blur is
                            // dropped instead of reaching RxJava's default error handling.
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void call(Throwable n) {
                                onError(n);
                            }
                        });

            } else {
                processBlurBitmap(true, batteryLevel);
            }

        } else {
            if (newAlbumPath.equals(oldAlbumPath) && !isFavorite) {
                if (newAlbumPath.equals(oldAlbumPath)) {
                    PlayStateHolder.BackgroundStyle bc = PlayerSettings.getCurrentStyle();
                    // Only the Album style also posts state event 4. For styles other than the
                    // three album styles, nothing is redrawn.
                    if (bc == PlayStateHolder.BackgroundStyle.Album) {
                        processBlurBitmap(false, batteryLevel);
                        EventBus.getDefault().post(new PlayerStateChangedEvent(4));
                    } else if (PlayStateHolder.BackgroundStyle.Album_SQUARE_BIG == bc) {
                        processBlurBitmap(false, batteryLevel);
                    } else if (PlayStateHolder.BackgroundStyle.Album_SQUARE_SMALL == bc) {
                        processBlurBitmap(false, batteryLevel);
                    }
                }
            } else {
                processBlurBitmap(false, batteryLevel);
            }
        }
        // Traces the path stored above, whichever branch ran.
        traceSingerPhoto(currentPath);
    }

    private void applyBlur(boolean hasCustomSkin) {
        processBlurBitmap(hasCustomSkin, 0);
    }

    private void updateRunMode() {
        // The Run style keeps its own background when the ready container exists. Every other
        // style reloads the cover bitmap.
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            if (getMusicTabLayout().getRunReadyContainer() != null)
                getMusicTabLayout().getRunReadyContainer().getRunModeBg();
        } else {
            PlayerCoverBitmaps.loadCoverBitmapSafely(getContext());
        }
    }
    private boolean hasAppliedStyle = false;


    /**
     * This returns the live list, not a copy. It is null while an author load is running or when
     * no track was playing.
     */
    public List<AuthorFollowEntity> getAuthorFollowList() {
        return authorFollowList;
    }

    /**
     * Any earlier blur subscription is cancelled first, so a newer request supersedes one still in
     * flight. Decoding, blurring and APM reporting all run on the computation scheduler.
     */
    private void processBlurBitmap(final boolean isDftSource, final int apmKey) {
        blurPending2 = false;
        if (blurSubscription != null && !blurSubscription.isUnsubscribed()) {
            blurSubscription.unsubscribe();
        }

        blurSubscription = Observable.just(new Pair<>(isDftSource, apmKey))
                .subscribeOn(Schedulers.computation())
                .map(new Func1<Pair<Boolean, Integer>, Void>() {
                    public Void processBlurPair(Pair<Boolean, Integer> pair) {
                        boolean isDftSource = pair.first;
                        int apmKey = pair.second;
                        int[] screenSize = PlayerUtils.getCachedScreenSize(getContext());

                        Bitmap originBitmap = null;
                        boolean foundCover = true;
                        boolean hasSourceImage = true;
                        int apmFlags = 0;
                        DebugLog.info("PlayerFragment", "processBlurBmpAndApm-->1:" + PlayerSettings.getCurrentStyle() + "//" + isDftSource);
                        if (isDftSource) {
                            if (PlayerSettings.getCurrentStyle() == BackgroundStyle.Run) {
                                originBitmap = getMusicTabLayout().getRunReadyContainer() != null ? getMusicTabLayout().getRunReadyContainer().getRunModeBg() : null;
                            } else {
                                originBitmap = PlayerCoverBitmaps.loadCoverBitmapSafely(getContext());
                            }
                            hasSourceImage = originBitmap != null;
                        } else {
                            if (PlayerSettings.getCurrentStyle() == BackgroundStyle.Run) {
                                originBitmap = getMusicTabLayout().getRunReadyContainer() != null ? getMusicTabLayout().getRunReadyContainer().getRunModeBg() : null;
                            } else {
                                originBitmap = PlayerUtils.decodeSampledBitmapFromFile(currentPath, screenSize, false);
                                DebugLog.info("PlayerFragment", "processBlurBmpAndApm-->2:" + PlayerSettings.getCurrentStyle() + "//decodeSampledBitmapFromFile:" + originBitmap);
                            }
                            if (originBitmap != null) {
                                apmFlags |= 1;
                            }
                        }

                        // Both flags need isDftSource and are mutually exclusive. With a
                        // non-default source both stay false, so the decoded image is always used
                        // as is.
                        boolean refreshStyle = isDftSource && PlayerSettings.refreshStyle();
                        boolean isUseDefaultColor = false;
                        if (isDftSource && !PlayerSettings.refreshStyle()) {
                            isUseDefaultColor = true;
                        }


                        // backgroundBitmap is replaced only by a usable bitmap. Otherwise the
                        // previous one stays and is blurred again below, or null if none was ever
                        // set.
                        if (originBitmap != null && !originBitmap.isRecycled()) {
                            backgroundBitmap = refreshStyle ? PlayerSettings.getPlayerDefaultBitmap() : originBitmap;
                            blurPending = true;
                            isBlurBackground = isUseDefaultColor;
                        }
                        if (isViewCreated) {
                            blurBackground(backgroundBitmap, isUseDefaultColor, false);
                        }

                        if (DebugLog.enabled) {
                            DebugLog.info("PlayerFragment", "processBlurBmpAndApm-->call: isDftSource=" + isDftSource
                                    + " isUseDefaultColor=" + isBlurBackground);
                            DebugLog.info("PlayerFragment", "currentFullPath=" + currentPath + " previousFullPath=" + currentHash
                                    + " isEqual" + (currentPath != null ? currentPath.equals(currentHash) : null));
                        }
                        // foundCover is false only when refreshStyle is off and currentPath equals
                        // currentHash, or currentPath is null while currentHash is set. For
                        // example, path "/a.jpg", hash "/a.jpg" and no refresh give false. Both
                        // empty, or a changed path, give true.
                        if (TextUtils.isEmpty(currentPath) && TextUtils.isEmpty(currentHash)) {
                            foundCover = true;
                        } else if (currentPath != null && !currentPath.equals(currentHash)) {
                            foundCover = true;
                        } else if (PlayerSettings.refreshStyle()) {
                            foundCover = true;
                        } else {
                            foundCover = false;
                        }
                        // The event carries originBitmap even when backgroundBitmap was swapped
                        // for the default bitmap, so listeners see the raw source.
                        PlayerEventBus.post(new PlayerEvent((short) 20, new BackgroundResult(originBitmap, foundCover)));

                        // An apmKey of 0 means no APM session, and nothing is reported.
                        // apmDataEnum stays null for every style except refreshStyle, FullScreen
                        // and SoClip.
                        if (apmKey != 0) {
                            ApmDataEnum apmDataEnum;
                            if (PlayerSettings.refreshStyle()) {
                                apmDataEnum = ApmDataEnum.APM_TING_ALUM_PHOTO;
                            } else if (PlayerSettings.getCurrentStyle() == BackgroundStyle.FullScreen ||
                                    PlayerSettings.getCurrentStyle() == BackgroundStyle.SoClip) {
                                apmDataEnum = ApmDataEnum.APM_TING_FULLSCREEN_PHOTO;
                            } else {
                                apmDataEnum = null;
                            }

                            if (!TextUtils.isEmpty(currentPath)) {// apm data for the avatar image
                                File tempFile = new LocalFile(currentPath);
                                ApmIpcClient.addKeyValue(apmKey, "format", String.valueOf(AvatarConfig.useNetworkAvatar() ?
                                        ApmConstants.APM_LOG_FOR_NETWORK_AVATAR : ApmConstants.APM_LOG_FOR_LOCATION_AVATAR));
                                // Size is reported in KiB by integer division, so 2,500 bytes
                                // gives "2".
                                ApmIpcClient.addKeyValue(apmKey, "ss", String.valueOf(tempFile.length() / 1024L));
                            }

                            // apmFlags bits: 1 means the path decoded, 2 means hasSourceImage, 4
                            // means a default source. hasSourceImage starts true and is only
                            // reassigned on the default branch, so a non-default source always
                            // sets bit 2. A default source with a cover gives 2|4 = 6, a decoded
                            // path gives 1|2 = 3, and a failed decode gives 2.
                            if (hasSourceImage) {
                                apmFlags |= 2;
                            }

                            if (isDftSource) {
                                apmFlags |= 4;
                            }

                            ApmIpcClient.endApmData(apmKey, System.currentTimeMillis(), 18, apmDataEnum
                                    , apmFlags);
                        }

                        if (DebugLog.enabled) {
                            DebugLog.info("vz-apm-PlayerFragment", "processBlurBmpAndApm,apmKey " + apmKey);
                        }
                        return null;
                    }

                    @Override
                    public Void call(Pair<Boolean, Integer> booleanIntegerPair) {
                        return processBlurPair(booleanIntegerPair);
                    }
                }).subscribe();
    }

    private boolean isAlbumPlaying() {
        return PlayerSettings.getCurrentStyle() == BackgroundStyle.Album;
    }
    private void resetViewPager() {
        swipeTabLayout.refreshTabs();
    }

    private void postRightPageState(boolean isEnabled, boolean hasError, boolean isLoading) {
        EventBus.getDefault().post(new RightPageLayout.RightPageEvent(
                RightPageLayout.RightPageEvent.ACTION_REFRESH_CARDS, isEnabled,
                hasError, isLoading));
    }

    private void dismissTipDialog() {
        if (equalizerWidget != null && equalizerWidget.isShowing()) {
            equalizerWidget.dismiss();
        }
    }
    private void fixToggleLike() {
        Pair<Boolean, String> needTogglePair = playerPresenter.getNeedTogglePair();
        if (DebugLog.enabled) {
            if (needTogglePair == null) {
                DebugLog.debug("PlayerFragment", "fixTogglelike: needTogglePair is null");
            } else {
                DebugLog.debug("PlayerFragment", "fixTogglelike: needTogglePair.first=" + needTogglePair.first
                        + " needTogglePair.second=" + needTogglePair.second
                        + " PlaybackServiceUtil.getCurrentHashvalue()=" + PlaybackServiceUtil.getCurrentHashvalue());
            }
        }

        // This acts only while the toggle flag is set and the pair's hash still matches the
        // playing track. A pending 71 is removed before a new one is posted 500 ms later, so
        // repeated calls collapse into one.
        if (needTogglePair != null && needTogglePair.first && needTogglePair.second.equals(PlaybackServiceUtil.getCurrentHashvalue())) {
            getPlayerHandler().removeMessages(71);
            Message msg = new Message();
            msg.what = 71;
            msg.obj = needTogglePair;
            if (DebugLog.enabled) {
                DebugLog.debug("PlayerFragment", "fixTogglelike: UI_DELETE_FAV");
            }
            getPlayerHandler().sendMessageDelayed(msg, 500L);
        }
    }


    public void onEvent(final ExposureTracker event) {

        if (event != null) {
            // Nothing happens unless debugEnabled is set, though a non-null event is still
            // required.
            if (!debugEnabled) {
                return;
            }

            EventBus.getDefault().post(new PlayerLikeButtonView.LikeEvent((short) 2).setCallBack(new BaseEventBusEvent.EventBusCallback() {
                @Override
                public void onResult(Object... result) {
                    if (result != null && result[0] instanceof Boolean) {
                        // Instruction 1 is queued again only when the like button's current state
                        // differs from the state in the event. A pending one is dropped first so
                        // only one stays queued.
                        if ((((Boolean) result[0]).booleanValue()) != event.isLiked) {//last favor state not equal to gei state
                            getInstructionHandler().removeInstructions(1);
                            getInstructionHandler().sendEmptyInstruction(1);
                        }
                    }
                }
            }));
        }
    }

    private void handleFavRaise(Intent intent, PlayerFragment playerFragment) {
        if (debugEnabled) {
            String source = IntentExtras.getString(intent, "fav_raise");
            // Pending instruction 1 is always cleared, but a new one is sent only when the source
            // is not this page.
            playerFragment.getInstructionHandler().removeInstructions(1);
            if (!"PlayerFragment".equals(source)) {
                Instruction indstruction = new Instruction();
                indstruction.type = 1;
                indstruction.flag = "PlayerFragment".equals(source);
                playerFragment.getInstructionHandler().sendInstruction(indstruction);
            }
        }
    }

    /**
     * 重置作者关注
     */
    private void resetAuthorFollow(boolean isOnlyHide) {
        if (authorFollowAdapter != null && authorFollowAdapter.isShowing()) {
            authorFollowAdapter.dismiss();
        }
        // The list is cleared in place, so anyone holding the reference from getAuthorFollowList
        // sees it empty too. A hide alone leaves the entries.
        if (authorFollowList != null && isOnlyHide) {
            authorFollowList.clear();
        }
    }

    private void markAuthorsUnfollowed() {
        // An empty or null list leaves the status unchanged. Null entries are skipped.
        if (authorFollowList != null && authorFollowList.size() > 0) {
            for (AuthorFollowEntity e : authorFollowList) {
                if (e == null) {
                    continue;
                }
                e.followed = false;
            }
            getAuthorFollowHelper().setCurrentStatus(2);
        }
    }

    // status: 0 unknown, 1 followed, 2 not followed
    Pair<Integer, List<AuthorFollowEntity>> resolveFollowState(List<AuthorFollowEntity> list) {
        Pair<Integer, List<AuthorFollowEntity>> pair;

        if (DebugLog.enabled) {
            if (!com.zaltatro.common.utils.CollectionUtils.isEmpty(list)) {
                DebugLog.warn("PlayerFragment", "fetchSingerInfoAndSetFollowView return " + list.get(0).singerId);
                DebugLog.warn("PlayerFragment", "fetchSingerInfoAndSetFollowView return " + list.get(0).singerName);
            } else {
                DebugLog.debug("PlayerFragment", "fetchSingerInfoAndSetFollowView return  null");
            }
        }

        if (UserPrefs.hasValidUser()) {
            ArrayList<FollowedSingerInfo> allFollowedSingers = FollowedSingerDb.loadFollowedSingers(UserPrefs.getValidUserId());
            if (allFollowedSingers == null || allFollowedSingers.size() == 0) {
                String userId = String.valueOf(UserPrefs.getValidUserId());
                // With no local follows, the server is asked only when no follow cache exists for
                // the user. With a cache, an empty result means nothing is followed: 2 if there
                // are authors, 0 if there are none.
                if (!FollowCacheHelper.hasFollowCache(userId)) {
                    FollowedSingerResult singersResult = new MyMusicSyncHelper().fetchFollowedSingers(0);
                    // Server singers count only when getStatus() is 1. Any other reply is treated
                    // as no follows.
                    allFollowedSingers = singersResult != null && singersResult.getStatus() == 1 ? singersResult.getSingers() : null;
                } else {
                    return Pair.create(list.size() >= 1 ? 2 : 0, list);
                }
                if (allFollowedSingers == null || allFollowedSingers.size() == 0) {
                    return Pair.create(list.size() >= 1 ? 2 : 0, list);
                }
            }
            if (list.size() == 1) {
                AuthorFollowEntity authorFollowEntity = list.get(0);
                if (authorFollowEntity == null) {
                    pair = Pair.create(2, list);
                } else if ("未知歌手".equals(authorFollowEntity.singerName)
                        || "未知歌手".equals(PlaybackServiceUtil.getArtistName())) {
                    pair = Pair.create(0, list);
                } else {
                    int status = 2;
                    for (FollowedSingerInfo singerInfo : allFollowedSingers) {
                        if (singerInfo == null) {
                            continue;
                        }
                        long singerId = singerInfo.getSingerId();
                        // Ids of 0 or below never match, so an author without a valid id stays not
                        // followed.
                        if (singerId > 0L && singerId == authorFollowEntity.singerId) {
                            authorFollowEntity.followed = true;
                            authorFollowEntity.avatarUrl = singerInfo.getAvatarUrl();
                            status = 1;
                            break;
                        }
                    }
                    pair = Pair.create(status, list);
                }
            } else if (list.size() > 1) {//记录当前歌曲作者关注状态
                Map<Long, FollowedSingerInfo> singerIdMap = new HashMap<>();
                boolean isAuthorSame = false;
                for (FollowedSingerInfo singerInfo : allFollowedSingers) {
                    if (singerInfo == null) {
                        continue;
                    }
                    singerIdMap.put(singerInfo.getSingerId(), singerInfo);
                }
                for (AuthorFollowEntity entity : list) {
                    if (entity == null) {
                        continue;
                    }
                    FollowedSingerInfo singerInfo = singerIdMap.get((long) entity.singerId);
                    if (singerInfo == null) {
                        entity.followed = false;
                        isAuthorSame = true;
                    } else {
                        entity.followed = true;
                        entity.avatarUrl = singerInfo.getAvatarUrl();
                    }
                }
                pair = Pair.create(isAuthorSame ? 2 : 1, list);
            } else {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("yabin_playerFragment", "-->,curAuthorList is null");
                }
                pair = Pair.create(0, list);
            }
        } else {
            // Logged out, following cannot be checked, so this yields only 2 (known author) or 0
            // and never 1.
            pair = Pair.create(list.size() >= 1 && !"未知歌手".equals(list.get(0).singerName) &&
                    !"未知歌手".equals(PlaybackServiceUtil.getArtistName()) ? 2 : 0, list);
        }
        return pair;
    }

    private void loadAuthorFollow(final boolean isShow) {
        loadAuthorFollowAndShow(isShow, false);
    }

    private void loadAuthorFollowAndShow(final boolean isShow, final boolean refreshFloatingPanel) {
        resetAuthorFollow(isShow);
        // isDestroying stays true while this load runs and is cleared in both callbacks. If no
        // track is playing, the filter emits nothing, neither callback runs, and the flag is not
        // reset here.
        isDestroying = true;
        buildAuthorFollowObservable()
                .map(new Func1<List<AuthorFollowEntity>, Integer>() {
                    @Override
                    public Integer call(List<AuthorFollowEntity> list) {
                        if (refreshFloatingPanel) {
                            // This runs on the io thread, before follow state is resolved.
                            updateFloatingPanel(false);
                        }
                        Pair<Integer, List<AuthorFollowEntity>> pair = resolveFollowState(list);
                        // The list is published from the background thread. The field is volatile
                        // so the main-thread callback sees it.
                        authorFollowList = pair.second;
                        return pair.first;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer status) {
                        isDestroying = false;
                        // A singer-open request made during loading is served now that the list is
                        // ready.
                        if (isAuthorPanelPending) {
                            openSinger();
                        }
                        getAuthorFollowHelper().setCurrentStatus(status);
                        // The retry happens only when showing and after a failed follow. One
                        // author with status 2 goes through the bill call, several authors open
                        // the picker, and one already-followed author does nothing.
                        if (isShow && playerPresenter.isFollowFailed() && authorFollowList != null) {
                            if (authorFollowList.size() == 1 && authorFollowList.get(0) != null &&
                                    2 == status) {
                                playerPresenter.unfollowBill(authorFollowList.get(0).singerId, new BillFollowHelper.BillCallback() {
                                    @Override
                                    public void onBillResult(FollowResult result) {
                                        // Only result code 1 counts as success. Anything else
                                        // shows the failure toast.
                                        if (result == null || result.getResult() != 1) {
                                            showFailToast("关注失败");
                                        } else {
                                            if (authorFollowList != null && authorFollowList.get(0) != null &&
                                                    authorFollowList.get(0).singerId == result.getAuthorId()) {
                                                authorFollowList.get(0).followed = true;
                                            }
                                            getAuthorFollowHelper().setCurrentStatus(1);
                                            getFollowOperation().follow(PlayerFragment.this, authorFollowList.get(0), new AuthorFollowManager.FollowCallback() {
                                                @Override
                                                public void onFollowed() {
                                                    getAuthorFollowHelper().setCurrentStatus(1);
                                                }
                                            });
                                        }
                                        // The click trace is sent whether the call succeeded or
                                        // failed.
                                        BackgroundServiceUtil.trace(new PlayerTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.PLAYER_FOLLOW_CLICK)
                                                .setItem(authorFollowList.get(0).singerName)
                                                .setFo("/播放页/播放页上方")
                                                .setSvar1("关注")
                                                .setSvar2(String.valueOf(authorFollowList.get(0).singerId)));
                                    }
                                });
                            } else {
                                if (authorFollowList.size() > 1) {
                                    showAuthorList(authorFollowList, 1);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        isDestroying = false;
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Observable.just reads the current track when this method is called, on the caller's thread.
     * Only the work after it moves to the io scheduler.
     */
    private rx.Observable<List<AuthorFollowEntity>> buildAuthorFollowObservable() {
        return Observable.just(PlaybackServiceUtil.getCurKGMusicWrapper()).subscribeOn(
                Schedulers.io()).filter(new Func1<KGMusicWrapper, Boolean>() {
            @Override
            public Boolean call(KGMusicWrapper musicWrapper) {
                // The field is cleared before the null check, so it reads null for the whole load,
                // even when no track is playing.
                authorFollowList = null;
                return musicWrapper != null;
            }
        }).map(new Func1<KGMusicWrapper, List<AuthorFollowEntity>>() {
            @Override
            public List<AuthorFollowEntity> call(KGMusicWrapper musicWrapper) {
                String hashValue = musicWrapper.getHash();
                String fileName = musicWrapper.getFileName();
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug("yabin_playerFragment", "getFetchCurSingerInfoObservable-->,fileName=" + fileName);
                }
                List<Integer> authorIdList = AvatarIdResolver.resolveIds(hashValue, 0L, fileName, musicWrapper.getMusicId());
                List<AuthorFollowEntity> authorFollowList = new ArrayList<>();
                // No resolved ids give an empty list, which resolveFollowState maps to status 0.
                if (authorIdList != null && authorIdList.size() > 0) {
                    authorFollowList = new ArrayList<>(authorIdList.size());
                    for (int id : authorIdList) {
                        String authorName = AuthorDao.getAuthorName(id);
                        if (TextUtils.isEmpty(authorName)) {
                            // The local database name is used only when offline. Online, an author
                            // missing from the author table is treated as unnamed.
                            if (!NetworkUtils.isNetworkConnected(KGApplication.getContext())) {
                                authorName = KGMusicDao.queryMusic(musicWrapper.getMusicId(), hashValue).getSingerName();
                            }
                            if (TextUtils.isEmpty(authorName)) {
                                // One author with no resolvable name discards the whole list, and
                                // downstream receives null instead of a partial list.
                                return null;
                            }
                        }
                        AuthorFollowEntity followSinger = new AuthorFollowEntity();
                        followSinger.singerId = id;
                        followSinger.singerName = authorName;
                        authorFollowList.add(followSinger);
                    }
                }
                return authorFollowList;
            }
        }).doOnNext(new Action1<List<AuthorFollowEntity>>() {
            @Override
            public void call(List<AuthorFollowEntity> authorFollowList) {
                try {
                    // The track is read again here, so it may differ from the one whose ids were
                    // resolved above if playback moved on.
                    KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                    if (musicWrapper != null) {
                        loadSingerInfo(authorFollowList, musicWrapper);
                    }
                } catch (Exception e) {
                    AppUtils.reportError();
                    DebugLog.error(e);
                } finally {
                    onLoadFinished();
                    playerHandler.removeMessages(64);
                }
            }
        });
    }

    /**
     * This only acts when the author list is null or empty and the network is available; otherwise
     * it does nothing. A null wrapper still schedules message 64 but skips the singer request.
     * Null singer items are skipped. The collected ids are cached under the song id, hash and
     * singer name whenever the request returns a non-null list, even if every item was null and
     * the id list is empty.
     */
    private void loadSingerInfo(List<AuthorFollowEntity> list, KGMusicWrapper wrapper) throws Exception {
        // 作者列表为空且有网络时，重新获取歌手信息
        if ((list == null || list.size() == 0) && NetworkUtils.isNetworkAvailable(KGApplication.getContext())) {
            // Any pending message 64 is removed before a new one is sent. Repeated calls therefore
            // leave exactly one message queued, and each call restarts the 2000 ms delay.
            playerHandler.removeMessages(64);
            playerHandler.sendEmptyMessageDelayed(64, 2000L);
            if (wrapper != null) {
                SingerInfoProtocol.Request request = new SingerInfoProtocol.Request(wrapper.getSongId(),
                        wrapper.getSongHash(), wrapper.getSingerName());
                List<SingerItem> singers = SingerInfoProtocol.request(request.songHash,
                        request.singerName, request.songId);
                List<Integer> singerIds = new ArrayList<>();
                if (singers != null) {
                    for (SingerItem item : singers) {
                        if (item == null) {
                            continue;
                        }
                        AuthorFollowEntity entity = new AuthorFollowEntity();
                        entity.authorId = item.singerId;
                        entity.authorName = item.singerName;
                        singerIds.add(Integer.valueOf(item.singerId));
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(entity);
                    }
                    AvatarSingerCache.saveSingerIds(wrapper.getSongId(), wrapper.getSongHash(), singerIds,
                            wrapper.getSingerName());
                }
            }
        }
    }

    /**
     * Only events with what == 1 are handled. Position 0 turns the lyric offset on. Position 1
     * turns it off and notifies the swipe presenter, but only when short video is enabled and the
     * pager has exactly three pages. All other positions are ignored.
     */
    public void onEventMainThread(PlayerSwipeTabViewPagerLayout.SwipeTabEvent event) {
        // This returns early once the view is gone, because the handling below reaches into view
        // layouts.
        if (getView() == null) {
            return;
        }
        if (event.getWhat() == 1) {
            PlayerMusicTabLayout layout = getMusicTabLayout();
            if (layout != null) {
                // Argument 0 is cast to Integer and unboxed, so a null or non-Integer argument
                // throws here.
                int position = (Integer) event.getArgument(0);
                if (position == 0) {
                    layout.setLyricOffset(true);
                } else {
                    PlayerSwipeTabViewPagerLayout tabLayout = this.swipeTabLayout;
                    boolean hasThreePages = ContributeBtnManager.isSupportSvMode() && tabLayout != null
                            && tabLayout.getViewPagerCount() == 3;
                    if (position == 1 && hasThreePages) {
                        layout.setLyricOffset(false);
                        playerPresenter.getSwipePresenter().onPageSelected();
                    }
                }
            }
        }
    }

    /**
     * This updates the state of the first entity whose id matches; later duplicates keep their old
     * state. The presenter is refreshed only when a match was found. A null or empty list is
     * ignored.
     */
    public void onEventMainThread(AuthorStateEvent event) {
        if (CollectionUtils.isEmpty(authorFollowList)) {
            if (DebugLog.isDebug) {
                DebugLog.d("PlayerFragment", "onEventMainThread: cur author list is null");
            }
            return;
        }
        boolean changed = false;
        for (AuthorFollowEntity entity : authorFollowList) {
            if (entity != null && entity.authorId == event.authorId) {
                entity.followStatus = event.state;
                changed = true;
                break;
            }
        }
        if (changed) {
            playerPresenter.updateAuthorFollowState(authorFollowList);
        }
    }

    /**
     * The entity id is widened to long to key the followed-singer map. Entities with no entry keep
     * their current follow status. The dialog's adapter is refreshed before the presenter.
     */
    public void onEventMainThread(FollowedSingersEvent event) {
        if (event != null && event.followedSingers != null && authorFollowList != null) {
            for (AuthorFollowEntity entity : authorFollowList) {
                if (entity != null) {
                    FollowedSingerInfo info = event.followedSingers.get((long) entity.authorId);
                    if (info != null) {
                        entity.followStatus = info.getFollowStatus();
                    }
                }
            }
            // A local copy is taken so the null checks and the following use read the same
            // reference.
            AuthorFollowDialog authorFollowAdapter = this.authorFollowAdapter;
            if (authorFollowAdapter != null && authorFollowAdapter.getAdapter() != null) {
                this.authorFollowAdapter.getAdapter().notifyDataSetChanged();
            }
            playerPresenter.updateAuthorFollowState(authorFollowList);
        }
    }

    /**
     * Each instruction is removed before it is re-sent, so only one copy of each is pending. The
     * lyric and avatar broadcasts go out before the song info and controls are refreshed.
     * switchPlayMode runs before the per-mode state. Modes not listed, such as SpecialRadio, get
     * only the common refresh.
     */
    private void refreshPlayerForCurrentMode() {
        PlayerUtils.getPlayContentModeInfo().queryChannelMode(new PlayerStateCallback.OnModeCallback() {
            @Override
            public void onMode(String mode) {
                getInstructionHandler().removeInstructions(6);
                getInstructionHandler().sendEmptyInstruction(6);
                getInstructionHandler().removeInstructions(1);
                getInstructionHandler().sendEmptyInstruction(1);
                Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
                intent.putExtra("source_apm_lyric_load", 5);
                BroadcastHelper.sendBroadcast(intent);
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));
                playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                playerPresenter.refreshCurrentSong();
                refreshPlayerView();
                playerPresenter.refreshControls();
                playerPresenter.updatePlayState();
                getInstructionHandler().removeInstructions(4);
                getInstructionHandler().sendEmptyInstruction(4);
                LyricRefreshHandle.getInstance().clear();
                LyricRefreshHandle.getInstance().refresh();
                switchPlayMode(mode);
                switch (mode) {
                    case "Normal":
                        playerPresenter.postCtrlFuncEvent(false, PlaybackServiceUtil.getPlayMode());
                        playerPresenter.setSpeedVisibility(true);
                        break;
                    case "Radio":
                        Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
                        String radioName = channel != null ? channel.getName() : null;
                        playerPresenter.updateRadioChannel(radioName);
                        playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());
                        playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                        playerPresenter.setSpeedVisibility(true);
                        break;
                    case "KuqunMode":
                        playerPresenter.updateRadioName(PlaybackServiceUtil.getKuqunName(),
                                PlaybackServiceUtil.getKuqunUrl());
                        playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());
                        // In KuqunMode the mode buttons are disabled; Normal and Radio enable
                        // them.
                        playerPresenter.setSpeedVisibility(false);
                        break;
                    // LongAudio leaves the mode buttons' enabled state as it was.
                    case "LongAudio":
                        playerPresenter.postCtrlFuncEvent(PlayerModeUtils.isSpecialMode(),
                                PlaybackServiceUtil.getPlayMode());
                        break;
                }
            }
        });
    }

    /**
     * This is a lighter refresh that only updates mode buttons, radio and Kuqun info. LongAudio
     * and unlisted modes change nothing here.
     */
    private void refreshModeViews() {
        PlayerUtils.getPlayContentModeInfo().queryChannelMode(new PlayerStateCallback.OnModeCallback() {
            @Override
            public void onMode(String mode) {
                switch (mode) {
                    case "Normal":
                        playerPresenter.setSpeedVisibility(true);
                        break;
                    case "SpecialRadio":
                        playerPresenter.setSpeedVisibility(false);
                        playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());
                        break;
                    case "Radio":
                        Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
                        String radioName = channel != null ? channel.getName() : null;
                        playerPresenter.updateRadioChannel(radioName);
                        playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());
                        playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                        playerPresenter.setSpeedVisibility(true);
                        break;
                    case "KuqunMode":
                        playerPresenter.updateRadioName(PlaybackServiceUtil.getKuqunName(),
                                PlaybackServiceUtil.getKuqunUrl());
                        playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());
                        playerPresenter.setSpeedVisibility(false);
                        break;
                }
            }
        });
    }

    /**
     * The remove-then-send sequence collapses repeated calls into one pending instruction 52.
     */
    public void refreshCurrentLyric() {
        audioIdInstructor.removeInstructions(52);
        audioIdInstructor.sendEmptyInstruction(52);
    }


    /**
     * Bundles delivered to an existing instance are stored in savedState rather than replacing the
     * arguments.
     */
    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        this.savedState = args;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created before the views, the receiver and any path that reaches
        // loadSingerInfo, which posts to it.
        playerHandler = new PlayerRefHandler(this);
        initNormalLyricMode();
        // The returned handler is not used; the call obtains it before the receiver is registered
        // and instructions are queued below.
        getInstructionHandler();
        preloadAvatar();

        playStateReceiver = new FragmentReceiver(this, instanceTag);
        networkHelper = new SingerImageLoader(getContext());
        ConfigManager.getInstance().load(AppConstants.PLAYER_PAGE_CONFIG);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.dlnavolumechanged"); // 音量变化
        intentFilter.addAction("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM");
        intentFilter.addAction("com.zaltatro.android.music.playmodechanged"); // 播放模式
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged"); // 播放状态
        intentFilter.addAction("com.zaltatro.android.music.playbackcomplete"); // 播放完成
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("com.zaltatro.android.music.meta.had.changed");
        intentFilter.addAction("com.zaltatro.android.buffering_resume_play");
        intentFilter.addAction("com.zaltatro.android.cancel_buffering");
        intentFilter.addAction("com.zaltatro.android.music.music_hash_updated");
        intentFilter.addAction("com.zaltatro.android.music.listen_part_changed");
        intentFilter.addAction("com.zaltatro.android.music.ad_mode_changed");
        intentFilter.addAction("com.zaltatro.android.dj_flash_refresh");
        intentFilter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        intentFilter.addAction("com.zaltatro.android.action.download_complete");
        intentFilter.addAction("com.zaltatro.android.action.local_audio_change");
        intentFilter.addAction("com.zaltatro.android.music.playbackend");
        intentFilter.addAction("com.zaltatro.android.music.lyrloadsuccess");
        intentFilter.addAction("action_music_not_prepare");
        intentFilter.addAction("com.zaltatro.android.music.lyrstartload");
        intentFilter.addAction("com.zaltatro.android.music.lyrloadfail");
        intentFilter.addAction("com.zaltatro.android.delete_audio_over");
        intentFilter.addAction("com.zaltatro.android.update_fav_btn_state");
        intentFilter.addAction("com.zaltatro.android.action.eq.change");
        intentFilter.addAction("com.zaltatro.android.music.special_radio_mode_changed");
        intentFilter.addAction("com.zaltatro.android.action.eq.enter");
        intentFilter.addAction("com.zaltatro.android.action.playback_service_initialized");
        intentFilter.addAction("com.zaltatro.android.song.change.name.success");
        intentFilter.addAction("com.zaltatro.android.ACTION_SEEK_BAR_PROGRESS_CHANGED");
        intentFilter.addAction("com.zaltatro.android.music.avatarfullscreenrepeat");
        intentFilter.addAction("com.zaltatro.android.music.avatarchanged");
        intentFilter.addAction("com.zaltatro.android.music.queuechanged");
        intentFilter.addAction("com.zaltatro.android.reload_queue");
        intentFilter.addAction("com.zaltatro.android.play_buffering");
        intentFilter.addAction("com.zaltatro.android.action_unicom_proxy_tip");
        intentFilter.addAction("com.zaltatro.android.music.startbuffer");
        intentFilter.addAction("com.zaltatro.android.music.avatarfullscreenchanged");
        intentFilter.addAction("com.zaltatro.android.music.avatar.download.task.done");
        intentFilter.addAction("com.zaltatro.android.turn_on_loading_radio_mode");
        intentFilter.addAction("com.zaltatro.android.turn_off_loading_radio_mode");
        intentFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        intentFilter.addAction("com.zaltatro.android.dlnafunctionchange");
        intentFilter.addAction("com.zaltatro.android.action.SWITCH_TO_LOCALPLAYER");
        intentFilter.addAction("android.kugou.fm.playdata.complete.init");
        intentFilter.addAction("com.zaltatro.android.dlna_devicestate_change");
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction("com.zaltatro.android.action.ACTION_SHOW_PLAY_QUEUE");
        intentFilter.addAction("com.zaltatro.android.action.play_from_h5");
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
        intentFilter.addAction("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish");
        intentFilter.addAction("action_music_fees_buy_success");
        intentFilter.addAction("com.zaltatro.android.action.buy_music_success");
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        intentFilter.addAction("com.zaltatro.android.action.notify_refresh_climax_point");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        intentFilter.addAction("com.zaltatro.android.action.author_base_detail");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.zaltatro.android.action.net_mode_changed");
        intentFilter.addAction("com.zaltatro.android.action.kgpc_linkable_state_update");
        intentFilter.addAction("com.zaltatro.android.action.action_cross_platform_state");
        intentFilter.addAction("android.intent.action.success_add_music_to_dao");
        intentFilter.addAction("action_fetch_singer_info");
        intentFilter.addAction("com.zaltatro.android.action.clean_channel");
        intentFilter.addAction("com.zaltatro.android.player_fragment_set_calling_video_ringtone");
        // alarm 相关
        intentFilter.addAction("com.zaltatro.android.action.sleep.alarm.timer");
        intentFilter.addAction("music_alarm_stop_action");
        intentFilter.addAction("music_alarm_start_caculate_remain_time");
        intentFilter.addAction("com.zaltatro.android.action.vip_state_change");
        intentFilter.addAction("com.zaltatro.android.action.music_package_state_change");
        intentFilter.addAction("com.zaltatro.android.action.buy_music_success");
        intentFilter.addAction("com_zaltatro_android_switch_lyric_status");
        intentFilter.addAction("com.zaltatro.android.music.minilyricchanged");
        intentFilter.addAction("com.zaltatro.android.minilyric.islock");
        intentFilter.addAction("com.zaltatro.android.action.buy_vip_success");

        // The filter is complete at this point, so every action above is in place when the
        // receiver is registered.
        BroadcastHelper.registerReceiver(playStateReceiver, intentFilter);

        // These are queued without a prior remove, unlike the refresh paths, which remove each
        // instruction before sending it.
        getInstructionHandler().sendEmptyInstruction(4);
        getInstructionHandler().sendEmptyInstruction(1);
        getInstructionHandler().sendEmptyInstruction(2);
        getInstructionHandler().sendEmptyInstruction(6);
        getInstructionHandler().sendEmptyInstruction(32);
        PlayerUtils.getPlayContentModeInfo().queryChannelMode(new PlayerStateCallback.OnModeCallback() {


            @Override
            public void onMode(String state) {
                switchPlayMode(state);
                switch (state) {
                    case "Normal":
                        playerPresenter.setSpeedVisibility(true);
                        break;
                    case "Radio":
                        // Only Radio and KuqunMode store the channel mode in PlayerSettings; the
                        // other modes leave the stored value unchanged.
                        PlayerSettings.setChannelMode("Radio");
                        Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
                        // Here the radio name is set only when a channel exists. The refresh
                        // methods instead pass null for a missing channel.
                        if (channel != null) {
                            playerPresenter.updateRadioChannel(channel.getName());
                        }
                        playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());

                        playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                        playerPresenter.setSpeedVisibility(true);
                        break;
                    case "KuqunMode":
                        PlayerSettings.setChannelMode("KuqunMode");
                        // Kuqun info comes from KuqunManager when the user is a current member.
                        // Otherwise it comes from the playback service.
                        if (KuqunMemberHelper.isCurrentMember()) {
                            playerPresenter.updateRadioName(KuqunManager.getInstance().getKuqunName(),
                                    KuqunManager.getInstance().getKuqunUrl());
                        } else {
                            playerPresenter.updateRadioName(PlaybackServiceUtil.getKuqunName(), PlaybackServiceUtil.getKuqunUrl());
                        }

                        playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());
                        playerPresenter.setSpeedVisibility(false);
                        break;
                    case "SpecialRadio":
                        // 私人FM模式
                        playerPresenter.setSpeedVisibility(false);
                        playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());
                        break;
                    case "LongAudio":
                        playerPresenter.postCtrlFuncEvent(PlayerModeUtils.isSpecialMode(),
                                PlaybackServiceUtil.getPlayMode());
                        break;
                }
                // The song name is set again after the switch, so it is refreshed for every mode,
                // including Radio, which already set it.
                playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());

                playerPresenter.refreshCurrentSong();
                refreshPlayerView();
                playerPresenter.refreshControls();

                // The playing state is applied through a handler on the main looper, so it runs on
                // the main thread whatever thread delivers this callback.
                new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playerPresenter.updatePlayState();
                    }
                });
                // The DLNA player manager is released at the end of every mode callback, for all
                // modes including unmatched ones.
                DlnaPlayerManager.getInstance().release();
            }
        });

        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
        // The lyric reload source is 4 here; refreshPlayerForCurrentMode sends 5 on the same
        // action.
        intent.putExtra("source_apm_lyric_load", 4);
        BroadcastHelper.sendBroadcast(intent);

        showTipView();

        // The current speed is re-applied so the player matches the stored setting when the page
        // is created.
        PlaybackSpeedController.getInstance().applySpeed(PlaybackSpeedController.getInstance().getCurrentSpeed());

        // This removes the copy of instruction 4 queued near the start of this method if it is
        // still pending, then queues one again. The net effect is a single pending instruction 4
        // that runs after the speed and tip setup.
        getInstructionHandler().removeInstructions(4);
        getInstructionHandler().sendEmptyInstruction(4);

        // At blur level 1 the lyric state is updated once after setup.
        if (PlayerSettings.blurLevel == 1) {
            updateLyricState(true, true, false);
        }
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        initDeferredWork();

        Bundle bundle = getArguments();
        if (bundle != null) {
            int tryLight = bundle.getInt("tryflashlight", 0);
            if (tryLight == 1) {
                // The flag in the arguments is reset before the delayed post. A view recreated
                // from the same arguments then does not post the flash request a second time.
                bundle.putInt("tryflashlight", 0);
                Observable.timer(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        EventBus.getDefault().post(new FlashRequestEvent("蓝牙连接引导"));
                    }
                });
            }
        }
    }

    /**
     * Attaching to the DLNA manager happens on the calling thread; the rest runs on a worker
     * thread.
     */
    private void initDeferredWork() {
        DlnaPlayerManager.getInstance().attach(this);

        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                updateRunMode();

                // SoClip is closed when it is either the current style or switched on in settings.
                // The FullScreen event is posted only after closing it.
                if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.SoClip || SettingPreferences.getInstance().isSoclipSwitchOpen()) {//如果是soClip状态
                    //1.关闭sc功能
                    SoclipPortraitManager.getInstance().close();
                    //2.发送事件，切换到fullscreen状态
                    EventBus.getDefault().post(new PlayStateEvent(PlayStateHolder.BackgroundStyle.FullScreen));
                }

                // 如果开通了跨平台 初始化一下跨平台
                try {
                    if (IDLNATools.isKGPCSwitchOn()) {
                        DlnaConnectManager.getInstance();
                        CrossPlatformHistory.getInstance().init();
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * The avatar path is resolved and loaded on the io scheduler, keeping the IPC call off the
     * calling thread.
     */
    private void preloadAvatar() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String fullPath = AvatarIpcFacade.getAvatarSource();
                // With no background style, a fixed path is used instead of the current avatar
                // source.
                if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.None) {
                    fullPath = "default_full_path";
                }

                if (DebugLog.isDebug) {
                    DebugLog.d("ShareLyric", "PlayerFragment-->preLoadAvatar-call,fullPath=" + fullPath);
                }

                updateAlbumBlur(fullPath, false, 0);
                // The emitted value is the subscriber itself, used only as a completion marker.
                subscriber.onNext(subscriber);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Message id on playerHandler for the delayed top-bar refresh. It is always removed before
     * being re-sent, so at most one is pending.
     */
    private static final int SCHEDULE_LYRIC_REFRESH = 88;
	private FontListPresenter fontListPresenter;
    private PlayerModeGuideView guideView = null;
    private boolean isPlayingNow = false;
    private boolean hasShownGuide = false;

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        logMessage("onFragmentFirstStart");

		LyricRefreshHandle.getInstance().resume();
		LyricRefreshHandle.getInstance().refresh();
		playerPresenter.onFirstStart();

        // The data check runs only when the usable screen height differs from the real screen
        // height.
        if (isPlayerFragmentShowing() && DataChecks.isEnabled()
                && DisplayUtils.getScreenHeight((Context) getContext()) != DisplayUtils.getRealScreenHeight(getContext())) {
            DataChecks.refresh(getContext(), false, true);
        }
    }

	@Override
	public void onSlideScrollToLeftCallback() {
		super.onSlideScrollToLeftCallback();
		StatisticsReporter.upload(new EasyTraceTask(KGTraceIds.PLAYER_SLIDE_LEFT));
	}

	@Override
    public void onSlideCallback(boolean slidetoleft) {
        super.onSlideCallback(slidetoleft);
        logMessage("onSlideCallback--toleft=" + slidetoleft);

		// false means the player is being left and true means it is being entered.
		if (!slidetoleft) {
			traceDefaultExit();
		} else {
			if (RunModePlayerManager.isRuningMode()) {
				BackgroundServiceUtil.trace(new EasyTraceTask(TraceEvents.RUN_MODE_ENTER_PLAYER));
			}

            EventBus.getDefault().post(new GoHotConfig());
			resetTabIndex();
			    // authorTabMode 1 means no task is started.
			    if (authorTabMode != 1) {
				    StackTaskStarter.getInstance().startTask(
						    KGCommonApplication.getContext(), authorTabMode);
			    }
		}
    }

    @Override
    public void onBeforeEnterFragmentCallback(boolean slidetoleft) {
        logMessage("onBeforeEnterFragmentCallback--toleft=" + slidetoleft);
        // Status 3 is posted while playing and 5 otherwise, so listeners see the playback state
        // before the page appears.
        if (PlaybackServiceUtil.isPlaying())
            EventBus.getDefault().post(new ChangeStatusEvent(3, 0));
        else {
            EventBus.getDefault().post(new ChangeStatusEvent(5, 0));
        }
		// The floating button is reset before being shown so it does not keep state from a
		// previous visit.
		if (playerPresenter != null && playerPresenter.getFloatingButtonLayout() != null) {
			playerPresenter.getFloatingButtonLayout().resetState();
            playerPresenter.getFloatingButtonLayout().setShowing(true);
        }

		if (!slidetoleft) {
			resetTabIndex();
        }
    }

    /**
     * Only runs while the menu is visible, and the result is handled on the main thread. A null
     * entity clears the album so the previous song's album is not shown. Errors are printed only,
     * and the menu keeps whatever it showed.
     */
    private void fillMenuAlbumInfo(final boolean resetCache) {
        if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
            KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            createAvatarObservable(musicWrapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object albumEntity) {
                            if (DebugLog.isDebug) {
                                DebugLog.d("devLog", "fill menu album info done : " + (albumEntity == null));
                            }

                            if (albumEntity != null) {
                                PlayerMenuController.getInstance().updateAlbum(((AvatarAlbumEntity) albumEntity).getAlbumId(), resetCache);
                            } else {
                                PlayerMenuController.getInstance().clearAlbumInfo();
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object throwable) {
                            ((Throwable) throwable).printStackTrace();
                        }
                    });

        }
    }

    private void refreshMenuAlbum(boolean isnativeImageLoadOnly) {
        if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
            updateSongArt(PlaybackServiceUtil.getCurKGMusicWrapper(), isnativeImageLoadOnly);
        }
    }

    /**
     * Looks up album info on the io scheduler. It tries the audio id first, then falls back to
     * hash, display name and singer when the id finds nothing. A null wrapper fails the predicate
     * below before any lookup runs.
     */
    private Observable<AvatarAlbumEntity> createAvatarObservable(final KGMusicWrapper musicWrapper) {
        return Observable.just(musicWrapper)
                .filter(new Func1<KGMusicWrapper, Boolean>() {
                    @Override
                    public Boolean call(KGMusicWrapper musicWrapper) {
                        return musicWrapper != null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Func1<KGMusicWrapper, AvatarAlbumEntity>() {
                    @Override
                    public AvatarAlbumEntity call(KGMusicWrapper musicWrapper) {
                        AvatarAlbumEntity albumEntity = AlbumEntityDao.query((int) musicWrapper.getAudioId());
                        if (albumEntity == null)
                            albumEntity = AlbumEntityDao.query(musicWrapper.getHashValue(), musicWrapper.getDisplayName(), musicWrapper.getSingerName());
                        return albumEntity;
                    }
                });
    }

    @Override
    public void onDestroyView() {
        logMessage("onDestroyView");

        BroadcastHelper.unregisterReceiver(playStateReceiver);
        if (audioIdInstructor != null) {
            audioIdInstructor.removeCallbacksAndInstructions(null);
        }

        playerPresenter.release();
        PlayerMenuController.release();
        LyricMenuPanel.release();
        MenuHolder.release();
        PlayerMenuPanel2.release();
        BlurMaskMenu.release();
        FontMenuHolder.release();
        PlayerMenuPanel.release();
        EventBus.getDefault().post(new ChangeStatusEvent(2));
        ServiceEventDispatcher.getInstance().unregister((short) 1, playbackListener);

        if (this.networkHelper != null)
            this.networkHelper.release();
		PlayerSettings.recycleCaches();
        SongInfoManager.getInstance().release();
        FxAvailableSongsManager.getInstance().release();
        playerPresenter.getFollowDelegate().destroy();
        if (getPlayerPopLayout() != null) {
            getPlayerPopLayout().dismiss();
        }
		unsubscribeMvRequest();
        super.onDestroyView();
    }

	public PlayerRefHandler getPlayerHandler() {
		return playerHandler;
	}

	/**
	 * Created lazily on first use and bound to the work looper.
	 */
	Handler getMessageHandler() {
        if (handler == null) {
            synchronized (this) {
                if (handler == null)
                    handler = new PlayerMessageHandler(getWorkLooper(), this);
            }
        }

        return handler;
    }

    /**
     * This locks on the class, not the instance, so creation is serialized across every
     * PlayerFragment. getMessageHandler locks on the instance instead.
     */
    public InstructionHandler getInstructionHandler() {
        if (audioIdInstructor == null) {
            synchronized (PlayerFragment.class) {
                if (audioIdInstructor == null)
                    audioIdInstructor = new PlayerInstructionHandler("PlayerFragmentLightWork", this);
            }
        }

        return audioIdInstructor;
    }

    /**
     * Clears all per-song UI state so nothing from the previous track stays visible while the next
     * one loads.
     */
    private void resetPlayerState() {
        if (DebugLog.isDebug) {
            DebugLog.trace("PlayerFragment");
        }
        EventBus.getDefault().post(new PlayerEvents.RefreshEvent((short) 20));
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.ACTION_RESET_AVATAR"));
        currentHash = null;
        currentPath = null;

        // Instruction 5 is the delayed lyric hide from scheduleLyricHide. Dropping it keeps an old
        // timer from firing on the new song.
        getInstructionHandler().removeInstructions(5);
        LyricManager.getInstance().clear();
        getPlayerHandler().removeMessages(8);
        getInstructionHandler().removeInstructions(6);
        // Removing before sending leaves exactly one pending instruction 6.
        getInstructionHandler().sendEmptyInstruction(6);
        setLyricLoading(true);

        getCtrlFuncView().resetSeekerUi();

        // Passing false refreshes the top bar immediately instead of after 2000 ms.
        scheduleLyricRefresh(false);
        PlayerEventBus.post(new FuncClickEvent((short) 48, Boolean.valueOf(false)));
        PlayerEventBus.post(new FuncTitleEvent((short) 17));
        playerPresenter.setLyricTitle((String) null);
        playerPresenter.clearLyric();
        updatePanelStatus();
        playerPresenter.resetCover();
        toggleLyricSelect((View) null);
        playerPresenter.setCurrentFile(null);
        playerPresenter.setSongInfo((String) null, (String) null);

        ctrlFuncView.hidePlayModeViews();

        playerPresenter.setMvEnabled(false);
        applyLyricState(false);
        updateDefaultLyricMsg(false);

        EventBus.getDefault().post(new RightPageLayout.RightPageEvent(RightPageLayout.RightPageEvent.ACTION_RESET));

        if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
            PlayerMenuController.getInstance().refreshMenu();
            PlayerMenuController.getInstance().clearAlbumInfo();
        }
        getAuthorFollowHelper().setCurrentStatus(0);

        SoclipPortraitManager.getInstance().stopPlayback();
    }

    /**
     * Does nothing unless PlayerFragment is the current fragment. With delay, repeated calls
     * coalesce into one refresh 2000 ms after the last call. When the service asks for an
     * immediate refresh, the top bar refreshes at once and any pending delayed message is left in
     * place.
     */
    private void scheduleLyricRefresh(boolean delay) {
        if (!(getCurrentFragment() instanceof PlayerFragment))
            return;

        if (PlaybackServiceUtil.shouldRefreshImmediately()) {
            notifyTitleRefresh();
        } else {
            playerHandler.removeMessages(SCHEDULE_LYRIC_REFRESH);
            if (delay)
                playerHandler.sendEmptyMessageDelayed(SCHEDULE_LYRIC_REFRESH, 2000L);
            else
                notifyTitleRefresh();
        }
    }

    /**
     * Only relevant for the DLNA player. It broadcasts only when the play state differs from the
     * last seen value, which is refreshed on every call.
     */
    private void updatePlayStateBroadcast() {
        if (!PlaybackServiceUtil.isUsingDLNAPlayer())
            return;
        if (isPlayingNow != PlaybackServiceUtil.isPlaying()) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.playstatechanged"));
        }
        isPlayingNow = PlaybackServiceUtil.isPlaying();
    }

    private void pauseLyricRefresh() {
        playerPresenter.getLyricRefresher().pause();
    }

    /**
     * Lyric refresh is paused here only when the fragment is not marked active.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isActive)
			pauseLyricRefresh();
        playerPresenter.onPause();
    }

    @Override
    public void onSlideAfterAnimationCallback(boolean slidetoleft) {
        super.onSlideAfterAnimationCallback(slidetoleft);
    }

    @Override
	public void onFragmentPause() {
        // Guard so the teardown block runs once per resume even if onFragmentPause is called
        // repeatedly. The statements after the block run on every call.
        if (showExtraInfo) {
            super.onFragmentPause();
            showExtraInfo = false;
			LyricVisibilityManager.getInstance().setVisible(false);
            logMessage("onFragmentPause");
            onPlayerHidden();
            refreshLyricState();
            dismissPopupMenus();
            dismissPopup();
			DisplayUtils.setFullScreen(getActivity(), false);
            onSwipeExit();
            recordPlayDuration();
            pauseLyricRefresh();
            if (showExtraInfo) {
                PlayerUtils.setViewKeepScreenOn(getView(), false);
            }
            playerPresenter.onFragmentPause();
            hasLoadedLyric = true;
            CommonStats.getInstance().setValue(82, 0);
            getInstructionHandler().removeInstructions(4);
            showExtraInfo = false;
			LyricVisibilityManager.getInstance().setVisible(false);
        }
        // Runs on every call, including calls when the fragment was already paused.
        playerPresenter.onPageHide();

        EnvironmentFlags.set(0, EnvironmentFlags.PLAYER_FLAG);
        EventBus.getDefault().post(new FragmentPauseEvent());
		ShortVideoController.setPlayerState(true, 1);
        cancelPendingMessage();
        notifyTitleRefresh();
        SoclipPortraitManager.getInstance().setVisibleToUser(false);
        ExposeHelper.onPageHide(getRightPageLayout());
    }

    public void dismissPopup() {
        if (lyricViewHolder != null && lyricViewHolder.isShowing()) {
            lyricViewHolder.dismiss();
        }
    }

    /**
     * Counts only stays longer than 3000 ms toward the current player style. For example, resumed
     * at 10,000 and paused at 14,500 adds 4,500 ms, while pausing at 12,000 discards the 2,000 ms.
     * Nothing is recorded while lastResumeTime is still 0.
     */
    private void recordPlayDuration() {
        if (lastResumeTime > 0L) {
            long duration = System.currentTimeMillis() - lastResumeTime;
            if (duration > 3000L) {
                SettingPreferences.getInstance()
                        .addPlayModeTime(SettingPreferences.getInstance().getAppPlayLyricType(), duration);
                SettingPreferences.getInstance().incrementPlayModeFrequency(SettingPreferences.getInstance().getAppPlayLyricType());
            }
            // Reset even when the stay was discarded, so the next call measures from here.
            lastResumeTime = System.currentTimeMillis();
        }
    }

    /**
     * With notifyChange, state 1 and state 2 swap, and state 3 returns to lyricDisplayMode. With
     * showFirstOpenTipWhenOpenLyric, the state is forced to 3 instead. The resulting state is
     * applied below in either case.
     */
    public void updateLyricState(boolean isShowLoadingAnim, boolean notifyChange, boolean showFirstOpenTipWhenOpenLyric) {
        DebugLog.print("player.updateLyricState", "notifyChange:" + isShowLoadingAnim + "/" + notifyChange + "/" + showFirstOpenTipWhenOpenLyric + "///" + PlayerSettings.lyricState);
        SettingPreferences preferences = SettingPreferences.getInstance();
        if (notifyChange) {
            if (showFirstOpenTipWhenOpenLyric) {
                preferences.setAppPlayLyricType(lyricDisplayMode);
                EventBus.getDefault().post(new PlayerLyricMenuIconView.LyricMenuEvent((short) 1, Integer.valueOf(8)));
                getMusicTabLayout().getLyricViewDelegate().setFullLyricEnabled(false);
                PlayerSettings.lyricState = 3;
                EventBus.getDefault().post(new ChangeStatusEvent(4));
                setTipViewVisible(false, true);
            } else {
                // Recorded only on a toggle, not when state 3 is forced.
                PlayerSettings.lastLyricState = PlayerSettings.lyricState;
                switch (PlayerSettings.lyricState) {
                    case 1:
                        preferences.setAppPlayLyricType(2);
                        PlayerSettings.lyricState = 2;
                        EventBus.getDefault().post(new PlayerLyricMenuIconView.LyricMenuEvent((short) 1, Integer.valueOf(8)));
                        EventBus.getDefault().post(new ChangeStatusEvent(4));
                        break;
                    case 2:
                        preferences.setAppPlayLyricType(1);
                        PlayerSettings.lyricState = 1;
                        EventBus.getDefault().post(new ChangeStatusEvent(1));
                        break;
                    case 3:
						AccompanimentManager.getInstance().cancelPending();
						EventBus.getDefault().post(new PlayerLyricMenuIconView.LyricMenuEvent((short) 1, Integer.valueOf(8)));
						getMusicTabLayout().getLyricViewDelegate().setFullLyricEnabled(false);
                        preferences.setAppPlayLyricType(lyricDisplayMode);
                        PlayerSettings.lyricState = lyricDisplayMode;
                        if (PlayerSettings.lyricState == 2 && PlayerMenuController.hasInstance()) {
                            PlayerMenuController.getInstance().showLyricLayer();
                        }

                        if (lyricDisplayMode == 2) {
                            EventBus.getDefault().post(new ChangeStatusEvent(4));
                        } else if (lyricDisplayMode == 1) {
                            EventBus.getDefault().post(new ChangeStatusEvent(1));
                        }
                        break;
                    default:
                        break;
                }
                setTipViewVisible(true, true);
                // lyricDisplayMode is only updated later by the enter*Mode methods, so here it
                // still holds the previous mode. The trace therefore fires only when toggling from
                // state 2 to state 1.
                if (lyricDisplayMode == 2 && PlayerSettings.lyricState == 1) {
                    StatisticsReporter.upload(new EasyTraceTask(KGCommonApplication.getContext(), KGTraceIds.LYRIC_MODE_SWITCH).setScidAlbumid("" + PlaybackServiceUtil.getCurAlbumId()));
                }
            }
        }

        // States outside 1–3 leave the display mode unchanged.
        switch (PlayerSettings.lyricState) {
            case 1:
                // isFullLyricMode is true only for state 3, and state 1 leaves it false.
                isFullLyricMode = false;
                enterFullLyricMode();
                updateAutoPlay(false, true);
                break;
            case 2:
                isFullLyricMode = false;
                enterNormalLyricMode();
                updateAutoPlay(true, true);
                break;
            case 3:
                isFullLyricMode = true;
                enterXFullLyricMode();
                updateAutoPlay(false, true);
                break;
        }

		getMusicTabLayout().refreshTabs();
		lyricSelectView.setClickable(true);
		if (isShowLoadingAnim) {
            maybeScheduleLyricHide();
        }
        // In normal play mode the refresher is disabled. Otherwise it is paused and reset, so it
        // restarts from a clean position.
        if (isNormalPlayMode()) {
            playerPresenter.getLyricRefresher().setEnabled(false);
        } else {
            playerPresenter.getLyricRefresher().pause();
            playerPresenter.getLyricRefresher().reset();
        }
    }
    private boolean isFullLyricMode = false;

    public boolean isFullLyricMode() {
        return isFullLyricMode;
    }

    /**
     * Sliding is disabled so a swipe cannot leave the xfull lyric. lyricDisplayMode is left
     * untouched, so a later toggle returns to the previous mode.
     */
    private void enterXFullLyricMode() {
		TimeTracer.trace("setXFullLyricStatus");
		PlayerSettings.lyricState = 3;
		if (similarSongTipsView != null) {
			similarSongTipsView.setVisibility(View.GONE);
		}

        playerPresenter.enterXFullLyricMode();
        swipeTabLayout.setSlidingEnabled(false);

		setDelegateEnabled(false);
        if (DebugLog.isDebug) {
            DebugLog.log("dev_lyric", "setLanguage: 5");
        }
        updateLyricViewSelection(false);

        updateLyricViewVisibility();

        // The guide flag is consumed only while the player is showing.
        if (SettingPreferences.getInstance().isXFullGuidePending()
                && isPlayerFragmentShowing()) {
            SettingPreferences.getInstance().setXFullGuidePending(false);
        }

        syncLyricProgress();
        doubleClickView.setVisibility(View.VISIBLE);
        // Remove-then-send keeps a single message 70 queued.
        playerHandler.removeMessages(70);
        playerHandler.sendEmptyMessage(70);
		getMusicTabLayout().getLyricViewDelegate().onEnterXFullMode();
        notifyTitleRefresh();
		TimeTracer.trace("setXFullLyricStatus");
	}

    /**
     * The delegate's full-mode hook is posted 200 ms later when a handler exists, and called
     * directly otherwise.
     */
    private void enterFullLyricMode() {
		TimeTracer.trace("setFullLyricStatus");
		PlayerSettings.lyricState = 1;
        playerPresenter.enterFullLyricMode();
        swipeTabLayout.setSlidingEnabled(true);

		setDelegateEnabled(true);
        resetTabIndex();

        updateLyricViewVisibility();
        if (DebugLog.isDebug) {
            DebugLog.log("dev_lyric", "setLanguage: 3");
        }
		getMusicTabLayout().getLyricViewDelegate().setFullLyricEnabled(true);
        updateLyricViewSelection(true);
        if (SettingPreferences.getInstance().isFullGuidePending()
                && isPlayerFragmentShowing()) {
            SettingPreferences.getInstance().setFullGuidePending(false);
        }

        // Remembered so that leaving state 3 comes back to full mode.
        lyricDisplayMode = 1;
        doubleClickView.setVisibility(View.GONE);
        if (getPlayerHandler() == null) {
			getMusicTabLayout().getLyricViewDelegate().onEnterFullMode();
        } else {
            getPlayerHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
					getMusicTabLayout().getLyricViewDelegate().onEnterFullMode();
                }
            }, 200L);
        }

        if (SettingPreferences.getInstance().isSettingPanelShown()) {
            SettingPreferences.getInstance().setSettingPanelShown(false);
        }
		TimeTracer.trace("setFullLyricStatus");
	}

    private void enterNormalLyricMode() {
        PlayerSettings.lyricState = 2;
        playerPresenter.enterNormalLyricMode();
        swipeTabLayout.setSlidingEnabled(true);

		setDelegateEnabled(true);
        resetTabIndex();

		updateLyricViewSelection(false);

        updateLyricViewVisibility();
        // Remembered so that leaving state 3 comes back to normal mode.
        lyricDisplayMode = 2;
        doubleClickView.setVisibility(View.GONE);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (DebugLog.isDebug) {
            DebugLog.log("dev_guide", "setMenuVisibility: " + menuVisible);
        }
    }

    /**
     * No hide timer in states 1 and 3, because those states keep the lyric on screen.
     */
    private void maybeScheduleLyricHide() {

        if (isLyricFullscreenState()) {

        } else {
            scheduleLyricHide();
        }
    }

    /**
     * Remove-then-send restarts the 15 s timer. Calls at 0 s and 5 s hide the lyric once, at 20 s.
     */
    private void scheduleLyricHide() {
        getInstructionHandler().removeInstructions(5);
        getInstructionHandler().sendEmptyInstructionDelayed(5, 15000L);
    }

    private boolean isLyricFullscreenState() {
        if (DebugLog.isDebug) {
            DebugLog.print("isLyricStateFullMode", "" + SettingPreferences.getInstance().getAppPlayLyricType());
        }

		// True for state 3 (xfull) and state 1 (full).
		return PlayerSettings.lyricState == 3 || PlayerSettings.lyricState == 1;
    }

    private boolean isAlbumLyricMode()
    {
        if (DebugLog.isDebug) {
            DebugLog.print("isLyricStateAlbumMode", "" + SettingPreferences.getInstance().getAppPlayLyricType());
        }

		return PlayerSettings.lyricState == 1;
    }

    /**
     * The new player style displays the image layout, and the older style displays the swipe tab
     * layout.
     */
    public View getDisplayView() {
		if (PlayerSettings.isNewPlayerStyle()) {
            return imageLayout;
        }
        return swipeTabLayout;
    }

    /**
     * Clears the switching, loading and animating flags, resets the page index to 0, and sends no
     * trace.
     */
    private void applyLyricState(boolean isLyricSwitching) {
        applyLyricSettings(isLyricSwitching, false, false, 0, false);
    }

    private void applyLyricSettings(boolean isLyricSwitching, boolean isLoadingLyric2, boolean isAnimating, int currentPageIndex, boolean notify) {
        this.isLyricSwitching = isLyricSwitching;
        this.isLoadingLyric2 = isLoadingLyric2;
        this.isAnimating = isAnimating;
        this.currentPageIndex = currentPageIndex;

		getMusicTabLayout().getLyricViewDelegate().setLyricSwitching(isLyricSwitching);

        updateLyricViewVisibility();
        // Traces only when notify is set, choosing the loading variant while the second lyric is
        // loading.
        if (notify) {
            if (this.isLoadingLyric2)
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), TraceEvents.LYRIC_SWITCH_LOADING));
            else
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), TraceEvents.LYRIC_SWITCH));
        }

        // The tip is posted only while a lyric switch is in progress.
        if (isLyricSwitching) {
            EventBus.getDefault().post(new PlayerRunPresenter.RunEvent((short) 1,
                    getResources().getString(com.zaltatro.android.remix.R.string.bqd)));
        }
    }
// 整个播放页的ContentView(包括statusbar)
    private PlayerPercentRelativeLayout.PreTouchListener preTouchListener;
    int[] locationBuffer;
    private ArrayList<AuthorBaseInfo> authorInfos;
    private boolean lyricViewShown;
    private boolean hasInited = false;
    private boolean isForeground = false;
    private boolean hasLoaded = false;

    /**
     * 设置控件显示状态
     */
    private void updateLyricViewVisibility() {
        if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
            PlayerMenuController.getInstance().refreshMenu();
        }

        boolean isKgMusicPlaying = PlaybackServiceUtil.isKgMusicPlaying();
        boolean isLocalMusicPlaying = PlaybackServiceUtil.isLocalMusicPlaying();

        // While a lyric switch animation runs, both lyric areas are hidden (8 is View.GONE)
        // whatever the blur level. Event 32 is posted only when neither Kg nor local music is
        // playing.
        if (isLyricSwitching) {
            if (!isLocalMusicPlaying && !isKgMusicPlaying)
                PlayerEventBus.post(new LyricChangeEvent((short) 32));

            getMusicTabLayout().getLyricViewDelegate().applyLyricState(8, 8, false);
            if (getFuncHelper() != null) {
                EventBus.getDefault().post(new CCLyricRefreshEvent());
            }
            PlayerUtils.hideViews(new View[]{getLyricView()});
        } else {
            PlayerEventBus.post(new LyricChangeEvent((short) 33));

            PlayerScrollableController c = null;
            if (playerPresenter != null) {
                c = playerPresenter.getFuncPresenter();
            }

            // Blur levels other than 1 to 3 leave visibility unchanged, and only event 33 has been
            // posted.
            switch (PlayerSettings.blurLevel) {
                case 1:
                    getMusicTabLayout().getLyricViewDelegate().applyLyricState(View.VISIBLE, View.GONE, false);
                    PlayerUtils.hideViews(new View[]{getLyricView()});
                    if (c != null)
                        c.onNormalMode();
                    break;
                case 2:
                    if (!isLocalMusicPlaying && !isKgMusicPlaying) {
                        getMusicTabLayout().getLyricViewDelegate().applyLyricState(8, View.VISIBLE, false);
                    } else {
                        // For Kg music the short lyric shows when the song is known to have no
                        // lyric and none is loading, or when PlayerStateUtils reports the stored
                        // lyric state usable.
                        if (isKgMusicPlaying && ((hasNoLyric && !isLoadingLyric3)
                                || PlayerStateUtils.isLyricUsable(CommonStats.getInstance().<LyricData>getStat(41)))) {
                            getMusicTabLayout().getLyricViewDelegate().applyLyricState(8, View.VISIBLE, false);
                        } else {
                            getMusicTabLayout().getLyricViewDelegate().applyLyricState(8, 8, false);
                        }
                    }
                    PlayerUtils.hideViews(new View[]{getLyricView()});
                    if (c != null)
                        c.onShortMode();
                    break;
                case 3:
                    if (PlayerSettings.isAlbumStyle(PlayerSettings.getCurrentStyle())) {
                        PlayerUtils.showViews(new View[]{getLyricView()});
                        getMusicTabLayout().getLyricViewDelegate().applyLyricState(8, 8, false);
                    } else {
                        PlayerUtils.hideViews(new View[]{getLyricView()});
                        getMusicTabLayout().getLyricViewDelegate().applyLyricState(0, 8, true);
                    }
                    break;
            }
        }

    }

    private void notifyLyricLoaded() {
        if (DebugLog.enabled) {
            DebugLog.debug("player.notify", "notifyLoadedLyricForNotPrepare");
        }
        // The flag is read when the task runs 500 ms later, not now, so the refresh is skipped if
        // loading has ended by then.
        ThreadUtils.postToMainThreadDelayed(new Runnable() {

            @Override
            public void run() {
                if (isLoadingLyric3) {
                    updateLyricViewVisibility();
                }
            }
        }, 500);
    }

    private void handleLongAudio() {
        EventBus.getDefault().post(new TopAlbumSupport());
        // TopAlbumSupport is posted on every call, but the audio ad is stopped only during long
        // audio.
        if (LongAudioUtils.isLongAudioPlaying()) {
            stopAudioAd();
        }
    }
    private boolean hasNoLyric = false;

    public boolean canShowLyric() {
        if (DebugLog.enabled)
            DebugLog.debug("zwkk", "" + isLyricSwitching + " " + isLoadingLyric2 + " " + hasNoLyric + " "
                    + (LyricManager.getInstance().getLyricData() != null));
        // The lyric counts as not showable during a switch or a load. Missing lyric data blocks it
        // only when hasNoLyric is also set, so null data alone still counts as showable.
        return !isLyricSwitching && !isLoadingLyric2
                && !(LyricManager.getInstance().getLyricData() == null && hasNoLyric);
    }

    private boolean isCurrentSongFavorite() {
        String hash = PlaybackServiceUtil.getCurrentHashvalue();
        long id = PlaybackServiceUtil.getCurrentSongId();
        // An empty hash means there is no current song to look up.
        if (TextUtils.isEmpty(hash))
            return false;
        try {
            long s = -1;
            Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
            // Logged-out users (id 0), and users without the named type-2 list, are checked
            // against the list with id 1.
            if (UserPrefs.getUserId() == 0
                    || playlist == null) {
                playlist = KGPlayListDao.getPlaylistById(1L);
            }
            if (playlist != null) {
                s = PlaylistSongDao.getSongId(playlist.getListId(), id, hash);
            }

            // Only a positive song id counts as a hit. Database errors are reported and count as
            // not favorite.
            return s > 0;
        } catch (Exception e) {
            DebugLog.error(e);
            AppUtils.reportError();
        }
        return false;
    }

    private void sendAudioListUpdate(boolean sendbroadcast, boolean sendAllBroadCast, int reMatch,
                                     boolean reProviceAudio) {
        if (sendbroadcast) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_audio_list"));
            Message msg = getPlayerHandler().obtainMessage(38, Boolean.valueOf(true));
            // arg1 carries reMatch unchanged, and arg2 encodes reProviceAudio as 1 or 0.
            msg.arg1 = reMatch;
            msg.arg2 = reProviceAudio ? 1 : 0;
            msg.sendToTarget();
        } else {
            // Queued 19 messages are dropped before sending, so repeated calls collapse into one
            // pending refresh.
            getPlayerHandler().removeMessages(19);
            Message msg = getPlayerHandler().obtainMessage();
            msg.what = 19;
            getPlayerHandler().sendMessage(msg);
        }
    }

    public boolean isViewReady() {
        // Both the content view and the short lyric data must exist.
        return getContentView() != null && getShortLyricData() != null;
    }

    /**
     * 当前背景样式需要头像背景，且头像文件存在
     */
    boolean isAudioPlayable() {
        return PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.None
                && PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.Run
                && FileUtils2.exists(AvatarIpcFacade.getAvatarUrl());
    }

    /**
     * 全屏或SoClip背景下，当前背景文件是否存在
     */
    boolean isLocalSongPlaying() {
        return (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.FullScreen
                || PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.SoClip)
                && !TextUtils.isEmpty(currentPath)
                && !"default_full_path".equals(currentPath) && FileUtils2.exists(currentPath);
    }

    /**
     * 添加到云同步
     */
    void addToCloud() {
        if (!PlaybackServiceUtil.isInitialized())
            return;

        String hash = PlaybackServiceUtil.getHashvalue();
        KGMusic m = KGMusicDao.getMusic(PlaybackServiceUtil.getCurrentSongId(), hash);
        KGMusicWrapper kgmw = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (m != null && (PlaybackServiceUtil.isKuqunPlaying() || KuqunManager.getInstance().isInKuqun())) {
            m.setFlag(8);
        }
        final List<KGMusic> songs = new ArrayList<>();
        // Source info is copied from the current wrapper only when both the wrapper and the
        // database row exist.
        if (kgmw != null && m != null) {
            m.setSourceInfo(kgmw.getSourceInfo());
        }
        songs.add(m);

        // Without a database row for the current song, nothing is synced.
        if (m == null) {
            return;
        }

        PlayerUtils.fillMusicFromCurrentWrapper(m);

        final Initiator initiator = MusicReporter.initiatorOf(kgmw, "PlayerPage");

        final CloudMusicModel model = new CloudMusicModel(true, true, null, instanceTag, false);
        model.setSyncFlag(true);

        if (PlaybackServiceUtil.isKuqunPlaying()) {
            // In kuqun the source name must be set on the model before the add, so the add runs
            // inside the module callback. If the module fails to load, nothing is added.
            ModuleLoader.getInstance().load(new com.zaltatro.framework.loader.PlayerStateCallback<Object>() {
                @Override
                public void onSuccess(Object object) {
                    onKuqunLoaded((KuqunNavigator) object);
                }

                public void onKuqunLoaded(KuqunNavigator navigator) {
                    String from = navigator.getSourceName(PlaybackServiceUtil.getKuqunId());
                    model.setSourceName(from);
                    CloudPlaylistManager2.getInstance().addToCloud(getContext(), initiator, songs, 0L,
                            new ActionCallback() {
                        @Override
                        public void onAction() {

                        }
                    }, model);
                }

                @Override
                public void onFail(Object object) {
                }
            });
        } else {
            CloudPlaylistManager2.getInstance().addToCloud(getContext(),
                    initiator,
                    songs, 0L,
                    new ActionCallback() {
                        @Override
                        public void onAction() {
                        }
                    }, model);
        }
    }

    private void openInnerFile() {
        if (!PlaybackServiceUtil.isInitialized())
            return;
        KGFile kgFile = PlaybackServiceUtil.getInnerKGFile();
        if (kgFile != null) {
            ConfirmDialogHelper.showKGFileConfirm(kgFile, this);
        }
    }

    public ShortVideoNewLyricView getShortVideoLyricView() {
        // Returns null when the contribute button is disabled or there is no video page. Callers
        // here check for null on every use.
        if (ContributeBtnManager.isSupportSvMode()) {
            PlayerCCTabLayout playerVideoPage = getPlayerCCTab();
            if (playerVideoPage != null) {
                return playerVideoPage.getLyricView();
            }
        }
        return null;
    }

    @Override //歌词换色
    public void onLyricColorChanged(final int color) {

        // The color is persisted before any view is updated.
        AudioEffectPreferences.getInstance().setLyticFrontColor(color);

        PlayerEventBus.post(new LyricChangeEvent((short) 19, color));

        getMusicTabLayout().getLyricViewDelegate().setFixLineHighlightColor(color);

        getMusicTabLayout().getLyricViewDelegate().setMultipleHighlightColor(color);

        if (getShortVideoLyricView() != null) {
            getShortVideoLyricView().setTextHighLightColor(color);
        }

        updateMenuColor(color);

        PlayerVisibilityEvent.refresh();
    }

    private void updateMenuColor(int color) {
        if (MenuHolder.isCreated()) {
            MenuHolder.getInstance().setThemeColor(color);
        }
    }

    private void applyLyricTextSize(float size) {

        // The size is stored in dip, and the views get pixels converted from it.
        AudioEffectPreferences.getInstance().setLyricTextSize(size);

        float px = PlayerUtils.dipToPixels(getContext(), size);

        // The event carries the pixel size truncated to an int, so 40.5 px becomes 40.
        EventBus.getDefault().post(
                new PlayerPresenter.PlayerEvent((short) 29, (int) px));
        // At exactly 16 dip the short video view gets the mini size in px and a slide size fixed
        // at 15 dip. Other sizes set a single text size.
        if (16.0f == size) {

            if (getShortVideoLyricView() != null) {
                getShortVideoLyricView().setSlideMiniLyricTextSize(px);
                getShortVideoLyricView().setSlideLyricTextSize(PlayerUtils.dipToPixels(getContext(), 15));
            }
        } else {
            if (getShortVideoLyricView() != null) {
                getShortVideoLyricView().setTextSize(px);
            }
        }
        getMusicTabLayout().getLyricViewDelegate().setFixLineTextSize(px);

        if (getShortVideoLyricView() != null) {
            getShortVideoLyricView().setTextSize(px);
        }
    }

    private void applyLyricSizes(float size1, float size2) {
        AudioEffectPreferences.getInstance().setSlideLyricViewTextSize(size1);
        AudioEffectPreferences.getInstance().setSlideLyricViewTransSize(size2);

        float px1 = PlayerUtils.dipToPixels(getContext(), size1);
        float px2 = PlayerUtils.dipToPixels(getContext(), size2);

        getMusicTabLayout().getLyricViewDelegate().setLyricTextSizes(px1, px2);
    }

    private void syncLyricProgress() {
        // Lyric position is the base offset plus playback position plus the extra and user offsets. For
        // example, 0 + 60000 + 500 + 200 gives 60700.
        long currentTime = com.zaltatro.framework.service.ipc.peripheral.lyric.LyricOffsetIpc.getBaseOffset() +
                PlaybackServiceUtil.getCurrentPosition() + com.zaltatro.framework.service.ipc.peripheral.lyric.LyricOffsetIpc.getExtraOffset()
                + com.zaltatro.framework.service.ipc.peripheral.lyric.LyricOffsetIpc.getUserOffset();
        LyricManager.getInstance().setPosition(currentTime);
        LyricManager.getInstance().refresh();
    }

    /** The lyric's offset may be moved: a lyric is loaded and shows (not switching, not loading). */
    public boolean canAdjustLyric() {
        return canShowLyric() && LyricManager.getInstance().getLyricData() != null;
    }

    /** Moves the lyric to the time (ms) and redraws it there, as after an offset change. */
    public void refreshLyricPosition(long time) {
        LyricManager.getInstance().setPosition(time);
        LyricManager.getInstance().refresh();
    }

    public void showLyricOffsetToast(long offset) {
        if (lyricOffsetToast == null) {
            lyricOffsetToast = new TipPopup(getActivity(), 1);
        }
        String str = "";

        if (lyricOffsetToast != null) {
            // The offset is in ms and shown in seconds without its sign, so 1500 shows "1.5" and
            // -2000 shows "2.0". Positive offsets use the prev text, negative ones the next text,
            // and 0 the recover text.
            if (offset == 0) {
                str = getContext().getString(com.zaltatro.common.R.string.lyric_offset_recover);
            } else if (offset > 0) {
                str = getContext().getString(com.zaltatro.common.R.string.lyric_offset_prev,
                        String.valueOf(Math.abs(offset / 1000.0f)));
            } else {
                str = getContext().getString(com.zaltatro.common.R.string.lyric_offset_next,
                        String.valueOf(Math.abs(offset / 1000.0f)));
            }

            // One popup is reused. While it is visible only its text changes, so it keeps its
            // position.
            if (lyricOffsetToast.isShowing()) {
                lyricOffsetToast.setTitle(str);
            } else {
                // The popup sits 25 px beyond the menu height from the seekbar.
                int offsetY = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.player_page_menu_height)
                        + 25;//菜单栏背景占的高度
                lyricOffsetToast.show(getContext(), ctrlFuncView.getSeekbar(),
                        (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
                        0, offsetY, str);
            }

        }
    }

    private void showSeekToast(long position) {
        if (coverDelegate == null) {
            coverDelegate = new TipPopup(getContext(), 1);
        }
        if (coverDelegate != null) {
            String str = DataChecks.formatTime(getContext(), position / 1000L);

            if (coverDelegate.isShowing()) {
                coverDelegate.setTitle(str);
            } else {
                // Unlike the lyric offset toast, this one also adds the status bar height.
                int offsetY = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.player_page_menu_height)
                        + 25 + DisplayUtils.getStatusBarHeight(getActivity());//菜单栏背景占的高度
                coverDelegate.show(getContext(), ctrlFuncView.getSeekbar(),
                        (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
                        0, offsetY, str);
            }

        }
    }

    /**
     * 准备同步歌词页面数据
     */
    private void syncLyricData() {
        // Sync data is prepared and broadcast only while the lyric is not showing.
        if (!this.isLyricShown()) {
            getMusicTabLayout().getLyricViewDelegate().prepareSyncData();
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.SYNC_LYRIC_DATA"));
        }
    }

    public boolean isLyricShown() {
        return getMusicTabLayout().getLyricViewDelegate().isLyricShowing();
    }

    private void setBackgroundBitmap(Bitmap bitmap, boolean hasPaused) {

        getMusicTabLayout().setCoverBitmap(bitmap, hasPaused);

        // State event 4 is posted only after the host holds the new bitmap.
        EventBus.getDefault().post(new PlayerStateEvent(4));
    }

    private void generatePalette(PaletteTask bt) {
        // Palette generation and the bitmap crop below run synchronously, so this must be called
        // from a worker thread. The events at the end are posted from that thread.
        AppUtils.ensureNotMainThread();
        boolean paletteIsKne = false;
        boolean isAvatar = bt.isAvatar;
        Bitmap bitmap = bt.bitmap;
        Bitmap bitmapfull = bt.fullBitmap;
        Palette.Swatch swatchbutton = null;
        Palette palette = null;

        PlayStateHolder.BackgroundStyle nameStyle = PlayerUtils.getBackgroundStyle();
        // Avatar colors apply only when the task holds an avatar and the current style is not an
        // avatar style. A transparent base color drops back to sampling the cover.
        if (!PlayerSettings.isAvatarStyle(nameStyle) && isAvatar) {
            paletteIsKne = true;
            if (DebugLog.enabled) {
                DebugLog.debug("zzk8", "getPaletteAsync AvatarUtils.AvatarType.None");
            }
            if ((PlayStateHolder.BackgroundStyle.Run) == nameStyle) {
                baseColor = Color.parseColor("#77b0d4");
            } else {
                baseColor = SkinManager2.getInstance().getColor(SkinColorType.PLAYERPAGE_CONTROL);
            }
            if (baseColor != Color.TRANSPARENT) {
                themeColor = BitmapUtil.getThemeColor(baseColor);
                // A transparent theme color is retried once from the adjusted base color, and that
                // result is kept even if it is still transparent.
                if (themeColor == Color.TRANSPARENT) {
                    themeColor = BitmapUtil.getThemeColor(BitmapUtil.adjustColor(baseColor, 1));
                }
            } else {
                paletteIsKne = false;
            }
        }
        // 未使用头像颜色时，从封面取色
        if (!paletteIsKne) {
            palette = Palette.generate(bitmap);
            palette.getLightMutedSwatch();

            int colorType = PreferenceManager2.getInstance().getPlayerColorType();

            // Preference values 1 to 6 pick the swatch, and any other value acts like 1. When the
            // chosen swatch is missing, the dark vibrant swatch is used instead.
            switch (colorType) {
                case 1:
                    swatchbutton = palette.getLightMutedSwatch();
                    break;
                case 2:
                    swatchbutton = palette.getMutedSwatch();
                    break;
                case 3:
                    swatchbutton = palette.getLightVibrantSwatch();
                    break;
                case 4:
                    swatchbutton = palette.getVibrantSwatch();
                    break;
                case 5:
                    swatchbutton = palette.getDarkMutedSwatch();
                    break;
                case 6:
                    swatchbutton = palette.getDarkVibrantSwatch();
                    break;
                default:
                    swatchbutton = palette.getLightMutedSwatch();
                    break;
            }

            if ((swatchbutton == null)) {
                swatchbutton = palette.getDarkVibrantSwatch();
                if (DebugLog.enabled) {
                    DebugLog.debug("PlayerFragment", "genPaletteAsync: getDarkVibrantSwatch bg color index:palette vibrantSwatch is null  new argb="
                            + (swatchbutton != null ? SkinColorUtils.colorToString(swatchbutton.getRgb()) : null));
                }
            }

            // Type 6 always takes this path, so its color comes from matchColorByImage even when a
            // dark vibrant swatch exists.
            if (swatchbutton == null || colorType == 6) {
                baseColor = BitmapUtil.extractColor(bitmap, 1);
                themeColor = BitmapUtil.getThemeColor(baseColor);
                if (PlayerSettings.isAlbumStyle(PlayerSettings.getCurrentStyle())) {
                    if (palette.getVibrantSwatch() != null) {
                        lastAuthorIndex = BitmapUtil.adjustColor(palette.getVibrantSwatch().getRgb(), 1);
                        lastIndex = BitmapUtil.getThemeColor(lastAuthorIndex);
                    } else if (palette.getDarkMutedSwatch() != null) {
                        lastAuthorIndex = BitmapUtil.adjustColor(palette.getDarkMutedSwatch().getRgb(), 1);
                        lastIndex = BitmapUtil.getThemeColor(lastAuthorIndex);
                    } else {
                        lastIndex = 0xff000000;
                    }
                } else {
                    lastAuthorIndex = baseColor;
                    lastIndex = themeColor;
                }
                if (DebugLog.enabled) {
                    DebugLog.debug("PlayerFragment", "genPaletteAsync: matchColorByImage bg color index:palette vibrantSwatch is null  themeColor="
                            + SkinColorUtils.colorToString(baseColor) + " themeColor="
                            + SkinColorUtils.colorToString(baseColor));
                }
            } else {
                int bodyTextColor = swatchbutton.getRgb();
                baseColor = BitmapUtil.adjustColor(bodyTextColor, 1);
                if (DebugLog.enabled) {
                    int bodyColor = 0, titleColor = 0;
                    try {
                        bodyColor = swatchbutton.getBodyTextColor();
                        titleColor = swatchbutton.getTitleTextColor();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DebugLog.debug("PlayerFragment",
                            "genPaletteAsync: bg color index:palette=" + swatchbutton.getRgb()
                                    + " argb=" + SkinColorUtils.colorToString(swatchbutton.getRgb()) + " themeColor="
                                    + SkinColorUtils.colorToString(baseColor) + " getPlayerColorNearType="
                                    + (PreferenceManager2.getInstance().isPlayerColorNearType())
                                    + " playercolorType=" + colorType
                                    + " bodyTextColor=" + SkinColorUtils.colorToString(bodyColor)
                                    + " titleTextColor=" + SkinColorUtils.colorToString(titleColor));
                }
                // With the near-type preference, or a transparent swatch, the theme is derived
                // from the adjusted color. Otherwise the raw swatch color is used as it is.
                if (PreferenceManager2.getInstance().isPlayerColorNearType()
                        || swatchbutton.getRgb() == Color.TRANSPARENT) {
                    themeColor = BitmapUtil.getThemeColor(baseColor);
                } else {
                    themeColor = swatchbutton.getRgb();//实际色
                }

            }
        }
        // This runs after the cover branch and overwrites the lastAuthorIndex and lastIndex set
        // there, so this block decides their final values. The !paletteIsKne test also guards the
        // palette dereference, because palette stays null when avatar colors were used.
        if (PlayerSettings.isAlbumStyle(PlayerSettings.getCurrentStyle()) && !paletteIsKne) {
            if (palette.getVibrantSwatch() != null) {
                lastAuthorIndex = BitmapUtil.adjustColor(palette.getVibrantSwatch().getRgb(), 1);
                lastIndex = BitmapUtil.getThemeColor(lastAuthorIndex);
            } else if (palette.getDarkMutedSwatch() != null) {
                lastAuthorIndex = BitmapUtil.adjustColor(palette.getDarkMutedSwatch().getRgb(), 1);
                lastIndex = BitmapUtil.getThemeColor(lastAuthorIndex);
            } else {
                // Opaque black. lastAuthorIndex keeps whatever value it held before.
                lastIndex = 0xff000000;
            }
        } else {
            lastAuthorIndex = baseColor;
            lastIndex = themeColor;
        }
        // Scaling happens after lastIndex was copied, so lastIndex keeps the unscaled theme color
        // while PaletteResult and the control event get the color at 70%. Album_SQUARE_BIG is the
        // only album style left unscaled.
        if (PlayerSettings.isAlbumStyle(PlayerSettings.getCurrentStyle()) && PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.Album_SQUARE_BIG) {
            themeColor = SkinColorUtils.scaleColor(themeColor, 0.7f);
        }

        PaletteResult info = new PaletteResult();
        info.themeColor = themeColor;
        info.baseColor = baseColor;

        bt.result = info;

        PlayerEventBus.post(new PlayerColorEvent((short) 80, baseColor));

        EventBus.getDefault().post(new CtrlFuncView.ControlEvent((short) 2, themeColor));

        // 截取封面左下区域作为底部背景
        int boxW = bitmapfull.getWidth() / 5;
        int boxH = bitmapfull.getHeight() / 5;
        // Takes the fifth of the full cover that sits one fifth in from the left edge, in the
        // bottom row. For a 500x400 cover the box is x 100, y 320, size 100x80. Both sides must be
        // at least 5 px, or the width or height becomes 0 and createBitmap throws
        // IllegalArgumentException.
        blurredBitmap = Bitmap.createBitmap(bitmapfull, boxW, boxH * 4,
                boxW, boxH);
        EventBus.getDefault().post(new CtrlFuncView.ControlEvent((short) 3, blurredBitmap));

        PlayerEventBus.post(new RadioAlbumEvent((short) 5, blurredBitmap, baseColor));
    }
    private PlayerTask playerTask;
    private EqTipsDialog eqTipsDialog;
    private EqPrivilegeChecker eqPrivilegeChecker;
    private PlayerModeGuideView guideWidget;
    private boolean isInitialized = false;
    private int lastPageIndex = -1;
    private int lastTabIndex = -1;
    private boolean hasPendingAction = false;
    private boolean specialExit = false;
    private boolean isLyricMode = false;
    private int pageScrollState = 0;
    private ViewStub shareViewStub = null;
    private PromotingSharingView promotingSharingView = null;

    @Override
    public void onFragmentStop() {
        logMessage("onFragmentStop");
        super.onFragmentStop();
        // isAutoRotate is false only when openLyricSearch has just started the lyric search page.
        // That one stop skips message 51 and the view delegate's onStop, then restores the flag so
        // later stops run the full path.
        if (isAutoRotate) {
            // Removing before sending keeps at most one message 51 queued, even when stops come
            // quickly one after another.
            getMessageHandler().removeMessages(51);
            getMessageHandler().sendEmptyMessage(51);
            playerPresenter.getViewDelegate().onStop();
        } else {
            isAutoRotate = true;
        }
        isStopped = true;
        GameDownloadCache.getInstance().setDownloadTime(0L);
        stopPlayerAnimation();
        PlayerPageState.setShowing(false);
        resetTitleFunc();
        // Page state is kept while playback goes on in the background and is reset only when
        // nothing plays there.
        if (!PlaybackServiceUtil.isPlaying()) {
            PlayerPageState.reset();
        }
        // player_from_bar is cleared on every stop so a later resume does not see it left over
        // from an earlier entry.
        if (getArguments() != null) {
            getArguments().putBoolean("player_from_bar", false);
        }
    }

    @Override
    public ViewStub getLyricStub() {
        return (ViewStub) $(com.zaltatro.android.remix.R.id.lgd);
    }

    @Override
    public ViewStub getPlayerStub() {
        return (ViewStub) $(com.zaltatro.android.remix.R.id.lge);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Hiding the page sets source id 2006. reportSourceId overwrites it on the next
            // resume.
            UserPrefs.setKey10082Value(2006);
        }
        // The comment controller is cleared later on the UI thread, using the visibility captured
        // at this call.
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isVisibleToUser && PlayerFragment.commentController != null) {
                    PlayerFragment.commentController = null;
                }
            }
        });
        // The visibility hint can arrive before the presenter exists, so it is forwarded only when
        // there is one.
        if (playerPresenter != null) {
            playerPresenter.getViewDelegate().setUserVisible(isVisibleToUser);
        }
    }

    @Override
    public void onFragmentResume() {
        // fromSource (the task in front, 1 the main one) and authorTabMode are read again on every
        // resume, because the page can be reached from another task or with other arguments.
        fromSource = FragmentLauncher.getCurrentId();
        try {
            if (getArguments() != null) {
                // tasktype defaults to 1, and 1 means the back key sends no task-back notice. A
                // failed read is only logged so that resume goes on.
                authorTabMode = getArguments().getInt("tasktype", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A finishing fragment skips the view refresh block, but everything after it still runs on
        // each resume, including the playerPresenter calls.
        if (isAlive()) {
            checkShortVideo(getArguments());
            logMessage("onFragmentResume");
            showExtraInfo = true;
            LyricManager.getInstance().setPlayerVisible(true);
            super.onFragmentResume();
            ReportScheduler.report("\u64ad\u653e\u9875\u6253\u5f00");
            if (getMusicTabLayout() != null)
                getMusicTabLayout().getLyricViewDelegate().syncPositionAndRefresh();
            hasLoadedLyric = false;
            CommonStats.getInstance().setValue(82, 1);
            // Removing instruction 4 before sending it leaves a single pending copy.
            // onPersistentFragmentRestart does the same.
            getInstructionHandler().removeInstructions(4);
            getInstructionHandler().sendEmptyInstruction(4);

            FxAvailableSongsManager.getInstance().update(playerPresenter.getCurrentState());
            onPlayerShown();
            refreshLyricState();
            initPlayerViews();
            refreshLyricView();
            DisplayUtils.refreshActivity(getActivity());

            lastResumeTime = System.currentTimeMillis();
            if (PlayerMenuController.hasInstance())
                PlayerMenuController.getInstance().refreshVolumeIfShowing();
            refreshCurrentLyric();
            if (showExtraInfo) {
                PlayerViewUtils.setFullScreen(getView(), true);
            }
            playerPresenter.onResume();

            showExtraInfo = true;
            LyricManager.getInstance().setPlayerVisible(true);

            updateLyricState(false, false, false);

            showEqTips();

            if (DebugLog.ENABLED) {
                DebugLog.info("mbx-log", "\u64ad\u653e\u9875-- onFragmentResume");
            }

            refreshSoclipState();

            callPlayerSafely();
            AdManager.getInstance().onPlayerResume(true, System.currentTimeMillis());

            PrivilegeManager.getInstance().refresh();

            // The followed-author list is loaded only when it is null or empty. Otherwise the
            // cached list just refreshes the floating panel. The field is volatile so a write from
            // any thread is seen here.
            if (authorFollowList != null && authorFollowList.size() != 0) {
                updateFloatingPanel(false);
            } else {
                loadAuthorFollowAndShow(false, true);
            }

            // The flag is one-shot. It is cleared before acting so a later resume does not open
            // sharing again.
            if (getArguments() != null && getArguments().getBoolean("goto_share_song", false)) {
                getArguments().putBoolean("goto_share_song", false);
                PlayerEventBus.post(new FuncClickEvent((short) 2));
            }

            // The flag is also one-shot. The font menu is opened through message 85 after 500 ms
            // instead of right away.
            if (getArguments() != null && getArguments().getBoolean("key_auto_show_font_menu", false)) {
                getArguments().putBoolean("key_auto_show_font_menu", false);
                getMessageHandler().sendEmptyMessageDelayed(85, 500L);
            }
            playerPresenter.onResumeFinished();
        }

        updateSpecialRadioMode(true);

        // isFirstStart is set to false further down in this method, so the first resume never
        // sends this report and every later one does.
        if (ContributeBtnManager.isSupportSvMode() && !isFirstStart) {
            // The total memory is divided by 1024 and rounded. For example, 7800 becomes 8 and is
            // sent as "8GB".
            String allMemory = Math.round(DisplayUtils.getTotalMemory(KGApplication.getContext()) / 1024f) + "GB";
            UmsAgent.onEventWithBuilder(
                    "dk_ting_player_sv_show",
                    UmsAgent.EventParams.create().put("storage", allMemory)
            );
            StatisticsReporter.send(new PlayerTraceTask(KGApplication.getContext(),
                    SvTraceEvents.PLAYER_SV_SHOW).setIvar1(allMemory));
            if (DebugLog.isEnabled()) {
                DebugLog.verbose("PlayerFragment",
                        "dk_ting_player_sv_show\u4e0eAB\u503c17087\u4e0a\u62a5: \u624b\u673a\u5168\u90e8\u5185\u5b58="
                        + allMemory);
            }
        }

        playerPresenter.refreshView();

        if (getPageCallback() != null) {
            getPageCallback().onPageResume();
        }

        UserPrefs.setPageState(1, UserPrefs.DEFAULT_PAGE_STATE);
        UserPrefs.setCurrentPage(1);

        // Only while the screen is not locked
        if (PlaybackServiceUtil.isPlaying() && !PlayerModeUtils.isSpecialMode()) {
            if (!((KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
                EventBus.getDefault().post(new PlayerStateEvent(3));
            }
        }
        if (isActive) {
            isActive = false;
        }

        requestPointSongEntrance();

        playerPresenter.getViewDelegate().onResume();
        scheduleLyricHide();
        reportSourceId();
        PlayTimeStatistics.setPage(1);
        // Play time counting starts only if a song is playing when the page resumes.
        if (PlaybackServiceUtil.isPlaying()) {
            PlayTimeStatistics.start();
        }
        // In mode 3 with the Run background, resuming clears the presenter's running flag.
        if (PlayerPageState.currentMode == 3 &&
                PlayerPageState.getBackgroundStyle() == PlayStateHolder.BackgroundStyle.Run) {
            playerPresenter.setRunning(false);
        }
        PlaybackSpeedController.getInstance().refresh();
        ShortVideoController.notifyPlayerState(false, 1);

        DiscoveryHelper.getInstance().refresh();

        loadCustomFont();

        getTopPopManager().refresh();
        // Running mode hides the content (8 matches View.GONE), forces the Run background and
        // turns lyrics off, overriding what the refresh above set up.
        if (RunModePlayerManager.isRuningMode()) {
            playerPresenter.setContentVisibility(8);
            onModeSelected(PlayStateHolder.BackgroundStyle.Run);
            playerPresenter.setShowLyric(false);
        }

        // This must stay after the memory report above, which skips the first resume.
        isFirstStart = false;

        // Soclip is active only in portrait. Landscape deactivates it without starting it.
        if (SoclipPortraitManager.getInstance().isSupported()) {
            if (getPlayerInfo().isPortrait()) {
                SoclipPortraitManager.getInstance().setVisibleToUser(true);
                SoclipPortraitManager.getInstance().open();
            } else {
                SoclipPortraitManager.getInstance().setVisibleToUser(false);
            }
        }
        ExposeHelper.onPageShow(getRightPageLayout());
        EventBus.getDefault().post(new PlayerEvents.RefreshEvent((short) 26));
        refreshPlayState();
        UiLoadReporter.getInstance().with(this).setModule(128).build().report();
    }

    private void initPlayerViews() {
        reportEasyTrace(getCurrentFragment());
        traceLyricLanguage();
        refreshPlayerView();
        lastResumeTime = System.currentTimeMillis();
        EventBus.getDefault().post(new CsStatusEvent());
        EventBus.getDefault().post(new PlayerVisibleEvent(true));
    }

    /**
     * Returns true only when authors is 1 and at least one entry has a positive userId and is
     * followed. A null list or null entries give false.
     */
    public boolean hasFollowingAuthor(int authors) {
        if (authors != 1) {
            return false;
        }
        List<AuthorFollowEntity> items = getAuthorFollowList();
        if (items != null) {
            for (AuthorFollowEntity item : items) {
                if (item != null && item.userId > 0L && item.followed) {
                    return true;
                }
            }
        }
        return false;
    }

    private EqPrivilegeChecker getEqPrivilegeChecker() {
        if (eqPrivilegeChecker == null) {
            eqPrivilegeChecker = new EqPrivilegeChecker();
        }
        return eqPrivilegeChecker;
    }

    private void showEqTips() {
        // The check runs 1000 ms later, so it uses the privilege state at that time, not at
        // resume. Any tips dialog still showing is dismissed before the new one, so only one is
        // ever up.
        playerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PlayerFragment.this.getEqPrivilegeChecker().shouldShowTips()) {
                    if (PlayerFragment.this.eqTipsDialog != null && PlayerFragment.this.eqTipsDialog.isDialogShowing()) {
                        PlayerFragment.this.eqTipsDialog.dismiss();
                    }
                    PlayerFragment fragment = PlayerFragment.this;
                    fragment.eqTipsDialog = new EqTipsDialog(fragment.getContext(), 4, 3);
                    PlayerFragment.this.eqTipsDialog.show();
                }
            }
        }, 1000L);
    }

    @Override
    public void onPersistentFragmentRestart() {
        logMessage("onPersistentFragmentRestart");
        super.onPersistentFragmentRestart();
        if (playerPresenter != null) {
            playerPresenter.onRestart();
        }
        getInstructionHandler().removeInstructions(4);
        getInstructionHandler().sendEmptyInstruction(4);

        // The player bar is told to hide only when the main container is shown.
        if (FragmentLauncher.isMainContainerShown())
            EventBus.getDefault().post(new PlayerBarEvent(false));
    }

    /**
     * The current song's play source is used together with its hash. If there is no song, or its
     * source is empty, the page's source path is used with an empty hash. The result also
     * overwrites the 2006 set when the page was hidden.
     */
    private int reportSourceId() {
        int sourceIdSuffix;
        String curSourcePath, sourceFrom;
        KGMusicWrapper mCurMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (mCurMusic != null && !TextUtils.isEmpty(mCurMusic.getPlaySource())) {
            sourceFrom = mCurMusic.getPlaySource();
            curSourcePath = mCurMusic.getHashValue();
        } else {
            sourceFrom = getSourcePath();
            curSourcePath = "";
        }
        sourceIdSuffix = SourceIdHelper.getSourceIdSuffix(sourceFrom, curSourcePath);
        UserPrefs.setKey10082Value(sourceIdSuffix);
        if (DebugLog.ENABLED) {
            DebugLog.debug("nightowl", "sourceIdSuffix:" + sourceIdSuffix);
        }
        return sourceIdSuffix;
    }

    @Override
    public TopPopLayout getTopPopLayout() {
        return getMusicTabLayout().getPlayerFloatingButtonLayout().getTopPopLayout();
    }


    /** Closes the play queue list when it is up. */
    private void dismissPlayQueue() {
        if (com.zaltatro.android.app.player.domain.queue.PlayQueueDialog.hasInstance()) {
            com.zaltatro.android.app.player.domain.queue.PlayQueueDialog.getInstance(getContext()).dismiss();
        }
    }

    private void onSwipeExit() {
        PlayerViewUtils.resetStatusBar(getActivity());
        dismissPlayQueue();
        if (DebugLog.ENABLED) {
            DebugLog.print("\u53f3\u6ed1\u65f6\u64ad\u653e\u5217\u8868\u6d88\u5931");
        }

        // specialExit is one-shot and is reset before tracing. isFinishRequested is set only by
        // the back key, which tells key exits apart from swipe exits in svar1.
        if (specialExit) {
            specialExit = false;
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), TraceEvents.PLAYER_EXIT_ALT));
        } else {
            String svar1 = isFinishRequested ? "\u70b9\u51fb\u7269\u7406\u6309\u952e\u9000\u51fa" : "\u6ed1\u52a8\u9000\u51fa";
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), TraceEvents.PLAYER_EXIT)
                    .setSource("\u64ad\u653e\u9875").setSvar1(svar1));
        }
        EventBus.getDefault().post(new CsStatusEvent());
        EventBus.getDefault().post(new PlayerVisibleEvent(true));
        // Leaving mode 3 restores the default style unless the Run background is active, in which
        // case it is kept.
        if (PlayerPageState.currentMode == 3 && PlayerPageState.getBackgroundStyle() != PlayStateHolder.BackgroundStyle.Run) {
            onModeSelected(PlayStateHolder.getDefault());
        }
    }

    private void refreshLyricState() {
        // The presenter is expected to exist here, and a null one triggers an assertion.
        // Instruction 1 is sent only when there is a current song.
        if (playerPresenter != null) {
            playerPresenter.setLyricMode(isLyricMode);
        } else {
            AppUtils.fail();
        }
        if (PlaybackServiceUtil.getCurKGMusicWrapper() != null) {
            getInstructionHandler().sendEmptyInstruction(1);
        }
    }

    private void traceDefaultExit() {
        FragmentExitTask.traceFragmentExit(7);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code = event.getKeyCode();
        switch (code) {
            case KeyEvent.KEYCODE_BACK:
                // Any tasktype other than 1 notifies the other process on back, even when the key
                // is then handled further down.
                if (authorTabMode != 1) {
                    MultiProcessOnlineMethodHelper.getInstance().notifyTaskBack(KGCommonApplication.getContext(), authorTabMode);
                }
                // Deep link back handling comes before menus and page exit, and it consumes the
                // key.
                if (DeepLinkManager.isCreated() && DeepLinkManager.getInstance().shouldHandleBack(this)) {
                    DeepLinkManager.getInstance().handleBack(getActivity());
                    return true;
                }
                // While canHandleBack is false, back is swallowed and does nothing.
                if (!canHandleBack) {
                    return true;
                }
                // Open menus and panels are closed first, one per key press
                if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
                    PlayerMenuController.getInstance().dismissMenu();
                    return true;
                } else if (LyricMenuPanel.hasInstance() && LyricMenuPanel.getInstance().isPanelShown()) {
                    LyricMenuPanel.getInstance().dismiss();
                    return true;
                } else if (MenuHolder.isCreated() && MenuHolder.getInstance().isShowing()) {
                    LyricMenuPanel.getInstance().openLyricPanel();
                    return true;
                } else if (LyricMenuPanel.hasInstance() && PlayerMenuPanel2.hasInstance() && PlayerMenuPanel2.getInstance().isShowing()) {
                    LyricMenuPanel.getInstance().openLyricFontPanel();
                    return true;
                } else if (BlurMaskMenu.hasInstance() && BlurMaskMenu.getInstance().isShowing()) {
                    LyricMenuPanel.getInstance().openLyricSettingsPanel();
                    return true;
                } else if (FontMenuHolder.isCreated() && FontMenuHolder.getInstance().isShowing()) {
                    FontMenuHolder.getInstance().hide();
                    return true;
                } else if (PlayerMenuPanel.hasInstance() && PlayerMenuPanel.getInstance().isOverlayVisible()) {
                    LyricMenuPanel.getInstance().openLyricCorrect();
                    return true;
                } else if (isPlayerFragmentShowing()) {
                    // In mode 3, back switches the player style instead of leaving the page.
                    if (PlayerPageState.currentMode == 3) {
                        switchPlayerStyle(true, true, false);
                        return true;
                    }
                    isFinishRequested = true;
                    FragmentExitTask.traceFragmentExit(8);
                    dismissPlayQueue();

                    // The shared comment controller is detached and cleared before finish, so no
                    // static reference to this page is left behind.
                    if (commentController != null) {
                        commentController.detach(this, false);
                        commentController = null;
                    }

                    finish();
                    return true;
                } else {
                    // When the page is not showing, back falls through to the default handling.
                    break;
                }

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
                    PlayerMenuController.getInstance().increaseVolume();

                    if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                        // The DLNA balance is the volume as a truncated percent of the maximum.
                        // For example, 7 of 15 gives 46.
                        PlaybackServiceUtil.setDLNAVolumeBalance(
                                (int) ((PlayerMenuController.getInstance().getVolumeProgress() * 1.0f) / PlayerMenuController.getInstance().getVolumeMax() * 100));
                    }
                }

                // The volume keys always go on to super, so the default volume handling still runs
                // after the menu has updated.
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
                    PlayerMenuController.getInstance().decreaseVolume();

                    if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                        PlaybackServiceUtil.setDLNAVolumeBalance(
                                (int) ((PlayerMenuController.getInstance().getVolumeProgress() * 1.0f) / PlayerMenuController.getInstance().getVolumeMax() * 100));
                    }
                }

                break;
            case KeyEvent.KEYCODE_HOME:
                dismissPlayQueue();
                break;
            // The menu key is always consumed. In mode 3 it does nothing else.
            case KeyEvent.KEYCODE_MENU:
                if (PlayerPageState.currentMode == 3) {
                    return true;
                }
                toggleEqualizer();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The controller is created lazily. It is prepared before show, and the panels are refreshed
     * after it is on screen.
     */
    private void toggleEqualizer() {
        if (!PlayerMenuController.hasInstance()) {
            PlayerMenuController.getOrCreate(this);
        }
        if (!PlayerMenuController.getInstance().isMenuVisible()) {
            PlayerMenuController.getInstance().refreshMenu();
            PlayerMenuController.getInstance().openMenu();
            refreshPanels(false);
        }
        else {
            PlayerMenuController.getInstance().dismissMenu();
        }
    }

    /**
     * EventBus calls onEventMainThread handlers on the main thread. The menu is refreshed only
     * while it is showing.
     */
    public void onEventMainThread(MenuRefreshEvent event) {
        PlayerMenuController menuController = PlayerMenuController.getInstance();
        if (menuController != null && menuController.isMenuVisible()) {
            menuController.refreshMenu();
        }
    }

    /**
     * The control bar is shown only outside the Run background, mode 3 and exclusive mode. Pausing
     * always hides it.
     */
    public void updatePlayState(boolean play) {
        if (play) {
            if (PlayerPageState.getBackgroundStyle() != PlayStateHolder.BackgroundStyle.Run &&
                    PlayerPageState.currentMode != 3
                    && !PlaybackServiceUtil.isExclusiveMode()) {
                playerPresenter.getControlBar().show(false);
            }
        } else {
            playerPresenter.getControlBar().hide(false);
        }
    }

    private void refreshPanels(boolean force) {
        refreshMenuPanel(force);
        refreshLyricPanel(force);
    }

    void openLyricSearch() {
        if (EnvManager.isOnline()) {
            String playSongPath = PlaybackServiceUtil.getDisplayName();
            // When there is no display name, the song is looked up in the database by mix id and
            // hash. No hash means no search.
            if (TextUtils.isEmpty(playSongPath)) {
                String curHash = PlaybackServiceUtil.getCurrentHashvalue();
                if (!TextUtils.isEmpty(curHash)) {
                    KGMusic song = KGMusicDao.getMusic(PlaybackServiceUtil.getCurrentMixId(), curHash);
                    if (song != null) {
                        playSongPath = song.getDisplayName();
                    }
                }
            }
            if (!TextUtils.isEmpty(playSongPath)) {
                String artistName = SongNameParser.parse(playSongPath)[0];
                String trackName = SongNameParser.parse(playSongPath)[1];
                KGMusicWrapper musicData = PlaybackServiceUtil.getCurKGMusicWrapper();
                // A missing song wrapper returns silently. The other failed checks show a toast,
                // in this order: network, empty search key, then duration -1, which means no
                // playing song.
                if (null == musicData) {
                    return;
                } else if (!DisplayUtils.isNetworkConnected(getContext())) {
                    showToast(com.zaltatro.common.R.string.network_error_find_avatar);
                } else if (TextUtils.isEmpty(artistName) && TextUtils.isEmpty(trackName)) {
                    showToast(com.zaltatro.common.R.string.no_search_key);
                } else if (musicData.getDuration() == -1L) {
                    showToast(com.zaltatro.common.R.string.no_playing_song);
                } else {
                    Bundle args = new Bundle();
                    args.putString("artist_name", artistName);
                    args.putString("track_name", trackName);
                    args.putLong("track_time", musicData.getDuration());
                    args.putString("hash", PlaybackServiceUtil.getPlayingHash());
                    args.putParcelable("kgSong", musicData);
                    args.putString("displayName", playSongPath);
                    args.putLong("mixId", PlaybackServiceUtil.getCurrentMixId());
                    args.putString("lyricPath", AvatarIpcFacade.getAvatarName());
                    startFragment(LyricSearchResultFragment.class, args);
                    // This makes the stop caused by the search page skip the stop handling in
                    // onFragmentStop once.
                    isAutoRotate = false;
                }
            }
        } else {
            DisplayUtils.showOfflineToast(getContext());
        }
    }

    void showLyricErrorDialog() {
        // An audio id of -1 means no song is playing. In that case only a long toast is shown.
        if (PlaybackServiceUtil.getAudioId() != -1L) {
            Intent intent = new Intent(getContext(), SendLyricErrorDialog.class);
            intent.putExtra("canSwipe", false);
            startActivity(intent);
        } else {
            ToastUtils.showLong(getContext(), "\u5f53\u524d\u6ca1\u6709\u64ad\u653e\u6b4c\u66f2\uff0c\u65e0\u6cd5\u8fdb\u884c\u6b4c\u8bcd\u62a5\u9519");
        }
    }

    public PlayerPopLayout getPlayerPopLayout() {
        return (PlayerPopLayout) $(com.zaltatro.android.remix.R.id.crg);
    }

    @Override
    public FxSingerLayout getFxSingerLayout() {
        return (FxSingerLayout) getMusicTabLayout().findViewSafe(com.zaltatro.android.remix.R.id.lg_);
    }
	private View anchorView;
	public boolean isPageActive = false;
	private String extraSource = "";
	private int retryCount = 0;
	private boolean hasReportedShow = false;

	/**
	 * Builds one page-view statistics event. source stays empty for a null fragment or any other
	 * fragment type. DelegateFragment is checked first.
	 */
	private void reportEasyTrace(
			AbsFrameworkFragment absFrameworkFragment) {
		String source = "";

		if (absFrameworkFragment != null
				&& (absFrameworkFragment instanceof DelegateFragment)) {
			source = "播放页";
		} else if (absFrameworkFragment != null
				&& (absFrameworkFragment instanceof MainFragmentContainer)) {
			source = "/主页";
		}

		// 样式
		String style = PlayerSettings.getStyleName();

		String lv = "串串视频";
		lv += PlayerSettings.isLongAudioEnabled() ? "开" : "关";

		// 有声读物
		String audios = "有声读物";
		audios += LongAudioUtils.isLongAudioActive() ? "开" : "关";

		// 页面
		String ivar1 = "";
		// The page label is set only for tab indexes 0 to 2. Any other index, or a missing tab
		// layout, leaves it empty.
		if (getSwipeTabViewPager() != null) {
			int currentIndex = getSwipeTabViewPager().getCurrentIndex();
			ivar1 = "";
			if (currentIndex == 0) {
				ivar1 = (getFuncDelegate().isShowingSong() ? "歌曲" : "关联推荐");
			} else if (currentIndex == 1) {
				ivar1 = ContributeBtnManager.isSupportSvMode()
						&& !LongAudioUtils.isLongAudioPlaying() ? "竖屏MV"
						: "卡片推荐";
			} else if (currentIndex == 2) {
				ivar1 = "卡片推荐";
			}
		}

		String scidAlbumid = String
				.valueOf(PlaybackServiceUtil.getCurrentMixId());

		String hashValue = PlaybackServiceUtil.getHashvalue();
		StatisticsReporter.report(
				new StatisticsEvent(getApplicationContext(), EasyTraceEvent.PLAYER_PAGE_VIEW)
						.setSource(source)
						.setSvar1(style)
						.setSvar2(lv)
						.setAbsSvar3(audios)
						.setScidAlbumid(scidAlbumid)
						.setIvar1(ivar1)
						.setSh(hashValue));
	}


	/**
	 * The pending message 51 is removed so nothing queued fires while the page is hidden.
	 * debugEnabled is cleared here, so a KTV config response that arrives later only hides the
	 * progress dialog.
	 */
	private void onPlayerHidden() {
		PlayerUtils.setPageVisible(getView(), false);
		playerPresenter.getRoomDelegate().clearRoomInfo();
		if (DebugLog.isDebug) {
			DebugLog.print("jdoe log " + "去除隐藏房间信息");
		}
		getPlayerHandler().removeMessages(51);
		EventBus.getDefault().post(new PlayerVisibleEvent(1));
		PlayerFragment.debugEnabled = false;
		EventBus.getDefault().post(new PlayerPageStateEvent(1));
		playerPresenter.onPageHide();
		// The call-up tag is cleared only when the deep link manager reports a call-up.
		if (DeepLinkManager.isCalledUp()) {
			getArguments().putBoolean("extra_key_call_up_tag", false);
		}
	}

	/**
	 * The pending blur runs before the presenter is told the page is shown. debugEnabled is set
	 * back to true, which re-enables startKtvRecord.
	 */
	private void onPlayerShown() {
		this.isFirstLoad2 = false;
		PlayerUtils.setPageVisible(getView(), true);
		PlayerEventBus.post(new TopAlphaEvent((short) 20));
		if (this.blurPending) {
			this.blurBackground(this.backgroundBitmap, this.isBlurBackground,
					true);
		}
		this.playPendingMusic();
		EventBus.getDefault().post(new PlayerVisibleEvent(0));
		PlayerFragment.debugEnabled = true;
		// The presenter is read into a local first. When it is null, the gap is reported and both
		// onPageShown and refreshPageState are skipped.
		PlayerContract iPresenter = this.playerPresenter;
		if (iPresenter == null) {
			AppUtils.reportUnexpected();
		} else {
			iPresenter.onPageShow();
			this.playerPresenter.refreshPageState();
		}
		this.callPlayerSafely();
		this.traceSingerPhoto(this.currentPath);
	}

	/**
	 * Consumes a one-shot play request. The flag is cleared before the stored music is read, so
	 * the request fires at most once, even when the stored music is null.
	 */
	private void playPendingMusic() {
		if (!CommonStats.getInstance().getBoolean(10050, false)) {
			return;
		}
		CommonStats.getInstance().putBoolean(10050, false);
		final KGMusic kGMusic = (KGMusic) CommonStats.getInstance().getObject(10049);
		CommonStats.getInstance().put(10049, (Parcelable) null);
		if (kGMusic != null) {
			final KGMusic[] kGMusicArray = new KGMusic[] { kGMusic };
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Initiator initiator = Initiator
							.create(33554432L);
					PlaybackServiceUtil.playMusicList(PlayerFragment.this.getActivity(),
							kGMusicArray, 0, -3L, initiator,
							PlayerFragment.this.getContext()
									.getMusicFeesDelegate());
				}
			};
			// The one-song list, starting at index 0, is played inside the named playback process,
			// not in this fragment's thread.
			IpcHelper.runInProcess("@2:@manual:PlaybackManager", new Runnable() {
				@Override
				public void run() {
					runnable.run();
				}
			});
		}

	}

	private void refreshLyricView() {
		this.refreshCurrentSkin();
		LyricRefreshHandle.getInstance().refresh();
		EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 19));
	}

	private void resetPlayerUi() {
		AppUtils.checkState();
		EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 8));
	}

	/**
	 * Closes only menus that already exist and are showing. Menus never created are left alone.
	 */
	private void dismissPopupMenus() {
		if (PlayerMenuController.hasInstance() && PlayerMenuController.getInstance().isMenuVisible()) {
			PlayerMenuController.getInstance().dismissMenu();
		}
		if (LyricMenuPanel.hasInstance()) {
			if (LyricMenuPanel.getInstance().isPanelShown()) {
				LyricMenuPanel.getInstance().dismiss();
			}
		}
		if (MenuHolder.hasInstance()) {
			if (MenuHolder.getInstance().isShowing()) {
				LyricMenuPanel.getInstance().openLyricPanel();
			}
		}
		if (BlurMaskMenu.hasInstance()) {
			if (BlurMaskMenu.getInstance().isShowing()) {
				LyricMenuPanel.getInstance().openLyricSettingsPanel();
			}
		}
		if (LyricMenuPanel.hasInstance()) {
			if (PlayerMenuPanel2.hasInstance()) {
				if (PlayerMenuPanel2.getInstance().isShowing()) {
					LyricMenuPanel.getInstance().openLyricFontPanel();
				}
			}
		}
		if (FontMenuHolder.hasInstance()) {
			if (FontMenuHolder.getInstance().isShowing()) {
				FontMenuHolder.getInstance().dismiss();
			}
		}
		if (PlayerMenuPanel.hasInstance()) {
			if (PlayerMenuPanel.getInstance().isOverlayVisible()) {
				LyricMenuPanel.getInstance().openLyricCorrect();
			}
		}
	}

	/**
	 * Caches are recycled first. The skin colour is reloaded only when the page shows the default
	 * path or none. Removing instruction 32 before sending it keeps at most one pending.
	 */
	@Override
	protected void onSkinAllChanged() {
		PlayerSettings.recycleCaches();
		if (this.getPlayerHandler() != null) {
			if ("default_full_path".equals(this.currentPath)
					|| TextUtils.isEmpty(this.currentPath)) {
				this.applyBlur(true);
				this.loadSkinColor();
			}
		}
		if (this.getPlayerHandler() != null) {
			this.getInstructionHandler().removeInstructions(32);
			this.getInstructionHandler().sendEmptyInstruction(32);
		}
	}

	/**
	 * The colour is computed on the io thread with no observeOn, so both colour fields are written
	 * off the main thread. Album styles and a skin colour of 0 change nothing.
	 */
	private void loadSkinColor() {
		Observable
				.just(PlayerUtils.getCurrentPlayerMode())
				.subscribeOn(Schedulers.io())
				.subscribe(new Action1() {
					public void applySkinColor(PlayStateHolder.BackgroundStyle bgStyle) {
						if (!PlayerSettings.isAlbumStyle(bgStyle)) {
							PlayerFragment.this.baseColor = SkinManager2.getInstance()
									.getColor(SkinColorType.PLAYERPAGE_CONTROL);
							if (PlayerFragment.this.baseColor != 0) {
								PlayerFragment.this.themeColor = BitmapUtil
										.getThemeColor(PlayerFragment.this.baseColor);
								// If the base colour yields no theme colour, one retry uses an
								// adjusted base. themeColor can still end up 0.
								if (PlayerFragment.this.themeColor == 0) {
									int dimColor = BitmapUtil.adjustColor(
											PlayerFragment.this.baseColor, 1);
									PlayerFragment.this.themeColor = BitmapUtil
											.getThemeColor(dimColor);
								}
								// The event carries baseColor, not themeColor.
								PlayerEventBus
										.post(new PlayerColorEvent(
												(short) 80,
												Integer.valueOf(PlayerFragment.this.baseColor)));
							}
						}
					}

					@Override
					public void call(Object bgStyle) {
						applySkinColor((PlayStateHolder.BackgroundStyle) bgStyle);
					}
				}, new Action1() {
					// Errors are only logged, and only in debug builds.
					public void logSkinError(Throwable throwable) {
						if (throwable != null && DebugLog.isDebug) {
							DebugLog.log("asmith8",
									"throwable: " + throwable.getMessage());
						}

					}

					@Override
					public void call(Object throwable) {
						logSkinError((Throwable) throwable);
					}
				});
	}

	public void refreshCurrentSkin() {
		this.updateLyricViewSelection(true);
	}

	/**
	 * Lookup order is: playback service hash, then the cached hash for the current mix id, then
	 * the database. A "" marker in the cache counts as absent, so the lookup falls through to the
	 * database. currentSourcePath becomes null when no database row exists. It holds the row's
	 * hash, possibly empty, when one does.
	 */
	public boolean resolveMvHash() {
		String mvHashValue = PlaybackServiceUtil.getMvHashValue();
		if (!TextUtils.isEmpty(mvHashValue)) {
			this.currentSourcePath = mvHashValue;
			return true;
		}
		if (this.lyricTextCache != null
				&& !TextUtils.isEmpty((CharSequence) (mvHashValue = this.lyricTextCache
						.get(PlaybackServiceUtil.getCurrentMixId())))) {
			this.currentSourcePath = mvHashValue;
			return true;
		}
		KGMusic kGMusic = KGMusicDao.queryMusic(
				PlaybackServiceUtil.getCurrentMixId(),
				PlaybackServiceUtil.getHashvalue());
		if (kGMusic != null) {
			this.currentSourcePath = kGMusic.getMvHash();
			return !TextUtils.isEmpty(currentSourcePath);
		}
		currentSourcePath = null;
		return false;
	}

	public void refreshMvEntrance() {
		this.loadDataAsync(false, false, true);
	}

	/**
	 * true shows the entrance. false hides it and then starts an MV info request.
	 */
	private void onMvEntranceToggled(Boolean bl) {
		if (bl.booleanValue()) {
			this.showMvEntrance(isFavorite);
		} else {
			EventBus.getDefault().post(
					new PlayerTopMvView.MvEvent((short) 1, 8, 0L));
			requestMvInfo();
		}
	}

	/**
	 * Acts only when bl is false. onMvEntranceToggled passes isFavorite here.
	 */
	public void showMvEntrance(boolean bl) {
		if (!bl) {
			boolean bl2 = this.showExtraInfo;
			if (bl2 && !this.swipeTabLayout.initParams() && !this.allowBackgroundTrace) {
				this.allowBackgroundTrace = true;
				if (DebugLog.isDebug) {
					DebugLog.log("bkim", "SHOW_PLAYER_MV_ENTRANCE");
				}
			}
			EventBus.getDefault().post(
					new PlayerTopMvView.MvEvent((short) 1, 0, 500L));
		}
	}

	private void unsubscribeMvRequest() {
		if (this.mvSubscription != null && !this.mvSubscription.isUnsubscribed()) {
			this.mvSubscription.unsubscribe();
		}
	}

	/**
	 * Fetches MV info at most once per song for as long as lyricTextCache lives. The "" marker is
	 * stored before the async call, so repeat calls return early while a request is in flight,
	 * after it succeeds, and after it finds nothing.
	 */
	private void requestMvInfo() {
		if (!showExtraInfo){
			return;
		}
		final long songId = PlaybackServiceUtil.getCurrentMixId();
		if (this.lyricTextCache != null
				&& this.lyricTextCache.get(songId) != null) {
			return;
		}
		if (this.lyricTextCache == null) {
			this.lyricTextCache = new LongSparseArray<>();
		}
		// an empty entry marks this song as already requested
		this.lyricTextCache.put(songId, "");
		this.mvSubscription = Observable.just(Long.valueOf(songId))
				.subscribeOn(Schedulers.io()).map(new Func1() {
					// Runs on the io scheduler. The cache entry is overwritten only with a
					// non-empty hash from a valid entity, using the songId captured when the
					// request started.
					public MvInfoEntity fetchMvEntity(Long nLong) {
						MvInfoEntity mVId = new MvInfoProtocol()
								.request(nLong.longValue());
						if (mVId != null && mVId.isValid()
								&& !TextUtils.isEmpty((CharSequence) mVId.mvHash)) {
							PlayerFragment.this.lyricTextCache.put(songId,
									mVId.mvHash);
							return mVId;
						}
						return null;
					}

					@Override
					public Object call(Object nLong) {
						return fetchMvEntity((Long) nLong);
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
					public void applyMvEntity(MvInfoEntity mvEntity) {
						if (mvEntity != null) {
							// observeOn(mainThread) means this Handler binds to the main looper.
							// The entrance refresh waits 1000 ms after a hit, and a null result
							// does nothing.
							new Handler()
									.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													PlayerFragment.this
															.refreshMvEntrance();
												}
											}, 1000L);
						}

					}

					@Override
					public void call(Object mvEntity) {
						applyMvEntity((MvInfoEntity) mvEntity);
					}
				});
	}

	private void refreshPlayerView() {
		this.loadDataAsync(true, true,
				false);
	}

	/**
	 * The progress dialog is shown first. Each branch below either calls startKtvRecord, which
	 * hides it, or hides it before downloading.
	 */
	public void onKtvRecordClick() {
		showProgressDialog(116, true, null);

		KtvModuleManager.setPreloading(false);

		if (PlaybackServiceUtil.isPlayChannelMusic()) {
			EventTracker.trackEvent(
					this.getContext(),
					"ktv_ting_transceiver_gorecord");
		} else {
			EventTracker.trackEvent(
					this.getContext(),
					"ktv_ting_playpage_gorecord");
		}
		KGSong kGSong = PlaybackServiceUtil.getCurKGSong();
		if (kGSong == null) {
			return ;
		}
		final KGMusic kGMusic = KGMusicDao
				.queryMusic(kGSong.getMixId(), kGSong.getHashValue());
		new CoverBarConfigProtocol(this.getActivity())
				.request(3, new CoverBarConfigProtocol.Callback() {
					@Override
					public void onSuccess(Object object) {
						onCoverConfigLoaded((CoverBarConfig) object);
					}

					public void onCoverConfigLoaded(
							CoverBarConfig coverBarConfig) {
						// A missing config or an empty APK URL launches recording directly. When
						// getIsOpenNewRule2Guide is 0, recording also launches directly.
						if (coverBarConfig != null
								&& !TextUtils.isEmpty((CharSequence) coverBarConfig
										.getApkUrl())) {
							if (coverBarConfig.getIsOpenNewRule2Guide() == 0) {
								PlayerFragment.this.startKtvRecord(kGMusic,
										coverBarConfig);
							} else if (KtvAppJumpHelper.getInstance()
									.isInstalled(
											PlayerFragment.this.getActivity())) {
								// With KTV installed and install-go type 1, the module is loaded
								// to open song info. If loading fails, this falls back to
								// startKtvRecord. The song key falls back to "" when no KGMusic
								// row exists.
								if (coverBarConfig.getInstallGoType() == 1) {
									KtvModuleManager
											.observeModule("PlayerFragment#go")
											.subscribe(new Action1() {
												@Override
												public void call(Object o) {
													openSongInfo((KtvDialogFactory) o);
												}

												public void openSongInfo(
														KtvDialogFactory ktvDialogFactory) {
													ktvDialogFactory
															.getKtvImp()
															.getSongInfo(
																	true,
																	PlayerFragment.this
																			.getActivity(),
																	PlaybackServiceUtil
																			.getArtistName(),
																	PlaybackServiceUtil
																			.getTrackName(),
																	PlaybackServiceUtil
																			.getHashvalue(),
																	SourcePathTracer
																			.getInstance()
																			.append(PlayerFragment.this
																					.getSourcePath())
																			.append("播放页")
																			.toString(),
																	true,
																	PlaybackServiceUtil
																			.getCurrentMixId(),
																	kGMusic != null ? kGMusic
																			.getSongKey()
																			: "",
																	new SongInfoCallback() {});
												}
											},
											new Action1() {
												@Override
												public void call(
														Object throwable) {
													onKtvRecordError((Throwable) throwable);
												}

												public void onKtvRecordError(
														Throwable throwable) {
													PlayerFragment.this
															.startKtvRecord(
																	kGMusic,
																	coverBarConfig);
												}
											});
								} else {
									PlayerFragment.this.startKtvRecord(kGMusic,
											coverBarConfig);
								}
							} else if (coverBarConfig.getUninstallToastType() == 1) {
								PlayerFragment.this.dismissProgressDialog();
								// The download helper is created once and reused. Its source is
								// reset to 2 on every download.
								if (PlayerFragment.this.ktvDownloadHelper == null) {
									PlayerFragment.this.ktvDownloadHelper = new KtvDownloadHelper(
											PlayerFragment.this);
								}
								PlayerFragment.this.ktvDownloadHelper.setFrom(2);
								PlayerFragment.this.ktvDownloadHelper
										.download(coverBarConfig.getApkUrl());
							} else {
								PlayerFragment.this.startKtvRecord(kGMusic,
										coverBarConfig);
							}
						} else {
							PlayerFragment.this.startKtvRecord(kGMusic, coverBarConfig);
						}
					}

					@Override
					public void onFail(int i, String s, ProtocolError protocolError) {
						PlayerFragment.this.startKtvRecord(kGMusic, null);
					}
				});
	}

	/**
	 * The dialog is hidden before the visibility check, so it always closes. Channel music passes
	 * the context and the transceiver tag. Other music passes the activity and the play-page tag.
	 */
	public void startKtvRecord(KGMusic kGMusic, CoverBarConfig coverBarConfig) {
		this.dismissProgressDialog();
		if (!PlayerFragment.debugEnabled) {
			return ;
		}
		EventTracker.trackEventValue(
				this.getContext(), "ktv_ting_microphone_click", "1");
		String mixId = "";
		if (PlaybackServiceUtil.isPlayChannelMusic()) {
			RoomEnterUtil
					.enterKtvWithCover(
							PlaybackServiceUtil.getArtistName(),
							PlaybackServiceUtil.getTrackName(),
							PlaybackServiceUtil.getHashvalue(),
							this.getContext(),
							"ktv_ting_transceiver_gorecord",
							SourcePathTracer.getInstance().append(this.getSourcePath())
									.append("播放页").toString(),
							PlaybackServiceUtil.getCurrentMixId(),
							kGMusic != null ? kGMusic.getSongKey() : mixId,
							coverBarConfig);
		} else {
			RoomEnterUtil
					.enterKtvWithCover(
							PlaybackServiceUtil.getArtistName(),
							PlaybackServiceUtil.getTrackName(),
							PlaybackServiceUtil.getHashvalue(),
							this.getActivity(),
							"ktv_ting_playpage_gorecord",
							SourcePathTracer.getInstance().append(this.getSourcePath())
									.append("播放页").toString(),
							PlaybackServiceUtil.getCurrentMixId(),
							kGMusic != null ? kGMusic.getSongKey() : mixId,
							coverBarConfig);
		}
	}

	public void setExtraSource(String source) {
		this.extraSource = source;
	}

	/**
	 * Skipped when the audio id is -1. Remove-then-send keeps a single pending instruction 49.
	 */
	void refreshAudioInstruction() {
		if (PlaybackServiceUtil.getAudioId() != -1L) {
			this.audioIdInstructor.removeInstructions(49);
			this.audioIdInstructor.sendEmptyInstruction(49);
		}
	}

	/**
	 * Background styles None and Run refuse to save. The target is the picture dir plus the avatar
	 * file name. For example, "/pics" and ".../a.jpg" give "/pics/a.jpg".
	 */
	private void saveSingerPhoto() {
		String filename = FileUtils2.getFileName(AvatarIpcFacade.getAvatarSource());
		if (PlayerSettings
				.getCurrentStyle() == PlayStateHolder.BackgroundStyle.None
				|| PlayerSettings
						.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
			this.showToast(com.zaltatro.common.R.string.player_singer_save_photo_failed);

		} else {
			String savedPhotoPath = FileUtils2
					.getPictureDir();
			if (TextUtils.isEmpty((CharSequence) savedPhotoPath)) {
				this.showToast(com.zaltatro.common.R.string.player_singer_save_photo_failed);
				return ;
			}
			savedPhotoPath = savedPhotoPath + File.separator + filename;
			// An existing file with that name is reported as saved without being overwritten.
			if (!FileUtils2.exists(savedPhotoPath)) {
				FileUtils2.copyFile(
						AvatarIpcFacade.getAvatarSource(), savedPhotoPath);
				// The media scanner is notified only after the copy is confirmed on disk.
				if (FileUtils2.exists(savedPhotoPath)) {
					Intent intent = new Intent(
							"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
					intent.setData(Uri.fromFile(new LocalFile(savedPhotoPath)));
					BroadcastHelper.sendBroadcast(intent);
					this.showSuccessedToast(this.getContext().getResources()
							.getString(com.zaltatro.common.R.string.player_singer_photo_saved));
				} else {
					this.showFailToast(this
							.getContext()
							.getResources()
							.getString(
									com.zaltatro.common.R.string.player_singer_save_photo_failed));
				}
			} else {
				this.showSuccessedToast(this.getContext().getResources()
						.getString(com.zaltatro.common.R.string.player_singer_photo_saved));
			}
		}

	}

	final boolean isTablet() {
		return DisplayUtils.isTablet();
	}

	/**
	 * greenrobot EventBus delivers this on the main thread. It re-blurs using the last bitmap and
	 * blur flag.
	 */
	public void onEventMainThread(
			BackgroundRefreshEvent bEvent) {
		this.blurBackground(this.backgroundBitmap, this.isBlurBackground, true);
	}


    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean isPlayerShowing;

    /**
     * Cancels any blur still in flight before starting a new one, so only the latest cover reaches
     * the background and a slow older request cannot overwrite a newer one.
     */
    private void blurBackground(Bitmap source, final boolean isCover, boolean needDelay) {
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        PaletteRequest request = new PaletteRequest();
        request.isAvatar = isCover;
        request.fullBitmap = source;
        blurPending = false;
        subscription = Observable
                .just(request)
                .delay(needDelay ? 500 : 0, TimeUnit.MILLISECONDS, Schedulers.io())
                .map(new Func1<PaletteRequest, PaletteRequest>() {
                    @Override
                    public PaletteRequest call(PaletteRequest request) {
                        // An unusable source is replaced by a 2x2 gray bitmap so the rest of the
                        // chain always has a bitmap to work on.
                        if (!BitmapUtils.isValid(request.fullBitmap))
                            request.fullBitmap = BitmapUtil.createColorBitmap(Color.GRAY, 2, 2);
                        Bitmap source = request.fullBitmap;
                        // Scaling down by 8 before blurring with radius 10 cuts the work; integer
                        // division truncates, e.g. 800x600 becomes 100x75 and 805x603 also becomes
                        // 100x75.
                        request.bitmap =
                                BlurUtils.blur(
                                        getContext(),
                                        Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 8), Math.max(1, source.getHeight() / 8), true)
                                        , 10);
                        request.paletteReady = true;
                        return request;
                    }
                })
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<PaletteRequest>() {
                    @Override
                    public void call(PaletteRequest request) {
                        generatePalette(request);
                    }
                })
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PaletteRequest>() {
                    @Override
                    public void call(PaletteRequest request) {
                        if (DebugLog.enabled)
                            DebugLog.i("PlayerFragment", "call: genPaletteAsync islegalBmp=" + BitmapUtils.isValid(request.bitmap) + " themeBgcolor=" + SkinColorUtils.getColor(themeColor));
                        // Only a valid blurred bitmap replaces the background; otherwise the
                        // previous background and tab colour stay as they are.
                        if (BitmapUtils.isValid(request.bitmap)) {
                            albumBitmap = request.bitmap;
                            showBlurBitmap(albumBitmap);
                            getMusicTabLayout().setPlayerBlurBg(themeColor);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        if (DebugLog.enabled)
                            DebugLog.e("PlayerFragment", "call: doBlurPhoto genPaletteAsync" + t.getMessage());
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Does nothing unless the style refresh reports a visibility change; a recycled or broken
     * bitmap clears the image instead of being set.
     */
    void showBlurBitmap(Bitmap backgound) {
        try {
            boolean doVisibilityChanged = PlayerSettings.refreshStyle();
            if (doVisibilityChanged) {
                if (backgound != null && !backgound.isRecycled() && BitmapUtils.isAvailable(backgound))
                    imageLayout.setImageBitmap(backgound);
                else
                    imageLayout.setImageBitmap(null);
                imageLayout.setVisibility(View.VISIBLE);
            }
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
        }
    }

    public void openSinger() {
        openSingerDetail(false);
    }

    /**
     * Clears the pending flag first, so a not-found state from an earlier attempt does not linger.
     */
    public void openSingerDetail(boolean goAuthorPage) {
        isAuthorPanelPending = false;
        if (PlaybackServiceUtil.isInitialized()) {
            KGFile currentFile = PlaybackServiceUtil.getInnerKGFile();
            if (currentFile != null) {
                String singerName = currentFile.getSingerName();
                // Requires a non-empty singer name that is not the localized "unknown singer"
                // text; otherwise a toast is shown.
                if (!TextUtils.isEmpty(singerName) && !currentFile.getSingerName().equals(getString(com.zaltatro.android.remix.R.string.unknown_singer))) {

                    if (authorFollowList != null) {
                        // One author opens the singer page on tablets only, more than one shows
                        // the popup in mode 2, and a null or empty list is treated as not found.
                        if (authorFollowList.size() == 1) {
                            if (!isTablet()) {
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("apm_from_page_source", "player");
                            bundle.putString("singer_search", authorFollowList.get(0).singerName);
                            bundle.putInt("singer_id_search", authorFollowList.get(0).singerId);
                            bundle.putParcelable("singer_info", null);
                            // The identifier goes into this fragment's own arguments, not into the
                            // bundle handed to the singer page.
                            if (goAuthorPage)
                                getArguments().putString("key_custom_identifier", "查看歌手");
                            else
                                getArguments().putString("key_custom_identifier", "歌手");
                            startFragment(SingerDetailFragment.class, bundle);
                        } else if (authorFollowList.size() > 1) {
                            showAuthorPopup(authorFollowList, 2, goAuthorPage);
                        } else {
                            showSingerNotFound();
                        }
                    } else {
                        showSingerNotFound();
                    }
                } else
                    showToast("找不到该歌手");
            }
        }
    }

    private void showSingerNotFound() {
        // Only tablets report a missing singer; while the fragment is being destroyed the toast is
        // suppressed and the pending flag is set instead.
        if (isTablet()) {
            if (!isDestroying)
                showToast("找不到该歌手");
            else
                isAuthorPanelPending = true;
        }
    }

    public void openAlbumDetail() {
        // Album navigation only happens on tablets.
        if (isTablet()) {
            final KGMusicWrapper mKGMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
            createAvatarObservable(mKGMusic).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AvatarAlbumEntity>() {
                @Override
                public void call(AvatarAlbumEntity albumEntity) {
                    // An album needs a positive id and a non-empty name; otherwise the "album not
                    // found" toast is shown.
                    if (albumEntity != null && albumEntity.getAlbumId() > 0
                            && !TextUtils.isEmpty(albumEntity.getAlbumName())) {
                        String mKGAlbumName = albumEntity.getAlbumName();
                        boolean isLongAudio = PurchaseUtils.isLongAudio(mKGMusic.getFeeType());
                        StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.PLAYER_ALBUM_CLICK));

                        Bundle bundle = new Bundle();
                        bundle.putInt("albumid", albumEntity.getAlbumId());
                        bundle.putString("singer", mKGMusic.getArtistName());
                        bundle.putString("mTitle", mKGAlbumName);
                        bundle.putString("mTitleClass", mKGAlbumName);
                        bundle.putBoolean(AlbumDetailFragment.KEY_IS_FOR_LOCAL, true);
                        bundle.putBoolean("open_from_player", openedFromPlayer);
                        getArguments().putString("key_custom_identifier", "更多");
                        bundle.putString("apm_from_page_source", "player");
                        // Long-audio items open the audiobook detail page instead of the album
                        // page with the same bundle.
                        if (isLongAudio) {
                            startFragment(LongAudioDetailFragment.class, bundle);
                        } else {
                            startFragment(AlbumDetailFragment.class, bundle);
                        }
                    } else {
                        showToast(getContext().getString(com.zaltatro.common.R.string.player_cannot_fount_album_img));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        }
    }

    public void onEventMainThread(LyricMakeEvent event) {
        openLyricMaker(event.getHash(), false, event.getLyricId(), "歌词搜索/歌词制作");
    }

    public void onEventMainThread(LyricErrorEvent event) {
        openLyricMaker(AvatarIpcFacade.getAvatarName(), true, null, "歌词报错/歌词制作");
    }

    /**
     * 监听音乐库更新
     */
    public void onEventMainThread(DbUpdateEvent event) {
        // Only update type 2 is handled, and the point-song entrance is requested again only while
        // the fx singer layout is hidden.
        if (2 == event.type) {
            if (DebugLog.enabled)
                DebugLog.d("zzm-log", "更新数据库 成功==");
            if (getFxSingerLayout().getVisibility() != View.VISIBLE) {
                if (DebugLog.enabled)
                    DebugLog.d("zzm-log", "fx歌手不可见==");
                requestPointSongEntrance();
            }
        }
    }

    public void makeLyric(String fo) {
        openLyricMaker(AvatarIpcFacade.getAvatarName(), true, null, fo);
    }

    public void fixLyric(String fo) {
        openLyricCorrection(AvatarIpcFacade.getAvatarName(), true, null, fo);
    }

    private boolean canEditLyric() {
        // Editing is allowed when the fee check passes, or when network playback is ready and the
        // buffered length has reached the full duration, i.e. the whole song is cached.
        return MusicFeesUtils.checkFeeStatus(PlaybackServiceUtil.getHashvalue(), PlaybackServiceUtil.getCurrentMixId(),
                PlaybackServiceUtil.getDisplayName()) ||
                (PlaybackServiceUtil.isNetPlayReady() &&
                        PlaybackServiceUtil.getBufferedDuration() >= PlaybackServiceUtil.getDuration()
                );
    }

    /**
     * Checks run in a fixed order: voice live mode, 60-second trial, caching, then login; the
     * first failing one shows its toast or the login page and stops.
     */
    private void openLyricMaker(final String path, final boolean fromPlayer, final String lyricId, final String pageSource) {
        if (PlaybackServiceUtil.isKuqunPlaying()) {
            ToastUtils.show(getContext(), "语音直播模式下，不能进行歌词制作");
            return;
        }
        if (PlaybackServiceUtil.isTrialListening()) {
            ToastUtils.show(getContext(), "60秒试听模式，不能制作歌词");
            return;
        }
        if (!canEditLyric()) {
            ToastUtils.show(getContext(), "正在缓存歌曲，请稍候");
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            // Without a valid user only the login page opens; the lyric action is not resumed
            // afterwards by this method.
            FragmentLauncher.startLogin(this, "其他");
        } else {
            // The click is traced only for logged-in users, before the fee check runs.
            BackgroundServiceUtil.trace(new PlayerTraceTask(getContext(), EasyTraceEvent.LYRIC_MAKE_CLICK)
                    .setDisplayName(PlaybackServiceUtil.getDisplayName())
                    .setHash(PlaybackServiceUtil.getCurrentSongHash())
                    .setDuration(String.valueOf(PlaybackServiceUtil.getDuration()))
                    .setSongId(String.valueOf(SongDataUtils.getSongId(PlaybackServiceUtil.getCurrentSongHash())))
                    .setFo(pageSource));
            checkAndRunLyricAction(new MakeLyricAction() {

                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bundle.putBoolean("is_from_player", fromPlayer);
                    bundle.putString("page_path", pageSource);
                    bundle.putString("original_lyric_id", lyricId);
                    if (!isKugouSong()) {
                        bundle.putBoolean("is_kugou_song", false);
                    }
                    NavigationUtils.startLyricGuideFragment(bundle);
                    // Playback speed is reset to its default once the lyric editor has been
                    // started.
                    PlaybackSpeedController.getInstance().reset();
                }
            });
        }
    }

    private void openLyricCorrection(final String path, final boolean fromPlayer, final String lyricId, final String pageSource) {
        // Correction needs an existing lyric path; unlike lyric making there is no trial-listening
        // check here.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(getContext(), "无歌词，不能进行改错");
            return;
        }
        if (PlaybackServiceUtil.isKuqunPlaying()) {
            ToastUtils.show(getContext(), "语音直播模式下，不能进行歌词制作");
            return;
        }
        if (!canEditLyric()) {
            ToastUtils.show(getContext(), "正在缓存歌曲，请稍候");
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            FragmentLauncher.startLogin(this, "其他");
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.LYRIC_CORRECT_CLICK).setSvar1(pageSource + "/歌词改错"));
            checkAndRunLyricAction(new MakeLyricAction() {

                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bundle.putBoolean("is_from_player", fromPlayer);
                    // Only the correction flow sets this flag.
                    bundle.putBoolean("is_direct_from_player", true);
                    bundle.putString("page_path", pageSource);
                    bundle.putString("original_lyric_id", lyricId);
                    if (!isKugouSong()) {
                        bundle.putBoolean("is_kugou_song", false);
                    }
                    NavigationUtils.startCorrectLyricFragment(bundle);
                    PlaybackSpeedController.getInstance().reset();
                }
            });
        }
    }

    private void checkAndRunLyricAction(final MakeLyricAction action) {
        showProgressDialog();
        // The fee and cloud checks call out over the network, so they run on io; the progress
        // dialog shown above is dismissed on both the result and the error path.
        Observable.just(null).subscribeOn(Schedulers.io()).map(new Func1<Object, CheckResult>() {
            @Override
            public CheckResult call(Object o) {
                CheckResult result = new CheckResult();

                // Starts as blocked, so a missing current song or hash ends with result 2, "not
                // supported".
                boolean isReturn = true;
                FeeResult feeResult = new FeeResult();
                KGSong song = PlaybackServiceUtil.getCurKGSong();
                if (song != null && song.getHashValue() != null) {
                    // The hash is lowercased before the fee query.
                    feeResult.setHash(song.getHashValue().toLowerCase());
                    feeResult.setFreeListen(song.isFree() ? 1 : 0);
                    feeResult.setAlbumId(StringUtils.parseLong(song.getAlbumId(), 0));
                    feeResult.setSource(0);
                    feeResult.setMode(FeeListUtils.DEFAULT_MODE);
                    FeeListUtils utils = new FeeListUtils();
                    FeeResponse response = utils.requestFee(feeResult, "",
                            "play", 0);
                    if (response != null
                            && response.getList() != null
                            && response.getList().size() > 0) {
                        // Only the first entry of the fee response is considered.
                        SongInfo2 songInfo = response.getList().get(0);
                        // For a song with a fee type and an album fee, the isPaidSong result
                        // decides whether to block; every other case is decided by the restriction
                        // EqPresetManager keeps for the song's mix id.
                        if (songInfo != null && (songInfo.getPayType() > 0) && songInfo.getAlbumPrivilege() > 0) {
                            isReturn = MusicFeesUtils.isPaidSong(songInfo); // 是否付费过。
                        } else {
                            isReturn = EqPresetManager.getInstance().isRestricted(song.getMixId());
                        }
                    } else {
                        isReturn = EqPresetManager.getInstance().isRestricted(song.getMixId());
                    }
                }
                // Result 2 skips the cloud lookup entirely.
                if (isReturn) {
                    result.setCode(2);

                    return result;
                }

                CloudFileInfoProtocol protocol = new CloudFileInfoProtocol();
                CloudFileInfoProtocol.CloudFileResult fileResult = protocol.fetchCloudFileInfo(PlaybackServiceUtil.getPlayingHashvalue());
                if (DebugLog.enabled) {
                    DebugLog.e("PlayerFragment", "cloud file: " + fileResult.available);
                }
                // A null cloud result leaves the result as created, which lets the action run as a
                // normal song.
                if (fileResult != null) {
                    if (!fileResult.available) {
                        result.setCode(3);

                    }
                }
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CheckResult>() {
            @Override
            public void call(CheckResult feeCheckResult) {
                dismissProgressDialog();
                // 2 blocks with a toast, 3 marks the action as not a Kugou song before running it,
                // and any other value runs it unchanged.
                if (feeCheckResult.getCode() == 2) {
                    ToastUtils.show(getApplicationContext(), "该歌曲暂不支持歌词制作");
                } else {
                    if (feeCheckResult.getCode() == 3) {
                        action.setKugouSong(false);
                    }
                    action.run();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Same branching as openSingerDetail, but for a list supplied by the caller: one singer opens
     * the page on tablets only, several use list mode 3, and none gives a toast on tablets.
     */
    public void openSingers(List<AuthorFollowEntity> singerList) {
        if (singerList != null) {
            int size = singerList.size();
            if (size == 1) {
                if (!isTablet()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("apm_from_page_source", "player");
                bundle.putString("singer_search", singerList.get(0).singerName);
                bundle.putInt("singer_id_search", singerList.get(0).singerId);
                bundle.putParcelable("singer_info", null);
                new TrackOperation().report(EasyTraceEvent.SINGER_DETAIL_CLICK, "歌手详情页");
                getArguments().putString("key_custom_identifier", "侧滑推荐位/歌手");
                startFragment(SingerDetailFragment.class, bundle);
            } else if (size > 1) {
                showAuthorList(singerList, 3);
            } else {
                if (isTablet())
                    showToast("找不到该歌手");
            }
        } else {
            if (isTablet())
                showToast("找不到该歌手");
        }
    }

    /**
     * The field is updated and saved before the lyric view and selector are told, so both show the
     * saved value.
     */
    private void applyLyricLanguage(List<LyricTextType> list, LyricTextType language) {
        lyricLanguage = language;
        saveLanguageConfig(list, lyricLanguage);
        getMusicTabLayout().getLyricViewDelegate().setLyricLanguage(lyricLanguage);
        lyricSelectView.setLanguage(lyricLanguage);
    }

    private void updateLanguageListView(List<LyricTextType> languageList) {
        lyricSelectView.setLanguageList(languageList);
    }

    /**
     * Reads from the selector view, not from the lyricLanguage field.
     */
    public LyricTextType getLyricLanguage() {
        return lyricSelectView.getLanguage();
    }

    public List<LyricTextType> getLyricLanguageList() {
        return lyricSelectView.getLanguageList();
    }

    /**
     * Once isNeedRefreshAd is set, every later call returns at once.
     */
    private void traceLyricLanguage() {
        if (!isNeedRefreshAd) {
            // When both language traces have already been sent, the latch is set instead of
            // starting another worker task.
            if (isLoadingLyric && isFromNotification) {
                isNeedRefreshAd = true;
            } else {
                ThreadUtils.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        String currentLyricId;
                        try {
                            // The stored lyric path is turned into a lyric id; any failure while
                            // reading or parsing reports "-1".
                            currentLyricId = KeyValueStore.open(getContext(), "lyric").getString("current_lyric_path");
                            currentLyricId = "" + SongDataUtils.parseLyricId(currentLyricId);
                        } catch (Exception e) {
                            DebugLog.e(e);
                            currentLyricId = "-1";
                        }
                        // Each flag guards one language, so the Translation and the
                        // Transliteration show events are each traced at most once.
                        if (!isLoadingLyric && lyricLanguage == LyricTextType.Translation) {
                            isLoadingLyric = true;
                            BackgroundServiceUtil.trace(new LyricTraceTask(getContext(), EasyTraceEvent.LYRIC_LANGUAGE_SHOW, lyricLanguage, currentLyricId, PlaybackServiceUtil.getCurrentHashvalue()));
                        }
                        if (!isFromNotification && lyricLanguage == LyricTextType.Transliteration) {
                            isFromNotification = true;
                            BackgroundServiceUtil.trace(new LyricTraceTask(getContext(), EasyTraceEvent.LYRIC_LANGUAGE_SHOW, lyricLanguage, currentLyricId, PlaybackServiceUtil.getCurrentHashvalue()));
                        }
                    }

                });
            }
        }
    }

    @Override
    public void onGetSongDataComplete(KGSong[] arg0) {
        // A null or empty result is ignored; otherwise playback starts at index 0.
        if (arg0 == null || arg0.length == 0)
            return;

        Initiator initiator = Initiator.create(getPageKey());
        PlaybackServiceUtil.playSongs(getContext(), arg0, 0,
                -3L, initiator, getContext().getMusicFeesDelegate());
    }

    private Bitmap coverBitmap = null;

    private int pageMode = 1;

    /**
     * Shows the sharing promotion at most once. It skips when the countersign event was already
     * handled, while the lyric maker guide is pending, or in Run style.
     */
    private void showSharingView(boolean status) {
        if (status) {
            return;
        }
        if (SettingPreferences.getInstance().isPlayerWordLyricMakerGuide()) {
            return;
        }
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            return;
        }
        if (SettingPreferences.getInstance().isPlayerSharingPromotionShowed()) {
            return;
        }
        // A ViewStub can be inflated only once. The stub and the inflated view are therefore
        // cached, and later calls reuse the view. A missing stub makes this a no-op.
        if (emptyViewStub == null) {
            emptyViewStub = (ViewStub) findViewById(com.zaltatro.android.remix.R.id.eaw);
            if (emptyViewStub == null) {
                return;
            }
        }
        if (sharingView == null) {
            sharingView = (PromotingSharingView) emptyViewStub.inflate();
        }

        if (sharingView.isShowing()) {
            return;
        }
        // Posted so the view has been laid out before it anchors to the target view. The "shown"
        // flag is stored only when the view reports a result.
        sharingView.post(new Runnable() {
            @Override
            public void run() {
                sharingView.show(findViewById(com.zaltatro.android.remix.R.id.cpk), new DataCallback2() {
                    @Override
                    public void onResult(Object o) {
                        SettingPreferences.getInstance().markPlayerSharingPromotionShowed();
                    }
                });
            }
        });
    }

    public void onEventMainThread(CountersignEvent countersignEvent) {
        showSharingView(countersignEvent.isHandled());
    }

    @Override
    public boolean isFragmentActive() {
        return showExtraInfo;
    }

    /**
     * Fixed order on the main looper: the new activity starts now, this page finishes without
     * animation at 700 ms, and running mode with its fragment starts at 1000 ms.
     */
    public void startAndFinish(final Intent intent) {
        startActivity(intent);
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithoutAnimation();
            }
        }, 700);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playerPresenter.enterRunMode();
                startFragment(RunningMainFragment.class, null, false);
            }
        }, 1000);
    }

    /**
     * True only when the function panel is on its first page and the swipe layout is on index 0.
     */
    public boolean isInMusicTab(){
        return getFuncDelegate().isOnFirstPage() && getSwipeTabViewPager().getCurrentIndex() == 0;
    }

    public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
        if (event.getWhat() == 4) {
            updateLyricState(true, true, false);
        }
    }

    /**
     * In a special radio, autoplay is always forced on and both arguments are ignored. Otherwise
     * only enabling can be blocked, by a blur level other than 2 (when checkSkinLevel is set) or
     * by long audio. Disabling always goes through. The field changes only when the delegate is
     * updated.
     */
    public void updateAutoPlay(boolean play, boolean checkSkinLevel) {
        if (PlaybackServiceUtil.isSpecialRadio()) {
            getDelegate().setAutoPlay(this, true);
            this.autoPlay = true;
            return;
        }

        if (checkSkinLevel && PlayerSettings.blurLevel != 2 && play) {
            return;
        }
        if(PlayerSettings.isLongAudio() && play){
            return;
        }
        getDelegate().setAutoPlay(this, play);
        this.autoPlay = play;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Run style enables autoplay without the blur check. Other styles disable it unless the blur
     * level is 2. At blur level 2 outside Run style, nothing changes.
     */
    private void updatePlayMode() {
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            updateAutoPlay(true, false);
        } else if (PlayerSettings.blurLevel != 2) {
            updateAutoPlay(false, true);
        }
    }

    /**
     * The expected index is 1 when the player is ready and the pager has exactly 3 pages, else 0.
     * Whenever the current index differs, the page returns to tab 0 and the music tab and title
     * icons are restored.
     */
    private void resetTabIndex(){
        boolean isVisible = ContributeBtnManager.isSupportSvMode();
        if(swipeTabLayout != null){
            int currentStyle = isVisible && getSwipeTabViewPager().getViewPagerCount() == 3? 1 : 0;
            if(swipeTabLayout.getCurrentIndex() != currentStyle) {
                swipeTabLayout.setCurrentItem(0, false);
                getMusicTabLayout().setVisibility(View.VISIBLE);
                playerPresenter.setMusicTabVisible(true);
                getTitleFuncView().setRightSettingIcon(0.0F);
                getTitleFuncView().setRightShareIcon(1.0F);
            }
        }
    }

    private boolean isDownloading;

    /**
     * A missing controller stops everything, including the tab reset. Modes other than 0, 1 and 2
     * only reset the tab index.
     */
    private void handleShortVideo(String vstrId, boolean isDownloading, int mode){
        if(DebugLog.isDebug) {
            DebugLog.log("xtc_ShortVideoController", "updataShortVideo vstrId:" + vstrId + ",mode:" + mode  + ",isSvModeOpen" + PlayerSettings.isLongAudio());
        }
        SvPlayerController svController = getFuncHelper();
        if (svController == null) {
            return;
        }
        resetTabIndex();

        // In long audio the video is only muted and the cc state is reset. Otherwise the next
        // video plays on tab 9. The cc flag is always cleared.
        if(mode == 2){
            if(PlayerSettings.isCcPlayFlag()){
                PreferenceManager2.getInstance().setCcPlayHandled(true);
            }
            //判断是否是视听模式打开的
            if(PlayerSettings.isLongAudio()) {
                getFuncHelper().setMuted(true);
                if(PlayerSettings.isCcPlayFlag()){
                    PreferenceManager2.getInstance().resetCcPlayState();
                }
            }
            else {
                svController.playNext();
                svController.setTitle(vstrId);
                switchSvTab(true, false, 9);
            }
            svController.setTitle(vstrId);
            PlayerSettings.setCcPlayFlag(false);

        }
        else if( mode == 1){
            if(PlayerSettings.isCcPlayFlag()){
                PreferenceManager2.getInstance().setCcPlayHandled(true);
                PlayerSettings.setCcPlayFlag(false);
            }
            this.currentLyricHash = vstrId;
            this.isDownloading = isDownloading;
            svController.setLooping(true);
        }
        else if (mode == 0){
            if(PlayerSettings.isCcPlayFlag()){
                PreferenceManager2.getInstance().setCcPlayHandled(true);
            }
            int sourcePage = PlayerSettings.getCcPlaySource();
            getSwipeTabViewPager().getCurrentIndex();
            // Tab of the short video list to open, by the page the play came from
            int detectPlayPage = 9;
            switch (sourcePage){
                case 4:
                    detectPlayPage = 8;
                    break;
                case 7:
                    detectPlayPage = 7;
                    break;
                case 12:
                    detectPlayPage = 3;
                    break;
                case 17:
                    detectPlayPage = 4;
                    break;
                case 18:
                    detectPlayPage = 5;
                    break;
            }
            // In long audio the controls are shown without starting the next video.
            if(PlayerSettings.isLongAudio()) {
                svController.setTitle(vstrId);
                svController.setControlsVisible(true, false);
                switchSvTab(true, false, detectPlayPage);
            }
            else {
                svController.playNext();
                svController.setTitle(vstrId);
                switchSvTab(true, false, detectPlayPage);
            }
            // The list opened from a source page does not loop, unlike mode 1.
            svController.setLooping(false);
            PlayerSettings.setCcPlayFlag(false);
        }
    }

    /**
     * The bundle is printed when debug logging is on, so it must not be null then. Nothing is
     * handled until the player is ready.
     */
    private void checkShortVideo(Bundle bundle){
        if(DebugLog.isDebug){
            DebugLog.log("xtc_ShortVideoController","checkShortVideo fromNewBundle:"+ (savedState != null) +",bundle:" + bundle.toString());
        }

        if (!ContributeBtnManager.isSupportSvMode()) {
            if(DebugLog.isDebug) {
                DebugLog.log("xtc_ShortVideoController", "checkShortVideo isSupportSvMode false");
            }
            return;
        }

        if(shortVideoController == null){
            shortVideoController = new PlayIntentHandler(shortVideoCallback2);
        }
        // A saved state takes precedence over the passed bundle, but only once. It is cleared so
        // later calls use their own bundle.
        if(savedState != null) {
            bundle = savedState;
            savedState = null;
        }
        shortVideoController.handleIntent(bundle,this);
    }

    @Override
    public void onGetRadioSongDataComplete(KGSong[] kgSongs, int categoryId, int fmid, Channel channel) {
        // Null data and an empty song list show different messages. Nothing is queued in either
        // case.
        if (kgSongs == null) {
            showToast("获取歌手电台数据失败");
        } else if (kgSongs.length == 0) {
            showToast("该歌手电台中没有歌曲");
        } else {
            // 加载完歌曲数组后添加到播放队列
            Channel fmChannel = new Channel();
            fmChannel.setCategoryId(categoryId);
            fmChannel.setSourceType(fmid);
            fmChannel.setChannelName(playerPresenter.getChannelName());
            Initiator initiator = Initiator.create(getPageKey());
            PlaybackServiceUtil.setChannel(fmChannel, initiator);
            PlaybackServiceUtil.insertPlay(new KGMusicWrapper[]{WrapperSlot.wrap(kgSongs[0], initiator)});
            PlaybackServiceUtil.playAll(getContext(), kgSongs, -4L, initiator, this.getContext().getMusicFeesDelegate());
        }
    }

    @Override
    public void playSongsWithFees(KGSong[] songArr, long albumId, int fee_position) {
        // Null or empty arrays are ignored without feedback.
        if (songArr == null || songArr.length == 0) return;
        Initiator initiator = Initiator.create(getPageKey());
        PlaybackServiceUtil.playAllWithFees(getContext(), songArr, 0, -3L, initiator, this.getContext().getMusicFeesDelegate(), albumId, fee_position);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastHelper.unregisterReceiver(receiver);
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    static class FragmentReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so a registered receiver does not keep the fragment alive.
         */
        private final WeakReference<PlayerFragment> fragmentRef;

        public FragmentReceiver(PlayerFragment playerFrag, String tag) {
            fragmentRef = new WeakReference<PlayerFragment>(playerFrag);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dropped once the fragment has been collected or is no longer alive.
            // Every branch below can therefore assume a live fragment.
            final PlayerFragment fragment = fragmentRef.get();
            if (null == fragment || !fragment.isAlive()) return;
            String action = intent.getAction();
            if (DebugLog.enabled)
                DebugLog.info("TEST", "player,action:" + action);
            // Each play-mode change adds a mode listener that updates the controls for the
            // reported mode. Mode names other than the four below leave the controls untouched.
            // The speed control is hidden only in Kuqun mode.
            if ("com.zaltatro.android.music.playmodechanged".equals(action)) {
                PlayerUtils.getPlayContentModeInfo().addModeListener(new PlayModeHelper.ModeListener() {
                    @Override
                    public void onModeChanged(String modeName) {
                        switch (modeName) {
                            case "Normal":
                                fragment.playerPresenter.postCtrlFuncEvent(false, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.setSpeedVisibility(true);
                                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                                break;
                            case "Radio":
                                Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
                                String channelName = channel == null ? null : channel.getChannelName();
                                fragment.playerPresenter.updateRadioChannel(channelName);
                                fragment.playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                                fragment.playerPresenter.setSpeedVisibility(true);
                                break;
                            case "KuqunMode":
                                fragment.playerPresenter.updateRadioName(PlaybackServiceUtil.getKuqunName(),
                                        PlaybackServiceUtil.getKuqunUrl());
                                fragment.playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.setSpeedVisibility(false);
                                break;
                            case "LongAudio":
                                // Long audio shows the radio-style mode only in the special
                                // (radio) mode.
                                fragment.playerPresenter.postCtrlFuncEvent(PlayerModeUtils.isSpecialMode(),
                                        PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                                break;
                        }
                    }
                });
            } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                // Play-state updates are ignored until a presenter exists.
                if (fragment.playerPresenter == null) return;
                boolean isPlaying = PlaybackServiceUtil.isPlaying();
                // isSkinChanged holds the last playing state this receiver saw. The lyric view is
                // switched only on a real transition, so repeated play-state broadcasts with the
                // same state do not restart it. Lines are refreshed only when playback starts.
                if (isPlaying != fragment.isSkinChanged) {
                    fragment.isSkinChanged = PlaybackServiceUtil.isPlaying();
                    if (fragment.isSkinChanged) {
                        if (DebugLog.enabled) DebugLog.debug("PlayerFragment", "play state changed playing");
                        fragment.getMusicTabLayout().getLyricViewDelegate().setPlayingState(true);
                        fragment.getMusicTabLayout().getLyricViewDelegate().refreshLyric();
                    } else {
                        if (DebugLog.enabled) DebugLog.debug("PlayerFragment", "play state changed stop");
                        fragment.getMusicTabLayout().getLyricViewDelegate().setPlayingState(false);
                    }
                }
                fragment.scheduleLyricRefresh(false);
                fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
                if (DebugLog.enabled) DebugLog.info("TEST", "startLyricRefresh:" + action);
                LyricRefreshHandle.getInstance().refresh();
                if (DebugLog.enabled) DebugLog.info("TEST", "startLyricRefresh1:" + action);
                fragment.switchPlayMode(PlayerUtils.getPlayContentModeInfo().modeName);
                // Radio and Kuqun keep the stored channel mode and only re-register the
                // special-mode listener. Any other stored mode is overwritten with the current
                // content mode.
                if ("Radio".equals(PlayerSettings.channelMode) || "KuqunMode".equals(PlayerSettings.channelMode)) {
                    fragment.refreshModeViews();
                } else {
                    PlayerSettings.setChannelMode(PlayerUtils.getPlayContentModeInfo().modeName);
                }
                // This check runs after the overwrite above, so it also catches a current content
                // mode of "SpecialRadio" that was just stored.
                if ("SpecialRadio".equals(PlayerSettings.channelMode)) {
                    fragment.refreshModeViews();
                }
                // Removing before sending keeps at most one pending instruction 4. A burst of
                // broadcasts then collapses into a single update instead of queueing one per
                // broadcast.
                fragment.getInstructionHandler().removeInstructions(4);
                fragment.getInstructionHandler().sendEmptyInstruction(4);
                EventBus.getDefault().post(new PlayerStateEvent(7));
                if (PlayerMenuController.getInstance() != null
                        && PlayerMenuController.getInstance().isMenuVisible()) {
                    PlayerMenuController.getInstance().refreshMenu();
                }
                if (PlayerSettings.isLongAudioEnabled() && fragment.isFragmentActive() && fragment.getFuncHelper() != null) {
                    fragment.getFuncHelper().showLoading();
                }
                fragment.getPlayerInfo().refreshAdInfo();
                fragment.playerPresenter.onTitleTopClick();
            } else if ("com.zaltatro.android.music.playbackcomplete".equals(action)) {
                fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.action.eq.change".equals(action)) {
                EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 19));
            } else if ("com.zaltatro.android.music.special_radio_mode_changed".equals(action)) {
                fragment.refreshPlayerState();
            } else if ("com.zaltatro.android.action.eq.enter".equals(action)) {
                EventBus.getDefault().post(new PlayerTopEqView.TopEqEvent((short) 1));
            } else if ("com.zaltatro.android.action_unicom_proxy_tip".equals(action)) {
            } else if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                fragment.playerPresenter.refreshCurrentSong();
                fragment.scheduleLyricRefresh(false);
                fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
                // Instruction 6 is coalesced the same way as instruction 4, here and in the queue
                // broadcasts below.
                fragment.getInstructionHandler().removeInstructions(6);
                fragment.getInstructionHandler().sendEmptyInstruction(6);
            } else if ("com.zaltatro.android.music.listen_part_changed".equals(action)) {
                fragment.updatePanelStatus();
                if (LimitedFreeUtil.isRefreshIntent(intent)) {
                    fragment.playerPresenter.refreshCurrentSong();
                }
            } else if ("com.zaltatro.android.music.ad_mode_changed".equals(action)) {
                fragment.playerPresenter.updateAudioAd();
                fragment.getInstructionHandler().removeInstructions(4);
                fragment.getInstructionHandler().sendEmptyInstruction(4);
            } else if ("com.zaltatro.android.dj_flash_refresh".equals(action)) {
                EventBus.getDefault().post(new FeedContract());
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                AppUtils.checkState();
                fragment.blurPending2 = true;
                if (fragment.similarSongTipsView != null) {
                    fragment.similarSongTipsView.setVisibility(View.GONE);
                }
                // A new song starts in the no-lyric, not-loading state until a lyric load
                // broadcast arrives.
                fragment.hasNoLyric = true;
                fragment.isLoadingLyric3 = false;
                fragment.scheduleLyricRefresh(PlaybackServiceUtil.isBuffering());
                fragment.toggleLyricSelect((View) null);
                fragment.resetLyricView();
                if (LyricMenuPanel.hasInstance()) {
                    LyricMenuPanel.getInstance()
                            .refreshMenuItems();
                }
                fragment.getAuthorFollowHelper().setCurrentStatus(2);
                fragment.resetSongViews();
                if (fragment.isSwipePageOpen()) {
                    fragment.reportSourceId();
                }
                // On a song change, the mode listener also switches the play mode before updating
                // the mode-specific controls. "SpecialRadio" is handled here but not in the
                // playmodechanged listener above.
                PlayerUtils.getPlayContentModeInfo().addModeListener(new PlayModeHelper.ModeListener() {
                    @Override
                    public void onModeChanged(String modeName) {
                        fragment.switchPlayMode(modeName);

                        switch (modeName) {
                            case "Normal":
                                fragment.playerPresenter.postCtrlFuncEvent(false, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.setSpeedVisibility(true);
                                break;
                            case "SpecialRadio":
                                fragment.playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.setSpeedVisibility(false);
                                break;
                            case "Radio":
                                Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
                                String channelName = channel == null ? null : channel.getChannelName();
                                fragment.playerPresenter.updateRadioChannel(channelName);
                                fragment.playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                                fragment.playerPresenter.setSpeedVisibility(true);
                                break;
                            case "KuqunMode":
                                fragment.playerPresenter.updateRadioName(PlaybackServiceUtil.getKuqunName(),
                                        PlaybackServiceUtil.getKuqunUrl());
                                fragment.playerPresenter.postCtrlFuncEvent(true, PlaybackServiceUtil.getPlayMode());
                                fragment.playerPresenter.setSpeedVisibility(false);
                                break;
                            case "LongAudio":
                                fragment.playerPresenter.postCtrlFuncEvent(PlayerModeUtils.isSpecialMode(),
                                        PlaybackServiceUtil.getPlayMode());
                                break;
                        }
                    }
                });
                fragment.getCtrlFuncView().resetSeekerUi();
                fragment.getInstructionHandler().removeInstructions(1);
                fragment.getInstructionHandler().sendEmptyInstruction(1);
                AvatarIpcFacade.setAvatarTimeout(0L);
                LyricRefreshHandle.getInstance().refresh();
                // Background tracing is turned off only while the swipe page is open and
                // initParams returns false. Nothing in this receiver turns it back on.
                if (fragment.isSwipePageOpen() && !fragment.swipeTabLayout
                        .initParams()) {
                    fragment.allowBackgroundTrace = false;
                }
                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
                fragment.playerPresenter.refreshCurrentSong();
                // Instruction 5 is only cancelled here and not re-sent, so any pending one for the
                // previous song is dropped.
                fragment.getInstructionHandler().removeInstructions(5);
                fragment.scheduleDefaultPath();
                PlayerEventBus.post(new LyricChangeEvent((short) 18));
                // The view pager and right page state are reset only when a current music wrapper
                // exists.
                if (PlaybackServiceUtil.getCurKGMusicWrapper() != null) {
                    fragment.resetViewPager();
                    fragment.postRightPageState(true, false, false);
                }
                fragment.playerPresenter.getAvailableSongsHelper().refresh();
                fragment.getCtrlFuncView().refreshClimaxPoint();
                if (fragment.isFragmentActive() || fragment.isActive) {
                    fragment.requestPointSongEntrance();
                    if (fragment.getFxSingerLayout() != null) {
                        fragment.getFxSingerLayout().setTips(false, "");
                    }
                }
                if (DebugLog.enabled) {
                    DebugLog.trace("cwt log startQueryAdvertisementOrSong from META_CHANGED");
                }
                // The top pop data and its position are per song, so both are cleared on every
                // song change.
                TopPopDataKeeper.getInstance().clear();
                TopPopPosition.getInstance().reset();
                if (fragment.isFragmentActive() || fragment.isActive) {
                    fragment.setLyricEnabled(true);
                }

                if (PlayerMenuController.hasInstance()) {
                    PlayerMenuController.getInstance().refreshMenu();
                    if (PlayerMenuController.getInstance().isMenuVisible()) {
                        fragment.refreshMenuAlbum(true);
                    }
                }
                fragment.playerPresenter.updateFavoriteState(fragment.isFavorite);
                fragment.playerPresenter.onEnterRunMode();

                if (!fragment.isSoclipReady()) {
                    fragment.refreshSoclipState();
                }
                // The three song-state flags are cleared so their checks run again for the new
                // song.
                fragment.songStatePrimed = false;
                fragment.songStateChecked = false;
                fragment.songStateHandled = false;
                fragment.refreshMvEntrance();
                EventBus.getDefault().post(new PlayerStateEvent(6));

                // The current lyric text survives a song change only while Kuqun is playing.
                if (!PlaybackServiceUtil.isKuqunPlaying()) {
                    fragment.currentLyricText = null;
                }
                fragment.loadAuthorFollowAndShow(false, fragment.isFragmentActive() || fragment.isActive);
                fragment.refreshCurrentLyric();
                // Short-video handling applies only when its player is ready and a func helper
                // exists. A pending hash is consumed once: it is passed to handleShortVideo and
                // then cleared together with isDownloading, so the next song change takes the
                // prepare or playNext path.
                if (ShortVideoConfig.isPlayerReady()) {
                    SvPlayerController svController = fragment.getFuncHelper();
                    if (svController != null) {
                        fragment.playerPresenter.getTopPopList().refresh();
                        fragment.refreshShortVideoMode();
                        if (fragment.isFragmentActive()) {
                            // With no pending hash and no download in progress, long audio only
                            // marks the controller prepared. Otherwise the controller is prepared
                            // when preloading on wifi applies, and skips ahead with playNext when
                            // it does not.
                            if (TextUtils.isEmpty(fragment.currentLyricHash)
                                    && !fragment.isDownloading) {
                                if (PlayerSettings.isLongAudio()) {
                                    svController.setPrepared(true);
                                } else {
                                    if (SvModeUtils.shouldPreloadOnWifi()) {
                                        svController.setPrepared(true);
                                    } else {
                                        svController.playNext();
                                    }
                                }

                            } else {
                                if (DebugLog.enabled) {
                                    DebugLog.verbose("xtc_ShortVideoController",
                                            "META_CHANGED vstrId:" + fragment.currentLyricHash + ","
                                                    + "isSvModeOpen" + PlayerSettings.isLongAudio());
                                }
                                fragment.handleShortVideo(fragment.currentLyricHash, fragment.isDownloading, 0);
                                fragment.currentLyricHash = "";
                                fragment.isDownloading = false;
                            }
                        } else {
                            svController.playNext();
                        }
                    }
                }
                fragment.notifyTitleRefresh();
                fragment.playerPresenter.updateTitleBar();
                EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 11));
                if (SoclipPortraitManager.getInstance().isOpened()) {
                    SoclipPortraitManager.getInstance().reset();
                }
            } else if (action.equals("com.zaltatro.android.music.meta.had.changed")) {

                fragment.playerPresenter.updateFavoriteState(fragment.isFavorite);
                fragment.refreshCurrentLyric();
                if (!fragment.swipeTabLayout
                        .initParams()) {
                    PlayerEventBus.post(new TopAlphaEvent((short) 18));
                }
                EventBus.getDefault().post(new TitleTopPlayerView.TitleTopEvent((short) 1));
                // The soclip refresh waits 500 ms and happens only when soclip is active, the
                // voice helper is inactive and the fragment has resumed.
                if (SoclipPortraitManager.getInstance().isOpened()
                        && !VoiceHelperState.isActive()
                        && fragment.hasResume()) {
                    ThreadUtils.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoclipPortraitManager.getInstance().onSongChanged();
                        }
                    }, 500L);
                }
            } else if ("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish".equals(action)) {
                String hash = intent.getStringExtra("hash");

                EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 12, hash));
                fragment.playerPresenter.updateAuthorFollowState(hash);
                fragment.callPlayerSafely();
            } else if ("com.zaltatro.android.music.music_hash_updated".equals(action)) {
                fragment.refreshMvEntrance();
            } else if ("com.zaltatro.android.action.download_complete".equals(action)
                    || "com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)) {
                fragment.refreshCurrentLyric();
                fragment.playerPresenter.updateFavoriteState(fragment.isFavorite);
            } else if ("com.zaltatro.android.music.playbackend".equals(action)) {
                fragment.resetPlayerState();
            } else if ("com.zaltatro.android.music.lyrstartload".equals(action)) {
                // The lyric broadcasts move two flags. Start-load sets hasNoLyric true and
                // isLoadingLyric3 false. Load success and load fail clear both. "Not prepare" sets
                // isLoadingLyric3 true and leaves hasNoLyric as it was.
                fragment.applyLyricState(false);

                fragment.hasNoLyric = true;
                fragment.isLoadingLyric3 = false;
                AvatarIpcFacade.setAvatarTimeout(0L);
                LyricRefreshHandle.getInstance().refresh();
            } else if ("com.zaltatro.android.music.lyrloadsuccess".equals(action)) {
                fragment.hasNoLyric = false;
                fragment.isLoadingLyric3 = false;
                fragment.applyLyricState(false);
                fragment.syncLyricData();
                fragment.setLyricVisible(false);
                fragment.handleLongAudio();
            } else if ("action_music_not_prepare".equals(action)) {
                fragment.isLoadingLyric3 = true;
                fragment.notifyLyricLoaded();
                fragment.handleLongAudio();
            } else if ("com.zaltatro.android.music.lyrloadfail".equals(action)) {

                fragment.hasNoLyric = false;
                fragment.isLoadingLyric3 = false;
                // Fail settings are applied only with a non-empty queue and no ad playing. The
                // extras default to false, false and 0 when absent.
                if (!PlaybackServiceUtil.isQueueEmpty()) {
                    if (!PlaybackServiceUtil.isPlayingAd()) {
                        fragment.applyLyricSettings(true, intent.getBooleanExtra("lyrc_empty", false),
                                intent.getBooleanExtra("lyrc_ugc", false),
                                intent.getIntExtra("lyric_ugc_count", 0), true);
                    }
                }
                fragment.handleLongAudio();
            } else if ("com.zaltatro.android.delete_audio_over".equals(action)) {
                fragment.getInstructionHandler().removeInstructions(1);
                fragment.getInstructionHandler().sendEmptyInstruction(1);
            } else if ("com.zaltatro.android.update_fav_btn_state".equals(action)) {
                fragment.handleFavRaise(intent, fragment);
            } else if ("com.zaltatro.android.action.playback_service_initialized".equals(action)) {
                // If the service is not ready, the player state is reset and the receiver returns
                // without any of the trailing checks.
                if (DisplayUtils.isServiceReady()) {
                    fragment.registerPlayStateListener();
                } else {
                    fragment.resetPlayerState();
                    return;
                }
            } else if ("com.zaltatro.android.song.change.name.success".equals(action)) {
                // A missing id defaults to Long.MIN_VALUE. The title is refreshed only when the
                // renamed audio id equals the one playing.
                long audioId = intent.getLongExtra("_id", Long.MIN_VALUE);

                if (audioId == PlaybackServiceUtil.getAudioId())
                    fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());

            } else if ("com.zaltatro.android.ACTION_SEEK_BAR_PROGRESS_CHANGED".equals(action)) {
                fragment.getInstructionHandler().removeInstructions(4);
                fragment.getInstructionHandler().sendEmptyInstruction(4);
                if (PlayerSettings.isLongAudioEnabled() && fragment.getFuncHelper() != null) {
                    fragment.getFuncHelper().resetPlayer();
                }
                fragment.getPlayerInfo().refreshAdInfo();
            } else if ("com.zaltatro.android.music.avatarchanged".equals(action)) {
                String avatar = intent.getStringExtra("bar_avatar");
                PlayerSwipeTabViewPagerLayout swipeTab = fragment.swipeTabLayout;
                if (swipeTab != null) {
                    swipeTab.setRecommendBlurBg(avatar);
                }
                fragment.getInstructionHandler().removeInstructions(24);

                // Only the newest avatar is kept pending: any earlier instruction 24 is removed
                // first.
                fragment.getInstructionHandler().obtainInstruction(24, avatar).send();
                EventBus.getDefault().post(new TitleTopPlayerView.TitleTopEvent((short) 3, avatar));

            } else if ("com.zaltatro.android.music.avatarfullscreenrepeat".equals(action)) {
                fragment.traceSingerPhoto(fragment.currentPath);
            } else if ("com.zaltatro.android.music.queuechanged".equals(action)) {
                fragment.getInstructionHandler().removeInstructions(6);
                fragment.getInstructionHandler().sendEmptyInstruction(6);
                PlayerEventBus.post(new TopAlphaEvent((short) 18));
            } else if ("com.zaltatro.android.reload_queue".equals(action)) {
                fragment.getInstructionHandler().removeInstructions(6);
                fragment.getInstructionHandler().sendEmptyInstruction(6);
            } else if ("com.zaltatro.android.play_buffering".equals(action)
                    || "com.zaltatro.android.music.startbuffer".equals(action)) {
                // Only quality bar position 0 triggers the check. Bundle.getInt returns 0 for a
                // missing key, so an absent "QualityBarPosition" also passes.
                if (intent.getExtras() != null && intent.getExtras().getInt("QualityBarPosition") == 0) {
                    // Checks on an io thread whether the current song streams from the network
                    Observable.just(Integer.valueOf(0)).subscribeOn(Schedulers.io()).map(new Func1() {
                        @Override
                        public Object call(Object o1) {
                            return isNetPlayback((Integer) o1);
                        }

                        public Boolean isNetPlayback(Integer integer) {
                            // For non-channel music, net playback also requires a current wrapper
                            // with a non-zero song id. Channel music relies on isNetPlay alone.
                            if (!PlaybackServiceUtil.isPlayChannelMusic()) {
                                KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                                return wrapper != null && wrapper.getSongId() != 0
                                        && PlaybackServiceUtil.isNetPlay();
                            }
                            return PlaybackServiceUtil.isNetPlay();
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                        @Override
                        public void call(Object o1) {
                            onResult((Boolean) o1);
                        }

                        public void onResult(Boolean isNetPlay) {
                            // Lyric refresh is rescheduled only for network playback, but progress
                            // visibility is updated in either case.
                            if (isNetPlay) {
                                fragment.scheduleLyricRefresh(PlaybackServiceUtil.isBuffering());
                            }
                            fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o1) {
                            onError((Throwable) o1);
                        }

                        public void onError(Throwable e1) {
                            DebugLog.printException(e1);
                        }
                    });
                }
                if (ShortVideoConfig.isPlayerReady()
                        && PlayerSettings.isLongAudioEnabled() && fragment.getFuncHelper() != null) {
                    fragment.getFuncHelper().showLoading();
                }
            } else if ("com.zaltatro.android.cancel_buffering".equals(action)) {
                fragment.scheduleLyricRefresh(false);
                fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.turn_on_loading_radio_mode".equals(action)) {
                fragment.scheduleLyricRefresh(true);
                fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.turn_off_loading_radio_mode".equals(action)) {
                fragment.scheduleLyricRefresh(false);
                fragment.playerPresenter.setProgressVisible(PlaybackServiceUtil.isPlaying());
            } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                fragment.handleFavRaise(intent, fragment);
            } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                // The HEADSET_PLUG "state" extra is 1 for plugged and 0 for unplugged. The default
                // of 2 keeps a malformed value out of both branches.
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 2);
                    if (state == 1 || state == 0) {
                        // Audio output is updated only on plug-in with DataChecks available, while
                        // the menu volume is refreshed on both plug and unplug.
                        if (state == 1 && DataChecks.isAvailable()) {
                            DataChecks.updateAudioOutput(fragment.getContext(), false, true);
                        }
                        if (PlayerMenuController.hasInstance()) {
                            PlayerMenuController.getInstance().refreshVolumeState(false);
                        }
                    }
                }
            } else if ("com.zaltatro.android.action.ACTION_SHOW_PLAY_QUEUE".equals(action)) {
                fragment.getInstructionHandler().removeInstructions(6);
                fragment.getInstructionHandler().sendEmptyInstruction(6);
                EventBus.getDefault().post(new ShowPlayQueueEvent());
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                String tag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
                if (tag.equals("PlayerFragment")) {
                    boolean flag = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", true);
                    boolean isshowdialog = intent.getBooleanExtra("android.intent.action.cloudmusic.success.isshowdialog", true);
                    int code = intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0);
                    if (DebugLog.enabled)
                        DebugLog.debug("PlayerPresenter", "onReceive: CLOUD_MUSIC_SUCCESS");
                    String from = IntentExtras.getStringExtra(intent, "fav_raise");

                    // The final flag is true when the "fav_raise" extra is "PlayerFragment" or the
                    // wildcard "*".
                    fragment.sendAudioListUpdate(flag, isshowdialog, code, "PlayerFragment".equals(from) || "*".equals(from));
                }
            } else if ("android.intent.action.success_add_music_to_dao".equals(action)) {
                if (DebugLog.enabled)
                    DebugLog.debug("PlayerPresenter", "onReceive: RESULT_OF_SUCCESS_ADD_MUSIC_TO_DAO");
                // fixToggleLike runs only when the static debugEnabled switch is on.
                if (PlayerFragment.debugEnabled)
                    fragment.fixToggleLike();
            } else if ("com.zaltatro.android.action.play_from_h5".equals(action)) {
                fragment.playerPresenter.handleH5Play(intent, fragment);
            } else if ("com.zaltatro.android.action.local_audio_change".equals(action)) {
                fragment.refreshCurrentLyric();
            } else if ("action_music_fees_buy_success".equals(action)
                    || "com.zaltatro.android.action.buy_music_success".equals(action)) {
                fragment.refreshSoclipState();
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                if (DebugLog.enabled) {
                    DebugLog.info("wuLogin", "login and into chatFragment");
                }
                // Message 55 is sent only once the fragment is ready. The refreshes after it run
                // regardless.
                if (fragment.isReady()) {
                    fragment.getPlayerHandler().sendEmptyMessage(55);
                }

                fragment.refreshCurrentLyric();
                fragment.refreshSoclipState();
                fragment.loadAuthorFollow(false);
                FxAvailableSongsManager.getInstance().setMessage((MsgEntity) null);
                EventBus.getDefault().post(new RecommendEvent(256));
                fragment.loadCustomFont();

                // The float window update is posted 500 ms later on the fragment handler rather
                // than run inline.
                fragment.getPlayerHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.getTopPopManager().updateFloatWindow(PlayerSettings.isLongAudio(), false);
                    }
                }, 500L);

            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                fragment.markAuthorsUnfollowed();
                EventBus.getDefault().post(new RecommendEvent(257));
                // On logout, the func helper is unprepared only for long audio on a shown fragment
                // with the short-video player ready.
                if (ShortVideoConfig.isPlayerReady() && fragment.isFragmentActive()
                        && PlayerSettings.isLongAudio()) {
                    if (fragment.getFuncHelper() != null) {
                        fragment.getFuncHelper().setPrepared(false);
                    }
                }
                fragment.loadCustomFont();
                fragment.playerPresenter.getTopPopPresenter().refreshPanel(false);
                fragment.getTopPopManager().hideFloatWindow();
            } else if ("com.zaltatro.android.action.notify_refresh_climax_point".equals(action)) {
                fragment.getCtrlFuncView().refreshClimaxPoint();
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                fragment.logMessage("receive intent - screen off");
            } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                fragment.logMessage("receive intent -- screen on");
            } else if ("android.intent.action.USER_PRESENT".equals(action)) {
                fragment.logMessage("receive intent -- unlock screen");
                if (PlaybackServiceUtil.isPlaying()) {
                    if (!PlayerPageState.isLocked() && fragment.isPageVisible) {
                        EventBus.getDefault().post(new PlayerStateEvent(3));
                    }
                }
            } else if ("com.zaltatro.android.music.dlnavolumechanged".equals(action)) {
                int volume = intent.getIntExtra("volume", 0);
                if (PlayerMenuController.hasInstance()
                        && PlayerMenuController.getInstance().isMenuVisible()
                        && PlaybackServiceUtil.isUsingDLNAPlayer()) {
                    // The DLNA volume arrives on a 0..100 scale and is mapped onto the menu's
                    // volume range, rounding up. For example, volume 37 with a maximum of 15 gives
                    // 0.37 * 15 = 5.55, so the progress is 6. Any non-zero volume therefore shows
                    // at least one step.
                    int progress = (int) Math.ceil(1.0f * volume / 100 * PlayerMenuController.getInstance().getVolumeMax());

                    if (DebugLog.enabled) {
                        DebugLog.info("DLNA", "DLNA_VOLUME_CHANGED volume = " + volume + " progress = " + progress);
                    }
                    PlayerMenuController.getInstance().setVolumeProgress(progress);
                }
            } else if ("com.zaltatro.android.music.avatar.download.task.done".equals(action)) {
                SoclipPortraitManager.getInstance().onSongChanged();
            } else if ("com.zaltatro.android.music.avatarfullscreenchanged".equals(action)) {
                String path = intent.getStringExtra("full_screen_avatar");
                int key = intent.getIntExtra("apm_key", 0);
                // With no background style, or with the Run style while long audio is active, the
                // incoming avatar path is replaced by the default path. Otherwise the path is
                // kept, and while the lock screen is showing the APM key is zeroed.
                PlayStateHolder.BackgroundStyle style = PlayerSettings.getCurrentStyle();

                if (style != PlayStateHolder.BackgroundStyle.None) {

                    if (!LongAudioUtils.isLongAudioActive()
                            || style != PlayStateHolder.BackgroundStyle.Run) {
                        if (LockScreenActivity.isShowing)
                        {
                            DebugLog.debug("vz-apm-PlayerFragment", "AVATAR_FULL_SCREEN_CHANGED 写真模式下锁屏存在播放页的写真图APM不统计");
                            key = 0;
                        }
                    } else {
                        path = "default_full_path";
                    }
                } else {
                    path = "default_full_path";
                }

                // styleOverride remembers the last style passed on. The presenter hears about a
                // run-mode change only when the style actually differs, and the stored style is
                // updated right after.
                if (style != PlayerSettings.styleOverride) {
                    fragment.playerPresenter.setBackgroundStyle(style);
                    PlayerSettings.styleOverride = style;
                }
                if (DebugLog.enabled)
                    DebugLog.info("PlayerFragment", "onReceive: currentFullPath=" + path);
                fragment.updateAlbumBlur(path, false, key);
                fragment.scheduleLyricHide();
            } else if ("com.zaltatro.android.action.author_base_detail".endsWith(action)) {
                fragment.authorInfoList = intent
                        .getParcelableArrayListExtra("com.zaltatro.android.action.author_base_detail");
            } else if ("com.zaltatro.android.dlna_devicestate_change".equals(action)) {
                boolean show = intent.getBooleanExtra("DLNA_SHOW", false);
                DlnaPlayerManager.getInstance().setPlayerVisible(show);
            } else if ("com.zaltatro.android.dlnafunctionchange".equals(action)) {
                DlnaPlayerManager.getInstance().onPause();
            } else if ("com.zaltatro.android.action.SWITCH_TO_LOCALPLAYER".equals(action)) {
                boolean fromKgpc = intent.getBooleanExtra("key_is_from_kgpc", false);
                DlnaPlayerManager.getInstance().setPlaybackEnabled(fromKgpc);
            } else if ("android.kugou.fm.playdata.complete.init".equals(action)) {

            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                if (NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                    // After reconnecting, the follow list is reloaded only if it is still null or
                    // empty. A list already loaded is kept.
                    if (fragment.authorFollowList == null || fragment.authorFollowList.size() == 0) {
                        fragment.loadAuthorFollow(false);
                    }
                    if (PlayStateHolder.getBackgroundStyle() == PlayStateHolder.BackgroundStyle.SoClip) {
                        SoclipPortraitManager.getInstance().onSongChanged();
                    }
                }
                // Any network type other than wifi, including none, marks the DLNA player ready.
                if (!"wifi".equals(DisplayUtils.getNetworkType(context))) {
                    DlnaPlayerManager.getInstance().setPlayerReady(true);
                }
            } else if ("com.zaltatro.android.action.net_mode_changed".equals(action)) {
                // This mirrors the connectivity branch: with data saver off, an empty follow list
                // is reloaded.
                if (!DisplayUtil.isDataSaverOn(KGCommonApplication.getContext())) {
                    if (fragment.authorFollowList == null
                            || fragment.authorFollowList.size() == 0) {
                        fragment.loadAuthorFollow(false);
                    }
                }
            } else if ("com.zaltatro.android.action.kgpc_linkable_state_update".equals(action)) {
                boolean isNotify = intent.getBooleanExtra("key_kgpc_linkable_refresh_notify", false);
                if (isNotify) {
                    DlnaPlayerManager.getInstance().setPlayerReady(false);
                }
            } else if ("com.zaltatro.android.action.action_cross_platform_state".equals(action)) {
                boolean state = intent.getBooleanExtra("state", false);
                DlnaPlayerManager.getInstance().setSessionActive(state);
                if (state && PlayerSettings.isLongAudio()) {
                    SharedPreferencesPlaybackHelper.getInstance().setCrossPlatformEnabled(false);
                    PlayerEventBus.post(new TopAlphaEvent((short) 6, 0f));
                }
            } else if ("com.zaltatro.android.action.sleep.alarm.timer".equals(action)
                    || "music_alarm_stop_action".equals(action)
                    || "music_alarm_start_caculate_remain_time".equals(action)
                    ) {
                if (PlayerMenuController.hasInstance()) {
                    PlayerMenuController.getInstance().refreshMenu();
                }

            } else if ("action_fetch_singer_info".equals(action)) {
                AuthorIdHelper.AuthorInfo authorDBInfo = (AuthorIdHelper.AuthorInfo) intent.getSerializableExtra("authorDBInfo");
                DebugLog.info("PlayerFragment", "ACTION_FETCH_SINGER_INFO authorDBInfo --> mixID " + authorDBInfo.mixSongId + " curr_MID = " + PlaybackServiceUtil.getCurrentMixId());

                // Singer info for a song other than the one playing is ignored.
                if (authorDBInfo.mixSongId != PlaybackServiceUtil.getCurrentMixId()) return;

                // Both the incoming author ids and the current follow list must be non-empty
                // before their first entries are compared.
                if (CollectionUtils.isEmpty(authorDBInfo.authorIds) || CollectionUtils.isEmpty(fragment.authorFollowList))
                    return;

                // The follow list is reloaded only when the first author differs. Later entries
                // are not compared.
                if (authorDBInfo.authorIds.get(0).intValue() != fragment.authorFollowList.get(0).authorId) {
                    fragment.loadAuthorFollow(false);
                }

            } else if ("com_zaltatro_android_switch_lyric_status".equals(action)
                    || "com.zaltatro.android.music.minilyricchanged".equals(action)
                    || "com.zaltatro.android.minilyric.islock".equals(action)) {
                if (PlayerMenuPanel.hasInstance() && PlayerMenuPanel.getInstance().isOverlayVisible()) {
                    if (DebugLog.enabled)
                        DebugLog.debug("PlayerFragment", "desk lyric status changed update view");
                    PlayerMenuPanel.getInstance().refreshState(false);
                }
            } else if ("com.zaltatro.android.action.clean_channel".equals(action)) {
                fragment.switchPlayMode(PlayerUtils.getPlayContentModeInfo().modeName);
                fragment.playerPresenter.updateSongAndSinger(PlaybackServiceUtil.getDisplayName());
            } else if ("com.zaltatro.android.action.buy_vip_success".equals(action)) {
                Bundle extras = intent.getExtras();
                int source = extras.getInt("source", -1);
                if (source == 2115 && SoclipPortraitManager.getInstance().isOpened()) {
                    // The "month" extra defaults to 0 when absent.
                    int month = extras.getInt("month", 0);
                    SoclipPortraitManager.getInstance().updatePaySubscription(month);
                }
            }
            // This is a separate if rather than part of the else-if chain, so it also runs for
            // actions already handled above. "buy_music_success" therefore triggers both the
            // soclip refresh in the chain and this block. The lyric photo switcher and check time
            // are refreshed only for users with VIP or a trial, but the tip dialog is dismissed
            // either way.
            if ("com.zaltatro.android.action.music_package_state_change".equals(action)
                    || "com.zaltatro.android.action.vip_state_change".equals(action)
                    || "com.zaltatro.android.action.buy_music_success".equals(action)) {
                if (UserPrefs.hasVipOrTrial()) {
                    fragment.getMusicTabLayout().getPhotoSwitcher().refresh();
                    SharedPreferencesPlaybackHelper.getInstance().setCheckTime(DisplayIntervalUtil.shouldShow());
                }
                fragment.dismissTipDialog();
            }
            // The ringtone flow needs long audio enabled, a current song, a func helper and video
            // info. It stops quietly when any of them is missing. The playback position is read at
            // the moment the broadcast arrives.
            if ("com.zaltatro.android.player_fragment_set_calling_video_ringtone".equals(action)) {
                if (PlayerSettings.isLongAudioEnabled()) {
                    KGSong song = PlaybackServiceUtil.getCurKGSong();
                    if (song == null) return;
                    if (fragment.getFuncHelper() == null) return;
                    KGFile file = intent.getParcelableExtra("kg_file_path");
                    SvVideoInfoEntity.DataBean data = fragment.getFuncHelper().getVideoInfo();
                    if (data == null) return;
                    long current_progress = fragment.getFuncHelper().getCurrentPosition();

                    BackgroundServiceUtil.trace(new StatisticsEvent(
                            KGApplication.getContext(),
                            StatisticsKeys.CALLING_VIDEO_RINGTONE
                    ).setSvar1(RingtoneUtil.getSourceName(FeeSourceHolder.getSource()))
                            .setIvar1(data.video_id)
                            .setIvarr2(file.getFileId() + "")
                    );

                    NavigationUtils.startVideoPreviewActivity(fragment.getActivity(),
                            data, song, file, current_progress, RingtoneUtil.getSourceName(FeeSourceHolder.getSource()));
                }
            }
        }

        FragmentReceiver(PlayerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    @Override
    public boolean isSwipeLocked() {
        // Swiping is locked while initParams reports false. The swipe layout must already exist.
        return !swipeTabLayout.initParams();
    }

    private void traceSingerPhoto(String songUrl) {
        // Traces only local custom singer photo files (no http URL) in FullScreen style while
        // extra info is shown.
        if (!showExtraInfo || TextUtils.isEmpty(songUrl) || !songUrl.contains("customsingerphoto")
                || songUrl.startsWith("http")
                || PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.FullScreen) {
            return;
        }
        BackgroundServiceUtil.trace(com.zaltatro.framework.statistics.easytrace.task.SingerPhotoTraceTask.create(getContext(), PlaybackServiceUtil.getCurrentHash(), PlaybackServiceUtil.getArtistName(), FileUtils2.getFileName(songUrl)));
    }

    /**
     * The share position guide is shown once and never in Run style. Once the view is found it is
     * cached until it hides.
     */
    private void showTipView() {

        if (SettingPreferences.getInstance().isPlayerNewSharePositionGuideShowed()) {
            return;
        }
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            return;
        }
        if (emptyView == null) {
            emptyView = findViewById(com.zaltatro.android.remix.R.id.e1q);
        }

        emptyView.setVisibility(View.VISIBLE);

        // A click listener makes the view clickable, so taps on it are consumed instead of
        // reaching views underneath.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // After 5 s the tip hides and the guide is marked as shown. The reference is dropped so
        // the view is looked up again next time.
        emptyView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTipViewVisible(false, false);
                emptyView = null;
            }
        }, 5000);
    }

    private void setTipViewVisible(boolean state, boolean remarkAsWaitForBtn) {

        if (emptyView != null) {
            emptyView.setVisibility(state ? View.VISIBLE : View.GONE);
        }

        // The guide is marked shown only on a hide that is not waiting for the button.
        if (!state && !remarkAsWaitForBtn) {
            SettingPreferences.getInstance().markPlayerNewSharePositionGuideShowed();
        }
    }

    /**
     * On resume the palette changes only in a special radio. From events it always changes.
     */
    private void updateSpecialRadioMode(final boolean fromResume) {
        if (fromResume) {
            if (PlaybackServiceUtil.isSpecialRadio()) {
                if (DebugLog.isDebug) {
                    DebugLog.log("SpecialRadioManager", "changeSpecialRadioMode fromResume 1" + ":AvatarType:" + PlayerSettings.getCurrentStyle());
                }
                onModeSelected(PlayStateHolder.BackgroundStyle.Album_SQUARE_BIG);
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.log("SpecialRadioManager", "changeSpecialRadioMode fromResume 2" + ":AvatarType:" + PlayerSettings.getCurrentStyle());
                }
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.log("SpecialRadioManager", "changeSpecialRadioMode onEventMainThread 3" + ":AvatarType:" + PlayerSettings.getCurrentStyle());
            }
            onModeSelected(PlayStateHolder.BackgroundStyle.Album_SQUARE_BIG);
        }
    }

    private void refreshPlayerState() {
        // Mini player mode starts for a special radio in long audio that was not opened by a cc
        // play. After leaving the special radio, the short video tab is switched once and the flag
        // resets. The state refresh runs in every case.
        if(PlaybackServiceUtil.isSpecialRadio()){
            if(PlayerSettings.isLongAudio()){
                if(!PlayerSettings.isCcPlayFlag()){
                    isMiniPlayer = true;
                }
            }
        }
        else {
            if(isMiniPlayer) {
                isMiniPlayer = false;
                switchSvTab(true, true, 9);
            }
        }
        playerPresenter.refreshState();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Lyric views are told about the multi-window change through the player event bus.
        PlayerEventBus.post(new LyricChangeEvent((short) 18));
    }

    public void resetTitleFunc() {
        getTitleFuncView().resetMainView();
    }

    public void onEventMainThread(PlayerVisibilityEvent event) {
        if (null == event) {
            return;
        }
        // Ignored while extra info is hidden. When visible, the title function view is reset.
        if (!showExtraInfo)
            return;
        else if (!event.isVisible()) {
            // The daily tip is shown only when the page was opened from the bar, config SO is 1,
            // lyrics are not full screen, and the queue is non-empty and unrestricted. Showing it
            // disables both the top and bar tips.
            if (null != getArguments() && getArguments().getBoolean("player_from_bar", false)) {
                if (ConfigManager.getInstance().getInt(ConfigKeys.SO, 1) == 1 && !isFullLyricMode() && PlaybackServiceUtil.getQueueSize() > 0 && !PlaybackServiceUtil.isQueueRestricted()) {
                    if (PlayerSettings.shouldShowDailyTip()) {
                        getTitleFuncView().onTopPlayerHidden();
                        PlayerSettings.setToastShown(true);
                        PreferenceManager2.getInstance().setPlayerTopTipEnabled(false);
                        PreferenceManager2.getInstance().setPlayerBarTipEnabled(false);
                    }
                }
            }
        } else {
            resetTitleFunc();

        }
    }

    /** Shows the current lyric language on the language selector. */
    private void refreshLyricTypeView() {
        if (lyricSelectView != null) {
            lyricSelectView.setLanguage(lyricLanguage);
        }
    }

    /** A skin can be made from the background only when a real picture (not the default one) shows. */
    boolean canSetSkin() {
        return !TextUtils.isEmpty(currentPath) && !"default_full_path".equals(currentPath);
    }

    /** The author lookup is done: the waiting dialog that message 64 may have put up goes away. */
    private void onLoadFinished() {
        dismissProgressDialog();
    }

    /** The popup that shows the seek position over the cover; null until a seek showed it. */
    public TipPopup getCoverDelegate() {
        return coverDelegate;
    }

    /** Whether the user is dragging the page's swipe pager (set between its drag start and the next settle). */
    private boolean isPlayerFragmentScrolling() {
        return hasCustomSkin;
    }

    /** Marks whether the current song's lyric is loading. */
    private void setLyricLoading(boolean loading) {
        isLoadingLyric3 = loading;
    }

    /** Clears the previous song's lyric from the page. */
    private void resetLyricView() {
        if (playerPresenter != null) {
            playerPresenter.clearLyric();
        }
    }

    public PlayerPageCallback getPageCallback() {
        return pageCallback;
    }

    /** Brings the play controls in line with the playback service's current state. */
    private void initPlaybackState() {
        if (playerPresenter != null) {
            playerPresenter.syncPlayState();
        }
    }

    /** Opens the lyric menu from the lyric area, not from the more menu. */
    private void showLyricMenu() {
        if (!LyricMenuPanel.hasInstance()) {
            LyricMenuPanel.create(this);
        }
        LyricMenuPanel.getInstance().showLyricMenu(false);
    }

    /** Hides the MV entrance of the top bar (8 is View.GONE). */
    private void hideMvEntrance() {
        EventBus.getDefault().post(new PlayerTopMvView.MvEvent((short) 1, 8, 0L));
    }

    /** Refreshes the player menu's items while it shows, or always when forced and it exists. */
    private void refreshMenuPanel(boolean force) {
        if (PlayerMenuController.hasInstance()
                && (force || PlayerMenuController.getInstance().isMenuVisible())) {
            PlayerMenuController.getInstance().refreshMenu();
        }
    }

    /** Refreshes the lyric menu's items while it shows, or always when forced and it exists. */
    private void refreshLyricPanel(boolean force) {
        if (LyricMenuPanel.hasInstance() && (force || LyricMenuPanel.getInstance().isPanelShown())) {
            LyricMenuPanel.getInstance().refreshMenuItems();
        }
    }

    /** Shows the play mode guide over the page once; removeModeGuide takes it away. */
    private void modeGuideShow() {
        if (modeGuideView == null && percentLayout != null) {
            modeGuideView = new PlayerModeGuideView(getContext(), null);
            percentLayout.addView(modeGuideView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void cancelPendingMessage() {
        // Safe to call before the handler exists. Only message 87 is removed.
        if (getPlayerHandler() != null) {
            getPlayerHandler().removeMessages(87);
        }
    }

    public void notifyTitleRefresh() {
        EventBus.getDefault().post(new FuncTitleEvent((short) 1));
    }

    public void recordSongAppear(String songKey) {
        // The cache is opened lazily and reused.
        if (appearCountCache == null) {
            appearCountCache = KeyValueStore.get(getContext(), "acache_song_appear_count");
        }
        // The stored counts are cleared once a day
        long countStartTime = PreferenceManager2.getInstance().getSongAppearCountTime();
        // The counts reset after 24 h (86400000 ms) from the stored start time. A new start time
        // is recorded whenever the day count is 0.
        if (System.currentTimeMillis() - countStartTime >= 86400000L) {
            PreferenceManager2.getInstance().setSongAppearDayCount(0);
            appearCountCache.clear();
        }
        if (PreferenceManager2.getInstance().getSongAppearDayCount() == 0) {
            PreferenceManager2.getInstance().setSongAppearCountTime(System.currentTimeMillis());
        }
        // Counts are a JSON map of key to int. For example, {"a":2} becomes {"a":3} after
        // recordSongAppear("a"), and a new key starts at 1. Unparsable JSON is logged, and the
        // count is not saved.
        try {
            String savedJson = appearCountCache.getAsString("key_song_appear_count");
            Map map = new HashMap<>();
            if (savedJson != null && !TextUtils.isEmpty(savedJson)) {
                map = JsonHelper.toObjectMap(new JSONObject(savedJson));
            }
            if (map.containsKey(songKey)) {
                map.put(songKey, ((Integer) map.get(songKey)).intValue() + 1);
            } else {
                map.put(songKey, 1);
            }
            String json = new Gson().toJson(map);
            appearCountCache.put("key_song_appear_count", json);
            onSongCountSaved();
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logException(e);
        }
    }

    @Override
    public boolean canVerticalSliding() {
        // Run style always allows vertical sliding. Other styles defer to the base class.
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            return true;
        }
        return super.canVerticalSliding();
    }

    private void onSongCountSaved() {
    }

    @Override
    public void onVisibleChanged(boolean visible) {
    }

    @Override
    public PlayerFragment getPlayerFragment() {
        return this;
    }

    @Override
    public String getIdentifier() {
        return "播放页";
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public int getThisPage() {
        return 4;
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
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
    public boolean isKGFragmentLifeCycleDelay() {
        return true;
    }

    @Override
    public void onRelease() {
    }
    private PlayerPercentRelativeLayout.PreTouchListener percentChangeListener;
    private FragmentReceiver fragmentReceiver;
    private ResourceCache resourceCache;
    private PlayerPageHelper pageHelper;
    private boolean viewInitialized = false;
    private int savedTabIndex = -1;
    private int savedPageIndex = -1;
    private int savedPosition = -1;
    private boolean isRestored = false;
    private boolean isFirstEnter = true;
    private int displayMode = 1;
    private int lastDisplayMode = 1;
    private boolean songStatePrimed = false;
    private boolean songStateChecked = false;
    private boolean songStateHandled = false;
    private boolean needRefreshOnResume = true;
    /**
     * The panel status is updated only while a panel view exists, since the view may be gone by
     * the time this runs.
     */
    private Runnable panelStatusRunnable = new Runnable() {
        @Override
        public void run() {
            if (PlayerFragment.this.getListenPanel() != null) {
                PlayerFragment.this.updatePanelStatus();
            }
        }
    };
    private ViewGroup rootLayout;
    private TipPopup tipPopup = null;
    private boolean hasPendingUpdate = false;
    private ServiceEventDispatcher.OnServiceEventListener playStateListener = new ServiceEventDispatcher.OnServiceEventListener() {};

    /** Listens to the playback service's play-state events once the service is up; onDestroy unregisters it. */
    private void registerPlayStateListener() {
        ServiceEventDispatcher.getInstance().register((short) 1, playbackListener);
    }

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment reachable.
     */
    public static class PlayerRefHandler extends SafeHandler {
        public final WeakReference<PlayerFragment> fragmentRef;

        public PlayerRefHandler(PlayerFragment playerFragment) {
            fragmentRef = new WeakReference<>(playerFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerFragment parent = this.fragmentRef.get();
            // Messages that arrive after the fragment is collected or no longer alive are dropped,
            // so no case below runs against a dead page.
            if (parent != null && parent.isAlive()) {
                switch (msg.what) {
                    case 1:
                        if (DebugLog.isDebug) {
                            DebugLog.d("PlayerPresenter", "handleMessage: UI_MSG_UPDATE_FAV_STATE--msg.arg1=" + msg.arg1);
                        }
                        // arg1 == 1 selects the flag carried by the event; both branches otherwise
                        // behave the same. The event is skipped when obj is 1, and arg2 == 1 also
                        // broadcasts an audio-list update.
                        if (msg.arg1 == 1) {
                            if (((Integer) msg.obj).intValue() != 1) {
                                PlayerEventBus.post(new PlayerMoreClickEvent((short) 48, true));
                            }
                            if (msg.arg2 == 1) {
                                BroadcastHelper.send(new Intent("com.zaltatro.android.update_audio_list"));
                                return;
                            }
                            return;
                        }
                        if (((Integer) msg.obj).intValue() != 1) {
                            PlayerEventBus.post(new PlayerMoreClickEvent((short) 48, false));
                        }
                        if (msg.arg2 == 1) {
                            BroadcastHelper.send(new Intent("com.zaltatro.android.update_audio_list"));
                            return;
                        }
                        return;
                    case 8:
                        KGMusicWrapper[] songList = (KGMusicWrapper[]) msg.obj;
                        // A null or empty song array counts the same as no song. It hides the
                        // lyric menu entry, clears the default lyric and like state, and forces
                        // the play state off.
                        boolean thirdSong = songList == null || songList.length == 0;
                        boolean isSongNameOnlyModel = PlayerSettings.blurLevel == 1;
                        // The lyric menu icon gets 0 only when songs exist and blurLevel is 1;
                        // every other case gets 8.
                        if (thirdSong || !isSongNameOnlyModel) {
                            EventBus.getDefault().post(new PlayerLyricMenuIconView.LyricMenuEvent((short) 1, 8));
                        } else {
                            EventBus.getDefault().post(new PlayerLyricMenuIconView.LyricMenuEvent((short) 1, 0));
                        }
                        parent.updateDefaultLyricMsg(!thirdSong);
                        EventBus.getDefault().post(new PlayerLikeButtonView.LikeEvent((short) 1, !thirdSong));
                        // Play state is on only with songs present and the swipe tabs either
                        // absent or on index 0.
                        if (thirdSong || (parent.swipeTabLayout != null && parent.swipeTabLayout.getCurrentIndex() != 0)) {
                            parent.updatePlayState(false);
                            return;
                        } else {
                            parent.updatePlayState(true);
                            return;
                        }
                    case 3:
                        PlayerDownloadHelper.DownloadInfo info = (PlayerDownloadHelper.DownloadInfo) msg.obj;
                        info.music.setSourceType(10003);

                        DownloadTraceModel model = new DownloadTraceModel();
                        model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                        model.setMediaType("单曲");
                        model.setExtraInfo("下载弹窗");
                        model.setItemType(1);
                        model.setItemType(info.music.getItemType());
                        model.setPaid(true);
                        ((AbsBaseActivity) parent.getActivity()).downloadMusicWithSelectorWithType(info.initiator, info.music, info.path, true, model);
                        return;
                    case 4:
                        parent.updateLyricState(true, ((Boolean) msg.obj).booleanValue(), false);
                        return;
                    case 5:
                        parent.getCtrlFuncView().updateProgress();
                        return;
                    case 19:
                        if (DebugLog.isDebug) {
                            DebugLog.d("PlayerPresenter", "handleMessage: UI_MSG_ENABLE_FAV_BTN");
                        }
                        PlayerEventBus.post(new PlayerMoreClickEvent((short) 48, false));
                        return;
                    case 21:
                        // A null title is shown as the literal text "null".
                        parent.setTitle(msg.obj == null ? "null" : (String) msg.obj);
                        return;
                    // Both message ids reset the follow status and refresh song and singer from
                    // the wrapper's hash before posting the change.
                    case 25:
                    case 50:
                        parent.getAuthorFollowHelper().setCurrentStatus(2);
                        KGMusicWrapper wrapper = (KGMusicWrapper) msg.obj;
                        parent.playerPresenter.updateSongAndSinger(wrapper.getHash());
                        parent.playerPresenter.postSongChanged(wrapper);
                        return;
                    case 37:
                        // Leaves the switch without action; nothing follows the switch.
                        break;
                    case 38:
                        boolean result = ((Boolean) msg.obj).booleanValue();
                        int type = msg.arg1;
                        if (result) {
                            PlayerTraceHelper.trace(parent.getContext(), EasyTraceEvent.PLAYER_FAVOR_SUCCESS);
                        } else {
                            PlayerTraceHelper.trace(parent.getContext(), EasyTraceEvent.PLAYER_FAVOR_FAILED);
                        }
                        // The trace is reported for both outcomes, but a toast appears only on
                        // success, and only for type 1 or 2.
                        if (result) {
                            if (type == 2) {
                                parent.showToast(com.zaltatro.android.remix.R.string.a1p);
                            } else if (type == 1) {
                                parent.showToast(com.zaltatro.common.R.string.fees_cloud_success_some_need_buy);
                            }
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.d("PlayerPresenter", "handleMessage: UI_MSG_SHOW_FAVOR_RESULT_TOAST--result=" + result);
                        }
                        // arg2 == 1 suppresses the button-state event; the dislike report still
                        // follows when sync is enabled.
                        if (msg.arg2 != 1) {
                            PlayerEventBus.post(new PlayerMoreClickEvent((short) 48, Boolean.valueOf(result)));
                        }
                        if (com.zaltatro.android.mymusic.LocalMusicActions.isSyncEnabled()) {
                            DislikeReporter.report(result);
                            return;
                        }
                        return;
                    case 39:
                        LiveRoomInfo songRoom = (LiveRoomInfo) msg.obj;
                        if (DebugLog.isDebug) {
                            DebugLog.print("lvp log 更新直播房间数据:" + songRoom.toString());
                            return;
                        }
                        return;
                    case 51:
                        if (msg.arg1 == 1 && DebugLog.isDebug) {
                            DebugLog.print("lvp log 设置房间入口标志false");
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.print("lvp log 隐藏房间入口 from 消息");
                        }
                        parent.playerPresenter.getLiveRoomController().hideRoomEntry();
                        return;
                    case 54:
                        int oldProgress = AudioEffectPreferences.getInstance().getLyricTextSizeProgress(2);
                        int newProgress = msg.arg1;
                        // An unchanged progress leaves the sizes untouched, so repeated identical
                        // values do not grow the text.
                        if (oldProgress != newProgress) {
                            // The slider change is applied as an offset to both stored sizes, so
                            // the gap between lyric and translation size is kept. Example: stored
                            // progress 3, new progress 5, stored sizes at their defaults 16 and
                            // 14, gives delta 2, lyric size 18 and translation size 16.
                            float delta = (float) (newProgress - oldProgress);
                            float lyricTextSize = AudioEffectPreferences.getInstance().getSlideLyricViewTextSize(16.0f) + delta;
                            float lyricTransSize = delta + AudioEffectPreferences.getInstance().getSlideLyricViewTransSize(14.0f);
                            // The new progress is stored before the sizes are applied. The next
                            // message then measures its delta from this value, not from the older
                            // one.
                            AudioEffectPreferences.getInstance().setLyricTextSizeProgress(newProgress);
                            parent.applyLyricTextSize(lyricTextSize);
                            parent.applyLyricSizes(lyricTextSize, lyricTransSize);
                            parent.syncLyricProgress();
                            return;
                        }
                        return;
                    case 55:
                        parent.openKuqunPage();
                        return;
                    case 56:
                        LyricResult lyricResult = null;
                        if (msg.obj instanceof LyricResult) {
                            lyricResult = (LyricResult) msg.obj;
                        }
                        parent.showFeedbackResult(lyricResult);
                        return;
                    case 64:
                        // The dialog can appear repeatedly until it is first dismissed. Its
                        // dismiss listener clears isAnimationEnabled, after which 64 does nothing.
                        if (parent.isAnimationEnabled) {
                            parent.showProgressDialog(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    parent.isAnimationEnabled = false;
                                }
                            });
                            return;
                        }
                        return;
                    case 70:
                        if (PlayerSettings.blurLevel == 3) {
                            ToastUtils.showShort(parent.getContext(), "点击可退出全屏");
                            return;
                        }
                        return;
                    case 71:
                        EventBus.getDefault().post(new PlayerLikeButtonView.LikeEvent((short) 2).setCallBack(new BaseEventBusEvent.EventBusCallback() {
                            @Override
                            public void onResult(Object... params) {
                                if (params != null && (params[0] instanceof Boolean)) {
                                    boolean success = ((Boolean) params[0]).booleanValue();
                                    Pair<Boolean, String> result = (Pair) msg.obj;
                                    // msg.obj is read inside the callback, after the like event
                                    // has been answered. The like is toggled by hand only when the
                                    // pair asks for it, its hash still matches the current song,
                                    // and the like view reported failure.
                                    if (result != null && result.first.booleanValue() && result.second.equals(PlaybackServiceUtil.getCurrentHashvalue()) && !success) {
                                        if (DebugLog.isDebug) {
                                            DebugLog.d("PlayerFragment", "handleMessage: 手动设置fav");
                                        }
                                        parent.playerPresenter.toggleLike(result.second, true);
                                        parent.playerPresenter.resetNeedTogglePair();
                                    }
                                }
                            }
                        }));
                        return;
                    case 72:
                        if (DebugLog.isDebug) {
                            DebugLog.d("PlayerFragment", "handleMessage: UI_REOMVE_DELETE_FAV_MSG");
                        }
                        // Cancels any 71 message still queued, so its deferred like check never
                        // runs.
                        removeMessages(71);
                        return;
                    case 73:
                        parent.setLyricScale2((Boolean) msg.obj);
                        parent.syncLyricProgress();
                        return;
                    case 84:
                        if (DebugLog.isDebug) {
                            DebugLog.trace("yzb_ShortVideoController", "UIHandler UI_MSG_REFRESH_SV_BY_DRAG msg.arg1:" + msg.arg1 + ",msg.arg2:" + msg.arg2);
                        }
                        // continues with the short video refresh below
                    case 81:
                        // Runs only once the contribute button manager reports the player ready
                        // and the func helper exists. It also needs the page visible and either
                        // long audio enabled or a nonzero arg1. sendEmptyMessageDelayed below
                        // carries arg1 = 0 and arg2 = 0, so the repeat ticks pass this check only
                        // while long audio is enabled, and they call updateState(0, false).
                        if (ContributeBtnManager.isSupportSvMode() && parent.getFuncHelper() != null) {
                            if ((PlayerSettings.isLongAudioEnabled() || msg.arg1 != 0) && parent.isPageVisible) {
                                parent.getFuncHelper().updateState(msg.arg1, msg.arg2 == 1);
                                // Removing pending 81 messages before re-posting keeps at most one
                                // refresh tick queued, however many 81 or 84 messages arrive.
                                parent.getPlayerHandler().removeMessages(81);
                                if (PlaybackServiceUtil.isPlaying()) {
                                    // Re-posts itself every 100 ms while playback is running. The
                                    // loop stops on the first tick that finds the player paused,
                                    // the page hidden or the conditions above unmet.
                                    parent.getPlayerHandler().sendEmptyMessageDelayed(81, 100L);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    case 82:
                        boolean isFuncConverSuccess = msg.arg1 == 1;
                        parent.dismissLoadingDialog();
                        if (isFuncConverSuccess) {
                            if (SettingPreferences.getInstance().isSkinPreviewEnabled() && parent.skinBitmap != null) {
                                SkinDialog dialog = new SkinDialog(parent.getActivity(), new SkinDialog.OnSkinChangeListener() {
                                    @Override
                                    public void onSkinChanged(boolean isAuto) {
                                        // Choosing the automatic skin turns off the preview
                                        // setting, so the dialog is not offered on later changes.
                                        SettingPreferences.getInstance().setSkinPreviewEnabled(!isAuto);
                                    }
                                });
                                dialog.setPreview(parent.skinBitmap);
                                dialog.show();
                            } else {
                                parent.showSuccessedToast("皮肤更换成功");
                            }
                            // The success report is sent only when the message bundle carries a
                            // "wrapper" parcelable. Without one, only the dialog or toast above is
                            // shown.
                            KGMusicWrapper wrapper2 = (KGMusicWrapper) msg.getData().getParcelable("wrapper");
                            if (wrapper2 != null) {
                                String artistName = wrapper2.getArtistName();
                                String hash = wrapper2.getHash();
                                PlayerMenuData.SongAuthorInfo author = new PlayerMenuData.SongAuthorInfo();
                                author.hash = wrapper2.getHash();
                                author.artistName = wrapper2.getArtistName();
                                List<Integer> authorIds = AvatarIdResolver.resolveIds(hash, wrapper2.getSingerId(), artistName, 0L);
                                if (authorIds != null && authorIds.size() > 0) {
                                    List<AuthorIDName> list = new ArrayList<>(authorIds.size());
                                    for (int authorId : authorIds) {
                                        String authorName = AuthorDao.getAuthorName(authorId);
                                        if (TextUtils.isEmpty(authorName)) {
                                            // A cache miss falls back to the local database only
                                            // when the network is unavailable. When online, a
                                            // cache miss leaves the name empty, and the list is
                                            // dropped below.
                                            if (!NetworkUtils.isNetworkAvailable(KGApplication.getContext())) {
                                                authorName = KGMusicDao.queryAuthor(wrapper2.getSingerId(), artistName).getName();
                                            }
                                            if (TextUtils.isEmpty(authorName)) {
                                                // one unresolved author leaves the whole list unset
                                                list = null;
                                                break;
                                            }
                                        }
                                        AuthorIDName authorIdName = new AuthorIDName();
                                        authorIdName.setAuthorId(authorId);
                                        authorIdName.setAuthorName(authorName);
                                        list.add(authorIdName);
                                    }
                                    author.authors = list;
                                }
                                // Builds "id:name" pairs joined by commas. Example: authors 12 "A"
                                // and 34 "B" give "12:A,34:B". With no resolved authors the report
                                // carries an empty string.
                                StringBuilder pidBuilder = new StringBuilder();
                                if (author.authors != null && !author.authors.isEmpty()) {
                                    for (AuthorIDName pid : author.authors) {
                                        pidBuilder.append(pid.getAuthorId());
                                        pidBuilder.append(":");
                                        pidBuilder.append(pid.getAuthorName());
                                        pidBuilder.append(",");
                                    }
                                    // Drops the trailing comma left by the loop.
                                    if (pidBuilder.length() > 0) {
                                        pidBuilder.deleteCharAt(pidBuilder.length() - 1);
                                    }
                                }
                                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SKIN_CHANGE_SUCCESS).setSvar2(pidBuilder.toString()));
                                return;
                            }
                            return;
                        }
                        if (DebugLog.isLogEnabled()) {
                            DebugLog.d("hmrSkin", "notify From PlayerFragment");
                        }
                        parent.showFailToast("更换皮肤失败");
                        return;
                    case 83:
                        if (parent.similarSongTipsView != null) {
                            parent.similarSongTipsView.onCountdownTick(this);
                            return;
                        }
                        return;
                    case 85:
                        parent.initFontMenu();
                        return;
                    case 86:
                        // The adapter is created on first use and kept on the fragment. Later
                        // messages only attach it again to the current context.
                        if (parent.shortVideoAdapter == null) {
                            parent.shortVideoAdapter = new ShortVideoAdapter();
                        }
                        parent.shortVideoAdapter.attach(parent.getContext());
                        return;
                    case 87:
                        parent.onSongCountSaved();
                        return;
                    case 88:
                        parent.showProgressDialog(12, true, parent.getString(com.zaltatro.common.R.string.player_buffering_toast));
                        return;
                    case 89:
                        parent.applyLyricZoom((Boolean) msg.obj);
                        return;
                    case 96:
                        parent.applyHighlightSetting((String) msg.obj);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Runs on the looper it is given. Messages are dropped once the fragment is collected or no
     * longer alive.
     */
    static class PlayerMessageHandler extends SafeHandler {
        private final WeakReference<PlayerFragment> fragmentRef;

        public PlayerMessageHandler(Looper looper, PlayerFragment playerFragment) {
            super(looper);
            fragmentRef = new WeakReference<>(playerFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final PlayerFragment playerFragment = fragmentRef.get();
            // Every case dereferences playerFragment, so this guard must stay first.
            if (playerFragment == null || !playerFragment.isAlive()) return;

            switch (msg.what) {
                case 5:
                    int openfrom = msg.arg1;
                    KGMusic musicForOpenFrom = (KGMusic) msg.obj;
                    String playedHash4PlayerFragment = musicForOpenFrom.getHash();
                    // A stale request is skipped: the comment page opens only if the song's hash
                    // is non-empty and still matches the track now playing.
                    if (!TextUtils.isEmpty(playedHash4PlayerFragment) && playedHash4PlayerFragment.equals(PlaybackServiceUtil.getCurrentHashvalue())) {
                        playerFragment.openSongComment(musicForOpenFrom, openfrom);
                    }
                    break;
                case 2:
                    LyricFetcher wordhighLightApi = new LyricFetcher(playerFragment.getContext());
                    LyricResult lryric = wordhighLightApi.fetch(PlaybackServiceUtil.getCurrentHashvalue(), PlaybackServiceUtil.getDisplayName());
                    // Any older pending lyric result is dropped first, so only the latest fetch
                    // reaches message 56.
                    playerFragment.getPlayerHandler().removeMessages(56);
                    playerFragment.getPlayerHandler().obtainMessage(56, lryric).sendToTarget();
                    break;
                case 7:
                    playerFragment.waitForFragmentFirstStart();
                    playerFragment.recordSongAppear(String.valueOf(PlaybackServiceUtil.getHashvalue()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Instruction handler keyed by the given name. It holds the fragment weakly and ignores
     * instructions after the fragment is gone or no longer alive.
     */
    public static class PlayerInstructionHandler extends InstructionHandler {
        private final WeakReference<PlayerFragment> fragmentRef;

        public PlayerInstructionHandler(String str, PlayerFragment playerFragment) {
            super(str);
            fragmentRef = new WeakReference<>(playerFragment);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            PlayerFragment playerFragment = fragmentRef.get();
            if (playerFragment == null || !playerFragment.isAlive()) return;

            switch (instruction.type) {
                case 32: {
                    KGMusicWrapper wrapperForAlbum = PlaybackServiceUtil.getAlbumWrapper();
                    if (wrapperForAlbum != null) {
                        // Each remove-then-obtain pair keeps at most one pending message of a
                        // kind, so bursts of instructions collapse into the latest payload.
                        playerFragment.getPlayerHandler().removeMessages(25);
                        playerFragment.getPlayerHandler().obtainMessage(25, wrapperForAlbum).sendToTarget();
                    }
                    break;
                }
                case 50: {
                    KGMusicWrapper wrapperForInfo = PlaybackServiceUtil.getInfoWrapper();
                    if (wrapperForInfo != null) {
                        playerFragment.getPlayerHandler().removeMessages(50);
                        playerFragment.getPlayerHandler().obtainMessage(50, wrapperForInfo).sendToTarget();
                    }
                    break;
                }
                case 6: {
                    KGMusicWrapper[] wrappersForPlay;
                    int pos = 0;

                    if (PlaybackServiceUtil.isKuqunPlaying()
                            || KuqunMemberHelper.isInKuqun()) {
                        wrappersForPlay = PlaybackServiceUtil.getKuqunPlayHistory();
                    } else {

                        if (PlaybackServiceUtil.isPlayChannelMusic())
                            wrappersForPlay = PlaybackServiceUtil.getChannelQueue();
                        else if (PlaybackServiceUtil.isSpecialRadioPlaying()) {
                            wrappersForPlay = PlaybackServiceUtil.getSpecialRadioQueue();
                            pos = RadioPlayerUtils.findCurrentMusicIndex(wrappersForPlay);
                        } else {
                            wrappersForPlay = PlaybackServiceUtil.getQueueWrapper();
                            pos = PlaybackServiceUtil.getPlayPos();
                        }
                    }

                    playerFragment.getPlayerHandler().removeMessages(8);
                    // arg2 is fixed at -1. Only pos and the wrapper array carry data.
                    playerFragment.getPlayerHandler().obtainMessage(8, pos, -1, wrappersForPlay).sendToTarget();
                    break;
                }
                case 38: {
                    // This value is forwarded both to instruction 24, which decodes it as a file
                    // path, and to the recommend blur background.
                    final String newButtonColor = AvatarIpcFacade.getAvatarUrl();
                    removeInstructions(24);
                    obtainInstruction(24, newButtonColor).send();
                    if (playerFragment.swipeTabLayout != null) {
                        playerFragment.swipeTabLayout.setRecommendBlurBg(newButtonColor);
                    }
                    break;
                }
                case 24: {
                    Bitmap coverBmp = null;

                    try {
                        // The image is decoded at most screen-width square. Null, empty or
                        // undecodable input falls back to the default album drawable.
                        if (instruction.data != null && !TextUtils.isEmpty((String) instruction.data)) {
                            int screenW = DisplayUtils.getScreenWidth(playerFragment.getContext());
                            coverBmp = BitmapUtil.decodeFile((String) instruction.data, screenW, screenW);
                        }

                        if (coverBmp == null || !BitmapUtils.isAvailable(coverBmp)) {
                            coverBmp = BitmapUtils.decodeResource(playerFragment.getResources(), R.drawable.widget1_default_album);
                        }
                        final int px = playerFragment.getResources().getDimensionPixelSize(R.dimen.player_queue_list_icon_size);

                        final Bitmap normalBg = BitmapUtil.addBorder(coverBmp, px, px,
                                playerFragment.getResources().getDimensionPixelSize(R.dimen.player_queue_list_icon_border_size),
                                Color.WHITE);

                        // coverBmp is recycled only after the bordered copy has been built from
                        // it; recycling it any earlier would hand a recycled bitmap to
                        // addBorder. Whether the default drawable or the decoded file was
                        // used, this instance is not touched again.
                        if (coverBmp != null) coverBmp.recycle();

                        final Bitmap _normalBg = normalBg;

                        playerFragment.getPlayerHandler().removeMessages(9);
                        playerFragment.getPlayerHandler().obtainMessage(9, _normalBg).sendToTarget();

                    } catch (OutOfMemoryError e2) {
                        DebugLog.printException(e2);
                    }
                    break;
                }
                case 64: {
                    playerFragment.reportSongTrace((Boolean) instruction.data);
                    break;
                }
                case 65: {
                    boolean canSetNewCover = false;
                    Bundle b = instruction.getBundle();

                    // The listener is added back below only if the custom skin could not be applied
                    SkinManager.getInstance().removeSkinChangeListener(playerFragment.skinCallback);
                    String filePath = b.getString("path");
                    ThemeHelper helper = new ThemeHelper(playerFragment.getContext());
                    // The custom skin is set before the bitmap is loaded, so it stays selected
                    // even when loading or applying fails.
                    SkinStyleHelper.getInstance().setCurrentSkin(SkinConstants.CUSTOM_SKIN_PREFIX + "3", 3);
                    Bitmap bmp = helper.loadBitmap(filePath);
                    if (bmp != null && !bmp.isRecycled()) {
                        ThemeItem ti = helper.createThemeItem("\u81ea\u5b9a\u4e49");
                        // Integer.MAX_VALUE - 1 is 2147483646, one below the largest int order
                        // value.
                        ti.setOrder(Integer.MAX_VALUE - 1);

                        SkinErrorReporter.report("\u4e00\u952e\u6362\u80a4", "\u64ad\u653e\u9875", false);
                        if (helper.applyTheme(playerFragment.getContext(), ti, bmp, 3) != null) {
                            canSetNewCover = true;
                        }
                    }
                    if (!canSetNewCover) {
                        SkinManager.getInstance().addSkinChangeListener(playerFragment.skinCallback);
                    }

                    // arg1 is 1 only when applyTheme returned non-null, otherwise 0. The original
                    // bundle, including "path", travels with the message.
                    playerFragment.getPlayerHandler().removeMessages(82);
                    Message m = playerFragment.getPlayerHandler().obtainMessage();
                    m.what = 82;
                    if (!canSetNewCover) m.arg1 = 0;
                    else m.arg1 = 1;
                    m.setData(b);
                    m.sendToTarget();

                    break;
                }

                case 52: {
                    // With no current song, canPlay stays true and vipOnly stays false. vipOnly is
                    // only evaluated when the song cannot be played.
                    boolean vipOnly = false;

                    boolean canPlay = true;
                    KGSong currSong = PlaybackServiceUtil.getCurKGSong();
                    String hash = PlaybackServiceUtil.getCurrentHashvalue();
                    long fileSize = PlaybackServiceUtil.getCurrentFileSize();

                    if (currSong != null) {
                        if (TextUtils.isEmpty(currSong.getFeeInfo())) {
                            // The fee lookup runs as a task. canPlay below is still computed from
                            // whatever fee info the song holds right now, which may be empty.
                            FeesManager.getInstance()
                                    .createTask(currSong).execute(false, new FeesManager.FeeCallback(false));
                        }
                        if (TextUtils.isEmpty(currSong.getFeeInfo()) && PlayerFragment.debugEnabled)
                            EventBus.getDefault().post(new FeeEvent(FeeEvent.TYPE_NO_FEE_INFO));

                        canPlay = MusicFeeUtils.canPlay(FeeInfoFactory.buildFeeSongBean(currSong));

                        if (!canPlay) {
                            vipOnly = MusicFeeUtils.isVipOnly(FeeInfoFactory.buildFeeSongBean(currSong));
                        }
                    }

                    boolean existLocal = false;

                    // A local copy counts only if the file exists on disk and is either outside
                    // the kgm family or kgm playback is supported.
                    for (KGFile kgFile : FileQuery.queryFiles(fileSize, hash, FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue())) {
                        if (FileUtils2.isExist(kgFile.getFilePath())
                                && (FeeGate.isEncryptedPlayEnabled()
                                || !ScanFilterUtil.isKgmFamily(kgFile.getFilePath()))) {
                            existLocal = true;
                            break;
                        }
                    }

                    boolean existCloud =
                            MusicCloudManager.getInstance().isWrapperInCloud(PlaybackServiceUtil.getCurKGMusicWrapper(), true);
                    // The button is treated as playable when fee rules allow it or a cloud copy
                    // exists, even if the fee check failed.
                    EventBus.getDefault().post(new PlayerDownloadButtonView.DownloadEvent((short) 1, existLocal, canPlay || existCloud,
                            vipOnly));
                    break;
                }
                case 49: {
                    playerFragment.saveSingerPhoto();
                    break;
                }
                // arg1 is 1 when the current song is a favorite and 0 otherwise. instruction.obj
                // is passed through unchanged.
                case 1: {
                    if (playerFragment.isCurrentSongFavorite()) {
                        playerFragment.getPlayerHandler().removeMessages(1);
                        playerFragment.getPlayerHandler().obtainMessage(1, 1, 0,
                                instruction.obj).sendToTarget();
                    } else {
                        playerFragment.getPlayerHandler().removeMessages(1);
                        playerFragment.getPlayerHandler().obtainMessage(1, 0, 0,
                                instruction.obj).sendToTarget();
                    }
                    break;
                }
                case 3: {
                    // Instructions 3 and 2 both post message 4, differing only in the flag: true
                    // for 3, false for 2.
                    playerFragment.getPlayerHandler().removeMessages(4);
                    playerFragment.getPlayerHandler().obtainMessage(4, Boolean.valueOf(true)).sendToTarget();
                    break;
                }
                case 2: {
                    playerFragment.getPlayerHandler().removeMessages(4);
                    playerFragment.getPlayerHandler().obtainMessage(4, Boolean.valueOf(false)).sendToTarget();
                    break;
                }
                // Self-rescheduling progress loop, with the delay taken from updateProgress. It
                // ends once hasLoadedLyric is true, playback is not initialized or the context is
                // gone. Otherwise it also ends when paused with a real total time shown, or when
                // paused with no current wrapper.
                case 4:
                    if (PlaybackServiceUtil.isInitialized()
                            && playerFragment.getContext() != null
                            && !playerFragment.hasLoadedLyric) {
                        long mSeekTime = playerFragment.getCtrlFuncView().updateProgress();
                        refreshLyricMessage();

                        boolean isPlaying = PlaybackServiceUtil.isPlaying();
                        Resources resource = playerFragment.getResources();
                        String slidertimeString = playerFragment.getCtrlFuncView().getTotalTimeTvStr();
                        String defString = resource
                                .getString(R.string.player_seeker_time_def);
                        boolean isNotEmpty = !(TextUtils
                                .isEmpty(slidertimeString)
                                || TextUtils.equals(playerFragment.getCtrlFuncView().getTotalTimeTvStr(),
                                defString));
                        // Keep refreshing while playing, or while the total time is still unknown
                        if (isPlaying
                                || !(isNotEmpty || PlaybackServiceUtil.getCurKGMusicWrapper() == null)) {
                            removeInstructions(4);
                            sendEmptyInstructionDelayed(4, mSeekTime);
                        }
                    }
                    break;
                // Photo rotation loop, every 15000 ms (15 s). It reposts itself while the fragment
                // is active even when nothing is playing, so rotation resumes without a new
                // trigger. The broadcast goes out only for the FullScreen and SoClip styles.
                case 5: {

                    if (playerFragment.isFragmentActive()
                            && PlaybackServiceUtil.isPlaying() && playerFragment.isPlayerFragmentShowing() && !playerFragment.isPlayerFragmentScrolling()) {
                        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.FullScreen || PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.SoClip) {
                            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.ACTION_SWITCH_FULL_SCREEN_PHOTO"));
                        } else {
                            if (DebugLog.DEBUG) {
                                DebugLog.log("zlx_album", "当前写真模式不需要轮播图片");
                            }
                        }
                    }

                    if (playerFragment.isFragmentActive()) {
                        removeInstructions(5);
                        sendEmptyInstructionDelayed(5, 15000L);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Message 81 is queued only if none is pending, so repeated progress ticks never stack
         * duplicates. When the short-video mode, long-audio setting or active fragment condition
         * fails, any pending 81 is cancelled.
         */
        private void refreshLyricMessage() {
            PlayerFragment playerFragment = fragmentRef.get();
            if (playerFragment == null || !playerFragment.isAlive()) return;

            PlayerRefHandler refHandler = playerFragment.getPlayerHandler();
            if (refHandler == null) return;
            if (SvModeUtils.isSupportSvMode() && PlayerSettings.isLongAudioEnabled() && playerFragment.isFragmentActive()) {
                if (!refHandler.hasMessages(81)) {
                    refHandler.sendEmptyMessage(81);
                }
            } else {
                refHandler.removeMessages(81);
            }
        }
    }
    public static boolean sPlayerFlag;
    int[] viewLocation;
    private boolean hasResumed = false;
}
