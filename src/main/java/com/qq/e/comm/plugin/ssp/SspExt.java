/*
 * Holds the parsed contents of the "ssp_ext" object inside an ad's JSON: URLs, an HTML snippet,
 * tracker URL lists, flags, priority, bid, buying type and a nested SspAdInfo. fromJson builds a
 * full instance in one pass. The static get...From helpers instead read a single value straight
 * from the JSON, each with its own default when the object or key is absent. The accessors do no
 * checking, and toString flattens each tracker list into newline-separated text.
 */
package com.qq.e.comm.plugin.ssp;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class SspExt {
	private String dspId;
	private String htmlSnippet;
	private String impUrl;
	private String clickUrl;
	private String apkUrl;
	private String clickUrlP;
	/**
	 * Each tracker list stays null, not empty, when its JSON array is missing or has no elements,
	 * so readers must null-check.
	 */
	private ArrayList<String> emptyOrderTrackers;
	private ArrayList<String> impTrackers;
	private ArrayList<String> clickTrackers;
	private ArrayList<String> effectTrackers;
	private SspAdInfo extInfo;
	private int oflag;
	private String tPosid;
	private String traceId;
	/**
	 * fromJson stores 0 when "priority" is missing, while getPriorityFrom reports -1 for the same
	 * case.
	 */
	private int priority;
	/**
	 * Set to -1 by fromJson when "bid" is absent.
	 */
	private int bid;
	/**
	 * Set to 1 by fromJson when "buyingtype" is absent.
	 */
	private int buyingType;
	private String landingPage;

	static {
		SdkLoadIndicator_55.trigger();
	}

	public String getHtmlSnippet() {
		return htmlSnippet;
	}

	public void setHtmlSnippet(String htmlSnippet) {
		this.htmlSnippet = htmlSnippet;
	}

	public String getImpUrl() {
		return impUrl;
	}

	public void setImpUrl(String impUrl) {
		this.impUrl = impUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setDspId(String dspId) {
		this.dspId = dspId;
	}

	// true only when click_url_p is "1"
	public boolean isClickUrlP() {
		return !TextUtils.isEmpty(clickUrlP) && "1".equals(clickUrlP);
	}

	public void setClickUrlP(String clickUrlP) {
		this.clickUrlP = clickUrlP;
	}

	public int getOflag() {
		return oflag;
	}

	public void setOflag(int oflag) {
		this.oflag = oflag;
	}

	public void setTPosid(String tPosid) {
		this.tPosid = tPosid;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public void setBid(int bid) {
		this.bid = bid;
	}

	public void setBuyingType(int buyingType) {
		this.buyingType = buyingType;
	}

	public String getLandingPage() {
		return landingPage;
	}

	public void setLandingPage(String landingPage) {
		this.landingPage = landingPage;
	}

	public void setEmptyOrderTrackers(ArrayList<String> list) {
		this.emptyOrderTrackers = list;
	}

	public ArrayList<String> getImpTrackers() {
		return impTrackers;
	}

	public void setImpTrackers(ArrayList<String> list) {
		this.impTrackers = list;
	}

	public ArrayList<String> getClickTrackers() {
		return clickTrackers;
	}

	public void setClickTrackers(ArrayList<String> list) {
		this.clickTrackers = list;
	}

	public ArrayList<String> getEffectTrackers() {
		return effectTrackers;
	}

	public void setEffectTrackers(ArrayList<String> list) {
		this.effectTrackers = list;
	}

	public SspAdInfo getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(SspAdInfo extInfo) {
		this.extInfo = extInfo;
	}

	/**
	 * Returns null when data is null or has no "ssp_ext" object. Otherwise every field is set:
	 * missing strings become the empty string through optString, and missing ints become 0 unless
	 * another default is passed.
	 */
	public static SspExt fromJson(JSONObject data) {
		if (data == null) {
			return null;
		}

		JSONObject jExt = data.optJSONObject("ssp_ext");
		if (jExt == null) {
			return null;
		}

		SspExt ext = new SspExt();
		ext.setDspId(jExt.optString("dsp_id"));
		ext.setHtmlSnippet(jExt.optString("html_snippet"));

		JSONArray jEmptyTrackers = jExt.optJSONArray("empty_order_trackers");
		// An empty array is treated like a missing one and leaves the list null; the same rule
		// applies to the other three tracker arrays.
		if (jEmptyTrackers != null && jEmptyTrackers.length() > 0) {
			ArrayList<String> trackers = new ArrayList();

			for (int i = 0; i < jEmptyTrackers.length(); i++) {
				trackers.add(jEmptyTrackers.optString(i));
			}

			ext.setEmptyOrderTrackers(trackers);
		}

		ext.setImpUrl(jExt.optString("imp_url"));
		JSONArray jImpTrackers = jExt.optJSONArray("imp_trackers");
		if (jImpTrackers != null && jImpTrackers.length() > 0) {
			ArrayList<String> trackers = new ArrayList();

			for (int i = 0; i < jImpTrackers.length(); i++) {
				trackers.add(jImpTrackers.optString(i));
			}

			ext.setImpTrackers(trackers);
		}

		ext.setClickUrl(jExt.optString("click_url"));
		JSONArray jClickTrackers = jExt.optJSONArray("click_trackers");
		if (jClickTrackers != null && jClickTrackers.length() > 0) {
			ArrayList<String> trackers = new ArrayList();

			for (int i = 0; i < jClickTrackers.length(); i++) {
				trackers.add(jClickTrackers.optString(i));
			}

			ext.setClickTrackers(trackers);
		}
		ext.setApkUrl(jExt.optString("apk_url"));

		JSONArray jEffectTrackers = jExt.optJSONArray("effect_trackers");
		if (jEffectTrackers != null && jEffectTrackers.length() > 0) {
			ArrayList<String> trackers = new ArrayList();

			for (int i = 0; i < jEffectTrackers.length(); i++) {
				trackers.add(jEffectTrackers.optString(i));
			}

			ext.setEffectTrackers(trackers);
		}
		ext.setClickUrlP(jExt.optString("click_url_p"));
		ext.setOflag(jExt.optInt("oflag"));
		ext.setTPosid(jExt.optString("t_posid"));
		ext.setTraceId(jExt.optString("traceid"));
		ext.setPriority(jExt.optInt("priority"));
		ext.setBid(jExt.optInt("bid", -1));
		ext.setBuyingType(jExt.optInt("buyingtype", 1));
		ext.setLandingPage(jExt.optString("landing_page"));
		// SspAdInfo reads from the same ssp_ext object, not from the outer data.
		SspAdInfo adInfo = SspAdInfo.fromJson(jExt);
		ext.setExtInfo(adInfo);
		return ext;
	}

	/**
	 * Returns the effect_trackers array re-serialized as JSON text, or null when data, ssp_ext or
	 * the array is missing. Unlike fromJson, an empty array yields "[]" rather than null.
	 */
	public static String getEffectTrackersJson(JSONObject data) {
		if (data == null) {
			return null;
		} else {
			JSONObject jExt = data.optJSONObject("ssp_ext");
			if (jExt == null) {
				return null;
			} else {
				JSONArray jsonArray = jExt.optJSONArray("effect_trackers");
				String jsonString = null;
				if (jsonArray != null) {
					jsonString = jsonArray.toString();
				}

				return jsonString;
			}
		}
	}

	/**
	 * Follows the same rule as fromJson: null for a missing or empty array, otherwise a new list
	 * of the elements in order.
	 */
	public static List<String> getEmptyOrderTrackersFrom(JSONObject data) {
		if (data == null) {
			return null;
		} else {
			JSONObject jExt = data.optJSONObject("ssp_ext");
			if (jExt == null) {
				return null;
			} else {
				JSONArray jEmptyTrackers = jExt.optJSONArray("empty_order_trackers");
				List<String> list = null;
				if (jEmptyTrackers != null && jEmptyTrackers.length() > 0) {
					list = new ArrayList();

					for (int i = 0; i < jEmptyTrackers.length(); i++) {
						list.add(jEmptyTrackers.optString(i));
					}
				}

				return list;
			}
		}
	}

	/**
	 * Returns null only when data or ssp_ext is missing; a missing t_posid gives the empty string
	 * from optString.
	 */
	public static String getTPosidFrom(JSONObject data) {
		if (data == null) {
			return null;
		} else {
			JSONObject jExt = data.optJSONObject("ssp_ext");
			return jExt == null ? null : jExt.optString("t_posid");
		}
	}

	/**
	 * The top-level traceid wins and the one inside ssp_ext is used only when it is empty. For
	 * example, {"traceid":"","ssp_ext":{"traceid":"t1"}} returns "t1". With an empty top-level
	 * value and no ssp_ext the result is null, but with ssp_ext present and no traceid it is the
	 * empty string.
	 */
	public static String getTraceIdFrom(JSONObject data) {
		if (data == null) {
			return null;
		} else {
			String traceId = data.optString("traceid");
			if (!TextUtils.isEmpty(traceId)) {
				return traceId;
			} else {
				JSONObject ext = data.optJSONObject("ssp_ext");
				return ext == null ? null : ext.optString("traceid");
			}
		}
	}

	/**
	 * -1 stands for a missing data, ssp_ext or priority.
	 */
	public static int getPriorityFrom(JSONObject data) {
		if (data == null) {
			return -1;
		} else {
			JSONObject jExt = data.optJSONObject("ssp_ext");
			return jExt == null ? -1 : jExt.optInt("priority", -1);
		}
	}

	/**
	 * 1 is returned at every missing level, matching the default in fromJson.
	 */
	public static int getBuyingTypeFrom(JSONObject data) {
		if (data == null) {
			return 1;
		} else {
			JSONObject jExt = data.optJSONObject("ssp_ext");
			if (jExt == null) {
				return 1;
			} else {
				return jExt.optInt("buyingtype", 1);
			}
		}
	}

	/**
	 * Each non-null tracker list prints as its URLs, each followed by a newline: [a, b] gives a,
	 * newline, b, newline. A null list prints as null, and an empty one prints as nothing.
	 * traceId, priority, bid, buyingType, landingPage and extInfo are left out of the text.
	 */
	@Override
	public String toString() {
		String emptyTrackers = null;
		if (emptyOrderTrackers != null) {
			StringBuilder sb = new StringBuilder();
			for (String tracker : emptyOrderTrackers) {
				sb.append(tracker);
				sb.append("\n");
			}
			emptyTrackers = sb.toString();
		}

		String impTrackersStr = null;
		if (impTrackers != null) {
			StringBuilder sb = new StringBuilder();
			for (String tracker : impTrackers) {
				sb.append(tracker);
				sb.append("\n");
			}
			impTrackersStr = sb.toString();
		}

		String clickTrackersStr = null;
		if (clickTrackers != null) {
			StringBuilder sb = new StringBuilder();
			for (String tracker : clickTrackers) {
				sb.append(tracker);
				sb.append("\n");
			}
			clickTrackersStr = sb.toString();
		}

		String effectTrackersStr = null;
		if (effectTrackers != null) {
			StringBuilder sb = new StringBuilder();
			for (String tracker : effectTrackers) {
				sb.append(tracker);
				sb.append("\n");

			}
			effectTrackersStr = sb.toString();
		}
		
		return "SspExt{" +
				"dspId='" + dspId + '\'' +
				", htmlSnippet='" + htmlSnippet + '\'' +
				", impUrl='" + impUrl + '\'' +
				", clickUrl='" + clickUrl + '\'' +
				", apkUrl='" + apkUrl + '\'' +
				", clickUrlP='" + clickUrlP + '\'' +
				", oflag='" + oflag + '\'' +
				", tPosid='" + tPosid + '\'' +
				", emptyOrderTrackers=" + emptyTrackers +
				", impTrackers=" + impTrackersStr +
				", clickTrackers=" + clickTrackersStr +
				", effectTrackers=" + effectTrackersStr +
				'}';
	}
}
