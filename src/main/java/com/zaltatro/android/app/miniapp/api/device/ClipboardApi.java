package com.zaltatro.android.app.miniapp.api.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system clipboard for a mini app: setClipboardData puts the text of "data" on it,
 * getClipboardData answers its text as "data" ("" when it holds none).
 */
public class ClipboardApi extends BaseApi {

    private static final String KEY_setClipboardData = "setClipboardData";
    private static final String KEY_getClipboardData = "getClipboardData";

    public ClipboardApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_setClipboardData, KEY_getClipboardData};
    }

    @Override
    public void invoke(String apiName, JSONObject params, IJSCallback callback) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            callback.onFail();
            return;
        }
        if (KEY_setClipboardData.equals(apiName)) {
            String data = params == null ? null : params.optString("data", null);
            if (data == null) {
                callback.onFail(CODE_ERROR_PARAM);
                return;
            }
            clipboard.setPrimaryClip(ClipData.newPlainText("miniapp", data));
            callback.onSuccess(null);
        } else if (KEY_getClipboardData.equals(apiName)) {
            CharSequence text = null;
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                text = clip.getItemAt(0).coerceToText(getContext());
            }
            try {
                JSONObject result = new JSONObject();
                result.put("data", text == null ? "" : text.toString());
                callback.onSuccess(result);
            } catch (JSONException e) {
                callback.onFail(CODE_ERROR_JSON_EXP);
            }
        }
    }
}
