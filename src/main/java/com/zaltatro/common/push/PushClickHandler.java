/*
 * Handles a click on a push notification: it closes any live room and announces the click over
 * EventBus, reports artist-online clicks, routes by the message entity's tag to the live list, a
 * wake handler or a generic event, and finally stores the entry in the message center.
 */
package com.zaltatro.common.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.event.NotifyClickEvent;
import com.zaltatro.common.msgcenter.entity.FxArtistOnlineMsg;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.store.MsgCenterStore;
import com.zaltatro.common.notify.listener.OnNotifyClickListener;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.core.common.util.FxAppInfo;
import com.zaltatro.fanxing.event.FxCloseLiveRoomEvent;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.push.FxPushTagHelper;
import com.zaltatro.fanxing.push.FxWakeHandler;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.stats.PushClickReporter;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PushClickHandler implements OnNotifyClickListener {
	@Override
	public void onNotifyClick(Context context, String content,
			int code, int extra, Intent intent) {
		// Empty content ends handling before any event is posted or anything is stored.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		MsgEntity entity = null;
		if (intent != null) {
			// The entity may be absent; each branch below checks for null, and a missing entity
			// falls through to the generic event.
			entity = intent.getParcelableExtra("intent_msg_entity");
		}

		// Posted for every click with content, before any routing.
		EventBus.getDefault().post(new FxCloseLiveRoomEvent());

		EventBus.getDefault().post(new NotifyClickEvent());	

		// Artist-online reporting is separate from the tag branches below and runs in addition to
		// whichever branch applies.
		if (entity != null && FxPushTagHelper.isArtistOnlineTag(entity.tag)) {
			FxArtistOnlineMsg info = new FxArtistOnlineMsg(entity.message, entity.msgid, FxAppInfo.getAppSource());
			info.setGid(FxPushTagHelper.getGid(entity));
			PushClickReporter.reportMsgStat("fx_push_click", info);
		}
		if (entity != null && TextUtils.equals(entity.tag, "fxfollow")) {
			LiveListNavigator.enterRoomFromNotification(entity, FxAppInfo.getAppSource());
			try {
				// The template id comes from the message's extras object; no extras gives an empty
				// id, and malformed JSON skips only this event, not the navigation before it or
				// the click event after it.
				JSONObject o = new JSONObject(entity.message);
				JSONObject extras = o.optJSONObject("extras");
				String tempId = extras != null ? extras.optString("templateId") : "";
				UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_liveroom_open_click", FxAppInfo.getAppSource()
						, entity.msgid + "", tempId);
			} catch (JSONException e) {
				DebugLog.error(e);
			}
			UmsAgent.onEventWithTwoParams(context, "fx_message_push_click", FxAppInfo.getAppSource(), entity.msgid + "", FxAppInfo.getEventExtra(context));
		} else if (entity != null && TextUtils.equals(entity.tag, "fxwaken")) {
			LiveListNavigator.enterRoomFromNotification(entity, FxAppInfo.getAppSource());
			FxWakeHandler.handleWake(entity);
		} else if (entity != null && TextUtils.equals(entity.tag, "fxdailytasklucky")) {
			LiveListNavigator.enterRoomFromNotification(entity, FxAppInfo.getAppSource());
			UmsAgent.onEventWithTwoParams(context, "fx_message_push_task_click", FxAppInfo.getAppSource(), entity.msgid + "", FxAppInfo.getEventExtra(context));
		} else if (entity != null && TextUtils.equals(entity.tag, "fxvideo")) {
			LiveListNavigator.handlePushMessage(FxAppInfo.getAppSource(), KGCommonApplication.getContext(), entity);
			UmsAgent.onEventWithTwoParams(context, "fx_shortvideo_push_msg_click", FxAppInfo.getAppSource(), entity.msgid + "", FxAppInfo.getEventExtra(context));
		} else {
			// Any other tag, or no entity at all, is posted as a generic PushMessageEvent.
			EventBus.getDefault().post(new PushMessageEvent(entity));
		}
		// Saved on every path past the empty-content check, even when entity is null, with 4, the
		// click time and a fixed label.
		MsgCenterStore.saveEntry(entity, 4, System.currentTimeMillis(), "通知栏");
	}
}
