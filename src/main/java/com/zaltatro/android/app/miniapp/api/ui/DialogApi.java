/*
 * Serves four dialog calls from mini-app JavaScript, each reached by name through invoke: show a
 * loading indicator, hide it, show a modal message box and show an action sheet. The loading
 * indicator is a single progress dialog kept in a field and reused, so showLoading and hideLoading
 * always act on the same instance. The modal and the action sheet build a new dialog on each call.
 * Loading calls answer the callback at once, while the modal and the action sheet answer later
 * from their click or key listeners.
 */
package com.zaltatro.android.app.miniapp.api.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.utils.ColorUtils2;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.miniapp.widget.ActionSheetDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.ActionSheetClickListener;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.widget.KGProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogApi extends BaseApi {

    /**
     * These are the API names JavaScript passes in; each must match both the array in apis() and a
     * case in invoke.
     */
    private final static String KEY_showLoading = "showLoading";
    private final static String KEY_hideLoading = "hideLoading";
    private final static String KEY_showModal = "showModal";
    private final static String KEY_showActionSheet = "showActionSheet";

    /**
     * Created by the first showLoading and reused afterwards; while it is null, hideLoading treats
     * the call as having nothing to hide.
     */
    private KGProgressDialog mProgressDialog;

    public DialogApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        // Every name here has a matching case in invoke below.
        return new String[]{KEY_hideLoading, KEY_showLoading, KEY_showModal, KEY_showActionSheet};
    }

    @Override
    public void invoke(String api, JSONObject params, final IJSCallback callback) {
        // An api name outside these four cases falls through without calling the callback at all.
        switch (api) {
            case KEY_showLoading:
                showLoading(params, callback);
                break;
            case KEY_hideLoading:
                hideLoading(callback);
                break;
            case KEY_showModal:
                showModal(params, callback);
                break;
            case KEY_showActionSheet:
                showActionSheet(params, callback);
                break;
        }
    }

    /**
     * Reports success as soon as the dialog is on screen, without waiting for any user action; a
     * missing title falls back to a built-in default loading text.
     */
    public void showLoading(JSONObject params, IJSCallback callback) {
        final String content = JsonHelper.getJsonString(params, "title", "加载中，请稍候");
        final boolean mask = JsonHelper.getJsonBoolean(params, "mask", false);
        if (mProgressDialog == null) {
            mProgressDialog = new KGProgressDialog(mContext);
        }
        mProgressDialog.setCancelable(true);
        // With mask true, touching outside does not close the dialog, but the back key still can,
        // because cancelable is set to true above.
        mProgressDialog.setCanceledOnTouchOutside(!mask);
        mProgressDialog.setLoadingText(content);
        // Clearing both listeners means that any listeners left on this reused instance are not
        // carried into the new showing.
        mProgressDialog.setOnKeyListener(null);
        mProgressDialog.setOnDismissListener(null);
        // A second call while the dialog is visible only updates its text and flags and does not
        // show it again.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        callback.onSuccess(null);
    }

    public void hideLoading(IJSCallback callback) {
        // Success is reported only when a visible dialog was dismissed; if no dialog exists, it is
        // already hidden, or dismiss throws, the call ends in onFail().
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
                callback.onSuccess(null);
                return;
            } catch (Exception e) {
            }
        }
        callback.onFail();
    }

    @Override
    public Object invokeSync(String api, String params) {
        // Synchronous calls are not served here; every name returns null.
        return null;
    }

    private void showActionSheet(JSONObject object, final IJSCallback callback) {
        JSONArray itemList = object.optJSONArray("itemList");
        // itemList must hold 1 to 6 entries. For example, a missing key, an empty array or 7 items
        // all fail with code 40102 before any dialog is built.
        if (itemList == null || itemList.length() == 0 || itemList.length() > 6) {
            callback.onFail(40102);
            return;
        }
        final ActionSheetDialog dialog = new ActionSheetDialog(getContext());
        for (int i = 0; i < itemList.length(); i++) {
            // Rows are added in the same order as the array entries.
            dialog.addOptionRow(itemList.optString(i));
        }

        // A picked option answers with its tapIndex, and the cancel button answers with a fail
        // carrying code 40100.
        dialog.setOnOptionClickListener(new ActionSheetClickListener() {
            @Override
            public void onOptionClick(DialogOption option) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tapIndex", option.getIndex());
                    callback.onSuccess(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeClick() {
                callback.onFail("showActionSheet:fail cancel", 40100);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Releasing the back key reports the same cancel failure as the cancel button.
                // Returning false leaves the key to the dialog's normal handling, so the sheet can
                // still close.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    callback.onFail("showActionSheet:fail cancel", 40100);
                    return false;
                }
                return false;
            }
        });
        dialog.show();
    }


    /**
     * showModal——显示模态弹窗
     */
    private void showModal(JSONObject object, final IJSCallback callback) {
        // Absent strings default to empty, and showCancel defaults to false, so only a confirm
        // button is shown unless the caller asks for a cancel button.
        String title = JsonHelper.getJsonString(object, "title", "");
        String content = JsonHelper.getJsonString(object, "content", "");
        boolean showCancel = JsonHelper.getJsonBoolean(object, "showCancel", false);
        String cancelText = JsonHelper.getJsonString(object, "cancelText", "");
        String confirmText = JsonHelper.getJsonString(object, "confirmText", "");
        String cancelColor = JsonHelper.getJsonString(object, "cancelColor", "");
        String confirmColor = JsonHelper.getJsonString(object, "confirmColor", "");

        // The length check runs before the dialog is built. For example, a confirmText of 5
        // characters fails with code 40100 and no modal appears.
        if (cancelText.length() > 4 || confirmText.length() > 4) {
            callback.onFail("按键文案超过4个", 40100);
            return;
        } //最多4个字符

        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(content);
        dialog.setTitleVisible(true);
        dialog.setTitle(title);
        dialog.setButtonMode(showCancel ? 2 : 1);
        dialog.setPositiveHint(confirmText);
        dialog.setNegativeHint(cancelText);
        dialog.disableSkin(R.drawable.skin_dialog_bg);
        // Both buttons answer through onSuccess; JavaScript tells them apart by the confirm and
        // cancel flags in the payload.
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                JSONObject json = new JSONObject();
                try {
                    //用户点击确定
                    json.put("confirm", true).put("cancel", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(json);
            }

            @Override
            public void onNegativeClick() {
                JSONObject json = new JSONObject();
                try {
                    json.put("confirm", false).put("cancel", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(json);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();//showCancel为true有取消，为false无取消

        // The colors are set on the buttons returned by the shown dialog; an empty color string
        // keeps the dialog's default color.
        if (!TextUtils.isEmpty(confirmColor)) {
            dialog.getPositiveButton().setTextColor(ColorUtils2.parseColor(confirmColor));
        }
        if (!TextUtils.isEmpty(cancelColor)) {
            dialog.getNegativeButton().setTextColor(ColorUtils2.parseColor(cancelColor));
        }
    }
}
