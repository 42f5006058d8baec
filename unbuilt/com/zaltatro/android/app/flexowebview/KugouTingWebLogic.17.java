package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import com.google.zxing.Result;
import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.content.AlbumContentEditPreviewFragment;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.util.TitleTabBar;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.player.comment.crop.ImageCropHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic;
import com.zaltatro.android.netmusic.radio.protocol.fm.FmListLoader;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.commission.make.CommissionMakeActivity;
import com.zaltatro.android.splash.commission.preview.CommissionPreviewActivity;
import com.zaltatro.common.ShareEventLogger;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.UserStatusHelper;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.common.useraccount.app.h5.AccountBindHelper;
import com.zaltatro.common.useraccount.app.h5.OpenPlatformAuthHelper;
import com.zaltatro.common.useraccount.app.h5.SecondVerifyHelper;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.protocol.UserInfoApi;
import com.zaltatro.common.useraccount.utils.Base64Util;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.weblogic.BaseWebLogic;
import com.zaltatro.common.weblogic.WebLogicCallback;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.framework.common.utils.dialog.DialogUtils;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.helper.PlaybackServiceHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges H5 pages and native features such as playback, account, upload, share and recording.
 * Results go back to the page as "javascript:" URLs loaded through mWebCallback.
 */
public class KugouTingWebLogic
        extends BaseWebLogic implements CustomMultiPartEntity.ProgressListener, WebSegueListener, WebLogicCallback, RadioSongLoader.RadioSongLoadListener {
    public boolean enabled = false;
    private PlaybackServiceHelper serviceHelper;
    private Context mContext;
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    private MeetByAccidentLogic mMusicHelper;
    private DelegateFragment mDelegateFragment;
    private int historyFlag;
    private DelegateCallback delegateCallback;
    private long mPicSize;
    private Activity activity;
    private AlbumContentEntity albumContent;
    private String mPhotoPath;
    private BroadcastReceiver receiver;// 广播接收器
    private SecondVerifyHelper accountHelper;
    private AccountBindHelper accountHelper2;
    private OpenPlatformAuthHelper accountListener;
    private MediaMetadataRetriever metadataRetriever;
    private BackClickHandler backClickHandler;
    private boolean flagF;
    private String callbackId;
    private TitleTabBar webViewHelper;
    boolean actionFlag = false;


    /**
     * Forwards URLs from the download manager to the web view. They are dropped while no web
     * callback is set.
     */
    private WebviewDownloadManager.UrlLoadListener urlLoader = new WebviewDownloadManager.UrlLoadListener() {

        @Override
        public void onLoadUrl(String url) {
            if (mWebCallback != null) {
                mWebCallback.loadUrl(url);
            }
        }
    };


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
                BroadcastHelper.unregisterSystem(this.receiver);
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
            radioTypeInfo.setRadioType(radioType);
            radioTypeInfo.setSourceType(sourceType);
            FmListLoader fmListLoader = new FmListLoader(mContext);
            FmListLoader.FmListResult fmResult = fmListLoader.fetchFmList(radioType, sourceType);
            if (fmResult != null && fmResult.isSuccess() && fmResult.items.size() > 0) {
                radioTypeInfo.setFmName(fmResult.items.get(0).name);
            }
        }


        Initiator initiator = createInitiator(getPagePath(5));
        PlaybackServiceUtil.setRadioChannel(radioTypeInfo, initiator);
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
                    UserData localUserData = new UserInfoApi().fetchUserData(userInfo.userId, userInfo.loginToken);
                    String str = null;
                    if ((localUserData != null) && (1 == localUserData.getStatus())) {
                        UserPrefs.saveUserData(localUserData);
                        PreferenceManager2.getInstance().putString("user_music_type", localUserData.getMusicType());
                        PreferenceManager2.getInstance().putString("localviptype", localUserData.getVipType());
                        PreferenceManager2.getInstance().putString("year_vom_type", localUserData.getYearVipType());
                        UserAccountCleaner.saveUser(localUserData);
                        PreferenceManager2.getInstance().putLong("user_vip_end_time", localUserData.getVipEndTime());
                        PreferenceManager2.getInstance().putLong("user_music_end_time", localUserData.getMusicEndTime());
                        PreferenceManager2.getInstance().putLong("user_music_reset_time", localUserData.getMusicResetTime());
                        UserStatusHelper.notifyVipOrMusicPkgChanged(localUserData.getVipType(), localUserData.getMusicType(), false);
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
                String s5 = Base64Util.encode(baos.toByteArray());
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
                            handleSingleImage(uri);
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
        DisplayUtils.deleteRecursively(new File(Environment.getExternalStorageDirectory(), "kugou/.sharing/"));
        String str = null;
        // Error code 0 means success, 1 cancel and 2 failure. Any other code leaves str null, and
        // the page receives shareStatus(null).
        switch (i) {
            case 0:
                ToastUtils.showSuccessMessage(mContext, R.string.share_succeeded);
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
}
