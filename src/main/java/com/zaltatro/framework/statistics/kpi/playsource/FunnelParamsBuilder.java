/*
 * Collects the parameters of a listen-book fee funnel statistics event into one insertion-ordered
 * map. The event's kind, index, value and level are combined with platform, account, device,
 * network and VIP state. Constructors wrap or create the KpiEvent and capture the application
 * context. fillParams must run before getParams or toQueryString carry any data. Each call writes
 * into the same map, so calling it again overwrites each key with fresh values. toQueryString and
 * getSimpleParams render the map as key=value pairs for debug logs.
 */
package com.zaltatro.framework.statistics.kpi.playsource;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class FunnelParamsBuilder {
	protected Context context;
	private KpiEvent funnelEntity;
	/**
	 * LinkedHashMap keeps insertion order, so rendered strings list keys in the order fillParams
	 * puts them.
	 */
	private HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	String emptyValue = "";

	public FunnelParamsBuilder(int kind, int index, String value, int level) {
		funnelEntity = new KpiEvent(kind, index, value, level);
		context = KGCommonApplication.getContext();
	}

	public FunnelParamsBuilder(KpiEvent entity) {
		funnelEntity = entity;
		context = KGCommonApplication.getContext();
	}

	public FunnelParamsBuilder(int kind, int level) {
		// Uses index 0 and an empty value.
		this(kind, 0, "", level);
	}

	public void fillParams() {
		if (funnelEntity == null) {
			return;
		}
		// An unsent event is reported as an exposure (曝光); otherwise it is reported as a click
		// (点击).
		params.put("b", funnelEntity.isUnsent() ? "曝光" : "点击");// 是否是曝光
		// isValidPageId returns false for every level, so source_id is taken from the kind.
		if (isValidPageId(funnelEntity.getLevel())) {
			params.put("source_id", emptyValue);
		} else {
			// A kind of -1 is reported as 0.
			int kind = funnelEntity.getKind() == -1 ? 0 : funnelEntity.getKind();
			params.put("source_id", kind);
		}
		if (funnelEntity.isUnsent()) {
			params.put("button_id", emptyValue);
		} else {
			params.put("button_id", funnelEntity.getIndex());
		}
		// An empty or null value is replaced on the entity itself, so the caller's KpiEvent is
		// modified.
		if (TextUtils.isEmpty(funnelEntity.getValue())) {
			funnelEntity.setValue(emptyValue);
		}
		params.put("hash", funnelEntity.getValue());
		params.put("page_id", funnelEntity.getLevel());
		// The timestamp is taken when the params are filled, in milliseconds, not when the event
		// was created.
		params.put("times", System.currentTimeMillis());
		params.put("plat_id", ConfigManager.getInstance().getConfigValue(ConfigKeys.PLAT_ID));// 平台id
		params.put("business_id", "001");// 业务类型
		params.put("user_id", PreferenceManager2.getInstance().getUserId());// 用户id
		params.put("mid", DisplayUtils.getMid(context));// 设备id
		String netwokType = NetworkUtils.getNetType(context);
		// "unknown" is reported as an empty string, and "nonetwork" is passed through. Any other
		// type is read again from NetworkUtils.
		if ("unknown".equals(netwokType)) {// 网络类型
			params.put("nettype", "");
		} else if ("nonetwork".equals(netwokType)) {
			params.put("nettype", "nonetwork");
		} else {
			params.put("nettype", NetworkUtils.getNetType(context));
		}
		params.put("tv", String.valueOf(UserAccountUtils.getTvValue(context)));
		params.put("rechar", getConnectType());// 0、1、2，见getConnectType
		params.put("ad_id", emptyValue);// 广告id
		params.put("pay_type", emptyValue);// 支付类型
		// A null action becomes an empty order number.
		params.put("ordernumber", funnelEntity.getAction() == null ? emptyValue : funnelEntity.getAction());// 订单号
		params.put("ext_content", funnelEntity.getCategory());
		params.put("sell_status", emptyValue);// 购买状态
		params.put("uuid", PreferenceManager2.getInstance().getUuid());// uuid

		if (DebugLog.enabled) {
			DebugLog.log("LBookFunnelStatisticsTask", "听书收费统计 发送参数->" + toQueryString());
		}
		if (DebugLog.enabled) {
			DebugLog.log("LBookFSTask", "SimpleParams->" + getSimpleParams());
		}
	}

	public static boolean isValidPageId(int level) {
		return false;
	}

	private String getSimpleParams() {
		// Only these five keys are rendered, in the map's insertion order rather than this list's
		// order.
		List<String> usedKeys = new ArrayList<String>();
		usedKeys.add("b");
		usedKeys.add("source_id");
		usedKeys.add("button_id");
		usedKeys.add("page_id");
		usedKeys.add("hash");
		if (params == null || params.size() < 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		Set<String> keySet = params.keySet();
		for (String key : keySet) {
			if (usedKeys.contains(key)) {
				builder.append(key).append("=").append(params.get(key)).append("&");
			}
		}
		// Drops the trailing '&' left by the loop.
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

	/**
	 * 是否付费
	 */
	public int getConnectType() {
		// VIP status is checked first, so a VIP with a daily quota still reports 1.
		if (ListenBookVipUtils.isListenBookVip()) {
			return 1;
		}
		if (ListenBookVipUtils.hasDailyQuota()) {
			return 2;
		}
		return 0;
	}

	public String toQueryString() {
		if (params == null || params.size() < 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		// Output looks like "?b=点击&source_id=3&button_id=0&...".
		builder.append("?");
		Set<String> keySet = params.keySet();
		for (String key : keySet) {
			builder.append(key).append("=").append(params.get(key)).append("&");
		}
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

	public HashMap<String, Object> getParams() {
		// Returns the live map, so later fillParams calls change what the caller holds.
		return this.params;
	}
}
