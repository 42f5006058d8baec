/*
 * Runs an album search against a remote endpoint and turns the JSON reply into a SingerDetail.
 * search builds and signs the query parameters and passes a SearchAlbumRequest plus a
 * SearchAlbumCallback to NetworkManager. After sendRequest returns, it parses the body held in the
 * callback's inherited downloadLayout. The callback's onRequest and onResponse hooks record
 * timestamps, which search turns into the elapsed time on the result. keyword lives on the
 * instance and parseResponse reads it, so overlapping searches on one instance would share it.
 */
package com.zaltatro.framework.netmusic.base;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.search.AbstractSearchResultPage;
import com.zaltatro.common.apm.core.MvManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.ResponseDataCallback;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.entity.SingerImages;
import com.zaltatro.framework.netmusic.entity.SingerDetail;
import com.zaltatro.framework.statistics.kpi.ThirdUrlStatEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑搜索协议
 */
public class SearchAlbumProtocol {
	/**
	 * Each search overwrites this, and parseResponse reads it when building the correction name,
	 * so it always holds the most recent keyword.
	 */
	private String keyword;
	public SearchAlbumProtocol() {
	}

	public SingerDetail search(String keyword, int page, boolean iscorrection) {

		// This overload always searches with the fixed category list "2,3".
		return search(keyword, page, "2,3", iscorrection);
	}

	public SingerDetail search(String keyword, int page, String category,
			boolean iscorrection) {
		this.keyword = keyword;

		final SingerDetail result = new SingerDetail();
		String appid = ConfigManager.getInstance().getString(
				AppConstants.SEARCH_ALBUM_SWITCH_KEY);
		// A configured appid wins; a missing or empty config value falls back to the built-in
		// default.
		appid = TextUtils.isEmpty(appid) ? "1005" : appid;
		ApiParams apiPam = ApiParams
				.create()
				.putParam("keyword", keyword)
				.putParam("page", String.valueOf(page))
				.putParam("pagesize", String.valueOf(20))
				.putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
				.putParam("platform", "AndroidFilter")
				.putClientVer(new String[]{"clientver"})
				.putParam("tag", "em")
				.putParam("iscorrection", iscorrection ? "1" : "0")
				.putParam("appid", appid)
				.putClientTime("clienttime")
				.putParam("category", category);

		Map<String, String> params = apiPam.putParamObject("reqouter", 1)
				.putMid("mid").putParam("dfid", PreferenceManager2.getInstance().getDfid()).putUuid("uuid")
				.getParams();
		// The signature covers every parameter joined in sorted order, with the raw keyword. Only
		// after signing is the keyword replaced by its encoded form, so this order must be kept.
		String signParam = ApiParams.joinSorted(params);
		String sign = ApiParams.signWithAppSecret(signParam);
		params.put("signature", sign);
		params.remove("keyword");
		params.put("keyword", EncodeUtils.encode(keyword));
		SearchAlbumRequest request = new SearchAlbumRequest(params);
		SearchAlbumCallback dataCallback = new SearchAlbumCallback(page);
		try {
			NetworkManager networkManager = NetworkManager.getInstance();
			// The same callback object is registered both as the network callback and as the
			// response handler. It therefore receives the timing hooks as well as the body.
			networkManager.setCallback(dataCallback);
			networkManager.sendRequest(request, (ResponseHandler) dataCallback);
		} catch (Exception e) {
			// Execution still continues to parseResponse below, which can overwrite this failure
			// flag if a body was stored.
			result.setSuccess(false);
			result.setName("net");
		} finally {
			// If no 200 or 206 status was seen, the current time stands in for the response time.
			// The elapsed value is responseTime minus requestStartTime; for example, a start of
			// 1000 and a response of 1250 gives 250.
			if (dataCallback.responseTime == 0) {
				dataCallback.responseTime = System.currentTimeMillis();
			}
		}
		result.setTimestamp(dataCallback.responseTime
				- dataCallback.requestStartTime);

		dataCallback.parseResponse(result);
		result.setPerfRecord(dataCallback.perfData);

		// empty is true when albums is null or has no entries. A parse that fails before setAlbums
		// leaves albums null, so it also reports empty.
		boolean empty = (null != result.getAlbums()) && (0 != result.getAlbums().size()) ? false : true;
		result.setEmpty(empty);
		return result;
	}

	/**
	 * A GET request with no body. Its parameters are copied into the inherited Hashtable, which
	 * rejects null keys and values, so a null parameter value would throw here.
	 */
	public class SearchAlbumRequest extends AbstractNetRequest {

		public SearchAlbumRequest(Map<String, String> params) {
			this.dragIcon = new Hashtable<String, Object>();
			this.dragIcon.putAll(params);
			if (DebugLog.enabled) {
				DebugLog.debug("SearchAlbumV2Protocol", this.dragIcon.toString());
			}
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConstants.SEARCH_ALBUM_V2_CONFIG;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestModuleName() {
			return "SearchAlbumV2";
		}

	}

	public class SearchAlbumCallback extends MvManager implements
			ResponseDataCallback {
	    
        public long requestStartTime;
        public long responseTime;
        public ApmRecord perfData;
        

		@Override
		public void getResponseData(Object arg0) {
			// The argument must be a SingerDetail; any other type throws ClassCastException.
			SingerDetail detail = (SingerDetail) arg0;
			parseResponse(detail);
		}

		private int page;

		public SearchAlbumCallback(int page) {
			this.page = page;
		}

		public void parseResponse(SingerDetail mDetail) {

			if (null == mDetail || TextUtils.isEmpty(downloadLayout)) {
				mDetail.setSuccess(false);
				return;
			}

			// 解析根节点
			JSONObject root = null;
			try {
				root = new JSONObject(downloadLayout);
				// Only status 1 counts as success. In both branches error_code, which is 0 when
				// absent, is stored through setPage rather than as an error field.
				int status = root.getInt("status");
				if (1 != status) {
					mDetail.setSuccess(false);
					int error_code = root.optInt("error_code");
					mDetail.setPage(error_code);
					return;
				} else {
					mDetail.setSuccess(true);
					int error_code = root.optInt("error_code");
					mDetail.setPage(error_code);
				}
			} catch (Exception e) {
				mDetail.setSuccess(false);
				return;
			}

			try {
				long ts = System.currentTimeMillis();

				JSONObject dataObj;
				JSONArray lists;

				ArrayList<SingerAlbum> result = new ArrayList<SingerAlbum>(0);

				// 解析data节点
				dataObj = root.getJSONObject("data");
				// A missing total throws into the outer catch, so albums stay unset and the result
				// reports a failure.
				mDetail.setTotal(dataObj.getInt("total"));
                // The correction text is derived from the data node and the instance keyword set
                // by the latest search.
                mDetail.setName(AbstractSearchResultPage.parseAlbumCorrectionInfo(dataObj, keyword));
                

				// 解析专辑列表节点
				if (dataObj.isNull("lists") == false) {

					lists = dataObj.getJSONArray("lists");
					JSONObject list;
					int len = lists.length();
					SingerAlbum album;
					// The headline skin color is read once before the loop and reused for every
					// album's colored text.
					int iLableColor = SkinManager2.getInstance().getColor(
							SkinColorType.HEADLINE_TEXT);
					// Entries that can't be read as objects, or that lack albumid or albumname,
					// are skipped one by one without failing the whole list.
					for (int i = 0; i < len; ++i) {
						album = new SingerAlbum();
						try {
							list = lists.getJSONObject(i);
						} catch (Exception e) {
							continue;
						}
						if (null == list || list.isNull("albumid")
								|| list.isNull("albumname"))
							continue;
						album.setAlbumId(list.getInt("albumid"));

						String albumName = list.getString("albumname");
						// singer, cd_url, img, intro, publish_time and singerid use
						// getString/getInt, which throw when the key is missing. The outer catch
						// then drops the whole list and reports a failure.
						String singerName = list.getString("singer");
						String subtitle = list.optString("ostremark");
						String summary = list.optString("auxiliary");

						album.setAlbumName(StringUtils.toPlainText(albumName));
						album.setSingerName(StringUtils.toPlainText(singerName));
						album.setShareUrl(StringUtils.toPlainText(summary));

						album.setCdUrl(list.getString("cd_url"));
						album.setImgUrl(list.getString("img"));
						album.setIntro(list.getString("intro"));
						album.setRemark(list.optString("short_intro"));
						album.setPublishTime(DateUtils2.formatDate(list.getString("publish_time")));
						album.setSingerId(list.getInt("singerid"));
						album.setBuyCount(list.optInt("buyercount"));
						album.setSongCount(list.optInt("songcount"));
						album.setRank(list.optInt("play_count"));
						album.setPriority(list.optInt("play_times"));
						// When play_times is zero, negative or absent, priority falls back to
						// play_count. For example, play_times 0 and play_count 37 give priority
						// 37.
						if (album.getPriority() <= 0) {
							album.setPriority(album.getRank());
						}
						// When category is absent, visibility defaults to 1.
						album.setVisibility(list.optInt("category", 1));
						album.setFirstFlag(list.optInt("isfirst"));

						// The subtitle is wrapped in parentheses only when it is non-empty, so
						// "Live" becomes "(Live)" and an empty value stays empty.
						if (!TextUtils.isEmpty(subtitle)) {
							subtitle = "(" + subtitle + ")";
						}

						JSONArray program_def_songs = list
								.optJSONArray("program_def_songs");

						if (program_def_songs != null
								&& program_def_songs.length() > 0) {
							List<String> tags = new ArrayList<String>();
							for (int j = 0; j < program_def_songs.length(); j++) {
								String tag = program_def_songs.getString(j);
								tags.add(tag);
							}
							album.setTags(tags);

						}

						MusicFeeUtils.applyTransParam(list, album);

						album.setAlbumChar(StringUtils.colorize(albumName,
								iLableColor));
						album.setSingerChar(StringUtils.colorize(singerName,
								iLableColor));
						album.setSubtitle(StringUtils.colorize(subtitle,
								iLableColor));
						album.setSummary(StringUtils.colorize(summary,
								iLableColor));
						album.setHighlightColor(iLableColor);

						// 解析专辑权限
						try {
							album.setCharge(list.optInt("privilege"));
						} catch (Exception e) {
						}
						album.setQuality(list.optInt("isouter"));

						// Link info is built only when isouter is 1 and outerdata is an object
						// with both minapp_id and h5_url non-empty.
						if (album.getQuality() == 1
								&& !list.isNull("outerdata")) {
							JSONObject outerObj = list
									.optJSONObject("outerdata");

							if (outerObj != null
									&& !TextUtils.isEmpty(outerObj
											.optString("minapp_id"))
									&& !TextUtils.isEmpty(outerObj
											.optString("h5_url"))) {
								SingerImages info = new SingerImages();
								info.setPlatformName(outerObj
										.optString("plat_name"));
								info.setBannerUrl(outerObj.optString("h5_url"));
								info.setPosterUrl(outerObj
										.optString("minapp_id"));
								info.setThumbUrl(outerObj.optString("out_id"));
								info.setAvatarUrl(outerObj
										.optString("plat_icon"));
								album.setLinkInfo(info);
							}
						}
						// Albums with isouter 1 are kept only when link info was built; every
						// other album is kept.
						if (album.getQuality() == 1) {
							if (album.getLinkInfo() != null) {
								result.add(album);
							}
						} else {
							result.add(album);
						}

					}
				}
				mDetail.setAlbums(result);

				// ts becomes the parse duration in milliseconds and is only logged.
				ts = System.currentTimeMillis() - ts;
				if (DebugLog.enabled) {
					DebugLog.info("SearchAlbumV2Protocol", "数据解析：" + ts);
				}
			} catch (Exception e) {
				mDetail.setSuccess(false);
				DebugLog.error(e);
			}
		}

		@Override
		public void onReadStart() {
		}

		@Override
		public void onContentException(int exceptionType,
				String errMessage, int packageIndex, byte[] data) {
			// A content exception reports a ThirdUrlStatEvent with code 2, while setContext
			// reports the same event type with code 1.
			StatisticsManager.report(new ThirdUrlStatEvent(KGApplication
					.getContext(), 2));
		}

		@Override
		public void onReadEnd() {
		}

		@Override
		public void setContext(byte[] downloadLayout) {
			// The body bytes are passed to the superclass first, and only then is the event
			// reported.
			super.setContext(downloadLayout);
			StatisticsManager.report(new ThirdUrlStatEvent(KGApplication
					.getContext(), 1));
		}

		@Override
		public void onStop() {
		}
		
        @Override
        public void onRequest() {
            requestStartTime = System.currentTimeMillis();
        }

        @Override
        public void onResponse(int headers) {
            // Only 200 and 206 record a response time. Other statuses leave it at 0, which search
            // then replaces with the current time.
            if (headers == HttpStatus.SC_OK || headers == HttpStatus.SC_PARTIAL_CONTENT) {
                responseTime = System.currentTimeMillis();
            }
        }
        @Override
        public void setPerfRecord(ApmRecord arg0) {
            // search copies this stored record onto the result after parsing.
            perfData = arg0;
        }
        

	}
}
