package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.crossplatform.Utils;
import com.zaltatro.android.app.crossplatform.bean.QRCode;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.minigame.post.PostEventFragment;
import com.zaltatro.android.app.minigame.post.PostTextInputFragment;
import com.zaltatro.android.app.topic.event.TopicCreateEvent;
import com.zaltatro.android.app.topic.event.TopicDeleteEvent;
import com.zaltatro.android.app.topic.event.TopicHostApplyEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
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
import com.zaltatro.common.player.kugouplayer.Lencryption;
import com.zaltatro.common.share.ShareWeiBoMultiContent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.ktv.android.protocol.segue.SegueProtocol;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KugouTingWebLogic extends com.zaltatro.common.web.AbsWebLogic implements CustomMultiPartEntity.ProgressListener,
        com.zaltatro.common.websegue.WebSegueListener, com.zaltatro.common.web.WebCallHandler,
        com.zaltatro.framework.netmusic.radio.RadioSongLoader.RadioSongLoadListener {
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    private com.zaltatro.android.app.additionalui.queuepanel.queuelist.QueueListPanel queueListPanel;
    private String pendingUrl;
    private BroadcastReceiver receiver;
    private boolean receiverRegistered;
    private com.zaltatro.android.app.flexowebview.util.TitleTabBar titleTabBar;
    private String lastCallback;
    private com.zaltatro.common.useraccount.app.h5.SecondVerifyHelper accountHelper;
    private BackClickHandler backClickHandler;
    private com.zaltatro.common.useraccount.app.h5.ThirdLoginStatusHelper thirdLoginStatusHelper;
    private String pendingJson;
    private com.zaltatro.android.netmusic.ablumstore.AlbumStoreHelper albumStoreHelper;
    private com.zaltatro.framework.service.helper.ServiceHelper serviceHelper;
    private AlbumContentEntity albumContentEntity;
    private boolean initialized;
    int authCode;
    private com.zaltatro.common.download.DownloadHelper downloadHelper;
    private com.zaltatro.android.app.flexowebview.screenshot.ScreenshotShare screenshotShare;
    private String savedPagePath;
    private com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic meetByAccidentLogic;
    com.zaltatro.android.useraccount.manager.AccountManager accountManager2;
    private com.zaltatro.android.common.delegate.share.ShareDelegate shareDelegate;
    private MediaMetadataRetriever metadataRetriever;
    private String uploadCallback;
    private com.zaltatro.common.useraccount.app.h5.OpenPlatformAuthHelper openPlatformAuthHelper;
    private String payCallback;
    private long lastClickTime;
    public int currentType = -1;
    public boolean handled = false;
    private boolean verifyRequested = false;
    private com.zaltatro.android.ugc.wusing.WusingHelper wusingHelper = null;
    private SubCommandHandler subCommandHandler = null;
    boolean pageLoaded = false;
    boolean pageVisible = false;
    private boolean classFlag = false;
    public String callbackName;
    private Activity activity;
    private int pageMode;
    private DelegateFragment mDelegateFragment;
    private WebDownloadHelper webDownloadHelper;
    private com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoController uploadVideoHelper;
    private JsonQueryHandler queryHandler;

    private interface FileCallback {
        void onFile(File file);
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
                                                            handleCommand158(str);
                                                            return "";
                                                        case 177:
                                                            loadingStatus(str);
                                                            return "";
                                                        case 180:
                                                            handleCommand180(str);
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
                                                                intent.setFlags(67108864);
                                                                this.mDelegateFragment.startActivity(intent);
                                                                return "";
                                                            }
                                                        case 266:
                                                            {
                                                                com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic meetByAccidentLogic = this.meetByAccidentLogic;
                                                                if (meetByAccidentLogic != null) {
                                                                    meetByAccidentLogic.dispatch(i, str);
                                                                    return "";
                                                                }
                                                                handleCommand266(str);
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
                                                            handleCommand281(str);
                                                            handleCommand824(str);
                                                            return "";
                                                        case 284:
                                                            handleCommand284(str);
                                                            return "";
                                                        case 285:
                                                            handleCommand285(str);
                                                            return "";
                                                        case 287:
                                                            return handleCommand287(str);
                                                        case 288:
                                                            {
                                                                handleCommand288(str);
                                                                return "";
                                                            }
                                                        case 289:
                                                            handleCommand289(str);
                                                            return "";
                                                        case 291:
                                                            handleCommand291();
                                                            return "";
                                                        case 292:
                                                            handleCommand292();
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
                                                                ShareWeiBoMultiContent content = ShareUtils.parseMultiContent(str);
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
                                                            this.mWebCallback.onWebCommand701(this.mDelegateFragment, str);
                                                            return "";
                                                        case 702:
                                                            this.mWebCallback.onWebCommand702(this.mDelegateFragment, str);
                                                            return "";
                                                        case 703:
                                                            this.mWebCallback.onWebCommand703(this.mDelegateFragment, str);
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
                                                                if (com.zaltatro.common.module.dlna.DlnaQrParser.parse(jsonValue, true) != null) {
                                                                    com.zaltatro.android.app.player.domain.dlna.DlnaConnectManager.reset();
                                                                    DelegateFragment mDelegateFragment = this.mDelegateFragment;
                                                                    if (mDelegateFragment != null) {
                                                                        NavigationUtils.closeCurrent(mDelegateFragment);
                                                                        Intent intent = new Intent("com.zaltatro.android.action.qrdlna_result");
                                                                        intent.putExtra("key_kgpc_qrcode_json", jsonValue);
                                                                        intent.putExtra("key_kgpc_qrcode_compat", true);
                                                                        com.zaltatro.common.broadcast.BroadcastUtil.sendBroadcastCompat(intent, true);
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
                                                                            NavigationUtils.startCrossPlatform(this.mDelegateFragment,
                                                                                    jsonValue,
                                                                                    com.zaltatro.android.app.crossplatform.PlaySourceTracker.getSource());
                                                                        } else {
                                                                            Utils.playOnDevice(this.mDelegateFragment.getActivity(),
                                                                                    jsonValue,
                                                                                    com.zaltatro.android.app.crossplatform.PlaySourceTracker.getSource());
                                                                            NavigationUtils.closeCurrent(this.mDelegateFragment);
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
                                                            com.zaltatro.android.useraccount.jump.AccountJumpHelper.handle(this.activity, str);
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
                                                            handleCommand756(str);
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
                                                            return handleCommand761();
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
                                                                com.zaltatro.framework.tasksys.TaskSysJsBridge.finishTask(seriesType,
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
                                                                    com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager.getInstance().startDownload(str);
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
                                                                com.zaltatro.common.broadcast.BroadcastUtil.sendBroadcast(new Intent("real_name_verify_success")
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
                                                                com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoController uploader = uploadVideoHelper;
                                                                if (uploader != null) {
                                                                    uploader.onCommand785(str);
                                                                }
                                                                return com.zaltatro.android.useraccount.vippage.VipPageHelper.getResultJson(false);
                                                            }
                                                        case 786:
                                                            try {
                                                                int auth = new JSONObject(str).optInt("auth", 0);
                                                                com.zaltatro.common.broadcast.BroadcastUtil.sendBroadcast(new Intent("com.zaltatro.android.action.h5face.status")
                                                                        .putExtra("KS_STATUS", auth));
                                                                return "";
                                                            } catch (JSONException e) {
                                                                DebugLog.logException(e);
                                                                return "";
                                                            }
                                                        case 787:
                                                            handleCommand787(str);
                                                            return "";
                                                        case 788:
                                                            return handleCommand788();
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
                                                                SegueProtocol.requestSegueInfo(songLeadId).b(Schedulers.io())
                                                                        .a(AndroidSchedulers.mainThread())
                                                                        .a(new rx.f_2() {
                                                                    @Override
                                                                    public void onNext(Object o1) {
                                                                        onResult((SegueProtocol.CommonResult) o1);
                                                                    }

                                                                    public void onResult(SegueProtocol.CommonResult<SegueProtocol.SegueInfo> result) {
                                                                        BackgroundExecutor.getInstance().execute(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Lencryption.loadLibs();
                                                                            }
                                                                        });
                                                                        com.zaltatro.common.utils.env.EnvChecker.check();
                                                                        SegueProtocol.SegueInfo data = result.data;
                                                                        PlayerBase base = new PlayerBase();
                                                                        base.setPlayerId(data.opus_uid);
                                                                        base.setNickname(userName);
                                                                        base.setHeadImg(headImg);
                                                                        NavigationUtils.startSegueRecord(1, 0,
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
                                                            handleCommand824(str);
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
                                                                PostEventFragment.start(this.mDelegateFragment, bundle);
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
                                                            handleCommand841(1, str);
                                                            return "";
                                                        case 842:
                                                            handleCommand841(2, str);
                                                            return "";
                                                        case 843:
                                                            handleCommand843(str);
                                                            return "";
                                                        case 844:
                                                            if (!com.zaltatro.common.utils.ChildModeUtils.isActive()) {
                                                                com.zaltatro.android.app.child.ChildModeManager.open(this.mDelegateFragment.getContext(),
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
                                                            com.zaltatro.framework.tasksys.TaskSysJsBridge.reportTaskEvent(str);
                                                            return "";
                                                        case 858:
                                                            handleCommand858(str);
                                                            return "";
                                                        case 859:
                                                            handleCommand859(str);
                                                            return "";
                                                        case 860:
                                                            return com.zaltatro.android.app.flexowebview.util.OfflinePackageHelper.query(str);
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
                                                            handleCommand871();
                                                            return "";
                                                        case 872:
                                                            com.zaltatro.android.app.flexowebview.music.H5SongHelper.openSongList(this.mDelegateFragment,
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
                                                                com.zaltatro.android.skin.model.ThemeItem themeItem = com.zaltatro.android.skin.parser.ThemeParser.parse(new JSONObject(str));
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
                                                                        return toJsonString(new HashMap<String, Object>() {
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
                                                            MineMiniAppUtils.getInstance().saveMineTabCache(str);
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
                                                                    return meetByAccidentLogic.dispatch(i, str);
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
                                                                DebugLog.traceException(e);
                                                                return "";
                                                            }
                                                        case 920:
                                                            return handleCommand920(str);
                                                        case 923:
                                                            handleCommand923(str);
                                                            return "";
                                                        case 925:
                                                            handleCommand925();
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
                                                            return handleCommand1001();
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
                            handleCommand165(str);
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
}
