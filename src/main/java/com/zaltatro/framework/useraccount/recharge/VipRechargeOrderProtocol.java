/*
 * Places VIP purchase, recharge and auto-renew orders, and queries order status and balance, each
 * as one GET call. Each public request method builds an OrderRequest whose type picks the JSON
 * fields, the MD5 key subject and the config key. The method then attaches the purchase source
 * held by this object, sends the request through NetworkManager with an OrderResponseHandler, and
 * lets that handler fill an OrderResult. The handler keeps the body bytes as UTF-8 text from
 * setContext and parses errno, data and ordernumber in getResponseData. Failures of the three
 * order methods are left in the error field for getError.
 */
package com.zaltatro.framework.useraccount.recharge;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.player.KGKey;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 处理 VIP 充值购买协议
 */
public class VipRechargeOrderProtocol {

	/** 错误信息 */
	private ApmRecord error;

	/**
	 * Returns the latest failure recorded by requestOrderWithExtras, requestRechargeOrder or
	 * requestAutoRenewOrder. A later success does not clear it, and queryStatus and queryBalance
	 * never set it.
	 */
	public ApmRecord getError() {
		return error;
	}

	/**
	 * Purchase source copied into every OrderRequest. When sourceIdText is not empty, it is sent
	 * as source_id in place of sourceId.
	 */
	String hash;
	int sourceId;
	String sourceIdText;
	String specialId = "";

	// 添加提交购买时的 hash
	public VipRechargeOrderProtocol(String hash, int sourceId, String specialId) {
		super();
		this.hash = hash;
		this.sourceId = sourceId;
		this.specialId = specialId;
	}

	/**
	 * With this constructor sourceId stays 0, so an empty sourceIdText makes requests send
	 * source_id "0" instead of omitting it.
	 */
	public VipRechargeOrderProtocol(String hash, String sourceIdText, String specialId) {
		super();
		this.hash = hash;
		this.sourceIdText = sourceIdText;
		this.specialId = specialId;
	}

	/**
	 * 新旧VIP支付开关
	 */
	private static boolean isNewPayConfigEnabled() {
		// A missing config counts as enabled because the default is 1; any other value selects the
		// old endpoints in OrderRequest.getConfigKey.
		return ConfigManager.getInstance().getInt(AppConstants.NEW_PAY_CONFIG, 1) == 1;
	}



	/**
	 * @param payType 支付方式
	 * @param cardType 卡类型
	 * @param month 月
	 * @param vipType vip类型
	 * @param product 产品
	 */
	public OrderResult requestOrder(int payType, int cardType, int month, int vipType, int product) {
		// Same as requestOrderWithExtras with no coupon and no extend data; the empty strings
		// cause both fields to be left out of the request JSON.
		return requestOrderWithExtras(payType, cardType, month, vipType, product, "", "");
	}

	/**
	 * @param payType 支付方式
	 * @param cardType 卡类型
	 * @param month 月
	 * @param vipType vip类型
	 * @param product 产品
	 * @param couponId 优惠券id
	 * @param extendData 复杂参数存放, json类型
	 * @return 请求失败时为 null
	 */
	public OrderResult requestOrderWithExtras(int payType, int cardType, int month, int vipType, int product,
			String couponId, String extendData) {
		// This constructor leaves type at 0, so the request takes the generic branch, which sends
		// paytype, cardtype and product and uses a VIP_ORDER config key.
		OrderRequest request = new OrderRequest(payType, cardType, month, vipType, product, couponId);
		request.setSourceInfo(hash, sourceId, sourceIdText, specialId);
		request.setExtendData(extendData);
		ResponseHandler responseHandler = new OrderResponseHandler();
		OrderResult response = new OrderResult();
		NetworkManager networkManger = NetworkManager.getInstance();
		try {
			networkManger.request(request, responseHandler);
		} catch (Exception e) {
			// The handler's APM record, which may be null, becomes the error, and the caller gets
			// null instead of an OrderResult.
			error = ((OrderResponseHandler) responseHandler).getError();
			return null;
		}
		// Parsing runs only after the request call returned. status becomes "1" only for errno 0;
		// otherwise errorMessage carries the errno text, or stays null if the body was empty or
		// not JSON.
		responseHandler.getResponseData(response);
		if (!"1".equals(response.status)) {
			error = UserAccountUtils.getApmRecord(response.errorMessage, 1);
		}
		return response;
	}

	/**
	 * @param month 月
	 * @param vipType vip类型
	 * @param payType 支付方式
	 * @param couponId 优惠券id
	 * @param extendData 复杂参数存放, json类型
	 * @return 请求失败时为 null
	 */
	public OrderResult requestRechargeOrder(int month, int vipType, int payType, String couponId, String extendData) {
		// Type 1 builds the plain recharge order. The payType argument lands in autoType and is
		// sent as autotype only when it is greater than 0, while the paytype field itself is fixed
		// at "50".
		OrderRequest request = new OrderRequest(month, vipType, payType, 1, couponId);
		request.setSourceInfo(hash, sourceId, sourceIdText, specialId);
		request.setExtendData(extendData);
		ResponseHandler responseHandler = new OrderResponseHandler();
		OrderResult response = new OrderResult();
		NetworkManager networkManger = NetworkManager.getInstance();
		try {
			networkManger.request(request, responseHandler);
		} catch (Exception e) {
			error = ((OrderResponseHandler) responseHandler).getError();
			return null;
		}
		responseHandler.getResponseData(response);
		if (!"1".equals(response.status)) {
			error = UserAccountUtils.getApmRecord(response.errorMessage, 1);
		}
		return response;
	}

	/**
	 * 获取用户VIP充值等支付相关信息的状态
	 * @return 获取到对应状态，则 OrderResult.status = 1
	 */
	public OrderResult queryStatus() {
		// Type 2 sends only user id, time, client version and source fields, and its key is the
		// MD5 of user id plus timestamp.
		OrderRequest request = new OrderRequest(2);
		request.setSourceInfo(hash, sourceId, sourceIdText, specialId);
		ResponseHandler responseHandler = new OrderResponseHandler();
		OrderResult response = new OrderResult();
		NetworkManager networkManger = NetworkManager.getInstance();
		try {
			networkManger.request(request, responseHandler);
		} catch (Exception e) {
			// Unlike the order methods, a failure here records no error, and the result is
			// returned without a status check.
			return null;
		}
		responseHandler.getResponseData(response);
		return response;
	}

	/**
	 * @param month 月
	 * @param vipType vip类型
	 * @param payType 支付方式
	 * @param couponId 优惠券id
	 * @param extendData 复杂参数存放, json类型
	 * @return 请求失败时为 null
	 */
	public OrderResult requestAutoRenewOrder(int month, int vipType, int payType, String couponId, String extendData, boolean btn_visible) {
		OrderRequest request = null;
		// btn_visible picks type 5 (paytype "84") over type 3 (paytype "80"). Both use an
		// auto-renew config key, and only type 3 can add the sync_url field.
		if (btn_visible) {
			request = new OrderRequest(month, vipType, payType, 5, couponId);
		} else {
			request = new OrderRequest(month, vipType, payType, 3, couponId);
		}
		request.setSourceInfo(hash, sourceId, sourceIdText, specialId);
		request.setExtendData(extendData);
		ResponseHandler responseHandler = new OrderResponseHandler();
		OrderResult response = new OrderResult();
		NetworkManager networkManger = NetworkManager.getInstance();
		try {
			networkManger.request(request, responseHandler);
		} catch (Exception e) {
			error = ((OrderResponseHandler) responseHandler).getError();
			return null;
		}
		responseHandler.getResponseData(response);
		if (!"1".equals(response.status)) {
			error = UserAccountUtils.getApmRecord(response.errorMessage, 1);
		}
		return response;
	}

	/**
	 * @return OrderResult.data： 余额
	 */
	public OrderResult queryBalance() {
		// Type 4 builds the same JSON as type 2 but goes to the balance config key; the balance
		// comes back in OrderResult.data.
		OrderRequest request = new OrderRequest(4);
		request.setSourceInfo(hash, sourceId, sourceIdText, specialId);
		ResponseHandler responseHandler = new OrderResponseHandler();
		OrderResult response = new OrderResult();
		NetworkManager networkManger = NetworkManager.getInstance();
		try {
			networkManger.request(request, responseHandler);
		} catch (Exception e) {
			return null;
		}
		responseHandler.getResponseData(response);
		return response;
	}

	/**
	 * Carries one order or query and turns it into the encrypted code query string. type chooses
	 * the branch in getGetRequestParams and getConfigKey: 0 or any unknown value for generic
	 * orders, 1 for recharge, 2 for status, 3 and 5 for auto-renew, and 4 for balance.
	 */
	public static class OrderRequest extends AbstractNetRequest {
		/**
		 * Unix seconds as text, taken once when the request is built and reused for the JSON time,
		 * the key subject and clienttime, so all three agree.
		 */
		private String timestamp;
		public int payType = 0;        //设置支付方式
		private int cardType;
		private int month;
		private int vipType;
		private int product;
		private String couponId;
		private int autoType;

		String hash;
		int sourceId;
		String sourceIdText;
		String specialId = "";
		String extendData;

		/**
		 * The initializer on the type field declaration runs before this constructor body, so the
		 * value set here is the one kept.
		 */
		public OrderRequest(int type) {
			this.type = type;
			timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		}

		public OrderRequest(int payType, int cardType, int month, int vipType, int product, String couponId) {
			this.payType = payType;
			this.vipType = vipType;
			this.month = month;
			this.cardType = cardType;
			this.product = product;
			this.couponId = couponId;
			timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		}

		/**
		 * Here the payType argument is stored as autoType, so the payType field keeps 0.
		 */
		public OrderRequest(int month, int vipType, int payType, int type, String couponId) {
			this.month = month;
			this.vipType = vipType;
			this.type = type;
			this.autoType = payType;
			this.couponId = couponId;
			timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		}

		public void setExtendData(String extendData) {
			this.extendData = extendData;
		}

		/**
		 * The same source values are sent for every request type.
		 */
		public void setSourceInfo(String hash, int sourceId, String sourceIdText, String specialId) {
			this.hash = hash;
			this.sourceId = sourceId;
			this.sourceIdText = sourceIdText;
			this.specialId = specialId;
		}

		private int type = 0;


		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getGetRequestParams() {
			StringBuffer urlBuffer = new StringBuffer();
			// Every branch opens the JSON object and ends each field with a comma. The key entry
			// appended last closes the object, so any new field must keep its trailing comma and
			// be appended before the key.
			if (type == 1) {
				urlBuffer.append("{\"kugouid\":" + "\"" + UserPrefs.getValidUserId() + "\",");
				urlBuffer.append("\"pid\":" + "5,");
				urlBuffer.append("\"month\":" + "\"" + month + "\",");
				urlBuffer.append("\"viptype\":" + "\"" + vipType + "\",");
				if (autoType > 0)
					urlBuffer.append("\"autotype\":" + "\"" + autoType + "\",");
				if (!TextUtils.isEmpty(couponId))
					urlBuffer.append("\"couponid\":" + "\"" + couponId + "\",");
				urlBuffer.append("\"time\":" + "\"" + timestamp + "\",");
				urlBuffer.append("\"sources\":" + "\"" + "web" + "\",");
				urlBuffer.append("\"paytype\":" + "\"" + "50" + "\",");
				urlBuffer.append("\"tv\":" + "\"" + String.valueOf(UserAccountUtils.getClientVersion(KGCommonApplication.getContext())) + "\",");
				if (!TextUtils.isEmpty(hash))
					urlBuffer.append("\"hash\":" + "\"" + hash + "\",");
				// sourceIdText wins when it is not empty; otherwise sourceId is sent unless it is
				// -1.
				if (!TextUtils.isEmpty(sourceIdText)) {
					urlBuffer.append("\"source_id\":" + "\"" + sourceIdText + "\",");
				} else if(sourceId != -1)
					urlBuffer.append("\"source_id\":" + "\"" + sourceId + "\",");
				if (!TextUtils.isEmpty(extendData)) {
					// extendData is inserted without quotes, so it must already be a valid JSON
					// value such as an object.
					urlBuffer.append("\"extend_data\":" + extendData + ",");
				}

			} else if (type == 2 || type == 4) {
				urlBuffer.append("{\"kugouid\":" + "\"" + UserPrefs.getValidUserId() + "\",");
				urlBuffer.append("\"time\":" + "\"" + timestamp + "\",");
				urlBuffer.append("\"tv\":" + "\"" + String.valueOf(UserAccountUtils.getClientVersion(KGCommonApplication.getContext())) + "\",");
				if (!TextUtils.isEmpty(hash))
					urlBuffer.append("\"hash\":" + "\"" + hash + "\",");
				if (!TextUtils.isEmpty(sourceIdText)) {
					urlBuffer.append("\"source_id\":" + "\"" + sourceIdText + "\",");
				} else if(sourceId != -1)
					urlBuffer.append("\"source_id\":" + "\"" + sourceId + "\",");
			} else if (type == 3) {
				urlBuffer.append("{\"kugouid\":" + "\"" + UserPrefs.getValidUserId() + "\",");
				urlBuffer.append("\"pid\":" + "5,");
				urlBuffer.append("\"month\":" + "\"" + month + "\",");
				urlBuffer.append("\"viptype\":" + "\"" + vipType + "\",");

				if (autoType > 0)
					urlBuffer.append("\"autotype\":" + "\"" + autoType + "\",");
				if (!TextUtils.isEmpty(couponId))
					urlBuffer.append("\"couponid\":" + "\"" + couponId + "\",");
				urlBuffer.append("\"time\":" + "\"" + timestamp + "\",");
				urlBuffer.append("\"sources\":" + "\"" + "web" + "\",");
				urlBuffer.append("\"paytype\":" + "\"" + "80" + "\",");
				urlBuffer.append("\"tv\":" + "\"" + String.valueOf(UserAccountUtils.getClientVersion(KGCommonApplication.getContext())) + "\",");
				if (!TextUtils.isEmpty(hash))
					urlBuffer.append("\"hash\":" + "\"" + hash + "\",");
				if (!TextUtils.isEmpty(sourceIdText)) {
					urlBuffer.append("\"source_id\":" + "\"" + sourceIdText + "\",");
				} else if (sourceId != -1)
					urlBuffer.append("\"source_id\":" + "\"" + sourceId + "\",");
				// Added only when this user falls in the sampled bucket; the string is sent
				// exactly as written.
				if (isAlipayNewSchemeEnabled()) {
					urlBuffer.append("\"sync_url\":" + "\"" + "kugou://start.alipayauto?{\\\"cmd\\\": 310, \\\"jsonStr\\\": {\\\"status\\\":1}}" + "\",");
				}
				if (!TextUtils.isEmpty(extendData)) {
					urlBuffer.append("\"extend_data\":" + extendData + ",");
				}
			} else if (type == 5) {
				urlBuffer.append("{\"kugouid\":" + "\"" + UserPrefs.getValidUserId() + "\",");
				urlBuffer.append("\"pid\":" + "5,");
				urlBuffer.append("\"month\":" + "\"" + month + "\",");
				urlBuffer.append("\"viptype\":" + "\"" + vipType + "\",");

				if (autoType > 0)
					urlBuffer.append("\"autotype\":" + "\"" + autoType + "\",");
				if (!TextUtils.isEmpty(couponId))
					urlBuffer.append("\"couponid\":" + "\"" + couponId + "\",");
				urlBuffer.append("\"time\":" + "\"" + timestamp + "\",");
				urlBuffer.append("\"sources\":" + "\"" + "web" + "\",");
				urlBuffer.append("\"paytype\":" + "\"" + "84" + "\",");
				urlBuffer.append("\"tv\":" + "\"" + String.valueOf(UserAccountUtils.getClientVersion(KGCommonApplication.getContext())) + "\",");
				if (!TextUtils.isEmpty(hash))
					urlBuffer.append("\"hash\":" + "\"" + hash + "\",");
				if (!TextUtils.isEmpty(sourceIdText)) {
					urlBuffer.append("\"source_id\":" + "\"" + sourceIdText + "\",");
				} else if (sourceId != -1)
					urlBuffer.append("\"source_id\":" + "\"" + sourceId + "\",");
				if (!TextUtils.isEmpty(extendData)) {
					urlBuffer.append("\"extend_data\":" + extendData + ",");
				}
			} else {
				// Generic order, also reached for any unknown type: it sends the caller's paytype,
				// cardtype and product, and it does not add the sources field.
				urlBuffer.append("{\"kugouid\":" + "\"" + UserPrefs.getValidUserId() + "\",");
				urlBuffer.append("\"pid\":" + "5,");
				urlBuffer.append("\"month\":" + "\"" + month + "\",");
				urlBuffer.append("\"viptype\":" + "\"" + vipType + "\",");
				urlBuffer.append("\"time\":" + "\"" + timestamp + "\",");
				urlBuffer.append("\"paytype\":" + "\"" + payType + "\",");
				urlBuffer.append("\"cardtype\":" + "\"" + cardType + "\",");
				urlBuffer.append("\"product\":" + "\"" + product + "\",");
				urlBuffer.append("\"tv\":" + "\"" + String.valueOf(UserAccountUtils.getClientVersion(KGCommonApplication.getContext())) + "\",");
				if (!TextUtils.isEmpty(couponId))
					urlBuffer.append("\"couponid\":" + "\"" + couponId + "\",");
				if (!TextUtils.isEmpty(hash))
					urlBuffer.append("\"hash\":" + "\"" + hash + "\",");
				if (!TextUtils.isEmpty(sourceIdText)) {
					urlBuffer.append("\"source_id\":" + "\"" + sourceIdText + "\",");
				} else if(sourceId != -1)
					urlBuffer.append("\"source_id\":" + "\"" + sourceId + "\",");
				if (!TextUtils.isEmpty(extendData)) {
					urlBuffer.append("\"extend_data\":" + extendData + ",");
				}
			}
			if (!TextUtils.isEmpty(specialId)) {
				urlBuffer.append("\"specialid\":" + "\"" + specialId + "\",");
			}
			if (DebugLog.enabled) {
				DebugLog.log("zfr", "specialid: " + specialId);
			}
			if (DebugLog.enabled)
				DebugLog.debug("kgtemppp", "appendExtrasSource:" + sourceIdText + ",funnelSourceId:" + sourceId);
			// The key subject is a fixed concatenation per type. For type 1 with user 42, month 3,
			// vipType 1 and timestamp t, it is "505web3421" followed by t, and its MD5 becomes the
			// key field.
			String keySubject = "";
			if (type == 1) {
				keySubject = String.valueOf(50) + String.valueOf(5) + "web" + String.valueOf(month) + UserPrefs.getValidUserId() + String.valueOf(vipType) + timestamp;
			} else if (type == 2 || type == 4) {
				keySubject = UserPrefs.getValidUserId() + timestamp;
			} else if (type == 3) {
				keySubject = String.valueOf(80) + String.valueOf(5) + "web" + String.valueOf(month) + UserPrefs.getValidUserId() + String.valueOf(vipType) + timestamp;
			} else if (type == 5) {
				keySubject = String.valueOf(84) + String.valueOf(5) + "web" + String.valueOf(month) + UserPrefs.getValidUserId() + String.valueOf(vipType) + timestamp;
			} else {
				// Generic orders hash user id, product, vipType, month and timestamp in that
				// order; for example, user 42, product 2, vipType 1 and month 3 give "42213"
				// followed by t.
				keySubject = UserPrefs.getValidUserId() + String.valueOf(product) + String.valueOf(vipType) + String.valueOf(month) + timestamp;
			}
			if (DebugLog.enabled)
				DebugLog.debug("test", "pay request key=" + keySubject);
			Md5Utils md5Utils = new Md5Utils();
			String key = md5Utils.encode(keySubject, "UTF-8");
			String key1 = "\"key\":" + "\"" + key + "\"}";
			urlBuffer.append(key1);
			String code = urlBuffer.toString();
			// The whole JSON, key included, is encrypted by KGKey and sent as the single code
			// parameter; the remaining parameters are appended as plain text.
			code = KGKey.encryptPAY(code);
			if (DebugLog.enabled)
				DebugLog.debug("test", "pay request data:" + urlBuffer + ",code=" + code);
			StringBuffer sBuffer = new StringBuffer();
			String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
			sBuffer.append("&code=").append(code);
			sBuffer.append("&mid=").append(mid);
			// Falls back to 1005 when the configured client app id is missing or is not a number.
			long clientAppId = 1005;
			try {
				clientAppId = Long.valueOf(ConfigManager.getInstance().getString(AppConstants.CLIENT_APP_ID));
			} catch (Exception e) {
			}
			sBuffer.append("&kugouid=").append(UserPrefs.getValidUserId());
			String clienttoken = UserPrefs.getLoginAccountName();
			sBuffer.append("&clienttoken=").append(clienttoken);
			sBuffer.append("&clientappid=").append(clientAppId);
			sBuffer.append("&clientver=").append(UserAccountUtils.getClientVersion(KGCommonApplication.getContext()));
			sBuffer.append("&clienttype=").append("android");
			sBuffer.append("&clienttime=").append(timestamp);
			return sBuffer.toString();
		}

		@Override
		public ConfigKey getConfigKey() {
			// Types 1, 3 and 5, and the generic case, switch between new and old endpoints through
			// isNewPayConfigEnabled, which is read on every call. Types 2 and 4 each have a single
			// endpoint.
			if (type == 1) {
				if (isNewPayConfigEnabled()) {
					return AppConstants.VIP_RECHARGE_NEW;
				} else {
					return AppConstants.VIP_RECHARGE_OLD;
				}
			} else if (type == 2) {
				return AppConstants.QUERY_STATUS_CONFIG;
			} else if (type == 3 || type == 5) {
				if (isNewPayConfigEnabled()) {
					return AppConstants.VIP_AUTO_RENEW_NEW;
				} else {
					return AppConstants.VIP_AUTO_RENEW_OLD;
				}
			} else if (type == 4) {
				return AppConstants.QUERY_BALANCE_CONFIG;
			} else {
				if (isNewPayConfigEnabled()) {
					return AppConstants.VIP_ORDER_NEW;
				} else {
					return AppConstants.VIP_ORDER_OLD;
				}
			}
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestModuleName() {
			return "User";
		}

	}

	/**
	 * Collects the reply bytes through setContext and parses them into the OrderResult passed to
	 * getResponseData. It also keeps the APM record given through setApmRecord, which the order
	 * methods read after a request exception.
	 */
	public static class OrderResponseHandler extends ApmResponseHandler {

		private String responseBody;
		private ApmRecord error;

		public void parseResponse(OrderResult responseData) {
			// Nothing is filled when the body is null or empty, so status stays null and callers
			// treat the result as a failure.
			if (responseData != null && !TextUtils.isEmpty(responseBody)) {
				JSONObject rootObject;
				try {
					rootObject = new JSONObject(responseBody);
					int errno = rootObject.getInt("errno");
					if (errno == 0) {
						responseData.status = "1";
						// status is already "1" before this line, so if data is missing, getString
						// throws, the exception is logged, and the result keeps status "1" with
						// data null.
						responseData.data = rootObject.getString("data");
						responseData.orderNumber = rootObject.optString("ordernumber");
					} else {
						responseData.errorMessage = String.valueOf(errno);
					}
				} catch (Exception e) {
					DebugLog.error(e);
				}
			}
		}

		@Override
		public void getResponseData(Object out) {
			parseResponse(((OrderResult) out));
		}

		@Override
		public void setContext(byte[] contextbytes) {
			super.setContext(contextbytes);
			if (contextbytes != null && contextbytes.length > 0) {
				try {
					// Null or empty bytes leave responseBody as it was.
					responseBody = new String(contextbytes, "UTF-8");
				} catch (Exception e) {
				}
			}
		}

		@Override
		public NetworkResponseTypes.ResponseType getResponseType() {
			return NetworkResponseTypes.ResponseType.PLAIN;
		}

		@Override
		public void setApmRecord(ApmRecord apmRecord) {
			error = apmRecord;
		}

		public ApmRecord getError() {
			return error;
		}

	}

	/**
	 * Plain result filled by OrderResponseHandler. status is "1" only on errno 0; otherwise
	 * errorMessage holds the errno as text.
	 */
	public static class OrderResult {

		public String status;
		public String data;
		public String errorMessage;
		public String orderNumber;

	}

	/**
	 * 支付宝新方案采样结果缓存
	 */
	private static Boolean alipayNewSchemeCache = null;

	/**
	 * Decides once per process whether this user is in the sampled share, using double-checked
	 * locking on the class. The config sample is read only on the first call that finds the cache
	 * empty.
	 */
	private static boolean isAlipayNewSchemeEnabled() {

		if (alipayNewSchemeCache != null) {
			return alipayNewSchemeCache;
		}

		synchronized (VipRechargeOrderProtocol.class) {
			if (alipayNewSchemeCache != null) {
				return alipayNewSchemeCache;
			}

			int svEntrySample = ConfigManager.getInstance().getIntValue(AppConstants.ALIPAY_NEW_SCHEME_SAMPLE);
			// Maps a non-negative user id to a bucket from 1 to 100. For example, id 12345 gives
			// 46, so a sample of 50 includes that user and a sample of 0 includes no one.
			long userID = UserPrefs.getValidUserId() % 100 + 1;
			if (DebugLog.enabled) {
				DebugLog.log("VIPRechargeOrderProtocol", "alipayUseNewScheme svEntrySample=" + svEntrySample + " userID=" + userID);
			}

			// Stored in a static field, so later calls return this value even if the sample config
			// or the logged-in user changes.
			alipayNewSchemeCache = userID <= svEntrySample;
			return alipayNewSchemeCache;
		}
	}
}
