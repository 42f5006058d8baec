package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.EqUtils;
import com.zaltatro.android.app.flexowebview.entitiy.FeedBackLoginStatus;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.upload.UploadPicProtocol;
import com.zaltatro.android.app.flexowebview.uploadvideo.VideoUploader;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.XTingMainTabEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ViewDelegate;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.netmusic.discovery.video.SelectVideoFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.maincontainer.BottomTabChangeEvent;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.UserLoginHelper;
import com.zaltatro.common.useraccount.app.helper.AccountHelper;
import com.zaltatro.common.useraccount.utils.SongClickListener;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.userinfo.UserInfoUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebLifecycleListener;
import com.zaltatro.common.web.WebLogicBase;
import com.zaltatro.common.webevent.IKGFlexoWebEvent;
import com.zaltatro.common.webevent.ShareScreenshotListener;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.musicv3.MusicV3Helper;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.List;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class KugouTingWebLogic extends WebLogicBase implements CustomMultiPartEntity.ProgressListener, WebSegueListener, WebLifecycleListener, RadioSongLoader.RadioSongLoadListener {
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    private BroadcastReceiver mReceiver;
    private boolean mActive;
    int mCurrentState;
    private ShareScreenshotListener downloadHelper;
    private String mPhotoPath;
    private long mPicSize;
    private int mSwingAccuracy;
    private ViewDelegate.Callback mDelegateCallback;
    private AccountHelper mAccountHelper;
    public boolean initialized = false;
    protected boolean isEqOpen = false;
    protected int mode = -3;
    private String mPhotoFlag = "";
    boolean mHandled = false;
    public String pageTag;
    private Activity activity;
    private DelegateFragment mDelegateFragment;
    private Context mContext;
    private IKGFlexoWebEvent mIKGFlexoWebEvent;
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
        mainEvent.showIncomeTag = 116;
        EventBus.getDefault().post(mainEvent);
    }

    /**
     * Set true only when a sound-effects upload had to send the user to login or phone binding
     * first. Cleared whenever video selection actually starts.
     */
    private boolean classFlag = false;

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
                public void onResult(Object result) {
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
                                if (UserInfoUtils.canBindPhone()) {
                                    if (fromSoundEffects) {
                                        classFlag = true;
                                    }
                                    SetOrBindPhoneActivity.start(mDelegateFragment.getContext(), true, "is_from_third_login");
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

    private void onCameraGranted(String permission, List grantedList) {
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
        mPhotoPath = StoragePaths.OTHER_IMAGE_DIR + "web_upload_image.jpg";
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
                                .create()
                                .forRequestCode(requestCode);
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
            String albumid = PlaybackServiceUtil.getCurrentAlbumId();
            // A null album id is sent as "".
            object.put("albumId", albumid == null ? "" :albumid);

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
            object.put("tag", MusicV3Helper.getInstance().getTag());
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
}
