/*
 * Static entry points for recording statistics events. Nearly every method swaps the caller's
 * context for the application context and calls UmsInitHelper.ensureInitialized, returning quietly
 * when it fails. It then forwards to the UmsAgentImpl singleton, which posts the work to its
 * handler. The event methods build a LinkedHashMap of the non-empty p1, p2 and p3 arguments.
 * EventParams collects free-form pairs and turns them into JSON, which onEventWithBuilder and
 * onEventWithBuilderAndMap send as p3.
 */
package com.zaltatro.fanxing.ums;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.ums.util.UmsRequester;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 统计的管理类
 */
public class UmsAgent {
	
	/**
	 * 设置标记的用户ID
	 * @param userId
	 */
	public static void setUserId(long userId){
		if(userId > 0){
			// Only positive ids are stored, so 0 or a negative id leaves the earlier
			// UmsConfig.userId in place.
			UmsConfig.userId = userId;
		}
	}
	
	/**
	 * 设置ChannelID
	 * @param context
	 * @param channelID
	 */
	public static void setChannelId(Context context, int channelID) {
		com.zaltatro.fanxing.ums.core.UmsStore.setChannelId(context.getApplicationContext(), channelID);
	}
	
	/**
	 * 获取UMS的Value值
	 * @param context
	 * @param key
	 * @return value
	 */
	public static String getUmsValue(Context context, String key) {
		return com.zaltatro.fanxing.ums.core.UmsStore.getValue(context.getApplicationContext(), key);
	}

	/**
	 * 强制加载UmsAgentImpl类
	 */
	static {
		// Runs when UmsAgent is first loaded, so the UmsAgentImpl singleton and its handler exist
		// before any event is forwarded.
		UmsAgentImpl.getInstance();
	}

	public static void onResume(Context context) {
		// The argument is overwritten before use, so callers may pass any context, even null; the
		// application context is what reaches UmsAgentImpl.
		context = KGCommonApplication.getContext();
		//初始化失败,返回
		if(!UmsInitHelper.ensureInitialized(context)){
			return;
		}
		UmsAgentImpl.getInstance().onResume(context);
	}

	/**
	 * 记录带数值的事件
	 * @param context 用户的期望上下文
	 * @param eventId 事件的Key
	 * @param value 事件的数值
	 */
	public static void onEventWithValue(Context context, String eventId, long value){
		context = KGCommonApplication.getContext();
		//初始化失败,返回
		if(!UmsInitHelper.ensureInitialized(context)){
			return;
		}
		UmsAgentImpl.getInstance().onEventWithValue(context, eventId, value);
	}
	
	/**
	 * 记录带数值的事件, the value given as text: it is sent as the event's value, as
	 * onEventWithLabel sends its label.
	 */
	public static void onEventWithValue(Context context, String eventId, String value){
		onEventWithMapParams(context, eventId, value, null);
	}

	public static void onPause(Context context) {
		context = KGCommonApplication.getContext();
		//初始化失败,返回
		if(!UmsInitHelper.ensureInitialized(context)){
			return;
		}
		UmsAgentImpl.getInstance().onPause(context);
	}

	/**
	 * 统计事件,使用应用程序级别的上下文对象
	 * @param eventId
	 */
	public static void onEvent(String eventId) {
		UmsAgent.onEventWithId(KGCommonApplication.getContext(), eventId);
	}

	/**
	 * 统计事件
	 * @param context 设备当前的上下文
	 * @param eventId 事件id
	 */
	public static void onEventWithId(Context context, String eventId) {
		context = KGCommonApplication.getContext();
		//初始化失败,返回
		if (!UmsInitHelper.ensureInitialized(context))
			return;

		// Among the event methods here, only this one drops a null or empty event id before
		// forwarding; the others pass it on as given.
		if(TextUtils.isEmpty(eventId)){
			return ;
		}

		if (DebugLog.isDebug) {
			DebugLog.debug("UmsAgent", "eventId:" + eventId);
		}
		// Goes through onEventWithLabel with a null label, which UmsAgentImpl turns into a send
		// with no label, no extra params and no callback.
		UmsAgentImpl.getInstance().onEventWithLabel(context, eventId, null);
	}

	/**
	 * <p>
	 * 记录自定义事件
	 * </p>
	 *
	 * @param context
	 * @param eventId   事件 ID
	 * @param label     属性 Key
	 */
	public static void onEventWithLabel(Context context, String eventId,
										String label) {
		if (DebugLog.isDebug) {
			DebugLog.debug("UmsAgent", "eventId:" + eventId);
		}

		UmsAgent.onEventWithMapParams(context, eventId, label, null);
	}


	/**
	 * <p>
	 * 记录自定义事件（多对键值）
	 * </p>
	 * @param context
	 * @param eventId
	 * @param label   属性的Key
	 * @param params  属性的值; 仅支持k-v均为String的Map
	 */
	@Deprecated
	public static void onEventWithMapParams(Context context, String eventId, String label, Map<String, String> params){
		context = KGCommonApplication.getContext();
		//初始化失败,返回
		if(!UmsInitHelper.ensureInitialized(context)){
			return;
		}

		if (DebugLog.isDebug) {
			DebugLog.debug("UmsAgent", "eventId:" + eventId);
		}

		UmsAgentImpl.getInstance().onEventWithParams(context, eventId, label, params);
	}


	/**
	 * <p>记录自定义事件</p>
	 *
	 * @param context
	 * @param eventId
	 * @param tag 作为p1参数上报
	 */
	public static void onEventWithTag(Context context, String eventId, String tag){
		// The tag travels as p1, while value, p2 and p3 are empty strings, so the map sent holds
		// only p1, and only when the tag is non-empty.
		onEventWithThreeParams(context, eventId, "", tag, "", "");
	}


	public static void onEventWithTwoParams(Context context, String eventId, String value, String p1, String p2){
		// p3 is passed as empty, so only p1 and p2 can reach the map.
		onEventWithThreeParams(context, eventId, value, p1, p2, "");
	}


	/**
	 * Unlike onEventWithThreeParams, this logs before the initialization check and merges p1 to p3
	 * into the caller's map.
	 */
	public static void onEventWithAllParams(Context context, String eventId, String value, String p1, String p2, String p3, Map<String, String> params){
		context = KGCommonApplication.getContext();

		if(DebugLog.isDebug) {
			DebugLog.debug("UmsAgent", "eventId:" + eventId + " | value=" + value + " & p1=" + p1 + " & p2=" + p2 + " & p3=" + p3 + " args:" + ((params == null) ? "" : params.toString()));
		}

		//初始化失败,返回
		if(!UmsInitHelper.ensureInitialized(context)){
			return;
		}

		// A non-null map from the caller is written into directly, so the caller sees the p1, p2
		// and p3 entries afterwards, and any same-named keys it held are replaced.
		if(params == null){
			params = new LinkedHashMap<String, String>();
		}

		// Null or empty values are skipped, so p1="a", p2="", p3=null adds only p1=a.
		if(!(TextUtils.isEmpty(p1))){
			params.put("p1", p1);
		}
		if(!(TextUtils.isEmpty(p2))){
			params.put("p2", p2);
		}
		if(!(TextUtils.isEmpty(p3))){
			params.put("p3", p3);
		}

		UmsAgentImpl.getInstance().onEventWithParams(context, eventId, value, params);
	}

	/**
	 * <p>记录自定义事件</p>
	 *
	 * @param context
	 * @param eventId
	 * @param value
	 * @param p1 第1个参数
	 * @param p2 第2个参数
	 * @param p3 第3个参数
	 */
	public static void onEventWithThreeParams(Context context, String eventId, String value, String p1, String p2, String p3){
		context = KGCommonApplication.getContext();

		if(DebugLog.isDebug) {
			DebugLog.debug("UmsAgent", "eventId:" + eventId + " | value=" + value + " & p1=" + p1 + " & p2=" + p2 + " & p3=" + p3);
		}

		//初始化失败,返回
		if(!UmsInitHelper.ensureInitialized(context)){
			return;
		}

		// LinkedHashMap keeps the entries in the order p1, p2, p3.
		Map<String, String> params = new LinkedHashMap<String, String>();
		if(!(TextUtils.isEmpty(p1))){
			params.put("p1", p1);
		}
		if(!(TextUtils.isEmpty(p2))){
			params.put("p2", p2);
		}
		if(!(TextUtils.isEmpty(p3))){
			params.put("p3", p3);
		}

		UmsAgentImpl.getInstance().onEventWithParams(context, eventId, value, params);
	}


	public static void onEventWithCallback(Context context, String eventId, String value, String p1, String p2, String p3, UmsRequester.UmsCallback callback){
		context = KGCommonApplication.getContext();

		if(DebugLog.isDebug) {
			DebugLog.debug("UmsAgent", "eventId:" + eventId + " | value=" + value + " & p1=" + p1 + " & p2=" + p2 + " & p3=" + p3);
		}

		//初始化失败,返回
		if(!UmsInitHelper.ensureInitialized(context)){
			return;
		}

		Map<String, String> params = new LinkedHashMap<String, String>();
		if(!(TextUtils.isEmpty(p1))){
			params.put("p1", p1);
		}
		if(!(TextUtils.isEmpty(p2))){
			params.put("p2", p2);
		}
		if(!(TextUtils.isEmpty(p3))){
			params.put("p3", p3);
		}

		// The callback goes along with the event, whereas the other entry points end up sending a
		// null callback.
		UmsAgentImpl.getInstance().onEventWithCallback(context, eventId, value, params, callback);
	}

	/**
	 * 事件参数的构建器
	 */
	public static class EventParams {
		/**
		 * This is a HashMap, so the JSON key order follows hashing rather than the order of put
		 * calls.
		 */
		private Map<String, String> params = new HashMap<String, String>();

		public static EventParams create() {
			return new EventParams();
		}

		protected EventParams(){}

		public EventParams put(String key, String value) {
			// An empty or null key is ignored, a null value is stored as "", and putting an
			// existing key replaces its value.
			if (!TextUtils.isEmpty(key)) {
				value = value == null ? "" : value;
				params.put(key, value);
			}
			return this;
		}

		/**
		 * [获取一个Escaped的JSON格式, 用以传参给UMS]
		 * @return JSON格式, 例如{\\\"设备类型\\\":\\\"android_robltest\\\",\\\"经销商ID\\\":\\\"0\\\",\\\"经销商名字\\\":\\\"开发渠道\\\"}
		 */
		public String toEscapedJson() {
			// convert to escaped JSON
			if (!params.isEmpty()) {

				// The replacement string puts a backslash before each double quote, so {"a":"b"}
				// becomes {\"a\":\"b\"}.
				return JsonUtils.toJson(params).replaceAll("\"", "\\\\\\\"");
			}
			// An empty builder gives an empty string, which the event methods then skip as p3.
			return "";
		}

		/**
		 * [获取一个非Escaped的JSON格式]
		 * @return JSON格式, 例如{"设备类型":"android_robltest","经销商ID":"0","经销商名字":"开发渠道"}
		 */
		public String toJson() {
			// convert to JSON
			if (!params.isEmpty()) {

				return JsonUtils.toJson(params);
			}
			return "";
		}

		@Override
		public String toString() {
			// Returns the escaped form, not the plain JSON.
			return this.toEscapedJson();
		}

	}


	public static void onEventWithBuilder(String eventId, EventParams builder){
		String escapeJson = "";
		if(builder != null){
			escapeJson = builder.toEscapedJson();
		}
		// The escaped JSON is sent as p3, with value, p1 and p2 empty; a null or empty builder
		// leaves p3 out of the map.
		UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), eventId , "", "", "", escapeJson);
	}

	public static void onEventWithBuilderAndMap(String eventId, EventParams builder, Map<String, String> params){
		String escapeJson = "";
		if(builder != null){
			escapeJson = builder.toEscapedJson();
		}
		// Same as onEventWithBuilder, except that the caller's map also receives p3 as
		// onEventWithAllParams describes.
		UmsAgent.onEventWithAllParams(KGCommonApplication.getContext(), eventId, "", "", "", escapeJson, params);
	}

}
