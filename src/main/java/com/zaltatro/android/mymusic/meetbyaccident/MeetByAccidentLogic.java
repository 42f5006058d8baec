/*
 * Connects a hybrid web page in the meet-by-accident flow to native screens, and sends results
 * back to the page by running JavaScript through callJs. The page calls handleJsAction and
 * onRequestCode with numeric ids and JSON. These open chats, the message center, profile editors
 * or a picker that uses the camera or the gallery. Picked images go through onActivityResult, then
 * an optional crop, then tiled watermarking and upload on an IO thread; the upload result is
 * passed back as JSON. State set by one call is read by a later one. cutPicture, the watermark
 * fields, pendingResult and pendingKey are examples, so the host fragment must forward its
 * lifecycle, activity-result and release calls to this object.
 */
package com.zaltatro.android.mymusic.meetbyaccident;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.AbsFlexoLogicFragment;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.fanxing.network.exception.FanxingApiException;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.player.comment.data.CommentImageUploader;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentMsgHelper;
import com.zaltatro.android.msgcenter.MessageCenterFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.utils.QueryStringBuilder;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.android.userCenter.photo.model.PhotoChangedEvent;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ActionSheetClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.choice.BottomListDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.MsgBadgeController;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.utils.BitmapDecoder;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MeetByAccidentLogic {
    /**
     * Host fragment that supplies context, arguments, navigation and activity results; almost
     * every method reads it, and callJs does nothing when it is null.
     */
    private DelegateFragment delegateFragment;
    private View entryView = null;
    private View tipView = null;
    private View bannerView = null;
    /**
     * Set when a profile-editing screen is opened from the page, so that onStart or onResume can
     * report back once the user returns.
     */
    private boolean pendingResult = false;
    private ImageView imageView = null;
    private TextView textView = null;
    /**
     * Key echoed to the page in returnMeetSettingResult; set by user-info type 6, then consumed by
     * a PhotoChangedEvent or sent by sendPendingResult.
     */
    private int pendingKey = 0;
    /**
     * Makes hideLoading one-shot: after the first main-thread run, later calls do nothing for this
     * instance.
     */
    private boolean notified = false;
    private WebViewBridge webDelegate;
    private MsgBadgeController msgTask = null;
    private boolean needShowEntrys = true;
    /**
     * True when the page came from openFlexoWebPage's arguments, or after the page calls any
     * handled action; photo-change events are ignored until then.
     */
    private boolean meetByAccident = false;
    /**
     * Source code from the arguments, mapped to a label in getSourcePageName; 0 by default.
     */
    private int from = 0;
    private boolean isShown = false;
    /**
     * Read in onActivityResult and startCrop: when true, picked images skip the crop screen and go
     * straight to watermarking and upload.
     */
    private boolean cutPicture;
    /**
     * Watermark sources for addWatermark, with the URL taking priority; they are set only when the
     * page asks for exactly one picture and are cleared otherwise.
     */
    private String watermarkBase64;
    private String watermarkUrl;
    private MeetByAccidentMsgHelper meetHelper;
    private String keyIdentifier;//唯一标识

    /**
     * Arguments must be read before autoHideLoading, because that method depends on the
     * meetByAccident flag from the bundle. The isRegistered check keeps a second registration from
     * happening if the same object is constructed into an already-registered state; release undoes
     * the registration.
     */
    public MeetByAccidentLogic(DelegateFragment delegateFragment, WebViewBridge delegate) {
        this.delegateFragment = delegateFragment;
        this.webDelegate = delegate;
        readArguments();
        autoHideLoading();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void refresh() {
        hideLoading();
    }

    public void hideLoading() {
        // Posts to the main thread so it can be called from any thread, including JavaScript
        // bridge callbacks. The loading indicator is hidden only while the fragment still has a
        // delegate.
        rx.Observable.just((Object) null).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
                if (notified) return;
                if (delegateFragment != null && delegateFragment.getDelegate() != null) {
                    delegateFragment.hideLoading();
                }
                notified = true;
            }
        });
    }

    private void autoHideLoading() {
        if (meetByAccident) {
            hideLoading();
        }
    }

    private void readArguments() {
        // A missing bundle keeps the defaults: entries shown, not in meet-by-accident mode, from
        // 0, and a null identifier.
        Bundle bundle = delegateFragment.getArguments();
        if (bundle != null) {
            needShowEntrys = bundle.getBoolean("extra_kg_meet_by_accident_need_show_entrys", true);
            if (bundle.getBoolean("extra_kg_meet_by_accident", false)) {
                meetByAccident = true;
            }
            from = bundle.getInt("extra_from", 0);
            keyIdentifier = bundle.getString("key_identifier");
        }
    }

    private void openMessageCenter() {
        Bundle bundle = new Bundle();
        // The tag narrows the message center to one chat category before it opens.
        bundle.putString("msg_tag", "mixeschat:");
        startFragmentWithBundle(MessageCenterFragment.class, bundle);
    }

    public void returnMeetSettingResult(DelegateFragment fragment, int key) {
        // For key 5 the page receives javascript:KgWebMobileCall.returnMeet({"status":1,"key":5});
        // a JSONException is swallowed, and then nothing is sent.
        try {
            JSONObject obj = new JSONObject()
                    .put("status", 1)
                    .put("key", key);
            String json = obj.toString();
            if (DebugLog.enabled) DebugLog.i("MeetByAccident", "returnMeetSettingResult json: " + json);
            callJs("javascript:KgWebMobileCall.returnMeet(" + json + ")");
        } catch (JSONException e) {

        }
    }

    /**
     * The json is placed unquoted as the JavaScript argument, so it must already be a valid object
     * literal, such as the Gson output from the upload paths.
     */
    public void returnAuthMeetResult(DelegateFragment delegateFragment, String json) {
        if (DebugLog.enabled) DebugLog.i("MeetByAccident", "returnAuthMeet json: " + json);
        callJs("javascript:KgWebMobileCall.returnAuthMeet(" + json + ")");
    }

    public void returnAuthMeetFail() {
        if (DebugLog.enabled) DebugLog.i("MeetByAccident", "returnAuthMeetFail ");
        callJs("javascript:KgWebMobileCall.returnAuthMeetFail()");
    }


    /**
     * The extra asks ModifyUserInfoActivity to open its change-avatar dialog right away; the
     * result comes back through pendingResult, not through an activity result.
     */
    public void openModifyUserInfoWithAvatar(DelegateFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), ModifyUserInfoActivity.class);
        intent.putExtra("show_change_avatar_dialog", true);
        fragment.startActivity(intent);
    }

    /**
     * A flexo fragment runs the script through its own loadUrl; otherwise the WebViewBridge given
     * to the constructor is used, and if there is neither, the script is dropped.
     */
    public void callJs(String script) {
        if (delegateFragment == null) {
            return;
        }
        if (delegateFragment instanceof AbsFlexoLogicFragment) {
            ((AbsFlexoLogicFragment) delegateFragment).loadUrl(script);
        } else if (webDelegate != null) {
            webDelegate.loadUrl(script);
        }
    }


    public void openNavigation(DelegateFragment fragment) {
        NavigationUtils.startUserPhotoFragment(fragment, UserPrefs.getValidUserId());
    }


    public void openModifyUserInfo(DelegateFragment button) {
        button.startActivity(new Intent(button.getActivity(), ModifyUserInfoActivity.class));
    }

    /**
     * A blank URL opens nothing. The URL gets an app_ver=1 query parameter, and the new page is a
     * fresh flexo fragment with no menus or playing bar. The two meet-by-accident flags are the
     * same keys that readArguments reads, so the page that opens starts with entries hidden and
     * hides its loading indicator at once.
     */
    public static void openFlexoWebPage(AbsFrameworkFragment fragment, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle cmnParams = new Bundle();
        cmnParams.putString("app_ver", "1");
        Bundle params = new Bundle();
        params.putString("web_url", QueryStringBuilder.appendParams(url, cmnParams));

        params.putBoolean("felxo_fragment_has_menu", false);
        params.putBoolean("felxo_fragment_has_playing_bar", false);
        params.putBoolean("felxo_fragment_has_title_menu", false);
        params.putBoolean("flag_new_instance", true);

        params.putBoolean("extra_kg_meet_by_accident_need_show_entrys", false);
        params.putBoolean("extra_kg_meet_by_accident", true);

        fragment.startFragment(KGFelxoWebFragment.class, params);

    }

    /**
     * Request codes from the page: 904 attaches the message helper with a provider that returns a
     * null list, 900 opens the message center, and 266 resets cutPicture and shows the
     * camera-or-album chooser for one picture of file type 2, with no custom ratio.
     */
    public void onRequestCode(int requestCode) {
        switch (requestCode) {
            case 904:
                meetByAccident = true;
                if (delegateFragment instanceof AbsFlexoLogicFragment) {
                    getMeetHelper().attach(((AbsFlexoLogicFragment) delegateFragment), new MeetByAccidentMsgHelper.MsgListProvider() {
                        @Override
                        public List<Pair<MsgEntity, Integer>> getMsgList() {
                            return null;
                        }
                    });
                }
                break;
            case 900://打开消息中心
                openMessageCenter();
                break;
            case 266:
                cutPicture = false;
                showImagePickerDialog("获取图片", 2, 1, null);
                break;
        }

    }

    /**
     * Every handled action first sets meetByAccident, which lets later photo-change events reach
     * the page. Only 906 gives a non-empty result, such as {"status":1} when the helper handled
     * the message, {"status":0} when it did not, or "" if building the JSON failed. An unknown id
     * returns "" and leaves the flag unchanged.
     */
    public String handleJsAction(int actionId, String json) {
        String result = "";
        switch (actionId) {
            case 256:
                meetByAccident = true;
                openChatFromJs(json);
                break;
            case 257:
                meetByAccident = true;
                handleUserInfoAction(json);
                break;
            case 266:
                meetByAccident = true;
                callForImagePicker2(json);
                break;
            case 906:
                meetByAccident = true;
                boolean bSuc = getMeetHelper().handleMsgAction(getDelegateActivity(), json);
                try {
                    result = new JSONObject().put("status", bSuc ? 1 : 0).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            case 907:
                meetByAccident = true;
                String url = null;
                try {
                    // optString gives "" for a missing url, and that is passed to the router as
                    // is; malformed JSON skips the routing.
                    JSONObject jsonObject = new JSONObject(json);
                    url = jsonObject.optString("url");
                    MeetByAccidentRouter.openUrl(delegateFragment, url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
        return "";
    }


    /**
     * Created lazily so pages that never use message actions do not build a helper; the same
     * instance is then reused.
     */
    private MeetByAccidentMsgHelper getMeetHelper() {
        if (meetHelper == null) meetHelper = new MeetByAccidentMsgHelper();
        return meetHelper;
    }

    /**
     * Reads type (1 camera, 2 album, anything else shows the chooser), fileType, num and isCutPic
     * from the page. An empty or malformed JSON string returns silently and sends no failure
     * callback to the page.
     */
    public void callForImagePicker2(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.v("MeetByAccident", "call "
                    + "ForImagePicker(" + json + ")");
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int type = jsonObject.optInt("type");
            int module = jsonObject.optInt("fileType");
            int picNum = jsonObject.optInt("num");

            final int[] scrollRange;
            String exScrollRange = jsonObject.optString("ratio");
            // Watermarks apply only to single-picture requests; a request for several pictures
            // clears any earlier watermark, so the tiled overlay never runs on a batch.
            if (picNum == 1) {
                watermarkUrl = jsonObject.optString("markUrl");         //水印图
                watermarkBase64 = jsonObject.optString("markBase64");

            } else {
                watermarkUrl = null;
                watermarkBase64 = null;
            }
            if (jsonObject.optInt("isCutPic") == 1) {
                cutPicture = true;
            } else {
                cutPicture = false;
            }
            //自定义长宽
            scrollRange = new int[]{0, 0};
            // A ratio such as "16x9" becomes {16, 9} and is handed to the fragment through
            // setExtraParams. "3x4x5" splits into three parts and is ignored. If only the second
            // number fails to parse, as in "4xa", the range is left as {4, 0}, which startCrop's
            // positive-value check treats as no custom ratio.
            if (!TextUtils.isEmpty(exScrollRange) && exScrollRange.contains("x")) {
                String[] temp = exScrollRange.split("x");
                if (temp.length == 2) {
                    try {
                        scrollRange[0] = Integer.parseInt(temp[0]);
                        scrollRange[1] = Integer.parseInt(temp[1]);
                        if (delegateFragment != null) {
                            delegateFragment.setExtraParams(scrollRange);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            switch (type) {
                case 1: // take a photo
                    takeUserImageFromCamera(scrollRange);
                    break;
                case 2: // open album
                    // A cut request means no crop, and the negated flag is passed on as the upload
                    // argument.
                    openGalleryPicker(delegateFragment, module, picNum, !cutPicture);
                    break;
                default:
                    showImagePickerDialog("获取图片", module, picNum, scrollRange);
                    break;
            }

        } catch (JSONException e) {

        }
    }

    /**
     * A missing id reads as 0 and a missing pic or msg as ""; the chat opens on the main thread
     * because this is reached from the JavaScript bridge.
     */
    public void openChatFromJs(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            final long id = object.optLong("id");
            final String pic = object.optString("pic");
            final String msg = object.optString("msg");
            rx.Observable.just((Object) null).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {
                @Override
                public void call(Object o) {
                    openChatWithAssistant(id, pic, msg);
                }
            });
        } catch (JSONException e) {

        }
    }

    /**
     * Runs on EventBus delivery of a photo change. It reports only when a positive key was stored
     * by user-info type 6, and it zeroes the key so the same change is not reported twice.
     */
    public void onEvent(PhotoChangedEvent event) {
        if (!meetByAccident) return;
        if (pendingKey > 0) {
            returnMeetSettingResult(delegateFragment, pendingKey);
            pendingKey = 0;
        }
    }


    /**
     * Must be called when the host is destroyed, otherwise EventBus keeps a reference to this
     * object and keeps delivering events.
     */
    public void release() {
        if (msgTask != null) {
            msgTask.unregister();
            msgTask = null;
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * onResume and onStart both call sendPendingResult; the flag is cleared on the first call, so
     * the page gets one result per opened profile screen.
     */
    public void onResume() {
        sendPendingResult();
    }

    public void onStart() {
        sendPendingResult();
    }

    /**
     * choose image source
     */
    public void showImagePickerDialog(String title, final int fileType, final int num, final int[] scrollRange) {
        if (DebugLog.enabled) DebugLog.v("MeetByAccident", "callUpImagePickerDialog");
        // Item 0 is the camera and item 1 the album; the second array gives the value attached to
        // each row, and -1 leaves no row preselected.
        final BottomListDialog dialog = new BottomListDialog(getDelegateContext(), new CharSequence[]{"拍照", "相册"}, new CharSequence[]{"0", "1"}, -1);
        dialog.setTitle(title);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            public void handleItemClick(AdapterView<?> adapterView, View view, int which, long arg3) {
                switch (which) {
                    case 0:
                        takeUserImageFromCamera(scrollRange);// take photo from camera
                        break;

                    case 1:
                        openGalleryPicker(delegateFragment, fileType, num, !cutPicture);// open album
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int which, long arg3) {
                // Click tracking is wrapped so that an analytics failure cannot stop the picker
                // action from running.
                try {
                    DataCollector.getInstance().trackItemClick(adapterView, view, which, arg3);
                } catch (Throwable th) {
                }
                handleItemClick(adapterView, view, which, arg3);
            }
        });

        // Both the negative button and a cancel (back or outside tap) report returnAuthMeetFail,
        // so the page is not left waiting after the user dismisses the chooser.
        dialog.setActionSheetClickListener(new ActionSheetClickListener() {

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }

            @Override
            public void onNegativeClick() {
                returnAuthMeetFail();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                returnAuthMeetFail();
            }
        });
        dialog.show();
    }

    /**
     * Take a photo from camera
     */
    private void takeUserImageFromCamera(final int[] scrollRange) {
        if (DebugLog.enabled) DebugLog.v("MeetByAccidentLogic", "takeUserImageFromCamera");
        // The CAMERA permission is requested at run time with a rationale dialog. Cancelling the
        // rationale only shows a toast; a denial goes to onPermissionDenied, and a grant leads to
        // launchCamera with the same ratio.
        KGPermission.with(delegateFragment.getContext())
                .runtime()
                .permission("android.permission.CAMERA")
                .rationale(new KGCommonRational.Builder(delegateFragment.getActivity())
                        .setTitleResId(R.string.n2)
                        .setContentResId(R.string.nc)
                        .setLocationResId(R.string.no)
                        .setCancelRequestListener(new KGCommonRational.OnPermissionListener() {
                            @Override
                            public void callback() {
                                ToastUtils.show(KGApplication.getContext(), false, getStringById(R.string.ald));
                            }
                        })
                        .build())
                .onDenied(permissions -> onPermissionDenied(permissions))
                .onGranted(permissions -> onPermissionGranted(scrollRange, permissions))
                .start();
    }

    private void onPermissionDenied(List<String> permissions) {
        ToastUtils.show(KGApplication.getContext(), false, getStringById(R.string.ald));
        returnAuthMeetFail();
    }

    private void onPermissionGranted(int[] scrollRange, List<String> permissions) {
        launchCamera(scrollRange);
    }

    /**
     * The capture is started for the host fragment, so the photo arrives in onActivityResult under
     * request code 12. A device with no camera, or a missing camera activity, ends with a toast
     * only.
     */
    private void launchCamera(int[] scrollRange) {
        if (DisplayUtil.hasCamera(getDelegateContext())) {
            try {
                ImageUploadHelper.captureImage(delegateFragment, scrollRange);// 调用系统的摄像机拍照
            } catch (ActivityNotFoundException e) {
                if (DebugLog.enabled) DebugLog.e(e);
                ToastUtils.show(KGApplication.getContext(), false, "相机启动失败，稍后重试，或检测SD卡是否可用");
            }
        } else {
            ToastUtils.show(KGApplication.getContext(), false, getStringById(R.string.ald));
        }
    }


    /**
     * Any result other than RESULT_OK, or any unlisted request code, reports returnAuthMeetFail.
     * Codes 17 and 18 are the single and multi gallery pickers from openGalleryPicker, 12 is the
     * camera, 11 is a returned content URI, and 13 is the crop screen started by startCrop.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 17:
                case 18:
                    // Both network checks run before any decoding, so an offline user gets a
                    // failure before any image work starts.
                    if (!DisplayUtils.isNetworkConnected(getDelegateActivity())) {
                        ToastUtils.showById(KGApplication.getContext(), R.string.c2a);
                        returnAuthMeetFail();
                        return;
                    }
                    if (!UserPrefs.isNetworkReady()) {
                        DisplayUtils.showNetworkDialog(getDelegateActivity());
                        returnAuthMeetFail();
                        return;
                    }

                    List<ChatImageItem> selects = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
                    // The list is branched by size: a null list or anything other than one image
                    // goes to a batch upload with no crop or watermark, while exactly one image
                    // goes through the cut-or-crop path below.
                    if (selects == null || selects.size() != 1) {
                        // Each image is decoded and uploaded in turn on the IO scheduler. Two good
                        // uploads yield {"status":1,"urlList":["u1","u2"]}. Any exception discards
                        // the URLs collected so far and gives status 0, adding err only for a
                        // FanxingApiException. A null list gives status 1 with an empty urlList.
                        rx.Observable.just((Object) selects).observeOn(Schedulers.io()).map(new rx.functions.Func1() {
                            @Override
                            public Object call(Object o1) {
                                List<ChatImageItem> images = (List<ChatImageItem>) o1;
                                Map<String, Object> ret = new HashMap<>();
                                try {
                                    List<String> urlList = new ArrayList<>();
                                    if (images != null) {
                                        for (ChatImageItem imgItem : images) {
                                            Bitmap srcBitmap = BitmapDecoder.decodeFile(imgItem.getPath());
                                            String url = new CommentImageUploader().upload(srcBitmap);
                                            urlList.add(url);
                                        }
                                    }
                                    ret.put("status", 1);
                                    ret.put("urlList", urlList);
                                } catch (Exception e) {
                                    ret.put("status", 0);
                                    if ((e instanceof FanxingApiException)) {
                                        ret.put("err", e.getMessage());
                                    }
                                }
                                Gson gson = new Gson();
                                return gson.toJson(ret);
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(new rx.functions.Action1() {
                                    @Override
                                    public void call(Object o1) {
                                        String json = (String) o1;
                                        returnAuthMeetResult(delegateFragment, json);

                                    }
                                }, new rx.functions.Action1() {
                                    @Override
                                    public void call(Object o1) {
                                        warn((Throwable) o1);
                                    }

                                    private void warn(Throwable e) {
                                        DebugLog.printThrowable(e);
                                        returnAuthMeetFail();
                                    }
                                });
                    } else {
                        // With cutPicture set, the single image is watermarked and uploaded right
                        // away; otherwise it goes to the crop screen, and startCrop re-checks the
                        // flag.
                        if (cutPicture) {
                            uploadWatermarkedBitmap(BitmapDecoder.decodeFile(selects.get(0).getPath()));
                        } else {
                            startCrop(Uri.fromFile(new File(selects.get(0).getPath())));
                        }
                    }
                    break;
                case 12:
                    // The capture state lives in static fields of ImageUploadHelper. The photo is
                    // used only if a capture was in progress and the temp file exists, and the
                    // flag is cleared only after the crop has been started.
                    if (ImageUploadHelper.isCapturing && FileUtils2.exists(ImageUploadHelper.userImageTmpPath)) {
                        startCrop(Uri.fromFile(new LocalFile(ImageUploadHelper.userImageTmpPath)));
                        ImageUploadHelper.isCapturing = false;
                    } else {
                        returnAuthMeetFail();
                    }
                    break;

                case 11:
                    // A null intent is ignored here without notifying the page.
                    if (data != null) {
                        startCrop(data.getData());
                    }

                    break;

                case 13:
                    Bitmap bitmap = null;
                    // The crop screen returns either an "inline-data" action with a file path in
                    // the data extra, or an action string that is parsed as a content URI. Either
                    // way a null bitmap reaches uploadWatermarkedBitmap, which then reports the
                    // failure.
                    String action = data.getAction();
                    if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                        String path = data.getStringExtra("data");
                        if (!TextUtils.isEmpty(path)) {
                            bitmap = BitmapDecoder.decodeFile(path);
                        }
                    } else {
                        Uri imgLocalUri = Uri.parse(data.getAction());
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getDelegateContext().getContentResolver(), imgLocalUri);
                        } catch (FileNotFoundException fe) {
                            if (DebugLog.enabled) DebugLog.w(fe.getMessage());
                        } catch (IOException ie) {
                            if (DebugLog.enabled) DebugLog.w(ie.getMessage());
                        }

                    }
                    uploadWatermarkedBitmap(bitmap);
                    break;
                default:
                    returnAuthMeetFail();
            }
        } else {
            returnAuthMeetFail();
        }

    }


    /**
     * Read and I/O errors are only logged; the bitmap stays null, and the upload step turns that
     * into a toast and returnAuthMeetFail.
     */
    private void loadBitmapFromUri(Uri imgLocalUri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(
                    getDelegateContext().getContentResolver(), imgLocalUri);
        } catch (FileNotFoundException fe) {
            if (DebugLog.enabled) DebugLog.w(fe.getMessage());
        } catch (IOException ie) {
            if (DebugLog.enabled) DebugLog.w(ie.getMessage());
        }
        uploadWatermarkedBitmap(bitmap);
    }

    /**
     * 对选中的用户图片进行裁剪处理
     */
    private void startCrop(Uri uri) {
        // The flag is cleared before loading, so a later pick that is not marked as cut goes
        // through the crop screen by default.
        if (cutPicture) {
            cutPicture = false;
            loadBitmapFromUri(uri);
        } else {
            final int[] scrollRange;
            // The ratio is read back from a flexo fragment; other hosts use {0, 0}, which takes
            // the default size branch.
            if (delegateFragment instanceof AbsFlexoLogicFragment) {
                scrollRange = ((AbsFlexoLogicFragment) delegateFragment).getScrollRange();
            } else {
                scrollRange = new int[]{0, 0};
            }
            Intent intent = ImageUploadHelper.createHighlightCropIntent(getDelegateContext(), CropImage.class);
            intent.putExtra("moduleId", 1);
            // Width is fixed at 532 and height follows the ratio. For {16, 9}, outputY = (int)(532
            // * 9 / 16.0f) = (int)299.25 = 299. Without a positive ratio the output is 532 x 556.
            if (scrollRange != null && scrollRange.length == 2 && scrollRange[0] > 0 && scrollRange[1] > 0) {
                DebugLog.d("MeetByAccident", "传递自定义长宽：" + scrollRange[0] + "---" + scrollRange[1]);
                intent.putExtra("extra_is_use_custom_ratio", true);
                intent.putExtra("extra_custom_ratio_x", scrollRange[0]);
                intent.putExtra("extra_custom_ratio_y", scrollRange[1]);
                int outputX = 532;
                int outputY = (int) (outputX * (float) scrollRange[1] / scrollRange[0]);
                intent.putExtra("outputX", outputX);//设置输出宽度
                intent.putExtra("outputY", outputY);//设置输出高度
            } else {
                DebugLog.d("MeetByAccident", "传递默认长宽");
                intent.putExtra("outputX", 532);
                intent.putExtra("outputY", 556);
            }
            intent.setData(uri);
            delegateFragment.startActivityForResult(intent, 13);
        }
    }


    /**
     * Checks the network, network readiness and a non-null bitmap in that order, each failing with
     * returnAuthMeetFail. It then watermarks and uploads on the IO scheduler and sends
     * {"status":1,"url":...} or a status 0 map to the page. A null watermark result becomes err
     * "generate Watermarking fail".
     */
    protected void uploadWatermarkedBitmap(final Bitmap srcBitmap) {
        if (!DisplayUtils.isNetworkConnected(getDelegateActivity())) {
            ToastUtils.showById(KGApplication.getContext(), R.string.c2a);
            returnAuthMeetFail();
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showNetworkDialog(getDelegateActivity());
            returnAuthMeetFail();
            return;
        }
        if (srcBitmap == null) {
            ToastUtils.showText(KGApplication.getContext(), "获取图片失败，请稍后重试");
            returnAuthMeetFail();
            return;
        }
        rx.Observable.just(srcBitmap).observeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o1) {
                Bitmap source = (Bitmap) o1;
                Map<String, Object> ret = new HashMap<>();
                try {
                    Bitmap watermarkBitmap = addWatermark(source);
                    if (watermarkBitmap != null) {
                        String url = new CommentImageUploader().upload(watermarkBitmap);
                        ret.put("status", 1);
                        ret.put("url", url);
                    } else {
                        ret.put("status", 0);
                        ret.put("err", "generate Watermarking fail");
                    }
                } catch (Exception e) {
                    ret.put("status", 0);
                    if ((e instanceof FanxingApiException)) {
                        ret.put("err", e.getMessage());
                    }
                }
                Gson gson = new Gson();
                return gson.toJson(ret);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o1) {
                String json = (String) o1;
                returnAuthMeetResult(delegateFragment, json);
            }
        });

    }

    /**
     * A null or recycled source gives null, and with no watermark source set the original bitmap
     * is returned untouched. Any throwable inside, such as a download timeout or a decode error,
     * is swallowed and leaves the result null, which the caller reports as a failure.
     */
    private Bitmap addWatermark(Bitmap srcBitmap) {
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            return null;
        }
        if (TextUtils.isEmpty(watermarkBase64) && TextUtils.isEmpty(watermarkUrl)) {
            return srcBitmap;
        }
        Bitmap resultBitmap = null;
        Bitmap watermarkBitmap = null;
        if (DebugLog.enabled) {
            FeesLog.start("MeetByAccidentLogicaddWatermarking");
        }
        try {
            if (!TextUtils.isEmpty(watermarkUrl)) {
                // Glide downloads the file at its original size, waiting at most 3 seconds; if the
                // file is null or empty it is deleted and fetched once more with the same timeout.
                File watermarkFile = com.bumptech.glide.Glide.with(delegateFragment).load(watermarkUrl)
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get(3L, TimeUnit.SECONDS);
                if (watermarkFile == null || watermarkFile.length() == 0) {
                    FileUtils2.delete(watermarkFile);
                    watermarkFile = com.bumptech.glide.Glide.with(delegateFragment).load(watermarkUrl)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get(3L, TimeUnit.SECONDS);
                }
                if (watermarkFile != null && watermarkFile.exists() && watermarkFile.length() > 0) {
                    watermarkBitmap = BitmapUtils.decodeFile(watermarkFile.getAbsolutePath());
                } else {
                    watermarkBitmap = null;
                }
            } else if (!TextUtils.isEmpty(watermarkBase64)) {
                // Used only when no URL is set; the string is decoded to bytes and then to a
                // bitmap.
                byte[] bitmapArray = UserAccountUrlUtils.decode(watermarkBase64);
                watermarkBitmap =
                        BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            }
            if (DebugLog.enabled) {
                FeesLog.log("MeetByAccidentLogicaddWatermarking", "create watermarkingBitmap:");
            }
            if (watermarkBitmap != null) {
                // The source may be immutable, so the drawing is done on an ARGB_8888 mutable
                // copy; the source bitmap itself is never drawn on.
                Bitmap mutableBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(mutableBitmap);

                int sw = mutableBitmap.getWidth();
                int sh = mutableBitmap.getHeight();

                // Tiles are drawn at twice the watermark size unless that would reach the source
                // width, in which case the scale shrinks so one tile spans the full width. A
                // 500-wide watermark on an 800-wide image gives 1000 >= 800, so the scale becomes
                // 1.6 and the tile is 800 wide.
                float scale = 2;
                int wmw = (int) (watermarkBitmap.getWidth() * scale);
                int wmh = (int) (watermarkBitmap.getHeight() * scale);
                if (wmw >= sw) {//防止宽度超过原图
                    float wScale = (float) sw / watermarkBitmap.getWidth();
                    wmw = (int) (watermarkBitmap.getWidth() * wScale);
                    wmh = (int) (watermarkBitmap.getHeight() * wScale);
                    scale = wScale;
                }
                // Ceiling division makes the tiles cover the edges. A 1000 x 800 image with a 100
                // x 50 watermark at scale 2 gives 200 x 100 tiles, w = 1199 / 200 = 5 and h = 899
                // / 100 = 8, so 40 tiles are drawn, and the last ones are clipped by the canvas.
                int w = (sw + wmw - 1) / wmw;
                int h = (sh + wmh - 1) / wmh;

                Matrix matrix = new Matrix();
                for (int y = 0; y < h; ++y) {
                    for (int x = 0; x < w; ++x) {
                        // The matrix is reset on each tile so scale and translation do not build
                        // up from one tile to the next.
                        matrix.reset();
                        matrix.postScale(scale, scale);
                        matrix.postTranslate(x * wmw, y * wmh);
                        canvas.drawBitmap(watermarkBitmap, matrix, null);
                    }
                }

                if (DebugLog.enabled) {
                    FeesLog.log("MeetByAccidentLogicaddWatermarking", "draw watermarking:");
                }
                resultBitmap = mutableBitmap;
            }
        } catch (Throwable e) {
        }
        if (DebugLog.enabled) {
            FeesLog.end("MeetByAccidentLogicaddWatermarking", "total:");
        }
        return resultBitmap;
    }

    /**
     * Reads type, url and key from the page; malformed JSON returns quietly. Types 1 through 7 are
     * accepted, and type 5 passes the range check but matches no case.
     */
    public void handleUserInfoAction(final String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // extract url from json
        int type;
        String url;
        final int key;
        try {
            JSONObject jsonObject = new JSONObject(json);
            type = jsonObject.optInt("type");
            url = jsonObject.optString("url");
            key = jsonObject.optInt("key");
        } catch (JSONException e) {

            return;
        }
        if (DebugLog.enabled) DebugLog.v("MeetByAccident", "setUserInfo type: " + type + " url: " + url);
        if (!(type < 1 || type > 7)) {
            // Types 1 and 3 open a profile editor and set pendingResult so the page is answered on
            // return. Type 2 opens the user's photo page, 4 binds the entry button to url, 6
            // stores key for the next photo-change event, and 7 opens the message center.
            rx.Observable.just((Object) null).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {
                @Override
                public void call(Object o) {
                    switch (type) {
                        case 1:// Avatar
                            openModifyUserInfoWithAvatar(delegateFragment);
                            pendingResult = true;
                            break;
                        case 2:
                            openNavigation(delegateFragment);
                            break;
                        case 3:// Modify User Info
                            openModifyUserInfo(delegateFragment);
                            pendingResult = true;
                            break;
                        case 4:// Button
                            bindEntryButton(url);
                            break;
                        case 6:
                            setPendingKey(key);
                            break;
                        case 7:
                            openMessageCenter();
                            break;
                        default:
                            break;
                    }

                }
            });
        }
    }

    private void setPendingKey(int pendingKey) {
        this.pendingKey = pendingKey;
    }

    /**
     * Nothing happens without a URL or an entry view. The view is made visible, and each click
     * traces an entry-click event tagged with the source page, then opens the URL as a
     * meet-by-accident flexo page.
     */
    private void bindEntryButton(final String url) {
        if (!TextUtils.isEmpty(url) && entryView != null) {
            entryView.setVisibility(View.VISIBLE);
            entryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable th) {
                    }
                    onEntryClick(v);
                }

                public void onEntryClick(View v) {
                    BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.MEET_BY_ACCIDENT_ENTRY_CLICK)
                            .setFo(getSourcePageName()));
                    openFlexoWebPage(delegateFragment, url);
                }
            });
        }
    }

    /**
     * Sends the stored key, or 0 if none was set, and clears only the flag; pendingKey stays, so a
     * later photo-change event can still use it.
     */
    private void sendPendingResult() {
        if (pendingResult) {
            returnMeetSettingResult(delegateFragment, pendingKey);
            pendingResult = false;
        }
    }


    /**
     * The chat target is built from the page-supplied id with type 8. One fixed id is also given
     * source type 1 and a fixed nickname. The page's message text is passed to the chat through
     * the chat_msg_from_h5 extra.
     */
    public void openChatWithAssistant(long aId, String aImageUrl, String aTips) {
        MsgChatDependInfo targetInfo = new MsgChatDependInfo(null, null, aId, 8);
        targetInfo.targetAvatarUrl = aImageUrl;
        if (aId == 1292686997L) {
            targetInfo.sourceType = 1;
            targetInfo.targetNickName = "偶遇小助手";
        }

        Bundle params = new Bundle();
        params.putSerializable("chat_depend_info", targetInfo);
        params.putString("source_page", "偶遇");
        params.putString("chat_msg_from_h5", aTips);
        startFragmentWithBundle(ChatFragment.class, params);
    }


    private Context getDelegateContext() {
        return delegateFragment.getContext();
    }

    private void startFragmentWithBundle(Class<? extends Fragment> fragment, Bundle bundle) {
        delegateFragment.startFragment(fragment, bundle);
    }

    private Activity getDelegateActivity() {
        return delegateFragment.getActivity();
    }

    private String getStringById(int resId) {
        return delegateFragment.getString(resId);
    }


    /**
     * Codes 1 to 3 map to fixed page labels; any other value falls back to keyIdentifier from the
     * arguments, which may be null.
     */
    private String getSourcePageName() {
        String sourcePage = "";
        switch (from) {
            case 1:
                sourcePage = "消息中心";
                break;
            case 2:
                sourcePage = "听首页";
                break;
            case 3:
                sourcePage = "评论页";
                break;
            default:
                break;

        }
        sourcePage = TextUtils.isEmpty(sourcePage) ? keyIdentifier : sourcePage;
        return sourcePage;
    }


    /**
     * A maxNum of 0 or 1 (0 is what a missing num gives) opens a single-choice JPEG/PNG picker
     * under request 17; a larger value allows up to maxNum images under request 18. Both codes are
     * handled in onActivityResult.
     */
    private void openGalleryPicker(Fragment fragment, int module, int maxNum, boolean isUploadImg) {
        if (maxNum <= 1) {
            ImagePickerBuilder.from(fragment)
                    .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                    .withMediaType(1)
                    .withLimit(1)
                    .setSingleChoice()
                    .withConfirmText("确定")
                    .start(17);
        } else {
            ImagePickerBuilder.from(fragment)
                    .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                    .withMediaType(1)
                    .withLimit(maxNum)
                    .withConfirmText("确定")
                    .start(18);
        }

    }


}
