package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.QueueListPanel;
import com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager;
import com.zaltatro.android.app.flexowebview.music.CloudMusicWatcher;
import com.zaltatro.android.app.flexowebview.screenshot.ScreenshotShare;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.uploadvideo.VideoUploader;
import com.zaltatro.android.app.flexowebview.util.TitleTabBar;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic;
import com.zaltatro.android.netmusic.ablumstore.AlbumGiveDelegate;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.ugc.wusing.WusingHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.flexoweb.impl.PartnerLoginHelper;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.common.useraccount.app.h5.LoginSessionHelper;
import com.zaltatro.common.useraccount.app.h5.OpenPlatformAuthHelper;
import com.zaltatro.common.useraccount.app.h5.SecondVerifyHelper;
import com.zaltatro.common.useraccount.app.h5.ThirdLoginStatusHelper;
import com.zaltatro.common.useraccount.app.onekey.OneClickLoginManager;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebBaseLogic;
import com.zaltatro.common.web.WebStatusListener;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.framework.musicfees.ui.feeintercept.FeeInterceptPaySuccessEvent;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import de.greenrobot.event.EventBus;
import java.util.HashMap;
import java.util.Stack;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import android.os.Bundle;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.crossplatform.Utils;
import com.zaltatro.android.app.crossplatform.bean.QRCode;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.minigame.post.PostEventFragment;
import com.zaltatro.android.app.minigame.post.PostTextInputFragment;
import com.zaltatro.android.app.topic.event.TopicCreateEvent;
import com.zaltatro.android.app.topic.event.TopicDeleteEvent;
import com.zaltatro.android.app.topic.event.TopicHostApplyEvent;
import com.zaltatro.android.flags.WebFlags;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.ImgPreviewActivity;
import com.zaltatro.android.skin.SkinPreviewActivity;
import com.zaltatro.android.userCenter.newest.PreViewUserCenterBgPicActivity;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.share.ShareWeiBoMultiContent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.ktv.android.protocol.segue.SegueProtocol;
import java.io.File;
import java.util.ArrayList;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.SingleGameInfoEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.cache.loader.GiftCacheManager;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.minigame.home.tab.dog.DogGameCode;
import com.zaltatro.android.app.minigame.home.tab.dog.KgDogGameFragment;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.AppItemHolder;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.BooleanHolder;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.EmptyGameListItem;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.EmptyGameListModel;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.GameListRefreshEvent;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.IntValueHolder;
import com.zaltatro.android.app.minigame.rank.RankMainFragment;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.app.remixflutter.bridge2.JsonConverter;
import com.zaltatro.android.ksplugin.PluginUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.device.DeviceCapability;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;
import com.zaltatro.moduleks.service.KSModuleDelegate;
import java.util.List;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import android.net.Uri;
import com.zaltatro.android.app.lyrics_video.VideoResolution;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.utils.SongHashUtil;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.gallery.filter.SelectLimitCallback;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.netmusic.bills.classfication.fetch.SpecialSongFetcher;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialPlaylistInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.commission.CommissionPaths;
import com.zaltatro.android.splash.commission.encode.VideoResolutionHelper;
import com.zaltatro.android.splash.commission.guide.GuideDialog;
import com.zaltatro.android.splash.commission.preview.CommissionPreviewActivity;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.netmusic.SearchHistoryCache;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.scan.ScanUtils;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.SignUtils;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import rx.functions.Action0;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import com.zaltatro.android.app.common.comment.event.CommentActionEvent;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.entity.StringHolder;
import com.zaltatro.android.app.flexowebview.entity.StringIntHolder;
import com.zaltatro.android.app.flexowebview.util.H5CommandHandler;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.GameChatFragment;
import com.zaltatro.android.app.minigame.home.tab.msglist.entity.MsgEntity;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.musiccircle.Utils.DynamicActivityNetworker;
import com.zaltatro.android.musiccircle.Utils.DynamicCircleRepository;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiczone.util.JsonListParser;
import com.zaltatro.android.musiczone.edit.UserInfoInterestTagsEditActivity;
import com.zaltatro.android.musiczone.edit.UserSignatureEditActivity;
import com.zaltatro.android.qrcodescan.QRCodeScanFragment;
import com.zaltatro.android.qrcodescan.red.RedRecognizeUtils;
import com.zaltatro.android.useraccount.ModifyUserJobActivity;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.useraccount.AccountEvent;
import com.zaltatro.android.useraccount.model.UserAccountEvent;
import com.zaltatro.common.useraccount.app.onekey.OneClickBasePresenter;
import com.zaltatro.common.useraccount.entity.CarrierInfo;
import com.zaltatro.common.useraccount.entity.SecurityParam;
import com.zaltatro.common.userinfo.UnbindMobileSucceedActivity;
import com.zaltatro.fanxing.event.FxBindMobileSuccessEvent;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.IntentFilter;
import com.zaltatro.android.ads.feev4.fragment.FeeV4PlayVideoFragment;
import com.zaltatro.android.app.common.comment.entity.CommentConfigEntity;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.event.PairChangeEvent;
import com.zaltatro.android.app.minigame.utils.GameDownloadCache;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.event.BackupRecoveryEvent;
import com.zaltatro.android.netmusic.bills.singer.event.SingerBillsRequest;
import com.zaltatro.android.netmusic.bills.singer.main.event.SingerEvent;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.netmusic.bills.singer.main.request.SingerDataRequest;
import com.zaltatro.android.resumeplaylist.ui.ResumeMainAcitivity;
import com.zaltatro.android.setting.activity.ClearCachedFileActivity;
import com.zaltatro.android.share.dynamic.delegate.DynamicShareDelegate;
import com.zaltatro.android.share.dynamic.entity.DynamicShareList;
import com.zaltatro.android.userCenter.UserCenterUpdateEvent;
import com.zaltatro.android.userCenter.event.UserFollowChangeEvent;
import com.zaltatro.android.useraccount.vippage.VipPageHelper;
import com.zaltatro.android.useraccount.vipred.VipRedManager;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.useraccount.app.bind.login.LoginResultListener;
import com.zaltatro.common.useraccount.app.h5.ThirdLoginHelper;
import com.zaltatro.common.useraccount.app.login.LoginController;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.util.ShortVideoUtil;
import com.zaltatro.framework.database.SingerShareDao;
import com.zaltatro.framework.database.SingerStatusDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.share.entity.ShareSong;
import java.util.Set;
import android.graphics.Bitmap;
import com.zaltatro.android.app.pair.IntPair;
import com.zaltatro.android.netmusic.discovery.flow.banner.FlowUserItem;
import com.zaltatro.android.netmusic.discovery.flow.state.FlowState;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowCallback;
import com.zaltatro.android.userCenter.newest.entity.AchievementEntity;
import com.zaltatro.android.userCenter.newest.event.EntityHolder;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.share.model.WeChatShareHelper;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.EncodeUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bumptech.glide.Glide;
import android.os.RemoteException;
import android.widget.TextView;
import com.zaltatro.android.app.eq.comment.upload.CommentFileUploader;
import com.zaltatro.android.app.flexowebview.entity.JsCallbackEvent;
import com.zaltatro.android.app.flexowebview.upload.FileUploader;
import com.zaltatro.android.audiobook.helper.H5JumpHandler;
import com.zaltatro.android.denpant.event.PendantEvent;
import com.zaltatro.android.denpant.event.PendantRequestEvent;
import com.zaltatro.android.denpant.model.AvatorPendantModel;
import com.zaltatro.android.msgcenter.MessageSystemFragment;
import com.zaltatro.android.useraccount.ui.AccountFragment;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.player.base.AlawConvertListener;
import com.zaltatro.common.player.base.AlawConverter;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.musicfees.ui.DialogUtils;
import com.zaltatro.framework.service.callback.PlayerStateCallback;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import rx.Subscriber;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zaltatro.android.app.flexowebview.video.VideoRecorderActivity;
import com.zaltatro.android.app.miniapp.utils.ColorUtils2;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.useraccount.vippage.VipFelxoWebFragment;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.framework.musicfees.ui.MusicBuyWebActivity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import java.io.IOException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.setting.activity.PrivacySettingActivity;
import com.zaltatro.android.userCenter.UserInfosMainFragment;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;
import com.zaltatro.android.userCenter.newest.UserCenterAbilityFragment;
import com.zaltatro.android.userCenter.newest.protocol.TalentInfoProtocol;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.android.useraccount.UserAccountSettingActivity;
import com.zaltatro.common.useraccount.MobileEncryptor;
import com.zaltatro.common.useraccount.app.RetrieveByMobileVerdifyActivity;
import com.zaltatro.common.userinfo.ModifyOrSetBindEmailActivity;
import com.zaltatro.common.userinfo.ModifyPasswordActivity;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.framework.musicfees.ui.BuyDialogEvent;
import okhttp3.ResponseBody;
import java.util.Collections;
import android.content.ContentValues;
import com.zaltatro.android.app.flexowebview.entity.ShareVisibilityEvent;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mv.ChildMVPlaybackFragment;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.newsongselect.NewSongSelectHistoryListFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.discovery.UgcUserInfo;
import com.zaltatro.android.netmusic.discovery.video.MyVideoMainFragment;
import com.zaltatro.android.netmusic.discovery.video.UgcArticleMainFragment;
import com.zaltatro.android.netmusic.discovery.video.UgcVideoListFragment;
import com.zaltatro.android.netmusic.mv.MVDetailFragment;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.zaltatro.common.web.WebCallback;
import com.zaltatro.framework.common.entity.FileNameInfo;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistSongTable;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import com.zaltatro.android.app.child.ChildModeCloseEvent;
import com.zaltatro.android.app.child.ChildModeEvent;
import com.zaltatro.android.app.child.ChildModeManager;
import com.zaltatro.android.app.child.ChildModeSwitchEvent;
import com.zaltatro.android.app.flexowebview.uploadaudio.UploadAudioUtils;
import com.zaltatro.android.app.miniapp.ad.MiniAppAdManager;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5PkgEvent;
import com.zaltatro.android.app.miniapp.utils.MiniAppLinkHandler;
import com.zaltatro.android.app.minigame.gift.event.GiftUpdateEvent;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.musiczone.location.LocationFetcher;
import com.zaltatro.android.musiczone.location.LocationModel;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.postguide.PlaylistPostGuideMainFragment;
import com.zaltatro.android.mymusic.playlist.postrecord.util.PostRecordHelper;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.android.splash.commission.CommissionHelper;
import com.zaltatro.android.ugc.auth.ui.AuthMainActivity;
import com.zaltatro.android.useraccount.AccountUtils;
import com.zaltatro.android.useraccount.event.BackToHomeEvent;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoNavigator;
import com.zaltatro.android.userCenter.newest.tuhao.event.TuHaoEvent;
import com.zaltatro.common.loadinfo.LoadInfoManager;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.network.NetworkSync;
import com.zaltatro.common.permission.Action;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.app.asset.AssetDataChangeEvent;
import com.zaltatro.android.app.flexowebview.entity.FlexoEvent;
import com.zaltatro.android.app.flexowebview.uploadvideo.WebViewSelectVideoActivity;
import com.zaltatro.android.app.userfeedback.FeedBackFragment;
import com.zaltatro.android.audiobook.detail.AudioBookBuyWebActivity;
import com.zaltatro.android.audiobook.detail.InterceptWebPageCallback;
import com.zaltatro.android.audiobook.vip.LBookVipInfoRefresher;
import com.zaltatro.android.module.entity.FaceInfoResult;
import com.zaltatro.android.face.FaceInfoFetcher;
import com.zaltatro.android.netmusic.discovery.post.PostListPostedFragment;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.framework.musicfees.callback.MusicFeesCallback;
import com.zaltatro.framework.musicfees.vip.VipPageCloseEvent;
import com.zaltatro.framework.service.connection.ServiceConnector;
import com.zaltatro.framework.tasksys.TaskSysJsBridge;
import android.os.Environment;
import com.zaltatro.android.app.flexowebview.entitiy.FeedBackChianNetFreeInfo;
import com.zaltatro.android.app.flexowebview.entitiy.FeedBackWoFreeInfo;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.remix.wxapi.WXPayEntryActivity;
import com.zaltatro.android.useraccount.pay.AccountPayHelper;
import com.zaltatro.common.alipay.AlipayHelper;
import com.zaltatro.common.business.chinanet.entity.TelecomFreeEntity;
import com.zaltatro.common.business.chinanet.flow.TelecomFlowUpdater;
import com.zaltatro.common.business.chinanet.flow.TelecomSimInfo;
import com.zaltatro.common.business.kingcard.KingCardFlowUpdater;
import com.zaltatro.common.business.kingcard.KingCardInfo;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.business.unicom.UnicomFlowManager;
import com.zaltatro.common.business.unicom.UnicomSimInfo;
import com.zaltatro.common.business.unicom.entity.UnicomFreeEntity;
import com.zaltatro.common.business.unicom.util.FreeInfoStore;
import com.zaltatro.common.business.unicom.util.TimeWindowUtils;
import com.zaltatro.sim.SimInfoProvider;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.thirdpart.relay.ThirdPartShareProxy;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.wallet.protocol.balance.GetWalletBalanceProtocol;
import com.zaltatro.sim.ImsiInfo;
import com.zaltatro.fanxing.plugin.dynamic.entrance.thirdpart.UPayAgent;
import java.util.regex.Pattern;
import com.zaltatro.android.app.flexowebview.entitiy.FeedBackLoginInfo;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.android.common.constants.ArrayConstants;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.userinfo.session.UserLabelManager;
import com.zaltatro.common.utils.UserDataStore;
import com.zaltatro.framework.musicfees.vip.VipBuyEvent;
import com.zaltatro.framework.statistics.kpi.PgcUtils;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import android.media.AudioManager;
import android.provider.MediaStore;
import com.zaltatro.android.app.eq.EqUtils;
import com.zaltatro.android.app.flexowebview.entitiy.FeedBackLoginStatus;
import com.zaltatro.android.app.flexowebview.upload.UploadPicProtocol;
import com.zaltatro.android.app.flexowebview.uploadvideo.VideoUploader;
import com.zaltatro.android.app.tabting.XTingMainTabEvent;
import com.zaltatro.android.netmusic.discovery.video.SelectVideoFragment;
import com.zaltatro.common.base.maincontainer.BottomTabChangeEvent;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.useraccount.UserLoginHelper;
import com.zaltatro.common.useraccount.app.helper.AccountHelper;
import com.zaltatro.common.useraccount.utils.SongClickListener;
import com.zaltatro.android.userCenter.UserInfoUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.webevent.ShareScreenshotListener;
import com.zaltatro.framework.musicfees.musicv3.MusicFeesV3Manager;
import org.apache.http.entity.mime.content.FileBody;
import com.google.zxing.Result;
import com.zaltatro.android.albumsquare.square.content.AlbumContentEditPreviewFragment;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.player.comment.crop.ImageCropHelper;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.netmusic.radio.protocol.fm.FmListLoader;
import com.zaltatro.android.splash.commission.make.CommissionMakeActivity;
import com.zaltatro.common.ShareEventLogger;
import com.zaltatro.common.msgcenter.badge.UserStatusHelper;
import com.zaltatro.common.useraccount.app.bind.AccountBindHelper;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.api.UserInfoLoader;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.framework.service.helper.PlaybackServiceHelper;
import java.io.ByteArrayOutputStream;
import android.util.LongSparseArray;
import com.zaltatro.android.app.flexowebview.entity.PayStatusEvent;
import com.zaltatro.android.app.flexowebview.entitiy.LongSparseHolder;
import com.zaltatro.android.app.eq.util.EqHelper;
import com.zaltatro.android.app.flexowebview.util.AuthTokenUtil;
import com.zaltatro.android.app.userfeedback.FeedbackHelper;
import com.zaltatro.android.app.userfeedback.history.FeedbackListFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.discovery.flow.ui.DiscoveryFlowView;
import com.zaltatro.android.ugc.wusing.WusingLauncher;
import com.zaltatro.android.userCenter.event.PlaylistUpdateEvent;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaltatro.android.app.fanxing.network.exception.FanxingApiException;
import com.zaltatro.android.app.player.comment.picker.ImagePickerHelper;
import com.zaltatro.android.app.player.comment.data.CommentImageUploader;
import com.zaltatro.android.kuqun.kuqunchat.event.KuqunRefreshEvent;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportOtherPlaylistFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.RankingAlbumSongFragment;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.utils.ImageDataDecoder;
import com.zaltatro.common.websegue.WebSegueNotifier;
import java.io.FileNotFoundException;
import java.util.regex.Matcher;
import android.os.Looper;
import android.os.Message;
import com.zaltatro.android.albumsquare.square.content.AlbumContentAggregatedBaseFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumContentAggregatedMusicFragment;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.DownloadListenerHolder.DownloadListener2;
import com.zaltatro.common.helper.CommonHelper;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.DownloadCacheDao;
import java.util.Map.Entry;


public class KugouTingWebLogic extends WebBaseLogic implements CustomMultiPartEntity.ProgressListener, WebSegueListener, WebStatusListener, RadioSongLoader.RadioSongLoadListener, KugouWebCallBackUtil.Callback {
    private static Stack<String> mGoBackStack;
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    public static String MV_CACHE_PATH_KEY = "mv_cache_path";
    public static String MV_PLAY_TIME_KEY = "mv_play_time";
    /** The argument under which an MV page gets the hash of the MV file being played. */
    public static final String KEY_HASH = "mv_hash";
    private QueueListPanel queueListPanel;
    private String callback;
    private BroadcastReceiver receiver;
    private boolean flagG;
    private TitleTabBar webViewHelper;
    private String downloadedFilePath;
    private OpenPlatformAuthHelper accountListener;
    private StatusBarStyleHelper callbackHolder;
    private ThirdLoginStatusHelper accountManager;
    private CloudMusicWatcher flexoWebHelper;
    private String cachedJson;
    private AlbumGiveDelegate ablumStoreHelper;
    private com.zaltatro.framework.service.callback.PlayerStateCallback.RecordListener serviceHelper;
    private PlayerEventAdapter mPlayerManager;
    private AlbumContentEntity albumContent;
    private boolean flagF;

    int authCode;
    OneClickLoginManager accountCallback;
    private ShareScreenshotListener downloadHelper;

    private ScreenshotShare eqHelper;
    private boolean feeInterceptEnabled;
    private String cachedId;
    private String mPhotoPath;
    private long mPicSize;
    private int mSwingAccuracy;
    private MeetByAccidentLogic mMusicHelper;
    AccountPayHelper accountManager2;

    private TitleDelegate.OnBackClickListener delegateCallback;

    private MediaMetadataRetriever metadataRetriever;

    private boolean isPaySubscribed;

    private boolean loginFlag;
    private String action;
    private boolean feeInterceptDone;
    private SecondVerifyHelper accountHelper;
    private String appName;
    private LoginSessionHelper accountHelper2;
    private String callbackId;
    private long lastClickTime;

    public int currentType = -1;

    public boolean enabled = false;

    protected boolean isEqOpen = false;
    private boolean recorded = false;

    protected int mode = -3;
    private String mPhotoFlag = "";
    private boolean fromSearchBanner = false;
    private boolean faceModelLoaded = false;

    private WusingHelper mWusingHelper = null;
    private SnapChatBridge bridgeCallback = null;
    private TitleDelegate.OnBackClickListener mOnBackClickCallback = new TitleDelegate.OnBackClickListener() {

        @Override
        public void onBackClick(View view) {
            Stack<String> goBackStack = getGoBackStack();
            // Each back click reloads the most recently stored URL. The page closes only when no
            // URL remains.
            if (goBackStack != null && goBackStack.size() > 0) {
                String url = goBackStack.pop();
                mWebCallback.loadUrl(url);
                if (DebugLog.isDebug) {
                    DebugLog.log("webtrace log \u5206\u7c7b\u8bfb\u53d6\u7f51\u5740\uff1a" + url);
                }
            } else {
                FragmentActivity activity = mDelegateFragment.getActivity();
                // Inside MediaActivity only the fragment is finished, leaving the host activity
                // running; in any other host the whole activity finishes.
                if (activity instanceof MediaActivity) {
                    mDelegateFragment.finish();
                } else {
                    activity.finish();
                }
            }
        }
    };

    private WebviewDownloadManager.UrlLoadListener urlLoader = new WebviewDownloadManager.UrlLoadListener() {
        @Override
        public void onLoadUrl(String url) {
            // Download-manager callbacks that arrive with no web callback are dropped.
            if (mWebCallback != null) {
                mWebCallback.loadUrl(url);
            }
        }
    };

    boolean authorized = false;
    boolean ifFlag = false;
    private HashMap<Integer, Integer> mFaceCodeMap = new HashMap<>();
    private String wxPrepayIds = "";
    private boolean classFlag = false;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String jsonStr = null;
            String action = intent.getAction();

            if ("com.zaltatro.android.user_login_success".equals(action)) {
                String userId = getLoginStatus(1);
                String reqToken = intent.getStringExtra("key_real_name_verity_token");
                mWebCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + userId + ")");
                mWebCallback.loadUrl("javascript:KgWebMobileCall.loginHandlerStatus(1," + toJsArgument(reqToken) + ")");
                if (isPendingUpload()) {
                    uploadVideo(true);
                }
            } else if ("com.zaltatro.android.login_faild".equals(action)) {
                String resToken = intent.getStringExtra("key_real_name_verity_token");
                // A missing count reads as 0, so the page is only closed when the sender supplies
                // the count.
                int logoutTime = intent.getIntExtra("key_real_name_verity_num", 0);
                mWebCallback.loadUrl("javascript:KgWebMobileCall.loginHandlerStatus(0," + toJsArgument(resToken) + ")");
                // After 10 or more attempts the page closes and real-name verification is
                // cancelled by broadcast. The page is still told about this failure first.
                if (logoutTime >= 10) {
                    finishActivitySafely();
                    ToastUtils.show(mContext, "\u8bf7\u6c42\u6b21\u6570\u8fc7\u591a\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    BroadcastHelper.sendBroadcast(new Intent("real_name_verify_cancel"));
                }
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                String userId = getLoginStatus(0);
                mWebCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + userId + ")");
            } else if ("com.zaltatro.android.net_mode_changed_action".equals(action)) {
                mWebCallback.getNetStatusByWeb();
            } else if (RegBaseFragment.LOGIN_RESULT_ACTION.equals(action)) {
                String userId = getLoginStatus(1);
                mWebCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + userId + ")");
            } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                String playState = getPlayStatus3();
                if (DebugLog.isDebug)
                    DebugLog.logWithTag("playtrace-log", "javascript:KgWebMobileCall.playStatus(" + playState + ")");

                mWebCallback.loadUrl("javascript:KgWebMobileCall.playStatus(" + playState + ")");
            } else if ("com.zaltatro.android.action.wxpay.result".equals(action)) {
                // A missing resultCode defaults to 1. That takes the failure branch with no toast
                // and is reported as status "0".
                int val = intent.getIntExtra("resultCode", 1);
                String desc = intent.getStringExtra("prepayId");
                // only handle the result of the payment this page started
                if (TextUtils.isEmpty(desc) || TextUtils.isEmpty(KugouTingWebLogic.this.wxPrepayIds)) {
                    return;
                }
                if (!desc.equals(KugouTingWebLogic.this.wxPrepayIds)) {
                    return;
                }
                Log.e("paytrace", val + " " + desc);
                // 0 is success. The fee-intercept event is posted only while feeInterceptEnabled
                // is set and feeInterceptDone is not; the page is told success either way.
                if (val == 0) {
                    if (feeInterceptEnabled && !feeInterceptDone)
                        EventBus.getDefault().post(new FeeInterceptPaySuccessEvent());
                    notifyPayStatus("1", "0");
                } else if (val == -2) {
                    notifyPayStatus("2", "100010");
                } else {
                    // Only -1, -3, -4 and -5 show a toast. Other failing codes reach the status
                    // report silently.
                    switch (val) {
                        case -1:
                            showPayFailToast(null);
                            break;
                        case -3:
                            showPayFailToast("\u542f\u52a8\u5fae\u4fe1\u5ba2\u6237\u7aef\u5931\u8d25");
                            break;
                        case -4:
                            showPayFailToast("\u8bf7\u5b89\u88c5\u5fae\u4fe1\u540e\u4f7f\u7528");
                            break;
                        case -5:
                            showPayFailToast("\u8bf7\u5347\u7ea7\u5fae\u4fe1\u540e\u4f7f\u7528");
                    }
                    // Every failing code except -6 reports status "0" with the code mapped by
                    // getPayErrorCode; -6 sends the page nothing.
                    if (val != -6) {
                        notifyPayStatus("0", UserAccountUtils.getPayErrorCode(val));
                    }
                }
            } else {

                // The checks run in priority order: playing beats buffering, buffering beats exit,
                // and exit beats uninitialized. Anything left is reported as paused ("2").
                if ("new_song_select_exit_fragment".equals(action)) {
                    String str = null;
                    if (PlaybackServiceUtil.isPlaying()) {
                        str = getPlayStatus("1");   //播放
                    } else if (PlaybackServiceUtil.isBuffering()) {
                        str = getPlayStatus("4");   //缓冲
                    } else if (EnvManager.isExit()) {
                        str = getPlayStatus("3");   //停止
                    } else if (!PlaybackServiceUtil.isInitialized()) {
                        str = getPlayStatus("5");   //空
                    } else {                         //默认状态为暂停
                        str = getPlayStatus("2");
                    }
                    mWebCallback.loadUrl("javascript:KgWebMobileCall.historyPlayStatus(" + str + ")");
                    if (DebugLog.isDebug) {
                        DebugLog.log("webtrace log \u56de\u8c03\u5185\u5d4c\u9875:" + str);
                    }
                } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                    // flagF is one-shot. The lyric page opens on the first track change after it
                    // is set, and the flag is cleared before opening.
                    if (flagF) {
                        flagF = false;
                        openLyricMakePage();
                    }
                } else if ("com.zaltatro.android.music.playerror".equals(action)) {
                    // A play error clears the pending request, so a later track change does not
                    // open the lyric page.
                    flagF = false;
                } else if ("com.zaltatro.android.action.ksmodule.status".equals(action)) {
                    // Missing extras read as -1. A KS_TYPE other than 0, 1 or 101 sends nothing to
                    // the page, and only the debug log runs.
                    int onBoardCode = intent.getIntExtra("KS_STATUS", -1);
                    int type = intent.getIntExtra("KS_TYPE", -1);
                    int code = intent.getIntExtra("KS_ERR_CODE", -1);
                    String message = intent.getStringExtra("KS_ERR_MSG");
                    String faceInfo = intent.getStringExtra("KS_DATA");
                    String sign = intent.getStringExtra("KS_TOKEN");
                    if (type == 0) {
                        jsonStr = getIdentificationStatus(onBoardCode);
                        mWebCallback.loadUrl("javascript:KgWebMobileCall.faceIdentificationStatus(" + jsonStr + ")");
                        // Only type 0 stores the status, keyed by the current valid user id as a
                        // string.
                        KeyValueStore.getInstance(mContext).put(String.valueOf(UserPrefs.getValidUserId()), Integer.valueOf(onBoardCode));
                    } else if (type == 1) {
                        jsonStr = getIdentificationStatus(onBoardCode);
                        mWebCallback.loadUrl("javascript:KgWebMobileCall.meetFaceIdentificationStatus(" + jsonStr + ")");
                    } else if (type == 101) {
                        jsonStr = getFaceVerifyResult(onBoardCode, code, message, faceInfo, sign);
                        mWebCallback.loadUrl("javascript:KgWebMobileCall.megviiFaceCallback(" + jsonStr + ")");
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.logWithTag(KugouTingWebLogic.TAG, "jsonStr=" + jsonStr);
                    }
                } else if ("com.zaltatro.android.action.wx_card_callback_status".equals(action)) {
                    int status = intent.getIntExtra("wx_card_status", 0);
                    // If put fails, the page still receives an object, just without "status".
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("status", status);
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                    }
                    mWebCallback.loadUrl("javascript:KgWebMobileCall.addCardToWXCardPackageStatus(" + obj.toString() + ")");
                }
            }
        }
    };

    private com.zaltatro.android.ugc.wusing.WusingResponser responser = new com.zaltatro.android.ugc.wusing.WusingResponser();
    public String accessToken;
    private Activity activity;
    private int historyFlag;
    private DelegateFragment mDelegateFragment;
    private Context mContext;
    private com.zaltatro.common.flexoweb.FlexoWebEvent mIKGFlexoWebEvent;
    private BackClickHandler backClickHandler;
    private VideoUploader uploadVideoHelper;
    private WebViewFavDelegate jsonBridge;

    public KugouTingWebLogic(int pageType, String token, Activity activity, WebViewBridge bridge, DelegateFragment fragment) {
        super(bridge);
        this.accessToken = token;
        this.activity = activity;
        this.historyFlag = pageType;
        this.mDelegateFragment = fragment;
        // Keeps the application context, not the fragment's activity, for broadcast handling and
        // helpers.
        this.mContext = fragment.getApplicationContext();
        this.mIKGFlexoWebEvent = new PartnerLoginHelper(this.mContext);
        this.backClickHandler = new BackClickHandler(this.mWebCallback, this.mDelegateFragment);

        // Pages hosted in SearchMainFragment are marked as opened from the search banner.
        if (this.mDelegateFragment instanceof SearchMainFragment) {
            fromSearchBanner = true;
        }

        ensureMusicHelper();

        // The bridge is built only for AbsFlexoLogicFragment hosts or page type 1. Only page type
        // 1 hands it the WebViewBridge.
        if (this.bridgeCallback == null && ((this.mDelegateFragment instanceof AbsFlexoLogicFragment) || pageType == 1)) {
            this.bridgeCallback = new SnapChatBridge(this.mDelegateFragment, pageType == 1, pageType == 1 ? bridge : null);
        }

        this.uploadVideoHelper = new VideoUploader(this.mWebCallback, this.mDelegateFragment);
        // Registers with the shared download manager, so URL loads it requests are routed into
        // this page.
        WebviewDownloadManager.getInstance().addListener(this.urlLoader);
        this.jsonBridge = new WebViewFavDelegate(this.mWebCallback, this.mDelegateFragment);
    }

    public void setFlexoCallback(StatusBarStyleHelper callback) {
        this.callbackHolder = callback;
    }

    public void setFullScreen(boolean fullScreen) {
        this.enabled = fullScreen;
    }

    public void setNeedRefresh(boolean flag) {
        loginFlag = flag;
    }

    public TitleDelegate.OnBackClickListener getBackClickListener() {
        return delegateCallback;
    }

    public void setBackClickListener(TitleDelegate.OnBackClickListener listener) {
        this.delegateCallback = listener;
    }

    private String getWebUrl() {
        return mWebCallback == null ? null : mWebCallback.getPageUrl();
    }

    /**
     * Turns a value into a JavaScript literal to paste into a "javascript:" URL. A complete JSON
     * object or array is re-serialized, a number or boolean stays bare, null becomes null, and
     * anything else becomes a quoted string. For example " 12 " gives 12, "{\"a\":1}" gives
     * {"a":1}, and abc gives "abc".
     */
    private static String toJsArgument(String value) {
        if (value == null) {
            return "null";
        }
        String trimmed = value.trim();
        try {
            JSONTokener tokener = new JSONTokener(trimmed);
            Object parsed = tokener.nextValue();
            // Only when the tokener has consumed the whole input. "{\"a\":1} x" has trailing text,
            // so it falls through and is quoted as one string.
            if (!tokener.more()) {
                if (parsed instanceof JSONObject || parsed instanceof JSONArray) {
                    return parsed.toString();
                }
                if (parsed instanceof Number) {
                    // Returns the trimmed text rather than the parsed object, so the number keeps
                    // the form it was written in, e.g. "1e3" stays 1e3.
                    return trimmed;
                }
                // JSONObject.NULL covers the input "null", which is passed on as the bare literal
                // null.
                if (parsed instanceof Boolean || parsed == JSONObject.NULL) {
                    return String.valueOf(parsed);
                }
            }
        } catch (JSONException e) {
            // not a JSON value, passed on as a string
        }
        // Quotes the untrimmed value, so surrounding spaces are kept inside the string. A value
        // that was itself a JSON string, quotes included, is quoted again, and its quotes become
        // part of the text.
        return JSONObject.quote(value);
    }
    private String pendingUrl;
    private boolean receiverRegistered;
    private com.zaltatro.android.app.flexowebview.util.TitleTabBar titleTabBar;
    private String lastCallback;
    private com.zaltatro.common.useraccount.app.h5.ThirdLoginStatusHelper thirdLoginStatusHelper;
    private String pendingJson;
    private com.zaltatro.android.netmusic.ablumstore.AlbumStoreHelper albumStoreHelper;
    private AlbumContentEntity albumContentEntity;
    private boolean initialized;
    private com.zaltatro.android.app.flexowebview.screenshot.ScreenshotShare screenshotShare;
    private String savedPagePath;
    private com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic meetByAccidentLogic;
    private com.zaltatro.framework.share.action.ShareDelegate shareDelegate;
    private String uploadCallback;
    private com.zaltatro.common.useraccount.app.h5.OpenPlatformAuthHelper openPlatformAuthHelper;
    private String payCallback;
    public boolean handled = false;
    private boolean verifyRequested = false;
    private com.zaltatro.android.ugc.wusing.WusingHelper wusingHelper = null;
    private SubCommandHandler subCommandHandler = null;
    boolean pageLoaded = false;
    boolean pageVisible = false;
    public String callbackName;
    private int pageMode;
    private WebDownloadHelper webDownloadHelper;
    private JsonQueryHandler queryHandler = new JsonQueryHandler();

    private interface FileCallback {
        /** Unused by the conversion, which only reports the ready file. */
        default void onFile(File file) {
        }
        void onFileReady(File file);
    }

    // Routes a command sent from the web page to its handler and returns the reply for the page.
    @Override
    public String superCall(int i, String str) {
        if (DebugLog.isDebug) {
            DebugLog.debug("alice", "KugouTingWebLogic-->superCall,cmd=" + i + "tjson=" + str);
        }
        String result = "";
        if (i != 102) {
            if (i != 103) {
                if (i != 107) {
                    if (i != 108) {
                        if (i != 165) {
                            l1: {
                                if (i != 166) {
                                    if (i != 173) {
                                        if (i != 174) {
                                            if (i != 213) {
                                                if (i != 214) {
                                                    AbsFrameworkActivity frameworkActivity = null;
                                                    String jsonValue = null;
                                                    int index = 0;
                                                    int visible = 1;
                                                    switch (i) {
                                                        case 111:
                                                            insertMusic(str);
                                                            return "";
                                                        case 119:
                                                            playRadio(str);
                                                            return "";
                                                        case 123:
                                                            openUrl(str);
                                                            return "";
                                                        case 124:
                                                            return this.mWebCallback.getSystemInfo();
                                                        case 125:
                                                            return com.zaltatro.android.app.flexowebview.WebJsonHelper.process(str);
                                                        case 126:
                                                            this.mWebCallback.openInnerTab(str);
                                                            return "";
                                                        case 127:
                                                            playNetMusicAndClearQueue(str);
                                                            return "";
                                                        case 128:
                                                            this.mWebCallback.isShowPlayerBar(str);
                                                            return "";
                                                        case 131:
                                                            openAlbumOrCanmera(str);
                                                            return "";
                                                        case 133:
                                                            switchShark(str);
                                                            return "";
                                                        case 138:
                                                            return openWoFree(str);
                                                        case 142:
                                                            goToPay(str);
                                                            return "";
                                                        case 152:
                                                            return openChinaNetFree(str);
                                                        case 158:
                                                            beforeCommand158(str);
                                                            finishFeedbackFragment();
                                                            return "";
                                                        case 177:
                                                            loadingStatus(str);
                                                            return "";
                                                        case 180:
                                                            superCall(180);
                                                            return "";
                                                        case 182:
                                                            jumpToTingGuestFragment(str);
                                                            return "";
                                                        case 198:
                                                            startVideoRecorder();
                                                            return "";
                                                        case 210:
                                                            handleCommand210(str);
                                                            return "{\"isKgPublicStyle\":\"1\"}";
                                                        case 218:
                                                            handleCommand218(str);
                                                            return "";
                                                        case 219:
                                                            handleFocusRequest(str);
                                                            return "";
                                                        case 221:
                                                            return "";
                                                        case 224:
                                                            handleCommand224(str);
                                                            return "";
                                                        case 225:
                                                            KugouWebUtils.handleCommand225(str, this.mWebCallback, isVipOrBuyPage());
                                                            return "AndroidCallback";
                                                        case 227:
                                                            handleCommand227(str);
                                                            return "";
                                                        case 228:
                                                            handleCommand228(str);
                                                            return "";
                                                        case 232:
                                                            return handleCommand232(str);
                                                        case 234:
                                                            handleCommand234(str);
                                                            return "";
                                                        case 236:
                                                            handleCommand236(str);
                                                            return "";
                                                        case 237:
                                                            handleCommand237(str);
                                                            return "";
                                                        case 238:
                                                            handleCommand238(str);
                                                            return "";
                                                        case 241:
                                                            handleCommand241(str);
                                                            return "";
                                                        case 243:
                                                            handleCommand243(str);
                                                            return "";
                                                        case 245:
                                                            return handleCommand245(str);
                                                        case 247:
                                                            return handleCommand247(str);
                                                        case 248:
                                                            return handleCommand248(str);
                                                        case 249:
                                                            return handleCommand249(this.mDelegateFragment, str);
                                                        case 252:
                                                            handleCommand252(str);
                                                            return "";
                                                        case 253:
                                                            {
                                                                String[] ss = parseUrlPayload(str);
                                                                openImportPlaylist(ss[0], ss[1]);
                                                                return "";
                                                            }
                                                        case 254:
                                                            chooseImage(5);
                                                            return "";
                                                        case 256:
                                                        case 257:
                                                            handleTypedCommand(i, str);
                                                            return "";
                                                        case 264:
                                                            {
                                                                Intent intent = new Intent(this.mDelegateFragment.getContext(),
                                                                        MediaActivity.class);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                this.mDelegateFragment.startActivity(intent);
                                                                return "";
                                                            }
                                                        case 266:
                                                            {
                                                                com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic meetByAccidentLogic = this.meetByAccidentLogic;
                                                                if (meetByAccidentLogic != null) {
                                                                    meetByAccidentLogic.handleJsAction(i, str);
                                                                    return "";
                                                                }
                                                                superCall(266);
                                                                return "";
                                                            }
                                                        case 267:
                                                            return handleCommand267(str);
                                                        case 268:
                                                            handleCommand268(str);
                                                            return "";
                                                        case 269:
                                                            handleCommand269(str);
                                                            return "";
                                                        case 270:
                                                            handleCommand270(str);
                                                            return "";
                                                        case 274:
                                                            handleCommand274(str);
                                                            return "";
                                                        case 276:
                                                            return handleCommand276(str);
                                                        case 277:
                                                            handleCommand277(str);
                                                            return "";
                                                        case 278:
                                                            handleCommand278(str);
                                                            return "";
                                                        case 281:
                                                            superCall(281);
                                                            loadUserAccount();
                                                            return "";
                                                        case 284:
                                                            handleCommand284(str);
                                                            return "";
                                                        case 285:
                                                            handleCommand285(str);
                                                            return "";
                                                        case 287:
                                                            return notifyPendantChanged(str);
                                                        case 288:
                                                            {
                                                                handleCommand288(str);
                                                                return "";
                                                            }
                                                        case 289:
                                                            handleCommand289(str);
                                                            return "";
                                                        case 291:
                                                            openClearCache();
                                                            return "";
                                                        case 292:
                                                            openResumePage();
                                                            return "";
                                                        case 293:
                                                            handleCommand293(str);
                                                            return "";
                                                        case 294:
                                                            {
                                                                Log.d("brook",
                                                                        "superCall: \u591a\u56fe\u5206\u4eab" + str);
                                                                Activity hostActivity = this.activity;
                                                                if (hostActivity instanceof AbsFrameworkActivity) {
                                                                    frameworkActivity = (AbsFrameworkActivity) hostActivity;
                                                                    frameworkActivity.showProgressDialog(381736261, 43);
                                                                }
                                                                ShareWeiBoMultiContent content = ShareWeiBoMultiContent.parse(str);
                                                                content.type = "20";
                                                                content.source = "12";
                                                                content.setPageSource("\u5185\u5d4c\u9875");
                                                                if (frameworkActivity != null) {
                                                                    frameworkActivity.dismissProgressDialog();
                                                                }
                                                                if (com.zaltatro.common.utils.env.EnvChecker.check()) {
                                                                    new com.zaltatro.framework.share.qq.ImageShareHelper(this.mDelegateFragment.getActivity())
                                                                            .share(this.mDelegateFragment.getActivity(),
                                                                            content.getText(), content.getImages(), content.getUrl(),
                                                                            content.getTitle());
                                                                }
                                                                com.zaltatro.common.share.ShareApmRecord apmRecord = com.zaltatro.common.share.ShareApmReporter.toApmRecord(content);
                                                                if (apmRecord != null) {
                                                                    com.zaltatro.common.share.ShareApmReporter.reportShareStart(apmRecord.getShareType(), apmRecord.getShareId(), "8");
                                                                }
                                                                return "";
                                                            }
                                                        case 295:
                                                            handleCommand295(str);
                                                            return "";
                                                        case 296:
                                                            handleCommand296(str);
                                                            return "";
                                                        case 297:
                                                            handleCommand297(str);
                                                            return "";
                                                        case 298:
                                                            handleCommand298();
                                                            return "";
                                                        case 299:
                                                            handleCommand299(str);
                                                            return "";
                                                        case 324:
                                                            return handleCommand324(str);
                                                        case 399:
                                                            startCommentRelated(str);
                                                            return "";
                                                        case 602:
                                                            break l1;
                                                        case 610:
                                                            break;
                                                        case 629:
                                                            handleCommand629(str);
                                                            return "";
                                                        case 701:
                                                            this.mWebCallback.openFragmentUrl(this.mDelegateFragment, str);
                                                            return "";
                                                        case 702:
                                                            this.mWebCallback.reloadFragmentUrl(this.mDelegateFragment, str);
                                                            return "";
                                                        case 703:
                                                            this.mWebCallback.shareFragmentUrl(this.mDelegateFragment, str);
                                                            return "";
                                                        case 704:
                                                            categoryJumpCategoryPage(str);
                                                            return "";
                                                        case 705:
                                                            categoryJumpMVlistPage(str);
                                                            return "";
                                                        case 706:
                                                            categoryJumpRanklistPage(str);
                                                            return "";
                                                        case 707:
                                                            categoryPlayMV(str);
                                                            return "";
                                                        case 708:
                                                            categoryPlayFM(str);
                                                            return "";
                                                        case 709:
                                                            showHideRightTopShareBar(str);
                                                            return "";
                                                        case 710:
                                                            savePreReturnPage(str);
                                                            return "";
                                                        case 711:
                                                            swipeBackForH5(str);
                                                            return "";
                                                        case 712:
                                                            handleCommand712(str);
                                                            return "";
                                                        case 714:
                                                            return handleCommand714(str);
                                                        case 719:
                                                            return handleCommand719(str);
                                                        case 720:
                                                            try {
                                                                jsonValue = new JSONObject(str).optString("qrcodeData");
                                                            } catch (Exception e) {}
                                                            if (!TextUtils.isEmpty(jsonValue)) {
                                                                if (com.zaltatro.common.module.dlna.DlnaPcExc.parseQrCode(jsonValue, true) != null) {
                                                                    com.zaltatro.android.app.player.domain.dlna.DlnaConnectManager.reset();
                                                                    DelegateFragment mDelegateFragment = this.mDelegateFragment;
                                                                    if (mDelegateFragment != null) {
                                                                        mDelegateFragment.finish();
                                                                        Intent intent = new Intent("com.zaltatro.android.action.qrdlna_result");
                                                                        intent.putExtra("key_kgpc_qrcode_json", jsonValue);
                                                                        intent.putExtra("key_kgpc_qrcode_compat", true);
                                                                        com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(intent, true);
                                                                    }
                                                                    com.zaltatro.android.app.crossplatform.PlaySourceTracker.setSource("\u626b\u9177\u72d7PC\u4e8c\u7ef4\u7801");
                                                                    return "";
                                                                }
                                                                QRCode code = QRCode.parse(jsonValue);
                                                                if (code != null) {
                                                                    if (this.mDelegateFragment != null) {
                                                                        if (code.getData() != null && "1.2"
                                                                                .equals(code.getData().getVersion())) {
                                                                            code.getData().setVersion("1.1");
                                                                            jsonValue = Utils.getGson().toJson(code);
                                                                        }
                                                                        if (Utils.isSupportedQrCode(jsonValue,
                                                                                com.zaltatro.android.app.crossplatform.PlaySourceTracker.getSource())) {
                                                                            NavigationUtils.openCrossPlatformConfirm(this.mDelegateFragment,
                                                                                    jsonValue,
                                                                                    com.zaltatro.android.app.crossplatform.PlaySourceTracker.getSource());
                                                                        } else {
                                                                            Utils.playOnDevice(this.mDelegateFragment.getActivity(),
                                                                                    jsonValue,
                                                                                    com.zaltatro.android.app.crossplatform.PlaySourceTracker.getSource());
                                                                            this.mDelegateFragment.finish();
                                                                        }
                                                                    }
                                                                    com.zaltatro.android.app.crossplatform.PlaySourceTracker.setSource("\u626b\u624b\u673a\u6295\u5c4f\u4e8c\u7ef4\u7801");
                                                                    return "";
                                                                }
                                                            }
                                                            return "";
                                                        case 721:
                                                            handleCommand721(str);
                                                            return "";
                                                        case 722:
                                                            handleCommand722(str);
                                                            return "";
                                                        case 725:
                                                            handleCommand725(str);
                                                            return "";
                                                        case 728:
                                                            jumpToAccountRelateActivity(str);
                                                            return "";
                                                        case 730:
                                                            {
                                                                SubCommandHandler subCommandHandler = this.subCommandHandler;
                                                                if (subCommandHandler != null) {
                                                                    subCommandHandler.onCommand730(str);
                                                                }
                                                                return "";
                                                            }
                                                        case 731:
                                                            {
                                                                SubCommandHandler subCommandHandler = this.subCommandHandler;
                                                                if (subCommandHandler != null) {
                                                                    subCommandHandler.onCommand731(str);
                                                                }
                                                                return "";
                                                            }
                                                        case 732:
                                                            {
                                                                SubCommandHandler subCommandHandler = this.subCommandHandler;
                                                                if (subCommandHandler != null) {
                                                                    subCommandHandler.onCommand732(str);
                                                                }
                                                                return "";
                                                            }
                                                        case 733:
                                                            handleCommand733(str);
                                                            return "";
                                                        case 739:
                                                            handleCommand739(str);
                                                            return "";
                                                        case 741:
                                                            return handleCommand741(str);
                                                        case 743:
                                                            handleCommand743(str);
                                                            return "";
                                                        case 744:
                                                            {
                                                                SubCommandHandler subCommandHandler = this.subCommandHandler;
                                                                if (subCommandHandler != null) {
                                                                    return subCommandHandler.onCommand744(str);
                                                                }
                                                                return "";
                                                            }
                                                        case 745:
                                                            {
                                                                SubCommandHandler subCommandHandler = this.subCommandHandler;
                                                                if (subCommandHandler != null) {
                                                                    subCommandHandler.onCommand745(str);
                                                                }
                                                                return "";
                                                            }
                                                        case 746:
                                                            return handleCommand746(str);
                                                        case 747:
                                                            if (Math.abs(System.currentTimeMillis() - lastClickTime) > 50L) {
                                                                lastClickTime = System.currentTimeMillis();
                                                                handleCommand747(str);
                                                            }
                                                            return com.zaltatro.android.useraccount.vippage.VipPageHelper.getResultJson(false);
                                                        case 750:
                                                            handleCommand750(str);
                                                            return "";
                                                        case 751:
                                                        case 817:
                                                            handleCommand751(str);
                                                            return "";
                                                        case 752:
                                                            handleCommand752(str);
                                                            return "";
                                                        case 753:
                                                            verifyRequested = true;
                                                            WebFlags.setActive(true);
                                                            handleCommand753(str);
                                                            return "";
                                                        case 754:
                                                            return handleCommand754();
                                                        case 756:
                                                            superCall(756);
                                                            return "";
                                                        case 757:
                                                            handleCommand757(str);
                                                            return "";
                                                        case 758:
                                                            setTitleRedDot(str);
                                                            return "";
                                                        case 759:
                                                            openSingerQaMessages();
                                                            return "";
                                                        case 760:
                                                            openPostList();
                                                            return "";
                                                        case 761:
                                                            return superCall(761);
                                                        case 762:
                                                            handleCommand762(str);
                                                            return "";
                                                        case 763:
                                                            try {
                                                                JSONObject object = new JSONObject(str);
                                                                int taskId = object.optInt("taskId", 0);
                                                                int seriesType = object.optInt("seriesType", 0);
                                                                String cb = object.optString("cb");
                                                                if (DebugLog.isDebug) {
                                                                    DebugLog.warn("carl-log", "json:" + str);
                                                                }
                                                                com.zaltatro.framework.tasksys.TaskSysJsBridge.requestCouponTask(seriesType,
                                                                        this.mWebCallback, taskId, cb);
                                                                return "";
                                                            } catch (JSONException e) {
                                                                DebugLog.logException(e);
                                                                return "";
                                                            }
                                                        case 764:
                                                            return com.zaltatro.framework.tasksys.TaskSysJsBridge.getTaskInfo(str);
                                                        case 765:
                                                            return handleCommand765(str);
                                                        case 766:
                                                            handleCommand766(str);
                                                            return "";
                                                        case 767:
                                                            return checkInstall(str);
                                                        case 768:
                                                            if (isSpecialDownload(str)) {
                                                                handleSpecialDownload(str);
                                                                return "";
                                                            }
                                                            com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager.getInstance()
                                                                    .showDownloadTip(this.mDelegateFragment.getActivity(), str,
                                                                    new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager.getInstance().checkDownload(str);
                                                                }
                                                            });
                                                            return "";
                                                        case 769:
                                                            handleCommand769(str);
                                                            return "";
                                                        case 814:
                                                            handleCommand814(str);
                                                        case 770:
                                                            handleCommand770(str);
                                                            return "";
                                                        case 771:
                                                            handleCommand771(str);
                                                            return "";
                                                        case 772:
                                                            if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000L) {
                                                                lastClickTime = System.currentTimeMillis();
                                                                handleCommand772(str);
                                                            }
                                                            return "";
                                                        case 773:
                                                            {
                                                                JsonElement element = new JsonParser().parse(str);
                                                                JsonObject asJsonObject;
                                                                String asString;
                                                                if (element.isJsonObject()
                                                                        && (asJsonObject = element.getAsJsonObject())
                                                                        .has("paramJsonStr")) {
                                                                    asString = asJsonObject.get("paramJsonStr")
                                                                            .getAsString();
                                                                } else {
                                                                    asString = str;
                                                                }
                                                                com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(new Intent("real_name_verify_success")
                                                                        .putExtra("key_real_name_verity_token",
                                                                        asString));
                                                                return "";
                                                            }
                                                        case 774:
                                                            return handleCommand774();
                                                        case 775:
                                                            handleCommand775(str);
                                                            return "";
                                                        case 776:
                                                            return queryHandler.handleQuery(str);
                                                        case 777:
                                                            handleCommand777(str);
                                                            return "";
                                                        case 778:
                                                            this.mWebCallback.onWebCommand778(parseCommand778(str));
                                                            return "";
                                                        case 780:
                                                            handleCommand780(str);
                                                            return "";
                                                        case 781:
                                                            handleCommand781((AbsFrameworkFragment) this.mDelegateFragment, str);
                                                            return "";
                                                        case 782:
                                                            handleCommand782(str);
                                                            return "";
                                                        case 785:
                                                            {
                                                                VideoUploader uploader = uploadVideoHelper;
                                                                if (uploader != null) {
                                                                    uploader.onCommand785(str);
                                                                }
                                                                return com.zaltatro.android.useraccount.vippage.VipPageHelper.getResultJson(false);
                                                            }
                                                        case 786:
                                                            try {
                                                                int auth = new JSONObject(str).optInt("auth", 0);
                                                                com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.h5face.status")
                                                                        .putExtra("KS_STATUS", auth));
                                                                return "";
                                                            } catch (JSONException e) {
                                                                DebugLog.logException(e);
                                                                return "";
                                                            }
                                                        case 787:
                                                            postCommentAction(str);
                                                            return "";
                                                        case 788:
                                                            return getFeedbackInfo();
                                                        case 789:
                                                            handleCommand789();
                                                            return "";
                                                        case 794:
                                                            handleCommand794(str);
                                                            return "";
                                                        case 795:
                                                            handleCommand795(str);
                                                            return "";
                                                        case 796:
                                                            handleCommand796(str);
                                                            return "";
                                                        case 797:
                                                            return com.zaltatro.framework.tasksys.TaskSysJsBridge.getTaskState(str);
                                                        case 801:
                                                            callWuSingApp(str);
                                                            return "";
                                                        case 803:
                                                            shareWsPage(str);
                                                            return "";
                                                        case 804:
                                                        case 805:
                                                        case 806:
                                                        case 808:
                                                            {
                                                                initWusing();
                                                                com.zaltatro.android.ugc.wusing.WusingHelper wusingHelper = this.wusingHelper;
                                                                if (wusingHelper != null) {
                                                                    return wusingHelper.dispatchCommand(i, str);
                                                                }
                                                                return "";
                                                            }
                                                        case 811:
                                                            return handleCommand811(str);
                                                        case 812:
                                                            handleCommand812(str);
                                                            return "";
                                                        case 816:
                                                            handleCommand816(str);
                                                            return "";
                                                        case 819:
                                                            try {
                                                                JSONObject object = new JSONObject(str);
                                                                String userName = object.optString("username");
                                                                String headImg = object.optString("headimg");
                                                                int songLeadId = Integer.parseInt(object.optString("song_lead_id",
                                                                        ""));
                                                                SegueProtocol.requestSegueInfo(songLeadId).subscribeOn(Schedulers.io())
                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                        .subscribe(new rx.Observer() {
                                                                    @Override
                                                                    public void onNext(Object o1) {
                                                                        onResult((SegueProtocol.CommonResult) o1);
                                                                    }

                                                                    public void onResult(SegueProtocol.CommonResult<SegueProtocol.SegueInfo> result) {
                                                                        BackgroundExecutor.getInstance().execute(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                LibraryManager.loadLibrary();
                                                                            }
                                                                        });
                                                                        com.zaltatro.common.utils.env.EnvChecker.check();
                                                                        SegueProtocol.SegueInfo data = result.data;
                                                                        PlayerBase base = new PlayerBase();
                                                                        base.setPlayerId(data.opus_uid);
                                                                        base.setNickname(userName);
                                                                        base.setHeadImg(headImg);
                                                                        NavigationUtils.openSegueOpusRecording(1, 0,
                                                                                KugouTingWebLogic.this.mDelegateFragment,
                                                                                data, base, songLeadId);
                                                                    }

                                                                    @Override
                                                                    public void onCompleted() {}

                                                                    @Override
                                                                    public void onError(Throwable e) {}
                                                                });
                                                                return "";
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 821:
                                                            handleCommand821();
                                                            return "";
                                                        case 822:
                                                            return handleCommand822(str);
                                                        case 823:
                                                            handleCommand823(str);
                                                            return "";
                                                        case 824:
                                                            loadUserAccount();
                                                            return "";
                                                        case 827:
                                                            handleCommand827(str);
                                                            return "";
                                                        case 828:
                                                            handleCommand828(str);
                                                            return "";
                                                        case 829:
                                                            try {
                                                                Bundle bundle = new Bundle();
                                                                String topic = new JSONObject(str).optString("topic");
                                                                bundle.putString(PostTextInputFragment.KEY_TOPIC, topic);
                                                                PostEventFragment.startWithBundle(this.mDelegateFragment, bundle);
                                                                return "";
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 830:
                                                            try {
                                                                JSONObject object = new JSONObject(str);
                                                                String userId = object.optString("userid");
                                                                String nickname = object.optString("nickname");
                                                                String headImg = object.optString("headimg");
                                                                MgrFragment.start(this.mDelegateFragment.getContext(),
                                                                        userId, nickname, headImg);
                                                                return "";
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 834:
                                                            EventBus.getDefault().post(new MineListItem(1, str));
                                                            return "";
                                                        case 836:
                                                            try {
                                                                JSONObject object = new JSONObject(str);
                                                                int pos = object.optInt("pos", 0);
                                                                JSONArray array = object.optJSONArray("images");
                                                                ArrayList<String> list = new ArrayList<>();
                                                                for (; index < array.length(); index++) {
                                                                    list.add(array.getString(index));
                                                                }
                                                                ImgPreviewActivity.start(this.mDelegateFragment.getContext(),
                                                                        list, pos);
                                                                return "";
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 837:
                                                            try {
                                                                String id = new JSONObject(str).optString("id");
                                                                EventBus.getDefault()
                                                                        .post(new com.zaltatro.android.app.minigame.achievement.model.Label(id));
                                                                return "";
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 838:
                                                            try {
                                                                if (new JSONObject(str).optInt("type") == 2) {
                                                                    handleCommand838(str);
                                                                    return "";
                                                                }
                                                                this.mWebCallback.onWebCommand838(str);
                                                                return "";
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 839:
                                                            try {
                                                                JSONObject object = new JSONObject(str);
                                                                if ((object.optInt("isShow", 1) != 1 ? 0 : visible) == 0) {
                                                                    return "{\"status\": 1}";
                                                                }
                                                                String placeHolder = object.optString("placeHolder");
                                                                int maxLength = object.optInt("maxLength", 0);
                                                                int type = object.optInt("type", 0);
                                                                String btnColor = object.optString("btnColor", "#8846FF");
                                                                if (this.mWebCallback instanceof InputBarWebCallback) {
                                                                    InputBarWebCallback mWebCallback = (InputBarWebCallback) this.mWebCallback;
                                                                    this.mDelegateFragment.runOnUi(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            mWebCallback.showInputBar(type, maxLength, placeHolder, 2, btnColor);
                                                                        }
                                                                    });
                                                                }
                                                                return "";
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 840:
                                                            return queryHandler.handleExtraQuery(str);
                                                        case 841:
                                                            downloadSongList(1, str);
                                                            return "";
                                                        case 842:
                                                            downloadSongList(2, str);
                                                            return "";
                                                        case 843:
                                                            handleCommand843(str);
                                                            return "";
                                                        case 844:
                                                            if (!com.zaltatro.common.utils.ChildModeUtils.isActive()) {
                                                                com.zaltatro.android.app.child.ChildModeManager.enterChildMode(this.mDelegateFragment.getContext(),
                                                                        str);
                                                            }
                                                            return "";
                                                        case 846:
                                                            return handleCommand846(str);
                                                        case 849:
                                                            handleCommand849(str);
                                                            return "";
                                                        case 850:
                                                            return handleCommand850(str);
                                                        case 852:
                                                            EventBus.getDefault()
                                                                    .post(new com.zaltatro.android.app.minigame.gift.event.PayFinishEvent());
                                                            return "";
                                                        case 854:
                                                            handleCommand854(str);
                                                            return "";
                                                        case 855:
                                                            com.zaltatro.framework.tasksys.TaskSysJsBridge.saveTaskList(str);
                                                            return "";
                                                        case 858:
                                                            handleCommand858(str);
                                                            return "";
                                                        case 859:
                                                            handleCommand859(str);
                                                            return "";
                                                        case 860:
                                                            return com.zaltatro.android.app.flexowebview.util.OfflinePackageHelper.handleOfflineCall(this.mDelegateFragment, "", str);
                                                        case 861:
                                                            try {
                                                                TopicCreateEvent event = new Gson()
                                                                        .fromJson(str, TopicCreateEvent.class);
                                                                if (DebugLog.isDebug) {
                                                                    DebugLog.info("superCall_861", "ret = " + event.toString());
                                                                }
                                                                EventBus.getDefault().post(event);
                                                                return "";
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 862:
                                                            try {
                                                                TopicDeleteEvent event = new Gson()
                                                                        .fromJson(str, TopicDeleteEvent.class);
                                                                if (DebugLog.isDebug) {
                                                                    DebugLog.info("superCall_862", "ret = " + event.toString());
                                                                }
                                                                EventBus.getDefault().post(event);
                                                                return "";
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 864:
                                                            try {
                                                                TopicHostApplyEvent event = new Gson()
                                                                        .fromJson(str, TopicHostApplyEvent.class);
                                                                if (DebugLog.isDebug) {
                                                                    DebugLog.info("superCall_864", "ret = " + event.toString());
                                                                }
                                                                EventBus.getDefault().post(event);
                                                                return "";
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 865:
                                                            try {
                                                                int pageSource = new JSONObject(str).optInt("pageSource");
                                                                this.mWebCallback.setPageSource(pageSource);
                                                                return "";
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 868:
                                                            return com.zaltatro.android.app.flexowebview.music.H5SongHelper.checkAlbumAudio(str);
                                                        case 869:
                                                            com.zaltatro.android.app.flexowebview.music.H5SongHelper.playSong(this.mDelegateFragment,
                                                                    str);
                                                            return "";
                                                        case 870:
                                                            com.zaltatro.android.app.flexowebview.music.H5SongHelper.showSongMenu(this.mDelegateFragment,
                                                                    str);
                                                            return "";
                                                        case 871:
                                                            superCall(871);
                                                            return "";
                                                        case 872:
                                                            com.zaltatro.android.app.flexowebview.music.H5SongHelper.shareSong(this.mDelegateFragment,
                                                                    str);
                                                            return "";
                                                        case 876:
                                                            handleCommand876(str);
                                                            return "";
                                                        case 878:
                                                            handleCommand878();
                                                            return "";
                                                        case 879:
                                                            return com.zaltatro.android.app.flexowebview.util.H5CommandHandler.handle(this.mDelegateFragment,
                                                                    this.mWebCallback.getWebView(), str);
                                                        case 880:
                                                            return handleCommand880(str);
                                                        case 882:
                                                            handleCommand882(str);
                                                            return "";
                                                        case 883:
                                                            {
                                                                PreViewUserCenterBgPicActivity.JumpBean1 bean = new Gson()
                                                                        .fromJson(str,
                                                                        PreViewUserCenterBgPicActivity.JumpBean1.class);
                                                                if (bean == null) {
                                                                    DebugLog.debug(TAG, "883 jump fail~ because jumpBean null");
                                                                }
                                                                PreViewUserCenterBgPicActivity.start(this.mDelegateFragment,
                                                                        bean);
                                                                return "";
                                                            }
                                                        case 884:
                                                            try {
                                                                com.zaltatro.android.skin.entity.ThemeItem themeItem = com.zaltatro.android.skin.parser.ThemeParser.parse(new JSONObject(str));
                                                                if (themeItem == null) {
                                                                    DebugLog.debug(TAG, "884 jump fail~ because themeItem null");
                                                                }
                                                                SkinPreviewActivity.launch(this.mDelegateFragment, themeItem);
                                                                return "";
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                DebugLog.debug(TAG, "884 jump fail~ because JSONException");
                                                                return "";
                                                            }
                                                        case 886:
                                                            handleCommand886(str);
                                                            return "";
                                                        case 887:
                                                            try {
                                                                jsonValue = new JSONObject(str).optString("url");
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                DebugLog.debug(TAG, "887 jump fail~ because JSONException");
                                                            }
                                                            return com.zaltatro.android.splash.commission.CommissionHelper.checkUrl(jsonValue);
                                                        case 888:
                                                            handleCommand888(str);
                                                            return "";
                                                        case 889:
                                                            handleCommand889(str);
                                                            return "";
                                                        case 890:
                                                            handleCommand890(str);
                                                            return "";
                                                        case 891:
                                                            handleCommand891(str);
                                                            return "";
                                                        case 892:
                                                            try {
                                                                JSONObject object = new JSONObject(str);
                                                                String module = object.optString("module");
                                                                int type = object.optInt("type");
                                                                if (!TextUtils.isEmpty(module)) {
                                                                    if (type == 0) {
                                                                        int value = com.zaltatro.framework.setting.module.ModuleSettings.getInstance()
                                                                                .getValue(module);
                                                                        return UserAccountUtils.toJsonString(new HashMap<String, Object>() {
                                                                            {
                                                                                put("value", value);
                                                                            }
                                                                        });
                                                                    }
                                                                    if (type == 1) {
                                                                        com.zaltatro.framework.setting.module.ModuleSettings.getInstance()
                                                                                .setValue(module, type);
                                                                        return "";
                                                                    }
                                                                }
                                                                return "";
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 893:
                                                            try {
                                                                if (new JSONObject(str).optInt("type", 1) == 1) {
                                                                    handleCommand893(true);
                                                                    return "";
                                                                }
                                                                this.mDelegateFragment.runOnUi(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        KugouTingWebLogic.this.handleCommand893OnUi();
                                                                    }
                                                                });
                                                                return "";
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                return "";
                                                            }
                                                        case 894:
                                                            return handleCommand894(str);
                                                        case 895:
                                                            MineMiniAppUtils.getInstance().setMineTabCache(str);
                                                            if (pageMode == 1 && this.mWebCallback != null) {
                                                                this.mWebCallback.loadUrl("javascript:KgWebMobileCall.setMineTabCache(success)");
                                                            }
                                                            return "";
                                                        case 901:
                                                            handleCommand901(str);
                                                            try {
                                                                result = new JSONObject().put("status", 1).toString();
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            return result;
                                                        case 902:
                                                            handleCommand902(str);
                                                            return "";
                                                        case 903:
                                                            return handleCommand903();
                                                        case 906:
                                                        case 907:
                                                            {
                                                                com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic meetByAccidentLogic = this.meetByAccidentLogic;
                                                                if (meetByAccidentLogic != null) {
                                                                    return meetByAccidentLogic.handleJsAction(i, str);
                                                                }
                                                                return "";
                                                            }
                                                        case 909:
                                                            handleCommand909(str);
                                                            return "";
                                                        case 915:
                                                            handleCommand915(str);
                                                            return "";
                                                        case 916:
                                                            try {
                                                                JSONObject object = new JSONObject(str);
                                                                if (object.has("kumi")) {
                                                                    int kumi = object.optInt("kumi", 0);
                                                                    EventBus.getDefault()
                                                                            .post(new com.zaltatro.android.app.flexowebview.event.KumiChangeEvent(kumi));
                                                                }
                                                                return "";
                                                            } catch (JSONException e) {
                                                                DebugLog.logException(e);
                                                                return "";
                                                            }
                                                        case 920:
                                                            return handleCommand920(str);
                                                        case 923:
                                                            handleCommand923(str);
                                                            return "";
                                                        case 925:
                                                            superCall(925);
                                                            return "";
                                                        case 926:
                                                            return handleCommand926(str);
                                                        case 933:
                                                            handleCommand933(str);
                                                            return "";
                                                        case 934:
                                                            handleCommand934(str);
                                                            return "";
                                                        case 936:
                                                            handleCommand936(str);
                                                            return "";
                                                        case 985:
                                                            NavigationMoreUtils.openByJson(this.activity, str);
                                                            return "";
                                                        case 987:
                                                            handleCommand987(str);
                                                            return "";
                                                        case 988:
                                                            return handleCommand988(str);
                                                        case 990:
                                                            handleCommand990(str);
                                                            return "";
                                                        case 995:
                                                            handleCommand995(str);
                                                        case 996:
                                                            handleCommand996(str);
                                                            return "";
                                                        case 997:
                                                            handleCommand997(str);
                                                            return "";
                                                        case 998:
                                                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    KugouTingWebLogic.this.handleCommand998(str);
                                                                }
                                                            });
                                                            return "";
                                                        case 999:
                                                            handleCommand999(str);
                                                            return "";
                                                        case 1001:
                                                            return getSearchHistory();
                                                        case 1002:
                                                            handleCommand1002(str);
                                                            return "";
                                                        case 1003:
                                                            handleCommand1003(str);
                                                            return "";
                                                        case 1008:
                                                            handleCommand1008(str);
                                                            return "";
                                                        case 1071:
                                                            handleCommand1071(str);
                                                            return "";
                                                        case 1031001:
                                                            this.mWebCallback.onWebCommand1031001(str);
                                                            return "";
                                                        case 1031002:
                                                            handleCommand1031002(str);
                                                            return "";
                                                        default:
                                                            switch (i) {
                                                                case 114:
                                                                    addToPlaylist(str);
                                                                    return "";
                                                                case 115:
                                                                    break;
                                                                case 116:
                                                                    searchByWeb(str);
                                                                    return "";
                                                                case 117:
                                                                    playMvByWeb(str);
                                                                    return "";
                                                                default:
                                                                    switch (i) {
                                                                        case 146:
                                                                            addSongToHistory(str);
                                                                            return "";
                                                                        case 147:
                                                                            statistics(str);
                                                                            break;
                                                                        case 148:
                                                                            break;
                                                                        case 149:
                                                                            showHideFun(str);
                                                                            return "";
                                                                        case 150:
                                                                            return enlargeKuqunGroupSign(str);
                                                                        default:
                                                                            switch (i) {
                                                                                case 186:
                                                                                    KugouWebUtils.handleCommand186(str, this.mWebCallback, isVipOrBuyPage());
                                                                                    return "AndroidCallback";
                                                                                case 187:
                                                                                    jumpToKuqunFragment(str);
                                                                                    return "";
                                                                                case 188:
                                                                                    jumpToAccountRelateActivity(str);
                                                                                    return "";
                                                                                default:
                                                                                    switch (i) {
                                                                                        case 192:
                                                                                            handleCommand192(str);
                                                                                            return "";
                                                                                        case 193:
                                                                                            handleCommand193(str);
                                                                                            return "";
                                                                                        case 194:
                                                                                            handleCommand194(str);
                                                                                            return "";
                                                                                        case 195:
                                                                                            handleCommand195(str);
                                                                                            return "";
                                                                                        default:
                                                                                            return "";
                                                                                    }
                                                                            }
                                                                    }
                                                                    return isFirstEnter(str);
                                                            }
                                                            break;
                                                    }
                                                    // Commands 115 and 610 share an image and need the storage permission.
                                                    if (KGPermission.uCantAskMePermissionState(KGApplication.getContext(),
                                                            Permission.Group.STORAGE)) {
                                                        shareMax(str);
                                                        return "";
                                                    }
                                                    try {
                                                        KugouTingWebLogic logic = this;
                                                        KGPermission.with(this.mDelegateFragment.getActivity())
                                                                .runtime().permission(ImageUploadHelper.storagePermissions)
                                                                .rationale(new KGCommonRational.Builder(this.mDelegateFragment.getActivity())
                                                                .setTitleResId(com.zaltatro.android.remix.R.string.ny)
                                                                .setContentResId(com.zaltatro.common.R.string.comm_rational_storage_content_share_image)
                                                                .setLocationResId(com.zaltatro.android.remix.R.string.no)
                                                                .setCancelRequestListener(new KGCommonRational.OnPermissionListener() {
                                                            @Override
                                                            public void callback() {
                                                                ToastUtils.showToast(KugouTingWebLogic.this.mDelegateFragment.getActivity(),
                                                                        "\u6ca1\u6709\u6743\u9650\u65e0\u6cd5\u5206\u4eab");
                                                            }
                                                        }).build()).onGranted(granted -> logic.shareWithPermission(str, granted))
                                                                .onDenied(denied -> logic.showSharePermissionDenied(denied)).start();
                                                        return "";
                                                    } catch (Exception e) {
                                                        DebugLog.logException(e);
                                                        return "";
                                                    }
                                                }
                                                this.mWebCallback.onWebCommand214(str);
                                                return "";
                                            }
                                            this.mWebCallback.onWebCommand213(str);
                                            return "";
                                        }
                                        dialogType(str);
                                        return "";
                                    }
                                    return getSigns(str);
                                }
                            }
                            changeTitle(str);
                        } else {
                            onBuySuccess(str);
                        }
                    } else if (com.zaltatro.android.app.flexowebview.WebDownloadHelper.isNewDownloadEnabled()) {
                        if (this.mDelegateFragment instanceof KGFelxoWebFragment) {
                            beforeDownload();
                            try {
                                KGFelxoWebFragment mDelegateFragment = (KGFelxoWebFragment) this.mDelegateFragment;
                                this.mWebCallback.downloadWithFees(this.mDelegateFragment.getContext(),
                                        this.mDelegateFragment.getSourcePath(), createInitiator(getPagePath(currentType)), str,
                                        this.mDelegateFragment.getContext().getMusicFeesDelegate());
                            } catch (Exception e) {
                                DebugLog.logException(e);
                                this.mWebCallback.downloadWithFees(this.mDelegateFragment.getContext(),
                                        this.mDelegateFragment.getSourcePath(), createInitiator(getPagePath(currentType)), str,
                                        this.mDelegateFragment.getContext().getMusicFeesDelegate());
                            }
                        } else {
                            this.mWebCallback.downloadWithFees(this.mDelegateFragment.getContext(),
                                    this.mDelegateFragment.getSourcePath(), createInitiator(getPagePath(currentType)), str,
                                    this.mDelegateFragment.getContext().getMusicFeesDelegate());
                        }
                    } else {
                        beforeDownload();
                        com.zaltatro.android.app.flexowebview.WebDownloadHelper.download(this.mWebCallback, str);
                    }
                } else {
                    downloadMusic(str);
                }
            } else {
                popRegFragment();
            }
        } else {
            callLogin(str);
        }
        return "";
    }
    boolean extraFlag = false;
    private boolean localFlag = false;

    private boolean stateFlag;

    private void shareWithPermission(String json, List<String> perms) {
        shareMax(json);
    }

    private void showSharePermissionDenied(List<String> perms) {
        ToastUtils.showMessage(this.mDelegateFragment.getActivity(), "没有权限无法分享");
    }


    /**
     * Opens a Flutter route only if RouteConfig reports it as supported. If the route needs
     * login and the user is logged out, this sends them to login and stops; the route is not
     * opened when login returns.
     */
    private void navigateToRoute(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String routeName = obj.optString("routeName");
            if (com.zaltatro.android.app.usergrade.RouteConfig.getInstance().isSupported(routeName)) {
                if (com.zaltatro.android.app.usergrade.RouteConfig.getInstance().needsLogin(routeName)) {
                    if (!UserPrefs.isLogin()) {
                        com.zaltatro.common.base.FragmentLauncher.startLogin(this.mDelegateFragment, "");
                        return;
                    }
                }
                // isShowTabBar and isShowPlayBar default to true when the page leaves them out.
                NavigationUtils.startFlutterContainer(
                        routeName, JsonConverter.parseObject(obj.optJSONObject("params")),
                        100, obj.optBoolean("isShowTabBar", true),
                        obj.optBoolean("isShowPlayBar", true), new HashMap<>()
                );
            } else {
                ToastUtils.show(KGApplication.getContext(), "不支持的跳转，请尝试更新到最新版本");
            }
        } catch (JSONException e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * Does nothing on unsupported devices or below API 18. Only biz_token is used after parsing;
     * biz_no and request_id are only logged, and only in debug builds.
     */
    private void loadFaceModel(String json) {
        if (!DeviceCapability.isSupported()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                JSONObject object = new JSONObject(json);
                String biz_token = object.optString("biz_token");
                String biz_no = object.optString("biz_no");
                String request_id = object.optString("request_id");
                if (DebugLog.DEBUG) {
                    DebugLog.logInfo(TAG, "parseKSJson:biz_token=" + biz_token + ",biz_no=" + biz_no + ",request_id=" + request_id);
                }
                // The model file is copied on an io thread and the result is handled on the main
                // thread, because onFaceModelLoaded touches the activity and shows toasts. The
                // seed value 0 is ignored. Errors are only printed, so no toast appears for them,
                // unlike a null result.
                Observable.just(0).map(integer -> loadFaceModelFile(integer))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> onFaceModelLoaded(biz_token, o), Throwable::printStackTrace);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs off the main thread. A null return from copyRawResource is treated as a load failure by
     * onFaceModelLoaded.
     */
    private static Object loadFaceModelFile(Integer integer) {
        KSModuleDelegate ksModuleDelegate = new KSModuleDelegate();
        PluginUtil.setDetector(new KSModuleDelegate());
        return ksModuleDelegate.copyRawResource(KGCommonApplication.getContext(), "faceidmodel.bin");
    }

    /**
     * faceModelLoaded is only ever set to true here and never cleared, so a later failure leaves
     * an earlier success in place.
     */
    private void onFaceModelLoaded(String bizToken, Object result) {
        if (result != null) {
            faceModelLoaded = true;
            PluginUtil.setFragmentShow(true);
            PluginUtil.prepareDetect(mDelegateFragment.getActivity(), bizToken, 101, "", "");
        } else {
            ToastUtils.show(KGCommonApplication.getContext(), "加载失败");
        }
    }

    private void openMiniApp(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String id = obj.optString("id");
            String url = obj.optString("url");
            MiniAppLauncher.loadOuterUrl(mDelegateFragment, id, url);
        } catch (JSONException e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * Type 1 removes FLAG_SECURE, so the window can be captured in screenshots and recordings. Any
     * other value sets the flag, including a missing type, which optInt reads as 0.
     */
    private void setFullScreen(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int type = obj.optInt("type");
            if (type == 1) {
                mDelegateFragment.getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                mDelegateFragment.getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (JSONException e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * The text is delivered on the UI thread, and only when the web callback is a WebCallback;
     * otherwise the call is dropped. A missing "str" is sent as an empty string.
     */
    private void callStringCallback(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String str = obj.optString("str");
            if (mWebCallback instanceof WebCallback) {
                final WebCallback callback = (WebCallback) mWebCallback;
                mDelegateFragment.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.notifyText(str);
                    }
                });
            }
        } catch (JSONException e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * Only the type 3 query returns JSON. Every other type, and any parse error, returns "". Types
     * 1 and 2 read their settings from the "data" object.
     */
    private String handleDogAction(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int type = obj.optInt("type");
            if (type == 1) {
                //打开
                JSONObject data = obj.optJSONObject("data");
                String url = data.optString("url");
                String loadingText = data.optString("loadingText");
                Bundle bundle = new Bundle();
                bundle.putString("path", url);
                bundle.putString("loadingText", loadingText);
                bundle.putBoolean("flag_new_instance", true);
                FragmentLauncher.startFragment(KgDogGameFragment.class, bundle, false);
            } else if (type == 2) {
                //打开/关闭 type: 1 开启 2 关闭
                type = obj.optJSONObject("data").optInt("type", 2);
                AudioEffectPreferences.getInstance().setAllowDogGame(type == 1);
                if (type == 1) {
                    // Gifts are preloaded only when enabling; disabling leaves any cached gifts
                    // alone.
                    GiftCacheManager.getInstance().preloadDogGifts();
                }
                if (DebugLog.DEBUG) {
                    DebugLog.logDebug("mini_game", "是否打开酷小狗 : " + type);
                }
                EventBus.getDefault().post(new DogGameCode(type));
            } else if (type == 3) {
                //查询
                return AudioEffectPreferences.getInstance().isAllowDogGame() ?
                        "{\"type\": 1}" : "{\"type\": 2}";
            } else if (type == 4) {
                //刷新游戏列表
                EventBus.getDefault().post(new GameListRefreshEvent());
            } else if (type == 5) {
                //完成领狗任务
                PreferenceUtils.putBoolean(mDelegateFragment.getContext(),
                        "KEY_KG_TASK_TAKE_DOG" + UserPrefs.getValidUserId(), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The json argument is not read. "level" is SDK_INT as a string, for example "29" on API 29.
     * If put fails, "{}" is returned.
     */
    private String getDeviceLevel(String json) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("level", String.valueOf(Build.VERSION.SDK_INT));
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        return obj.toString();
    }


    /**
     * Same delivery rule as callStringCallback: runs on the UI thread, and is dropped when the
     * callback is not a WebCallback.
     */
    private void invokeCallbackString(String value) {
        if (mWebCallback instanceof WebCallback) {
            final WebCallback callback = (WebCallback) mWebCallback;
            mDelegateFragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.notifyValue(value);
                }
            });
        }

    }


    /**
     * Dispatches on "type" 1 to 13. Only type 13 with isShow 0 returns a non-empty string.
     */
    private String handleGameAction(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int type = obj.optInt("type");
            if (type == 1) {
                // subscribeOn mainThread runs the login check and the fragment start on the main
                // thread, whatever thread called in. When logged out, this starts login and posts
                // a runnable that checks login again, so cancelling login opens nothing.
                Observable.just((Object) null)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<Object, String>() {
                            @Override
                            public String call(Object o) {
                                if (!UserPrefs.isLogin()) {
                                    NavigationUtils.startLoginFragment(mContext, "其他");
                                    EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (UserPrefs.isLogin()) {
                                                EventBus.getDefault().post(new EmptyGameListModel());
                                                openRankFragment();
                                            }
                                        }
                                    }));
                                    return null;
                                }
                                openRankFragment();
                                return null;
                            }
                        })
                        .subscribe();
            } else if (type == 2) {
                /*
                  打开游戏tab
                 */
                openGameTab();
            } else if (type == 3) {
                JSONObject obj2 = obj.optJSONObject("data");
                postGameItem(obj2);
            } else if (type == 4) {
                // Types 4 and 5 differ only in the boolean they post: false for 4, true for 5.
                EventBus.getDefault().post(new BooleanHolder(false));
            } else if (type == 5) {
                EventBus.getDefault().post(new BooleanHolder(true));
            } else if (type == 6) {
                /*
                  刷新游戏列表
                 */
                EventBus.getDefault().post(new GameListRefreshEvent());
            } else if (type == 7) {
                EventBus.getDefault().post(new EmptyGameListItem());
            } else if (type == 8) {
                checkAndStartGame();
            } else if (type == 9) {
                // Same main-thread login gate as type 1. It opens the game-life page with the user
                // id, name and avatar read at the moment it runs, which is after login completes.
                Observable.just((Object) null)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<Object, String>() {
                            @Override
                            public String call(Object o) {
                                if (!UserPrefs.isLogin()) {
                                    NavigationUtils.startLoginFragment(mDelegateFragment.getContext(), "其他");
                                    EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (UserPrefs.isLogin()) {
                                                EventBus.getDefault().post(new EmptyGameListModel());
                                                MgrFragment.openGameLife(mDelegateFragment.getContext(),
                                                        String.valueOf(UserPrefs.getValidUserId()),
                                                        UserPrefs.getUserName(), UserPrefs.getUserAvatar());
                                            }
                                        }
                                    }));
                                    return null;
                                }
                                MgrFragment.openGameLife(mDelegateFragment.getContext(),
                                        String.valueOf(UserPrefs.getValidUserId()),
                                        UserPrefs.getUserName(), UserPrefs.getUserAvatar());
                                return null;
                            }
                        })
                        .subscribe();
            } else if (type == 10) {
                // Traces the exit before the fragment finishes.
                FragmentExitTask.traceFragmentExit(1);
                mDelegateFragment.finish(true);
            } else if (type == 11) {
                // When historyFlag is 1, the fallback goes to the web callback as event 14;
                // otherwise MiniAppUtils handles it directly.
                if (historyFlag == 1) {
                    mWebCallback.handleEvent(14, new Bundle());
                } else {
                    MiniAppUtils.openFallback();
                }
            } else if (type == 12) {
                JSONObject obj2 = obj.optJSONObject("data");
                int gameId = obj2.optInt("gameId", 0);
                EventBus.getDefault().post(new IntValueHolder(gameId));
            } else if (type == 13) {
                JSONObject obj2 = obj.optJSONObject("data");
                // isShow comes from the top-level object, not from "data", and defaults to 2. Only
                // an explicit 0 returns status 2 and skips the launch.
                int isShow = obj.optInt("isShow", 2);

                // These defaults cover a missing "data": gameId stays 0, so nothing is launched.
                int gameId = 0;
                String route = null;
                if (obj2 != null) {
                    gameId = obj2.optInt("gameId", 0);
                    route = obj2.optString("route");
                }

                if (isShow == 0) {
                    return "{\"status\": 2}";
                }
                // A gameId of 0 or less launches nothing. A non-empty route means the page sent
                // the full game data; otherwise the game is fetched by id.
                if (gameId > 0) {
                    if (!TextUtils.isEmpty(route)) {
                        // 前端已经传了游戏数据
                        launchGame(parseAppItem(obj2));
                    } else {
                        // 需要从后台获取
                        loadGameInfo(gameId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Fetches on io and handles the result on the main thread, since both outcomes show toasts or
     * start a game.
     */
    private void loadGameInfo(int gameId) {
        MiniAppApi.getGameInfo(gameId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object success) {
                        checkGameInfo((SingleGameInfoEntity) success);
                    }

                    private void checkGameInfo(SingleGameInfoEntity data) {
                        postGameInfo(data);
                    }

                    private void postGameInfo(SingleGameInfoEntity data) {
                        SingleGameInfoEntity.DataBean result = data.getData();
                        // The errcode is checked before the data, so its own message appears even
                        // when data is empty.
                        if (data.getErrcode() == 373427) {
                            ToastUtils.show(mDelegateFragment.getContext(), "该游戏已下架");
                            return;
                        }
                        // A game_id of 0 counts as no game.
                        if (result == null || result.getGame_id() == 0) {
                            ToastUtils.show(mDelegateFragment.getContext(), "游戏加载异常");
                            return;
                        }
                        AppItem app = new AppItem(result.getGame_type(), 0,
                                result.getGame_id(), result.getPlayers(),
                                result.getGame_url(), result.getIcon_url(),
                                result.getGame_name(), result.getDetail(),
                                result.getCompany(), result.getOs_ver());
                        GameResultEntity.UserInfo userInfo = new GameResultEntity.UserInfo();
                        GameRouteEntity routeEntity = new GameRouteEntity(app.gameId,
                                app.players, app.appVersion, false, 1, userInfo);
                        // The request is asynchronous, so the activity may be gone or finishing
                        // when it returns; in that case nothing is launched.
                        if (mDelegateFragment.getActivity() == null || mDelegateFragment.getActivity().isFinishing()) {
                            return;
                        }
                        GameLauncher.launchGame(mDelegateFragment.getActivity(), app, routeEntity);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object throwable) {
                        handleLoadError((Throwable) throwable);
                    }

                    private void handleLoadError(Throwable t) {
                        DebugLog.logThrowable(t);
                        ToastUtils.show(mDelegateFragment.getContext(), "游戏加载异常");
                    }
                });
    }

    /**
     * The checks run in order: network, online mode, login, teen mode. The first one that fails
     * stops the method. The login branch returns early and leaves the open to the post-login
     * runnable.
     */
    private void checkAndStartGame() {
        if (!DisplayUtils.isNetworkConnected(mDelegateFragment.getContext())) {
            ToastUtils.showMessage(mDelegateFragment.getContext(),
                    mDelegateFragment.getContext().getResources().getString(com.zaltatro.android.remix.R.string.c2a));
        } else if (!EnvManager.isOnline()) {
            // The dismiss listener does nothing; the dialog only informs the user.
            DisplayUtils.showNetworkErrorDialog(mDelegateFragment.getContext(), null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        } else if (!UserPrefs.isLogin()) {
            NavigationUtils.startLoginFragment(mDelegateFragment.getContext(), "其他");
            EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                @Override
                public void run() {
                    if (UserPrefs.isLogin() && !DisplayUtils.interceptInTeenMode(mDelegateFragment.getContext(),
                            "当前处于青少年模式，行为受限", null, true, false)) {
                        EventBus.getDefault().post(new EmptyGameListModel());
                        MiniGameUtils.openKtvPropertyPage(mDelegateFragment.getContext());
                    }
                }
            }));
            return;
        }

        // A true result means the action is blocked in teen mode, and the method stops here.
        if (DisplayUtils.interceptInTeenMode(mDelegateFragment.getContext(),
                "当前处于青少年模式，行为受限", null, true, false)) {
            return;
        }

        MiniGameUtils.openKtvPropertyPage(mDelegateFragment.getContext());
    }

    /**
     * Missing fields become 0 or "" through optInt and optString. The OS version key is
     * "os_version", in snake case, unlike the other keys.
     */
    private AppItem parseAppItem(JSONObject jsonObject) {
        int type = jsonObject.optInt("type");
        int gameId = jsonObject.optInt("gameId");
        int players = jsonObject.optInt("players");
        int appClassify = jsonObject.optInt("appClassify");
        int hotNum = jsonObject.optInt("hotNum");
        String route = jsonObject.optString("route");
        String company = jsonObject.optString("company");
        String iconUrl = jsonObject.optString("iconUrl");
        String bannerIconUrl = jsonObject.optString("bannerIconUrl");
        String desc = jsonObject.optString("desc");
        String label = jsonObject.optString("label");
        int osVersion = jsonObject.optInt("os_version");

        // appClassify fills the first constructor argument.
        return new AppItem(appClassify, hotNum, gameId, players, route,
                iconUrl, bannerIconUrl, label, desc, company, osVersion);
    }

    private void postGameItem(JSONObject jsonObject) {
        AppItem app = parseAppItem(jsonObject);
        EventBus.getDefault().post(new AppItemHolder(app));
    }

    /**
     * Callers reach this through main-thread Observables. It checks the network first and then
     * online mode. RANK_ENTRY is traced only after the rank page has been started from the top
     * fragment.
     */
    /** Marks this page as the referrer of the download that follows. */
    private void beforeDownload() {
        mWebCallback.setReferrer(getWebUrl());
    }

    /** Opens the game tab: the game home. */
    private void openGameTab() {
        com.zaltatro.android.app.miniapp.utils.UserProfileOpener.openGameHome();
    }

    private void openRankFragment() {
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showMessage(mDelegateFragment.getActivity(),
                    mDelegateFragment.getActivity().getResources().getString(com.zaltatro.android.remix.R.string.c2a));
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(mContext);
            return;
        }

        AbsFrameworkFragment topFragment = MiniAppLauncher.getTopFragment();
        if (topFragment != null) {
            topFragment.startFragment(RankMainFragment.class, null);
            StatisticsReporter.trace(new EasyTraceTask(StatisticsKeys.RANK_ENTRY));
            if (DebugLog.DEBUG) {
                DebugLog.logDebug("miniapp", "statistics: " + StatisticsKeys.RANK_ENTRY.getName());
            }
        } else {
            AppUtils.reportError();
        }
    }

    /**
     * Runs on the main thread. For multiplayer games (players > 0) whose route is not already
     * running, this invites friends. With historyFlag 1 that goes through event 13 with the play
     * bar hidden; otherwise it goes through GameLauncher. Single-player games, and routes already
     * running, start directly with an empty GameRouteEntity.
     */
    private void launchGame(AppItem app) {
        Observable.just((Object) null)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, String>() {
                    @Override
                    public String call(Object o) {
                        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                            ToastUtils.showMessage(KGCommonApplication.getContext(), com.zaltatro.android.remix.R.string.c2a);
                            return null;
                        }
                        if (!EnvManager.isOnline()) {
                            DisplayUtils.showOfflineTip(mDelegateFragment.getContext());
                            return null;
                        }
                        if (app.players > 0 && !MiniAppProcessManager.getInstance().isLaunched(app.route)) {
                            if (historyFlag == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("item", app);
                                bundle.putBoolean("is_hide_playbar", true);
                                mWebCallback.handleEvent(13, bundle);
                            } else {
                                GameLauncher.inviteFriends(mDelegateFragment.getContext(), app);
                            }
                        } else {
                            GameLauncher.launchGame(mDelegateFragment.getContext(), app, new GameRouteEntity());
                        }
                        return null;
                    }
                })
                .subscribe();
    }
    private TitleDelegate.OnBackClickListener backClickListener;
    OneClickLoginManager oneClickLoginManager;

    /**
     * Checks run in this order: device network, the app's own online switch, Android 5.0 (API 21)
     * or later, then login. Each failure shows its own prompt and stops there.
     */
    private void checkAndOpenMatchPage() {
        //检测设备网络情况
        if (!DisplayUtils.isNetworkAvailable(mDelegateFragment.getActivity())) {
            ToastUtils.showFailToast(mDelegateFragment.getActivity(), mDelegateFragment.getActivity().getResources().getString(R.string.c2a));
            return;
        }
        //检测app网络请求开关
        if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkErrorDialog(mDelegateFragment.getActivity(), null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }

            });
            return;
        }

        if (Build.VERSION.SDK_INT < 21) {
            ToastUtils.showToast(mDelegateFragment.getActivity(), "安卓 5.0 以下系统不支持该功能");
            return;
        }

        //登录未完成时展示登录页面
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(mDelegateFragment.getActivity(), "其他");
            //登录成功的回调
            EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                @Override
                public void run() {
                    if (UserPrefs.hasValidUser()) {
                        EventBus.getDefault().post(new EmptyGameListModel());
                        openMatchPage();
                    }
                }
            }));
            return;
        }

        openMatchPage();
    }

    private void openMatchPage() {
        Bundle applicationBundle = new Bundle();
        // openMatchPage always opens this fixed URL, with the title bar hidden and no playing bar.
        // The statistics event is sent after the launch call.
        String fullcompetitionJumpUrl = "https://activity.example/vo-activity/e8e3f580-56e3-11ea-bdd6-2938438cfef4/match.html";
        applicationBundle.putString("web_url", fullcompetitionJumpUrl);
        applicationBundle.putBoolean("felxo_fragment_has_playing_bar", false);
        applicationBundle.putBoolean("is_hide_titlebar", true);
        applicationBundle.putBoolean("is_show_title_back_arrow", true);
        applicationBundle.putBoolean("skin_change", false);
        FragmentLauncher.startFragment(KGFelxoWebFragment.class, applicationBundle);
        //上报
        StatisticsReporter.onEvent(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MATCH_PAGE_EVENT));
    }

    private void handleCommissionMake(String args) {
        // The guide dialog appears only while the guide has not yet been marked as shown. After
        // that, the pickers open directly.
        final boolean first = !PreferenceManager2.getInstance().isCommissionGuideShown();
        // Without a commission file the count is 0, so every "count != n" flag below is true.
        int count = CommissionPaths.hasCommissionFile() ? PreferenceManager2.getInstance().getCommissionType(UserPrefs.getValidUserId()) : 0;
        try {
            JSONObject jo = new JSONObject(args);
            // optInt returns 0 for a missing or non-numeric key. A request without "type"
            // therefore falls into case 0 and resets the user's commission state.
            int classFlag = jo.optInt("class");
            int type = jo.optInt("type");
            // Type 0 resets the state. Types 1 to 3 each pick media (class 1) or open the preview
            // (class 2). Any other type or class does nothing.
            switch (type) {
                case 0:
                    PreferenceManager2.getInstance().setCommissionType(UserPrefs.getValidUserId(), 0);
                    break;
                case 1: {
                    switch (classFlag) {
                        case 1: {
                            guideThenPickPhoto(first);
                        }
                        break;
                        case 2: {
                            CommissionPreviewActivity.startPictureWithFlag(mDelegateFragment.getContext(),
                                    CommissionPaths.getSinglePicPath(), count != 3);
                        }
                        break;
                    }
                }
                break;
                case 2: {
                    switch (classFlag) {
                        case 1: {
                            guideThenPickPhotoSecond(first);
                        }
                        break;
                        case 2: {
                            // Video preview needs API 21 (LOLLIPOP). Older systems only get a
                            // toast.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                CommissionPreviewActivity.startVideo(mDelegateFragment.getContext(),
                                        CommissionPaths.getPicVideoPath(), true, count != 1);
                            } else {
                                ToastUtils.showToast(mDelegateFragment.getActivity(), "您的系统过低，无法使用该功能，请升级哦～");
                            }
                        }
                        break;
                    }
                }
                break;
                case 3: {
                    switch (classFlag) {
                        case 1: {
                            guideThenPickVideo(first);
                        }
                        break;
                        case 2: {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                CommissionPreviewActivity.startVideo(mDelegateFragment.getContext(),
                                        CommissionPaths.getCutVideoPath(), false, count != 2);
                            } else {
                                ToastUtils.showToast(mDelegateFragment.getActivity(), "您的系统过低，无法使用该功能，请升级哦～");
                            }
                        }
                        break;
                    }
                }
                break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (DebugLog.DEBUG) {
                DebugLog.w("handleCommissionMake", "json解析异常");
            }
        }
    }

    private void startScreenshot(String args) {
        // The previous helper is released before it is replaced, so at most one ScreenshotShare is
        // held at a time.
        if (eqHelper != null) {
            eqHelper.release();
        }
        eqHelper = new ScreenshotShare(mDelegateFragment);
        eqHelper.parseConfig(args);
    }

    private void guideThenPickPhoto(boolean guide) {
        if (guide) {
            GuideDialog.show(mDelegateFragment, new View.OnClickListener() {
                // Called only from onClick below. When the network is not ready, the offline
                // dialog is requested by broadcast and the picker is not opened.
                public void onGuideConfirmed(View v) {
                    if (!UserPrefs.isNetworkReady()) {
                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                        return;
                    }
                    pickPhoto();
                }

                @Override
                public void onClick(View v) {
                    // Any failure in click tracking is swallowed so it never blocks the picker.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable throwable) {
                    }
                    onGuideConfirmed(v);
                }
            });
        } else {
            pickPhoto();
        }
    }

    private void guideThenPickPhotoSecond(boolean guide) {
        if (guide) {
            GuideDialog.show(mDelegateFragment, new View.OnClickListener() {
                public void onGuideConfirmed(View v) {
                    if (!UserPrefs.isNetworkReady()) {
                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                        return;
                    }
                    pickPhotoSecond();
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable throwable) {
                    }
                    onGuideConfirmed(v);
                }
            });
        } else {
            pickPhotoSecond();
        }
    }

    private void guideThenPickVideo(boolean guide) {
        if (guide) {
            GuideDialog.show(mDelegateFragment, new View.OnClickListener() {
                public void onGuideConfirmed(View v) {
                    if (!UserPrefs.isNetworkReady()) {
                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                        return;
                    }
                    pickVideo();
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable throwable) {
                    }
                    onGuideConfirmed(v);
                }
            });
        } else {
            pickVideo();
        }
    }

    private void pickPhoto() {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(mDelegateFragment.getActivity(), "启动画制作");//强制登陆完成后再施行该动作
            return;
        }

        // Request code 31 matches the single-photo flow. The second-photo and video flows use 32
        // and 33, and cropping uses 30.
        ImagePickerBuilder.from(mDelegateFragment)//选择本地照片
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .withConfirmText("选好了")
                .withLimit(1)
                .withColumns(1)
                .start(31);
    }

    private void pickPhotoSecond() {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(mDelegateFragment.getActivity(), "启动画制作");//强制登陆完成后再施行该动作
            return;
        }
        ImagePickerBuilder.from(mDelegateFragment)//选择本地照片
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .withConfirmText("选好了")
                .withLimit(2)
                .withColumns(6)
                .start(32);
    }

    private void pickVideo() {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(mDelegateFragment.getActivity(), "启动画制作");//强制登陆完成后再施行该动作
            return;
        }
        ImagePickerBuilder.from(mDelegateFragment)
                .withMimeTypes(GalleryItem.MP4)
                .addFilter(MinSizeFilter.create())
                .withTitle("视频")
                .withConfirmText("选好了")
                .withLimit(1)
                .withColumns(1)
                .withCallback(new SelectLimitCallback() {
                    @Override
                    public void showMaxLimit(Activity context, int max) {
                        // Locale.CHINA keeps the number formatting fixed regardless of the device
                        // locale.
                        ToastUtils.showToast(context, String.format(Locale.CHINA, "最多选择%d个视频", max));
                    }

                    @Override
                    public void showMinLimit(Activity context, int min) {
                        ToastUtils.showToast(context, String.format(Locale.CHINA, "必须选择%d个视频", min));
                    }
                })
                .start(33);
    }

    private void startCropImage(Uri sourceUri) {

        VideoResolution resolution = VideoResolutionHelper.getScreenResolution();

        Intent intent = new Intent(mDelegateFragment.getContext(), CropImage.class);
        // Both the aspect ratio and the output size equal the screen resolution. The crop frame is
        // fixed (fixHighlightView), so the result always has the screen's shape and size.
        intent.putExtra("aspectX", resolution.width);
        intent.putExtra("aspectY", resolution.height);
        intent.putExtra("outputX", resolution.width);
        intent.putExtra("outputY", resolution.height);
        intent.putExtra("scale", true);
        intent.putExtra("setWallpaper", false);
        intent.putExtra("noFaceDetection", true); // no face detection
        //是否固定截图框
        intent.putExtra("fixHighlightView", true);

        intent.setData(sourceUri);

        mDelegateFragment.startActivityForResult(intent, 30);
    }

    private String buildSignedParams(String json) {
        int appid = ConfigManager.getInstance().getIntValue(ConfigKeys.KTV_APP_ID);// appid
        String token = UserPrefs.getToken();// token
        String device = PreferenceManager2.getInstance().getDeviceId();
        Context c = KGCommonApplication.getContext();

        String finalJson = "";
        try {
            // A skip-list map keeps its keys in sorted order, so the signature sees the parameters
            // in the same order on every call. It also rejects null values: if any value put below
            // is null, put throws NullPointerException, the catch below absorbs it, and an empty
            // string is returned.
            Map<String, Object> params = new ConcurrentSkipListMap<>();

            JSONObject jo = new JSONObject(json);
            Iterator<String> it = jo.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = jo.opt(key);
                params.put(key, value);
            }

            // These keys are put after the page's keys, so the fixed values win if the page sends
            // the same names.
            params.put("appid", appid);
            params.put("token", token);
            params.put("pid", CommonUtil.getCurrentUserId());
            params.put("version", String.valueOf(DisplayUtil.getVersionCode(c)));
            params.put("platform", 1);
            params.put("device", device);
            params.put("times", System.currentTimeMillis());
            params.put("channel", DisplayUtils.getChannel(c));
            params.put("device2", new Md5Utils().getMd5(DisplayUtil.getDeviceInfo(c), "utf-8"));
            params.put("pluginVersion", KuqunUtils.getBundleVersion(net.wequick.small.g_2.ANDROIDKTV));
            params.put("mid", DisplayUtils.getMid(c));
            params.put("usemkv", 1);
            params.put("imei", DisplayUtil.getImei(c));

            // The signature is computed before "sign" is added, so it covers every other parameter
            // but not itself.
            String sign = SignUtils.getSign(params);
            params.put("sign", sign);
            JSONObject result = new JSONObject(params);
            finalJson = result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return finalJson;
    }

    private void openKtvPropertyPageIfOnline(String params) {
        try {
            if (!NetworkUtils.isConnected(activity)) {
                // The toast is scheduled on the main thread, so this method may be called from any
                // thread.
                AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        ToastUtils.showFailToast(activity, R.string.c2a);
                    }
                });
            } else {
                // The JSON is parsed only to reject malformed input. A JSONException skips opening
                // the page, and the parsed result is not used.
                new JSONObject(params);
                MiniGameUtils.openKtvPropertyPage(mContext);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ensureSongCollectWatcher() {
        // Created lazily, once per instance. Each status change tells the page through
        // KgWebMobileCall.songCollectStatusChange().
        if (flexoWebHelper == null) {
            flexoWebHelper = new CloudMusicWatcher() {
                @Override
                protected void onCloudMusicChanged() {
                    KugouTingWebLogic.this.mWebCallback.loadUrl("javascript:KgWebMobileCall.songCollectStatusChange()");
                }
            };
        }
    }

    private String getDownloadStatesJSON(String param0) {
        try {
            JSONObject obj = new JSONObject(param0);
            // "info" holds a JSON array encoded as a string. A missing "filename" or "hash" in any
            // element throws, and the whole call returns "".
            JSONArray arr = new JSONArray(obj.getString("info"));

            List<KGSong> list = new ArrayList<>();
            JSONObject it;
            KGSong kgSong;
            int length = arr.length();
            // An empty array returns "" rather than "[]".
            if (length > 0) {
                for (int i = 0; i < length; ++i) {
                    it = arr.getJSONObject(i);
                    kgSong = new KGSong("亲子模式h5歌单/专辑查询下载状态");
                    kgSong.setDisplayName(SongHashUtil.parse(StringUtils.normalizeName(it.getString("filename"))).getSongName());
                    kgSong.setHashValue(it.getString("hash"));
                    kgSong.setMixId(it.optLong("mixId", 0));
                    list.add(kgSong);
                }

                // Local scan state is refreshed only while the activity is alive. Download states
                // are read either way.
                if (activity != null && !activity.isFinishing()) {
                    ScanUtils.scanSongs(list, false);
                }

                boolean isDown = false;
                JSONArray jArrayBack = null;
                List<JSONObject> jList = new ArrayList<JSONObject>();
                for (KGSong songinfo : list) {
                    isDown = DownloadStateUtils.isDownloaded(songinfo.isDownloaded(), songinfo.isLocalFile());

                    try {
                        JSONObject item = new JSONObject();
                        item.put("hash", songinfo.getHashValue());
                        // Returned in input order, with isDown as the string "1" or "0".
                        item.put("isDown", isDown ? "1" : "0");
                        jList.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jArrayBack = new JSONArray(jList);
                if (DebugLog.DEBUG) {
                    DebugLog.d("yyt", "resultList:" + jArrayBack.toString());
                }
                return jArrayBack.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // type 为 2 时下载专辑，否则下载歌单
    private void downloadSongList(final int type, String param0) {
        if (com.zaltatro.framework.musicfees.MusicFeeUtils.isDownloadBlocked()) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showWarning(KGCommonApplication.getContext(), "未找到可用的网络连接");
            return;
        }

        try {
            JSONObject obj = new JSONObject(param0);
            // Albums (type 2) read "albumid", everything else reads "collection_id". "user_id" is
            // required only for type 1, and other types use 0.
            final int id = obj.getInt(type == 2 ? "albumid" : "collection_id");
            final int count = obj.getInt("count");
            final long userId = type == 1 ? obj.getInt("user_id") : 0L;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SpecialSongFetcher loader = new SpecialSongFetcher();
                    loader.setAiRecommend(false);
                    List<KGSong> mNeedDownloadSongs = null;
                    AlbumSongsResult resultSong = null;
                    try {
                        SpecialPlaylistInfo info = new SpecialPlaylistInfo();
                        info.setSpecialId(id);
                        info.setUserId(userId);
                        info.setCoverUrl(mDelegateFragment.getSourcePath());
                        // The first argument is 1 for albums and 0 for song lists. Page 1 is
                        // requested first.
                        resultSong = loader.requestBills(type == 2 ? 1 : 0, id, -1,
                                1, mDelegateFragment.getSourcePath(), "1",
                                true, false, info);
                        if (resultSong != null && resultSong.getSongs() != null
                                && resultSong.getSongs().size() > 0) {
                            int nPage = 1;
                            // Further pages are fetched until the merged list reaches the reported
                            // total. An empty page stops the loop early, so a total larger than
                            // what the server serves cannot loop forever. For example, if each
                            // page held 100 songs and the total were 250, pages 2 and 3 would be
                            // fetched.
                            while (resultSong.getSongs().size() < resultSong.getTotal()) {
                                nPage++;
                                AlbumSongsResult sResult = new SpecialSongFetcher().requestBills(type == 2 ? 1 : 0, id, -1, nPage,
                                        mDelegateFragment.getSourcePath(), "1",
                                        true, false, info);
                                if (sResult == null || sResult.getSongs() == null || sResult.getSongs().size() == 0) {
                                    break;
                                }
                                resultSong.getSongs().addAll(sResult.getSongs());
                            }
                        }
                    } catch (Exception e) {
                        // An exception during paging keeps what was already merged. Those songs
                        // are used only if the first result reports success.
                        DebugLog.logException(e);
                    }

                    if (resultSong != null && resultSong.isSuccess()) {
                        mNeedDownloadSongs = new ArrayList<>();
                        mNeedDownloadSongs.addAll(resultSong.getSongs());
                    }

                    if (mNeedDownloadSongs == null || mNeedDownloadSongs.size() == 0) {
                        return;
                    }
                    // The activity is checked before switching to its UI thread, because the fetch
                    // may finish after the page is gone.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    final KGSong[] songs = new KGSong[mNeedDownloadSongs.size()];
                    mNeedDownloadSongs.toArray(songs);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 文件路径
                            String downLoadPath = DownloadPaths.getFullPath("/mixes/down_c/default/");
                            DownloadTraceModel traceModel = new DownloadTraceModel();
                            traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.ALl);
                            traceModel.setExtraInfo("下载弹窗");
                            traceModel.setItemType(count);
                            traceModel.setChannel("专辑");
                            // songs has at least one element here, since an empty list returned
                            // above.
                            traceModel.setObjectName(songs[0].getDisplayName());
                            if (type == 2) {
                                traceModel.setAlbumName(String.valueOf(id));
                                traceModel.setMediaType("专辑");
                            } else {
                                traceModel.setPlaylistName(String.valueOf(id));
                                traceModel.setMediaType("歌单");
                                traceModel.setPlaylistId("");
                            }
                            mDelegateFragment.downloadMusicWithSelector(songs, downLoadPath, traceModel);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addSearchHistory(String param0) {
        try {
            JSONObject object = new JSONObject(param0);
            String str_agencode = object.getString("keywords");
            // The single-argument decode uses the platform default charset and turns '+' into a
            // space. A missing "keywords" key throws before anything is added.
            String textAgencode = URLDecoder.decode(str_agencode);
            if (DebugLog.DEBUG) {
                DebugLog.d("yyt", "add SearchHistory json" + param0);
                DebugLog.d("yyt", "add SearchHistory" + textAgencode);
            }
            SearchHistoryCache.add(textAgencode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addSearchHistories(String param0) {
        try {
            JSONArray arr = new JSONArray(param0);
            // A failure partway through leaves the keys already added in the history.
            for (int i = 0; i < arr.length(); ++i) {
                String key = arr.getString(i);
                SearchHistoryCache.add(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private WebLogicHelper webLogicHelper;
    boolean timedOut = false;

    public String getSearchHistory() {
        SearchHistoryCache.load();
        JSONArray jsonArray = new JSONArray(SearchHistoryCache.historyList);
        if (DebugLog.DEBUG) {
            DebugLog.d("yyt", "search_history_read" + jsonArray.toString());
        }
        return jsonArray.toString();
    }

    private void handleJumpAction(String paramStr) {
        try {
            JSONObject paramJso = new JSONObject(paramStr);
            String actionUrl = paramJso.optString("actionUrl");
            String decodeStr = H5CommandHandler.base64Decode(actionUrl);
            if (DebugLog.DEBUG) {
                DebugLog.i("zzm-log", "jump str:" + decodeStr);
            }
            JSONObject actionJso = new JSONObject(decodeStr);
            if (!actionJso.has("android")) {
                return;
            }
            JSONObject androidJso = actionJso.getJSONObject("android");
            if (androidJso.has("cmd")) {
                int cmd = androidJso.optInt("cmd");
                if (androidJso.has("param")) {
                    superCall(cmd, androidJso.optString("param"));
                } else {
                    superCall(cmd);
                }
            } else {
                H5CommandHandler.handleCommand(androidJso.toString(), mDelegateFragment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 接收H5上报的页面加载数据
     */
    public void reportLoadTiming(String parm) {
        JSONObject requestObj;
        try {
            requestObj = new JSONObject(parm);
            int status = requestObj.optInt("status");//是否成功
            int rtype = 0;
            int successPvflag = 0;
            int totalTimeMillis = 0;
            JSONObject paramsJSO = requestObj.optJSONObject("params");//webview上传数据集合
            if (paramsJSO != null) {
                rtype = paramsJSO.optInt("loadType");
                successPvflag = paramsJSO.optInt("isTimeOut", 0);
                totalTimeMillis = paramsJSO.optInt("totalTime", 0);
            }
            LoadReporter.getInstance().reportLoadResultWithUrl(status == 1,
                    PageIdHelper.getPageId(mDelegateFragment),
                    mWebCallback.getPageUrl(),
                    rtype, successPvflag == 1,
                    totalTimeMillis, false, 0, 0, 0, "",
                    0, "", "", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转游戏聊天页面
     */
    private void openQuickGameChat(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            long kugouId = jsonObject.optLong("kugouid");
            int gender = jsonObject.optInt("gender");
            String nickname = jsonObject.optString("nickname");
            int age = jsonObject.optInt("age");
            String img = jsonObject.optString("headimg");
            MsgEntity msgEntity = new MsgEntity();
            msgEntity.settUid(kugouId);
            msgEntity.settSex(gender);
            msgEntity.settUserName(nickname);
            msgEntity.settAvatarUrl(img);
            Bundle bundle = new Bundle();
            bundle.putParcelable("msg_entity", msgEntity);
            bundle.putBoolean("msg_quick_game", true);
            FragmentLauncher.startFragmentWithOptions(GameChatFragment.class, bundle, true, false, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * H5页面关闭上报
     */
    private void postCloseSourceEvent(String json) {
        String closeSource = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            closeSource = jsonObject.optString("closeSource");
        } catch (JSONException e) {
        }
        if (!TextUtils.isEmpty(closeSource)) {
            EventBus.getDefault().post(new StringHolder(closeSource));
        }
    }

    /**
     * 是否需要下载（downloadDK为1）
     */
    private boolean isDownloadEnabled(String json) {
        boolean flag = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int show = jsonObject.optInt("downloadDK", 0);
            if (show == 1) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 下载管理显示已下载数目
     */
    private void postDownloadCountEvent(String json) {
        String downloadCount = "";
        int source = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            downloadCount = jsonObject.optString("downloadCount", "");
            source = jsonObject.optInt("source");
        } catch (Exception e) {
        }
        EventBus.getDefault().post(new StringIntHolder(downloadCount, source));
    }

    /**
     * 绑定/解绑手机号结果，格式：{"status":1,"new_phone":"..."}
     */
    private void handleBindMobileResult(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            String newPhone = jsonObject.optString("new_phone");
            if (status == 1) {
                if (TextUtils.isEmpty(newPhone)) {
                    activity.startActivity(new Intent(activity, UnbindMobileSucceedActivity.class));
                }
                SettingPreferences.getInstance().setUserIdentityUploadedUid(UserPrefs.getValidUserId(), -1L);
                // 103: the bound phone changed, with its new number (empty once unbound).
                UserAccountEvent event = new UserAccountEvent(103, newPhone);
                EventBus.getDefault().post(event);
                EventBus.getDefault().post(new FxBindMobileSuccessEvent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过运营商预取本机号码
     */
    private void startCarrierAuth() {
        accountCallback = new OneClickLoginManager(mDelegateFragment, "其他");
        accountCallback.checkOperatorAndLogin(new OneClickBasePresenter.OneClickCallback() {
            @Override
            public void onTimeout() {
                if (!authorized) {
                    timedOut = true;
                }
            }

            @Override
            public void onPhoneReady(CarrierInfo carrierInfo) {
                if (timedOut) {
                    int operatorType = OneClickBasePresenter.mapOperatorType(carrierInfo.getOperatorType());
                    callPhoneNumberCallback("", operatorType);
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.ONE_KEY_PRE_AUTH)
                            .setSvar1(getCarrierName(carrierInfo.getOperatorType()))
                            .setSvar2("客户端手动超时"));
                } else {
                    authorized = true;
                    authCode = carrierInfo.getOperatorType();
                    int operatorType = OneClickBasePresenter.mapOperatorType(carrierInfo.getOperatorType());
                    callPhoneNumberCallback(carrierInfo.getPhoneNumber(), operatorType);
                }
            }

            @Override
            public void onOperatorUnsupported(int arg1) {
                if (!authorized && arg1 != 0) {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.ONE_KEY_PRE_AUTH)
                            .setSvar1(String.valueOf(arg1))
                            .setSvar2("预授权失败"));
                }
                int operatorType = OneClickBasePresenter.mapOperatorType(arg1);
                callPhoneNumberCallback("", operatorType);
            }

            @Override
            public void onLoginRequired(String appId, SecurityParam.TeleSecurityParam teleSecurityParams, String appKey, int operatorType, String authCode) {
            }
        });
    }

    /**
     * phone 用户本机号码
     * comm_oper 运营商类型
     */
    private void callPhoneNumberCallback(String phone, int operatorType) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("comm_oper", operatorType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebCallback.loadUrl("javascript:KgWebMobileCall.commGetPhoneNumberCallback("
                + json.toString() + ")");
    }

    private void dismissPhoneAuth() {
        if (accountCallback != null) {
            accountCallback.cancelAuthorization();
        }
    }

    /**
     * H5页面是否可以滑动关闭
     * {"canSwipe":true}
     */
    private void setSwipeEnabled(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean enabled = jsonObject.optBoolean("canSwipe");
            EventBus.getDefault().postSticky(new BooleanFlag(enabled));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送账号注销
     */
    private void sendCancellationBroadcast(String body) {
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                long id = jsonObject.optLong("kugouid", 0);
                int status = jsonObject.optInt("status", 0);
                String fr = jsonObject.optString("fr");
                Intent intent = new Intent("com.zaltatro.android.cancellation_account");
                intent.putExtra("kugouid", id);
                intent.putExtra("status", status);
                intent.putExtra("fr", fr);
                BroadcastHelper.sendBroadcast(intent);
            } catch (Exception e) {

            }

        }
    }

    /**
     * 打开二维码扫描页面
     */
    private void openQrCodeScan(String body) {
        Bundle args = null;
        boolean open = false;
        boolean redMode = !TextUtils.isEmpty(body);
        if (redMode) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                open = jsonObject.optInt("new_view", 0) == 1;
                args = RedRecognizeUtils.buildRedArgs(jsonObject);
            } catch (Exception e) {
                //ignore
            }
        }
        if (args == null) {
            args = new Bundle();
        }
        if (open) {
            mDelegateFragment.startFragment(QRCodeScanFragment.class, args);
        } else {
            mDelegateFragment.replaceFragment(QRCodeScanFragment.class, args);
        }

    }

    /**
     * 申请权限
     */
    private void requestCameraPermission() {
        KGPermission.with(mContext)
                .runtime()
                .permission("android.permission.CAMERA")
                .rationale(new KGCommonRational.Builder(activity)
                        .setTitleResId(com.zaltatro.android.remix.R.string.n2)
                        .setContentResId(com.zaltatro.common.R.string.comm_rational_camera_content_authentication)
                        .setLocationResId(com.zaltatro.android.remix.R.string.no)
                        .setCancelRequestListener(new KGCommonRational.OnPermissionListener() {
                            @Override
                            public void callback() {
                                showCameraPermissionDenied();
                            }
                        }).build())
                .onDenied(permissions -> onCameraPermissionDenied(permissions))
                .onGranted(permissions -> onCameraPermissionGranted(permissions))
                .start();
    }

    private void onCameraPermissionGranted(List<String> permissions) {
        reportSysAccess(1);
    }

    private void onCameraPermissionDenied(List permissions) {
        showCameraPermissionDenied();
    }

    private void showCameraPermissionDenied() {
        PermissionHandler.showCameraPermissionDialog(activity, mContext.getString(com.zaltatro.common.R.string.permission_denied_camera_realface));
        reportSysAccess(0);
    }

    /**
     * 系统权限
     *
     * @param status 权限状态
     */
    private void reportSysAccess(int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebCallback.loadUrl("javascript:KgWebMobileCall.haveSysAccess(" + json.toString() + ")");
    }

    /**
     * 打开第三方app或intent。
     *
     * @param conent json  type appID(type 为1时有效)  data(type为2时有效)
     * @return json  status 打开状态：  1表示成功打开 0表示打开失败
     */
    private String openAppOrIntent(String conent) {
        int status = 0;
        try {
            JSONObject jsonObject = new JSONObject(conent);
            int type = jsonObject.optInt("type");
            if (type == 1) {
                String appID = jsonObject.optString("appid");
                if (!TextUtils.isEmpty(appID)) {
                    if (MineMiniAppUtils.getInstance().canSearchShow()) {
                        MineMiniAppUtils.getInstance().removeRecentAndRefresh(appID);
                        status = 1;
                    } else {
                        status = 0;
                    }

                }

            } else if (type == 2) {
                String data = jsonObject.optString("data");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (canResolveIntent(intent)) {
                    mDelegateFragment.startActivity(intent);
                    status = 1;
                } else {
                    status = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 判断当前系统是否有可用的应用
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = mDelegateFragment.getContext().getPackageManager().
                queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * 打开播放器字体菜单
     */
    private void openPlayerFontMenu() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_auto_show_font_menu", true);
        FragmentLauncher.launch(PlayerFragment.class, bundle);
    }

    /**
     * 针对KgWebMobileCall.startVoiceRecord
     * 动态权限
     */
    private void checkVoiceRecordPermission(final String json) {
        if (DisplayUtils.requestRecordPermission(activity, new Runnable() {
            @Override
            public void run() {
                doRecordVoice(json);
            }
        }, new Runnable() {
            @Override
            public void run() {
                sendStatusCallback("KgWebMobileCall.onVoiceRecord", -1, "没有权限");
            }
        })) {
            doRecordVoice(json);
        }
    }

    public void openDynamicPage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            if (jsonObject.optInt("close_h5") == 1) {
                bundle.putBoolean("replace_web_page", true);
            }
            MusicCircleHelper.openCircleDynamic(DynamicCircleRepository.parseCircleOrNull(jsonObject), bundle);
        } catch (Exception e) {
            DebugLog.e(e);
        }

    }

    public void openMusicPage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            if (jsonObject.optInt("close_h5") == 1) {
                bundle.putBoolean("replace_web_page", true);
            }
            MusicCircleHelper.openCircleActivityFromJson(jsonObject, bundle);
        } catch (Exception e) {
            DebugLog.e(e);
        }

    }

    public void openDynamicActivity(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            DynamicActivityEntity activity = new DynamicActivityEntity();
            DynamicActivityNetworker.fillActivity(jsonObject, activity);
            Bundle bundle = new Bundle();
            if (jsonObject.optInt("close_h5") == 1) {
                bundle.putBoolean("replace_web_page", true);
            }
            MusicCircleHelper.openActivityDynamic(activity, bundle);
        } catch (JSONException e) {
            DebugLog.e(e);
        }

    }

    public void openMusicCircleView(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            if (jsonObject.optInt("close_h5") == 1) {
                bundle.putBoolean("replace_web_page", true);
            }
            MusicCircleHelper.openUserDynamicFromJson(jsonObject, bundle);
        } catch (JSONException e) {
            DebugLog.e(e);
        }


    }

    public void openMusicCircleDetail(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            if (jsonObject.optInt("close_h5") == 1) {
                bundle.putBoolean("replace_web_page", true);
            }
            MusicCircleHelper.openDynamicFromMessage(json, bundle);
        } catch (JSONException e) {
            DebugLog.e(e);
        }
    }

    /**
     * 转发页面的评论操作事件
     */
    private void postCommentAction(String json) {
        if (DebugLog.DEBUG) {
            DebugLog.d("log.test.h5.cmd", "787 : " + json);
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int type = jsonObject.optInt("action");
            EventBus.getDefault().post(new CommentActionEvent(type));
        } catch (JSONException e) {

        }
    }

    private int parseTypeField(String json) {
        int type;
        try {
            JSONObject jsonObject = new JSONObject(json);
            type = jsonObject.optInt("type", 1);
        } catch (Exception e) {
            type = 1;
        }
        return type;
    }

    /**
     * 打开H5小游戏
     * {"id":"105","param":""}
     */
    public static void openMiniApp(AbsFrameworkFragment fragment, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String id = jsonObject.optString("id");
            JSONObject params = jsonObject.optJSONObject("param");
            MiniAppLauncher.openFromUrl((AbsBaseFragment) fragment, id, "4");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUserInfoPage(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "openUserInfo(" + json + ")");
        }

        try {
            JSONObject obj = new JSONObject(json);
            String type = obj.optString("type");
            String uid = obj.optString("uid");
            String data = obj.optString("data");

            switch (type) {
                case "sign":
                    // 个性签名
                    openSignatureEditor(uid, data);
                    break;
                case "hobby":
                    // 兴趣爱好
                    openHobbyEditor(uid, data);
                    break;
                case "profession":
                    // 职业
                    openProfessionEditor(uid, data);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {

        }
    }

    private void openSignatureEditor(String uid, String data) {
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "openUserSignaturePage uid:" + uid + ",data:" + data);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("clickType", 0);
        bundle.putString("uid", uid);
        bundle.putString("data", data);
        Intent intent = new Intent(mContext, UserSignatureEditActivity.class);
        intent.putExtras(bundle);
        mDelegateFragment.startActivityForResult(intent, 4002);
    }

    private void openHobbyEditor(String uid, String data) {
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "openUserHobbyPage uid:" + uid + ",data:" + data);
        }
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        ArrayList<String> tags = JsonListParser.parseStringList(data);
        bundle.putStringArrayList("tags", tags);
        Intent intent = new Intent(mContext, UserInfoInterestTagsEditActivity.class);
        intent.putExtras(bundle);
        mDelegateFragment.startActivityForResult(intent, 4004);
    }

    private void openProfessionEditor(String uid, String data) {
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "openUserProfessionPage uid:" + uid + ",data:" + data);
        }
        Intent intent = new Intent(mContext, ModifyUserJobActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("uid", uid);
        mDelegateFragment.startActivityForResult(intent, 4003);
    }

    private String getInsertConfigStatus() {
        JSONObject json = new JSONObject();
        String value = ConfigManager.getInstance().getString(AppConstants.THIRD_PARTY_INSERT_CONFIG);
        try {
            if (TextUtils.isEmpty(value)) {
                json.put("status", 0);
            } else {
                json.put("status", 1);
                String[] strings = value.split(",");
                if (strings.length != 3) {
                    json.put("status", 0);
                } else {
                    int wyyCan = Integer.parseInt(strings[0]);
                    int qqCan = Integer.parseInt(strings[1]);
                    int kwCan = Integer.parseInt(strings[2]);
                    if (wyyCan == 0 && qqCan == 0 && kwCan == 0) {
                        json.put("status", 0);
                    } else {
                        JSONObject object = new JSONObject();
                        object.put("wyyisCanInsert", wyyCan);
                        object.put("qqyyisCanInsert", qqCan);
                        object.put("kwisCanInsert", kwCan);
                        json.put("data", object);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("zhpu_ii", "json " + json.toString());
        }
        return json.toString();
    }

    LoginController loginController;

	
	private String getUploadStatus() {
        if (null != uploadVideoHelper) {
            return uploadVideoHelper.a();
        }
        return "";
    }

    private void startUpload(String params) {
        if (null != uploadVideoHelper) {
            uploadVideoHelper.a(params);
        }
    }

    private String closeVipPage() {
        if (null != uploadVideoHelper) {
            uploadVideoHelper.b();
        }
        return VipPageHelper.buildResult(false);
    }

    private String checkInstall(String params) {
        WebviewDownloadManager.getInstance().setHasShowTip(false);
        String result = "";
        try {
            JSONObject object = new JSONObject(params);
            String pkgName = object.optString("pkgName");
            JSONObject jsonObject = new JSONObject();
            if (AppInstallChecker.isInstalled(mDelegateFragment.getActivity(), pkgName)) {
                jsonObject.put("status", 1);
            } else {
                jsonObject.put("status", 0);
            }
            result = jsonObject.toString();
            if (DebugLog.debugEnabled) {
                DebugLog.logDebug("FeeInterceptWebFragment", "checkInstall:" + result);
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                DebugLog.logError(e);
            }
        }
        return result;
    }

    /**
     * js传送的json解释
     */
    private void parseKsJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            int type = o.optInt("type");
            String img_url = o.optString("img_url");
            String extra = o.optString("extra");
            if (DebugLog.debugEnabled) {
                DebugLog.logDebug(TAG, "parseKSJson:type=" + type + ",img_url=" + img_url + ",extra=" + extra);
            }

            requestKsToken(type, img_url, extra);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放收费mv
     */
    private void playFeeVideo(String params) {
        try {
            PlaybackServiceUtil.pause();
            JSONObject o = new JSONObject(params);
            String taskId = o.optString("taskId");
            int type = o.optInt("type");
            if (type == 1) {
                FeeV4PlayVideoFragment.startWithCoupon(mDelegateFragment.getContext(), true);
            } else {
                FeeV4PlayVideoFragment.startWithTaskId(mDelegateFragment, taskId);
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }

    }

    private String copyToClipboard(String params) {
        String success = buildStatusJson(true);
        String fail = buildStatusJson(false);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String value = jsonObject.optString("value");
            ClipboardManager manager = (ClipboardManager) mDelegateFragment.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager != null) {
                manager.setPrimaryClip(ClipData.newPlainText(null, value));
            } else {
                return fail;
            }
        } catch (Exception e) {
            DebugLog.logError(e);
            return fail;
        }
        return success;
    }

    private static boolean isCallbackName(String name) {
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    private String buildStatusJson(boolean used) {
        JSONObject status = new JSONObject();
        try {
            status.put("status", used ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status.toString();
    }

    private String queryVipRed(String params) {
        /*
        * 异步接口，结果通过单独的 js 回调返回
        * */
        try {
            JSONObject jsonObject = new JSONObject(params);
            int type = jsonObject.optInt("type");
            if (type == 1) {
                VipRedManager.query(new VipRedManager.VipRedListener() {
                    @Override
                    public void onResult(boolean use) {
                        JSONObject status = new JSONObject();
                        try {
                            status.put("status", use ? "1" : "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mWebCallback.loadUrl("javascript:KgWebMobileCall.vipRed(" + status.toString() + ")");
                    }
                });
            } else if (type == 2) {
                VipRedManager.reset();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
    /**
     * 打开登录页
     */
    private void handleAccountPage(String params) {
        try {
            JSONObject o = new JSONObject(params);
            int type = o.optInt("type");
            int isClose = o.optInt("isClose");
            accountHelper2 = new ThirdLoginHelper(activity, mWebCallback, new LoginResultListener() {
                @Override
                public void onFinish() {
                    finishActivitySafely();
                }
            }, isClose);
            switch (type) {
                case 1:
                    accountHelper2.showLoginOptions();
                    break;
                case 2:
                    accountHelper2.startOtherLogin();
                    break;
                case 3:
                    accountHelper2.startThirdPartyLogin();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handlePhoneLogin(String params) {
        try {
            JSONObject o = new JSONObject(params);
            int type = o.optInt("type");
            String userid = o.optString("userid", "");
            String phone = o.optString("phone", "");
            int isClose = o.optInt("isClose");
            if (accountHelper != null) {
                accountHelper.onDestroy();
            }
            accountHelper = new SecondVerifyHelper(mDelegateFragment, mWebCallback, loginFlag, new LoginResultListener() {
                @Override
                public void onFinish() {
                    finishActivitySafely();
                }
            }, isClose);

            if (TextUtils.isEmpty(userid)) {
                ToastUtils.show(KGCommonApplication.getContext(), "参数异常");
                return;
            }
            switch (type) {
                case 1:
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.show(KGCommonApplication.getContext(), "参数异常");
                        return;
                    }
                    accountHelper.startSecondVerify(phone, userid);
                    break;
                case 2:
                    accountHelper.startOtherLogin(userid);
                    break;
                case 3:
                    accountHelper.startThirdPartyLogin(userid);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyUserChanged() {
        PreferenceManager2.getInstance().setCachedUserId(UserPrefs.getValidUserId(),false);
        EventBus.getDefault().post(new PairChangeEvent());
    }

    private void openSchema(String schema) {
        // 防止短时间内重复打开
        if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
            lastClickTime = System.currentTimeMillis();
            PlaybackServiceUtil.pause(29);
            try {
                JSONObject object = new JSONObject(schema);
                String schemeUrl = object.getString("schema");

                ShortVideoUtil.openAppWithUrl(mDelegateFragment.getContext(), schemeUrl);
            } catch (Exception e) {

            }
        }
    }

    private void registerInstallReceiver(String params) {
        try {
            JSONObject object = new JSONObject(params);
            String url = object.optString("path");
            callback = object.optString("cb");
            cachedId = object.optString("source");
            action = object.optString("action");
            appName = object.optString("appName");
            object.optString("pkgName");
            if (FileUtils2.exists(url)) {
                synchronized (KugouTingWebLogic.class) {
                    if (receiver == null) {
                        receiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                                    if (intent.getData() != null) {
                                        if (DebugLog.debugEnabled) {
                                            DebugLog.logDebug("FeeInterceptWebFragment", "install complete name:" + intent.getData().getSchemeSpecificPart());
                                        }
                                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PACKAGE_INSTALL).setSvar1(appName).setSvar2(intent.getData().getSchemeSpecificPart()));
                                        if (isCallbackName(callback)) {
                                            try {
                                                mWebCallback.loadUrl("javascript:" + callback + "(" + new JSONObject().put("source", cachedId).put("action", action).put("status", 1).put("pkgName", intent.getData().getSchemeSpecificPart()) + ")");
                                            } catch (Exception e) {
                                                if (DebugLog.debugEnabled) {
                                                    DebugLog.logError(e);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        };
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                        filter.addDataScheme("package");
                        BroadcastHelper.register(receiver, filter);
                    }
                }
                if (!GameDownloadCache.isDoubleClick()) {
                    DisplayUtils.installApk(activity, url);
                }
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                DebugLog.logError(e);
            }
        }
    }




    private void showToast(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String msg = jsonObject.optString("msg");
            int type = jsonObject.optInt("type");
            final boolean isLong = type == 1;
            if (StringUtils.isEmpty(msg)) {
                return;
            }
            if (mDelegateFragment != null) {
                mDelegateFragment.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLong) {
                            ToastUtils.showLong(mDelegateFragment.getActivity(), msg);
                        } else {
                            mDelegateFragment.showToast(msg);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void querySingerStatus(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            int singerId = jsonObject.optInt("singer_id");
            String singerName = jsonObject.optString("singerName");
            String callback = jsonObject.optString("callback");
            if (singerId <= 0 || StringUtils.isEmpty(callback)) {
                return;
            }
            int type = jsonObject.optInt("type");
            switch (type) {
                case 2:
                    boolean exists = SingerShareDao.existsSince(type, DateUtils2.currentTimeMillis(), singerId);
                    sendCallbackResult(callback, exists, type);
                    break;
                case 3:
                    boolean exist = SingerStatusDao.queryBySinger(DateUtils2.currentTimeMillis(), singerId, singerName);
                    sendCallbackResult(callback, exist, type);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendCallbackResult(String callback, boolean exists, int type) throws JSONException {
        if (!isCallbackName(callback)) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("status", exists ? 1 : 0);
        result.put("type", type);
        mWebCallback.loadUrl("javascript:" + callback + "(" + result.toString() + ")");
        DebugLog.logInfo("callback " + callback);
    }

    private void postSingerEvent(String params) {
        try {
            JSONObject object = new JSONObject(params);
            int singer_id = object.optInt("singerid");
            long userid = object.optLong("kgid");
            int flag = object.optInt("powers");
            String singer_name = object.optString("singer_name");
            String singer_avatar = object.optString("singer_avatar");
            SingerEvent event = new SingerEvent(singer_id, userid, flag, singer_name, singer_avatar);
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSingerPage(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            long singerId = jsonObject.optLong("singerid");
            SingerPageNavigator.openDiscoverySinger(mDelegateFragment, singerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCopyAuth(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            int copyAuth = jsonObject.optInt("auth");
            CommentConfigEntity.DataBean.CopyBean copyConfig = CommentConfigPrefs.getInstance().getCopyConfig();
            if (copyConfig != null) {
                copyConfig.setCanCopy(copyAuth);
            }
            String json = new Gson().toJson(copyConfig);
            CommentConfigPrefs.getInstance().setCopyJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestWithParams(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String url = jsonObject.optString("url");
            String callback = jsonObject.optString("callback");
            JSONObject jsonData = jsonObject.optJSONObject("data");
            Iterator<String> keys = jsonData.keys();
            Map<String, String> requestParams = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonData.getString(key);
                requestParams.put(key, value);
                if (DebugLog.debugEnabled) {
                    DebugLog.logInfo(TAG, "key: " + key + ",value:" + value);
                }
            }
            SingerDataRequest.request(url, requestParams, new Action1() {
                @Override
                public void call(Object o) {
                    runCallback((String) o);

                }

                public void runCallback(String data) {
                    if (isCallbackName(callback)) {
                        mWebCallback.loadUrl("javascript:" + callback + "(" + data + ")");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareSong(String params) {
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONObject data = new JSONObject(params);
            ShareSong song;
            KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            if (curKGMusicWrapper != null) {
                if (curKGMusicWrapper.hasKGFile()) {
                    song = ShareSong.fromKGFile(curKGMusicWrapper.getKGFile(true));
                } else {
                    song = ShareSong.fromKGMusic(curKGMusicWrapper.getKGMusic());
                }
                song.lastModified = PlaybackServiceUtil.getCurrentPosition();
            } else if (data.has("songInfo")) {
                JSONObject songInfo = data.getJSONObject("songInfo");
                song = new ShareSong();
                song.hashValue = songInfo.getString("hash");
                song.fileName = songInfo.getString("filename");
                song.duration = songInfo.getLong("duration");
                song.albumId = songInfo.getString("album_id");
            } else {
                return;
            }
            if (TextUtils.isEmpty(song.hashValue) ||
                    TextUtils.isEmpty(song.fileName) ||
                    song.duration == 0) return;
            song.songType = data.optInt("sourceId", -1);
            int dynamicId = data.optInt("dynamicId", -1);
            DynamicShareList currentList = DynamicShareDelegate.getInstance().getCurrentList();
            if (currentList != null && currentList.isAvailable()) {
                int i = currentList.indexOf(dynamicId);
                if (i == -1) {
                    dynamicId = currentList.getItem(0).getId();
                }
                NavigationUtils.startDynamicShare(mDelegateFragment.getContext(), song,
                        Initiator.create("KgMobileCall_openDynamicPage".hashCode()), dynamicId);
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    private void reportBiEvent(String params) {
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONObject data = new JSONObject(params);
            HashMap<String, Object> map = jsonToMap(data);
            Set<String> keys = map.keySet();
            String a = "", r = "", b = "", ft = "";
            for (String key : keys) {
                if (key.equals("a")) {
                    a = (String) map.get(key);
                } else if (key.equals("r")) {
                    r = (String) map.get(key);
                } else if (key.equals("b")) {
                    b = (String) map.get(key);
                } else if (key.equals("ft")) {
                    ft = (String) map.get(key);
                }
            }
            if (map.containsKey("a")) map.remove("a");
            if (map.containsKey("r")) map.remove("r");
            if (map.containsKey("b")) map.remove("b");
            if (map.containsKey("ft")) map.remove("ft");
            DebugLog.logInfo(" wjb ", "  " + a);
            if (TextUtils.isEmpty(a) || TextUtils.isEmpty(r) || TextUtils.isEmpty(b) || TextUtils.isEmpty(ft))
                return;
            StatisticsKeys statisticsKeys = new StatisticsKeys(Integer.parseInt(a), r, b, ft);
            EasyTraceTask event = new EasyTraceTask(mContext, statisticsKeys); // 事件监控上报
            if (!map.isEmpty()) event.setCustomParamMap(map);
            //BIH5的消息来源
            Bundle bundle = mDelegateFragment.getArguments();
            if (bundle != null && bundle.containsKey("web_bi_msg_id"))
                event.setSvar1(bundle.getString("web_bi_msg_id"));

            TaskDispatcher.dispatch(event);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void followSinger(String params) {
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0) return;
        try {
            JSONObject data = new JSONObject(params);

            int singerId = data.optInt("singer_id");
            boolean follow = data.optInt("is_follow") == 1;
            long singerIdLong = singerId;

            EventBus.getDefault().post(new UserFollowChangeEvent(singerIdLong, userId, follow));

            SingerBillsRequest billsRequest = new SingerBillsRequest(true);
            billsRequest.setSingerId(singerIdLong);
            billsRequest.setFollow(follow);
            billsRequest.setRefresh(false);
            EventBus.getDefault().post(billsRequest);
            UserRelationEvent.postFollowEvent(userId, singerIdLong, true);

            UserCenterUpdateEvent userCenterEvent = new UserCenterUpdateEvent(true);
            userCenterEvent.setRefresh(false);
            EventBus.getDefault().post(userCenterEvent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openResumePage() {
        Intent intent = new Intent(mDelegateFragment.getContext(), ResumeMainAcitivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("fo", "帮助与反馈");
        intent.putExtras(bundle);
        mDelegateFragment.startActivity(intent);
        KugouWebCallBackUtil.removeCallback();
        EventBus.getDefault().post(new BackupRecoveryEvent(mDelegateFragment.getSourcePath(), 0));
    }

    private void openClearCache() {
        Intent intent = new Intent(mDelegateFragment.getActivity(), ClearCachedFileActivity.class);
        mDelegateFragment.startActivity(intent);
    }

    private void updateUpload(String params) {
        if (null != uploadVideoHelper) {
            uploadVideoHelper.c(params);
        }
    }
	private boolean payRequested;

	private void buildCommendBundle(String args) {
		String bgId = "";
		String categoryName = null;
		try {
			JSONObject jsonObject = new JSONObject(args);
			bgId = jsonObject.optString("bgId");
			categoryName = jsonObject.optString("categoryName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (DebugLog.DEBUG){
			DebugLog.logInfo("trace-log","bgId:"+bgId);
		}
		Bundle args1 = new Bundle();
		// An empty bgId or categoryName leaves that key out of the bundle.
		if(!TextUtils.isEmpty(bgId)){
			args1.putString("arg_commend_bg_id",bgId);
		}
		if(!TextUtils.isEmpty(categoryName)){
			args1.putString("arg_commend_category_name",categoryName);
		}
		args1.putBoolean("arg_from_others", true);
	}

	private void postStatusEvent(String args) {
		if (TextUtils.isEmpty(args)) {
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(args);
			int status = jsonObject.optInt("status");
			// The status is paired with the hosting fragment's hash code so that the event
			// identifies the page it came from.
			IntPair intPair = new IntPair(status,mDelegateFragment.hashCode());
			EventBus.getDefault().post(intPair);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析h5页面传过来的歌手信息
	 */
	private void handleSingerInfo(String args) {
		if(TextUtils.isEmpty(args)){
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(args);
			AchievementEntity entity=new AchievementEntity();
			entity.image=jsonObject.optString("image");
			entity.singerId=jsonObject.optInt("singer_id");
			// The singer info is saved before the event is posted, so receivers can read the
			// stored values.
			PreferenceManager2.getInstance().saveSingerInfo(entity.image,entity.singerId);
			EventBus.getDefault().post(new EntityHolder(entity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享微信卡包
     */
	private void shareWeChatCard(String args){
		if(TextUtils.isEmpty(args)){
			return;
		}
		// The network check comes before parsing, so an offline call always shows the toast.
		if (!DisplayUtil.isNetworkAvailable(activity)){
			ToastUtils.showMessage(activity, "网络异常，请重试");
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(args);
			String cardId = jsonObject.optString("cardId");
			String cardExtMsg = jsonObject.optString("cardExtMsg");
			// Both fields are required. If either is empty, nothing happens and no toast is shown.
			if (!TextUtils.isEmpty(cardId) && !TextUtils.isEmpty(cardExtMsg)) {
				WeChatShareHelper weChatShareHelper = new WeChatShareHelper();
				if (!weChatShareHelper.isWxInstalled()) {
					ToastUtils.showMessage(activity, activity.getResources().getString(R.string.cgy));
				} else {
					weChatShareHelper.addCard(cardId, cardExtMsg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 分享微信小程序
	 */
	private void shareMiniProgram(String args){
		try {
			JSONObject jsonObject = new JSONObject(args);
			int shareType = jsonObject.optInt("type");
			// Only type 0 or 1 does anything; other values, including a missing key, are ignored.
			if(shareType ==0){//小程序
                launchMiniProgram(jsonObject);
            }else if(shareType ==1){//小程序链接
                shareMiniProgramWebpage(jsonObject);
            }

		} catch (Exception e) {
			if (DebugLog.DEBUG) {
				DebugLog.logDebug( e.getMessage());
			}
		}

	}

	private void launchMiniProgram(JSONObject jsonObject)throws Exception{
		if (jsonObject == null){
			return;
		}
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = jsonObject.optString("id"); // 小程序原始id
		req.path = jsonObject.optString("path");                  // 小程序页面路径
		req.miniprogramType = jsonObject.optInt("ver");
		// 通过WXAPIFactory工厂获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(KGCommonApplication.getContext(),"wx_app_id_placeholder",false);
		api.sendReq(req);

	}
	private void shareMiniProgramWebpage(JSONObject jsonObject)throws Exception{
		if (jsonObject == null){
			return;
		}
		String cover = jsonObject.optString("pic");
		if (TextUtils.isEmpty(cover)){
			return;
		}else {
			// SIZE_ORIGINAL in Glide is Integer.MIN_VALUE, so the cover loads at its source size.
			// get() blocks until the load ends and throws on failure, which the catch in
			// shareMiniProgram absorbs.
			Bitmap bitmap = Glide.with(mContext).load(cover).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
			WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
			miniProgramObj.webpageUrl = jsonObject.optString("url");
			miniProgramObj.miniprogramType = jsonObject.optInt("ver");
			miniProgramObj.userName = jsonObject.optString("id");     // 小程序原始id
			// The share url is URL-encoded and appended as a "url" query parameter to the mini
			// program path, so its own '?' and '&' do not split the path.
			miniProgramObj.path = jsonObject.optString("path")+"?url="+ EncodeUtils.urlEncode(miniProgramObj.webpageUrl);            // 小程序页面路径
			miniProgramObj.withShareTicket =ConfigManager.getInstance().getBoolean(AppConstants.MINI_PROGRAM_SHARE_TICKET,false);
			WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
			msg.title = jsonObject.optString("title");                    // 小程序消息title
			msg.description = jsonObject.optString("doc");               // 小程序消息desc
			msg.thumbData = com.zaltatro.framework.share.common.ShareThumbnailUtil.bitmapToBytes(bitmap,false);   // 小程序消息thumbData
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			String string = "webpage" + System.currentTimeMillis();
			// The timestamp makes the transaction id differ between calls made in different
			// milliseconds.
			req.transaction = "KUGOU"+string;
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// 通过WXAPIFactory工厂获取IWXAPI的实例
			IWXAPI api = WXAPIFactory.createWXAPI(KGCommonApplication.getContext(),"wx_app_id_placeholder",false);
			api.sendReq(req);
		}
	}
	/**
	 * 加密传入的data字段
	 */
	private String encryptData(String json) {
		String data = null;
    	try {
			JSONObject jsonObject = new JSONObject(json);
			data = jsonObject.optString("data");
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
    	JSONObject jsonObject = new JSONObject();
    	// Missing or empty data, or input that is not valid JSON, yields status "0" with empty
    	// data. Status is sent as a string, not a number.
    	if(TextUtils.isEmpty(data)){
    		try {
				jsonObject.put("status", "0");
				jsonObject.put("data", "");
			} catch (JSONException e) {
				DebugLog.logException(e);
			}
    	}else{
    		try {
				String encryptedData = ParamEncryptor.encrypt(data,ConfigManager.getInstance().getConfig(ConfigKeys.PARAM_ENCRYPT_KEY));
				jsonObject.put("data", encryptedData);
				jsonObject.put("status", "1");
			} catch (JSONException e) {
				DebugLog.logException(e);
			}
    	}
    	return jsonObject.toString();
	}


	private void notifyFlagChanged(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			final int type = jsonObject.optInt("type");
			if (mWebCallback instanceof WebCallback) {
				final WebCallback callback = (WebCallback) mWebCallback;
				mDelegateFragment.postToUiThread(new Runnable() {
					@Override
					public void run() {
						// Only type 1 means true; any other value, including a missing key (0),
						// means false.
						callback.onFlagChanged(type == 1 ? true : false);
					}
				});
			}
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	private void closePage(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int close = jsonObject.optInt("close");
			String ticket = jsonObject.optString("ticket");
			// A missing close reads as 0, so the ticket is handed to the fragment unless close is
			// exactly 1.
			if(close != 1 && mDelegateFragment instanceof KGFelxoWebFragment){
				KGFelxoWebFragment.class.cast(mDelegateFragment).setLoginToken(ticket);
			}
			mDelegateFragment.finish();
            // Without a delegate, the fragment is not hosted in the delegate container, so the
            // host activity is finished too.
            if(mDelegateFragment.getDelegate() == null) {
                mDelegateFragment.getActivity().finish();
            }
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	private void handleResultStatus(String json){
		if(mDelegateFragment instanceof KGFelxoWebFragment){
			// The raw, unparsed argument is passed on even when it is empty.
			KGFelxoWebFragment.class.cast(mDelegateFragment).setUserId(json);
		}
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject jsonObject = new JSONObject(json);
				int status = jsonObject.optInt("status");
				int errorCode = jsonObject.optInt("error_code");
				String message = jsonObject.optString("error_msg");
				int  closePage = jsonObject.optInt("close_webview",0);
				// Only close_webview 1 shows the message and closes the page. Other values leave
				// the page open.
				if(closePage==1){
					ToastUtils.show(mContext, message);
					mDelegateFragment.finish();
					if(mDelegateFragment.getDelegate() == null) {
						mDelegateFragment.getActivity().finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}


	}
    /**
     * 执行第三方授权登录
     */
    private void handleOpenPlatformAuth(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            int platform = jsonObject.optInt("partner");
            int mode = jsonObject.optInt("returnUserInfo");
            // A new helper replaces any earlier one on every call. A partner other than 1 or 2
            // starts no authorization.
            openPlatformAuthHelper = new OpenPlatformAuthHelper(activity, mWebCallback);
            openPlatformAuthHelper.setMode(mode);
            switch (platform) {
                case 1:
                    openPlatformAuthHelper.startAuthFlow();
                    break;
                case 2:
                    openPlatformAuthHelper.startFallbackAuth();
                    break;
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }
    /**
     * 判断现有的第三方账号是否可登录
     */
    private void startThirdLoginCheck(){
    	// Each call replaces the previous helper.
    	accountManager = new ThirdLoginStatusHelper(mWebCallback);
    	accountManager.checkThirdLoginStatus();
    }
    

    // 仅输出日志
	private void openSpecialPreview(String json) {
		if (DebugLog.DEBUG){
			DebugLog.logDebug("preview-log","openSpecialPreview: "+json);
		}
		if (TextUtils.isEmpty(json)){

		}
	}

	private void notifyTypeChanged(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing type is forwarded as -1.
			final int type = jsonObject.optInt("type", -1);
			if (mWebCallback instanceof WebCallback) {
				final WebCallback callback = (WebCallback) mWebCallback;
				mDelegateFragment.postToUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onTypeChanged(type);
					}
				});
			}
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	// 通知公版样式状态
	private void notifyPublicStyle(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			final int isKgPublicStyle = jsonObject.optInt("isKgPublicStyle", -1);
			if (mWebCallback instanceof FlowCallback) {
				final FlowCallback callback = (FlowCallback) mWebCallback;
				mDelegateFragment.postToUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onPublicStyleChanged(isKgPublicStyle);
					}
				});
			}
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * 通知文章点赞评论数据
	 */
	private void reportArticleStats(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 文章ID
			int artId = jsonObject.optInt("artId", -1);
			// 评论数
			int commentNum = jsonObject.optInt("commentNum", -1);
			// 阅读数
			int readNum = jsonObject.optInt("readNum", -1);
			// 点赞数
			int likeNum = jsonObject.optInt("likeNum", -1);
			// 分享数
			int shareNum = jsonObject.optInt("shareNum", -1);

			// 是否点赞
			int isLike = jsonObject.optInt("isLike", -1);
			long uId = jsonObject.optLong("uId", -1);

			// Nothing is posted when artId is missing or negative, or when every count and isLike
			// is missing. Fields left at -1 mean "not supplied".
			if (artId < 0 || (isLike < 0 && commentNum < 0 && readNum < 0
					&& likeNum < 0 && shareNum < 0)) {
				return;
			}
			FlowState state = new FlowState(artId);
			// 评论数
			state.commentNum = commentNum;
			// 阅读数
			state.readNum = readNum;
			// 点赞数
			state.likeNum = likeNum;
			// 分享数
			state.shareNum = shareNum;
			// 是否点赞
			state.isLike = isLike;
			state.lastUpdateTime = uId;
			// 发布消息
	        EventBus.getDefault().post(state);
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	// 通知显示状态
	private void notifyShowState(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			final int isShow = jsonObject.optInt("isShow", -1);
			// Only isShow values 1 and 2 are forwarded; anything else is dropped.
			if (isShow == 1 || isShow == 2) {
                if (mWebCallback instanceof FlowCallback) {
                    final FlowCallback callback = (FlowCallback) mWebCallback;
                    mDelegateFragment.postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onShowStateChanged(isShow);
                        }
                    });
                }
            }
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * 通知Native页面用户信息
	 */
	private void notifyFlowUser(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			long userId = jsonObject.optLong("userId", -1);
			// The user must have a positive id. The user counts as authenticated only when
			// isAuthen is exactly 1.
			if (userId > 0) {
				final FlowUserItem userItem = new FlowUserItem(userId);
				int authen = jsonObject.optInt("isAuthen", -1);
				userItem.authenticated = authen == 1;
				userItem.userName = jsonObject.optString("userName", "");
				userItem.otherInfo = jsonObject.optString("otherInfo", "");
				userItem.headPic = jsonObject.optString("headPic", "");
				if (mWebCallback instanceof FlowCallback) {
	                final FlowCallback callback = (FlowCallback) mWebCallback;
	                mDelegateFragment.postToUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        callback.onFlowUserReceived(userItem);
	                    }
	                });
	            }
			}
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	// 发起支付
	private void requestPay(String json) {
		// This needs mDelegateFragment and its context to be non-null. payRequested is set only
		// after startPay returns without throwing.
		mWebCallback.startPay(mDelegateFragment.getContext(), mDelegateFragment.getSourcePath(), createInitiator(getPagePath(currentType)), json, mDelegateFragment.getContext().getMusicFeesDelegate());
		payRequested = true;
	}

	// 重新调起栈内某个Fragment
	private String resumeStackFragment (DelegateFragment topFragment, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 重新调起第几个Fragment,默认0
			int reloadType = jsonObject.optInt("resumeIndex", 0);
			boolean animation = jsonObject.optInt("anim", 0) == 1;
			FragmentStack.getInstance().resumeFragment(topFragment, reloadType, animation);
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
		return "";
	}

	// 刷新栈内某个Fragment的页面
	private String reloadStackFragment(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 刷新第几个Fragment,默认0
			int reloadType = jsonObject.optInt("reloadIndex", 0);
			FragmentStack.getInstance().reloadFragment(reloadType);
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
		return "";
	}

	// 回退到指定位置
	private String popToStackCount(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 从当前位置回退几个Fragment,默认0
			int popCount = jsonObject.optInt("count", 0);
			// The player bar event is posted before the fragments are popped.
			EventBus.getDefault().post(new PlayerBarEvent(true));
			FragmentStack.getInstance().popFragments(popCount);
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
		return "";
	}

	// 打开新页面
	private String openFlexoPage(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 页面路径
			String reloadUrl = jsonObject.optString("url");
			// 是否允许左滑
			boolean canSwipe = jsonObject.optInt("anim", 1) == 1;

			Intent intent = new Intent(mDelegateFragment.getContext(), KGFlexoWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("web_url", reloadUrl);
			bundle.putBoolean("extra_full_page_transparent", true);
			bundle.putBoolean("canSwipe", canSwipe);
			intent.putExtras(bundle);
			mDelegateFragment.startActivity(intent);
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
		return "";
	}

	// Web页动态配置
	private String applyTitleStyle(String json) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 是否全屏
			int isFullScreen = jsonObject.optInt("isFullScreen", 0);
			// Full screen is entered only when isFullScreen is 1 and the API level is 19 or
			// higher. Any other value, or an older device, always leaves full screen.
			if (isFullScreen == 1 && Build.VERSION.SDK_INT >= 19) {
			    mWebCallback.setFullscreen(true);
            } else {
                mWebCallback.setFullscreen(false);
            }

			// 是否隐藏标题
			if (jsonObject.has("isHideTitleBar")) {
				boolean titleBar = jsonObject.optInt("isHideTitleBar", 0) == 1;
                // 是否显示返回箭头
				boolean leftBackBtn = jsonObject.optInt("isShowArrow", 0) == 1;
				mWebCallback.setPageFlags(titleBar, leftBackBtn);
			}

			    // 背景颜色(透明度)
			    if (jsonObject.has("backgroundColor")) {
			        String bgColor = jsonObject.optString("backgroundColor");
			        int bgOpacity = jsonObject.optInt("backgroundOpacity", 100);
					// Opacity is a percentage scaled to 0–255 and truncated, e.g. opacity 50 gives
					// 50*255/100 = 127.5, so alpha 127 (0x7F). Values outside 0–100 are not
					// clamped, so their bits spill past the top byte when shifted.
					int alpha = (int)(bgOpacity * 255.0f / 100);
					// The color is parsed as hex, and only its low 24 bits are kept under the new
					// alpha, e.g. "FF0000" at opacity 50 gives 0x7FFF0000. A non-hex string, or a
					// value above Integer.MAX_VALUE such as "FFFFFFFF", throws
					// NumberFormatException.
					int colorInt = Integer.valueOf(bgColor, 16).intValue();
		            int shiftAlpha = alpha << 24;
		            colorInt = shiftAlpha | (colorInt & 0xFFFFFF);
					mWebCallback.setViewMode(colorInt);
			    }

			    // 字体颜色(透明度)
			    if (jsonObject.has("fontColor")) {
			        String fontColor = jsonObject.optString("fontColor");
			        int fontOpacity = jsonObject.optInt("fontOpacity", 100);
					int alpha = (int)(fontOpacity * 255.0f / 100);
					int colorInt = Integer.valueOf(fontColor, 16).intValue();
		            int shiftAlpha = alpha << 24;
		            colorInt = shiftAlpha | (colorInt & 0xFFFFFF);
		            mWebCallback.setFontSize(colorInt);
			    }

			    // 后退按钮颜色(透明度)
			    if (jsonObject.has("backBtnColor")) {
			        String backColor = jsonObject.optString("backBtnColor");
			        int backOpacity = jsonObject.optInt("backBtnOpacity", 100);
					int alpha = (int)(backOpacity * 255.0f / 100);
					int colorInt = Integer.valueOf(backColor, 16).intValue();
		            int shiftAlpha = alpha << 24;
		            colorInt = shiftAlpha | (colorInt & 0xFFFFFF);
		            mWebCallback.setTitleBarAlpha(colorInt);
			    }

			    // 状态栏模式
			    if (jsonObject.has("statusBarMode")) {
			        int statusBarMode = jsonObject.optInt("statusBarMode");
			        // saveStyle runs before the mode changes. The pending style is recorded after
			        // it: mode 1 maps to 1, and any other value to 2.
			        if (callbackHolder != null) {
			        	callbackHolder.saveStyle();
			        }
			        mWebCallback.setFullscreen(statusBarMode == 1 ? true : false);
					if (callbackHolder != null) {
						callbackHolder.setPendingStyle(statusBarMode == 1 ? (short) 1 : (short) 2);
					}
			    }

			// The reset needs both the fragment and its title delegate to exist. It is then posted
			// to the UI thread.
			if (mDelegateFragment != null && mDelegateFragment.getTitleDelegate() != null) {
				// 重置标题栏背景
				if (jsonObject.has("resetTitleBg")) {
					boolean resetTitleBg = jsonObject.optInt("resetTitleBg", 0) == 1;
					if (resetTitleBg) {
						mDelegateFragment.postToUiThread(new Runnable() {
							@Override
							public void run() {
								mDelegateFragment.getTitleDelegate().resetTitleBarBackground();
							}
						});
					}
				}

			}
			// This is reached only if every step above succeeds. Any exception, such as a bad
			// color string, returns "" and skips the remaining steps, but steps already applied
			// stay in effect.
			JSONObject successStatus = new JSONObject();
			successStatus.put("status", 1);
			result = successStatus.toString();
		} catch (Exception e) {
		}
		return result;
	}

	private void sendStatusCallback(String jsCallback, int status, String operation) {
		try {
			if (DebugLog.DEBUG) {
				DebugLog.logDebug(TAG, "javascript:"+jsCallback+"("+new JSONObject().put("status", status).put("operation", operation).toString()+")");
			}
			// jsCallback is inserted as the function name, e.g. "cb", 1, "pay" gives
			// javascript:cb({"status":1,"operation":"pay"}).
			mWebCallback.loadUrl("javascript:"+jsCallback+"("+new JSONObject().put("status", status).put("operation", operation).toString()+")");
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}
    private boolean mActive;
    private SecondVerifyHelper mSecondVerifyHelper;
    private DelegateCallback mDelegateCallback;

    private void ensureMusicHelper() {
        // Creates the helper only once when the host is an AbsFlexoLogicFragment. When historyFlag
        // is 3, a new helper replaces the old one on every call, whatever the host type.
        if ((mMusicHelper == null && (mDelegateFragment instanceof AbsFlexoLogicFragment)) || historyFlag == 3) {
            mMusicHelper = new MeetByAccidentLogic(mDelegateFragment, mWebCallback);
        }
    }

    /**
     * 处理meetByAccident
     */
    private void handleMeetByAccident(int msg, String jsonStr) {
        if (DebugLog.isDebug) DebugLog.log("MeetByAccident", "handleMeetByAccident");
        ensureMusicHelper();
        // The helper can still be null here when neither condition in ensureMusicHelper holds. It
        // is refreshed before every JS action.
        if (mMusicHelper != null) {
            mMusicHelper.refresh();
            mMusicHelper.handleJsAction(msg, jsonStr);
        }
    }

    /**
     * This only forwards to an existing helper and never creates one.
     */
    private void handleMeetByAccidentCode(int requestCode) {
        if (mMusicHelper != null) {
            mMusicHelper.onRequestCode(requestCode);
        }
    }

    /**
     * 分发 activityresult
     */
    private boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a helper nothing is consumed. Only RESULT_OK with request codes 11, 12, 13, 17
        // or 18 is forwarded, and true means the result was handled here.
        if (mMusicHelper == null) return false;

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11:
                case 12:
                case 13:
                case 17:
                case 18:

                    mMusicHelper.onActivityResult(requestCode, resultCode, data);
                    return true;
            }
        }
        return false;
    }

    /**
     * 音乐包状态变化
     */
    private String updateMusicPackage(String commandParam) {
        String resultStr = "";
        int isPocketUsable = 0;
        int resultCode = 0;
        try {
            JSONObject object = new JSONObject(commandParam);
            isPocketUsable = object.optInt("isUpdate", 0);
            resultCode = object.optInt("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            // -1 marks a parse failure, so no broadcast is sent. The reply still reports status
            // "1".
            isPocketUsable = -1;
        }
        boolean isUsable = (isPocketUsable == 1) ? true : false;
        if (isUsable) {
            Intent intent = new Intent("com.zaltatro.android.action.music_package_state_change");
            BroadcastHelper.sendBroadcast(intent);
            // Type 2 additionally shows a dialog after the state-change broadcast.
            if (resultCode == 2) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.show(mContext);
                    }
                });

            }
        }
        // The reply always carries status "1", whatever the input.
        JSONObject result = new JSONObject();
        try {
            result.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultStr = result.toString();
        return resultStr;
    }


    /**
     * 打开粉丝说
     */
    private void openSingerQaMessages() {
        Bundle data = new Bundle();
        data.putString("msg_tag", "singer_qa");
        data.putString("msg_title", "粉丝说");
        mDelegateFragment.startFragment(MessageSystemFragment.class, data);
    }

    /**
     * 获得粉丝说的未读数量
     */
    private void getSingerQaCount(final String params) {
        // The unread count is read off the calling thread. The result goes to the page as
        // callback({"count":n}).
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String fuc = jsonObject.getString("callback");
                    // The callback name is pasted straight into a "javascript:" URL, so only a
                    // dotted identifier may pass. For example "KgWebMobileCall.onCount" passes and
                    // "alert(1)" does not. A missing "callback" key makes getString throw, so
                    // nothing is loaded.
                    if (!isJsFunctionName(fuc)) {
                        return;
                    }
                    int count = MsgCenterManager.getUnreadCount("singer_qa");
                    JSONObject countObj = new JSONObject();
                    countObj.put("count", count);
                    mWebCallback.loadUrl("javascript:" + fuc + "(" + countObj.toString() + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Accepts one or more identifiers joined by single dots, each starting with a letter, '_' or
     * '$'. An empty string, a leading or trailing dot, or ".." fails.
     */
    private static boolean isJsFunctionName(String name) {
        return name != null
                && name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    }

    private void postWebCallback(String callbackkey) {
        try {
            JSONObject object = new JSONObject(callbackkey);
            // optString gives "" for a missing key, so nothing is posted then.
            String callback = object.optString("callback");
            if (!StringUtils.isEmpty(callback)) {
                EventBus.getDefault().post(new JsCallbackEvent(callback));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setTitleRedDot(final String callbackJson) {
        try {
            JSONObject jsonObject = new JSONObject(callbackJson);
            // The red dot shows only when is_red is exactly 1.
            final boolean red = (jsonObject.optInt("is_red", 0) == 1);
            final String text = jsonObject.optString("red_text", "");
            final String callback = jsonObject.optString("callback");
            mDelegateFragment.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    mDelegateFragment.getTitleDelegate().setRedDot(red, text);
                    TextView titleTextView = mDelegateFragment.getTitleDelegate().getRightTextView();
                    // The tag is replaced only with a non-empty callback on an existing view.
                    // Otherwise any previous tag stays.
                    if (titleTextView != null && !StringUtils.isEmpty(callback)) {
                        titleTextView.setTag(callback);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启/停止录音
     */
    private void doRecordVoice(String commdParams) {
        try {
            JSONObject jsonObject = new JSONObject(commdParams);
            // Only type 0 (stop) and type 1 (start) act. A missing or other type does nothing.
            int type = jsonObject.optInt("type", -1);
            String recordFormat = jsonObject.optString("format", ".amr");
            int withAcc = 0;
            if (jsonObject.has("withAcc")) {
                withAcc = jsonObject.optInt("withAcc", 0);
            }
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "doRecordVoice: type: " + type + ", recordFormat: " + recordFormat + ",withAcc:" + withAcc);
            }
            if (type == 0) {
                PlaybackServiceUtil.stopKGRecord();
            } else if (type == 1) {    //开始录音
                // 录音前需要暂停播放音乐
                pauseOtherPlayers();

                // The listener is built once and reused for later recordings. It reports to
                // onVoiceRecord with 1 for started, 2 for completed and -1 for error. Info events
                // are only logged.
                if (serviceHelper == null) {
                    serviceHelper = new PlayerStateCallback.RecordListener() {
                        @Override
                        public void onKGRecordStart() throws RemoteException {
                            if (DebugLog.isDebug)
                                DebugLog.log(TAG, "doRecordVoice: onKGRecordStart");

                            sendStatusCallback("KgWebMobileCall.onVoiceRecord", 1, "录音开始");
                        }

                        @Override
                        public void onKGRecordCompletion(long recordTime, String recordFullPath) throws RemoteException {
                            if (DebugLog.isDebug)
                                DebugLog.log(TAG, "doRecordVoice: onKGRecordCompletion: recordMs: " + recordTime + ", recordPath: " + recordFullPath);

                            sendStatusCallback("KgWebMobileCall.onVoiceRecord", 2, "录音完成");
                        }

                        @Override
                        public void onKGRecordError(int what, int extra) throws RemoteException {
                            if (DebugLog.isDebug)
                                DebugLog.logError(TAG, "doRecordVoice: onKGRecordError: what: " + what + ", extra: " + extra);

                            sendStatusCallback("KgWebMobileCall.onVoiceRecord", -1, "录音出错: what: " + what + ", extra: " + extra);
                        }

                        @Override
                        public void onKGRecordInfo(int wht, int extra) throws RemoteException {
                            if (DebugLog.isDebug)
                                DebugLog.log(TAG, "doRecordVoice: onKGRecordInfo: what: " + wht + ", extra: " + extra);

                        }
                    };
                }

                // Only ".m4a" and ".mkv" are honoured. Any other format falls back to ".amr".
                if (recordFormat.equals(".m4a")) {
                    StoragePaths.setVoiceFileName(".m4a");
                } else if (recordFormat.equals(".mkv")) {
                    StoragePaths.setVoiceFileName(".mkv");
                } else {
                    StoragePaths.setVoiceFileName(".amr");
                }

                // The listener is registered before either start call below.
                PlaybackServiceUtil.setKGRecordListener(serviceHelper);

                // Recording with accompaniment returns early so the plain recording below does not
                // also start. If the accompaniment file is absent, a toast is shown and a plain
                // recording starts instead.
                if (withAcc == 1) {
                    if (DebugLog.isDebug) DebugLog.log(TAG, "filepath:" + downloadedFilePath);
                    if (FileUtils2.exists(downloadedFilePath)) {
                        if (DebugLog.isDebug) DebugLog.log(TAG, "filepath is exist");
                        //开始录音和伴奏
                        PlaybackServiceUtil.playRecordedFile(downloadedFilePath, StoragePaths.h5VoiceFile, 60 * 1000);
                        return;
                    } else {
                        ToastUtils.show(mDelegateFragment.getActivity(), "伴奏未下载完成");
                    }
                }
                PlaybackServiceUtil.startKGRecord(StoragePaths.h5VoiceFile, 60 * 1000);
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    private void doPlayVoice(String commdParams) {
        String playPathUrl = "";
        try {
            JSONObject jsonObject = new JSONObject(commdParams);
            int type = jsonObject.optInt("type", -1);
            String url = jsonObject.optString("url", "");
            //url为空时，若本地文件存在则播放本地文件
            File localFile = new File(StoragePaths.h5VoiceFile);
            boolean fileExists = localFile.exists();
            // A non-empty url always wins. The local recording is used only when url is empty and
            // the file exists.
            if (!TextUtils.isEmpty(url)) {
                playPathUrl = url;
            } else if (fileExists) {
                playPathUrl = StoragePaths.h5VoiceFile;
            }
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "doPlayVoice: type: " + type + ", effectPlayURL: " + playPathUrl + ", url: " + url + ", localpath: " + StoragePaths.h5VoiceFile);
            }
            if (type == 0) {//播放停止
                PlaybackServiceUtil.stopKGSecondPlayer();
            } else if (type == 1) {//播放开始
                // This check runs before pausing other players, so music keeps playing when there
                // is nothing to play.
                if (TextUtils.isEmpty(playPathUrl)) {
                    sendStatusCallback("KgWebMobileCall.onVoicePlay", -1, "播放出错,无url或无本地文件,url: " + url + ",请检查localpath: " + StoragePaths.h5VoiceFile);
                    return;
                }

                pauseOtherPlayers();

                // The listener is built once and reused for later plays. It reports to onVoicePlay
                // with 1 for started, 2 for completed, -1 for error and 3 for paused.
                if (mPlayerManager == null) {
                    mPlayerManager = new PlayerEventAdapter() {
                        @Override
                        public void onPrepared() throws RemoteException {
                            if (DebugLog.isDebug) DebugLog.log(TAG, "doPlayVoice: onPrepared");

                            sendStatusCallback("KgWebMobileCall.onVoicePlay", 1, "播放开始");

                            // Stored levels are reapplied on every prepare, because each new
                            // playback would otherwise ignore levels chosen earlier. A track never
                            // set gets 0.
                            Integer accompanyVolume = mFaceCodeMap.get(0);
                            if (accompanyVolume == null) accompanyVolume = 0;
                            PlaybackServiceUtil.setVolume(accompanyVolume, 0);
                            Integer voiceVolume = mFaceCodeMap.get(1);
                            if (voiceVolume == null) voiceVolume = 0;
                            PlaybackServiceUtil.setVolume(voiceVolume, 1);
                            if (DebugLog.isDebug) {
                                DebugLog.log(TAG, "accompanyVolume:" + accompanyVolume + ",voiceVolume:" + voiceVolume);
                            }
                        }

                        @Override
                        public void onCompletion() throws RemoteException {
                            if (DebugLog.isDebug) DebugLog.log(TAG, "doPlayVoice: onCompletion");

                            sendStatusCallback("KgWebMobileCall.onVoicePlay", 2, "播放完成");
                        }

                        @Override
                        public void onError(int what, int extra) throws RemoteException {
                            if (DebugLog.isDebug)
                                DebugLog.log(TAG, "doPlayVoice: onError: what: " + what + ", extra: " + extra);

                            sendStatusCallback("KgWebMobileCall.onVoicePlay", -1, "播放出错: what: " + what + ", extra: " + extra);
                        }

                        @Override
                        public void onPause() throws RemoteException {
                            if (DebugLog.isDebug) DebugLog.log(TAG, "doPlayVoice: onPause");

                            sendStatusCallback("KgWebMobileCall.onVoicePlay", 3, "播放停止");
                        }
                    };
                }

                // The order is listener, then data source, then start, so the listener is in place
                // before any playback event.
                PlaybackServiceUtil.setKGSecondPlayerListener(mPlayerManager);
                PlaybackServiceUtil.setKGSecondPlayerDataSourceWithPath(playPathUrl);
                PlaybackServiceUtil.startKGSecondPlayer();
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 设置伴奏与人声的音量
     */
    private void setTrackVolume(String commParams) {
        try {
            JSONObject jsonObject = new JSONObject(commParams);
            // Levels are clamped to -5..5, and -5 is used when the key is absent. For example 9
            // becomes 5 and -8 becomes -5.
            int volumlevel = jsonObject.optInt("volumeLevel", -5);
            if (volumlevel < -5) {
                volumlevel = -5;
            } else if (volumlevel > 5) {
                volumlevel = 5;
            }
            String trackIndex = jsonObject.optString("trackIndex", "accompany");
            // Any trackIndex other than "voice" maps to 0, the accompaniment track.
            int trackIndex_int = "accompany".equals(trackIndex) ? 0 : "voice".equals(trackIndex) ? 1 : 0;
            // The level is stored as well as applied, so later playback and .mkv conversion start
            // from the same levels.
            mFaceCodeMap.put(trackIndex_int, volumlevel);
            PlaybackServiceUtil.setVolume(volumlevel, trackIndex_int);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 暂停正在播放的音乐和电台
     */
    private void pauseOtherPlayers() {
        if (PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isBuffering()) {
            PlaybackServiceUtil.pause(30);
        }
        if (KGFmPlaybackServiceUtil.isKGFmPlaying() || KGFmPlaybackServiceUtil.isKGFmBuffering()) {
            KGFmPlaybackServiceUtil.pauseKGFm();
        }
    }

    private void uploadVoice() {
        final File localFile = new File(StoragePaths.h5VoiceFile);
        boolean fileExists = localFile.exists();
        if (fileExists) {
            // The upload chain below is bound to the fragment's STOP event. A result arriving
            // after STOP is dropped and the page gets no callback.
            mDelegateFragment.enableRxLifeDelegate();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    checkConvert(StoragePaths.h5VoiceFile, new FileCallback() {
                        @Override
                        public void onFileReady(File file) {
                            //开始上传
                            Observable.just(file)
                                    .subscribeOn(Schedulers.io())
                                    .map(new Func1<File, CommentFileUploader.Result>() {
                                        @Override
                                        public CommentFileUploader.Result call(File file) {
                                            try {
                                                return new FileUploader().uploadFile(file, "sound");
                                            } catch (Exception e) {
                                                DebugLog.logException(e);
                                                return null;
                                            }
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(mDelegateFragment.<CommentFileUploader.Result>bindUntilEvent(FragmentLifecycleEvent.STOP))
                                    .subscribe(new Subscriber<CommentFileUploader.Result>() {
                                        @Override
                                        public void onCompleted() {
                                            if (DebugLog.isDebug) {
                                                DebugLog.log(TAG, "upLoadVoice: onCompletion");
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (DebugLog.isDebug) {
                                                DebugLog.log(TAG, "upLoadVoice: onError: " + Log.getStackTraceString(e));
                                            }
                                            // Failure is reported as status "0" with an empty file
                                            // name.
                                            callbackWithStatus("KgWebMobileCall.uploadVoice", "0","");
                                        }

                                        @Override
                                        public void onNext(CommentFileUploader.Result result) {
                                            if (DebugLog.isDebug) {
                                                DebugLog.log(TAG, "upLoadVoice: onNext: " + (result.isSuccess() ? "1" : "0") + ", filename: " + result.fileName);
                                            }
                                            callbackWithStatus("KgWebMobileCall.uploadVoice", result.isSuccess() ? "1" : "0", result.fileName);
                                        }
                                    });
                        }
                    });
                }
            });
        } else {
            // With no recorded file, the page is told of the failure at once, with status "0".
            callbackWithStatus("KgWebMobileCall.uploadVoice", "0","无文件");
            return;
        }

    }

    private void checkConvert(final String sourcePath, final KugouTingWebLogic.FileCallback callback) {
        if (DebugLog.isDebug)
            DebugLog.log(TAG, "checkConvert sourcePath:" + sourcePath);
        // An empty path returns without calling back, so the page gets no uploadVoice result in
        // this case.
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        // An .mkv recording is converted to an .m4a beside it before upload by dropping the last 4
        // characters. For example "/a/voice.mkv" becomes "/a/voice.m4a". Any other extension is
        // handed on unchanged.
        if (sourcePath.endsWith(".mkv")) {
            final String destPath = sourcePath.substring(0, sourcePath.length() - 4) + ".m4a";
            if (DebugLog.isDebug)
                DebugLog.log(TAG, "checkConvert destPath:" + destPath);
            AlawConverter.addListener(new AlawConvertListener.Stub() {
                @Override
                public void onStart() throws RemoteException {
                    if (DebugLog.isDebug)
                        DebugLog.logDebug(TAG, "convertToAlaw start-----------");
                    // The converter gets the same stored levels as playback, with 0 for a track
                    // never set.
                    Integer accompanyVolume = mFaceCodeMap.get(0);
                    if (accompanyVolume == null) accompanyVolume = 0;
                    AlawConverter.setAccompanyVolume(accompanyVolume);
                    Integer voiceVolume = mFaceCodeMap.get(1);
                    if (voiceVolume == null) voiceVolume = 0;
                    AlawConverter.setVoiceVolume(voiceVolume);
                }

                @Override
                public void onComplete() throws RemoteException {
                    if (DebugLog.isDebug)
                        DebugLog.logDebug(TAG, "convertToAlaw completed-----------");
                    // The listener removes itself on both completion and error, so listeners do
                    // not pile up across repeated uploads.
                    AlawConverter.removeListener(this);
                    if (callback != null) {
                        callback.onFileReady(new File(destPath));
                    }

                }

                @Override
                public void onError(int what, int extra) throws RemoteException {
                    if (DebugLog.isDebug)
                        DebugLog.logWarn(TAG, "convertToAlaw onError what = " + what + ", extra = " + extra);
                    AlawConverter.removeListener(this);
                    // On a conversion error the file callback never fires, so the page is told of
                    // the failure here.
                    callbackWithStatus("KgWebMobileCall.uploadVoice", "0", "");
                }

            });
            AlawConverter.convert(sourcePath, destPath);
        } else if (callback != null) {
            callback.onFileReady(new File(sourcePath));
        }

    }

    /**
     * 跳转到搜索
     */
    private void openSearch(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // getString throws when "keyword" is absent, so no page opens.
                String keyword = jsonObject.getString("keyword");
                NavigationUtils.startSearchFragmentWithPagePath(mDelegateFragment, "站内H5", keyword);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * 打开酷币页面
     */
    private void openCoinPage(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // A missing coin value opens the page with 0.
                double coin = jsonObject.optDouble("coin", 0);
                NavigationMoreUtils.startCoinPage(mDelegateFragment.getContext(),coin);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
    }


    /**
     * 设置头像挂件
     */
    private void setPendant(String params) {
        // Nothing happens without params or a logged-in user. The pendant is stamped with status 1
        // and the current user id.
        if (!TextUtils.isEmpty(params) && UserPrefs.hasValidUser()) {

            try {
                JSONObject jsonObject = new JSONObject(params);
                final String url = jsonObject.optString("url");
                final String dynamic = jsonObject.optString("dynamic");
                final int pendant_id = jsonObject.optInt("pendant_id");
                final String pendant_name = jsonObject.optString("pendant_name");
                AvatorPendantModel avatorPendantModel = new AvatorPendantModel();
                AvatorPendantModel.DenpantData denpantData = new AvatorPendantModel.DenpantData();
                denpantData.setUrl(url);
                denpantData.setDynamic(dynamic);
                denpantData.setPendant_id(pendant_id);
                denpantData.setPendant_name(pendant_name);
                avatorPendantModel.setData(denpantData);
                avatorPendantModel.setStatus(1);
                avatorPendantModel.setUser_id(UserPrefs.getValidUserId());

                PendantEvent pendantEvent = new PendantEvent(avatorPendantModel);
                // The raw request is attached so receivers can read fields not copied into the
                // model.
                pendantEvent.setSourceJson(params);
                EventBus.getDefault().post(pendantEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void openAudioBookPage(String params) {
        H5JumpHandler.openProgramTagsPage(params, mDelegateFragment);
    }

    private String queryAudioBook(String params) {
        return H5JumpHandler.openAlbumWithStatus(params, mDelegateFragment);
    }


    /**
     * 挂件变化通知
     */
    private String notifyPendantChanged(String params) {
        // params is ignored. The reply is always status "1".
        EventBus.getDefault().post(new PendantRequestEvent(mDelegateFragment));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    //设置账号不被挤掉
    private String setAccountNotClose(String params) {
        boolean isSet = false;
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Only isNotClose == 1 sets the flag. Bad JSON leaves it false, and false is still
            // applied, so the flag is cleared.
            isSet = jsonObject.optInt("isNotClose", 0) == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only an AccountFragment host takes the flag, yet the reply is status "1" either way.
        if (mDelegateFragment instanceof AccountFragment) {
            ((AccountFragment) mDelegateFragment).setNotClose(isSet);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 封装的titlebar menu的集成方法，创建成功后set到titlebar上
     *
     * @param moduleJson json
     */
    private void buildTitleMenu(final String moduleJson) {
        final List<WebMenuHelper.MenuItem> menuList = new ArrayList<>();
        WebMenuHelper.WebMenu helper = new WebMenuHelper().createMenu(mDelegateFragment, mWebCallback, menuList);
        try {
            JSONObject jsonObject = new JSONObject(moduleJson);
            //array是业务传过来的需要显示出来的类型
            JSONArray array = jsonObject.optJSONArray("list");
            // A missing "list" leaves array null, so this throws. The catch below then leaves
            // menuList empty, and the UI step still clears the existing menu. A bad entry partway
            // through keeps the items parsed before it.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int type = object.optInt("type");
                String menuTitle = object.optString("title");
                int title_size = object.optInt("title_size", 0);
                WebMenuHelper.MenuItem menu = null;
                if (type == 6) {
                    String iconStr = object.optString("icon");
                    if (!StringUtils.isEmpty(iconStr)) {
                        // The icon may arrive as a data URI; everything up to and including
                        // ";base64," is dropped, and 8 is that marker's length. For
                        // "data:image/png;base64,AAAA", only "AAAA" is decoded. A bare Base64
                        // string has no marker and is decoded whole.
                        int bsSeparatorIndex = iconStr.indexOf(";base64,");
                        if (bsSeparatorIndex >= 0) {
                            iconStr = iconStr.substring(bsSeparatorIndex + 8, iconStr.length());
                        }
                        byte bytes[] = UserAccountUrlUtils.decode(iconStr);
                        // decodeByteArray returns null for undecodable bytes, and there is no
                        // fallback here. Such an item is then shown as if it had no icon.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // When iconColorKey is 1, the icon is tinted with the skin's title color.
                        if (1 == object.optInt("iconColorKey")) {
                            bitmap = BitmapUtils.tintBitmap(bitmap, SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
                        }
                        menu = new WebMenuHelper.MenuItem(7, menuTitle, bitmap, title_size);
                        menu.setCallbackName(object.optString("callbackName"));

                    } else {
                        // A type-6 entry without an icon uses the default report drawable.
                        menu = new WebMenuHelper.MenuItem(7, R.drawable.ic_title_menu_report_default, menuTitle, title_size);
                    }
                    helper.setOnItemClickListener(i, new WebMenuHelper.OnItemClickListener() {
                        @Override
                        public boolean onItemClick(int index, int menuId) {
                            mWebCallback.loadUrl("javascript:" + object.optString("callbackName"));
                            return true;
                        }
                    });
                } else {
                    menu = createMenuItem(type, menuTitle);
                }
                if (null != menu) {
                    boolean isRed = object.optInt("is_red", 0) == 1;
                    menu.setRedDot(isRed,object.optString("red_text",""));
                    // position keeps the index in the JSON list, not in menuList. The two differ
                    // once an unknown type has been skipped, and setOnItemClickListener above is
                    // keyed by the same JSON index.
                    menu.position = i;
                    menuList.add(menu);
                }
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        // The menu is built off the UI thread, but views are only touched here. The old menu is
        // always cleared first, so repeated calls replace it rather than stacking.
        mDelegateFragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mDelegateFragment.getTitleDelegate().clearMenu();
                    mDelegateFragment.getTitleDelegate().setSingleMenuVisible(false);
                    mDelegateFragment.getTitleDelegate().setMenuVisible(false);
                    if (0 < menuList.size()) {
                        // One item shows as the standalone title button, unless enabled is set.
                        // Several items, or enabled, go into the full web menu instead.
                        if (menuList.size() == 1 && !enabled) {
                            WebMenuHelper.MenuItem menu = menuList.get(0);
                            if (null != menu) {
                                mDelegateFragment.getTitleDelegate().setSingleMenuVisible(true);
                                if (null != menu.iconBitmap) {
                                    mDelegateFragment.getTitleDelegate().getSingleMenuIcon().setVisibility(View.VISIBLE);
                                    mDelegateFragment.getTitleDelegate().getSingleMenuIcon().setImageBitmap(menu.iconBitmap);
                                    // Tapping the icon runs the item's JavaScript callback
                                    // directly. Tapping the text below goes through
                                    // helper.performClick instead.
                                    mDelegateFragment.getTitleDelegate().getSingleMenuIcon().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                DataCollector.getInstance().trackClick(v);
                                            } catch (Throwable t) {
                                            }
                                            mWebCallback.loadUrl("javascript:" + menu.callbackName);
                                        }
                                    });
                                    if (StringUtils.isEmpty(menu.text)) {
                                        mDelegateFragment.getTitleDelegate().getSingleMenuText().setVisibility(View.GONE);
                                    }
                                }
                                // menu.text takes precedence; the title is the fallback.
                                if (!StringUtils.isEmpty(menu.text)) {
                                    mDelegateFragment.getTitleDelegate().getSingleMenuText().setText(menu.text);
                                } else {
                                    mDelegateFragment.getTitleDelegate().getSingleMenuText().setText(menu.title);
                                }
                                if (menu.textSize > 0) {
                                    if (mDelegateFragment.getTitleDelegate().getSingleMenuText().getLayoutParams() instanceof LinearLayout.LayoutParams) {
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDelegateFragment.getTitleDelegate().getSingleMenuText().getLayoutParams();
                                        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                                        layoutParams.rightMargin = DisplayUtil.dip2px(mContext, 18.0F);
                                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        mDelegateFragment.getTitleDelegate().getSingleMenuText().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                                        mDelegateFragment.getTitleDelegate().getSingleMenuText().setLayoutParams(layoutParams);
                                    }
                                    // title_size is halved and read as dp. For example, 28 gives
                                    // 14dp, which is converted to px because the unit is
                                    // COMPLEX_UNIT_PX.
                                    mDelegateFragment.getTitleDelegate().getSingleMenuText().setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(mContext, menu.textSize / 2));
                                }
                                mDelegateFragment.getTitleDelegate().getSingleMenuText().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            DataCollector.getInstance().trackClick(v);
                                        } catch (Throwable t) {
                                        }
                                        helper.performClick(menu);
                                    }
                                });
                            }
                        } else {
                            //添加
                            mDelegateFragment.getTitleDelegate().setListDelegate(helper);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.printException(e);
                }
            }
        });
    }

    /**
     * Maps the page's menu type (1 to 5) to a built-in menu id and resource. Any other type
     * returns null, which buildTitleMenu skips. Type 6 is handled by the caller.
     */
    public WebMenuHelper.MenuItem createMenuItem(int type, String title) {
        WebMenuHelper.MenuItem menuItem = null;
        switch (type) {
            case 5:
                menuItem = new WebMenuHelper.MenuItem(3, R.string.web_menu_history, com.zaltatro.android.remix.R.drawable.dyd, title);
                break;
            case 4:
                menuItem = new WebMenuHelper.MenuItem(2, R.string.web_menu_copy_url, R.drawable.svg_kg_common_ic_copy_link, title);
                break;
            case 3:
                menuItem = new WebMenuHelper.MenuItem(1, R.string.web_menu_out_open_url, R.drawable.svg_kg_common_ic_menu_bowser, title);
                break;
            case 2:
                menuItem = new WebMenuHelper.MenuItem(0, R.string.web_menu_refresh, R.drawable.svg_kg_common_menu_ic_refresh_playlist, title);
                break;
            case 1:
                menuItem = new WebMenuHelper.MenuItem(4, R.string.web_menu_share, R.drawable.svg_kg_common_ic_share, title);
                break;
        }
        return menuItem;
    }

    private void setTitleBarButtons(final String json) {
        final List<WebMenuHelper.MenuItem> menuList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            //array是业务传过来的需要显示出来的类型
            final JSONArray array = jsonObject.optJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String title = object.optString("title");
                String icon = object.optString("icon");
                // An absent or unparsable titleColor falls back to black.
                int titleColor = ColorUtils2.parseColor(object.optString("titleColor"), Color.BLACK);
                WebMenuHelper.MenuItem menu = null;
                if (!StringUtils.isEmpty(icon)) {
                    int bsSeparatorIndex = icon.indexOf(";base64,");
                    if (bsSeparatorIndex >= 0) {
                        icon = icon.substring(bsSeparatorIndex + 8, icon.length());
                    }
                    byte bytes[] = UserAccountUrlUtils.decode(icon);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // Unlike buildTitleMenu, a failed decode falls back to a default drawable. So
                    // an entry with an icon string always shows an image.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(mDelegateFragment.getResources(), R.drawable.comm_ic_default_guide);
                    }
                    menu = new WebMenuHelper.MenuItem(7, title, bitmap, 0, titleColor);
                } else {
                    menu = new WebMenuHelper.MenuItem(7, title, null, 0, titleColor);
                }
                menu.setCallbackName(object.optString("callbackName"));
                menuList.add(menu);
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        mDelegateFragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mDelegateFragment.getTitleDelegate().clearMenu();
                    mDelegateFragment.getTitleDelegate().setSingleMenuVisible(false);
                    mDelegateFragment.getTitleDelegate().setMenuVisible(false);
                    mDelegateFragment.getTitleDelegate().getHorizontalButtonBar().setVisibility(View.GONE);
                    final View leftView = mDelegateFragment.getTitleDelegate().getHorizontalLeftButton();
                    final View centerView = mDelegateFragment.getTitleDelegate().getHorizontalCenterButton();
                    final View rightView = mDelegateFragment.getTitleDelegate().getHorizontalRightButton();
                    leftView.setVisibility(View.GONE);
                    centerView.setVisibility(View.GONE);
                    rightView.setVisibility(View.GONE);


                    if (0 < menuList.size()) {
                        // Only the first three entries are used, filling left, center and right in
                        // order; the rest are ignored.
                        final int count = Math.min(menuList.size(), 3);
                        for (int i = 0; i < count; i++) {
                            final WebMenuHelper.MenuItem menu = menuList.get(i);
                            TextView itemText = null;
                            ImageView itemImage = null;
                            View item = null;
                            switch (i) {
                                case 0:
                                    item = leftView;
                                    // A slot with neither text nor icon stays GONE, but it still
                                    // gets a click listener below.
                                    if (!TextUtils.isEmpty(menu.text) || null != menu.iconBitmap) {
                                        itemText = (TextView) leftView.findViewById(R.id.common_title_bar_horizontal_left_text);
                                        itemImage = (ImageView) leftView.findViewById(R.id.common_title_bar_horizontal_left_image);
                                        leftView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 1:
                                    item = centerView;
                                    if (!TextUtils.isEmpty(menu.text) || null != menu.iconBitmap) {
                                        itemText = (TextView) centerView.findViewById(R.id.common_title_bar_horizontal_center_text);
                                        itemImage = (ImageView) centerView.findViewById(R.id.common_title_bar_horizontal_center_image);
                                        centerView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 2:
                                    item = rightView;
                                    if (!TextUtils.isEmpty(menu.text) || null != menu.iconBitmap) {
                                        itemText = (TextView) rightView.findViewById(R.id.common_title_bar_horizontal_right_text);
                                        itemImage = (ImageView) rightView.findViewById(R.id.common_title_bar_horizontal_right_image);
                                        rightView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }
                            if (null != itemText) {
                                if (!TextUtils.isEmpty(menu.text)) {
                                    itemText.setText(menu.text);
                                    itemText.setTextColor(menu.textColor);
                                    itemText.setVisibility(View.VISIBLE);
                                } else {
                                    itemText.setVisibility(View.GONE);
                                }
                            }
                            if (null != itemImage) {
                                if (null != menu.iconBitmap) {
                                    itemImage.setImageBitmap(menu.iconBitmap);
                                    itemImage.setVisibility(View.VISIBLE);
                                } else {
                                    itemImage.setVisibility(View.GONE);
                                }
                            }
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        DataCollector.getInstance().trackClick(v);
                                    } catch (Throwable t) {
                                    }
                                    mWebCallback.loadUrl("javascript:" + menu.callbackName);
                                }
                            });
                        }
                        // The bar is shown whenever the list is non-empty, even if every slot
                        // stayed hidden.
                        mDelegateFragment.getTitleDelegate().getHorizontalButtonBar().setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    DebugLog.printException(e);
                }
            }
        });
    }

    /**
     * 跳转到视频录制
     */
    private void startVideoRecorder() {
        Intent intent = new Intent();
        intent.setClass(mContext, VideoRecorderActivity.class);
        File file = new File(StoragePaths.mixesHaoImageDir);
        try {
            if (!file.exists()) {
                FileUtils2.mkdirs(StoragePaths.mixesHaoImageDir);
            }
            // The file name is fixed, so every recording reuses the same path. createNewFile does
            // nothing when the file already exists.
            file = new File(StoragePaths.mixesHaoImageDir, "temp.mp4");
            file.createNewFile();
        } catch (IOException e) {
            DebugLog.printException(e);
        }
        intent.putExtra("KEY_SAVE_PATH", file.getPath());
        intent.putExtra("KEY_MAX_DURATION", 5000);
        intent.putExtra("KEY_CAMERA_POSTION", 1);
        // Started from the activity rather than the fragment, so the result with request code 4
        // arrives in the activity's onActivityResult.
        mDelegateFragment.getActivity().startActivityForResult(intent, 4);
    }

    private void updateTitleStatus(String statusJson) {
        try {
            JSONObject jsonObject = new JSONObject(statusJson);
            final String status = jsonObject.optString("status");
            mDelegateFragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The close button shows only for status "1"; the listener is attached either
                    // way.
                    mDelegateFragment.getTitleDelegate().setCloseVisible("1".equals(status));
                    mDelegateFragment.getTitleDelegate().setOnCloseClickListener(new TitleDelegate.OnCloseClickListener() {
                        @Override
                        public void onCloseClick(View view) {
                            mDelegateFragment.finish();
                        }
                    });
                }
            });

        } catch (JSONException e) {
            if (DebugLog.DEBUG) {
                DebugLog.printException(e);
            }
        }
    }

    private void openLink(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String linkUrl = jsonObject.optString("linkUrl");
            // A missing linkUrl passes an empty string through.
            KugouWebUtils.openUrl(mContext, linkUrl);
        } catch (JSONException e) {
            if (DebugLog.DEBUG) {
                DebugLog.printException(e);
            }
        }
    }

    /**
     * 跳转评论相关页面
     *
     * @param json
     */
    public void startCommentRelated(String json) {
        try {
            NavigationUtils.startCommentRelated(mDelegateFragment, new JSONObject(json), "站内H5");
        } catch (JSONException e) {
        }
    }

    /**
     * 跳转到游客页面
     *
     * @param json
     */
    public void jumpToTingGuestFragment(String json) {
        // The trace is sent before parsing and the login check, so it counts every request,
        // including those that stop early.
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.TING_GUEST_PAGE);
        BackgroundServiceUtil.trace(task);
        try {
            JSONObject jsonObject = new JSONObject(json);
            DebugLog.debug("abc-talent", "182 json = " + jsonObject.toString());
            // A missing userid is sent as visitor id 0.
            long userId = jsonObject.optLong("userid", 0);
            int jumpType = jsonObject.optInt("type", 0) ;
            boolean abilityJump = jsonObject.optBoolean("ability_jump", false);
            String source = jsonObject.optString("source", "");
            // Without a logged-in user, the login page opens instead and the guest page is not
            // opened.
            if (!UserPrefs.hasValidUser()) {
                //未登录过去登录页面
                NavigationUtils.startLoginFragment(mContext, "其他");
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("visitor_user_id", userId);
            params.put("key_is_auto_play", false);
            params.put("source", "1");
            Bundle bundle = new Bundle();
            bundle.putBoolean(FlutterContainerFragment.showPlayBarKey,true);
            bundle.putBoolean(FlutterContainerFragment.showTabBarKey,true);
            NavigationUtils.startFlutterWithBundle(com.zaltatro.android.app.remixflutter.FlutterConstants.RouteNames.visitorRoute, params, 0, bundle);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    private boolean isVipOrBuyPage() {//是否是vip页面
        //包括VIP页面和音乐购买页面
        return (mDelegateFragment instanceof VipFelxoWebFragment) || (null != mDelegateFragment && mDelegateFragment.getActivity() instanceof MusicBuyWebActivity);
    }

    /**
     * 跳转到帐号相关页面
     */
    private void jumpToAccountRelateActivity(String data) {
        // 类型：1.首次绑定手机2.修改密码3.绑定邮箱4.手机合并帐号5.申诉6.设置个人信息7.修改个人信息8.用户信息设置
        // 页 9.添加微信好友 10.添加通讯录好友
        int type_int = -1;
        try {
            JSONObject obj = new JSONObject(data);
            type_int = obj.optInt("type", -1);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

        if (type_int == -1) {
            return;
        } else if (type_int == 1) {// 1.绑定手机
            Intent intent = new Intent(mDelegateFragment.getContext(),
                    SetOrBindPhoneActivity.class);
            intent.putExtra("is_jump_once", true);
            intent.putExtra("show_bind_mobile_intro", false);
            mDelegateFragment.getActivity().startActivity(intent);
        } else if (type_int == 2) {// 2.修改密码
            Intent intent = new Intent(mContext, ModifyPasswordActivity.class);
            mDelegateFragment.getActivity().startActivity(intent);
        } else if (type_int == 3) {// 3绑定邮箱
            Intent intent = new Intent(mContext, ModifyOrSetBindEmailActivity.class);
            intent.putExtra("is_jump_once", true);
            mDelegateFragment.getActivity().startActivity(intent);
        } else if (type_int == 4) {// 4手机合并帐号
            MobileEncryptor.startMergeAccount(mDelegateFragment.getActivity(), null);
        } else if (type_int == 5) {// 5申诉
            if (!checkNetWorkAvalid()) {
                return;
            }
            KugouWebUtils.startAppealWebActivity(mDelegateFragment.getActivity(),
                    mContext.getResources().getString(R.string.da), RetrieveByMobileVerdifyActivity.APPEAL_URL);

        } else if (type_int == 6) {// 6.设置个人信息
            DelegateFragment fragment = mDelegateFragment;
            Bundle mArgs = new Bundle();
            mArgs.putInt(UserInfosMainFragment.KEY_PAGE_TYPE, 1);
            FragmentLauncher.startFragmentWithOptions(UserInfosMainFragment.class, mArgs, false, false, true);
        } else if (type_int == 7) {// 7.修改个人信息
            if (!checkNetWorkAvalid()) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mContext, ModifyUserInfoActivity.class);
            mDelegateFragment.getActivity().startActivity(intent);
        } else if (type_int == 8) {// 8.用户信息设置页
            if (!checkNetWorkAvalid()) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mContext, UserAccountSettingActivity.class);
            mDelegateFragment.getActivity().startActivity(intent);
        } else if (type_int == 9) {// 9.添加微信好友，不做处理
            return;
        } else if (type_int == 10) {// 10.通过讯录添加好友
            FragmentLauncher.startFragmentWithOptions(AddFriendFragment.class, null, false, false, true);
        }
    }

    /**
     * 网络检测可用
     *
     * @return false不可用，true可用
     */
    private boolean checkNetWorkAvalid() {
        if (!DisplayUtils.isNetworkAvailable(mDelegateFragment.getActivity())) {
            mDelegateFragment.showToast(R.string.c2a);
            return false;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(mDelegateFragment.getActivity());
            return false;
        }

        return true;
    }

    /**
     * 网络可用加入酷群
     *
     * @return 1加入酷群 0不能直接加入酷群
     */
    private String joinKuqunIfOnline() {
        if (!DisplayUtils.isNetworkAvailable(mDelegateFragment.getActivity())) {
            mDelegateFragment.showToast(R.string.c2a);
            return buildStatusJson(0);
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(mDelegateFragment.getActivity());
            return buildStatusJson(0);
        }

        KuqunCommonNavUtil.openAutoApplyGroup(getSourcePath());
        return buildStatusJson(1);
    }

    /**
     * 组装加入酷群状态Json
     *
     * @param status 1:可以直接加入酷群
     */
    private String buildStatusJson(int status) {
        String result = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("status", status);
            result = obj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 跳转到隐私设置页
     */
    private void jumpToPrivacySetting() {
        Intent intent = new Intent(mContext, PrivacySettingActivity.class);
        intent.putExtra("ENTER_TYPE", "privacy_setting");
        mDelegateFragment.startActivity(intent);
    }

    /**
     * 跳转到酷群相关页面 1.酷群列表 2.酷群详情
     *
     * @param data 包含type\id
     */
    private void jumpToKuqunFragment(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(mDelegateFragment.getActivity())) {
            mDelegateFragment.showToast(R.string.c2a);
            return;
        }

        try {
            JSONObject obj = new JSONObject(data);
            int type = obj.optInt("type");
            if (type == 1) {
                // 1.酷群列表
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(mDelegateFragment.getActivity());
                    return;
                }

                KuqunCommonNavUtil.openMainPage(getSourcePath());

            } else if (type == 2) {
                // 2.酷群详情
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialogByType(mDelegateFragment.getActivity(), 3);
                    return;
                }

                final int id = obj.optInt("id");
                if (id > 0) {
                    new LoginGate().check(mContext, new LoginGate.LoginGateListener() {
                        @Override
                        public void onPass() {
                            String sourcePath = fromSearchBanner ? "/Tunebox搜索" : getSourcePath();
                            KuqunCommonNavUtil.openFragmentWithIndex(mDelegateFragment, id, sourcePath, 102);
                        }
                    });

                }

            } else if (type == 3) {
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(mDelegateFragment.getActivity());
                    return;
                }

                KuqunCommonNavUtil.openDiscoverTab(1, getSourcePath());
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * 组装来源路径：自定义标识 + "/H5" + 页面标识
     */
    private String getSourcePath() {
        Bundle arguments = mDelegateFragment.getArguments();
        String customIdentifier;
        if (arguments == null) {
            customIdentifier = "";
        } else {
            customIdentifier = arguments.getString("key_custom_identifier", "");
        }
        String path = (!TextUtils.isEmpty(customIdentifier)
                ? customIdentifier + (!customIdentifier.endsWith("/") ? "/" : "") : "/") + "H5";
        String identifier = mDelegateFragment.getIdentifier();
        return !TextUtils.isEmpty(identifier) ? path + "/" + identifier : path;
    }

    /**
     * 1-显示加载;2-隐藏加载
     *
     * @param data
     */
    public void loadingStatus(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            final int statusCode = obj.optInt("status");
            final String desc = obj.optString("desc");
            mDelegateFragment.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (statusCode == 1) {
                        mDelegateFragment.showProgressDialog(false, desc);
                    } else if (statusCode == 2) {
                        mDelegateFragment.dismissProgressDialog();
                    }
                }
            });

        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * H5设置购买弹框类型
     *
     * @param data
     */
    public void dialogType(String data) {

        try {
            JSONObject obj = new JSONObject(data);
            String dialogTitle = obj.optString("dialogTitle");
            String dialogDesc = obj.optString("dialogDesc");
            String dialogBtnText = obj.optString("dialogBtnText");
            int id = obj.optInt("id");
            EventBus.getDefault().post(new BuyDialogEvent(id, dialogTitle, dialogDesc, dialogBtnText));

        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * 改变标题 {"title": ""}
     *
     * @param data
     */
    public void changeTitle(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            final String title = obj.optString("title");
            if (!TextUtils.isEmpty(title)) {
                mDelegateFragment.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mDelegateFragment.getTitleDelegate().setTitle(title);
                    }
                });

            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * 获取签名
     *
     * @param data json字符串
     */
    public String getSigns(String data) {
        String returnJson = "";
        if (DebugLog.isDebug) {
            DebugLog.logTag("devlog", data);
        }
        try {
            JSONObject obj = new JSONObject(data);
            int type = obj.optInt("type");
            String returnSign = "";
            String appId = ConfigManager.getInstance().getConfig(AppConstants.APP_ID);
            if (TextUtils.isEmpty(appId)) {
                appId = "1005"; // 默认appid
            }
            String appSecret = ConfigManager.getInstance().getConfig(AppConstants.APP_KEY);
            String clientVer = String.valueOf(DisplayUtils.getVersionCode(mContext));
            String mid = DisplayUtils.getMid(mContext);
            String clientTime = String.valueOf(System.currentTimeMillis() / 1000);

            if (type == 2) {
                String toSignStr = appId + appSecret + clientVer + clientTime;
                returnSign = Md5Utils.getMd5(toSignStr);

            } else if (type == 1) {
                // 对key进行升序排序
                List<String> keys = new ArrayList<>();
                keys.add("appid");
                keys.add("clientver");
                keys.add("mid");
                keys.add("clienttime");
                Iterator<String> it = obj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key.equals("type")) {
                        continue;
                    }
                    keys.add(key);
                }
                Collections.sort(keys);
                StringBuilder sb = new StringBuilder();
                for (String key : keys) {
                    String value = "";
                    if (key.equals("appid")) {
                        value = appId;
                    } else if (key.equals("clientver")) {
                        value = clientVer;
                    } else if (key.equals("mid")) {
                        value = mid;
                    } else if (key.equals("clienttime")) {
                        value = clientTime;
                    } else {
                        value = obj.optString(key);
                    }

                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                    sb.append("&");
                }
                if (sb.charAt(sb.length() - 1) == '&') {
                    sb.deleteCharAt(sb.length() - 1);
                }
                if (DebugLog.isDebug) {
                    DebugLog.logTag("devlog", "type 1: " + sb);
                }
                returnSign = Md5Utils.getMd5(sb.toString() + appSecret);
            } else if (type == 3) {
                // 对key进行升序排序
                List<String> keys = new ArrayList<>();
                JSONObject dataObj = obj.optJSONObject("data");
                Iterator<String> it = dataObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    keys.add(key);
                }
                Collections.sort(keys);
                StringBuilder sb = new StringBuilder();
                for (String key : keys) {
                    String value = dataObj.optString(key);
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                    sb.append("&");
                }
                if (sb.charAt(sb.length() - 1) == '&') {
                    sb.deleteCharAt(sb.length() - 1);
                }
                if (DebugLog.isDebug) {
                    DebugLog.logTag("devlog", "type 1: " + sb);
                }
                returnSign = Md5Utils.getMd5(sb.toString() + appSecret);
            }

            JSONObject jSONObject = new JSONObject();
            jSONObject.put("sign", returnSign);
            jSONObject.put("appid", appId);
            jSONObject.put("clientver", clientVer);
            jSONObject.put("mid", mid);
            jSONObject.put("clienttime", clientTime);
            returnJson = jSONObject.toString();

        } catch (Exception e) {
            DebugLog.printException(e);
        }
        if (DebugLog.isDebug) {
            DebugLog.logTag("devlog", "resultStr: " + returnJson);
        }
        return returnJson;
    }

    private void swipeBackForH5(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            int hasBannerOriginal = obj.optInt("hasBanner");
            double height = obj.optDouble("height", 0D);
            boolean canSwipe = obj.optBoolean("canSwipe");
            int hasBanner = 0;
            if (canSwipe) { // 是否有可滑动的图片
                hasBanner = 1 == hasBannerOriginal ? 1 : 2;
            }

            EventBus.getDefault().postSticky(new SwipeBackEvent(hasBanner, height));
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * 设置快捷方式icon
     */
    private void setShortcutIcon(String data) {
        try {
            JSONObject json = new JSONObject(data);
            json.optString("iconTargetH5PageUrl");
            String iconName = json.optString("iconName");
            String iconImgUrl = json.optString("iconImgSrc");

            com.bumptech.glide.Glide.with(mDelegateFragment)
                    .load(iconImgUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target,
                                boolean isFirstResource) {
                            mDelegateFragment
                                    .showToastText(mDelegateFragment.getContext()
                                            .getString(com.zaltatro.common.R.string.h5_area_shortcut_fail));
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                boolean isFromMemoryCache, boolean isFirstResource) {
                            if (resource == null || resource.isRecycled()) {

                                return true;
                            }
                            Context mContext = mDelegateFragment.getContext();

                            return true;
                        }
                    })
                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    private String handleSettingAction(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            JSONObject dataObj = obj.getJSONObject("data");
            if (dataObj == null) {
                return "";
            }
            int action = obj.optInt("action");
            String name = dataObj.optString("name");
            String encryName = Md5Utils.getMd5(name);
            if (action == 1) {
                SettingPreferences.getInstance().setH5DatacacheValue(encryName, dataObj.optInt("isCancel"));
            } else if (action == 2) {
                return buildSettingTypeJson(encryName);
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

        return "";
    }

    private String buildSettingTypeJson(String name) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("status", 1);
            JSONObject dataObj = new JSONObject();
            int type = SettingPreferences.getInstance().getH5DatacacheValue(name);
            dataObj.put("type", type);
            obj.put("data", dataObj);
            return obj.toString();
        } catch (Exception e) {
            DebugLog.printException(e);
            return "";
        }
    }

    /**
     * 返回前 H5 需要缓存记录路由
     */
    public void savePreReturnPage(String tempData) {
        try {
            JSONObject data = new JSONObject(tempData);
            int isSave = data.optInt("isSave", 1);
            String linkUrl = data.optString("linkUrl");
            String title = data.optString("title");
            int typeOfBackAction = data.optInt("type", 0);
            if (isSave == 1 && !StringUtils.isEmpty(linkUrl)) {
                getGoBackStack().push(linkUrl);
                if (DebugLog.isDebug) {
                    DebugLog.log(TAG, "trace log 分类加入网址：" + linkUrl);
                }
            }
            if (!TextUtils.isEmpty(title)) {
                mDelegateFragment.getTitleDelegate().setTitle(title);
            }
            if (typeOfBackAction == 2) {
                backClickHandler.setMessage(data.optString("msg"));
            }

            if (typeOfBackAction == 3) {
                backClickHandler.setCallbackFunction(data.optString("cb"));
                delegateCallback = mDelegateFragment.getTitleDelegate().getOnBackClickListener();
            } else {
                delegateCallback = null;
            }
            backClickHandler.setBackMode(typeOfBackAction);
            mDelegateFragment.getTitleDelegate().setOnBackClickListener(backClickHandler);

        } catch (JSONException e) {
            backClickHandler.setBackMode(1);
            mDelegateFragment.getTitleDelegate().setOnBackClickListener(backClickHandler);
        }
    }

    public String getCachedTalentInfo(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            long userId = obj.optLong("userid");
            if (UserCenterAbilityFragment.talentInfoCache != null
                    && UserCenterAbilityFragment.talentInfoCache.containsKey(userId)) {
                return UserCenterAbilityFragment.talentInfoCache.get(userId);
            }
            requestUserTalentInfo(userId);

        } catch (Exception e) {

        }
        return "";
    }

    private void requestUserTalentInfo(final long userId) {
        if (!DisplayUtils.isNetworkAvailable(mDelegateFragment.getApplicationContext())) {
            return;
        }

        if (!UserPrefs.isLogin()) {
            return;
        }
        mDelegateFragment.enableRxLifeDelegate();
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchTalentJson((Long) o);
                    }

                    public String fetchTalentJson(Long userId) {
                        try {
                            c.s<ResponseBody> response =
                                    TalentInfoProtocol.request(userId).a();
                            String talentInfoJson = new String(response.d().bytes());
                            JSONObject obj = new JSONObject(talentInfoJson);
                            if (obj.getInt("status") == 1) {
                                JSONObject object = new JSONObject();
                                object.put("status", 1);
                                object.put("json", talentInfoJson);
                                object.put("canJumpSoundEffect", true);
                                DebugLog.logTag("dev-talent-info", "getUserTalentInfo onSuccess talentInfoJson = " + object.toString());
                                return object.toString();
                            }
                        } catch (Exception e) {

                        }
                        return "";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        loadSkillData((String) o);
                    }

                    public void loadSkillData(String json) {
                        if (!TextUtils.isEmpty(json)) {
                            mWebCallback.loadUrl("javascript:KgWebMobileCall.getSkillDataStatus(" + json
                                    + ")");
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) {

                    }
                });
    }

    public void subscribeAudiobook(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            int id = jo.optInt("id");
            String jsonCallbackFunction = jo.optString("name", "");
            AudioBookNavigator.subscribe(mDelegateFragment, jsonCallbackFunction, id);
        } catch (Exception e) {

        }

    }

    public void unsubscribeAudiobook(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            int id = jo.optInt("id");
            String jsonCallbackFunction = jo.optString("name", "");
            AudioBookNavigator.unsubscribe(mDelegateFragment, jsonCallbackFunction, id);
        } catch (Exception e) {

        }
    }

    public void openMasterCollectPage(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            long userId = jo.optLong("userid");
            int collectTotal = jo.optInt("collect_total");
            String username = jo.optString("username", "");
            String photo = jo.optString("photo", "");
            String labelId = jo.optString("auth_info", "");
            SpecialMasterInfo info = new SpecialMasterInfo();
            info.setPhoto(photo);
            info.setUserId(userId);
            info.setUserName(username);
            info.setAuthInfo(labelId);
            String userSignature = jo.optString("user_signature");
            if (!TextUtils.isEmpty(userSignature)) {
                userSignature = userSignature.replace("\\n", "");
                if (!TextUtils.isEmpty(userSignature.trim())) {
                    userSignature = userSignature.trim();
                } else {
                    userSignature = "";
                }
            }
            info.setSignature(userSignature);
            info.setCollectTotal(collectTotal);
            info.setCollectDesc(CountFormatter.format(collectTotal) + "收藏");
            NavigationUtils.openSpecialMasterPlaylist(mDelegateFragment, info,
                    mDelegateFragment != null && mDelegateFragment.getArguments() != null ? mDelegateFragment.getArguments().getInt("extra_from_source", 0) : 0);
        } catch (Exception e) {

        }
    }
    private TitleDelegate.OnBackClickListener mOnBackClickListener;

    /**
     * 打开指定链接里的视频的用户个人中心
     */
    @Override
    public void openVideoUserPage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            UgcUserInfo ugcUserInfo = new UgcUserInfo();
            ugcUserInfo.uid = jsonObject.optLong("uid");
            ugcUserInfo.fansTotal = jsonObject.optInt("fans_total");
            ugcUserInfo.playTotal = jsonObject.optInt("play_total");
            ugcUserInfo.photo = jsonObject.optString("photo");
            ugcUserInfo.userName = jsonObject.optString("username");
            ugcUserInfo.authInfo = jsonObject.optString("auth_info");
            Bundle bundle = new Bundle();
            // Opening your own uid goes to MyVideoMainFragment with dynamic type 0. Other uids
            // open UgcVideoListFragment carrying the parsed user info.
            if (ugcUserInfo.uid == UserPrefs.getValidUserId()) {
                bundle.putLong("userid", UserPrefs.getValidUserId());
                bundle.putInt("dynamic_entry_dynamic_type", 0);
                mDelegateFragment.startFragment(MyVideoMainFragment.class, bundle);
            } else {
                bundle.putLong("userid", ugcUserInfo.uid);
                bundle.putSerializable("bean", ugcUserInfo);
                mDelegateFragment.startFragment(UgcVideoListFragment.class,
                        bundle);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 打开指定链接里的专栏的用户个人中心
     */
    @Override
    public void openArticleUserPage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            UgcUserInfo ugcUserInfo = new UgcUserInfo();
            // Unlike openVideoUserPage, the article payload uses "userid" for the uid and
            // "read_total" for the play total.
            ugcUserInfo.uid = jsonObject.optLong("userid");
            ugcUserInfo.fansTotal = jsonObject.optInt("fans_total");
            ugcUserInfo.playTotal = jsonObject.optInt("read_total");
            ugcUserInfo.photo = jsonObject.optString("photo");
            ugcUserInfo.userName = jsonObject.optString("username");
            ugcUserInfo.authInfo = jsonObject.optString("auth_info");
            Bundle bundle = new Bundle();
            bundle.putLong("userid", ugcUserInfo.uid);
            bundle.putBoolean("isArticle", true);
            bundle.putSerializable("bean", ugcUserInfo);
            if (UserPrefs.getValidUserId() == ugcUserInfo.uid) {
                mDelegateFragment.startFragment(
                        UgcArticleMainFragment.class, bundle);
            } else {
                mDelegateFragment.startFragment(UgcVideoListFragment.class, bundle);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取当前皮肤颜色
     */
    @Override
    public String getSkinColors() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("st", colorToRgba(SkinColorType.SECONDARY_TEXT));
            jsonObject.put("ht", colorToRgba(SkinColorType.HEADLINE_TEXT));
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }

    /**
     * Alpha is written as 0–255, not the 0–1 that CSS uses. Opaque 0xFF336699 gives
     * "rgba(51,102,153,255)".
     */
    private String colorToRgba(SkinColorType colorType) {
        int color = SkinManager2.getInstance().getColor(colorType);
        int alpha = Color.alpha(color);
        String rgbaStr = "rgba(" + Color.red(color) + "," + Color.green(color)
                + "," + Color.blue(color) + "," + alpha + ")";
        return rgbaStr;
    }

    @Override
    public String getWebFragmentsInfo() {
        String jsonString = "";
        try {
            JSONArray jsonArray = new JSONArray();
            List<WeakReference<AbsBaseFlexoWebFragment>> list =
                    FragmentStack.getInstance().getFragments();
            WeakReference<AbsBaseFlexoWebFragment> reference;
            Iterator iterator = list.iterator();

            // Fragments already collected behind their weak references are skipped. An empty stack
            // gives "[]", and any exception gives "", not "[]".
            while (iterator.hasNext()) {
                reference = (WeakReference) iterator.next();
                AbsBaseFlexoWebFragment fragment = reference.get();
                if (fragment != null) {
                    JSONObject jobj = new JSONObject();
                    jobj.put("fragmentHash", fragment.getContainerId());
                    jobj.put("url", fragment.getPageTag());
                    // "title" is left out for fragments that have no title delegate.
                    if (fragment.getTitleDelegate() != null) {
                        jobj.put("title", fragment.getTitleDelegate().getTitleText());
                    }

                    jsonArray.put(jobj);
                }
            }

            jsonString = jsonArray.toString();
        } catch (Exception e) {
            DebugLog.printException(e);
        }

        return jsonString;
    }

    /**
     * web回调前端方法
     */
    public static void notifyReturnStatus(WebViewBridge bridge, String url) {
        try {
            JSONObject result = new JSONObject();
            // Status is always 1. The url is echoed back so the page can match the reply.
            result.put("status", 1);
            result.put("url", url);

            bridge.loadUrl("javascript:KgWebMobileCall.returnStatus(" +
                    result.toString() + ")");
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "javascript:KgWebMobileCall.returnStatus(" +
                        result.toString() + ")");
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * 是否显示右侧分享
     */
    @Override
    public void showHideRightTopShareBar(String webdata) {
        try {
            JSONObject obj = new JSONObject(webdata);
            int ishow = obj.optInt("isShow", 0);
            // getJSONObject throws when "shareInfo" is absent. That skips the preference write for
            // show and hide alike, so the stored value stays as it was.
            JSONObject body = obj.getJSONObject("shareInfo");
            String linkUrl = body.optString("linkUrl");
            String picUrl = body.optString("picUrl");
            String content = body.optString("content");
            String title = body.optString("title");
            StringBuilder builder = new StringBuilder();
            // Stored as "title,content,picUrl,linkUrl", e.g. "T,C,P,L". Hiding stores "" instead.
            builder.append(title).append(",").append(content).append(",").append
                    (picUrl).append(",").append(linkUrl);
            if (ishow == 1) {
                //show
                PreferenceUtils.putString(mDelegateFragment.getActivity(),
                        "kg_felxo_web_fragment_show_hide_share",
                        builder.toString());
            } else {
                //hide
                PreferenceUtils.putString(mDelegateFragment.getActivity(),
                        "kg_felxo_web_fragment_show_hide_share", "");
            }

        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * 控制视频拉起分享
     */
    public void showHideShareForSv(String webData) {
        try {
            JSONObject obj = new JSONObject(webData);
            boolean ishow = obj.optBoolean("isShow");
            // A missing "shareData" throws before the preference write, so no ShareVisibilityEvent
            // is posted either.
            JSONObject body = obj.getJSONObject("shareData");
            if (ishow) {
                PreferenceUtils.putString(mDelegateFragment.getActivity(),
                        "kg_felxo_web_fragment_show_hide_share_for_sv",
                        body.toString());
            } else
                PreferenceUtils.putString(mDelegateFragment.getActivity(),
                        "kg_felxo_web_fragment_show_hide_share_for_sv",
                        "");
            // Posted after the preference write, so listeners that read the preference see the new
            // value.
            EventBus.getDefault().post(new ShareVisibilityEvent(ishow));
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * 电台播放
     */
    public void categoryPlayFM(String webData) {
        // Null or empty input does nothing, with no callback to the page.
        if (!TextUtils.isEmpty(webData)) {
            String sourcepath = mDelegateFragment != null ?
                    mDelegateFragment.getSourcePath() : "";
            try {
                JSONObject json = new JSONObject(webData);
                int fmId = json.optInt("fmId");
                int fmType = json.optInt("fmType");

                String path = SourcePathTracer.getInstance()
                        .append(sourcepath)
                        .append("电台").build();
                // Tapping the channel that is already current toggles it. Playing means pause,
                // paused means resume. Any other state, or another fmId, loads the channel fresh.
                // A missing fmId reads as 0.
                if (PlaybackServiceUtil.isPlayChannelMusic()
                        && PlaybackServiceUtil.isPlaying()
                        && PlaybackServiceUtil.getChannelId() == fmId) {
                    PlaybackServiceUtil.pause(31);
                } else if (PlaybackServiceUtil.isPlayChannelMusic() &&
                        PlaybackServiceUtil.isPaused()
                        && PlaybackServiceUtil.getChannelId() == fmId) {
                    PlaybackServiceUtil.play();
                } else {
                    RadioSongLoader radioSongLoader = new RadioSongLoader
                            (mDelegateFragment, this, path);
                    radioSongLoader.load(null, fmId, fmType, 5);

                }
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
        }
    }



    @Override
    public void categoryPlayMV(String webData) {
        try {
            JSONObject json = new JSONObject(webData);
            String mvHash = json.optString("mvHash");
            String mvFileName = json.optString("mvFilename");
            String mvSinger = json.optString("mvSinger");
            String mvImgUrl = json.optString("mvImgUrl");
            String mvSpecialId = json.optString("mv_special_id");
            String sourcepath = mDelegateFragment != null ?
                    mDelegateFragment.getSourcePath() : "";
            String path = SourcePathTracer.getInstance().append(sourcepath).append("MV").build();
            ArrayList<MV> tmp = new ArrayList<MV>();
            // The fields go into MV setters by this fixed mapping: hash to singer name, file name
            // to genre, singer to song name, image to file name. categoryPlayMVList uses the same
            // mapping.
            MV mv1 = new MV("");
            mv1.setSingerName(mvHash);
            mv1.setGenre(mvFileName);
            mv1.setFileName(mvImgUrl);
            mv1.setSongName(mvSinger);
            mv1.setAlbumId(mvSpecialId);
            tmp.add(mv1);
            MvBatchDownloader downloader = new MvBatchDownloader(mDelegateFragment);
            downloader.playMvList(tmp, path, 0, 0);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * 播放MV列表
     */
    @Override
    public void categoryPlayMVList(String webData) {
        try {
            JSONObject json = new JSONObject(webData);
            int selectedPosition = json.optInt("index");
            JSONArray mvList = json.optJSONArray("mvList");
            // A missing or empty "mvList" starts no playback. "index" defaults to 0 and picks the
            // MV that reorderByIndex puts first.
            if (mvList != null && mvList.length() > 0) {
                ArrayList<MV> mvArrayList = new ArrayList<MV>();
                for (int i = 0; i < mvList.length(); i++) {
                    JSONObject mvObj = mvList.optJSONObject(i);
                    MV mv = new MV(mDelegateFragment.getSourcePath());

                    mv.setGenre(mvObj.optString("name"));
                    mv.setSongName(mvObj.optString("singer"));
                    mv.setSingerName(mvObj.optString("mv_hash"));
                    mv.setFileName(mvObj.optString("pic"));
                    mv.setType(mvObj.optInt("history_heat"));
                    mv.setSizeLow(mvObj.optInt("id"));
                    mv.setAlbum(mvObj.optString("description"));
                    mv.setFilePath(mvObj.optString("publish"));
                    mvArrayList.add(mv);
                }
                String pageTag = mDelegateFragment.getIdentifier();
                // The "未知来源" identifier is passed on as an empty page tag.
                if (!TextUtils.isEmpty(pageTag) && pageTag.equals("未知来源"))
                    pageTag = "";
                MvBatchDownloader downloader = new MvBatchDownloader();
                downloader.playMvListWithHistory(MvBatchDownloader.reorderByIndex(mvArrayList,
                        selectedPosition),
                        mDelegateFragment.getSourcePath(), 0, pageTag,
                        2);
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * 榜单跳转
     */
    @Override
    public void categoryJumpRanklistPage(String webData) {
        try {
            JSONObject json = new JSONObject(webData);
            int rankid = json.optInt("rankId");
            int ranktype = json.optInt("rankType");
            String rankName = json.optString("rankName");
            String rankBannerImg = json.optString("rankBannerImg");
            String rankImage = json.optString("rankImage");
            String rankDesc = json.optString("rankDesc");
            Bundle bundle = new Bundle();
            bundle.putString("rank_name", rankName);
            bundle.putInt("rank_id", rankid);
            bundle.putInt("rank_type", ranktype);
            bundle.putString("rank_description_intro", rankDesc);
            bundle.putString("list_image_url", rankBannerImg);
            bundle.putString("detail_image_url", rankImage);
            // Marks the current fragment's own arguments before navigating, so its identifier
            // reads as the ranking list from now on.
            mDelegateFragment.getArguments().putString("key_custom_identifier", "排行榜");
            mDelegateFragment.startFragment(RankingSongListFragment.class,
                    bundle);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * MV歌单跳转
     */
    @Override
    public void categoryJumpMVlistPage(String webData) {
        try {
            JSONObject json = new JSONObject(webData);
            int mvListId = json.optInt("mvListId");
            String mvListTitle = json.optString("mvListTitle");

            Bundle bundle = new Bundle();
            bundle.putInt("vid", mvListId);
            bundle.putString("title", mvListTitle);
            bundle.putInt("mv_page_entry_key", 1);
            mDelegateFragment.getArguments().putString("key_custom_identifier", "MV歌单");
            // Child mode opens ChildMVPlaybackFragment with the same bundle instead of
            // MVDetailFragment.
            mDelegateFragment.startFragment(ChildModeUtils.isChildModeEnabled() ? ChildMVPlaybackFragment.class : MVDetailFragment.class, bundle);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * 分类标签页跳转
     */
    @Override
    public void categoryJumpCategoryPage(String webData) {
        try {
            JSONObject json = new JSONObject(webData);
            int tagId = json.optInt("tagId");
            int songTagId = json.optInt("songTagId");
            int specialTagId = json.optInt("specialTagId");
            int albumTagId = json.optInt("albumTagId");
            String bannerUrl = json.optString("bannerUrl");
            String tagName = json.optString("tagName");

            Bundle bundle = new Bundle();
            bundle.putString("title_key", tagName);
            bundle.putInt("current_tag_id", tagId);
            bundle.putString("current_banner_url", bannerUrl);
            bundle.putInt("current_song_tag", songTagId);
            bundle.putInt("current_special_tag", specialTagId);
            bundle.putInt("current_album_tag", albumTagId);
            mDelegateFragment.startFragment(TagDetailFragment.class, bundle);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * 为酷群请求参数生成签名，返回带签名的参数 json
     */
    private String enlargeKuqunGroupSign(String wwData) {
        String returnStr = "";
        JSONObject body;
        try {
            if (DebugLog.isDebug)
                DebugLog.debug("kim", "return json:" + wwData);
            body = new JSONObject(wwData);
            String groupid = body.optString("groupid");
            String callback = body.optString("callback");
            String format = body.optString("format");
            String memberId = body.optString("memberid");
            // The signed params and the returned JSON must hold the same keys. groupid and
            // memberid are added to both only when non-empty, while callback and format are always
            // added, even as "". optString yields "" rather than null, which matters because
            // Hashtable rejects null values.
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            if (!TextUtils.isEmpty(groupid))
                params.put("groupid", groupid);
            params.put("callback", callback);
            params.put("format", format);
            if (!TextUtils.isEmpty(memberId))
                params.put("memberid", memberId);
            Long timeStamp = System.currentTimeMillis() / 1000;
            String timeStampStr = timeStamp.toString();
            params.put("_t", timeStampStr);

            // The same timestamp string goes into both the signed params and the returned JSON, so
            // the page sends exactly the values that were signed. Seconds, not millis: 12345678 ms
            // gives "12345".
            String signStr = SecureSignShareUtils.getSign("SIGN_KEY_PLACEHOLDER", params,
                    null);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sign", signStr);
            jsonObject.put("_t", timeStampStr);
            if (!TextUtils.isEmpty(groupid))
                jsonObject.put("groupid", groupid);
            jsonObject.put("callback", callback);
            jsonObject.put("format", format);
            if (!TextUtils.isEmpty(memberId))
                jsonObject.put("memberid", memberId);
            jsonObject.put("version", 2);
            // An empty sign still returns a full JSON with status 0 and the "sign is null" error,
            // so the page can tell a signing failure from a parse failure (which returns "").
            jsonObject.put("status", TextUtils.isEmpty(signStr) ? 0
                    : 1);
            jsonObject.put("error", TextUtils.isEmpty(signStr) ? "sign is null" : "");

            returnStr = jsonObject.toString();
            if (DebugLog.isDebug)
                DebugLog.debug("kim", "return str:" + returnStr);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return returnStr;
    }

    /**
     * 返回是否是第一次进入h5，并附带状态栏和标题栏高度
     */
    @Override
    public String isFirstEnter(String data) {
        String result = "";
        try {
            JSONObject json = new JSONObject(data);
            String url = json.optString("url");
            // The preference key is the raw page url, so each url has its own first-visit flag. An
            // unseen url reads the default 1, and the put below stores 0, so only the first call
            // for a url reports 1.
            int isFirstEnter = PreferenceUtils.getInt(mContext, url, 1);
            JSONObject resultObj = new JSONObject();
            resultObj.put("isFirst", isFirstEnter);
            resultObj.put("statusBarHeight", DisplayUtils.getStatusBarHeight(mContext));
            // The dimension is a float in pixels. The cast truncates it, e.g. 48.75 becomes 48.
            resultObj.put("titleBarHeight", (int) mContext.getResources().getDimension(com.zaltatro.android.remix.R.dimen.oh));
            PreferenceUtils.putInt(mContext, url, 0);// 已经进入过H5，不再是第一次
            result = resultObj.toString();
            if (DebugLog.isDebug) {
                DebugLog.log("tom log: " + result);
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return result;

    }

    /**
     * 前端统计
     */
    @Override
    public void statistics(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int code = json.optInt("id", 0);
            String label = json.optString("name");
            String kv1 = json.optString("category");
            String source = json.optString("source", "");
            String dest = json.optString("dest", "");

            // Event 450 also counts its own occurrences in a preference. The count starts at 0, so
            // the first event stores 1.
            if (code == 450) {
                int higholdcount = 0;
                higholdcount = PreferenceUtils.getInt(mDelegateFragment.getContext(), "kugou_high_listen_select_new_song", 0);
                higholdcount++;
                PreferenceUtils.putInt(mDelegateFragment.getContext(), "kugou_high_listen_select_new_song", higholdcount);
            }

            EasyTraceTask easyTraceTask = null;
            // With no source, the four-argument task is used. Otherwise the source is passed on as
            // well. dest defaults to "" and is always set.
            if (StringUtils.isEmpty(source)) {
                easyTraceTask = new EasyTraceTask(
                        mContext,
                        code,
                        label, kv1);
            } else {
                easyTraceTask = new EasyTraceTask(
                        mContext, code,
                        label, kv1, source);
            }
            easyTraceTask.setDest(dest);

            BackgroundServiceUtil.trace(easyTraceTask);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * 添加高潮挑歌中的歌曲到挑歌历史列表
     */
    @Override
    public void addSongToHistory(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String source = mDelegateFragment != null ?
                    mDelegateFragment.getPreviousSourcePath() : "";

            JSONObject songObj = json;
            String path = SourcePathTracer.getInstance().append(source).build();
            KGSong addSong = new KGSong(path);
            FileNameInfo fileNameInfo = SongHashUtil.parseFileName(StringUtils.filter(songObj.optString("name")));

            addSong.setSourceType(1);
            addSong.setSid(songObj.optLong("sid"));
            addSong.setDisplayName(fileNameInfo.getDisplayName());
            String hashValue = songObj.optString("hash");
            if (hashValue != null) {
                addSong.setHashValue(hashValue.toLowerCase());
                addSong.setHashQuality(300);
            }
            addSong.setSize(songObj.optInt("size"));
            addSong.setExtName(songObj.optString("ext"));
            addSong.setDuration(songObj.optInt("time"));
            addSong.setBitrate(songObj.optInt("bitrate"));
            addSong.setSourceCode("10");
            addSong.setTrac(songObj.optInt("trac"));
            // Hashes are stored lower-case so they match the lower-cased main hash when rows are
            // compared and looked up by hash.
            addSong.setM4aHash(songObj.optString("m4ahash").toLowerCase());
            addSong.setM4aSize(songObj.optInt("m4asize"));
            addSong.setHash320(songObj.optString("320hash").toLowerCase());
            addSong.setSize320(songObj.optInt("320size"));
            addSong.setApeHash(songObj.optString("hash_ape").toLowerCase());
            addSong.setApeSize(songObj.optInt("filesize_ape"));
            addSong.setMvHash(songObj.optString("mvhash").toLowerCase());
            addSong.setVip(songObj.optInt("vip"));
            addSong.setFailProcess(songObj.optInt("fail_process"));
            addSong.setPayType(songObj.optInt("pay_type"));
            addSong.setType(songObj.optString("type"));
            addSong.setAlbumAudioId(songObj.optLong("album_audio_id", 0L));
            addSong.setPrivilege(songObj.optInt("privilege"));
            addSong.setOldCpy(songObj.optInt("old_cpy", -1));
            addSong.setVersionCode(DisplayUtils.getClientVersion());
            MusicFeeUtils.parseFeeInfo(songObj, addSong);

            // Nested so that a missing "privilege", "320privilege" or "sqprivilege" key only skips
            // these detailed privileges. The song is still added, with the single privilege set
            // above.
            try {
                addSong.setPrivileges(songObj.getInt("privilege"), songObj.getInt("320privilege"), songObj.getInt("sqprivilege"));
                DebugLog.trace("jdoe", "privilege:" + songObj.getInt("privilege") + "320privilege:" + songObj.getInt("320privilege") + "sqprivilege:" + songObj.getInt("sqprivilege"));
            } catch (Exception e) {
            }

            addSong.setPic(songObj.optString("pic"));
            Playlist addList = null;
            List<Playlist> playlistList = KGPlayListDao.getPlaylists(-1);
            if (playlistList != null && playlistList.size() > 0) {
                // The history playlist is found only by its exact name. The first match wins.
                for (Playlist playlist : playlistList) {
                    if (playlist.getListName().equals("高潮挑歌历史log")) {
                        addList = playlist;
                        break;
                    }
                }
            }
            // On first use the history playlist is created with list type -1 before any song is
            // added, so the count and insert below always have a list id to use.
            if (addList == null) {
                addList = new Playlist();
                addList.setListName("高潮挑歌历史log");
                addList.setTags("NewSongSelectHistoryFake");
                addList.setListType(-1);
                KGPlayListDao.insertPlaylist(addList, false);
            }
            boolean needUpdatePlayListFirst = false;

            // A song counts as already in history when its hash and audio id match a row of the
            // history playlist. Such a song only has its addtime refreshed and is not added a
            // second time.
            if ((PlaylistSongDao.countSong(addList.getListId(), addSong.getAudioId(), addSong.getHashValue()
                    )) > 0) {
                needUpdatePlayListFirst = true;
            }

            if (!needUpdatePlayListFirst) {
                List songList = new ArrayList<>();
                songList.add(addSong.toMusic());
                CloudMusicUtil.getInstance().favoriteMusics(createInitiator(null), false,
                        songList, addList, false,
                        false, null, NewSongSelectHistoryListFragment.class.getName(),
                        false, mDelegateFragment.getContext().getMusicFeesDelegate(), "其他");
            } else {//update
                ContentValues values = new ContentValues();
                Long addTime = System.currentTimeMillis();
                values.put("addtime", addTime);

                long songId = 0;
                KGMusic music = KGMusicDao.queryMusic(addSong.getHashValue(), addSong.getAudioId());
                if (music != null) {
                    songId = music.getSongId();
                } else {
                    songId = PlaylistSongDao.getSongItem(addList.getListId(), addSong.getAudioId(), addSong.getHashValue()).getMusic().getSongId();
                }

                int updateCount = KGCommonApplication.getContext().getContentResolver().update(PlaylistSongTable.playlistSongUri, values, "songid = ?",
                        new String[]{String.valueOf(songId)});
                if (DebugLog.isDebug)
                    DebugLog.log("tom log 挑歌历史更新歌曲数据addtime:" + updateCount);
            }


        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        // Runs after the catch, so the flag is set to 1 even when the JSON cannot be parsed.
        PreferenceUtils.putInt(mContext, "high_listen_fav", 1);
    }

    private String pendingParam;
    private WebPageCallback pageCallback;
    private boolean loadFinished;
    private TitleDelegate.OnMenuClickListener titleMenuListener;
    /**
     * Forwards bridge URL requests to the page. A request that arrives while no web callback is
     * set is dropped.
     */
    private WebviewDownloadManager.UrlLoadListener loadUrlListener = new WebviewDownloadManager.UrlLoadListener() {
        @Override
        public void onLoadUrl(String url) {
            if (mWebCallback != null) {
                mWebCallback.loadUrl(url);
            }
        }
    };
    private HashMap<Integer, Integer> requestCodeMap = new HashMap<>();

    public void showHideFun(String fun) {
        try {
            JSONObject jsonObject = new JSONObject(fun);
            int history = jsonObject.optInt("history", 0);
            int link = jsonObject.optInt("link", 1);
            int browser = jsonObject.optInt("browser", 1);
            int refresh = jsonObject.optInt("refresh", 1);
            // The four flags are joined as binary digits: history, link, browser, refresh, most
            // significant first. For example history 0, link 1, browser 1, refresh 1 gives "0111",
            // which is 7. Each flag must be 0 or 1. A value of 2 or more is not a binary digit, so
            // parseInt throws, the exception is only logged, and nothing is stored or rebuilt.
            int selectVal = Integer.parseInt(history + "" + link + browser + refresh, 2);
            // A value of 0 means every flag was off, so the whole title bar is hidden, not just
            // the menu.
            if (selectVal == 0) {
                mDelegateFragment.getTitleDelegate().setTitleVisible(false);
            }

            String key = "kg_immersion_web_fragment_show_hide_fun";
            // The presence of "history" selects which preference key stores the mask.
            // setupTitleMenu must then be rebuilt from that same key, so key and storage have to
            // stay in step.
            if (jsonObject.has("history")) {
                PreferenceUtils.putInt(mDelegateFragment.getActivity(),
                        "kg_immersion_web_fragment_show_hide_fun", selectVal);
            } else {
                key = "kg_felxo_web_fragment_show_hide_fun";
                PreferenceUtils.putInt(mDelegateFragment.getActivity(), key, selectVal);
            }

            setupTitleMenu(key);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    protected void setupTitleMenu(String key) {
        List<WebMenuHelper.MenuItem> menuItems = new ArrayList<>();
        int showHideFun = PreferenceUtils.getInt(mDelegateFragment.getActivity(), key, 7);
        // Bit 1 is the refresh flag, bit 2 the browser flag, bit 4 the link (copy URL) flag and
        // bit 8 the history flag, matching the digit order built in showHideFun. The default of 7
        // shows refresh, open-in-browser and copy-link but not history.
        if ((showHideFun & 1) == 1) {
            menuItems.add(new WebMenuHelper.MenuItem(0, com.zaltatro.common.R.string.web_menu_refresh,
                    com.zaltatro.common.R.drawable.svg_kg_common_menu_ic_refresh_playlist));
        }
        if ((showHideFun & 2) == 2) {
            menuItems.add(new WebMenuHelper.MenuItem(1, com.zaltatro.common.R.string.web_menu_out_open_url,
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_menu_bowser));
        }
        if ((showHideFun & 4) == 4) {
            menuItems.add(new WebMenuHelper.MenuItem(2, com.zaltatro.common.R.string.web_menu_copy_url,
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_copy_link));
        }
        if ((showHideFun & 8) == 8) {
            menuItems.add(new WebMenuHelper.MenuItem(3, com.zaltatro.common.R.string.web_menu_history,
                    com.zaltatro.android.remix.R.drawable.ic_web_menu_history));
        }
        // The share entry ignores the key passed in and always reads the flexo share preference.
        // Any non-empty stored string shows it.
        if (!StringUtils.isEmpty(PreferenceUtils.getString(mDelegateFragment.getActivity(), "kg_felxo_web_fragment_show_hide_share", ""))) {
            menuItems.add(new WebMenuHelper.MenuItem(4, com.zaltatro.common.R.string.web_menu_share,
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_share));
        }

        // 如果是sales测试账号，页面右上角添加手动输url的入口
        if (UserPrefs.hasValidUser()) {
            if ("salestester".equalsIgnoreCase(UserPrefs.getUserName())) {
                menuItems.add(new WebMenuHelper.MenuItem(5, com.zaltatro.common.R.string.web_menu_input_url,
                        com.zaltatro.common.R.drawable.svg_kg_common_ic_menu_bowser));
            }
        }
        mDelegateFragment.getTitleDelegate().setListDelegate(new WebMenuHelper().buildMenu(mDelegateFragment, mWebCallback, menuItems));
    }

    private void locateWithDefaults() {
        // With an empty string, the JSON parse in checkPermissionAndLocate fails and the
        // permission request flag stays false. Without permission this path reports "unavailable"
        // to the page and never prompts.
        checkPermissionAndLocate("");
    }

    /**
     * The page receives exactly one KgWebMobileCall.location call per attempt: data when a fix
     * arrives, the null form when permission is missing or denied, or when the fetch fails.
     */
    private void checkPermissionAndLocate(final String str) {
        if (LocationUtils.hasLocationPermission(mDelegateFragment.getApplicationContext())) {
            getLocationInfo(str);
        } else {
            boolean isRequestPermission = false;
            try {
                JSONObject jsonObject = new JSONObject(str);
                isRequestPermission = jsonObject.optInt("is_request_permissions", 0) == 1;
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            if (!isRequestPermission) {
                notifyLocationUnavailable();
                return;
            }
            LocationUtils.requestLocationPermission(mDelegateFragment.getContext(),
                    new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            getLocationInfo(str);
                        }
                    }, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            notifyLocationUnavailable();
                        }
                    }, TAG);
        }
    }

    public void getLocationInfo(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            String address = jsonObject.optString("address");
            // A location is only fetched when the page supplies no address. If an address is
            // given, nothing is sent back at all.
            if (TextUtils.isEmpty(address)) {
                fetchLocation();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            fetchLocation();
        }
    }

    private void fetchLocation() {
        // Permission is checked again because getLocationInfo is public and can be reached without
        // going through checkPermissionAndLocate.
        if (!LocationUtils.hasLocationPermission(mDelegateFragment.getApplicationContext())) {
            notifyLocationUnavailable();
            return;
        }
        final LocationFetcher locationFetcher = new LocationFetcher();
        locationFetcher.setCallback(new LocationModel.LocationCallback() {
            @Override
            public void onLocationResult(LocationModel.LocationData data, int source) {
                if (DebugLog.enabled) {
                    DebugLog.logInfo("alexdev", getLocationJsonStr(data));
                }
                mWebCallback.loadUrl("javascript:KgWebMobileCall.location(" +
                        getLocationJsonStr(data) + ")");
            }

            @Override
            public void onLocationError(int errorCode) {
                notifyLocationUnavailable();
            }
        });
        locationFetcher.start(CellParams.create(TAG));
    }

    private void notifyLocationUnavailable() {
        mWebCallback.loadUrl("javascript:KgWebMobileCall.location(" +
                getLocationJsonStr(null) + ")");
    }

    private String getLocationJsonStr(LocationModel.LocationData data) {
        String str = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // With no data, status is 0 and every field, the string ones included, is the number
            // 0. The page should test status rather than the field types.
            jsonObject.put("status", data == null ? 0 : 1);
            jsonObject.put("latitude", data == null ? 0 : data.latitude);
            jsonObject.put("longitude", data == null ? 0 : data.longitude);
            jsonObject.put("address", data == null ? 0 : data.address);
            jsonObject.put("city", data == null ? 0 : data.city);
            jsonObject.put("province", data == null ? 0 : data.province);
            jsonObject.put("district", data == null ? 0 : data.district);
            jsonObject.put("cityCode", data == null ? 0 : data.cityCode);
            jsonObject.put("country", data == null ? 0 : data.country);
            jsonObject.put("adCode", data == null ? 0 : data.adCode);
            // If building the JSON fails, this returns "", and the page receives location() with
            // no argument.
            str = jsonObject.toString();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return str;
    }

    private void openUrl(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            int ptype = jsonObject.optInt("browser", 0);
            String url = jsonObject.optString("url");

            // A mini-app link takes priority over every browser type, so the "browser" value is
            // ignored for such URLs.
            if (MiniAppLinkHandler.openMiniAppLink(mDelegateFragment, url)) {
                return;
            }

            if (ptype == 1) {
                mWebCallback.openUrlByOuter(str);
            } else if (ptype == 2) {
                mWebCallback.openExternalPage(str);
            } else if (ptype == 3) {
                mWebCallback.openDialogPage(str);
            } else if (ptype == 4) {
                mWebCallback.openFullscreenPage(str);
            } else if (ptype == 5) {
                mWebCallback.openNativePage(str);
            } else if (ptype == 6) {
                openInnerPage(str);
            } else if (ptype == 12) {
                UploadAudioUtils.openUploadAudio(mDelegateFragment, str);
            } else {
                openInnerPage(str);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private void openInnerPage(String str) {
        // The extra flag is only added when true. If re-parsing fails, the unmodified string is
        // still opened.
        if (fromSearchBanner) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                jsonObject.put("fromsearchbanner", fromSearchBanner);
                str = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mWebCallback.openUrlByInner(str);
    }

    @Override
    public String superCall(int cmd) {
        if (DebugLog.enabled) {
            DebugLog.logDebug("samdev", "KugouTingWebLogic-->superCall,cmd=" + cmd);
        }
        String result = "";
        switch (cmd) {
            case 101:
                return getLoginInfo(accessToken);
            case 102:
                callLogin(null);
                break;
            case 103:
                popRegFragment();
                break;
            case 118:
                generateMvCover();
                break;
            case 122:
                return mWebCallback.getKugouInfo();
            case 124:
                return mWebCallback.getSystemInfo();
            case 129:
                return mWebCallback.getAccelerometerInfo();
            case 130:
                return mWebCallback.getGyroscopInfo();
            case 137:
                return woFreeInfo();
            case 139:
                return getWalletBalanceInfo();
            case 144:
                refreshVipInfo();
                break;
            case 145:
                openHistory();
                // no break: falls through to 151
            case 151:
                return chianNetFreeInfo();
            case 157:
                return getSearchKey();
            case 158:
                finishFeedbackFragment();
                break;
            case 165:
                onBuySuccess(null);
                break;
            case 172: {
                Intent intent = new Intent(mDelegateFragment.getContext(), AuthMainActivity.class);
                mDelegateFragment.startActivity(intent);
                break;
            }
            case 176:
                closeDialog();
                break;
            case 180:
                locateWithDefaults();
                // no break: falls through to 196
            case 196:
                resetPageState();
                break;
            case 189:
                return getPlayerStatus();
            case 191:
                return mWebCallback.getOverseas();
            case 199:
                uploadRecording();
                break;
            case 211:
                notifyCallbackReady();
                break;
            case 229:
                uploadVoice();
                break;
            case 231:
                return getStatusBarJson();
            case 240:
                return getAppInfo();
            case 250:
                return getWebFragmentsInfo();
            case 254:
                chooseImage(5);
                break;
            case 259:
                return getPageInitData();
            case 260:
                return getAudioBookBuyUrl();
            case 261:
                postWebEvent();
                break;
            case 262:
                return getEmptyValue();
            case 264: {
                Intent intent = new Intent(mDelegateFragment.getContext(), MediaActivity.class);
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing MediaActivity is
                // brought back and the activities above it are closed, rather than a second one
                // being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mDelegateFragment.startActivity(intent);
                break;
            }
            case 266:
                handleMeetByAccidentCode(cmd);
                break;
            case 267:
                // This is a fixed error message returned as the result of this command, not a
                // value derived from any input.
                return "wrong params\uff08\u53c2\u6570\u9519\u8bef\uff09";
            case 272:
                // The hosting activity is finished only when it is not MediaActivity and either
                // launching is allowed or the mini-app ad is off. Otherwise only this fragment
                // closes. BackToHomeEvent is posted in both cases.
                if (!(mDelegateFragment.getActivity() instanceof MediaActivity) && (!FragmentLauncher.isInMainTask()
                        || !MiniAppAdManager.isAdEnabled(mDelegateFragment.getActivity()))) {
                    mDelegateFragment.getActivity().finish();
                } else {
                    mDelegateFragment.finish();
                }
                EventBus.getDefault().post(new BackToHomeEvent());
                break;
            case 273:
                openAccountPage();
                break;
            case 281:
                handlePendingRequest("");
                break;
            case 287:
                return notifyPendantChanged("");
            case 291:
                openClearCache();
                break;
            case 292:
                openResumePage();
                break;
            case 717:
                return getSelectedText();
            case 729:
                return getPageInfo();
            case 735:
                if (bridgeCallback != null) {
                    bridgeCallback.sendStatusBarHeight();
                }
                break;
            case 740:
                return getInstalledShoppingApps();
            case 742:
                PluginUtil.setFragmentShow(true);
                requestKsToken(0, "", "");
                break;
            case 748:
                return getUploadStatus();
            case 749:
                return closeVipPage();
            case 756:
                FeeV4PlayVideoFragment.start(mDelegateFragment);
                break;
            case 759:
                openVipPage();
                break;
            case 760:
                loadUserAccount();
                // no break: falls through to 788
            case 788:
                return getFeedbackInfo();
            case 761:
                return getVipStatus(CommonEnvManager.isVip() ? "1" : "0");
            case 779:
                return DisplayUtils.getDeviceInfo(mContext);
            case 798:
                EventBus.getDefault().post(new H5PkgEvent());
                break;
            case 800:
            case 809:
            case 810:
                // initWusing may leave the helper null. In that case these three commands return
                // "".
                initWusing();
                if (mWusingHelper != null) {
                    return mWusingHelper.handleAction(cmd);
                }
                break;
            case 802:
                return getLocalSongList();
            case 807:
                return getUserToken();
            case 815:
                return getMiniAppInfo();
            case 818:
                uploadVideo(false);
                break;
            case 819: {
                // The library load runs in the background and is not waited for before the KTV
                // page starts. DeviceCapability.init runs on the calling thread.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        LibraryManager.loadLibrary();
                    }
                });
                DeviceCapability.init();
                Bundle data = new Bundle();
                data.putInt("page_source", 1);
                FragmentStartHelper.startKtvPage(activity, data);
                break;
            }
            case 820:
                return String.valueOf(NetworkSync.getInstance().getSettingFlags());
            case 824:
                loadUserAccount();
                break;
            case 829:
                PostEventFragment.start(mDelegateFragment);
                break;
            case 831:
                startCarrierAuth();
                break;
            case 832:
                dismissPhoneAuth();
                break;
            case 833:
                try {
                    // This always answers {"isSupport":1}. It is "" only if building the JSON
                    // fails.
                    result = new JSONObject().put("isSupport", 1).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            case 835: {
                Bundle data = new Bundle();
                data.putInt("key_entrance_source", 3);
                PlaylistActions.startPostFragment(mDelegateFragment, data);
                PlaylistActions.reportGuideClick("h5");
                break;
            }
            case 844:
                // A one-second debounce. lastClickTime is shared with 845, so either command
                // suppresses the other within that second. Math.abs keeps a backwards clock change
                // from blocking taps indefinitely.
                if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000L) {
                    lastClickTime = System.currentTimeMillis();
                    // The timestamp is updated even when child mode is already on, so a repeat tap
                    // is still debounced.
                    if (!ChildModeUtils.isChildMode()) {
                        ChildModeManager.enterChildMode(mDelegateFragment.getContext(), null);
                    }
                }
                break;
            case 845:
                if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000L) {
                    lastClickTime = System.currentTimeMillis();
                    EventBus.getDefault().post(new ChildModeSwitchEvent(1));
                }
                break;
            case 847:
                EventBus.getDefault().post(new ChildModeCloseEvent());
                break;
            case 857:
                EventBus.getDefault().post(new ChildModeEvent());
                break;
            case 863:
                EventBus.getDefault().post(new GiftUpdateEvent());
                break;
            case 866:
                PostRecordHelper.openRecord(null, mDelegateFragment, "命令号跳转");
                break;
            case 867: {
                Bundle data = new Bundle();
                data.putString("ENTRANCE_SOURCE", "FROM_H5");
                mDelegateFragment.startFragment(PlaylistPostGuideMainFragment.class, data);
                break;
            }
            case 871:
                handleJumpCommand();
                break;
            case 873:
                openSongRecognition();
                break;
            case 881:
                return CommissionHelper.getCommissionCacheInfo();
            case 885:
                openCommissionPage();
                break;
            case 900:
                if (mMusicHelper != null) {
                    mMusicHelper.onRequestCode(cmd);
                }
                // This replies {"status":1} whether or not a helper exists to act on the code,
                // unlike 904, which returns "".
                try {
                    result = new JSONObject().put("status", 1).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            case 904:
                if (mMusicHelper != null) {
                    mMusicHelper.onRequestCode(cmd);
                }
                break;
            case 908:
                postFloatEvent();
                break;
            case 910: {
                String historyJson = MineMiniAppUtils.getInstance().getMineTabCache();
                // The history is pushed to the page only when historyFlag is 1 and a callback
                // exists. It is returned to the caller either way.
                if (historyFlag == 1 && mWebCallback != null) {
                    mWebCallback.loadUrl("javascript:KgWebMobileCall.getHistoryMp(" + historyJson + ")");
                }
                return historyJson;
            }
            case 925:
                openImportPage();
                break;
            case 927:
                // The concatenation turns whatever getValue returns into a string.
                return "" + LoadInfoManager.getInstance().getValue(null);
            case 935:
                return buildStatusJson2(ConfigManager.getInstance().getInt(ConfigKeys.KEY_H5_FEATURE_SWITCH, 1));
            case 1001:
                return getSearchHistory();
            default:
                break;
        }
        return "";
    }

    /**
     * Returns {"status":n}, or "" if the JSON cannot be built.
     */
    private String buildStatusJson2(int status) {
        String status1;
        try {
            status1 = new JSONObject().put("status", status).toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
            status1 = "";
        }
        return status1;
    }

    /**
     * The dialog is shown only if the JSON parses. Missing fields fall back to 0 or "" through the
     * opt getters.
     */
    private void handleTopicRecharge(String json) {
        StoreAlbum storeAlbum;
        try {
            JSONObject jsonObject = new JSONObject(json);
            storeAlbum = new StoreAlbum();
            storeAlbum.topic_id = jsonObject.optInt("topic_id");
            storeAlbum.albumname = jsonObject.optString("name");
            storeAlbum.singername = jsonObject.optString("singer_name_list_str");
            storeAlbum.img = jsonObject.optString("pic");
        } catch (Exception e) {
            e.printStackTrace();
            storeAlbum = null;
        }

        if (storeAlbum != null) {
            // The delegate and its listener are created once and reused on later calls. Progress
            // statuses are forwarded to the page as rechargeTopicRed calls.
            if (ablumStoreHelper == null) {
                ablumStoreHelper = new AlbumGiveDelegate();
                ablumStoreHelper.setShowProgress(true);
                ablumStoreHelper.setListener(new AlbumGiveDelegate.GiveStateListener() {
                    @Override
                    public void onProgress(int i) {
                        JSONObject object = new JSONObject();
                        String value;
                        try {
                            object.put("status", i);
                            value = object.toString();
                        } catch (JSONException e) {
                            DebugLog.logException(e);
                            value = "";
                        }
                        mWebCallback.loadUrl("javascript:KgWebMobileCall.rechargeTopicRed(" + value + ")");
                    }

                    @Override
                    public void onLoaded() {

                    }
                });
            }
            ablumStoreHelper.showGiveDialog(mDelegateFragment, storeAlbum);
        }
    }

    private void showTuhaoPage(String json) {
        int inType;
        try {
            // A missing "type" gives 0, and unparseable input gives -1. The asset page is opened
            // in both cases.
            inType = new JSONObject(json).optInt("type");
        } catch (Exception e) {
            e.printStackTrace();
            inType = -1;
        }
        TuHaoNavigator.openMyAssetMain(mDelegateFragment, inType);
    }

    private void postFloatEvent() {
        EventBus.getDefault().post(new TuHaoEvent());
    }

    private void openSongRecognition() {
        // The static lastFromType is reset before opening, so an earlier value does not carry over
        // into this entry.
        NewAudioIdentifyFragment.sCurrentTab = 0;
        Bundle data = new Bundle();
        data.putString("from_source", "/功能入口/听歌识曲");
        data.putBoolean("show_float_ball_tips", true);
        NavigationMoreUtils.startAudioIdentify(mDelegateFragment, data);
    }

    private void loadUserAccount() {
        // Without a logged-in user there is nothing to refresh. The refresh runs off the calling
        // thread.
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AccountUtils.refreshAccount(true, new ArrayList<>());
            }
        });
    }

    private void finishFragment(DelegateFragment delegateFragment) {
        // When drafts are loaded, only a KGFelxoWebFragment host is finished. Otherwise the
        // gallery picker is opened for the fragment passed in, not for mDelegateFragment.
        if (AlbumDraftManager.getInstance().isLoaded()) {
            if (mDelegateFragment instanceof KGFelxoWebFragment) {
                ((KGFelxoWebFragment) mDelegateFragment).finish();
            }
        } else {
            NavigationUtils.openGalleryPicker(delegateFragment);
        }
    }

    private void uploadAudio(String url) {
        UploadAudioUtils.openSelectAudio(mDelegateFragment.getActivity(), String.valueOf(mDelegateFragment.getContainerId()), url);
    }

    private String prepareAudioUpload(String params) {

        // prepare and startUpload both use the container id as a string, so the two steps refer to
        // the same host.
        UploadAudioUtils.prepare(params, String.valueOf(mDelegateFragment.getContainerId()));
        return UploadAudioUtils.getResult();
    }

    private void showAudioBook(String url) {
        H5JumpHandler.openCategoryPage(mDelegateFragment, url);

    }

    private void handleVipOpen(String json) {
        // With no valid user, nothing happens.
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        // Empty json refreshes the account, the same as type 1. A parse failure also leaves type
        // at 1. Types other than 1 and 2 are ignored.
        if (TextUtils.isEmpty(json)) {
            loadUserAccount();
            return;
        }
        int type = 1;
        try {
            JSONObject object = new JSONObject(json);
            type = object.optInt("type", 1);
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.logInfo("xyz-log", "error:" + e.toString());
            }
            e.printStackTrace();
        }
        if (type == 2) {
            // 刷听书会员
            LBookVipInfoRefresher.refreshLBookVipInfoAsync(true);
        } else if (type == 1) {
            loadUserAccount();
        }
    }

    public void loadCachedPage(String params) {
        boolean isUseCache = false;
        JSONObject jo = null;
        try {
            jo = new JSONObject(params);
            String cb = jo.optString("cb");
            // Only isReShow == 1 selects the cached value. A missing or any other value loads
            // fresh.
            if (jo.optInt("isReShow") == 1) {
                isUseCache = true;
            }
            if (DebugLog.isDebug) {
                DebugLog.logInfo("xyz-log", "cb:" + cb + " isUseCache:" + true);
            }
            TaskSysJsBridge.loadTaskValue(mWebCallback, cb, isUseCache);
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.logInfo("xyz-log", "error:" + e.toString());
            }
            e.printStackTrace();
        }
    }

    private String getV3Info() {
        return getStatus("v3");
    }

    private String getDefaultIdentificationStatus() {
        int type = 0;
        if (DeviceCapability.isX86() || Build.VERSION.SDK_INT < 18) {
            type = 0;
        } else {
            type = 1;
        }
        return getIdentificationStatus(type);
    }

    private void requestKsToken(final int ksType, final String token, final String id) {
        // This is the same condition getDefaultIdentificationStatus uses to report type 0. Keep
        // the two in step, or the page will be offered a check that never starts.
        if (DeviceCapability.isX86() || Build.VERSION.SDK_INT < 18) {
            return;
        }
        // The token fetch runs off the UI thread. handleKsTokenResult moves the result back onto
        // the UI thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FaceInfoFetcher fetcher = new FaceInfoFetcher();
                FaceInfoResult faceInfo = fetcher.fetchFaceInfo(ksType, token, id);
                handleKsTokenResult(faceInfo, ksType, token, id);
            }
        });
    }

    private void handleKsTokenResult(final FaceInfoResult faceInfo, final int ksType, final String token,
                                     final String id) {
        mDelegateFragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The model file is copied on the io scheduler and handled on the main thread. If
                // the copy returns null, a toast is shown and faceModelLoaded stays false.
                if (faceInfo.status == 1 && !TextUtils.isEmpty(faceInfo.bizToken)) {
                    if (DebugLog.isDebug) {
                        DebugLog.logInfo("KS", "requestKSFaceInfo");
                    }
                    rx.Observable.just(0)
                            .map(new rx.functions.Func1() {
                                @Override
                                public Object call(Object integer) {
                                    KSModuleDelegate detector = new KSModuleDelegate();
                                    PluginUtil.setDetector(new KSModuleDelegate());
                                    return detector.copyRawResource(KGCommonApplication.getContext(),
                                            "faceidmodel.bin");
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new rx.functions.Action1<Object>() {
                                @Override
                                public void call(Object o) {
                                    if (o != null) {
                                        faceModelLoaded = true;
                                        PluginUtil.setFragmentShow(true);
                                        PluginUtil.prepareDetect(mDelegateFragment.getActivity(),
                                                faceInfo.bizToken, ksType, token, id);
                                    } else {
                                        ToastUtils.show(KGCommonApplication.getContext(), "加载失败");
                                    }
                                }
                            }, new rx.functions.Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
                } else if (faceInfo.errorCode == 34198) {
                    int ksStatus = ksType == 0 ? 0 : 3;
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.ksmodule.status")
                            .putExtra("KS_STATUS", ksStatus)
                            .putExtra("KS_TYPE", ksType));
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.logWarn("KS请求token失败", "status:" + faceInfo.status);
                    }
                    ToastUtils.showError(mDelegateFragment.getActivity(), "网络请求异常");
                    // Any other failure shows a toast and reports status 0 when ksType is 0,
                    // otherwise 2.
                    int ksStatus = ksType == 0 ? 0 : 2;
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.ksmodule.status")
                            .putExtra("KS_STATUS", ksStatus)
                            .putExtra("KS_TYPE", ksType));
                }

            }
        });

    }

    /**
     * 打开视频选择页面
     */
    private String openVideoSelect(String params) {
        // Reset before parsing, so a parse failure leaves an empty id and the default path below
        // returns without opening anything. Parse errors are swallowed and every field keeps its
        // default.
        callbackId = "";
        int type = 0;
        String url = "";
        String songName = "";
        int selectCount = 0;
        int minDuration = 0;
        try {
            JSONObject jo = new JSONObject(params);
            callbackId = jo.optString("cb");
            url = jo.optString("url");
            type = jo.optInt("type");
            songName = jo.optString("songName");
            minDuration = jo.optInt("minDuration");
            selectCount = jo.optInt("selectCount");
        } catch (Exception e) {
        }
        // Calls within 1000 ms of the last accepted call return "" and do nothing, except type 2,
        // which skips the check. Math.abs also rejects calls when the clock has moved back by less
        // than a second.
        if (type != 2 && Math.abs(System.currentTimeMillis() - lastClickTime) < 1000) {
            return "";
        }
        // Type 2 calls also reach this line, so a type 2 call starts a new one-second window for
        // the calls after it.
        lastClickTime = System.currentTimeMillis();
        if (type == 1) {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            Intent intent = new Intent();
            intent.putExtra("jump_new_page", true);
            intent.putExtra("jump_new_page_url", url);
            intent.putExtra("songName", songName);
            intent.putExtra("minDuration", minDuration);
            intent.putExtra("selectCount", selectCount);
            intent.setClass(mDelegateFragment.getContext(), WebViewSelectVideoActivity.class);
            mDelegateFragment.getActivity().startActivity(intent);
            return "";
        }
        if (type == 2) {
            // The video list is sent at most once per instance. Later type 2 calls return ""
            // without sending it again.
            if (!videoListSent) {
                videoListSent = true;
                String arguments = mDelegateFragment.getArguments().getString("data_video");
                sendVideoListStatus(arguments);
            }
            return "";
        }
        // Type 0 and any type other than 1 or 2 end up here. They need a callback id and open the
        // selector for a result.
        if (TextUtils.isEmpty(callbackId)) {
            return "";
        }
        Intent intent = new Intent();
        intent.setClass(mDelegateFragment.getContext(), WebViewSelectVideoActivity.class);
        intent.putExtra("songName", songName);
        intent.putExtra("minDuration", minDuration);
        intent.putExtra("selectCount", selectCount);
        // Request code 9 identifies this selection when the result returns to the activity.
        mDelegateFragment.getActivity().startActivityForResult(intent, 9);
        return "";
    }

    private void openPostList() {
        mDelegateFragment.startFragment(PostListPostedFragment.class, null);
    }

    private boolean videoListSent;
    private ServiceConnector serviceConnector;
    private HashMap<Integer, Integer> statusMap = new HashMap<>();

    /**
     * 获取反馈信息
     */
    private String getFeedbackInfo() {
        String jsonStr = "";
        try {
            JSONObject json = new JSONObject(FeedBackFragment.getFeedbackParams());
            jsonStr = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug(TAG, "getFeedbackInfo: " + jsonStr);
        }

        return jsonStr;
    }

    private String getSuccessStatus() {
        String ret = "";
        try {
            // Always produces {"status":1}.
            JSONObject object = new JSONObject();
            object.put("status", 1);
            ret = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @param json {isShareToFriend:0或1 是否跳转到分享歌曲 animated:0或1 是否需要执行动画}
     */
    private void closeWithShare(final String json) {
        mDelegateFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no json, animated stays true. With json that lacks "animated", optInt gives
                // 0 and animated becomes false.
                boolean gotoShareSong = false;
                boolean animated = true;
                int isShareToFriend = 0;
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject object = new JSONObject(json);
                        int iAnimated = object.optInt("animated");
                        isShareToFriend = object.optInt("isShareToFriend", 0);
                        gotoShareSong = isShareToFriend == 1;
                        // goto_share_song is put in the bundle only when the json parses.
                        bundle.putBoolean("goto_share_song", gotoShareSong);
                        animated = iAnimated == 1 ? true : false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A share request made while an ad is playing only shows a toast. Nothing is
                // closed.
                if (isShareToFriend == 1) {
                    if (PlaybackServiceUtil.isAdPlaying()) {
                        mDelegateFragment.showToast("广告时间，暂不支持本次操作");
                        return;
                    }
                }
                // The player is shown in place when a delegate exists. Otherwise the activity is
                // finished and the player fragment is launched. With no activity, nothing happens.
                ViewPagerFrameworkDelegate delegate = mDelegateFragment.getDelegate();
                if (delegate != null) {
                    delegate.showPlayerWithArgs(animated, bundle);
                } else if (mDelegateFragment.getActivity() != null) {
                    mDelegateFragment.getActivity().finish();
                    FragmentLauncher.startFragment(PlayerFragment.class, bundle, animated);
                }
            }
        });
    }

    private String getPageInfo() {
        return getPlayStatus3();
    }

    protected String getSelectedText() {
        String strToJs = "";
        // Returns "" unless the host is a KGFelxoWebFragment with non-empty text. Example:
        // {"text":"abc"}.
        if (mDelegateFragment instanceof KGFelxoWebFragment) {
            KGFelxoWebFragment fragment = (KGFelxoWebFragment) mDelegateFragment;
            String selectedText = fragment.getEmptyText();
            if (!TextUtils.isEmpty(selectedText)) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("text", selectedText);
                    strToJs = data.toString();
                } catch (Exception e) {
                }

            }
        }
        return strToJs;
    }

    private String getPageInitData() {
        // Returns "" when there are no arguments or the key is missing.
        if (mDelegateFragment.getArguments() != null
                && mDelegateFragment.getArguments().containsKey("page_init_data")) {
            return mDelegateFragment.getArguments().getString("page_init_data");
        }
        return "";
    }

    private String getInstalledShoppingApps() {
        List<PackageInfo> infos = SecretAccess.getInstalledPackages(8256);
        final String TMALL_ID = "com.tmall.wireless";
        final String TAOBAO_ID = "com.taobao.taobao";
        final String JD_ID = "com.jingdong.app.mall";
        final String PDD_ID = "com.xunmeng.pinduoduo";

        // All four keys start at 0 so the page always receives every key, even when the package
        // list is null. Example: {"tmall":1,"taobao":0,"jd":0,"pdd":0}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("tmall", 0);
            obj.put("taobao", 0);
            obj.put("jd", 0);
            obj.put("pdd", 0);

            if (infos != null) {
                for (PackageInfo info : infos) {
                    if (TMALL_ID.equals(info.packageName)) {
                        obj.put("tmall", 1);
                    } else if (TAOBAO_ID.equals(info.packageName)) {
                        obj.put("taobao", 1);
                    } else if (JD_ID.equals(info.packageName)) {
                        obj.put("jd", 1);
                    } else if (PDD_ID.equals(info.packageName)) {
                        obj.put("pdd", 1);
                    }
                }
            }

        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return obj.toString();
    }

    private void postWebEvent() {
        EventBus eventBus = EventBus.getDefault();
        FlexoEvent webEvent = new FlexoEvent();
        eventBus.post(webEvent);
    }

    private void notifyCallbackReady() {
        // Only a WebCallback can be told it is ready, and the notice is posted to the UI thread.
        if (mWebCallback instanceof WebCallback) {
            final WebCallback callback = (WebCallback) mWebCallback;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    callback.notifyReady();
                }
            };
            mDelegateFragment.runOnUiThread(r);
        }
    }

    private String getStatusBarJson() {
        String height = "";
        try {
            JSONObject object = new JSONObject();
            object.put("status", 1);
            int statusBarHeight = 0;
            int titleHeight = 0;
            // Below KITKAT both heights stay 0, and so do their dp values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
                titleHeight = mContext.getResources()
                        .getDimensionPixelOffset(com.zaltatro.android.remix.R.dimen.oh);
            }
            object.put("statusBarHeight", statusBarHeight);
            object.put("titleBarHeight", titleHeight);
            object.put("dpStatusBarHeight", DisplayUtil.px2dip(KGCommonApplication.getContext(),
                    (float) statusBarHeight));
            object.put("dpTitleBarHeight", DisplayUtil.px2dip(KGCommonApplication.getContext(),
                    (float) titleHeight));
            Resources res = KGCommonApplication.getContext().getResources();
            // "dp" is the display density, sent next to the pixel values.
            object.put("dp", res.getDisplayMetrics().density);
            height = object.toString();

        } catch (Exception e) {
        }

        return height;
    }

    private void postRefreshEvent() {
        EventBus eventBus = EventBus.getDefault();
        AssetDataChangeEvent assetDataChangeEvent = new AssetDataChangeEvent(true);
        eventBus.post(assetDataChangeEvent);
    }

    private void uploadRecording() {
        // This is enabled before bindUntilEvent is used further down the chain.
        mDelegateFragment.enableRxLifeDelegate();
        rx.Observable
                .just(new File(StoragePaths.mixesHaoImageDir, "temp.mp4"))
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object file) {
                        CommentFileUploader.Result a = null;
                        try {
                            FileUploader client = new FileUploader();
                            // An upload exception is logged and turns into a null result.
                            a = client.uploadFile((File) file, "mobileprotected");
                        } catch (Exception e) {

                            DebugLog.printException(e);
                        }
                        return a;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mDelegateFragment.bindUntilEvent(FragmentLifecycleEvent.STOP))
                .subscribe(new rx.Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callbackWithStatus("KgWebMobileCall.kgUploadREC", "0", "");
                    }

                    @Override
                    public void onNext(Object o) {
                        CommentFileUploader.Result result = (CommentFileUploader.Result) o;
                        // Status is sent as the string "1" or "0", not as a number.
                        callbackWithStatus("KgWebMobileCall.kgUploadREC", result.isSuccess() ? "1" : "0", result.url);
                    }
                });
    }

    /**
     * 封装通用结果返回方法
     */
    private void callbackWithStatus(String CallbackName, String status, String url) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", status);
            object.put("url", url);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        // Example: javascript:KgWebMobileCall.kgUploadREC({"status":"1","url":"..."}).
        // CallbackName must be a JS function path, because it is inserted into the script
        // unchanged.
        mWebCallback.loadUrl("javascript:" + CallbackName + "(" + object.toString() + ")");
    }

    public void closeDialog() {
        EventBus.getDefault().post(new BuyDialogEvent(100, "", "", ""));
    }

    /**
     * H5传回购买成功的结果
     */
    public void onBuySuccess(String params) {
        FragmentActivity activity = mDelegateFragment.getActivity();
        // The purchase activities handle success themselves. Any other host gets a broadcast and
        // an asset refresh event instead.
        if (activity != null && activity instanceof MusicBuyWebActivity) {
            ((MusicBuyWebActivity) activity).notifyBuySuccess();
        } else if (activity != null && activity instanceof AudioBookBuyWebActivity) {
            ((AudioBookBuyWebActivity) activity).handleBuySuccess();
        } else {
            BroadcastHelper.sendBroadcast(
                    new Intent("com.zaltatro.android.action.buy_music_success"));
            EventBus.getDefault().post(new AssetDataChangeEvent());
        }
        // The host activity is finished whenever it exists, before params are read. An empty
        // params therefore still closes the page.
        if (activity != null) {
            if (activity instanceof MusicFeesCallback) {
                ((MusicFeesCallback) activity).recordCloseSource("from-h5-cmd->165");
            }
            activity.finish();
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }
        int type = 0;
        try {
            JSONObject json = new JSONObject(params);
            type = json.optInt("type", 0);
            if (DebugLog.isDebug) {
                DebugLog.logInfo("xyz-log", "json:" + params + "type:" + type);
            }
            // Only type 1 posts the close event, and the event carries the activity's hashCode.
            if (type == 1) {
                EventBus.getDefault().post(new VipPageCloseEvent(4, mDelegateFragment.getActivity().hashCode()));
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    private void finishFeedbackFragment() {
        if (mDelegateFragment != null && mDelegateFragment.isAlive()) {
            mDelegateFragment.getActivity().finish();
        }
    }

    private void finishActivitySafely() {
        if (mDelegateFragment == null) {
            return;
        }
        // The whole activity is finished only when it is not a MediaActivity and either the main
        // activity is alive or this is not a mini-app activity. Otherwise only this fragment is
        // removed, without animation.
        if (!(mDelegateFragment.getActivity() instanceof MediaActivity) && (FragmentLauncher.isMainActivityAlive()
                || !MiniAppAdManager.isMiniAppActivity(mDelegateFragment.getActivity()))) {
            mDelegateFragment.getActivity().finish();
        } else {
            mDelegateFragment.finishWithoutAnimation();
        }
    }

    private void handleCloseCommand(String params) {
        int type = 0;
        int isError = 0;
        boolean isStack = false;
        try {
            JSONObject object = new JSONObject(params);
            type = object.optInt("type");
            isError = object.optInt("isError", 0);
            isStack = object.optBoolean("isStack");
        } catch (JSONException e) {

        }
        // The page callback is notified before any closing happens. If parsing fails, it receives
        // type 0 and isError 0.
        if (mDelegateFragment instanceof InterceptWebPageCallback) {
            ((InterceptWebPageCallback) mDelegateFragment).onClosePage(type, isError);
        }
        // isStack takes priority over type.
        if (isStack) {
            mDelegateFragment.finish(true);
            return;
        }
        // Type 1 closes the fragment only. Types 2 and 5 go through finishActivitySafely. Every
        // other type, including 0 and a failed parse, finishes the activity only while the
        // fragment is alive.
        if (type == 1) {
            mDelegateFragment.finishWithoutAnimation();
        } else if (type == 2) {
            finishActivitySafely();
        } else if (type == 5) {
            finishActivitySafely();
        } else {
            finishFeedbackFragment();
        }
    }
    private static final Pattern JS_CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    private boolean statusFlag;
    private boolean listenByH5;
    private String str;
    boolean started = false;

        /**
         * 获取搜索Key
         */
        private String getSearchKey() {
            // Returns "" when there are no arguments or JSON fails; a missing number is written as
            // 0, the Bundle default.
            Bundle arguments = this.mDelegateFragment.getArguments();
            JSONObject jSONObject = new JSONObject();
            if (arguments != null) {
                try {
                    jSONObject.put("keyName", arguments.getString("keyName"));
                    jSONObject.put("searchNumber", arguments.getInt("searchNumber"));
                    return jSONObject.toString();
                } catch (JSONException e) {
                    DebugLog.printException(e);
                    return "";
                }
            }
            return "";
        }

        /**
         * 打开历史列表
         */
        private void openHistory() {
            // The title flag is turned off in this fragment's arguments before the history list is
            // opened.
            this.mDelegateFragment.getArguments().putBoolean("key_identifier_append_title", false);
            this.mDelegateFragment.startFragment(NewSongSelectHistoryListFragment.class, null);
        }

        private String getWalletBalanceInfo() {
            JSONObject json = new JSONObject();
            try {
                //首先判断用户是否已经登录
                boolean hasUser = UserPrefs.isLogin();
                //已登录时请求钱包余额
                if (hasUser) {
                    GetWalletBalanceProtocol getWalletBalanceProtocol = new GetWalletBalanceProtocol();
                    getWalletBalanceProtocol.request(mContext);
                }
                json.put("status", hasUser ? 1 : -1);
                json.put("coin", hasUser ? GetWalletBalanceProtocol.getCoin() : 0);
                json.put("error", "");
            } catch (Exception e) {
                DebugLog.printException(e);
                // Any failure returns "" instead of JSON.
                return "";
            }
            return json.toString();
        }


        /**
         * 打开聊天窗口
         */
        private void openChatWithUser(String json) {
            try {
                JSONObject jObj = new JSONObject(json);
                final long userId = jObj.optLong("user_id", 0);
                final String userPic = jObj.optString("user_pic", "");

                // A missing or non-positive user id opens nothing.
                if (userId > 0) {
                    // The login gate is used only when the user is not logged in and the count
                    // query returns 0 or less; otherwise the chat opens at once.
                    if (!UserPrefs.isLogin() && PlaylistSongDao.getSongCount(-1) <= 0) {
                        new LoginGate().check(mContext, new LoginGate.LoginGateListener() {

                            @Override
                            public void onPass() {
                                openChat(userId, userPic);
                            }
                        });
                    } else {
                        openChat(userId, userPic);
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

        private void openChat(long userId, String userPic) {

            MsgChatDependInfo info = new MsgChatDependInfo(null, userPic, userId, 14);
            Bundle bundle = new Bundle();
            bundle.putSerializable("chat_depend_info", info);
            mDelegateFragment.startFragment(ChatFragment.class, bundle);
        }

        /**
         * Feed返回联通优质资费状态
         */
        public String woFreeInfo() {
            FeedBackWoFreeInfo info = new FeedBackWoFreeInfo();
            String iccid = UnicomSimInfo.getInstance().getCurrentIccid();
            // When a different SIM was saved before, its token is cleared and the current ICCID
            // stored before anything is read, so the page never gets the old SIM's token. An empty
            // saved ICCID skips this step.
            if (!TextUtils.isEmpty(UnicomSimInfo.getInstance().getSavedIccid())
                    && !iccid.equals(UnicomSimInfo.getInstance().getSavedIccid())) {
                UnicomSimInfo.getInstance().setToken("");
                UnicomSimInfo.getInstance().setIccid(iccid);
            }
            UnicomSimInfo sim = UnicomSimInfo.getInstance();
            UnicomFlowManager flow = UnicomFlowManager.getInstance();
            long now = flow.getCurrentTime();
            // Sim mode above 2 refreshes the flow, but only with Unicom permission; otherwise the
            // stored flow is reset. The time is updated in both cases before day and month are
            // read.
            if (DisplayUtils.getSimMode(mContext) > 2) {
                if (UnicomFlowHelper.hasUnicomPermission()) {
                    flow.refreshFlow(now, sim);
                }
            } else {
                flow.resetFlow(sim);
            }
            sim.updateTime(now);
            long day = sim.getDayFlow();
            long month = sim.getMonthFlow();

            info.phoneNum = UnicomSimInfo.getInstance().getPhoneNum();
            info.simno = iccid;
            info.token = UnicomSimInfo.getInstance().getToken();
            info.status = UnicomSimInfo.getInstance().getStatus();
            info.day = day;
            info.month = month;

            info.unitry3days = ConfigManager.getInstance().getInt(AppConstants.UNICOM_TRY_3_DAYS);
            info.oldunitry3days = ConfigManager.getInstance().getInt(AppConstants.OLD_UNICOM_TRY_3_DAYS);

            // King card fields are filled only for king card users; for others they keep the
            // defaults of FeedBackWoFreeInfo.
            if (UserPrefs.isKingCardUser()) {
                KingCardInfo msim = KingCardInfo.getInstance();
                KingCardFlowUpdater msi = new KingCardFlowUpdater();
                if (DisplayUtils.getSimMode(mContext) > 2) {
                    msi.refreshFlow(now, msim);
                } else {
                    msi.resetFlow(msim);
                }
                msim.updateTime(now);
                info.kingDay = msim.getDayFlow();
                info.kingMonth = msim.getMonthFlow();
                info.productId = msim.getProductId();
                info.stateTag = msim.getStateTag();
                info.kingState = msim.isKingState() ? 1 : 0;
            }

            String jsonString = info.toJSONString();
            if (DebugLog.DEBUG) DebugLog.info("kingcard_log", "h5：" + jsonString);

            return jsonString;
        }

        /**
         * 点击开通优质资费返回信息
         */
        public String openWoFree(String json) {
            if (DebugLog.DEBUG) DebugLog.info("kingcard_log", "收到回调jsonString:" + json);

            if (DebugLog.DEBUG)
                DebugLog.debug("dev-unicom-dialog", "收到回调jsonString:" + json);
            FeedBackWoFreeInfo info = FeedBackWoFreeInfo.fromJsonString(json);
            UnicomSimInfo.getInstance().setToken(info.token);

            UnicomFreeEntity entity = new UnicomFreeEntity();
            entity.setCode("000000");
            entity.setStatus(info.status);
            entity.setPhoneNum(info.phoneNum);
            // Product id and state tag are stored only for status 8; the code is always "000000".
            if (info.status == 8) {
                entity.setProductId(info.productId);
                entity.setStateTag(info.stateTag);
            }
            UnicomFlowHelper.saveFreeInfo(UnicomSimInfo.getInstance().getCurrentIccid(), entity);

            if (!TextUtils.isEmpty(info.from)) {
                // Traced only when the page reports it came from the dialog and status is 1.
                if ("from_dialog".equals(info.from)) {
                    if (info.status == 1) {
                        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.OPEN_WO_FREE_FROM_DIALOG));
                    }
                }
            }
            // The page always gets null back from this call.
            return null;

        }


        public String openChinaNetFree(String json) {

            FeedBackChianNetFreeInfo info = FeedBackChianNetFreeInfo.fromJsonString(json);

            TelecomFreeEntity freeEntity = new TelecomFreeEntity();
            freeEntity.setCode("1");
            freeEntity.setStatus(info.status);
            freeEntity.setPhoneNum(info.phoneNum);

            // Saved under the simno sent by the page, not the SIM read on the device.
            FreeInfoStore.save(info.simno, freeEntity, true);
            return null;

        }

        /**
         * 获取双卡信息
         */
        public String getDualSimInfo() {
            JSONObject json = new JSONObject();
            try {
                // Any failure is swallowed and the JSON built so far is returned, e.g. "{}" when
                // the IMSI info cannot be read.
                ImsiInfo imsiInfo = SimInfoProvider.getInstance(KGApplication.getContext()).getSimInfo();
                json.put("imsi0", getOperatorType(imsiInfo.getImsi0()));
                json.put("imsi1", getOperatorType(imsiInfo.getImsi1()));
                json.put("curActive", getOperatorType(TimeWindowUtils.getActiveImsi(imsiInfo)));
                if (DebugLog.DEBUG) DebugLog.info("dev-log", "getDualSimInfo:imsi" + imsiInfo.toString());
            } catch (Exception e) {
            }
            return json.toString();
        }


        /**
         * 保存图片
         */
        private void saveImageFromBase64(String json) {
            boolean status = false;
            String callBack = null;
            try {
                JSONObject rootJson = new JSONObject(json);
                String data = rootJson.optString("imageData");
                callBack = rootJson.optString("callback");
                int index = data.indexOf(";base64,");
                if (index >= 0) {
                    //data:image/jpeg;base64,  需要去掉
                    data = data.substring(index + 8, data.length());
                }
                //Base64 解码
                byte[] bs = UserAccountUrlUtils.decode(data);
                //指定图片地址
                String webKuGouRootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/kugou/";
                // The name uses the current time in milliseconds, so each save gets its own file.
                String path = webKuGouRootPath + "web_" + System.currentTimeMillis() + ".jpg";
                //写入
                boolean b = FileUtils2.writeBytes(path, bs);
                File file = new File(path);
                if (b && file.exists()) {
                    // The media scan broadcast makes the new file show up in galleries; it is sent
                    // only when the write succeeded and the file exists.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    KGApplication.getContext().sendBroadcast(intent);
                    status = true;
                }

            } catch (Exception e) {
                DebugLog.printException(e);
            }
            JSONObject callJson = new JSONObject();
            try {
                callJson.put("status", status ? 1 : 0);
            } catch (JSONException e) {
                DebugLog.printException(e);
            }

            // Runs even when parsing or writing failed, so the page gets status 0; if the JSON
            // itself could not be parsed, callBack is still null and nothing is called.
            callJsCallback(callBack, callJson.toString());

        }

        private void callJsCallback(String callback, String callJson) {
            // Only plain or dotted identifiers such as "cb" or "app.onSaved" pass, so the name is
            // spliced into "javascript:" unchanged; a null, empty or any other value (parentheses,
            // quotes, spaces) means no script is run at all.
            if (callback == null || !JS_CALLBACK_NAME.matcher(callback).matches()) {
                return;
            }
            mWebCallback.loadUrl("javascript:" + callback + "(" + callJson + ")");
        }

        /**
         * 根据某个卡，判断当前是移动卡还是联通卡还是电信卡
         */
        public String getOperatorType(String imsi) {
            // Checked in this order and the first match wins: mobile "1", telecom "3", Unicom "2",
            // none "0".
            if (TimeWindowUtils.isChinaMobile(imsi)) {
                return "1";
            } else if (TimeWindowUtils.isChinaTelecom(imsi)) {
                return "3";
            } else if (TimeWindowUtils.isChinaUnicom(imsi)) {
                //联通卡
                return "2";
            }
            return "0";
        }

        public String chianNetFreeInfo() {
            // Builds the telecom status for the page, using the same refresh-or-reset rule as
            // woFreeInfo but gated on telecom permission.
            FeedBackChianNetFreeInfo info = new FeedBackChianNetFreeInfo();
            TelecomSimInfo sim = TelecomSimInfo.getInstance();
            UnicomFlowManager flow = UnicomFlowManager.getInstance();
            TelecomFlowUpdater tripleSimModule = new TelecomFlowUpdater();
            long now = flow.getCurrentTime();
            if (DisplayUtils.getSimMode(mContext) > 2) {
                if (UnicomFlowHelper.hasTelecomPermission()) {
                    tripleSimModule.refreshFlow(now, sim);
                }
            } else {
                tripleSimModule.resetFlow(sim);
            }
            sim.updateTime(now);

            long remainDay = sim.getDayFlow();
            long remainMonth = sim.getMonthFlow();
            long usedDay = sim.getUsedDayFlow();
            long oldMonth = sim.getUsedMonthFlow();


            String remainDateDay = sim.getDayDate();
            String nowDateDay = sim.getCurrentDayDate();
            // Within the same day the used amount is taken off the stored remainder, e.g. 500
            // remaining and 120 used gives 380; on a new day the stored remainder is reported
            // unchanged.
            long day = TimeWindowUtils.isSameDay(remainDateDay, nowDateDay) ? remainDay - usedDay : remainDay;

            String remainMonthDay = sim.getMonthDate();
            String nowMonthDay = sim.getCurrentMonthDate();
            // Same rule per month: 3000 remaining and 1000 used in the same month gives 2000,
            // otherwise the stored remainder.
            long month = TimeWindowUtils.isSameMonth(remainMonthDay, nowMonthDay) ? remainMonth - oldMonth : remainMonth;


            sim.updateTime(now);

            info.phoneNum = sim.getPhoneNum();
            info.simno = sim.getSimNo();
            info.status = sim.getStatus();
            info.day = day;
            info.month = month;
            return info.toJSONString();
        }

        public AccountPayHelper getUserAccountHelper() {
            // Created on first use and kept for later calls.
            if(accountManager2==null){
                accountManager2 = new AccountPayHelper();
            }
            return accountManager2;
        }

        public void goToPay(String json) {

            if (!TextUtils.isEmpty(json)) {
                Log.d("devpay", json);
                try {
                    JSONObject jSONObject = new JSONObject(json);
                    String type = jSONObject.optString("type", "");
                    String key = jSONObject.optString("key", "");
                    int alipayType = jSONObject.optInt("alipayType", 1);//支付类型，1 代表普通支付；2 代表签约支付
                    int updateVipInfo = jSONObject.optInt("updateVipInfo", 0);
                    if (updateVipInfo == 1) {
                        // These flags are only ever set to true in this class, so once a page asks
                        // for a VIP update it stays set for later results.
                        this.feeInterceptEnabled = true;
                    }
                    int updateVipinfo2 = jSONObject.optInt("updateVipInfo2", 0);
                    if (updateVipinfo2 == 1){
                        this.isPaySubscribed = true;
                    }
                    int payType = jSONObject.optInt("payType", 1);
                    // Pay type 2 starts the account pay flow with the raw type string before the
                    // type-specific payment below; any other value clears the remembered type.
                    if (payType == 2) {
                        this.listenByH5 = true;
                        this.str = type;
                        getUserAccountHelper().startPayFlow(mDelegateFragment, this.str);
                    }else{
                        this.listenByH5 = false;
                        this.str = "";
                    }
                    boolean auto = jSONObject.optInt("autopay", 0) == 1;
                    // An unknown type, or an empty type or key, starts no payment, though the
                    // flags above have already been updated.
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(key)) {
                        if (type.equals("1")) {
                            // 支付宝支付
                            payByAlipay(key, alipayType, auto, new PayResultHandler(this));
                        } else if (type.equals("2")) {
                            UPayAgent
                                    .pay(mDelegateFragment.getActivity(), null, null, key, "00",
                                            new UPayAgent.PayResultCallback() {
                                                @Override
                                                public void onResult(boolean success) {
                                                    // Only failure is reported here; success is expected
                                                    // to come back through another path.
                                                    if (!success) {
                                                        notifyPayStatus("0", "0");
                                                    }
                                                }
                                            });
                        } else if (type.equals("3")) {
                            // 微信支付
                            payByWeChat(key, auto);
                        }
                    }
                } catch (Exception e) {
                    if (DebugLog.DEBUG) {
                        e.printStackTrace();
                    }
                    // Any failure while parsing or dispatching is reported rather than thrown back
                    // to the page.
                    ExceptionReporter.getInstance().report(11568640, e);
                }
            }
        }

        /**
         * 通过支付宝支付
         *
         * @param json 支付宝支付内容
         */
        protected void payByAlipay(final String json, final int alipayType, final boolean auto, final PayResultHandler handler) {
            // Three paths: auto with type 2 signs an agreement, auto with any other type opens the
            // Alipay app by link, and non-auto pays through AlipayHelper with the given handler.
            // All dialog and SDK calls go through the UI thread.
            if (auto) {
                if (alipayType == 2) {
                    this.mDelegateFragment.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlipayHelper().signAgreement(mDelegateFragment.getActivity(), new AlipayHelper.SignCallback() {
                                @Override
                                public void onResult(int requestCode, String msg, Bundle bundle) {
                                    if (requestCode == 9000) {
                                        String source = bundle.getString("alipay_user_agreement_page_sign_response");
                                        try {
                                            JSONObject jsonObject = new JSONObject(source);
                                            int result = jsonObject.getInt("code");
                                            if (result == 10000) {
                                                // The fee intercept event is posted before the page
                                                // is told of success, and only if an earlier goToPay
                                                // asked for a VIP update.
                                                if (feeInterceptEnabled) {
                                                    EventBus.getDefault().post(new FeeInterceptPaySuccessEvent());
                                                }
                                                notifyPayStatus("1", "0");
                                            } else if (result == 60001) {
                                                notifyPayStatus("2", "100009");
                                            } else {
                                                notifyPayStatus("0", "" + UserAccountUtils.getErrorCode(result));
                                            }
                                        } catch (Exception e) {
                                            notifyPayStatus("0", "100013");
                                        }
                                    } else if (requestCode == 4001) {
                                        MessageDialog mgDialog = new MessageDialog(mDelegateFragment.getActivity());
                                        mgDialog.setTitleVisible(false);
                                        mgDialog.setButtonMode(0);
                                        mgDialog.setNegativeHint("我知道了");
                                        mgDialog.setMessage("你暂未安装支付宝客户端，无法使用支付宝支付");
                                        mgDialog.show();
                                    } else if (requestCode == 6001) {
                                        notifyPayStatus("2", "100009");
                                    } else {
                                        notifyPayStatus("0", "" + UserAccountUtils.getErrorCode(requestCode));
                                    }
                                }
                            }, json);
                        }
                    });

                } else {
                    if (AppInstallChecker.isInstalled(mDelegateFragment.getActivity(),
                            "com.eg.android.AlipayGphone")) {
                        Uri uri;
                        String content = "";
                        String appid = "";
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            appid = jsonObject.getString("appid");
                            content = jsonObject.getString("url");
                        } catch (Exception e) {
                            DebugLog.printException(e);
                        }
                        // Without an app id and URL in the JSON, nothing is opened and the page
                        // gets no result.
                        if (!TextUtils.isEmpty(content)) {
                            // The URL is encoded because it is placed as a query value inside the
                            // Alipay link.
                            String link = "alipays://platformapi/startapp?appId=" + appid
                                    + "&url=" + EncodeUtils.urlEncode(content);
                            uri = Uri.parse(link);
                            Intent alipayIntent = new Intent(Intent.ACTION_VIEW, uri);
                            mDelegateFragment.getActivity().startActivity(alipayIntent);
                        }
                    } else {
                        this.mDelegateFragment.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog mgDialog = new MessageDialog(mDelegateFragment.getActivity());
                                mgDialog.setTitleVisible(false);
                                mgDialog.setButtonMode(0);
                                mgDialog.setNegativeHint("我知道了");
                                mgDialog.setMessage("你暂未安装支付宝客户端，无法使用支付宝支付");
                                mgDialog.show();
                            }
                        });

                    }
                }
            } else {
                this.mDelegateFragment.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new AlipayHelper().pay(mDelegateFragment.getActivity(), handler, 1, json);
                    }
                });
            }

        }

        /**
         * 通过微信支付
         *
         * @param json    微信支付内容
         */
        public void payByWeChat(String json, boolean setAuto) {
            // Only the auto path checks that WeChat is installed; the normal path starts the pay
            // activity directly.
            if (setAuto) {
                if (AppInstallChecker.isInstalled(mDelegateFragment.getActivity(),
                        "com.tencent.mm")) {
                    Intent intent = new Intent(mDelegateFragment.getActivity(), WXPayEntryActivity.class);
                    intent.putExtra("pay_app_type", "player2");
                    intent.putExtra("pay_req_json_str", json);
                    intent.putExtra("pay_auto", json);
                    mDelegateFragment.getActivity().startActivity(intent);
                } else {
                    this.mDelegateFragment.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtils.showMessage(mDelegateFragment.getActivity(),
                                    mDelegateFragment.getString(com.zaltatro.common.R.string.dialog_save_title), "请安装微信后使用");
                        }
                    });
                }
            } else {
                Intent intent = new Intent(mDelegateFragment.getActivity(), WXPayEntryActivity.class);
                intent.putExtra("pay_app_type", "player2");
                intent.putExtra("pay_req_json_str", json);
                mDelegateFragment.getActivity().startActivity(intent);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The prepay id is recorded after the activity is started; JSON without it
                    // keeps the previous value.
                    if (jsonObject.has("prepayid")) {
                        this.wxPrepayIds = jsonObject.optString("prepayid", "");
                    }
                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
            }
        }

        public void setWebViewHelperFlag(boolean fla) {
            // The tab bar is created once on first use and reused afterwards.
            if (webViewHelper == null) {
                webViewHelper = new TitleTabBar(
                        mDelegateFragment, mWebCallback);
            }
            webViewHelper.setBarVisible(fla);
        }

        /**
         * tab切换
         */
        public void setWebViewTab(final int index,
                                  final boolean isFromJavaSelf) {
            // Does nothing until setWebViewHelperFlag has created the tab bar.
            if (webViewHelper != null) {
                this.webViewHelper.selectTab(index, isFromJavaSelf);
            }
        }

        private void switchTabFromJson(final String jsonStr) {
            try {
                final JSONObject rootJson = new JSONObject(jsonStr);
                final int type = rootJson.optInt("type");
                final int current = rootJson.optInt("tab", -1);
                // Only load_url 1 marks the switch as coming from Java itself; a missing key
                // counts as false.
                final boolean isScrollFromH5 = rootJson.optInt("load_url", -1) == 1 ? true
                        : false;
                // JSON is parsed on the calling thread and only the view changes run on the UI
                // thread.
                this.mDelegateFragment.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Type 1 shows the tabs and any other type hides them; a tab is selected
                        // only for type 1 with a tab index of 0 or more.
                        setWebViewHelperFlag(type == 1);
                        if (type == 1 ) {
                            if(current >= 0){
                                setWebViewTab(current, isScrollFromH5);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        // 内嵌页点击注册
        public void popRegFragment() {

            // The network is checked first and shows a toast; online state second and shows the
            // offline dialog.
            if (DisplayUtils.isNetworkAvailable(mContext)) {
                if (EnvManager.isOnline()) {
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("devreg", "内嵌页点击注册");
                    }
                    // The title is recorded before registration opens so the page can come back to
                    // it.
                    mIKGFlexoWebEvent.recordTitle(mDelegateFragment.getTitleDelegate().getTitleText());
                    Intent intent = new Intent(mContext, KgUserLoginAndRegActivity.class);
                    intent.putExtra("activity_index_key", 18);
                    intent.putExtra("from_flexoweb_key", true);
                    intent.putExtra("title_from_flexoweb_key", mDelegateFragment.getTitleDelegate().getTitle());
                    intent.putExtra("title_key", mContext.getString(com.zaltatro.common.R.string.user_register));
                    mDelegateFragment.startActivity(intent);
                } else {
                    DisplayUtils.showOfflineDialog(mContext);
                }
            } else {
                mDelegateFragment.showToast(com.zaltatro.android.remix.R.string.c2a);
            }
        }
    public boolean flag = false;

    public String callLogin(String args) {
        if (DebugLog.isDebug) {
            DebugLog.debug("WebLogin", "内嵌页点击登录");
        }
        NavigationUtils.startLoginFragment(mContext, "手动登录");
        return "";
    }

    /** The login token encrypted with the page's random key, as encryptData encrypts for the server. */
    private String encryptToken(String randomKey, String token) {
        return ParamEncryptor.encrypt(token, randomKey);
    }

    public String getLoginInfo(String randomKey) {
        final FeedBackLoginInfo feedBackLoginInfo = new FeedBackLoginInfo();
        UserInfo2 userInfo2 = UserPrefs.getLoginUserInfo();
        if (userInfo2.userId != 0) {
            feedBackLoginInfo.setStatus(1);
            feedBackLoginInfo.setKugouId(userInfo2.userId);
            feedBackLoginInfo.setUserName(CommonEnvManager.getUserName());
            feedBackLoginInfo.setNickName(CommonEnvManager.getNickName());
            feedBackLoginInfo.setKey(encryptToken(randomKey, userInfo2.token));
            feedBackLoginInfo.setMail(PreferenceManager2.getInstance().getEmail());
            feedBackLoginInfo.setPhone(CommonEnvManager.getBoundPhone());
            feedBackLoginInfo.setPhoto(UserPrefs.getAvatarUrl());
            feedBackLoginInfo.setIsVIP(CommonEnvManager.isVip() ? 1 : 0);
            feedBackLoginInfo.setWechat(com.zaltatro.common.useraccount.AccountManager.getWeChatOpenId());
            feedBackLoginInfo.setUserLabel(UserLabelManager.getInstance().getUserLabelText());
        } else {
            feedBackLoginInfo.setStatus(0);
            feedBackLoginInfo.setKugouId(0L);
            feedBackLoginInfo.setUserName("");
            feedBackLoginInfo.setNickName("");
            feedBackLoginInfo.setKey("");
            feedBackLoginInfo.setMail("");
            feedBackLoginInfo.setPhone("");
            feedBackLoginInfo.setPhoto("");
            feedBackLoginInfo.setIsVIP(0);
            feedBackLoginInfo.setWechat("");
            feedBackLoginInfo.setUserLabel("");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", feedBackLoginInfo.getStatus());
            jsonObject.put("kugouID", feedBackLoginInfo.getKugouId());
            jsonObject.put("nickName", feedBackLoginInfo.getNickName());
            jsonObject.put("userName", feedBackLoginInfo.getUserName());
            jsonObject.put("token", feedBackLoginInfo.getKey());
            jsonObject.put("photo", feedBackLoginInfo.getPhoto());
            jsonObject.put("mail", feedBackLoginInfo.getMail());
            jsonObject.put("isVIP", feedBackLoginInfo.getIsVIP());
            jsonObject.put("phone", feedBackLoginInfo.getPhone());
            jsonObject.put("wechat", feedBackLoginInfo.getWechat());
            jsonObject.put("userLabel", feedBackLoginInfo.getUserLabel());
            jsonObject.put("appid", ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID));
            jsonObject.put("uniqid", PreferenceManager2.getInstance().getUniqueId());
            int musicType = UserPrefs.getMType();
            // 环境中没有类型时使用本地保存的类型
            if (0 == musicType) {
                musicType = PreferenceManager2.getInstance().getMusicPackType();
            }

            if (musicType > 0 && musicType < 5) {
                int downlimit = CommonEnvManager.getDownloads();
                if (downlimit <= 0) {
                    downlimit = PreferenceManager2.getInstance().getDownloads();
                }
                jsonObject.put("downloads", downlimit);
                jsonObject.put("package", 1);
                jsonObject.put("musicType", musicType);

            } else {
                jsonObject.put("downloads", CommonEnvManager.getDownloads());
                jsonObject.put("package", 0);
            }
            jsonObject.put("coupon_batch_number", ListenBookTicketUtils.getFeeConfig());
            jsonObject.put("download_coupon_batch_number", MusicFeeUtils.getMusicFeeConfigText());
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return jsonObject.toString();
    }

    /**
     * 播放 MV
     */
    public void playMvByWeb(String args) {
        if (!TextUtils.isEmpty(args)) {
            try {
                ArrayList<MV> mList = new ArrayList<MV>(0);
                JSONObject josnObj = new JSONObject(args);
                JSONArray mvInfoArray = new JSONArray(josnObj.getString("info"));
                int len = mvInfoArray.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        JSONObject infoObj = mvInfoArray.getJSONObject(i);
                        String path = "/内嵌页/" + getIdentifier();
                        MV mv = new MV(path);
                        mv.setFileName(infoObj.getString("filename"));
                        mv.setSingerName(infoObj.getString("singername"));
                        mv.setHash(infoObj.getString("hash"));
                        mv.setThumbnail(infoObj.getString("imgurl"));
                        mList.add(mv);
                    }
                }
                if (mList.size() > 0) {
                    MvPlayHelper.openMvList(mList, "/内嵌页/" + getIdentifier(), 0, -1);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 播放电台
     */
    public void playRadio(String args) {
        if (!TextUtils.isEmpty(args)) {
            String sourcePath = "";
            if (null != mDelegateFragment) {
                sourcePath = mDelegateFragment.getSourcePath();
            }
            try {
                JSONObject josnObj = new JSONObject(args);
                int fmID = josnObj.getInt("fmID");
                int fmType = josnObj.getInt("fmType");
                String sb = SourcePathTracer.create()
                        .append(sourcePath).append("电台").build();
                RadioSongLoader radioLoader = new RadioSongLoader(mDelegateFragment, this, sb);
                radioLoader.load(null, fmID, fmType, 5);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 下载歌曲
     */
    public void downloadMusic(String args) {
        if (TextUtils.isEmpty(args)) {
            return;
        }
        final List<KGMusic> kgSongs = parseKGSongs(args, true);
        boolean showSelectDlg = true;
        //是否使用下载券的开关
        boolean isUseDownloadCoupon = false;
        try {
            JSONObject josnObj = new JSONObject(args);
            if (josnObj.has("showSelectDlg")) {
                showSelectDlg = josnObj.optBoolean("showSelectDlg", true);
            }
            if (josnObj.has("useDownloadCoupon")) {
                isUseDownloadCoupon = josnObj.optBoolean("useDownloadCoupon", false);
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        if (null == kgSongs) {
            return;
        }
        for (KGMusic item : kgSongs) {
            item.setSourceCode(2730);
        }
        final String save_path = "/mixes/down_c/default/";
        String root_save_path = DownloadPaths.getFullPath(save_path);

        DownloadTraceModel model = new DownloadTraceModel();
        model.setSelectMode(kgSongs.size() == 1 ? DownloadTraceTypes.EasyTraceSourceType.Single : DownloadTraceTypes.EasyTraceSourceType.Mutil);
        model.setMediaType("单曲");
        model.setExtraInfo("下载弹窗");
        model.setItemType(kgSongs.size());
        int mOuterPGC = -1;
        if (mDelegateFragment != null) {
            mOuterPGC = PgcUtils.parsePgc(mDelegateFragment.getPagePath());
        }
        if (mOuterPGC > 0) {
            model.setOuterPgc(mOuterPGC);
        }
        if (kgSongs.size() > 0) {
            model.setSongSource(kgSongs.get(0).getSongSource());
        }
        if (kgSongs.size() > 0 && mDelegateFragment != null) {
            if (isUseDownloadCoupon) {//用券下载需求
                if (DebugLog.isDebug) {
                    DebugLog.info("trace-log-download", "isUseDownloadCoupon");
                }
                //下载券只支持单首下载,传入的歌曲数量超过一首时不触发下载
                if (kgSongs.size() == 1 && kgSongs.get(0) != null && !TextUtils.isEmpty(kgSongs.get(0).getDownloadCouponId())) {
                    VipBuyEvent vipBuyEvent = new VipBuyEvent(
                            getKGSongArray(kgSongs)[0], model, (short) 1);
                    EventBus.getDefault().post(vipBuyEvent);
                }

            } else {
                if (showSelectDlg) {
                    mDelegateFragment.downloadMusicWithSelector(getKGSongArray(kgSongs), root_save_path, model);
                } else {
                    KGFile kgSong = kgSongs.get(0).toKGFile(com.zaltatro.common.entity.QualityLevel.QUALITY_LOW);
                    FileHolder holder = new FileHolder(
                            com.zaltatro.common.filemanager.entity.FileHolderType.FILE_HOLDER_TYPE_MUSIC_EXT.getId(),
                            com.zaltatro.common.filemanager.entity.FileHolderType.FILE_HOLDER_TYPE_MUSIC_EXT.getName());
                    DownloadManager2.addListener(com.zaltatro.common.filemanager.entity.FileHolderType.FILE_HOLDER_TYPE_MUSIC_EXT
                            .getId(), new DownloadStateCallback(), true);
                    KGDownloadJob job = DownloadManager2.download(kgSong, holder, true);
                    if (DebugLog.isDebug) {
                        DebugLog.info(TAG, "job:" + job);
                    }
                }

            }
        }
    }

    /**
     * 获取页面路径，参数非负时追加在末尾
     *
     * @param filteredAlbumType
     * @return
     */
    private String getPagePath(int filteredAlbumType) {
        if (mDelegateFragment != null) {
            String pagePath = mDelegateFragment.getPagePath();
            if (filteredAlbumType >= 0) {
                pagePath = pagePath + "," + filteredAlbumType;
            }
            return pagePath;
        }
        return "82";
    }

    /**
     * 立即播放
     */
    public void playNetMusicAndClearQueue(String args) {
        if (TextUtils.isEmpty(args)) {
            return;
        }
        List<KGMusic> kgSongs = inflateKGSong(args);
        if (null != kgSongs && kgSongs.size() > 0) {
            boolean isSameSong = PlaybackServiceUtil.comparePlaySongAndInputSong(kgSongs.get(0));
            if (isSameSong) {// 如果是同一首歌，直接播放或暂停，不需要去改变队列
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause(32);
                } else {
                    PlaybackServiceUtil.play();
                }
            } else {
                PlaybackServiceUtil.playAll(mContext, getKGSongArray(kgSongs), 0, -3L,
                        createInitiator("82"), mDelegateFragment.getContext().getMusicFeesDelegate());
            }
        }

    }

    /**
     * 添加到下一首
     */
    public void insertMusic(String args) {
        if (TextUtils.isEmpty(args)) {
            return;
        }
        List<KGMusic> kgSongs = inflateKGSong(args);
        if (null != kgSongs && kgSongs.size() > 0) {
            PlaybackServiceUtil.insertPlay(mContext, getKGSongArray(kgSongs),
                    false, createInitiator("82"), mDelegateFragment.getContext().getMusicFeesDelegate());
        }
    }

    /**
     * 添加到下一首并播放
     */
    public void insertAndPlay(String args) {
        if (TextUtils.isEmpty(args)) {
            return;
        }
        List<KGMusic> kgSongs = inflateKGSong(args);
        if (kgSongs != null && kgSongs.size() > 0) {
            if (kgSongs.size() == 1) { //只有一首歌的情况，先查找当前播放队列中是否已存在，如果存在则直接播放此歌曲，如果不存在则插队播放
                KGMusic newSong = kgSongs.get(0);
                if (newSong == null) return;
                String hashOfNewSong = newSong.getHash(); //获取歌曲hash
                long mixIdOfNewSong = newSong.getMixId(); //获取歌曲mixId
                KGMusicWrapper[] kgMusicWrappers = PlaybackServiceUtil.getQueueWrapper();
                int curIndex = PlaybackServiceUtil.getPlayPos();
                int index = -1;
                if (kgMusicWrappers != null) {
                    for (int i = 0; i < kgMusicWrappers.length; i++) {
                        KGMusicWrapper entity = kgMusicWrappers[i];
                        if (entity != null) {
                            if (TextUtils.equals(hashOfNewSong, entity.getHash()) || (mixIdOfNewSong == entity.getMixId())) {
                                index = i;
                                break;
                            }
                        }
                    }
                }
                String logStr = "newInsertPlay - hash: " + hashOfNewSong + ", mixId: " + mixIdOfNewSong + ", curIndex: " + curIndex + ", index: " + index + ". ";
                if (index >= 0) {
                    if (index == curIndex) {//如果是当前播放中的歌曲，直接重新播放
                        PlaybackServiceUtil.replayCurrent();
                        if (DebugLog.isDebug) {
                            DebugLog.debug(TAG, logStr + "replayCurrent");
                        }
                    } else {
                        PlaybackServiceUtil.playByIndex(index);
                        if (DebugLog.isDebug) {
                            DebugLog.debug(TAG, logStr + "openByIndex");
                        }
                    }
                } else {
                    PlaybackServiceUtil.insertPlay(mContext, new KGMusic[]{newSong}, true, createInitiator("82"), mDelegateFragment.getContext().getMusicFeesDelegate());
                    if (DebugLog.isDebug) {
                        DebugLog.debug(TAG, logStr + "insertPlay");
                    }
                }
            } else {//(kgSongs.size() > 1)
                PlaybackServiceUtil.insertPlay(mContext, kgSongs.toArray(new KGMusic[0]), true, createInitiator("82"), mDelegateFragment.getContext().getMusicFeesDelegate());
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "newInsertPlay - kgSongs.size(): " + kgSongs.size() + ", insertPlay");
                }
            }
        }
    }

    /**
     * 添加到列表
     */
    public void addToPlaylist(String args) {
        if (TextUtils.isEmpty(args)) {
            return;
        }
        List<KGMusic> kgSongs = inflateKGSong(args);
        if (null != kgSongs && kgSongs.size() > 0) {
            com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2.getInstance().addToPlaylist(mDelegateFragment.getContext(), createInitiator((String) null), kgSongs, -2L, null, "");
        }
    }

    private List<KGMusic> inflateKGSong(String args) {
        return parseKGSongs(args, false);
    }

    /**
     * 解析json获取歌曲对象
     */
    private List<KGMusic> parseKGSongs(String args, boolean isDownload) {
        if (TextUtils.isEmpty(args)) {
            return null;
        }
        String sourcePath = "";
        if (mDelegateFragment != null) {
            sourcePath = mDelegateFragment.getSourcePath();
        }
        try {
            final JSONObject josnObj = new JSONObject(args);
            final JSONArray songInfoArray = new JSONArray(josnObj.getString("info"));
            final List<KGMusic> list = new ArrayList<KGMusic>(0);
            int len = songInfoArray.length();

            String isFromH5PageUrl = josnObj.optString("isFromH5PageUrl");
            String sendKPISource = josnObj.optString("sendKPISource");
            int sourceId = josnObj.optInt("sourceId", -1);
            if (isDownload && sourceId != -1) {
                CommonEnvManager.setSourceId(sourceId);
            } else {
                CommonEnvManager.setSourceId(2006);
            }
            //解析当前类型
            parseCurrentType(sendKPISource);
            String belong = "";
            if (!TextUtils.isEmpty(isFromH5PageUrl)) {
                String[] split = isFromH5PageUrl.split("/");
                if (null != split && split.length > 0) {
                    for (int i = split.length - 1; i >= 0; i--) {
                        if (!TextUtils.isEmpty(split[i])) {
                            belong = split[i];
                            break;
                        }
                    }
                }
                if (belong.contains("歌单")) {
                    belong = "歌单";
                } else if (belong.contains("专辑")) {
                    belong = "专辑";
                } else if (belong.contains("排行榜")) {
                    belong = "排行榜";
                }
                sourcePath = SourcePathTracer.create().
                        append(sourcePath).
                        append(belong).build();
            }
            final int specialID = josnObj.optInt("specialId");
            final String global_collection_id = josnObj.optString("global_collection_id");
            String listName = null;
            if ("歌单".equals(belong) || "专辑".equals(belong)) {
                listName = josnObj.optString("listName");
            }
            if (len <= 0) {
                return null;
            }
            for (int i = 0; i < len; i++) {
                JSONObject songObj = songInfoArray.getJSONObject(i);
                final KGMusic song = new KGMusic();

                String sourceType = parseSourceType(sendKPISource);
                song.setSourceType(Integer.parseInt(sourceType));

                String filename = "";
                if (songObj.has("filename")) {
                    filename = songObj.getString("filename");
                    filename = StringUtils.normalizeName(filename);
                }
                FileNameInfo songNameInfo = SongHashUtil.parse(filename);
                song.setSingerName(songNameInfo.getSingerName());
                song.setSongName(songNameInfo.getSongName());
                if (songObj.has("filesize")) {
                    song.setFileSize(songObj.getLong("filesize"));
                }
                if (songObj.has("hash")) {
                    String hashRatesStr = songObj.getString("hash");
                    song.setHash(hashRatesStr);
                }
                song.setFromType(300);
                if (songObj.has("bitrate")) {
                    song.setBitrate(songObj.getInt("bitrate"));
                }
                if (songObj.has("duration")) {
                    song.setDuration(songObj.getLong("duration") * 1000);
                }
                if (songObj.has("mvhash")) {
                    song.setMvHash(songObj.getString("mvhash"));
                }

                song.setM4aSize(songObj.optInt("m4afilesize"));
                if (songObj.has("320hash")) {
                    song.setHqHash(songObj.getString("320hash"));
                }
                if (songObj.has("320filesize")) {
                    song.setHqSize((long) songObj.getInt("320filesize"));
                }

                if (songObj.has("sqhash")) {
                    song.setSqHash(songObj.getString("sqhash"));
                }

                song.setSqSize(songObj.optInt("sqfilesize"));
                song.setFeeType(songObj.optInt("feetype"));

                song.setAlbumId(songObj.optString("album_id"));
                song.setAlbumSource(josnObj.optInt("album_source"));
                song.setDownloadCouponId(songObj.optString("download_coupon_id"));
                song.setAudition(songObj.optInt("audition"));
                if (songObj.has("mixId")) {
                    song.setMixId(songObj.optLong("mixId"));
                }
                if (currentType == 24) {
                    song.setListId(josnObj.optInt("listId"));
                }

                song.setQualityFlag(16);
                song.setSourcePath(sourcePath);
                song.setSpecialId(specialID);
                song.setGlobalCollectionId(global_collection_id);
                switch (currentType) {
                    case 2:// 歌单
                        song.setListName(listName);
                        song.setPlaylistSource(1013);
                        break;
                    case 24:// 专辑
                        song.setListName(listName);
                        song.setPlaylistSource(1017);
                        break;
                }
                if (TextUtils.isEmpty(sendKPISource) && 1 == josnObj.optInt("type")) {
                    song.setListName(listName);
                    song.setPlaylistSource(1013);
                }

                try {
                    int price_128 = songObj.optInt("privilege");
                    int price_320 = songObj.optInt("320privilege");
                    int price_flac = songObj.optInt("sqprivilege");
                    song.setPrivileges(price_128, price_320, price_flac);
                    if (DebugLog.isDebug) {
                        DebugLog.info("inflateKGSong", "privilege:" + song.getPrivilege());
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.error("inflateKGSong", Log.getStackTraceString(e));
                    }
                }

                MusicFeeUtils.applyFeeInfo(songObj, song);

                list.add(song);
            }
            return list;
        } catch (Exception e) {
            DebugLog.printException(e);
        }

        return null;
    }

    public String parseSourceType(String sendKPISource) {
        if (TextUtils.isEmpty(sendKPISource)) {
            return "3";
        }
        if ("single".equals(sendKPISource)) {
            return "3";
        } else if ("album".equals(sendKPISource)) {
            return "4";
        } else if ("special".equals(sendKPISource)) {
            return "1";
        } else if ("rankList".equals(sendKPISource)) {
            return "5";
        } else {
            return "3";
        }
    }

    //解析类型
    public void parseCurrentType(String sendKPISource) {
        if (TextUtils.isEmpty(sendKPISource)) {
            currentType = -1;
        }
        if ("single".equals(sendKPISource)) {
            currentType = -1;
        } else if ("album".equals(sendKPISource)) {
            currentType = 24;
        } else if ("special".equals(sendKPISource)) {
            currentType = 2;
        } else if ("rankList".equals(sendKPISource)) {
            currentType = 23;
        }
    }

    public KGMusic[] getKGSongArray(List<KGMusic> kgSongs) {
        if (null != kgSongs && kgSongs.size() > 0) {
            KGMusic[] kgSongArray = new KGMusic[kgSongs.size()];
            for (int i = 0; i < kgSongs.size(); i ++) {
                kgSongArray[i] = kgSongs.get(i);
            }
            return kgSongArray;
        }
        return ArrayConstants.EMPTY_KGMUSIC_ARRAY;
    }

    /**
     * web页搜索
     */
    public void searchByWeb(String args) {
        if (TextUtils.isEmpty(args))
            return;
        try {
            JSONObject josnObj = new JSONObject(args);
            String searchKeyWord = josnObj.getString("keywords");
            searchKeyWord = URLDecoder.decode(searchKeyWord);
            SearchHistoryCache.add(searchKeyWord);
            Bundle data = new Bundle();
            data.putString("search_key", searchKeyWord);
            data.putInt("search_key_source", 3);
            mDelegateFragment.startFragment(SearchMainFragment.class, data, false);
        } catch (Exception e) {
        }
    }
    int mCurrentState;
    private AccountHelper mAccountHelper;
    boolean mHandled = false;
    public String pageTag;
    private WebDelegateCallback mWebDelegateCallback;
    private VideoUploader mVideoUploader;

    private interface OnFileReadyListener {
        void onFileReady(File file);
    }

	/**
	 * js调用分享最大化
	 */
    public void shareMax(String shareData) {
        if (downloadHelper == null) {
            downloadHelper = new ShareScreenshotListener() {
                @Override
                public void onShareResult(boolean status) {
                    // The callback can arrive after the web side is gone, so nothing is sent when
                    // mWebCallback is null at that moment.
                    if (mWebCallback != null) {
                        JSONObject object = new JSONObject();
                        try {
                            String s = (status) ? "1" : "0";
                            object.put("status", s);
                        } catch (JSONException e) {
                            DebugLog.printException(e);
                        }
                        mWebCallback.loadUrl("javascript:KgWebMobileCall.shareScreenshot(" + object.toString() + ")");
                    }
                }
            };
        }
        // The listener is created once and reused by later shares. It always reports to the page
        // through KgWebMobileCall.shareScreenshot, with status "1" for success and "0" otherwise.
        ShareUtils.shareScreenshot(mDelegateFragment.getActivity(), mWebCallback, mDelegateFragment.getContext(), createInitiator(null), shareData, mDelegateFragment.getTitleDelegate().getTitleText(), mIKGFlexoWebEvent, mDelegateFragment.findViewById(R.id.cng), downloadHelper);
	}

	/**
	 * Any status other than 0 or 1 leaves the type unset. Returns "" if building the JSON fails.
	 */
	public String getLoginStatus(int status) {
		FeedBackLoginStatus entity = new FeedBackLoginStatus();
        if (status == 0) {  //log out
            entity.setType("logout");
        } else if (status == 1) {     //login
            entity.setType("login");
        }
		try {
			JSONObject object = new JSONObject();
			object.put("type", entity.getType());
			return object.toString();
		} catch (Exception e) {
			return "";
		}
	}

    private void callUploadStatus(String uploadPicStatus) {
        mWebCallback.loadUrl("javascript:KgWebMobileCall.uploadStatus(" + uploadPicStatus + ")");
    }

    /**
     * mPhotoFlag is echoed back so the page can match this status to the request that set it in
     * openAlbumOrCanmera. Returns "" if building the JSON fails.
     */
    private String getUploadPicStatus(String status, String type, String process, String localURL, String imgURL, String msg) {
        JSONObject object = new JSONObject();
        String mStatus = "";
        try {
            object.put("status", status);
            object.put("type", type);
            object.put("process", process);
            object.put("localURL", localURL);
            object.put("imgURL", imgURL);
            object.put("msg", msg);
            object.put("flag", mPhotoFlag);
            mStatus = object.toString();
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return mStatus;
    }

    //region 视频上传相关，需要返回至首页的情况

    /**
     * 跳到首页的视频频道
     */
    public void jumpToVideoChannel() {
        // The main fragment is shown and this page is finished before the tab events are posted.
        // Bottom tab 1 with sub tab 0 and main tab 1 select the video channel.
        if (DebugLog.isDebug) {
            DebugLog.d("video_effects", "jumpToVideoChannelFragment");
        }
        if (mDelegateFragment == null) {
            return;
        }
        mDelegateFragment.showMainFragment();
        mDelegateFragment.finish();

        if (DebugLog.isDebug) {
            DebugLog.d("video_effects", "post bottomTabChangeEvent");
        }
        BottomTabChangeEvent bottomEvent = new BottomTabChangeEvent();
        bottomEvent.setTabIndex(1);
        bottomEvent.setSubTabIndex(0);
        EventBus.getDefault().post(bottomEvent);

        if (DebugLog.isDebug) {
            DebugLog.d("video_effects", "post XTingMainTabEvent");
        }
        XTingMainTabEvent mainEvent = new XTingMainTabEvent();
        mainEvent.tabIndex = 1;
        mainEvent.channelId = 116;
        EventBus.getDefault().post(mainEvent);
    }

    /**
     * Lets callers see that a sound-effects upload was interrupted by login or binding and can be
     * resumed.
     */
    public boolean isPendingUpload() {
        return classFlag;
    }

    /**
     * There are three paths: not logged in goes to login, a cached bound state of 1 selects the
     * video at once, and anything else asks the server first.
     */
    public void uploadVideo(final boolean fromSoundEffects) {
        if (UserPrefs.hasValidUser()) {
            if (UserPrefs.getPhoneBindState() == 1) {
                classFlag = false;
                startSelectVideo(fromSoundEffects);
                return;
            }
            UserLoginHelper.checkPhoneBound(mDelegateFragment.getContext(), false, new SongClickListener() {
                @Override
                public void onClick(Object result) {
                    // The check's result is cast straight to Boolean, so it must be a Boolean.
                    onPhoneBindChecked((Boolean) result);
                }

                public void onPhoneBindChecked(Boolean result) {
                    if (result) {
                        classFlag = false;
                        startSelectVideo(fromSoundEffects);
                        // Caching the bound state lets the next upload skip the server check.
                        UserPrefs.setPhoneBindState(1);
                    } else {
                        MessageDialog dialog = new MessageDialog(mDelegateFragment.getContext());
                        dialog.setMessage("上传视频请先绑定手机");
                        dialog.setTitleVisible(false);
                        dialog.setButtonMode(2);
                        dialog.setOnDialogClickListener(new DialogClickListener() {
                            @Override
                            public void onPositiveClick() {
                                if (com.zaltatro.common.userinfo.BindPhoneChecker.needBindPhone()) {
                                    if (fromSoundEffects) {
                                        classFlag = true;
                                    }
                                    SetOrBindPhoneActivity.start(mDelegateFragment.getContext());
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onOptionClick(DialogOption option) {

                            }
                        });
                        dialog.show();
                    }
                }
            });
        } else {
            if (fromSoundEffects) {
                classFlag = true;
            }
            NavigationUtils.startLoginFragment(mDelegateFragment, "其他");
        }
    }

    private void startSelectVideo(boolean fromSoundEffects) {
        Bundle data = new Bundle();
        data.putBoolean("fromUgcMv", true);
        data.putBoolean("fromSoundEffects", fromSoundEffects);
        mDelegateFragment.startFragment(SelectVideoFragment.class, data);
        StatisticsReporter.report(new EasyTraceTask(mDelegateFragment.getContext(), EasyTraceKeys.SELECT_VIDEO_ENTRY).setSvar1("H5"));
    }

    //endregion

    //region 图片上传相关，拍照或从相册选择

    /**
     * 跳到相机页面进行拍照
     */
    public void openCanmera() {
        // Checks run in this order: storage mounted, camera present, activity still alive. The
        // last one is needed because the rationale dialog is built on the activity. Only the
        // storage check tells the user why nothing happened.
        if (!DisplayUtils.isSdcardMounted()) {
            ToastUtils.showToast(mContext, R.string.c28);
            return;
        }
        // 判断是否有摄像头
        if (!mContext.getPackageManager().hasSystemFeature("android.hardware.camera")) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        KGPermission.with(mContext)
                .runtime()
                .permission("android.permission.CAMERA")
                .rationale(new KGCommonRational.Builder(activity)
                        .setTitleResId(R.string.n2)
                        .setContentResId(R.string.nc)
                        .setLocationResId(R.string.no)
                        .setCancelRequestListener(new KGCommonRational.OnPermissionListener() {
                            @Override
                            public void callback() {
                                ToastUtils.showMessage(mContext, mContext.getString(R.string.ald));
                            }
                        })
                        .build())
                .onDenied(this::onCameraDenied)
                .onGranted(this::onCameraGranted)
                .start();

    }

    private void onCameraGranted(List<String> grantedList) {
        startCameraCapture();
    }

    private void onCameraDenied(List deniedList) {
        showPermissionDeniedToast();
    }

    private void showPermissionDeniedToast() {
        ToastUtils.showMessage(mContext, mContext.getString(R.string.ald));
    }

    private void startCameraCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every capture writes to the same fixed file, so a new photo replaces the previous one.
        // Request code 2 keeps it apart from the album's request code 1.
        mPhotoPath = StoragePaths.otherImageDir + "web_upload_image.jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new LocalFile(mPhotoPath)));
        mDelegateFragment.startActivityForResult(intent, 2);
    }

    /*
     *   区分 是相机拍照 还是图片选择
     * */
    public void openAlbumOrCanmera(String tag) {
        // Expects JSON such as {"type":"2","flag":"x"}. Type 2 opens the album with request code
        // 1, and any other integer opens the camera. A non-numeric type throws, is only logged,
        // and opens nothing. Without "flag", the flag from an earlier call is kept.
        if (TextUtils.isEmpty(tag))
            return;
        try {
            JSONObject jsonobject = new JSONObject(tag);
            if (jsonobject.has("type")) {
                // getString also accepts a JSON number here, so {"type":2} works the same as
                // {"type":"2"}.
                int type = Integer.parseInt(jsonobject.getString("type"));
                if (jsonobject.has("flag")) {
                    mPhotoFlag = jsonobject.getString("flag");
                }
                if (type == 2) {
                    chooseImage(1);
                } else {
                    openCanmera();
                }
            }
        } catch (Exception e) {
            Log.e("web", "openAlbumOrCanmera  " + e.getMessage());
        }
    }

    /**
     * A denied storage permission is silently ignored, and the page gets no status.
     */
    public void chooseImage(int requestCode) {//打开相册选择图片
        KGPermission.with(activity)
                .runtime()
                .permission(ImageUploadHelper.storagePermissions)
                .rationale(new KGCommonRational.Builder(activity)
                        .setTitleResId(R.string.ny)
                        .setContentResId(R.string.o7)
                        .setLocationResId(R.string.no)
                        .build())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        ImagePickerBuilder.from(mDelegateFragment)
                                .withMimeTypes(GalleryItem.defaultTypes())
                                .start(requestCode);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                    }
                }).start();
    }

    /**
     * Status protocol sent to the page: "4" with process 0 means preparing, "5" with process 100
     * means done, and "0" means failed. An empty path returns without telling the page anything.
     * No network only shows a toast and the upload still goes on.
     */
    private void upLoadPic(final String path) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(mContext, R.string.c2a);
        }
        if (TextUtils.isEmpty(path))
            return;

        // The preparing status goes out before any validation, so the page can show the local path
        // at once. Every failure below then reports "0" for the same upload.
        String waitingUpdatePicStatus = getUploadPicStatus("4", "1", String.valueOf(0), path, "", "准备上传");
        mWebCallback.loadUrl("javascript:KgWebMobileCall.uploadStatus(" + waitingUpdatePicStatus + ")");

        // The failure status is built once here and reused by every failure branch, including the
        // background one.
        final String uploadPicStatus = getUploadPicStatus("0", "1", String.valueOf(0), "", "", "上传失败");
        if (!isPic(path)) { //判断文件类型
            ToastUtils.showToast(mContext, com.zaltatro.common.R.string.web_not_pic);
            callUploadStatus(uploadPicStatus);
            return;
        }
        File target = new LocalFile(path);
        if (!target.exists()) { //判断文件是否存在
            Log.i("web", uploadPicStatus);
            callUploadStatus(uploadPicStatus);
            return;
        }
        // The entity reports progress back to this object. mPicSize holds its total length,
        // measured before the background upload starts.
        final CustomMultiPartEntity entity = new CustomMultiPartEntity(this);
        FileBody bin = new FileBody(target);
        entity.addPart("file", bin);
        mPicSize = entity.getContentLength();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String mUploadPicStatus = uploadPicStatus;
                UploadPicProtocol protocol = new UploadPicProtocol();
                UploadPicProtocol.PicUploadResult result = protocol.uploadPic(path, mContext, entity);
                // A null result counts as a failure, the same as an unsuccessful upload.
                if (result != null && result.isUploadSuceed()) {
                    final String uploaded = getUploadPicStatus("5", "1", String.valueOf(100), path, result.getImageUrl(), "上传完成");
                    Log.i("web", uploaded);
                    callUploadStatus(uploaded);
                    return;
                } else {
                    Log.i("web", mUploadPicStatus);
                    callUploadStatus(mUploadPicStatus);
                    return;
                }
            }
        });
    }

    private boolean isPic(final String path) {
        if (TextUtils.isEmpty(path)) return false;
        // Suffix matching is case-sensitive, so "a.JPG" is rejected and reported as a failed
        // upload.
        if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".bmp") || path.endsWith(".jpeg") || path.endsWith(".gif")) {
            return true;
        }
        return false;
    }
    //endregion

	private String getShareStatus(String status, String platform) {
		JSONObject object = new JSONObject();
		String shareStatus = "";
		try {
			object.put("status", status);
			object.put("plat", platform);
			shareStatus = object.toString();
		} catch (JSONException e) {
			DebugLog.printException(e);
		}
		return shareStatus;
	}

    public String getPayStatus(String type, String errorCode) {
        JSONObject object = new JSONObject();
        String payStatus = "";
		try {
			object.put("status", type);
            object.put("errorCode", errorCode);
			payStatus = object.toString();
		} catch (JSONException e) {
			DebugLog.printException(e);
		}
		return payStatus;
	}

	/**
	 * 获取网页需要的简单播放状态即 type字段
	 * 1 for playing ，2 for paused ，3 for stoped ，4 for buffering; 5 for no song reset player
	 */
	public String getPlayStatus(String type) {
		JSONObject object = new JSONObject();
		String playStatus = "";
		try {
			object.put("status", type);
			object.put("hash", PlaybackServiceUtil.getCurrentHashvalue());
			playStatus = object.toString();
		} catch (JSONException e) {
			DebugLog.printException(e);
		}
		return playStatus;
	}

    public String getPlayInfo(String type) {
        JSONObject object = new JSONObject();
        String playInfo = "";
        try {
            object.put("status", type);
            object.put("hash", PlaybackServiceUtil.getCurrentHashvalue());
            object.put("mixsongId", PlaybackServiceUtil.getCurrentMixSongId());
            object.put("albumId", String.valueOf(PlaybackServiceUtil.getCurrentAlbumId()));

			// radioID is 0 whenever a channel is not playing.
			if (PlaybackServiceUtil.isPlayChannelMusic()) {
				object.put("radioID", PlaybackServiceUtil.getChannelId());
			} else {
				object.put("radioID", 0);
			}
			// start_ms and end_ms are present only for an enabled segment play with a known
			// offset.
			if (PlaybackServiceUtil.isPlayingSegment() && MusicFeeUtils.isSegmentPlayEnabled()) {
				HashOffset offset = PlaybackServiceUtil.getCurrentHashOffset();
				if (offset != null) {
					object.put("start_ms", offset.getStartMs());
					object.put("end_ms", offset.getEndMs());
				}
			}
            object.put("tag", MusicFeesV3Manager.getInstance().getTag());
            playInfo = object.toString();
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return playInfo;
    }

    /**
     * The order of checks matters. Playing wins over buffering, and an exiting app reports "3"
     * before the initialized check. So "5" is only reported while the app is not exiting and the
     * service has no player. The initial "3" is always overwritten by one of the branches.
     */
    public String getPlayerStatus() {
        String type = "3";
        if (PlaybackServiceUtil.isPlaying()) type = "1"; //播放
        else if (PlaybackServiceUtil.isBuffering()) type = "4"; //缓冲
        else if (EnvManager.isExit()) type = "3"; //stop
        else if (!PlaybackServiceUtil.isInitialized()) type = "5";
        else type = "2"; //pause

        JSONObject object = new JSONObject();
        String playerStatus = "";
        try {
            object.put("status", type);
            object.put("hash", PlaybackServiceUtil.getCurrentHashvalue());
            playerStatus = object.toString();
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return playerStatus;
    }

    public String getVipStatus(String status) {
        JSONObject object = new JSONObject();
        String playInfo = "";
        try {
            object.put("status", status);
            playInfo = object.toString();
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return playInfo;
    }

    /*
     * 摇一摇开关
     * */
    public void switchShark(String params) {
        // A missing or non-integer "type" becomes 0 through optInt and is treated as close.
        if(!TextUtils.isEmpty(params)){
			try {
				JSONObject object = new JSONObject(params);
                int type = object.optInt("type");
                if(type == 1){   //打开摇一摇
                    // Open only re-registers when an earlier close stored a positive accuracy.
                    // Before any close, mSwingAccuracy is still 0 and nothing is registered.
                    if (mSwingAccuracy > 0) {
                        PlaybackServiceUtil.registerSensorEvent();
                    }
                }else{
                    mSwingAccuracy = AudioEffectPreferences.getInstance().getSwingAccuracy();
                    if (mSwingAccuracy > 0) {
                        PlaybackServiceUtil.unRegisterSensorEvent();
                    }
                }
			} catch (JSONException e) {
				DebugLog.printException(e);
			}
        }
    }

    /**
     * When EQ was not open, defaults are restored and every special effect is closed.
     */
    private void recoverEQ() {
        if (isEqOpen) {
            recoverEQEffect();
        } else {
            setCommonEffect();
            closeSpecialEffect();
        }
    }

    /**
     * Modes 0, -1 and -2 first reset to the common defaults and then turn on one special effect.
     * Any other mode closes special effects and reapplies the current EQ curve and bass,
     * virtualizer and balance values.
     */
    private void recoverEQEffect() {
        switch (mode) {
            case 0: {
                setCommonEffect();
                openWyfeffec();
            }
            break;
            case -1: {
                setCommonEffect();
                openDymaicBass();
            }
            break;
            case -2: {
                setCommonEffect();
                openClearVoice();
            }
            break;
            default: {
                int[] currentEQValue = EqUtils.getCurrentEqValues();
                int[] currentBVValue = EqUtils.getCurrentBvValues();
                closeSpecialEffect();
                PlaybackServiceUtil.setEQ(currentEQValue);
                // The current values array must hold at least three entries: bass, virtualizer,
                // balance.
                saveQVValue(currentBVValue[0], currentBVValue[1], currentBVValue[2]);
                printEQValue(currentEQValue);
                printBVValue(currentBVValue);
            }
            break;
        }
    }

    /**
     * The string is built even when debug logging is off. {1,2} gives "1,2," with a trailing
     * comma.
     */
    private void printEQValue(int[] EQValue) {
        String currentEQValueStr = "";
        for (int temp : EQValue) {
            currentEQValueStr += (temp + ",");
        }
        if (DebugLog.isDebug) {
            DebugLog.d("eqdev", "currentEQValue值:" + currentEQValueStr);
        }
    }

    private void printBVValue(int[] BVValue) {
        String currentBVValueStr = "";
        for (int temp : BVValue) {
            currentBVValueStr += (temp + ",");
        }
        if (DebugLog.isDebug) {
            DebugLog.d("eqdev", "currentBVValue值:" + currentBVValueStr);
        }
    }

    private void closeSpecialEffect() {
        EqUtils.closeSpecialEffects();
    }

    /**
     * Resets to bass 0, virtualizer 0, balance 50 and the default EQ curve.
     */
    private void setCommonEffect() {
        saveQVValue(0, 0, 50);
        PlaybackServiceUtil.setEQ(EqUtils.defaultValues);
    }

    /**
     * Each value is applied to playback and also saved, so both stay in step.
     */
    private void saveQVValue(int bass, int vit, int vb) {
        PlaybackServiceUtil.setBassBoost(bass);
        PlaybackServiceUtil.setVirtualizer(vit);
        PlaybackServiceUtil.setVolumeBalance(vb);
        EqUtils.saveBassBoost(mContext, bass);
        EqUtils.saveVirtualizer(mContext, vit);
        EqUtils.saveVolumeBalance(mContext, vb);
    }

    /**
     * The mode change is skipped only when EQ is open and clear voice is already active.
     */
    private void openClearVoice() {
        if (!isEqOpen || !PlaybackServiceUtil.isClearVoice())
            EqUtils.setEffectMode(-2);
    }

    private void openDymaicBass() {
        if (!isEqOpen || !PlaybackServiceUtil.isDymaicBass())
            EqUtils.setEffectMode(-1);
    }

    /**
     * The effect is enabled only with a wired headset or Bluetooth A2DP output. It is not
     * re-enabled when the preference already says it is on. Without either output it is always
     * turned off.
     */
    private void openWyfeffec() {
        EqUtils.setEffectMode(0);
        if (DebugLog.isDebug) {
            DebugLog.i("eqdev", "isEarplugMode():" + isEarplugMode());
        }
        if (isEarplugMode()) {
            if (!AudioEffectPreferences.getInstance().isWyfEffectEnable()) {
                PlaybackServiceUtil.setWYFEffectEnable(true);
            }
        } else {
            PlaybackServiceUtil.setWYFEffectEnable(false);
        }
    }

    /**
     * Either a wired headset or Bluetooth A2DP output counts.
     */
    private boolean isEarplugMode() {
        AudioManager managerAudio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        boolean isHasEarphone = managerAudio.isWiredHeadsetOn();
        boolean isBlueHandset = managerAudio.isBluetoothA2dpOn();
        return isHasEarphone || isBlueHandset;
    }

    /**
     * err_code is sent as a string while status stays an int.
     */
    private String getFaceVerifyResult(int successful, int err_code, String err_msg, String meglive_data, String biz_token) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", successful);
            object.put("err_code", String.valueOf(err_code));
            object.put("err_msg", err_msg);
            object.put("meglive_data", meglive_data);
            object.put("biz_token", biz_token);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return object.toString();
    }


    private String getIdentificationStatus(int status) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", status);
            if (DebugLog.isDebug) {
                DebugLog.i(TAG, "getIdentificationStatus: status=" + status);
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return object.toString();
    }

   private String getStatus(String status) {
		JSONObject object = new JSONObject();
		try {
			object.put("status", status);
			if (DebugLog.isDebug) {
				DebugLog.i(TAG, "getStatus: status=" + status);
			}
		} catch (JSONException e) {
			DebugLog.printException(e);
		}
		return object.toString();
	}
    boolean actionFlag = false;


    /**
     * Status codes for getPlayInfo are 1 playing, 4 buffering, 3 app exiting, 5 not initialized
     * and 2 otherwise. The first check that matches wins, so reordering changes which code a state
     * reports.
     */
    private String getPlayStatus3() {
        if (PlaybackServiceUtil.isPlaying())
            return getPlayInfo("1");
        if (PlaybackServiceUtil.isBuffering())
            return getPlayInfo("4");
        if (EnvManager.isExit())
            return getPlayInfo("3");
        if (!PlaybackServiceUtil.isInitialized())
            return getPlayInfo("5");
        return getPlayInfo("2");
    }

    private void openLyricMakePage() {
        Bundle localBundle = new Bundle();
        // These keys are read by the lyric-make fragment. "path" is a single space, not an empty
        // string.
        localBundle.putBoolean("is_from_player", false);
        localBundle.putString("page_path", "求歌词榜");
        localBundle.putString("path", " ");
        localBundle.putInt("enter_lyric_make_page", 2);
        NavigationUtils.startLyricMakeContentEditFragment(localBundle);
    }

    /**
     * 显示支付失败提示
     *
     * @param paramString 提示文字
     */
    protected void showPayFailToast(String paramString) {
        // A null or empty message falls back to the generic pay-fail text.
        DialogUtils.showAlert(mDelegateFragment.getActivity(), mDelegateFragment.getString(com.zaltatro.common.R.string.dialog_save_title),
                TextUtils.isEmpty(paramString) ? mDelegateFragment.getString(com.zaltatro.common.R.string.pay_fail) : paramString);
    }


    /**
     * 注册广播接收器，接受有关播放器各项事件变化
     */
    public void registerReceiver() {
        // Only this.mReceiver is registered here. The separate "receiver" field is torn down in
        // unregisterReceiver.
        IntentFilter ift = new IntentFilter();
        // 应用安装,更新
        ift.addAction(Intent.ACTION_PACKAGE_ADDED);
        ift.addAction("com.zaltatro.android.user_login_success");// 登录成功
        ift.addAction("com.zaltatro.android.login_faild");// 登录失败
        ift.addAction("com.zaltatro.android.user_logout");// 登出
        ift.addAction("com.zaltatro.android.net_mode_changed_action");// 网络状态改变
        ift.addAction(RegBaseFragment.LOGIN_RESULT_ACTION);
        ift.addAction("com.zaltatro.android.music.playstatechanged");
        ift.addAction("com.zaltatro.android.music.metachanged");
        ift.addAction("com.zaltatro.android.music.playerror");
        ift.addAction("com.zaltatro.android.action.wxpay.result");
        ift.addAction("new_song_select_exit_fragment");
        ift.addAction("com.zaltatro.android.action.ksmodule.status");
        ift.addAction("com.zaltatro.android.action.wx_card_callback_status");
        BroadcastHelper.register(this.mReceiver, ift);
    }

    /**
     * 取消广播注册
     */
    public void unregisterReceiver() {
        // The lock is on the class, so it is shared by every instance. Nulling the field makes
        // repeated calls skip the system unregister.
        BroadcastHelper.unregister(this.mReceiver);
        synchronized (KugouTingWebLogic.class) {
            if (this.receiver != null) {
                BroadcastHelper.unregisterSysReceiver(this.receiver);
                this.receiver = null;
            }
        }
    }

    /**
     * Upload progress callback. Progress is reported as a whole percent of mPicSize.
     */
    @Override
    public void transferred(double lenght) {
        // Clamping to [0, mPicSize] keeps the percent within 0..100. For example, mPicSize 2000
        // and 500 transferred gives 25. With mPicSize 0 the value clamps to 0, 0.0/0 is NaN, and
        // the int cast gives 0.
        if (lenght < 0)
            lenght = 0;
        if (lenght > this.mPicSize)
            lenght = this.mPicSize;
        String localObject1 = getUploadPicStatus("1", "1", String.valueOf((int) (lenght / this.mPicSize * 100)), this.mPhotoPath, "", "上传中");
        Log.i("web", localObject1);
        callUploadStatus(localObject1);
    }

    @Override
    public void onGetRadioSongDataComplete(KGSong[] songs, int radioType, int sourceType, Channel radioTypeInfo) {
        // When no channel comes with the songs, one is built from the type IDs. The first FM list
        // entry supplies the name if the fetch succeeds with items. The fetch runs on whatever
        // thread delivers this callback.
        if (radioTypeInfo == null) {
            radioTypeInfo = new Channel();
            radioTypeInfo.setFmType(radioType);
            radioTypeInfo.setSourceType(sourceType);
            FmListLoader fmListLoader = new FmListLoader(mContext);
            FmListLoader.FmListResult fmResult = fmListLoader.fetchFmList(radioType, sourceType);
            if (fmResult != null && fmResult.isSuccess() && fmResult.items.size() > 0) {
                radioTypeInfo.setChannelName(fmResult.items.get(0).fmName);
            }
        }


        Initiator initiator = createInitiator(getPagePath(5));
        PlaybackServiceUtil.setPlayChannel(radioTypeInfo, initiator);
        PlaybackServiceUtil.playRadioSongs(mContext, songs, 0, radioType, -4L,
                initiator, mDelegateFragment.getContext().getMusicFeesDelegate());
    }

    /**
     * When logged in (userId > 0), fresh user data is fetched on a background thread. Status 1
     * persists it and reports "1"; any other result reports "0". When not logged in, "0" is
     * reported at once with no request.
     */
    private void refreshVipInfo() {
        final UserInfo2 userInfo = UserPrefs.getUserInfo();
        if (userInfo.userId > 0) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // loadUrl below is called from this background thread.
                    UserData localUserData = new UserInfoLoader().fetchUserInfo(KGCommonApplication.getContext(), userInfo.userId, userInfo.token);
                    String str = null;
                    if ((localUserData != null) && (1 == localUserData.getStatus())) {
                        UserPrefs.saveUserData(localUserData);
                        // The account's VIP and music-package fields (types, end times) are
                        // persisted under their usual keys.
                        UserDataStore.saveUserData(localUserData);
                        UserStatusHelper.notifyVipOrMusicPkgChanged(localUserData.getVipType(), localUserData.getMusicVipType(), false);
                        str = KugouTingWebLogic.this.getVipStatus("1");
                        mWebCallback.loadUrl( "javascript:KgWebMobileCall.getVipStatus(" + str + ")");
                    } else {
                        str = KugouTingWebLogic.this.getVipStatus("0");
                        mWebCallback.loadUrl( "javascript:KgWebMobileCall.getVipStatus(" + str + ")");
                    }
                }
            });
        } else {
            String str = getVipStatus("0");
            mWebCallback.loadUrl( "javascript:KgWebMobileCall.getVipStatus(" + str + ")");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DebugLog.enabled) {
            DebugLog.log("zhpu_code", "onActivityResult" + requestCode + " " + resultCode);
        }
        // The pay result for request 10 is handled before, and independent of, the resultCode
        // branch. success maps to ("1","0"), fail to ("0","0") and cancel to ("2","100011"). Any
        // other string sends nothing.
        if (null != data && data.hasExtra("pay_result") && requestCode == 10) {
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                notifyPayStatus("1", "0");
            } else if (str.equalsIgnoreCase("fail")) {
                notifyPayStatus("0", "0");
            } else if (str.equalsIgnoreCase("cancel")) {
                notifyPayStatus("2", "100011");
            }
        }

        // This is the failure branch for any non-OK result. The one exception is request 17
        // returning 22, which takes the success branch instead.
        if (resultCode != Activity.RESULT_OK && !(requestCode == 17 && resultCode == 22)) {
            if (requestCode == 3) {
                // When no data comes back, share type "06" is reported.
                String typeStr = (null == data) ? "06" : data.getStringExtra("type");
                String str = getShareStatus("0", typeStr);
                mWebCallback.loadUrl("javascript:KgWebMobileCall.shareStatus(" + str + ")");
            } else if (requestCode == 1) {
                callUploadStatus(getUploadPicStatus("0", "1", String.valueOf(0), "", "", "用户没选择图片"));
            } else if (requestCode == 2) {
                callUploadStatus(getUploadPicStatus("0", "1", String.valueOf(0), "", "", "用户取消拍照"));
            } else if (requestCode == 4) {
                sendRecordStatus(0, "");
            } else if (requestCode == 9) {
                sendVideoListStatus(null);
            } else if ((historyFlag == 3 && requestCode == 13) || requestCode == 17 || requestCode == 12) {
                if (mMusicHelper != null) {
                    mMusicHelper.refresh();
                }
            }
        } else {
            // If dispatchActivityResult consumes the result, the whole method returns. That skips
            // the request 19 handling and the account helpers below.
            if (dispatchActivityResult(requestCode, resultCode, data)) {
                return;
            }
            if (requestCode == 3) {
                String typeStr = (null == data) ? "06" : data.getStringExtra("type");
                String str = getShareStatus("1", typeStr);
                mWebCallback.loadUrl("javascript:KgWebMobileCall.shareStatus(" + str + ")");
            } else if (requestCode == 1) {
                if (data == null) {
                    return;
                }
                Uri localUri = data.getData();
                this.mPhotoPath = KugouWebUtils.getPath(mContext, localUri);
                upLoadPic(this.mPhotoPath);
            } else if (requestCode == 5) {
                if (data == null) {
                    return;
                }
                Uri localUri = data.getData();
                this.mPhotoPath = KugouWebUtils.getPath(mContext, localUri);
                Result result = decodeQrCode(this.mPhotoPath);
                if (result != null) {
                    String src = result.getText();
                    openImportPlaylist("0", src);
                } else {
                    mDelegateFragment.showToast("二维码识别失败");
                }
            } else if (requestCode == 2) {
                // The camera result carries no data. It relies on mPhotoPath having been set
                // before the camera was launched.
                if (this.mPhotoPath == null) {
                    return;
                }
                upLoadPic(this.mPhotoPath);
            } else if (requestCode == 4) {
                if (data == null) {
                    sendRecordStatus(0, "");
                    return;
                }
                // The video frame is sent as a JPEG at quality 50, wrapped in a base64 data URI.
                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    Bitmap bitmap = getVideoFrame(data);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                } catch (Exception e) {
                    DebugLog.logError(e);
                    sendRecordStatus(0, "");
                }
                String s5 = EncodeUtils.encode(baos.toByteArray());
                if (StringUtils.isBlank(s5)) {
                    sendRecordStatus(0, "");
                    return;
                } else {
                    s5 = "data:image/jpg;base64," + s5;
                    sendRecordStatus(1, s5);
                }
            } else if (requestCode == 6) {
                if (data != null) {
                    // Gallery (6) and camera (7) results are cropped with the same arguments, so
                    // both end in the same handling.
                    ImageCropHelper.cropImage(mDelegateFragment, data.getData(), 8, 532, 556);
                }
            } else if (requestCode == 7) {
                if (FileUtils2.exists(ImageCropHelper.photoPath)) {
                    ImageCropHelper.cropImage(mDelegateFragment, Uri.fromFile(new LocalFile(ImageCropHelper.photoPath)), 8, 532, 556);
                }
            } else if (requestCode == 8) {
                if (data != null) {
                    handleImageIntent(data);
                }
            } else if (requestCode == 9) {
                sendVideoListStatus(data.getStringExtra("data_video"));
            } else if (requestCode == 4002) {
                if (data != null) {
                    // Request 4002 reports only when the "type" extra is 0; an absent extra also
                    // reads as 0. JSON errors in these three branches are dropped silently, and
                    // nothing reaches the page.
                    String nickname = (String) data.getCharSequenceExtra("data");
                    if (data.getIntExtra("type", 0) == 0) {
                        try {
                            String json = new JSONObject().put("type", "sign").put("status", 1).put("data", nickname).toString();
                            if (DebugLog.enabled) {
                                DebugLog.log(TAG, "returnEditMeetUserInfo json: " + json);
                            }
                            mWebCallback.loadUrl("javascript:KgWebMobileCall.returnEditMeetUserInfo(" + json + ")");
                        } catch (JSONException e) {
                        }
                    }
                }
            } else if (requestCode == 4004) {
                if (data != null) {
                    String nickname = (String) data.getCharSequenceExtra("data");
                    try {
                        String json = new JSONObject().put("type", "hobby").put("status", 1).put("data", nickname).toString();
                        if (DebugLog.enabled) {
                            DebugLog.log(TAG, "returnEditMeetUserInfo json: " + json);
                        }
                        mWebCallback.loadUrl("javascript:KgWebMobileCall.returnEditMeetUserInfo(" + json + ")");
                    } catch (JSONException e) {
                    }
                }
            } else if (requestCode == 4003) {
                if (data != null) {
                    // Unlike 4002 and 4004, this branch reads the extra as a String rather than a
                    // CharSequence.
                    String nickname = data.getStringExtra("data");
                    try {
                        String json = new JSONObject().put("type", "profession").put("status", 1).put("data", nickname).toString();
                        if (DebugLog.enabled) {
                            DebugLog.log(TAG, "returnEditMeetUserInfo json: " + json);
                        }
                        mWebCallback.loadUrl("javascript:KgWebMobileCall.returnEditMeetUserInfo(" + json + ")");
                    } catch (JSONException e) {
                    }
                }
            } else if (requestCode == 33
                    || requestCode == 32 || requestCode == 31) {
                if (data != null) {
                    List<ChatImageItem> imageList =
                            (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");

                    int count = Math.min(5, imageList.size());
                    // The capacity is only a hint. The loop adds every listed path whose file
                    // exists.
                    ArrayList<Uri> uriList = new ArrayList<Uri>(count);
                    for (ChatImageItem item : imageList) {
                        File file = new File(item.getPath());
                        if (file.exists()) {
                            uriList.add(Uri.parse(item.getPath()));
                        }
                    }

                    // 31: 只取第一张图
                    if (requestCode == 31) {
                        if (!imageList.isEmpty()) {
                            Uri uri = Uri.fromFile(new File(imageList.get(0).getPath()));
                            startCropImage(uri);
                        } else {
                            DebugLog.logError(TAG, "list empty");
                        }
                        return;
                    }

                    if (uriList.isEmpty()) {
                        ToastUtils.show(activity, "无效文件，请重新选择");
                        return;
                    }

                    // Request 32 turns auto music on and 33 turns it off. The maker screen needs
                    // Lollipop or later.
                    boolean autoMusic = requestCode == 32;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CommissionMakeActivity.startWithAutoMusicAndType(activity, uriList, new ArrayList<>(), autoMusic);
                    } else {
                        ToastUtils.show(activity, "您的系统过低，无法使用该功能，请升级哦～");
                    }
                }
            } else if (requestCode == 30) {
                if (data != null) {
                    String action = data.getAction();
                    // Request 30 acts only on the "inline-data" action with a non-empty "data"
                    // extra.
                    if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                        String index = data.getStringExtra("data");
                        if (!TextUtils.isEmpty(index)) {
                            CommissionPreviewActivity.startPicture(activity, index);
                        }
                    }
                }
            }
        }


        // Request 19 is checked after the main branch and needs RESULT_OK. It runs unless
        // dispatchActivityResult consumed the result.
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                List<ChatImageItem> imageList =
                        (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
                ArrayList<AlbumImageEntry> albumImages = new ArrayList<>(imageList.size());
                ArrayList<Uri> uriList = new ArrayList<Uri>();

                ArrayList<String> imagePath = new ArrayList<>();
                for (int i = 0; i < imageList.size(); i++) {
                    imagePath.add(imageList.get(i).getPath());
                }

                for (ChatImageItem item : imageList) {
                    uriList.add(Uri.parse(item.getPath()));
                    albumImages.add(new AlbumImageEntry(item));
                }

                // A new draft is created before images and topic/song fields are set, so those
                // fields land in the fresh draft.
                AlbumDraftManager.getInstance().createNewDraft();
                AlbumDraftManager.getInstance().setImageEntries(albumImages);

                // Topic and song are copied only when albumContent is set. Otherwise the draft
                // keeps whatever createNewDraft gives it.
                if (albumContent != null) {
                    AlbumDraftManager.getInstance().getContentEntity().setTopicId(albumContent.getTopicId());
                    AlbumDraftManager.getInstance().getContentEntity().setTopic(albumContent.getTopicName());
                    AlbumDraftManager.getInstance().getContentEntity().setSongHash(albumContent.getSongHash());
                    AlbumDraftManager.getInstance().getContentEntity().setSongName(albumContent.getSongName());
                    AlbumDraftManager.getInstance().getContentEntity().setSongId(String.valueOf(albumContent.getSongId()));
                    AlbumDraftManager.getInstance().getContentEntity().setSongCover(albumContent.getCover());
                }

                Bundle args = new Bundle();
                mDelegateFragment.replaceFragment(AlbumContentEditPreviewFragment.class, args);

            }
        }

        // Each account helper sees every result, success or failure, and decides for itself
        // whether the request code is its own.
        if (accountHelper != null) {
            accountHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (accountHelper2 != null) {
            accountHelper2.onActivityResult(requestCode, resultCode, data);
        }
        if (accountListener != null) {
            accountListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent paramIntent) {
        // Only Weibo share responses are handled here, and other intents are ignored. The
        // temporary sharing folder is deleted before the result is reported.
        if (paramIntent == null)
            return;
        Bundle localBundle = paramIntent.getExtras();
        if ((localBundle == null) || (!paramIntent.hasExtra("_weibo_resp_errcode")))
            return;
        int i = localBundle.getInt("_weibo_resp_errcode");
        FileUtils2.deleteFile(new File(Environment.getExternalStorageDirectory(), "kugou/.sharing/"));
        String str = null;
        // Error code 0 means success, 1 cancel and 2 failure. Any other code leaves str null, and
        // the page receives shareStatus(null).
        switch (i) {
            case 0:
                ToastUtils.showSuccessToast(mContext, R.string.share_succeeded);
                str = getShareStatus("1", "04");
                ShareEventLogger.logEvent("分享成功", "微博");
                break;
            case 1:
                ToastUtils.showMessage(mContext, "取消分享");
                str = getShareStatus("0", "04");
                ShareEventLogger.logEvent("取消分享", "微博");
                break;

            case 2:
                ToastUtils.showMessage(mContext, R.string.share_failed);
                str = getShareStatus("0", "04");
                ShareEventLogger.logEvent("分享失败", "微博");
                break;
        }
        mWebCallback.loadUrl("javascript:KgWebMobileCall.shareStatus(" + str + ")");
    }

    /**
     * 向h5发送录好视频通知并释放资源
     */
    private void sendRecordStatus(int status, String url) {
        // The "url" key is omitted when blank. A status of 0 also deletes temp.mp4 from the mixes
        // image folder.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            if (!StringUtils.isBlank(url)) {
                jsonObject.put("url", url);
            }
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        mWebCallback.loadUrl("javascript:KgWebMobileCall.kgREC(" + jsonObject.toString() + ")");
        if (status == 0) {
            File file = new File(StoragePaths.mixesHaoImageDir, "temp.mp4");
            if (file.exists()) file.delete();
        }
    }

    private void sendVideoListStatus(String url) {
        // Without a page-supplied callback ID nothing is sent.
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // An empty url gives status 0. Otherwise url must be a JSON array string. If parsing
            // fails, status stays 1 with no "list", and the error is only logged.
            if (TextUtils.isEmpty(url)) {
                jsonObject.put("status", 0);
            } else {
                jsonObject.put("status", 1);
                JSONArray jsonArray = new JSONArray(url);
                jsonObject.put("list", jsonArray);
            }
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        // The payload is encoded twice and "#" once. The page's decoding has to match this.
        String param1 = EncodeUtils.encode("#");
        String param2 = EncodeUtils.encode(EncodeUtils.encode(jsonObject.toString()));

        // The page receives callbackId('payload','#').
        String r = "javascript:" + callbackId + "('" + param2 + "','" + param1 + "')";
        mWebCallback.loadUrl(r);
    }
    private TitleDelegate.TitleBarCallback externalTitleCallback;
    private MediaMetadataRetriever mRetriever;

    boolean mFlagPending = false;
    boolean mFlagHandled = false;
    private TitleCallback titleCallback;

    @Override
    public void OnCreate() {
        registerReceiver();
        KugouWebCallBackUtil.setCallback(this);
    }

    /**
     * Resume reports 1/1 and pause reports 0/0. The page tells foreground from background by these
     * values.
     */
    @Override
    public void onActivityResume() {
        notifyBackgroundEvent(1, 1);
    }

    @Override
    public void onActivityPause() {
        notifyBackgroundEvent(0, 0);
    }

    /**
     * Requires mWebCallback to be non-null. For example, status 1 and type 1 give
     * backBroundEvent({"status":1,"type":1}). If building the JSON fails, json stays "" and the
     * call goes out with no argument.
     */
    public void notifyBackgroundEvent(int status, int type) {
        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("type", type);
            json = jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        mWebCallback.loadUrl("javascript:KgWebMobileCall.backBroundEvent(" + json + ")");
    }

    /**
     * Created on first access. Being static, the same stack is shared by every instance.
     */
    public static Stack<String> getGoBackStack() {
        if (mGoBackStack == null) {
            mGoBackStack = new Stack<String>();
        }
        return mGoBackStack;
    }

    /**
     * The page always receives the status first. The EventBus event goes out only while subscribed
     * and before the fee intercept is done. Once it is done, "1" sets subscribed, "0" clears it,
     * and any other value, including null, releases the helper.
     */
    public void notifyPayStatus(String data, String curKey) {
        String jsonpStatus = getPayStatus(data, curKey);
        mWebCallback.loadUrl("javascript:KgWebMobileCall.payStatus(" + jsonpStatus + ")");
        if (isPaySubscribed && !feeInterceptDone) {
            EventBus.getDefault().post(new PayStatusEvent(data));
        }
        if (feeInterceptDone) {
            if ("1".equalsIgnoreCase(data)) {
                getUserAccountHelper().updatePaySubscribed(true);
            } else if ("0".equalsIgnoreCase(data)) {
                getUserAccountHelper().updatePaySubscribed(false);
            } else {
                getUserAccountHelper().release();
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.logInfo("devlog_vip2", jsonpStatus);
        }
    }

    /** Set by the tab pages that host this logic (the page is shown as a tab). */
    private boolean tingFlag;

    public void setTingFlag(boolean isTing) {
        tingFlag = isTing;
    }

    /** Whether the page is shown as a tab; only such pages are told of account changes. */
    public boolean isTingShowing() {
        return tingFlag;
    }

    /** Tells the page the user's login state, as the login and logout broadcasts do. */
    public void notifyTingStatus(boolean loggedIn) {
        if (mWebCallback != null) {
            mWebCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + getLoginStatus(loggedIn ? 1 : 0) + ")");
        }
    }

    public void callWuSingApp(String data) {
        WusingLauncher.launch(mDelegateFragment, mContext, data);
    }

    public String getLocalSongList() {
        return responser.getSongList();
    }

    public void shareWsPage(String data) {
        responser.share(mContext, createInitiator(null), data);
    }

    public String getUserToken() {
        return responser.getToken();
    }

    /**
     * optString returns "" for a missing songListId. Integer.parseInt then throws
     * NumberFormatException, which the JSONException catch does not handle.
     */
    public void postSongListEvent(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String songListId = jsonObject.optString("songListId");
            boolean isSuc = jsonObject.optBoolean("isSuc");
            String songListName = jsonObject.optString("songListName");
            String songListCover = jsonObject.optString("songListCover");
            int createCount = jsonObject.optInt("songListCount");
            EventBus.getDefault().post(new PlaylistUpdateEvent(Integer.parseInt(songListId), isSuc, songListName, songListCover, createCount));
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Returns "" when the host activity is not an AudioBookBuyWebActivity, including when
     * getActivity() is null.
     */
    public String getAudioBookBuyUrl() {
        if (mDelegateFragment.getActivity() instanceof AudioBookBuyWebActivity) {
            return ((AudioBookBuyWebActivity) mDelegateFragment.getActivity()).getBuyUrl();
        }
        return "";
    }

    /**
     * 获取关注过的用户
     */
    private LongSparseArray getFollowedUserIds() {
        LongSparseArray userIds = new LongSparseArray();
        for (RoomUser user : new FollowListProtocol().getFollowList(0).getUsers()) {
            userIds.put(user.getUserIdNum(), 1);
        }
        return userIds;
    }

    /**
     * 取消关注
     * @param from   来源
     */
    private void cancelFollow(final long userId, final int from) {

        if (!DisplayUtils.isNetworkConnected(mDelegateFragment.getApplicationContext())) {
            return;
        }
        // 没有登录，先登录
        if (!UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(mDelegateFragment.getContext(), mDelegateFragment.getSourcePath(), "关注");
            return;
        }

        mDelegateFragment.enableRxLifeDelegate();

        // The order matters in RxJava 1. The outer subscribeOn(main) makes doOnSubscribe, and so
        // showLoading, run on the main thread. The inner subscribeOn(io) moves the emission and
        // the map below onto the io thread, where the blocking relation request runs.
        // observeOn(main) then brings the result back for the toasts.
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mDelegateFragment.showLoadingDialog();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, LongSparseHolder>() {
                    @Override
                    public LongSparseHolder call(Object o) {
                        UserRelationFetcher fetcher = new UserRelationFetcher();
                        FollowResult2 result2 = fetcher.fetchUserRelation(from,(Long) o);
                        LongSparseArray ids = new LongSparseArray();
                        if (result2 != null && result2.isSuccess()) {
                            // A cancel inverts the follow mapping: success marks the id as 0 (no
                            // longer followed), failure leaves it as 1.
                            ids.put(((Long) o).intValue(), 0);
                            return new LongSparseHolder(1, ids);
                        } else {
                            ids.put(((Long) o).intValue(), 1);
                            return new LongSparseHolder(0, ids);
                        }

                    }

                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LongSparseHolder>() {
                               @Override
                               public void call(LongSparseHolder longSparseHolder) {
                                   if (longSparseHolder.getType() == 1) {
                                       mDelegateFragment.showSuccessedToast("取消关注成功");
                                   } else {
                                       mDelegateFragment.showFailToast("取消关注失败");
                                   }
                                   sendFocusStatus(longSparseHolder);
                                   mDelegateFragment.dismissLoadingDialog();
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   mDelegateFragment.dismissLoadingDialog();
                                   mDelegateFragment.showFailToast("取消关注失败");
                                   // The error path still answers the page, so a JS caller waiting
                                   // on focusFriendStatus always gets exactly one reply.
                                   sendEmptyFocusStatus();
                               }
                           }
                );
    }


    /** Whether the local follow list holds this user; read on the calling thread. */
    public boolean isUserFollowed(long userId) {
        return com.zaltatro.android.app.remixflutter.follow.FollowRelationManager.isFollowing(userId);
    }

    /**
     * 关注
     */
    public boolean follow(long userId) {
        return followUser(userId, 0);
    }

    /**
     * 关注
     * @param from  来源
     */
    public boolean followUser(final long userId, final int from) {

        if (!DisplayUtils.isNetworkConnected(mDelegateFragment.getApplicationContext())) {
            return false;
        }
        // 没有登录，先登录
        if (!UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(mDelegateFragment.getContext(), mDelegateFragment.getSourcePath(), "关注");
            return false;
        }
        mDelegateFragment.enableRxLifeDelegate();

        // Same thread layout as cancelFollow: showLoading on the main thread, the follow request
        // on io, and the toasts on the main thread.
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mDelegateFragment.showLoadingDialog();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, LongSparseHolder>() {
                    @Override
                    public LongSparseHolder call(Object o) {

                        FollowResult2 result2 = new UserFollowManager().follow(
                                from,(Long) o);
                        LongSparseArray ids = new LongSparseArray();
                        if (result2 != null && result2.isSuccess()) {
                            // After a follow, a success marks the id as 1 (followed) and a failure
                            // marks it as 0.
                            ids.put((Long) o, 1);
                            return new LongSparseHolder(1, ids, 0);
                        } else {
                            ids.put((Long) o, 0);
                            return new LongSparseHolder(0, ids, result2.getErrorCode());
                        }

                    }

                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LongSparseHolder>() {
                               @Override
                               public void call(LongSparseHolder longSparseHolder) {
                                   if (longSparseHolder.getType() == 1) {
                                       mDelegateFragment.showSuccessedToast("关注成功");
                                   } else if (longSparseHolder.getType() == 0 && longSparseHolder.getExtra() == 31702) {
                                       mDelegateFragment.showFailToast("你已经关注ta了");
                                   } else {
                                       mDelegateFragment.showFailToast("关注失败");
                                   }

                                   sendFocusStatus(longSparseHolder);
                                   mDelegateFragment.dismissLoadingDialog();
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   mDelegateFragment.dismissLoadingDialog();
                                   mDelegateFragment.showFailToast("关注失败");
                                   sendEmptyFocusStatus();
                               }
                           }
                );

        return true;
    }

    /**
     * Gives the page a reply even on failure: {"status":0,"data":[]}.
     */
    private void sendEmptyFocusStatus() {
        sendFocusStatus(new LongSparseHolder(0, null));
    }

    /**
     * 发送关注状态
     */
    private void sendFocusStatus(final LongSparseHolder status) {
        if (status.getType() == 1) {
            if (mWebCallback instanceof DiscoveryFlowView) {
                final DiscoveryFlowView task = (DiscoveryFlowView) mWebCallback;
                mDelegateFragment.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        task.updateFocusList(status.getItems());
                    }
                });
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status.getType());
            JSONArray data = new JSONArray();
            if (status.getItems() != null) {
                for (int i = 0, n = status.getItems().size(); i < n; i++) {
                    JSONObject jo = new JSONObject();
                    jo.put(String.valueOf(status.getItems().keyAt(i)), String.valueOf(status.getItems().valueAt(i)));
                    data.put(jo);
                }
            }
            jsonObject.put("data", data);

        } catch (JSONException e) {
            DebugLog.logException(e);
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug("devlog", jsonObject.toString());
        }

        mWebCallback.loadUrl("javascript:KgWebMobileCall.focusFriendStatus(" + jsonObject.toString() + ")");
    }

    /**
     * 请求关注
     */
    private void handleFocusRequest(String data) {
        if (!DisplayUtils.isNetworkConnected(mDelegateFragment.getApplicationContext())) {
            return;
        }
        // 没有登录，先登录
        if (!UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(mDelegateFragment.getContext(), mDelegateFragment.getSourcePath(), "关注");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int type = jsonObject.getInt("type");
            long userId = jsonObject.optLong("uid");
            long focusUserId = jsonObject.optLong("focusuid");
            int from = jsonObject.optInt("source", 0);
            if (type == 1) {
                followUser(focusUserId, from);
            } else if (type == 0) {
                cancelFollow(focusUserId, from);
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 请求关注的用户列表，并返回
     */
    private void handleFocusListRequest(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int uid = jsonObject.optInt("uid");
            loadFollowedUsers();
        } catch (JSONException e) {
            DebugLog.logException(e);
            sendEmptyFocusStatus();
        }
    }

    /**
     * Fetches the follow list on io and reports it on the main thread. An empty list is still sent
     * as type 1 with an empty data array. Any exception sends the empty status instead.
     */
    private void loadFollowedUsers() {
        mDelegateFragment.enableRxLifeDelegate();

        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, LongSparseHolder>() {
                    @Override
                    public LongSparseHolder call(Object o) {
                        LongSparseArray array = getFollowedUserIds();
                        return new LongSparseHolder(1, array);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LongSparseHolder>() {
                               @Override
                               public void call(LongSparseHolder result) {
                                   sendFocusStatus(result);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   throwable.printStackTrace();
                                   sendEmptyFocusStatus();
                               }
                           }
                );
    }


    /**
     * Only types 1 and 2 are forwarded. A missing type defaults to 0 and is ignored, as it is when
     * the web callback is not a DiscoveryFlowView.
     */
    private void notifySwitchTab(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            final int type = jsonObject.optInt("type");
            if (type == 1 || type == 2) {
                if (mWebCallback instanceof DiscoveryFlowView) {
                    final DiscoveryFlowView task = (DiscoveryFlowView) mWebCallback;
                    mDelegateFragment.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            task.onSwitchTab(type);
                        }
                    });

                }
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 将单个用户的关注状态通知给页面
     */
    public void updateFocusStatus(long userId, boolean focused) {
        LongSparseArray ids = new LongSparseArray();
        if (focused) {
            ids.put(userId, 1);
        } else {
            ids.put(userId, 0);
        }
        sendFocusStatus(new LongSparseHolder(1, ids));
    }

    /**
     * Takes the frame at half the reported duration; for example, a duration of "8000" asks for
     * time 4000. Any failure returns null, such as a missing RETURN_SAVE_PATH extra or missing
     * duration metadata, where Long.valueOf(null) throws.
     */
    private Bitmap getVideoFrame(Intent video) {
        Bitmap bitmap = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(video.getStringExtra("RETURN_SAVE_PATH"));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            bitmap = retriever.getFrameAtTime(Long.valueOf(duration) / 2); // unit in ms
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }


    /**
     * If parsing fails, the defaults stay: token null, fid 0, type 0. The type 1 statistics event
     * is sent before the token check, so it is counted even when verification fails. The upload
     * itself runs only when AuthTokenUtil.verify accepts the token for the current page URL.
     */
    private void uploadFeedbackLog(String data) {

        String authToken = null;
        int fid = 0;
        int type = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);
            authToken = jsonObject.optString("auth_token");
            fid = jsonObject.optInt("fid", 0);
            type = jsonObject.optInt("type", 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (type == 1) {
            UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "dk_ting_player_sv_feedback_submit", "", "", "", "");
        }

        if (AuthTokenUtil.verify(getWebUrl(), authToken)) {

            //上传问题反馈日志
            if (DebugLog.isDebug) {
                DebugLog.logDebug(TAG, "uploadFeedbackLog-Auth succ, fid: " + fid);
            }

            // Final copies are needed so the anonymous Runnable can capture the values.
            final int tempFid = fid;
            final int finalType = type;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FeedbackHelper.uploadFeedback(String.valueOf(tempFid), finalType);
                }
            });

        } else {
            if (DebugLog.isDebug) {
                DebugLog.logDebug(TAG, "uploadAppLog-Auth fail");
            }
        }
    }


    /**
     * Same token gate as uploadFeedbackLog. A parse failure leaves fid 0 and a null token for
     * verify to judge.
     */
    private void uploadAppLog(String data) {
        int fid = 0;
        String authToken = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            authToken = jsonObject.optString("auth_token");
            fid = jsonObject.optInt("fid", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (AuthTokenUtil.verify(getWebUrl(), authToken)) {
            //上传日志

            if (DebugLog.isDebug) {
                DebugLog.logDebug(TAG, "uploadAppLog-Auth succ, fid: " + fid);
            }

            final int tempFid = fid;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FeedbackHelper.uploadLog(String.valueOf(tempFid), true, 7);
                }
            });


        } else {
            if (DebugLog.isDebug) {
                DebugLog.logDebug(TAG, "uploadAppLog-Auth fail");
            }
        }
    }

    private void openFeedbackList() {
        mDelegateFragment.getActivity().startActivity(new Intent(mDelegateFragment.getActivity(), FeedbackListFragment.class));
    }

    /**
     * Runs at most once per instance, and only when the host fragment is a KGFelxoWebFragment.
     */
    private void initWusing() {
        if (mWusingHelper == null && mDelegateFragment instanceof KGFelxoWebFragment) {
            mWusingHelper = new WusingHelper((KGFelxoWebFragment) mDelegateFragment);
            mWusingHelper.init();
        }
    }

    /**
     * Only pauses here; the helper is released in OnDestory.
     */
    @Override
    public void onFinish() {
        if (mWusingHelper != null) {
            mWusingHelper.pause();
        }
    }

    /**
     * Undoes the setup made during the page's life. If mSwingAccuracy was set, sensor events are
     * registered again with the playback service. EQ is restored only if recording happened.
     */
    @Override
    public void OnDestory() {
        if (faceModelLoaded){
            PluginUtil.setFragmentShow(false);
        }
        unregisterReceiver();
        if (mSwingAccuracy > 0) {
            PlaybackServiceUtil.registerSensorEvent();
        }

        if (flexoWebHelper != null) {
            flexoWebHelper.unregister();
        }

        if (recorded) {
            recoverEQ();
        }
        // Pairs with setCallback in OnCreate.
        KugouWebCallBackUtil.removeCallback();
        // The fields are cleared before the playback service is stopped, and the listeners are
        // nulled so the service no longer calls back into this destroyed page.
        if (serviceHelper != null) {
            serviceHelper = null;
            PlaybackServiceUtil.stopKGRecord();
            PlaybackServiceUtil.setKGRecordListener(null);
        }
        if (mPlayerManager != null) {
            mPlayerManager = null;
            PlaybackServiceUtil.stopKGSecondPlayer();
            PlaybackServiceUtil.setKGSecondPlayerListener(null);
        }

        if (mMusicHelper != null) {
            mMusicHelper.release();
            mMusicHelper = null;
        }

        if (mWusingHelper != null) {
            mWusingHelper.release();
        }

        if (accountHelper != null) {
            accountHelper.onDestroy();
        }

        if (accountHelper2 != null) {
            accountHelper2.release();
        }

        if (accountListener != null) {
            accountListener.onDestroy();
        }
        if (bridgeCallback != null) {
            bridgeCallback.unsubscribe();
        }

        if (uploadVideoHelper != null) {
            uploadVideoHelper.release();
        }

        if (jsonBridge != null) {
            jsonBridge.release();
        }

        if (accountManager2 != null) {
            accountManager2.release();
        }

        if (eqHelper != null) {
            eqHelper.release();
        }

        if (ablumStoreHelper != null) {
            ablumStoreHelper.release();
        }

        WebviewDownloadManager.getInstance().removeListener(urlLoader);

        // Restoring the saved style is the final step of teardown.
        if(callbackHolder!= null){
            callbackHolder.restoreSavedStyle();
        }
    }
    private String mSavedString;
    /**
     * URLs are dropped silently while no web callback is attached.
     */
    private WebviewDownloadManager.UrlLoadListener mUrlCallback = new WebviewDownloadManager.UrlLoadListener() {
        @Override
        public void onLoadUrl(String url) {
            if (KugouTingWebLogic.this.mWebCallback != null) {
                KugouTingWebLogic.this.mWebCallback.loadUrl(url);
            }
        }
    };
    boolean pendingFlag = false;
    private BackClickHandler mBackClickHandler;

    /**
     * Returns null for an empty path, an undecodable file, or an image with no readable QR code.
     */
    private Result decodeQrCode(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
            hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight, so no pixel memory is allocated
            // just to measure the file.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // Downsample so the decoded image is about 200 px high
            int sampleSize = (int)((float)options.outHeight / 200.0F);
            // For any image under 200 px high the cast gives 0, and inSampleSize needs at least 1.
            // If the bounds pass fails, outHeight is negative and the value also ends at 1; the
            // second decode then returns null below.
            if (sampleSize <= 0) {
                sampleSize = 1;
            }

            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            } else {
                int mBitmapWidth = bitmap.getWidth();
                int mBitmapHeight = bitmap.getHeight();
                // One ARGB int per pixel, which stays small because the bitmap is already
                // downsampled.
                int[] pixels = new int[mBitmapWidth * mBitmapHeight];
                bitmap.getPixels(pixels, 0, mBitmapWidth, 0, 0, mBitmapWidth, mBitmapHeight);
                RGBLuminanceSource source = new RGBLuminanceSource(mBitmapWidth, mBitmapHeight, pixels);
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                QRCodeReader qrCodeReader = new QRCodeReader();

                try {
                    // All three zxing failures are logged and end as a null result rather than an
                    // exception.
                    Result result = qrCodeReader.decode(binaryBitmap, hints);
                    return result;
                } catch (NotFoundException e) {
                    DebugLog.logException(e);
                } catch (ChecksumException e) {
                    DebugLog.logException(e);
                } catch (FormatException e) {
                    DebugLog.logException(e);
                }

                return null;
            }
        }
    }

    /**
     * Returns {type, url}. If the JSON is invalid or has no "url", the type is "0" and the whole
     * payload is passed on unchanged as the URL.
     */
    private String[] parseUrlPayload(String payload) {
        String type;
        String url;
        try {
            JSONObject json = new JSONObject(payload);
            url = json.optString("url");
            int urlType = json.optInt("type");
            if(TextUtils.isEmpty(url)) {
                return new String[]{String.valueOf(0), payload};
            }

            return new String[]{String.valueOf(urlType), extractUrl(url)};
        } catch (JSONException e) {
            DebugLog.logException(e);
            type = String.valueOf(0);
            url = payload;
        }

        return new String[]{type, url};
    }

    // Returns the first http/https/ftp URL found in the text, or the whole text when it holds none
    public static String extractUrl(String url) {
        String pattern = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
        Pattern p = Pattern.compile(pattern, 2);
        Matcher m = p.matcher(url);
        return m.find() ? m.group() : url;
    }

    private void openImportPlaylist(String type, String url) {
        Bundle bundle = new Bundle();
        if(DebugLog.isDebug) {
            DebugLog.log("zhpu_url", " url : " + url);
        }

        bundle.putString("url", url);
        bundle.putString("type", type);
        int sourceType;
        // type must be non-null. The value is also passed on unchanged in the bundle; only the
        // trace label falls back to QQ Music for unknown types.
        if(type.equals("1")) {
            //网易
            sourceType = com.zaltatro.common.R.string.kg_import_playlist_type_wangyi;
        } else if(type.equals("2")) {
            //酷我
            sourceType = com.zaltatro.common.R.string.kg_import_playlist_type_kuwo;
        } else if(type.equals("3")) {
            sourceType = com.zaltatro.common.R.string.kg_import_playlist_type_qqmusic;
        } else {
            //默认为QQ音乐
            sourceType = com.zaltatro.common.R.string.kg_import_playlist_type_qqmusic;
        }

        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.IMPORT_OTHER_PLAYLIST).setSvar1(this.mContext.getString(sourceType)));
        this.mDelegateFragment.startFragment(ImportOtherPlaylistFragment.class, bundle);
    }

    private Initiator createInitiator(String referer) {
        Initiator initiator = Initiator.create(this.mDelegateFragment.getPageKey()).withSource(referer);
        if(this.mWebCallback != null) {
            String url = this.mWebCallback.getPageUrl();
            if(!TextUtils.isEmpty(url) && url.contains("?")) {
                String[] refs = url.split("\\?");
                if(refs.length > 1) {
                    url = refs[0];
                }
            }

            initiator.pageUrl = url;
        }

        return initiator;
    }

    // Grabs the MV frame at the played position and passes it to the page as a base64 JPEG
    public void generateMvCover() {
        // Runs on the background executor because frame extraction and JPEG encoding are slow.
        // Every failure path still reports status 0, so the page always gets a callback.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ByteArrayOutputStream baos = null;

                try {
                    String path = KugouTingWebLogic.this.mDelegateFragment.getArguments().getString(KugouTingWebLogic.MV_CACHE_PATH_KEY);
                    if(StringUtils.isEmpty(path)) {
                        KugouTingWebLogic.this.notifyMvImage(0, "");
                        return;
                    }

                    int playTime = KugouTingWebLogic.this.mDelegateFragment.getArguments().getInt(KugouTingWebLogic.MV_PLAY_TIME_KEY, 0);
                    // The retriever is created lazily and then reused by later calls.
                    if(KugouTingWebLogic.this.metadataRetriever == null) {
                        KugouTingWebLogic.this.metadataRetriever = new MediaMetadataRetriever();
                    }

                    KugouTingWebLogic.this.metadataRetriever.setDataSource(path);
                    // getFrameAtTime takes microseconds, while the stored play time is in
                    // milliseconds. For example, 12000 ms becomes 12,000,000 µs.
                    Bitmap frameAtTime = KugouTingWebLogic.this.metadataRetriever.getFrameAtTime(playTime * 1000);
                    if(frameAtTime == null) {
                        KugouTingWebLogic.this.notifyMvImage(0, "");
                        return;
                    }

                    baos = new ByteArrayOutputStream();
                    // Quality 50 keeps the base64 string passed through the JavaScript URL
                    // reasonably short.
                    frameAtTime.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] bytes = baos.toByteArray();
                    String encodeToString = EncodeUtils.encode(bytes);
                    if(StringUtils.isEmpty(encodeToString)) {
                        KugouTingWebLogic.this.notifyMvImage(0, "");
                        return;
                    }

                    String content = "data:image/jpeg;base64," + encodeToString;
                    KugouTingWebLogic.this.notifyMvImage(1, content);
                } catch (Exception e) {
                    e.printStackTrace();
                    KugouTingWebLogic.this.notifyMvImage(0, "");
                } finally {
                    try {
                        if(baos != null) {
                            baos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * status 1 carries a data:image/jpeg URI in img; status 0 always carries an empty string. The
     * JSON text is inserted directly as the JS call's argument.
     */
    public void notifyMvImage(int status, String img) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("img", img);
            this.mWebCallback.loadUrl("javascript:KgWebMobileCall.onMVImageCallback(" + json.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty messages and invalid JSON are ignored without feedback. Request codes 6 (gallery) and
     * 7 (camera) must match whatever handles the picker result.
     */
    public void openImagePicker(String msg) {
        if(!TextUtils.isEmpty(msg)) {
            if(DebugLog.isDebug) {
                DebugLog.log("log.test", "callForImagePicker(" + msg + ")");
            }

            try {
                JSONObject json = new JSONObject(msg);
                int type = json.optInt("type");
                switch(type) {
                    case 1:
                        ImagePickerHelper.openCamera(this.mDelegateFragment, 7, ImagePickerHelper.cameraConfig);
                        break;
                    case 2:
                        ImagePickerHelper.openGallery(this.mDelegateFragment, 6, GalleryItem.createDefault());
                        break;
                    default:
                        ImagePickerHelper.showPickerDialog("获取图片", this.mDelegateFragment, 6, GalleryItem.createDefault(), 7, ImagePickerHelper.cameraConfig);
                }
            } catch (JSONException e) {
            }

        }
    }

    private void openRankingAlbum(String param) {
        try {
            JSONObject json = new JSONObject(param);
            Bundle bundle = new Bundle();
            bundle.putString("list_image_url", json.optString("image_url"));
            bundle.putString("rank_name", json.optString("title"));
            bundle.putString("rank_description_intro", json.optString("intro"));
            this.mDelegateFragment.startFragment(RankingAlbumSongFragment.class, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleImageIntent(Intent data) {
        String uriString = data.getAction();
        Bitmap bmp = null;
        // The "inline-data" action means the image arrives as an encoded string in the "data"
        // extra. Any other action string is treated as a content URI.
        if(!TextUtils.isEmpty(uriString) && "inline-data".equals(uriString)) {
            String uri = data.getStringExtra("data");
            if(!TextUtils.isEmpty(uri)) {
                bmp = ImageDataDecoder.decode(uri);
            }
        } else {
            Uri uri1 = Uri.parse(uriString);

            try {
                bmp = MediaStore.Images.Media.getBitmap(this.mDelegateFragment.getActivity().getContentResolver(), uri1);
            } catch (FileNotFoundException e) {
                if(DebugLog.isDebug) {
                    DebugLog.logError(e.getMessage());
                }
            } catch (IOException e) {
                if(DebugLog.isDebug) {
                    DebugLog.logError(e.getMessage());
                }
            }
        }

        // Network checks come before the bitmap check, so an offline user sees the network message
        // even when the image could not be read.
        if(!DisplayUtils.isNetworkAvailable(this.mDelegateFragment.getActivity())) {
            ToastUtils.show(KGApplication.getContext(), com.zaltatro.android.remix.R.string.c2a);
        } else if(!UserPrefs.isNetworkReady()) {
            DisplayUtils.showNetworkDialog(this.mDelegateFragment.getActivity());
        } else if(bmp == null) {
            ToastUtils.show(KGApplication.getContext(), "获取图片失败，请稍后重试");
        } else {
            Observable.just(bmp).observeOn(Schedulers.io()).map(new Func1<Bitmap, String>() {
                public String call(Bitmap bitmap) {
                    HashMap map = new HashMap();

                    try {
                        CommentImageUploader uploader = new CommentImageUploader();
                        String url = uploader.upload(bitmap);
                        // The page receives {"status":1,"url":...} on success and {"status":0} on
                        // failure. "err" is added only for FanxingApiException messages.
                        map.put("status", 1);
                        map.put("url", url);
                    } catch (Exception e) {
                        map.put("status", 0);
                        if(e instanceof FanxingApiException) {
                            map.put("err", e.getMessage());
                        }
                    }

                    Gson gson = new Gson();
                    return gson.toJson(map);
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                public void call(String result) {
                    if(KugouTingWebLogic.this.mWebCallback != null) {
                        // The result is dropped if the page has gone by the time the upload
                        // finishes.
                        KugouTingWebLogic.this.mWebCallback.loadUrl("javascript:KgWebMobileCall.returnAuthMeet(" + result + ")");
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        if(this.mMusicHelper != null) {
            this.mMusicHelper.onResume();
        }

    }

    @Override
    public void onStart() {
        if(this.mMusicHelper != null) {
            this.mMusicHelper.onStart();
        }

        // Re-registers on every start, so this instance is the segue listener while visible.
        WebSegueNotifier.setListener2(this);
    }

    public void updateFollowStatus(String param) {
        try {
            JSONObject json = new JSONObject(param);
            long userId = json.optLong("user_id");
            boolean followed = json.optBoolean("followed");
            boolean isFriend = json.optBoolean("is_friend");
            // is_friend takes precedence over followed. A missing user_id becomes 0.
            if(isFriend) {
                EventBus.getDefault().post(new ActionRecord(0, userId, 3));
                EventBus.getDefault().post(new ProgressRecord(userId, 1, 3));
            } else if(followed) {
                EventBus.getDefault().post(new ActionRecord(0, userId, 1));
                EventBus.getDefault().post(new ProgressRecord(userId, 1, 1));
            } else {
                EventBus.getDefault().post(new ActionRecord(0, userId, 0));
                EventBus.getDefault().post(new ProgressRecord(userId, 2, 0));
            }
        } catch (JSONException e) {
        }

    }

    public void openCloudPlaylist(String info) {
        try {
            JSONObject json = new JSONObject(info);
            json.optString("userid");
            String listId = json.optString("listid");
            int source = json.optInt("source");
            String listName = json.optString("listName");
            json.optInt("isplay");
            Bundle bundle = new Bundle();
            bundle.putInt("activity_index_key", 19);
            // Only a logged-in user (valid id > 0) is treated as the owner of a cloud playlist.
            bundle.putBoolean("is_cloud_playlist", UserPrefs.getValidUserId() > 0L);
            bundle.putString("title_key", listName);
            // listid must be a decimal int. Otherwise NumberFormatException is caught below and no
            // page opens.
            bundle.putInt("cloudListId", Integer.parseInt(listId));
            bundle.putLong("cloudUserId", UserPrefs.getValidUserId());
            bundle.putString("playlist_name", listName);
            bundle.putBoolean("from_web", true);
            bundle.putInt("source_type", 0);
            // source 0 marks a self-built playlist; any other value marks a collected one.
            String customIdentifier = source == 0?"我的tab/自建歌单":"我的tab/收藏歌单";
            bundle.putBoolean("from_discovery", false);
            bundle.putString("key_custom_identifier", customIdentifier);
            bundle.putString("list_user_pix_path", PreferenceManager2.getInstance().getUserImagePath());
            // -1 stands for "no logged-in user" instead of 0.
            bundle.putLong("list_user_id", UserPrefs.getValidUserId() == 0L?-1L:UserPrefs.getValidUserId());
            bundle.putString("list_user_name", UserPrefs.getNickname());
            this.mDelegateFragment.startFragment(MyCloudMusicListFragment.class, bundle);
            // Only the playlist titled "我喜欢" is traced as opening the liked list.
            if(listName.equals("我喜欢")) {
                BackgroundServiceUtil.trace((new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.OPEN_LIKED_PLAYLIST)).setSvar2(String.valueOf(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void handleKuqunRefresh(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            int refresh = json.optInt("needRefresh");
            // Only the exact value 1 triggers a refresh; a missing key reads as 0.
            if(refresh == 1) {
                EventBus.getDefault().post(new KuqunRefreshEvent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every value is stored through getString, so numbers and booleans arrive as strings.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        String value = "";

        while(keys.hasNext()) {
            String key = keys.next();

            try {
                value = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            map.put(key, value);
        }

        return map;
    }

    private void showQueuePanel() {
        // A panel is only created when the host fragment is a KGFelxoWebFragment, so this must
        // only be called from such a host.
        if(this.queueListPanel == null) {
            this.ensureQueuePanel();
        }

        this.queueListPanel.show();
    }

    private void ensureQueuePanel() {
        if(this.queueListPanel == null && this.mDelegateFragment instanceof KGFelxoWebFragment) {
            this.queueListPanel = new QueueListPanel((KGFelxoWebFragment)this.mDelegateFragment);
        }

    }
    private boolean loaded;
    private CommonHelper commonHelper;

    /**
     * 处理 H5 外部接口回调的方法
     *
     * @param actiondata {"type":"分类","data":{对应类型的调用参数}}
     */
    public String handleAction(String actiondata) {
        // Returns {"status": 1} when an action was carried out. It returns {"status": 0} for null
        // or empty input, an unknown type, missing required fields, or unparsable JSON.
        if (actiondata != null && !TextUtils.isEmpty(actiondata)) {
            /**
             * 专辑评论
             */
            final int TYPE_ALBUM_COMMENT = 1;
            /**
             * 专辑分享
             */
            final int TYPE_ALBUM_SHARE = 2;
            /**
             * 话题
             */
            final int TYPE_TOPIC = 3;
            /**
             * 地点
             */
            final int TYPE_ADDRESS = 4;
            /**
             * 歌曲
             */
            final int TYPE_SONG = 5;
            /**
             * 关注评论
             */
            final int TYPE_FOLLOW_COMMENT = 6;
            /**
             * 标签
             */
            final int TYPE_TAG = 7;

            try {
                JSONObject jsonObject = new JSONObject(actiondata);
                // A missing or non-numeric "type" gives 0, which matches no case and ends as
                // status 0.
                int type = jsonObject.optInt("type");
                JSONObject data = jsonObject.optJSONObject("data");
                String p_topic_id = null;//话题id
                String p_topic_name = null;//话题名称
                String p_address_tag = null;//地址标签
                String p_address = null;//地理位置描述
                String p_song_hash = null;//hash
                String p_song_name = null;//歌曲名称
                String p_song_id = null;//歌曲id
                String p_song_cover = null;//歌曲封面
                String p_singer_name = null;//歌手名称
                String p_tag_id = null;//标签id
                String p_tag_name = null;//标签名称
                // Without "data" every p_ field stays null. With "data", missing keys read as "".
                // TextUtils.isEmpty treats both as empty, so the guarded cases fall through.
                if (data != null) {
                    p_topic_id = data.optString("topic_id");
                    p_topic_name = data.optString("topic_name");
                    p_address_tag = data.optString("address_tag");
                    p_address = data.optString("address");
                    p_song_hash = data.optString("song_hash");
                    p_song_name = data.optString("song_name");
                    p_song_id = data.optString("song_id");
                    p_song_cover = data.optString("cover");
                    p_singer_name = data.optString("singer_name");
                    p_tag_id = data.optString("tag_id");
                    p_tag_name = data.optString("tag_name");
                }

                switch (type) {
                    case TYPE_ALBUM_COMMENT:
                        // "isShow" is read from the top level, not from "data". It defaults to 1,
                        // so only an explicit other value skips opening the page. Status 1 is
                        // returned either way.
                        boolean isShow = jsonObject.optInt("isShow", 1) == 1;
                        if (isShow) {
                            NavigationUtils.openAlbumCommentFromH5(mDelegateFragment, data);
                        }
                        return "{\"status\": 1}";
                    case TYPE_ALBUM_SHARE:
                        NavigationUtils.openAlbumContentFromShare(mDelegateFragment, "H5分享", 2, data.toString());
                        return "{\"status\": 1}";
                    case TYPE_TOPIC:
                        // Topic needs both id and name. Address needs only the tag, and its
                        // description may be empty. The topic, address and tag launches differ
                        // only in the leading int and the id and name passed.
                        if (!TextUtils.isEmpty(p_topic_id) && !TextUtils.isEmpty(p_topic_name)
                                && FragmentLauncher.getCurrentFragment() != null) {
                            AlbumContentAggregatedBaseFragment.launchWithTrace(FragmentLauncher.getCurrentFragment(), 6, p_topic_id, p_topic_name, "H5");
                            return "{\"status\": 1}";
                        }
                        break;
                    case TYPE_ADDRESS:
                        if (!TextUtils.isEmpty(p_address_tag) && FragmentLauncher.getCurrentFragment() != null) {
                            AlbumContentAggregatedBaseFragment.launchWithTrace(FragmentLauncher.getCurrentFragment(), 7, p_address_tag,p_address, "H5");
                            return "{\"status\": 1}";
                        }
                        break;
                    case TYPE_SONG:
                        if (!TextUtils.isEmpty(p_song_hash) && (FragmentLauncher.getCurrentFragment() != null)) {
                            KGMusic music = new KGMusic();
                            // The mix id is set only when song_id is non-empty. Otherwise the
                            // music keeps its default.
                            if (!TextUtils.isEmpty(p_song_id)) {
                                music.setMixId(Long.parseLong(p_song_id));
                            }
                            music.setSongName(p_song_name);
                            music.setHashValue(p_song_hash);

                            SingerInfo singerInfo = new SingerInfo();
                            singerInfo.setName(p_singer_name);

                            // The singer name goes both into a one-element SingerInfo array and
                            // into the plain singer name.
                            music.setSingerInfos(new SingerInfo[]{
                                    singerInfo});
                            music.setSingerName(p_singer_name);

                            AlbumContentAggregatedMusicFragment.launchAggregate(FragmentLauncher.getCurrentFragment(), music, p_song_cover, "H5");
                            return "{\"status\": 1}";
                        }
                        break;
                    case TYPE_FOLLOW_COMMENT:
                        boolean ifShow = jsonObject.optInt("isShow", 1) == 1;
                        if (ifShow) {
                            // Each call replaces albumContent. Song fields are filled only when
                            // song_id is present, and tag fields only when tag_id is present, so
                            // either half may be left unset.
                            albumContent = new AlbumContentEntity();
                            if (!TextUtils.isEmpty(p_song_id)) {
                                albumContent.setSongId(Integer.parseInt(p_song_id));
                                albumContent.setSongName(p_song_name);
                                albumContent.setCover(p_song_cover);
                                albumContent.setSongHash(p_song_hash);
                            }
                            if (!TextUtils.isEmpty(p_tag_id)) {
                                albumContent.setTopicId(Integer.parseInt(p_tag_id));
                                albumContent.setTopicName(p_tag_name);
                            }
                            finishFragment(mDelegateFragment);
                        }
                        return "{\"status\": 1}";
                    case TYPE_TAG:
                        if (!TextUtils.isEmpty(p_tag_id) && (FragmentLauncher.getCurrentFragment() != null)) {
                            AlbumContentAggregatedBaseFragment.launchWithTrace(FragmentLauncher.getCurrentFragment(), 5, p_tag_id, p_tag_name, "H5");
                            return "{\"status\": 1}";
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.printException(e);
            }
        }
        return "{\"status\": 0}";
    }

    /**
     * A null or empty map gives "{}". If put throws partway, the entries copied before it are
     * kept.
     */
    private String mapToJsonString(HashMap<String, Object> map) {
        JSONObject jo = new JSONObject();
        if (map != null && map.size() > 0) {
            try {
                Set<Entry<String, Object>> set = map.entrySet();
                for (Iterator<Entry<String, Object>> it = set.iterator(); it
                        .hasNext(); ) {
                    Entry<String, Object> entry = it.next();
                    jo.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo.toString();
    }

    public void setDelegateFragment(DelegateFragment delegateFragment) {
        this.mDelegateFragment = delegateFragment;
    }

    /**
     * Returns status 1 at once; the list itself arrives later through
     * KgWebMobileCall.returnRecentPlayList. The reply is {"isEnd":1,"data":[]} when length is
     * missing or ≤ 0, the list is empty, or the JSON fails. isEnd is always 1.
     */
    private String fetchRecentPlayList(final String recentPlayJson) {
        // 最近播放列表
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String returnJson = "{\"isEnd\":1,\"data\":[]}";
                List<KGFileForUI> recentPlayList = null;
                int lengthFromH5 = 0;
                try {
                    JSONObject json = new JSONObject(recentPlayJson);
                    lengthFromH5 = json.optInt("length", 0);
                    if (lengthFromH5 > 0) {
                        recentPlayList = DownloadCacheDao.getRecentList(lengthFromH5);
                    }
                    if (CollectionUtils.isNotEmpty(recentPlayList)) {
                        JSONArray array = new JSONArray();
                        long songId;
                        JSONObject object = null;
                        for (int i = 0; i < recentPlayList.size(); i++) {
                            // 需传给H5的 混合id 在选出最近播放列表
                            songId = 0;
                            KGFileForUI ui = recentPlayList.get(i);
                            if (ui != null) {
                                // The entry's own mix id is preferred, then its KGFile's. Entries
                                // with neither above 0 are dropped. So length 3 with one id-less
                                // entry sends two "mixsongid" objects.
                                if (ui.getMixId() > 0) {
                                    songId = ui.getMixId();
                                } else {
                                    if (ui.getKGFile() != null && ui.getKGFile().getMixId() > 0) {
                                        songId = ui.getKGFile().getMixId();
                                    }
                                }
                            }
                            if (songId > 0) {
                                object = new JSONObject().put("mixsongid", songId);
                                array.put(object);
                            }
                        }
                        returnJson = new JSONObject().put("isEnd", 1).put("data", array).toString();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (DebugLog.DEBUG) DebugLog.i("KgWebMobileCall.returnRecentPlayList", returnJson);
                mWebCallback.loadUrl("javascript:KgWebMobileCall.returnRecentPlayList(" + returnJson + ")");
            }
        });
        return statusJson(1);
    }

    private String statusJson(int isSuc) {
        return "{\"status\":" + isSuc + "}";
    }

    /**
     * Does nothing unless userid is above 0. The avatar value travels in desc and the user id in
     * timestamp. The nickname is also written into the hosting fragment's arguments before
     * navigating.
     */
    private void openUserProfile(final String userIdJson) {
        if (!TextUtils.isEmpty(userIdJson)) {
            try {
                JSONObject jsonObject = new JSONObject(userIdJson);
                long userId = jsonObject.optLong("userid");
                String nickname = jsonObject.optString("nickname");
                String desc = jsonObject.optString("avatar");
                if (userId > 0) {
                    SpecialMasterInfo masterInfo = new SpecialMasterInfo();
                    masterInfo.setDesc(desc);
                    masterInfo.setTimestamp(userId);
                    masterInfo.setTitle(nickname);
                    mDelegateFragment.getArguments().putString("key_custom_identifier", nickname);
                    mDelegateFragment.getArguments().putBoolean("key_identifier_append_title", false);
                    NavigationUtils.openSpecialMasterPlaylist(mDelegateFragment, masterInfo, 40);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取关注列表的状态
     */
    private void fetchFollowListStatus() {
        // Always calls KgWebMobileCall.getFollowListStatus with an array of user ids. The array is
        // empty when there is no valid user or no followed users. Only page 0 is read. If the
        // network result is null or its status is not 1, the locally stored list is used. Ids ≤ 0
        // are skipped.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                JSONArray array = new JSONArray();
                List<RoomUser> attentions = null;
                boolean hasValidUser = UserPrefs.hasValidUser();
                if (hasValidUser) {
                    final FollowListProtocol protocol = new FollowListProtocol();
                    int page = 0;
                    final FriendListResult result = protocol.getFollowList(page);
                    if (result != null && result.getStatus() == 1) {
                        attentions = result.getUsers();
                    } else {
                        attentions = UserInfoRelationDao.getAttentions(UserPrefs.getValidUserId(), page);
                    }
                    if (attentions != null && !attentions.isEmpty()) {
                        long userId;
                        for (RoomUser roomUser : attentions) {
                            userId = roomUser.getUserIdNum();
                            if (userId > 0) {
                                array.put(userId);
                            }
                        }
                        if (DebugLog.DEBUG) DebugLog.d(TAG, "关注列表用户id：" + array.toString());
                    }
                }
                KugouTingWebLogic.this.mWebCallback.loadUrl("javascript:KgWebMobileCall.getFollowListStatus(" + array.toString() + ")");
            }
        });

    }

    private String getIdentifier() {
        return "";
    }

    /**
     * 1, 2 and 3 map to carrier names. Every other value, including 0, gives "未知".
     */
    private String getCarrierName(int cardId) {
        String cardName = null;
        switch (cardId) {
            case 1:
                cardName = "移动";
                break;
            case 2:
                cardName = "联通";
                break;
            case 3:
                cardName = "电信";
                break;
            default:
                cardName = "未知";
                break;
        }
        return cardName;
    }

    private String getEmptyValue() {
        return "";
    }

    @Override
    public void onGetSongDataFailed(KGSong[] songs, long erroids, int arg) {
    }

    @Override
    public void onGetSongDataComplete(KGSong[] songs) {
    }

    /**
     * Only the succeeded state changes downloadedFilePath. It becomes the path when the file
     * exists, otherwise "". Downloading and failed states only log, so a failure keeps the
     * previous path.
     */
    public class DownloadStateCallback extends DownloadListener2 {

        @Override
        public void onProgressChanged(long jobId, KGDownloadingInfo downloadInfo) throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.w(TAG, "onProgressChanged:" + jobId + ",info:"
                        + downloadInfo.toString());

            }
        }

        @Override
        public void onStateChanged(long jobId, KGDownloadingInfo downloadInfo, int msgCode)
                throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.w(TAG, "onStateChanged:" + jobId + ",info:" + downloadInfo.toString() + ",error:" + msgCode);
            }
            if (downloadInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                if (DebugLog.DEBUG) {
                    DebugLog.i(TAG, "正在下载");
                }
            } else if (downloadInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                if (DebugLog.DEBUG) {
                    if (DebugLog.DEBUG) DebugLog.i(TAG, "下载成功");
                }
                String path = downloadInfo.getFilePath();
                if (FileUtils2.isFileExist(path)) {
                    downloadedFilePath = path;
                } else {
                    downloadedFilePath = "";
                }
            } else if (downloadInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                if (DebugLog.DEBUG) {
                    if (DebugLog.DEBUG) DebugLog.i(TAG, "下载失败");
                }
            }
        }
    }

    /**
     * Runs on the main looper, so notifyPayStatus is always called on the UI thread. Only messages
     * with what == 1 are handled. Their obj must be the raw pay result string.
     */
    private static class PayResultHandler extends SafeHandler {

        private KugouTingWebLogic mWebLogic;

        public PayResultHandler(KugouTingWebLogic webLogic) {
            super(Looper.getMainLooper());
            WeakReference<KugouTingWebLogic> mWeak = new WeakReference<KugouTingWebLogic>(webLogic);

            mWebLogic = mWeak.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns without acting when no web logic was passed in.
            if (mWebLogic == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    String strRet = (String) msg.obj;
                    Log.d("jdoe", "strRet = " + strRet);
                    // The status is the text between "resultStatus={" and "};memo=". For
                    // "resultStatus={6001};memo={}" the start index lands just after the opening
                    // brace, so resultStatus is "6001".
                    String resultStatus = strRet.substring(strRet.indexOf("resultStatus=")
                            + "resultStatus={".length(), strRet.indexOf("};memo="));
                    // "9000" reports status "1" with code "0". FeeInterceptPaySuccessEvent is
                    // posted only while fee intercept is enabled and not yet done. "6001" reports
                    // status "2" with code "100009". Any other value is parsed as an int, and
                    // UserAccountUtils.getErrorCode maps it to the code sent with status "0".
                    if (resultStatus.equals("9000")) {
                        if (mWebLogic.feeInterceptEnabled && !mWebLogic.feeInterceptDone) {
                            EventBus.getDefault().post(new FeeInterceptPaySuccessEvent());
                        }
                        mWebLogic.notifyPayStatus("1", "0");
                    } else {
                        int resultStatusValue = Integer.parseInt(resultStatus);
                        if (resultStatusValue == 6001) {
                            mWebLogic.notifyPayStatus("2", "100009");
                        } else {
                            mWebLogic.notifyPayStatus("0",
                                    UserAccountUtils.getErrorCode(resultStatusValue) + "");
                        }
                    }
                    break;
            }

        }
    }

    public static class BackClickHandler implements
            TitleDelegate.OnBackClickListener {
        private WebViewBridge webView;
        private DelegateFragment fragment;
        private MessageDialog dialog;

        // 0: 网页后退，无历史则关闭页面；1: 关闭页面；3: 回调 JS 函数；
        // 1001: 确认后网页后退；1002: 确认后关闭页面
        private int mode = 0;
        private String message = "";
        private String callbackFunction;

        public void setMessage(String msg) {
            this.message = msg;
        }

        public BackClickHandler(WebViewBridge webViewBridge,
                                DelegateFragment delegate) {
            this.webView = webViewBridge;
            this.fragment = delegate;
        }

        public void setCallbackFunction(String functionName) {
            callbackFunction = functionName;
        }

        /**
         * Modes 0, 1 and 3 are stored as given. Mode 2 is never stored: it turns the current mode
         * into a confirming one. 0 or 1001 becomes 1001 (confirm, then go back in the page).
         * Anything else becomes 1002 (confirm, then close). So setBackMode(1) followed by
         * setBackMode(2) gives 1002. The order of calls decides the result. Any other value leaves
         * the mode unchanged.
         */
        public void setBackMode(int mode) {
            switch (mode) {
                case 0:
                case 1:
                    this.mode = mode;
                    break;
                case 2:
                    // 需要确认：确认后的动作由当前模式决定
                    switch (this.mode) {
                        case 0:
                        case 1001:
                            this.mode = 1001;
                            break;
                        default:
                            this.mode = 1002;
                            break;
                    }
                    break;
                case 3:
                    this.mode = mode;
                    break;
            }
        }

        @Override
        public void onBackClick(View v) {
            switch (mode) {
                case 0:
                    goBackInWebView();
                    break;
                case 1:
                    handleBack();
                    break;
                case 3:
                    runJsCallback();
                    break;
                case 1001:
                case 1002:
                    showConfirmDialog();
                    break;
                default:
                    break;
            }
        }

        private void runJsCallback() {
            // Does nothing until a callback name is set. The function is called with no arguments.
            if (!TextUtils.isEmpty(callbackFunction)) {
                webView.loadUrl("javascript:" + callbackFunction + "()");
            }
        }

        private void showConfirmDialog() {
            // The dialog is created once and reused. Message and listener are set again on every
            // show, so a later setMessage is picked up the next time.
            if (dialog == null) {
                dialog = new MessageDialog(fragment.getContext());
            }
            dialog.setMessage(message);
            dialog.setTitleVisible(false);
            dialog.setOnDialogClickListener(new DialogClickListener() {

                @Override
                public void onPositiveClick() {
                    // Reads mode when the button is pressed, not when the dialog was built. If the
                    // mode changes while the dialog is open, the new mode decides the action. For
                    // any mode other than 1001 or 1002, the dialog stays open.
                    switch (mode) {
                        case 1002:
                            // 退出页面
                            dialog.dismiss();
                            handleBack();
                            break;
                        case 1001:
                            // 返回上一h5
                            dialog.dismiss();
                            goBackInWebView();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

        /**
         * Back does nothing while the web view is fullscreen.
         */
        private void handleBack() {
            if (!this.webView.isFullscreen()) {
                finishActivity();
            }
        }

        /**
         * Pops the newest URL from the shared go-back stack, tells the page about it, then loads
         * it. With a null or empty stack, back closes the page instead.
         */
        private void goBackInWebView() {
            Stack<String> stack = KugouTingWebLogic.getGoBackStack();
            if (stack != null && stack.size() > 0) {
                String url = stack.pop();
                notifyReturnStatus(webView, url);
                webView.loadUrl(url);
                if (DebugLog.DEBUG) {
                    DebugLog.print("abc log 分类读取网址：" + url);
                }
            } else {
                finishActivity();
            }
        }

        /**
         * The whole activity is finished only when it is not a MediaActivity and either standalone
         * mode is on or it is not a mini-app activity. Otherwise only the fragment is finished and
         * the host activity stays.
         */
        private void finishActivity() {
            FragmentActivity activity = fragment.getActivity();
            if (!(activity instanceof MediaActivity)
                    && (!FragmentLauncher.isInMainTask() || !MiniAppAdManager.isMiniAppActivity(activity))) {
                activity.finish();
            } else {
                fragment.finish();
            }
        }

    }

    // Commands this version of the page doesn't handle: they answer as the dispatcher's default does.
    private void handleTypedCommand(int command, String json) {
    }

    private void resetPageState() {
    }

    private String getAppInfo() {
        return "";
    }

    private void openAccountPage() {
    }

    private void handlePendingRequest(String json) {
    }

    private void openVipPage() {
    }

    private String getMiniAppInfo() {
        return "";
    }

    private void handleJumpCommand() {
    }

    private void openCommissionPage() {
    }

    private void openImportPage() {
    }

    // No download of this version is a special one: every download takes the download tip's path.
    private boolean isSpecialDownload(String json) {
        return false;
    }

    private void handleSpecialDownload(String json) {
    }


    private void beforeCommand158(String json) {
    }

    private void handleCommand192(String json) {
    }

    private void handleCommand193(String json) {
    }

    private void handleCommand194(String json) {
    }

    private void handleCommand195(String json) {
    }

    private void handleCommand210(String json) {
    }

    private void handleCommand218(String json) {
    }

    private void handleCommand224(String json) {
    }

    private void handleCommand227(String json) {
    }

    private void handleCommand228(String json) {
    }

    private String handleCommand232(String json) {
        return "";
    }

    private void handleCommand234(String json) {
    }

    private void handleCommand236(String json) {
    }

    private void handleCommand237(String json) {
    }

    private void handleCommand238(String json) {
    }

    private void handleCommand241(String json) {
    }

    private void handleCommand243(String json) {
    }

    private String handleCommand245(String json) {
        return "";
    }

    private String handleCommand247(String json) {
        return "";
    }

    private String handleCommand248(String json) {
        return "";
    }

    private String handleCommand249(DelegateFragment fragment, String json) {
        return "";
    }

    private void handleCommand252(String json) {
    }

    private String handleCommand267(String json) {
        return "";
    }

    private void handleCommand268(String json) {
    }

    private void handleCommand269(String json) {
    }

    private void handleCommand270(String json) {
    }

    private void handleCommand274(String json) {
    }

    private String handleCommand276(String json) {
        return "";
    }

    private void handleCommand277(String json) {
    }

    private void handleCommand278(String json) {
    }

    private void handleCommand284(String json) {
    }

    private void handleCommand285(String json) {
    }

    private void handleCommand288(String json) {
    }

    private void handleCommand289(String json) {
    }

    private void handleCommand293(String json) {
    }

    private void handleCommand295(String json) {
    }

    private void handleCommand296(String json) {
    }

    private void handleCommand297(String json) {
    }

    private void handleCommand298() {
    }

    private void handleCommand299(String json) {
    }

    private String handleCommand324(String json) {
        return "";
    }

    private void handleCommand629(String json) {
    }

    private void handleCommand712(String json) {
    }

    private String handleCommand714(String json) {
        return "";
    }

    private String handleCommand719(String json) {
        return "";
    }

    private void handleCommand721(String json) {
    }

    private void handleCommand722(String json) {
    }

    private void handleCommand725(String json) {
    }

    private void handleCommand733(String json) {
    }

    private void handleCommand739(String json) {
    }

    private String handleCommand741(String json) {
        return "";
    }

    private void handleCommand743(String json) {
    }

    private String handleCommand746(String json) {
        return "";
    }

    private void handleCommand747(String json) {
    }

    private void handleCommand750(String json) {
    }

    private void handleCommand751(String json) {
    }

    private void handleCommand752(String json) {
    }

    private void handleCommand753(String json) {
    }

    private String handleCommand754() {
        return "";
    }

    private void handleCommand757(String json) {
    }

    private void handleCommand762(String json) {
    }

    private String handleCommand765(String json) {
        return "";
    }

    private void handleCommand766(String json) {
    }

    private void handleCommand769(String json) {
    }

    private void handleCommand770(String json) {
    }

    private void handleCommand771(String json) {
    }

    private void handleCommand772(String json) {
    }

    private String handleCommand774() {
        return "";
    }

    private void handleCommand775(String json) {
    }

    private void handleCommand777(String json) {
    }

    private String parseCommand778(String json) {
        return "";
    }

    private void handleCommand780(String json) {
    }

    private void handleCommand781(AbsFrameworkFragment fragment, String json) {
    }

    private void handleCommand782(String json) {
    }

    private void handleCommand789() {
    }

    private void handleCommand794(String json) {
    }

    private void handleCommand795(String json) {
    }

    private void handleCommand796(String json) {
    }

    private String handleCommand811(String json) {
        return "";
    }

    private void handleCommand812(String json) {
    }

    private void handleCommand814(String json) {
    }

    private void handleCommand816(String json) {
    }

    private void handleCommand821() {
    }

    private String handleCommand822(String json) {
        return "";
    }

    private void handleCommand823(String json) {
    }

    private void handleCommand827(String json) {
    }

    private void handleCommand828(String json) {
    }

    private void handleCommand838(String json) {
    }

    private void handleCommand843(String json) {
    }

    private String handleCommand846(String json) {
        return "";
    }

    private void handleCommand849(String json) {
    }

    private String handleCommand850(String json) {
        return "";
    }

    private void handleCommand854(String json) {
    }

    private void handleCommand858(String json) {
    }

    private void handleCommand859(String json) {
    }

    private void handleCommand876(String json) {
    }

    private void handleCommand878() {
    }

    private String handleCommand880(String json) {
        return "";
    }

    private void handleCommand882(String json) {
    }

    private void handleCommand886(String json) {
    }

    private void handleCommand888(String json) {
    }

    private void handleCommand889(String json) {
    }

    private void handleCommand890(String json) {
    }

    private void handleCommand891(String json) {
    }

    private void handleCommand893(boolean enabled) {
    }

    private void handleCommand893OnUi() {
    }

    private String handleCommand894(String json) {
        return "";
    }

    private void handleCommand901(String json) {
    }

    private void handleCommand902(String json) {
    }

    private String handleCommand903() {
        return "";
    }

    private void handleCommand909(String json) {
    }

    private void handleCommand915(String json) {
    }

    private String handleCommand920(String json) {
        return "";
    }

    private void handleCommand923(String json) {
    }

    private String handleCommand926(String json) {
        return "";
    }

    private void handleCommand933(String json) {
    }

    private void handleCommand934(String json) {
    }

    private void handleCommand936(String json) {
    }

    private void handleCommand987(String json) {
    }

    private String handleCommand988(String json) {
        return "";
    }

    private void handleCommand990(String json) {
    }

    private void handleCommand995(String json) {
    }

    private void handleCommand996(String json) {
    }

    private void handleCommand997(String json) {
    }

    private void handleCommand998(String json) {
    }

    private void handleCommand999(String json) {
    }

    private void handleCommand1002(String json) {
    }

    private void handleCommand1003(String json) {
    }

    private void handleCommand1008(String json) {
    }

    private void handleCommand1071(String json) {
    }

    private void handleCommand1031002(String json) {
    }
}
