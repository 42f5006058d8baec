/*
 * Static helpers that connect the native audio upload to the web page. They launch the selection
 * activity and the upload pages. They convert between LocalAudio and the page's JSON, a "list"
 * array holding hash, path, audio_name and extname, and build the status JSON that UploadAudioTask
 * sends. Results reach the page as javascript: URLs loaded into a KGFelxoWebFragment, with percent
 * signs escaped first. prepare stores a status string in a static field, and getResult returns it
 * until the next prepare.
 */
package com.zaltatro.android.app.flexowebview.uploadaudio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.flexowebview.uploadaudio.event.UploadAudioEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAudioUtils {


    /**
     * 打开录音上传选择页面
     */
    public static void openSelectAudio(FragmentActivity activity, String fromPageId, String selectCmdJs) {
        // The page id and the raw selection command JSON travel as extras to
        // WebViewSelectAudioActivity.
        Intent intent = new Intent();
        intent.putExtra("KEY_FROM_PAGE_ID", fromPageId);
        intent.putExtra("KEY_SELECT_CMD_JSON", selectCmdJs);
        intent.setClass(activity, WebViewSelectAudioActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 打开录音上传页
     *
     * @param isNotTopic       是否普通/话题
     */
    public static void openUploadPage(DelegateFragment delegateFragment, boolean isNotTopic) {
        if (delegateFragment != null) {
            Bundle bundle = new Bundle();
            String url;
            // isNotTopic true opens the activity home page and false opens the topic page; a null
            // fragment opens nothing.
            if (isNotTopic) {
                url = "https://h5.music.example/apps/vo-activity/home.html?isHideTitleBar=1";
            } else {
                url = "https://topics.music.example/topic/page.html";

            }
            bundle.putString("web_url", url);
            delegateFragment.startFragment(KGFelxoWebFragment.class, bundle);
        }
    }

    public static void finishAndLoadUrl(DelegateFragment delegateFragment, final String url) {
        if (delegateFragment != null) {
            // The current fragment is finished first, and 30 ms later the URL opens on the main
            // thread over whichever fragment is then current; if there is none, the URL is
            // dropped.
            delegateFragment.finishWithoutAnimation();
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (FragmentLauncher.getCurrentFragment() != null) {
                        KugouWebUtils.openWithTitle(FragmentLauncher.getCurrentFragment(), "", url);
                    }
                }
            }, 30L);
        }
    }


    /**
     * sizeLimit is read in megabytes and returned in bytes, so {"sizeLimit":20} gives 20 × 1024 ×
     * 1024 = 20,971,520. Empty, invalid or missing input gives 0.
     */
    public static long getSizeLimit(String selectMethod) {
        long sizeLimit = 0;
        if (!TextUtils.isEmpty(selectMethod)) {
            try {
                JSONObject jsonObject = new JSONObject(selectMethod);

                sizeLimit = jsonObject.optInt("sizeLimit", 0);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
        return sizeLimit * 1024 * 1024;
    }

    /**
     * Returns {"status":1}, or "" if building it fails.
     */
    public static String buildStatusOkJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", 1);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * For example, "demo" and "mp3" become "demo", then UploadConfig.dotSeparator, then "mp3".
     */
    public static String joinWithDot(String s1, String s2) {
        StringBuilder sb = new StringBuilder();
        sb.append(s1);
        sb.append(UploadConfig.dotSeparator);
        sb.append(s2);
        return sb.toString();
    }

    public static void postUploadEvent(String cmd, String data) {
        EventBus.getDefault().post(new UploadAudioEvent(cmd,data));
    }
    public static LocalAudio parseLocalAudio(String json) throws JSONException {
        LocalAudio ret = null;
        // Empty input yields null rather than an exception.
        if (TextUtils.isEmpty(json)) {
            return ret;
        }
        if (DebugLog.enabled) {
            DebugLog.debug("UploadAudioUtils", "parseLocalAudio js：" + json);
        }
        JSONObject jsonArray = new JSONObject(json);
        // Only the first entry of "list" is read. A missing or empty list makes the lines below
        // throw NullPointerException, which prepare catches.
        JSONArray jsonArray1 = jsonArray.optJSONArray("list");
        JSONObject j = jsonArray1.optJSONObject(0);
        ret = new LocalAudio(0);
        ret.setHash(j.optString("hash"));
        ret.setPath(j.optString("path"));
        // The display name is rebuilt from audio_name and extname, the reverse of how toJsonObject
        // splits it.
        ret.setDisplayName(joinWithDot(j.optString("audio_name"), j.optString("extname")));

        return ret;
    }

    public static JSONObject toJsonObject(LocalAudio localAudio) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // A null audio gives an empty object.
        if (localAudio == null) {
            return jsonObject;
        }
        String[] ss = StringUtils.splitFileName(localAudio.getDisplayName());//名字.mp3
        // Fields are written only when the display name splits into at least two parts. Otherwise
        // the object stays empty, and the status JSON item then holds only status and any
        // progress.
        if (CollectionUtils.isNotEmpty(ss) && ss.length >= 2) {
            jsonObject.put("hash", localAudio.getHash());
            jsonObject.put("audio_name", ss[0]);
            jsonObject.put("path", localAudio.getPath());
            jsonObject.put("extname", ss[1]);
        }
        return jsonObject;
    }

    /**
     * 通知选择结果
     */
    public static void notifyAudioSelected(LocalAudio audio, String selectJs, KGFelxoWebFragment fragment) {
        String jsMethod = null;
        // 动态获取callback
        try {
            JSONObject cmd = new JSONObject(selectJs);

            // The page names its callback in the command JSON; a missing name or unparsable JSON
            // leads to the early return below.
            jsMethod = cmd.optString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(jsMethod)) {
            DebugLog.error("UploadAudioUtils", "notifyAudioSelected jsmethod null.");
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(toJsonObject(audio));
            JSONObject obj = new JSONObject();
            obj.put("list", jsonArray);
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:window[");
            // The callback name is quoted as a JavaScript string and looked up through
            // window[...], so it is used as a property name, not inserted as code. The result is
            // javascript:window["name"]({"list":[...]}).
            sb.append(escapePercent(JSONObject.quote(jsMethod)));
            sb.append("]");
            sb.append("(");
            sb.append(escapePercent(obj.toString()));
            sb.append(")");
            String js = sb.toString();

            if (DebugLog.enabled) {
                DebugLog.debug("UploadAudioUtils", "notifyAudioSelected jsmethod js：" + js);
            }

            fragment.loadUrl(js);
        } catch (JSONException e) {
            DebugLog.warn(e);
            DebugLog.logException(e);
        }

    }

    public static void sendUploadStatus(KGFelxoWebFragment webFragment, String json) {
        if (DebugLog.enabled) {
            DebugLog.debug("UploadAudioUtils", "uploadAudioStatus json：" + json);
        }
        // Nothing is sent when the fragment is null or no longer alive, or when buildStatusJson
        // returned "" after a failure.
        if (isFragmentAlive(webFragment)
                && !TextUtils.isEmpty(json)) {
            webFragment.loadUrl("javascript:KgWebMobileCall.uploadAudioStatus(" + escapePercent(json) + ")");
        }
    }

    /**
     * JSON文本中的%只会出现在字符串内，转为\u0025以免被url解码
     */
    private static String escapePercent(String jsonText) {
        return jsonText.replace("%", "\\u0025");
    }

    public static boolean isFragmentAlive(AbsFrameworkFragment webFragment) {
        return webFragment != null && webFragment.isAlive();
    }

    /**
     * Produces {"status":s,"isLast":1,"data":[item]}, where item holds toJsonObject's fields plus
     * status, and progress only when it is above 0. Returns "" if building the JSON fails.
     */
    public static String buildStatusJson(LocalAudio localAudio, int status, int progress) {
        // [hash, audio_name, path, extname]
        try {
            JSONArray dataList = new JSONArray();
            JSONObject jsonObj = toJsonObject(localAudio);
            if (progress > 0) {
                jsonObj.put("progress", progress);
            }
            jsonObj.put("status", status);
            dataList.put(jsonObj);

            JSONObject data = new JSONObject();
            data.put("status", status);
            data.put("isLast", 1);
            data.put("data", dataList);

            return data.toString();
        } catch (JSONException e) {
            DebugLog.warn(e);
            DebugLog.logException(e);
        }
        return "";
    }

    /**
     * Shared by all callers; each prepare overwrites it, so getResult returns only the latest
     * outcome.
     */
    private static String preparedResult = "";

    /** Opens the upload page that the page's JSON names: the topic page when its "isTopic" is 1, else the activity home. */
    public static void openUploadAudio(DelegateFragment delegateFragment, String json) {
        boolean topic = false;
        try {
            topic = new JSONObject(json).optInt("isTopic", 0) == 1;
        } catch (JSONException | NullPointerException e) {
            DebugLog.logException(e);
        }
        // openUploadPage takes the opposite flag, so topic is negated; null or invalid JSON leaves
        // topic false.
        openUploadPage(delegateFragment, !topic);
    }

    /** Readies the upload of the audio the JSON describes (fromPageId: the page that asked); getResult() tells the page how it went. */
    public static void prepare(String params, String fromPageId) {
        try {
            // Status 0 and progress 0 give a status JSON with no progress field.
            preparedResult = buildStatusJson(parseLocalAudio(params), 0, 0);
        } catch (JSONException | NullPointerException e) {
            DebugLog.logException(e);
            // A missing list or bad JSON clears the result to "".
            preparedResult = "";
        }
    }

    /** The status JSON of the last prepare ("" when its audio couldn't be read). */
    public static String getResult() {
        return preparedResult;
    }
}
