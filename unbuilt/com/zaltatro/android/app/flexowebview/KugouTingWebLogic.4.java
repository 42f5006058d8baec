package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.music.CloudMusicWatcher;
import com.zaltatro.android.app.flexowebview.screenshot.ScreenshotShare;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoController;
import com.zaltatro.android.app.lyrics_video.VideoResolution;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.EmptyGameListModel;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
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
import com.zaltatro.android.splash.commission.guide.CommissionShareGuideDialog;
import com.zaltatro.android.splash.commission.preview.CommissionPreviewActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.helper.DownloadHelper;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.app.onekey.OneClickLoginManager;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.weblogic.BaseWebLogic;
import com.zaltatro.common.weblogic.WebLogicCallback;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.netmusic.SearchHistoryCache;
import com.zaltatro.framework.netmusic.bills.result.AlbumSongsResult;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.scan.ScanUtils;
import com.zaltatro.framework.service.client.ServiceHelper;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.SignUtils;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * Web-page bridge logic for a hosted H5 page: it handles requests from the page (commission
 * making, screenshots, download states, song-list downloads, search history) and reports results
 * back through the web callback.
 */
public class KugouTingWebLogic extends BaseWebLogic implements CustomMultiPartEntity.ProgressListener, WebSegueListener, WebLogicCallback, RadioSongLoader.RadioSongLoadListener {
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    private BackClickHandler backClickHandler;
    private TitleDelegate.OnBackClickListener backClickListener;
    public boolean enabled = false;
    private DelegateFragment mDelegateFragment;
    private Context mContext;
    private CloudMusicWatcher flexoWebHelper;
    private ServiceHelper serviceHelper;
    private ScreenshotShare eqHelper;
    private UploadVideoController uploadVideoHelper;
    private DownloadHelper downloadHelper;
    OneClickLoginManager oneClickLoginManager;
    private Activity activity;
    boolean authorized = false;
    boolean ifFlag = false;

    private interface FileCallback {
        void onFileReady(File file);
    }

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
            DisplayUtils.showNetworkSettingsDialog(mDelegateFragment.getActivity(), null, new DialogInterface.OnDismissListener() {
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

    private boolean flagF;

    private void handleCommissionMake(String args) {
        // The guide dialog appears only while the guide has not yet been marked as shown. After
        // that, the pickers open directly.
        final boolean first = !PreferenceManager2.getInstance().isCommissionGuideShown();
        // Without a commission file the count is 0, so every "count != n" flag below is true.
        int count = CommissionPaths.hasCommissionFile() ? PreferenceManager2.getInstance().getCommissionCount(UserPrefs.getValidUserId()) : 0;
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
                    PreferenceManager2.getInstance().setCommissionState(UserPrefs.getValidUserId(), 0);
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
                                        CommissionPaths.getRawVideoPath(), false, count != 2);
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
            CommissionShareGuideDialog.show(mDelegateFragment, new View.OnClickListener() {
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
            CommissionShareGuideDialog.show(mDelegateFragment, new View.OnClickListener() {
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
            CommissionShareGuideDialog.show(mDelegateFragment, new View.OnClickListener() {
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
                .setConfirmText("选好了")
                .setLimit(1)
                .setMinCount(1)
                .build()
                .startForResult(31);
    }

    private void pickPhotoSecond() {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(mDelegateFragment.getActivity(), "启动画制作");//强制登陆完成后再施行该动作
            return;
        }
        ImagePickerBuilder.from(mDelegateFragment)//选择本地照片
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .setConfirmText("选好了")
                .setLimit(2)
                .setMinCount(6)
                .startForResult(32);
    }

    private void pickVideo() {
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(mDelegateFragment.getActivity(), "启动画制作");//强制登陆完成后再施行该动作
            return;
        }
        ImagePickerBuilder.from(mDelegateFragment)
                .withMimeTypes(GalleryItem.MP4)
                .addFilter(MinSizeFilter.create())
                .setDisplayName("视频")
                .setConfirmText("选好了")
                .setLimit(1)
                .setMinCount(1)
                .setSelectLimitCallback(new SelectLimitCallback() {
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
                .startForResult(33);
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
            params.put("pluginVersion", KuqunUtils.getPluginVersion(net.wequick.small.g_2.ANDROIDKTV));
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
                protected void onStatusChanged() {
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
                    kgSong.setDisplayName(SongHashUtil.parse(StringUtils.filterFileName(it.getString("filename"))).getSongName());
                    kgSong.setHashValue(it.getString("hash"));
                    kgSong.setMixId(it.optLong("mixId", 0));
                    list.add(kgSong);
                }

                // Local scan state is refreshed only while the activity is alive. Download states
                // are read either way.
                if (activity != null && !activity.isFinishing()) {
                    ScanUtils.updateLocalState(list, false);
                }

                boolean isDown = false;
                JSONArray jArrayBack = null;
                List<JSONObject> jList = new ArrayList<JSONObject>();
                for (KGSong songinfo : list) {
                    isDown = DownloadStateUtils.isDownloaded(songinfo.getMixId(), songinfo.getFileHash());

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
        if (MusicFeeUtils.isDownloadForbidden()) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showWarnToast(KGCommonApplication.getContext(), "未找到可用的网络连接");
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
            SearchHistoryCache.addKeyword(textAgencode);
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
}
