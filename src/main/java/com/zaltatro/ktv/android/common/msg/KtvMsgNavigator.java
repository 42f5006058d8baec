package com.zaltatro.ktv.android.common.msg;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Opens the page of a karaoke message (a push of a karaoke tag): the link in the message's "url"
 * field goes to the sing module, once it is loaded (KtvModuleManager).
 */
public class KtvMsgNavigator {

    public static void open(Activity activity, MsgEntity msgEntity) {
        if (activity == null || msgEntity == null || TextUtils.isEmpty(msgEntity.message)) {
            return;
        }
        final String url;
        try {
            url = new JSONObject(msgEntity.message).optString("url");
        } catch (Exception e) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        KtvModuleManager.observeModule("msg").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory factory) {
                factory.getKtvTarget().handleEnterUrl(url);
            }
        }, new EmptyCallback(true));
    }
}
