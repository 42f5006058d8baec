/*
 * Bridges to an external short-video app package. If its launch intent resolves, a deep-link URL
 * is built with song and topic query parameters. That URL is fired as an ACTION_VIEW intent
 * limited to that package, carrying encoded login data derived from a stored account name.
 * Otherwise a guide dialog sized to the screen offers a download. It logs analytics on show,
 * confirm and cancel and notifies an optional DialogCallback. getSourceTag turns entry types into
 * the source strings those events carry.
 */
package com.zaltatro.fanxing.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.ShortVideoConfig;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.shortvideo.download.DkDownloadManager;
import com.zaltatro.fanxing.shortvideo.entity.DKRecordDialogEntity;
import com.zaltatro.fanxing.ums.UmsAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对接短视频APP工具类
 */
public class ShortVideoUtil {

    /**
     * 调起短视频APP相关页
     *
     * @param context Context
     * @param url     url
     */
    public static void openAppWithUrl(Context context, String url) {
        // A null or empty URL does nothing: no intent starts and no success event is logged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
        // start the activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setData(Uri.parse(url));
        // Limiting the intent to one package keeps the deep link from resolving to any other
        // handler of the scheme.
        mIntent.setPackage("com.zaltatro.shortvideoapp");
        mIntent.putExtra("extra_homepage", true);
        mIntent.putExtra("extra_splash", false);
        mIntent.putExtra("extra_from_kg", true);

        // Auth extras are best-effort. With no stored name, or a JSON error, the intent still goes
        // out without the params extra.
        putAuthParams(context, mIntent);

        // The success event is logged after startActivity returns. If startActivity throws, for
        // example ActivityNotFoundException, the exception propagates and nothing is logged.
        context.startActivity(mIntent);
        UmsAgent.onEvent("fx3_short_video_play_same_record_pull_dk_success");
    }

    /**
     * 录制短视频页
     *
     * @param context     Context
     * @param audioName   songName
     * @param audioId     songId
     * @param hashCode    songHash，没有就传空
     * @param userAudioId userAudioId
     * @param name        话题名称
     * @param id          话题id
     */
    public static void openRecordPage(Context context, String audioName, String audioId, String hashCode, String userAudioId, String name, String id) {
        // Null or empty fields are skipped. Song and topic names go through Uri.encode because
        // they are free text, while ids and the hash are appended as given. Example: audioName "a
        // b" and audioId "7" append &songName=a%20b&songId=7.
        String url = "kgshortvideo://com.zaltatro.shortvideoapp?action=openShortVideoRecordPage";
        if (!TextUtils.isEmpty(audioName)) {
            url += "&songName=";
            url += Uri.encode(audioName);
        }
        if (!TextUtils.isEmpty(audioId)) {
            url += "&songId=";
            url += audioId;
        }
        if (!TextUtils.isEmpty(hashCode)) {
            url += "&songHash=";
            url += hashCode;
        }
        if (!TextUtils.isEmpty(userAudioId)) {
            url += "&userAudioId=";
            url += userAudioId;
        }
        if (!TextUtils.isEmpty(name)) {
            url += "&topicName=";
            url += Uri.encode(name);
        }
        if (!TextUtils.isEmpty(id)) {
            url += "&topicId=";
            url += id;
        }
        openAppWithUrl(context, url);
    }

    /**
     * Builds a JSON object with app id, user id, a derived key, the encrypted clienttime and token
     * string, time, client version and public key. Its encoded form is then stored in the intent's
     * params extra. It returns early on a null argument or when no account name is stored.
     */
    private static void putAuthParams(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String name = getKgName(context);
        if (TextUtils.isEmpty(name)) {
            return;
        }

        long appid = DisplayUtils.getAppId();
        String servicekey = ConfigManager.getInstance().getString(ConfigKeys.SERVICE_KEY);
        int clientid = DisplayUtils.getVersionCode(context);
        // Seconds since the epoch, so 1700000000123 ms becomes "1700000000". The same string feeds
        // clienttime, the key and the time field, so they agree.
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        HashMap<String, String> params = new HashMap<>();
        params.put("clienttime", time);
        // The token is looked up by the stored account name, not by the logged-in user id used
        // below.
        params.put("token", LoginHelper.getInstance().getUserTokenByName(name));
        String p = UserAccountUtils.buildParamString(params);

        JSONObject json = new JSONObject();
        try {
            json.put("appid", appid);
            json.put("userid", GlobalUser.getKugouUserId());
            json.put("key", UserAccountUtils.buildKey(appid, servicekey, clientid, time));
            // p holds the clienttime and token parameter string encrypted with the configured
            // public key. That key is also included as publickey.
            json.put("p", ParamEncryptor.encrypt(p, ConfigManager.getInstance().getString(ConfigKeys.PUBLIC_KEY)));
            json.put("time", time);
            json.put("clientver", clientid);
            json.put("publickey", ConfigManager.getInstance().getString(ConfigKeys.PUBLIC_KEY));

            // The debug log records only the time value.
            if (DebugLog.isDebug) {
                DebugLog.debug("fx_auth", "auth params ready, time=" + time);
            }

            String encodeAuthInfo = UserAccountUrlUtils.encode(json.toString());
            intent.putExtra("params", encodeAuthInfo);
        } catch (JSONException e) {
            DebugLog.e(e);
        }
    }

    private static String getKgName(Context context) {
        String str = null;

        // Reads the private preference file and key both named fanxing. An empty or missing entry
        // returns null, which makes putAuthParams skip the auth extras.
        SharedPreferences pref = context.getSharedPreferences("fanxing", Context.MODE_PRIVATE);
        String content = pref.getString("fanxing", "");
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // The stored value is decoded and then parsed as JSON. A parse failure returns null. A
        // JSON object without kg_name gives an empty string from optString, which putAuthParams
        // also treats as absent.
        String decodeContent = new String(UserAccountUrlUtils.decode(content));
        try {
            JSONObject json = new JSONObject(decodeContent);
            str = json.optString("kg_name");
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return str;
    }

    /**
     * onConfirm fires only after a confirm while the network is available, just before the
     * download starts. onCancel fires from the cancel button.
     */
    public interface DialogCallback {
        void onConfirm();
        void onCancel();
    }

    public static Dialog showGuideDialog(final Activity activity, String name, String id, int sourceType) {
        // Topic-only variant. The song fields are empty strings, which openRecordPage skips, and
        // no callback is attached.
        return showGuideDialogWithListener(activity, "", "", "", "", name, id, sourceType, null);
    }

    /**
     * 展示录音引导弹窗
     *
     * @param audioId     songId
     * @param audioName   songName
     * @param hashCode    songHash，没有传空
     * @param userAudioId userAudioId
     * @param name        话题名称
     * @param id          话题id
     * @param sourceType  来源
     * @param callback    回调
     */
    public static Dialog showGuideDialogWithListener(final Activity activity, String audioId, String audioName, String hashCode, String userAudioId, String name, String id, int sourceType, final DialogCallback callback) {
        boolean bool;
        Intent intent;
        try {
            // Installation is detected by whether a launch intent resolves. Any exception from the
            // package manager counts as not installed.
            intent = KGCommonApplication.getContext().getPackageManager().getLaunchIntentForPackage("com.zaltatro.shortvideoapp");
        } catch (Exception e) {
            DebugLog.e(e);
            intent = null;
        }
        bool = intent != null;

        // When installed, the record page opens directly and the method returns null because no
        // dialog is shown.
        if (bool) {
            //进入录制短视频页
            openRecordPage(activity, audioName, audioId, hashCode, userAudioId, name, id);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.fx_short_video_open_dialog_text_content, null);
            ImageView mImageView = (ImageView) view.findViewById(R.id.fx_short_video_open_dialog_photo);
            mImageView.setImageResource(R.drawable.fx_popup_img_dkyindao);
            // The entity supplies the title, button labels and the type logged on confirm and
            // cancel. Its content text is set but hidden.
            final DKRecordDialogEntity entity = ShortVideoManager.getInstance().getRecordDialogEntity();
            TextView mTitleTextView = (TextView) view.findViewById(R.id.fx_short_video_open_dialog_title);
            TextView mTextView = (TextView) view.findViewById(R.id.fx_short_video_open_dialog_text);
            mTitleTextView.setText(entity.getTitle());
            mTextView.setText(entity.getContent());
            mTextView.setVisibility(View.GONE);

            final String okText = entity.getOkText();
            final String cacelText = entity.getCacelText();

            int[] size = SystemUtils.getScreenSize(activity);
            ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
            //按屏幕宽度设置图片宽高
            if (layoutParams != null) {
                // The image is 80% of size[0] wide and 0.55 of that high. With size[0] of 1080 it
                // becomes 864 by 475 (1080 × 0.8 × 0.55 = 475.2, truncated by the int cast).
                layoutParams.width = (int) (size[0] * 0.8);
                layoutParams.height = (int) (size[0] * 0.8 * 0.55);
                mImageView.setLayoutParams(layoutParams);
            }

            // Returns whatever showNoSkinDialog returns. The listener closes over activity,
            // sourceType, callback and entity.
            return DialogUtils.showNoSkinDialog(activity, view, okText, cacelText, new DialogUtils.DialogShowClickListener() {
                @Override
                public void onOKClick(Dialog dialog) {
                    // Without a network the dialog stays open and only a toast appears, so confirm
                    // can be tried again. With a network, the callback runs before the download
                    // starts.
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        startGuideDownload(activity, sourceType);
                        UmsAgent.onEventWithTwoParams(activity, "fx3_short_video_rec_copywriting_sure", "","" + entity.getType(), "");
                        String source = getSourceTag(sourceType);
                        // Logs the mapped source tag together with the download manager's saved
                        // source.
                        UmsAgent.onEventWithTwoParams(activity, "dk__download_click", "", source, "" + DkDownloadManager.getInstance().getSavedSource());
                    } else {
                        ToastUtils.show(activity, R.string.comm_no_network);
                    }
                }

                @Override
                public void onCancelClick(Dialog dialog) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }
                    UmsAgent.onEventWithTwoParams(activity, "fx3_short_video_rec_copywriting_cancel", "","" + entity.getType(), "");
                    String source = getSourceTag(sourceType);
                    UmsAgent.onEventWithTwoParams(activity, "dk__download_cancel", "", source, "" + DkDownloadManager.getInstance().getSavedSource());
                }

                @Override
                public void onShow(DialogInterface dialog) {
                    // The show event carries the mapped source tag for this entry type.
                    String source = getSourceTag(sourceType);
                    UmsAgent.onEventWithTwoParams(activity, "fx_short_video_topic_detail_guide_dialog_show", "", source, "");
                }
            });
        }
        // Reached only on the installed path, because the dialog branch always returns from
        // inside.
        return null;
    }

    /**
     * 开始下载引导
     */
    private static void startGuideDownload(Activity activity, int sourceType) {
        // The raw sourceType goes to the download manager, not the string from getSourceTag.
        DkDownloadManager.getInstance().onDownloadClick(activity, sourceType);
    }

    /**
     * 判断短视频APP是否安装了
     */
    public static boolean isShortVideoAppInstalled() {
        Intent intent;
        try {
            // The same launch-intent check the dialog methods use. A package manager exception
            // counts as not installed.
            intent = KGCommonApplication.getContext().getPackageManager().getLaunchIntentForPackage("com.zaltatro.shortvideoapp");
        } catch (Exception e) {
            DebugLog.e(e);
            intent = null;
        }
        return intent != null;
    }

    /**
     * 录音引导弹窗（短视频APP未安装时弹出）
     * @param activity Activity
     * @param actionName  action name
     * @param songId songId
     * @param songName songName
     * @param songHashCode songHashCode
     * @param sourceType sourceType
     * @return Dialog，未弹窗时为null
     */
    public static Dialog showGuideDialogSimple(Activity activity, String actionName, String songId, String songName, String songHashCode, int sourceType) {
        // Uses empty userAudioId and topic fields and no callback. songId comes before songName
        // here, matching showGuideDialogFull.
        return showGuideDialogFull(activity, actionName, songId, songName, songHashCode, "", "", "", sourceType, null);
    }

    /**
     * 录音引导弹窗（短视频APP未安装时弹出）
     * @param activity Activity
     * @param actionName  action name
     * @param songId songId
     * @param songName songName
     * @param songHashCode songHashCode
     * @param userAudioId userAudioId
     * @param topicName topicName
     * @param topicId topicId
     * @param sourceType sourceType
     * @param callback callback
     * @return Dialog，未弹窗时为null
     */
    public static Dialog showGuideDialogFull(final Activity activity, String actionName, String songId, String songName, String songHashCode, String userAudioId, String topicName, String topicId, int sourceType, final DialogCallback callback) {
        // soOff is true when isDkEnabled is false or the app is missing. If
        // shortvideo_record_enable is also true, nothing is shown and null is returned. Example:
        // app missing with record enabled gives null, while app missing with record disabled shows
        // the dialog.
        boolean soOff = !ShortVideoManager.getInstance().isDkEnabled() || !isShortVideoAppInstalled();
        boolean recordEnabled = ShortVideoConfig.getBooleanOrFalse("shortvideo_record_enable");
        if (soOff && recordEnabled) {
            return null;
        }

        boolean bool;
        Intent intent;
        try {
            intent = KGCommonApplication.getContext().getPackageManager().getLaunchIntentForPackage("com.zaltatro.shortvideoapp");
        } catch (Exception e) {
            DebugLog.e(e);
            intent = null;
        }
        bool = intent != null;

        if (bool) {
            // Arguments are reordered into openRecordPageByAction's order, with songName before
            // songId.
            openRecordPageByAction(activity, actionName, songName, songId, songHashCode, userAudioId, topicName, topicId);
        } else {
            // This branch mirrors showGuideDialogWithListener: same layout, image sizing, button
            // labels, callback order and analytics events.
            View view = LayoutInflater.from(activity).inflate(R.layout.fx_short_video_open_dialog_text_content, null);
            ImageView mImageView = (ImageView) view.findViewById(R.id.fx_short_video_open_dialog_photo);
            mImageView.setImageResource(R.drawable.fx_popup_img_dkyindao);
            final DKRecordDialogEntity entity = ShortVideoManager.getInstance().getRecordDialogEntity();
            TextView mTitleTextView = (TextView) view.findViewById(R.id.fx_short_video_open_dialog_title);
            TextView mTextView = (TextView) view.findViewById(R.id.fx_short_video_open_dialog_text);
            mTitleTextView.setText(entity.getTitle());
            mTextView.setText(entity.getContent());
            mTextView.setVisibility(View.GONE);

            final String okText = entity.getOkText();
            final String cacelText = entity.getCacelText();

            int[] size = SystemUtils.getScreenSize(activity);
            ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
            //按屏幕宽度设置图片宽高
            if (layoutParams != null) {
                layoutParams.width = (int) (size[0] * 0.8);
                layoutParams.height = (int) (size[0] * 0.8 * 0.55);
                mImageView.setLayoutParams(layoutParams);
            }

            return DialogUtils.showNoSkinDialog(activity, view, okText, cacelText, new DialogUtils.DialogShowClickListener() {
                @Override
                public void onOKClick(Dialog dialog) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        startGuideDownload(activity, sourceType);
                        UmsAgent.onEventWithTwoParams(activity, "fx3_short_video_rec_copywriting_sure", "","" + entity.getType(), "");
                        String source = getSourceTag(sourceType);
                        UmsAgent.onEventWithTwoParams(activity, "dk__download_click", "", source, "" + DkDownloadManager.getInstance().getSavedSource());
                    } else {
                        ToastUtils.show(activity, R.string.comm_no_network);
                    }
                }

                @Override
                public void onCancelClick(Dialog dialog) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }
                    UmsAgent.onEventWithTwoParams(activity, "fx3_short_video_rec_copywriting_cancel", "","" + entity.getType(), "");
                    String source = getSourceTag(sourceType);
                    UmsAgent.onEventWithTwoParams(activity, "dk__download_cancel", "", source, "" + DkDownloadManager.getInstance().getSavedSource());
                }

                @Override
                public void onShow(DialogInterface dialog) {
                    String source = getSourceTag(sourceType);
                    UmsAgent.onEventWithTwoParams(activity, "fx_short_video_topic_detail_guide_dialog_show", "", source, "");
                }
            });
        }
        // Null here means the app was opened through the action instead of showing a dialog.
        return null;
    }

    /**
     * 调起短视频APP相关页
     *
     * @param context     Context
     * @param action      action名称
     * @param songName    songName
     * @param songId      songId
     * @param songHashCode songHashCode
     * @param userAudioId userAudioId
     * @param topicName   topicName
     * @param topicId     topicId
     */
    public static void openRecordPageByAction(Context context, String action, String songName, String songId, String songHashCode, String userAudioId, String topicName, String topicId) {
        // The action is appended without encoding, so it must already be URL-safe. Other fields
        // follow the same skip and encode rules as openRecordPage, and h5Source=11 always comes
        // last. Example: action "x" with songName "a b" gives
        // ?action=x&songName=a%20b&h5Source=11.
        String url = "kgshortvideo://com.zaltatro.shortvideoapp?action=" + action;
        if (!TextUtils.isEmpty(songName)) {
            url += "&songName=";
            url += Uri.encode(songName);
        }
        if (!TextUtils.isEmpty(songId)) {
            url += "&songId=";
            url += songId;
        }
        if (!TextUtils.isEmpty(songHashCode)) {
            url += "&songHash=";
            url += songHashCode;
        }
        if (!TextUtils.isEmpty(userAudioId)) {
            url += "&userAudioId=";
            url += userAudioId;
        }
        if (!TextUtils.isEmpty(topicName)) {
            url += "&topicName=";
            url += Uri.encode(topicName);
        }
        if (!TextUtils.isEmpty(topicId)) {
            url += "&topicId=";
            url += topicId;
        }
        url += "&h5Source=11";
        openAppWithUrl(context, url);
    }

    /**
     * 返回来源id
     * @param type  入口类型
     * @return 入口id
     */
    public static String getSourceTag(int type){
        // Types 1, 3 to 10 and 22 to 29 map to their own decimal string. Every other value,
        // including 0, 2 and 11 to 21, gives "-1".
        String source;
        if(type == 1){
            source = "1";
        }else if(type == 3){
            source = "3";
        }else if(type ==4){
            source = "4";
        }else if(type == 5){
            source = "5";
        }else if(type == 6){
            source = "6";
        }else if(type == 7){
            source = "7";
        }else if(type == 8){
            source = "8";
        }else if(type == 9){
            source = "9";
        }else if(type == 10){
            source = "10";
        }else if(type == 22){
            source = "22";
        }else if(type == 23){
            source = "23";
        }else if(type == 24){
            source = "24";
        }else if(type == 25){
            source = "25";
        }else if(type == 26){
            source = "26";
        }else if(type == 27){
            source = "27";
        }else if(type == 28){
            source = "28";
        }else if(type == 29){
            source = "29";
        }  else {
            source = "-1";
        }
        return source;
    }
}
